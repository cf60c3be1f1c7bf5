/*
 * Walks a directory depth first and empties each subdirectory before deleting it, so only the
 * starting directory remains. A missing or unreadable path is skipped without error.
 */
package com.velrivex.common.mypage;

import java.io.File;

/**
 * 清除缓存：删掉缓存目录下的文件（含子目录里的），目录本身留着
 */
public class DataCleanManager {

	public static void deleteFilesByDirectory(String directory) {
		deleteFiles(new File(directory));
	}

	private static void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteFiles(f);
			}
			f.delete();
		}
	}
}

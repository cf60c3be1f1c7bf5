/*
 * Returns the directory named by the java.io.tmpdir property, or /sdcard when the property is
 * unset, after trying to create it.
 */
package cn.garmevio.audio;

import java.io.File;

/**
 * 音频处理用的临时文件目录：应用的缓存目录（Android 把 java.io.tmpdir 设为它），以分隔符结尾。
 */
public class PathHelper {
	public static String getTempPath() {
		File dir = new File(System.getProperty("java.io.tmpdir", "/sdcard"));
		// The result of mkdirs is ignored, so the path is returned even if the directory could not
		// be created. The trailing separator lets callers append a file name directly.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}

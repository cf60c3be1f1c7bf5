/*
 * Static helpers that measure a file or a directory tree in bytes and format a byte count with a
 * binary unit. getFilesSize recurses into subdirectories and adds getFileSize for each file;
 * exceptions are printed and the sum so far is returned.
 */
package com.velrivex.common.friendpage;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtils {
	//读取文件大小
	public static long getFileSize(File file) {
		FileInputStream input = null;
		   long size = 0;
		   
		   try {
		    if (!file.exists()) {
		     Log.i("FileUtils","getFileSize: 文件不存在");
		    } else {
		     input = new FileInputStream(file);
		     // The size is available() on the freshly opened stream; a missing file logs and
		     // returns 0.
		     size = input.available();
		    }
		   } catch (Exception e) {
		    e.printStackTrace();
		   } finally {
		    try {
		     if (input != null) {
		      input.close();
		     }
		    } catch (IOException e) {
		     e.printStackTrace();
		    }
		   }
		   return size;
		  }
	
	/**
	* 取得文件夹大小
	*/
	public static long getFilesSize(File f) {
		long size = 0;
		try {
			// listFiles returns null for a non-directory, and the exception this causes is caught,
			// so 0 is returned.
			File flist[] = f.listFiles();
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getFilesSize(flist[i]);
				} else {
					size = size + getFileSize(flist[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}
	
	//换算单位(如100B，100KB，1MB，1GB)
	public static String FormetFileSize(long fileS) {
	
	// "#.00" always gives two decimals: 1536 becomes "1.50KB" and 100 becomes "100.00B"; 0 is
	// handled separately as "0B".
	DecimalFormat df = new DecimalFormat("#.00");
	
	String fileSizeString = "";
	
	if (fileS == 0) {
		fileSizeString = "0B";
	}else if (fileS < 1024) {
	
	fileSizeString = df.format((double) fileS) + "B";
	
	} else if (fileS < 1048576) {
	
	fileSizeString = df.format((double) fileS / 1024) + "KB";
	
	} else if (fileS < 1073741824) {
	
	fileSizeString = df.format((double) fileS / 1048576) + "MB";
	
	} else {
	
	fileSizeString = df.format((double) fileS / 1073741824) + "GB";
	
	}
	
	return fileSizeString;
	
	}
	
}

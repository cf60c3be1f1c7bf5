package com.garnefen.circle;

import android.util.Log;

import com.velrivex.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class PLog {
	private static boolean DEBUG = false;

	private static StringBuffer sLogs = new StringBuffer();

	private static boolean sReaded;

	public static void out(String log) {
		if (DEBUG) {
			if (log == null)
				log = "null";
			System.out.println(log);
		}
	}

	public static void out(int log) {
		if (DEBUG) {
			System.out.println(log);
		}
	}

	public static void out(Object log) {
		if (DEBUG) {
			System.out.println(log);
		}
	}

	public static void out(String tag, String log) {
		if (DEBUG) {
			if (log == null)
				log = "null";
			Log.d(tag, log);
		}
	}
	
	public static void logToFile(String log) {
		if (DEBUG) {
			if (log == null)
				log = "null";
			String file = Utils.getSdcardPath() + "/XAlien/appdata/log.txt";
			if (!sReaded) {
				sReaded = true;
				if (new File(file).length() > 100*1024) {
					new File(file).delete();
				} else {
					try {
						byte[] buffer = new byte[10*1024];
						FileInputStream fis = new FileInputStream(file);
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						
						int size = fis.read(buffer);
						if (size > 0) {
							bos.write(buffer, 0, size);
						}

						sLogs.append(new String(bos.toByteArray()));
						
						bos.close();
						fis.close();
					} catch (Exception e) {
					}
				}
			}
			sLogs.append(log);
			sLogs.append("\r\n\r\n");
			try {
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(sLogs.toString().getBytes());
				fos.close();
			} catch (Exception e) {
			}
		}
	}
	
	public static String getFileLog() {
		String file = Utils.getSdcardPath() + "/XAlien/appdata/log.txt";
		if (!sReaded) {
			sReaded = true;
			if (new File(file).length() > 100*1024) {
				new File(file).delete();
			} else {
				try {
					byte[] buffer = new byte[10*1024];
					FileInputStream fis = new FileInputStream(file);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					
					int size = fis.read(buffer);
					if (size > 0) {
						bos.write(buffer, 0, size);
					}

					sLogs.append(new String(bos.toByteArray()));
					
					bos.close();
					fis.close();
				} catch (Exception e) {
				}
			}
		}
		return sLogs.toString();
	}
}

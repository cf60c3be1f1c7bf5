/*
 * Static helpers over the local file system: listing a folder's plain files, filtered by a name
 * suffix, as a list, a joined string or a map of name or absolute path to byte length; spotting
 * changes in a folder by comparing its summed file sizes with a total stored in a record file;
 * existence, size and MD5 checks; size rounding and formatting; and writing or reading text files
 * under a folder. The methods share no state. Several return an empty or null result instead of
 * throwing when a folder can't be listed.
 */
package com.gardenix.common.mqtt_v2.utils;

import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileUtils { 
	    
	/**
	 * Returns bare names, not paths, of plain files ending in suffix, so subfolders are skipped.
	 * The list is empty when listFiles gives null, as for a path that is not a readable folder.
	 */
	public static List<String> getFileList(String path, String suffix){  
	    
	    List<String> fileList = new ArrayList<String>();  
	    File folder = new File(path);  
	    File[] listOfFiles = folder.listFiles();  
	    
	    if (listOfFiles != null){
	    	for (int i = 0; i < listOfFiles.length; i++){  
		        File file = listOfFiles[i];  
		        String fileName = file.getName();
		        if (file.isFile() && fileName.endsWith(suffix)){  
		        	fileList.add(fileName);  
		        }
		    }  
	    }  
	    return fileList;  
	} 
	
	/**
	 * Names are appended with no separator, so "a.txt" and "b.txt" give "a.txtb.txt". The result
	 * is an empty string when the folder can't be listed.
	 */
	public static String getFileListStr(String path, String suffix){  
	    StringBuffer finalListStr = new StringBuffer();
	    File folder = new File(path);  
	    File[] listOfFiles = folder.listFiles();  
	    if (listOfFiles == null){
	    	return finalListStr.toString();
	    }
	      
	    for (int i = 0; i < listOfFiles.length; i++){  
	        File file = listOfFiles[i];  
	        String fileName = file.getName();
	        if (file.isFile() && fileName.endsWith(suffix)){  
	        	finalListStr.append(fileName);  
	        }  
	    }  
	    return finalListStr.toString();  
	}

	
	/**
	 * Maps each matching file name to its length in bytes. Unlike getFileList, this returns null
	 * rather than an empty map when the folder can't be listed, so callers must check for null.
	 */
	public static HashMap<String,Long> getFileMap(String path, String suffix){  
	    File folder = new File(path);  
	    File[] listOfFiles = folder.listFiles();
	    HashMap<String,Long> fileMap = null;
	    if (listOfFiles != null){
	    	fileMap = new HashMap<String,Long>();
	    	for (int i = 0; i < listOfFiles.length; i++){  
		        File file = listOfFiles[i];  
		        String fileName = file.getName();
		        if (file.isFile() && fileName.endsWith(suffix)){  
		        	fileMap.put(fileName, file.length());
		        }  
		    }  
	    }
	    return fileMap;  
	}  
	
	/**
	 * Same filter as getFileMap, but keyed by absolute path, so names stay distinct if maps from
	 * several folders are merged.
	 */
	public static HashMap<String,Long> getFileMapPath(String path, String suffix){  
	    File folder = new File(path);  
	    File[] listOfFiles = folder.listFiles();
	    HashMap<String,Long> fileMap = null;
	    if (listOfFiles != null){
	    	fileMap = new HashMap<String,Long>();
	    	for (int i = 0; i < listOfFiles.length; i++){  
		        File file = listOfFiles[i];  
		        String fileName = file.getName();
		        if (file.isFile() && fileName.endsWith(suffix)){  
		        	fileMap.put(file.getAbsolutePath(), file.length());
		        }  
		    }  
	    }
	    return fileMap;  
	}  
	
	/**
	 * Has no suffix filter and no isFile check, so subdirectories are included with whatever
	 * length File.length reports for them.
	 */
	public static HashMap<String,Long> getFileMapPath(String path){  
	    File folder = new File(path);  
	    File[] listOfFiles = folder.listFiles();
	    HashMap<String,Long> fileMap = null;
	    if (listOfFiles != null){
	    	fileMap = new HashMap<String,Long>();
	    	for (int i = 0; i < listOfFiles.length; i++){  
		        File file = listOfFiles[i];  
		        fileMap.put(file.getAbsolutePath(), file.length());
		    }  
	    }
	    return fileMap;  
	}  
	
	/**
	 * Every entry in the folder, directories included, keyed by bare name; null if the folder
	 * can't be listed.
	 */
	public static HashMap<String,Long> getFileMap(String path){  
	    File folder = new File(path);  
	    File[] listOfFiles = folder.listFiles();
	    HashMap<String,Long> fileMap = null;
	    if (listOfFiles != null){
	    	fileMap = new HashMap<String,Long>();
	    	for (int i = 0; i < listOfFiles.length; i++){  
		        File file = listOfFiles[i];  
		        String fileName = file.getName();
		        fileMap.put(fileName, file.length());
		    }  
	    }
	    return fileMap;  
	}
	
	
	/**
	 * The record file holds the last known total size as its first line. Returns true and rewrites
	 * the record only when the current sum of entry lengths in FilesPath differs from it. Example:
	 * the record says 2048 and the files are 1000 and 1048 bytes, so the result is false; add a
	 * 10-byte file and the total of 2058 differs, so "2058" is written and true is returned. A
	 * change that keeps the total the same reports false.
	 */
	public static boolean isFilesChange(String FilesPath, String suffix, String recordPath) throws IOException{

		boolean flag = false;
		
		File recordFile = new File(recordPath);
		if(!recordFile.exists()) recordFile.createNewFile();
		FileInputStream inputStream = new FileInputStream(recordFile);
		BufferedReader buReader = new BufferedReader(new InputStreamReader(inputStream));
		String recordTotalSizeStr = buReader.readLine();
		long recordTotalSize = 0;
		// A missing record is created empty, and an empty or missing first line leaves the stored
		// total at 0. An empty folder then compares equal and reports no change.
		if(!StrUtils.isEnpty(recordTotalSizeStr)){
			try {
				recordTotalSize = Long.parseLong(recordTotalSizeStr);
			} catch (NumberFormatException e) {
				// A sum of lengths is never negative, so an unreadable record always counts as
				// changed and is overwritten.
				recordTotalSize = -1;
			}
		}
		inputStream.close();
	    buReader.close();
		
	    long currentTotalSize = 0;
	    File[] currentFiles = new File(FilesPath).listFiles();
	    // A null listing counts as a total of 0.
	    for (int i = 0; currentFiles != null && i < currentFiles.length; i++){  
	        File file = currentFiles[i];  
	        currentTotalSize += file.length();
	    }  
	    
	    if(recordTotalSize != currentTotalSize){
	    	flag = true;
	    	FileOutputStream outputStream = new FileOutputStream(recordFile);
	    	// Written as plain decimal text with no newline, the form that readLine and parseLong
	    	// accept on the next call.
	    	byte[] myByte = (currentTotalSize+"").getBytes(); 
	    	outputStream.write(myByte);
	    	outputStream.close();
	    }
	    
		return flag;
	}
	
	/**
	 * True only if the path exists and its length equals msize exactly.
	 */
	public static boolean fileIsExists(String strFile, long msize){
		boolean flag = false;  
        File f = new File(strFile);  
        if (f.exists()){
             flag = true;
        	 long size = f.length();
             if (size != msize) flag = false; 
        }  
        return flag;
	}
	
	public static boolean fileIsExists(String strFile){
		boolean flag = false;  
        File f = new File(strFile);  
        if (f.exists()) flag = true;
        return flag;
	}
	
	/**
	 * Reads the file in 1024-byte chunks. The signum 1 makes BigInteger treat the digest as
	 * positive, and %032x pads to 32 hex digits so leading zero bytes are kept. Returns null for a
	 * non-file or on any exception.
	 */
	public static String getFileMD5(File file){
		String value = null;
		if(file.isFile()){
			byte[] buffer = new byte[1024];
			int len;
			MessageDigest digest;
			try{
				digest = MessageDigest.getInstance("MD5");
			    FileInputStream in = new FileInputStream(file);
			    while ((len = in.read(buffer,0,1024))!=-1){
			    	digest.update(buffer, 0, len);
			    }
			    in.close();
			    BigInteger bigInt = new BigInteger(1,digest.digest());
			    value = String.format("%032x", bigInt);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return value;
	}
	
	/**
	 * Scales megabytes by 10^count, rounds, then scales back. Example: 1572864 bytes with count 2
	 * gives 1.5 × 100 = 150, so 1.5.
	 */
	public static double byteToMega(long fileSize, int count)
	{
		return (double)(Math.round(fileSize/(1024.0*1024)*Math.pow(10, count)))/(1.0*Math.pow(10, count));
	}
			

	/**
	 * Uses MB only above 1 MB, otherwise K. Example: 1536 bytes with count 1 gives 1.5 × 10 = 15,
	 * so "1.5K". Exactly 1048576 is not above 1, so it gives "1024.0K".
	 */
	public static String getFileSizeStr(long size, int count){
		String fsizeStr = null;
		double fsize = (double)size/(1024*1024);
		if (fsize > 1) fsizeStr = (double)(Math.round(size/(1024.0*1024)*Math.pow(10, count)))/(Math.pow(10, count))+"MB";
		else fsizeStr = (double)(Math.round(size/(1024.0)*Math.pow(10, count)))/(Math.pow(10, count))+"K";
		return fsizeStr;  
	}
	
	public static String getAlbumPath(){
		String pathT = null;
		// Case-sensitive match on the manufacturer string.
		if(Build.MANUFACTURER.equals("Sony")){
			pathT = Environment.getExternalStorageDirectory()+"/DCIM/100ANDRO";
		}else
		{
			pathT = Environment.getExternalStorageDirectory()+"/DCIM/Camera";
		}
		return pathT;
	}
	
	/**
	 * With no "/", lastIndexOf gives -1 and the whole string is returned; a trailing "/" gives an
	 * empty string.
	 */
	public static String getFileName(String pathandname){  
	      
	    int start=pathandname.lastIndexOf("/");  
	    return pathandname.substring(start+1);     
	}  
	
	/**
	 * Creates the folder if needed and replaces any existing file, writing text in the platform
	 * default charset. Returns true only when the write and close succeed; delete or create errors
	 * are only printed.
	 */
	public static boolean textToSd(String text, String filePath, String FileName){
		boolean result = false;
		File path = new File(filePath);
		if(!path.exists()) path.mkdirs();
		
		File file = new File(filePath+"/"+FileName);
		try {
			file.delete();
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			//获取FileOutputStream对象
			FileOutputStream fis = new FileOutputStream(file);
			//往FileOutputStream对象中写数据
			fis.write(text.getBytes());
			//关闭FileOutputStream对象
			fis.close();
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns "" when the file is missing or reading fails, but null for an empty file, because
	 * readLine returns null there. Errors are dropped silently.
	 */
	public static String getSdFileTextOneLine(String filePath, String FileName){
		String result = "";
		File file = new File(filePath+"/"+FileName);
		try {
			FileInputStream inputStream = new FileInputStream(file);
			BufferedReader buReader = new BufferedReader(new InputStreamReader(inputStream));
			result = buReader.readLine();
			inputStream.close();
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {

		}
		return result;
	}
	
	/**
	 * Each string is followed by "\n", so getSdFileText reads back the same list if no string
	 * holds a line break. The FileOutputStream truncates old contents, and failures are only
	 * printed.
	 */
	public static void textListToSd(List<String> textList, String filePath, String FileName){
		File path = new File(filePath);
		if(!path.exists()) path.mkdirs();
		
		File file = new File(filePath+"/"+FileName);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		try {
			//获取FileOutputStream对象
			FileOutputStream fis = new FileOutputStream(file);
			//往FileOutputStream对象中写数据
			for(String s:textList){
				fis.write((s+"\n").getBytes());
			}
			//关闭FileOutputStream对象
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads every line in order. The list is empty for a missing file and holds the lines read so
	 * far if an IOException occurs mid-read.
	 */
	public static List<String> getSdFileText(String filePath, String FileName){
		List<String> result = new ArrayList<String>();
		File file = new File(filePath+"/"+FileName);
		try {
			FileInputStream inputStream = new FileInputStream(file);
			BufferedReader buReader = new BufferedReader(new InputStreamReader(inputStream));
			String textContent = buReader.readLine();
			while(textContent != null){
				result.add(textContent);
				textContent = buReader.readLine();
			}
			inputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}

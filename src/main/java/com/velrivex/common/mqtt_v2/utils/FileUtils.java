/*
 * Static helpers for local files: they list a directory's direct entries (as names, a joined
 * string, or maps from name or absolute path to byte length), detect whether a directory's total
 * size changed since the last check, hash a file with MD5, format byte counts, build a camera
 * folder path, and read and write small text files. The class has no fields, so methods share
 * nothing in memory. isFilesChange keeps its state in a record file that it reads and then
 * overwrites, so each call compares against the total saved by the previous call with the same
 * record path.
 */
package com.velrivex.common.mqtt_v2.utils;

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
     * Collects names, not paths, of regular files directly inside albumPath whose names end with
     * filter; subdirectories are skipped, not searched. An unlistable path (missing, not a
     * directory, unreadable) gives an empty list because listFiles returns null. The order follows
     * listFiles.
     */
    public static List<String> getFileList(String albumPath, String filter){  
    	List<String> array = new ArrayList<String>();
        File f = new File(albumPath);  
        File[] subfiles = f.listFiles();
        if (subfiles != null && subfiles.length != 0) {
        	for (int i = 0; i < subfiles.length; i++) {  
                File subfile = subfiles[i];
                String subFileName = subfile.getName();
                if (subfile.isFile() && subFileName.endsWith(filter)) {
                	array.add(subFileName);
                }
            } 
		}
        return array;
    }
    
    
    
    
    /**
     * Uses the same selection as getFileList but joins names with no separator, e.g. "a.jpg" and
     * "b.jpg" become "a.jpgb.jpg"; returns "" when nothing matches or the path can't be listed.
     */
    public static String getFileListStr(String albumPath, String filter){ 
    	StringBuffer finalListStr = new StringBuffer();
        File f = new File(albumPath);  
        File[] subfiles = f.listFiles();
        for (int i = 0; subfiles != null && i < subfiles.length; i++) {  
            File subfile = subfiles[i];
            String subFileName = subfile.getName();
            if (subfile.isFile() && subFileName.endsWith(filter)) {
            	finalListStr.append(subFileName);
            }
        } 
        return finalListStr.toString();
    }
    
    
    
    
    /**
     * Maps each matching file name to its length in bytes. Returns null, not an empty map, when
     * listFiles returns null, so callers must check; an empty map means the directory was listed
     * but nothing matched.
     */
    public static HashMap<String, Long> getFileMap(String albumPath, String filter){  
        File f = new File(albumPath);  
        File[] subfiles = f.listFiles();
        HashMap<String,Long> fileMap = null;
        if (subfiles != null) {
        	fileMap = new HashMap<String, Long>();
        	for (int i = 0; i < subfiles.length; i++) {  
        		File subfile = subfiles[i];
        		String subFileName = subfile.getName();
        		if (subfile.isFile() && subFileName.endsWith(filter)) {
        			fileMap.put(subFileName, subfile.length());
        		}
        	} 
		}
        return fileMap;
    }
    
    
    /**
     * Same selection as getFileMap, but keyed by absolute path so maps from several directories
     * can be merged without name clashes.
     */
    public static HashMap<String, Long> getFileMapPath(String albumPath, String filter){  
    	File f = new File(albumPath);  
    	File[] subfiles = f.listFiles();
    	HashMap<String,Long> fileMap = null;
    	if (subfiles != null) {
    		fileMap = new HashMap<String, Long>();
    		for (int i = 0; i < subfiles.length; i++) {  
    			File subfile = subfiles[i];
    			String subFileName = subfile.getName();
    			if (subfile.isFile() && subFileName.endsWith(filter)) {
    				fileMap.put(subfile.getAbsolutePath(), subfile.length());
    			}
    		} 
    	}
    	return fileMap;
    }
    
    
    
    
    /**
     * 获取到文件夹下面的所有文件
     * @param albumPath
     * @return
     */
    public static HashMap<String, Long> getFileMapPath(String albumPath){  
    	// Unlike the filtered overload, every entry is included, subdirectories too, and their
    	// length() value is filesystem-dependent.
    	File f = new File(albumPath);  
    	File[] subfiles = f.listFiles();
    	HashMap<String,Long> fileMap = null;
    	if (subfiles != null) {
    		fileMap = new HashMap<String, Long>();
    		for (int i = 0; i < subfiles.length; i++) {  
    			File subfile = subfiles[i];
    			fileMap.put(subfile.getAbsolutePath(), subfile.length());
    		} 
    	}
    	return fileMap;
    }
    
    /**
     * Keyed by bare name and includes every entry; null when the path can't be listed.
     */
    public static HashMap<String, Long> getFileMap(String albumPath){  
    	File f = new File(albumPath);  
    	File[] subfiles = f.listFiles();
    	HashMap<String,Long> fileMap = null;
    	if (subfiles != null) {
    		fileMap = new HashMap<String, Long>();
    		for (int i = 0; i < subfiles.length; i++) {  
    			File subfile = subfiles[i];
    			String subFileName = subfile.getName();
    			fileMap.put(subFileName, subfile.length());
    		} 
    	}
    	return fileMap;
    }
    
    
    /**
     * Sums the lengths of the direct entries of FilesPath and compares the sum with the number on
     * the first line of recordPath; on a mismatch it rewrites the record and returns true. The
     * first call creates an empty record.
     */
    public static boolean isFilesChange(String FilesPath, String filter, String recordPath) throws IOException{
        boolean result = false;
        
        File record = new File(recordPath);
        if (! record.exists()) {
			record.createNewFile();
		}
        FileInputStream recordIs = new FileInputStream(record);
        BufferedReader buReader = new BufferedReader(new InputStreamReader(recordIs));
        String sizeStr = buReader.readLine();
        long recordSize = 0;
        // When the line passes the StrUtils.isEnpty check, recordSize is preset to -1, so
        // unparsable text never equals a non-negative total and forces a rewrite. Otherwise it
        // stays 0, so an empty record and an empty or missing directory report no change.
        if (!StrUtils.isEnpty(sizeStr)) {
        	recordSize = -1;
			try {
				recordSize = Long.parseLong(sizeStr);
			} catch (NumberFormatException e) {
			}
		}
        recordIs.close();
        buReader.close();

        long courrentSize = 0;
        
        // Only totals are compared: replacing a 100-byte file with another 100-byte file keeps the
        // sum and returns false. Subdirectories add their own length, not their contents.
        File[] files = new File(FilesPath).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
        	courrentSize += files[i].length();
		}
        
        if (recordSize != courrentSize) {
        	// The stream truncates the record and writes the decimal total, e.g. "2048", which the
        	// next call parses back.
        	FileOutputStream recordOut = new FileOutputStream(record);
			recordOut.write((courrentSize+"").getBytes());
			recordOut.close();
        	result = true;
		}
        return result;
    }
    
    
    
    
    
    
    /**
     * True only when the path exists and its length equals size exactly; a directory counts as
     * existing too.
     */
    public static boolean fileIsExists(String filePath, long size){
        File file = new File(filePath);
        if(! file.exists() || file.length() != size){
            return false;
        }
        return true;
    }
    
    
    public static boolean fileIsExists(String filePath){
        File file = new File(filePath);
        if(! file.exists()){
            return false;
        }
        return true;
    }
    
    
    /**
     * Returns null for anything that isn't a regular file or on any read or digest error. The file
     * is fed to the digest in 1024-byte chunks, so it never sits in memory whole.
     */
    public static String getFileMD5(File file) {
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
		// Signum 1 keeps the digest unsigned, and %032x pads with leading zeros, so a digest
		// starting with zero bytes still gives 32 hex characters.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%032x", bigInt);
	}
    
    
    
    
    /**
     * Converts bytes to MiB rounded to digit decimals: 1572864 bytes with digit 1 gives 1.5, times
     * 10 is 15, divided back gives 1.5.
     */
    public static double byteToMega(long size, int digit) {
    	return Math.round((size/1024.0/1024.0)*Math.pow(10, digit))/(Math.pow(10, digit)*1.0d);
	}
    
    
    
    
    public static String getFileSizeStr(long size, int digit) {
    	String fileSizeStr;
    	double g = size/1024.0/1024.0;
    	// MB is used only strictly above 1 MiB: exactly 1048576 bytes with digit 1 gives
    	// "1024.0K", and 1536 bytes with digit 2 gives "1.5K".
    	if (g > 1) {
    		fileSizeStr = Math.round((size/1024.0/1024.0)*Math.pow(10, digit))/(Math.pow(10, digit)*1.0d) + "MB";
		}else {
			fileSizeStr = Math.round((size/1024.0)*Math.pow(10, digit))/(Math.pow(10, digit)*1.0d) + "K";
		}
    	return fileSizeStr;
	}
    
    
    
    public static String getAlbumPath()
    {
        String Path;
        // The manufacturer check is case-sensitive; all others get DCIM/Camera under external
        // storage.
        if (Build.MANUFACTURER.equals("Sony")) 
        {
            Path = Environment.getExternalStorageDirectory() + "/DCIM/100ANDRO";
        }
        else 
        {
            Path = Environment.getExternalStorageDirectory() + "/DCIM/Camera";    
        }   
        return Path;
    }
    
    public static String getFileName(String filePath) {
        // With no "/", lastIndexOf returns -1, so the whole string comes back; a trailing "/"
        // gives "".
        return filePath.substring(filePath.lastIndexOf("/")+1);
    }
    
    
    /**
     * Creates missing directories, recreates the file, then writes text in the platform default
     * charset. Returns true only if the write and close succeed; failure to create the file is
     * only printed, and FileOutputStream then tries to create it itself.
     */
    public static boolean textToSd(String text, String path, String FileName) {
    	File filePath = new File(path);
    	if (! filePath.exists()) {
			filePath.mkdirs();
		}
    	File file = new File(path+"/"+FileName);
		try {
			file.delete();
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			fileOutputStream.write(text.getBytes());
			fileOutputStream.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
    }
    
    /**
     * Returns the first line, null for an empty file, and "" for a missing file or I/O error, so
     * "" can't tell a missing file from a blank first line.
     */
    public static String getSdFileTextOneLine(String path, String name) {
    	File file = new File(path+"/"+name);
    	try {
    		FileInputStream is = new FileInputStream(file);
    		BufferedReader buReader = new BufferedReader(new InputStreamReader(is));
    		String s = buReader.readLine();
    		is.close();
    		return s;
    	} catch (FileNotFoundException e) {
    	}catch (IOException e) {
		}
    	return "";
    }
    
    
  //存取list，把每一条存为一行
    public static void textListToSd(List<String> textList, String path, String FileName) {
    	// Each entry is written followed by "\n", and FileOutputStream replaces earlier content,
    	// so getSdFileText reads back the same list; an entry containing "\n" comes back as
    	// several lines.
    	File filePath = new File(path);
    	if (! filePath.exists()) {
			filePath.mkdirs();
		}
    	File file = new File(path+"/"+FileName);
    	if (! file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			for (String  str : textList) {
				fileOutputStream.write((str+"\n").getBytes());
			}
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    
    /**
     * Reads all lines in order; on an error it returns the lines read so far, and a missing file
     * gives an empty list.
     */
    public static List<String> getSdFileText(String path, String name) {
    	List<String> strings = new ArrayList<String>();
    	File file = new File(path+"/"+name);
    	try {
    		FileInputStream is = new FileInputStream(file);
    		BufferedReader buReader = new BufferedReader(new InputStreamReader(is));
    		String s = buReader.readLine();
    		while (s != null) {
    			strings.add(s);
    			s = buReader.readLine();
			}
    		is.close();
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return strings;
    }
    
    
}

/*
 * Loads every image row from the media store once into the static sImages list, which all other
 * methods share under the class lock. getImages and getFolders filter that list but return the
 * same ImageInfo objects, so selection flags set by a picker page are what getSelCount and clear
 * read later. Thumbnails are decoded from the original file and cached as JPG bytes on the
 * ImageInfo, or written to a file for chat. clear(true) or clearCache makes the next call query
 * the media store again.
 */
package com.velrivex.common.photopicker;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.velrivex.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 手机相册：从媒体库读出全部图片（按修改时间从新到旧），按所在目录分组，
 * 生成并缓存缩略图，记录选图页里选中的图片。
 */
public class ImageStore {

	/**
	 * One image record. clear resets selected and chooseIndex, while deleted and isEncrypted act
	 * as filters in getImages.
	 */
	public static class ImageInfo {
		/** 图片文件路径 */
		public String image;
		/** 所在目录名 */
		public String folder;
		public long fileSize;
		/** 修改时间，毫秒 */
		public long lastModified;
		public boolean isEncrypted = false;
		public boolean isVideo = false;
		public boolean isAllowEdit = true;
		public boolean selected = false;
		public int chooseIndex = 0;
		public int index = 0;
		public boolean deleted = false;
		/** 缩略图（JPG 数据），生成后缓存在这里 */
		public byte[] bytes;
	}

	public static class FolderInfo {
		public String folder;
		public ArrayList<ImageInfo> imgs = new ArrayList<ImageInfo>();
	}

	public interface ProgressListener {
		void onProgress(int size, int index);
	}

	/** 列表缩略图的最长边 */
	private static final int THUMB_SIZE = 200;
	/** 聊天消息里图片缩略图的最长边 */
	private static final int CHAT_THUMB_SIZE = 282;

	private static ArrayList<ImageInfo> sImages;

	/**
	 * Synchronized so that concurrent first calls query only once. Later calls return the cached
	 * list, even if the media store has changed, until clearCache or clear(true).
	 */
	private static synchronized ArrayList<ImageInfo> loadAll(Context context) {
		if (sImages != null) {
			return sImages;
		}
		ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED},
					null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path == null || !new File(path).exists()) {
					continue;
				}
				ImageInfo info = new ImageInfo();
				info.image = path;
				info.fileSize = cursor.getLong(1);
				// The media store gives seconds, so multiplying by 1000 gives milliseconds; for
				// example, 12 becomes 12000.
				info.lastModified = cursor.getLong(2) * 1000;
				File parent = new File(path).getParentFile();
				// Only the directory's own name is kept, so images in two different paths that end
				// in the same directory name fall into one group.
				info.folder = parent != null ? parent.getName() : "";
				list.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		sImages = list;
		return list;
	}

	public static ArrayList<ImageInfo> getImages(Context context) {
		return getImages(context, (String[]) null, false, 0);
	}

	public static ArrayList<ImageInfo> getImages(Context context, String folder, boolean isEncryptedImg) {
		return getImages(context, folder, isEncryptedImg, 0);
	}

	public static ArrayList<ImageInfo> getImages(Context context, String folder, boolean isEncryptedImg, int sizeLimit) {
		return getImages(context, folder != null ? new String[]{folder} : null, isEncryptedImg, sizeLimit);
	}

	public static ArrayList<ImageInfo> getImages(Context context, String[] folders, boolean isEncryptedImg) {
		return getImages(context, folders, isEncryptedImg, 0);
	}

	/**
	 * folders 为 null 时取全部目录；isEncryptedImg 选加密图片还是普通图片；
	 * sizeLimit 大于0时跳过小于这个字节数的文件
	 */
	public static ArrayList<ImageInfo> getImages(Context context, String[] folders, boolean isEncryptedImg, int sizeLimit) {
		ArrayList<ImageInfo> out = new ArrayList<ImageInfo>();
		for (ImageInfo info : loadAll(context)) {
			// Example: a sizeLimit of 10240 skips a 5000-byte file, while 0 or a negative limit
			// keeps all sizes.
			if (info.deleted || info.isEncrypted != isEncryptedImg || (sizeLimit > 0 && info.fileSize < sizeLimit)) {
				continue;
			}
			if (folders != null) {
				boolean in = false;
				for (String f : folders) {
					if (f != null && f.equals(info.folder)) {
						in = true;
						break;
					}
				}
				if (!in) {
					continue;
				}
			}
			out.add(info);
		}
		return out;
	}

	/**
	 * 按目录分组，目录的顺序是其中最新一张图片的顺序
	 */
	public static ArrayList<FolderInfo> getFolders(Context context) {
		// The LinkedHashMap keeps insertion order over the newest-first list. For example, images
		// A in cam, B in shots and C in cam give the folders cam, then shots.
		LinkedHashMap<String, FolderInfo> map = new LinkedHashMap<String, FolderInfo>();
		for (ImageInfo info : getImages(context, (String[]) null, false, 0)) {
			FolderInfo folder = map.get(info.folder);
			if (folder == null) {
				folder = new FolderInfo();
				folder.folder = info.folder;
				map.put(info.folder, folder);
			}
			folder.imgs.add(info);
		}
		return new ArrayList<FolderInfo>(map.values());
	}

	/**
	 * 生成缩略图并把它的 JPG 数据缓存到 info.bytes
	 */
	public static Bitmap makeCacheBitmap(Context context, ImageInfo info) {
		if (info == null || info.image == null) {
			return null;
		}
		// If decoding fails, info.bytes is left unchanged and null is returned.
		Bitmap bmp = Utils.decodeFile(info.image, THUMB_SIZE);
		if (bmp != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
			info.bytes = out.toByteArray();
		}
		return bmp;
	}

	public static Bitmap getThumbnail(Context context, ImageInfo info) {
		if (info == null) {
			return null;
		}
		byte[] bytes = info.bytes;
		// Cached bytes that fail to decode fall through to a fresh decode, which overwrites them.
		if (bytes != null) {
			Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if (bmp != null) {
				return bmp;
			}
		}
		return makeCacheBitmap(context, info);
	}

	/**
	 * 聊天里发送图片用的缩略图，同时存到 getThumbFile 的位置
	 */
	public static Bitmap getChatThumbnail(Context context, ImageInfo info) {
		if (info == null || info.image == null) {
			return null;
		}
		Bitmap bmp = Utils.decodeFile(info.image, CHAT_THUMB_SIZE);
		if (bmp != null) {
			File file = new File(getThumbFile(info));
			// Creates the thumbs directory on first use. A failed write is only logged, and the
			// bitmap is still returned.
			file.getParentFile().mkdirs();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.JPEG, 85, fos);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return bmp;
	}

	/**
	 * 缩略图文件：thumbs 目录下与原图同名
	 */
	public static String getThumbFile(ImageInfo info) {
		// Uses the text after the last slash, so two images with the same file name in different
		// directories share one thumb file.
		String name = info.image.substring(info.image.lastIndexOf("/") + 1);
		return Utils.getSdcardPath() + "/XAlien/appdata/thumbs" + File.separator + name;
	}

	/**
	 * Counts over the cached list, so it is 0 before the first load and after clear(true) or
	 * clearCache.
	 */
	public static synchronized int getSelCount() {
		int count = 0;
		if (sImages != null) {
			for (ImageInfo info : sImages) {
				if (info.selected) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * 清除选中状态；all 为 true 时连同读出的图片列表一起丢掉，下次重新读取
	 */
	public static synchronized void clear(boolean all) {
		if (sImages != null) {
			for (ImageInfo info : sImages) {
				info.selected = false;
				info.chooseIndex = 0;
			}
		}
		// Example: with 3 images selected, clear(false) makes getSelCount return 0 but keeps the
		// list, while clear(true) also forces a fresh media query.
		if (all) {
			sImages = null;
		}
	}

	/**
	 * 丢掉读出的图片列表和缩略图，下次重新读取
	 */
	public static synchronized void clearCache() {
		sImages = null;
	}
}

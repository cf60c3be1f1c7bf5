/*
 * Holds only constant relative paths, each starting with a slash, which callers append to the
 * storage root.
 */
package com.garnefen.circle;

/**
 * 嵌入版圈子在存储卡上的目录（接在 Utils.getSdcardPath() 后面）：临时文件（拍照、裁剪）、看大图的缓存、视频缓存。
 */
public class AppConfig2 {
	public static final String FOLDER_NAME = "/XAlien/appdata/cache";
	public static final String CACHE_DIR_NAME = "/XAlien/appdata/circle_image";
	public static final String VIDEO_CACHE_PATH = "/XAlien/appdata/videocache";
}

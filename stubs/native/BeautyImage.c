/*
 * Stand-in for the maker's native library "BeautyImage" (loaded by cn.garmevio.imagecore.ImageUtils),
 * with the members cn.garmevio.imagecore.Utils calls:
 *  - CheckIfFastBmp / CheckIfJpg / CheckIfPng: 1 when the file starts with that format's signature;
 *  - ReadFastBmp: reads a FASTBMP file: "FASTBMP\0", height and width as 32-bit little-endian ints,
 *    then width x height ARGB pixels (32-bit little-endian, rows from the top); every scale-th
 *    pixel of every scale-th row is kept;
 *  - ReadJpg / ReadPng / DecodeJpg: decode with the platform decoder (BitmapFactory) at
 *    inSampleSize = scale into a mutable ARGB_8888 Bitmap.
 * A file or data that cannot be read gives null.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include "bitmap_pixels.h"

static int starts_with(JNIEnv *env, jstring path, const void *sig, size_t n)
{
	unsigned char b[16];
	if (path == NULL || n > sizeof(b)) return 0;
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = p ? fopen(p, "rb") : NULL;
	size_t got = 0;
	if (f) {
		got = fread(b, 1, n, f);
		fclose(f);
	}
	if (p) (*env)->ReleaseStringUTFChars(env, path, p);
	return got == n && memcmp(b, sig, n) == 0;
}

JNIEXPORT jint JNICALL Java_cn_garmevio_imagecore_ImageUtils_CheckIfFastBmp(JNIEnv *env, jclass cls, jstring path)
{
	return starts_with(env, path, "FASTBMP", 8);
}

JNIEXPORT jint JNICALL Java_cn_garmevio_imagecore_ImageUtils_CheckIfJpg(JNIEnv *env, jclass cls, jstring path)
{
	return starts_with(env, path, "\xFF\xD8\xFF", 3);
}

JNIEXPORT jint JNICALL Java_cn_garmevio_imagecore_ImageUtils_CheckIfPng(JNIEnv *env, jclass cls, jstring path)
{
	return starts_with(env, path, "\x89PNG\r\n\x1a\n", 8);
}

static uint32_t le32(const unsigned char *b)
{
	return (uint32_t)b[0] | (uint32_t)b[1] << 8 | (uint32_t)b[2] << 16 | (uint32_t)b[3] << 24;
}

static jobject new_bitmap(JNIEnv *env, int w, int h)
{
	jclass bmpCls = (*env)->FindClass(env, "android/graphics/Bitmap");
	jclass cfgCls = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
	if (bmpCls == NULL || cfgCls == NULL) return NULL;
	jobject argb = (*env)->GetStaticObjectField(env, cfgCls,
		(*env)->GetStaticFieldID(env, cfgCls, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
	jmethodID create = (*env)->GetStaticMethodID(env, bmpCls, "createBitmap", "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
	return (*env)->ExceptionCheck(env) ? NULL : (*env)->CallStaticObjectMethod(env, bmpCls, create, w, h, argb);
}

JNIEXPORT jobject JNICALL Java_cn_garmevio_imagecore_ImageUtils_ReadFastBmp(JNIEnv *env, jclass cls, jstring path, jint scale)
{
	unsigned char head[16];
	jobject bmp = NULL;
	if (path == NULL) return NULL;
	if (scale < 1) scale = 1;
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = p ? fopen(p, "rb") : NULL;
	if (p) (*env)->ReleaseStringUTFChars(env, path, p);
	if (f == NULL) return NULL;
	if (fread(head, 1, 16, f) == 16 && memcmp(head, "FASTBMP", 8) == 0) {
		uint32_t h = le32(head + 8), w = le32(head + 12);
		if (w > 0 && h > 0 && w <= 16384 && h <= 16384) {
			int ow = (w + scale - 1) / scale, oh = (h + scale - 1) / scale;
			unsigned char *row = malloc(4 * (size_t)w);
			jint *px = malloc(sizeof(jint) * (size_t)ow * oh);
			uint32_t y, x;
			int ok = row && px;
			for (y = 0; ok && y < h; y++) {
				if (fread(row, 4, w, f) != w) ok = 0;
				else if (y % scale == 0)
					for (x = 0; x < w; x += scale) px[(y / scale) * ow + x / scale] = (jint)le32(row + 4 * x);
			}
			if (ok) {
				bmp = new_bitmap(env, ow, oh);
				if (bmp && bp_set(env, bmp, px, ow, oh) != 0) bmp = NULL;
			}
			free(row);
			free(px);
		}
	}
	fclose(f);
	return bmp;
}

static jobject decode_options(JNIEnv *env, jint scale)
{
	jclass optCls = (*env)->FindClass(env, "android/graphics/BitmapFactory$Options");
	jclass cfgCls = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
	if (optCls == NULL || cfgCls == NULL) return NULL;
	jobject opts = (*env)->NewObject(env, optCls, (*env)->GetMethodID(env, optCls, "<init>", "()V"));
	if (opts == NULL) return NULL;
	(*env)->SetIntField(env, opts, (*env)->GetFieldID(env, optCls, "inSampleSize", "I"), scale < 1 ? 1 : scale);
	(*env)->SetBooleanField(env, opts, (*env)->GetFieldID(env, optCls, "inMutable", "Z"), JNI_TRUE);
	jobject argb = (*env)->GetStaticObjectField(env, cfgCls,
		(*env)->GetStaticFieldID(env, cfgCls, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
	(*env)->SetObjectField(env, opts, (*env)->GetFieldID(env, optCls, "inPreferredConfig", "Landroid/graphics/Bitmap$Config;"), argb);
	return (*env)->ExceptionCheck(env) ? NULL : opts;
}

static jobject decode_file(JNIEnv *env, jstring path, jint scale)
{
	if (path == NULL) return NULL;
	jobject opts = decode_options(env, scale);
	jclass bf = (*env)->FindClass(env, "android/graphics/BitmapFactory");
	if (opts == NULL || bf == NULL) return NULL;
	jmethodID m = (*env)->GetStaticMethodID(env, bf, "decodeFile", "(Ljava/lang/String;Landroid/graphics/BitmapFactory$Options;)Landroid/graphics/Bitmap;");
	return (*env)->CallStaticObjectMethod(env, bf, m, path, opts);
}

JNIEXPORT jobject JNICALL Java_cn_garmevio_imagecore_ImageUtils_ReadJpg(JNIEnv *env, jclass cls, jstring path, jint scale)
{
	return decode_file(env, path, scale);
}

JNIEXPORT jobject JNICALL Java_cn_garmevio_imagecore_ImageUtils_ReadPng(JNIEnv *env, jclass cls, jstring path, jint scale)
{
	return decode_file(env, path, scale);
}

JNIEXPORT jobject JNICALL Java_cn_garmevio_imagecore_ImageUtils_DecodeJpg(JNIEnv *env, jclass cls, jbyteArray data, jint scale)
{
	if (data == NULL) return NULL;
	jobject opts = decode_options(env, scale);
	jclass bf = (*env)->FindClass(env, "android/graphics/BitmapFactory");
	if (opts == NULL || bf == NULL) return NULL;
	jmethodID m = (*env)->GetStaticMethodID(env, bf, "decodeByteArray", "([BIILandroid/graphics/BitmapFactory$Options;)Landroid/graphics/Bitmap;");
	return (*env)->CallStaticObjectMethod(env, bf, m, data, 0, (*env)->GetArrayLength(env, data), opts);
}

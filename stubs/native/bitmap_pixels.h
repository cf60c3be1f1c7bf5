/*
 * Stand-in helper shared by the JNI stand-ins of stubs/native (utilitys, ImageProcess, BeautyImage):
 * reads and writes an android.graphics.Bitmap's ARGB pixels through Bitmap.getPixels/setPixels,
 * and blurs them with a three-pass box blur (close to a gaussian, the "frosted glass" look).
 */
#ifndef BITMAP_PIXELS_H
#define BITMAP_PIXELS_H

#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>

/* Returns a malloc'd copy of the pixels (row-major ARGB), or NULL with an exception pending. */
static inline jint *bp_get(JNIEnv *env, jobject bmp, int *w, int *h)
{
	jclass cls = (*env)->GetObjectClass(env, bmp);
	*w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
	*h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
	if ((*env)->ExceptionCheck(env) || *w <= 0 || *h <= 0) return NULL;
	jsize n = (*w) * (*h);
	jintArray arr = (*env)->NewIntArray(env, n);
	if (arr == NULL) return NULL;
	(*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"), arr, 0, *w, 0, 0, *w, *h);
	jint *px = NULL;
	if (!(*env)->ExceptionCheck(env)) {
		px = malloc(sizeof(jint) * n);
		if (px) (*env)->GetIntArrayRegion(env, arr, 0, n, px);
	}
	(*env)->DeleteLocalRef(env, arr);
	return px;
}

/* Writes the pixels back; 0 on success, -1 with an exception pending (e.g. immutable bitmap). */
static inline int bp_set(JNIEnv *env, jobject bmp, const jint *px, int w, int h)
{
	jclass cls = (*env)->GetObjectClass(env, bmp);
	jintArray arr = (*env)->NewIntArray(env, w * h);
	if (arr == NULL) return -1;
	(*env)->SetIntArrayRegion(env, arr, 0, w * h, px);
	(*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"), arr, 0, w, 0, 0, w, h);
	(*env)->DeleteLocalRef(env, arr);
	return (*env)->ExceptionCheck(env) ? -1 : 0;
}

/* One box-blur pass along a line of n pixels spaced by stride, each channel averaged over 2r+1
 * neighbours with the edge pixels repeated. */
static inline void bp_box_line(jint *px, jint *tmp, int n, int stride, int r)
{
	long sum[4] = {0, 0, 0, 0};
	int i, c;
	for (i = -r; i <= r; i++) {
		uint32_t p = (uint32_t)px[(i < 0 ? 0 : (i >= n ? n - 1 : i)) * stride];
		for (c = 0; c < 4; c++) sum[c] += (p >> (c * 8)) & 0xFF;
	}
	for (i = 0; i < n; i++) {
		uint32_t v = 0;
		for (c = 0; c < 4; c++) v |= (uint32_t)((sum[c] / (2 * r + 1)) & 0xFF) << (c * 8);
		tmp[i] = (jint)v;
		int out = i - r, in = i + r + 1;
		uint32_t po = (uint32_t)px[(out < 0 ? 0 : out) * stride];
		uint32_t pi = (uint32_t)px[(in >= n ? n - 1 : in) * stride];
		for (c = 0; c < 4; c++) sum[c] += (long)((pi >> (c * 8)) & 0xFF) - (long)((po >> (c * 8)) & 0xFF);
	}
	for (i = 0; i < n; i++) px[i * stride] = tmp[i];
}

/* Three horizontal and vertical box passes of radius r/3 (at least 1) in place. */
static inline void bp_blur(jint *px, int w, int h, int radius)
{
	int r = radius / 3, pass, x, y;
	if (r < 1) r = 1;
	jint *tmp = malloc(sizeof(jint) * (w > h ? w : h));
	if (!tmp) return;
	for (pass = 0; pass < 3; pass++) {
		for (y = 0; y < h; y++) bp_box_line(px + y * w, tmp, w, 1, r);
		for (x = 0; x < w; x++) bp_box_line(px + x, tmp, h, w, r);
	}
	free(tmp);
}

#endif

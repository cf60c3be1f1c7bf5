/*
 * Stand-in for the maker's native library "utilitys" (loaded by cn.garmevio.utils.JniUtils).
 * Written from the Java callers:
 *  - fakeGlass: frosted-glass blur of a Bitmap in place (JniUtils.glassBlur, BitmapUtil);
 *  - isFileExist: whether a path exists;
 *  - imgFilter: true for entries the photo pickers leave out: files that are missing, empty or
 *    not a picture by their first bytes (jpg, png, gif, bmp, webp, FASTBMP);
 *  - encryptStr / decryptStr: the reversible encoding of the stored uid (Configure.saveConfig /
 *    readConfig). The encoded form is 4 hex digits of salt and the hex of the padded, xor-chained
 *    bytes, so it is always at least 20 characters long (Configure takes a uid longer than 17 as
 *    encoded). decryptStr gives back its input when that is no such encoding.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <sys/stat.h>
#include "bitmap_pixels.h"

JNIEXPORT jobject JNICALL Java_cn_garmevio_utils_JniUtils_fakeGlass(JNIEnv *env, jclass cls, jobject bmp, jint radius)
{
	int w, h;
	if (bmp == NULL || radius < 1) return bmp;
	jint *px = bp_get(env, bmp, &w, &h);
	if (px == NULL) return bmp;
	bp_blur(px, w, h, radius);
	bp_set(env, bmp, px, w, h);
	free(px);
	return bmp;
}

JNIEXPORT jboolean JNICALL Java_cn_garmevio_utils_JniUtils_isFileExist(JNIEnv *env, jclass cls, jstring path)
{
	struct stat st;
	if (path == NULL) return JNI_FALSE;
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	int ok = p != NULL && stat(p, &st) == 0;
	if (p) (*env)->ReleaseStringUTFChars(env, path, p);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_cn_garmevio_utils_JniUtils_imgFilter(JNIEnv *env, jclass cls, jstring path)
{
	unsigned char b[12];
	size_t n = 0;
	if (path == NULL) return JNI_TRUE;
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = p ? fopen(p, "rb") : NULL;
	if (f) {
		n = fread(b, 1, sizeof(b), f);
		fclose(f);
	}
	if (p) (*env)->ReleaseStringUTFChars(env, path, p);
	if (n >= 3 && b[0] == 0xFF && b[1] == 0xD8 && b[2] == 0xFF) return JNI_FALSE;
	if (n >= 8 && memcmp(b, "\x89PNG\r\n\x1a\n", 8) == 0) return JNI_FALSE;
	if (n >= 4 && memcmp(b, "GIF8", 4) == 0) return JNI_FALSE;
	if (n >= 2 && b[0] == 'B' && b[1] == 'M') return JNI_FALSE;
	if (n >= 12 && memcmp(b, "RIFF", 4) == 0 && memcmp(b + 8, "WEBP", 4) == 0) return JNI_FALSE;
	if (n >= 8 && memcmp(b, "FASTBMP", 8) == 0) return JNI_FALSE;
	return JNI_TRUE;
}

static uint32_t fnv16(const unsigned char *s, size_t n)
{
	uint32_t h = 2166136261u;
	size_t i;
	for (i = 0; i < n; i++) h = (h ^ s[i]) * 16777619u;
	return (h ^ (h >> 16)) & 0xFFFF;
}

/* xor-chains buf in place (encode) or undoes it (decode), keyed by the salt. */
static void chain(unsigned char *buf, size_t n, uint32_t salt, int decode)
{
	uint32_t x = (salt << 16 | salt) ^ 0x5A17C3E9u;
	unsigned char prev = (unsigned char)salt;
	size_t i;
	if (x == 0) x = 1;
	for (i = 0; i < n; i++) {
		x ^= x << 13; x ^= x >> 17; x ^= x << 5;
		unsigned char c = buf[i];
		buf[i] = (unsigned char)(c ^ x ^ prev);
		prev = decode ? c : buf[i]; /* the previous encoded byte */
	}
}

JNIEXPORT jstring JNICALL Java_cn_garmevio_utils_JniUtils_encryptStr(JNIEnv *env, jclass cls, jstring msg)
{
	static const char hex[] = "0123456789abcdef";
	const char *s = msg ? (*env)->GetStringUTFChars(env, msg, NULL) : NULL;
	size_t len = s ? strlen(s) : 0, pad = 8 - len % 8, n = len + pad, i;
	unsigned char *buf = malloc(n);
	char *out = malloc(4 + 2 * n + 1);
	jstring ret = NULL;
	if (buf && out) {
		if (len) memcpy(buf, s, len);
		memset(buf + len, (int)pad, pad);
		uint32_t salt = fnv16(buf, len);
		chain(buf, n, salt, 0);
		sprintf(out, "%04x", salt);
		for (i = 0; i < n; i++) {
			out[4 + 2 * i] = hex[buf[i] >> 4];
			out[5 + 2 * i] = hex[buf[i] & 15];
		}
		out[4 + 2 * n] = 0;
		ret = (*env)->NewStringUTF(env, out);
	}
	if (s) (*env)->ReleaseStringUTFChars(env, msg, s);
	free(buf);
	free(out);
	return ret;
}

static int unhex(char c)
{
	if (c >= '0' && c <= '9') return c - '0';
	if (c >= 'a' && c <= 'f') return c - 'a' + 10;
	return -1;
}

JNIEXPORT jstring JNICALL Java_cn_garmevio_utils_JniUtils_decryptStr(JNIEnv *env, jclass cls, jstring key)
{
	if (key == NULL) return NULL;
	const char *s = (*env)->GetStringUTFChars(env, key, NULL);
	size_t len = s ? strlen(s) : 0, n = len >= 4 ? (len - 4) / 2 : 0, i;
	unsigned char *buf = malloc(n + 1);
	jstring ret = key;
	int ok = buf != NULL && len >= 20 && (len - 4) % 16 == 0;
	uint32_t salt = 0;
	for (i = 0; ok && i < 4; i++) {
		int v = unhex(s[i]);
		if (v < 0) ok = 0; else salt = salt << 4 | (uint32_t)v;
	}
	for (i = 0; ok && i < n; i++) {
		int a = unhex(s[4 + 2 * i]), b = unhex(s[5 + 2 * i]);
		if (a < 0 || b < 0) ok = 0; else buf[i] = (unsigned char)(a << 4 | b);
	}
	if (ok) {
		chain(buf, n, salt, 1);
		size_t pad = buf[n - 1];
		ok = pad >= 1 && pad <= 8 && fnv16(buf, n - pad) == salt;
		for (i = n - pad; ok && i < n; i++) ok = buf[i] == pad;
		if (ok) {
			buf[n - pad] = 0;
			ret = (*env)->NewStringUTF(env, (const char *)buf);
		}
	}
	if (s) (*env)->ReleaseStringUTFChars(env, key, s);
	free(buf);
	return ret;
}

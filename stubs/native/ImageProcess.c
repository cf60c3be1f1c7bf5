/*
 * Stand-in for the maker's native library "ImageProcess" (loaded by
 * cn.garmevio.imagecore.ImageProcessJni). fakeGlassBeauty blurs a Bitmap in place ("frosted
 * glass"): vocSize is the blur size in pixels of the image; scale (at least 1) shrinks the image
 * by that factor while blurring (averaging scale x scale blocks, blur size vocSize / scale) and
 * stretches the result back, which gives the same look for less work. Returns 0, or -1 when the
 * pixels cannot be read or written.
 */
#include <jni.h>
#include <stdlib.h>
#include <stdint.h>
#include "bitmap_pixels.h"

JNIEXPORT jint JNICALL Java_cn_garmevio_imagecore_ImageProcessJni_fakeGlassBeauty(JNIEnv *env, jclass cls, jobject src, jint vocSize, jint scale)
{
	int w, h, x, y, c;
	if (src == NULL) return -1;
	if (scale < 1) scale = 1;
	jint *px = bp_get(env, src, &w, &h);
	if (px == NULL) return -1;
	int sw = (w + scale - 1) / scale, sh = (h + scale - 1) / scale;
	jint *small = malloc(sizeof(jint) * sw * sh);
	if (small == NULL) {
		free(px);
		return -1;
	}
	for (y = 0; y < sh; y++) {
		for (x = 0; x < sw; x++) {
			uint32_t sum[4] = {0, 0, 0, 0}, count = 0, v = 0;
			int yy, xx;
			for (yy = y * scale; yy < (y + 1) * scale && yy < h; yy++) {
				for (xx = x * scale; xx < (x + 1) * scale && xx < w; xx++) {
					uint32_t p = (uint32_t)px[yy * w + xx];
					for (c = 0; c < 4; c++) sum[c] += (p >> (c * 8)) & 0xFF;
					count++;
				}
			}
			for (c = 0; c < 4; c++) v |= (sum[c] / count) << (c * 8);
			small[y * sw + x] = (jint)v;
		}
	}
	bp_blur(small, sw, sh, vocSize / scale);
	for (y = 0; y < h; y++) {
		for (x = 0; x < w; x++) {
			/* bilinear read of the small image at the centre of this pixel */
			float fx = (x + 0.5f) / scale - 0.5f, fy = (y + 0.5f) / scale - 0.5f;
			int x0 = fx < 0 ? 0 : (int)fx, y0 = fy < 0 ? 0 : (int)fy;
			int x1 = x0 + 1 < sw ? x0 + 1 : x0, y1 = y0 + 1 < sh ? y0 + 1 : y0;
			float ax = fx - x0, ay = fy - y0;
			if (ax < 0) ax = 0;
			if (ay < 0) ay = 0;
			uint32_t p00 = (uint32_t)small[y0 * sw + x0], p01 = (uint32_t)small[y0 * sw + x1];
			uint32_t p10 = (uint32_t)small[y1 * sw + x0], p11 = (uint32_t)small[y1 * sw + x1], v = 0;
			for (c = 0; c < 4; c++) {
				float top = ((p00 >> (c * 8)) & 0xFF) * (1 - ax) + ((p01 >> (c * 8)) & 0xFF) * ax;
				float bottom = ((p10 >> (c * 8)) & 0xFF) * (1 - ax) + ((p11 >> (c * 8)) & 0xFF) * ax;
				uint32_t ch = (uint32_t)(top * (1 - ay) + bottom * ay + 0.5f);
				v |= (ch > 255 ? 255 : ch) << (c * 8);
			}
			px[y * w + x] = (jint)v;
		}
	}
	free(small);
	int ret = bp_set(env, src, px, w, h);
	free(px);
	return ret;
}

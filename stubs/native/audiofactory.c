/*
 * Stand-in for the maker's native library "audiofactory" (loaded by cn.garmevio.audio's
 * GenerateMuteAudio and PcmAfade). Works on raw little-endian PCM files:
 *  - generteMutePcm(duration ms, channels, sample rate, bits per sample, path): writes that much
 *    silence;
 *  - afadein / afadeout(src, dst, fade seconds, total seconds, channels, bits): copies src to dst
 *    with a linear fade over the first / last fade seconds. The bytes per second come from the
 *    file size over the total seconds (the callers pass no sample rate).
 * Each returns 0, or -1 when a file cannot be read or written or an argument is out of range.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jint JNICALL Java_cn_garmevio_audio_GenerateMuteAudio_generteMutePcm(JNIEnv *env, jclass cls, jlong duration, jint channel, jint sampleRate, jdouble sampleBit, jstring path)
{
	if (path == NULL || duration < 0 || channel < 1 || sampleRate < 1 || sampleBit < 8) return -1;
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = p ? fopen(p, "wb") : NULL;
	if (p) (*env)->ReleaseStringUTFChars(env, path, p);
	if (f == NULL) return -1;
	long long frames = duration * sampleRate / 1000;
	long long left = frames * channel * (long long)(sampleBit / 8);
	char zero[4096];
	memset(zero, 0, sizeof(zero));
	int ret = 0;
	while (left > 0 && ret == 0) {
		size_t n = left > (long long)sizeof(zero) ? sizeof(zero) : (size_t)left;
		if (fwrite(zero, 1, n, f) != n) ret = -1;
		left -= n;
	}
	if (fclose(f) != 0) ret = -1;
	return ret;
}

static int fade(JNIEnv *env, jstring src, jstring dst, double fadeSec, jlong seconds, jint channel, jint bits, int fadeIn)
{
	if (src == NULL || dst == NULL || seconds <= 0 || channel < 1 || (bits != 8 && bits != 16)) return -1;
	const char *s = (*env)->GetStringUTFChars(env, src, NULL);
	const char *d = (*env)->GetStringUTFChars(env, dst, NULL);
	FILE *in = s ? fopen(s, "rb") : NULL;
	unsigned char *data = NULL;
	long size = 0;
	int ret = -1;
	if (in && fseek(in, 0, SEEK_END) == 0 && (size = ftell(in)) >= 0 && fseek(in, 0, SEEK_SET) == 0) {
		data = malloc(size > 0 ? size : 1);
		if (data && fread(data, 1, size, in) == (size_t)size) ret = 0;
	}
	if (in) fclose(in);
	if (ret == 0) {
		int sampleBytes = bits / 8, frameBytes = sampleBytes * channel;
		long frames = size / frameBytes;
		double perSec = (double)frames / seconds;
		long fadeFrames = (long)(fadeSec * perSec);
		long i;
		int c;
		if (fadeFrames > frames) fadeFrames = frames;
		for (i = 0; i < fadeFrames; i++) {
			long frame = fadeIn ? i : frames - 1 - i;
			double gain = (double)i / fadeFrames;
			for (c = 0; c < channel; c++) {
				unsigned char *q = data + frame * frameBytes + c * sampleBytes;
				if (bits == 16) {
					short v = (short)(q[0] | q[1] << 8);
					v = (short)(v * gain);
					q[0] = (unsigned char)(v & 0xFF);
					q[1] = (unsigned char)((v >> 8) & 0xFF);
				} else {
					q[0] = (unsigned char)(128 + (q[0] - 128) * gain);
				}
			}
		}
		FILE *out = d ? fopen(d, "wb") : NULL;
		if (out == NULL || fwrite(data, 1, size, out) != (size_t)size) ret = -1;
		if (out && fclose(out) != 0) ret = -1;
	}
	free(data);
	if (s) (*env)->ReleaseStringUTFChars(env, src, s);
	if (d) (*env)->ReleaseStringUTFChars(env, dst, d);
	return ret;
}

JNIEXPORT jint JNICALL Java_cn_garmevio_audio_PcmAfade_afadein(JNIEnv *env, jclass cls, jstring src, jstring dst, jdouble duration, jlong seconds, jint channel, jint bits)
{
	return fade(env, src, dst, duration, seconds, channel, bits, 1);
}

JNIEXPORT jint JNICALL Java_cn_garmevio_audio_PcmAfade_afadeout(JNIEnv *env, jclass cls, jstring src, jstring dst, jdouble duration, jlong seconds, jint channel, jint bits)
{
	return fade(env, src, dst, duration, seconds, channel, bits, 0);
}

/*
 * Produces a silent audio file: a native routine writes silent PCM of the requested duration and
 * format to a temporary file with a random UUID name, and that file is then encoded into the
 * destination path.
 */
package cn.garmevio.audio;

import java.util.UUID;

public class GenerateMuteAudio {
    static {
        System.loadLibrary("audiofactory");
    }

    static public native int generteMutePcm(long duration, int channel, int sample_rate, double sample_bit, String path);

    // Writes silent PCM to a temporary file, then encodes it into dst_aac
    static public boolean createMuteAudio(long duration, int channelCount, int samplingRate, double sample_bit, String dst_aac) {
        String dst_pcm = PathHelper.getTempPath() + UUID.randomUUID() + ".pcm";
        // A negative native return means failure: the error is logged, false is returned and no
        // encoding is attempted.
        if (generteMutePcm(duration, channelCount, samplingRate, sample_bit, dst_pcm) < 0) {
            AppLogger.error(GenerateMuteAudio.class, " generteMutePcm fail! " + AppLogger.getLastError());
            return false;
        }
        return PcmEncoder.encode(dst_pcm, dst_aac, duration, channelCount);
    }
}

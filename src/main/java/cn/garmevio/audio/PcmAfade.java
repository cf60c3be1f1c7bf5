/*
 * Native fade-in and fade-out from a source PCM file to a destination file, backed by the same
 * native library as the silence generator.
 */
package cn.garmevio.audio;

public class PcmAfade {
    static {
        System.loadLibrary("audiofactory");
    }
    public static native int afadein(String src,String dst,double duration,long seconds,int channel,int bits);
    public static native int afadeout(String src,String dst,double duration,long seconds,int channel,int bits);
}

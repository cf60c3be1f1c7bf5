/*
 * Opens a video with MediaMetadataRetriever, reads its duration and keeps the retriever in the
 * shared static decoder until endDecodeFrameBySeekTime releases it. Both methods lock on the
 * class, and each open first releases any earlier retriever, so at most one is held at a time.
 */
package cn.garmevio.video;

import android.media.MediaMetadataRetriever;

/**
 * 视频信息与逐帧解码。getDurationFromFile 打开的文件留作后续取帧用，endDecodeFrameBySeekTime 结束并释放。
 */
public class NativeUtils
{
	protected static MediaMetadataRetriever decoder;

	/**
	 * @return 时长（秒），读不出时为0
	 */
	public static synchronized float getDurationFromFile(String path)
	{
		endDecodeFrameBySeekTime();
		decoder = new MediaMetadataRetriever();
		try
		{
			decoder.setDataSource(path);
			String ms = decoder.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return ms != null ? Long.parseLong(ms) / 1000f : 0;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			endDecodeFrameBySeekTime();
			return 0;
		}
	}

	/**
	 * 结束当前视频的取帧，释放解码器。
	 */
	public static synchronized void endDecodeFrameBySeekTime()
	{
		if(decoder != null)
		{
			try
			{
				decoder.release();
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
			decoder = null;
		}
	}
}

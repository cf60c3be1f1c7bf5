/*
 * Copies the samples of one time range from a media file into a new MP4 without re-encoding. The
 * extractor reads the selected audio and video tracks, each mapped to a muxer track. The loop
 * writes every sample from the key frame before startSec up to endSec, with shifted timestamps.
 * Extractor and muxer are released before the listener hears the outcome: success with the temp
 * file path, or failure after the file is deleted.
 */
package cn.garmevio.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * 视频裁剪：把 [startSec, endSec) 这段的音视频帧原样写进新的 mp4（MediaExtractor + MediaMuxer）。
 * 不重新编码，所以 maxSize / maxBytes 只是上限要求，这里不做压缩。
 */
public class VideoCutUtils
{
	public interface OnCutResultListener
	{
		void onSuccess(String savePath);

		/**
		 * @param now 已处理到的毫秒数（相对 startSec）
		 * @param total 要处理的总毫秒数
		 */
		void onProgress(int now, int total);

		void onFailure();
	}

	/**
	 * 在调用线程上同步执行，结果文件写到临时目录。
	 */
	public static void cutVideo(String src, int maxSize, int maxBytes, int startSec, int endSec, OnCutResultListener listener)
	{
		MediaExtractor extractor = new MediaExtractor();
		MediaMuxer muxer = null;
		File out = null;
		boolean ok = false;
		try
		{
			extractor.setDataSource(src);
			out = File.createTempFile("cut_", ".mp4");
			muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			int count = extractor.getTrackCount();
			int[] map = new int[count];
			int bufSize = 1 << 20;
			for(int i = 0; i < count; i++)
			{
				MediaFormat format = extractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
				// -1 marks tracks that are neither audio nor video. They are not selected, so the
				// extractor does not return their samples.
				map[i] = -1;
				if(mime != null && (mime.startsWith("video/") || mime.startsWith("audio/")))
				{
					extractor.selectTrack(i);
					map[i] = muxer.addTrack(format);
					if(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE))
					{
						// The buffer starts at 1 MiB and grows to the largest declared input size,
						// so readSampleData has room for each sample.
						bufSize = Math.max(bufSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
					}
				}
			}
			long startUs = startSec * 1000000L;
			long endUs = endSec * 1000000L;
			int total = (endSec - startSec) * 1000;
			// Seeking to the previous sync sample keeps the first written frame a key frame, so
			// the output may begin a little before startSec.
			extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			// The actual first sample time is subtracted from every timestamp, so the output
			// starts at 0.
			long baseUs = extractor.getSampleTime();
			muxer.start();
			ByteBuffer buf = ByteBuffer.allocate(bufSize);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			int samples = 0;
			while(true)
			{
				int size = extractor.readSampleData(buf, 0);
				long time = extractor.getSampleTime();
				// The loop stops at end of stream or at the first sample after endUs. A sample
				// exactly at endUs is still copied.
				if(size < 0 || time > endUs)
				{
					break;
				}
				int track = map[extractor.getSampleTrackIndex()];
				if(track >= 0)
				{
					info.offset = 0;
					info.size = size;
					info.presentationTimeUs = Math.max(0, time - baseUs);
					info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
					muxer.writeSampleData(track, buf, info);
					samples++;
					if(listener != null)
					{
						// Progress is in ms from startSec, clamped to 0..total. With startSec 5
						// and endSec 8, total is 3000 and a sample at 6.5 s reports 1500. Samples
						// before startSec report 0.
						listener.onProgress((int)Math.min(total, Math.max(0, (time - startUs) / 1000)), total);
					}
				}
				extractor.advance();
			}
			muxer.stop();
			// Success needs at least one written sample and a muxer.stop that did not throw.
			ok = samples > 0;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			extractor.release();
			if(muxer != null)
			{
				try
				{
					muxer.release();
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
		}
		if(listener != null)
		{
			if(ok)
			{
				listener.onSuccess(out.getPath());
			}
			else
			{
				if(out != null)
				{
					out.delete();
				}
				listener.onFailure();
			}
		}
	}
}

/*
 * Holds where one GIF comes from and the frames decoded so far. Readers and the decoding side must
 * both lock frames, as isAvailable does.
 */
package com.velrivex.common.gifview;

import java.util.ArrayList;

/**
 * 一张 gif 的来源（资源 id 或文件）和已解出的帧；解码线程往 frames 里加帧，读写要锁 frames
 */
public class GifResource
{
	public int resId = -1;
	public String file;
	/** 帧的保存方式，见 GifDecoder.setDataType */
	public int cacheFormat = GifDecoder.DATA_TYPE_BYTES;
	public int width;
	public int height;
	public final ArrayList<GifDecoderFrame> frames = new ArrayList<GifDecoderFrame>();

	/** 至少有一帧可以画 */
	public boolean isAvailable()
	{
		synchronized(frames){
			return frames.size() > 0;
		}
	}
}

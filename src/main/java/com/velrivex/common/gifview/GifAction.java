package com.velrivex.common.gifview;

/**
 * GifDecoder 每解出一帧回调一次；解码失败时 parseStatus 为 false
 */
public interface GifAction
{
	/**
	 * @param parseStatus 是否解码成功
	 * @param frameIndex 刚解出的是第几帧（从 1 开始），失败时为 -1
	 */
	public void parseOk(boolean parseStatus, int frameIndex);
}

/*
 * Adds to FrameState the bitmap being shown, its pixel size, the pivot for scaling and rotation,
 * and the scale limits. copy is shallow, so a copy shares the same Bitmap.
 */
package cn.garmevio.graphics;

import android.graphics.Bitmap;

/**
 * 可拖动缩放的图片：位图、尺寸、旋转缩放中心（centerX/centerY，相对图左上角）与缩放范围。
 */
public class ImageTransform extends FrameState
{
	public Bitmap bitmap;
	public int width;
	public int height;
	public float centerX;
	public float centerY;
	public float minScale = 1.0f;
	public float maxScale = 1.0f;
	/** 松手时缩得比 minScale 还小则回到此比例 */
	public float defaultScale = 1.0f;
}

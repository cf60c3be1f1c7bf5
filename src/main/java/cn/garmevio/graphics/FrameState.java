/*
 * Plain mutable transform of one drawn frame: translation, per-axis scale, rotation in degrees and
 * a flip choice, held in public fields that are read and written directly. copy duplicates the
 * object through Object.clone.
 */
package cn.garmevio.graphics;

/**
 * 一帧的位置、缩放、旋转与翻转。x/y 为未缩放图左上角在视图中的位置，缩放与旋转绕图中心进行。
 */
public class FrameState implements Cloneable
{
	public enum FlipDirection
	{
		NONE, HORIZONTAL, VERTICAL
	}

	public float x;
	public float y;
	/**
	 * Scale starts at 1, so a fresh state describes the image at its original size.
	 */
	public float scaleX = 1.0f;
	public float scaleY = 1.0f;
	public float degree;
	public FlipDirection flip = FlipDirection.NONE;

	public void setScale(float scaleX, float scaleY)
	{
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	/**
	 * 浅拷贝：子类的字段一并复制（位图等引用共用）。
	 */
	public FrameState copy()
	{
		try
		{
			// This cannot fail, because the class implements Cloneable; the AssertionError only
			// marks an unreachable path.
			return (FrameState)clone();
		}
		catch(CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}

	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}

/*
 * canScrollHorizontally, which ViewPager consults for its children, tells whether the zoomed image
 * still extends past the padded view edge in the asked direction.
 */
package cn.garmevio.photoview;

import android.content.Context;
import android.util.AttributeSet;

import cn.garmevio.display.SimplePreviewV2;

/**
 * 看图页中的一张图：可拖动、双指缩放（setImage 传路径、Bitmap 或资源id），点一下触发 OnClickListener。
 * 图放大到超出视图时，横向拖动先移动图片，拖到边缘后才交给 PhotoViewPager 翻页。
 */
public class PhotoItemView extends SimplePreviewV2
{
	public PhotoItemView(Context context)
	{
		super(context);
	}

	public PhotoItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean canScrollHorizontally(int direction)
	{
		if(image == null)
		{
			return false;
		}
		// The scaled image spans x + centerX ± w/2. Example: width 1000, scaleX 2 and x + centerX
		// = 540 give w = 2000, left edge −460 and right edge 1540.
		float w = image.width * image.scaleX;
		// An image no wider than the view minus padding on both sides has nothing to pan, so the
		// swipe is left to paging.
		if(w <= getWidth() - (padding << 1))
		{
			return false;
		}
		float left = image.x + image.centerX - w / 2;
		if(direction > 0)
		{
			// A positive direction asks about content to the right: in the example, 1540 > 1080 −
			// 0 is true for a 1080-wide view with no padding. A negative direction asks about the
			// left: −460 < 0 is also true.
			return left + w > getWidth() - padding;
		}
		return left < padding;
	}
}

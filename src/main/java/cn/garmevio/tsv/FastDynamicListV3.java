/*
 * Adds an optional centre image to the dynamic entry of FastDynamicListV2. setCenterImage builds
 * the bitmap from a Bitmap, from a String passed to BitmapLoader, or from an Integer resource id.
 * After the inherited drawing, drawItem paints it centred in the image rectangle of the item whose
 * id is DYNAMIC_ID. The list owns the bitmap and recycles it when it is replaced or on clear.
 */
package cn.garmevio.tsv;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import cn.garmevio.tianutils.BitmapLoader;

public class FastDynamicListV3 extends FastDynamicListV2
{
	protected Bitmap centerBitmap;

	public FastDynamicListV3(Context context)
	{
		super(context);
	}

	public FastDynamicListV3(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FastDynamicListV3(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setCenterImage(Object obj)
	{
		// Recycles the previous image, including one passed in as a Bitmap, so a caller must not
		// reuse a bitmap after replacing it.
		if(centerBitmap != null)
		{
			centerBitmap.recycle();
			centerBitmap = null;
		}

		// null and types other than Bitmap, String and Integer leave the image unset.
		if(obj instanceof Bitmap)
		{
			centerBitmap = (Bitmap)obj;
		}
		else if(obj instanceof String)
		{
			// Requires the view's context to be an Activity; otherwise the cast throws.
			centerBitmap = BitmapLoader.loadBitmap((Activity)getContext(), obj);
		}
		else if(obj instanceof Integer)
		{
			centerBitmap = BitmapFactory.decodeResource(getResources(), (Integer)obj);
		}
	}

	@Override
	protected void drawItem(Canvas canvas, int index, CoreItem itm)
	{
		super.drawItem(canvas, index, itm);

		if(itm.id == FastDynamicListV2.DYNAMIC_ID && centerBitmap != null)
		{
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			// Centred in the image rectangle. With imageX 10, imageWidth 80 and a bitmap 20 wide,
			// x = 10 + 40 - 10 = 40.
			canvas.drawBitmap(centerBitmap, imageX + imageWidth / 2f - centerBitmap.getWidth() / 2f,
					imageY + imageHeight / 2f - centerBitmap.getHeight() / 2f, paint);
		}
	}

	@Override
	public void clear()
	{
		if(centerBitmap != null)
		{
			centerBitmap.recycle();
			centerBitmap = null;
		}
		super.clear();
	}
}

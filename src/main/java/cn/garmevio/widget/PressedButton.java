/*
 * An ImageView that shows one of two images by pressed state, wrapped in a StateListDrawable and
 * built from resource ids (drawMode 1) or bitmaps (drawMode 2). The setters funnel into
 * applyResources or setBitmapsWithAlpha, which record the mode so that setCornerRadius and
 * setSwitchState can later rebuild the drawable from the stored ids or bitmaps. A corner radius
 * other than 0 or -1 sends bitmaps through tintBitmap first. Switching off swaps which image
 * counts as normal; touch lowers the image alpha while held, and onDraw rotates around the centre
 * found in onMeasure.
 */
package cn.garmevio.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.garmevio.resource.R;

public class PressedButton extends ImageView {
	/**
	 * -1 means no resource. The ids are recorded only while configured is false, so later calls
	 * that pass swapped ids leave the originals intact.
	 */
	private int normalResId = -1;
	private int pressedResId = -1;
	/**
	 * 0 until images are set, 1 for resource ids, 2 for bitmaps; setCornerRadius and
	 * setSwitchState do nothing while it is 0.
	 */
	private int drawMode;
	private int measuredWidth;
	private int measuredHeight;
	private int rotation;
	/**
	 * Image alpha applied on ACTION_DOWN, in the range 0 to 255.
	 */
	private int pressedAlpha = 255;
	private Bitmap normalBitmap = null;
	private Bitmap pressedBitmap = null;
	private int cornerRadius;
	private StateListDrawable stateDrawable = null;
	private boolean checked = false;
	private boolean uiEnabled = true;
	/**
	 * True while normalBitmap and pressedBitmap hold the images in reversed order after
	 * setSwitchState(false).
	 */
	private boolean swapped;

	/**
	 * Once true, applyResources stops overwriting the stored ids and pressedAlpha.
	 */
	private boolean configured;
	private OnCheckedChangeListener checkedListener;

	public PressedButton(Context context)
	{
		this(context, (AttributeSet) null);
	}

	public PressedButton(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public PressedButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		if(attrs != null)
		{
			// pressedAlpha defaults to 255, meaning no dimming; a drawable is built only when both
			// image attributes are present.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PressedButton, defStyle, 0);
			normalResId = a.getResourceId(R.styleable.PressedButton_normalImg, -1);
			pressedResId = a.getResourceId(R.styleable.PressedButton_pressedImg, -1);
			pressedAlpha = a.getInteger(R.styleable.PressedButton_pressedAlpha, 255);
			a.recycle();

			if(normalResId != -1 && pressedResId != -1)
			{
				applyResources(normalResId, pressedResId, pressedAlpha);
			}
		}
	}

	public PressedButton(Context context, int normal, int pressed)
	{
		super(context);
		setResources(normal, pressed);
	}

	public void setUIEnable(boolean enable)
	{
		uiEnabled = enable;
	}

	public void setResources(int normal, int pressed)
	{
		applyResources(normal, pressed, pressedAlpha);
	}

	public void setResourcesChecked(int normal, int pressed, boolean locked)
	{
		// locked true clears configured, so applyResources records these ids as the originals;
		// locked false keeps the ids stored earlier.
		configured = !locked;
		applyResources(normal, pressed, pressedAlpha);
	}

	public void setResourcesScaled(int normal, int pressed, boolean locked, int cornerRadius)
	{
		configured = !locked;
		if(cornerRadius == 0 || cornerRadius == -1)
		{
			this.cornerRadius = 0;
			applyResources(normal, pressed, pressedAlpha);
		}
		else
		{
			if(!configured)
			{
				normalResId = normal;
				pressedResId = pressed;
				configured = true;
				checked = true;
			}
			this.cornerRadius = cornerRadius;
			// Both resources are decoded to bitmaps and passed to setBitmapsScaled, which moves
			// the view to drawMode 2.
			setBitmapsScaled(BitmapFactory.decodeResource(getContext().getResources(), normal), BitmapFactory.decodeResource(getContext().getResources(), pressed), cornerRadius, pressedAlpha);
		}
	}

	public void setResourcesAlpha(int normal, int pressed, float alpha)
	{
		// For example 0.5f gives (int) 127.5, which is 127.
		int a = alphaFromFloat(alpha);
		applyResources(normal, pressed, a);
	}

	public void setResourcesWithAlpha(int normal, int pressed, int alpha)
	{
		applyResources(normal, pressed, alpha);
	}

	public void setResourcesScaledAlpha(int normal, int pressed, int cornerRadius, float alpha)
	{
		int a = alphaFromFloat(alpha);
		applyResourcesScaled(normal, pressed, cornerRadius, a);
	}

	private void applyResourcesScaled(int normal, int pressed, int cornerRadius, int alpha)
	{
		// 0 and -1 both mean no tint, so the plain resource path is used.
		if(cornerRadius == 0 || cornerRadius == -1)
		{
			this.cornerRadius = 0;
			applyResources(normal, pressed, alpha);
		}
		else
		{
			setBitmapsScaled(BitmapFactory.decodeResource(getContext().getResources(), normal), BitmapFactory.decodeResource(getContext().getResources(), pressed), cornerRadius, alpha);
		}
	}

	private void applyResources(int normal, int pressed, int alpha)
	{
		if(!configured)
		{
			normalResId = normal;
			pressedResId = pressed;
			pressedAlpha = clampAlpha(alpha);
			configured = true;
			checked = true;
		}

		// drawMode is set on every call, whether or not the ids were recorded.
		drawMode = 1;
		applyStateDrawable(normal, pressed);
	}

	private void applyStateDrawable(int normal, int pressed)
	{
		final Resources resources = getContext().getResources();
		// If either id is -1 the shown image does not change, although drawMode is already 1.
		if(normal != -1 && pressed != -1)
		{
			stateDrawable = new StateListDrawable();
			// StateListDrawable uses the first matching state, so pressed must be added before
			// enabled or a pressed, enabled view would show the normal image.
			stateDrawable.addState(new int[]{android.R.attr.state_pressed}, resources.getDrawable(pressed));
			stateDrawable.addState(new int[]{android.R.attr.state_enabled}, resources.getDrawable(normal));

			if(stateDrawable == null && normal != -1)
			{
				setImageResource(normal);
			}
			else
			{
				setImageDrawable(stateDrawable);
			}
		}
	}

	private int clampAlpha(int alpha)
	{
		if(alpha < 0)
		{
			return 0;
		}
		// For example 300 gives 255 and -5 gives 0.
		return alpha > 0xFF ? 0xFF : alpha;
	}

	private int alphaFromFloat(float alpha)
	{
		if(alpha < 0)
		{
			alpha = 0f;
		}
		else if(alpha > 1)
		{
			alpha = 1f;
		}

		// The cast truncates, so 1.0f gives 255 and 0.999f gives 254.
		return (int) (255 * alpha);
	}

	public void setBitmaps(Bitmap normal, Bitmap pressed)
	{
		setBitmapsWithAlpha(normal, pressed, pressedAlpha);
	}

	public void setBitmapsAlpha(Bitmap normal, Bitmap pressed, float alpha)
	{
		int a = alphaFromFloat(alpha);
		setBitmapsWithAlpha(normal, pressed, a);
	}

	public void setBitmapsWithAlpha(Bitmap normal, Bitmap pressed, int alpha)
	{
		// The held bitmaps are recycled before new ones are stored, so a caller passing back a
		// bitmap this view already holds must clear the field first, as setCornerRadius and
		// setSwitchState do.
		if(normalBitmap != null && !normalBitmap.isRecycled())
		{
			normalBitmap.recycle();
			normalBitmap = null;
		}
		if(pressedBitmap != null && !pressedBitmap.isRecycled())
		{
			pressedBitmap.recycle();
			pressedBitmap = null;
		}

		normalBitmap = normal;
		pressedBitmap = pressed;

		// If either bitmap is null or recycled, the fields still take it, but the drawable, alpha
		// and drawMode stay as they were.
		if(normalBitmap != null && !normalBitmap.isRecycled() && pressedBitmap != null && !pressedBitmap.isRecycled())
		{
			pressedAlpha = clampAlpha(alpha);
			drawMode = 2;
			applyStateBitmaps(normalBitmap, pressedBitmap);
		}
	}

	public void setBitmapsScaled(Bitmap normal, Bitmap pressed, int cornerRadius, int alpha)
	{
		// New bitmaps arrive in their original order, so any earlier swap no longer applies.
		swapped = false;
		if(cornerRadius == 0 || cornerRadius == -1)
		{
			this.cornerRadius = 0;
			setBitmapsWithAlpha(normal, pressed, alpha);
		}
		else
		{
			this.cornerRadius = cornerRadius;
			// Each bitmap comes back either mutated in place or as a new mutable copy.
			setBitmapsWithAlpha(tintBitmap(normal, cornerRadius), tintBitmap(pressed, cornerRadius), alpha);
		}
	}

	public void setBitmapsScaledAlpha(Bitmap normal, Bitmap pressed, int cornerRadius, float alpha)
	{
		setBitmapsScaled(normal, pressed, cornerRadius, alphaFromFloat(alpha));
	}

	private void applyStateBitmaps(Bitmap normal, Bitmap pressed)
	{
		if(normal == null || pressed == null)
		{
			return;
		}

		final Resources resources = getContext().getResources();
		stateDrawable = new StateListDrawable();
		stateDrawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(resources, pressed));
		stateDrawable.addState(new int[]{android.R.attr.state_enabled}, new BitmapDrawable(resources, normal));

		if(stateDrawable == null && normal != null)
		{
			setImageBitmap(normal);
		}
		else
		{
			setImageDrawable(stateDrawable);
		}
	}

	public void setCornerRadius(int cornerRadius)
	{
		if(cornerRadius == 0 || cornerRadius == -1)
		{
			return;
		}

		if(drawMode == 1)
		{
			// The stored original ids are decoded again; applyResourcesScaled sets cornerRadius
			// through setBitmapsScaled.
			applyResourcesScaled(normalResId, pressedResId, cornerRadius, pressedAlpha);
		}
		else if(drawMode == 2)
		{
			this.cornerRadius = cornerRadius;
			Bitmap normal = tintBitmap(normalBitmap, this.cornerRadius);
			Bitmap pressed = tintBitmap(pressedBitmap, this.cornerRadius);
			// Clear a field whose bitmap is reused so setBitmapsWithAlpha does not recycle it.
			if(normal == normalBitmap)
			{
				normalBitmap = null;
			}
			if(pressed == pressedBitmap)
			{
				pressedBitmap = null;
			}
			setBitmapsWithAlpha(normal, pressed, pressedAlpha);
		}
	}

	// Paints the given colour over the bitmap's non-transparent pixels (copying it first if immutable)
	public Bitmap tintBitmap(Bitmap inBitmap, int cornerRadius)
	{
		// Null or recycled bitmaps are returned unchanged, and the value named cornerRadius is
		// used directly as the ARGB colour.
		if(inBitmap != null && !inBitmap.isRecycled())
		{
			if(!inBitmap.isMutable())
			{
				inBitmap = inBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
			Canvas canvas = new Canvas(inBitmap);
			// SRC_IN keeps each pixel's alpha and replaces its colour, so fully transparent pixels
			// stay transparent.
			canvas.drawColor(cornerRadius, PorterDuff.Mode.SRC_IN);
		}
		return inBitmap;
	}

	public void setChecked(boolean checked)
	{
		// Passing !checked makes true show the swapped images; the checked value that
		// setSwitchState stores is then overwritten, so isChecked returns the argument.
		setSwitchState(!checked);
		this.checked = checked;
		if(checkedListener != null)
		{
			checkedListener.onCheckedChanged(this, checked);
		}
	}

	public void setSwitchState(boolean on)
	{
		if(drawMode == 1)
		{
			if(on)
			{
				// After the first setup configured is true, so swapping the arguments changes only
				// what is shown, not normalResId or pressedResId.
				setResources(normalResId, pressedResId);
			}
			else
			{
				setResources(pressedResId, normalResId);
			}
		}
		else if(drawMode == 2)
		{
			// Undo a previous swap so that normal/pressed refer to the original images
			Bitmap normal = normalBitmap;
			Bitmap pressed = pressedBitmap;
			if(swapped)
			{
				normal = pressedBitmap;
				pressed = normalBitmap;
			}
			// Clearing both fields keeps setBitmapsWithAlpha from recycling the bitmaps handed
			// straight back to it.
			normalBitmap = null;
			pressedBitmap = null;

			if(on)
			{
				swapped = false;
				setBitmaps(normal, pressed);
			}
			else
			{
				swapped = true;
				setBitmaps(pressed, normal);
			}
		}

		// The listener is not called here, only from setChecked.
		checked = on;
	}

	public boolean isChecked()
	{
		return checked;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(!uiEnabled)
		{
			return super.onTouchEvent(event);
		}

		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// ImageView.setAlpha(int) sets the image alpha from 0 to 255, not the view's float
			// alpha; UP and CANCEL restore full opacity.
			setAlpha(pressedAlpha);
		}
		else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			setAlpha(255);
		}

		return super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// A spec that resolves to 0 falls back to the size from the last layout.
		measuredWidth = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		measuredHeight = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		if(measuredWidth == 0)
		{
			measuredWidth = getWidth();
		}
		if(measuredHeight == 0)
		{
			measuredHeight = getHeight();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.save();

		// The rotation is in degrees around the centre; the values are ints, so odd sizes pivot
		// half a pixel off centre.
		canvas.rotate(rotation, measuredWidth / 2, measuredHeight / 2);
		super.onDraw(canvas);

		canvas.restore();
	}

	public void setRotate(int rotation)
	{
		this.rotation = rotation;
		// Only a redraw is requested, with no new layout, so the bounds stay unrotated.
		invalidate();
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
	{
		checkedListener = listener;
	}

	public interface OnCheckedChangeListener
	{
		/**
		 * isActive receives the value passed to setChecked.
		 */
		void onCheckedChanged(View view, boolean isActive);
	}
}

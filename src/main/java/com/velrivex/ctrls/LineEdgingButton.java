/*
 * Draws a button with an outlined edge by stacking two rounded fills: the FrameLayout's own
 * background forms the outline, and a TextView that fills it carries the inner fill and the label.
 * The outline width is set as the layout's padding, so the outer fill shows only in that inset
 * band. Colors and radius are kept in fields because setRadius rebuilds both backgrounds from
 * them, while each color setter rebuilds only its own layer using the current radius. A color set
 * before setRadius is therefore kept, and any color never set stays 0, a fully transparent fill.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrivex.utils.Utils;

public class LineEdgingButton extends FrameLayout{
	private TextView mTextView;
	
	private int insideNormalColor;
	private int insidePressColor;
	
	private int lineNormalColor;
	private int linePressColor;
	private int lineWidth;
	
	private float radius;
	
	public LineEdgingButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initialize(context);
	}
	
	public LineEdgingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initialize(context);
	}
	
	public LineEdgingButton(Context context) {
		super(context);
		
		initialize(context);
	}
	
	/**
	 * All three constructors call this. The TextView is the only child and fills the layout, so
	 * the layout's padding alone decides how much of the background stays visible.
	 */
	private void initialize(Context context) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		
		mTextView = new TextView(context);
		mTextView.setGravity(Gravity.CENTER);
		addView(mTextView, params);
	}
	
	/**
	 * Both drawables use the radius stored at call time, so calling setRadius afterwards rebuilds
	 * them with the new corners and keeps these colors.
	 */
	public void setLineColor(int normal, int pressed) {
		this.lineNormalColor = normal;
		this.linePressColor = pressed;
		
		setBackgroundDrawable(Utils.newSelector(getContext(),
				getGradientDrawable(this.lineNormalColor, this.radius), 
				getGradientDrawable(this.linePressColor, this.radius)));
	}
	
	/**
	 * The same width is applied as padding on all four sides, in pixels. With width 3, the
	 * TextView is inset 3 px and a 3 px band of the line color surrounds it.
	 */
	public void setLineWitdth(int width) {
		this.lineWidth = width;
		
		setPadding(this.lineWidth, this.lineWidth, this.lineWidth, this.lineWidth);
	}
	
	/**
	 * The inner layer uses the same radius as the outer one, and both layers are rebuilt from the
	 * stored normal and pressed colors.
	 */
	public void setRadius(float r) {
		this.radius = r;
		
		setBackgroundDrawable(Utils.newSelector(getContext(),
				getGradientDrawable(this.lineNormalColor, this.radius), 
				getGradientDrawable(this.linePressColor, this.radius)));
		
		this.mTextView.setBackgroundDrawable(Utils.newSelector(getContext(),
				getGradientDrawable(this.insideNormalColor, this.radius), 
				getGradientDrawable(this.insidePressColor, this.radius)));
	}
	
	/**
	 * Passes the same color as both the normal and the pressed drawable, so the inner fill does
	 * not change on press.
	 */
	public void setInsideColor(int color) {
		this.insideNormalColor = color;
		this.insidePressColor = color;
		
		this.mTextView.setBackgroundDrawable(Utils.newSelector(getContext(),
				getGradientDrawable(color, this.radius), 
				getGradientDrawable(color, this.radius)));
	}
	
	public void setInsideColor(int normal, int pressed) {
		this.insideNormalColor = normal;
		this.insidePressColor = pressed;
		
		this.mTextView.setBackgroundDrawable(Utils.newSelector(getContext(),
				getGradientDrawable(this.insideNormalColor, this.radius), 
				getGradientDrawable(this.insidePressColor, this.radius)));
	}
	
	public void setText(String text) {
		this.mTextView.setText(text);
		this.mTextView.invalidate();
	}
	public void setSingleLine (){
		
		this.mTextView.setSingleLine();
		this.mTextView.setEllipsize(TextUtils.TruncateAt.END);
	}
	
	public CharSequence getText() {
		return this.mTextView.getText();
	}
	
	/**
	 * Top and bottom padding are reset to 0 here.
	 */
	public void setTextLeftRightPadding(int p) {
		this.mTextView.setPadding(p, 0, p, 0);
	}
	
	public void setTextGravity(int gravity) {
		this.mTextView.setGravity(gravity);
		this.mTextView.invalidate();
	}
	
	public void setTextColor(int normal, int pressed) {
		this.mTextView.setTextColor(Utils.createColorStateList(normal, pressed));
	}
	
	/**
	 * Size is read as dp rather than the TextView default of sp, so it does not follow the user's
	 * font scale.
	 */
	public void setTextSize(float size) {
		this.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}
	
	/**
	 * A new drawable is created on every call, so the normal and pressed layers never share one
	 * instance.
	 */
	private GradientDrawable getGradientDrawable(int color, float radius) {
		GradientDrawable graDrawable = new GradientDrawable();
		graDrawable.setCornerRadius(radius);
		graDrawable.setColor(color);
		
		return graDrawable;
	}
}

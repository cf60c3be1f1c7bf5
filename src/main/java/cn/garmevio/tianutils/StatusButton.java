/*
 * An ImageView that switches between two images, each of which may be a resource id, a file path
 * or a Bitmap. setImages stores both sources and shows the normal one; showNormal and showSelected
 * reload an image only when the state actually changes, and selected records which image is shown.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 在普通与选中两种图片之间切换的按钮
 */
public class StatusButton extends ImageView {
	/*
	 * 内部变量
	 */
	protected Object normalSource;
	protected Object selectedSource;
	protected boolean selected;


	/*
	 * 构造函数
	 */
	public StatusButton(Context context) {
		super(context);
		reset();
	}

	public StatusButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		reset();
	}

	public StatusButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		reset();
	}


	/*
	 * 自定义函数
	 */
	protected void reset(){
		selected = false;
	}

	/**
	 * Shows the normal image and clears the selected state whatever the previous state was.
	 */
	public void setImages(Object normal, Object selected, ScaleType scaleType){
		setScaleType(scaleType);
		normalSource = normal;
		selectedSource = selected;
		applySource(normalSource);
		this.selected = false;
	}

	public void showNormal(){
		if(selected){
			applySource(normalSource);
			selected = false;
		}
	}

	public void showSelected(){
		if(!selected){
			applySource(selectedSource);
			selected = true;
		}
	}

	public boolean isShowingSelected(){
		return(selected);
	}

	/**
	 * 根据图片来源的类型（资源ID、文件路径或位图）设置图片
	 */
	protected boolean applySource(Object source){
		// An Integer is a resource id and a String is a file path decoded on each call.
		if(source != null){
			if(source instanceof Integer){
				setImageResource((Integer)source);
				return(true);
			}else if(source instanceof String){
				setImageBitmap(BitmapFactory.decodeFile((String)source));
				return(true);
			}else if(source instanceof Bitmap){
				setImageBitmap((Bitmap) source);
				return(true);
			}
		}

		// A null or other type leaves the current image unchanged.
		return(false);
	}
}

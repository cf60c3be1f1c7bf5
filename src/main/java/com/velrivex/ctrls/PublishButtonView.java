/*
 * A publish button built in code from a fixed-size ImageView that carries a
 * PublishBackgroundDrawable, with an add icon centred on top. Both init and updateBackground give
 * the drawable AppConfig.themeColor when that colour is non-zero. Callers therefore invoke
 * updateBackground after the theme colour changes so the button picks it up.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garnefen.circle.AppConfig;
import com.velrivex.utils.Utils;
import cn.garmevio.resource.ResourceIds;

/**
 * 发布按钮
 */

public class PublishButtonView extends FrameLayout {

	private ImageView backgroundView;
	private ImageView iconView;
	private PublishBackgroundDrawable backgroundDrawable;

	public PublishButtonView(@NonNull Context context) {
		this(context, null);
	}

	public PublishButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PublishButtonView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context){
		backgroundView = new ImageView(context);
		// The background is a square Utils.getRealPixel(124) on each side and sets the button's
		// size.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.getRealPixel(124), Utils.getRealPixel(124));
		addView(backgroundView, params);
		backgroundDrawable = new PublishBackgroundDrawable();
		// A theme colour of zero means none is set, so the drawable keeps its default colours.
		if (AppConfig.themeColor != 0) {
			backgroundDrawable.setColors(AppConfig.themeColor, AppConfig.themeColor);
		}
		backgroundView.setBackgroundDrawable(backgroundDrawable);

		iconView = new ImageView(context);
		params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		iconView.setImageResource(ResourceIds.Drawable2.publish_button_add_icon);
		// Added after the background, so the FrameLayout draws the icon above it.
		addView(iconView, params);
	}

	//更新背景色
	public void updateBackground(){
		if (AppConfig.themeColor != 0) {
			backgroundDrawable.setColors(AppConfig.themeColor, AppConfig.themeColor);
		}
		backgroundView.setBackgroundDrawable(backgroundDrawable);
	}
}

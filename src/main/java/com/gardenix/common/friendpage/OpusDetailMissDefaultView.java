/*
 * Shows a light-grey placeholder with a centred icon and, below it, the text "This content has
 * been deleted"; every constructor builds it through initView.
 */
package com.gardenix.common.friendpage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.gardenix.utils.Utils;

public class OpusDetailMissDefaultView extends RelativeLayout{

	private final int MP = LayoutParams.MATCH_PARENT ,WC = LayoutParams.WRAP_CONTENT;
	
	public OpusDetailMissDefaultView(Context context) {
		super(context);
		initView(context);
	}

	public OpusDetailMissDefaultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public OpusDetailMissDefaultView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context){
		setBackgroundColor(0xfff0f0f0);
		
		LayoutParams params = new LayoutParams(MP, WC);
		
		// The text is placed below the icon through the fixed id 133, so the icon must keep that
		// id.
		params = new LayoutParams(WC, WC);
		params.addRule(CENTER_IN_PARENT);
		ImageView icon = new ImageView(context);
		icon.setImageResource(R.drawable.delete_thread_default_icon);
		icon.setId(133);
		icon.setLayoutParams(params);
		addView(icon);
		
		params = new LayoutParams(WC, WC);
		// Gap between icon and text, converted by Utils.getRealPixel.
		params.topMargin = Utils.getRealPixel(42);
		params.addRule(BELOW, 133);
		params.addRule(CENTER_HORIZONTAL);
		TextView content = new TextView(context);
		content.setText("该内容已删除");
		content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		content.setLayoutParams(params);
		addView(content);
	}
}

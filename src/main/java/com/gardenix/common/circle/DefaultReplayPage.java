/*
 * Static placeholder page: a top bar with a back image and a centered title, then a centered icon
 * with a message below it, on a light grey background. The back image is the only interactive part
 * and calls onBackPressed on XAlien.main.
 */
package com.gardenix.common.circle;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.framework.BasePage;
import com.gardenix.utils.Utils;

public class DefaultReplayPage extends BasePage {
	private static final int MP = RelativeLayout.LayoutParams.MATCH_PARENT;
	private static final int WC = RelativeLayout.LayoutParams.WRAP_CONTENT;
	
	private TextView title;
	private ImageView back;
	
	public DefaultReplayPage(Context context) {
		super(context);
		intialize(context);

	}
	
	public DefaultReplayPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		intialize(context);
	}
	
	public DefaultReplayPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		intialize(context);
	}


	private void intialize(Context context) {
		setBackgroundColor(0xffededed);
		
		initView(context);
		initListener(context);
	}


	private void initView(Context context) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MP, WC);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		RelativeLayout aLayout = new RelativeLayout(context);
		// The top bar is given id 1 before it is added to the page.
		aLayout.setId(1);
		aLayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
		aLayout.setLayoutParams(params);
		addView(aLayout);
		
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(WC, WC);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		back = new ImageView(context);
		back.setImageResource(R.drawable.framework_back_btn);
		// The back image is pinned to the bar's left edge and the title is centered in the bar.
		aLayout.addView(back,params1);
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(WC, WC);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		title = new TextView(context);
		title.setText("帖子评论详情");
		title.setTextColor(0xff666666);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		aLayout.addView(title, params2);
		
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(WC, WC);
		// CENTER_IN_PARENT centers the icon in the whole page, not in the top bar.
		params3.addRule(RelativeLayout.CENTER_IN_PARENT);
		ImageView icon = new ImageView(context);
		icon.setImageResource(R.drawable.delete_replay_default_icon);
		// The message's BELOW rule refers to id 2, so the icon must keep this id.
		icon.setId(2);
		icon.setLayoutParams(params3);
		addView(icon);
		
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(WC, WC);
		// Gap of Utils.getRealPixel(42) between the icon and the message.
		params4.topMargin = Utils.getRealPixel(42);
		params4.addRule(RelativeLayout.BELOW, 2);
		params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
		TextView content = new TextView(context);
		content.setText("该内容已删除");
		content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		content.setLayoutParams(params4);
		addView(content);
	}
	
	private void initListener(Context context) {
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes back through the static XAlien.main rather than through this page's
				// context.
				XAlien.main.onBackPressed();
			}
		});
	}
	
}

/*
 * Shows one circle announcement as a read-only page built in code. It has a top bar with a back
 * icon, a centred caption and a post link, then a white card holding the title, an edit link, a
 * time label, a divider and the body. Every constructor runs initlize, which sets the background
 * and then builds the views. A shared click listener routes taps. Back returns through
 * AppContext.back(). The post link loads a page by id and pops it up. Edit loads another page,
 * passes it the shown title and body through callMethod("getData", ...) and then pops it up.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

public class AnnouncementPage extends BasePage {
	private static final int MP = LayoutParams.MATCH_PARENT;
	private static final int WC = LayoutParams.WRAP_CONTENT;
	private ImageView mBack;
	private TextView tv;
	private TextView announceTitle;
	private TextView editTV;
	private TextView time;
	private TextView mContent;
	public AnnouncementPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initlize(context);
	}

	public AnnouncementPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initlize(context);
	}

	public AnnouncementPage(Context context) {
		super(context);
		initlize(context);
	}

	private void initlize(Context context){
		this.setBackgroundColor(0xfff0f0f0);
		initView(context);
	}

	private void initView(Context context){
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(MP,MP);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The params are attached first, so the single-argument addView keeps them; the other two
		// pages pass the same params to addView directly.
		layout.setLayoutParams(rParams);
		addView(layout);

		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(MP,WC);

		RelativeLayout aLayout = new RelativeLayout(context);
		aLayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
		layout.addView(aLayout,lParams);

		RelativeLayout.LayoutParams rParams1 = new RelativeLayout.LayoutParams(WC,WC);
		rParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mBack = new ImageView(context);
		mBack.setImageResource(R.drawable.framework_back_btn);
		mBack.setOnClickListener(mOnclickListenr);
		aLayout.addView(mBack,rParams1);

		RelativeLayout.LayoutParams rParams2 = new RelativeLayout.LayoutParams(WC,WC);
		rParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView title = new TextView(context);
		title.setText("圈公告");
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		title.setTextColor(0xff666666);
		aLayout.addView(title,rParams2);

		RelativeLayout.LayoutParams rParams3 = new RelativeLayout.LayoutParams(WC,WC);
		rParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rParams3.addRule(RelativeLayout.CENTER_VERTICAL);
		// Keeps the post link 20 units in from the right edge of the bar.
		rParams3.rightMargin = Utils.getRealPixel(20);
		tv = new TextView(context);
		tv.setText("发公告");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv.setTextColor(0xff666666);
		tv.setOnClickListener(mOnclickListenr);
		aLayout.addView(tv,rParams3);

		LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(MP,WC);
		lParams1.topMargin = Utils.getRealPixel(20);
		LinearLayout mContentLayout = new LinearLayout(context);
		mContentLayout.setOrientation(LinearLayout.VERTICAL);
		mContentLayout.setBackgroundColor(0xffffffff);
		// Padding order is left, top, right, bottom: 30, 10, 20, 30 units, so the card's left
		// inset is wider than its right.
		mContentLayout.setPadding(Utils.getRealPixel(30), Utils.getRealPixel(10), Utils.getRealPixel(20), Utils.getRealPixel(30));
		layout.addView(mContentLayout,lParams1);

		LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(MP,WC);
		LinearLayout tLayout = new LinearLayout(context);
		tLayout.setOrientation(LinearLayout.HORIZONTAL);
		mContentLayout.addView(tLayout,lParams2);

		LinearLayout.LayoutParams lParams3 = new LinearLayout.LayoutParams(WC,WC);
		// With weight 1 the title takes all width the edit link does not need, pushing the edit
		// link to the right end of the row.
		lParams3.weight = 1;
		announceTitle = new TextView(context);
		announceTitle.setGravity(Gravity.LEFT);
		// Nothing in this class changes this text later, so the edit tap always passes this string
		// as the title.
		announceTitle.setText("宠物app推荐");
		tLayout.addView(announceTitle,lParams3);

		LinearLayout.LayoutParams lParams4 = new LinearLayout.LayoutParams(WC,WC);
		editTV = new TextView(context);
		editTV.setText("编辑");
		editTV.setOnClickListener(mOnclickListenr);
		tLayout.addView(editTV,lParams4);

		LinearLayout.LayoutParams lParams5 = new LinearLayout.LayoutParams(WC,WC);
		time = new TextView(context);
		// The time label text is set once here and never updated by this class.
		time.setText("2个小时");
		mContentLayout.addView(time,lParams5);

		// The divider is 1 pixel tall, in the same grey as the page background.
		LinearLayout.LayoutParams lParams6 = new LinearLayout.LayoutParams(MP, 1);
		View line = new View(context);
		line.setBackgroundColor(0xfff0f0f0);
		mContentLayout.addView(line,lParams6);

		LinearLayout.LayoutParams lParams7 = new LinearLayout.LayoutParams(WC,WC);
		mContent = new TextView(context);
		// Five copies of one sentence are joined into the body; this text is what the edit tap
		// sends as content.
		mContent.setText("乐宠APP推出中国第一个宠物走失平台"
				+ "乐宠APP推出中国第一个宠物走失平台"
				+ "乐宠APP推出中国第一个宠物走失平台"
				+ "乐宠APP推出中国第一个宠物走失平台"
				+ "乐宠APP推出中国第一个宠物走失平台");
		mContentLayout.addView(mContent,lParams7);
	}

	private OnClickListener mOnclickListenr = new OnClickListener() {  
		@Override
		public void onClick(View v) {
			if(v == tv){
				// A new page is loaded on every tap, so tapping twice creates two separate pages.
				IPage page = PageLoader.loadPage(1280000004, getContext());
				AppContext.popup(page, true);
			}else if(v == mBack){
				AppContext.back();
			}else if(v == editTV){
				IPage page = PageLoader.loadPage(1280000005, getContext());
				// The fields are read at tap time and passed in the order title, then content,
				// matching AnnouncementEditPage.getData(String title, String content). This call
				// happens before popup, so the fields are filled before the page is shown.
				page.callMethod("getData", 
						announceTitle.getText().toString(),
						mContent.getText().toString());
				AppContext.popup(page, true);
			}
		}
	}; 
}

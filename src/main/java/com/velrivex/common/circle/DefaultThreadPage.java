/*
 * Builds a fixed placeholder page entirely in code: a top bar holding a back button and a centered
 * title, then an icon and a notice line below it. All three constructors go through intialize,
 * which sets the background, creates the views and only then attaches the back button's click
 * handler. The page loads no data and keeps no state beyond the title and back views it creates.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

public class DefaultThreadPage extends BasePage {
	private static final int MP = LayoutParams.MATCH_PARENT;
	private static final int WC = LayoutParams.WRAP_CONTENT;

	private TextView title;
	private ImageView back;

	public DefaultThreadPage(Context context) {
		super(context);
		intialize(context);
	}

	public DefaultThreadPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		intialize(context);
	}

	public DefaultThreadPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		intialize(context);
	}

	/**
	 * The order matters: initListener calls back.setOnClickListener, and back is only assigned
	 * inside initView, so running the listener step first would throw a NullPointerException.
	 */
	private void intialize(Context context) {
		setBackgroundColor(0xffededed);
		initView(context);
		initListener(context);
	}

	private void initView(Context context) {
		// top bar
		RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(MP, WC);
		fl.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		RelativeLayout defaultLayout = new RelativeLayout(context);
		defaultLayout.setId(R.id.circle_default_thread_layout);
		defaultLayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
		defaultLayout.setLayoutParams(fl);
		addView(defaultLayout);

		// back btn
		RelativeLayout.LayoutParams backLp = new RelativeLayout.LayoutParams(WC, WC);
		backLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		// Kept in a field, not a local, because initListener needs this same view after initView
		// returns.
		back = new ImageView(context);
		back.setImageResource(R.drawable.framework_back_btn);
		defaultLayout.addView(back, backLp);

		// title
		RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(WC, WC);
		titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);

		title = new TextView(context);
		title.setText("帖子详情");
		title.setTextColor(0xff666666);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		defaultLayout.addView(title, titleLp);

		RelativeLayout.LayoutParams deletelogoLp = new RelativeLayout.LayoutParams(WC, WC);
		deletelogoLp.addRule(RelativeLayout.CENTER_IN_PARENT);

		ImageView deleteLogo = new ImageView(context);
		deleteLogo.setImageResource(R.drawable.delete_thread_default_icon);
		// The id is needed because the notice text below is placed with a BELOW rule that refers
		// to this view by id; without it the rule has no anchor.
		deleteLogo.setId(R.id.circle_default_thread_icon);
		deleteLogo.setLayoutParams(deletelogoLp);
		addView(deleteLogo);

		RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(WC, WC);
		// The gap is run through Utils.getRealPixel rather than used as a raw pixel count.
		textLp.topMargin = Utils.getRealPixel(42);
		textLp.addRule(RelativeLayout.BELOW, deleteLogo.getId());
		textLp.addRule(RelativeLayout.CENTER_HORIZONTAL);

		TextView deleteText = new TextView(context);
		deleteText.setText("该内容已删除");
		deleteText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		deleteText.setLayoutParams(textLp);
		addView(deleteText);
	}

	private void initListener(final Context context) {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back goes through AppContext.back (the launcher's or the community's), not through
				// this view's own context.
				AppContext.back();
			}
		});
	}

}

/*
 * Builds a full-page form for posting a new announcement, laid out in code like the edit form. It
 * adds no delete action and uses a release button in place of done. Below the top bar, with cancel
 * and a centred caption, a fixed-height scroll area holds a single-line title field, a tall
 * content field and the button pinned to its bottom. Every constructor runs initlize, which sets
 * the background and then initView. Both fields start empty, and the 2–20 and 10–500 character
 * ranges appear only as hint text.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.mypage.ScrollViewExtend;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

public class AnnouncementReleasePage extends BasePage {
	private static final int MP = LayoutParams.MATCH_PARENT;
	private static final int WC = LayoutParams.WRAP_CONTENT;
	private TextView mCancle;
	private EditText mEtTitle;
	private EditText mEtContent;
	private Button mReleaseBtn;
	public AnnouncementReleasePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initlize(context);
	}

	public AnnouncementReleasePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initlize(context);
	}

	public AnnouncementReleasePage(Context context) {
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
		// The root vertical LinearLayout fills the page, stacking the bar above the scroll area.
		addView(layout,rParams);

		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(MP,WC);

		RelativeLayout aLayout = new RelativeLayout(context);
		aLayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
		layout.addView(aLayout,lParams);

		RelativeLayout.LayoutParams rParams1 = new RelativeLayout.LayoutParams(WC,WC);
		rParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rParams1.addRule(RelativeLayout.CENTER_VERTICAL);
		mCancle = new TextView(context);
		// The listener field is assigned by its initializer before the constructor body runs, so a
		// non-null listener is attached here.
		mCancle.setOnClickListener(mOnclickListener);
		mCancle.setText("取消");
		aLayout.addView(mCancle,rParams1);

		RelativeLayout.LayoutParams rParams2 = new RelativeLayout.LayoutParams(WC,WC);
		rParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView title = new TextView(context);
		title.setText("发布公告");
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		title.setTextColor(0xff666666);
		aLayout.addView(title,rParams2);

		// The scroll area height is fixed by Utils.getRealPixel(992), not by the space left under
		// the bar.
		LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(992));
		ScrollViewExtend mScrollView = new ScrollViewExtend(context);
		layout.addView(mScrollView,lParams1);

		// The inner RelativeLayout is given the same 992-based height as the scroll area around
		// it.
		FrameLayout.LayoutParams sl = new FrameLayout.LayoutParams(MP, Utils.getRealPixel(992));
		RelativeLayout mLayout = new RelativeLayout(context);
		mScrollView.addView(mLayout,sl);


		RelativeLayout.LayoutParams rParams3 = new RelativeLayout.LayoutParams(MP,WC);
		rParams3.topMargin = Utils.getRealPixel(20);
		mEtTitle = new EditText(context);
		mEtTitle.setHint("请输入标题，2-20个字");
		mEtTitle.setSingleLine();
		// The id is what the content field's BELOW rule refers to; it differs from the id the edit
		// page gives its title field.
		mEtTitle.setId(R.id.release_announcement_title);
		mLayout.addView(mEtTitle,rParams3);

		RelativeLayout.LayoutParams rParams4 = new RelativeLayout.LayoutParams(MP,Utils.getRealPixel(800));
		rParams4.addRule(RelativeLayout.BELOW,mEtTitle.getId());
		rParams4.topMargin = Utils.getRealPixel(20);
		mEtContent = new EditText(context);
		mEtContent.setHint("请输入公告内容，10-500个字");
		// TOP makes typed text begin at the top of the 800-unit box instead of its vertical
		// centre.
		mEtContent.setGravity(Gravity.TOP);
		mLayout.addView(mEtContent,rParams4);


		RelativeLayout.LayoutParams rParams5 = new RelativeLayout.LayoutParams(MP,WC);
		// The release button sits at the bottom of the 992-unit inner layout, not directly under
		// the content field.
		rParams5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mReleaseBtn = new Button(context);
		mReleaseBtn.setText("发布");
		mReleaseBtn.setGravity(Gravity.CENTER);
		mReleaseBtn.setOnClickListener(mOnclickListener);
		mLayout.addView(mReleaseBtn,rParams5);
	}

	private OnClickListener mOnclickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps are matched by reference; cancel leaves through AppContext.back(), and the
			// typed title and content are not read first.
			if(v == mCancle){
				AppContext.back();
			}else if(v == mReleaseBtn){

			}
		}
	}; 
}

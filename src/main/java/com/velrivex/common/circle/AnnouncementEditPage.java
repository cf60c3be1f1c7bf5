/*
 * Builds, entirely in code, a full-page form for editing an announcement. The page has a top bar
 * with cancel, a centred caption and delete, then a fixed-height scroll area holding a single-line
 * title field, a tall content field and a done button. Every constructor calls initlize, which
 * sets the background and then runs initView, so all views exist once construction returns. One
 * shared click listener tells its views apart by reference. getData fills the two fields, and
 * AnnouncementPage calls a method of that name through callMethod before showing the page it
 * loads.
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

public class AnnouncementEditPage extends BasePage {
	private static final int MP = LayoutParams.MATCH_PARENT;
	private static final int WC = LayoutParams.WRAP_CONTENT;
	private TextView mCancle;
	private TextView mDelete;
	private EditText mEtTitle;
	private EditText mEtContent;
	private Button mComple;
	public AnnouncementEditPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initlize(context);
	}

	public AnnouncementEditPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initlize(context);
	}

	public AnnouncementEditPage(Context context) {
		super(context);
		initlize(context);
	}

	private void initlize(Context context){
		// Opaque light grey in ARGB; the top bar and fields sit on it.
		this.setBackgroundColor(0xfff0f0f0);
		initView(context);
	}

	private void initView(Context context){
		// The root is a vertical LinearLayout filling the page, so the top bar and the scroll area
		// stack in the order they are added.
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(MP,MP);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		addView(layout,rParams);

		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(MP,WC);

		// A RelativeLayout is used for the bar so its three children can be pinned left, centred
		// and right independently.
		RelativeLayout aLayout = new RelativeLayout(context);
		aLayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
		layout.addView(aLayout,lParams);

		RelativeLayout.LayoutParams rParams1 = new RelativeLayout.LayoutParams(WC,WC);
		rParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rParams1.addRule(RelativeLayout.CENTER_VERTICAL);
		mCancle = new TextView(context);
		// The listener field is already assigned here, because field initializers run after
		// super() returns and before the constructor body calls initlize.
		mCancle.setOnClickListener(mOnclickListener);
		mCancle.setText("取消");
		aLayout.addView(mCancle,rParams1);

		RelativeLayout.LayoutParams rParams2 = new RelativeLayout.LayoutParams(WC,WC);
		rParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView title = new TextView(context);
		title.setText("编辑公告");
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		title.setTextColor(0xff666666);
		aLayout.addView(title,rParams2);

		RelativeLayout.LayoutParams rParams3 = new RelativeLayout.LayoutParams(WC,WC);
		rParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rParams3.addRule(RelativeLayout.CENTER_VERTICAL);
		mDelete = new TextView(context);
		mDelete.setOnClickListener(mOnclickListener);
		mDelete.setText("删除");
		aLayout.addView(mDelete,rParams3);

		// The scroll area takes a fixed height from Utils.getRealPixel(992) instead of filling the
		// space left under the bar.
		LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(992));
		ScrollViewExtend mScrollView = new ScrollViewExtend(context);
		layout.addView(mScrollView,lParams1);

		// The inner layout gets the same 992-based height as its scroll container.
		FrameLayout.LayoutParams sl = new FrameLayout.LayoutParams(MP, Utils.getRealPixel(992));
		RelativeLayout mLayout = new RelativeLayout(context);
		mScrollView.addView(mLayout,sl);


		RelativeLayout.LayoutParams rParams4 = new RelativeLayout.LayoutParams(MP,WC);
		rParams4.topMargin = Utils.getRealPixel(20);
		mEtTitle = new EditText(context);
		mEtTitle.setSingleLine();
		// The id lets the content field's BELOW rule find this view; without an id, getId()
		// returns NO_ID and the rule could not place the content under the title.
		mEtTitle.setId(R.id.edit_announcement_title);
		mLayout.addView(mEtTitle,rParams4);

		RelativeLayout.LayoutParams rParams5 = new RelativeLayout.LayoutParams(MP,Utils.getRealPixel(800));
		rParams5.addRule(RelativeLayout.BELOW,mEtTitle.getId());
		rParams5.topMargin = Utils.getRealPixel(20);
		mEtContent = new EditText(context);
		mEtContent.setHint("请输入公告内容，10-500个字");
		// EditText centres text vertically by default, so TOP makes typing start at the top of the
		// 800-unit box.
		mEtContent.setGravity(Gravity.TOP);
		mLayout.addView(mEtContent,rParams5);


		RelativeLayout.LayoutParams rParams6 = new RelativeLayout.LayoutParams(MP,WC);
		// Pinned to the bottom of the 992-unit inner layout rather than placed below the content
		// field.
		rParams6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mComple = new Button(context);
		mComple.setText("完成");
		mComple.setGravity(Gravity.CENTER);
		mComple.setOnClickListener(mOnclickListener);
		mLayout.addView(mComple,rParams6);
	}

	private OnClickListener mOnclickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Views are matched by identity against the stored fields; cancel leaves through
			// AppContext.back() without reading or keeping the typed text.
			if(v == mCancle){
				AppContext.back();
			}else if(v == mComple){

			}
		}
	}; 

	/**
	 * 传入标题和内容
	 */
	public void getData(String title,String content){
		// Both fields are assigned during construction, so these checks pass on any built
		// instance. A null argument is handed straight to setText. Calling this replaces whatever
		// the user had typed.
		if(mEtTitle != null){
			mEtTitle.setText(title);
		}
		if(mEtContent != null){
			mEtContent.setText(content);
		}
	}
}

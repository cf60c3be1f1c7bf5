/*
 * Builds the registration page where the user picks interest tags that the server sends in
 * batches, then submits the chosen tag ids and hands control on through the login listener.
 * getTagsData fetches one page on a worker thread and posts the result through mUIHandler. Each
 * non-empty page becomes a new batch in mDatas, and addContantViewNew renders it as staggered rows
 * of TagItemView. The prev and next buttons move currentDatasIndex through the cached batches, and
 * next fetches another page once the last batch is showing. Selection lives in the TagItemData
 * objects, so picks survive batch switches and are all gathered by getSelectedTagParamsNew when
 * the complete button is pressed.
 */
package com.velrivex.common.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;

import org.json.JSONObject;

//注册时选择标签
public class RegisterChooseTagsPage extends BasePage {

	/**
	 * Static, so every instance of this page shares one loader and one image cache; initialize
	 * reapplies the same cache and visible-count settings on each construction.
	 */
	private static ListViewImgLoader mLoader = new ListViewImgLoader();

	private TextView mCompleteBtn;
	private TextView mCloseBtn;
	private TextView mStepView;
	private TextView titleText;
	
	private ArrayList<ItemData> mTestDatas = new ArrayList<ItemData>();
	/**
	 * Server page number sent with the next fetch; it only advances after a non-empty batch
	 * arrives, so a failed or empty fetch retries the same page.
	 */
	private int pageNumber = 1;
	/**
	 * Keeps its last non-empty value from the server; it is shown in the top bar and also used as
	 * the toast text when too few tags are picked.
	 */
	private String title = "";
	/**
	 * Running count of selections across all batches, changed only by user taps (setSelect with
	 * isChangeNum true), not when a view is rebuilt from saved state.
	 */
	private int chooseTagNum = 0;
	
	private ImageView backBtn;
	private int mCurrentStep;
	private int mTotalStep;
	private OnLoginListener mOnLoginListener;
	private RelativeLayout tagSelectContainer;
	/**
	 * Shown while the chosen tags are being submitted; it is nulled after dismissal, separate from
	 * mProgress below.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Shown while a tag page is being fetched; it is created in initialize just before the first
	 * fetch.
	 */
	private ProgressDialog mProgress;
	/**
	 * Sent as user_id when the tags are submitted, so the host should set it before the complete
	 * button can be pressed.
	 */
	private String mUserId;
	/**
	 * Minimum number of tags required by the server, overwritten by the select field of every
	 * successful fetch; zero or less lets the page finish without submitting anything.
	 */
	private int mMinTagNumber;
	
	private LinearLayout mPrevBtn;
	private LinearLayout mNextBtn;
	
	/**
	 * One list per fetched batch, in fetch order; the TagItemData objects here keep each tag's
	 * selected flag.
	 */
	private ArrayList<ArrayList<TagItemData>> mDatas = new ArrayList<ArrayList<TagItemData>>();
	/**
	 * Index into mDatas of the batch on screen; -1 until the first batch arrives, which makes prev
	 * show its toast and next start a fetch.
	 */
	private int currentDatasIndex = -1;
	
	/**
	 * Items allowed per row for the odd and even rows of the staggered layout; both are 5 here.
	 */
	private int obbLineSize = 5;
	private int evenLineSize = 5;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the page, so
	 * results posted through it update the views on that thread.
	 */
	private Handler mUIHandler = new Handler();

	/**
	 * Asynchronous fetch of the next tag page: the progress dialog shows now, the network call
	 * runs on a new thread, and every outcome is posted back to mUIHandler so that the dialog is
	 * dismissed and the views are touched only there.
	 */
	public void getTagsData() {
		if (mProgress != null)
			mProgress.show();
		new Thread(new Runnable() {
			public void run() {
				JSONObject mJSONObject = new JSONObject();
				try {
					// pageNumber is read on the worker thread when the request is built, before
					// the success callback increments it.
					mJSONObject.put("page", pageNumber);
					final PageDataInfo.RegisterPageTagInfo tagList = ServiceUtils.getRegisterTagList(mJSONObject);
					mUIHandler.post(new Runnable() {
						public void run() {
							// 在这里执行UI操作,
							if (mProgress != null)
								mProgress.dismiss();
							// Code 0 is success, code 10001 shows the server's own message, and
							// anything else, including a null response, gets the generic failure
							// toast.
							if (tagList != null && tagList.code == 0) {
								if (!TextUtils.isEmpty(tagList.title))
									title = tagList.title;
								
								// Taken from every successful reply, even one with an empty tag
								// array.
								mMinTagNumber = tagList.select;
								titleText.setText(title);
								if (tagList.RegisterTags != null && tagList.RegisterTags.size() > 0) {
									ArrayList<TagItemData> tagItemDatas = new ArrayList<TagItemData>();

									// The empty list is added to mDatas first and then filled in
									// place; because it is the same reference, the stored batch
									// ends up complete.
									mDatas.add(tagItemDatas);
									currentDatasIndex = mDatas.size() - 1;

									// Advanced only here, so for example three successful batches
									// leave pageNumber at 4 for the next request.
									pageNumber++;
									int len = tagList.RegisterTags.size();
									for (int i = 0; i < len; i++) {
										TagItemData tagItemData = new TagItemData();
										tagItemData.mData = tagList.RegisterTags
												.get(i);
										tagItemDatas.add(tagItemData);
									}
									// The newly fetched batch replaces whatever was showing, which
									// matches currentDatasIndex now pointing at it.
									addContantViewNew(getContext(),tagItemDatas);
								}else{
									Toast.makeText(getContext(), "获取tag为空数组", Toast.LENGTH_SHORT).show();
								}
							} else if(tagList != null && tagList.code == 10001){
								Toast.makeText(getContext(), tagList.msg, Toast.LENGTH_SHORT).show();
							}else {
								Toast.makeText(getContext(), "获取tags失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (Exception e) {
					// Any failure while building the request or calling the service lands here;
					// the dialog still has to be dismissed on the UI thread, or it would stay up
					// because it is not cancelable.
					e.printStackTrace();
					mUIHandler.post(new Runnable() {
						public void run() {
							if (mProgress != null)
								mProgress.dismiss();
							Toast.makeText(getContext(), "获取tags失败", Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		}).start();
	}

	/**
	 * Each constructor calls initialize after super(), so instance field initializers such as
	 * mOnClickListener and mUIHandler have already run when the views are wired up.
	 */
	public RegisterChooseTagsPage(Context context) {
		super(context);
		initialize(context);
	}

	public RegisterChooseTagsPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public RegisterChooseTagsPage(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * Builds the whole view tree in code and then starts the first fetch; the order of steps
	 * matters because later views anchor to the ids and fields of earlier ones.
	 */
	public void initialize(Context context) {
		mLoader.setMemoryCacheSize(1048576);
		mLoader.setVisibleItemCount(20);
		this.setBackgroundColor(0xfff9c615);
		final int MP = LayoutParams.MATCH_PARENT;
		final int WC = LayoutParams.WRAP_CONTENT;
		ImageView fontBg = new ImageView(context);
		// White backdrop filling the page; its bottom padding is scaled by Utils.getRealPixel.
		fontBg.setPadding(0, 0, 0, Utils.getRealPixel(112));
		fontBg.setScaleType(ScaleType.FIT_XY);
		fontBg.setBackgroundColor(0xffffffff);
		RelativeLayout.LayoutParams rl_lp;
		rl_lp = new RelativeLayout.LayoutParams(MP, MP);
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.addView(fontBg, rl_lp);

		RelativeLayout topbar = new RelativeLayout(context);
		topbar.setId(R.id.register_choose_tags_topbar);
		topbar.setBackgroundColor(0xff96a8d0);
		rl_lp = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(96));
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.addView(topbar, rl_lp);

		// The close button on the topBar
		mCloseBtn = new TextView(context);
		mCloseBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		mCloseBtn.setTextColor(0xffffffff);
		mCloseBtn.setText("退出");
		mCloseBtn.setOnClickListener(mOnClickListener);
		// Hidden until the host calls allowClose(true).
		mCloseBtn.setVisibility(GONE);
		rl_lp = new RelativeLayout.LayoutParams(WC, WC);
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rl_lp.addRule(RelativeLayout.CENTER_VERTICAL);
		rl_lp.leftMargin = Utils.getRealPixel(20);
		topbar.addView(mCloseBtn, rl_lp);

		backBtn = new ImageView(context);
		backBtn.setImageResource(R.drawable.back_btn_img_selector);
		backBtn.setOnClickListener(mOnClickListener);
		// Keeps its space in the top bar while invisible; its click branch in mOnClickListener
		// takes no action.
		backBtn.setVisibility(View.INVISIBLE);
		rl_lp = new RelativeLayout.LayoutParams(WC, WC);
		rl_lp.addRule(RelativeLayout.CENTER_VERTICAL);
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		topbar.addView(backBtn, rl_lp);

		LinearLayout titleContainer = new LinearLayout(context);
		titleContainer.setOrientation(LinearLayout.VERTICAL);
		rl_lp = new RelativeLayout.LayoutParams(WC, WC);
		rl_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		topbar.addView(titleContainer, rl_lp);

		// The title on the topBar
		titleText = new TextView(context);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		titleText.setTextColor(0xffffffff);
		titleText.setText("");
		titleText.setOnClickListener(mOnClickListener);
		LinearLayout.LayoutParams ll_lp;
		ll_lp = new LinearLayout.LayoutParams(WC, WC);
		ll_lp.gravity = Gravity.CENTER_HORIZONTAL;
		titleContainer.addView(titleText, ll_lp);

		mStepView = new TextView(context);
		mStepView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		mStepView.setTextColor(0xffffffff);
		mStepView.setText("");
		mStepView.setOnClickListener(mOnClickListener);
		
		ll_lp = new LinearLayout.LayoutParams(WC, WC);
		ll_lp.gravity = Gravity.CENTER_HORIZONTAL;
		titleContainer.addView(mStepView, ll_lp);

		tagSelectContainer = new RelativeLayout(context);
		rl_lp = new RelativeLayout.LayoutParams(MP, WC);
		// Relies on the top bar id set above; without that id the BELOW rule would have nothing to
		// anchor to.
		rl_lp.addRule(RelativeLayout.BELOW, topbar.getId());
		rl_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.addView(tagSelectContainer, rl_lp);
		
		mCompleteBtn = new TextView(context);
		mCompleteBtn.setId(R.id.register_choose_tags_complete);
		mCompleteBtn.setBackgroundColor(0xfff0f0f0);
		mCompleteBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		mCompleteBtn.setTextColor(0xffd9d9d9);
		mCompleteBtn.setGravity(Gravity.CENTER);
		mCompleteBtn.setText("完成");
		mCompleteBtn.setOnClickListener(mOnClickListener);

		// Bottom bar button; it starts grey and setSelect restyles it as the selection count
		// changes.
		rl_lp = new RelativeLayout.LayoutParams(MP,
				Utils.getRealPixel2(120));
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mCompleteBtn.setLayoutParams(rl_lp);
		this.addView(mCompleteBtn);
		
		// Must run after mCompleteBtn has its id, since the prev/next row is placed above that
		// button.
		perAndReLayout_BtnsLayout(context);
		
		// Created before getTagsData runs, so the first fetch gets a progress dialog; since it is
		// not cancelable, only the fetch callbacks or onClose dismiss it.
		mProgress = new ProgressDialog(context);
		mProgress.setCancelable(false);
		mProgress.setTitle(null);
		mProgress.setMessage("正在获取Tag...");
		
		getTagsData();
	}
	
	//添加上一批，下一批切换按钮
	private void perAndReLayout_BtnsLayout(Context context){
		// Builds the centered prev/next row: a clickable prev container with a left arrow and
		// label, a divider image, and a next container with a label and right arrow.
		int WC = LayoutParams.WRAP_CONTENT;
		RelativeLayout.LayoutParams rl_lp;
		LinearLayout prevAndNextContainer = new LinearLayout(context);
		prevAndNextContainer.setOrientation(LinearLayout.HORIZONTAL); 
		rl_lp = new RelativeLayout.LayoutParams(WC, WC);
		// ABOVE rule against the complete button's id, with a scaled bottom margin of 44.
		rl_lp.addRule(RelativeLayout.ABOVE, mCompleteBtn.getId());
		rl_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rl_lp.setMargins(0, 0, 0, Utils.getRealPixel(44));
		this.addView(prevAndNextContainer, rl_lp);
		
		//上一批
		mPrevBtn = new LinearLayout(context);
		mPrevBtn.setOnClickListener(mOnClickListener);
		mPrevBtn.setOrientation(LinearLayout.HORIZONTAL); 
		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(WC, WC);
		ll_lp.gravity = Gravity.CENTER_VERTICAL;
		prevAndNextContainer.addView(mPrevBtn,ll_lp);
		
		ImageView arrowLeft = new ImageView(context);
		arrowLeft.setImageResource(R.drawable.register_page_choose_tag_arrow_left);
		ll_lp = new LinearLayout.LayoutParams(WC, WC);
		ll_lp.gravity = Gravity.CENTER_VERTICAL;
		mPrevBtn.addView(arrowLeft, ll_lp);
		
		TextView prev = new TextView(context);
		prev.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		// Two-colour state list for the label, the second being the same colour with lower alpha.
		prev.setTextColor(Utils.createColorStateList(0xff98a9d0, 0x7f98a9d0));
		prev.setText("上一批");
		ll_lp = new LinearLayout.LayoutParams(WC, WC);
		ll_lp.gravity = Gravity.CENTER_VERTICAL;
		ll_lp.leftMargin = Utils.getRealPixel2(10);
		mPrevBtn.addView(prev, ll_lp);
		
		//分隔线
		ImageView midline = new ImageView(context);
		midline.setImageResource(R.drawable.divierline);
		ll_lp = new LinearLayout.LayoutParams(WC, WC);
		ll_lp.leftMargin = Utils.getRealPixel2(38);
		ll_lp.rightMargin = Utils.getRealPixel2(38);
		ll_lp.gravity = Gravity.CENTER;
		prevAndNextContainer.addView(midline,ll_lp);
		
		//下一批
		mNextBtn = new LinearLayout(context);
		mNextBtn.setOnClickListener(mOnClickListener);
		mNextBtn.setOrientation(LinearLayout.HORIZONTAL); 
		ll_lp = new LinearLayout.LayoutParams(WC, WC);
		ll_lp.gravity = Gravity.CENTER_VERTICAL;
		prevAndNextContainer.addView(mNextBtn,ll_lp);

		TextView nextText = new TextView(context);
		nextText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		nextText.setTextColor(Utils.createColorStateList(0xff98a9d0, 0x7f98a9d0));
		nextText.setText("下一批");
		ll_lp = new LinearLayout.LayoutParams(WC, WC);
		ll_lp.gravity = Gravity.CENTER_VERTICAL;
		mNextBtn.addView(nextText,ll_lp);
		
		ImageView arrowRight = new ImageView(context);
		arrowRight.setImageResource(R.drawable.register_page_choose_tag_arrow_right);
		ll_lp = new LinearLayout.LayoutParams(WC, WC);
		ll_lp.gravity = Gravity.CENTER_VERTICAL;
		ll_lp.leftMargin = Utils.getRealPixel2(10);
		mNextBtn.addView(arrowRight, ll_lp);
	}

	public class ItemData {
		public PageDataInfo.RegisterPageTagData mTagData;
		public boolean selected = false;

	}

	/**
	 * Wraps one server tag with its selection flag; views are rebuilt from these objects on every
	 * batch switch, so the flag is what preserves a user's picks.
	 */
	public class TagItemData {
		public PageDataInfo.RegisterPageTagData mData;
		public boolean selected = false;

	}

	/**
	 * One tappable tag cell: an oval icon, the tag name below it and a check badge in the
	 * top-right corner that shows the selection.
	 */
	public class TagItemView extends RelativeLayout {
		RoundedImageView icon;
		TextView name;
		ImageView selected;
		TagItemData mTagItemData;

		public TagItemView(Context context) {
			super(context);
			initialize(context);
		}

		public TagItemView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initialize(context);
		}

		public TagItemView(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			initialize(context);
		}

		public void initialize(Context context) {
			final int WC = LayoutParams.WRAP_CONTENT;

			// A tap flips the selection and updates the shared counter; taps before setInfo has
			// run are ignored because mTagItemData is still null.
			this.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mTagItemData != null) {
						setSelect(!mTagItemData.selected,true);
					}
				}
			});

			icon = new RoundedImageView(context);
			// The id only needs to be unique inside this cell, because the name's BELOW rule
			// resolves against siblings in the same RelativeLayout.
			icon.setId(R.id.register_choose_tags_item_icon);
			icon.setScaleType(ScaleType.CENTER_CROP);
			icon.setOval(true);
			RelativeLayout.LayoutParams rl_lp;
			rl_lp = new RelativeLayout.LayoutParams(
					Utils.getRealPixel2(128), Utils.getRealPixel2(128));
			rl_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			addView(icon, rl_lp);

			name = new TextView(context);
			name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			name.setTextColor(0xff999999);
			name.setText("tag");
			rl_lp = new RelativeLayout.LayoutParams(WC, WC);
			rl_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rl_lp.addRule(RelativeLayout.BELOW, icon.getId());
			rl_lp.setMargins(0, Utils.getRealPixel(7), 0, 0);
			addView(name, rl_lp);

			// Check badge, hidden until setSelect marks the tag selected.
			selected = new ImageView(context);
			selected.setImageResource(R.drawable.register_page_choose_tag_selected);
			selected.setVisibility(View.GONE);
			rl_lp = new RelativeLayout.LayoutParams(WC, WC);
			rl_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rl_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			addView(selected, rl_lp);

		}

		/**
		 * Binds a tag to this cell; a null wrapper or null tag data leaves the cell unbound with
		 * its placeholder text and makes taps do nothing.
		 */
		public void setInfo(TagItemData info) {
			if (info == null || info.mData == null)
				return;
			mTagItemData = info;

			name.setText(mTagItemData.mData.name);
			// Restores the saved flag without touching chooseTagNum, so re-rendering a batch never
			// counts its picks twice.
			setSelect(mTagItemData.selected,false);
			// The icon's hash code is passed as the load key, and the bitmap is set on the icon
			// when the download finishes.
			mLoader.loadImage(icon.hashCode(), mTagItemData.mData.tag_img,
					Utils.getRealPixel2(128), new DnImg.OnDnImgListener() {

						@Override
						public void onProgress(String url,
								int downloadedSize, int totalSize) {

						}

						@Override
						public void onFinish(String url, String file,
								Bitmap bmp) {
							icon.setImageBitmap(bmp);
						}
					});
		}

		/**
		 * Updates the count only for user taps, then styles the complete button: blue with white
		 * text at 5 or more picks, grey otherwise. For example, 4 picks plus a tap gives 5 and
		 * turns it blue, and a second tap on the same tag gives 4 and turns it grey again.
		 */
		public void setSelect(boolean select,boolean isChangeNum) {
			if (select) {
				
				if(isChangeNum)
					chooseTagNum += 1;
				if(chooseTagNum >= 5){
					mCompleteBtn.setBackgroundColor(0xff96a8d0);
					mCompleteBtn.setTextColor(0xffffffff);
				}else{
					mCompleteBtn.setBackgroundColor(0xfff0f0f0);
					mCompleteBtn.setTextColor(0xffd9d9d9);
				}
			} else {
				
				if(isChangeNum)
					chooseTagNum -= 1;
				if(chooseTagNum <5){
					mCompleteBtn.setTextColor(0xffd9d9d9);
					mCompleteBtn.setBackgroundColor(0xfff0f0f0);
				}else{
					mCompleteBtn.setTextColor(0xffffffff);
					mCompleteBtn.setBackgroundColor(0xff96a8d0);
				}
			}
			// Requires mTagItemData to be non-null; both callers, setInfo and the tap handler,
			// make sure of that.
			mTagItemData.selected = select;
			selected.setVisibility(select ? View.VISIBLE : View.GONE);
		}
	}

	public String getSelectedTagParams() {
		StringBuilder builder = new StringBuilder();
		int size = mTestDatas.size();
		boolean isFirst = true;
		for (int i = 0; i < size; i++) {
			if (mTestDatas.get(i).selected) {
				if (!isFirst)
					builder.append(",");
				builder.append(mTestDatas.get(i).mTagData.utag_id);
				isFirst = false;
			}
		}
		return builder.toString();
	}
	
	/**
	 * Walks every cached batch in fetch order and joins the utag_id of each selected tag with
	 * commas, counting them on the way.
	 */
	public String getSelectedTagParamsNew() {
		StringBuilder builder = new StringBuilder();
		int size = mDatas.size();
		boolean isFirst = true;
		int count = 0;
		for (int i = 0; i < size; i++) {
			ArrayList<TagItemData> tagItemData = mDatas.get(i);
			if (tagItemData != null) {
				int len = tagItemData.size();
				for (int j = 0; j < len; j++) {
					if (tagItemData.get(j).selected) {
						count ++;
						if (!isFirst)
							builder.append(",");
						builder.append(tagItemData.get(j).mData.utag_id);
						isFirst = false;
					}
				}
			}
		}
		// Returns the marker "less" when too few are picked; for example, ids 3 and 7 selected
		// with a minimum of 2 give "3,7", while a minimum of 3 gives "less".
		return count < mMinTagNumber ? "less" : builder.toString();
	}

	public void setRegisterUserId(String uid) {
		mUserId = uid;
	}

	public void allowClose(boolean b) {
		mCloseBtn.setVisibility(b ? View.VISIBLE : View.GONE);
	}

	/**
	 * The step label shows "step/total" only when both numbers are positive, e.g. setStep(2, 3)
	 * shows "2/3"; otherwise it is cleared. The total also chooses which statistics event a
	 * successful submit records.
	 */
	public void setStep(int step, int total) {
		mCurrentStep = step;
		mTotalStep = total;
		String text = "";
		if (mCurrentStep > 0 && mTotalStep > 0)
			text = mCurrentStep + "/" + mTotalStep;
		mStepView.setText(text);
	}

	/**
	 * One handler for all buttons on the page, told apart by comparing the clicked view with the
	 * stored fields.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (v == mCompleteBtn) {
				final String tsgsId = getSelectedTagParamsNew();
				// With no minimum required, the page closes without sending any tags; the login
				// target is saved and onLogin is called only when a listener is set.
				if(mMinTagNumber <= 0){
					AppContext.close(RegisterChooseTagsPage.this);
					if (mOnLoginListener != null) {
						Configure.setLoginTarget("login");
						Configure.saveConfig(getContext());
						mOnLoginListener.onLogin();
					}
				}else if(tsgsId.equals("less")){
					Toast toast = Toast.makeText(getContext(), title,
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CLIP_VERTICAL, 0, 0);
					toast.show();
				}else{
					// ProgressDialog.show already displays the dialog; it stays up until the
					// posted result handler dismisses it.
					mProgressDialog = ProgressDialog.show(getContext(), "",
							"请稍后...");
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgressDialog.show();
					
					new Thread(new Runnable() {
						public void run() {
							JSONObject mJSONObject = new JSONObject();
							try {
								// tag_id carries the comma-joined id string built by
								// getSelectedTagParamsNew.
								mJSONObject.put("user_id", mUserId);
								mJSONObject.put("tag_id", tsgsId);
								final PageDataInfo.ResultMessage addTags = ServiceUtils
										.addTags(mJSONObject);
								mUIHandler.post(new Runnable() {
									public void run() {
										// 在这里执行UI操作,
										if (mProgressDialog != null) {
											mProgressDialog.dismiss();
											mProgressDialog = null;
										}
										// Only result 1 counts as success; a null response or any
										// other result shows the failure toast and leaves the page
										// open.
										if (addTags != null
												&& addTags.result == 1) {
											
											// A total of 3 steps selects the first statistics id,
											// and any other total selects the second.
											if(mTotalStep == 3){
												TongJi.add_using_count_id(R.integer.游客模式_确认_绑定手机号第三页_完成按钮);
											}else{
												TongJi.add_using_count_id(R.integer.注册页_下一步操作_完善信息页_下一步操作选tags页_完成操作);
											}
											
											Configure.setLoginTarget("login");
											Configure.setUserRule("*");
											Configure.saveConfig(getContext());
											// After the login config is saved, all open pages are
											// closed before the listener is told about the login.
											AppContext.closeAll();
											if (mOnLoginListener != null)
												mOnLoginListener.onLogin();
										}else{
											Toast toast = Toast.makeText(getContext(), "添加tag失败",
													Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.CLIP_VERTICAL, 0, 0);
											toast.show();
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								mUIHandler.post(new Runnable() {
									public void run() {
										if (mProgressDialog != null) {
											mProgressDialog.dismiss();
											mProgressDialog = null;
										}
										Toast toast = Toast.makeText(getContext(), "添加tag失败",
												Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CLIP_VERTICAL, 0, 0);
										toast.show();
									}
								});
							}
		
						}
					}).start();
				
				}
				
			} else if (v == mCloseBtn) {
				// Closes only this page; no tags are sent and the listener is not called.
				AppContext.close(RegisterChooseTagsPage.this);
			} else if (v == backBtn) {
			} else if (v == mPrevBtn) {
				// Moves back one cached batch and re-renders it from its TagItemData, so earlier
				// picks reappear; at the first batch, or before any batch exists, it shows a toast
				// instead.
				if(currentDatasIndex > 0){
					currentDatasIndex-=1;
					Log.d("cgfstag", "currentDatasIndex--->"+currentDatasIndex);
					addContantViewNew(getContext(),mDatas.get(currentDatasIndex));
				}else{
					Toast.makeText(getContext(), "没有上一批", Toast.LENGTH_SHORT).show();
				}
			} else if (v == mNextBtn) {
				// Shows the next cached batch when there is one; from the last batch it fetches a
				// new page, which is appended and shown on success.
				if(currentDatasIndex < mDatas.size()-1){
					currentDatasIndex+=1;
					Log.d("cgfstag", "currentDatasIndex--->"+currentDatasIndex);
					addContantViewNew(getContext(),mDatas.get(currentDatasIndex));
				}else{
					getTagsData();
				}
			} 
		}
	};

	/**
	 * Always returns true and does nothing else.
	 */
	@Override
	public boolean onBack() {
		return true;
	}

	@Override
	public void onClose() {
		// Dismisses the fetch dialog so it does not stay on screen once the page is gone.
		if (mProgress != null)
			mProgress.dismiss();
		super.onClose();
	}

	public void setOnLoginListener(OnLoginListener l) {
		mOnLoginListener = l;
	}

	/**
	 * Replaces the tag area with a horizontally scrollable column of rows for the given batch,
	 * filling rows up to the current odd or even row size so that rows can be wider than the
	 * screen.
	 */
	public void addContantViewNew(Context context ,ArrayList<TagItemData> ress){
		// Clearing first keeps only one batch on screen; the old views are dropped, but their
		// selection state stays in TagItemData.
		tagSelectContainer.removeAllViews();
		
		int MP = LayoutParams.MATCH_PARENT;
		int WC = LayoutParams.WRAP_CONTENT;

		HorizontalScrollView scrollView  = new HorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		RelativeLayout.LayoutParams rl_lp;
		rl_lp = new RelativeLayout.LayoutParams(MP, WC);
		tagSelectContainer.addView(scrollView, rl_lp);
		
		//竖向父容器
		LinearLayout mContantView = new LinearLayout(context);
		mContantView.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(WC, WC);
		scrollView.addView(mContantView, fl_lp);
		
		if(ress!=null && ress.size()>0){
			int len = ress.size();
			//计算整个列的数量
			int size = len;
			int num = 0;
			while(size > 0){
				if(num==0){
					size = size-obbLineSize;
				}else if(num%2 == 1){
					size = size-obbLineSize;
				}else{
					size = size-evenLineSize;
				}
				num=num+1;
			}
			
			// Gap before every item in a row except the first, scaled with Utils.getRealPixel.
			int letMargins=Utils.getRealPixel(64);
			
			LinearLayout rowContainer = new LinearLayout(getContext());
			rowContainer.setOrientation(LinearLayout.HORIZONTAL);
	        rowContainer.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ll_lp.topMargin = Utils.getRealPixel2(50);
			rowContainer.setLayoutParams(ll_lp);
			mContantView.addView(rowContainer);
			
			// The first row is child 1 of the column, so 1 % 2 is odd and obbLineSize applies.
			int lineItemCount = mContantView.getChildCount()%2 == 0 ? evenLineSize:obbLineSize;
			TagItemView itemView = new TagItemView(getContext());
			// The first tag starts row one with a scaled left margin of 30; an empty or null batch
			// skips all of this and leaves just the empty scroll view.
			itemView.setInfo(ress.get(0));
			ll_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ll_lp.leftMargin = Utils.getRealPixel2(30);
			itemView.setLayoutParams(ll_lp);
			rowContainer.addView(itemView);
			
			for(int i =1;i<len;i++){
				// 换行
				if (rowContainer.getChildCount() >= lineItemCount) {
					
					boolean isEvenLine;
					// The row about to be added will be child count + 1; an even value marks an
					// even row, which takes evenLineSize and the larger indent.
					if((mContantView.getChildCount()+1)%2==0){
						isEvenLine=true;
					}else{
						isEvenLine=false;
					}
					lineItemCount = isEvenLine ? evenLineSize:obbLineSize;
					rowContainer = new LinearLayout(getContext());
					rowContainer.setOrientation(LinearLayout.HORIZONTAL);
					rowContainer.setGravity(Gravity.CENTER_VERTICAL);
					ll_lp = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// Even rows start 124 in and odd rows 30, which staggers the grid. For
					// example, 12 tags at 5 per row give rows of 5, 5 (indented 124) and 2
					// (indented 30).
					ll_lp.setMargins(isEvenLine?Utils.getRealPixel(124):Utils.getRealPixel(30), Utils.getRealPixel(25), 0, 0);
					rowContainer.setLayoutParams(ll_lp);
					mContantView.addView(rowContainer);
					
					// The item that opens a new row has no left margin, since the row's own margin
					// provides the indent.
					itemView = new TagItemView(getContext());
					itemView.setInfo(ress.get(i));
					ll_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					itemView.setLayoutParams(ll_lp);
					
					rowContainer.addView(itemView);
				}else{
					itemView = new TagItemView(getContext());
					itemView.setInfo(ress.get(i));
					ll_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// Later items in the same row are spaced by letMargins.
					ll_lp.setMargins(letMargins, 0, 0, 0);
					itemView.setLayoutParams(ll_lp);
					rowContainer.addView(itemView);
				}
			}
		}
	}
	
}

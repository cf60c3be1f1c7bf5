/*
 * Runs the registration step where a user picks interest tags before login completes. Tags arrive
 * one server page at a time on a background thread. Each non-empty page is stored as a batch in
 * mDatas and drawn as staggered rows of TagItemView, and the previous/next buttons move between
 * stored batches or fetch the next page. Selection state lives in TagItemData, so it survives
 * switching batches. On completion the ids selected across all batches are checked against the
 * server's minimum, sent with the user id, and the login listener is called.
 */
package com.gardenix.common.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.ctrls.RoundedImageView;
import com.gardenix.framework.BasePage;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.ArrayList;

import org.json.JSONObject;

public class RegisterChooseTagsPage extends BasePage {
	/**
	 * Created on the thread that builds the page, so background threads post server results
	 * through it to update views and toasts on that thread.
	 */
	private Handler mUIHandler = new Handler() ;
	private RelativeLayout tagSelectContainer ;
	private OnLoginListener mOnLoginListener ;

	private TextView mCloseBtn;

	private ImageView backBtn ;
	private TextView titleText ;

	private LinearLayout mNextBtn ;
	private LinearLayout mPrevBtn ;
	private TextView mCompleteBtn ;

	private TextView mStepView ;
	/**
	 * Set only by setStep; a total of 3 selects the guest-mode statistics counter when tags are
	 * saved.
	 */
	private int mCurrentStep ;
	private int mTotalStep ;
	private ProgressDialog mProgressDialog ;

	private String mUserId ;

	/**
	 * Static, so one loader and its cache settings are shared by every instance of this page and
	 * all its tag icons.
	 */
	private static ListViewImgLoader mLoader = new ListViewImgLoader();

	private ArrayList<ItemData> mTestDatas = new ArrayList<>() ;
	private ProgressDialog mProgress ;

	/**
	 * Next server page to request; advanced only after a successful non-empty response, so a
	 * failed or empty fetch requests the same page again.
	 */
	private int pageNumber = 1;

	/**
	 * Keeps the last non-empty server title; it is shown in the top bar and reused as the toast
	 * text when too few tags are chosen.
	 */
	private String title="";

	/**
	 * Minimum number of tags to select, replaced by the server's select value on each successful
	 * fetch; zero or less lets completion skip sending tags.
	 */
	private int mMinTagNumber;

	/**
	 * Counts selections across all batches; it changes only on user clicks, not when a view is
	 * rebound to stored data.
	 */
	private int chooseTagNum=0;    //记录选中的tag数字

	//用来存放所有tag的array
	private ArrayList<ArrayList<TagItemData>> mDatas=new ArrayList<>();
	/**
	 * Index in mDatas of the batch on screen; -1 until the first batch loads, then always the last
	 * index right after a fetch.
	 */
	private int currentDatasIndex = -1;
	/**
	 * Items per row for odd rows (row 1, 3, ...) and even rows (row 2, 4, ...) in
	 * addContantViewNew.
	 */
	private int obbLineSize = 5;
	private int evenLineSize = 5;


	/**
	 * Fetches the next page of tags and, on the UI thread, applies title and minimum, appends a
	 * new batch and shows it. The progress dialog is shown before the thread starts and dismissed
	 * once the result is posted back.
	 */
	public void getTagsData()
	{
		if(mProgress != null)
			mProgress.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject reqJson = new JSONObject();
				try {
					// Request body is just the page number, for example {"page":1} on the first
					// call.
					reqJson.put("page", pageNumber);
					final PageDataInfo.RegisterPageTagInfo tagList=ServiceUtils.getRegisterTagList(reqJson);

					mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							if(mProgress != null)
								mProgress.dismiss();
							if(tagList!=null)
							{
                                // Code 0 is success, 10001 shows the server's own message, and any
                                // other code or a null result shows a generic failure toast.
                                if (tagList.code==0)
                                {
                                    if (TextUtils.isEmpty(tagList.title)==false)
									{
										title=tagList.title;
									}

									// Applied even when the tag list is empty, so the latest
									// response sets the minimum.
									mMinTagNumber=tagList.select;
									titleText.setText(title);
									if (tagList.RegisterTags != null && tagList.RegisterTags.size() > 0)
									{
										ArrayList<TagItemData> tagItemDatas = new ArrayList<>();
										mDatas.add(tagItemDatas);
										// Jumps to the new batch even if the user had stepped back
										// to an earlier one, because a fetch only happens from the
										// last batch.
										currentDatasIndex = mDatas.size() - 1;
										pageNumber++;
										for (int i = 0, len = tagList.RegisterTags.size(); i < len; i++) {
											TagItemData tagItemData = new TagItemData();
											tagItemData.mData = tagList.RegisterTags.get(i);
											tagItemDatas.add(tagItemData);
										}
										// Each entry wraps server tag data with its own selected
										// flag, initially false.
										addContantViewNew(getContext(),tagItemDatas);
									}
									else
									{
										Toast TagCountToast=Toast.makeText(getContext(), "获取tag为空数组", Toast.LENGTH_SHORT);
										TagCountToast.show();
									}
                                }
								else if (tagList.code==10001)
								{
									Toast TagCountToast=Toast.makeText(getContext(), tagList.msg, Toast.LENGTH_SHORT);
									TagCountToast.show();
								}
								else
								{
									Toast TagCountToast=Toast.makeText(getContext(), "获取tags失败", Toast.LENGTH_SHORT);
									TagCountToast.show();
								}
							}
							else
							{
								Toast TagCountToast=Toast.makeText(getContext(), "获取tags失败", Toast.LENGTH_SHORT);
								TagCountToast.show();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public RegisterChooseTagsPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public RegisterChooseTagsPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public RegisterChooseTagsPage(Context context) {
		super(context);
		initialize(context);
	}

	/**
	 * Builds the whole view tree in code, then starts the first tag fetch. All three constructors
	 * run this, so the views exist before any setter such as allowClose or setStep is called.
	 */
	public void initialize(Context context) {

		// Sets the shared loader to a 1 MB memory cache and 20 visible items; this repeats on each
		// new page instance.
		mLoader.setMemoryCacheSize(1024*1024);
		mLoader.setVisibleItemCount(20);

		final int MP = FrameLayout.LayoutParams.MATCH_PARENT ;
		final int WC = FrameLayout.LayoutParams.WRAP_CONTENT ;

		setBackgroundColor(0xFFF9C615);

		// White background image with bottom padding, so the page's yellow background stays
		// visible in a strip at the bottom.
		ImageView fontBg = new ImageView(context);
		fontBg.setPadding(0,0,0,Utils.getRealPixel(112));
		fontBg.setScaleType(ImageView.ScaleType.FIT_XY);
		fontBg.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(MP, MP);
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(fontBg, rl_lp);

		RelativeLayout topbar = new RelativeLayout(context) ;
		topbar.setId(R.id.register_choose_tags_topbar);
		topbar.setBackgroundColor(0xFF96A8D0);
		RelativeLayout.LayoutParams rl_lp1 = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(96));
		rl_lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(topbar,rl_lp1) ;
		{
			mCloseBtn = new TextView(context) ;
			mCloseBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			mCloseBtn.setTextColor(Color.WHITE);
			mCloseBtn.setText("退出");
			mCloseBtn.setOnClickListener(mOnClickListener);
			mCloseBtn.setVisibility(View.GONE);
			RelativeLayout.LayoutParams rl_lp2=new RelativeLayout.LayoutParams(WC,WC);
			rl_lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rl_lp2.addRule(RelativeLayout.CENTER_VERTICAL);
			rl_lp2.leftMargin=Utils.getRealPixel(20);
			topbar.addView(mCloseBtn,rl_lp2);

			backBtn = new ImageView(context) ;
			backBtn.setImageResource(R.drawable.back_btn_img_selector);
			backBtn.setOnClickListener(mOnClickListener) ;
			backBtn.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams rl_lp3=new RelativeLayout.LayoutParams(WC,WC);
			rl_lp3.addRule(RelativeLayout.CENTER_VERTICAL);
			rl_lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			topbar.addView(backBtn, rl_lp3);


			LinearLayout titleContainer = new LinearLayout(context) ;
			titleContainer.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout.LayoutParams rl_lp4=new RelativeLayout.LayoutParams(WC, WC);
			rl_lp4.addRule(RelativeLayout.CENTER_IN_PARENT);
			topbar.addView(titleContainer, rl_lp4);

			titleText = new TextView(context);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			titleText.setTextColor(Color.WHITE);
			titleText.setText("");
			titleText.setOnClickListener(mOnClickListener);
			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(WC, WC);
			ll_lp.gravity = Gravity.CENTER_HORIZONTAL;
			titleContainer.addView(titleText, ll_lp);

			mStepView = new TextView(context) ;
			mStepView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			mStepView.setTextColor(Color.WHITE);
			mStepView.setText("");
			mStepView.setOnClickListener(mOnClickListener) ;
			LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp1.gravity = Gravity.CENTER_HORIZONTAL;
			titleContainer.addView(mStepView,ll_lp1);
		}

		// Holds the current batch's scrolling tag grid, placed below the top bar;
		// addContantViewNew replaces its contents.
		tagSelectContainer = new RelativeLayout(context);
		RelativeLayout.LayoutParams rl_lp5 = new RelativeLayout.LayoutParams(MP, WC);
		rl_lp5.addRule(RelativeLayout.BELOW, topbar.getId());
		rl_lp5.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(tagSelectContainer, rl_lp5);

		mCompleteBtn = new TextView(context);
		// The id is set because the previous/next row is laid out ABOVE this view.
		mCompleteBtn.setId(R.id.register_choose_tags_complete);
		mCompleteBtn.setBackgroundColor(0xFFF0F0F0);
		mCompleteBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		mCompleteBtn.setTextColor(0xFFD9D9D9);
		mCompleteBtn.setGravity(Gravity.CENTER);
		mCompleteBtn.setText("完成");
		mCompleteBtn.setOnClickListener(mOnClickListener);
		RelativeLayout.LayoutParams rl_lp6 = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel2(120));
		rl_lp6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mCompleteBtn.setLayoutParams(rl_lp6);
		addView(mCompleteBtn);

		LinearLayout prevAndNextContainer = new LinearLayout(context);
		prevAndNextContainer.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams rl_lp7 = new RelativeLayout.LayoutParams(WC, WC);
		rl_lp7.addRule(RelativeLayout.ABOVE, mCompleteBtn.getId());
		rl_lp7.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rl_lp7.setMargins(0, 0, 0, Utils.getRealPixel(44));
		addView(prevAndNextContainer, rl_lp7);
		//上一批
		mPrevBtn = new LinearLayout(context);
		mPrevBtn.setOnClickListener(mOnClickListener);
		mPrevBtn.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams ll_lp2 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp2.gravity = Gravity.CENTER_VERTICAL;
		prevAndNextContainer.addView(mPrevBtn, ll_lp2);
		{
			ImageView arrowLeft = new ImageView(context);
			arrowLeft.setImageResource(R.drawable.register_page_choose_tag_arrow_left);
			LinearLayout.LayoutParams ll_lp3 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp3.gravity = Gravity.CENTER_VERTICAL;
			mPrevBtn.addView(arrowLeft, ll_lp3);

			TextView prev = new TextView(context);
			prev.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			prev.setTextColor(Utils.createColorStateList(0xFF98A9D0, 0x7F98A9D0));
			prev.setText("上一批");
			LinearLayout.LayoutParams ll_lp4 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp4.gravity = Gravity.CENTER_VERTICAL;
			ll_lp4.leftMargin = Utils.getRealPixel2(10);
			mPrevBtn.addView(prev, ll_lp4);
		}
		ImageView midline = new ImageView(context);
		midline.setImageResource(R.drawable.divierline);
		LinearLayout.LayoutParams ll_lp5 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp5.leftMargin = Utils.getRealPixel2(38);
		ll_lp5.rightMargin = Utils.getRealPixel2(38);
		ll_lp5.gravity = Gravity.CENTER;
		prevAndNextContainer.addView(midline,ll_lp5);
		//下一批
		mNextBtn = new LinearLayout(context);
		mNextBtn.setOnClickListener(mOnClickListener);
		mNextBtn.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams ll_lp6 = new LinearLayout.LayoutParams(WC, WC);
		ll_lp6.gravity = Gravity.CENTER_VERTICAL;
		prevAndNextContainer.addView(mNextBtn , ll_lp6);
		{
			TextView nextText = new TextView(context);
			nextText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			nextText.setTextColor(Utils.createColorStateList(0xFF98A9D0, 0x7F98A9D0));
			nextText.setText("下一批");
			LinearLayout.LayoutParams ll_lp7 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp7.gravity = Gravity.CENTER_VERTICAL;
			mNextBtn.addView(nextText,ll_lp7);

			ImageView arrowRight = new ImageView(context);
			arrowRight.setImageResource(R.drawable.register_page_choose_tag_arrow_right);
			LinearLayout.LayoutParams ll_lp8 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp8.gravity = Gravity.CENTER_VERTICAL;
			ll_lp8.leftMargin = Utils.getRealPixel2(10);
			mNextBtn.addView(arrowRight,ll_lp8);
		}

		// Created before getTagsData below so the first fetch can show it; it cannot be cancelled
		// by the user.
		mProgress = new ProgressDialog(context);
		mProgress.setCancelable(false);
		mProgress.setTitle(null);
		mProgress.setMessage("正在获取Tag...");

		getTagsData();
	}

	public String getSelectedTagParams()
	{
		StringBuilder stringBuilder = new StringBuilder() ;
		boolean isFirst = true ;
		for(int i = 0, size = mTestDatas.size(); i < size; i++)
		{
			if(mTestDatas.get(i).selected)
			{
				if(isFirst == false)
				{
					stringBuilder.append(",");
				}
				stringBuilder.append(mTestDatas.get(i).mTagData.utag_id);
				isFirst = false ;
			}
		}

		return stringBuilder.toString() ;

	}

	/**
	 * Joins the utag_id of every selected tag in every batch, in batch order, with commas. If
	 * fewer than mMinTagNumber are selected it returns "less" instead. Example: with a minimum of
	 * 3 and ids 7 and 9 selected it returns "less"; with 7, 9 and 12 selected it returns "7,9,12".
	 * With no minimum and nothing selected it returns an empty string.
	 */
	public String getSelectedTagParamsNew()
	{
		StringBuilder stringBuilder = new StringBuilder() ;
		boolean isFirst = true ;
		ArrayList<TagItemData> tagItemData;
		int count=0;  //总共选中了几个tag

		for (int i = 0,size=mDatas.size(); i < size; i++)
		{
			tagItemData=mDatas.get(i);
            // Batches are never null as added by getTagsData; this check only skips one
            // defensively.
            if (tagItemData!=null)
            {
                for(int j = 0,len=tagItemData.size(); j < len; j++)
                {
                    if(tagItemData.get(j).selected)
                    {
                        count++;
                        if(isFirst == false)
                        {
                            stringBuilder.append(",");
                        }
                        stringBuilder.append(tagItemData.get(j).mData.utag_id);
                        isFirst = false ;
                    }
                }
            }
		}

        if (count<mMinTagNumber)
        {
			stringBuilder.setLength(0);       //如果没有达到最少个数就返回"less"
			stringBuilder.append("less");
        }

		return stringBuilder.toString() ;

	}

	/**
	 * One listener serves the complete, close, back, previous and next controls and tells them
	 * apart by view identity.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == mCompleteBtn)
			{
				final String tsgsId = getSelectedTagParamsNew();

				// With no minimum the page closes without sending any tag selection; login target
				// is saved and onLogin called only when a listener is set.
				if (mMinTagNumber<=0)
				{
					XAlien.main.closePopupPage(RegisterChooseTagsPage.this);
					if(mOnLoginListener != null){
						Configure.setLoginTarget("login");		 //设置当前的状态
						Configure.saveConfig(getContext());
						mOnLoginListener.onLogin();
					}
				}
				else
				{
					// The server's title is used as the hint when too few tags are selected.
					if (tsgsId.equals("less"))
					{
						final Toast SelectTagCountToast=Toast.makeText(getContext(),title,Toast.LENGTH_SHORT);
						SelectTagCountToast.setGravity(Gravity.CLIP_VERTICAL,0,0);
						SelectTagCountToast.show();
					}
					else
					{

						mProgressDialog =  ProgressDialog.show(getContext(), "", "请稍后...");
						mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						mProgressDialog.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								JSONObject reqJson = new JSONObject();
								try {
									// Both values are sent as strings: the id from
									// setRegisterUserId and the comma-joined tag ids.
									reqJson.put("user_id", mUserId);
									reqJson.put("tag_id", tsgsId);
									final PageDataInfo.ResultMessage addTags = ServiceUtils.addTags(reqJson);
									mUIHandler.post(new Runnable() {
										@Override
										public void run() {
											if(mProgressDialog != null)
											{
												mProgressDialog.dismiss();
												mProgressDialog = null ;
											}
											// Only result 1 counts as success; a null response or
											// any other result shows a failure toast and leaves
											// the page open for another try.
											if(addTags != null && addTags.result == 1)
											{
												//游客模式登录
												if(mTotalStep == 3){
													TongJi.add_using_count_id(R.integer.游客模式_确认_绑定手机号第三页_完成按钮);
												}
												//注册模式登录
												else{
													TongJi.add_using_count_id(R.integer.注册页_下一步操作_完善信息页_下一步操作选tags页_完成操作);
												}
												// Marks the user as logged in with rule "*" and
												// saves the config before closing every popup page
												// and calling onLogin.
												Configure.setLoginTarget("login");		 //设置当前的状态
												Configure.setUserRule("*");
												Configure.saveConfig(getContext());
												XAlien.main.closeAllPopupPage();
												if(mOnLoginListener != null){
													mOnLoginListener.onLogin();
												}
											}
											else
											{
												Toast AddTagToast = Toast.makeText(getContext(), "添加tag失败", Toast.LENGTH_SHORT);
												AddTagToast.setGravity(Gravity.CLIP_VERTICAL,0,0);
												AddTagToast.show();
											}
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();

						return;
					}
				}

			}
			else if(v == mCloseBtn)
			{
				// The close button is only visible after allowClose(true).
				XAlien.main.closePopupPage(RegisterChooseTagsPage.this);
			}
			else if(v == backBtn)
			{
				//返回按钮不做处理
			}
			else if(v == mPrevBtn)
			{
				// Earlier batches are redrawn from mDatas without a new request, keeping their
				// selections.
				if(currentDatasIndex > 0)
				{
					currentDatasIndex--;
					Log.d("cgfstag","currentDatasIndex--->"+currentDatasIndex);
					addContantViewNew(getContext(),mDatas.get(currentDatasIndex));
				}
				else
				{
					Toast.makeText(getContext(),"没有上一批",Toast.LENGTH_SHORT).show();
				}
			}
			else if(v == mNextBtn)
			{
				//已加载过的批次直接显示，否则请求下一页
				if(currentDatasIndex < mDatas.size() - 1)
				{
					// Stepping forward to an already loaded batch needs no request; from the last
					// batch getTagsData fetches the next page.
					currentDatasIndex++;
					Log.d("cgfstag","currentDatasIndex--->"+currentDatasIndex);
					addContantViewNew(getContext(),mDatas.get(currentDatasIndex));
				}
				else
				{
					getTagsData();
				}
			}
		}
	};

	/**
	 * Always returns true and does nothing else, whatever the page state.
	 */
	@Override
	public boolean onBack() {
		return true;
	}

	/**
	 * Must be called before completion, since this id is sent with the selected tags.
	 */
	public void setRegisterUserId(String id)
	{
		mUserId = id ;
	}

	/**
	 * Needs the views built in initialize, which every constructor runs first.
	 */
	public void allowClose(boolean allowClose)
	{
		mCloseBtn.setVisibility(allowClose ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the step as "current/total", e.g. setStep(2, 3) shows "2/3"; if either value is zero
	 * or negative the label is cleared. The total also picks the statistics counter on completion.
	 */
	public void setStep(int currentStep, int totalStep)
	{
		mCurrentStep = currentStep ;
		mTotalStep = totalStep ;

		String step = "";
		if(mCurrentStep > 0 && mTotalStep > 0)
		{
			step = new StringBuilder().append(mCurrentStep).append("/").append(mTotalStep).toString();
		}

		mStepView.setText(step);
	}

	public void setOnLoginListener(OnLoginListener l)
	{
		mOnLoginListener = l ;
	}


	/**
	 * Inner class, so each item reads and updates the page's selection count, complete button and
	 * shared image loader. It draws a round icon, the tag name below it and a checkmark in the
	 * top-right corner when selected.
	 */
	public class TagItemView extends RelativeLayout
	{
		RoundedImageView icon ;
		TextView name ;
		ImageView selected ;

		/**
		 * Data this view shows; null until setInfo binds valid data, and clicks are ignored until
		 * then.
		 */
		TagItemData mTagItemData ;

		public TagItemView(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			initialize(context);
		}

		public TagItemView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initialize(context);
		}

		public TagItemView(Context context) {
			super(context);
			initialize(context);
		}

		public void initialize(Context context)
		{
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mTagItemData != null)
					{
						setSelect(!mTagItemData.selected, true);
					}
				}
			});

			final int WC = FrameLayout.LayoutParams.WRAP_CONTENT ;

			icon = new RoundedImageView(context) ;
			icon.setId(R.id.register_choose_tags_item_icon);
			icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			icon.setOval(true);
			RelativeLayout.LayoutParams rl_lp =new RelativeLayout.LayoutParams(Utils.getRealPixel2(128),Utils.getRealPixel2(128)) ;
			rl_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			addView(icon, rl_lp);

			name = new TextView(context);
			name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			name.setTextColor(0xFF999999);
			name.setText("tag");
			RelativeLayout.LayoutParams rl_lp1 = new RelativeLayout.LayoutParams(WC, WC);
			rl_lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rl_lp1.addRule(RelativeLayout.BELOW, icon.getId());
			rl_lp1.setMargins(0, Utils.getRealPixel(7), 0, 0);
			addView(name, rl_lp1);

			selected = new ImageView(context);
			selected.setImageResource(R.drawable.register_page_choose_tag_selected);
			selected.setVisibility(View.GONE);
			RelativeLayout.LayoutParams rl_lp2 = new RelativeLayout.LayoutParams(WC, WC);
			rl_lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rl_lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			addView(selected, rl_lp2);
		}

		/**
		 * Ignores null info or info without server data, leaving the placeholder "tag" text. It
		 * restores the stored selection without counting it again, then loads the icon at 128
		 * scaled pixels.
		 */
		public void setInfo(TagItemData info)
		{
			if(info != null && info.mData != null)
			{
				mTagItemData = info ;
				name.setText(mTagItemData.mData.name);
				setSelect(mTagItemData.selected, false);

				// Uses the icon view's hash code as the loader key and sets the bitmap when the
				// download finishes.
				mLoader.loadImage(icon.hashCode(), mTagItemData.mData.tag_img, Utils.getRealPixel2(128), new DnImg.OnDnImgListener() {
					@Override
					public void onProgress(String url, int downloadedSize, int totalSize) {

					}

					@Override
					public void onFinish(String url, String file, Bitmap bmp) {
						icon.setImageBitmap(bmp);

					}
				});
			}
		}

		/**
		 * Sets selection and checkmark, and repaints the complete button. isChangeNum is true only
		 * for user clicks, so the count moves only then. The button looks active once 5 or more
		 * tags are selected, whatever mMinTagNumber is. Example: the fifth click turns it blue
		 * with white text; deselecting one makes it grey again.
		 */
		public void setSelect(boolean select, boolean isChangeNum)
		{
			if (select==true)  //选中
			{
				if (isChangeNum==true)
				{
					chooseTagNum++;
				}
				if (chooseTagNum>=5)
				{
					mCompleteBtn.setBackgroundColor(0xFF96A8D0);
					mCompleteBtn.setTextColor(Color.WHITE);
				}
				else
				{
					mCompleteBtn.setBackgroundColor(0xFFF0F0F0);
					mCompleteBtn.setTextColor(0xFFD9D9D9);
				}
			}
			else    //取消选中
			{
				if (isChangeNum==true)
				{
					chooseTagNum--;
				}
				if (chooseTagNum<5)
				{
					mCompleteBtn.setTextColor(0xFFD9D9D9);
					mCompleteBtn.setBackgroundColor(0xFFF0F0F0);
				}
				else
				{
					mCompleteBtn.setTextColor(Color.WHITE);
					mCompleteBtn.setBackgroundColor(0xFF96A8D0);
				}
			}
			// Requires mTagItemData to be bound; both callers ensure it.
			mTagItemData.selected = select ;
			selected.setVisibility(select ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Dismisses the fetch progress dialog so it is not left showing after the page closes.
	 */
	@Override
	public void onClose() {
		if(mProgress != null)
		{
			mProgress.dismiss();
		}
		super.onClose();
	}

	/**
	 * Redraws the given batch as rows inside a horizontal scroll view. Rows alternate between
	 * obbLineSize and evenLineSize items. Even rows are indented 124 and odd rows 30 (scaled), and
	 * items after the first in a row get a 64 left margin. Example: 12 tags with both sizes 5 give
	 * rows of 5, 5 and 2, with the second row indented further.
	 */
	public void addContantViewNew(Context context,ArrayList<TagItemData> ress)
	{
		// Old views are discarded; selections are kept in the TagItemData objects, not in the
		// views.
		tagSelectContainer.removeAllViews();

		final int MP = FrameLayout.LayoutParams.MATCH_PARENT ;
		final int WC = FrameLayout.LayoutParams.WRAP_CONTENT ;

		HorizontalScrollView scrollView = new HorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(MP, WC);
		tagSelectContainer.addView(scrollView, rl_lp);

		LinearLayout mContantView = new LinearLayout(context);
		mContantView.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(WC, WC);
		scrollView.addView(mContantView,fl_lp);

		if (ress!=null && ress.size()>0)
		{
			final int len = ress.size();
			int size = len;
			int count = 0;
			int lineCount = 0;
			while(size > 0)
			{
				if(lineCount == 0)
				{
					count = obbLineSize;
				}
				else if(lineCount % 2 == 1)
				{
					count = obbLineSize;
				}
				else
				{
					count = evenLineSize;
				}

				size -= count;
				lineCount++;
			}

			int letMargins =Utils.getRealPixel(64);

			// The first row gets a 50 top margin, and its first item carries the 30 left margin
			// itself.
			LinearLayout rowContainer = new LinearLayout(getContext());
			rowContainer.setOrientation(LinearLayout.HORIZONTAL);
			rowContainer.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(WC, WC);
			ll_lp.topMargin =Utils.getRealPixel2(50);
			rowContainer.setLayoutParams(ll_lp);
			mContantView.addView(rowContainer);

			// There is one row now, an odd count, so the first row holds obbLineSize items.
			int lineItemCount = mContantView.getChildCount() % 2 == 0 ? evenLineSize : obbLineSize;

			TagItemView itemView = new TagItemView(getContext());
			itemView.setInfo(ress.get(0));
			LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp1.leftMargin =Utils.getRealPixel2(30);
			itemView.setLayoutParams(ll_lp1);
			rowContainer.addView(itemView);

			for(int i = 1; i < len; i++)
			{
				if(rowContainer.getChildCount() >= lineItemCount)
				{
					// Counts the row about to be added: with one row present the new one is row 2,
					// which is even.
					boolean isEvenLine = (mContantView.getChildCount() + 1) % 2 == 0;
					lineItemCount = isEvenLine ? evenLineSize : obbLineSize;
					rowContainer = new LinearLayout(getContext());
					rowContainer.setOrientation(LinearLayout.HORIZONTAL);
					rowContainer.setGravity(Gravity.CENTER_VERTICAL);
					LinearLayout.LayoutParams ll_lp2 = new LinearLayout.LayoutParams(WC, WC);

					// Later rows put their indent on the row itself and a 25 top margin, so their
					// first item has no margin of its own.
					ll_lp2.setMargins(isEvenLine ? Utils.getRealPixel(124) : Utils.getRealPixel(30), Utils.getRealPixel(25), 0, 0);
					rowContainer.setLayoutParams(ll_lp2);
					mContantView.addView(rowContainer);

					itemView = new TagItemView(getContext());
					itemView.setInfo(ress.get(i));
					LinearLayout.LayoutParams ll_lp3 = new LinearLayout.LayoutParams(WC, WC);
					itemView.setLayoutParams(ll_lp3);
					rowContainer.addView(itemView);
				}
				else
				{
					// Any item after the first in a row is spaced by letMargins.
					itemView = new TagItemView(getContext());
					itemView.setInfo(ress.get(i));
					LinearLayout.LayoutParams ll_lp4 = new LinearLayout.LayoutParams(WC, WC);
					ll_lp4.setMargins(letMargins, 0, 0, 0);
					itemView.setLayoutParams(ll_lp4);
					rowContainer.addView(itemView);
				}
			}
		}
	}

	/**
	 * Pairs one server tag with its selection flag; the same instance is reused each time its
	 * batch is redrawn.
	 */
	public class TagItemData
	{
		public PageDataInfo.RegisterPageTagData mData;
		public boolean selected = false ;
	}

	public class ItemData
	{
		public PageDataInfo.RegisterPageTagData mTagData ;
		public boolean selected = false ;
	}

}

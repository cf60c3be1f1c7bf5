/*
 * Shows a grid of interest tags fetched from the server and lets the user pick one to finish
 * creating a circle. The caller first calls setData with the circle name and icon path, which
 * starts CircleTagsTask; its result is appended to mDatas, the list handed to the adapter. Tapping
 * a tag stores it in mCurrentSelectInfo and moves the check icon to that item. The finish button
 * then runs EstablishCircleTask, which posts name, tag id and icon. On code 0 that task opens the
 * next page, closes this one, notifies the listener and sends a circle-list refresh event. Pause,
 * resume, stop and close are forwarded to the adapter's loader.
 */
package com.gardenix.common.circle;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.friendpage.OpusTagAdapter;
import com.gardenix.common.friendpage.OpusTagGridViewItemView;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Popup page built entirely in code, with no layout resource; every constructor funnels into
 * initialize.
 */
public class CircleEstablishChooseTagPage extends BasePage{
	private ImageView mBtnBack;
	private TextView mBtnOk;
	private TextView mTvTitle;
	private RelativeLayout mTopBarContainer;
	private LinearLayout llayout;
	private GridView mGridView;
	/**
	 * Circle name from setData, sent as the "name" field on creation, so it stays null if setData
	 * was never called.
	 */
	private String mContent;
	private String mImgPath;
	private ProgressDialog mDialog;
	private OpusTagAdapter mOpusTagAdapter;
	/**
	 * Item view currently showing the check icon, kept so the next tap can clear it; null until
	 * the first tap.
	 */
	private OpusTagGridViewItemView mCurView = null;
	/**
	 * Given to the adapter at construction; CircleTagsTask fills it and then calls
	 * notifyDataSetChanged.
	 */
	private List<PageDataInfo.InterestTagInfo> mDatas = new ArrayList<PageDataInfo.InterestTagInfo>();
	/**
	 * Selected tag; while it is null the finish button only shows a toast.
	 */
	private PageDataInfo.InterestTagInfo mCurrentSelectInfo = null;
	public CircleEstablishChooseTagPage(Context context) {
		super(context);
		initialize(context);
	}

	public CircleEstablishChooseTagPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public CircleEstablishChooseTagPage(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	/**
	 * Stores the inputs and starts the tag fetch; each call appends a fresh fetch to mDatas
	 * without clearing earlier entries.
	 */
	public void setData(String content, String imgPath) {
		mContent = content;
		mImgPath = imgPath;
		new CircleTagsTask().execute();
	}

	/**
	 * Builds the view tree: a top bar holding the title, back image and finish text, then a
	 * horizontally padded vertical layout holding a three-column grid. Every constructor runs it,
	 * so the adapter and listeners exist before any lifecycle callback.
	 */
	public void initialize(Context context) {
		this.setBackgroundColor(0xfff0f0f0);
		mDialog = new ProgressDialog(context);
		mDialog.setIcon(R.drawable.progressbar_anim_dark);
		mDialog.setCancelable(true);
		mDialog.setMessage("请稍后.....");
		//top
		mTopBarContainer = new RelativeLayout(context);
		// llayoutParams refers to this id 1004 through its BELOW rule, which keeps the grid under
		// the top bar; change both together.
		mTopBarContainer.setId(1004);
		mTopBarContainer.setBackgroundResource(R.drawable.framework_top_bar_bg);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		addView(mTopBarContainer, layoutParams);
		
		mTvTitle = new TextView(context);
		mTvTitle.setId(1003);
		mTvTitle.setText("选择兴趣类型");
		mTvTitle.setGravity(Gravity.CENTER);
		mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTvTitle.setTextColor(0xff666666);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTopBarContainer.addView(mTvTitle, layoutParams2);
		
		mBtnBack = new ImageView(context);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mBtnBack.setImageResource(R.drawable.framework_back_btn);
		mTopBarContainer.addView(mBtnBack, backParams);
		
		mBtnOk = new TextView(context);
		RelativeLayout.LayoutParams okParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		okParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		okParams.addRule(RelativeLayout.CENTER_VERTICAL);
		okParams.rightMargin = Utils.getRealPixel(33);
		mBtnOk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		mBtnOk.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		mBtnOk.setTextColor(0xff96a8d0);
		mBtnOk.setText("完成");
		mTopBarContainer.addView(mBtnOk, okParams);
		llayout = new LinearLayout(context);
		RelativeLayout.LayoutParams llayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		llayoutParams.addRule(RelativeLayout.BELOW, 1004);
		llayout.setPadding(Utils.getRealPixel(36), 0, Utils.getRealPixel(36), 0);
		llayout.setOrientation(LinearLayout.VERTICAL);
		llayout.setLayoutParams(llayoutParams);
		//GridView
		mGridView = new GridView(context);
		RelativeLayout.LayoutParams gvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mGridView.setNumColumns(3);
		mGridView.setVerticalScrollBarEnabled(false);
		mGridView.setHorizontalSpacing(Utils.getRealPixel(55));
		mGridView.setVerticalSpacing(Utils.getRealPixel(40));
		llayout.addView(mGridView, gvParams);
		addView(llayout);
		
		mOpusTagAdapter = new OpusTagAdapter(context, mDatas);
		mGridView.setAdapter(mOpusTagAdapter);
		
		initListener(context);
	}
	private void initListener(final Context context) {
		mOpusTagAdapter.setOnTagClickListener(new OpusTagAdapter.OnTagClickListener() {
			@Override
			public void onTagClick(View v, PageDataInfo.InterestTagInfo info) {
				mCurrentSelectInfo = info;
				OpusTagGridViewItemView SelectItem = (OpusTagGridViewItemView) v;
				// Only one item shows the check icon at a time: the previous view is cleared
				// before the tapped one is marked and remembered.
				if (mCurView != null) {
					mCurView.setSelectIconShow(false);
				}
				SelectItem.setSelectIconShow(true);
				mCurView = (OpusTagGridViewItemView)v;
			}
		});
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mCurrentSelectInfo == null) {
					DialogUtils.showToast(getContext(), "未选择分类", 0, 0);
				} else {
					// Argument order matters: EstablishCircleTask reads params[0] as the name,
					// params[1] as the icon path and params[2] as the tag id.
					new EstablishCircleTask().execute(mContent, mImgPath, mCurrentSelectInfo.tagId);
				}
			}
		});
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				XAlien.main.closePopupPage(CircleEstablishChooseTagPage.this);
			}
		});
	}

	/**
	 * Runs getTags off the UI thread; a null or empty result, which includes any exception caught
	 * in getTags, leaves the grid unchanged and shows no message.
	 */
	public class CircleTagsTask extends AsyncTask<Void, Void, ArrayList<PageDataInfo.InterestTagInfo>> {
		@Override
		protected ArrayList<PageDataInfo.InterestTagInfo> doInBackground(Void... params) {
			return getTags();
		}
		@Override
		protected void onPostExecute(ArrayList<PageDataInfo.InterestTagInfo> datas) {
			if (datas != null && datas.size() > 0) {
				mDatas.addAll(datas);
				mOpusTagAdapter.notifyDataSetChanged();
				super.onPostExecute(datas);
			}
		}
	}

	private class EstablishCircleTask extends AsyncTask<String, Void, CircleInfo.YONSuccessInfo> {
		@Override
		protected CircleInfo.YONSuccessInfo doInBackground(String... params) {
			return establishCircle(params[0], params[1], params[2]);
		}
		@Override
		protected void onPostExecute(CircleInfo.YONSuccessInfo info) {
			// A null info means establishCircle caught an exception or the service returned
			// nothing; code 0 is the only success, and any other code shows the server's message.
			if (info != null) {
				if (info.code == 0) {
					TongJi.add_using_count_id(R.integer.圈子首页_创建圈子_下一步_完成创建成功_选择圈子兴趣类型);
					Log.i("devTag", "圈子首页／创建圈子／下一步／完成，创建成功（选择圈子兴趣类型）");
					DialogUtils.showToast(getContext(), "创建成功", 0, 1);
					IPage popupPage = PageLoader.loadPage(1280091, getContext());
					XAlien.main.popupPage(popupPage);
					// result is parsed as an integer circle id and handed to the newly shown page
					// before this page closes itself.
					popupPage.callMethod("getCircleId", Integer.valueOf(info.result));
					XAlien.main.closePopupPage(CircleEstablishChooseTagPage.this);
					if (mCreateCircleCompleteListener != null) {
						mCreateCircleCompleteListener.onComplete();
					}
					Event.sendEvent(EventId.REFRESH_CIRCLE_LIST);
				} else {
					TongJi.add_using_count_id(R.integer.圈子首页_创建圈子_下一步_完成创建失败_选择圈子兴趣类型);
					Log.i("devTag", "圈子首页／创建圈子／下一步／完成，创建失败（选择圈子兴趣类型）");
					DialogUtils.showToast(getContext(), info.message, 0, 0);
				}
			} else {
				TongJi.add_using_count_id(R.integer.圈子首页_创建圈子_下一步_完成创建失败_选择圈子兴趣类型);
				Log.i("devTag", "圈子首页／创建圈子／下一步／完成，创建失败（选择圈子兴趣类型）");
				DialogUtils.showToast(getContext(), "创建失败", 0, 0);
			}
			super.onPostExecute(info);
		}
	}
	
	/**
	 * Builds the request body with keys name, qtag_id and quan_icon and calls the service
	 * directly; it runs on EstablishCircleTask's background thread. Any exception is printed and
	 * yields null.
	 */
	public CircleInfo.YONSuccessInfo establishCircle(String circleName, String imgPath, String tagId) {
		CircleInfo.YONSuccessInfo info = null;
		JSONObject postJson = new JSONObject();
		try
		{
			postJson.put("name", circleName);
			postJson.put("qtag_id", tagId);
			postJson.put("quan_icon", imgPath);
			info = ServiceUtils.establishCircle(postJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * Optional; checked for null before onComplete runs after a successful creation.
	 */
	OnCreateCircleCompleteListener mCreateCircleCompleteListener;
	public void setOnCreateCircleCompleteListener(OnCreateCircleCompleteListener listener) {
		mCreateCircleCompleteListener = listener;
	}
	public interface OnCreateCircleCompleteListener {
		public void onComplete();
	}
	/**
	 * Sends only the login token and returns the service's tag list, or null when anything throws;
	 * called from CircleTagsTask's background thread.
	 */
	public ArrayList<PageDataInfo.InterestTagInfo> getTags() {
		ArrayList<PageDataInfo.InterestTagInfo> tagInfos = null;
		JSONObject postJson = new JSONObject();
		try
		{
			postJson.put("access_token", Configure.getLoginToken());
			tagInfos = ServiceUtils.getTags(postJson);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return tagInfos;
	}
	@Override
	public void onStop() {
		// No null check is needed here because every constructor runs initialize, which creates
		// the adapter.
		mOpusTagAdapter.closeLoader();
		super.onStop();
	}
	@Override
	public void onPause() {
		if(mOpusTagAdapter != null)
			mOpusTagAdapter.pauseLoader();
		super.onPause();
	}
	@Override
	public void onResume() {
		if(mOpusTagAdapter != null)
			mOpusTagAdapter.resumeLoader();
		super.onResume();
	}
	@Override
	public void onClose() {
		if(mOpusTagAdapter != null)
			mOpusTagAdapter.closeLoader();
		super.onClose();
	}
}

/*
 * Shows a paged list of the users that a given user follows, and lets the viewer unfollow an entry
 * after confirming in a bottom popup. setData stores the user id and starts a background fetch of
 * page 1. Each fetch appends its results to the shared data list, which the adapter renders
 * through FriendListItem rows; pulling up fetches the next page. An unfollow runs the network call
 * on a worker thread, then posts the removed FriendInfo to mHandler so the list changes on the UI
 * thread. Leaving the page sends a refresh event if any unfollow succeeded.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.PageDataInfo.FriendInfo;
import com.velrivex.common.serverapi.PageDataInfo.ResultMessage;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

public class CareFriendListPage extends BasePage{
	
	
	/**
	 * Builds the view tree and wires the listeners through initialize, so mListView and adapter
	 * exist before setData or any fetch result arrives.
	 */
	public CareFriendListPage(Context context) {
		super(context);
		initialize(context);
	}

	public CareFriendListPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CareFriendListPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public static final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
	public static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	
	private PullupRefreshListview mListView;
	private String mUserId;
	private TitleBarView mTitleView;
	private LinearLayout llayout;
	
	/**
	 * Backing list shared with the adapter by reference; every change to it must be followed by
	 * notifyDataSetChanged on the UI thread.
	 */
	private List<FriendInfo> data = new ArrayList<PageDataInfo.FriendInfo>();
	private CareFriendListAdapter adapter;
	/**
	 * Set to true after any successful unfollow; it decides whether leaving the page sends
	 * REFRESH_AFTER_EDIT_FOLLOW.
	 */
	private boolean isChange = false;
	public void setData(String userId){
		// An empty or null id is ignored, so no fetch starts and mUserId keeps its previous value.
		if(TextUtils.isEmpty(userId)){
			return;
		}
		this.mUserId = userId;
		// The page number travels as a string because the task takes String varargs;
		// doInBackground parses it back with Integer.parseInt.
		new ReqDataTask().execute(userId,"1");
	}
	/**
	 * Count of pages loaded so far. It rises only when a page returns at least one item, so the
	 * next pull-up asks for curPageNum + 1, e.g. "2" after page 1 filled the list.
	 */
	private int curPageNum = 0;
	class ReqDataTask extends AsyncTask<String, Void, List<FriendInfo>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected List<FriendInfo> doInBackground(String... params) {
			return ReqData.reqCareListData(params[0], Integer.parseInt(params[1]));
		}

		@Override
		protected void onPostExecute(List<FriendInfo> result) {
			// Always stops the loading indicator first, whether the page was empty, null or
			// filled.
			mListView.refreshFinish();
			if(result  != null && result.size()>0){
				curPageNum ++;
				// Results are appended as they are, with no check for entries already in data.
				for(FriendInfo info : result){
					data.add(info);
				}
				adapter.notifyDataSetChanged();
				
				// No divider for zero or one item; with two or more the divider is 1 pixel high.
				if(data.size()<=1){
					mListView.setDividerHeight(0);
				}else{
					mListView.setDividerHeight(1);
				}
				super.onPostExecute(result);
			}else{
				// A null or empty page is taken as the end of the list; curPageNum stays
				// unchanged.
				mListView.setHasMore(false);
			}
			
		}
		
	}
	private void initialize(Context context) {
		// Opaque white background, then views before listeners, because initListener attaches to
		// mListView and mTitleView created in initView.
		setBackgroundColor(0xffffffff);
		initView(context);
		initListener(context);
	}
	private void initView(Context context) {
		RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(MP, MP);
		llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.VERTICAL);
		llayout.setLayoutParams(rparams);
		
		
		mTitleView = new TitleBarView(context);
		mTitleView.setTitle("关注");
		RelativeLayout.LayoutParams l1Params = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(96));
		llayout.addView(mTitleView, l1Params);
		
		mListView = new PullupRefreshListview(context);
		RelativeLayout.LayoutParams l2Params = new RelativeLayout.LayoutParams(MP, MP);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		llayout.addView(mListView, l2Params);
		addView(llayout);
		
		// The adapter gets the same data list that ReqDataTask appends to and mHandler removes
		// from.
		adapter = new CareFriendListAdapter(context, data);
		mListView.setAdapter(adapter);
		
		adapter.setOnCancelClickListener(new CareFriendListAdapter.OnCancelClickListener() {
			
			@Override
			public void onCancelCilck(final FriendInfo friendInfo) {
				showBottom(friendInfo);
			}
		});
		
	}

	private void initListener(Context context) {
		mListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener(){

			@Override
			public void onPullupRefresh() {
				// Pull-up only loads more once the first page has filled the list, so the first
				// request must come from setData.
				if(data.size()>0){
					new ReqDataTask().execute(mUserId,String.valueOf(curPageNum+1));
					mListView.isLoadingMore();
				}
			}});
		
		mTitleView.setOnBackBtnClickListener(new TitleBarView.OnBackBtnClickListener() {
			
			@Override
			public void onBackClick(View v) {
				AppContext.close(CareFriendListPage.this);
				if(isChange){
					// Passes the remaining follow count with the event; the onBack path sends the
					// same event with no count.
					Event.sendEvent(EventId.REFRESH_AFTER_EDIT_FOLLOW , data.size());
				}
			}
		});
		
	}
	
	/**
	 * Created on the thread that builds the page, so the removal and the adapter refresh run there
	 * rather than on the worker thread that sent the message.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what == 1 && msg.obj != null){
				// List.remove(Object) drops the first entry equal to the posted FriendInfo; if
				// none matches, the list is left as it was.
				data.remove(msg.obj);
				adapter.notifyDataSetChanged();
			}
			
			
		}
		
	};
	
	private void showBottom(final FriendInfo friendInfo){
		final BottomPopuWindow b = new BottomPopuWindow(getContext());
		b.setTitle("是否取消关注");
		b.addCustomBtn("确定", false, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes at once; the unfollow then runs off the UI thread because
				// reqCancelCare is a blocking request.
				b.dismiss();
				new Thread(new Runnable() {
					@Override
					public void run() {
						ResultMessage result = ReqData.reqCancelCare(mUserId, friendInfo.userId);
						// Only a non-null result with code 0 counts as success. On any other
						// outcome nothing is posted, so the row stays and isChange is not set.
						if(result != null && result.code == 0){
							TongJi.add_using_count_id(R.integer.我的_关注_取消关注);
							isChange = true;
							Message msg = new Message();
							msg.what = 1;
							msg.obj = friendInfo;
							
							mHandler.sendMessage(msg);
						}
					}
				}).start();
			}
		});
		b.show(this);
	}

	@Override
	public boolean onBack() {
		if(isChange){
			Event.sendEvent(EventId.REFRESH_AFTER_EDIT_FOLLOW);
		}
		return super.onBack();
	}

	@Override
	public void onStop() {
		// Closes the adapter's image loader before the base class stops the page.
		adapter.closeLoader();
		super.onStop();
	}
	
	/**
	 * One list row: a hidden 20-unit spacer on top, then a 136-unit horizontal row with the
	 * avatar, a weighted text column and the follow-state button, then a 1-pixel divider line.
	 */
	public static class FriendListItem extends LinearLayout{
		public FriendListItem(Context context, AttributeSet attrs,
				int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			initialize(context);
		}
		
		public FriendListItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initialize(context);
		}
		
		public FriendListItem(Context context) {
			super(context);
			initialize(context);
		}
		
		private ImageView ivIcon;
		private ImageView ivLevel;
		public ImageView btnCancelCare;
		private TextView line;
		private PageDataInfo.FriendInfo mInfo;
		private TextView tvNickName;
		private TextView tvSign , textView1 , textView2 , tvBlank;
		private ImageView imageSex;
		private LinearLayout llayout , llayout1;
		
		private void initialize(Context context) {
			initView(context);
			initListener(context);
		}
		
		
		private void initView(Context context) {
			setBackgroundColor(0xfff0f0f0);
			setOrientation(LinearLayout.VERTICAL);
			
			// Hidden by default; setBlankVisibility lets the adapter show it as a gap above the
			// row.
			tvBlank = new TextView(context);
			tvBlank.setBackgroundColor(0xfff0f0f0);
			LayoutParams tp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(20));
			tvBlank.setVisibility(View.GONE);
			addView(tvBlank, tp);
			
			llayout = new LinearLayout(context);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(136));
			llayout.setOrientation(LinearLayout.HORIZONTAL);
			llayout.setBackgroundResource(R.drawable.textview_white_selector3);
			llayout.setGravity(Gravity.CENTER_VERTICAL);
			addView(llayout , layoutParams);
			ivIcon = new ImageView(context);
			LayoutParams lpParams = new LayoutParams(Utils.getRealPixel(96), Utils.getRealPixel(96));
			lpParams.leftMargin = Utils.getRealPixel(30);
			lpParams.gravity = Gravity.CENTER_VERTICAL;
			ivIcon.setImageResource(R.drawable.avatar_icon_default_bg);
			llayout.addView(ivIcon, lpParams);
			
			llayout1 = new LinearLayout(context);
			// Zero width with weight 1 makes the text column take all the space left between the
			// avatar and the button.
			LayoutParams ll1 = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
			ll1.leftMargin = Utils.getRealPixel(23);
			ll1.weight = 1;
			ll1.gravity = Gravity.CENTER_VERTICAL;
			llayout1.setOrientation(LinearLayout.VERTICAL);
			llayout1.setLayoutParams(ll1);
			LinearLayout l1 = new LinearLayout(context);
			LayoutParams lparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lparams.gravity = Gravity.CENTER_VERTICAL;
			l1.setOrientation(LinearLayout.HORIZONTAL);
			llayout1.addView(l1, lparams);
			

			tvNickName = new TextView(context);
			LayoutParams lp3Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tvNickName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.name_size));
			tvNickName.setTextColor(0xff333333);
			tvNickName.getPaint().setFakeBoldText(true);
			l1.addView(tvNickName, lp3Params);
			
			textView1 = new TextView(context);
			LayoutParams textView1Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			textView1.setVisibility(View.GONE);
			l1.addView(textView1, textView1Params);
			
			textView2 = new TextView(context);
			LayoutParams textView2Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textView2.setVisibility(View.GONE);
			l1.addView(textView2, textView2Params);
			
			
			imageSex = new ImageView(context);
			LayoutParams lpseParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpseParams.leftMargin = Utils.getRealPixel(5);
			lpseParams.gravity = Gravity.CENTER_VERTICAL;
			l1.addView(imageSex, lpseParams);
			
			ivLevel = new ImageView(context);
			ivLevel.setVisibility(View.GONE);
			LayoutParams lp2Params = new LayoutParams(WC, WC);
			lp2Params.leftMargin = Utils.getRealPixel(5);
			lp2Params.gravity = Gravity.CENTER_VERTICAL;
			l1.addView(ivLevel, lp2Params);
			
			tvSign = new TextView(context);
			LayoutParams lpsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpsParams.topMargin = Utils.getRealPixel(12);
			lpsParams.gravity = Gravity.CENTER_VERTICAL;
			tvSign.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sign_size));
			tvSign.setTextColor(0xff808080);
			tvSign.setText("");
			// Keeps the signature on one line and cuts overflow with an ellipsis at the end.
			tvSign.setSingleLine();
			tvSign.setEllipsize(TextUtils.TruncateAt.END);
			llayout1.addView(tvSign, lpsParams);
			llayout.addView(llayout1);
			
			btnCancelCare = new ImageView(context);
			LayoutParams lp4Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp4Params.gravity = Gravity.CENTER_VERTICAL;
			lp4Params.rightMargin = Utils.getRealPixel(30);
			btnCancelCare.setImageResource(R.drawable.care_friend_list_selector);
			llayout.addView(btnCancelCare, lp4Params);
			
			line = new TextView(context);
			LayoutParams line1Params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			line.setBackgroundColor(0xffededed);
			addView(line, line1Params);
		}


		private void initListener(Context context) {
			ivIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Opens the profile page for this row's user. The page is popped up even when
					// mInfo is null; only the setData call is skipped then.
					IPage page = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
					AppContext.popup(page);
					if(null != mInfo){
						page.callMethod("setData", mInfo.userId);
					}
				}
			});
		}
		
		public void setData(FriendInfo info,ListViewImgLoader mLoader){
			if(info == null)
				return;
			// Rebinds only when the row gets a different FriendInfo, so a recycled row shown again
			// for the same item does not reset its views or reload the avatar.
			if(!info.equals(mInfo)){
				mInfo = info;
				tvNickName.setText(info.nickname);		//昵称
				
				if(TextUtils.isEmpty(info.signature)){
					tvSign.setVisibility(View.GONE);
				}else{
					tvSign.setVisibility(View.VISIBLE);
					tvSign.setText(info.signature);		//签名
				}
				
				// Any userSex other than the exact male string, null included, gets the female
				// icon.
				if("男".equals(info.userSex)){		
					imageSex.setImageResource(R.drawable.user_male_icon);
				}else{
					imageSex.setImageResource(R.drawable.user_female_icon);
				}
				
				// The level image is set, but ivLevel stays GONE because nothing here makes it
				// visible.
				ivLevel.setImageResource(BitmapUtil.getCCLevelLv(info.userLv));
				
				// Only "follow" and "both" change the button image; any other state leaves the
				// image from the previous binding.
				if("follow".equals(info.state)){
					btnCancelCare.setImageResource(R.drawable.care_friend_list_selector);
				}else if("both".equals(info.state)){
					btnCancelCare.setImageResource(R.drawable.fans_list_page_cared_selector);
				}
				
				
				
				
				// Resets the avatar before the async load so a recycled row does not keep showing
				// the previous user's picture while the download runs.
				ivIcon.setImageResource(R.drawable.avatar_icon_default_bg);
				// Requests are keyed by the ImageView's hashCode; on finish, a non-null bitmap is
				// rounded by BitmapUtil before display and a null one leaves the default avatar.
				mLoader.loadImage(ivIcon.hashCode(), info.userIcon, 200, new DnImg.OnDnImgListener() {
					
					@Override
					public void onProgress(String url, int downloadedSize, int totalSize) { }
					
					@Override
					public void onFinish(String url, String file, Bitmap bmp) {
						if(bmp != null){
							Bitmap refinedBmp = BitmapUtil.toRoundBitmap(bmp);
							ivIcon.setImageBitmap(refinedBmp);
						}
					}
				});
			}
		}
		
		public void setBlankVisibility(int visibility){
			tvBlank.setVisibility(visibility);
		}
		
		private boolean isCared = true;
		/**
		 * On message 1 it reads mInfo.state, so mInfo must already be bound or the read throws;
		 * both branches set the same care selector image.
		 */
		private Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					if("both".equals(mInfo.state)){
						btnCancelCare.setImageResource(R.drawable.fans_list_page_care_selector);
					}else{
						btnCancelCare.setImageResource(R.drawable.fans_list_page_care_selector);
					}
				}
				
				if(msg.what == 2){
				}
			}
		};
		
	}
}

/*
 * Shows a bottom action sheet for one nearby user with follow or unfollow, report and cancel
 * actions, sliding it up on creation and down before the page closes itself through
 * AppContext.close. The caller hands in the user through getdatafromitem, which posts message 291
 * so the handler labels the follow button from data.text and data.attention_state. A follow tap
 * runs the add or cancel request on a new thread, then flips data.attention_state and starts
 * CheckFollowStateTask to fetch the server's label text. Report builds a complaint URL from the
 * user id and opens it in a web page. The isfinsh flag lets only the first closing action run the
 * slide-down.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.meetpage.foodieData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class NearItemMorePage extends BasePage
{

	public NearItemMorePage(Context context)
	{
		super(context);
		mContext = context;
		init(mContext);
	}

	public NearItemMorePage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		init(mContext);
	}

	public NearItemMorePage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		init(mContext);
	}
	RelativeLayout back,bottomdialog;
	LinearLayout report,cancel,add_tention;
	Context mContext;
	Handler mHandler;
	foodieData data;
	int curposition;
	CircleInfo.YONSuccessInfo info;
	static boolean refleshtag = false;
	/**
	 * Static, so the value last passed to getdatafromitem is shared by every instance.
	 */
	static boolean addstate = false;
	private String mUserId = Configure.getLoginUid();
	
	
 /**
  * Stores the user and position that the button handlers and CheckFollowStateTask read, then posts
  * message 291 so the label is refreshed on mHandler's thread rather than the caller's.
  */
 public void getdatafromitem(foodieData data,int position,boolean addstatestring) 
 {
	this.data = data;
	this.curposition = position;
	addstate = addstatestring;
	mHandler.sendEmptyMessage(291);
 }
	
	
	/**
	 * Inflates the sheet into this page, wires the four buttons to one shared Mylistener, builds
	 * the handler and starts the slide-up.
	 */
	void init(Context context)
	{
		RelativeLayout root = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.near_item_more, null);
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(root, lps);
		Mylistener mylistener = new Mylistener();
		back = (RelativeLayout) root.findViewById(R.id.back);
		back.setOnClickListener(mylistener);
		
		bottomdialog = (RelativeLayout) root.findViewById(R.id.bottomdialog);
		report = (LinearLayout) root.findViewById(R.id.report);
		cancel = (LinearLayout) root.findViewById(R.id.cancel);
		add_tention = (LinearLayout) root.findViewById(R.id.add_attention);
		report.setOnClickListener(mylistener);
		cancel.setOnClickListener(mylistener);
		add_tention.setOnClickListener(mylistener);

		// Created inside init, so it is bound to the looper of the thread that constructs the
		// page.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				if(msg.what == 291)
				{
					TextView attention_state = (TextView) add_tention.findViewById(R.id.attention_state);
					attention_state.setText(data.text);
					// Followed users get grey text with no icon; others get the selector colour
					// with an add icon on the left, whose bounds must be set because
					// setCompoundDrawables does not size drawables itself.
					if(data.attention_state)
					{
						attention_state.setTextColor(0xff666666);
						attention_state.setCompoundDrawables(null, null, null, null);
					}else{
						attention_state.setTextColor(getResources().getColor(R.color.cupid_start_chat_txt_selector));
						Drawable mDrawable = mContext.getResources()
							.getDrawable(R.drawable.near_more_add_img_selector);
							mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
							attention_state.setCompoundDrawables(mDrawable,null,null,null);
					}
			
				}
				
				if(msg.what ==819)
				{
					DialogUtils.showToast(mContext, "举报失败", 1, 0);
				}
				
				// Shows a failure toast when obj is the empty string, otherwise a success toast
				// when info.message matches either success text, or else info.message itself.
				if(msg.what == 546)  {
                   
					String str = msg.obj.toString();
					if("".equals(str)){
						DialogUtils.showToast(mContext, "举报失败", 1, 0);
					}else{
						if("举报成功".equals(info.message)||"success".equals(info.message))
						{
							DialogUtils.showToast(mContext, "举报成功", 0, 1);		
						}else{
							DialogUtils.showToast(mContext,info.message,0,0);
						}
					}
					
			
			}
				
				super.handleMessage(msg);
			}
		};
		
		doanimation();
	}
	
	/**
	 * Slides the sheet up from one full own-height below its place to its laid-out position in 300
	 * ms.
	 */
	private void doanimation()
	{
		final TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f
				,TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		ta.setDuration(300);
		ta.setFillAfter(false);
		bottomdialog.startAnimation(ta);
	}
	/**
	 * True until the first closing action starts the slide-down, then false so repeated taps or
	 * back presses cannot start it again.
	 */
	boolean isfinsh = true;
	
	/**
	 * True only when the service returns a non-null result with code 0; any exception is logged
	 * and reported as false.
	 */
	private boolean reqAddFollow(String uid, String fuid) {
		JSONObject json = new JSONObject();
		try {
			json.put("friend_id", fuid);
			PageDataInfo.ResultMessage reInfo = ServiceUtils.toAddCare(json);
			if (reInfo != null) {
				if (reInfo.code == 0) {
					return true;
				}
			}
		} catch (Exception e) {
			Log.i("abc", "Exception:"+e);
			e.printStackTrace();
		}
		return false;
	}
	 /**
	  * Same contract as reqAddFollow, using the cancel-care call.
	  */
	 private boolean reqCancelCare(String uid, String fuid) {
			JSONObject json = new JSONObject();
			try {
				json.put("friend_id", fuid);
				PageDataInfo.ResultMessage reInfo = ServiceUtils
						.toCancelCare(json);
				if (reInfo != null) {
					if (reInfo.code == 0) {
						return true;
					}
				}
			} catch (Exception e) {
				Log.i("abc", "Exception:"+e);
				e.printStackTrace();
			}
			return false;
	}
	
	/**
	 * Fetches the follow label in the background and, on a non-null result, stores it in data.text
	 * and restyles the attention text inside view v; a null result leaves everything unchanged.
	 */
	class CheckFollowStateTask extends AsyncTask<String, Void, PageDataInfo.FollowStateInfo>
	{
		private View v;
		private int p ;
		
		public CheckFollowStateTask(View v,int p)
		{
			this.v = v;
			this.p = p;
		}

		@Override
		protected PageDataInfo.FollowStateInfo doInBackground(String... params) {
			JSONObject json = new JSONObject();
			PageDataInfo.FollowStateInfo info = null;
			try {
				// Callers pass (own uid, target uid), so params[1] is the target user id and
				// params[0] is not read.
				json.put("f_user_id", params[1]);
				info = ServiceUtils.getFollowState(json);
			} catch (Exception e) {
				Log.i("abc", "Exception:"+e);
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPostExecute(PageDataInfo.FollowStateInfo result) {
			if(result != null)
			{
				data.text = result.uiText;
				TextView attention_state = (TextView) v.findViewById(R.id.attention_state);
				attention_state.setText(result.uiText);
				// Styling follows data.attention_state, which the click handler flips before
				// starting this task, not the fetched result.
				if(data.attention_state)
				{
					attention_state.setTextColor(0xff666666);
					attention_state.setCompoundDrawables(null, null, null, null);
				}else{
					attention_state.setTextColor(getResources().getColor(R.color.cupid_start_chat_txt_selector));
					Drawable mDrawable = mContext.getResources()
		 					.getDrawable(R.drawable.cupid_add_care_img_selector);
					mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
					attention_state.setCompoundDrawables(mDrawable,null,null,null);
				}		
				super.onPostExecute(result);
			}
		}

	
		
	}
	/**
	 * Slides the sheet down by its own height in 300 ms and closes the page when that animation
	 * ends.
	 */
	private void downanimation()
	{
		final TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
			,TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
			ta.setDuration(300);
			ta.setFillAfter(false);
			bottomdialog.startAnimation(ta);
			ta.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					AppContext.close(NearItemMorePage.this);
				}
			});
	}
	@Override
	public boolean onBack() {
		if(isfinsh)
		{
			downanimation();
			isfinsh = false;
		}
		return true;
	}
	
	

	class Mylistener implements View.OnClickListener
	{

		@Override
		public void onClick(final View v) {
			
			switch (v.getId()) {
			case R.id.back:
				if(isfinsh)
				{
					downanimation();
					isfinsh = false;
				}
				break;
			case R.id.add_attention:
				//关注TA的数据
				TongJi.add_using_count_id(R.integer.遇见_附近页_加关注);
				
				// Tapping follow on one's own id only shows a toast and leaves the sheet open.
				if(mUserId.equals(data.userId)) {
					DialogUtils.showToast(mContext, "不能自己关注自己", 0, 0);
					return ;
				}
				// Network calls run off the UI thread and toasts are posted back through mHandler;
				// followed users get a cancel request, others an add request.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						if(data.attention_state){
							boolean isFollow = reqCancelCare(mUserId, data.userId);
							if(isFollow) {
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										DialogUtils.showToast(mContext, "取消关注成功", 0, 1);
									}
								});
								
								// Flipped only after a successful request, so a failed call leaves
								// both the state and the label as they were.
								data.attention_state = false;
								new CheckFollowStateTask(v,curposition).execute(mUserId,data.userId);
							}
						}else{
							boolean isFollow = reqAddFollow(mUserId, data.userId);
							if(isFollow) {
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										DialogUtils.showToast(mContext, "关注成功", 0, 1);
									}
								});
								
								data.attention_state = true;
								
								new CheckFollowStateTask(v,curposition).execute(mUserId,data.userId);
							}
						}
					
						
					}
				}).start();
				
				// The sheet starts closing at once, without waiting for the request thread.
				if(isfinsh)
				{
					downanimation();
					isfinsh = false;
				}
				
				
				break;
				
				
			case R.id.cancel:
				if(isfinsh)
				{
					downanimation();
					isfinsh = false;
				}				
				break;
			case R.id.report:
				
				if(isfinsh)
				{
					// Report only acts while the sheet is not already closing; a JSON error is
					// just logged and the complaint URL is still built from whatever the object
					// holds.
					JSONObject json = new JSONObject();
					try {
						json.put("cmp_type", "user_complain");
						json.put("cmp_content_id", data.userId);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					String  tmpUrl = ServiceUtils.complain(json);
					
					// The web page is popped up first, then loadUrl is called on it with the
					// complaint URL.
					IPage page = PageLoader.loadPage(PageLoader.PAGE_WEB, getContext());
					AppContext.popup(page, true);
					page.callMethod("loadUrl", tmpUrl);
				  
					downanimation();
					isfinsh = false;
				}
				
				break;

			default:
				break;
			}
			
		}
		
	}


}

/*
 * A bottom-sheet popup page that slides its dialog up when built and offers three actions for the
 * user shown: follow or unfollow, report, or close. getdatafromitem stores the item and posts a
 * message to mHandler, which draws the follow label from data.text and data.attention_state. A
 * follow tap calls reqAddFollow or reqCancelCare on a worker thread, flips data.attention_state,
 * then runs CheckFollowStateTask to reload the label text from the server. Each close path goes
 * through downanimation behind the isfinsh flag, so the slide-down and closePopupPage start at
 * most once. init must run before getdatafromitem, because mHandler is created there.
 */
package com.gardenix.common.friendbytag;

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

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.circle.CircleInfo;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.meetpage.foodieData;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class TagItemMorePage extends BasePage{
	Context mContext;
	LinearLayout report;
	LinearLayout cancel;
	LinearLayout add_tention;
	RelativeLayout bottomdialog;
	RelativeLayout back;
	foodieData data;
	CircleInfo.YONSuccessInfo info;
	static boolean addstate=false;
	static boolean refleshtag=false;
	int curposition;
	/**
	 * Read once at construction; the follow action compares it with data.userId to refuse
	 * following oneself.
	 */
	private String mUserId = Configure.getLoginUid();
	Handler mHandler;
	/**
	 * True while the page is open; set false as soon as the closing animation starts, so more back
	 * presses or taps cannot start it again.
	 */
	boolean isfinsh=true;

	public TagItemMorePage(Context context) {
		super(context);
		mContext=context;
		init(context);
	}
	public TagItemMorePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		init(context);
	}

	public TagItemMorePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
		init(context);
	}
	/**
	 * Needs a non-null data, because the handler reads data.text and data.attention_state; sending
	 * a message lets the label update run on the handler's looper thread.
	 */
	public void getdatafromitem(foodieData data,int position,boolean state){
		this.data=data;
		curposition=position;
		addstate=state;
		mHandler.sendEmptyMessage(291);
	}
	void init(Context context){
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
					R.layout.near_item_more, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			addView(layout, params);
			Mylistener mylistener=new Mylistener();
			back=(RelativeLayout) layout.findViewById(R.id.back);
			bottomdialog=(RelativeLayout) layout.findViewById(R.id.bottomdialog);
			report=(LinearLayout) layout.findViewById(R.id.report);
			cancel=(LinearLayout) layout.findViewById(R.id.cancel);
			add_tention=(LinearLayout) layout.findViewById(R.id.add_attention);
			report.setOnClickListener(mylistener);
			cancel.setOnClickListener(mylistener);
			back.setOnClickListener(mylistener);
			add_tention.setOnClickListener(mylistener);
			// Built during construction, so it runs on the thread that builds the view; it handles
			// code 291 (draw follow label), 819 (failure toast) and 546 (open a page with msg.obj
			// as its URL).
			mHandler = new Handler(){
				@Override
				public void handleMessage(Message msg)
				{
					if(msg.what==291){
						TextView view=(TextView)add_tention.findViewById(R.id.attention_state);
						view.setText(data.text);
						// Already followed: grey text and no icon; not followed: selector colour
						// with the add icon drawn to the left of the text.
						if(data.attention_state){
							view.setTextColor(0xff666666);
							view.setCompoundDrawables(null, null, null, null);
						}
						else{
							view.setTextColor(getResources().getColor(R.drawable.cupid_start_chat_txt_selector));
							Drawable drawable=mContext.getResources().getDrawable(R.drawable.near_more_add_img_selector);
							// setCompoundDrawables does not size drawables itself, so bounds are
							// set to the drawable's minimum size first.
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							view.setCompoundDrawables(drawable, null, null, null);
						}
					}
					if(msg.what==819){
						DialogUtils.showToast(mContext, "举报失败", 1, 0);
					}
					if(msg.what==546){
						// Page 1280188 is pushed as a popup and then told to load the string
						// carried in msg.obj.
						IPage view=(IPage) PageLoader.loadPage(1280188, getContext());
						XAlien.main.popupPage(view,true);
						view.callMethod("loadUrl", (String)msg.obj); 
					}
					
					super.handleMessage(msg);
				}
			};
			doanimation();
	}
	
	/**
	 * Slides bottomdialog up from one own-height below to its layout position in 300 ms; fillAfter
	 * is false, so nothing stays applied once it ends.
	 */
	private void doanimation() {
		TranslateAnimation a1=new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		a1.setDuration(300);
		a1.setFillAfter(false);
		bottomdialog.startAnimation(a1);
	}
	/**
	 * Reverse of doanimation; when the 300 ms slide ends, the listener closes this popup page.
	 */
	private void downanimation() {
		TranslateAnimation a1=new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1);
		a1.setDuration(300);
		a1.setFillAfter(false);
		bottomdialog.startAnimation(a1);
		a1.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				XAlien.main.closePopupPage(TagItemMorePage.this);
				
			}
		});
	}
	@Override
	public void onResume() {
		
	}

	@Override
	public boolean onBack() {
		// Always returns true, so back is consumed; only the first press starts the close.
		if(isfinsh){
			downanimation();
			isfinsh=false;
		}
		return true;
	}
	class Mylistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back:
				if(isfinsh){
					downanimation();
					isfinsh=false;
				}
				break;
			case R.id.add_attention:
				TongJi.add_using_count_id(R.integer.遇见_趣友页_tag详情页_关注);
				// Following oneself only shows a toast, and the page stays open.
				if(mUserId.equals(data.userId)){
					DialogUtils.showToast(mContext, "不能自己关注自己", 0, 0);
				}else{
					// The network calls run off the UI thread, and toasts are posted back through
					// mHandler; if a request fails, data and label stay unchanged and no toast
					// appears.
					new Thread(new Runnable() {
						@Override
						public void run() {
							if(data.attention_state){
								boolean reqCancelCare = reqCancelCare(mUserId, data.userId);
								if(reqCancelCare){
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											DialogUtils.showToast(mContext, "取消关注成功", 0, 1);
										}
									});
									data.attention_state=false;
									// v is the add_attention layout, so the task finds the
									// attention_state TextView inside it; params are the login id,
									// then the target id.
									new CheckFollowStateTask(v,curposition).execute(new String[] {mUserId, data.userId});
								}
							}else{
								boolean isFollow = reqAddFollow(mUserId, data.userId);
								if(isFollow){
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											DialogUtils.showToast(mContext, "关注成功", 0, 1);
										}
									});
									data.attention_state=true;
									new CheckFollowStateTask(v,curposition).execute(new String[] {mUserId, data.userId});
								}
							}
						}
					}).start();
					// The close starts at once, in parallel with the request, without waiting for
					// its result.
					if(isfinsh){
						downanimation();
						isfinsh=false;
					}
				}
				break;
			case R.id.cancel:
				if(isfinsh){
					downanimation();
					isfinsh=false;
				}
				break;
			case R.id.report:
				if(isfinsh){
					// The complaint carries type user_complain and the target user id; the string
					// ServiceUtils.complain returns is passed to page 1280188 as its URL before
					// the page closes.
					JSONObject paramsJson = new JSONObject();
					try {
						paramsJson.put("cmp_type", "user_complain");
						paramsJson.put("cmp_content_id", data.userId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String result = ServiceUtils.complain(paramsJson);
					IPage view=(IPage) PageLoader.loadPage(1280188, getContext());
					XAlien.main.popupPage(view,true);
					view.callMethod("loadUrl", result); 
					downanimation();
					isfinsh=false;
				}
				break;
			
			}
		}
		
	}
	
	/**
	 * Reloads the follow label text in the background; a null result leaves the view and data
	 * untouched.
	 */
	class CheckFollowStateTask extends AsyncTask<String, Void, PageDataInfo.FollowStateInfo> {
		private View view;
		private int position;
		public CheckFollowStateTask(View v,int position) {
			view = v;
			this.position=position;
		}
		@Override
		protected PageDataInfo.FollowStateInfo doInBackground(String... params) {

			PageDataInfo.FollowStateInfo followState = getFollowState(params[0], params[1]);
			return followState;
		}

		@Override
		protected void onPostExecute(PageDataInfo.FollowStateInfo result) {
			if(result!=null){
				// data.text is updated too, so a later render through getdatafromitem shows the
				// server's text; colour and icon follow data.attention_state, which the caller
				// already flipped.
				data.text=result.uiText;
				TextView textView=(TextView) view.findViewById(R.id.attention_state);
				textView.setText(result.uiText);
				if(data.attention_state){
					textView.setTextColor(0xff666666);
					textView.setCompoundDrawables(null, null, null, null);
				}else{
					textView.setTextColor(getResources().getColor(R.drawable.cupid_start_chat_txt_selector));
					Drawable drawable=mContext.getResources().getDrawable(R.drawable.cupid_add_care_img_selector);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					textView.setCompoundDrawables(drawable, null, null, null);
				}
				super.onPostExecute(result);
			}
		}
	}
	
	/**
	 * 关注
	 */
	private boolean reqAddFollow(String userId, String fUserId) {
		// Only friend_id goes into the request; the result is true only for a non-null response
		// with code 0, and any exception is logged and gives false.
		JSONObject reqJson=new JSONObject();
		try {
			reqJson.put("friend_id", fUserId);
			PageDataInfo.ResultMessage isCare = ServiceUtils.toAddCare(reqJson);
			if (isCare != null && isCare.code == 0) {
				return true;
			}
		} catch (Exception e) {
			Log.i("abc", "Exception:"+e);
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 取消关注
	 */
	private boolean reqCancelCare(String userId, String fUserId) {
		// Same contract as reqAddFollow: true only for a non-null response with code 0, false on
		// any exception.
		JSONObject reqJson=new JSONObject();
		try {
			reqJson.put("friend_id", fUserId);
			PageDataInfo.ResultMessage cancelCare = ServiceUtils.toCancelCare(reqJson);
			if (cancelCare != null && cancelCare.code == 0) {
				return true;
			}
		} catch (Exception e) {
			Log.i("abc", "Exception:"+e);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取关注状态
	 */
	private PageDataInfo.FollowStateInfo getFollowState(String userId, String fUserId){
		// Stays null if building the request or the service call throws, and the caller then skips
		// the update.
		PageDataInfo.FollowStateInfo followState = null;
		JSONObject reqJson=new JSONObject();
		try {
			reqJson.put("f_user_id", fUserId);
			followState = ServiceUtils.getFollowState(reqJson);
		} catch (Exception e) {
			Log.i("abc", "Exception:"+e);
			e.printStackTrace();
		}
		return followState;
	}
}

/*
 * Shows a bottom sheet for one nearby-list user that offers follow or unfollow, report and
 * dismiss. The caller passes the item through getdatafromitem, which sends message 291 to the
 * handler so the follow label is drawn from data.text and data.attention_state. A follow click
 * sends the add or cancel request on a worker thread. On success it flips data.attention_state and
 * runs CheckFollowStateTask, which fetches the server's label text and redraws the label. Every
 * close path goes through downanimation, which closes the popup when the slide ends, and the
 * shared isfinsh flag lets that start only once.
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
import android.widget.Toast;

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

public class NearItemMorePage extends BasePage{
	RelativeLayout back;
	LinearLayout report;
	LinearLayout cancel;
	LinearLayout add_tention;
	RelativeLayout bottomdialog;
	foodieData data;
	int curposition;
	static boolean refleshtag=false;
	/**
	 * Static, so a value set by one instance is seen by every instance of this page.
	 */
	static boolean addstate=false;
	private String mUserId = Configure.getLoginUid();
	Context mContext;
	Handler mHandler;
	CircleInfo.YONSuccessInfo info;
	/**
	 * Stays true until the first close path starts the slide-down. Each of back, cancel, follow,
	 * report and onBack checks it and clears it, so repeated taps cannot restart the exit
	 * animation or close the popup twice.
	 */
	boolean isfinsh=true;

	public NearItemMorePage(Context context) {
		super(context);
		mContext = context;
		init(context);
	}
	public NearItemMorePage(Context context,AttributeSet attributeSet) {
		super(context, attributeSet);
		mContext=context;
		init(context);
	}
	public NearItemMorePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
		init(context);
	}
	/**
	 * Stores the tapped item and its list position, then sends message 291 so the label is drawn
	 * on the handler's thread. It must run before any follow or report click, because those cases
	 * read data.
	 */
	public void getdatafromitem(foodieData data,int position,boolean state){
		this.data=data;
		this.curposition = position;
		addstate = state;
		mHandler.sendEmptyMessage(291);
	}
	/**
	 * Inflates the sheet, attaches one shared listener to back, report, cancel and follow, and
	 * creates mHandler before the slide-up starts. Because the constructor does all of this,
	 * mHandler already exists when getdatafromitem is called.
	 */
	void init(Context context){
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.near_item_more, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(layout, params);
		
		Mylistener mylistener = new Mylistener();
		back = (RelativeLayout) layout.findViewById(R.id.back);
		back.setOnClickListener(mylistener);
		bottomdialog = (RelativeLayout) layout.findViewById(R.id.bottomdialog);
		report=(LinearLayout)layout.findViewById(R.id.report);
		cancel=(LinearLayout)layout.findViewById(R.id.cancel);
		add_tention=(LinearLayout)layout.findViewById(R.id.add_attention);
		report.setOnClickListener(mylistener);
		cancel.setOnClickListener(mylistener);
		add_tention.setOnClickListener(mylistener);
		
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				// A followed user gets grey text and no icon. Otherwise the label gets the
				// selector colour and an add icon, with bounds set to its minimum size because
				// setCompoundDrawables draws only with explicit bounds.
				if(msg.what==291){
					
					TextView tv =(TextView) add_tention.findViewById(R.id.attention_state);
					tv.setText(data.text);
					if(data.attention_state==true){
						tv.setTextColor(0xff666666);
						tv.setCompoundDrawables(null, null, null, null);						
					}else{
						tv.setTextColor( getResources().getColor(R.drawable.cupid_start_chat_txt_selector));
						Drawable drawable = mContext.getResources().getDrawable(R.drawable.near_more_add_img_selector);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						tv.setCompoundDrawables(drawable, null, null, null);
					}
				}
				if(msg.what==819){
					DialogUtils.showToast(mContext, "举报失败", 1, 0);
				}
				
				// Opens page 1280188 and loads the URL carried in msg.obj, which is the same page
				// the report click opens directly.
				if(msg.what==546){
					IPage page = PageLoader.loadPage(1280188, getContext());
					XAlien.main.popupPage(page, true);
					page.callMethod("loadUrl", (String) msg.obj);
				}
				
				super.handleMessage(msg);
			}
		}; 
		

		doanimation();

	}
	
	/**
	 * Slides the sheet up from one full own height below to its resting place over 300 ms.
	 * fillAfter is false, so the view settles at its layout position, which is also where the
	 * animation ends.
	 */
	private void doanimation(){
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(300);
		translateAnimation.setFillAfter(false);
		bottomdialog.startAnimation(translateAnimation);
	}
	/**
	 * 加关注
	 * @param userId = 当前登录用户的id
	 * @param friendid = 被关注的用户id
	 * @return true:成功关注 false:失败
	 */
	private boolean reqAddFollow(String userId, String friendid) {
		JSONObject reqJson = new JSONObject();
		boolean result = false;
		try {
			PageDataInfo.ResultMessage message;
			reqJson.put("friend_id", friendid);
			message = ServiceUtils.toAddCare(reqJson);
			// Only a non-null reply with code 0 counts as success. A null reply, any other code or
			// any exception returns false. Only friend_id goes into the request, and the userId
			// argument is not sent.
			if (message != null && message.code == 0)
				result = true;
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 取消 关注
	 * @param userId = 当前登录用户的id
	 * @param friendId = 被关注的用户id
	 * @return true:取消关注成功  false:失败
	 */
	private boolean reqCancelCare(String userId, String friendId) {
		JSONObject reqJson = new JSONObject();
		boolean result = false;
		try {
			reqJson.put("friend_id", friendId);
			PageDataInfo.ResultMessage message = ServiceUtils.toCancelCare(reqJson);
			if (message != null && message.code == 0)
				result = true;
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 *  获取当前登录用户对所查看用户的关注状态
	 * @param userId 当前登录用户的id
	 * @param fUserId 被查看的用户
	 * @return State
	 */
	private PageDataInfo.FollowStateInfo getFollowState(String userId,String fUserId) {
		PageDataInfo.FollowStateInfo info=null;
		JSONObject reqJson = new JSONObject();
		try {
			reqJson.put("f_user_id", fUserId);
			// Returns null if the service throws or returns null. CheckFollowStateTask then leaves
			// the label as it is.
			info=ServiceUtils.getFollowState(reqJson);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return info;
	}
	/**
	 * Mirror of doanimation: it slides the sheet down by its own height over 300 ms and closes the
	 * popup when the slide ends.
	 */
	private void downanimation(){
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
		translateAnimation.setDuration(300);
		translateAnimation.setFillAfter(false);
		bottomdialog.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				XAlien.main.closePopupPage(NearItemMorePage.this);
				
			}
		});
	}
	class Mylistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				if (isfinsh) {
					downanimation();
					isfinsh = false;
				}
				break;
			// Following yourself only shows a toast. Otherwise the worker thread picks cancel or
			// add from the current attention_state and flips that flag only when the request
			// succeeds. For example, with attention_state true, a successful cancel sets it false
			// and then re-reads the label text.
			case R.id.add_attention:
				TongJi.add_using_count_id(R.integer.遇见_附近页_加关注);
				if(mUserId.equals(data.userId)){
					DialogUtils.showToast(mContext, "不能自己关注自己", Toast.LENGTH_SHORT, 0);

				}else{
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							if(data.attention_state){
								boolean result = reqCancelCare(mUserId, data.userId);
								if (result == true){
									// The toast is posted through mHandler because this run()
									// executes on the worker thread.
									mHandler.post(new Runnable() {
										
										@Override
										public void run() {
											DialogUtils.showToast(mContext, "取消关注成功", Toast.LENGTH_SHORT, 1);
										}
									});
									data.attention_state=false;
									// v is the add_attention layout, so the task finds the
									// attention_state TextView inside it.
									new CheckFollowStateTask(v, curposition).execute(mUserId, data.userId);
								}
							}else{
								boolean result = reqAddFollow(mUserId, data.userId);
								if (result == true) {
									mHandler.post(new Runnable() {
										
										@Override
										public void run() {
											DialogUtils.showToast(mContext, "关注成功", Toast.LENGTH_SHORT, 1);
										}
									});
									data.attention_state=true;
									new CheckFollowStateTask(v,curposition).execute(mUserId, data.userId);
								}
							}
						}
					}).start();
					
					// The sheet starts closing right away, while the request may still be running.
					if (isfinsh) {
						downanimation();
						isfinsh = false;
					}
				}
				break;
			case R.id.cancel:
				if (isfinsh) {
					downanimation();
					isfinsh = false;
				}
				break;
			case R.id.report:		
				
						// Builds a user_complain request for this item's user and calls complain
						// directly in the click handler. It then opens the returned URL in page
						// 1280188 and starts the close. The isfinsh guard makes a second tap
						// during the close do nothing.
						if (isfinsh) {
							// This local data shadows the field, which is why the user id is read
							// through NearItemMorePage.this.data.
							JSONObject data = new JSONObject();
							try {
								data.put("cmp_type", "user_complain");
								data.put("cmp_content_id", NearItemMorePage.this.data.userId);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String result = ServiceUtils.complain(data);
							IPage page = PageLoader.loadPage(1280188, getContext());
							XAlien.main.popupPage(page, true);
							page.callMethod("loadUrl", result);
							downanimation();
							isfinsh = false;
						}
						break;
					default:
						break;

			}
					
		}
		
	}
	/**
	 * Fetches the follow state in the background and updates both data.text and the label, so a
	 * later message 291 redraws the new text.
	 */
	class CheckFollowStateTask extends AsyncTask<String, Void, PageDataInfo.FollowStateInfo>{
		private View view;
		private int position;

		public CheckFollowStateTask(View v , int position) {
			this.view = v;
			this.position = position;
		}

		@Override
		protected PageDataInfo.FollowStateInfo doInBackground(String... params) {
			PageDataInfo.FollowStateInfo result = getFollowState(params[0], params[1]);
			return result;
		}
		
		@Override
		protected void onPostExecute(PageDataInfo.FollowStateInfo result) {
			if (result != null) {
					data.text = result.uiText;
					TextView tv =(TextView) view.findViewById(R.id.attention_state);
					tv.setText(result.uiText);
					// Colour and icon follow data.attention_state, which the click thread has
					// already flipped, not any field of result. The add icon here is
					// cupid_add_care_img_selector, not the near_more_add_img_selector used in
					// message 291.
					if(data.attention_state == true){
						tv.setTextColor(0xff666666);
						tv.setCompoundDrawables(null, null, null, null);						
					}else{
						tv.setTextColor( getResources().getColor(R.drawable.cupid_start_chat_txt_selector));
						Drawable drawable = mContext.getResources().getDrawable(R.drawable.cupid_add_care_img_selector);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						tv.setCompoundDrawables(drawable, null, null, null);
					}
				super.onPostExecute(result);
			}
		}		
	}
	/**
	 * Always returns true, so the back key is consumed. The first press starts the close and later
	 * presses do nothing.
	 */
	@Override
	public boolean onBack() {
		if (isfinsh) {
			downanimation();
			isfinsh = false;
		}
		return true;
	}
}

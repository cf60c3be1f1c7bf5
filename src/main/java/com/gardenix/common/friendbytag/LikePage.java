/*
 * Shows a popup with the user's own avatar beside another user's avatar. It slides its panel up
 * when built and down before closing, and lets the user start a chat, follow or unfollow the other
 * user, or dismiss the popup. A caller passes the other user's data through setdata, which posts
 * message 291 so the handler draws the avatars and styles the follow button. The follow button
 * starts a thread that sends an add or cancel request, flips is_cared on success and then runs
 * CheckFollowStateTask to fetch the button text. The isfinsh flag lets only the first back or
 * dismiss action start the closing slide.
 */
package com.gardenix.common.friendbytag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.dn.DnImg;

import org.json.JSONObject;

public class LikePage extends BasePage {

	RelativeLayout back;
	ImageView mypic;
	ImageView otherpic;
	RelativeLayout like_bgk_layout;
	LinearLayout like_cancel;
	TextView start_chat, like_care;
	String object_id;
	String mOtherpic;
	String othername;
	Bitmap bgk_bmp;
	boolean is_cared;
	Handler mHandler;

	Context mContext;
	/**
	 * Read once, when the instance is built; the start_chat branch reads the login uid afresh
	 * instead.
	 */
	String mUserId = Configure.getLoginUid();

	/**
	 * Static, so every LikePage shares one loader, and each init sets its cache size to 1024 *
	 * 1024 = 1,048,576 again.
	 */
	private static ListViewImgLoader mLoader = new ListViewImgLoader();
	/**
	 * Stays true until a closing slide starts and is never set back in this class.
	 */
	boolean isfinsh = true;

	public LikePage(Context context) {
		super(context);
		mContext = context;
		init(context);
	}

	public LikePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context);
	}

	public LikePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(context);
	}

	/**
	 * Call only after construction, because mHandler is created in init. The bitmap is not drawn
	 * here; it is kept so that onClose can recycle it.
	 */
	public void setdata(boolean iscare, String objectid, String other_pic, Bitmap bitmap, String oname) {
		is_cared = iscare;
		object_id = objectid;
		mOtherpic = other_pic;
		bgk_bmp = bitmap;
		othername = oname;

		mHandler.sendEmptyMessage(291);
	}

	void init(Context context) {
		// Inflated without a parent, then added with -1, -1, which means MATCH_PARENT for both
		// width and height.
		RelativeLayout v_like = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.like, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
		addView(v_like, params);

		mLoader.setMemoryCacheSize(1024 * 1024);
		mLoader.setVisibleItemCount(2);

		mypic = (ImageView)v_like.findViewById(R.id.mypic);
		otherpic = (ImageView)v_like.findViewById(R.id.otherpic);

		like_bgk_layout = (RelativeLayout)v_like.findViewById(R.id.like_bgk_layout);
		like_cancel = (LinearLayout)v_like.findViewById(R.id.like_cancel);
		start_chat = (TextView)v_like.findViewById(R.id.start_chat);
		like_care = (TextView)v_like.findViewById(R.id.like_care);

		Mylistener mylistener = new Mylistener();
		like_care.setOnClickListener(mylistener);
		start_chat.setOnClickListener(mylistener);

		// Found through this page rather than v_like, which still works because the inflated
		// layout is now a child of this page.
		back = (RelativeLayout)findViewById(R.id.back);
		back.setOnClickListener(mylistener);
		like_cancel.setOnClickListener(mylistener);

		// Created without a Looper argument, so it runs on the looper of the thread that called
		// the constructor.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only 291 is handled; any other message code is ignored.
				switch(msg.what) {
				case 291:
					setpic();
					if(is_cared) {
						like_care.setText("取消关注");
						like_care.setTextColor(0xff666666);
						Drawable drawable = mContext.getResources().getDrawable(R.drawable.cupid_cared_icon);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						like_care.setCompoundDrawables(drawable, null, null, null);
					}
					else {
						like_care.setText("加关注");
						like_care.setTextColor(getResources().getColor(R.drawable.cupid_start_chat_txt_selector));
						Drawable drawable = mContext.getResources().getDrawable(R.drawable.near_more_add_img_selector);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						like_care.setCompoundDrawables(drawable, null, null, null);
					}
					break;
				}
			}
		};

		doanimation();
	}

	private void doanimation() {
		// Y moves from one full own height below (1f) up to 0 while X stays at 0, over 500 ms.
		// Because fill-after is false, the view ends at its layout position.
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
		ta.setDuration(500);
		ta.setFillAfter(false);
		like_bgk_layout.startAnimation(ta);
	}

	private void downanimation() {
		// The reverse slide, from 0 down to one own height. The listener closes the popup once the
		// slide ends, so the close waits those 500 ms.
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f);
		ta.setDuration(500);
		ta.setFillAfter(false);
		like_bgk_layout.startAnimation(ta);
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				XAlien.main.closePopupPage(LikePage.this);
			}
		});
	}

	/**
	 * doInBackground fetches the state from params[0] and params[1]. onPostExecute then sets
	 * result.uiText and styles the view from is_cared, which the clicking thread has already
	 * flipped. A null result leaves the button as it was.
	 */
	class CheckFollowStateTask extends AsyncTask<String, Void, PageDataInfo.FollowStateInfo> {

		private View view;

		public CheckFollowStateTask(View v) {
			view = v;
		}

		@Override
		protected PageDataInfo.FollowStateInfo doInBackground(String... params) {
			PageDataInfo.FollowStateInfo followState = getFollowState(params[0], params[1]);
			return followState;
		}
		@Override
		protected void onPostExecute(PageDataInfo.FollowStateInfo result) {
			if(result != null) {
				((TextView)view).setText(result.uiText);
				if(is_cared) {
					((TextView)view).setTextColor(0xff666666);
					Drawable dra = mContext.getResources().getDrawable(R.drawable.cupid_cared_icon);
					dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
					((TextView)view).setCompoundDrawables(dra, null, null, null);
				}
				else {
					((TextView)view).setTextColor(getResources().getColor(R.drawable.cupid_start_chat_txt_selector));
					Drawable dra = mContext.getResources().getDrawable(R.drawable.cupid_add_care_img_selector);
					dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
					((TextView)view).setCompoundDrawables(dra, null, null, null);
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Only fUid goes into the request, under "f_user_id". Any exception is logged and null is
	 * returned.
	 */
	private PageDataInfo.FollowStateInfo getFollowState(String mUid, String fUid) {
		JSONObject reqJson = new JSONObject();
		PageDataInfo.FollowStateInfo data = null;
		try {
			reqJson.put("f_user_id", fUid);
			data = ServiceUtils.getFollowState(reqJson);
		} catch (Exception e) {
			Log.i("abc", "Exception:"+e);
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * True only when the response is non-null and its code is 0; a null response, another code or
	 * an exception gives false.
	 */
	private boolean reqAddFollow(String mUserId, String friend_id) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("friend_id", friend_id);
			PageDataInfo.ResultMessage data = ServiceUtils.toAddCare(jsonObj);
			if(data != null && data.code == 0) {
				return true;
			}
		} catch(Exception e) {
			Log.i("abc", "Exception:"+e);
			e.printStackTrace();
		}
		return false;
	}

	private boolean reqCancelCare(String mUserId, String fUserId) {
		JSONObject reqJson = new JSONObject();
		try {
			reqJson.put("friend_id", fUserId);
			PageDataInfo.ResultMessage data = ServiceUtils.toCancelCare(reqJson);
			if(data != null && data.code == 0) {
				return true;
			}
		} catch(Exception e) {
			Log.i("abc", "Exception:"+e);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * For each avatar, a null or empty URL falls back to the default avatar from resources, cut to
	 * a round bitmap like the loaded ones.
	 */
	private void setpic() {
		if(Configure.getUserIcon() != null && Configure.getUserIcon().length() > 0)
			setimagedata(Configure.getUserIcon(), mypic, true);

		else {
			Bitmap b1 = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_icon_default_bg);
			Bitmap b2 = BitmapUtil.toRoundBitmap(b1);
			mypic.setImageBitmap(b2);
		}

		if(mOtherpic != null && mOtherpic.length() > 0)
			setimagedata(mOtherpic, otherpic, true);
		else {
			Bitmap b1 = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_icon_default_bg);
			Bitmap b2 = BitmapUtil.toRoundBitmap(b1);
			otherpic.setImageBitmap(b2);
		}
	}

	/**
	 * A null URL does nothing. Requests are keyed by the ImageView's hashCode. onFinish sets the
	 * bitmap only when the finished URL equals the one asked for, so a download for another URL is
	 * not shown here.
	 */
	public void setimagedata(final String imgUrl, final ImageView mOpusImage, final boolean isround) {
		if(imgUrl != null) {
			mLoader.loadImage(mOpusImage.hashCode(), imgUrl, 300, new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String url, int downloadedSize, int totalSize) {
				}

				@Override
				public void onFinish(String url, String file, Bitmap bmp) {
					if(imgUrl.equals(url)) {
						if(isround) {
							Bitmap b2 = BitmapUtil.toRoundBitmap(bmp);
							mOpusImage.setImageBitmap(b2);
						}
						else
							mOpusImage.setImageBitmap(bmp);
					}
				}
			});
		}
	}

	/**
	 * Recycles the bitmap handed to setdata, so the caller must not draw it after this page
	 * closes.
	 */
	@Override
	public void onClose() {
		if(bgk_bmp != null)
			bgk_bmp.recycle();
		super.onClose();
	}

	/**
	 * Always returns true, so the back key is consumed. Presses after the first do nothing, which
	 * keeps a second slide from starting while the first is running.
	 */
	@Override
	public boolean onBack() {

		if(isfinsh) {
			downanimation();
			isfinsh = false;
		}

		return true;
	}

	class Mylistener implements View.OnClickListener{

		@Override
		public void onClick(final View v) {
			IPage page = LikePage.this;

			switch(v.getId()) {

			case R.id.back:
				if(isfinsh) {
					downanimation();
					isfinsh = false;
					return;
				}
				break;

			// This branch closes the popup at once with no slide. It then loads the page for the
			// key and passes it object_id, the login uid, othername and the nickname through
			// "setUserId". An empty nickname is replaced by the fixed string before the call.
			case R.id.start_chat:
				TongJi.add_using_count_id(R.integer.遇见_丘比特页_互相喜欢弹框_开始聊天);
				XAlien.main.closePopupPage(page);
				int key = 1280127;
				IPage cPage = PageLoader.loadPage(key, mContext);
				String myuid = Configure.getLoginUid();
				String myname = Configure.getNickname();
				if (TextUtils.isEmpty(myname)) {
					myname="本机昵称";
				}
				 cPage.callMethod("setUserId", object_id, myuid, othername, myname);
				XAlien.main.popupPage(cPage, true);
				break;

			case R.id.like_cancel:
				TongJi.add_using_count_id(R.integer.遇见_丘比特页_互相喜欢弹框_继续看看);
				if(isfinsh) {
					downanimation();
					isfinsh = false;
					return;
				}
				break;

			// The request runs on a new thread. is_cared decides between cancel and add. Only a
			// successful request flips the flag and refreshes the button through
			// CheckFollowStateTask.
			case R.id.like_care:
				TongJi.add_using_count_id(R.integer.遇见_丘比特页_互相喜欢弹框_加关注);
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(is_cared) {
							boolean isCancel = reqCancelCare(mUserId, object_id);
							if(isCancel) {
								is_cared = false;
								new CheckFollowStateTask(v).execute(mUserId, object_id);
							}
						}
						else {
							boolean isFollow = reqAddFollow(mUserId, object_id);
							if(isFollow) {
								is_cared = true;
								new CheckFollowStateTask(v).execute(mUserId, object_id);
							}
						}
					}
				}).start();
				break;
			}
		}
	}
}

/*
 * Shows a waiting page while the user is placed in a random voice group chat, then hands over to
 * the chat page. The constructor defers building the UI by 100 ms. initialize then either resumes
 * a chat already in progress or calls login, which asks AudioChatRoom to enter a random room. The
 * enter listener routes success to ChatRoomPage, failure code 10004 to a page loaded by id, and
 * other failures to a retry dialog, while its lock callback makes the back key ignored.
 * RadarLoadingView draws the expanding circles, avatar and rotating line shown in the meantime.
 */
package com.gardenix.socketiochat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.ctrls.CustomAlertDialog;
import com.gardenix.ctrls.ImageButton;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import org.json.JSONObject;

public class RadarLoadingPage extends BasePage {
	private TextView mTitle;
	private AudioChatRoom mAudioChatRoom;
	private RadarLoadingView mLoading;
	private Bitmap mBackgroundBitmap;
	/**
	 * True while AudioChatRoom reports the UI as locked; onBack then swallows the back key.
	 */
	private boolean mLockUI;
	Handler mHandler;
	
	public RadarLoadingPage(Context context) {
		super(context);
		
		setClickable(true);
		
		mHandler = new Handler();
		// Views are built 100 ms after construction; until then mLoading and mAudioChatRoom stay
		// null, which is why onBack and onClose check them.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				initialize(getContext());
			}
		}, 100);
	}

	private void initialize(Context context) {
		// The same bitmap becomes this page's background and is passed to whichever ChatRoomPage
		// is opened next.
		mBackgroundBitmap = Utils.getFakeGlassBgBitmap(getContext());
		setBackgroundDrawable(new BitmapDrawable(mBackgroundBitmap));
		
		RelativeLayout.LayoutParams lp = null;
		
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
		RelativeLayout topbar = new RelativeLayout(context);
		addView(topbar, lp);
		// The id lets the prompt text be placed BELOW the top bar.
		topbar.setId(1);
		
		ImageView topbar_line = new ImageView(context);
		Drawable drawable = getResources().getDrawable(R.drawable.chatroom_line_new);
		topbar_line.setBackgroundDrawable(drawable);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(1));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		topbar.addView(topbar_line, lp);
		
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTitle = new TextView(context);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitle.setTextColor(0xffffffff);
		mTitle.setText("语音群聊");
		topbar.addView(mTitle, lp);
		
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageButton backBtn = new ImageButton(context);
		backBtn.setButtonImage(R.drawable.chatrom_back_defaul, R.drawable.chatrom_back_press_new);
		topbar.addView(backBtn, lp);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Activity)getContext()).onBackPressed();
			}
		});
		
		TextView promptTextView = new TextView(getContext());
		promptTextView.setId(8431);
		promptTextView.setTextColor(0xffffffff);
		promptTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		promptTextView.setText("正在为你生成群聊");
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.BELOW, topbar.getId());
		lp.topMargin = Utils.getRealPixel2(88);
		addView(promptTextView, lp);
		
		mLoading = new RadarLoadingView(context);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mLoading, lp);
		
		
		mAudioChatRoom = AudioChatRoom.getInstance(getContext());
		// A chat already in progress is resumed instead of joining a new room: the chat page is
		// shown, and this page closes itself on a later pass of the message loop, after popupPage
		// has returned.
		if(mAudioChatRoom.isChatting()) {
			mAudioChatRoom.suspend(false);
			ChatRoomPage createRoomPage = new ChatRoomPage(getContext());
			createRoomPage.setBackgroundBitmap(mBackgroundBitmap);
			XAlien.main.popupPage(createRoomPage);
			
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					XAlien.main.closePopupPage(RadarLoadingPage.this);
				}
			});
		} else {
			login();
		}
	}
	
	private void login() {
		// The outcome arrives only through this listener; onLockUI may flip mLockUI while the
		// request runs, and onEnterRoom clears it before handling the result.
		mAudioChatRoom.enterRandomRoom(Configure.getLoginUid(), new SocketIOAudioRoom.EnterRoomListener() {
			
			@Override
			public void onEnterRoom(boolean success, String msg, int code) {
				mLockUI = false;
				
				if(success) {
					onLoginOk();
				} else {
					// For code 10004, the page PageLoader returns for id 1280188 is shown and told
					// to load the URL built from an empty JSON argument; this page closes 500 ms
					// later.
					if(code == 10004) {
						IPage audioChatPage = PageLoader.loadPage(1280188, getContext());
						XAlien.main.popupPage(audioChatPage, true);
						JSONObject arg = new JSONObject();
						audioChatPage.callMethod("loadUrl", ServiceUtils.getAudioChatPageUrl(arg));
						
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								XAlien.main.closePopupPage(RadarLoadingPage.this);
							}
						}, 500);
						
					} else {
						onLoginError(msg);
					}
				}
			}

			@Override
			public void onLockUI(boolean lock) {
				mLockUI = lock;
			}
		});
	}
	
	private void onLoginOk() {
		// The animations are stopped before switching to the chat page.
		mLoading.stop();
		
		ChatRoomPage chatRoom = new ChatRoomPage(getContext());
		chatRoom.setBackgroundBitmap(mBackgroundBitmap);
		XAlien.main.popupPage(chatRoom);
		
		setTag(null);
		XAlien.main.closePopupPage(RadarLoadingPage.this);
	}
	
	private void onLoginError(String msg) {
		openWarnDialog(msg);
	}
	
	private void openWarnDialog(String msg) {
		// Each failure shown is counted through TongJi before the dialog appears.
		TongJi.add_using_count_id(R.integer.遇见_语音群聊页_进入失败);
		
		final CustomAlertDialog dialog = new CustomAlertDialog(getContext());
		// A null or empty message falls back to the generic network-failure text; any other
		// message is shown as is.
		if(msg != null && msg.isEmpty() || msg == null) {
			dialog.setText(null, "连接失败，请检查你的网络");
		} else {
			dialog.setText(null, msg);
		}
		dialog.setPositiveButton("重试", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry sends the same enter request again, with the same handling of its result.
				login();
			}
		});
		
		dialog.setNegativeButton("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mAudioChatRoom != null) {
					// Cancel abandons the pending enter and closes the page on the next pass of
					// the message loop.
					mAudioChatRoom.cancelEnter();
				}
				
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						XAlien.main.closePopupPage(RadarLoadingPage.this);
					}
				});
			}
		});
		dialog.setonBackKeyListener(new CustomAlertDialog.onBackKeyListener() {
			@Override
			public void onBack() {
				// The back key on the dialog closes both the dialog and the page, without calling
				// cancelEnter.
				dialog.dismiss();
				XAlien.main.closePopupPage(RadarLoadingPage.this);
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	@Override
	public boolean onBack() {
		// Returning true consumes the back press, so the page cannot be left while a request holds
		// the lock.
		if(mLockUI) {
			return true;
		}
		
		// Null if initialize has not run yet.
		if(mAudioChatRoom != null) {
			mAudioChatRoom.cancelEnter();
		}
		return super.onBack();
	}
	
	@Override
	public void onClose() {
		// mLoading is null if the page closes within the first 100 ms.
		if(mLoading != null) {
			mLoading.stop();
		}
		super.onClose();
	}
	
	/**
	 * Radar-style indicator: two circles grow to 3.5 times their size while fading out over 3 s,
	 * repeating forever, around the user's avatar, with a line rotating once every 2 s.
	 */
	class RadarLoadingView extends RelativeLayout {
		private ImageView circle01;
		private ImageView circle02;
		private ImageView loadingLine;
		
		DnImg mDnImg = null;
		
		public RadarLoadingView(Context context) {
			super(context);
			
			mDnImg = new DnImg();
			init();
		}
		
		private void init(){
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			circle01 = new ImageView(getContext());
			circle01.setScaleType(ImageView.ScaleType.FIT_CENTER);
			circle01.setImageResource(R.drawable.shape_voice_chat_loading_bg);
			lp = new LayoutParams(Utils.getRealPixel(192), Utils.getRealPixel(192));
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(circle01, lp);
			AnimationSet circleAnimSet = new AnimationSet(getContext(), null);
			// Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5f scales around the circle's
			// centre.
			Animation ani01 = new ScaleAnimation(1.0f, 3.5f, 1.0f, 3.5f,1,0.5f,1,0.5f);
			ani01.setDuration(3000);
			ani01.setRepeatCount(Animation.INFINITE);
			circleAnimSet.addAnimation(ani01);
			
			ani01 = new AlphaAnimation(1.0f, 0f);
			ani01.setDuration(3000);
			ani01.setRepeatCount(Animation.INFINITE);
			circleAnimSet.addAnimation(ani01);
			
			circle01.startAnimation(circleAnimSet);
			
			circle02 = new ImageView(getContext());
			circle02.setScaleType(ImageView.ScaleType.FIT_CENTER);
			circle02.setBackgroundResource(R.drawable.shape_voice_chat_loading_bg);
			lp = new LayoutParams(Utils.getRealPixel(192), Utils.getRealPixel(192));
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(circle02, lp);
			
			final AnimationSet circleAnimSet1 = new AnimationSet(getContext(), null);
			ani01 = new ScaleAnimation(1.0f, 3.5f, 1.0f, 3.5f,1,0.5f,1,0.5f);
			ani01.setDuration(3000);
			ani01.setRepeatCount(Animation.INFINITE);
			circleAnimSet1.addAnimation(ani01);
			ani01 = new AlphaAnimation(1.0f, 0f);
			ani01.setDuration(3000);
			ani01.setRepeatCount(Animation.INFINITE);
			circleAnimSet1.addAnimation(ani01);
			
			// 第二个圆延迟半个周期开始扩散
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// With the delay, the rings alternate: when one is at its largest and
					// faintest, the other is half grown at 2.25 times its size.
					circle02.startAnimation(circleAnimSet1);
				}
			}, 1500);
			
			final ImageView loadingIcon = new ImageView(getContext());
			lp = new LayoutParams(Utils.getRealPixel(192), Utils.getRealPixel(192));
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(loadingIcon, lp);
			
			// The avatar is fetched at 192 units and cut to a circle. It is shown only if the
			// bitmap is non-null and its URL still matches the configured icon.
			mDnImg.dnImg(Configure.getUserIcon(), Utils.getRealPixel(192), new DnImg.OnDnImgListener() {
				
				@Override
				public void onProgress(String url, int downloadedSize, int totalSize) {
					
				}
				
				@Override
				public void onFinish(String url, String file, Bitmap bmp) {
					if (bmp != null && url.equals(Configure.getUserIcon())) {
						loadingIcon.setImageBitmap(BitmapUtil.toRoundBitmap(bmp));
					}
				}
			});
			
			loadingLine = new ImageView(getContext());
			Drawable d = getResources().getDrawable(R.drawable.chatroom_loading_line_new);
			loadingLine.setBackgroundDrawable(d);
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(loadingLine, lp);
			
			RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(2000);
			rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
			rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			
			loadingLine.startAnimation(rotateAnimation);
		}
		
		/**
		 * Only the three animated views need clearing; the avatar view never animates.
		 */
		public void stop() {
			loadingLine.clearAnimation();
			circle01.clearAnimation();
			circle02.clearAnimation();
		}
	}
	
	/**
	 * Alternative loader that pulses a round image: it scales from 0.1 to 1 while fading, and
	 * onAnimationEnd restarts the set until stop sets isStop.
	 */
	class AniSetLoadingView extends RelativeLayout{
		private boolean isStop = false;
		
		public AniSetLoadingView(Context context) {
			super(context);
			
			init();
		}
		
		private void init(){
			FrameLayout backGroundLayout = new FrameLayout(getContext());
			backGroundLayout.setBackgroundResource(R.drawable.chatroom_loading_alph_backgrond);
			LayoutParams backParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(backGroundLayout, backParams);
			
			final ImageView roundLoading = new ImageView(getContext());
			roundLoading.setBackgroundColor(0xffededed);
			Bitmap b = null;
			b = BitmapUtil.toRoundBitmap(b);
			roundLoading.setImageBitmap(b);
			
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(roundLoading, lp);
			
			final AnimationSet as = new AnimationSet(getContext(), null);
			ScaleAnimation sa = new ScaleAnimation(0.1f, 1f,0.1f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			sa.setDuration(500);
			// A repeat count of 3 means four 500 ms runs, about 2 s, before the listener restarts
			// the set.
			sa.setRepeatCount(3);
			as.addAnimation(sa);
			AlphaAnimation alphaAni = new AlphaAnimation(1f, 0.0f);
			alphaAni.setDuration(500);
			alphaAni.setRepeatCount(3);
			as.addAnimation(alphaAni);
			as.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// After stop, the current run finishes and the set is not started again.
					if(!isStop){
						roundLoading.startAnimation(as);
					}
				}
			});
			
			roundLoading.startAnimation(as);
		}
		
		private void stop(){
			isStop = true;
		}
	}
}

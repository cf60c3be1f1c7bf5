/*
 * Runs a small draggable overlay window that shows how long an audio chat has been running. When
 * tapped, it shrinks away, opens the XAlien activity with an audio-chat action and stops the
 * service. onCreate builds the window, hidden, and adds it to the WindowManager; each
 * onStartCommand takes the start time from the intent and starts FloatingBar's once-per-second
 * counter. FloatingBar shares mWmParams and mWindowManager with the service, moving the window
 * during drags and snapping it to the nearer side on release. onDestroy stops the counter and
 * removes the window, so the overlay goes away when the service stops.
 */
package com.gardenix.socketiochat;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.utils.Utils;

public class ChatRoomService extends Service {
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWmParams;
	private RelativeLayout mContainer;
	private FloatingBar mFloatingBar;
	/**
	 * Wall-clock start of the chat in milliseconds; the counter shows the time elapsed since it,
	 * and onStartCommand overwrites it before starting the counter.
	 */
	private long mStartTime = System.currentTimeMillis();
	
	@Override
	public IBinder onBind(Intent intent) {
		
		// Returning null means clients cannot bind; the service is driven by start intents alone.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		mWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		
		mContainer = new RelativeLayout(this);
		mFloatingBar = new FloatingBar(this);
		mFloatingBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Detaching the listener first keeps further taps from starting a second animation
				// and a second activity launch.
				mFloatingBar.setOnClickListener(null);
				mFloatingBar.stopCounter();
				
				// Shrinks from full size to nothing around the bar's centre, given in absolute
				// pixels; setFillAfter holds the zero size after the 300 ms run.
				ScaleAnimation sa = new ScaleAnimation(1.0f ,0.0f, 1.0f, 0.0f, mFloatingBar.getWidth() / 2, mFloatingBar.getHeight() / 2);
				sa.setDuration(300);
				sa.setFillAfter(true);
				sa.setInterpolator(new AccelerateDecelerateInterpolator());
				sa.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						Intent intent = new Intent(ChatRoomService.this, XAlien.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction("com.beauty.circle.audiochat");
						startActivity(intent);
						// Stopping the service leads to onDestroy, which removes the overlay
						// window.
						stopSelf();
					}
				});
				mFloatingBar.startAnimation(sa);
			}
		});
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mContainer.addView(mFloatingBar, lp);
		
		mWmParams = new WindowManager.LayoutParams();
		mWmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		mWmParams.format = PixelFormat.TRANSLUCENT;
        // With START|TOP gravity, x and y count from the top-left corner, so screen width minus
        // the window width puts the square window against the right edge.
        mWmParams.x = Utils.getScreenW() - Utils.getRealPixel2(146);
        mWmParams.y = Utils.getRealPixel2(480);
        mWmParams.width = Utils.getRealPixel2(146);
        mWmParams.height = Utils.getRealPixel2(146);
        // A non-focusable window leaves key input to the window behind, and touches outside the
        // bubble pass through to it.
        mWmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWmParams.gravity = Gravity.START|Gravity.TOP;   //调整悬浮窗口至左上角
        mWindowManager.addView(mContainer, mWmParams);   //添加悬浮窗口
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			// A null intent, as on a sticky restart, keeps the previous start time.
			mStartTime = intent.getLongExtra("recordTime", 0);
		}
		// Repeated starts only make the bar visible again; the running flag keeps a second counter
		// thread from being created.
		mFloatingBar.startCounter();
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		mFloatingBar.stopCounter();
		mWindowManager.removeView(mContainer); 
		super.onDestroy();
	}

	private class FloatingBar extends RelativeLayout {
		private float mDownX = 0;
		private float mDownY = 0;
		/**
		 * Set once a drag passes the 20-unit threshold; while set, moves reposition the window and
		 * the final ACTION_UP is consumed instead of becoming a click.
		 */
		private boolean mIsMove = false;
		private boolean mCountDownRunning = false;
		private TextView mTimeView;
		/**
		 * Created with the bar during onCreate on the main thread, so text updates posted here run
		 * on the UI thread.
		 */
		private Handler mHandler = new Handler();
	
		public FloatingBar(Context context) {
			super(context);
			
			setBackgroundResource(R.drawable.chatroom_return_backgronud);
			
			ImageView iv = new ImageView(getContext());
			iv.setImageResource(R.drawable.chatroom_return_icon);
			LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp2.addRule(CENTER_HORIZONTAL);
			addView(iv, lp2);
			
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(ALIGN_PARENT_BOTTOM);
			lp.addRule(CENTER_HORIZONTAL);
			lp.bottomMargin = Utils.getRealPixel2(28);
			mTimeView = new TextView(getContext());
			mTimeView.setTextColor(0xffffffff);
			mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mTimeView.setText("00:00");
			
			addView(mTimeView, lp);
			
			// Stays hidden until startCounter runs.
			this.setVisibility(View.GONE);
		}
		
		public void startCounter() {
			this.setVisibility(View.VISIBLE);
			if(!mCountDownRunning) {
				mCountDownRunning = true;
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The worker only schedules UI updates; the flag is checked once per
						// second, so after stopCounter the loop ends within about one sleep.
						while (mCountDownRunning) {
							
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									long duration = System.currentTimeMillis() - mStartTime;
									// Example: 125,000 ms gives 2 minutes and 5 seconds, shown as
									// "02:05" after the zero padding below; 100 minutes or more
									// keep all their digits.
									int minus = (int) duration/1000/60;
									int sec = (int)duration/1000%60;
									
									String minusStr = minus+"";
									String secStr = sec+"";
									
									if(minus/10 <= 0) {
										minusStr = "0" + minusStr;
									}
									
									if(sec/10 <= 0) {
										secStr = "0" + secStr;
									}
									
									mTimeView.setText(minusStr +":"+secStr);
								}
							});
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								break;
							}
						}
					}
				}).start();
			}
		}
		
		/**
		 * Hides the bar and clears the flag; the worker thread leaves its loop at the next check.
		 */
		public void stopCounter() {
			this.setVisibility(View.GONE);
			mCountDownRunning = false;
		}
		
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			boolean result = true;
			float nowX;
			float nowY;
			
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getRawX();
				mDownY = ev.getRawY();
				mIsMove = false;
				break;

			case MotionEvent.ACTION_MOVE:
				nowX = ev.getRawX();
				nowY = ev.getRawY();
				if(mIsMove){
					// The window follows the finger only once an earlier move event has passed the
					// threshold, so the move that first crosses it does not reposition the window.
					refreshView((int)nowX, (int)nowY);
				}
				if(Math.abs(nowX - mDownX) > Utils.getRealPixel2(20) || Math.abs(nowY - mDownY) > Utils.getRealPixel2(20)){
					mIsMove = true;
				}
				break;
				
			case MotionEvent.ACTION_UP:
				nowX = ev.getRawX();
				nowY = ev.getRawY();
				
				if(mIsMove){
					// A drag ends by snapping to the left or right edge, whichever half of the
					// screen the finger is in, keeping the finger's height.
					if(nowX >= Utils.getScreenW()/2) {
						refreshView(Utils.getScreenW(), (int)nowY);
					} else {
						refreshView(0, (int)nowY);
					}
					mIsMove = false;
					// Returning without calling super keeps the bar's own touch handling from
					// seeing ACTION_UP, so a drag never fires the click listener.
					return result;
				}
				break;
			}
			
			// Taps go through normal dispatch, where the click listener runs on release.
			result = super.dispatchTouchEvent(ev);
			return result;
		}
		
		public void refreshView(int x, int y){
			int statusBarHeight = 0;
			
			//获取状态栏高度
			if(statusBarHeight  == 0){
				// The top of the visible display frame gives the status bar height, which is
				// subtracted to turn a raw screen y into the window's y.
				View v = getRootView();
				Rect r = new Rect();
				v.getWindowVisibleDisplayFrame(r);
				statusBarHeight = r.top;
			}
			
			// Centres the window on the touch point and clamps at zero; for example, touch x 500
			// with width 146 gives x 427. The window is square, so half the width also centres it
			// vertically.
			mWmParams.x = x - getWidth()/2;
			if(mWmParams.x < 0) {
				mWmParams.x = 0;
			}
			
			mWmParams.y = y - statusBarHeight - getWidth()/2;
			if(mWmParams.y < 0) {
				mWmParams.y = 0;
			}
			
			//刷新
			mWindowManager.updateViewLayout((View)getParent(), mWmParams);
		}
	}

}

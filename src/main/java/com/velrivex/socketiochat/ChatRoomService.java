/*
 * Shows a small draggable bubble above other apps while a chat session runs, with the minutes and
 * seconds elapsed since a start time taken from the start intent. onCreate builds the bubble and
 * adds it to the window manager only when overlay drawing is allowed, and records the outcome in
 * hasPermission; onStartCommand and onDestroy check that flag before they touch any view.
 * onStartCommand reads the start time and starts a once-a-second counter. A tap stops the counter,
 * shrinks the bubble, opens the XAlien activity and stops the service, and onDestroy then removes
 * the window. Dragging moves the window, and on release it snaps to the nearer side.
 */
package com.velrivex.socketiochat;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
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

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;

public class ChatRoomService extends Service {

    private WindowManager mWindowManager;
    private RelativeLayout mContainer;
    private WindowManager.LayoutParams mWmParams;
    private FloatingBar mFloatingBar;

    /**
     * Start time in epoch milliseconds, which the counter subtracts from the current time.
     * onStartCommand overwrites it from the "recordTime" extra, and it becomes 0 when that extra
     * is absent.
     */
    private long mStartTime = System.currentTimeMillis();
    /**
     * Stays true unless onCreate finds overlay permission missing on API 23+. When false, the
     * window manager, container and bubble fields are never created, so every later lifecycle
     * method must skip view work.
     */
    private boolean hasPermission = true;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused by returning null, so the service is driven only by start intents and
        // stopSelf.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Settings.canDrawOverlays exists only from API 23, so older versions skip the check and
        // go straight to building the overlay.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                hasPermission = false;
                // Returning here leaves mWindowManager, mContainer and mFloatingBar null.
                return;
            }
        }

        // "window" is the string value of Context.WINDOW_SERVICE.
        mWindowManager = (WindowManager) getSystemService("window");

        // add floating bar to mContainer
        mContainer = new RelativeLayout(this);
        mFloatingBar = new FloatingBar(this);
        mFloatingBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is cleared first so a second tap during the 300 ms shrink cannot
                // start another animation or open the activity twice.
                mFloatingBar.setOnClickListener(null);
                // Ends the counter thread's loop, so no new time updates are posted once the
                // bubble is dismissed.
                mFloatingBar.stopCounter();
                // Scales from full size down to nothing around the bubble's centre. The pivots are
                // pixel values from the current size; for example, a 146-pixel-wide bubble pivots
                // at 146 / 2 = 73.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, mFloatingBar.getWidth() / 2, mFloatingBar.getHeight() / 2);
                scaleAnimation.setDuration(300);
                // Fill-after keeps the shrunken state after the animation ends, so the bubble does
                // not spring back before the service stops.
                scaleAnimation.setFillAfter(true);
                scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Intent openIntent = new Intent(ChatRoomService.this, XAlien.class);
                        // A Service context has no task of its own, so starting an activity from
                        // it needs FLAG_ACTIVITY_NEW_TASK.
                        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        openIntent.setAction("com.beauty.circle.audiochat");
                        startActivity(openIntent);

                        // stopSelf leads to onDestroy, which stops the counter and removes the
                        // overlay window.
                        stopSelf();
                    }
                });
                mFloatingBar.startAnimation(scaleAnimation);
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mContainer.addView(mFloatingBar, layoutParams);

        mWmParams = new WindowManager.LayoutParams();
        // TYPE_PHONE puts the window above other apps, which depends on the overlay permission
        // checked above.
        mWmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mWmParams.format = PixelFormat.TRANSLUCENT;

        // x is the screen width minus the bubble width, both from Utils. With START|TOP gravity,
        // this puts the bubble's right edge at getScreenW(), 480 scaled units down.
        mWmParams.x = Utils.getScreenW() - Utils.getRealPixel2(146);
        mWmParams.y = Utils.getRealPixel2(480);
        mWmParams.width = Utils.getRealPixel2(146);
        mWmParams.height = Utils.getRealPixel2(146);

        // FLAG_NOT_FOCUSABLE leaves key input and focus with the app underneath, while the bubble
        // still gets its own touches.
        mWmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // START|TOP makes x and y offsets from the top-left corner, which is the frame refreshView
        // works in.
        mWmParams.gravity = Gravity.START | Gravity.TOP;

        // The bubble is added while still GONE and only appears when onStartCommand calls
        // startCounter.
        mWindowManager.addView(mContainer, mWmParams);
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        if (startIntent != null) {
            // A null intent keeps the time set earlier. A non-null one always replaces it, with 0
            // when "recordTime" is missing.
            mStartTime = startIntent.getLongExtra("recordTime", 0);
        }
        if (hasPermission) {
            // Every start makes the bubble visible again. The counter's running flag stops a
            // repeat start from spawning a second ticker thread.
            mFloatingBar.startCounter();
        }
        return super.onStartCommand(startIntent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Without permission nothing was created, so the counter and removeView calls are skipped.
        if (hasPermission) {
            mFloatingBar.stopCounter();
            mWindowManager.removeView(mContainer);
        }
        super.onDestroy();
    }

    /**
     * Bubble content: a centred icon with an mm:ss label near the bottom. It owns the ticker
     * thread and the drag handling, and it moves the service's window by editing the shared
     * mWmParams.
     */
    private class FloatingBar extends RelativeLayout {

        private TextView mTimeView;
        /**
         * Raw screen coordinates of the last ACTION_DOWN, used to decide when a touch becomes a
         * drag.
         */
        private float mDownX = 0.0f, mDownY = 0.0f;
        /**
         * Set once the finger moves more than 20 scaled units from the down point. While it is
         * set, moves reposition the window and the release is consumed so no click fires.
         */
        private boolean mIsMove = false;
        /**
         * Loop flag for the ticker thread. It is set and cleared on the calling thread and read by
         * the worker on each pass.
         */
        private boolean mCountDownRunning = false;
        /**
         * Built on the thread that creates the view (onCreate's), so the label updates posted here
         * run on that thread.
         */
        private Handler mHandler = new Handler();

        public FloatingBar(Context context) {
            super(context);
            setBackgroundResource(R.drawable.chatroom_return_backgronud);

            ImageView centerIcon = new ImageView(getContext());
            centerIcon.setImageResource(R.drawable.chatroom_return_icon);
            LayoutParams centerIconlayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            centerIconlayoutParams.addRule(CENTER_HORIZONTAL);
            addView(centerIcon, centerIconlayoutParams);

            LayoutParams timerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            timerParams.addRule(ALIGN_PARENT_BOTTOM);
            timerParams.addRule(CENTER_HORIZONTAL);
            timerParams.bottomMargin = Utils.getRealPixel2(28);

            mTimeView = new TextView(getContext());
            mTimeView.setTextColor(Color.WHITE);
            mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            mTimeView.setText("00:00");
            addView(mTimeView, timerParams);
            // Hidden until startCounter makes it visible.
            setVisibility(GONE);
        }

        public void startCounter() {
            setVisibility(VISIBLE);
            // Only the first call while the flag is false starts a thread.
            if (!mCountDownRunning) {
                mCountDownRunning = true;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (mCountDownRunning) {
                            // Each tick posts the label update to the handler's thread, because
                            // views must not be changed from the worker; the worker itself only
                            // loops and sleeps.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    long currentTime = System.currentTimeMillis();
                                    long millisecond = currentTime - mStartTime;
                                    // Worked example for 125000 ms elapsed: minute = 125000 / 1000
                                    // / 60 = 2, second = 125 % 60 = 5, giving "02:05".
                                    int minute = (int) millisecond / 1000 / 60;
                                    int second = (int) millisecond / 1000 % 60;
                                    String minStr = minute + "";
                                    String secStr = second + "";
                                    // Values below 10 get a leading zero. Larger values are shown
                                    // as they are, so 125 minutes shows as "125".
                                    if ((minute / 10) <= 0) {
                                        minStr = "0" + minStr;
                                    }
                                    if ((second / 10) <= 0) {
                                        secStr = "0" + secStr;
                                    }
                                    mTimeView.setText(minStr + ":" + secStr);
                                }
                            });
                            try {
                                Thread.sleep(1 * 1000);
                            } catch (InterruptedException e) {
                                // An interrupt ends the loop just as clearing the flag does.
                                break;
                            }
                        }

                    }
                });
                thread.start();
            }
        }

        /**
         * Only hides the bubble and clears the flag. The worker leaves its loop after its current
         * sleep, about a second at most, and an update it already posted may still run.
         */
        public void stopCounter() {
            setVisibility(GONE);
            mCountDownRunning = false;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Every touch passes through here before the children see it, so drags are tracked
            // even when they start on the icon or label. The event is passed on in all cases
            // except a release that ends a drag.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getRawX();
                    mDownY = ev.getRawY();
                    mIsMove = false;
                    break;
                case MotionEvent.ACTION_UP:
                    float moveX = ev.getRawX();
                    float moveY = ev.getRawY();
                    if (mIsMove) {
                        // On release after a drag, the bubble snaps by the finger's x. On a
                        // 1080-wide screen, a release at 600 calls refreshView(1080, y) and one at
                        // 400 calls refreshView(0, y).
                        if (moveX >= Utils.getScreenW() / 2) {
                            refreshView(Utils.getScreenW(), (int) moveY);
                        } else {
                            refreshView(0, (int) moveY);
                        }
                        mIsMove = false;
                        // Consuming the release keeps the click listener from firing at the end of
                        // a drag.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveX = ev.getRawX();
                    moveY = ev.getRawY();
                    // The window update runs before the threshold check, so the move that first
                    // crosses 20 units does not move the window; only later moves do.
                    if (mIsMove) {
                        refreshView((int) moveX, (int) moveY);
                    }
                    if (Math.abs(moveX - mDownX) > Utils.getRealPixel2(20) || Math.abs(moveY - mDownY) > Utils.getRealPixel2(20)) {
                        mIsMove = true;
                    }
                    break;
            }
            return super.dispatchTouchEvent(ev);
        }

        /**
         * Centres the window on a raw screen point. x loses half the view's width, and y loses the
         * status bar height plus half the width; each is clamped at 0. For example, with width 146
         * and x 50, 50 - 73 = -23, which is clamped to 0.
         */
        public void refreshView(int x, int y) {
            //状态栏高度,和窗口的坐标有关，因此要设置此值
            int statusBarHeight = 0;
            //如果statusBarHeight为0 ,则获取它的值
            if (statusBarHeight == 0) {
                //通过getRootView()得到根视图 ,再跟系统限制的矩形，得到高度
                View view = this.getRootView();
                //这个Rect 代表的是一个矩形
                Rect rect = new Rect();
                //这个方法 ：得到应用程序的窗口大小
                view.getWindowVisibleDisplayFrame(rect);
                // The top of the visible display frame is taken as the status bar height, because
                // raw touch y counts from the screen top.
                statusBarHeight = rect.top;
            }

            //x是窗口的自定义位置
            mWmParams.x = x - this.getWidth() / 2;
            // Only the lower bound is clamped here.
            if (mWmParams.x < 0) {
                mWmParams.x = 0;
            }
            mWmParams.y = y - statusBarHeight - this.getWidth() / 2;
            if (mWmParams.y < 0) {
                mWmParams.y = 0;
            }
            //刷新
            mWindowManager.updateViewLayout((View) this.getParent(), mWmParams);
        }
    }
}

/*
 * Shows a loading page with a blurred background, a top bar and a radar-style animation while the
 * user is placed in a random audio chat room, then replaces itself with ChatRoomPage. The
 * constructor delays building the views by 100 ms. initialize then either resumes a chat that is
 * already active or calls login, which asks the shared AudioChatRoom to enter a room. Success
 * opens the chat page and closes this one, failure code 10004 opens a web page instead, and any
 * other failure shows a dialog that can run login again or cancel. While AudioChatRoom reports the
 * UI as locked, back presses are swallowed; otherwise back cancels the pending entry.
 */
package com.velrivex.socketiochat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.ImageButton;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;
import com.garnefen.circle.PLog;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;
import com.tencent.TIMManager;
import com.tencent.av.sdk.AVContext;
import com.tencent.qalsdk.QALSDKManager;

import org.json.JSONObject;

public class RadarLoadingPage extends BasePage {
    /**
     * Handler on the constructing thread. It delays the first build and defers closing this page
     * until after the current callback returns.
     */
    Handler mHandler;
    /**
     * True while AudioChatRoom says the page must not be left. It is set through onLockUI and
     * cleared whenever an entry result arrives.
     */
    private boolean mLockUI;
    private TextView mTitle;
    private RadarLoadingView mLoading;
    private AudioChatRoom mAudioChatRoom;
    /**
     * Blurred background, also handed to ChatRoomPage so the next page shows the same backdrop.
     */
    private Bitmap mBackgroundBitmap;

    public RadarLoadingPage(Context context) {
        super(context);
        setClickable(true);
        mHandler = new Handler();
        // Building waits 100 ms after construction. Until then every view field and mAudioChatRoom
        // stay null, which is why onBack and onClose check for null.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initialize(getContext());
            }
        }, 100);
    }

    private void initialize(Context context) {
        // ARGB colour with alpha 0xB3 = 179 of 255, about 70% opaque black, passed to
        // Utils.getFakeGlassBgBitmap.
        int color = 0xB3000000;
        mBackgroundBitmap = Utils.getFakeGlassBgBitmap(getContext(), color);
        this.setBackgroundDrawable(new BitmapDrawable(mBackgroundBitmap));

        LayoutParams topbarlayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
        final RelativeLayout topbar = new RelativeLayout(context);
        this.addView(topbar, topbarlayoutParams);
        // The id lets the prompt text be laid out BELOW the top bar.
        topbar.setId(R.id.chat_topbar02);

        ImageView bottomline = new ImageView(context);
        bottomline.setBackgroundDrawable(getResources().getDrawable(R.drawable.chatroom_line_new));
        LayoutParams line_lyp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(1));
        line_lyp.addRule(ALIGN_PARENT_BOTTOM);
        topbar.addView(bottomline, line_lyp);


        LayoutParams middle_lyp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        middle_lyp.addRule(CENTER_IN_PARENT);
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        mTitle.setTextColor(0xFFFFFFFF);
        mTitle.setText("语音群聊");
        topbar.addView(mTitle, middle_lyp);

        LayoutParams back_lyp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        back_lyp.addRule(CENTER_VERTICAL);
        ImageButton back = new ImageButton(context);
        back.setButtonImage(R.drawable.meet_down_white_icon, R.drawable.meet_down_white_icon_hover);
        topbar.addView(back, back_lyp);
        // The back button hands off to the activity's back handling instead of closing the page
        // directly.
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((Activity) getContext()).onBackPressed();
            }
        });

        TextView promptTextView = new TextView(getContext());
        promptTextView.setId(R.id.chat_prompt);
        promptTextView.setTextColor(0xffffffff);
        promptTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        promptTextView.setText("正在为你生成群聊");
        LayoutParams prompt_lyp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        prompt_lyp.addRule(CENTER_HORIZONTAL);
        prompt_lyp.addRule(BELOW, topbar.getId());
        prompt_lyp.topMargin = Utils.getRealPixel2(88);
        addView(promptTextView, prompt_lyp);

        mLoading = new RadarLoadingView(context);
        LayoutParams lyp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lyp.addRule(CENTER_IN_PARENT);
        addView(mLoading, lyp);

        // AudioChatRoom comes from getInstance, so a chat already running from an earlier visit is
        // found here.
        mAudioChatRoom = AudioChatRoom.getInstance(getContext());
        // With a chat already active, login is skipped: the chat is resumed with suspend(false)
        // and the chat page is shown at once.
        if (mAudioChatRoom.isChatting()) {
            mAudioChatRoom.suspend(false);
            ChatRoomPage chatRoom = new ChatRoomPage(getContext());
            chatRoom.setBackgroundBitmap(mBackgroundBitmap);
            AppContext.popup(chatRoom);
            // The close is posted so it runs after initialize and the constructor's delayed task
            // have returned.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppContext.close(RadarLoadingPage.this);
                }
            });
        } else {
            login();
        }
    }

    private void login() {
        // Entry is asynchronous. onLockUI may toggle mLockUI while it runs, and onEnterRoom
        // reports the outcome with a message and a code.
        mAudioChatRoom.enterRandomRoom(Configure.getLoginUid(), new MQTTAudioRoom.EnterRoomListener() {
            @Override
            public void onEnterRoom(boolean result, String msg, int code) {
                // Any result unlocks the page so back works again, including while the error
                // dialog is shown.
                mLockUI = false;
                if (result) {
                    // This string only feeds the log line below, listing the IM, QAL and AV SDK
                    // versions.
                    String pushTag = TIMManager.getInstance().getVersion() + "\r\nQAL SDK: " + QALSDKManager.getInstance().getSdkVersion()
                            + "\r\nAV SDK: " + AVContext.getSDKVersion();
                    PLog.out("qav", "IM SDK: " + pushTag);

                    onLoginOk();
                } else {
                    // Code 10004 skips the error dialog. A web page is popped up and loads the URL
                    // ServiceUtils builds from an empty JSON object, and this page closes 500 ms
                    // later.
                    if (code == 10004) {
                        IPage page = PageLoader.loadPage(PageLoader.PAGE_WEB, getContext());
                        AppContext.popup(page, true);
                        JSONObject json = new JSONObject();
                        page.callMethod("loadUrl", ServiceUtils.getAudioChatPageUrl(json));
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppContext.close(RadarLoadingPage.this);
                            }
                        }, 500);
                    } else {
                        onLoginError(msg);
                    }
                }
            }

            @Override
            public void onLockUI(boolean isLock) {
                mLockUI = isLock;
            }
        });
    }

    /**
     * Stops the radar animations, then pops up the chat page with the shared background before
     * closing this page.
     */
    private void onLoginOk() {
        mLoading.stop();
        ChatRoomPage chatRoom = new ChatRoomPage(getContext());
        chatRoom.setBackgroundBitmap(mBackgroundBitmap);
        AppContext.popup(chatRoom);
        setTag(null);
        AppContext.close(RadarLoadingPage.this);
    }

    private void onLoginError(String msg) {
        openWarnDialog(msg);
    }

    private void openWarnDialog(String msg) {

        // Records the entry failure under its statistics id before the dialog is built.
        TongJi.add_using_count_id(R.integer.遇见_语音群聊页_进入失败);
        final CustomGenericDialog dialog = new CustomGenericDialog(getContext());
        // Equivalent to msg == null || msg.isEmpty(); either case falls back to the fixed network
        // message.
        if ((msg != null && msg.isEmpty()) || msg == null) {
            dialog.setText(null, "连接失败，请检查你的网络");
        } else {
            dialog.setText(null, msg);
        }
        // The positive button runs login again through the same AudioChatRoom and listener.
        dialog.setPositiveButton("重试", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                login();
            }
        });

        // The negative button aborts the pending entry, then closes the page on a later pass of
        // the handler's queue.
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // mAudioChatRoom is always set by this point, since the dialog only opens from a
                // login that initialize started.
                if (mAudioChatRoom != null) {
                    mAudioChatRoom.cancelEnter();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppContext.close(RadarLoadingPage.this);
                    }
                });
            }
        });

        // Back inside the dialog dismisses it and closes the page without calling cancelEnter,
        // unlike the negative button.
        dialog.setonBackKeyListener(new CustomGenericDialog.onBackKeyListener() {
            @Override
            public void onBack() {
                dialog.dismiss();
                AppContext.close(RadarLoadingPage.this);
            }
        });

        // Outside taps are ignored, so the dialog ends only through its buttons or back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public boolean onBack() {
        // While locked, back is consumed and does nothing. Otherwise, any pending entry is
        // cancelled before the default back handling runs.
        if (mLockUI) {
            return true;
        } else {
            if (mAudioChatRoom != null) {
                mAudioChatRoom.cancelEnter();
            }
            return super.onBack();
        }
    }

    @Override
    public void onClose() {
        // mLoading is still null if the page closes within the first 100 ms, before initialize has
        // run.
        if (mLoading != null) {
            mLoading.stop();
        }
        super.onClose();
    }

    /**
     * Radar animation: two rings that grow to 3.5 times their size and fade out over 3 s,
     * repeating forever and started 1.5 s apart. The user's avatar sits in the centre, with a line
     * rotating once every 2 s on top.
     */
    class RadarLoadingView extends RelativeLayout {
        private ImageView circle01, circle02, loadingLine;
        /**
         * Download helper for the centre avatar.
         */
        DnImg mDnImg = null;

        public RadarLoadingView(Context context) {
            super(context);
            mDnImg = new DnImg();
            init();
        }

        private void init() {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(CENTER_IN_PARENT);

            circle01 = new ImageView(getContext());
            circle01.setScaleType(ImageView.ScaleType.FIT_CENTER);
            circle01.setImageResource(R.drawable.shape_voice_chat_loading_bg);
            LayoutParams circleLayoutParams = new LayoutParams(Utils.getRealPixel(192), Utils.getRealPixel(192));
            circleLayoutParams.addRule(CENTER_IN_PARENT);
            addView(circle01, circleLayoutParams);

            final AnimationSet circleAnimSet = new AnimationSet(getContext(), null);
            // Scale and fade share a 3000 ms cycle, so a ring becomes fully transparent exactly as
            // it reaches 3.5 times its size and then restarts small and opaque.
            ScaleAnimation sa = new ScaleAnimation(1f, 3.5f, 1f, 3.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            sa.setDuration(3000);
            sa.setRepeatCount(Animation.INFINITE);
            circleAnimSet.addAnimation(sa);

            AlphaAnimation aa = new AlphaAnimation(1f, 0f);
            aa.setDuration(3000);
            aa.setRepeatCount(Animation.INFINITE);
            circleAnimSet.addAnimation(aa);

            circle01.startAnimation(circleAnimSet);


            circle02 = new ImageView(getContext());
            circle02.setScaleType(ImageView.ScaleType.FIT_CENTER);
            circle02.setBackgroundResource(R.drawable.shape_voice_chat_loading_bg);
            circleLayoutParams = new LayoutParams(Utils.getRealPixel(192), Utils.getRealPixel(192));
            circleLayoutParams.addRule(CENTER_IN_PARENT);
            addView(circle02, circleLayoutParams);

            final AnimationSet circleAnimSet2 = new AnimationSet(getContext(), null);
            sa = new ScaleAnimation(1f, 3.5f, 1f, 3.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            sa.setDuration(3000);
            sa.setRepeatCount(Animation.INFINITE);
            circleAnimSet2.addAnimation(sa);

            aa = new AlphaAnimation(1f, 0f);
            aa.setDuration(3000);
            aa.setRepeatCount(Animation.INFINITE);
            circleAnimSet2.addAnimation(aa);

            // Delayed by half a cycle (1500 of 3000 ms), so the two rings pulse alternately.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    circle02.startAnimation(circleAnimSet2);
                }
            }, 1500);

            final ImageView loadingIcon = new ImageView(getContext());
            circleLayoutParams = new LayoutParams(Utils.getRealPixel(192), Utils.getRealPixel(192));
            circleLayoutParams.addRule(CENTER_IN_PARENT);
            addView(loadingIcon, circleLayoutParams);

            // Fetches the current user's icon at the ring size. The callback's URL is compared
            // with Configure.getUserIcon(), so a result for an icon that has since changed is
            // dropped, as is a null bitmap.
            mDnImg.dnImg(Configure.getUserIcon(), Utils.getRealPixel(192), new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String url, int pos, int size) {

                }

                @Override
                public void onFinish(String url, String filename, Bitmap bitmap) {
                    if (bitmap != null && url.equals(Configure.getUserIcon())) {
                        loadingIcon.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap));
                    }
                }
            });

            loadingLine = new ImageView(getContext());
            loadingLine.setBackgroundResource(R.drawable.chatroom_loading_line_new);
            circleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            circleLayoutParams.addRule(CENTER_IN_PARENT);
            addView(loadingLine, circleLayoutParams);

            // Pivots at half the view's own width and height, so the line spins about its centre,
            // one full turn per 2000 ms.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(2000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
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
         * Clears the rotating line and both ring animations; the avatar download is not touched.
         */
        public void stop() {
            loadingLine.clearAnimation();
            circle01.clearAnimation();
            circle02.clearAnimation();
        }
    }

    /**
     * Another loading view: a round image that grows from 10% to full size while fading out, with
     * each pass restarted from its end callback until stop sets isStop.
     */
    class AniSetLoadingView extends RelativeLayout {
        private boolean isStop = false;

        public AniSetLoadingView(Context context) {
            super(context);
            init();
        }

        private void init() {
            FrameLayout backGroundLayout = new FrameLayout(getContext());
            backGroundLayout.setBackgroundResource(R.drawable.chatroom_loading_alph_backgrond);
            LayoutParams circleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(backGroundLayout, circleLayoutParams);

            final ImageView roundLoading = new ImageView(getContext());
            roundLoading.setBackgroundColor(0xFFEDEDED);
            Bitmap bitmap = BitmapUtil.toRoundBitmap(null);
            roundLoading.setImageBitmap(bitmap);
            circleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(roundLoading, circleLayoutParams);

            final AnimationSet as = new AnimationSet(getContext(), null);
            ScaleAnimation sa = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            sa.setDuration(500);
            // The scale and the fade each get a 500 ms duration and three repeats.
            sa.setRepeatCount(3);
            as.addAnimation(sa);

            AlphaAnimation aa = new AlphaAnimation(1f, 0f);
            aa.setDuration(500);
            aa.setRepeatCount(3);
            as.addAnimation(aa);
            as.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                // Restarting from the end callback keeps the set looping until isStop is true.
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!isStop) {
                        roundLoading.startAnimation(as);
                    }
                }
            });
            roundLoading.startAnimation(as);
        }

        /**
         * Only sets the flag. The pass in progress runs to its end and is then not restarted.
         */
        private void stop() {
            this.isStop = true;
        }
    }
}

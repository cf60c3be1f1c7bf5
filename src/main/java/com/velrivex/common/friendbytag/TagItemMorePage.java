/*
 * A bottom-sheet page with follow/unfollow, report and cancel actions for one user taken from a
 * tag list. init inflates the layout, attaches one shared click listener to the four buttons,
 * creates a Handler on the constructing thread and slides the sheet up. The caller then supplies
 * the item through getdatafromitem, and message 291 paints the follow button from it. Follow and
 * unfollow run their request on a worker thread, flip data.attention_state on success and ask
 * CheckFollowStateTask for the server's label. Each close goes through downanimation behind the
 * isfinsh guard, so the slide-down and AppContext.close start at most once.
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

public class TagItemMorePage extends BasePage {

    LinearLayout report;
    LinearLayout cancel;
    LinearLayout add_tention;
    RelativeLayout back;
    /**
     * Read once, when the page is built, from Configure.getLoginUid(). The click handler compares
     * it with data.userId to block self-follow, and it is passed as the first argument to
     * CheckFollowStateTask.
     */
    private String mUserId = Configure.getLoginUid();


    /**
     * Set only by getdatafromitem. Message 291, the follow click and the report click all
     * dereference it, so getdatafromitem must run before the user can tap those buttons.
     */
    foodieData data;
    int curposition;
    RelativeLayout bottomdialog;
    Context mContext;
    CircleInfo.YONSuccessInfo info;
    Handler mHandler;
    /**
     * getdatafromitem has a parameter with this same name, which hides the field, so that call
     * writes to addstate and leaves this field untouched.
     */
    static boolean refleshtag = false;
    /**
     * Static, so its value is shared by every instance of the page and not held per sheet.
     */
    static boolean addstate = false;
    /**
     * Starts true and is cleared as soon as a close animation begins. Back, cancel, follow, report
     * and onBack all check it, so repeated taps cannot start a second slide-down or a second
     * close.
     */
    boolean isfinsh = true;

    /**
     * Every constructor sets mContext before init, because init inflates its layout through
     * LayoutInflater.from(mContext).
     */
    public TagItemMorePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(context);
    }

    public TagItemMorePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    public TagItemMorePage(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    /**
     * Routes the redraw through mHandler as message 291, so the label is updated on the handler's
     * thread even if this is called from elsewhere.
     */
    public void getdatafromitem(foodieData data, int Position, boolean refleshtag) {
        this.data = data;
        curposition = Position;
        addstate = refleshtag;
        mHandler.sendEmptyMessage(291);
    }

    /**
     * mHandler is created here, so getdatafromitem may only be called after construction; the
     * slide-up starts last, once the views are bound.
     */
    void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.near_item_more, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(layout, params);
        Mylistener mylistener = new Mylistener();
        back = (RelativeLayout) layout.findViewById(R.id.back);
        bottomdialog = (RelativeLayout) layout.findViewById(R.id.bottomdialog);
        report = (LinearLayout) layout.findViewById(R.id.report);
        cancel = (LinearLayout) layout.findViewById(R.id.cancel);
        add_tention = (LinearLayout) layout.findViewById(R.id.add_attention);
        report.setOnClickListener(mylistener);
        cancel.setOnClickListener(mylistener);
        back.setOnClickListener(mylistener);
        add_tention.setOnClickListener(mylistener);

        // Built with no Looper argument, so it binds to the looper of the thread running the
        // constructor. The worker thread in the click handler posts its toasts through this
        // handler.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    TextView state_text = (TextView) add_tention.findViewById(R.id.attention_state);
                    state_text.setText(data.text);
                    // A followed user gets grey text and no icon; otherwise the colour selector
                    // and the add icon are used. setCompoundDrawables draws with the bounds it is
                    // given, so setBounds is required: a drawable whose minimum size is 40x40 gets
                    // bounds 0,0,40,40, and without them it would not show.
                    if (data.attention_state) {
                        state_text.setTextColor(0xff666666);
                        state_text.setCompoundDrawables(null, null, null, null);
                    } else {
                        state_text.setTextColor(getResources().getColor(R.color.cupid_start_chat_txt_selector));
                        Drawable drawable = mContext.getResources().getDrawable(R.drawable.near_more_add_img_selector);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        state_text.setCompoundDrawables(drawable, null, null, null);
                    }
                }
                if (msg.what == 819) {
                    DialogUtils.showToast(mContext, "举报失败", 1, 0);
                }
                // The local data here is msg.obj as text and hides the foodieData field. An empty
                // string always gives the failure toast. Otherwise either of the two success
                // strings in info.message gives the success toast, and any other message is shown
                // as it is.
                if (msg.what == 546) {
                    String data = msg.obj.toString();
                    if ("".equals(data)) {
                        DialogUtils.showToast(mContext, "举报失败", 1, 0);
                    } else {
                        if ("举报成功".equals(info.message) || "success".equals(info.message)) {
                            DialogUtils.showToast(mContext, "举报成功", 0, 1);
                        } else {
                            DialogUtils.showToast(mContext, info.message, 0, 0);
                        }

                    }
                }
                super.handleMessage(msg);
            }
        };
        doanimation();
    }

    /**
     * Fetches the follow label for one user through ServiceUtils.getFollowState. Only params[1] is
     * read; callers pass (mUserId, data.userId), so it is the id of the viewed user.
     */
    class CheckFollowStateTask extends AsyncTask<String, Void, PageDataInfo.FollowStateInfo> {
        private View view;
        private int position;

        public CheckFollowStateTask(View v, int position) {
            this.view = v;
            this.position = position;
        }

        @Override
        protected PageDataInfo.FollowStateInfo doInBackground(String... params) {
            JSONObject js = new JSONObject();
            // Stays null if the request throws, and a null result makes onPostExecute do nothing.
            PageDataInfo.FollowStateInfo info = null;
            try {
                js.put("f_user_id", params[1]);
                info = ServiceUtils.getFollowState(js);
            } catch (Exception e) {
                Log.i("abc", "Exception:" + e);
                e.printStackTrace();
            }

            return info;
        }

        @Override
        protected void onPostExecute(PageDataInfo.FollowStateInfo result) {
            if (result != null) {
                // Stores the server label in data.text so that a later message 291 shows the same
                // text. The style depends on data.attention_state, which the click handler has
                // already flipped before starting this task.
                data.text = result.uiText;
                TextView state_text = (TextView) view.findViewById(R.id.attention_state);
                state_text.setText(result.uiText);
                if (data.attention_state) {
                    state_text.setTextColor(0xff666666);
                    state_text.setCompoundDrawables(null, null, null, null);
                } else {
                    state_text.setTextColor(getResources().getColor(R.color.cupid_start_chat_txt_selector));
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.cupid_add_care_img_selector);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    state_text.setCompoundDrawables(drawable, null, null, null);
                }
                super.onPostExecute(result);
            }
        }
    }

    /**
     * 关注
     */
    private boolean reqAddFollow(String uid, String pid) {
        // Sends only pid, as friend_id; uid is not part of the request. Returns true only for a
        // non-null reply with code 0. Any exception is logged and gives false. It blocks on the
        // network, so it is called from the worker thread in the click handler.
        JSONObject js = new JSONObject();
        PageDataInfo.ResultMessage msg = null;
        try {
            js.put("friend_id", pid);
            msg = ServiceUtils.toAddCare(js);
            if (msg != null && msg.code == 0) {
                return true;
            }
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same contract as reqAddFollow, but it calls ServiceUtils.toCancelCare: true only when the
     * reply is non-null with code 0, false on any other reply or exception.
     */
    private boolean reqCancelCare(String uid, String pid) {
        JSONObject js = new JSONObject();
        PageDataInfo.ResultMessage msg = null;
        try {
            js.put("friend_id", pid);
            msg = ServiceUtils.toCancelCare(js);
            if (msg != null && msg.code == 0) {
                return true;
            }
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * One listener instance serves all four buttons and tells them apart by view id.
     */
    class Mylistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    // Back and cancel only close the sheet; isfinsh makes a second tap a no-op.
                    if (isfinsh) {
                        downanimation();
                        isfinsh = false;
                    }
                    break;
                case R.id.cancel:
                    if (isfinsh) {
                        downanimation();
                        isfinsh = false;
                    }
                    break;
                case R.id.add_attention:
                    // The tap is counted before the self-follow check, so taps on one's own entry
                    // are counted too.
                    TongJi.add_using_count_id(R.integer.遇见_趣友页_tag详情页_关注);
                    // Following oneself only shows a toast, and the sheet stays open.
                    if (mUserId.equals(data.userId)) {
                        DialogUtils.showToast(mContext, "不能自己关注自己", 0, 0);
                    } else {
                        // The follow or unfollow request runs off the main thread, and its success
                        // toasts are posted back through mHandler. The branch is chosen from
                        // data.attention_state at the moment the thread runs.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (data.attention_state) {
                                    boolean success = reqCancelCare(mUserId, data.userId);
                                    if (success) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                DialogUtils.showToast(mContext, "取消关注成功", 0, 1);
                                            }
                                        });
                                        // The flag flips only after a successful request; on
                                        // failure the state stays as it was and no toast is shown.
                                        data.attention_state = false;
                                        new CheckFollowStateTask(v, curposition).execute(mUserId, data.userId);
                                    }
                                } else {
                                    boolean isFollow = reqAddFollow(mUserId, data.userId);
                                    if (isFollow) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                DialogUtils.showToast(mContext, "关注成功", 0, 1);
                                            }
                                        });
                                        data.attention_state = true;
                                        new CheckFollowStateTask(v, curposition).execute(mUserId, data.userId);
                                    }
                                }
                            }
                        }).start();
                        // The sheet starts closing right away, without waiting for the request;
                        // its result still arrives later as a toast.
                        if (isfinsh) {
                            downanimation();
                            isfinsh = false;
                        }
                    }
                    break;
                case R.id.report:
                    if (isfinsh) {
                        // The complaint is built as cmp_type user_complain with the viewed user's
                        // id. A JSONException is only printed, and the URL is still built from
                        // whatever was put.
                        JSONObject js = new JSONObject();
                        try {
                            js.put("cmp_type", "user_complain");
                            js.put("cmp_content_id", data.userId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String url = ServiceUtils.complain(js);
                        // The web page is popped up first and then told to load the complaint URL
                        // through callMethod("loadUrl").
                        IPage page = PageLoader.loadPage(PageLoader.PAGE_WEB, getContext());
                        AppContext.popup(page,true);
                        page.callMethod("loadUrl",url);
                        downanimation();
                        isfinsh = false;
                    }
                    break;
            }

        }


    }

    @Override
    public void onResume() {

    }

    /**
     * Slides bottomdialog from one full own height below its laid-out position (Y from 1.0 to 0.0
     * of self) up to that position over 300 ms. Fill-after is not needed because the end point is
     * the view's real place.
     */
    private void doanimation() {
        Animation animation;
        animation = new TranslateAnimation(  //  平行滑动动画
                Animation.RELATIVE_TO_SELF, 0.0f,    //  X轴初始值
                Animation.RELATIVE_TO_SELF, 0.0f,        //  X轴结束值
                Animation.RELATIVE_TO_SELF, 1.0f,        //  Y轴初始值
                Animation.RELATIVE_TO_SELF, 0.0f); // Y轴结束值
        animation.setDuration(300);
        animation.setFillAfter(false);
        bottomdialog.startAnimation(animation);
    }

    /**
     * The reverse of doanimation: Y moves from 0 to one full own height over 300 ms, and the page
     * closes through AppContext.close when it ends. The listener is attached just after
     * startAnimation; it still gets onAnimationEnd, because the animation only advances on later
     * draw passes.
     */
    private void downanimation() {
        Animation animation;
        animation = new TranslateAnimation(  //  平行滑动动画
                Animation.RELATIVE_TO_SELF, 0.0f,    //  X轴初始值
                Animation.RELATIVE_TO_SELF, 0.0f,        //  X轴结束值
                Animation.RELATIVE_TO_SELF, 0.0f,        //  Y轴初始值
                Animation.RELATIVE_TO_SELF, 1.0f); // Y轴结束值
        animation.setDuration(300);
        animation.setFillAfter(false);
        bottomdialog.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AppContext.close(TagItemMorePage.this);
            }
        });
    }

    @Override
    public boolean onBack() {
        // Always returns true, so back is consumed here. The first press starts the close, and
        // later presses do nothing while it runs.
        if (isfinsh) {
            downanimation();
            isfinsh = false;
        }
        return true;
    }
}

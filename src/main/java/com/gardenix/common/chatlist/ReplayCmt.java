/*
 * Shows a reply editor and posts its text as a reply to a thread, optionally aimed at one post. A
 * caller must hand over the thread id, post id and author id through getParams before the send
 * button is used. Tapping send checks the text and the author, builds a JSON body on a worker
 * thread and calls ServiceUtils.createReply. The result is posted back through mHandler to
 * setResult, which shows a toast and closes the page only on success. Cancel hides the keyboard
 * and goes back without sending.
 */
package com.gardenix.common.chatlist;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.framework.BasePage;
import com.gardenix.utils.Utils;

import org.json.JSONObject;

public class ReplayCmt extends BasePage {
    private static final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
    private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

    private LinearLayout.LayoutParams lp;
    private RelativeLayout.LayoutParams params;

    private String userName;
    private EditText mEditText;
    private TextView send, cancle, title;
    /**
     * Created when the view is constructed, so it is bound to that thread's looper, and setResult
     * runs there rather than on the worker thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Set only by getParams and compared with the logged-in uid in sendMSG.
     */
    private String sUserID;
    /**
     * Sent as thread_id in the reply body.
     */
    private String threadId;
    /**
     * Sent as to_post_id only when it is not empty.
     */
    private String postId;

    public ReplayCmt(Context context) {
        super(context);
        initlize(context);
    }

    public ReplayCmt(Context context, AttributeSet attrs) {
        super(context, attrs);
        initlize(context);
    }

    public ReplayCmt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initlize(context);
    }

    /**
     * Paints the page white, then builds the whole view tree once.
     */
    private void initlize(Context context) {
        this.setBackgroundColor(0xFFFFFFFF);
        initView(context);
    }

    private void initView(Context context) {
        // root layout
        params = new RelativeLayout.LayoutParams(MP, MP);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        this.addView(layout, params);
        // caption
        lp = new LinearLayout.LayoutParams(MP , Utils.getRealPixel(84));
        RelativeLayout abLayout = new RelativeLayout(context);
        abLayout.setBackgroundColor(Color.WHITE);
        layout.addView(abLayout , lp);

        // cancle
        params = new RelativeLayout.LayoutParams(WC, WC);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.leftMargin = Utils.getRealPixel(20);
        cancle = new TextView(context);
        cancle.setTextColor(0xff96a8d0);
        cancle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        cancle.setText("取消");
        // Cancel and send share mListener, which tells them apart by comparing the clicked view by
        // reference.
        cancle.setOnClickListener(mListener);
        abLayout.addView(cancle, params);
        // title
        params = new RelativeLayout.LayoutParams(WC, WC);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        title = new TextView(context);
        title.setText("回复");
        title.setTextColor(0xff666666);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        abLayout.addView(title, params);
        // send
        params = new RelativeLayout.LayoutParams(WC, WC);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = Utils.getRealPixel(20);
        send = new TextView(context);
        send.setText("发送");
        send.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        send.setTextColor(0xff96a8d0);
        send.setOnClickListener(mListener);
        abLayout.addView(send, params);
        // divider
        lp = new LinearLayout.LayoutParams(MP, 1);
        View view = new View(context);
        view.setBackgroundColor(0xFFEDEDED);
        layout.addView(view, lp);
        lp = new LinearLayout.LayoutParams(MP, WC);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        // Inflated with a null root, so the layout params of the XML root are not applied; lp
        // supplies the width and height when the view is added.
        mEditText = (EditText) LayoutInflater.from(context).inflate(R.layout.notification_replay_edittext, null);
        mEditText.setHint("请输入回复内容");
        mEditText.setPadding(Utils.getRealPixel(26), Utils.getRealPixel(30), Utils.getRealPixel(26),
                Utils.getRealPixel(26));
        mEditText.setEnabled(true);
        mEditText.setVerticalScrollBarEnabled(true);
        // Equal minimum and maximum line counts fix the box at eight lines tall. Longer text
        // scrolls inside it, and Gravity.TOP starts the text at the top edge.
        mEditText.setMinLines(8);
        mEditText.setMaxLines(8);
        mEditText.setGravity(Gravity.TOP);
        layout.addView(mEditText, lp);
    }

    OnClickListener mListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == cancle) {
                // The keyboard is hidden before going back, so it does not stay open over the
                // previous page.
                Utils.hideInput((XAlien) getContext());
                XAlien.main.onBackPressed();
            } else if (v == send) {// send msg
                sendMSG();
            }
        }
    };

    private void sendMSG() {
        // Runs on every send tap, even when the checks below reject the text.
        Utils.hideInput((XAlien) getContext());
        final String cmtStr = mEditText.getText().toString();

        // TextUtils.isEmpty rejects only null or zero-length text, so a reply made only of spaces
        // passes on to the request.
        if (TextUtils.isEmpty(cmtStr)) {
            DialogUtils.showToast(getContext(), "请填写回复内容", 0, 0);
        } else {
            // This needs getParams to have run with a non-null sUserId, because equals is called
            // on it. Replying to a post whose author is the logged-in user stops here, before any
            // request is made.
            if (sUserID.equals(Configure.getLoginUid())) {
                DialogUtils.showToast(getContext(), "不能回复自己", 0, 0);
                return;
            }
            sendMsgForThread(cmtStr);
        }
    }

    /**
     * The request runs on a new thread, and its result comes back to the UI thread only through
     * mHandler.
     */
    private void sendMsgForThread(final String cmtStr) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    final JSONObject postObject = new JSONObject();
                    // If a put throws, the exception is only printed and createReply is still
                    // called with the fields added so far.
                    try {
                        postObject.put("thread_id", threadId);
                        postObject.put("content", cmtStr);
                        // With an empty postId, the body carries only thread_id and content.
                        if(!TextUtils.isEmpty(postId)){
                            postObject.put("to_post_id", postId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final PageDataInfo.ResultMessage info = ServiceUtils.createReply(postObject);
                    // setResult shows toasts and closes the page, so it is posted back instead of
                    // being called from the worker thread.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            setResult(info);
                        }
                    });
                }
            }).start();

    }

    /**
     * A null info shows nothing and leaves the page open. Code 0 shows the success toast, hides
     * the keyboard and goes back. Any other code shows the failure toast and keeps the typed text
     * for another try.
     */
    private void setResult(PageDataInfo.ResultMessage info) {
        if (info != null) {
            if (info.code == 0) {
                DialogUtils.showToast(getContext(), "回复成功", 0,1);
                Utils.hideInput((XAlien) getContext());
                XAlien.main.onBackPressed();
            } else {
                DialogUtils.showToast(getContext(), "回复失败", 0, 0);
            }
        }
    }

    /**
     * Only stores the values; nothing is sent until the user taps send, and sendMSG needs sUserId
     * to be set first.
     */
    public void getParams(String threadId, String name, String postId,String sUserId) {
        this.userName = name;
        this.threadId = threadId;
        this.postId = postId;
        this.sUserID = sUserId;
    }
}

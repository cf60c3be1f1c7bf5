/*
 * Full-page reply editor laid out as a top bar with a cancel action, a centred title and a send
 * action, then a one-pixel divider and an eight-line text box. getParams must be called before
 * send is tapped, because postCmt reads sUserID and sendMSG posts artID and toCmtID. Sending runs
 * ServiceUtils.toCreateComment on a new thread and posts the result back through mHandler to
 * setResult, which shows a toast and, on success, closes the page through
 * XAlien.main.onBackPressed.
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

public class ShowCmtPage extends BasePage {
    
    private static final int WC = RelativeLayout.LayoutParams.WRAP_CONTENT;
    private static final int MP = RelativeLayout.LayoutParams.MATCH_PARENT;
    
    private String sUserID;
    private String artID;
    private String toCmtID;
    
    private TextView cancle;
    private TextView send;
    private TextView title;
    
    private EditText mEditText;
    
    /**
     * Created with the page, so it posts to the looper of the thread that built the view, and
     * setResult runs there rather than on the worker thread.
     */
    private Handler mHandler = new Handler();
    
    public ShowCmtPage(Context context) {
        super(context);
        initlize(context);
    }
    
    public ShowCmtPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initlize(context);
    }
    
    public ShowCmtPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initlize(context);
    }
    
    private void initlize(Context context) {
        this.setBackgroundColor(Color.WHITE);
        initView(context);
    }
    
    /**
     * Scratch layout params, reassigned for each child that initView adds; nothing reads them
     * after it returns.
     */
    private RelativeLayout.LayoutParams params;
    private LinearLayout.LayoutParams lp;
    
    private void initView(Context context) {
        params = new RelativeLayout.LayoutParams(MP, MP);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        this.addView(layout, params);
        
        // Top bar height is getRealPixel(84); the cancel and send actions pin to its left and
        // right edges with getRealPixel(20) margins and the title centres between them.
        lp = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(84));
        RelativeLayout abLayout = new RelativeLayout(context);
        abLayout.setBackgroundColor(Color.WHITE);
        layout.addView(abLayout, lp);
        
        params = new RelativeLayout.LayoutParams(WC, WC);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.leftMargin = Utils.getRealPixel(20);
        cancle = new TextView(context);
        cancle.setTextColor(0xff96a8d0);
        cancle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        cancle.setText("取消");
        cancle.setOnClickListener(mListener);
        abLayout.addView(cancle, params);
        
        params = new RelativeLayout.LayoutParams(WC, WC);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        title = new TextView(context);
        title.setText("回复");
        title.setTextColor(0xff666666);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        abLayout.addView(title, params);
        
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
        
        // A height of 1 gives a one-pixel grey divider under the top bar.
        lp = new LinearLayout.LayoutParams(MP, 1);
        View view = new View(context);
        view.setBackgroundColor(0xffededed);
        layout.addView(view, lp);
        
        lp = new LinearLayout.LayoutParams(MP, WC);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        mEditText = (EditText) LayoutInflater.from(context).inflate(R.layout.notification_show_cmt_replay_edittext, null);
        mEditText.setHint("请输入回复内容");
        mEditText.setPadding(Utils.getRealPixel(26), Utils.getRealPixel(30), Utils.getRealPixel(26), Utils.getRealPixel(26));
        mEditText.setEnabled(true);
        mEditText.setVerticalScrollBarEnabled(true);
        // Equal minimum and maximum of 8 lines fix the box height, and top gravity starts the text
        // at the top edge.
        mEditText.setMinLines(8);
        mEditText.setMaxLines(8);
        mEditText.setGravity(Gravity.TOP);
        layout.addView(mEditText, lp);
    }
    
    private OnClickListener mListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == cancle){
                // The cast requires the page to live inside an XAlien context, and input is hidden
                // before going back so the keyboard does not stay open.
                Utils.hideInput((XAlien) getContext());
                XAlien.main.onBackPressed();
            }else if(v == send){
                postCmt();
            }
        }
    };
    
    protected void postCmt() {
        Utils.hideInput((XAlien) getContext());
        final String cmtStr = mEditText.getText().toString();
        // sUserID is dereferenced here, so a null left by a missing getParams call throws;
        // matching the logged-in uid stops the post with a toast before the text is checked.
        if(sUserID.equals(Configure.getLoginUid())){
            DialogUtils.showToast(getContext(), "不能回复自己", 0, 0);
        }else{
            if (TextUtils.isEmpty(cmtStr)) {
                DialogUtils.showToast(getContext(), "请填写回复内容", 0, 0);
            } else {
                sendMSG(cmtStr);
            }
        }
    }
    
    private void sendMSG(final String cmtStr) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An exception while filling the JSON is only printed, and the request still goes
                // out with the fields put so far; type is always "1".
                JSONObject postObject = new JSONObject();
                try {
                    postObject.put("art_id", artID);
                    postObject.put("user_id", Configure.getLoginUid());
                    postObject.put("content", cmtStr);
                    postObject.put("type", "1");
                    postObject.put("to_cmt_id", toCmtID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Blocking service call kept off the UI thread; its result, possibly null, is
                // handed back through mHandler.
                final PageDataInfo.CreateCmtResult result = ServiceUtils.toCreateComment(postObject);
                
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setResult(result);
                    }
                });
            }
        }).start();
    }
    
    /**
     * A null result gives a failure toast; code 0 shows a success toast and closes the page; any
     * other code shows the server's msg text and keeps the page open.
     */
    private void setResult(PageDataInfo.CreateCmtResult info){
        if(info != null){
            if(info.code == 0){
                DialogUtils.showToast(getContext(), "回复成功", 0, 1);
                Utils.hideInput((XAlien) getContext());
                XAlien.main.onBackPressed();
            }else
                DialogUtils.showToast(getContext(), info.msg, 0, 0);
        }else
            DialogUtils.showToast(getContext(), "回复失败", 0, 0);
    }
    
    /**
     * Stores the target article id, the comment being answered and the user id checked in postCmt;
     * call this before the user can tap send.
     */
    public void getParams(String art_id, String to_cmt_id, String sUserID) {
        this.artID = art_id;
        this.toCmtID = to_cmt_id;
        this.sUserID = sUserID;
    }
}

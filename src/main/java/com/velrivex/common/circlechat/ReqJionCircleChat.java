/*
 * A page where the user types a reason of up to 20 characters and asks to join a circle chat.
 * getPara has to run before sending because it sets unique_key. Sending shows a progress dialog,
 * posts the request on a background thread and hands the result back to the UI thread through
 * mHandler. setResultInfo then tells the listener and closes the page on code 0, or otherwise
 * shows a toast with the server message or a network error.
 */
package com.velrivex.common.circlechat;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqJionCircleChat extends BasePage{
	
	private ImageView mBack;
	private TextView mSend;
	private EditText mMsgET;
	private String unique_key;
	private ReqJionCircleChatListener mReqJionCircleChatListener;
	/**
	 * Made when the page is built, so posted runnables run on the thread that built it; for a view
	 * that is the UI thread.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialog mDialog;
	private int join_check = -1;
	
	public interface ReqJionCircleChatListener{
		public void hasReqJion(PageDataInfo.ResultMessageV2 result);
	}
	
	public ReqJionCircleChat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public ReqJionCircleChat(Context context) {
		this(context, null);
	}
	
	public ReqJionCircleChat(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void initialize(Context context) {
		mDialog = new ProgressDialog(context);
		mDialog.setIcon(R.drawable.progressbar_anim_dark);
		mDialog.setCancelable(true);
		mDialog.setMessage("请稍后.....");
		setBackgroundColor(0xfff0f0f0);
		initView(context);
	}

	private void initView(Context context) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		View layout = LayoutInflater.from(context).inflate(R.layout.req_jion_circle_chat_layout, null);
		addView(layout, params);
		mBack = (ImageView) layout.findViewById(R.id.req_circlechat_back);
		mSend = (TextView) layout.findViewById(R.id.req_circlechat_send);
		mMsgET = (EditText) layout.findViewById(R.id.req_circlechat_msg);
		mMsgET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		mMsgET.setSingleLine();
		mBack.setOnClickListener(mOnClickListener);
		mSend.setOnClickListener(mOnClickListener);
		
	}
	
	private OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == mBack){
				AppContext.back();
			}else if(v == mSend){
				Utils.hideInput(AppContext.activity());
				// Surrounding whitespace is trimmed; an empty reason is still sent.
				final String resonStr = mMsgET.getText().toString().trim();
					reqJion(resonStr);
			}
		}
	};
	
	private void reqJion(final String msg){
		mDialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					// If getPara was never called, unique_key is null, and JSONObject.put with a
					// null value removes the key rather than sending it.
					postJson.put("user_id", Configure.getLoginUid());
					postJson.put("unique_key", unique_key);
					postJson.put("join_reason", msg);
				} catch(JSONException e) {
					e.printStackTrace();
				}
				// A blocking network call, which is why it runs off the UI thread; a null result
				// is treated as a network failure.
				final PageDataInfo.CircleChatInfo resultInfo = ServiceUtils.applyJoinQuanChat(postJson);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// Dismissing the dialog and reading the result both happen on the UI
						// thread through the Handler.
						mDialog.dismiss();
						setResultInfo(resultInfo);
					}
				});
			}
		}).start();
	}
	
	private void setResultInfo(PageDataInfo.CircleChatInfo resultInfo){
		if(resultInfo != null){
			if(resultInfo.code == 0){
				if(mReqJionCircleChatListener != null){
					// CircleChatInfo must be a kind of ResultMessageV2 for this call to compile,
					// so the listener gets the full result.
					mReqJionCircleChatListener.hasReqJion(resultInfo);
				}
				AppContext.back();
			}else{
				DialogUtils.showShortToast(getContext(), resultInfo.msg, 0, 0);
			}
		}else{
			DialogUtils.showShortToast(getContext(), "网络错误，请检查网络", 0, 0);
		}
	}
	
	public void setReqJionCircleChatListener(ReqJionCircleChatListener l){
		mReqJionCircleChatListener = l;
	}
	
	public void getPara(String uniqueKey, int jionCheck) {
		unique_key = uniqueKey;
		join_check = jionCheck;
	}

}

/*
 * Lets the user type free-form feedback and send it from the title bar's OK button. Construction
 * builds a title bar with a send button and a multi-line text box, then focuses the box. A text
 * watcher enables the button only while the box holds text. Pressing the button runs ReqSuggest
 * with the text. Its result records a success or failure count through TongJi and shows a toast.
 * On code 0 it also closes the page and hides the keyboard, which the back button does as well.
 */
package com.gardenix.common.mypage;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.serverapi.PageDataInfo.ResultMessage;
import com.gardenix.framework.BasePage;
import com.gardenix.utils.Utils;

public class EditFeedbackPage extends BasePage{
	public static final int WC = LayoutParams.WRAP_CONTENT; 
	public static final int MP = LayoutParams.MATCH_PARENT;
	
	private TitleBarView title;
	private LinearLayout llayout;
	private LinearLayout llayout1;
	private EditText etContent;
	public EditFeedbackPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	public EditFeedbackPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	public EditFeedbackPage(Context context) {
		super(context);
		initialize(context);
	}
	
	public void setData(String name){
		
	}
	
	private void initialize(Context context){
		setBackgroundColor(0xfff0f0f0);
		initView(context);
		initListener(context);
	}
	
	private void initView(Context context){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		llayout = new LinearLayout(context);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, WC);
		llayout.setLayoutParams(p);
		llayout.setOrientation(LinearLayout.VERTICAL);
		
		title = new TitleBarView(context);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(MP, WC);
		title.setTitle("问题反馈");
		title.setOkBtn("发送", true);
		title.setOkBtnColor(0x3396a8d0);
		llayout.addView(title, p1);
		
		llayout1 = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MP, WC);
		lp.topMargin = Utils.getRealPixel(32);
		llayout1.setBackgroundColor(0xffffffff);
		llayout1.setGravity(Gravity.CENTER_VERTICAL);
		llayout1.setLayoutParams(lp);
		llayout1.setOrientation(LinearLayout.VERTICAL);
		
		// Inflated with a null parent, so the XML root's layout params are ignored; sizing comes
		// only from the params given when it is added below.
		etContent = (EditText) inflater.inflate(R.layout.custom_edittext, null);
		etContent.setPadding(Utils.getRealPixel(30), Utils.getRealPixel(30), Utils.getRealPixel(30), Utils.getRealPixel(30));
		etContent.setHint("感谢反馈，请写下你的问题或意见...");
		etContent.setHintTextColor(0xffb2b2b2);
		etContent.setSingleLine(false);
		etContent.setHorizontalScrollBarEnabled(false);
		etContent.setGravity(Gravity.TOP);
		etContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		etContent.setTextColor(0xff000000);
		// A fixed height with Gravity.TOP keeps typed text starting at the top-left of the box
		// rather than centered in it.
		lp = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(250));
		lp.gravity = Gravity.CENTER_VERTICAL;
		llayout1.addView(etContent, lp);
		
		llayout.addView(llayout1);
		addView(llayout);
		
		// Focus is requested once the box is attached, so typing can start right after the page
		// opens.
		etContent.requestFocus();
	}
	
	private void initListener(Context context){
		title.setOnBackBtnClickListener(new TitleBarView.OnBackBtnClickListener() {
			@Override
			public void onBackClick(View v) {
				XAlien.main.closePopupPage(EditFeedbackPage.this);
				// The cast assumes the page's context is an Activity; any other Context throws
				// ClassCastException here.
				Utils.hideInput((Activity)getContext());
			}
		});
		
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Called on every edit; the button is disabled only at length 0, so text made of
				// just spaces still enables it.
				if(s.length() == 0){
					title.setOkBtnClickable(false);
				}else{
					title.setOkBtnClickable(true);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		title.setOnOkBtnClickListener(new TitleBarView.OnOkBtnClickListener() {
			@Override
			public void onOkClick(View v) {
				// Only a truly empty string is rejected here; whitespace-only text is not trimmed
				// and is sent as typed.
				if(!TextUtils.isEmpty(etContent.getText().toString()))
				new ReqSuggest().execute(etContent.getText().toString());
			}
		});
	}
	
	class ReqSuggest extends AsyncTask<String, Void, ResultMessage>{

		@Override
		protected ResultMessage doInBackground(String... params) {
			return ReqData.reqSuggest(params[0]);
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
			// A null result counts as a failed send and keeps the page open with the typed text
			// intact.
			if(result == null){
				TongJi.add_using_count_id(R.integer.我的_设置_问题反馈_发送失败);
				Toast.makeText(getContext(), "网络错误", Toast.LENGTH_SHORT).show();
			}else{
				if(result.code == 0){
					TongJi.add_using_count_id(R.integer.我的_设置_问题反馈_发送成功);
					// On success the server's msg is shown before closing, and the keyboard is
					// hidden afterwards.
					Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
					XAlien.main.closePopupPage(EditFeedbackPage.this);
					Utils.hideInput((Activity)getContext());
					super.onPostExecute(result);
				}else{
					// A non-zero code is counted as a failure like a null result, but the toast
					// shows the server's msg.
					TongJi.add_using_count_id(R.integer.我的_设置_问题反馈_发送失败);
					Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
}

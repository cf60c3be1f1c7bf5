/*
 * Shows a feedback page: a title bar with a send button above a fixed-height, multi-line text box.
 * A text watcher turns send on or off as the text changes. Send shows a progress dialog that
 * cannot be dismissed and posts the text through ReqSuggest. The reply records a success or
 * failure count, shows a toast, and on success closes the page and hides the keyboard.
 */
package com.velrivex.common.mypage;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velrivex.common.serverapi.PageDataInfo.ResultMessageV2;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

public class EditFeedbackPage extends BasePage {

	public final static int MP = ViewGroup.LayoutParams.MATCH_PARENT;

	public final static int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	

	private LinearLayout llayout1;
	private LinearLayout llayout;

	private TitleBarView title;
	
	private EditText etContent;
	
	private ProgressDialog dialog;
	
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

	private void initialize(Context context) {
		setBackgroundColor(0xfff0f0f0);
		initView(context);
		initListener(context);
	}

	/**
	 * Takes a string and does nothing with it; the text box is not prefilled.
	 */
	public void setData(String text) {
	}
	
	private void initView(Context context) {

		LayoutInflater inflater = LayoutInflater.from(getContext());
		
		dialog = new ProgressDialog(context);
		dialog.setMessage("请稍后.....");
		// Not cancelable, so the dialog stays up until ReqSuggest's onPostExecute cancels it.
		dialog.setCancelable(false);
		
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
		LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(MP, WC);
		p11.topMargin = Utils.getRealPixel(20);
		llayout1.setBackgroundColor(0xffffffff);
		llayout1.setGravity(Gravity.CENTER_VERTICAL);
		llayout1.setLayoutParams(p11);
		llayout1.setOrientation(LinearLayout.VERTICAL);
		
		// The cast requires the root of custom_edittext to be an EditText.
		etContent = (EditText) inflater.inflate(R.layout.custom_edittext, null);
		etContent.setPadding(Utils.getRealPixel(30), Utils.getRealPixel(30), Utils.getRealPixel(30), Utils.getRealPixel(30));
		etContent.setHint("感谢反馈，请写下你的问题或意见...");
		etContent.setHintTextColor(0xffb2b2b2);
		etContent.setSingleLine(false);
		etContent.setHorizontalScrollBarEnabled(false);
		etContent.setGravity(Gravity.TOP);
		etContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		etContent.setTextColor(0xff000000);
		// The box height is a fixed 250, scaled by getRealPixel; the outer container wraps around
		// it.
		LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(250));
		p12.gravity = Gravity.CENTER_VERTICAL;
		llayout1.addView(etContent, p12);
		
		llayout.addView(llayout1);

		addView(llayout);
		
		// Focus is requested while the view is built, so typing goes to the box once the page
		// shows.
		etContent.requestFocus();
	}

	private void initListener(final Context context) {

		title.setOnBackBtnClickListener(new TitleBarView.OnBackBtnClickListener() {

			@Override
			public void onBackClick(View v) {
				AppContext.close(EditFeedbackPage.this);
				// The cast requires the page's context to be an Activity.
				Utils.hideInput((Activity)getContext());
			}
		});
		

		// the send button is only clickable while there is text
		etContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The check runs on every edit, so deleting the last character disables the button
				// again.
				if (s.length() == 0) {
					title.setOkBtnClickable(false);
				} else {
					title.setOkBtnClickable(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		title.setOnOkBtnClickListener(new TitleBarView.OnOkBtnClickListener() {
			
			@Override
			public void onOkClick(View v) {
				// The text is checked again here and empty text starts nothing; when it is not
				// empty, the dialog is shown before the task starts.
				if (!TextUtils.isEmpty(etContent.getText().toString())) {
					dialog.show();
					new ReqSuggest().execute(etContent.getText().toString());
				}
			}
		});

	}

	class ReqSuggest extends AsyncTask<String, Void, ResultMessageV2> {

		@Override
		protected ResultMessageV2 doInBackground(String... params) {
			return ReqData.reqSuggest(params[0]);
		}

		@Override
		protected void onPostExecute(ResultMessageV2 result) {
			// The dialog is cancelled first, on every path, so a failure never leaves the screen
			// blocked.
			dialog.cancel();
			if (result == null) {
				// A null result and a non-zero code record the same failure count and differ only
				// in the toast text.
				TongJi.add_using_count_id(R.integer.我的_设置_问题反馈_发送失败);
				Toast.makeText(getContext(), "网络错误", Toast.LENGTH_SHORT).show();
			} else if (result.code != 0) {
				TongJi.add_using_count_id(R.integer.我的_设置_问题反馈_发送失败);
				Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
			} else {
				// On success the server's message is shown too; the page then closes and the
				// keyboard is hidden.
				TongJi.add_using_count_id(R.integer.我的_设置_问题反馈_发送成功);
				Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
				AppContext.close(EditFeedbackPage.this);
				Utils.hideInput((Activity)getContext());
				super.onPostExecute(result);
			}
		}
	}
}

/*
 * Edits the user's nickname with a 10-character limit. A text watcher keeps the OK button and a
 * warning row in step with the length. Pressing OK sends the trimmed text through EditUserInfoTask
 * as the "nickname" field, but only if the untrimmed length is 10 or less and the trimmed text is
 * not empty. On code 0 the new name is stored with Configure.setNickname and saveConfig and
 * broadcast as AFTER_EDITNICKNAME. The page then closes through AppContext and hides the keyboard.
 * setData can prefill the box, and toasts go through DialogUtils.
 */
package com.velrivex.common.mypage;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.serverapi.PageDataInfo.ResultMessage;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.Utils;

public class EditNickNamePage extends BasePage{
	public static final int WC = LayoutParams.WRAP_CONTENT; 
	public static final int MP = LayoutParams.MATCH_PARENT;
	
	private TitleBarView title;
	private LinearLayout llayout;
	private LinearLayout llayout1;
	/**
	 * Warning row that stays GONE until the text grows past 10 characters.
	 */
	private LinearLayout countTislayout;
	private EditText etContent;
	private ImageView ivCountTisIcon;
	private TextView tvCountTisText;
	public EditNickNamePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	public EditNickNamePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	public EditNickNamePage(Context context) {
		super(context);
		initialize(context);
	}
	
	/**
	 * Inserts the name at the cursor instead of replacing the text; on an empty box, "Lee" gives
	 * "Lee", and the insert fires the watcher, which enables OK. Null or empty names are ignored.
	 */
	public void setData(String name){
		if(!TextUtils.isEmpty(name)){
			int index = etContent.getSelectionStart();
			Editable edit = etContent.getText();
			edit.insert(index, name);
		}
		
	}
	
	private void initialize(Context context){
		setBackgroundColor(0xfff5f5f5);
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
		title.setTitle("昵称");
		title.setOkBtn("完成", true);
		llayout.addView(title, p1);
		
		llayout1 = new LinearLayout(context);
		// Fixed-height row for the single-line input, placed below the title bar with a top
		// margin.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
		lp.topMargin = Utils.getRealPixel(40);
		llayout1.setBackgroundColor(0xffffffff);
		llayout1.setGravity(Gravity.CENTER_VERTICAL);
		llayout1.setLayoutParams(lp);
		llayout1.setOrientation(LinearLayout.VERTICAL);
		
		// Inflated with a null parent, so only the params passed to addView below size it.
		etContent = (EditText) inflater.inflate(R.layout.custom_edittext, null);
		etContent.setPadding(Utils.getRealPixel(30), 0, 0, 0);
		etContent.setSingleLine();
		etContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		etContent.setTextColor(0xff000000);
		lp = new LinearLayout.LayoutParams(MP, WC);
		lp.gravity = Gravity.CENTER_VERTICAL;
		llayout1.addView(etContent, lp);
		
		llayout.addView(llayout1);
		//输入超过10个字的提示
		countTislayout = new LinearLayout(context);
		lp = new LinearLayout.LayoutParams(WC, WC);
		lp.leftMargin = Utils.getRealPixel(106); 
		lp.topMargin = Utils.getRealPixel(20);
		countTislayout.setVisibility(View.GONE);
		countTislayout.setOrientation(LinearLayout.HORIZONTAL);
		countTislayout.setLayoutParams(lp);
		
		ivCountTisIcon = new ImageView(context);
		lp = new LinearLayout.LayoutParams(WC, WC);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.rightMargin = Utils.getRealPixel(8);
		ivCountTisIcon.setImageResource(R.drawable.circle_create_input_tis);
		countTislayout.addView(ivCountTisIcon, lp);
		
		tvCountTisText = new TextView(context);
		lp = new LinearLayout.LayoutParams(WC, WC);
		tvCountTisText.setTextColor(0xffb2b2b2);
		tvCountTisText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		tvCountTisText.setText("昵称不能超过10个字");
		countTislayout.addView(tvCountTisText, lp);
		
		llayout.addView(countTislayout);
		addView(llayout);
	}
	
	private void initListener(Context context){
		title.setOnBackBtnClickListener(new TitleBarView.OnBackBtnClickListener() {
			@Override
			public void onBackClick(View v) {
				AppContext.close(EditNickNamePage.this);
				Utils.hideInput((Activity)getContext());
				
			}
		});
		
		title.setOnOkBtnClickListener(new TitleBarView.OnOkBtnClickListener() {
			@Override
			public void onOkClick(View v) {
				// The limit is checked on the untrimmed text, so "  abcdefghij" (12 characters) is
				// refused here. A refused press does nothing further; the watcher has already
				// shown the warning row.
				if(etContent.getText().toString().length() <= 10){
					// Whitespace-only input passes the length check but trims to empty, so it gets
					// the empty-name toast instead of a request.
					if(TextUtils.isEmpty(etContent.getText().toString().trim())){
						DialogUtils.showToast(getContext(), "昵称不能为空", 0, 0);
					}else{
						new EditUserInfoTask().execute(Configure.getLoginUid(),"nickname",etContent.getText().toString().trim());
					}
				}
			}
		});
		
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Three cases by length: 0 disables OK and hides the warning; over 10 shows the
				// warning and disables OK; 1 to 10 enables OK and hides the warning.
				if(s.length() == 0){
					title.setOkBtnClickable(false);
					countTislayout.setVisibility(View.GONE);
				}else if(s.length() > 10){
					countTislayout.setVisibility(View.VISIBLE);
					title.setOkBtnClickable(false);
				}else{
					title.setOkBtnClickable(true);
					countTislayout.setVisibility(View.GONE);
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
	}
	
	class EditUserInfoTask extends AsyncTask<String, Void, ResultMessage>{

		@Override
		protected ResultMessage doInBackground(String... params) {
			// params are uid, field name and value, in the order passed from onOkClick.
			return ReqData.reqEditData(params[0],params[1],params[2]);
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
			// A null result shows a network-error toast and leaves the page open so the user can
			// retry.
			if(result == null){
				DialogUtils.showToast(getContext(), "网络错误！", 0, 0);
			}else{
				if(result.code == 0){
					// Local config is updated and saved, listeners are notified, and only then is
					// the page closed and the keyboard hidden.
					Configure.setNickname(etContent.getText().toString());
					Configure.saveConfig(getContext());
					Event.sendEvent(EventId.AFTER_EDITNICKNAME,etContent.getText().toString().trim());
					AppContext.close(EditNickNamePage.this);
					Utils.hideInput((Activity)getContext());
					super.onPostExecute(result);
				}else{
					// A non-zero code shows the server's msg and keeps the page open with the text
					// unchanged.
					DialogUtils.showToast(getContext(), result.msg, 0, 0);
				}
			}
		}
		
	}
}

/*
 * Builds a page for editing the user's signature, limited to 30 characters, with a title bar whose
 * back button closes the page and whose done button saves the text. Each constructor calls
 * initialize, which builds the views first and then attaches listeners to them. setData can then
 * fill the field with the current signature. A text watcher keeps the remaining-character hint in
 * step with the field. Saving runs EditUserInfoTask in the background; on success it broadcasts
 * AFTER_EDITSIGN with the text, closes the page and hides the keyboard.
 */
package com.velrivex.common.mypage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

/**
 * 类说明 自己资料-个性签名页
 */
public class EditSignPage extends BasePage {
	/**
	 * Passed as width and height to LayoutParams; -1 and -2 are Android's MATCH_PARENT and
	 * WRAP_CONTENT values.
	 */
	public static final int MP = -1;
	public static final int WC = -2;
	
	private EditText etContent;
	private LinearLayout llayout;
	private LinearLayout llayout1;
	private TitleBarView title;
	private TextView tvTis;

	/**
	 * Call only after construction, since etContent is built in initView. The motto is inserted at
	 * the cursor, which is position 0 in a fresh field. The hint is replaced by motto_default. For
	 * a 12-character motto the tip reads 还可以输入18个字.
	 */
	public void setData(PageDataInfo.UserInfo info){
		if(info!=null){
			etContent.setHint(info.motto_default);
			int index = etContent.getSelectionStart();
			Editable editable = etContent.getText();
			editable.insert(index, info.motto);
			etContent.setSelection(etContent.length());
			Utils.showInput(etContent);
			tvTis.setText("还可以输入"+(30-info.motto.length())+"个字");
		}
	}
	
	public EditSignPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public EditSignPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public EditSignPage(Context context) {
		super(context);
		initialize(context);
	}

	/**
	 * initView must run before initListener, because the listeners are attached to title, llayout1
	 * and etContent.
	 */
	private void initialize(Context context) {
		TongJi.add_using_count_id(R.integer.我的_编辑_签名页);
		setBackgroundColor(0xfff5f5f5);

		initView(context);
		initListener(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		llayout = new LinearLayout(context);
		RelativeLayout.LayoutParams llayoutParams = new RelativeLayout.LayoutParams(MP, WC);
		llayout.setLayoutParams(llayoutParams);
		llayout.setOrientation(LinearLayout.VERTICAL);
		
		// 标题
		title = new TitleBarView(context);
		RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(MP, WC);
		title.setTitle("态度宣言");
		title.setOkBtn("完成", true);
		title.setOkBtnClickable(true);
		llayout.addView(title, title_params);
		
		// 输入区域
		llayout1 = new LinearLayout(context);
		// llayout1Params is the object that llayout1 keeps, so its topMargin of 40 is replaced by
		// the 30 set further down before layout.
		LinearLayout.LayoutParams llayout1Params = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(238));
		llayout1Params.topMargin = Utils.getRealPixel(40);
		llayout1.setBackgroundColor(0xFFFFFFFF);
		llayout1.setLayoutParams(llayout1Params);
		llayout1.setOrientation(LinearLayout.VERTICAL);
		etContent = (EditText) inflater.inflate(R.layout.custom_edittext, null);
		etContent.setPadding(Utils.getRealPixel(30), Utils.getRealPixel(30), Utils.getRealPixel(30), 0);
		etContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		etContent.setTextColor(Color.BLACK);
		etContent.setHint("最多输入30个字");
		etContent.setSingleLine(false);
		etContent.setHorizontalScrollBarEnabled(false);
		// LengthFilter caps input at 30 characters, so the remaining count shown by the watcher
		// stays between 0 and 30 for typed text.
		InputFilter[] filters = {  
		        new InputFilter.LengthFilter(30)  
		    };
		etContent.setFilters(filters);
		llayout1Params.topMargin = Utils.getRealPixel(30);
		LinearLayout.LayoutParams etContent_params = new LinearLayout.LayoutParams(MP, WC);
		llayout1.addView(etContent, etContent_params);
		llayout.addView(llayout1);
		
		//提示语
		tvTis = new TextView(context);
		LinearLayout.LayoutParams tvTis_params = new LinearLayout.LayoutParams(WC, WC);
		tvTis_params.rightMargin = Utils.getRealPixel(30);
		tvTis_params.topMargin = Utils.getRealPixel(20);
		tvTis_params.gravity=Gravity.RIGHT;
		tvTis.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tvTis.setTextColor(0xff999999);
		llayout.addView(tvTis, tvTis_params);
		
		addView(llayout);
	}

	private void initListener(Context context) {
	    // 返回按钮监听事件
		title.setOnBackBtnClickListener(new TitleBarView.OnBackBtnClickListener() {
			
			@Override
			public void onBackClick(View v) {
				// Closes the page, then hides the keyboard; the cast requires the page's context
				// to be an Activity.
				AppContext.close(EditSignPage.this);
				Utils.hideInput((Activity) getContext());
			}
		});
		
		// 完成按钮监听事件
		title.setOnOkBtnClickListener(new TitleBarView.OnOkBtnClickListener() {
			
			@Override
			public void onOkClick(View v) {
				// Passes the uid, the field name and the current text, in the order doInBackground
				// reads them as params[0..2].
				new EditUserInfoTask().execute(Configure.getLoginUid(),"signature",etContent.getText().toString());
			}
		});
		
		// Tapping anywhere on the white input panel moves the cursor to the end and opens the
		// keyboard, not only taps on the field itself.
		llayout1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etContent.setSelection(etContent.length());
				Utils.showInput(etContent);
			}
		});
		
		//限制，改变输入框文字
		etContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {  
			  // Runs on every edit, including the insert in setData; for example, 25 characters
			  // gives 还可以输入5个字.
			  tvTis.setText("还可以输入"+(30-s.length())+"个字");
			  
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

	/**
	 * doInBackground runs the request off the UI thread; onPostExecute handles the result back on
	 * the UI thread.
	 */
	class EditUserInfoTask extends AsyncTask<String, Void, PageDataInfo.ResultMessage>{

		@Override
		protected PageDataInfo.ResultMessage doInBackground(String... params) {
			return ReqData.reqEditData(params[0], params[1], params[2]);
		}
		
		@Override
		protected void onPostExecute(PageDataInfo.ResultMessage result) {
			// A null result shows a network error, and a nonzero code shows the server's msg; in
			// both cases the page stays open so the user can try again.
			if(result==null){
				Toast.makeText(getContext(), "网络错误！", Toast.LENGTH_SHORT).show();
			}else{
				if(result.code!=0){
					Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
				}else{
					// The event carries the field's text as read when the reply arrives, not the
					// string captured when the request was sent.
					Event.sendEvent(EventId.AFTER_EDITSIGN, etContent.getText().toString());
					AppContext.close(EditSignPage.this);
					Utils.hideInput((Activity) getContext());
					super.onPostExecute(result);
				}	
			}
		}
		
	}

	
	@Override
	public boolean onBack() {
		// Hides the keyboard before handing back handling to BasePage.
		Utils.hideInput((Activity) getContext());
		return super.onBack();
	}
	
}

/*
 * Builds a popup page where the user enters an old and a new password and submits them to change
 * the password. Two text watchers keep the title bar's OK button clickable only while both fields
 * hold text. The OK handler sets the isChanging flag and starts ChangePwdTask, which calls
 * ReqData.toChangePwd off the UI thread and clears the flag in onPostExecute. The eye icon beside
 * each field posts a message to the shared handler, which flips that field's visibility flag,
 * swaps its icon and transformation, and puts the cursor back at the end. On success the page
 * clears both fields, hides the keyboard, closes itself through XAlien.main and calls the
 * registered OnCompleteListener.
 */
package com.gardenix.common.mypage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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

import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.framework.BasePage;
import com.gardenix.utils.Utils;

public class ChangedPasswordPage extends BasePage {
	
	/**
	 * Shorthand for the layout size constants used throughout initView.
	 */
	public static final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
	public static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	
	/**
	 * Runs the show/hide toggles on the UI thread. Codes 1 and 2 mask or reveal the old password,
	 * and 3 and 4 do the same for the new one. Each branch sets the matching boolean to agree with
	 * the icon and transformation it applies, so the next icon click takes the opposite branch.
	 * Code 5 hides tislayout.
	 */
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	// Code 1 masks the old password with PasswordTransformationMethod and restores the
        	// closed-eye icon.
        	if(msg.what == 1) {
            	isOldPwdShow = false;
            	ivOldPwdType.setImageResource(R.drawable.login_shwo_pass_icon);
	    		etOldPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
	    		// Swapping the transformation method can move the cursor, so it is put back after
	    		// the last character.
	    		setSelection(etOldPwd);
        	} else if(msg.what == 2) {
            	isOldPwdShow = true;
            	ivOldPwdType.setImageResource(R.drawable.login_has_shwoed_pass);
	    		etOldPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	    		setSelection(etOldPwd);
        	} else if(msg.what == 3) {
            	isNewPwdShow = false;
            	etNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
	    		ivNewPwdType.setImageResource(R.drawable.login_shwo_pass_icon);
	    		setSelection(etNewPwd);
        	} else if(msg.what == 4) {
            	isNewPwdShow = true;
            	ivNewPwdType.setImageResource(R.drawable.login_has_shwoed_pass);
	    		etNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	    		setSelection(etNewPwd);
        	} else if(msg.what == 5) {
        		tislayout.setVisibility(View.GONE);
        	}
        	
        };
    };
	
	/**
	 * All three constructors go through initialize, so the page is built the same way whichever
	 * constructor creates it.
	 */
	public ChangedPasswordPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public ChangedPasswordPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public ChangedPasswordPage(Context context) {
		super(context);
		initialize(context);
	}
	
	/**
	 * initView must run before initListener, because the listeners are attached to the title bar,
	 * fields and icons that initView creates.
	 */
	private void initialize(Context context) {
		// The background is an opaque light grey in ARGB.
		setBackgroundColor(0xfff5f5f5);
		
		initView(context);
		
		initListener(context);
	}
	
	/**
	 * Places a collapsed selection at text.length(), which puts the cursor at the end. For "abc"
	 * the cursor lands at 3. Nothing happens if the text is not Spannable.
	 */
	private void setSelection(EditText et) {
		CharSequence text = et.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable)text;
            Selection.setSelection(spanText, text.length());
        }
	}
	
	private TitleBarView title;
	private LinearLayout llayout, llayout1, linelayout, tislayout, llayout2;
	
	private EditText etOldPwd, etNewPwd;
	private ImageView ivOldPwdType, ivNewPwdType;
	private TextView tvLine;
	
	/**
	 * Builds one vertical column. It holds the title bar, a white row with the old-password field
	 * and its toggle icon, a 1-pixel divider inset 30 scaled pixels, and a row with the
	 * new-password field and its toggle. The column is then added to this page.
	 */
	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		RelativeLayout.LayoutParams llayoutParams = new RelativeLayout.LayoutParams(MP, MP);
		llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.VERTICAL);
		llayout.setLayoutParams(llayoutParams);
		
		title = new TitleBarView(context);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(MP, WC);
		title.setTitle("账号和密码");
		// The OK button is shown but starts disabled. The text watchers enable it once both fields
		// have text.
		title.setOkBtn("完成", true);
		title.setOkBtnClickable(false);
		llayout.addView(title, titleParams);
		
		llayout1 = new LinearLayout(context);
		LinearLayout.LayoutParams llayoutParams1 = new LinearLayout.LayoutParams(MP, WC);
		llayoutParams1.topMargin = Utils.getRealPixel(40);
		llayout1.setBackgroundColor(Color.WHITE);
		llayout1.setGravity(Gravity.CENTER_VERTICAL);
		llayout1.setLayoutParams(llayoutParams1);
		llayout1.setOrientation(LinearLayout.HORIZONTAL);
		
		// The field is inflated with a null parent, so its layout params are given explicitly when
		// it is added to the row.
		etOldPwd = (EditText) inflater.inflate(R.layout.custom_edittext, null);
		etOldPwd.setPadding(Utils.getRealPixel(42), 0, 0, 0);
		etOldPwd.setHint("请输入旧密码");
		etOldPwd.setSingleLine(true);
		// The password variation masks input from the start, which matches isOldPwdShow starting
		// as false.
		etOldPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		etOldPwd.setHintTextColor(0xffb2b2b2);
		etOldPwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		etOldPwd.setTextColor(0xff000000);
		// Width 0 with weight 1 lets the field take all the row width the icon leaves free.
		LinearLayout.LayoutParams etoldParams = new LinearLayout.LayoutParams(0, WC);
		etoldParams.weight=1;
		etoldParams.gravity = Gravity.CENTER_VERTICAL;
		llayout1.addView(etOldPwd, etoldParams);
		
		ivOldPwdType = new ImageView(context);
		LinearLayout.LayoutParams ivoldParams = new LinearLayout.LayoutParams(WC, WC);
		ivoldParams.rightMargin = Utils.getRealPixel(30);
		ivOldPwdType.setImageResource(R.drawable.login_shwo_pass_icon);
		llayout1.addView(ivOldPwdType, ivoldParams);
		
		llayout.addView(llayout1);
		
		linelayout = new LinearLayout(context);
		LinearLayout.LayoutParams linelayoutparams = new LinearLayout.LayoutParams(MP, WC);
		linelayout.setBackgroundColor(Color.WHITE);
		linelayout.setOrientation(LinearLayout.VERTICAL);
		llayout.addView(linelayout, linelayoutparams);
		
		tvLine = new TextView(context);
		// The 1-pixel height turns this TextView's background into a thin divider line.
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(MP, 1);
		lineParams.leftMargin = Utils.getRealPixel(30);
		tvLine.setBackgroundResource(R.drawable.mypage_vertival_line);
		linelayout.addView(tvLine, lineParams);
		
		llayout2 = new LinearLayout(context);
		LinearLayout.LayoutParams llayoutParams2 = new LinearLayout.LayoutParams(MP, WC);
		llayout2.setBackgroundColor(Color.WHITE);
		llayout2.setGravity(Gravity.CENTER_VERTICAL);
		llayout2.setLayoutParams(llayoutParams2);
		llayout2.setOrientation(LinearLayout.HORIZONTAL);
		
		etNewPwd = (EditText) inflater.inflate(R.layout.custom_edittext, null);
		etNewPwd.setPadding(Utils.getRealPixel(42), 0, 0, 0);
		etNewPwd.setHint("设置新密码");
		etNewPwd.setSingleLine(true);
		etNewPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		etNewPwd.setHintTextColor(0xffb2b2b2);
		etNewPwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		etNewPwd.setTextColor(0xff000000);
		LinearLayout.LayoutParams etNewParams  = new LinearLayout.LayoutParams(0, WC);
		etNewParams.weight=1;
		etNewParams.gravity = Gravity.CENTER_VERTICAL;
		llayout2.addView(etNewPwd, etNewParams );
		
		ivNewPwdType = new ImageView(context);
		LinearLayout.LayoutParams ivNewParams = new LinearLayout.LayoutParams(WC, WC);
		ivNewParams.rightMargin = Utils.getRealPixel(30);
		ivNewPwdType.setImageResource(R.drawable.login_shwo_pass_icon);
		llayout2.addView(ivNewPwdType,ivNewParams);
		
		llayout.addView(llayout2);
		
		addView(llayout);
	}
	
	/**
	 * Wires up submission, the two visibility toggles, the OK-button enabling and back navigation.
	 */
	private void initListener(Context context) {
		title.setOnOkBtnClickListener(new TitleBarView.OnOkBtnClickListener() {
			
			@Override
			public void onOkClick(View v) {
				// Ignores taps while a request is in flight. Only onPostExecute clears the flag.
				if(isChanging) return ;
				
				String oldPwd = etOldPwd.getText().toString();
				String newPwd = etNewPwd.getText().toString();
				
				// If either field is empty, nothing is sent and the flag stays false.
				if(TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) return ;
				
				isChanging = true;
				
				// Old password first and new second; doInBackground reads params[0] and params[1]
				// in that order.
				new ChangePwdTask().execute(oldPwd, newPwd);
				
			}
		});
		
		ivOldPwdType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A shown password sends code 1 to mask it, and a masked one sends code 2 to
				// reveal it.
				if(isOldPwdShow) {
					handler.sendEmptyMessage(1);
				} else {
	    			handler.sendEmptyMessage(2);
	    		}
			}
		});
		
		ivNewPwdType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isNewPwdShow) {
					handler.sendEmptyMessage(3);
				} else {
	    			handler.sendEmptyMessage(4);
	    		}
			}
		});
		
		etNewPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Checks this field's new text together with the other field's current length. For
				// example, typing "a" here while the old field is empty leaves OK disabled.
				if(s.length() > 0 && etOldPwd.getText().length() > 0) {
					title.setOkBtnClickable(true);
				} else {
					title.setOkBtnClickable(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		etOldPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Mirror of the check above, run when the old-password field changes.
				if(s.length() > 0 && etNewPwd.getText().length() > 0) {
					title.setOkBtnClickable(true);
				} else {
					title.setOkBtnClickable(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		title.setOnBackBtnClickListener(new TitleBarView.OnBackBtnClickListener() {
			
			@Override
			public void onBackClick(View v) {
				// Hides the keyboard before closing the page. The cast requires the page's context
				// to be an Activity.
				Utils.hideInput((Activity) (getContext()));
				XAlien.main.closePopupPage(ChangedPasswordPage.this);
			}
		});
	}
	
	/**
	 * Track whether each field is currently shown in plain text. Both start false to match the
	 * masked input type.
	 */
	private boolean isOldPwdShow = false;
	private boolean isNewPwdShow = false;
	private boolean isChanging = false;
	
	/**
	 * Sends the password change on a worker thread and handles the outcome on the UI thread.
	 */
	class ChangePwdTask extends AsyncTask<String, Void, PageDataInfo.ResultMessage> {

		@Override
		protected PageDataInfo.ResultMessage doInBackground(String... params) {
			return ReqData.toChangePwd(params[0], params[1]);
		}
		
		@Override
		protected void onPostExecute(PageDataInfo.ResultMessage result) {
			// The flag is reset in every outcome, so the user can submit again after a failure.
			isChanging = false;
			// A null result is reported as a network failure. A nonzero code shows the server's
			// message and counts a failure. Code 0 is success.
			if(result == null) {
				DialogUtils.showToast(getContext(), "修改失败,请检查网络", 0, 0);
			} else if(result.code != 0) {
				TongJi.add_using_count_id(R.integer.我的_设置_账号和密码_修改密码失败);
				DialogUtils.showToast(getContext(), result.msg, 0, 0);
			} else {
				TongJi.add_using_count_id(R.integer.我的_设置_账号和密码_修改密码成功);
				DialogUtils.showToast(getContext(), result.msg, 0, 1);
				etOldPwd.setText("");//修改成功,清空密码
				etNewPwd.setText("");
				Utils.hideInput((Activity) getContext());//收起键盘
				// The page closes before the listener runs, so the listener's work happens after
				// this page is gone.
				XAlien.main.closePopupPage(ChangedPasswordPage.this);
				listener.onComplete();
				super.onPostExecute(result);
			}
			
		}
		
	}
	
	/**
	 * Set through setOnComplete and called only after a successful change.
	 */
	private OnCompleteListener listener;
	public void setOnComplete(OnCompleteListener l) {
		this.listener = l;
	}
	
	@Override
	public boolean onBack() {
		Utils.hideInput((Activity) getContext());
		return super.onBack();
	}
	
}

/*
 * Full-screen page that builds its own view tree in code: a top bar with title and back button,
 * two masked password fields, an OK button and a hint. The OK button is enabled only while the
 * second field holds text. A click on it checks both entries for a length of 6 to 22 and for
 * equality before passing the password to the listener set by setOnGetPasswordListener. Closing
 * the page hides the soft keyboard.
 */
package com.gardenix.common.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.R;
import com.gardenix.ctrls.ImageButton;
import com.gardenix.framework.BasePage;
import com.gardenix.utils.Utils;

public class InputPasswordPage extends BasePage 
{
	
	/**
	 * initView can use mOnClickListener here because Java runs field initializers after super()
	 * returns and before the rest of the constructor body.
	 */
	public InputPasswordPage(Context context) {
		super(context);
		initView(context);
	}

	private RelativeLayout mTopBar;
	private ImageButton mBackBtn;
	
	private LinearLayout mContent;
	private TextView mOkBtn;
	private GradientDrawable mOkNormal, mOkPress;
	private EditText mNewPasswordInput1;
	private EditText mNewPasswordInput2;

	/**
	 * Receives the accepted password; stays null until setOnGetPasswordListener is called, and a
	 * null listener makes a valid OK tap do nothing.
	 */
	private OnGetPasswordListener mOnGetPasswordListener;
	
	private void initView(Context context){
		this.setBackgroundColor(getResources().getColor(R.color.app_bg_color));
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		mTopBar = new RelativeLayout(context);
		// Id 1 is the anchor for the content area's BELOW rule further down; changing it here
		// means changing that rule too.
		mTopBar.setId(1);
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
		View topbg = new View(context);
		topbg.setBackgroundResource(R.drawable.framework_top_bar_bg);
		mTopBar.addView(topbg, layoutParams);
		this.addView(mTopBar, layoutParams);
		
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView mTitle = new TextView(getContext());
		mTitle.setTextColor(0xff333333);
		mTitle.setTextSize(18);
		mTitle.setText("设定密码");
		mTopBar.addView(mTitle, layoutParams);
		
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);	
		mBackBtn = new ImageButton(getContext());
		mBackBtn.setButtonImage(R.drawable.framework_back_normal, R.drawable.framework_back_hover);
		mBackBtn.setOnClickListener(mOnClickListener);
		mTopBar.addView(mBackBtn, layoutParams);
		
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Places the content under the top bar by the id set on mTopBar; without the rule it would
		// overlap the bar.
		layoutParams.addRule(RelativeLayout.BELOW, 1);
		layoutParams.topMargin = Utils.getRealPixel2(50);
		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.VERTICAL);
		this.addView(mContent, layoutParams);
		
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lParams.leftMargin = Utils.getRealPixel2(50);
		lParams.rightMargin = Utils.getRealPixel2(50);
		RelativeLayout passwordLayout = new RelativeLayout(context);
		mContent.addView(passwordLayout, lParams);
		
		// Background drawn behind both input rows; passwordInputLayout is added after it, so the
		// fields sit on top.
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(200) + 1);
		View input_bg = new View(context);
		input_bg.setBackgroundResource(R.drawable.frame_input_bg);
		passwordLayout.addView(input_bg, layoutParams);
		
		//passwordInput
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout passwordInputLayout = new LinearLayout(context);
		passwordInputLayout.setOrientation(LinearLayout.VERTICAL);
		passwordLayout.addView(passwordInputLayout, layoutParams);
		
		lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
		mNewPasswordInput1 = new EditText(context);
		mNewPasswordInput1.setHint("请输入6-22位密码");
		mNewPasswordInput1.setPadding(Utils.getRealPixel2(40), Utils.getRealPixel2(20), 0, Utils.getRealPixel2(20));
		// Text size in dip, unlike the title's setTextSize(18), which uses the default sp unit.
		mNewPasswordInput1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mNewPasswordInput1.setSingleLine();
		mNewPasswordInput1.setHintTextColor(0xffaaaaaa);
		// The password variation masks the text, and it needs TYPE_CLASS_TEXT alongside it to take
		// effect.
		mNewPasswordInput1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mNewPasswordInput1.setBackgroundDrawable(null);
		passwordInputLayout.addView(mNewPasswordInput1, lParams);
		
		lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		View diverView = new View(context);
		diverView.setBackgroundColor(0xffeeeeee);
		passwordInputLayout.addView(diverView, lParams); 

		lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
		mNewPasswordInput2 = new EditText(context);
		mNewPasswordInput2.setHint("再输入密码");
		mNewPasswordInput2.setPadding(Utils.getRealPixel2(40), Utils.getRealPixel2(20), 0, Utils.getRealPixel2(20));
		mNewPasswordInput2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mNewPasswordInput2.setSingleLine();
		mNewPasswordInput2.setHintTextColor(0xffaaaaaa);
		mNewPasswordInput2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mNewPasswordInput2.setBackgroundDrawable(null);
		passwordInputLayout.addView(mNewPasswordInput2, lParams);
		
		// Only the second field is watched, so typing in the first alone never enables the OK
		// button.
		mNewPasswordInput2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
                // mOkBtn is created further down in initView, so this guard avoids a
                // NullPointerException if a change fires before then.
                if(mOkBtn != null){
                    if(mNewPasswordInput2.getText().toString().length() > 0){
                    	mOkBtn.setEnabled(true);
            			mOkBtn.setBackgroundDrawable(Utils.newSelector(getContext(), mOkNormal, mOkPress));
                    }else{
                    	mOkBtn.setEnabled(false);
            			// Using the grey drawable for both states gives the disabled button no
            			// pressed feedback.
            			mOkBtn.setBackgroundDrawable(Utils.newSelector(getContext(), mOkPress, mOkPress));
                    }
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

		lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(90));
		lParams.topMargin = Utils.getRealPixel2(20);
		lParams.leftMargin = Utils.getRealPixel2(50);
		lParams.rightMargin = Utils.getRealPixel2(50);
		lParams.gravity = Gravity.CENTER_HORIZONTAL;
		mOkBtn = new TextView(context);
		mOkBtn.setGravity(Gravity.CENTER);

		mOkBtn.setText("完成");
		mOkBtn.setTextColor(Color.rgb(255, 255, 255));
		mOkBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		// Starts disabled with the grey look; the watcher above switches it on once the second
		// field is non-empty.
		mOkBtn.setEnabled(false);
		// mOkNormal is the dark enabled colour and mOkPress the grey one, used both when pressed
		// and when disabled.
		mOkNormal = new GradientDrawable();
		mOkNormal.setCornerRadius(Utils.getRealPixel2(10));
		mOkNormal.setColor(0xff555555);
		
		mOkPress = new GradientDrawable();
		mOkPress.setCornerRadius(Utils.getRealPixel2(10));
		mOkPress.setColor(0xffaaaaaa);
		mOkBtn.setBackgroundDrawable(Utils.newSelector(getContext(), mOkPress, mOkPress));
		mOkBtn.setOnClickListener(mOnClickListener);
		mContent.addView(mOkBtn, lParams);
		
		lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParams.topMargin = Utils.getRealPixel2(40);
		lParams.gravity = Gravity.NO_GRAVITY;
		
		TextView mTips = new TextView(context);
		mTips.setTextSize(12);
		mTips.setTextColor(0xffaaaaaa);
		mTips.setText("该密码将用于您的登录，并保护您的账户安全。");
		
		mContent.addView(mTips, lParams);
	}
	
	/**
	 * Shared by the back button and the OK button, which are told apart by reference.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == mBackBtn){
				((Activity)getContext()).onBackPressed();
			}else if(v == mOkBtn){
				String newPass1 = mNewPasswordInput1.getText().toString();
				String newPass2 = mNewPasswordInput2.getText().toString();
				// Bounds are inclusive: with an entry of 5 characters the first toast shows, while
				// entries of 6 or 22 pass on to the equality check.
				if(newPass1.length()<6 || newPass2.length()<6 || newPass1.length()>22 ||newPass2.length()>22){
					Toast toast = Toast.makeText(getContext(), "请正确填写6-22位密码", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CLIP_VERTICAL, 0, 0);
	 				toast.show();
				}else if(!newPass1.equals(newPass2)){
					Toast toast = Toast.makeText(getContext(), "两次输入的密码不一致！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CLIP_VERTICAL, 0, 0);
	 				toast.show();
				}else{
					// Both entries are equal here, so newPass1 stands for the confirmed password.
					if(mOnGetPasswordListener != null)
						mOnGetPasswordListener.onGetPass(newPass1);
				}
			}
		}
	};
	
	public interface OnGetPasswordListener{
		public void onGetPass(String newPass);
	}
	
	/**
	 * Replaces any earlier listener; passing null turns a valid OK tap into a no-op after
	 * validation.
	 */
	public void setOnGetPasswordListener(OnGetPasswordListener l) {
		this.mOnGetPasswordListener = l;
	}
	
	/**
	 * Returns false without other work; the back button instead routes through the Activity's
	 * onBackPressed.
	 */
	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public void onRestore() {
		
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onClose() {
		// Hides the soft keyboard when the page closes; the cast assumes an Activity context.
		Utils.hideInput((Activity) getContext());
	}

}

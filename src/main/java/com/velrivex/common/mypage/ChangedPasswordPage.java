/*
 * Builds a change-password screen entirely in code: a blurred background, a title row with back
 * and Done controls, and two password fields that each have an eye icon to show or hide the text.
 * The two text watchers enable Done only while both fields hold text. Done starts a ChangePwdTask,
 * which sends both passwords off the UI thread and reports the result with a toast. A successful
 * reply that carries extra text opens a dialog; confirming it closes the page and calls the
 * OnCompleteListener. The isChanging flag blocks a second request while one is running, and
 * onClose recycles the background bitmap.
 */
package com.velrivex.common.mypage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

/**
 * 我的-设置-修改密码
 *
 */
public class ChangedPasswordPage extends BasePage {
	/**
	 * Same values as ViewGroup.LayoutParams.MATCH_PARENT (-1) and WRAP_CONTENT (-2), used as
	 * shorthand throughout the layout code.
	 */
	public static final int MP = -1;
	public static final int WC = -2;
	private TitleBarView title;//头部title
	private OnCompleteListener listener; //回调函数
	private EditText etOldPwd;//旧密码
	private EditText etNewPwd;//新密码
	private LinearLayout llayout;
	private LinearLayout llayout1;
	private LinearLayout llayout2;
	private TextView tvLine;//中间的线
	private TextView tvLine1;//底部的线
	private ImageView ivOldPwdType;//显示旧密码
	private ImageView ivNewPwdType;//显示新密码
	private LinearLayout linelayout;
	private LinearLayout tislayout;
	//标题控件
	private ScrollView mScrollView;
	private LinearLayout mScrollChildLayout;
	private ImageView mBtnBack;
	private LinearLayout mTitleLayout;
	private RelativeLayout mPageLayout;
	private TextView mTitleText;
	private ImageView mTitleBg;
	private TextView mOk; //右上角的完成
	private Bitmap mBg;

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
	 * Every show/hide change for the password fields goes through this handler. Message 1 masks
	 * the old password and 2 reveals it; 3 masks the new password and 4 reveals it. Each branch
	 * also updates the matching flag and icon, so the next tap on the icon picks the opposite
	 * message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				isOldPwdShow = false;
				ivOldPwdType.setImageResource(R.drawable.login_shwo_pass_icon);
				etOldPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());//转为密码
				setSelection(etOldPwd);
			}else if(msg.what == 2){
				isOldPwdShow = true;
				ivOldPwdType.setImageResource(R.drawable.login_has_shwoed_pass);
				etOldPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//设为可见
				setSelection(etOldPwd);
			}else if(msg.what == 3){
				isNewPwdShow = false;
				etNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				ivNewPwdType.setImageResource(R.drawable.login_shwo_pass_icon);
				setSelection(etNewPwd);
			}else if(msg.what == 4){
				isNewPwdShow = true;
				ivNewPwdType.setImageResource(R.drawable.login_has_shwoed_pass);
				etNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				setSelection(etNewPwd);
			}else if(msg.what == 5){
				tislayout.setVisibility(LinearLayout.GONE);
			}
		};
	};

	/**
	 * Puts the caret at the end of the field's text after its transformation method has been
	 * swapped, so typing carries on after the last character.
	 */
	private void setSelection(EditText et){
		CharSequence charSequence = et.getText();
		if (charSequence instanceof Spannable) {
			Spannable spanText = (Spannable) charSequence;
			Selection.setSelection(spanText, charSequence.length());
		}
	}

	private void initialize(Context context) {
		// The blurred bitmap belongs to this page. It is used as the scroll content background and
		// is recycled in onClose.
		mBg = BitmapUtil.getBlurBmpWithColor(BitmapFactory.decodeResource(getResources(), R.drawable.gaosi_bgk), 25, 0x9A4D5D88, 0x09000000);//前面的色值为透明度
		initView(context);
		initListener(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mScrollView = new ScrollView(context);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, MP);
		// Fill-viewport stretches the child to at least the screen height, which lets the weighted
		// section below take up the leftover space.
		mScrollView.setFillViewport(true);
		this.addView(mScrollView, p);

		mScrollChildLayout = new LinearLayout(context);
		mScrollChildLayout.setOrientation(LinearLayout.VERTICAL);
		// setBackground only exists from API 16 on, so older devices fall back to the deprecated
		// setBackgroundDrawable.
		if(android.os.Build.VERSION.SDK_INT >= 16){
			mScrollChildLayout.setBackground(new BitmapDrawable(this.getResources(), mBg));
		}else{
			mScrollChildLayout.setBackgroundDrawable(new BitmapDrawable(this.getResources(), mBg));
		}
		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(MP, MP);
		mScrollChildLayout.setGravity(Gravity.CENTER);
		mScrollView.addView(mScrollChildLayout, fp);
		{

			//标题部分
			llayout = new LinearLayout(context);
			// A height of 0 with weight 1 gives this section all the remaining height. The bottom
			// margin is scaled through Utils.getRealPixel like the other sizes.
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(MP, 0);
			p1.weight = 1;
			p1.bottomMargin = Utils.getRealPixel(600);
			llayout.setOrientation(LinearLayout.VERTICAL);
			mScrollChildLayout.addView(llayout,p1);	
			{
				//头部
				LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(96));
				mTitleLayout = new LinearLayout(context);
				mTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
				llayout.addView(mTitleLayout, p11);

				mBtnBack = new ImageView(context);
				LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(WC, WC);
				p12.gravity = Gravity.LEFT;
				p12.gravity = Gravity.CENTER_VERTICAL;
				mBtnBack.setImageResource(R.drawable.back_btn_img_selector);
				mTitleLayout.addView(mBtnBack, p12);

				mPageLayout = new RelativeLayout(context);
				// Width 0 with weight 1 lets the title container fill the space between the back
				// icon and Done, so the title is centred in that gap.
				LinearLayout.LayoutParams p13 = new LinearLayout.LayoutParams(0, WC);
				p13.weight = 1;
				p13.gravity = Gravity.CENTER;
				mTitleLayout.addView(mPageLayout, p13);

				mTitleText = new TextView(context);
				mTitleText.setId(R.id.bindmobilepage_titletext_id);
				RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(WC, WC);
				p2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				mTitleText.setTextColor(0xffffffff);
				mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				mTitleText.setText("修改密码");
				mPageLayout.addView(mTitleText, p2);

				mOk = new TextView(context);
				LinearLayout.LayoutParams p14 = new LinearLayout.LayoutParams(WC, WC);
				p14.gravity = Gravity.RIGHT;
				p14.gravity = Gravity.CENTER_VERTICAL;
				p14.rightMargin = Utils.getRealPixel(50);
				mOk.setTextColor(0x80ffffff);
				mOk.setClickable(false);
				mOk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				mOk.setText("完成");
				mTitleLayout.addView(mOk, p14);

				//输入密码部分
				llayout1 = new LinearLayout(context);
				LinearLayout.LayoutParams p15 = new LinearLayout.LayoutParams(MP,WC);
				p15.topMargin = Utils.getRealPixel(40);
				llayout1.setBackgroundColor(0x00ffffff);
				llayout1.setGravity(Gravity.CENTER_VERTICAL);
				llayout1.setLayoutParams(p15);
				llayout1.setOrientation(LinearLayout.HORIZONTAL);
				llayout.addView(llayout1);
				{

					// Each field is inflated with no parent, so only the LayoutParams passed to
					// addView control its size.
					etOldPwd = (EditText) inflater.inflate(R.layout.custom_edittext, null);
					etOldPwd.setPadding(Utils.getRealPixel(42),0, 0, 0);
					etOldPwd.setHint("请输入旧密码");
					etOldPwd.setSingleLine(true);
					// The field starts masked, which matches isOldPwdShow being false and the
					// closed-eye icon set below.
					etOldPwd.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
					etOldPwd.setHintTextColor(0x80ffffff);
					etOldPwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
					etOldPwd.setTextColor(0xffffffff);
					LinearLayout.LayoutParams p16 = new LinearLayout.LayoutParams(0, WC);
					p16.weight = 1;
					p16.gravity = Gravity.CENTER_VERTICAL;
					llayout1.addView(etOldPwd,p16);

					ivOldPwdType = new ImageView(context);
					LinearLayout.LayoutParams p17 = new LinearLayout.LayoutParams(WC, WC);
					p17.rightMargin = Utils.getRealPixel(30);
					ivOldPwdType.setImageResource(R.drawable.login_shwo_pass_icon);
					llayout1.addView(ivOldPwdType,p17);

					//分隔线
					linelayout = new LinearLayout(context);
					LinearLayout.LayoutParams p18 = new LinearLayout.LayoutParams(MP, WC);
					linelayout.setBackgroundColor(0x00ffffff);
					linelayout.setOrientation(LinearLayout.VERTICAL);
					llayout.addView(linelayout, p18);	
					{
						//分隔线
						tvLine = new TextView(context);
						// A 1-pixel-high bar indented on the left acts as the divider between the
						// two input rows.
						LinearLayout.LayoutParams p19 = new LinearLayout.LayoutParams(MP, 1);
						p19.leftMargin = Utils.getRealPixel(30);
						tvLine.setBackgroundResource(R.drawable.mypage_vertival_line);
						linelayout.addView(tvLine,p19);
					}
					llayout2 = new LinearLayout(context);
					LinearLayout.LayoutParams p110 = new LinearLayout.LayoutParams(MP,WC);
					llayout2.setBackgroundColor(0x00ffffff);
					llayout2.setGravity(Gravity.CENTER_VERTICAL);
					llayout2.setLayoutParams(p110);
					llayout2.setOrientation(LinearLayout.HORIZONTAL);
					llayout.addView(llayout2);
					{
						etNewPwd = (EditText) inflater.inflate(R.layout.custom_edittext, null);
						etNewPwd.setPadding(Utils.getRealPixel(42),0, 0, 0);
						etNewPwd.setHint("设置新密码");
						etNewPwd.setSingleLine(true);
						etNewPwd.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
						etNewPwd.setHintTextColor(0x80ffffff);
						etNewPwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
						etNewPwd.setTextColor(0xffffffff);
						LinearLayout.LayoutParams p111 = new LinearLayout.LayoutParams(0, WC);
						p111.weight = 1;
						p111.gravity = Gravity.CENTER_VERTICAL;
						llayout2.addView(etNewPwd,p111);

						ivNewPwdType = new ImageView(context);
						LinearLayout.LayoutParams p112 = new LinearLayout.LayoutParams(WC, WC);
						p112.rightMargin = Utils.getRealPixel(30);
						ivNewPwdType.setImageResource(R.drawable.login_shwo_pass_icon);
						llayout2.addView(ivNewPwdType,p112);

						//分隔线
						tvLine1 = new TextView(context);
						LinearLayout.LayoutParams p113 = new LinearLayout.LayoutParams(MP, 1);
						p113.leftMargin = Utils.getRealPixel(30);
						tvLine1.setBackgroundResource(R.drawable.mypage_vertival_line);
						// This divider is added to llayout and not to llayout2, so it sits below
						// the new-password row instead of beside it.
						llayout.addView(tvLine1,p113);
					}
				}
			}
		}
	}

	/**
	 * These flags record whether each field is currently shown in plain text; the icon click
	 * listeners read them to choose the handler message.
	 */
	private boolean isOldPwdShow = false;
	private boolean isNewPwdShow = false;
	/**
	 * Set just before a ChangePwdTask starts and cleared in its onPostExecute, so taps on Done are
	 * ignored while a request is in flight.
	 */
	private boolean isChanging = false;
	private void initListener(Context context) {
		//完成
		mOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isChanging)
				{
					return;
				}
				String oldPwd = etOldPwd.getText().toString();
				String newPwd = etNewPwd.getText().toString();
				// If either field is empty, nothing is sent and no message is shown, whatever
				// state the Done control is in.
				if(!TextUtils.isEmpty(oldPwd)&&!TextUtils.isEmpty(newPwd)){
					isChanging = true;
					// The order of the array decides the task's params: index 0 is the old
					// password and index 1 is the new one.
					new ChangePwdTask().execute(new String[]{oldPwd,newPwd});
				}
			}
		});
		//点击旧密码显示显式按钮
		ivOldPwdType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isOldPwdShow){
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(2);
				}
			}
		});
		//点击新密码显示显式按钮
		ivNewPwdType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isNewPwdShow){
					handler.sendEmptyMessage(3);
				}else{
					handler.sendEmptyMessage(4);
				}
			}
		});
		//当新密码里有密码输入时完成按钮的点击状态改变
		etNewPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each watcher checks its own new text plus the other field's current text. For
				// example, with old = "a" and new empty, Done is dimmed; typing "b" into the new
				// field makes it white and clickable.
				if(s.length()>0&&etOldPwd.getText().length()>0){
					mOk.setClickable(true);
					mOk.setTextColor(0xffffffff);
				}else{
					mOk.setClickable(false);
					mOk.setTextColor(0x80ffffff);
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
		//当旧密码输入框里有密码变动时完成按钮的点击状态改变
		etOldPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.length()>0&&etNewPwd.getText().length()>0){
					mOk.setClickable(true);
					mOk.setTextColor(0xffffffff);
				}else{
					mOk.setTextColor(0x80ffffff);
					mOk.setClickable(false);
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
		//头部返回按钮点击事件
		mBtnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Casting getContext() to Activity requires this page to be created with an
				// Activity context.
				Utils.hideInput((Activity)getContext());
				AppContext.close(ChangedPasswordPage.this);
			}
		});
	}

	public void setOnComplete(OnCompleteListener listener) {
		this.listener = listener;
	}
	@Override
	public boolean onBack() {
		// Closes the soft keyboard before the base class handles the back action.
		Utils.hideInput((Activity)getContext());
		return super.onBack();
	}
	@Override
	public void onClose() {
		// The bitmap is released and the field set to null, so calling onClose again skips the
		// recycle.
		if(mBg!=null){
			mBg.recycle();
			mBg = null;
		}
		super.onClose();
	}
	/**
	 * doInBackground runs the request on a worker thread; onPostExecute runs on the UI thread,
	 * which makes it the place to touch views and reset isChanging.
	 */
	class ChangePwdTask extends AsyncTask<String,Void,PageDataInfo.ResultMessage>{

		@Override
		protected PageDataInfo.ResultMessage doInBackground(String... params) {
			return ReqData.toChangePwd(params[0],params[1]);
		}

		@Override
		protected void onPostExecute(PageDataInfo.ResultMessage result) {
			Utils.hideInput((Activity)getContext());
			isChanging = false;
			// A null result is reported as a network failure. A non-zero code counts as a rejected
			// change and shows the server's msg. Code 0 is treated as success.
			if(result==null){
				DialogUtils.showToast(getContext(), "修改失败,请检查网络", Toast.LENGTH_SHORT, 0);
			}else if(result.code!=0){
				// Records a usage count under the failure resource id; the success branch records
				// one under its own id.
				TongJi.add_using_count_id( R.integer.我的_设置_账号和密码_修改密码失败);
				DialogUtils.showToast(getContext(), result.msg, Toast.LENGTH_SHORT, 0);
			}else{
				TongJi.add_using_count_id( R.integer.我的_设置_账号和密码_修改密码成功);
				DialogUtils.showToast(getContext(), result.msg, Toast.LENGTH_SHORT, 1);
				// Clearing both fields on success fires the text watchers, which dim Done again.
				etOldPwd.setText("");
				etNewPwd.setText("");
				// The dialog, and so the page closing and the listener call, only happens when
				// text1 is non-empty. Otherwise the page stays open with empty fields.
				if(!TextUtils.isEmpty(result.text1)){
					// Turns the two-character sequence backslash + n into real line breaks. For
					// example, the text a\nb written that way becomes "a", a new line, then "b".
					String s = result.text1.replace("\\n", "\n");
					final CustomGenericDialog dialog = new CustomGenericDialog(getContext());
					dialog.setText("", s);
					dialog.setPositiveButton("确定", new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// The page is closed before the listener is told. This expects a
							// listener to have been registered through setOnComplete.
							AppContext.close(ChangedPasswordPage.this);
							listener.onComplete();
						}
					});
					dialog.show();
				}
				
				super.onPostExecute(result);
			}
		}

	}
}

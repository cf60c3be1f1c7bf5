/*
 * Lets the user rename a circle through one text field with live checks and a Finish button.
 * setCircleId supplies the id and current name and fills the field, and firstcomein makes the
 * watcher skip the change that fill causes. Later edits reset the tip, dim Finish for empty or
 * over-15-character input, and for a new name ask the server on a worker thread, setting
 * isExitName from the reply. Finish submits the trimmed name unless it is blocked; the server
 * reply is posted to mHandler and turned into a toast and a MODIFY_CIRCLE_NAME event. onClose
 * clears pending posts.
 */
package com.velrivex.common.circle;

import com.velrivex.framework.module.PageLoader;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.ThirdPartyStat;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import org.json.JSONObject;

/**
 * Built entirely in code; all three constructors run initialize, which prepares the progress
 * dialog before building the views.
 */
public class ModifyCircleName extends BasePage {
	private TextView finish;
	private ImageView mBack;
	private ImageView tipicon;
	private TextView tipText;
	private EditText name;
	private String mCircleId;
	private ProgressDialog mDialog;
	/**
	 * Created on the thread building the page, so runnables posted from worker threads run there
	 * and may touch views.
	 */
	private Handler mHandler = new Handler();
	/**
	 * True while the server says the typed name is already taken; it blocks Finish.
	 */
	private boolean isExitName = false;
	/**
	 * Set by setCircleId so that the textChanged call fired by its setText is ignored once.
	 */
	private boolean firstcomein = false;
	/**
	 * Current name from setCircleId; textChanged and changeCircleName both compare against it, so
	 * setCircleId must be called before any edit.
	 */
	private String circle_name;
	
	private static final int WC = LayoutParams.WRAP_CONTENT;
	private static final int MP = LayoutParams.MATCH_PARENT;
	public ModifyCircleName(Context context) {
		super(context);
		initialize(context);
	}

	public ModifyCircleName(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public ModifyCircleName(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	private void initialize(Context context){
		setBackgroundColor(0xfff0f0f0);
		mDialog = new ProgressDialog(context);
		mDialog.setIcon(R.drawable.progressbar_anim_dark);
		mDialog.setCancelable(true);
		mDialog.setMessage("请稍后.....");
		initView(context);
	}
	private void initView(Context context) {
		// Returning true consumes every touch on the page, so taps don't fall through to views
		// beneath it.
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return true;
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MP,MP);
		
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		addView(layout, params);
		
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(MP, WC);
		RelativeLayout aLayout = new RelativeLayout(context);
		aLayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
		layout.addView(aLayout, lParams);	
		
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(WC, WC);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mBack = new ImageView(context);
		mBack.setImageResource(R.drawable.framework_back_btn);
		mBack.setOnClickListener(mListener);
		aLayout.addView(mBack,rParams);
		RelativeLayout.LayoutParams rParams1 = new RelativeLayout.LayoutParams(WC, WC);
		rParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView title = new TextView(context);
		title.setText("圈子名称");
		title.setTextColor(0xff666666);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		aLayout.addView(title, rParams1);
		
		RelativeLayout.LayoutParams rParams2 = new RelativeLayout.LayoutParams(WC, WC);
		rParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rParams2.addRule(RelativeLayout.CENTER_VERTICAL);
		finish = new TextView(context);
		finish.setText("完成");
		finish.setOnClickListener(mListener);
		finish.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		finish.setTextColor(0xff96a8d0);
		finish.setPadding(Utils.getRealPixel2(30), Utils.getRealPixel2(5), Utils.getRealPixel2(30), Utils.getRealPixel2(5));
		finish.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		finish.setGravity(Gravity.CENTER);
		aLayout.addView(finish, rParams2);
		
		LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel2(88));
		lParams1.topMargin = Utils.getRealPixel2(20);
		name = (EditText) LayoutInflater.from(context).inflate(R.layout.circle__editext, null);
		name.setBackgroundColor(0xffffffff);
		name.setTextColor(0xff000000);
		name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		name.setPadding(Utils.getRealPixel2(32), 0, 0, 0);
		name.setSingleLine();
		// The filter allows 16 characters, one past the 15 limit, so the over-limit warning below
		// can appear; the checks use trimmed length, so 15 letters plus a trailing space pass.
		name.setFilters(new InputFilter[]{new  InputFilter.LengthFilter(16)});
		name.addTextChangedListener(mCustomTextWatcher);
		layout.addView(name,lParams1);
		LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(MP, WC);
		lParams2.setMargins(Utils.getRealPixel2(32), Utils.getRealPixel2(8), 0, 0);
		
		LinearLayout mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLayout.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(mLayout,lParams2);
		
		LinearLayout.LayoutParams lParams3 = new LinearLayout.LayoutParams(WC, WC);
		tipicon = new ImageView(context);
		tipicon.setImageResource(R.drawable.tips_icon);
		mLayout.addView(tipicon,lParams3);
		
		LinearLayout.LayoutParams lParams4 = new LinearLayout.LayoutParams(WC, WC);
		lParams4.leftMargin = Utils.getRealPixel2(6);
		tipText = new TextView(context);
		tipText.setText("圈子名称只能修改一次，且改且珍惜。");
		tipText.setTextColor(0xffc1c1c1);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		mLayout.addView(tipText,lParams4);
		
		
		// The keyboard is opened after a 400 ms pause, and the call is posted to mHandler because
		// views must be used on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(400);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.post(new Runnable() {
					public void run() {
						Utils.showInput(name);
					}
				});
			}
		}).start();
		
		mCustomTextWatcher.setTextWatcherListener(new CustomTextWatcher.TextWatcherListener() {
			
			@Override
			public void textChanged(CharSequence s, int start, int before, int count) {
				// The flag is cleared on its first use, so only the one change caused by
				// setCircleId is skipped.
				if(firstcomein){
					firstcomein = false;
				}else{
					// Each change first restores the neutral tip; the branches below then override
					// it where needed.
					int length = s.toString().trim().length();
					tipicon.setImageResource(R.drawable.tips_icon);
					tipText.setTextColor(0xffc1c1c1);
					tipText.setText("圈子名称只能修改一次，且改且珍惜。");
					if(length == 0){
						finish.setTextColor(0x9996a8d0);
					}
					if(length <= 15 && length > 0){
						// Retyping the current name needs no server check and re-enables Finish.
						if(circle_name.equals(s.toString().trim())){
							finish.setTextColor(0xff96a8d0);
							tipicon.setImageResource(R.drawable.tips_icon);
							tipText.setTextColor(0xffc1c1c1);
							tipText.setText("圈子名称只能修改一次，且改且珍惜。");
							isExitName = false;
						}else{
							// The untrimmed text is sent, and the reply is matched against the
							// untrimmed field text.
							checkName(s.toString());
						}
					}else if(length > 15){
						finish.setTextColor(0x9996a8d0);
						tipicon.setImageResource(R.drawable.circle_create_title_worm);
						tipText.setText("字数控制在15个字以内");
						tipText.setTextColor(0xffff6666);
					}
				}
			}
		});
	}
	
	private CustomTextWatcher mCustomTextWatcher = new CustomTextWatcher();
	private void checkName(final String name){
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("quan_name", name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final CircleInfo.YONSuccessInfo info = ServiceUtils.getExitQuanName(postJson);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mDialog.dismiss();
						// A reply is dropped if the field changed since the request, so an older
						// check can't overwrite the state for newer input; the parameter hides the
						// field, hence the qualified access.
						if(!name.equals(ModifyCircleName.this.name.getText().toString())) return;
						if(info != null){
							// Only code 0 with result "notExit" clears the flag; any other
							// non-null reply marks the name taken; a null reply changes nothing.
							if(info.code == 0 && "notExit".equals(info.result)){
								finish.setTextColor(0xff96a8d0);
								tipicon.setImageResource(R.drawable.tips_icon);
								tipText.setTextColor(0xffc1c1c1);
								tipText.setText("圈子名称只能修改一次，且改且珍惜。");
								isExitName = false;
							}else{
								finish.setTextColor(0x9996a8d0);
								tipicon.setImageResource(R.drawable.circle_create_title_worm);
								tipText.setText("圈子名字已存在，请换一个试试");
								tipText.setTextColor(0xffff6666);
								isExitName = true;
							}
						}
					}
				});
			}
		}).start();
	}
	private OnClickListener mListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == mBack){
				AppContext.back();
			}else if(v == finish){
				String nameStr = name.getText().toString();
				nameStr = nameStr.trim();
				// The watcher's checks are repeated here because Finish is only dimmed, never
				// disabled.
				if(isExitName || TextUtils.isEmpty(nameStr) || nameStr.length() > 15){
					return;
				}
				// The cast requires the page's context to be an Activity.
				Utils.hideInput((Activity)getContext());
				changeCircleName(nameStr);
			}
			
		}
	};
	private void changeCircleName(final String circleName){
		// An unchanged name skips the server and sends the event with an empty string.
		if(circleName.equals(circle_name)){
			Event.sendEvent(EventId.MODIFY_CIRCLE_NAME,"");
		}else{
			mDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject postJson = new JSONObject();
					try {
						postJson.put("user_id", Configure.getLoginUid());
						postJson.put("quan_id", mCircleId);
						postJson.put("name", circleName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					final CircleInfo.YONSuccessInfo info = ServiceUtils.modifyCircle(postJson);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mDialog.dismiss();
							setReuslt(info, circleName);
						}
					});
				}
			}).start();
		}
	}
	/**
	 * Code 0 counts the action, clears the field, shows success and sends the new name in the
	 * event; any other code shows the server's message; null means no usable reply and is shown as
	 * a network error.
	 */
	public void setReuslt(CircleInfo.YONSuccessInfo result, String circleName){
		if(result != null){
			if(result.code == 0){
				TongJi.add_using_count_id(R.integer.圈子_圈子内页_圈子管理页_圈子资料页_圈子名称修改);
				// Clearing the field fires textChanged with length 0, which dims Finish.
				name.setText("");
				DialogUtils.showToast(getContext(), "更改圈子名字成功", Toast.LENGTH_SHORT, 1);
				Event.sendEvent(EventId.MODIFY_CIRCLE_NAME,circleName);
			}else{
				DialogUtils.showToast(getContext(), result.message, Toast.LENGTH_SHORT, 0);
			}
		}else{
			DialogUtils.showToast(getContext(), "网络错误", Toast.LENGTH_SHORT, 0);
		}
	}
	public void setCircleId(String id, String circleName){
		mCircleId = id;
		//判断是否适第一次显示，区分
		firstcomein = true;
		circle_name = circleName;
		if(name != null){
			name.setText(circle_name);
			// Puts the cursor after the last character of the filled-in name.
			name.setSelection(circle_name.length());
		}
	}
	
	@Override
	public void onClose() {
		ThirdPartyStat.onPageEnd(getContext(), String.valueOf(PageLoader.PAGE_MODIFY_CIRCLE_NAME));
		// Drops runnables still queued on mHandler, so a pending keyboard call or server reply
		// can't touch the page after it closes.
		mHandler.removeCallbacksAndMessages(null);
		super.onClose();
	}
}

/*
 * Lets the user edit a circle's summary text and submit it to the server. setParams must be called
 * first: it stores the circle id and the original summary and fills the input with that text. The
 * input, built in initView, keeps the text to at most 60 characters and three lines, and enables
 * the finish button only while it is non-empty. Tapping finish with changed text starts
 * editDescri, which sends the request on a worker thread. The result is posted back through
 * mHandler to setReuslt, which shows a toast and broadcasts the new summary as an event.
 */
package com.velrivex.common.circle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.CustomAlertDialog;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import org.json.JSONObject;

public class EditDescriPage extends BasePage {

	private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private static final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
	
	private ImageView mBack;
	private EditText mDescriContent;
	private TextView finish; //完成按钮
	/**
	 * Circle id set by setParams and sent as "quan_id" in the modify request; it stays null if
	 * setParams is never called.
	 */
	private String quanId;
	private CustomAlertDialog isCancelDialog;
	/**
	 * Original summary from setParams; finish compares the current input against it to decide
	 * whether a request is needed at all.
	 */
	private String descriStr = "";
	private ProgressDialog mDialog;
	/**
	 * Created with the page and used to bring the worker thread's server result back to this
	 * handler's thread; onClose clears it so no result is delivered after the page closes.
	 */
	private Handler mHandler = new Handler();
	
	public EditDescriPage(Context context) {
		super(context);
		initialize(context);
	}
	
	public EditDescriPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	public EditDescriPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

    /**
     * Builds the two dialogs before initView so that the click listener and editDescri can use
     * them as soon as the views exist.
     */
    private void initialize(Context context){
    	this.setBackgroundColor(0xfff0f0f0);
    	
    	mDialog = new ProgressDialog(context);
		mDialog.setIcon(R.drawable.progressbar_anim_dark);
		mDialog.setCancelable(true);
		mDialog.setMessage("请稍后.....");
		
		 isCancelDialog = new CustomAlertDialog(context);
		 isCancelDialog.setTitleTextBold(false);
		 isCancelDialog.setInfomationDialog(true);
		
		initView(context);
    }
    
    private void initView(Context context){
    	// Returning true consumes every touch that lands on the page's own background, so it is
    	// not handled by anything underneath.
    	setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
    	
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MP, MP);
    	LinearLayout layout = new LinearLayout(context);
    	layout.setOrientation(LinearLayout.VERTICAL);
    	addView(layout, params);
    	
    	LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(MP, WC);
    	RelativeLayout aLayout = new RelativeLayout(context);
    	aLayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
    	layout.addView(aLayout,lParams);
    	
    	RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(WC, WC);
    	
    	rParams = new RelativeLayout.LayoutParams(WC, WC);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mBack = new ImageView(context);
		mBack.setImageResource(R.drawable.framework_back_btn);
		mBack.setOnClickListener(mListener);
		aLayout.addView(mBack, rParams);
	
		RelativeLayout.LayoutParams rParams1 = new RelativeLayout.LayoutParams(WC, WC);
		rParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView title = new TextView(context);
		title.setText("圈子简介");
		title.setTextColor(0xff666666);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16f);
		aLayout.addView(title, rParams1);
		
		RelativeLayout.LayoutParams rParams2 = new RelativeLayout.LayoutParams(WC, WC);
		rParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rParams2.addRule(RelativeLayout.CENTER_VERTICAL);
		finish = new TextView(context);
		finish.setText("完成");
		finish.setOnClickListener(mListener);
		finish.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17f);
		finish.setTextColor(getResources().getColorStateList(R.color.cupid_edit_text_color_selector));
		finish.setPadding(Utils.getRealPixel2(30), Utils.getRealPixel2(5), Utils.getRealPixel2(30), Utils.getRealPixel2(5));
		finish.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		finish.setGravity(Gravity.CENTER);
		aLayout.addView(finish,rParams2);
        
        LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(164));
        lParams1.topMargin = Utils.getRealPixel(20);
        
        // Overrides the context-menu handler so that after a paste the whole text is passed
        // through Utils.filteLineBreak, put back into the field, and the cursor is moved to the
        // end.
        mDescriContent = new EditText(context){

			@Override
			public boolean onTextContextMenuItem(int id) {
				int start = mDescriContent.getSelectionEnd();
				boolean flag = super.onTextContextMenuItem(id);
				start = mDescriContent.getSelectionEnd();
				if(id == android.R.id.paste ) {	
	                if (mDescriContent != null) {
	                	String str = mDescriContent.getText().toString();
	                	str = Utils.filteLineBreak(str);
	                	mDescriContent.setText(str);
	                	mDescriContent.setSelection(str.length());
	                }
				} 
				return flag;
			}
        	
        };
		mDescriContent.setHint("输入圈子简介");
		mDescriContent.setHintTextColor(0xffc1c1c1);
		mDescriContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		mDescriContent.setGravity(Gravity.TOP);
		mDescriContent.setLineSpacing(Utils.getRealPixel(5), 1.0f);
		// Caps the input at 60 characters, matching the notice shown below the field; paste and
		// typing are both cut off by this filter.
		mDescriContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
		mDescriContent.setPadding(Utils.getRealPixel(28), Utils.getRealPixel(21), Utils.getRealPixel(28), Utils.getRealPixel(17));
		mDescriContent.setBackgroundColor(Color.WHITE);
		// Works together with the line-count check in afterTextChanged, which actually reverts
		// edits that would need a fourth line.
		mDescriContent.setMaxLines(3);
		mDescriContent.setFocusable(true);
		mDescriContent.requestFocus();
		
		// Toggles the soft keyboard as the page is built, so it appears with the focused field.
		InputMethodManager inputMethodMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		layout.addView(mDescriContent,lParams1);
		mDescriContent.addTextChangedListener(new TextWatcher() {
			
			// Last text that fit in three lines; afterTextChanged restores it whenever an edit
			// pushes the count higher.
			String currentText = "";
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setFinishButtonState();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				setFinishButtonState();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// For example, if typing wraps the text onto a fourth line, getLineCount returns 4
				// and the field is reset to currentText with the cursor at its end. The setText
				// call re-enters this watcher with the shorter text, which then fits again.
				int lines = mDescriContent.getLineCount();
				if(lines > 3) {
					mDescriContent.setText(currentText);
					mDescriContent.setSelection(currentText.length());
				} else if (lines <= 3){
					currentText = s != null ? s.toString() : "";
				}
				setFinishButtonState();
			}
		});
		// Consumes editor actions that arrive with an Enter key event. Actions reported with a
		// null event, such as some soft-keyboard buttons, fall through to the default handling.
		mDescriContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return  true;
				}
				return false;
			}
		});
		
		// Row under the field holding a tip icon and the 60-character notice text.
		LinearLayout noticeLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(MP, WC);
		noticeLayout.setPadding(Utils.getRealPixel(32), 0, 0, 0);
		noticeLayout.setOrientation(LinearLayout.HORIZONTAL);
		lParams2.topMargin = Utils.getRealPixel(8);
		layout.addView(noticeLayout,lParams2);
		
        ImageView noticeImage= new ImageView(context);
        noticeImage.setImageResource(R.drawable.circle_manager_tipicon);
        LinearLayout.LayoutParams lParams3 = new LinearLayout.LayoutParams(WC,WC);
        lParams3.gravity =  Gravity.CENTER_VERTICAL;
        lParams3.topMargin = Utils.getRealPixel(1);
        noticeLayout.addView(noticeImage, lParams3);
        
        TextView notice = new TextView(context);
        notice.setText(" 字数请控制在60字以内");
        notice.setTextColor(0xffc1c1c1);
        notice.setGravity(Gravity.CENTER_VERTICAL);
        notice.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11f);
        LinearLayout.LayoutParams lParams4 = new LinearLayout.LayoutParams(WC,WC);
        noticeLayout.addView(notice,lParams4);
    }
    
    /**
     * Shows the progress dialog, then posts user id, circle id and the new summary to
     * ServiceUtils.modifyCircle off the UI thread. The call blocks, so it must not run on the main
     * thread.
     */
    private void editDescri(final String descriStr){
    	mDialog.show();
    	
    	new Thread(new Runnable() {
    		@Override
    		public void run() {
    			final JSONObject postJson = new JSONObject();
		    	try {
		    		postJson.put("user_id", Configure.getLoginUid());
		    		postJson.put("quan_id", quanId);
		    		postJson.put("summary", descriStr);
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
		    	
		    	final CircleInfo.YONSuccessInfo info = ServiceUtils.modifyCircle(postJson);
		    	// Dismissing the dialog and updating views must happen on the handler's thread; if
		    	// onClose has already cleared the handler, this callback is dropped.
		    	mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mDialog.dismiss();
						setReuslt(info, descriStr);
					}
				});
		    }
	     }).start();
    }
    
    /**
     * Called from all three watcher callbacks, so the button tracks every edit. Empty text greys
     * it out at 0.6 alpha and makes it unclickable; any other text restores the selector colour
     * and clickability.
     */
    private void setFinishButtonState(){
    	String s = mDescriContent.getText().toString();
		if(s.equals(null) || s.equals("")){
			finish.setTextColor(0xff809fd8);
			finish.setAlpha(0.6f);
			finish.setClickable(false);
		}else{
			finish.setTextColor(getResources().getColorStateList(R.color.cupid_edit_text_color_selector));
			finish.setAlpha(1.0f);
			finish.setClickable(true);
		}
    }
    
    /**
     * A null result toasts a network error. Code 0 counts as success: the field takes the
     * submitted summary and REFRESH_CIRCLE_SUMMARY is sent with it so other pages can update. Any
     * other code shows the server's message.
     */
    public void setReuslt(CircleInfo.YONSuccessInfo result, String summary){
    	if(result != null){
    		if(result.code == 0){
    			mDescriContent.setText(summary);
    			DialogUtils.showToast(getContext(), "更改圈子简介成功", 0, 1 );
    			Event.sendEvent(EventId.REFRESH_CIRCLE_SUMMARY, summary);
    		}else{
    			DialogUtils.showToast(getContext(), result.message, 0, 0 );
    		}
    	}else{
    		DialogUtils.showToast(getContext(), "网络错误", 0, 0 );
    	}
    }
    
    private OnClickListener mListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Back does not leave directly; it asks for confirmation through isCancelDialog.
			if(v == mBack){
				 isCancelDialog.setText("", "是否取消修改？");
				 isCancelDialog.setPositiveButton("是", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirming closes this page and then navigates back.
						AppContext.close(EditDescriPage.this);
						AppContext.back();
					}
				});
				 isCancelDialog.setNegativeButton("否", new OnClickListener() {
					@Override
					public void onClick(View v) {
						AppContext.close(EditDescriPage.this);
					}
				});
				 isCancelDialog.show();
			}else if(v == finish){
				String s = mDescriContent.getText().toString();
				// Unchanged text just goes back without a server call. Empty changed text does
				// nothing, although the button is normally unclickable then.
				if(s.equals(descriStr)){
					AppContext.back();
				}else{
					if(!TextUtils.isEmpty(s)){
						Utils.hideInput((Activity) getContext());
						editDescri(s);
					}
				}
			}
		}
	};
	
	/**
	 * Must be called after construction and before finish is tapped. The field shows the trimmed
	 * summary with the cursor at its end, while descriStr keeps the untrimmed value for the
	 * unchanged check.
	 */
	public void setParams(String id, String descriStr){
		quanId = id;
		this.descriStr = descriStr;
		if(descriStr != null){
			mDescriContent.setText(descriStr.trim());
			mDescriContent.setSelection(descriStr.trim().length());
		}
	}
	
	@Override
	public void onClose() {
		// Drops any pending server-result callback before the base close runs, so setReuslt never
		// touches a closed page.
		mHandler.removeCallbacksAndMessages(null);
		super.onClose();
	}

}

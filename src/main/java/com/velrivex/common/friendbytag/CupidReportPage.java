/*
 * Presents a report sheet that slides up from the bottom as soon as the page is built. Confirming
 * sends a user complaint for the uid given to setdata through ServiceUtils.complain. It then opens
 * a web page with the returned string as its URL and slides the sheet back down. The back key, the
 * back area and the cancel button only slide the sheet down. Every exit path shares the isfinsh
 * flag, and AppContext closes the page only when the slide-down animation ends.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class CupidReportPage extends BasePage{
	
	Handler mHandler = new Handler();
	Context mContext;
	RelativeLayout back;
	RelativeLayout bottomdialog;
	LinearLayout quit;
	LinearLayout cancel;
	
	String rUid;
	CircleInfo.YONSuccessInfo info;
	/**
	 * True until an exit path starts the slide-down. It is never reset, so later taps and back
	 * presses do nothing.
	 */
	boolean isfinsh = true;
	
	
	public CupidReportPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(context);
	}
	
	public CupidReportPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context);
	}
	public CupidReportPage(Context context) {
		super(context);
		mContext = context;
		init(context);
	}
	/**
	 * Must be called before the confirm button is tapped. If rUid is still null, JSONObject.put
	 * drops cmp_content_id from the request.
	 */
	public void setdata(String uid){
		rUid = uid;
		
	}
	
	void init(Context context){
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.cupid_report, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		addView(layout,params);
		
		Mylistener mylistener = new Mylistener();
		back = (RelativeLayout)layout.findViewById(R.id.back);
		back.setOnClickListener(mylistener);
		bottomdialog = (RelativeLayout)layout.findViewById(R.id.bottomdialog);
		quit = (LinearLayout)layout.findViewById(R.id.quit);
		cancel = (LinearLayout)layout.findViewById(R.id.cancel);
		quit.setOnClickListener(mylistener);
		cancel.setOnClickListener(mylistener);
		
		doanimation();
	}
	
	private void doanimation(){
		// Moves the sheet from one full sheet height below its place (1f relative to self) to its
		// laid-out position (0f) over 300 ms.
		TranslateAnimation Ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
    	Ta.setDuration(300);
    	Ta.setFillAfter(false);
    	bottomdialog.startAnimation(Ta);
	}
	
	private void downanimation(){
		// The reverse of doanimation: 0f to 1f moves the sheet down by its own height. Because
		// fillAfter is false, the view is not held there, and the page is closed when the slide
		// ends.
		TranslateAnimation Ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
    	Ta.setDuration(300);
    	Ta.setFillAfter(false);
    	bottomdialog.startAnimation(Ta);
    	Ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationEnd(Animation arg0) {
				AppContext.close(CupidReportPage.this);
			}
		});
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public boolean onBack() {
		if(isfinsh){
			downanimation();
			isfinsh = false;
		}
		return true;
	}
	
	class Mylistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.quit:
				if(isfinsh){
					JSONObject paramsJson = new JSONObject();
					try {
						paramsJson.put("cmp_type", "user_complain");
						paramsJson.put("cmp_content_id", rUid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Called synchronously inside the click; its result string is passed to the
					// web page as the URL to load.
					String result = ServiceUtils.complain(paramsJson);
					IPage reportPage = PageLoader.loadPage(PageLoader.PAGE_WEB, getContext());
					AppContext.popup(reportPage, true);
					reportPage.callMethod("loadUrl", result);
					downanimation();
					isfinsh = false;
				}
				break;
			case R.id.back:
				if(isfinsh){
					downanimation();
					isfinsh = false;
				}
				break;
			case R.id.cancel:
				if(isfinsh){
					downanimation();
					isfinsh = false;
				}
				break;
			}
			
		}
		
	}

}

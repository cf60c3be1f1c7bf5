/*
 * Shows a popup page whose bottom dialog slides up from below when the page is built, and slides
 * back down before the page closes itself. The back area, the cancel option and the back key all
 * only start that slide-down. The quit option first builds a complaint request carrying the uid
 * given to setdata. It then pops up another page that loads the resulting URL, and closes this
 * one. The isfinsh flag lets only the first of these actions run.
 */
package com.gardenix.common.friendbytag;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.common.circle.CircleInfo;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class CupidReportPage extends BasePage{
	RelativeLayout back;
	RelativeLayout bottomdialog;
	LinearLayout quit;
	LinearLayout cancel;
	Context mContext;
	CircleInfo.YONSuccessInfo info;
	String rUid;
	Handler mHandler = new Handler();
	/**
	 * Starts true and is set false by whichever close path runs first. Later taps or back presses
	 * then start no second slide-down and no second closePopupPage.
	 */
	boolean isfinsh=true;
	/**
	 * Stores the uid sent as the complaint content id. It must be set before the user taps quit,
	 * or the request carries a null id.
	 */
	public void setdata(String rUid){
		this.rUid = rUid;
	}
	public CupidReportPage(Context context) {
		super(context);
		this.mContext = context;
		init(context);
	}

	public CupidReportPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init(context);

	}

	public CupidReportPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init(context);
	}
	/**
	 * Called from every constructor. It inflates the layout to fill this page, gives the back,
	 * quit and cancel areas one shared listener, and then starts the slide-in.
	 */
	void init(Context context) {
		RelativeLayout rl = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.cupid_report, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(rl, lp);
		Mylistener listener = new Mylistener();
		back = (RelativeLayout) rl.findViewById(R.id.back);
		back.setOnClickListener(listener);
		bottomdialog = (RelativeLayout) rl.findViewById(R.id.bottomdialog);
		quit = (LinearLayout) rl.findViewById(R.id.quit);
		cancel = (LinearLayout) rl.findViewById(R.id.cancel);
		quit.setOnClickListener(listener);
		cancel.setOnClickListener(listener);
		doanimation();
	}
	private void doanimation() {
        // Y runs from one full height of the dialog (just below its final place) to zero over 300
        // ms, so the dialog rises into view.
        TranslateAnimation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        ta.setDuration(300);
        ta.setFillAfter(false);
        bottomdialog.startAnimation(ta);
	}
	/**
	 * The reverse of the slide-in, from zero to one own height down. Fill-after is off, but the
	 * page is closed at the end of the slide, so the dialog never snaps back in view.
	 */
	private void downanimation() {
        TranslateAnimation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        ta.setDuration(300);
        ta.setFillAfter(false);
        bottomdialog.startAnimation(ta);
        ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The page is removed only once the dialog has left the screen.
				XAlien.main.closePopupPage(CupidReportPage.this);
			}
		});
	}
	@Override
	public void onResume() {

	}

	@Override
	public boolean onBack() {
		// Same guard as the click paths, so a back press during the slide-down does not start it
		// again.
		if(isfinsh){
			downanimation();
			isfinsh=false;
		}
		// Returns true in every case, so the back key is always treated as handled here, even
		// while the close is already under way.
		return true;
	}
	class Mylistener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				if(isfinsh){
					downanimation();
					isfinsh=false;
				}
				break;
			case R.id.quit:
				if(isfinsh){
					// 投诉
					JSONObject param = new JSONObject();
					try {
						// The request names a user complaint and passes rUid as the content id. A
						// JSONException here is only logged, and the URL is still built.
						param.put("cmp_type", "user_complain");
						param.put("cmp_content_id", rUid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String url = ServiceUtils.complain(param);
					IPage cupidreport = PageLoader.loadPage
							(1280188, getContext());
					// The complaint page is shown before this page starts its own slide-down. The
					// loaded page then gets the URL through callMethod.
					XAlien.main.popupPage(cupidreport, true);
					cupidreport.callMethod("loadUrl",url);
					downanimation();
					isfinsh=false;
				}
				break;
			case R.id.cancel:
				if(isfinsh){
					downanimation();
					isfinsh=false;
				}
				break;
			}
		}
	}
}

/*
 * Bottom action sheet about another chat-room user. A dimmed full-page backdrop holds a vertical
 * list of three rows, "去Ta空间", "举报" and "取消", which slides up when the page is built. The first
 * two rows pop up another page loaded by a numeric id through PageLoader, pass it mUserID or a URL
 * derived from it, and then close this sheet; cancel only closes it. setUserID supplies the id and
 * hides report for the logged-in user's own id, so it belongs before the sheet is shown.
 */
package com.gardenix.socketiochat;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.Configure;
import com.garnefen.circle.PLog;
import com.garnefen.circle.XAlien;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomPersonPage extends BasePage{

	private Item mZoneBtn, mReportBtn, mCancleBtn;
	private String mUserID;


	public ChatRoomPersonPage(Context context) {
		super(context);

		initializecon(context);
	}

	private void initializecon(Context context){
		// The 0x80 alpha makes a black backdrop about half opaque over whatever lies behind the
		// popup.
		this.setBackgroundColor(0x80000000);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout.LayoutParams params_ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Anchored to the bottom, so the list grows upward as rows are added and the rest of the
		// page shows the backdrop.
		params_ll.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(linearLayout, params_ll);

		mZoneBtn = new Item(context);
		mZoneBtn.setText("去Ta空间");
		mZoneBtn.setOnClickListener(mOnClickListener);
		LinearLayout.LayoutParams lparams0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(110));
		linearLayout.addView(mZoneBtn,lparams0);

		View line0 = new View(context);
		line0.setBackgroundColor(0xfff0f0f0);
		// This divider is 2 raw pixels, while the one above cancel uses a scaled height of 6 to
		// set cancel apart from the other rows.
		LinearLayout.LayoutParams lparams01 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
		linearLayout.addView(line0,lparams01);

		mReportBtn = new Item(context);
		mReportBtn.setText("举报");
		mReportBtn.setRedText();
		mReportBtn.setOnClickListener(mOnClickListener);
		LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(110));
		linearLayout.addView(mReportBtn,lparams1);

		View line = new View(context);
		line.setBackgroundColor(0xfff0f0f0);
		LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(6));
		linearLayout.addView(line,lparams2);

		mCancleBtn = new Item(context);
		mCancleBtn.setText("取消");
		mCancleBtn.setOnClickListener(mOnClickListener);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(110));
		linearLayout.addView(mCancleBtn,lparams);

		doanimation(linearLayout);

	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == mZoneBtn){
				IPage page = PageLoader.loadPage(1280175, getContext());
				XAlien.main.popupPage(page, true);
				// The page receives the id through callMethod after it has been popped up, and
				// this sheet closes only afterwards.
				page.callMethod("setData", mUserID);
				PLog.out("dd", "mUserID == "+ mUserID);
				XAlien.main.closePopupPage(ChatRoomPersonPage.this);
			}else if(v == mReportBtn){
				JSONObject param2 = new JSONObject();
				try {
					// If mUserID is null, JSONObject.put removes cmp_content_id instead of storing
					// it, leaving only cmp_type in the complaint parameters.
					param2.put("cmp_type","user_complain");
					param2.put("cmp_content_id",mUserID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// ServiceUtils.complain builds the URL that the next page opens through its
				// loadUrl method.
				String url = ServiceUtils.complain(param2);

				IPage page = PageLoader.loadPage(1280188, getContext());
				XAlien.main.popupPage(page, true);
				page.callMethod("loadUrl", url);
				XAlien.main.closePopupPage(ChatRoomPersonPage.this);
			}else if(v == mCancleBtn){
				XAlien.main.closePopupPage(ChatRoomPersonPage.this);
			}

		}
	};

	private void doanimation(LinearLayout linearLayout) {
		// The list starts 600 scaled units below its place and slides up over 500 ms. Because it
		// ends at its laid-out position, fill-after makes no visible difference.
		TranslateAnimation animation = new TranslateAnimation(0, 0, Utils.getRealPixel2(600), 0);
		animation.setDuration(500);
		animation.setFillAfter(false);
		linearLayout.startAnimation(animation);
	}

	/**
	 * White row with one centred 18dip grey label; setRedText switches the label to red, which
	 * only the report row uses.
	 */
	class Item extends RelativeLayout{
		private TextView mtext;

		public Item(Context context) {
			super(context);

			init();
		}

		private void init(){
			setBackgroundColor(0xffffffff);
			mtext = new TextView(getContext());
			mtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			mtext.setTextColor(0xff666666);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(mtext,params);
		}

		public void setText(String text){
			mtext.setText(text);
		}

		public void setRedText(){
			mtext.setTextColor(0xffff6666);
		}

	}

	public void setUserID(String userID){
		mUserID = userID;
		// equals is called on the login uid, so a null userID keeps report visible. GONE collapses
		// the report row, leaving its dividers, and cancel moves up.
		if(Configure.getLoginUid().equals(mUserID)){
			mReportBtn.setVisibility(View.GONE);
		}
	}
}

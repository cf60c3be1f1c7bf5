/*
 * Shows a bottom action sheet for one chat room member over a half-transparent black backdrop. The
 * sheet offers opening the member's space page, reporting them, or cancelling. setUserID must be
 * called before any tap, because both actions use mUserID. It also hides the report row when the
 * member is the logged-in user. Every action closes the sheet after opening any follow-up page.
 */
package com.velrivex.socketiochat;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.PLog;
import com.garnefen.circle.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomPersonPage extends BasePage {
	
	private Item mZoneBtn;
	private Item mReportBtn;
	
	private Item mCancleBtn;
	
	/**
	 * Null until setUserID runs; passed to the space page and to the complaint request.
	 */
	private String mUserID;
	
	public ChatRoomPersonPage(Context context){
		super(context);
		initializecon(context);
	}
	
	private void initializecon(Context context){
		setBackgroundColor(0x80000000);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Pins the action column to the bottom of the page so the rest shows the backdrop.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(linearLayout,params);
		
		mZoneBtn = new Item(context);
		mZoneBtn.setText("去Ta空间");
		mZoneBtn.setOnClickListener(mOnClickListener);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				Utils.getRealPixel2(110));
		linearLayout.addView(mZoneBtn,lparams);
		
		View line1 = new View(context);
		line1.setBackgroundColor(0xfff0f0f0);
		LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				2);
		linearLayout.addView(line1,lparams1);
		
		mReportBtn = new Item(context);
		mReportBtn.setText("举报");
		mReportBtn.setRedText();
		mReportBtn.setOnClickListener(mOnClickListener);
		LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				Utils.getRealPixel2(110));
		linearLayout.addView(mReportBtn,lparams2);
		
		View line2 = new View(context);
		line2.setBackgroundColor(0xfff0f0f0);
		LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				Utils.getRealPixel2(6));
		linearLayout.addView(line2,lparams3);
		
		mCancleBtn = new Item(context);
		mCancleBtn.setText("取消");
		mCancleBtn.setOnClickListener(mOnClickListener);
		LinearLayout.LayoutParams lparams4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				Utils.getRealPixel2(110));
		linearLayout.addView(mCancleBtn,lparams4);
		
		doanimation(linearLayout);
	}
	
	/**
	 * Slides the column up from 600 scaled units below into place over 500 ms. Because it ends at
	 * the resting position, no fill-after is needed.
	 */
	private void doanimation(LinearLayout linearLayout){
		TranslateAnimation animation = new TranslateAnimation(0, 0, Utils.getRealPixel2(600), 0);  
		animation.setDuration(500);//设置动画持续时间  
		animation.setFillAfter(false);

		linearLayout.startAnimation(animation);  
	}
	
	/**
	 * This only hides the report row; calling again with another id does not show it again.
	 */
	public void setUserID(String userID){
		mUserID = userID;
		if(Configure.getLoginUid().equals(mUserID)){
			mReportBtn.setVisibility(View.GONE);
		}
	}
	
	View.OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The page is shown before setData is called on it, and then this sheet closes.
			if(view == mZoneBtn){
				IPage page = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
				AppContext.popup(page);
				page.callMethod("setData", mUserID);
				PLog.out("dd","mUserID == " + mUserID);
				AppContext.close(ChatRoomPersonPage.this);
			}
			
			// A JSONException is only printed, so the request goes on with whatever fields were
			// put. The string from ServiceUtils.complain is loaded as the web page's URL.
			if(view == mReportBtn){
				JSONObject paramsJson = new JSONObject();
				try {
					paramsJson.put("cmp_type", "user_complain");
					paramsJson.put("cmp_content_id",mUserID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				String result =  ServiceUtils.complain(paramsJson);
				IPage page = PageLoader.loadPage(PageLoader.PAGE_WEB, getContext());
				AppContext.popup(page,true);
				page.callMethod("loadUrl", result);
				AppContext.close(ChatRoomPersonPage.this);
			}
			
			if(view == mCancleBtn){
				AppContext.close(ChatRoomPersonPage.this);
			}
		}
	};
	
	
	/**
	 * A white row with centered 18dip grey text; setRedText switches the text to red.
	 */
	class Item extends RelativeLayout{
		private TextView mtext;
		
		public Item(Context context) {
			super(context);
			init();
		}
		
		private void init() {
			setBackgroundColor(Color.WHITE);
			mtext = new TextView(getContext());
			mtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			mtext.setTextColor(0xff666666);
			RelativeLayout.LayoutParams params =
					new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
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
}

/*
 * Builds an about screen in code. A top bar holds a title and a back button, a centered column
 * shows the launcher icon, version label, slogan and introduction text, and two rows anchored to
 * the bottom show the agreement link and the support phone number. Some views also act as hidden
 * debug switches: eleven title taps flip the app-version debug flag, four icon taps cycle the
 * debug mode kept in the shared configuration, and a long press on the agreement row reports
 * versions and mode. Back, agreement and phone clicks share one listener that tells the views
 * apart by reference.
 */
package com.velrivex.common.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.webview.WebResourceCache;
import com.velrivex.ctrls.ImageButton;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.ConfigInfo;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;

public class AboutPage extends BasePage {

	private TextView             mPhone;
	/**
	 * Both the bottom label and the phone click read this field, so the shown number and the
	 * dialed number stay the same.
	 */
	private String               mPhoneNum = "4000-00-0000";
	
	private LinearLayout         mAgreement;
	private RelativeLayout       mTopBar;
	private ImageButton          mBackBtn;
	private LinearLayout         mContent;
	
	public AboutPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public AboutPage(Context context) {
		super(context);
		initialize(context);
	}

	public AboutPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	/**
	 * Counts title taps for the life of the page. The taps need not come close together, and the
	 * count resets only when the toggle fires.
	 */
	private int mTopBarClickCount = 0;

	/**
	 * Every constructor calls this after super() returns. By then the field initializers for
	 * mOnClickListener, mPhoneNum and mTopBarClickCount have already run, so the listener given to
	 * the back button, agreement row and phone label is not null.
	 */
	private void initialize(Context context) {	
		setBackgroundColor(getResources().getColor(R.color.app_bg_color));
		
		RelativeLayout.LayoutParams tempParams = null;;
		
		tempParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
		tempParams.addRule(ALIGN_PARENT_TOP);
				
		mTopBar = new RelativeLayout(context);
		mTopBar.setId(R.id.aboutpage_topbar);
	
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, Utils.getRealPixel2(100));
		View view_bg=new View(context);
		view_bg.setBackgroundResource(R.drawable.framework_top_bar_bg);
		mTopBar.addView(view_bg,params);
		addView(mTopBar, params);
		
	
		RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView title = new TextView(getContext());
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);//设置尺寸
		title.setTextColor(0xff333333);
		title.setText("关于我们");
		mTopBar.addView(title,paramsTitle);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mTopBarClickCount++;
				// Fires on the eleventh tap, when the count reaches 11 and so exceeds 10. The
				// counter then restarts, so the next toggle needs eleven more taps.
				if(mTopBarClickCount > 10){
					mTopBarClickCount = 0;
					// Flips the flag on the shared configuration object and saves it before the
					// toast reads the new value.
					ConfigInfo info = Configure.getConfigInfo(false);				
					info.boolDebugAppVer = !info.boolDebugAppVer;
					Configure.saveConfig(getContext());
					if(info.boolDebugAppVer){
						Toast.makeText(getContext(), "已开启版本调试模式", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getContext(), "已关闭版本调试模式", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		tempParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tempParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tempParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mBackBtn = new ImageButton(getContext());
		mBackBtn.setButtonImage(R.drawable.framework_back_normal, R.drawable.framework_back_hover);
		mBackBtn.setOnClickListener(mOnClickListener);
		mTopBar.addView(mBackBtn, tempParams);
				
		// 内容部分
		tempParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The content column starts below the top bar, which is why mTopBar gets an id when it is
		// created. Its 130 margin is scaled through Utils.getRealPixel2 like the other sizes.
		tempParams.addRule(BELOW, mTopBar.getId());
		tempParams.topMargin = Utils.getRealPixel2(130);
		
		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.VERTICAL);
		addView(mContent, tempParams);
		
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.CENTER_HORIZONTAL;
		ImageView icon = new ImageView(context);
		icon.setImageResource(R.drawable.ic_launcher);
		mContent.addView(icon, lparams);
		//隐藏内测测试的调试入口
		icon.setOnClickListener(new OnClickListener(){
			// This counter lives inside the anonymous listener, so it is separate from
			// mTopBarClickCount.
			private int mClickCount = 0;
			@Override
			public void onClick(View v) {
				mClickCount++;
				// Acts on the fourth tap. Each trigger moves one step through a three-state cycle:
				// off, then debug mode with the cache flag on (preview), then debug mode with the
				// cache flag off (debug), then off again. Turning debug mode off leaves
				// boolDebugCacheOnOff false, so the first branch sets it back to true on the next
				// cycle.
				if(mClickCount > 3){
			       mClickCount = 0;
			       ConfigInfo info = Configure.getConfigInfo();
			       String msg;
			       if(info.boolDebugMode == false){
			    	   msg = "预览版模式";
			    	   info.boolDebugMode = true;
			    	   info.boolDebugCacheOnOff = true; //打开预览版
			    	   info.strDebugUrl = "http://preview.example/mobile/appbeta";
			       }else if(info.boolDebugCacheOnOff){
			    	   msg = "调试版模式";
			    	   info.boolDebugCacheOnOff = false;//关闭预览版本
			    	   info.strDebugUrl = "http://preview.example/mobile/appbeta";
			       }else{
			    	   msg = "已关闭调试模式";
			    	   info.boolDebugMode = false;
			       }

			       // The edited object is handed back to Configure and then written out by
			       // saveConfig.
			       Configure.setConfigInfo(info);
			       Configure.saveConfig(getContext());

			       android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(getContext()).create();
			       dlg.setCanceledOnTouchOutside(false);
			       dlg.setTitle("提示");
			       dlg.setMessage(msg);
			       // With a null listener the OK button only dismisses the dialog, and touching
			       // outside does not close it.
			       dlg.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener)null);
			       dlg.show();
				}
			}
		});
		
		// The suffix is worked out once, while the page is built, from the two flags the icon
		// cycle sets, so it shows the mode in force at construction. For example, boolDebugMode
		// true with boolDebugCacheOnOff false gives the debug suffix, and debug mode off gives an
		// empty suffix.
		String v = "";
		ConfigInfo configInfo = Configure.getConfigInfo();
		if(configInfo.boolDebugMode && configInfo.boolDebugCacheOnOff)
		{
			v = "(预览版)";
		}
		else if(configInfo.boolDebugMode && (configInfo.boolDebugCacheOnOff == false))
		{
			v = "(调试版)";
		}
				
		lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.CENTER_HORIZONTAL;
		lparams.topMargin = Utils.getRealPixel2(20);
		TextView versionName = new TextView(context);
		versionName.setText(Utils.getAppVersion(context) + v);
		versionName.setTextColor(0xff888888);
		versionName.setTextSize(10);
		mContent.addView(versionName, lparams);
		
		lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.CENTER_HORIZONTAL;
		lparams.topMargin = Utils.getRealPixel2(10);
		TextView msg = new TextView(context);
		msg.setText("最高效的时间电商平台");
		msg.setTextColor(0xff000000);
		msg.setTextSize(14);
		mContent.addView(msg, lparams);
		
		lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.CENTER_HORIZONTAL;
		lparams.topMargin = Utils.getRealPixel2(100);
		lparams.leftMargin = Utils.getRealPixel2(25);
		lparams.rightMargin = Utils.getRealPixel2(25);
		TextView introduce = new TextView(context);
		// The introduction text goes through ToDBC, which turns full-width ASCII-range characters
		// into their half-width forms.
		introduce.setText(ToDBC(
				"\t\t作为国内唯一一个定位为“时间电商”的平台,约约像 Uber 和  Airbnb 一样,也是一个 P2P(Peer-to-Peer点对点)的平台。不同的是,人们在约约上出售的并不是实体产品,而是特长、技能、服务或时间。\n" + 
						"\t\t共享经济时代,如果你有一辆车,你可以用业余时间来开 Uber； 如果你有一个空房间,你可以将其挂到  Airbnb上出租；同样的,当你有一技之长或任何兴趣爱好,你也可以将你的技能、兴趣明码标价按照时间来收费,这就是时间电商的概念。\n" + 
						"\t\t目前,约约上的服务主要分为摄影服务、兴趣服务、玩乐服务、商业服务等品类。消费者可以在平台上找到摄影师、美食达人、模特、化妆师、各类达人活动以及培训等五花八门的服务。"
				));
		introduce.setTextColor(0xff888888);
		introduce.setTextSize(12);
		mContent.addView(introduce, lparams);
		
		// 底部分
		tempParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tempParams.addRule(CENTER_HORIZONTAL);
		tempParams.addRule(ALIGN_PARENT_BOTTOM);
		tempParams.bottomMargin = Utils.getRealPixel2(30);
		// This row is a horizontal LinearLayout, the default orientation, so the plain prefix and
		// the underlined blue link sit side by side. The row is anchored to the bottom, 30 scaled
		// pixels up.
		mAgreement = new LinearLayout(context);
		mAgreement.setOnClickListener(mOnClickListener);
		addView(mAgreement, tempParams);
		//隐藏内测测试的调试入口：长按协议时显示当前webcache包版本号和主版本号
		mAgreement.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// Builds a message from the app version, the web cache package version and a mode
				// word. The word is release when debug mode is off, and otherwise preview or
				// debugurl depending on boolDebugCacheOnOff.
				String s = Utils.getAppVersion(getContext())+"\nwebcache："+WebResourceCache.getInstance().getPackageVersion(getContext());
				String debugmode = "release";
				if(Configure.getConfigInfo().boolDebugMode)
				{
					if(Configure.getConfigInfo().boolDebugCacheOnOff)
						debugmode = "preview";
					else
						debugmode="debugurl";
				}	
				s += "\nmode:"+debugmode;			
				Utils.msgBox(getContext(), s);
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
		
		TextView agreement1 = new TextView(context);
		agreement1.setText(Html.fromHtml("点击查看"));
		agreement1.setTextColor(0xff888888);
		agreement1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);//设置尺寸
		mAgreement.addView(agreement1, tempParams);
		
		TextView agreement2 = new TextView(context);
		agreement2.setText(Html.fromHtml("<u>《用户许可协议》"));
		agreement2.setTextColor(0xff0000ff);
		agreement2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);//设置尺寸
		mAgreement.addView(agreement2, tempParams);
	
		tempParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tempParams.addRule(CENTER_HORIZONTAL);
		tempParams.addRule(ALIGN_PARENT_BOTTOM);
		// This margin is larger than the agreement row's (90 versus 30), so the phone label sits
		// above that row, with both anchored to the parent bottom.
		tempParams.bottomMargin = Utils.getRealPixel2(90);
		mPhone = new TextView(context);
		mPhone.setText("客服电话 : " + mPhoneNum);
		mPhone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);//设置尺寸
		mPhone.setTextColor(0xff0000ff);
		mPhone.setOnClickListener(mOnClickListener);
		addView(mPhone, tempParams);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Views are matched by reference, and any other view falls through with no effect. The
			// back branch casts the context, so this page must be hosted by an Activity.
			if (v == mBackBtn) {
				((Activity)getContext()).onBackPressed();
			}else if(v == mAgreement){
				// the agreement link has no action
			} else if(v == mPhone){
				// ACTION_DIAL with a tel: URI opens the dialer with the number filled in but does
				// not place the call.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL); 
				intent.setData(Uri.parse("tel:" + mPhoneNum));
				getContext().startActivity(intent);
			}
		}
	};
	
	/**
	 * Converts full-width characters to half-width. The ideographic space U+3000 becomes an
	 * ordinary space, and U+FF01 through U+FF5E are shifted down by 65248 (0xFEE0) onto U+0021
	 * through U+007E. For example, U+FF21 minus 0xFEE0 gives 0x41, 'A'. All other characters pass
	 * through unchanged.
	 */
	public static String ToDBC(String input) {
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 65248);

			}
		}
		String returnString = new String(c);

		return returnString;
	}

	/**
	 * Converts in the opposite direction. A space becomes U+3000, and every other char below
	 * U+007F gains 65248; for example, 'A' (0x41) becomes U+FF21. Characters at U+007F and above
	 * are left unchanged.
	 */
	public static String ToSBC(String input) {
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] < '\177') {
				c[i] = (char) (c[i] + 65248);

			}
		}
		return new String(c);
	}

	/**
	 * Returns false and handles nothing itself, as do the activity-result and key hooks below.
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
		super.onClose();
	}
}

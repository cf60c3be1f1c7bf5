/*
 * A bottom sheet of share targets that slides up when built and slides down, then closes, on
 * cancel, back tap or the back key. Each platform button first asks ShareCore whether the matching
 * app is installed, showing a toast if it is not. If a ShareToListener is set, it shows a progress
 * dialog (Weibo skips this) and calls the listener, which does the actual sharing. isfinsh makes
 * sure the exit animation starts only once, and onStop dismisses an open progress dialog. addItem
 * and addCustomItem append extra rows to add_btn_layout.
 */
package com.velrivex.common.friendbytag;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.share.ShareCore;
import com.velrivex.framework.BasePage;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

public class ShareMorePage extends BasePage {

	Context mContext;
	RelativeLayout dialog;
	LinearLayout add_btn_layout;
	ShareCore shareCore;
	ImageView friendcircle;
	ImageView weixinfriend;
	ImageView weibo;
	ImageView qqfriend;
	ImageView qqzone;
	View div_lines;
	TextView cancel_btn;
	RelativeLayout back;
	public ShareToListener listener;
	ProgressDialog dialogs;
	
	boolean isSharing = false;
	/**
	 * True until the exit animation first starts; it keeps repeated cancel or back input from
	 * starting a second slide-down and close.
	 */
	boolean isfinsh = true;

	public ShareMorePage(Context context) {
		super(context);
		mContext = context;
		init(context);
	}

	public ShareMorePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context);
	}

	public ShareMorePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(context);
	}
	
	/**
	 * The listener must be set before any button does anything beyond the install check, since
	 * every branch tests it for null.
	 */
	public void ToShareAndBack(ShareToListener Listener){
    	listener = Listener;
    }

	void init(Context context) {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.base_more, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(layout, params);
		// The page's tag is reset to false here, on cancel or back, and on every resume.
		setTag(false);
		Mylistener mylistener = new Mylistener();
		dialog = (RelativeLayout) layout.findViewById(R.id.dialog);
		add_btn_layout = (LinearLayout) layout
				.findViewById(R.id.add_btn_layout);

		shareCore = ShareCore.getInstance(mContext);
		friendcircle = (ImageView)layout.findViewById(R.id.friendcircle);
		friendcircle.setOnClickListener(mylistener);
		weixinfriend = (ImageView)layout.findViewById(R.id.weixinfriend);
		weixinfriend.setOnClickListener(mylistener);
		weibo = (ImageView)layout.findViewById(R.id.weibo);
		weibo.setOnClickListener(mylistener);
		qqfriend = (ImageView)layout.findViewById(R.id.qqfriend);
		qqfriend.setOnClickListener(mylistener);
		qqzone = (ImageView)layout.findViewById(R.id.qqzone);
		qqzone.setOnClickListener(mylistener);
		
		div_lines = layout.findViewById(R.id.div_lines);

		cancel_btn = (TextView) layout.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(mylistener);
		
		back = (RelativeLayout) layout.findViewById(R.id.back);
		back.setOnClickListener(mylistener);

		// Starts the entry animation once, while the page is being built.
		upanimation();


	}
	
	private void upanimation() {
		// Moves the dialog from one full height below its place (y fraction 1) up to its laid-out
		// position over 400 ms.
		TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		animation.setDuration(400);
		animation.setFillAfter(false);
		dialog.startAnimation(animation);
	}

	private void downanimation() {
		// The reverse slide, from its position down by one full height; fillAfter is false, but
		// the page is closed when the animation ends, so it is not seen jumping back.
		TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1);
		animation.setDuration(400);
		animation.setFillAfter(false);
		dialog.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				AppContext.close(ShareMorePage.this);
			}
		});
	}

	class Mylistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Needs a listener: without one, a tap on back or cancel does nothing, and only onBack
			// can still dismiss the sheet.
			case R.id.back:
				if(listener!=null){
					listener.tocancel();
					setTag(false);
					if(isfinsh){
						downanimation();
						isfinsh = false;
					}
				}
				break;
			case R.id.friendcircle:
				if(!shareCore.isWEIXINAppInstalled(mContext)){
					Toast.makeText(mContext, "没有安装微信客户端", Toast.LENGTH_SHORT).show();
				}else{
					if(listener!=null){
						dialogs = new ProgressDialog(getContext());
						dialogs.setMessage("正在加载朋友圈分享界面...");
						dialogs.setCancelable(true);
						dialogs.show();
						isSharing = true;
						listener.tofriendcircle();
					}
				}
				break;
			case R.id.weixinfriend:
				if(!shareCore.isWEIXINAppInstalled(mContext)){
					Toast.makeText(mContext, "没有安装微信客户端", Toast.LENGTH_SHORT).show();
				}else{
					if(listener!=null){
						dialogs = new ProgressDialog(getContext());
						dialogs.setMessage("正在加载微信好友分享界面...");
						dialogs.setCancelable(true);
						dialogs.show();
						isSharing = true;
						listener.toweixinfriend();
					}
				}
				break;
			// Weibo skips the progress dialog and isSharing, so onStop has nothing to dismiss for
			// it.
			case R.id.weibo:
				if(!shareCore.isInstallWeiBo(mContext)){
					Toast.makeText(mContext, "没有安装微博客户端", Toast.LENGTH_SHORT).show();
				}else{
					if(listener!=null){
						listener.toweibo();
					}
				}
				break;
			case R.id.qqfriend:
				if(!shareCore.isQQAppInstalled(mContext)){
					Toast.makeText(mContext, "没有安装QQ客户端", Toast.LENGTH_SHORT).show();
				}else{
					if(listener!=null){
						dialogs = new ProgressDialog(getContext());
						dialogs.setMessage("正在加载QQ好友分享界面...");
						dialogs.setCancelable(true);
						dialogs.show();
						isSharing = true;
						listener.toqqfriend();
					}
				}
				break;
			case R.id.qqzone:
				if(!shareCore.isQQAppInstalled(mContext)){
					Toast.makeText(mContext, "没有安装QQ客户端", Toast.LENGTH_SHORT).show();
				}else{
					if(listener!=null){
						dialogs = new ProgressDialog(getContext());
						dialogs.setMessage("正在加载QQ空间分享界面...");
						dialogs.setCancelable(true);
						dialogs.show();
						isSharing = true;
						listener.toqqzone();
					}
				}
				break;
			case R.id.cancel_btn:
				if(listener!=null){
					listener.tocancel();
					setTag(false);
					if(isfinsh){
						downanimation();
						isfinsh = false;
					}
				}
				break;
			default:
				break;
			}
		}

	}

	public void addCustomItem(View itemView) {
		add_btn_layout.addView(itemView);
	}

	/**
	 * Each added item makes the divider visible and inflates a more_item row with a 12 dip label
	 * before appending it.
	 */
	public void addItem(int resource, String text, OnClickListener onClickListener) {
		div_lines.setVisibility(VISIBLE);
		LinearLayout item = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.more_item, null);
		ImageView img = (ImageView) item.findViewById(R.id.img);
		img.setImageResource(resource);
		TextView txt = (TextView) item.findViewById(R.id.txt);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		txt.setText(text);
		item.setOnClickListener(onClickListener);
		addCustomItem(item);
	}
	
	@Override
	public void onStop() {
		// The dialog is dismissed only while a share is pending, and isSharing is cleared only
		// when a dialog exists.
		if(isSharing){
			if(dialogs!=null){
				dialogs.dismiss();
				isSharing = false;
			}
		}
		super.onStop();
	}

	
	@Override
	public boolean onBack() {
		if(isfinsh){
			downanimation();
			isfinsh = false;
		}
		return true;
	}

	@Override
	public void onResume() {
		setTag(false);
		super.onResume();
	}

	/**
	 * Callbacks for the share sheet's actions; the platform methods run only after the matching
	 * app is found installed, and tocancel runs before the exit animation.
	 */
	public interface ShareToListener{
    	public void toweixinfriend();
    	public void toqqzone();
    	public void toqqfriend();
    	public void toweibo();
    	public void tofriendcircle();
    	public void tocancel();
	}
}

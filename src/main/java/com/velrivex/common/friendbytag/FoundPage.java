/*
 * Builds an overlay with a search bar, a publish button and four entry buttons over a background
 * view. Construction runs initView, which wires one shared BtnClickListener to every control and
 * then starts doBtnFlyInAni. A tap on the background or the publish button runs doCloseAni, which
 * fades the whole layout and then calls the owner's OnCloseListener.close. The other buttons open
 * further pages through PageLoader and AppContext. Three of the entry buttons first check
 * persisted Configure flags and may show a one-time tag prompt instead of their page.
 */
package com.velrivex.common.friendbytag;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.ctrls.CustomHomeNoticeDialog;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

public class FoundPage extends BasePage {
	
	RelativeLayout mBaseLayout;
	RelativeLayout.LayoutParams rLp;
	LayoutInflater mInflater;
	Handler mHandler = new Handler();
	
	RelativeLayout search_near_topbar;
	RelativeLayout aniBGK;
	RelativeLayout btnContainer;
	LinearLayout cupidBtn;
	LinearLayout nearBtn;
	LinearLayout tagFriendBtn;
	LinearLayout groupChatBtn;
	/**
	 * Set by the owner through setOnCloseListener. Every use is null-checked, so the page also
	 * works without one.
	 */
	OnCloseListener mCloseListener;
	TextView publish_btn;
	Context mContext;
	
	public void setOnCloseListener(OnCloseListener l){
		mCloseListener = l;
	}
	
	public FoundPage(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	private void initView(){
		mInflater = LayoutInflater.from(mContext);
		mBaseLayout = (RelativeLayout)mInflater.inflate(R.layout.found_layout, null);
		rLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		addView(mBaseLayout,rLp);
		
		BtnClickListener listener = new BtnClickListener();
		aniBGK = (RelativeLayout)mBaseLayout.findViewById(R.id.aniBGK);
		aniBGK.setOnClickListener(listener);
		search_near_topbar = (RelativeLayout)mBaseLayout.findViewById(R.id.search_near_topbar);
		search_near_topbar.setOnClickListener(listener);
		btnContainer = (RelativeLayout)mBaseLayout.findViewById(R.id.btnContainer);
		// Edits the container's existing layout params in place to push it down by 322 scaled
		// units. The local name hides the rLp field.
		RelativeLayout.LayoutParams rLp = (RelativeLayout.LayoutParams) btnContainer.getLayoutParams();
		rLp.topMargin = Utils.getRealPixel2(322);
		publish_btn = (TextView)mBaseLayout.findViewById(R.id.publish_btn);
		publish_btn.setOnClickListener(listener);
		// Looked up on the page itself rather than on mBaseLayout. This works because mBaseLayout
		// is already added as a child.
		cupidBtn = (LinearLayout)findViewById(R.id.cupidBtn);
		// Each entry button starts 40 scaled units below its place, and doBtnFlyInAni animates
		// from this offset.
		cupidBtn.setTranslationY(Utils.getRealPixel(40));
		cupidBtn.setOnClickListener(listener);
		nearBtn = (LinearLayout)findViewById(R.id.nearBtn);
		nearBtn.setTranslationY(Utils.getRealPixel(40));
		nearBtn.setOnClickListener(listener);
		tagFriendBtn = (LinearLayout)findViewById(R.id.tagFriendBtn);
		tagFriendBtn.setTranslationY(Utils.getRealPixel(40));
		tagFriendBtn.setOnClickListener(listener);
		groupChatBtn = (LinearLayout)findViewById(R.id.groupChatBtn);
		groupChatBtn.setTranslationY(Utils.getRealPixel(40));
		groupChatBtn.setOnClickListener(listener);
		doBtnFlyInAni();
	}
	
	/**
	 * A null bitmap falls back to a solid opaque colour instead of an image.
	 */
	public void setGaoSiBgk(Bitmap bmp){
		if(bmp != null){
			aniBGK.setBackgroundDrawable(new BitmapDrawable(bmp));
		}else {
			aniBGK.setBackgroundColor(0xfff0f0f0);
		}
	}
	
	class BtnClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.aniBGK:
				doCloseAni();
				break;
			// The listener receives closeAndOpenOther right away and close once the fade ends, so
			// it gets both calls.
			case R.id.publish_btn:
				if(mCloseListener != null){
					mCloseListener.closeAndOpenOther();
				}
				doCloseAni();
				break;
			case R.id.search_near_topbar:
				// The search page opens with type 1 only when viewOnClick allows it; the keyboard
				// is hidden either way.
				if (ViewOnClickAction.viewOnClick(R.integer.遇见_搜索) ) {
					IPage page = PageLoader.loadPage(PageLoader.PAGE_SEARCH, getContext());
					page.callMethod("setSearchType", 1);
					AppContext.popup(page);
				}
				Utils.hideInput(AppContext.activity());
				break;
			case R.id.cupidBtn:
				TongJi.add_using_count_id(R.integer.遇见_丘比特页);
				// The prompt replaces the cupid page only when all three hold: the user rule is
				// "*", the prompt has not been shown, and the tips setting is "1". showTagTips
				// clears the last two, so the next tap opens the page. The near and tag-friend
				// buttons use the same gate.
				if("*".equals(Configure.getUserRule()) && !Configure.getis_has_popuped() && "1".equals(Configure.getShowTagTips())){
					showTagTips();
				}else {
					IPage page = PageLoader.loadPage(PageLoader.PAGE_CUPIDMATCH, getContext());
					AppContext.popupAnim(page,3);
				}
				Utils.hideInput(AppContext.activity());
				break;
			case R.id.nearBtn:
				TongJi.add_using_count_id(R.integer.遇见_附近页);
				if("*".equals(Configure.getUserRule()) && !Configure.getis_has_popuped() && "1".equals(Configure.getShowTagTips())){
					showTagTips();
				}else {
					IPage page = PageLoader.loadPage(PageLoader.PAGE_NEAR, getContext());
					AppContext.popupAnim(page,3);
				}
				Utils.hideInput(AppContext.activity());
				break;
			case R.id.tagFriendBtn:
				TongJi.add_using_count_id(R.integer.遇见_趣友页);
				if("*".equals(Configure.getUserRule()) && !Configure.getis_has_popuped() && "1".equals(Configure.getShowTagTips())){
					showTagTips();
				}else {
					IPage page = PageLoader.loadPage(PageLoader.PAGE_INTERESTINGFRIEND, getContext());
					AppContext.popupAnim(page,3);
				}
				Utils.hideInput(AppContext.activity());
				break;
			// Unlike the other entries, this one shows no tag prompt and records no TongJi count;
			// it is gated by viewOnClick instead.
			case R.id.groupChatBtn:
				if(ViewOnClickAction.viewOnClick(R.integer.遇见_语音群聊页)){
					IPage groupChatPage = PageLoader.loadPage(PageLoader.PAGE_AUDIOCHAT, getContext());
					AppContext.popupAnim(groupChatPage,3);
				}
				Utils.hideInput(AppContext.activity());
				break;
			}
		}
		
	}
	
	private void showTagTips() {
		// The flags are changed and saved before the dialog appears, so the prompt is not shown
		// again even if it is cancelled.
		Configure.setis_has_popuped(true);
		Configure.setShowTagTips("0");
		Configure.saveConfig(mContext);
		final CustomHomeNoticeDialog dialog = new CustomHomeNoticeDialog(mContext);
		String title = "添加兴趣标签能够提升\n你找到趣味相投小伙伴的几率哦!";
		String msg = "*进入[我的]—[编辑]—[我的标签]设定";
		dialog.setText(title, msg);
		dialog.setPositiveButton("添加标签", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IPage editDataPage = PageLoader.loadPage(PageLoader.PAGE_MYTAG_ILIKE, getContext());
				editDataPage.callMethod("setData", null, 1);
				AppContext.popup(editDataPage);
			}
		});
		dialog.setNegativeButton("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	public void doCloseAni(){
		// Fades the root layout from fully opaque to transparent over 300 ms. Calling close is the
		// only step after the fade, so removing the page is left to the listener.
		ObjectAnimator bgkAni = ObjectAnimator.ofFloat(mBaseLayout, "Alpha", 1.f, 0.f);
		bgkAni.setDuration(300);
		bgkAni.start();
		bgkAni.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				if(mCloseListener != null){
					mCloseListener.close();
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}
	
	
	private void doBtnFlyInAni(){
		ObjectAnimator bgkAni = ObjectAnimator.ofFloat(aniBGK, "Alpha", 0.f, 1.f);
		bgkAni.setDuration(100);
		ObjectAnimator searchAni = ObjectAnimator.ofFloat(search_near_topbar, "Alpha", 0.f, 1.f);
		searchAni.setDuration(100);
		// Each button rises from its 40-unit start past its place to -20 or -25 units, then
		// settles at 0. Durations step by 40 ms from 480 to 600, so all buttons start together but
		// land one after another.
		ObjectAnimator cupid = ObjectAnimator.ofFloat(cupidBtn, "translationY",
				cupidBtn.getTranslationY(), -Utils.getRealPixel(20),0);
		cupid.setDuration(480);
		ObjectAnimator nearAni = ObjectAnimator.ofFloat(nearBtn, "translationY",
				nearBtn.getTranslationY(), -Utils.getRealPixel(25),0);
		nearAni.setDuration(520);
		ObjectAnimator tagFriend = ObjectAnimator.ofFloat(tagFriendBtn, "translationY",
				tagFriendBtn.getTranslationY(), -Utils.getRealPixel(20),0);
		tagFriend.setDuration(560);
		ObjectAnimator chat = ObjectAnimator.ofFloat(groupChatBtn, "translationY",
				groupChatBtn.getTranslationY(), -Utils.getRealPixel(25),0);
		chat.setDuration(600);
		AnimatorSet set = new AnimatorSet();
		// The set's decelerating interpolator applies to every child animation. The background and
		// the search bar fade in during the first 100 ms.
		set.setInterpolator(new DecelerateInterpolator());
		set.play(cupid).with(bgkAni).with(nearAni).with(tagFriend).with(chat).with(searchAni);
		set.start();
		set.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Makes sure the search bar is shown once every animation in the set has finished.
				search_near_topbar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}
	

	/**
	 * Callbacks to the owner: close runs after the fade-out, and closeAndOpenOther runs at once
	 * when the publish button is tapped.
	 */
	public interface OnCloseListener{
		public void close();
		public void closeAndOpenOther();
	};

}

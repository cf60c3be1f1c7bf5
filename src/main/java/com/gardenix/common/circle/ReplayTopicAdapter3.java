/*
 * Backs a list of reply floors. The adapter hands each ReplyListInfo to a ReplayTopicItem, a view
 * built entirely in code that shows the poster's avatar, nickname, sex icon and time, the reply
 * body rendered as HTML in a WebView, and a row of like, reply and more actions. Items are
 * recycled, and setData rebinds one only when its info changes. Taps go through one click
 * listener: the reply and avatar taps open other pages, more is passed to the listener set with
 * deleteFirFloorReplay3, and like or unlike runs a background request whose result updates both
 * the item and its ReplyListInfo.
 */
package com.gardenix.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.UserPermissionManager;
import com.garnefen.circle.XAlien;
import com.gardenix.common.circle.CircleInfo.ReplyListInfo;
import com.gardenix.common.circle.CircleInfo.YONSuccessInfo;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.friendpage.OpusDetailShowView;
import com.gardenix.common.photopicker.ImageBrowserNoTitle;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.List;

import org.json.JSONObject;

public class ReplayTopicAdapter3 extends BaseAdapter{
	/**
	 * Static, so every adapter instance shares it; each constructor call replaces it, and every
	 * ReplayTopicItem is then built with the context of the last adapter created.
	 */
	private static Context context;
	public List<ReplyListInfo> infos;
	/**
	 * Static like context, so the listener from the latest deleteFirFloorReplay3 call receives the
	 * more taps from items of any adapter.
	 */
	private static DeleteReplayListener3 listener;
	/**
	 * One avatar loader shared by all items of this adapter; pauseLoader, resumeLoader and
	 * closeLoader pass straight to it.
	 */
	public ListViewImgLoader mLoader = new ListViewImgLoader();
	private static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	/**
	 * CSS that setData merges into each reply body through Utils.getFullHtmlData; it only affects
	 * items bound after setHtmlCss is called.
	 */
	private String htmlCss = "";
	public ReplayTopicAdapter3(Context context , List<ReplyListInfo> infos){
		ReplayTopicAdapter3.context = context;
		this.infos = infos;
		// The loader's memory cache is set to 1024*1024 = 1048576, and it is told that about six
		// rows are visible at once.
		mLoader.setMemoryCacheSize(1024*1024);
		mLoader.setVisibleItemCount(6);
	}
	
	public void setHtmlCss(String  htmlCss) {
		this.htmlCss = htmlCss;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list never calls getView or getItem in that case.
		return infos != null ? infos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return infos != null ? infos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is a ReplayTopicItem; anything else is replaced so
		// the cast below cannot fail.
		if(null == convertView || !(convertView instanceof ReplayTopicItem)){
			convertView = new ReplayTopicItem(context);
		}
		ReplyListInfo info = infos.get(position);
		((ReplayTopicItem)convertView).setData(info,position);
		return convertView;
	}
	
	
	/**
	 * Stores the handler for the more button in the static listener field; passing null makes more
	 * taps do nothing.
	 */
	public void deleteFirFloorReplay3(DeleteReplayListener3 listener){
		ReplayTopicAdapter3.listener = listener;
	}
	
	public static interface DeleteReplayListener3{
		void openMore(ReplyListInfo listInfo);
	}
	
	/**
	 * Builds the widget tree for one reply floor once, in initialize, and then rebinds only data
	 * in setData. It keeps the bound ReplyListInfo so the click listener and the like tasks work
	 * on the floor currently shown.
	 */
	public class ReplayTopicItem extends LinearLayout{
		public ImageView user_img;					//用户头像
		public TextView tv_nickName;				//用户昵称
		public ImageView sex;						//用户性别
		public ImageView level;						//用户等级
		public TextView tv_releseTime;				//发送时间
		public TextView tv_content;					//回帖内容
		private WebView mWebView;					//用于显示html的内容
		private ImageView likeIcon;					//点赞的icon
		public TextView tv_praise;					//点赞的按钮
		public TextView tv_replay;					//回复按钮
		public TextView tv_more;					//更多按钮
		public LinearLayout likeContainer;
		public LinearLayout replayContainer;
		public LinearLayout moreContainer;
		private ReplyListInfo listInfo;
	
		/**
		 * Working copy of the like count, parsed from topic_praise_num in setData and stepped by
		 * one after each successful like or unlike.
		 */
		public int like_count = 0;
		private int picsize = 440;

		public ReplayTopicItem(Context context) {
			super(context);
			initialize(context);
		}

		public ReplayTopicItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initialize(context);
		}

		public ReplayTopicItem(Context context, AttributeSet attrs,int defStyle) {
			super(context, attrs, defStyle);
			initialize(context);
		}
		
		private OpusDetailShowView opus;
		private AnimationSet animationSet;
		private ImageView aniView;
		
		/**
		 * Stacks the parts in a RelativeLayout through the ids set on them: the user row (id 2)
		 * sits at the top, the text view (id 3) below it, the WebView (id 4) below that, the
		 * action row (id 5) below the WebView, and the divider below the action row. The like
		 * animation view (id 6) also sits below the WebView, so it overlaps the left end of the
		 * action row where the like button is.
		 */
		private void initialize(Context context) {
			opus = new OpusDetailShowView(context);
			// The item takes the like animation from an OpusDetailShowView; initListener later
			// attaches the listener that hides aniView when this animation ends.
			animationSet = opus.getAnimationSet();
			
			LayoutParams ll_lp = new LayoutParams(MP,MP);
			RelativeLayout mainContainer = new RelativeLayout(context);
			mainContainer.setBackgroundResource(R.drawable.circle_speaking_bg);
			mainContainer.setBackgroundColor(Color.WHITE);
			addView(mainContainer,ll_lp);
			
			LinearLayout userInfoContainer = new LinearLayout(context);
			userInfoContainer.setOrientation(LinearLayout.HORIZONTAL);
			userInfoContainer.setPadding(Utils.getRealPixel(30), Utils.getRealPixel(20),Utils.getRealPixel(30), 0);
			RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(MP,WC);
			rl_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// Ids 2 to 6 are only used to anchor siblings inside mainContainer; changing one means
			// changing the BELOW rules that point at it.
			userInfoContainer.setId(2);
			mainContainer.addView(userInfoContainer,rl_lp);
			
			LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(Utils.getRealPixel(75),Utils.getRealPixel(75));
			user_img = new ImageView(context);
			user_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			user_img.setLayoutParams(ll_lp1);
			userInfoContainer.addView(user_img);
			
			LinearLayout nickNameContainer = new LinearLayout(context);
			nickNameContainer.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams ll_lp2 = new LinearLayout.LayoutParams(MP, WC);
			nickNameContainer.setPadding(Utils.getRealPixel(10), 0, 0, 0);
			userInfoContainer.addView(nickNameContainer,ll_lp2);
			
			LinearLayout nickNameSexLevelContainer = new LinearLayout(context);
			nickNameSexLevelContainer.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams ll_lp3 = new LinearLayout.LayoutParams(WC, WC);
			nickNameContainer.addView(nickNameSexLevelContainer,ll_lp3);
			
			LinearLayout.LayoutParams ll_lp4 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp4.gravity = Gravity.CENTER_VERTICAL;
			tv_nickName = new TextView(context);
			tv_nickName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
			tv_nickName.setLayoutParams(ll_lp4);
			tv_nickName.setTextColor(0xFF000000);
			nickNameSexLevelContainer.addView(tv_nickName);
			
			sex = new ImageView(context);
			LinearLayout.LayoutParams ll_lp5 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp5.gravity = Gravity.CENTER_VERTICAL;
			ll_lp5.leftMargin = Utils.getRealPixel(5);
			nickNameSexLevelContainer.addView(sex,ll_lp5);
			
			level = new ImageView(context);
			LinearLayout.LayoutParams ll_lp6 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp6.leftMargin = Utils.getRealPixel(5);
			ll_lp6.gravity = Gravity.CENTER_VERTICAL;
			level.setVisibility(View.GONE);
			nickNameSexLevelContainer.addView(level,ll_lp6);
			
			LinearLayout tlayout = new LinearLayout(context);
			tlayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams ll_lp7 = new LinearLayout.LayoutParams(WC,WC);
			nickNameContainer.addView(tlayout,ll_lp7);
			
			LinearLayout.LayoutParams ll_lp8 = new LinearLayout.LayoutParams(WC, WC);
			ImageView tView = new ImageView(context);
			ll_lp8.gravity = Gravity.CENTER_VERTICAL;
			tView.setImageResource(R.drawable.comment_addtime_cion);
			tlayout.addView(tView,ll_lp8);
			
			LinearLayout.LayoutParams ll_lp9 = new LinearLayout.LayoutParams(WC,WC);
			tv_releseTime = new TextView(context);
			tv_releseTime.setTextColor(0xFFBBBBBB);
			tv_releseTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			ll_lp9.setMargins(Utils.getRealPixel2(5), 0, 0, 0);
			tv_releseTime.setLayoutParams(ll_lp9);
			tlayout.addView(tv_releseTime);
		
			RelativeLayout.LayoutParams rl_lp1 = new RelativeLayout.LayoutParams(WC, WC);
			rl_lp1.setMargins(Utils.getRealPixel2(30), Utils.getRealPixel2(20), Utils.getRealPixel2(30), 0);
			rl_lp1.addRule(RelativeLayout.BELOW, 2);
			rl_lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tv_content = new TextView(context);
			// Starts hidden and setData never shows it, so the reply body is shown only through
			// the WebView below.
			tv_content.setVisibility(View.GONE);
			tv_content.setTextColor(0xFF000000);
			tv_content.setId(3);
			tv_content.setLineSpacing(Utils.getRealPixel(10), 1.0f);
			mainContainer.addView(tv_content,rl_lp1);
			
			// 圈子评论楼显示的地方
			RelativeLayout.LayoutParams rl_lp2 = new RelativeLayout.LayoutParams(MP,WC);
			rl_lp2.addRule(RelativeLayout.BELOW, 3);
			rl_lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
			mWebView = new WebView(context);
			mWebView.setId(4);
			mainContainer.addView(mWebView, rl_lp2);
			
			WebSettings webSetting = mWebView.getSettings();
			webSetting.setDefaultTextEncodingName("utf-8"); 
			webSetting.setJavaScriptEnabled(true);
			// JavaScript is on so the page can call the openphoto bridge that setData adds, while
			// file access from the page is off.
			webSetting.setAllowFileAccess(false);
			webSetting.setUseWideViewPort(false);
			// Text zoom fixed at 100 keeps the HTML text size independent of the system font
			// scale; SINGLE_COLUMN fits content to the view width.
			webSetting.setTextZoom(100);
			webSetting.setLoadWithOverviewMode(true);
			webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			mWebView.requestFocus();

			
			RelativeLayout.LayoutParams rl_lp3 = new RelativeLayout.LayoutParams(MP,Utils.getRealPixel(80));
			rl_lp3.addRule(RelativeLayout.BELOW,4);
			rl_lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			FrameLayout actionContainer = new FrameLayout(context);
			actionContainer.setId(5);
			actionContainer.setPadding(Utils.getRealPixel(40), 0, Utils.getRealPixel(40), 0);
			mainContainer.addView(actionContainer, rl_lp3);
			
			new FrameLayout.LayoutParams(WC, WC);
			likeContainer = new LinearLayout(context);
			likeContainer.setOrientation(LinearLayout.HORIZONTAL);
			FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(WC, WC);
			fl_lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			actionContainer.addView(likeContainer,fl_lp);
		
			likeIcon = new ImageView(context);
			likeIcon.setImageResource(R.drawable.opus_like_icon_selector);
			LinearLayout.LayoutParams ll_lp10 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp10.gravity = Gravity.CENTER_VERTICAL;
			likeContainer.addView(likeIcon,ll_lp10);
			
			LinearLayout.LayoutParams ll_lp11 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp11.gravity = Gravity.CENTER_VERTICAL;
			tv_praise = new TextView(context);
			tv_praise.setTextColor(getResources().getColorStateList(R.drawable.func_btn_txt_selector));
			tv_praise.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			tv_praise.setGravity(Gravity.CENTER);
			likeContainer.addView(tv_praise,ll_lp11);
			
			replayContainer = new LinearLayout(context);
			replayContainer.setOrientation(LinearLayout.HORIZONTAL);
			FrameLayout.LayoutParams fl_lp1 = new FrameLayout.LayoutParams(WC, WC);
			fl_lp1.gravity = Gravity.CENTER;
			actionContainer.addView(replayContainer,fl_lp1);
			
			ImageView replayIcon = new ImageView(context);
			replayIcon.setImageResource(R.drawable.func_btn_img_selector);
			LinearLayout.LayoutParams ll_lp12 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp12.gravity = Gravity.CENTER_VERTICAL;
			replayContainer.addView(replayIcon,ll_lp12);
			
			LinearLayout.LayoutParams ll_lp13 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp13.gravity = Gravity.CENTER_VERTICAL;
			tv_replay = new TextView(context);
			tv_replay.setTextColor(getResources().getColorStateList(R.drawable.func_btn_txt_selector));
			tv_replay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			tv_replay.setGravity(Gravity.CENTER);
			tv_replay.setText("回复");
			replayContainer.addView(tv_replay,ll_lp13);
			
			moreContainer = new LinearLayout(context);
			moreContainer.setOrientation(LinearLayout.HORIZONTAL);
			// The more button gets its listener here, while the reply and like containers get
			// theirs in initListener; all three share mOnClickListener.
			moreContainer.setOnClickListener(mOnClickListener);
			FrameLayout.LayoutParams fl_lp2 = new FrameLayout.LayoutParams(WC, WC);
			fl_lp2.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			actionContainer.addView(moreContainer,fl_lp2);
			
			ImageView moreIcon = new ImageView(context);
			moreIcon.setImageResource(R.drawable.func_btn_img_selector2);
			LinearLayout.LayoutParams ll_lp14 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp14.gravity = Gravity.CENTER_VERTICAL;
			moreContainer.addView(moreIcon, ll_lp14);
			
			LinearLayout.LayoutParams ll_lp15 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp15.gravity = Gravity.CENTER_VERTICAL;
			TextView tv_more = new TextView(context);
			tv_more.setTextColor(getResources().getColorStateList(R.drawable.func_btn_txt_selector));
			tv_more.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			tv_more.setGravity(Gravity.CENTER);
			tv_more.setText("更多");
			moreContainer.addView(tv_more,ll_lp15);
			
			
			RelativeLayout.LayoutParams rl_lp4 = new RelativeLayout.LayoutParams(Utils.getRealPixel(80), Utils.getRealPixel(79));
			rl_lp4.addRule(RelativeLayout.BELOW, 4);
			rl_lp4.leftMargin = Utils.getRealPixel(46);
			aniView = new ImageView(context);
			aniView.setImageResource(R.drawable.opus_like_animation_icon);
			aniView.setId(6);
			aniView.setVisibility(View.GONE);
			// Hidden until a like is sent; the animation listener hides it again when the
			// animation ends.
			mainContainer.addView(aniView, rl_lp4);
			
			View line = new View(context);
			line.setBackgroundColor(0xFFF0F0F0);
			RelativeLayout.LayoutParams rl_lp5 = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(20));
			rl_lp5.addRule(RelativeLayout.BELOW,5);
			mainContainer.addView(line,rl_lp5);
			// Must run after likeContainer, replayContainer and animationSet exist, because it
			// attaches listeners to all three.
			initListener(context);
			
		}
		
		/**
		 * Rebinds only when info is non-null and not equal to the currently bound listInfo, so a
		 * recycled row that gets the same info keeps its avatar, page and state without reloading.
		 * The avatar tap handler and the photo bridge capture info for later taps.
		 */
		public void setData(final ReplyListInfo info,final int position){
			
			if(info != null && !info.equals(listInfo) && info != null) {
				listInfo = info;
				
				// Clears the old bitmap and shows the placeholder background first, so a recycled
				// row never shows the previous poster's avatar while the new one loads.
				user_img.setImageBitmap(null);
				user_img.setBackgroundResource(R.drawable.notice_user_img_bg);
				if(info.topic_user_img_url !=null)
				mLoader.loadImage(user_img.hashCode(), info.topic_user_img_url,Utils.getRealPixel(500) ,new DnImg.OnDnImgListener() {
					@Override
					public void onProgress(String url, int downloadedSize,int totalSize) {
					}
					@Override
					public void onFinish(String url, String file, Bitmap bmp) {
						Bitmap map = BitmapUtil.toRoundBitmap(bmp);
						user_img.setImageBitmap(map);
					}
				});
				else user_img.setBackgroundResource(R.drawable.notice_user_img_bg);
				
				user_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the poster's profile page only if the permission check for this
						// action passes; the page gets the user id as a string after it is popped
						// up.
						if(UserPermissionManager.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点头像)){
							IPage personInfoIPage = PageLoader.loadPage(1280175, getContext());
							XAlien xAlien = (XAlien) getContext();
							xAlien.popupPage(personInfoIPage, true);
							if(info != null){
								personInfoIPage.callMethod("setData",String.valueOf(info.user_id));
							}	
						}
					}
				});
				
				tv_nickName.setText(info.topic_nickname);
				tv_replay.setText(info.post_count);
				// Levels "1" to "4" map to the same icon number; any other value, null included,
				// falls to level 5. The level view stays hidden because initialize sets it GONE
				// and nothing here shows it.
				if("1".equals(info.level)){
					level.setImageResource(BitmapUtil.getCCLevelLv(1));
				}else if("2".equals(info.level)){
					level.setImageResource(BitmapUtil.getCCLevelLv(2));
				}else if("3".equals(info.level)){
					level.setImageResource(BitmapUtil.getCCLevelLv(3));
				}else if("4".equals(info.level)){
					level.setImageResource(BitmapUtil.getCCLevelLv(4));
				}else{
					level.setImageResource(BitmapUtil.getCCLevelLv(5));
				}
				
				// sex must not be null here; "男" picks the male icon and any other value picks the
				// female one.
				if(info.sex.equals("男")){
					sex.setImageResource(R.drawable.user_male_icon);
				}else{
					sex.setImageResource(R.drawable.user_female_icon);
				}
				
				tv_releseTime.setText(info.topic_relese_time);
				
				if(info.re_img != null){
					String mImgs[] = new String[info.re_img.size()];
					for(int i = 0; i < info.re_img.size();i++){
						mImgs[i] = info.re_img.get(i).url;
					}	
				}
				
				// The base URL points relative paths in the reply HTML at the app's assets, and
				// the page is loaded as UTF-8 text/html.
				String htmlData = Utils.getFullHtmlData(info.topic_content, htmlCss);
				mWebView.loadDataWithBaseURL("file:///android_asset/", htmlData, "text/html", "utf-8", "");
				// The photo bridge named openphoto is added only when the reply has source images,
				// so pages without images have no bridge to call.
				if(info.imageSouce != null && info.imageSouce.length > 0){
					mWebView.addJavascriptInterface(new ReplayTopicNew3.JsToAndroidInterface(), "openphoto");
					ReplayTopicNew3.JsToAndroidInterface jsToAndroid = new ReplayTopicNew3.JsToAndroidInterface();
					jsToAndroid.setOnClickListener(new ReplayTopicNew3.JsToAndroidInterface.onPhotoClickListener() {
						@Override
						public void onPhotoClick(final int index) {
							// JavaScript bridge calls come in on a WebView thread, not the UI
							// thread, so the browser page is opened through post on this view.
							ReplayTopicItem.this.post(new Runnable() {
								@Override
								public void run() {
									ImageBrowserNoTitle imageBrowser = new ImageBrowserNoTitle(getContext());
									imageBrowser.setDownloadDir(Utils.getSdcardPath() + "/XAlien/local/pageimgcache");
									// index comes from the page script and is passed as the
									// starting image among info.imageSouce.
									imageBrowser.setImages(info.imageSouce, index);
									XAlien.main.popupPage(imageBrowser);
								}
							});
						}
					});
					mWebView.addJavascriptInterface(jsToAndroid, "openphoto");
				}
				
				// is_like 1 shows the lit heart and 0 the normal selector; any other value leaves
				// the icon as the recycled row had it.
				if(info.is_like == 1){
					likeIcon.setImageResource(R.drawable.opus_like_icon_light);
				}else if(info.is_like == 0){
					likeIcon.setImageResource(R.drawable.opus_like_icon_selector);
				}
				// topic_praise_num must be a decimal integer string, or Integer.valueOf throws;
				// the text is shown as received.
				like_count = Integer.valueOf(info.topic_praise_num);
				tv_praise.setText(info.topic_praise_num);	
			}
		}
		
		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks both the text and its container because either view may be the one that
				// received the tap.
				if(v == tv_replay || v == replayContainer){
					if(UserPermissionManager.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点评论)){
						IPage iPage = PageLoader.loadPage(1280117, getContext());
						iPage.callMethod("setPostInfo", listInfo);
						XAlien.main.popupPage(iPage, true);
					}
				}else if(v == tv_praise || v == likeContainer){
					// 增加点赞或者取消点赞
					if(listInfo.is_like == 0 && UserPermissionManager.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点赞)){
						new IncrReThreadLike().execute();
						aniView.startAnimation(animationSet);
						aniView.setVisibility(View.VISIBLE);
					}
					
					// Unlike is sent whenever the floor is liked, with no permission check;
					// is_like changes only when a request succeeds, so each tap sees the state
					// from the last successful response.
					if(listInfo.is_like == 1){
						new DecrPostLikeTask().execute();
						aniView.setVisibility(View.GONE);
					}
					
				} else if(v == moreContainer){
					// The more action is handed to the static listener with the bound info; with
					// no listener set the tap is ignored.
					if(listener != null){
						listener.openMore(listInfo);
					}
				}
			}
		};
		
		
		private void initListener(Context context){
			replayContainer.setOnClickListener(mOnClickListener);
			likeContainer.setOnClickListener(mOnClickListener);
			
			animationSet.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					aniView.setVisibility(View.GONE);
					
				}
			});
			
		}
		
		/**
		 * Builds the request with the thread id of the bound floor and the login uid and token;
		 * any exception during building or sending is printed and yields null, which the caller
		 * reports as a failure.
		 */
		private YONSuccessInfo incrPostLike(){
			JSONObject postJson = new JSONObject();
			YONSuccessInfo info = null;
			try {
				postJson.put("thread_id", listInfo.topic_id);
				postJson.put("user_id", Configure.getLoginUid());
				postJson.put("access_token", Configure.getLoginToken());
				info = ServiceUtils.incrReThreadLike(postJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}
	
		/**
		 * Same request body as incrPostLike, sent to the cancel-like call; an exception also gives
		 * null.
		 */
		private YONSuccessInfo decrPostLike(){
			JSONObject postJson = new JSONObject();
			YONSuccessInfo info = null;
			try {
				postJson.put("thread_id", listInfo.topic_id);
				postJson.put("user_id", Configure.getLoginUid());
				postJson.put("access_token", Configure.getLoginToken());
				info = ServiceUtils.decrCancelPostLike(postJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}
	
		/**
		 * Runs the like request off the UI thread and applies the result on it. On code 0 the
		 * count goes up by one, for example from 12 to 13, and both topic_praise_num and is_like
		 * on the shared info are updated so a later rebind shows the same state.
		 */
		private class IncrReThreadLike extends AsyncTask<Void, Void, YONSuccessInfo>{

			@Override
			protected YONSuccessInfo doInBackground(Void... params) {
				return incrPostLike();
			}

			@Override
			protected void onPostExecute(YONSuccessInfo result) {
				if(result != null){
					if(result.code == 0){
						// Usage statistics are recorded only for likes the server accepted.
						TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点赞);
						like_count ++ ;
						listInfo.topic_praise_num = String.valueOf(like_count);
						
						tv_praise.setText(""+ like_count);
						likeIcon.setImageResource(R.drawable.opus_like_icon_light);
						listInfo.is_like = 1;
					}else{
						// A non-zero code shows the server's message, and the count and icon stay
						// as they were.
						DialogUtils.showToast(getContext(),result.message, Toast.LENGTH_SHORT, 0);
					}
				}else{
					DialogUtils.showToast(getContext(),"点赞失败", Toast.LENGTH_SHORT, 0);
				}
				super.onPostExecute(result);
			}
		}	
		
		/**
		 * Mirror of IncrReThreadLike. On code 0 the count drops by one, for example from 13 to 12,
		 * is_like goes back to 0 and the icon returns to the normal selector; a null result shows
		 * the cancel-failed toast.
		 */
		private class DecrPostLikeTask extends AsyncTask<Void, Void, YONSuccessInfo>{

			@Override
			protected YONSuccessInfo doInBackground(Void... params) {
				return decrPostLike();
			}

			@Override
			protected void onPostExecute(YONSuccessInfo result) {
				if(result != null){
					if(result.code == 0){
						like_count --;
						listInfo.topic_praise_num = String.valueOf(like_count);
						listInfo.is_like = 0;
						likeIcon.setImageResource(R.drawable.opus_like_icon_selector);
						tv_praise.setText(""+like_count);
					}else{
						DialogUtils.showToast(getContext(),result.message, Toast.LENGTH_SHORT, 0);
					}
				}else{
					DialogUtils.showToast(getContext(),"取消点赞失败", Toast.LENGTH_SHORT, 0);
				}
				super.onPostExecute(result);
			}
		}	
	}
	
	/**
	 * Stops avatar loading, for example while the list is flinging; each method checks mLoader for
	 * null even though it is set when declared.
	 */
	public void pauseLoader(){
		if(mLoader != null){
			mLoader.pause();
		}
	}

	public void resumeLoader(){
		if(mLoader != null){
			mLoader.resume();
		}
	}
	
	/**
	 * Shuts the shared loader down; rows bound after this depend on the loader's own behaviour
	 * once closed.
	 */
	public void closeLoader(){
		if(mLoader != null){
			mLoader.close();
		}
	}
}

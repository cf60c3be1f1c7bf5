/*
 * Shows a list of ReplyListInfo replies as rows, each a ReplayTopicItem built entirely in code:
 * avatar and name header, HTML body in a WebView, a like/reply/share/more bar, and an inline
 * comment list. getView reuses a row and calls setData, which skips work when the same model
 * object is bound again. Like, unlike and delete requests run on new threads and post their
 * results back through mHandler, while report runs inline in the click. A static
 * DeleteReplayListener3 set through deleteFirFloorReplay3 receives share-button clicks and learns
 * whether rows remain after a delete. Avatars go through mLoader, whose pause/resume/close methods
 * the owner drives.
 */
package com.velrivex.common.circle;

import static com.velrivex.utils.Utils.getRealPixel2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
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

import com.velrivex.common.circle.CircleInfo.PostBaseInfo;
import com.velrivex.common.circle.CircleInfo.ReplayNoteInfo;
import com.velrivex.common.circle.CircleInfo.ReplyListInfo;
import com.velrivex.common.circle.CircleInfo.YONSuccessInfo;
import com.velrivex.common.circle.CommentListView.OnItemClickListener;
import com.velrivex.common.circle.CustomAnimationListener.MyAnimListener;
import com.velrivex.common.circle.JsToAndroidInterface.OnPhotoClickListener;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.friendpage.OpusDetailShowView;
import com.velrivex.common.mqtt_v2.utils.StrUtils;
import com.velrivex.common.photopicker.ImageBrowserNoTitle;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg.OnDnImgListener;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.UserPermissionManager;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import java.util.List;

import org.json.JSONObject;

public class ThreadDetailInfoPageAdapter extends BaseAdapter {
	
	private static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	/**
	 * Static, so every adapter instance and every row built by getView uses the context passed to
	 * the most recently constructed adapter.
	 */
	private static Context context;
	public List<ReplyListInfo> infos;
	
	public ListViewImgLoader mLoader = new ListViewImgLoader();
	/**
	 * Both stay empty until setHtmlCss is called. setData loads the WebView only when htmlCss is
	 * non-empty, so it must be set before rows are bound.
	 */
	private String htmlCss = "";
	private String js = "";
	
	/**
	 * Created in the constructor with the no-argument Handler, which binds to the constructing
	 * thread's Looper. Background request results are posted here, so the adapter has to be built
	 * on the UI thread for their view updates to run there.
	 */
	private Handler mHandler = null;

	public ThreadDetailInfoPageAdapter(Context context, List<ReplyListInfo> infos) {
		ThreadDetailInfoPageAdapter.context = context;
		this.infos = infos;
		// The cache size is given as 1024 * 1024 in the loader's own unit, with six rows treated
		// as visible at once.
		mLoader.setMemoryCacheSize(1024 * 1024);
		mLoader.setVisibleItemCount(6);
		mHandler = new Handler();
	}
	
	/**
	 * Only rows bound after this call pick up the new CSS and script. A row already showing the
	 * same ReplyListInfo object returns early from setData and is not reloaded.
	 */
	public void setHtmlCss(String str, String js){
		this.htmlCss = str;
		this.js = js;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows nothing instead of failing.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null || !(convertView instanceof ReplayTopicItem)){
			convertView = new ReplayTopicItem(context);
		}
		ReplyListInfo replyListInfo = infos.get(position);
		((ReplayTopicItem)convertView).setData(replyListInfo, position);
		return convertView;
	}
	
	/**
	 * One row view. It builds its own widget tree in initialize, keeps the bound model in
	 * listInfo, and handles every tap through the shared mOnClickListener field.
	 */
	public class ReplayTopicItem extends LinearLayout{
		public ImageView user_img;
		public TextView tv_nickName;
		public ImageView sex;
		public ImageView level;
		public TextView tv_releseTime;
		public TextView tv_content;
		public TextView tv_praise;
		public TextView tv_replay;
		
		/**
		 * The model currently bound to this row. Click handlers and the like/unlike callbacks read
		 * it, so it changes whenever the recycled row is rebound.
		 */
		private ReplyListInfo listInfo;
		private WebView mWebView;
		private ImageView likeIcon;
		public LinearLayout likeContainer;
		public LinearLayout replayContainer;
		public LinearLayout shareLayout;
		public RelativeLayout moreContainer;
		
		private ImageView aniView;
		private AnimationSet animationSet;
		/**
		 * Hides aniView when the like animation ends, by way of the MyAnimListener set at the end
		 * of initialize.
		 */
		private CustomAnimationListener mAnimationListener;
		private LinearLayout commentLayout;
		private TextView toComment;
		private CommentListView commentText;
		private ImageView mKol;
		
		private OpusDetailShowView opus;
		/**
		 * Mirrors topic_praise_num as an int so like and unlike can step it by one without parsing
		 * again. It is set only when topic_praise_num is non-null.
		 */
		public int like_count = 0;
		public ReplayTopicItem(Context context) {
			super(context);
			initialize(context);
		}
		
		public ReplayTopicItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initialize(context);
		}
		
		public ReplayTopicItem(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initialize(context);
		}
		
		/**
		 * Runs from each constructor after super(), so instance fields with initializers such as
		 * mOnClickListener already exist when the listeners below are attached. Views are stacked
		 * in mainContainer with RelativeLayout BELOW rules: header, hidden text, WebView, action
		 * bar, comment block, then a divider. Every anchor therefore needs its id set before a
		 * later view refers to it.
		 */
		private void initialize(Context context){
			opus = new OpusDetailShowView(context);
			animationSet = opus.getAnimationSet();
			mAnimationListener = new CustomAnimationListener();
			animationSet.setAnimationListener(mAnimationListener);
			
			LayoutParams ll_lp = new LayoutParams(MP, MP);
			RelativeLayout mainContainer = new RelativeLayout(context);
			// The white colour set on the next line replaces this drawable as the background.
			mainContainer.setBackgroundResource(R.drawable.circle_speaking_bg);
			mainContainer.setBackgroundColor(Color.WHITE);
			addView(mainContainer, ll_lp);
			
			LinearLayout userInfoContainer = new LinearLayout(context);
			userInfoContainer.setOrientation(LinearLayout.HORIZONTAL);
			userInfoContainer.setPadding(getRealPixel2(30), getRealPixel2(20), getRealPixel2(30), 0);
			RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(MP, WC);
			rl_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			userInfoContainer.setId(R.id.circle_replay_topic_usercontainer);
			mainContainer.addView(userInfoContainer, rl_lp);
			
			LinearLayout.LayoutParams ll_lp1 = new LayoutParams(getRealPixel2(72), getRealPixel2(72));
			FrameLayout frameLayout = new FrameLayout(context);
			userInfoContainer.addView(frameLayout, ll_lp1);
			
			FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(getRealPixel2(70), getRealPixel2(70));
			user_img = new ImageView(context);
			user_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			frameLayout.addView(user_img, fParams);
			user_img.setOnClickListener(mOnClickListener);
			
			FrameLayout.LayoutParams fParams1 = new FrameLayout.LayoutParams(WC, WC);
			fParams1.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			// Avatar overlay badge in the frame's bottom-right corner. setData shows it for kol 1
			// and hides it (INVISIBLE) for kol 0.
			mKol = new ImageView(context);
			mKol.setImageResource(R.drawable.master_round_icon);
			frameLayout.addView(mKol, fParams1);
			
			LinearLayout nickNameContainer = new LinearLayout(context);
			nickNameContainer.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams ll_lp2 = new LinearLayout.LayoutParams(MP, WC);
			ll_lp2.gravity = Gravity.CENTER_VERTICAL;
			nickNameContainer.setPadding(getRealPixel2(10), 0, 0, 0);
			userInfoContainer.addView(nickNameContainer, ll_lp2);
			
			LinearLayout nickNameSexLevelContainer = new LinearLayout(context);
			nickNameSexLevelContainer.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams ll_lp3 = new LinearLayout.LayoutParams(WC, WC);
			nickNameContainer.addView(nickNameSexLevelContainer, ll_lp3);
			
			LinearLayout.LayoutParams ll_lp4 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp4.gravity = Gravity.CENTER_VERTICAL;
			tv_nickName = new TextView(context);
			tv_nickName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.name_size));
			tv_nickName.setLayoutParams(ll_lp4);
			tv_nickName.setTextColor(Color.BLACK);
			tv_nickName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); 
			nickNameSexLevelContainer.addView(tv_nickName);
			
			sex = new ImageView(context);
			LinearLayout.LayoutParams ll_lp5 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp5.gravity = Gravity.CENTER_VERTICAL;
			ll_lp5.leftMargin = getRealPixel2(5);
			nickNameSexLevelContainer.addView(sex, ll_lp5);
			
			level = new ImageView(context);
			LinearLayout.LayoutParams ll_lp6 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp6.gravity = Gravity.CENTER_VERTICAL;
			// Starts GONE, and setData only changes its image, never its visibility.
			level.setVisibility(View.GONE);
			nickNameSexLevelContainer.addView(level, ll_lp6);
			
			LinearLayout tlayout = new LinearLayout(context);
			tlayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams ll_lp7 = new LinearLayout.LayoutParams(WC, WC);
			nickNameContainer.addView(tlayout, ll_lp7);
			
			LinearLayout.LayoutParams ll_lp8 = new LinearLayout.LayoutParams(WC, WC);
			tv_releseTime = new TextView(context);
			tv_releseTime.setTextColor(0xffbbbbbb);
			tv_releseTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.time_size));
			tv_releseTime.setLayoutParams(ll_lp8);
			tlayout.addView(tv_releseTime);
			
			RelativeLayout.LayoutParams rl_lp1 = new RelativeLayout.LayoutParams(WC, WC);
			rl_lp1.setMargins(getRealPixel2(30), getRealPixel2(20), getRealPixel2(30), 0);
			rl_lp1.addRule(RelativeLayout.BELOW, userInfoContainer.getId());
			rl_lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tv_content = new TextView(context);
			// Starts GONE and setData never fills or shows it. The WebView anchored below it
			// carries the reply body instead.
			tv_content.setVisibility(View.GONE);
			tv_content.setTextColor(android.graphics.Color.BLACK);
			tv_content.setId(R.id.circle_replay_topic_tv_content);
			tv_content.setLineSpacing(getRealPixel2(10), 1f);
			mainContainer.addView(tv_content, rl_lp1);
			
			RelativeLayout.LayoutParams rl_lp2 = new RelativeLayout.LayoutParams(MP, WC);
			rl_lp2.addRule(RelativeLayout.BELOW, tv_content.getId());
			rl_lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
			rl_lp2.topMargin = getRealPixel2(20);
			mWebView = new WebView(context);
			mWebView.setId(R.id.circle_replay_topic_webview);
			mainContainer.addView(mWebView, rl_lp2);
			
			// Swallow long clicks on the web content
			mWebView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					return true;
				}
			});
			
			WebSettings webSetting = mWebView.getSettings();
			webSetting.setDefaultTextEncodingName("utf-8");
			// JavaScript is on because the HTML from Utils.getFullHtmlData carries the script set
			// through setHtmlCss, and that script calls back through the clickOnAndroid interface
			// added in setData.
			webSetting.setJavaScriptEnabled(true);
			webSetting.setAllowFileAccess(false);
			webSetting.setUseWideViewPort(false);
			webSetting.setTextZoom(100);
			webSetting.setLoadWithOverviewMode(true);
			webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			mWebView.requestFocus();
			
			RelativeLayout.LayoutParams rl_lp3 = new RelativeLayout.LayoutParams(MP, getRealPixel2(80));
			rl_lp3.addRule(RelativeLayout.BELOW, mWebView.getId());
			rl_lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// The action bar holding the like, reply, share and more buttons. moreContainer takes
			// weight 1 and right-aligns its icon, which pushes the more icon to the far edge.
			LinearLayout layout3 = new LinearLayout(context);
			layout3.setOrientation(LinearLayout.HORIZONTAL);
			layout3.setId(R.id.circle_replay_topic_layout);
			layout3.setPadding(getRealPixel2(10), 0, getRealPixel2(30), 0);
			layout3.setGravity(Gravity.CENTER_VERTICAL);
			mainContainer.addView(layout3, rl_lp3);
			
			likeContainer = new LinearLayout(context);
			likeContainer.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams ll_lp9 = new LinearLayout.LayoutParams(WC, WC);
			layout3.addView(likeContainer, ll_lp9);
			
			likeIcon = new ImageView(context);
			likeIcon.setImageResource(R.drawable.opus_like_icon_selector);
			LinearLayout.LayoutParams ll_lp10 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp10.gravity = Gravity.CENTER_VERTICAL;
			likeContainer.addView(likeIcon, ll_lp10);
			
			LinearLayout.LayoutParams ll_lp11 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp11.gravity = Gravity.CENTER_VERTICAL;
			tv_praise = new TextView(context);
			// tv_praise and tv_replay get no click listener of their own, so taps on them reach
			// mOnClickListener through likeContainer and replayContainer.
			tv_praise.setTextColor(getResources().getColorStateList(R.color.func_btn_txt_selector));
			tv_praise.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			tv_praise.setGravity(Gravity.CENTER);
			likeContainer.addView(tv_praise, ll_lp11);
			
			replayContainer = new LinearLayout(context);
			replayContainer.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams ll_lp12 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp12.leftMargin = getRealPixel2(30);
			layout3.addView(replayContainer, ll_lp12);
			
			ImageView replayIcon = new ImageView(context);
			replayIcon.setImageResource(R.drawable.func_btn_img_selector);
			LinearLayout.LayoutParams ll_lp13 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp13.gravity = Gravity.CENTER_VERTICAL;
			replayContainer.addView(replayIcon, ll_lp13);
			
			LinearLayout.LayoutParams ll_lp14 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp14.gravity = Gravity.CENTER_VERTICAL;
			tv_replay = new TextView(context);
			tv_replay.setTextColor(getResources().getColorStateList(R.color.func_btn_txt_selector));
			tv_replay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			tv_replay.setGravity(Gravity.CENTER);
			replayContainer.addView(tv_replay, ll_lp14);
			
			shareLayout = new LinearLayout(context);
			shareLayout.setOrientation(LinearLayout.HORIZONTAL);
			shareLayout.setOnClickListener(mOnClickListener);
			LinearLayout.LayoutParams ll_lp15 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp15.leftMargin = getRealPixel2(30);
			layout3.addView(shareLayout, ll_lp15);
			
			ImageView moreIcon = new ImageView(context);
			moreIcon.setImageResource(R.drawable.circle_share_selector);
			LinearLayout.LayoutParams ll_lp16 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp16.gravity = Gravity.CENTER_VERTICAL;
			shareLayout.addView(moreIcon, ll_lp16);
			
			moreContainer = new RelativeLayout(context);
			moreContainer.setOnClickListener(mOnClickListener);
			LinearLayout.LayoutParams ll_lp17 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp17.weight = 1;
			layout3.addView(moreContainer, ll_lp17);
			ImageView moreIcon1 = new ImageView(context);
			moreIcon1.setImageResource(R.drawable.func_btn_img_selector2);
			RelativeLayout.LayoutParams rl_lp4 = new RelativeLayout.LayoutParams(WC, WC);
			rl_lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rl_lp4.addRule(RelativeLayout.CENTER_VERTICAL);
			moreContainer.addView(moreIcon1, rl_lp4);
			
			// Overlay for the like animation, placed just below the WebView with a small left
			// margin so it sits over the like icon. It starts GONE and is shown only while
			// animationSet runs.
			RelativeLayout.LayoutParams rl_lp5 = new RelativeLayout.LayoutParams(getRealPixel2(80),getRealPixel2(79));
			rl_lp5.addRule(RelativeLayout.BELOW,mWebView.getId());
			rl_lp5.leftMargin = getRealPixel2(10);
			aniView = new ImageView(context);
			aniView.setImageResource(R.drawable.opus_like_animation_icon);
			aniView.setId(R.id.circle_replay_topic_aniview);
			aniView.setVisibility(View.GONE);
			mainContainer.addView(aniView, rl_lp5);
			
			RelativeLayout.LayoutParams rl_lp6 = new RelativeLayout.LayoutParams(MP, WC);
			rl_lp6.addRule(RelativeLayout.BELOW,layout3.getId());
			// Inflated from XML, unlike the rest of the row. Its goto_comment text and
			// CommentListView are looked up here once and reused on every rebind.
			commentLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.thread_main_detailinfo_comment_layout, null);
			commentLayout.setId(R.id.circle_thread_detail_info_item_comment);
			mainContainer.addView(commentLayout, rl_lp6);
			toComment = (TextView) commentLayout.findViewById(R.id.goto_comment);
			commentText = (CommentListView) commentLayout.findViewById(R.id.commentList);
			// Tapping one comment opens the reply page aimed at that comment, if the
			// ViewOnClickAction check returns true.
			commentText.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(ReplayNoteInfo item) {
					if(ViewOnClickAction.viewOnClick(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点评论)){
						toCommentPage(item);
					}
				}
			});
			
			View line = new View(context);
			line.setBackgroundColor(0xffededed);
			RelativeLayout.LayoutParams rl_lp7 = new RelativeLayout.LayoutParams(MP,getRealPixel2(20));
			rl_lp7.addRule(RelativeLayout.BELOW,commentLayout.getId());
			mainContainer.addView(line, rl_lp7);
			
			replayContainer.setOnClickListener(mOnClickListener);
			likeContainer.setOnClickListener(mOnClickListener);
			toComment.setOnClickListener(mOnClickListener);
			
			mAnimationListener.setMyAnimListener(new MyAnimListener() {
				
				@Override
				public void animEnd(Animation animation) {
					aniView.setVisibility(View.GONE);
				}
			});
			
		}
		
		/**
		 * Rebinds this row only when info is non-null and a different object from listInfo.
		 * Passing the same instance again, even with changed fields, leaves the views as they are.
		 * Every visible field is reset from info, except tv_replay and tv_praise when their counts
		 * are null, and mKol when kol is neither 0 nor 1.
		 */
		public void setData(ReplyListInfo info,int position){
			if(info != null && listInfo != info){
				listInfo = info;
				setUserImage(user_img, info.topic_user_img_url);
				
				tv_nickName.setText(info.username);
				// post_count is parsed with Integer.valueOf, so it must be a decimal integer
				// string. A count of zero or below shows empty text, so "0" displays as nothing.
				if(info.post_count!=null){
					int postcount=Integer.valueOf(info.post_count);
					if(postcount<=0){
						tv_replay.setText("");
					}else{
						tv_replay.setText(info.post_count);
					}
				}
				// Levels "1" to "4" map to their own icon. Any other value, null included, falls
				// back to level 5.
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
				
				// Any value other than the one literal checked here, including an empty string,
				// gets the female icon.
				if(info.sex.equals("男")){
					sex.setImageResource(R.drawable.user_male_icon);
				}else{
					sex.setImageResource(R.drawable.user_female_icon);
				}
				
				tv_releseTime.setText(info.topic_relese_time);
				
				if(info.re_img!=null){
					String[] mImgs = new String[info.re_img.size()];
					for (int i = 0; i < info.re_img.size(); i++) {
						mImgs[i] = info.re_img.get(i).url;
					}
				}
				if(!StrUtils.isEnpty(info.topic_content)&&!StrUtils.isEnpty(htmlCss)){
					String s1 = Utils.getFullHtmlData(info.topic_content,htmlCss, js);
					if(!StrUtils.isEnpty(s1)){
						mWebView.loadDataWithBaseURL("file:///android_asset/", s1, "text/html", "utf-8", "");
						Log.i("taglwj", "s1-------------->"+s1);
					}
				}
				// A fresh bridge is made on each rebind and registered under the same name, so the
				// page's callbacks use the info captured here. Android calls JavaScript interface
				// methods off the UI thread, which is why both callbacks hop back with post()
				// before touching views or popups.
				JsToAndroidInterface jsToAndroid = new JsToAndroidInterface();
				jsToAndroid.setOnClickListener(new OnPhotoClickListener() {
					
					@Override
					public void onPhotoClick(final int index) {
						// Opens the image browser at the index reported by the page, and only when
						// the reply has at least one image source.
						if(info.imageSouce!=null && info.imageSouce.length > 0){
							Utils.hideInput(AppContext.activity());
							post(new Runnable(){
								public void run(){
									ImageBrowserNoTitle imageBrowser = new ImageBrowserNoTitle(getContext());
									imageBrowser.setDownloadDir(Utils.getSdcardPath() + "/XAlien/local/pageimgcache");
									imageBrowser.setImages(info.imageSouce, index);
									AppContext.popup(imageBrowser);
								}
							});
						}
					}

					@Override
					public void onLinkClick(final String protocol) {
						Utils.hideInput(AppContext.activity());
						post(new Runnable(){
							public void run(){
								AppContext.openLink(protocol.trim());
							}
						});
					}
				});
				mWebView.addJavascriptInterface(jsToAndroid, "clickOnAndroid");
				// Only 1 and 0 are mapped. Any other is_like value leaves the icon from the
				// previously bound reply.
				if(info.is_like==1){
					likeIcon.setImageResource(R.drawable.opus_like_icon_light);
				}else if(info.is_like==0){
					likeIcon.setImageResource(R.drawable.opus_like_icon_selector);
				}
				if(info.topic_praise_num!=null){
					// Seeds like_count for later increments. For example, "5" shows "5", and "0"
					// shows empty text.
					like_count = Integer.valueOf(info.topic_praise_num);
					if(like_count<=0){
						tv_praise.setText("");
					}else{
						tv_praise.setText(""+like_count);
					}
				}
				// Both views are hidden first so a recycled row does not keep the previous reply's
				// comments. They are shown again only when postInfos has at least one entry.
				commentLayout.setVisibility(View.GONE);
				commentText.setVisibility(View.GONE);
				if(info.postInfos!=null && info.postInfos.size()>0 ){
					commentLayout.setVisibility(View.VISIBLE);
					commentText.setVisibility(View.VISIBLE);
					commentText.setDatas(info.postInfos);
				}
				if(info.more==1){
					toComment.setVisibility(View.VISIBLE);
				}else{
					toComment.setVisibility(View.GONE);
				}
				if(info.kol==0){
					mKol.setVisibility(View.INVISIBLE);
				}else if(info.kol==1){
					mKol.setVisibility(View.VISIBLE);
				}
			}else{
				Log.i("lwjtag", "info == listInfo return");
			}
		}
		
		/**
		 * Clears the old bitmap and shows the placeholder background before any async load, so a
		 * recycled row never shows the previous avatar while loading. The request is keyed by the
		 * ImageView's hashCode at 200 scaled pixels.
		 */
		private void setUserImage(final ImageView userIcon, final String userUrl){
			userIcon.setImageBitmap(null);
			userIcon.setBackgroundResource(R.drawable.notice_user_img_bg);
			if(!StrUtils.isEnpty(userUrl)){
				mLoader.loadImage(userIcon.hashCode(), userUrl, Utils.getRealPixel2(200), new OnDnImgListener() {
					@Override
					public void onProgress(String url, int downloadedSize,
							int totalSize) {
					}

					@Override
					public void onFinish(final String url, String file,
							final Bitmap bmp) {
						// Drops null results and any result whose URL differs from the one this
						// call asked for. Accepted bitmaps are cropped round before display.
						if(bmp!=null && url.equals(userUrl)){
							Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bmp);
						    userIcon.setImageBitmap(roundBitmap);
						}
					}
				});
			}else{
				userIcon.setBackgroundResource(R.drawable.notice_user_img_bg);
			}
		}
		
		/**
		 * Hides the keyboard, then opens the user page for id only if the ViewOnClickAction check
		 * passes, passing the id through callMethod("setData").
		 */
		private void toSomeOne(String id){
			Utils.hideInput(AppContext.activity());
			if(ViewOnClickAction.viewOnClick(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点头像)){
				IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
				loadPage.callMethod("setData", id);
				AppContext.popup(loadPage);
			}
		}
		
		/**
		 * Builds reply parameters from the row's topic and the tapped comment's post, author id
		 * and author name, with quan_id fixed at "0". A null comment does nothing.
		 */
		private void toCommentPage(ReplayNoteInfo toInfo) {
			if(toInfo!=null){
				PostBaseInfo mInfo = new PostBaseInfo();
				mInfo.topic_id = listInfo.topic_id;
				mInfo.post_id = toInfo.post_id;
				mInfo.quan_id = "0";
				mInfo.send_user_id = toInfo.user_id;
				mInfo.username = toInfo.re_user_name;
				IPage page = PageLoader.loadPage(PageLoader.PAGE_CIRCLEREPLAYNOTE, getContext());
				page.callMethod("setPara", mInfo);
				AppContext.popup(page,true);
			}
			
		}

		/**
		 * One listener shared by every clickable part of the row, which tells them apart by
		 * identity. It reads listInfo at click time, so it always acts on the row's current model.
		 */
		private OnClickListener mOnClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// tv_replay never has this listener attached, so in practice this branch fires for
				// replayContainer and toComment. It opens the reply page for the whole floor.
				if(v == tv_replay || v == replayContainer||v== toComment){
					Utils.hideInput(AppContext.activity());
					if(ViewOnClickAction.viewOnClick(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点评论)){
						IPage page = PageLoader.loadPage(PageLoader.PAGE_CIRCLEREPLAYNOTE, getContext());
						page.callMethod("setPostInfo", listInfo);
						AppContext.popup(page,true);
					}
				}else if(v == tv_praise || v == likeContainer){
					Utils.hideInput(AppContext.activity());
					// The two checks do not both fire on one tap. is_like changes only when the
					// server reply is posted back through mHandler, so a tap on an unliked row
					// sends a like, and a tap on a liked row sends an unlike.
					if(listInfo.is_like == 0){
						if(ViewOnClickAction.viewOnClick(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点赞)){
							incrPostLike();
							// The animation starts at once, before the server answers. The count
							// and icon change only on success.
							aniView.startAnimation(animationSet);	
							aniView.setVisibility(View.VISIBLE);
						}
					}
					if(listInfo.is_like == 1){
						decrPostLike();
						aniView.setVisibility(View.GONE);
					}
				}else if(v == shareLayout){
					Utils.hideInput(AppContext.activity());
					if(UserPermissionManager.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_举报内容)){
						// Permission gates the share button too, and the action itself is left to
						// the registered DeleteReplayListener3.
						if(listener != null){
							listener.openMore(listInfo);
						}
					}
				}else if(v == moreContainer){
					Utils.hideInput(AppContext.activity());
					if(UserPermissionManager.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_举报内容)){
						// Kept in the page field so its own buttons and setDeleteReplayData can
						// close it later. The report button is always added, and the delete button
						// only when is_del is 1.
						page= new BottomDialogPage(getContext());
						page.addCustomBtn("举报", false, new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(ViewOnClickAction.viewOnClick(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_举报内容)){
									complainReThread(listInfo.topic_id);
								}
								AppContext.close(page);
							}
						});
						if(listInfo.is_del == 1){
							page.addCustomBtn("删除", false, new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// The bottom page closes right after the confirmation dialog
									// opens. The delete request starts only if the dialog's
									// confirm action runs.
									DialogUtils.showCancelAlertDialog(getContext(), "", "确定要删除该帖子吗？", new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											deleteReplay(listInfo);
										}
									});
									AppContext.close(page);
								}
							});
						}
						AppContext.popup(page);
					}
				}else if(v == user_img){
					if(listInfo != null){
						toSomeOne(listInfo.user_id);
					}
				}
			}
		};
		
		/**
		 * Sends the delete request on a new thread and applies the result on the thread of
		 * mHandler. The JSON carries the thread id, login uid and token, and a failure to build it
		 * is only printed, so the request still goes out.
		 */
		private void deleteReplay(final ReplyListInfo replyListInfo){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					JSONObject postJson = new JSONObject();
					try {
						postJson.put("thread_id", replyListInfo.topic_id);
						postJson.put("user_id", Configure.getLoginUid());
						postJson.put("access_token", Configure.getLoginToken());
					} catch (Exception e) {
						e.printStackTrace();
					}
					final YONSuccessInfo info = ServiceUtils.deleteReplay(postJson);
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							setDeleteReplayData(info, replyListInfo);
						}
					});
				}
			}).start();
		}
		
		/**
		 * Handles three outcomes: a null result shows a failure toast, a nonzero code shows the
		 * server's message, and code 0 removes the matching entries. On success it removes every
		 * entry whose topic_id equals the deleted one and closes the bottom page, refreshes the
		 * list, then tells the listener whether any rows remain.
		 */
		private void setDeleteReplayData(YONSuccessInfo result, ReplyListInfo mDelReplayInfo){
			if(result != null){
				if(result.code == 0){
					for (int i = 0; i < infos.size(); i++) {
						if(infos.get(i).topic_id.equals(mDelReplayInfo.topic_id)){
							infos.remove(i);
							AppContext.close(page);
						}
					}
					notifyDataSetChanged();
					if(infos != null && infos.size()>0){
						if(listener != null){
							listener.setViewActive(true);
						}
					}else{
						if(listener != null){
							listener.setViewActive(false);
						}
					}
					DialogUtils.showToast(getContext(), "删除成功", 0, 1);
				}else{
					DialogUtils.showToast(getContext(), result.message, 0, 0);
				}
			}else {
				DialogUtils.showToast(getContext(), "删除失败", 0, 0);
			}
		}
		
		/**
		 * Runs ServiceUtils.complain synchronously within the click. It pops up a web page first
		 * and then hands it the returned string through loadUrl.
		 */
		private void complainReThread(String reThread){
			JSONObject postJson = new JSONObject();
			try {
				postJson.put("user_id", Configure.getLoginUid());
				postJson.put("cmp_type", "thread_complain");
				postJson.put("cmp_content_id", reThread);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String result = ServiceUtils.complain(postJson);
			IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_WEB, getContext());
			AppContext.popup(loadPage,true);
			loadPage.callMethod("loadUrl", result);
		}
		
		/**
		 * Captures listInfo before the request so the callback can tell whether this row was
		 * rebound while waiting.
		 */
		private void incrPostLike(){
			final ReplyListInfo likeInfo = listInfo;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					JSONObject postJson = new JSONObject();
					try {
						postJson.put("thread_id", likeInfo.topic_id);
						postJson.put("user_id", Configure.getLoginUid());
						postJson.put("access_token", Configure.getLoginToken());
					} catch (Exception e) {
						e.printStackTrace();
					}
					final YONSuccessInfo result = ServiceUtils.incrThreadLike(postJson);
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if(result!=null){
								if(result.code==0){
									// If the row now shows another reply, only the captured model
									// is updated, and the recycled views stay untouched. For
									// example, a stored "5" becomes "6" and shows correctly when
									// that reply is next bound.
									if(likeInfo != listInfo){
										likeInfo.is_like = 1;
										if(likeInfo.topic_praise_num != null){
											likeInfo.topic_praise_num = String.valueOf(Integer.valueOf(likeInfo.topic_praise_num) + 1);
										}
										return;
									}
									// Success on the still-bound reply steps like_count up, for
									// example 0 to 1, writes it back to the model and lights the
									// icon.
									like_count = like_count + 1;
									listInfo.topic_praise_num = String.valueOf(like_count);
									if(like_count<=0){
										tv_praise.setText("");
									}else{
										tv_praise.setText(""+like_count);
									}
									likeIcon.setImageResource(R.drawable.opus_like_icon_light);
									listInfo.is_like = 1;
								}else {
									DialogUtils.showToast(getContext(), result.message, 0, 0);
								}
							}else{
								DialogUtils.showToast(getContext(), "点赞失败", 0, 0);
							}
						}
					});
				}
			}).start();
		}
		
		/**
		 * The mirror of incrPostLike: it captures the bound model, sends the unlike request on a
		 * new thread and applies the result through mHandler.
		 */
		private void decrPostLike(){
			final ReplyListInfo likeInfo = listInfo;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					JSONObject postJson = new JSONObject();
					try {
						postJson.put("thread_id", likeInfo.topic_id);
						postJson.put("user_id", Configure.getLoginUid());
						postJson.put("access_token", Configure.getLoginToken());
					} catch (Exception e) {
						e.printStackTrace();
					}
					final YONSuccessInfo result = ServiceUtils.decrThreadLike(postJson);
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if(result!=null){
								if(result.code==0){
									// If the row was rebound meanwhile, only the captured model's
									// flag and count go down, for example "6" becomes "5".
									if(likeInfo != listInfo){
										likeInfo.is_like = 0;
										if(likeInfo.topic_praise_num != null){
											likeInfo.topic_praise_num = String.valueOf(Integer.valueOf(likeInfo.topic_praise_num) - 1);
										}
										return;
									}
									// Steps the shown count down, for example 1 to 0. A result of
									// zero or below shows empty text rather than a number.
									like_count = like_count - 1;
									listInfo.topic_praise_num = String.valueOf(like_count);
									listInfo.is_like = 0;
									likeIcon.setImageResource(R.drawable.opus_like_icon_selector);
									if(like_count<=0){
										tv_praise.setText("");
									}else{
										tv_praise.setText(""+like_count);
									}
								}else {
									DialogUtils.showToast(getContext(), result.message, 0, 0);
								}
							}else {
								DialogUtils.showToast(getContext(), "取消点赞失败", 0, 0);
							}
						}
					});
				}
			}).start();
		}
		
		/**
		 * The bottom dialog from the most recent more-button tap on this row. It stays null until
		 * that button is first used.
		 */
		private BottomDialogPage page;
	}
	
	/**
	 * Static, so one listener serves all adapter instances, and the last call to
	 * deleteFirFloorReplay3 replaces any earlier one.
	 */
	private static DeleteReplayListener3 listener;
	public interface DeleteReplayListener3{
		public void openMore(ReplyListInfo mDelReplayInfo);
		public void setViewActive(boolean active);
	}
	public void deleteFirFloorReplay3(DeleteReplayListener3 listener){
		ThreadDetailInfoPageAdapter.listener = listener;
	}
	
	/**
	 * These forward to mLoader so the owner can hold avatar loading while scrolling, continue it
	 * afterwards, and release it when the list goes away.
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
	
	public void closeLoader(){
		if(mLoader != null){
			mLoader.close();
		}
	}
}

/*
 * Builds and binds the rows of a list of replies to a thread. The adapter gives each ReplyListInfo
 * to a ThreadPostItem, which lays out its views in code once and then fills them on each getView:
 * avatar, name, sex, time, text, images, a like/reply bar and nested comments. Rows change the
 * shared infos list in place: like counts on like or unlike, and removal of entries when the
 * bottom bar reports a deleted reply. After a removal they refresh the adapter and tell the static
 * DeleteReplayListener3 whether any replies remain. Taps on the avatar, comments, the comment link
 * or images open other pages through PageLoader and AppContext.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.circle.CircleInfo.PostBaseInfo;
import com.velrivex.common.circle.CircleInfo.ReplayNoteInfo;
import com.velrivex.common.circle.CircleInfo.ReplyListInfo;
import com.velrivex.common.circle.CustomAnimationListener.MyAnimListener;
import com.velrivex.common.circle.MultiImageView.OnItemClickListener;
import com.velrivex.common.circle.ThreadBottom.BottomMoreListener;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.OpusDetailShowView;
import com.velrivex.common.mqtt_v2.utils.StrUtils;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg.OnDnImgListener;
import com.garnefen.circle.R;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

public class ThreadPostAdapter extends BaseAdapter{
	/**
	 * Held by reference, not copied, so removals and like-count edits made by rows show up in the
	 * caller's list too.
	 */
	public List<ReplyListInfo> infos;
	private final static int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	private final static int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	/**
	 * One loader serves the avatar downloads of every row of this adapter; the pass-through
	 * methods at the end pause, resume or close it.
	 */
	public ListViewImgLoader mLoader = new ListViewImgLoader();
	private Handler mHandler = null;
	/**
	 * The listener is static, so every adapter and every row shares the listener of whichever
	 * adapter set it last.
	 */
	private Context context;
	/**
	 * Handed to each row's ThreadBottom when the row is built, so it must be set before getView
	 * creates the first row, which the constructor guarantees.
	 */
	private View threadpage;
	private static DeleteReplayListener3 listener;
	public ThreadPostAdapter(Context context, List<ReplyListInfo> infos, View threadDetailInfoPage){
		this.context = context;
		this.infos = infos;
		// Fixes the loader's memory cache size and visible item count once, before any row asks it
		// for an image.
		mLoader.setMemoryCacheSize(1024 * 1024);
        mLoader.setVisibleItemCount(6);
        mHandler = new Handler();
        this.threadpage = threadDetailInfoPage;
	}
	

	public interface DeleteReplayListener3 {
		public void setViewActive(boolean state);
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view instead of failing.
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
		// A recycled view is reused only if it is already a ThreadPostItem; any other view is
		// replaced by a fresh row, which builds its whole layout.
		if (convertView == null || convertView instanceof ThreadPostItem == false) {
			convertView = new ThreadPostItem(context);
		}
		ReplyListInfo replyListInfo = infos.get(position);
		((ThreadPostItem) convertView).setData(replyListInfo, position);
		return convertView;
	}

	public class ThreadPostItem extends LinearLayout{
		//用户图像
		public ImageView userIv;
		//用户名称
		public TextView nameTv;
		//信息
		public TextView contentTv;
		//性别
		public ImageView sexIv;
		//发送信息时间
		public TextView timeTv;
		//评论
		private TextView toComment;
		//评论容器（头布局）
		private LinearLayout commentLayout;
		//评论内容（ListView中的item内容）
		private CommentListView commentText;
		//底方布局
		private ThreadBottom mThreadBottom;
		private ReplyListInfo listInfo;
		private OpusDetailShowView opus;
		//动画集
		private AnimationSet animationSet;
		//动画监听
		private CustomAnimationListener mAnimationListener;
		public MultiImageView mMultiImageView;
		//点赞动画
		private ImageView aniView;
		//KOL标识
		private ImageView mKol;
		//添加监听
		private OnClickListener mOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
			  if (v == toComment){
					Utils.hideInput(AppContext.activity());
					// The page opens only when ViewOnClickAction.viewOnClick returns true;
					// otherwise the tap does nothing.
					if (ViewOnClickAction.viewOnClick(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点评论)) {
						IPage ipage = PageLoader.loadPage(PageLoader.PAGE_CIRCLEREPLAYNOTE,getContext());
						 // The reply-note page gets the whole bound ReplyListInfo, so the row must
						 // have been bound by setData before this tap.
						 ipage.callMethod("setPostInfo",listInfo);
						AppContext.popup(ipage, true);
					}
				} else if (v == userIv) {
					if (listInfo != null){
						toSomeOne(listInfo.user_id);
					}
				}
			}
		};
		
		public ThreadPostItem(Context context) {
			super(context);
			initialize(context);
		}
		
		public ThreadPostItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initialize(context);
		}
		
		public ThreadPostItem(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initialize(context);
		}
		
		/**
		 * Builds a RelativeLayout chain from top to bottom: user header, text, images, bottom bar,
		 * then comments. Each anchor gets its id before a later rule refers to it, because
		 * RelativeLayout places views by those ids.
		 */
		private void initialize(Context context){
			opus = new OpusDetailShowView(context);
			// Each row has its own OpusDetailShowView only to supply the like animation; the
			// listener attached next hides the like icon when the animation ends.
			animationSet = opus.getAnimationSet();
			
			mAnimationListener = new CustomAnimationListener();
			animationSet.setAnimationListener(mAnimationListener);
				
			LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(MP,MP);
			RelativeLayout mainContainer = new RelativeLayout(context);
			mainContainer.setBackgroundColor(Color.WHITE);
			addView(mainContainer,lParams1);
			
			
			//容器
			RelativeLayout.LayoutParams rParams2 = new RelativeLayout.LayoutParams(MP,WC);
			rParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			RelativeLayout containLayout = new RelativeLayout(context);
			containLayout.setId(R.id.circle_replay_topic_usercontainer);
			containLayout.setPadding(Utils.getRealPixel2(28), Utils.getRealPixel2(30), Utils.getRealPixel2(30), Utils.getRealPixel2(20));
			mainContainer.addView(containLayout, rParams2);
			//容器上的LinearLayout布局，包含了图片布局和用户名布局
			RelativeLayout.LayoutParams rParams3 = new RelativeLayout.LayoutParams(MP,WC);
			LinearLayout mUserLayout = new LinearLayout(context);
			mUserLayout.setOrientation(LinearLayout.HORIZONTAL);
			containLayout.addView(mUserLayout, rParams3);
			//用户图像布局
			LinearLayout.LayoutParams lParams3 = new LinearLayout.LayoutParams(Utils.getRealPixel2(70), Utils.getRealPixel2(70));
			FrameLayout frameLayout = new FrameLayout(context);
			mUserLayout.addView(frameLayout, lParams3);
			//在布局中显示的用户图片
			FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(Utils.getRealPixel2(68), Utils.getRealPixel2(68));
			userIv = new ImageView(context);
			userIv.setScaleType(ScaleType.CENTER_CROP);
			frameLayout.addView(userIv, flParams);
			userIv.setOnClickListener(mOnClickListener);
			//KOL图标
			FrameLayout.LayoutParams flParams2 = new FrameLayout.LayoutParams(WC, WC);
			flParams2.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			mKol = new ImageView(context);
			mKol.setImageResource(R.drawable.master_round_icon);
			frameLayout.addView(mKol, flParams2);
			
			//用户布局
			LinearLayout.LayoutParams lParams4 = new LinearLayout.LayoutParams(MP,WC);
			lParams4.gravity=Gravity.CENTER_VERTICAL;
			RelativeLayout nameLayout = new RelativeLayout(context);
			nameLayout.setPadding(Utils.getRealPixel2(18), 0, 0, 0);
			mUserLayout.addView(nameLayout, lParams4);
			
			//用户名
			RelativeLayout.LayoutParams rParams4 = new RelativeLayout.LayoutParams(WC,WC);
			nameTv = new TextView(context);
			nameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.name_size));
			nameTv.setTextColor(Color.BLACK);
			nameTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD) );
			nameTv.setId(R.id.thread_post_adapter_name);
			nameLayout.addView(nameTv, rParams4);
			//性别
			RelativeLayout.LayoutParams rParams5 = new RelativeLayout.LayoutParams(WC,WC);
			rParams5.leftMargin = Utils.getRealPixel2(6);
			rParams5.topMargin = Utils.getRealPixel2(5);
			// Relies on nameTv having received its id a few lines above; the sex icon sits to the
			// right of the name.
			rParams5.addRule(RelativeLayout.RIGHT_OF, nameTv.getId());
			sexIv = new ImageView(context);
			nameLayout.addView(sexIv, rParams5);
			//时间
			RelativeLayout.LayoutParams rParams6 = new RelativeLayout.LayoutParams(WC,WC);
			rParams6.addRule(RelativeLayout.BELOW, nameTv.getId());
			timeTv = new TextView(context);
			timeTv.setTextColor(Color.rgb(187, 187, 187));
			timeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.time_size));
			nameLayout.addView(timeTv, rParams6);
			
			//内容
			RelativeLayout.LayoutParams rParams7 = new RelativeLayout.LayoutParams(WC,WC);
			rParams7.setMargins(Utils.getRealPixel2(115), 0, Utils.getRealPixel2(30), Utils.getRealPixel2(14));
			// Places the text below the header container, which is why containLayout got its id
			// before this rule.
			rParams7.addRule(RelativeLayout.BELOW, containLayout.getId());
			rParams7.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			contentTv = new TextView(context);
			contentTv.setTextColor(Color.rgb(81, 81, 81));
			contentTv.setId(R.id.circle_replay_topic_tv_content);
			contentTv.setLineSpacing(Utils.getRealPixel2(10), 1.0f);
			contentTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			mainContainer.addView(contentTv, rParams7);
			
			//图片
			RelativeLayout.LayoutParams rParams8 = new RelativeLayout.LayoutParams(MP,WC);
			rParams8.addRule(RelativeLayout.BELOW, contentTv.getId());
			rParams8.setMargins(Utils.getRealPixel2(116), 0, Utils.getRealPixel2(20), 0);
			mMultiImageView = new MultiImageView(getContext());
			mMultiImageView.setId(R.id.circle_replay_topic_webview);
			mainContainer.addView(mMultiImageView, rParams8);
			
			//底部布局
			RelativeLayout.LayoutParams rParams9 = new RelativeLayout.LayoutParams(MP,Utils.getRealPixel2(92));
			rParams9.addRule(RelativeLayout.BELOW, mMultiImageView.getId());
			rParams9.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mThreadBottom = new ThreadBottom(context, threadpage);
			mThreadBottom.setPadding(Utils.getRealPixel2(85), 0, 0, 0);
			mThreadBottom.setId(R.id.circle_replay_topic_layout);
			mThreadBottom.setThreadType(1);
			mainContainer.addView(mThreadBottom, rParams9);
			
			//点赞动画
			RelativeLayout.LayoutParams rParams10 = new RelativeLayout.LayoutParams(Utils.getRealPixel2(80),Utils.getRealPixel2(79));
			rParams10.addRule(RelativeLayout.BELOW,mMultiImageView.getId());
			rParams10.leftMargin = Utils.getRealPixel2(105);
			aniView = new ImageView(context);
			aniView.setImageResource(R.drawable.opus_like_animation_icon);
			aniView.setId(R.id.circle_replay_topic_aniview);
			aniView.setVisibility(View.GONE);
			mainContainer.addView(aniView, rParams10);
			
			//评论布局
			RelativeLayout.LayoutParams rParams11 = new RelativeLayout.LayoutParams(MP,WC);
			rParams11.addRule(RelativeLayout.BELOW,mThreadBottom.getId());
			rParams11.leftMargin = Utils.getRealPixel(95);
			// Inflated with no parent; its layout params come from the addView call that follows.
			commentLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.thread_main_detailinfo_comment_layout, null);
			commentLayout.setId(R.id.circle_thread_detail_info_item_comment);
			mainContainer.addView(commentLayout, rParams11);
			toComment = (TextView)commentLayout.findViewById(R.id.goto_comment);
			commentText = (CommentListView)commentLayout.findViewById(R.id.commentList);//评论和回复内容
			//评论内容监听
			commentText.setOnItemClickListener(new CommentListView.OnItemClickListener() {
				@Override
				public void onItemClick(ReplayNoteInfo postBaseInfo) {
					 if(ViewOnClickAction.viewOnClick(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点评论)){
						 toCommentPage(postBaseInfo);
					 }
				}
			});
			
			toComment.setOnClickListener(mOnClickListener);
			//点赞动画监听
			mAnimationListener.setMyAnimListener(new MyAnimListener() {
				@Override
				public void animEnd(Animation animation) {
					aniView.setVisibility(View.GONE);
				}
			});
			//底部监听
			 mThreadBottom.setBottomMoreListener(new BottomMoreListener() {
					@Override
					public void delMainThread() {
					
					}
					
					@Override
					public void delReplayThread(String topic_id) {
						// The bottom bar reports the deleted reply's topic_id, and the row removes
						// it from the adapter's list.
						delSussess(topic_id);
						
					}
					
					@Override
					public void hasLike() {
						// Keeps the model in line with the bar without a reload: "12" becomes "13"
						// and is_like becomes 1. Because setData skips rebinding the same object,
						// this edit is what later views of the row depend on.
						int topic_praise_num = Integer.valueOf(listInfo.topic_praise_num)+1;
						listInfo.topic_praise_num = topic_praise_num+"";
						listInfo.is_like = 1;
					}
					
					@Override
					public void cancleLike() {
						// Mirror of hasLike: "13" becomes "12" and is_like becomes 0.
						int topic_praise_num = Integer.valueOf(listInfo.topic_praise_num)-1;
						listInfo.topic_praise_num = topic_praise_num+"";
						listInfo.is_like = 0;
					}

					@Override
					public void startAnim() {
						// The icon is made visible here and hidden again by the animation listener
						// set in initialize.
						aniView.startAnimation(animationSet);
						aniView.setVisibility(View.VISIBLE);
					}
				});
			 
			 
		}
		
		
		/**
		 * Removes entries whose topic_id matches, refreshes the list, then reports to the static
		 * listener (if any) whether replies remain. For example, deleting the only reply leaves
		 * size 0 and calls setViewActive(false).
		 */
		private void delSussess(String topic_id){
			for(int i=0;i<infos.size();i++){
				if(infos.get(i).topic_id.equals(topic_id)){
					infos.remove(i);
				}
			}
			notifyDataSetChanged();
			if (infos!=null) {
				if (infos.size()>0) {
					if (listener != null) {
						listener.setViewActive(true);
					}
				} else {
					if (listener != null) {
						listener.setViewActive(false);
					}
					
				}
				
			}
		}
		
		/**
		 * Fills every view from the given reply. Each optional part is first hidden or cleared and
		 * then shown only when data exists, so a recycled row does not keep content from its
		 * previous reply.
		 */
		public void setData(ReplyListInfo replyListInfo, int position){
			// A null reply, or the very object already bound, returns at once and leaves the row
			// as it is. The in-place edits from hasLike or cancleLike therefore are not reset by a
			// redraw.
			if(replyListInfo == null ||listInfo == replyListInfo) {
				Log.i("posttag","info == listInfo return");				
				return;
			}else{
				listInfo = replyListInfo;
			}
			
			
			setUserImage(userIv, listInfo.topic_user_img_url);
			nameTv.setText(listInfo.username);
			contentTv.setVisibility(View.GONE);
			// Text made only of whitespace counts as empty, so the text view stays hidden.
			if (!TextUtils.isEmpty(listInfo.topic_content) && !TextUtils.isEmpty(listInfo.topic_content.trim())) {
				contentTv.setVisibility(View.VISIBLE);
				contentTv.setText(new SmileyParser(context).replaceEmoji(listInfo.topic_content,32));
			}
			mThreadBottom.setReplayVisiable();
			// The bar gets the id, like count, like state as a string, delete flag (is_del equal
			// to 1) and post count of this reply.
			mThreadBottom.setData(listInfo.topic_id, null, listInfo, replyListInfo.topic_praise_num,String.valueOf(replyListInfo.is_like),listInfo.is_del==1,replyListInfo.post_count);
			// Only this exact sex string selects the male icon; any other value shows the female
			// one.
			if(replyListInfo.sex.equals("男")){
				sexIv.setImageResource(R.drawable.user_male_icon);
			}else{
				sexIv.setImageResource(R.drawable.user_female_icon);
			}
			timeTv.setText(listInfo.topic_relese_time);
			commentLayout.setVisibility(View.GONE);
			commentText.setVisibility(View.GONE);
			if (replyListInfo.postInfos!=null && replyListInfo.postInfos.size()>0) {
				commentLayout.setVisibility(View.VISIBLE);
				commentText.setVisibility(View.VISIBLE);
				commentText.setDatas(replyListInfo.postInfos);
			}
			
			
			// The "more comments" link shows only when more equals 1.
			if(replyListInfo.more==1){
				toComment.setVisibility(View.VISIBLE);
			}else{
				toComment.setVisibility(View.GONE);
			}

			// Only kol values 0 and 1 change the badge; any other value leaves the visibility from
			// the row's previous binding.
			if (replyListInfo.kol==0) {//普通用户
				mKol.setVisibility(View.INVISIBLE);
			} else if (replyListInfo.kol==1) {//kol用户
				mKol.setVisibility(View.VISIBLE);
			} 
				
			// Image views are cleared on every bind, so the grid is rebuilt only for replies that
			// have re_img entries.
			mMultiImageView.removeAllViews();
			mMultiImageView.setVisibility(View.GONE);
			if(replyListInfo.re_img!=null && replyListInfo.re_img.size()>0){
				mMultiImageView.setVisibility(View.VISIBLE);
				List<String> photos = new ArrayList<String>();
				// When imgCount is "1" and firstImg exists, only firstImg is shown, sized from its
				// width and height if both are positive. Otherwise every re_img url is shown at
				// wrap-content size.
				if ("1".equals(replyListInfo.imgCount) && replyListInfo.firstImg != null) {
					photos.add(replyListInfo.firstImg.url);
					if (replyListInfo.firstImg.width > 0 && replyListInfo.firstImg.height > 0) {
						mMultiImageView.setSingleImgSize(replyListInfo.firstImg.width, replyListInfo.firstImg.height);
					} else {
						mMultiImageView.setSingleImgSize(WC, WC);
					}
				} else {
					mMultiImageView.setSingleImgSize(WC, WC);
					for (int i = 0; i < replyListInfo.re_img.size(); i++) {
						photos.add(replyListInfo.re_img.get(i).url);
					}
				}
				mMultiImageView.setList(photos);
				mMultiImageView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(MultiImageView parent, ImageView view, int position) {
						Utils.hideInput(AppContext.activity());
						int[] location = new int[2];
						view.getLocationOnScreen(location);
						int l = location[0];
						// Screen rectangle of the tapped image, shifted up by a scaled 45 pixels.
						// For a 200×150 view at (100, 500) with no scaling, l=100, t=455, r=300,
						// b=605; the browser zooms from this rectangle.
						int t = location[1] - Utils.getRealPixel(45);
						int r = l + view.getWidth();
						int b = t + view.getHeight();
						AnimImageBrowserNoTitle mAnimImageBrowserNoTitle = new AnimImageBrowserNoTitle(getContext());
						mAnimImageBrowserNoTitle.setDownloadDir(Utils.getSdcardPath() + "/XAlien/local/pageimgcache");
						// The browser opens on imageSouce at the tapped index, not on the url list
						// built for the grid.
						mAnimImageBrowserNoTitle.setImages(replyListInfo.imageSouce, position);
						mAnimImageBrowserNoTitle.zoomToCenter(l, t, r, b);
						AppContext.popupAnim(mAnimImageBrowserNoTitle, 5);
					}
					
				});
			}
			
		}
		
		
		/**
		 * Clears the old bitmap and shows the placeholder background first, so a recycled row
		 * never shows the previous user's face while loading.
		 */
		private void setUserImage(final ImageView userIcon, final String userUrl) {
			userIcon.setImageBitmap(null);
			userIcon.setBackgroundResource(R.drawable.notice_user_img_bg);
			if (!StrUtils.isEnpty(userUrl)) {
				// Downloads are keyed by the ImageView's hashCode and requested at a scaled size
				// of 200.
				mLoader.loadImage(userIcon.hashCode(), userUrl, Utils.getRealPixel2(200), new OnDnImgListener() {
					@Override
					public void onProgress(String url, int downloadedSize, int totalSize) {
					}
					@Override
					public void onFinish(String url, String file, Bitmap bmp) {
						// The rounded bitmap is set only if a bitmap arrived and its url matches
						// the one this request was made for.
						if (bmp != null && url.equals(userUrl)) {
							Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bmp);
							userIcon.setImageBitmap(roundBitmap);
						}
					}
				});
			} else {
				userIcon.setBackgroundResource(R.drawable.notice_user_img_bg);
			}
		}
		//去某人的页面
		private void toSomeOne(String user_id){
			Utils.hideInput(AppContext.activity());
			if (ViewOnClickAction.viewOnClick(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点头像)) {
				IPage iPage = PageLoader.loadPage(PageLoader.PAGE_SOMEONE,getContext());
				iPage.callMethod("setData", user_id);
				AppContext.popup(iPage);
			}
		}
		//去评论页面
		private void toCommentPage(ReplayNoteInfo postInfo){
			if (postInfo != null){
				PostBaseInfo mInfo = new PostBaseInfo();
				mInfo.topic_id = listInfo.topic_id;
				mInfo.post_id = postInfo.post_id;
				mInfo.quan_id = "0";
				mInfo.send_user_id = postInfo.user_id;
				mInfo.username = postInfo.re_user_name; 
				IPage ipage = PageLoader.loadPage(PageLoader.PAGE_CIRCLEREPLAYNOTE,getContext());
				 ipage.callMethod("setPara",mInfo);
				AppContext.popup(ipage, true);
			}
			
		}
	}
	
	/**
	 * Writes the static field, so the listener last set on any adapter receives delete callbacks
	 * from the rows of every adapter.
	 */
	public void deleteFirFloorReplay3(DeleteReplayListener3 l) {
		this.listener = l;
	}
	
	
	/**
	 * Each of these three calls does nothing if mLoader has been set to null, since the field is
	 * public and not final.
	 */
	public void pauseLoader() {
		if (mLoader != null) mLoader.pause();
	}
	
	public void resumeLoader() {
		if (mLoader != null) mLoader.resume();
	}
	
	public void closeLoader() {
		if (mLoader != null) mLoader.close();
	}
}

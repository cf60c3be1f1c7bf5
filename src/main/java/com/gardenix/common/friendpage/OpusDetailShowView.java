/*
 * Builds, entirely in code, a card that shows one posted work: an author row, text with clickable
 * #topic# spans, a large picture, a strip of comment items whose selected comment pops up above
 * the picture as a text bubble or an image, a tag row, and a bar with like, comment and more
 * buttons. A caller binds a PageDataInfo.OpusInfo through setData with a ListViewImgLoader. It
 * then drives comment playback with cmtPlay, cmtStop or closePlay, and keeps the strip and counts
 * current with barrageAddComment, barrageRemoveComment, removeBarrageCmtForMe and cmtPlus. Like
 * requests run on a plain worker thread and deletion runs on an AsyncTask; both report back
 * through mHandler's numbered messages. Playback is a self-reposting AutoRunnable on the same
 * handler, steered by the flags isBarrageRun, isThreadRun and isDown.
 */
package com.gardenix.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.XAlien;
import com.gardenix.common.emoji.SmileyParser;
import com.gardenix.common.friendbytag.ShareMorePage;
import com.gardenix.common.linktextview.Link;
import com.gardenix.common.linktextview.LinkBuilder;
import com.gardenix.common.mypage.ReqData;
import com.gardenix.common.photopicker.ImageBrowserNoTitle;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class OpusDetailShowView extends RelativeLayout {
	/**
	 * page_in holds one of these four values, set through setPageIn. It chooses which click-count
	 * ids gate and log the name, avatar, like and share actions, and OPUS_TOPIC_PAGE lets a name
	 * tap through without any gate.
	 */
	public static final int MEET_USER_SHOW = 101;//遇见页的用户秀
	public static final int FRIEND_PAGE = 100;  //好朋友详情页
	public static final int USER_SHOW_PAGE = 102;//个人主页的用户秀
	public static final int OPUS_TOPIC_PAGE = 103;// 话题页的作品列表
	
	/**
	 * Shorthands for the layout size constants used throughout initView.
	 */
	public static final int WC = LayoutParams.WRAP_CONTENT;
	public static final int MP = LayoutParams.MATCH_PARENT;
	
	private OnZanClickListener listener;
	private Context mContext;
	private SmileyParser parser;
	private LinearLayout alayout;//controlPanel
	private PageDataInfo.CmtInfo firstInfo;
	
	private LinearLayout llayout11;//rightLayout
	private RelativeLayout rlayout;
	private RelativeLayout imglayout;
	private ImageView ivContentImage;//picture layout
	private LinearLayout tagContainer;
	
	private LinearLayout taglayout1;
	private LinearLayout taglayout;
	private ImageView ivTagIcon;
	private TextView tvTagName;
	private LinearLayout llayout3;//botWidgetsLayout
	private LinearLayout zanlayout;
	private ImageView ivZanIcon;
	private TextView tvZan;
	private LinearLayout timelayout;
	private ImageView ivTimeIcon;
	public LinearLayout cmtlayout;
	public ImageView ivCommentIcon;
	public TextView tvComment;
	private LinearLayout morelayout;
	private ImageView ivShareIcon;
	private TextView tvShare;
	private LinearLayout namelayout;
	
	private RelativeLayout rlayout1;
	private LinearLayout llayout;
	private LinearLayout llayout1;
	
	private LinearLayout mBarrageLayout;
	
	private HorizontalScrollView tagScrollView;
	
	private ImageView ivIcon;//head icon layout
	private ImageView ivSexIcon;
	private ImageView ivLevel;
	private TextView tvName, tvTime, tvContent;
	private LinearLayout mBubbleLayout;
	private List<PageDataInfo.CmtInfo> cmtData;
	private CommentAutoBarrageAdapter adapter;
	private TextView tvBarrage;
	public AutoCoverFlow mBarrage;
	private CommentAutoBarrageAdapter.GalleryItem preItem;
	private ImageView ivAnim, ivBarrage;
	private LinearLayout textCmtLayout;
	private PageDataInfo.OpusInfo mInfo;
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the view. Worker threads send it numbered messages so that the widget changes happen on that
	 * thread. Messages 1 and 2 are the optimistic like and unlike steps, 3 and 4 only set
	 * isCanZan, and 14 and 15 lock and unlock the like button while a request is in flight.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Marks the item as liked: the count rises by one and the next tap will unlike.
				// For example, a count shown as "4" becomes "5".
				currentZanCount ++;
				tvZan.setText(currentZanCount+"");
				ivZanIcon.setImageResource(R.drawable.opus_like_icon_light);
				isCanZan = false;
				tvZan.setVisibility(View.VISIBLE);
			} else if (msg.what == 2) {
				// Undoes a like: the count drops by one and is shown blank once it reaches zero,
				// so 1 becomes "" rather than "0". The next tap likes again.
				currentZanCount --;
				if (currentZanCount > 0) {
					tvZan.setText(currentZanCount + "");						
				} else {
					tvZan.setText("");
				}
				ivZanIcon.setImageResource(R.drawable.opus_like_icon_selector);
				isCanZan = true;
				tvZan.setVisibility(View.VISIBLE);
			} else if (msg.what == 3) {
				isCanZan = false;
			} else if (msg.what == 4) {
				isCanZan = true;
			} else if (msg.what == 5) {
				llayout1.setVisibility(View.GONE);
			} else if (msg.what == 6) {
				// Refreshes the comment count after cmtPlus. commentCount must be a decimal
				// integer string, since parseInt throws otherwise; a value of zero or less shows
				// two spaces.
				if(Integer.parseInt(mInfo.commentCount)>0){
					tvComment.setText(mInfo.commentCount);
				}else{
					tvComment.setText("  ");
				}
			} else if (msg.what == 7) {
				tvZan.setVisibility(View.GONE);
			} else if (msg.what == 8) {
				// Messages 8 and 9 carry the toast text under "message" in the data bundle and the
				// popup page to close in msg.obj.
				Bundle bundle = msg.getData();
				Toast.makeText(getContext(), (String) bundle.get("message"), Toast.LENGTH_SHORT).show();
				XAlien.main.closePopupPage((IPage)msg.obj);
			} else if(msg.what == 9){
				Bundle bundle = msg.getData();
				Toast.makeText(getContext(), (String) bundle.get("message"), Toast.LENGTH_SHORT).show();
				XAlien.main.closePopupPage((IPage)msg.obj);
			} else if(msg.what == 10){//举报失败
				Toast.makeText(getContext(), "举报失败，请检查网络", Toast.LENGTH_SHORT).show();
				XAlien.main.closePopupPage((IPage)msg.obj);
			} else if(msg.what == 11){//不能删除别人的作品
				Toast.makeText(getContext(), "不能删除别人的作品", Toast.LENGTH_SHORT).show();
			} else if(msg.what == 12){//隐藏标签
				tagScrollView.setVisibility(View.GONE);
			}else if(msg.what == 13){//点赞失败
				Toast.makeText(getContext(), "点赞失败，请检查网络", Toast.LENGTH_SHORT).show();
			}else if(msg.what == 14){
				zanlayout.setClickable(false);
			}else if(msg.what == 15){
				zanlayout.setClickable(true);
			}
		}
	};
	
	/**
	 * Which screen hosts the card; it is FRIEND_PAGE unless setPageIn says otherwise.
	 */
	private int page_in = FRIEND_PAGE;
	
	/**
	 * View id given to alayout, so that ivAnim can align to its bottom edge.
	 */
	private int containId = 256;
	/**
	 * Logged-in user id, read once when the view is constructed and sent with like, unlike and
	 * delete requests.
	 */
	private String mUserId = Configure.getLoginUid();
	
	/**
	 * True when the next like tap sends a like, false when it sends an unlike. It is written
	 * through setData's messages 3 and 4 and by handler messages 1 and 2.
	 */
	private boolean isCanZan = true;
	/**
	 * Like count as shown. It is seeded from likeCount in setData and moved by messages 1 and 2.
	 */
	private int currentZanCount = 0;
	
	private AnimationSet mAnimSet;
	private boolean isZanning = false;
	
	/**
	 * Target decoding size for the big picture: 640 on screens wider than 720 and 440 otherwise,
	 * chosen in initialize.
	 */
	private int size = 440;
	public OpusDetailShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	public OpusDetailShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	public OpusDetailShowView(Context context) {
		super(context);
		initialize(context);
	}
	
	/**
	 * Every constructor ends here. cmtData starts out holding firstInfo, an empty CmtInfo at index
	 * 0 that acts as a leading placeholder; real comments are kept from index 1 on. That is why
	 * the strip code treats position 0, and a size below 2, as "no comments".
	 */
	private void initialize(Context context) {
		if(Utils.getScreenW()>720){
			size = 640;
		}else{
			size = 440;
		}
		mContext = context;
		setBackgroundColor(0xfff0f0f0);
		parser = new SmileyParser(context);
		cmtData = new ArrayList<PageDataInfo.CmtInfo>();
		firstInfo = new PageDataInfo.CmtInfo();
		cmtData.add(firstInfo);
		initView(context);
	}
	
	public void setOnZanClickListener(OnZanClickListener l){
		listener = l;
	}
	
	/**
	 * Builds the view tree once. Order matters where RelativeLayout rules name ids (1020, 1021,
	 * containId), and initListener must run after the widgets it attaches listeners to, and
	 * mAnimSet, exist.
	 */
	private void initView(Context context){

		// Built before initListener, which attaches the end listener that hides ivAnim.
		mAnimSet = getAnimationSet();
		
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, WC);
		alayout = new LinearLayout(context);//整体
		alayout.setId(containId);
		// The padding is 20 on each side; imglayout's height below subtracts getRealPixel(40) to
		// match, giving a picture area about as tall as it is wide.
		alayout.setPadding(Utils.getRealPixel(20), 0, Utils.getRealPixel(20), Utils.getRealPixel(20));
		alayout.setOrientation(LinearLayout.VERTICAL);
		alayout.setLayoutParams(p);
		addView(alayout);
		
		
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(MP, WC);
		llayout = new LinearLayout(context);
		llayout.setBackgroundResource(R.drawable.homepage_circle_bg);
		llayout.setOrientation(LinearLayout.VERTICAL);
		llayout.setLayoutParams(p1);
		alayout.addView(llayout);
		
		LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(MP, WC);
		llayout1 = new LinearLayout(context);
		llayout1.setOrientation(LinearLayout.HORIZONTAL);
		p11.topMargin = Utils.getRealPixel(30);
		llayout1.setLayoutParams(p11);
		llayout.addView(llayout1);
		
		ivIcon = new ImageView(context);//个人图标
		LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(Utils.getRealPixel(70), Utils.getRealPixel(70));
		ivIcon.setImageResource(R.drawable.avatar_icon_default_bg);
		p12.leftMargin = Utils.getRealPixel(28);
		p12.rightMargin = Utils.getRealPixel(16);
		ivIcon.setFocusable(false);
		llayout1.addView(ivIcon, p12);
		
		LinearLayout.LayoutParams p13 = new LinearLayout.LayoutParams(0, WC);
		p13.weight = 1;
		llayout11 = new LinearLayout(context);
		llayout11.setOrientation(LinearLayout.VERTICAL);
		llayout11.setLayoutParams(p13);
		llayout1.addView(llayout11);
		
		namelayout = new LinearLayout(context);//个人昵称
		LinearLayout.LayoutParams p14 = new LinearLayout.LayoutParams(WC, 0);
		p14.weight = 1;
		namelayout.setOrientation(LinearLayout.HORIZONTAL);
		namelayout.setLayoutParams(p14);
		llayout11.addView(namelayout);
		
		
		tvName = new TextView(context);//个人昵称
		LinearLayout.LayoutParams p15 = new LinearLayout.LayoutParams(WC, WC);
		tvName.setText("");
		p15.rightMargin =Utils.getRealPixel(10);
		TextPaint tp = tvName.getPaint();
		tp.setFakeBoldText(true);
		tvName.setTextColor(0xff333333);
		tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		namelayout.addView(tvName, p15);
		
		ivSexIcon = new ImageView(context);
		LinearLayout.LayoutParams p16 = new LinearLayout.LayoutParams(WC, WC);
		p16.rightMargin = Utils.getRealPixel(10);
		p16.topMargin = Utils.getRealPixel(2);
		ivSexIcon.setImageResource(R.drawable.user_male_icon);
		p16.gravity = Gravity.CENTER_VERTICAL;
		namelayout.addView(ivSexIcon, p16);
		
		ivLevel = new ImageView(context);//大众等级图标
		ivLevel.setVisibility(View.GONE);
		LinearLayout.LayoutParams p17 = new LinearLayout.LayoutParams(WC, WC);
		p17.gravity = Gravity.CENTER_VERTICAL;
		p17.topMargin = Utils.getRealPixel(2);
		namelayout.addView(ivLevel,p17);

		
		timelayout = new LinearLayout(context);//发布时间
		LinearLayout.LayoutParams p18 = new LinearLayout.LayoutParams(WC, 0);
		p18.weight = 1;
		timelayout.setOrientation(LinearLayout.HORIZONTAL);
		timelayout.setLayoutParams(p18);
		llayout11.addView(timelayout);
		
		ivTimeIcon = new ImageView(context);//时间图标
		LinearLayout.LayoutParams p19 = new LinearLayout.LayoutParams(WC, WC);
		p19.gravity = Gravity.CENTER_VERTICAL;
		p19.rightMargin = Utils.getRealPixel(5);
		ivTimeIcon.setImageResource(R.drawable.comment_addtime_cion);
		timelayout.addView(ivTimeIcon, p19);
		
		tvTime = new TextView(context);//时间
		RelativeLayout.LayoutParams p２ = new RelativeLayout.LayoutParams(WC, WC);
		tvTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		tvTime.setText("");
		tvTime.setTextColor(0xffbbbbbb);
		timelayout.addView(tvTime, p２);

		tvContent = new TextView(context);//内容
		LinearLayout.LayoutParams p110 = new LinearLayout.LayoutParams(MP, WC);
		tvContent.setText("");
		tvContent.setLineSpacing(Utils.getRealPixel(10), 1);
		p110.topMargin = Utils.getRealPixel(30);
		p110.bottomMargin = Utils.getRealPixel(30);
		p110.leftMargin = Utils.getRealPixel(30);
		p110.rightMargin = Utils.getRealPixel(23);;
		tvContent.setTextColor(0xff4c4c4c);
		tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tvContent.setClickable(true);
		tvContent.setFocusable(true);
		tvContent.setFocusableInTouchMode(true);
		llayout.addView(tvContent,p110);
		
		rlayout = new RelativeLayout(context);
		LinearLayout.LayoutParams p111 = new LinearLayout.LayoutParams(WC , WC);
		rlayout.setLayoutParams(p111);
		llayout.addView(rlayout);
		
		imglayout = new RelativeLayout(context);
		// Height is the screen width less the horizontal padding, so the picture area is roughly
		// square. Id 1020 lets mBarrageLayout sit below it.
		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(MP, Utils.getScreenW() - Utils.getRealPixel(40));
		imglayout.setId(1020);
		imglayout.setLayoutParams(p3);
		rlayout.addView(imglayout);
		
		ivContentImage = new ImageView(context);//作品中间图片
		RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(MP, MP);
		ivContentImage.setId(123);
		ivContentImage.setFocusable(false);
		// FIT_CENTER keeps the whole picture visible inside the area. The grey background fills
		// the margins until setData's loader callback switches it to white.
		ivContentImage.setScaleType(ScaleType.FIT_CENTER);
		ivContentImage.setBackgroundColor(0xfff0f0f0);
		p4.addRule(CENTER_IN_PARENT);
		imglayout.addView(ivContentImage, p4);
		
		taglayout = new LinearLayout(context);
		RelativeLayout.LayoutParams p5 = new RelativeLayout.LayoutParams(WC, WC);
		p5.addRule(ALIGN_PARENT_TOP);
		p5.addRule(ALIGN_PARENT_RIGHT);
		p5.rightMargin = Utils.getRealPixel(30);
		taglayout.setVisibility(View.GONE);
		taglayout.setOrientation(LinearLayout.VERTICAL);
		taglayout.setBackgroundResource(R.drawable.opus_tag_bg);
		taglayout.setLayoutParams(p5);
		imglayout.addView(taglayout);

		
		ivTagIcon = new ImageView(context);
		LinearLayout.LayoutParams p112 = new LinearLayout.LayoutParams(Utils.getRealPixel(40), Utils.getRealPixel(40));
		p112.gravity = Gravity.CENTER;
		ivTagIcon.setImageResource(R.drawable.my_page_pai_icon);
		taglayout.addView(ivTagIcon, p112);
		
		tvTagName = new TextView(context);
		LinearLayout.LayoutParams p113 = new LinearLayout.LayoutParams(WC, WC);
		p113.topMargin = Utils.getRealPixel(5);
		p113.bottomMargin = Utils.getRealPixel(5);
		p113.gravity =Gravity.CENTER;
		tvTagName.setText("默认");
		tvTagName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		tvTagName.setTextColor(0xff0a0a0a);
		taglayout.addView(tvTagName, p113);
		
		mBarrageLayout = new LinearLayout(context);
		mBarrageLayout.setId(1021);
		RelativeLayout.LayoutParams p6 = new RelativeLayout.LayoutParams(MP, WC);
		p6.addRule(BELOW, 1020);
		// The negative top margin pulls the comment strip up by 15, so it overlaps the bottom of
		// the picture.
		p6.topMargin = -Utils.getRealPixel(15);
		mBarrageLayout.setLayoutParams(p6);
		mBarrageLayout.setOrientation(LinearLayout.HORIZONTAL);
		rlayout.addView(mBarrageLayout);
		
		//图片弹幕
		mBarrage = new AutoCoverFlow(context);
		LinearLayout.LayoutParams p114 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(120));
		mBarrage.setGravity(Gravity.CENTER_VERTICAL);
		mBarrage.setSpacing(Utils.getRealPixel(14));
		mBarrage.setUnselectedAlpha(1.0f);
		mBarrageLayout.addView(mBarrage,p114);
		
		// A one-pixel-tall filler placed after the strip inside mBarrageLayout.
		TextView tvaaa = new TextView(context);
		LinearLayout.LayoutParams p115 = new LinearLayout.LayoutParams(MP, 1);
		mBarrageLayout.addView(tvaaa, p115);
		
		
		
		textCmtLayout = new LinearLayout(context);
		// The bubble is three quarters of the screen wide, centred and anchored above the strip
		// (id 1021). Its negative margin makes it slightly overlap the strip.
		RelativeLayout.LayoutParams p7 = new RelativeLayout.LayoutParams(Utils.getScreenW()*3/4, WC);
		p7.addRule(CENTER_HORIZONTAL);
		p7.addRule(ABOVE, 1021);
		p7.bottomMargin = -Utils.getRealPixel(10);
		textCmtLayout.setVisibility(View.GONE);
		textCmtLayout.setOrientation(LinearLayout.VERTICAL);
		textCmtLayout.setLayoutParams(p7);
		rlayout.addView(textCmtLayout);
		
		
		mBubbleLayout = new LinearLayout(context);
		LinearLayout.LayoutParams p116 = new LinearLayout.LayoutParams(WC, WC);
		p116.gravity = Gravity.CENTER_HORIZONTAL;
		mBubbleLayout.setOrientation(LinearLayout.VERTICAL);
		mBubbleLayout.setLayoutParams(p116);
		textCmtLayout.addView(mBubbleLayout);
		
		
		tvBarrage = new TextView(context);
		LinearLayout.LayoutParams p117 = new LinearLayout.LayoutParams(WC, WC);
		p117.gravity = Gravity.CENTER_HORIZONTAL;
		tvBarrage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tvBarrage.setTextColor(0xff000000);
		// Bubble text is capped at two lines.
		tvBarrage.setMaxLines(2);
		mBubbleLayout.addView(tvBarrage, p117);
		
		
		ivBarrage = new ImageView(context);
		RelativeLayout.LayoutParams p8 = new RelativeLayout.LayoutParams(WC, WC);
		p8.addRule(CENTER_HORIZONTAL);
		p8.addRule(ABOVE, 1021);
		// Image comments appear in ivBarrage, anchored above the strip like the text bubble.
		// onItemSelected switches which of the two is visible.
		p8.bottomMargin = Utils.getRealPixel(22);
		ivBarrage.setVisibility(View.GONE);
		rlayout.addView(ivBarrage, p8);
		
		
		
		// Scrollable row for tags; setTagHide hides it through message 12.
		tagScrollView = new HorizontalScrollView(context);
		LinearLayout.LayoutParams p118 = new LinearLayout.LayoutParams(MP, WC);
		tagScrollView.setHorizontalScrollBarEnabled(false);
		llayout.addView(tagScrollView, p118);
		
		taglayout1 = new LinearLayout(context);
		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(WC, WC);
		taglayout1.setOrientation(LinearLayout.HORIZONTAL);
		taglayout1.setGravity(Gravity.CENTER_VERTICAL);
		taglayout1.setPadding(Utils.getRealPixel(38), 0, 0, 0);
		tagScrollView.addView(taglayout1, fp);
		
		llayout3 = new LinearLayout(context);
		RelativeLayout.LayoutParams p9 = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(80));
		llayout3.setPadding(10, 0, 10, 0);
		llayout3.setLayoutParams(p9);
		llayout3.setOrientation(LinearLayout.HORIZONTAL);
		llayout.addView(llayout3);
		
		zanlayout = new LinearLayout(context);
		LinearLayout.LayoutParams p119 = new LinearLayout.LayoutParams(0, WC);
		p119.weight = 1;
		p119.leftMargin = 10;
		p119.gravity=Gravity.CENTER;
		zanlayout.setOrientation(LinearLayout.HORIZONTAL);
		zanlayout.setLayoutParams(p119);
		llayout3.addView(zanlayout);
		
		ivZanIcon = new ImageView(context);
		LinearLayout.LayoutParams p120 = new LinearLayout.LayoutParams(WC, WC);
		p120.rightMargin = Utils.getRealPixel(12);
		zanlayout.addView(ivZanIcon, p120);
		
		tvZan = new TextView(context);
		LinearLayout.LayoutParams p121 = new LinearLayout.LayoutParams(WC, WC);
		tvZan.setText("赞");
		tvZan.setFocusable(false);
		p121.gravity = Gravity.CENTER;
		tvZan.setTextColor(0xffb3b3b3);
		tvZan.setTextColor(getResources().getColorStateList(R.drawable.opus_textview_selector));
		tvZan.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		zanlayout.addView(tvZan,p121);
		
		cmtlayout = new LinearLayout(context);
		LinearLayout.LayoutParams p122 = new LinearLayout.LayoutParams(0, WC);
		p122.weight = 1;
		p122.gravity = Gravity.CENTER;
		cmtlayout.setGravity(Gravity.CENTER);
		cmtlayout.setOrientation(LinearLayout.HORIZONTAL);
		cmtlayout.setLayoutParams(p122);
		llayout3.addView(cmtlayout);
		
		ivCommentIcon = new ImageView(context);
		LinearLayout.LayoutParams p123 = new LinearLayout.LayoutParams(WC, WC);
		p123.rightMargin = Utils.getRealPixel(12);
		p123.gravity = Gravity.CENTER;
		ivCommentIcon.setImageResource(R.drawable.func_btn_img_selector);
		cmtlayout.addView(ivCommentIcon, p123);
		
		tvComment = new TextView(context);
		LinearLayout.LayoutParams p124 = new LinearLayout.LayoutParams(WC, WC);
		tvComment.setText("评论");
		p124.gravity = Gravity.CENTER;
		tvComment.setFocusable(false);
		tvComment.setTextColor(getResources().getColorStateList(R.drawable.opus_textview_selector));
		tvComment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		cmtlayout.addView(tvComment,p124);
		
		morelayout = new LinearLayout(context);
		LinearLayout.LayoutParams p125 = new LinearLayout.LayoutParams(0, WC);
		p125.weight = 1;
		p125.leftMargin = 10;
		p125.gravity = Gravity.CENTER;
		morelayout.setGravity(Gravity.RIGHT);
		morelayout.setOrientation(LinearLayout.HORIZONTAL);
		morelayout.setLayoutParams(p125);
		llayout3.addView(morelayout);
		
		ivShareIcon = new ImageView(context);
		LinearLayout.LayoutParams p126 = new LinearLayout.LayoutParams(WC, WC);
		p126.rightMargin = Utils.getRealPixel(12);
		p126.gravity = Gravity.CENTER;
		ivShareIcon.setImageResource(R.drawable.func_btn_img_selector2);
		morelayout.addView(ivShareIcon, p126);
		
		tvShare = new TextView(context);
		LinearLayout.LayoutParams p127 = new LinearLayout.LayoutParams(WC, WC);
		tvShare.setText("更多");
		p127.rightMargin = Utils.getRealPixel(15);
		p127.gravity = Gravity.CENTER;
		tvShare.setTextColor(getResources().getColorStateList(R.drawable.opus_textview_selector));
		tvShare.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		morelayout.addView(tvShare,p127);
		
		// The adapter shares the cmtData list, so every later change to cmtData needs
		// notifyDataSetChanged before the strip reflects it.
		adapter = new CommentAutoBarrageAdapter(context, cmtData);
		mBarrage.setAdapter(adapter);
		
		// Listeners are attached before ivAnim is created; the like listener only reads ivAnim
		// when tapped, by which time it has been set.
		initListener(context);
		ivAnim = new ImageView(context);
		RelativeLayout.LayoutParams p10 = new RelativeLayout.LayoutParams(WC, WC);
		p10.leftMargin = Utils.getRealPixel(30);
		p10.bottomMargin = Utils.getRealPixel(10);
		// ivAnim floats over the bottom-left of the card, aligned to alayout through containId,
		// and stays hidden until a like tap plays mAnimSet.
		p10.addRule(ALIGN_BOTTOM, containId);
		ivAnim.setVisibility(View.GONE);
		ivAnim.setImageResource(R.drawable.opus_like_animation_icon);
		addView(ivAnim, p10);
	}
	
	private void initListener(Context context) {
		// Opens the full-size source image in an image browser that saves downloads to a folder
		// under the SD card path. Nothing happens until setData has bound an item that has
		// source_img_url.
		ivContentImage.setOnClickListener(new View.OnClickListener() {//点击作品图片详细页
					public void onClick(View v) {
						if (mInfo != null) {
							if(mInfo.source_img_url!=null){
								ImageBrowserNoTitle imgBro = new ImageBrowserNoTitle(getContext());
								imgBro.setDownloadDir(Utils.getSdcardPath()+"/XAlien/local/pageimgcache");
								imgBro.setImages(new String[]{mInfo.source_img_url},0);
								XAlien.main.popupPage(imgBro);
							}
						}
					}
				});
		
		// Name taps open the author's page. On the topic page the click gate is skipped; elsewhere
		// ViewOnClickAction.viewOnClick must return true. The new page gets setData with the user
		// id only when an item is bound.
		tvName.setOnClickListener(new View.OnClickListener() {//点击昵称进入发布人主页
			public void onClick(View v) {
				if(page_in == MEET_USER_SHOW){
					if(ViewOnClickAction.viewOnClick(R.integer.遇见页_用户秀_点击发布人的头像)){
						IPage iPage = (IPage)PageLoader.loadPage(1280175, getContext());
						((XAlien)getContext()).popupPage(iPage,true);
						if(mInfo != null)
							iPage.callMethod("setData", mInfo.userId);
					}
				}else if(page_in == OPUS_TOPIC_PAGE){
					IPage iPage = (IPage)PageLoader.loadPage(1280175, getContext());
					((XAlien)getContext()).popupPage(iPage,true);
					if(mInfo != null)
						iPage.callMethod("setData", mInfo.userId);
				}else{
					if(ViewOnClickAction.viewOnClick(R.integer.好朋友_详情页_点击发布人的头像)){
						IPage iPage = (IPage)PageLoader.loadPage(1280175, getContext());
						((XAlien)getContext()).popupPage(iPage,true);
						if(mInfo != null)
							iPage.callMethod("setData", mInfo.userId);
					}
				}
			}
		});
		mAnimSet.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The icon is hidden once its flight animation ends, so no copy of it stays on
				// screen.
				ivAnim.setVisibility(View.GONE);
			}
		});
		// Like toggle. After the page gate, it plays the animation only when liking, then on a
		// worker thread locks the button (14), applies the optimistic change (1 to like, 2 to
		// unlike), calls the server and unlocks (15). On success it tells the listener with 1 or
		// 0. On failure it shows the server message or a network error and sends the opposite
		// message to roll back.
		zanlayout.setOnClickListener(new OnClickListener() {//赞
			@Override
			public void onClick(View v) {
				boolean isPointever = true;
				if(page_in == MEET_USER_SHOW){
					if(!ViewOnClickAction.viewOnClick(R.integer.遇见页_用户秀_点赞)){
						isPointever = false;
						
					}
				}else{
					if(!ViewOnClickAction.viewOnClick(R.integer.好朋友_详情页_点赞)){
						isPointever = false;
					}
				}
				if(isPointever){
					if(mInfo == null){
						return ;
					}
					isZanning = true;
					if (isCanZan) {
						ivAnim.startAnimation(mAnimSet);
						ivAnim.setVisibility(View.VISIBLE);
					} else {
						ivAnim.setVisibility(View.GONE);
					}
					new Thread(new Runnable() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(14);
							// isCanZan is read once here, before this thread's own message 1 or 2
							// can flip it. Example: count 4, not liked; message 1 shows 5 with a
							// lit icon, and if reqZan returns null a network-error toast appears
							// and message 2 restores 4.
							if (isCanZan) {
								mHandler.sendEmptyMessage(1);
								final PageDataInfo.ResultMessage message = ReqData.reqZan(mUserId, mInfo.artId);
								mHandler.sendEmptyMessage(15);
								// A null message means the request failed outright. Code 0 is
								// success; any other code carries msg for the toast.
								if (message != null && message.code == 0) {
									isZanning = false;
									if(listener!=null){
										listener.onZanClick(mInfo, 1);
									}
								} else {
									mHandler.post(new Runnable() {
										
										@Override
										public void run() {
											if (message == null) {
												Toast.makeText(getContext(), "网络错误", Toast.LENGTH_SHORT).show();
											}else {
												Toast.makeText(getContext(), message.msg, Toast.LENGTH_SHORT).show();
												}
										}
									});
									mHandler.sendEmptyMessage(2);
								}
							} else {
								mHandler.sendEmptyMessage(2);
								final PageDataInfo.ResultMessage message = ReqData.reqDisZan(mUserId, mInfo.artId);
								mHandler.sendEmptyMessage(15);
								if (message != null && message.code == 0) {
									isZanning = false;
									if(listener!=null){
										listener.onZanClick(mInfo, 0);
									}
								} else {
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											if (message == null) {
												Toast.makeText(getContext(), "网络错误", Toast.LENGTH_SHORT).show();
											}else {
												Toast.makeText(getContext(), message.msg, Toast.LENGTH_SHORT).show();
												}
										}
									});
									mHandler.sendEmptyMessage(1);
								}
							}
						}
					}).start();
				}
			}
		});
		// Avatar taps open the author's page like name taps, but with only two gates, so
		// topic-page cards go through the friend-page gate.
		ivIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isPointever = true;
				if(page_in == MEET_USER_SHOW){
					if(!ViewOnClickAction.viewOnClick(R.integer.遇见页_用户秀_点击发布人的头像)){
						isPointever = false;
					}
				}else{
					if(!ViewOnClickAction.viewOnClick(R.integer.好朋友_详情页_点击发布人的头像)){
						isPointever = false;
					}
				}
				if(isPointever){
					IPage iPage = (IPage)PageLoader.loadPage(1280175, getContext());
					((XAlien)getContext()).popupPage(iPage,true);
					if(mInfo != null)
						iPage.callMethod("setData", mInfo.userId);
				}
			}
		});
		
		// Touching the strip pauses auto-play: ACTION_DOWN removes the pending autoRun and
		// ACTION_UP reposts it after 2000 ms. Lifting the finger while on the last item also
		// schedules a jump back to index 1, the first real comment, unless a new touch has begun
		// by then.
		mBarrage.setOntouchListener(new AutoCoverFlow.OntouchListener() {
			@Override
			public void onTouch(MotionEvent event) {
				switch (event.getAction()) {
				case android.view.MotionEvent.ACTION_DOWN:
					isDown = true;
					if (autoRun != null) {
						mHandler.removeCallbacks(autoRun);
					}
					break;
				case android.view.MotionEvent.ACTION_UP:
					isDown = false;
					if (autoRun != null) {
						mHandler.postDelayed(autoRun, 2000);
					}
					if (curPosition == cmtData.size() - 1) {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!isDown && cmtData.size() > 1) {
									mBarrage.setSelection(1, true);
								}
							}
						}, 2000);
					}
					break;

				default:
					break;
				}
			}
		});
		// Shows the selected comment above the picture and restyles the items. Position 0, and any
		// item when there are no real comments, keep the 70-size avatar on a clear background; a
		// real comment gets the 96 size and the selected background. The previously selected item
		// is reset to the small style.
		mBarrage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (view == null) {
					return;
				} else {
					curPosition = position;
					// Skips the display step for a position past the end of cmtData after the list
					// shrank.
					if (cmtData.size() > 0) {// 位置大于评论数组的长度时会数组越界，所以加了判断
						if (cmtData.size() <= position) {
							return;
						}
						// Type "1" is a text comment, shown in the bubble with a background picked
						// by its background index and with smileys replaced. Type "2" is rendered
						// as a bitmap in ivBarrage. Any other type leaves both as they were.
						if ("1".equals(cmtData.get(position).type)) {
							ivBarrage.setVisibility(View.GONE);
							textCmtLayout.setVisibility(View.VISIBLE);
							mBubbleLayout.setBackgroundResource(BitmapUtil.getBarrageByIndex(cmtData.get(position).background));
							CharSequence replace4List = parser.replace4List(cmtData.get(position).content);
							tvBarrage.setText(replace4List);
						} else if ("2".equals(cmtData.get(position).type)) {
							ivBarrage.setVisibility(View.VISIBLE);
							textCmtLayout.setVisibility(View.GONE);
							Bitmap bmp = parser.replaceCustomSmiley(cmtData.get(position).content);
							ivBarrage.setImageBitmap(bmp);
						}
					}
					CommentAutoBarrageAdapter.GalleryItem item = (CommentAutoBarrageAdapter.GalleryItem) view;
					if (preItem != null && !item.equals(preItem)) {
						preItem.llayout.setBackgroundColor(0x00ffffff);
						preItem.ivIcon.setLayoutParams(new LinearLayout.LayoutParams(Utils.getRealPixel(70),
								Utils.getRealPixel(70)));
					}
					if (cmtData.size() <= 1) {
						item.llayout.setBackgroundColor(0x00ffffff);
						item.ivIcon.setLayoutParams(new LinearLayout.LayoutParams(Utils.getRealPixel(70),
								Utils.getRealPixel(70)));
					} else {
						if (position == 0) {
							item.llayout.setBackgroundColor(0x00ffffff);
							item.ivIcon.setLayoutParams(new LinearLayout.LayoutParams(Utils.getRealPixel(70),
									Utils.getRealPixel(70)));
						} else {
							item.llayout.setBackgroundResource(R.drawable.opus_comment_barrage_selected_bg);
							item.ivIcon.setLayoutParams(new LinearLayout.LayoutParams(Utils.getRealPixel(96), Utils
									.getRealPixel(96)));
						}
					}
					preItem = item;

					// Selecting a real comment restarts auto-play when it had been stopped.
					if (!isBarrageRun && position != 0) {
						isBarrageRun = true;
						cmtPlay();
					}
					if (!isDown) {
						// Reaching the last item queues a wrap to index 1 after 2000 ms, skipped
						// if a touch is down then or no real comments remain. Example: with three
						// real comments, size is 4 and position 3 is the last.
						if (position == cmtData.size() - 1) {
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (!isDown && cmtData.size() > 1) {
										mBarrage.setSelection(1, true);
									}
								}
							}, 2000);
						}
					}
				}

			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// When real comments are present, an empty selection falls back to the first one.
				if (cmtData.size() > 1) {
					mBarrage.setSelection(1);
				}
			}
		});
		// More button: opens a share sheet whose callbacks each log a click id for the current
		// page, then open a share page with mInfo and a target number from 1 to 5, a different one
		// per callback.
		morelayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isPointever = true;
				if(page_in == MEET_USER_SHOW){
					if(!ViewOnClickAction.viewOnClick(R.integer.遇见页_用户秀_点分享)){
						isPointever = false;
					}
				}else{
					if(!ViewOnClickAction.viewOnClick(R.integer.好朋友_详情页_点分享)){
						isPointever = false;
					}
				}
				if(isPointever){	
					final IPage ipage=(IPage) PageLoader.loadPage(1280187, getContext());
					ipage.callMethod("ToShareAndBack",new ShareMorePage.ShareToListener() {
						@Override
						public void toweixinfriend() {
							if(page_in == MEET_USER_SHOW){
								TongJi.add_using_count_id(R.integer.遇见页_用户秀_点分享_微信好友);
							}else{
								TongJi.add_using_count_id(R.integer.好朋友_详情页_点分享_微信好友);
							}
							
							IPage page=(IPage) PageLoader.loadPage(1280207,getContext());
							XAlien.main.popupPage(page, true);
							System.out.println("----");
							if(mInfo!=null){
								System.out.println("====");
								page.callMethod("setInfo",mInfo, 2);
							}
						}
						@Override
						public void toweibo() {
							if(page_in == MEET_USER_SHOW){
								TongJi.add_using_count_id(R.integer.遇见页_用户秀_点分享_微博);
							}else{
								TongJi.add_using_count_id(R.integer.好朋友_详情页_点分享_微博);
							}
							
							IPage page=(IPage) PageLoader.loadPage(1280207,getContext());
							XAlien.main.popupPage(page, true);
							if(mInfo!=null){
								page.callMethod("setInfo",mInfo, 3);
							}
						}
						@Override
						public void toqqzone() {
							if(page_in == MEET_USER_SHOW){
								TongJi.add_using_count_id(R.integer.遇见页_用户秀_点分享_qq空间);
							}else{
								TongJi.add_using_count_id(R.integer.好朋友_详情页_点分享_qq空间);
							}
							
							IPage page=(IPage) PageLoader.loadPage(1280207,getContext());
							XAlien.main.popupPage(page, true);
							if(mInfo!=null){
								page.callMethod("setInfo",mInfo, 5);
							}
						}
						@Override
						public void toqqfriend() {
							if(page_in == MEET_USER_SHOW){
								TongJi.add_using_count_id(R.integer.遇见页_用户秀_点分享_qq好友);
							}else{
								TongJi.add_using_count_id(R.integer.好朋友_详情页_点分享_qq好友);
							}
							
							IPage page=(IPage) PageLoader.loadPage(1280207,getContext());
							XAlien.main.popupPage(page, true);
							if(mInfo!=null){
								page.callMethod("setInfo",mInfo,4);
							}
						}
					
						@Override
						public void tofriendcircle() {
							if(page_in == MEET_USER_SHOW){
								TongJi.add_using_count_id(R.integer.遇见页_用户秀_点分享_微信朋友圈);
							}else{
								TongJi.add_using_count_id(R.integer.好朋友_详情页_点分享_微信朋友圈);
							}
							
							IPage page=(IPage) PageLoader.loadPage(1280207,getContext());
							XAlien.main.popupPage(page, true);
							if(mInfo!=null){
								page.callMethod("setInfo",mInfo,1);
							}
						}
						@Override
						public void tocancel() {
						}
					});
					// Report is offered only for another user's work and delete only for the
					// viewer's own. The two tests are exclusive, so the sheet gains at most one of
					// them, and neither when mInfo is null.
					if(mInfo!=null&&!Configure.getLoginUid().equals(mInfo.userId)){
						ipage.callMethod("addItem", R.drawable.report_img_selector, "举报内容", new View.OnClickListener() {
							public void onClick(View v) 
							{
								if(mInfo!=null){
									IPage ipage1=(IPage) PageLoader.loadPage(1280188,getContext());
									XAlien.main.popupPage(ipage1, true);
									ipage1.callMethod("loadUrl",ReqData.complain("article_complain", mInfo.artId),"举报");
								}
							}
						});
					}
					if(mInfo!=null&&Configure.getLoginUid().equals(mInfo.userId)){
						ipage.callMethod("addItem", R.drawable.delete_img_selector, "删除", new View.OnClickListener() {
							public void onClick(View v) 
							{
								// The sheet is closed before the delete request starts; the
								// outcome arrives in DeleteOpusTask.onPostExecute.
								XAlien.main.closePopupPage(ipage);
								new DeleteOpusTask().execute(mUserId,mInfo.artId);
							}
						});
					}
					XAlien.main.popupPage(ipage);
				}
			}
		});
	}
	
	/**
	 * Binds an item. Null, or an item equal to the bound one, is ignored, so rebinding the same
	 * item keeps the strip's state. Otherwise the strip is reset to the placeholder plus
	 * info.cmtInfo, missing or "null" counts are written back into info as "0", the like state and
	 * count texts are set, images are cleared and requested again, and topic spans are linked.
	 */
	public void setData(PageDataInfo.OpusInfo info, ListViewImgLoader loader){
		if(info == null || info.equals(mInfo))
			return;
		mInfo = info;
		
		if(cmtData != null){
			cmtData.clear();
			cmtData.add(firstInfo);
			adapter.notifyDataSetChanged();		
		}
		if (info.cmtInfo != null && info.cmtInfo.size() > 0) {
			// A fresh AutoRunnable is made but not posted; playback starts through cmtPlay, or
			// through onItemSelected after a stop.
			autoRun = new AutoRunnable();
			mBarrage.setVisibility(View.VISIBLE);
			cmtData.addAll(info.cmtInfo);
			adapter.notifyDataSetChanged();
		} else {
			// With no comments, any pending playback step is cancelled, and the strip, bubble and
			// comment image are hidden.
			if(autoRun != null){
				mHandler.removeCallbacks(autoRun);
			}
			mBarrage.setVisibility(View.GONE);
			textCmtLayout.setVisibility(View.GONE);
			ivBarrage.setVisibility(View.GONE);
		}
		// info中属性有空值,重写赋值
		if ("null".equals(info.likeCount) || info.likeCount == null) {
			info.likeCount = "0";
		}
		if ("null".equals(info.commentCount) || info.commentCount == null) {
			info.commentCount = "0";
		}

		if ("null".equals(info.shareCount) || info.shareCount == null) {
			info.shareCount = "0";
		}
		// likeCount and commentCount must be decimal integers by this point, since parseInt throws
		// otherwise; null or "null" has already become "0" just above.
		currentZanCount = Integer.parseInt(info.likeCount);
		
		// Message 3 or 4 sets isCanZan on the handler thread. An isLike other than 0 or 1 leaves
		// both the icon and isCanZan as they were.
		if(info.isLike == 1){
			ivZanIcon.setImageResource(R.drawable.opus_like_icon_light);
			mHandler.sendEmptyMessage(3);
		}else if(info.isLike == 0){
			ivZanIcon.setImageResource(R.drawable.opus_like_icon_selector);	
			mHandler.sendEmptyMessage(4);
		}
		
		if (info.userInfo !=null && "男".equals(info.userInfo.gender)) {
			ivSexIcon.setImageResource(R.drawable.user_male_icon);
		} else if (info.userInfo != null && "女".equals(info.userInfo.gender)) {
			ivSexIcon.setImageResource(R.drawable.user_female_icon);
		} 
		
		if(info.userInfo != null && !TextUtils.isEmpty(info.userInfo.level)){
			ivLevel.setImageResource(BitmapUtil.getCCLevelLv(Integer.parseInt(info.userInfo.level)));
		}

		tvName.setText(info.username);
		tvTime.setText(info.releaseTime);
		// Zero likes shows a single space, and zero comments two spaces, instead of a number.
		if(Integer.parseInt(mInfo.likeCount)>0){
			tvZan.setText(info.likeCount);
		}else{
			tvZan.setText(" ");
		}
		if(Integer.parseInt(mInfo.commentCount)>0){
			tvComment.setText(info.commentCount);
		}else{
			tvComment.setText("  ");
		}
		// Cleared first so that a reused view does not show the previous item's pictures while the
		// new ones load.
		ivIcon.setImageBitmap(null);
		ivContentImage.setImageBitmap(null);
		ivContentImage.setBackgroundColor(0xfff0f0f0);
		ivTagIcon.setImageBitmap(null);
		 
		// Requests are keyed by each ImageView's hashCode. The url check in the callback drops a
		// late image for an earlier item after the view has been rebound.
		loader.loadImage(ivIcon.hashCode(), info.userImage, Utils.getRealPixel(76), new DnImg.OnDnImgListener() {
			public void onFinish(String url, String file, Bitmap bmp) {
				if (bmp != null && url.equals(mInfo.userImage)) {
					Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bmp);
					ivIcon.setImageBitmap(roundBitmap);
				}
			}

			public void onProgress(String url, int downloadedSize, int totalSize) {
			}
		});
		// The big picture decodes as ARGB_8888 at the size chosen in initialize, and its
		// background turns white once it arrives.
		loader.loadImage(ivContentImage.hashCode(), info.bigImage,Config.ARGB_8888, size, new DnImg.OnDnImgListener() {
			public void onFinish(String url, String file, Bitmap bmp) {
				if (bmp != null && url.equals(mInfo.bigImage)) {
					ivContentImage.setBackgroundColor(0xffffffff);
					ivContentImage.setImageBitmap(bmp);
				}
			}
			public void onProgress(String url, int downloadedSize, int totalSize) {
			}
		});

		loader.loadImage(ivTagIcon.hashCode(), info.tagIcon,Utils.getRealPixel(50), new DnImg.OnDnImgListener() {
			@Override
			public void onProgress(String url, int downloadedSize, int totalSize) {
			}
			@Override
			public void onFinish(String url, String file, Bitmap bmp) {
				if (bmp != null) {
					ivTagIcon.setImageBitmap(bmp);
				}
			}
		});
		// Topic links are added only when there is text.
		if(TextUtils.isEmpty(info.textContent) == false){
			tvContent.setText(info.textContent);
			LinkBuilder.on(tvContent).addLink(getOpusTopicLinks()).build();
		}else{
			tvContent.setText("");
		}
	}
	
	private Link getOpusTopicLinks(){
		// Marks each #topic# run. In "nice #garden# day" the span "#garden#" is coloured, while
		// "##" has nothing between the marks and is not matched. A tap opens the link that
		// mInfo.linkMap holds for the clicked text, if the click gate allows.
		Link mentions = new Link(Pattern.compile("#([^#]+)#"));
		mentions.setTextColor(Color.parseColor("#96a8d0"));   
		mentions.setUnderlined(false);
		mentions.setHighlightAlpha(.4f);
		mentions.setOnClickListener(new Link.OnClickListener() {
			@Override
			public void onClick(String clickedText) {
				if(!TextUtils.isEmpty(clickedText) &&

				ViewOnClickAction.viewOnClick(R.integer.好朋友_话题页)
				)
				{
					XAlien.main.openLink(mInfo.linkMap.get(clickedText));
				}
			}

		});
		return mentions;
	}
	
	/**
	 * Set by the host; DeleteOpusTask calls it with morelayout after a successful delete.
	 */
	private OnSomethingClickListener mOpusDeleteBtnClickListener;
	public void setOnOpusBtnClick(OnSomethingClickListener l){
		mOpusDeleteBtnClickListener = l;
	}
	
	public void setTagHide() {
		mHandler.sendEmptyMessage(12);
	}
	
	public void setPageIn(int page_in) {
		this.page_in = page_in;
	}
	
	/**
	 * Passing false disables the full-image browser tap.
	 */
	public void setContentImageClickable(boolean b){
		ivContentImage.setClickable(b);
	}
	
	/**
	 * Whether AutoRunnable keeps advancing. cmtStop and closePlay clear it; cmtPlay, or selecting
	 * a real comment, sets it.
	 */
	private boolean isBarrageRun = true;
	// --增加自动轮播
	private AutoRunnable autoRun;
	/**
	 * True while an autoRun post is pending or running, so that cmtPlay does not post a second
	 * self-reposting copy.
	 */
	private boolean isThreadRun = false;
	/**
	 * True while a finger is on the strip; the delayed wraps to index 1 check it.
	 */
	private boolean isDown = false;
	private int currentCmtCount = 0;
	
	// 弹幕
	public void barrageAddComment(PageDataInfo.CmtInfo info) {
		// Inserts the new comment at index 1, just after the placeholder, so the newest shows
		// first. It then selects it and shows the bubble. If no AutoRunnable exists yet, it
		// creates one and starts the 2000 ms playback loop.
		if(mBarrage.getVisibility() == View.GONE){
			mBarrage.setVisibility(View.VISIBLE);
		}
		cmtData.add(1, info);
		notifyBarrageDataChanged();
		textCmtLayout.setVisibility(View.VISIBLE);
		mBarrage.setSelection(1);
		if(autoRun == null){
			autoRun = new AutoRunnable();
			mHandler.postDelayed(autoRun, 2000);
			isThreadRun = true;
		}
	}
	/**
	 * Appends a batch at the end and selects the first real comment, without starting playback.
	 */
	public void barrageAddComment(List<PageDataInfo.CmtInfo> infos) {
		if(mBarrage.getVisibility() == View.GONE){
			mBarrage.setVisibility(View.VISIBLE);
		}
		cmtData.addAll(infos);
		notifyBarrageDataChanged();
		textCmtLayout.setVisibility(View.VISIBLE);
		mBarrage.setSelection(1);
	}

	/**
	 * Last selected strip position, read by the touch handling and by AutoRunnable to detect the
	 * last item.
	 */
	private int curPosition = 0;
	/**
	 * Removes the first comment whose content equals info.content, which must not be null. Once
	 * only the placeholder remains (size under 2), the strip and bubble are hidden.
	 */
	public void barrageRemoveComment(PageDataInfo.CmtInfo info) {
		for (int i = 0; i < cmtData.size(); i++) {
			if(info.content.equals(cmtData.get(i).content)){
				cmtData.remove(i);
				break;
			}
		}
		notifyBarrageDataChanged();
		if (cmtData.size() < 2) {
			mBarrage.setVisibility(View.GONE);
			textCmtLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Same as barrageRemoveComment, but matches by mCmtid.
	 */
	public void removeBarrageCmtForMe(int id) {
		for (int i = 0; i < cmtData.size(); i++) {
			if (id == cmtData.get(i).mCmtid) {
				cmtData.remove(i);
				break;
			}
		}
		notifyBarrageDataChanged();
		if (cmtData.size() < 2) {
			mBarrage.setVisibility(View.GONE);
			textCmtLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Resumes playback by resuming the adapter's loader and posting autoRun after 10 ms, unless
	 * isThreadRun shows a post is already pending.
	 */
	public void cmtPlay() {
		isBarrageRun = true;
		if (!isThreadRun) {
			if (adapter != null) {
				adapter.resumeLoader();
			}
			isThreadRun = true;
			mHandler.postDelayed(autoRun, 10);
		} 
	}

	/**
	 * Acts only while playback runs. It returns the strip to the placeholder, hides the bubble and
	 * image, pauses the loader and cancels autoRun. closePlay below does the same unconditionally,
	 * and closes the loader instead of pausing it.
	 */
	public void cmtStop() {
		if (isThreadRun) {
			isThreadRun = false;
			mBarrage.setSelection(0);
			if (textCmtLayout.getVisibility() == View.VISIBLE) {
				textCmtLayout.setVisibility(View.GONE);
			}
			if (ivBarrage.getVisibility() == View.VISIBLE) {
				ivBarrage.setVisibility(View.GONE);
			}
			isThreadRun = false;
			if (adapter != null) {
				adapter.pauseLoader();
			}
			if(autoRun != null){
				mHandler.removeCallbacks(autoRun);
			}
			isBarrageRun = false;
		}
	}

	public void closePlay() {
		mBarrage.setSelection(0);
		if (textCmtLayout.getVisibility() == View.VISIBLE) {
			textCmtLayout.setVisibility(View.GONE);
		}
		if (ivBarrage.getVisibility() == View.VISIBLE) {
			ivBarrage.setVisibility(View.GONE);
		}
		isThreadRun = false;
		if (adapter != null) {
			adapter.closeLoader();
		}
		if(autoRun != null){
			mHandler.removeCallbacks(autoRun);
		}
		isBarrageRun = false;
	}

	public void notifyBarrageDataChanged() {
		adapter.notifyDataSetChanged();
	}
	/**
	 * Adjusts the comment count by one and redraws it through message 6; for example, "4" with b
	 * false becomes "3". A "null" count is treated as "0" first, and nothing happens when no item
	 * is bound.
	 */
	public void cmtPlus(boolean b) {
		if (mInfo != null) {
			if ("null".equals(mInfo.commentCount)) {
				mInfo.commentCount = "0";
			}
			Log.i("lgh1", mInfo.commentCount);
			if (b) {
				mInfo.commentCount = String.valueOf(Integer.parseInt(mInfo.commentCount) + 1);
			} else {
				mInfo.commentCount = String.valueOf(Integer.parseInt(mInfo.commentCount) - 1);
			}
			mHandler.sendEmptyMessage(6);
		}
	}
	
	/**
	 * One playback step, reposted every 2000 ms. While isBarrageRun is set, it advances the strip
	 * and reposts itself. Once the flag is cleared, it resets to the placeholder, hides the bubble
	 * and image, pauses the loader and stops reposting.
	 */
	class AutoRunnable implements Runnable {
		@Override
		public void run() {
			if (isBarrageRun) {
				// When the selection is on the last real comment, its bubble and image are hidden
				// before next() moves on.
				if (curPosition != 0 && curPosition == cmtData.size() - 1) {
					textCmtLayout.setVisibility(View.GONE);
					ivBarrage.setVisibility(View.GONE);
				}
				mBarrage.next();
				mHandler.postDelayed(autoRun, 2000);
			} else {
				mBarrage.setSelection(0);
				if (textCmtLayout.getVisibility() == View.VISIBLE) {
					textCmtLayout.setVisibility(View.GONE);
				}
				if (ivBarrage.getVisibility() == View.VISIBLE) {
					ivBarrage.setVisibility(View.GONE);
				}
				isThreadRun = false;
				if (adapter != null) {
					adapter.pauseLoader();
				}
				try {
					mHandler.removeCallbacks(autoRun);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Hides the author row through message 5.
	 */
	public void setHide(){
		mHandler.sendEmptyMessage(5);
	}
	/**
	 * Closes the adapter's loader without touching the playback flags.
	 */
	public void closeBarrageLoader(){
		adapter.closeLoader();;
	}
	
	
	/**
	 * Runs reqDeleteOpus off the UI thread, with the user id in params[0] and the work id in
	 * params[1]. onPostExecute reports null as a network failure and a non-zero code with the
	 * server message. On code 0 it notifies the delete listener, shows the message and sends
	 * REFRESH_AFTER_DELETE_OPUS with the work id.
	 */
	class DeleteOpusTask extends AsyncTask<String, Void, PageDataInfo.ResultMessage> {

		@Override
		protected PageDataInfo.ResultMessage doInBackground(String... params) {
			return ReqData.reqDeleteOpus(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(PageDataInfo.ResultMessage result) {
			if (result == null) {

				DialogUtils.showToast(getContext(), "删除失败,请检查网络", 0, 0);
			} else {
				TongJi.add_using_count_id(R.integer.好朋友_详情页_删除按钮);
				if (result.code != 0) {

					DialogUtils.showToast(getContext(), result.msg, 0, 0);
				} else {
					if(mOpusDeleteBtnClickListener!=null){
						mOpusDeleteBtnClickListener.onClick(morelayout);
					}
					DialogUtils.showToast(getContext(), result.msg, 0, 1);
					
					Event.sendEvent(EventId.REFRESH_AFTER_DELETE_OPUS, mInfo.artId);
					super.onPostExecute(result);
				}

			}
		}

	}
	
	/**
	 * Like animation for ivAnim: it rises by getRealPixel(120) over 500 ms, grows from nothing
	 * about its centre over 700 ms, and fades in from 0.1 over 900 ms. The true argument makes the
	 * three share one interpolator.
	 */
	public AnimationSet getAnimationSet() {

		AnimationSet set = new AnimationSet(true);
		// 位移--------------------------------------
		TranslateAnimation translateAnim = new TranslateAnimation(0, 0, 0, -Utils.getRealPixel(120));
		translateAnim.setDuration(500);
		// 缩放--------------------------------------
		ScaleAnimation scaleAnim = new ScaleAnimation(0, 1f, 0, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(700);
		// 透明度--------------------------------------
		AlphaAnimation alphaAnim = new AlphaAnimation(0.1f, 1);
		alphaAnim.setDuration(900);
		
		set.addAnimation(translateAnim);
		set.addAnimation(scaleAnim);
		set.addAnimation(alphaAnim);
		set.setFillEnabled(true);
		return set;
	}
	 
}

/*
 * Renders one opus item as a view tree built in code, and drives its like/unlike, share,
 * report/delete, location and full-screen image actions. initialize builds the tree once through
 * initView and initListener. setData then binds a PageDataInfo.OpusInfo into it and can be called
 * again to bind another item. Updates to the like counter, the icon, isCanZan and the comment
 * count go through mHandler, which keys each update on a message number, so they run on the main
 * thread even when a worker thread posts them. Several actions are gated by
 * ViewOnClickAction.viewOnClick, and they open other pages through PageLoader and AppContext.
 */
package com.velrivex.common.friendpage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.gaode.GaoDeMap;
import com.velrivex.common.linktextview.Link;
import com.velrivex.common.linktextview1.ClickSpanBuilder;
import com.velrivex.common.mypage.ImgScrollerHolder1;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.ctrls.CustomManageMemberDialog;
import com.velrivex.ctrls.MasterImageView;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 好朋友，详情页作品部分
 *
 */
public class OpusDetailShowViewV2 extends RelativeLayout {
	
	private Context mContext;
	private SmileyParser parser;
	
	/**
	 * Target size passed to the loader for the long-image download. It is 640 on screens wider
	 * than 720 px and 440 otherwise, and setData replaces it with the full screen width before
	 * loading a long image.
	 */
	private int size = 440;
	/**
	 * Index of the image ish is showing. The image switch listener keeps it current, so the
	 * full-screen browser opens on that same image.
	 */
	private int countIndex;
	
    /**
     * Image carousel used for ordinary items. setData hides it when the item is a long image and
     * shows ivContentImage instead.
     */
    public ImgScrollerHolder1 ish;
    private ImageView ivContentImage;
    
    /**
     * Optional hook set by setOnImageClickListener. It is called before the full-screen browser
     * opens from either image view.
     */
    private View.OnClickListener bigimagelistener;
    
    ListViewImgLoader mLoader;
    
    /**
     * Receives the item with 1 after a successful like, or with 0 after a successful unlike. It is
     * called on the request thread, not on the main thread.
     */
    private OnZanClickListener listener;
    
    public void setOnZanClickListener(OnZanClickListener l){
    	this.listener = l;
    }
    
    private RelativeLayout rlayout, rlayout1, imglayout;
    private LinearLayout llayout, llayout1, llayout11, llayout3, namelayout, 
    			timelayout, morelayout, zanlayout, taglayout, tagContainer, alayout;
    public LinearLayout cmtlayout;
    private TextView tvName, tvContent, tvTime, tvZan, tvTagName, tvComeFrom, tvShare;
    private MasterImageView ivIcon;
    private ImageView ivSexIcon, ivTagIcon, ivShareIcon, ivTimeIcon, ivZanIcon, mShareIcon;
    public ImageView mLongImgIcon;
    private HorizontalScrollView tagScrollView;

    private LinearLayout mShareLayout;
	
	private int MP = LayoutParams.MATCH_PARENT, WC = LayoutParams.WRAP_CONTENT;
	
	/**
	 * Values for page_in, set through setPageIn. Handlers compare page_in with MEET_USER_SHOW to
	 * choose its statistics ids over the default ones, and the name click also skips its check for
	 * OPUS_TOPIC_PAGE.
	 */
	public final static int FRIEND_PAGE = 100;
	public final static int MEET_USER_SHOW = 101;			//遇见页用户秀
	public final static int USER_SHOW_PAGE = 102;			//个人页用户秀
	public final static int OPUS_TOPIC_PAGE = 103;		//话题页
	public ImageView ivAnim;
	private AnimationSet mAnimSet;
	private ImageView ivLevel;
	/**
	 * The default makes every handler use the default statistics ids.
	 */
	private int page_in = FRIEND_PAGE;
	

	public ImageView ivCommentIcon;
	/**
	 * Item currently bound by setData. It is null until the first non-null setData, and several
	 * click handlers return early while it is null.
	 */
	private PageDataInfo.OpusInfo mInfo;
	/**
	 * Login id read once, when the view is created. Like, unlike and delete requests send this
	 * value, while the more menu reads Configure.getLoginUid() again on each click.
	 */
	private String mUserId = Configure.getLoginUid();
	/**
	 * True when the next tap should like and false when it should unlike. Only mHandler writes it,
	 * through messages ZAN, 2, 3 and 4.
	 */
	private boolean isCanZan = true;
	/**
	 * Like count shown in tvZan. setData seeds it from likeCount, and each ZAN or 2 message moves
	 * it by one.
	 */
	private int currentZanCount ;
	/**
	 * Set when a like or unlike starts and cleared on success. It stays true after a failed
	 * request.
	 */
	private boolean isZanning = false;
	/**
	 * Message number for raising the like count, and also the value passed to the listener after a
	 * successful like.
	 */
	private final int ZAN = 1;
	public TextView tvComment;
	private LocationFloatView mLocationFloatView;
	private PageDataInfo.CmtInfo firstInfo;
	private int curPosition = 0;
	private boolean isDown = false;
	private int currentCmtCount = 0;
	private List<PageDataInfo.CmtInfo> cmtData = new ArrayList<PageDataInfo.CmtInfo>();

	//阻止父控件拦截触摸事件
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			getParent().requestDisallowInterceptTouchEvent(true);
			return false;
		}
	};
	
	public OpusDetailShowViewV2(Context context) {
		super(context);
		initialize(context);
	}
	
	public OpusDetailShowViewV2(Context context, AttributeSet attrs){
		super(context, attrs);
		initialize(context);
	}

	public OpusDetailShowViewV2(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	/**
	 * All three constructors share this path. It picks size from the screen width, sets the grey
	 * background, creates the smiley parser and seeds the comment list with one empty CmtInfo,
	 * then builds the views.
	 */
	private void initialize(Context context){
		
		if(Utils.getScreenW() > 720)
			size = 640;
		else
			size = 440;
		mContext = context;
		
		setBackgroundColor(0xfff0f0f0);
		
		parser = new SmileyParser(context);
		firstInfo = new PageDataInfo.CmtInfo();
		cmtData.add(firstInfo);
		
		initView(context);
	}
	
	/**
	 * alayout holds llayout, which stacks the header row llayout1, the text tvContent, a divider,
	 * the image area rlayout/imglayout and the action bar llayout3. Listeners are wired only after
	 * the views they touch exist, and ivAnim is added to the root last so it draws above alayout.
	 */
	private void initView(final Context context){
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP,WC);
		alayout = new LinearLayout(context);
		// The id lets ivAnim align to alayout's bottom through ALIGN_BOTTOM at the end of this
		// method.
		alayout.setId(R.id.opusdetailshowview_alayout_id);
		alayout.setPadding(0, 0, 0, Utils.getRealPixel(20));
		alayout.setOrientation(LinearLayout.VERTICAL);
		alayout.setLayoutParams(p);
		addView(alayout);
		
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(MP,WC);
		llayout = new LinearLayout(context);
		llayout.setBackgroundColor(0xffffffff);
		llayout.setOrientation(LinearLayout.VERTICAL);
		llayout.setLayoutParams(p1);
		alayout.addView(llayout);
        LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(MP,WC);
        llayout1 = new LinearLayout(context);
        llayout1.setOrientation(LinearLayout.HORIZONTAL);
        p11.topMargin = Utils.getRealPixel(30);
        llayout1.setGravity(Gravity.CENTER_VERTICAL);
        llayout1.setLayoutParams(p11);
        llayout.addView(llayout1);
        ivIcon = new MasterImageView(context);
        LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(Utils.getRealPixel(73),Utils.getRealPixel(73));
        p12.leftMargin = Utils.getRealPixel(30);
        p12.rightMargin = Utils.getRealPixel(16);
        ivIcon.setFocusable(false);
        llayout1.addView(ivIcon,p12);
        // Zero width with weight 1 gives the name/time column all of the row width left after the
        // avatar.
        LinearLayout.LayoutParams p13 = new LinearLayout.LayoutParams(0,WC);
        p13.weight = 1;
        llayout11 = new LinearLayout(context);
        llayout11.setOrientation(LinearLayout.VERTICAL);
        llayout11.setLayoutParams(p13);
        llayout1.addView(llayout11);
        namelayout = new LinearLayout(context);
        // Zero height with weight 1 on both the name row and the time row splits the column height
        // evenly between them.
        LinearLayout.LayoutParams p14 = new LinearLayout.LayoutParams(WC, 0);
        p14.weight = 1;
        namelayout.setOrientation(LinearLayout.HORIZONTAL);
        namelayout.setLayoutParams(p14);
        llayout11.addView(namelayout);
        tvName = new TextView(context);
        LinearLayout.LayoutParams p15 = new LinearLayout.LayoutParams(WC,WC);
        tvName.setText("");
        p15.rightMargin = Utils.getRealPixel(10);

        TextPaint tp = tvName.getPaint();
        tp.setFakeBoldText(true);
        tvName.setTextColor(0xff333333);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.name_size));
        namelayout.addView(tvName, p15);

        ivSexIcon = new ImageView(context);
        LinearLayout.LayoutParams p16 = new LinearLayout.LayoutParams(WC,WC);
        p16.rightMargin = Utils.getRealPixel(10);
        p16.topMargin = Utils.getRealPixel(2);
        ivSexIcon.setImageResource(R.drawable.user_male_icon);
        p16.gravity = Gravity.CENTER_VERTICAL;
        namelayout.addView(ivSexIcon, p16);
        ivLevel = new ImageView(context);
        ivLevel.setVisibility(View.GONE);
        LinearLayout.LayoutParams p17 = new LinearLayout.LayoutParams(WC,WC);
        p17.gravity = Gravity.CENTER_VERTICAL;
        p17.topMargin = Utils.getRealPixel(2);
        namelayout.addView(ivLevel, p17);
        timelayout = new LinearLayout(context);
        LinearLayout.LayoutParams p18 = new LinearLayout.LayoutParams(WC, 0);
        p18.weight = 1;
        timelayout.setOrientation(LinearLayout.HORIZONTAL);
        timelayout.setLayoutParams(p18);
        llayout11.addView(timelayout);
        ivTimeIcon = new ImageView(context);
        ivTimeIcon.setVisibility(View.GONE);
        LinearLayout.LayoutParams p19 = new LinearLayout.LayoutParams(WC,WC);
        p19.gravity = Gravity.CENTER_VERTICAL;
        p19.rightMargin = Utils.getRealPixel(5);
        ivTimeIcon.setImageResource(R.drawable.comment_addtime_cion);
        timelayout.addView(ivTimeIcon, p19);
        tvTime = new TextView(context);
        LinearLayout.LayoutParams p110 = new LinearLayout.LayoutParams(WC, WC);
        p110.rightMargin = Utils.getRealPixel(10);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        tvTime.setText("");
        tvTime.setTextColor(0xffbbbbbb);
        timelayout.addView(tvTime, p110);
        tvComeFrom = new TextView(context);
        LinearLayout.LayoutParams p111 = new LinearLayout.LayoutParams(WC, WC);
        tvComeFrom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        tvComeFrom.setText("");
        tvComeFrom.setTextColor(0xff898989);
        timelayout.addView(tvComeFrom, p111);

        tvContent = new TextView(context);
        LinearLayout.LayoutParams p112 = new LinearLayout.LayoutParams(MP, WC);
        tvContent.setText("");
        // Adds 10 real pixels of extra spacing to each line, with the multiplier kept at 1.
        tvContent.setLineSpacing(Utils.getRealPixel(10), 1);
        p112.topMargin = Utils.getRealPixel(30);
        p112.bottomMargin = Utils.getRealPixel(30);
        p112.leftMargin = Utils.getRealPixel(30);
        p112.rightMargin = Utils.getRealPixel(23);
        tvContent.setTextColor(0xff4c4c4c);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tvContent.setClickable(true);
        tvContent.setFocusable(true);
        tvContent.setFocusableInTouchMode(true);
        llayout.addView(tvContent, p112);
        
        View line1 = new View(context);
        line1.setBackgroundColor(0xfff0f0f0);
        LinearLayout.LayoutParams p113 = new LinearLayout.LayoutParams(MP, 1);
        llayout.addView(line1, p113);
		rlayout = new RelativeLayout(context);
		LinearLayout.LayoutParams p114 = new LinearLayout.LayoutParams(WC, WC);
		rlayout.setLayoutParams(p114);
		llayout.addView(rlayout);
		
		imglayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(MP,WC);
		imglayout.setId(R.id.opusdetailshowview_imglayout_id);
		imglayout.setLayoutParams(p2);
		rlayout.addView(imglayout);

		ish = new ImgScrollerHolder1(context);
		// ish needs its id before line2 and the location float view can be placed BELOW it.
		ish.setId(R.id.opusdetailshowview_ish_id);
		ish.setImageScaleType(ScaleType.FIT_CENTER);
		ish.setImageBackgroundColor(0xffffffff);
		// The height equals the screen width, so at full width the carousel is a square. The
		// rectangle math in the ish click handler relies on this square.
		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(MP,Utils.getScreenW());

		// The carousel starts still; setData turns scrolling and autoplay on only when the item
		// has more than one image.
		ish.setIsScoll(false);
		ish.stop();
		ish.setRoundCover(false);
		ish.setInterval(3000);
		ish.setDotBottomMargin(Utils.getRealPixel(29));
		ish.setCheckDot(R.drawable.opus_image_check);
		ish.setUnCheckDot(R.drawable.opus_image_uncheck);
		imglayout.addView(ish, p3);
		ish.setCanClick(true);
		
		ivContentImage = new ImageView(context);
		ivContentImage.setId(R.id.opusdetailshowview_imagecontent_id);
		// Same square as the carousel until calculateImageViewWidthAndHeight replaces these params
		// for a long image.
		RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(MP,Utils.getScreenW());
		ivContentImage.setVisibility(View.GONE);
		ivContentImage.setFocusable(false);
        ivContentImage.setScaleType(ScaleType.FIT_CENTER);
        ivContentImage.setBackgroundColor(0xfff0f0f0);
		p4.addRule(RelativeLayout.CENTER_IN_PARENT);
		imglayout.addView(ivContentImage, p4);

		View line2 = new View(context);
		line2.setId(R.id.opusdetailshowview_line2_id);
		line2.setBackgroundColor(0xfff0f0f0);
		RelativeLayout.LayoutParams p5 = new RelativeLayout.LayoutParams(MP, 1);
		line2.setVisibility(View.GONE);
		p5.addRule(RelativeLayout.BELOW, ish.getId());
		imglayout.addView(line2, p5);
		
		//定位信息
		mLocationFloatView = new LocationFloatView(getContext());

		llayout3 = new LinearLayout(context);
		// The action bar has a fixed height of 80 real pixels; its side padding is 10 raw pixels,
		// not scaled.
		RelativeLayout.LayoutParams p6 = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(80));
		llayout3.setPadding(10, 0, 10, 0);
		llayout3.setLayoutParams(p6);
		llayout3.setOrientation(LinearLayout.HORIZONTAL);
		llayout.addView(llayout3);

		//点赞
		zanlayout = new LinearLayout(context);
		LinearLayout.LayoutParams p115 = new LinearLayout.LayoutParams(WC, WC);
		p115.rightMargin = Utils.getRealPixel(42);
		p115.leftMargin = 10;
		p115.gravity = Gravity.CENTER;
		zanlayout.setOrientation(LinearLayout.HORIZONTAL);
		zanlayout.setLayoutParams(p115);
		llayout3.addView(zanlayout);
		ivZanIcon = new ImageView(context);
		LinearLayout.LayoutParams p116 = new LinearLayout.LayoutParams(WC, WC);
		p116.rightMargin = Utils.getRealPixel(12);
		ivZanIcon.setImageResource(R.drawable.opus_like_icon_selector);
		zanlayout.addView(ivZanIcon, p116);
		tvZan = new TextView(context);
		LinearLayout.LayoutParams p117 = new LinearLayout.LayoutParams(WC, WC);
		tvZan.setText("");
		tvZan.setFocusable(false);
		p117.gravity = Gravity.CENTER;
		tvZan.setTextColor(0xffb3b3b3);
		// The color state list replaces the plain color set on the line above.
		tvZan.setTextColor(getResources().getColorStateList(R.color.opus_textview_selector));
		tvZan.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		zanlayout.addView(tvZan, p117);

		//评论
		cmtlayout = new LinearLayout(context);
		LinearLayout.LayoutParams p118 = new LinearLayout.LayoutParams(WC, WC);
		p118.rightMargin = Utils.getRealPixel(42);
		p118.gravity = Gravity.CENTER;
		cmtlayout.setGravity(Gravity.CENTER);
		cmtlayout.setOrientation(LinearLayout.HORIZONTAL);
		cmtlayout.setLayoutParams(p118);
		llayout3.addView(cmtlayout);
		ivCommentIcon = new ImageView(context);
		LinearLayout.LayoutParams p119 = new LinearLayout.LayoutParams(WC, WC);
		p119.rightMargin = Utils.getRealPixel(12);
		p119.gravity = Gravity.CENTER;
		ivCommentIcon.setImageResource(R.drawable.func_btn_img_selector);
		cmtlayout.addView(ivCommentIcon, p119);
		tvComment = new TextView(context);
		LinearLayout.LayoutParams p120 = new LinearLayout.LayoutParams(WC, WC);
		tvComment.setText("");
		p120.gravity = Gravity.CENTER;
		tvComment.setFocusable(false);
		tvComment.setTextColor(getResources().getColorStateList(R.color.opus_textview_selector));
		tvComment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		cmtlayout.addView(tvComment, p120);

		//分享
		mShareLayout = new LinearLayout(context);
		LinearLayout.LayoutParams p121 = new LinearLayout.LayoutParams(WC, WC);
		p121.rightMargin = Utils.getRealPixel(42);
		p121.gravity = Gravity.CENTER;
		mShareLayout.setGravity(Gravity.CENTER);
		mShareLayout.setOrientation(LinearLayout.HORIZONTAL);
		mShareLayout.setLayoutParams(p121);
		llayout3.addView(mShareLayout);
		mShareIcon = new ImageView(context);
		LinearLayout.LayoutParams p122 = new LinearLayout.LayoutParams(WC, WC);
		p122.rightMargin = Utils.getRealPixel(12);
		p122.gravity = Gravity.CENTER;
		mShareIcon.setImageResource(R.drawable.opus_share_icon_selector);
		mShareLayout.addView(mShareIcon, p122);

		//更多
		morelayout = new LinearLayout(context);
		// Weight 1 lets the more block fill the rest of the bar, and RIGHT gravity pushes its icon
		// to the right edge.
		LinearLayout.LayoutParams p123 = new LinearLayout.LayoutParams(0, WC);
		p123.weight = 1;
		p123.leftMargin = 10;
		p123.gravity = Gravity.CENTER;
		morelayout.setGravity(Gravity.RIGHT);
		morelayout.setOrientation(LinearLayout.HORIZONTAL);
		morelayout.setLayoutParams(p123);
		llayout3.addView(morelayout);
		ivShareIcon = new ImageView(context);
		LinearLayout.LayoutParams p124 = new LinearLayout.LayoutParams(WC, WC);
		p124.rightMargin = Utils.getRealPixel(12);
		p124.gravity = Gravity.CENTER;
		ivShareIcon.setImageResource(R.drawable.func_btn_img_selector2);
		morelayout.addView(ivShareIcon, p124);
		tvShare = new TextView(context);
		LinearLayout.LayoutParams p125 = new LinearLayout.LayoutParams(WC, WC);
		tvShare.setText("");
		p125.rightMargin = Utils.getRealPixel(15);
		p125.gravity = Gravity.CENTER;
		tvShare.setTextColor(getResources().getColorStateList(R.color.opus_textview_selector));
		tvShare.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		morelayout.addView(tvShare, p125);

		// Runs after ish and ivContentImage exist, because it attaches click handlers to both.
		initListener(context);
		
		mLocationFloatView.setOnTextClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the map page only when both coordinates are non-empty and not the literal
				// "null". It parses them to Double and passes the building name and address along.
				if (!TextUtils.isEmpty(mInfo.latitude) && !TextUtils.isEmpty(mInfo.longitude)
						&&!"null".equals(mInfo.longitude) && !"null".equals(mInfo.latitude)){
					Intent intent = new Intent(AppContext.activity(), GaoDeMap.class);
					intent.putExtra("getLatitude", Double.valueOf(mInfo.latitude));
					intent.putExtra("getLongitude", Double.valueOf(mInfo.longitude));
					intent.putExtra("getBuildingName", mInfo.loca_summary);
					intent.putExtra("getAddress", mInfo.loca_description);
					AppContext.activity().startActivity(intent);
				}
			}
		});

		mLocationFloatView.setOnLocationIconClickListener(new OnSomethingClickListener() {
			@Override
			public void onClick(View v, Object... params) {
				// params[0] equal to 1 shows the carousel dots and any other value hides them.
				// Nothing changes while ish is not visible, so long-image items are left alone.
				if((Integer)(params[0]) == 1){//显示
					if (ish != null)
						if(ish.getVisibility() == View.VISIBLE) {
							ish.setDotsVisibility(View.VISIBLE);
						}
				}else{//隐藏
					if (ish != null)
						if(ish.getVisibility() == View.VISIBLE) {
							ish.setDotsVisibility(View.GONE);
						}
				}
			}
		});
		
		//当图片滚动时候回调
		ish.setImageSwitchListener(new ImgScrollerHolder1.ImageSwitchListener() {
			@Override
			public void onImageSwitch(int index) {
				// Keeps countIndex in step with the carousel for the full-screen browser.
				countIndex = index;
			}
		});

		//发布人点击
        tvName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On OPUS_TOPIC_PAGE the check is skipped. The user page is popped up before
				// setData is sent to it, and it still opens when mInfo is null.
				boolean r = true;
				if(page_in == MEET_USER_SHOW){
					r = ViewOnClickAction.viewOnClick(R.integer.遇见页_用户秀_点击发布人的头像);
				}else if(page_in == OPUS_TOPIC_PAGE){
					r = true;
				}else {
					r = ViewOnClickAction.viewOnClick(R.integer.好朋友_详情页_点击发布人的头像);
				}
				if(r){
					IPage ipage = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
					AppContext.popup(ipage);
					if(mInfo != null){
						ipage.callMethod("setData", mInfo.userId);
					}
				}
			}
		});
        //-----**统计点赞**----
        zanlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check runs on the main thread, and a null mInfo stops the tap here. The
				// request itself runs on a worker thread. Every UI change, including the
				// optimistic count change and its rollback, is sent back through mHandler by
				// message number.
				final boolean r;
				if(page_in == MEET_USER_SHOW){
					r = ViewOnClickAction.viewOnClick(R.integer.遇见页_用户秀_点赞);
				}else {
					r = ViewOnClickAction.viewOnClick(R.integer.好朋友_详情页_点赞);
				}
				if(r){
					if(mInfo != null){
						isZanning = true;
					}else{
						return;
					}
					// The floating animation plays only for a like; an unlike hides ivAnim
					// instead.
					if(isCanZan){
					    startAnimation();
					}else{
						ivAnim.setVisibility(View.GONE);
					}
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Message 14 makes zanlayout unclickable and message 15 restores it
							// after the request returns, so taps are ignored while the request is
							// in flight.
							mHandler.sendEmptyMessage(14);
							// isCanZan is read once here. The branch stays fixed even though the
							// ZAN or 2 message flips the flag shortly after.
							if(isCanZan){
								// Optimistic like: the count rises and the icon lights before the
								// server answers. Example: likeCount 5 shows 6 at once, and a
								// failed request sends 2 to bring it back to 5.
								mHandler.sendEmptyMessage(ZAN);
								final PageDataInfo.ResultMessage zan = ReqData.reqZan(mUserId,mInfo.artId);
								mHandler.sendEmptyMessage(15);
								// A non-null result with code 0 counts as success; anything else
								// rolls the change back.
								if (zan != null && zan.code == 0) {
									isZanning = false;
									if(listener != null){
										listener.onZanClick(mInfo, ZAN);
									}
								} else {
									// The toast is posted to the main thread. A null result shows
									// the network message, otherwise the server's msg is shown.
									mHandler.post(new Runnable() {
										public void run() {
											if (zan == null) {
												Toast.makeText(getContext(),"当前网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(getContext(),zan.msg, Toast.LENGTH_SHORT).show();
											}
										}
									});
									//将点赞数改为之前的值
									mHandler.sendEmptyMessage(2);
								}
							}else{
								// Optimistic unlike, the mirror of the like branch: message 2
								// lowers the count first, and on failure ZAN raises it again.
								// Example: count 1 shows empty text at 0, then 1 again if the
								// request fails.
								mHandler.sendEmptyMessage(2);
								final PageDataInfo.ResultMessage diszan = ReqData.reqDisZan(mUserId,mInfo.artId);
								mHandler.sendEmptyMessage(15);
								if (diszan != null && diszan.code == 0) {
									isZanning = false;
									if(listener != null){
										listener.onZanClick(mInfo, 0);
									}
								} else {
									mHandler.post(new Runnable() {
										public void run() {
											if (diszan == null) {
												Toast.makeText(getContext(),"当前网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(getContext(),diszan.msg, Toast.LENGTH_SHORT).show();
											}
										}
									});
									//将点赞数改为之前的值
									mHandler.sendEmptyMessage(ZAN);
								}
							}
						}
					}).start();
				}
			}
		});

		ivIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Behaves like the name click, except that the check runs on every page.
				boolean r = true;
				if (page_in == MEET_USER_SHOW){
					r = ViewOnClickAction.viewOnClick(R.integer.遇见页_用户秀_点击发布人的头像);
				}else{
					r = ViewOnClickAction.viewOnClick(R.integer.好朋友_详情页_点击发布人的头像);
				}
				if (r) {
					IPage ipage = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
					AppContext.popup(ipage);
					if (mInfo != null) {
						ipage.callMethod("setData", mInfo.userId);
					}
				}
			}
		});

        mShareLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final boolean r;
				if(page_in == MEET_USER_SHOW){
					r = ViewOnClickAction.viewOnClick(R.integer.遇见页_用户秀_点分享);
				}else{
					r = ViewOnClickAction.viewOnClick(R.integer.好朋友_详情页_点分享);
				}
				
				if(r){
					// Opens the share chooser. ToShareAndBack hands it the listener below before
					// the page is popped up.
					IPage ipage = PageLoader.loadPage(PageLoader.PAGE_CIRCLEREPLAYMORE, getContext());
					ipage.callMethod("ToShareAndBack", new ShareMorePage.ShareToListener() {
						
						// Each target records its statistics id for the current page_in, opens the
						// share page and, when mInfo is set, passes the item with a target code: 2
						// here, then 3, 5, 4 and 1 in the methods below. tocancel does nothing.
						@Override
						public void toweixinfriend() {
							if(page_in == MEET_USER_SHOW){
								TongJi.add_using_count_id(R.integer.遇见页_用户秀_点分享_微信好友);
							}else{
								TongJi.add_using_count_id(R.integer.好朋友_详情页_点分享_微信好友);
							}
							IPage ipage = PageLoader.loadPage(PageLoader.PAGE_SHAREFROMFRIENDSHOW, getContext());
							AppContext.popup(ipage,true);
							System.out.println("----");
							if(mInfo != null){
								System.out.println("====");
								ipage.callMethod("setInfo", mInfo,2);
							}
						}
						
						@Override
						public void toweibo() {
							if(page_in == MEET_USER_SHOW){
								TongJi.add_using_count_id(R.integer.遇见页_用户秀_点分享_微博);
							}else{
								TongJi.add_using_count_id(R.integer.好朋友_详情页_点分享_微博);
							}
							IPage ipage = PageLoader.loadPage(PageLoader.PAGE_SHAREFROMFRIENDSHOW, getContext());
							AppContext.popup(ipage,true);
							
							if(mInfo != null){
								ipage.callMethod("setInfo", mInfo,3);
							}
						}
						
						@Override
						public void toqqzone() {
							if(page_in == MEET_USER_SHOW){
								TongJi.add_using_count_id(R.integer.遇见页_用户秀_点分享_qq空间);
							}else{
								TongJi.add_using_count_id(R.integer.好朋友_详情页_点分享_qq空间);
							}
							IPage ipage = PageLoader.loadPage(PageLoader.PAGE_SHAREFROMFRIENDSHOW, getContext());
							AppContext.popup(ipage,true);
							if(mInfo != null){
								ipage.callMethod("setInfo", mInfo,5);
							}
						}
						
						@Override
						public void toqqfriend() {
							if(page_in == MEET_USER_SHOW){
								TongJi.add_using_count_id(R.integer.遇见页_用户秀_点分享_qq好友);
							}else{
								TongJi.add_using_count_id(R.integer.好朋友_详情页_点分享_qq好友);
							}
							IPage ipage = PageLoader.loadPage(PageLoader.PAGE_SHAREFROMFRIENDSHOW, getContext());
							AppContext.popup(ipage,true);
							
							if(mInfo != null){
								ipage.callMethod("setInfo", mInfo,4);
							}
							
						}
						
						@Override
						public void tofriendcircle() {
							if(page_in == MEET_USER_SHOW){
								TongJi.add_using_count_id(R.integer.遇见页_用户秀_点分享_微信朋友圈);
							}else{
								TongJi.add_using_count_id(R.integer.好朋友_详情页_点分享_微信朋友圈);
							}
							IPage ipage = PageLoader.loadPage(PageLoader.PAGE_SHAREFROMFRIENDSHOW, getContext());
							AppContext.popup(ipage,true);
							if(mInfo != null){
								ipage.callMethod("setInfo", mInfo,1);
							}
						}
						
						@Override
						public void tocancel() {
						}
					});
					AppContext.popup(ipage);
				}
			}
		});

        ivShareIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean r;
                if(page_in == MEET_USER_SHOW){
                    r = ViewOnClickAction.viewOnClick(R.integer.遇见页_用户秀_点分享);
                }else{
                    r = ViewOnClickAction.viewOnClick(R.integer.好朋友_详情页_点分享);
                }
                // The more icon builds a bottom sheet. It adds a report entry when the item
                // belongs to someone else and a delete entry when it is the user's own, so exactly
                // one entry appears.
                if(r && mInfo != null){
                    final BottomDialogPage page = new BottomDialogPage(getContext());
                    if(mInfo != null && !Configure.getLoginUid().equals(mInfo.userId)){
                        page.addCustomBtn("举报", false, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The sheet closes first. The web page then loads the complaint
                                // url that ReqData.complain builds from "article_complain" and the
                                // item's artId.
                                AppContext.close(page);
                                if(mInfo != null){
                                    IPage ipage = PageLoader.loadPage(PageLoader.PAGE_WEB, getContext());
                                    AppContext.popup(ipage,true);
                                    ipage.callMethod("loadUrl", ReqData.complain("article_complain", mInfo.artId),"举报");
                                }
                            }
                        });
                    }

                    if(Configure.getLoginUid().equals(mInfo.userId)){
                        page.addCustomBtn("删除", true, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The sheet closes before the confirm dialog opens. Only the
                                // positive button starts DeleteOpusTask, and the negative button
                                // does nothing.
                                AppContext.close(page);
                                final CustomManageMemberDialog dialog = new CustomManageMemberDialog(getContext());
                                dialog.setBlueComfirmButton(true);
                                dialog.setText("", "确定删除此秀");
                                // Sends mUserId and artId, in that order, as the task's two
                                // parameters.
                                dialog.setPositiveButton("确定", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //调接口删除秀
                                        new DeleteOpusTask().execute(mUserId,mInfo.artId);
                                    }
                                });
                                dialog.setNegativeButton("取消", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                                dialog.show();
                            }
                        });
                    }
                    AppContext.popup(page);
                }
            }
        });

		//点赞动画
		ivAnim = new ImageView(context);
		// Anchored to alayout's bottom with small left and bottom margins; startAnimation lifts it
		// upward from there.
		RelativeLayout.LayoutParams p7 = new RelativeLayout.LayoutParams(WC, WC);
		p7.leftMargin = Utils.getRealPixel(10);
		p7.bottomMargin = Utils.getRealPixel(10);
		p7.addRule(RelativeLayout.ALIGN_BOTTOM, alayout.getId());
		ivAnim.setVisibility(View.GONE);
		ivAnim.setImageResource(R.drawable.opus_like_animation_icon);
		addView(ivAnim, p7);
	}
	
	/**
	 * Height of the image once fitted into the square carousel of screen width sw. A portrait
	 * image fills the full height. Otherwise the height is h*sw/w; for example, 1600x900 on a 1080
	 * screen gives 900*1080/1600 = 607.5. A null rect gives 0.
	 */
	private float getRealHeight(Rect rect){
		if(rect == null)
			return 0F;
		
		int sw = Utils.getScreenW();
		int w = rect.width();
		int h = rect.height();
		if(w < h)
			return sw;
		
		return (float) h * sw / w;
	}

	/**
	 * Width counterpart of getRealHeight. A landscape image fills the full width; otherwise the
	 * width is w*sw/h, so 900x1600 on a 1080 screen gives 607.5. A square image gives sw in both
	 * methods.
	 */
	private float getRealWidth(Rect rect){
		if(rect == null)
			return 0F;

		int sw = Utils.getScreenW();
		int w = rect.width();
		int h = rect.height();
		if(w > h)
			return sw;

		return (float) w * sw / h;
	}

	private void initListener(final Context context){
		// Computes the on-screen rectangle of the visible picture so the browser can zoom from it.
		// Example: screen 1080 and image 1600x900 give height 607.5 and width 1080. l stays at the
		// view's x, t moves down by (1080-607.5)/2 = 236, r = l+1080 and b = t+607.
		ish.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mInfo != null && mInfo.imgUrls != null){
					if(bigimagelistener != null) bigimagelistener.onClick(v);
					float sw = Utils.getScreenW();
		            float tmpSh = getRealHeight(ish.getCurrentImageSize());
					float tmpSw = getRealWidth(ish.getCurrentImageSize());
					// Caps both sizes at the screen width, the side of the carousel square.
					if(tmpSh > sw) tmpSh = sw;
					if(tmpSw > sw) tmpSw = sw;
					
					int[] loc = new int[2];
					ish.getLocationOnScreen(loc);
					int l = loc[0];
					// For portrait images l becomes the centered offset (sw - width)/2; for others
					// it stays at the view's own x.
					if(tmpSw < tmpSh){
						l = (int) ((sw - tmpSw)/2f);
					}
					// Subtracts the status bar height, which moves y up by the status bar's
					// height, then adds half the unused height for landscape images.
					int t = loc[1] - Utils.getStatusBarHeight(context);
					if(tmpSh < sw){
						t = (int) (t + (sw - tmpSh)/2f);
					}
					int r = (int) (l + tmpSw);
					int b = (int) (t + tmpSh);
					ImageBrowserNoTitle1 imgBro = new ImageBrowserNoTitle1(getContext());
					String dir = Utils.getSdcardPath()+"/XAlien/local/pageimgcache";
					imgBro.setDownloadDir(dir);
					imgBro.setImages(mInfo.imgUrls,countIndex);
					imgBro.zoomToCenter(l, t, r, b);
					AppContext.popupAnim(imgBro,5);
				}
			}
		});
		
		ivContentImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The long image is a single view, so its own bounds give the rectangle directly.
				// The browser always starts at the first url and opens without the zoom animation
				// id used by the carousel.
				if(mInfo != null && mInfo.imgUrls != null){
					if(bigimagelistener != null) bigimagelistener.onClick(v);
					int[] loc = new int[2];
					ivContentImage.getLocationOnScreen(loc);
					int l = loc[0];
					int t = loc[1] - Utils.getStatusBarHeight(context);
					int r = l + ivContentImage.getWidth();
					int b = t + ivContentImage.getHeight();
					ImageBrowserNoTitle1 imgBro = new ImageBrowserNoTitle1(getContext());
					String dir = Utils.getSdcardPath()+"/XAlien/local/pageimgcache";
					imgBro.setDownloadDir(dir);
					imgBro.setImages(mInfo.imgUrls,0);
					imgBro.zoomToCenter(l, t, r, b);
					AppContext.popup(imgBro);
				}
			}
		});
	}
	/**
	 * Deletes the bound item through ReqData off the main thread. The parameters are user id, then
	 * artId.
	 */
	class DeleteOpusTask extends AsyncTask<String, Void, PageDataInfo.ResultMessage> {

        @Override
        protected PageDataInfo.ResultMessage doInBackground(String... params) {
            return ReqData.reqDeleteOpus(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(PageDataInfo.ResultMessage result) {
            // A null result means no response. Any non-null result records the delete statistic,
            // then code 0 counts as success and any other code shows the server's msg.
            if (result == null) {
                DialogUtils.showToast(getContext(), "删除失败,请检查网络", 0, 0);
            } else {
                TongJi.add_using_count_id(R.integer.好朋友_详情页_删除按钮);
                if (result.code != 0) {
                    DialogUtils.showToast(getContext(), result.msg, 0, 0);
                } else {
                    // The delete callback receives morelayout as its view.
                    // REFRESH_AFTER_DELETE_OPUS carries the artId so other listeners can refresh.
                    if(mOpusDeleteBtnClickListener != null){
                        mOpusDeleteBtnClickListener.onClick(morelayout);
                    }
                    DialogUtils.showToast(getContext(), result.msg,0, 1);
                    Event.sendEvent(EventId.REFRESH_AFTER_DELETE_OPUS, mInfo.artId);
                    super.onPostExecute(result);
                }
            }
        }
    }

	/**
	 * Message table: ZAN and 2 move the like count and icon; 3 and 4 set isCanZan; 5 hides the
	 * header; 6 redraws the comment count; 7 hides tvZan; 8 to 11 and 13 show toasts, with 8 to 10
	 * also closing the IPage in obj; 12 hides the tag strip; 14 and 15 toggle zanlayout clicks.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
			if (msg.what == ZAN){
				currentZanCount++;
				tvZan.setText(currentZanCount + "");
				ivZanIcon.setImageResource(R.drawable.opus_like_icon_light);
				isCanZan = false;
				tvZan.setVisibility(View.VISIBLE);
			}else if (msg.what == 2){
				currentZanCount--;
				//点赞数>0的时候再显示，否则清空
				if (currentZanCount > 0){
					tvZan.setText(currentZanCount + "");
				} else {
					tvZan.setText("");
				}
				ivZanIcon.setImageResource(R.drawable.opus_like_icon_selector);
				isCanZan = true;
				tvZan.setVisibility(View.VISIBLE);
			}else if (msg.what == 3){
				isCanZan = false;
			}else if (msg.what == 4){
				isCanZan = true;
			}else if (msg.what == 5){
				llayout1.setVisibility(View.GONE);
			}else if (msg.what == 6){
				// Shows the count only when it is above zero; otherwise two spaces keep the slot.
				if(Integer.parseInt(mInfo.commentCount) > 0){
					tvComment.setText(mInfo.commentCount + "");
				}else{
					tvComment.setText("  ");
				}
			}else if (msg.what == 7) {
                tvZan.setVisibility(View.GONE);
            }else if (msg.what == 8) {
				Bundle data = msg.getData();
				Toast.makeText(getContext(),(String)data.get("message"), Toast.LENGTH_SHORT).show();
				AppContext.close((IPage) msg.obj);
			}else if (msg.what == 9) {
				Bundle data = msg.getData();
				Toast.makeText(getContext(),(String)data.get("message"), Toast.LENGTH_SHORT).show();
				AppContext.close((IPage) msg.obj);
			}else if (msg.what == 10) {
				Toast.makeText(getContext(),"举报失败，请检查网络",Toast.LENGTH_SHORT).show();
				AppContext.close((IPage) msg.obj);
			}else if (msg.what == 11) {
				Toast.makeText(getContext(),"不能删除别人的作品",Toast.LENGTH_SHORT).show();
			}else if (msg.what == 12){
				if (tagScrollView != null) {
					tagScrollView.setVisibility(View.GONE);
				}
			}else if (msg.what == 13){
				Toast.makeText(getContext(),"点赞失败，请检查网络", Toast.LENGTH_SHORT).show();
			}else if(msg.what == 14){
				zanlayout.setClickable(false);
			}else if (msg.what == 15) {
				zanlayout.setClickable(true);
			}
       }
    };
    /**
     * Binds one item. The animation is always reset, even for a null or unchanged item. When info
     * equals the current mInfo nothing else runs, so calling again with the same item is cheap.
     */
    public void setData(PageDataInfo.OpusInfo info, ListViewImgLoader loader){
	ivAnim.clearAnimation();
	ivAnim.setVisibility(View.GONE);
	if(info == null) return;
	if(!info.equals(mInfo)){
		mLoader = loader;
		mInfo = info;
		if(info != null){
			//详情页-点赞数 分享
			if("null".equals(info.likeCount) || info.likeCount == null) info.likeCount = "0";
			if("null".equals(info.commentCount)|| info.commentCount == null) info.commentCount = "0";
			if("null".equals(info.shareCount)|| info.shareCount == null) info.shareCount = "0";
			currentZanCount = Integer.parseInt(info.likeCount);
		 	// isLike 1 lights the icon and sets the next tap to unlike, and 0 does the reverse.
		 	// Other values leave both as they were, and isCanZan changes only once the handler
		 	// runs.
		 	if (info.isLike == 1){
		 		ivZanIcon.setImageResource(R.drawable.opus_like_icon_light);
		 		mHandler.sendEmptyMessage(3);
		 	} else if(info.isLike == 0) {
				ivZanIcon.setImageResource(R.drawable.opus_like_icon_selector);
				mHandler.sendEmptyMessage(4);
		 	}
			// Gender values other than the two matched strings leave the previous icon in place.
			if(info.userInfo != null && "男".equals(info.userInfo.gender)){
				ivSexIcon.setImageResource(R.drawable.user_male_icon);
			}else if (info.userInfo != null && "女".equals(info.userInfo.gender)){
				ivSexIcon.setImageResource(R.drawable.user_female_icon);
			}
			if(info.userInfo != null && !TextUtils.isEmpty(info.userInfo.level)){
			    ivLevel.setImageResource(BitmapUtil.getCCLevelLv(Integer.parseInt(info
                        .userInfo.level)));
            }
			tvName.setText(info.username);
			// The source text is shown only when come_from_id is not 1 and the string is non-empty
			// and not "null"; otherwise it is cleared. The time is set in both cases.
			if((info.come_from_id != 1) && !"null".equals(info.come_from_str)
					&& info.come_from_str != null && !"".equals(info.come_from_str)) {
				tvTime.setText(info.releaseTime);
				tvComeFrom.setText(info.come_from_str);
			}else {
				tvTime.setText(info.releaseTime);
				tvComeFrom.setText("");
			}
			// Zero counts show blank spaces instead of 0.
			if(Integer.parseInt(mInfo.likeCount) > 0){
				tvZan.setText(info.likeCount);
			}else{
				tvZan.setText(" ");
			}

			if(Integer.parseInt(mInfo.commentCount) > 0){
				tvComment.setText(info.commentCount);
			}else{
				tvComment.setText("  ");
			}
			
			if (info.userInfo != null && info.userInfo.isKol == 1){
				ivIcon.isMastar(true);
			} else {
				ivIcon.isMastar(false);
			}
			
			// The avatar is cleared before the async load. The url check drops results that belong
			// to an item bound earlier.
			ivIcon.setImageBitmap(null);
			loader.loadImage(ivIcon.getHashCode(), info.userImage, Utils.getRealPixel(76), new DnImg.OnDnImgListener(){
				public void onProgress(String url, int downloadedSize, int totalSize) {}
				public void onFinish(String url, String file,Bitmap bmp) {
					if(bmp != null && url.equals(mInfo.userImage)){
						Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bmp);
						ivIcon.setImageBitmap(roundBitmap);
					}
				}
	        });
			
			if(!TextUtils.isEmpty(info.textContent)){
				tvContent.setText(info.textContent);
				// ClickSpanBuilder attaches onSomethingClickListener to the spans it builds in
				// tvContent.
				ClickSpanBuilder.getInstance().build(tvContent).setonClickListener(onSomethingClickListener);
			}else{
				tvContent.setText("");
			}
			
		   	
		   	// Long image: the carousel is hidden and the single image is sized from the item's
		   	// width and height, then loaded at screen width as ARGB_8888. The url check again
		   	// ignores stale downloads.
		   	if(info.isLongImage == 1){
		   		size = Utils.getScreenW();
		   		ish.setVisibility(View.GONE);
		   		ivContentImage.setVisibility(View.VISIBLE);
		   		calculateImageViewWidthAndHeight(info.width, info.height);

		   		loader.loadImage(ivContentImage.hashCode(), info.bigImage, Bitmap.Config.ARGB_8888, size,  new DnImg.OnDnImgListener(){
					public void onProgress(String url, int downloadedSize, int totalSize) {}
					public void onFinish(String url, String file,Bitmap bmp) {
		    			if(bmp != null && url.equals(mInfo.bigImage)){
		    				ivContentImage.setImageBitmap(bmp);
		    			}
		    		}
		        });
			}else{
				ivContentImage.setVisibility(View.GONE);
				ish.setVisibility(View.VISIBLE);
				// With more than one 640 url the carousel scrolls and autoplays; with one it stays
				// still. With no urls setImages is not called, so ish is left as it was.
				if(info.imgUrls_640s != null && info.imgUrls_640s.length > 0){
					ish.setImages(info.imgUrls_640s);
					if(info.imgUrls_640s.length > 1){
						ish.setIsScoll(true);
						ish.play();
					}else{
						ish.setIsScoll(false);
						ish.stop();
					}
				}
			}
		   	
		   	// The float view is removed before it is added again, because a View can have only one
		   	// parent and the same instance is re-added on every bind. The negative top margin
		   	// pulls it 86 real pixels up over the image's bottom edge.
		   	if (!TextUtils.isEmpty(info.loca_summary)){
		   		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP,WC);
				if(ish.getVisibility() == View.VISIBLE){
					p.addRule(RelativeLayout.BELOW, ish.getId());
				}else{
					p.addRule(RelativeLayout.BELOW, ivContentImage.getId());
				}
				p.leftMargin = Utils.getRealPixel(20);
				p.topMargin = -Utils.getRealPixel(86);
				imglayout.removeView(mLocationFloatView);
				imglayout.addView(mLocationFloatView, p);
		   		mLocationFloatView.setVisibility(VISIBLE);
		   		mLocationFloatView.setText(info.loca_summary);
		   	}else{
		   		mLocationFloatView.setVisibility(GONE);
		   	}
		}
	}
}
	
	public void setOnImageClickListener(OnClickListener l){
		this.bigimagelistener = l;
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
    }
	
	public void setPageIn(int pageIn){
		// Decides which statistics ids the click handlers use; see the page constants above.
		page_in = pageIn;
	}
	/**
	 * Scales the height to the screen width: height = screenW / (width/height). Example: 800x4000
	 * on a 1080 screen gives 1080/0.2 = 5400. Float division does not throw: height 0 gives 0,
	 * width 0 gives the maximum int, and both 0 gives 0.
	 */
	private void calculateImageViewWidthAndHeight(int width,int height){
		int screenW = Utils.getScreenW();
		int temp = 0;
		float tempf = 0;
		temp = width;
		tempf = (float)temp/height;
		temp = (int)(screenW/tempf);
		// Caps the height at ten screen heights.
		if(temp > Utils.getScreenH()*10) temp=Utils.getScreenH()*10;
		// These params replace those from initView, so the CENTER_IN_PARENT rule no longer applies
		// to ivContentImage.
		LayoutParams pp = new LayoutParams(screenW, temp);
		ivContentImage.setLayoutParams(pp);
	}
	
	/**
	 * Builds a link style for #topic# spans. A click on one opens the url that mInfo.linkMap holds
	 * for the matched text, provided the text is non-empty and the click check passes.
	 */
	private Link getOpusTopicLinks() {
		Link mentions = new Link(Pattern.compile("#([^#]+)#"));
		mentions.setTextColor(Color.parseColor("#96a8d0"));
		mentions.setUnderlined(false);
		mentions.setHighlightAlpha(0.4f);
		mentions.setOnClickListener(new Link.OnClickListener() {
			public void onClick(String clickedText) {
				if(page_in == OPUS_TOPIC_PAGE){
				}
				
				if(!TextUtils.isEmpty(clickedText) && ViewOnClickAction.viewOnClick(R.integer.好朋友_话题页))
					AppContext.openLink(mInfo.linkMap.get(clickedText));
			}
		});

		return mentions;
	}

	public void setViewPadding(){
		// Removes the 20 real pixel bottom padding that initView put on alayout.
		alayout.setPadding(0, 0, 0, 0);
	}

	// 删除秀成功后回调
    public void setOnOpusBtnClick(OnSomethingClickListener l){
        // DeleteOpusTask calls this listener only after the server reports success.
        this.mOpusDeleteBtnClickListener = l;
    }
	private OnSomethingClickListener mOpusDeleteBtnClickListener;

    private OnSomethingClickListener onSomethingClickListener = new OnSomethingClickListener() {
        @Override
        public void onClick(View v, Object... params) {
            // Opens the clicked span's text as a link when it is non-empty and the click check
            // passes.
            if(!TextUtils.isEmpty(params[0].toString()) && ViewOnClickAction.viewOnClick(R.integer.好朋友_话题页))
                AppContext.openLink(params[0].toString());
        }
    };


	public void setTagHide(){
		// Does nothing visible while tagScrollView is null.
		mHandler.sendEmptyMessage(12);
	}

	public void setContentImageClickable(boolean isClickable){
	}

	/**
	 * Starts or stops carousel autoplay on demand, for example while the view is off screen.
	 */
	public void setIsImgScroll(boolean isScroll){
		if(isScroll){
			ish.play();
		}else{
			ish.stop();
		}
	}
	
	/**
	 * 直接增加或者减少评论数
	 * **/
	public void cmtPlus(boolean isPlus){
		// Changes the stored count by one and redraws it through message 6. Example: "3" minus one
		// gives "2", and "1" minus one gives "0", which shows as blank. A "null" count is treated
		// as 0 first.
		if(mInfo!=null){
			if("null".equals(mInfo.commentCount)) mInfo.commentCount="0";
			if(isPlus)
				mInfo.commentCount = String.valueOf(Integer.parseInt(mInfo.commentCount) + 1);
			else
				mInfo.commentCount = String.valueOf(Integer.parseInt(mInfo.commentCount) - 1);
			mHandler.sendEmptyMessage(6);
		}
	}
    /**
     * 设置作品隐藏
     */
    public void setHide(){
        // Message 5 hides the whole header row with the avatar, name and time.
        mHandler.sendEmptyMessage(5);
    }
	
	/**
	 * Plays the like animation on ivAnim: it rises 120 real pixels, grows from zero scale and
	 * fades in, all at once, then hides again at the end.
	 */
	public void startAnimation(){
		ivAnim.setVisibility(VISIBLE);

		ObjectAnimator tran =ObjectAnimator.ofFloat(ivAnim, "translationY",new float[]{0f, -Utils.getRealPixel(120)});
		tran.setDuration(500);

		ObjectAnimator scaleX = ObjectAnimator.ofFloat(ivAnim, "scaleX", new float[]{0.0f, 1.0f});
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(ivAnim, "scaleY", new float[]{0.0f, 1.0f});

		ObjectAnimator alpha = ObjectAnimator.ofFloat(ivAnim, "alpha", new float[]{0.1f, 1.0f});

		AnimatorSet set = new AnimatorSet();
		set.play(tran).with(alpha).with(scaleX).with(scaleY);
		// The set's duration applies to every child, so it replaces the 500 ms set on tran; all
		// four parts run for 700 ms.
		set.setDuration(700);
		set.start();
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationPause(Animator animation) {
				super.onAnimationPause(animation);
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Hiding at the end means a finished animation leaves nothing on screen; setData
				// also hides ivAnim on every bind.
				ivAnim.setVisibility(GONE);
			}
		});

	}

	/**
	 * 如果需要单独停用ish部件时调用
	 */
	public void shopIgmScroller(){
		// Each of these three methods acts only when ish exists and passes straight through to the
		// carousel.
		if(ish!=null){
			ish.stop();
		}
	}

	public void resumeIgmScroller(){
		if(ish!=null){
			ish.play();
		}
	}

	/**
	 * 关闭ish部件
	 */
	public void closeIgmScroller(){
		if(ish!=null){
			ish.close();
		}
	}

}

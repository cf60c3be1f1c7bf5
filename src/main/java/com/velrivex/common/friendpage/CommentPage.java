/*
 * Shows one item's detail header followed by its paged comment list, plus a bottom input bar for
 * posting comments or replies and a panel for inline emoji and stickers. setParams, setData,
 * setData1 and setData2 all store the item id and call getData. getData starts GetDataTesk, which
 * fills the header on the first load and appends each page of comments to listData; pulling up
 * loads the next page. Posting goes through ReqCommentOpusTask, which adds the new comment locally
 * and records it in newCmtInfos so later page loads drop the server's copy. Several flags are
 * shared across listeners and tasks and decide what the input bar and list do: isComment with
 * cmtBeReply (comment or reply), emojing (panel state), isFirstLoad, mIsToTop and isChanged.
 */
package com.velrivex.common.friendpage;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.PageDataInfo.CmtInfo;
import com.velrivex.common.serverapi.PageDataInfo.CreateCmtResult;
import com.velrivex.common.serverapi.PageDataInfo.OpusDetailData;
import com.velrivex.common.serverapi.PageDataInfo.OpusInfo;
import com.velrivex.common.serverapi.PageDataInfo.ReplyCmtInfo;
import com.velrivex.common.serverapi.PageDataInfo.ResultMessage;
import com.velrivex.common.serverapi.PageDataInfo.SmileyDatas;
import com.velrivex.common.serverapi.PageDataInfo.SmileyInfo;
import com.velrivex.common.serverapi.PageDataInfo.UiCtl;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.ctrls.CustomAlertDialog;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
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
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentPage extends BasePage{

	/**
	 * Shorthands for the two layout-size constants, used by every view built in initView1.
	 */
	private int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	private int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private LinearLayout llayout;
	private RelativeLayout rlayout;
	private LinearLayout alllayout1;
	private LinearLayout llayout2;
	private LinearLayout llayout21;
	
	/** 标题 */
	private TextView tvTitle;
	
	private ImageView btnDelete;
	/** 评论输入框 */
	private EditText etInputCmt;
	/** 评论 */
	private TextView btnComment;
	/** 表情 */
	private ImageView btnEmoji;
	
	private LinearLayout alllayout;
	/** listView*/
	private ListView lvComment;
	
	
	/**
	 * Comment most recently long-pressed; the report, delete and copy actions in showBottom read
	 * this field rather than their own argument, so it must be set before showBottom is called.
	 */
	private PageDataInfo.CmtInfo mCopyInfo;
	/** 返回 */
	private ImageView btnBack;

	private TranslateAnimation tranAnim;

	private MergeAdapter mMergeAdapter;
	/** comment条目的adapter */
	private CommentListAdapter adapter;
	private PullupRefreshListview mListview;
	/** 评论列表数据 */
	private List<PageDataInfo.CmtInfo> listData = new ArrayList<PageDataInfo.CmtInfo>();
	/** 图片loader */
	private ListViewImgLoader mLoader = new ListViewImgLoader();
	private String mArtId;
	/**
	 * Size of listData after the last page that contained comments; pull-up refresh does nothing
	 * while it is 0, so paging only starts once at least one comment has been loaded.
	 */
	private int last = 0;

	private TextView tvCmtTitle;
	private ImageView ivAllIcon;
	/**
	 * Local counter for posted comments, pre-incremented per post, so the first comment posted on
	 * this page gets mCmtid 101, the next 102.
	 */
	private int myCmtId = 100;
	private String mUserId = Configure.getLoginUid();

	/** 评论(true)/回复(false) */
	private boolean isComment = true;
	/**
	 * Set after a successful post; leaving through the back button or onBack then sends
	 * REFRESH_AFTER_CMT with mCurOpusInfo so other pages can update.
	 */
	private boolean isChanged = false;
	/** 评论回复别人 的条目 */
	private PageDataInfo.CmtInfo cmtBeReply;
	/**
	 * Row that was long-pressed; its grey highlight is cleared by the menu actions, the menu's
	 * dismiss listener, the slide-down animation and handler messages 10, 4 and 6.
	 */
	private CommentListItem currentView;

	/**
	 * First non-zero height of listlayout, taken as its height with the keyboard closed;
	 * listlayout.onSizeChanged compares against it to detect the keyboard going away.
	 */
	private int listHight = 0;

	private ImageView mCmtAvatar;

	private OpusDetailMissDefaultView defaultView;
	private LinearLayout mCmtAvatarLayout;

	
	/** 表情相关 */
	private SmileyView1 mSmiley;
	private LinearLayout mSmileyLayout;
	/**
	 * True while the emoji panel is open or about to open; it stops listlayout.onSizeChanged from
	 * switching back to comment mode when the keyboard closes to make room for the panel.
	 */
	private boolean emojing = false;
	private TextView tvLine;
	private ImageView ivLine;
	private LinearLayout detaillayout;
	/**
	 * True until the first page result has been handled; it decides whether a result sets up the
	 * header, jumps to the list, enters reply mode, or instead has duplicates of locally posted
	 * comments removed.
	 */
	private boolean isFirstLoad = true;
	private OpusDetailShowViewV2 mCmtHead;
	/**
	 * Next page number to request; starts at 1 and is incremented only when a page returns at
	 * least one comment.
	 */
	private int curPageNum = 1;
	private PageDataInfo.OpusInfo mCurOpusInfo = null;
	/** 新添加的评论 */
	private List<PageDataInfo.CmtInfo> newCmtInfos = new ArrayList<PageDataInfo.CmtInfo>();
	/**
	 * Message codes: 1 sets the reply hint from cmtBeReply, 2 restores the plain comment hint, 10
	 * clears the long-press highlight, 4 shows msg.obj as a toast and clears it, 6 shows a
	 * report-failure toast and clears it.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				// Long nicknames are cut for the hint: a 12-character name keeps its first 9
				// characters plus an ellipsis, while a name of 9 or fewer is shown whole followed
				// by a colon.
				if (cmtBeReply.nickName.length() > 9) {
					String nickName = cmtBeReply.nickName.substring(0, 9);
					etInputCmt.setHint("回复" + nickName + "…");
				}else {
					etInputCmt.setHint("回复" + cmtBeReply.nickName+":");
				}
			}
			if(msg.what == 2){
				etInputCmt.setHint("请输入评论内容");
			}
			// This else-if chain is separate from the two checks above, so codes 1 and 2 only
			// change the hint and never touch the highlight.
			if(msg.what==10){
				//取消点击的item背景变灰
				adapter.changeBgColor(currentView,false);
			
			}else if(msg.what ==4){
				// A duration argument of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(getContext(), (String)msg.obj, 0).show();
				adapter.changeBgColor(currentView,false);
			}else if(msg.what ==6){
				Toast.makeText(getContext(), "举报失败，请检查网络",0).show();
				adapter.changeBgColor(currentView,false);
			}
			
		};
	};
	/**
	 * When true, the first page load leaves the list at the header instead of jumping to the
	 * comments; setData2 and isToCommentLayout(false) set it.
	 */
	private boolean mIsToTop = false;
	/** 存放删除评论的id */
	private List<String> mDelCmtIds = new ArrayList<String>();
	/** 如果图片加载框出来了 */
	private boolean isBigImageShow = false;
	/** 被删除的评论 */
	private PageDataInfo.CmtInfo deletedCmt;
	
	/**
	 * Every constructor runs initialize, so views, listeners and emoji data exist as soon as the
	 * page is created.
	 */
	public CommentPage(Context context) {
		super(context);
		initialize(context);
	}

	public CommentPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public CommentPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * Loads page 1 without touching mIsToTop or reply state, so the default jump to the comments
	 * applies.
	 */
	public void setData(String id){
		mArtId = id;
		getData(id,1);
	}
	
	/**
	 * Reads art_id always; the presence of send_user_id alone selects reply mode, taking cmt_id
	 * and user_name as the reply target, otherwise the page opens at the top.
	 */
	@Override
	public void setParams(HashMap<String, String> prms) {
		super.setParams(prms);
		mArtId = prms.get("art_id");
		if (prms.containsKey("send_user_id")) {
			String cmtId = prms.get("cmt_id");
			String send_user_id = prms.get("send_user_id");
			String user_name = prms.get("user_name");
			setData1(mArtId,send_user_id,user_name,cmtId);
		}else {
			setData2(mArtId);
		}
	}
	
	/**
	 * 新版页面打开时用：true 为加载后滚到评论列表（默认），false 为停在作品顶部（同 setData2）
	 */
	public void isToCommentLayout(boolean toCmt){
		mIsToTop = !toCmt;
	}

	/**
	 * 刷新到最顶部的评论页面
	 * @param id
	 */
	public void setData2(String id){
		// The flag is read only when the first page arrives in GetDataTesk.onPostExecute, so
		// setting it here is enough to keep the view at the header.
		mIsToTop = true;
		mArtId = id;
		getData(id,1);
	}
	/**
	 * 设置要回复的评论，加载后直接进入回复状态
	 * @param id
	 */
	public void setData1(String id,String to_user_id,String to_user_name,String cmtId){
		mArtId = id;
		// Only artId, userId, nickName and cmtId are filled; that is all the first-load reply
		// setup, the hint in message 1, the self-reply check and ReqCommentOpusTask read from it.
		cmtBeReply = new CmtInfo();
		cmtBeReply.artId = id;
		cmtBeReply.userId = to_user_id;
		cmtBeReply.nickName = to_user_name;
		cmtBeReply.cmtId = cmtId;
		getData(id,1);
	}
	
	/**
	 * Order matters: listeners are attached to views created in initView1, and initData fills
	 * mSmiley, which initView1 creates.
	 */
	private void initialize(Context context){
		TongJi.add_using_count_id(R.integer.好朋友_详情页);
		this.setBackgroundColor(0xfff0f0f0);
		initView1(context);
		initListener(context);
		TranslateAnimation doInAnimation = Utils.doInAnimation();
		startAnimation(doInAnimation);
		initData();
	}
	
	/**
	 * Builds a vertical column of title bar, a weighted list area, a divider, the input bar and
	 * the hidden emoji panel, with defaultView layered over everything below the title. The merged
	 * list shows the header (detaillayout), then the "all comments" bar (alllayout), then the
	 * comment rows, so comment index i sits at merged position i + 2; the scroll calls elsewhere
	 * rely on this.
	 */
	@SuppressWarnings("deprecation")
	private void initView1(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		/**拟定最底部的整体布局*/
		llayout = new LinearLayout(context);
		RelativeLayout.LayoutParams llayoutParams = new RelativeLayout.LayoutParams(MP, MP);
			llayout.setOrientation(LinearLayout.VERTICAL);
			llayout.setLayoutParams(llayoutParams);
		mMergeAdapter = new MergeAdapter();
		/**拟定标题栏的布局*/
		rlayout = new RelativeLayout(context);
		// Title bar height of 96 scaled pixels; defaultView uses the same value as its top margin
		// so the title bar stays uncovered.
		RelativeLayout.LayoutParams rlayoutParams = new RelativeLayout.LayoutParams(MP,Utils.getRealPixel(96));
			rlayout.setBackgroundColor(Color.WHITE);
			rlayout.setLayoutParams(rlayoutParams);
		/**创建标题文字TextView*/	
		tvTitle = new TextView(context);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(MP, WC);
			tvTitle.setText("详情");
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tvTitle.setTextColor(0xff666666);
			titleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			tvTitle.setGravity(Gravity.CENTER);
		rlayout.addView(tvTitle,titleParams);
		/**创建返回按钮ImageView*/
		btnBack = new ImageView(context);
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(WC, WC);
			btnParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			btnBack.setImageResource(R.drawable.framework_back_btn);
		rlayout.addView(btnBack,btnParams);
		/**创建删除按钮ImageView*/
		btnDelete =new ImageView(context);
		RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(WC, WC);
			deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			deleteParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			btnDelete.setImageResource(R.drawable.framework_image_delete_seletor);
			btnDelete.setBackgroundColor(0x00ffffff);
			btnDelete.setVisibility(View.GONE);
		rlayout.addView(btnDelete,deleteParams);
		llayout.addView(rlayout);
		
		detaillayout = new LinearLayout(context);
		detaillayout.setPadding(0, Utils.getRealPixel(20), 0, 0);
		mCmtHead = new OpusDetailShowViewV2(context);
		RelativeLayout.LayoutParams detaillayoutParams = new RelativeLayout.LayoutParams(MP, WC);
			mCmtHead.setViewPadding();
			detaillayout.addView(mCmtHead,detaillayoutParams);
			// First row of the merged list, so it is position 0.
			mMergeAdapter.addView(detaillayout);
		
		alllayout = new LinearLayout(context);
		alllayout.setOrientation(LinearLayout.HORIZONTAL);
		alllayout.setBackgroundColor(0xfff0f0f0);
		LinearLayout.LayoutParams llParams0 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(100));
		
		alllayout1 = new LinearLayout(context);
		alllayout1.setOrientation(LinearLayout.HORIZONTAL);
		alllayout1.setBackgroundColor(0xfff7f7f7);
		alllayout1.setLayoutParams(llParams0);
			/**创建全部评论 图标ImageView*/
			ivAllIcon = new ImageView(context);
			LinearLayout.LayoutParams allIconParams = new LinearLayout.LayoutParams(WC,Utils.getRealPixel(50));
				ivAllIcon.setImageResource(R.drawable.comment_all_icon);
				ivAllIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				allIconParams.leftMargin = Utils.getRealPixel(26);
				allIconParams.gravity = Gravity.CENTER_VERTICAL;
			alllayout1.addView(ivAllIcon, allIconParams);
			/**创建全部评论TextView*/
			LinearLayout.LayoutParams llParams2 = new LinearLayout.LayoutParams(WC, WC);
			tvCmtTitle = new TextView(context);
			tvCmtTitle.setText("全部评论");
				llParams2.leftMargin = Utils.getRealPixel(12);
				llParams2.gravity =Gravity.CENTER_VERTICAL;
				tvCmtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				tvCmtTitle.setTextColor(0xff4c4c4c);
			alllayout1.addView(tvCmtTitle,llParams2) ;
			
		alllayout.addView(alllayout1);
		// Second row (position 1); ReqCommentOpusTask and GetDataTesk toggle it with setActive
		// depending on whether any comments exist.
		mMergeAdapter.addView(alllayout);
		
		// 创建listview
		lvComment = new ListView(context);
		RelativeLayout.LayoutParams lvParams = new RelativeLayout.LayoutParams(MP, MP);
			lvComment.setDivider(null);
			lvComment.setBackgroundResource(R.drawable.comment_bg);
			adapter = new CommentListAdapter(getContext(), listData);
			lvComment.setAdapter(adapter);
		
		// Added after the two header views, which is why comment rows start at merged position 2.
		mMergeAdapter.addAdapter(adapter);
		
		
		// Detects the keyboard closing from this container's size: it first records the starting
		// height, and when the height grows back to exactly that value while the emoji panel is
		// not opening, it returns to plain comment mode. Example: 1000 at start, 600 with the
		// keyboard open, back to 1000 resets the hint via message 2.
		listlayout = new LinearLayout(context){
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				if(listHight==0)
					listHight = h;
				if(h>oldh&&h==listHight&&!emojing){
					isComment=true;
					mHandler.sendEmptyMessage(2);
				}
			}
		};
		
		// Zero height with weight 1 makes the list take whatever space is left between the title
		// bar and the input bar, so the input bar stays on screen.
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(MP, 0);
			listParams.weight = 1;
			listlayout.setBackgroundColor(0xfff0f0f0);
			listlayout.setOrientation(LinearLayout.VERTICAL);
			listlayout.setLayoutParams(listParams);
		mListview = new PullupRefreshListview(context);
		LinearLayout.LayoutParams listviewParams = new LinearLayout.LayoutParams(MP, MP);
			// The pull-up list shows the merged adapter, not the comment adapter directly.
			mListview.setAdapter(mMergeAdapter);
			mListview.setDivider(null);
		listlayout.addView(mListview,listviewParams);
		llayout.addView(listlayout);
		
		/** TextView 分割线 */
		tvLine = new TextView(context);
		LinearLayout.LayoutParams llParams4 = new LinearLayout.LayoutParams(MP, 1);
			tvLine.setBackgroundColor(0xffcccccc);
		llayout.addView(tvLine, llParams4);
		
		llayout2 = new LinearLayout(context);
		LinearLayout.LayoutParams llParams5 = new LinearLayout.LayoutParams(MP, WC);
			llayout2.setGravity(Gravity.CENTER);
			llayout2.setBackgroundColor(0xfffafafa);
			llayout2.setOrientation(LinearLayout.HORIZONTAL);
			llayout2.setLayoutParams(llParams5);
		llayout.addView(llayout2);
			/**创建头像-----*/
			/**加入一个线性布局在其中加入头像ImageView---*/
			mCmtAvatarLayout = new LinearLayout(context);
			// A fixed 99-pixel height with bottom gravity keeps the avatar pinned to the bottom
			// edge while the text box grows up to four lines.
			LinearLayout.LayoutParams cmtAvatarLayoutParams = new LinearLayout.LayoutParams(WC, Utils.getRealPixel(99));
				//需要将布局整体内容置低，必须设置cmtAvatarLayoutParams.gravity
				cmtAvatarLayoutParams.gravity = Gravity.BOTTOM;
				mCmtAvatarLayout.setGravity(Gravity.BOTTOM);
				mCmtAvatarLayout.setOrientation(LinearLayout.HORIZONTAL);
			llayout2.addView(mCmtAvatarLayout,cmtAvatarLayoutParams);
			/**创建ImageView头像*/
			mCmtAvatar = new ImageView(context);
			LinearLayout.LayoutParams cmtAvatarParams = new LinearLayout.LayoutParams(Utils.getRealPixel(76),Utils.getRealPixel(76));
				cmtAvatarParams.leftMargin = Utils.getRealPixel(30);
				cmtAvatarParams.bottomMargin = Utils.getRealPixel(10);
			mCmtAvatarLayout.addView(mCmtAvatar, cmtAvatarParams);
			
			/**加载评论EditText布局*/
			etInputCmt = (EditText) inflater.inflate(R.layout.custom_edittext, null);
			// Width 0 with weight 1 lets the text box fill the space between the avatar and the
			// buttons.
			LinearLayout.LayoutParams inputCmtParams = new LinearLayout.LayoutParams(0, WC);
				inputCmtParams.weight = 1;
				inputCmtParams.gravity = Gravity.CENTER;
				etInputCmt.setHint("请输入评论内容");
				etInputCmt.setMaxLines(4);
				etInputCmt.setPadding(Utils.getRealPixel(20), Utils.getRealPixel(10), 0, Utils.getRealPixel(10));
			llayout2.addView(etInputCmt,inputCmtParams);
			
			/**创建按钮布局*/
			llayout21 = new LinearLayout(context);
			LinearLayout.LayoutParams llParams8 = new LinearLayout.LayoutParams(WC, Utils.getRealPixel(99));
				llParams8.gravity = Gravity.BOTTOM;
				llayout21.setGravity(Gravity.BOTTOM);
				llayout21.setOrientation(LinearLayout.HORIZONTAL);
			llayout2.addView(llayout21,llParams8);
			/**创建表情图标ImageView*/
			btnEmoji = new ImageView(context);
			LinearLayout.LayoutParams btnEmojiParams = new LinearLayout.LayoutParams(WC, WC);
				btnEmojiParams.gravity = android.view.Gravity.CENTER;
				btnEmoji.setImageResource(R.drawable.framework_emoji_icon_selector);
			llayout21.addView(btnEmoji, btnEmojiParams);
			/**创建发送按钮TextView*/
			btnComment = new TextView(context);
			LinearLayout.LayoutParams btnCommentParams = new LinearLayout.LayoutParams(WC, WC);
				btnCommentParams.rightMargin = Utils.getRealPixel(20);
				btnCommentParams.leftMargin = Utils.getRealPixel(10);
				// Starts half transparent; the TextWatcher in initListener raises it to fully
				// opaque once the box holds any text.
				btnComment.setAlpha(0.5f);
				btnComment.setGravity(Gravity.CENTER);
				btnComment.setText("发送");
				btnComment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				btnComment.setTextColor(0xffffffff);
				btnComment.setBackgroundResource(R.drawable.chatpage_send_btn_bg);
				
			llayout21.addView(btnComment, btnCommentParams);
			
			
			/**加载表情布局*/
			mSmileyLayout = new LinearLayout(context);
			// Hidden until the emoji button opens it; every path that closes it also resets the
			// emoji button image.
			mSmileyLayout.setVisibility(View.GONE);
			RelativeLayout.LayoutParams mSmileyLayoutParams = new RelativeLayout.LayoutParams(MP, WC);
				mSmileyLayoutParams.topMargin=5;
				mSmileyLayout.setOrientation(LinearLayout.VERTICAL);
				mSmileyLayout.setLayoutParams(mSmileyLayoutParams);
			llayout.addView(mSmileyLayout);
				/**加入图片ImageView*/
				ivLine = new ImageView(context);
				LinearLayout.LayoutParams ivLineParams = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(1));
					ivLine.setBackgroundColor(0xffe5e5e5);
				mSmileyLayout.addView(ivLine,ivLineParams);
				/**加载SmileyView类*/
				mSmiley = new SmileyView1(context);
				LinearLayout.LayoutParams mSmileyParams = new LinearLayout.LayoutParams(MP,MP);
				mSmileyLayout.addView(mSmiley,mSmileyParams);
		// Only llayout and defaultView are direct children of the page.
		addView(llayout);
		
		/**加载默认显示界面*/
		defaultView = new OpusDetailMissDefaultView(context);
		RelativeLayout.LayoutParams defaultLLayoutParams = new RelativeLayout.LayoutParams(MP, MP);
			// Shown only when the server returns a non-zero code for the item.
			defaultLLayoutParams.topMargin = Utils.getRealPixel(96);
			defaultView.setVisibility(View.GONE);
		addView(defaultView,defaultLLayoutParams);
		
	};
	
	


	/**
	 * Wires all user input. Posting, emoji choice and comment taps all change isComment,
	 * cmtBeReply and emojing, which the send path and the size-change callbacks read later.
	 */
	private void initListener(Context context){
		//设置监听器--设置上拉刷新
		mListview.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			@Override
			public void onPullupRefresh() {
				// last is non-zero only after a page with comments, so an empty first load never
				// pages.
				if(last!=0){
					// Clearing the flag makes GetDataTesk keep the existing header and remove
					// duplicates of comments posted here.
					isFirstLoad = false;
					getData(mArtId,curPageNum);
					mListview.isLoadingMore();
				}
			}
		});
		
		//EditText监听
		etInputCmt.setImeOptions(EditorInfo.IME_ACTION_SEND);
		
		//点赞操作
		mCmtHead.setOnZanClickListener(new OnZanClickListener() {
			
			@Override
			public void onZanClick(Object info, int isLike) {
				// likeCount is held as a string, so it is parsed, adjusted and turned back into a
				// string: "12" with isLike 1 becomes "13", with any other value "11". It needs
				// mCurOpusInfo to be loaded.
				if(isLike==1){
					mCurOpusInfo.likeCount= Integer.parseInt(mCurOpusInfo.likeCount)+1+"";
				}else {
					mCurOpusInfo.likeCount= Integer.parseInt(mCurOpusInfo.likeCount)-1+"";
				}
				mCurOpusInfo.isLike = isLike;
				
			}
		});
		//lv是placeview的listview
		mListview.setOnTouchListener(new OnTouchListener() {
			
			// Any touch on the list hides the keyboard. If the emoji panel was open it is closed
			// and the touch is consumed (true) so that gesture does not also scroll or click the
			// list; otherwise false lets the list handle it.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//触碰时关闭软键盘
				boolean on_touch = false;
				
				Utils.hideInput(AppContext.activity());
				if(mSmileyLayout.getVisibility()==View.VISIBLE){
					emojing = false;
					on_touch = true;
					btnEmoji.setImageResource(R.drawable.framework_emoji_icon_selector);
					mSmileyLayout.setVisibility(GONE);
				}
				
				return on_touch;
			}
		});
		
		// Tapping a header image slides the title bar up and records that the large image is
		// showing.
		mCmtHead.setOnImageClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isBigImageShow = true;
				doHideTitlebarAnim();
			}
		});
		
		//发送按钮监听
		btnComment.setOnClickListener(new OnClickListener() {
			
			// Text is trimmed for the empty check and for sending, but the 1000 limit is checked
			// on the untrimmed text. Comment mode posts to mArtId; reply mode posts to the reply
			// target's artId and refuses replies to the user's own comment. Type "1" marks a text
			// comment.
			@Override
			public void onClick(View v) {
				Utils.hideInput(AppContext.activity());
				String toString = etInputCmt.getText().toString().trim();
				if(TextUtils.isEmpty(toString)){
					DialogUtils.showToast(getContext(), "请输入评论内容", 0, 0);
					return;
				}
				
				// Example: 1001 characters is rejected with a toast and nothing is sent.
				if(etInputCmt.getText().length()>1000){
					DialogUtils.showToast(getContext(), "字数超过限制", 0, 0);
					return;
				}
				
				
				if(isComment){
					new ReqCommentOpusTask(mArtId, toString ,"1",null).execute();
				}else {
					// mUserId is read once when the page is created, so this compares against the
					// login at that time.
					if(mUserId.equals(cmtBeReply.userId)){
						DialogUtils.showToast(getContext(), "不能回复自己", 0, 0);
						return;
					}
					new ReqCommentOpusTask(cmtBeReply.artId, toString ,"1",cmtBeReply).execute();
				}
				// The header count goes up before the server answers; ReqCommentOpusTask calls
				// cmtPlus(false) on a null or failed result to take it back.
				mCmtHead.cmtPlus(true);
				etInputCmt.setText("");
				mSmileyLayout.setVisibility(GONE);
				btnEmoji.setImageResource(R.drawable.framework_emoji_icon_selector);
			}
		});
		//返回按钮监听
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is set before closing, and the refresh event is sent only if a comment
				// was posted.
				setTag(true);
				Utils.hideInput(AppContext.activity());
				IPage page = CommentPage.this;
				AppContext.close(page);
				if(isChanged){
					Event.sendEvent(EventId.REFRESH_AFTER_CMT, mCurOpusInfo);
				}
			}
		});
		btnEmoji.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the panel. Closing it shows the keyboard again after 150 ms. Opening it
				// hides the keyboard and sets emojing right away, so the resize caused by the
				// keyboard closing does not reset reply mode; the panel is shown 200 ms later,
				// once the keyboard is gone.
				if(emojing){
					mSmileyLayout.setVisibility(GONE);
					
					btnEmoji.setImageResource(R.drawable.framework_emoji_icon_selector);
					
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							Utils.showInput(etInputCmt);
						}
					}, 150);
				}else{
					Utils.hideInput(AppContext.activity());
					etInputCmt.requestFocus();
					emojing = true;
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							btnEmoji.setImageResource(R.drawable.selector_framework_emoji_icon_choosed);
							mSmileyLayout.setVisibility(VISIBLE);
						}
					}, 200);
				}
				
			}
		});
		
		// Only onTextChanged is used: the send button is fully opaque when the box has text and
		// half transparent when it is empty.
		etInputCmt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(etInputCmt.getText().length()>0){
					btnComment.setAlpha(1f);
				}else {
					btnComment.setAlpha(0.5f);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});

		//表情监听
		mSmiley.setOnItemChooseListener(new OnSmileyItemChooseListener() {

			// Stickers are posted at once as type "2", with the sticker's resName as content,
			// using the same comment or reply target rules as the send button. The panel then
			// closes and the page returns to plain comment mode.
			@Override
			public void onItemChoose(EmojiInfo u) {
				btnEmoji.setImageResource(R.drawable.framework_emoji_icon_selector);
				mSmileyLayout.setVisibility(GONE);
				emojing = false;
				
				if(isComment){
					new ReqCommentOpusTask(mArtId, u.resName ,"2",null).execute();
				}else {
					if(mUserId.equals(cmtBeReply.userId)){
						DialogUtils.showToast(getContext(), "不能回复自己", 0, 0);
						return;
					}
					new ReqCommentOpusTask(cmtBeReply.artId, u.resName ,"2",cmtBeReply).execute();
				}
				mCmtHead.cmtPlus(true);
				etInputCmt.setText("");
				isComment=true;
				mHandler.sendEmptyMessage(2);
			}

			@Override
			public void onClickDel() {

			}
		});
		
		// Inline emoji do not post anything; they are inserted into the text box at the cursor and
		// the panel stays open.
		mSmiley.setOnEmojiChooseListener(new OnSmileyItemChooseListener() {
			
			@Override
			public void onItemChoose(EmojiInfo u) {
				
				emojing = true;
				
				// getSelectionStart gives the cursor position, so the emoji is inserted there
				// rather than appended; 34 is passed to SmileyParser.replaceEmoji along with the
				// name.
				int index = etInputCmt.getSelectionStart();
				Editable editable = etInputCmt.getText();
				SmileyParser sp = new SmileyParser(getContext());
				editable.insert(index, sp.replaceEmoji(u.resName, 34));
			}
			
			@Override
			public void onClickDel() {
				// The panel's delete key sends a DEL key-down to the text box, so it removes one
				// character as the keyboard's delete would; nothing happens when the box is empty.
				String msg = etInputCmt.getText().toString();
				if(msg!=null&&msg.length()>0){
					etInputCmt.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
				}
			}
		});
		// Tapping the text box closes the emoji panel so the keyboard can take its place.
		etInputCmt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSmileyLayout.setVisibility(GONE);
				btnEmoji.setImageResource(R.drawable.framework_emoji_icon_selector);
			}
		});
		
		//删除监听
		btnDelete.setOnClickListener(new OnClickListener() {
			
			// Deleting the item takes two steps, a bottom menu and then a confirm dialog. The
			// delete button is made unclickable while DeleteOpusTask runs and is enabled again in
			// its onPostExecute.
			@Override
			public void onClick(View v) {
				final BottomDialogPage page = new BottomDialogPage(getContext());//底部弹出的dialog
				page.addCustomBtn("删除", false, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AppContext.close(page);
						//弹出dialog 确定删除警告
						final CustomAlertDialog dialog = new CustomAlertDialog(getContext());
						dialog.setInfomationDialog(true);
						dialog.setText("", "确定删除此秀");
						dialog.setPositiveButton("确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										btnDelete.setClickable(false);
									}
								});
								// Parameter order is user id then item id, which is the order
								// DeleteOpusTask passes to ReqData.reqDeleteOpus.
								new DeleteOpusTask().execute(mUserId,mArtId);
							}});
						dialog.setNegativeButton("取消", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
							}
						});
						dialog.show();
					}
				});
				//页面弹入
				AppContext.popup(page);
				
			}
		});
		//点击作品按钮，将页面关闭
		mCmtHead.setOnOpusBtnClick(new OnSomethingClickListener() {
			
			// Tapping the item button in the header closes this page.
			@Override
			public void onClick(View v,Object... info) {
				IPage page = CommentPage.this;
				AppContext.close(page);
			}
		});
		
		//点击评论条目，进入回复状态
		adapter.setOnContentClickListener(new CommentListAdapter.OnContentClick() {
			
			// Tapping a comment switches to reply mode aimed at it. The hint is set through
			// message 1, the keyboard is brought up and the emoji panel closed. After 200 ms the
			// list scrolls to index + 2, because the header and the "all comments" bar come before
			// the comment rows.
			@Override
			public void onContentClick(View v,final PageDataInfo.CmtInfo info,final int index) {
				cmtBeReply = info;
				mHandler.sendEmptyMessage(1);
				isComment=false;
				//输入框获取焦点并弹出键盘
				showSoftKeyBoard(etInputCmt, true);
				btnEmoji.setImageResource(R.drawable.framework_emoji_icon_selector);
				mSmileyLayout.setVisibility(GONE);
				
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mListview.smoothScrollToPosition(index+2);
					}
				}, 200);
				
			}
		});
		
		//item条目长按，设置删除
		adapter.setOnContentLongClickListener(new CommentListAdapter.OnContendLongClickListener() {
			// The view passed in is cast to CommentListItem so it can be highlighted; the comment
			// is stored in mCopyInfo before showBottom, because the menu actions read it from
			// there.
			@Override
			public void onContentLongClick(View v,final PageDataInfo.CmtInfo info) {
				currentView = (CommentListItem)v;
				//当前item变色
				adapter.changeBgColor(currentView,true);
				
				mCopyInfo = info;
				
				showBottom(info);
				
			}
			
		});
		
		
	}
	
	
	/**
	 * Builds the emoji panel's sets in display order: a first entry holding only an icon, then
	 * each image set split into two pages, the first 8 entries and the rest, with both pages
	 * sharing one bottom icon. Example: a set of 20 gives pages of 8 and 12; a set of 5 gives 5
	 * and an empty second page. At the end the whole structure goes to mSmiley with the shared
	 * image loader.
	 */
	private void initData() {
		SmileyInfo emoInfos = new SmileyInfo();
      	emoInfos.SmileyInfos = new ArrayList<SmileyDatas>();
      	
      	/**------------------------------------表情数据----------------------------------------*/
      	SmileyParser sp = new SmileyParser(getContext());
      	
      	/** 添加通用表情datas*/
      	SmileyDatas emojiSmileyDatas = new SmileyDatas();
      	emojiSmileyDatas.bottomIconId = R.drawable.chat_page_emoji_choose_btn;
      	emoInfos.SmileyInfos.add(emojiSmileyDatas);
      	
      	/** 添加 bm 表情datas*/
      	SmileyDatas bmOneDatas = new SmileyDatas();
      	SmileyDatas bmTwoDatas = new SmileyDatas();
		// Entries with one particular resName are removed from this set before it is split into
		// pages.
		ArrayList<EmojiInfo> bmEmojis = sp.readBmExpression();
		for (int i = 0; i < bmEmojis.size(); i++) {
			if ("[喵会玩]".equals(bmEmojis.get(i).resName)) {
				bmEmojis.remove(i);
			}
		}
		bmOneDatas.bottomIconId = R.drawable.comment_page_bm_choose_btn;
		bmTwoDatas.bottomIconId = R.drawable.comment_page_bm_choose_btn;
		
      	for (int i = 0; i < bmEmojis.size(); i++) {
      		if (i < 8) {
      			bmOneDatas.localSmileyDatas.add(bmEmojis.get(i));
			}else {
				bmTwoDatas.localSmileyDatas.add(bmEmojis.get(i));
			}
		}
      	emoInfos.SmileyInfos.add(bmOneDatas);
      	emoInfos.SmileyInfos.add(bmTwoDatas);
      	
      	/**添加 qt 表情datas*/
      	SmileyDatas qj1OneDatas = new SmileyDatas();
      	SmileyDatas qj1TwoDatas = new SmileyDatas();
      	ArrayList<EmojiInfo> mEmojis6 = sp.readComstom9Expression();
      	qj1OneDatas.bottomIconId = R.drawable.comment_page_qt_choose_btn;
      	qj1TwoDatas.bottomIconId = R.drawable.comment_page_qt_choose_btn;
      	
		for (int i = 0; i < mEmojis6.size(); i++) {
			if (i < 8) {
				qj1OneDatas.localSmileyDatas.add(mEmojis6.get(i));
			}else {
				qj1TwoDatas.localSmileyDatas.add(mEmojis6.get(i));
			}
		}
		emoInfos.SmileyInfos.add(qj1OneDatas);
		emoInfos.SmileyInfos.add(qj1TwoDatas);
		
		/**添加 qr 表情datas*/
      	SmileyDatas qj2OneDatas = new SmileyDatas();
      	SmileyDatas qj2TwoDatas = new SmileyDatas();
		ArrayList<EmojiInfo> mEmojis5 = sp.readComstom8Expression();
		qj2OneDatas.bottomIconId = R.drawable.comment_page_qr_choose_btn;
		qj2TwoDatas.bottomIconId = R.drawable.comment_page_qr_choose_btn;
      	for (int i = 0; i < mEmojis5.size(); i++) {
      		if (i < 8) {
      			qj2OneDatas.localSmileyDatas.add(mEmojis5.get(i));
			}else {
				qj2TwoDatas.localSmileyDatas.add(mEmojis5.get(i));
			}
		}
      	emoInfos.SmileyInfos.add(qj2OneDatas);
      	emoInfos.SmileyInfos.add(qj2TwoDatas);
      	 
      	/**添加 rb 表情datas*/
      	SmileyDatas dd1OneDatas = new SmileyDatas();
      	SmileyDatas dd2TwoDatas = new SmileyDatas();
		ArrayList<EmojiInfo> mEmojis4 = sp.readComstom6Expression();
		dd1OneDatas.bottomIconId = R.drawable.comment_page_rb_choose_btn;
		dd2TwoDatas.bottomIconId = R.drawable.comment_page_rb_choose_btn;
      	for (int i = 0; i < mEmojis4.size(); i++) {
      		if (i < 8) {
      			dd1OneDatas.localSmileyDatas.add(mEmojis4.get(i));
			}else {
				dd2TwoDatas.localSmileyDatas.add(mEmojis4.get(i));
			}
		}
      	emoInfos.SmileyInfos.add(dd1OneDatas);
      	emoInfos.SmileyInfos.add(dd2TwoDatas);
      	/**添加 ren2 表情datas*/
      	ArrayList<EmojiInfo> mEmojis3 = sp.readRen2Expression();
      	SmileyDatas ren2OneDatas = new SmileyDatas();
      	SmileyDatas ren2TwoDatas = new SmileyDatas();
      	ren2OneDatas.bottomIconId = R.drawable.comment_page_ren2_choose_btn;
      	ren2TwoDatas.bottomIconId = R.drawable.comment_page_ren2_choose_btn;
      	for (int i = 0; i < mEmojis3.size(); i++) {
      		if (i < 8) {
      			ren2OneDatas.localSmileyDatas.add(mEmojis3.get(i));
			}else {
				ren2TwoDatas.localSmileyDatas.add(mEmojis3.get(i));
			}
		}
      	emoInfos.SmileyInfos.add(ren2OneDatas);
      	emoInfos.SmileyInfos.add(ren2TwoDatas);
      	/**添加 ren1 表情datas*/
      	ArrayList<EmojiInfo> mEmojis2 = sp.readRen1Expression();
      	SmileyDatas ren1OneDatas = new SmileyDatas();
      	ren1OneDatas.bottomIconId = R.drawable.comment_page_ren1_choose_btn;
      	SmileyDatas ren1TwoDatas = new SmileyDatas();
      	ren1TwoDatas.bottomIconId = R.drawable.comment_page_ren1_choose_btn;
      	for (int i = 0; i < mEmojis2.size(); i++) {
      		if (i < 8) {
      			ren1OneDatas.localSmileyDatas.add(mEmojis2.get(i));
			}else {
				ren1TwoDatas.localSmileyDatas.add(mEmojis2.get(i));
			}
		}
      	emoInfos.SmileyInfos.add(ren1OneDatas);
      	emoInfos.SmileyInfos.add(ren1TwoDatas);
      	/**添加 nd 表情datas*/
      	SmileyDatas nd1OneDatas = new SmileyDatas();
      	SmileyDatas nd1TwoDatas = new SmileyDatas();
		ArrayList<EmojiInfo> mEmojis = sp.readComstom5Expression();
		nd1OneDatas.bottomIconId = R.drawable.comment_page_nd_choose_btn;
		nd1TwoDatas.bottomIconId = R.drawable.comment_page_nd_choose_btn;
      	for (int i = 0; i < mEmojis.size(); i++) {
      		if (i < 8) {
      			nd1OneDatas.localSmileyDatas.add(mEmojis.get(i));
			}else {
				nd1TwoDatas.localSmileyDatas.add(mEmojis.get(i));
			}
			
		}
      	emoInfos.SmileyInfos.add(nd1OneDatas);
      	emoInfos.SmileyInfos.add(nd1TwoDatas);
      	
      	/**添加 pz 表情datas*/
      	SmileyDatas pz1OneDatas = new SmileyDatas();
      	SmileyDatas pz1TwoDatas = new SmileyDatas();
		ArrayList<EmojiInfo> mEmojis8 = sp.readComstom11Expression();
		pz1OneDatas.bottomIconId = R.drawable.comment_page_pz_choose_btn;
		pz1TwoDatas.bottomIconId = R.drawable.comment_page_pz_choose_btn;
      	for (int i = 0; i < mEmojis8.size(); i++) {
      		if (i < 8) {
      			pz1OneDatas.localSmileyDatas.add(mEmojis8.get(i));
			}else {
				pz1TwoDatas.localSmileyDatas.add(mEmojis8.get(i));
			}
		}
      	emoInfos.SmileyInfos.add(pz1OneDatas);
      	emoInfos.SmileyInfos.add(pz1TwoDatas);
      	 
      	/**添加 自定义表情datas*/
      	SmileyDatas tm1OneDatas = new SmileyDatas();
      	SmileyDatas tm1TwoDatas = new SmileyDatas();
		// The custom set comes back as an array, so it is first copied into a list and then split
		// like the others.
		ArrayList<EmojiInfo> mEmojis7 = new ArrayList<EmojiInfo>();
		EmojiInfo[] customExpression = sp.readCustomExpression();
		for (int j = 0; j < customExpression.length; j++) {
			mEmojis7.add(customExpression[j]);
		}
		tm1OneDatas.bottomIconId = R.drawable.comment_page_tm_choose_btn;
		tm1TwoDatas.bottomIconId = R.drawable.comment_page_tm_choose_btn;
      	for (int i = 0; i < mEmojis7.size(); i++) {
      		if (i < 8) {
      			tm1OneDatas.localSmileyDatas.add(mEmojis7.get(i));
			}else {
				tm1TwoDatas.localSmileyDatas.add(mEmojis7.get(i));
			}
		}
      	emoInfos.SmileyInfos.add(tm1OneDatas);
      	emoInfos.SmileyInfos.add(tm1TwoDatas);
      	
      	/**添加 xm 表情datas*/
      	SmileyDatas xm1OneDatas = new SmileyDatas();
      	SmileyDatas xm1TwoDatas = new SmileyDatas();
		ArrayList<EmojiInfo> mEmojis9 = sp.readComstom10Expression();
		xm1OneDatas.bottomIconId = R.drawable.comment_page_xm_choose_btn;
		xm1TwoDatas.bottomIconId = R.drawable.comment_page_xm_choose_btn;
     	for (int i = 0; i < mEmojis9.size(); i++) {
     		if (i < 8) {
     			xm1OneDatas.localSmileyDatas.add(mEmojis9.get(i));
			}else {
				xm1TwoDatas.localSmileyDatas.add(mEmojis9.get(i));
			}
		}
      	emoInfos.SmileyInfos.add(xm1OneDatas);
      	emoInfos.SmileyInfos.add(xm1TwoDatas);
      	
      	/**********************************************************************************************/
      	mSmiley.setData(emoInfos, mLoader);
	}


	/**
	 *  点击条目显示更多菜单
	 * @param info 被点击的条目信息
	 */
	private void showBottom(CmtInfo info) {
		// Builds the long-press menu: "report" only when the comment's user id differs from the
		// logged-in user, "delete" only when uiCtl.delBtnStatus is "1", and "copy" only when
		// mCopyInfo.type is not "2", since sticker comments carry no text to copy.
		if(info==null){
			return;
		}
		final BottomPopuWindow window = new BottomPopuWindow(getContext());
		//(info内容  不是自己) 举报
		if(!info.userId.equals(Configure.getLoginUid())){
			window.addCustomBtn("举报内容", false, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					window.dismiss();
					adapter.changeBgColor(currentView,false);
					// Reporting opens the web page and has it load the complaint URL that
					// ReqData.complain builds from the comment id and item id.
					IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_WEB, getContext());
					AppContext.popup(loadPage, true);
					loadPage.callMethod("loadUrl", ReqData.complain("article_comm_complain", mCopyInfo.cmtId,mCopyInfo.artId));
				}
			});
		}
		//判断是否需要删除
		if(info.uiCtl!=null&&"1".equals(info.uiCtl.delBtnStatus)){
			// Delete first asks for confirmation; only "yes" records the comment in deletedCmt and
			// starts DeleteCommentTask.
			window.addCustomBtn("删除", true, new OnClickListener() {

				@Override
				public void onClick(View v) {
					window.dismiss();
					//删除评论时，如果当前评论仍然变灰
					if(currentView!=null)
						adapter.changeBgColor(currentView,false);
					
					final CustomAlertDialog dialog = new CustomAlertDialog(getContext());
					dialog.setTitleTextBold(false);
					dialog.setText("", "是否要删除此内容?");
					dialog.setInfomationDialog(true);
					dialog.setPositiveButton("是", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//删除的评论
							deletedCmt = mCopyInfo;
							// deletedCmt is set just before this call so
							// DeleteCommentTask.onPostExecute can find the row to remove; the
							// arguments are user id, comment id and item id in the order
							// reqDeleteComment reads them.
							new DeleteCommentTask().execute(mUserId,mCopyInfo.cmtId,mCopyInfo.artId);
						}
					});
					
					dialog.setNegativeButton("否", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					dialog.show();
					
					
				}
			});
		}
		
		//复制内容
		if(!"2".equals(mCopyInfo.type)){
			window.addCustomBtn("复制内容", false, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					window.dismiss();
					// Copies the comment text to the clipboard when it is non-empty, then message
					// 10 clears the row highlight.
					ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE); 
					if("2".equals(mCopyInfo.type)){
						new ReqCommentOpusTask(mArtId, mCopyInfo.content ,"2",null).execute();
					}else {
						if (!TextUtils.isEmpty(mCopyInfo.content)) {
							cmb.setText(mCopyInfo.content);
						}
					}
					mHandler.sendEmptyMessage(10);
					
				}
			});
		}
		
		// Closing the menu by any means removes the highlight from the long-pressed row.
		window.setOnDialogDismissListener(new BottomPopuWindow.OnDialogDismissListener() {
			@Override
			public void onDismiss() {
				adapter.changeBgColor(currentView,false);
			}
		});

		window.show(this);
	}
	
	
	//当删除按钮被点击的时候，将当前条目收缩，删除
	private void deleteCell(final View v, final int index) {
		// Collapses the row with the animation below and starts DeleteCommentTask for mCopyInfo
		// only after the animation ends.
		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				new DeleteCommentTask().execute(mUserId,mCopyInfo.cmtId,mCopyInfo.artId);
			}
			@Override
			public void onAnimationRepeat(Animation animation){
			}

			@Override
			public void onAnimationStart(Animation animation){
			}

		};

		collapse(v, al);
	}
	
	   //收缩的动画

	private void collapse(final View v, Animation.AnimationListener al) {
		// The starting height is read once from the measured height. Each frame sets height =
		// initial - initial × progress, so a 120-pixel row is 60 pixels at the halfway point; on
		// the last frame the row is set to GONE rather than given height 0.
		final int initialHeight = v.getMeasuredHeight();

		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			// Returning true tells the animation system that this animation changes the view's
			// bounds.
			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		if (al != null) {
			anim.setAnimationListener(al);
		}
		// The collapse takes 200 ms, and the listener, if any, runs when it ends.
		anim.setDuration(200);
		v.startAnimation(anim);
	}
	
	//设置软键盘弹出时窗口的调整方式
	private void setInputResize(boolean b){
		// true lets the window resize above the keyboard; false leaves the layout where it is when
		// the keyboard appears.
		if(b){
			AppContext.activity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}else 
			AppContext.activity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
	}
	public void showSoftKeyBoard(EditText ed, boolean show) {
		InputMethodManager imm = (InputMethodManager) etInputCmt.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state, then ed takes focus; the show
		// argument is not read.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		ed.requestFocus();
	}
	/**
	 * 设置页面的tranlate动画
	 * @return	动画
	 */
	public TranslateAnimation doUpAnimation() {
		// Slide-in from the bottom over 300 ms; fillAfter keeps the view at its final position
		// once the animation ends.
		final TranslateAnimation ta = (TranslateAnimation) android.view.animation.AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_in);
		ta.setDuration(300);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setFillAfter(true);
		
		return ta;
	}
	
	/**
	 * 设置页面的tranlate动画
	 * @return	动画
	 */
	public TranslateAnimation doDownAnimation() {
		final TranslateAnimation ta = (TranslateAnimation) android.view.animation.AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_out);
		ta.setDuration(300);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setFillAfter(true);
		
		// When the slide-out ends, the long-pressed row's highlight is cleared.
		ta.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				adapter.changeBgColor(currentView,false);
			}
		});
		return ta;
	}
	
	/**
	 * Has an empty body.
	 */
	private void smileyBarHideAnim(){
	}

	/**
	 * Moves the title bar up by 150 scaled pixels over 300 ms; because fillAfter is false it
	 * returns to its place when the animation ends.
	 */
	void doHideTitlebarAnim(){
		TranslateAnimation animation = new TranslateAnimation(	
				Animation.ABSOLUTE, 0,	Animation.ABSOLUTE, 0,	
				Animation.ABSOLUTE, 0,	Animation.ABSOLUTE, -Utils.getRealPixel2(150));	
		animation.setDuration(300);												
		animation.setFillAfter(false);										
		rlayout.startAnimation(animation);	
	}
	
	/**
	 * Reverse of doHideTitlebarAnim: slides the title bar from 150 scaled pixels above back to 0
	 * over 500 ms.
	 */
	void doShowTitlebarAnim(){
		TranslateAnimation animation = new TranslateAnimation(	
				Animation.ABSOLUTE, 0,	Animation.ABSOLUTE, 0,	
				Animation.ABSOLUTE, -Utils.getRealPixel2(150),	Animation.ABSOLUTE, 0);	
		animation.setDuration(500);												
		animation.setFillAfter(false);										
		rlayout.startAnimation(animation);	
	}

	/**
	 * Each call starts a page request and also reloads the user's own avatar for the input bar,
	 * keyed by the ImageView's hash code and drawn as a round bitmap when the download succeeds.
	 */
	private void getData(String art_id,int page) {
			GetDataTesk task = new GetDataTesk(art_id,page);
			task.execute();
			
			mLoader.loadImage(mCmtAvatar.hashCode(), Configure.getUserIcon(), Utils.getRealPixel(76), new DnImg.OnDnImgListener() {
				
				@Override
				public void onProgress(String url, int downloadedSize, int totalSize) {
				}
				
				@Override
				public void onFinish(String url, String file, Bitmap bmp) {
					if(bmp!=null){
						mCmtAvatar.setImageBitmap(BitmapUtil.toRoundBitmap(bmp));
					}
				}
			});
	}
	/**
	 * Generic confirm dialog: the caller supplies the confirm action, and cancel just dismisses.
	 */
	public void showDialog(Context context, String title,String msg,View.OnClickListener listener) {
		final CustomGenericDialog dialog = new CustomGenericDialog(context);
		dialog.setText(title, msg);
		dialog.setPositiveButton("确定", listener);
		dialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A shrinking page while emojing is set clears the flag, so the panel state does not block
		// later keyboard-close checks.
		if(emojing&&h<oldh)
			emojing=false;
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	public boolean onBack() {
		boolean result = true;
		if(mSmileyLayout.getVisibility()==VISIBLE){
			emojing = false;
			btnEmoji.setImageResource(R.drawable.framework_emoji_icon_selector);
			mSmileyLayout.setVisibility(GONE);
		}else{
			if(isChanged)
				Event.sendEvent(EventId.REFRESH_AFTER_CMT, mCurOpusInfo);
			setTag(true);
			result =super.onBack();
		}
		
		return result;
	}
	
	/**
	 * Fetches the item alone using params[0] and params[1]. A null result is ignored; a non-zero
	 * code shows defaultView and the server message; success empties the item's embedded comments
	 * and shows it in the header.
	 */
	class GetOpusDetailTask extends AsyncTask<String, Void, OpusInfo>{

		@Override
		protected OpusInfo doInBackground(String... params) {
			return ReqData.getOpusDetail(params[0],params[1]);
		}

		@Override
		protected void onPostExecute(OpusInfo result) {
			super.onPostExecute(result);
			if(result==null){
			}else {
				if(result.code!=0){
					defaultView.setVisibility(View.VISIBLE);
					DialogUtils.showToast(getContext(), result.msg, 0, 0);
				}else{
					if(result.uiCtl!=null&&"1".equals(result.uiCtl.delBtnStatus)){
					}
					if(result.cmtInfo!=null)
						result.cmtInfo.clear();
					mCurOpusInfo = result;
					mCmtHead.setData(result, mLoader);
				}
				
			}
		}
	}
	
	/**
	 * 删除作品
	 */
	class DeleteOpusTask extends AsyncTask<String, Void, ResultMessage>{

		/**
		 * Passes user id and item id, the order used by the delete button's execute call.
		 */
		@Override
		protected ResultMessage doInBackground(String... params) {
			return ReqData.reqDeleteOpus(params[0],params[1]);
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
			// Re-enables the delete button in every outcome, because the confirm handler disabled
			// it before starting.
			btnDelete.setClickable(true);
			if(result==null){
				DialogUtils.showToast(getContext(), "删除失败,请检查网络", 0, 0);
			}else {
				TongJi.add_using_count_id(R.integer.好朋友_详情页_删除按钮);
				if(result.code!=0){
					DialogUtils.showToast(getContext(), result.msg, 0, 0);
				}else {
					// On success the page closes and REFRESH_AFTER_DELETE_OPUS carries the deleted
					// item id to other pages.
					DialogUtils.showToast(getContext(), result.msg, 0, 1);
					IPage page = CommentPage.this;
					AppContext.close(page);
					Event.sendEvent(EventId.REFRESH_AFTER_DELETE_OPUS, mArtId);
					super.onPostExecute(result);
				}
			}
			
			
		}
		
	}
	
	
	/**
	 * 删除评论
	 */
	class DeleteCommentTask extends AsyncTask<String, Void, PageDataInfo.ResultMessage>{

		@Override
		protected PageDataInfo.ResultMessage doInBackground(String... params) {
			return ReqData.reqDeleteComment(params[0],params[1],params[2]);
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
			if(result==null){
				DialogUtils.showToast(getContext(), "删除失败,请检查网络", 0, 0);
			}else {
				if(result.code!=0){
					DialogUtils.showToast(getContext(), result.msg, 0, 0);
				}else {
					DialogUtils.showToast(getContext(), result.msg, 0, 1);
					if(deletedCmt!=null){
						Event.sendEvent(EventId.REFRESH_AFTER_DELETE_OPUS_CMT, mArtId,deletedCmt.cmtId);
						//查找到被删除的评论并移除
						for (int i = 0; i < listData.size(); i++){
							CmtInfo cmtInfo = listData.get(i);
							if(deletedCmt.equals(cmtInfo)){
								listData.remove(i);
								if(mCurOpusInfo.cmtInfo != null){
									mCurOpusInfo.cmtInfo.remove(deletedCmt);
								}
								adapter.notifyDataSetChanged();
								mCmtHead.cmtPlus(false);
								break;
							}
						}
					}
					
					super.onPostExecute(result);
				}
			}
			
		}
		
	}
	
	/**
	 * 发表评论或回复
	 */
	class ReqCommentOpusTask extends AsyncTask<String, Void, CreateCmtResult>{
		/**
		 * type is "1" for text and "2" for a sticker, whose content is its resName; replyCmt is
		 * null for a top-level comment and the reply target otherwise.
		 */
		private String artId;
		private String content;
		private String type;
		private CmtInfo replyCmt;
		public ReqCommentOpusTask(String artId,String content,String type,CmtInfo replyCmt) {
			this.artId = artId;
			this.content = content;
			this.type = type;
			this.replyCmt = replyCmt;
		}
		
		@Override
		protected void onPreExecute() {
			// The send button stays unclickable during the request to block duplicate posts;
			// onPostExecute enables it again in every outcome.
			btnComment.setClickable(false);
			super.onPreExecute();
		}
		
		@Override
		protected CreateCmtResult doInBackground(String... params) {
			// The login uid is read when the request runs, not from mUserId.
			return ReqData.reqCreateComment(Configure.getLoginUid(), artId, content, type,replyCmt);
		}
		@Override
		protected void onPostExecute(CreateCmtResult result) {
			btnComment.setClickable(true);
			if(result==null){
				DialogUtils.showToast(getContext(), "网络错误", 0, 0);
				// Takes back the count increase the send handler made before the request.
				mCmtHead.cmtPlus(false);
			}else {
				TongJi.add_using_count_id(R.integer.好朋友_详情页_评论);
				if(result.code!=0){
					mCmtHead.cmtPlus(false);
					DialogUtils.showToast(getContext(), result.msg, 0, 0);
				}else {
					DialogUtils.showToast(getContext(), result.msg, 0, 1);
					// Shows the "all comments" bar again, since a first load with no comments
					// hides it.
					mMergeAdapter.setActive(alllayout, true);
					isFirstLoad = false;
					isChanged = true;
					etInputCmt.setText("");
					
					// Builds the new comment locally from the returned cmtId and the user's own
					// profile, so it shows at once without reloading; it is marked deletable.
					CmtInfo cmtInfo = new CmtInfo();
					cmtInfo.artId = mArtId;
					cmtInfo.mCmtid = ++myCmtId;
					cmtInfo.cmtId = result.cmtId;
					cmtInfo.cmtTime = "刚刚";
					cmtInfo.content = content;
					cmtInfo.icon = Configure.getUserIcon();
					cmtInfo.nickName = Configure.getNickname();
					cmtInfo.type = type;
					cmtInfo.userId = Configure.getLoginUid();
					cmtInfo.kol = Integer.parseInt(Configure.getKOL());
					cmtInfo.uiCtl=new UiCtl();
					cmtInfo.uiCtl.delBtnStatus = "1";
					cmtInfo.uiCtl.delBtnName = "删除";
					cmtInfo.background = result.background;
					if (replyCmt != null) {
						cmtInfo.toCmtInfo = new ReplyCmtInfo();
						cmtInfo.toCmtInfo.cmtId = replyCmt.cmtId;
						cmtInfo.toCmtInfo.nickName = replyCmt.nickName;
					}
					
					//newCmtInfos要先添加后更新
					newCmtInfos.add(cmtInfo);
					listData.add(cmtInfo);
					adapter.notifyDataSetChanged();
					// The shared item data gets the comment at the front, while listData gets it
					// at the end; this list is what REFRESH_AFTER_CMT sends out.
					if(mCurOpusInfo!=null&&mCurOpusInfo.cmtInfo!=null)
						mCurOpusInfo.cmtInfo.add(0, cmtInfo);
					else if(mCurOpusInfo!=null){
						mCurOpusInfo.cmtInfo = new ArrayList<PageDataInfo.CmtInfo>();
						mCurOpusInfo.cmtInfo.add(cmtInfo);
					}
					try {
						// The last comment sits at merged position size + 1 because of the two
						// header rows; with 5 comments that is position 6.
						mListview.smoothScrollToPosition(listData.size()+1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					super.onPostExecute(result);
				}
			}
		}
		
	}
	
	/**
	 * 通过该类取得评论列表数据
	 */
	class GetCommentListTask extends AsyncTask<String, Void, List<CmtInfo>>{

		/**
		 * Passes three string parameters to ReqData.getCommentList.
		 */
		@Override
		protected List<CmtInfo> doInBackground(String... params) {
			return ReqData.getCommentList(params[0],params[1],params[2]);
		}

		/**
		 * Same paging rules as GetDataTesk: a non-empty page moves to the next page number and
		 * appends, with first-load scrolling and reply setup; an empty result hides the "all
		 * comments" bar on the first load and tells the list there is nothing more to load.
		 */
		@Override
		protected void onPostExecute(List<CmtInfo> result) {
			mListview.refreshFinish();
			if(result!=null&&result.size()>0){
				curPageNum++;
				listData.addAll(result);
				
				last = listData.size();
				adapter.notifyDataSetChanged();
				if(isFirstLoad){
					isFirstLoad=false;
					// Selecting position 1 puts the "all comments" bar at the top, scrolling past
					// the header. This only happens on API 21 or later, when the list already has
					// children and mIsToTop is false.
					if(mListview.getChildCount()>=1&&!mIsToTop&&Build.VERSION.SDK_INT>=21){
						mListview.setSelectionFromTop(1, 0);
					}
					if(cmtBeReply!=null){
						mHandler.sendEmptyMessage(1);
						isComment=false;
						etInputCmt.requestFocus();
						Utils.showInput(etInputCmt);
						btnEmoji.setImageResource(R.drawable.framework_emoji_icon_selector);
					}
				}
				super.onPostExecute(result);
			}else {
				if(isFirstLoad){
					isFirstLoad=false;
					mMergeAdapter.setActive(alllayout, false);
				}
				
				mListview.setHasMore(false);
			}
		
		}
		
	}
	
	/**
	 * One request returns both the item and a page of its comments, so this task handles the first
	 * load and every pull-up page.
	 */
	private class GetDataTesk extends AsyncTask<String, Void, OpusDetailData>{
		private String art_id;
		private int page;
		public GetDataTesk(String art_id,int page) {
			this.art_id = art_id;
			this.page = page;
		}
		@Override
		protected OpusDetailData doInBackground(String... params) {
			return ReqData.getOpusDetailPageData(art_id,page);
		}

		@Override
		protected void onPostExecute(final OpusDetailData result) {
			super.onPostExecute(result);
			// The loading footer is ended before the result is checked, so it stops even on a
			// network error.
			mListview.refreshFinish();
			if(result==null){
				DialogUtils.showToast(getContext(), "网络错误", 0, 0);
			}else {
				if(result.code!=0){
					defaultView.setVisibility(View.VISIBLE);
					DialogUtils.showToast(getContext(), result.msg, 0, 0);
				}else{
					//如果不是第一次加载 则要去掉重复的评论
					if(!isFirstLoad && result.cmtInfos!=null){
						// Comments posted on this page are already in listData, so on later pages
						// any server entry whose cmtId matches one in newCmtInfos is removed
						// before appending. Example: posting comment "57" and then loading a page
						// containing "57" appends that page without it.
						if(newCmtInfos.size()>0){
							for (int i = 0; i < newCmtInfos.size(); i++) {
								for (int j = 0; j < result.cmtInfos.size(); j++) {
									CmtInfo cmtInfo = newCmtInfos.get(i);
									CmtInfo cmtInfo2 = result.cmtInfos.get(j);
									if(cmtInfo.cmtId.equals(cmtInfo2.cmtId)){
										result.cmtInfos.remove(j);
									}
								}
							}
						}
					}
					if(result.opusInfo!=null){
						// Only the first load replaces mCurOpusInfo and the header, so like
						// changes and locally added comments are not overwritten by later pages.
						if(isFirstLoad){
							if(result.opusInfo.uiCtl!=null&&"1".equals(result.opusInfo.uiCtl.delBtnStatus)){
							}
							// The item's embedded comment list is emptied; comments shown on the
							// page come only from listData.
							if(result.opusInfo.cmtInfo!=null)
								result.opusInfo.cmtInfo.clear();
							mCurOpusInfo = result.opusInfo;
							mCmtHead.setData(result.opusInfo, mLoader);
						}
						
					}
					// Same handling as GetCommentListTask.onPostExecute: page number, append,
					// initial jump and reply-mode entry on the first load.
					if(result.cmtInfos!=null&&result.cmtInfos.size()>0){
						curPageNum++;
						listData.addAll(result.cmtInfos);
						last = listData.size();
						adapter.notifyDataSetChanged();
						if(isFirstLoad){
							isFirstLoad=false;
							if(mListview.getChildCount()>=1&&!mIsToTop&&Build.VERSION.SDK_INT>=21){
								mListview.setSelectionFromTop(1, 0);
							}
							if(cmtBeReply!=null){
								mHandler.sendEmptyMessage(1);
								isComment=false;
								etInputCmt.requestFocus();
								Utils.showInput(etInputCmt);
								btnEmoji.setImageResource(R.drawable.framework_emoji_icon_selector);
							}
						}
					}else {
						if(isFirstLoad){
							isFirstLoad=false;
							mMergeAdapter.setActive(alllayout, false);
						}
						mListview.setHasMore(false);
					}
				}
				
			}
		
		}
	}
	
	/**
	 * Pauses the header's image scrolling and hides the keyboard, using the context cast to an
	 * Activity.
	 */
	@Override
	public void onPause() {
		if(mCmtHead!=null)
			mCmtHead.setIsImgScroll(false);
		Utils.hideInput((android.app.Activity)getContext()); // 嵌入版圈子里是 CommunityActivity
		super.onPause();
	}
	
	/**
	 * Resumes the header's image scrolling that onPause stopped.
	 */
	@Override
	public void onResume() {
		if(mCmtHead!=null)
			mCmtHead.setIsImgScroll(true);
		super.onResume();
	}
	
	@Override
	public void onStop() {
		if(mCmtHead!=null){
			mCmtHead.shopIgmScroller();
		}
		super.onStop();
	}
	
	/**
	 * Releases what the page holds: the image loaders of the page, the adapter and the header,
	 * plus the emoji cache, after hiding the keyboard.
	 */
	@Override
	public void onClose() {
		if(tranAnim!=null){
			tranAnim.cancel();
		}
		Utils.hideInput(AppContext.activity());
		if(mLoader!=null)mLoader.close();
		if(mSmiley!=null)
			mSmiley.clearCache();
		if(adapter!=null)
			adapter.closeLoader();
		if(mCmtHead!=null)
			mCmtHead.closeIgmScroller();
		super.onClose();
	}

	/** 键盘按下键 */
	private final KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
	/**
	 * Container around the pull-up list, created in initView1; its onSizeChanged override is how
	 * the page notices the keyboard closing.
	 */
	private LinearLayout listlayout;

}

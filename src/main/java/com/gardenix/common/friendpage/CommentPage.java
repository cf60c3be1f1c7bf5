/*
 * Shows one post's detail page: the post header, a paged list of comments below it, an input bar
 * with an emoji and sticker panel, and a slide-up action sheet for a single comment. setData
 * starts two background tasks, one for the post detail and one for the first comment page; their
 * results fill mCurOpusInfo, the header view and listData. Posting, deleting and replying run
 * further AsyncTasks, and their onPostExecute callbacks update listData, mCurOpusInfo and the
 * header's counters together. isChanged records any change so that leaving the page sends
 * REFRESH_AFTER_CMT with the updated post. Calls to setData must come after construction, because
 * every view and listener is built in initialize.
 */
package com.gardenix.common.friendpage;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.emoji.EmojiInfo;
import com.gardenix.common.emoji.SmileyParser;
import com.gardenix.common.friendpage.CommentListAdapter.OnCmtDelete;
import com.gardenix.common.friendpage.CommentListAdapter.OnContendLongClickListener;
import com.gardenix.common.friendpage.CommentListAdapter.OnContentClick;
import com.gardenix.common.mergeadapter.MergeAdapter;
import com.gardenix.common.mypage.ReqData;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.PageDataInfo.CmtInfo;
import com.gardenix.common.serverapi.PageDataInfo.ResultMessage;
import com.gardenix.ctrls.CustomAlertDialog;
import com.gardenix.ctrls.EmojiPage;
import com.gardenix.ctrls.PullupRefreshListview;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A page that builds its whole view tree in code rather than from a layout file, so every
 * constructor must run initialize before anything else touches the fields.
 */
public class CommentPage extends BasePage {
	public static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	public static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	private TextView tvTitle;
	private ImageView btnBack;
	private LinearLayout detaillayout, llayout, llayout2, llayout21, llayout3;
	private TextView btnComment;
	private Button btnSelectEmoji, btnSelectSmiley,btnDel,btnCopy,btnReport,btnCancel;
	private ImageButton btnDelete;
	private LinearLayout smileySelectLayout;
	private EmojiPage emoji;
	private SmileyPage smiley;
	private EditText etInputCmt;
	private ListView lvComment;
	private LinearLayout listlayout;
	private ImageView btnEmoji;
	private ImageView ivLine;
	private LinearLayout alllayout,alllayout1,dialoglayout,buttomlayout;
	private PageDataInfo.CmtInfo deletedCmt;
	/**
	 * Holds the loaded comments in display order and is shared with CommentListAdapter, so it must
	 * change only on the UI thread and be followed by notifyDataSetChanged.
	 */
	private List<PageDataInfo.CmtInfo> listData = new ArrayList<PageDataInfo.CmtInfo>();
	private CommentListAdapter adapter;
	private PullupRefreshListview mListview;
	private ListViewImgLoader mLoader = new ListViewImgLoader();
	private RelativeLayout rlayout;
	private ImageView ivAllIcon;//全部评论图标
	private TextView tvCmtTitle;
	private OpusDetailShowView mCmtHead;
	private String mArtId;
	/**
	 * last holds the size of listData after the latest non-empty page and acts as the gate for
	 * pull-up loading. myCmtId starts at 100 and is raised for each locally built comment, giving
	 * those entries an id before the server assigns one.
	 */
	private int last = 0,myCmtId = 100;
	/**
	 * Read once when the page is created, so a login change made while the page is open does not
	 * reach this value.
	 */
	private String mUserId = Configure.getLoginUid();
	/**
	 * isComment is true for a plain comment and false while replying to cmtBeReply. isChanged
	 * becomes true after any successful post or delete and makes the page send REFRESH_AFTER_CMT
	 * when it closes.
	 */
	private boolean isComment = true,isChanged = false;
	private TranslateAnimation tranAnim;
	private PageDataInfo.CmtInfo cmtBeReply;//回复谁
	/**
	 * The first height measured for the list area, which is later used to detect when the area has
	 * grown back to full size.
	 */
	private int listHight = 0;
	private CommentListItem currentView;
	/**
	 * True while the emoji panel is being opened or used. It stops the list area's size callback
	 * from resetting the reply state.
	 */
	private boolean emojing = false;
	private OpusDetailMissDefaultView defaultView;
	/**
	 * True until the first comment page returns. That first result decides whether to scroll to
	 * the comment header or to hide it.
	 */
	private boolean isFirstLoad = true;
	/**
	 * The number of comment pages loaded so far. The next pull-up asks for curPageNum + 1.
	 */
	private int curPageNum = 0;
	/**
	 * The comment that was long-pressed last. The copy, delete and report buttons of the action
	 * sheet all act on it.
	 */
	private PageDataInfo.CmtInfo mCopyInfo;
	private MergeAdapter mMergeAdapter;
	/**
	 * Stays null until the post detail loads with code 0. Posts and deletes then keep its cmtInfo
	 * list in sync with listData.
	 */
	private PageDataInfo.OpusInfo mCurOpusInfo = null;
	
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
	 * Both requests start at once and may finish in either order. The comment list asks for page
	 * "1" explicitly, while curPageNum starts at 0 and only rises when a page returns rows.
	 */
	public void setData(String artId){
		mArtId = artId;
		new GetOpusDetailTask().execute(mUserId,artId);
		new GetCommentListTask().execute(mUserId,artId,1+"");
	}

	/**
	 * The views must exist before initListener runs, because it attaches listeners to fields that
	 * initView1 assigns.
	 */
	private void initialize(Context context) {
		TongJi.add_using_count_id(R.integer.好朋友_详情页);
		setBackgroundColor(0xfff0f0f0);
		initView1(context);
		initListener(context);
	}
	
	
	
	/**
	 * Builds a vertical stack: a 96px title bar, a list area that takes the remaining height, the
	 * input bar, and the hidden emoji panel. A dimmed action sheet overlay and a fallback view are
	 * then added on top of the stack.
	 */
	private void initView1(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		llayout = new LinearLayout(context);
		RelativeLayout.LayoutParams p =  new RelativeLayout.LayoutParams(MP, MP);
		llayout.setOrientation(LinearLayout.VERTICAL);
		llayout.setLayoutParams(p);
		
		// The merge adapter shows the post header at position 0 and the "all comments" bar at
		// position 1, followed by the comment rows. Other code relies on this offset of two.
		mMergeAdapter = new MergeAdapter();

		
		//自定义标题布局
		rlayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(96));
		rlayout.setBackgroundColor(Color.WHITE);
		rlayout.setLayoutParams(p1);
		
		tvTitle = new TextView(context);
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(MP, -2);
		tvTitle.setText("详情");
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17f);
		tvTitle.setTextColor(Color.BLACK);
		p2.addRule(RelativeLayout.CENTER_VERTICAL);
		tvTitle.setGravity(Gravity.CENTER);
		rlayout.addView(tvTitle, p2);
		
		btnBack = new ImageView(context);
		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(WC, -2);
		p3.addRule(RelativeLayout.CENTER_VERTICAL);
		btnBack.setImageResource(R.drawable.framework_back_btn);
		rlayout.addView(btnBack, p3);
		
		btnDelete = new ImageButton(context);
		RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(WC, -2);
		p4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p4.addRule(RelativeLayout.CENTER_VERTICAL);
		btnDelete.setImageResource(R.drawable.framework_image_delete_seletor);
		btnDelete.setBackgroundColor(0x00ffffff);
		btnDelete.setVisibility(View.GONE);
		rlayout.addView(btnDelete, p4);
		llayout.addView(rlayout);
		
		
		//显示评论详情
		detaillayout = new LinearLayout(context);
		detaillayout.setPadding(0, Utils.getRealPixel(20), 0, 0);
		mCmtHead = new OpusDetailShowView(context);
		RelativeLayout.LayoutParams p5 = new RelativeLayout.LayoutParams(MP, WC);
		mCmtHead.setContentImageClickable(true);
		detaillayout.addView(mCmtHead, p5);
		// The post detail header becomes the first row of the scrolling list, so it scrolls away
		// together with the comments.
		mMergeAdapter.addView(detaillayout);
		
		//全部评论布局
		alllayout = new LinearLayout(context);
		alllayout.setOrientation(LinearLayout.HORIZONTAL);
		alllayout.setBackgroundColor(Color.rgb(240, 240, 240));
		LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(100));
		alllayout1 = new LinearLayout(context);
		p11.leftMargin = Utils.getRealPixel(20);
		p11.rightMargin = Utils.getRealPixel(20);
		alllayout1.setOrientation(LinearLayout.HORIZONTAL);
		alllayout1.setBackgroundColor(0xfff7f7f7);
		alllayout1.setLayoutParams(p11);
		
		
		
		
		
		ivAllIcon = new ImageView(context);
		LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(WC, Utils.getRealPixel(50));
		ivAllIcon.setImageResource(R.drawable.comment_all_icon);
		ivAllIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		p12.leftMargin = Utils.getRealPixel(26);
		p12.gravity = Gravity.CENTER_VERTICAL;
		alllayout1.addView(ivAllIcon,p12);
		
		LinearLayout.LayoutParams p13 = new LinearLayout.LayoutParams(WC, WC);
		tvCmtTitle = new TextView(context);
		tvCmtTitle.setText("全部评论");
		p13.leftMargin = Utils.getRealPixel(12);
		p13.gravity = Gravity.CENTER_VERTICAL;
		tvCmtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12f);
		tvCmtTitle.setTextColor(0xff4c4c4c);
		alllayout1.addView(tvCmtTitle,p13);
		
		
		alllayout.addView(alllayout1);
		// This bar is the second merged row. It is switched off when the first page comes back
		// empty and switched on again after a successful post.
		mMergeAdapter.addView(alllayout);
		
		//评论显示列表布局
		lvComment = new ListView(context);
		RelativeLayout.LayoutParams p6 = new RelativeLayout.LayoutParams(MP, MP);
		lvComment.setDivider(null);//去除分割线
		lvComment.setBackgroundResource(R.drawable.comment_bg);
		adapter = new CommentListAdapter(context,listData);
		lvComment.setAdapter(adapter);
		
		// Adding the comment adapter after the two views places comment index i at merged position
		// i + 2.
		mMergeAdapter.addAdapter(adapter);
		
		//评论内容显示布局
		listlayout = new LinearLayout(context) {
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				// The first non-zero height is kept as the full size. Afterwards, growing back to
				// exactly that height while no emoji panel is open returns the input to
				// plain-comment mode. For example, with a full height of 1200, a shrink to 700 and
				// a return to 1200 resets the hint.
				if(listHight==0){
					listHight = h;
				}
				if(h>oldh&&h==listHight&&!emojing){
					isComment = true;
					mHandler.sendEmptyMessage(2);
				}
			}
		};
		// A height of 0 with weight 1 makes the list take all vertical space left over by the
		// title bar, the input bar and the emoji panel.
		LinearLayout.LayoutParams p14 = new LinearLayout.LayoutParams(MP, 0);
		p14.weight = 1;
		listlayout.setBackgroundColor(0xfff0f0f0);
		listlayout.setOrientation(LinearLayout.VERTICAL);		
		listlayout.setLayoutParams(p14);
		
		//自定义刷新ListView
		mListview = new PullupRefreshListview(context);
		LinearLayout.LayoutParams p15 = new LinearLayout.LayoutParams(MP, MP);
		// The pull-up list is the one attached to the merge adapter, so header, bar and comments
		// all scroll together in it.
		mListview.setAdapter(mMergeAdapter);
		mListview.setDivider(null);
		listlayout.addView(mListview, p15);
		llayout.addView(listlayout);
		
		
		//底部布局
		llayout2 = new LinearLayout(context);
		LinearLayout.LayoutParams p16 = new LinearLayout.LayoutParams(MP, WC);
		
		llayout2.setGravity(Gravity.CENTER);
		llayout2.setBackgroundResource(R.drawable.comment_input_bg);
		llayout2.setOrientation(LinearLayout.HORIZONTAL);
		llayout2.setLayoutParams(p16);
		
		
		llayout.addView(llayout2);
		
		//输入框布局
		etInputCmt =  (EditText)inflater.inflate(R.layout.custom_edittext, null);
		etInputCmt.setHint("输入评论内容");
		etInputCmt.setMaxLines(4);
		etInputCmt.setPadding(Utils.getRealPixel(20), Utils.getRealPixel(10), 0, Utils.getRealPixel(10));
		LinearLayout.LayoutParams p17 = new LinearLayout.LayoutParams(0, WC);
		p17.weight = 1;
		p17.gravity = Gravity.CENTER;
		llayout2.addView(etInputCmt,p17);

		
		//表情图片布局
		llayout21 = new LinearLayout(context);
		LinearLayout.LayoutParams p18 = new LinearLayout.LayoutParams(WC, MP);
		llayout21.setGravity(Gravity.BOTTOM);
		llayout21.setOrientation(LinearLayout.HORIZONTAL);
		llayout2.addView(llayout21, p18);
		
		btnEmoji = new ImageView(context);
		LinearLayout.LayoutParams p19 = new LinearLayout.LayoutParams(WC, WC);
		btnEmoji.setImageResource(R.drawable.framework_emoji_icon_selector);
		llayout21.addView(btnEmoji, p19);
		//发表评论布局
		btnComment = new TextView(context);
		LinearLayout.LayoutParams p110 = new LinearLayout.LayoutParams(WC, WC);
		p110.rightMargin = Utils.getRealPixel(10);
		// 17 is the value of Gravity.CENTER, which is CENTER_HORIZONTAL (1) combined with
		// CENTER_VERTICAL (16).
		btnComment.setGravity(17);
		btnComment.setText("发送");
		btnComment.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15f);
		btnComment.setTextColor(Color.WHITE);
		btnComment.setBackgroundResource(R.drawable.chatpage_send_btn_bg);
		llayout21.addView(btnComment, p110);
		
		//默认表情布局
		llayout3 = new LinearLayout(context);
		// The emoji panel starts hidden and is shown only by the emoji button. onBack, touching
		// the list, tapping the input field and choosing a sticker all hide it again.
		llayout3.setVisibility(View.GONE);
		RelativeLayout.LayoutParams p6$ = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		p6$.topMargin = 5;
		llayout3.setOrientation(LinearLayout.VERTICAL);
		llayout3.setLayoutParams(p6$);
		
		//笑脸分割线
		ivLine = new ImageView(context);
		RelativeLayout.LayoutParams p7 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,Utils.getRealPixel(2));
		ivLine.setImageResource(R.drawable.mypage_vertival_line);
		llayout3.addView(ivLine,p7);
		//加载表情图片集
		emoji = new EmojiPage(context);
		emoji.setVisibility(View.GONE);
		RelativeLayout.LayoutParams p8 = new RelativeLayout.LayoutParams(WC, WC);
		llayout3.addView(emoji, p8);
		smiley = new SmileyPage(context);
		RelativeLayout.LayoutParams p9 = new RelativeLayout.LayoutParams(WC, WC);
		llayout3.addView(smiley, p9);
		//下方选择布局
		smileySelectLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams p10 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		smileySelectLayout.setVisibility(View.GONE);
		smileySelectLayout.setOrientation(LinearLayout.HORIZONTAL);
		smileySelectLayout.setLayoutParams(p10);
		btnSelectEmoji = new Button(context);
		RelativeLayout.LayoutParams p20 = new RelativeLayout.LayoutParams(WC, WC);
		btnSelectEmoji.setText("默认");
		smileySelectLayout.addView(btnSelectEmoji,p20);
		btnSelectSmiley = new Button(context);
		RelativeLayout.LayoutParams p21 = new RelativeLayout.LayoutParams(WC, WC);
		btnSelectSmiley.setText("自定义");
		smileySelectLayout.addView(btnSelectSmiley,p21);
		
		
		llayout3.addView(smileySelectLayout);
		llayout.addView(llayout3);
		
		
		
		addView(llayout);
		
		//评论操作弹出布局
		dialoglayout = new LinearLayout(context);
		RelativeLayout.LayoutParams p22 = new RelativeLayout.LayoutParams(MP, MP);
		// The half-transparent black fills the whole page behind the action sheet, which sits at
		// the bottom through the BOTTOM gravity.
		dialoglayout.setBackgroundColor(0x7f000000);
		dialoglayout.setVisibility(View.GONE);
		dialoglayout.setGravity(Gravity.BOTTOM);
		dialoglayout.setLayoutParams(p22);
		
		
		buttomlayout = new LinearLayout(context);
		RelativeLayout.LayoutParams p23 = new RelativeLayout.LayoutParams(MP, WC);
		p23.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttomlayout.setBackgroundColor(0xffebebeb);
		buttomlayout.setOrientation(LinearLayout.VERTICAL);
		buttomlayout.setLayoutParams(p23);
		
		btnDel = new Button(context);
		LinearLayout.LayoutParams p111 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		p111.bottomMargin = Utils.getRealPixel(2);
		btnDel.setText("删除");
		btnDel.setTextColor(Color.RED);
		btnDel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17f);
		btnDel.setBackgroundColor(0xfffdfdfd);
		buttomlayout.addView(btnDel,p111);
		
		btnCopy = new Button(context);
		LinearLayout.LayoutParams p112 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		p112.bottomMargin = Utils.getRealPixel(2);
		btnCopy.setText("复制内容");
		btnCopy.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17f);
		btnCopy.setBackgroundColor(0xfffdfdfd);
		buttomlayout.addView(btnCopy,p112);
		
		btnReport = new Button(context);
		LinearLayout.LayoutParams p113 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		btnReport.setText("举报内容");
		btnReport.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17f);
		btnReport.setTextColor(Color.RED);
		btnReport.setBackgroundColor(0xfffdfdfd);
		buttomlayout.addView(btnReport,p113);
		
		btnCancel = new Button(context);
		LinearLayout.LayoutParams p114 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		p114.topMargin = Utils.getRealPixel(10);
		btnCancel.setText("取消");
		btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17f);
		btnCancel.setBackgroundColor(0xfffdfdfd);
		buttomlayout.addView(btnCancel,p114);
		
		
		
		dialoglayout.addView(buttomlayout);
		// The overlay is added after the main stack, so it is drawn above it and receives touches
		// first while it is visible.
		addView(dialoglayout);
		
		defaultView = new OpusDetailMissDefaultView(context);
		RelativeLayout.LayoutParams p24 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// The top margin equals the title bar height, so the fallback view covers the content but
		// leaves the back button usable.
		p24.topMargin = Utils.getRealPixel(96);
		defaultView.setVisibility(View.GONE);
		addView(defaultView,p24);
	}
	
	/**
	 * Wires every interaction. Several handlers share state through isComment, cmtBeReply,
	 * mCopyInfo and currentView, so the order of assignments inside each handler matters.
	 */
	private void initListener(Context context){
		/**
		 * listview的上拉加载更多事件
		 */
		mListview.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			
			@Override
			public void onPullupRefresh() {
				// last stays 0 until a page with rows has arrived, so pulling up before that does
				// nothing.
				if(last == 0)return;
				isFirstLoad = false;
				new GetCommentListTask().execute(mUserId,mArtId,String.valueOf(curPageNum+1));
				mListview.isLoadingMore();
			}
		});
		etInputCmt.setImeOptions(EditorInfo.IME_ACTION_SEND);
		mListview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Utils.hideInput((XAlien)getContext());
				// A touch on the list hides the keyboard and, if the emoji panel is open, closes
				// it and consumes the touch, so the list does not scroll on that gesture.
				if(llayout3.getVisibility()==VISIBLE){
					emojing = false;
					btnEmoji.setImageResource(R.drawable.framework_emoji_icon_selector);
					llayout3.setVisibility(GONE);
					return true;
				}
				return false;
			}
		});
		btnComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideInput(XAlien.main);
				// Input that is only whitespace trims to an empty string and is rejected with a
				// toast.
				String text = etInputCmt.getText().toString().trim();
				
				if(TextUtils.isEmpty(text)){
					DialogUtils.showToast(getContext(), "请输入评论内容", 0 ,0);
				}else{
					PageDataInfo.CmtInfo cmtInfo = new PageDataInfo.CmtInfo();
					cmtInfo.artId = mArtId;
					// The locally built comment is shown in the header straight away, before the
					// server answers. ReqCommentOpusTask undoes this on failure by removing the
					// entry with the current myCmtId and lowering the count again.
					cmtInfo.mCmtid = ++myCmtId;
					cmtInfo.cmtTime = "刚刚";
					cmtInfo.content = text;
					cmtInfo.icon = Configure.getUserIcon();
					cmtInfo.nickName = Configure.getNickname();
					cmtInfo.userId = Configure.getLoginUid();
					cmtInfo.uiCtl = new PageDataInfo.UiCtl();
					cmtInfo.uiCtl.delBtnStatus = "1";
					cmtInfo.uiCtl.delBtnName = "删除";
					cmtInfo.type = "1";
					
					// In reply mode the request uses the replied comment's artId and passes that
					// comment along, so the server and the local copy both record whom the reply
					// targets.
					if(isComment){
						new ReqCommentOpusTask(mArtId,text,"1",null).execute();
					}else{
						//回复信息时，不能是自己
						if(mUserId.equals(cmtBeReply.userId)){
							DialogUtils.showToast(getContext(),"不能回复自己", 0, 0);
							return;
						}
						// The request is started before toCmtInfo is filled. This is harmless
						// because the task reads cmtBeReply itself and does not read this local
						// object.
						new ReqCommentOpusTask(cmtBeReply.artId,text,"1",cmtBeReply).execute();
						if(cmtBeReply!=null){
							cmtInfo.toCmtInfo = new PageDataInfo.ReplyCmtInfo();
							cmtInfo.toCmtInfo.cmtId = cmtBeReply.cmtId;
							cmtInfo.toCmtInfo.nickName = cmtBeReply.nickName;
						}
					}
					
					// Adds the new entry to the header and raises its comment count, clears the
					// input, and scrolls the list back to the top so the header is in view.
					mCmtHead.barrageAddComment(cmtInfo);
					mCmtHead.cmtPlus(true);
					etInputCmt.setText("");
					mListview.smoothScrollToPosition(0);
				}
			}
		});
		
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideInput(XAlien.main);
				((XAlien)getContext()).closePopupPage(CommentPage.this);
				// The refresh event carries mCurOpusInfo, whose cmtInfo list the post and delete
				// tasks have kept in step with this page's edits.
				if(isChanged){
					Event.sendEvent(EventId.REFRESH_AFTER_CMT, mCurOpusInfo);
				}
				if(dialoglayout.getVisibility() == VISIBLE){
					dialoglayout.setVisibility(GONE);
				}
			}
		});
		
		btnEmoji.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Focus goes to the input so chosen emoji are inserted at its cursor, and the
				// keyboard is hidden so the panel can take its place.
				btnEmoji.setImageResource(R.drawable.selector_framework_emoji_icon_choosed);
				etInputCmt.requestFocus();
				llayout3.setVisibility(VISIBLE);
				emojing = true;
				Utils.hideInput((Activity)getContext());
			}
		});
		
		emoji.setOnItemChooseListener(new EmojiPage.OnItemChooseListener() {
			@Override
			public void onItemChoose(EmojiInfo info) {
				emojing = true;
				SmileyParser parser = new SmileyParser(getContext());

				// The emoji text is inserted at the cursor, not appended. For example, with
				// "ab|cd" and the cursor at 2, the emoji lands between b and d.
				int index = etInputCmt.getSelectionStart();
				Editable editable = etInputCmt.getText();
				editable.insert(index, parser.replace4List(info.resName));  
			}

			@Override
			public void onClickDel() {
				int selectionStart = etInputCmt.getSelectionStart();//获取光标所在位置   
				// Deletes back to the last "/" before the cursor, so a token that starts with "/"
				// goes in one press; with no "/" only one character goes. For example, "hi/abc"
				// with the cursor at 6 has lastIndexOf("/") = 2, so characters 2 to 6 are removed
				// and "hi" remains.
				if(selectionStart > 0){   
					String body = etInputCmt.getText().toString();   
					if(!TextUtils.isEmpty(body)){  
						String tempStr = body.substring(0 , selectionStart); 
						int i = tempStr.lastIndexOf("/");     
						if(i != -1){ 
							etInputCmt.getEditableText().delete(i, selectionStart);   
						}   
						else{   
							etInputCmt.getEditableText().delete(tempStr.length()-1,selectionStart);   
						}   
					}   
				}   
			}
		});

		smiley.setOnItemChooseListener(new OnSmileyItemChooseListener() {
			@Override
			public void onItemChoose(EmojiInfo info) {
				btnEmoji.setImageResource(R.drawable.framework_emoji_icon_selector);
				llayout3.setVisibility(View.GONE);
				// A sticker is sent at once as type "2" with its resource name as content. Unlike
				// text, it does not wait for the send button.
				PageDataInfo.CmtInfo cmtInfo = new PageDataInfo.CmtInfo();
				cmtInfo.artId = mArtId;
				cmtInfo.mCmtid = ++myCmtId;
				cmtInfo.cmtTime = "刚刚";
				cmtInfo.content = info.resName;
				cmtInfo.icon = Configure.getUserIcon();
				cmtInfo.nickName = Configure.getNickname();
				cmtInfo.userId = Configure.getLoginUid();
				cmtInfo.uiCtl = new PageDataInfo.UiCtl();
				cmtInfo.uiCtl.delBtnStatus = "1";
				cmtInfo.uiCtl.delBtnName = "删除";
				cmtInfo.type = "2";
				
				
				// Same branching as the send button: a plain comment goes to the post, and a reply
				// goes to cmtBeReply after the check that blocks replying to oneself.
				if(isComment){
					new ReqCommentOpusTask(mArtId,info.resName,"2",null).execute();
				}else{
					if(mUserId.equals(cmtBeReply.userId)){
						DialogUtils.showToast(getContext(), "不能回复自己", 0 ,0);
						return;
					}
					new ReqCommentOpusTask(cmtBeReply.artId, info.resName,"2",cmtBeReply).execute();
					if(cmtBeReply!=null){
						cmtInfo.toCmtInfo = new PageDataInfo.ReplyCmtInfo();
						cmtInfo.toCmtInfo.cmtId = cmtBeReply.cmtId;
						cmtInfo.toCmtInfo.nickName = cmtBeReply.nickName;
					}
				}
				
				mCmtHead.barrageAddComment(cmtInfo);
				mCmtHead.cmtPlus(true);
				etInputCmt.setText("");
				mListview.smoothScrollToPosition(0);
				// After a sticker is sent the page goes back to plain-comment mode, and message 2
				// restores the default hint.
				isComment = true;
				mHandler.sendEmptyMessage(2);
			}

			@Override
			public void onClickDel() {

			}
		});
		
		etInputCmt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				llayout3.setVisibility(GONE);
				btnEmoji.setImageResource(R.drawable.framework_emoji_icon_selector);
			}
		});
		
		//删除该作品
		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete button is disabled before the request starts, and DeleteOpusTask
				// enables it again in onPostExecute. This blocks a second delete while one is
				// running.
				showDialog(getContext(),"","确定要删除该作品？",new OnClickListener() {
					@Override
					public void onClick(View v) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								btnDelete.setClickable(false);
							}
						});
						new DeleteOpusTask().execute(mUserId,mArtId);
					}
				});
			}
		});
		
		mCmtHead.setOnOpusBtnClick(new OnSomethingClickListener() {
			@Override
			public void onClick(View view, Object... params) {
				XAlien.main.closePopupPage(CommentPage.this);
			}

		});
		
		// Deleting from a row needs a confirmation, a logged-in user, and a comment whose userId
		// matches the login uid. Only then is the request sent.
		adapter.setOnCmtDeleteListener(new OnCmtDelete() {
			@Override
			public void onDelete(final CmtInfo cmtInfo) {
				showDialog(getContext(), "", "删除评论？", new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!Configure.isLogin()){
							XAlien.main.openLogin(getContext(), null);
						}else{
							if(!cmtInfo.userId.equals(Configure.getLoginUid())){
								DialogUtils.showToast(getContext(), "不能删除别人的评论", 0, 0);
							}else{
								// deletedCmt is saved before the task starts because onPostExecute
								// looks up this object in listData to remove it.
								deletedCmt = cmtInfo;
								new DeleteCommentTask().execute(mUserId,cmtInfo.cmtId,cmtInfo.artId);
							}
						}
					}
				});
			}
		});
		
		adapter.setOnContentClickListener(new OnContentClick() {
			@Override
			public void onContentClick(View v, CmtInfo cmtinfo,final int position) {
				// cmtBeReply must be set before message 1 is sent, because the handler reads its
				// nickName to build the "reply to" hint.
				cmtBeReply = cmtinfo;
				mHandler.sendEmptyMessage(1);
				isComment = false;
				showSoftKeyBoard(etInputCmt);
				btnEmoji.setImageResource(R.drawable.framework_emoji_icon_selector);
				llayout3.setVisibility(GONE);
				// The 200 ms delay gives the keyboard time to resize the list first. position + 2
				// skips the two merged header rows, so adapter row 3 scrolls to list position 5.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mListview.smoothScrollToPosition(position+2);
					}
				}, 200);
				
			}
		});
		
		btnSelectSmiley.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				emoji.setVisibility(GONE);
				smiley.setVisibility(VISIBLE);
			}
		});
		
		btnSelectEmoji.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				emoji.setVisibility(VISIBLE);
				smiley.setVisibility(GONE);
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the row highlight, then slides the sheet down. The end listener in
				// doDownAnimation hides the overlay.
				adapter.changeBgColor(currentView,false);
				tranAnim = doDownAnimation(buttomlayout.getHeight());
				buttomlayout.startAnimation(tranAnim);
			}
		});
		
		btnCopy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				// Copy only copies text. For a type "2" sticker this branch sends the same sticker
				// again as a new comment on this post.
				if ("2".equals(mCopyInfo.type)) {
					new ReqCommentOpusTask(mArtId,mCopyInfo.content,"2",null).execute();
				} else{
					if (!TextUtils.isEmpty(mCopyInfo.content)) {
						cmb.setText(mCopyInfo.content);
					}
					
				}
				// Message 10 clears the long-pressed row's highlight through the handler, and the
				// sheet then slides away.
				mHandler.sendEmptyMessage(10);
				tranAnim = doDownAnimation(buttomlayout.getHeight());
				buttomlayout.startAnimation(tranAnim);
			}
		});
		btnDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentView != null) {
					adapter.changeBgColor(currentView,false);
					
				}
				// The delete from the sheet reuses deletedCmt so that DeleteCommentTask's result
				// handler removes this exact entry. The overlay is hidden at once, without the
				// slide-down animation.
				deletedCmt = mCopyInfo;
				new DeleteCommentTask().execute(mUserId,mCopyInfo.cmtId,mCopyInfo.artId);
				dialoglayout.setVisibility(GONE);
			}
		});
		btnReport.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tranAnim = doDownAnimation(buttomlayout.getHeight());
				buttomlayout.startAnimation(tranAnim);
				adapter.changeBgColor(currentView,false);
				// Loads a page by numeric id, pushes it as a popup, and hands it the complaint URL
				// that ReqData builds from the comment and post ids.
				IPage page = PageLoader.loadPage(1280188, getContext());
				XAlien.main.popupPage(page, true);
				page.callMethod("loadUrl", ReqData.complain("article_comm_complain", mCopyInfo.cmtId, mCopyInfo.artId));
			}
		});
		adapter.setOnContentLongClickListener(new OnContendLongClickListener() {
			@Override
			public void onContentLongClick(final View v,final CmtInfo cmtinfo) {
				currentView = (CommentListItem)v;
				adapter.changeBgColor(currentView,true);
				mCopyInfo = cmtinfo;
				// Fills the sheet from the long-pressed comment. Delete shows only when the
				// server's uiCtl sets delBtnStatus to "1" and takes the server's label. Copy is
				// hidden for type "2" stickers. Report is hidden for the user's own comments.
				if ("1".equals(cmtinfo.uiCtl.delBtnStatus)) {
					btnDel.setVisibility(View.VISIBLE);
					btnDel.setText(cmtinfo.uiCtl.delBtnName);
				} else{
					btnDel.setVisibility(View.GONE);
				}
				if("2".equals(mCopyInfo.type)){
					btnCopy.setVisibility(View.GONE);
				}else{
					btnCopy.setVisibility(View.VISIBLE);
					btnCopy.setText("复制内容");
				}
				if (cmtinfo!= null && cmtinfo.userId.equals(Configure.getLoginUid())) {
					btnReport.setVisibility(View.GONE);
				} else{
					btnReport.setVisibility(View.VISIBLE);
				}
				try {
					// The overlay must be made visible before the slide-up starts, or the
					// animation runs on a view that is not drawn.
					dialoglayout.setVisibility(VISIBLE);
					tranAnim = doUpAnimation(buttomlayout.getHeight());
					buttomlayout.startAnimation(tranAnim);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// An empty click listener still makes the overlay clickable, so taps on the dimmed area
		// are consumed there and do not reach the list beneath.
		dialoglayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
	}
	
	/**
	 * Collapses the row v and, when the collapse ends, sends the delete request for mCopyInfo. The
	 * index argument takes no part in this.
	 */
	private void deleteCell(final View v, final int index) {

		AnimationListener al = new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {

				new DeleteCommentTask().execute(mUserId,mCopyInfo.cmtId,mCopyInfo.artId);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}

		};

		collapse(v, al);

	}
	
	/**
	 * Shrinks v from its measured height to zero over 200 ms and then sets it GONE.
	 * willChangeBounds returning true tells the framework that layout changes every frame.
	 */
	private void collapse(final View v, AnimationListener al) {
		final int initialHeight = v.getMeasuredHeight();

		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					// The height falls in step with the interpolated time. With an initial height
					// of 120 and time 0.25, the view is set to 120 - 30 = 90 pixels.
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		if (al != null) {
			anim.setAnimationListener(al);
		}
		anim.setDuration(200);
		v.startAnimation(anim);
	}
	
	/**
	 * Toggles the keyboard through the page's input field and then moves focus to ed. Because it
	 * toggles, a keyboard that is already open may close instead.
	 */
	public void showSoftKeyBoard(EditText ed) {
		InputMethodManager imm = (InputMethodManager) etInputCmt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
		ed.requestFocus();
    }
	
	/**
	 * 底部显示动画
	 */
	public TranslateAnimation doUpAnimation(int lenght){
		// The slide comes from the XML animation. Duration and interpolator are overridden here,
		// and fillAfter keeps the sheet in its final place.
		TranslateAnimation ta = (TranslateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_in);
		ta.setDuration(300);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setFillAfter(true);
		return ta;
	}
	
	/**
	 * 底部隐藏动画
	 */
	public TranslateAnimation doDownAnimation(int lenght){
		TranslateAnimation ta = (TranslateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_out);
		ta.setDuration(300);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setFillAfter(true);
		// Every caller that hides the sheet goes through this end callback, which clears the row
		// highlight and hides the overlay only after the slide has finished.
		ta.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				adapter.changeBgColor(currentView,false);
				dialoglayout.setVisibility(GONE);
			}
		});
		return ta;
	}
	
	
	/**
	 * Shows a two-button confirm dialog. The cancel button only dismisses it, and the positive
	 * button runs the caller's listener.
	 */
	public void showDialog(Context context,String title,String message,OnClickListener listener){
		final CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.setText(title, message);
		dialog.setPositiveButton("确定", listener);
		dialog.setNegativeButton("取消", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	
	}
	
	/**
	 * A Handler created without a Looper argument binds to the thread that builds the page. Its
	 * messages therefore touch views on that thread.
	 */
	private Handler mHandler= new Handler(){
		public void handleMessage(Message msg) {
			// Message codes: 1 sets the reply hint, 2 restores the comment hint, 3 hides the emoji
			// grid, 10 clears the highlight, 4 shows msg.obj and closes the sheet, 6 shows a
			// report failure and closes the sheet.
			if(msg.what == 1){
				etInputCmt.setHint("回复"+cmtBeReply.nickName+":");
			}
			if(msg.what == 2){
				etInputCmt.setHint("输入评论内容");
			}
			if(msg.what == 3){
				if(emoji.getVisibility()==VISIBLE){
					emoji.setVisibility(GONE);
				}
			}
			if(msg.what == 10){
				adapter.changeBgColor(currentView,false);
			}else if (msg.what == 4) {
				Toast.makeText(getContext(), (String)msg.obj, 0).show();
				adapter.changeBgColor(currentView,false);
				dialoglayout.setVisibility(GONE);
			}else if (msg.what == 6) {
				Toast.makeText(getContext(), "举报失败，请检查网络", 0).show();
				adapter.changeBgColor(currentView,false);
				dialoglayout.setVisibility(GONE);
			}
		};
	};
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// While the emoji panel is opening, a drop in the page height clears emojing, so the list
		// area's size check can act again the next time it grows back.
		if(emojing){
			if(h<oldh){
				emojing = false;
			}
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	
	@Override
	public boolean onBack() {
		// Back is handled in order: first the action sheet slides away, then an open emoji panel
		// closes, and only when neither is showing does the page leave. Returning true tells the
		// caller that back was consumed.
		boolean iback = true;
		if (dialoglayout.getVisibility() == VISIBLE) {
			tranAnim = doDownAnimation(buttomlayout.getHeight());
			buttomlayout.startAnimation(tranAnim);
		} else if(llayout3.getVisibility() == VISIBLE){
			emojing = false;
			btnEmoji.setImageResource(R.drawable.framework_emoji_icon_selector);
			llayout3.setVisibility(GONE);
		}else{
			if(isChanged){
				Event.sendEvent(EventId.REFRESH_AFTER_CMT, mCurOpusInfo);
			}
			iback = super.onBack();
		}
		return iback;
	}

	@Override
	public void onPause() {
		// Hiding the keyboard here stops it from staying on screen over the next page.
		Utils.hideInput((XAlien)getContext());
		super.onPause();
	}
	
	@Override
	public void onStop() {
		// Stops whatever the header is playing when the page is no longer visible.
		if(mCmtHead != null){
			mCmtHead.closePlay();
		}
		super.onStop();
	}

	@Override
	public void onClose() {
		// A running sheet animation is cancelled before the loaders are closed, so its end
		// callback does not act on a page that is closing.
		if(tranAnim != null){
			tranAnim.cancel();
		}
		Utils.hideInput(XAlien.main);
		if(mLoader != null){
			mLoader.close();
		}
		if(adapter != null){
			adapter.closeLoader();
		}
		super.onClose();
	}


	/**
	 * The parameters are user id, comment id and post id, in that order. A null result is shown as
	 * a network failure, a non-zero code shows the server message, and only code 0 changes local
	 * state.
	 */
	class DeleteCommentTask extends AsyncTask<String, Void, ResultMessage> {
		@Override
		protected ResultMessage doInBackground(String... params) {
			ResultMessage reqDeleteComment = ReqData.reqDeleteComment(params[0],  params[1],  params[2]);
			return reqDeleteComment;
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
			if (result == null) {
				DialogUtils.showToast(getContext(), "删除失败,请检查网络", 0, 0);
			}else if (result.code != 0) {
				DialogUtils.showToast(getContext(), result.msg, 0, 0);
			}else {
				DialogUtils.showToast(getContext(), result.msg, 0, 1);
				if (deletedCmt != null) {
					// Only the first entry equal to deletedCmt is removed. If there is none, the
					// list, the header and isChanged all stay as they were.
					for (int i = 0; i < listData.size(); i++) {
						if (deletedCmt.equals(listData.get(i))) {
							listData.remove(i);
							// The same comment is removed from mCurOpusInfo.cmtInfo, matched by
							// cmtId, since the two lists may be ordered differently.
							if (mCurOpusInfo != null && mCurOpusInfo.cmtInfo != null) {
								for (int j = 0; j < mCurOpusInfo.cmtInfo.size(); j++) {
									if (deletedCmt.cmtId != null && deletedCmt.cmtId.equals(mCurOpusInfo.cmtInfo.get(j).cmtId)) {
										mCurOpusInfo.cmtInfo.remove(j);
										break;
									}
								}
							}
							// Marks the page as changed, refreshes the list, removes the comment
							// from the header and lowers its count.
							isChanged = true;
							adapter.notifyDataSetChanged();
							mCmtHead.barrageRemoveComment(deletedCmt);
							mCmtHead.cmtPlus(false);
							break;
						}
					}
				}
				super.onPostExecute(result);
			}
			
		}
	}
	
	
	/**
	 * Sends one comment or reply. content and type ("1" for text, "2" for a sticker) are sent as
	 * given, and the last argument is the comment being replied to, or null.
	 */
	class ReqCommentOpusTask extends AsyncTask<String, Void, PageDataInfo.CreateCmtResult>{
		private String artId;
		private String content, type;
		private PageDataInfo.CmtInfo rep3;
		public ReqCommentOpusTask(String artId, String content, String type, PageDataInfo.CmtInfo rep3){
			this.artId = artId;
			this.content = content;
			this.type = type;
			this.rep3 = rep3;
		}
		
		@Override
		protected void onPreExecute() {
			// Sending is blocked while a request runs, and onPostExecute re-enables it on every
			// outcome.
			btnComment.setClickable(false);
			super.onPreExecute();
		}
		
		@Override
		protected PageDataInfo.CreateCmtResult doInBackground(String... params) {
			// Uses the current login uid at send time rather than the mUserId captured when the
			// page was created.
			PageDataInfo.CreateCmtResult reqCreateComment = ReqData.reqCreateComment(Configure.getLoginUid(), artId, content, type, rep3);
			return reqCreateComment;
		}

		@Override
		protected void onPostExecute(PageDataInfo.CreateCmtResult result) {
			btnComment.setClickable(true);
			// On failure the header entry added optimistically is removed by the current myCmtId
			// and the count is lowered again.
			if (result == null) {
				DialogUtils.showToast(getContext(), "网络错误", 0, 0);
				mCmtHead.cmtPlus(false);
				mCmtHead.removeBarrageCmtForMe(myCmtId);
			} else{
				// The usage counter is raised for any answer from the server, whether it succeeded
				// or failed.
				TongJi.add_using_count_id(R.integer.好朋友_详情页_评论);
				if (result.code != 0) {
					mCmtHead.cmtPlus(false);
					mCmtHead.removeBarrageCmtForMe(myCmtId);
					DialogUtils.showToast(getContext(), result.msg, 0, 0);
				}else {
					// A successful post switches the "all comments" bar back on, in case the first
					// load had hidden it because the list was empty.
					mMergeAdapter.setActive(alllayout, true);
					isFirstLoad = false;
					isChanged = true;
					etInputCmt.setText("");
					PageDataInfo.CmtInfo cmtInfo = new PageDataInfo.CmtInfo();
					cmtInfo.artId = mArtId;
					cmtInfo.mCmtid = ++myCmtId;
					cmtInfo.cmtId = result.cmtId;
					cmtInfo.cmtTime = "刚刚";
					cmtInfo.content  = content;
					cmtInfo.icon = Configure.getUserIcon();
					cmtInfo.nickName = Configure.getNickname();
					cmtInfo.type = type;
					cmtInfo.userId = Configure.getLoginUid();
					cmtInfo.uiCtl = new PageDataInfo.UiCtl();
					cmtInfo.uiCtl.delBtnStatus = "1";
					cmtInfo.uiCtl.delBtnName = "删除";
					// Reply posts keep the target's id and nickname so the row can show whom the
					// reply is addressed to.
					if(rep3!=null){
						cmtInfo.toCmtInfo = new PageDataInfo.ReplyCmtInfo();
						cmtInfo.toCmtInfo.cmtId = rep3.cmtId;
						cmtInfo.toCmtInfo.nickName = rep3.nickName;
					}
					// The server-confirmed comment is appended to the end of listData but inserted
					// at the front of mCurOpusInfo.cmtInfo.
					listData.add(cmtInfo);
					adapter.notifyDataSetChanged();
					if (mCurOpusInfo != null && mCurOpusInfo.cmtInfo != null) {
						mCurOpusInfo.cmtInfo.add(0, cmtInfo);
					}
					super.onPostExecute(result);
				}
			}
		}
	}

	/**
	 * 请求评论列表
	 *
	 */
	class GetCommentListTask extends AsyncTask<String, Void, List<PageDataInfo.CmtInfo>> {

		@Override
		protected List<PageDataInfo.CmtInfo> doInBackground(String... params) {
			// The parameters are user id, post id and page number as a string.
			List<PageDataInfo.CmtInfo> commentList = ReqData.getCommentList(params[0],params[1],params[2]);
			return commentList;
		}

		@Override
		protected void onPostExecute(List<PageDataInfo.CmtInfo> result) {
			// The loading state is always cleared first, so the pull-up indicator stops even when
			// the page is empty or failed.
			mListview.refreshFinish();
			if (result != null && result.size() > 0) {
				// Pages are appended to listData, and the page counter only advances when rows
				// came back. An empty or failed page is therefore requested again with the same
				// number on the next pull-up.
				curPageNum += 1;
				listData.addAll(result);
				last = listData.size();
				adapter.notifyDataSetChanged();
				if (isFirstLoad) {
					isFirstLoad = false;
					// On the first non-empty page the list jumps to merged position 1, so the "all
					// comments" bar sits at the top of the list with the post header above it.
					if (mListview.getChildCount() >= 1) {
						mListview.setSelectionFromTop(1, 0);
					}
					
					super.onPostExecute(result);
				}
			} else {
				// Any empty or null page, the first one included, turns further loading off. On
				// the first load the header bar is hidden as well.
				if (isFirstLoad) {
					isFirstLoad = false;
					mMergeAdapter.setActive(alllayout, false);
				}
				mListview.setHasMore(false);
			}
		}
	}

	//获取作品详情 
	class GetOpusDetailTask extends AsyncTask<String, Void, PageDataInfo.OpusInfo> {

		@Override
		protected PageDataInfo.OpusInfo doInBackground(String... params) {
			PageDataInfo.OpusInfo opusDetail = ReqData.getOpusDetail(params[0],  params[1]);
			Log.i("lgh", params[0] + " " +params[1] + "  ");
			return opusDetail;
		}

		@Override
		protected void onPostExecute(PageDataInfo.OpusInfo result) {
			super.onPostExecute(result);
			if (result != null ) {
				
				// A non-zero code shows the fallback view. A null result leaves the page
				// unchanged.
				if (result.code != 0) {
					defaultView.setVisibility(VISIBLE);
				}else {
					// The post delete button appears only when the server's uiCtl sets
					// delBtnStatus to "1".
					if (result.uiCtl != null && "1".equals(result.uiCtl.delBtnStatus)) {
						btnDelete.setVisibility(View.VISIBLE);
					}
					mCurOpusInfo = result;
					mCmtHead.setData(result,mLoader);
					mCmtHead.cmtPlay();
				}
			}
		}
	}
	
	/**
	 * Deletes the whole post, with user id and post id as parameters. The delete button is enabled
	 * again whatever the result.
	 */
	class DeleteOpusTask extends AsyncTask<String, Void, ResultMessage> {
		
		@Override
		protected ResultMessage doInBackground(String... params) {
			return ReqData.reqDeleteOpus(params[0],params[1]);
		}
		@Override
		protected void onPostExecute(ResultMessage result) {
			btnDelete.setClickable(true);
			if (result == null) {
				DialogUtils.showToast(getContext(), "删除失败,请检查网络", 0, 0);
			}else {
				TongJi.add_using_count_id(R.integer.好朋友_详情页_删除按钮);
				if (result.code != 0) {
					DialogUtils.showToast(getContext(), result.msg, 0, 0);
				}else {
					DialogUtils.showToast(getContext(), result.msg, 0, 1);
					// On success the page closes itself and sends REFRESH_AFTER_DELETE_OPUS with
					// the post id so that other pages can drop the post.
					XAlien.main.closePopupPage(CommentPage.this);
					Event.sendEvent(EventId.REFRESH_AFTER_DELETE_OPUS, mArtId);
					super.onPostExecute(result);
				}
			}
		}
	}
	
}

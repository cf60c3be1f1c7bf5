/*
 * Shows a popup page that lists replies to a circle post. The user can post a reply to the post
 * itself or to one reply, and a bottom action sheet offers copy, report or delete on a
 * long-pressed reply. setPostInfo stores the post and starts the first getThreeReplayInfo task.
 * Each non-empty page is appended to datas, which backs the adapter, and curPageNum counts loaded
 * pages so pull-up loading asks for the next one. Adapter callbacks set curReplayNoteInfo,
 * mCopyInfo and currentView, which the send button, the sheet buttons and mHandler later read.
 * Create and delete run as AsyncTasks whose onPostExecute updates datas on the UI thread.
 */
package com.gardenix.common.circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.emoji.EmojiInfo;
import com.gardenix.common.emoji.SmileyParser;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.friendpage.OpusDetailShowView;
import com.gardenix.common.mypage.ReqData;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.ctrls.EmojiPage;
import com.gardenix.ctrls.PullupRefreshListview;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Builds its whole view tree in code and reacts to the soft keyboard by watching size changes of
 * the list area and of the page itself.
 */
@SuppressLint("ViewConstructor") public class ReplayCircleNote extends BasePage
{
	public static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	public static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private DnImg dnImg;
	private TextView tvTitle;
	private OpusDetailShowView mCmtHead;
	private TextView tvCmtTitle;
	private TextView tvLine;
	private ReplayCircleNoteAdapter adapter;
	/**
	 * True when the next send targets curReplayNoteInfo instead of the post. A content click sets
	 * it, and the list area growing back to full height without the emoji panel clears it.
	 */
	private boolean isThreeReply = false;
	private Button btnCancel;
	private Button btnReport;
	private Button btnCopy;
	private Button btnDelete;
	private LinearLayout dialoglayout;
	private LinearLayout buttomlayout;
	private TextView btnComment;
	private EditText etInputCmt;
	private ImageView btnEmoji;
	private ImageView btnBack;
	private EmojiPage emoji;
	private LinearLayout llayout21;
	private LinearLayout llayout22;
	private LinearLayout llayout2;
	private LinearLayout llayout;
	private LinearLayout llayout1;
	private LinearLayout llayout3;
	private LinearLayout mLayout;
	private RelativeLayout rlayout;
	/**
	 * Height of the list area at its first size change, taken as the keyboard-closed height.
	 */
	private int listHight=0;
	/**
	 * Set when the emoji button opens the panel, so the keyboard closing does not reset the reply
	 * target. onSizeChanged clears it when the page shrinks.
	 */
	private boolean emojing = false;
	/**
	 * Read once when the page object is created; compared with a reply's user_id to block replying
	 * to oneself.
	 */
	private String mUserId = Configure.getLoginUid();
	private CircleInfo.PostBaseInfo mInfo;
	/**
	 * Item highlighted by the last long press; every path that closes the action sheet passes it
	 * to changeBgColor(..., false).
	 */
	private ReplayCircleNoteAdapter.ReplayCircleNoteItem currentView;
	/**
	 * Passed to the adapter. Every change made here is followed by notifyDataSetChanged.
	 */
	private List<CircleInfo.ReplayNoteInfo> datas = new ArrayList<CircleInfo.ReplayNoteInfo>();
	/**
	 * Pages loaded so far. It grows only when a page returns at least one item, and a successful
	 * new reply resets it to 0.
	 */
	private int curPageNum = 0;
	private CircleInfo.ReplayNoteInfo mCopyInfo;
	/**
	 * Reply whose deletion is in flight; DeleteReplyTask matches entries against its post_id once
	 * the server answers.
	 */
	private CircleInfo.ReplayNoteInfo replyBeDel;
	private CircleInfo.ReplayNoteInfo curReplayNoteInfo;
	private PullupRefreshListview mListView;
	private String mCopyText;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 1 reads curReplayNoteInfo, so the sender must set that field first, as the
			// content-click listener does.
			if (msg.what == 1) {
				etInputCmt.setHint("回复"
						+ curReplayNoteInfo.re_user_name
						+ ":");
			}
			if(msg.what == 2){
				etInputCmt.setHint("请输入评论内容");
			}
			// Message 8 clears the highlight, pops up the page PageLoader returns for that id, and
			// passes msg.obj to its loadUrl method.
			if(msg.what ==8){
				adapter.changeBgColor(currentView, false);
				IPage page = PageLoader.loadPage(1280188, getContext());
				XAlien.main.popupPage(page, true);
				page.callMethod("loadUrl", (String) msg.obj);
			}
			if(msg.what ==9){
				adapter.changeBgColor(currentView, false);
				DialogUtils.showToast(getContext(), (String) msg.obj, 0, 0);
			}
			if(msg.what == 10){
				adapter.changeBgColor(currentView, false);
			}
		}
	};

	public ReplayCircleNote(Context context) {
		super(context);
		// All three constructors end in initialize, so the page is usable however it is inflated.
		initialize(getContext());
	}

	public ReplayCircleNote(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(getContext());
	}

	public ReplayCircleNote(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(getContext());
	}

	/**
	 * initView must run before initListener, because the listeners attach to views that initView
	 * creates.
	 */
	public void initialize(Context context) {
		setBackgroundColor(0xFFFFFFFF);
		initView(context);
		initListener(context);
	}

	@SuppressWarnings("ResourceType")
	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		llayout = new LinearLayout(context);
		RelativeLayout.LayoutParams llayoutPara=new RelativeLayout.LayoutParams(MP,MP);
		llayout.setOrientation(LinearLayout.VERTICAL);
		llayout.setLayoutParams(llayoutPara);

		rlayout = new RelativeLayout(context);
		rlayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
		RelativeLayout.LayoutParams rlayoutPara = new RelativeLayout.LayoutParams(MP, WC);
		rlayout.setLayoutParams(rlayoutPara);

		tvTitle = new TextView(context);
		RelativeLayout.LayoutParams tvTitlePara = new RelativeLayout.LayoutParams(MP, WC);
		tvTitle.setText("全部评论");
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		tvTitle.setTextColor(0xff666666);
		tvTitlePara.addRule(RelativeLayout.CENTER_VERTICAL);
		tvTitle.setGravity(Gravity.CENTER);
		rlayout.addView(tvTitle, tvTitlePara);

		btnBack = new ImageView(context);
		RelativeLayout.LayoutParams btnBackPara = new RelativeLayout.LayoutParams(WC, WC);
		btnBackPara.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btnBack.setImageResource(R.drawable.framework_back_btn);
		rlayout.addView(btnBack, btnBackPara);
		llayout.addView(rlayout);
		// Height 0 with weight 1 gives the list area all space the other rows leave. Its height
		// changes are read as the keyboard opening or closing.
		LinearLayout.LayoutParams llayoutPara1 = new LinearLayout.LayoutParams(MP, 0);
		llayoutPara1.weight = 1;
		llayout1 = new LinearLayout(context){
			@Override
			protected void onSizeChanged(int w, int h,
					int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				// The first height seen is remembered as full height. Example: first 1500 px, the
				// keyboard shrinks it to 900, and back at 1500 the condition below holds and the
				// hint resets.
				if(listHight == 0){
					listHight=h;
				}
				// back to full height: the soft keyboard was closed
				if(h>oldh && h==listHight){
					TextUtils.isEmpty(etInputCmt.getText().toString());
					// When the emoji panel caused the change, the reply target and hint are kept.
					if(!emojing){
						isThreeReply =false;
						mHandler.sendEmptyMessage(2);
					}
				}
				
			}
		};
		llayout1.setOrientation(LinearLayout.VERTICAL);
		llayout1.setLayoutParams(llayoutPara1);
		LinearLayout.LayoutParams listLp = new LinearLayout.LayoutParams(MP, MP);
		mListView = new PullupRefreshListview(context);
		mListView.setCacheColorHint(0);
		// A transparent selector hides the list's own press highlight; items are highlighted
		// through changeBgColor instead.
		ColorDrawable sage = new ColorDrawable();
		sage.setAlpha(0);
		mListView.setSelector(sage);
		mListView.setDividerHeight(0);
		llayout1.addView(mListView, listLp);
		llayout.addView(llayout1);

		// comment input bar
		llayout2 = new LinearLayout(context);
		LinearLayout.LayoutParams llayoutPara2 = new LinearLayout.LayoutParams(MP, WC);
		llayout2.setGravity(Gravity.CENTER);
		llayout2.setBackgroundResource(R.drawable.comment_input_bg);
		llayout2.setOrientation(LinearLayout.HORIZONTAL);
		llayout2.setLayoutParams(llayoutPara2);
		llayout2.setPadding(0,Utils.getRealPixel(2), 0, Utils.getRealPixel(2));
		llayout22 = new LinearLayout(context);
		LinearLayout.LayoutParams llayoutPara22 = new LinearLayout.LayoutParams(WC, MP);
		llayout22.setGravity(Gravity.BOTTOM);
		llayout22.setOrientation(LinearLayout.HORIZONTAL);
		llayout2.addView(llayout22,llayoutPara22);
		// The avatar is 76 by 76 real pixels. The icon download is asynchronous, and onFinish sets
		// a rounded bitmap only when one arrived, otherwise the background drawable stays.
		LinearLayout.LayoutParams uIconPara = new LinearLayout.LayoutParams(Utils.getRealPixel(76),Utils.getRealPixel(76));
		uIconPara.leftMargin=Utils.getRealPixel(15);
		uIconPara.bottomMargin=Utils.getRealPixel(10);
		final ImageView uIcon = new ImageView(context);
		uIcon.setBackgroundResource(R.drawable.notice_user_img_bg);
		llayout22.addView(uIcon,uIconPara);
		dnImg = new DnImg();
		String urlUser = Configure.getUserIcon();
		dnImg.dnImg(urlUser, Utils.getRealPixel(100),
				new DnImg.OnDnImgListener() {

					@Override
					public void onProgress(String url, int downloadedSize,
							int totalSize) {

					}

					@Override
					public void onFinish(String url, String file, Bitmap bmp) {
						Bitmap bt = null;
						if (bmp != null) {
							bt = BitmapUtil.toRoundBitmap(bmp);
							uIcon.setImageBitmap(bt);
						}
					}
				});
		LinearLayout.LayoutParams editPara = new LinearLayout.LayoutParams(0, WC);
		editPara.gravity = Gravity.CENTER;
		editPara.weight=1;
		// Inflated with a null root, so the layout comes only from editPara when it is added
		// below.
		etInputCmt = (EditText) inflater.inflate(R.layout.custom_edittext, null);
		etInputCmt.setPadding(Utils.getRealPixel(10), Utils.getRealPixel(2), 0, Utils.getRealPixel(2));
		etInputCmt.setHint("请输入评论内容");
		etInputCmt.setMaxLines(3);
		llayout2.addView(etInputCmt,editPara);
		llayout21 = new LinearLayout(context);
		LinearLayout.LayoutParams llayoutPara21 = new LinearLayout.LayoutParams(WC, MP);
		llayout21.setGravity(Gravity.BOTTOM);
		llayout21.setOrientation(LinearLayout.HORIZONTAL);
		llayout2.addView(llayout21,llayoutPara21);

		btnEmoji = new ImageView(context);
		LinearLayout.LayoutParams btnImgLp = new LinearLayout.LayoutParams(WC, WC);
		btnEmoji.setImageResource(R.drawable.framework_emoji_icon_selector);
		btnEmoji.setVisibility(View.GONE);
		llayout21.addView(btnEmoji, btnImgLp);

		btnComment = new TextView(context);
		LinearLayout.LayoutParams btnCmtLp = new LinearLayout.LayoutParams(WC, WC);
		btnCmtLp.rightMargin=Utils.getRealPixel(10);
		btnComment.setGravity(Gravity.CENTER);
		btnComment.setText("发送");
		btnComment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		btnComment.setTextColor(0xffffffff);
		btnComment.setBackgroundResource(R.drawable.chatpage_send_btn_bg);
		llayout21.addView(btnComment, btnCmtLp);
		llayout.addView(llayout2);


		// Emoji panel, hidden until the emoji button is clicked; onBack and a tap on the input
		// hide it again.
		llayout3 = new LinearLayout(context);
		RelativeLayout.LayoutParams llayoutPara3 = new RelativeLayout.LayoutParams(MP, WC);
		llayoutPara3.topMargin = 5;
		llayout3.setVisibility(View.GONE);
		llayout3.setOrientation(LinearLayout.VERTICAL);
		llayout3.setLayoutParams(llayoutPara3);
		emoji = new EmojiPage(context);
		RelativeLayout.LayoutParams emojiPara = new RelativeLayout.LayoutParams(WC, WC);
		llayout3.addView(emoji, emojiPara);
		llayout.addView(llayout3);
		addView(llayout);
		
		// Semi-transparent overlay filling the page, with the sheet kept at the bottom by gravity.
		// It is shown by the long-press listener and hidden at the end of downanimation.
		dialoglayout = new LinearLayout(context);		
		RelativeLayout.LayoutParams dialoggPara=new RelativeLayout.LayoutParams(MP,MP);
		dialoglayout.setBackgroundColor(0x804c4c4c);
		dialoglayout.setVisibility(View.GONE);
		dialoglayout.setGravity(Gravity.BOTTOM);
		dialoglayout.setLayoutParams(dialoggPara);
		buttomlayout = new LinearLayout(context);
		// The sheet is 340 real pixels high and holds three buttons of 110 pixels each plus their
		// margins.
		RelativeLayout.LayoutParams buttomlayoutPara = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(340));
		buttomlayoutPara.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttomlayout.setBackgroundColor(0xffebebeb);
		buttomlayout.setOrientation(LinearLayout.VERTICAL);
		buttomlayout.setLayoutParams(buttomlayoutPara);


		btnCopy = new Button(context);
		LinearLayout.LayoutParams btnZanPara = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		btnZanPara.bottomMargin = Utils.getRealPixel(2);
		btnCopy.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		btnCopy.setText("复制内容");
		btnCopy.setTextColor(0xff666666);
		btnCopy.setBackgroundColor(0xfffdfdfd);
		buttomlayout.addView(btnCopy,btnZanPara);
		
		// Its label is replaced per reply in the long-press listener, and its click either deletes
		// or reports accordingly.
		btnReport = new Button(context);
		LinearLayout.LayoutParams btnDisZanPara = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		btnDisZanPara.bottomMargin = Utils.getRealPixel(6);
		btnReport.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		btnReport.setText("举报内容");
		btnReport.setTextColor(0xffff6666);
		btnReport.setBackgroundColor(0xfffdfdfd);
		buttomlayout.addView(btnReport,btnDisZanPara);
		
		btnCancel = new Button(context);
		LinearLayout.LayoutParams btnDeletePara = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		btnDeletePara.bottomMargin =Utils.getRealPixel(2);
		btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		btnCancel.setText("取消");
		btnCancel.setTextColor(0xff666666);
		btnCancel.setBackgroundColor(0xfffdfdfd);
		buttomlayout.addView(btnCancel,btnDeletePara);
		
		dialoglayout.addView(buttomlayout);
		addView(dialoglayout);
		
		adapter = new ReplayCircleNoteAdapter(context,datas);
		mListView.setAdapter(adapter);
	}
	
	private void doanimation(){
		// Slides the sheet up from 600 scaled pixels below into place over 300 ms. Without
		// fill-after the view stays at its laid-out position.
		TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f,Utils.getRealPixel2(600),0.0f);
		animation.setDuration(300);
		animation.setFillAfter(false);
		buttomlayout.startAnimation(animation);
	}
	
	private void downanimation(){
		// Slides the sheet 616 scaled pixels down over 300 ms. The overlay is hidden only when the
		// animation ends, so the sheet stays visible while it moves.
		TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f,0.0f,Utils.getRealPixel2(616));
		animation.setDuration(300);
		animation.setFillAfter(false);
		buttomlayout.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				dialoglayout.setVisibility(View.GONE);
			}
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initListener(Context context) {
		// A tap on the page background hides the keyboard.
		llayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) { 
				Utils.hideInput((Activity) getContext());
			}
		});
		mListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			@Override
			public void onPullupRefresh() {
				// Loads more only after a first page exists, asking for curPageNum + 1. Example:
				// after 2 pages, page "3" is requested.
				if (datas.size() > 0) {
					new getThreeReplayInfo().execute(mInfo.topic_id,
							String.valueOf(curPageNum + 1));
					mListView.isLoadingMore();
				}
			}
		});
		etInputCmt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				llayout3.setVisibility(View.GONE);
			}
		});
		// The send button shows its disabled background while the input is empty and the normal
		// one otherwise.
		etInputCmt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (TextUtils.isEmpty(etInputCmt.getText())
						|| TextUtils.isEmpty(etInputCmt.getText())) {
					btnComment.setBackgroundResource(R.drawable.chatpage_send_btn_disable);
				} else
					btnComment.setBackgroundResource(R.drawable.chatpage_send_btn_bg);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override  
			public void afterTextChanged(Editable s) {
				
			}
		});
		btnComment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logged-out users are sent to login. With no post set, nothing happens; a blank
				// trimmed text sends nothing.
				if(!Configure.isLogin()){
					XAlien.main.openLogin(getContext(), null);
				}else if(null != mInfo){
					String content = etInputCmt.getText().toString().trim();
					if(!TextUtils.isEmpty(content)){
						// A reply to a reply passes that reply's post_id, which createReply sends
						// as to_post_id. A reply to the post passes null, so no to_post_id is
						// sent.
						if(isThreeReply){
							if(mUserId.equals(curReplayNoteInfo.user_id)){
								DialogUtils.showToast(getContext(), "不能回复自己", 0,
										0);
								return;
							}
							new CreateReplyTask().execute(mUserId,mInfo.topic_id,content,curReplayNoteInfo.post_id);
						}else{
							new CreateReplyTask().execute(mUserId,mInfo.topic_id,content,null);
						}
						// The input is cleared and the keyboard hidden right away, before the
						// server answers.
						etInputCmt.setText("");
						Utils.hideInput((XAlien) getContext());
					}
				}
			}
		});
		// Tapping a reply's content closes any open sheet, makes that reply the target, sets the
		// reply hint through message 1, and opens the keyboard on the input.
		adapter.setOnContentClickListener(new ReplayCircleNoteAdapter.OnContentClickListener() {
			
			@Override
			public void onClick(View v,CircleInfo.ReplayNoteInfo info) {
				dialoglayout.setVisibility(View.GONE);
				adapter.changeBgColor(currentView, false);
				curReplayNoteInfo = info; 
				isThreeReply = true;
				mHandler.sendEmptyMessage(1);
				InputMethodManager imm = (InputMethodManager) etInputCmt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				etInputCmt.requestFocus();
				imm.showSoftInput(etInputCmt, 0);
			}
		});
		// Deletion from an item asks for confirmation first; replyBeDel is set only once the user
		// confirms.
		adapter.setOnReplyDelListener(new ReplayCircleNoteAdapter.OnReplyDelListener() {
			
			@Override
			public void onDelete(final CircleInfo.ReplayNoteInfo info) {
				if(!Configure.isLogin()){
					XAlien.main.openLogin(getContext(), null);
				}else{
					DialogUtils.showAlertDialog(getContext(), "", "确定要删除该回复？", new OnClickListener() {

						@Override
						public void onClick(View v) {
							replyBeDel = info;
							new DeleteReplyTask().execute(info.post_id); 
						}
					});
				}
			}
		});
		// A long press remembers the item view and its reply, highlights it, and slides the sheet
		// in. A delBtnStatus of "1" turns the report button into a delete button using the
		// server-provided label.
		adapter.setOnContentLongClickListener(new ReplayCircleNoteAdapter.OnContentLongClickListener() {
			
			@Override
			public void onLongClick(View v,CircleInfo.ReplayNoteInfo info) {
				doanimation();
				Utils.hideInput((Activity) getContext());
				currentView = (ReplayCircleNoteAdapter.ReplayCircleNoteItem) v;
				adapter.changeBgColor(currentView, true);
				mCopyText = info.re_content;
				mCopyInfo = info;
				if("1".equals(info.uiCtl.delBtnStatus)){
					btnReport.setText(info.uiCtl.delBtnName);
				}else{
					btnReport.setText("举报内容");
				}
				dialoglayout.setVisibility(View.VISIBLE);
			}
		});
		// Cancel slides the sheet out and clears the item highlight.
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				downanimation();
				adapter.changeBgColor(currentView, false);
			}
		});
		// Copies the long-pressed reply's text unless it is empty, then clears the highlight
		// through message 10.
		btnCopy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				downanimation();
				ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				if(!TextUtils.isEmpty(mCopyText)){
					cmb.setText(mCopyText);
				}
				mHandler.sendEmptyMessage(10);
			}
		});
		// Reads mCopyInfo, set by the last long press. The delete branch confirms first and clears
		// mCopyInfo once the task starts. Otherwise a complaint URL is built for the reply's
		// post_id and opened in a popup page.
		btnReport.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				downanimation();
				adapter.changeBgColor(currentView, false);
				if("1".equals(mCopyInfo.uiCtl.delBtnStatus)){
					DialogUtils.showAlertDialog(getContext(), "", "确定要删除该回复？", new OnClickListener() {
						@Override
						public void onClick(View v) {
							replyBeDel = mCopyInfo;
							new DeleteReplyTask().execute(mCopyInfo.post_id);
							mCopyInfo = null;
						} 
					});
				}else{
					String url=ReqData.complain("thread_comm_complain", mCopyInfo.post_id);
					IPage page = PageLoader.loadPage(1280188, getContext());
					XAlien.main.popupPage(page, true);
					page.callMethod("loadUrl", url);
				}
			}
		});
		// Keeps focus on the input for emoji insertion, shows the panel and hides the keyboard.
		// emojing stops the list-area resize from resetting the reply target.
		btnEmoji.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etInputCmt.requestFocus(); 
				llayout3.setVisibility(View.VISIBLE); 
				emojing = true;
				Utils.hideInput((Activity) getContext());
			}
		});
		emoji.setOnItemChooseListener(new com.gardenix.ctrls.EmojiPage.OnItemChooseListener() {
			
			@Override
			public void onItemChoose(EmojiInfo info) {
				SmileyParser parser = new SmileyParser(getContext());
				int index = etInputCmt.getSelectionStart();
				Editable editable = etInputCmt.getText();
				editable.insert(index, parser.replace4List(info.resName));
			}
			
			@Override
			public void onClickDel() {
				int selectionStart = etInputCmt.getSelectionStart();
				if (selectionStart > 0) {
					String body = etInputCmt.getText().toString();
					if (!TextUtils.isEmpty(body)) {
						String tempStr = body.substring(0, selectionStart);
						int i = tempStr.lastIndexOf("/");
						if (i != -1) {
							etInputCmt.getEditableText().delete(i, selectionStart);
						} else
							etInputCmt.getEditableText().delete(
									tempStr.length() - 1, selectionStart);
					}
				}
			}
		});
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Utils.hideInput((XAlien)getContext());
				if(dialoglayout.getVisibility()==View.VISIBLE){
					downanimation();
				}else{
					IPage page = ReplayCircleNote.this;
					((XAlien)getContext()).closePopupPage(page);
				}
			}
		});
		mListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any drag on the list clears the highlight and slides the sheet away. Lifting the
				// finger hides the keyboard.
				if(event.getAction()==MotionEvent.ACTION_MOVE){
					adapter.changeBgColor(currentView, false);
					downanimation();
				}
				if(event.getAction()==MotionEvent.ACTION_UP){
					Utils.hideInput((Activity) getContext());
				}
				// Returning false leaves the event to the list, so scrolling and pull-up still
				// work.
				return false;
			}
			
		});
	}

	/**
	 * A null post is ignored. Otherwise the post is stored for later tasks and page "1" is
	 * requested.
	 */
	public void setPostInfo(CircleInfo.PostBaseInfo info) {
		if(null != info){
			mInfo = info;
			new getThreeReplayInfo().execute(info.topic_id, "1");
		}
	}
	/**
	 * Called from CreateReplyTask on a background thread. Any exception is printed and null is
	 * returned, which the task reports as a failure toast.
	 */
	public PageDataInfo.ResultMessage createReply(String user_id,String topic_id,String content,String to_post_id){
		JSONObject postObject = new JSONObject();
		PageDataInfo.ResultMessage message = null;
		try {
			postObject.put("thread_id", topic_id);
			postObject.put("content", content);
			if(!TextUtils.isEmpty(to_post_id)){
				postObject.put("to_post_id", to_post_id);
			}
			message = ServiceUtils.createReply(postObject);
		
		} catch (Exception e) {
			e.printStackTrace();
			
		} 
		return message;
	}
	/**
	 * Requests one page of 10 replies for the thread. It returns null on any exception, and
	 * onPostExecute treats that like an empty page.
	 */
	public ArrayList<CircleInfo.ReplayNoteInfo> getThreeReplayInfo(String thread_id,
			String page) {
		ArrayList<CircleInfo.ReplayNoteInfo> info = null;
		JSONObject postObject = new JSONObject();
		try {
			postObject.put("thread_id", thread_id);
			postObject.put("page", page);
			postObject.put("page_size", 10);

			info = ServiceUtils.getRepalyListInfo(postObject);

		} catch (Exception e) {
			e.printStackTrace();

		} 
		return info;
	}
	/**
	 * Same pattern as createReply for deletion: null on any exception, which DeleteReplyTask shows
	 * as a failure toast.
	 */
	public PageDataInfo.ResultMessage deleteReply(String post_id){   
		JSONObject postObject = new JSONObject();
		PageDataInfo.ResultMessage message = null;
		try {
			postObject.put("post_id", post_id);
			message = ServiceUtils.deleteReply(postObject);
		
		} catch (Exception e) {
			e.printStackTrace();
			
		} 
		return message;
	}
	/**
	 * Sends a like for the given post_id and returns the server result, or null on any exception.
	 */
	public PageDataInfo.ResultMessage reqZan(String id){   
		JSONObject postObject = new JSONObject();
		PageDataInfo.ResultMessage message = null;
		try {
			postObject.put("post_id", id);
			message = ServiceUtils.postLikeReply(postObject);
		
		} catch (Exception e) {
			e.printStackTrace();
			
		} 
		return message;
	}
	/**
	 * Dislike counterpart of reqZan, with the same null-on-exception result.
	 */
	public PageDataInfo.ResultMessage reqDisZan(String id){   
		JSONObject postObject = new JSONObject();
		PageDataInfo.ResultMessage message = null;
		try {
			postObject.put("post_id", id);
			message = ServiceUtils.postDisLikeReply(postObject);
		
		} catch (Exception e) {
			e.printStackTrace();
			
		} 
		return message;
	}
	private void getSecondReplayInfo(CircleInfo.ReplayNoteInfo info){
		
	}
	@Override
	public Object callMethod(String methodName, Object... paramList){
		return super.callMethod(methodName, paramList);
	}

	@Override
	protected void onSizeChanged(
			int w, int h, int oldw, int oldh) {
		// After the emoji button sets emojing, the first shrink of the page clears it, so later
		// keyboard closes reset the hint again.
		if(emojing){
			if(h<oldh){
				emojing =false;
			}
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	public boolean onBack() {
		Utils.hideInput((XAlien)getContext());
		if(dialoglayout.getVisibility()==View.VISIBLE){
			downanimation();
			adapter.changeBgColor(currentView, false);
			return true;
		}
		
		if (llayout3.getVisibility() == View.VISIBLE) {
			llayout3.setVisibility(View.GONE);
			return true;
		}
		return super.onBack();
	}

	@Override
	public void onStop() {
		// The adapter's loader is closed before the base page stops.
		adapter.closeLoader();
		super.onStop();
	}
	
	@Override
	public void onClose() {
		// The keyboard is hidden before the page closes.
		Utils.hideInput((XAlien)getContext());
		super.onClose();
	}

	/**
	 * Takes the thread id and page number as strings and loads that page off the main thread.
	 */
	public class getThreeReplayInfo extends AsyncTask<String, Void,ArrayList<CircleInfo.ReplayNoteInfo>>{
		
		@Override
		protected ArrayList<CircleInfo.ReplayNoteInfo> doInBackground(String... params) {
			return getThreeReplayInfo(params[0], params[1]);
		}
		
		@Override
		protected void onPostExecute(ArrayList<CircleInfo.ReplayNoteInfo> result) {
			// The refresh state always ends. A non-empty page is appended and counted; a null or
			// empty result stops further pull-up loading.
			mListView.refreshFinish();
			if(null != result && result.size()>0){
				curPageNum++;
				for (CircleInfo.ReplayNoteInfo replayNoteInfo : result) {
					datas.add(replayNoteInfo);
				}
				adapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}else{
				mListView.setHasMore(false);
			}
		}
	}
	/**
	 * Params in order: user id, topic id, content, and the target reply's post_id or null.
	 */
	public class CreateReplyTask extends AsyncTask<String, Void, PageDataInfo.ResultMessage> {
		@Override
		protected PageDataInfo.ResultMessage doInBackground(String... params) {
			return createReply(params[0],params[1],params[2],params[3]);
		}

		@Override
		protected void onPostExecute(PageDataInfo.ResultMessage result) {
			// A null result shows a fixed error text; a nonzero code shows the server's message.
			if (null == result) {
				DialogUtils.showToast(getContext(), "删除失败,请检查网络！", 0, 0);
			} else if (0 != result.code) {
				DialogUtils.showToast(getContext(),result.msg,
						0, 0);
			} else {

				// On success, counts the event, toasts, and rebuilds the list from page 1.
				// Resetting curPageNum to 0 first makes the reload count that page as 1.
				TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点评论_发表评论);
				DialogUtils.showToast(getContext(), result.msg, 0, 1);
				datas.clear();
				curPageNum = 0;
				adapter.notifyDataSetChanged();
				etInputCmt.setText("");
				llayout3.setVisibility(View.GONE);
				new getThreeReplayInfo().execute(mInfo.topic_id, "1");
				super.onPostExecute(result);
			}
		}
	}
	/**
	 * Takes a single post_id and deletes it off the main thread.
	 */
	public class DeleteReplyTask extends AsyncTask<String, Void, PageDataInfo.ResultMessage> {
		@Override
		protected PageDataInfo.ResultMessage doInBackground(String... params) {
			return deleteReply(params[0]);
		}

		@Override
		protected void onPostExecute(PageDataInfo.ResultMessage result) { 
			if (null == result) {
				DialogUtils.showToast(getContext(), "删除失败,请检查网络！", 0, 0);
			} else if (0 != result.code) {
				DialogUtils.showToast(getContext(),result.msg,
						0, 0);
			} else {
				// On success, removes entries whose post_id matches replyBeDel, then refreshes the
				// adapter.
				DialogUtils.showToast(getContext(), result.msg, 0, 1);
				for (int i = 0; i < datas.size(); i++) {
					if(datas.get(i).post_id.equals(replyBeDel.post_id)){
						datas.remove(datas.get(i));
					}
				}
				adapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}
	}
}

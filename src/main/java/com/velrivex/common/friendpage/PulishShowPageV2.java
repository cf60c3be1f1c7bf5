/*
 * Composes and publishes a picture or video post: text with coloured #topic# spans, a grid of up
 * to three rows of thumbnails, an optional location, and a list of hot topics loaded in the
 * background. Callers construct the page, which builds its views and then wires listeners, and
 * then call one of the setData variants. Each variant adds images to mImgs, lays out thumbnails
 * and starts the hot-topic fetch. The text field, topic list and publish button share mImgs, mList
 * and mTopic. On publish the page validates input, packs everything into a PostOpusInfo with its
 * upload list, hands it to PostOpusManagerV2, sends events and closes. onClose reports to the
 * close listener whether publishing happened.
 */
package com.velrivex.common.friendpage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrivex.common.aliyun.AliyunUploadManager;
import com.velrivex.common.circle.ApiModels;
import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendbytag.PageCloseListener;
import com.velrivex.common.gaode.GetAddressInfoListener;
import com.velrivex.common.linktextview.TopicEntity;
import com.velrivex.common.linktextview1.CirclePatterns;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.mypage.OnCompleteListener;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.share.info.VideoExtraInfo;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;
import com.garnefen.circle.XAlien;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**发布秀秀界面
 */
public class PulishShowPageV2 extends BasePage {
	private LinearLayout llayout,llayout1,llayout2;
	private RelativeLayout rlayout;
	private LinearLayout mImageContainer;
	private ImageView btnBack;
	private TextView btnNext;
	private TextView tvTitle,mLine;
	private EditText etText;
	private ImageView opusImageView;
	private RelativeLayout mLineLayout;
	private LinearLayout mLocationLayout;
	private ImageView mLocationIcon;
	private TextView mLocationText;
	private ImageView mLocDelIcon;
	private ListView mTopicListView;
	private MyGridView mGridView;
	private ScrollView mScrollView;

	/**
	 * Set from the location picker callback and cleared to empty strings by the delete icon. They
	 * are copied into the post only while isLocation is true.
	 */
	private String mLocName,mLocLat,mLocLon,mLocAddress;
	private TextView tvTagTitle;
	/**
	 * Output file for the system camera; openCamera deletes it before launching and
	 * onActivityResult_2 reads it back.
	 */
	private String CAMERA_TEMPIMG = Utils.getSdcardPath() + "/XAlien/appdata/cache/avatartemp.img";
	private String imgPath = null;
	/**
	 * Copied unchanged into the post's width and hight and into getOpusInfo; both start at 0.
	 */
	private int mWidth = 0;
	private int mHight = 0;
	private String mImgPath = null;
	private String mContent = null;
	private ProgressDialog dialog;
	private MyGridViewAdapter mGridViewAdapter;

	/**
	 * Becomes true on the first publish that passes validation, which blocks a second post, and is
	 * handed to mPageCloseListener in onClose.
	 */
	private boolean mIsPulish = false;

	/**
	 * True after the location picker returns and false after the delete icon is tapped; it decides
	 * whether the post carries location fields and whether the picker is seeded with the current
	 * position.
	 */
	private boolean isLocation = false;

	private MergeAdapter mMergeAdapter;
	private ListView mMergeListView;
	private OpusTopicAdapter mTopicAdapter;
	private List<PageDataInfo.InterestTagInfo> selectTag =new ArrayList<>();
	private LinearLayout mlayout;
	private String mSourceImage;
	/**
	 * Images of the post in display order; entries whose type is 2 are dropped in setData and
	 * again before publishing, and element 0's clipImagePath becomes the cover.
	 */
	private List<PageDataInfo.EditImageInfo> mImgs = new ArrayList<>();
	private List<String> mTopics = new ArrayList<>();
	/**
	 * The "#topic#" text inserted by setData(infos, topic); the click and delete-key handlers keep
	 * the cursor out of this topic when it sits at the start of the text.
	 */
	private String mTopic;

	/**
	 * Backing list shared with mTopicAdapter; GetHotOpusTopic appends into it and notifies the
	 * adapter.
	 */
	private List<String> topics = new ArrayList<>();
	/**
	 * Limit on '#' characters, not on topics: each "#name#" uses two, so 30 matches the 15-topic
	 * toast.
	 */
	private static final int TOPIC_COUNT = 30;

	OnCompleteListener mCompleteListener;

	/**
	 * Every topic inserted into the text, in insertion order, each paired with a random 0–99
	 * number; the handlers search the text for these names in this order.
	 */
	private List<TopicEntity> mList = new ArrayList<>();


	public PulishShowPageV2(Context context) {
		super(context);
		initialize(context);
	}

	public PulishShowPageV2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public PulishShowPageV2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * Keeps only non-null entries whose type is not 2, appends them to mImgs, adds their
	 * thumbnails and starts the hot-topic request. A null or empty list does nothing, not even the
	 * topic fetch.
	 */
	public void setData(List<PageDataInfo.EditImageInfo> infos){
		if(infos!=null && infos.size()>0){
			for (PageDataInfo.EditImageInfo info : infos) {
				if(info!=null && info.type!=2){
					mImgs.add(info);
				}
			}
			addImage();
			new GetHotOpusTopic().execute();
		}
	}
	
	 /**
	  * Same as setData(infos), then appends the topic to the text. Example: topic "travel" becomes
	  * "#travel#", 8 chars; with 5 chars already typed it is coloured over 5..13 and the cursor
	  * moves to 13.
	  */
	 public void setData(List<PageDataInfo.EditImageInfo> infos,String topic){
		 if(infos!=null && infos.size()>0){
			 for (PageDataInfo.EditImageInfo info : infos) {
				 if(info!=null && info.type!=2){
					 mImgs.add(info);
				 }
			 }
			 mTopics.add(topic);
			 addImage();
			 new GetHotOpusTopic().execute();
			 // The random number only goes into the TopicEntity stored in mList.
			 Random r = new Random();
			 int num = r.nextInt(100);
			 mTopic = "#"+topic+"#";
			 // The old length is read before appending so the span starts exactly at the inserted
			 // '#'.
			 int oldLenth = etText.getText().length() ;
			 etText.append(mTopic);
			 Editable editable = etText.getEditableText();
			 editable.setSpan(new ForegroundColorSpan(0xFF96A850),  oldLenth, oldLenth + mTopic.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			 etText.setSelection(etText.getText().toString().length());
			 mList.add(new TopicEntity(mTopic, num));
			 etText.setFocusable(true);
		 }
	 }

	/** 参加的活动（话题）：发布时记在作品上，发完告诉活动页（ACTIVITY_OPUS_POST） */
	private ApiModels.PublishInfo mActivity;

	public void setActivityInfo(ApiModels.PublishInfo info) {
		mActivity = info;
	}

	/** 剪好的视频：发布时发视频作品（封面是它的第一帧） */
	private String mVideoPath;
	/** 宿主随视频交来的附加信息 */
	private VideoExtraInfo mExtraInfo;
	/** 页面关闭时告诉剪辑页：true 已发布，false 返回再剪 */
	private PageCloseListener mPageCloseListener;

	/** 剪好的视频（imagePath 为它的地址）：图片处显示视频的第一帧，topic 非空时同 setData 加话题 */
	public void setData1(String videoPath, String imagePath, String topic) {
		// A non-null video path turns the publish into a video post: mediaType 2 and the video
		// queued after the image files.
		mVideoPath = videoPath;
		PageDataInfo.EditImageInfo frame = new PageDataInfo.EditImageInfo();
		// Grabs the frame at time 0, writes it to a temp image used as both the original and the
		// clipped path, and reads its size. If anything throws, the stack trace is printed and the
		// frame is still passed on.
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(videoPath);
			frame.imgPath = frame.clipImagePath = Utils.saveTempImage(retriever.getFrameAtTime(0));
			frame.rect = BitmapUtil.getWidthAndHightInImagePath(frame.clipImagePath);
			retriever.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<PageDataInfo.EditImageInfo> infos = new ArrayList<>();
		infos.add(frame);
		// An empty or null topic takes the plain setData path, so no text is inserted.
		if (TextUtils.isEmpty(topic)) {
			setData(infos);
		} else {
			setData(infos, topic);
		}
	}

	public void setExtraInfo(VideoExtraInfo info) {
		mExtraInfo = info;
	}

	public void setOnPageCloseListener(PageCloseListener l) {
		mPageCloseListener = l;
	}

	/** 参加活动：发到活动 info 的话题，图片是裁剪页交来的 items */
	public void setData2(ApiModels.PublishInfo info, List<ApiModels.ClipItem> items) {
		// Each clip item maps its original path to imgPath and its clipped path to clipImagePath,
		// with the size read from the clipped file. The activity's topicName, when non-empty, is
		// inserted as the page topic.
		mActivity = info;
		List<PageDataInfo.EditImageInfo> infos = new ArrayList<>();
		for (ApiModels.ClipItem item : items) {
			PageDataInfo.EditImageInfo e = new PageDataInfo.EditImageInfo();
			e.imgPath = item.originalPath;
			e.clipImagePath = item.path;
			e.rect = BitmapUtil.getWidthAndHightInImagePath(item.path);
			infos.add(e);
		}
		if (info != null && !TextUtils.isEmpty(info.topicName)) {
			setData(infos, info.topicName);
		} else {
			setData(infos);
		}
	}

	/**
	 * MP and WC equal the Android values of MATCH_PARENT and WRAP_CONTENT and are used as layout
	 * sizes below.
	 */
	public static final int MP = -1;
	public static final int WC = -2;
	public static final int USERPAGE_IN = 1;
	public static final int FRIENDPAGE_IN = 2;
	public static final int OPUSTOPIC_IN = 3;
	public static final int MEETPAGE_IN = 4;
	/**
	 * Static, so it is shared by every instance. MEETPAGE_IN makes publish open the friend page
	 * instead of sending POST_OPUS, and onClose resets it to FRIENDPAGE_IN.
	 */
	public static int isPageIn = FRIENDPAGE_IN;


	/**
	 * Views must be built before initListener runs, because the listeners are attached to the
	 * fields that initView1 creates.
	 */
	private void initialize(Context context) {

		TongJi.add_using_count_id(R.integer.发布兴趣秀页);
		initView1(context);
		initListener(context);
	}

	private void initView1(Context context) {

		this.setBackgroundColor(0xfff0f0f0);
		LayoutInflater from = LayoutInflater.from(context);
		// Non-cancellable progress dialog with a fixed waiting message.
		dialog = new ProgressDialog(context);
		dialog.setIcon(R.drawable.progressbar_anim_dark);
		dialog.setCancelable(false);
		dialog.setMessage("请稍后.....");
		//llayout
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.VERTICAL);
		llayout.setLayoutParams(p);

		//顶部
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rlayout = new RelativeLayout(context);
		rlayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
		rlayout.setLayoutParams(p1);

		//mid
		tvTitle = new TextView(context);
		tvTitle.setText("发布秀");
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextColor(0xff666666);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		p1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p1.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlayout.addView(tvTitle, p1);


		//btnBack
		btnBack = new ImageView(context);
		p1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p1.addRule(RelativeLayout.CENTER_VERTICAL);
		p1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btnBack.setImageResource(R.drawable.framework_back_btn);
		rlayout.addView(btnBack,p1);



		//btnNext
		btnNext = new TextView(context);
		p1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p1.addRule(RelativeLayout.CENTER_VERTICAL);
		p1.rightMargin = Utils.getRealPixel(35);
		btnNext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		btnNext.setTextColor(0xFF96A850);
		btnNext.setText("发布");
		rlayout.addView(btnNext,p1);
		llayout.addView(rlayout);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Hides the keyboard on any touch passing through the scroll view; returning false never
		// intercepts, so child views still receive the gesture.
		mScrollView = new ScrollView(getContext())
		{
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				Utils.hideInput((Activity) getContext());
				return false;
			}
		};
		mScrollView.setLayoutParams(lp);
		//mid
		llayout1 = new LinearLayout(context);
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		llayout1.setOrientation(LinearLayout.VERTICAL);
		llayout1.setLayoutParams(lp);
		//edittext
		etText = (EditText) from.inflate(R.layout.custom_edittext,null);
		etText.setGravity(Gravity.TOP);
		etText.setLineSpacing(Utils.getRealPixel(10), 1f);
		etText.setPadding(Utils.getRealPixel(30),Utils.getRealPixel(40),Utils.getRealPixel(30),0);
		LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(182));
		p4.topMargin=Utils.getRealPixel(2);
		etText.setHint("分享这个世界的美好");
		etText.setBackgroundColor(0xffffffff);
		llayout1.addView(etText, p4);
		
		//image container
		mImageContainer= new LinearLayout(getContext());
		mImageContainer.setBackgroundColor(0xffffffff);
		mImageContainer.setOrientation(LinearLayout.VERTICAL);
		mImageContainer.setPadding(Utils.getRealPixel(30), Utils.getRealPixel(30), Utils.getRealPixel(30),
				Utils.getRealPixel(28));
		lp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llayout1.addView(mImageContainer, lp);

		mLineLayout = new RelativeLayout(getContext());
		// A 1-pixel white strip holding a grey line inset 30 scaled pixels from the left, acting
		// as a divider above the location row.
		p4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		mLineLayout.setBackgroundColor(0xffffffff);
		llayout1.addView(mLineLayout, p4);

		mLine = new TextView(getContext());
		p1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		p1.leftMargin = Utils.getRealPixel(30);
		mLine.setBackgroundColor(0xffe6e6e6);
		mLineLayout.addView(mLine, p1);

		//定位布局
		mLocationLayout = new LinearLayout(getContext());
		p4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(90));
		mLocationLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLocationLayout.setGravity(Gravity.CENTER_VERTICAL);
		mLocationLayout.setBackgroundResource(R.drawable.textview_white_selector3);
		llayout1.addView(mLocationLayout, p4);

		//定位icon
		mLocationIcon = new ImageView(getContext());
		lp = new LinearLayout.LayoutParams(WC, WC);
		lp.leftMargin =Utils.getRealPixel(28);
		lp.rightMargin =Utils.getRealPixel(11);
		mLocationIcon.setImageResource(R.drawable.location_def_icon);
		mLocationLayout.addView(mLocationIcon, lp);

		//text
		mLocationText = new TextView(getContext());
		lp = new LinearLayout.LayoutParams(0, WC);
		lp.weight = 1;
		lp.rightMargin = Utils.getRealPixel(62);
		mLocationText.setText("添加位置");
		mLocationText.setSingleLine();
		mLocationText.setEllipsize(TextUtils.TruncateAt.END);
		mLocationText.setTextColor(0xFF4C4C4C);
		mLocationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mLocationLayout.addView(mLocationText, lp);

		//删除icon
		mLocDelIcon = new ImageView(getContext());
		mLocDelIcon.setImageResource(R.drawable.publish_location_right_icon);
		lp = new LinearLayout.LayoutParams(WC, WC);
		mLocationLayout.addView(mLocDelIcon, lp);
		
		//推荐话题
		llayout2 = new LinearLayout(getContext());
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llayout2.setOrientation(LinearLayout.VERTICAL);
		llayout2.setBackgroundColor(0xfff0f0f0);
		llayout2.setLayoutParams(lp);
		llayout1.addView(llayout2);

		tvTagTitle = new TextView(context);
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvTagTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tvTagTitle.setTextColor(0xff808080);
		tvTagTitle.setText("推荐话题");
		lp.leftMargin = Utils.getRealPixel(26);
		lp.topMargin = Utils.getRealPixel(21);
		lp.bottomMargin = Utils.getRealPixel(16);
		llayout2.addView(tvTagTitle, lp);
		mTopicListView = new ListView(context);
		// The topic list gets a fixed height: screen height minus status bar minus 564 scaled
		// pixels, which is the space left under the fixed parts above it.
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getScreenH()-Utils.getStatusBarHeight(context)-Utils.getRealPixel2(564));
		mTopicListView.setDivider(null);
		// The adapter wraps the topics field itself, so later additions show up after
		// notifyDataSetChanged.
		mTopicAdapter = new OpusTopicAdapter(context,topics);
		mTopicListView.setAdapter(mTopicAdapter);
		llayout1.addView(mTopicListView, lp);
		
		mScrollView.addView(llayout1);
		llayout.addView(mScrollView);
		addView(llayout);

	}

	/**
	 * 添加图片
	 */
	private void addImage() {
		// Rows of four: indices 0–3 go in l1, 4–7 in l2 and every later index in l3. Example: 6
		// images give l1 four and l2 two, with no l3. Rows are appended to mImageContainer without
		// clearing it first; the camera path clears the container before calling this.
		LinearLayout l1=null,l2=null,l3=null;
		int size2Handle=mImgs.size();
		for (int i=0;i<size2Handle;i++) {
			ImageView iv;
			iv=new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp;
			// Each thumbnail is a 156-pixel scaled square with a 12-pixel gap on the right,
			// decoded at about 100 scaled pixels.
			lp= new LinearLayout.LayoutParams(Utils.getRealPixel(156), Utils.getRealPixel(156));
			lp.rightMargin=Utils.getRealPixel(12);
			if (i<4) {
				if (l1==null) {
					l1=new LinearLayout(getContext());
					l1.setOrientation(LinearLayout.HORIZONTAL);
					mImageContainer.addView(l1);
				}
				l1.addView(iv, lp);
			}else if(i>=4&&i<8){
				if (l2==null) {
					l2=new LinearLayout(getContext());
					l2.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams lp1=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					lp1.topMargin=Utils.getRealPixel(12);
					mImageContainer.addView(l2, lp1);
				}
				l2.addView(iv,lp);
			}else{
				if (l3==null) {
					l3=new LinearLayout(getContext());
					l3.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams lp1=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					lp1.topMargin=Utils.getRealPixel(12);
					mImageContainer.addView(l3, lp1);
				}
				l3.addView(iv,lp);
			}
			iv.setImageBitmap(BitmapUtil.decodeBitmapInFileBySize(mImgs.get(i).clipImagePath, Utils.getRealPixel(100)));
		}
	}
	
	private void initListener(final Context context) {
		// Searches the text for each mList name, starting after the previous miss. If the tap
		// lands inside the occurrence equal to mTopic and not past its length from the start, the
		// cursor jumps to its end. Example: text "#travel#hi" and mTopic "#travel#"; a tap at 3
		// gives a match at 0, 0<3≤8, so the cursor moves to 8.
		etText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int locationInt = 0;
				int selectionStart = etText.getSelectionStart();
				for (int i = 0; i < mList.size(); i++) {
					locationInt = etText.getText().toString().indexOf(mList.get(i).topicName,locationInt);
					if(locationInt != -1){
						if(selectionStart > locationInt && selectionStart <= locationInt + mList.get(i).topicName.length()){
							if(mList.get(i).topicName.equals(mTopic) ){
								if(selectionStart <= mList.get(i).topicName.length()){
									etText.setSelection(locationInt+mList.get(i).topicName.length());
								}
							}
						}else{
							locationInt = locationInt + mList.get(i).topicName.length();
						}
					}else{
						locationInt = locationInt + mList.get(i).topicName.length();
					}
				}
			}
		});



		// Touching the outer layout hides the keyboard; returning false leaves the touch
		// unconsumed.
		llayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				Utils.hideInput((Activity) getContext());
				return false;
			}
		});


		// On delete key-down, runs the same search as the click handler. Returning true swallows
		// the key when the cursor is inside the mTopic occurrence within its length from the
		// start. Example: "#travel#hi" with the cursor at 8 blocks the delete, while at 10 no
		// topic contains it and the delete goes through. The first containing match that is not
		// blocked returns false.
		etText.setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(View view, int i, KeyEvent keyEvent) {
				if(i == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN){
					int locationInt = 0;
					int selectionStart = etText.getSelectionStart();
					for (int j = 0; j < mList.size(); j++) {
						locationInt = etText.getText().toString().indexOf(mList.get(j).topicName,locationInt);
						if(locationInt != -1){
							if(selectionStart > locationInt && selectionStart <= locationInt + mList.get(j).topicName.length()){

								etText.getText();
								if(mList.get(j).topicName.equals(mTopic) ){
									if(selectionStart <= mList.get(j).topicName.length()){
										return true;
									}
								}
								return false;
							}else{
								locationInt = locationInt + mList.get(j).topicName.length();
							}
						}else{
							locationInt = locationInt + mList.get(j).topicName.length();
						}
					}
				}
				return false;
			}
		});

		// Builds "#name#" from the tapped topic and rejects it when CirclePatterns.TOPIC_URL
		// already matches that exact text. Otherwise it appends the topic in colour at the end,
		// moves the cursor to the end and records it in mList.
		mTopicAdapter.setOnTopicClickListener(new OnSomethingClickListener() {
			@Override
			public void onClick(View view, Object... obj) {
				Random r = new Random();
				int num = r.nextInt(100);
				String topicStr = "#"+(String)obj[0]+"#";
				if(isTopicExist(etText.getText().toString(),topicStr)){
					DialogUtils.showToast(getContext(), "同一话题只能添加一次", 0, 0);
				} else{
					int oldLenth = etText.getText().length() ;
					etText.setText(etText.getText());
					etText.append(topicStr);
					Editable editable = etText.getEditableText();
					editable.setSpan(new ForegroundColorSpan(0xFF96A850),  oldLenth, oldLenth + topicStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					etText.setSelection(etText.getText().toString().length());

					mList.add(new TopicEntity(topicStr,num));
				}
			}
		});
		
		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Utils.hideInput((Activity)getContext());
				mContent=etText.getText().toString().trim();
				// Checks run in order: at least one image with a non-empty clipped path, then raw
				// untrimmed length of at most 1000, then the '#' count.
				if(mImgs==null || mImgs.size()<1 || TextUtils.isEmpty(mImgs.get(0).clipImagePath)){
					 DialogUtils.showToast(getContext(), "未添加图片", 0, 0);
				} else if(etText.getText().length()>1000){
					DialogUtils.showToast(getContext(), "字数超过限制", 0, 0);
				}
				else {

					// Counts '#' in the trimmed text. Example: three topics give 6, under the
					// limit; 16 topics give 32 and trigger the toast.
					int count = 0;
					for (int i = 0; i < mContent.length(); i++) {
						String substring = mContent.substring(i, i+1);
						if("#".equals(substring)){
							count = count + 1 ;
						}
					}
					if (count > TOPIC_COUNT) {
						DialogUtils.showToast(getContext(), "话题数不能超过15个", 0, 0);
						return;
					}else if (!mIsPulish) {
						mIsPulish = true;
						btnNext.setClickable(false);
						TongJi.add_using_count_id(R.integer.好朋友_发布照片页_下一步);
						AppContext.close(PulishShowPageV2.this);

						// Removes every type-2 entry so only real images are uploaded.
						for (int i = 0; i < mImgs.size(); i++) {
							if(mImgs.get(i).type == 2){
								mImgs.remove(i);
							}
						}

						PostOpusManagerV2.PostOpusInfo data = new PostOpusManagerV2.PostOpusInfo();
						// The current time in milliseconds serves as the post id.
						data.id = System.currentTimeMillis();
						data.content =mContent;
						data.imgPath = mImgs.get(0).clipImagePath;
						data.width = mWidth;
						data.hight = mHight;
						data.imgs = mImgs;
						data.activity = mActivity;
						// Location fields stay unset unless a location is selected.
						if(isLocation ){
							data.locAddress = mLocAddress;
							data.locLat = mLocLat;
							data.locLon = mLocLon;
							data.locName = mLocName;
						}

						// One upload entry per image, in mImgs order, carrying the clipped path
						// and its rect as extObject.
						AliyunUploadManager.MultiUploadData uploadData = new AliyunUploadManager.MultiUploadData();
						uploadData.files = new ArrayList<>();
						for (int i=0; i<data.imgs.size();i++) {
							PageDataInfo.AliyunUploadPhotoResultInfo info = new PageDataInfo.AliyunUploadPhotoResultInfo();
							info.imgPath = data.imgs.get(i).clipImagePath;
							info.extObject =data.imgs.get(i).rect;
							uploadData.files.add(info);
						}
						if (mVideoPath != null) { // 视频作品：封面之后传视频
							// mediaType 2 marks a video post; the video entry is added last and
							// has no extObject.
							data.mediaType = 2;
							PageDataInfo.AliyunUploadPhotoResultInfo video = new PageDataInfo.AliyunUploadPhotoResultInfo();
							video.imgPath = mVideoPath;
							uploadData.files.add(video);
						}
						data.uploadData = uploadData;
						PostOpusManagerV2.getInstance().postOpus(data);
						if (mActivity != null) {
							Event.sendEvent(EventId.ACTIVITY_OPUS_POST, data);
						}
						// From the meet page the friend page is opened and POST_OPUS is not sent;
						// from any other entry the event is sent.
						if(isPageIn == MEETPAGE_IN ){
							AppContext.openFriendPage();
						}else{
							Event.sendEvent(EventId.POST_OPUS, data);
						}

						if (mCompleteListener != null) {
							mCompleteListener.onComplete();
						}


						AppContext.close(PulishShowPageV2.this);
					}
				}
			}
			
		});


		// Opens the nearby-search page, seeding it with the stored coordinates, parsed back from
		// strings, when a location is already chosen. The callback stores the result as strings
		// and switches the row to its selected look.
		mLocationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// location picker page
				final IPage page = PageLoader.loadPage(PageLoader.PAGE_SEARCH_NEAR,getContext());
				if(isLocation){
					page.callMethod("setCurPositionInfo",Double.valueOf(mLocLat),Double.valueOf(mLocLon),mLocName,mLocAddress,true);
				}
				page.callMethod("setCallBackListener",new GetAddressInfoListener() {
					@Override
					public void OnComplete(double lat, double lng, String address, String strAddresss, int radius) {
						isLocation = true;
						mLocLat = String.valueOf(lat);
						mLocLon = String.valueOf(lng);
						mLocName = address;
						mLocAddress = strAddresss;
						mLocationIcon.setImageResource(R.drawable.location_sel_icon);
						mLocationText.setText(address);
						mLocationText.setTextColor(0xFF333333);
						mLocDelIcon.setImageResource(R.drawable.publish_location_del_selector);
					}
				});
				AppContext.popup(page,true);
			}
		});

		// Resets every location field to an empty string and puts the row back to its "add
		// location" look; the next publish then carries no location.
		mLocDelIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isLocation = false;
				mLocLat = "";
				mLocLon= "";
				mLocName = "";
				mLocAddress= "";
				mLocationIcon.setImageResource(R.drawable.location_def_icon);
				mLocationText.setTextColor(0xFF333333);
				mLocationText.setText("添加位置");
				mLocDelIcon.setImageResource(R.drawable.publish_location_right_icon);
			}

		});
		
		
		// Hiding the keyboard before closing; onClose then reports mIsPulish, false unless a
		// publish already ran.
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Utils.hideInput((Activity)getContext());
				IPage page = PulishShowPageV2.this;
				
				AppContext.close(page);
			}
		});

	}

	/**
	 * Compares each TOPIC_URL match in the content with the exact "#name#" string; text with no
	 * matches gives false.
	 */
	private boolean isTopicExist(String content,String topic){
		boolean isExist = false;
		Pattern p = CirclePatterns.TOPIC_URL;
		Matcher m = p.matcher(content);
		while (m.find()) {
			if(topic.equals(m.group())){
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * Builds a local OpusInfo with zero counts, the release time "刚刚", the first clipped image and
	 * the user's icon and nickname. Integer.parseInt throws NumberFormatException if the KOL value
	 * is not numeric.
	 */
	private PageDataInfo.OpusInfo getOpusInfo(){
		PageDataInfo.OpusInfo info = new PageDataInfo.OpusInfo();
		info.userImage = Configure.getUserIcon();
		info.commentCount = "0";
		info.isLike = 0;
		info.likeCount = "0";
		info.shareCount = "0";
		info.artId = "1";
		info.bigImage  = mImgs.get(0).clipImagePath;
		info.isDel = 1;
		info.releaseTime = "刚刚";
		info.height = mHight;
		info.width = mWidth;
		info.textContent = mContent;
		info.isLongImage = 0;
		info.userInfo = new PageDataInfo.UserInfo();
		info.userInfo.gender = "男";
		info.userInfo.picture = Configure.getUserIcon();
		info.userInfo.level = "1";
		info.userInfo.userName = Configure.getNickname();
		info.userInfo.isKol = Integer.parseInt(Configure.getKOL());
		return info;
	}
	
	/**
	 * Bottom sheet with camera and album actions. The album caps the choice at 10 minus the
	 * current image count, so 3 images allow 7 more.
	 */
	private void addBottom() {
		final BottomDialogPage page = new BottomDialogPage(getContext());  
		page.addCustomBtn("拍照", false, new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext.close(page);
				openCamera();
			}
		});

		page.addCustomBtn("相册", false, new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext.close(page);
				openPickerPage(10-mImgs.size());
			}
		});

		AppContext.popup(page);
	}

	public void setOnCompleted(OnCompleteListener l) {
		mCompleteListener = l;
	}

	/**
	 * Sets the static isPageIn of PulishShowPage, not of this class, then opens the picker in mode
	 * 1 limited to count files.
	 */
	private void openPickerPage(final int count){
		PulishShowPage.isPageIn = FRIENDPAGE_IN;
		final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
		page.setChooseMaxNumber(count);
		page.setMode(1,true);
		AppContext.popup(page,true);
		page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
			@Override
			public void onCancel(View v) {

			}
		});

		page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {

			@Override
			public void onChoose(String[] files) {
				AppContext.close(page);
				try {
					// Only the first chosen file is checked for existence and non-zero size; all
					// files go to the clip page with the remaining capacity of 10 minus
					// mImgs.size().
					if(files == null || files.length == 0){
						DialogUtils.showToast(getContext(),"选图异常",0,0);
						return;
					}
					File file = new File(files[0]);
					if(!file.exists() || file.length() == 0){
						DialogUtils.showToast(getContext(),"无法加载此图",0,0);
					}else{
						// image clip page
						IPage page = PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE_NEW,getContext());
						AppContext.popup(page,true);
						page.callMethod("setData",Utils.arrayToList(files),10 - mImgs.size());
						page.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {
							@Override
							public void onClipComplete(String clipImgPath, int w, int h) {

							}

							@Override
							public void onEditComplete( List<PageDataInfo.EditImageInfo> edits) {
								// Drops the last mImgs element before appending the edited images,
								// then refreshes mGridViewAdapter.
								mImgs.remove(mImgs.size()-1);
								mImgs.addAll(edits);
								mGridViewAdapter.notifyDataSetChanged();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * Creates the cache directory if needed and deletes the old temp file, so the exists() check
	 * in onActivityResult_2 only passes for a new capture. Request code 1 is the one that
	 * onActivityResult_2 handles.
	 */
	private void openCamera() {
		PulishShowPage.isPageIn = FRIENDPAGE_IN;
		File dir = new File(Utils.getSdcardPath() + "/XAlien/appdata/cache");  
		if (!dir.exists()) {  
			dir.mkdirs();  
		}  
		File temp = new File(CAMERA_TEMPIMG);
		if (temp.exists()) {
			temp.delete();
		}
		Uri u = Uri.fromFile(temp);
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		i.putExtra(MediaStore.Images.Media.ORIENTATION, 0);  
		i.putExtra(MediaStore.EXTRA_OUTPUT, u);  
		((Activity) getContext()).startActivityForResult(i, 1);

	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode,final Intent data) {

		// Only request 1 with RESULT_OK and an existing temp file opens the clip page, with the
		// single temp path and the remaining capacity. Every request code returns true.
		if (requestCode == 1) {
			File temp = new File(CAMERA_TEMPIMG);
			if (resultCode == Activity.RESULT_OK && temp.exists()) {
				try {
					// image clip page
					final IPage page = PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE_NEW,getContext());
					AppContext.popup(page,true);
					List<String> strings = new ArrayList<>();
					strings.add(CAMERA_TEMPIMG);
					page.callMethod("setData", strings, 10 - mImgs.size());
					page.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {
						@Override
						public void onClipComplete(String clipImgPath, int w, int h) {

						}

						@Override
						public void onEditComplete(List<PageDataInfo.EditImageInfo> edits) {
							// Drops the last element, appends the edits, then clears and rebuilds
							// the thumbnail rows from the whole of mImgs.
							mImgs.remove(mImgs.size()-1);
							mImgs.addAll(edits);
							mImageContainer.removeAllViews();
							addImage();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}
		return true;
	}

	/**
	 * View-holder adapter over an EditImageInfo list. Type-2 entries show the add-image drawable,
	 * others a thumbnail decoded at 120 scaled pixels. getItem returns null and getItemId returns
	 * 0 for every position.
	 */
	class MyGridViewAdapter extends BaseAdapter {
		private List<PageDataInfo.EditImageInfo> infos;
		private LayoutInflater inflater;
		private Context context;

		public MyGridViewAdapter(Context context,List<PageDataInfo.EditImageInfo> infos) {
			this.infos = infos;
			inflater = LayoutInflater.from(context);
			this.context= context;
		}


		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;
			if (convertView==null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_pulishpage_gridview, null);
				holder.iv = (ImageView)convertView.findViewById(R.id.iv_item_publish);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if(infos.get(i).type==2){
				holder.iv.setImageResource(R.drawable.edit_image_add_big_selector);
			}else{
				holder.iv.setImageBitmap(BitmapUtil.decodeBitmapInFileBySize(infos.get(i).clipImagePath, Utils.getRealPixel(120)));

			}


			return convertView;

		}

		class ViewHolder{
			public ImageView iv;
		}
	}

	/**
	 * Resets the shared entry flag so the next page starts at FRIENDPAGE_IN, then reports true to
	 * the close listener only if publishing ran.
	 */
	@Override
	public void onClose() {
		isPageIn = FRIENDPAGE_IN;
		if (mPageCloseListener != null) {
			mPageCloseListener.onPageClose(mIsPulish);
		}
		super.onClose();

	}

	@Override
	public boolean onBack() {
		return super.onBack();

	}


	/**
	 * Loads hot topics off the UI thread. A null result is ignored, a non-zero code shows the
	 * server message, and success appends the topics to the adapter's list and refreshes it.
	 */
	private class GetHotOpusTopic extends AsyncTask<String, Void, CircleInfo.OpusTopic> {
		@Override
		protected CircleInfo.OpusTopic doInBackground(String... params) {
			return ReqData.getHotOpusTopic();
		}

		@Override
		protected void onPostExecute(CircleInfo.OpusTopic result) {
			if (result != null) {
				if (result.code != 0) {
					DialogUtils.showToast(getContext(), result.msg, 0, 0);
					return;
				}
				topics.addAll(result.topics);
				mTopicAdapter.notifyDataSetChanged();
				super.onPostExecute(result);

			}
		}
	}
}

/*
 * Lets the user compose a post made of text, one image and highlighted "#topic#" markers, then
 * hand it off to be published. setData or setData1 supply the image and start GetHotOpusTopic,
 * which fills the shared topics list behind the suggestion list. Each topic the user taps, or the
 * one preset by setData1, is appended as a colored span and recorded in mList, which the click and
 * delete listeners search to keep the cursor out of the preset topic. The publish button checks
 * for an image, limits the '#' count, closes the page and sends the post data in a POST_OPUS
 * event. UpLoadBitmapTask can instead upload the image and then start PostNewOpusTask, sharing the
 * progress dialog between the two tasks.
 */
package com.gardenix.common.friendpage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.circle.CircleInfo;
import com.gardenix.common.friendbytag.MPhotoPickerPage;
import com.gardenix.common.linktextview.TopicEntity;
import com.gardenix.common.mergeadapter.MergeAdapter;
import com.gardenix.common.mypage.ReqData;
import com.gardenix.common.photopicker.ImageBrowserNoTitle;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 发布秀
 */
public class PulishShowPage extends BasePage {
	/**
	 * Entry-source constants; isPageIn below is static, so one value is shared by every instance,
	 * and it starts at FRIENDPAGE_IN.
	 */
	public static final int USERPAGE_IN = 1;
	public static final int FRIENDPAGE_IN = 2;
	public static final int OPUSTOPIC_IN = 3;
	/**
	 * MP and WC hold the same values as Android's MATCH_PARENT (-1) and WRAP_CONTENT (-2) layout
	 * constants.
	 */
	public static final int MP = -1;
	public static final int WC = -2;

	public static int isPageIn = FRIENDPAGE_IN;

	private LinearLayout buttomlayout;
	private LinearLayout dialoglayout;
	private ImageView btnAdd;
	private Button btnCamera;
	private Button btnAlbum;
	private Button btnCancel;
	/**
	 * Fixed file the camera intent writes to and onActivityResult_2 reads back; it sits in the
	 * directory openCamera creates.
	 */
	private String CAMERA_TEMPIMG = Utils.getSdcardPath()
			+ "/XAlien/appdata/cache" + "/avatartemp.img";
	/**
	 * Local path of the image to publish. It stays null until setData, setData1 or a clip callback
	 * sets it, and publishing is refused while it is empty.
	 */
	private String imgPath = null;
	/**
	 * Image size sent with the post. Only setData and setData1 set it; the clip callbacks change
	 * imgPath but leave these values as they were.
	 */
	private int mWidth = 0;
	private int mHight = 0;
	/**
	 * Server URL returned by a successful upload, passed on to PostNewOpusTask.
	 */
	private String mImgPath = null;
	private OpusTopicAdapter mTopicAdapter;
	private EditText etText;
	private ImageView opusImageView;
	/**
	 * Trimmed editor text captured when publish is tapped; UpLoadBitmapTask reads it when it
	 * starts the post request.
	 */
	private String mContent = null;
	/**
	 * Non-cancelable progress dialog. UpLoadBitmapTask shows it; an upload failure or the end of
	 * PostNewOpusTask dismisses it.
	 */
	private ProgressDialog dialog;
	/**
	 * Set to true on the first accepted publish tap and not cleared anywhere in this class, so
	 * later taps send nothing.
	 */
	private boolean mIsPulish = false;
	/**
	 * Its tag ids are copied into the array given to PostNewOpusTask; an empty list yields a null
	 * array.
	 */
	private List<PageDataInfo.InterestTagInfo> selectTag = new ArrayList<PageDataInfo.InterestTagInfo>();
	private ImageView btnBack;
	private TextView tvTitle;
	private ScrollView mScrollView;
	private LinearLayout llayout;
	private RelativeLayout rlayout;
	private LinearLayout llayout1;
	private LinearLayout llayout2;
	private TextView tvTagTitle;
	private FrameLayout flayout;
	private LinearLayout mlayout;
	private TextView btnNext;
	private MergeAdapter mMergeAdapter;
	private ListView mMergeListView;
	private ListView mTopicListView;
	private PulishShowChooseTagAdapter adapter;
	/**
	 * Shared by reference with OpusTopicAdapter. GetHotOpusTopic appends to it and then notifies
	 * the adapter, so the list must not be replaced.
	 */
	private List<String> topics = new ArrayList<String>();
	private TranslateAnimation tranAnim;
	private MyGridView mGridView;
	/**
	 * Every topic inserted into the editor, in insertion order, with a random number from 0 to 99.
	 * The click and delete listeners search the text for these entries in this order.
	 */
	private List<TopicEntity> mList = new ArrayList<TopicEntity>();
	/**
	 * Limit on '#' characters, not on topics. Each topic adds two, so the message shows
	 * TOPIC_COUNT/2 = 15 topics.
	 */
	private static final int TOPIC_COUNT = 30;


	/**
	 * Each of the three constructors passes the view arguments to BasePage and then runs
	 * initialize.
	 */
	public PulishShowPage(Context context) {
		super(context);
		initialize(context);
	}

	public PulishShowPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public PulishShowPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * Does nothing on an empty path, so no topic fetch starts. Otherwise it shows the image and
	 * starts a hot-topic fetch. The topics list is never cleared, so each call appends another
	 * batch of suggestions.
	 */
	public void setData(String imgPath, int width, int hight) {
		if (TextUtils.isEmpty(imgPath))
			return;
		this.imgPath = imgPath;
		mWidth = width;
		mHight = hight;
		opusImageView.setVisibility(View.VISIBLE);
		opusImageView.setImageDrawable(Drawable.createFromPath(imgPath));

		new GetHotOpusTopic().execute();
	}
	
	/**
	 * Does the same as setData, then appends the given topic as a preset. For topic "abc" in an
	 * empty editor, the text becomes "#abc#", the span covers 0..5, mTopic is "#abc#" and the
	 * cursor lands at 5.
	 */
	public void setData1(String imgPath, int width, int hight, String topic) {
		if (TextUtils.isEmpty(imgPath))
			return;
		this.imgPath = imgPath;
		mWidth = width;
		mHight = hight;
		opusImageView.setVisibility(View.VISIBLE);
		opusImageView.setImageDrawable(Drawable.createFromPath(imgPath));

		new GetHotOpusTopic().execute();
		// Stored in the TopicEntity only; nothing in this class reads it back.
		int medi = new Random().nextInt(100);
		mTopic = "#" + topic + "#";
		int len = etText.getText().length();
		etText.append(mTopic);
		Editable ea = etText.getEditableText();
		// len is read before the append, so the span covers exactly the new topic.
		// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge uncolored.
		ea.setSpan(new ForegroundColorSpan(0xff96a8d0), len, len
				+ mTopic.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		etText.setSelection(etText.getText().toString().length());
		mList.add(new TopicEntity(mTopic, medi));
		etText.setFocusable(true);
	}
	
	/**
	 * Preset topic with its '#' marks, set only by setData1. While it is null, the equals checks
	 * in the click and delete listeners never match.
	 */
	private String mTopic;

	/**
	 * Views must be built before listeners, because initListener dereferences etText, btnNext,
	 * opusImageView and mTopicAdapter, which initView1 creates.
	 */
	private void initialize(Context context) {
		TongJi.add_using_count_id(R.integer.发布兴趣秀页);
		initView1(context);
		initListener(context);
	}

	/**
	 * Builds the page in code: a title bar with back, title and publish controls, above a scroll
	 * view that holds the editor, the image frame, a recommended-topics header and the topic list.
	 */
	private void initView1(Context context) {
		this.setBackgroundColor(0xfff0f0f0);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		dialog = new ProgressDialog(context);
		dialog.setIcon(R.drawable.progressbar_anim_dark);
		dialog.setCancelable(false);
		dialog.setMessage("请稍后.....");
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.VERTICAL);
		llayout.setLayoutParams(p);

		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlayout = new RelativeLayout(context);
		rlayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
		rlayout.setId(1002);
		rlayout.setLayoutParams(p1);

		tvTitle = new TextView(context);
		tvTitle.setId(1003);
		tvTitle.setText("发布用户秀");
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextColor(0xff666666);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p2.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlayout.addView(tvTitle, p2);

		btnBack = new ImageView(context);
		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p3.addRule(RelativeLayout.CENTER_VERTICAL);
		p3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btnBack.setImageResource(R.drawable.framework_back_btn);
		rlayout.addView(btnBack, p3);

		btnNext = new TextView(context);
		RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p4.addRule(RelativeLayout.CENTER_VERTICAL);
		p4.rightMargin = Utils.getRealPixel(35);
		btnNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		btnNext.setTextColor(0xff96a8d0);
		btnNext.setText("发布");

		rlayout.addView(btnNext, p4);
		llayout.addView(rlayout);

		LinearLayout.LayoutParams p31 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Never intercepts, so touches go first to children such as the editor and the topic
		// ListView, letting the nested list scroll on its own.
		mScrollView = new ScrollView(context) {

			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				return false;
			}

		};
		mScrollView.setLayoutParams(p31);

		llayout1 = new LinearLayout(context);
		LinearLayout.LayoutParams p32 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		llayout1.setOrientation(LinearLayout.VERTICAL);
		llayout1.setLayoutParams(p32);

		// Inflated without a parent, so its sizing comes only from p33 when it is added.
		etText = (EditText) layoutInflater.inflate(R.layout.custom_edittext,
				null);
		etText.setGravity(Gravity.TOP);
		etText.setPadding(Utils.getRealPixel(26), Utils.getRealPixel(30),
				Utils.getRealPixel(30), Utils.getRealPixel(30));
		LinearLayout.LayoutParams p33 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				Utils.getRealPixel(270));
		p33.topMargin = Utils.getRealPixel(2);
		etText.setHint("请输入你的内容");
		etText.setBackgroundColor(Color.WHITE);

		llayout1.addView(etText, p33);

		flayout = new FrameLayout(context);
		flayout.setBackgroundColor(Color.WHITE);
		flayout.setPadding(Utils.getRealPixel(26), Utils.getRealPixel(30),
				Utils.getRealPixel(30), Utils.getRealPixel(28));
		LinearLayout.LayoutParams p34 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		flayout.setLayoutParams(p34);
		llayout1.addView(flayout);

		// The add button and the preview below share the same FrameLayout cell and size. Once the
		// preview becomes visible, it is drawn over the button.
		btnAdd = new ImageView(context);
		btnAdd.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(
				Utils.getRealPixel(162), Utils.getRealPixel(162));
		btnAdd.setImageResource(R.drawable.post_opus_page_add_image);
		btnAdd.setBackgroundResource(R.drawable.post_opus_page_add_image_bg);
		flayout.addView(btnAdd, fl_lp);

		opusImageView = new ImageView(context);
		opusImageView.setVisibility(View.GONE);
		FrameLayout.LayoutParams fl_lp1 = new FrameLayout.LayoutParams(
				Utils.getRealPixel(162), Utils.getRealPixel(162));
		flayout.addView(opusImageView, fl_lp1);

		llayout2 = new LinearLayout(context);
		LinearLayout.LayoutParams p35 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llayout2.setOrientation(LinearLayout.VERTICAL);
		llayout2.setBackgroundColor(0xfff0f0f0);
		llayout2.setLayoutParams(p35);

		tvTagTitle = new TextView(context);
		LinearLayout.LayoutParams p36 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tvTagTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		tvTagTitle.setTextColor(0xffc9c9c9);
		tvTagTitle.setText("推荐话题");
		p36.leftMargin = Utils.getRealPixel(26);
		p36.topMargin = Utils.getRealPixel(21);
		p36.bottomMargin = Utils.getRealPixel(16);
		llayout2.addView(tvTagTitle, p36);

		llayout1.addView(llayout2);

		// Given a fixed scaled height of 500 so that it has a bounded size inside the scroll view.
		mTopicListView = new ListView(context);
		LinearLayout.LayoutParams p37 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				Utils.getRealPixel(500));
		mTopicListView.setDivider(null);
		mTopicAdapter = new OpusTopicAdapter(context,topics);		
		mTopicListView.setAdapter(mTopicAdapter);
		
		llayout1.addView(mTopicListView, p37);

		mScrollView.addView(llayout1);
		llayout.addView(mScrollView);
		this.addView(llayout);
	}

	/**
	 * Builds a different layout into a new mlayout and reassigns llayout1, etText, flayout,
	 * btnAdd, opusImageView, llayout2 and tvTagTitle. Calling it after initListener would leave
	 * the listeners attached to the previous views.
	 */
	private View getView(Context context) {
		mlayout = new LinearLayout(context);

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		llayout1 = new LinearLayout(context);
		llayout1.setFocusable(true);
		llayout1.setFocusableInTouchMode(true);
		LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llayout1.setOrientation(LinearLayout.VERTICAL);
		mlayout.addView(llayout1, p3);
		etText = (EditText) layoutInflater.inflate(R.layout.custom_edittext,
				null);
		etText.setGravity(Gravity.TOP);
		etText.setPadding(Utils.getRealPixel(26), Utils.getRealPixel(30),
				Utils.getRealPixel(30), Utils.getRealPixel(30));
		LinearLayout.LayoutParams p31 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				Utils.getRealPixel(220));
		p31.topMargin = Utils.getRealPixel(2);
		etText.setHint("请输入你的内容");
		etText.setBackgroundColor(Color.WHITE);
		llayout1.addView(etText, p31);

		flayout = new FrameLayout(context);
		flayout.setBackgroundColor(Color.WHITE);
		flayout.setPadding(Utils.getRealPixel(26), Utils.getRealPixel(30),
				Utils.getRealPixel(30), Utils.getRealPixel(15));
		LinearLayout.LayoutParams p32 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		flayout.setLayoutParams(p32);
		llayout1.addView(flayout);
		btnAdd = new ImageView(context);
		btnAdd.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(
				Utils.getRealPixel(162), Utils.getRealPixel(162));
		btnAdd.setImageResource(R.drawable.post_opus_page_add_image);
		btnAdd.setBackgroundResource(R.drawable.post_opus_page_add_image_bg);
		flayout.addView(btnAdd, fl_lp);
		opusImageView = new ImageView(context);
		opusImageView.setVisibility(View.GONE);
		FrameLayout.LayoutParams fl_lp1 = new FrameLayout.LayoutParams(
				Utils.getRealPixel(162), Utils.getRealPixel(162));
		flayout.addView(opusImageView, fl_lp1);
		llayout2 = new LinearLayout(context);
		llayout2.setOrientation(LinearLayout.VERTICAL);
		llayout2.setBackgroundColor(0xfff0f0f0);
		LinearLayout.LayoutParams p33 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llayout1.addView(llayout2, p33);
		tvTagTitle = new TextView(context);
		LinearLayout.LayoutParams p34 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tvTagTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		tvTagTitle.setTextColor(0xffb7b7b7);
		tvTagTitle.setText("推荐话题");
		p34.leftMargin = Utils.getRealPixel(26);
		p34.topMargin = Utils.getRealPixel(21);
		p34.bottomMargin = Utils.getRealPixel(12);
		llayout2.addView(tvTagTitle, p34);
		return mlayout;
	}

	private void initListener(final Context context) {
		// Opens a full-screen browser showing only the current image, starting at index 0; a tap
		// before any image is set does nothing.
		opusImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(imgPath)) {
					ImageBrowserNoTitle imgBro = new ImageBrowserNoTitle(getContext());
					imgBro.setDownloadDir(Utils.getSdcardPath() + "/XAlien/local/pageimgcache");
					imgBro.setImages(new String[] { imgPath }, 0);
					XAlien.main.popupPage(imgBro);
				}
			}
		});
		
	
		etText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Moves the cursor out of the preset topic. Each mList entry is searched from the end of
		// the previous match. Example: with text "#abc#hi" and mTopic "#abc#", a tap at 2 finds
		// the match at 0, and since 0 < 2 <= 5 and 2 <= 5, the cursor moves to 5. Other topics
		// leave the cursor where it is.
		etText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int start = etText.getSelectionStart();
				int temp = 0;
				for (int i = 0; i < mList.size(); i++) {
					// When a match contains the cursor, temp is not advanced, so the next entry is
					// searched from that match's start.
					temp = etText.getText().toString().indexOf(mList.get(i).topicName,temp);
					if(temp != -1){
						if(start > temp && start <= temp + mList.get(i).topicName.length()){
							if(mList.get(i).topicName.equals(mTopic)
								&& start <= mList.get(i).topicName.length()){
							etText.setSelection(temp + mList.get(i).topicName.length());
							}
						}else{
							temp += mList.get(i).topicName.length();
						}
					}else
						temp += mList.get(i).topicName.length();
						
				}
			}
		});
		
		// Consuming the DEL key-down (returning true) blocks deletion. The first mList match that
		// contains or ends at the cursor decides the result. With "#abc#hi" and preset "#abc#",
		// the cursor at 5 is blocked; at 7 no match contains it, so the method returns false and
		// the character is deleted.
		etText.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					
					int start = etText.getSelectionStart();
					int temp = 0;
					for(int i=0; i < mList.size(); i++){
						temp = etText.getText().toString().indexOf(mList.get(i).topicName,temp);
						if(temp != -1){
							if(start > temp && start <= temp + mList.get(i).topicName.length()){
								// Block deleting inside the preset topic
								return mList.get(i).topicName.equals(mTopic)
										&& start <= mList.get(i).topicName.length();
							}else
								temp += mList.get(i).topicName.length();							
						}else
							temp += mList.get(i).topicName.length();
					}
				}
				return false;
			}
		});
		
		// Appends the tapped topic as "#name#" in the highlight color and records it. Example:
		// with text "hi" (len 2) and topic "cat", the span covers 2..7. Tapping the same topic
		// again appends and records it again.
		mTopicAdapter.setOnTopicClickListener(new OnSomethingClickListener() {
			
			@Override
			public void onClick(View v, Object... params) {
				int medi = new Random().nextInt(100);
				String topic = "#" + (String)params[0] + "#";
				int len = etText.getText().length();
				etText.setText(etText.getText());
				etText.append(topic);				
				Editable ea = etText.getEditableText(); 				
				ea.setSpan(new ForegroundColorSpan(0xff96a8d0), len, len+topic.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				etText.setSelection(etText.getText().toString().length());
				mList.add(new TopicEntity(topic, medi));
			}
		});

		// Hides the keyboard and requires an image. If there is text, '#' marks over the limit
		// show a message and return before mIsPulish is touched, so the user can edit and retry.
		// An accepted tap disables the button, closes the page and sends the post data.
		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.hideInput((Activity) getContext());
				mContent = etText.getText().toString().trim();
				if (!TextUtils.isEmpty(imgPath)) {
				if(!TextUtils.isEmpty(etText.getText().toString())){	
				int count = 0;
				String singleStr;
				// Counts single '#' characters. Sixteen topics give 32 > 30 and are rejected;
				// fifteen give exactly 30 and pass.
				for(int i=0; i < etText.getText().toString().length(); i++){
					singleStr = etText.getText().toString().substring(i, i+1);
					if("#".equals(singleStr))
						count++;
				}
				if(count > TOPIC_COUNT){
					DialogUtils.showToast(getContext(), "话题数不能超过"+TOPIC_COUNT/2+"个", 0, 0);
					return;
				}
				}
					if (!mIsPulish) {
						mIsPulish = true;
						btnNext.setClickable(false);
						TongJi.add_using_count_id(R.integer.好朋友_发布照片页_下一步);
						// The page closes before the event is sent. On this path the post data
						// travels only in the POST_OPUS event, and the page makes no request
						// itself.
						XAlien.main.closePopupPage(PulishShowPage.this);
						PostOpusManager.PostOpusInfo data = new PostOpusManager.PostOpusInfo();
						// The current time in milliseconds serves as the post id, so two posts
						// created in the same millisecond would share an id.
						data.id = System.currentTimeMillis();
						data.content = mContent;
						data.imgPath = imgPath;
						data.width = mWidth;
						data.hight = mHight;
						Event.sendEvent(EventId.POST_OPUS, data);
					}
				} else {
					DialogUtils.showToast(getContext(), "未添加图片", 0, 0);
				}
			}
		});

		// Hides the keyboard before closing the page, so it is not left open over the next page.
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.hideInput((Activity) getContext());
				((XAlien) getContext()).closePopupPage(PulishShowPage.this);
			}
		});
	}
	
	/**
	 * Submits the post using the uploaded image's server URL. The request sends the tag array
	 * given to the constructor, which is null when there are no tags. It dismisses the shared
	 * dialog in every outcome; on success it also closes the page and sends
	 * REFRESH_AFTER_NEW_OPUS.
	 */
	class PostNewOpusTask extends AsyncTask<String, Void, PageDataInfo.ResultMessage> {
		private String content;
		private String imgUrl;
		private String[] arrs;
		private int width;
		private int hight;
		
		public PostNewOpusTask(String[] arr, String content, String imgUrl, int width, int hight) {			
			arrs = arr;
			this.content = content;
			this.imgUrl = imgUrl;
			this.width = width;
			this.hight = hight;
		}

 
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
		}

		@Override
		protected PageDataInfo.ResultMessage doInBackground(String... params) {
			if (selectTag.size() > 0) {
				String[] arr = new String[selectTag.size()];
				for (int i = 0; i < selectTag.size(); i++) {
					arr[i] = selectTag.get(i).tagId;
				}
			}			
			return ReqData.subNewOpus(arrs, content, imgUrl, width, hight);
		}

		@Override
		protected void onPostExecute(PageDataInfo.ResultMessage result) {
			dialog.dismiss();
			// A null result means no response was parsed, and a toast reports the failure.
			// Otherwise, a code of 0 is success and any other code shows the server's msg.
			if (result == null) {
				Toast.makeText(getContext(), "删除失败,请检查网络", Toast.LENGTH_SHORT).show();
			} else {
				if (result.code != 0) {
					TongJi.add_using_count_id(R.integer.好朋友_发布照片页_下一步_发布失败);
					Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
				} else {
					TongJi.add_using_count_id(R.integer.好朋友_发布照片页_下一步_发布成功);
					Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
					((XAlien) getContext()).closePopupPage(PulishShowPage.this);
					Event.sendEvent(EventId.REFRESH_AFTER_NEW_OPUS);
					super.onPostExecute(result);
				}
			}
		}
	}

	/**
	 * Fetches hot topics in the background, then appends them on the UI thread and refreshes the
	 * adapter. A null result is ignored silently; a nonzero code shows the server message.
	 */
	private class GetHotOpusTopic extends AsyncTask<String, Void, CircleInfo.OpusTopic> {

		@Override
		protected CircleInfo.OpusTopic doInBackground(String... params) {
			
			return ReqData.getHotOpusTopic();
		}

		@Override
		protected void onPostExecute(CircleInfo.OpusTopic result) {
			if (null != result) {
				if (result.code != 0) {
					DialogUtils.showToast(getContext(), result.msg, 0, 0);
				} else {
					topics.addAll(result.topics);
					mTopicAdapter.notifyDataSetChanged();
					super.onPostExecute(result);
				}
			}
		}

	}

	/**
	 * Uploads the image with params[0] and params[1], then chains into PostNewOpusTask. The dialog
	 * stays open across the chain and closes when the post finishes. mContent, mWidth and mHight
	 * must already be set, because the chained task reads them. Upload failure hides the preview.
	 */
	class UpLoadBitmapTask extends AsyncTask<String, Void, PageDataInfo.UploadFile> {

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected PageDataInfo.UploadFile doInBackground(String... params) {
			PageDataInfo.UploadFile uploadImage = ReqData.uploadImage(params[0], params[1]);
			return uploadImage;
		}

		@Override
		protected void onPostExecute(PageDataInfo.UploadFile result) {
			if (result == null) {
				dialog.dismiss();
				opusImageView.setVisibility(View.GONE);
				DialogUtils.showToast(getContext(), "上传失败,请检查网络", 0, 0);
			} else {
				if (result.code != 0) {
					dialog.dismiss();
					opusImageView.setVisibility(View.GONE);
					DialogUtils.showToast(getContext(), result.msg, 0, 0);
				} else {
					mImgPath = result.portfolioUrl;
					String[] arr = null;
					// Copies each tag id in order, so with tags whose ids are "a" and "b", arr is
					// {"a","b"}.
					if(selectTag.size() > 0){
						arr = new String[selectTag.size()];
						for (int i = 0; i < selectTag.size(); i++) {
							arr[i] = selectTag.get(i).tagId;
						}
					}
					new PostNewOpusTask(arr, mContent, mImgPath, mWidth, mHight).execute();
					super.onPostExecute(result);
				}
			}

		}
	}

	/**
	 * Slides a view up from 340 scaled pixels below its place over 300 ms with an accelerating
	 * interpolator; fill-after keeps it at the end position.
	 */
	public TranslateAnimation doUpAnimation() {
		TranslateAnimation ta = new TranslateAnimation(0, 0,
				Utils.getRealPixel(340),
				0);
		ta.setDuration(300);
		// 时间插值器
		ta.setInterpolator(new AccelerateInterpolator());

		// 在动画完成后保持状态
		ta.setFillAfter(true);
		return ta;

	}

	/**
	 * The reverse slide, down by 340 scaled pixels. When it ends, dialoglayout is set to GONE, so
	 * dialoglayout must be assigned before this animation runs.
	 */
	public TranslateAnimation doDownAnimation() {
		TranslateAnimation ta = new TranslateAnimation(0, 0,
				0,
				Utils.getRealPixel(340));
		ta.setDuration(300);
		// 时间插值器
		ta.setInterpolator(new AccelerateInterpolator());

		// 在动画完成后保持状态
		ta.setFillAfter(true);
		ta.setAnimationListener(new Animation.AnimationListener() {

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
		return ta;

	}

	/**
	 * Opens the photo picker in mode 0. The picker closes once an image is chosen. A missing or
	 * zero-length file shows a message and stops. Otherwise the clip page opens, and its result
	 * replaces imgPath and the preview, while mWidth and mHight keep their values. Exceptions are
	 * caught and printed.
	 */
	private void openPickerPage() {
		final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
		page.setMode(0);
		page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {

			@Override
			public void onCancel(View v) {
			}
		});
		page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {

			@Override
			public void onChoose(String[] imgs) {
				XAlien.main.closePopupPage(page);
				try {
					if (null == imgs || imgs.length == 0) {
						DialogUtils.showToast(getContext(), "选图异常", 0, 0);
					}

					File file = new File(imgs[0]);
					if (!file.exists() || file.length() == 0) {
						DialogUtils.showToast(getContext(), "无法加载此图", 0, 0);
						return;
					}
					final OpusImageClipPage page = new OpusImageClipPage(
							getContext());
					page.callMethod("setData", imgs[0]);

					page.setOnClipCompleteListener(new OpusImageClipPage.OnClipCompleteListener() {

						@Override
						public void onClipComplete(String imgPath, int width,
								int hight) {

							PulishShowPage.this.imgPath = imgPath;
							opusImageView.setVisibility(View.VISIBLE);
							opusImageView.setImageDrawable(Drawable.createFromPath(imgPath));
						}
					});
					XAlien.main.popupPage(page, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		XAlien.main.popupPage(page, true);
	}

	/**
	 * Creates the cache directory and deletes any earlier capture, so the later exists() check
	 * reflects only this shot. Request code 1 must match the check in onActivityResult_2.
	 */
	private void openCamera() {
		File dir = new File(
				Utils.getSdcardPath() + "/XAlien/appdata/cache");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File temp = new File(CAMERA_TEMPIMG);
		if (temp.exists()) {
			temp.delete();
		}
		final Uri u = Uri.fromFile(temp);
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra("orientation", 0);
		i.putExtra(MediaStore.EXTRA_OUTPUT, u);
		((Activity) getContext()).startActivityForResult(i, 1);
	}

	/**
	 * Handles only request code 1, and only when the result is RESULT_OK and the capture file
	 * exists; the capture then goes through the same clip page as the picker. The method returns
	 * true in every case.
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult_2(requestCode, resultCode, data);
		((XAlien) getContext()).getContentResolver();
		if (requestCode == 1) {
			File temp = new File(CAMERA_TEMPIMG);
			if (resultCode == Activity.RESULT_OK && temp.exists()) {
				try {
					final OpusImageClipPage page = new OpusImageClipPage(
							getContext());
					page.callMethod("setData", CAMERA_TEMPIMG);

					page.setOnClipCompleteListener(new OpusImageClipPage.OnClipCompleteListener() {

						@Override
						public void onClipComplete(String imgPath, int width,
								int hight) {
							PulishShowPage.this.imgPath = imgPath;
							opusImageView.setVisibility(View.VISIBLE);
							opusImageView.setImageDrawable(Drawable.createFromPath(imgPath));
						}
					});
					XAlien.main.popupPage(page, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Cancels tranAnim if one is set, then falls back to the default back handling.
	 */
	@Override
	public boolean onBack() {
		if (null != tranAnim)
			tranAnim.cancel();
		return super.onBack();
	}

}

/*
 * Runs a swipeable card deck of candidate profiles. GetUserData fetches a page of profiles on a
 * background executor and posts the results to the main thread, where the cards in CardGroup are
 * filled. A drag, a fling or a button tap throws the top card: the remaining cards snap into the
 * top, middle and bottom slots, a blank card is added under the stack, card_index advances, and a
 * like or dislike request is sent. When card_index reaches the page size, the next page is
 * requested and the spinner shows. Holding a card still for about a second opens a report page.
 */
package com.gardenix.common.friendbytag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.XAlien;
import com.gardenix.common.chatlist.NotificationDataUtils;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.ctrls.CustomAlertDialog;
import com.gardenix.ctrls.RoundedImageView;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the touch listener of whichever card is on top; every card that becomes the top card is
 * registered with this same instance.
 */
public class CupidMatchPage extends BasePage implements View.OnTouchListener {
	/**
	 * The child with the highest index draws on top, so the code finds cards by position from the
	 * end: getChildCount()-1 is the top card, -2 the middle, -3 the bottom, and -4 is toggled by
	 * setviewvisiable.
	 */
	RelativeLayout CardGroup;
	LinearLayout layout;
	/**
	 * The R arrays hold per-profile view references; array index i points into the child at
	 * getChildCount()-1-i as Rinit captured it, so index 0 was the top card when the page was
	 * filled.
	 */
	RoundedImageView[] Rmyimgscroll;
	RoundedImageView myimgscroll;
	TextView username;
	ImageView sex;
	ImageView[] Rsex;
	/**
	 * Screen width in pixels, first read from Utils in initcard and read again from the display
	 * metrics in readytotouch.
	 */
	int Scrwidth;
	/**
	 * Sizes every per-profile array, and Rinit and firstsetdata index those arrays by profile
	 * position, so a page must hold at most this many profiles; page_size requests the same count.
	 */
	static int maxcard = 10;
	float ro;
	float rate;
	protected int dis = 0;
	protected boolean moving = true;
	TextView dislike_sign;
	TextView like_sign;
	/**
	 * Base length for dragging, set in initcard; a release past 0.7 times this value in either
	 * direction throws the card, and the drag ratio that drives rotation and sign opacity is
	 * measured against it.
	 */
	float distance;
	/**
	 * False while a button-started slide animation runs; a second tap is ignored until the posted
	 * end step sets it back to true.
	 */
	protected boolean isSlideFinish = true;
	/**
	 * Set to true when a drag or fling throws the card to the right and back to false at the end
	 * of a like-button slide; InterestTask picks how it clamps card_index by this flag.
	 */
	boolean isSlide;
	/**
	 * Server uid of each card position, sent as object_id by the like, dislike and report
	 * requests.
	 */
	String[] object_id;
	/**
	 * A value of "1" lets the user act on that card without passing the ViewOnClickAction check.
	 */
	String[] operate_sign;
	String[] operate_text;
	TextView Rsign[], Rcity[], Rusername[], Rlevel[];
	TextView sign, city;
	TextView level;
	ImageView without_intersesting;// 不喜欢按钮
	ImageView love;
	Handler mHandler = new Handler();

	private int ListCount = 0;

	/**
	 * One-based page number sent to the server; it advances only after a fetch whose first entry
	 * has isgetinfo set.
	 */
	private int page = 1;
	private int page_size = 10;

	Mylistener mylistener;
	Thread animal_thread;

	LinearLayout cuipd_match_view;
	RelativeLayout matching;
	RoundedImageView matching_bgk;
	GestureDetector gd;
	Context mContext;

	/**
	 * The current page of profiles; a successful fetch replaces the whole list, and card_index
	 * points into it.
	 */
	ArrayList<CupidData> mCupidData = new ArrayList<CupidData>();
	LinearLayout tags_layout;
	LinearLayout[] Rtags_layout;

	/**
	 * ismove, isrun and times hold the long-press state, shared between the UI thread and the
	 * polling thread that ACTION_DOWN starts; a move, an up or a fling sets isrun false so the
	 * poll stops.
	 */
	boolean alter_tag = true;
	boolean stop_thread = false;
	boolean ismove = false;
	boolean isrun = true;
	int times = 0;
	/**
	 * Static, so every instance shares this loader; init sets its cache size and visible count
	 * again each time a page is built.
	 */
	private static ListViewImgLoader mLoader = new ListViewImgLoader();
	/**
	 * Lets readytotouch record the slot geometry once, before any card has moved, so later calls
	 * never record the position of a dragged card.
	 */
	boolean isfirst = true;
	boolean isloadingfirst = true;
	boolean isfirstaddcontent = true;
	ImageView match_bgk, match_loading;
	RelativeLayout match_success;
	Animation scaleAnimation, rotateAnimation;
	Bitmap bgk_bmp;

	/**
	 * Gap between the middle and top slots, in left margin and in height; only the derived rates
	 * below are used when dragging.
	 */
	int horizontal_dis;
	int vertical_dis;

	/**
	 * Growth per pixel of drag; for example a left gap of 20 px with distance 432 gives
	 * horizontal_rate of about 0.046.
	 */
	float vertical_rate;
	float horizontal_rate;

	/**
	 * Snapshot of the top slot's size and margins; a card that snaps back or moves up is set to
	 * exactly these values.
	 */
	int topcard_wid;
	int topcard_height;
	int topcard_left;
	int topcard_right;
	int topcard_top;
	int topcard_bottom;

	int midcard_wid;
	int midcard_height;
	int midcard_left;
	int midcard_right;
	int midcard_top;
	int midcard_bottom;

	int bottomcard_wid;
	int bottomcard_height;
	int bottomcard_left;
	int bottomcard_right;
	int bottomcard_top;
	int bottomcard_bottom;

	LinearLayout topcard;
	LinearLayout midcard;
	LinearLayout bottomcard;
	/**
	 * Offset between the finger's raw position and the top card's margins at ACTION_DOWN, so the
	 * card follows the finger without jumping to it.
	 */
	private int _xDelta;
	private int _yDelta;
	LayoutInflater inflater;
	/**
	 * Position in mCupidData of the card now on top; it rises by one for each thrown card and goes
	 * back to 0 when a new page is filled.
	 */
	int card_index = 0;

	LinearLayout newcard;// 底部新卡片

	/**
	 * Worked out again on each ACTION_DOWN and button tap; the move, up and fling handling all
	 * check it.
	 */
	boolean isCanOperate = true;

	/**
	 * This constructor defers init until the entry translate animation ends, whereas the
	 * attribute-set constructors call init at once.
	 */
	public CupidMatchPage(Context context) {
		super(context);
		this.mContext = context;
		this.layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.cupid_match, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		super.addView(layout, params);

		TranslateAnimation animation = Utils.doInAnimation();
		startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				init();
			}
		});
	}

	public CupidMatchPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.cupid_match, null);
		super.addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		init();
	}

	public CupidMatchPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.cupid_match, null);
		super.addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		init();
	}

	/**
	 * Order matters: initcard finds the three slot cards that readytotouch then measures, and
	 * GetUserData only submits work, so its posted UI updates run after init returns.
	 */
	void init() {
		TongJi.add_using_count_id(R.integer.遇见_丘比特页);
		gd = new GestureDetector(mContext, new MyGestureListener());

		mylistener = new Mylistener();

		cuipd_match_view = (LinearLayout) layout.findViewById(R.id.cuipd_match_view);

		to_matchlist = (TextView) layout.findViewById(R.id.to_matchlist);
		to_matchlist.setOnClickListener(mylistener);

		without_intersesting = (ImageView) layout.findViewById(R.id.without_intersesting);
		without_intersesting.setOnClickListener(mylistener);
		
		love = (ImageView) layout.findViewById(R.id.love);
		love.setOnClickListener(mylistener);
		
		// One megabyte of memory cache, 36 visible items.
		mLoader.setMemoryCacheSize(1 * 1024 * 1024);
		mLoader.setVisibleItemCount(36);
		back = (ImageView) layout.findViewById(R.id.back);
		back.setOnClickListener(mylistener);

		CardGroup = (RelativeLayout) layout.findViewById(R.id.CardGroup);
		match_loading = (ImageView) layout.findViewById(R.id.match_loading);
		match_bgk = (ImageView) layout.findViewById(R.id.match_bgk);
		matching_bgk = (RoundedImageView) layout.findViewById(R.id.matching_bgk);
		cupid_news_point = (ImageView) layout.findViewById(R.id.cupid_news_point);
		// The round placeholder is drawn behind the spinner while a match is loading.
		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.photo_pick_sel_bg);
		Bitmap roundBitmap = bd.getBitmap();
		roundBitmap = BitmapUtil.toRoundBitmap(roundBitmap);
		matching_bgk.setImageBitmap(roundBitmap);

		match_success = (RelativeLayout) layout.findViewById(R.id.match_success);
		matching = (RelativeLayout) layout.findViewById(R.id.matching);
		initcard();
		
		GetUserData();
		matching.setVisibility(RelativeLayout.VISIBLE);
		match_success.setVisibility(RelativeLayout.INVISIBLE);

		setanimal();

		readytotouch();
		
		// Sets the red dot from the locally cached count first; from then on the listener keeps it
		// in step until onClose removes it.
		if (NotificationDataUtils.getInstance().getNoticCountLocal().cupid_new) {
			setRedPointVisible();
		} else {
			setRedPointGone();
		}
		
		NotificationDataUtils.getInstance().addNotificationUpdateListener(listener);
		
		System.out.println("Configure.getLoginUid()->"+Configure.getLoginUid());
		
	}

	ImageView cupid_news_point;
	
	/**
	 * When the update carries no count data, the dot is left as it is.
	 */
	NotificationDataUtils.OnNotificationUpdateListener listener = new NotificationDataUtils.OnNotificationUpdateListener() {
		
		@Override
		public void onNotificationUpdate(PageDataInfo.NoticCountData noticeCount, int imUnread) {
			if (noticeCount != null) {
				if (noticeCount.cupid_new) {
					setRedPointVisible();
				} else {
					setRedPointGone();
				}
				
			}
		}
	};
	
	void setRedPointVisible(){
		cupid_news_point.setVisibility(View.VISIBLE);
	}
	
	void setRedPointGone(){
		cupid_news_point.setVisibility(View.GONE);
	}
	
	/**
	 * Allocates the per-profile arrays and binds each array slot to the views of one card. The
	 * loop maps array index i-1 to child getChildCount()-i; with 13 children and 10 profiles,
	 * index 0 is child 12 (the top card) and index 9 is child 3. It must run after addcontent has
	 * inflated the content into those same children.
	 */
	private void Rinit() {
		// 名字
		Rusername = new TextView[maxcard];
		Rcity = new TextView[maxcard];
		Rsign = new TextView[maxcard];
		Rlevel = new TextView[maxcard];
		Rsex = new ImageView[maxcard];
		Rmyimgscroll = new RoundedImageView[maxcard];
		Rtags_layout = new LinearLayout[maxcard];
		object_id = new String[maxcard];
		operate_sign = new String[maxcard];
		operate_text = new String[maxcard];

		for (int i = 1; i <= mCupidData.size(); i++) {

			Rusername[i - 1] = (TextView) CardGroup
					.getChildAt(CardGroup.getChildCount() - i)
					.findViewById(R.id.username);
			Rsex[i - 1] = (ImageView) CardGroup
					.getChildAt(CardGroup.getChildCount() - i)
					.findViewById(R.id.sex);
			Rcity[i - 1] = (TextView) CardGroup
					.getChildAt(CardGroup.getChildCount() - i)
					.findViewById(R.id.city);
			Rsign[i - 1] = (TextView) CardGroup
					.getChildAt(CardGroup.getChildCount() - i)
					.findViewById(R.id.sign);
			Rlevel[i - 1] = (TextView) CardGroup
					.getChildAt(CardGroup.getChildCount() - i)
					.findViewById(R.id.level);
			Rmyimgscroll[i - 1] = (RoundedImageView) CardGroup
					.getChildAt(CardGroup.getChildCount() - i)
					.findViewById(R.id.myimgscroll);
			Rmyimgscroll[i - 1].setCornerRadius(10);
			Rmyimgscroll[i - 1].setScaleType(ImageView.ScaleType.CENTER_CROP);
			Rtags_layout[i - 1] = (LinearLayout) CardGroup
					.getChildAt(CardGroup.getChildCount() - i)
					.findViewById(R.id.tags_layout);
			// Gives every filled slot a non-null value before firstsetdata overwrites it.
			operate_sign[i - 1] = new String();
			operate_text[i - 1] = new String();
		}
	}

	/**
	 * Finds the three slot cards by id and sets the drag distance from the screen width.
	 */
	private void initcard() {
		bottomcard = (LinearLayout) CardGroup.findViewById(R.id.bottomcard);
		midcard = (LinearLayout) CardGroup.findViewById(R.id.midcard);
		topcard = (LinearLayout) CardGroup.findViewById(R.id.topcard);
		this.inflater = LayoutInflater.from(mContext);

		Scrwidth = Utils.getScreenW();
		// Divides before multiplying, in integers: a width of 1080 gives 1080/5 = 216, times 2 =
		// 432, so a card is thrown past about 302 px.
		distance = Scrwidth / 5 * 2;

		// 初始化第一张卡，并设置可拖动
		CardGroup.getChildAt(CardGroup.getChildCount() - 1).setLongClickable(true);
		CardGroup.getChildAt(CardGroup.getChildCount() - 1).setOnTouchListener(this);

	}

	private void readytotouch() {
		DisplayMetrics metric = new DisplayMetrics();
		((XAlien) mContext).getWindowManager().getDefaultDisplay().getMetrics(metric);
		Scrwidth = metric.widthPixels; // 宽度
		// 可拖动按钮，长按可移动
		topcard.setLongClickable(true);
		topcard.setOnTouchListener(this);

		// Copies the layout params of the three slots while the cards are still where the layout
		// put them.
		if (isfirst) {

			RelativeLayout.LayoutParams params;
			// 中间卡片layoutparand
			params = (RelativeLayout.LayoutParams) midcard.getLayoutParams();
			midcard_wid = params.width;
			midcard_height = params.height;
			midcard_left = params.leftMargin;
			midcard_right = params.rightMargin;
			midcard_top = params.topMargin;
			midcard_bottom = params.bottomMargin;

			RelativeLayout.LayoutParams topparams;
			// 顶部卡片layoutparand
			topparams = (RelativeLayout.LayoutParams) topcard.getLayoutParams();
			topcard_wid = topparams.width;
			topcard_height = topparams.height;
			topcard_left = topparams.leftMargin;
			topcard_right = topparams.rightMargin;
			topcard_top = topparams.topMargin;
			topcard_bottom = topparams.bottomMargin;

			RelativeLayout.LayoutParams bottomparams;
			// 底部卡片layoutparand
			bottomparams = (RelativeLayout.LayoutParams) bottomcard.getLayoutParams();
			bottomcard_wid = bottomparams.width;
			bottomcard_height = bottomparams.height;
			bottomcard_left = bottomparams.leftMargin;
			bottomcard_right = bottomparams.rightMargin;
			bottomcard_top = bottomparams.topMargin;
			bottomcard_bottom = bottomparams.bottomMargin;

			horizontal_dis = midcard_left - topcard_left;
			vertical_dis = midcard_height - topcard_height;

			horizontal_rate = (float) horizontal_dis / distance;
			vertical_rate = (float) vertical_dis / distance;

			isfirst = false;
		}
	}

	/**
	 * Starts the matching animations: the background pulses between 98% and 85% size, reversing
	 * each second, and the loader turns 360 degrees each second, for up to 100000 repeats or until
	 * clearAnimation stops them.
	 */
	protected void setanimal() {

		scaleAnimation = new ScaleAnimation(0.98f, 0.85f, 0.98f, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(1000);
		scaleAnimation.setRepeatCount(100000);
		scaleAnimation.setRepeatMode(ScaleAnimation.REVERSE);
		match_bgk.startAnimation(scaleAnimation);

		rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatCount(100000);
		rotateAnimation.setRepeatMode(-1);
		match_loading.startAnimation(rotateAnimation);

	}

	/**
	 * Copies each profile into the views Rinit bound: uid, nickname, sex icon, city, signature,
	 * the first photo only, and the operate values, then builds the tag rows.
	 */
	protected void firstsetdata() {
	

		// Needs at least one profile, because get(0) is read before the loop; whether the first
		// entry has isgetinfo set decides for the whole page.
		if (mCupidData != null && mCupidData.get(0).isgetinfo) {

			for (int i = 0; i < mCupidData.size(); i++) {
				object_id[i] = mCupidData.get(i).uid;
				Rusername[i].setText(mCupidData.get(i).nickname.toString()
						.trim());

				// The sex text is compared after trimming; any value other than "男" shows the
				// female icon.
				if ("男".equals(mCupidData.get(i).sex.trim())) {
					Rsex[i].setBackgroundDrawable(getResources().getDrawable(
							R.drawable.user_male_icon));
				} else {
					Rsex[i].setBackgroundDrawable(getResources().getDrawable(
							R.drawable.user_female_icon));
				}
				Rcity[i]
						.setText(mCupidData.get(i).location_name == null ? ""
								: mCupidData.get(i).location_name);
				Rsign[i].setText(mCupidData.get(i).signature == null ? ""
						: mCupidData.get(i).signature);
				if (mCupidData.get(i).img_show != null
						&& mCupidData.get(i).img_show.length > 0) {

					setimagedata(mCupidData.get(i).img_show[0], Rmyimgscroll[i], false, 1);

				}
				operate_sign[i] = mCupidData.get(i).operate;
				operate_text[i] = mCupidData.get(i).operate_text;

			}
			addtagtogroup(1);
		}

	}

	/**
	 * Makes the page request on the executor thread and posts each UI change to mHandler. There
	 * are three outcomes: a null result shows a network toast, a page whose first entry has
	 * isgetinfo set replaces the data and builds the cards, and any other result shows a dialog
	 * with the server's message. Toasts and dialogs appear only while pageIsLive is true.
	 */
	void GetUserData() {
		executorService.submit(new Runnable() {
			@Override
			public void run() {

				JSONObject jsonObject = new JSONObject();
				ListCount += mCupidData.size();
				System.out.println("Configure.getLoginUid()->"+Configure.getLoginUid());
				try {
					jsonObject.put("page", page);
					jsonObject.put("page_size", page_size);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				final ArrayList<CupidData> cupidData;
				cupidData = ServiceUtils.getcupiddata(jsonObject);
				
				
				if(cupidData == null){
					mHandler.post(new Runnable() {
						public void run() {
							if (pageIsLive)
								DialogUtils.showToast(mContext, "请检查网络连接", Toast.LENGTH_LONG, 0);
						};
					});
					return;
				}

				// The first entry's isgetinfo flag stands for the whole response.
				if (cupidData.get(0).isgetinfo) {// 表示有次数，可以获取数据
					mCupidData = cupidData;
					page++;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Hides the spinner, shows the deck, and turns both buttons back on,
							// which the exhaustion paths had turned off.
							matching.setVisibility(RelativeLayout.GONE);
							match_success
									.setVisibility(RelativeLayout.VISIBLE);
							stop_thread = true;
							love.setEnabled(true);
							without_intersesting.setEnabled(true);
							// addcontent fills the stacked children, Rinit binds their views and
							// firstsetdata writes the data; card_index is reset only after that,
							// for the new page.
							addcontent();
							Rinit();
							firstsetdata();
							card_index = 0;
						}

					});
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (pageIsLive) {
								CustomAlertDialog dialog = new CustomAlertDialog(
										mContext);
								dialog.setText("",
										cupidData.get(0).result_message
												.toString());
								dialog.setPositiveButton("去添加",
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// Opens the page with that numeric id, calls setData
												// on it, and sets addTag so that onResume fetches
												// again when the user comes back.
												IPage page = PageLoader
														.loadPage(
																1280147,
																mContext);
												((XAlien) mContext)
														.popupPage(page);

												page.callMethod("setData");

												addTag = true;
											}

										});
								dialog.setNegativeButton("取消",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// Cancel only stops the two spinner animations; the
												// matching view stays on screen.
												match_bgk.clearAnimation();
												match_loading.clearAnimation();
											}
										});
								dialog.show();
							}
						}
					});
				}

			}
		});

	}

	/**
	 * Only label 1 does any work. For each card it clears the tag row down to its first child and
	 * adds at most four shared tags, each with a round image loaded at type 2 size, or a round
	 * default drawable when the tag has no image URL.
	 */
	private void addtagtogroup(int label) {
		if (label == 1) {
			for (int j = 0; j < mCupidData.size(); j++) {
				// Keeps child 0 and removes the rest; for example a row of 5 children loses
				// indexes 1 to 4.
				Rtags_layout[j]
						.removeViews(1, Rtags_layout[j].getChildCount() - 1);
				for (int i = 0; i < mCupidData.get(j).sametags.size(); i++) {
					if (i < 4) {
						final LinearLayout layout = (LinearLayout) LayoutInflater
								.from(mContext).inflate(
										R.layout.cupid_tag_img_text_combo,
										null);

						ImageView imageView = (ImageView) layout
								.findViewById(R.id.tagimg);
						if (mCupidData.get(j).sametags.get(i).tagimg.length() > 0) {
							setimagedata(mCupidData.get(j).sametags.get(i).tagimg,
									imageView, true, 2);
						} else {
							final Bitmap bitmap = BitmapFactory.decodeResource(
									getResources(),
									R.drawable.homepage_tagfriend);
							Bitmap bm = BitmapUtil.toRoundBitmap(bitmap);
							imageView.setImageBitmap(bm);
						}

						TextView view = (TextView) layout
								.findViewById(R.id.tagtxt);

						view.setClickable(true);

						view.setText(mCupidData.get(j).sametags.get(i).tagName);

						Rtags_layout[j].addView(layout);
					}
				}
			}
		}

	}

	/**
	 * Sends a dislike for the card just thrown; callers advance card_index first, so card_index-1
	 * is that card. A result other than "success" is shown as a toast, and any non-null result is
	 * counted in the statistics.
	 */
	void WithoutInterestTask() {
		executorService.submit(new Runnable() {
			@Override
			public void run() {

				JSONObject jsonObject = new JSONObject();

				try {
					// Clamps when the index runs past the list: with 10 profiles and card_index
					// 11, card_index becomes 10 and object_id[9] is sent.
					if((card_index - 1) >= mCupidData.size()){
						card_index = mCupidData.size();
					}
					jsonObject.put("object_id",
							object_id[card_index - 1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String result = ServiceUtils.withoutinterest(jsonObject);
				if (result != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (!"success".equals(result.toString())) {
								if (pageIsLive)
								DialogUtils.showToast(mContext,
										result.toString(), Toast.LENGTH_LONG, 0);
							}
						}
					});

					TongJi.add_using_count_id(R.integer.遇见_丘比特页_不喜欢按钮_左滑动);
				}
			}
		});
	}

	/**
	 * Sends a like for the card just thrown, read as card_index-1. The returned state is used only
	 * to decide whether to count the statistic.
	 */
	void InterestTask() {
		
		
		executorService.submit(new Runnable() {
			@Override
			public void run() {

				JSONObject jsonObject = new JSONObject();
				try {
					// The two branches clamp at different points. With 10 profiles and card_index
					// 11, the slide branch sets 10 and the button branch also sets 10; with
					// card_index 10, the slide branch leaves it and the button branch sets it to
					// 10 again, so both send object_id[9].
					if (isSlide) {
						if((card_index - 1) >= mCupidData.size()){
							card_index = mCupidData.size();
						}
						jsonObject.put("object_id",
								object_id[card_index - 1]);
					} else {
						if(card_index >= mCupidData.size()){
							card_index = mCupidData.size();
						}
						jsonObject.put("object_id", object_id[card_index - 1]);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				final CupidData.cupidstate tempcupidstate = ServiceUtils
						.interest(jsonObject);

				if (tempcupidstate != null) {

					TongJi.add_using_count_id(R.integer.遇见_丘比特页_喜欢按钮_右滑动);

				}
			}
		});
	}

	TextView to_matchlist;
	ImageView back;

	/**
	 * Clears pageIsLive so that results still pending show no toast or dialog, releases the card
	 * photos, and unsubscribes from notifications before the base class closes the page.
	 */
	@Override
	public void onClose() {
		pageIsLive = false;
		stop_thread = true;
		for (int i = 0; i < mCupidData.size(); i++) {
			if (Rmyimgscroll[i] != null) {
				Rmyimgscroll[i].setImageBitmap(null);
			}
		}
		NotificationDataUtils.getInstance().removeNotificationUpdateListener(listener);
		super.onClose();
	}

	/**
	 * Handles the four buttons; the dislike and love buttons run the same permission check as a
	 * drag and then start the matching slide animation.
	 */
	class Mylistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.without_intersesting:
				
				// Clamps the index to the last profile once the page is used up; with 10 profiles
				// and card_index 10 it reads operate_sign[9].
				if("1".equals(operate_sign[(card_index >= mCupidData.size() ? mCupidData.size() - 1 : card_index)])){
					isCanOperate = true;
				}else{
					if (ViewOnClickAction.viewOnClick(R.integer.遇见_丘比特页_喜欢按钮_右滑动)) {
						isCanOperate = true;
					} else {
						isCanOperate = false;
					}					
				}
				
				if(isCanOperate){
					setviewvisiable(true);
					// Starts a slide only when no other slide is running and a card is left; the
					// love button stays disabled until the animation's end step turns it back on.
					if (isSlideFinish && card_index<mCupidData.size()) {
						isSlideFinish = false;
						love.setEnabled(false);
						dis = 0;
						ro = 0;
						moving = true;
						CardGroup.invalidate();
						withoutintersestingslide();
					
					}
				}

				break;

			case R.id.love:
				

				if("1".equals(operate_sign[(card_index >= mCupidData.size() ? mCupidData.size() - 1 : card_index)])){
					isCanOperate = true;
				}else{
					if (ViewOnClickAction.viewOnClick(R.integer.遇见_丘比特页_喜欢按钮_右滑动)) {
						isCanOperate = true;
					} else {
						isCanOperate = false;
					}					
				}
				
				if(isCanOperate){
					setviewvisiable(true);
					if (isSlideFinish && card_index < mCupidData.size() ) {
						isSlideFinish = false;
						without_intersesting.setEnabled(false);
						dis = 0;
						ro = 0;
						moving = true;
						CardGroup.invalidate();
						intersestingslide();

						// Reads the state at card_index before the slide's end step advances it; a
						// state of "1" vibrates for 400 ms and opens page 47 with the follow flag,
						// uid, first photo, bgk_bmp and nickname.
						if (!"0".equals(mCupidData.get(card_index).state)) {
							if ("1".equals(mCupidData.get(card_index).state)) {

								Vibrator mVibrator = (Vibrator) mContext
										.getSystemService(Context.VIBRATOR_SERVICE);
								mVibrator.vibrate(400);
								boolean iscare = false;
								if ("follow"
										.equals(mCupidData.get(card_index).follow_state)) {
									iscare = true;
								} else {
									iscare = false;
								}
								IPage likepage = PageLoader.loadPage(
										47,
										mContext);
								((XAlien) getContext())
										.popupPage(likepage);
								likepage.callMethod("setdata",
										iscare,
										mCupidData.get(card_index).uid,
										mCupidData.get(card_index).img_show != null && mCupidData.get(card_index).img_show.length > 0 ? mCupidData.get(card_index).img_show[0] : null,
										bgk_bmp,
										mCupidData.get(card_index).nickname);
							}
						}

					}
				}

				break;

			case R.id.to_matchlist:

				// Opens the match list only when ViewOnClickAction allows it.
				if(ViewOnClickAction.viewOnClick(R.integer.进入心过页按钮)){
					IPage cpage = PageLoader.loadPage(1280214, mContext);
					XAlien.main.popupPage(cpage, true);
				}
				break;
			case R.id.back:
				// Sets the tag to true before closing, as onBack does too.
				setTag(true);
				XAlien.main.closePopupPage(CupidMatchPage.this);
				break;
			}

		}
	};

	public void getbgk() {
	}

	/**
	 * Shows the dislike sign at half opacity and moves the top card left by 1.15 screen widths
	 * while it turns -15 degrees, over 500 ms at constant speed. fillAfter is false, so the card
	 * does not stay moved once the animation ends; the end step removes it instead.
	 */
	public void withoutintersestingslide() {//点击不喜欢按钮触发的卡片左滑动
		final TextView dislike_sign_one = (TextView) CardGroup
				.getChildAt(CardGroup.getChildCount() - 1)
				.findViewById(R.id.dislike_sign);
		
		if(dislike_sign_one!=null){
			dislike_sign_one.setAlpha(0.5f);
		}
		
		int W = Utils.sScreenW; // 模拟点击按钮取消卡片

		AnimationSet animationSet = new AnimationSet(false);
		// For example a width of 1080 moves the card to -1242 px, fully off screen.
		TranslateAnimation ta = new TranslateAnimation(0, (float) (-W * 1.15),
				0, 0);
		ta.setDuration(500);
		ta.setFillAfter(false);
		animationSet.addAnimation(ta);
		RotateAnimation ra = new RotateAnimation(0, -15,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ra.setDuration(500);
		ra.setFillAfter(false);
		animationSet.addAnimation(ra);
		animationSet.setInterpolator(new LinearInterpolator());

		// Turns the card off so it ignores touches while it moves.
		CardGroup.getChildAt(CardGroup.getChildCount() - 1).setEnabled(false);
		CardGroup.getChildAt(CardGroup.getChildCount() - 1).setAnimation(
				animationSet);
		animationSet
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						moving = false;

						// The restack is posted, so it runs after onAnimationEnd returns rather
						// than inside the end callback of the view being removed.
						mHandler.post(new Runnable() {
							public void run() {
								CardGroup
										.removeView(CardGroup
												.getChildAt(CardGroup
														.getChildCount() - 1));

								love.setEnabled(true);

								// After the removal, the old middle card is the last child and the
								// old bottom card is second to last, so they move into the top and
								// middle slots.
								RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
										topcard_wid, topcard_height);
								topParams.leftMargin = topcard_left;
								topParams.topMargin = topcard_top;
								topParams.rightMargin = topcard_right;
								topParams.bottomMargin = topcard_bottom;
								CardGroup
										.getChildAt(
												CardGroup.getChildCount() - 1)
										.setLayoutParams(topParams);

								RelativeLayout.LayoutParams midparams = new RelativeLayout.LayoutParams(
										midcard_wid, midcard_height);
								midparams.leftMargin = midcard_left;
								midparams.topMargin = midcard_top;
								midparams.rightMargin = midcard_right;
								midparams.bottomMargin = midcard_bottom;
								CardGroup
										.getChildAt(
												CardGroup.getChildCount() - 2)
										.setLayoutParams(midparams);

								RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
										bottomcard_wid, bottomcard_height);

								layoutParams.leftMargin = bottomcard_left;
								layoutParams.topMargin = bottomcard_top;
								layoutParams.rightMargin = bottomcard_right;
								layoutParams.bottomMargin = bottomcard_bottom;

								newcard = (LinearLayout) inflater.inflate(
										R.layout.newcard, null);
								// Index 1 keeps child 0 below everything and places the blank card
								// under all the other cards, in the bottom slot.
								CardGroup.addView(newcard, 1, layoutParams);// 添加底牌

								CardGroup
										.getChildAt(
												CardGroup.getChildCount() - 1)
										.setLongClickable(true);
								CardGroup
										.getChildAt(
												CardGroup.getChildCount() - 1)
										.setOnTouchListener(CupidMatchPage.this);
								isSlideFinish = true;
								// card_index goes up before WithoutInterestTask runs, so the task
								// reads the thrown card at card_index-1.
								card_index++;
								WithoutInterestTask();

								// The page is used up: both buttons stay off until a successful
								// fetch turns them on again.
								if (card_index >= mCupidData.size()) {// 显示匹配中
									love.setEnabled(false);
									without_intersesting.setEnabled(false);
									GetUserData();
									matching.setVisibility(RelativeLayout.VISIBLE);
									match_success
											.setVisibility(RelativeLayout.INVISIBLE);
									setanimal();

								}
							}
						});

					}
				});
	}

	/**
	 * The right-hand version of withoutintersestingslide, turning +15 degrees. Its end step also
	 * clears isSlide and the thrown card's photo, and it sends the like after the check for a
	 * used-up page.
	 */
	public void intersestingslide() {//点击喜欢按钮触发的卡片右滑动
		final TextView like_sign_one = (TextView) CardGroup
				.getChildAt(CardGroup.getChildCount() - 1)
				.findViewById(R.id.like_sign);
		
		if(like_sign_one!=null){
			like_sign_one.setAlpha(0.5f);
		}
		
		int W = Utils.sScreenW; // 模拟点击按钮取消卡片

		AnimationSet animationSet = new AnimationSet(false);
		TranslateAnimation ta = new TranslateAnimation(0, (float) (W * 1.15),
				0, 0);
		ta.setDuration(500);
		ta.setFillAfter(false);
		animationSet.addAnimation(ta);
		RotateAnimation ra = new RotateAnimation(0, 15,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ra.setDuration(500);
		ra.setFillAfter(false);
		animationSet.addAnimation(ra);
		animationSet.setInterpolator(new LinearInterpolator());

		CardGroup.getChildAt(CardGroup.getChildCount() - 1).setEnabled(false);
		CardGroup.getChildAt(CardGroup.getChildCount() - 1).setAnimation(
				animationSet);
		animationSet
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						moving = false;
						

						mHandler.post(new Runnable() {
							public void run() {
								
								isSlide = false;
								// Clears the photo at card_index before the increment, which is
								// the card being thrown.
								if(card_index < mCupidData.size()){
									Rmyimgscroll[card_index].setImageBitmap(null);
								}
								
								CardGroup
										.removeView(CardGroup
												.getChildAt(CardGroup
														.getChildCount() - 1));

								without_intersesting.setEnabled(true);

								RelativeLayout.LayoutParams topParams1 = new RelativeLayout.LayoutParams(
										topcard_wid, topcard_height);
								topParams1.leftMargin = topcard_left;
								topParams1.topMargin = topcard_top;
								topParams1.rightMargin = topcard_right;
								topParams1.bottomMargin = topcard_bottom;
								CardGroup
										.getChildAt(
												CardGroup.getChildCount() - 1)
										.setLayoutParams(topParams1);

								RelativeLayout.LayoutParams midparams1 = new RelativeLayout.LayoutParams(
										midcard_wid, midcard_height);
								midparams1.leftMargin = midcard_left;
								midparams1.topMargin = midcard_top;
								midparams1.rightMargin = midcard_right;
								midparams1.bottomMargin = midcard_bottom;
								CardGroup
										.getChildAt(
												CardGroup.getChildCount() - 2)
										.setLayoutParams(midparams1);

								RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
										bottomcard_wid, bottomcard_height);
								layoutParams1.leftMargin = bottomcard_left;
								layoutParams1.topMargin = bottomcard_top;
								layoutParams1.rightMargin = bottomcard_right;
								layoutParams1.bottomMargin = bottomcard_bottom;
								newcard = (LinearLayout) inflater.inflate(
										R.layout.newcard, null);
								CardGroup.addView(newcard, 1, layoutParams1);// 添加底牌

								CardGroup
										.getChildAt(
												CardGroup.getChildCount() - 1)
										.setLongClickable(true);
								CardGroup
										.getChildAt(
												CardGroup.getChildCount() - 1)
										.setOnTouchListener(CupidMatchPage.this);
								isSlideFinish = true;
								card_index++;

								if (card_index >= mCupidData.size()) {// 显示匹配中
									love.setEnabled(false);
									without_intersesting.setEnabled(false);
									GetUserData();
									matching.setVisibility(RelativeLayout.VISIBLE);
									match_success
											.setVisibility(RelativeLayout.INVISIBLE);
									setanimal();

								}
								InterestTask();
							}
						});

					}
				});
	}

	/**
	 * Loads an image into the view asynchronously, keyed by the view's hashCode. Type 1 asks for
	 * Utils.getRealPixel2(468) pixels and any other type asks for 150; a null URL returns without
	 * loading anything.
	 */
	public void setimagedata(String imgUrl, final ImageView mOpusImage, final boolean isround, int type) {
		if (imgUrl == null)
			return;

		mLoader.loadImage(mOpusImage.hashCode(), imgUrl, type == 1 ? Utils.getRealPixel2(468) : 150, new DnImg.OnDnImgListener() {

			@Override
			public void onProgress(String url, int downloadedSize, int totalSize) {
			}

			@Override
			public void onFinish(String url, String file, Bitmap bmp) {
				// Ignores finished downloads for any URL other than the one requested.
				if (imgUrl.equals(url)) {
					if (isround) {
						Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bmp);
						mOpusImage.setImageBitmap(roundBitmap);
					} else {
						mOpusImage.setImageBitmap(bmp);
					}
				}

			}
		});
	}

	@Override
	public boolean onTouch(View view, final MotionEvent event) {

		// Raw screen coordinates are used because the card itself moves under the finger.
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		float endx, endy;
		// startx and starty are zero on each call, so rate measures the card's X against the
		// origin: X 216 with distance 432 gives rate 0.5, a 5 degree tilt and a like sign at half
		// opacity.
		float startx = 0;
		float starty = 0;
		final TextView like_sign_one = (TextView) CardGroup
				.getChildAt(CardGroup.getChildCount() - 1)
				.findViewById(R.id.like_sign);
		final TextView dislike_sign_one = (TextView) CardGroup
				.getChildAt(CardGroup.getChildCount() - 1)
				.findViewById(R.id.dislike_sign);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:

			// Runs the same permission check as the buttons, once per touch sequence; the move and
			// up handling then reuse the result.
			if("1".equals(operate_sign[(card_index >= mCupidData.size() ? mCupidData.size() - 1 : card_index)])){
				isCanOperate = true;
			}else{
				if (ViewOnClickAction.viewOnClick(R.integer.遇见_丘比特页_喜欢按钮_右滑动)) {
					isCanOperate = true;
				} else {
					isCanOperate = false;
				}					
			}

			if (isCanOperate) {

				// Starts the long-press poll: the thread sleeps 190 ms per pass, and after 6
				// passes (about 1.1 s) with no move it stops and posts the report page for
				// object_id[card_index].
				ismove = false;
				isrun = true;
				times = 0;

				getbgk();
				// 按住约一秒不移动则打开举报页
				Runnable o = new Runnable() {
					@Override
					public void run() {
						while (isrun) {
							times++;
							try {
								Thread.sleep(190);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (!ismove && times >= 6) {
								isrun = false;
								ismove = true;

								mHandler.post(new Runnable() {
									public void run() {
										CupidReportPage page = new CupidReportPage(mContext);
										XAlien.main.popupPage(page);
										page.callMethod("setdata",
												object_id[card_index]);
									}
								});
							}
						}
					}
				};
				new Thread(o).start();

				RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
						.getLayoutParams();
				// Records how far the finger is from the card's margins, so each ACTION_MOVE keeps
				// the same offset.
				_xDelta = X - lParams.leftMargin;
				_yDelta = Y - lParams.topMargin;

				view.getX();
				view.getY();
			}
			break;

		case MotionEvent.ACTION_UP:
			// Stops the long-press poll, then either snaps the cards back or throws the top card.
			if (isCanOperate) {
				System.out.println("ACTION_UP");
				ismove = true;
				isrun = false;
				times = 0;
				// The snap-back range is ±0.7 times distance, for example ±302.4 px when distance
				// is 432.
				if (view.getX() > -0.7 * distance
						&& view.getX() < 0.7 * distance) {
					setviewvisiable(false);

					int topcard_wid = this.topcard_wid;
					int topcard_height = this.topcard_height;
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							topcard_wid, topcard_height);
					layoutParams.leftMargin = topcard_left;
					layoutParams.topMargin = topcard_top;
					layoutParams.rightMargin = topcard_right;
					layoutParams.bottomMargin = topcard_bottom;
					view.setLayoutParams(layoutParams);

					int midcard_wid = this.midcard_wid;
					int midcard_height = this.midcard_height;
					RelativeLayout.LayoutParams midparams = new RelativeLayout.LayoutParams(
							midcard_wid, midcard_height);
					midparams.leftMargin = midcard_left;
					midparams.topMargin = midcard_top;
					midparams.rightMargin = midcard_right;
					midparams.bottomMargin = midcard_bottom;
					CardGroup.getChildAt(CardGroup.getChildCount() - 2)
							.setLayoutParams(midparams);

					int bottomcard_wid = this.bottomcard_wid;
					int bottomcard_height = this.bottomcard_height;
					RelativeLayout.LayoutParams botparams = new RelativeLayout.LayoutParams(
							bottomcard_wid, bottomcard_height);
					botparams.leftMargin = bottomcard_left;
					botparams.topMargin = bottomcard_top;
					botparams.rightMargin = bottomcard_right;
					botparams.bottomMargin = bottomcard_bottom;
					CardGroup.getChildAt(CardGroup.getChildCount() - 3)
							.setLayoutParams(botparams);

					CardGroup.getChildAt(CardGroup.getChildCount() - 1)
							.setRotation(0);

					dislike_sign_one.setAlpha(0.0f);
					like_sign_one.setAlpha(0.0f);

					// Leaves the switch so the up event still reaches the gesture detector.
					break;

				} else {
					// Throws the card: shows the fourth child, clears the photo, removes the card,
					// adds a blank card at the bottom, and sets the remaining cards to the slot
					// geometry.
					isSlide = true;
					setviewvisiable(true);
					// Clears the thrown card's photo before its view is removed.
					Rmyimgscroll[card_index].setImageBitmap(null);
					CardGroup.removeView(view);

					int bottomcard_wid = this.bottomcard_wid;
					int bottomcard_height = this.bottomcard_height;

					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							bottomcard_wid, bottomcard_height);

					layoutParams.leftMargin = bottomcard_left;
					layoutParams.topMargin = bottomcard_top;
					layoutParams.rightMargin = bottomcard_right;
					layoutParams.bottomMargin = bottomcard_bottom;

					newcard = (LinearLayout) inflater.inflate(
							R.layout.newcard, null);
					CardGroup.addView(newcard, 1, layoutParams);// 添加底牌

					CardGroup.getChildAt(CardGroup.getChildCount() - 1)
							.setLongClickable(true);
					CardGroup.getChildAt(CardGroup.getChildCount() - 1)
							.setOnTouchListener(this);

					int topcard_wid = this.topcard_wid;
					int topcard_height = this.topcard_height;
					RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
							topcard_wid, topcard_height);
					topParams.leftMargin = topcard_left;
					topParams.topMargin = topcard_top;
					topParams.rightMargin = topcard_right;
					topParams.bottomMargin = topcard_bottom;
					CardGroup.getChildAt(CardGroup.getChildCount() - 1)
							.setLayoutParams(topParams);

					int midcard_wid = this.midcard_wid;
					int midcard_height = this.midcard_height;
					RelativeLayout.LayoutParams midparams = new RelativeLayout.LayoutParams(
							midcard_wid, midcard_height);
					midparams.leftMargin = midcard_left;
					midparams.topMargin = midcard_top;
					midparams.rightMargin = midcard_right;
					midparams.bottomMargin = midcard_bottom;
					CardGroup.getChildAt(CardGroup.getChildCount() - 2)
							.setLayoutParams(midparams);

					int bottomcard_wid1 = this.bottomcard_wid;
					int bottomcard_height1 = this.bottomcard_height;
					RelativeLayout.LayoutParams botparams = new RelativeLayout.LayoutParams(
							bottomcard_wid1, bottomcard_height1);
					botparams.leftMargin = bottomcard_left;
					botparams.topMargin = bottomcard_top;
					botparams.rightMargin = bottomcard_right;
					botparams.bottomMargin = bottomcard_bottom;
					CardGroup.getChildAt(CardGroup.getChildCount() - 3)
							.setLayoutParams(botparams);

					// card_index goes up before the direction checks, so the thrown card is read
					// at card_index-1.
					card_index++;
					// The removed view still reports its last position, so its X decides whether
					// the throw was a dislike or a like.
					if (view.getX() < -0.7 * distance) {// 左滑：不喜欢
						WithoutInterestTask();
					} else if (view.getX() > 0.7 * distance) {// 右滑：喜欢
						// Only a state of "1" vibrates and opens page 47; any other state only
						// sends the like.
						if (!"0".equals(mCupidData.get(card_index - 1).state)) {
							if ("1".equals(mCupidData.get(card_index - 1).state)) {
								Vibrator mVibrator = (Vibrator) mContext
										.getSystemService(Context.VIBRATOR_SERVICE);
								mVibrator.vibrate(400);
								boolean iscare = false;
								if ("follow"
										.equals(mCupidData.get(card_index - 1).follow_state)) {
									iscare = true;
								} else {
									iscare = false;
								}
								IPage likepage = PageLoader.loadPage(
										47,
										mContext);
								((XAlien) getContext())
										.popupPage(likepage);
								likepage.callMethod("setdata",
										iscare,
										mCupidData.get(card_index - 1).uid,
										mCupidData.get(card_index - 1).img_show != null && mCupidData.get(card_index - 1).img_show.length > 0 ? mCupidData.get(card_index - 1).img_show[0] : null,
										bgk_bmp,
										mCupidData.get(card_index - 1).nickname);
							}
						}
						InterestTask();
					}

					// When the thrown card was the last of the page, fetches the next page and
					// shows the spinner.
					if (card_index >= mCupidData.size()) {// 显示匹配中
						GetUserData();
						matching.setVisibility(RelativeLayout.VISIBLE);
						match_success.setVisibility(RelativeLayout.INVISIBLE);
						setanimal();

					}
					CardGroup.invalidate();
					return true;

				}

			}

			break;

		// Moves the top card with the finger, tilts it and fades in the matching sign, and grows
		// the middle and bottom cards toward the next slot up in proportion to the drag.
		case MotionEvent.ACTION_MOVE:
			if (isCanOperate) {
				System.out.println("ACTION_MOVE");
				ismove = true;
				isrun = false;
				times = 0;
				setviewvisiable(true);

				endx = view.getX();
				endy = view.getY();
				float real_dis_x = 0;
				float real_dis_y = 0;
				real_dis_x = Math.abs(endx - startx);
				real_dis_y = Math.abs(endy - starty);

				rate = (endx - startx)/ distance;
				CardGroup.getChildAt(CardGroup.getChildCount() - 1).setRotation(
						10 * rate);

				if (rate > 0) {
					like_sign_one.setAlpha(rate);
					dislike_sign_one.setAlpha(0);
				} else {
					dislike_sign_one.setAlpha(-rate);
					like_sign_one.setAlpha(0);
				}

				int topcard_wid1 = this.topcard_wid;
				int topcard_height1 = this.topcard_height;
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						topcard_wid1, topcard_height1);
				layoutParams.leftMargin = X - _xDelta;
				layoutParams.topMargin = Y - _yDelta;
				layoutParams.rightMargin = -X + _xDelta;
				layoutParams.bottomMargin = -Y + _yDelta;
				view.setLayoutParams(layoutParams);

				int midcard_wid = this.midcard_wid;
				// The middle card widens by horizontal_rate times the drag and shrinks in height
				// by the same amount, but never below the top slot's height. Its margins shift by
				// half that amount, and are taken as the larger of that value and the top slot's
				// margin; a drag of 216 px at rate 0.046 gives 9 px of growth and a 4 px shift.
				int midcard_width = midcard_wid
						+ (int) (horizontal_rate * real_dis_x);
				int midcard_height1 = topcard_height < this.midcard_height
						- (int) (horizontal_rate * real_dis_x) ? this.midcard_height
						- (int) (horizontal_rate * real_dis_x) : topcard_height;
				RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
						midcard_width, midcard_height1);
				mParams.leftMargin = topcard_left >= midcard_left
						- (int) (0.5 * real_dis_x * horizontal_rate) ? topcard_left
						: midcard_left
								- (int) (0.5 * real_dis_x * horizontal_rate);
				mParams.topMargin = topcard_top >= midcard_top
						- (int) (0.5 * real_dis_x * horizontal_rate) ? topcard_top
						: midcard_top
								- (int) (0.5 * real_dis_x * horizontal_rate);
				mParams.rightMargin = topcard_right >= midcard_right
						- (int) (0.5 * real_dis_x * horizontal_rate) ? topcard_right
						: midcard_right
								- (int) (0.5 * real_dis_x * horizontal_rate);
				mParams.bottomMargin = midcard_bottom;
				CardGroup.getChildAt(CardGroup.getChildCount() - 2)
						.setLayoutParams(mParams);

				int bottomcard_wid1 = this.bottomcard_wid;
				// The bottom card follows the same rule toward the middle slot, stopping at the
				// middle slot's height and margins.
				int bottomcard_width = bottomcard_wid1
						+ (int) (horizontal_rate * real_dis_x);
				int bottomcard_height1 = this.midcard_height < this.bottomcard_height
						- (int) (horizontal_rate * real_dis_x) ? this.bottomcard_height
						- (int) (horizontal_rate * real_dis_x) : this.midcard_height;
				RelativeLayout.LayoutParams bParams = new RelativeLayout.LayoutParams(
						bottomcard_width, bottomcard_height1);
				bParams.leftMargin = midcard_left >= bottomcard_left
						- (int) (0.5 * real_dis_x * horizontal_rate) ? midcard_left
						: bottomcard_left
								- (int) (0.5 * real_dis_x * horizontal_rate);
				bParams.topMargin = midcard_top >= bottomcard_top
						- (int) (0.5 * real_dis_x * horizontal_rate) ? midcard_top
						: bottomcard_top
								- (int) (0.5 * real_dis_x * horizontal_rate);
				bParams.rightMargin = midcard_right >= bottomcard_right
						- (int) (0.5 * real_dis_x * horizontal_rate) ? midcard_right
						: bottomcard_right
								- (int) (0.5 * real_dis_x * horizontal_rate);
				bParams.bottomMargin = bottomcard_bottom;

				CardGroup.getChildAt(CardGroup.getChildCount() - 3)
						.setLayoutParams(bParams);
			}
			break;

		default:
			break;

		}
		// Redraws the stack after any layout change this event made.
		CardGroup.invalidate();
		// Except a release that has already thrown the card, every event also goes to the gesture
		// detector so that onFling sees the whole gesture.
		// The detector's result is what this listener returns.
		return gd.onTouchEvent(event);
	}

	/**
	 * Shows the child fourth from the top while a card is moving or being thrown, and hides it
	 * again when the cards snap back.
	 */
	private void setviewvisiable(boolean b) {

		if (b) {
			CardGroup.getChildAt(CardGroup.getChildCount() - 4).setVisibility(
					View.VISIBLE);
		} else {

			CardGroup.getChildAt(CardGroup.getChildCount() - 4).setVisibility(
					View.GONE);
		}

	}

	/**
	 * Inflates one card's content into each of the last size children, using the same
	 * getChildCount()-i mapping as Rinit. Both signs start fully transparent; the single-view
	 * fields end up pointing at the last card filled.
	 */
	private void addcontent() {
		for (int i = 1; i <= mCupidData.size(); i++) {
			final LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.cupid_card_content, null);

			tags_layout = (LinearLayout) layout.findViewById(R.id.tags_layout);

			myimgscroll = (RoundedImageView) layout
					.findViewById(R.id.myimgscroll);
			myimgscroll.setCornerRadius(10);
			myimgscroll.setScaleType(ImageView.ScaleType.CENTER_CROP);

			level = (TextView) layout.findViewById(R.id.level);
			dislike_sign = (TextView) layout.findViewById(R.id.dislike_sign);
			like_sign = (TextView) layout.findViewById(R.id.like_sign);

			dislike_sign.setAlpha(0.0f);
			like_sign.setAlpha(0.0f);

			sex = (ImageView) layout.findViewById(R.id.sex);
			username = (TextView) layout.findViewById(R.id.username);
			city = (TextView) layout.findViewById(R.id.city);
			sign = (TextView) layout.findViewById(R.id.sign);

			((LinearLayout) CardGroup.getChildAt(CardGroup.getChildCount() - i))
					.addView(layout);
		}
	}

	/**
	 * Set when the user leaves for the add page from the no-chances dialog; onResume then fetches
	 * once more and clears it.
	 */
	boolean addTag = false;

	@Override
	public void onResume() {
		if (addTag) {
			addTag = false;
			GetUserData();
		}
		super.onResume();
	}

	@Override
	public boolean onBack() {
		setTag(true);
		return super.onBack();
	}

	/**
	 * Cleared in onClose; the posted runnables check it before showing a toast or dialog.
	 */
	boolean pageIsLive = true;
	/**
	 * Fixed pool of 11 threads shared by page fetches and like and dislike requests, so these
	 * requests may run at the same time.
	 */
	ExecutorService executorService = Executors.newFixedThreadPool(11);

	/**
	 * Gets events from onTouch through gd. A fling is found on an up event, and a throwing release
	 * returns before reaching gd, so onFling runs only after a release that snapped back, or one
	 * not handled because the check failed.
	 */
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (isCanOperate) {
				setviewvisiable(true);
				ismove = true;
				isrun = false;
				times = 0;

				// Direction comes from the raw finger motion: from X 500 to 620 is positive and
				// counts as a like; zero or negative counts as a dislike.
				if (e2.getRawX() - e1.getRawX() > 0) {
					isSlide = true;
					// The like path runs at once, like a drag throw, and sends the like after any
					// match page opens.
					Rmyimgscroll[card_index].setImageBitmap(null);
					CardGroup.removeView(CardGroup.getChildAt(CardGroup
							.getChildCount() - 1));// 务必在界面中移除上滑前的最上层卡片

					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							bottomcard_wid, bottomcard_height);

					layoutParams.leftMargin = bottomcard_left;
					layoutParams.topMargin = bottomcard_top;
					layoutParams.rightMargin = bottomcard_right;
					layoutParams.bottomMargin = bottomcard_bottom;

					newcard = (LinearLayout) inflater.inflate(
							R.layout.newcard, null);
					CardGroup.addView(newcard, 1, layoutParams);

					CardGroup.getChildAt(
							CardGroup.getChildCount() - 1)
							.setLongClickable(true);
					CardGroup.getChildAt(
							CardGroup.getChildCount() - 1)
							.setOnTouchListener(CupidMatchPage.this);

					RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
							topcard_wid, topcard_height);
					topParams.leftMargin = topcard_left;
					topParams.topMargin = topcard_top;
					topParams.rightMargin = topcard_right;
					topParams.bottomMargin = topcard_bottom;
					CardGroup
							.getChildAt(CardGroup.getChildCount() - 1)
							.setLayoutParams(topParams);

					RelativeLayout.LayoutParams midparams = new RelativeLayout.LayoutParams(
							midcard_wid, midcard_height);
					midparams.leftMargin = midcard_left;
					midparams.topMargin = midcard_top;
					midparams.rightMargin = midcard_right;
					midparams.bottomMargin = midcard_bottom;
					CardGroup.getChildAt(CardGroup.getChildCount() - 2)
							.setLayoutParams(midparams);

					RelativeLayout.LayoutParams botparams = new RelativeLayout.LayoutParams(
							bottomcard_wid, bottomcard_height);
					botparams.leftMargin = bottomcard_left;
					botparams.topMargin = bottomcard_top;
					botparams.rightMargin = bottomcard_right;
					botparams.bottomMargin = bottomcard_bottom;
					CardGroup.getChildAt(CardGroup.getChildCount() - 3)
							.setLayoutParams(botparams);

					card_index++;

					if (!"0".equals(mCupidData.get(card_index - 1).state)) {
						if ("1".equals(mCupidData.get(card_index - 1).state)) {
							Vibrator mVibrator = (Vibrator) mContext
									.getSystemService(Context.VIBRATOR_SERVICE);
							mVibrator.vibrate(400);
							boolean iscare = false;
							if ("follow"
									.equals(mCupidData.get(card_index - 1).follow_state)) {
								iscare = true;
							} else {
								iscare = false;
							}
							IPage likepage = PageLoader.loadPage(
									47, mContext);
							((XAlien) getContext()).popupPage(likepage);
							likepage.callMethod("setdata",
									iscare,
									mCupidData.get(card_index - 1).uid,
									mCupidData.get(card_index - 1).img_show != null && mCupidData.get(card_index - 1).img_show.length > 0 ? mCupidData.get(card_index - 1).img_show[0] : null,
									bgk_bmp,
									mCupidData.get(card_index - 1).nickname);
						}
					}

					InterestTask();
					if (card_index >= mCupidData.size()) {// 显示匹配中
						GetUserData();
						matching.setVisibility(RelativeLayout.VISIBLE);
						match_success.setVisibility(RelativeLayout.INVISIBLE);
						setanimal();

					}

				} else {

					// The dislike path posts the same restack the dislike button's end step runs,
					// and sends the dislike once card_index has advanced.
					mHandler.post(new Runnable() {
						public void run() {
							CardGroup
									.removeView(CardGroup
											.getChildAt(CardGroup
													.getChildCount() - 1));

							love.setEnabled(true);

							RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
									topcard_wid, topcard_height);
							topParams.leftMargin = topcard_left;
							topParams.topMargin = topcard_top;
							topParams.rightMargin = topcard_right;
							topParams.bottomMargin = topcard_bottom;
							CardGroup
									.getChildAt(
											CardGroup.getChildCount() - 1)
									.setLayoutParams(topParams);

							RelativeLayout.LayoutParams midparams = new RelativeLayout.LayoutParams(
									midcard_wid, midcard_height);
							midparams.leftMargin = midcard_left;
							midparams.topMargin = midcard_top;
							midparams.rightMargin = midcard_right;
							midparams.bottomMargin = midcard_bottom;
							CardGroup.getChildAt(
									CardGroup.getChildCount() - 2)
									.setLayoutParams(midparams);

							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
									bottomcard_wid, bottomcard_height);

							layoutParams.leftMargin = bottomcard_left;
							layoutParams.topMargin = bottomcard_top;
							layoutParams.rightMargin = bottomcard_right;
							layoutParams.bottomMargin = bottomcard_bottom;

							newcard = (LinearLayout) inflater.inflate(
									R.layout.newcard, null);
							CardGroup.addView(newcard, 1, layoutParams);// 添加底牌

							CardGroup
									.getChildAt(
											CardGroup.getChildCount() - 1)
									.setLongClickable(true);
							CardGroup
									.getChildAt(
											CardGroup.getChildCount() - 1)
									.setOnTouchListener(CupidMatchPage.this);
							isSlideFinish = true;
							card_index++;

							WithoutInterestTask();
							if (card_index >= mCupidData.size()) {// 显示匹配中
								love.setEnabled(false);
								without_intersesting.setEnabled(false);
								GetUserData();
								matching.setVisibility(RelativeLayout.VISIBLE);
								match_success
										.setVisibility(RelativeLayout.INVISIBLE);
								setanimal();

							}
						}
					});
				}
			}
			// Returning false leaves the detector's result to onTouch, which returns it as its
			// own.
			return false;
		}

	}

}

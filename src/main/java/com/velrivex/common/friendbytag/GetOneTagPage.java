/*
 * Shows one tag's detail page: a header with the tag picture, name and member count, then a paged
 * list of users under that tag, and a button that adds the tag to or removes it from the signed-in
 * user's tags. The constructors call initialize, which builds the views and starts ReqTagListTask
 * to pick the add/added label. setParams stores the tag id and starts ReqTagInfoTask; that task's
 * image callback paints the blurred backgrounds and calls initListener, which wires pull-up
 * loading to GetDataTask. GetDataTask appends pages to mUserByTag, which Mybaseadapter renders
 * below the header inside a MergeAdapter. The unlock flag keeps to one page request at a time, and
 * IsPageLive stops late callbacks after onClose; the requests read pageType and isPrivate when
 * they run, so setData must come first for its values to reach them.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.meetpage.foodieData;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout.OnRefreshListener;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.ctrls.PullupRefreshListview.PullupRefreshListener;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.Event.OnEventListener;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg.OnDnImgListener;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOneTagPage extends BasePage {

	/**
	 * When true, the next non-empty GetDataTask result clears mUserByTag before appending, and the
	 * flag is then reset to false; being static, it is shared by every instance of the page.
	 */
	static boolean refleshtag = false;

	RelativeLayout layout;
	LinearLayout add_btn;
	TextView tagname;
	ImageView back;// 返回
	ImageView top_bgk;
	ImageView top_bgk_gaosi;
	ImageView bgk;
	ImageView add_icon;
	TextView tagname_scroll;
	TextView care_num;
	LinearLayout listlayout;
	TextView addtag;

	ImageView tag_picture;

	LayoutInflater mInflater;
	Context mContext;
	PullRefreshLayout refreshableView;
	LinearLayout addtag_bottom;
	/**
	 * Member count shown as "共 N 个成员"; set by ReqTagInfoTask and moved up or down by one after
	 * each successful add or remove.
	 */
	int carenumber;


	private PullupRefreshListview listView;
	MergeAdapter mAdapter;

	/**
	 * Parsed from the "tagid" parameter and sent as "tag_id" in the info, member, add and delete
	 * requests.
	 */
	private int mTagId = 0;
	private String mTagName;// 从前一个页面过来的

	ViewHolder holder;
	foodieData zoneData;
	OnEventListener zoneListener;
	private ListViewImgLoader mLoader = new ListViewImgLoader();
	/**
	 * Rows of the member list. The header view sits at list position 0 in mAdapter, so member
	 * index i is shown at list position i + 1, which is why the scroll code reads index firstItem
	 * + i - 1.
	 */
	ArrayList<foodieData> mUserByTag = new ArrayList<foodieData>();
	/**
	 * Timestamps of taps on the top bar for double-tap detection; it never holds more than two
	 * entries.
	 */
	ArrayList<Long> times=new ArrayList<Long>();

	private String mUserId = Configure.getLoginUid();

	public Handler handler = new Handler();
	/**
	 * Next 1-based page to request; it advances only after a non-empty result and is reset to 1 by
	 * dorefresh.
	 */
	private int page = 1;
	private int page_size = 10;

	Mybaseadapter mybaseadapter;

	/**
	 * True while no GetDataTask is in flight; it is cleared before a task starts and set again in
	 * onPostExecute, so pull-down and pull-up cannot start overlapping loads.
	 */
	boolean unlock = true;// 小锁子
	/**
	 * Set once ReqTagListTask has decided the label from a non-empty tag list; onClose only sends
	 * SEND_TO_MYTAG when it is true.
	 */
	boolean isLoadFinish = false;
	/**
	 * Lets the first onScroll call record visiblenum once.
	 */
	boolean firstload = true;

	/**
	 * Set after any successful add or remove; onClose uses it to decide whether to send
	 * TAG_ADD_DEL.
	 */
	private boolean isChanged = false;// 是否对tag状态进行了
	// 关注或取消关注
	private boolean isRefresh = false;// 是否正在刷新
	/**
	 * Set by dorefresh so the next GetDataTask result replaces the list instead of extending it.
	 */
	private boolean Refreshed = false;
	/**
	 * True between onPause and onResume; onScroll returns before touching any image scroller while
	 * it is set.
	 */
	boolean isstopscroll=false;

	int vt = 0;
	/**
	 * Blurred copy of the tag image, shared by top_bgk, top_bgk_gaosi and bgk, and recycled in
	 * onClose.
	 */
	Bitmap bitmap = null;
	/**
	 * Latest firstVisibleItem seen by onScroll; the double-tap handler and onResume use it to map
	 * list children to members.
	 */
	int firstItem = 0;
	GetDataTask mDataTask=null;

	boolean ischeck = false;

	/**
	 * Child count at the first scroll plus one; onScroll compares visibleItemCount with it to
	 * choose which play/stop rule applies.
	 */
	int visiblenum;
	/**
	 * Sent as "type"; ReqTagListTask reads mLikeTagList when it is 1 and mImTagList for any other
	 * value.
	 */
	int pageType=1;
	/**
	 * Sent as "private" in the info and member requests; setData turns a null or empty value into
	 * "yes".
	 */
	String isPrivate="no";
	/**
	 * When true, add and remove go through the GeXing variants of ReqData, which take no user id.
	 */
	boolean isAtGeXing = false;
	
	/**
	 * Cleared first thing in onClose; async callbacks check it before touching views.
	 */
	boolean IsPageLive=true;
	/**
	 * Cleared in onPause and set in onResume; while false, scrolling never shows the floating add
	 * button.
	 */
	boolean isShowBottomBtn=true;
	/**
	 * Default avatar decoded at construction; used in place of a tag image that downloads as null,
	 * and recycled in onClose.
	 */
	Bitmap bmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_icon_default_bg);

	public GetOneTagPage(Context context) {
		super(context);
		initialize(context);
	}

	public GetOneTagPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public GetOneTagPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	/**
	 * Must run before the tasks started by setParams do their work for its values to be sent.
	 * Example: setData(2, null) gives isPrivate "yes" and isAtGeXing true; setData(1, "no") gives
	 * isAtGeXing false.
	 */
	public void setData(int type, String privateValue)
	{
		pageType = type;
		isPrivate = privateValue==null||privateValue.length()<=0?"yes":privateValue;
		
		if("yes".equals(isPrivate))
		{
			isAtGeXing = true;
		}else {
			isAtGeXing = false;
		}
	}

	@Override
	public void setParams(HashMap<String, String> values) {
		super.setParams(values);
		// The "tagid" value must be an integer string, or Integer.valueOf throws
		// NumberFormatException before any request starts.
		mTagId = Integer.valueOf(values.get("tagid"));
		mTagName = values.get("tagname");
		tagname.setText(mTagName);
		tagname_scroll.setText(mTagName);
		// The tag's info (and after it the member list) is asked for once the tag id is known.
		new ReqTagInfoTask().execute();
		// An "add_state" of "-" marks the tag as already checked on the previous page; onClose
		// compares this with the final label to decide which TAG_ADD_DEL value to send.
		if(values.containsKey("add_state")){
			if("-".equals(values.get("add_state")))
			{
				ischeck=true;
			}else{
				ischeck=false;
			}
		}
		Log.i("wxf", "setParams");

	}

	/**
	 * Called by each constructor. Builds the full page, links the header and member adapter into
	 * one list, installs the scroll and refresh listeners and starts the tag list request; the
	 * first member page is not requested here.
	 */
	public void initialize(Context context) {
		TongJi.add_using_count_id(R.integer.遇见_趣友页_tag详情页);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);

		mAdapter = new MergeAdapter();

		LayoutInflater inflater = LayoutInflater.from(mContext);

		layout = (RelativeLayout) inflater.inflate(R.layout.get_one_tag, null);
		listlayout = (LinearLayout) inflater.inflate(R.layout.get_one_tag_top, null);
		// Grey until the first non-empty member page arrives, when GetDataTask makes the header
		// transparent so the blurred image shows through.
		listlayout.setBackgroundColor(0xff707070);
		mLoader.setMemoryCacheSize(1024*1024);
		mLoader.setVisibleItemCount(8);

		bgk = (ImageView) layout.findViewById(R.id.bgk);
		tag_picture = (ImageView) listlayout.findViewById(R.id.tag_picture);
		care_num = (TextView) listlayout.findViewById(R.id.care_num);

		top_bgk = (ImageView) listlayout.findViewById(R.id.top_bgk);
		
		top_bgk_gaosi = (ImageView) layout.findViewById(R.id.top_bgk_gaosi);
		// 双击顶部栏回到列表顶部
		top_bgk_gaosi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Double tap: two taps under 500 ms apart scroll to the top. Example: taps at 1000
				// and 1300 differ by 300, so the list is cleared and the page scrolls up; taps at
				// 1000 and 1700 differ by 700, so the first is dropped and 1700 waits for the next
				// tap.
				times.add(SystemClock.uptimeMillis());
				if(times.size()==2)
				{
					
		            if (times.get(times.size()-1)-times.get(0)<500)
		            { 
		            	times.clear();
		            	// From far down the list, jumping to position 5 first keeps the smooth
		            	// scroll to 0 short.
		            	if(firstItem>5)
		            	{
		            		listView.setSelection(5);
		            	}
		            	
		            	listView.smoothScrollToPosition(0);
		            }
		            else {
		                    //keep the last element
		            	times.remove(0);
		            }
		        }
				
			}
		});
		// Stays hidden until onScroll shows it and sets its alpha from the header position.
		top_bgk_gaosi.setVisibility(View.INVISIBLE);
		add_icon = (ImageView) listlayout.findViewById(R.id.add_icon);
		refreshableView = (PullRefreshLayout) layout.findViewById(R.id.refreshview);
		// Pull-down refresh stays off until GetDataTask receives a non-empty page and turns it on.
		refreshableView.setEnabled(false);
		refreshableView.setLoadColor(0xffffffff);
		refreshableView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshableView.setRefreshing(true);
				// dorefresh resets paging first, so the task started next asks for page 1 and its
				// result replaces the list; if a load is already running, no second task starts.
				dorefresh();
				if (unlock) {
					unlock = false;
					new GetDataTask().execute();
				}

			}

			@Override
			public void downHight(float hight) {
				Log.i("wxf", "hight:" + hight);
				// Stretches the background by the pull distance on top of its base height of
				// Utils.getRealPixel(424); while pulled, isRefresh keeps onScroll from showing
				// top_bgk again.
				ViewGroup.LayoutParams layoutParams = bgk.getLayoutParams();
				layoutParams.height = (int) (Utils.getRealPixel(424) + hight);
				bgk.setLayoutParams(layoutParams);

				if (hight > 0) {
					isRefresh = true;
					top_bgk.setVisibility(View.GONE);
					top_bgk.setImageBitmap(null);
					listView.setBackgroundColor(0);
				} else {
					isRefresh = false;
				}

			}
		});

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		addView(layout, params);
		listView = (PullupRefreshListview) layout.findViewById(R.id.chihuo_list);
		listView.setBackgroundColor(0);


		Mylistener mylistener=new Mylistener();

		back = (ImageView) layout.findViewById(R.id.back);
		addtag = (TextView) listlayout.findViewById(R.id.addtag);
		add_btn = (LinearLayout) listlayout.findViewById(R.id.add_btn);

		addtag_bottom = (LinearLayout) layout.findViewById(R.id.addtag_bottom);
		addtag_bottom.setVisibility(View.INVISIBLE);
		tagname = (TextView) listlayout.findViewById(R.id.tagname);

		tagname_scroll = (TextView) layout.findViewById(R.id.tagname_scroll);
		tagname_scroll.setVisibility(View.INVISIBLE);

		back.setOnClickListener(mylistener);
		add_btn.setOnClickListener(mylistener);
		add_btn.setEnabled(false);

		addtag_bottom.setOnClickListener(mylistener);

		// Runs in parallel with the info request; its result only sets the add/added label.
		new ReqTagListTask().execute();

		mybaseadapter = new Mybaseadapter();

		// The header goes in before the member adapter so it takes list position 0.
		mAdapter.addView(listlayout);
		mAdapter.addAdapter(mybaseadapter);
		listView.setAdapter(mAdapter);
		listView.setCustomOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Idle plays the image scroller of each visible row whose member has more than one
				// image; touch scroll and fling stop them all. The header child, and any index
				// outside mUserByTag, throws inside the try and is skipped.
				switch (scrollState) {
				// 停止滚动
				case OnScrollListener.SCROLL_STATE_IDLE:
					for (int i = 0; i < view.getChildCount(); i++) {
						try {
							LinearLayout layout = (LinearLayout) view.getChildAt(i);
							ImgScrollerHolder images = (ImgScrollerHolder) layout.findViewById(R.id.myimgscroll);
							if (mUserByTag.get(firstItem + i - 1).imagedata.length > 1) {
								images.play();
							} else {
								images.stop();
							}
						} catch (Exception e) {

						}
					}
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					for (int i = 0; i < view.getChildCount(); i++) {
						try {
							LinearLayout layout = (LinearLayout) view.getChildAt(i);
							ImgScrollerHolder images = (ImgScrollerHolder) layout.findViewById(R.id.myimgscroll);
							images.stop();
						} catch (Exception e) {

						}
					}
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					for (int i = 0; i < view.getChildCount(); i++) {
						try {
							LinearLayout layout = (LinearLayout) view.getChildAt(i);
							ImgScrollerHolder images = (ImgScrollerHolder) layout.findViewById(R.id.myimgscroll);
							images.stop();
						} catch (Exception e) {

						}
					}
					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
				// top_bgk comes back whenever no pull is in progress; an empty member list also
				// gets a light grey list background.
				if (mUserByTag.size() > 0 && !isRefresh) {
					top_bgk.setVisibility(View.VISIBLE);
					top_bgk.setImageBitmap(bitmap);
				} else if (!isRefresh) {
					top_bgk.setVisibility(View.VISIBLE);
					top_bgk.setImageBitmap(bitmap);
					listView.setBackgroundColor(0xfff0f0f0);
				}
				
				
				try {
					if (firstload) {
						visiblenum = view.getChildCount() + 1;
						firstload = false;
					}
					// Header scrolled off: the fixed title and blurred bar are fully opaque, and
					// the floating add button shows only while the label reads "添加标签" and the page
					// is not paused.
					if (firstVisibleItem > 0) {
						tagname_scroll.setVisibility(View.VISIBLE);
						if("添加标签".equals(addtag.getText())&&isShowBottomBtn)
						{
							addtag_bottom.setVisibility(View.VISIBLE);
						}else {
							addtag_bottom.setVisibility(View.INVISIBLE);
						}
					
						top_bgk_gaosi.setVisibility(View.VISIBLE);
						top_bgk_gaosi.setAlpha(1.0f);
						tagname_scroll.setAlpha(1.0f);
					} else {
						top_bgk_gaosi.setVisibility(View.VISIBLE);
						// Header partly visible: the bar's alpha is the scrolled distance over the
						// header height. Example: height 400 and top -100 give 0.25; the title
						// fades in only once the scroll passes the bottom of tagname.
						LinearLayout layout = (LinearLayout) view.getChildAt(firstVisibleItem);
						if (-layout.getTop() <= layout.getHeight()) {
							top_bgk_gaosi.setAlpha((-layout.getTop()) * 1.0f / (layout.getHeight() * 1.0f));
							
							if(( -layout.getTop() ) > (tagname.getTop()+tagname.getHeight()))
							{
								tagname_scroll.setAlpha( (-layout.getTop()) * 1.0f / (layout.getHeight() * 1.0f) );
							}else {
								tagname_scroll.setAlpha(0);
							}
							
						} else {
							top_bgk_gaosi.setAlpha(1.0f);
							tagname_scroll.setAlpha(1.0f);
						}

						tagname_scroll.setVisibility(View.VISIBLE);
						addtag_bottom.setVisibility(View.INVISIBLE);
					}

					// Returns from onScroll, so while paused none of the play/stop rules below
					// run.
					if(isstopscroll)return;
					if (firstVisibleItem == 0) {
						// With the header at position 0, child 1 is the first member row, and it
						// plays as soon as the top is reached.
						LinearLayout layout = (LinearLayout) view.getChildAt(1);
						ImgScrollerHolder images = (ImgScrollerHolder) layout.findViewById(R.id.myimgscroll);
						images.play();

					}
				} catch (Exception e) {

				}

				// One row fewer than visiblenum on screen: a multi-image row plays when its top is
				// within a tenth of its height above the list edge or within the upper three
				// quarters below it. Example: height 400 plays for tops from -40 up to but not
				// including 300.
				if (visibleItemCount == visiblenum - 1) {
					for (int i = 0; i < visiblenum; i++) {
						try {
							LinearLayout layout = (LinearLayout) view.getChildAt(i);
							ImgScrollerHolder images = (ImgScrollerHolder) layout.findViewById(R.id.myimgscroll);
							if (mUserByTag.get(firstVisibleItem + i - 1).imagedata.length > 1) {
								if ((layout.getTop() <= 0 && layout.getTop() >= -layout.getHeight() / 10)
										|| (layout.getTop() < layout.getHeight() / 4 * 3 && layout.getTop() >= 0)) {
									images.play();
								} else {
									images.stop();
								}
							} else {
								images.stop();
							}
						} catch (Exception e) {

						}
					}
				}
				// visiblenum rows on screen: a multi-image row plays only when its top is between
				// 0 and half its height. Example: height 400 plays for tops 0 to 200; any other
				// visible count changes nothing.
				if (visibleItemCount == visiblenum) {
					for (int i = 0; i < visiblenum; i++) {
						try {
							LinearLayout layout = (LinearLayout) view.getChildAt(i);
							ImgScrollerHolder images = (ImgScrollerHolder) layout.findViewById(R.id.myimgscroll);
							if (mUserByTag.get(firstVisibleItem + i - 1).imagedata.length > 1) {
								if (layout.getTop() >= 0 && layout.getTop() <= layout.getHeight() / 2) {
									images.play();
								} else {
									images.stop();
								}
							} else {
								images.stop();
							}
						} catch (Exception e) {

						}
					}
				}
			}
		});
	}

	/**
	 * Prepares a reload from the first page: resets page, marks the next result to replace the
	 * list and reopens pull-up loading; the caller must start the task.
	 */
	protected void dorefresh() {
		page = 1;
		Refreshed = true;
		listView.setHasMore(true);
		isRefresh = false;

	}

	/**
	 * Fades the given image from 0.1 to full opacity over 1800 ms; fillAfter keeps the final
	 * frame, and onAnimationEnd sets the view alpha to 1.
	 */
	void doanimation(final ImageView top_bgk) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(1800);
		alphaAnimation.setFillAfter(true);
		top_bgk.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				top_bgk.setAlpha(1f);

			}
		});

	}

	/**
	 * Handles back, the floating add button and the header add/remove button. The label text is
	 * the only record of whether the tag is added: "已添加" means added and "添加标签" means not added.
	 */
	class Mylistener implements OnClickListener
	{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				IPage page = GetOneTagPage.this;
					AppContext.close(page);
				break;
			case R.id.addtag_bottom:
				
				if (ViewOnClickAction.viewOnClick(R.integer.遇见_趣友页_tag详情页_添加tag)) {
					addtag_bottom.setAlpha(1f);
					vt = 0;
					// The add request runs on a plain thread, and view changes are posted to
					// handler so they run on the thread that owns the views.
					new Thread(new Runnable() {
						@Override
						public void run() {
							boolean bl = false;
							
							//是否是个性趣友
							if(isAtGeXing){
								bl = ReqData.reqAddGeXingTag(String.valueOf(mTagId),String.valueOf(pageType));
							}else{
								bl = ReqData.reqAddTag(mUserId, String.valueOf(mTagId),String.valueOf(pageType));
							}
							
							if (bl) {
								isChanged = true;
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (IsPageLive) {
											addtag.setText("已添加");
											addtag_bottom.setVisibility(View.INVISIBLE);
											add_icon.setVisibility(View.GONE);
											LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addtag
													.getLayoutParams();
											params.leftMargin = 0;
											addtag.setLayoutParams(params);
											DialogUtils.showToast(mContext, "添加成功", 0, 1);
											// The count shows carenumber + 1 before carenumber is
											// incremented, so text and field end with the same
											// value.
											care_num.setText("共 " + String.valueOf(carenumber + 1) + " 个成员");
											carenumber++;
										}
									}
								});

							}
						}
					}).start();

				}
				break;
			case R.id.add_btn:
				
				if (ViewOnClickAction.viewOnClick(R.integer.遇见_趣友页_tag详情页_添加tag)) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The label text decides the direction: "添加标签" sends an add, anything
							// else a remove.
							if ("添加标签".equals(addtag.getText().toString().trim())) {
								boolean bl = false;
								
								if(isAtGeXing){
									bl = ReqData.reqAddGeXingTag(String.valueOf(mTagId),String.valueOf(pageType));
								}else{
									bl = ReqData.reqAddTag(mUserId, String.valueOf(mTagId),String.valueOf(pageType));
								}
								
								if (bl) {
									isChanged = true;
									handler.post(new Runnable() {
										@Override
										public void run() {
											if (IsPageLive) {
												addtag.setText("已添加");
												addtag_bottom.setVisibility(View.INVISIBLE);
												add_icon.setVisibility(View.GONE);
												LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addtag
														.getLayoutParams();
												params.leftMargin = 0;
												addtag.setLayoutParams(params);
												DialogUtils.showToast(mContext, "添加成功", 0, 1);
												care_num.setText("共 " + String.valueOf(carenumber + 1) + " 个成员");
												carenumber++;
											}
										}
									});
								}
							} else {
								
								if(isAtGeXing){
									// GeXing removal reports only a boolean; on failure nothing is
									// shown.
									boolean delBl =  ReqData.toDeleteGeXingTag(String.valueOf(mTagId),String.valueOf(pageType));
									if(delBl)
									{
										isChanged = true;
										handler.post(new Runnable() {
											@Override
											public void run() {
												addtag.setText("添加标签");
												addtag_bottom.setVisibility(View.VISIBLE);
												add_icon.setVisibility(View.VISIBLE);
												LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addtag
														.getLayoutParams();
												params.leftMargin = Utils.getRealPixel(12);
												addtag.setLayoutParams(params);
												care_num.setText("共 " + String.valueOf(carenumber - 1) + " 个成员");
												carenumber--;
											}
										});
									}
									
								}else{
									// The regular delete returns an EditTagInfo; null counts as
									// failure, and on failure its msg is shown as a toast, or an
									// empty toast when the result is null.
									final PageDataInfo.EditTagInfo tagInfo = ReqData.toDeleteTag(String.valueOf(mTagId),String.valueOf(pageType));
									boolean bl = false;
									bl = tagInfo==null?false:tagInfo.isSuccess;
									if (bl) {
										isChanged = true;
										handler.post(new Runnable() {
											@Override
											public void run() {
												addtag.setText("添加标签");
												addtag_bottom.setVisibility(View.VISIBLE);
												add_icon.setVisibility(View.VISIBLE);
												LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addtag
														.getLayoutParams();
												params.leftMargin = Utils.getRealPixel(12);
												addtag.setLayoutParams(params);
												care_num.setText("共 " + String.valueOf(carenumber - 1) + " 个成员");
												carenumber--;
											}
										});
									}else {
										
										handler.post(new Runnable() {
											@Override
											public void run() {
												if (IsPageLive) {
													DialogUtils.showToast(mContext, (tagInfo == null ? "" : tagInfo.msg)+"", 0, 0);
												}
											}
										});
									}
								}
							}

						}
					}).start();
				}

				break;

			default:
				break;
			}
		}

	}
	/**
	 * Binds one ClickListener holding the row's member and index to all four clickable views; for
	 * the signed-in user's own row, the three action buttons are disabled while the username stays
	 * clickable.
	 */
	void setlistener(ViewHolder holder, final int position) {

		ClickListener listener = new ClickListener(mUserByTag.get(position), position);
		holder.say_hello.setOnClickListener(listener);
		holder.add_attention.setOnClickListener(listener);
		holder.goto_zone.setOnClickListener(listener);
		holder.username.setOnClickListener(listener);
		if (mUserId.equals(mUserByTag.get(position).userId)) {
			holder.say_hello.setEnabled(false);
			holder.add_attention.setEnabled(false);
			holder.goto_zone.setEnabled(false);
		} else {
			holder.say_hello.setEnabled(true);
			holder.add_attention.setEnabled(true);
			holder.goto_zone.setEnabled(true);
		}
	}

	/**
	 * Called only from setimagedata's onFinish, so pull-up loading is not wired until the tag
	 * image callback has fired.
	 */
	public void initListener(Context context) {
		listView.setPullupRefreshListener(new PullupRefreshListener() {
			@Override
			public void onPullupRefresh() {
				// Uses the same unlock gate as pull-down refresh, so a pull-up during a refresh
				// starts nothing.
				if (unlock) {
					unlock = false;
					mDataTask=new GetDataTask();
					mDataTask.execute();
					listView.isLoadingMore();
				}
			}
		});
	}

	/**
	 * Loads one page of members for the tag. A null result means the request failed; an empty list
	 * means there are no more pages.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<foodieData>> {
		@Override
		protected ArrayList<foodieData> doInBackground(Void... params) {
			JSONObject postJson = new JSONObject();
			try {
				postJson.put("tag_id", mTagId);
				postJson.put("page", page);
				postJson.put("type", pageType);
				postJson.put("private", isPrivate);
				// page_size is 10, so each successful load adds at most the server's page of
				// members.
				postJson.put("page_size", page_size);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			ArrayList<foodieData> result = null;
			result = ServiceUtils.getUserByTag(postJson);

			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<foodieData> result) {
			if (IsPageLive) {
				unlock = true;
				listView.refreshFinish();
				refreshableView.setRefreshing(false);

				// After a pull-down refresh, old rows are dropped before the new page is appended.
				if (Refreshed) {
					mUserByTag.clear();
					Refreshed = false;
					mAdapter.notifyDataSetChanged();
				}

				// Only a non-empty page enables refresh, advances page and hides the grey header
				// background.
				if (result != null && result.size() > 0) {
					if (refleshtag) {
						mUserByTag.clear();
					}
					mUserByTag.addAll(result);
					refreshableView.setEnabled(true);
					add_btn.setEnabled(true);
					page = page + 1;
					mybaseadapter.notifyDataSetChanged();

					bgk.setVisibility(View.VISIBLE);
					listlayout.setBackgroundColor(0x00000000);
					refleshtag = false;
					super.onPostExecute(result);
				} else {
					// The network toast appears only for null; both null and empty stop further
					// pull-up loading and enable the add button.
					if (result == null) {
						DialogUtils.showToast(mContext, "当前网络不给力，请稍后再试", 0, 0);
					}
					listView.setHasMore(false);
					bgk.setVisibility(View.VISIBLE);
					add_btn.setEnabled(true);

				}
			}
		}
	}
	/**
	 * Views of one member row, cached in the row's tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public ImgScrollerHolder images;
		public ImageView sex;
		public TextView username;
		public ImageView master_sign;

		public TextView level;
		public TextView city;
		public TextView sign;

		public LinearLayout layout;
		public TextView say_hello;
		public TextView add_attention;
		public TextView goto_zone;
		public LinearLayout tag_area;
		public HorizontalScrollView scbar;
	}

	/**
	 * Positions here are indexes into mUserByTag, without the header offset MergeAdapter adds.
	 */
	class Mybaseadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mUserByTag.size();
		}

		@Override
		public Object getItem(int position) {
			return mUserByTag.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.get_one_tag_item, null);
				holder = new ViewHolder();
				holder.images = (ImgScrollerHolder) convertView.findViewById(R.id.myimgscroll);
				holder.username = (TextView) convertView.findViewById(R.id.username);
				holder.sex = (ImageView) convertView.findViewById(R.id.sex);
				holder.city = (TextView) convertView.findViewById(R.id.city);
				holder.sign = (TextView) convertView.findViewById(R.id.sign);

				holder.say_hello = (TextView) convertView.findViewById(R.id.say_hello);
				holder.add_attention = (TextView) convertView.findViewById(R.id.add_attention);
				holder.goto_zone = (TextView) convertView.findViewById(R.id.goto_zone);
				holder.level = (TextView) convertView.findViewById(R.id.level);
				holder.master_sign = (ImageView) convertView.findViewById(R.id.master_sign);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.tags_layout);
				holder.scbar = (HorizontalScrollView) convertView.findViewById(R.id.scbar);
				holder.tag_area = (LinearLayout) convertView.findViewById(R.id.tag_area);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			

			// Image data is reset on every bind because a recycled row may still hold another
			// member's images.
			holder.images.setImages(mUserByTag.get(position).imagedata);
			holder.images.setRoundCover(false);
			holder.images.doinit();

			holder.username
					.setText((mUserByTag.get(position).username != null) ? mUserByTag.get(position).username.trim().toString() : "");
			
			// The member's level must be an integer string, or Integer.parseInt throws while the
			// row is bound.
			holder.level.setBackgroundResource(BitmapUtil.getCCLevelLv(Integer.parseInt(mUserByTag.get(position).level)));

			// A trimmed sex of "男" selects the male icon; any other value selects the female icon.
			// sex and sign must be non-null, since both are trimmed.
			if ("男".equals(mUserByTag.get(position).sex.trim())) {
				holder.sex.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_male_icon));
			} else {
				holder.sex.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_female_icon));
			}
			if ("1".equals(mUserByTag.get(position).kol)) {
				holder.master_sign.setVisibility(View.VISIBLE);
			} else {
				holder.master_sign.setVisibility(View.GONE);
			}

			if (holder.city != null && mUserByTag.get(position).location_name != null) {
				holder.city.setText(mUserByTag.get(position).location_name.toString());
			}

			if (mUserByTag.get(position).sign.trim().toString().length() > 0) {
				holder.sign.setText(mUserByTag.get(position).sign.trim().toString());
			} else {
				holder.sign.setText("Ta没有态度宣言");
			}

			// A recycled row may be scrolled sideways from its last member, so the tag strip is
			// reset to the left.
			holder.scbar.scrollTo(0, 0);
			if(mUserByTag.get(position).tags.size()>0)
			{
				// The first member's tag chips are built at once; other rows build theirs in a
				// task posted to handler, and their click listeners are bound there too.
				if (position == 0) {
					holder.layout.removeAllViews();
					for (int i = 0; i < mUserByTag.get(position).tags.size(); i++) {
						if (i < mUserByTag.get(position).tags.size()) {
							TextView view = new TextView(mContext);
							view.setGravity(Gravity.CENTER);
							view.setTextColor(Color.WHITE);
							view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
							view.setBackgroundDrawable(getResources().getDrawable(R.drawable.near_tag_bgk));
							view.setLines(1);

							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
									android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
							// The first chip has no left margin and later chips get 10 real
							// pixels, so chips line up flush with the row's left edge.
							if (i == 0) {
								params.setMargins(0, 0, 0, 0);
							} else {
								params.setMargins(Utils.getRealPixel(10), 0, 0, 0);
							}

							view.setPadding(Utils.getRealPixel(12), 0, Utils.getRealPixel(12), 0);
							view.setText(mUserByTag.get(position).tags.get(i).tagName.toString());
							holder.layout.addView(view, params);

						}
					}
					setlistener(holder, position);
				} else {
					// 延后执行时 holder 字段可能已指向其他行，这里保存本行的 holder
					final ViewHolder rowHolder = holder;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(IsPageLive)
							{
								// The deferred build checks IsPageLive and the index again because
								// a refresh or onClose can clear the list before the posted task
								// runs.
								if(position<mUserByTag.size())
								{
									int nposition=position;
									rowHolder.layout.removeAllViews();
									for (int i = 0; i < mUserByTag.get(nposition).tags.size(); i++) {
										if (i < mUserByTag.get(nposition).tags.size()) {
											TextView view = new TextView(mContext);
											view.setGravity(Gravity.CENTER);
											view.setTextColor(Color.WHITE);
											view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
											view.setBackgroundDrawable(getResources().getDrawable(R.drawable.near_tag_bgk));
											view.setLines(1);

											LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
													android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
											if (i == 0) {
												params.setMargins(0, 0, 0, 0);
											} else {
												params.setMargins(Utils.getRealPixel(10), 0, 0, 0);
											}

											view.setPadding(Utils.getRealPixel(12), 0, Utils.getRealPixel(12), 0);
											view.setText(mUserByTag.get(nposition).tags.get(i).tagName.toString());
											rowHolder.layout.addView(view, params);

										}
									}
									setlistener(rowHolder, nposition);
								}
								
							}
						}
					});
				}
				holder.tag_area.setVisibility(View.VISIBLE);
			}else{
				holder.tag_area.setVisibility(View.GONE);
				setlistener(holder, position);
			}

			return convertView;
		}

	}


	/**
	 * Fetches the signed-in user's own tags and sets the header label by comparing tag names, not
	 * ids, with mTagName. A match shows "已添加" with the plus icon hidden; no match shows "添加标签"
	 * with the icon and a 12-pixel left margin.
	 */
	class ReqTagListTask extends AsyncTask<Void, Void, PageDataInfo.TagList> {
		@Override
		protected PageDataInfo.TagList doInBackground(Void... params) {
			return ReqData.getUserTagNew(mUserId);
		}

		@Override
		protected void onPostExecute(PageDataInfo.TagList result) {
			if(IsPageLive)
			{
				ArrayList<PageDataInfo.UserTag> list = null;
				if(result != null) {
					if(pageType == 1) {
						list = (ArrayList<PageDataInfo.UserTag>) result.mLikeTagList;
					} else {
						list = (ArrayList<PageDataInfo.UserTag>) result.mImTagList;
					}
				}
				// An empty list leaves the label as laid out and isLoadFinish false; a null list,
				// from a null result or a missing member, shows the network toast.
				if (list != null && list.size() > 0) {
					for (PageDataInfo.UserTag tag : list) {
						if (mTagName != null && mTagName.length() > 0 && mTagName.equals(tag.tagName)) {
							addtag.setText("已添加");
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addtag.getLayoutParams();
							params.leftMargin = 0;
							addtag.setLayoutParams(params);
							add_icon.setVisibility(View.GONE);
							mAdapter.notifyDataSetChanged();
							isLoadFinish = true;
							return;
						}
					}
					addtag.setText("添加标签");
					add_icon.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addtag.getLayoutParams();
					params.leftMargin = Utils.getRealPixel(12);
					addtag.setLayoutParams(params);
					mAdapter.notifyDataSetChanged();
					isLoadFinish = true;
					super.onPostExecute(result);
				} else {
					if (list == null) {
						DialogUtils.showToast(mContext, "当前网络不给力，请稍后再试", 0, 0);
					}
				}
			}

		}

	}

	/**
	 * Fetches the tag's member count and picture URL with the same tag_id, type and private values
	 * the member list uses.
	 */
	class ReqTagInfoTask extends AsyncTask<Void, Void, PageDataInfo.TagInfo> {
		@Override
		protected PageDataInfo.TagInfo doInBackground(Void... params) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("tag_id", mTagId);
				jsonObject.put("type", pageType);
				jsonObject.put("private", isPrivate);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PageDataInfo.TagInfo result = null;
			result = ReqData.gettaginfo(jsonObject);
			return result;
		}

		@Override
		protected void onPostExecute(PageDataInfo.TagInfo result) {
			if (result != null) {
				// An empty or null carenum becomes 999 for the counter, while the text still shows
				// the raw value; a non-numeric carenum makes parseInt throw.
				carenumber = Integer.parseInt((result.carenum == null || result.carenum.length() <= 0) ? "999" : result.carenum);
				care_num.setText("共 " + result.carenum + " 个成员");
				setimagedata(result.tagimg, tag_picture);
				super.onPostExecute(result);

			}
		}
	}

	/**
	 * Loads the tag picture through mLoader, keyed by the target view's hash code, and derives
	 * every header image from it.
	 */
	public void setimagedata(final String imgUrl, final ImageView mOpusImage) {
		if (imgUrl != null) {
			mLoader.loadImage(mOpusImage.hashCode(), imgUrl, 300, new OnDnImgListener() {

				@Override
				public void onProgress(String url, int downloadedSize, int totalSize) {

				}

				@Override
				public void onFinish(String url, String file, Bitmap bmp) {

					// Applies only when the finished URL is the one requested; a null download
					// falls back to the default avatar for both the round picture and the blurred
					// backgrounds.
					if (imgUrl.equals(url)) {
						Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bmp == null ? bmap : bmp);
						mOpusImage.setImageBitmap(roundBitmap);
						bitmap = BitmapUtil.getBlurBmpWithColor(bmp==null?bmap:bmp, 10, 0x64000000);
						top_bgk.setImageBitmap(bitmap);
						top_bgk.setVisibility(View.VISIBLE);
						top_bgk_gaosi.setImageBitmap(bitmap);
						bgk.setImageBitmap(bitmap);
					}
					// Runs for any finished URL, matched or not, and is what installs the pull-up
					// listener.
					if (mAdapter!=null) {
						mAdapter.notifyDataSetChanged();
						initListener(mContext);
					}
				}
			});
		}
	}

	/**
	 * item 中用户名及各按钮的点击事件
	 */
	class ClickListener implements OnClickListener {
		/**
		 * Member this row was bound with; the follow-state listener updates it in place.
		 */
		private foodieData data;
		/**
		 * Index into mUserByTag used to update the follow state of the same row.
		 */
		int position;

		public ClickListener(foodieData foodie, int position) {
			data = foodie;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.username:
			case R.id.goto_zone:
				if (ViewOnClickAction.viewOnClick(R.integer.遇见_趣友页_tag详情页_去Ta空间)) {
					IPage page = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
					AppContext.popup(page);
					page.callMethod("setData", data.userId);
					// Only the most recently opened profile is tracked: the previous listener is
					// removed, and the new one acts only while zoneData is still this exact member
					// object.
					zoneData = data;
					
					//监听关注事件
					Event.removeListener(zoneListener);
					zoneListener = new OnEventListener() {
						
						@Override
						public void onEvent(EventId event, Object[] params) {
							if(event == EventId.REFRESH_NEAR_PERSON && zoneData == data){
								String follow_states = params[0].toString();
								//自己对该用户的操作
								if ("follow".equals(follow_states)||"both".equals(follow_states)) {
									data.attention_state = true;
									data.text = "取消关注";
									mUserByTag.get(position).attention_state = true;
								} else {
									data.attention_state = false;
									data.text = "关注";
									mUserByTag.get(position).attention_state = false;
								}
								mybaseadapter.notifyDataSetChanged();
							}
						}
					};
					Event.addListener(zoneListener);
				}
				break;
			case R.id.say_hello:
				if (ViewOnClickAction.viewOnClick(R.integer.遇见_趣友页_tag详情页_打招呼)) {
					if (!mUserId.equals(data.userId)) {
						// An is_popup of "0" opens the chat page at once, using "本机昵称" when the
						// user has no nickname; any other value opens the say-hello popup. Clicks
						// on one's own row do nothing.
						if("0".equals(data.is_popup)){//直接打开聊天页面
							IPage cPage = PageLoader.loadPage(PageLoader.PAGE_CHAT, mContext);
							String loginId =Configure.getLoginUid();
							String loginName = Configure.getNickname();
							loginName = TextUtils.isEmpty(loginName)?"本机昵称":loginName;
							cPage.callMethod("setUserId",data.userId, loginId, data.username, loginName);
							AppContext.popup(cPage);
						}else{//弹出pop 层
							IPage spage = PageLoader.loadPage(PageLoader.PAGE_SAYHELLO,getContext());
							AppContext.popup(spage, true);
							spage.callMethod("setData", mUserId,data.userId);
						}
					}
				}
				break;
			case R.id.add_attention:
				if (ViewOnClickAction.viewOnClick(R.integer.遇见_趣友页_tag详情页_关注)) {
					IPage ipage = PageLoader.loadPage(PageLoader.PAGE_TAGITEMMORE, getContext());
					AppContext.popup(ipage);
					// Passes the member, its list index and current follow state to the item-more
					// page.
					ipage.callMethod("getdatafromitem", data, position, data.attention_state);
				}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Stops every visible image scroller, hides the floating add button and freezes onScroll's
	 * auto-play until onResume.
	 */
	public void onPause() {
		for (int i = 0; i < listView.getChildCount(); i++) {
			try {
				LinearLayout layout = (LinearLayout) listView.getChildAt(i);
				ImgScrollerHolder images = (ImgScrollerHolder) layout.findViewById(R.id.myimgscroll);
				images.stop();
			} catch (Exception e) {

			}
		}
		isShowBottomBtn=false;
		addtag_bottom.setVisibility(View.INVISIBLE);
		isstopscroll=true;
		
		super.onPause();
	}

	/**
	 * Restarts scrollers for visible members with more than one image, using the same firstItem +
	 * i - 1 mapping as the scroll listener, and shows the floating add button again unless the
	 * label reads "已添加".
	 */
	public void onResume() {
		for (int i = 0; i < listView.getChildCount(); i++) {
			try {
				LinearLayout layout = (LinearLayout) listView.getChildAt(i);
				ImgScrollerHolder images = (ImgScrollerHolder) layout.findViewById(R.id.myimgscroll);
				if (mUserByTag.get(firstItem + i - 1).imagedata.length > 1) {
					images.play();
				} else {
					images.stop();
				}
			} catch (Exception e) {

			}
		}
		isShowBottomBtn=true;
		if(!"已添加".equals(addtag.getText())){
			addtag_bottom.setVisibility(View.VISIBLE);			
		}
		isstopscroll=false;
		
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	public void onClose() {
		IsPageLive=false;	// 标记PAGE已被关闭，用于异步等多线程的处理
		// The profile follow listener is removed so it cannot update rows of a closed page.
		Event.removeListener(zoneListener);
		
		//关闭异部任务
		if(mDataTask!=null)
		{
			// Only the pull-up task is kept in mDataTask; a task started by pull-down refresh is
			// not cancelled here, and IsPageLive is what stops its result from being applied.
			mDataTask.cancel(true);
		}
		
		// 释放图片
		if(bitmap != null) {
			// The blurred bitmap is shared by three image views, so it is recycled only here, when
			// the page is closing.
			bitmap.recycle();
            bitmap = null;
		}
		if(bmap != null) {
			bmap.recycle();
            bmap = null;
		}
		// 如果增删tag，则刷新添加Tag页
		if (isChanged) {
			// TAG_ADD_DEL is sent only when the final state differs from the entry state. Example:
			// entered with add_state "-" (ischeck true), removed the tag, label now "添加标签", so 0
			// is sent.
			if ("已添加".equals(addtag.getText())) {
				if (!ischeck) {
					Event.sendEvent(EventId.TAG_ADD_DEL, 1);
				}
			} else {
				if (ischeck) {
					Event.sendEvent(EventId.TAG_ADD_DEL, 0);
				}
			}
		}
		// 如果未添加，回去展示趣友页的时候刷新tag
		if (!("已添加".equals(addtag.getText())) && isLoadFinish) {
			Event.sendEvent(EventId.SEND_TO_MYTAG, mTagId);
		}
		for (int i = 0; i < listView.getChildCount(); i++) {
			try {
				LinearLayout layout = (LinearLayout) listView.getChildAt(i);
				ImgScrollerHolder images = (ImgScrollerHolder) layout.findViewById(R.id.myimgscroll);
				images.close();
			} catch (Exception e) {

			}
		}
		mAdapter = null;
		listView = null;
		if(handler!=null){
			// Drops any posted row-building or result tasks still queued on handler, so none of
			// them runs after the page is gone.
			handler.removeCallbacksAndMessages(null);
		}
		mContext = null;
		super.onClose();

	}

}

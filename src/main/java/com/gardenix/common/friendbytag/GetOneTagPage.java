/*
 * Shows the members of one tag in a pull-to-refresh list, under a header with the tag's picture,
 * name and member count, and lets the logged-in user add the tag or remove it. The constructors
 * run initialize, which builds the views and wires a MergeAdapter: the header view first, then
 * Mybaseadapter over mUserByTag. It also starts ReqTagListTask and ReqTagInfoTask; setParams
 * supplies the tag id and name, which those tasks read when they run. Pages of members come from
 * GetDataTask, and the unlock flag lets only one fetch run at a time. Scroll and lifecycle
 * callbacks fade the blurred top bar and start or stop each row's image carousel, and onClose
 * reports a changed tag state through TAG_ADD_DEL.
 */
package com.gardenix.common.friendbytag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.meetpage.foodieData;
import com.gardenix.common.mergeadapter.MergeAdapter;
import com.gardenix.common.mypage.ReqData;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.ctrls.PullupRefreshListview;
import com.gardenix.ctrls.RefreshableView;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOneTagPage extends BasePage{
	
	private int mTagId = 0;
	private String mTagName;
	private PullupRefreshListview listView;
	/**
	 * Static, so every instance of this page shares one image loader, its cache and its limits.
	 */
	private static ListViewImgLoader mLoader = new ListViewImgLoader();
	/**
	 * Static flag shared by all instances: when true, the next non-empty page replaces the list
	 * instead of being appended. This class only ever sets it back to false.
	 */
	static boolean refleshtag = false;
	Context mContext;
	
	/**
	 * Backing list for Mybaseadapter. Because the header view comes first in the merged adapter,
	 * list position p shows mUserByTag index p-1.
	 */
	ArrayList<foodieData> mUserByTag = new ArrayList<foodieData>();
	/**
	 * Tap timestamps used to detect a double tap on the top bar; the click handler keeps at most
	 * two.
	 */
	ArrayList<Long> times = new ArrayList<Long>();
	private String mUserId = Configure.getLoginUid();
	private int ListCount = 0;
	/**
	 * Page number sent to the server, starting at 1. It goes up by one after each non-empty page
	 * and is reset to 1 by dorefresh.
	 */
	private int page = 1;
	private int page_size = 10;
	RelativeLayout layout;
	ImageView bgk,top_bgk,top_bgk_gaosi;
	LinearLayout listlayout,addtag_bottom,add_btn;
	int curposition = 0;
	TextView addtag,tagname_scroll,tagname;
	TextView care_num;
	int mScrollState = 0;
	/**
	 * True while no GetDataTask is in flight. Callers set it false before starting a fetch, and
	 * onPostExecute sets it true again.
	 */
	boolean unlock = true;
	boolean firstload = true;
	/**
	 * isChanged records that an add or remove request succeeded. isRefresh is true while the
	 * pull-down has exposed extra height. Refreshed makes the next non-empty page replace the
	 * list.
	 */
	private boolean isChanged = false , isRefresh = false , Refreshed = false;
	/**
	 * isstopscroll is set while paused, so onScroll stops before auto-playing rows.
	 */
	boolean isscroll = false, isstopscroll = false;
	/**
	 * Static and created when the class is initialised, so it posts to that thread's Looper.
	 * Worker threads and deferred row binding use it to run code there.
	 */
	public static Handler handler = new Handler();
	RefreshableView  refreshableView;
	ImageView tag_picture,back,add_icon;
	MergeAdapter mAdapter;
	/**
	 * Shared by every getView call and overwritten by each one, which is why deferred work
	 * captures its own copy.
	 */
	ViewHolder holder;
	/**
	 * Member whose space page was opened last; event listeners compare against it by identity.
	 */
	foodieData zoneData;
	int vt = 0;
	
	/**
	 * Blurred tag image shown by top_bgk, top_bgk_gaosi and bgk; onClose recycles it.
	 */
	Bitmap bitmap = null;
	
	public GetOneTagPage(Context context,AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public GetOneTagPage(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public GetOneTagPage(Context context) {
		super(context);
		initialize(context);
	}
	
	public GetOneTagPage(Context context,int tagId) {
		super(context);
		initialize(context);
	}
	
	/**
	 * Reads "tagid", which must parse as an int or a NumberFormatException is thrown, and
	 * "tagname", which both title views show. ischeck becomes true only when "add_state" is "-";
	 * if the key is absent, ischeck keeps its current value. onClose compares ischeck with the
	 * final label. The method relies on initialize having created the title views.
	 */
	@Override
	public void setParams(HashMap<String, String> params) {
		super.setParams(params);
		mTagId = Integer.valueOf(params.get("tagid"));
		mTagName = params.get("tagname");
		tagname.setText(mTagName);
		tagname_scroll.setText(mTagName);
		if(params.containsKey("add_state")){
			if("-".equals(params.get("add_state"))){
				ischeck = true;
			}else{
				ischeck = false;
			}
		}
	}
	

	int firstItem = 0;
	GetDataTask mDataTask = null;
	
	/**
	 * Builds the view tree, sets up the adapter, list and refresh listeners, and starts the two
	 * tag requests. It runs from every constructor, before setParams can supply the tag id.
	 */
	@SuppressLint("InflateParams") 
	public void initialize(Context context) {
		TongJi.add_using_count_id(R.integer.遇见_趣友页_tag详情页);
		mContext = context;
		mAdapter = new MergeAdapter();
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		layout = (RelativeLayout) mInflater.inflate(R.layout.get_one_tag, null);
		listlayout = (LinearLayout) mInflater.inflate(R.layout.get_one_tag_top, null);
		listlayout.setBackgroundColor(0xFF707070);
		/* 控制listviewIMG的缓存大小区域 */
		mLoader.setMemoryCacheSize(1 * 1024 * 1024);
		// These loader limits go to the static loader, so each new page resets them for all
		// instances.
		mLoader.setVisibleItemCount(8);
		bgk = (ImageView)layout.findViewById(R.id.bgk);
		tag_picture = (ImageView)listlayout.findViewById(R.id.tag_picture);
		care_num  = (TextView)listlayout.findViewById(R.id.care_num);
		top_bgk = (ImageView)listlayout.findViewById(R.id.top_bgk);
		top_bgk_gaosi = (ImageView)layout.findViewById(R.id.top_bgk_gaosi);
		top_bgk_gaosi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Double-tap detection. Taps at 1000 and 1300 ms are 300 ms apart, under 500, so
				// the list scrolls to the top. Taps at 1000 and 1700 ms drop the older time and
				// keep 1700 as the first tap of the next pair.
				times.add(SystemClock.uptimeMillis());
				if (times.size() == 2) {
					if (times.get(times.size() - 1) - times.get(0) < 500) {
						times.clear();
						// When the list is far down, it jumps to position 5 first so the smooth
						// scroll to the top stays short.
						if (firstItem > 5) {
							listView.setSelection(5);
						}
						listView.smoothScrollToPosition(0);
					} else {
						times.remove(0);
					}
				}
			}
		});
		top_bgk_gaosi.setVisibility(View.INVISIBLE);
		add_icon  = (ImageView)listlayout.findViewById(R.id.add_icon);
		refreshableView = (RefreshableView)layout.findViewById(R.id.refreshview);
    	// Pull-down stays disabled until GetDataTask receives its first non-empty page.
    	refreshableView.setRefreshEnabled(false);
		refreshableView.setRefreshListener(new RefreshableView.RefreshListener() {
            public void onRefresh(RefreshableView refreshableView) {
            	// dorefresh runs even when a fetch is already in flight. In that case no new task
            	// starts, but Refreshed is set, so the pending result replaces the list.
            	dorefresh();
				if (unlock) {
					unlock = false;
					new GetDataTask().execute();
				}
            }
            @Override
            public void onDownHeight(int height) {
            	ViewGroup.LayoutParams params = bgk.getLayoutParams();
            	// The background stretches with the pull: 424 design pixels, converted by
            	// Utils.getRealPixel, plus the pulled height.
            	params.height = Utils.getRealPixel(424) + height;
            	if(height > 0){
            		isRefresh = true;
            		top_bgk.setVisibility(ImageView.GONE);
            		top_bgk.setImageBitmap(null);
            		listView.setBackgroundColor(0);
            	}else {
            		isRefresh = false;
            	}
            }
        });
        
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(layout, mLayoutParams);
		listView = (PullupRefreshListview) layout.findViewById(R.id.chihuo_list);
		listView.setBackgroundColor(0);
		Mylistener listener  = new Mylistener();
		back = (ImageView)layout.findViewById(R.id.back);
		addtag = (TextView)listlayout.findViewById(R.id.addtag);
		add_btn = (LinearLayout)listlayout.findViewById(R.id.add_btn);
		addtag_bottom = (LinearLayout)layout.findViewById(R.id.addtag_bottom);
		addtag_bottom.setVisibility(INVISIBLE);
		tagname = (TextView)listlayout.findViewById(R.id.tagname);
		tagname_scroll = (TextView)layout.findViewById(R.id.tagname_scroll);
		tagname_scroll.setVisibility(INVISIBLE);
		back.setOnClickListener(listener);
		add_btn.setOnClickListener(listener);
		// Disabled until the first GetDataTask result arrives, whether or not that result is
		// empty.
		add_btn.setEnabled(false);
		addtag_bottom.setOnClickListener(listener);
		new ReqTagListTask().execute();
		mybaseadapter = new Mybaseadapter();
		// Header first, then member rows. This order is what makes the firstItem+i-1 index math
		// below map a visible child to its member.
		mAdapter.addView(listlayout);
        mAdapter.addAdapter(mybaseadapter);
		listView.setAdapter(mAdapter);
		listView.setCustomOnScrollListener(new AbsListView.OnScrollListener() {
			// On idle, plays the carousel of each visible row with more than one image, and stops
			// and resets the others. The header child maps to index -1, throws, and the empty
			// catch skips it. During touch scroll or fling, every carousel stops.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					for(int i = 0;i<view.getChildCount();i++){
						try{
							LinearLayout layout = ((LinearLayout) view.getChildAt(i));
							ImgScrollerHolder  images = (ImgScrollerHolder)layout.findViewById(R.id.myimgscroll);
							if(mUserByTag.get(firstItem+i-1).imagedata.length>1){
								images.play();
							}else{
								images.stop();
								images.doinit();
							}
						}catch(Exception e){}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					for(int i = 0;i<view.getChildCount();i++){
						try{
							LinearLayout layout = ((LinearLayout) view.getChildAt(i));
							ImgScrollerHolder  images = (ImgScrollerHolder)layout.findViewById(R.id.myimgscroll);
							images.stop();
						}catch(Exception e){}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					for(int i = 0;i<view.getChildCount();i++){
						try{
							LinearLayout layout = ((LinearLayout) view.getChildAt(i));
							ImgScrollerHolder  images = (ImgScrollerHolder)layout.findViewById(R.id.myimgscroll);
							images.stop();
						}catch(Exception e){}
					}
					break;
				}
			}
			
			// Tracks the first visible item, shows the top background, and fades the top bar and
			// scrolled title in as the header leaves. It then decides which row carousels play.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
				// Both branches show top_bgk. The empty-list branch also paints the list white,
				// since -1 is opaque white as an ARGB colour.
				if ( mUserByTag.size() > 0 && !isRefresh) {
					top_bgk.setVisibility(ImageView.VISIBLE);
					top_bgk.setImageBitmap(bitmap);
				}else if(!isRefresh){
					top_bgk.setVisibility(ImageView.VISIBLE);
					top_bgk.setImageBitmap(bitmap);
					listView.setBackgroundColor(-1);
				}
				try {
					if (firstload) {
						// Measured once, on the first scroll callback: the child count plus one.
						// The two carousel loops below compare against this value.
						visiblenum = view.getChildCount() + 1;
						firstload = false;
					}
					// Once the header has scrolled away entirely, the bar and title are fully
					// opaque. The bottom add button shows only while the label still reads "添加标签".
					if (firstVisibleItem > 0) {
						tagname_scroll.setVisibility(VISIBLE);
						if ("添加标签".equals(addtag.getText())) {
							addtag_bottom.setVisibility(View.VISIBLE);
						} else {
							addtag_bottom.setVisibility(INVISIBLE);
						}
						top_bgk_gaosi.setVisibility(VISIBLE);
						top_bgk_gaosi.setAlpha(1.0f);
						tagname_scroll.setAlpha(1.0f);
					} else {
						top_bgk_gaosi.setVisibility(VISIBLE);
						LinearLayout layout = ((LinearLayout) view
								.getChildAt(firstVisibleItem));
						// Fades by how far the header has scrolled up. With a 600 px header at top
						// -150, the alpha is 150/600 = 0.25. The title fades only after the scroll
						// passes the bottom of tagname.
						if (-layout.getTop() <= layout.getHeight()) {
							top_bgk_gaosi
									.setAlpha(-layout.getTop() * 1.0f
											/ (layout.getHeight() * 1.0f));
							if (-layout.getTop() > tagname.getTop()
									+ tagname.getHeight()) {
								tagname_scroll
										.setAlpha(-layout.getTop() * 1.0f
												/ (layout.getHeight() * 1.0f));
							} else {
								tagname_scroll.setAlpha(0.0f);
							}

						} else {
							top_bgk_gaosi.setAlpha(1.0f);
							tagname_scroll.setAlpha(1.0f);
						}
						 tagname_scroll.setVisibility(VISIBLE);
						 addtag_bottom.setVisibility(INVISIBLE);
					}
						// When paused, this returns early, which also skips both carousel loops
						// below.
						if (isstopscroll)
							return;
						// With the header at position 0, child 1 is the first member row, and its
						// carousel is played without checking its image count.
						if (firstVisibleItem == 0) {
							LinearLayout layout = ((LinearLayout) view.getChildAt(1));
							ImgScrollerHolder images = (ImgScrollerHolder) layout
									.findViewById(R.id.myimgscroll);
							images.play();
					}
				} catch (Exception e) {
				}
				// When one fewer item is visible than visiblenum, a multi-image row plays if its
				// top lies between -h/10 and 0, or between 0 and just under 3h/4. For h = 400,
				// tops from -40 to 299 play.
				if (visibleItemCount == visiblenum - 1) {
					for (int i = 0; i < visiblenum; i++) {
						try{
							LinearLayout layout = ((LinearLayout) view.getChildAt(i));
							ImgScrollerHolder images = (ImgScrollerHolder) layout.findViewById(R.id.myimgscroll);
							if(mUserByTag.get(firstVisibleItem + i-1).imagedata.length>1){
								if ((layout.getTop() <= 0 && layout.getTop() >= -layout.getHeight() / 10)
										|| ((layout.getTop() < layout.getHeight() / 4 * 3 && layout
										.getTop() >= 0))) {
									images.play();
								} else {
									images.stop();
								}
							}else{
								images.stop();
								images.doinit();
							}
						}catch(Exception e){}
					}
				}
				// When visiblenum items are visible, only rows whose top is between 0 and h/2
				// play; for h = 400, that is 0 to 200.
				if (visibleItemCount == visiblenum) {
					for (int i = 0; i < visiblenum; i++) {
						try{
							LinearLayout layout = ((LinearLayout) view.getChildAt(i));
							ImgScrollerHolder images = (ImgScrollerHolder) layout.findViewById(R.id.myimgscroll);
							if(mUserByTag.get(firstVisibleItem + i-1).imagedata.length>1){
								if (layout.getTop() >= 0 && layout.getTop() <= layout.getHeight() / 2) {
									images.play();
								} else {
									images.stop();
								}
							}else{
								images.stop();
								images.doinit();
							}
						}catch(Exception e){}
					}
				}
			}
		});
		new ReqTagInfoTask().execute();
	}
	
	protected void dorefresh() {
		// Restarts paging at page 1 and re-enables pull-up, which an empty page had turned off via
		// setHasMore(false).
		page = 1 ;
		Refreshed = true;
		listView.setHasMore(true);
		isRefresh = false;
	}

	int visiblenum ;
	/**
	 * Fades the given view from 0.1 to full opacity over 1800 ms and keeps the end state. The
	 * listener then sets the view's own alpha to 1.
	 */
	@SuppressLint("NewApi") void doanimation(final ImageView top_bgk){
		AlphaAnimation appearAnim = new AlphaAnimation(0.1f,1.0f) ;
		appearAnim.setDuration(1800);
		appearAnim.setFillAfter(true);
		top_bgk.startAnimation(appearAnim);
		appearAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@SuppressLint("NewApi") @Override
			public void onAnimationEnd(Animation animation) {
				 top_bgk.setAlpha(1.0f);
			}
		});
	}
	
	/**
	 * Sends the login token, the login uid and f_user_id to ServiceUtils.getFollowState. It
	 * returns null if building or sending the request throws.
	 */
	private PageDataInfo.FollowStateInfo getFollowState(String user_id, String f_user_id) {
		PageDataInfo.FollowStateInfo info = null;
		JSONObject json = new JSONObject();
		try {
			json.put("access_token", Configure.getLoginToken());
			json.put("user_id", Configure.getLoginUid());
			json.put("f_user_id", f_user_id);
			info = ServiceUtils.getFollowState(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return info;
	}
	
	void setlistener(ViewHolder holder,int position){
		// One ClickListener per row serves all four views and dispatches on the clicked view's id.
		// On the logged-in user's own row, three of the actions are disabled, but the username
		// stays clickable.
		ClickListener  clickListener= new ClickListener(mUserByTag.get(position),position);
		holder.say_hello.setOnClickListener(clickListener);
		holder.add_attention.setOnClickListener(clickListener);
		holder.goto_zone.setOnClickListener(clickListener);
		holder.username.setOnClickListener(clickListener);
		if(mUserId.equals(mUserByTag.get(position).userId)){ 
			holder.say_hello.setEnabled(false);
			holder.add_attention.setEnabled(false);
			holder.goto_zone.setEnabled(false);
		}else{ 
			holder.say_hello.setEnabled(true);
			holder.add_attention.setEnabled(true);
			holder.goto_zone.setEnabled(true);
		}
	}
	
	/**
	 * Pull-up loading is wired only from here, and setimagedata's completion calls it. Loading
	 * more pages therefore waits until the tag image has finished downloading.
	 */
	public void initListener(Context context){
		listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			
			@Override
			public void onPullupRefresh() {
				if(unlock){
					unlock = false;
					mDataTask = new GetDataTask();
					mDataTask.execute();
					listView.isLoadingMore();
				}
			}
		});
	}
	
	int carenumber;
	public void setimagedata(final String imgUrl,final ImageView imageView){
		// A null URL loads nothing, so initListener is never reached from here.
		if (imgUrl != null) {
			mLoader.loadImage(imageView.hashCode(), (imgUrl), 300, new DnImg.OnDnImgListener() {
				
				@Override
				public void onProgress(String url, int downloadedSize, int status) {}
				
				@Override
				public void onFinish(String url, String localPath, Bitmap bmp) {
					// The image bitmaps are set only when the finished URL matches the requested
					// one. The adapter refresh and initListener below run either way.
					if (imgUrl.equals(url)) {
						Bitmap mBmp= bmp;
						// A round copy goes into the given view, and a blurred copy becomes the
						// shared bitmap for all three backgrounds.
						Bitmap Rbmp=BitmapUtil.toRoundBitmap(mBmp);
						imageView.setImageBitmap(Rbmp);
						//设置背景图
						bitmap = BitmapUtil.getBlurBmpWithColor(bmp, 10, 0x64000000);
						top_bgk.setImageBitmap(bitmap);
						top_bgk.setVisibility(ImageView.VISIBLE);
						//设置背景变色图
						top_bgk_gaosi.setImageBitmap(bitmap);
						//设置全体背景
						bgk.setImageBitmap(bitmap);
					}
					mAdapter.notifyDataSetChanged();
					initListener(mContext);

				}
			});
		}
	}
	
	
	/**
	 * Caches one row's child views, stored as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	public final class ViewHolder{
		public ImgScrollerHolder images;
		public TextView username;
		public ImageView sex;
		public TextView city;
		public TextView sign;
		public TextView say_hello;
		public TextView add_attention;
		public TextView goto_zone;
		public TextView level;
		public LinearLayout layout;
		public LinearLayout tag_area;
		public HorizontalScrollView scbar;
	}

	Mybaseadapter mybaseadapter;
	
	/**
	 * Adapter over mUserByTag; its position is the list index, offset by one from the merged list
	 * because of the header.
	 */
	class Mybaseadapter extends BaseAdapter{
		@Override
		public int getCount() {
			return  mUserByTag.size();
		}

		@Override
		public Object getItem(int position) {
			return mUserByTag.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when given, binds the member at position, and builds the member's tag
		 * chips. Row 0 builds its chips at once; other rows build them in a posted Runnable.
		 */
		@SuppressLint("InflateParams") @Override
		public View getView( final int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.get_one_tag_item, null);
				holder = new ViewHolder();
				holder.images = (ImgScrollerHolder)convertView.findViewById(R.id.myimgscroll);
				holder.username = (TextView)convertView.findViewById(R.id.username);
				holder.sex = (ImageView)convertView.findViewById(R.id.sex);
				holder.city = (TextView)convertView.findViewById(R.id.city);
				holder.sign = (TextView)convertView.findViewById(R.id.sign);
				holder.say_hello = (TextView)convertView.findViewById(R.id.say_hello);
				holder.add_attention = (TextView)convertView.findViewById(R.id.add_attention);
				holder.goto_zone = (TextView)convertView.findViewById(R.id.goto_zone);
				holder.level = (TextView)convertView.findViewById(R.id.level);
				holder.layout = (LinearLayout)convertView.findViewById(R.id.tags_layout);
				holder.scbar = (HorizontalScrollView) convertView.findViewById(R.id.scbar);
				holder.tag_area = (LinearLayout)convertView.findViewById(R.id.tag_area);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setId(position);
			holder.images.setImages(mUserByTag.get(position).imagedata);
			holder.images.setRoundCover(false);
			holder.username.setText((mUserByTag.get(position).username != null ? mUserByTag.get(position).username.trim().toString():"").toString());
			// level must parse as an int and sex must be non-null, or binding throws.
			holder.level.setBackgroundResource(BitmapUtil.getCCLevelLv(Integer.parseInt(mUserByTag.get(position).level)));
			// Only "男" picks the male icon; any other value, including an empty one, shows the
			// female icon.
			if ("男".equals(mUserByTag.get(position).sex.trim())) {
				holder.sex.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_male_icon));
			} else {
				holder.sex.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_female_icon));
			}
			if (holder.city != null && mUserByTag.get(position).location_name != null) {
				holder.city.setText((mUserByTag.get(position).location_name.toString()));
			}
			// sign must be non-null. A blank sign after trimming shows the placeholder text
			// instead.
			if (mUserByTag.get(position).sign.trim().toString().length() > 0) {
				holder.sign.setText(mUserByTag.get(position).sign.trim().toString());
			} else {
				holder.sign.setText("Ta没有态度宣言");
			}
			// Recycled rows keep their old horizontal offset, so the tag bar is scrolled back to
			// the start.
			holder.scbar.scrollTo(0, 0);
			if(mUserByTag.get(position).tags.size()>0){
				// Row 0 builds its tag chips immediately. Other rows rebuild theirs in a posted
				// Runnable that uses the holder bound to this row.
				if (position == 0) {
					holder.layout.removeAllViews();
					for (int i = 0; i < mUserByTag.get(position).tags.size(); i++) {
						if (i < mUserByTag.get(position).tags.size()) {
							TextView textview = new TextView(mContext);
							textview.setId(i+1);
							textview.setGravity(Gravity.CENTER);
							textview.setTextColor(getResources().getColor(R.color.tag_color));
							textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
							textview.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_bgk));
							textview.setLines(1);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							if (i == 0) {
								params.setMargins(Utils.getRealPixel(12), 0, 0, 0);
							} else {
								params.setMargins(Utils.getRealPixel(10), 0, 0, 0);
							}
							textview.setPadding(Utils.getRealPixel(24),0,Utils.getRealPixel(24),0);
							textview.setText(mUserByTag.get(position).tags.get(i).tagName.toString());
							holder.layout.addView(textview, params);
						}
					}
					setlistener(holder,position);
				}else{
				// Copied because the holder field is replaced by the next getView before the
				// Runnable runs. The Runnable reads mUserByTag at run time, not at bind time.
				final ViewHolder rowHolder = holder;
				handler.post(new Runnable() {
					
					@SuppressWarnings("deprecation")
					@Override
					public void run() {
						int nposition = position;
						rowHolder.layout.removeAllViews();
						for(int i = 0;i<mUserByTag.get(nposition).tags.size();i++){
							if(i<mUserByTag.get(nposition).tags.size()){
								TextView textview = new TextView(mContext);
								textview.setId(i+1);
								textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
								textview.setGravity(Gravity.CENTER);
								textview.setTextColor(getResources().getColor(R.color.tag_color));
								textview.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_bgk));
								textview.setLines(1);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								if(i==0){
									params.setMargins(Utils.getRealPixel(12), 0, 0, 0);
								}else{
									params.setMargins(Utils.getRealPixel(10), 0, 0, 0);
								}
								textview.setPadding(Utils.getRealPixel(24),0,Utils.getRealPixel(24),0);
								textview.setText(mUserByTag.get(nposition).tags.get(i).tagName.toString());
								rowHolder.layout.addView(textview, params);
							}
						}
						setlistener(rowHolder,nposition);
					}
				});
				}
				// The tag area is shown right away, even though the chips for rows other than 0
				// are added later.
				holder.tag_area.setVisibility(View.VISIBLE);				
			}else{
				holder.tag_area.setVisibility(View.GONE);
				// Rows without tags still need their click listeners and the own-row check.
				setlistener(holder,position);
			}
			return convertView;
		}
		
	}
	
	
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<foodieData>> {
		
		/**
		 * Builds the request for the current page: tag_id, page, page_size of 10, token and uid.
		 * It runs on a background thread and reads the shared fields there.
		 */
		@Override
		protected ArrayList<foodieData> doInBackground(Void... params) {
			JSONObject json = new JSONObject();
			try {
				if (refleshtag) {
					ListCount = 0;
				} else {
					ListCount = mUserByTag.size();
				}
				json.put("tag_id", mTagId);
				json.put("page", page);
				json.put("page_size", page_size);
				json.put("access_token", Configure.getLoginToken());
				json.put("user_id", Configure.getLoginUid());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ArrayList<foodieData> list = ServiceUtils.getUserByTag(json);
				System.out.println("cccc");
				return list;
		}
		
		/**
		 * Reopens fetching and ends both refresh indicators whatever the result. For example, a
		 * first fetch returns 10 members and page becomes 2; a pull-up then appends 3 more and
		 * page becomes 3; a later empty or null result calls setHasMore(false), which stops
		 * further pull-ups.
		 */
		@Override
		protected void onPostExecute(ArrayList<foodieData> result) {
			unlock = true;
			refreshableView.finishRefresh(true);
			listView.refreshFinish();
				System.out.println("dddddddddd");
				if (result != null && result.size() > 0) {
					// Either flag makes this page replace the list. Refreshed is consumed here,
					// and refleshtag is reset after the append.
					if (refleshtag) {
						mUserByTag.clear();
					}
					if(Refreshed){
						mUserByTag.clear();
						Refreshed = false;
					}
					mUserByTag.addAll(result);
					refreshableView.setRefreshEnabled(true);
					add_btn.setEnabled(true);
					page++;
					mybaseadapter.notifyDataSetChanged();
					bgk.setVisibility(ImageView.VISIBLE);
					listlayout.setBackgroundColor(0);
					refleshtag = false;
					super.onPostExecute(result);
				} else {
					listView.setHasMore(false);
					bgk.setVisibility(ImageView.VISIBLE);
					add_btn.setEnabled(true);
				}
		}
		
		
	}
	
	/**
	 * Holds the member and position captured at bind time, and handles clicks from that row's four
	 * views by view id.
	 */
	class ClickListener implements OnClickListener{
		private foodieData data;
		int position;
		
		public ClickListener(foodieData d,int position){
			this.data = d;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_attention:
				//关注(取消关注)
				if(ViewOnClickAction.viewOnClick(R.integer.遇见_趣友页_tag详情页_关注)){
					// Opens the follow page with the member, the position and the current
					// attention state. The action only proceeds when ViewOnClickAction.viewOnClick
					// returns true.
					IPage iPage = PageLoader.loadPage(1280206, getContext());
					((XAlien)getContext()).popupPage(iPage);
					iPage.callMethod("getdatafromitem",data,position,data.attention_state);
				}
				break;
			case R.id.say_hello:
				//打招呼
				if(ViewOnClickAction.viewOnClick(R.integer.遇见_趣友页_tag详情页_打招呼) && !mUserId.equals(data.userId)){
					// When is_popup is "0", one page opens with both user ids and names, falling
					// back to a fixed nickname if the login nickname is empty. Any other value
					// opens a different page with the two ids.
					if("0".equals(data.is_popup)){
					IPage cPage = PageLoader.loadPage(1280127, mContext);
					String user_id = Configure.getLoginUid();
					String user_name = Configure.getNickname();
					if(TextUtils.isEmpty(user_name)){
						user_name = "本机昵称";
					}
					cPage.callMethod("setUserId", data.userId,user_id,data.username,user_name);
					XAlien.main.popupPage(cPage);
					}else{
						 IPage spage = PageLoader.loadPage(1280195, getContext());
						((XAlien)getContext()).popupPage(spage, true);
						spage.callMethod("setData", mUserId,data.userId);
					}
				}
				break;
			case R.id.username:
			case  R.id.goto_zone:
				//去 TA 空间
				if(ViewOnClickAction.viewOnClick(R.integer.遇见_趣友页_tag详情页_去Ta空间)){
					// Opens the member's space page and registers an event listener on every
					// click. The zoneData == data check means only the listener for the most
					// recently opened member reacts.
					IPage iPage = PageLoader.loadPage(1280175, getContext());
					((XAlien)getContext()).popupPage(iPage,true);
					iPage.callMethod("setData", data.userId);
					zoneData = data;
					Event.addListener(new Event.OnEventListener() {
						@Override
						public void onEvent(EventId eventId, Object[] params) {
							// "follow" or "both" in params[0] marks the member as followed; any
							// other value marks them as not followed. The list is then redrawn.
							if(eventId == EventId.REFRESH_NEAR_PERSON && zoneData == data){
								String string = params[0].toString();
								if("follow".equals(string) || "both".equals(string)){
									data.attention_state = true;
									data.text ="取消关注";
									mUserByTag.get(position).attention_state = true;
								}else{
									data.attention_state = false;
									data.text ="关注";
									mUserByTag.get(position).attention_state = false;
								}
								mybaseadapter.notifyDataSetChanged();
							}
						}
					});
				}
				break;
			}
		}
		
	}
	 /**
	  * Fetches the user's own tags to set the header label. A name match shows "已添加", hides the
	  * icon and sets the margin to 0; otherwise the label is "添加标签" with the icon and a 12-unit
	  * margin. A null or empty result leaves the label as it was.
	  */
	 class ReqTagListTask extends AsyncTask<Void, Void, List<PageDataInfo.UserTag>>{
		 @Override
		protected List<PageDataInfo.UserTag> doInBackground(Void... params) {
			 List<PageDataInfo.UserTag> tags = ReqData.getusertags();
			return tags;
		}
		 
		 @Override
		protected void onPostExecute(List<PageDataInfo.UserTag> result) {
			 if(result != null && result.size()>0){
				for(PageDataInfo.UserTag t : result){
					// A null or empty mTagName skips every entry, so the label ends as not added.
					if(null == mTagName || mTagName.length()<=0) continue;
					if(mTagName.equals(t.tagName)){
						addtag.setText("已添加");
						LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) addtag.getLayoutParams();
						p.leftMargin = 0;
						addtag.setLayoutParams(p);
						add_icon.setVisibility(GONE);
						mAdapter.notifyDataSetChanged();
						return;
					}
				}
				addtag.setText("添加标签");
				add_icon.setVisibility(VISIBLE);
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) addtag.getLayoutParams();
				p.leftMargin = Utils.getRealPixel(12);
				addtag.setLayoutParams(p);
				mAdapter.notifyDataSetChanged();
				super.onPostExecute(result);
			 }
		}
	 }
	 /**
	  * Whether the caller reported the tag as already added; see setParams and onClose.
	  */
	 boolean ischeck = false;
	/**
	 * back closes this page. addtag_bottom can only add the tag, while add_btn adds or removes it
	 * depending on the current label. Requests run on new threads, and the view changes are posted
	 * to handler.
	 */
	class Mylistener implements OnClickListener{
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				XAlien.main.closePopupPage(GetOneTagPage.this);
				break;
			case R.id.addtag_bottom:
				//添加标签
				if(ViewOnClickAction.viewOnClick(R.integer.遇见_趣友页_tag详情页_添加tag)){
					addtag_bottom.setAlpha(1.0f);
					vt = 0;
				new Thread(new Runnable() {
					public void run() {
						boolean isSuccess= ReqData.reqAddTag(mUserId, String.valueOf(mTagId));
						if (isSuccess) {
							isChanged = true;
							handler.post(new Runnable() {
								public void run() {
									addtag.setText("已添加");
									addtag_bottom.setVisibility(INVISIBLE);
									add_icon.setVisibility(GONE);
									LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) addtag.getLayoutParams();
									p.leftMargin = 0;
									addtag.setLayoutParams(p);
									DialogUtils.showToast(mContext, "添加成功",0,1);
									// The text shows carenumber+1 and then the field is
									// incremented, so both stay equal. For example, 12 becomes "共
									// 13 个成员" with carenumber 13.
									care_num.setText("共 "+String.valueOf(carenumber+1)+" 个成员");
									carenumber++;
								}
							});
						}
					};
				}).start();
				}
				break;
			case R.id.add_btn:
				//添加或取消添加标签
				if(ViewOnClickAction.viewOnClick(R.integer.遇见_趣友页_tag详情页_添加tag)){
					new Thread(new Runnable() {
						public void run() {
							// The label is read on the worker thread to choose between add and
							// delete; "添加标签" means add.
							String btn = addtag.getText().toString().trim();
							if("添加标签".equals(btn)){
							boolean isSuccess= ReqData.reqAddTag(mUserId, String.valueOf(mTagId));
							if (isSuccess) {
								isChanged = true;
								handler.post(new Runnable() {
									@Override
									public void run() {
										addtag.setText("已添加");
										addtag_bottom.setVisibility(INVISIBLE);
										add_icon.setVisibility(GONE);
										LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) addtag.getLayoutParams();
										p.leftMargin = 0;
										addtag.setLayoutParams(p);
										DialogUtils.showToast(mContext, "添加成功",0,1);
										care_num.setText("共 "+String.valueOf(carenumber+1)+" 个成员");
										carenumber++;
									}
								});
							}
							}else{
								TongJi.add_using_count_id(R.integer.遇见_趣友页_tag详情页_取消添加);
								boolean noadd = ReqData.toDeleteTag(String.valueOf(mTagId));
								if(noadd){
									isChanged = true;
									handler.post(new Runnable() {
										@Override
										public void run() {
											addtag.setText("添加标签");
											addtag_bottom.setVisibility(VISIBLE);
											add_icon.setVisibility(VISIBLE);
											LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) addtag.getLayoutParams();
											p.leftMargin = Utils.getRealPixel(12);
											addtag.setLayoutParams(p);
											// Mirrors the add case: the text shows carenumber-1,
											// then the field is decremented.
											care_num.setText("共 "+String.valueOf(carenumber-1)+" 个成员");
											carenumber--;
										}
									});
								}
							}
						}
					}).start();
					
				}
				break;
			}
			
		}
		
	}
	
	/**
	 * Fetches tag info by tag_id, fills the member count, and then loads the tag image. That image
	 * load is what finally enables pull-up paging.
	 */
	class ReqTagInfoTask extends AsyncTask<Void, Void, PageDataInfo.TagInfo>{		 
			@Override
			protected PageDataInfo.TagInfo doInBackground(Void... params) {
				JSONObject json = new JSONObject();
				try {
					json.put("tag_id", mTagId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PageDataInfo.TagInfo info= ReqData.gettaginfo(json);
				return info;
			}
			 
			@Override
			protected void onPostExecute(PageDataInfo.TagInfo result) {
				if(result != null){
					// An empty or null carenum makes carenumber 999, while the text still shows
					// the raw value. Non-numeric text throws NumberFormatException.
					carenumber = Integer.parseInt((null != result.carenum && result.carenum.length()>0)? result.carenum:"999");
					care_num.setText("共 "+result.carenum+" 个成员");
					setimagedata(result.tagimg, tag_picture);
					super.onPostExecute(result);
				}
			}
		 }
	
	/**
	 * Stops every visible carousel and sets isstopscroll so onScroll does not start them again.
	 */
	@Override
	public void onPause() {
		for(int i = 0;i<listView.getChildCount();i++){
			try{
				LinearLayout layout = ((LinearLayout) listView.getChildAt(i));
				ImgScrollerHolder  images = (ImgScrollerHolder)layout.findViewById(R.id.myimgscroll);
				images.stop();
			}catch(Exception e){}
		}
		isstopscroll = true;
		super.onPause();
	}
	
	/**
	 * Restarts carousels with the same rule as the idle scroll state, using firstItem from the
	 * last scroll. The header child's index of -1 throws and is skipped.
	 */
	@Override
	public void onResume() {
		for(int i = 0;i<listView.getChildCount();i++){
			try{
				LinearLayout layout = ((LinearLayout) listView.getChildAt(i));
				ImgScrollerHolder  images = (ImgScrollerHolder)layout.findViewById(R.id.myimgscroll);
				if(mUserByTag.get(firstItem+i-1).imagedata.length>1){
					images.play();
				}else{
					images.stop();
					images.doinit();
				}
			}catch(Exception e){}
		}
		isstopscroll = false;
		super.onResume();
	}
	
	/**
	 * Cancels a pending page fetch, recycles the shared blurred bitmap and closes every visible
	 * carousel.
	 */
	public void onClose() {
		if(mDataTask != null){
			mDataTask.cancel(true);
		}
		if (bitmap != null) {
			bitmap.recycle();
		}
		// An event goes out only after a successful request. It sends 1 if the label ends as "已添加"
		// and ischeck was false, and 0 if it ends otherwise and ischeck was true.
		if (isChanged) {
			CharSequence str = addtag.getText();
			if("已添加".equals(str)){
				if(!ischeck){
					Event.sendEvent(EventId.TAG_ADD_DEL, 1);
				}
			}else{
				if(ischeck){
					Event.sendEvent(EventId.TAG_ADD_DEL, 0);
				}
			}
		}
		for (int i = 0; i < listView.getChildCount(); i++) {
			try {
				LinearLayout layout = ((LinearLayout) listView.getChildAt(i));
				ImgScrollerHolder images = (ImgScrollerHolder) layout .findViewById(R.id.myimgscroll);
				images.close();
			} catch (Exception e) {
			}
		}
		super.onClose();
	}
	
	/**
	 * Takes the two ids as params[0] and params[1] and calls getFollowState. A non-null result
	 * writes its uiText into the member's text and into the given view, then redraws the list.
	 */
	@SuppressWarnings("unused")
	class CheckFollowStateTask extends AsyncTask<String, Void, PageDataInfo.FollowStateInfo> {
		View view = null;
		int position;
		public CheckFollowStateTask(View v, int position) {
			this.view = v;
			this.position = position;
		}
		
		@Override
		protected PageDataInfo.FollowStateInfo doInBackground(String... params) {
			PageDataInfo.FollowStateInfo info = getFollowState(params[0], params[1]);
			return info;
		}
		@Override
		protected void onPostExecute(PageDataInfo.FollowStateInfo result) {
			if (result != null) {
				mUserByTag.get(position).text = result.uiText;
				((TextView)view).setText(result.uiText);
				mybaseadapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}
	}
}

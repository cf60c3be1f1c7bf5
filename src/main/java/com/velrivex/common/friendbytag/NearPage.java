/*
 * Shows a paged list of nearby users with a radar-style search animation while the first result
 * loads. Construction inflates the layout, starts the animations, downloads the user's own avatar
 * and asks LocationReader for a position. On success the handler installs the adapter and scroll
 * listener (message 0x123), and a GetDataTask appends the first page from
 * ServiceUtils.getUserByLocation to mUserByLocation. Later pull-ups fetch further pages into that
 * same list. Each row has an ImgScrollerHolder slideshow that scroll, pause, resume and close
 * handling play, stop or close, and row buttons open chat, greeting, follow or profile pages.
 */
package com.velrivex.common.friendbytag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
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
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.meetpage.foodieData;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.ctrls.PullupRefreshListview.PullupRefreshListener;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.Event.OnEventListener;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.velrivex.utils.dn.DnImg.OnDnImgListener;
import com.garnefen.circle.Configure;
import com.garnefen.circle.LocationReader;
import com.garnefen.circle.LocationReader.OnLocationListener;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NearPage extends BasePage{
	
	/** 数据源 **/
	ArrayList<foodieData> mUserByLocation = new ArrayList<foodieData>();
	/**
	 * Uptime stamps of title-bar taps; holds at most two at a time so a pair can be compared for a
	 * double tap.
	 */
	ArrayList<Long> times = new ArrayList<Long>();
	/**
	 * Used here only to download the logged-in user's avatar.
	 */
	DnImg mImgLoader = new DnImg();

	/** 分页页码 **/
	private int page = 1;
	/** 每页条数 **/
	private int page_size = 10;

	/** 控件和页面元素 **/
	Context mContext;
	/**
	 * Inflates both the page layout and every list row.
	 */
	LayoutInflater mInflater;
	/**
	 * Root view inflated from R.layout.near and added full-size to this page; all page-level
	 * findViewById lookups go through it.
	 */
	LinearLayout layout;
	/**
	 * Set to null in onClose; asynchronous callbacks check pageIsLive before touching it.
	 */
	private PullupRefreshListview listView;
	/** 自定义的适配器 **/
	Mybaseadapter mybaseadapter;
	/** 返回和更多按钮 **/
	ImageView back;
	/**
	 * Opens the top "more" page through Mylistener.
	 */
	ImageView near_top_more;
	/** 首次滚动时记录的可见item数 **/
	int visiblenum;
	
	/** 搜索布局 **/
	RelativeLayout find_fail;
	/**
	 * Title bar; a double tap on it scrolls the list back to the top.
	 */
	RelativeLayout near_topbar;
	/**
	 * Spinner rotated continuously by doLoadingAni.
	 */
	ImageView near_search_loading;
	RoundedImageView near_search_bgk;
	/**
	 * Two expanding, fading rings that doLoadingAni starts 1500 ms apart.
	 */
	ImageView circle01,circle02;
	/**
	 * Searching overlay, hidden once the first fetch returns or location lookup fails.
	 */
	RelativeLayout near_searching;
	RoundedImageView match_bgk;//自己的头像
	
	
	/**
	 * Message code for deferred tag-chip building; 0x123 is the other code this handler accepts,
	 * used to install the adapter.
	 */
	final int ADD_VIEW = 0x111;
	/**
	 * Main-thread handler built at the end of initialize; onClose drops its pending messages and
	 * sets it to null.
	 */
	public Handler handler;

	/** 用于控制第一次滚动 **/
	boolean firstload = true;
	/**
	 * True between onPause and onResume; while set, onScroll does not call controlscroll.
	 */
	private boolean isstopscroll = false;
	/**
	 * Cleared in onClose; the location callback and fetch results check it before touching views.
	 */
	boolean pageIsLive = true;
	
	/**
	 * Scratch holder overwritten by every getView call; getView hands the current value into its
	 * message or setlistener call, so each of those carries the holder of its own row.
	 */
	ViewHolder holder;
	/**
	 * Coordinates from the last successful location lookup.
	 */
	double mlon, mlat;
	
	/**
	 * Most recently started fetch; onClose cancels it.
	 */
	GetDataTask mDataTask = null;
	/**
	 * Stays true until the first fetch returns, and pull-up loading is ignored until then.
	 */
	boolean isFirstload = true;
	/**
	 * Row whose profile page was opened last; zoneListener reacts only while this still refers to
	 * its own row.
	 */
	foodieData zoneData;
	/**
	 * At most one is registered: it is replaced on each profile open and removed in onClose.
	 */
	OnEventListener zoneListener;
	
	/** 记录列表首个item的position **/
	int firstItem = 0;

	/**
	 * Every constructor builds the whole page through initialize.
	 */
	public NearPage(Context context) {
		super(context);
		initialize(context);
	}
	
	public NearPage(Context context, int tagId) {
		super(context);
		initialize(context);
	}

	public NearPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public NearPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * Views are looked up before doLoadingAni and the click listeners need them; the location
	 * request is started here, and the handler that the location callback posts to is assigned
	 * afterwards.
	 */
	@SuppressLint("HandlerLeak")
	public void initialize(Context context) {
		TongJi.add_using_count_id(R.integer.遇见_附近页);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		layout = (LinearLayout) mInflater.inflate(R.layout.near, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.addView(layout, params);
		
		near_topbar = (RelativeLayout) layout.findViewById(R.id.near_topbar);
		near_search_loading = (ImageView) layout.findViewById(R.id.near_search_loading);
		near_search_bgk = (RoundedImageView) layout.findViewById(R.id.near_search_bgk);
		near_searching = (RelativeLayout) layout.findViewById(R.id.near_searching);
		circle01 = (ImageView) layout.findViewById(R.id.circle01);
		circle02 = (ImageView) layout.findViewById(R.id.circle02);
		match_bgk = (RoundedImageView) layout.findViewById(R.id.match_bgk);
		match_bgk.setOval(true);
		// The avatar is applied only when a bitmap arrives, so a failed download leaves the view
		// as inflated.
		mImgLoader.dnImg(Configure.getUserIcon(), 150,new OnDnImgListener() {
			@Override
			public void onProgress(String url, int downloadedSize, int totalSize) {
				
			}
			@Override
			public void onFinish(String url, String file, Bitmap bmp) {
				if(bmp != null){
					match_bgk.setImageBitmap(bmp);
				}
				
			}
		});
		
		listView = (PullupRefreshListview) layout.findViewById(R.id.near_person_list);
		// Removes the row dividers.
		listView.setDivider(null);
		find_fail = (RelativeLayout) layout.findViewById(R.id.find_fail);
		// One instance serves both the back and the more buttons; it dispatches on view id.
		Mylistener mylistener = new Mylistener();


		back = (ImageView) layout.findViewById(R.id.back);
		near_top_more = (ImageView) layout.findViewById(R.id.near_top_more);
		near_top_more.setOnClickListener(mylistener);
		back.setOnClickListener(mylistener);
		
		// Started before the location request so the animation runs while waiting for position and
		// data.
		doLoadingAni();
		
		//双击标题栏回到列表顶部
		near_topbar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap appends its uptime. With two stamps less than 500 ms apart the list
				// clears them and scrolls to the top; otherwise the older stamp is dropped so the
				// newer one can pair with the next tap. Example: taps at 1000 and 1300 ms scroll;
				// taps at 1000 and 1700 ms keep only 1700.
				times.add(SystemClock.uptimeMillis());
				if(times.size() == 2){
					if(times.get(times.size()-1) - times.get(0) < 500){
						times.clear();
						// When the first visible row is beyond 5, jumping to row 5 first keeps the
						// smooth scroll short.
						if(firstItem > 5){
							listView.setSelection(5);
						}
						listView.smoothScrollToPosition(0);
					}else{
						times.remove(0);
					}
				}
			}
		});
		
		getLocation();
		
		// Closes this page when CLEAR_AND_QUIT is broadcast.
		Event.addListener(new OnEventListener() {
			@Override
			public void onEvent(EventId event, Object[] params) {
				if(event==EventId.CLEAR_AND_QUIT){
					IPage page = NearPage.this;
					AppContext.close(page);
				}
			}
		});
	
		handler= new Handler(){
			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(android.os.Message msg) {
				// Sent once location succeeds. The adapter is created before any data arrives and
				// reports zero rows until onPostExecute appends results and notifies it.
				if (msg.what == 0x123) {
					mybaseadapter = new Mybaseadapter();
					listView.setAdapter(mybaseadapter);
					listView.setCustomOnScrollListener(new OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							// While flinging or dragging, every visible slideshow stops; children
							// that aren't LinearLayout rows holding the scroller throw and are
							// skipped.
							switch (scrollState) {
							case SCROLL_STATE_FLING:// 滚动
							case SCROLL_STATE_TOUCH_SCROLL:// 触摸后滚动
								for (int i = 0; i < view.getChildCount(); i++) {
									try {
										ImgScrollerHolder images = (ImgScrollerHolder) ((LinearLayout) view.getChildAt(i))
												.findViewById(R.id.myimgscroll);
										images.stop();
									} catch (Exception e) {
									}

								}
								break;
							case SCROLL_STATE_IDLE:// 停止滚动
								// On idle, child i is mapped to data index firstItem + i - 1, and
								// it plays only when that entry has more than one image. Example:
								// firstItem 3, child 0 reads index 2. An index outside the list
								// throws and that child is skipped.
								for (int i = 0; i < view.getChildCount(); i++) {
									try {
										ImgScrollerHolder images = (ImgScrollerHolder) ((LinearLayout) view.getChildAt(i))
												.findViewById(R.id.myimgscroll);
										if (mUserByLocation.get(firstItem + i -1).imagedata.length > 1) {
											images.play();
										} else {
											images.stop();
										}
									} catch (Exception e) {
									}
	
								}
								System.out.println("111");
								break;
	
							}
	
						}
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
							// Recorded on every scroll; the double-tap handler, the idle branch
							// and onResume all read it.
							firstItem = firstVisibleItem;
							if(!isstopscroll){
								controlscroll(view, firstVisibleItem, visibleItemCount,totalItemCount);
							}
							
						}
	
					});
				}
				// ADD_VIEW is posted by getView for every row except position 0. It builds that
				// position's tag chips and then binds its click listener.
				if(msg.what == ADD_VIEW){
					int position = msg.arg1;
					ViewHolder holder = (ViewHolder) msg.obj;
					
					// A recycled row may still hold the chips of the row it showed before, so they
					// are removed before rebuilding.
					holder.layout.removeAllViews();
					for(int i = 0; i < mUserByLocation.get(position).tags.size(); i++){
						if(i < mUserByLocation.get(position).tags.size()){
							TextView view = new TextView(mContext);
							view.setGravity(Gravity.CENTER);
							view.setTextColor(Color.WHITE);
							view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
							view.setBackgroundDrawable(getResources().getDrawable(R.drawable.near_tag_bgk));
							view.setLines(1);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							// The first chip has no left margin and later ones get a gap of 10
							// passed through Utils.getRealPixel; every chip gets horizontal
							// padding of 12 the same way.
							if(i == 0){
								params.setMargins(0,0, 0, 0);
							}else{
								params.setMargins(Utils.getRealPixel(10),0, 0, 0);
							}
							view.setPadding(Utils.getRealPixel(12), 0, Utils.getRealPixel(12), 0);
							view.setText(mUserByLocation.get(position).tags.get(i).tagName.toString());
							holder.layout.addView(view, params);
						} 
					}
					// Click listeners for deferred rows are bound only now, when the message is
					// handled, not during getView.
					setlistener(holder, position);
				}
			}
			
		};
		
	};
	
	/**
	 * The spinner turns once per 1600 ms at linear speed with a repeat count of 100000. Each ring
	 * scales from 1 to 3.5 around its centre while fading from opaque to transparent over 3000 ms,
	 * repeating forever. The second ring starts 1500 ms later, half a cycle behind, so the two
	 * rings alternate.
	 */
	void doLoadingAni(){
		//旋转搜索
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360f,RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
		rotateAnimation.setDuration(1600);
		rotateAnimation.setRepeatCount(100000);
		rotateAnimation.setRepeatMode(Animation.INFINITE);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		near_search_loading.startAnimation(rotateAnimation);
		
		//圆圈01
		AnimationSet circleAnimSet = new AnimationSet(getContext(), null);
		ScaleAnimation sa = new ScaleAnimation(1.0f, 3.5f, 1.0f, 3.5f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);  
		sa.setDuration(3000);
		sa.setRepeatCount(Animation.INFINITE);
		circleAnimSet.addAnimation(sa);
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0f);
		aa.setDuration(3000);
		aa.setRepeatCount(Animation.INFINITE);
		circleAnimSet.addAnimation(aa);
		circle01.startAnimation(circleAnimSet);
		

		//圆圈02
		final AnimationSet circleAnimSet1 = new AnimationSet(getContext(), null);
		ScaleAnimation sa1 = new ScaleAnimation(1.0f, 3.5f, 1.0f, 3.5f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);  
		sa1.setDuration(3000);
		sa1.setRepeatCount(Animation.INFINITE);
		circleAnimSet1.addAnimation(sa1);
		AlphaAnimation aa1 = new AlphaAnimation(1.0f, 0f);
		aa1.setDuration(3000);
		aa1.setRepeatCount(Animation.INFINITE);
		circleAnimSet1.addAnimation(aa1);

		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				circle02.startAnimation(circleAnimSet1);
			}
		}, 1500);
		
		
	}
	
	
	
    /**
     * Decides which visible rows play their slideshow. The first call stores visiblenum as the
     * child count plus one; after that only visible counts of visiblenum+1 or visiblenum+2 trigger
     * any change, and other counts leave the players as they are. Child i maps to data index
     * firstVisibleItem + i, and rows with one image or none always stop. Any exception, such as an
     * index past the data, silently ends the pass.
     */
    void controlscroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		try{
			if (firstload) {
				visiblenum = view.getChildCount() + 1;
				firstload = false;
			}
		
		
		// With visiblenum+1 rows showing, a row plays only when its top lies between 0 and half
		// its height. Example: for a 400 px row, tops from 0 to 200 play.
		if (visibleItemCount == visiblenum + 1) {
			Log.i("visibleItemCount", "2-visibleItemCount:" + visibleItemCount);
			for (int i = 0; i < visiblenum + 1; i++) {
				LinearLayout layout = (LinearLayout) view.getChildAt(i);
				ImgScrollerHolder images = (ImgScrollerHolder) layout
						.findViewById(R.id.myimgscroll);
				if (mUserByLocation.get(firstVisibleItem+i).imagedata.length > 1) {
					if (layout.getTop() >= 0
							&& layout.getTop() <= layout
									.getHeight()/2) {
						images.play();
					} else {
						images.stop();
					}
				} else {
					images.stop();
				}
			}
		}
		// With visiblenum+2 rows showing, a row plays when its top is between minus a tenth of its
		// height and 0, or from 0 up to just under three quarters of it. Example: for a 400 px
		// row, tops from -40 to 299 play.
		if (visibleItemCount == visiblenum + 2) {
			Log.i("visibleItemCount", "1-visibleItemCount:" + visibleItemCount);
			for (int i = 0; i < visiblenum + 2; i++) {
				LinearLayout layout = (LinearLayout) view.getChildAt(i);
				ImgScrollerHolder images = (ImgScrollerHolder) layout
						.findViewById(R.id.myimgscroll);
				if (mUserByLocation.get(firstVisibleItem+i).imagedata.length > 1) {
					if (((layout.getTop() <= 0 && layout.getTop() >= -layout
							.getHeight()/10))
							|| (layout.getTop() < layout.getHeight()/4*3 && layout.getTop() >= 0)) {
						images.play();
					} else {
						images.stop();
					}
				} else {
					images.stop();
				}
			}
		}
		}catch(Exception e){
			
		}
	}
	
    
    /**
     * The completion callback posts its work 100 ms later and checks pageIsLive both before
     * posting and when the work runs, since the page may close in between. Error code 0 stores the
     * coordinates, installs the adapter, starts the first fetch, arms pull-up loading with the
     * same coordinates and hides the failure view. Any other code shows the failure view, hides
     * the searching overlay and shows a toast.
     */
    private void getLocation(){
    	LocationReader reader = new LocationReader();
		reader.getLocation(getContext(), new OnLocationListener() {
			@Override
			public void onComplete(final double lon, final double lat,	final int errorCode) {
				if(pageIsLive){
					handler.postDelayed(new Runnable() {
						public void run() {
							if(pageIsLive){
								if (errorCode == 0) {
									mlon = lon;
									mlat = lat;
									handler.sendEmptyMessage(0x123);
									mDataTask = new GetDataTask(mlon, mlat);
									mDataTask.execute();
									initListener(mContext, lon, lat);
									find_fail.setVisibility(View.INVISIBLE);
								} 
								
								if(errorCode!=0){
									find_fail.setVisibility(View.VISIBLE);
									near_searching.setVisibility(View.GONE);
									if(pageIsLive){
										DialogUtils.showToast(mContext,"获取地理位置失败" ,Toast.LENGTH_SHORT, 0);
									}
								}
								
							}
						}
					}, 100);
				}
				
			}
		});
    }
	
	/**
	 * Caches a row's views and is stored as the row's tag. layout receives the tag chips, tag_area
	 * wraps them and is hidden when there are no tags, and scbar is the horizontal scroller around
	 * the chips.
	 */
	public final class ViewHolder {
		public ImgScrollerHolder images;
		public TextView username;
		public ImageView sex;
		public TextView distance;
		public TextView sign;
		public TextView say_hello;
		public TextView add_attention;
		public TextView goto_zone;
		public TextView level;
		public LinearLayout layout;
		public HorizontalScrollView scbar;
		public LinearLayout tag_area;
		public ImageView master_sign;

	}
	/**
	 * Reads mUserByLocation directly, so appending to the list and notifying is enough to show new
	 * rows; the item id is the position.
	 */
	class Mybaseadapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mUserByLocation.size();
		}

		@Override
		public Object getItem(int position) {
			return mUserByLocation.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A row is inflated and its holder cached only the first time; recycled rows reuse the
			// holder from their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.near_item, null);
				holder = new ViewHolder();
				
				holder.images = (ImgScrollerHolder) convertView.findViewById(R.id.myimgscroll);
				
				holder.username = (TextView) convertView.findViewById(R.id.username);
				holder.sex = (ImageView)convertView.findViewById(R.id.sex);
				holder.distance = (TextView)convertView.findViewById(R.id.distance);
				holder.sign = (TextView)convertView.findViewById(R.id.sign);
				holder.say_hello = (TextView)convertView.findViewById(R.id.say_hello);
				holder.add_attention = (TextView)convertView.findViewById(R.id.add_attention);
				holder.goto_zone = ((TextView) convertView.findViewById(R.id.goto_zone));
				holder.level = ((TextView) convertView.findViewById(R.id.level));
				holder.layout = (LinearLayout)convertView.findViewById(R.id.tags_layout);
				holder.scbar = (HorizontalScrollView)convertView.findViewById(R.id.scbar);
				holder.tag_area = (LinearLayout)convertView.findViewById(R.id.tag_area);
				holder.master_sign = (ImageView)convertView.findViewById(R.id.master_sign);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
				// The slideshow is reset with this row's images on every bind, because recycled
				// rows carry another user's images.
				holder.images.setImages(mUserByLocation.get(position).imagedata);
				holder.images.setRoundCover(false);
				holder.images.doinit();
				holder.username.setText(mUserByLocation.get(position).username.trim().toString());
				
				// The level string is parsed with Integer.parseInt, so a non-numeric level throws
				// out of getView.
				holder.level.setBackgroundResource(BitmapUtil.getCCLevelLv(Integer.parseInt(mUserByLocation.get(position).level)));
				// Only the trimmed sex value equal to this literal selects the male icon; any
				// other value shows the female icon.
				if ("男".equals(mUserByLocation.get(position).sex.trim())) {
					holder.sex.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_male_icon));

				} else {
					holder.sex.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_female_icon));

				}
				holder.distance.setText(mUserByLocation.get(position).distance.toString());
				// An empty or all-whitespace sign shows a fixed placeholder text instead.
				if (mUserByLocation.get(position).sign.trim().toString().length() > 0) {
					holder.sign.setText(mUserByLocation.get(position).sign.trim().toString());
				} else {
					holder.sign.setText("Ta没有态度宣言");
				}
				
				// The badge shows only when kol is exactly "1".
				if("1".equals(mUserByLocation.get(position).kol)){
					holder.master_sign.setVisibility(View.VISIBLE);
				}else{
					holder.master_sign.setVisibility(View.GONE);
				}
				
				// Resets the chip bar to its start, since a recycled row keeps its previous scroll
				// offset.
				holder.scbar.scrollTo(0, 0);
				
				if(mUserByLocation.get(position).tags.size() > 0){

					// Chips for position 0 are built at once. Other rows queue an ADD_VIEW
					// message, so their chips and click listeners appear on a later handler turn,
					// while tag_area becomes visible immediately. Rows without tags hide the area
					// and bind listeners at once.
					if(position == 0){
						holder.layout.removeAllViews();
						for(int i = 0; i < mUserByLocation.get(position).tags.size(); i++){
							if(i < mUserByLocation.get(position).tags.size()){
								TextView view = new TextView(mContext);
								view.setGravity(Gravity.CENTER);
								view.setTextColor(Color.WHITE);
								view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
								view.setBackgroundDrawable(getResources().getDrawable(R.drawable.near_tag_bgk));
								view.setLines(1);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								if(i == 0){
									params.setMargins(0,0, 0, 0);
								}else{
									params.setMargins(Utils.getRealPixel(10),0, 0, 0);
								}
								view.setPadding(Utils.getRealPixel(12), 0, Utils.getRealPixel(12), 0);
								view.setText(mUserByLocation.get(position).tags.get(i).tagName.toString());
								holder.layout.addView(view, params);
							} 
						}
						setlistener(holder, position);
					}else{
						android.os.Message msg = new android.os.Message();
						msg.arg1 = position;
						msg.obj = holder;
						msg.what = ADD_VIEW;
						handler.sendMessage(msg);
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
	 * Creates a fresh ClickListener for each bind, capturing that row's data and position; the
	 * four clickable views share it and it tells them apart by view id.
	 */
	void setlistener(ViewHolder holder, int position){
		ClickListener listener = new ClickListener(mUserByLocation.get(position), position);
		holder.say_hello.setOnClickListener(listener);
		holder.add_attention.setOnClickListener(listener);
		holder.goto_zone.setOnClickListener(listener);
		holder.username.setOnClickListener(listener);
	}
	
	/**
	 * Each pull-up starts a new fetch for the captured coordinates, but only once the first fetch
	 * has returned.
	 */
	public void initListener(Context context, final double lon, final double lat) {
		listView.setPullupRefreshListener(new PullupRefreshListener() {

			@Override
			public void onPullupRefresh() {
				if(!isFirstload){
					mDataTask = new GetDataTask(lon, lat);
					mDataTask.execute();
					listView.isLoadingMore();
				}
			}
		});
	}
	
	/**
	 * Stops every visible slideshow and blocks controlscroll until onResume.
	 */
	@Override
	public void onPause() {
		for (int i = 0; i < listView.getChildCount(); i++) {
			try {
				ImgScrollerHolder images = (ImgScrollerHolder) ((LinearLayout) listView.getChildAt(i)).findViewById(R.id.myimgscroll);
				images.stop();
			} catch (Exception e) {
			}
		}
		isstopscroll = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		// Restarts slideshows using the same firstItem + i - 1 mapping as the idle scroll state;
		// rows with one image or none, and children that throw, stay stopped.
		for (int i = 0; i < listView.getChildCount(); i++) {
			try {
				ImgScrollerHolder images = (ImgScrollerHolder) ((LinearLayout) listView.getChildAt(i)).findViewById(R.id.myimgscroll);
				if (mUserByLocation.get(firstItem+i-1).imagedata.length > 1) {
					images.play();
				} else {
					images.stop();
				}
			} catch (Exception e) {
			}
			
		}
		
		isstopscroll = false;
		super.onResume();
	}
	
	/**
	 * pageIsLive is cleared first so pending location work and fetch results bail out. Then the
	 * profile listener is removed, the slideshows are closed, the fetch is cancelled, and the
	 * adapter and list are detached. Finally the handler's queued messages, including pending
	 * ADD_VIEW work, are dropped before the reference is nulled.
	 */
	@Override
	public void onClose() {
		pageIsLive = false;
		Event.removeListener(zoneListener);
		for (int i = 0; i < listView.getChildCount(); i++) {
			try {
				ImgScrollerHolder images = (ImgScrollerHolder) ((LinearLayout) listView.getChildAt(i)).findViewById(R.id.myimgscroll);
				images.close();
			} catch (Exception e) {
			}
			
		}
		
		if (mDataTask != null) {
			mDataTask.cancel(true);
		}
		mybaseadapter = null;
		listView.setAdapter(null);
		listView = null;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		mContext = null;
		super.onClose();
	}
	
	/**
	 * Holds the coordinates it was given and reads the shared page and page_size fields when it
	 * runs.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<foodieData>> {

		double mLon,mLat;
		int mRang;
		GetDataTask(double lon, double lat){
			mLon = lon;
			mLat = lat;
			mRang = 50000;
		}
		

		@Override
		protected ArrayList<foodieData> doInBackground(Void... params) {
			// The request body carries page, page_size, longitude under the key "log", and
			// latitude under "lat".
			JSONObject postJson = new JSONObject();
			try {
				postJson.put("page", page);
				postJson.put("page_size", page_size);
				postJson.put("log", mLon);
				postJson.put("lat", mLat);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A null result is treated as a network failure in onPostExecute.
			return ServiceUtils.getUserByLocation(postJson);
		}

		@Override
		protected void onPostExecute(ArrayList<foodieData> result) {
			if(pageIsLive){
				// Ends the pull-up indicator, hides the searching overlay and enables later
				// pull-ups whatever the outcome.
				listView.refreshFinish();
				near_searching.setVisibility(View.GONE);
				isFirstload = false;
				// Success needs a non-null, non-empty result whose first element has code 0. The
				// rows are then appended and page advances; for example, page 1 returning 10 rows
				// leaves 10 rows and page 2. Otherwise setHasMore(false) stops further loading. An
				// error code shows the server's msg, null shows a network toast, and an empty list
				// shows nothing.
				if (result != null && result.size() > 0 && result.get(0).code == 0) {
					mUserByLocation.addAll(result);
					page = page + 1;
					if (mybaseadapter != null) {
						mybaseadapter.notifyDataSetChanged();
					}
					super.onPostExecute(result);
				}else{
					if(result != null && result.size() > 0 && result.get(0).code != 0 && pageIsLive){//服务器错误
						DialogUtils.showToast(mContext, result.get(0).msg, Toast.LENGTH_LONG, 0);
					}else if(result == null){
						DialogUtils.showToast(mContext, "当前网络不给力，请稍后再试", Toast.LENGTH_SHORT, 0);
					}
					listView.setHasMore(false);
				}
			}

		}
		
	}
	
	/**
	 * Each action runs only when ViewOnClickAction.viewOnClick returns true for its R.integer id.
	 */
	class ClickListener implements OnClickListener {
		private foodieData data;
		int position;
		public ClickListener(foodieData d, int position) {
			data = d;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.say_hello:
				if(ViewOnClickAction.viewOnClick(R.integer.遇见_附近页_打招呼)){
					// When is_popup is "0", the chat page opens directly with both user ids and
					// names, using a fixed nickname if the login name is empty. Otherwise the
					// greeting page is popped up first and then given the two ids.
					if("0".equals(data.is_popup)){
						IPage cPage = PageLoader.loadPage(PageLoader.PAGE_CHAT, mContext);//病毒营销
						String loginId = Configure.getLoginUid();
						String loginName = Configure.getNickname();
						if(TextUtils.isEmpty(loginName)){
							loginName = "本机昵称";
						}
						cPage.callMethod("setUserId",
								data.userId, loginId, data.username, loginName);
						AppContext.popup(cPage);
					}else{
						IPage spage = PageLoader.loadPage(PageLoader.PAGE_SAYHELLO, getContext());
						AppContext.popup(spage, true);
						String loginId = Configure.getLoginUid();
						spage.callMethod("setData", loginId, data.userId);
					}
				}
				break;
			case R.id.add_attention:// 加关注
				if(ViewOnClickAction.viewOnClick(R.integer.遇见_附近页_加关注)){
					// Opens the item-more page with this row's data, position and current follow
					// state.
					IPage ipage = PageLoader.loadPage(PageLoader.PAGE_NEARITEMMORE, getContext());
					AppContext.popup(ipage);
					ipage.callMethod("getdatafromitem", data,
							position,data.attention_state);
				}
				break;
			// Both the name and the profile button open the user's page. The previous zoneListener
			// is replaced so only the last opened row listens. On REFRESH_NEAR_PERSON, "follow" or
			// "both" in params[0] marks the user followed, and anything else marks them not
			// followed. Both the captured data and the list entry at position are updated, and the
			// list is refreshed.
			case R.id.username:
			case R.id.goto_zone:
				if(ViewOnClickAction.viewOnClick(R.integer.遇见_附近页_去Ta空间)){
					IPage page = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
					AppContext.popup(page);
					page.callMethod("setData", data.userId);
					zoneData = data;
					Event.removeListener(zoneListener);
					zoneListener = new OnEventListener() {
						
						@Override
						public void onEvent(EventId event, Object[] params) {
							if(event == EventId.REFRESH_NEAR_PERSON && zoneData == data){
								String follow_states = params[0].toString();
								if("follow".equals(follow_states) || "both".equals(follow_states)){
									data.attention_state = true;
									data.text = "取消关注";
									mUserByLocation.get(position).attention_state = true;
								}else{
									data.attention_state = false;
									data.text = "关注";
									mUserByLocation.get(position).attention_state = false;
								}
								if(mybaseadapter != null){
									mybaseadapter.notifyDataSetChanged();
								}
							}
						}
					};
					Event.addListener(zoneListener);
				}

				break;
			}
		}
	}
	
	/**
	 * Back closes this page; more pops up the top-more page.
	 */
	class Mylistener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				IPage page = NearPage.this;
				AppContext.close(page);
				break;
			case R.id.near_top_more:
				IPage iPage = PageLoader.loadPage(PageLoader.PAGE_NEARTOPMORE, mContext);
				AppContext.popup(iPage);
				break;
			}
		}
	}
}

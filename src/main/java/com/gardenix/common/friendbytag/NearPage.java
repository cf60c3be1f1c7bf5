/*
 * Shows a paged list of users near the device's location, each row with an image scroller, profile
 * details, tags and three action buttons. initialize builds the views and starts getLocation; its
 * callback stores the coordinates, posts message 0x123 so the shared handler installs the adapter
 * and scroll listener, and registers a pull-up listener that runs GetDataTask. Each successful
 * task appends a page to mUserByLocation, which backs Mybaseadapter, and advances the page
 * counter. Scroll callbacks and the pause, resume and close hooks start, stop or close the row
 * image scrollers, with isstopscroll suppressing scroll-driven playback while paused.
 */
package com.gardenix.common.friendbytag;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.Configure;
import com.garnefen.circle.LocationReader;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.meetpage.foodieData;
import com.gardenix.common.mergeadapter.MergeAdapter;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.ctrls.PullupRefreshListview;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

//遇见_附近
@SuppressLint({ "HandlerLeak", "NewApi" })
public class NearPage extends BasePage {
	LinearLayout layout;
	private PullupRefreshListview listView;
	MergeAdapter mAdapter;
	private boolean isRefresh = false;
	// Backing list for the adapter; it grows by one fetched page per successful task, and adapter
	// positions index straight into it.
	ArrayList<foodieData> mUserByLocation = new ArrayList<foodieData>();
	Mybaseadapter mybaseadapter;
	Context mContext;
	// Static and reassigned by every initialize call, so it holds the handler of the most recently
	// built page; getView and the location callback post to it.
	public static Handler handler;
	// Holder of the row most recently bound by getView; the ADD_VIEW path carries its own holder
	// in the message instead.
	ViewHolder holder;
	int carenumber;
	RelativeLayout find_fail;
	// Filled from the location callback.
	double mlat,mlon;
	ImageView back;
	ImageView near_top_more;
	LinearLayout listlayout;
	RelativeLayout near_topbar;
	// Tap timestamps for double-tap detection; the click handler keeps at most two entries.
	ArrayList<Long> times = new ArrayList<Long>();
	private int ListCount = 0;
	// Next page number to request, starting at 1; it only advances after a successful fetch.
	private int page = 1;
	private int page_size = 10;
	ProgressDialog dialog;
	int curposition =0;
	final int ADD_VIEW = 0x111;
	// Together with visiblenum, lets controlscroll measure the number of visible rows once, on its
	// first call.
	boolean firstload = true;
	int visiblenum;
	private boolean isChanged = false;
	
	// Set in onPause and cleared in onResume; while true, onScroll skips controlscroll.
	private boolean isstopscroll = false;
	// First visible position from the latest onScroll, used by the double-tap jump and the idle
	// and resume loops.
	int firstItem = 0;
	// Row whose zone page was opened last; the follow-state listener compares against it so only
	// that row reacts.
	foodieData zoneData;
	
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

	public void initialize(Context context) {
		TongJi.add_using_count_id(R.integer.遇见_附近页);
		mContext = context;
		// Inflated without a parent, then added with MATCH_PARENT params so it fills the page.
		layout = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.near, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(layout, params);
		near_topbar = (RelativeLayout) layout.findViewById(R.id.near_topbar);
		listView = (PullupRefreshListview) layout
				.findViewById(R.id.near_person_list);
		listView.setDivider(null);
		find_fail = (RelativeLayout) layout.findViewById(R.id.find_fail);
		// One listener serves both top-bar buttons and dispatches on view id.
		Mylistener mylistener = new Mylistener();
		back = (ImageView) layout.findViewById(R.id.back);
		near_top_more = (ImageView) layout.findViewById(R.id.near_top_more);
		near_top_more.setOnClickListener(mylistener);
		back.setOnClickListener(mylistener);
		
		// double tap on the top bar scrolls the list back to the top
		near_topbar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: taps at 1000 and 1300 ms differ by 300, under 500, so the list is
				// cleared and the list scrolls; taps at 1000 and 1700 differ by 700, so the older
				// one is dropped and 1700 waits to pair with the next tap.
				times.add(SystemClock.uptimeMillis());
				
				if (times.size() == 2) {
					
					if (times.get(times.size()-1) - times.get(0) < 500) {
						
						times.clear();
						// When far down, jumping to row 5 first keeps the smooth scroll to the top
						// short.
						if (firstItem > 5) {
							listView.setSelection(5);
						}
						
						listView.smoothScrollToPosition(0);
						 
					}else {
						times.remove(0);
					}
					
				}
				
			}
		});
		
		getLocation();
		// Closes this page through XAlien.main when a CLEAR_AND_QUIT event arrives.
		Event.addListener(new Event.OnEventListener() {
			
			@Override
			public void onEvent(EventId event, Object[] params) {
				if(event == EventId.CLEAR_AND_QUIT){
					IPage page = NearPage.this;
					XAlien.main.closePopupPage(page);
				}
			}
		});
		
		// 0x123: set up the adapter and scroll handling; ADD_VIEW: fill in the tag views of a row
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Sent from the location callback, so the adapter and scroll listener exist only
				// once a location result has come back.
				if (msg.what == 0x123) {
					mybaseadapter = new Mybaseadapter();
					listView.setAdapter(mybaseadapter);
					listView.setCustomOnScrollListener(new AbsListView.OnScrollListener() {
						
						
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							switch (scrollState) {
							// Flinging and touch scrolling stop every visible row's scroller; a
							// child that is not a LinearLayout or lacks the scroller throws and is
							// ignored by the catch.
							case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
								for (int i = 0; i < view.getChildCount(); i++) {
									try {
										LinearLayout ll_tmp = (LinearLayout) view.getChildAt(i);
										
										ImgScrollerHolder images = (ImgScrollerHolder) ll_tmp.findViewById(R.id.myimgscroll);
										images.stop();
									} catch (Exception e) {
									}
								}
								break;
							// On idle, rows whose user has more than one image play; the rest stop
							// and are reset with doinit.
							case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
								for (int i = 0; i < view.getChildCount(); i++) {
									try {
										LinearLayout ll_tmp = (LinearLayout) view.getChildAt(i);
										ImgScrollerHolder images = (ImgScrollerHolder) ll_tmp.findViewById(R.id.myimgscroll);
										
										if (mUserByLocation.get(firstItem +i -1).imagedata.length>1) {
											images.play();
										}else {
											images.stop();
											images.doinit();
										}
										
									} catch (Exception e) {
									}
								}
								
								System.out.println("111");
								break;
							case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
								for (int i = 0; i < view.getChildCount(); i++) {
									try {
										LinearLayout ll_tmp = (LinearLayout) view.getChildAt(i);
										ImgScrollerHolder images = (ImgScrollerHolder) ll_tmp.findViewById(R.id.myimgscroll);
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
						public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
							// Recorded even while paused, so resume and the double tap use the
							// current position.
							firstItem = firstVisibleItem;
							if (!isstopscroll) {
								controlscroll(view, firstVisibleItem,visibleItemCount, totalItemCount);
							}
							
						}
					});
				}
				if (msg.what == ADD_VIEW) {

					// arg1 and obj are the position and holder posted by getView.
					int position = msg.arg1;
					ViewHolder holder = (ViewHolder) msg.obj;
					
					// Cleared first because a recycled row may still hold the previous user's
					// tags.
					holder.layout.removeAllViews();
					
					for (int i = 0; i < mUserByLocation.get(position).tags.size(); i++) {
						if (i < mUserByLocation.get(position).tags.size()) {
							TextView view = new TextView(mContext);
							// Tag views get ids 1 to n in tag order.
							view.setId(i + 1);
							view.setGravity(Gravity.CENTER);
							view.setTextColor(getResources().getColor(
									R.color.tag_color));
							view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
							view.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.tag_bgk));
							view.setLines(1);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							if (i == 0) {
								// The first tag gets a 12-unit left margin and the rest 10, each
								// scaled by Utils.getRealPixel.
								params.setMargins(Utils.getRealPixel(12), 0, 0, 0);
							} else {
								params.setMargins(Utils.getRealPixel(10), 0, 0, 0);
							}
							view.setPadding(Utils.getRealPixel(24), 0, Utils.getRealPixel(24), 0);

							view.setText(mUserByLocation.get(position).tags
									.get(i).tagName.toString());
							holder.layout.addView(view, params);
						}
					}
					// Bound after the tags so the row's buttons act on this position's user.
					setlistener (holder, position) ;			
				}

			}
		};

	}
		// plays the image scrollers of rows that are mostly visible and stops the others
		void controlscroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount){
			try {
				// Measured once: three children on the first call gives visiblenum 4.
				if(firstload){
					visiblenum = view.getChildCount()+1;
					firstload = false;
				}
				// With exactly visiblenum rows shown, a multi-image row plays when its top lies
				// from a tenth of its height above the list top up to three quarters below; for a
				// 400-pixel row, tops in -40 to 299 play.
				if(visibleItemCount == visiblenum){
					for(int i = 0;i<visiblenum;i++){
						LinearLayout layout = (LinearLayout) view.getChildAt(i);
						ImgScrollerHolder images = (ImgScrollerHolder) layout.findViewById(R.id.myimgscroll);
						if (mUserByLocation.get(firstVisibleItem + i).imagedata.length>1) {
							if ((layout.getTop()<=0&&layout.getTop()>=-layout.getHeight()/10)||(layout.getTop()<layout.getHeight()/4*3&&layout.getTop()>=0)) {
								images.play();
							}else {
								images.stop();
							}
						}else {
							// Rows with one image or none are always stopped and reset, whatever
							// their position.
							images.stop();
							images.doinit();
						}
						
					}
				}
				// With one extra row shown the window narrows: for a 400-pixel row only tops from
				// 0 to 200 play, so fewer scrollers run at once.
				if(visibleItemCount == visiblenum + 1){
					for(int i = 0;i<visiblenum + 1;i++){
						LinearLayout layout = (LinearLayout) view.getChildAt(i);
						ImgScrollerHolder images = (ImgScrollerHolder) layout.findViewById(R.id.myimgscroll);
						if (mUserByLocation.get(firstVisibleItem + i).imagedata.length>1) {
							if(layout.getTop()>= 0&&layout.getTop()<=layout.getHeight()/2){
								images.play();
								
							}else {
								images.stop();
							}
						}else {
							
							images.stop();
							images.doinit();
						}
						
					}
				}
			} catch (Exception e) {
			}
		}
		
		
	private void getLocation() {
		// Cancelable progress dialog; GetDataTask.onPostExecute dismisses it.
		dialog = new ProgressDialog(mContext);
		dialog.setMessage("正在寻找附近的人...");
		dialog.setCancelable(true);
		dialog.show();
		
		new LocationReader().getLocation(this.getContext(),
			new LocationReader.OnLocationListener() {
				@Override
				public void onComplete(double lon, double lat, int mErrorCode) {
					mlon = lon;
					mlat = lat;
					// Coordinates are stored and the adapter set up even when mErrorCode is
					// nonzero; only the failure view and toast mark the error.
					handler.sendEmptyMessage(0x123);
					// The pull-up listener captures these coordinates, so every later page request
					// reuses them.
					initListener(mContext, lon, lat);
					
					find_fail.setVisibility(View.INVISIBLE);
					if (mErrorCode != 0) {
						find_fail.setVisibility(View.VISIBLE);
						// pageIsLive keeps the toast from showing after the page has closed.
						if (pageIsLive) {
							DialogUtils.showToast(mContext, "获取地理位置失败", Toast.LENGTH_LONG, 0);
						}
					}
				}
			});
	}

	void setlistener (ViewHolder holder,final int position) {
		
		// A new listener per bind captures the row's data object and position at bind time; all
		// four views share it and it dispatches on view id.
		ClickListener listener = new ClickListener(mUserByLocation.get(position),position);
		holder.say_hello.setOnClickListener(listener);
		holder.add_attention.setOnClickListener(listener);
		holder.goto_zone.setOnClickListener(listener);
		holder.username.setOnClickListener(listener);
	}
	
	
	public void initListener(Context context, final double lon, final double lat) {
		listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {

			@Override
			public void onPullupRefresh() {
				// Each pull creates a new task and keeps it in mDataTask, so onClose can cancel
				// the latest one.
				mDataTask = new GetDataTask(lon, lat);
				mDataTask.execute();
				
				listView.isLoadingMore();
			}
		});
		
	}
	@Override
	public void onPause() {
		// Stops every visible scroller, then sets isstopscroll so scroll callbacks don't restart
		// them while paused.
		for (int i = 0; i < listView.getChildCount(); i++) {
			try {
				LinearLayout ll_tmp = (LinearLayout) listView.getChildAt(i);
				ImgScrollerHolder images = (ImgScrollerHolder) ll_tmp.findViewById(R.id.myimgscroll);
				images.stop();
			} catch (Exception e) {
			}
		}
		isstopscroll = true;
		super.onPause();
	}
	
	 
	@Override
	public void onResume() {
		// Replays multi-image rows and resets the others before scroll-driven control resumes.
		for (int i = 0; i < listView.getChildCount(); i++) {
			try {
				LinearLayout ll_tmp = (LinearLayout) listView.getChildAt(i);
				ImgScrollerHolder images = (ImgScrollerHolder) ll_tmp.findViewById(R.id.myimgscroll);
				
				
				if (mUserByLocation.get(firstItem +i -1).imagedata.length>1) {
					images.play();
					
				}else { 
					images.stop();
					images.doinit();
				}
				
			} catch (Exception e) {
			}
		}
		isstopscroll = false;
		super.onResume();
	}
	
	// Cleared in onClose; callbacks that arrive later check it before showing toasts.
	boolean pageIsLive = true;
	@Override
	public void onClose() {
		pageIsLive = false;
		for (int i = 0; i < listView.getChildCount(); i++) {
			try {
				LinearLayout ll_tmp = (LinearLayout) listView.getChildAt(i);
				ImgScrollerHolder images = (ImgScrollerHolder) ll_tmp.findViewById(R.id.myimgscroll);
				// close rather than stop, since the page is going away; the pending fetch is then
				// cancelled.
				images.close();
			} catch (Exception e) {
			}
		}
		if(mDataTask != null)
			mDataTask.cancel(true);
		super.onClose();
	}
	
	class ClickListener implements OnClickListener {
		private foodieData data;
		int position;
		public ClickListener(foodieData d,int position) {
			data = d;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Both the name and the zone button open the user's zone page, and only when
			// ViewOnClickAction.viewOnClick returns true.
			case R.id.username:
			case R.id.goto_zone:
				if (ViewOnClickAction.viewOnClick(R.integer.遇见_附近页_去Ta空间)) {
					IPage page = (IPage) PageLoader.loadPage(
							1280175,NearPage.this.getContext());

					((XAlien) NearPage.this.getContext()).popupPage(page, true);
					page.callMethod("setData", data.userId);
					zoneData = data;
					// A listener is added per click; the zoneData check limits its effect to the
					// row opened last.
					Event.addListener(new Event.OnEventListener() {
						
						@Override
						public void onEvent(EventId event, Object[] params) {
							if (event == EventId.REFRESH_NEAR_PERSON && zoneData == data) {
								String follow_states = params[0].toString();
								// "follow" or "both" marks the user as followed; any other state
								// marks them as not followed, and both the captured data and the
								// list entry are updated before the list redraws.
								if ("follow".equals(follow_states)||"both".equals(follow_states)) {
									//已关注
									data.attention_state = true;
									data.text = "取消关注";
									mUserByLocation.get(position).attention_state = true;
								}else {
									//无关系
									data.attention_state = false;
									data.text = "关注";
									mUserByLocation.get(position).attention_state = false;
								}
								
								mybaseadapter.notifyDataSetChanged();
							}							
						}
					});
					}
				break;
			case R.id.say_hello:
				if (ViewOnClickAction.viewOnClick(R.integer.遇见_附近页_打招呼)) {					
					// When is_popup is "0", one page gets both user ids and names, with a fixed
					// nickname standing in for an empty login name; otherwise another page gets
					// the login id and the user id.
					if ("0".equals(data.is_popup)) {
						IPage cPage = PageLoader.loadPage(1280127, mContext);
						String loginId =Configure.getLoginUid();
						String loginName = Configure.getNickname();
						if (TextUtils.isEmpty(loginName)) {
							loginName = "本机昵称";
						}
						cPage.callMethod("setUserId",data.userId,loginId,data.username,loginName);
						XAlien.main.popupPage(cPage);
					}else {
						IPage spage = (IPage) PageLoader.loadPage(1280195,
								NearPage.this.getContext());
						((XAlien) NearPage.this.getContext()).popupPage(spage, true);
						
						String loginId =Configure.getLoginUid();
						spage.callMethod("setData", loginId,data.userId);
					}
					}
				break;
			case R.id.add_attention:
				if (ViewOnClickAction.viewOnClick(R.integer.遇见_附近页_加关注)) {					
				IPage ipage = PageLoader.loadPage(1280205, NearPage.this.getContext());
				((XAlien) NearPage.this.getContext()).popupPage(ipage);
				// Passes the row data, its position and the current follow state to the loaded
				// page.
				ipage.callMethod("getdatafromitem",data,position,data.attention_state);
				}
				break;
			}
		}
		
	}

	GetDataTask mDataTask = null;
	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<foodieData>> {
		double mLon;
		double mLat;
		int mRang;

		GetDataTask(double lon, double lat) {
			mLon = lon;
			mLat = lat;
			mRang = 50000;
		}

		@Override
		protected ArrayList<foodieData> doInBackground(Void... arg0) {
			ArrayList<foodieData> data = null;
			JSONObject postJson = new JSONObject();
			try {
				postJson.put("page", page);
				postJson.put("page_size", page_size);
				postJson.put("log", mLon);
				postJson.put("lat", mLat);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			data = ServiceUtils.getUserByLocation(postJson);
			return data;
		}

		@Override
		protected void onPostExecute(ArrayList<foodieData> result) {
			// The refresh state and progress dialog end first, so they end on every outcome.
			listView.refreshFinish();
			dialog.dismiss();
			// Null, empty, or a first entry with a nonzero code all count as failure; a first
			// entry with code 3 fails even if more entries follow, and only that case shows its
			// msg as a toast.
			if (result == null || result.size() <= 0 || result.get(0).code != 0) {
				if (result != null && result.size() > 0) {
					if (result.get(0).code != 0) {
						if (pageIsLive) {
							DialogUtils.showToast(mContext, result.get(0).msg, Toast.LENGTH_SHORT, 0);
						}
					}
				}
				// Marks the list as having no more data after any failed fetch.
				listView.setHasMore(false);
				return;
			}
			mUserByLocation.addAll(result);
			// Advanced only here, so a failed request leaves the next pull asking for the same
			// page.
			page++;
			mybaseadapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

	}
	// Cached child views of one near_item row, stored as the row view's tag.
	public final class ViewHolder {
		public ImgScrollerHolder images;
		public TextView username;
		public ImageView sex;
		public TextView level;
		public LinearLayout tag_area;
		public TextView distance;
		public TextView sign;
		public TextView goto_zone;
		public TextView add_attention;
		public TextView say_hello;
		public LinearLayout layout;
		public HorizontalScrollView scbar;
	}

	class Mybaseadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mUserByLocation.size();
		}

		@Override
		public Object getItem(int i) {
			return mUserByLocation.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Item ids are just positions.
			return i;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			// Fresh rows are inflated and their child views cached; recycled rows reuse the cached
			// holder from the tag.
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.near_item, null);
				holder = new ViewHolder();
				holder.images = (ImgScrollerHolder) view.findViewById(R.id.myimgscroll);
				holder.username = (TextView) view.findViewById(R.id.username);
				holder.sex = (ImageView) view.findViewById(R.id.sex);
				holder.distance = (TextView) view.findViewById(R.id.distance);
				holder.sign = (TextView) view.findViewById(R.id.sign);
				holder.say_hello = (TextView) view.findViewById(R.id.say_hello);
				holder.add_attention = (TextView) view
						.findViewById(R.id.add_attention);
				holder.goto_zone = (TextView) view.findViewById(R.id.goto_zone);
				holder.level = (TextView) view.findViewById(R.id.level);
				holder.layout = (LinearLayout) view
						.findViewById(R.id.tags_layout);
				holder.scbar = (HorizontalScrollView) view
						.findViewById(R.id.scbar);
				holder.tag_area = (LinearLayout) view
						.findViewById(R.id.tag_area);
				view.setTag(holder);
				
			} else {
				holder = (ViewHolder) view.getTag();
			}
			view.setId(position);
			holder.images.setImages(mUserByLocation.get(position).imagedata);
			holder.images.setRoundCover(false);
			holder.username.setText(mUserByLocation.get(position).username
					.trim().toString());
			// level must be a decimal integer string, since Integer.parseInt throws on anything
			// else.
			holder.level.setBackgroundResource(BitmapUtil
					.getCCLevelLv(Integer.parseInt(mUserByLocation
							.get(position).level)));
			// Only an exact match after trimming picks the male icon; any other value shows the
			// female one.
			if ("男".equals(mUserByLocation.get(position).sex.trim())) {
				holder.sex.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.user_male_icon));
			} else {
				holder.sex.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.user_female_icon));
			}
			holder.distance.setText(mUserByLocation.get(position).distance
					.toString());
			// A sign that is blank after trimming shows the fixed placeholder text.
			if (mUserByLocation.get(position).sign.trim().toString().length() > 0) {
				holder.sign.setText(mUserByLocation.get(position).sign.trim()
						.toString());
			} else {
				holder.sign.setText("Ta没有态度宣言");
			}
			// Recycled rows keep their horizontal scroll offset, so the tag strip is reset to the
			// start.
			holder.scbar.scrollTo(0, 0);
			if (mUserByLocation.get(position).tags.size() > 0) {
				// Position 0 builds its tags and binds its listeners inline; every other position
				// posts ADD_VIEW, so those tags and listeners are filled in later on the handler.
				if (position == 0 ) {
					holder.layout.removeAllViews();
					for (int i = 0; i < mUserByLocation.get(position).tags.size(); i++) {
						if (i < mUserByLocation.get(position).tags.size()) {
							TextView tagView = new TextView(mContext);
							tagView.setId(i + 1);
							tagView.setGravity(Gravity.CENTER);
							tagView.setTextColor(getResources().getColor(
									R.color.tag_color));
							tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
							tagView.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.tag_bgk));
							tagView.setLines(1);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							if (i == 0) {
								params.setMargins(Utils.getRealPixel(12), 0, 0, 0);
							} else {
								params.setMargins(Utils.getRealPixel(10), 0, 0, 0);
							}
							tagView.setPadding(Utils.getRealPixel(24), 0, Utils.getRealPixel(24), 0);

							tagView.setText(mUserByLocation.get(position).tags
									.get(i).tagName.toString());
							holder.layout.addView(tagView, params);
						}
					}
					setlistener(holder, position);
				}else {
					Message msg = new Message();
					msg.arg1 = position;
					msg.obj = holder;
					msg.what = ADD_VIEW;
					handler.sendMessage(msg);
				}
				holder.tag_area.setVisibility(View.VISIBLE);
			} else {
				// With no tags the area is hidden, but the listeners are still bound here.
				holder.tag_area.setVisibility(View.GONE);
				setlistener(holder, position);
			}
			
			return view;
		}
	}

	class Mylistener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The more button opens another page; back closes this page.
			case R.id.near_top_more:
				IPage iPage = (IPage) PageLoader.loadPage(1280204, mContext);
				((XAlien)mContext).popupPage(iPage);
				break;
			case R.id.back:
				IPage page = NearPage.this;
				XAlien.main.closePopupPage(page);
				break;

			default:
				break;
			}
		}

	}
}

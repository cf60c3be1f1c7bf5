/*
 * Shows two paged lists of users on one page, a match tab and a like tab, each a pull-to-refresh
 * layout around a list whose merge adapter puts a blank strip above the rows. Pulling down or up
 * calls getMatchData or getLikeData, which build a page request on a worker pool and post the
 * result back to the main thread, where it is appended to mMatchData or mLikeData. Both tabs share
 * one page counter and the refreshed and isfirstload flags, so dorefresh must run whenever the
 * active tab changes or a refresh starts. Tapping a tab slides the lists and the underline, and
 * tapping a row opens that user's page.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Workers only build the request and call the service; the lists, flags and page counter are
 * changed only in UI listeners or in the callbacks posted back through mHandler.
 */
public class CupidMatchListPage extends BasePage {
	
	
	TextView default_text;
	ImageView default_icon;
	
    View Topdivider;
	
	TextView like_btn,match_btn,match_bottom_line;
	LinearLayout like_btn_area,match_btn_area;
	
	RelativeLayout topbar;
	ImageView back;
	
	/**
	 * One image loader serves the rows of both adapters and is closed in onClose.
	 */
	private ListViewImgLoader mLoader = new ListViewImgLoader();
	
	LayoutInflater inflater;
	
	MergeAdapter MmergeAdapter,LmergeAdapter;
	MyAdapter adapter;
	MyLAdapter Ladapter;
    
	PullupRefreshListview mMListView,mLListView;
	
    PullRefreshLayout mMRefreshView,mLRefreshView;

	Context mContext;
	/**
	 * Next page to request, shared by both tabs: dorefresh sets it to 1 and each non-empty
	 * response adds one, so after two loads of 10 rows the next request asks for page 3.
	 */
	int page = 1;
	int pagesize = 10;
	boolean isRefresh = false;
	/**
	 * Set by dorefresh; the next non-empty response clears the active list before appending and
	 * then clears this flag, so a refresh replaces rows instead of stacking them.
	 */
	boolean refreshed = false;
	/**
	 * True while no fetch for that list is running; listeners clear it before fetching and the
	 * posted callback sets it back, so repeated pulls don't send duplicate requests.
	 */
	boolean unMlock = true;
	boolean unLlock = true;
	int mType =1 ;
	ArrayList<CupidMatchListData> mMatchData = new ArrayList<CupidMatchListData>();
	ArrayList<CupidMatchListData> mLikeData = new ArrayList<CupidMatchListData>();
	
	/**
	 * Runs the blocking service calls; onClose shuts it down.
	 */
	ExecutorService executorService = Executors.newFixedThreadPool(11);
	/**
	 * Created on the constructing thread, so results posted through it run on that thread's
	 * looper.
	 */
	Handler mHandler = new Handler();
	
	static final int MATCH_LIST = 1;	//配对列表
	static final int LIKE_LIST = 2;	//心过列表
	
	Bitmap bmap;
	
	/**
	 * The two loading flags say which list a finished response may update, and switching tabs
	 * flips them so a response for the tab just left is dropped. isfirstload stays true until a
	 * non-empty page arrives and decides whether an empty result hides the list.
	 */
	boolean matchListIsLoading = true,
			likeListIsLoading = false,
			isfirstload = true;
	public CupidMatchListPage(Context context) {
		super(context);
		this.mContext = context;
		// Decoded once as the placeholder avatar for every row of both lists and recycled in
		// onClose.
		bmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_icon_default_bg);
		init();
		System.out.println("CupidMatchListPage");
	}
	
	/**
	 * Hides or shows the top bar together with its divider.
	 */
	public void setTopbarVisible(boolean visiable) {
		topbar.setVisibility(visiable ? View.VISIBLE : View.GONE);
		Topdivider.setVisibility(visiable ? View.VISIBLE : View.GONE);
	}
	
	private void init() {
		TongJi.add_using_count_id(R.integer.配对成功页);
		inflater = LayoutInflater.from(mContext);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.cupidmatchlist, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(layout, params);
		// The loader is set up before any adapter exists, so the first rows already use these
		// limits.
		mLoader.setMemoryCacheSize(1024*1024);
    	mLoader.setVisibleItemCount(8);
		
		MyListener listener = new MyListener();
		
		topbar = (RelativeLayout)layout.findViewById(R.id.topbar);
		Topdivider = layout.findViewById(R.id.Topdivider);
		
		mMListView = (PullupRefreshListview) layout.findViewById(R.id.match_list);
		mMRefreshView = (PullRefreshLayout) layout.findViewById(R.id.refreshview);
		mLListView = (PullupRefreshListview) layout.findViewById(R.id.match_list_like);
		mLRefreshView = (PullRefreshLayout) layout.findViewById(R.id.refreshview_like);
		
		back = (ImageView)layout.findViewById(R.id.back);
	    back.setOnClickListener(listener);
	    
	    match_btn = (TextView)layout.findViewById(R.id.match_btn);
	    match_btn_area = (LinearLayout)layout.findViewById(R.id.match_btn_area);
	    match_btn_area.setOnClickListener(listener);
	    match_bottom_line = (TextView)layout.findViewById(R.id.match_bottom_line);
	    // The tab underline is set to a scaled height of 4; its horizontal position is driven only
	    // by the tab animations.
	    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) match_bottom_line.getLayoutParams();
		params1.height = Utils.getRealPixel2(4);
		match_bottom_line.setLayoutParams(params1);
	    like_btn = (TextView)layout.findViewById(R.id.like_btn);
	    like_btn_area = (LinearLayout)findViewById(R.id.like_btn_area);
	    like_btn_area.setOnClickListener(listener);
	    
	    default_text = (TextView) layout.findViewById(R.id.default_text);
	    default_icon = (ImageView) layout.findViewById(R.id.default_icon);
	    
		// In the match tab, paging is reset only when no match fetch is running, and a new fetch
		// starts only then; a pull during a running fetch just waits for that fetch's callback to
		// stop the spinner. In the like tab this listener resets and fetches without checking
		// unLlock.
		mMRefreshView.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 下拉刷新动作在此

				mMRefreshView.setRefreshing(true);
				if(mType != MATCH_LIST || unMlock)
					dorefresh();
				if(mType == MATCH_LIST){
					if(unMlock){
						unMlock = false;
						getMatchData();
					}
				}else{
					getLikeData();
				}
				
					
			}

			@Override
			public void downHight(float hight) {
			}
		});
		
		// Same flow as the match listener, but each tab checks its own lock, so a pull while that
		// tab's fetch runs resets nothing.
		mLRefreshView.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 下拉刷新动作在此

				mLRefreshView.setRefreshing(true);
				if(mType == MATCH_LIST ? unMlock : unLlock)
					dorefresh();
				if(mType == MATCH_LIST){
					if(unMlock){
						unMlock = false;
						getMatchData();
					}
				}else{
					if(unLlock){
						unLlock = false;
						getLikeData();
					}
				}
			}

			@Override
			public void downHight(float hight) {
			}
		});
		
		// Each list's first row is a blank strip of scaled height 20, followed by the adapter
		// rows; the item click listeners subtract one for it.
		MmergeAdapter = new MergeAdapter();
		LmergeAdapter = new MergeAdapter();
		LinearLayout MtopBlank = new LinearLayout(mContext);
		MtopBlank.setBackgroundColor(0xfff0f0f0);
		LinearLayout LtopBlank = new LinearLayout(mContext);
		LtopBlank.setBackgroundColor(0xfff0f0f0);
		
		AbsListView.LayoutParams tparams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.getRealPixel(20));
		MtopBlank.setLayoutParams(tparams);
		LtopBlank.setLayoutParams(tparams);
		MmergeAdapter.addView(MtopBlank);
		LmergeAdapter.addView(LtopBlank);
		
		adapter = new MyAdapter();
		Ladapter = new MyLAdapter();
		MmergeAdapter.addAdapter(adapter);
		LmergeAdapter.addAdapter(Ladapter);
		// Load-more does not call dorefresh, so the request uses the current page value and
		// appends.
		mMListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			@Override
			public void onPullupRefresh() {
				if (mType == MATCH_LIST) {
					if (unMlock) {
						unMlock = false;
						getMatchData();
						System.out.println("mMListView.setPullupRefreshListener");
					}
					
				} else {
					getLikeData();
				}
				// Called after the request is submitted, whether or not a fetch actually started.
				mMListView.isLoadingMore();
			}
		});
		
		mLListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			
			@Override
			public void onPullupRefresh() {
				if (mType == MATCH_LIST) {
					if (unMlock) {
						unMlock = false;
						getMatchData();
					}
				} else {
					if (unLlock ) {
						unLlock = false;
						getLikeData();
						System.out.println("mLListView.setPullupRefreshListener");
					}
					
				}
				mLListView.isLoadingMore();
			}
		});
		
		mMListView.setAdapter(MmergeAdapter);
		mLListView.setAdapter(LmergeAdapter);
		mMListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第一项是顶部空白
				position -= 1;
				// With the strip at position 0, a tap at position 3 maps to mMatchData index 2;
				// taps on the strip or past the data are ignored.
				if(position < 0 || mMatchData.size() <= 0 || position >= mMatchData.size() ) 
					return;
				
				if(!ViewOnClickAction.viewOnClick(R.integer.配对成功页_点击进入个人空间))	return;
				if(mType == MATCH_LIST){
					// Clears the tapped row's red spot at once; the data's is_unread value is not
					// changed, so a rebind can show it again.
					ImageView label = (ImageView)view.findViewById(R.id.red_label);
					if(label != null)
						label.setBackgroundResource(0);
				}
				
				// The page is shown first and then given the user id through setData.
				IPage page = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
				AppContext.popup(page);
				page.callMethod("setData", mMatchData.get(position).user_id);
			}
			
		});
		mLListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				position -= 1;
				// Same mapping as the match list: one is subtracted for the blank strip, and
				// out-of-range taps are ignored. This list has no unread spot to clear.
				if(position < 0 || mLikeData.size() <= 0 || position >= mLikeData.size()) 
					return;
				
				if(!ViewOnClickAction.viewOnClick(R.integer.心过列表_点击进入个人空间))	return;
				
				IPage page = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
				AppContext.popup(page);
				page.callMethod("setData", mLikeData.get(position).user_id);
			}
			
		});
		
	}
	/**
	 * 设置返回按钮是否可见
	 * @param visibility
	 */
	public void setBackBtnVisible(boolean visibility) {
		// INVISIBLE keeps the button's space, so the top bar layout does not shift.
		back.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Resets paging for the active tab: the next request asks for page 1, the next non-empty
	 * response replaces that tab's rows, and load-more is enabled again. It starts no fetch
	 * itself.
	 */
	protected void dorefresh() {
		page = 1;
		refreshed = true;
		if(mType == MATCH_LIST){
			mMListView.setHasMore(true);
		}else{
			mLListView.setHasMore(true);
		}
		isfirstload = true;
		isRefresh = false;
	}
	
	/**
	 * Handles the back button and the two tab areas; a tap on the tab already shown does nothing.
	 */
	class MyListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			mContext.getResources().getDrawable(R.drawable.cupid_deadlines);
			switch (v.getId()) {
			case R.id.back:
				AppContext.close(CupidMatchListPage.this);
				break;
			case R.id.match_btn_area:
				// Clears the empty-state text until the slide ends, shows the match list, points
				// responses at it, resets paging and recolors the tabs. No fetch starts here; rows
				// already in mMatchData stay until the next load replaces them.
				if(mType != MATCH_LIST){
					TongJi.add_using_count_id(R.integer.遇见_丘比特_配对成功页);
					doAnimationback();
					default_text.setText("");
					default_icon.setImageResource(0);
					mMRefreshView.setVisibility(View.VISIBLE);
					mLRefreshView.setVisibility(View.GONE);
					matchListIsLoading = true;
					likeListIsLoading = false;
					mType = MATCH_LIST;
					dorefresh();
					match_btn.setTextColor(0xff96a8d0);
					like_btn.setTextColor(0xff666666);
					mMListView.reMoveLoadText();
				}
				break;
			case R.id.like_btn_area:
				// Mirror of the match switch for the like list, including the paging reset with no
				// fetch.
				if(mType != LIKE_LIST){
					TongJi.add_using_count_id(R.integer.遇见_丘比特页_心过);
					doAnimation();
					default_text.setText("");
					default_icon.setImageResource(0);;
					mMRefreshView.setVisibility(View.GONE);
					mLRefreshView.setVisibility(View.VISIBLE);
					matchListIsLoading = false;
					likeListIsLoading = true;
					mType = LIKE_LIST;
					dorefresh();
					like_btn.setTextColor(0xff96a8d0);
					match_btn.setTextColor(0xff666666);
					mLListView.reMoveLoadText();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Binds mMatchData rows: a red spot when is_unread is "1", the female icon when sex is "女" and
	 * the male icon otherwise, and a badge when kol is "1".
	 */
	class MyAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return mMatchData.size();
		}

		@Override
		public Object getItem(int position) {
			return mMatchData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = inflater.inflate(R.layout.match_list_items, null);
				holder.pic = (RoundedImageView) convertView.findViewById(R.id.pic);
				
				holder.username = (TextView) convertView.findViewById(R.id.username);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.label = (ImageView) convertView.findViewById(R.id.red_label);
				
				holder.sex = (ImageView) convertView.findViewById(R.id.sex);
				holder.master_sign = (ImageView) convertView.findViewById(R.id.master_sign);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row remembers the URL it last showed; the placeholder and a new download
			// happen only when that differs from this item's avatar, so rebinding the same item
			// doesn't flash the placeholder.
			if(holder.picUrl == null || !holder.picUrl.equals(mMatchData.get(position).avatar)){
				holder.pic.setImageBitmap(bmap);
				setimagedata(mMatchData.get(position).avatar,holder.pic,true);
			}
			holder.username.setText(""+mMatchData.get(position).nickname);
			holder.date.setText("" + mMatchData.get(position).time);
			
			if("1".equals(mMatchData.get(position).is_unread)){
				holder.label.setBackgroundResource(R.drawable.notification_red_spot);
			}else{
				holder.label.setBackgroundResource(0);
			}
			holder.picUrl = mMatchData.get(position).avatar;
			if("女".equals(mMatchData.get(position).sex)){
				holder.sex.setBackgroundResource(R.drawable.user_female_icon);
			}else{
				holder.sex.setBackgroundResource(R.drawable.user_male_icon);
			}
			
			if("1".equals(mMatchData.get(position).kol)){
				holder.master_sign.setVisibility(View.VISIBLE);
			}else{
				holder.master_sign.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	
	/**
	 * Binds mLikeData rows the same way as MyAdapter, minus the unread spot, using the like row
	 * layout.
	 */
	class MyLAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return mLikeData.size();
		}

		@Override
		public Object getItem(int position) {
			return mLikeData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.like_list_items, null);
				holder.pic = (RoundedImageView) convertView.findViewById(R.id.pic);
				holder.username = (TextView) convertView.findViewById(R.id.username);
				holder.sex = (ImageView) convertView.findViewById(R.id.sex);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.master_sign = (ImageView) convertView.findViewById(R.id.master_sign);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(holder.picUrl == null || !holder.picUrl.equals(mLikeData.get(position).avatar)){
				holder.pic.setImageBitmap(bmap);
				setimagedata(mLikeData.get(position).avatar,holder.pic,true);
			}
			holder.username.setText(""+mLikeData.get(position).nickname);
			holder.picUrl = mLikeData.get(position).avatar;
			if("女".equals(mLikeData.get(position).sex)){
				holder.sex.setBackgroundResource(R.drawable.user_female_icon);
			}else{
				holder.sex.setBackgroundResource(R.drawable.user_male_icon);
			}
			holder.date.setText("" + mLikeData.get(position).time);
			if("1".equals(mLikeData.get(position).kol)){
				holder.master_sign.setVisibility(View.VISIBLE);
			}else{
				holder.master_sign.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	/**
	 * picUrl holds the avatar URL last bound to this row and drives the reload check in both
	 * adapters.
	 */
	class ViewHolder{
		RoundedImageView pic;
		TextView username;
		TextView date;
		ImageView master_sign;
		ImageView label;
		ImageView sex;
		String picUrl = "";
	}
	
	/**
	 * Requests the current page on the worker pool and hands the result to the main thread. page
	 * is read when the task runs, not when it is submitted.
	 */
	void getMatchData() {
		executorService.submit(new Runnable() {
			
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("page", page);
					System.out.println("page---" + "" + page);
					postJson.put("page_size", pagesize);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Blocking call; a null result is treated as a network failure below.
				final ArrayList<CupidMatchListData> mDatas = ServiceUtils.getMatchlistdata(postJson);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// onClose sets mContext to null, so a callback that runs after closing
						// stops here.
						if (mContext == null) return;
						// The lock is released and the spinners stop even when the result is
						// dropped below.
						unMlock = true;
						mMRefreshView.setRefreshing(false);
						mMListView.refreshFinish();
						// The result is used only while the match list is the loading target;
						// otherwise it is dropped and page is left unchanged.
						if (matchListIsLoading == true) 
						if (mDatas != null && mDatas.size() > 0) {
							
							if (refreshed) {
								mMatchData.clear();
								refreshed = false;
							}
							
							isfirstload = false;
							// Advances only on a non-empty page, so a failed request is retried
							// with the same page number.
							page++;
							NotificationDataUtils.getInstance().setCupidRead();
							mMatchData.addAll(mDatas);
							MmergeAdapter.notifyDataSetChanged();
							
						} else {
							if(mDatas == null){
								DialogUtils.showToast(mContext, "当前网络不给力，请稍后再试", 0, 0);
							}
							if(isfirstload  && mMatchData.size() <= 0)
								mMRefreshView.setVisibility(View.GONE);
							mMListView.setHasMore(false);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Same flow as getMatchData, but against the like list, its lock and its loading flag, and
	 * without the notification call.
	 */
	void getLikeData() {
		executorService.submit(new Runnable() {
			
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("page", page);
					System.out.println("page---" + "" + page);
					postJson.put("page_size", pagesize);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final ArrayList<CupidMatchListData> mDatas = ServiceUtils.getLikelistdata(postJson);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (mContext == null) return;
						unLlock = true;
						mLRefreshView.setRefreshing(false);
						mLListView.refreshFinish();
						if (likeListIsLoading == true) {

							if (mDatas != null && mDatas.size() > 0) {
								
								if (refreshed) {
									mLikeData.clear();
									refreshed = false;
								}
								isfirstload = false;
								page++;
								mLikeData.addAll(mDatas);
								LmergeAdapter.notifyDataSetChanged();

							} else {
								if(mDatas == null)
									DialogUtils.showToast(mContext, "当前网络不给力，请稍后再试", 0, 0);
								if( isfirstload && mLikeData.size() <= 0)
									mLRefreshView.setVisibility(View.GONE);
								mLListView.setHasMore(false);
							}
						}
					}
				});
			}
		});
	}
	 
	/**
	 * Passes the URL, 150 and a listener to the loader, keyed by the view's hash code; a null URL
	 * leaves the current bitmap. The result is applied only when the finished URL equals this
	 * call's URL, and it is rounded first when isround is true.
	 */
	public void setimagedata(final String imgUrl,final ImageView img,final boolean isround) {
		if(imgUrl != null){
			mLoader.loadImage(img.hashCode(), imgUrl, 150, new DnImg.OnDnImgListener() {

				@Override
				public void onProgress(String url, int downloadedSize, int totalSize) {
					
				}

				@Override
				public void onFinish(String url, String path, Bitmap bmp) {
					
					if(imgUrl.equals(url)){
						if(isround){
							Bitmap rounbmp= BitmapUtil.toRoundBitmap(bmp);
							img.setImageBitmap(rounbmp);
						}else{
							img.setImageBitmap(bmp);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Over 500 ms, the like list slides in from the right while the match list slides out to the
	 * left, both using the match view's current width. Neither keeps its end transform, so the
	 * visibility set by the click handler decides the final state. When the like slide ends, the
	 * empty-state text and icon are set and the list's load text is shown.
	 */
	void doAnimation(){
		int w = mMRefreshView.getWidth();
		TranslateAnimation animation = new TranslateAnimation(w, 0, 0, 0);
		animation.setDuration(500);// 设置动画持续时间
		animation.setFillAfter(false);
		mLRefreshView.startAnimation(animation); //给列表添加动画效果
		TranslateAnimation animation2 = new TranslateAnimation(0, -w, 0, 0);
		animation2.setDuration(500);// 设置动画持续时间
		animation2.setFillAfter(false);
		mMRefreshView.startAnimation(animation2); //给列表添加动画效果
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				default_text.setText("你还没有心过别人");
				default_icon.setImageResource(R.drawable.like_icon);
				mLListView.setLoadTexVISI();
			}
		});
		// The underline moves a scaled 211 to the right and keeps that position, so it stays under
		// the like tab.
		TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, Utils.getRealPixel(211), Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);  
		ta.setDuration(500);  
		ta.setFillAfter(true);
		match_bottom_line.startAnimation(ta);
	}
	
	/**
	 * Reverse of doAnimation: the match list slides back in from the left, the underline returns
	 * to 0, and the match empty-state text is set when the slide ends.
	 */
	void doAnimationback(){
		int w = mMRefreshView.getWidth();
		TranslateAnimation animation = new TranslateAnimation(0, w, 0, 0);
		animation.setDuration(500);// 设置动画持续时间
		animation.setFillAfter(false);
		mLRefreshView.startAnimation(animation); //给列表添加动画效果
		TranslateAnimation animation1 = new TranslateAnimation(-w, 0, 0, 0);
		animation1.setDuration(500);// 设置动画持续时间
		animation1.setFillAfter(false);
		mMRefreshView.startAnimation(animation1); //给列表添加动画效果
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				default_text.setText("你还没有合拍的人");
				default_icon.setImageResource(R.drawable.match_icon);
			}
		});
		TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, Utils.getRealPixel(211), Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);  
		ta.setDuration(500);  
		ta.setFillAfter(true);
		match_bottom_line.startAnimation(ta);
	}
	
	/**
	 * Releases the placeholder and loader, stops the workers and drops queued callbacks, then sets
	 * mContext to null so any callback already running returns early.
	 */
	@Override
	public void onClose() {
		if(bmap != null)
			bmap.recycle();
		mLoader.close();
		// shutdownNow interrupts running fetches and discards queued ones, and
		// removeCallbacksAndMessages drops results already posted but not yet run.
		executorService.shutdownNow();
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
        }
		mContext = null;
		super.onClose();
	}
	
}

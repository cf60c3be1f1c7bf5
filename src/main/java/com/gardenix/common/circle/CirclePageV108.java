/*
 * Builds a circle home page whose scrolling list has a header row, showing the user's circles as a
 * row of tiles, followed by hot posts loaded one page at a time. A bottom navigation bar sits
 * under the list. Cached circles and posts are shown first. Circles are then fetched by
 * GetMyQuanDataTask at construction and on circle events, and posts by getListData on pull-down
 * refresh or pull-up load. Shared flags coordinate this: unlock allows one posts request at a
 * time, Refreshed and getcache make the next successful response replace the list instead of
 * appending, and withoutCircle with hasCache decide which circle list setquanList draws.
 */
package com.gardenix.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.XAlien;
import com.gardenix.common.meetpage.CircleTopicListAdapter;
import com.gardenix.common.meetpage.HomePageNavigationBar;
import com.gardenix.common.mergeadapter.MergeAdapter;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.ctrls.PullupRefreshListview;
import com.gardenix.ctrls.RefreshableView;
import com.gardenix.ctrls.RoundedImageView;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CirclePageV108 extends BasePage {

	LayoutInflater mInflater;
	PullupRefreshListview listView;
	ListAdapter mListAdapter;
	private HomePageNavigationBar mTabGroup;
	LinearLayout baselayout;
	LinearLayout toplayout;
	RefreshableView refreshableView;
	TextView allcircle;
	LinearLayout myQuanList;
	TextView createcircle;
	MergeAdapter mMergeAdapter;
	TextView to_all_circle;
	LinearLayout default_layout;
	
	ArrayList<CircleInfo.CirclePageInfo> mMyQuanData = new ArrayList<CircleInfo.CirclePageInfo>();
	ArrayList<CircleTopicListAdapter.CircleTopicItemInfo> mThreadData = new ArrayList<CircleTopicListAdapter.CircleTopicItemInfo>();
	
	private ListViewImgLoader mLoader = new ListViewImgLoader();
	/**
	 * page is the next posts page to request; it starts at 1, is reset by dorefresh and grows by
	 * one after each non-empty response. firstIndex tracks the first visible list position for the
	 * tab-2 scroll.
	 */
	int page = 1, pagesize = 10, firstIndex = 0;
	/**
	 * unlock is false while a posts request is in flight. getcache stays true until the first
	 * non-empty network page arrives, so cached posts are replaced rather than appended.
	 * withoutCircle is true when the server gave no circles, and hasCache records whether the
	 * cached circle list is non-empty.
	 */
	boolean unlock = true, isRefresh = false, Refreshed = false, getcache = true, withoutCircle = true, hasCache = true;
	Context mContext;
	/**
	 * Created on the constructing thread, so posts results handed to it from the worker thread run
	 * there.
	 */
	Handler mHandler = new Handler();
	
	
	
	public CirclePageV108(Context context) {
		super(context);
		mContext = context;
		initData();
	}
	
	
	private void initData()
	{
		mInflater = LayoutInflater.from(mContext);
		baselayout = (LinearLayout) mInflater.inflate(R.layout.circle_base_content, null);
		// toplayout is never added to the view tree directly; setListview makes it the first row
		// of the merge adapter.
		toplayout = (LinearLayout) mInflater.inflate(R.layout.circle_top, null);
		
		android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		this.addView(baselayout, lp);
		
		// The memory cache limit is 1024*1024, i.e. 1,048,576.
		mLoader.setMemoryCacheSize(1024*1024);
		mLoader.setVisibleItemCount(12);
		
		myQuanList = (LinearLayout) toplayout.findViewById(R.id.myQuanList);
		default_layout = (LinearLayout) toplayout.findViewById(R.id.default_layout);
		allcircle = (TextView) baselayout.findViewById(R.id.allcircle);
		allcircle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TongJi.add_using_count_id(R.integer.圈子首页_全部圈子);
				IPage iPage = PageLoader.loadPage(1280, mContext);
				XAlien.main.popupPage(iPage, true);
			}
		});
		createcircle = (TextView) baselayout.findViewById(R.id.createcircle);
		createcircle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!ViewOnClickAction.viewOnClick(R.integer.圈子首页_创建圈子))
					return;
				IPage iPage = PageLoader.loadPage(1280085, mContext);
				XAlien.main.popupPage(iPage, true);
			}
		});
		
		refreshableView = (RefreshableView) baselayout.findViewById(R.id.refreshview);
		refreshableView.setRefreshListener(new RefreshableView.RefreshListener() {
			
			@Override
			public void onRefresh(RefreshableView view) {
				if(unlock){
					// dorefresh must run before getListData, because the worker reads page when it
					// runs, and the reset to 1 makes the refresh request page 1.
					dorefresh();
					unlock = false;
					getListData();
					new GetMyQuanDataTask().execute();
				}
				
			}
			
			@Override
			public void onDownHeight(int hight) {
				
			}
		});
		
		to_all_circle = (TextView) toplayout.findViewById(R.id.to_all_circle);
		to_all_circle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TongJi.add_using_count_id(R.integer.圈子_看看有哪些圈子);
				IPage iPage = PageLoader.loadPage(1280, mContext);
				XAlien.main.popupPage(iPage, true);
			}
		});
		
		// setListview must come before getcacheinfo, which calls mListAdapter.notifyDataSetChanged
		// and would fail on a null adapter.
		setListview();
		setBottomBar();
		getcacheinfo();
		initEventListener();
		new GetMyQuanDataTask().execute();
		
	}
	
	private void initEventListener() {
		// All three circle events are handled the same way: redraw from the cache, then fetch the
		// circle list again.
		Event.addListener(new Event.OnEventListener() {
			
			@Override
			public void onEvent(EventId event, Object[] params) {
				if(event == EventId.REFRESH_CIRCLE_LIST){
					getcacheinfo();
					new GetMyQuanDataTask().execute();
				}
				
				if(event == EventId.JOIN_REFRESH_CIRCLE){
					getcacheinfo();
					new GetMyQuanDataTask().execute();
				}
				
				if(event == EventId.QUIT_REFRESH_CIRCLE){
					getcacheinfo();
					new GetMyQuanDataTask().execute();
				}
			}
		});
	}


	/**
	 * Cached posts are applied only while getcache is true, so they never overwrite a page already
	 * loaded from the network. A cached circle list with null infos becomes an empty list and sets
	 * hasCache false; a non-empty one clears withoutCircle. withoutCircle is never set back to
	 * true here.
	 */
	private void getcacheinfo(){
		ArrayList<CircleTopicListAdapter.CircleTopicItemInfo> temp = ServiceUtils.getCacheHotPostsListInfo();
		if(temp!=null && getcache){
			mThreadData = temp;
			mListAdapter.notifyDataSetChanged();
		}
		CircleInfo.NCirclePageInfo cacheInfo = ServiceUtils.getCacheMyCirclePageData();
		if(cacheInfo!=null){
			mMyQuanData = cacheInfo.infos != null ? (ArrayList<CircleInfo.CirclePageInfo>) cacheInfo.infos
					: new ArrayList<CircleInfo.CirclePageInfo>();
			if(mMyQuanData!=null && mMyQuanData.size()>0){
				withoutCircle = false;
				hasCache = true;
			}else{
				hasCache = false;
			}
			setquanList();
		}
	}
	
private void setBottomBar() {
		
		mTabGroup = new HomePageNavigationBar(mContext);
		// Tab 2 is this page; the listener below handles a repeat tap on it by scrolling to the
		// top.
		mTabGroup.setCheckById(2);
		mTabGroup.setAutoChangeBtnState(false);
		
		mTabGroup.setOnCheckLinster(new HomePageNavigationBar.onCheckListener() {
			
			@Override
			public void onChecked(int checkedId) {
				switch(checkedId){
				case 0 :
					XAlien.main.openMeetPage();
					break;
				case 1 :
					XAlien.main.openFriendPage();
					break;
				// With firstIndex 40 the list jumps to row 10 and then animates ten rows up; with
				// firstIndex 5 it animates from row 5.
				case 2 :
					// jump closer first so the smooth scroll back to the top stays short
					if(firstIndex>=10)
						listView.setSelection(10);
					listView.smoothScrollToPosition(0);
					break;
				case 3 :
					XAlien.main.openChatListPage();
					break;
				case 4 :
					XAlien.main.openMePage();
					break;
				}
			}
		});
		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel(100));
		mTabGroup.setLayoutParams(ll_lp);
		baselayout.addView(mTabGroup);
		
	}
	
	/**
	 * setHasMore(true) re-enables pull-up loading after an empty response had turned it off.
	 * Refreshed makes the next non-empty page clear the old posts.
	 */
	protected void dorefresh() {
		page = 1;
		Refreshed = true;
		listView.setHasMore(true);
		isRefresh = false;
		
	}
	
	/**
	 * When withoutCircle is set, the current list is dropped and refilled from the cache if
	 * hasCache is true, so a failed or empty fetch still shows cached circles. Otherwise the list
	 * stays empty and the default layout is shown instead of allcircle. Every call rebuilds all
	 * tiles, each 200 by 260 with a right margin of 20.
	 */
	private void setquanList(){
		if(withoutCircle){
			mMyQuanData.clear();
			if(hasCache){
				CircleInfo.NCirclePageInfo cacheInfo = ServiceUtils.getCacheMyCirclePageData();
				if(cacheInfo != null && cacheInfo.infos != null)
					mMyQuanData = (ArrayList<CircleInfo.CirclePageInfo>) cacheInfo.infos;
			}

		}
		if(mMyQuanData.size() > 0){
			allcircle.setVisibility(View.VISIBLE);
			default_layout.setVisibility(View.INVISIBLE);
		}else {
			default_layout.setVisibility(View.VISIBLE);
			allcircle.setVisibility(View.INVISIBLE);
		}
		myQuanList.removeAllViews();
		for(int i=0; i<mMyQuanData.size(); i++){
			LinearLayout items = (LinearLayout) mInflater.inflate(R.layout.circle_gridview_items, null);
			RoundedImageView icon = (RoundedImageView) items.findViewById(R.id.quan_icon);
			setimagedata(mMyQuanData.get(i).circle_img_path, icon);
			icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			TextView name = (TextView) items.findViewById(R.id.quan_name);
			name.setText(mMyQuanData.get(i).circleName);
			LinearLayout.LayoutParams lp_items = 
					new LinearLayout.LayoutParams(Utils.getRealPixel(200),Utils.getRealPixel(260));
			items.setMinimumHeight(Utils.getRealPixel(260));
			lp_items.rightMargin= Utils.getRealPixel(20);
			myQuanList.addView(items, lp_items);
			// Copied into a final local so each tile's listener opens its own circle.
			final int position=i;
			items.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A 50 ms fade from full to 0.6 opacity gives tap feedback. The circle page
					// opens only when the fade ends, and callMethod passes it the circle id after
					// it is popped up.
					AlphaAnimation alpha = new AlphaAnimation(1f, 0.6f);
					alpha.setDuration(50);
					alpha.setFillAfter(false);
					alpha.setInterpolator(new DecelerateInterpolator());
					v.startAnimation(alpha);
					alpha.setAnimationListener(new Animation.AnimationListener(){

						@Override
						public void onAnimationEnd(Animation animation) {
							TongJi.add_using_count_id(R.integer.圈子首页_我的圈子);
							IPage iPage = PageLoader.loadPage(1280091, getContext());
							((XAlien) getContext()).popupPage(iPage, true);
							iPage.callMethod("getCircleId", mMyQuanData.get(position).circle_page_id);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}

						@Override
						public void onAnimationStart(Animation animation) {
							
						}});
				}
			});
			
		}
	}

	private void setListview(){
		listView = (PullupRefreshListview) baselayout.findViewById(R.id.listview);
		mListAdapter = new ListAdapter();
		mMergeAdapter = new MergeAdapter();
		// The header is added first, so it is row 0 and posts occupy rows 1 to n of the list.
		mMergeAdapter.addView(toplayout);
		mMergeAdapter.addAdapter(mListAdapter);
		listView.setAdapter(mMergeAdapter);
		 initListener(mContext);
		setitemclick();
		
		listView.setCustomOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstIndex = firstVisibleItem;
			}
		});
		
	}
	
	private void setitemclick(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the top layout added to the merge adapter
				if(position > 0 && position <= mThreadData.size()){
					TongJi.add_using_count_id(R.integer.圈子_热门贴);
					IPage iPage = PageLoader.loadPage(1280105, mContext);
					XAlien.main.popupPage(iPage, true);
					// Row positions are one past the data index; tapping row 3 opens
					// mThreadData.get(2).
					iPage.callMethod("getThreadID", mThreadData.get(position-1).thread_id);
				}
				
			}
		});
	}
	
	/**
	 * Runs the request on a new thread and hands the result to mHandler. In every case the result
	 * ends both refresh indicators and sets unlock back to true. A non-empty page is appended,
	 * after a clear when Refreshed or getcache is set, and page then advances. For example, after
	 * page 1 returns 10 posts, page becomes 2 and the next pull-up appends page 2. A null or empty
	 * result instead turns off further pull-up loading.
	 */
	private void getListData(){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("page", page);
					postJson.put("page_size", pagesize);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final ArrayList<CircleTopicListAdapter.CircleTopicItemInfo> data = ServiceUtils.getHotPostsListInfo(postJson);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						refreshableView.finishRefresh(true);
						listView.refreshFinish();
						unlock=true;
						
						if(data!=null&&data.size()>0){
							if(Refreshed){
								mThreadData.clear();
								Refreshed = false;
							}
							if(getcache){
								mThreadData.clear();
								getcache = false;
							}
							mThreadData.addAll(data);
							mListAdapter.notifyDataSetChanged();
							page++;
						}else{
							listView.setHasMore(false);
						}
						
					}
				});
			}
		}).start();
	}
	
	public void initListener(Context context) {
		// Loads the next page only when no posts request is pending; unlock is cleared before the
		// request starts so repeated pulls are ignored.
		listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			
			@Override
			public void onPullupRefresh() {
				if(unlock){
					unlock = false;
					getListData( );
					listView.isLoadingMore();
				}
				
			}
		});
	}
	
	/**
	 * picUrlc and picUrlq remember the URLs last loaded into the content picture and circle icon.
	 * A recycled row with the same URL skips reloading. Both start empty, so the first bind always
	 * loads.
	 */
	class ViewHolder{
		TextView title, text1, text2;
		ImageView content_pic; 
		RoundedImageView quan_icon;
		String picUrlc = "", picUrlq = "";
	}
	
	class ListAdapter  extends BaseAdapter{

		@Override
		public int getCount() {
			return mThreadData.size();
		}

		@Override
		public Object getItem(int position) {
			return mThreadData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = (LinearLayout) mInflater.inflate(R.layout.circle_listview_items, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				holder.content_pic = (ImageView) convertView.findViewById(R.id.content_pic);
				holder.quan_icon = (RoundedImageView) convertView.findViewById(R.id.list_quan_icon);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.title.setText(mThreadData.get(position).circleNote_title);
			holder.text1.setText(mThreadData.get(position).come_from);
			holder.text2.setText(mThreadData.get(position).view_count);
			// The picture is shown only when the first content image has a non-empty URL.
			// Otherwise it is made INVISIBLE, which keeps its space in the row.
			if(mThreadData.get(position).content_img.size()>0 
					&& (mThreadData.get(position).content_img.get(0).url!=null)
					&& mThreadData.get(position).content_img.get(0).url.length()>0){
				
				// only reload when the recycled view showed a different picture
				if(!holder.picUrlc.equals(mThreadData.get(position).content_img.get(0).url)){
					holder.content_pic.setBackgroundColor(0xffd2d2d2);
					holder.content_pic.setImageBitmap(null);
					setimagedata(mThreadData.get(position).content_img.get(0).url, holder.content_pic);
				}
				holder.picUrlc = mThreadData.get(position).content_img.get(0).url;
				holder.content_pic.setVisibility(View.VISIBLE);
			}else{
				holder.content_pic.setBackgroundColor(0xffd2d2d2);
				holder.content_pic.setVisibility(View.INVISIBLE);
			}
			
			// The circle icon uses the same URL check. With no icon URL only the default
			// background is set.
			if(mThreadData.get(position).quan_icon!=null && mThreadData.get(position).quan_icon.length()>0){
				if(!holder.picUrlq.equals(mThreadData.get(position).quan_icon)){
					holder.quan_icon.setBackgroundResource(R.drawable.avatar_icon_default_bg);
					holder.quan_icon.setImageBitmap(null);
					setimagedata(mThreadData.get(position).quan_icon, holder.quan_icon);
				}
				holder.picUrlq = mThreadData.get(position).quan_icon;
			}else{
				holder.quan_icon.setBackgroundResource(R.drawable.avatar_icon_default_bg);
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * A null URL is ignored. Loads are keyed by the ImageView's hashCode. The finished bitmap is
	 * set only when its URL equals the one this call asked for.
	 */
	public void setimagedata(final String imgUrl, final ImageView imageView){
		if(imgUrl != null) {
			mLoader.loadImage(imageView.hashCode(), imgUrl, 300, new DnImg.OnDnImgListener() {

				@Override
				public void onProgress(String url, int downloadedSize, int totalSize) {
					
				}

				@Override
				public void onFinish(String url, String file, Bitmap bmp) {

					if (imgUrl.equals(url)) {
						imageView.setImageBitmap(bmp);
					}
				}
			});
		}
	}
	
	/**
	 * Fetches the whole circle list in one request, page 1 with a page size of 1000. Any exception
	 * yields null.
	 */
	class GetMyQuanDataTask extends AsyncTask<Void, Void, CircleInfo.NCirclePageInfo> {

		@Override
		protected CircleInfo.NCirclePageInfo doInBackground(Void... params) {
			CircleInfo.NCirclePageInfo nMycirlceinfo = null;
			JSONObject postJson = new JSONObject();
			try {
				postJson.put("page", 1);
				postJson.put("page_size", 1000);
				nMycirlceinfo = ServiceUtils.getMyCircleListInfo(postJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return nMycirlceinfo;
		}

		@Override
		protected void onPostExecute(CircleInfo.NCirclePageInfo result) {
			// A non-empty result replaces the circle list. A null or empty result sets
			// withoutCircle, so setquanList falls back to the cache.
			if (result != null && result.infos != null && result.infos.size() > 0) {
				withoutCircle = false;
				mMyQuanData = (ArrayList<CircleInfo.CirclePageInfo>) result.infos;
				setquanList();
				super.onPostExecute(result);
			} else {		
				withoutCircle = true;
				setquanList();
			}
		}

	}
	
	@Override
	public boolean onBack() {
		// Returns true so the back press is consumed after asking to confirm exit.
		XAlien.main.confirmExit(mContext);
		return true;
	}

	
}

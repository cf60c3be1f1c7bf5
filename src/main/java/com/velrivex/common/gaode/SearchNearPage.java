/*
 * Lists places near the device so the user can pick one. On construction it gets a fix and a city
 * from LocationReader, then pages through an AMap POI search within 5000 m of that point,
 * appending each page to mLists behind a merge adapter and loading more on pull-up. The first page
 * is prefixed with a row for the city and, when setCurPositionInfo supplied one, a row for the
 * previously chosen place. Picking a row, or a result from the pop-up search page, reports it
 * through the registered GetAddressInfoListener and closes this page; isLock and page keep the
 * searches one at a time and in order.
 */
package com.velrivex.common.gaode;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.velrivex.common.friendbytag.PageCloseListener;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.LocationReader;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;
import com.garnefen.circle.XAlien;

import java.util.ArrayList;

/**
 * 搜索地址页面
 */
public class SearchNearPage extends BasePage implements PoiSearch.OnPoiSearchListener{

	LayoutInflater mInflate;
	LinearLayout layout;
	PullupRefreshListview listView;
	RelativeLayout listbgk,titleBar,topbar;
	TextView back;
	FrameLayout search_topbtn;
	MergeAdapter mAdapter;
	ListAdapter aListAdapter;
	GetAddressInfoListener glistener;
	//高德参数
	PoiSearch poiSearch;
	PoiSearch.Query query;
	double mLat,mLon;
	/**
	 * Previously chosen place; hasLastInfo decides whether it becomes the second row and whether
	 * that row is left out of reporting.
	 */
	double mLastLat = 0,mLastLon = 0;
	String mLastName = "",mLastAddress = "";
	boolean hasLastInfo = false;
	/**
	 * POI type filter passed to every query, with types separated by '|'.
	 */
	String searchNearType = "地名地址信息|餐饮服务|生活服务|商务住宅";
	/**
	 * Holds the city string from the location callback; it is used as the search city, as the
	 * first row's title, and is passed to the pop-up search page.
	 */
	String mCurCityCode = "";
	/**
	 * page is the next page number to request and advances only when a page returns results; each
	 * request asks for pagesize entries.
	 */
	int page = 0,pagesize = 20;
	/**
	 * True while a POI search is in flight, so pull-up cannot start an overlapping request.
	 */
	boolean isLock = false;
	/**
	 * Rows shown by ListAdapter and read by position in the item click handler.
	 */
	ArrayList<PoiItem> mLists = new ArrayList<PoiItem>();
	Context mContext;
	
	public SearchNearPage(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	//设置定位数据
	public void setCurPositionInfo(double lat,double lon,String name,String address,boolean hasLastInfo) {
		this.hasLastInfo = hasLastInfo;
		// When hasLastInfo is false, the stored values are left unchanged; a null name or address
		// keeps the previous value, which starts empty.
		if (hasLastInfo) {
			mLastLat = lat;
			mLastLon = lon;
			if (name != null) {
				mLastName = name;
			}
			if (address != null) {
				mLastAddress = address;
			}
		}
	}
	
	//注册回调监听(用来获取地址数据)
	public void setCallBackListener(GetAddressInfoListener getAddressInfoListener) {
		glistener = getAddressInfoListener;
	}

	private void initView() {
		mInflate = LayoutInflater.from(mContext);
		layout = (LinearLayout) mInflate.inflate(R.layout.searchnear,null);
		RelativeLayout.LayoutParams layout_p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(layout, layout_p);
		
		MyListener mLinstener = new MyListener();
		titleBar = (RelativeLayout)layout.findViewById(R.id.titleBar);
		listbgk = (RelativeLayout)layout.findViewById(R.id.listbgk);
		listView = (PullupRefreshListview)layout.findViewById(R.id.search_near_list);
		mAdapter = new MergeAdapter();
		topbar = (RelativeLayout)layout.findViewById(R.id.search_near_topbar);
		aListAdapter = new ListAdapter();
		
		mAdapter.addAdapter(aListAdapter);
		listView.setAdapter(mAdapter);
		
		back = (TextView)layout.findViewById(R.id.back);
		back.setOnClickListener(mLinstener);
		
		search_topbtn = (FrameLayout)topbar.findViewById(R.id.search_topbtn);
		search_topbtn.setOnClickListener(mLinstener);

		// Location and the first search start from the constructor, so they reach the first page
		// only if setCurPositionInfo is called before its results arrive.
		DoLocation();	
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				if (glistener != null && mLists.size() > 0) {
					// Position 1 holds the previous-place row when hasLastInfo is true and its
					// name differs from the city string; picking that row only closes the page and
					// reports nothing.
					if (!hasLastInfo || position != 1
							|| mCurCityCode.equals(mLastName)) {
						String name = mLists.get(position).getTitle();
						String address = "";
						String cityName = mLists.get(position).getCityName();
						String adName = mLists.get(position).getAdName();
						String snippet = mLists.get(position).getSnippet();
						// The address is city plus district plus snippet, with the district
						// dropped when the snippet already equals it: city "A", district "B",
						// snippet "C" gives "ABC", while snippet "B" gives "AB".
						if (snippet.equals(adName)) {
							address = cityName + snippet;
						}else {
							if (adName == null) {
								adName = "";
							}
							address = cityName + adName + snippet;
						}
						glistener.OnComplete(mLists.get(position)
								.getLatLonPoint().getLatitude(), mLists
								.get(position).getLatLonPoint().getLongitude(),
								name, address, 0);
					}
					// Runs for every click while a listener is set and the list is non-empty,
					// whether or not the row was reported.
					AppContext.close(SearchNearPage.this);
				}
			}
		});
	}
	
	/**
	 * 点击事件监听
	 */
	class MyListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				AppContext.close(SearchNearPage.this);
				break;
			case R.id.search_topbtn:
				// The pop-up page receives the city and a listener that forwards its choice with
				// error code 0 and then closes this page too; its close listener reverses the
				// slide that doUpAni does.
				IPage page = PageLoader.loadPage(1280010002, mContext);
				page.callMethod("setCity", mCurCityCode);
				page.callMethod("setCallBackListener",
						new GetAddressInfoListener() {
					@Override
					public void OnComplete(double lat,
							double lon,String name,
							String address,int errorCode) {
						if (glistener != null) {
							glistener.OnComplete(lat, lon, name,
									address, 0);
						}
						AppContext.close(SearchNearPage.this);
					}
				});
				page.callMethod("setPageCloseListener",
						new PageCloseListener() {
					@Override
					public void onPageClose(Object data) {
						doDownAni();
					}
				});
				AppContext.popup(page);
				doUpAni();
				break;
			default:
				break;
			} 
		}
	}
	
	class ViewHolder {
		TextView name,address;
		ImageView checkbox;
	}

	/**
	 * 地点列表适配器
	 */
	class ListAdapter extends BaseAdapter{
		ViewHolder holder;
		
		@Override
		public int getCount() {
			return mLists.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflate.inflate(R.layout.search_near_item_layout, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.poi_field_id);
				holder.address = (TextView) convertView.findViewById(R.id.poi_value_id);
				holder.checkbox = (ImageView) convertView.findViewById(R.id.checkIcon);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(mLists.get(position).getTitle());
			// The check mark marks the row whose title matches the previous place's name.
			if (mLastName.equals(mLists.get(position).getTitle())) {
				holder.checkbox.setVisibility(View.VISIBLE);
			}else {
				holder.checkbox.setVisibility(View.INVISIBLE);
			}
			// Rows with an empty snippet, such as the city row, hide the address line.
			if (mLists.get(position).getSnippet().length() >0) {
				holder.address.setText(mLists.get(position).getSnippet());
				holder.address.setVisibility(View.VISIBLE);
			}else {
				holder.address.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	/**
	 * @category 搜索周边地点
	 */
	private void DoLocation() {
		LocationReader lr = new LocationReader();
		lr.getLocation(mContext, new LocationReader.OnLocationListenerVerCity() {
			@Override
			public void onComplete(double lon, double lat, String City,int errorCode) {
				// Only a successful fix enables searching: the first search starts here and the
				// pull-up listener is attached; on failure the list is told it has no more to
				// load.
				if (errorCode==0) {
					mLon = lon;
					mLat = lat;
					mCurCityCode = City;
					XAlien.curCity = City;
					if (!isLock) {
						isLock = true;
						searchPoi();
					}
					listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
						@Override
						public void onPullupRefresh() {
							if (!isLock) {
								isLock = true;
								searchPoi();
								listView.isLoadingMore();
							}
						}
					});
				}else {
					DialogUtils.showToast(mContext, "获取当前位置失败", 0, 0);
					listView.setHasMore(false);
				}
			}
		});

	}
	
	/**
	 * 搜索附近地点（高德LBS）
	 */
	private void searchPoi() {
		// The query has an empty keyword with a type filter and a city, and is limited below to a
		// 5000 m radius around the fix; page numbering starts at 0 from the page field.
		query = new PoiSearch.Query("", searchNearType, mCurCityCode);
		query.setPageSize(pagesize);
		query.setPageNum(page);
		query.requireSubPois(true);
		poiSearch = new PoiSearch(mContext, query);
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mLat, mLon), 5000));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {
		
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Ends the pull-up indicator for any outcome; a null or empty result leaves page
		// unchanged, so the next pull-up asks for the same page again.
		listView.refreshFinish();
		if (result != null && result.getPois()!= null && result.getPois().size() > 0) {
			if (page == 0) {
				// The city row is added only with the first non-empty page, so it sits at index 0;
				// the previous-place row follows at index 1 unless its name equals the city
				// string.
				PoiItem poiItem = new PoiItem("190104", new LatLonPoint(mLat, mLon), mCurCityCode, "");
				mLists.add(poiItem);
				if (hasLastInfo && !mCurCityCode.equals(mLastName)) {
					PoiItem lastPoiItem = new PoiItem("", new LatLonPoint(mLastLat, mLastLon), mLastName, mLastAddress);
					mLists.add(lastPoiItem);
				}
			}
			mLists.addAll(removeSamePoitem(result.getPois()));
			page ++;
			aListAdapter.notifyDataSetChanged();
		}
		// Reset even when nothing came back, so further searches can run.
		isLock = false;
	}

	/**
	 * Removes only the first result whose title equals the previous place's name, changing the
	 * passed list itself, so that name is not listed again below its own row.
	 */
	private ArrayList<PoiItem> removeSamePoitem(ArrayList<PoiItem> pois) {
		for (int i = 0; i < pois.size(); i++) {
			if (pois.get(i).getTitle().equals(mLastName)) {
				pois.remove(i);
				break;
			}
		}
		return pois;
	}
	
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return super.onActivityResult_2(requestCode, resultCode, data);
	}
	
	/**
	 * 界面缩放动画
	 */
	void doUpAni(){
		// Sets the list to a fixed scaled height and slides the list and both bars up by the
		// scaled 96 pixels; setFillAfter keeps them there while the pop-up page is shown.
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) listView.getLayoutParams();
		params.height = Utils.getRealPixel2(1280);
		listView.setLayoutParams(params);
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -Utils.getRealPixel2(96));
		ta.setDuration(300);
		ta.setFillAfter(true);
		listView.startAnimation(ta);
		titleBar.startAnimation(ta);
		topbar.startAnimation(ta);
	}
	

	
	/**
	 * 切换到全屏显示
	 */
	void doDownAni() {
		// Reverses doUpAni: slides the three views back down, then gives the list full size again
		// once the animation ends.
		TranslateAnimation ta = new TranslateAnimation(0, 0, -Utils.getRealPixel2(96), 0);
		ta.setDuration(300);
		ta.setFillAfter(true);
		titleBar.startAnimation(ta);
		listView.startAnimation(ta);
		topbar.startAnimation(ta);
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				listView.setLayoutParams(params);
			}
		});
	}
	

}

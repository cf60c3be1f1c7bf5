/*
 * Lets the user type a keyword and lists matching map points of interest in the chosen city,
 * twenty per request, loading further pages on pull-up. Every edit clears the list, resets the
 * page counter and starts a new asynchronous search. onPoiSearched appends results only if they
 * belong to the keyword still in the box. Tapping a row builds an address string, passes
 * coordinates, title and address to the callback and closes the page; onClose hides the keyboard
 * and notifies the close listener.
 */
package com.velrivex.common.gaode;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.velrivex.common.friendbytag.PageCloseListener;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;

/**
 * 按关键字搜索地点页面（由 SearchNearPage 的搜索按钮打开，页面号 1280010002）：
 * 在 setCity 给的城市里按输入的关键字搜高德地点，点一项即把它交给 setCallBackListener 的监听并关闭；
 * 关闭时通知 setPageCloseListener 的监听。
 */
public class SearchKeyWordPage extends BasePage implements PoiSearch.OnPoiSearchListener {

	LayoutInflater mInflate;
	LinearLayout layout;
	EditText mKeyWordEdit;
	TextView mCancel;
	PullupRefreshListview listView;
	ListAdapter aListAdapter;
	GetAddressInfoListener glistener;
	PageCloseListener mPageCloseListener;
	/**
	 * A null city passed to setCity is ignored, and the previous value is kept.
	 */
	String mCity = "";
	/**
	 * 正在显示的关键字；page 为下一次要请求的页，从 0 开始
	 */
	String mKeyWord = "";
	/**
	 * page counts pages that brought results. With pagesize 20 and two pages loaded, page is 2,
	 * the next request asks for page 2, and the list holds up to 40 items.
	 */
	int page = 0, pagesize = 20;
	/**
	 * Accumulates every loaded page for the current keyword; the adapter reads it directly.
	 */
	ArrayList<PoiItem> mLists = new ArrayList<PoiItem>();
	Context mContext;

	public SearchKeyWordPage(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	//设置搜索的城市
	public void setCity(String city) {
		if (city != null) {
			mCity = city;
		}
	}

	//注册回调监听(用来获取地址数据)
	public void setCallBackListener(GetAddressInfoListener getAddressInfoListener) {
		glistener = getAddressInfoListener;
	}

	public void setPageCloseListener(PageCloseListener listener) {
		mPageCloseListener = listener;
	}

	private void initView() {
		mInflate = LayoutInflater.from(mContext);
		layout = (LinearLayout) mInflate.inflate(R.layout.search_keyword, null);
		RelativeLayout.LayoutParams layout_p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(layout, layout_p);

		mKeyWordEdit = (EditText) layout.findViewById(R.id.search_keyword_edit);
		mCancel = (TextView) layout.findViewById(R.id.search_keyword_cancel);
		listView = (PullupRefreshListview) layout.findViewById(R.id.search_keyword_list);
		aListAdapter = new ListAdapter();
		listView.setAdapter(aListAdapter);
		listView.setHasMore(false);

		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext.close(SearchKeyWordPage.this);
			}
		});

		// 每次输入变化都从第一页重新搜
		mKeyWordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so input of only spaces counts as empty and clears the list without
				// searching.
				mKeyWord = s.toString().trim();
				page = 0;
				// Cleared before the new search starts, so rows for the old keyword disappear at
				// once.
				mLists.clear();
				aListAdapter.notifyDataSetChanged();
				if (mKeyWord.length() > 0) {
					searchPoi();
				} else {
					listView.setHasMore(false);
				}
			}
		});

		listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			@Override
			public void onPullupRefresh() {
				// A pull-up with an empty box does nothing. Otherwise the request uses the current
				// page counter.
				if (mKeyWord.length() > 0) {
					searchPoi();
					listView.isLoadingMore();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Positions past the loaded items are ignored.
				if (position >= mLists.size()) {
					return;
				}
				PoiItem item = mLists.get(position);
				if (glistener != null) {
					String adName = item.getAdName() == null ? "" : item.getAdName();
					String snippet = item.getSnippet() == null ? "" : item.getSnippet();
					// When snippet equals adName the district is not repeated: city C, adName D
					// and snippet D give CD, while snippet S gives CDS.
					String address = snippet.equals(adName)
							? item.getCityName() + snippet
							: item.getCityName() + adName + snippet;
					glistener.OnComplete(item.getLatLonPoint().getLatitude(),
							item.getLatLonPoint().getLongitude(), item.getTitle(), address, 0);
				}
				// The page closes even when no callback is registered.
				AppContext.close(SearchKeyWordPage.this);
			}
		});
	}

	class ViewHolder {
		TextView name, address;
		ImageView checkbox;
	}

	/**
	 * 地点列表适配器（与附近地点同一种行）
	 */
	class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mLists.size();
		}

		@Override
		public Object getItem(int position) {
			return mLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflate.inflate(R.layout.search_near_item_layout, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.poi_field_id);
				holder.address = (TextView) convertView.findViewById(R.id.poi_value_id);
				holder.checkbox = (ImageView) convertView.findViewById(R.id.checkIcon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PoiItem item = mLists.get(position);
			holder.name.setText(item.getTitle());
			// The check icon from the shared row layout is always hidden here.
			holder.checkbox.setVisibility(View.INVISIBLE);
			// Rows without a snippet collapse the address line with GONE.
			if (item.getSnippet() != null && item.getSnippet().length() > 0) {
				holder.address.setText(item.getSnippet());
				holder.address.setVisibility(View.VISIBLE);
			} else {
				holder.address.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * 在城市里按关键字搜索地点（高德LBS）
	 */
	private void searchPoi() {
		// Each call builds a new PoiSearch for the current keyword, city and page. The result
		// comes back through onPoiSearched.
		PoiSearch.Query query = new PoiSearch.Query(mKeyWord, "", mCity);
		query.setPageSize(pagesize);
		query.setPageNum(page);
		PoiSearch poiSearch = new PoiSearch(mContext, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Called first, so the list leaves its loading state whatever the reply is, including
		// stale or failed replies.
		listView.refreshFinish();
		// 输入已变：旧关键字的结果丢掉
		if (result == null || result.getQuery() == null
				|| !mKeyWord.equals(result.getQuery().getQueryString())) {
			return;
		}
		ArrayList<PoiItem> pois = result.getPois();
		// page advances only when a reply brings results, so a failed or empty reply leaves the
		// next pull-up asking for the same page.
		if (pois != null && pois.size() > 0) {
			mLists.addAll(pois);
			page++;
			aListAdapter.notifyDataSetChanged();
		}
		// A short page marks the end: with pagesize 20, a reply of 20 keeps pull-up on, and a
		// reply of 13 turns it off.
		listView.setHasMore(pois != null && pois.size() >= pagesize);
	}

	@Override
	public void onClose() {
		// The keyboard is hidden before the close listener runs, and super.onClose is called last.
		Utils.hideInput(AppContext.activity());
		if (mPageCloseListener != null) {
			mPageCloseListener.onPageClose(null);
		}
		super.onClose();
	}
}

/*
 * Shows the circles a given user belongs to as a list that loads one page at a time when pulled
 * up. setData must be called after construction: it sets the title and requests the first page.
 * Each request runs ReqData.getCircleData on a new thread and posts the result to mHandler. That
 * callback appends rows to data, the same list object the adapter reads, and then notifies the
 * adapter. Tapping a row opens the circle-note page with that row's circle id, and onClose shuts
 * the adapter's image loader.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrivex.common.circle.CircleInfo;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

public class MyCirclePage extends BasePage {

	private PullupRefreshListview mListView;
	private ListViewAdapter mAdapter;
	private LayoutInflater mInflater;
	/**
	 * Shared by reference with ListViewAdapter, so new rows appear only when items are appended
	 * here and notifyDataSetChanged is called. Appends happen only inside callbacks posted to
	 * mHandler.
	 */
	private List<CircleInfo.CirclePageInfo> data = new ArrayList<CircleInfo.CirclePageInfo>();
	private Handler mHandler = new Handler();
	private TitleBarView mTitleView;
	private String mUserId;
	/**
	 * Next page number to request. It starts at 1 and the pull-up listener raises it before each
	 * further request.
	 */
	private int page = 1;

	/**
	 * Every constructor ends in the three-argument one, which builds the view through init.
	 */
	public MyCirclePage(Context context,AttributeSet attrs) {
		this(context, null, 0);
	}

	public MyCirclePage(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public MyCirclePage(Context context) {
		
		this(context, (AttributeSet)null);
		
	}

	/**
	 * uid must be non-null because equals is called on it. The title shows whether this is the
	 * logged-in user's own list. Calling this again requests the current value of page and appends
	 * that result too.
	 */
	public void setData(String uid){
		this.mUserId = uid;
		if (!uid.equals(Configure.getLoginUid())) {
			mTitleView.setTitle("ta加入的圈子");
		} else {
			mTitleView.setTitle("我的圈子");
		}
		reqData(mUserId,page);
	}

	private void init(Context context) {
		this.setBackgroundColor(0xfffdfdfd);
		mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.page_my_circle, null);
		addView(view);
		mTitleView = (TitleBarView) view.findViewById(R.id.title_bar_my_circle);
		mListView = (PullupRefreshListview) view
				.findViewById(R.id.pulluprefreshlistview_my_circle);

		mAdapter = new ListViewAdapter(context, data);
		mListView.setAdapter(mAdapter);

		initListener();
	}

	private void initListener() {
		mTitleView.setOnBackBtnClickListener(new TitleBarView.OnBackBtnClickListener() {
			
			@Override
			public void onBackClick(View v) {
				AppContext.close(MyCirclePage.this);
			}
		});
		mListView
				.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {

					@Override
					public void onPullupRefresh() {
						// Loading more is allowed only once at least one row exists, so a pull
						// before the first page arrives does nothing. For example, after page 1
						// has loaded, a pull sets page to 2 and requests page 2.
						if (data.size() > 0) {
							page++;
							reqData(mUserId,page);
							mListView.isLoadingMore();
						}						
					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or beyond data.size() are ignored.
				if(position < data.size()) {
					IPage page = PageLoader
							.loadPage(PageLoader.PAGE_CIRCLENOTE, getContext());
					// The page is shown first, and only after that is it given the circle id
					// through callMethod.
					AppContext.popup(page, true);
					if (data.size() > position && data.get(position) != null) {
						page.callMethod("getCircleId", Integer.valueOf(data.get(position).circle_page_id));
					}
				}
			}
		});
	}
	
	/**
	 * The network call runs off the UI thread, and the list and adapter are changed only in the
	 * Runnable posted to mHandler. Both arguments are final copies, so the request uses the page
	 * number from the time of the call even if the field changes later.
	 */
	private void reqData(final String uid, final int page){
		new Thread(new Runnable() {
			@Override
			public void run() {
				final CircleInfo.NCirclePageInfo circleData = ReqData.getCircleData(uid, page);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// The loading indicator is finished on every outcome. A null response,
						// null infos or an empty page each switch off further loading through
						// setHasMore(false).
						mListView.refreshFinish();
						if (circleData != null && circleData.infos != null) {
							if (circleData.infos.size() <= 0) {
								mListView.setHasMore(false);
							}else {
								data.addAll(circleData.infos);
								mAdapter.notifyDataSetChanged();
							}
						}else {
							mListView.setHasMore(false);
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * The image loader is closed before super.onClose runs.
	 */
	@Override
	public void onClose() {
		if (mAdapter!=null) {
			mAdapter.closeLoader();
		}
		super.onClose();
	}

	/**
	 * Row views over the list it was given. getItem and getItemId return null and 0, so the click
	 * handler indexes data by position directly.
	 */
	class ListViewAdapter extends BaseAdapter {

		private List<CircleInfo.CirclePageInfo> lists;
		private LayoutInflater inflater;
		private ListViewImgLoader mLoader;

		public ListViewAdapter(Context context, List<CircleInfo.CirclePageInfo> lists) {
			this.lists = lists;
			this.inflater = LayoutInflater.from(context);
			mLoader=new ListViewImgLoader();
			// The memory cache size is 1024*1024 = 1048576, and the loader is told to expect 10
			// visible items.
			mLoader.setMemoryCacheSize(1024*1024);
			mLoader.setVisibleItemCount(10);
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView and its ViewHolder tag when one is given; otherwise it inflates the
		 * row and looks up the child views once. The member count gets the 人 suffix, so a
		 * user_count of 12 shows "12人".
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_my_circle_listview,
						null);
				holder = new ViewHolder();
				holder.circleImage = (RoundedImageView) convertView
						.findViewById(R.id.image_circle_item_my_circle);
				holder.circleImage.setCornerRadius(Utils.getRealPixel(10));
				holder.tvCircleName = (TextView) convertView
						.findViewById(R.id.circle_name_item_my_circle);
				holder.tvMemberCount = (TextView) convertView
						.findViewById(R.id.member_count_item_my_circle);
				holder.tvPostCount = (TextView) convertView
						.findViewById(R.id.post_count_item_my_circle);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			//对Holder中的数据进行复制展示...
			holder.tvCircleName.setText(lists.get(position).circleName);
			holder.tvMemberCount.setText(lists.get(position).user_count+"人");
			holder.tvPostCount.setText(String.valueOf(lists.get(position).post_count));
			final  ViewHolder h=holder;
			// The image is requested at size 100, keyed by the holder's hash code. The callback
			// applies the bitmap only if it is non-null and its url matches the image path of the
			// item at the bound position.
			mLoader.loadImage(h.hashCode(), lists.get(position).circle_img_path, 100, new DnImg.OnDnImgListener() {
				public void onProgress(String url, int downloadedSize,int totalSize) {}
				public void onFinish(String url, String file, Bitmap bmp) {
					if (bmp!=null && url.equals(lists.get(position).circle_img_path)) {
						h.circleImage.setImageBitmap(bmp);
					}
				}
			});
			return convertView;
		}
		/**
		 * Called from onClose. It does nothing when no loader exists.
		 */
		public void closeLoader() {
			if (mLoader!=null) {mLoader.close();}
		}
		class ViewHolder {
			public RoundedImageView circleImage;
			public TextView tvCircleName;
			public TextView tvMemberCount;
			public TextView tvPostCount;
		}

	}
}

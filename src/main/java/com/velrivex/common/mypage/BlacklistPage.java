/*
 * Shows the user's blacklist in a pull-up list and lets each entry be unblocked. On construction,
 * init inflates the layout, wires a MergeAdapter holding a blank header strip followed by
 * BlackListAdapter, then calls setParams to fetch the list through ReqData on a worker thread.
 * Results are posted back through mHandler and appended to the shared data list that the adapter
 * reads. An unblock click captures the row's item, sends the removal request on another worker
 * thread, and on success removes that item from data. onClose releases the adapter's image loader.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.friendpage.OnSomethingClickListener;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BlacklistPage extends BasePage {
	private PullupRefreshListview mListView;
	private LayoutInflater mInflater;
	/**
	 * Bound to the Looper of the thread that constructs the page, so every posted result touches
	 * mListView, data and adapter on that thread only.
	 */
	private Handler mHandler = new Handler();
	/**
	 * The same list instance is handed to BlackListAdapter, so each change here must be followed
	 * by adapter.notifyDataSetChanged().
	 */
	private List<PageDataInfo.BlackListInfo> data = new ArrayList<PageDataInfo.BlackListInfo>();
	private BlackListAdapter adapter;
	private TitleBarView mTitleView;
	private LinearLayout mBlankLayout;
	private TextView mBlank;
	private MergeAdapter mMergeAdapter;

	public BlacklistPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BlacklistPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BlacklistPage(Context context) {
		super(context);
		init(context);
	}

	/**
	 * params is never read; each call appends the fetched entries to data without clearing it
	 * first.
	 */
	@Override
	public void setParams(HashMap<String, String> params) {

		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				final List<PageDataInfo.BlackListInfo> blackList = ReqData.getBlackList();
				// A null or empty result only ends the refresh indicator and leaves data
				// unchanged.
				if (blackList != null && blackList.size() > 0) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The whole list arrives in one request, so paging is switched off
							// before the rows are added.
							mListView.setHasMore(false);
							mListView.refreshFinish();
							data.addAll(blackList);
							adapter.notifyDataSetChanged();
						}
					});
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mListView.setHasMore(false);
							mListView.refreshFinish();
						}
					});
				}
			}
		});
		mThread.start();
	}

	private void init(Context context) {
		setBackgroundColor(0xfff0f0f0);
		mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.page_blacklist, null);
		addView(view);
		mTitleView = (TitleBarView) view.findViewById(R.id.title_blacklist_page);
		mTitleView.setTitle("黑名单");
		mTitleView.setOnBackBtnClickListener(new TitleBarView.OnBackBtnClickListener() {

			@Override
			public void onBackClick(View v) {
				AppContext.close(BlacklistPage.this);
			}
		});
		
		mMergeAdapter = new MergeAdapter();
		
		// A 20-pixel strip, scaled by Utils.getRealPixel, added to the merge adapter before the
		// blacklist adapter so it sits above the first row.
		mBlankLayout  = new LinearLayout(context);
		mBlankLayout.setOrientation(LinearLayout.VERTICAL);
		
		mBlank = new TextView(context);
		mBlank.setBackgroundColor(0xffffff);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel(20));
		mBlankLayout.addView(mBlank,lp);
		
		mMergeAdapter.addView(mBlankLayout);
		
		mListView = (PullupRefreshListview) view.findViewById(R.id.lv_blacklist);
		adapter = new BlackListAdapter(getContext(), data);
		mMergeAdapter.addAdapter(adapter);
		mListView.setAdapter(mMergeAdapter);
		// values[0] is the boxed row position that getView passes through btnRemove's click
		// handler.
		adapter.setRemoveClikListener(new OnSomethingClickListener() {
			@Override
			public void onClick(View view, Object... values) {
				TongJi.add_using_count_id(R.integer.我的_设置_隐私管理_黑名单_解除黑名单);
				final int index = (Integer) values[0];
				// The item is resolved on the UI thread at click time, before the request starts.
				final PageDataInfo.BlackListInfo item = data.get(index);
				Thread mThread = new Thread(new Runnable() {
					@Override
					public void run() {
						final PageDataInfo.ResultMessage removeBlack = ReqData.removeBlack(item.user_id);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// A code of 0 counts as success; both branches show the server's
								// msg, differing only in the last toast argument (1 on success, 0
								// on failure).
								if (removeBlack.code == 0) {
									// data may have shifted since the click, so the clicked item
									// itself is removed rather than whatever now sits at index.
									if(data.remove(item)){
										adapter.notifyDataSetChanged();
									}
									DialogUtils.showToast(getContext(), removeBlack.msg, 0, 1);
								} else {
									DialogUtils.showToast(getContext(), removeBlack.msg, 0, 0);
								}
							}
						});
					}

				});
				mThread.start();
			}
		});
		mListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			@Override
			public void onPullupRefresh() {
				mListView.isLoadingMore();
			}
		});
		// Runs last so mListView, adapter and mMergeAdapter all exist before any result is posted.
		setParams(null);

	}

	@Override
	public void onClose() {
		if (adapter != null) {
			// Releases the avatar loader before BasePage's own close handling.
			adapter.closeLoader();
		}
		super.onClose();
	}

	/**
	 * Builds one row per entry of lists, loading a rounded avatar for each and forwarding remove
	 * clicks to the page's listener.
	 */
	class BlackListAdapter extends BaseAdapter {

		private List<PageDataInfo.BlackListInfo> lists;
		private LayoutInflater mInflater;
		private ListViewImgLoader mLoader = null;
		private OnSomethingClickListener listener;

		public BlackListAdapter(Context context, List<PageDataInfo.BlackListInfo> lists) {
			this.lists = lists;
			mInflater = LayoutInflater.from(context);
			mLoader = new ListViewImgLoader();
			// The loader is tuned for a 3 MB memory cache and 10 visible rows.
			mLoader.setMemoryCacheSize(3 * 1024 * 1024);// 设置缓存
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder finalHolder;
			// Views and text styling are set up once per new row; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.mypage_item_heimingdan, null);
				finalHolder = new ViewHolder();
				finalHolder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar_blacklist);
				finalHolder.sex = (ImageView) convertView.findViewById(R.id.iv_sex_blacklist);
				finalHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name_heimd);
				finalHolder.tvSign = (TextView) convertView.findViewById(R.id.tv_sign_heimd);
				finalHolder.btnRemove = (RelativeLayout) convertView.findViewById(R.id.btn_remove_blacklist);
				finalHolder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.name_size));
				finalHolder.tvSign.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sign_size));
				finalHolder.tvSign.setTextColor(0xff808080);
				finalHolder.tvSign.setSingleLine();
				finalHolder.tvSign.setEllipsize(TextUtils.TruncateAt.END);
				convertView.setTag(finalHolder);
			} else {
				finalHolder = (ViewHolder) convertView.getTag();
			}
			finalHolder.tvName.setText(lists.get(position).nickname);
			finalHolder.tvSign.setText(lists.get(position).signature);
			// equals is called on the literal, so a null sex is accepted and falls through to the
			// female icon like any other value.
			if ("男".equals(lists.get(position).sex)) {
				finalHolder.sex.setImageResource(R.drawable.user_male_icon);
			} else {
				finalHolder.sex.setImageResource(R.drawable.user_female_icon);
			}

			// Resetting to the default image and tagging with the position stops a recycled row
			// from showing the previous row's avatar while loading.
			finalHolder.avatar.setImageResource(R.drawable.avatar_icon_default_bg);
			finalHolder.avatar.setTag(position);

			// The request is keyed by the ImageView's hashCode, so a reused view issues its
			// request under the same key.
			mLoader.loadImage(finalHolder.avatar.hashCode(), lists.get(position).user_icon, 90, new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String url, int p, int t) {

				}

				@Override
				public void onFinish(String url, String path, Bitmap bmp) {
					// The bitmap is applied only if the position is still in range, still has this
					// URL, and the view still shows it; e.g. a view requested for row 2 but
					// recycled to row 7 has tag 7, so 7 == 2 fails and nothing is set.
					if (bmp != null) {
						if (lists.size() > position && url.equals(lists.get(position).user_icon)) {
							if ((Integer) finalHolder.avatar.getTag() == position) {
								finalHolder.avatar.setImageBitmap(BitmapUtil.toRoundBitmap(bmp));
							}
						}
					}
				}
			});
			finalHolder.btnRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// listener must be set through setRemoveClikListener before any row is
					// clicked.
					listener.onClick(v, position);
				}
			});
			return convertView;
		}

		class ViewHolder {
			public RelativeLayout btnRemove;
			public ImageView avatar;
			public ImageView sex;
			public TextView tvName;
			public TextView tvSign;
		}

		public void setRemoveClikListener(OnSomethingClickListener listener) {
			this.listener = listener;
		}

		public void closeLoader() {
			mLoader.close();
		}
	}
}

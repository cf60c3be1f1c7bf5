/*
 * Shows a searchable, paged list of threads. Typing in the search box resets the paging state and
 * starts a background query. Each non-empty page of results is added to a shared list, which an
 * adapter shows below a header view with the keyword highlighted. The text watcher, the pull-up
 * refresh listener and the background task share the keyword, page counter, result list and unlock
 * flag, so only one query runs at a time and a stale reply is replaced by a query for the newest
 * text. With the single-context constructor, setup waits for the slide-in animation to end, and a
 * handler message then puts the keyword from setdata into the search box, which starts the first
 * search.
 */
package com.velrivex.common.friendbytag;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchThread extends BasePage {
	Context mContext;
	LayoutInflater inflater;
	private ListViewImgLoader mLoader = new ListViewImgLoader();
	LinearLayout layout;
	ImageView back;
	ImageView clearText;
	EditText searchText;
	TextView title_text;
	MergeAdapter mAdapter;
	PullupRefreshListview listView;
	LinearLayout listtop;
	/**
	 * Every page fetched so far for the current keyword, in arrival order. The adapter and the row
	 * click handler read it, onPostExecute is the only place that appends to it, and it is cleared
	 * whenever the search text changes.
	 */
	ArrayList<CircleInfo.MyThreadInfomation> mthreads = new ArrayList<CircleInfo.MyThreadInfomation>();
	Handler mHandler;
	Mybaseadapter mybaseadapter;
	private int ListCount = 0;
	/**
	 * Next page number to request. It starts at 1, goes back to 1 on every text change and is
	 * raised only after a non-empty page arrives, so after two pages it is 3.
	 */
	private int page = 1;
	private int page_size = 10;
	private Toast mToast;
	/**
	 * True while no GetDataTask is running. The text watcher and pull-up refresh both check it and
	 * clear it before starting a task, and only onPostExecute sets it back, once the reply matches
	 * the current keyword.
	 */
	boolean unlock = true;
	boolean isload = true;
	ProgressDialog dialog;
	/**
	 * Current search text, set by setdata before the page opens and by the text watcher
	 * afterwards.
	 */
	String keyword = "";
	public SearchThread(Context context) {
		super(context);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		layout = (LinearLayout) inflater.inflate(R.layout.search_thread, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.addView(layout, params);
		this.setTag(true);
		TranslateAnimation animation = Utils.doInAnimation();
		this.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Views and listeners are set up only after the slide-in ends. The progress dialog
				// is then shown, and message 0x123 makes the handler attach the adapter and copy
				// keyword into the search box, which runs the text watcher.
				init();
				dialog = new ProgressDialog(mContext);
				dialog.setMessage("正在搜索更多内容...");// 设置内容
				dialog.setCancelable(true);// 设置是否可以通过点击Back键取消
				dialog.show();
				mHandler.sendEmptyMessage(0x123);
			}

		});

	}

	public SearchThread(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Runs init at once, with no entry animation, no progress dialog and no 0x123 message.
	 */
	public SearchThread(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		layout = (LinearLayout) inflater.inflate(R.layout.search_thread, null);
		this.addView(layout, new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		init();
	}

	/**
	 * 传搜索数据
	 * @param str
	 */
	public void setdata(String str) {
		// The handler copies this value into the search box when the entry animation ends, so
		// calling this before then makes it the first query.
		this.keyword = str;

	}

	String mTitle = "全部帖子内容";

	/**
	 * 初始化
	 */
	void init() {
		Mylistener mylistener = new Mylistener();
		// 设置图片内存缓存
		mLoader.setMemoryCacheSize(1024 * 1024);
		// 默认爆缓存的Item数
		mLoader.setVisibleItemCount(12);
		listView = (PullupRefreshListview) layout
				.findViewById(R.id.all_info_list);
		searchText = (EditText) layout.findViewById(R.id.searchText);
		clearText =(ImageView)layout.findViewById(R.id.clearText);
		clearText.setOnClickListener(mylistener);
		searchText.addTextChangedListener(watcher);

		back = (ImageView) layout.findViewById(R.id.back);
		back.setOnClickListener(mylistener);

		listtop = (LinearLayout) inflater.inflate(R.layout.all_info_top, null);

		title_text = (TextView) listtop.findViewById(R.id.title_text);

		mybaseadapter = new Mybaseadapter();
		// Must exist before message 0x123 is sent, and the single-context constructor sends it
		// right after init returns.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0x123) {
					searchText.setText(keyword);
					title_text.setText(mTitle);
					mAdapter = new MergeAdapter();
					mAdapter.addView(listtop);
					mAdapter.addAdapter(mybaseadapter);
					listView.setAdapter(mAdapter);
					// The list stays hidden until the watcher or a non-empty result makes it
					// visible.
					listView.setVisibility(View.INVISIBLE);
					listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
								@Override
								public void onPullupRefresh() {
									// Pull-up loads the next page for the current keyword only
									// when no task is running; otherwise the pull is ignored.
									if (unlock) {
										unlock = false;
										new GetDataTask(keyword).execute();
										listView.isLoadingMore();
									}
								}
							});
				}
			}
		};
		listView.setCustomOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change in scroll state hides the soft keyboard.
				Utils.hideInput(AppContext.activity());
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Utils.hideInput(AppContext.activity());
				// Row 0 of the merged adapter is the listtop header, so list position p maps to
				// mthreads index p - 1. For example, tapping the first thread gives position 1 and
				// index 0.
				if (mthreads.size()>0&&position<= mthreads.size()) {
					TongJi.add_using_count_id(R.integer.遇见_搜索_点击帖子);
					IPage detail_page = PageLoader.loadPage(
							PageLoader.PAGE_REPLAYETOPIC, mContext);
					AppContext.popup(detail_page, true);
					// The detail page is shown first and is then handed the thread id through
					// callMethod.
					detail_page.callMethod("getThreadID",
							mthreads.get(position - 1).thread_id);
				}
			}
		});

	}

	public void setimagedata(String imgUrl, final ImageView mOpusImage) {
		if (imgUrl != null) {
			// The request is keyed by the view's hash code, and onFinish sets the bitmap only when
			// the finished URL equals the one asked for here.
			mLoader.loadImage(mOpusImage.hashCode(), imgUrl, 150,
					new DnImg.OnDnImgListener() {

						@Override
						public void onProgress(String url, int downloadedSize,
								int totalSize) {

						}

						@Override
						public void onFinish(String url, String file, Bitmap bmp) {
							if (imgUrl.equals(url)) {
								mOpusImage.setImageBitmap(bmp);
							}
						}
					});
		}

	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any edit starts a fresh search, so paging state and the shown results are reset
			// before the new query.
			ListCount = 0;
			page = 1;
			mthreads.clear();
			mybaseadapter.notifyDataSetChanged();
			if (s.length() > 0) {
				keyword = s.toString();
				listView.setVisibility(View.VISIBLE);
				listView.setHasMore(true);
				// While a request is in flight, the search for the new text starts when that
				// request finishes.
				if (unlock) {
					unlock = false;
					new GetDataTask(keyword).execute();
					listView.isLoadingMore();
				}
			} else {
				// Empty text hides the list and dismisses the opening progress dialog, since no
				// query will run to dismiss it.
				listView.setHasMore(true);
				listView.setVisibility(View.GONE);
				if (dialog != null) {
					dialog.dismiss();
				}
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Shows one row per mthreads entry. Positions here count within this adapter, not the merged
	 * list.
	 */
	class Mybaseadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mthreads.size();
		}

		@Override
		public Object getItem(int position) {
			return mthreads.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.search_list_item, null);
				holder = new ViewHolder();
				holder.content_title = (TextView) convertView
						.findViewById(R.id.content_title);
				holder.comment_num = (TextView) convertView
						.findViewById(R.id.comment_num);
				holder.scan_num = (TextView) convertView
						.findViewById(R.id.scan_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Uses Utils.setHighLightText to highlight the keyword in the title.
			holder.content_title
					.setText(Utils.setHighLightText(
							mthreads.get(position).title, keyword));
			holder.comment_num.setText(mthreads.get(position).post_count);
			holder.scan_num.setText(mthreads.get(position).view_count);

			return convertView;
		}

	}

	public final class ViewHolder {
		public TextView content_title;
		public TextView comment_num;
		public TextView scan_num;

	}

	class Mylistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				IPage page = SearchThread.this;
				AppContext.close(page);
				break;
			case R.id.clearText:
				// Clearing the box goes through the text watcher, which empties the results and
				// hides the list.
				searchText.setText("");
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Runs one page query off the UI thread and merges the result on the UI thread. text is the
	 * keyword the query was started for.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<CircleInfo.MyThreadInfomation>> {
		String text;

		GetDataTask(String text) {
			this.text = text;
		}

		@Override
		protected ArrayList<CircleInfo.MyThreadInfomation> doInBackground(
				Void... params) {
			ArrayList<CircleInfo.MyThreadInfomation> infolist = null;
			JSONObject postJson = new JSONObject();
			ListCount = ListCount + mthreads.size();
			try {
				// The request body holds key_word, page, page_size and the logged-in user id. A
				// JSONException here is only printed, and the request is still sent.
				postJson.put("key_word", text);
				postJson.put("page", page);
				postJson.put("page_size", page_size);
				postJson.put("user_id", Configure.getLoginUid());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			infolist = ServiceUtils.getthreadsdata(postJson);
			return infolist;
		}

		@Override
		protected void onPostExecute(
				ArrayList<CircleInfo.MyThreadInfomation> result) {
			listView.refreshFinish();
			// A stale reply is dropped. If the user typed while this task ran, a query for the
			// newest keyword starts and unlock stays false. For example, a reply for "a" arriving
			// after the box reads "ab" leads to a fresh query for "ab".
			if (!text.equals(keyword)) {
				new GetDataTask(keyword).execute();
				listView.isLoadingMore();
				return;
			}
			unlock = true;
			if (dialog != null) {
				dialog.dismiss();
			}
			// A null or empty result counts as the end of the list: a toast is shown and the list
			// is marked as having no more data.
			if (result != null && result.size() > 0) {
				listView.setFooterDividersEnabled(true);
				listView.setVisibility(View.VISIBLE);
				mthreads.addAll(result);
				page++;
				mybaseadapter.notifyDataSetChanged();
				super.onPostExecute(result);

			} else {
				// One Toast instance is reused for repeated end-of-list notices instead of making
				// a new one each time.
				if (mToast == null) {
					mToast = Toast.makeText(mContext, "没有更多内容", Toast.LENGTH_SHORT);
				} else {
					mToast.setText("没有更多内容");
					mToast.setDuration(Toast.LENGTH_SHORT);
				}
				mToast.show();
				listView.setFooterDividersEnabled(false);
				listView.setHasMore(false);
			}
		}
	}

	@Override
	public void onClose() {

		// Releases the toast, image loader and progress dialog before the base page closes.
		if (mToast != null) {
			mToast.cancel();
		}

		if (mLoader != null) {
			mLoader.close();
		}

		if (dialog != null) {
			dialog.dismiss();
		}

		super.onClose();
	}
}

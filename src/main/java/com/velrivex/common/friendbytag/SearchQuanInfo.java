/*
 * Searches circles by keyword and lists the matches page by page under a header row. The
 * one-argument constructor slides the page in, then runs init, shows a progress dialog and posts
 * code 291. That message's handler copies keyword into the search box, and the text change fires
 * the watcher, which starts the first GetDataTask. Later pages come from pull-up refresh; each
 * task sends key_word, page, page_size and the login id, and its result is appended while page
 * advances. The unlock flag keeps at most one task running, and stale makes a finished task
 * discard its result and search the current text instead.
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

import org.json.JSONException;
import org.json.JSONObject;

public class SearchQuanInfo extends BasePage {
	Context mContext;
	LinearLayout layout;
	private ListViewImgLoader mLoader = new ListViewImgLoader();
	PullupRefreshListview listView;
	MergeAdapter mAdapter;
	ImageView back;
	EditText searchText;
	ImageView clearText;
	LinearLayout listtop;
	TextView title_text;
	Handler mHandler;
	Mybaseadapter mybaseadapter;
	/**
	 * True when no GetDataTask is running; it is cleared before each execute and set again in
	 * onPostExecute.
	 */
	boolean unlock = true;
	/**
	 * Set when the search text changes while a GetDataTask is running, so its result is dropped.
	 */
	boolean stale = false;
	ArrayList<CircleInfo.Circlemessage> mCirclemessages = new ArrayList<CircleInfo.Circlemessage>();
	LayoutInflater inflater;
	private Toast mToast;
	private int ListCount = 0;
	/**
	 * The next page number to request; it starts at 1 and is reset by every text change.
	 */
	private int page = 1;
	private int page_size = 10;
	String keyword = "";
	ProgressDialog dialog;
	String mTitle = "全部圈子";

	public SearchQuanInfo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		layout = (LinearLayout) inflater.inflate(R.layout.all_info, null);
		addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		init();
	}

	public SearchQuanInfo(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SearchQuanInfo(Context context) {
		super(context);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		layout = (LinearLayout) inflater.inflate(R.layout.all_info, null);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		addView(layout, param);
		setTag(true);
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
				init();
				dialog = new ProgressDialog(mContext);
				dialog.setMessage("正在搜索更多内容...");
				dialog.setCancelable(true);
				dialog.show();
				mHandler.sendEmptyMessage(291);
			}
		});
	}

	/**
	 * Must be called before the opening slide ends in the one-argument constructor, because the
	 * 291 message then writes this keyword into the search box and so starts the search.
	 */
	public void setdata(String key) {
		keyword = key;
	}

	/**
	 * Finds the views and wires the listeners; the adapter and the pull-up listener are installed
	 * only when the handler receives code 291.
	 */
	void init() {
		Mylistener mylistener = new Mylistener();
		mLoader.setMemoryCacheSize(1024 * 1024);
		mLoader.setVisibleItemCount(12);
		listView = (PullupRefreshListview) layout
				.findViewById(R.id.all_info_list);
		searchText = (EditText) layout.findViewById(R.id.searchText);
		clearText = (ImageView) layout.findViewById(R.id.clearText);
		clearText.setOnClickListener(mylistener);
		searchText.addTextChangedListener(watcher);
		back = (ImageView) layout.findViewById(R.id.back);
		back.setOnClickListener(mylistener);
		listtop = (LinearLayout) inflater
				.inflate(R.layout.all_info_top, null);
		title_text = (TextView) listtop.findViewById(R.id.title_text);
		mybaseadapter = new Mybaseadapter();

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					// Setting the text fires the watcher synchronously. For a non-empty keyword
					// the watcher resets paging and starts the first GetDataTask; with an empty
					// keyword nothing is fetched, so the dialog is closed here.
					searchText.setText(keyword);
					if (searchText.length() == 0 && dialog != null) {
						dialog.dismiss();
					}
					title_text.setText(mTitle);
					// The header row takes list position 0, ahead of the search results.
					mAdapter = new MergeAdapter();
					mAdapter.addView(listtop);
					mAdapter.addAdapter(mybaseadapter);
					listView.setAdapter(mAdapter);
					// Hidden again after the watcher made it visible; onPostExecute shows it once
					// a non-empty page arrives.
					listView.setVisibility(View.INVISIBLE);
					listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {

						@Override
						public void onPullupRefresh() {
							if (unlock) {
								unlock = false;
								GetDataTask task = new GetDataTask(keyword);
								task.execute();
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
				// Positions are shifted by one for the header: with three results, positions 1 to
				// 3 map to indexes 0 to 2.
				if (mCirclemessages.size() > 0
						&& position <= mCirclemessages.size()) {
					IPage page = PageLoader.loadPage(
							PageLoader.PAGE_CIRCLENOTE, getContext());
					AppContext.popup(page, true);

					page.callMethod("getCircleId",
							mCirclemessages.get(position - 1).quan_id);

				}

			}
		});
	}

	/**
	 * Keys the load on the ImageView's hash code and sets the bitmap only when the reported URL
	 * equals the one this call requested.
	 */
	public void setimagedata(String imgUrl, ImageView mOpusImage) {
		if (imgUrl != null) {
			mLoader.loadImage(mOpusImage.hashCode(), imgUrl, 150,
					new DnImg.OnDnImgListener() {
						@Override
						public void onProgress(String url, int downloadedSize,
								int totalSize) {
						}

						@Override
						public void onFinish(String url, String file,
								Bitmap bmp) {
							if (imgUrl.equals(url)) {
								mOpusImage.setImageBitmap(bmp);
							}
						}
					});
		}
	}

	/**
	 * Fetches one page for the keyword it was created with. doInBackground reads page when it
	 * runs, and onPostExecute runs on the main thread to append the results.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<CircleInfo.Circlemessage>> {
		String text;

		GetDataTask(String s) {
			text = s;
		}

		@Override
		protected void onPostExecute(ArrayList<CircleInfo.Circlemessage> result) {
			listView.refreshFinish();
			unlock = true;
			if (stale) {
				// The text changed while this task ran: drop its result and search the current text.
				stale = false;
				if (searchText.length() > 0) {
					unlock = false;
					new GetDataTask(keyword).execute();
					listView.isLoadingMore();
				} else if (dialog != null) {
					dialog.dismiss();
				}
				return;
			}
			// On a non-empty page the dialog closes, the list is shown, the results are appended
			// and page advances; for example, page 1 returning ten circles makes the next pull-up
			// request page 2.
			if (result != null && result.size() > 0) {
				if (dialog != null) {
					dialog.dismiss();
				}			
				listView.setFooterDividersEnabled(true);
				listView.setVisibility(View.VISIBLE);
				mCirclemessages.addAll(result);
				page++;
				mybaseadapter.notifyDataSetChanged();
				super.onPostExecute(result);
			} else {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Reuses one Toast instance, updating its text and duration, instead of making a
				// new one for each empty reply.
				if (mToast == null) {
					mToast = Toast.makeText(mContext, "没有更多内容",
							Toast.LENGTH_SHORT);
				} else {
					mToast.setText("没有更多内容");
					mToast.setDuration(Toast.LENGTH_SHORT);
				}
				mToast.show();
				listView.setFooterDividersEnabled(false);
				// A null or empty reply ends paging; the watcher turns paging back on when the
				// text changes.
				listView.setHasMore(false);
			}
		}

		@Override
		protected ArrayList<CircleInfo.Circlemessage> doInBackground(Void... params) {
			ArrayList<CircleInfo.Circlemessage> msgs = null;
			// 添加额外参数并访问服务器
			JSONObject jo = new JSONObject();

			ListCount = ListCount + mCirclemessages.size();
			try {
				// text is the keyword captured when the task was created, so a later keyword
				// change does not alter this request.
				jo.put("key_word", text);
				jo.put("page", page);
				jo.put("page_size", page_size);
				jo.put("user_id", Configure.getLoginUid());

			} catch (JSONException e) {
				e.printStackTrace();
			}

			msgs = ServiceUtils.getquandata(jo);
			return msgs;
		}
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any edit restarts the search from page 1 with an empty list and paging turned back
			// on. stale becomes true exactly when a task is still running.
			ListCount = 0;
			page = 1;
			stale = !unlock;
			listView.setHasMore(true);

			mCirclemessages.clear();
			mybaseadapter.notifyDataSetChanged();
			if (s.length() > 0) {
				keyword = s.toString();
				listView.setVisibility(View.VISIBLE);
				// While a load is still running, it searches this text when it finishes.
				if (unlock) {
					unlock = false;
					GetDataTask task = new GetDataTask(keyword);
					task.execute();
					listView.isLoadingMore();
				}
			} else {
				// Empty text hides the list and fetches nothing; if a task was running, its stale
				// result then only closes the dialog.
				listView.setHasMore(true);
				listView.setVisibility(View.GONE);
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

	public final class ViewHolder {
		public RoundedImageView pic;
		public TextView dec;
	}

	/**
	 * Binds only the mCirclemessages rows, since MergeAdapter adds the header separately. Rows
	 * reuse their views through ViewHolder tags.
	 */
	class Mybaseadapter extends BaseAdapter {

		@Override
		public int getCount() {

			return mCirclemessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mCirclemessages.get(position);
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
						R.layout.search_list_top_quan_item, null);
				holder = new ViewHolder();
				holder.pic = (RoundedImageView) convertView
						.findViewById(R.id.pic);
				holder.dec = (TextView) convertView.findViewById(R.id.dec);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			setimagedata(mCirclemessages.get(position).quan_icon, holder.pic);
			holder.pic.setCornerRadius(15);
			holder.pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Passes the current keyword field to Utils.setHighLightText rather than the keyword
			// of the task that loaded the row.
			holder.dec.setText(Utils.setHighLightText(
					mCirclemessages.get(position).name, keyword));
			return convertView;
		}

	}

	class Mylistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				AppContext.close(SearchQuanInfo.this);
				break;
			case R.id.clearText:
				// Clearing the text fires the watcher with empty text, which empties and hides the
				// list.
				searchText.setText("");
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Releases the toast, the image loader and the progress dialog before the base close runs.
	 */
	@Override
	public void onClose() {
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

/*
 * Shows a searchable list of users: text typed in the search box is sent to the server one page at
 * a time, and the returned users are listed with the query highlighted in their names. After the
 * entry animation, init() wires the views and a Handler, and message 291 copies the preset keyword
 * into the box, which fires the TextWatcher that starts the first GetDataTask. Every place that
 * starts a GetDataTask checks the shared unlock flag, so only one request runs at a time. A result
 * either appends to mfoodieDatas and advances page, or marks the list as having no more. The
 * adapter draws mfoodieDatas below a header row, and tapping a row opens another page with that
 * user's id.
 */
package com.gardenix.common.friendbytag;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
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

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.meetpage.foodieData;
import com.gardenix.common.mergeadapter.MergeAdapter;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.ctrls.PullupRefreshListview;
import com.gardenix.ctrls.RoundedImageView;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserInfo extends BasePage {
	Handler mHandler;
	ProgressDialog dialog;
	LayoutInflater inflater;
	PullupRefreshListview listView;
	Mybaseadapter mybaseadapter;
	MergeAdapter mAdapter;
	
	// 列表头部
	LinearLayout listtop;
	TextView title_text;

	// title
	EditText searchText;
	ImageView back;
	LinearLayout layout;
	/**
	 * True while no GetDataTask is running; every place that starts a task checks and clears it,
	 * and onPostExecute sets it back.
	 */
	boolean unlock = true;

	ArrayList<foodieData> mfoodieDatas = new ArrayList<foodieData>();
	
	/**
	 * Reset to zero on each text change and increased by the current list size in doInBackground
	 * before each request.
	 */
	private int ListCount=0;
	/**
	 * Next page number to request; starts at 1, goes back to 1 on each text change and rises by
	 * one only after a non-empty response.
	 */
	private int page=1;
	private int page_size=10;

	Context mContext;
	String keyword = "";
	/**
	 * Header text that message 291 puts into title_text inside listtop.
	 */
	String mTitle="全部用户";
	
	/**
	 * The list is wired only after the entry animation ends, so init() and the first search run in
	 * onAnimationEnd rather than in this constructor.
	 */
	public SearchUserInfo(Context context) {
		super(context);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		layout = (LinearLayout) inflater.inflate(R.layout.all_info, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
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
				init();
				dialog = new ProgressDialog(mContext);
				dialog.setMessage("正在搜索更多内容...");
				dialog.setCancelable(true);
				dialog.show();
				// This must follow init(), which is where mHandler is created; 291 is the only
				// message the handler acts on.
				mHandler.sendEmptyMessage(291);
			}
		});
	}

	/**
	 * This constructor and the next call init() at once, without the animation, the progress
	 * dialog or message 291, so they never attach the list adapter or the pull-up listener.
	 */
	public SearchUserInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		layout = (LinearLayout) inflater.inflate(R.layout.all_info, null);
		this.addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		init();
	}

	public SearchUserInfo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		layout = (LinearLayout) inflater.inflate(R.layout.all_info, null);
		this.addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		init();
	}
       
	/**
	 * Must be called before the entry animation ends, because message 291 copies keyword into the
	 * search box at that point.
	 */
	public void setdata(String key) {
		keyword=key;
	}
	
	void init() {
		Mylistener mylistener = new Mylistener();
		// 设置缓存大小和可见数量
		mLoader.setMemoryCacheSize(1024 * 1024);
		mLoader.setVisibleItemCount(12);
		
		listView = (PullupRefreshListview) layout
				.findViewById(R.id.all_info_list);
		searchText = (EditText) layout.findViewById(R.id.searchText);
		searchText.addTextChangedListener(watcher);
		back = (ImageView) layout.findViewById(R.id.back);
		back.setOnClickListener(mylistener);
	
		listtop = (LinearLayout) inflater.inflate(R.layout.all_info_top, null);
		title_text = (TextView) listtop
				.findViewById(R.id.title_text);
		mybaseadapter = new Mybaseadapter();

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					// setText fires the watcher synchronously; for a non-empty keyword that starts
					// the first request and clears unlock, so the dialog stays open here and
					// onPostExecute dismisses it.
					searchText.setText(keyword);
					if (unlock && dialog != null)
						dialog.dismiss();
					title_text.setText(mTitle);
					mAdapter = new MergeAdapter();
					mAdapter.addView(listtop);
					mAdapter.addAdapter(mybaseadapter);
					listView.setAdapter(mAdapter);
					// Stays hidden until a non-empty result makes it visible in onPostExecute.
					listView.setVisibility(View.INVISIBLE);
					listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
						@Override
						public void onPullupRefresh() {
							// Pull-up loads the next page for the current keyword, unless a
							// request is already running.
							if (unlock) {
								unlock = false;
								new GetDataTask(keyword).execute();
								listView.isLoadingMore();
							}
						}
					});
				}
			};
		};

		// 滑动时隐藏输入法
		listView.setCustomOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Utils.hideInput((XAlien) mContext);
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
				Utils.hideInput((XAlien) mContext);
				TongJi.add_using_count_id(R.integer.遇见_搜索_点击用户);
				IPage page = PageLoader
						.loadPage(1280175, getContext());
				((XAlien) getContext()).popupPage(page, true);
				// The merge adapter puts listtop at position 0, so list position 1 maps to
				// mfoodieDatas index 0.
				page.callMethod("setData", mfoodieDatas.get(position - 1).userId);
			}
		});
	}
	
	/**
	 * Colors each literal occurrence of keyword in result. Pattern.quote keeps characters such as
	 * '.' or '+' from acting as regex syntax. For result "tomato" and keyword "to", spans cover
	 * 0–2 and 4–6.
	 */
	private SpannableString sethighlighttxt(final String result, String keyword) {
		SpannableString ss = new SpannableString(result);
		Pattern p = Pattern.compile(Pattern.quote(keyword));
		Matcher m = p.matcher(result);
		while (m.find()) {
			// An empty keyword matches an empty string at every index; those zero-width matches
			// are skipped, so no span is added.
			if (!"".equals(m.group())) {
				int start = m.start();
				int end = m.end();
				ss.setSpan(new ForegroundColorSpan(0xff96a8d0), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}

	/**
	 * Starts a download keyed by the ImageView's hash code at size 300; a null URL leaves the
	 * view's current image in place.
	 */
	public void setimagedata(final String imgUrl,
			final ImageView mOpusImage) {
		if (imgUrl != null) {
			mLoader.loadImage(mOpusImage.hashCode(), imgUrl, 300,
					new DnImg.OnDnImgListener() {
						@Override
						public void onProgress(String url, int downloadedSize,
								int totalSize) {
						}

						@Override
						public void onFinish(String url, String file,
								Bitmap bmp) {
							// The bitmap is applied only when the finished URL equals the one this
							// call requested.
							if (imgUrl.equals(url)) {
								mOpusImage.setImageBitmap(bmp);
							}
						}
					});
		}
	}
	
	@Override
	public void onClose() {
		// Cancels the reused "no more" toast so it does not stay on screen after the page closes.
		if(mToast != null) 
			mToast.cancel();
		super.onClose();
	}
	
	private Toast mToast;

	/**
	 * An empty box hides the list and starts no request.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// A new query restarts paging at page 1 with an empty list. If a request is still
			// running, unlock is false and no new request starts here; the running one starts it
			// when it finishes, since keyword still changes.
			ListCount = 0;
			page = 1;

			mfoodieDatas.clear();
			mybaseadapter.notifyDataSetChanged();
			if (s.length() > 0) {
				keyword = s.toString();
				listView.setHasMore(true);
				listView.setVisibility(View.VISIBLE);
				if (unlock) {
					unlock = false;
					new GetDataTask(keyword).execute();
					listView.isLoadingMore();
				}
			} else {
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

	/**
	 * Fetches one page for the query it was created with; text is kept so the result can be
	 * checked against the current keyword when it arrives.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<foodieData>> {
		String text;

		GetDataTask(String s) {
			text = s;
		}

		@Override
		protected ArrayList<foodieData> doInBackground(Void... params) {
			JSONObject postJson = new JSONObject();
			ListCount = ListCount + mfoodieDatas.size();
			try {
				postJson.put("key_word",text);
				postJson.put("page", page);
				postJson.put("page_size", page_size);
				postJson.put("user_id", Configure.getLoginUid());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs on the background thread; onPostExecute treats a null or empty list as the end
			// of results.
			ArrayList<foodieData> userTags = ServiceUtils.getuserdata(postJson);
			return userTags;
		}

		@Override
		protected void onPostExecute(ArrayList<foodieData> result) {
			listView.refreshFinish();
			unlock = true;
			// Suppose the user typed "a" and then "ab" while this task ran: text is "a" and
			// keyword is "ab", so this result is dropped and a task for "ab" starts at page 1,
			// with unlock held false.
			if (!text.equals(keyword)) {
				unlock = false;
				new GetDataTask(keyword).execute();
				return;
			}
			if (dialog != null)
				dialog.dismiss();
			// A null or empty result means no more pages. The footer stops offering more until the
			// search text changes, which calls setHasMore(true).
			if (result!= null && result.size() > 0) {
				if (dialog != null)
					dialog.dismiss();
				listView.setFooterDividersEnabled(true);
				listView.setVisibility(View.VISIBLE);
				// 加载数据
				mfoodieDatas.addAll(result);
				// Only a non-empty page advances the counter. With page_size 10, after page 1
				// returns results, the next pull-up asks for page 2.
				page = page + 1;
				mybaseadapter.notifyDataSetChanged();
				super.onPostExecute(result);
			} else {
				// One Toast is created once and then reused, so later empty results update its
				// text and show it again.
				if (mToast == null)
					mToast = Toast.makeText(mContext, "没有更多内容",
							Toast.LENGTH_SHORT);
				else {
					mToast.setText("没有更多内容");
					mToast.setDuration(Toast.LENGTH_SHORT);
				}
				mToast.show();
				listView.setFooterDividersEnabled(false);
				listView.setHasMore(false);
			}
		}
	}

	/**
	 * Backs the rows under the header; positions here are indexes into mfoodieDatas, not list
	 * positions.
	 */
	class Mybaseadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mfoodieDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mfoodieDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new view is inflated only when none is offered, and its holder
			// is stored in the tag for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.search_list_top_user_item, null);
				holder = new ViewHolder();
				holder.pic = (RoundedImageView) convertView.findViewById(R.id.pic);
				holder.username = (TextView) convertView
						.findViewById(R.id.username);
				holder.sex = (ImageView) convertView.findViewById(R.id.sex);
				holder.level = (TextView) convertView.findViewById(R.id.level);
				holder.sign = (TextView) convertView.findViewById(R.id.sign);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			setimagedata(mfoodieDatas.get(position).avatar, holder.pic);
			holder.pic.setCornerRadius(100);
			holder.pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.username.setText(sethighlighttxt(mfoodieDatas.get(position).username,
					keyword));
			// level must be a decimal integer string, because parseInt throws
			// NumberFormatException otherwise.
			holder.level.setBackgroundResource(BitmapUtil
					.getCCLevelLv(Integer
							.parseInt((mfoodieDatas.get(position).level))));
			holder.sign.setText(mfoodieDatas.get(position).sign);
			// Only "男" and "女" set an icon; any other value leaves whatever background the
			// recycled row already had.
			if ("男".equals(mfoodieDatas.get(position).sex))
				holder.sex.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.user_male_icon));
			else if ("女".equals(mfoodieDatas.get(position).sex))
				holder.sex.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.user_female_icon));
			return convertView;
		}
	}

	public final class ViewHolder {
		public RoundedImageView pic;
		public TextView username;
		public ImageView sex;
		public TextView level;
		public TextView sign;
	}

	class Mylistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				// Back closes this page through the main XAlien instance.
				XAlien.main.closePopupPage(SearchUserInfo.this);
				break;
			}
		}
	}
	
	/**
	 * Created once when the class loads and shared by all instances, so the cache settings from
	 * init() carry over between pages.
	 */
	private static ListViewImgLoader mLoader = new ListViewImgLoader();
}

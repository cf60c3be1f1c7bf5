/*
 * Shows a searchable list of interest tags inside a popup page. Each edit of the search box resets
 * paging and starts a GetDataTask, which posts the keyword, page number, page size and login uid
 * through ServiceUtils. Results are appended to mUserTags and drawn by Mybaseadapter below a
 * header row, both joined by a MergeAdapter. Pulling up at the list end fetches the next page for
 * the same keyword. The watcher, the tasks and the adapter share page, unlock, searchId and
 * mUserTags.
 */
package com.gardenix.common.friendbytag;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.gardenix.common.mergeadapter.MergeAdapter;
import com.gardenix.common.serverapi.PageDataInfo;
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
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AllInfo extends BasePage{
	Context mContext;
	LayoutInflater inflater;
	LinearLayout layout;
	LinearLayout listtop;
	PullupRefreshListview listView;
	ImageView back;
	TextView title_text;
	Handler mHandler = new Handler();
	Mybaseadapter mybaseadapter;
	MergeAdapter mAdapter;
	ProgressDialog dialog;
	EditText searchText;
	
	/**
	 * Backing list for Mybaseadapter; it is cleared on each edit and grows only in
	 * GetDataTask.onPostExecute.
	 */
	ArrayList<PageDataInfo.UserTag> mUserTags = new ArrayList<PageDataInfo.UserTag>();
	private int ListCount = 0;
	/**
	 * Next page to request, starting at 1; reset on each edit and advanced after each non-empty
	 * result, so after two returned pages it is 3.
	 */
	private int page = 1;
	private int page_size = 10;
	private Toast mToast;
	/**
	 * Guards pull-up loading against overlapping requests. It is false while a GetDataTask runs and
	 * is set back to true in onPostExecute. An edit of the search text supersedes a running request.
	 */
	boolean unlock = true;
	/** Advanced on every edit; a task whose id no longer matches has its result dropped. */
	int searchId = 0;
	boolean isload = true;
	/**
	 * Sent with each request and used for highlighting; setdata must set it before the entry
	 * animation ends for it to seed the search box.
	 */
	String keyword = "";
	String mTitle = "全部兴趣";
	/**
	 * Static, so one loader and its memory cache serve every AllInfo instance.
	 */
	private static ListViewImgLoader mLoader = new ListViewImgLoader();
	
	public AllInfo(Context context) {
		super(context);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		layout = (LinearLayout) inflater.inflate(R.layout.all_info, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(layout, params);
		setTag(true);
		// init only runs when this animation ends, so the views it looks up cannot be used before
		// then.
		TranslateAnimation animation = Utils.doInAnimation();
		startAnimation(animation);
		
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
				// Runs after init; setting the text fires the watcher, which needs mybaseadapter
				// and starts the first request when keyword is non-empty.
				mHandler.post(new Runnable(){
					public void run() {
						searchText.setText(keyword);
						title_text.setText(mTitle);
						mAdapter = new MergeAdapter();
						mAdapter.addView(listtop);
						mAdapter.addAdapter(mybaseadapter);
						listView.setAdapter(mAdapter);
						// Stays hidden until a request returns tags or the watcher shows it.
						listView.setVisibility(View.INVISIBLE);
						listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
							
							@Override
							public void onPullupRefresh() {
								if(unlock){
									unlock = false;
									new GetDataTask(keyword).execute();
									listView.isLoadingMore();
								}
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Unlike the one-argument constructor, this and the next call init at once, with no animation,
	 * dialog, header adapter or pull-up listener.
	 */
	public AllInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		layout = (LinearLayout) inflater.inflate(R.layout.all_info, null);
		addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		init();
	}

	public AllInfo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		layout = (LinearLayout) inflater.inflate(R.layout.all_info, null);
		addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		init();

	}
	
	public void setdata(String key){
		keyword = key;
	}

	void init() {
		Mylistener mylistener = new Mylistener();
		// These settings go to the shared static loader, so each new instance applies them again.
		mLoader.setMemoryCacheSize(1*1024*1024);
		mLoader.setVisibleItemCount(12);
		listView = (PullupRefreshListview) layout.findViewById(R.id.all_info_list);
		searchText = (EditText) layout.findViewById(R.id.searchText);
		searchText.addTextChangedListener(watcher);
		back   = (ImageView) layout.findViewById(R.id.back);
		back.setOnClickListener(mylistener);
		listtop = (LinearLayout) inflater.inflate(R.layout.all_info_top, null);
		title_text = (TextView) listtop.findViewById(R.id.title_text);

		mybaseadapter = new Mybaseadapter();
		listView.setCustomOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Utils.hideInput((XAlien)mContext);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				Utils.hideInput((XAlien)mContext);
				TongJi.add_using_count_id(R.integer.遇见_搜索_点击兴趣);
				// The opened page receives the clicked tag's id and name through setParams after
				// it is shown.
				IPage page = PageLoader.loadPage(1280053, getContext());
				((XAlien)getContext()).popupPage(page, true);
				HashMap<String, String> map = new HashMap<String, String>();
				// position 0 is the list header
				map.put("tagid", mUserTags.get(position-1).tagId);
				map.put("tagname", mUserTags.get(position-1).tagName);
				page.callMethod("setParams", map);
			}
		});
	}
	
	/**
	 * Tints each literal occurrence of keyword; Pattern.quote keeps characters such as a dot from
	 * acting as regex syntax. For "abab" and "b", spans cover 1–2 and 3–4. An empty keyword
	 * matches empty strings at each position, which the check below skips, so the text comes back
	 * unstyled.
	 */
	private SpannableString sethighlighttxt(String result,String keyword){
		SpannableString ss = new SpannableString(result);
		Pattern p = Pattern.compile(Pattern.quote(keyword));
		Matcher m = p.matcher(result);
		while(m.find()){
			if(!"".equals(m.group())){
                int start = m.start();  
                int end = m.end();  
                ss.setSpan(new ForegroundColorSpan(0xff96a8d0), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		 }
		return ss;
	}

	public void setimagedata(final String imgUrl, final ImageView mOpusImage) {
		if (imgUrl != null) {
			// Requests are keyed by the target view's hashCode; onFinish sets the bitmap only when
			// the finished URL equals the one asked for here.
			mLoader.loadImage(mOpusImage.hashCode(), imgUrl, 300, new DnImg.OnDnImgListener() {

				@Override
				public void onProgress(String url, int downloadedSize, int totalSize) {}

				@Override
				public void onFinish(String url, String file, Bitmap bmp) {
					if (imgUrl.equals(url)) {
						mOpusImage.setImageBitmap(bmp);
					}
				}
			});
		}
	}
	
	/**
	 * Keeps a row's two child views so a recycled row skips findViewById.
	 */
	public final class ViewHolder{
		public TextView dec;
		public RoundedImageView pic;
	}
	
	class Mybaseadapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Counts only tags; MergeAdapter supplies the header row separately.
			return mUserTags.size();
		}

		@Override
		public Object getItem(int position) {
			return mUserTags.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when none is offered for reuse; otherwise its holder comes
			// back from the view tag.
			if(convertView==null){
				convertView= LayoutInflater.from(mContext).inflate(R.layout.search_list_top_item, null);
				holder=new ViewHolder();	
				holder.pic 			= (RoundedImageView) convertView.findViewById(R.id.pic);
				holder.dec				= (TextView) convertView.findViewById(R.id.dec);
				convertView.setTag(holder);
				}
			else {
				holder = (ViewHolder) convertView.getTag();	
			}
			
			setimagedata(mUserTags.get(position).tagimg, holder.pic);
			holder.pic.setCornerRadius(100);
			holder.pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.dec.setText(sethighlighttxt(mUserTags.get(position).tagName, keyword));
			
			return convertView;
		}
		
	}

	@Override
	public void onClose() {
		// Cancels a pending no-more-results toast so it does not outlive the page.
		if (mToast != null)
			mToast.cancel();
		super.onClose();
	}
	
	/**
	 * Fetches one page off the main thread and merges it on the main thread; text and id are fixed
	 * at construction, but page is read when doInBackground runs.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<PageDataInfo.UserTag>> {

		
		GetDataTask(String s){
			this.text = s;
		}
		String text;
		/**
		 * Captured when the task is created, so any later edit makes it stale.
		 */
		final int id = searchId;
		
		@Override
		protected ArrayList<PageDataInfo.UserTag> doInBackground(Void... params) {
			JSONObject postJson = new JSONObject();
			ListCount = ListCount+mUserTags.size();
			try {
				postJson.put("key_word", text);
				postJson.put("page", page);
				postJson.put("page_size", page_size);
				postJson.put("user_id", Configure.getLoginUid());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This local list shadows the field; only onPostExecute changes the shared list.
			ArrayList<PageDataInfo.UserTag> mUserTags = ServiceUtils.getuserTagsdata(postJson);
			return mUserTags;
		}

		@Override
		protected void onPostExecute(ArrayList<PageDataInfo.UserTag> result) {
			// The text was edited after this request started; a newer request owns the list.
			if (id != searchId) return;
			listView.refreshFinish();
			// Reopens pull-up loading for this query whether or not tags arrived.
			unlock = true;
			if(dialog!=null) dialog.dismiss();
			// Null and empty results both end the query: the single Toast is reused by updating
			// its text, and setHasMore(false) stops pull-up loads until an edit sets it true
			// again.
			if (result == null || result.size()<=0) {
				if (mToast == null)
					mToast = Toast.makeText(mContext, "没有更多内容", Toast.LENGTH_SHORT);
				else {
					mToast.setText("没有更多内容");
					mToast.setDuration(Toast.LENGTH_SHORT);
				}
				mToast.show();
		
				listView.setFooterDividersEnabled(false);
				listView.setHasMore(false);
			} else {
				listView.setFooterDividersEnabled(true);
				listView.setVisibility(View.VISIBLE);
				// Appended, so with page_size 10 two full pages give 20 tags and page becomes 3.
				mUserTags.addAll(result);
				page++;
				mybaseadapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}
	}
	
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every edit, even one that empties the box, restarts at page 1 with an empty list and
			// bumps searchId so results of older tasks are dropped.
			ListCount = 0;
			page = 1;
			searchId++;
			mUserTags.clear();
			mybaseadapter.notifyDataSetChanged();
			if (s.length() > 0){
				keyword = s.toString();
	            listView.setHasMore(true);
	            listView.setVisibility(View.VISIBLE);
	        	// Locked until this request returns, so a pull-up cannot start another request for
	        	// the same page.
	        	unlock = false;
	        	new GetDataTask(keyword).execute();
	        	listView.isLoadingMore();
	        }
	        else {
	            listView.setHasMore(true);
	            // An empty query hides the list and unlocks pull-up; the entry dialog is closed
	            // here when the starting text is empty.
	            listView.setVisibility(View.GONE);
	            unlock = true;
	            if(dialog!=null) dialog.dismiss();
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
	
	class Mylistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				// Closes through the static XAlien.main rather than through the context.
				XAlien.main.closePopupPage(AllInfo.this);
				break;
			
			}

		}
	}

}

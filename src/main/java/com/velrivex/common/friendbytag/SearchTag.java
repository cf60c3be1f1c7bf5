/*
 * Shows a searchable list of interest tags that the server returns page by page for a keyword,
 * with a header view above them. Typing resets the list and starts a new background request;
 * pulling up past the end asks for the next page of the same keyword. Each request captures
 * searchId when it is created, and only a request whose id still matches may change the shared tag
 * list, page counter and unlock flag. Tapping a row opens a tag page and passes it the tag's id
 * and name.
 */
package com.velrivex.common.friendbytag;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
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

import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.PageDataInfo;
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
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchTag extends BasePage {

	public SearchTag(Context context) {
		super(context);
		mContext=context;
		inflater=LayoutInflater.from(mContext);
		 layout=(LinearLayout) inflater.inflate(R.layout.all_info, null);
		 RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
	     addView(layout,lp);
	     // The entry animation starts before any views are looked up. The watcher, click handlers
	     // and list are only wired once it ends.
	     setTag(true);
		TranslateAnimation animation=Utils.doInAnimation();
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
				// This dialog is dismissed when the first search answers, or at once when there is
				// no keyword.
				dialog.show();
				// Runs after init has found the views, so searchText, title_text and listtop are
				// set by the time this runs.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// The watcher is already attached, so setting the text fires it. A
						// non-empty keyword starts the first search; an empty one hides the list
						// and dismisses the dialog.
						searchText.setText(keyword);
						title_text.setText(mTitle);
						mAdapter=new MergeAdapter();
						mAdapter.addView(listtop);
						mAdapter.addAdapter(mybaseadapter);
						listView.setAdapter(mAdapter);
						// This overrides the VISIBLE the watcher just set. The list stays hidden
						// until onPostExecute gets a non-empty result or the user types.
						listView.setVisibility(View.INVISIBLE);
						listView.setPullupRefreshListener(new com.velrivex.ctrls.PullupRefreshListview.PullupRefreshListener() {

							@Override
							public void onPullupRefresh() {
								// unlock is false while a request runs, so repeated pull-ups start
								// at most one extra page request. onPostExecute of the current
								// request sets it back.
								if (unlock) {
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
	 * Builds the layout and calls init at once, with no entry animation.
	 */
	public SearchTag(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
		inflater=LayoutInflater.from(mContext);
		layout=(LinearLayout) inflater.inflate(R.layout.all_info, null);
		addView(layout,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
		init();
	}
	
	public SearchTag(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	/**
	 * The keyword is copied into the search box only when the entry animation ends, so it must be
	 * set before then to start the first search.
	 */
	public void setdata(String key) {
		this.keyword=key;
	}
	/**
	 * Back and clear share this handler. Clearing the text goes through the watcher, which empties
	 * the list and hides it.
	 */
	class Mylistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				AppContext.close(SearchTag.this);
				break;
			case R.id.clearText:
				searchText.setText("");
				break;
			default:
				break;
			}
			
		}}
	
	LinearLayout layout;
	LayoutInflater inflater;
	PullupRefreshListview listView;
	Mybaseadapter mybaseadapter;
	EditText searchText;
	ImageView clearText;
	ImageView back;
	LinearLayout listtop;
	TextView title_text;
	ProgressDialog dialog;
	Handler mHandler=new Handler();
	Context mContext;
	MergeAdapter mAdapter;
	
	ArrayList<PageDataInfo.UserTag>mUserTags=new ArrayList<PageDataInfo.UserTag>();//兴趣
	
	private Toast mToast;
	
	private int ListCount=0;
	/**
	 * page is the next page number to request. It starts at 1, and page_size rows are asked for on
	 * each request.
	 */
	private int page=1;
	private int page_size=10;
	/**
	 * True when no list request is in flight; pull-up checks and clears it.
	 */
	boolean unlock=true;
	/** Advanced on every edit; a task whose id no longer matches has its result dropped. */
	int searchId=0;
	boolean isload=true;
	String keyword="";
	String mTitle="全部兴趣";
	
	TextWatcher watcher=new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every edit restarts paging. For example, after two accepted pages page is 3, and an
			// edit sets it back to 1 so the new keyword starts from its first page.
			ListCount=0;
			page=1;
			searchId++;
			mUserTags.clear();
			mybaseadapter.notifyDataSetChanged();
			if (s.length()>0) {
				keyword=s.toString();
				listView.setHasMore(true);
				listView.setVisibility(View.VISIBLE);
				// An edit made while a request is still running supersedes that request.
				unlock = false;
				new GetDataTask(keyword).execute();
				listView.isLoadingMore();
			}else{
				listView.setHasMore(true);
				listView.setVisibility(View.GONE);
				unlock = true;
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
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<PageDataInfo.UserTag>> {
		
		String text;
		/**
		 * Field initializers run in the constructor on the UI thread. A pull-up request therefore
		 * shares the current searchId and is accepted unless the text changes first.
		 */
		final int id = searchId;
		GetDataTask(String string) {
			text=string;
		}

		@Override
		protected ArrayList<PageDataInfo.UserTag> doInBackground(Void... params) {
			JSONObject postJson = new JSONObject();
			ListCount+=mUserTags.size();
			try {
				postJson.put("key_word", text);
				// page changes only in onPostExecute, so this asks for the page after the last
				// accepted one. After one page of 10 tags, page is 2.
				postJson.put("page", page);
				postJson.put("page_size", page_size);
				postJson.put("user_id", Configure.getLoginUid());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ArrayList<PageDataInfo.UserTag> mAllInfos = ServiceUtils
					.getuserTagsdata(postJson);
			return mAllInfos;
		}

		@Override
		protected void onPostExecute(ArrayList<PageDataInfo.UserTag> result) {
			// Runs on the UI thread, so the shared list and page counter are changed only here.
			// The text was edited after this request started; a newer request owns the list.
			if (id != searchId) return;
			// Ends the loading state that isLoadingMore began before this request.
			listView.refreshFinish();
			unlock = true;
			if (dialog != null) {
				dialog.dismiss();
			}
			// A null result from ServiceUtils is treated like an empty page.
			if (result != null && result.size() > 0) {
				listView.setFooterDividersEnabled(true);
				listView.setVisibility(View.VISIBLE);
				mUserTags.addAll(result);
				// page advances only when rows arrived, so an empty page leaves the counter where
				// it was.
				page++;
				mybaseadapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}else{
				// One Toast is reused for every empty result, and onClose cancels it.
				if (mToast==null) {
					mToast=Toast.makeText(mContext, "没有更多内容", Toast.LENGTH_SHORT);
				}else {
					mToast.setText("没有更多内容");
					mToast.setDuration(Toast.LENGTH_SHORT);
				}
				mToast.show();
				listView.setFooterDividersEnabled(false);
				// A null or empty result stops further pull-ups until the text changes.
				listView.setHasMore(false);
			}
		}
	}
	
	    private ListViewImgLoader mLoader = new ListViewImgLoader();
		void init(){
			Mylistener mylistener=new Mylistener();
			// The loader is set up here, before any row asks it for an image.
			mLoader.setMemoryCacheSize(1024*1024);
			mLoader.setVisibleItemCount(12);
			 listView = (PullupRefreshListview)layout.findViewById(R.id.all_info_list);;
			 searchText=(EditText) layout.findViewById(R.id.searchText);
			 clearText=(ImageView) layout.findViewById(R.id.clearText);
			 clearText.setOnClickListener(mylistener);
			 searchText.addTextChangedListener(watcher);
			 back=(ImageView) layout.findViewById(R.id.back);
			 back.setOnClickListener(mylistener);
		     listtop=(LinearLayout) inflater.inflate(R.layout.all_info_top, null);
		     title_text=(TextView) listtop.findViewById(R.id.title_text);
			 mybaseadapter=new Mybaseadapter();
			 // Any change of scroll state hides the soft keyboard.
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
					// position 0 is the list header, so items start at 1
					if (mUserTags.size() > 0 && position >= 1 && position <= mUserTags.size()) {
						TongJi.add_using_count_id(R.integer.遇见_搜索_点击兴趣);
						IPage page = PageLoader.loadPage(
								PageLoader.PAGE_GETONETAG, getContext());
						AppContext.popup(page, true);
						HashMap<String, String> params = new HashMap<String, String>();
						// List positions count the header, so position 3 maps to mUserTags index
						// 2.
						params.put("tagid", mUserTags.get(position-1).tagId);
						params.put("tagname", mUserTags.get(position-1).tagName);
						page.callMethod("setParams", params);
					} 
				}
			});
		}
		/**
		 * The request is keyed by the ImageView's hashCode, so a recycled row view reuses the same
		 * key. The bitmap is set only when the finished path equals the URL passed in this call,
		 * and a null URL requests nothing.
		 */
		public void setimagedata(final String imgUrl,final ImageView mOpusImage)
		{
			if(imgUrl!=null){
				mLoader.loadImage(mOpusImage.hashCode(), imgUrl, 150,
						new DnImg.OnDnImgListener() {

							@Override
							public void onProgress(String path,
									int downloadedSize, int totalSize) {

							}

							@Override
							public void onFinish(String path, String id,
									final Bitmap mBitmapp) {
								if (imgUrl.equals(path)) {
									mOpusImage.setImageBitmap(mBitmapp);
								}

							}
						});
			}
			

		}
		/**
		 * Serves rows straight from mUserTags, so each notifyDataSetChanged after the list changes
		 * redraws the rows under the header. Item ids are just positions.
		 */
		class Mybaseadapter extends BaseAdapter {

			@Override
			public int getCount() {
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
				ViewHolder viewholder;
				// Row views are inflated once and then reused, with their child views cached in a
				// ViewHolder stored as the view's tag.
				if (convertView == null) {
					convertView=LayoutInflater.from(mContext).inflate(R.layout.search_list_top_item, null);
					viewholder=new ViewHolder();
					viewholder.pic=(RoundedImageView) convertView.findViewById(R.id.pic);
					viewholder.dec=(TextView) convertView.findViewById(R.id.dec);
					convertView.setTag(viewholder);
				}else {
					viewholder=(ViewHolder) convertView.getTag();
				}
				setimagedata(mUserTags.get(position).tagimg, viewholder.pic);
				viewholder.pic.setCornerRadius(100);
				viewholder.pic.setScaleType(ImageView.ScaleType.CENTER_CROP);	
				// Marks the current keyword inside the tag name using Utils.setHighLightText.
				viewholder.dec.setText(Utils.setHighLightText(mUserTags.get(position).tagName,keyword));
				return convertView;
			}

		}

		public final class ViewHolder {
			public RoundedImageView pic;
			public TextView dec;
		}
		
	@Override
	public void onClose() {
		if (mToast != null) {
			mToast.cancel();
		}
		if (mLoader != null) {
			mLoader.close();
		}
		super.onClose();
	}
}

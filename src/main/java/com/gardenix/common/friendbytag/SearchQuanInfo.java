/*
 * Searches circles by keyword and lists them, with the keyword highlighted and a pull-up gesture
 * that loads more pages. The one-argument constructor plays a slide-in and, when it ends, runs
 * init, shows a progress dialog and sends 291 to mHandler. That message copies keyword into the
 * search box, installs a MergeAdapter with a header and the row adapter, and sets the pull-up
 * listener. Typing resets paging and starts a GetDataTask. unlock lets only one task run at a
 * time, and stale drops a result that was fetched for older text.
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
import com.garnefen.circle.XAlien;
import com.gardenix.common.circle.CircleInfo;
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

public class SearchQuanInfo extends BasePage {
	LinearLayout layout,listtop;
	PullupRefreshListview listView;
	EditText searchText;
	ImageView back;
	ProgressDialog dialog;
	Handler mHandler;
	MergeAdapter mAdapter;
	Mybaseadapter mybaseadapter;
	/**
	 * True while no GetDataTask is running; it is cleared before each execute and set again in
	 * onPostExecute.
	 */
	boolean unlock=true;
	/**
	 * Set when the search text changes while a GetDataTask is running, so its result is dropped.
	 */
	boolean stale=false;
	TextView title_text;
	Context mContext;
	LayoutInflater inflater;
	/**
	 * Static, so all instances share it; each init sets it to a 1 MB memory cache and 12 visible
	 * items.
	 */
	private static ListViewImgLoader mLoader = new ListViewImgLoader();
	ArrayList<CircleInfo.Circlemessage> mCirclemessages=new ArrayList<CircleInfo.Circlemessage>();
	private Toast mToast;
	private int ListCount = 0;
	/**
	 * The 1-based page sent to the server. It goes up only after a non-empty result, so after two
	 * non-empty pages of up to 10 rows it is 3.
	 */
	private int page=1;
	private int page_size=10;
	/**
	 * The latest non-empty search text. Rows highlight it and pull-up sends it; clearing the box
	 * leaves the old value in place.
	 */
	String keyword="";
	String mTitle="全部圈子";

	private TextWatcher watcher = new TextWatcher() {  
        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count){
			// Each text change restarts from page 1 with an empty list. A new task starts now
			// when none is running; otherwise the running one searches again when it finishes.
			ListCount = 0;
			page=1;
			// Example: typing "a" starts a task; typing "ab" before that task returns sets stale,
			// starts nothing now, and onPostExecute then drops the "a" rows and searches "ab".
			stale = !unlock;
			listView.setHasMore(true);
			mCirclemessages.clear();
			mybaseadapter.notifyDataSetChanged();
			if (s.length() > 0) {
				keyword = s.toString();
				listView.setVisibility(View.VISIBLE);
				if (unlock) {
					unlock=false;
					new GetDataTask(keyword).execute();
					listView.isLoadingMore();
				}

			}
			else {
				// Empty text starts no task and hides the list.
				listView.setHasMore(true);
				listView.setVisibility(View.GONE);
			}
		}

        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count, int after){
   
        }  
   
        @Override  
        public void afterTextChanged(Editable s) {  
   
        }  
    };  
	/**
	 * init is put off until the slide-in ends, so view lookup, the dialog and the first search
	 * happen after the page is on screen.
	 */
	public SearchQuanInfo(Context context) {
		super(context);
		mContext=context;
		inflater=LayoutInflater.from(mContext);
		layout=(LinearLayout) inflater.inflate(R.layout.all_info, null);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(layout,params);
		this.setTag(true);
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
				dialog=new ProgressDialog(mContext);
				dialog.setMessage("正在搜索更多内容...");
				dialog.setCancelable(true);
				dialog.show();
				// Must follow init, because mHandler is created there.
				mHandler.sendEmptyMessage(291);
			}
		});
	}
	public SearchQuanInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		init();
	}

	public SearchQuanInfo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
		init();
	}
	/**
	 * Must be called before the slide-in ends; message 291 puts this key into the search box.
	 */
	public  void  setdata(String key)
	{
		keyword=key;
	}
	void  init()
	{
		Mylistener mylistener=new Mylistener();
		mLoader.setMemoryCacheSize(1 * 1024 * 1024);
		mLoader.setVisibleItemCount(12);
		listView=(PullupRefreshListview) layout.findViewById(R.id.all_info_list);
		searchText=(EditText) layout.findViewById(R.id.searchText);
		searchText.addTextChangedListener(watcher);
		back=(ImageView) layout.findViewById(R.id.back);
		back.setOnClickListener(mylistener);
		
		listtop=(LinearLayout) inflater.inflate(R.layout.all_info_top, null);
		title_text=(TextView) listtop.findViewById(R.id.title_text);
		
		mybaseadapter=new Mybaseadapter();
		
		mHandler=new Handler()
			{
				@Override
				public void handleMessage(Message msg) {
					if (msg.what==291) {
						// setText runs the watcher at once, so a non-empty keyword starts the
						// first GetDataTask here, and the dialog stays until that task finishes.
						// An empty keyword starts nothing, so the dialog is dismissed right away.
						searchText.setText(keyword);
						if (searchText.length() == 0 && dialog != null) {
							dialog.dismiss();
						}
						title_text.setText(mTitle);
						mAdapter=new MergeAdapter();
						// The header is item 0 of the merged list, which is why the item click
						// subtracts one.
						mAdapter.addView(listtop);
						mAdapter.addAdapter(mybaseadapter);
						listView.setAdapter(mAdapter);
						// This runs after the watcher made the list visible, so the list stays
						// hidden until onPostExecute gets a non-empty result.
						listView.setVisibility(View.INVISIBLE);
						listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
							
							@Override
							public void onPullupRefresh() {
								// Pull-up asks for the next page with the same keyword, and only
								// when no task is running.
								if (unlock) {
									unlock=false;
									new GetDataTask(keyword).execute();
				
									listView.isLoadingMore();
								}
							}
						});
					}
				
				
				};
				
			};
			listView.setCustomOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					
					// Any change in scroll state hides the keyboard.
					Utils.hideInput(((XAlien)mContext));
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
					Utils.hideInput(((XAlien)mContext));
					// Both casts require the page's Context to be an XAlien.
					IPage page=PageLoader.loadPage(1280091,getContext());
					((XAlien)getContext()).popupPage(page, true);
					// position - 1 skips the list header
					page.callMethod("getCircleId", Integer.valueOf(mCirclemessages.get(position-1).quan_id));
				}
			});
			}
	/**
	 * Colors each literal match of keyword in result; Pattern.quote makes characters such as '.'
	 * match only themselves. Example: result "abcab" with keyword "ab" gives spans [0,2) and
	 * [3,5). An empty keyword yields only empty matches, which are skipped, so no span is set.
	 */
	private SpannableString sethighlighttxt(String result,String keyword)
	{
		SpannableString ss=new SpannableString(result);  
		Pattern p=Pattern.compile(Pattern.quote(keyword));  
	    Matcher m=p.matcher(result);  
	    while(m.find()){  
	       if(!"".equals(m.group())){  
	        int start=m.start();  
	        int end=m.end();  
	        ss.setSpan(new ForegroundColorSpan(0xff96a8d0), start, end,  
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
	       }  
	    } 
		return ss;
		
	}
	/**
	 * Uses the image view's hash code as the request key at size 300. The bitmap is set only when
	 * the callback's url equals the url asked for in this call. A null url leaves the view's
	 * current image in place.
	 */
	public void setimagedata(final String imgUrl, final ImageView mOpusImage){
		if (imgUrl != null) {
			mLoader.loadImage(mOpusImage.hashCode(), imgUrl, 300, new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String url, int downloadedSize, int totalSize) {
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
			
	  class Mylistener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				XAlien.main.closePopupPage(SearchQuanInfo.this);
				break;
		
			default:
				break;
			}
			
		}
		
	}
	@Override
	public void onClose() {
		// Hides any toast and the dialog before BasePage's own close.
		if(mToast!=null){
			mToast.cancel();
		}
		if (dialog!=null) {
			dialog.dismiss();
		}
		super.onClose();
	}
	class Mybaseadapter extends BaseAdapter
	{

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

		/**
		 * Reuses the row view and its holder when one is given, but binds the icon, the corner
		 * radius and the highlighted name on every call.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView=LayoutInflater.from(mContext).inflate(R.layout.search_list_top_quan_item, null);
				holder=new ViewHolder();
				holder.pic=(RoundedImageView) convertView.findViewById(R.id.pic);
				holder.dec=(TextView) convertView.findViewById(R.id.dec);
				convertView.setTag(holder);
			}
			else {
				holder=(ViewHolder) convertView.getTag();
			}
			setimagedata(mCirclemessages.get(position).quan_icon, holder.pic);
			holder.pic.setCornerRadius(15);
			holder.pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.dec.setText(sethighlighttxt(mCirclemessages.get(position).name, keyword));
			return convertView;
		}
		
	}
	
	/**
	 * Keeps the text it was built with, but reads page, page_size and the list from the page's
	 * fields when it runs.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<CircleInfo.Circlemessage>> {
		String text;
		GetDataTask(String s){
			text=s;
		};
		@Override
		protected ArrayList<CircleInfo.Circlemessage> doInBackground(Void... params) {
			JSONObject postJson = new JSONObject();
			ListCount = ListCount + mCirclemessages.size();
			try {
				postJson.put("key_word", text);
				postJson.put("page", page);
				postJson.put("page_size", page_size);
				postJson.put("user_id", Configure.getLoginUid());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Can give null or an empty list; onPostExecute treats both as no more rows.
			ArrayList<CircleInfo.Circlemessage> userTags = ServiceUtils.getquandata(postJson);
			return userTags;
		}
		@Override
		protected void onPostExecute(ArrayList<CircleInfo.Circlemessage> result) {
			// The refresh indicator is stopped and unlock is reset on every path, the stale path
			// included.
			listView.refreshFinish();
			unlock=true;
			if (stale) {
				// The text changed while this task ran: drop its result and search the current text.
				stale=false;
				if (searchText.length() > 0) {
					unlock=false;
					new GetDataTask(keyword).execute();
					listView.isLoadingMore();
				} else if (dialog!=null) {
					dialog.dismiss();
				}
				return;
			}
			if (result != null && result.size() > 0) {
				// The progress dialog shown on open is dismissed once a result arrives.
				if (dialog!=null) {
					dialog.dismiss();
				}
				listView.setFooterDividersEnabled(true);
				listView.setVisibility(View.VISIBLE);
				// Rows are appended, so pull-up pages build up until the text changes and the
				// watcher clears the list.
				mCirclemessages.addAll(result);
				page++;
				mybaseadapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}else {
				// A null or empty result reuses one toast and stops pull-up loading until the text
				// changes.
				if (dialog!=null) {
					dialog.dismiss();
				}
				if (mToast == null)
					mToast = Toast.makeText(mContext, "没有更多内容", Toast.LENGTH_SHORT);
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

	public final class ViewHolder{
		public RoundedImageView pic;
		public TextView dec;
	}
}

/*
 * A page that searches users by keyword and shows the results, page by page, in a pull-up-refresh
 * list under a header row. The normal constructor plays an entry animation, and when it ends it
 * runs init, shows a progress dialog and posts message 291, which builds the list adapter and
 * copies the keyword into the search box. Typing resets paging and starts a GetDataTask, and
 * pulling up fetches the next page. The shared `unlock` flag lets only one task run at a time. A
 * finishing task restarts the search if the keyword changed meanwhile, and results accumulate in
 * mfoodieDatas, which Mybaseadapter renders.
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

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.meetpage.foodieData;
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
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserInfo extends BasePage{
	PullupRefreshListview listView;
	LinearLayout layout;
	LinearLayout listtop;
	TextView title_text;
	Mybaseadapter mybaseadapter;
	MergeAdapter mAdapter;
	EditText searchText;
	ImageView clearText;
	ImageView back;
	Handler mHandler;
	ProgressDialog dialog;
	private Toast mToast;
	private ListViewImgLoader mLoader = new ListViewImgLoader();
	/**
	 * True while no GetDataTask is running; each starter checks it and clears it, and
	 * onPostExecute sets it back.
	 */
	boolean unlock=true;
	ArrayList<foodieData> mfoodieDatas = new ArrayList<foodieData>();
	private int ListCount =0;
	/**
	 * One-based page index sent to the server; it advances only after a non-empty result and
	 * resets to 1 whenever the search text changes.
	 */
	private int page = 1;
	private int page_size = 10;
	/**
	 * Latest non-empty search text; setdata can preset it before message 291 is handled.
	 */
	String keyword = "";
	String mTitle = "全部用户";
	LayoutInflater inflater;
	Context mContext;
	public SearchUserInfo(Context context) {		
		super(context);
		mContext=context;
		inflater = LayoutInflater.from(mContext);
		layout = (LinearLayout) inflater.inflate(R.layout.all_info,null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		addView(layout,params);
		setTag(true);
		TranslateAnimation animation = Utils.doInAnimation();
		this.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// init must run before the message below is sent, because it creates mHandler.
				init();
				dialog = new ProgressDialog(mContext);
				dialog.setMessage("正在搜索更多内容...");
				dialog.setCancelable(true);
		        dialog.show();
		        mHandler.sendEmptyMessage(291);
			}
		});
	}
	
	public SearchUserInfo(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Inflates the layout and calls init right away, with no animation, progress dialog or message
	 * 291.
	 */
	public SearchUserInfo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
		inflater = LayoutInflater.from(mContext);
		layout = (LinearLayout) inflater.inflate(R.layout.all_info,null);
		addView(layout,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		init();
	}	
	
	/**
	 * Only stores the key; it reaches the search box, and starts a search, when message 291 is
	 * handled.
	 */
	public void setdata(String key){
		keyword = key;
	}
	
	void init(){
		Mylistener mylistener = new Mylistener();
		mLoader.setMemoryCacheSize(1024 * 1024);
		mLoader.setVisibleItemCount(12);
		listView = (PullupRefreshListview) layout.findViewById(R.id.all_info_list);
		searchText = (EditText) layout.findViewById(R.id.searchText);
		clearText = (ImageView) layout.findViewById(R.id.clearText);
		clearText.setOnClickListener(mylistener);
		searchText.addTextChangedListener(watcher);
		back = (ImageView) layout.findViewById(R.id.back);
		back.setOnClickListener(mylistener);
		listtop = (LinearLayout)inflater.inflate(R.layout.all_info_top, null);
		title_text = (TextView) listtop.findViewById(R.id.title_text);
		mybaseadapter = new Mybaseadapter();
		// The handler runs on the thread that called init, so message 291 is handled there after
		// the dialog has been shown.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					// setText fires the TextWatcher, so a non-empty keyword resets paging and
					// starts the first search here.
					searchText.setText(keyword);
					if (unlock && dialog != null)
						dialog.dismiss();
					title_text.setText(mTitle);
					// The header row is added before the results, so list position 0 is the header
					// and result i sits at position i + 1.
					mAdapter = new MergeAdapter();
					mAdapter.addView(listtop);
					mAdapter.addAdapter(mybaseadapter);
					listView.setAdapter(mAdapter);
					// The list stays hidden until non-empty search text or a non-empty result
					// makes it visible.
					listView.setVisibility(View.INVISIBLE);
					listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {

						@Override
						public void onPullupRefresh() {
							// A pull-up while a task runs is ignored; otherwise it requests the
							// current page, which already points past the rows held.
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
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Utils.hideInput(AppContext.activity());
				if(mfoodieDatas.size()>0 && position<=mfoodieDatas.size()){
					TongJi.add_using_count_id(R.integer.遇见_搜索_点击用户);
					// The user page is popped up first and then given the user id of the tapped
					// row.
					IPage page = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
					AppContext.popup(page);
					// the header view occupies the first list position
					page.callMethod("setData", mfoodieDatas.get(position-1).userId);
				}
			}
		});
	}
	
	/**
	 * The search text is captured at start so that onPostExecute can tell whether the keyword
	 * changed while the request ran.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<foodieData>> {
		String text = null;
		GetDataTask(String text) {
			this.text = text;
		}
		
		@Override
		protected ArrayList<foodieData> doInBackground(Void... params) {
			JSONObject postJson = new JSONObject();
			ListCount = ListCount + mfoodieDatas.size();

			try {
				postJson.put("key_word", text);
				postJson.put("page", page);
				postJson.put("page_size", page_size);
				// A JSONException is only printed, and the request is still sent with the fields
				// that were put.
				postJson.put("user_id", Configure.getLoginUid());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Runs off the main thread; a null or empty list is handled in onPostExecute as no
			// more content.
			return ServiceUtils.getuserdata(postJson);

		}

		@Override
		protected void onPostExecute(ArrayList<foodieData> result) {
			// Ends the loading indicator before either outcome is handled.
			listView.refreshFinish();
			unlock = true;
			// A search for text typed while this one ran starts now, in its place.
			if (!text.equals(keyword)) {
				unlock = false;
				new GetDataTask(keyword).execute();
				// The stale result is dropped, so rows from two queries never mix. For example,
				// typing "ab" while "a" runs clears the list and sets keyword to "ab" without
				// starting a task; when "a" returns, "a" differs from "ab", so a page 1 search for
				// "ab" starts.
				return;
			}
			if(dialog!=null){
				dialog.dismiss();
			}
			// Example: page 1 returns 10 rows, so the list holds 10, page becomes 2 and the next
			// pull-up asks for page 2.
			if (result != null && result.size() > 0) {
				listView.setFooterDividersEnabled(true);
				listView.setVisibility(View.VISIBLE);
				mfoodieDatas.addAll(result);
				page = page + 1;
				mybaseadapter.notifyDataSetChanged();

				super.onPostExecute(result);
			} else {
				// One Toast is kept and reused, so repeated empty results update it rather than
				// create a new one each time.
				if(mToast==null){
					mToast = Toast.makeText(mContext, "没有更多内容", Toast.LENGTH_SHORT);
				}else{
					mToast.setText("没有更多内容");
					mToast.setDuration(Toast.LENGTH_SHORT);
				}
				mToast.show();
				listView.setFooterDividersEnabled(false);
				// Stops further pull-up loading until the search text changes, which sets it
				// back to true.
				listView.setHasMore(false);
			}
		}
	}
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every edit, including one that empties the box, drops all rows and restarts paging
			// at page 1.
			ListCount = 0;
			page=1;
			mfoodieDatas.clear();
			mybaseadapter.notifyDataSetChanged();
			// A non-empty query starts a request when no other request is running; otherwise the
			// running one starts it when it finishes.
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
	 * Shared by the back and clear buttons; clearing sets the text to "", which fires the watcher
	 * and empties the list.
	 */
	class Mylistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				AppContext.close(SearchUserInfo.this);
				break;
			case R.id.clearText:
				searchText.setText("");
				break;
			}
		}
	}
	/**
	 * Cached in each row's tag so that recycled rows skip the findViewById lookups.
	 */
	public final class ViewHolder {
		public RoundedImageView pic;
		public TextView username;
		public ImageView sex;
		public TextView level;
		public TextView sign;
		public ImageView master_sign;
	}

	/**
	 * Positions here index mfoodieDatas directly; the header row is supplied separately through
	 * MergeAdapter.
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
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.search_list_top_user_item, null);
				holder = new ViewHolder();
				holder.pic = (RoundedImageView) convertView.findViewById(R.id.pic);
				holder.username = (TextView) convertView.findViewById(R.id.username);
				holder.sex = (ImageView) convertView.findViewById(R.id.sex);
				holder.level = (TextView) convertView.findViewById(R.id.level);
				holder.sign = (TextView) convertView.findViewById(R.id.sign);
				holder.master_sign=(ImageView)convertView.findViewById(R.id.master_sign);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			setimagedata(mfoodieDatas.get(position).avatar, holder.pic);	
 			holder.pic.setCornerRadius(100);
			holder.pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Highlights the parts of the user name that match the current keyword.
			holder.username.setText(Utils.setHighLightText(mfoodieDatas.get(position).username,keyword));
			// The level string is parsed as an int, so a non-numeric level throws
			// NumberFormatException while the row is drawn.
			holder.level.setBackgroundResource(BitmapUtil.getCCLevelLv((Integer.parseInt(mfoodieDatas.get(position).level))));
			holder.sign.setText(mfoodieDatas.get(position).sign);
			if("男".equals(mfoodieDatas.get(position).sex)){
				holder.sex.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_male_icon));
			}else if("女".equals(mfoodieDatas.get(position).sex)){
				holder.sex.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_female_icon));
			}
			// The badge shows only for the exact string "1"; any other value, null included, hides
			// it, because equals is called on the literal.
			if("1".equals(mfoodieDatas.get(position).kol)){
				holder.master_sign.setVisibility(View.VISIBLE);
			}else{
				holder.master_sign.setVisibility(View.GONE);
			}
			return convertView;
		}

	}
	/**
	 * Loads at size 150, keyed by the image view's hashCode, and sets the bitmap only if the
	 * finished URL equals the one requested here. A null URL skips the load.
	 */
	public void setimagedata(final String imgUrl,final ImageView mOpusImage){
		if (imgUrl != null) {
			mLoader.loadImage(mOpusImage.hashCode(), imgUrl, 150, new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String url, int downloadedSize, int totalSize) {

				}
				@Override
				public void onFinish(String url, String file, Bitmap bmp) {
					if(imgUrl.equals(url)){
						mOpusImage.setImageBitmap(bmp);
					}	
				}
			});
		}		
	}

	/**
	 * Cancels any toast, closes the image loader and dismisses the dialog before the base page
	 * closes.
	 */
	@Override
	public void onClose() {
		if(mToast!=null){
			mToast.cancel();
		}
		if(mLoader!=null){
			mLoader.close();
		}
		if(dialog!=null){
			dialog.dismiss();
		}
		super.onClose();
	}
	
}

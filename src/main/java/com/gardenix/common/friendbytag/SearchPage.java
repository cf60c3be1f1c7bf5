/*
 * Shows a search screen whose bar slides in from above, then sends a server query on every
 * non-empty edit and lists the matches in four sections: tags, users, circles and threads. Each
 * query runs in a GetDataTask that posts the keyword and login uid through
 * ServiceUtils.getsearchdata. Its onPostExecute stores the reply in searchDatas and rebuilds the
 * sections through the addto* methods, which highlight the keyword and load pictures through one
 * static loader. All four sections live in a single header view placed in a MergeAdapter on the
 * pull-up list. Tapping a row or a section's "more" button opens another page by numeric id and
 * hands it an id or the keyword through callMethod, while cancel and back slide the bar out and
 * close the page only when that animation ends.
 */
package com.gardenix.common.friendbytag;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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
import com.gardenix.common.circle.CircleInfo;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.meetpage.foodieData;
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

public class SearchPage extends BasePage{

	/**
	 * Static, so every SearchPage shares one loader and its memory cache; each init call sets the
	 * cache size and visible count again on that same object.
	 */
	private static ListViewImgLoader mLoader = new ListViewImgLoader();
	
	LinearLayout layout;
	PullupRefreshListview listView;
	Context mContext;
	LayoutInflater inflater;
	LinearLayout searchbar,listlayout;
	
	EditText searchText;
	TextView cencalbtn;
	/**
	 * Holds the latest non-empty search text, used both for highlighting rows and as the argument
	 * given to the "more" pages; clearing the text does not reset it.
	 */
	String keyword = "";
	LinearLayout tagarea,userarea,quanarea,threadarea;
	LinearLayout taglist,userlist,quanlist,threadlist;
	
	RelativeLayout check_tag,check_user,check_quan,check_thread;
	/**
	 * Copied from the last non-null reply; each one decides whether the matching check_* button is
	 * shown.
	 */
	boolean tagismore,userismore,quanismore,threadismore;
	
	MergeAdapter mAdapter;
	Mybaseadapter mybaseadapter;
	
	/**
	 * Replaced wholesale by every non-null reply, so rows and the adapter always read the newest
	 * result set.
	 */
	SearchData searchDatas;
	
	/**
	 * Read once when the page is built; addtouserlist declares a local uid that shadows this field
	 * inside its loop.
	 */
	final String uid = Configure.getLoginUid();
	/**
	 * True until the first back press starts the slide-out, so repeated presses do not start the
	 * closing animation again.
	 */
	boolean isfinsh = true;
	
	InputMethodManager imm;
	
	/**
	 * This constructor defers init until the slide-in ends, so listView and the section fields
	 * stay null during that animation; onBack checks listView for this reason.
	 */
	public SearchPage(Context context) {
		super(context);
		mContext = context;
		
		inflater = LayoutInflater.from(mContext);
		layout = (LinearLayout) inflater.inflate(R.layout.search_all, null);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(layout, rlp);
		
		searchbar = (LinearLayout) layout.findViewById(R.id.searchbar);
		
		// Starts the bar getRealPixel2(150) above its place and moves it down over 500 ms; with
		// fillAfter false the bar ends at its normal layout position.
		TranslateAnimation ta = new TranslateAnimation(0, 0, -Utils.getRealPixel2(150), 0);
        ta.setDuration(500);
        ta.setFillAfter(false);
        searchbar.startAnimation(ta);
        ta.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// the rest of the page is built once the search bar has slid in
				init();
			}
		});
	}

	/**
	 * The XML constructors build everything at once, without the slide-in animation.
	 */
	public SearchPage(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		inflateLayout();
		init();
	}

	public SearchPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
		inflateLayout();
		init();
	}

	/**
	 * Same inflate and attach steps as the animated constructor, shared by the two XML
	 * constructors.
	 */
	private void inflateLayout() {
		inflater = LayoutInflater.from(mContext);
		layout = (LinearLayout) inflater.inflate(R.layout.search_all, null);
		addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		searchbar = (LinearLayout) layout.findViewById(R.id.searchbar);
	}

	/**
	 * Finds the views, attaches the text watcher and click listener, and builds the list adapter;
	 * the watcher and onPostExecute both rely on the fields assigned here.
	 */
	void init() {
		TongJi.add_using_count_id(R.integer.遇见_搜索);
		
		// 1024*1024 gives a cache size of 1,048,576.
		mLoader.setMemoryCacheSize(1024*1024);
		mLoader.setVisibleItemCount(9);
		
		searchDatas = new SearchData();
		
		listView = (PullupRefreshListview) layout.findViewById(R.id.search_list);
		
		searchText = (EditText) layout.findViewById(R.id.searchText);
		searchText.addTextChangedListener(watcher);
		cencalbtn = (TextView) layout.findViewById(R.id.cencalbtn);
		
		Utils.showInput(searchText);
		Mylistener listener = new Mylistener();
		cencalbtn.setOnClickListener(listener);
		
		// The header holding all four sections is inflated on its own and later added to the
		// MergeAdapter as one item.
		listlayout = (LinearLayout) inflater.inflate(R.layout.search_list_top, null);
		
		taglist = (LinearLayout) listlayout.findViewById(R.id.taglist);
		userlist = (LinearLayout) listlayout.findViewById(R.id.userlist);
		quanlist = (LinearLayout) listlayout.findViewById(R.id.quanlist);
		threadlist = (LinearLayout) listlayout.findViewById(R.id.threadlist);
		
		tagarea = (LinearLayout) listlayout.findViewById(R.id.tagarea);
		userarea = (LinearLayout) listlayout.findViewById(R.id.userarea);
		quanarea = (LinearLayout) listlayout.findViewById(R.id.quanarea);
		threadarea = (LinearLayout) listlayout.findViewById(R.id.threadarea);
		
		check_tag = (RelativeLayout) listlayout.findViewById(R.id.check_tag);
		check_tag.setOnClickListener(listener);
		check_user = (RelativeLayout) listlayout.findViewById(R.id.check_user);
		check_user.setOnClickListener(listener);
		check_quan = (RelativeLayout) listlayout.findViewById(R.id.check_quan);
		check_quan.setOnClickListener(listener);
		check_thread = (RelativeLayout) listlayout.findViewById(R.id.check_thread);
		check_thread.setOnClickListener(listener);
		
		mybaseadapter = new Mybaseadapter();
		mAdapter = new MergeAdapter();
		// The header is added before mybaseadapter, so it sits at the top of the list.
		mAdapter.addView(listlayout);
		mAdapter.addAdapter(mybaseadapter);
		listView.setAdapter(mAdapter);
		listView.setHasMore(false);
		listView.setDividerHeight(0);
		listView.refreshFinish();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state, such as a drag starting, hides the keyboard.
				Utils.hideInput((XAlien)mContext);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	
	/**
	 * Colours every literal occurrence of keyword in result; for result "rose and rose" and
	 * keyword "rose" it sets spans on [0,4) and [9,13).
	 */
	private SpannableString sethighlighttxt(String result,String keyword){
		SpannableString ss = new SpannableString(result);
		// Pattern.quote makes characters such as "." or "*" in the keyword match only themselves.
		Pattern p = Pattern.compile(Pattern.quote(keyword));
		Matcher m = p.matcher(result);
		while(m.find())
		{
			// An empty keyword yields zero-length matches at each position; this check leaves
			// those without a span.
			if (!"".equals(m.group())) {
				int start = m.start();
				int end = m.end();
				ss.setSpan(new ForegroundColorSpan(0xff96a8d0), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}
	
	/**
	 * Clears the tag section and rebuilds it from scratch, so rows from an earlier search never
	 * remain.
	 */
	public void addtotaglist(ArrayList<PageDataInfo.UserTag> mtags){
		taglist.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		LinearLayout[] layout = new LinearLayout[mtags.size()];
		for (int i = 0; i < mtags.size(); i++) {
			layout[i] = (LinearLayout) inflater.inflate(R.layout.search_list_top_item, null);
			layout[i].setBackgroundResource(R.drawable.items_layout_bgk_selector);
			// Each row is getRealPixel2(132) tall.
			RelativeLayout.LayoutParams rpl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(132));
			RoundedImageView imageView = (RoundedImageView) layout[i].findViewById(R.id.pic);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			setimagedata(mtags.get(i).tagimg, imageView);
			imageView.setCornerRadius(100);
			// Copied into finals so the click listener keeps this row's values.
			final String tagid = mtags.get(i).tagId;
			final String tagname = mtags.get(i).tagName;
			TextView textView = (TextView) layout[i].findViewById(R.id.dec);
			textView.setText(sethighlighttxt(mtags.get(i).tagName, keyword));

			taglist.addView(layout[i], rpl);
			// Dividers go only between rows, so n rows give n-1 dividers; three tags give five
			// children.
			if(i < mtags.size() - 1){
				View view = new View(mContext);
				LinearLayout.LayoutParams linesp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				linesp.leftMargin = Utils.getRealPixel2(150);
				view.setBackgroundColor(0xffEDEDED);
				taglist.addView(view,linesp);
			}
			// The target page is popped up first and only then given tagid and tagname through
			// "setParams".
			layout[i].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utils.hideInput((XAlien)mContext);
					TongJi.add_using_count_id(R.integer.遇见_搜索_点击兴趣);
					IPage page = PageLoader.loadPage(1280053, getContext());
					((XAlien)getContext()).popupPage(page, true);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("tagid", tagid);
					params.put("tagname", tagname);
					page.callMethod("setParams", params);
				}
			});
		}
	}
	
	/**
	 * Rebuilds the user section the same way as the tag section, adding sex icon, level badge and
	 * signature.
	 */
	public void addtouserlist(ArrayList<foodieData> musers){
		userlist.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		LinearLayout[] layout = new LinearLayout[musers.size()];
		for (int i = 0; i < musers.size(); i++) {
			layout[i] = (LinearLayout) inflater.inflate(R.layout.search_list_top_user_item, null);
			layout[i].setBackgroundResource(R.drawable.items_layout_bgk_selector);
			RelativeLayout.LayoutParams rpl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(132));
			RoundedImageView imageView = (RoundedImageView) layout[i].findViewById(R.id.pic);
			setimagedata(musers.get(i).avatar, imageView);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setCornerRadius(100);
			// This uid is the listed user's id, not the login uid field.
			final String uid = musers.get(i).userId;
			TextView name = (TextView) layout[i].findViewById(R.id.username);
			name.setText(sethighlighttxt(musers.get(i).username, keyword));
			ImageView sex = (ImageView) layout[i].findViewById(R.id.sex);
			// One value picks the male icon and the other the female icon; any other value leaves
			// the view's default background.
			if ("男".equals(musers.get(i).sex)) {
				sex.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_male_icon));
			}else if("女".equals(musers.get(i).sex)){
				sex.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_female_icon));
			}
			TextView level = (TextView) layout[i].findViewById(R.id.level);
			// Integer.parseInt throws NumberFormatException if the level string is not a decimal
			// integer.
			level.setBackgroundResource(BitmapUtil.getCCLevelLv(Integer.parseInt(musers.get(i).level)));
			
			TextView sign = (TextView) layout[i].findViewById(R.id.sign);
			sign.setText(musers.get(i).sign);
			
			userlist.addView(layout[i], rpl);
			if(i < musers.size() - 1){
				View view = new View(mContext);
				LinearLayout.LayoutParams linesp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				linesp.leftMargin = Utils.getRealPixel2(150);
				view.setBackgroundColor(0xffEDEDED);
				userlist.addView(view,linesp);
			}
			layout[i].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utils.hideInput((XAlien)mContext);
					TongJi.add_using_count_id(R.integer.遇见_搜索_点击用户);
					IPage page = PageLoader.loadPage(1280175, getContext());
					((XAlien)getContext()).popupPage(page, true);
					page.callMethod("setData", uid);
				}
			});
		}
	}
	
	/**
	 * Rebuilds the circle section; icons get a corner radius of 15 instead of the 100 used for tag
	 * and user pictures.
	 */
	public void addtoquanlist(ArrayList<CircleInfo.Circlemessage> mquans){
		quanlist.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		LinearLayout[] layout = new LinearLayout[mquans.size()];
		for (int i = 0; i < mquans.size(); i++) {
			layout[i] = (LinearLayout) inflater.inflate(R.layout.search_list_top_quan_item, null);
			layout[i].setBackgroundResource(R.drawable.items_layout_bgk_selector);
			RelativeLayout.LayoutParams rpl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(132));
			RoundedImageView imageView = (RoundedImageView) layout[i].findViewById(R.id.pic);
			setimagedata(mquans.get(i).quan_icon, imageView);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setCornerRadius(15);
			final String cid = mquans.get(i).quan_id;
			TextView textView = (TextView) layout[i].findViewById(R.id.dec);
			textView.setText(sethighlighttxt(mquans.get(i).name, keyword));
			
			quanlist.addView(layout[i], rpl);
			if(i < mquans.size() - 1){
				View view = new View(mContext);
				LinearLayout.LayoutParams linesp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				linesp.leftMargin = Utils.getRealPixel2(150);
				view.setBackgroundColor(0xffEDEDED);
				quanlist.addView(view,linesp);
			}
			layout[i].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utils.hideInput((XAlien)mContext);
					IPage page = PageLoader.loadPage(1280091, getContext());
					((XAlien)getContext()).popupPage(page, true);
					// The circle id is passed as an int, so quan_id must parse as a decimal
					// integer.
					page.callMethod("getCircleId", Integer.parseInt(cid));
				}
			});
		}
	}
	
	/**
	 * Thread rows carry no picture, are getRealPixel2(140) tall and have dividers inset by
	 * getRealPixel2(36) instead of 150.
	 */
	public void addtothreadlist(ArrayList<CircleInfo.MyThreadInfomation> mthreads){
		threadlist.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		LinearLayout[] layout = new LinearLayout[mthreads.size()];
		for (int i = 0; i < mthreads.size(); i++) {
			layout[i] = (LinearLayout) inflater.inflate(R.layout.search_list_item, null);
			layout[i].setBackgroundResource(R.drawable.items_layout_bgk_selector); 
			RelativeLayout.LayoutParams rpl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(140));
			TextView content_title = (TextView) layout[i].findViewById(R.id.content_title);
			content_title.setText(sethighlighttxt(mthreads.get(i).title, keyword));
			final String tid = mthreads.get(i).thread_id;
			TextView comment_num = (TextView) layout[i].findViewById(R.id.comment_num);
			comment_num.setText(mthreads.get(i).post_count);
			TextView scan_num = (TextView) layout[i].findViewById(R.id.scan_num);
			scan_num.setText(mthreads.get(i).view_count);
			threadlist.addView(layout[i], rpl);
			if(i < mthreads.size() - 1){
				View view = new View(mContext);
				LinearLayout.LayoutParams linesp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				linesp.leftMargin = Utils.getRealPixel2(36);
				view.setBackgroundColor(0xffEDEDED);
				threadlist.addView(view,linesp);
			}
			layout[i].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utils.hideInput((XAlien)mContext);
					TongJi.add_using_count_id(R.integer.遇见_搜索_点击帖子);
					IPage page = PageLoader.loadPage(1280105, mContext);
					XAlien.main.popupPage(page, true);
					page.callMethod("getThreadID", Integer.valueOf(tid));
				}
			});
		}
	}
	
	/**
	 * A null URL loads nothing and leaves the view's current image; otherwise the shared loader
	 * fetches the image, keyed by the view's hash code.
	 */
	public void setimagedata(final String imgUrl, final ImageView mOpusImage) {
		if (imgUrl != null) {
			
			mLoader.loadImage(mOpusImage.hashCode(), imgUrl, 300, new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String url, int downloadedSize, int totalSize) {
				}
				
				@Override
				public void onFinish(String url, String file, Bitmap bmp) {
					// Sets the bitmap only when the finished download is for the URL this call
					// asked for.
					if (imgUrl.equals(url)) {
						mOpusImage.setImageBitmap(bmp);
					}
				}
			});

		}

	}
	
	private TextWatcher watcher = new TextWatcher() {  
        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count) {  
        	// Every non-empty change starts a new request and cancels the previous one, so only
        	// the reply for the latest text sets the sections.
        	if (s.length() > 0) {
        		keyword = s.toString();
        		listView.setVisibility(View.VISIBLE);
				if (mDataTask != null) {
					mDataTask.cancel(true);
				}
				mDataTask = new GetDataTask(s.toString());
				mDataTask.execute();
			} else {
				// Empty text hides the list, all four sections and every "more" button, but keeps
				// keyword and searchDatas as they were.
				listView.setVisibility(View.INVISIBLE);
				tagarea.setVisibility(View.GONE);
				userarea.setVisibility(View.GONE);
				quanarea.setVisibility(View.GONE);
				threadarea.setVisibility(View.GONE);
				
				check_tag.setVisibility(View.GONE);
				check_user.setVisibility(View.GONE);
				check_quan.setVisibility(View.GONE);
				check_thread.setVisibility(View.GONE);
				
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
	 * getCount returns 0, so this adapter adds no rows and every result reaches the screen through
	 * the header view.
	 */
	class Mybaseadapter extends BaseAdapter{

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.search_list_item, null);
				holder = new ViewHolder();
				holder.content_title = (TextView) convertView.findViewById(R.id.content_title);
				holder.comment_num = (TextView) convertView.findViewById(R.id.comment_num);
				holder.scan_num = (TextView) convertView.findViewById(R.id.scan_num);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Reads the thread list of the current reply by position and highlights the keyword in
			// each title.
			holder.content_title.setText(sethighlighttxt(searchDatas.threads.get(position).title, keyword));
			holder.comment_num.setText(searchDatas.threads.get(position).post_count);
			holder.scan_num.setText(searchDatas.threads.get(position).view_count);
			return convertView;
		}
		
	}
	
	class ViewHolder{
		TextView content_title;
		TextView comment_num;
		TextView scan_num;
	}
	
	/**
	 * The task for the most recent query; the watcher cancels it before starting a new one and
	 * onClose cancels it too.
	 */
	GetDataTask mDataTask = null;
	
	/**
	 * Runs the network search off the UI thread and applies the reply to the views on the UI
	 * thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, SearchData> {
		String text;

		GetDataTask(String s) {
			text = s;
		}

		@Override
		protected SearchData doInBackground(Void... params) {
			JSONObject postJson = new JSONObject();
			try {
				// The login uid is read when the request is built, not taken from the uid field.
				postJson.put("key_word", text);
				postJson.put("user_id", Configure.getLoginUid());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SearchData searchData = ServiceUtils.getsearchdata(postJson);
			return searchData;
		}

		@Override
		protected void onPostExecute(SearchData result) {
			// A null reply leaves the sections from the previous search unchanged.
			if (result != null) {
				searchDatas = result;
				// The nested checks show the toast only when all four lists are null or empty.
				if (searchDatas.tags == null || searchDatas.tags.size() <= 0) {
					if (searchDatas.users == null || searchDatas.users.size() <= 0) {
						if (searchDatas.quans == null || searchDatas.quans.size() <= 0) {
							if (searchDatas.threads == null || searchDatas.threads.size() <= 0) {
									// One Toast is created and then reused with new text, so
									// repeated empty searches replace the message rather than
									// queue new ones; onClose cancels it.
									if (mToast == null) {
										mToast = Toast.makeText(mContext, "没有内容，换个词搜索试试", Toast.LENGTH_SHORT);
									} else {
										mToast.setText("没有内容，换个词搜索试试");
										mToast.setDuration(Toast.LENGTH_SHORT);
									}
									mToast.show();
							}
						}
					}
				}
				// Each section becomes visible and is rebuilt only when its list is non-empty;
				// otherwise it is hidden and its old rows stay in the hidden container.
				if (searchDatas.tags != null && searchDatas.tags.size() > 0) {
					tagarea.setVisibility(View.VISIBLE);
					addtotaglist(searchDatas.tags);
				}else {
					tagarea.setVisibility(View.GONE);
				}
				if (searchDatas.users != null && searchDatas.users.size() > 0) {
					userarea.setVisibility(View.VISIBLE);
					addtouserlist(searchDatas.users);
				}else {
					userarea.setVisibility(View.GONE);
				}
				if (searchDatas.quans != null && searchDatas.quans.size() > 0) {
					quanarea.setVisibility(View.VISIBLE);
					addtoquanlist(searchDatas.quans);
				}else {
					quanarea.setVisibility(View.GONE);
				}
				if (searchDatas.threads != null && searchDatas.threads.size() > 0) {
					threadarea.setVisibility(View.VISIBLE);
					addtothreadlist(searchDatas.threads);
				}else {
					threadarea.setVisibility(View.GONE);
				}
				tagismore = searchDatas.moretag;
				userismore = searchDatas.moreuser;
				quanismore = searchDatas.morequan;
				threadismore = searchDatas.morethread;
				
				// The "more" buttons follow the server flags alone, independent of how many rows
				// were returned.
				if (tagismore) {
					check_tag.setVisibility(View.VISIBLE);
				}else {
					check_tag.setVisibility(View.GONE);
				}
				if (userismore) {
					check_user.setVisibility(View.VISIBLE);
				}else {
					check_user.setVisibility(View.GONE);
				}
				if (quanismore) {
					check_quan.setVisibility(View.VISIBLE);
				}else {
					check_quan.setVisibility(View.GONE);
				}
				if (threadismore) {
					check_thread.setVisibility(View.VISIBLE);
				}else {
					check_thread.setVisibility(View.GONE);
				}
				// The adapter is notified after the header sections have been rebuilt.
				mybaseadapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}

	}
	
	/**
	 * Handles the cancel button and the four "more" buttons; each "more" button opens its own page
	 * by id and passes the current keyword through "setdata".
	 */
	class Mylistener implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cencalbtn:
				// The list is hidden at once, while the page itself closes only after the
				// slide-out finishes.
				listView.setVisibility(View.INVISIBLE);
				downanimation();
				break;
			case R.id.check_tag:
				IPage ipage = PageLoader.loadPage(1280200, mContext);
				((XAlien)mContext).popupPage(ipage);
				ipage.callMethod("setdata", keyword);
				break;
			case R.id.check_user:
				IPage ipage2 = PageLoader.loadPage(1280201, mContext);
				((XAlien)mContext).popupPage(ipage2);
				ipage2.callMethod("setdata", keyword);
				break;
			case R.id.check_quan:
				IPage ipage3 = PageLoader.loadPage(1280202, mContext);
				((XAlien)mContext).popupPage(ipage3);
				ipage3.callMethod("setdata", keyword);
				break;
			case R.id.check_thread:
				IPage ipage4 = PageLoader.loadPage(1280203, mContext);
				((XAlien)mContext).popupPage(ipage4);
				ipage4.callMethod("setdata", keyword);
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	public void onClose() {
		if (mToast != null) {
			mToast.cancel();
		}
		Utils.hideInput((XAlien)mContext);
		if (mDataTask != null) {
			mDataTask.cancel(true);
		}
		super.onClose();
	}
	
	private Toast mToast;
	
	/**
	 * Reverses the slide-in: moves the bar getRealPixel2(150) upward over 300 ms, and the page is
	 * closed from the animation's end callback.
	 */
	void downanimation(){
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -Utils.getRealPixel2(150));
        ta.setDuration(300);
        ta.setFillAfter(false);
        searchbar.startAnimation(ta);
        ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Closing here rather than right after starting the animation lets the slide-out
				// play out in full.
				XAlien.main.closePopupPage(SearchPage.this);
			}
		});
	}
	
	@Override
	public boolean onBack() {
		
		if (listView != null) {
			listView.setVisibility(View.INVISIBLE);
		}
		
		if (isfinsh) {
			downanimation();
			isfinsh = false;
		}
		return true;
	}
	
}

/*
 * Shows two paged user lists, matches and likes, in one screen with tab switching, pull-down
 * refresh and pull-up paging for each list. getMatchData and getLikeData each send a page request
 * on a thread pool, then post the result back through mHandler, where it is appended to mMatchData
 * or mLikeData and the adapter is notified. Both lists share the paging state (page, refreshed,
 * isfirstload), and dorefresh resets it. mType picks the visible list, unMlock/unLlock hold back a
 * second request while one is in flight, and the two loading flags drop results for the list that
 * is no longer shown. Tapping a row opens a page loaded by id and passes it the row's user_id.
 */
package com.gardenix.common.friendbytag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.XAlien;
import com.gardenix.common.chatlist.NotificationDataUtils;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.ctrls.PullupRefreshListview;
import com.gardenix.ctrls.RefreshableView;
import com.gardenix.ctrls.RoundedImageView;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.dn.DnImg;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class CupidMatchListPage extends BasePage {
	PullupRefreshListview mMListView,mLListView;
	Context mContext;
	RefreshableView mMRefreshView,mLRefreshView; 
	ImageView back;
	TextView match_btn,like_btn,default_text;
	LinearLayout match_btn_area,like_btn_area;
	LayoutInflater inflater;
	/**
	 * page is 1-based and shared by both lists; it goes up only when a non-empty result arrives,
	 * and dorefresh puts it back to 1.
	 */
	int page = 1,pagesize = 10;	
	/**
	 * refreshed makes the next non-empty result replace the list instead of appending to it;
	 * unMlock/unLlock are true when no request for that list is in flight.
	 */
	boolean isRefresh = false,refreshed = false,unMlock = true,unLlock = true;
	MyAdapter adapter;
	MyLAdapter Ladapter;
	static final int MATCH_LIST = 1, LIKE_LIST  = 2;
	int mType = MATCH_LIST;
	ArrayList<CupidMatchListData> mMatchData = new ArrayList<CupidMatchListData>();
	ArrayList<CupidMatchListData> mLikeData = new ArrayList<CupidMatchListData>();
	/**
	 * Runs the blocking fetch tasks off the UI thread, up to 11 at once.
	 */
	ExecutorService executorService = Executors.newFixedThreadPool(11);
	Handler mHandler = new Handler();
	/**
	 * Static, so every instance shares one loader and its cache; init sets the cache size again
	 * each time a page is built.
	 */
	private static ListViewImgLoader mLoader = new ListViewImgLoader();
	/**
	 * Only the list whose loading flag is true accepts results; the match list starts active.
	 * isfirstload stays true until a non-empty page arrives.
	 */
	boolean matchListIsLoading = true,likeListIsLoading = false,isfirstload = true;
	/**
	 * Placeholder avatar shown while the real image downloads; it is recycled in onClose.
	 */
	Bitmap bmap;
	public CupidMatchListPage(Context context) {
		super(context);
		mContext = context;
		// Decoded before init, because the adapters use it when they bind rows.
		bmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_icon_default_bg);
		init();
	}
	private void init(){
		TongJi.add_using_count_id(R.integer.配对成功页);
		inflater = LayoutInflater.from(mContext);
		LinearLayout mRootView = (LinearLayout)inflater.inflate(R.layout.cupidmatchlist, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		addView(mRootView,params);
		
    	// 1024*1024 sets a 1 MB memory cache, tuned for about 8 visible rows.
    	mLoader.setMemoryCacheSize(1024*1024);
    	mLoader.setVisibleItemCount(8);
		
		MyListener listener = new MyListener();
		mMListView = (PullupRefreshListview)(mRootView.findViewById(R.id.match_list));
		mMRefreshView = (RefreshableView)(mRootView.findViewById(R.id.refreshview));
		mLListView = (PullupRefreshListview)(mRootView.findViewById(R.id.match_list_like));
		mLRefreshView = (RefreshableView)(mRootView.findViewById(R.id.refreshview_like));
		
		back = (ImageView)(mRootView.findViewById(R.id.back));
		back.setOnClickListener(listener);
		
		match_btn = (TextView)(mRootView.findViewById(R.id.match_btn));
		match_btn_area = (LinearLayout)(mRootView.findViewById(R.id.match_btn_area));
		match_btn_area.setOnClickListener(listener);
		
		like_btn = (TextView)(mRootView.findViewById(R.id.like_btn));
		like_btn_area = (LinearLayout)(findViewById(R.id.like_btn_area));
		like_btn_area.setOnClickListener(listener);
		default_text = (TextView)(mRootView.findViewById(R.id.default_text));
		mMRefreshView.setRefreshEnabled(true);
		mMRefreshView.setRefreshListener(new RefreshableView.RefreshListener() {
			@Override
			public void onRefresh(RefreshableView view) {
				// When the match list is active and a request is still running, both the reset and
				// the fetch are skipped, so paging state is not reset under a pending result. When
				// likes are active, this listener resets and fetches likes without the lock.
				if(mType!=MATCH_LIST || unMlock)
					dorefresh();
	            if(mType==MATCH_LIST){
	            	if(unMlock){
	            		unMlock=false;
				     	getMatchData();
	            	}
	            }else{
	            	getLikeData();
	            }	
			}
			@Override
			public void onDownHeight(int hight) {
				
			}
		});
		mLRefreshView.setRefreshEnabled(true);
		mLRefreshView.setRefreshListener(new RefreshableView.RefreshListener() {
			@Override
			public void onRefresh(RefreshableView view) {
				// The likes view always resets paging first, then fetches under unLlock when likes
				// are active.
				dorefresh();
	            if(mType==MATCH_LIST){
				     getMatchData();
	            }else{
	            	if(unLlock){
	            		unLlock = false;
	            		getLikeData();
	            	}
	            }	
			}
			@Override
			public void onDownHeight(int hight) {
				
			}
		});
		adapter = new MyAdapter();
		Ladapter = new MyLAdapter();
		mMListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			@Override
			public void onPullupRefresh() {
				// Pull-up keeps the current page number (no dorefresh), so it asks for the next
				// page after the ones already loaded.
				if(mType==MATCH_LIST){
                    if(unMlock){
                    	unMlock=false;
                	    getMatchData();
    	                System.out.println("mMListView.setPullupRefreshListener");
                    }
				}else{
					getLikeData();
				}	
				mMListView.isLoadingMore();
			}
		});
		mLListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			@Override
			public void onPullupRefresh() {
				if(mType==MATCH_LIST){
				     getMatchData();
				}else{
	            	if(unLlock){
	            		unLlock=false;
	            		getLikeData();
	    	            System.out.println("mLListView.setPullupRefreshListener");
	            	}
	            }					
				mLListView.isLoadingMore();		
			}
		});
		mMListView.setAdapter(adapter);
		mLListView.setAdapter(Ladapter);
		mMListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Needs loaded data and a true result from ViewOnClickAction.viewOnClick before it
				// does anything. It clears the row's red dot at once, but leaves the row's
				// is_unread value as it is.
				if(mMatchData.size() > 0 && ViewOnClickAction.viewOnClick(R.integer.配对成功页_点击进入个人空间)){
					if(mType==MATCH_LIST){
	                    ImageView label = (ImageView)view.findViewById(R.id.red_label);
	                    if(label != null){
						    label.setBackgroundResource(0);
	                    }
					}
					// The page is shown first and given the user_id afterwards through
					// callMethod("setData", ...).
					IPage mPage = PageLoader.loadPage(1280175, getContext());
					((XAlien)getContext()).popupPage(mPage, true);
					mPage.callMethod("setData", mMatchData.get(position).user_id);
				}
				
			}
			
		});	
		mLListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(mLikeData.size() > 0 && ViewOnClickAction.viewOnClick(R.integer.心过列表_点击进入个人空间)){
					IPage mPage = PageLoader.loadPage(1280175, getContext());
					((XAlien)getContext()).popupPage(mPage, true);
					mPage.callMethod("setData", mLikeData.get(position).user_id);
				}
				
			}
		});
	}
	
	protected void dorefresh() {
		// Resets to page 1 and marks refreshed, so the next non-empty result clears the old rows.
		// It also re-enables pull-up on the active list only and makes an empty first page hide
		// that list again.
		page = 1;
		refreshed = true;
	    if(mType==MATCH_LIST)
	           mMListView.setHasMore(true);
	    else
	           mLListView.setHasMore(true);
		isfirstload = true;
		isRefresh = false;
	}
	
	class MyListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Loaded on every click and set as the selected tab's bottom underline; setBounds is
			// required because setCompoundDrawables draws with the bounds as given.
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.cupid_deadlines);
			switch (v.getId()) {
			case R.id.back:
				XAlien.main.closePopupPage(CupidMatchListPage.this);
				break;
			case R.id.match_btn_area:
				// Acts only on a real switch, so tapping the current tab does nothing. The loading
				// flags are flipped before the reset, so a result still in flight for the other
				// list is ignored when it lands. No fetch starts here.
				if (mType != MATCH_LIST) {
					TongJi.add_using_count_id(R.integer.遇见_丘比特_配对成功页);
					doAnimationback();
					// Cleared now; the animation listener sets the empty-state text when the slide
					// ends.
					default_text.setText("");
					mMRefreshView.setVisibility(View.VISIBLE);
					mLRefreshView.setVisibility(View.GONE);
					matchListIsLoading=true;
					likeListIsLoading=false;
					mType = MATCH_LIST;
					dorefresh();
					match_btn.setTextColor(0xff96a8d0);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());    
					match_btn.setCompoundDrawables(null, null, null,drawable);
					
					like_btn.setTextColor(0xff666666);
					like_btn.setCompoundDrawables(null, null, null, null);
					
				}
				break;
			case R.id.like_btn_area:
				if (mType != LIKE_LIST) {
					TongJi.add_using_count_id(R.integer.遇见_丘比特页_心过);
					doAnimation();
					default_text.setText("");
					mMRefreshView.setVisibility(View.GONE);
					mLRefreshView.setVisibility(View.VISIBLE);
					matchListIsLoading=false;
					likeListIsLoading=true;
					mType = LIKE_LIST;
					dorefresh();
					like_btn.setTextColor(0xff96a8d0);		
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());    
					like_btn.setCompoundDrawables(null, null, null,drawable);
					match_btn.setTextColor(0xff666666);
					match_btn.setCompoundDrawables(null, null, null, null);
				}
				break;

			default:
				break;
			}
		}	
	}
	
	void getMatchData(){

		executorService.submit(new Runnable(){

			 @Override
			public void run() {
				JSONObject postJson = new JSONObject();
		      	try {         		
		      		// page is read from the shared field on the pool thread at the moment the task
		      		// runs.
		      		postJson.put("page", page);	
		      		System.out.println("page---"+page);
		      		postJson.put("page_size", pagesize);
		      	} catch (JSONException e) {
		      		e.printStackTrace();
		      	}
                 // Blocking server call on the pool thread; the result may be null or empty, and
                 // both cases are handled below.
                 final ArrayList<CupidMatchListData> mDatas = ServiceUtils.getMatchlistdata(postJson);
    			 // UI changes are posted through mHandler so they run on the thread that built the
    			 // page.
    			 mHandler.post(new Runnable() {
    			 @Override
    			public void run() {
				    // The lock is released and both refresh indicators stop whatever the outcome,
				    // so the user can always pull again.
				    unMlock = true;
				    mMRefreshView.finishRefresh(true);
				    mMListView.refreshFinish();
				    // Results are dropped if the user switched to the likes tab while the request
				    // was running.
				    if(matchListIsLoading){
    				    if(mDatas != null && mDatas.size() > 0){
						   // Example: after a refresh, page is 1. The first non-empty result of,
						   // say, 10 items clears the old rows, adds the 10 and sets page to 2, so
						   // the next pull-up asks for page 2.
						   if(refreshed){
							  mMatchData.clear();
							  refreshed = false;
						   }
					    	isfirstload = false;
						    page ++;
						    // Any non-empty match page marks the cupid notifications as read.
						    NotificationDataUtils.getInstance().setCupidRead();
						    mMatchData.addAll(mDatas);
						    adapter.notifyDataSetChanged();
    				   }else{
    					  // On a null or empty result, the list is hidden only if nothing has been
    					  // loaded since the last reset, which leaves default_text in view.
    					  // Pull-up is turned off in both cases until the next dorefresh.
    					  if(isfirstload && mMatchData.size()<=0){
    						 mMRefreshView.setVisibility(View.GONE);
    					  }
					      mMListView.setHasMore(false);
				       }
				    }
    			}

				});
			}														
		});
	}

    /**
     * Mirrors getMatchData for the likes list, but uses the likes endpoint and does not mark
     * notifications read.
     */
    void getLikeData(){
		executorService.submit(new Runnable(){

			 @Override
			public void run() {
				JSONObject postJson = new JSONObject();
		      	try {         		
		      		postJson.put("page", page);	
		      		System.out.println("page---"+page);
		      		postJson.put("page_size", pagesize);
		      	} catch (JSONException e) {
		      		e.printStackTrace();
		      	}
				final ArrayList<CupidMatchListData> mDatas = ServiceUtils.getLikelistdata(postJson);
    			mHandler.post(new Runnable() {
    			public void run() {
				    unLlock = true;
				    mLRefreshView.finishRefresh(true);
				    mLListView.refreshFinish();
				    if(likeListIsLoading){
    				    if(mDatas != null && mDatas.size() > 0){
						   if(refreshed){
							  mLikeData.clear();
							  refreshed = false;
						   }
					   	   isfirstload = false;
						    page ++;
						    mLikeData.addAll(mDatas);
						    Ladapter.notifyDataSetChanged();
    				   }else{
    					  if(isfirstload && mLikeData.size()<=0){
    						  mLRefreshView.setVisibility(View.GONE);
						   }
					       mLListView.setHasMore(false);
				       }
    			    }
    			}
				});
			}														
		});
	} 
	
	/**
	 * Binds mMatchData rows; the item id is just the position.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mMatchData.size();
		}

		@Override
		public Object getItem(int position) {
			return mMatchData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder item = null;
			if(convertView==null){
				item = new ViewHolder();
				convertView = inflater.inflate(R.layout.match_list_items, null);
				item.pic = (RoundedImageView)convertView.findViewById(R.id.pic);
				item.username = (TextView)convertView.findViewById(R.id.username);
				item.date = (TextView)convertView.findViewById(R.id.date);
				item.label = (ImageView)convertView.findViewById(R.id.red_label);
				item.sex = (ImageView)convertView.findViewById(R.id.sex);
				convertView.setTag(item);
			}else{
				item = (ViewHolder)convertView.getTag();
			}
			
			// picUrl skips a new download when a recycled row already shows this avatar. Otherwise
			// the placeholder is shown and the load starts. A new holder starts with "", so the
			// equals check decides; a null avatar shows only the placeholder, because setimagedata
			// ignores null.
			if(item.picUrl == null || !item.picUrl.equals(mMatchData.get(position).avatar)){
				item.pic.setImageBitmap(bmap);
				 setimagedata(mMatchData.get(position).avatar,item.pic,true);
			}
			
			// The "" + prefix turns a null nickname into the text "null" rather than throwing.
			item.username.setText(""+mMatchData.get(position).nickname);
			item.date.setText("配对于  "+mMatchData.get(position).time);
			// Only the string "1" shows the red dot; comparing with the literal first also handles
			// a null is_unread.
			if("1".equals(mMatchData.get(position).is_unread))
			{
				item.label.setBackgroundResource(R.drawable.notification_red_spot);
			}
			else
			{
				item.label.setBackgroundResource(0);
			}
			
			item.picUrl = mMatchData.get(position).avatar;
			return convertView;
		}	
	}

	/**
	 * Binds mLikeData rows with only an avatar and a name, so the holder's date, sex and label
	 * stay null and are never touched here.
	 */
	class MyLAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mLikeData.size();
		}

		@Override
		public Object getItem(int position) {
			return mLikeData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder item = null;
			if(convertView==null){
				item = new ViewHolder();
				convertView = inflater.inflate(R.layout.like_list_items, null);
				item.pic = (RoundedImageView)convertView.findViewById(R.id.pic);
				item.username = (TextView)convertView.findViewById(R.id.username);
				convertView.setTag(item);
			}else{
				item = (ViewHolder)convertView.getTag();
			}
			if(item.picUrl == null || !item.picUrl.equals(mLikeData.get(position).avatar)){
				item.pic.setImageBitmap(bmap);
				setimagedata(mLikeData.get(position).avatar,item.pic,true);
			}
			item.username.setText(""+mLikeData.get(position).nickname);
			item.picUrl = mLikeData.get(position).avatar;
			return convertView;
		}	
	}
	
	/**
	 * Cached row views plus the avatar URL last bound to that row, which lets getView skip
	 * reloading an unchanged image.
	 */
	class ViewHolder{
		RoundedImageView pic;
		TextView date,username;
		ImageView sex,label;
		String picUrl = "";
	}

	/**
	 * Keys the request by the ImageView's hashCode and asks for size 150. The result is applied
	 * only when the reported url matches the one requested, and it is cut to a circle when isround
	 * is set.
	 */
	public void setimagedata(final String imgUrl, final ImageView mOpusImage, final boolean isround) {
        if (imgUrl != null) {
			mLoader.loadImage(mOpusImage.hashCode(), imgUrl, 150, new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String url, int downloadedSize, int totalSize) {
				}

				@Override
				public void onFinish(String url, String file, Bitmap bmp) {
					if (imgUrl.equals(url)) {
						if (isround) {
							bmp = BitmapUtil.toRoundBitmap(bmp);
							mOpusImage.setImageBitmap(bmp);
						} else {
							mOpusImage.setImageBitmap(bmp);
						}
					}
				}
			});
		}
	} 
	
	void doAnimation(){
		// Width is read from the match view at call time. The likes view slides in from the right
		// while the match view slides out to the left, both over 500 ms; without fill-after, both
		// end at their layout positions.
		int width = mMRefreshView.getWidth();
		TranslateAnimation animation = new TranslateAnimation(width,0, 0, 0);
		animation.setDuration(500);
		animation.setFillAfter(false);
		mLRefreshView.startAnimation(animation);	
		
		TranslateAnimation animation1 = new TranslateAnimation(0,-width, 0, 0);
		animation1.setDuration(500);
		animation1.setFillAfter(false);
		mMRefreshView.startAnimation(animation1);	
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Sets the likes empty-state text once the slide ends; it is seen only when the
				// list in front of it is hidden.
				default_text.setText("还没有心过别人");  
			}
		});
	}
	
	void doAnimationback(){
		// Reverse of doAnimation: the likes view slides out to the right and the match view comes
		// back from the left.
		int width = mMRefreshView.getWidth();
		TranslateAnimation animation = new TranslateAnimation(0,width, 0, 0);
		animation.setDuration(500);
		animation.setFillAfter(false);
		mLRefreshView.startAnimation(animation);	
		
		TranslateAnimation animation1 = new TranslateAnimation(-width,0, 0, 0);
		animation1.setDuration(500);
		animation1.setFillAfter(false);
		mMRefreshView.startAnimation(animation1);	
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {		
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {	
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Sets the match empty-state text after the slide.
				default_text.setText("没有配对记录"); 
			}
		});
	}
	@Override
	public void onClose(){
		if(bmap!=null)
			bmap.recycle();
		super.onClose();
	}
}

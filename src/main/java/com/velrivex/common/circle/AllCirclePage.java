/*
 * Shows a pull-up-to-load list of circles for one tag, fetched page by page from the server.
 * loadCircleInfo stores the tag and calls getNetAllCircleInfo, which sends the request on a worker
 * thread and posts the reply back through mHandler to setAllCircle. setAllCircle appends rows to
 * datas, advances page and decides when paging stops. Pull-up events reuse the same fetch, and
 * tapping a row opens a circle-note page for that circle's id. closeView drops the list view and
 * adapter but keeps datas, and initListView rebuilds them so rows already loaded show again.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.velrivex.common.circle.CircleInfo.CirclePageInfo;
import com.velrivex.common.circle.CircleInfo.NCirclePageInfo;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AllCirclePage extends BasePage {
	private PullupRefreshListview mListView;
    /**
     * Next page number to request; it starts at 1 and goes up by one for each non-empty response.
     */
    private int page = 1;
	private final static int PAGE_SIZE = 20;
	private Handler mHandler = new Handler();
	/**
	 * Stays false until the first response is handled, so a pull-up before the initial load
	 * finishes starts no request.
	 */
	private boolean isloadmore=false;
	private int qtag_id = 0;
	/**
	 * The same list object is handed to every AllCirclePageAdapter this page builds, so rows
	 * appear by appending here and notifying the adapter.
	 */
	private List<CirclePageInfo> datas = new ArrayList<CirclePageInfo>();
    private MergeAdapter mMergeAdapter;
    public AllCirclePageAdapter mAdapter;
    
    /**
     * Set once a response is short or empty; initListView reads it so a rebuilt list does not
     * offer more rows.
     */
    private boolean isNoMore = false;
    private boolean isClose = false; 
    
    private String pointNum;
    
    public AllCirclePage(Context context) {
        super(context);
        initialize(context);
    }

    public AllCirclePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AllCirclePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public boolean getCloseState(){
    	return isClose;
    }
	
    private void initialize(Context context) {
        initView(context);
        initListner(context);
    }
	

	private void initView(Context context){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
		mListView = new PullupRefreshListview(context);
		mListView.setIsNormalPro(false);
	    mListView.setDividerHeight(0);
   
		addView(mListView,params);
		// This 20 scaled-pixel grey spacer is the merge adapter's first row, so list positions run
		// one ahead of indexes into datas.
		AbsListView.LayoutParams lv_lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(20));
		View line = new View(context);
		line.setBackgroundColor(0xfff0f0f0);
		line.setLayoutParams(lv_lp);
		mMergeAdapter = new MergeAdapter();
		mMergeAdapter.addView(line);
		mAdapter = new AllCirclePageAdapter(context,datas);
        mMergeAdapter.addAdapter(mAdapter);
		mListView.setAdapter(mMergeAdapter);
		mListView.setSelection(0);
	}

	

	/**
	 * Only the tag changes before the fetch; page and datas keep their current values.
	 */
	public void loadCircleInfo(int tagId){
		qtag_id = tagId;
		getNetAllCircleInfo();
	}
	
	
	/**
	 * Appends rows supplied by the caller without changing page, and does nothing while closeView
	 * has dropped the adapter.
	 */
	public void setDataAndNotify(List<CirclePageInfo> infos) {
		if (mAdapter != null) {
			datas.addAll(infos);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void initListner(Context context){
		
		mListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			
			@Override
			public void onPullupRefresh() {
				if(isloadmore){
					getNetAllCircleInfo();
					mListView.isLoadingMore();
				}
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (datas != null && datas.size() > 0 && position <= datas.size()) {
					// position 0 is the divider header added to the merge adapter
					int pos = position - 1;
					CirclePageInfo info = datas.get(pos);
					IPage page = PageLoader.loadPage(PageLoader.PAGE_CIRCLENOTE,getContext());
					AppContext.popup(page,true);
					page.callMethod("getCircleId",Integer.valueOf(info.circle_page_id));
				}
			}
		});
	}
	
	/**
	 * The Handler was created along with this page, so posting to it returns the reply to that
	 * thread's looper before any view is touched.
	 */
	private void getNetAllCircleInfo(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("user_id", Configure.getLoginUid());
					postJson.put("qtag_id", qtag_id);
					postJson.put("page", page);
					postJson.put("page_size", PAGE_SIZE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// A null reply is passed on as null, so setAllCircle still ends the refresh and
				// stops paging.
				final NCirclePageInfo nAllcirlceinfo = ServiceUtils.getAllCircleListByTag(postJson);
				
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (nAllcirlceinfo != null) {
							setAllCircle(nAllcirlceinfo.infos);
						}else{
							setAllCircle(null);
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Only a value that is non-blank after trimming is counted through TongJi; null or whitespace
	 * is logged and then ignored.
	 */
	public void setPointNum(String point_num){
		this.pointNum = point_num;
		 Log.i("pointNum", "pointNum.........>"+pointNum);
		 if(pointNum != null){
			 pointNum = pointNum.trim();
			 if(pointNum.length() >0){
				 TongJi.add_using_id_count(pointNum);
			 }
		 }
	}
	
	/**
	 * Applies the result after another 100 ms. Example: page 1 returns 20 rows, so page becomes 2
	 * and more may follow. Page 2 returns 7 rows, so page becomes 3 and paging stops. An empty or
	 * null result stops paging and leaves page unchanged.
	 */
	private void setAllCircle(final List<CirclePageInfo> result ) {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// After closeView mListView is null, and the result is dropped without being added
				// to datas.
				if (mListView != null) {
					isloadmore = true;
					mListView.refreshFinish();
					if (result != null && result.size() > 0) {
						page++;
						datas.addAll(result);
						mAdapter.notifyDataSetChanged();
						if (result.size() < PAGE_SIZE) {
							isNoMore = true;
							mListView.setHasMore(false);
						}
					}else{
						mListView.setHasMore(false);
						isNoMore = true;
					}
				}
			}
		}, 100);
    }
	
	@Override
	public void onPause() {
		if (mAdapter != null) {
			mAdapter.pauseLoader();
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		if (mAdapter != null) {
			mAdapter.resumeLoader();
		}
		super.onResume();
	}
	
	@Override
	public void onClose() {
		if (mAdapter != null) {
			mAdapter.closeLoader();
		}
		// Removes pending posts, including delayed setAllCircle runs, so none of them apply after
		// close.
		mHandler.removeCallbacksAndMessages(null);
		super.onClose();
	}
	
	/**
	 * datas and isNoMore are kept, so initListView can rebuild with the rows
	 * already loaded.
	 */
	public void closeView(){
		isClose = true;
		if(mListView != null){
			removeView(mListView);
			mListView = null;
		}
		if(mAdapter != null){
			mAdapter = null;
		}
	}
	
	/**
	 * Rebuilds only what closeView dropped. A new list view gets the no-more state back, and a new
	 * adapter wraps the kept datas behind a fresh spacer row and attaches the listeners again.
	 */
	public void initListView(){
		isClose = false;
		if(mListView == null){
			isloadmore = true;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	                LayoutParams.MATCH_PARENT,
	                LayoutParams.MATCH_PARENT);
			mListView = new PullupRefreshListview(getContext());
		    mListView.setIsNormalPro(false);
		    mListView.setDividerHeight(0);
			addView(mListView,params);
	        Log.i("lwj", "initListView");
	        if(isNoMore){
				mListView.setHasMore(false);
			}
		}
		if(mAdapter == null){
			mAdapter = new AllCirclePageAdapter(getContext(),datas);
			View line = new View(getContext());
			line.setBackgroundColor(0xfff0f0f0);
			line.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(20)));
			mMergeAdapter = new MergeAdapter();
			mMergeAdapter.addView(line);
		    mMergeAdapter.addAdapter(mAdapter);
			mListView.setAdapter(mMergeAdapter);
			mAdapter.notifyDataSetChanged();
			initListner(getContext());
	        Log.i("lwj", "initListner");
		}
		
	}
	
}

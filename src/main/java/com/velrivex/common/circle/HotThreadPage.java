/*
 * Shows a paged list of hot threads for one tag. loadCircleInfo stores the tag and starts a
 * background fetch, and the result is posted back through mHandler to setAllCircle. setAllCircle
 * appends each non-empty page to datas and moves page forward. Pull-up fetches the next page only
 * after the first response has arrived. Tapping a row opens the reply-topic page and passes it the
 * thread's topic id.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HotThreadPage extends BasePage {
	
	/**
	 * Sent as page_size in every request.
	 */
	private static final int PAGE_SIZE 						= 10;

	public PullupRefreshListview mListView;
	/**
	 * One-based page number for the next request. It goes up only when a non-empty page arrives,
	 * so a null or empty response leaves the same page to be asked for again.
	 */
	public int page = 1;
	/**
	 * Bound to the thread that builds the page and used to run network results there; onClose
	 * clears its queue so a late result is not applied to a closed page.
	 */
	private Handler mHandler								= new Handler();
	private MergeAdapter  mMergeAdapter;
	private String pointNum;
	private AllHotThreadPageAdapter mAdapter;
	/**
	 * Stays false until the first response, success or not, reaches setAllCircle, so pull-up
	 * cannot start a fetch before the initial load.
	 */
	private boolean isloadmore 								= false;
	private int qtag_id 									= 0;
	/**
	 * The list handed to the adapter in initView; this class appends to it and then calls
	 * notifyDataSetChanged.
	 */
	private List<CircleInfo.HotThreadInfo> datas 			= new ArrayList<CircleInfo.HotThreadInfo> ();
	
	public HotThreadPage(Context context) {
		super(context);
		init(context);
	}

	public HotThreadPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HotThreadPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	/**
	 * initView must run first because initListner attaches listeners to the mListView it creates.
	 */
	private void init(Context context){
		setBackgroundColor(0xfff0f0f0);
		initView(context);
		initListner(context);
	}

	private void initView(Context context){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		mListView = new PullupRefreshListview(context);
		mListView.setIsNormalPro(false);
		mListView.setDividerHeight(0);
		this.addView(mListView, params);
		
		// A 20-unit spacer added as the first MergeAdapter item, so adapter rows begin at list
		// position 1; that is why onItemClick subtracts one.
		AbsListView.LayoutParams lv_lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,Utils.getRealPixel(20));
		View line = new View(context);
		line.setBackgroundColor(0xfff0f0f0);
		line.setLayoutParams(lv_lp);
		mMergeAdapter = new MergeAdapter();
		mMergeAdapter.addView(line);
		mAdapter = new AllHotThreadPageAdapter(context,datas);
		mMergeAdapter.addAdapter(mAdapter);
		mListView.setAdapter(mMergeAdapter);
	}
	

	/**
	 * Neither page nor datas is reset here, so a later call with another tag continues from the
	 * current page and appends to the existing rows.
	 */
	public void loadCircleInfo(int tagid){
		qtag_id = tagid;
		getNetAllCircleInfo();
	}
	
	/**
	 * Appends rows without moving page, so the next pull-up still requests the page after the last
	 * fetched one.
	 */
	public void setDataAndNotify(List<CircleInfo.HotThreadInfo>mHotInfo){
		if(mAdapter != null){
			datas.addAll(mHotInfo);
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position counts the header, so position 1 maps to datas.get(0).
				if( datas== null||datas.size()<=0|| position>datas.size())
					return;
				if(pointNum != null) {
					pointNum = pointNum.trim();
					if(pointNum.length() > 0){
					}
				}
				
				// position 0 is the header line
				CircleInfo.HotThreadInfo info = datas.get(position-1);
				// The page is popped up before callMethod hands it the topic id as an Integer.
				IPage page = PageLoader.loadPage(PageLoader.PAGE_REPLAYETOPIC, getContext());
				AppContext.popup(page, true);
				page.callMethod("getThreadID",Integer.valueOf(info.topic_id));
			}
			
		});
	}
	
	private void getNetAllCircleInfo(){
		// The blocking request runs on a new plain thread and reads qtag_id and page when it runs,
		// not when it is scheduled.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				// If building the JSON throws, the stack trace is printed and the request is still
				// sent with whatever fields were already put.
				try {
					postJson.put("user_id",Configure.getLoginUid());
					postJson.put("qtag", qtag_id);
					postJson.put("page_size", PAGE_SIZE);
					postJson.put("page", page);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// A null result is passed on as null, which setAllCircle treats like an empty
				// page.
				final CircleInfo.ContainHotThreadInfo nAllcirlceinfo = ServiceUtils.getSingleHotByTag(postJson,Integer.toString(qtag_id));
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (nAllcirlceinfo != null) {
							setAllCircle(nAllcirlceinfo.hotInfos);
						}else {
							setAllCircle(null);
						}
					}
				});
			}
		}).start();
	}
	
	public void setPointNum(String point_num) {
		pointNum = point_num;
	}
	
	/**
	 * Always ends the refresh indicator and enables pull-up. For example, page 1 returning 10
	 * items makes page 2 and datas hold 10 rows. A null or empty result instead marks the list as
	 * having no more data.
	 */
	private void setAllCircle(List<CircleInfo.HotThreadInfo> result) {
		
		isloadmore = true;
		mListView.refreshFinish();
		if (result != null && result.size() > 0) { 
			page ++;
			datas.addAll(result);
			mAdapter.notifyDataSetChanged();
			
		} else {
			mListView.setHasMore(false);
		}
	}





	/**
	 * Pauses the adapter's loader before the base pause runs.
	 */
	@Override
	public void onPause() {
		if(mAdapter != null){
			mAdapter.pauseLoader();
		}
		super.onPause();
	}


	/**
	 * Resumes the adapter's loader before the base resume runs.
	 */
	@Override
	public void onResume() {
		if(mAdapter != null){
			mAdapter.resumeLoader();
		}
		super.onResume();
	}


	/**
	 * Closes the adapter's loader and drops pending handler posts, so no fetched result is applied
	 * after closing.
	 */
	@Override
	public void onClose() {
		if(mAdapter != null){
			mAdapter.closeLoader();
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onClose();
	}

	
	

}

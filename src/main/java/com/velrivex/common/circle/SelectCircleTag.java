/*
 * A page that lets the user choose a circle category from a three-column grid of tags loaded from
 * the server, then submit that choice. Building the page creates the views and starts a background
 * fetch. Its result is posted back through mHandler to setTagThread, which preselects the tag
 * whose id equals qTagId. Tapping a tag records mCurrentSelectInfo and moves the check icon.
 * Tapping 完成 either raises the modify event at once or sends the change off the main thread and
 * reports the reply through setReuslt.
 */
package com.velrivex.common.circle;

import com.velrivex.framework.module.PageLoader;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.circle.CircleInfo.YONSuccessInfo;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.friendpage.OpusTagAdapter;
import com.velrivex.common.friendpage.OpusTagAdapter.OnTagClickListener;
import com.velrivex.common.friendpage.OpusTagGridViewItemView;
import com.velrivex.common.serverapi.PageDataInfo.InterestTagInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.ThirdPartyStat;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @description:选择圈子类型
 * */
public class SelectCircleTag extends BasePage{

	private LinearLayout llayout; 
	private GridView mGridView;
	private OpusTagAdapter mOpusTagAdapter;
	private ImageView mBack;
	private TextView finish;
	private ProgressDialog mDialog;
	/**
	 * Item view that currently shows the check icon; it stays null until the first tap, so a tag
	 * preselected by setTagThread is marked only through its isSelected flag.
	 */
	private OpusTagGridViewItemView mCurView = null;
	private List<InterestTagInfo> mDatas = new ArrayList<InterestTagInfo>();
	/**
	 * Tag that 完成 submits; while it is null the finish button does nothing.
	 */
	private InterestTagInfo mCurrentSelectInfo = null;
	private Handler mHandler = new Handler();
	/**
	 * Sent as quan_id; it keeps the value "-1" unless setCircleId is called before 完成 is pressed.
	 */
	private String mCicrlceId = "-1";
	private String qTagId;
	private final static int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	private final static int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	/**
	 * True only while the tag preselected from qTagId still has isSelected set; the first tap
	 * clears both.
	 */
	private boolean isSelect = false;
	
	public SelectCircleTag(Context context) {
		super(context);
		initialize(context);
	}
    
	public SelectCircleTag(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	@SuppressLint("NewApi")
	public SelectCircleTag(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	/**
	 * The dialog and views are created before the fetch starts, because the fetch result writes to
	 * finish and mOpusTagAdapter.
	 */
	private void initialize(Context context) {
		setBackgroundColor(0xfff0f0f0);
		mDialog = new ProgressDialog(context);
		mDialog.setIcon(R.drawable.progressbar_anim_dark);
		mDialog.setCancelable(true);
		mDialog.setMessage("请稍后.....");
		
		initView(context);
		getTagThread();
	}
	
	/**
	 * @Description 初始化试图
	 * */
	private void initView(Context context) 
	{
		// Returning true consumes every touch that reaches this page, so touches are not passed
		// through to pages underneath.
		setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MP, MP);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		addView(layout, params);
		
		//顶部
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(MP,WC);
		RelativeLayout aLayout = new RelativeLayout(context);
		aLayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
		layout.addView(aLayout, lParams);
		{
			RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(WC, WC);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mBack = new ImageView(context);
			mBack.setImageResource(R.drawable.framework_back_btn);
			mBack.setOnClickListener(mListener);
			aLayout.addView(mBack, rParams);
			
			RelativeLayout.LayoutParams rParams1 = new RelativeLayout.LayoutParams(WC, WC);
			rParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
			LinearLayout mLayout = new LinearLayout(context);
			mLayout.setOrientation(LinearLayout.VERTICAL);
			mLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			aLayout.addView(mLayout,rParams1);
			{
				LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(WC, WC);
				TextView title = new TextView(context);
				title.setText("选择圈子类型");
				title.setTextColor(0xff666666);
				title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				mLayout.addView(title,lParams1);
				
				LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(WC, WC);
				TextView tag = new TextView(context);
				tag.setText("圈子类型只能修改一次，且改且珍惜");
				tag.setTextColor(0xff9c9c9c);
				tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				mLayout.addView(tag,lParams2);
				
				
				// These params belong to aLayout, so the finish button sits at the right edge of
				// the top bar rather than in the centred title column.
				RelativeLayout.LayoutParams rParams2 = new RelativeLayout.LayoutParams(WC, WC);
				rParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rParams2.addRule(RelativeLayout.CENTER_VERTICAL);
				finish = new TextView(context);
				finish.setText("完成");
				finish.setOnClickListener(mListener);
				finish.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				// Alpha 0x99 dims the button until a tag is chosen; selecting a tag switches it to
				// the same colour at full alpha, 0xff96a8d0.
				finish.setTextColor(0x9996a8d0);
				finish.setPadding(Utils.getRealPixel2(30), 
						Utils.getRealPixel2(5), 
						Utils.getRealPixel2(30), 
						Utils.getRealPixel2(5));
				finish.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				aLayout.addView(finish, rParams2);
			}
		}
		//中间
		llayout = new LinearLayout(context);
		LinearLayout.LayoutParams lParams3 = new LinearLayout.LayoutParams(MP,MP);
		llayout.setPadding(Utils.getRealPixel(36), 0, Utils.getRealPixel(36), 0);
		llayout.setOrientation(LinearLayout.VERTICAL);
		llayout.setLayoutParams(lParams3);
		layout.addView(llayout,lParams3);
		{
			LinearLayout.LayoutParams lParams4 = new LinearLayout.LayoutParams(MP,MP);
			mGridView = new GridView(context);
			mGridView.setNumColumns(3);
			mGridView.setVerticalScrollBarEnabled(false);
			mGridView.setHorizontalSpacing(Utils.getRealPixel(55));  
			mGridView.setVerticalSpacing(Utils.getRealPixel(40));  
			llayout.addView(mGridView, lParams4);
			
			mOpusTagAdapter = new OpusTagAdapter(context,mDatas);
			mGridView.setAdapter(mOpusTagAdapter);
		}
      
		initListener(context);
		
	}
	
	private void initListener(Context context) {
		mOpusTagAdapter.setOnTagClickListener(new OnTagClickListener() {
			@Override
			public void onTagClick(final View v,final InterestTagInfo info) {
				// Clears the server-preselected tag's flag and refreshes the grid, so that item
				// does not stay marked next to the newly tapped one.
				if(isSelect){
					isSelect = false;
					mCurrentSelectInfo.isSelected = false;
					mOpusTagAdapter.notifyDataSetChanged();
				}
				// The selection change is applied on the main thread through mHandler about 10 ms
				// later, after the grid refresh above has been requested.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mCurrentSelectInfo = info;
								finish.setTextColor(0xff96a8d0);
								OpusTagGridViewItemView view = (OpusTagGridViewItemView)v;
								// Unmarks the previously tapped view, so at most one tapped item
								// shows the icon.
								if(mCurView != null) {
									mCurView.setSelectIconShow(false);
								}
								view.setSelectIconShow(true);
								mCurView = (OpusTagGridViewItemView)v;
							}
						});
					}
				}).start();
			}
		});
	}
		
	private OnClickListener mListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == mBack){
				AppContext.back();
			}else if(v == finish){
				// Pressing 完成 before any tag is selected, whether by a tap or by the preselection,
				// is ignored.
				if (mCurrentSelectInfo != null ) {
					changeTag(mCurrentSelectInfo.tagId,mCurrentSelectInfo.tagName);
				}
					
			}
		}
	};
	
	private void changeTag(final String tagId,final String tagName){
		// If the chosen tag equals the current one, no request is sent and the event carries an
		// empty string. Otherwise the progress dialog stays up until the worker thread posts its
		// reply.
		if(tagId.equals(qTagId)){
			Event.sendEvent(EventId.MODIFY_CIRCLE_TPYE, "");
		}else{
			mDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject postJson = new JSONObject();
					try {
						// A failure while building the JSON is only logged, and the request is
						// still sent with whatever fields were added.
						postJson.put("user_id",Configure.getLoginUid());
						postJson.put("quan_id",mCicrlceId);
						postJson.put("qtag_id",tagId);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A null reply reaches setReuslt, which reports it as a network error.
					final YONSuccessInfo info = ServiceUtils.modifyCircle(postJson);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mDialog.dismiss();
							setReuslt(info,tagName);
						}
					});
				}
			}).start();
		}
			
	}
	
	/**
	 * A code of 0 counts as success: it records the statistic, shows a toast and sends the new tag
	 * name with the event. Any other code shows the server's message, and a null result shows a
	 * network error.
	 */
	public void setReuslt(YONSuccessInfo result,String tagName){
		if(null != result){
			if(result.code == 0){
				TongJi.add_using_count_id(R.integer.圈子_圈子内页_圈子管理页_圈子资料页_圈子类型修改);
				DialogUtils.showToast(getContext(), "更改圈子分类成功", 0, 1);
				Event.sendEvent(EventId.MODIFY_CIRCLE_TPYE, tagName);	
				
			}else{
				DialogUtils.showToast(getContext(), result.message, 0, 0);
			}
		}else{
			DialogUtils.showToast(getContext(), "网络错误", 0, 0);
		}
		
	}
	
	public void getTagThread(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("access_token",Configure.getLoginToken());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The worker thread blocks on this call, and setTagThread then runs on the main
				// thread.
				final List<InterestTagInfo> infos = ServiceUtils.getTags(postJson);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setTagThread(infos);
					}
				});
			}
		}).start();
	}
	
	public void setTagThread(List<InterestTagInfo> result){
		// A null or empty list leaves the grid empty and shows no message. For example, with
		// qTagId "5" and tags 3, 5 and 7, tag 5 is flagged, the button is brightened and isSelect
		// becomes true. The loop stops at the first match.
		if(result!=null && result.size()>0){
			for (InterestTagInfo mInfo : result) {
				if(mInfo.tagId.equals(qTagId)){
					mCurrentSelectInfo = mInfo;
					finish.setTextColor(0xff96a8d0);
					mInfo.isSelected = true;
					isSelect = true;
					break;
				}
			}
			mDatas.addAll(result);
			mOpusTagAdapter.notifyDataSetChanged();
		}
	}

   /***
    * @Description 接收圈子ID和当前圈子类型ID
    **/
	public void setCircleId(String cId,String qTagId){
		// qTagId must be set before the fetch result arrives for preselection to happen, because
		// equals(null) never matches.
		this.mCicrlceId = cId;
		this.qTagId = qTagId;
	}
    
	@Override
	public void onClose() {
		ThirdPartyStat.onPageEnd(getContext(), String.valueOf(PageLoader.PAGE_SETLECT_CIRCLE_TAG));
		mOpusTagAdapter.closeLoader();
		// Drops any queued posts, so fetch or modify results already waiting on the queue do not
		// update views after the page closes.
		mHandler.removeCallbacksAndMessages(null);
		super.onClose();
	}
	

}

/*
 * Shows a scrolling feed of posts for one topic tag, with a blurred header image, pull-down
 * refresh, pull-up paging and buttons for starting a new post. setParams reads the tag and asks
 * for page 1. Each load goes as a message to a background HandlerThread, which calls
 * ReqData.getOpusListByTopic and passes the result back to mUIHandler; refreshUI then appends to
 * or replaces the shared infos list. Global Event callbacks and upload callbacks also edit infos
 * and drive the two header views, keeping their upload bars in step. Scroll callbacks fade the
 * title bar and start or stop playback per row, and onClose releases listeners, the thread, the
 * bitmap and the rows.
 */
package com.velrivex.common.friendpage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.PublishEntryPage;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OpusTopicPage extends BasePage{
	private  int MP=LayoutParams.MATCH_PARENT;
	private  int WC=LayoutParams.WRAP_CONTENT;
	/**
	 * Codes 0x7d and 0x7e are handled by mReqHandler on the background thread; 0x7f and 0x81 by
	 * mUIHandler. mUIHandler also uses the literal codes 1 to 6 for upload state, so these values
	 * must stay clear of that range.
	 */
	public final int GET_OPUS_DATA=0x7d;
	public final int UPDATE_OPUS_DATA=0x7e;
	public final int GET_OPUS_DATA_UI=0x7f;
	public final int UPDATE_OPUS_DATA_UI=0x81;
	private String topic;
	private ImageView ivPulish;
	private TextView tvTitle;
	private ImageView titleBg;
	private ImageView ivHeadBg;
	private ListView mOpusListView;
	private PullupRefreshListview mPullupRefreshListView;
	/**
	 * Backing list handed to mListAdapter; every change to it in this class is followed by
	 * notifyDataSetChanged on the adapter.
	 */
	private List<PageDataInfo.OpusInfo> infos=new ArrayList<PageDataInfo.OpusInfo>();
	private OpusDetailListAdapter mListAdapter;
	private OpusTopicHeadView mOpusTopicHeadView;
	private FriendListHead mOpusTopicHeadView1;
	private MergeAdapter mMergeAdapter;
	private DnImg mDnImg=new DnImg();
	/**
	 * Set by pull-down refresh and by a finished upload, so the next non-empty result replaces the
	 * rows instead of being appended after them.
	 */
	private boolean isRefresh=false;
	private PostOpusManagerV2.PostOpusInfo postData;
	private FrameLayout flayout;
	private ImageView btnBack;
	private Handler mReqHandler;
	private HandlerThread mHandlerThread;
	private RelativeLayout titleLayout;
	private FrameLayout bgflayout;
	private PullRefreshLayout mRefreshLay;
	private TranslateAnimation tranAnim;
	RelativeLayout.LayoutParams layoutParams;
	/**
	 * preChildView and curChildView are the last two rows the scroll handler touched; onPause,
	 * onResume and onClose act on these two only.
	 */
	OpusDetailShowView preChildView;
	/**
	 * Next page to request. Starts at 1, is reset to 1 on refresh, and is raised only when a
	 * non-empty page arrives, so a failed or empty load asks for the same page again.
	 */
	private int curPage=1;
	/**
	 * Child count plus one, saved by the previous scroll callback and read by the fade loop of the
	 * next one; it is 0 on the first callback, so that loop does nothing then.
	 */
	private int visiblenum;
	private boolean isBeauty=true;
	private OpusDetailShowView curChildView;
	private PageDataInfo.OpusInfo lastData;
	public OpusTopicPage(Context context) {
		super(context);
		init(context);
	}
	
	public OpusTopicPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public OpusTopicPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	@Override
	public void setParams(HashMap<String, String> values) {
		 super.setParams(values);
		 // tvTitle already exists because every constructor runs init first; the first load uses
		 // curPage, which is still 1 here.
		 topic=values.get("tag");
		 tvTitle.setText("#"+topic+"#");
		 getOpusData(topic, curPage);
		
	}
	private Bitmap mGaoSiBG;
	private void init(Context context){
		setBackgroundColor(0xfff5f5f5);
		initView(context);
		initListener(context);
		Event.addListener(mEventListener);
		// Requests run on this thread's looper so the network call never blocks the UI thread;
		// onClose quits it.
		mHandlerThread = new HandlerThread("Opus_topic_thread");
		mHandlerThread.start();
		mReqHandler = new Handler(mHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case GET_OPUS_DATA:
					int page=msg.arg1;
					String tagName=(String) msg.obj;
					// Runs on the background thread. The result may be null, which refreshUI
					// treats as a network failure; it is posted to mUIHandler because views may
					// only be touched on the main thread.
					PageDataInfo.FriendsOpusListInfo info = ReqData.getOpusListByTopic(tagName, page);
					Message message=new Message();
					message.what=GET_OPUS_DATA_UI;
					message.obj=info;
					mUIHandler.sendMessage(message);
					break;
				case UPDATE_OPUS_DATA:
					Message msg1=new Message();
					msg1.what=UPDATE_OPUS_DATA_UI;
					mUIHandler.sendMessage(msg1);
					break;
				default:
					break;
				}
			}
		};
		// Only the exact string "1" turns the flag on; any other value turns it off.
		if(Configure.getBeautyCameraisUse().equals("1")){
			 isBeauty=true;
		}else{
			isBeauty=false;
		}
	}
	private void initView(Context context) {
		// Header background, 320 scaled pixels tall, added first so the list and title bar draw
		// over it; downHight stretches it while the list is pulled down.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP,Utils.getRealPixel(320));
		bgflayout=new FrameLayout(context);
		bgflayout.setLayoutParams(p);
		addView(bgflayout);
		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(MP,MP);
		ivHeadBg = new ImageView(context);
		ivHeadBg.setBackgroundColor(0xff707070);
		ivHeadBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		bgflayout.addView(ivHeadBg, fp);
		mRefreshLay=new PullRefreshLayout(context);
		p = new RelativeLayout.LayoutParams(MP,MP);
		mRefreshLay.setLoadColor(0xffffffff);
		mRefreshLay.setLayoutParams(p);
		addView(mRefreshLay);
		mPullupRefreshListView = new PullupRefreshListview(context);
		mPullupRefreshListView.setDivider(null);
		mRefreshLay.addView(mPullupRefreshListView);
		// The merge adapter puts the topic head view at position 0 ahead of the post rows, so the
		// header scrolls with the list; the scroll handler relies on that position.
		mMergeAdapter = new MergeAdapter();
		mOpusTopicHeadView = new OpusTopicHeadView(context);
		mMergeAdapter.addView(mOpusTopicHeadView);
		mOpusListView = new ListView(context);
		mOpusListView.setDivider(null);
		mOpusListView.setFocusable(false);
		mListAdapter = new OpusDetailListAdapter(context, infos,103);
		mOpusListView.setAdapter(mListAdapter);
		mMergeAdapter.addAdapter(mListAdapter);
		mListAdapter.setOnCommentClickListener(mHotOpusClickListener);
		mPullupRefreshListView.setAdapter(mMergeAdapter);
		// Title bar pinned at the top, 96 scaled pixels tall. titleBg is 320 tall inside it, so it
		// shows the top slice of the same blurred image as the header, and it starts fully
		// transparent until scrolling raises its alpha.
		flayout = new FrameLayout(context);
		p = new RelativeLayout.LayoutParams(MP,Utils.getRealPixel(96));
		flayout.setId(R.id.opus_topic_flayout_id);
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(flayout, p);
		titleBg=new ImageView(context);
		titleBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		titleBg.setAlpha(0.0f);
		fp= new FrameLayout.LayoutParams(MP,Utils.getRealPixel(320));
		flayout.addView(titleBg, fp);
		fp = new FrameLayout.LayoutParams(MP,Utils.getRealPixel(96));
		titleLayout = new RelativeLayout(context);
		titleLayout.setLayoutParams(fp);
		flayout.addView(titleLayout);
		btnBack=new ImageView(context);
		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(WC,WC);
		btnBack.setImageResource(R.drawable.back_btn_img_selector);
		p3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btnBack.setBackgroundColor(0xffffff);
		titleLayout.addView(btnBack, p3);
		ivPulish=new ImageView(context);
		ivPulish.setId(R.id.opustopicpage_ivpulish_id);
		ivPulish.setImageResource(R.drawable.post_opus_btn);
		p3 = new RelativeLayout.LayoutParams(WC,WC);
		p3.topMargin=Utils.getRealPixel(5);
		p3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleLayout.addView(ivPulish, p3);
		tvTitle=new TextView(context);
		p3 = new RelativeLayout.LayoutParams(WC,WC);
		// Centred in the bar and aligned to the baseline of the publish button, which is why that
		// button needs an id.
		p3.addRule(RelativeLayout.ALIGN_BASELINE,R.id.opustopicpage_ivpulish_id);
		p3.addRule(RelativeLayout.CENTER_IN_PARENT);
		tvTitle.setTextColor(0xffffffff);
		tvTitle.setMaxWidth(Utils.getRealPixel(580));
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		tvTitle.setText("#二十岁的你笑颜如花#");
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		TextPaint tp = tvTitle.getPaint(); 
		tp.setFakeBoldText(true); 
		titleLayout.addView(tvTitle, p3);
		// A second copy of the upload state header, pinned under the title bar and kept hidden
		// until the list header scrolls away.
		mOpusTopicHeadView1=new FriendListHead(context);
		mOpusTopicHeadView1.setVisibility(View.GONE);
		p = new RelativeLayout.LayoutParams(MP,WC);
		p.addRule(RelativeLayout.BELOW, R.id.opus_topic_flayout_id);
		addView(mOpusTopicHeadView1, p);
		
	}
	private void initListener(Context context) {
		mPullupRefreshListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			@Override
			public void onPullupRefresh() {
					// More pages are requested only once some rows exist; the first page always
					// comes from setParams.
					mPullupRefreshListView.showLoadingMore();
					if (null != infos && infos.size() > 0) {
						mPullupRefreshListView.isLoadingMore();
						getOpusData(topic, curPage);
					}
			}
		});
		mRefreshLay.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				
				// Old rows stay on screen until page 1 arrives; isRefresh makes refreshUI clear
				// them at that moment.
				mPullupRefreshListView.setHasMore(true);
				isRefresh=true;
				curPage=1;
				getOpusData(topic, curPage);
			}
			@Override
			public void downHight(float hight) {
				// The title hides once the pull passes 10. The background grows by the pull
				// distance, e.g. if getRealPixel(320) gives 320 and the pull is 50, the frame
				// becomes 370 tall.
				if(hight>10){
					tvTitle.setVisibility(View.GONE);
				}else{
					tvTitle.setVisibility(View.VISIBLE);
				}
				layoutParams = new RelativeLayout.LayoutParams(MP, (int)(Utils.getRealPixel(320)+hight));
				bgflayout.setLayoutParams(layoutParams);
			}
		});
		// Both join buttons pass the same id to ViewOnClickAction.viewOnClick and open the publish
		// sheet only when it returns true.
		mOpusTopicHeadView.btnContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ViewOnClickAction.viewOnClick(R.integer.话题列表_参与按钮)){
					showBottom();}
			}
		});
		ivPulish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ViewOnClickAction.viewOnClick(R.integer.话题列表_参与按钮)){
					showBottom();}
			}
		});
		// An empty listener still makes the bar clickable, so taps on it are consumed and do not
		// reach the list behind it.
		flayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// The two headers are cross-wired: cancel on one hides the other's upload bar, and resend
		// on one puts the other into its resend state, so both show the same state.
		mOpusTopicHeadView.setOnCancelClick(new OnSomethingClickListener() {
			@Override
			public void onClick(View v, Object... params) {
				mOpusTopicHeadView1.postLayout.setVisibility(View.GONE);
			}
		});
		mOpusTopicHeadView1.setOnCancelClick(new OnSomethingClickListener() {
			@Override
			public void onClick(View v, Object... params) {
				mOpusTopicHeadView.postLayout.setVisibility(View.GONE);
			}
		});
		mOpusTopicHeadView.setOnResendClick(new OnSomethingClickListener() {
			@Override
			public void onClick(View v, Object... params) {
				mOpusTopicHeadView1.setResend();
			}
		});
		mOpusTopicHeadView1.setOnResendClick(new OnSomethingClickListener() {
			@Override
			public void onClick(View v, Object... params) {
				mOpusTopicHeadView.setResend();
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IPage page = OpusTopicPage.this;
				AppContext.close(page);
			}
		});
		mPullupRefreshListView.setCustomOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
				// While the header is the first visible item, the bar alpha is the scrolled
				// distance over 224 scaled pixels. E.g. with 224 pixels and a header top of -112,
				// alpha is 0.5 and the publish button and pinned header are hidden. Beyond 224 the
				// bar is opaque and both are shown.
				if(firstVisibleItem==0){
					for(int i=0;i<visiblenum;i++){
						if(i==0){
							View childAt = view.getChildAt(i);
							if(-childAt.getTop()<=Utils.getRealPixel(224)){
								titleBg.setAlpha(-childAt.getTop()*1.0f/(Utils.getRealPixel(224)*1.0f));
								ivPulish.setVisibility(View.GONE);
								mOpusTopicHeadView1.setVisibility(View.GONE);
							}else{
								titleBg.setAlpha(1.0f);
								ivPulish.setVisibility(View.VISIBLE);
								mOpusTopicHeadView1.setVisibility(View.VISIBLE);
							}
						}else if(i==1){
							// If the first post row has risen to within 5 pixels of the top, the
							// publish button is shown and the bar made opaque.
							View childAt = view.getChildAt(i);
							if(childAt!=null&&childAt.getTop()<Utils.getRealPixel(5)){
								ivPulish.setVisibility(View.VISIBLE);
								titleBg.setAlpha(1.0f);
							}
						}
					}
				}else{
					// Once the header has scrolled off, the title bar and pinned header are always
					// fully shown.
					ivPulish.setVisibility(View.VISIBLE);
					titleBg.setAlpha(1.0f);
					mOpusTopicHeadView1.setVisibility(View.VISIBLE);
				}
				
				try {
					// When visibleItemCount equals the child count, the loop also visits index
					// childCount, which yields null and is skipped. The header view fails the cast
					// and is skipped too. A row plays while its top is in [0, height/10] or in
					// (-4/5 height, 0]: for height 1000, top -700 plays, and top -850 or 150
					// stops.
					visiblenum=view.getChildCount()+1;
					if(visibleItemCount==visiblenum-1){
						for(int i=0;i<visiblenum;i++){
							OpusDetailShowView childView;
							try {
								childView = (OpusDetailShowView) view.getChildAt(i);
							} catch (Exception e) {
								continue;
							}
							if(curChildView!=null){
								preChildView=curChildView;
							}
							if(childView!=null){
								curChildView=childView;
								// With a single post, its row always plays and the scan ends at
								// once.
								if(infos.size()==1){
									childView.cmtPlay();
									return;
								}
								if((childView.getTop()>=0&&childView.getTop()<=childView.getHeight()/10)||(childView.getTop()<=0&&childView.getTop()>-childView.getHeight()*4/5)){
									childView.cmtPlay();
								}else{
									childView.cmtStop();
								}
							}
						}
					}
					// In this branch the header at position 0 is skipped, and a row plays only
					// while its top lies in [0, height/10]. The outer catch swallows any failed
					// cast or null child.
					if(visibleItemCount==visiblenum){
						for(int i=0;i<visiblenum;i++){
							if(firstVisibleItem==0&&i==0){
							}else{
								OpusDetailShowView childView = (OpusDetailShowView)view.getChildAt(i);
								curChildView=childView;
								if((childView.getTop()>=0&&childView.getTop()<=childView.getHeight()/10)){
									childView.cmtPlay();
								}else{
									childView.cmtStop();
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}
	/**
	 * Page number goes in arg1 and tag in obj. Each call queues its own request, and the thread
	 * answers them one at a time in order.
	 */
	private void getOpusData(String tag,int page){
		Message msg=new Message();
		msg.what=GET_OPUS_DATA;
		msg.arg1=page;
		msg.obj=tag;
		mReqHandler.sendMessage(msg);
	}
	private Handler mUIHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Code 1 is upload progress, with arg1 as total and arg2 as current. Code 2 is
			// success, code 6 is failure, and 3 to 5 carry a PostOpusInfo in obj for both headers.
			// All upload codes update both header copies.
			if(msg.what==1){
				mOpusTopicHeadView.postLayout.setVisibility(View.VISIBLE);
				mOpusTopicHeadView.progressBar.setMax(msg.arg1);
				mOpusTopicHeadView.progressBar.setProgress(msg.arg2);
				mOpusTopicHeadView1.postLayout.setVisibility(View.VISIBLE);
				mOpusTopicHeadView1.progressBar.setMax(msg.arg1);
				mOpusTopicHeadView1.progressBar.setProgress(msg.arg2);
			}else if(msg.what==2){
				mOpusTopicHeadView.postLayout.setVisibility(View.GONE);
				mOpusTopicHeadView1.postLayout.setVisibility(View.GONE);
				// Setting isRefresh after queuing the request is still in time, because the reply
				// is handled on this same main thread only after this method returns.
				curPage=1;
				getOpusData(topic, curPage);
				isRefresh=true;
				DialogUtils.showToast(getContext(), "发布成功", 0, 1);
				//发布成功更新UI
			}else if(msg.what==3){
				mOpusTopicHeadView.postLayout.setVisibility(View.VISIBLE);
				mOpusTopicHeadView.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
				mOpusTopicHeadView.progressBar.setMax(msg.arg1);
				mOpusTopicHeadView.progressBar.setProgress(msg.arg2);
				mOpusTopicHeadView1.postLayout.setVisibility(View.VISIBLE);
				mOpusTopicHeadView1.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
				mOpusTopicHeadView1.progressBar.setMax(msg.arg1);
				mOpusTopicHeadView1.progressBar.setProgress(msg.arg2);
			}else if(msg.what==4){
				mOpusTopicHeadView.postLayout.setVisibility(View.VISIBLE);
				mOpusTopicHeadView.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
				mOpusTopicHeadView.progressBar.setProgress(0);
				mOpusTopicHeadView1.postLayout.setVisibility(View.VISIBLE);
				mOpusTopicHeadView1.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
				mOpusTopicHeadView1.progressBar.setProgress(0);
			}else if(msg.what==5){
				mOpusTopicHeadView.postLayout.setVisibility(View.VISIBLE);
				mOpusTopicHeadView.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
				mOpusTopicHeadView.progressBar.setProgress(0);
				mOpusTopicHeadView1.postLayout.setVisibility(View.VISIBLE);
				mOpusTopicHeadView1.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
				mOpusTopicHeadView1.progressBar.setProgress(0);
			}else if(msg.what==6){
				mOpusTopicHeadView.upFail();
				mOpusTopicHeadView1.upFail();
				//更新为失败状态
			}else if(msg.what==GET_OPUS_DATA_UI){
				// Stops the pull-down spinner for every load, whether it came from refresh, paging
				// or setParams.
				mRefreshLay.setRefreshing(false);
				PageDataInfo.FriendsOpusListInfo info=(PageDataInfo.FriendsOpusListInfo)msg.obj;
				refreshUI(info);
			}else if(msg.what==UPDATE_OPUS_DATA_UI){
				
			}
		}
		
	};
	Event.OnEventListener mEventListener=new Event.OnEventListener() {
		
		@Override
		public void onEvent(EventId event, Object[] params) {
			// After scrolling to the top and showing both upload bars, the upload manager's list
			// is scanned. State 5 restores the resend view with its progress and subscribes
			// mOnPostListener. State 3 shows failure. Sizes are long and are cast to int for the
			// bars.
			if(event==EventId.POST_OPUS){
				mPullupRefreshListView.smoothScrollToPosition(0);
				postData=(PostOpusManagerV2.PostOpusInfo) params[0];
				mOpusTopicHeadView.postLayout.setVisibility(View.VISIBLE);
				mOpusTopicHeadView1.postLayout.setVisibility(View.VISIBLE);
				mOpusTopicHeadView.setSendData(postData);
				mOpusTopicHeadView1.setSendData(postData);
				if(PulishShowPageV2.isPageIn==3){
				}
				ArrayList<PostOpusManagerV2.PostOpusInfo> opstList = PostOpusManagerV2.getInstance().getOpstList();
				for(int i=0;i<opstList.size();i++){
					if(opstList.get(i).mState==5){
						mOpusTopicHeadView.setResend();
						mOpusTopicHeadView1.setResend();
						mOpusTopicHeadView.progressBar.setMax((int)opstList.get(i).m_totalSize);
						mOpusTopicHeadView.progressBar.setProgress((int)opstList.get(i).m_currentSize);
						mOpusTopicHeadView1.progressBar.setMax((int)opstList.get(i).m_totalSize);
						mOpusTopicHeadView1.progressBar.setProgress((int)opstList.get(i).m_currentSize);
						opstList.get(i).addOnPostListener(mOnPostListener);
					}else if(opstList.get(i).mState==3){
						mOpusTopicHeadView.upFail();
						mOpusTopicHeadView1.upFail();
					}
				}
				
			}
			if(event==EventId.REFRESH_AFTER_CMT){
				PageDataInfo.OpusInfo info=(PageDataInfo.OpusInfo) params[0];
				if(info==null){
					return;
				}
				for(int i=0;i<infos.size();i++){
					// Matches by artId and stops at the first match. New comments are put at the
					// front, like and count fields are copied over, and an unknown artId changes
					// nothing.
					if(infos.get(i).artId.equals(info.artId)){
						if(info.cmtInfo!=null){
							infos.get(i).cmtInfo.addAll(0, info.cmtInfo);
						}
						infos.get(i).isLike=info.isLike;
						infos.get(i).likeCount=info.likeCount;
						infos.get(i).commentCount=info.commentCount;
						mListAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
			if(event==EventId.REFRESH_AFTER_LIKE){
				PageDataInfo.OpusInfo info=(PageDataInfo.OpusInfo) params[0];
				if(info==null){
					return;
				}
				for(int i=0;i<infos.size();i++){
					if(infos.get(i).artId.equals(info.artId)){
						// The incoming object replaces the stored one at the same index, and the
						// stored comments are appended after any it already carries.
						if(info.cmtInfo==null){
							info.cmtInfo=new ArrayList<>();
						}
						info.cmtInfo.addAll(infos.get(i).cmtInfo);
						infos.remove(i);
						infos.add(i, info);
						mListAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
			if(event==EventId.REFRESH_AFTER_DELETE_OPUS_CMT){
				String artid=(String)params[0];
				String cmtid=(String)params[1];
				for(int i=0;i<infos.size();i++){
					if(infos.get(i).artId.equals(artid)){
						for(int j=0;j<infos.get(i).cmtInfo.size();j++){
							if(infos.get(i).cmtInfo.get(j).cmtId.equals(cmtid)){
								infos.get(i).cmtInfo.remove(j);
								// commentCount is kept as a string, so it must parse as an int;
								// e.g. "12" becomes "11".
								infos.get(i).commentCount=String.valueOf(Integer.valueOf(infos.get(i).commentCount)-1);
							}
						}
						break;
					}
				}
				mListAdapter.notifyDataSetChanged();
			}
			if(event==EventId.REFRESH_AFTER_DELETE_OPUS){
				String artid=(String)params[0];
				// Only the first matching post is removed; the adapter is notified even when
				// nothing matched.
				int index=-1;
				for(int i=0;i<infos.size();i++){
					if(infos.get(i).artId.equals(artid)){
						index=i;
						break;
					}
				}
				if(index!=-1)
				infos.remove(index);
				mListAdapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Maps upload callbacks to mUIHandler codes 2 (success), 6 (failure) and 1 (progress). Long
	 * sizes are cast to int, and onClose detaches this listener from postData.
	 */
	private PostOpusManagerV2.OnPostListener mOnPostListener=new PostOpusManagerV2.OnPostListener() {
		
		@Override
		public void onSuccess() {
			mUIHandler.sendEmptyMessage(2);
		}
		
		@Override
		public void onFail() {
			Message msg=new Message();
			msg.what=6;
			mUIHandler.sendMessage(msg);
		}
		
		@Override
		public void onProgress(long currentSize, long totalSize) {
			Message msg=new Message();
			msg.what=1;
			msg.arg1=(int)totalSize;
			msg.arg2=(int)currentSize;
			mUIHandler.sendMessage(msg);
		}
	};
	private OpusDetailListAdapter.OnCommentClick mHotOpusClickListener=new OpusDetailListAdapter.OnCommentClick() {
		
		@Override
		public void CommentClick(String artId) {
			TongJi.add_using_count_id(R.integer.遇见页_用户秀_评论);
			// The artId is passed with callMethod after the page has been popped up.
			IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_CREATECMT,getContext());
			AppContext.popup(loadPage);
			loadPage.callMethod("setData", artId);
		}
	};
	private void refreshUI(PageDataInfo.FriendsOpusListInfo result){
		// A null result stops paging and shows a toast. A non-empty page raises curPage, e.g. page
		// 1 with 10 posts leaves curPage at 2; an empty page only stops paging. lastData always
		// ends as the last row loaded.
		mPullupRefreshListView.refreshFinish();
		if (result==null) {
			mPullupRefreshListView.setHasMore(false);
			if (infos.size() <= 0) {
			}
			Toast.makeText(getContext(), "当前网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
		} else {
			List<PageDataInfo.OpusInfo> list = result.mFriendsOpusList;
			if (list != null && list.size() > 0) {
				curPage++;
				if(isFirstLoad){
					isFirstLoad=false;
					// The first post's large image is fetched at 450 scaled pixels, blurred with
					// radius 25 and a dark tint, and then shared by the title bar and the header
					// background.
					mDnImg.dnImg(list.get(0).bigImage, Utils.getRealPixel(450), new DnImg.OnDnImgListener() {
						@Override
						public void onProgress(String url, int downloadedSize, int totalSize) {
						}
						@Override
						public void onFinish(String url, String file, Bitmap bmp) {
							if(bmp!=null){
								Bitmap blurBmpWithColor = BitmapUtil.getBlurBmpWithColor(bmp, 25, 0x33000000);
								titleBg.setImageBitmap(blurBmpWithColor);
								ivHeadBg.setImageBitmap(blurBmpWithColor);
							}
						}
					});}
				if(isRefresh){
					isRefresh=false;
					infos.clear();
				}
				infos.addAll(list);
				lastData=infos.get(infos.size() - 1);
				mListAdapter.notifyDataSetChanged();
			} else {
				mPullupRefreshListView.setHasMore(false);
			}
		}
	}
	/**
	 * Cleared by the first non-empty result, so later refreshes keep the first background image.
	 */
	private boolean isFirstLoad=true;
	private void showBottom() {
		// The glass screenshot is taken once and reused for later sheets; onClose recycles it.
		if(mGaoSiBG == null){
			mGaoSiBG = Utils.takeFakeGlassScreenShot(this, 0xdbffffff);
		}
		PublishEntryPage page = new PublishEntryPage(getContext());
		page.setGaoSiBgk(mGaoSiBG);
		if("1".equals(Configure.getBeautyCameraisUse())){
			page.useBeautyCamera(true);
		}else{
			page.useBeautyCamera(false);
		}
		page.setOnClickBtnListener(new PublishEntryPage.OnClickBtnListener() {
			
			@Override
			public void clickCamera() {
				// Each choice closes the sheet before starting its own flow.
				AppContext.close(page);
				openCamera();
			}

			@Override
			public void clickPhotos() {
				AppContext.close(page);
				openPickerPage();
			}

			@Override
			public void clickBeautyCamera() {
				AppContext.close(page);
				PackageInfo appPackageInfo = Utils.getAppPackageInfo(getContext(), beautifyPkg);
				TongJi.add_using_count_id(R.integer.关心_发布_美人相机);
				if(appPackageInfo != null){
					if(appPackageInfo.versionCode > 160){
						openBeautifyCamera();
					}else{
						Toast.makeText(getContext(),"美人相机版本过低",Toast.LENGTH_SHORT).show();
						 try {
						     Uri uri = Uri.parse("market://details?id="+beautifyPkg);
						     Intent it = new Intent(Intent.ACTION_VIEW, uri);
						     getContext().startActivity(it);
						 } catch (ActivityNotFoundException e) {  
							 Toast.makeText(getContext(),"没有安装应用市场",Toast.LENGTH_SHORT).show();
							 e.printStackTrace();
						 }
					}
				}else{
					try {
					     Uri uri = Uri.parse("market://details?id="+beautifyPkg);
					     Intent it = new Intent(Intent.ACTION_VIEW, uri);
					     getContext().startActivity(it);
					 } catch (ActivityNotFoundException e) {  
						 Toast.makeText(getContext(),"没有安装应用市场",Toast.LENGTH_SHORT).show();
						 e.printStackTrace();
					 }
				}
			}
		});
		AppContext.popup(page);
	}
	private void openPickerPage() {
		//选取图片
		PulishShowPageV2.isPageIn=3;
		final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
		page.setChooseMaxNumber(9);
		page.setMode(1,true);
		AppContext.popupAnim(page, 3);
		page.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
			@Override
			public void onCancel(View v) {
			}
		});
		page.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
			@Override
			public void onChoose(String[] imgs) {
				AppContext.close(page);
				try {
					// Only the first path is checked for existing and being non-empty, but all
					// paths go on to the clip page with the topic; after editing, the publish page
					// receives the edited images and the topic.
					if(imgs == null || imgs.length == 0){
						DialogUtils.showToast(getContext(), "选图异常", 0, 0);
					}else{
						File file = new File(imgs[0]);
						if(file == null || !file.exists() ||  file.length() == 0){
							DialogUtils.showToast(getContext(), "无法加载此图", 0, 0);
						}else{
							IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE_NEW, getContext());
							AppContext.popup(loadPage, true);
							loadPage.callMethod("setData", Utils.arrayToList(imgs),false,topic);
							loadPage.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {
								
								@Override
								public void onClipComplete(String imgPath, int width, int hight) {
								}

								@Override
								public void onEditComplete(
										List<PageDataInfo.EditImageInfo> infos) {
									IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_PULISHSHOW1, getContext());
									AppContext.popup(loadPage,true);
									if(infos!=null){
										loadPage.callMethod("setData", infos,topic);
									}
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void openCamera() {
		//照一张
		PulishShowPageV2.isPageIn=3;
		File dir = new  File(Utils.getSdcardPath()+"/XAlien/appdata/cache");
		if(!dir.exists()){
			dir.mkdirs();
		}
		// An old temp file is deleted so onActivityResult_2, which checks that the file exists,
		// only proceeds on a fresh capture. Request code 1 and the Activity cast require this view
		// to sit in an Activity.
		File temp = new File(CAMERA_TEMPIMG);
		if(temp.exists()){
			temp.delete();
		}
		Uri u = Uri.fromFile(temp);
		Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra("orientation", 0);
		i.putExtra(MediaStore.EXTRA_OUTPUT,u);
		((Activity)getContext()).startActivityForResult( i, 1 );
	}
	private void openBeautifyCamera(){
		PulishShowPageV2.isPageIn=1;
		File dir = new  File(Utils.getSdcardPath()+"/XAlien/appdata/cache");
		if(!dir.exists()){
			dir.mkdirs();
		}
		File temp = new File(CAMERA_TEMPIMG);
		if(temp.exists()){
			temp.delete();
		}
		Uri u = Uri.fromFile(temp);
		Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra("orientation", 0);
		i.putExtra(MediaStore.EXTRA_OUTPUT,u);
		// Same capture flow as openCamera, but the intent is sent to the component named by
		// beautifyPkg and beautifyCls.
		i.setComponent(new ComponentName(beautifyPkg,beautifyCls));
		((Activity)getContext()).startActivityForResult( i, 1 );
	}
	String beautifyPkg = "my.beautyCamera";
	String beautifyCls = "my.beautyCamera.PocoCamera";
	private String CAMERA_TEMPIMG = Utils.getSdcardPath()+"/XAlien/appdata/cache/avatartemp.jpg";
	 @Override
	 public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		// Both camera flows use request code 1 and the same temp path. The image is media-scanned
		// and then opened in the clip page with the true flag. Any exception is printed, and true
		// is returned in every case.
		if(requestCode == 1 ){
			File temp = new File(CAMERA_TEMPIMG);
			if(resultCode == Activity.RESULT_OK && temp.exists() ){
			try{
				Utils.fileScan(getContext(),CAMERA_TEMPIMG);
				final IPage page = PageLoader.loadPage(PageLoader.PAGE_CLIP_IMAGE_NEW, getContext());
		        AppContext.popup(page, true);
		        List<String> imgs=new ArrayList<String>();
		        imgs.add(CAMERA_TEMPIMG);
		        page.callMethod("setData",imgs,true,topic);
		        page.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {
					
					@Override
					public void onClipComplete(String imgPath, int width, int hight) {
					}

					@Override
					public void onEditComplete(List<PageDataInfo.EditImageInfo> infos) {
						IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_PULISHSHOW1, getContext());
						AppContext.popup(loadPage,true);
						if(infos!=null){
							loadPage.callMethod("setData", infos,topic);
						}
					}
				});
		    }catch(Exception e){
		    	e.printStackTrace();
		    }
			}
		}
		return true;
	 }
	@Override
	public void onPause() {
			// Pausing stops both tracked rows; onResume restarts them with cmtPlay.
			if(curChildView!=null){
				curChildView.stopPlay();
			}
			if(preChildView!=null){
				preChildView.stopPlay();
			}
		super.onPause();
	}
	@Override
	public void onResume() {
		if(curChildView!=null){
			curChildView.cmtPlay();
		}
		if(preChildView!=null){
			preChildView.cmtPlay();
		}
		super.onResume();
	}
	public void closeItem(){
		// Walks only the children of mOpusListView and closes those that are OpusDetailShowView
		// rows.
		int itemCount = mOpusListView.getChildCount();
		for(int i=0;i<itemCount;i++){
			View childAt = mOpusListView.getChildAt(i);
			if(childAt!=null&&childAt instanceof OpusDetailShowView){
				OpusDetailShowView childAt2 = (OpusDetailShowView) childAt;
				childAt2.close();
			}
		}
	}
	@Override
	public void onClose() {
		// Detaches listeners before quitting the thread, so no upload or Event callback arrives
		// afterwards. Pending load requests are dropped when the looper quits.
		closeItem();
		if(postData!=null){
		if(this.mOnPostListener != null){
			this.postData.removeOnPostListener(mOnPostListener);
		}
		}
		if(this.mEventListener != null){
			Event.removeListener(mEventListener);
		}
		if(mGaoSiBG != null){
			mGaoSiBG.recycle();
			mGaoSiBG = null;
		}
		if(mHandlerThread!=null){
			mHandlerThread.quit();
		}
		if(curChildView!=null){
			curChildView.cmtStop();
			curChildView.closeBarrageLoader();
			curChildView=null;
		}
		if(preChildView!=null){
			preChildView.cmtStop();
			preChildView.closeBarrageLoader();
			preChildView=null;
		}
		if(mListAdapter!=null){
			mListAdapter.closeImgLoader();
		}
		super.onClose();
	}
}

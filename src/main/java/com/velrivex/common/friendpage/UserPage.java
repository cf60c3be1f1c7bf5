/*
 * Shows one user's posts on a scrolling page under a profile header, in either a one-column list
 * or a grid of three per row, and lets the logged-in owner start and follow uploads of new posts.
 * Posts are fetched a page at a time by MyOpusDataTask, with the artId of the last loaded post as
 * the cursor. The results go into listOpusData, and the grid rows in datas are rebuilt from it.
 * Upload callbacks and app events arrive through mOnPostListener and mEventListener, and
 * upload-driven view changes pass through handler. Two header views show the same upload row and
 * are kept in step: headList scrolls with the list and mOpusTopicHeadView1 is pinned under the
 * title bar. Nothing loads until setMyInfo, setUserId or refreshMyOpus is called after
 * construction.
 */
package com.velrivex.common.friendpage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.mypage.MyInfo;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.PublishEntryPage;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds every view in code during construction and hosts a header, the list or grid of posts and
 * an empty-state view inside one PullupRefreshListview through a MergeAdapter.
 */
public class UserPage extends BasePage{

	/**
	 * Image loader handed to the grid adapter; initialize gives it a 1 MB memory cache, and it is
	 * closed in both onStop and onClose.
	 */
	private ListViewImgLoader mLoader = new ListViewImgLoader();
	private ImageView btnBack,ivPulish,titleBg;
	private ListView mContentListView;
	private FriendListHead mOpusTopicHeadView1;
	/**
	 * Master list of loaded posts. The list adapter reads this same instance, so every change must
	 * be followed by notifyDataSetChanged on mContentListViewAdapter, and datas must be rebuilt
	 * from it whenever the grid has to match.
	 */
	private List<PageDataInfo.OpusInfo> listOpusData = new ArrayList<PageDataInfo.OpusInfo>();
	private TextView tvTitle,tvDefault;
	
	private RelativeLayout titleLayout;
	private FrameLayout flayout;
	
	private PullupRefreshListview lvOneInfoOut;
	private UserPageGridViewAdapter gridAdapter;
	private MergeAdapter mMergeAdapter;
	private OpusDetailListAdapter mContentListViewAdapter;
	public static final int MP = LayoutParams.MATCH_PARENT;
	public static final int WC = LayoutParams.WRAP_CONTENT;
	
	/**
	 * Grid rows derived from listOpusData by structDataForGird. Callers clear it and refill it in
	 * place rather than replacing it, because gridAdapter holds this exact list.
	 */
	private List<OpusInfoListDataX3> datas = new ArrayList<OpusInfoListDataX3>();
	
	/**
	 * Last post of the most recent non-empty page. Its artId is the cursor that onPullupRefresh
	 * sends, and that load only starts when the artId is non-empty.
	 */
	private PageDataInfo.OpusInfo lastData = new PageDataInfo.OpusInfo();
	
	/**
	 * Set just before a reload so that the next MyOpusDataTask result replaces listOpusData
	 * instead of appending to it; that result clears the flag again.
	 */
	private boolean isRefresh = false;
	private DnImg mDnIng;

	/**
	 * Login uid read once when the page is built. setUserId and the new-post event compare it with
	 * the viewed user to tell the owner's own page from someone else's.
	 */
	private String mUserId = Configure.getLoginUid();
	
	private LinearLayout dialoglayout;
	private LinearLayout buttomlayout;
	private LinearLayout defaultlayout;
	private TextView btnCancel,btnCamera,btnAlbum,btnBeautyCamera;
	private TranslateAnimation tranAnim;
	/**
	 * Screenshot backdrop that showBottom takes on first use and reuses after that; onClose
	 * recycles it and sets the field back to null.
	 */
	private Bitmap mGaoSiBG;
	private HeadList headList;
	
	/**
	 * Profile of the user being viewed. It stays null until setMyInfo or UserDataTask sets it, and
	 * the pull-up load, the post-success reload and the new-post event all check it before
	 * loading.
	 */
	private MyInfo mInfo;
	
	/**
	 * isChanged is set when a new-post event reloads the owner's page and is checked in onBack.
	 * isShowChanged is set on upload success or post deletion and is checked in onClose. Either
	 * one leads to a REFRESH_MYPAGE_SHOWCOUNT event.
	 */
	private boolean isChanged = false;
	/**
	 * True while the list mode is shown; the scroll listener drives comment playback only in this
	 * mode.
	 */
	private boolean isListView = true;
	/**
	 * The scroll listener records the child count plus one here in list mode, and the header-fade
	 * loop reads it on the next callback. It stays zero until the first list-mode scroll callback,
	 * so no fade happens before then.
	 */
	private int visiblenum;
	private boolean isShowChanged = false;
	/**
	 * Fixed capture target shared by openCamera, openBeautifyCamera and onActivityResult_2. Each
	 * capture deletes the previous file first.
	 */
	private String CAMERA_TEMPIMG = Utils.getSdcardPath()+ "/XAlien/appdata/cache/"+"avatartemp.jpg";
	/**
	 * Upload last announced by POST_OPUS; onClose removes mOnPostListener from it.
	 */
	private PostOpusManagerV2.PostOpusInfo postData;
	private  ProgressDialog dialog;
	/**
	 * Attached to queued uploads in initialize and in the POST_OPUS branch. Its callbacks only
	 * post messages to handler and never touch views directly.
	 */
	private PostOpusManagerV2.OnPostListener  mOnPostListener = new PostOpusManagerV2.OnPostListener() {
		
		@Override
		public void onSuccess() {
			// Makes onClose send the count refresh. Message 2 shows the toast, hides both upload
			// rows and reloads the first page.
			isShowChanged = true;
			handler.sendEmptyMessage(2);
		}
		
		@Override
		public void onFail() {
			Message msg = new Message();
			msg.what = 6;
			handler.sendMessage(msg);
		}
		
		@Override
		public void onProgress(long currentSize, long totalSize) {
			Message msg = new Message();
			// Worked example: currentSize 512 and totalSize 2048 give obj 25, arg1 2048 and arg2
			// 512. Message 1 uses arg1 as the bar maximum and arg2 as its progress, so obj is not
			// read on that path. Both sizes are narrowed to int.
			msg.obj = (int) (((currentSize*1.0f)/(totalSize*1.0f))*100);
			msg.what = 1;
			msg.arg1 = (int) totalSize;
			msg.arg2 = (int) currentSize;
			handler.sendMessage(msg);
		}
	};
	/**
	 * Registered in initialize and removed in onClose. Every branch after the first finds its post
	 * in listOpusData by comparing artId.
	 */
	Event.OnEventListener mEventListener = new Event.OnEventListener() {
		
		@Override
		public void onEvent(EventId event, Object[] params) {
			if(event == EventId.REFRESH_AFTER_NEW_OPUS && mInfo != null && mInfo.mInfo != null
					&& mUserId.equals(mInfo.mInfo.userId)){
				isRefresh = true;
				isChanged = true;
				// A new post reloads the first page (cursor "0") and replaces the list, only on
				// the logged-in user's own page.
				new MyOpusDataTask().execute(mUserId,mUserId,"0");
			}
			if(event == EventId.REFRESH_AFTER_CMT){
				// params[0] is the updated post. Its new comments are inserted at index 0 so they
				// come first, its commentCount string is copied over, and the loop stops at the
				// first post with the same artId.
				PageDataInfo.OpusInfo info = (PageDataInfo.OpusInfo) params[0];
				if(info ==null){
					return;
				}
					for(int i=0;i<listOpusData.size();i++){
						if(listOpusData.get(i).artId.equals(info.artId)){
							if(info.cmtInfo != null){
								listOpusData.get(i).cmtInfo.addAll(0, info.cmtInfo);
							}
							listOpusData.get(i).commentCount = info.commentCount;
							mContentListViewAdapter.notifyDataSetChanged();
							break;
						}
					}
			}
			if(event == EventId.REFRESH_AFTER_LIKE){
				// The incoming object takes the stored post's place at the same index, so the list
				// order does not change. The stored comments are appended after the incoming ones
				// so they are carried over into the replacement.
				PageDataInfo.OpusInfo info = (PageDataInfo.OpusInfo) params[0];
				if(info ==null){
					return;
				}
					for(int i=0;i < listOpusData.size();i++){
						if(listOpusData.get(i).artId.equals(info.artId)){
							if(info.cmtInfo == null){
								info.cmtInfo = new ArrayList<>();
							}
							info.cmtInfo.addAll(listOpusData.get(i).cmtInfo);
							listOpusData.remove(i);
							listOpusData.add(i,info);
							mContentListViewAdapter.notifyDataSetChanged();
							break;
						}
					}
			}
			if(event == EventId.REFRESH_AFTER_DELETE_OPUS_CMT){
								// params[0] is the post's artId and params[1] the comment's cmtId.
								// commentCount is a numeric string and drops by one for each
								// removed match, e.g. "12" becomes "11". The outer loop stops at
								// the first post with that artId.
								String artid=(String) params[0];
								String cmtid = (String) params[1];
								for (int i = 0; i < listOpusData.size(); i++) {
									if (listOpusData.get(i).artId.equals(artid)) {
										for (int j = 0; j < listOpusData.get(i).cmtInfo.size(); j++) {
											if (listOpusData.get(i).cmtInfo.get(j).cmtId.equals(cmtid)) {
												listOpusData.get(i).cmtInfo.remove(j);
												listOpusData.get(i).commentCount = String.valueOf(Integer.valueOf(listOpusData.get(i).commentCount) - 1);
											}
										}
										break;
									}
								}
								mContentListViewAdapter.notifyDataSetChanged();
			}
			if(event == EventId.REFRESH_AFTER_DELETE_OPUS){
						// The post at the last matching index is removed and the grid rows are
						// rebuilt from scratch. When no rows remain, the load-more text is
						// removed, and an empty list turns on defaultlayout.
						isShowChanged = true;
						String artid=(String) params[0];
						 int index = -1;
						for (int i=0;i<listOpusData.size();i++){
							if(listOpusData.get(i).artId.equals(artid)){
								index= i;
							}
						}
						if (index != -1) {			
							listOpusData.remove(index);
						}
							datas.clear();
								for (OpusInfoListDataX3 dx3 : structDataForGird(listOpusData)) {
									datas.add(dx3);
								}					
								if (datas.size() <=0) {
									lvOneInfoOut.reMoveLoadText();
								}
								mContentListViewAdapter.notifyDataSetChanged();
								gridAdapter.notifyDataSetChanged();
								if(listOpusData.size()<=0){
									mMergeAdapter.setActive(defaultlayout, true);
								}
			
			}
			if (event == EventId.POST_OPUS) {
				// params[0] is the new upload, and both headers show it. The queue is then scanned
				// again: entries in state 3 get the failure look, entries in state 5 get the
				// resend look with their stored sizes copied into both bars, and both kinds get
				// mOnPostListener.
				postData = (PostOpusManagerV2.PostOpusInfo) params[0];
			    headList.postLayout.setVisibility(View.VISIBLE);
			    mOpusTopicHeadView1.postLayout.setVisibility(View.VISIBLE);
			    headList.setSendData(postData);
			    mOpusTopicHeadView1.setSendData(postData);
			    if(PulishShowPageV2.isPageIn == 1){
			   
			    }
			    ArrayList<PostOpusManagerV2.PostOpusInfo> opstList= PostOpusManagerV2.getInstance().getOpstList();
			    for(int i = 0;i<opstList.size();i++){
			    	if(opstList.get(i).mState == 3){
			    		headList.upFail();
				    	mOpusTopicHeadView1.upFail();
				    	opstList.get(i).addOnPostListener(mOnPostListener);
			    	}else if(opstList.get(i).mState == 5){
			    		headList.setResend();
			    		mOpusTopicHeadView1.setResend();
			    		headList.progressBar.setMax((int) opstList.get(i).m_totalSize);
						headList.progressBar.setProgress((int)opstList.get(i).m_currentSize);
						mOpusTopicHeadView1.progressBar.setMax((int) opstList.get(i).m_totalSize);
						mOpusTopicHeadView1.progressBar.setProgress((int)opstList.get(i).m_currentSize);
						opstList.get(i).addOnPostListener(mOnPostListener);
			    	}
			    }
			}
		}
	};
	/**
	 * The no-argument constructor binds this handler to the looper of the thread that builds the
	 * page. Messages 1 and 4 show both rows with arg1 as the maximum and arg2 as the progress.
	 * Message 3 does the same and also sets the send data from obj. Message 5 shows the rows with
	 * progress 0, message 6 marks the rows as failed, and message 7 hides them.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				headList.postLayout.setVisibility(View.VISIBLE);
				headList.progressBar.setMax(msg.arg1);
				headList.progressBar.setProgress(msg.arg2);
				mOpusTopicHeadView1.postLayout.setVisibility(View.VISIBLE);
				mOpusTopicHeadView1.progressBar.setMax(msg.arg1);
				mOpusTopicHeadView1.progressBar.setProgress(msg.arg2);
			}else if(msg.what == 2){
				// Shows the toast, hides both upload rows and then asks for a fresh first page.
				DialogUtils.showToast(getContext(), "发布成功", Toast.LENGTH_SHORT, 1);
				headList.postLayout.setVisibility(View.GONE);
				mOpusTopicHeadView1.postLayout.setVisibility(View.GONE);
				isRefresh = true;
				// Before setMyInfo or UserDataTask has set mInfo, the user's first load takes the
				// refresh instead.
				if(mInfo != null){
					new MyOpusDataTask().execute(mUserId,mInfo.mInfo.userId,"0");
				}
			}else if(msg.what == 3){
				headList.postLayout.setVisibility(View.VISIBLE);
				headList.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
				headList.progressBar.setMax(msg.arg1);
				headList.progressBar.setProgress(msg.arg2);
				mOpusTopicHeadView1.postLayout.setVisibility(View.VISIBLE);
				mOpusTopicHeadView1.setSendData((PostOpusManagerV2.PostOpusInfo) msg.obj);
				mOpusTopicHeadView1.progressBar.setMax(msg.arg1);
				mOpusTopicHeadView1.progressBar.setProgress(msg.arg2);
			}else if(msg.what == 4){
				headList.postLayout.setVisibility(View.VISIBLE);
				headList.progressBar.setMax(msg.arg1);
				headList.progressBar.setProgress(msg.arg2);
				mOpusTopicHeadView1.postLayout.setVisibility(View.VISIBLE);
				mOpusTopicHeadView1.progressBar.setMax(msg.arg1);
				mOpusTopicHeadView1.progressBar.setProgress(msg.arg2);
			}else if(msg.what == 5){
				headList.postLayout.setVisibility(View.VISIBLE);
				headList.progressBar.setProgress(0);
				mOpusTopicHeadView1.postLayout.setVisibility(View.VISIBLE);
				mOpusTopicHeadView1.progressBar.setProgress(0);
			}else if(msg.what == 6){
				headList.upFail();
				mOpusTopicHeadView1.upFail();
			}else if(msg.what == 7){
				headList.postLayout.setVisibility(View.GONE);
				mOpusTopicHeadView1.postLayout.setVisibility(View.GONE);
			}
		}
	};


	private void initialize(Context context){
		// Order matters here. initView must run before initListener and before the queue replay
		// below, because both of them use headList, mOpusTopicHeadView1 and the buttons that
		// initView creates.
		TongJi.add_using_count_id(R.integer.好朋友_点击自己的头像_我的秀);
		this.setBackgroundColor(0xfff0f0f0);
		dialog = new ProgressDialog(context);
		dialog.setIcon(R.drawable.progressbar_anim_dark);
		dialog.setCancelable(true);
		dialog.setMessage("请稍后.....");
		// Keeps up to 1 MB of decoded images in memory and tells the loader that about five items
		// are on screen at once.
		mLoader.setMemoryCacheSize(1 * 1024 * 1024);
		mLoader.setVisibleItemCount(5);
		initView(context);
		initListener(context);
		// Registered only after every view exists, since any event handler touches the headers and
		// adapters; onClose removes it.
		Event.addListener(mEventListener);
		// Replays the state of uploads that were already queued when the page opened, so a page
		// opened in the middle of an upload shows it. Each non-null entry gets mOnPostListener
		// first so that later callbacks also arrive here.
		ArrayList<PostOpusManagerV2.PostOpusInfo> opstList= PostOpusManagerV2.getInstance().getOpstList();
		for(int i = 0;i<opstList.size();i++){
			if(opstList.get(i) != null){
				opstList.get(i).addOnPostListener(mOnPostListener);
				switch (opstList.get(i).mState) {
				// Entries in state 1 take the same path as onSuccess, through message 2.
				case 1:
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
					break;
				case 3:
					headList.setSendData(opstList.get(i));
					mOpusTopicHeadView1.setSendData(opstList.get(i));
					// A non-empty imgUrl starting with "http" sends message 4 with the stored
					// sizes. The break inside that if leaves the whole switch, so message 5, which
					// resets progress to 0, is sent only in the other cases.
					if(opstList.get(i) != null && !TextUtils.isEmpty(opstList.get(i).imgUrl)){
						if( opstList.get(i).imgUrl.startsWith("http") ){
							Message msg2 = new Message();
							msg2.obj  = opstList.get(i);
							msg2.what = 4;
							msg2.arg1 = (int) opstList.get(i).m_totalSize;
							msg2.arg2 = (int) opstList.get(i).m_currentSize;
							handler.sendMessage(msg2);
							break;
						}
					}
					Message msg2 = new Message();
					msg2.obj  = opstList.get(i);
					msg2.what = 5;
					handler.sendMessage(msg2);
					break;
				// Entries in state 5 show their stored total and current sizes through message 1.
				case 5:
					headList.setSendData(opstList.get(i));
					mOpusTopicHeadView1.setSendData(opstList.get(i));
					
					Message msg3 = new Message();
					msg3.what = 1;
					msg3.arg1 = (int) opstList.get(i).m_totalSize;
					msg3.arg2 = (int) opstList.get(i).m_currentSize;
					handler.sendMessage(msg3);
					break;
				// Entries in state 8 set both rows directly instead of going through handler.
				case 8:
					headList.postLayout.setVisibility(View.VISIBLE);
					 headList.setSendData(opstList.get(i));
					 headList.progressBar.setMax((int) opstList.get(i).m_totalSize);
					 headList.progressBar.setProgress( (int) opstList.get(i).m_currentSize);
					 mOpusTopicHeadView1.postLayout.setVisibility(View.VISIBLE);
					 mOpusTopicHeadView1.setSendData(opstList.get(i));
					 mOpusTopicHeadView1.progressBar.setMax((int) opstList.get(i).m_totalSize);
					 mOpusTopicHeadView1.progressBar.setProgress( (int) opstList.get(i).m_currentSize);
					break;
				default:
					break;
				}
			}
		}
		// A config value of exactly "1" shows the external-camera option in the bottom sheet; any
		// other value hides it.
		if(Configure.getBeautyCameraisUse().equals("1")){
			btnBeautyCamera.setVisibility(View.VISIBLE);
		}else{
			btnBeautyCamera.setVisibility(View.GONE);
		}
	}

	private void initView(Context context){

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, MP);

		// list view
		mContentListView = new ListView(context);
		gridAdapter = new UserPageGridViewAdapter(context,datas,mLoader);
		mMergeAdapter = new MergeAdapter();
		// Both adapters keep references to listOpusData and datas, which is why those lists are
		// only ever changed in place.
		mContentListViewAdapter = new OpusDetailListAdapter(context,listOpusData,100);
		mContentListView.setAdapter(mContentListViewAdapter);
		headList = new HeadList(context);
			
		// Sections are stacked in this order: headList, the list adapter, the grid adapter and
		// defaultlayout. The grid and defaultlayout start inactive. Switching modes toggles
		// setActive rather than swapping adapters, so the header stays the first row in both
		// modes.
		mMergeAdapter.addView(headList);
		mMergeAdapter.addAdapter(mContentListViewAdapter);		
		mMergeAdapter.addAdapter(gridAdapter);
		mMergeAdapter.setActive(gridAdapter,false);
		//--------缺省界面----------------------------------------
		defaultlayout = new LinearLayout(context);
		defaultlayout.setOrientation(LinearLayout.VERTICAL);
		defaultlayout.setGravity(Gravity.CENTER);
		tvDefault = new TextView(context);
		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(MP, WC);
		p1.topMargin = Utils.getRealPixel(200);
		tvDefault.setGravity(Gravity.CENTER);
		tvDefault.setText("暂时没有发布过秀！");
		tvDefault.setTextColor(0xffb2b2b2);
		tvDefault.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		defaultlayout.addView(tvDefault, p1);
		mMergeAdapter.addView(defaultlayout);
		mMergeAdapter.setActive(defaultlayout, false);
		// Hosts the merge adapter and calls onPullupRefresh when the user pulls past the end to
		// load the next page.
		lvOneInfoOut = new PullupRefreshListview(context);
		lvOneInfoOut.setDivider(null);
		lvOneInfoOut.setSelector(new ColorDrawable(0));
		lvOneInfoOut.setAdapter(mMergeAdapter);
		addView(lvOneInfoOut,p);
		// Title bar, 96 real pixels tall, pinned to the top. titleBg inside it is 450 tall like
		// the header and is center-cropped, so the bar shows part of the same blurred image as the
		// header. The scroll listener sets its alpha.
		flayout = new FrameLayout(context);
		flayout.setId(R.id.user_opus_page_flayout_id);
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(96));
		p2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(flayout,p2);


		titleBg = new ImageView(context);
		titleBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(MP, Utils
				.getRealPixel(450));
		flayout.addView(titleBg, fp);
		

		FrameLayout.LayoutParams fp1 = new FrameLayout.LayoutParams(MP, Utils
				.getRealPixel(96));
		titleLayout = new RelativeLayout(context);
		titleLayout.setLayoutParams(fp1);
		flayout.addView(titleLayout);
		
		btnBack = new ImageView(context);
		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(WC, WC);
		btnBack.setImageResource(R.drawable.back_btn_img_selector);
		p3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btnBack.setBackgroundColor(0x00ffffff);
		titleLayout.addView(btnBack, p3);
		
		ivPulish = new ImageView(context);
		ivPulish.setId(R.id.userpage_ivpulish_id);
		ivPulish.setImageResource(R.drawable.post_opus_btn);
		RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(WC, WC);
		p4.topMargin = Utils.getRealPixel(5);
		p4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleLayout.addView(ivPulish, p4);

		tvTitle = new TextView(context);
		RelativeLayout.LayoutParams p5 = new RelativeLayout.LayoutParams(WC, WC);
		p5.addRule(RelativeLayout.ALIGN_BASELINE , ivPulish.getId());
		p5.addRule(RelativeLayout.CENTER_IN_PARENT);
		tvTitle.setTextColor(0xffffffff);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		tvTitle.setText("我的秀");
		titleLayout.addView(tvTitle, p5);
		
		// Pinned copy of the header's upload row, placed just below flayout. It stays hidden until
		// the list header has scrolled past the fade threshold.
		mOpusTopicHeadView1 = new FriendListHead(context);
		mOpusTopicHeadView1.setVisibility(View.GONE);
		RelativeLayout.LayoutParams p6 = new RelativeLayout.LayoutParams(MP,WC);
		p6.addRule(RelativeLayout.BELOW, flayout.getId());
		addView(mOpusTopicHeadView1,p6);
		// -----show dialog-----------------------------------------------
		dialoglayout = new LinearLayout(context);
		// Full-size translucent overlay that is GONE at start. buttomlayout holds the four
		// options, and doDownAnimation hides the overlay when its slide-out ends.
		RelativeLayout.LayoutParams p7 = new RelativeLayout.LayoutParams(MP, MP);
		p7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		dialoglayout.setBackgroundColor(0x7f000000);
		dialoglayout.setVisibility(View.GONE);
		dialoglayout.setGravity(Gravity.BOTTOM);
		dialoglayout.setLayoutParams(p7);
		
		buttomlayout = new LinearLayout(context);
		RelativeLayout.LayoutParams p8 = new RelativeLayout.LayoutParams(MP, WC);
		p8.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttomlayout.setBackgroundColor(0xffebebeb);
		buttomlayout.setOrientation(LinearLayout.VERTICAL);
		buttomlayout.setLayoutParams(p8);
		
		btnBeautyCamera = new TextView(context);
		btnBeautyCamera.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		p11.bottomMargin = Utils.getRealPixel(2);
		btnBeautyCamera.setText("使用「美人相机」拍照");
		btnBeautyCamera.setTextColor(0xff000000);
		btnBeautyCamera.setBackgroundColor(0xfffdfdfd);
		btnBeautyCamera.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		buttomlayout.addView(btnBeautyCamera, p11);
		
		btnCamera = new TextView(context);
		btnCamera.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		p12.bottomMargin = Utils.getRealPixel(2);
		btnCamera.setText("拍照");
		btnCamera.setTextColor(0xff000000);
		btnCamera.setBackgroundColor(0xfffdfdfd);
		btnCamera.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		buttomlayout.addView(btnCamera, p12);
		
		btnAlbum = new TextView(context);
		btnAlbum.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams p13 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		p13.bottomMargin = Utils.getRealPixel(10);
		btnAlbum.setText("从手机相册选择");
		btnAlbum.setTextColor(0xff000000);
		btnAlbum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		btnAlbum.setBackgroundColor(0xfffdfdfd);
		buttomlayout.addView(btnAlbum, p13);
		
		btnCancel = new TextView(context);
		btnCancel.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams p14 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		p14.bottomMargin = Utils.getRealPixel(2);
		btnCancel.setText("取消");
		btnCancel.setTextColor(0xff666666);
		btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		btnCancel.setBackgroundColor(0xfffdfdfd);
		buttomlayout.addView(btnCancel, p14);
		
		dialoglayout.addView(buttomlayout);
		addView(dialoglayout);

	}
	/**
	 * Splits the posts into rows of at most three and keeps their order. For example, 7 posts give
	 * rows of 3, 3 and 1, while null or empty input gives an empty list. The result is a new list,
	 * and callers copy it into datas.
	 */
	public List<OpusInfoListDataX3> structDataForGird(
			List<PageDataInfo.OpusInfo> mFriendsOpusList) {
		List<OpusInfoListDataX3> dx3 = new ArrayList<OpusInfoListDataX3>();
		if (mFriendsOpusList != null && mFriendsOpusList.size() > 0) {
			if (datas != null) {
				// each grid row holds up to 3 items
				OpusInfoListDataX3 tempItem = new UserPage.OpusInfoListDataX3();
				dx3.add(tempItem);
				for (int i = 0; i < mFriendsOpusList.size(); i++) {
					// Starts a new row once the current one holds three. The first row is created
					// before the loop so the first post always has a row to go into.
					if (tempItem.opusInfoListDataX3.size() >= 3) {
						tempItem = new UserPage.OpusInfoListDataX3();
						dx3.add(tempItem);
					}
					tempItem.opusInfoListDataX3.add(mFriendsOpusList.get(i));
				}
			}
		}
		return dx3;

	}
	private void initListener(Context context){
		lvOneInfoOut.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			
			@Override
			public void onPullupRefresh() {
				// The next-page request needs both a cursor, which is the artId of the last loaded
				// post, and the viewed user's id. isLoadingMore puts the footer into its loading
				// state until refreshFinish runs.
				if (!TextUtils.isEmpty(lastData.artId)&&mInfo!=null&&!TextUtils.isEmpty(mInfo.mInfo.userId)) {
					new MyOpusDataTask().execute(mUserId,mInfo.mInfo.userId,lastData.artId);
					lvOneInfoOut.isLoadingMore();
				}
			}
		});
		
		mContentListViewAdapter.setOnCommentClickListener(new OpusDetailListAdapter.OnCommentClick() {
			
			@Override
			public void CommentClick(String artId) {
				// Opens the create-comment page and passes the artId through callMethod after the
				// page has been popped up.
				IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_CREATECMT,getContext());
				AppContext.popup(loadPage);
				loadPage.callMethod("setData",artId);
			}
		});
		
		headList.btnGrid.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TongJi.add_using_count_id(R.integer.好朋友_点击自己的头像_我的秀_九宫格显示);
				// Grid mode rebuilds the rows from the current listOpusData before showing them
				// and removes the load-more text.
				isListView = false;
				mMergeAdapter.setActive(mContentListViewAdapter,false);
				mMergeAdapter.setActive(gridAdapter,true);
				headList.btnList.setImageResource(R.drawable.user_page_list_mode_btn_normal);
				headList.btnGrid.setImageResource(R.drawable.user_page_gird_mode_btn_selected);
				datas.clear();
					for (OpusInfoListDataX3 dx3 : structDataForGird(listOpusData)) {
						datas.add(dx3);
					}
					gridAdapter.notifyDataSetChanged();
					lvOneInfoOut.reMoveLoadText();
			}
		});
		headList.btnList.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TongJi.add_using_count_id(R.integer.好朋友_点击自己的头像_我的秀_单列显示);
				// List mode only swaps which adapter is active, because listOpusData is already up
				// to date.
				isListView = true;
				mMergeAdapter.setActive(gridAdapter,false);
				mMergeAdapter.setActive(mContentListViewAdapter,true);
				headList.btnList.setImageResource(R.drawable.user_page_list_mode_btn_selected);
				headList.btnGrid.setImageResource(R.drawable.user_page_gird_mode_btn_normal);		
			}
		});
		// The empty listener makes the title bar clickable, so taps on it are consumed there and
		// do not reach the list rows scrolling underneath.
		flayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		ivPulish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The publish entry page opens only when ViewOnClickAction.viewOnClick returns
				// true for this statistics id.
				if (ViewOnClickAction.viewOnClick(R.integer.好朋友_点击自己的头像_我的秀_发布照片)) {
					showBottom();
				}
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Slides the sheet down; the overlay itself is hidden in the animation's end
				// callback.
				tranAnim = doDownAnimation();
				buttomlayout.startAnimation(tranAnim);
			}
		});
		btnBeautyCamera.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
					dialoglayout.setVisibility(View.GONE);
					// If the app named by beautifyPkg is installed with versionCode above 160, it
					// is launched. At 160 or below, a toast is shown and an app-market link is
					// opened. If it is not installed, only the link is opened.
					// ActivityNotFoundException is caught for devices with no handler for the
					// market URI.
					PackageInfo appPackageInfo = Utils.getAppPackageInfo(getContext(), beautifyPkg);
					if (appPackageInfo != null) {
						if(appPackageInfo.versionCode <= 160){
							Toast.makeText(getContext(), "美人相机版本过低", Toast.LENGTH_SHORT).show();
							try {
								Uri uri = Uri.parse("market://details?id=" + beautifyPkg);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								getContext().startActivity(it);
							} catch (ActivityNotFoundException notFoundException) {
								Toast.makeText(getContext(), "没有安装应用市场", Toast.LENGTH_SHORT).show();
								notFoundException.printStackTrace();
							}
						}else{
							openBeautifyCamera();
						}
					}else{
						
							try {
								Uri uri = Uri.parse("market://details?id=" + beautifyPkg);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								getContext().startActivity(it);
							} catch (ActivityNotFoundException notFoundException) {
								Toast.makeText(getContext(), "没有安装应用市场", Toast.LENGTH_SHORT).show();
								notFoundException.printStackTrace();
							}
					}
				
			}
		});
		btnCamera.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the overlay at once, without the slide animation, before leaving for the
				// camera.
				dialoglayout.setVisibility(View.GONE);
				openCamera();		
			}
		});
		
		btnAlbum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialoglayout.setVisibility(View.GONE);
				openPickerPage();
			}
		});
		
		
		dialoglayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tranAnim = doDownAnimation();
				buttomlayout.startAnimation(tranAnim);
			}
		});
		// Closes this page through AppContext rather than finishing any activity.
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IPage  page = UserPage.this;
				AppContext.close(page);
			}
		});
		// Cancel in one header also hides the other header's row, and resend in one header puts
		// the other into its resend state, so the two stay alike.
		headList.setOnCancelClick(new OnSomethingClickListener() {

			@Override
			public void onClick(View view, Object... params) {
				mOpusTopicHeadView1.postLayout.setVisibility(View.GONE);
			}
		});
		mOpusTopicHeadView1.setOnCancelClick(new OnSomethingClickListener() {

			@Override
			public void onClick(View view, Object... params) {
				headList.postLayout.setVisibility(View.GONE);
			}
		});
		headList.setOnResendClick(new OnSomethingClickListener() {
			
			@Override
			public void onClick(View view, Object... params) {
				mOpusTopicHeadView1.setResend();
				
			}
		});
		mOpusTopicHeadView1.setOnResendClick(new OnSomethingClickListener() {
			
			@Override
			public void onClick(View view, Object... params) {
				headList.setResend();
				
			}
		});
		// This listener has two jobs on every scroll callback: fading the title background in as
		// the header leaves the screen, and starting or stopping comment playback on the rows near
		// the top.
		lvOneInfoOut.setCustomOnScrollListener(new AbsListView.OnScrollListener(){
			 @Override 
			 public void onScrollStateChanged(AbsListView view, int scrollState) {}
			 @Override
			 public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				 // fade in the title background while the header scrolls out of view
				 if(firstVisibleItem == 0){
					 // Worked example with T = getRealPixel(354): a header top of -T/2 gives alpha
					 // 0.5, and once the header has moved more than T upward the alpha is 1 and
					 // the pinned header appears. If the second child's top is under 5 real
					 // pixels, full alpha is forced.
					 for(int i=0;i< visiblenum;i++){
							if(i == 0){
								View childAt = view.getChildAt(i);
								if(-childAt.getTop() <= Utils.getRealPixel(354)){
									titleBg.setAlpha((-childAt.getTop())*1.0f/(Utils.getRealPixel(354)*1.0f));
									mOpusTopicHeadView1.setVisibility(View.GONE);
								}else{
									titleBg.setAlpha(1);
									mOpusTopicHeadView1.setVisibility( View.VISIBLE);
								}
							}else if(i == 1){
								View childAt = view.getChildAt(i);
								if (childAt != null) {
									if(childAt.getTop() < Utils.getRealPixel(5)){
										titleBg.setAlpha(1);
									}
								}
							}
					}
				 }else{
						// Whenever the header row is off screen, the title background is opaque
						// and the pinned header is shown.
						titleBg.setAlpha(1);
						mOpusTopicHeadView1.setVisibility( View.VISIBLE);
				 }
				 // play comments only for items near the top of the list
				 try {
					if(isListView){
							 // Recorded here for the header-fade loop, which reads it on the next
							 // callback.
							 visiblenum = view.getChildCount()+1;
						    // When visibleItemCount equals the child count, each
						    // OpusDetailShowView row plays if its top is between 0 and h/4, or
						    // between -4h/5 (exclusive) and 0. With h = 400, tops from 0 to 100
						    // and from -319 to 0 play, and the rest stop. The last two rows
						    // visited become curChildView and preChildView.
						    if(visibleItemCount==visiblenum-1){
						    	for(int i=0;i< visiblenum-1;i++){
						    		 if (!(view.getChildAt(i) instanceof OpusDetailShowView)) {continue;}
						    		 OpusDetailShowView childView = (OpusDetailShowView) view.getChildAt(i);
						    		 if (curChildView != null) {
										preChildView = curChildView;
									}
						    		 curChildView = childView;
						    			 if((childView.getTop()>=0&&childView.getTop()<=(childView.getHeight()/4))
						    					 ||(childView.getTop()<=0&&childView.getTop()>((-childView.getHeight()*4)/5))){
						    				 childView.cmtPlay();
						    			 }else{
						    				 childView.cmtStop();
						    			 }
						    	}
						    }
						    // This branch uses a narrower window, a top between 0 and h/10 (0 to
						    // 40 for h = 400). When the list is at the top, it skips the header at
						    // child 0.
						    if (visibleItemCount == visiblenum) {
								for (int i = 0; i < visiblenum; i++) {
									if (firstVisibleItem == 0 && i == 0) {
										continue;}
									OpusDetailShowView childView = (OpusDetailShowView) view
											.getChildAt(i);
									curChildView = childView;
									if ((childView.getTop() >= 0 && childView
											.getTop() <= (childView.getHeight() / 10))) {
										childView.cmtPlay();
									} else {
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
	 * Slide-in counterpart of doDownAnimation: 300 ms with ease-in-out, and fillAfter keeps the
	 * sheet where it ends.
	 */
	public TranslateAnimation doUpAnimation(){  
		TranslateAnimation ta = (TranslateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_in);
		ta.setDuration(300);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setFillAfter(true);
		return ta;
	}
	
	/**
	 * Same timing as the slide-in. Hiding the overlay at the end, instead of when the animation
	 * starts, lets the slide-out stay visible.
	 */
	public TranslateAnimation doDownAnimation(){ 
		TranslateAnimation ta = (TranslateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_out);
		ta.setDuration(300);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setFillAfter(true);
		ta.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				dialoglayout.setVisibility(View.GONE);
				
			}
		});
		return ta;
	}
	
	/**
	 * Every constructor runs the same initialize, so views and listeners exist however the page is
	 * inflated.
	 */
	public UserPage(Context context) {
		super(context);
		initialize(context);
	}

	public UserPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public UserPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * Ignores a null info or one without an inner mInfo. Otherwise it stores the profile, fills
	 * the header and loads the first page with cursor "0". isRefresh is not set here, so the
	 * result is appended to listOpusData.
	 */
	public void setMyInfo(MyInfo info){
		if(info == null || info.mInfo == null){
			return;
		}
		mInfo = info;
		headList.setInfo(info);
		new MyOpusDataTask().execute(mUserId,info.mInfo.userId,"0");
	}
	
	/**
	 * An empty id is ignored. For another user's id, the publish button is hidden and the title
	 * changes. The profile is then fetched, and UserDataTask loads the posts once it arrives.
	 */
	public void setUserId(String userId){
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		if(!mUserId.equals(userId)){
			ivPulish.setVisibility(View.GONE);
			tvTitle.setText("TA的秀");
		}
		new UserDataTask().execute(userId);
	}
	
	/**
	 * Replaces the current list with the first page of the given user's posts.
	 */
	public void refreshMyOpus(String userId){
		isRefresh = true;
		new MyOpusDataTask().execute(mUserId,userId,"0");
	}
	/**
	 * The params are the login uid, the viewed user's id and a cursor, where "0" asks for the
	 * first page and an artId asks for the posts after it. The request runs in the background and
	 * onPostExecute runs on the main thread.
	 */
	private class MyOpusDataTask extends AsyncTask<String, Void, PageDataInfo.FriendsOpusListInfo> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected PageDataInfo.FriendsOpusListInfo doInBackground(String... params) {
			return ReqData.reqMyOpusData(params[0],params[1], params[2]);
		}

		@Override
		protected void onPostExecute(PageDataInfo.FriendsOpusListInfo result) {
			// Called before any check, so the pull spinner stops for every result, including
			// failures.
			lvOneInfoOut.refreshFinish();
			// A result only counts as data when its list is non-empty. A non-zero code then shows
			// the server message and turns off further loading.
			if(result != null && result.mFriendsOpusList != null && result.mFriendsOpusList.size() > 0){
				if(result.code != 0){
					DialogUtils.showToast(getContext(), result.msg, Toast.LENGTH_SHORT, 0);
					lvOneInfoOut.setHasMore(false);
				}else{
				// Refresh path: clears the list before adding, turns loading-more back on and
				// tells other pages through REFRESH_FRIEND_OPUS.
				if(isRefresh == true){
					lvOneInfoOut.setHasMore(true);
					isRefresh = false;
					Event.sendEvent(EventId.REFRESH_FRIEND_OPUS);
					listOpusData.clear();
					mMergeAdapter.setActive(defaultlayout, false);
					lvOneInfoOut.setLoadTexVISI();
					// The last post of this page becomes the cursor for the next pull-up load.
					lastData = result.mFriendsOpusList.get(result.mFriendsOpusList.size() - 1);
					listOpusData.addAll(result.mFriendsOpusList);
					mContentListViewAdapter.notifyDataSetChanged();
					datas.clear();
						for (OpusInfoListDataX3 dx3 : structDataForGird(listOpusData)) {
							datas.add(dx3);
						}	
						gridAdapter.notifyDataSetChanged();
				}else{
					// Append path: copies the viewed user's picture and nickname from mInfo into
					// each post, so it relies on mInfo having been set before this task ran.
					mMergeAdapter.setActive(defaultlayout, false);
					lvOneInfoOut.setLoadTexVISI();
					lastData = result.mFriendsOpusList.get(result.mFriendsOpusList.size() - 1);
					for (PageDataInfo.OpusInfo opusInfo : result.mFriendsOpusList) {
						opusInfo.userImage = mInfo.mInfo.picture;
						opusInfo.username = mInfo.mInfo.nickName;
						listOpusData.add(opusInfo);
					}
					mContentListViewAdapter.notifyDataSetChanged();
					datas.clear();
						for (OpusInfoListDataX3 dx3 : structDataForGird(listOpusData)) {
							datas.add(dx3);
				}
					gridAdapter.notifyDataSetChanged();
				}
				super.onPostExecute(result);
			 }
			}else{
				// A null or empty page means no more pages. The empty-state view appears only when
				// nothing is loaded, so an empty later page keeps the posts already shown.
				lvOneInfoOut.setHasMore(false);
				if(listOpusData == null || listOpusData.size() <= 0){
					mMergeAdapter.setActive(defaultlayout, true);
					lvOneInfoOut.reMoveLoadText();
				}
			}
		}
	}
	/**
	 * Fetches the comment count for the artId given to the constructor; execute arguments are not
	 * read. Every post with that artId gets the new string, and an empty result changes nothing.
	 */
	private class OpusCmtCountTask extends AsyncTask<String, Void, String> {
		private String artId;
		public OpusCmtCountTask(String artid){
			this.artId = artid;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return ReqData.getOpusCmtCount(artId);
		}

		@Override
		protected void onPostExecute(String result) {
			if(!TextUtils.isEmpty(result)){
				for(int i=0;i<listOpusData.size();i++){
					if(artId.equals(listOpusData.get(i).artId)){
						listOpusData.get(i).commentCount = result;
					}
				}
				mContentListViewAdapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}
	}
	
	/**
	 * params[0] is the viewed user's id. A non-null result becomes mInfo, starts the first page
	 * load and fills the header; a null result leaves the page as it was.
	 */
	private class UserDataTask extends AsyncTask<String, Void, MyInfo> {
		
		@Override
		protected MyInfo doInBackground(String... params) {
			return ReqData.reqUserData(Configure.getLoginUid(),params[0]);
		}

		@Override
		protected void onPostExecute(MyInfo result) {
			if(result != null){
				mInfo = result;
				new MyOpusDataTask().execute(mUserId,result.mInfo.userId,"0");
				headList.setInfo(result);
				super.onPostExecute(result);
			}
		}
	}
	/**
	 * Non-static inner class used as the list's first row. It shows the profile, the upload row
	 * and the list/grid toggle, and it writes into the outer page's mDnIng and titleBg.
	 */
	public  class HeadList extends LinearLayout{
		private LayoutInflater mInflater;
		private ImageView ivHeadBg,ivIcon,ivMaster,ivPostContentImg,ivPostContentImg2,ivPostContentImg3
		,ivReSend,ivCancel,postOpus;
		public ImageView btnList,btnGrid;
		public ImageButton btnBack;
		private TextView tvName,tvPostContent,tvPostState,tvBlank;
		public TextView tvTitle;
		private Button btnAddCare;
		private RelativeLayout rLayout;
		public RelativeLayout postLayout;
		private LinearLayout iconLayout,careLayout,contentLayout,postLayout1,lLayout;
		public ProgressBar progressBar;
		private PageDataInfo.FollowStateInfo fsInfo;
		public HeadList(Context context, AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
			initView(context);
		}
		
		public HeadList(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}

		/**
		 * The page builds its header with this constructor, which is the only one that also wires
		 * the resend and cancel buttons.
		 */
		public HeadList(Context context) {
			super(context);
			initView(context);
			initListener(context);
		}

		private MyInfo mInfo;
		
		public MyInfo getInfo() {
			return mInfo;
		}

		/**
		 * A null info is ignored. The name is set only when it is non-empty, and isKol equal to 1
		 * shows the badge. The picture is downloaded twice: at 180 for a rounded icon, and at 360
		 * for a background blurred with radius 25 and tint 0x33000000 that goes into both the
		 * header and the title bar, so the two match.
		 */
		public void setInfo(MyInfo info) {
			if(info != null){
				mInfo = info;
				if (info.mInfo != null) {
					if (!TextUtils.isEmpty(info.mInfo.nickName)) {
						tvName.setText(info.mInfo.nickName);
					}
					if (mInfo.mInfo.isKol==1) {
						ivMaster.setVisibility(View.VISIBLE);
					}else{
						ivMaster.setVisibility(View.GONE);
					}
					
					mDnIng.dnImg(info.mInfo.picture,  Utils.getRealPixel(180),  new DnImg.OnDnImgListener() {

						@Override
						public void onProgress(String url, int downloadedSize, int totalSize) {
							
						}

						@Override
						public void onFinish(String url, String file, Bitmap bmp) {
							if (bmp != null) {
								bmp = BitmapUtil.toRoundBitmap(bmp);
								ivIcon.setImageBitmap(bmp);
							}
						}
					});
					
					mDnIng.dnImg(info.mInfo.picture,  Utils.getRealPixel(360),  new DnImg.OnDnImgListener() {

						@Override
						public void onProgress(String url, int downloadedSize, int totalSize) {
							
						}

						@Override
						public void onFinish(String url, String file, Bitmap bmp) {
							if (bmp != null) {
								int bmpW=bmp.getWidth(),bmpH=bmp.getHeight();
								float wb = (1.0f *Utils.getScreenW()) / bmpW;
								bmp = BitmapUtil.getBlurBmpWithColor(bmp,25, 0x33000000);
								ivHeadBg.setImageBitmap(bmp);
								titleBg.setImageBitmap(bmp);
							}
						}
					});
				}
			}
		}

		/**
		 * Stores the upload as curData for the resend and cancel buttons. Only states 5 and 3
		 * change the state text here, and thumbnails are decoded from each image's clipImagePath
		 * at 76 real pixels.
		 */
		public void setSendData(PostOpusManagerV2.PostOpusInfo data) {
			if(data != null){
				curData = data;
				tvPostContent.setText(data.content);
				if(data.mState == 5){
					tvPostState.setText("正在发送");
					tvPostState.setTextColor(0xff333333);
				}else if(data.mState == 3){
					ivReSend.setVisibility(View.VISIBLE);
					tvPostState.setTextColor(0xffff6666);
					tvPostState.setText("发送失败");
				}
				// Slot mapping example: with 1 image only ivPostContentImg3 shows, with 2 images
				// img3 and img2 show, and with 3 or more all three show. Images beyond the third
				// are not drawn.
				ivPostContentImg2.setVisibility(View.VISIBLE);
				ivPostContentImg.setVisibility(View.VISIBLE);
				if(data.imgs.size()<2){
					ivPostContentImg2.setVisibility(View.GONE);
					ivPostContentImg.setVisibility(View.GONE);
				}else if(data.imgs.size()<3){
					ivPostContentImg.setVisibility(View.GONE);
				}
				for(int i =0;i<data.imgs.size();i++){
					if(i==0){
						ivPostContentImg3.setImageBitmap(BitmapUtil.decodeBitmapInFileBySize(data.imgs.get(0).clipImagePath,Utils.getRealPixel(76)));
					}else if(i==1){
						ivPostContentImg2.setImageBitmap(BitmapUtil.decodeBitmapInFileBySize(data.imgs.get(1).clipImagePath,Utils.getRealPixel(76)));
					}else if(i==2){
						ivPostContentImg.setImageBitmap(BitmapUtil.decodeBitmapInFileBySize(data.imgs.get(2).clipImagePath,Utils.getRealPixel(76)));
					}
				}
			}
		}
	
		/**
		 * Shows resend, resets the bar to 0 and colours the state text red; handler message 6 and
		 * the POST_OPUS branch call it.
		 */
		public void upFail() {
			ivReSend.setVisibility(View.VISIBLE);
			tvPostState.setText("发送失败");
			progressBar.setProgress(0);
			tvPostState.setTextColor(0xffff6666);
		}
		public void setResend() {
			ivReSend.setVisibility(View.GONE);
			tvPostState.setText("正在发送");
			tvPostState.setTextColor(0xff000000);
		}
		/**
		 * mDnIng is created here, so the outer page's downloader exists once headList is built,
		 * and onStop stops its downloads.
		 */
		private void initView(Context context){
			setBackgroundColor(0xfff0f0f0);;

			this.setOrientation(LinearLayout.VERTICAL);
			mInflater = LayoutInflater.from(context);
			mDnIng = new DnImg();
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(MP, Utils
					.getRealPixel(450));
			rLayout = new RelativeLayout(context);
			rLayout.setLayoutParams(p);
			
			ivHeadBg = new ImageView(context);
			ivHeadBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ivHeadBg.setBackgroundColor(0xffa9a9a9);
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(MP, Utils
					.getRealPixel(450));
			rLayout.addView(ivHeadBg, p1);
			
			iconLayout = new LinearLayout(context);
			RelativeLayout.LayoutParams p11 = new RelativeLayout.LayoutParams(WC, WC);
			iconLayout.setOrientation(LinearLayout.VERTICAL);
			p11.addRule(RelativeLayout.CENTER_HORIZONTAL);
			p11.topMargin = Utils.getRealPixel(128);
			iconLayout.setLayoutParams(p11);
			
			RelativeLayout avatarContainer = new RelativeLayout(context);
			avatarContainer.setBackgroundResource(R.drawable.opus_list_avatar_bg);
			LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(Utils
					.getRealPixel(190), Utils.getRealPixel(190));
			p2.gravity = Gravity.CENTER;
			iconLayout.addView(avatarContainer, p2);
			
			ivIcon = new ImageView(context);
			ivIcon.setBackgroundResource(R.drawable.opus_list_avatar_border);
			ivIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ivIcon.setPadding(Utils.getRealPixel(2), Utils.getRealPixel(2), Utils.getRealPixel(2), Utils.getRealPixel(2));
			RelativeLayout.LayoutParams p12 = new RelativeLayout.LayoutParams(Utils.getRealPixel(140), Utils.getRealPixel(140));
			p12.addRule(RelativeLayout.CENTER_IN_PARENT);
			ivIcon.setImageResource(R.drawable.avatar_icon_default_bg); 
			avatarContainer.addView(ivIcon, p12);
			
			ivMaster = new ImageView(context);
			ivMaster.setImageResource(R.drawable.master_round_icon);
			RelativeLayout.LayoutParams p13 = new RelativeLayout.LayoutParams(WC,
					WC);
			p13.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM );
			p13.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			p13.bottomMargin = Utils.getRealPixel(30);
			p13.rightMargin = Utils.getRealPixel(30);
			ivMaster.setVisibility(View.GONE);
			avatarContainer.addView(ivMaster, p13);

			tvName = new TextView(context);
			LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(WC,
					WC);
			p3.topMargin = Utils.getRealPixel(9);
			tvName.setTextColor(0xffffffff);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tvName.setText("   ");
			p3.gravity = Gravity.CENTER;
			iconLayout.addView(tvName, p3);
			
			rLayout.addView(iconLayout);
			
			this.addView(rLayout);
			// The upload row is inflated from a layout and its parts are found by id. postLayout
			// is the part that the page shows and hides.
			View v = mInflater.inflate(R.layout.opus_upload_progress_bar, null);
			LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(MP, WC);
			v.setBackgroundColor(0xffffffff);
			this.addView(v,p4);
			
			postLayout = (RelativeLayout) v.findViewById(R.id.progress_layout_opus);
			tvPostContent = (TextView) v.findViewById(R.id.progress_content_opus);
			tvPostState = (TextView) v.findViewById(R.id.progress_state_opus);
			tvBlank = (TextView) v.findViewById(R.id.tv_blank_opus);
			tvBlank.setVisibility(View.GONE);
			ivPostContentImg = (ImageView) v.findViewById(R.id.progress_imageview01_opus);
			ivPostContentImg2 = (ImageView) v.findViewById(R.id.progress_imageview02_opus);
			ivPostContentImg3 = (ImageView) v.findViewById(R.id.progress_imageview03_opus);
			ivReSend =(ImageView) v.findViewById(R.id.progress_re_release_opus);
			ivCancel = (ImageView) v.findViewById(R.id.progress_cancel_opus);
			progressBar = (ProgressBar) v.findViewById(R.id.upload_progressbar_opus);
			
			// Mode toggle aligned to the right. The list button starts selected, which matches
			// isListView starting true.
			RelativeLayout modeSelectContainer = new RelativeLayout(context);
			new LinearLayout.LayoutParams(MP, WC);
			
			lLayout = new LinearLayout(context);
			RelativeLayout.LayoutParams p14 = new RelativeLayout.LayoutParams(WC, WC);
			p14.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lLayout.setBackgroundColor(0xfff0f0f0);
			lLayout.setLayoutParams(p14);
			lLayout.setOrientation(LinearLayout.HORIZONTAL);
			modeSelectContainer.addView(lLayout,p14);
			
			btnList = new ImageView(context);
			LinearLayout.LayoutParams p5 = new LinearLayout.LayoutParams(
					WC, WC);
			btnList.setImageResource(R.drawable.user_page_list_mode_btn_selected);
			lLayout.addView(btnList,p5);
			
			btnGrid = new ImageView(context);
			LinearLayout.LayoutParams p6 = new LinearLayout.LayoutParams(
					WC, WC);
			btnGrid.setImageResource(R.drawable.user_page_gird_mode_btn_normal);
			lLayout.addView(btnGrid,p6);
			this.addView(modeSelectContainer, p6);
		}  
		/**
		 * listener is called after a confirmed cancel and listener1 after a resend. Each header
		 * keeps one of each, and a later call replaces the earlier one.
		 */
		public void setOnCancelClick(OnSomethingClickListener l){
			listener = l;
		}
		public void setOnResendClick(OnSomethingClickListener l){
			listener1 = l;
		}
		OnSomethingClickListener listener;
		OnSomethingClickListener listener1;
		private PostOpusManagerV2.PostOpusInfo curData; 
		private void initListener(Context context){
			ivReSend.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only acts when a post has been set. It re-submits curData through
					// PostOpusManagerV2, resets the state text, and lets listener1 make the other
					// header do the same.
					if (curData != null) {
						PostOpusManagerV2.getInstance().postOpus(curData);
						ivReSend.setVisibility(View.GONE);
						headList.tvPostState.setText("正在发送");
						headList.tvPostState.setTextColor(0xff000000);
						if(listener1 != null){
							listener1.onClick(v);
						}
					}
				}
			});
			ivCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Asks for confirmation first. On confirm, it cancels the upload, hides the
					// row, resets the text for the next upload and lets listener hide the other
					// header's row.
					if (curData != null) {
						final CustomGenericDialog dialog = new CustomGenericDialog(
								getContext());
						dialog.setText("", "确认删除");
						dialog.setPositiveButton("确定",
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										curData.cancel();
										postLayout.setVisibility(View.GONE);
										tvPostState.setText("正在发送");
										tvPostState.setTextColor(0xff000000);
										if(listener != null){
											listener.onClick(v);
										}
									}
								});
						dialog.setNegativeButton("取消",
								null);
						dialog.show();
					}
				}
				
			});
		}
	}
	
	
	
	
	/**
	 * Opens PublishEntryPage over a screenshot backdrop tinted 0xdbffffff. Each choice closes the
	 * entry page first and then runs the camera, the picker or the external-camera flow.
	 */
	private void showBottom(){
		if(mGaoSiBG == null){
			mGaoSiBG = Utils.takeFakeGlassScreenShot(this, 0xdbffffff);
		}
		final PublishEntryPage page = new PublishEntryPage(getContext());
		page.setGaoSiBgk(mGaoSiBG);
		if("1".equals(Configure.getBeautyCameraisUse())){
			page.useBeautyCamera(true);
		}else{
			page.useBeautyCamera(false);
		}
		page.setOnClickBtnListener(new PublishEntryPage.OnClickBtnListener() {

			@Override
			public void clickCamera() {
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
				if (appPackageInfo != null) {
					if(appPackageInfo.versionCode <= 160){
						Toast.makeText(getContext(), "美人相机版本过低", Toast.LENGTH_SHORT).show();
						try {
							Uri uri = Uri.parse("market://details?id=" + beautifyPkg);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							getContext().startActivity(it);
						} catch (ActivityNotFoundException notFoundException) {
							Toast.makeText(getContext(), "没有安装应用市场", Toast.LENGTH_SHORT).show();
							notFoundException.printStackTrace();
						}
					}else{
						openBeautifyCamera();
					}
				}else{
					
						try {
							Uri uri = Uri.parse("market://details?id=" + beautifyPkg);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							getContext().startActivity(it);
						} catch (ActivityNotFoundException notFoundException) {
							Toast.makeText(getContext(), "没有安装应用市场", Toast.LENGTH_SHORT).show();
							notFoundException.printStackTrace();
						}
				}
				
			}
		});
		AppContext.popup(page);
	}
	/**
	 * Lets the user pick up to nine images. The chosen paths go to the clip page, whose
	 * onEditComplete opens the publish page with the edit infos; the clip-complete callback does
	 * nothing.
	 */
	private void openPickerPage() {
		PulishShowPageV2.isPageIn = 1;
		
        final MPhotoPickerPage page = new MPhotoPickerPage(getContext());
        
        page.setChooseMaxNumber(9);
        page.setMode(1, true);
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
					if (imgs == null || imgs.length == 0) {
						DialogUtils.showToast(getContext(), "选图异常",
								Toast.LENGTH_SHORT, 0);
					}
					// Only the first path is checked for existence and non-zero length, but the
					// whole array is passed on. Exceptions are printed and the flow stops.
					File file = new File(imgs[0]);
					if (!file.exists() || file.length() == 0) {
						DialogUtils.showToast(getContext(), "无法加载此图",
								Toast.LENGTH_SHORT, 0);
					} else {
						IPage loadPage = PageLoader.loadPage(
								PageLoader.PAGE_CLIP_IMAGE_NEW,
								getContext());
						AppContext.popup(loadPage, true);
						loadPage.callMethod(
								"setData",
								Utils.arrayToList(imgs), false);
						loadPage.callMethod(
								"setOnClipCompleteListener",
								new OpusImageClipPageNew.OnClipCompleteListener() {

									@Override
									public void onClipComplete(String imgPath, int width, int hight) {
										
									}

									@Override
									public void onEditComplete(
											List<PageDataInfo.EditImageInfo> infos) {
										IPage loadPage = PageLoader
												.loadPage(
														PageLoader.PAGE_PULISHSHOW1,
														getContext());
										AppContext.popup(
												loadPage, true);
										if (infos != null) {
											loadPage.callMethod(
													"setData",
													infos);
										}
									}
								});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        });
	}
	/**
	 * Creates the cache folder if needed and deletes any old capture, so the existence check in
	 * onActivityResult_2 reflects this capture. Request code 1 is what onActivityResult_2 matches,
	 * and getContext must be an Activity for the cast to work.
	 */
	private void openCamera() {
		PulishShowPageV2.isPageIn = 1;
		File dir = new File(Utils.getSdcardPath() + "/XAlien/appdata/cache");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File temp = new File(CAMERA_TEMPIMG);
		if (temp.exists()) {
			temp.delete();
		}
		Uri u = Uri.fromFile(temp);
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra("orientation", 0);
		i.putExtra(MediaStore.EXTRA_OUTPUT, u);
		((Activity) getContext()).startActivityForResult(i, 1);
	}
	
	/**
	 * Package and activity class of the external camera app, used for the install check, the
	 * market link and the explicit component.
	 */
	String beautifyPkg = "my.beautyCamera";
	String beautifyCls = "my.beautyCamera.PocoCamera";

	/**
	 * Same flow as openCamera but sent to an explicit component, so the result comes back through
	 * the same request-code-1 path.
	 */
	private void openBeautifyCamera() {
		PulishShowPageV2.isPageIn = 1;
		File dir = new File(Utils.getSdcardPath() + "/XAlien/appdata/cache");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File temp = new File(CAMERA_TEMPIMG);
		if (temp.exists()) {
			temp.delete();
		}
		Uri u = Uri.fromFile(temp);
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra("orientation", 0);
		i.putExtra(MediaStore.EXTRA_OUTPUT, u);
		i.setComponent(new ComponentName(beautifyPkg, beautifyCls));
		((Activity) getContext()).startActivityForResult(i, 1);
	}
	
	/**
	 * For request code 1 with RESULT_OK and the capture file present, it calls Utils.fileScan on
	 * the file and opens the clip page with that single path and flag true; the picker passes
	 * false instead. It returns true for every request code.
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			File temp = new File(CAMERA_TEMPIMG);
			if (resultCode == Activity.RESULT_OK) {
				if (temp.exists()) {
					try {
						Utils.fileScan(getContext(),CAMERA_TEMPIMG);
					
					IPage page = PageLoader
							.loadPage(PageLoader.PAGE_CLIP_IMAGE_NEW,
									getContext());
					AppContext.popup(page, true);
					List<String> imgs = new ArrayList<String>();
					imgs.add(CAMERA_TEMPIMG);
					page.callMethod("setData", imgs, true);
					page.callMethod("setOnClipCompleteListener",new OpusImageClipPageNew.OnClipCompleteListener() {

						@Override
						public void onClipComplete(String imgPath, int width, int hight) {
							
						}

						@Override
						public void onEditComplete(List<PageDataInfo.EditImageInfo> infos) {
							IPage loadPage = PageLoader
									.loadPage(
											PageLoader.PAGE_PULISHSHOW1,
											getContext());
							AppContext.popup(
									loadPage, true);
							if (infos != null) {
								loadPage.callMethod(
										"setData",
										infos);
							}
						}
					});
				}catch (Exception e) {
					e.printStackTrace();
				}
				}
			}
		}
		return true;
	}
	@Override
	public void onStart() {
		super.onStart();

	}
	
	/**
	 * Stops comment playback on the two tracked rows while paused; onResume starts it again on the
	 * same rows.
	 */
	@Override
	public void onPause() {
		if (curChildView != null) {
			curChildView.stopPlay();
		}
		if (preChildView != null) {
			preChildView.stopPlay();
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		if (curChildView != null) {
			curChildView.cmtPlay();
		}
		if (preChildView != null) {
			preChildView.cmtPlay();
		}
		super.onResume();
	}
	
	/**
	 * Closes the list image loader and stops any header downloads in progress.
	 */
	@Override
	public void onStop() {
		super.onStop();
		mLoader.close();
		if(mDnIng != null){
			mDnIng.stopAll();
		}
	}

	/**
	 * When the bottom sheet is visible, back only slides it away and the page stays open.
	 * Otherwise a count refresh is sent if isChanged is set, and the normal back handling runs.
	 */
	@Override
	public boolean onBack() {
		boolean flag;
		if (dialoglayout.getVisibility() == View.VISIBLE) {
			tranAnim = doDownAnimation();
			buttomlayout.startAnimation(tranAnim);
			flag = true;
		} else {
			if(isChanged){
			  Event.sendEvent(EventId.REFRESH_MYPAGE_SHOWCOUNT);
			}
			flag = super.onBack();
		}

		return flag;
	}
	
	 /**
	  * The last two rows visited by the first playback branch of the scroll listener; either may
	  * be null before that branch runs.
	  */
	 private OpusDetailShowView curChildView;
	 OpusDetailShowView preChildView;
	/**
	 * Only the rows currently attached to the list are reached, since the ListView reuses its row
	 * views.
	 */
	public void closeItem(){
		int itemCount = lvOneInfoOut.getChildCount();
			for (int i = 0; i < itemCount; i++) {
				View childAt = lvOneInfoOut.getChildAt(i);
				if (childAt != null && childAt instanceof OpusDetailShowView) {
					OpusDetailShowView opusItem = (OpusDetailShowView) childAt;
					opusItem.close();
				}
			}
	}
	/**
	 * Releases what this page holds: row views, the screenshot bitmap, image loaders, comment
	 * playback, the upload listener on every queued post, the event listener and a running
	 * sheet animation. Removing the event listener stops events from reaching a closed page.
	 */
	@Override
	public void onClose() {
		closeItem();
		// The count refresh is sent only if an upload succeeded or a post was deleted while the
		// page was open.
		if(isShowChanged){
		  Event.sendEvent(EventId.REFRESH_MYPAGE_SHOWCOUNT);
		}
		if (mGaoSiBG != null) {
			mGaoSiBG.recycle();
			mGaoSiBG = null;
		}
		if(mLoader !=null){
			mLoader.close();
		}
		if(curChildView != null){
			 curChildView.cmtStop();
			 curChildView.closeBarrageLoader();
			 curChildView = null;
		 }
		if(preChildView != null){
			preChildView.cmtStop();
			preChildView.closeBarrageLoader();
			preChildView = null;
		}
		if(postData != null){
			if(mOnPostListener!=null){
    		postData.removeOnPostListener(mOnPostListener);}
    	}
		ArrayList<PostOpusManagerV2.PostOpusInfo> opstList= PostOpusManagerV2.getInstance().getOpstList();
		for(int i = 0;i<opstList.size();i++){
			if(opstList.get(i) != null){
				opstList.get(i).removeOnPostListener(mOnPostListener);
			}
		}
		if(gridAdapter !=null){
			gridAdapter.closeLoader();
		}
		if (mContentListViewAdapter != null) {
			mContentListViewAdapter.closeImgLoader();
		}
		if(mEventListener != null){
			Event.removeListener(mEventListener);
		}
		if(tranAnim != null){
			tranAnim.cancel();
		}
	
		super.onClose();
	}
	
	/**
	 * One grid row; structDataForGird fills each with at most three posts.
	 */
	public static class OpusInfoListDataX3 {
		public List<PageDataInfo.OpusInfo> opusInfoListDataX3 = new ArrayList<PageDataInfo.OpusInfo>();
	}
	
}

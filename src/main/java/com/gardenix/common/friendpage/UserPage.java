/*
 * Shows one user's posted works as a scrolling page: a header with avatar, blurred background and
 * upload status, then the works as a single-column list or as rows of three, with an empty-state
 * view when there are none. setMyInfo or setUserId starts the loading; UserDataTask fetches the
 * user's info when only an id is known, and MyOpusDataTask fetches pages of works, either
 * replacing the list when isRefresh is set or appending to it, keyed by the artId of the last item
 * loaded. Upload progress from PostOpusManager reaches the header through mOnPostListener and the
 * Event bus, and both post to handler so the views change on its thread. The title bar fades in
 * its background as the header scrolls away, and a bottom sheet offers camera or album to start a
 * new post through an image clip page. onClose detaches the event and post listeners added here.
 */
package com.gardenix.common.friendpage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendbytag.MPhotoPickerPage;
import com.gardenix.common.friendpage.OpusDetailListAdapter.OnCommentClick;
import com.gardenix.common.friendpage.PostOpusManager.OnPostListener;
import com.gardenix.common.friendpage.PostOpusManager.PostOpusInfo;
import com.gardenix.common.mergeadapter.MergeAdapter;
import com.gardenix.common.mypage.MyInfo;
import com.gardenix.common.mypage.ReqData;
import com.gardenix.common.serverapi.PageDataInfo.OpusInfo;
import com.gardenix.ctrls.CustomAlertDialog;
import com.gardenix.ctrls.PullupRefreshListview;
import com.gardenix.ctrls.PullupRefreshListview.PullupRefreshListener;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;
import com.gardenix.utils.dn.DnImg.OnDnImgListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserPage extends BasePage {

	public static final int MP = ViewGroup.LayoutParams.MATCH_PARENT; 
	public static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	/**
	 * Joins, in order, the header view, the list adapter, the grid adapter and the empty-state
	 * layout; setActive turns the list, grid and empty view on or off instead of swapping adapters
	 * on the list view.
	 */
	private MergeAdapter mMergeAdapter;
	private PullupRefreshListview lvOneInfoOut;
	private ImageView ivPulish;
	private TextView tvTitle;
	private ImageButton btnBack;
	/**
	 * Image loader passed to the grid adapter and used by ListViewAdapter; closed in onStop and
	 * onClose.
	 */
	private ListViewImgLoader mLoader = new ListViewImgLoader();
	/**
	 * User whose works are shown; MyOpusDataTask copies its picture and nickname into each loaded
	 * item, so it must be set before that task's results arrive.
	 */
	private MyInfo mInfo; 
	/**
	 * Created by HeadList.initView and used there for the avatar and background downloads; stopped
	 * in onStop.
	 */
	private DnImg mDnIng;
	private ListView mContentListView;
	/**
	 * Works in load order; the list adapter reads this list, and the grid rows in datas are
	 * rebuilt from it after each change.
	 */
	private List<OpusInfo> listOpusData = new ArrayList<OpusInfo>();
	private OpusDetailListAdapter mContentListViewAdapter;
	private HeadList headList;
	/**
	 * Set before a reload from the first page, telling MyOpusDataTask to replace listOpusData
	 * instead of appending; cleared once a non-empty result has been applied.
	 */
	private boolean isRefresh = false;
	/**
	 * Last item of the most recent non-empty page; its artId is the cursor for the next pull-up
	 * load. It starts without an artId, so no pull-up load runs until a page has arrived.
	 */
	private OpusInfo lastData = new OpusInfo();
    /**
     * Read once at construction; compared with the shown user's id to decide whether the publish
     * button and the own-page refresh apply.
     */
    private String mUserId = Configure.getLoginUid();
    private LinearLayout defaultlayout;
    private TextView tvDefault;
	/**
	 * Grid rows built by structDataForGird from listOpusData; the grid adapter was given this same
	 * list, so it is cleared and refilled, never replaced.
	 */
	private List<OpusInfoListDataX3> datas = new ArrayList<OpusInfoListDataX3>();
	private UserPageGridViewAdapter gridAdapter;
	private LinearLayout dialoglayout;
	private Button btnCamera;
	private Button btnAlbum;
	private Button btnCancel;
	/**
	 * Set when a new-post event reloads the list; onBack then sends REFRESH_MYPAGE_SHOWCOUNT.
	 */
	private boolean isChanged = false;
	private LinearLayout buttomlayout;	
	/**
	 * True in single-column mode; onScroll only plays or stops the items' cmt state in this mode.
	 */
	private boolean isListView = true;
	private OpusDetailShowView curChildView;
	/**
	 * Child count plus one, saved during each list-mode onScroll and read at the start of the next
	 * call for the title fade.
	 */
	private int visiblenum;
	private ImageView titleBg;
	private FrameLayout flayout;
	/**
	 * Set after a deletion event or a successful upload; onClose then sends
	 * REFRESH_MYPAGE_SHOWCOUNT.
	 */
	private boolean isShowChanged = false;
	private RelativeLayout titleLayout;
	/**
	 * Latest sheet animation, kept so onClose can cancel it.
	 */
	private TranslateAnimation tranAnim;
	private ProgressDialog dialog;
	/**
	 * Post from the latest POST_OPUS event, kept so onClose can remove mOnPostListener from it.
	 */
	private PostOpusInfo postData;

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
	 * Takes the user info directly and loads the first page of works with the cursor "0". A null
	 * info or inner mInfo is ignored, so the header and list stay as they were.
	 */
	public void setMyInfo(MyInfo info){
		if(info!=null && info.mInfo != null){
			mInfo = info;
			headList.setInfo(info);
	        new MyOpusDataTask().execute(mUserId,info.mInfo.userId,"0");
		}
	}
	
	/**
	 * Looks up the user by id, and UserDataTask then loads the works. When the id differs from the
	 * logged-in id, the publish button is hidden and the title switches to the other-user text; an
	 * empty id does nothing.
	 */
	public void setUserId(String userId){
		if(TextUtils.isEmpty(userId))
			return;
		if (!mUserId.equals(userId)) {
			ivPulish.setVisibility(View.GONE);
			tvTitle.setText("TA的用户秀");	
		}
		new UserDataTask().execute(userId);
	}
	
	/**
	 * Reloads the first page for userId, replacing the current list through isRefresh. The results
	 * are stamped with mInfo's picture and nickname, so mInfo needs to be set already.
	 */
	public void refreshMyOpus(String userId){
		isRefresh = true;
        new MyOpusDataTask().execute(mUserId,userId,"0");
	}


	/**
	 * Runs from every constructor. Field initializers such as handler, mOnPostListener and
	 * mEventListener have already run by now, so they can be used here.
	 */
	private void initialize(Context context){
		TongJi.add_using_count_id(R.integer.好朋友_点击自己的头像_我的秀);
		setBackgroundColor(Color.WHITE);
		dialog = new ProgressDialog(context);
		dialog.setIcon(R.drawable.progressbar_anim_dark);
		dialog.setCancelable(true);
		dialog.setMessage("请稍后.....");
		mLoader.setMemoryCacheSize(1024*1024);
		mLoader.setVisibleItemCount(5);
		initView(context);
		// The listener stays registered until onClose removes it.
		Event.addListener(mEventListener);
		
		// Re-attaches to uploads the manager already holds, so a page opened mid-upload shows
		// their state: each post gets mOnPostListener, and its state picks what the header shows.
		// The handler messages run after construction returns.
		ArrayList<PostOpusInfo> opstList = PostOpusManager.getInstance().getOpstList();
		for(int i = 0; i < opstList.size();i++){
			if(opstList.get(i) != null){
				 opstList.get(i).addOnPostListener(mOnPostListener);
				 switch (opstList.get(i).mState) {
					// State 3 is the one setSendData shows as failed with the resend button. An
					// imgUrl starting with http puts the bar at 95 through message 4; otherwise
					// message 5 puts it at 0.
					case 3:
						headList.setSendData(opstList.get(i));
						if (opstList.get(i) != null && !TextUtils.isEmpty(opstList.get(i).imgUrl) && opstList.get(i).imgUrl.startsWith("http")) {
							Message msg = new Message();
							msg.obj = opstList.get(i);
							msg.what = 4;
							handler.sendMessage(msg);	
						}else{
							Message msg = new Message();
							msg.obj = opstList.get(i);
							msg.what = 5;
							handler.sendMessage(msg);
						}
						break;
					// State 5 is shown as sending, and the bar gets the current percentage: 300 of
					// 1200 gives (300/1200)*100 = 25. The handler caps it at 95.
					case 5:
						headList.setSendData(opstList.get(i));
						Message msg = new Message();
						msg.obj = (int)((opstList.get(i).m_currentSize*1.0f/(opstList.get(i).m_totalSize*1.0f))*100);
						msg.what = 1;
						handler.sendMessage(msg);
						break;
					// State 8 sets the header at 95 directly, without going through handler.
					case 8:
						headList.postLayout.setVisibility(View.VISIBLE);
						headList.setSendData(opstList.get(i));
						headList.progressBar.setProgress(95);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Builds the scrolling list, the title bar over it and the hidden bottom sheet, then wires the
	 * listeners, which need these views to exist.
	 */
	private void initView(Context context) {
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, MP);
		mContentListView = new ListView(context);
		gridAdapter = new UserPageGridViewAdapter(context, datas,mLoader);
		mMergeAdapter = new MergeAdapter();
		// Reads listOpusData directly, so notifyDataSetChanged after each change to that list is
		// enough.
		mContentListViewAdapter = new OpusDetailListAdapter(context,listOpusData, 100);
		mContentListView.setAdapter(mContentListViewAdapter);
		
		headList = new HeadList(context);
		mMergeAdapter.addView(headList);
		mMergeAdapter.addAdapter(mContentListViewAdapter);
		mMergeAdapter.addAdapter(gridAdapter);
		// The grid starts inactive, so the page opens in list mode.
		mMergeAdapter.setActive(gridAdapter, false);
		
		defaultlayout = new LinearLayout(context);
		defaultlayout.setOrientation(LinearLayout.VERTICAL);
		defaultlayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		tvDefault = new TextView(context);
		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, WC);
		p1.topMargin = Utils.getRealPixel(200);
		tvDefault.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		tvDefault.setText("暂时没有发布过用户秀！");
		tvDefault.setTextColor(0xff333333);
		tvDefault.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		defaultlayout.addView(tvDefault,p1);
		// Empty-state view at the end of the merge adapter; MyOpusDataTask and the delete event
		// activate it only when listOpusData is empty.
		mMergeAdapter.addView(defaultlayout);
		mMergeAdapter.setActive(defaultlayout, false);

		lvOneInfoOut = new PullupRefreshListview(context);
		lvOneInfoOut.setDivider(null);
		lvOneInfoOut.setSelector(new ColorDrawable(0x00000000));
		lvOneInfoOut.setAdapter(mMergeAdapter);
		addView(lvOneInfoOut,p);
		
		// Title bar, 96 scaled pixels high, added after the list so it draws above it.
		flayout = new FrameLayout(context);
		p = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(96));
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(flayout,p);
		
		titleBg = new ImageView(context);
		titleBg.setScaleType(ScaleType.CENTER_CROP);
		// The background image gets the header's 450 height but sits in a 96-high frame, so only
		// its top strip shows. setInfo gives it the same blurred bitmap as the header, and
		// onScroll fades it in.
		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(MP, Utils.getRealPixel(450));
		flayout.addView(titleBg,fp);
	    fp = new FrameLayout.LayoutParams(MP, Utils.getRealPixel(96));
		titleLayout = new RelativeLayout(context);
		titleLayout.setLayoutParams(fp);
		btnBack = new ImageButton(context);
		p = new RelativeLayout.LayoutParams(WC, WC);
		btnBack.setImageResource(R.drawable.back_btn_img_selector);
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btnBack.setBackgroundColor(0x00ffffff);
		titleLayout.addView(btnBack,p);

		tvTitle = new TextView(context);
		p = new RelativeLayout.LayoutParams(WC, WC);
		// The rule targets id 1, which is the id given to ivPulish below.
		p.addRule(RelativeLayout.ALIGN_BASELINE,1);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		tvTitle.setText("用户秀");
		TextPaint tp = tvTitle.getPaint();
		tp.setFakeBoldText(true);
		titleLayout.addView(tvTitle,p);
		
		ivPulish = new ImageView(context);
		// Id 1 is what the title's ALIGN_BASELINE rule refers to.
		ivPulish.setId(1);
		ivPulish.setImageResource(R.drawable.post_opus_btn);
		p = new RelativeLayout.LayoutParams(WC, WC);
		p.topMargin = Utils.getRealPixel(5);
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleLayout.addView(ivPulish,p);

		flayout.addView(titleLayout);
		
	    // Full-size translucent overlay holding the camera, album and cancel sheet; hidden until
	    // the publish button is pressed, and a click on the dimmed area closes it.
	    dialoglayout = new LinearLayout(context);
		p = new RelativeLayout.LayoutParams(MP, MP);
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		dialoglayout.setBackgroundColor(0x7f000000);
		dialoglayout.setVisibility(GONE);
		dialoglayout.setGravity(Gravity.BOTTOM);
		dialoglayout.setLayoutParams(p);
		
		buttomlayout = new LinearLayout(context);
		// The sheet height of 340 scaled pixels matches the distance the up and down animations
		// move it.
		p = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(340));
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttomlayout.setBackgroundColor(0xffebebeb);
		buttomlayout.setOrientation(LinearLayout.VERTICAL);
		buttomlayout.setLayoutParams(p);
		
		LinearLayout.LayoutParams p11;
		
		btnCamera = new Button(context);
		p11 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		p11.bottomMargin = Utils.getRealPixel(2);
		btnCamera.setText("拍照");
		btnCamera.setTextColor(0xff000000);
		btnCamera.setBackgroundColor(0xfffdfdfd);
		btnCamera.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		buttomlayout.addView(btnCamera,p11);
		
		btnAlbum = new Button(context);
		LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		p12.bottomMargin = Utils.getRealPixel(10);
		btnAlbum.setText("从手机相册选择");
		btnAlbum.setTextColor(0xff000000);
		btnAlbum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		btnAlbum.setBackgroundColor(0xfffdfdfd);
		buttomlayout.addView(btnAlbum,p12);
		
		btnCancel = new Button(context);
		LinearLayout.LayoutParams p13 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(110));
		p13.bottomMargin = Utils.getRealPixel(2);
		btnCancel.setText("取消");
		btnCancel.setTextColor(0xff666666);
		btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		btnCancel.setBackgroundColor(0xfffdfdfd);
		buttomlayout.addView(btnCancel,p13);
		
		dialoglayout.addView(buttomlayout);
		
		addView(dialoglayout);
		
		initListener(context);
	}

	private void initListener(Context context) {

		lvOneInfoOut.setPullupRefreshListener(new PullupRefreshListener() {
			
			@Override
			public void onPullupRefresh() {
				// Pull-up loads the next page after lastData only when a previous page has set
				// lastData and mInfo holds a user id.
				if(!TextUtils.isEmpty(lastData.artId) && mInfo!=null && !TextUtils.isEmpty(mInfo.mInfo.userId)) {
				    new MyOpusDataTask().execute(mUserId,mInfo.mInfo.userId,lastData.artId);
					lvOneInfoOut.isLoadingMore();
				}
            }
		});
		
		mContentListViewAdapter.setOnCommentClickListener(new OnCommentClick() {
			
			@Override
			public void CommentClick(String artId) {
				
				// Opens the page with id 1280073 as a popup and hands it the tapped item's artId.
				IPage page = PageLoader.loadPage(1280073, UserPage.this.getContext());
				((XAlien)getContext()).popupPage(page,true);
				page.callMethod("setData",artId);		
			}
		});
		
		headList.btnGrid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TongJi.add_using_count_id(R.integer.好朋友_点击自己的头像_我的秀_九宫格显示);
				// Switching to grid rebuilds the rows from listOpusData, because datas is
				// otherwise only refreshed on load or delete.
				isListView = false;
				mMergeAdapter.setActive(mContentListViewAdapter, false);
				mMergeAdapter.setActive(gridAdapter, true);
				headList.btnList.setImageResource(R.drawable.user_page_list_mode_btn_normal);
				headList.btnGrid.setImageResource(R.drawable.user_page_gird_mode_btn_selected);
				datas.clear();
				for (OpusInfoListDataX3 dx3 : structDataForGird(listOpusData)) {
					datas.add(dx3);
				}
				gridAdapter.notifyDataSetChanged();
			}
		});
		
		headList.btnList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TongJi.add_using_count_id(R.integer.好朋友_点击自己的头像_我的秀_单列显示);
				// Going back to list mode only toggles the adapters; listOpusData is already
				// current.
				isListView = true;
				mMergeAdapter.setActive(gridAdapter, false);
				mMergeAdapter.setActive(mContentListViewAdapter, true);
				headList.btnList.setImageResource(R.drawable.user_page_list_mode_btn_selected);
				headList.btnGrid.setImageResource(R.drawable.user_page_gird_mode_btn_normal);
			}
		});
		
		ivPulish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ViewOnClickAction.viewOnClick gates the press; the sheet opens only when it
				// returns true.
				if(ViewOnClickAction.viewOnClick(R.integer.好朋友_点击自己的头像_我的秀_发布照片)){
					dialoglayout.setVisibility(VISIBLE);
					tranAnim = doUpAnimation();
					buttomlayout.startAnimation(tranAnim);
				}
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing uses the down animation, whose end hides the overlay.
				tranAnim = doDownAnimation();
				buttomlayout.startAnimation(tranAnim);
			}
		});
		
		btnCamera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the overlay at once, with no animation, before leaving for the camera.
				dialoglayout.setVisibility(GONE);
				openCamera();
			}
		});
		
		btnAlbum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialoglayout.setVisibility(GONE);
				openPickerPage();
			}
		});
		
		dialoglayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				tranAnim = doDownAnimation();
				buttomlayout.startAnimation(tranAnim);
			}
			
		});
		
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				IPage page = UserPage.this;
				XAlien.main.closePopupPage(page);
			}
		});
		
		lvOneInfoOut.setCustomOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// the title background fades in as the header scrolls away
				if(firstVisibleItem == 0){
					// Position 0 is the header. The alpha is its scrolled-off share of its height:
					// top -225 with height 450 gives 0.5, and past its full height it stays at 1.
					// The loop bound is visiblenum from the previous call, so the first call
					// changes nothing.
					for (int i = 0; i < visiblenum; i++) {
						if(i==0){
							View childAt = view.getChildAt(i);
							if(-childAt.getTop() <= childAt.getHeight()){
								titleBg.setAlpha(-childAt.getTop()*1.0f/(childAt.getHeight()*1.0f));
							}else{
								titleBg.setAlpha(1.0f);
							}
						}else if(i==1){
							// When the next row's top has reached the title area, under 5 scaled
							// pixels, the background is fully shown.
							View childAt = view.getChildAt(i);
							if(childAt!=null && childAt.getTop()<Utils.getRealPixel(5)){
								titleBg.setAlpha(1.0f);
							}
						}
					}
				}else{
					// Any position past the header keeps the title background opaque.
					titleBg.setAlpha(1.0f);
				}
				// Any exception in this block is caught and dropped, so scrolling continues.
				try {
					if(isListView){
						// The saved value is the child count plus one; the two branches below
						// compare visibleItemCount with it minus one and with it.
						visiblenum = view.getChildCount()+1;
						if(visibleItemCount == visiblenum-1){
							for (int i = 0; i < visiblenum-1; i++) {
								if (!(view.getChildAt(i) instanceof OpusDetailShowView)) {continue;}
								OpusDetailShowView childView = (OpusDetailShowView) view.getChildAt(i);
								curChildView = childView;
								// An item plays when its top is within a quarter of its height
								// below the list top, or when less than four fifths of it has
								// scrolled off. For height 800, tops from 200 down to -639 play;
								// the rest stop.
								if (childView.getTop()>=0 && childView.getTop()<=childView.getHeight()/4 
									|| childView.getTop()<=0 && childView.getTop() > -(childView.getHeight())*4/5) {
									childView.cmtPlay();
								}else{
									childView.cmtStop();
								}
							}
						}
						if(visibleItemCount==visiblenum){
							for (int i = 0; i < visiblenum; i++) {
								// Skips position 0, the header, when the list is at its top.
								if((firstVisibleItem!=0) || (firstVisibleItem==0 && i!=0)){
									OpusDetailShowView childView = (OpusDetailShowView) view.getChildAt(i);
									curChildView = childView;
									// This branch uses a tighter window: the top must lie between
									// 0 and a tenth of the height.
									if (childView.getTop()>=0 && childView.getTop()<=childView.getHeight()/10) {
										childView.cmtPlay();
									}else{
										childView.cmtStop();
									}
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
	 * Slides the sheet up from 340 scaled pixels below its place in 300 ms; fill-after keeps it at
	 * the end position.
	 */
	public TranslateAnimation doUpAnimation() {
		TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, Utils.getRealPixel(340),
				Animation.ABSOLUTE, 0);
		ta.setDuration(300);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setFillAfter(true);
		return ta;
	}

	/**
	 * Reverse slide. onAnimationEnd hides the whole overlay, so the dim layer goes away only after
	 * the slide is done.
	 */
	public TranslateAnimation doDownAnimation() {
		TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
				Utils.getRealPixel(340));
		ta.setDuration(300);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setFillAfter(true);
		ta.setAnimationListener(new AnimationListener(){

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

	// groups the items into rows of three for the grid mode
	public List<OpusInfoListDataX3> structDataForGird(List<OpusInfo> data){
		// Rows are filled in order, and a new row starts when the current one holds three: seven
		// items give rows of 3, 3 and 1. Null or empty input returns an empty list.
		List<OpusInfoListDataX3> dx3 = new ArrayList<OpusInfoListDataX3>();
		
		if(data != null && data.size() > 0 && datas != null){
			OpusInfoListDataX3 tempItem = new OpusInfoListDataX3();
			dx3.add(tempItem);
			
			for(int i = 0; i < data.size(); i++){
				if(tempItem.opusInfoListDataX3.size() >= 3){
					tempItem = new OpusInfoListDataX3();
					dx3.add(tempItem);
				}
				tempItem.opusInfoListDataX3.add(data.get(i));
			}
			return dx3;
		} else {
			return dx3;
		}
	}
	
	/**
	 * Params are the login id, the shown user's id and the cursor, "0" for the first page or the
	 * last artId otherwise. The request runs off the main thread, and onPostExecute applies the
	 * result on it.
	 */
	private class MyOpusDataTask extends AsyncTask<String, Void, List<OpusInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<OpusInfo> doInBackground(String... params) {
			List<OpusInfo> reqMyOpusData = ReqData.reqMyOpusData(params[0], params[1],params[2]);
			return reqMyOpusData;
		}

		@Override
		protected void onPostExecute(List<OpusInfo> result) {
			// Ends the pull-up loading state whatever the result.
			lvOneInfoOut.refreshFinish();
			if (result != null && result.size()>0) {
				// With isRefresh set (after a new post, a finished upload or refreshMyOpus), the
				// whole list and grid are rebuilt from this page. Otherwise the page is appended as a pull-up
				// continuation.
				if (isRefresh) {
					// A first-page reload reopens pull-up loading that an earlier empty page
					// turned off, and announces REFRESH_FRIEND_OPUS.
					lvOneInfoOut.setHasMore(true);
					isRefresh = false;
					Event.sendEvent(EventId.REFRESH_FRIEND_OPUS);
					listOpusData.clear();
					mMergeAdapter.setActive(defaultlayout, false);
					lastData = result.get(result.size()-1);
					for (OpusInfo opusInfo : result) {
						// Each item gets the shown user's picture and nickname before it is
						// displayed.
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
				} else {
					mMergeAdapter.setActive(defaultlayout, false);
					lastData = result.get(result.size()-1);
					for (OpusInfo opusInfo : result) {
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
			} else { 
				// A null or empty page ends pull-up loading. The empty view shows only if nothing
				// is loaded at all, so an empty later page keeps the existing items.
				lvOneInfoOut.setHasMore(false);
				if (listOpusData == null || listOpusData.size() <= 0) {
					mMergeAdapter.setActive(defaultlayout, true);
				}
			}
		}

	}
	
	/**
	 * Fetches user info for the viewer id and the given id. On success it stores mInfo before
	 * starting the first works load, which needs it, then fills the header. A null result leaves
	 * the page as it was.
	 */
	private class UserDataTask extends AsyncTask<String, Void, MyInfo> {
		@Override
		protected MyInfo doInBackground(String... params) {
			MyInfo reqMyData = ReqData.reqUserData(Configure.getLoginUid(), params[0]);
			return reqMyData;
		}

		@Override
		protected void onPostExecute(MyInfo result) {
			if (result != null) {
				UserPage.this.mInfo = result;
		        new MyOpusDataTask().execute(mUserId,result.mInfo.userId,"0");
				headList.setInfo(result);
				super.onPostExecute(result);
			}
		}

	}
	
	/**
	 * First row of the merge adapter: the background and avatar block, the upload status row with
	 * thumbnail, text, resend, cancel and a progress bar, then the list/grid switch. The outer
	 * page reads its public views directly.
	 */
	public class HeadList extends LinearLayout {
		
		private ImageView ivHeadBg;
		private ImageView ivIcon;
		public ImageView btnList;
		public ImageView btnGrid;
		private TextView tvName;
		/**
		 * Separate from UserPage.mInfo and set only through setInfo.
		 */
		private MyInfo mInfo;
		private LinearLayout lLayout;
		private RelativeLayout rLayout;
		private LinearLayout iconLayout;
		public LinearLayout postLayout;
		private ImageView ivPostContentImg;
		private TextView tvPostContent;
		private TextView tvPostState;
		public ProgressBar progressBar;
		private ImageView ivReSend;
		private ImageView ivCancel;
		public ImageButton btnBack;
		public TextView tvTitle;
		private LinearLayout postLayout1;
		private LinearLayout contentLayout;
		private PostOpusInfo curData;

		public HeadList(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initView(context);
		}

		public HeadList(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}

		/**
		 * Only this constructor attaches the resend and cancel listeners, and it is the one the
		 * page uses.
		 */
		public HeadList(Context context) {
			super(context);
			initView(context);
			initListener(context);
		}

		private void initView(Context context) {
			setBackgroundColor(0xfff0f0f0);
			setOrientation(VERTICAL);
			LinearLayout.LayoutParams p;
			// Sets the outer page's downloader, which setInfo uses and onStop stops.
			mDnIng = new DnImg();
			
			//背景图层
			rLayout = new RelativeLayout(context);
			p = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(450));
			rLayout.setLayoutParams(p);
			
			ivHeadBg = new ImageView(context);
			ivHeadBg.setScaleType(ScaleType.CENTER_CROP);
			ivHeadBg.setBackgroundColor(0xffa9a9a9);
			p = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(450));
			rLayout.addView(ivHeadBg,p);
			
			iconLayout = new LinearLayout(context);
			RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(WC, WC);
			iconLayout.setOrientation(LinearLayout.VERTICAL);
			p1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			p1.topMargin = Utils.getRealPixel(128);
			iconLayout.setLayoutParams(p1);
			
			RelativeLayout avatarContainer = new RelativeLayout(context);
			avatarContainer.setBackgroundResource(R.drawable.opus_list_avatar_bg);
			p = new LinearLayout.LayoutParams(Utils.getRealPixel(190), Utils.getRealPixel(190));
			p.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			iconLayout.addView(avatarContainer,p);
			
			ivIcon = new ImageView(context);
			ivIcon.setBackgroundResource(R.drawable.opus_list_avatar_border);
			ivIcon.setScaleType(ScaleType.CENTER_CROP);
			ivIcon.setPadding(Utils.getRealPixel(2),Utils.getRealPixel(2),Utils.getRealPixel(2),Utils.getRealPixel(2));
			RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(Utils.getRealPixel(140), Utils.getRealPixel(140));
			p2.addRule(RelativeLayout.CENTER_IN_PARENT);
			ivIcon.setImageResource(R.drawable.avatar_icon_default_bg);
			avatarContainer.addView(ivIcon,p2);
			
			//姓名层
			tvName = new TextView(context);
			p = new LinearLayout.LayoutParams(WC, WC);
			p.topMargin = Utils.getRealPixel(9);
			tvName.setTextColor(0xffffffff);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tvName.setText("   ");
			p.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			iconLayout.addView(tvName,p);

			rLayout.addView(iconLayout);
			
			addView(rLayout);
			
			//发送显示
			postLayout = new LinearLayout(context);
			// Status row, hidden until an upload is known.
			p = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(112));
			postLayout.setBackgroundColor(0xffffffff);
			postLayout.setVisibility(GONE);
			postLayout.setOrientation(LinearLayout.VERTICAL);
			addView(postLayout,p);
			
			postLayout1 = new LinearLayout(context);
			// Height 0 with weight 1 lets this row take what the 112 height leaves after the
			// 4-high progress bar.
			p = new LinearLayout.LayoutParams(MP, 0);
			postLayout1.setPadding(Utils.getRealPixel(20), Utils.getRealPixel(10), Utils.getRealPixel(20), Utils.getRealPixel(10));
			p.weight = 1;
			postLayout1.setGravity(Gravity.CENTER_VERTICAL);
			postLayout1.setOrientation(LinearLayout.HORIZONTAL);
			postLayout.addView(postLayout1,p);
			
			ivPostContentImg = new ImageView(context);
			p = new LinearLayout.LayoutParams(Utils.getRealPixel(76),Utils.getRealPixel(76));
			postLayout1.addView(ivPostContentImg,p);
			
			contentLayout = new LinearLayout(context);
			p = new LinearLayout.LayoutParams(0, WC);
			p.weight = 1;
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.setGravity(Gravity.CENTER_VERTICAL);
			postLayout1.addView(contentLayout,p);
			
			tvPostContent = new TextView(context);
			p = new LinearLayout.LayoutParams(WC, WC);
			p.leftMargin = Utils.getRealPixel(10);
			p.rightMargin =  Utils.getRealPixel(20);
			tvPostContent.setSingleLine();
			tvPostContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			tvPostContent.setTextColor(0xff999999);
			tvPostContent.setEllipsize(TruncateAt.valueOf("END"));
			contentLayout.addView(tvPostContent,p);
			
			tvPostState = new TextView(context);
			p = new LinearLayout.LayoutParams(WC, WC);
			p.leftMargin = Utils.getRealPixel(10);
			tvPostState.setSingleLine();
			tvPostState.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
			tvPostState.setTextColor(0xff333333);
			contentLayout.addView(tvPostState,p);
			
			ivReSend = new ImageView(context);
			p = new LinearLayout.LayoutParams(WC, WC);
			ivReSend.setImageResource(R.drawable.resend_icon_selector);
			ivReSend.setVisibility(GONE);
			postLayout1.addView(ivReSend,p);
			
			ivCancel = new ImageView(context);
			p = new LinearLayout.LayoutParams(WC, WC);
			ivCancel.setImageResource(R.drawable.delete_post_content_selector);
			postLayout1.addView(ivCancel,p);
			
			progressBar = new ProgressBar(context, null,android.R.attr.progressBarStyleHorizontal);
			p = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(4));
			progressBar.setHorizontalScrollBarEnabled(true);
			progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_color_horizontal));
			// Scale of 0 to 100, matching the percentages sent through handler.
			progressBar.setMax(100);
			postLayout.addView(progressBar,p);
			
			RelativeLayout modeSelectContainer = new RelativeLayout(context);
			p = new LinearLayout.LayoutParams(MP, WC);
			
			lLayout = new LinearLayout(context);
			RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(WC,WC);
			p3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lLayout.setBackgroundColor(0xfff0f0f0);
			lLayout.setLayoutParams(p3);
			lLayout.setOrientation(LinearLayout.HORIZONTAL);
			modeSelectContainer.addView(lLayout,p3);
			
			btnList = new ImageView(context);
			p = new LinearLayout.LayoutParams(WC, WC);
			btnList.setImageResource(R.drawable.user_page_list_mode_btn_selected);
			lLayout.addView(btnList,p);
			
			btnGrid = new ImageView(context);
			p = new LinearLayout.LayoutParams(WC, WC);
			btnGrid.setImageResource(R.drawable.user_page_gird_mode_btn_normal);
			lLayout.addView(btnGrid,p);
			addView(modeSelectContainer,p);
		}

		public MyInfo getInfo() {
			return mInfo;
		}

		/**
		 * Shows the nickname when there is one, and downloads the picture twice: a 180-size copy
		 * made round for the avatar, and a 360-size copy blurred with 25 and a translucent black
		 * tint for both the header background and the title bar. A null info, inner info or bitmap
		 * leaves the old views.
		 */
		public void setInfo(MyInfo info) {
			if(info!=null){
				mInfo = info;
				if(info.mInfo != null){
					if (!TextUtils.isEmpty(info.mInfo.nickName)) {
						tvName.setText(info.mInfo.nickName);
					}
					mDnIng.dnImg(info.mInfo.picture, Utils.getRealPixel(180), new OnDnImgListener() {
						
						@Override
						public void onProgress(String url, int downloadedSize, int totalSize) {
							
						}
						
						@Override
						public void onFinish(String url, String file, Bitmap bmp) {
							if(bmp!=null){
								Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bmp);
								ivIcon.setImageBitmap(roundBitmap);
							}
						}
					});
					mDnIng.dnImg(info.mInfo.picture, Utils.getRealPixel(360), new OnDnImgListener() {
						
						@Override
						public void onProgress(String url, int downloadedSize, int totalSize) {
						}
						
					@Override
						public void onFinish(String url, String file, Bitmap bmp) {
						if(bmp!=null){
							int w = bmp.getWidth();
							int h = bmp.getHeight();
							float ratio = Utils.getScreenW() * 1.0f / w;
							Bitmap b = BitmapUtil.getBlurBmpWithColor(bmp, 25, 0x33000000);
							ivHeadBg.setImageBitmap(b);
							titleBg.setImageBitmap(b);
						}
						}
					});
				}
			}
		}
		
		/**
		 * Keeps the post for resend and cancel, and shows its text and a 76-size thumbnail decoded
		 * from imgPath. State 5 reads as sending, state 3 as failed with resend shown; other
		 * states keep the earlier status text.
		 */
		public void setSendData(PostOpusInfo data){
			if(data != null){
				curData = data;
				
				tvPostContent.setText(data.content);
				if (data.mState == 5) {
					tvPostState.setText("正在发送");
					tvPostState.setTextColor(0xff333333);
				} else if (data.mState == 3) {
					ivReSend.setVisibility(View.VISIBLE);
					tvPostState.setTextColor(0xffff0000);
					tvPostState.setText("发送失败");
				}
				ivPostContentImg.setImageBitmap(BitmapUtil.decodeBitmapInFileBySize(data.imgPath, Utils.getRealPixel(76)));
			}
		}
		
		/**
		 * Failed-upload look: resend shown, red failed text, bar reset to 0.
		 */
		public void upFail(){
			ivReSend.setVisibility(View.VISIBLE);
			tvPostState.setText("发送失败");
			progressBar.setProgress(0);
			tvPostState.setTextColor(0xffff0000);
		}
		
		private void initListener(Context context){
			
			ivReSend.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Hands the same post back to PostOpusManager. headList is the HeadList this
					// page builds, so this changes this view's own status text.
					if (curData != null) {
						PostOpusManager.getInstance().postOpus(curData);
						ivReSend.setVisibility(GONE);
						headList.tvPostState.setText("正在发送");
						headList.tvPostState.setTextColor(0xff000000);
					}
				}
			});
			
			ivCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Asks for confirmation first; only the positive button cancels the post and
					// hides the status row.
					if (curData != null) {
						CustomAlertDialog dialog = new CustomAlertDialog(
								HeadList.this.getContext());
						dialog.setText("", "确认删除");
						dialog.setPositiveButton("确定",
								new OnClickListener() {
							
									@Override
									public void onClick(View v) {
										curData.cancel();
										postLayout.setVisibility(GONE);
									}
								});
						dialog.setNegativeButton("取消", null);
						dialog.show();
					}
				}
			});
		}
	}
	
	
	
	
	/**
	 * Single-column adapter over a given list that rebinds recycled OpusDetailShowView rows with
	 * mLoader. getItem returns null and getItemId returns 0 for every position.
	 */
	class ListViewAdapter extends BaseAdapter{
		
		private Context mContext = null;
		private List<OpusInfo> mInfos = null;
		private OpusDetailListAdapter.OnCommentClick cmtListener;
		
		public ListViewAdapter(Context context, List<OpusInfo> infos) {
			mContext = context;
			mInfos = infos;
		}
		
		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(null == convertView){
				convertView = new OpusDetailShowView(mContext);
			}
			
			OpusDetailShowView item = (OpusDetailShowView) convertView;
			item.setHide();
			item.setData(mInfos.get(position),mLoader);
			// Each bind sets a new click listener that reports this position's artId;
			// setOnCommentClickListener must have been called before a tap.
			item.cmtlayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cmtListener.CommentClick(mInfos.get(position).artId);
				}
			});
			
			return convertView;
		}
		
		public void setOnCommentClickListener(OpusDetailListAdapter.OnCommentClick l) {
			this.cmtListener = l;
		}
	}

	/**
	 * Request code 1 is the one openCamera uses. When the camera has written the temp file, the
	 * page with id 1280186 gets its path and a clip-complete listener, and on completion the page
	 * with id 1280185 receives the clipped path and size. Returns true for every request code.
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		if(requestCode==1){
			File temp = new File(CAMERA_TEMPIMG);
			if(resultCode==Activity.RESULT_OK && temp.exists()){
				try {
					final IPage page = PageLoader.loadPage(1280186, getContext());
					XAlien.main.popupPage(page);
					page.callMethod("setData",CAMERA_TEMPIMG);
					page.callMethod("setOnClipCompleteListener", new OpusImageClipPage.OnClipCompleteListener() {
					
						@Override
						public void onClipComplete(String imgPath,int width,int hight) {
						IPage page = PageLoader.loadPage(1280185, getContext());
						XAlien.main.popupPage(page, true);
						if(imgPath!=null){
							page.callMethod("setData", imgPath,width,hight);
						}
					}
				});
					XAlien.main.popupPage(page, true);
				} catch (Exception e) {
					// Failures while loading or calling pages are only logged.
					e.printStackTrace();
				}
			}
		}
		return true;
	};

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops image loading and downloads while the page is not shown.
		mLoader.close();
		if(mDnIng!=null){
			mDnIng.stopAll();
		}
		
	}

	@Override
	public boolean onBack() {
		// Back first closes an open sheet and consumes the key; otherwise it reports a changed
		// count when a new post reloaded the list, then defers to the base page.
		boolean ret = false;
		if(dialoglayout.getVisibility()==View.VISIBLE){
			tranAnim = doDownAnimation();
			buttomlayout.startAnimation(tranAnim);
			ret=true;
		}else{
			if(isChanged){
				Event.sendEvent(EventId.REFRESH_MYPAGE_SHOWCOUNT);
			}
			ret = super.onBack();
		}
		return ret;
	}

	@Override
	public void onClose() {
		// Releases the loaders, removes the event and post listeners and cancels the sheet
		// animation before the base close. isShowChanged tells other pages the count may differ.
		if(isShowChanged){
			Event.sendEvent(EventId.REFRESH_MYPAGE_SHOWCOUNT);
		}
		if(mLoader!=null){
			mLoader.close();
		}
		// Detaches from the post set by the latest POST_OPUS event and from every post held by
		// the manager.
		if(postData!=null && mOnPostListener!=null){
			postData.removeOnPostListener(mOnPostListener);
		}
		ArrayList<PostOpusInfo> opstList = PostOpusManager.getInstance().getOpstList();
		for(int i = 0; i < opstList.size();i++){
			if(opstList.get(i) != null){
				opstList.get(i).removeOnPostListener(mOnPostListener);
			}
		}
		if(gridAdapter!=null){
			gridAdapter.closeLoader();
		}
		if(mContentListViewAdapter!=null){
			mContentListViewAdapter.closeImgLoader();
		}
		if(mEventListener!=null){
			Event.removeListener(mEventListener);	
		}
		if(tranAnim!=null){
			tranAnim.cancel();
		}
		super.onClose();
	}
	
	/**
	 * Camera output file in the cache folder on external storage; openCamera writes it and
	 * onActivityResult_2 reads it.
	 */
	private String CAMERA_TEMPIMG = (new StringBuilder(String.valueOf(Utils.getSdcardPath()))).append("/XAlien/appdata/cache").append("/avatartemp.img").toString();

	private void openPickerPage(){
		// Sets the flag that the POST_OPUS event checks before it starts an upload.
		PulishShowPage.isPageIn = 1;
		// Opens the photo picker in mode 0. A choice closes the picker, then checks the first
		// path: a null or empty array, or a missing or zero-length file, shows a toast instead of
		// opening the clip page. Only imgs[0] is used.
		final IPage page = new MPhotoPickerPage(getContext());
		((MPhotoPickerPage) page).setMode(0);
		XAlien.main.popupPage(page,true);
		
		((MPhotoPickerPage) page).setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
			
			@Override
			public void onCancel(View v) {
				
			}
		});
		
		((MPhotoPickerPage) page).setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
			
			@Override
			public void onChoose(String[] imgs) {
				XAlien.main.closePopupPage(page);
				
				try {
					
				if(imgs==null||imgs.length==0){
					DialogUtils.showToast(getContext(), "选图异常", 0, 0);
					return;
				}
				File file = new File(imgs[0]);
				if (!file.exists() || file.length() == 0) {
					DialogUtils.showToast(getContext(), "无法加载此图", 0, 0);
				} else {
					// Same clip flow as the camera result: 1280186 clips, then 1280185 receives
					// the clipped path and size.
					final IPage page = PageLoader.loadPage(1280186, getContext());
					XAlien.main.popupPage(page);
					page.callMethod("setData",imgs[0]);
					page.callMethod("setOnClipCompleteListener", new OpusImageClipPage.OnClipCompleteListener() {
						
						@Override
						public void onClipComplete(String imgPath,int width,int hight) {
						IPage page = PageLoader.loadPage(1280185, getContext());
						XAlien.main.popupPage(page, true);
						if(imgPath!=null){
							page.callMethod("setData", imgPath,width,hight);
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
	
	private void openCamera() {
		// Sets the same flag as the picker, then creates the cache folder and deletes any old temp
		// file so onActivityResult_2 only finds a fresh capture. The capture starts with request
		// code 1 and the file as EXTRA_OUTPUT.
		PulishShowPage.isPageIn = 1;
		File dir = new File(Utils.getSdcardPath() + "/XAlien/appdata/cache");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		final File temp = new File(CAMERA_TEMPIMG);
		if (temp.exists()) {
			temp.delete();
		}
		Uri u = Uri.fromFile(temp);
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra("orientation", 0);
		i.putExtra(MediaStore.EXTRA_OUTPUT, u);
		((Activity)this.getContext()).startActivityForResult(i, 1);
	}
	
	/**
	 * Each event is checked in turn. Events can arrive before the user info is set, so the first
	 * check guards mInfo.
	 */
	Event.OnEventListener mEventListener = new Event.OnEventListener() {
		@Override
		public void onEvent(EventId event, Object[] params) {
			
			// Only on the viewer's own page: reloads from the first page and marks the count as
			// changed.
			if(event == EventId.REFRESH_AFTER_NEW_OPUS && mInfo != null && mInfo.mInfo != null
					&& mUserId.equals(mInfo.mInfo.userId)){
				isRefresh = true;
				isChanged = true;
				new MyOpusDataTask().execute(mUserId,mUserId,"0");
			}
			
			if (event == EventId.REFRESH_AFTER_CMT) {
				// params[0] is the updated item; the first item with the same artId is replaced in
				// place. The grid rows are not rebuilt here.
				OpusInfo info = (OpusInfo) params[0];
				if(info == null){
					return;
				}
				for(int i = 0; i < listOpusData.size(); i++){
					if(listOpusData.get(i).artId.equals(info.artId)){
						listOpusData.remove(i);
						listOpusData.add(i,info);
						mContentListViewAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
			 
			if(event == EventId.REFRESH_AFTER_DELETE_OPUS)
			{
				// Removes the item with the deleted artId, the last match since the loop does not
				// stop early. It rebuilds the grid rows even if nothing matched and shows the
				// empty view when nothing is left.
				isShowChanged = true;
				String artid = (String) params[0];
				 
				int index = -1;
				for(int i = 0; i < listOpusData.size(); i++){
					if(listOpusData.get(i).artId.equals(artid)){
						index = i;
					}
				}
				if(index != -1){
					listOpusData.remove(index);
				}
				
				datas.clear();
				for (OpusInfoListDataX3 dx3 : structDataForGird(listOpusData)) {
					datas.add(dx3);
				}
				mContentListViewAdapter.notifyDataSetChanged();
				gridAdapter.notifyDataSetChanged();
				if (listOpusData.size() <= 0) {
					mMergeAdapter.setActive(defaultlayout, true);
				}
			}
			
			if(event == EventId.POST_OPUS){
				// Shows the new post in the header at 1 percent and starts it only when isPageIn
				// is 1, the value the picker and camera set.
				postData = (PostOpusInfo) params[0];
            	headList.postLayout.setVisibility(View.VISIBLE);
            	headList.setSendData(postData);
            	headList.progressBar.setProgress(1);
            	if(PulishShowPage.isPageIn == 1){
            		PostOpusManager.getInstance().postOpus(postData);
            	}
            	
            	ArrayList<PostOpusInfo> opstList = PostOpusManager.getInstance().getOpstList();
            	// Then reattaches to the manager's posts: state 3 also shows the failed look
            	// through message 6, and state 5 only listens.
            	for(int i = 0; i < opstList.size();i++){
            		if(opstList.get(i).mState == 3){
            			handler.sendEmptyMessage(6);
            			opstList.get(i).addOnPostListener(mOnPostListener);
            		}else if(opstList.get(i).mState == 5){
            			opstList.get(i).addOnPostListener(mOnPostListener);
            		}
            	}
			}
		}
	};
	
	/**
	 * Runs upload view updates on the thread that built the page. Messages: 1 progress capped at
	 * 95, 2 success (hide the row and reload the first page), 3 show a post at 95, 4 show at 95, 5
	 * show at 0, 6 failed look, 7 hide.
	 */
	private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
        	if (msg.what == 1) {
            	headList.postLayout.setVisibility(View.VISIBLE);
            	// Progress alone never fills the bar past 95; on success, message 2 hides the row.
            	if ((Integer)msg.obj > 95) {
            		headList.progressBar.setProgress(95);
				}else{
					headList.progressBar.setProgress((Integer)msg.obj);
				}
			}else if(msg.what == 2) {
                headList.postLayout.setVisibility(View.GONE);
				isRefresh = true;
            	// Before setMyInfo or UserDataTask has set mInfo, the user's first load takes the
            	// refresh instead.
            	if (mInfo != null) {
            		new MyOpusDataTask().execute(mUserId,mInfo.mInfo.userId,"0");
            	}
			}else if(msg.what == 3){
				headList.postLayout.setVisibility(View.VISIBLE);
				headList.setSendData((PostOpusInfo)msg.obj);
				headList.progressBar.setProgress(95);
			}else if(msg.what == 4){
				headList.postLayout.setVisibility(View.VISIBLE);
				headList.progressBar.setProgress(95);
			}else if(msg.what == 5){
				headList.postLayout.setVisibility(View.VISIBLE);
				headList.progressBar.setProgress(0);
			}else if(msg.what == 6){
				headList.upFail();
			}else if(msg.what == 7){
				headList.postLayout.setVisibility(View.GONE);
			}
         };
    };
    
    /**
     * Forwards PostOpusManager callbacks to handler as messages 2, 6 and 1, so the header changes
     * on the handler's thread.
     */
    private PostOpusManager.OnPostListener mOnPostListener = new OnPostListener() {
        @Override
        public void onSuccess(){
        	isShowChanged = true;
            handler.sendEmptyMessage(2);
        }
        
        @Override
        public void onFail(){
        	Message msg = new Message();
        	msg.what = 6;
        	handler.sendMessage(msg);
        }

        @Override
        public void onProgress(long currentSize, long totalSize){
        	
		Message msg = new Message();
		// Same percentage as in initialize: 450 of 900 gives 50. With a total of 0, 0/0 is NaN and
		// casts to 0, while any other current size gives Infinity, which casts to
		// Integer.MAX_VALUE and is capped at 95 by the handler.
		msg.obj = (int)((currentSize*1.0f/(totalSize*1.0f))*100);
		msg.what = 1;
		handler.sendMessage(msg);
        }
    };
    
    /**
     * Fetches the comment count of one artId and writes it into every loaded item with that artId;
     * an empty or null result changes nothing.
     */
    private class OpusCmtCountTask extends AsyncTask<String, Void, String>{
		private String artId;

		public OpusCmtCountTask(String artid) {
			this.artId = artid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String reqMyOpusData = ReqData.getOpusCmtCount(artId);
			return reqMyOpusData;
		}

		@Override
		protected void onPostExecute(String result){
			if(!TextUtils.isEmpty(result)){
				for(int i = 0; i < listOpusData.size(); i++){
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
     * One grid row; structDataForGird fills each row with up to three items.
     */
    public static class OpusInfoListDataX3{
		public List<OpusInfo> opusInfoListDataX3 = new ArrayList<OpusInfo>();
	}

}

/*
 * A page that shows a circle chat's members and lets the user manage the chat, depending on the
 * user's role in it. Pulling up the list calls getMember. It fetches a page of members on a worker
 * thread and posts the result through mHandler to setMemberData. setMemberData fills itemInfos,
 * refreshes the member adapter and sets the title, switch and bottom button for the role. The list
 * is a MergeAdapter that stacks a spacer, the member adapter, a second spacer and the bottom
 * button row. Every server action (join check, dismiss, remove member, quit) works the same way:
 * build a JSON body with the login uid and unique_key off the UI thread, call ServiceUtils, then
 * post the result to a matching set…Result method on the UI thread. getPara must supply unique_key
 * before any of these requests run, because each request sends it.
 */
package com.velrivex.common.circlechat;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.circle.CirclePageModel;
import com.velrivex.common.circlechat.CircleChatManagerAdapter01.CircleChatManagerAdapterListener;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.PageDataInfo.InviteMemberInfo;
import com.velrivex.common.serverapi.PageDataInfo.InvitedMemberInfos;
import com.velrivex.common.serverapi.PageDataInfo.ResultMessageV2;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.ctrls.CustomManageMemberDialog;
import com.velrivex.ctrls.CustomSwitch;
import com.velrivex.ctrls.CustomSwitch.OnSwitchClickListener;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.ctrls.PullupRefreshListview.PullupRefreshListener;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;
import com.garnefen.circle.GroupChatDBManager;
import com.garnefen.circle.R;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleChatManager extends BasePage{

	private RelativeLayout circleLayout;
	private LinearLayout mTipLayout;
	private RoundedImageView circleIcon;//圈子icon
	private TextView circleName;//圈子的名字

	private View line02;//分割线
	private View line03;//分割线
	
	private RelativeLayout mSwitchLayout;
	
	private ImageView back;
	private PullupRefreshListview mListView;
	private LinearLayout mOutBtnLayout;
	private TextView mOutBtn;//退出圈聊，解散圈聊按钮
	
	private CustomSwitch mCustomSwitch;
	private MergeAdapter mMergeAdapter;
	private Handler mHandler = new Handler();
	private TextView mTitle ;
	
	private ArrayList<InviteMemberInfo> itemInfos = new ArrayList<InviteMemberInfo>();
	private CircleChatManagerAdapter01 mCircleChatMemAdapter;
	private ImageView mMore;
	
	/**
	 * Set only by getPara. It is sent with every request and is also used to look up the local
	 * group chat id after a dismiss or quit.
	 */
	private String unique_key;
	/**
	 * True means the next cancel tap turns delete mode on; false means the next tap turns it off.
	 */
	private boolean isDelShow = true;
	/**
	 * Starts at 1 and advances only after a fetch returns at least one member, so an empty or
	 * failed fetch asks for the same page again.
	 */
	private int page = 1;
	private static final int PAGE_SIZE = 200;
	private InvitedMemberInfos datas;
	/**
	 * Stays -1 until the first non-empty fetch. 0 gets the quit button, 1 gets the dismiss button
	 * and the join-check switch, 2 only changes the title.
	 */
	private int mainIdentify = -1;//用户在圈聊中的身份
	/**
	 * Cleared on the first member of the first non-empty fetch, so the add and remove placeholders
	 * go into itemInfos at most once.
	 */
	private boolean firstloadData = true;//第一次加载数据
	private ProgressDialog mDialog;
	/**
	 * Counts only real members, never the add/remove placeholders. It is passed on to the
	 * check-member page.
	 */
	private int mMemberSize = 0;//圈聊成员的数量
	private DnImg mDnImg;
	/**
	 * Stays empty until a fetch supplies it, and the circle header click does nothing while it is
	 * empty.
	 */
	private String mCircleId = "";
	public CircleChatManager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	public CircleChatManager(Context context) {
		this(context, null);
	}

	public CircleChatManager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * The dialog and MergeAdapter are created before initView, which adds rows to mMergeAdapter.
	 * initListener runs last because it registers on the list, adapter and switch that initView
	 * creates.
	 */
	private void initialize(Context context){
		mDnImg = new DnImg();
		mDialog = new ProgressDialog(context);
		mDialog.setIcon(R.drawable.progressbar_anim_dark);
		mDialog.setCancelable(true);
		mDialog.setMessage("请稍后.....");
		mMergeAdapter = new MergeAdapter();
		setBackgroundColor(0xfff0f0f0);
		initView(context);
		initListener(context);
	}
	
	private void initView(Context context){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		RelativeLayout layout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.circle_chat_manager_layout, null);
		addView(layout,params);
		back = (ImageView)layout.findViewById(R.id.circlechat_manager_back);
		mListView = (PullupRefreshListview)layout.findViewById(R.id.circle_chat_manager_list);
		mCustomSwitch = (CustomSwitch)layout.findViewById(R.id.chat_confir_switch);
		mCustomSwitch.setPadding(0, Utils.getRealPixel(3), 0, 0);
		mTipLayout  = (LinearLayout)layout.findViewById(R.id.circle_chat_tip_layout);
		mSwitchLayout = (RelativeLayout)layout.findViewById(R.id.circle_chat_confirm_layout);
		mMore = (ImageView)layout.findViewById(R.id.circlechat_manager_more);
		mTitle = (TextView)layout.findViewById(R.id.circlechat_manager_title);
		circleLayout = (RelativeLayout)layout.findViewById(R.id.circle_chat_manager_icon_layout);
		circleIcon = (RoundedImageView)layout.findViewById(R.id.circle_chat_manager_circleicon);
		circleIcon.setCornerRadius(Utils.getRealPixel2(6));
		circleName = (TextView)layout.findViewById(R.id.circle_chat_manager_cirlcename);
		// The switch and tip stay hidden unless a fetch shows the user has identity 1.
		mSwitchLayout.setVisibility(View.GONE);
		mTipLayout.setVisibility(View.GONE);
		back.setOnClickListener(mOnClickListener);
		mMore.setOnClickListener(mOnClickListener);
		
		circleLayout.setOnClickListener(mOnClickListener);
		mCircleChatMemAdapter = new CircleChatManagerAdapter01(context,itemInfos);
		AbsListView.LayoutParams mLvParams;
		mLvParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The bottom button is built in code inside its own row so it can be added to the
		// MergeAdapter as a list item below the members.
		mOutBtnLayout = new LinearLayout(context);
		mOutBtnLayout.setOrientation(LinearLayout.VERTICAL);
		mOutBtnLayout.setBackgroundColor(0xfff0f0f0);
		mOutBtnLayout.setLayoutParams(mLvParams);
		android.widget.LinearLayout.LayoutParams lv;
		lv = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(88));
		lv.gravity = Gravity.CENTER_HORIZONTAL;
		lv.topMargin = Utils.getRealPixel(60);
		lv.bottomMargin = Utils.getRealPixel(60);
		
		mOutBtn = new TextView(context);
		mOutBtn.setGravity(Gravity.CENTER);
		// The dismiss label is the default. setMemberData replaces it with the quit label for
		// identity 0.
		mOutBtn.setText("解散圈聊");
		mOutBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mOutBtn.setTextColor(0xffff6666);
		mOutBtn.setOnClickListener(mOnClickListener);
		mOutBtn.setLayoutParams(lv);
		mOutBtn.setBackgroundResource(R.drawable.textview_white_selector3);
		mOutBtnLayout.addView(mOutBtn);
		
//--------------分割线--------------------
		AbsListView.LayoutParams mLvParams1;
		mLvParams1 = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(20));
		line02 = new View(context);
		line02.setLayoutParams(mLvParams1);
		line02.setBackgroundColor(0xffffffff);
		
		AbsListView.LayoutParams mLvParams2 = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(15));
		line03 = new View(context);
		line03.setLayoutParams(mLvParams2);
		line03.setBackgroundColor(0xffffffff);
		
		// Row order is spacer, members, spacer, button. The three extra views start inactive, and
		// setMemberData activates the spacers and, for identities 0 and 1, the button.
		mMergeAdapter.addView(line02);
		mMergeAdapter.addAdapter(mCircleChatMemAdapter);	
		mMergeAdapter.addView(line03);
		mMergeAdapter.addView(mOutBtnLayout);
		mMergeAdapter.setActive(mOutBtnLayout, false);
		mMergeAdapter.setActive(line02, false);
		mMergeAdapter.setActive(line03, false);
		mListView.setAdapter(mMergeAdapter);
	}
	
	/**
	 * 获取圈聊成员数据
	 */
	private void getMember(){
		// The posted callback runs after the try block whether or not the request threw. datas is
		// written here on the worker thread and read by setMemberData on the UI thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final JSONObject postjson = new JSONObject();
				try {
					postjson.put("page", page);
					postjson.put("page_size", PAGE_SIZE);
					postjson.put("user_id", Configure.getLoginUid());
					postjson.put("unique_key", unique_key);
					postjson.put("access_token", Configure.getLoginToken());
					datas = ServiceUtils.getInviteMemberInfos(postjson);
					// This delays the UI update by at least 300 ms after the response arrives.
					Thread.sleep(300);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						setMemberData(datas);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Always ends the refresh and sets hasMore to false, whatever the result. A null or empty
	 * result changes nothing else and leaves page unchanged.
	 */
	private void setMemberData(InvitedMemberInfos result){
		mListView.refreshFinish();
		mListView.setHasMore(false);
		if(result != null && result.infos != null && result.infos.size() > 0){
			page ++;
			circleLayout.setVisibility(View.VISIBLE);
			mListView.invisiFooterContainer();
			mainIdentify = result.mainIdentify;
			mCircleId = result.circleId;
			circleName.setText(result.circleName);
			loadIcon(result.cirleIcon,circleIcon);
			mMergeAdapter.setActive(line02, true);
			mMergeAdapter.setActive(line03, true);
			// The role picks the title and controls. Identity 2 gets neither the switch nor the
			// bottom button. Any other value keeps the default title and controls.
			if(result.mainIdentify == 0){
				mTitle.setText("圈聊信息");
				mMergeAdapter.setActive(mOutBtnLayout, true);
				mOutBtn.setText("退出圈聊");
			}else if(result.mainIdentify == 1){
				mTitle.setText("圈聊管理");
				mSwitchLayout.setVisibility(View.VISIBLE);
				mTipLayout.setVisibility(View.VISIBLE);
				mMergeAdapter.setActive(mOutBtnLayout, true);
				// "0" turns the switch off and "1" turns it on. Any other status leaves the switch
				// where it is.
				if("0".equals(result.jionCheckStatus)){
					mCustomSwitch.switchOff();
				}else if("1".equals(result.jionCheckStatus)){
					mCustomSwitch.switchOn();
				}
			}else if(result.mainIdentify == 2){
				mTitle.setText("圈聊管理");
			}
			// Example: a first fetch of three members with identity 1 leaves itemInfos as [add
			// (type 5), remove (type 6), m1, m2, m3] with mMemberSize 3. With identity 0 it is
			// just [m1, m2, m3], and firstloadData is cleared either way.
			for(final InviteMemberInfo memberData : result.infos){
				if(firstloadData){
					firstloadData = false;
					if(result.mainIdentify != 0){
						InviteMemberInfo addBtn = new InviteMemberInfo();
						addBtn.user_name = "";
						addBtn.type = 5;
						addBtn.user_avatar = "R.drawable.circle_chat_manger_add";
						itemInfos.add(addBtn);
						
						InviteMemberInfo removebtn = new InviteMemberInfo();
						removebtn.user_name = "";
						removebtn.type = 6;
						removebtn.user_avatar = "R.drawable.circle_chat_manger_remove";
						itemInfos.add(removebtn);
					}
				}
				mMemberSize ++;
				itemInfos.add(memberData);
			}
	
			mCircleChatMemAdapter.addCircleMemberDataDatas(itemInfos);
			mCircleChatMemAdapter.notifyDataSetChanged();
			// A new scroll listener is set after each non-empty load. Any change in scroll state
			// hides the delete marks.
			mListView.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					mCircleChatMemAdapter.setIsVisiDel(false);
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
		}
	}
	
	/**
	 * Skips null or empty URLs. The bitmap is applied only when it is non-null and the finished
	 * URL equals the one requested, so a callback for a different URL leaves the icon unchanged.
	 */
	private void loadIcon(String loadUrl,final ImageView icon){
		if(!TextUtils.isEmpty(loadUrl)){
			mDnImg.dnImg(loadUrl, 200, new DnImg.OnDnImgListener() {
					
					@Override
					public void onProgress(String url, int downloadedSize, int totalSize) {
					}
					
					@Override
					public void onFinish(String url, String file , Bitmap bmp) {
						if(bmp != null){
							if(loadUrl.equals(url)){
								icon.setImageBitmap(bmp);
							}
						}
					}
				});
		}
	}
	
	private void initListener(final Context context) {
		// In this class, pull-up is the only path that calls getMember. It also marks the list as
		// loading more.
		mListView.setPullupRefreshListener(new PullupRefreshListener() {
			
			@Override
			public void onPullupRefresh() {
				getMember();
				mListView.isLoadingMore();
			}
		});
		
		mCircleChatMemAdapter.setCircleChatManagerAdapterListener(new CircleChatManagerAdapterListener() {
			
			@Override
			public void onClickUserIcon(InviteMemberInfo info) {
				// Type 5 is the add placeholder, which opens the check-member page with unique_key
				// and the current member count. Any other item opens a profile page for its
				// user_id.
				if (info.type == 5) {
					IPage page = PageLoader.loadPage(PageLoader.PAGE_CHECK_MEMBER_SNS,context);
					AppContext.popup(page, true);
					page.callMethod("getCircleId", 0, unique_key, mMemberSize, true);
				}else{
					IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
					loadPage.callMethod("setData", info.user_id);
					AppContext.popup(loadPage);
				}
			}
			
			@Override
			public void onClickDelete(final InviteMemberInfo info) {
				// Nothing is removed until the user confirms the dialog.
				CircleChatManager.showAlertDialog(getContext(), "","确认移除选择成员？",new OnClickListener() {
					@Override
					public void onClick(View v) {
						removeCircleChatMember(info);
					}
				});
				
			}
			
			@Override
			public void onClickCancle(final InviteMemberInfo info,ImageView canIV,TextView cancleTV) {
				// Toggles delete mode for the whole grid. Turning it on sets can_del to 1 on every
				// item, placeholders included, and turning it off resets them to 0. Each time, the
				// adapter's list is cleared and rebuilt from itemInfos.
				mCircleChatMemAdapter.setIsVisiDel(true);
				if(isDelShow){
					cancleTV.setVisibility(View.VISIBLE);
					canIV.setVisibility(View.INVISIBLE);
					info.isVisicancle = 1;
					for(int i = 0 ;i < itemInfos.size(); i++){
						InviteMemberInfo memInfo = itemInfos.get(i);
						memInfo.can_del = 1 ;
					}
					mCircleChatMemAdapter.mDatas.clear();
					mCircleChatMemAdapter.addCircleMemberDataDatas(itemInfos);
					mCircleChatMemAdapter.notifyDataSetChanged();
					isDelShow = false;
				}else{
					info.isVisicancle = 0;
					canIV.setVisibility(View.VISIBLE);
					cancleTV.setVisibility(View.GONE);
					for(int i = 0 ;i < itemInfos.size(); i++){
						InviteMemberInfo memInfo = itemInfos.get(i);
						memInfo.can_del = 0 ;
					}
					mCircleChatMemAdapter.mDatas.clear();
					mCircleChatMemAdapter.addCircleMemberDataDatas(itemInfos);
					mCircleChatMemAdapter.notifyDataSetChanged();
					isDelShow = true;
				}
			}
		});
		
		mCustomSwitch.setOnSwitchClickListener(new OnSwitchClickListener() {
			
			@Override
			public void onClickSwitch(int local_state) {
				// The switch reports 0 when turned off, and that is sent as 2. Example: turning it
				// off sends chat_status 2, while turning it on sends the reported value unchanged.
				if(local_state == 0){
					local_state = 2;
				}
				final int state = local_state;
				setJoinCheckChat(state);
			}
		});
	}
	
	/**设置加入圈聊是否需要验证**/
	private void setJoinCheckChat(final int state){
		// A JSONException is only printed, and the request is still sent with whatever fields were
		// set.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final JSONObject postJson = new JSONObject();
				try {
					postJson.put("user_id", Configure.getLoginUid());
					postJson.put("chat_status", state);
					postJson.put("unique_key", unique_key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final ResultMessageV2 resultInfo = ServiceUtils.joinCheckChat(postJson);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						setResultInfo(resultInfo,state);
					}
				});
			}
		}).start();
	}
	
	/**
	 * On a non-zero code, only states 2 and 1 show the message and move the switch back. A null
	 * result always shows the network error.
	 */
	public void setResultInfo(ResultMessageV2 resultInfo,int state){
		// Code 0 shows nothing. On failure, state 2 moves the switch back on and state 1 moves it
		// back off.
		if(resultInfo != null){
			if(resultInfo.code != 0){
				if(state == 2){
					DialogUtils.showShortToast(getContext(), resultInfo.msg, 0, 0);	
					mCustomSwitch.transitionOn();
				}else if(state == 1){
					DialogUtils.showShortToast(getContext(), resultInfo.msg, 0, 0);
					mCustomSwitch.transitionOff();
				}
			}
			
		}else{
			DialogUtils.showShortToast(getContext(), "网络错误，请检查网络", 0, 0);
		}
	}
	
	/**解散圈聊**/
	private void removeCircleChat(){
		// The progress dialog is shown before the worker starts and dismissed in the posted
		// callback, whatever the result.
		mDialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final JSONObject postJson = new JSONObject();
				try {
					postJson.put("user_id", Configure.getLoginUid());
					postJson.put("unique_key", unique_key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final ResultMessageV2 result = ServiceUtils.removeQuanChat(postJson);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mDialog.dismiss();
						setRemoveResult(result);
					}
				});
			}
		}).start();
	}
	
	
	/**
	 * On success the local group id is looked up from unique_key before that chat is removed. The
	 * group list is then refreshed, REQ_REMOVE_CIRCLE_CHAT is sent with unique_key, and the page
	 * closes.
	 */
	private void setRemoveResult(ResultMessageV2 result){
		if(result != null){
			if(result.code == 0){
				DialogUtils.showShortToast(getContext(), "已解散圈聊", 0, 1);
				GroupChatDBManager.getInstance().dissmissOrQuitGroupChatByChatId(GroupChatDBManager.getInstance().getGroupIdByKey(unique_key));
				AppContext.updateSubGroupChat();
				Event.sendEvent(EventId.REQ_REMOVE_CIRCLE_CHAT, unique_key);
				AppContext.close(this);
			}else{
				DialogUtils.showShortToast(getContext(), result.msg, 0, 0);
			}
		}else{
			DialogUtils.showShortToast(getContext(), "网络错误，请检查网络", 0, 0);
		}
	}
	
	/**移除圈聊用户（成员）**/
	private void removeCircleChatMember(final InviteMemberInfo info){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final JSONObject postJson = new JSONObject();
				try {
					postJson.put("user_id", Configure.getLoginUid());
					postJson.put("mem_id", info.user_id);
					postJson.put("unique_key", unique_key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final ResultMessageV2 result = ServiceUtils.removeQuanChatMember(postJson);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						setRemoveMemberResult(result,info);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Only code 0 changes the list. Entries are matched with equals, and each match is removed
	 * from itemInfos, delete mode is turned off and the adapter is rebuilt.
	 */
	private void setRemoveMemberResult(ResultMessageV2 result,final InviteMemberInfo info){
		if(result != null){
			if(result.code == 0){
				if (itemInfos != null && itemInfos.size() > 0) {
					for (int i = 0; i < itemInfos.size(); i++) {
						if (info.equals(itemInfos.get(i))) {
							mCircleChatMemAdapter.setIsVisiDel(false);
							itemInfos.remove(i);
							mCircleChatMemAdapter.mDatas.clear();
							mCircleChatMemAdapter.addCircleMemberDataDatas(itemInfos);
							mCircleChatMemAdapter.notifyDataSetChanged();
						}
					}
				}
			}else{
				DialogUtils.showShortToast(getContext(), result.msg, 0, 0);
			}
		}else{
			DialogUtils.showShortToast(getContext(), "网络错误，请检查网络", 0, 0);
		}
	}
	
	/**成员退出圈聊**/
	private void memberQuitQuanChat(){
		// Follows the same show-dialog, worker, post-back order as removeCircleChat, but calls the
		// quit endpoint.
		mDialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final JSONObject postJson = new JSONObject();
				try {
					postJson.put("user_id", Configure.getLoginUid());
					postJson.put("unique_key", unique_key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final ResultMessageV2 result = ServiceUtils.memberQuitQuanChat(postJson);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mDialog.dismiss();
						setMemberQuitResult(result);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Same success steps as setRemoveResult, except it sends REQ_QUIT_CIRCLE_CHAT.
	 */
	private void setMemberQuitResult(ResultMessageV2 result){
		if(result != null){
			if(result.code == 0){
				DialogUtils.showShortToast(getContext(), "已退出圈聊", 0, 1);
				GroupChatDBManager.getInstance().dissmissOrQuitGroupChatByChatId(GroupChatDBManager.getInstance().getGroupIdByKey(unique_key));
				AppContext.updateSubGroupChat();
				Event.sendEvent(EventId.REQ_QUIT_CIRCLE_CHAT, unique_key);
				AppContext.close(this);
			}else{
				DialogUtils.showShortToast(getContext(), result.msg, 0, 0);
			}
		}else{
			DialogUtils.showShortToast(getContext(), "网络错误，请检查网络", 0, 0);
		}
	}
	
	//获取页面所需参数 unique_key
	public void getPara(String unique_key) {	
		this.unique_key = unique_key;
	}
	
	/**
	 * Picks the action by comparing the clicked view with the fields set in initView.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(v == back){
				AppContext.back();
			}else if(v == mMore){//举报圈聊
				final BottomPopuWindow window = new BottomPopuWindow(getContext());
				window.addCustomBtn("举报", false, new OnClickListener() {
					@Override
					public void onClick(View v) {
						window.dismiss();
						// The complaint is sent only if ViewOnClickAction.viewOnClick returns true
						// for this action id.
						if(ViewOnClickAction.viewOnClick(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_举报内容))
							CirclePageModel.complain(unique_key, "quan_chat_complain",  getContext());
					}
				});
				window.show(CircleChatManager.this);
			}else if(v == mOutBtn){
				// Identity 0 confirms and quits, and identity 1 confirms and dismisses. Other
				// identities do nothing here.
				if(mainIdentify == 0){//退出解散圈聊
					CircleChatManager.showAlertDialog(getContext(), "", "确认退出圈聊？", new OnClickListener() {

						@Override
						public void onClick(View v) {
							memberQuitQuanChat();
						}
					});
				}else if(mainIdentify == 1){
					CircleChatManager.showAlertDialog(getContext(), "", "确认解散圈聊？", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							removeCircleChat();
						}
					});
				}
			}else if(v == circleLayout){
				// Opens the circle page only after a fetch has set mCircleId, passing it as an
				// Integer.
				if(!TextUtils.isEmpty(mCircleId)){
					IPage page = PageLoader.loadPage(PageLoader.PAGE_CIRCLENOTE, getContext());
					AppContext.popup(page,true);
					page.callMethod("getCircleId", Integer.valueOf(mCircleId));
				}
			}
		}
	};
	
	/**
	 * The cancel button dismisses the dialog itself, and the confirm button runs the caller's
	 * listener l.
	 */
	public static void showAlertDialog(Context context, final String title, final String message,
			final OnClickListener l) {
		final CustomManageMemberDialog dialog = new CustomManageMemberDialog(context);
		dialog.setTitleTextBold(false);
		dialog.setText(title, message);
		dialog.setBlueComfirmButton(false);
		dialog.setPositiveButton("确认", l);
		dialog.setNegativeButton("取消", new OnClickListener() {
	
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Defers back handling to BasePage unchanged.
	 */
	@Override
	public boolean onBack() {
		return super.onBack();
	}
}

/*
 * A circle management page that shows a circle's info, a row of member avatars, activity, circle
 * chat, sharing and quitting. It shows its content only after getParams supplies the circle id,
 * join status, identity and chat info; that call also starts the member fetch and decides which
 * rows and labels appear. A single click listener tells the rows apart by comparing view
 * references and either opens other pages or adds full-size overlays on top of the inflated
 * layout; onBack removes those overlays. Network requests run on plain threads and post their
 * results to mHandler. Events from other pages update mChatInfo and the chat label until onClose
 * unregisters the listener.
 */
package com.velrivex.common.circle;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.circlechat.CheckMemberSnsPage;
import com.velrivex.common.circlechat.ReqJionCircleChat;
import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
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
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import java.util.List;

import org.json.JSONObject;

/**
 * 圈子管理页
 */

public class CircleManager extends BasePage{

	private ImageView mBack;//返回按钮
	private TextView title;//标题
	
	private RelativeLayout infoLayout;//圈子信息
	private RelativeLayout memberLayout;//成员列表
	//圈子成员管理文字
	private TextView memberManagerTV;
	//成员数量
	private TextView userCount;
    //成员头像
	private ImageView mImg01,mImg02,mImg03;
	/**
	 * Holds the three avatar views in slot order so setCircleMember can index them by member
	 * position; onClose sets it to null.
	 */
	private ImageView[] mImgs;
    //分享布局
	private LinearLayout mCircleShareLayout;
	//圈子动态布局
	private RelativeLayout mMessageLayout;
	private RelativeLayout mQAbtn;//圈宝的权限申请
	private LinearLayout qLayout;
	//圈聊布局
	private RelativeLayout mSNSLayout;
	//圈聊文字
	private TextView mSNSmessage;
	//分享布局
	private RelativeLayout mShareLayout;
	
	//退出圈子布局
	private RelativeLayout mQuitLayout;
	private TextView mJoinTV;//退出圈子文字
	
	private int mCircleId;//圈子ID
	/**
	 * Stays -1 until getParams sets it; the click handlers only act on 0, 1 or 2, so before that
	 * the member and chat rows do nothing.
	 */
	private int identity = -1;//身份
	private String join_quan_status;//加入圈子状态为0未加入，1为加入
	private CircleInfomation mInfoView;//圈子信息
	private PageDataInfo.CircleChatInfo mChatInfo;
	
	private ImageView mJionGudie,mCreateGuide;
	/**
	 * Keys for Configure.queryHelpFlag and clearHelpFlag: a guide is shown while its flag is set,
	 * and tapping the guide clears the flag.
	 */
	private String mCreateFlag = "CreateFlag0x01";
	private String mJionFlag = "JionFlag0x01";
	//成员界面跳转
	private CheckMemberSnsPage checkSnsPage;

	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;

	/**
	 * Reassigned before every addView in this class, so its value only matters for the addView
	 * that follows.
	 */
	private RelativeLayout.LayoutParams rParams;

	private Context mContext;
	private ProgressDialog mDialog;
	private DnImg mDnImg;
	/**
	 * Created with the view, and used to post worker-thread results back to the thread that built
	 * it; onClose removes everything still queued.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Written by the worker thread in getCircleMemberData and read on the main thread by the share
	 * click and the summary event; null until a fetch has returned.
	 */
	private CircleInfo.CircleMemberContainer mMemberContainer = null;
	/**
	 * Set to 0 while the info overlay is open, which makes onStart skip super.onStart; other
	 * clicks and onBack set it back to -1.
	 */
	private int mInfoFlag = -1;
	
	/**
	 * Reacts to chat and summary events from other pages by editing mChatInfo in place and
	 * relabeling the chat row, so the next chat-row click takes the matching path.
	 */
	private Event.OnEventListener mEventListener = new Event.OnEventListener() {
		
		@Override
		public void onEvent(EventId event, Object[] params) {
			
			// The quit and remove branches write to mChatInfo, so those events are expected only
			// after getParams has supplied a chat info.
			if (event == EventId.REFRESH_CIRCLE_SUMMARY) {
				// params[0] must be a String; if the member list has not loaded yet, the new
				// summary is dropped.
				String summary = (String) params[0];
				summary = summary.trim();
				if (mMemberContainer != null) {
					mMemberContainer.summary = summary;
				}
				//圈聊退出
			}else if (event == EventId.REQ_QUIT_CIRCLE_CHAT) {
				// in_chat 2 and can_apply 1 send the next chat-row click by a non-member down the
				// join path again instead of opening the chat.
				mChatInfo.in_chat = 2;
				mChatInfo.can_apply = 1;
				mSNSmessage.setText("加入圈聊");
				//圈聊移除
			}else if (event == EventId.REQ_REMOVE_CIRCLE_CHAT) {
				// An empty unique_key makes the identity-1 click path start a new chat, because
				// that path tests it with TextUtils.isEmpty.
				mChatInfo.unique_key = "";
				mSNSmessage.setText("发起圈聊");
				//发起圈聊成功
			}else if (event == EventId.CREATE_CIRCLE_CHAT_SUCCESS) {
				if (mChatInfo != null) {
					// params[0] is the new chat id and params[1] its unique key; once both are
					// stored, an identity-1 click opens this chat.
					mChatInfo.chat_id = (String)params[0];
					mChatInfo.unique_key = (String)params[1];
				}
				// Closes the nested settings view first and then the member-picker overlay, the
				// same order onBack uses, but without animation.
				if (checkSnsPage != null) {
					if (checkSnsPage.getSetCircleChat() != null) {
						checkSnsPage.getSetCircleChat().setVisibility(View.GONE);
						checkSnsPage.removeView(checkSnsPage.getSetCircleChat());
						checkSnsPage.getSetCircleChat().onClose();
					}
					if (checkSnsPage != null) {
						checkSnsPage.setVisibility(GONE);
						removeView(checkSnsPage);
						checkSnsPage.onClose();
					}
				}
				mSNSmessage.setText("进入圈聊");
				//圈聊移除
			}else if (event == EventId.REQ_REMOVE_CIRCLE_CHAT) {
				mChatInfo.chat_id = "";
				mChatInfo.unique_key = "";
				mSNSmessage.setText("发起圈聊");
				//退出圈聊
			}else if (event == EventId.REQ_QUIT_CIRCLE_CHAT) {
				mChatInfo.chat_id = "";
				mChatInfo.unique_key = "";
				mChatInfo.in_chat = 2;
				mSNSmessage.setText("加入圈聊");
			}
			
		}
	};
	public CircleManager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initlize(context);
	}

	public CircleManager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initlize(context);
	}

	public CircleManager(Context context) {
		super(context);
		initlize(context);
	}

	

	/**
	 * Records a usage count, builds the views, prepares the progress dialog shared by the quit and
	 * join requests, and registers the event listener, which stays registered until onClose.
	 */
	private void initlize(Context context) {
		//圈子管理页面
		TongJi.add_using_count_id(R.integer.圈子_圈子内页_圈子管理页);
		mContext = context;
		mDnImg = new DnImg();
		initView(context);
		mDialog = new ProgressDialog(context);
		mDialog.setIcon(R.drawable.progressbar_anim_dark);
		mDialog.setCancelable(true);
        mDialog.setMessage("请稍后......");
        Event.addListener(mEventListener);
	}

	private void initView(Context context) {
		rParams = new RelativeLayout.LayoutParams(MP,MP);
		// Inflated with no parent, so the layout takes its size from rParams in the addView call
		// below (fill in both directions).
		LinearLayout mLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.circle_manager_layout, null);
		addView(mLayout,rParams);
		//标题
		title = (TextView) mLayout.findViewById(R.id.circle_manager_title);
		//返回按钮
		mBack = (ImageView) mLayout.findViewById(R.id.circle_manager_back);
		mBack.setOnClickListener(mListener);
		//圈子信息
		infoLayout = (RelativeLayout) mLayout.findViewById(R.id.circle_manager_info);
		infoLayout.setOnClickListener(mListener);
		//成员列表
		memberLayout = (RelativeLayout) mLayout.findViewById(R.id.circle_manager_member);
		memberLayout.setOnClickListener(mListener);
		//文字
		memberManagerTV = (TextView) mLayout.findViewById(R.id.circle_manager_text);
		//成员数量
		userCount = (TextView) mLayout.findViewById(R.id.circle_manager_member_count);
		//成员头像
		FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(Utils.getRealPixel(60),Utils.getRealPixel(60));
		fParams.gravity = Gravity.RIGHT;
		mImg01 = (ImageView) mLayout.findViewById(R.id.circle_info_image1);
		mImg01.setLayoutParams(fParams);

		FrameLayout.LayoutParams fParams1 = new FrameLayout.LayoutParams(Utils.getRealPixel(60),Utils.getRealPixel(60));
		fParams1.gravity = Gravity.RIGHT;
		fParams1.rightMargin = Utils.getRealPixel(40);
		mImg02 = (ImageView) mLayout.findViewById(R.id.circle_info_image2);
		mImg02.setLayoutParams(fParams1);

		FrameLayout.LayoutParams fParams2 = new FrameLayout.LayoutParams(Utils.getRealPixel(60),Utils.getRealPixel(60));
		fParams2.gravity = Gravity.RIGHT;
		fParams2.rightMargin = Utils.getRealPixel(80);
		mImg03 = (ImageView) mLayout.findViewById(R.id.circle_info_image3);
		mImg03.setLayoutParams(fParams2);

		mImgs = new ImageView[]{mImg01, mImg02, mImg03};
		//圈子动态
		mMessageLayout = (RelativeLayout) mLayout.findViewById(R.id.circle_manager_message);
		mMessageLayout.setOnClickListener(mListener);
		//圈宝权限申请
		mQAbtn = (RelativeLayout) mLayout.findViewById(R.id.circle_manager_qa);
		mQAbtn.setOnClickListener(mListener);
		// Hidden here; getParams shows it only for identity 1.
		mQAbtn.setVisibility(View.GONE);
		//分享布局
		mCircleShareLayout = (LinearLayout) mLayout.findViewById(R.id.circle_manager_layout02);
		//圈聊
		mSNSLayout = (RelativeLayout) mLayout.findViewById(R.id.circle_manager_sns);
		mSNSLayout.setOnClickListener(mListener);
		//圈聊文字
		mSNSmessage = (TextView) mLayout.findViewById(R.id.circle_manager_circlechat_tx);
		//分享
		mShareLayout = (RelativeLayout) mLayout.findViewById(R.id.circle_manager_share);
		mShareLayout.setOnClickListener(mListener);
		//加入圈子布局
		qLayout = (LinearLayout) mLayout.findViewById(R.id.circle_manager_layout03);
		//退出圈子
		mQuitLayout = (RelativeLayout) mLayout.findViewById(R.id.circle_manager_quit);
		mQuitLayout.setOnClickListener(mListener);
		//退出圈子文字
		mJoinTV = (TextView) mLayout.findViewById(R.id.circle_manager_quit_tx);
		
		//引导页
		rParams = new RelativeLayout.LayoutParams(WC,WC);
		rParams.topMargin = Utils.getRealPixel(360);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rParams.leftMargin = Utils.getRealPixel(11);
		mJionGudie = new ImageView(context);
		mJionGudie.setVisibility(View.GONE);
		mJionGudie.setImageResource(R.drawable.jion_circle_chat_guide);
		mJionGudie.setOnClickListener(mListener);
		addView(mJionGudie,rParams);
		
		rParams = new RelativeLayout.LayoutParams(WC,WC);
		rParams.topMargin = Utils.getRealPixel(440);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rParams.leftMargin = Utils.getRealPixel(12);
		mCreateGuide = new ImageView(context);
		mCreateGuide.setVisibility(View.GONE);
		mCreateGuide.setImageResource(R.drawable.create_circle_chat_guide);
		mCreateGuide.setOnClickListener(mListener);
		addView(mCreateGuide,rParams);
		
	}
	
    /**
     * Waits 300 ms on a worker thread, then posts the confirmation alert to the main thread;
     * called after a join request succeeds from the request page.
     */
    private void showAlter(){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						DialogUtils.showAlertDialog(getContext(), "确认", "", "加入验证消息已发送，请等待\n管理员审核");
					}
				});
			}
		}).start();
	}
    
  //连接圈宝
	private void goToQA(){
		JSONObject postJson = new JSONObject();
		String result = ServiceUtils.linkToCircleQa(postJson);
		IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_WEB, getContext());
		AppContext.popup(loadPage, true);
		loadPage.callMethod("loadUrl", result);
	}
	
   //分享圈子
	private void shareCircle(final CircleInfo.CircleMemberContainer members) {
		ShareMorePage morePage = new ShareMorePage(getContext());
		morePage.ToShareAndBack(new ShareMorePage.ShareToListener() {
			@Override
			public void toweixinfriend() {
				// 圈子主页-圈子成员内页-点分享-微信好友
				TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_微信好友);
				IPage page=PageLoader.loadPage(PageLoader.PAGE_SHAREFROMCIRCLEMEMBER,getContext());
				AppContext.popup(page, true);
				if (members != null) {
					page.callMethod("setInfo",members,2);
				}
			}
			
			@Override
			public void toweibo() {
				// 圈子主页-圈子成员内页-点分享-微博
				TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_微博);
				IPage page=PageLoader.loadPage(PageLoader.PAGE_SHAREFROMCIRCLEMEMBER,getContext());
				AppContext.popup(page, true);
				if (members != null) {
					page.callMethod("setInfo",members,3);
				}
			}
			
			@Override
			public void toqqzone() {
				// 圈子主页-圈子成员内页-点分享-qq空间
				TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_qq空间);
				IPage page=PageLoader.loadPage(PageLoader.PAGE_SHAREFROMCIRCLEMEMBER,getContext());
				AppContext.popup(page, true);
				if (members != null) {
					page.callMethod("setInfo",members,5);
				}
			}
			
			@Override
			public void toqqfriend() {
				// 圈子主页-圈子成员内页-点分享-qq好友
				TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_qq好友);
				IPage page=PageLoader.loadPage(PageLoader.PAGE_SHAREFROMCIRCLEMEMBER,getContext());
				AppContext.popup(page, true);
				if (members != null) {
					page.callMethod("setInfo",members,4);
				}
			}
			
			@Override
			public void tofriendcircle() {
				// 圈子主页-圈子成员内页-点分享-微信朋友圈
				TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_微信朋友圈);
				IPage page=PageLoader.loadPage(PageLoader.PAGE_SHAREFROMCIRCLEMEMBER,getContext());
				AppContext.popup(page, true);
				if (members != null) {
					page.callMethod("setInfo",members,1);
				}

			}
			
			@Override
			public void tocancel() {
			}
		});
		AppContext.popup(morePage);
	}
	
	 /**
	  * Requests page 1 of the member list, at most 10 entries, on a worker thread. If the call
	  * throws, mMemberContainer keeps its previous value. The result is posted to setCircleMember
	  * in every case, and setCircleMember ignores null.
	  */
	 private void getCircleMemberData() {

			new Thread(new Runnable() {

				@Override
				public void run() {
					JSONObject postjson = new JSONObject();
					try {
						postjson.put("page", 1);
						postjson.put("page_size", 10);
						postjson.put("quan_id", mCircleId);
						postjson.put("user_id", Configure.getLoginUid());
						postjson.put("access_token", Configure.getLoginToken());
						postjson.put("last", true);
						mMemberContainer = ServiceUtils.getMemberListInfo(postjson);
						Thread.currentThread().sleep(200);
					} catch (Exception e) {
						e.printStackTrace();
					}

					mHandler.post(new Runnable() {

						@Override
						public void run() {
							setCircleMember(mMemberContainer);
						}
					});
				}
			}).start();
		}

		/**
		 * 显示圈子成员
		 */
		private void setCircleMember(CircleInfo.CircleMemberContainer result) {

			if (result != null) {
				if (result.infos != null && result.infos.size() > 0) {
					List<CircleInfo.CircleMemberInfo> memberInfos = result.infos;
					if(!TextUtils.isEmpty(result.count)){
						int userSize = Integer.valueOf(result.count);
						userSize = userSize - 3;
						if (userSize > 0) {
							userCount.setText("+" + userSize);
						}
					}
					// All three slots are cleared and hidden first, so with fewer than three
					// members the unused slots stay hidden; for example, two members fill slots 0
					// and 1 only.
					mImg01.setImageBitmap(null);
					mImg01.setVisibility(View.GONE);

					mImg02.setImageBitmap(null);
					mImg02.setVisibility(View.GONE);

					mImg03.setImageBitmap(null);
					mImg03.setVisibility(View.GONE);
					if (memberInfos != null && memberInfos.size() > 0) {
						int size = Math.min(3, memberInfos.size());
						for (int i = 0; i < size; i++) {
							final int index = i;
							final ImageView temp = mImgs[index];
							final String img_url = result.infos.get(index).img_url;
							temp.setVisibility(View.VISIBLE);
							temp.setBackgroundResource(R.drawable.circle_member_info_bg);
							// Downloads at 100 scaled px. The callback sets the rounded bitmap
							// only if the returned url equals the one requested for this slot, so
							// a result for a different url never lands in temp.
							mDnImg.dnImg(img_url, Utils.getRealPixel(100), new DnImg.OnDnImgCacheListener() {

								@Override
								public void onProgress(String url, int downloadedSize, int totalSize) {
								}

								@Override
								public void onFinish(String url, String file, Bitmap bmp) {
									if (bmp != null) {
										if (url.equals(img_url)) {
											Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bmp);
											temp.setImageBitmap(roundBitmap);
										}
									}
								}

								@Override
								public void onCache(String url, String file, Bitmap bmp) {
								}
							});
						}
					}
				}
			}

		}
		/**
		 * 退出圈子的请求
		 */
		public void getQuitMsg(){
			mDialog.show();
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					JSONObject postJson = new JSONObject();
					String user_id = String.valueOf(Configure.getLoginUid());
					
					try {
						postJson.put("user_id", user_id);
						postJson.put("quan_id", mCircleId);
						postJson.put("access_token",Configure.getLoginToken());
					} catch (Exception e) {
						e.printStackTrace();
					}

					final CircleInfo.YONSuccessInfo info = ServiceUtils.quitCircle(postJson);
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mDialog.dismiss();
							setQuitData(info);
						}
					});
				}
			}).start();
		}
		/**
		 * 设置退出圈子
		 * @param result
		 */
		private void setQuitData(CircleInfo.YONSuccessInfo result){
			if (result != null) {
				if (result.code == 0) {
					if (mChatInfo != null && !TextUtils.isEmpty(mChatInfo.unique_key)) {
						GroupChatDBManager.getInstance().dissmissOrQuitGroupChatByChatId(GroupChatDBManager.getInstance().getGroupIdByKey(mChatInfo.unique_key));
						AppContext.updateSubGroupChat();
					}
					
					DialogUtils.showToast(getContext(), "已退出", Toast.LENGTH_SHORT, 1);
					mJoinTV.setText("加入圈子");
					join_quan_status = "0";
					mQuitLayout.setVisibility(INVISIBLE);
					qLayout.setVisibility(INVISIBLE);
					Event.sendEvent(EventId.QUIT_REFRESH_CIRCLE);
					mSNSLayout.setVisibility(GONE);
					title.setText("圈子信息");
					mMessageLayout.setVisibility(GONE);
					memberManagerTV.setText("圈子成员");
					identity = 0;
				} else {
					DialogUtils.showToast(getContext(), result.message, Toast.LENGTH_SHORT, 0);
				}
			} else {
				DialogUtils.showToast(getContext(), "退出失败", Toast.LENGTH_SHORT, 0);
			}
		}
      //申请加入圈聊
		private void reqJion(){
			mDialog.show();

			new Thread(new Runnable() {
				
				@Override
				public void run() {
					PageDataInfo.CircleChatInfo resultInfo = null;
					JSONObject postJson = new JSONObject();
					try {
						postJson.put("user_id", Configure.getLoginUid());
						postJson.put("unique_key", mChatInfo.unique_key);
						resultInfo = ServiceUtils.applyJoinQuanChat(postJson);
						Thread.currentThread().sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
					final PageDataInfo.CircleChatInfo finalResultInfo = resultInfo;
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mDialog.dismiss();
							setResultInfo(finalResultInfo);
						}
					});
				}
			}).start();
		}
		/**
		 * On code 0, sets in_chat to 1 so the next identity-0 click opens the chat directly,
		 * stores the returned ids and joins the group chat through AppContext.
		 */
		private void setResultInfo(PageDataInfo.CircleChatInfo resultInfo){
			if (resultInfo != null) {
				if (resultInfo.code == 0) {
					mChatInfo.in_chat = 1;
					mChatInfo.chat_id = resultInfo.chat_id;
					mChatInfo.unique_key = resultInfo.unique_key;
					
					mSNSmessage.setText("进入圈聊");
					AppContext.joinGroupChat(resultInfo.chat_id, String.valueOf(mCircleId),resultInfo.unique_key, resultInfo.title,resultInfo.quan_icon,false);
				}else{
					DialogUtils.showShortToast(getContext(),resultInfo.msg,0,0);
				}
			}else{
				DialogUtils.showShortToast(getContext(),"网络错误，请检查网络",0,0);
			}
		}
		/**
		 * 获取传过来的参数
		 * int more-圈子状态//
		 * 	0-非圈子-只能查看圈子信息和成员列表//
		 * 	1-是管理员//
		 * 	2-是成员//
		 * join_quan_status-是否加入圈子//0-未加入//1-已加入
		 * PageDataInfo.CircleChatInfo chatInfo-圈聊信息
		 */
		public void getParams(int cId,String join_quan_status,int more,PageDataInfo.CircleChatInfo chatInfo) {
			mChatInfo = chatInfo;
			mCircleId = cId;
			this.join_quan_status = join_quan_status;
			identity = more;
			getCircleMemberData();
			if (mJoinTV != null) {
				if ("1".equals(join_quan_status)) {
					mJoinTV.setText("退出圈子");
				}else if ("0".equals(join_quan_status)) {
					mQuitLayout.setVisibility(INVISIBLE);
					qLayout.setVisibility(INVISIBLE);
				}
			}
			
			// Identity 1 hides the quit rows whatever the join status, shows the activity and QA
			// rows, and offers either entering or starting a chat.
			if (more == 1) {//是圈主和管理员
				mQAbtn.setVisibility(View.VISIBLE);
				mQuitLayout.setVisibility(INVISIBLE);
				qLayout.setVisibility(INVISIBLE);
				
				mMessageLayout.setVisibility(VISIBLE);
				
				// Replaces the share block's params with full width, wrap height and a 60 scaled
				// px top margin.
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(MP, WC);
				lParams.topMargin = Utils.getRealPixel(60);
				mCircleShareLayout.setLayoutParams(lParams);
				
				memberManagerTV.setText("成员管理");
				if (mChatInfo != null && !TextUtils.isEmpty(mChatInfo.unique_key)) {
					mSNSmessage.setText("进入圈聊");
				}else{
					mSNSmessage.setText("发起圈聊");
					//圈聊引导
					if (Configure.queryHelpFlag(mCreateFlag)) {
						mCreateGuide.setVisibility(View.VISIBLE);
						CirclePageModel.translateUpAnimationView(mCreateGuide);
					}
				}

				
			}else if (more == 2) {//为成员
				mMessageLayout.setVisibility(VISIBLE);
				memberManagerTV.setText("成员管理");
				// Identity 2 without a chat has the chat row hidden, because this page offers
				// starting a chat only on the identity-1 path.
				if (mChatInfo != null && !TextUtils.isEmpty(mChatInfo.unique_key)) {
					mSNSmessage.setText("进入圈聊");
				}else{
					mSNSLayout.setVisibility(GONE);
				}
			}else if (more == 0) {//为非成员
				title.setText("圈子信息");
				mMessageLayout.setVisibility(GONE);
				memberManagerTV.setText("圈子成员");
				
				// Identity 0 sees the chat row only when a chat exists and join status is "1"; the
				// label depends on in_chat.
				if (mChatInfo != null && !TextUtils.isEmpty(mChatInfo.unique_key) && "1".equals(join_quan_status)) {
					if (mChatInfo.in_chat == 1) {
						mSNSmessage.setText("进入圈聊");
					}else{
						mSNSmessage.setText("加入圈聊");
						//圈聊引导
						if (Configure.queryHelpFlag(mJionFlag)) {
							mJionGudie.setVisibility(View.VISIBLE);
							CirclePageModel.translateUpAnimationView(mJionGudie);
						}
					}
				}else{
					mSNSLayout.setVisibility(GONE);
				}
			}
		}
	
	/**
	 * 按钮监听
	 */
	private OnClickListener mListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == infoLayout) {//圈子信息
				// Opens the circle info view as a full-size animated overlay. mInfoFlag is set to
				// 0 before onStop, and onBack later removes the overlay and restarts this page.
				mInfoFlag = 0;
				rParams = new RelativeLayout.LayoutParams(MP, MP);
				mInfoView = new CircleInfomation(mContext);
				mInfoView.getParams(mCircleId,identity,true);
				addView(mInfoView,rParams);
				TranslateAnimation animation = Utils.doInAnimation();
				mInfoView.startAnimation(animation);
				mInfoView.onStart();
				onStop();
			}else if (v == memberLayout) {//圈子成员
				mInfoFlag = -1;
				// mCircleId defaults to 0, so this check passes even before getParams. Identity 0
				// opens the plain member list, 1 or 2 opens the admin list, and -1 does nothing.
				if (mCircleId >= 0) {
					if (identity == 0 ) {
						IPage page = PageLoader.loadPage(PageLoader.PAGE_MEMBERCIRCLE,getContext());
						AppContext.popup(page,true);
						page.callMethod("getCircleMembers", String.valueOf(mCircleId), "", "","");
					}else if (identity == 1 || identity == 2) {
						IPage page = PageLoader.loadPage(PageLoader.PAGE_MEMBERCIRCLEADMIN,getContext());
						AppContext.popup(page,true);
						page.callMethod("getCircleMembers", String.valueOf(mCircleId), "", "","");
					}
				}
			}else if (v == mBack) {//退出事件
				 AppContext.back();
			}else if (v == mQuitLayout) {//退出圈子事件
				// Quitting is offered only when the join status is "1" and viewOnClick returns
				// true; confirming the dialog runs getQuitMsg.
				if (("1").equals(join_quan_status))
				{
					if (ViewOnClickAction.viewOnClick(R.integer.圈子_圈子内页_圈子管理页_退出圈子按钮)) 
					{
						DialogUtils.showMsgDialog(getContext(), "", "是否要退出这个圈子",new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								getQuitMsg();
							}
						});
					}			
				}
			}else if (v == mMessageLayout) {//圈子动态事件
				mInfoFlag = -1;
				IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_MESSAGE_NOTICE, getContext());
				AppContext.popup(loadPage, true);
				loadPage.callMethod("setQuanId", mCircleId);
			}else if (v == mShareLayout) {//分享事件
				// Sharing waits until the member fetch has produced a container.
				if (mMemberContainer != null && mCircleId >= 0) {
					shareCircle(mMemberContainer);
				}
			}else if (v == mSNSLayout) {//圈聊事件
				mInfoFlag = -1;
				// For identity 0: in_chat 1 opens the chat. Otherwise join_check 0 joins at once,
				// and 1 opens the request page while can_apply is 1. Each submitted request adds 1
				// to applyTime, and once it exceeds 2 can_apply becomes 2, so the next click shows
				// the too-many-requests toast. For example, starting from 0, the third request
				// raises it to 3.
				switch (identity) {
				case 0:
					if (mChatInfo != null && mChatInfo.in_chat == 1) {//已在圈聊
						AppContext.openGroupChatPage("", String.valueOf(mCircleId), mChatInfo.unique_key, mChatInfo.title,mChatInfo.quan_icon,false);
					}else{
						if (mChatInfo.join_check == 0) {//加入圈子-自由入群
							reqJion();
						}else if (mChatInfo.join_check == 1) {//审核
							if (mChatInfo.can_apply == 1) {
								IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_REQ_JION_CIRCLE_CHAT, getContext());
								loadPage.callMethod("getPara",mChatInfo.unique_key,mChatInfo.join_check);
								AppContext.popup(loadPage,true);
								loadPage.callMethod("setReqJionCircleChatListener", new ReqJionCircleChat.ReqJionCircleChatListener() {
									
									@Override
									public void hasReqJion(PageDataInfo.ResultMessageV2 resultInfo) {
										mChatInfo.applyTime = mChatInfo.applyTime + 1;
										if (mChatInfo.applyTime > 2) {
											mChatInfo.can_apply = 2;
										}
										showAlter();
									}
								});
							}else{
								DialogUtils.showShortToast(getContext(),"申请该圈聊次数过多，明天再试试吧",0,0);
							}
						}
					}
					break;
				// For identity 1, an existing chat opens; otherwise the member-picker overlay is
				// added, and it is closed by CREATE_CIRCLE_CHAT_SUCCESS or by onBack.
				case 1:
					if (mChatInfo != null && !TextUtils.isEmpty(mChatInfo.unique_key)) {//进入群聊
						AppContext.openGroupChatPage("", String.valueOf(mCircleId), mChatInfo.unique_key, mChatInfo.title,mChatInfo.quan_icon,false);
					}else{//发起圈聊
						rParams = new RelativeLayout.LayoutParams(MP, MP);
						checkSnsPage = new CheckMemberSnsPage(mContext);
						checkSnsPage.getCircleId(mCircleId, "", false);
						addView(checkSnsPage,rParams);
						TranslateAnimation animation = Utils.doInAnimation();
						checkSnsPage.startAnimation(animation);
					}
					break;
				// Identity 2 opens the chat directly; getParams hides this row when a member has
				// no chat.
				case 2:
					AppContext.openGroupChatPage("", String.valueOf(mCircleId), mChatInfo.unique_key, mChatInfo.title,mChatInfo.quan_icon,false);
					break;
					
				default:
					break;
				}
			}else if (v == mQAbtn) {//获得圈宝应用权限
				goToQA();
			}else if (v == mJionGudie) {//加入圈聊圈聊引导
				mJionGudie.setVisibility(View.GONE);
				Configure.clearHelpFlag(mJionFlag);
			}else if (v == mCreateGuide) {//创建圈聊引导
				mCreateGuide.setVisibility(View.GONE);
				Configure.clearHelpFlag(mCreateFlag);
			}
		}
	};



	@Override
	public boolean onBack() {
		boolean result = false;
		if(mInfoView != null && mInfoView.getVisibility() == View.VISIBLE){
			TongJi.add_using_count_id(R.integer.圈子_圈子内页_圈子管理页_圈子资料页_返回按钮);
			mInfoView.onStop();
			mInfoView.onClose();
			TranslateAnimation animation = Utils.doOutAnimation();
			mInfoView.startAnimation(animation);
			mInfoView.setVisibility(GONE);
			removeView(mInfoView);
			mInfoFlag = -1;
			// Called after mInfoFlag is reset, so this page's onStart reaches super.onStart again.
			onStart();
			result = true;
		}else{
			if (checkSnsPage != null) {
				if (checkSnsPage.getSetCircleChat() != null && checkSnsPage.getSetCircleChat().getVisibility() == View.VISIBLE) {
					TranslateAnimation animation = Utils.doOutAnimation();
					checkSnsPage.getSetCircleChat().startAnimation(animation);
					checkSnsPage.getSetCircleChat().setVisibility(View.GONE);
					checkSnsPage.removeView(checkSnsPage.getSetCircleChat());
					checkSnsPage.getSetCircleChat().onClose();
					return true;
				}
				if (checkSnsPage.getVisibility() == View.VISIBLE) {
					TranslateAnimation animation = Utils.doOutAnimation();
					checkSnsPage.startAnimation(animation);
					checkSnsPage.setVisibility(GONE);
					removeView(checkSnsPage);
					checkSnsPage.onClose();
					return true;
				}
			}
			result = super.onBack();
		}
		return result;
	}



	@Override
	public void onClose() {
		if (mImgs !=null) {
			mImgs = null;
		}
		
		if (mEventListener != null) {
			Event.removeListener(mEventListener);
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onClose();
	}



	@Override
	public void onStart() {
		if (mInfoFlag != 0) {
			super.onStart();
		}
	}



	@Override
	public void onStop() {
		super.onStop();
	}
	
}

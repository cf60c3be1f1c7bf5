/*
 * Shows the logged-in user's circle notifications as a pull-up-paged list, with an edit mode for
 * selecting and deleting entries and inline agree/refuse buttons for requests. Each server call
 * runs on a new background thread, and its result is posted back through mHandler so views change
 * only on the main thread. The selection state lives in each item's isSelect/visicheck fields plus
 * the page-level isSelectAll and isdelflag flags, and every handler keeps these in step. The edit
 * and delete bars swap through one shared hide animation, whose end callback reads flag to decide
 * which bar to show next.
 */
package com.velrivex.common.circlechat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.circle.CustomAnimationListener;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.PageDataInfo.CircleChatInfo;
import com.velrivex.common.serverapi.PageDataInfo.CircleMessageDatas;
import com.velrivex.common.serverapi.PageDataInfo.CircleMessageInfo;
import com.velrivex.common.serverapi.PageDataInfo.ResultMessageV2;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditCircleMssagePage extends BasePage {
	/**
	 * Items requested per page; a response shorter than this ends paging.
	 */
	private static final int PAGE_SIZE = 20;

	private RelativeLayout deleBarLayout;
	private RelativeLayout editBarLayout;
	private TextView mComplete;
	private TextView mSelectAll;
	private LinearLayout mDelete;
	private EditCircleMessageAdapter mAdapter;
	private PullupRefreshListview mListview;
	private ImageView back;
	private TextView mEditBtn;//编辑按钮
	
	private ImageView delIV;
	private TextView delTV;

	private ProgressDialog mDialog;

	private MergeAdapter mMergeAdapter;

	private RelativeLayout deleteLayout;


	private CustomAnimationListener mAnimationListener;
	//加载更多
	private int page = 1;

	private Handler mHandler = new Handler();

	private List<CircleMessageInfo> infos = new ArrayList<PageDataInfo.CircleMessageInfo>();

	/**
	 * Inverted meaning: true while not every item is selected, so the next select-all tap selects
	 * everything, and false once all are selected.
	 */
	private boolean isSelectAll = true;//是否选中了全选 true没选中 false选中
	/**
	 * Enables the delete action; the delete click only opens the confirm dialog while this is
	 * true.
	 */
	private boolean isdelflag = false;
	
	private Animation showAction;  
	private Animation hideAction;  
	private Animation showbar;
	private Animation hidebar;
	
	/**
	 * Read when the hidebar animation ends: true shows the delete bar and bottom delete panel,
	 * false shows the edit bar again.
	 */
	private boolean flag = true;//是否是点击编辑按钮
	/**
	 * Set while in edit mode so that pages loaded later also show their checkboxes.
	 */
	private boolean isvisi = false;//是否显示选择框
	private boolean isfresh = false;//是否刷新列表
	
	/**
	 * Paging cursors sent to the server; last_id advances to the notice_id of the last item in
	 * each loaded page.
	 */
	private String first_id = "0";
	private String last_id = "0";
	
	/**
	 * Guards getData so that only one list request runs at a time; setResultInfo resets it when a
	 * response arrives.
	 */
	private boolean lock = true;//true 允许发送请求  false不允许发送请求

	/**
	 * Both shorter constructors chain here, so initialize runs exactly once on any construction
	 * path.
	 */
	public EditCircleMssagePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public EditCircleMssagePage(Context context) {
		this(context, null);
	}

	public EditCircleMssagePage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initialize(Context context) {
		
		//处理请求时显示的进度框
		mDialog=new ProgressDialog(context);
		// The progress dialog is built before the views so the request methods can show it from
		// any click.
		mDialog.setIcon(R.drawable.progressbar_anim_dark);
		mDialog.setCancelable(true);
		mDialog.setMessage("请稍后.....");
		
		initView(context);
		initListener(context);
	}

	private void initView(Context context) {
		mMergeAdapter = new MergeAdapter();
		setBackgroundColor(0xfff0f0f0);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout mLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.edit_circle_message_layout, null);
		addView(mLayout, params);

		deleBarLayout = (RelativeLayout) mLayout.findViewById(R.id.delete_circle_msg_barlayout);
		editBarLayout = (RelativeLayout) mLayout.findViewById(R.id.edit_circle_msg_barlayout);
		mComplete = (TextView) mLayout.findViewById(R.id.edit_circle_msg_complete);
		mSelectAll = (TextView) mLayout.findViewById(R.id.edit_circle_msg_selectall);
		mDelete = (LinearLayout) mLayout.findViewById(R.id.edit_circle_msg_delete);
		mListview = (PullupRefreshListview) mLayout.findViewById(R.id.edit_circle_msg_list);
		delIV = (ImageView) mLayout.findViewById(R.id.circle_msg_del_iv);
		delTV = (TextView) mLayout.findViewById(R.id.circle_msg_del_tv);
       
		deleteLayout = (RelativeLayout) mLayout.findViewById(R.id.edit_circle_msg_delete_layout);
		deleteLayout.setVisibility(View.GONE);
        
		back = (ImageView) mLayout.findViewById(R.id.circle_message_back);

		mEditBtn = (TextView) mLayout.findViewById(R.id.circle_message_edit);
		mEditBtn.setVisibility(View.GONE);
		
		back.setOnClickListener(mOnClickListener);
		mEditBtn.setOnClickListener(mOnClickListener);
		
		mComplete.setOnClickListener(mOnClickListener);
		mSelectAll.setOnClickListener(mOnClickListener);
		mDelete.setOnClickListener(mOnClickListener);
		
		// A 108-unit spacer is added as the first merge-adapter row, ahead of the message rows,
		// and is painted in the page background colour.
		AbsListView.LayoutParams lparams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(108));
		View line = new View(context);
		line.setBackgroundColor(0xfff0f0f0);
		line.setLayoutParams(lparams);
		mMergeAdapter.addView(line);
		mAdapter = new EditCircleMessageAdapter(context,infos);
		mMergeAdapter.addAdapter(mAdapter);
		mListview.setAdapter(mMergeAdapter);
		
	    // showAction slides the delete panel up from one own-height below, and hideAction slides
	    // it back down; fillAfter keeps the shown panel at its final position.
	    showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
	    showAction.setDuration(200);
	    hideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
	    hideAction.setDuration(250);
	    showAction.setFillAfter(true);
		
	    // showbar drops a bar in from one own-height above and hidebar lifts it out, so the two
	    // title bars swap in place.
	    showbar = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
	    showbar.setDuration(250);
	    hidebar = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
	    hidebar.setDuration(250);
	    showbar.setFillAfter(true);
	    
	    mAnimationListener = new CustomAnimationListener();
	    hidebar.setAnimationListener(mAnimationListener);
	    
	    // This callback is attached only to hidebar, so a bar appears only after the other one has
	    // finished leaving.
	    mAnimationListener.setMyAnimListener(new CustomAnimationListener.MyAnimListener() {
			
			@Override
			public void animEnd(Animation animation) {
				if(flag){
					deleBarLayout.startAnimation(showbar);
					deleBarLayout.setVisibility(View.VISIBLE);
					
					deleteLayout.startAnimation(showAction);
					deleteLayout.setVisibility(View.VISIBLE);
					
				}else{
					
					editBarLayout.startAnimation(showbar);
					editBarLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	    
	}
	
	/**
	 * Leaves edit mode: clearing flag makes the hidebar end callback bring back the edit bar
	 * instead of the delete bar.
	 */
	private void invisiBarView(){
		flag = false;//点击的不是编辑按钮
		isvisi = false; //不为编辑选中
		
		deleteLayout.startAnimation(hideAction);
		deleteLayout.setVisibility(View.GONE);
		
		deleBarLayout.startAnimation(hidebar);
		deleBarLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Sets the visibility flag on every row so the adapter draws checkboxes; notifyDataSetChanged
	 * makes the change appear.
	 */
	private void visiCheck() {
		for (int i = 0; i < mAdapter.datas.size(); i++) {
			try {
				mAdapter.datas.get(i).visicheck = 1; // 显示全部的checkbox
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	//隐藏选择框
	private void invisiCheck () {
		for (int i = 0; i < mAdapter.datas.size(); i++) {
			try {
				mAdapter.datas.get(i).visicheck = 0; // 隐藏全部的checkbox
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Toggles between all selected and none selected, depending on isSelectAll, and updates the
	 * button label and delete styling; nothing happens while the list is empty.
	 */
	private void setSelectAll () {
		if(mAdapter != null && mAdapter.datas != null && mAdapter.datas.size() > 0){
			
			if(isSelectAll){
				
				for (int i = 0; i < mAdapter.datas.size(); i++) {
					try {
						mAdapter.datas.get(i).isSelect = 1; // 全部选中
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
				isSelectAll = false;
				isdelflag = true;
				
				mSelectAll.setText("取消全选");
				changeDelTv(true);
			}else{
				
				for (int j = 0; j < mAdapter.datas.size(); j++) {
                   try {
					mAdapter.datas.get(j).isSelect = 0;//全未选
                   } catch (NullPointerException e) {
					e.printStackTrace();
                   }
					
				}
				isSelectAll = true;
				mSelectAll.setText("全选");
				changeDelTv(false);
				isdelflag = false;
				
			}
			mAdapter.notifyDataSetChanged();
		}
		
	}
	
	
	

	private void initListener(Context context) {
		// Pulling up at the list bottom requests the next page using the current page number and
		// last_id.
		mListview.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			
			@Override
			public void onPullupRefresh() {
				getData();
				mListview.isLoadingMore();
			}
		});
		
		mAdapter.setOnCircleMsgItemClickListener(new EditCircleMessageAdapter.OnEditCircleMsgItemClickListener() {

			@Override
			public void isCheck(CircleMessageInfo info) {
				
				// After marking this row, any other row still at 0 keeps isSelectAll true; for
				// example, with three rows and two already checked, checking the third finds no 0,
				// so the label becomes "取消全选".
				info.isSelect = 1;//判断点击的当前点选中了
				
				isdelflag = true;
				changeDelTv(true);
				boolean flag = false;
				for(int j = 0;j < mAdapter.datas.size();j++){
					
					try {
						CircleMessageInfo tagInfo = mAdapter.datas.get(j);
						if (tagInfo.isSelect == 0) {//只要有一个不等于1，全选未选中
							isSelectAll = true;
							mSelectAll.setText("全选");
							flag = true;
							break;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					
				}
				if(!flag){
					isSelectAll = false;
					mSelectAll.setText("取消全选");
				}
				
			}

			@Override
			public void isNotCheck(CircleMessageInfo info) {
				// Unchecking any row means not all rows are selected; delete stays enabled only if
				// another row still has isSelect 1.
				info.isSelect = 0;//判断点击的当前点没选中
				
				isSelectAll = true;
				mSelectAll.setText("全选");
				
				boolean flag = false;
				for(int j = 0;j < mAdapter.datas.size();j++){
					
					try {
						CircleMessageInfo tagInfo = mAdapter.datas.get(j);
						if (tagInfo.isSelect == 1) {//只要有一个等于1，删除可用
							isdelflag = true;
							flag = true;
							
							changeDelTv(true);
							break;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
				if(!flag){
					isdelflag = false;
					changeDelTv(false);
				}
			}
			

			@Override
			public void clickIcon(CircleMessageInfo info,View redSpot) {
				info.is_read = "1";
				redSpot.setVisibility(View.GONE);
				// template 1 opens the circle page and passes the circle_id after the popup;
				// template 2 loads a user page and calls setData before the popup; template 3
				// opens the group chat only after jump has been set to 1.
				if(info.template == 1){
				    IPage nextPage = PageLoader.loadPage(PageLoader.PAGE_CIRCLENOTE, getContext());
				    
				    AppContext.popup(nextPage, true);
				    nextPage.callMethod("getCircleId", info.circle_id);  //传圈圈的id过去
				}else if(info.template == 2){
					IPage info2 = PageLoader.loadPage(PageLoader.PAGE_SOMEONE,getContext());
					info2.callMethod("setData", info.user_id);
					AppContext.popup(info2);
				} else if(info.template == 3 && info.jump == 1){
					AppContext.openGroupChatPage("",info.circle_id, info.unique_key, info.circle_name, info.circle_icon, false);
				}
			}

			@Override
			public void clickItem(CircleMessageInfo info, View redSpot) {
				info.is_read = "1";
				redSpot.setVisibility(View.GONE);
				
			}

			@Override
			public void agree(CircleMessageInfo info,View agreeBtn,View refuseBtn, TextView reqReason,LinearLayout btnLayout , View redSpot) {
				// show_status selects the request: "1" goes to the setJoinQuanChatStatus call, and
				// "2" goes to the owner review of a join application. The result handlers set it
				// to "0" so that the row no longer matches either branch.
				if(info != null && !TextUtils.isEmpty(info.unique_key)){
					info.is_read = "1";
					redSpot.setVisibility(View.GONE);
					if("1".equals(info.show_status)){
						quitCircleChat(info,1,agreeBtn,refuseBtn,reqReason,btnLayout);
					}else if("2".equals(info.show_status)){
						setApplyQuanChatStatus(info,1,agreeBtn,refuseBtn,reqReason,btnLayout);
					}

				}
				
			}

			@Override
			public void refuse(CircleMessageInfo info,View agreeBtn,View refuseBtn, TextView reqReason,LinearLayout btnLayout, View redSpot) {
				if(info != null && !TextUtils.isEmpty(info.unique_key)){
					info.is_read = "1";
					redSpot.setVisibility(View.GONE);
					if("1".equals(info.show_status)){
						quitCircleChat(info,2,agreeBtn,refuseBtn,reqReason,btnLayout);
					}else if("2".equals(info.show_status)){
						setApplyQuanChatStatus(info,2,agreeBtn,refuseBtn,reqReason,btnLayout);
					}
				}
			}
		});
		
	}

	
    /**
     * 圈圈请求加入加群
     * @param info         自身圈圈数据
     * @param status       1： 同意， 2：拒绝
     */
	private void setApplyQuanChatStatus(final CircleMessageInfo info,final int status ,final View agreeBtn,final View refuseBtn, final TextView reqReason,final LinearLayout btnLayout){
    	// The dialog is shown on the calling thread and dismissed in the posted runnable, after
    	// the network call has returned.
    	mDialog.show();
    	new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("user_id", Configure.getLoginUid());//圈主
					postJson.put("checked_uid", info.user_id);//请求者
					postJson.put("status", status);
					postJson.put("unique_key", info.unique_key);
					postJson.put("record_id", info.record_id);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	final ResultMessageV2 result = ServiceUtils.setApplyQuanChatStatus(postJson);
		    	
		    	mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mDialog.dismiss();
						setApplyQuanChatStatusResult(result,status,info,agreeBtn,refuseBtn,reqReason,btnLayout);
					}
				});
			}
		}).start();
    }
	/**
	 * 圈圈群成员审核
	 */
    private void setApplyQuanChatStatusResult(ResultMessageV2 result,int status ,CircleMessageInfo info,View agreeBtn,View refuseBtn, TextView reqReason,LinearLayout btnLayout){
    	
    	// A null result is reported as a network error, and a non-zero code shows the server's
    	// msg. On code 0 the row switches to its status text: the button row's top margin becomes
    	// 8, both buttons are hidden and the reason text is shown.
    	if(result != null){
    		if(result.code == 0){
    			
    			RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams)btnLayout.getLayoutParams();
    			rParams.topMargin = Utils.getRealPixel(8);
    			btnLayout.setLayoutParams(rParams);
    			
    			if(status == 1){
    				info.show_status = "0";
    				info.req_reason = "已通过";
    				reqReason.setVisibility(View.VISIBLE);
    				reqReason.setText(info.req_reason);
    				agreeBtn.setVisibility(View.GONE);
    				refuseBtn.setVisibility(View.GONE);
    				
    				DialogUtils.showShortToast(getContext(), "已通过", Toast.LENGTH_SHORT, 1);
    			}else if(status == 2){
    				info.show_status = "0";
    				info.req_reason = "已拒绝";
    				reqReason.setVisibility(View.VISIBLE);
    				reqReason.setText(info.req_reason);
    				agreeBtn.setVisibility(View.GONE);
    				refuseBtn.setVisibility(View.GONE);
    				
    				DialogUtils.showShortToast(getContext(), "已拒绝", Toast.LENGTH_SHORT, 1);
    			}
    			
    		}else{
    			DialogUtils.showShortToast(getContext(), result.msg, Toast.LENGTH_SHORT, 0);
    		}
    	}else{
    		DialogUtils.showShortToast(getContext(), "网络错误，请检查网络", Toast.LENGTH_SHORT, 0);
    	}
    }
	
	
	
	/**
	 * state uses 1 for agree and 2 for refuse, the same values as status above, and is sent to
	 * setJoinQuanChatStatus instead of the review endpoint.
	 */
	private void quitCircleChat(final CircleMessageInfo info,final int state,final View agreeBtn,final View refuseBtn, final TextView reqReason,final LinearLayout btnLayout){
    	mDialog.show();
    	
    	new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					// 1 - 同意，2 - 拒绝
					postJson.put("user_id", Configure.getLoginUid());
					postJson.put("status", state);
					postJson.put("unique_key", info.unique_key);
					postJson.put("record_id", info.record_id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
		    	final CircleChatInfo result = ServiceUtils.setJoinQuanChatStatus(postJson);
		    	mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mDialog.dismiss();
						setQuitResult(result,state,info,agreeBtn,refuseBtn,reqReason,btnLayout);
					}
				});
			}
		}).start();
    	
    }
	
	private void setQuitResult(CircleChatInfo result, int state,final CircleMessageInfo info,View agreeBtn,View refuseBtn, TextView reqReason,LinearLayout btnLayout) {
		if (result != null) {

			// A successful agree also sets jump to 1, which lets clickIcon open this group chat
			// later. It then refreshes the group list and joins the chat using the ids and title
			// returned by the server.
			if (state == 1) {// 同意
				if (0 == result.code) {
					RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams)btnLayout.getLayoutParams();
	    			rParams.topMargin = Utils.getRealPixel(8);
	    			btnLayout.setLayoutParams(rParams);
	    			
					info.show_status = "0";
    				info.req_reason = "已同意";
    				info.jump = 1;
    				reqReason.setVisibility(View.VISIBLE);
    				reqReason.setText(info.req_reason);
    				agreeBtn.setVisibility(View.GONE);
    				refuseBtn.setVisibility(View.GONE);
    				DialogUtils.showShortToast(getContext(), "已同意", Toast.LENGTH_SHORT, 1);
					
					AppContext.updateSubGroupChat();

					AppContext.joinGroupChat(result.chat_id,
							result.quan_id, result.unique_key, result.title,
							result.quan_icon,false);
				} else {
					DialogUtils.showShortToast(getContext(), result.msg,
							Toast.LENGTH_SHORT, 0);
				}
			} else if (state == 2) {// 拒绝
				// A successful refuse updates only the status text and buttons; the button row
				// margin is left unchanged.
				if (0 == result.code) {
				
					info.show_status = "0";
    				info.req_reason = "已拒绝";
    				reqReason.setVisibility(View.VISIBLE);
    				reqReason.setText(info.req_reason);
    				agreeBtn.setVisibility(View.GONE);
    				refuseBtn.setVisibility(View.GONE);
    				DialogUtils.showShortToast(getContext(), "已拒绝", Toast.LENGTH_SHORT, 1);
					
				} else {
					DialogUtils.showShortToast(getContext(), result.msg,
							Toast.LENGTH_SHORT, 0);
				}
			}

		} else {
			DialogUtils.showShortToast(getContext(), "网络错误，请检查网络",
					Toast.LENGTH_SHORT, 0);
		}
	}
	
	

private View.OnClickListener mOnClickListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
       // Finishing edit mode hides the checkboxes and the delete bar. Forcing isSelectAll to false
       // before setSelectAll sends it down the clear-all branch, which resets every isSelect to 0
       // and the label to "全选".
       if(v == mComplete){
    	    invisiCheck();
    	    invisiBarView();
   	     	isSelectAll = false;
		    setSelectAll();//退出编辑选中状态，选中全部为0   
		    
		 }else if(v == mSelectAll){
		   
		   setSelectAll();//全选状态
		   
		 }else if(v == mDelete){
			 if(isdelflag){
			    DialogUtils.showCustomManagerDialog(getContext(), "", "确定删除选中项？", new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						deleteMsg();
					}
				});
			 }
		 }else if(v == back){
			 AppContext.back();
		 }else if(v == mEditBtn){
			 
			 // Hiding the edit bar with hidebar while flag is true makes the animation callback
			 // show the delete bar and panel.
			 flag = true;
			 isvisi = true; //编辑全选框展现
			 visiCheck();  //显示选择框
			 
			 editBarLayout.startAnimation(hidebar);
			 editBarLayout.setVisibility(View.INVISIBLE);
			
		 }
		
	}
};


    private void getData(){
    	// The lock is taken on the main thread before the worker starts, so a second pull-up
    	// during a request does nothing.
    	if(lock){			
		lock = false;
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject postJson = new JSONObject();
					postJson.put("user_id", Configure.getLoginUid());
					postJson.put("page", page);
					postJson.put("page_size", PAGE_SIZE);
					// isfresh selects the cursor: first_id for a refresh from the top, otherwise
					// last_id for the next page.
					if(isfresh){
						postJson.put("first_id", first_id);
					}else{
						postJson.put("last_id", last_id);
					}
					final CircleMessageDatas resultInfo = ServiceUtils.quanSmsList(postJson);

					// The result is posted only after a 300 ms pause, so the loading footer stays
					// visible at least that long.
					Thread.sleep(300);
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							setResultInfo(resultInfo);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();
			
    }
}

	private void setResultInfo(CircleMessageDatas resultInfo) {
		
		// The lock is released and the footer stopped first, so even an empty or null response
		// allows the next pull-up.
		lock = true;	
		mListview.refreshFinish();
		if (resultInfo != null && resultInfo.infos != null && resultInfo.infos.size() > 0) {
			page++;
			mEditBtn.setVisibility(View.VISIBLE);

			for (CircleMessageInfo inviteInfo : resultInfo.infos) {
				// New rows follow the current mode: they arrive selected when everything is
				// already selected, and with checkboxes shown while editing.
				if (!isSelectAll) { //已全选
		           inviteInfo.isSelect = 1;//默认加载选中元素
				}
				
				if (isvisi) { // 编辑状态下显示选择框
			       inviteInfo.visicheck = 1;
                }
				last_id = inviteInfo.notice_id;
				
			}
			// Marks circle notices as read through the shared notification helper each time a page
			// loads.
			NotificationDataUtils.getInstance().setCircleNoticeRead();

			infos.addAll(resultInfo.infos);
			mAdapter.notifyDataSetChanged();
			
			// For example, a page of 12 items is fewer than 20, so paging stops without another
			// request.
			if (resultInfo.infos.size() < PAGE_SIZE) {
				mListview.setHasMore(false);
			}
		} else {
			mListview.setHasMore(false);
		}
	}
	
	
	private void deleteMsg(){
		final String notice_ids = getCheckedNoticeId();
		// An empty id string means nothing is checked, so no request is made.
		if(!TextUtils.isEmpty(notice_ids)){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject postJson = new JSONObject();
						// When every row is selected (isSelectAll false), the request sends type
						// "quan" instead of the id list.
						if(!isSelectAll){
						   postJson.put("type", "quan");
						}else{
							postJson.put("notice_ids", notice_ids);
						}
						
						final PageDataInfo.ResultMessageV2 setResult = ServiceUtils.delNotice(postJson);
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								setDelNoticeResult(setResult);
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	private void setDelNoticeResult(PageDataInfo.ResultMessageV2 result){
		if (result != null) {
			if (0 == result.code) {
				
				if(mAdapter != null && mAdapter.datas != null && mAdapter.datas.size() > 0){
					// Selected rows are first collected into a separate list and removed
					// afterwards, so the loop never changes the list it is iterating over.
					List<CircleMessageInfo> datas = new ArrayList<CircleMessageInfo>();
					for(CircleMessageInfo info: mAdapter.datas ){
						if(info.isSelect == 1){
							datas.add(info);
						}
					}
					if(datas.size() > 0){
						for(int i = 0;i < datas.size();i++){
							mAdapter.datas.remove(datas.get(i));
						}
					}
					mAdapter.notifyDataSetChanged();
				}
				
				DialogUtils.showShortToast(getContext(), "删除成功", 0, 1);
				
				// After deleting everything, the edit button is hidden and the page leaves edit
				// mode.
				if (!isSelectAll) {
					
					mEditBtn.setVisibility(View.GONE);
					
					invisiBarView();
				}
			}else{
				if(!TextUtils.isEmpty(result.msg)){
					DialogUtils.showShortToast(getContext(), result.msg, 0, 0);
				}else{
					DialogUtils.showShortToast(getContext(), "网络错误，请检查网络", 0, 0);
				}
			}
    	}else {
    		DialogUtils.showShortToast(getContext(), "网络错误，请检查网络", 0, 0);
		}
		
	}
	
	/**
	 * Joins the notice_id of each selected row with commas and drops the trailing comma, so ids 5
	 * and 9 give "5,9" and no selection gives "".
	 */
	private String getCheckedNoticeId(){
		String notice_ids = "";
		if(mAdapter != null && mAdapter.datas != null && mAdapter.datas.size() > 0){
			
			for(int i = 0;i < mAdapter.datas.size();i++){
				if(mAdapter.datas.get(i).isSelect == 1){
					notice_ids = notice_ids + mAdapter.datas.get(i).notice_id + ",";
				}
			}
			if(notice_ids.endsWith(",")){
				notice_ids = notice_ids.substring(0, notice_ids.length() - 1);
			}
		}
		return notice_ids;
	}
	
	/**
	 * true gives the delete label and icon their active selector resources; false uses a fixed
	 * half-transparent colour and the alternate icon to mark delete as unavailable.
	 */
	private void changeDelTv(boolean isSelect){
		if(isSelect){
			ColorStateList colorStateList = getResources().getColorStateList(R.color.textview_red_selector3);
			delTV.setTextColor(colorStateList);
			delIV.setImageResource(R.drawable.circle_message_delete_seletor);
		}else{
			delTV.setTextColor(0x80ff6666);
			delIV.setImageResource(R.drawable.circle_msg_del_icon_hover);
		}
	}

}

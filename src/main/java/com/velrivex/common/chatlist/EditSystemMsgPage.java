/*
 * Shows the signed-in user's system messages in a pull-up paged list, with an edit mode for
 * selecting and deleting them. A pull-up starts getSystemSmsList on a worker thread, and its
 * result is posted back through mHandler to setSystemSmsList, which appends to the list handed to
 * the adapter. The edit button and the complete button swap the top bars through hidebar's end
 * listener, which reads flag to pick which bar and panel slide in. Selection is tracked by
 * isSelectAll and isdelflag, which setSelectAll, the item check callbacks and deleteMsg all read
 * and update.
 */
package com.velrivex.common.chatlist;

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

import com.velrivex.common.circle.CustomAnimationListener;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑系统消息页面
 */
public class EditSystemMsgPage extends BasePage {

	private RelativeLayout barlayout01;
	private RelativeLayout barlayout02;
	private RelativeLayout deleteLayout;
	private ImageView back;
	private ImageView delIV;
	private TextView delTV;
	private TextView edit;
	private MergeAdapter mMergeAdapter;

	private TextView mSelectAll;
	private TextView mComplete;
	private LinearLayout mDelete;

	private PullupRefreshListview mListview;
	private EditSystemSmgAdater mAdater;
	/**
	 * Backing list handed to the adapter at construction; setSystemSmsList appends each loaded
	 * batch here.
	 */
	private List<PageDataInfo.SystemMsgInfo> infos = new ArrayList<PageDataInfo.SystemMsgInfo>();
	/**
	 * Sent as page_size, and also compared with the total loaded count to stop paging early.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Starts at 1 and is incremented only after a non-empty batch arrives.
	 */
	private int page = 1;
	/**
	 * Created on the constructing thread, so posted runnables run there and can touch views.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Inverted meaning: true means not every item is selected and the button offers select-all;
	 * false means every item is selected, which deleteMsg treats as "delete all".
	 */
	private boolean isSelectAll = true;
	/**
	 * True while at least one item is selected; the delete click does nothing while it is false.
	 */
	private boolean isdelflag = false;
	/**
	 * Read by hidebar's end listener: true slides in the edit bar and delete panel, false slides
	 * the normal bar back.
	 */
	private boolean flag=true;
	/**
	 * When true, newly loaded items get their checkbox shown so they match the rows already in
	 * edit mode.
	 */
	private boolean isvisi=false;
	/**
	 * When true, requests send first_id instead of last_id.
	 */
	private boolean isfresh = false;
	private String first_id = "0";
	/**
	 * 分页开始的消息 id；下拉刷新获取新的消息列表；上拉获取旧消息列表
	 */
	private String last_id = "0";
	private Animation showAction;
	private Animation hideAction;
	private Animation showbar;
	private Animation hidebar;
    private CustomAnimationListener mAnimationListener;

	public EditSystemMsgPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public EditSystemMsgPage(Context context) {
		this(context, null);
	}

	public EditSystemMsgPage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Order matters: initView adds views to mMergeAdapter and creates mAdater, and initListener
	 * then registers on mAdater.
	 */
	private void init(Context context) {
		mMergeAdapter = new MergeAdapter();
		setBackgroundColor(0xfff0f0f0);
		initView(context);
		initListener(context);
	}

	private void initView(Context context) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout mLayout = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.edit_system_msg_layout, null);
		addView(mLayout, params);
		mSelectAll = (TextView) mLayout
				.findViewById(R.id.edit_system_msg_selectall);
		mComplete = (TextView) mLayout
				.findViewById(R.id.edit_system_msg_complete);
		mDelete = (LinearLayout) mLayout.findViewById(R.id.system_msg_delete);

		mListview = (PullupRefreshListview) mLayout
				.findViewById(R.id.edit_system_msg_list);

		delIV = (ImageView) mLayout.findViewById(R.id.edit_system_msg_del_iv);
		delTV = (TextView) mLayout.findViewById(R.id.edit_system_msg_del_tv);
		back = (ImageView) mLayout.findViewById(R.id.system_message_back);
		edit = (TextView) mLayout.findViewById(R.id.system_message_edit);
		edit.setVisibility(View.GONE);
		 barlayout02=(RelativeLayout) mLayout.findViewById(R.id.edit_system_barlayout);
		 barlayout01=(RelativeLayout) mLayout.findViewById(R.id.edit_circle_msg_barlayout);
		 deleteLayout=(RelativeLayout) mLayout.findViewById(R.id.edit_system_msg_delete_layout);
		 deleteLayout.setVisibility(View.GONE);
		mSelectAll.setOnClickListener(mOnClickListener);
		mComplete.setOnClickListener(mOnClickListener);
		mDelete.setOnClickListener(mOnClickListener);
		edit.setOnClickListener(mOnClickListener);
		back.setOnClickListener(mOnClickListener);
		// A spacer row 88 units high, scaled through Utils.getRealPixel2, is added before the
		// adapter so real rows start below it.
		AbsListView.LayoutParams lparams = new AbsListView.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(88));
		View line = new View(context);
		line.setBackgroundColor(0xfff0f0f0);
		line.setLayoutParams(lparams);
		mMergeAdapter.addView(line);
		mAdater = new EditSystemSmgAdater(context, infos);
		mMergeAdapter.addAdapter(mAdater);
		mListview.setAdapter(mMergeAdapter);
		
		// Slides the delete panel up from one own-height below its place; fillAfter keeps it at
		// the end position.
		showAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0);
		showAction.setDuration(200);
		
		// Slides the delete panel down by its own height when edit mode ends.
		hideAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1);
		hideAction.setDuration(250);
		showAction.setFillAfter(true);
		 
		
		// Bars enter from one own-height above and leave upward by the same amount.
		showbar=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,
				Animation.RELATIVE_TO_SELF,0,
				Animation.RELATIVE_TO_SELF,-1,
				Animation.RELATIVE_TO_SELF,0);
		
		showbar.setDuration(250);
		hidebar=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,
				Animation.RELATIVE_TO_SELF,0,
				Animation.RELATIVE_TO_SELF,0,
				Animation.RELATIVE_TO_SELF,-1);
				hidebar.setDuration(250);
	    showbar.setFillAfter(true);
	    // Bar swapping waits until the outgoing bar has finished sliding up, so the two bars never
	    // animate over each other.
	    mAnimationListener=new CustomAnimationListener();
	    hidebar.setAnimationListener(mAnimationListener);
	    mAnimationListener.setMyAnimListener(new CustomAnimationListener.MyAnimListener() {
			@Override
			public void animEnd(Animation data) {
				 if(flag){
					 barlayout02.startAnimation(showbar);
					 barlayout02.setVisibility(View.VISIBLE);
					 deleteLayout.startAnimation(showAction);
					 deleteLayout.setVisibility(View.VISIBLE);
				 }else{
					 barlayout01.startAnimation(showbar);
					 barlayout01.setVisibility(View.VISIBLE);
				 }
			}
		});
	}
	
	/**
	 * Leaves edit mode: flag=false makes hidebar's end listener bring back barlayout01, and
	 * isvisi=false keeps later loads checkbox-free.
	 */
	private void invisiBarView(){
		
		flag=false;
		isvisi=false;
	     deleteLayout.startAnimation(hideAction);
	     deleteLayout.setVisibility(View.GONE);
	     barlayout02.startAnimation(hidebar);
	     barlayout02.setVisibility(View.INVISIBLE);
	}
	/**
	 * Shows the checkbox on every loaded item; a null entry throws inside the try and is only
	 * logged, so the loop continues.
	 */
	private void visiCheck(){
		for (int i = 0; i < mAdater.infos.size(); i++) {
			try {
				mAdater.infos.get(i).visicheck = 1;
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			}
		
		}
		
		mAdater.notifyDataSetChanged();
	}
	private void invisiCheck(){
		for (int i = 0; i < mAdater.infos.size(); i++) {
			try {
				mAdater.infos.get(i).visicheck = 0;
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			}
		}
		mAdater.notifyDataSetChanged();
	}

	/**
	 * Dispatches by comparing the clicked view with each stored field.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mSelectAll) {
				setSelectAll();
			} else if (v == mComplete) {
				// Hides checkboxes and leaves edit mode, then forces isSelectAll to false so
				// setSelectAll takes its deselect branch and clears every selection, the button
				// text and the delete style.
				invisiCheck();
				invisiBarView();
				isSelectAll = false;
				setSelectAll();
			} else if (v == mDelete) {
				// Deletion runs only from the dialog's confirm callback.
				if (isdelflag) {
					DialogUtils.showCustomManagerDialog(getContext(), "", "确定删除选中项？",  new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							deleteMsg();
						}
					});
					}

			} else if (v == back) {
				AppContext.back();
			} else if (v == edit) {
				// flag=true makes hidebar's end listener show the edit bar and delete panel once
				// barlayout01 has slid away.
				flag=true;
				isvisi=true;
				visiCheck();
				barlayout01.startAnimation(hidebar);
				barlayout01.setVisibility(View.INVISIBLE);
			}

		}
	};

	/**
	 * Written by the worker thread in getSystemSmsList and read by the runnable it posts.
	 */
	List<PageDataInfo.SystemMsgInfo> datas = null;

	private void initListener(Context context) {
		mListview
				.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
					@Override
					public void onPullupRefresh() {
						getSystemSmsList();
						mListview.isLoadingMore();
					}
				});

		mAdater.setOnclickEditSystemItemListener(new EditSystemSmgAdater.OnclickEditSystemItemListener() {

			@Override
			public void onClickItem(View view, PageDataInfo.SystemMsgInfo info) {
				// Hides the view the adapter passes in and marks the message read locally only.
				view.setVisibility(View.GONE);
				info.is_read = "1";
			}

			@Override
			public void isCheck(PageDataInfo.SystemMsgInfo info) {
				info.isSelect = 1;
				boolean flag = false;
				isdelflag = true;
				changeDelTv(true);
				for (int i = 0; i < mAdater.infos.size(); i++) {
					try {
						PageDataInfo.SystemMsgInfo tagInfo = mAdater.infos.get(i);
						if (tagInfo.isSelect == 0) {
							isSelectAll = true;
							mSelectAll.setText("全选");
							flag = true;
							break;
						}
					} catch (NullPointerException e1) {
						e1.printStackTrace();
					}
				}
				if (!flag) {
					isSelectAll = false;
					mSelectAll.setText("取消全选");
				}
			}

			@Override
			public void isNotCheck(PageDataInfo.SystemMsgInfo info) {

				info.isSelect = 0;
				isSelectAll = true;
				mSelectAll.setText("全选");
				boolean flag = false;
				for (int i = 0; i < mAdater.infos.size(); i++) {
					try {
						PageDataInfo.SystemMsgInfo tagInfo = mAdater.infos.get(i);
						if (tagInfo.isSelect == 1) {
							isdelflag = true;
							flag = true;
							changeDelTv(true);
							break;
						}
					} catch (NullPointerException e1) {
						e1.printStackTrace();
					}
				}
				if (!flag) {
					isdelflag = false;
					changeDelTv(false);
				}
			}
		});
	}


	/**
	 * Runs the request off the main thread; the 200 ms pause lets the refresh animation show
	 * before results are posted back. Any exception is logged and nothing is posted.
	 */
	private void getSystemSmsList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("user_id", Configure.getLoginUid());
					postJson.put("page", page);
					postJson.put("page_size", PAGE_SIZE);
					 if (isfresh) {
					  postJson.put("first_id", first_id); } else { postJson.put("last_id",
					  last_id); }
					datas = ServiceUtils.getSystemMsg(postJson);

					Thread.currentThread().sleep(200);// 加200毫秒的延迟，为了显示刷新动画
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							setSystemSmsList(datas);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Runs on the main thread. A null or empty batch ends paging. Otherwise each item inherits the
	 * current mode, so rows loaded while everything is selected arrive selected, and last_id ends
	 * as the last item's notice_id for the next pull.
	 */
	private void setSystemSmsList(List<PageDataInfo.SystemMsgInfo> datas) {
		mListview.refreshFinish();
		if (datas == null || datas.size() <= 0) {
			mListview.setHasMore(false);
			return;
		} else if (datas != null && datas.size() > 0) {
			page++;
			for (PageDataInfo.SystemMsgInfo inviteInfo : datas) {
				if (!isSelectAll) {
					inviteInfo.isSelect = 1;
				}
				
				if(isvisi){
					inviteInfo.visicheck = 1;
				}
				last_id=inviteInfo.notice_id;
			}
			NotificationDataUtils.getInstance().setSystemRead();

			edit.setVisibility(View.VISIBLE);
			infos.addAll(datas);
			mAdater.notifyDataSetChanged();
			
			// Compares the total loaded, not the batch: a first batch of 7 stops paging, but a
			// short batch after 10 are loaded does not, and the next empty response stops it
			// instead.
			if (infos.size() < PAGE_SIZE) {
				mListview.setHasMore(false);			
			}
		}
	}

	/**
	 * Ids are collected on the main thread before the worker starts; with nothing selected no
	 * request is made. When every item is selected the request sends type "sys" instead of the id
	 * list; only JSONException is caught.
	 */
	private void deleteMsg() {
		final String notice_ids = getCheckedNoticeId();
		if (!TextUtils.isEmpty(notice_ids)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject postJson = new JSONObject();
						if (isSelectAll == false) {
							postJson.put("type", "sys");
						} else {
							postJson.put("notice_ids", notice_ids);
						}
						final PageDataInfo.ResultMessageV2 setResult = ServiceUtils
								.delNotice(postJson);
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

	/**
	 * On code 0, selected items are first gathered into a separate list and then removed, so
	 * mAdater.infos is never modified while it is being iterated; this local infos shadows the
	 * field.
	 */
	private void setDelNoticeResult(PageDataInfo.ResultMessageV2 result) {
		if (result != null) {// 获取网络数据成功
			if (result.code == 0) {
				if (mAdater != null && mAdater.infos != null
						&& mAdater.infos.size() > 0) {
					List<PageDataInfo.SystemMsgInfo> infos = new ArrayList<PageDataInfo.SystemMsgInfo>();
					for (PageDataInfo.SystemMsgInfo info : mAdater.infos) {
						if (info.isSelect == 1) {
							infos.add(info);
						}
					}
					if (infos.size() > 0) {
						for (int i = 0; i < infos.size(); i++) {
							mAdater.infos.remove(infos.get(i));
						}
					}
					mAdater.notifyDataSetChanged();
				}
				DialogUtils.showShortToast(getContext(), "删除成功", 0,
						1);
				// When everything was selected, the edit button is hidden and edit mode ends.
				if (!isSelectAll)// 全选删除后退出编辑状态
				{
					edit.setVisibility(View.GONE);
					invisiBarView();
				}

			} else if (!TextUtils.isEmpty(result.msg)) {
				DialogUtils.showShortToast(getContext(), result.msg, 0,
						0);
			} else {
				DialogUtils.showShortToast(getContext(), "网络错误，请检查网络",
						0, 0);
			}
		} else {
			DialogUtils.showShortToast(getContext(), "网络错误，请检查网络",
					0, 0);
		}
	}

	/**
	 * 设置全选
	 */
	private void setSelectAll() {
		// Does nothing on an empty list, so the button text and isdelflag stay unchanged there.
		if (mAdater != null && mAdater.infos != null && mAdater.infos.size() > 0) {
			if (isSelectAll) {
				for (int i = 0; i < mAdater.infos.size(); i++) {
					try {
						mAdater.infos.get(i).isSelect = 1;
					} catch (NullPointerException e1) {
						e1.printStackTrace();
					}
				}
				isSelectAll = false;
				mSelectAll.setText("取消全选");
				isdelflag = true;
				changeDelTv(true);
			} else {
				for (int j = 0; j < mAdater.infos.size(); j++) {
					try {
						mAdater.infos.get(j).isSelect = 0;
					} catch (NullPointerException e1) {
						e1.printStackTrace();
					}
				}
				isSelectAll = true;
				mSelectAll.setText("全选");
				isdelflag = false;
				changeDelTv(false);
			}
			mAdater.notifyDataSetChanged();
		}
	}

	/**
	 * 获取勾选的消息 id
	 */
	private String getCheckedNoticeId() {
		// Joins selected ids with commas and trims the trailing one: selected ids 12 and 15 give
		// "12,15,", then "12,15"; returns "" when nothing is selected.
		String notice_ids = "";
		if (mAdater != null && mAdater.infos != null
				&& mAdater.infos.size() > 0) {
			for (int i = 0; i < mAdater.infos.size(); i++) {
				if (mAdater.infos.get(i).isSelect == 1) {
					notice_ids += mAdater.infos.get(i).notice_id + ",";
				}
			}
			if (notice_ids.endsWith(",")) {
				notice_ids = notice_ids.substring(0, notice_ids.length() - 1);
			}
		}
		return notice_ids;
	}

	/**
	 * 切换删除按钮样式
	 */
	private void changeDelTv(boolean isSelect) {
		// True applies the selector color and drawable for an enabled delete; false applies a
		// fixed semi-transparent red and the hover icon.
		if (isSelect) {
			ColorStateList colorStateList = getResources().getColorStateList(
					R.color.textview_red_selector3);
			delTV.setTextColor(colorStateList);
			delIV.setImageResource(R.drawable.circle_message_delete_seletor);
		} else {
			delTV.setTextColor(0x80ff6666);
			delIV.setImageResource(R.drawable.circle_msg_del_icon_hover);
		}
	}

}

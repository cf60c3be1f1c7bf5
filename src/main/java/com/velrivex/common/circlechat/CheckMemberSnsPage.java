/*
 * Lets the user pick members to invite into a group chat from a paged list that loads more rows on
 * pull-up. getData fetches each page on a background thread and posts the result to setData on the
 * main thread, which appends rows to infos and reads the already-joined count from the first page.
 * The adapter's check callbacks keep checkedNum, allCheckedNum and checkedInfo in step, and they
 * set or clear the adapter's full flag against maxChecked, which starts at 200. The next button
 * joins the picked ids with commas. With a non-empty unique_key it sends an invite request;
 * otherwise it opens SetCircleChat with those ids. The search box opens a popup page that receives
 * checkedInfo and, when confirmed, replaces the selection and re-marks the loaded rows.
 */
package com.velrivex.common.circlechat;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.circle.CustomAnimationListener;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.serverapi.PageDataInfo;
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

public class CheckMemberSnsPage extends BasePage {

	private ImageView back;

	private TextView next ;

	private CheckMemberSnsAdapter adapter;

	/**
	 * Rows loaded so far. The adapter gets this same list, so setData appends to it and then calls
	 * notifyDataSetChanged.
	 */
	private List<PageDataInfo.CheckMemberSnsInfo> infos = new ArrayList<PageDataInfo.CheckMemberSnsInfo>();
	
	/**
	 * Picked members, including ones picked on the search page that may not be loaded into infos.
	 * A confirmed search replaces the whole list.
	 */
	private List<PageDataInfo.CheckMemberSnsInfo> checkedInfo = new ArrayList<>();

	private PullupRefreshListview mListView;

	private LinearLayout mSearchLayout;
	
	private RelativeLayout mBarLayout;

	/**
	 * Next page to request. It starts at 1 and only advances when a page comes back with rows.
	 */
	private int mPage = 1;

	private final static int PAGE_SIZE = 20;

	private int quan_id = 0;

	/**
	 * A non-empty unique_key puts the page in invite mode: requests send it instead of quan_id,
	 * and the next button sends an invite.
	 */
	private String unique_key = "";

	private Handler mHandler = new Handler();
	
	/**
	 * Joined count from the first page. It is added to checkedNum so the counter includes members
	 * already in the chat.
	 */
	private int mhasJionMemberSize = 0;
	
	private int checkedNum = 0;

	/**
	 * Always set to mhasJionMemberSize + checkedNum and shown as "(total/max)".
	 */
	private int allCheckedNum = 0;
	
	private int maxChecked = 200;

	private TextView snsNumTV;

	private ProgressDialog mDialog;

	private SetCircleChat setCircleChat;

	private boolean isCreated= false;

	/**
	 * The other two constructors chain here, so init runs exactly once per instance.
	 */
	public CheckMemberSnsPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CheckMemberSnsPage(Context context) {
		this(context, null);
	}

	public CheckMemberSnsPage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The progress dialog is built once here and reused by each inviteChatMember call.
	 */
	private void init(Context context) {
		mDialog = new ProgressDialog(context);
		mDialog.setIcon(R.drawable.progressbar_anim_dark);
		mDialog.setCancelable(true);
		mDialog.setMessage("请稍后.....");
		this.setBackgroundColor(0xfff0f0f0);
		initView(context);
		initListener(context);
	}

	private void initView(Context context) {
		// Returning true consumes touches that no child handles, so they are not passed on to
		// anything behind this page.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.check_member_sns_layout, null);
		addView(layout, params);

		back = (ImageView) layout.findViewById(R.id.back);
		next = (TextView) layout.findViewById(R.id.next);
		mSearchLayout = (LinearLayout) layout.findViewById(R.id.check_page_search);
		mBarLayout = (RelativeLayout) layout.findViewById(R.id.circle_check_bar);
		mListView = (PullupRefreshListview) layout.findViewById(R.id.check_member_list);
		snsNumTV = (TextView) layout.findViewById(R.id.check_member_num);

		mListView.setDivider(null);
		adapter = new CheckMemberSnsAdapter(context, infos);
		mListView.setAdapter(adapter);

		next.setOnClickListener(mOnclickListener);
		back.setOnClickListener(mOnclickListener);
		mSearchLayout.setOnClickListener(mOnclickListener);
	}

	private void initListener(Context context) {

		mListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {

			@Override
			public void onPullupRefresh() {
				// getData returns at once, because loading runs on its own thread and later
				// reaches setData through mHandler.
				getData();
				mListView.isLoadingMore();
			}
		});

		adapter.setCheckSwitchListener(new CheckMemberSnsAdapter.CheckSwitchListener() {

			@Override
			public void isChecked(PageDataInfo.CheckMemberSnsInfo info) {
				info.checked = 1;
				Log.i("lwjtag", "isChecked");
				checkedNum ++;
				if (allCheckedNum >= maxChecked){
					adapter.isFullCheched = true;
					adapter.notifyDataSetChanged();
				}
				allCheckedNum = mhasJionMemberSize + checkedNum;
				snsNumTV.setText("(" + allCheckedNum+ "/" + maxChecked + ")");
				if (!checkedInfo.contains(info)){
					checkedInfo.add(info);
				}

			}

			@Override
			public void isNotCheck(final PageDataInfo.CheckMemberSnsInfo info) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (checkedInfo.size()>0){
							PageDataInfo.CheckMemberSnsInfo target = info;
							PageDataInfo.CheckMemberSnsInfo found = null;
							for (PageDataInfo.CheckMemberSnsInfo cInfo: checkedInfo){
								if (cInfo.user_id.equals(target.user_id)){
									found = cInfo;
								}
							}
							if (found != null){
								checkedInfo.remove(found);
							}

						}
					}
				}).start();
				info.checked = 0;
				Log.i("lwjtag", "isNotCheck");
				checkedNum --;
				//当前没有填满，并且剩余名额是1个
				if (allCheckedNum < maxChecked && (maxChecked - allCheckedNum) == 1){
					adapter.isFullCheched = false;
					adapter.notifyDataSetChanged();
				}
				allCheckedNum = mhasJionMemberSize + checkedNum;
				snsNumTV.setText("(" + allCheckedNum+ "/" + maxChecked + ")");
			}
		});
	}
	private OnClickListener mOnclickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches on view identity: next builds and sends the selection, back leaves, and
			// the search box opens the search popup.
			if (v == next) {
				Utils.hideInput(AppContext.activity());
				String ids = "";
				// Checked rows in infos contribute, followed by picks in checkedInfo that are not
				// loaded into infos. Members with join == 1 and identify >= 1 are skipped. The
				// result is comma-joined, for example "3,7,9" once the trailing comma is trimmed.
				if((infos != null && infos.size() > 0) || checkedInfo.size() > 0){
					for (PageDataInfo.CheckMemberSnsInfo info:infos){
						if ((info.join == 1 && info.identify >=1)){
							continue;
						}
						if (info.checked == 1){
							ids += info.user_id + ",";
						}
					}
					for (PageDataInfo.CheckMemberSnsInfo cInfo : checkedInfo){
						if ((cInfo.join == 1 && cInfo.identify >=1)){
							continue;
						}
						// Picks whose user_id is already in infos are skipped here, because the
						// first loop has already added them if they were checked. Each user
						// therefore appears once.
						boolean loaded = false;
						for (PageDataInfo.CheckMemberSnsInfo info:infos){
							if (info.user_id.equals(cInfo.user_id)){
								loaded = true;
							}
						}
						if (!loaded){
							ids += cInfo.user_id + ",";
						}
					}
					if (ids.endsWith(",")){
						ids = ids.substring(0, ids.length() - 1);
					}
				}
				if (!TextUtils.isEmpty(unique_key)){
					// In invite mode an empty selection does nothing, so no request is sent.
					if (!TextUtils.isEmpty(ids)){
						inviteChatMember(ids);
					}
				}else {
					// Outside invite mode, SetCircleChat is stacked full-size over this page,
					// given quan_id and the ids (which may be empty), and slid in.
					RelativeLayout.LayoutParams prams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					setCircleChat = new SetCircleChat(getContext());
					addView(setCircleChat, prams);
					setCircleChat.setPara("",quan_id,ids);

					TranslateAnimation animation = Utils.doInAnimation();
					setCircleChat.startAnimation(animation);
				}
			} else if (v == back) {
				AppContext.back();
			} else if (v == mSearchLayout) {
				IPage page = PageLoader.loadPage(PageLoader.PAGE_SEARCH_SUSER, getContext());
				AppContext.popup(page);
				// The search page receives checkedInfo itself, so it starts from the current
				// selection.
				page.callMethod("getParams", quan_id, unique_key,checkedInfo);
				page.callMethod("setSearchUserListener", new SearchUser.SearchUserListener() {
					@Override
					public void closeSearch(ArrayList<PageDataInfo.CheckMemberSnsInfo> selecteInfos, boolean isCancle) {
						if (!isCancle){
							// A confirmed search replaces the selection outright, and checkedNum
							// is reset from its size rather than adjusted.
							checkedInfo = selecteInfos;
							checkedNum = selecteInfos.size();
							allCheckedNum = mhasJionMemberSize + checkedNum;
							snsNumTV.setText("(" + allCheckedNum+ "/" + maxChecked + ")");

							// Each loaded row is cleared and then re-flagged if its user_id is
							// among the new picks. The refresh is posted through mHandler so the
							// adapter is notified on the main thread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									if (infos.size() > 0){
										for (PageDataInfo.CheckMemberSnsInfo info: infos){
											info.checked = 0;
											if (checkedInfo.size() > 0){
												for (PageDataInfo.CheckMemberSnsInfo selectInfo: checkedInfo){
													if (info.user_id.equals(selectInfo.user_id)){
														info.checked  = 1;
													}
												}
											}
										}
									}
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											adapter.notifyDataSetChanged();
										}
									});
								}
							}).start();
						}
						// Runs on both cancel and confirm, which undoes the slide started by
						// doUpAni.
						doDownAni();
					}
				});
				doUpAni();
			}
		}
	};

	public SetCircleChat getSetCircleChat() {
		return setCircleChat;
	}

	/**
	 * Requests page mPage with PAGE_SIZE rows. It sends unique_key when that is set and quan_id
	 * otherwise, then hands the result (which may be null) to setData on the main thread.
	 */
	public void getData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("user_id", Configure.getLoginUid());
					postJson.put("page", mPage);
					postJson.put("page_size", PAGE_SIZE);
					if (!TextUtils.isEmpty(unique_key)){
						postJson.put("unique_key",unique_key);
					}else {
						postJson.put("quan_id", quan_id);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final PageDataInfo.InviteMemberDatas data = ServiceUtils.getInviteMemberList(postJson);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setData(data);
					}
				});
			}
		}).start();
	}

	/**
	 * A null or empty result stops further loading without advancing mPage. A page shorter than
	 * PAGE_SIZE is treated as the last: for example, 13 rows are appended, mPage advances, and
	 * setHasMore(false) is called.
	 */
	private void setData(PageDataInfo.InviteMemberDatas data){
		mListView.refreshFinish();
		if (data == null || data.inviteInfos == null || data.inviteInfos.size() <= 0){
			mListView.setHasMore(false);
			return;
		}
		if (mPage == 1){
			mhasJionMemberSize = data.jionNum;
			allCheckedNum = mhasJionMemberSize + checkedNum;
			snsNumTV.setText("(" + allCheckedNum+ "/" + maxChecked + ")");
		}
		mPage++;
		infos.addAll(data.inviteInfos);
		adapter.notifyDataSetChanged();
		if (data.inviteInfos.size() < PAGE_SIZE){
			mListView.setHasMore(false);
		}
	}

	/**
	 * The dialog is shown before the worker starts and dismissed on the main thread before the
	 * result is handled.
	 */
	private void inviteChatMember(final String ids){
		mDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("user_id", Configure.getLoginUid());
					postJson.put("user_ids", ids);
					postJson.put("unique_key",unique_key);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				final PageDataInfo.ResultMessageV2 resultMessageV2 = ServiceUtils.inviteChatMember(postJson);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mDialog.dismiss();
						inviteChatMemberResult(resultMessageV2);
					}
				});
			}
		}).start();
	}

	/**
	 * Code 0 shows a success toast and closes this page. Any other code shows the server's msg. A
	 * null result is reported as a network error.
	 */
	private void inviteChatMemberResult(PageDataInfo.ResultMessageV2 resultMessageV2){
		if (resultMessageV2 != null){
			if (resultMessageV2.code == 0){
				DialogUtils.showShortToast(getContext(), "邀请成员成功", 0,1);
				AppContext.close(this);
			}else {
				DialogUtils.showShortToast(getContext(), resultMessageV2.msg, 0,0);
			}
		}else {
			DialogUtils.showShortToast(getContext(), "网络错误，请检查网络", 0,0);
		}
	}

	private void  setSnsNumTVVisibility(boolean isCreated){
		if (isCreated){
			snsNumTV.setVisibility(VISIBLE);
		}else {
			snsNumTV.setVisibility(GONE);
		}
	}

	/**
	 * Delegates with a joined size of 0, then records isCreated, which decides whether the counter
	 * is shown.
	 */
	public void getCircleId(int circleId,String unique_key,boolean isCreated){
		getCircleId(circleId,unique_key,0,isCreated);
		this.isCreated = isCreated;
		setSnsNumTVVisibility(isCreated);
	}

	/**
	 * Stores the circle id and key, switches the next label in invite mode, and sets the adapter's
	 * full flag from the current total against maxChecked.
	 */
	public void getCircleId(int circleId,String unique_key,int jionMemberSize,boolean isCreated){
		quan_id = circleId;
		this.unique_key = unique_key;
		if (!TextUtils.isEmpty(unique_key)){
			next.setText("邀请");
		}
		if (allCheckedNum < maxChecked){
			adapter.isFullCheched = false;
		}else {
			adapter.isFullCheched = true;
		}
		setSnsNumTVVisibility(isCreated);
	}

	/**
	 * Fixes the list at a scaled height of 1280, then slides the list, the search box and the bar
	 * up by 96 scaled pixels. setFillAfter keeps them at the moved position.
	 */
	private void doUpAni(){
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mListView.getLayoutParams();
		params.height = Utils.getRealPixel2(1280);
		mListView.setLayoutParams(params);

		TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -Utils.getRealPixel2(96));
		animation.setDuration(300L);
		animation.setFillAfter(true);
		mListView.startAnimation(animation);
		mSearchLayout.startAnimation(animation);
		mBarLayout.startAnimation(animation);
	}

	/**
	 * Plays the reverse slide with one shared animation. When it ends, the list goes back to
	 * MATCH_PARENT, which undoes the fixed height set in doUpAni.
	 */
	private void doDownAni(){
		TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, -Utils.getRealPixel2(96), 0.0F);
		animation.setDuration(300L);
		animation.setFillAfter(true);
		mSearchLayout.startAnimation(animation);
		mListView.startAnimation(animation);
		mBarLayout.startAnimation(animation);
		CustomAnimationListener customAnimationListener = new CustomAnimationListener();
		animation.setAnimationListener(customAnimationListener);
		customAnimationListener.setMyAnimListener(new CustomAnimationListener.MyAnimListener() {
			@Override
			public void animEnd(Animation animation) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				mListView.setLayoutParams(params);
			}
		});
	}
}

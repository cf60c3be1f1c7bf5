/*
 * Lists a circle's members page by page. getCircleMembers stores the circle id and only then
 * builds the views, adapters and listeners, so the constructors alone leave the page empty. Each
 * pull-up fetches one page on a background thread and posts the result back through a Handler. The
 * creator (type 1) goes to a header view, and every other member is appended to a list adapter
 * merged below it. A long press toggles a delete flag on all ordinary members when the last
 * response's ui.sub is 1, and a refresh event removes one member. onClose unregisters the event
 * listener and drops pending posts.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.circle.CircleInfo.CircleMemberContainer;
import com.velrivex.common.circle.CircleInfo.CircleMemberInfo;
import com.velrivex.common.circle.CircleMemberListAdapter.OnItemLongClickListener;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.ctrls.PullupRefreshListview.PullupRefreshListener;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.Event.OnEventListener;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.velrivex.utils.dn.DnImg.OnDnImgListener;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;

import org.json.JSONObject;

public class CircleMember extends BasePage {
	private FrameLayout actionbar_layout1; // actionbar layout
	private ImageView tv_back;
	private ImageView ivMore;
	private PullupRefreshListview mListview;
	private ArrayList<CircleInfo.CircleMemberInfo> mCircleInfo = new ArrayList<CircleMemberInfo>();
	/**
	 * Every ordinary (non-creator) member received so far, in arrival order; the adapter's list is
	 * rebuilt from it whenever the delete flag changes or a member is removed.
	 */
	private ArrayList<CircleInfo.CircleMemberInfo> ordCircleInfo = new ArrayList<CircleMemberInfo>();
	private DnImg mDnImg = new DnImg();
	private CircleMemberListAdapter ordMemAdapter;
	private MergeAdapter adapter;
	private boolean isDelShow = false;
	private Handler mHandler = new Handler();
	private CircleMasterView masterView;
	private String mQuanId;
	/**
	 * Last server response, replaced on each fetch and set to null when a fetch throws; the
	 * long-press handler reads its ui.sub.
	 */
	private CircleMemberContainer mCircleMemberContainer = null;
	/**
	 * Next page to request, starting at 1 and incremented only after a non-empty page, so an empty
	 * or failed fetch does not advance it.
	 */
	private int mPage = 1;
	/**
	 * Sent as page_size and also used as the threshold: a page with fewer items ends paging.
	 */
	private static final int PAGE_SIZE = 100;

	private static final int MP = FrameLayout.LayoutParams.MATCH_PARENT;
	private static final int WC = FrameLayout.LayoutParams.WRAP_CONTENT;

	public CircleMember(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CircleMember(Context context) {
		super(context);
	}

	public CircleMember(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Order matters: initView creates mListview and ivMore, setData creates ordMemAdapter, and
	 * initListener attaches to all three, so reordering would reach null fields.
	 */
	private void initialize(Context context) {
		TongJi.add_using_count_id(R.integer.圈子_圈子内页_圈子管理页_圈子成员页);
		initView(context);
		setData(context);
		initListener(context);
		Event.addListener(mEvenListener);
	}

	private void initView(Context context) {
		setBackgroundColor(Color.WHITE);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		actionbar_layout1 = (FrameLayout) LayoutInflater.from(context).inflate(
				R.layout.action_bar, null);
		tv_back = (ImageView) actionbar_layout1
				.findViewById(R.id.action_bar_back);
		TextView title = (TextView) actionbar_layout1
				.findViewById(R.id.action_bar_title);
		title.setText("圈子成员");
		title.setTypeface(Typeface.DEFAULT);

		ivMore = (ImageView) actionbar_layout1.findViewById(R.id.action_more);
		ivMore.setVisibility(View.VISIBLE);
		tv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppContext.back();
			}
		});
		linearLayout.addView(actionbar_layout1);
		LinearLayout.LayoutParams lv_lp = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mListview = new PullupRefreshListview(context);
		mListview.setDivider(null);
		mListview.setLayoutParams(lv_lp);
		linearLayout.addView(mListview);
		addView(linearLayout);
	}

	/**
	 * The header view is added first, so the creator always sits above the ordinary members in the
	 * merged list.
	 */
	private void setData(Context context) {
		adapter = new MergeAdapter();
		if (this.mCircleInfo != null) {
			masterView = new CircleMasterView(context);
			adapter.addView(masterView);
		}
		if (this.ordCircleInfo != null) {
			ordMemAdapter = new CircleMemberListAdapter(context,
					ordCircleInfo, mQuanId);
			adapter.addAdapter(ordMemAdapter);
		}
		mListview.setAdapter(adapter);
	} 

	private void getMember() {
		// Without a circle id no request is made.
		if (mQuanId == null) {
			return;

		}
		// The network call runs off the main thread; mHandler was created on the constructing
		// thread's looper, so setMemberData runs there and can touch the views.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postjson = new JSONObject();
				try {
					postjson.put("page", mPage);
					postjson.put("page_size", PAGE_SIZE);
					postjson.put("quan_id", mQuanId);
					postjson.put("user_id", Configure.getLoginUid());
					postjson.put("access_token", Configure.getLoginToken());

					mCircleMemberContainer = ServiceUtils
							.getMemberListInfo(postjson);
					

				} catch (Exception e) {
					// A thrown error is handled like an empty response, which turns paging off in
					// setMemberData.
					mCircleMemberContainer = null;
					e.printStackTrace(); 
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setMemberData(mCircleMemberContainer);
					}
				});
			}
		}).start();
	}

	private void setMemberData(CircleInfo.CircleMemberContainer item) {
		mListview.refreshFinish();
		// A null response, a null list or zero items all switch further pull-ups off.
		if (item == null || item.infos == null || item.infos.size() <= 0) { 
			
			mListview.setHasMore(false);
		} else {
			ArrayList<CircleInfo.CircleMemberInfo> mem = new ArrayList<CircleMemberInfo>();
			for (CircleMemberInfo data : item.infos) {
				// type 1 is the circle's creator, shown in the header view
				if (data.type == 1) {
					masterView.setData(data);
				} else {
					// Each member goes into both ordCircleInfo (all pages) and mem (this page
					// only); only the batch is appended to the adapter.
					ordCircleInfo.add(data);
					mem.add(data);
				}
			}
			mPage++;
			ordMemAdapter.addCircleMemberDataDatas(mem);
			ordMemAdapter.notifyDataSetChanged();

			// Example: with PAGE_SIZE 100, a full page of 100 leaves paging on with mPage
			// advanced; a page of 37 appends those 37 and turns paging off.
			if (item.infos.size() < PAGE_SIZE) {
				mListview.setHasMore(false);
			}
		}
	}

	private void initListener(Context context) {
		mListview
				.setPullupRefreshListener(new PullupRefreshListener() { // load
																		// more

					@Override
					public void onPullupRefresh() {
						// getMember returns at once because the fetch is asynchronous; rows arrive
						// later through setMemberData.
						getMember();
						mListview.isLoadingMore();
					}
				});
		ivMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final BottomDialogPage page = new BottomDialogPage(getContext()); 
				// The report request is sent only when ViewOnClickAction.viewOnClick returns true
				// for this id; the dialog closes either way.
				page.addCustomBtn("举报圈子", true, new OnClickListener() { 
					@Override
					public void onClick(View v) { 
						if(ViewOnClickAction.viewOnClick(R.integer.圈子首页_圈子主页_圈子成员内页_举报圈子))
							CirclePageModel.complain(mQuanId,"quan_complain",getContext());
						AppContext.close(page);
					}
				}); 
				AppContext.popup(page);
			}
		});

		// long press toggles the delete mode, only when ui.sub == 1
		ordMemAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public void onLongClick() {
				// Before the first response arrives, mCircleMemberContainer is null, so long
				// presses do nothing.
				if(mCircleMemberContainer != null && mCircleMemberContainer.ui != null){
					if(mCircleMemberContainer.ui.sub == 1){
						// Sets del to 1 on every ordinary member, and the next long press sets it
						// back to 0. The adapter's mDatas is cleared before being refilled from
						// ordCircleInfo so rows are not duplicated.
						if (!isDelShow) {
							for (int i = 0; i < ordCircleInfo.size(); i++) {
								ordCircleInfo.get(i).del = 1;
							}
							ordMemAdapter.mDatas.clear();
							ordMemAdapter.addCircleMemberDataDatas(ordCircleInfo);
							ordMemAdapter.notifyDataSetChanged();
							isDelShow = true;
						} else {
							for (int i = 0; i < ordCircleInfo.size(); i++) {
								ordCircleInfo.get(i).del = 0;
							}
							ordMemAdapter.mDatas.clear();
							ordMemAdapter.addCircleMemberDataDatas(ordCircleInfo);
							ordMemAdapter.notifyDataSetChanged();
							isDelShow = false;
						}
					}
				}
			}
		});
	}

	private OnEventListener mEvenListener = new OnEventListener() {

		@Override
		public void onEvent(EventId event, Object[] params) {
			// params[0] must be the CircleMemberInfo to drop; it is matched with equals against
			// ordCircleInfo, and the adapter list is rebuilt from what remains.
			if (event == EventId.REFRESH_CIRCLE_MEMBER_LIST) {
				CircleMemberInfo info = (CircleMemberInfo) params[0];
				for (int i = 0; i < ordCircleInfo.size(); i++) {
					if (info.equals(ordCircleInfo.get(i))) {
						ordCircleInfo.remove(i);
						ordMemAdapter.mDatas.clear();
						ordMemAdapter.addCircleMemberDataDatas(ordCircleInfo);
						ordMemAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	/**
	 * Header row for the circle's creator: the avatar with a tag icon overlaid, and the name below
	 * it capped at two lines. It stays blank until setData gets a non-null info.
	 */
	class CircleMasterView extends LinearLayout {
		
		private LinearLayout llayout;
		private RelativeLayout rlayout;
		private ImageView ivAvatar;
		private TextView tvName;
		private ImageView ivIcon;
		private CircleInfo.CircleMemberInfo mInfo;

		public CircleMasterView(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			p.bottomMargin = Utils.getRealPixel(40);
			llayout = new LinearLayout(context);
			llayout.setOrientation(VERTICAL);
			llayout.setLayoutParams(p);

			p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			p.topMargin = Utils.getRealPixel(34);
			p.gravity = Gravity.CENTER;
			rlayout = new RelativeLayout(context);
			rlayout.setLayoutParams(p);

			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					Utils.getRealPixel(180), Utils.getRealPixel(180));
			ivAvatar = new ImageView(context);
			rlayout.addView(ivAvatar, params1);

			ivIcon = new ImageView(context);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// A 162 top margin against the 180-pixel avatar places the tag icon across the
			// avatar's bottom edge, centred horizontally.
			params2.topMargin = Utils.getRealPixel(162);
			params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			ivIcon.setImageResource(R.drawable.circle_member_master_tag_icon);
			rlayout.addView(ivIcon, params2);

			llayout.addView(rlayout);

			tvName = new TextView(context);
			p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			p.topMargin = Utils.getRealPixel(18);
			p.gravity = Gravity.CENTER;
			tvName.setTextColor(0xff666666);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			tvName.setMaxLines(2);
			tvName.setEllipsize(TextUtils.TruncateAt.END);
			llayout.addView(tvName, p);
			addView(llayout);
			
			ivAvatar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// A tap before any creator is received does nothing; otherwise it opens the
					// user page and passes the creator's id as a string.
					if(mInfo != null){
						TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_圈子成员内页_查看用户头像);
						IPage page = PageLoader.loadPage(
								PageLoader.PAGE_SOMEONE, getContext());
						AppContext.popup(page);
						page.callMethod("setData",String.valueOf(mInfo.id));
					}
				}
			});
		}

		/**
		 * set CircleMemberInfo
		 **/
		public void setData(CircleInfo.CircleMemberInfo info) {
			if (info != null) {
				this.mInfo = info;
				tvName.setText(info.name);

				// Uses the page-wide mDnImg, so onStop's stopAll also stops this download. The
				// bitmap is cropped round before display, and a null bitmap leaves the avatar
				// unchanged.
				mDnImg.dnImg(info.img_url,
						Utils.getRealPixel(180),
						new OnDnImgListener() {

							@Override
							public void onProgress(String url, int downPos,
									int fileSize) {
							}

							@Override
							public void onFinish(String key, String path,
									Bitmap tempBitmap) {
								if (tempBitmap != null) {
									Bitmap bm = BitmapUtil.toRoundBitmap(tempBitmap);
									ivAvatar.setImageBitmap(bm);
								}
							}
						});
			}
		}
	}

	/**
	 * Only quanId is read here; no fetch is started, so members load through the pull-up listener.
	 */
	public void getCircleMembers(String quanId, String circle_name,
			String circle_url, String circle_num) {
		this.mQuanId = quanId;
		initialize(getContext());

	}

	@Override
	public void onStop() { 
		// Stops every image download started through mDnImg, including the creator's avatar.
		mDnImg.stopAll();
	}

	@Override
	public void onClose() {
		// ordMemAdapter stays null if getCircleMembers was never called.
		if (ordMemAdapter != null) {
			ordMemAdapter.closeLoader();
		}
		if (mEvenListener != null) {
			Event.removeListener(mEvenListener);
		}
		// Removes any queued setMemberData post from a background fetch so it cannot update a
		// closed page.
		mHandler.removeCallbacksAndMessages(null);
	}
}

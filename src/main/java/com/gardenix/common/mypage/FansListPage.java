/*
 * Shows a paged list of a user's fans in a popup page, with a header holding a title and a back
 * button above a pull-up-to-load list. setData stores the user id and fetches page 1 through
 * ReqDataTask, which appends each non-empty page to the data list that ListViewAdapter reads by
 * reference; a pull-up then fetches the page after curPageNum. Each row, a FriendListItem, sends a
 * follow or cancel request on a worker thread and then rereads the follow state with
 * CheckFollowStateTask. isChange records any successful change so that the back button and onBack
 * can send REFRESH_AFTER_EDIT_FOLLOW, and an event listener updates row states when
 * REFRESH_FOLLOW_STATE events arrive.
 */
package com.gardenix.common.mypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.ctrls.PullupRefreshListview;
import com.gardenix.ctrls.RoundedImageView;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.ArrayList;
import java.util.List;

public class FansListPage extends BasePage {
	private LinearLayout llayout;
	private RelativeLayout rlayout;
	private TextView tvTitle, btnBack;
	private PullupRefreshListview mListView;
	private ListViewAdapter adapter;
	/**
	 * Backing list shared by reference with the adapter: ReqDataTask appends to it and then calls
	 * notifyDataSetChanged, so the rows follow this list rather than a copy.
	 */
	private List<PageDataInfo.FriendInfo> data= new ArrayList<PageDataInfo.FriendInfo>();
	/**
	 * Starts as the logged-in user and is replaced by setData. It is the owner id used to fetch
	 * fan pages and also the first id passed to the follow, cancel and state requests.
	 */
	private String mUserId = Configure.getLoginUid();
	/**
	 * Set after any successful follow or cancel in a row. It decides whether leaving the page also
	 * sends REFRESH_AFTER_EDIT_FOLLOW.
	 */
	private boolean isChange = false;
	/**
	 * Count of pages loaded so far. It starts at 0; setData asks for page 1, and a non-empty reply
	 * raises the count to 1, so the next pull-up asks for page 2.
	 */
	private int curPageNum = 0;
	/**
	 * Same values as the platform's LayoutParams.MATCH_PARENT and WRAP_CONTENT, used as short
	 * forms throughout the layout code.
	 */
	public static final int MP=-1,WC=-2;
	
	public FansListPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FansListPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FansListPage(Context context) {
		super(context);
		initialize(context);
	}
	
	public void setData(String userId) {
		// An empty id is ignored. Otherwise page 1 is loaded asynchronously, and its rows are
		// appended to whatever data already holds.
		if(TextUtils.isEmpty(userId))
			return;
		this.mUserId = userId;
		new ReqDataTask().execute(userId, "1");
	}
	
	private void initialize(Context context) {
		this.setBackgroundColor(0xffffffff);
		
		initView(context);
		initListener(context);
		
		// The listener stays registered until onClose removes it.
		Event.addListener(mEventListener);
	}	

	private void initView(Context context) {
		RelativeLayout.LayoutParams p = null;
		
		// Vertical column filling the page: the fixed-height header first, then the list in the
		// remaining space.
		llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.VERTICAL);
		p = new RelativeLayout.LayoutParams(MP, MP);
		this.addView(llayout, p);
		
		// The header height is scaled by Utils.getRealPixel. The title spans the full width and is
		// centred, while the back button, added with no placement rules, sits at the header's
		// top-left.
		p = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(96));
		rlayout = new RelativeLayout(context);
		rlayout.setId(1002);
		rlayout.setBackgroundColor(0xFFFFFFFF);
		rlayout.setLayoutParams(p);
		
		p = new RelativeLayout.LayoutParams(MP, WC);
		p.addRule(RelativeLayout.CENTER_VERTICAL);
		
		tvTitle = new TextView(context);
		tvTitle.setId(1003);
		tvTitle.setText("粉丝");
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		rlayout.addView(tvTitle, p);
		
		btnBack = new TextView(context);
		p = new RelativeLayout.LayoutParams(WC, WC);
		btnBack.setBackgroundResource(R.drawable.framework_back_normal);
		rlayout.addView(btnBack, p);
		llayout.addView(rlayout);
		
		mListView = new PullupRefreshListview(context);
		p = new RelativeLayout.LayoutParams(MP, MP);
		// Dividers start hidden; ReqDataTask sets them to 1 once more than one row is loaded.
		mListView.setDividerHeight(0);
		llayout.addView(mListView, p);
		
		adapter = new ListViewAdapter(context, data);
		mListView.setAdapter(adapter);
	}
	
	private void initView1(Context context) {
		RelativeLayout.LayoutParams p = null;
		
		llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.VERTICAL);
		p = new RelativeLayout.LayoutParams(MP, MP);
		this.addView(llayout, p);
		
		p = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(96));
		rlayout = new RelativeLayout(context);
		rlayout.setId(1002);
		rlayout.setBackgroundColor(0xFFFFFFFF);
		rlayout.setLayoutParams(p);
		
		p = new RelativeLayout.LayoutParams(MP, WC);
		p.addRule(RelativeLayout.CENTER_VERTICAL);
		
		tvTitle = new TextView(context);
		tvTitle.setId(1003);
		tvTitle.setText("粉丝");
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		rlayout.addView(tvTitle, p);
		
		btnBack = new TextView(context);
		p = new RelativeLayout.LayoutParams(WC, WC);
		btnBack.setBackgroundResource(R.drawable.framework_back_normal);
		rlayout.addView(btnBack, p);
		llayout.addView(rlayout);
		
		mListView = new PullupRefreshListview(context);
		p = new RelativeLayout.LayoutParams(MP, MP);
		llayout.addView(mListView, p);
		
		adapter = new ListViewAdapter(context, data);
		mListView.setAdapter(adapter);
	}
	
	private void initListener(Context context) {	
		mListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			
			@Override
			public void onPullupRefresh() {
				// More rows are fetched only after a first page has produced rows. The request
				// asks for the page after curPageNum, and the count only advances when that page
				// comes back non-empty.
				if(data.size() > 0) {
					new ReqDataTask().execute(mUserId, (curPageNum + 1) + "");
					mListView.isLoadingMore();
				}
			}
		});
		
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes this popup first, then sends REFRESH_MYPAGE_FANSCOUNT.
				// REFRESH_AFTER_EDIT_FOLLOW is sent only when a row changed a follow.
				XAlien.main.closePopupPage(FansListPage.this);
				Event.sendEvent(EventId.REFRESH_MYPAGE_FANSCOUNT);
				if (isChange)
					Event.sendEvent(EventId.REFRESH_AFTER_EDIT_FOLLOW);
			}
		});
	}
	
	Event.OnEventListener mEventListener = new Event.OnEventListener() {
		
		@Override
		public void onEvent(EventId event,
				Object[] params) {
			switch(event) {
			case REFRESH_FOLLOW_STATE: {
				// Expects params[0] to be the other user's id and params[1] a FollowStateInfo;
				// other types fail these casts. Only the first row with a matching userId is
				// updated and redrawn, and nothing changes when the id is empty or the info is
				// null.
				String fuserid = (String) params[0];
				PageDataInfo.FollowStateInfo info = (PageDataInfo.FollowStateInfo) params[1];
				for (int i = 0; i < data.size(); i++) {
					if (!TextUtils.isEmpty(fuserid) && null != info) {
						if (data.get(i).userId.equals(fuserid)) {
							data.get(i).state = info.state;
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
			break;
			
			}
		}
	};
	
	@Override
	public boolean onBack() {
		// Sends the same events as the back button before the base class handles the back press.
		Event.sendEvent(EventId.REFRESH_MYPAGE_FANSCOUNT);
		if(isChange)
			Event.sendEvent(EventId.REFRESH_AFTER_EDIT_FOLLOW);
		return super.onBack();
	}
	
	@Override
	public void onStop() {
		// Releases the adapter's image loader when the page stops.
		adapter.closeLoader();
		super.onStop();
	}
	
	@Override
	public void onClose() {
		if(mEventListener != null) {
			// Removes the listener added in initialize, so a closed page no longer changes its
			// rows on events.
			Event.removeListener(mEventListener);
		}
		super.onClose();
	}
	
	/**
	 * Adapter over the page's shared data list. Every row view is a FriendListItem, and all rows
	 * share the one image loader created here.
	 */
	class ListViewAdapter extends BaseAdapter {
		
		private Context mContext;
		private List<PageDataInfo.FriendInfo> mList = null;
		private ListViewImgLoader mLoader = new ListViewImgLoader();
		
		public ListViewAdapter(Context context,
				List<PageDataInfo.FriendInfo> data) {
			super();
			this.mContext = context;
			this.mList = data;
			// The loader's cache size and visible item count are set once, before any row asks for
			// an image.
			mLoader.setMemoryCacheSize(0x100000);
			mLoader.setVisibleItemCount(6);
		}

		@Override
		public int getCount() {
			return mList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list passes one in. FriendListItem.setData then
			// either rebinds it or, for the same FriendInfo object, only refreshes the follow
			// button.
			if(convertView == null){
				convertView = new FriendListItem(mContext);
			}
			FriendListItem item = (FriendListItem) convertView;
			item.setData(mList.get(position), mLoader);
			
			return convertView;
		}
		
		public void closeLoader() {
			mLoader.close();
		}
	}
	
	/**
	 * One row: a rounded avatar, a nickname with a sex icon, a one-line signature and a follow
	 * button at the right. mInfo is the FriendInfo currently bound to the row.
	 */
	class FriendListItem extends LinearLayout {
		private LinearLayout llayout, llayout1;
		private RoundedImageView ivIcon;
		private TextView tvNickName, textView1, textView2, tvSign;
		private ImageView imageView3, ivLevel;
		private TextView btnAddCare;
		private boolean isFollow;
		
		private PageDataInfo.FriendInfo mInfo;
		private PageDataInfo.FollowStateInfo mFSInfo;

		public FriendListItem(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initialize(context);
		}
		
		public FriendListItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initialize(context);
		}

		public FriendListItem(Context context) {
			super(context);
			initialize(context);
		}
		
		private void initialize(Context context) {
			this.initView(context);
		}
		
		private void initView(Context context) {
			LayoutParams p = null;
			// The row keeps a fixed inner height with vertical padding. The avatar sits at the
			// left margin, and the text column and button share the rest of the width.
			this.setPadding(0, Utils.getRealPixel(20), 0, Utils.getRealPixel(20));
			llayout = new LinearLayout(context);
			p = new LayoutParams(MP, Utils.getRealPixel(136));
			llayout.setOrientation(LinearLayout.HORIZONTAL);
			llayout.setLayoutParams(p);
			
			p =  new LayoutParams(Utils.getRealPixel(96), Utils.getRealPixel(96));
			p.gravity = Gravity.CENTER_VERTICAL;
			p.leftMargin = Utils.getRealPixel(30);
			ivIcon = new RoundedImageView(context);
			ivIcon.setCornerRadius(Utils.getRealPixel(48));
			ivIcon.setBackgroundResource(R.drawable.avatar_icon_default_bg);
			llayout.addView(ivIcon, p);
			
			llayout1 = new LinearLayout(context);
			p = new LayoutParams(0, WC);
			p.leftMargin = Utils.getRealPixel(26);
			// Zero width with weight 1 lets the text column take whatever width the avatar and the
			// button leave.
			p.weight = 1.0f;
			p.gravity = Gravity.CENTER_VERTICAL;
			llayout1.setOrientation(LinearLayout.VERTICAL);
			llayout1.setLayoutParams(p);
				LinearLayout uLayout = new LinearLayout(context);
				p = new LayoutParams(WC, WC);
				p.gravity = Gravity.CENTER_VERTICAL;
				uLayout.setOrientation(LinearLayout.HORIZONTAL);
				llayout1.addView(uLayout, p);
					
					tvNickName = new TextView(context);
					p = new LayoutParams(WC, WC);
					tvNickName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					tvNickName.setTextColor(0xFF333333);
					uLayout.addView(tvNickName, p);
					
					textView1 = new TextView(context);
					p = new LayoutParams(WC, WC);
					// textView1, textView2 and ivLevel start hidden.
					textView1.setVisibility(View.GONE);
					uLayout.addView(textView1, p);
					
					textView2 = new TextView(context);
					p = new LayoutParams(WC, WC);
					textView2.setVisibility(View.GONE);
					uLayout.addView(textView2, p);
					
					imageView3 = new ImageView(context);
					p = new LayoutParams(WC, WC);
					p.leftMargin = Utils.getRealPixel(5);
					p.gravity = Gravity.CENTER_VERTICAL;
					uLayout.addView(imageView3, p);
					
					ivLevel = new ImageView(context);
					ivLevel.setVisibility(View.GONE);
					p = new LayoutParams(WC, WC);
					p.leftMargin = Utils.getRealPixel(5);
					p.gravity = Gravity.CENTER_VERTICAL;
					uLayout.addView(ivLevel, p);
				
				tvSign = new TextView(context);
				p = new LayoutParams(WC, WC);
				p.topMargin = Utils.getRealPixel(12);
				p.gravity = Gravity.CENTER_VERTICAL;
				tvSign.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				tvSign.setTextColor(0xFF808080);
				// Long signatures stay on one line and are cut with an ellipsis at the end.
				tvSign.setSingleLine();
				tvSign.setEllipsize(TextUtils.TruncateAt.END);
				llayout1.addView(tvSign, p);
			
			llayout.addView(llayout1);
			
			btnAddCare = new TextView(context);
			p = new LayoutParams(WC, WC);
			p.gravity = Gravity.CENTER_VERTICAL;
			p.rightMargin = Utils.getRealPixel(30);
			btnAddCare.setBackgroundResource(R.drawable.fans_list_page_care_selector);
			llayout.addView(btnAddCare, p);
			
			this.addView(llayout);
			initListener(context);
		}
		
		private void initListener(Context context) {
			btnAddCare.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The request runs on a new thread, so the click returns at once. A follow or
					// both state sends the cancel request, while unfollow, none or fans sends a
					// follow request; any other state sends nothing. A code of 0 counts as
					// success: it records the stat, marks isChange and rereads the follow state.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							Log.d("cgfstag", "mInfo.state--->" + mInfo.state);
							if("follow".equals(mInfo.state) || 
									"both".equals(mInfo.state)) { // 取关
								PageDataInfo.ResultMessage msg = ReqData.reqCancelCare(mUserId, mInfo.userId);
								
								if(msg.code == 0) {
									TongJi.add_using_count_id(R.integer.我的_粉丝_取消关注);
									
									isChange = true;
									// The task captures mInfo when it is created here, so its
									// reply goes to this item's FriendInfo even if the row is
									// rebound meanwhile.
									new CheckFollowStateTask().execute(new String[]{mUserId, mInfo.userId});
								}
							} else if("unfollow".equals(mInfo.state) || 
									"none".equals(mInfo.state) || 
									"fans".equals(mInfo.state)) { // 加关注
								PageDataInfo.ResultMessage msg = ReqData.reqAddFollow(mUserId, mInfo.userId);
								
								if(msg.code == 0) {
									TongJi.add_using_count_id(R.integer.我的_粉丝_加关注);
									
									isChange = true;
									new CheckFollowStateTask().execute(new String[]{mUserId, mInfo.userId});
								}
							}
						}
					}).start();
				}
			});
			
			ivIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the page loaded for this id as a popup and passes it the fan's user
					// id. If mInfo is null, the page opens without data.
					IPage page = PageLoader.loadPage(1280175, FriendListItem.this.getContext());
					((XAlien)FriendListItem.this.getContext()).popupPage(page, true);
					if(mInfo != null)
						page.callMethod("setData", mInfo.userId);
				}
			});
		}
		
		public void setData(PageDataInfo.FriendInfo info, ListViewImgLoader l) {
			// Null info is ignored. When the row is shown again for the same FriendInfo object,
			// only the button is refreshed, because CheckFollowStateTask or an event may have
			// changed its state; a different object rebinds every field.
			if(info == null)
				return;

			if(info == mInfo) {
				if ("fans".equals(info.state))
					btnAddCare.setBackgroundResource(R.drawable.fans_list_page_care_selector);
				else if ("both".equals(info.state))
					btnAddCare.setBackgroundResource(R.drawable.fans_list_page_cared_selector);
				return;
			}
				
			mInfo = info;
			tvNickName.setText(info.nickname);
			
			if("男".equals(info.userSex))
				imageView3.setImageResource(R.drawable.user_male_icon);
			else
				imageView3.setImageResource(R.drawable.user_female_icon);
			
			ivLevel.setImageResource(BitmapUtil.getCCLevelLv(info.userLv));
			
			tvSign.setText(info.signature);
			
			// Only fans and both change the button; any other state leaves the background the row
			// already had.
			if ("fans".equals(info.state))
				btnAddCare.setBackgroundResource(R.drawable.fans_list_page_care_selector);
			else if ("both".equals(info.state))
				btnAddCare.setBackgroundResource(R.drawable.fans_list_page_cared_selector);
			
			// 获取 LoaderImg头像
			ivIcon.setImageResource(R.drawable.avatar_icon_default_bg);
			// The default avatar shows until the download ends. The callback sets the rounded
			// bitmap only when a bitmap came back and its URL equals the icon URL of the info
			// bound in this call.
			l.loadImage(ivIcon.hashCode(), info.userIcon, 200, new DnImg.OnDnImgListener() {
				
				@Override
				public void onProgress(String url, int downloadedSize, int totalSize) {
				}
				
				@Override
				public void onFinish(String url, String file,
						Bitmap bmp) {
					if (null != bmp && url.equals(info.userIcon)) {
						Bitmap mBitmap = BitmapUtil.toRoundBitmap(bmp);
						ivIcon.setImageBitmap(mBitmap);
					}
				}
			});
		}
		
		/**
		 * Rereads one follow state after a change, on the FriendInfo that was bound when the task
		 * was created.
		 */
		class CheckFollowStateTask extends AsyncTask<String, Void, PageDataInfo.FollowStateInfo> {
			private final PageDataInfo.FriendInfo mTarget = mInfo;

			@Override
			protected PageDataInfo.FollowStateInfo doInBackground(String... params) {
				PageDataInfo.FollowStateInfo info = ReqData.getFollowState(params[0], params[1]);
				
				return info;
			}
			
			@Override
			protected void onPostExecute(PageDataInfo.FollowStateInfo result) {
				if(result != null) {
					// The new state and text are always stored in the captured FriendInfo, so the
					// list data stays current. The button changes only if this row still shows
					// that item, because rows are recycled.
					mTarget.state = result.status;
					mTarget.text = result.uiFansText;
					if (mTarget != mInfo)
						return;
					mFSInfo = result;
					if("fans".equals(result.status))
						btnAddCare.setBackgroundResource(R.drawable.fans_list_page_care_selector);
					else if ("both".equals(result.status))
						btnAddCare.setBackgroundResource(R.drawable.fans_list_page_cared_selector);
					super.onPostExecute(result);
				}
			}
		}
	}
	
	/**
	 * Loads one page of fans. The parameters are the user id and the page number as a string;
	 * parseInt throws on a non-numeric page.
	 */
	class ReqDataTask extends AsyncTask<String, Void, List<PageDataInfo.FriendInfo>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<PageDataInfo.FriendInfo> doInBackground(String... params) {
			List<PageDataInfo.FriendInfo> data = ReqData.reqFansListData(params[0], Integer.parseInt(params[1]));
			
			return data;
		}

		@Override
		protected void onPostExecute(
				List<PageDataInfo.FriendInfo> result) {
			// refreshFinish runs for every reply, empty or not. A null or empty page marks the
			// list as having no more pages and leaves curPageNum unchanged. Example: after a first
			// page of 1 row the divider stays 0, and it becomes 1 once 2 or more rows exist.
			mListView.refreshFinish();
			if (null != result && result.size() > 0) {
				curPageNum++;
				for (PageDataInfo.FriendInfo info : result) {
					data.add(info);
				}
				adapter.notifyDataSetChanged();
				
				if(data.size() <= 1)
					mListView.setDividerHeight(0);
				else
					mListView.setDividerHeight(1);
				super.onPostExecute(result);
			} else {
				mListView.setHasMore(false);
			}
		}
	}
}

/*
 * Shows a scrolling, paged list of users fetched by ReqData.reqFansListData for one user id, under
 * a title bar. setData or a pull-up starts a ReqDataTask, which fetches one page on a background
 * thread and appends it to the shared data list. The ListViewAdapter then rebinds recycled
 * FriendListItem rows from that list. Each row's button follows or unfollows the listed user, then
 * re-reads the follow state with CheckFollowStateTask. Events from other pages patch or remove
 * rows, and leaving the page broadcasts a fans-count refresh.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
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
import android.widget.Toast;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.ctrls.RoundedImageView;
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
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

public class FansListPage extends BasePage
{
	private LinearLayout llayout;
	public static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	public static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private RelativeLayout rlayout;
	private TextView tvTitle;
	private TextView btnBack;
	private PullupRefreshListview mListView;
	
	/**
	 * The adapter keeps this same list object, so appends in ReqDataTask and removals in the event
	 * listener reach the ListView once notifyDataSetChanged is called.
	 */
	private List<PageDataInfo.FriendInfo> data = new ArrayList<PageDataInfo.FriendInfo>();
	private ListViewAdapter adapter;
	/**
	 * Defaults to the logged-in user. setData replaces it, and the fans list is then loaded for
	 * this id.
	 */
	private String mUserId = Configure.getLoginUid();
	private TitleBarView mTitleView;
	/**
	 * Set by any row after a follow or unfollow request returns code 0. On leaving the page it
	 * decides whether REFRESH_AFTER_EDIT_FOLLOW is sent as well as the fans-count refresh.
	 */
	private boolean isChange = false;
	
	/**
	 * Only this constructor calls initialize, so only a page built through it gets views,
	 * listeners and an event registration.
	 */
	public FansListPage(Context context)
	{
		super(context);
		initialize(context);
	}
	public FansListPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public FansListPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * A null or empty id is ignored: mUserId keeps its previous value and nothing is loaded.
	 * Otherwise page 1 is requested, and later pull-ups build on curPageNum, which rises only
	 * after a non-empty result.
	 */
	public void setData(String userId)
	{
		if(!TextUtils.isEmpty(userId))
		{
			mUserId = userId;
			new ReqDataTask().execute(new String[]{userId,"1"});
		}
	}
	
	private void initialize(Context context)
	{
		setBackgroundColor(0xffffffff);
		initView(context);
		initListener(context);
		// Field initializers run before this constructor body, so mEventListener already exists
		// here. It is registered here and removed in onClose.
		Event.addListener(mEventListener);
	}
	private void initView(Context context)
	{
		RelativeLayout.LayoutParams p=null;
		
		p = new RelativeLayout.LayoutParams(MP,MP);
		llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.VERTICAL);
		addView(llayout,p);
		
		mTitleView = new TitleBarView(context);
		mTitleView.setTitle("粉丝");
		// The title bar's height is 96 converted through Utils.getRealPixel. The list below it
		// fills the remaining space.
		p = new RelativeLayout.LayoutParams(MP,Utils.getRealPixel(96));
		llayout.addView(mTitleView,p);
		
		mListView = new PullupRefreshListview(context);
		p = new RelativeLayout.LayoutParams(MP,MP);
		mListView.setDivider(null);
		llayout.addView(mListView,p);
		
		// Passing the field itself, not a copy, is what lets the adapter see later appends and
		// removals.
		adapter = new ListViewAdapter(context,data);
		mListView.setAdapter(adapter);
	}
	private void initListener(Context context)
	{
		mListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			public void onPullupRefresh() {
				// A pull-up only fetches once at least one row exists, and it asks for the page
				// after the last loaded one. Example: after two non-empty loads curPageNum is 2,
				// so page 3 is requested. With no rows nothing is requested.
				if (data.size() > 0) {
					new ReqDataTask().execute(new String[]{mUserId,String.valueOf(curPageNum + 1)});
					mListView.isLoadingMore();
				}
			}
		});
		
		mTitleView.setOnBackBtnClickListener(new TitleBarView.OnBackBtnClickListener() {
			public void onBackClick(View v) {
				// Closes the page and sends the same events that onBack sends, so both exits
				// report the same changes.
				AppContext.close(FansListPage.this);
				Event.sendEvent(EventId.REFRESH_MYPAGE_FANSCOUNT);
				if (isChange) {
					Event.sendEvent(EventId.REFRESH_AFTER_EDIT_FOLLOW);
				}
			}
		});
	}
	/**
	 * Binds FriendListItem rows to the shared list. getItem and getItemId return placeholders, so
	 * rows are reached only through getView.
	 */
	class ListViewAdapter extends BaseAdapter {
		private List<PageDataInfo.FriendInfo> mList = null;
		private Context mContext;
		private ListViewImgLoader mLoader = new ListViewImgLoader();
		public ListViewAdapter(Context context,List<PageDataInfo.FriendInfo> data)
		{
			mContext = context;
			mList = data;
			mLoader.setMemoryCacheSize(1048576);
			mLoader.setVisibleItemCount(6);
		}
		public int getCount() {
			return mList.size();
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Recycled rows keep their old state, so the spacer visibility is set in both branches.
		 * Only position 0 shows the spacer above the first row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null)
				convertView = new FriendListItem(mContext);
				
			FriendListItem item = (FriendListItem)convertView;
			item.setData(mList.get(position),mLoader);
			if(position==0)
				item.setBlankVisibility(View.VISIBLE);
			else
				item.setBlankVisibility(View.GONE);
			
			return convertView;
		}
		/**
		 * Called from the page's onStop to shut down the row image loader.
		 */
		public void closeLoader()
		{
			mLoader.close();
		}
	}
	
	/**
	 * A single list row: avatar, nickname, sex icon, signature, a follow button and a 1-pixel
	 * bottom divider. One row object is rebound to different FriendInfo objects as the list
	 * scrolls.
	 */
	class FriendListItem extends LinearLayout
	{
		/**
		 * Created while the row is constructed by getView, so runnables posted from the click's
		 * background thread run on the thread that built the row.
		 */
		private Handler handler = new Handler();
		private TextView tvBlank;
		private LinearLayout llayout;
		private RoundedImageView ivIcon;
		private TextView tvNickName;
		private TextView textView1;
		private TextView textView2;
		private ImageView ivLevel;
		private TextView btnAddCare;
		private LinearLayout llayout1;
		private TextView tvSign;
		private TextView line;
		private PageDataInfo.FriendInfo mInfo;
		private PageDataInfo.FollowStateInfo mFSInfo;
		private ImageView imageView3;
		private boolean isFollow;
		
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
		private void initialize(Context context)
		{
			initView(context);
		}
		private void initView(Context context)
		{
			LayoutParams p=null;
			
			setBackgroundColor(0xfff0f0f0);
			setOrientation(LinearLayout.VERTICAL);
			setPadding(0,0,0,0);
			tvBlank = new TextView(context);
			tvBlank.setBackgroundColor(0xfff0f0f0);
			// A 20-unit grey spacer, hidden by default. The adapter shows it only on the first
			// row.
			p = new LayoutParams(MP,Utils.getRealPixel(20));
			tvBlank.setVisibility(View.GONE);
			addView(tvBlank,p);
			
			llayout = new LinearLayout(context);
			p = new LayoutParams(MP,Utils.getRealPixel(136));
			llayout.setOrientation(LinearLayout.HORIZONTAL);
			llayout.setBackgroundResource(R.drawable.textview_white_selector3);
			llayout.setGravity(Gravity.CENTER_VERTICAL);
			llayout.setLayoutParams(p);
			
			ivIcon = new RoundedImageView(context);
			p = new LayoutParams(Utils.getRealPixel(96),Utils.getRealPixel(96));
			p.gravity = Gravity.CENTER_VERTICAL;
			p.leftMargin = Utils.getRealPixel(30);
			ivIcon.setCornerRadius(Utils.getRealPixel(48));
			ivIcon.setBackgroundResource(R.drawable.avatar_icon_default_bg);
			llayout.addView(ivIcon,p);
			
			llayout1 = new LinearLayout(context);
			p = new LayoutParams(0,WC);
			p.leftMargin = Utils.getRealPixel(26);
			p.weight = 1.0f;
			p.gravity = Gravity.CENTER_VERTICAL;
			llayout1.setOrientation(LinearLayout.VERTICAL);
			llayout1.setLayoutParams(p);
			
			LinearLayout uLayout=null;
			uLayout = new LinearLayout(context);
			p = new LayoutParams(WC, WC);
			p.gravity = Gravity.CENTER_VERTICAL;
			uLayout.setOrientation(LinearLayout.HORIZONTAL);
			llayout1.addView(uLayout,p);
			
			tvNickName = new TextView(context);
			p = new LayoutParams(WC,WC);
			tvNickName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.name_size));
			tvNickName.setTextColor(0xff333333);
			tvNickName.getPaint().setFakeBoldText(true);
			uLayout.addView(tvNickName,p);
			
			textView1 = new TextView(context);
			p = new LayoutParams(WC,WC);
			textView1.setVisibility(View.GONE);
			uLayout.addView(textView1,p);
			
			textView2 = new TextView(context);
			p = new LayoutParams(WC,WC);
			textView2.setVisibility(View.GONE);
			uLayout.addView(textView2,p);
			
			imageView3 = new ImageView(context);
			p = new LayoutParams(WC,WC);
			p.leftMargin = Utils.getRealPixel(5);
			p.gravity = Gravity.CENTER_VERTICAL;
			uLayout.addView(imageView3,p);
			
			ivLevel = new ImageView(context);
			ivLevel.setVisibility(View.GONE);
			p = new LayoutParams(WC,WC);
			p.leftMargin = Utils.getRealPixel(5);
			p.gravity = Gravity.CENTER_VERTICAL;
			uLayout.addView(ivLevel,p);
			
			tvSign = new TextView(context);
			p = new LayoutParams(WC,WC);
			p.topMargin = Utils.getRealPixel(12);
			p.gravity = Gravity.CENTER_VERTICAL;
			tvSign.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sign_size));
			tvSign.setTextColor(0xff808080);
			tvSign.setSingleLine();
			tvSign.setEllipsize(TextUtils.TruncateAt.END);
			llayout1.addView(tvSign,p);
			
			llayout.addView(llayout1);
			
			//关注按钮
			btnAddCare = new TextView(context);
			p = new LayoutParams(WC,WC);
			p.gravity = Gravity.CENTER_VERTICAL;
			p.rightMargin = Utils.getRealPixel(30);
			btnAddCare.setBackgroundResource(R.drawable.fans_list_page_care_selector);
			llayout.addView(btnAddCare,p);
			
			addView(llayout);
			
			line = new TextView(context);
			p = new LayoutParams(MP,1);
			line.setBackgroundColor(0xffededed);
			addView(line,p);
			
			initListener(context);
		}
		private void initListener(Context context)
		{
			// The requests run on a new thread because ReqData calls are made synchronously here.
			// "follow" or "both" leads to cancelling the follow, and "unfollow", "none" or "fans"
			// leads to adding one. Any other state does nothing. A null result shows a
			// network-error toast through the handler. Code 0 records a statistic, sets isChange
			// and re-reads the state. Any other code is silent.
			btnAddCare.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					new Thread(new Runnable() {
						public void run() {
							Log.d("cgfstag", "mInfo.state--->"+mInfo.state);
							if("follow".equals(mInfo.state)||"both".equals(mInfo.state))
							{
								 PageDataInfo.ResultMessage isFollow = ReqData.reqCancelCare(Configure.getLoginUid(), mInfo.userId);
								 if(isFollow==null){
									 handler.post(new Runnable() {
										public void run() {
											DialogUtils.showToast(getContext(), "网络错误", Toast.LENGTH_SHORT);
										}
									});
								 }else if(isFollow.code==0){
									 TongJi.add_using_count_id(R.integer.我的_粉丝_取消关注);
									 isChange = true;
									 new CheckFollowStateTask().execute(new String[]{Configure.getLoginUid(),mInfo.userId});
								 }
							}
							else if("unfollow".equals(mInfo.state)||"none".equals(mInfo.state)||"fans".equals(mInfo.state))
							{
								 PageDataInfo.ResultMessage isFollow = ReqData.reqAddFollow(Configure.getLoginUid(), mInfo.userId);
								 if(isFollow==null){
									 handler.post(new Runnable() {
										public void run() {
											DialogUtils.showToast(getContext(), "网络错误", Toast.LENGTH_SHORT);
										}
									});
								 }else if(isFollow.code==0){
									 TongJi.add_using_count_id(R.integer.我的_粉丝_加关注);
									 isChange = true;
									 new CheckFollowStateTask().execute(new String[]{Configure.getLoginUid(),mInfo.userId});
								 }
							}
						}
					}).start();
				}
			});
			// Opens the PAGE_SOMEONE page by popping it before calling setData. setData is passed
			// by name through callMethod. If no info has been bound yet, the page opens without
			// data.
			llayout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					IPage page = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
					AppContext.popup(page);
					if(mInfo!=null)
					{
						page.callMethod("setData", mInfo.userId);
					}
				}
			});
		}
		/**
		 * There are three cases. A null info only hides the divider. The object already bound only
		 * refreshes the button, because its state may have been changed by CheckFollowStateTask or
		 * an event. Any other object rebinds the whole row. Only the states "fans" and "both"
		 * choose a button drawable; other states leave the current background.
		 */
		public void setData(PageDataInfo.FriendInfo info,ListViewImgLoader mLoader)
		{
			if (info == null) {
				line.setVisibility(View.GONE);
			}else if(info == mInfo)
			{
				if("fans".equals(info.state)){
					btnAddCare.setBackgroundResource(R.drawable.fans_list_page_care_selector);
				}else if("both".equals(info.state)){
					btnAddCare.setBackgroundResource(R.drawable.fans_list_page_cared_selector);
				}
			}else{
				mInfo = info;
				tvNickName.setText(info.nickname);
				// Only a value equal to "男" selects the male icon. Any other value, including
				// null, selects the female icon.
				if ("男".equals(info.userSex)) {
					imageView3.setImageResource(R.drawable.user_male_icon);
				}else {
					imageView3.setImageResource(R.drawable.user_female_icon);
				}
				
				ivLevel.setImageResource(BitmapUtil.getCCLevelLv(info.userLv));
				if (TextUtils.isEmpty(info.signature)) {
					tvSign.setVisibility(View.GONE);
				}else {
					tvSign.setVisibility(View.VISIBLE);
					tvSign.setText(info.signature);
				}
				if("fans".equals(info.state)){
					btnAddCare.setBackgroundResource(R.drawable.fans_list_page_care_selector);
				}else if("both".equals(info.state)){
					btnAddCare.setBackgroundResource(R.drawable.fans_list_page_cared_selector);
				}
				// The avatar is reset to the default first, so a recycled row does not keep the
				// previous user's picture while the new one loads.
				ivIcon.setImageResource(R.drawable.avatar_icon_default_bg);  
				// The request is keyed by the image view's hash code, so the loader tracks loads
				// per view. The callback draws only a non-null bitmap whose url matches the icon
				// url of the info bound in this call, rounded through BitmapUtil.
				mLoader.loadImage(ivIcon.hashCode(), info.userIcon, 200, new DnImg.OnDnImgListener() {
					
					@Override
					public void onProgress(String url, int stat, int errors) {
						
					}
					
					@Override
					public void onFinish(String url, String path, final Bitmap bmp) {
						if(bmp != null && url.equals(info.userIcon))
						{
							Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bmp);
							ivIcon.setImageBitmap(roundBitmap);
						}
					}
				});
			}
		}
		public void setBlankVisibility(int visibility)
		{
			tvBlank.setVisibility(visibility);
		}
		
		/**
		 * Writes the fetched state into the mInfo the task was made for. That object is the same
		 * one held in data, so the new state survives row recycling; the button changes only
		 * while the row still shows it. A null result leaves the state unchanged.
		 */
		class CheckFollowStateTask extends AsyncTask<String , Void,PageDataInfo.FollowStateInfo>{
			/**
			 * Captured when the task object is built, which happens on the click's background
			 * thread right after the follow request. Later rebinding of the row does not change
			 * which FriendInfo gets updated.
			 */
			private final PageDataInfo.FriendInfo mTarget = mInfo;

			@Override
			protected PageDataInfo.FollowStateInfo doInBackground(String... params) {
				// params[0] is the logged-in user's id and params[1] is the listed user's id.
				return ReqData.getFollowState(params[0], params[1]);
			}
			
			@Override
			protected void onPostExecute(PageDataInfo.FollowStateInfo result) {
				if(result!=null)
				{
					mTarget.state = result.status;
					mTarget.text=result.uiFansText;
					// After the shared object is updated, the button is only touched if this row
					// still shows that same object. A recycled row picks up the new state on its
					// next bind.
					if(mTarget != mInfo)
						return;
					mFSInfo = result;
					//根据返回状态设置关注按钮的图片
					if("fans".equals(mFSInfo.status)){
						btnAddCare.setBackgroundResource(R.drawable.fans_list_page_care_selector);
					}else if("both".equals(mFSInfo.status)){
						btnAddCare.setBackgroundResource(R.drawable.fans_list_page_cared_selector);
					}
					super.onPostExecute(result);
				}
			}
		}
	}
	/**
	 * params[0] is the user id and params[1] is the page number as a decimal string. Both callers
	 * pass a number, so parseInt receives digits.
	 */
	class ReqDataTask extends AsyncTask<String, Void, List<PageDataInfo.FriendInfo>>{
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected List<PageDataInfo.FriendInfo> doInBackground(
				String... params) {
			return ReqData.reqFansListData(params[0], Integer.parseInt(params[1]));
		}
		@Override
		protected void onPostExecute(List<PageDataInfo.FriendInfo> result) {
			// Called before the result is checked, so the list's loading state ends on success,
			// empty results and failures alike.
			mListView.refreshFinish();
			if(result!=null&&result.size()>0)
			{
				// A null or empty result leaves curPageNum unchanged and sets hasMore to false.
				// Example: page 1 returns rows, so curPageNum becomes 1. Page 2 then returns an
				// empty list, so the count stays 1 and pull-up loading ends.
				curPageNum++;
				for(PageDataInfo.FriendInfo info:result)
					data.add(info);
				adapter.notifyDataSetChanged();
				// With zero or one row the divider height is 0; from two rows on it is 1.
				if(data.size()<=1)
					mListView.setDividerHeight(0);
				else mListView.setDividerHeight(1);
				super.onPostExecute(result);
			}
			else 
			{
				mListView.setHasMore(false);
			}
		}
		
		
	}
	/**
	 * The number of pages that returned at least one row. The next pull-up requests this number
	 * plus one.
	 */
	private int curPageNum = 0;
	
	/**
	 * REFRESH_FOLLOW_STATE carries a user id and a FollowStateInfo, and copies that info's state
	 * into the first row with that id. AFTER_REMOVE_FANS carries a user id and deletes the first
	 * row with it. Each handler stops after its first match.
	 */
	Event.OnEventListener mEventListener = new Event.OnEventListener() {
		public void onEvent(EventId event, Object[] params) {
			if(event == EventId.REFRESH_FOLLOW_STATE)
			{
				String fuserId = (String)params[0];
				PageDataInfo.FollowStateInfo info = (PageDataInfo.FollowStateInfo) params[1];
				for(int i=0;i<data.size();i++)
				{
					if(!TextUtils.isEmpty(fuserId)&&info!=null)
					{
						if(data.get(i).userId.equals(fuserId)){
							data.get(i).state=info.state;
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}else if(event == EventId.AFTER_REMOVE_FANS){
				String baccepterId = (String)params[0];
				for(int i=0;i<data.size();i++)
				{
					if(!TextUtils.isEmpty(baccepterId)){
						if(data.get(i).userId.equals(baccepterId)){
							// Breaking right after the removal means the shifted indices are never
							// visited.
							data.remove(i);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
				
			}
		};
	};
	
	/**
	 * Sends the fans-count refresh, plus the follow-edit refresh only if some row changed a
	 * follow, before the base class handles the back action.
	 */
	public boolean onBack() 
	{
		Event.sendEvent(EventId.REFRESH_MYPAGE_FANSCOUNT);	
		if (isChange) {
			Event.sendEvent(EventId.REFRESH_AFTER_EDIT_FOLLOW);
		}
		return super.onBack();
	}
	
	public void onStop()
	{
		// Shuts down the adapter's image loader when the page stops.
		adapter.closeLoader();
		super.onStop();
	}
	
	public void onClose()
	{
		// Unregisters the listener that initialize added, so events stop reaching this page after
		// it closes.
		if (mEventListener != null) {
			Event.removeListener(mEventListener);
		}
		super.onClose();
	}
}

/*
 * Shows a visitor page: a title bar over a recycler list whose first row is a card with total and
 * today's visit counts, and whose other rows are date groups, each listing visitors. Both setData
 * and updateData start two background tasks. One puts the counts into the card, and the other
 * fetches a page of date groups into the shared data list that RecyclerAdapter reads. curPageNum
 * and isUpdate drive paging: reaching the end asks for the next page, while a refresh reloads page
 * 1 and replaces the list when rows arrive. Each visitor row loads its avatar through the shared
 * image loader, which is closed when the page closes.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.FriendPageBasePage;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.PageDataInfo.VisitSum;
import com.velrivex.common.serverapi.PageDataInfo.VisitorInfo;
import com.velrivex.common.serverapi.PageDataInfo.VisitorList;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.ctrls.MasterImageView;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

public class VisitorsListPage extends FriendPageBasePage{
	
	private PullupRefreshListview mListView;
	private ListViewAdapter adapter;
	private TitleBarView mTitleView;
	private ListViewImgLoader mLoader = new ListViewImgLoader();
	/**
	 * True from updateData until the list task's onPostExecute, and tells that task to replace the
	 * groups instead of appending and to call the completion listener.
	 */
	private boolean isUpdate = false;
	/**
	 * Number of the last page loaded; it stays 0 until a non-empty page arrives, which keeps
	 * load-more from firing before the first page.
	 */
	private int curPageNum = 0;
	/**
	 * mSumContainer is never added to llayout; RecyclerAdapter shows it as row 0 of the recycler
	 * view.
	 */
	private LinearLayout llayout,mSumContainer;
	private TextView tvSumText,tvTodayText,sumTv,todayTv;
	private LinearLayoutManager linearLayoutManager;
	
	private static final int MP = LayoutParams.MATCH_PARENT;
	private static final int WC = LayoutParams.WRAP_CONTENT;

	/**
	 * One element per date group; RecyclerAdapter holds this same list, so changes here followed
	 * by notifyDataSetChanged update the rows.
	 */
	List<PageDataInfo.VisitorList> data = new ArrayList<PageDataInfo.VisitorList>();
	private MergeAdapter mergeAdapter = new MergeAdapter();

	private RecyclerAdapter mRecyclerAdapter;
	private LoadMoreRecyclerView mRecycleView;

	public VisitorsListPage(Context context) {
		super(context);
		initialize(context);
	}

	public VisitorsListPage(Context context,AttributeSet attrs){
		super(context,attrs);
		initialize(context);
	}
	
	public VisitorsListPage(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		initialize(context);
	}
	
	/**
	 * 加载访问统计和第一页访客，传入的列表不使用
	 * 
	 * @param list
	 */
	public void setData(final List<PageDataInfo.VisitorInfo> list) {
		TongJi.add_using_count_id(R.integer.我的_最近访客);
		// The counts task and the list task run independently, so either result may be shown
		// first.
		new GetVisitSumTask().execute();
		new GetVisitorListTask().execute(1);
	}
	
	public void updateData() {
		// Set before the tasks start so the page-1 result replaces the loaded groups instead of
		// being appended after them.
		isUpdate = true;
		// Re-enables load-more, which an earlier empty or failed page may have switched off.
		mRecycleView.setHasMore(true);
		new GetVisitSumTask().execute();
		new GetVisitorListTask().execute(1);
	}

	private OnCompleteListener mOnCompleteListener;
	
	private void initialize(Context context) {
		setBackgroundColor(0xFFf0f0f0);
		// The loader is configured here, before any row can call loadImage, since rows only exist
		// once data has arrived.
		mLoader.setMemoryCacheSize(1024 * 1024);
		mLoader.setVisibleItemCount(6);
		// initView must run first because initListener attaches listeners to mRecycleView and
		// mTitleView, which initView creates.
		initView(context);
		initListener(context);
	}

	private void initView(Context context){
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, MP);
		llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.VERTICAL);
		addView(llayout, p);
		
		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(MP, WC);
		mTitleView = new TitleBarView(context);
		mTitleView.setTitle("访客");
		llayout.addView(mTitleView);


		// The card is 146 high with a top margin of 20, both converted by Utils.getRealPixel.
		p1 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(146));
		mSumContainer = new LinearLayout(context);
		mSumContainer.setOrientation(LinearLayout.HORIZONTAL);
		mSumContainer.setBackgroundColor(Color.WHITE);
		p1.topMargin = Utils.getRealPixel(20);
		mSumContainer.setGravity(Gravity.CENTER);
		mSumContainer.setLayoutParams(p1);

		// Width 0 with weight 1 on both columns splits the card's width equally on either side of
		// the divider image.
		LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(0,WC);
		p11.weight = 1; p11.gravity = Gravity.CENTER;
		LinearLayout sumLayout = new LinearLayout(context);
		sumLayout.setOrientation(LinearLayout.VERTICAL);
		mSumContainer.addView(sumLayout,p11);

		tvSumText = new TextView(context);
		LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(WC,WC);
		p12.gravity = Gravity.CENTER_HORIZONTAL;
		tvSumText.setText("总访问量");
		tvSumText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		tvSumText.setTextColor(0xFF666666);
		tvSumText.setGravity(Gravity.CENTER);
		sumLayout.addView(tvSumText,p12);

		LinearLayout.LayoutParams p13 = new LinearLayout.LayoutParams(WC,WC);
		p13.gravity = Gravity.CENTER_HORIZONTAL;
		sumTv = new TextView(context);
		sumTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,29);
		sumTv.setTextColor(0xFF333333);
		sumTv.setGravity(Gravity.CENTER);
		sumLayout.addView(sumTv, p13);
		
		LinearLayout.LayoutParams p14 = new LinearLayout.LayoutParams(WC,WC);
		p14.gravity = Gravity.CENTER;
		ImageView lineImg = new ImageView(context);
		lineImg.setImageResource(R.drawable.vertical_line);
		mSumContainer.addView(lineImg,p14);

		LinearLayout.LayoutParams p15 = new LinearLayout.LayoutParams(0,WC);
		p15.weight = 1; p15.gravity = Gravity.CENTER;
		LinearLayout todaySumLayout = new LinearLayout(context);
		todaySumLayout.setOrientation(LinearLayout.VERTICAL);
		mSumContainer.addView(todaySumLayout,p15);


		tvTodayText = new TextView(context);
		LinearLayout.LayoutParams p16 = new LinearLayout.LayoutParams(WC,WC);
		p16.gravity = Gravity.CENTER_HORIZONTAL;
		tvTodayText.setGravity(Gravity.CENTER);
		tvTodayText.setText("今日访问量");
		tvTodayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		tvTodayText.setTextColor(0xFF666666);
		todaySumLayout.addView(tvTodayText,p16);

		todayTv = new TextView(context);
		LinearLayout.LayoutParams p17 = new LinearLayout.LayoutParams(WC,WC);
		p17.gravity = Gravity.CENTER_HORIZONTAL;
		todayTv.setGravity(Gravity.CENTER);
		todayTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,29);
		todayTv.setTextColor(0xFFF9C615);
		todaySumLayout.addView(todayTv,p17);

		// The recycler view fills the rest of llayout below the title, and its adapter is given
		// the same data list the tasks fill.
		mRecycleView = new LoadMoreRecyclerView(context);
		//绑定layoutManager  跟 adapter
		linearLayoutManager = new LinearLayoutManager(context);
		mRecycleView.setLayoutManager(linearLayoutManager);
		mRecyclerAdapter = new RecyclerAdapter(context,data);
		mRecycleView.setAdapter(mRecyclerAdapter);
		llayout.addView(mRecycleView);
	}

	public LinearLayoutManager getLayoutManager(){
		return linearLayoutManager;
	}

	@Override
	public RecyclerView getRecyclerView() {
		return mRecycleView;
	}

	public void setTitleVisibale(boolean b) {
		mTitleView.setVisibility(b ? VISIBLE : GONE);
	}

	private void initListener(Context context){
		mRecycleView.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadmoreListener() {
			@Override
			public void loadmore() {
				// Load-more needs at least one loaded group and a nonzero page count; for example,
				// with curPageNum 2 it asks for page 3.
				if(data.size()>0 && curPageNum != 0) {
					new GetVisitorListTask().execute(curPageNum + 1);
					mRecycleView.isLoadingMore();
				}
			}
		});


		mTitleView.setOnBackBtnClickListener(new TitleBarView.OnBackBtnClickListener() {
			@Override
			public void onBackClick(View v) {
				AppContext.close(VisitorsListPage.this);
			}
		});
	}
	
	/**
	 * The stored listener is called by GetVisitorListTask after a refresh finishes, whether or not
	 * rows came back.
	 */
	public void setRefreshComplete(OnCompleteListener l){
		mOnCompleteListener = l;
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClose() {
		// The image loader is released before the base class closes the page.
		if (mLoader != null) {
			mLoader.close();
		}
		super.onClose();
	}

	/**
	 * One date group: a bold date title, a 1-pixel divider, then one FriendListItem per visitor
	 * inside llayout1.
	 */
	class DateItem extends LinearLayout{
		private LinearLayout llayout;
		public LinearLayout llayout1;
		private TextView tvDateTitle;
		private FriendListItem item;
		private VisitorList vList;
		
		public DateItem(Context context) {
			super(context);
			initView(context);
		}
		
		private void initView(Context context) {
			llayout = new LinearLayout(context);
			android.widget.LinearLayout.LayoutParams p = new android.widget.LinearLayout.LayoutParams(MP,WC);
			p.topMargin = Utils.getRealPixel(20);
			llayout.setBackgroundColor(Color.WHITE);
			llayout.setOrientation(LinearLayout.VERTICAL);
			llayout.setLayoutParams(p);
			
			tvDateTitle = new TextView(context);
			android.widget.LinearLayout.LayoutParams p1 = new android.widget.LinearLayout.LayoutParams(MP, Utils.getRealPixel(70));
			p1.leftMargin = Utils.getRealPixel(30);
			TextPaint tp = tvDateTitle.getPaint();
            tp.setFakeBoldText(true);
			tvDateTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			tvDateTitle.setTextColor(0xFF333333);
			tvDateTitle.setGravity(Gravity.CENTER_VERTICAL);
			llayout.addView(tvDateTitle,p1);
			
			View view = new View(context);
			p1 = new android.widget.LinearLayout.LayoutParams(MP,1);
			p1.leftMargin = Utils.getRealPixel(30);
			view.setBackgroundColor(0xFFf0f0f0);
			llayout.addView(view,p1);
			
			llayout1 = new LinearLayout(context);
			p1 = new android.widget.LinearLayout.LayoutParams(MP, WC);
			llayout1.setOrientation(LinearLayout.VERTICAL);
			llayout1.setLayoutParams(p1);
			
			llayout.addView(llayout1);
			
			addView(llayout);
		}
		
		public void setData(VisitorList list){
			// Rebinding the same group does nothing; otherwise every row is discarded and rebuilt,
			// so llayout1 ends with one child per visitor in list.list.
			if(list != null && !list.equals(vList)){
				vList = list;
				tvDateTitle.setText(list.dataTitle);
				llayout1.removeAllViews();
				for(int i = 0; i< list.list.size();i++){
					if(list.list.size() >= llayout1.getChildCount()){
						item = new FriendListItem(getContext());
						LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(MP, WC);
						p1.leftMargin = Utils.getRealPixel(30);
						llayout1.addView(item,p1);
						item.setData(list.list.get(i));
					}
				}
			}
		}
	}
	
	/**
	 * One visitor row: round avatar, nickname with sex and level icons, visit time at the right
	 * end, and a one-line signature.
	 */
	class FriendListItem extends LinearLayout{
		private LinearLayout llayout,llayout1,llayout11;
		private TextView tvNickName,tvTime;
		private TextView tvSign;
		private MasterImageView ivIcon;
		private ImageView imgSex,ivLevel;
		private VisitorInfo mInfo;
		
		public FriendListItem(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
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
			initView(context);
		}

		private void initView(Context context) {
			llayout = new LinearLayout(context);
			android.widget.LinearLayout.LayoutParams p = new android.widget.LinearLayout.LayoutParams(MP,Utils.getRealPixel(136));
			llayout.setOrientation(LinearLayout.HORIZONTAL);
			llayout.setLayoutParams(p);
			
			ivIcon = new MasterImageView(context);
			p = new android.widget.LinearLayout.LayoutParams(Utils.getRealPixel(98), Utils.getRealPixel(98));
			p.gravity = Gravity.CENTER_VERTICAL;
			ivIcon.setImageWidth(Utils.getRealPixel(96));
			llayout.addView(ivIcon,p);

			llayout1 = new LinearLayout(context);
			p = new android.widget.LinearLayout.LayoutParams(MP, WC);
			p.leftMargin = Utils.getRealPixel(26);
			p.gravity = Gravity.CENTER_VERTICAL;
			llayout1.setOrientation(LinearLayout.VERTICAL);
			llayout1.setLayoutParams(p);
			
			llayout11 = new LinearLayout(context);
			p = new android.widget.LinearLayout.LayoutParams(MP,WC);
			llayout11.setOrientation(LinearLayout.HORIZONTAL);
			llayout11.setLayoutParams(p);

			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(0, WC);
			p1.weight = 1;p1.gravity = Gravity.CENTER_VERTICAL;
			LinearLayout uLayout = new LinearLayout(context);
			uLayout.setOrientation(LinearLayout.HORIZONTAL);
			llayout11.addView(uLayout,p1);

			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(WC, WC);
			ll_lp.gravity = Gravity.CENTER_VERTICAL;
			tvNickName = new TextView(context);
			TextPaint tp = tvNickName.getPaint();
			tp.setFakeBoldText(true);
			tvNickName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.name_size));
			tvNickName.setTextColor(0xFF333333);
			uLayout.addView(tvNickName, ll_lp);

			LinearLayout.LayoutParams ll_lp1 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp1.gravity = Gravity.CENTER_VERTICAL;
			ll_lp1.leftMargin = Utils.getRealPixel(5);
			imgSex = new ImageView(context);
			uLayout.addView(imgSex, ll_lp1);

			LinearLayout.LayoutParams ll_lp2 = new LinearLayout.LayoutParams(WC, WC);
			ll_lp2.gravity = Gravity.CENTER_VERTICAL;
			ll_lp2.leftMargin = Utils.getRealPixel(5);
			ivLevel = new ImageView(context);
			ivLevel.setVisibility(GONE);
			uLayout.addView(ivLevel, ll_lp2);

			tvTime = new TextView(context);
			p1 = new LinearLayout.LayoutParams(WC, WC);
			// tvTime comes after the weight-1 name block, so it takes only its own width at the
			// right end of the line.
			p1.gravity = Gravity.END; p1.rightMargin = Utils.getRealPixel(20);
			tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.time_size));
			tvTime.setTextColor(0xFF999999);
			llayout11.addView(tvTime, p1);

			llayout1.addView(llayout11);
			
			tvSign = new TextView(context);
			p = new android.widget.LinearLayout.LayoutParams(WC,WC);
			p.gravity = Gravity.CENTER_VERTICAL;p.rightMargin = Utils.getRealPixel(100);
			p.topMargin = Utils.getRealPixel(6);
			tvSign.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sign_size));
			tvSign.setTextColor(0xFF808080);
			// One line with an end ellipsis keeps long signatures within the row's fixed height of
			// 136.
			tvSign.setSingleLine();
			tvSign.setEllipsize(TextUtils.TruncateAt.END);
			llayout1.addView(tvSign,p);
			llayout.addView(llayout1);
			
			
			
			addView(llayout);
			initListener(context);
		}

		private void initListener(Context context) {
			// A tap anywhere on the row opens that visitor's page; mInfo is read at tap time, so
			// it is the visitor most recently bound to this row.
			llayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 打开该访客的个人主页
					IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
					AppContext.popup(loadPage);
					// The page is popped up first and only then given the user id through
					// callMethod.
					loadPage.callMethod("setData", mInfo.userId);;
				}
			});
		}

		public void setData(VisitorInfo info) {
			// Skipping a rebind to an equal visitor avoids reloading the avatar and resetting the
			// texts.
			if(info != null && !info.equals(mInfo)){
				mInfo = info;
				tvNickName.setText(info.nickName);
				// Only the exact string "男" gives the male icon; any other value, null included,
				// gives the female icon.
				if("男".equals(info.sex)){
					imgSex.setImageResource(R.drawable.user_male_icon);
				}else{
					imgSex.setImageResource(R.drawable.user_female_icon);
				}
				// userLv is parsed as a decimal integer, so a non-numeric value throws
				// NumberFormatException here.
				ivLevel.setImageResource(BitmapUtil.getCCLevelLv(Integer.parseInt(info.userLv)));
				tvSign.setText(info.sign);
				tvTime.setText(info.timeStr);
				// kol equal to 1 turns on the master badge; every other value turns it off.
				if (mInfo.kol == 1) {
					ivIcon.isMastar(true);
				}else{
					ivIcon.isMastar(false);
				}
				// The avatar request is keyed by the image view's hash code with 100 as the size
				// argument, and the result is made round before it is shown.
				mLoader.loadImage(ivIcon.getHashCode(), info.icon,100, new DnImg.OnDnImgListener() {
					@Override
					public void onProgress(String url, int downloadedSize,
										   int totalSize) {
					}

					@Override
					public void onFinish(String url, String file, Bitmap bmp) {
						// A null bitmap is ignored, so the avatar shown before stays.
						if (bmp != null) {
							Bitmap roundBitmap = BitmapUtil.toRoundBitmap(bmp);
							ivIcon.setImageBitmap(roundBitmap);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Maps each date group to a DateItem, reusing convertView when the list hands one back.
	 */
	class ListViewAdapter extends BaseAdapter{
		private List<VisitorList> mList = null;
		private Context mContext;
		
		public ListViewAdapter(Context context,List<VisitorList> data) {
			this.mContext = context;
			this.mList = data;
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
			if(convertView == null){
				convertView = new DateItem(mContext);
			}
			DateItem item = (DateItem) convertView;
			item.setData(mList.get(position));
			return convertView;
		}
		
	}
	/**
	 * Fetches the visit counts; a null result leaves the numbers already shown.
	 */
	class GetVisitSumTask extends AsyncTask<String, Void, VisitSum> {

		@Override
		protected VisitSum doInBackground(String... arg0) {
			return ReqData.getVisitSumStatistic();
		}
		
		@Override
		protected void onPostExecute(VisitSum result) {
			if(result!=null){
				sumTv.setText(result.all);
				todayTv.setText(result.today);
				super.onPostExecute(result);
			}
		}
	}
		
	/**
	 * Takes a page number as its only argument and returns that page's date groups, or null or
	 * empty when there are none.
	 */
	class GetVisitorListTask extends AsyncTask<Integer, Void, List<VisitorList>> {

		@Override
		protected List<VisitorList> doInBackground(Integer... params) {
			return ReqData.getVisitorList(params[0]);
		}
		
		@Override
		protected void onPostExecute(List<VisitorList> result) {
			// On a refresh the listener is called first, even when the result is null or empty.
			if(isUpdate){
				if(mOnCompleteListener!=null){
					mOnCompleteListener.onComplete();
				}
			}
			// The loading state is ended on every result, failed ones included.
			mRecycleView.loadingMoreFinish();
			if(result!=null&&result.size()>0){
				// Visitors are marked read whenever any non-empty page arrives, not only page 1.
				NotificationDataUtils.getInstance().setVisitorRead();;
				// Example: after pages 1 to 3, curPageNum is 3; a refresh raises it to 4, then the
				// branch below resets it to 1 and clears data before page 1 is added.
				curPageNum++;
				if(isUpdate){
					isUpdate = false;
					curPageNum = 1;
					// The list is cleared only when the refresh brought rows; an empty refresh
					// keeps the old groups on screen.
					data.clear();
				}

				for(VisitorList visitorList : result){
					data.add(visitorList);
				}
				//getAdapter() return the RecyclerView.Adapter instance set by setAdapter.
				// So if you don't set the adapter. It will return null
				mRecycleView.getAdapter().notifyDataSetChanged();
				super.onPostExecute(result);
			}else{
				isUpdate = false;
				// An empty or null page stops load-more until updateData turns it back on.
				mRecycleView.setHasMore(false);
			}
		}
	}
	
	/**
	 * Row 0 is the visit-count card (view type 1), and each later row is a date group (view type
	 * 2) taken from the shared list.
	 */
	class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
		private List<VisitorList> mList = null;
		private Context mContext;

		public RecyclerAdapter(Context context,List<VisitorList> data) {
			this.mContext = context;
			this.mList = data;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// The header holder wraps the mSumContainer instance itself, so the counts set by
			// GetVisitSumTask appear in that row.
			return viewType == 1? new HeadViewHolder(mSumContainer) :
					new ItemViewHolder(new DateItem(mContext));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if(holder instanceof HeadViewHolder){
				// The header needs no binding because GetVisitSumTask writes its text views
				// directly.
				return;
			}
			// Positions are shifted by one for the header: with 2 groups the count is 3, and
			// position 2 binds mList.get(1).
			if(holder instanceof ItemViewHolder) {
				((ItemViewHolder) holder).item.setData(mList.get(position - 1));
			}
		}

		@Override
		public int getItemViewType(int position) {
			return (position == 0 ? 1 : 2);
		}

		@Override
		public int getItemCount() {
			// The extra row is the header, so the count card shows even while the list is empty.
			return mList.size() + 1;
		}

		class ItemViewHolder extends RecyclerView.ViewHolder {
			public DateItem item;

			public ItemViewHolder(View itemView) {
				super(itemView);
				item = (DateItem)itemView;
			}
		}

		class HeadViewHolder extends RecyclerView.ViewHolder{
			public LinearLayout item;
			public HeadViewHolder(View itemView) {
				super(itemView);
				item = (LinearLayout)itemView;
			}
		}
	}

}

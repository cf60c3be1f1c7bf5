/*
 * Builds a visitor-history page: a header row with total and today visit counts, then date-grouped
 * visitor sections in a list that loads more pages when pulled up. setData starts two background
 * tasks, one for the first page of date groups and one for the visit totals. GetVisitorListTask
 * appends each non-empty page to the shared data list, which ListViewAdapter reads directly.
 * curPageNum counts non-empty pages received, and a pull-up asks for page curPageNum+1. Each group
 * is drawn by a DateItem that creates one FriendListItem per visitor, and tapping a row pops up
 * another page given that visitor's user id.
 */
package com.gardenix.common.mypage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextPaint;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.mergeadapter.MergeAdapter;
import com.gardenix.common.serverapi.PageDataInfo.VisitSum;
import com.gardenix.common.serverapi.PageDataInfo.VisitorInfo;
import com.gardenix.common.serverapi.PageDataInfo.VisitorList;
import com.gardenix.ctrls.PullupRefreshListview;
import com.gardenix.ctrls.PullupRefreshListview.PullupRefreshListener;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg.OnDnImgListener;

import java.util.ArrayList;
import java.util.List;

public class VisitorsListPage extends BasePage {
	public static final int MP = -1;// match_parent
	public static final int WC = -2;// wrap_content
	private TextView btnBack;
	private LinearLayout llayout;
	private LinearLayout llayout1;// header
	private RelativeLayout rlayout;
	private TextView tvTitle;
	private TextView tvSumText;
	private TextView sumTv;
	private TextView tvTodayText;
	private TextView todayTv;
	private PullupRefreshListview mListView;
	private ListViewImgLoader mLoader = new ListViewImgLoader();
	private ListViewAdapter adapter;
	/**
	 * Stays 0 until a page comes back non-empty, and the pull-up guard in initListener refuses to
	 * load while it is 0. After the first successful load it is 1, so the next pull asks for page
	 * 2.
	 */
	private int curPageNum = 0;
	/**
	 * The same list object is handed to ListViewAdapter as mList, so appending here and calling
	 * notifyDataSetChanged is enough to show new groups.
	 */
	List<VisitorList> data = new ArrayList<VisitorList>();
	/**
	 * Holds the header row first and the visitor adapter after it, so the counts scroll away with
	 * the list instead of staying pinned.
	 */
	private MergeAdapter mergeAdapter = new MergeAdapter();

	public VisitorsListPage(Context context) {
		super(context);
		initialize(context);
	}

	public VisitorsListPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public VisitorsListPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * Starts two independent loads: page 1 of the visitor groups and the visit totals. They update
	 * different views, so either may finish first.
	 */
	public void setData(List<VisitorInfo> list) {
		new GetVisitorListTask().execute(1);
		new GetVisitSumTask().execute();
	}

	/**
	 * The image loader gets a cache size of 1024 × 1024 and a visible item count of 6 before any
	 * rows exist. initListener must run after initView because it attaches listeners to mListView
	 * and btnBack, which initView creates.
	 */
	private void initialize(Context context) {
		setBackgroundColor(0xfff0f0f0);
		mLoader.setMemoryCacheSize(1048576);
		mLoader.setVisibleItemCount(6);
		initView(context);
		initListener(context);
	}

	private void initView(Context context) {
		// The root vertical layout fills the page and stacks the top bar above the list.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, MP);
		llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.VERTICAL);
		addView(llayout, p);

		// top bar
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(MP, WC);
		rlayout = new RelativeLayout(context);
		rlayout.setId(1002);
		rlayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
		rlayout.setLayoutParams(p1);

		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(MP, WC);
		p2.addRule(RelativeLayout.CENTER_VERTICAL);
		tvTitle = new TextView(context);
		tvTitle.setId(1003);
		tvTitle.setText("访客");
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		// The title spans the whole bar with centred gravity. The back button is added after it
		// with no layout rules, so it sits at the top-left, drawn over the title's area.
		rlayout.addView(tvTitle, p2);

		btnBack = new TextView(context);
		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(WC, WC);
		btnBack.setBackgroundResource(R.drawable.framework_back_normal);
		rlayout.addView(btnBack, p3);

		llayout.addView(rlayout);

		// AbsListView params are used because this header becomes a list row through mergeAdapter
		// rather than a child of llayout.
		AbsListView.LayoutParams lv_lp = new AbsListView.LayoutParams(MP, WC);
		llayout1 = new LinearLayout(context);
		llayout1.setOrientation(LinearLayout.HORIZONTAL);
		llayout1.setBackgroundColor(0xFFFFFFFF);
		llayout1.setPadding(0, Utils.getRealPixel(10), 0, Utils.getRealPixel(10));
		llayout1.setLayoutParams(lv_lp);
		// It is added before the visitor adapter (see initView's end), which makes it the first
		// row.
		mergeAdapter.addView(llayout1);

		// Both count columns use width 0 with weight 1 (p11 here and p15 below), so they split the
		// row evenly around the divider image.
		LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(0, WC);
		p11.weight = 1;
		p11.gravity = Gravity.CENTER;
		LinearLayout sumLayout = new LinearLayout(context);
		sumLayout.setOrientation(LinearLayout.VERTICAL);
		llayout1.addView(sumLayout, p11);
		tvSumText = new TextView(context);
		LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(WC, WC);
		p12.gravity = Gravity.CENTER_HORIZONTAL;
		tvSumText.setText("总访问量");
		tvSumText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		tvSumText.setTextColor(0xFF666666);
		tvSumText.setGravity(Gravity.CENTER);
		sumLayout.addView(tvSumText, p12);

		LinearLayout.LayoutParams p13 = new LinearLayout.LayoutParams(WC, WC);
		p13.gravity = Gravity.CENTER_HORIZONTAL;
		sumTv = new TextView(context);
		sumTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 27);
		sumTv.setTextColor(0xFF333333);
		sumTv.setGravity(Gravity.CENTER);
		sumLayout.addView(sumTv, p13);

		LinearLayout.LayoutParams p14 = new LinearLayout.LayoutParams(WC, WC);
		p14.gravity = Gravity.CENTER;
		ImageView lineImg = new ImageView(context);
		lineImg.setImageResource(R.drawable.vertical_line);
		llayout1.addView(lineImg, p14);

		LinearLayout.LayoutParams p15 = new LinearLayout.LayoutParams(0, WC);
		p15.weight = 1;
		p15.gravity = Gravity.CENTER;
		LinearLayout todaySumLayout = new LinearLayout(context);
		todaySumLayout.setOrientation(LinearLayout.VERTICAL);
		llayout1.addView(todaySumLayout, p15);
		tvTodayText = new TextView(context);
		LinearLayout.LayoutParams p16 = new LinearLayout.LayoutParams(WC, WC);
		p16.gravity = Gravity.CENTER_HORIZONTAL;
		tvTodayText.setGravity(Gravity.CENTER);
		tvTodayText.setText("今日访问量");
		tvTodayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		tvTodayText.setTextColor(0xFF666666);
		todaySumLayout.addView(tvTodayText, p16);

		todayTv = new TextView(context);
		LinearLayout.LayoutParams p17 = new LinearLayout.LayoutParams(WC, WC);
		p17.gravity = Gravity.CENTER_HORIZONTAL;
		todayTv.setGravity(Gravity.CENTER);
		todayTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 27);
		todayTv.setTextColor(0xFFF9C615);
		todaySumLayout.addView(todayTv, p17);

		mListView = new PullupRefreshListview(context);
		mListView.setBackgroundColor(0xfff0f0f0);
		RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(MP, MP);
		// With no dividers, the space between groups comes from the top margin set on each
		// DateItem.
		mListView.setDivider(null);
		llayout.addView(mListView, p4);

		adapter = new ListViewAdapter(context, data);
		mergeAdapter.addAdapter(adapter);
		mListView.setAdapter(mergeAdapter);
	}

	private void initListener(Context context) {

		mListView.setPullupRefreshListener(new PullupRefreshListener() {

			@Override
			public void onPullupRefresh() {
				// Loads only after at least one page has arrived. The pull-up list view is then
				// told a load is in progress.
				if (data.size() > 0&&curPageNum!=0) {
					new GetVisitorListTask().execute(curPageNum+ 1);
					mListView.isLoadingMore();
				}
			}
		});

		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes this page through the shared XAlien.main instance.
				XAlien.main.closePopupPage(VisitorsListPage.this);
			}

		});

	}

	@Override
	public void onStop() {
		// The image loader is closed before the base class handles the stop.
		mLoader.close();
		super.onStop();
	}

	@Override
	public void onClose() {
		super.onClose();
	}

	/**
	 * Each row is one date group (a VisitorList) taken from the shared data list.
	 */
	class ListViewAdapter extends BaseAdapter {
		private List<VisitorList> mList = null;
		private Context mContext;

		public ListViewAdapter(Context context, List<VisitorList> data) {
			mContext = context;
			mList = data;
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
			// A recycled convertView is reused as a DateItem. Its setData rebuilds the rows only
			// when a different group is bound.
			if (convertView == null) {
				convertView = new DateItem(mContext);
			}
			DateItem item = (DateItem) convertView;
			item.setData(mList.get(position));
			return convertView;
		}
	}

	/**
	 * One visitor row: avatar, nickname, sex and level icons, visit time on the right, and a
	 * one-line signature. mInfo holds the bound visitor for the click handler.
	 */
	class FriendListItem extends LinearLayout {
		private LinearLayout llayout;
		private ImageView ivIcon;
		private LinearLayout llayout1;
		private LinearLayout llayout11;
		private TextView tvNickName;
		public Button btnAddCare;
		private ImageView imgSex;
		private ImageView ivLevel;
		private TextView tvSign;
		private TextView tvTime;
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

		@SuppressLint("NewApi")
		private void initView(Context context) {
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(136));
			llayout = new LinearLayout(context);
			llayout.setOrientation(LinearLayout.HORIZONTAL);// 设置其内部子控件的排列方式
			llayout.setLayoutParams(p);

			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(Utils.getRealPixel(96), Utils.getRealPixel(96));
			p1.gravity = Gravity.CENTER_VERTICAL;
			ivIcon = new ImageView(context);
			ivIcon.setImageResource(R.drawable.avatar_icon_default_bg);
			llayout.addView(ivIcon, p1);

			// 添加llayout下层的llayout1
			llayout1 = new LinearLayout(context);
			LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(MP, WC);
			p2.leftMargin = Utils.getRealPixel(26);
			p2.gravity = Gravity.CENTER_VERTICAL;
			llayout1.setOrientation(LinearLayout.VERTICAL);
			llayout1.setLayoutParams(p2);

			// 添加llayout1下层的llayout11
			llayout11 = new LinearLayout(context);
			LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(MP, WC);
			llayout11.setOrientation(LinearLayout.HORIZONTAL);
			llayout11.setLayoutParams(p3);

			// Weight 1 on the name block takes the free width, pushing tvTime to the right end of
			// the line.
			LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(0, WC);
			p4.weight = 1;
			p4.gravity = Gravity.CENTER_VERTICAL;
			LinearLayout uLayout = new LinearLayout(context);
			uLayout.setOrientation(LinearLayout.HORIZONTAL);
			llayout11.addView(uLayout, p4);

			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(WC, WC);
			ll_lp.gravity = Gravity.CENTER_VERTICAL;
			tvNickName = new TextView(context);
			TextPaint tp = tvNickName.getPaint();
			tp.setFakeBoldText(true);
			tvNickName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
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
			ivLevel.setVisibility(View.GONE);
			uLayout.addView(ivLevel, ll_lp2);

			tvTime = new TextView(context);
			LinearLayout.LayoutParams p5 = new LinearLayout.LayoutParams(WC, WC);
			p5.gravity = Gravity.END;
			p5.rightMargin = Utils.getRealPixel(20);
			tvTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			tvTime.setTextColor(0xff999999);
			llayout11.addView(tvTime, p5);

			// 添加llayout1下层的tvSign
			llayout1.addView(llayout11);
			tvSign = new TextView(context);
			LinearLayout.LayoutParams p6 = new LinearLayout.LayoutParams(WC, WC);
			p6.gravity = Gravity.CENTER_VERTICAL;
			p6.rightMargin = Utils.getRealPixel(100);
			p6.topMargin = Utils.getRealPixel(10);
			tvSign.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			tvSign.setTextColor(0xFF808080);
			tvSign.setSingleLine();
			// A long signature is cut to one line ending in an ellipsis. The right margin of 100
			// keeps it clear of the row's right edge.
			tvSign.setEllipsize(TruncateAt.END);
			llayout1.addView(tvSign, p6);

			llayout.addView(llayout1);
			this.addView(llayout);
			initListener(context);
		}

		private void initListener(Context context) {
			llayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Pops up the loaded page first, then passes it the bound visitor's userId.
					// mInfo is set only by setData, so a row must be bound before it is tapped.
					IPage page = PageLoader.loadPage(1280175, getContext());
					((XAlien)getContext()).popupPage(page, true);
					page.callMethod("setData", mInfo.userId);
				}
			});
		}

		public void setData(VisitorInfo info) {
			// A null info is ignored and the row keeps its old content. The same visitor (by
			// equals) is skipped, so its avatar download is not restarted.
			if (info != null && !info.equals(mInfo)) {
				mInfo = info;
				tvNickName.setText(info.nickName);

				// Any other sex value, null included, shows the female icon.
				if ("男".equals(info.sex)) {
					imgSex.setImageResource(R.drawable.user_male_icon);
				}else{
					imgSex.setImageResource(R.drawable.user_female_icon);
				}
				// Integer.parseInt throws NumberFormatException if userLv is null or not a whole
				// number, which aborts the binding partway through.
				ivLevel.setImageResource(BitmapUtil.getCCLevelLv(Integer.parseInt(info.userLv)));
				tvSign.setText(info.sign);
				tvTime.setText(info.timeStr);
				// The avatar is requested under the ImageView's hash code as its key. The callback
				// rounds the bitmap before showing it, and a null bitmap leaves the default avatar
				// from initView.
				mLoader.loadImage(ivIcon.hashCode(), info.icon, 100, new OnDnImgListener() {

					@Override
					public void onProgress(String url, int downloadedSize, int totalSize) {

					}

					@Override
					public void onFinish(String url, String file, Bitmap bmp) {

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
	 * One date group: a bold title, a one-pixel separator, then a vertical container for the
	 * visitor rows.
	 */
	class DateItem extends LinearLayout {
		private LinearLayout llayout;
		private TextView tvDateTitle;
		public LinearLayout llayout1;
		private FriendListItem item;

		public DateItem(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			llayout = new LinearLayout(context);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(MP, WC);
			// The 20-pixel top margin on the white block lets the grey list background show
			// between groups.
			p.topMargin = Utils.getRealPixel(20);
			llayout.setBackgroundColor(0xFFFFFFFF);
			llayout.setOrientation(LinearLayout.VERTICAL);
			llayout.setLayoutParams(p);

			tvDateTitle = new TextView(context);
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(70));
			p1.leftMargin = Utils.getRealPixel(30);
			TextPaint tp = tvDateTitle.getPaint();
			tp.setFakeBoldText(true);
			tvDateTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			tvDateTitle.setTextColor(0xFF333333);
			tvDateTitle.setGravity(Gravity.CENTER_VERTICAL);
			llayout.addView(tvDateTitle, p1);

			View view = new View(context);
			LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(MP, 1);
			p2.leftMargin = Utils.getRealPixel(30);
			view.setBackgroundColor(0xfff0f0f0);
			llayout.addView(view, p2);

			llayout1 = new LinearLayout(context);
			LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(MP, WC);
			llayout1.setOrientation(LinearLayout.VERTICAL);
			llayout1.setLayoutParams(p3);
			llayout.addView(llayout1);

			addView(llayout);
		}

		private VisitorList vList;

		public void setData(VisitorList list) {
			// Rebinds only for a non-null group that differs from the current one. The old rows
			// are then discarded and new FriendListItems are created, with none reused.
			if (list != null && !list.equals(vList)) {
				vList = list;
				tvDateTitle.setText(list.dataTitle);
				llayout1.removeAllViews();
				for (int i = 0; i < list.list.size(); i++) {
					// After removeAllViews the child count equals i on each pass, so this test
					// always holds. For example, with 3 visitors the counts are 0, 1 and 2, all at
					// most 3, and one row is added per visitor.
					if (list.list.size() >= llayout1.getChildCount()) {
						// The item field ends up referring only to the last row created.
						item = new FriendListItem(getContext());
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(MP, WC);
						p.leftMargin = Utils.getRealPixel(30);
						llayout1.addView(item, p);
						item.setData(list.list.get(i));
					}
				}
			}
		}
	}

	/**
	 * Takes the page number as its single parameter and fetches that page through ReqData on a
	 * background thread. The results are applied on the UI thread.
	 */
	class GetVisitorListTask extends AsyncTask<Integer, Void, List<VisitorList>> {

		@Override
		protected List<VisitorList> doInBackground(Integer... params) {
			List<VisitorList> visitorList = ReqData.getVisitorList(params[0]);
			return visitorList;
		}

		@Override
		protected void onPostExecute(List<VisitorList> result) {
			// Ends the list's loading state whatever the result, so a failed fetch does not leave
			// it spinning.
			mListView.refreshFinish();
			// A null or empty page is treated as the end of the list. curPageNum is left
			// unchanged, so if page 1 fails it stays 0 and pull-up loading stays blocked.
			if (result != null && result.size() > 0) {
				curPageNum++;
				for (VisitorList info : result) {
					data.add(info);
				}
				// The new groups are appended in page order after those already shown.
				adapter.notifyDataSetChanged();
				super.onPostExecute(result);
			} else {
				mListView.setHasMore(false);
			}

		}

	}

	/**
	 * Fetches the total and today visit counts through ReqData. Any string parameters passed to
	 * execute are ignored.
	 */
	class GetVisitSumTask extends AsyncTask<String, Void, VisitSum> {

		@Override
		protected VisitSum doInBackground(String... params) {
			VisitSum visitSumStatistic = ReqData.getVisitSumStatistic();
			return visitSumStatistic;
		}

		@Override
		protected void onPostExecute(VisitSum result) {
			// On a null result both count views keep their previous text, which is empty until a
			// load succeeds.
			if (result != null) {
				sumTv.setText(result.all);
				todayTv.setText(result.today);
				super.onPostExecute(result);
			}
		}

	}
}

/*
 * Builds a popup page that shows the user's CC coin balance and level card above a paged list of
 * credit entries, each with a claim button. Construction lays out the views, wires the listeners
 * and requests page 0 of the list. setData then fetches the balance. The first balance result
 * fills in the level card. Later results, which follow successful claims, update only the coin
 * count and set isChanged, so that leaving through the back button or onBack sends REFRESH_CCB
 * with the new count. Claims run on a plain worker thread and return to the UI through each row's
 * Handler.
 */
package com.gardenix.common.mypage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.mergeadapter.MergeAdapter;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.PageDataInfo.CreditInfo;
import com.gardenix.ctrls.PullupRefreshListview;
import com.gardenix.ctrls.PullupRefreshListview.PullupRefreshListener;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyCCLevelPage extends BasePage{
	/** 宽度填满父控件 */
	public static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	/** 根据控件的内容自适应大小 */
	public static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	/**
	 * Tells the balance callback whether a result is the initial one, which sets the level, card
	 * name and mCreInfo, or a refresh after a claim, which sets the coin count only.
	 */
	private boolean isFirstReq = true;
	private PullupRefreshListview mListView;
	private ImageView btnBack;
	private LinearLayout llayout,llayout1,ccbiLayout,levelLayout;
	private RelativeLayout rlayout;
	private TextView tvTitle,tvLevelExplain,tvCCExplain;
	private TextView tvCCCarType;//cc卡类型（普通卡）
	private TextView tvCCbiCount;//cc币个数
	private ImageView ivLevel,ivCCIcon;
	private ListViewAdapter adapter;
	/**
	 * Counts list responses that held at least one entry; a pull-up requests page curPageNum+1.
	 */
	private int curPageNum = 0;//当前请求列表页码数
	/**
	 * Value sent with REFRESH_CCB on leaving; it stays "0" until a post-claim balance refresh
	 * stores useableCredit here.
	 */
	private String curCCCount = "0";//当前Cc币数量
	/**
	 * Set only by a balance result that is not the first; both exit paths send the event only when
	 * it is true.
	 */
	private boolean isChanged = false;//标记点了领取领取按钮 ，用户是否领了cc币
	/**
	 * Shared with ListViewAdapter as its backing list: GetCreditListTask appends pages and claim
	 * threads change is_get on its items.
	 */
	List<CreditInfo> data = new ArrayList<>();
	/**
	 * Null until the first balance result succeeds; while null, the explanation clicks open the
	 * page without loading a URL.
	 */
	private PageDataInfo.CreditInfo mCreInfo;
	/**
	 * Receives the header row first and the credit adapter second, so the coin and level header
	 * scrolls as the list's first row.
	 */
	private MergeAdapter mergeAdapter = new MergeAdapter();
	/**
	 * The argument only gates the request: a non-null info starts a fresh balance fetch, and its
	 * own fields are ignored.
	 */
	public void setData(CreditInfo info){
		if (info != null) {
			new GetUseableCreditTask().execute();
		}
	}
	/**
	 * Levels 1 to 5 map to card names; any other value, including 0 or a negative, falls back to
	 * the normal card, e.g. level 3 gives "CC金卡" and level 7 gives "CC普通卡".
	 */
	private String getCCCardTypeByLevel(int level){
		switch (level) {
		case 1: return "CC普通卡";
		case 2: return "CC银卡";
		case 3: return "CC金卡";
		case 4: return "CC白金卡";
		case 5: return "CC黑金卡";
		default:
			return "CC普通卡";
		}
	}
	public MyCCLevelPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	public MyCCLevelPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	public MyCCLevelPage(Context context) {
		super(context);
		initialize(context);
	}
	/**
	 * initView must run before initListener, because the listeners attach to mListView, btnBack,
	 * adapter and the two header columns that initView creates.
	 */
	private void initialize(Context context){
		setBackgroundColor(0xfff5f5f5);
		initView(context);
		initListener(context);
		new GetCreditListTask().execute(0);
	}
	/**
	 * The root is a vertical column with the top bar followed by the list. The coin and level
	 * header is not added to this layout; it goes into mergeAdapter as the list's first row.
	 */
	private void initView(Context context) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(MP, MP);
		llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.VERTICAL);
		this.addView(llayout,lp);
		
		/*top*/
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(100));
		rlayout = new RelativeLayout(context);
		rlayout.setId(1002);
		rlayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
		rlayout.setLayoutParams(lp1);
		
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(MP, WC);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		tvTitle = new TextView(context);
		tvTitle.setId(1003);
		tvTitle.setText("我的CC币和等级");
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		rlayout.addView(tvTitle, lp2);
		
		btnBack = new ImageView(context);
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(WC, WC);
		btnBack.setImageResource(R.drawable.framework_back_btn);
		rlayout.addView(btnBack, lp3);
		llayout.addView(rlayout);
		/*end top*/
		
		AbsListView.LayoutParams lv_lp = new AbsListView.LayoutParams(MP, Utils.getRealPixel(286));
		llayout1 = new LinearLayout(context);
		llayout1.setOrientation(LinearLayout.HORIZONTAL);
		llayout1.setBackgroundColor(0xffffffff);
		llayout1.setPadding(0, Utils.getRealPixel(20), 0, Utils.getRealPixel(20));
		llayout1.setLayoutParams(lv_lp);
		mergeAdapter.addView(llayout1);
		//我的cc币
		LinearLayout.LayoutParams ll_lp= new LinearLayout.LayoutParams(0, WC);
		ll_lp.weight = 1;
		ll_lp.gravity = Gravity.CENTER;
		ccbiLayout = new LinearLayout(context);
		ccbiLayout.setOrientation(LinearLayout.VERTICAL);
		llayout1.addView(ccbiLayout,ll_lp);
		
		ivCCIcon = new ImageView(context);
		LinearLayout.LayoutParams top_lp = new LinearLayout.LayoutParams(WC, WC);
		top_lp.gravity = Gravity.CENTER_HORIZONTAL;
		ivCCIcon.setImageResource(R.drawable.my_ccbi_icon);
		ccbiLayout.addView(ivCCIcon,top_lp);
		
		tvCCbiCount = new TextView(context);
		LinearLayout.LayoutParams text_lp = new LinearLayout.LayoutParams(WC, WC);
		text_lp.gravity = Gravity.CENTER_HORIZONTAL;
		text_lp.topMargin = Utils.getRealPixel(14);
		tvCCbiCount.setText("0 CC币");
		TextPaint tp = tvCCbiCount.getPaint(); 
		tp.setFakeBoldText(true); 
		tvCCbiCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		tvCCbiCount.setTextColor(0xff333333);
		tvCCbiCount.setGravity(Gravity.CENTER);
		ccbiLayout.addView(tvCCbiCount,text_lp);
		
		LinearLayout.LayoutParams text_lp1 = new LinearLayout.LayoutParams(WC, WC);
		text_lp1.gravity = Gravity.CENTER_HORIZONTAL;
		tvCCExplain = new TextView(context);
		tvCCExplain.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		tvCCExplain.setTextColor(0xff999999);
		tvCCExplain.setText("详细说明 >");
		tvCCExplain.setGravity(Gravity.CENTER);
		ccbiLayout.addView(tvCCExplain,text_lp1);
		/*end*/
		LinearLayout.LayoutParams iv_lp1 = new LinearLayout.LayoutParams(WC, WC);
		iv_lp1.gravity = Gravity.CENTER;
		ImageView iv = new ImageView(context);
		iv.setImageResource(R.drawable.vertical_line);
		llayout1.addView(iv,iv_lp1);
		
		//我的等级
		LinearLayout.LayoutParams ll_lp2= new LinearLayout.LayoutParams(0, WC);
		ll_lp2.weight = 1;
		ll_lp2.gravity = Gravity.CENTER;
		levelLayout = new LinearLayout(context);
		levelLayout.setOrientation(LinearLayout.VERTICAL);
		llayout1.addView(levelLayout,ll_lp2);
		
		ivLevel = new ImageView(context);
		LinearLayout.LayoutParams top_lp2 = new LinearLayout.LayoutParams(WC, WC);
		top_lp2.gravity = Gravity.CENTER_HORIZONTAL;
		ivLevel.setImageResource(R.drawable.cclevel_card_lv1);
		levelLayout.addView(ivLevel,top_lp2);
		
		tvCCCarType = new TextView(context);
		LinearLayout.LayoutParams text_lp2 = new LinearLayout.LayoutParams(WC, WC);
		text_lp2.gravity = Gravity.CENTER_HORIZONTAL;
		text_lp2.topMargin = Utils.getRealPixel(14);
		tvCCCarType.setGravity(Gravity.CENTER);
		tvCCCarType.setText("CC普通卡");
		TextPaint tp2 = tvCCCarType.getPaint(); 
		tp2.setFakeBoldText(true); 
		tvCCCarType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		tvCCCarType.setTextColor(0xff333333);
		levelLayout.addView(tvCCCarType,text_lp2);
		
		tvLevelExplain = new TextView(context);
		LinearLayout.LayoutParams text_lp3 = new LinearLayout.LayoutParams(WC, WC);
		text_lp3.gravity = Gravity.CENTER_HORIZONTAL;
		tvLevelExplain.setGravity(Gravity.CENTER);
		tvLevelExplain.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		tvLevelExplain.setText("详细说明 >");
		tvLevelExplain.setTextColor(0xff999999);
		levelLayout.addView(tvLevelExplain,text_lp3);
		//下面 listview
		mListView = new PullupRefreshListview(context);
		mListView.setBackgroundColor(0xfff0f0f0);
		mListView.setDivider(null);
		RelativeLayout.LayoutParams listview_lp = new RelativeLayout.LayoutParams(MP, MP);
		llayout.addView(mListView, listview_lp);
		
		// The adapter holds the same list object as data, so entries added by GetCreditListTask
		// appear once notifyDataSetChanged is called.
		adapter = new ListViewAdapter(data);
		mergeAdapter.addAdapter(adapter);
		mListView.setAdapter(mergeAdapter);
	}
	private void initListener(final Context context) {
		mListView.setPullupRefreshListener(new PullupRefreshListener() {
			@Override
			public void onPullupRefresh() {
				// Pull-up asks for another page only after the first load has produced entries;
				// with an empty list nothing is requested.
				if (data.size()>0) {
					new GetCreditListTask().execute(curPageNum+1);
					mListView.isLoadingMore();
				}
			}
		});
		btnBack.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Same exit logic as onBack, so the balance change is reported whichever way the
				// page is left.
				if (isChanged) {//变化了，执行 事件
					Event.sendEvent(EventId.REFRESH_CCB, curCCCount);
				}
				XAlien.main.closePopupPage(MyCCLevelPage.this);
			}
		});
		adapter.setOnCreditClickListener(new CreditClickListener() {
			@Override
			public void onCreditCilck() {//每次领取成功后，刷新可用CC币
				new GetUseableCreditTask().execute();
			}
		});
		ccbiLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TongJi.add_using_count_id(R.integer.我的_我的cc币和登等级_查看cc币详细说明);
				// Both header columns open the same page and differ only in which explanation
				// field of mCreInfo is passed to loadUrl.
				IPage mPage = PageLoader.loadPage(1280188,getContext());
				XAlien.main.popupPage(mPage, true);
				if (mCreInfo != null) {
					mPage.callMethod("loadUrl", mCreInfo.cccoinExplain);
				}
			}
		});
		levelLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TongJi.add_using_count_id(R.integer.我的_我的cc币和登等级_查看cc普通卡详细说明);
				IPage mPage = PageLoader.loadPage(1280188,getContext());
				XAlien.main.popupPage(mPage, true);
				if (mCreInfo != null) {
					mPage.callMethod("loadUrl", mCreInfo.cccardExplain);
				}
			}
		});
	}
	/**
	 * Fetches the usable balance off the UI thread and applies it in onPostExecute; a null result
	 * changes nothing.
	 */
	class GetUseableCreditTask extends AsyncTask<Void, Void, CreditInfo>{
		@Override
		protected CreditInfo doInBackground(Void... params) {
			return ReqData.getUseableCredit();
		}
		@Override
		protected void onPostExecute(CreditInfo result) {
			if (result != null) {
				// isFirstReq is cleared only after a non-null first result, so a failed first
				// fetch lets the next result still set the level.
				if (isFirstReq) {//不是第一次请求就不刷新等级，只刷新 CC币
					mCreInfo = result;
					tvCCbiCount.setText(result.useableCredit+" CC币");
					// ccLevel must be a decimal integer string; Integer.parseInt throws on
					// anything else.
					ivLevel.setImageResource(BitmapUtil.getCCLevelCardLv(Integer.parseInt(result.ccLevel)));
					tvCCCarType.setText(getCCCardTypeByLevel(Integer.parseInt(result.ccLevel)));
					isFirstReq = false;
				}else {
					isChanged = true;//回退到上一页时据此发送事件
					curCCCount = result.useableCredit;
					// Relies on mCreInfo having been set by an earlier first result.
					mCreInfo.useableCredit = result.useableCredit;
					tvCCbiCount.setText(result.useableCredit+" CC币");
				}
				super.onPostExecute(result);
			}
		}
	}
	/**
	 * Takes the page number as its single argument and appends the returned entries to data.
	 */
	class GetCreditListTask extends AsyncTask<Integer, Void, List<CreditInfo>>{
		@Override
		protected List<CreditInfo> doInBackground(Integer... params) {
			return ReqData.getCreditList(params[0]);
		}
		@Override
		protected void onPostExecute(List<CreditInfo> result) {
			// Called for every outcome, including null, so the pull-up loading state always ends.
			mListView.refreshFinish();
			if (result != null && result.size()>0) {
				// Null or empty results leave curPageNum unchanged and switch off further pull-up
				// loading.
				curPageNum++;//只有在有数据的前提下才加1
				data.addAll(result);
				adapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}else {
				mListView.setHasMore(false);
			}
		}
	}
	
	/**
	 * getItem and getItemId return fixed placeholders; rows are built directly from mList by
	 * position.
	 */
	class ListViewAdapter extends BaseAdapter{
		private List<CreditInfo> mList;
		private CreditClickListener listener; 
		
		public ListViewAdapter(List<CreditInfo> list) {
			mList = list;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; setInfo below rebinds its texts and button state.
			if (convertView == null) {
				convertView = new ListViewItem(getContext());
			}
			((ListViewItem)convertView).setInfo(mList.get(position));
			final ListViewItem itemRef = (ListViewItem) convertView;
			((ListViewItem)convertView).bglayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The claim request runs on a plain thread, so UI changes go through
					// itemRef.sendMsg instead of touching views directly.
					new Thread(new Runnable() {
						@Override
						public void run() {
							TongJi.add_using_count_id(R.integer.我的_我的cc币和登等级_领取);
							// Only "success" and "defeat" are acted on; any other reply, null
							// included, leaves the row unchanged.
							String msg = ReqData.toReceiveCredit(mList.get(position).receive_id);
							if ("success".equals(msg)) {//领取成功
								// listener must already be set; initListener sets it during
								// construction.
								listener.onCreditCilck();
								// Marking the entry received means a later setInfo on this entry
								// shows the received state instead of the button.
								mList.get(position).is_get = "1";
								itemRef.sendMsg(1);
							}else if ("defeat".equals(msg)) {
								itemRef.sendMsg(2);
							}
						}
					}).start();
				}
			});
			return convertView;
		}
		public void setOnCreditClickListener(CreditClickListener l) {
			listener = l;
		}
	}
	
	/**
	 * One credit entry: time, content, a divider and a button area that switches between "免费领取"
	 * and "已领取".
	 */
	class ListViewItem extends LinearLayout{
		private RelativeLayout llayout2;
		private TextView tvTime,tvContent,tvLine,tvCredit,tvAlreadyReceive;
		public LinearLayout bglayout;//领取
		private LinearLayout abglayout;//已领取
		private LinearLayout llayout;
		private ImageView ivReceiveIcon;
		
		private PageDataInfo.CreditInfo mInfo;
		/**
		 * Created while the row is built in getView, so its messages are handled on that thread. 1
		 * swaps the claim button for the received label and 2 shows a failure toast.
		 */
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					bglayout.setVisibility(View.GONE);
					abglayout.setVisibility(View.VISIBLE);
				}
				if (msg.what == 2) {
					Toast.makeText(getContext(), "领取失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		public ListViewItem(Context context) {
			super(context);
			initView(context);
		}
		private void initView(Context context){
			setBackgroundColor(0xfff5f5f5);
			setPadding(Utils.getRealPixel(20), Utils.getRealPixel(20), Utils.getRealPixel(20), 0);
			LinearLayout.LayoutParams llayoutParams = new LinearLayout.LayoutParams(MP, WC);
			llayout = new LinearLayout(context);
			llayout.setBackgroundResource(R.drawable.my_ccbi_level_item_bg);
			llayout.setOrientation(LinearLayout.VERTICAL);
			llayout.setLayoutParams(llayoutParams);
			
			LinearLayout.LayoutParams text_lp = new LinearLayout.LayoutParams(WC, WC);
			text_lp.gravity = Gravity.END;
			text_lp.topMargin = Utils.getRealPixel(20);
			text_lp.rightMargin = Utils.getRealPixel(30);
			tvTime = new TextView(context);
			tvTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			tvTime.setTextColor(0xff999999);
			tvTime.setText("");
			llayout.addView(tvTime, text_lp);
			
			LinearLayout.LayoutParams text_lp1 = new LinearLayout.LayoutParams(MP, WC);
			text_lp1.topMargin = Utils.getRealPixel(30);
			text_lp1.leftMargin = Utils.getRealPixel(30);
			text_lp1.rightMargin = Utils.getRealPixel(30);
			tvContent = new TextView(context);
			tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			tvContent.setTextColor(0xff333333);
			tvContent.setText("");
			llayout.addView(tvContent,text_lp1);
			
			LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(MP, 1);
			lineParams.topMargin = Utils.getRealPixel(41);
			tvLine = new TextView(context);
			tvLine.setBackgroundColor(0xffd9d9d9);
			llayout.addView(tvLine, lineParams);
			//领取按钮
			LinearLayout.LayoutParams text_lp2 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(114));
			llayout2 = new RelativeLayout(context);
			llayout2.setGravity(Gravity.CENTER);
			llayout2.setLayoutParams(text_lp2);
			
			RelativeLayout.LayoutParams bglp = new RelativeLayout.LayoutParams(WC, WC);
			bglp.addRule(RelativeLayout.CENTER_VERTICAL);
			bglayout = new LinearLayout(context);
			bglayout.setOrientation(LinearLayout.HORIZONTAL);
			bglayout.setBackgroundResource(R.drawable.my_ccb_credit_btn_bg_selector);
			bglayout.setGravity(Gravity.CENTER);
			bglayout.setLayoutParams(bglp);
			
			LayoutParams iv = new LayoutParams(WC, WC);
			ivReceiveIcon = new ImageView(context);
			ivReceiveIcon.setImageResource(R.drawable.my_ccb_credit_icon_selector);
			bglayout.addView(ivReceiveIcon, iv);
			
			LayoutParams text = new LayoutParams(WC, WC);
			text.leftMargin = Utils.getRealPixel(16);
			tvCredit = new TextView(context);
			tvCredit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			tvCredit.setTextColor(0xffffffff);
			tvCredit.setText("免费领取");
			bglayout.addView(tvCredit,text);
			llayout2.addView(bglayout);
			
			//已领取布局
			RelativeLayout.LayoutParams abglp = new RelativeLayout.LayoutParams(Utils.getRealPixel(188), WC);
			abglp.addRule(RelativeLayout.CENTER_VERTICAL);
			abglayout = new LinearLayout(context);
			abglayout.setVisibility(View.GONE);
			abglayout.setClickable(false);
			abglayout.setOrientation(LinearLayout.HORIZONTAL);
			abglayout.setBackgroundResource(R.drawable.my_ccb_already_credit_bg);
			abglayout.setGravity(Gravity.CENTER);
			abglayout.setLayoutParams(abglp);
			
			LayoutParams text1 = new LayoutParams(WC, WC);
			tvAlreadyReceive = new TextView(context);
			tvAlreadyReceive.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			tvAlreadyReceive.setTextColor(0xff666666);
			tvAlreadyReceive.setText("已领取");
			abglayout.addView(tvAlreadyReceive,text1);
			llayout2.addView(abglayout);
			llayout.addView(llayout2);
			addView(llayout);
			
			initListener();
		}
		private void initListener(){
		}
		/**
		 * A null info is ignored. is_get values other than "0" and "1" leave both layouts'
		 * visibility as it was.
		 */
		public void setInfo(CreditInfo info){
			if (info != null) {
				mInfo = info;
				tvContent.setText(mInfo.notice_content);
				tvTime.setText(mInfo.add_time);
				if ("0".equals(mInfo.is_get)) {
					bglayout.setVisibility(View.VISIBLE);
					abglayout.setVisibility(View.GONE);
				}
				else if ("1".equals(mInfo.is_get)) {
					bglayout.setVisibility(View.GONE);
					abglayout.setVisibility(View.VISIBLE);
				}
			}
		}
		/**
		 * Can be called from any thread; the message is handled by the row's Handler.
		 */
		public void sendMsg(int num){
			handler.sendEmptyMessage(num);
		}
	}
	
	/**
	 * Lets the adapter report a successful claim back to the page.
	 */
	public interface CreditClickListener{
		public void onCreditCilck();
	}
	/**
	 * When a claim has changed the balance, sends REFRESH_CCB with the latest count before the
	 * usual back handling.
	 */
	@Override
	public boolean onBack() {
		if (isChanged) {//变化了，执行 事件
			Event.sendEvent(EventId.REFRESH_CCB, curCCCount);
		}
		return super.onBack();
	}
	
}

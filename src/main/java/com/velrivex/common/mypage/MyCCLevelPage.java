/*
 * Builds a page showing the user's available CC coins, card level and a paged list of credit
 * notices, each with a claim button. All views are built in code: a top bar, then a list whose
 * MergeAdapter shows a header row first and the ListViewAdapter rows after it. GetCreditListTask
 * appends each fetched page to the shared data list, while GetUseableCreditTask fills the header
 * on its first success and only records a new coin count on later ones. Claiming a notice sends a
 * request on a worker thread, switches the row through its Handler and re-fetches the count.
 * Leaving the page sends REFRESH_CCB with that count only if it changed.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
*  我的ccb和等级页面
* 
* */
public class MyCCLevelPage extends BasePage{
	
	public static final int MP = LayoutParams.MATCH_PARENT;//-1的匹配父级元素
	public static final int WC = LayoutParams.WRAP_CONTENT;//-2的匹配元素内容
	/**
	 * Stays true until a coin request succeeds, so a failed first request leaves the next success
	 * to fill the whole header, level included.
	 */
	private boolean isFirstReq = true;//是否是第一次请求信用等级
	private int curPageNum = 0;//当前页码。从零开始
	/**
	 * Holds the last refreshed coin count and is sent out with REFRESH_CCB; it is only written by
	 * refreshes after the first.
	 */
	private String curCCCount = "0";//当前可用信用值
	/**
	 * Set once a refresh after the first succeeds; the back button and onBack use it to decide
	 * whether to send REFRESH_CCB.
	 */
	private boolean isChanged = false;//可用信用值是否改变
	
	/**
	 * Set by the first successful coin request; later requests only update its useableCredit,
	 * which is safe because they can only follow the first.
	 */
	private PageDataInfo.CreditInfo mCreInfo;
	
	private LinearLayout llayout;
	private RelativeLayout rlayout;//fill_parent,100
	private TextView tvTitle;
	private ImageView btnBack;//wrap_content
	private PullupRefreshListview mListView;//fill parent
	
	private ListViewAdapter adapter;
	private MergeAdapter mergeAdapter;
	
	private LinearLayout llayout1;//和listview的头布局
	private LinearLayout ccbiLayout;//cc币部分
	private ImageView ivCCIcon;
	private TextView tvCCbiCount;
	private TextView tvCCExplain;//查看cc币说明
	
	private LinearLayout levelLayout;//等级部分
	private ImageView ivLevel;//等级图标
	private TextView tvCCCarType;//等级卡名称
	private TextView tvLevelExplain;//查看等级说明
	
	
	/**
	 * The same list instance is given to ListViewAdapter, so adding to it here and calling
	 * notifyDataSetChanged is how new rows appear.
	 */
	List<PageDataInfo.CreditInfo> data = new ArrayList<PageDataInfo.CreditInfo>();
	
	
	
	public MyCCLevelPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Must be created before initialize, because initView adds the header view and the adapter
		// to it.
		mergeAdapter = new MergeAdapter();
		initialize(context);
	}
	public MyCCLevelPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mergeAdapter = new MergeAdapter();
		initialize(context);
	}

	public MyCCLevelPage(Context context) {
		super(context);
		mergeAdapter = new MergeAdapter();
		initialize(context);
	}
	
	/**
	 * The passed info is only checked for null and not read; any non-null value starts a fresh
	 * fetch of the coin count and level.
	 */
	public void setData(PageDataInfo.CreditInfo info){
		if (info != null) {
			new GetUseableCreditTask().execute();
		}
	}
	
	/**
	 * Maps levels 1 to 5 to card names; any other value, such as 0 or 6, keeps the level-1 name.
	 * For example, level 3 gives "CC金卡".
	 */
	private String getCCCardTypeByLevel(int level){
		String res = "CC普通卡";
		switch (level) {
		case 1:
			res = "CC普通卡";
			break;
		case 2:
			res = "CC银卡";
			break;
		case 3:
			res = "CC金卡";
			break;
		case 4:
			res = "CC白金卡";
			break;
		case 5:
			res = "CC黑金卡";
			break;

		default:
			break;
		}
		return res;
	}
	
	/**
	 * 初始化部分。初始化页面的部分
	 *@param context
	 * */
	private void initialize(Context context){
		// The order matters: initListener uses mListView, btnBack, adapter and the two header
		// layouts created in initView, and the first page (0) is requested only after the list and
		// adapter exist.
		setBackgroundColor(0xfff5f5f5);
		initView(context);
		initListener(context);
		new GetCreditListTask().execute(0);
		
	}
	
	/**
	 *初始化控件 
	 * @param context
	 * 
	 * */
	private void initView(Context context){
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, MP);
		llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.VERTICAL);
		// Outer vertical column that holds the top bar and, below it, the list filling the rest of
		// the page.
		this.addView(llayout,p);
		//导航栏的布局
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(MP, Utils.getRealPixel(100));
		rlayout =new RelativeLayout(context);
		rlayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
		rlayout.setLayoutParams(p1);
		//导航栏标题
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(MP, WC);
		p2.addRule(RelativeLayout.CENTER_VERTICAL);
		tvTitle = new TextView(context);
		tvTitle.setText("我的CC币和等级");
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP ,18f);
		// The title spans the full bar width and centres its text, so it stays centred whatever
		// the back button's width.
		rlayout.addView(tvTitle,p2);
		//添加返回按钮
		btnBack = new ImageView(context);
		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(WC, WC);
		btnBack.setImageResource(R.drawable.framework_back_btn);
		// With no rules the button sits at the top-left, and being added after the title it is
		// drawn above it and gets touches first.
		rlayout.addView(btnBack, p3);
		llayout.addView(rlayout);
		
		//自定义和listview的头布局
		AbsListView.LayoutParams lv_lp = new AbsListView.LayoutParams(MP, Utils.getRealPixel(286));
		llayout1 = new LinearLayout(context);
		llayout1.setOrientation(LinearLayout.HORIZONTAL);
		llayout1.setBackgroundColor(0xffffffff);
		llayout1.setPadding(0, Utils.getRealPixel(20), 0, Utils.getRealPixel(20));
		llayout1.setLayoutParams(lv_lp);
		mergeAdapter.addView(llayout1);
		
		// Zero width with weight 1 on both halves splits the header equally between the coin and
		// level sections around the divider image.
		LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(0, WC);
		p11.weight=1;
		p11.gravity = Gravity.CENTER;
		ccbiLayout = new LinearLayout(context);
		ccbiLayout.setOrientation(LinearLayout.VERTICAL);
		llayout1.addView(ccbiLayout, p11);
		//cc币图标
		ivCCIcon = new ImageView(context);
		LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(WC, WC);
		p12.gravity=Gravity.CENTER_HORIZONTAL;
		ivCCIcon.setImageResource(R.drawable.my_ccbi_icon);
		ccbiLayout.addView(ivCCIcon, p12);
		//cc币数量
		tvCCbiCount = new TextView(context);
		LinearLayout.LayoutParams p13 = new LinearLayout.LayoutParams(WC, WC);
		p13.gravity = Gravity.CENTER_HORIZONTAL;
		p13.topMargin = Utils.getRealPixel(14);
		// Placeholder until GetUseableCreditTask returns; initialize does not fetch the count, so
		// it stays until setData starts that task.
		tvCCbiCount.setText("0 CC币");
		TextPaint tp = tvCCbiCount.getPaint(); 
		tp.setFakeBoldText(true); 
		tvCCbiCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
		tvCCbiCount.setTextColor(0xff333333);
		tvCCbiCount.setGravity(Gravity.CENTER);
		ccbiLayout.addView(tvCCbiCount, p13);
		//查看cc币说明
		LinearLayout.LayoutParams p14 = new LinearLayout.LayoutParams(WC, WC);
		p14.gravity = Gravity.CENTER_HORIZONTAL;
		tvCCExplain = new TextView(context);
		tvCCExplain.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
		tvCCExplain.setTextColor(0xff999999);
		tvCCExplain.setText("详细说明 >");
		tvCCExplain.setGravity(Gravity.CENTER);
		ccbiLayout.addView(tvCCExplain,p14);
		//加载分割图片
		LinearLayout.LayoutParams p15 = new LinearLayout.LayoutParams(WC, WC);
		p15.gravity=Gravity.CENTER;
		ImageView lineImg = new ImageView(context);
		lineImg.setImageResource(R.drawable.vertical_line);
		llayout1.addView(lineImg,p15);
		//等级布局区域
		LinearLayout.LayoutParams p16 = new LinearLayout.LayoutParams(0, WC);
		p16.weight=1;
		p16.gravity=Gravity.CENTER;
		levelLayout = new LinearLayout(context);
		levelLayout.setOrientation(LinearLayout.VERTICAL);
		llayout1.addView(levelLayout, p16);
        //等级图标
		ivLevel = new ImageView(context);
		LinearLayout.LayoutParams p17 = new LinearLayout.LayoutParams(WC, WC);
		p17.gravity=Gravity.CENTER_HORIZONTAL;
		// Default level-1 image and name, replaced from the server level by the first successful
		// coin request.
		ivLevel.setImageResource(R.drawable.cclevel_card_lv1);
		levelLayout.addView(ivLevel, p17);
		//卡的名称
		tvCCCarType = new TextView(context);
		LinearLayout.LayoutParams p18 = new LinearLayout.LayoutParams(WC, WC);
		p18.gravity = Gravity.CENTER_HORIZONTAL;
		p18.topMargin = Utils.getRealPixel(14);
		tvCCCarType.setGravity(Gravity.CENTER);
		tvCCCarType.setText("CC普通卡");
		TextPaint tp1 = tvCCCarType.getPaint(); 
		tp1.setFakeBoldText(true); 
		tvCCCarType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
		tvCCCarType.setTextColor(0xff333333);
		levelLayout.addView(tvCCCarType,p18);
		
		tvLevelExplain = new TextView(context);
		LinearLayout.LayoutParams p19 = new LinearLayout.LayoutParams(WC,WC);
		p19.gravity = Gravity.CENTER_HORIZONTAL;
		tvLevelExplain.setGravity(Gravity.CENTER);
		tvLevelExplain.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
		tvLevelExplain.setText("详细说明 >");
		tvLevelExplain.setTextColor(0xff999999);
		levelLayout.addView(tvLevelExplain,p19);
		//列表
		mListView = new PullupRefreshListview(context);
		mListView.setBackgroundColor(0xfff0f0f0);
		mListView.setDivider(null);
		RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(MP, MP);
		llayout.addView(mListView, p4);
		
		adapter = new ListViewAdapter(data);
		mergeAdapter.addAdapter(adapter);
		// The list shows mergeAdapter, not adapter, so positions given to ListViewAdapter start
		// after the header row.
		mListView.setAdapter(mergeAdapter);
		
	}
	
	private void initListener(Context context){
		mListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			
			@Override
			public void onPullupRefresh() {
				//加载更多
				if (data.size() > 0) {
					new GetCreditListTask().execute(curPageNum+1);
					// Marks the list as loading; GetCreditListTask calls refreshFinish when its
					// request ends, whatever the result.
					mListView.isLoadingMore();
				}
				
			}
		});
		
		//返回按钮监听
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//通知外面的我的也面刷新
				if (isChanged) {//如果值改变则刷新
					Event.sendEvent(EventId.REFRESH_CCB, curCCCount);
				}
				AppContext.close(MyCCLevelPage.this);
			}
		});
		
		//listviewadapter listener
		adapter.setOnCreditClickListener(new CreditClickListener() {
			
			@Override
			public void onCreditCilck() {
				//重新获取可用cc币
				new GetUseableCreditTask().execute();
			}
		});
		
		ccbiLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Counts the tap, opens a web page as a popup, and only then asks it to load the
				// coin explanation link built from an empty parameter object.
				TongJi.add_using_count_id(R.integer.我的_我的cc币和登等级_查看cc币详细说明);
				IPage page = PageLoader.loadPage(PageLoader.PAGE_WEB, getContext());
				AppContext.popup(page, true);
				JSONObject obj = new JSONObject();
				page.callMethod("loadUrl", ServiceUtils.getLink(ServiceUtils.URL_CC_COIN[0], obj, ServiceUtils.URL_CC_COIN[1]));
			}
		});
		
		levelLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same flow as the coin section, but loads the card-level explanation link.
				TongJi.add_using_count_id(R.integer.我的_我的cc币和登等级_查看cc普通卡详细说明);
				IPage page = PageLoader.loadPage(PageLoader.PAGE_WEB, getContext());
				AppContext.popup(page, true);
				JSONObject obj = new JSONObject();
				page.callMethod("loadUrl", ServiceUtils.getLink(ServiceUtils.URL_CC_CARD[0], obj, ServiceUtils.URL_CC_CARD[1]));
			}
		});
		
	}
	
	@Override
	public boolean onBack() {
		if(isChanged){
			Event.sendEvent(EventId.REFRESH_CCB, curCCCount);
		}
		return super.onBack();
	}
	
	/**
	 * listview item定义 
	 * 
	 * */
	class ListViewItem extends LinearLayout{
		
		private LinearLayout llayout;
		private TextView tvTime;//右上角的时间
		private TextView tvContent;
		private TextView tvLine;
		private RelativeLayout llayout2;//领取和已领取布局部分
		public LinearLayout bglayout;///显示可领取按钮的布局
		private  LinearLayout abglayout;//显示已领取按钮的布局
		private ImageView ivReceiveIcon;//领取图标
		private TextView tvAlreadyReceive;
		private TextView tvCredit;
		
		private PageDataInfo.CreditInfo mInfo;
		
		

		public ListViewItem(Context context) {
			super(context);
			initView(context);
		}
		
		/**
		 * 初始化各个控件
		 * 
		 * */
		private void initView(Context context){
			this.setBackgroundColor(0xfff5f5f5);
			setPadding(Utils.getRealPixel(20), Utils.getRealPixel(20), Utils.getRealPixel(20), 0);
			//背景布局部分dawable
			llayout = new LinearLayout(context);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(MP, WC);
			llayout.setBackgroundResource(R.drawable.my_ccbi_level_item_bg);
			llayout.setOrientation(LinearLayout.VERTICAL);
			llayout.setLayoutParams(p);
			//时间数据部分
			tvTime = new TextView(context);
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(WC, WC);
			p1.gravity = Gravity.END;
			p1.topMargin = Utils.getRealPixel(20);
			p1.rightMargin = Utils.getRealPixel(30);
			tvTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12f);
			tvTime.setTextColor(0xff999999);
			tvTime.setText("");
			llayout.addView(tvTime,p1);
			
			tvContent = new TextView(context);
			LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(MP, WC);
			p2.topMargin = Utils.getRealPixel(30);
			p2.leftMargin = Utils.getRealPixel(30);
			p2.rightMargin = Utils.getRealPixel(30);
			tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
			tvContent.setTextColor(0xff333333);
			tvContent.setText("");
			llayout.addView(tvContent,p2);

			//分割线
			tvLine = new TextView(context);
			LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(MP, 1);
			p3.topMargin = Utils.getRealPixel(41);
			tvLine.setBackgroundColor(0xffdadada);
			llayout.addView(tvLine,p3);
			//领取和已领取部分
			llayout2 = new RelativeLayout(context);
			LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(114));
			llayout2.setGravity(Gravity.CENTER);
			llayout2.setLayoutParams(p4);
			
			//显示可领取按钮的布局
			bglayout = new LinearLayout(context);
			RelativeLayout.LayoutParams p11 = new RelativeLayout.LayoutParams(WC,WC);
			p11.addRule(RelativeLayout.CENTER_VERTICAL);
			bglayout.setOrientation(LinearLayout.HORIZONTAL);
			bglayout.setBackgroundResource(R.drawable.my_ccb_credit_btn_bg_selector);
			bglayout.setGravity(Gravity.CENTER);
			bglayout.setLayoutParams(p11);
			
			//领取的图标
			ivReceiveIcon = new ImageView(context);
			LinearLayout.LayoutParams p5 = new LinearLayout.LayoutParams(WC, WC);
			ivReceiveIcon.setImageResource(R.drawable.my_ccb_credit_icon_selector);
			bglayout.addView(ivReceiveIcon,p5);
			//可领取文字
			tvCredit = new TextView(context);
			LinearLayout.LayoutParams p6 = new LinearLayout.LayoutParams(WC, WC);
			p6.leftMargin = Utils.getRealPixel(16);
			tvCredit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
			tvCredit.setTextColor(0xffffffff);
			tvCredit.setText("免费领取");
			bglayout.addView(tvCredit,p6);
			llayout2.addView(bglayout);
			
			//显示已领取按钮的布局
			abglayout = new LinearLayout(context);
			RelativeLayout.LayoutParams p12 = new RelativeLayout.LayoutParams(Utils.getRealPixel(188), WC);
			p12.addRule(RelativeLayout.CENTER_VERTICAL);
			// Hidden at first; setInfo or a handler message swaps it with bglayout.
			abglayout.setVisibility(View.GONE);
			abglayout.setClickable(false);
			abglayout.setOrientation(LinearLayout.HORIZONTAL);
			abglayout.setBackgroundResource(R.drawable.my_ccb_already_credit_bg);
			abglayout.setGravity(Gravity.CENTER);
			abglayout.setLayoutParams(p12);
			
			//已领取的文字
			tvAlreadyReceive = new TextView(context);
			LinearLayout.LayoutParams p7 = new LinearLayout.LayoutParams(WC, WC);
			tvAlreadyReceive.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
			tvAlreadyReceive.setTextColor(0xff666666);
			tvAlreadyReceive.setText("已领取");
			abglayout.addView(tvAlreadyReceive,p7);
			llayout2.addView(abglayout);
			
			llayout.addView(llayout2);
			this.addView(llayout);
			
			initListener();
		}
		
		/**
		 * Created when the row is built in getView, so its messages run on that thread; this lets
		 * the claim thread update visibility and show toasts through sendMsg.
		 */
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// what 1 means the claim succeeded and shows the claimed badge; what 2 restores
				// the claim button and toasts msg.obj as text.
				if (msg.what == 1) {
					bglayout.setVisibility(View.GONE);
					abglayout.setVisibility(View.VISIBLE);
				}
				if (msg.what == 2) {
					bglayout.setVisibility(View.VISIBLE);
					abglayout.setVisibility(View.GONE);
					DialogUtils.showToast(getContext(), String.valueOf(msg.obj), 0, 0);
				}
			};
		};
		
		private void initListener(){
			
		}
		
		/**
		 * Rows are reused, so visibility is reset on every bind; an is_get other than "0" or "1"
		 * leaves whatever the previous notice set, and a null info changes nothing.
		 */
		public void setInfo(PageDataInfo.CreditInfo info){
			if (info != null) {
				mInfo = info;
				tvContent.setText(info.notice_content);
				tvTime.setText(info.add_time);
				if ("0".equals(info.is_get)) {//0的话为可领取状态
					bglayout.setVisibility(View.VISIBLE);
					abglayout.setVisibility(View.GONE);
				} else if("1".equals(info.is_get)){//1的话为已领取状态
					bglayout.setVisibility(View.GONE);
					abglayout.setVisibility(View.VISIBLE);
				}
			}
		}
		
		/**
		 * Called from the claim thread; only the Handler touches the views.
		 */
		public void sendMsg(int num,String text){
			Message m = new Message();
			m.what = num;
			m.obj = text;
			handler.sendMessage(m);
		}
	}
	
	/**
	 * listview adapter 属性 
	 * 
	 * */
	class ListViewAdapter extends BaseAdapter{
		private CreditClickListener listener;
		private List<PageDataInfo.CreditInfo> mList;
		public ListViewAdapter(List<PageDataInfo.CreditInfo> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			// Counts only notices; the header row is counted by MergeAdapter.
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read by position from mList, so getItem and getItemId hold no data.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A new row view is built only when the list has none to reuse; otherwise the
				// recycled row is rebound below.
				convertView = new ListViewItem(getContext());
			}
			ListViewItem item = (ListViewItem)convertView;
			item.setInfo(mList.get(position));
			final ListViewItem item1 = item;
			// The listener is replaced on each bind, so a reused row claims the notice at its
			// current position, not the one it showed before.
			item.bglayout.setOnClickListener(new OnClickListener() {//领取点击事件
				
				@Override
				public void onClick(View v) {
					// The claim request runs on its own thread; results reach the row only through
					// sendMsg.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							//这里要分两种状态，已/未领取  0/1
							
							//统计
							TongJi.add_using_count_id(R.integer.我的_我的cc币和登等级_领取);
							
							PageDataInfo.ResultMessageV2 message = ReqData.toReceiveCredit(mList.get(position).receive_id);
							// On code 0 the count is re-fetched, and is_get is set to "1" in the
							// list so the row still shows claimed when it is rebound later.
							if (message != null&&message.code==0) {//请求成功的话，马上显示已经领取，后台在刷新可用信用值
								listener.onCreditCilck();
								mList.get(position).is_get="1";
								item1.sendMsg(1, message.msg);
								
							}else if (message != null) {//领取失败
								// A server refusal shows the server's message; a null response is
								// treated as a network error with a fixed toast.
								item1.sendMsg(2, message.msg);
							}else {//网络错误
								item1.sendMsg(2, "网络错误");
							}
						}
					}).start();
				}
			});
			return convertView;
		}
		
		/**
		 * 设置领取按钮的监听
		 * @param l
		 * */
		public void setOnCreditClickListener(CreditClickListener l){
			// Must be set before any claim succeeds, since a successful claim calls it without a
			// null check; initListener sets it right after initView.
			listener = l;
		}
		
	}
	/**
	 * 点击事件
	 * 
	 * */
	public interface CreditClickListener{
		public void onCreditCilck();
	}
	
	
	
	
	
	
	
	/**
	 * 获取可用信用值
	 * 
	 * */
	class GetUseableCreditTask extends AsyncTask<Void, Void, PageDataInfo.CreditInfo>{

		@Override
		protected com.velrivex.common.serverapi.PageDataInfo.CreditInfo doInBackground(
				Void... params) {
			// Runs off the UI thread; a null result is ignored in onPostExecute, leaving the
			// header unchanged.
			return ReqData.getUseableCredit();
		}
		

		@Override
		protected void onPostExecute(
				com.velrivex.common.serverapi.PageDataInfo.CreditInfo result) {
			if (result != null) {
				// The first success sets count, level image and card name; ccLevel must be a
				// decimal integer string or Integer.parseInt throws.
				if (isFirstReq) {
					mCreInfo = result;
					tvCCbiCount.setText(result.useableCredit+" CC币");
					ivLevel.setImageResource(BitmapUtil.getCCLevelCardLv(Integer.parseInt(result.ccLevel)));
					tvCCCarType.setText(getCCCardTypeByLevel(Integer.parseInt(result.ccLevel)));
					isFirstReq = false;
				}else {
					// Later successes change only the coin count and mark it changed, so leaving
					// the page reports curCCCount.
					isChanged = true;
					curCCCount = result.useableCredit;
					mCreInfo.useableCredit = result.useableCredit;
					tvCCbiCount.setText(result.useableCredit+" CC币");
				}
				super.onPostExecute(result);
			}
		}
		
		
	}
	
	/**
	 * 获取信用值列表
	 * 
	 * */
	class GetCreditListTask extends AsyncTask<Integer, Void, List<PageDataInfo.CreditInfo>>{

		@Override  
		protected List<PageDataInfo.CreditInfo> doInBackground(Integer... params) {
			// params[0] is the page number: 0 from initialize, curPageNum + 1 from a pull-up.
			return ReqData.getCreditList(params[0]);
		}
		

		@Override
		protected void onPostExecute(List<PageDataInfo.CreditInfo> result) {
			// Called first so the loading state ends even when the request fails or returns
			// nothing.
			mListView.refreshFinish();
			if (result != null&&result.size()>0) {
				// For example, a first page of 10 notices moves curPageNum from 0 to 1 and data
				// from 0 to 10 entries.
				curPageNum++;
				data.addAll(result);
				adapter.notifyDataSetChanged();
				
				super.onPostExecute(result);
			}else {
				// A null or empty page switches further loading off, so a failed request also
				// stops paging.
				mListView.setHasMore(false);
			}
		}
		
		
	}

}

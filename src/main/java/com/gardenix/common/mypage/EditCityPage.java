/*
 * Popup page that lists cities and, when one is tapped, saves it on the server as the user's
 * location_id. setData appends cities into the datas list, which the CityListAdapter shares, and
 * then notifies the adapter. A row click records the city name and starts EditUserInfoTask with
 * the login uid, the field key and the locationId. On success the task closes the page, calls the
 * registered listener and sends an AFTER_EDITCITY event carrying the saved name.
 */
package com.gardenix.common.mypage;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garnefen.circle.Configure;
import com.garnefen.circle.XAlien;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;

import java.util.ArrayList;
import java.util.List;

public class EditCityPage extends BasePage {
	
	public static final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
	public static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	
	public EditCityPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public EditCityPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public EditCityPage(Context context) {
		super(context);
		initialize(context);
	}
	private CityListAdapter adapter;
	/**
	 * Created once and handed to the adapter in initView. It must be changed in place, never
	 * replaced, because the adapter reads this same list.
	 */
	private List<PageDataInfo.CityInfo> datas = new ArrayList<PageDataInfo.CityInfo>();
	
	/**
	 * Null or empty input is ignored. Otherwise the cities are appended, so two calls give both
	 * lists one after the other. The adapter already exists, because initialize runs in the
	 * constructor.
	 */
	public void setData(List<PageDataInfo.CityInfo> datas) {
		if(datas != null && datas.size() > 0) {
			this.datas.addAll(datas);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void initialize(Context context) {
		setBackgroundColor(0xfff5f5f5);
		
		initView(context);
		
		initListener(context);
	}
	
	private LinearLayout llayout, llayout1;
	private TitleBarView title;
	private ListView mListView;
	
	private void initView(Context context) {
		
		llayout = new LinearLayout(context);
		RelativeLayout.LayoutParams llayoutParams = new RelativeLayout.LayoutParams(MP, WC);
		llayout.setLayoutParams(llayoutParams);
		llayout.setOrientation(LinearLayout.VERTICAL);
		
		title = new TitleBarView(context);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(MP, WC);
		title.setTitle("地区");
		llayout.addView(title, titleParams);
		
		llayout1 = new LinearLayout(context);
		// Height 0 with weight 1 lets the list area fill the height left below the title bar.
		LinearLayout.LayoutParams llayoutParams1 = new LinearLayout.LayoutParams(MP, 0);
		llayoutParams1.weight = 1;
		llayout1.setBackgroundColor(Color.WHITE);
		llayout1.setGravity(Gravity.CENTER_VERTICAL);
		llayout1.setLayoutParams(llayoutParams1);
		llayout1.setOrientation(LinearLayout.VERTICAL);
		
		mListView = new ListView(context);
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(MP, MP);
		// No ListView divider, because each CityItem draws its own line.
		mListView.setDivider(null);
		llayout1.addView(mListView, listParams);
		adapter = new CityListAdapter(context, datas);
		mListView.setAdapter(adapter);
		
		llayout.addView(llayout1);
		
		addView(llayout);
	}
	
	private void initListener(Context context) {
		title.setOnBackBtnClickListener(new TitleBarView.OnBackBtnClickListener() {
			
			@Override
			public void onBackClick(View v) {
				XAlien.main.closePopupPage(EditCityPage.this);
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The name is kept in a field because the result holds only a code and a message;
				// onPostExecute sends this name with the event. The position indexes the same list
				// the adapter shows, so the name matches the tapped row.
				mSelectCityName = datas.get(position).locationName;
				// The arguments go in as uid, field key, value, which doInBackground reads as
				// params[0], params[1] and params[2].
				new EditUserInfoTask().execute(Configure.getLoginUid(), "location_id", datas.get(position).locationId);
			}
		});
	}
	
	private String mSelectCityName;
	
	class EditUserInfoTask extends AsyncTask<String, Void, PageDataInfo.ResultMessage> {

		@Override
		protected PageDataInfo.ResultMessage doInBackground(String... params) {
			PageDataInfo.ResultMessage ret = ReqData.reqEditData(params[0],params[1],params[2]);
			return ret;
		}
		
		@Override
		protected void onPostExecute(PageDataInfo.ResultMessage result) {
			// A null result shows a network error, and a nonzero code shows the server's message.
			// In both cases the page stays open, so another city can be tapped.
			if(result == null) {
				Toast.makeText(getContext(), "网络错误！", Toast.LENGTH_SHORT).show();
			} else if(result.code != 0) {
				Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
			} else {
				XAlien.main.closePopupPage(EditCityPage.this);  //提交修改完后关闭页面
				// Called on success after the page is closed, and before the event is sent.
				mListener.onComplete();
				Event.sendEvent(EventId.AFTER_EDITCITY,mSelectCityName);
				super.onPostExecute(result);
			}
			
		}
		
	}
	
	/**
	 * Set through setOnCompleteListener and called only after the server accepts the new location.
	 */
	OnCompleteListener mListener;
	public void setOnCompleteListener(OnCompleteListener listener) {
		this.mListener = listener;
	}
}

/*
 * Shows a list of CityInfo entries handed in through setData and saves the tapped one as the
 * logged-in user's location. The constructors build the views first and then attach the listeners.
 * A tap stores the entry's name in mSelectCityName and starts EditUserInfoTask with the entry's
 * id. When the server reports code 0, the task closes the page, calls the completion listener and
 * broadcasts AFTER_EDITCITY with the stored name.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.PageDataInfo.CityInfo;
import com.velrivex.common.serverapi.PageDataInfo.ResultMessage;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.garnefen.circle.Configure;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

public class EditCityPage extends BasePage {

	private CityListAdapter adapter;
	
	private ListView mListView;
	
	public final static int MP = ViewGroup.LayoutParams.MATCH_PARENT;

	public final static int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	

	private LinearLayout llayout1;
	private LinearLayout llayout;

	private TitleBarView title;
	
	/**
	 * Backing list for the adapter; it starts empty and only grows, through setData.
	 */
	private List<CityInfo> datas = new ArrayList<PageDataInfo.CityInfo>();
	
	private String mSelectCityName;
	
	/**
	 * Appends to the list that initView handed to the adapter, then notifies the adapter so the
	 * rows redraw; null or empty input is ignored and existing rows are kept, so calling it twice
	 * shows both batches.
	 */
	public void setData(List<CityInfo> datas) {
		if (datas != null && datas.size() > 0) {
			this.datas.addAll(datas);
			adapter.notifyDataSetChanged();
		}
	}
	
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

	/**
	 * initView must run before initListener, because the listeners attach to title and mListView,
	 * which initView creates.
	 */
	private void initialize(Context context) {
		setBackgroundColor(0xfff5f5f5);
		initView(context);
		initListener(context);
	}

	private void initView(Context context) {

		llayout = new LinearLayout(context);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, WC);
		llayout.setLayoutParams(p);
		llayout.setOrientation(LinearLayout.VERTICAL);

		title = new TitleBarView(context);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(MP, WC);
		
		title.setTitle("地区");

		llayout.addView(title, p1);

		llayout1 = new LinearLayout(context);
		// Height 0 with weight 1 makes this container take all the vertical space left under the
		// title bar.
		LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(MP, 0);
		p11.weight = 1;
		llayout1.setBackgroundColor(0xffffffff);
		llayout1.setGravity(Gravity.CENTER_VERTICAL);
		llayout1.setLayoutParams(p11);
		llayout1.setOrientation(LinearLayout.VERTICAL);
		
		mListView = new ListView(context);
		LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(MP, MP);
		mListView.setDivider(null);
		llayout1.addView(mListView, p12);
		
		adapter = new CityListAdapter(context, datas);
		mListView.setAdapter(adapter);
		
		llayout.addView(llayout1);

		addView(llayout);

	}

	private void initListener(final Context context) {

		title.setOnBackBtnClickListener(new TitleBarView.OnBackBtnClickListener() {

			@Override
			public void onBackClick(View v) {
				AppContext.close(EditCityPage.this);
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The name is kept here because the task only receives ids, and the success event
				// needs the readable name; the three arguments are read by position in
				// doInBackground as uid, field name and value.
				mSelectCityName = datas.get(position).locationName;
				new EditUserInfoTask().execute(Configure.getLoginUid(), "location_id", datas.get(position).locationId);
			}
		});

	}

	/**
	 * Sends one field edit off the UI thread and handles the reply on the UI thread.
	 */
	class EditUserInfoTask extends AsyncTask<String, Void, ResultMessage> {

		@Override
		protected ResultMessage doInBackground(String... params) {
			return ReqData.reqEditData(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
			// A null result is shown as a network error; a non-zero code shows the server's
			// message; in both cases the page stays open so another entry can be tapped.
			if (result == null) {
				Toast.makeText(getContext(), "网络错误！", Toast.LENGTH_SHORT).show();
			} else if (result.code != 0) {
				Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
			} else {
				// On code 0 mListener is called without a null check, so setOnCompleteListener
				// must have been called before a save can succeed.
				AppContext.close(EditCityPage.this);
				mListener.onComplete();
				Event.sendEvent(EventId.AFTER_EDITCITY, mSelectCityName);
				super.onPostExecute(result);
			}
		}

	}
	
	/**
	 * Set by setOnCompleteListener and invoked only after a successful save.
	 */
	OnCompleteListener mListener;
	
	public void setOnCompleteListener(OnCompleteListener l) {
		this.mListener = l;
	}
}

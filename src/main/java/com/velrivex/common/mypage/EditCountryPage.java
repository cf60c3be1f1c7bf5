/*
 * Loads the top-level location list from the server as soon as the page is built, behind a
 * progress dialog, and saves a choice as the logged-in user's location. Entries that have children
 * open an EditProvincePage with those children. Entries without children are saved directly with
 * the same field edit used by EditCityPage. On success the page closes and AFTER_EDITCITY is
 * broadcast with the chosen name. The click handler and EditUserInfoTask share mSelectCityName,
 * and the list is filled by GetCityDataTask.
 */
package com.velrivex.common.mypage;

import android.app.ProgressDialog;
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
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

public class EditCountryPage extends BasePage {

	private CityListAdapter adapter;
	
	private ListView mListView;
	
	public final static int MP = ViewGroup.LayoutParams.MATCH_PARENT;

	public final static int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	

	private LinearLayout llayout1;
	private LinearLayout llayout;

	private TitleBarView title;
	
	/**
	 * Filled only by GetCityDataTask; the adapter is built over this list in initView.
	 */
	private List<CityInfo> datas = new ArrayList<PageDataInfo.CityInfo>();
	
	private ProgressDialog dialog;
	
	private String mSelectCityName;
	
	public EditCountryPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public EditCountryPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public EditCountryPage(Context context) {
		super(context);
		initialize(context);
	}

	private void initialize(Context context) {
		setBackgroundColor(0xfff5f5f5);
		initView(context);
		initListener(context);
		// The fetch starts last, because onPreExecute shows the dialog and onPostExecute uses the
		// adapter, and both are created in initView.
		new GetCityDataTask().execute();
	}

	private void initView(Context context) {
		
		dialog = new ProgressDialog(context);
		dialog.setIcon(R.drawable.progressbar_anim_dark);
		// Being cancelable only hides the dialog; the task keeps running and still fills the list
		// when it returns.
		dialog.setCancelable(true);
		dialog.setMessage("请稍后.....");
		
		llayout = new LinearLayout(context);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, WC);
		llayout.setLayoutParams(p);
		llayout.setOrientation(LinearLayout.VERTICAL);

		title = new TitleBarView(context);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(MP, WC);
		
		title.setTitle("地区");

		llayout.addView(title, p1);

		llayout1 = new LinearLayout(context);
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
				AppContext.close(EditCountryPage.this);
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: an entry with three children opens the province page with those three;
				// an entry whose childs is null or empty is saved immediately with its locationId.
				if (datas.get(position).childs != null && datas.get(position).childs.size() > 0) {
					//下一页面
					EditProvincePage pvPage = new EditProvincePage(getContext());
					AppContext.popup(pvPage, true);
					// setData and setOnCompleteListener are called by their names as strings, so
					// these names must match the methods on EditProvincePage.
					pvPage.callMethod("setData", datas.get(position).childs);
					pvPage.callMethod("setOnCompleteListener", new OnCompleteListener() {
						
						@Override
						public void onComplete() {
							// When the province flow reports completion, this page closes as well,
							// so the user leaves both pages.
							AppContext.close(EditCountryPage.this);
						}
					});
				} else {
					mSelectCityName = datas.get(position).locationName;
					new EditUserInfoTask().execute(Configure.getLoginUid(), "location_id", datas.get(position).locationId);
				}
			}
		});

	}

	/**
	 * Same save flow as the city page's task, except that no completion listener is called here,
	 * only the event.
	 */
	class EditUserInfoTask extends AsyncTask<String, Void, ResultMessage> {

		@Override
		protected ResultMessage doInBackground(String... params) {
			return ReqData.reqEditData(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
			// A null result means the request failed; a non-zero code shows the server message and
			// leaves the page open.
			if (result == null) {
				Toast.makeText(getContext(), "网络错误！", Toast.LENGTH_SHORT).show();
			} else if (result.code != 0) {
				Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
			} else {
				// The stored name travels with the event, so listeners get the readable name
				// rather than the id.
				AppContext.close(EditCountryPage.this);
				Event.sendEvent(EventId.AFTER_EDITCITY, mSelectCityName);
				super.onPostExecute(result);
			}
		}

	}
	
	/**
	 * Fetches the full location tree once, showing the dialog while it runs.
	 */
	class GetCityDataTask extends AsyncTask<String, Void, List<CityInfo>> {

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected List<CityInfo> doInBackground(String... params) {
			return ReqData.getCityList();
		}

		@Override
		protected void onPostExecute(List<CityInfo> result) {
			// The dialog is dismissed in every case; a null result leaves the list empty and shows
			// no message.
			dialog.dismiss();
			if (result != null) {
				// The result is appended, so the list shows each entry this task returned.
				datas.addAll(result);
				adapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}

	}
}

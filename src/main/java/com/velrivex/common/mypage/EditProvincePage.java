/*
 * Shows one country's sub-regions in a list. Picking a region that has children stacks a city page
 * on top; picking a leaf sends its location id to the server in a background task. Both paths end
 * in complete(), which closes this page and then calls the caller's listener, so a chain of pages
 * closes from the deepest level back out. mSelectCityName carries the picked name from the click
 * to the task's success handler, which broadcasts it with AFTER_EDITCITY.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.velrivex.common.serverapi.PageDataInfo.CityInfo;
import com.velrivex.common.serverapi.PageDataInfo.ResultMessage;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.garnefen.circle.Configure;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择的第二级（省）：EditCountryPage用setData给出一个国家的下级地区。
 * 有下级的地区打开EditCityPage，没有的直接保存；完成后关闭本页并通知setOnCompleteListener的监听
 */
public class EditProvincePage extends BasePage {
	public final static int MP = ViewGroup.LayoutParams.MATCH_PARENT;

	private List<CityInfo> datas = new ArrayList<CityInfo>();
	private CityListAdapter adapter;
	private OnCompleteListener mListener;
	private String mSelectCityName;

	public EditProvincePage(Context context) {
		super(context);
		initialize(context);
	}

	public EditProvincePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	/**
	 * Appends rather than replaces, so calling it twice shows both lists. Null or empty input
	 * leaves the list unchanged.
	 */
	public void setData(List<CityInfo> datas) {
		if (datas != null && datas.size() > 0) {
			this.datas.addAll(datas);
			adapter.notifyDataSetChanged();
		}
	}

	public void setOnCompleteListener(OnCompleteListener l) {
		mListener = l;
	}

	private void initialize(Context context) {
		setBackgroundColor(0xfff5f5f5);
		LinearLayout llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.VERTICAL);
		addView(llayout, new LayoutParams(MP, MP));

		TitleBarView title = new TitleBarView(context);
		title.setTitle("地区");
		llayout.addView(title);
		title.setOnBackBtnClickListener(new TitleBarView.OnBackBtnClickListener() {
			@Override
			public void onBackClick(View v) {
				AppContext.close(EditProvincePage.this);
			}
		});

		ListView listView = new ListView(context);
		listView.setBackgroundColor(0xffffffff);
		listView.setDivider(null);
		adapter = new CityListAdapter(context, datas);
		listView.setAdapter(adapter);
		llayout.addView(listView, new LinearLayout.LayoutParams(MP, 0, 1));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CityInfo info = datas.get(position);
				if (info.childs != null && info.childs.size() > 0) {
					EditCityPage cityPage = new EditCityPage(getContext());
					// The city page is shown before it receives its data and listener. When it
					// completes, it calls complete() here, which closes this page too.
					AppContext.popup(cityPage, true);
					cityPage.setData(info.childs);
					cityPage.setOnCompleteListener(new OnCompleteListener() {
						@Override
						public void onComplete() {
							complete();
						}
					});
				} else {
					mSelectCityName = info.locationName;
					// The params are user id, field name and value, read back in doInBackground as
					// params[0], [1] and [2].
					new EditUserInfoTask().execute(Configure.getLoginUid(), "location_id", info.locationId);
				}
			}
		});
	}

	private void complete() {
		AppContext.close(EditProvincePage.this);
		if (mListener != null) {
			mListener.onComplete();
		}
	}

	class EditUserInfoTask extends AsyncTask<String, Void, ResultMessage> {

		@Override
		protected ResultMessage doInBackground(String... params) {
			return ReqData.reqEditData(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
			// Null means no response. A non-zero code shows the server's message and keeps the
			// page open for another pick.
			if (result == null) {
				Toast.makeText(getContext(), "网络错误！", Toast.LENGTH_SHORT).show();
			} else if (result.code != 0) {
				Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
			} else {
				// The page is closed first, and then the event goes out with the name saved at
				// click time.
				complete();
				Event.sendEvent(EventId.AFTER_EDITCITY, mSelectCityName);
			}
		}
	}
}

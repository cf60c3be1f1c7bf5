/*
 * Shows a full-page list of regions loaded in the background and lets the user pick one as their
 * location. Construction builds the title bar and list, attaches the listeners, and then starts
 * GetCityDataTask, which appends to the shared datas list that the adapter displays. Tapping an
 * entry that has child entries opens EditProvincePage with those children. That page's completion
 * listener closes this page. Tapping an entry without children records its name and sends its
 * locationId through EditUserInfoTask. On result code 0 the page closes and AFTER_EDITCITY is
 * broadcast with the recorded name.
 */
package com.gardenix.common.mypage;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.common.serverapi.PageDataInfo.CityInfo;
import com.gardenix.common.serverapi.PageDataInfo.ResultMessage;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;

import java.util.ArrayList;
import java.util.List;

public class EditCountryPage extends BasePage{
	public static final int WC = LayoutParams.WRAP_CONTENT; 
	public static final int MP = LayoutParams.MATCH_PARENT;
	private TitleBarView title;
	private LinearLayout llayout;
	private LinearLayout llayout1;
	private ListView mListView;
	private ProgressDialog dialog;
	/**
	 * Starts empty, so the list is blank until the fetch returns; rows are only ever appended
	 * here, never removed.
	 */
	private List<CityInfo> datas = new ArrayList<CityInfo>();
	private CityListAdapter adapter;
	/**
	 * Set just before EditUserInfoTask starts so that onPostExecute can send it with the event; a
	 * second tap before the first request finishes overwrites it.
	 */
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
	
	/**
	 * initView must come before initListener because the listeners attach to title and mListView,
	 * and the fetch runs last because its onPreExecute shows the dialog that initView creates.
	 */
	private void initialize(Context context){
		setBackgroundColor(0xfff5f5f5);
		initView(context);
		initListener(context);
		new GetCityDataTask().execute();
	}
	
	private void initView(Context context){
		dialog = new ProgressDialog(context);
		dialog.setIcon(R.drawable.progressbar_anim_dark);
		// Letting the user dismiss the dialog does not stop GetCityDataTask; its onPostExecute
		// still fills the list.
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
		// Height 0 with weight 1 lets the list area take all vertical space left under the title
		// bar.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MP, 0);
		lp.weight = 1;
		llayout1.setBackgroundColor(0xffffffff);
		llayout1.setGravity(Gravity.CENTER_VERTICAL);
		llayout1.setLayoutParams(lp);
		llayout1.setOrientation(LinearLayout.VERTICAL);
		
		mListView = new ListView(context);
		lp = new LinearLayout.LayoutParams(MP, MP);
		mListView.setDivider(null);
		llayout1.addView(mListView, lp);
		
		// datas is handed to the adapter here, and GetCityDataTask later calls
		// notifyDataSetChanged after appending to that same field.
		adapter = new CityListAdapter(context, datas);
		mListView.setAdapter(adapter);
		
		llayout.addView(llayout1);
		addView(llayout);
	}
	
	private void initListener(Context context){
		title.setOnBackBtnClickListener(new TitleBarView.OnBackBtnClickListener() {
			@Override
			public void onBackClick(View v) {
				XAlien.main.closePopupPage(EditCountryPage.this);
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A null childs list and an empty one are both treated as a final choice and go to
				// the else branch.
				if(datas.get(position).childs != null && datas.get(position).childs.size()>0){
					EditProvincePage pvPage =  new EditProvincePage(getContext());
					// The page is popped up first and then receives its data and listener through
					// callMethod, which looks the method up by its string name.
					XAlien.main.popupPage(pvPage, true);
					pvPage.callMethod("setData", datas.get(position).childs);
					pvPage.callMethod("setOnCompleteListener", new OnCompleteListener() {
						@Override
						public void onComplete() {
							XAlien.main.closePopupPage(EditCountryPage.this);
						}
					});
				}else{
					mSelectCityName = datas.get(position).locationName;
					// Argument order is user id, field name, value, matching params[0..2] in
					// EditUserInfoTask.doInBackground.
					new EditUserInfoTask().execute(Configure.getLoginUid(),"location_id",datas.get(position).locationId);
				}
			}
		});
	}
	
	class EditUserInfoTask extends AsyncTask<String, Void, ResultMessage>{

		@Override
		protected ResultMessage doInBackground(String... params) {
			ResultMessage msg = ReqData.reqEditData(params[0],params[1],params[2]);
			return msg;
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
			// A null result is reported as a network error and the page stays open; a non-zero
			// code shows the server's own msg instead.
			if(result == null){
				Toast.makeText(getContext(), "网络错误！", Toast.LENGTH_SHORT).show();
			}else{
				if(result.code == 0){
					XAlien.main.closePopupPage(EditCountryPage.this);
					// The event is sent after the close call, carrying the name saved at tap time.
					Event.sendEvent(EventId.AFTER_EDITCITY,mSelectCityName);
					super.onPostExecute(result);
				}else{
					Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
	
	class GetCityDataTask extends AsyncTask<String, Void, List<CityInfo>>{

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog is visible for the whole
			// fetch.
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected List<CityInfo> doInBackground(String... params) {
			return ReqData.getCityList();
		}

		@Override
		protected void onPostExecute(List<CityInfo> result) {
			// The dialog is dismissed on both paths; on a null result nothing is added and the
			// list stays empty with no message shown.
			dialog.dismiss();
			if(result != null){
				datas.addAll(result);
				adapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
			
		}
		
	}
}

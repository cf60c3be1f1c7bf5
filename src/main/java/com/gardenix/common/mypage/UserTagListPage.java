/*
 * Shows a popup page where the logged-in user picks tag categories from a spinner and adds or
 * removes the second-level tags listed under the chosen one. setData records the tags the user
 * already has in addlist and starts ReqTagListTask, whose result fills the spinner list and the
 * first category's tags. Each row's button sends an add or delete request on a background thread
 * and posts the outcome back to update addlist and isChanged. Closing the page, by the back button
 * or onBack, sends REFRESH_AFTER_EDIT_TAG with addlist, but only when a request has succeeded.
 */
package com.gardenix.common.mypage;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.EventId;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class UserTagListPage extends BasePage {
	public final static int WC = LayoutParams.WRAP_CONTENT;
	public final static int MP = LayoutParams.MATCH_PARENT;
	private LinearLayout llayout;
	private RelativeLayout rlayout;
	private TextView tvTitle;
	private ImageButton btnBack;
	private LinearLayout llayout2;
	private LinearLayout llayout21;
	private Spinner spnCate;
	private TextView tvLine;
	private LinearLayout llayout22;
	private TextView tvCate;
	private TextView tvSort;
	private LinearLayout llayout3;
	private ListView mListView;
	private ListViewAdapter adapter;
	private SpnAdapter mSpnAdapter;
	/**
	 * The spinner adapter holds this same list object, so it is changed in place and never
	 * reassigned.
	 */
	private List<PageDataInfo.UserTag> data = new ArrayList<PageDataInfo.UserTag>();
	/**
	 * Backing list of the list view's adapter, holding the tags of the currently selected
	 * category; it is cleared and refilled in place.
	 */
	private List<PageDataInfo.UserTag> secondTag = new ArrayList<PageDataInfo.UserTag>();
	private List<PageDataInfo.UserTag> mUserTags;
	/**
	 * The user's current tags, seeded by setData and kept in step with successful adds and
	 * deletes; rows compare against it to pick their button text.
	 */
	private List<PageDataInfo.UserTag> addlist = new ArrayList<PageDataInfo.UserTag>();
	private String mUserId = Configure.getLoginUid();
	
	
	/**
	 * Set only after a successful add or delete request, and never reset.
	 */
	private boolean isChanged = false;
	
	class ReqTagListTask extends AsyncTask<Void, Void, List<PageDataInfo.UserTag>> {
		@Override
		protected List<PageDataInfo.UserTag> doInBackground(Void... params) {
			List<PageDataInfo.UserTag> reqTagListData = ReqData.reqTagListData();
			return reqTagListData;
		}

		/**
		 * Runs on the UI thread after the background request. A null or empty result leaves both
		 * lists untouched. Otherwise every category is appended to data and the first category's
		 * secondTags are shown, so with categories [A, B] the list starts with A's tags until the
		 * spinner selection changes.
		 */
		protected void onPostExecute(List<PageDataInfo.UserTag> result) {
			if (result == null || result.size() <= 0) {
				return;
			}
			for (PageDataInfo.UserTag userTag : result) {
				data.add(userTag);
			}
			mSpnAdapter.notifyDataSetChanged();
			for (PageDataInfo.UserTag uTag : result.get(0).secondTags) {
				secondTag.add(uTag);
			}
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		};
	};

	public UserTagListPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UserTagListPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds the views and adapters, which must exist before setData's task delivers its result.
	 */
	public UserTagListPage(Context context) {
		super(context);
		initialize(context);
	}
	
	/**
	 * A null or empty argument leaves addlist as it is, but the tag request still starts. Nothing
	 * is cleared first, so a second call appends to addlist and data again.
	 */
	public void setData(List<PageDataInfo.UserTag> mUserTag) {
		if (mUserTag != null && mUserTag.size() > 0) {
			this.mUserTags = mUserTag;
			for (PageDataInfo.UserTag userTag : mUserTag) {
				addlist.add(userTag);
			}
		}
		new ReqTagListTask().execute();
	}
	
	private void initialize(Context context)
	{
		setBackgroundColor(Color.WHITE);
		
		initView(context);
		initAdapter(context);
	}
	

	private void initView(Context context) {
		RelativeLayout.LayoutParams llayoutParams = new RelativeLayout.LayoutParams(MP, MP);
		llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.VERTICAL);
		llayout.setLayoutParams(llayoutParams);
		{
			// The id 1002 given to this bar below is what the divider's BELOW rule refers to.
			RelativeLayout.LayoutParams rlayoutParams = new RelativeLayout.LayoutParams(MP,Utils.getRealPixel2(120));
			rlayout = new RelativeLayout(context);
			rlayout.setId(1002);
			rlayout.setLayoutParams(rlayoutParams);
			tvTitle = new TextView(context);
			tvTitle.setId(1003);
			tvTitle.setText("我的TAG管理");
			tvTitle.setGravity(Gravity.CENTER);
			rlayoutParams.bottomMargin = 20;
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			rlayout.addView(tvTitle,rlayoutParams);
			
			btnBack = new ImageButton(context);
			RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(WC,WC);
			btnBack.setImageResource(R.drawable.framework_back_btn);
			btnBack.setBackgroundColor(0xffffff);
			rlayout.addView(btnBack,backParams);
			llayout.addView(rlayout);
		}
		{
			tvLine = new TextView(context);
			RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(MP,1);
			lineParams.addRule(RelativeLayout.BELOW, 1002);
			tvLine.setBackgroundColor(Color.BLACK);
			addView(tvLine,lineParams);
		}
		llayout2 = new LinearLayout(context);
		RelativeLayout.LayoutParams llayout2Params = new RelativeLayout.LayoutParams(MP, WC);
		llayout2.setOrientation(LinearLayout.HORIZONTAL);
		llayout2.setLayoutParams(llayout2Params);
		{
			llayout21 = new LinearLayout(context);
			LinearLayout.LayoutParams llayout21Params = new LinearLayout.LayoutParams(MP, WC);
			llayout21.setOrientation(LinearLayout.HORIZONTAL);
			llayout21.setLayoutParams(llayout2Params);
			spnCate = new Spinner(context);
			LinearLayout.LayoutParams spnParams = new LinearLayout.LayoutParams(MP, WC);
			spnCate.setBackgroundResource(R.drawable.edittext_bg);
			// The spinner goes straight into llayout, so the vertical order is title bar, spinner,
			// then llayout3 holding the list view.
			llayout.addView(spnCate,spnParams);
		}
		{
			llayout3 = new LinearLayout(context);
			LinearLayout.LayoutParams llayout3Params = new LinearLayout.LayoutParams(MP,MP);
			llayout3.setOrientation(LinearLayout.VERTICAL);
			llayout3.setLayoutParams(llayout2Params);
			{
				mListView = new ListView(context);
				LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(MP, MP);
				llayout3.addView(mListView,listParams);
			}
			llayout.addView(llayout3);
		}
		addView(llayout);
	}
	
	private void initAdapter(Context context)
	{
		mSpnAdapter = new SpnAdapter(data);
		spnCate.setAdapter(mSpnAdapter);
		
		adapter = new ListViewAdapter(context, secondTag);
		mListView.setAdapter(adapter);
		// Picking position 2, for example, replaces the list's contents with
		// data.get(2).secondTags and redraws it.
		spnCate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				secondTag.clear();
				for (PageDataInfo.UserTag uTag : data.get(position).secondTags) {
					secondTag.add(uTag);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserTagListPage page = UserTagListPage.this;
				((XAlien)getContext()).closePopupPage(page);
				// Closing happens first; the event then hands addlist to listeners, which holds
				// the tags as they stand after this page's successful edits.
				if (isChanged) Event.sendEvent(EventId.REFRESH_AFTER_EDIT_TAG, addlist);
			}
		});
		
	}
	
	public boolean onBack() {
		((XAlien)getContext()).closePopupPage(UserTagListPage.this);
		// Same close and event as the back button, followed by the base class's own back handling.
		if (isChanged) Event.sendEvent(EventId.REFRESH_AFTER_EDIT_TAG, addlist);
		return super.onBack();
	};
	
	/**
	 * Spinner adapter that draws each category from mList by position; getItem and getItemId
	 * return placeholders that nothing here reads.
	 */
	class SpnAdapter extends BaseAdapter
	{
		private List<PageDataInfo.UserTag> mList;

		public SpnAdapter(List<PageDataInfo.UserTag> data)
		{
			this.mList = data;
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled view is reused as is, so the cast below assumes every recycled view came
			// from this adapter.
			if (convertView == null)
			{
				convertView = new SpnItem(getContext());
			}
			
			SpnItem item = (SpnItem) convertView;
			item.setData(mList.get(position).tagName);
			
			return convertView;
		}

	}
	
	class SpnItem extends LinearLayout
	{
		private TextView tvCate;

		public SpnItem(Context context)
		{
			super(context);
			initView(context);
		}
		
		private void initView(Context context)
		{
			LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(MP,MP);
			tvCate = new TextView(context);
			tvCate.setGravity(Gravity.CENTER);
			tvCate.setTextSize(20);
			addView(tvCate, tvParams);
		}

		public void setData(String text)
		{
			// An empty name is ignored, so a recycled item would keep the previous category's
			// text.
			if (TextUtils.isEmpty(text)) return;
			tvCate.setText(text);
		}

	}

	
	class ListViewAdapter extends BaseAdapter
	{
		private List<PageDataInfo.UserTag> mList = null;
		
		private Context mContext;
		
		public ListViewAdapter(Context context, List<PageDataInfo.UserTag> data)
		{
			this.mContext = context;
			this.mList = data;
			
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				convertView = new FriendListItem(mContext);
			}
			
			FriendListItem item = (FriendListItem) convertView;
			item.setData(mList.get(position));
			// Reset first because recycled rows still carry the previous tag's button state.
			item.setAlreadyAdd(false);
			// Compared by tagName against addlist, which tracks adds and deletes made on this page.
			if (addlist.size() <= 0) {
				return convertView;
			}
			for (PageDataInfo.UserTag mt : addlist) {
				if (mList.get(position).tagName.equals(mt.tagName)) {
					item.setAlreadyAdd(true);
				}
			}
			return convertView;
		}
		
	}
	
	class FriendListItem extends LinearLayout
	{
		private LinearLayout llayout;
		private ImageView ivIcon;
		public Button btnAddCare;
		private TextView tvUserId;
		private PageDataInfo.UserTag mTag;
		/**
		 * Created with the row, on the thread that runs getView, so runnables posted from the
		 * request thread run there; its what 1 and 2 cases set the same two texts setAlreadyAdd
		 * uses.
		 */
		private Handler handler = new Handler()
		{
			public void handleMessage(Message msg){
				if (msg.what==1) {
					btnAddCare.setText(" 删除标签 ");
				}
				if (msg.what==2) {
					btnAddCare.setText("  +  ");
				}
			}
		};
		
		private ListViewImgLoader mLoader = new ListViewImgLoader();
		private boolean isCanAdd = true;
		
		public FriendListItem(Context context, AttributeSet attrs, int defStyleAttr)
		{
			super(context, attrs, defStyleAttr);
			initialize(context);
		}

		public FriendListItem(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			initialize(context);
		}

		public FriendListItem(Context context)
		{
			super(context);
			initialize(context);
		}
		
		private void initialize(Context context)
		{
			initView(context);
			initListener(context);
		}
		
		
		private void initView(Context context)
		{
			// These loader settings are applied per row, because each row builds its own loader.
			mLoader.setMemoryCacheSize(1 * 1024 * 1024);
			mLoader.setVisibleItemCount(6);
			
			{
				llayout = new LinearLayout(context);
				LinearLayout.LayoutParams llayoutParams = new LinearLayout.LayoutParams(MP,WC);
				llayout.setOrientation(LinearLayout.HORIZONTAL);
				llayout.setLayoutParams(llayoutParams);
				{
					ivIcon = new ImageView(context);
					LinearLayout.LayoutParams ivIconParams = new LinearLayout.LayoutParams(Utils.getRealPixel2(100),Utils.getRealPixel2(100));
					ivIcon.setImageResource(R.drawable.ic_launcher);
					llayout.addView(ivIcon,ivIconParams);
				}
				{
					tvUserId = new TextView(context);
					LinearLayout.LayoutParams tvUserIdParams = new LinearLayout.LayoutParams(0,WC);
					// Weight 1 with zero width lets the tag name fill the space between the icon
					// and the button.
					tvUserIdParams.weight = 1;
					tvUserIdParams.gravity = Gravity.CENTER_VERTICAL;
					tvUserId.setTextSize(Utils.getRealPixel2(14));
					tvUserId.setTextColor(Color.BLACK);
					llayout.addView(tvUserId,tvUserIdParams);
				}
				{
					btnAddCare = new Button(context);
					LinearLayout.LayoutParams btnAddCareParams = new LinearLayout.LayoutParams(WC,WC);
					btnAddCareParams.gravity = Gravity.CENTER_VERTICAL;
					btnAddCareParams.rightMargin = Utils.getRealPixel2(20);
					btnAddCare.setTextSize(Utils.getRealPixel2(14));
					btnAddCare.setTextColor(Color.BLACK);
					btnAddCare.setBackgroundResource(R.drawable.btn_selecter2);
					btnAddCare.setText("  +  ");
					llayout.addView(btnAddCare,btnAddCareParams);
				}
				addView(llayout);
			}
		}
		
		private void initListener(Context context)
		{
			
			btnAddCare.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Captured before the request starts, because the row can be rebound to
					// another tag while the request runs.
					final PageDataInfo.UserTag tag = mTag;
					// the button text tells whether the tag is to be added or removed
					final boolean toAdd = "+".equals(btnAddCare.getText().toString().trim());
					// The request runs off the UI thread, and its result is applied through
					// handler.post, so addlist and isChanged are only changed on the handler's
					// thread. A false result changes nothing and shows nothing.
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (toAdd) {
								boolean reqAddTag = ReqData.reqAddTag(mUserId, tag.tagId);
								if (reqAddTag) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											isChanged = true;
											addlist.add(tag);
											// The button is updated only if the row still shows
											// the same tag object; otherwise the next getView
											// picks up the change from addlist.
											if (mTag == tag) setAlreadyAdd(true);
										}
									});
								}
							} else {
								boolean deleteTag = ReqData.toDeleteTag(tag.tagId);
								if (deleteTag) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											isChanged = true;
											// Deletion matches on tagId, while rows decide their
											// state by tagName.
											for (int i=0;i<addlist.size();i++) {
												if (tag.tagId.equals(addlist.get(i).tagId)) {
													addlist.remove(addlist.get(i));
												}
											}
											if (mTag == tag) setAlreadyAdd(false);
										}
									});
								}
							}
						}
					}).start();
				}
			});
			ivIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		}
		
		
		public void setData(PageDataInfo.UserTag tag)
		{
			// A null tag leaves the previous tag and text in place.
			if (tag == null)
				return;
			mTag = tag;
			tvUserId.setText(tag.tagName);
			
		}
		
		public void setAlreadyAdd(boolean isAdd) {
			if (isAdd) {
				btnAddCare.setText(" 删除标签 ");
			} else {
				btnAddCare.setText("  +  ");
			}
		}

	}
}

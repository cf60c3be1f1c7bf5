/*
 * Shows a paged list of users for one tag id. Each row has an image scroller, name, signature, up
 * to six tag chips, a follow or unfollow button, and a button to open the user's profile page.
 * Pulling up runs GetDataTask, which posts tag_id, an "offset,count" limit and the login
 * credentials, then appends the result to mUserByTag, the list behind Mybaseadapter. Follow
 * toggles run on a worker thread, after which CheckFollowStateTask re-reads the follow state and
 * stores its uiText on the row. The static refleshtag flag, set after a login started from this
 * page, makes the next load restart at offset 0 and replace the list. A listener added when a
 * profile is opened applies follow changes reported by that page, and onClose removes it.
 */
package com.velrivex.common.meetpage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.login.OnLoginListener;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.ImgScrollerHolder;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
*@description   寻食page
*/
public class FoodiePage extends TabBasePage{

	private PullupRefreshListview listView;//listview
	public static Handler handler;
	/**
	 * Sent as tag_id on every load; it is set through the two-argument constructor or setTagId.
	 */
	private int mTagId = 0; 
	/**
	 * Backs the list: GetDataTask appends to it, and the adapter and the follow tasks read it by
	 * position.
	 */
	ArrayList<foodieData> mUserByTag = new ArrayList<foodieData>();
	LinearLayout layout;
	Context mContext;
	/**
	 * Read once when the page is built, then passed as the first argument to the follow helpers
	 * and CheckFollowStateTask.
	 */
	private String mUserId = Configure.getLoginUid();
	/**
	 * Offset of the next page request, recomputed at the start of each GetDataTask.
	 */
	private int ListCount = 0;
	int curposition = 0;
	/**
	 * Added to the Event bus the first time a profile is opened. mZonePosition and mZoneData name
	 * the row whose profile was opened last, and that row is the one the listener updates.
	 */
	private Event.OnEventListener mZoneListener;
	private int mZonePosition;
	private foodieData mZoneData;
	Mybaseadapter mybaseadapter;
	
	public FoodiePage(Context context) {
		super(context);
		initialize(context);
	}

	public FoodiePage(Context context,int tagid) {
		super(context);
		this.mTagId = tagid;
		initialize(context);
	}
	
	public FoodiePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public FoodiePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	public void setTagId(int tagId){
		mTagId = tagId;
	}
	
	
	public void initialize(Context context){
		mContext=context;
		layout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.chihuo,null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(layout, params);
		listView = (PullupRefreshListview) layout.findViewById(R.id.chihuo_list);
		mybaseadapter = new Mybaseadapter();
		listView.setAdapter(mybaseadapter);
		initListener(mContext);		
	}
	
	/**
	 * Static, so it is shared by every FoodiePage. When true, the next GetDataTask requests from
	 * offset 0 and clears the list before adding results. It returns to false only after a
	 * non-empty result.
	 */
	static boolean refleshtag = false;
	
	//关注别人
	private boolean reqAddFollow(String Userid,String FriendId){
		// Returns true only when the service answers with code 0; a null reply or any exception,
		// which is logged, gives false. It blocks on the service call, and the click handler runs
		// it on a worker thread.
		boolean flag = false;
		JSONObject reqJson = new JSONObject();
		try{
			reqJson.put("access_token", Configure.getLoginToken());
			reqJson.put("user_id", Configure.getLoginUid());
			reqJson.put("friend_id", FriendId);
			PageDataInfo.ResultMessage isCare= ServiceUtils.toAddCare(reqJson);
			if(null != isCare && 0==isCare.code){
				flag= true;
			}
		}catch(Exception e){
			Log.i("abc", "Exception:"+e);
			e.printStackTrace();
		}
		return flag;
	}
	
	//取消关注
	private boolean reqCancelCare(String Userid,String FriendId){
		// Uses the same request fields and the same success rule as reqAddFollow, but sends them
		// to the cancel-follow service.
		boolean flag = false;
		JSONObject reqJson = new JSONObject();
		try{
			reqJson.put("access_token", Configure.getLoginToken());
			reqJson.put("user_id", Configure.getLoginUid());
			reqJson.put("friend_id", FriendId);
			PageDataInfo.ResultMessage cancelCare= ServiceUtils.toCancelCare(reqJson);
			if(null != cancelCare && 0==cancelCare.code){
				flag= true;
			}
		}catch(Exception e){
			Log.i("abc", "Exception:"+e);
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Returns null when building the request or the service call throws; CheckFollowStateTask then
	 * leaves the row unchanged.
	 */
	private PageDataInfo.FollowStateInfo getFollowState(String mUserId,String FuserId){
		JSONObject reqJson = new JSONObject();
		PageDataInfo.FollowStateInfo res=null;
        try{ 
        	reqJson.put("access_token", Configure.getLoginToken());
			reqJson.put("user_id", Configure.getLoginUid());
			reqJson.put("f_user_id", FuserId);
			res = ServiceUtils.getFollowState(reqJson);
        }catch(Exception e){
             Log.i("abc", "Exception:"+e);
             e.printStackTrace();
        }
        return res;
	}
	
	public void initListener(Context context){		
		listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
				@Override
				public void onPullupRefresh() {
					// GetDataTask chooses its own offset from the list size, so each pull-up only
					// needs to start it.
					new GetDataTask().execute();
					listView.isLoadingMore();
				}
			});
		}   			


	public void noditydata(int position){
	}
	
	@Override
	public void loadDatas() {
		super.loadDatas();
		
	}
	
	@Override
	public void onClose() {
		// Removing the listener stops the Event bus from holding it, and through it this page,
		// after close.
		if(mZoneListener != null){
			Event.removeListener(mZoneListener);
			mZoneListener = null;
		}
		super.onClose();
	}
	
	/**
	 * Holds the row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public final class ViewHolder {
		public ImgScrollerHolder images;  
		public TextView username;  
		public TextView distance;  
		public TextView sign;  
		public TextView say_hello;
		public TextView add_attention;
		public TextView goto_zone;
	}
	
	class Mybaseadapter extends BaseAdapter{
		

		@Override
		public int getCount() {
			return mUserByTag.size();
		}

		@Override
		public Object getItem(int position) {
			return mUserByTag.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.chihuo_item, null);
                holder = new ViewHolder();
                
                holder.images  = (ImgScrollerHolder)convertView.findViewById(R.id.myimgscroll);
                holder.username = (TextView)convertView.findViewById(R.id.username);
                holder.distance = (TextView)convertView.findViewById(R.id.distance);
                holder.sign = (TextView)convertView.findViewById(R.id.sign);
                holder.say_hello = (TextView)convertView.findViewById(R.id.say_hello);
                holder.add_attention = (TextView)convertView.findViewById(R.id.add_attention);
                holder.goto_zone = (TextView)convertView.findViewById(R.id.goto_zone);
                
                convertView.setTag(holder);
            }
            else {
            	holder = (ViewHolder)convertView.getTag();
            }
			
			// The scroller plays only with more than one image; a single image stays still.
			holder.images.setImages(mUserByTag.get(position).imagedata);
			if(mUserByTag.get(position).imagedata.length>1){
				holder.images.play();
			}
			holder.images.setRoundCover(false);
			holder.username.setText(mUserByTag.get(position).username.trim().toString());
			holder.sign.setText("签名："+mUserByTag.get(position).sign.trim().toString());				
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.tags_layout);
			// Keeps the first child of tags_layout and removes the chips added by this recycled
			// row's previous binding before new ones are added.
			layout.removeViews(1,layout.getChildCount()-1);	
			
			// Only the first six tags become chips. With eight tags, views with ids 1 to 6 are
			// added and the rest are skipped.
			for (int i = 0; i < mUserByTag.get(position).tags.size(); i++) {
				if(i<6){
					TextView view = new TextView(mContext);
					view.setId(i + 1);
					view.setGravity(Gravity.CENTER);
					view.setTextAppearance(mContext, R.style.mytagtextviewstyle);
					view.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.tag_textview_bg));
					android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
								Utils.getRealPixel2(60),
							Utils.getRealPixel2(60));
					params.setMargins(Utils.getRealPixel2(20), 0, 0, 0);
					view.setText(mUserByTag.get(position).tags.get(i).tagName.toString());
					layout.addView(view, params);
				}
				
			}
			
			// A fresh listener per binding ties the buttons to this row's item and position;
			// otherwise a recycled view would keep its old listener.
			ClickListener listener = new ClickListener(mUserByTag.get(position),position);
			holder.say_hello.setOnClickListener(listener);
			holder.add_attention.setOnClickListener(listener);
			holder.goto_zone.setOnClickListener(listener);
			
			
			// The button text comes from the stored text field, which CheckFollowStateTask
			// updates, so every rebind shows the latest follow label.
			holder.add_attention.setText(mUserByTag.get(position).text.toString());
            
			return convertView;
		}
		
		class ClickListener implements OnClickListener{
			private foodieData data;
			int position;
			
			public ClickListener(foodieData item,int position) {
				data = item;
				this.position = position;
			}
			
			@Override
			public void onClick(final View v) {
				switch(v.getId()){
				case R.id.say_hello:
					
					break;
				case R.id.add_attention:
					curposition = position;
					if(Configure.isLogin()){
						
							
							// Runs on a new thread because reqCancelCare and reqAddFollow block on
							// the service. attention_state picks which request is sent and flips
							// only on success, after which CheckFollowStateTask refreshes the
							// button text.
							new Thread(new Runnable() {
								@Override
					            public void run() {
									if(data.attention_state){
										boolean reqCancelCare = reqCancelCare(mUserId,data.userId);
										if(reqCancelCare){
											data.attention_state = false;
											new CheckFollowStateTask(v,position).execute(mUserId,
													data.userId);
										}
										
									}else{
										boolean isFollow = reqAddFollow(mUserId,data.userId);
										if(isFollow){
											data.attention_state = true;
											new CheckFollowStateTask(v,position).execute(mUserId,
													data.userId);
										}
									}
								}
							}).start();
	
					}else{
						final CustomGenericDialog alertDialog = new CustomGenericDialog(mContext);
						
						// The negative button opens the login page. After a successful login,
						// refleshtag is set before GetDataTask starts, so the list reloads from
						// offset 0.
						alertDialog.setNegativeButton("确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								// login page
								IPage loginPage = PageLoader.loadPage(PageLoader.PAGE_LOGIN,
										FoodiePage.this.getContext());
								loginPage.callMethod("setOnLoginListener", new OnLoginListener() {
									
									@Override
									public void onLogin() {
										refleshtag =true;
										new GetDataTask().execute();
									}
									@Override
									public void onCancel() {}
									
								});
								AppContext.popup(loginPage);
							}
						});
						// The positive button only dismisses the dialog.
						alertDialog.setPositiveButton("取消", new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
							}
						});
						alertDialog.setText("提示", "是否登录?");
						alertDialog.show();
					}
					break;
				case R.id.goto_zone:
					// friend zone page
					IPage page = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
					AppContext.popup(page);
					page.callMethod("setData", data.userId);
					mZonePosition = position;
					mZoneData = data;
					// Added only once. Later profile opens only change mZonePosition and
					// mZoneData, so events apply to the most recently opened profile.
					if(mZoneListener == null){
					mZoneListener = new Event.OnEventListener(){
						@Override
						public void onEvent(EventId eventId, Object[] params) {
							if(eventId == EventId.REFRESH_FRIEND_OPUS){
								// A params[0] of "follow" marks the user as followed, and any
								// other value marks them as not followed. In both cases the button
								// text is re-read from the service.
								String follow_states = params[0].toString();
								if("follow".equals(follow_states)){
									new CheckFollowStateTask(findViewById(R.id.add_attention),mZonePosition).execute(mUserId,
											mZoneData.userId);
									mUserByTag.get(mZonePosition).attention_state = true;
								}
								else{
									new CheckFollowStateTask(findViewById(R.id.add_attention),mZonePosition).execute(mUserId,
											mZoneData.userId);
									mUserByTag.get(mZonePosition).attention_state = false;
								}
								mybaseadapter.notifyDataSetChanged();
								
							}
						}
					};
					Event.addListener(mZoneListener);
					}
					
					break;
				}
			}
			
		}
	
		/**
		 * Reads the follow state off the UI thread. When a result arrives, it writes uiText into
		 * the row's data and the given view, then notifies the adapter so rows rebind from the
		 * stored text.
		 */
		class CheckFollowStateTask extends AsyncTask<String, Void, PageDataInfo.FollowStateInfo> {
			private View view;
			private int position;
			
			public CheckFollowStateTask(View v,int position){
				view = v;
				this.position = position;
			}
			@Override
			protected PageDataInfo.FollowStateInfo doInBackground(String... params) {
				return getFollowState(params[0],params[1]);
			}

			@Override
			protected void onPostExecute(PageDataInfo.FollowStateInfo result) {
				if(result != null){
					mUserByTag.get(position).text = result.uiText;
			        ((TextView)view).setText(result.uiText);
					mybaseadapter.notifyDataSetChanged();
					super.onPostExecute(result);
				}
			}
		}

	}
	
	/**
	 * Loads ten users at a time for mTagId, starting at the current list size unless a refresh is
	 * pending.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<foodieData>> {
		
		@Override
		protected ArrayList<foodieData> doInBackground(Void... params) {
			JSONObject postJson = new JSONObject();
			try {
				// For example, with 20 rows loaded and no refresh pending, the limit is "20,10";
				// after a login refresh it is "0,10".
				if(refleshtag){
					ListCount=0;
				}else{
					ListCount = mUserByTag.size();
				}
				postJson.put("tag_id", mTagId);
				postJson.put("limit", ListCount+","+"10");
				postJson.put("access_token", Configure.getLoginToken());
				postJson.put("user_id",Configure.getLoginUid());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return ServiceUtils.getUserByTag(postJson);
		}

		@Override
		protected void onPostExecute(ArrayList<foodieData> result) {
			// refreshFinish runs for every result. A null or empty result marks the list as having
			// no more pages and leaves refleshtag unchanged.
			listView.refreshFinish();
			if (result != null && result.size() > 0) {
				if(refleshtag){
					// A refresh replaces the existing rows; otherwise the new page is appended
					// after them.
					mUserByTag.clear();
				}
				mUserByTag.addAll(result);
				mybaseadapter.notifyDataSetChanged();
				refleshtag=false;
				super.onPostExecute(result);
			} else {
				listView.setHasMore(false);
			}
		}
	}
}

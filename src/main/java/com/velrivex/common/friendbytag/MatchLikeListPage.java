/*
 * Shows two server-paged lists of users, a match list and a like list, in two load-more recycler
 * views, and lets the user slide between them and delete chosen rows. Either list is loaded by
 * dorefresh or by its load-more callback. These start getMatchData or getLikeData on a thread
 * pool, and each result is posted back to mHandler, which appends the rows, advances that list's
 * page counter and frees its lock. Tapping the top-right text pops a second instance in edit mode.
 * That instance deletes rows on the server and reports back through RefreshListener, so the first
 * page re-fetches or empties its list. checkIndex and isChooseAll are static, so every instance
 * shares them.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.friendpage.FriendPageBasePage;
import com.velrivex.common.mypage.OnCompleteListener;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.CustomAlertDialog;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

//配对列表页
public class MatchLikeListPage extends FriendPageBasePage {
	/**
	 * List-type codes stored in mType and passed to dorefresh(int) and RefreshListener.refresh to
	 * say which list is meant.
	 */
	static final int MATCH_LIST = 1;
	static final int LIKE_LIST = 2;
	
	Context mContext;
	
	LoadMoreRecyclerView mMRecyclerView;
	LoadMoreRecyclerView mLRecyclerView;
	LinearLayout cupid_default_layout;
	
	private ListViewImgLoader mLoader = new ListViewImgLoader();
	
	MRecycleAdapter mMatchAdapter;
	LRecycleAdapter mLikeAdapter;
	
	/**
	 * Decoded once for each instance from the page's resources, handed to both adapters, and
	 * recycled in onClose.
	 */
	Bitmap bmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_icon_default_bg);
	/**
	 * Next 1-based page to request for each list. Only a non-empty result advances it, so after
	 * two full pages of 10 it is 3.
	 */
	int page=1;
	int like_page=1;
	/**
	 * Page size sent with every request for both lists.
	 */
	int pagesize=10;
	
	TextView right_txt_match;
	TextView right_txt_like;
	boolean isRefresh=false;
	/**
	 * Set by dorefresh. The next accepted result for either list clears the old rows before
	 * appending and then resets it.
	 */
	boolean refreshed=false;
	/**
	 * Per-list fetch locks. True means no fetch for that list is in flight. They are cleared
	 * before each request and set back in every branch of the result handler.
	 */
	boolean unMlock=true;
	boolean unLlock=true;
	
	LinearLayoutManager mMManager;
	LinearLayoutManager mLManager;
	LayoutInflater inflater;
	
	/**
	 * Decides which recycler getRecyclerView returns, which list a delete or select-all acts on,
	 * and which list dorefresh() reloads.
	 */
	int mType=MATCH_LIST;

	ArrayList<CupidMatchListData> mMatchData=new ArrayList<CupidMatchListData>();
	ArrayList<CupidMatchListData> mLikeData=new ArrayList<CupidMatchListData>();
	LinearLayout deleteBtn;
	TextView all_choose;
	RelativeLayout edit_list_topbar;
	RelativeLayout edit_bar_like;
	RelativeLayout edit_bar_match;
	TextView finish_edit;
	boolean isclick=false;
	/**
	 * Static, so the editing copy and the page that opened it share it. When true, a delete sends
	 * the select-all marker instead of ids.
	 */
	static boolean isChooseAll=false;

	/**
	 * Both list fetches run on this pool of 11 threads. Deletes use their own plain thread.
	 */
	ExecutorService executorService= Executors.newFixedThreadPool(11);

	RelativeLayout topbar;
	View Topdivider;
	TextView match_btn;
	LinearLayout match_btn_area;
	TextView like_btn;
	LinearLayout like_btn_area;
	TextView default_text;
	ImageView default_icon;
	/**
	 * Static positions of the checked rows in the list now shown. They are cleared on a tab
	 * switch, after a delete and in onClose.
	 */
	static ArrayList<Integer> checkIndex=new ArrayList<Integer>();  //删除的index
	/**
	 * Row objects at the checkIndex positions. They are rebuilt when a delete is confirmed and
	 * passed to removeAll afterwards.
	 */
	ArrayList<CupidMatchListData> checkItem=new ArrayList<CupidMatchListData>(); //删除的数据源
	/**
	 * Called once after the first result that follows a refresh, for either list.
	 */
	private OnCompleteListener mOnCompleteListener; // 刷新完成监听

	/**
	 * Constructor for the edit-mode copy. isEditing and mType are assigned before init because
	 * init reads both to pick which list to show and to fetch at once.
	 */
	public MatchLikeListPage(Context context,boolean isEdit,int type)
	{
		super(context);
		mContext=context;
		isEditing=isEdit;
		mType=type;
		init();
		System.out.println("MatchLikeListPage");
	}
	/**
	 * Default constructor: mType stays MATCH_LIST and isEditing stays false. init therefore takes
	 * its last branch and starts no fetch, so the caller must call dorefresh.
	 */
	public MatchLikeListPage(Context context) {
		super(context);
		mContext=context;
		init();
	}

	/**
	 * Returns the recycler of the list now shown.
	 */
	@Override
	public RecyclerView getRecyclerView() {
		return mType==MATCH_LIST ? mMRecyclerView:mLRecyclerView;
	}
	
	/**
	 * Only true changes the views. In the edit-mode copy, init has already started a fetch, so
	 * this dorefresh only rewinds the page counter while the lock is held.
	 */
	public void setIsEidting(boolean b){
		isEditing = b;
		if(isEditing){
			edit_list_topbar.setVisibility(View.VISIBLE);
			deleteBtn.setVisibility(View.VISIBLE);
			edit_bar_like.setVisibility(View.GONE);
			edit_bar_match.setVisibility(View.GONE);
			dorefresh();
		}
	}
	/**
	 * The delete button is active exactly when at least one row is checked. Otherwise it is dimmed
	 * to 0.3 alpha and disabled.
	 */
	public void setDeleteBtnEnable(){
		if(checkIndex.size()>0){
			deleteBtn.setAlpha(1);
			deleteBtn.setEnabled(true);
		}else{
			deleteBtn.setAlpha((float) 0.3);
			deleteBtn.setEnabled(false);
		}
	}
	/**
	 * Set from the constructor or setIsEidting. It hides both tab edit bars and is given to the
	 * adapters when they are created.
	 */
	boolean isEditing=false;
	/**
	 * Screen width in pixels, used as the slide distance for the list and edit-bar animations.
	 */
	int w;
	/**
	 * Created on the thread that builds the page. Every fetch and delete result is posted here, so
	 * list data and flags change only on that thread.
	 */
	Handler mHandler=new Handler();
	/**
	 * Inflates the layout, wires every clickable view to one MyListener, then picks the initial
	 * list. The adapters are attached at the end, after any dorefresh here. That order works
	 * because fetch results come back through mHandler.post and run only after init returns.
	 */
	private void init(){
		TongJi.add_using_count_id(R.integer.配对成功页);
		inflater= LayoutInflater.from(mContext);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.matchlikelist, null);
		LinearLayout.LayoutParams parms=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		this.addView(layout,parms);
		// Memory cache of 1048576 bytes (1 MB) for row images.
		mLoader.setMemoryCacheSize(1048576);
		mLoader.setVisibleItemCount(8);
		w= Utils.getScreenW();
		MyListener listener=new MyListener();	
		topbar=(RelativeLayout) layout.findViewById(R.id.topbar);
		Topdivider=layout.findViewById(R.id.Topdivider);
		mMRecyclerView=(LoadMoreRecyclerView) layout.findViewById(R.id.match_list);
		mLRecyclerView=(LoadMoreRecyclerView) layout.findViewById(R.id.match_list_like);
		right_txt_match=(TextView)layout.findViewById(R.id.right_txt_match);
		right_txt_match.setOnClickListener(listener);
		right_txt_like=(TextView)layout.findViewById(R.id.right_txt_like);
		right_txt_like.setOnClickListener(listener);	
		cupid_default_layout=(LinearLayout)layout.findViewById(R.id.cupid_default_layout);
		//底部编辑栏
		deleteBtn=(LinearLayout)layout.findViewById(R.id.deleteBtn);
		deleteBtn.setAlpha((float) 0.3);
		deleteBtn.setEnabled(false);
		deleteBtn.setOnClickListener(listener);
		all_choose=(TextView)layout.findViewById(R.id.all_choose);
		all_choose.setOnClickListener(listener);
		finish_edit=(TextView)layout.findViewById(R.id.finish_edit);
		finish_edit.setOnClickListener(listener);
		edit_list_topbar=(RelativeLayout)layout.findViewById(R.id.edit_list_topbar);
		edit_bar_like=(RelativeLayout)layout.findViewById(R.id.edit_bar_like);
		edit_bar_match=(RelativeLayout)layout.findViewById(R.id.edit_bar_match);
		if(isEditing){
			edit_bar_like.setVisibility(View.GONE);
			edit_bar_match.setVisibility(View.GONE);
		}	
		match_btn=(TextView)layout.findViewById(R.id.match_btn);
		match_btn_area=(LinearLayout)layout.findViewById(R.id.match_btn_area);
		match_btn_area.setOnClickListener(listener);
		
		like_btn=(TextView)layout.findViewById(R.id.like_btn);
		// Found through the page itself rather than the inflated layout. This works because the
		// layout was added as a child at the addView call above.
		like_btn_area=(LinearLayout)findViewById(R.id.like_btn_area);
		like_btn_area.setOnClickListener(listener);
		
		default_text=(TextView)layout.findViewById(R.id.default_text);			
		default_icon=(ImageView)layout.findViewById(R.id.default_icon);
	
		
		// Like-list start: mark the like tab as selected, show only the like recycler, and fetch
		// it at once.
		if(mType==LIKE_LIST){
			like_btn_area.setBackgroundResource(R.drawable.match_check_btn);
			match_btn_area.setBackgroundResource(R.drawable.match_uncheck_btn);
			mMRecyclerView.setVisibility(View.INVISIBLE);
			mLRecyclerView.setVisibility(View.VISIBLE);
			matchListIsLoading = false;
			likeListIsLoading = true;
			dorefresh();
		}else if(isEditing){
			mMRecyclerView.setVisibility(View.VISIBLE);
			matchListIsLoading = true;
			likeListIsLoading = false;
			dorefresh();
		}else{
			// Plain match start: the edit bar stays hidden until a non-empty page arrives.
			edit_bar_match.setVisibility(View.GONE);
		}
		mMManager=new LinearLayoutManager(mContext);
		mLManager=new LinearLayoutManager(mContext);
		mMManager.setOrientation(LinearLayoutManager.VERTICAL);
		mLManager.setOrientation(LinearLayoutManager.VERTICAL);
		
		setLRecyclerview();
		setMRecyclerview();
	}

	public void dorefresh(){
		dorefresh(mType);
	}
	/**
	 * type picks which counter and lock to use. The refreshed flag and the hasMore reset are
	 * shared by both lists.
	 */
	public void dorefresh(int type){
		refreshed=true;
		isRefresh = false;
		isHasMore = true;
		Log.i("wxf", "dorefresh");
		// The page counter is reset before the lock check. If a fetch is already in flight, this
		// call only rewinds the counter and starts no new request; that fetch's result then asks
		// for the first page again.
		if(type==MATCH_LIST){
			page=1;
			if(unMlock){
				isMatchFirstload = true;
				mMRecyclerView.setHasMore(true);
				matchListIsLoading = true;
				likeListIsLoading = false;
				mMRecyclerView.setVisibility(View.VISIBLE);
				unMlock = false;
				getMatchData();
				isclick=false;
			}
		}else{
			like_page=1;
			if(unLlock){
				isLikeFirstload = true;
				mLRecyclerView.setHasMore(true);
				likeListIsLoading = true;
				matchListIsLoading = false;
				unLlock = false;
				getLikeData();
				isclick=false;
				Log.i("wxf", "dorefresh");
			}
		}
	}
	
	/**
	 * Builds the match adapter with the current isEditing value, so edit mode must be settled
	 * before init reaches this point.
	 */
	private void setMRecyclerview() {
		mMRecyclerView.setLayoutManager(mMManager);
		mMatchAdapter = new MRecycleAdapter(mContext, mLoader, bmap, isEditing);
		mMRecyclerView.setAdapter(mMatchAdapter);
		mMatchAdapter.setOnItemClickLitener(new MRecycleAdapter.OnItemClickLitener(){

			@Override
			public void onItemClick(View view, int position) {
				// Ignores taps on positions past the loaded data, such as the load-more footer.
				if (mMatchData.size() <= 0 || !(position < mMatchData.size())) { return; }
				// A false return from viewOnClick cancels the tap.
				if (!ViewOnClickAction.viewOnClick(R.integer.配对成功页_点击进入个人空间)) { return; }
				if (mType== MATCH_LIST) {
					// Clears the row's red label background on open. The view may lack it, hence
					// the null check.
					ImageView icon = ((ImageView) view.findViewById(R.id.red_label));
					if(icon!=null)
					icon.setBackgroundResource(0);
				}
				// The profile page is popped before setData receives the tapped row's user id.
				IPage page = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
				AppContext.popup(page);
				page.callMethod("setData", mMatchData.get(position).user_id);
			}

			@Override
			public void onCheckClick(boolean b) {
				setDeleteBtnEnable();
				if(b){
					all_choose.setText("取消全选");
				}else{
					all_choose.setText("全选");
				}
			}
			
		});
		// The lock is checked inside the posted runnable, on the handler thread. Repeated scroll
		// callbacks therefore start at most one match fetch until its result frees the lock.
		mMRecyclerView.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadmoreListener() {
			@Override
			public void loadmore() {
				mHandler.post(new Runnable() {
					public void run() {
						if(unMlock){
							unMlock = false;
							mMRecyclerView.isLoadingMore();
							getMatchData();
						}
						
					}
				});
				
				
			}
		});
	}
	/**
	 * Like-list counterpart of setMRecyclerview, with its own adapter, click id and lock.
	 */
	private void setLRecyclerview() {
		mLRecyclerView.setLayoutManager(mLManager);
		mLikeAdapter = new LRecycleAdapter(mContext, mLoader, bmap, isEditing);
		mLRecyclerView.setAdapter(mLikeAdapter);
		mLikeAdapter.setOnItemClickLitener(new LRecycleAdapter.OnItemClickLitener(){

			@Override
			public void onItemClick(View view, int position) {
				if (mLikeData.size() <= 0 || !(position < mLikeData.size())) { return; }
				if (!ViewOnClickAction.viewOnClick(R.integer.心过列表_点击进入个人空间)) { return; }
				IPage page = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
				AppContext.popup(page);
				page.callMethod("setData", mLikeData.get(position).user_id);
			
			}

			@Override
			public void onCheckClick(boolean b) {
				setDeleteBtnEnable();
				if(b){
					all_choose.setText("取消全选");
				}else{
					all_choose.setText("全选");
				}
			}
		});
		// Same lock pattern as the match load-more, using unLlock.
		mLRecyclerView.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadmoreListener() {
			@Override
			public void loadmore() {
				mHandler.post(new Runnable() {
					public void run() {
						if(unLlock){
							unLlock = false;
							mLRecyclerView.isLoadingMore();
							getLikeData();
							Log.i("wxf", "setOnLoadmoreListener");
						}
					}
				});
			}
		});
	}
	
	/**
	 * Ignored while a slide is running or when the match list is already shown. The lock is forced
	 * free so dorefresh can start a fetch when the list is empty.
	 */
	private void clickMatchBtn(){
		if(mType!=MATCH_LIST && !isDoingAni){
			isclick=true;
			unMlock=true;
			TongJi.add_using_count_id(R.integer.遇见_丘比特_配对成功页);
			cupid_default_layout.setVisibility(View.INVISIBLE);
			doAnimationback();
			default_text.setText("");
			default_icon.setImageResource(0);
			mMRecyclerView.setVisibility(View.VISIBLE);
			mLRecyclerView.setVisibility(View.INVISIBLE);
			matchListIsLoading = true;
			likeListIsLoading  = false;
			mType=MATCH_LIST;
			// An empty match list is fetched from page 1. A loaded one just shows its edit bar
			// again.
			if(mMatchData.size()<=0){
				edit_bar_match.setVisibility(View.GONE);
				dorefresh();
			}else{
				edit_bar_match.setVisibility(View.VISIBLE);
			}
			if(isEditing){
				edit_bar_like.setVisibility(View.GONE);
				edit_bar_match.setVisibility(View.GONE);
			}		
			setDeleteBtnEnable();
			// The selection is dropped because its positions belonged to the other list.
			checkIndex.clear();
			checkItem.clear();
			isChooseAll=false;
			isChooseAllforLoadMore=false;
			all_choose.setText("全选");
			mMRecyclerView.getAdapter().notifyDataSetChanged();
			if(mMatchData.size() <=0){
				mMRecyclerView.reMoveLoadText();
			}
		}
	}

	/**
	 * Only the first like-tab slide gives the like edit bar a 475 ms animation instead of 500 ms.
	 */
	boolean firstClickLike=true;
	/**
	 * True from the start of a tab slide until the top tab animation ends. Tab clicks are ignored
	 * meanwhile, and the match loader does not show the edit bar.
	 */
	boolean isDoingAni=false;
	/**
	 * Unlike clickMatchBtn, it refreshes only while isLikeFirstload is still true, that is, until
	 * a non-empty like page has arrived.
	 */
	private void clickLikeBtn(){
		if(mType!=LIKE_LIST && !isDoingAni){
			isclick=true;
			unLlock=true;
			TongJi.add_using_count_id(R.integer.遇见_丘比特页_心过);
			if(mLikeData.size()<=0){
				edit_bar_like.setVisibility(View.GONE);
				mLRecyclerView.reMoveLoadText();
			}else{
				edit_bar_like.setVisibility(View.VISIBLE);
			}
			
			cupid_default_layout.setVisibility(View.INVISIBLE);
			doAnimation();
			default_text.setText("");
			default_icon.setImageResource(0);
			mMRecyclerView.setVisibility(View.INVISIBLE);
			mLRecyclerView.setVisibility(View.VISIBLE);
			matchListIsLoading = false;
			likeListIsLoading = true;
			mType=LIKE_LIST;
			
			setDeleteBtnEnable();
			checkIndex.clear();
			checkItem.clear();
			all_choose.setText("全选");
			isChooseAll=false;
			isChooseAllforLoadMore=false;
			mLRecyclerView.getAdapter().notifyDataSetChanged();
			if(isEditing){
				edit_bar_like.setVisibility(View.GONE);
				edit_bar_match.setVisibility(View.GONE);
			}
			if(isLikeFirstload){
				dorefresh();
			}
		}
	}
	
	/**
	 * Runs the delete request on a new thread and reads user_ids built by the confirm handler. The
	 * outcome is posted to mHandler: null gives a failure toast, isSuccess false shows the server
	 * message, and success runs deleteData.
	 */
	private void deleteListPersonThread(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsobj = new JSONObject();
				try {
					if (mType == MATCH_LIST) {// 配对列表
						// When select-all is on (every row, loaded or not), a marker string is sent
						// in place of the id list. The match list and like list use different markers.
						if (isChooseAll) {// 全选
							jsobj.put("obj_ids", "each_all");
						} else {// 单选
							// user_ids is the comma-joined id list, for example "7,9".
							jsobj.put("obj_ids", user_ids);
						}
					}else {
						if (isChooseAll) {
							jsobj.put("obj_ids", "my_all");
						} else {
							jsobj.put("obj_ids", user_ids);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final PageDataInfo.EditTagInfo info = ServiceUtils.deleteListPerson(jsobj);
				mHandler.post(new Runnable() {
					public void run() {
						if (info == null) {
							DialogUtils.showToast(mContext, "删除失败", 0, 0);
						} else {
							if (info.isSuccess) {
								deleteData();
							} else {
									DialogUtils.showToast(mContext, "" + info.msg, 0, 0);
							}
						}
					}
				});
			}
		}).start();
	}
	
	
	/**
	 * Tells the opener first, then updates the rows. If every loaded row was checked, the edit
	 * page closes. Otherwise each checked position is announced before removeAll. For example,
	 * with checkIndex [1,3] of 5 rows, it announces removal at 1 (range 1,4) and at 3 (range 3,2),
	 * and 3 rows remain.
	 */
	private void deleteData(){
		if(mType==MATCH_LIST){//配对列表
			if (rlistener != null) {
				rlistener.refresh(MATCH_LIST,isChooseAll);
			}
			if(mMatchData.size() == checkIndex.size()){
				mMatchData.removeAll(checkItem);
				AppContext.close(MatchLikeListPage.this);
			}else{
				for(int i=0;i<checkIndex.size();i++){
					mMRecyclerView.getAdapter().notifyItemRemoved(checkIndex.get(i));
					mMRecyclerView.getAdapter().notifyItemRangeChanged(checkIndex.get(i), mMatchData.size() - checkIndex.get(i));
				}
				mMatchData.removeAll(checkItem);
			}
			mMRecyclerView.loadingMoreFinish();
			if(isChooseAll){
				// A select-all delete also removes rows not yet loaded, so paging stops.
				mMRecyclerView.setHasMore(false);
			}
			// all_choose is dimmed to 0.6 and disabled once the list is empty.
			if(mMatchData.size()<=0){
				all_choose.setAlpha((float) 0.6);
				all_choose.setEnabled(false);
			}else{
				all_choose.setAlpha((float) 1);
				all_choose.setEnabled(true);
			}
		}else{
			if (rlistener != null) {
				rlistener.refresh(LIKE_LIST,isChooseAll);
			}
			if(mLikeData.size() == checkIndex.size()){
				mLikeData.removeAll(checkItem);
				AppContext.close(MatchLikeListPage.this);
			}else{
				for(int i=0;i<checkIndex.size();i++){
					mLRecyclerView.getAdapter().notifyItemRemoved(checkIndex.get(i));
					mLRecyclerView.getAdapter().notifyItemRangeChanged(checkIndex.get(i), mLikeData.size() - checkIndex.get(i));
				}
				mLikeData.removeAll(checkItem);
			}
			mLRecyclerView.loadingMoreFinish();
			if(isChooseAll){
				mLRecyclerView.setHasMore(false);
			}
			if(mLikeData.size()<=0){
				all_choose.setAlpha((float) 0.6);
				all_choose.setEnabled(false);
			}else{
				all_choose.setAlpha((float) 1);
				all_choose.setEnabled(true);
			}
		}

		// Whatever happens above, the selection and select-all state are reset for the next round.
		checkIndex.clear();
		checkItem.clear();
		all_choose.setText("全选");
		isChooseAllforLoadMore=false;
		isChooseAll=false;
		setDeleteBtnEnable();
	}
	/**
	 * Set by the page that popped this edit-mode copy.
	 */
	RefreshListener rlistener;
	public void setrefreshListener(RefreshListener rl){
		rlistener=rl;
	}
	
	/**
	 * type is MATCH_LIST or LIKE_LIST. b is true when the delete used select-all.
	 */
	public interface RefreshListener{
		public void refresh(int type,boolean b);
	}
	
		
	/**
	 * One listener for every clickable view in the page, dispatching by view id.
	 */
	class MyListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.match_btn_area:
				clickMatchBtn();
				break;
			case R.id.like_btn_area:
				clickLikeBtn();
				break;
			case R.id.all_choose://全选
				if(isEditing) {// 编辑模式
					// The current state is read from the label text, so the two label strings set
					// here and in the check callbacks must stay identical.
					if (all_choose.getText().equals("全选")) {
						checkIndex.clear();
						isChooseAll = true;
						isChooseAllforLoadMore=true;
						if(mType==MATCH_LIST){
							for(int j = 0;j < mMatchData.size();j++){
								checkIndex.add(j);
								// findViewHolderForAdapterPosition returns null for rows not laid
								// out, and the cast or call then throws. The catch skips those
								// rows, and only the positions in checkIndex record them as
								// chosen.
								try {
									((MRecycleAdapter.MyViewHolder)mMRecyclerView.findViewHolderForAdapterPosition(j)).checkbox.setChecked(true);
									((MRecycleAdapter.MyViewHolder)mMRecyclerView.findViewHolderForAdapterPosition(j)).checkbox.setBackgroundResource(R.drawable.cupid_check_btn_check);
								}catch (Exception e){
									// 该位置的条目不在屏幕上
								}

							}
						}else{
							for(int j = 0;j < mLikeData.size();j++){
								checkIndex.add(j);
								try {
									((LRecycleAdapter.MyViewHolder)mLRecyclerView.findViewHolderForAdapterPosition(j)).checkbox.setChecked(true);
									((LRecycleAdapter.MyViewHolder)mLRecyclerView.findViewHolderForAdapterPosition(j)).checkbox.setBackgroundResource(R.drawable.cupid_check_btn_check);
								}catch (Exception e){
									// 该位置的条目不在屏幕上
								}

							}
						}

						deleteBtn.setAlpha(1);
						deleteBtn.setEnabled(true);
						all_choose.setText("取消全选");		
					} else {
						// Clearing unchecks every row that is laid out and dims the delete button,
						// the reverse of the branch above.
						isChooseAll = false;
						isChooseAllforLoadMore = false;
						checkIndex.clear();
						if (mType == MATCH_LIST) {
							for (int j = 0; j < mMatchData.size(); j++) {
								try {
									((MRecycleAdapter.MyViewHolder)mMRecyclerView.findViewHolderForAdapterPosition(j)).checkbox.setChecked(false);
									((MRecycleAdapter.MyViewHolder)mMRecyclerView.findViewHolderForAdapterPosition(j)).checkbox.setBackgroundResource(R.drawable.cupid_check_btn_uncheck);
								}catch (Exception e){}
							}
						}else {
							for (int j = 0; j < mLikeData.size(); j++) {
								try {
									((LRecycleAdapter.MyViewHolder)mLRecyclerView.findViewHolderForAdapterPosition(j)).checkbox.setChecked(false);
									((LRecycleAdapter.MyViewHolder)mLRecyclerView.findViewHolderForAdapterPosition(j)).checkbox.setBackgroundResource(R.drawable.cupid_check_btn_uncheck);
								}catch (Exception e){}
							}
						}
						deleteBtn.setAlpha((float) 0.3);
						deleteBtn.setEnabled(false);
						all_choose.setText("全选");
					}
				}
				break;
			case R.id.finish_edit://完成
				// Closes this page, which is meant for the edit-mode copy.
				AppContext.close(MatchLikeListPage.this);
				break;
			case R.id.right_txt_match:
			case R.id.right_txt_like:
				//点击多选
				final MatchLikeListPage listPage=new MatchLikeListPage(mContext, true,mType);
				listPage.setIsEidting(true);
				listPage.setrefreshListener(new RefreshListener() {
					@Override
					public void refresh(int type,boolean b) {
						if(!b){
							dorefresh(type);
						}else{
							if(type==MATCH_LIST){
								mMatchData.clear();
								if(type==mType){
									edit_bar_match.setVisibility(View.GONE);
								}
								cupid_default_layout.setVisibility(View.VISIBLE);
								mMatchAdapter.mMatchData=mMatchData;
								mMRecyclerView.removeAllViews();
								mMRecyclerView.getAdapter().notifyDataSetChanged();
							}else{
								mLikeData.clear();
								if(type==mType){
									edit_bar_like.setVisibility(View.GONE);
								}
								cupid_default_layout.setVisibility(View.VISIBLE);
								mLikeAdapter.mLikeData=mLikeData;
								mLRecyclerView.removeAllViews();
								mLRecyclerView.getAdapter().notifyDataSetChanged();
							}
						}

					}
				});
				AppContext.popup(listPage, true);
				break;
			case R.id.deleteBtn://删除
				// Confirmation dialog. Only the positive button deletes, and only when something
				// is checked.
				final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
				dialog.setInfomationDialog(true);
				dialog.setText("", mType == MATCH_LIST ? "确定删除这些合拍记录吗？" : "确定删除这些心过记录吗？");
				dialog.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean delete = false;
						if(checkIndex.size()>0){
							delete = true;
						}
						if(delete){
							// Collects the row objects at the checked positions in checkIndex
							// order. Positions at or past the list size are skipped.
							checkItem.clear();
							user_ids="";
							for (int i = 0;i < checkIndex.size();i++) { // 被选中的项
								for (int j = 0; j < (mType == MATCH_LIST ? mMatchData.size() : mLikeData.size()); j++) {
									if(checkIndex.get(i)==j){
										checkItem.add(mType==MATCH_LIST?mMatchData.get(j):mLikeData.get(j));
									}

								}
							}
							// Joins the checked rows' user ids with commas and no trailing comma.
							// For example, positions [0,2] holding ids 7 and 9 give "7,9".
							if (mType == MATCH_LIST) {
								for (int i = 0; i < checkItem.size(); i++) {
									if (i < checkItem.size()-1) {
										user_ids = user_ids + mMatchData.get(checkIndex.get(i)).user_id + ",";
									} else {
										user_ids = user_ids + mMatchData.get(checkIndex.get(i)).user_id;
									}
								}
							}else {
								for (int i = 0; i < checkItem.size(); i++) {
									if (i < checkItem.size()-1) {
										user_ids = user_ids + mLikeData.get(checkIndex.get(i)).user_id + ",";
									} else {
										user_ids = user_ids + mLikeData.get(checkIndex.get(i)).user_id;
									}
								}
							}
							deleteListPersonThread();
						}
					}
				});
				dialog.setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
				dialog.show();
				break;
			}
		}
	}

	/**
	 * Filled by the delete confirm handler and read by deleteListPersonThread.
	 */
	String user_ids="";//待删除用户的id，逗号分隔
	/**
	 * Says which list currently accepts results. A result for the other list only frees its lock
	 * and is dropped.
	 */
	boolean matchListIsLoading =true;
	boolean likeListIsLoading =false;
	/**
	 * Stay true until that list receives a non-empty page. While true, an empty result shows the
	 * empty layout.
	 */
	boolean isMatchFirstload=true;
	boolean isLikeFirstload=true;
	boolean isHasMore = true;
	/**
	 * The page number is captured before submitting, so the result can tell whether dorefresh
	 * rewound the counter meanwhile. Callers must clear unMlock first, because every result branch
	 * frees it.
	 */
	public void getMatchData(){
			final int reqPage = page;
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					JSONObject postJson=new JSONObject();
					try {
						postJson.put("page", reqPage);
						System.out.println("page---"+page);
						postJson.put("page_size", pagesize);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					final ArrayList<CupidMatchListData> mDatas = ServiceUtils.getMatchlistdata(postJson);
					mHandler.post(new Runnable() {
						public void run() {
							// The like list became active while this fetch ran, so the rows are
							// dropped and only the lock is freed.
							if (!matchListIsLoading) {
								unMlock = true;
							}else if (refreshed && reqPage != page) {
								getMatchData();
							}else {
								// The first accepted result after a refresh replaces the old rows
								// instead of appending.
								if (refreshed) {
									mMatchData.clear();
									mMatchAdapter.mMatchData.clear();
									refreshed = false;
									if(mOnCompleteListener != null){
										mOnCompleteListener.onComplete();
									}
								}
								if (mDatas != null && mDatas.size() > 0) {
									mMRecyclerView.setLoadTexVISI();
									mMRecyclerView.loadingMoreFinish();
									cupid_default_layout.setVisibility(View.INVISIBLE);
									all_choose.setAlpha(1);
									all_choose.setEnabled(true);
									if (!isEditing && !isDoingAni) {
										edit_bar_match.setVisibility(View.VISIBLE);
									}
									isMatchFirstload = false;
									// Advanced only here, so an empty or failed page is requested
									// again on the next load-more.
									page++;
									NotificationDataUtils.getInstance().setCupidRead();
									mMatchData.addAll(mDatas);
									// Under select-all every loaded row, including the new ones,
									// is re-marked as checked.
									if (isChooseAll) {
										checkIndex.clear();
										for (int j = 0; j < mMatchData.size(); j++) {
											checkIndex.add(j);
										}
									}

									mMatchAdapter.mMatchData = mMatchData;
									mMRecyclerView.getAdapter().notifyDataSetChanged();
									unMlock = true;
									if(!isDoingAni) {

									}
								} else {
									// A null result means the request failed. An empty list means
									// there are no more rows.
									if (mDatas == null) {
										DialogUtils.showToast(mContext, "当前网络不给力，请稍后再试", 0, 0);
									}
									// The empty layout appears after 500 ms, and only if nothing
									// has ever loaded. Otherwise the adapter is told the end was
									// reached.
									if (isMatchFirstload && mMatchData.size() <= 0) {
										mHandler.postDelayed(new Runnable() {
											@Override
											public void run() {
												cupid_default_layout.setVisibility(View.VISIBLE);
											}
										}, 500);
										all_choose.setAlpha((float) 0.6);
										all_choose.setEnabled(false);
										if (isEditing) {
											edit_bar_like.setVisibility(View.GONE);
											edit_bar_match.setVisibility(View.GONE);
										}
									} else {
										mMatchAdapter.isHasMore(false);
									}
									mMRecyclerView.setHasMore(false);
									mMRecyclerView.loadingMoreFinish();
									unMlock = true;
								}
							}
						}
					});
				}
			});
	}
	/**
	 * Same flow as getMatchData, using like_page, unLlock and likeListIsLoading. Here select-all
	 * extends the selection only with the new positions, and the edit bar ignores isDoingAni.
	 */
	public void getLikeData(){
		Log.i("wxf", "getLikeData");
			final int reqPage = like_page;
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					JSONObject postJson=new JSONObject();
					try {
						postJson.put("page", reqPage);
						System.out.println("page---"+like_page);
						postJson.put("page_size", pagesize);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					final ArrayList<CupidMatchListData> mDatas = ServiceUtils.getLikelistdata(postJson);
					mHandler.post(new Runnable() {
						public void run() {
							if (!likeListIsLoading) {
								unLlock = true;
							}else if (refreshed && reqPage != like_page) {
								getLikeData();
							}else {
								if (refreshed) {
									Log.i("wxf", "refreshed--");
									mLikeData.clear();
									mLikeAdapter.mLikeData.clear();
									refreshed = false;
									if(mOnCompleteListener != null){
										mOnCompleteListener.onComplete();
									}
								}
								if (mDatas != null && mDatas.size() > 0) {
									mLRecyclerView.setLoadTexVISI();
									mLRecyclerView.loadingMoreFinish();
									cupid_default_layout.setVisibility(View.INVISIBLE);
									all_choose.setAlpha(1);
									all_choose.setEnabled(true);
									if (!isEditing) {
										edit_bar_like.setVisibility(View.VISIBLE);
									}

									isLikeFirstload = false;
									like_page++;
									// Under select-all only the appended positions are added. For
									// example, 10 existing rows plus 10 new ones add positions 10
									// through 19.
									int len = mLikeData.size();
									mLikeData.addAll(mDatas);
									mLikeAdapter.mLikeData = mLikeData;
									if (isChooseAllforLoadMore) {
										for (int j = len; j < mDatas.size() + len; j++) {
											checkIndex.add(j);
										}
									}
									mLRecyclerView.getAdapter().notifyDataSetChanged();
									unLlock = true;
									if(!isDoingAni) {
									}
								} else {
									if (mDatas == null) {
										DialogUtils.showToast(mContext, "当前网络不给力，请稍后再试", 0, 0);
									}
									if (isLikeFirstload && mLikeData.size() <= 0) {
										mHandler.postDelayed(new Runnable() {
											@Override
											public void run() {
												cupid_default_layout.setVisibility(View.VISIBLE);
											}
										}, 500);
										all_choose.setAlpha((float) 0.6);
										all_choose.setEnabled(false);
										if(isEditing){
											edit_bar_like.setVisibility(View.GONE);
											edit_bar_match.setVisibility(View.GONE);
										}

									} else {
										mLikeAdapter.isHasMore(false);
									}
									mLRecyclerView.setHasMore(false);
									mLRecyclerView.loadingMoreFinish();
									Log.i("wxf", "setHasMore-false");
									unLlock = true;
								}
							}
						}
					});
				}
			});
	}
	/**
	 * Set and cleared with isChooseAll. Only the like loader reads it, to extend the selection to
	 * newly loaded rows.
	 */
	boolean isChooseAllforLoadMore=false;


	public LoadMoreRecyclerView getmMRecyclerView(){
		return mMRecyclerView;
	}
	public LoadMoreRecyclerView getmLRecyclerView(){
		return mLRecyclerView;
	}
	/**
	 * Slides the like list in from the right and the match list out to the left, each over 500 ms.
	 * When the like list's slide ends, the empty layout and all_choose are set from the like data.
	 * isDoingAni is cleared only when the top tab slide ends.
	 */
	void doAnimation(){
		isDoingAni = true;

		final TranslateAnimation in=new TranslateAnimation(w,0,0,0);
		in.setDuration(500);
		in.setFillAfter(false);
		mLRecyclerView.startAnimation(in);

		TranslateAnimation out=new TranslateAnimation(0, -w,0,0);
		out.setDuration(500);
		out.setFillAfter(false);
		mMRecyclerView.startAnimation(out);
		if (!isEditing) {
			doEditBarAni();
		}
		in.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				default_text.setText("你还没有心过别人");
				default_icon.setImageResource(R.drawable.like_icon);
				if (mLikeData.size()<=0) {
					cupid_default_layout.setVisibility(View.VISIBLE);
					all_choose.setAlpha((float) 0.6);
					all_choose.setEnabled(false);
					if(isEditing) {
						edit_bar_like.setVisibility(View.GONE);
						edit_bar_match.setVisibility(View.GONE);
					}
				} else {
					cupid_default_layout.setVisibility(View.INVISIBLE);
					all_choose.setAlpha((float) 1);
					all_choose.setEnabled(true);
				}

			}
		});


		// The like tab is hidden while the match tab slides right by its own width, then shown
		// with the selected background.
		like_btn_area.setVisibility(View.INVISIBLE);
		TranslateAnimation topAni=new TranslateAnimation(0, match_btn_area.getWidth(),0,0);
		topAni.setDuration(500);
		topAni.setFillAfter(false);
		match_btn_area.startAnimation(topAni);
		topAni.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				like_btn_area.setBackgroundResource(R.drawable.match_check_btn);
				like_btn_area.setVisibility(View.VISIBLE);
				match_btn_area.setBackgroundResource(R.drawable.match_uncheck_btn);
				isDoingAni = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	/**
	 * Reverse of doAnimation: the match list slides back in from the left and the like list out to
	 * the right. The match tab is marked selected as its slide starts.
	 */
	void doAnimationback(){
		isDoingAni = true;
		Log.i("mMRecyclerView", "mMRecyclerView.getWidth():"+w);
		TranslateAnimation in=new TranslateAnimation(0,w,0,0);
		in.setDuration(500);
		in.setFillAfter(false);
		mLRecyclerView.startAnimation(in);
		
		TranslateAnimation out=new TranslateAnimation(-w,0,0,0);
		out.setDuration(500);
		out.setFillAfter(false);
		mMRecyclerView.startAnimation(out);
		if (!isEditing) {
			doEditBarAniback();
		}
		in.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				default_text.setText("你还没有合拍的人");
				default_icon
						.setImageResource(R.drawable.match_icon);
				if (mMatchData.size()<=0) {
					cupid_default_layout.setVisibility(View.VISIBLE);
					all_choose.setAlpha((float) 0.6);
					all_choose.setEnabled(false);
					if(isEditing) {
						edit_bar_like.setVisibility(View.GONE);
						edit_bar_match.setVisibility(View.GONE);
					}
				} else {
					all_choose.setAlpha((float) 1);
					all_choose.setEnabled(true);
					cupid_default_layout.setVisibility(View.INVISIBLE);
				}
			}

		});


		// The match tab starts displaced by its own width and slides back to its place.
		TranslateAnimation topAni=new TranslateAnimation(match_btn_area.getWidth(),0,0,0);
		topAni.setDuration(500);
		topAni.setFillAfter(false);
		match_btn_area.startAnimation(topAni);
		topAni.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				match_btn_area.setBackgroundResource(R.drawable.match_check_btn);
				like_btn_area.setBackgroundResource(R.drawable.match_uncheck_btn);
				like_btn_area.setVisibility(View.INVISIBLE);
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				like_btn_area.setVisibility(View.VISIBLE);
				isDoingAni = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}


	/**
	 * RELATIVE_TO_SELF distances are fractions of each bar's own width. The like bar moves from 0
	 * to 1 (out to the right) and the match bar from -1 to 0 (in from the left). Each runs only if
	 * its list has rows.
	 */
	private void doEditBarAniback(){
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		ta.setDuration(500);
		ta.setFillAfter(false);
		if(mLikeData.size()>0){
			edit_bar_like.startAnimation(ta);
			edit_bar_like.setVisibility(View.VISIBLE);
		}else{
			edit_bar_like.setVisibility(View.GONE);
		}
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				edit_bar_like.setVisibility(View.GONE);
				if(mMatchData.size()>0){
					edit_bar_match.setVisibility(View.VISIBLE);
				}
			}
		});

		TranslateAnimation ta1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		ta1.setDuration(500);
		ta1.setFillAfter(false);
		if(mMatchData.size()>0){
			edit_bar_match.startAnimation(ta1);
			edit_bar_match.setVisibility(View.VISIBLE);
		}else{
			edit_bar_match.setVisibility(View.GONE);
		}
	}
	/**
	 * The match bar slides out to the left by its own width, and the like bar slides in from w
	 * pixels. When the match bar's slide ends it is hidden and the like bar is shown if like rows
	 * exist.
	 */
	private void doEditBarAni(){
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		ta.setDuration(500);
		ta.setFillAfter(false);
		if(mMatchData.size()>0){
			edit_bar_match.startAnimation(ta);
			edit_bar_match.setVisibility(View.VISIBLE);
		}else{
			edit_bar_match.setVisibility(View.GONE);
		}
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				edit_bar_match.setVisibility(View.GONE);
				if(mLikeData.size()>0){
					edit_bar_like.setVisibility(View.VISIBLE);
				}
			}
		});
		TranslateAnimation ta1 = new TranslateAnimation(w, 0, 0, 0);
		if (firstClickLike) {
			ta1.setDuration(475);
		}else{
			ta1.setDuration(500);
		}
		firstClickLike=false;
		ta1.setFillAfter(false);
		if(mLikeData.size()>0){
			edit_bar_like.startAnimation(ta1);
			edit_bar_like.setVisibility(View.VISIBLE);
		}else{
			if(isLikeFirstload){
				edit_bar_like.startAnimation(ta1);
				edit_bar_like.setVisibility(View.VISIBLE);
			}
			edit_bar_like.setVisibility(View.GONE);
		}
	}
	/**
	 * If the first visible row is past 4, it jumps to row 4 before the smooth scroll, so the
	 * animated part covers at most about four rows. For example, from row 50 it jumps to 4 and
	 * then glides to 0.
	 */
	public void scrollToTop(){
		if(mType==MATCH_LIST){
			int firstVisb=mMManager.findFirstVisibleItemPosition();
			if(firstVisb>4)
				mMRecyclerView.scrollToPosition(4);
			mMRecyclerView.smoothScrollToPosition(0);
		}else{
			int firstVisb=mLManager.findFirstVisibleItemPosition();
			if(firstVisb>4)
				mLRecyclerView.scrollToPosition(4);
			mLRecyclerView.smoothScrollToPosition(0);
		}
	}
	
	/**
	 * Set by the owner to learn when a refresh's first result has been applied.
	 */
	public void setRefreshComplete(OnCompleteListener l) {
		mOnCompleteListener = l;
	}

	/**
	 * Recycles the shared bitmap, closes the image loader, and removes all pending mHandler
	 * callbacks. Queued fetch results and the delayed empty-layout reveals therefore never run
	 * after close.
	 */
	@Override
	public void onClose() {
		if (bmap != null) {
			bmap.recycle();
		}
		mLoader.close();
		isEditing = false;
		isChooseAll=false;
		if (mHandler!=null){
			mHandler.removeCallbacksAndMessages(null);
		}
		// checkIndex is static, so this also clears the selection seen by any other instance.
		checkIndex.clear();
		super.onClose();
	}
}

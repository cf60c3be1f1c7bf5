/*
 * Lays out a slide-in panel where the user searches for members to invite and ticks them, then
 * reports the ticked list back when the panel closes. Results are fetched on a background thread,
 * one page at a time, when the list is pulled up. Each page is merged into cacheInfos on the main
 * thread via mHandler. Users already held in checkedInfos are pre-marked as checked in each page.
 * Cancel, Complete and Back each run doDownAni once, which first hands checkedInfos and the cancel
 * flag to the listener and then closes the page when the slide-down ends.
 */
package com.velrivex.common.circlechat;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.circle.CustomAnimationListener;
import com.velrivex.common.circle.CustomTextWatcher;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchUser extends BasePage{
	private RelativeLayout mListLayout,mSearchBarLayout;
	private LinearLayout mSearchLayout;
	private AutoCompleteTextView inputTv;
	private TextView mCancle,mComplete;
	private PullupRefreshListview mListView;
	private SearchUserAdapter mAdapter;
	private int circleId;
	private String unique_key;
	private int page = 1;
	private int pageSize = 20;
	private String mKeyWord = "";
	
	/**
	 * Backing list shared by reference with mAdapter, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private ArrayList<PageDataInfo.CheckMemberSnsInfo> cacheInfos = new ArrayList<PageDataInfo.CheckMemberSnsInfo>();
	/**
	 * Ticked users, seeded by getParams and changed by the adapter's checkbox callback; selectInfo
	 * reads it from the worker thread to pre-check incoming results.
	 */
	private ArrayList<PageDataInfo.CheckMemberSnsInfo> checkedInfos = new ArrayList<PageDataInfo.CheckMemberSnsInfo>();
	
	private Handler mHandler = new Handler();
	/**
	 * Stays true until the first close request; each close path clears it before calling
	 * doDownAni, so repeated taps or Back presses start the closing animation only once.
	 */
	private boolean isClose = true;
	/**
	 * Set by the search action so the next setData empties cacheInfos before appending, rather
	 * than adding to the old results.
	 */
	private boolean isReSearch = false;
	private boolean isCancle = false;
	public interface SearchUserListener{
		public void closeSearch(ArrayList<PageDataInfo.CheckMemberSnsInfo> checkedInfos,boolean isCancle);
	}
	
	private SearchUserListener mSearchUserListener;
	private CustomTextWatcher mCustomTextWatcher = new CustomTextWatcher();
	/**
	 * Cancel and Complete differ only in the isCancle flag passed to the listener; any other view,
	 * such as the list background, falls through both branches and does nothing.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == mCancle){
				if(isClose){
					isCancle = true;
					isClose = false;
					doDownAni();
				}
			}else if(v == mComplete){
				if(isClose){
					isCancle = false;
					isClose = false;
					doDownAni();
				}
			}
		}
	};
	
	public SearchUser(Context context) {
		this(context,null);
	}
	public SearchUser(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SearchUser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		initView(context);
		initListener(context);
	}
	
	private void initView(Context context){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout mLayout = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.search_user_layout, null);
		addView(mLayout, params);
		mSearchBarLayout = (RelativeLayout) mLayout.findViewById(R.id.search_user_bar);
		mSearchLayout = (LinearLayout) mLayout.findViewById(R.id.search_user_bar_layout);
		inputTv = (AutoCompleteTextView) mLayout.findViewById(R.id.search_user_input);
		mCancle = (TextView) mLayout.findViewById(R.id.search_user_cancle);
		mComplete = (TextView) mLayout.findViewById(R.id.search_user_complete);
		mListLayout = (RelativeLayout) mLayout.findViewById(R.id.search_user_bg);
		mListView = (PullupRefreshListview) mLayout.findViewById(R.id.search_user_list);
		
		// The adapter holds cacheInfos itself, so later addAll and clear calls on that list are
		// what it displays.
		mAdapter = new SearchUserAdapter(context, cacheInfos);
		mListView.setAdapter(mAdapter);
		// No loading is offered until a search action turns it back on with setHasMore(true).
		mListView.setHasMore(false);
		mListView.reMoveLoadText();
		
		mCancle.setOnClickListener(mOnClickListener);
		mComplete.setOnClickListener(mOnClickListener);
		inputTv.setOnEditorActionListener(mOnEditorActionListener);
		mListLayout.setOnClickListener(mOnClickListener);
		inputTv.addTextChangedListener(mCustomTextWatcher);
		
		// Slides the panel in as soon as it is built; the keyboard opens only when that slide
		// ends.
		doUpAni();
		
		// Pull-up is what fetches data: it requests the current page for mKeyWord, and setData
		// advances page once results arrive.
		mListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			@Override
			public void onPullupRefresh() {
				searchInviteMemberList(mKeyWord);
				mListView.isLoadingMore();
			}
		});
		
	}
	
	private void initListener(final Context context){
		mAdapter.setCheckItemListener(new SearchUserAdapter.CheckItemListener() {
			@Override
			public void checkItem(PageDataInfo.CheckMemberSnsInfo info,ImageView checkBox) {
				// Toggles between 0 and 1 and keeps checkedInfos in step; the checkbox image is
				// changed directly instead of rebinding the row.
				if(info.checked == 0){
					info.checked = 1;
					checkBox.setImageResource(R.drawable.checkbox_checked);
					checkedInfos.add(info);
				}else if(info.checked == 1){
					info.checked = 0;
					checkBox.setImageResource(R.drawable.checkbox_unchecked);
					// Matches by user_id rather than object identity, because the stored entry may
					// be a different object from the row's. The return right after remove ends the
					// loop, so the iterator is never advanced after the list has changed.
					for(PageDataInfo.CheckMemberSnsInfo checkedInfo : checkedInfos){
						if(checkedInfo.user_id.equals(info.user_id)){
							checkedInfos.remove(checkedInfo);
							return;
						}
					}
				}
			}
		});
		
		// mKeyWord tracks every edit, so a pull-up searches whatever text is in the box at that
		// moment.
		mCustomTextWatcher.setTextWatcherListener(new CustomTextWatcher.TextWatcherListener() {
			@Override
			public void textChanged(CharSequence s, int start, int before, int count) {
				mKeyWord = s.toString();
			}
		});
	}
	
	/**
	 * The bar and list rise by getRealPixel2(96) while the input slides in from getRealPixel2(215)
	 * to the right; all run for 300 ms and leave no fill.
	 */
	private void doUpAni() {
		TranslateAnimation animation = new TranslateAnimation(0f, 0f,
				Utils.getRealPixel2(96), 0f);
		animation.setDuration(300);
		animation.setFillAfter(false);
		mSearchBarLayout.startAnimation(animation);
		mListLayout.startAnimation(animation);
		CustomAnimationListener customAnimationListener = new CustomAnimationListener();
		animation.setAnimationListener(customAnimationListener);
		customAnimationListener.setMyAnimListener(new CustomAnimationListener.MyAnimListener() {
			
			@Override
			public void animEnd(Animation animation) {
				Utils.showInput(inputTv);
			}
		});
		
		TranslateAnimation txtani = new TranslateAnimation(Utils.getRealPixel2(215), 0f, 0f, 0f);
		txtani.setDuration(300);
		txtani.setFillAfter(false);
		inputTv.startAnimation(txtani);
	}

	/**
	 * 下拉动画
	 */
	void doDownAni() {
		// The listener is told before the animation runs, so it receives checkedInfos and isCancle
		// at the start of the close rather than after it.
		if(mSearchUserListener != null){
			mSearchUserListener.closeSearch(checkedInfos,isCancle);
		}
		TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0f,
				Utils.getRealPixel2(96));
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(animation);
		set.setDuration(300);
		set.setFillAfter(false);
		
		mSearchBarLayout.startAnimation(set);
		mListLayout.startAnimation(set);
		
		TranslateAnimation txtani = new TranslateAnimation(0f, Utils.getRealPixel2(215), 0f,
				0f);
		txtani.setDuration(300);
		txtani.setFillAfter(false);
		inputTv.startAnimation(txtani);
		
		// The list fades out in 100 ms and keeps its transparency, so it is already hidden during
		// most of the 300 ms slide.
		AlphaAnimation alphaAnimation =  new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(100);
		alphaAnimation.setFillAfter(true);
		mListView.startAnimation(alphaAnimation);

		// Only the translate animation carries the end listener; hiding the keyboard and closing
		// the page wait for it to finish.
		CustomAnimationListener animationListener = new CustomAnimationListener();
		animation.setAnimationListener(animationListener);
		animationListener.setMyAnimListener(new CustomAnimationListener.MyAnimListener() {

			@Override
			public void animEnd(Animation animation) {
				Utils.hideInput(AppContext.activity());
				AppContext.close(SearchUser.this);
			}
		});
	}
	
	
	/**
	 * The page, pageSize, unique_key and circleId fields are read on the worker thread when the
	 * request is built, so they hold the values of that moment.
	 */
	private void searchInviteMemberList(final String text){
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject postJson = new JSONObject();
				try {
					postJson.put("user_id", Configure.getLoginUid());
					postJson.put("user_name", text);
					postJson.put("page", page);
					postJson.put("page_size", pageSize);
					// Exactly one scope is sent: unique_key when it is non-empty, otherwise the
					// circle id as quan_id.
					if (!TextUtils.isEmpty(unique_key)) {
						postJson.put("unique_key", unique_key);
					}else{
						postJson.put("quan_id", circleId);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				final PageDataInfo.InviteMemberDatas resultInfo = ServiceUtils.searchInviteMemberList(postJson);
				// Pre-marking happens off the main thread, before the result is posted back.
				if(checkedInfos != null && resultInfo != null && resultInfo.inviteInfos != null){
					resultInfo.inviteInfos = selectInfo(resultInfo.inviteInfos);
				}
				// The list and adapter are touched only inside this posted runnable, on the thread
				// that created mHandler.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(resultInfo != null){
							setData(resultInfo.inviteInfos);
						}else{
							setData(null);
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Example with pageSize 20: a page of 20 adds all rows, raises page to 2 and leaves more
	 * loading on; a later page of 13 adds them, raises page to 3 and turns loading off. A null or
	 * empty result also turns loading off and leaves page unchanged.
	 */
	public void setData(List<PageDataInfo.CheckMemberSnsInfo> datas){
		if(isReSearch){
			isReSearch = false;
			cacheInfos.clear();
			mAdapter.notifyDataSetChanged();
		}
		mListView.refreshFinish();
		if(datas != null && datas.size() > 0){
			page++;
			mAdapter.setSearchTx(inputTv.getText().toString());
			cacheInfos.addAll(datas);
			mAdapter.notifyDataSetChanged();
			if(datas.size() < pageSize){
				mListView.setHasMore(false);
			}
		}else{
			mListView.setHasMore(false);
		}
	}
	
	/**
	 * The search key resets paging to page 1, clears the old rows, marks the next result as a
	 * fresh search and turns loading back on; it returns true so the editor treats the action as
	 * handled.
	 */
	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				cacheInfos.clear();
				mAdapter.notifyDataSetChanged();
				isReSearch = true;
				page = 1;
				Utils.hideInput(AppContext.activity());
				mListLayout.setBackgroundColor(0xfff0f0f0);
				mListView.setHasMore(true);
				if(TextUtils.isEmpty(mKeyWord)){
				}
				return true;
			}
			return false;
		}
	};
	
	
	/**
	 * Returns the same list it was given, with rows changed in place. Example: results A, B, C
	 * with B's user_id in checkedInfos; the copy drops B, leaving A and C, and the final loop sets
	 * B.checked to 1.
	 */
	private List<PageDataInfo.CheckMemberSnsInfo> selectInfo(List<PageDataInfo.CheckMemberSnsInfo> infos){
		List<PageDataInfo.CheckMemberSnsInfo> tagInfos = new ArrayList<PageDataInfo.CheckMemberSnsInfo>();
		for(PageDataInfo.CheckMemberSnsInfo info : infos){
			tagInfos.add(info);
		}
		// Each checked user removes at most one matching row from the copy; the break keeps j from
		// running past the list after the removal shortens it.
		final int mCheckedInfosSize = checkedInfos.size();
		for(int i = 0; i<mCheckedInfosSize; i++){
			PageDataInfo.CheckMemberSnsInfo checkedInfo = checkedInfos.get(i);
			final int tagInfosSize = tagInfos.size();
			for(int j = 0;j<tagInfosSize;j++){
				PageDataInfo.CheckMemberSnsInfo inviteInfo = tagInfos.get(j);
				if(checkedInfo.user_id.equals(inviteInfo.user_id)){
					tagInfos.remove(j);
					break;
				}
			}
		}
		
		// contains on the copy relies on CheckMemberSnsInfo.equals; any row no longer present in
		// the copy is taken to be checked.
		final int mInviteInfosSize = infos.size();
		for(int m=0;m<mInviteInfosSize;m++){
			PageDataInfo.CheckMemberSnsInfo mInfo = infos.get(m);
			if(!tagInfos.contains(mInfo)){
				mInfo.checked = 1;
			}
		}
		return infos;
		
	}
	
	public void setSearchUserListener(SearchUserListener l){
		this.mSearchUserListener = l;
	}
	
	/**
	 * Adds the given users to whatever checkedInfos already holds without removing duplicates; a
	 * null or empty list only sets the scope fields.
	 */
	public void getParams(int quan_id,String key,ArrayList<PageDataInfo.CheckMemberSnsInfo> infos){
		this.circleId = quan_id;
		this.unique_key = key;
		if(infos != null && infos.size() > 0){
			for(PageDataInfo.CheckMemberSnsInfo info : infos){
				checkedInfos.add(info);
			}
		}
	}
	
	/**
	 * Back is always consumed; the first press closes the panel as a cancel, and later presses
	 * only return true.
	 */
	@Override
	public boolean onBack() {
		if(isClose){
			isCancle = true;
			isClose = false;
			doDownAni();
		}
		return true;
	}
	
}

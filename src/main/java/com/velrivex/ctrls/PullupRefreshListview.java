/*
 * Adds a self-built footer to ListView that shows a loading indicator and asks a listener for more
 * rows while the list scrolls. initView builds the footer from a spinner, a frame animation and a
 * text line. It installs the view's own scroll listener, which passes every callback on to the one
 * given through setCustomOnScrollListener, and then attaches the footer. When a scroll arrives
 * while the footer is attached, more rows are requested only while mHasMore is true and
 * mIsLoadingMore is false. The caller is expected to call isLoadingMore when a fetch starts,
 * refreshFinish when it ends, and setHasMore(false) once the data runs out. isNormalPro chooses
 * between a progress bar with text and an animated image.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

public class PullupRefreshListview extends ListView
{
	private RelativeLayout mFooterView;
	private int mCurrentScrollState;
	/**
	 * Starts true, so the first scroll with an attached footer can request data; setHasMore(false)
	 * stops all later requests.
	 */
	private boolean mHasMore = true;
	/**
	 * Set only by isLoadingMore and cleared by refreshFinish. The scroll listener never sets it
	 * itself, so until the caller calls isLoadingMore, every further onScroll calls
	 * onPullupRefresh again.
	 */
	private boolean mIsLoadingMore = false;
	private PullupRefreshListener mPullupRefreshListener;
	/**
	 * The caller's listener. This view owns the real ListView scroll listener, so calling
	 * setOnScrollListener from outside would replace the loading trigger;
	 * setCustomOnScrollListener must be used instead.
	 */
	private AbsListView.OnScrollListener mOnScrollListener;
	private ImageView animView;
	private TextView loading;
	private LinearLayout footerContainer;
	private AnimationDrawable animationDrawable;
	/**
	 * When true (set through hideLoding), showLoadingView hides the spinner, the animation and the
	 * text after the mode branch has run.
	 */
	private boolean isHideLoading = false;
    private ProgressBar progressBar;
    /**
     * True selects the progress bar with the "正在加载" text; false selects the animated image. It is
     * read again on every show and hide call.
     */
    public boolean isNormalPro = false; 
	public PullupRefreshListview(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}

	public PullupRefreshListview(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initView(context);
	}

	public PullupRefreshListview(Context context)
	{
		super(context);

		initView(context);
	}
	
	private void initView(Context context)
	{
		mFooterView = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, Utils.getRealPixel(108));
		// initView runs from the constructors before setIsNormalPro can be called, so the footer
		// margins here come only from the field's initial value.
		if(isNormalPro){
			params.topMargin = Utils.getRealPixel2(20);
			params.bottomMargin = Utils.getRealPixel2(20);
		}
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		footerContainer = new LinearLayout(context);
        footerContainer.setOrientation(LinearLayout.HORIZONTAL);
        mFooterView.addView(footerContainer, params);
        
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(Utils.getRealPixel(34), Utils.getRealPixel(34));
        lparams.gravity = Gravity.CENTER_VERTICAL;
        lparams.rightMargin = Utils.getRealPixel2(10);
        progressBar = new ProgressBar(context);
        footerContainer.addView(progressBar, lparams);
       
        lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lparams.gravity = Gravity.CENTER_VERTICAL;
        animView = new ImageView(context);
        animView.setImageResource(R.drawable.anim_loading_more);
        // The resource must inflate to an AnimationDrawable or this cast throws. It is kept so
        // that show and hide can start and stop the frames.
        animationDrawable = (AnimationDrawable)animView.getDrawable();
        footerContainer.addView(animView, lparams);
       
        
        lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lparams.gravity = Gravity.CENTER_VERTICAL;
        loading = new TextView(context);
        loading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        loading.setTextColor(0xFFA1A1A1);
        footerContainer.addView(loading, lparams);
        setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Requests are tied only to the footer having a parent as a list child; no scroll
				// position or item count is checked before onPullupRefresh.
				if (mFooterView.getParent() != null) 
				{
					
					if(!mIsLoadingMore && mHasMore)
					{
						footerContainer.setVisibility(View.VISIBLE);
						mFooterView.setVisibility(View.VISIBLE);
						if(mPullupRefreshListener != null)
						{
							mPullupRefreshListener.onPullupRefresh();
						}
						showLoadingView();
					}
				}
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
        // The footer is added inside the constructor, so it is in place before any setAdapter
        // call.
        addFooterView(mFooterView);
		
		// Starts hidden. In the default animated mode this stops the frames and leaves only the
		// empty text view visible.
		hideLoadingView();
	}
	
	public void setCustomOnScrollListener(AbsListView.OnScrollListener listener)
	{
		mOnScrollListener = listener;
	}
	
	public void setPullupRefreshListener(
			PullupRefreshListener listener)
	{
		mPullupRefreshListener = listener;
	}
	
	public void refreshFinish()
	{
		// Reopens the scroll trigger. In normal mode the whole footer then disappears; in animated
		// mode the text view shows whatever text was last set.
		mIsLoadingMore = false;
		hideLoadingView();
	}
	
	public void isLoadingMore()
	{
		// Call this when a fetch starts, so that scroll callbacks stop re-requesting until
		// refreshFinish.
		mIsLoadingMore = true;
		showLoadingView();
	}
	public void showLoadingMore() {
		// Shows the footer without touching either flag, so the scroll trigger is unaffected.
		footerContainer.setVisibility(View.VISIBLE);
		mFooterView.setVisibility(View.VISIBLE);
		showLoadingView();
	}
	public void setHasMore(boolean hasMore)
	{
		mHasMore = hasMore;
		// Only false changes the text. Passing true again reopens the trigger but leaves "没有更多" in
		// place.
		if(hasMore == false)
		{
			loading.setText("没有更多");
		}
	}
	public void showLoadingView()
	{
		if(isNormalPro){
			loading.setText("正在加载");	
			animView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			footerContainer.setVisibility(View.VISIBLE);
			mFooterView.setVisibility(View.VISIBLE);
		}else{
		// In animated mode the text is set but the view is hidden; hideLoadingView later makes it
		// visible with this text.
		loading.setText("没有更多");	
		progressBar.setVisibility(View.GONE);
		animView.setVisibility(View.VISIBLE);
		animationDrawable.start();
		loading.setVisibility(View.GONE);
		}
		// Runs after either branch, so hiding wins in both modes. mFooterView and footerContainer
		// keep their visibility.
		if(isHideLoading){		
			progressBar.setVisibility(View.GONE);
			animationDrawable.stop();	
			animView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
		}
	}
	public void hideLoding(boolean flag){
		isHideLoading = flag;
	}
	private void hideLoadingView()
	{
		// Normal mode hides the whole footer, while animated mode keeps it shown and swaps the
		// animation for the text line.
		if(isNormalPro){
			progressBar.setVisibility(View.GONE);
			footerContainer.setVisibility(View.GONE);
			mFooterView.setVisibility(View.GONE);
		}else {
		progressBar.setVisibility(View.GONE);
		animationDrawable.stop();	
		animView.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		}
	}
	public void reMoveLoadText(){
		loading.setText("");
	}
	public void invisiFooterContainer(){
		footerContainer.setVisibility(View.GONE);
	}
	public void showFooter(){
		footerContainer.setVisibility(View.VISIBLE);
	}
	public void setLoadTexVISI(){
		loading.setText("没有更多");
	}
	public static interface PullupRefreshListener
	{
		public void onPullupRefresh();
	}

	/**
	 * Affects only later show and hide calls; the footer built in initView keeps its margins.
	 */
	public void setIsNormalPro(boolean normalPro){
		this.isNormalPro = normalPro;
	}
	
}

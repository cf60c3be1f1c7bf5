/*
 * Extends ListView with a load-more footer: a centered spinner and text row that stays hidden
 * until the list asks for more data. A private scroll listener installed in initView forwards
 * every callback to the listener given to setCustomOnScrollListener. On each onScroll it shows the
 * footer and calls onPullupRefresh when the footer has a parent, no load is running and more data
 * exists. Repeat triggers stop only when the caller calls isLoadingMore. refreshFinish then hides
 * the footer and re-arms the trigger, and setHasMore(false) stops it for good.
 */
package com.gardenix.ctrls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.utils.Utils;

public class PullupRefreshListview extends ListView {
	private AbsListView.OnScrollListener mOnScrollListener;
	private int mCurrentScrollState;
	private RelativeLayout mFooterView;
	private LinearLayout footerContainer;
	/**
	 * Starts true so the first scroll callback can request data; setHasMore(false) blocks every
	 * later trigger.
	 */
	private boolean mHasMore = true;
	/**
	 * Set by isLoadingMore and cleared by refreshFinish; while true, onScroll shows nothing and
	 * calls no listener.
	 */
	private boolean mIsLoadingMore = false;
	private PullupRefreshListener mPullupRefreshListener;
	
    public PullupRefreshListview(Context context) {
        super(context);
        initView(context);
    }
    
    public PullupRefreshListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    public PullupRefreshListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
	private void initView(Context context) {
		mFooterView = new RelativeLayout(context);

		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeParams.topMargin = Utils.getRealPixel2(40);
		relativeParams.bottomMargin = Utils.getRealPixel2(50);
		relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		footerContainer = new LinearLayout(context);
		footerContainer.setOrientation(LinearLayout.HORIZONTAL);
		mFooterView.addView(footerContainer, relativeParams);
		
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(Utils.getRealPixel(35), Utils.getRealPixel(35));
		progressParams.gravity = Gravity.CENTER_VERTICAL;
		progressParams.rightMargin = Utils.getRealPixel2(10);
		ProgressBar progressBar = new ProgressBar(context);
		footerContainer.addView(progressBar, progressParams);
		
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER_VERTICAL;
		TextView loading = new TextView(context);
		loading.setTextSize(13);
		loading.setTextColor(0xffb2b2b2);
		loading.setText("正在加载");
		footerContainer.addView(loading, textParams);
		
		// Registered on super once, so this wrapper keeps the load-more check; calling
		// setOnScrollListener directly would replace it, which is why outside code goes through
		// setCustomOnScrollListener.
		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null)
					mOnScrollListener.onScrollStateChanged(view, scrollState);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The trigger looks only at these three conditions, not at which rows are visible,
				// so it fires on any scroll callback until a flag blocks it.
				if (mFooterView.getParent() != null && !mIsLoadingMore && mHasMore) {
					footerContainer.setVisibility(View.VISIBLE);
					mFooterView.setVisibility(View.VISIBLE);
					if (mPullupRefreshListener != null)
						mPullupRefreshListener.onPullupRefresh();
				}
				if (mOnScrollListener != null)
					mOnScrollListener.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
			}
		});
		this.addFooterView(mFooterView);
		footerContainer.setVisibility(View.GONE);
		mFooterView.setVisibility(View.GONE);
	}

	public void setCustomOnScrollListener(AbsListView.OnScrollListener l) {
		mOnScrollListener = l;
    }
	
	public void setPullupRefreshListener(PullupRefreshListener l) {
		mPullupRefreshListener = l;
    }
	
	/**
	 * Ends a load: clears the busy flag so the next onScroll can trigger again, and hides both
	 * footer layers.
	 */
	public void refreshFinish() {
		mIsLoadingMore = false;
		footerContainer.setVisibility(View.GONE);
		mFooterView.setVisibility(View.GONE);
	}
	
	public void isLoadingMore() {
		mIsLoadingMore = true;
	}
	
	/**
	 * Shows the footer without touching either flag, so it does not by itself stop onScroll from
	 * triggering.
	 */
	public void showLoadingMore() {
		footerContainer.setVisibility(View.VISIBLE);
		mFooterView.setVisibility(View.VISIBLE);
	}
	
	public void setHasMore(boolean hasMore) {
		mHasMore = hasMore;
	}
	
    public interface  PullupRefreshListener {
    	public void onPullupRefresh();
    }
}

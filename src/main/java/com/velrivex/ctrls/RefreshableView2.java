/*
 * Builds a pull-to-refresh container whose child 0 is a header made in init and whose child 1 is
 * the content holding a ListView, GridView or ScrollView. onInterceptTouchEvent takes over a
 * gesture only when the scrollable view under the finger is at its top and the finger moves down
 * more than X pixels. onTouchEvent then passes move offsets to doMovement, which lowers the
 * header's top margin and shrinks the content's bottom margin. On release, fling either starts
 * refresh or rolls back, and computeScroll applies the Scroller animation frame by frame. After
 * onRefresh, callers must call finishRefresh to hide the header and allow the next refresh.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.velrivex.utils.Utils;
import com.garnefen.circle.PLog;
import com.garnefen.circle.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 实现下拉刷新可以是GridView的刷新控件，添加显示最后更新时间和刷新进度条
 */
public class RefreshableView2 extends LinearLayout {
	public static final String TAG = "RefreshableView";
	// 下拉刷新目标位置
	private int refreshTargetTop = -Utils.getRealPixel2(120);
	// 刷新头
	private LinearLayout refreshView;
	private ImageView refreshIndicatorView;
	private ImageView progressBar;
	private LinearLayout reFreshTimeLayout;
	private TextView downTextView;
	private TextView timeTextView;
	private Context mContext;
	private Scroller scroller;
	/**
	 * Raw coordinates of the previous event, shared by onInterceptTouchEvent, onTouchEvent and
	 * canScroll.
	 */
	private int lastY;
	private int lastX;
	/**
	 * Bottom margin of the most recently added child, captured in addView and used as the base
	 * when the content's bottom margin is reduced.
	 */
	private int orgBottomMargin = 0;
	private RefreshListener refreshListener;
	private boolean isDragging = false;
	private boolean isRefreshEnabled = true;
	/**
	 * Set when onRefresh is called and cleared by finishRefresh, so the listener fires once per
	 * refresh cycle.
	 */
	private boolean isRefreshing = false;
	/**
	 * Time shown on the header while dragging; only finishRefresh(true) replaces it.
	 */
	Calendar LastRefreshTime;
	SimpleDateFormat dateFormat;

	public RefreshableView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public RefreshableView2(Context context) {
		super(context);
		mContext = context;
		init();
	}

	/**
	 * Builds the header as a centered row: the arrow and the looping progress image are stacked on
	 * the left, and the status text and last-update time sit on the right.
	 */
	private void init() {
		LastRefreshTime = Calendar.getInstance();
		scroller = new Scroller(mContext);
		dateFormat = new SimpleDateFormat("HH:mm");
		String lasTime = dateFormat.format(System.currentTimeMillis());
		PLog.out("RefreshableView", "时间:" + lasTime);
		LayoutParams lparams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				-refreshTargetTop);
		lparams.topMargin = refreshTargetTop;
		lparams.gravity = Gravity.CENTER;
		refreshView = new LinearLayout(mContext);
		// This call goes through the addView override below, so orgBottomMargin holds the header's
		// margin until the content is added; the header is always child 0.
		addView(refreshView, lparams);
		lparams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		lparams.gravity = Gravity.CENTER;
		RelativeLayout content = new RelativeLayout(mContext);
		refreshView.addView(content, lparams);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(android.widget.RelativeLayout.CENTER_VERTICAL);
		RelativeLayout leftContent = new RelativeLayout(mContext);
		leftContent.setId(R.id.refreshview2_leftContent_id);
		content.addView(leftContent, params);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(android.widget.RelativeLayout.CENTER_VERTICAL);
		refreshIndicatorView = new ImageView(mContext);
		refreshIndicatorView.setImageResource(R.drawable.refresh_arrow_down);
		leftContent.addView(refreshIndicatorView, params1); // 下拉图
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.addRule(android.widget.RelativeLayout.CENTER_VERTICAL);
		progressBar = new ImageView(mContext);
		leftContent.addView(progressBar, params2); // 进度条
		progressBar.setImageResource(R.drawable.progressbar_anim_dark);
		AnimationDrawable animationDrawable = (AnimationDrawable) progressBar
				.getDrawable();
		// The animation is started once here; later code only toggles the progress view's
		// visibility.
		if (animationDrawable != null) {
			animationDrawable.start();
		}
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params3.addRule(android.widget.RelativeLayout.CENTER_VERTICAL);
		params3.addRule(android.widget.RelativeLayout.RIGHT_OF,
				leftContent.getId());
		params3.leftMargin = Utils.getRealPixel2(20);
		LinearLayout rightContent = new LinearLayout(mContext);
		rightContent.setOrientation(LinearLayout.VERTICAL);
		content.addView(rightContent, params3);
		LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		downTextView = new TextView(mContext);
		downTextView.setText("松开刷新"); // 松开刷新
		downTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		downTextView.setTextColor(Color.rgb(140, 140, 140));
		rightContent.addView(downTextView, lparams1);

		lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		reFreshTimeLayout = new LinearLayout(mContext);
		reFreshTimeLayout.setOrientation(LinearLayout.HORIZONTAL);
		rightContent.addView(reFreshTimeLayout, params3);
		lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		TextView timeL = new TextView(mContext);
		timeL.setText("最后更新:");
		timeL.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		timeL.setTextColor(Color.rgb(140, 140, 140));
		reFreshTimeLayout.addView(timeL, lparams);
		lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		timeTextView = new TextView(mContext);
		timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		timeTextView.setTextColor(Color.rgb(140, 140, 140));
		reFreshTimeLayout.addView(timeTextView, lparams);
	}

	/**
	 * Shows an elapsed time in milliseconds as hours and minutes; whole days are dropped, and a
	 * value of zero or less leaves the label unchanged. Example: 5,400,000 gives Hour 1 and Min
	 * 30, so the text is 1小时30分钟; 30,000 gives 0 and 0 and falls back to the one-minute text.
	 */
	public void setRefreshTime(long LastRefreshm) {
		if (LastRefreshm > 0) {
			reFreshTimeLayout.setVisibility(View.VISIBLE);
			int day = (int) LastRefreshm / (60 * 60 * 1000 * 24);
			int Hour = (int) (LastRefreshm - day * (60 * 60 * 1000 * 24))
					/ (60 * 60 * 1000);
			int Min = (int) (LastRefreshm - day * (60 * 60 * 1000 * 24) - Hour
					* (60 * 60 * 1000)) / (60 * 1000);
			String _t = null;
			if (Hour != 0)
				_t = Hour + "小时";
			if (Min != 0)
				_t = (_t == null ? "" : _t) + Min + "分钟";
			if (_t == null)
				_t = "1分钟";
			timeTextView.setText(_t);
		}
	}

	/**
	 * Formats LastRefreshTime as the today label plus HH:mm when its day of month equals today's,
	 * otherwise as month-day. Only the day of month is compared, and getMonth is zero-based, hence
	 * the +1 (March 5 gives 3-5).
	 */
	private void setLastRefreshTimeText() {
		reFreshTimeLayout.setVisibility(View.VISIBLE);
		Calendar NowTime = Calendar.getInstance();
		String lasTime = dateFormat.format(LastRefreshTime.getTimeInMillis());
		String day;
		if (LastRefreshTime.getTime().getDate() == NowTime.getTime().getDate())
			day = "今天 ";
		else
			day = LastRefreshTime.getTime().getMonth() + 1 + "-"
					+ LastRefreshTime.getTime().getDate() + " ";

		timeTextView.setText(day + lasTime);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		int x = (int) event.getRawX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Offset since the previous event; the time label is refreshed and doMovement applies
			// a damped share of the offset.
			int offsetY = y - lastY;
			if ((offsetY < X && offsetY > -1) || isDragging == false) {
				setLastRefreshTimeText();
				doMovement(offsetY);
			}
			lastY = y;
			lastX = x;
			break;
		// A cancelled gesture is resolved the same way as a release, so the header does not stay
		// half pulled.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			fling();
			break;
		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}

	private void fling() {
		LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		// A refresh starts only when the header has been dragged past its full height, that is,
		// when its top margin is above 0.
		if (lp.topMargin > 0) {
			refresh();
		} else {
			returnInitState();
		}
	}

	/***
	 * 不刷新而回到初始状态
	 */
	private void returnInitState() {
		LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		int i = lp.topMargin;
		// Only reached with a top margin of 0 or less, so the end value i*2 + refreshTargetTop is
		// at or below refreshTargetTop, and the clamp in computeScroll stops the header at the
		// hidden position.
		scroller.startScroll(0, i * 2, 0, refreshTargetTop);
		invalidate();
	}

	private void refresh() {
		LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		int i = lp.topMargin;
		reFreshTimeLayout.setVisibility(View.GONE);
		refreshIndicatorView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		// Animates the top margin from its current value to 0, leaving the header fully visible
		// while refreshing.
		scroller.startScroll(0, i, 0, 0 - i);
		downTextView.setText(R.string.refresh_refreshing_text); // 正在刷新
		invalidate();
		// The isRefreshing guard keeps a second release during a refresh from calling onRefresh
		// again.
		if (refreshListener != null && !isRefreshing) {
			refreshListener.onRefresh(this);
			isRefreshing = true;
		}
	}

	@Override
	public void computeScroll() {
		// Runs while the Scroller is active; the invalidate at the end requests the next frame
		// until the animation finishes.
		if (scroller.computeScrollOffset()) {
			int i = this.scroller.getCurrY();
			LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
			// The clamp keeps the header from moving above its hidden position.
			int k = Math.max(i, refreshTargetTop);
			lp.topMargin = k;
			refreshView.setLayoutParams(lp);
			refreshView.invalidate();
			View v = getContentView();
			if (v != null) {
				lp = (LayoutParams) v.getLayoutParams();
				// The content's bottom margin drops by the distance the header has moved down.
				// Example with refreshTargetTop at -120: a top margin of 30 means 150 pixels of
				// travel, so bottomMargin becomes orgBottomMargin - 150.
				lp.bottomMargin = orgBottomMargin - (k - refreshTargetTop);
				v.setLayoutParams(lp);
				v.invalidate();
			}
			invalidate();
		}
	}

	/**
	 * The content is the child after the header; this returns null until one is added.
	 */
	private View getContentView() {
		if (getChildCount() > 1) {
			return getChildAt(1);
		}
		return null;
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		// Records the bottom margin of each child added with LinearLayout params; the last such
		// child wins, which is the content when it is added after the header.
		if (params instanceof LayoutParams) {
			orgBottomMargin = ((LinearLayout.LayoutParams) params).bottomMargin;
		}
		super.addView(child, params);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (params instanceof LayoutParams) {
			orgBottomMargin = ((LinearLayout.LayoutParams) params).bottomMargin;
		}
		super.addView(child, index, params);
	}

	// 滑动距离判断阈值
	final int X = 6;

	/**
	 * Moves the header by a damped share of the finger offset. Downward moves add 30% (20 px adds
	 * 6 after truncation) with no upper bound. Upward moves add 90% of the negative offset (-10 px
	 * gives -9) and are skipped when the result would fall below refreshTargetTop.
	 */
	private void doMovement(int i) {
		LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		if (i > 0) {
			int k = (int) (lp.topMargin + i * 0.3f);
			lp.topMargin = k;
			refreshView.setLayoutParams(lp);
			refreshView.invalidate();
			View v = getContentView();
			if (v != null) {
				lp = (LayoutParams) v.getLayoutParams();
				lp.bottomMargin = orgBottomMargin - (k - refreshTargetTop);
				v.setLayoutParams(lp);
				v.invalidate();
			}
			invalidate();
		} else {
			int k = (int) (i * 0.9f + lp.topMargin);
			if (k >= refreshTargetTop) {
				lp.topMargin = k;
				refreshView.setLayoutParams(lp);
				refreshView.invalidate();
				View v = getContentView();
				if (v != null) {
					lp = (LayoutParams) v.getLayoutParams();
					lp.bottomMargin = orgBottomMargin - (k - refreshTargetTop);
					v.setLayoutParams(lp);
					v.invalidate();
				}
				invalidate();
			}
		}
		timeTextView.setVisibility(View.VISIBLE);
		downTextView.setVisibility(View.VISIBLE);
		refreshIndicatorView.setVisibility(View.VISIBLE);
		// The progress view is hidden while dragging; refresh shows it again.
		progressBar.setVisibility(View.GONE);
		// Past 0 the release state is shown, matching the condition fling uses to start a refresh.
		if (((LayoutParams) refreshView.getLayoutParams()).topMargin > 0) {
			downTextView.setText(R.string.refresh_release_text); // 松开刷新
			refreshIndicatorView.setImageResource(R.drawable.refresh_arrow_up);
		} else {
			downTextView.setText(R.string.refresh_down_text); // 下拉刷新
			refreshIndicatorView
					.setImageResource(R.drawable.refresh_arrow_down);
		}
	}

	public void setRefreshEnabled(boolean booleanValue) {
		// This flag is read only in onInterceptTouchEvent; onTouchEvent does not check it.
		isRefreshEnabled = booleanValue;
	}

	public void setRefreshListener(RefreshListener mRefreshListener) {
		refreshListener = mRefreshListener;
	}

	public boolean getIsRefreshing() {
		return isRefreshing;
	}

	/***
	 * 刷新完成时调用此方法，UI界面变回初始状态
	 */
	public void finishRefresh(boolean isRefresh) {
		LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		int i = lp.topMargin;
		// Animates from the current top margin back to refreshTargetTop. isRefreshing is cleared
		// at once rather than when the animation ends, so a new pull may start during the retract.
		scroller.startScroll(0, i, 0, refreshTargetTop - i);
		invalidate();
		isRefreshing = false;
		// Only a successful refresh updates the time shown on the next drag.
		if (isRefresh) {
			LastRefreshTime = Calendar.getInstance();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// DOWN is recorded here too, so the first move has a base even when a child consumes the
		// down event. Returning true on a move routes the rest of the gesture to onTouchEvent.
		int action = e.getAction();
		int y = (int) e.getRawY();
		int x = (int) e.getRawX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int dt = y - lastY;
			// The coordinates are updated before canScroll, so the hit test uses the current
			// finger position.
			lastY = y;
			lastX = x;
			if (dt > X && canScroll()) { // X边界
				if (isRefreshEnabled) {
					return true;
				}
			}
			break;
		}
		return false;
	}

	// 是否能拉下
	private boolean canScroll() {
		// Checks the scrollable view under the finger inside the content. A ListView or GridView
		// counts as at top when item 0 is first visible and the first child's top is within 3 px
		// of the list's top padding; a ScrollView counts when scrollY is 0. An empty list, any
		// other type or no view under the finger returns false.
		if (getChildCount() > 1) {
			View childView = getChildAt(1);
			childView = findScrollableViewByTouchXY(childView, lastX, lastY);
			if (childView != null) {
				if (childView instanceof ListView) {
					if (((ListView) childView).getChildAt(0) != null) {
						int top = ((ListView) childView).getChildAt(0).getTop();
						int pad = ((ListView) childView).getListPaddingTop();
						return (Math.abs(top - pad) < 3 && ((ListView) childView)
								.getFirstVisiblePosition() == 0);
					} else {
						return false;
					}
				} else if (childView instanceof ScrollView) {
					return ((ScrollView) childView).getScrollY() == 0;
				} else if (childView instanceof GridView) {
					if (((GridView) childView).getChildAt(0) != null) {
						int top = ((GridView) childView).getChildAt(0).getTop();
						int pad = ((GridView) childView).getListPaddingTop();
						return (Math.abs(top - pad) < 3 && ((GridView) childView)
								.getFirstVisiblePosition() == 0);
					} else {
						return false;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Depth-first search that returns the first ListView, ScrollView or GridView, in child order,
	 * that is visible and whose on-screen rectangle contains the point. A view of a matching type
	 * that fails the test returns null without its own children being searched, because the
	 * else-if branch is skipped for it.
	 */
	private View findScrollableViewByTouchXY(View v, int x, int y) {
		View scrollable = null;
		if (v instanceof ListView || v instanceof ScrollView
				|| v instanceof GridView) {
			Rect r = new Rect();
			v.getGlobalVisibleRect(r);
			if (r.contains(x, y) && v.getVisibility() == View.VISIBLE) {
				return v;
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup vGroup = (ViewGroup) v;
			for (int i = 0, count = vGroup.getChildCount(); i < count; i++) {
				View view = vGroup.getChildAt(i);
				// 递归查找
				scrollable = findScrollableViewByTouchXY(view, x, y);
				// 一旦找到，直接返回
				if (scrollable != null) {
					return scrollable;
				}
			}
		}
		return null;
	}

	/**
	 * Called from refresh with this view; the implementer must later call finishRefresh.
	 */
	public interface RefreshListener {
		void onRefresh(RefreshableView2 view);
	}

}

/*
 * Implements a vertical pull-to-refresh container: a header row built in code becomes the first
 * child, kept above the top edge by a negative top margin, and the next child (index 1) is treated
 * as the scrolling content. onInterceptTouchEvent takes a downward move only when the scrollable
 * view under the finger is already at its top; onTouchEvent then drags the header through
 * doMovement, and on release fling either starts a refresh or sends the header back. Animated
 * movement runs through the shared Scroller, which computeScroll applies each frame to the
 * header's top margin and the content's bottom margin. A RefreshListener gets onRefresh once per
 * refresh and must call finishRefresh before the next one.
 */
package com.velrivex.ctrls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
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
 * 继承自LinearLayout，以纵向的LinearLayout为父容器的下拉刷新控件<br>
 */
public class RefreshableView extends LinearLayout {
	public static final String TAG = "RefreshableView";


	/** 上下文对象 **/
	private Context mContext;

	/** 刷新时View开始的位置 **/
	private int refreshTargetTop = -Utils.getRealPixel2(120);

	/**
	 * 下拉刷新的Layout
	 **/
	private LinearLayout refreshView;

	/***
	 * 现在载入状态的背景
	 */
	public static final int LOADING_BG_GRAY = 10;
	public static final int LOADING_BG_WHITE = 11;
	/**
	 * Read when the runnable posted by setLoadingBg runs, not when it is posted, so the last type
	 * set before it runs wins.
	 */
	private int curLoadingBg = LOADING_BG_WHITE;

	/** 刷新状态更改的回调接口 **/
	private RefreshListener refreshListener;

	/** 刷新状态指示View **/
	private ImageView refreshIndicatorView;

	/** 进度条View **/
	private ImageView progressBar;

	/**
	 * Shows either the duration text from setRefreshTime or the clock text from
	 * setLastRefreshTimeText, whichever ran last.
	 */
	private TextView timeTextView;

	/** 进度条旋转动画View **/
	private RotateAnimation refreshingAnimation;

	/** 内容面板原始bottom margin **/
	private int orgBottomMargin = 0;

	/** 实现平滑移动效果的Scroller **/
	private Scroller scroller;

	/** 正在拖动的标志 **/
	private boolean isDragging = false;

	/** 屏幕上次触摸的Y,X坐标值 **/
	private int lastY, lastX;

	/** 是否允许刷新的标志 **/
	private boolean isRefreshEnabled = true;

	/** 刷新状态 **/
	private boolean isRefreshing = false;

	/** 下拉文字 **/
	private TextView downTextView;

	private LinearLayout reFreshTimeLayout;

	// 刷新时间显示
	Calendar LastRefreshTime;
	/**
	 * Formats only hour and minute; setLastRefreshTimeText adds the day part itself.
	 */
	SimpleDateFormat dateFormat;

	/**
	 * RefreshableView构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * RefreshableView构造函数
	 * 
	 * @param context
	 */
	public RefreshableView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	/** 组件初始化 **/
	@SuppressLint("SimpleDateFormat")
	private void init() {
		LastRefreshTime = Calendar.getInstance();

		scroller = new Scroller(mContext);
		refreshingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(
				mContext, R.anim.rotating);
		LinearInterpolator lir = new LinearInterpolator();
		refreshingAnimation.setInterpolator(lir);

		dateFormat = new SimpleDateFormat("HH:mm");
		PLog.out(TAG, "时间:"
				+ dateFormat.format(System.currentTimeMillis()));

		LayoutParams lparams = null;

		// The header's height equals -refreshTargetTop and its top margin is refreshTargetTop, so
		// at rest it sits entirely above the container; a top margin of 0 means fully shown.
		// Because addView is overridden, this call also sets orgBottomMargin to the header's
		// bottom margin of 0 until the content child is added.
		lparams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				-refreshTargetTop);
		lparams.topMargin = refreshTargetTop;
		lparams.gravity = Gravity.CENTER;
		refreshView = new LinearLayout(mContext);
		addView(refreshView, lparams);

		lparams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		lparams.gravity = Gravity.CENTER;
		RelativeLayout content = new RelativeLayout(mContext);
		refreshView.addView(content, lparams);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// leftContent stacks the indicator and the progress icon in the same centered spot, and
		// its id lets rightContent be placed to its right.
		RelativeLayout leftContent = new RelativeLayout(mContext);
		leftContent.setId(R.id.refreshview_leftContent_id);
		content.addView(leftContent, params);

		params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		refreshIndicatorView = new ImageView(mContext);
		leftContent.addView(refreshIndicatorView, params);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar = new ImageView(mContext);
		leftContent.addView(progressBar, params2);
		progressBar.setImageResource(R.drawable.refreshing_white);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		params1.addRule(RelativeLayout.RIGHT_OF, leftContent.getId());
		params1.leftMargin = Utils.getRealPixel2(20);

		LinearLayout rightContent = new LinearLayout(mContext);
		rightContent.setOrientation(LinearLayout.VERTICAL);
		content.addView(rightContent, params1);

		lparams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		downTextView = new TextView(mContext);
		downTextView.setText("松开刷新");
		downTextView.setVisibility(View.GONE);
		downTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		downTextView.setTextColor(Color.rgb(140, 140, 140));
		rightContent.addView(downTextView, lparams);

		lparams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		reFreshTimeLayout = new LinearLayout(mContext);
		reFreshTimeLayout.setOrientation(HORIZONTAL);
		rightContent.addView(reFreshTimeLayout, params1);

		lparams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView timeL = new TextView(mContext);
		timeL.setText("最后更新:");
		timeL.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		timeL.setTextColor(Color.rgb(140, 140, 140));
		timeL.setVisibility(View.GONE);
		reFreshTimeLayout.addView(timeL, lparams);

		lparams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		timeTextView = new TextView(mContext);
		timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		timeTextView.setTextColor(Color.rgb(140, 140, 140));
		timeTextView.setVisibility(View.GONE);
		reFreshTimeLayout.addView(timeTextView, lparams);
	}


	/**
	 * Turns a duration in milliseconds into hour and minute text, dropping whole days: 5,400,000
	 * gives hour 1, min 30 and "1小时30分钟"; 90,000,000 (25 hours) gives days 1, hour 1, min 0 and
	 * only "1小时". Under one minute the text is "1分钟", and a time of 0 or less leaves the text
	 * unchanged.
	 */
	public void setRefreshTime(long time) {
		if (time > 0) {
			int days = (int) time / (24 * 3600 * 1000);
			int hour = (int) (time - days * 24 * 3600 * 1000) / (3600 * 1000);
			int min = (int) (time - days * 24 * 3600 * 1000 - hour * 3600 * 1000) / (60 * 1000);

			String timeStr = "";
			if (hour != 0) {
				timeStr += hour + "小时";
			}
			if (min != 0) {
				timeStr += min + "分钟";
			}
			if(timeStr.length() == 0) {
				timeStr = "1分钟";
			}

			timeTextView.setText(timeStr);
		}
	}

	private void setLastRefreshTimeText() {
		Calendar NowTime = Calendar.getInstance();
		String lasTime = dateFormat.format(LastRefreshTime.getTimeInMillis());

		String day;
		// Compares only the day of the month; when it differs the text is month-day, e.g. "3-5 "
		// for the fifth day of month index 2, followed by the HH:mm time.
		if (LastRefreshTime.getTime().getDate() == NowTime.getTime()
				.getDate())
			day = "今天 ";
		else
			day = (LastRefreshTime.getTime().getMonth() + 1) + "-" + LastRefreshTime.getTime().getDate() + " ";

		timeTextView.setText(day +lasTime);
	}

	/**
	 * Consumes every event it sees. Coordinates are raw screen values so they stay comparable with
	 * those recorded in onInterceptTouchEvent, which usually hands the gesture over after the down
	 * event has already set lastY.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		int x = (int) event.getRawX();


		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = y;
				lastX = x;

                progressBar.setVisibility(VISIBLE);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// up
                fling();
				break;
			case MotionEvent.ACTION_MOVE:
				// The delta is against the previous event, not the gesture start, so each
				// doMovement call moves the header only by the distance since the last move.
				int m = y - lastY;
				if ((6 > m && m > -1) || !isDragging) {
                    setLastRefreshTimeText();
					doMovement(m);
				}
				lastY = y;
				lastX = x;
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * 松手后刷新容器的行为<br>
	 */
	private void fling() {
		// Refreshes only if the header was pulled past its fully shown position; with
		// refreshTargetTop at -120, that means more than 120 px of top margin.
		LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();

        if (lp.topMargin > 0) {
			refresh();// 开始执行刷新
		}else{
			returnInitState();
		}
	}

	/** 恢复初始状态 **/
	private void returnInitState() {

		// The scroll starts at twice the current margin and moves by refreshTargetTop;
		// computeScroll clamps values below refreshTargetTop, so a margin of -20 with a target of
		// -120 runs from -40 toward -160 and settles at -120.
		LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		int i = lp.topMargin;
		scroller.startScroll(0, i*2, 0, refreshTargetTop);
		invalidate();
	}

	/** 开始刷新，并通知外面的调用者 **/
	private void refresh() {
		// Scrolls the top margin from its current value to 0, leaving the header fully visible
		// with the spinning icon until finishRefresh scrolls it away.
		LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		int i = lp.topMargin;

        reFreshTimeLayout.setVisibility(View.GONE);
        refreshIndicatorView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.startAnimation(refreshingAnimation);
		scroller.startScroll(0, i, 0, 0 - i);
		invalidate();

		// isRefreshing makes onRefresh fire once per refresh; with no listener it stays false and
		// no callback is made.
		if (refreshListener != null && !isRefreshing) {
			refreshListener.onRefresh(this);
			isRefreshing = true;
		}
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
	 * has one; types other than the two constants leave the icon unchanged.
	 */
	public void setLoadingBg(final int type) {
		curLoadingBg = type;
		Handler handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				switch (curLoadingBg) {
				case LOADING_BG_GRAY:
					progressBar.setImageResource(R.drawable.refreshing_gray);
					break;
				case LOADING_BG_WHITE:
					progressBar.setImageResource(R.drawable.refreshing_white);
					break;
				}
			}
		});
	}

	@Override
	public void computeScroll() {
		// Each frame applies the Scroller's current y and calls invalidate again, which keeps
		// computeScroll running until the scroll finishes.
		if (scroller.computeScrollOffset()) {
			int i = scroller.getCurrY();
			LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
			int k = Math.max(i, refreshTargetTop);
			lp.topMargin = k;
			refreshView.setLayoutParams(lp);
			refreshView.invalidate();
			// 同时还要给内容View设定bottom margin属性
			View v = getContentView();
			if (v != null) {
				lp = (LayoutParams) v.getLayoutParams();
				// Shrinks the content's bottom margin by as much as the header came down, so the
				// content is pushed down rather than squeezed; with org 0, target -120 and k -60
				// the bottom margin becomes -60.
				lp.bottomMargin = orgBottomMargin - (k - refreshTargetTop);
				v.setLayoutParams(lp);
				v.invalidate();
			}

			invalidate();
		}
	}

	/**
	 * Relies on the header built in init being child 0, so the first child added from outside is
	 * the content.
	 */
	private View getContentView() {
		if (getChildCount() > 1) {
			return getChildAt(1);
		}
		return null;
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		// Only LinearLayout layout params carry the margin; the last child added this way sets
		// orgBottomMargin, which later margin changes are measured from.
		if (params instanceof LayoutParams) {
			int t = ((LayoutParams) params).bottomMargin;
			orgBottomMargin = t;
		}
		super.addView(child, params);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (params instanceof LayoutParams) {
			int t = ((LayoutParams) params).bottomMargin;
			orgBottomMargin = t;
		}
		super.addView(child, index, params);
	}

	/**
	 * 刷新容器移动，并同时调整内容View的bottom margin<br>
	 * 
	 * @param moveY
	 */
	private void doMovement(int moveY) {
		// Downward moves are damped to 30% of the finger distance, so 20 px down from a margin of
		// -120 gives -114; upward moves follow at 90%.
		LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();

		if (moveY > 0) {
			// 向下滑动
			int i = (int) (lp.topMargin + moveY * 0.3F);
			lp.topMargin = i;
			refreshView.setLayoutParams(lp);
			refreshView.invalidate();
			// 同时还要给内容View设定bottom margin属性
			View v = getContentView();
			if (v != null) {
				lp = (LayoutParams) v.getLayoutParams();
				lp.bottomMargin = orgBottomMargin - (i - refreshTargetTop);
				v.setLayoutParams(lp);
				v.invalidate();
            }

			invalidate();
		} else {
			// 向上滑动
			int i = (int) (lp.topMargin + moveY * 0.9F);
			// An upward move that would put the header above its resting position is ignored
			// entirely rather than clamped, leaving the margin where it was.
			if (i >= refreshTargetTop) {
				lp.topMargin = i;
				refreshView.setLayoutParams(lp);
				refreshView.invalidate();
				// 同时还要给内容View设定bottom margin属性
				View v = getContentView();
				if (v != null) {
					lp = (LayoutParams) v.getLayoutParams();
					lp.bottomMargin = orgBottomMargin - (i - refreshTargetTop);
					v.setLayoutParams(lp);
					v.invalidate();
				}

				invalidate();
			}
		}
		progressBar.setVisibility(VISIBLE);
	}

	/**
	 * 设定是否允许刷新<br>
	 * 
	 * @param b
	 */
	public void setRefreshEnabled(boolean b) {
		// Checked only in onInterceptTouchEvent, so it blocks starting a drag but not a gesture
		// already handed to onTouchEvent.
		isRefreshEnabled = b;
	}

	/**
	 * 设定刷新监听者<br>
	 * 
	 * @param refreshListener
	 */
	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 返回当前的刷新状态<br>
	 * 
	 * @return 状态字
	 */
	public boolean getIsRefreshing() {
		return isRefreshing;
	}

	/**
	 * 刷新完成后由外部调用此方法<br>
	 */
	public void finishRefresh(boolean success) {
		// Scrolls from the current margin back to refreshTargetTop and resets isRefreshing so the
		// next pull can call onRefresh again; only a successful refresh updates the time shown on
		// the next drag.
		LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		int i = lp.topMargin;
		scroller.startScroll(0, i, 0, refreshTargetTop - i);
		invalidate();
		progressBar.clearAnimation();
		progressBar.setVisibility(View.GONE);
		isRefreshing = false;
		if (success)
			LastRefreshTime = Calendar.getInstance();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int action = e.getAction();
		int y = (int) e.getRawY();
		int x = (int) e.getRawX();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastY = y;
				lastX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				int m = y - lastY;
				lastY = y;
				lastX = x;
				// Takes the gesture only on a single move step of more than 6 px downward, with
				// the content at its top and refreshing enabled; returning true routes the rest of
				// the gesture to onTouchEvent.
				if (m > 6 && canScroll() && isRefreshEnabled) {
					return true;

				}
				break;
		}
		return false;
	}

	/**
	 * 是否滚动至头
	 **/
	private boolean canScroll() {
		// Returns true only when the scrollable view under the last touch point shows its start;
		// anything else, including no such view, gives false.
		if (getChildCount() > 1) {
			View childView = getChildAt(1);
			childView = findScrollableViewByTouchXY(childView, lastX, lastY);
			if (childView != null) {
				if (childView instanceof ListView) {
					if(((ListView) childView).getChildAt(0) != null) {
						int top = ((ListView) childView).getChildAt(0)
								.getTop();
						int pad = ((ListView) childView).getListPaddingTop();
						// A ListView counts as at the top when its first item is position 0 and
						// its top is within 3 px of the list's top padding.
						return Math.abs(top - pad) < 3 && ((ListView) childView)
								.getFirstVisiblePosition() == 0;
					}
                    return false;
				} else if (childView instanceof ScrollView) {
					return ((ScrollView) childView).getScrollY() == 0;
				} else if (childView instanceof GridView) {
					if(((GridView) childView).getChildAt(0) != null) {
						int top = ((GridView) childView).getChildAt(0)
								.getTop();
					int pad = ((GridView) childView).getListPaddingTop();
					return Math.abs(top - pad) < 3 && ((GridView) childView)
							.getFirstVisiblePosition() == 0;
				}
            }
        }
    }
    return false;
}

/**
 * 根据坐标值查找ViewGroup中的scrollable子View<br>
 * 
 * @param v
 * @param x
 * @param y
 * @return
 */
private View findScrollableViewByTouchXY(View v, int x, int y) {
	// Depth-first search that returns the first ListView, ScrollView or GridView whose global
	// visible rectangle contains the point and which is VISIBLE. The children of such a view are
	// not searched, even when it fails the test.
	View view = null;
	if (v instanceof ListView || v instanceof ScrollView
			|| v instanceof GridView) {
		Rect r = new Rect();
		v.getGlobalVisibleRect(r);
		if (r.contains(x, y) && v.getVisibility() == View.VISIBLE) {
			view = v;
		}
	} else {
		if (v instanceof ViewGroup) {
			ViewGroup vGroup = (ViewGroup) v;
			for (int i = 0, count = vGroup.getChildCount(); i < count; i++) {
				view = findScrollableViewByTouchXY(
						vGroup.getChildAt(i), x, y);
				if (view != null) {
					break;
				}
			}
		}
	}
	return view;
}

@Override
protected void onLayout(boolean changed, int l, int t, int r, int b) {
	// Reports the pull distance on each layout pass, e.g. 0 when the header is hidden and 120 when
	// a target of -120 has reached a margin of 0.
	LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();

	if (refreshListener != null) {
		refreshListener.onDownHeight(lp.topMargin - refreshTargetTop);
	}
		// 根据下拉距离旋转进度图标
		progressBar.setRotation((lp.topMargin - refreshTargetTop)*2/3);
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * 刷新监听者 ，用来实现刷新的具体逻辑<br>
	 * 
	 */
	public interface RefreshListener {
		/**
		 * 刷新时自动调用此方法<br>
		 */
		public void onRefresh(RefreshableView view);

		/**
		 * Receives how far the header has come down from its resting position, called from
		 * onLayout.
		 */
		public void onDownHeight(int height);
	}

}

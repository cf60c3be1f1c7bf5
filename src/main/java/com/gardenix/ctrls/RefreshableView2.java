/*
 * Wraps one content child under a pull-down header that is built in code and hidden above the top
 * edge by a negative top margin equal to its height. onInterceptTouchEvent claims a downward drag
 * only when the list, grid or scroll view under the finger is already at its top. onTouchEvent
 * then moves the header through doMovement and shifts the content's bottom margin by the same
 * amount. On release the header either springs back or, if its top margin has passed zero, enters
 * the refreshing state and calls the listener; finishRefresh ends that state. Every animation runs
 * through the shared Scroller and computeScroll.
 */
package com.gardenix.ctrls;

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

import com.garnefen.circle.PLog;
import com.garnefen.circle.R;
import com.gardenix.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RefreshableView2 extends LinearLayout {
	public static final String TAG = "RefreshableView";
	/**
	 * The header's resting top margin and, negated, its height, so at rest the header sits exactly
	 * above the visible area; upward drags and computeScroll use it as the lowest margin the
	 * header may take.
	 */
	private int refreshTargetTop = -Utils.getRealPixel2(80 + 40); // 刷新框的顶部坐标
	/**
	 * Bottom margin of the most recently added child, captured by the addView overrides; the
	 * content child's bottom margin is rewritten relative to this value as the header moves.
	 */
	private int orgBottomMargin = 0;

	private Context mContext;
	private Scroller scroller; // 弹性滑动对象
	private LinearLayout refreshView;

	private RefreshListener refreshListener;

	private ImageView refreshIndicatorView; // 下拉指示箭头
	private ImageView progressBar; // 进度条
	private TextView downTextView;// "下拉刷新"
	private TextView timeTextView; //最后刷新时间
	private LinearLayout reFreshTimeLayout;
	private int lastX;
	private int lastY; // 上次触摸屏幕的坐标

	private boolean isDragging = false; // 手指在屏幕上的标志位
	/**
	 * Read only in onInterceptTouchEvent, so turning it off stops new pulls from being claimed but
	 * does not affect a gesture onTouchEvent is already handling.
	 */
	private boolean isRefreshEnabled = true; // 是否允许刷新
	/**
	 * Set true only after a listener has been told to refresh, and cleared by finishRefresh.
	 */
	private boolean isRefreshing = false;// 真正的刷新状态标志位

	/**
	 * Starts at construction time and is replaced only when finishRefresh reports success;
	 * setLastRefreshTimeText renders it while the header is pulled.
	 */
	Calendar LastRefreshTime;  //上次刷新的时间
	SimpleDateFormat dateFormat; //时间格式化

	public RefreshableView2(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public RefreshableView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	private void init() {
		LastRefreshTime = Calendar.getInstance();

		scroller = new Scroller(mContext);
		
		LinearLayout.LayoutParams lparams;
		RelativeLayout.LayoutParams rparams;
		dateFormat = new SimpleDateFormat("HH:mm");
		PLog.out(TAG, "时间:" + dateFormat.format(System.currentTimeMillis()));
		
		// The header's height and top margin are the same magnitude, so it starts fully hidden; it
		// is added first and becomes child 0, which getContentView relies on to find the content
		// at index 1.
		lparams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, -refreshTargetTop); // 第二个参数为刷新控件高度
		lparams.topMargin = refreshTargetTop; // 需要留头，给刷新控件上面的部分
		lparams.gravity = Gravity.CENTER;
		refreshView = new LinearLayout(mContext);
		addView(refreshView, lparams);
		
		lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.FILL_PARENT);
		lparams.gravity = Gravity.CENTER;


		RelativeLayout content = new RelativeLayout(mContext);
		refreshView.addView(content, lparams);

		rparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rparams.addRule(RelativeLayout.CENTER_VERTICAL);
		RelativeLayout leftContent = new RelativeLayout(mContext);
		// The id lets rightContent be placed RIGHT_OF this column, which holds the arrow and the
		// spinner.
		leftContent.setId(1);
		content.addView(leftContent, rparams);

		rparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rparams.addRule(RelativeLayout.CENTER_VERTICAL);
		refreshIndicatorView = new ImageView(mContext);
		refreshIndicatorView.setImageResource(R.drawable.refresh_arrow_down);
		leftContent.addView(refreshIndicatorView, rparams);

		rparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rparams.addRule(RelativeLayout.CENTER_VERTICAL);
		// The spinner overlaps the arrow in the same column; its frame animation is started once
		// here, and visibility alone decides which of the two shows.
		progressBar = new ImageView(mContext);
		leftContent.addView(progressBar, rparams);
		progressBar.setImageResource(R.drawable.progressbar_anim_dark);
		AnimationDrawable animationDrawable = (AnimationDrawable) progressBar
				.getDrawable();
		if (animationDrawable != null)
			animationDrawable.start();

		rparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rparams.addRule(RelativeLayout.CENTER_VERTICAL);
		rparams.addRule(RelativeLayout.RIGHT_OF, 1);
		rparams.leftMargin = Utils.getRealPixel2(20);
		LinearLayout rightContent = new LinearLayout(mContext);
		rightContent.setOrientation(LinearLayout.VERTICAL);
		content.addView(rightContent, rparams);

		lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		downTextView = new TextView(mContext);
		downTextView.setText("松开刷新");
		downTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		downTextView.setTextColor(Color.rgb(140, 140, 140));
		rightContent.addView(downTextView, lparams);
		
		lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Holds the last-update label and time; refresh hides it, while setLastRefreshTimeText and
		// setRefreshTime make it visible again.
		reFreshTimeLayout = new LinearLayout(mContext);
		reFreshTimeLayout.setOrientation(LinearLayout.HORIZONTAL);
		rightContent.addView(reFreshTimeLayout, rparams);
		
		lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView timeL = new TextView(mContext);
		timeL.setText("最后更新:");
		timeL.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		timeL.setTextColor(Color.rgb(140, 140, 140));
		reFreshTimeLayout.addView(timeL, lparams);
		
		lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		timeTextView = new TextView(mContext);
		timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		timeTextView.setTextColor(Color.rgb(140, 140, 140));
		reFreshTimeLayout.addView(timeTextView, lparams);
	}
	
	/**
	 * Shows an elapsed duration as hours and minutes; whole days are only subtracted out, so
	 * 5,400,000 ms reads as 1 hour 30 minutes and 90,000,000 ms (25 hours) as just 1 hour.
	 * Anything under a minute reads as one minute, and zero or negative input leaves the label
	 * untouched.
	 */
	public void setRefreshTime(long milliseconds)
	{
		if(milliseconds > 0){
			reFreshTimeLayout.setVisibility(View.VISIBLE);
		    
		    int days = (int) milliseconds/(1000*60*60*24);
		    int hours = (int) (milliseconds - (days*(1000*60*60*24)))/(1000*60*60);
		    int minutes = (int) (milliseconds - (days*(1000*60*60*24)) - (hours*(1000*60*60)))/(1000*60);
		    String timeStr = null;
		    if(hours != 0)
		    {
		    	timeStr = hours + "小时";
		    }
		    if(minutes != 0)
		    {
		    	timeStr = (timeStr == null ? "" : timeStr) + minutes + "分钟";
		    }
			if(timeStr == null)
				timeStr = "1分钟";
			
			timeTextView.setText(timeStr);
		}
	}

    //设置刷新时间
	private void setLastRefreshTimeText(){
		// Formats LastRefreshTime as HH:mm, prefixed with the today label when its day of month
		// equals the current one and with month-day otherwise; Calendar months are zero-based,
		// hence the +1.
		reFreshTimeLayout.setVisibility(View.VISIBLE);
		Calendar NowTime = Calendar.getInstance();
		String lasTime = dateFormat.format(LastRefreshTime.getTimeInMillis());//"HH:mm"格式化时间
		String day = "";
		
		if(LastRefreshTime.getTime().getDate() == NowTime.getTime().getDate())  //同一天
			day = "今天 ";
		else 
			day = (LastRefreshTime.getTime().getMonth() + 1) + "-" + (LastRefreshTime.getTime().getDate()) + " "; //显示某月某日

			
		timeTextView.setText(day+lasTime);   //显示的时间格式为:5-13 20:38
	}

	/**
	 * Receives the gesture after onInterceptTouchEvent claims it, or when no child consumes the
	 * touch; returning true for every event keeps the rest of the gesture coming here.
	 */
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
			// lastY was also updated by onInterceptTouchEvent, so the first move handled here
			// continues from the point where interception happened.
			int m = y - lastY;

			if((m<6 && m>-1)|| !isDragging ){
				// The time label is refreshed before each move, so the header shows the stored
				// refresh time while it is being pulled.
				setLastRefreshTimeText();
				doMovement(m);
			}
				

			lastY = y;// 记录落点
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
			// Release hands over to fling, which chooses between starting a refresh and springing
			// back.
			fling();
			break;
		}
		return true;
	}

	/**
	 * A refresh starts only when the header has been pulled past its own height, that is when its
	 * top margin is above zero, the same threshold doMovement uses to switch to the release
	 * prompt.
	 */
	private void fling() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
				.getLayoutParams();
		if (lp.topMargin > 0) {// 拉动超过头部了，允许刷新
			refresh();
		} else {// 还没有执行刷新，重新隐藏
			returnInitState();
		}
	}

	/**
	 * 回到初始状态
	 */
	private void returnInitState() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
				.getLayoutParams();
		int i = lp.topMargin;
		// The scroll starts at twice the current margin and moves by refreshTargetTop, and
		// computeScroll clamps each value at refreshTargetTop; with margin -50 and target -120 the
		// header jumps to -100 and then settles at -120 once the scroll passes it.
		scroller.startScroll(0, i * 2, 0, refreshTargetTop);
		invalidate();
	}

	/**
	 * 正在刷新状态
	 */
	private void refresh() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
				.getLayoutParams();
		int i = lp.topMargin;
		
		reFreshTimeLayout.setVisibility(View.GONE); //不显示上次更新时间
		refreshIndicatorView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		
		// Animates the margin to 0, where the whole header is visible, and it stays there until
		// finishRefresh or another drag moves it.
		scroller.startScroll(0, i, 0, 0 - i);
		downTextView.setText(R.string.refresh_refreshing_text);
		invalidate();
		// Without a listener the header still shows the spinner, but isRefreshing stays false.
		if (refreshListener != null) {
			refreshListener.onRefresh(this);
			isRefreshing = true;
		}
	}

	@Override
	public void computeScroll() {
		// The framework calls this while drawing; each step copies the scroller's Y into the
		// header margin, clamped at refreshTargetTop, and the invalidate below asks for another
		// frame until the scroller finishes.
		if (scroller.computeScrollOffset()) {
			int i = scroller.getCurrY();
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
					.getLayoutParams();
			int k = Math.max(i, refreshTargetTop);
			lp.topMargin = k;
			refreshView.setLayoutParams(lp);
			refreshView.invalidate();
			View v = getContentView();
			if (v != null) {
				lp = (LinearLayout.LayoutParams) v.getLayoutParams();
				// Same relation as in doMovement: the content's bottom margin drops by the
				// distance the header sits below rest, e.g. k = -100 with target -120 and original
				// margin 0 gives -20.
				lp.bottomMargin = orgBottomMargin - (k - refreshTargetTop);
				v.setLayoutParams(lp);
				v.invalidate();
			}

			invalidate();
		}

	}

	private View getContentView() {
		// Index 1 is the first child added after the header built in init; with no such child,
		// margin updates skip the content.
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		// Both overloads record the bottom margin of the child being added; init's own header add
		// stores 0 first, and a content child added later replaces that value with its own.
		if (params instanceof LinearLayout.LayoutParams)
			orgBottomMargin = ((LinearLayout.LayoutParams) params).bottomMargin;
		super.addView(child, params);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (params instanceof LinearLayout.LayoutParams)
			orgBottomMargin = ((LinearLayout.LayoutParams) params).bottomMargin;
		super.addView(child, index, params);
	}

	/***
	 * 通过getChildAt(index) 获取控件 index = 0表示第一个添加的控件，index =
	 * 1表示第二个添加的控件 同理如果还有控件继续添加，继续++
	 **/

	/**
	 * 移动刷新头部
	 */
	private void doMovement(int moveY) {
		// Pulling down moves the header by 30% of the finger travel and pushing up by 90%, so it
		// resists the pull but retracts quickly; from -120 a 20 px downward step gives -114.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
				.getLayoutParams();
		if (moveY > 0) {     
			// / 下拉 
             float f1 = lp.topMargin;
             float f2 = moveY * 0.3f;
             int i = (int) (f1 + f2);
			lp.topMargin = i;
			refreshView.setLayoutParams(lp);
			refreshView.invalidate();
			View v = getContentView();
			if (v != null) {
				lp = (LinearLayout.LayoutParams) v.getLayoutParams();
				lp.bottomMargin = orgBottomMargin - (i - refreshTargetTop);
				v.setLayoutParams(lp);
				v.invalidate();
			}

			invalidate();
		} else {
			// / 上拉 
			 float f1 = lp.topMargin;
	         float f2 = moveY * 0.9f;
	         int i = (int) (f1 + f2);
			// An upward step is dropped entirely if it would lift the header above its resting
			// margin, which keeps the header from rising higher than refreshTargetTop.
			if (i >= refreshTargetTop) {                      
				lp.topMargin = i;
				refreshView.setLayoutParams(lp);
				refreshView.invalidate();
				View v = getContentView();
				if (v != null) {
					lp = (LinearLayout.LayoutParams) v.getLayoutParams();
					lp.bottomMargin = orgBottomMargin - (i - refreshTargetTop);
					v.setLayoutParams(lp);
					v.invalidate();
				}

				invalidate();
			}
		}
		// Every move restores the dragging look, replacing the spinner state that refresh sets up.
		timeTextView.setVisibility(View.VISIBLE);
		downTextView.setVisibility(View.VISIBLE);
		refreshIndicatorView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		// Zero is the threshold shared with fling: past it, a release starts a refresh, so the
		// prompt text and the arrow flip to say so.
		if (((LinearLayout.LayoutParams) refreshView.getLayoutParams()).topMargin > 0) {  
			// 大于零时刻为刷新状态
			// 处于刷新状态，显示向上箭头
			downTextView.setText(R.string.refresh_release_text);
			refreshIndicatorView.setImageResource(R.drawable.refresh_arrow_up);
		} else {
			// 否则显示向下箭头
			downTextView.setText(R.string.refresh_down_text);
			refreshIndicatorView.setImageResource(R.drawable.refresh_arrow_down);
		}
	}

	/**
	 * 刷新事件接口
	 */
	public interface RefreshListener {
		public void onRefresh(RefreshableView2 view);
	}

	/**
	 * 设置是否允许刷新
	 */
	public void setRefreshEnabled(boolean b) {
		isRefreshEnabled = b;
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public boolean getIsRefreshing() {
		return isRefreshing;
	}

	/**
	 * 刷新结束，恢复初始状态，要和前面的setRefreshListener配套使用
	 */
	public void finishRefresh(boolean success) {
		// Animates the header from wherever it is back to refreshTargetTop and clears
		// isRefreshing; only a successful refresh updates the time that the next pull displays.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
				.getLayoutParams();
		int i = lp.topMargin;
		scroller.startScroll(0, i, 0, refreshTargetTop - i);  //收起刷新头
		invalidate();
		isRefreshing = false;
		//刷新成功，记录下当前时间
		if(success)
			LastRefreshTime = Calendar.getInstance();
	}

	/**
	 * Claims the gesture from the children only on a move more than 6 px downward while refresh is
	 * enabled and the scrollable under the finger is at its top; ACTION_DOWN only records the
	 * start point.
	 */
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
			// lastY is updated on every move, so the 6 px test compares consecutive events, not
			// the distance from the first touch.
			lastY = y;
			lastX = x;
			// 当‘下拉’的距离大于6，且子视图中的可操作视图处于可视的顶端时拦截
			return m > 6 && canScroll() && isRefreshEnabled;
		default:
			break;
		}
		return false;
	}

	// 判断ListView，GridView，ScrollView是否处于顶部
	private boolean canScroll() {
		// Returns true only when the scrollable under the last touch point is at its top: for a
		// list or grid, position 0 is the first visible item and its top is within 3 px of the
		// list padding; for a scroll view, scrollY is 0. Any other case returns false.
		if (getChildCount() > 1) {
			View childView = findScrollableViewByTouchXY(getChildAt(1), lastX,
					lastY);
			if (childView != null) {
				if (childView instanceof ListView) {
					// An empty list or grid has no child 0 and counts as not at top, so no pull
					// starts over it.
					if (((ListView) childView).getChildAt(0) != null) {
						int top = ((ListView) childView).getChildAt(0).getTop();
						int pad = ((ListView) childView).getListPaddingTop();
						return Math.abs(top - pad) < 3
								&& ((ListView) childView)
										.getFirstVisiblePosition() == 0;
					} else
						return false;
				} else if (childView instanceof ScrollView) {
					return ((ScrollView) childView).getScrollY() == 0;
				} else if (childView instanceof GridView) {
					if (((GridView) childView).getChildAt(0) != null) {
						int top = ((GridView) childView).getChildAt(0).getTop();
						int pad = ((GridView) childView).getListPaddingTop();
						return Math.abs(top - pad) < 3
								&& ((GridView) childView)
										.getFirstVisiblePosition() == 0;
					} else
						return false;
				}
			}
		}
		return false;
	}

	private View findScrollableViewByTouchXY(View parentView, int x, int y) {
			// Depth-first search in child order for the first ListView, ScrollView or GridView
			// whose visible rectangle contains the point; views nested inside a match are not
			// searched, and a match that is hidden or misses the point ends only its own branch,
			// so its siblings are still tried.
			if (parentView instanceof ListView
					|| parentView instanceof ScrollView
					|| parentView instanceof GridView) {
				Rect rect = new Rect();
				parentView.getGlobalVisibleRect(rect);
				if (rect.contains(x, y) && parentView.getVisibility() == View.VISIBLE)
					return parentView;
				else
					return null;
			} 
		else if (parentView instanceof ViewGroup){
			ViewGroup vGroup = (ViewGroup) parentView;
			int count = vGroup.getChildCount();
			for (int i = 0; i < count; i++) {
				View childVIew = vGroup.getChildAt(i);
				View retView = findScrollableViewByTouchXY(childVIew, x, y);
				if (retView != null)
					return retView;
			}
		}
		return null;
	}
}

/*
 * Wraps ViewPager so that a list of page binders can be scrolled endlessly, with optional timed
 * auto-scrolling and tap detection. When looping, LoopPagerAdapter reports 300 copies of the list
 * and maps each virtual position back to a real one with a modulo. The internal page listener does
 * the same mapping before passing callbacks to the single user listener. AutoScroller reposts
 * itself on the view to step one page right after a delay, and touch dispatch pauses it while a
 * finger is down. The pager's scroller is replaced by reflection during construction.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class LoopViewPager<DATA_TYPE extends LoopViewPager.PageItemBinder> extends ViewPager
{
	protected static final int DEFAULT_SCROLL_INTERVAL = 5;

	protected boolean enabled;
	protected boolean loop;//是否开启无限循环滚动
	protected boolean autoScrolling;
	/**
	 * Read by AutoScroller.scheduleNext as the postDelayed delay; both startAutoScroll and
	 * setCurrentPosition write it.
	 */
	protected int currentPosition;//自动滚动的间隔（毫秒）
	protected LoopPagerAdapter<DATA_TYPE> adapter;//page内容适配器
	protected OnPageChangeListener userPageListener;//用户的页面变化监听器
	protected OnPageClickListener pageClickListener;
	protected AutoScroller autoScroller;


/**********************************************************************/

	public LoopViewPager(Context context)
	{
		super(context);
		init();
	}

	public LoopViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	protected void init()
	{
		// New pagers start enabled and looping.
		enabled = true;
		loop = true;
		replaceScroller(this);

		// Calls the superclass directly, because this class's addOnPageChangeListener only stores
		// a user listener; this is the one listener actually registered with ViewPager.
		super.addOnPageChangeListener(internalPageListener);
		autoScroller = new AutoScroller(this);
	}

	public interface PageItemBinder
	{
		/**
		 * createView receives a view previously passed to destroyView, or null; getPosition lets
		 * getCurrentView match a page view back to a real position.
		 */
		View createView(Context context, View recycledView, int position);
		void destroyView(View view, int position);
		int getPosition(View view);
	}

	protected OnPageChangeListener internalPageListener = new OnPageChangeListener()
	{
		// The last real position passed on, so repeated selections of the same real page are
		// reported once.
		private int lastPage = -1;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			if(userPageListener != null)
			{
				int realPos = position;
				if(adapter != null)
				{
					realPos = adapter.toRealPosition(position);
				}
				userPageListener.onPageScrolled(realPos, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position)
		{
			if(adapter != null)
			{
				position = adapter.toRealPosition(position);
			}

			// When finishUpdate jumps from virtual 0 to the start position, the real page does not
			// change (with 4 items, 0 and 4 both map to 0), so the user listener is not called a
			// second time.
			if(lastPage != position)
			{
				lastPage = position;
				if(userPageListener != null)
				{
					userPageListener.onPageSelected(position);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
			if(userPageListener != null)
			{
				userPageListener.onPageScrollStateChanged(state);
			}
		}
	};

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener)
	{
		// Only one user listener is kept; setting or adding a listener replaces the previous one.
		userPageListener = listener;
	}

	@Override
	public void addOnPageChangeListener(OnPageChangeListener listener)
	{
		userPageListener = listener;
	}

	@Override
	public void removeOnPageChangeListener(OnPageChangeListener listener)
	{
		userPageListener = null;
	}

	public interface OnPageClickListener
	{
		void onPageClick(int position);
	}

	public void setOnPageClickListener(OnPageClickListener listener)
	{
		pageClickListener = listener;
	}

	protected void replaceScroller(ViewPager viewPager)
	{
		try
		{
			// Installs FixedSpeedScroller in ViewPager's mScroller field; if the field cannot be
			// found or set, the error is printed and the default scroller stays in place.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
			field.set(viewPager, scroller);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	protected boolean clickPending;
	protected float downX;

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(enabled)
		{
			// Tap detection runs only when there is a click listener and an adapter; the event
			// still goes to ViewPager afterwards, so swiping keeps working.
			if(pageClickListener != null && adapter != null)
			{
				switch(event.getPointerCount())
				{
					case 1:
					{
						switch(event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
								clickPending = true;
								downX = event.getX();
								break;
							case MotionEvent.ACTION_UP:
								// A tap is an up event less than 5 pixels horizontally from the
								// down event; a move of more than 5 pixels, or a second pointer,
								// cancels it. The listener receives the real position.
								if(clickPending && Math.abs(downX - event.getX()) < 5f)
								{
									pageClickListener.onPageClick(adapter.getCurrentRealPosition());
								}
								break;
							case MotionEvent.ACTION_MOVE:
								if(clickPending && Math.abs(downX - event.getX()) > 5f)
								{
									clickPending = false;
								}
								break;
						}
					}
					break;

					default:
						clickPending = false;
						break;
				}
			}
			return super.onTouchEvent(event);
		}
		else
		{
			// While disabled, the pager neither handles nor intercepts touches, so swiping is off.
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if(enabled)
		{
			return super.onInterceptTouchEvent(ev);
		}
		else
		{
			return false;
		}
	}

	//暂停或者恢复自动滚动
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Pauses auto-scrolling while a finger is down and restarts it on up, cancel or outside;
		// the autoScrolling check keeps this from starting a scroller that was never requested.
		if(enabled)
		{
			int action = event.getAction();
			switch(action)
			{
				case MotionEvent.ACTION_DOWN:
					if(autoScrolling && autoScroller != null)
					{
						autoScroller.stop();
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					if(autoScrolling && autoScroller != null)
					{
						autoScroller.start();
					}
					break;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	public void setItems(ArrayList<DATA_TYPE> items)
	{
		// The adapter is created on the first call and reused afterwards.
		if(adapter == null)
		{
			adapter = new LoopPagerAdapter<DATA_TYPE>();
			setAdapter(adapter);
		}
		adapter.setItems(items);
	}

	public boolean isLoop()
	{
		return loop;
	}

	public void setLoop(boolean loop)
	{
		// Read before loop changes, because the virtual count and start position depend on it;
		// with looping off, virtual and real positions coincide, so the same real page is
		// restored.
		int realPosition = adapter != null ? adapter.getCurrentRealPosition() : 0;
		this.loop = loop;
		if(this.adapter != null)
		{
			this.adapter.notifyDataSetChanged();
		}
		if(!this.loop)
		{
			this.setCurrentItem(realPosition, false);
		}
	}

	public View getCurrentView()
	{
		View view = null;
		int currentPosition = 0;
		if(adapter != null)
		{
			currentPosition = adapter.getCurrentRealPosition();
		}
		int len = this.getChildCount();
		// Page views carry their binder as a tag, set in instantiateItem; returns the first child
		// whose binder reports the current real position, or null.
		for(int i = 0; i < len; i++)
		{
			view = this.getChildAt(i);
			Object pageItemBinder = view.getTag();
			if(pageItemBinder instanceof PageItemBinder)
			{
				if(((PageItemBinder)pageItemBinder).getPosition(view) == currentPosition)
				{
					return view;
				}
			}
			view = null;
		}
		return view;
	}

	public void startAutoScroll(int interval)
	{
		autoScrolling = true;
		// Stopping first removes any pending callback, so the runnable is never queued twice.
		this.currentPosition = interval;
		if(autoScroller != null && enabled)
		{
			//开始
			autoScroller.stop();
			autoScroller.start();
		}
	}

	public void setCurrentPosition(int position)
	{
		this.currentPosition = position;
	}

	//停止自动滚动
	public void stopAutoScroll()
	{
		autoScrolling = false;
		if(autoScroller != null)
		{
			autoScroller.stop();
		}
	}

	public void destroyAutoScroll()
	{
		if(autoScroller != null)
		{
			// A released scroller holds no pager and does nothing; recreateAutoScroller must be
			// called before auto-scrolling can run again.
			autoScroller.release();
			autoScroller = null;
		}
	}

	//重新创建自动滚动器
	public void recreateAutoScroller()
	{
		autoScroller = new AutoScroller(this);
	}

	public void disable()
	{
		// Also empties the pager through setItems, which creates an adapter if there is none.
		enabled = false;
		autoScrolling = false;
		if(autoScroller != null)
		{
			autoScroller.release();
			autoScroller = null;
		}
		setItems(null);
	}

	protected static class AutoScroller implements Runnable
	{
		protected boolean m_running;
		public LoopViewPager pager;

		public AutoScroller(LoopViewPager pager)
		{
			this.pager = pager;
		}

		@Override
		public void run()
		{
			if(pager != null)
			{
				// Steps one page right, then reposts itself only while running, so stop takes
				// effect after the current step.
				pager.arrowScroll(View.FOCUS_RIGHT);
				if(m_running)
				{
					scheduleNext();
				}
			}
		}

		public void start()
		{
			m_running = true;
			scheduleNext();
		}

		protected void scheduleNext()
		{
			if(pager != null)
			{
				// Uses the pager's currentPosition field as the delay in milliseconds.
				pager.postDelayed(this, pager.currentPosition);
			}
		}

		public void stop()
		{
			m_running = false;
			if(pager != null)
			{
				pager.removeCallbacks(this);
			}
		}

		public void release()
		{
			stop();
			// Dropping the pager turns later run, scheduleNext and stop calls into no-ops.
			pager = null;
		}
	}

	public class LoopPagerAdapter<DATA_TYPE extends PageItemBinder> extends PagerAdapter
	{
		/**
		 * In looping mode the adapter reports this many copies of the list; for example, 4 items
		 * give 1200 virtual pages.
		 */
		protected static final int LOOP_MULTIPLIER = 300;
		protected ArrayList<DATA_TYPE> m_items = new ArrayList<DATA_TYPE>();
		protected ArrayList<View> recycledViews = new ArrayList<View>();

		public void setItems(ArrayList<DATA_TYPE> items)
		{
			// Items are copied into m_items, so later changes to the caller's list are not seen
			// until setItems is called again.
			if(items != null && items.size() > 0)
			{
				m_items.clear();
				m_items.addAll(items);
			}
			else
			{
				m_items.clear();
			}
			notifyDataSetChanged();
			// Looping starts at virtual index realCount, the first item of the second copy, so the
			// user can swipe left from the first page straight away.
			LoopViewPager.this.setCurrentItem(getStartPosition(), false);
		}

		@Override
		public int getCount()
		{
			return loop ? getRealCount() * LOOP_MULTIPLIER : getRealCount();
		}

		public int getRealCount()
		{
			return m_items == null ? 0 : m_items.size();
		}

		/**
		 * Scrollable Position for pager starting position. (first page)
		 */
		public int getStartPosition()
		{
			// With 4 items and looping this returns 4, whose real position is 0.
			return loop ? getRealCount() : 0;
		}

		/**
		 * Scrollable position for pager last position. (last page)
		 */
		public int getLastPosition()
		{
			return getRealCount() - 1;
		}

		/**
		 * Positon translating virtual to real.
		 */
		public int toRealPosition(int position)
		{
			// With 4 items, virtual position 9 gives 9 % 4 = 1; an empty list always yields 0.
			int realCount = getRealCount();
			if(realCount > 0)
			{
				position = position % realCount;
			}
			else
			{
				position = 0;
			}

			return position;
		}

		public int getCurrentRealPosition()
		{
			return toRealPosition(LoopViewPager.this.getCurrentItem());
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Recycled views are reused oldest first and handed to the binder to fill; the binder
			// is stored as the view's tag for getCurrentView and destroyItem.
			View recycledView = recycledViews.size() > 0 ? recycledViews.remove(0) : null;
			position = toRealPosition(position);
			DATA_TYPE pageItemBinder = m_items.get(position);
			View view = pageItemBinder.createView(container.getContext(), recycledView, position);
			view.setTag(pageItemBinder);
			container.addView(view);
			return view;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			if(object instanceof View)
			{
				container.removeView((View)object);
				Object pageItemBinder = ((View)object).getTag();
				if(pageItemBinder instanceof PageItemBinder)
				{
					((PageItemBinder)pageItemBinder).destroyView(((View)object), position);
				}
				((View)object).setTag(null);
				// The view goes back into the pool with its tag cleared, ready for the next
				// instantiateItem.
				recycledViews.add(((View)object));
			}
		}
		@Override
		public int getItemPosition(Object object)
		{
			// Reporting every page as gone makes ViewPager rebuild all pages on
			// notifyDataSetChanged, so setItems and setLoop refresh the views.
			return PagerAdapter.POSITION_NONE;
		}
		@Override
		public void finishUpdate(ViewGroup container)
		{
			int position = LoopViewPager.this.getCurrentItem();
			// Reaching either end of the virtual range jumps, without animation, to a page with
			// the same real position. With 4 items, virtual 0 goes to 4 and virtual 1199 goes to
			// 3. Without looping, both branches set the index the pager is already on.
			if(position == 0)
			{
				position = getStartPosition();
				position = position >= 0 ? position : 0;
				try
				{
					LoopViewPager.this.setCurrentItem(position, false);
				}
				catch(Throwable t)
				{
					t.printStackTrace();
				}
			}
			else if(position == getCount() - 1)
			{
				position = getLastPosition();
				position = position >= 0 ? position : 0;
				try
				{
					LoopViewPager.this.setCurrentItem(position, false);
				}
				catch(Throwable t)
				{
					t.printStackTrace();
				}
			}
		}
	}
}

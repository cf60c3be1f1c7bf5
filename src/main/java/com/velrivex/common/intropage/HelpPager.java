/*
 * Shows a sequence of caller-supplied views as swipeable pages inside a FrameLayout, with an
 * optional row of dot indicators along the bottom. InitData has to run first: it creates the page
 * list, the ViewPager and, when p_hasDot is set, the dot row, so the p_ fields only take effect if
 * assigned before it. AddPage fills the list, and the adapter, the page-change listener and the
 * per-page click listener all read that same list to size the pager, advance pages and move the
 * highlighted dot. With a HelpCallback present, the pager holds one empty slot past the last page,
 * and reaching that slot or tapping the last page ends the sequence through OnHelpFinish.
 */
package com.velrivex.common.intropage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

import java.util.ArrayList;

public class HelpPager extends FrameLayout
{
	public interface HelpCallback
	{
		public void OnHelpFinish();
	}
	
	public interface PagePositionCallback
	{
		public void OnLastPage();
		public void OnPrePage();
	}
	/**
	 * Read only by InitData to decide whether the dot row and its list exist, so changing it
	 * afterwards has no effect.
	 */
	public boolean p_hasDot = true;
	/**
	 * The two dot drawables and the gap are read only when UpdatePageNum creates new dots; the gap
	 * becomes each dot's right margin.
	 */
	public int p_dotResOut = R.drawable.photofactory_res_box_page_num_out;
	public int p_dotResOver = R.drawable.photofactory_res_box_page_num_over;
	public int p_dotGap = Utils.getRealPixel2(20);
	/**
	 * Read once in InitData as the dot row's distance from the bottom edge.
	 */
	public int p_dotBottomMargin = Utils.getRealPixel2(25);
	public HelpPager(Context context) 
	{
		super(context);
	}

	public HelpPager(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public HelpPager(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	/**
	 * Passing null for cb removes the extra trailing slot from the adapter, and no route can then
	 * call OnHelpFinish.
	 */
	public void InitData(HelpCallback cb)
	{
		m_cb = cb;
		m_pageArr = new ArrayList<View>();
		m_pager = new ViewPager(getContext());
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		m_pager.setLayoutParams(fl);
		m_pager.setAdapter(m_pageAdapter);
		m_pager.setOnPageChangeListener(m_pageChangeLst);
		addView(m_pager);
		
		if (p_hasDot)
		{
			m_pageNumCtrl = new LinearLayout(getContext());
			m_pageNumCtrl.setOrientation(LinearLayout.HORIZONTAL);
			FrameLayout.LayoutParams fl1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			fl1.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
			fl1.bottomMargin = p_dotBottomMargin;
			m_pageNumCtrl.setLayoutParams(fl1);
			addView(m_pageNumCtrl);
			m_pageNumArr = new ArrayList<StatusButton>();
		}
	}
	
	public void setPagePositionCallback(PagePositionCallback PositionCallback)
	{
		mPositionCb = PositionCallback;
	}
	
	/**
	 * Replaces any click listener the item already had with m_pageClickLst, so a tap on a page
	 * advances the pager. notifyDataSetChanged makes the adapter rebuild every page, because
	 * getItemPosition returns POSITION_NONE, and through startUpdate resizes the dot row to the
	 * new page count.
	 */
	@SuppressWarnings("deprecation")
	public void AddPage(View item)
	{
		item.setOnClickListener(m_pageClickLst);
		m_pageArr.add(item);
		m_pageAdapter.notifyDataSetChanged();
	}
	
	public void UpdatePageNum(int index, int max)
	{
			// With zero or one page the dots are left untouched, so a single page never gets an
			// indicator and an existing row is not shrunk.
			if (max <= 1)
				return;
		if (m_pageNumArr != null)
		{
			int len = m_pageNumArr.size();
			int temp;
			// Dots are trimmed from the front or appended at the end until their count equals max;
			// e.g. 2 dots with max 4 appends 2 new dots.
			if (len > max)
			{
				//delete item
				temp = len - max;
				for (int i = 0; i < temp; i++)
				{
					StatusButton item = m_pageNumArr.remove(0);
					m_pageNumCtrl.removeView(item);
				}
			}
			else if (max > len)
			{
				//add item
				temp = max - len;
				for (int i = 0; i < temp; i++)
				{
					LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						ll.rightMargin = p_dotGap;
					StatusButton item = new StatusButton(getContext());
					item.SetData(p_dotResOut, p_dotResOver, ScaleType.CENTER_INSIDE);
					item.setLayoutParams(ll);
					m_pageNumArr.add(item);
					m_pageNumCtrl.addView(item);
				}
			}
			// Only the dot at index shows the over image; e.g. index 1 of 4 highlights the second
			// dot. An index outside 0..max-1, such as the extra finish slot, leaves every dot out.
			len = m_pageNumArr.size();
			for (int i = 0; i < len; i++)
			{
				if (i == index)
				{
					m_pageNumArr.get(i).SetOver();
				}
				else
				{
					m_pageNumArr.get(i).SetOut();
				}
			}
		}
	}
	
	/**
	 * Moves back one page with animation and returns true, or returns false on the first page or
	 * before InitData.
	 */
	public boolean scorllToPre()
	{
		if (m_pageArr != null && m_pager != null)
		{
			int CurrentItem = m_pager.getCurrentItem();
			if (CurrentItem > 0)
			{
				m_pager.setCurrentItem(CurrentItem-1, true);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns whether another page remains after the one it scrolls to; e.g. with 3 pages, from
	 * item 0 it moves to 1 and returns true (2 < 3), and from item 1 it moves to 2 and returns
	 * false. On the last page it finishes instead of scrolling and returns false.
	 */
	public boolean scorllToNext()
	{
		if (m_pageArr != null && m_pager != null)
		{
			int CurrentItem = m_pager.getCurrentItem();
			int len = m_pageArr.size();
			if (CurrentItem+1 >= len)
			{
				if (m_cb != null)
					m_cb.OnHelpFinish();
			}
			else
			{
				m_pager.setCurrentItem(CurrentItem+1, true);
				return (CurrentItem+2 < len);
			}
		}
		return false;
	}
	
	/**
	 * Detaches the pager and the dot row from this layout and empties both lists; the pager itself
	 * and the adapter stay allocated.
	 */
	public void ClearAll()
	{
		removeAllViews();
		if (m_pager != null)
			m_pager.setOnPageChangeListener(null);
		if (m_pageNumArr != null)
			m_pageNumArr.clear();
		if (m_pageArr != null)
			m_pageArr.clear();
	}
	
	protected ViewPager m_pager;
	protected PagerAdapter m_pageAdapter = new PagerAdapter()
	{
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) 
		{
			return arg0 == arg1;
		}
		
		@Override
		public int getCount() 
		{
			// A null page list reports zero pages. A HelpCallback adds one slot beyond the real
			// pages, e.g. 3 pages give a count of 4, and onPageSelected treats that last slot as
			// the finish signal.
			return m_pageArr!=null?(m_cb!=null?m_pageArr.size()+1:m_pageArr.size()):0;
		}
		
		@Override
		public int getItemPosition(Object object) 
		{
			// Reporting every page as gone forces the ViewPager to destroy and re-instantiate all
			// pages on each notifyDataSetChanged, which keeps positions correct as pages are
			// added.
			return POSITION_NONE;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			if (object != null && object instanceof View)
				container.removeView((View)object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) 
		{
			// The extra finish slot falls outside the list, so this returns null and adds nothing;
			// isViewFromObject then matches no child for it, and the slot stays blank.
			View page = null;
			if (position >= 0 && position < m_pageArr.size())
			{
				page = m_pageArr.get(position);
				container.addView(page);
			}
			return page;
		}
		
		@Override
		public void startUpdate(ViewGroup container) 
		{
			// Runs before each adapter update, keeping the dot count equal to the page count and
			// the highlight on the current item.
			UpdatePageNum(m_pager.getCurrentItem(), m_pageArr.size());
			super.startUpdate(container);
		}
		
	};
	protected OnPageChangeListener m_pageChangeLst = new OnPageChangeListener()
	{
		@Override
		public void onPageScrollStateChanged(int arg0) 
		{	
		
		}
		// Fires repeatedly during a drag, with arg0 as the leftmost visible position, so the
		// position callback may be called many times. Once that position is the last real page or
		// beyond, it reports OnLastPage, otherwise OnPrePage; either m_cb branch gives the same
		// result.
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
			if(mPositionCb != null)
			{
				if(m_cb != null)
				{
					if(arg0+1>=m_pageArr.size())
					{
						mPositionCb.OnLastPage();
					}
					else
					{
						mPositionCb.OnPrePage();
					}
				}
				else
				{
					if(arg0+1>=m_pageArr.size())
					{
						mPositionCb.OnLastPage();									
					}
					else
					{
						mPositionCb.OnPrePage();									
					}
				}
			}
		}
		
		@Override
		public void onPageSelected(int position) 
		{
			// Landing on the extra slot snaps back one page and then finishes; e.g. with 3 pages,
			// selecting 3 scrolls to 2 and calls OnHelpFinish.
			if (position >= m_pageArr.size())
			{
				if (m_cb != null)
				{
					m_pager.setCurrentItem(position-1, true);
					m_cb.OnHelpFinish();
				}
			}
			if(mPositionCb != null)
			{
				if(m_cb != null)
				{
					if(position+1>=m_pageArr.size())
					{
						mPositionCb.OnLastPage();
					}
					else
					{
						mPositionCb.OnPrePage();
					}
				}
				else
				{
					if(position+1>=m_pageArr.size())
					{
						mPositionCb.OnLastPage();									
					}
					else
					{
						mPositionCb.OnPrePage();									
					}
				}
			}

			UpdatePageNum(position, m_pageArr.size());
		}
	};
	protected ArrayList<View> m_pageArr;
	protected ArrayList<StatusButton> m_pageNumArr;
	protected LinearLayout m_pageNumCtrl;
	protected OnClickListener m_pageClickLst = new OnClickListener()
	{
		@Override
		public void onClick(View arg0) 
		{
			if (m_pageArr != null && m_pager != null)
			{
				int len = m_pageArr.size();
				for (int i = 0; i < len; i++)
				{
					if (arg0 == m_pageArr.get(i))
					{
						// Tapping the last page finishes; tapping any other page reports OnPrePage
						// and advances one page. Inside this else branch i+1 is below len, so both
						// inner tests choose OnPrePage.
						if (i + 1 >= len)
						{
							if (m_cb != null)
								m_cb.OnHelpFinish();
						}
						else
						{
							if(mPositionCb != null)
							{
								if(m_cb != null)
								{
									if(i+1>=m_pageArr.size())
									{
										mPositionCb.OnLastPage();
									}
									else
									{
										mPositionCb.OnPrePage();
									}
								}
								else
								{
									if(i>=m_pageArr.size())
									{
										mPositionCb.OnLastPage();									
									}
									else
									{
										mPositionCb.OnPrePage();									
									}
								}
							}
							m_pager.setCurrentItem(i + 1, true);
						}
						return;
					}
				}
			}
		}
	};
	
	protected PagePositionCallback mPositionCb;
	protected HelpCallback m_cb;
}

/*
 * Hosts a ViewPager with two fixed pages, a CircleInfoView at index 0 and a CircleInfoDescriView
 * at index 1, built once in the constructor and kept alive. The setters forward circle data to
 * these two views. Page scrolls fade the info page and, like page selection, are passed on to an
 * optional CircleViewPagerChangerListener.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class CircleDetailViewpager extends RelativeLayout 
{
	private ViewPager mViewPager;
	private ArrayList<View> mViewpagerDatas;

	private CircleInfoView infoView;
	private CircleInfoDescriView descriView;
	private CircleViewPagerChangerListener mChangeListener;
	
	public CircleDetailViewpager(Context context) 
	{
		super(context);
		// The list must exist before initView, because setData fills it and the adapter keeps a
		// reference to it.
		mViewpagerDatas = new ArrayList<View>();
		initView(context);
	}

	public CircleDetailViewpager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mViewpagerDatas = new ArrayList<View>();
		initView(context);
	}

	public CircleDetailViewpager(Context context, AttributeSet attrs,
			int defStyle) 
	{
		super(context, attrs, defStyle);
		mViewpagerDatas = new ArrayList<View>();
		initView(context);
	}
	
	public ViewPager getViewpager() 
	{
		return mViewPager != null?mViewPager:null;
	}

	private void initView(Context context)
	{
		setBackgroundColor(0xffffff);
		RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mViewPager = new ViewPager(context);
		addView(mViewPager, params);
		// setData must run before the adapter is created so the pager starts with both pages.
		setData(context);
		CircleDetailAdapter adapter = new CircleDetailAdapter(mViewpagerDatas);
		mViewPager.setAdapter(adapter);
		MyVPageChangeListener mListener = new MyVPageChangeListener();
		mViewPager.addOnPageChangeListener(mListener);
	}
	
	public void setData(Context context)
	{
		descriView = new CircleInfoDescriView(context);
		infoView = new CircleInfoView(context);
		// The info page is added first, so it is index 0 and the page shown at start.
		mViewpagerDatas.add(infoView);
		mViewpagerDatas.add(descriView);
	}
	
	public void setCircleChangeLister(CircleViewPagerChangerListener mChangeListener) 
	{
		this.mChangeListener = mChangeListener;
	}
	
	public void setCircleDescri(String descritext)
	{
		descriView.setContent(descritext);
	}
	public void setDescriDefaultView()
	{
		descriView.setDefaultView();
	}
	
	public void setCircleInfo(String mCircleStatus,String circleNumStr,String threadNumStr)
	{
		infoView.setData(mCircleStatus, circleNumStr, threadNumStr);
	}
	
	public void setCircleState(String state)
	{
		infoView.setCircleState(state);
	}
	
	public int getPageSize() 
	{
		// Returns the list size, or 0 for a null or empty list; after construction it is 2.
		return (mViewpagerDatas!=null&&mViewpagerDatas.size()>0)?mViewpagerDatas.size():0;
	}
	
	public void setGoDescriVisiable() 
	{
		infoView.visiGoDescir();
	}
	public void setGoDesicriInvisiable() 
	{
		infoView.invisiGoDesicri();
	}
	
	
	private class MyVPageChangeListener implements ViewPager.OnPageChangeListener 
	{

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			if (infoView!=null) 
			{
				
				Log.i("lwjtag", "positionOffset------->"+positionOffset);
				// Alpha = 1 - 4 * offset: 1 at rest, 0.5 at offset 0.125, 0 a quarter of the way
				// through the swipe; once the pager settles the offset is 0 again and alpha
				// returns to 1.
				infoView.setAlpha(1-4*positionOffset);
			}
			if (mChangeListener!=null) 
			{
				mChangeListener.onPageScroll(position,positionOffset,positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position)
		{
			if (mChangeListener!=null) 
			{
				// Passes on the new index, 0 for the info page and 1 for the description page.
				mChangeListener.onChanger(position);
			}
		}
	}
	
	public interface CircleViewPagerChangerListener
	{
		public void onPageScroll(int position, float positionOffset,int positinoffsetPixels);
		public void onChanger(int index);
	}
	
	/**
	 * Pages are always the same two views: instantiateItem adds the view and returns it as its own
	 * key, isViewFromObject compares identity, and destroyItem only detaches it, so the views and
	 * their content survive being off screen.
	 */
	private class CircleDetailAdapter extends PagerAdapter
	{
		private List<View> datas;
		private CircleDetailAdapter(List<View> datas) 
		{
			this.datas = datas;
		}
		@Override
		public int getCount()
		{
			return datas==null?0:datas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) 
		{
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			container.removeView(datas.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(datas.get(position));
			return (datas.get(position));
		}
	}
}

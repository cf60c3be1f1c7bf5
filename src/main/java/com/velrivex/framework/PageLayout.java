/*
 * Hosts one numbered main page in a full-size frame, with a stack of popup pages in a second frame
 * drawn above it. Subclasses create a page for a number through instantiatePage and rebuild one
 * through restorePage, and each returned page must be both an IPage and a View. The IPage calls
 * this layout receives are forwarded to mTopPage, which is the newest popup while any popup is
 * open and the main page otherwise. A stack of page numbers, plus a map of argument arrays per
 * number, lets onBack return to the previous page.
 */
package com.velrivex.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class PageLayout extends RelativeLayout implements IPage {
	protected FrameLayout mContainer;
	protected FrameLayout mPopupPageContainer;

	/**
	 * -1 means no page has been shown yet.
	 */
	protected int mCurrentPage = -1;
	protected IPage mPage = null;
	// 顶级页面，生命周期、返回键、按键和onActivityResult都发到这里
	protected IPage mTopPage = null;
	protected IPage mPopupPage = null;
	protected ArrayList<Integer> mPageStack = new ArrayList<Integer>();// 存储页面编号
	protected ArrayList<IPage> mPopupPageStack = new ArrayList<IPage>();// 存储弹出页面的栈

	/**
	 * Holds the argument array last passed to setActivePage for each page number, so restorePage
	 * can rebuild that page with the same arguments.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Object[]> mMapStackInfo = new HashMap<Integer, Object[]>();// 存储页面堆栈信息

	protected abstract IPage instantiatePage(int index);

	protected abstract IPage restorePage(int index, Object[] objs);

	public PageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public PageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public PageLayout(Context context) {
		super(context);
		initialize(context);
	}

	private void initialize(Context context) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mContainer = new FrameLayout(context);
		addView(mContainer, params);

		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mPopupPageContainer = new FrameLayout(context);
		// This frame is added second, so it draws above mContainer; it stays GONE until a popup is
		// shown.
		addView(mPopupPageContainer, params);
		mPopupPageContainer.setVisibility(View.GONE);
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	/**
	 * Rebuilds the current page number from scratch; it touches neither the page stack nor the
	 * stored arguments.
	 */
	public void refreshPage() {
		if (mPage != null) {
			mPage.onClose();
			mContainer.removeAllViews();
		}
		View pageView = (View) instantiatePage(mCurrentPage);
		if (pageView != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mContainer.addView(pageView, params);
			mPage = (IPage) pageView;
			if (mPopupPage == null)
				mTopPage = mPage;
		}
	}

	public IPage setActivePage(int index, Object[] objs) {
		return setActivePage(index, objs, true);
	}

	public IPage setActivePage(int index, Object[] objs, boolean isPushStack) {
		// Choosing the page already shown, or -1, returns the existing page without rebuilding it.
		if (index == -1 || index == mCurrentPage)
			return mPage;
		if (mPage != null) {
			mPage.onClose();
			mContainer.removeAllViews();
		}
		if (isPushStack) {
			pushToPageStack(index);
		}
		mCurrentPage = index;
		View pageView = (View) instantiatePage(index);
		if (pageView != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mContainer.addView(pageView, params);
			mPage = (IPage) pageView;
			// While a popup is open, the top page stays on the popup, so events keep going to it.
			if (mPopupPage == null)
				mTopPage = mPage;
			// Arguments are stored only when the subclass actually produced a page.
			setStackInfo(index, objs);
		}
		return mPage;
	}

	/**
	 * Looks up the stored arguments for the number and delegates to the subclass, then calls
	 * onRestore on whatever page comes back.
	 */
	protected void restorePage(int index) {
		Object[] objs = getStackInfo(index);
		IPage pg = restorePage(index, objs);
		if (pg != null) {
			pg.onRestore();
		}
	}

	/**
	 * For example, with the stack [3,5,7], the pop removes 7 and 5 is restored. With a single
	 * entry the result is false, so onBack reports the key as unhandled.
	 */
	protected boolean backToLastPage() {
		int last = popFromPageStack();
		if (last == -1) {
			return false;
		} else {
			restorePage(last);
			return true;
		}
	}

	public void popupPage(IPage page) {

		if (page == null || page == mPopupPage)
			return;
		// The main page is paused and stopped each time a popup is shown, even if other popups are
		// already open.
		if (mPage != null) {
			mPage.onPause();
			mPage.onStop();
		}
		// 关闭栈中（栈顶除外）与新页面同类型的旧弹出页面
		for (int i = mPopupPageStack.size() - 2; i >= 0; i--) {
			// The scan starts below the current top, so the top popup is never closed here even if
			// its class matches. Only the newest earlier match is removed.
			IPage oldPge = mPopupPageStack.get(i);
			if (!oldPge.getClass().getName()
					.equals(page.getClass().getName())) {
				continue;
			} else {
				oldPge.onPause();
				oldPge.onStop();
				oldPge.onClose();
				mPopupPageContainer.removeView((View) oldPge);
				mPopupPageStack.remove(oldPge);
				break;
			}
		}
		mPopupPage = page;
		mTopPage = mPopupPage;
		mPopupPageStack.add(page);
		View pageView = (View) page;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// 拦截点击，不让事件传到下层页面
		pageView.setClickable(true);
		mPopupPageContainer.addView(pageView, params);
		if (mPopupPageContainer.getVisibility() != View.VISIBLE)
			mPopupPageContainer.setVisibility(View.VISIBLE);
	}

	public void closeAllPopupPage() {
		for (int i = 0; i < mPopupPageStack.size(); i++) {
			IPage pge = mPopupPageStack.get(i);
			pge.onClose();
		}
		// The main page is resumed only if popups were open and it was not already the top page.
		if (mPopupPageStack.size() > 0) {
			if (mTopPage != mPage && mPage != null) {
				mPage.onResume();
				mPage.onStart();
			}
		}
		mPopupPageContainer.removeAllViews();
		mPopupPageStack.clear();
		mPopupPage = null;
		mTopPage = mPage;
		mPopupPageContainer.setVisibility(View.GONE);
	}

	public void closePopupPage(IPage page) {
		if (page == null)
			return;
		if (!mPopupPageStack.contains(page))
			return;
		View view = (View) page;
		page.onClose();
		mPopupPageContainer.removeView(view);
		mPopupPageStack.remove(page);
		if (mPopupPageStack.size() == 0) {
			mPopupPage = null;
			if (mTopPage != mPage && mPage != null) {
				mPage.onResume();
				mPage.onStart();
			}
			mTopPage = mPage;
			mPopupPageContainer.setVisibility(View.GONE);
		} else {
			// Closing a popup that is not the top one leaves mPopupPage and mTopPage unchanged.
			if (page == mPopupPage) {
				mTopPage = mPopupPageStack.get(mPopupPageStack.size() - 1);
				mPopupPage = mTopPage;
			}
		}
	}

	public void popPopupPage() {
		// When no popup is open, mPopupPage is null and the list does not contain it, so the
		// method returns.
		if (!mPopupPageStack.contains(mPopupPage))
			return;
		View view = (View) mPopupPage;
		mPopupPage.onClose();
		mPopupPageContainer.removeView(view);
		mPopupPageStack.remove(mPopupPage);
		if (mPopupPageStack.size() == 0) {
			mPopupPage = null;
			if (mTopPage != mPage && mPage != null) {
				mPage.onResume();
				mPage.onStart();
			}
			mTopPage = mPage;
			mPopupPageContainer.setVisibility(View.GONE);
		} else {
			mTopPage = mPopupPageStack.get(mPopupPageStack.size() - 1);
			mPopupPage = mTopPage;
		}
	}

	@Override
	public void onRestore() {
	}

	@Override
	public boolean onBack() {
		boolean isHandled = false;
		// The top page gets the first chance to handle back; only if it declines is the
		// page-number stack used.
		if (mTopPage != null) {
			isHandled = mTopPage.onBack();
		}
		if (!isHandled) {
			isHandled = backToLastPage();
		}
		return isHandled;
	}

	@Override
	public void onStop() {
		// Like the other forwarding methods below, this reaches only the top page, never the main
		// page hidden under popups.
		if (mTopPage != null) {
			mTopPage.onStop();
		}
	}

	@Override
	public void onPause() {
		if (mTopPage != null) {
			mTopPage.onPause();
		}
	}

	@Override
	public void onStart() {
		if (mTopPage != null) {
			mTopPage.onStart();
		}
	}

	@Override
	public void onResume() {
		if (mTopPage != null) {
			mTopPage.onResume();
		}
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		boolean isHandled = false;
		if (mTopPage != null) {
			isHandled = mTopPage.onActivityResult_2(requestCode, resultCode, data);
		}
		return isHandled;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		if (mTopPage != null) {
			isHandled = mTopPage.onActivityKeyDown(keyCode, event);
		}
		return isHandled;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		if (mTopPage != null) {
			isHandled = mTopPage.onActivityKeyUp(keyCode, event);
		}
		return isHandled;
	}

	@Override
	public void onClose() {
		if (mTopPage != null) {
			mTopPage.onClose();
		}
	}

	/**
	 * 删除最后一个
	 */
	public int popStackTopPage() {
		// Returns the removed number, unlike popFromPageStack, which returns the new top. An empty
		// stack gives -1.
		int size = mPageStack.size();
		int index = -1;
		if (size >= 1) {
			index = mPageStack.get(size - 1);
			mPageStack.remove(size - 1);
		}
		return index;
	}

	public int peekLastPage() {
		int size = mPageStack.size();
		int index = -1;
		// Reads the entry below the top without changing the stack; it needs at least two entries.
		if (size >= 2) {
			index = mPageStack.get(size - 2);
		}
		return index;
	}

	public void clearPageStack() {
		mPageStack.clear();
	}

	public int popFromPageStack() {
		int size = mPageStack.size();
		int index = -1;
		// The stack is never emptied here: the bottom entry always stays.
		if (size >= 2) {
			mPageStack.remove(size - 1);
			size = mPageStack.size();
			index = mPageStack.get(size - 1);
		}
		return index;
	}

	public void pushToPageStack(int index) {
		if (mPageStack.contains(index)) {// 避免同一页面重复入栈
			// indexOf gives a position, so the element is removed by position rather than by
			// value. For example, pushing 2 onto [1,2,3] gives [1,3,2].
			mPageStack.remove(mPageStack.indexOf(index));
		}
		mPageStack.add(index);
	}

	public void clearStackInfo() {
		mMapStackInfo.clear();
	}

	public Object[] getStackInfo(int index) {
		return mMapStackInfo.get(index);
	}

	public void setStackInfo(int index, Object[] infos) {
		// Replaces any earlier arguments stored for the same page number.
		mMapStackInfo.put(index, infos);
	}

}

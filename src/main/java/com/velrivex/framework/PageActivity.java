/*
 * Hosts one full-screen base page and a stack of up to five popup pages layered above it, all
 * inside one Activity. Subclasses build page views by integer id through instantiatePage and
 * restorePage. setActivePage swaps the base page and records ids on a back stack, together with
 * saved objects kept per id. popupPage and popupPageAnim push overlays, which closePopupPage
 * removes with an optional exit animation. Lifecycle, back, key and result events go to whichever
 * page is on top, and pages are started and resumed only while the activity is between onStart and
 * onStop.
 */
package com.velrivex.framework;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class PageActivity extends Activity {
	/**
	 * Id of the base page shown in mContainer; -1 means none is set yet, and -1 is also the id
	 * that setActivePage treats as "keep the current page".
	 */
	private int mCurrentPage = -1;
	protected HashMap<Integer, IPage> mPageMap = new HashMap<Integer, IPage>();
	protected FrameLayout mMainContainer;
	protected IPage mPage = null;
	/**
	 * Page that receives lifecycle and input events: the newest popup while any popup is open,
	 * otherwise mPage.
	 */
	protected IPage mTopPage = null;
	/**
	 * Newest popup, or null when no popup is open; while it is set, base-page switches leave
	 * mTopPage pointing at the popup.
	 */
	protected IPage mPopupPage = null;
	/**
	 * True only between the activity's onStart and onStop; start and resume calls to pages are
	 * skipped while it is false.
	 */
	private boolean mIsReady = false;
	/**
	 * Back stack of page ids, oldest first; an id appears at most once because pushToPageStack
	 * moves an existing id to the top.
	 */
	protected ArrayList<Integer> mPageStack = new ArrayList<Integer>();
	/**
	 * Open popups in opening order; the last element is the one drawn on top.
	 */
	protected ArrayList<IPage> mPopupPageStack = new ArrayList<IPage>();
	/**
	 * Saved objects per page id, written by setActivePage and read back by restorePage(int); a
	 * later visit to the same id overwrites the entry.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Object[]> mMapStackInfo = new HashMap<Integer, Object[]>();
	/**
	 * Overlay for popups, kept GONE while no popup is open.
	 */
	private PopupContainer mPopupPageContainer;
	private FrameLayout mContainer;
	/**
	 * Default close flag for setActivePage: when true, the new page id is pushed onto the back
	 * stack.
	 */
	protected static final boolean closeActivePage = true;

	/**以下五个静态变量，popupPageAnim获取类型时用到*/
	//右滑入右滑出动画
	public static final int RIGHT_IN_RIGHT_OUT = 1;
	//左滑入左滑出动画
	public static final int LEFT_IN_LEFT_OUT = 2;
	//下滑入下滑出动画
	public static final int BOTTOM_IN_BOTTOM_OUT = 3;
	//上滑入上滑出动画
	public static final int TOP_IN_TOP_OUT = 4;
	
	//渐现渐隐动画
	public static final int ALPHA_IN_ALPHA_OUT = 5;
	
	/**
	 * Builds two full-screen layers in one FrameLayout; the popup layer is added second, so it
	 * draws above the page layer and gets touches first. It starts hidden.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FrameLayout.LayoutParams params0 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mMainContainer = new FrameLayout(this);
		setContentView(mMainContainer, params0);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mContainer = new FrameLayout(this);
		mMainContainer.addView(mContainer, params);
		
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mPopupPageContainer = new PopupContainer(this);
		mMainContainer.addView(mPopupPageContainer, params1);
		
		mPopupPageContainer.setVisibility(View.GONE);
	}
	
	public int getCurrentPage() {
		return mCurrentPage;
	}

	/**
	 * Recreates the current page id in place and closes the old view first, using the same
	 * lifecycle rules as setActivePage. The back stack and the stored saved objects are left as
	 * they are.
	 */
	public void refreshPage() {
		if (mPage != null) {
			if (mPage == mTopPage && mIsReady) {
				mPage.onPause();
				mPage.onStop();
			}
			mPage.onClose();
			mContainer.removeAllViews();
		}
		View actView = (View) instantiatePage(mCurrentPage);
		if (actView != null) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			mContainer.addView(actView, params);
			mPage = (IPage) actView;
			if (mPopupPage == null) {
				mTopPage = mPage;
			}
			if (mPage == mTopPage && mIsReady) {
				mPage.onStart();
				mPage.onResume();
			}
		}
	}

	/**
	 * Uses the default flag, so the new id is pushed onto the back stack.
	 */
	public IPage setActivePage(int page, Object[] saveObjs) {
		return setActivePage(page, saveObjs, closeActivePage);
	}

	/**
	 * The old page is paused and stopped only if it was on top and the activity is started; it is
	 * then removed and closed. The new page is built, shown and started under the same condition.
	 * Asking for -1 or the current id returns the current page and stores nothing. With close
	 * false the id is not pushed, so back navigation will not return to it.
	 */
	public IPage setActivePage(int page, Object[] saveObjs, boolean close) {
		IPage actPage;

		if (page == -1 || page == mCurrentPage) {
			actPage = mPage;
			return actPage;
		}

		if (mPage != null) {
			if (mPage == mTopPage && mIsReady) {
				mPage.onPause();
				mPage.onStop();
			}

			mContainer.removeAllViews();
			
			mPage.onClose();
		}

		if (close) {
			pushToPageStack(page);
		}

		// Set before instantiatePage so the subclass can read the new id through getCurrentPage.
		mCurrentPage = page;
		View actView = (View) instantiatePage(page);

		if (actView != null) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			mContainer.addView(actView, params);

			mPage = (IPage) actView;

			// While a popup covers the screen, the new base page stays behind it and is not
			// started; closing the last popup starts it later.
			if (mPopupPage == null) {
				mTopPage = mPage;
			}

			if (mPage == mTopPage && mIsReady) {
				mPage.onStart();
				mPage.onResume();
			}
			// Stored only when a view was created; restorePage(int) hands these objects back when
			// navigation returns to this id.
			setStackInfo(page, saveObjs);
		}

		actPage = mPage;
		return actPage;
	}

	protected abstract IPage instantiatePage(int page);

	protected abstract IPage restorePage(int page, Object[] saveObjs);

	/**
	 * Rebuilds a page from the back stack with the objects saved for its id, then calls the page's
	 * onRestore. The subclass's restorePage must return a non-null page.
	 */
	protected void restorePage(int page) {
		Object[] saveObjs = this.getStackInfo(page);
		IPage retPage = restorePage(page, saveObjs);
		retPage.onRestore();
	}

	/**
	 * Goes back one step: the top popup is closed first, otherwise the previous page id comes from
	 * the back stack. Returns false only when no popup is open and the stack holds fewer than two
	 * ids.
	 */
	protected boolean backToLastPage() {
		if (mPopupPage != null) {
			popPopupPage();
			return true;
		}

		int page = popFromPageStack();
		if (page == -1) {
			return false;
		} else {
			restorePage(page);
			return true;
		}
	}

	public void clearActivePage() {

	}

	/**
	 * No entry animation and no exit tag, so this popup closes at once when closed.
	 */
	public void popupPage(IPage page) {
		popupPage(page, false);
	}

	/**
	 * The current top page is paused and stopped, and the new popup becomes top, started once the
	 * activity is started. With anim it slides in from the right over 300 ms and is tagged Boolean
	 * true. That tag makes closePopupPage slide it out to the right and lets the swipe gesture
	 * dismiss it.
	 */
	public void popupPage(IPage page, boolean anim) {
		if (page == null || page == mPopupPage) {
			return;
		}

		if (mTopPage != null) {
			mTopPage.onPause();
			mTopPage.onStop();
		}

		// Caps open popups at five: opening a sixth closes and removes the popup at index 0, which
		// leaves five.
		if (mPopupPageStack.size() >= 5) {
			IPage temp = mPopupPageStack.get(0);

			temp.onPause();
			temp.onStop();
			temp.onClose();
			mPopupPageStack.remove(temp);
			mPopupPageContainer.removeView((View) temp);
		}

		mPopupPage = page;
		mTopPage = mPopupPage;
		if (mIsReady) {
			mTopPage.onStart();
			mTopPage.onResume();
		}

		mPopupPageStack.add(page);

		final View view = (View) page;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		view.setClickable(true);

		if (anim) {
			// Hidden until the animation starts; fill-before applies the first frame, fully off to
			// the right, before the animation runs.
			view.setVisibility(View.INVISIBLE);

			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setFillAfter(false);
			animation.setFillBefore(true);
			animation.setDuration(300);
			animation.setInterpolator(new DecelerateInterpolator());
			view.startAnimation(animation);

			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
					view.setVisibility(View.VISIBLE);
				}
			});

			view.setTag(Boolean.valueOf(true));
		}

		mPopupPageContainer.addView(view, params);

		if (mPopupPageContainer.getVisibility() != View.VISIBLE) {
			mPopupPageContainer.setVisibility(View.VISIBLE);
		}
	}
	
	/**弹出页面加动画
	 * @param page  弹出的页面
	 * @param mode  取值 PageActivity.RIGHT_IN_RIGHT_OUT 等
	 */
	public void popupPageAnim(IPage page, int mode ){
		// Maps a mode constant to a pair of animation resources; an unknown mode falls back to
		// popupPage with the built-in slide from the right.
		Animation openAnim = null;
		Animation closeAnim = null;
		switch (mode) {
		case RIGHT_IN_RIGHT_OUT:
			openAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animated_slide_right_in);
			closeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animated_slide_right_out);
			break;
			
		case LEFT_IN_LEFT_OUT:
			openAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animated_slide_left_in);
			closeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animated_slide_left_out);
			break;
			
		case BOTTOM_IN_BOTTOM_OUT:
			openAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animated_slide_bottom_in);
			closeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animated_slide_bottom_out);
			break;
			
		case TOP_IN_TOP_OUT:
			openAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animated_slide_top_in);
			closeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animated_slide_top_out);
			break;
			
		case ALPHA_IN_ALPHA_OUT:
			openAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_alpha_in);
			closeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_alpha_out);
			break;

		default:
			break;
		}
		if (openAnim != null && closeAnim != null) {
			popupPageAnim(page, openAnim, closeAnim);
		} else {
			popupPage(page, true);
		}
	}
	
	/**弹出页面加动画
	 * @param page  弹出的页面
	 * @param openAnim  打开当前页面的动画(兼容sdk11以下则为android.view.animation.Animation,兼容sdk11以上则为android.animation.Animator)
	 * @param closeAnim 关闭当前页面的动画(兼容sdk11以下则为android.view.animation.Animation,兼容sdk11以上则为android.animation.Animator)
	 */
	public void popupPageAnim(IPage page, Object openAnim, Object closeAnim) {
		// Uses the same stacking and lifecycle steps as popupPage; only the animation handling
		// differs.
		if (page == null || page == mPopupPage) {
			return;
		}

		if (mTopPage != null) {
			mTopPage.onPause();
			mTopPage.onStop();
		}

		if (mPopupPageStack.size() >= 5) {
			IPage temp = mPopupPageStack.get(0);

			temp.onPause();
			temp.onStop();
			temp.onClose();
			mPopupPageStack.remove(temp);
			mPopupPageContainer.removeView((View) temp);
		}

		mPopupPage = page;
		mTopPage = mPopupPage;
		if (mIsReady) {
			mTopPage.onStart();
			mTopPage.onResume();
		}

		mPopupPageStack.add(page);

		final View view = (View) page;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		view.setClickable(true);
		
		// The view is set VISIBLE when the open animation ends, and any type other than Animation
		// or Animator is ignored. When openAnim is null, no tag is set, so the popup later closes
		// at once even if closeAnim was given.
		if (openAnim != null) {
			try {
				if (openAnim instanceof Animation) {
					Animation animation = (Animation) openAnim;
					animation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							view.setVisibility(View.VISIBLE);
						}
					});
					view.startAnimation(animation);
				} else if (openAnim instanceof Animator) {
					Animator animator = (Animator) openAnim;
					animator.addListener(new Animator.AnimatorListener() {
						
						@Override
						public void onAnimationStart(Animator animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animator animation) {
						}
						
						@Override
						public void onAnimationEnd(Animator animation) {
							view.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onAnimationCancel(Animator animation) {
						}
					});
					animator.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The tag tells closePopupPage how to animate: the given close animation, or Boolean
			// true for the built-in slide when only an open animation was supplied.
			if (closeAnim != null) {
				view.setTag(closeAnim);
			} else {
				view.setTag(Boolean.valueOf(true));
			}
		}

		mPopupPageContainer.addView(view, params);

		if (mPopupPageContainer.getVisibility() != View.VISIBLE) {
			mPopupPageContainer.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Closes every popup at once without animation; only the top popup is paused and stopped
	 * before onClose. The base page is started and resumed again if popups were covering it and
	 * the activity is started.
	 */
	public void closeAllPopupPage() {
		if (mPopupPage != null) {
			mPopupPage.onPause();
			mPopupPage.onStop();
		}

		for (int i = 0; i < mPopupPageStack.size(); i++) {
			IPage page = mPopupPageStack.get(i);
			page.onClose();
		}

		if (mPopupPageStack.size() > 0 && mTopPage != mPage && mPage != null && mIsReady) {
			mPage.onStart();
			mPage.onResume();
		}

		mPopupPageContainer.removeAllViews();
		mPopupPageStack.clear();
		mPopupPage = null;
		mTopPage = mPage;

		mPopupPageContainer.setVisibility(View.GONE);
	}

	/**
	 * The exit animation comes from the page's tag. Boolean true gives a 300 ms slide to the
	 * right, an Animation or Animator is played as given, and anything else closes at once. Pages
	 * not in the popup stack are ignored, so a second call during the animation does nothing.
	 */
	public void closePopupPage(final IPage page) {
		if (page == null || !mPopupPageStack.contains(page)) {
			return;
		}

		final View view = (View) page;
		Object tag = view.getTag();
		// Removed before the animation so that closePopupPageNoAnim sees only the remaining popups
		// when it picks the new top.
		mPopupPageStack.remove(page);

		if (tag != null && tag instanceof Boolean && ((Boolean) tag).booleanValue() == true) {
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setFillAfter(false);
			animation.setFillBefore(false);
			animation.setDuration(300);
			animation.setInterpolator(new DecelerateInterpolator());
			view.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					closePopupPageNoAnim(page);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
				}
			});
		} else {
			if (tag != null && (tag instanceof Animation || tag instanceof Animator)) {
				try {
					if (tag instanceof Animation) {
						Animation animation = (Animation) tag;
						animation.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								closePopupPageNoAnim(page);
							}
						});
						view.startAnimation(animation);
					} else {
						Animator animator = (Animator) tag;
						animator.addListener(new Animator.AnimatorListener() {
							
							@Override
							public void onAnimationStart(Animator animation) {
							}
							
							@Override
							public void onAnimationRepeat(Animator animation) {
							}
							
							@Override
							public void onAnimationEnd(Animator animation) {
								closePopupPageNoAnim(page);
							}
							
							@Override
							public void onAnimationCancel(Animator animation) {
							}
						});
						animator.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				closePopupPageNoAnim(page);
			}
		}

	}
	
	/**
	 * Stops the page if it is the top popup, then closes it and detaches its view. With no popups
	 * left, the base page becomes top again and the container is hidden. Otherwise, if the closed
	 * page was on top, the last remaining popup becomes top and is started and resumed.
	 */
	public void closePopupPageNoAnim(IPage page) {
		if (page == null) {
			return;
		}
		View view = (View) page;
		if (page == mPopupPage) {
			page.onPause();
			page.onStop();
		}

		page.onClose();
		view.clearAnimation();
		mPopupPageContainer.removeView(view);

		if (mPopupPageStack.size() == 0) {
			mPopupPage = null;

			if (mTopPage != mPage && mPage != null && mIsReady) {
				mPage.onStart();
				mPage.onResume();
			}

			mTopPage = mPage;

			mPopupPageContainer.setVisibility(View.GONE);

		} else if (page == mPopupPage) {
			mTopPage = mPopupPageStack.get(mPopupPageStack.size() - 1);
			mPopupPage = mTopPage;
			mPopupPage.onStart();
			mPopupPage.onResume();
		}
	}

	/**
	 * While an exit animation runs, the page is already out of the stack but is still mPopupPage.
	 * A repeated back press therefore lands here, fails the contains check and does nothing.
	 */
	public void popPopupPage() {
		if (mPopupPageStack.contains(mPopupPage)) {
			this.closePopupPage(mPopupPage);
		}
	}

	/**
	 * Activity lifecycle calls are forwarded only to the top page, so covered pages stay paused.
	 */
	@Override
	protected void onResume() {
		if (mTopPage != null) {
			mTopPage.onResume();
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mTopPage != null) {
			mTopPage.onPause();
		}

		super.onPause();
	}

	/**
	 * The ready flag turns on here and off in onStop, which brackets the period in which new pages
	 * are started and resumed.
	 */
	@Override
	protected void onStart() {
		mIsReady = true;
		if (mTopPage != null) {
			mTopPage.onStart();
		}

		super.onStart();
	}
	
	@Override
	protected void onStop() {
		if (mTopPage != null) {
			mTopPage.onStop();
		}
		mIsReady = false;

		super.onStop();
	}

	/**
	 * Only the top page is closed here; the back stack and the saved objects are then cleared.
	 */
	@Override
	protected void onDestroy() {
		if (mTopPage != null) {
			mTopPage.onClose();
		}

		clearPageStack();
		clearStackInfo();

		super.onDestroy();
	}

	/**
	 * The top page gets the first chance to consume back. Popups and then the page stack are
	 * unwound, and the default Activity handling runs only when neither has anything left.
	 */
	@Override
	public void onBackPressed() {
		boolean processed = false;
		if (mTopPage != null) {
			processed = mTopPage.onBack();
		}

		if (!processed && !backToLastPage()) {
			super.onBackPressed();
		}
	}

	/**
	 * The superclass handles the result only when the top page's onActivityResult_2 returns false.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean processed = false;
		if (mTopPage != null) {
			processed = mTopPage.onActivityResult_2(requestCode, resultCode, data);
		}

		if (!processed) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mTopPage != null) {
			if (true == mTopPage.onActivityKeyDown(keyCode, event)) {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * While any page is shown, key-up events for the listed key codes are consumed even if the
	 * page did not handle them.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mTopPage != null) {
			if (true == mTopPage.onActivityKeyUp(keyCode, event)) {
				return true;
			}

			//有页面时屏蔽以下按键的抬起事件
			if (keyCode == 168 || keyCode == 169 || keyCode == 256 || keyCode == 261) {
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Popup layer that watches touches on their way to popup views to detect a quick swipe to the
	 * right.
	 */
	private class PopupContainer extends FrameLayout {

		public PopupContainer(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public PopupContainer(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public PopupContainer(Context context) {
			super(context);
		}

		/**
		 * Set once a swipe has triggered back, so the rest of that gesture stays intercepted and
		 * the child never sees the release as a tap.
		 */
		private boolean mIsBack = false;
		private long mTimePre = 0;
		private PointF mPtPre = new PointF();

		// 快速右滑时触发返回
		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();

			if (action == MotionEvent.ACTION_DOWN) {
				mIsBack = false;
				mPtPre.x = x;
				mPtPre.y = y;
				mTimePre = System.currentTimeMillis();
			} else if (action == MotionEvent.ACTION_MOVE) {
				float offsetx = x - mPtPre.x;
				float offsety = y - mPtPre.y;
				// A swipe counts when, within 100 ms of touch-down, the finger has moved right by
				// more than Utils.getRealPixel2(100) and vertically by less than that.
				if (offsetx > Utils.getRealPixel2(100) && Math.abs(offsety) < Utils.getRealPixel2(100)) {
					if (System.currentTimeMillis() - mTimePre < 100) {
						if (mPopupPage == mTopPage) {
							View view = (View) mPopupPage;
							Object tag = view.getTag();
							// Only popups tagged Boolean true, which use the built-in slide, can
							// be dismissed by swiping.
							if (tag != null && tag instanceof Boolean && ((Boolean) tag).booleanValue() == true) {
								Handler handler = new Handler();
								// Back runs 100 ms later through a Handler on the current thread.
								// Returning true sends the child ACTION_CANCEL and routes the rest
								// of the gesture to this container.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										PageActivity.this.onBackPressed();
									}
								}, 100);

								mIsBack = true;
								return true;
							}
						}
					}
				}
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				if (mIsBack) {
					return true;
				}
			}

			return super.onInterceptTouchEvent(event);
		}

	}

	/* Begin:下面是对pageStack不同的管理方式的处理 */
	public int popStackTopPage() {
		// Removes and returns the top id itself, or -1 when the stack is empty.
		int len = mPageStack.size();
		if (len < 1) {
			return -1;
		}
		int popPage = mPageStack.get(len - 1);
		mPageStack.remove(len - 1);
		return popPage;
	}

	public int peekLastPage() {
		// Returns the id just below the top without changing the stack, e.g. [1,4,7] gives 4; with
		// fewer than two ids it returns -1.
		int len = mPageStack.size();
		if (len < 2) {
			return -1;
		} else {
			return mPageStack.get(len - 2);
		}
	}

	public void clearPageStack() {
		mPageStack.clear();
	}

	// 点击回退按钮的时候触发
	public int popFromPageStack() {
		// Drops the current id and returns the new top, which stays on the stack: [1,4,7] becomes
		// [1,4] and returns 4. With fewer than two ids nothing changes and -1 is returned, so the
		// first page is never popped.
		int len = mPageStack.size();
		if (len < 2) {
			return -1;
		} else {
			mPageStack.remove(len - 1);
			len = mPageStack.size();
			return mPageStack.get(len - 1);
		}
	}

	// 切换到新的page的时候触发
	public void pushToPageStack(int page) {
		// Moves an existing id to the top instead of duplicating it: pushing 4 onto [1,4,7] gives
		// [1,7,4].
		if (mPageStack.contains(page)) {
			// indexOf is needed because remove(int) removes by position; passing the id directly
			// would drop whatever sits at that index.
			mPageStack.remove(mPageStack.indexOf(page));
		}
		mPageStack.add(page);
	}

	/* End:对pageStack不同的管理方式的处理 */

	/* 关于stackinfo的处理 */
	public void clearStackInfo() {
		mMapStackInfo.clear();
	}

	public Object[] getStackInfo(int page) {
		// Returns null for ids never stored, and setActivePage may itself have stored a null
		// array.
		return mMapStackInfo.get(page);
	}

	public void setStackInfo(int page, Object[] saveObjs) {
		mMapStackInfo.put(page, saveObjs);
	}
}

/*
 * Builds a grey full-size page with a vertical list that fills the height left by a fixed bottom
 * strip, which starts hidden. Every scroll of the list checks its on-screen rows, starting
 * animated cover images near the top of the list and stopping those farther away. Callers attach
 * the adapter, show or hide the bottom strip, and can lock vertical scrolling through the list's
 * layout manager. Each constructor runs the same setup, which lays out the views before the scroll
 * listener is added, because the listener reads the list and its layout manager.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.velrivex.utils.Utils;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.framework.BasePage;
import cn.garmevio.res.ResourceIds;

public class NotePage extends BasePage {

	private static int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
	private static int wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;

	private LoadMoreRecyclerView recycleView;
	private CustomLayoutManager layoutManager;
	private RelativeLayout bottomView;

	public NotePage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public NotePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NotePage(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		buildLayout(context);
		addScrollListener(context);
	}

	private void buildLayout(Context context) {
//		设置背景色
		setBackgroundColor(0xfff0f0f0);
//		RelativeLayout 布局
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(matchParent, matchParent);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		addView(linearLayout, params);

//	recycleview
		LinearLayout.LayoutParams recyParams = new LinearLayout.LayoutParams(matchParent, wrapContent);
		// The height is wrap_content, but weight 1 makes the list take all the vertical space the
		// fixed-height bottom strip leaves, so the strip stays pinned below it.
		recyParams.weight = 1f;
		recycleView = new LoadMoreRecyclerView(context);
		recycleView.setIsNormalPro(false);
		((SimpleItemAnimator) recycleView.getItemAnimator()).setSupportsChangeAnimations(false);
		// Item animations are turned off altogether, so adapter updates redraw rows in place.
		recycleView.setItemAnimator(null);

		layoutManager = new CustomLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recycleView.setLayoutManager(layoutManager);
		linearLayout.addView(recycleView, recyParams);

//	底部视图
		bottomView = new RelativeLayout(context);
		bottomView.setBackgroundColor(0xfff0f0f0);
		bottomView.setVisibility(View.GONE);
		LinearLayout.LayoutParams bView = new LinearLayout.LayoutParams(matchParent,Utils.getRealPixel(98));
		bView.gravity= Gravity.BOTTOM;
		linearLayout.addView(bottomView,bView);

	}

	/**
	 * visibleItemCount is the last visible position minus the first, plus one, and child i is read
	 * as the i-th attached view. A row whose top lies within 400 pixels on either side of the list
	 * top plays its GIF cover: a top of -150 starts it and a top of 650 stops it. Drawables that
	 * are not GIFs are left alone.
	 */
	private void updateGifPlayback(RecyclerView recyclerView, int visibleItemCount) {
		if (visibleItemCount > 0) {
			for (int i = 0; i < visibleItemCount; i++) {
				try {
					LinearLayout itemLayout = (LinearLayout) recyclerView.getChildAt(i);
					ImageView iv = (ImageView) itemLayout.findViewById(ResourceIds.Id.cover_image);
					Drawable d = iv.getDrawable();
					if (itemLayout.getTop() > -400 && itemLayout.getTop() < 400) {
						if (d instanceof GifDrawable) {
							((GifDrawable) d).start();
						}
					} else {
						if (d instanceof GifDrawable) {
							((GifDrawable) d).stop();
						}
					}
				} catch (Exception e) {
					// A child that is not a LinearLayout or has no cover image fails here; the
					// error is logged and the loop goes on to the next row.
					e.printStackTrace();
				}
			}
		}
	}

	private void addScrollListener(final Context context) {
		recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				updateGifPlayback(recyclerView,
						layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() + 1);
			}
		});
	}



	public void setAdapter(final NoteAdapter adapter){
		recycleView.setAdapter(adapter);
	}

	public LoadMoreRecyclerView getRecyleView(){
		return recycleView;
	}

	public void setRecycleViewScrollable(boolean scrollable) {
		layoutManager.setScrollable(scrollable);
	}


	public class CustomLayoutManager extends LinearLayoutManager {

		private boolean scrollable = true;

		public CustomLayoutManager(Context context) {
			super(context);
		}

		public void setScrollable(boolean scrollable) {
			this.scrollable = scrollable;
		}

		/**
		 * While scrollable is false, the list reports that it cannot scroll vertically, which
		 * blocks vertical drags.
		 */
		@Override
		public boolean canScrollVertically() {
			return scrollable && super.canScrollVertically();
		}
	}
	public void setBottomVisibility(boolean temp){
		bottomView.setVisibility(temp ? View.VISIBLE : View.GONE);
	}
}

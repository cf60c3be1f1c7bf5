/*
 * Pages a ViewPager through images, creating one PhotoItemView per page. A page shows a local file
 * directly, or first downloads its URL through one shared DnImg. The listener hears when a page is
 * built, selected or removed; selection comes from a page-change listener added to the pager in
 * the constructor. mItems tracks live pages so a late download only reaches a page still shown,
 * and release clears those pages and stops all downloads.
 */
package com.velrivex.common.friendpage.photoview;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.photoview.PhotoItemView;

import com.velrivex.utils.dn.DnImg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 看大图（ImageBroser）的分页：每页一个 PhotoItemView；一项是本地文件或网址（网址先下载到缓存），
 * 也可以是 {小图, 大图} 两个地址，取大图。
 */
public class PhotoPagerAdapter extends PagerAdapter {
	private List<Object> mData = new ArrayList<Object>();
	private ArrayList<PhotoItemView> mItems = new ArrayList<PhotoItemView>();
	private PhotoPagerAdapterListener mListener;
	private DnImg mDnImg = new DnImg();
	/**
	 * The larger of the two is passed as the size argument of every download.
	 */
	private int mWidth, mHeight;

	public interface PhotoPagerAdapterListener {
		void onInstantiate(PhotoItemView item, Object data, int position);

		void onPageSelected(Object data, int position);

		void onPageRemoved(Object data, int position);
	}

	public PhotoPagerAdapter(ViewPager pager, int width, int height) {
		mWidth = width;
		mHeight = height;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The bounds check covers a selection reported after setData has shrunk the list.
				if (mListener != null && position < mData.size()) {
					mListener.onPageSelected(mData.get(position), position);
				}
			}
		});
	}

	public void setListener(PhotoPagerAdapterListener l) {
		mListener = l;
	}

	public void setData(List<Object> data) {
		// The list is stored as given, not copied. Changes to it take effect only after setData is
		// called again, which also notifies.
		mData = data != null ? data : new ArrayList<Object>();
		notifyDataSetChanged();
	}

	public void release() {
		for (PhotoItemView item : mItems) {
			item.clear();
		}
		mItems.clear();
		mDnImg.stopAll();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final PhotoItemView item = new PhotoItemView(container.getContext());
		container.addView(item, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mItems.add(item);
		Object data = mData.get(position);
		// A String[] uses its last element, so {small, large} gives the large address. Any other
		// value is turned into a string with String.valueOf.
		String src = data instanceof String[] ? ((String[]) data)[((String[]) data).length - 1] : String.valueOf(data);
		// A path that exists on disk is shown at once; anything else is treated as a URL to
		// download.
		if (new File(src).exists()) {
			item.setImage(src);
		} else {
			mDnImg.dnImg(src, Math.max(mWidth, mHeight), new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String url, int downloadedSize, int totalSize) {
				}

				@Override
				public void onFinish(String url, String file, android.graphics.Bitmap bmp) {
					// A page destroyed or released before its download ends is no longer in
					// mItems, so the finished file is dropped.
					if (file != null && mItems.contains(item)) {
						item.setImage(file);
					}
				}
			});
		}
		if (mListener != null) {
			mListener.onInstantiate(item, data, position);
		}
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		PhotoItemView item = (PhotoItemView) object;
		container.removeView(item);
		item.clear();
		mItems.remove(item);
		// Same bounds check as for selection, because the list may have changed before the page is
		// torn down.
		if (mListener != null && position < mData.size()) {
			mListener.onPageRemoved(mData.get(position), position);
		}
	}
}

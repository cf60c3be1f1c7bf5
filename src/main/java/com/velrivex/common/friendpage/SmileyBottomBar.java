/*
 * Builds a horizontally scrolling strip of tab icons and keeps one of them highlighted. Either
 * setData variant fills the inner row. Each tab's click handler reports its index to the listener
 * and then calls setItemSelect, which recolours every child so only the chosen one stays
 * highlighted. The bundle variant shows a packaged resource when an id is set, and otherwise loads
 * the icon through the image loader.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;

import java.util.List;

public class SmileyBottomBar extends LinearLayout{
	private Context mContext;
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLayout;
	public SmileyBottomBar(Context context) {
		this(context, null);
	}

	public SmileyBottomBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SmileyBottomBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * A HorizontalScrollView holds a single child, so all tabs go into the inner row mLayout
	 * rather than into this view.
	 */
	private void init(Context context){
		mContext = context;
		setOrientation(LinearLayout.HORIZONTAL);
		mHorizontalScrollView = new HorizontalScrollView(context);
		mHorizontalScrollView.setHorizontalScrollBarEnabled(false);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mHorizontalScrollView, lp);
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLayout.setGravity(Gravity.LEFT);
		mLayout.setBackgroundColor(Color.WHITE);
		LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mHorizontalScrollView.addView(mLayout, lp1);
	}
	/**
	 * Appends one tab 200 units wide for each list entry, after any tabs already present; the
	 * first tab appended starts highlighted.
	 */
	public void setData(List<String> lists){
		for(int i = 0;i < lists.size();i ++){
			final int index  = i;
			final ImageView child = new ImageView(mContext);
			child.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LayoutParams(Utils.getRealPixel(200), LayoutParams.WRAP_CONTENT);
			child.setBackgroundColor(Color.WHITE);
			mLayout.addView(child, lp);
			
			// index is captured on each pass, so each tab reports its own position. The listener
			// hears the click before the highlight moves.
			child.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.onImageClick(v, index);
					}
					setItemSelect(index);
				}
			});
			if(i==0){
				child.setBackgroundColor(0xffeaeaea);
			}
		}
	}
	
	public void setData(PageDataInfo.SmileyInfo info, ListViewImgLoader dnImg){
		if(info == null || info.SmileyInfos == null) return;
		// Tabs are built from every second entry, so the count rounds up: 5 entries give (5+1)/2 =
		// 3 tabs, taken from entries 0, 2 and 4.
		int size = (info.SmileyInfos.size()+1)/2;
		for(int i = 0;i < size;i ++){
			final int index  = i;
			final ImageView child = new ImageView(mContext);
			child.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LayoutParams(Utils.getRealPixel(88), Utils.getRealPixel(88));
			mLayout.addView(child, lp);
			
			child.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.onImageClick(v, index);
					}
					setItemSelect(index);
				}
			});
			if(i==0){
				child.setBackgroundColor(0xffeaeaea);
			}
			// A non-zero bottomIconId shows a packaged resource at once. Otherwise the icon is
			// loaded by URL, and the tab stays empty until onFinish delivers a non-null bitmap.
			if(info.SmileyInfos.get(i*2).bottomIconId != 0)
				child.setImageResource(info.SmileyInfos.get(i*2).bottomIconId);
			else
				dnImg.loadImage(child.hashCode(), info.SmileyInfos.get(i*2).bottomIcon, 40, new DnImg.OnDnImgListener(){
					@Override
					public void onProgress(String url, int downloadedSize,
							int totalSize) {
					}
					@Override
					public void onFinish(String url, String file, Bitmap bmp) {
						if(bmp != null){
							child.setImageBitmap(bmp);
						}
					}
				});
		}
	}
	
	/**
	 * Gives the matching child the highlight colour and every other child white, so an index
	 * outside 0..childCount-1 leaves all tabs white. Exceptions are printed and swallowed.
	 */
	public void setItemSelect(int index){
		try {
			int childCount = mLayout.getChildCount();
			for(int i = 0;i < childCount;i ++){
				View view = mLayout.getChildAt(i);
				if(i == index){
					view.setBackgroundColor(0xffeaeaea);
				}else{
					view.setBackgroundColor(Color.WHITE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Optional; when it is null, clicks still move the highlight.
	 */
	private OnImageClickListener listener;
	public void setOnImageClickListener(OnImageClickListener l){
		listener = l;
	}
	public interface OnImageClickListener{
		public void onImageClick(View v, int position);
	}

}

/*
 * Supplies ListView rows for a list of CityInfo, one row per element. getView reuses a recycled
 * row when one is given, otherwise builds a new CityItem, and then binds the element at that
 * position through setData. Each row shows the location name and shows a right arrow only when the
 * city has child entries. The adapter keeps the caller's list itself, not a copy, so changes to
 * that list appear after notifyDataSetChanged.
 */
package com.gardenix.common.mypage;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.utils.Utils;

import java.util.List;

public class CityListAdapter extends BaseAdapter {
	
	public static final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
	public static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	
	private Context mContext;
	private List<PageDataInfo.CityInfo> mCitys;
	/**
	 * Stores the list reference directly, and getCount reads its current size on every call.
	 */
	public CityListAdapter(Context context, List<PageDataInfo.CityInfo> datas) {
		this.mContext = context;
		this.mCitys = datas;
	}
	@Override
	public int getCount() {
		return mCitys.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Recycled rows come from this adapter's own getView, so the cast below holds for them.
		if(convertView == null) {
			convertView = new CityItem(mContext);
		} 
		
		CityItem item = (CityItem) convertView;
		
		item.setData(mCitys.get(position));
		
		return convertView;
		
	}
	
	/**
	 * A row is an 88-scaled-pixel horizontal strip holding the name, a spacer and an arrow,
	 * followed by a 1-pixel divider inset 30 scaled pixels.
	 */
	class CityItem extends LinearLayout {
		
		private LinearLayout llayout;
		private TextView tvName, tvNone, tvLine;
		private ImageView ivRight;
		public CityItem(Context context) {
			super(context);
			initView(context);
		}
		
		private void initView(Context context) {
			
			setOrientation(LinearLayout.VERTICAL);
			
			llayout = new LinearLayout(context);
			LinearLayout.LayoutParams llayoutParams = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(88));
			llayout.setOrientation(LinearLayout.HORIZONTAL);
			llayout.setGravity(Gravity.CENTER_VERTICAL);
			llayout.setLayoutParams(llayoutParams);
			
			tvName = new TextView(context);
			LinearLayout.LayoutParams tvNameParams = new LinearLayout.LayoutParams(WC, WC);
			tvNameParams.leftMargin = Utils.getRealPixel(30);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
			tvName.setTextColor(0xff000000);
			llayout.addView(tvName,tvNameParams);
			
			tvNone = new TextView(context);
			// Empty spacer with weight 1 that pushes the arrow to the right edge.
			LinearLayout.LayoutParams tvNoneParams = new LinearLayout.LayoutParams(0, WC);
			tvNoneParams.weight=1;
			llayout.addView(tvNone, tvNoneParams);
			
			ivRight = new ImageView(context);
			LinearLayout.LayoutParams ivRightParams = new LinearLayout.LayoutParams(WC, WC);
			ivRightParams.rightMargin = Utils.getRealPixel(30);
			ivRight.setImageResource(R.drawable.mypage_right_icon);
			// The arrow starts hidden, and setData decides it for each bound city.
			ivRight.setVisibility(View.GONE);
			llayout.addView(ivRight,ivRightParams);
			
			addView(llayout);
			
			tvLine = new TextView(context);
			LinearLayout.LayoutParams tvlineParams = new LinearLayout.LayoutParams(MP, 1);
			tvlineParams.leftMargin = Utils.getRealPixel(30);
			tvLine.setBackgroundResource(R.drawable.mypage_vertival_line);
			addView(tvLine, tvlineParams);
		}
		
		/**
		 * Both visibility branches are set explicitly, because a recycled row may still show the
		 * arrow from its previous city. A null city leaves the row's previous name and arrow
		 * unchanged.
		 */
		public void setData(PageDataInfo.CityInfo city) {
			if(city != null) {
				tvName.setText(city.locationName);
				// The arrow shows only when childs is non-null and has at least one entry.
				if(city.childs == null || city.childs.size() <= 0) {
					ivRight.setVisibility(View.GONE);
				} else {
					ivRight.setVisibility(View.VISIBLE);
				}
			}
		}
	}

}

/*
 * Adapts a list of CityInfo entries for a list view, one row per entry. Each row is a CityItem
 * built in code: the location name, a flexible spacer, an arrow icon shown only when the entry has
 * child locations, and an indented divider line. getView reuses the recycled view it is given and
 * rebinds it with setData.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

import java.util.List;

/**
 * 城市列表数据适配器
 */
public class CityListAdapter extends BaseAdapter {
	public static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	public static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private List<PageDataInfo.CityInfo> mCitys;
	private Context mContext;

	public CityListAdapter(Context context, List<PageDataInfo.CityInfo> citys) {
		mContext = context;
		mCitys = citys;
	}

	@Override
	public int getCount() {
		// The row count comes straight from the list passed to the constructor, so the list must
		// not be null.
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
		// A new CityItem is built only when there is no recycled view. Because this adapter only
		// ever creates CityItem rows, the cast below holds for views it hands back.
		if (convertView == null) {
			convertView = new CityItem(mContext);
		}
		CityItem item = (CityItem) convertView;
		item.setData(mCitys.get(position));
		return convertView;
	}

	class CityItem extends LinearLayout {
		private LinearLayout llayout;
		private TextView tvName;
		private TextView tvNone;
		private ImageView ivRight;
		//中间的线
		private TextView tvLine;

		public CityItem(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			//整体是线性布局
			this.setOrientation(LinearLayout.VERTICAL);

			//内容行分三段
			llayout = new LinearLayout(context);
			// Fixed row height of 88, scaled through Utils.getRealPixel.
			LayoutParams p = new LayoutParams(MP, Utils.getRealPixel(88));
			llayout.setOrientation(LinearLayout.HORIZONTAL);
			llayout.setGravity(Gravity.CENTER_VERTICAL);
			llayout.setLayoutParams(p);
			{
				//文字
				tvName = new TextView(context);
				LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(WC, WC);
				p1.leftMargin = Utils.getRealPixel(30);
				tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				tvName.setTextColor(0xff000000);
				llayout.addView(tvName, p1);
				//占位
				tvNone = new TextView(context);
				// A width of 0 with weight 1 lets the spacer take the free width, which pushes the
				// arrow to the right edge.
				LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(0, WC);
				p2.weight = 1;
				llayout.addView(tvNone, p2);
				//右图标
				ivRight = new ImageView(context);
				LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(WC, WC);
				p3.rightMargin = Utils.getRealPixel(30);
				ivRight.setImageResource(R.drawable.mypage_right_icon);
				ivRight.setVisibility(ImageView.GONE);
				llayout.addView(ivRight, p3);

				this.addView(llayout);

				//中间的线
				tvLine = new TextView(context);
				LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(MP,1);
				p4.leftMargin = Utils.getRealPixel(30);
				tvLine.setBackgroundResource(R.drawable.mypage_vertival_line);
				this.addView(tvLine, p4);
			}


		}
		//设置数据
		public void setData(PageDataInfo.CityInfo info){
			// A null entry leaves the view as it was, so a recycled row would still show the
			// previous city.
			if(info!=null){
				tvName.setText(info.locationName);
				// Both branches set the icon's visibility because rows are reused; without the
				// GONE branch, an arrow from an earlier city would stay on a city with no
				// children.
				if(info.childs!=null&&info.childs.size()>0){
					ivRight.setVisibility(ImageView.VISIBLE);
				}else{
					ivRight.setVisibility(ImageView.GONE);
				}
			}
		}
	}
}

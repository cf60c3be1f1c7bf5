/*
 * Adapts a mutable `List<ZanPageInfo>` that the owning page changes directly, then refreshes with
 * `notifyDataSetChanged`. `getView` reuses `ZanPageItem` rows, and `setData` binds the texts, the
 * unread red spot, the optional reply text with smileys, and the avatar and content images through
 * one shared `ListViewImgLoader`. Clicks on a row or its avatar go to the
 * `OnClickZanPageItemListner` set by `setOnClickZanPageListner`. `pauserLoader`, `resumeLoader`
 * and `closeLoader` pass the page lifecycle to the loader.
 */
package com.gardenix.common.chatlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.gardenix.common.emoji.SmileyParser;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.serverapi.PageDataInfo.ZanPageInfo;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.List;

public class ZanPageAdapter extends BaseAdapter {

	/**
	 * One loader serves every row. It is told that about 5 rows are visible at a time.
	 */
	public ListViewImgLoader mLoader;
	private Context context;
	/**
	 * The same list instance passed in. `ZanPage` clears and appends to it directly.
	 */
	public List<ZanPageInfo> mInfos;
	/**
	 * May be null, in which case row and avatar clicks do nothing.
	 */
	public OnClickZanPageItemListner listner;
	public ZanPageAdapter(Context context, List<ZanPageInfo> infos)
	{
		this.context = context;
		mInfos = infos;
		mLoader = new ListViewImgLoader();
		mLoader.setMemoryCacheSize(1024 * 1024);// 缓存到内存的最大图片大小，这里是1M
        mLoader.setVisibleItemCount(5);
	}
	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when rows are cleared or inserted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled view that is not a `ZanPageItem` is discarded and a new row is built.
		if(convertView == null || !(convertView instanceof ZanPageItem))
		{
			convertView = new ZanPageItem(context);
		}

		((ZanPageItem)convertView).setData(mInfos.get(position));
		return convertView;
	}

	public void setOnClickZanPageListner(OnClickZanPageItemListner listner) {
		 this.listner = listner;
	}

	public void pauserLoader()
	{
	    if (mLoader != null)
	    	mLoader.pause();
	}
	
	public void resumeLoader()
	{
	    if (mLoader != null)
	    	mLoader.resume();
	}
	
	public void closeLoader()
	{
	    if (mLoader != null)
	    	mLoader.close();
	}

	/**
	 * `OnClickItem` and `OnClickIcon` receive the row's current data, which may be null if the row
	 * was never bound. `OnclickSpot` receives that row's red spot view.
	 */
	public interface OnClickZanPageItemListner
	{
		public void OnClickItem(ZanPageInfo info);
		public void OnClickIcon(ZanPageInfo info);
		public void OnclickSpot(View view);
	}

	/**
	 * A non-static inner class, so each row reaches the enclosing adapter's `mLoader` and
	 * `listner`.
	 */
	public class ZanPageItem extends LinearLayout
	{
		private TextView add_time, user_tv, content_tv, pinglun_tv, tag_tv;
		private ImageView user_iv, redSpot, content_iv, pinglun_iv;
		private LinearLayout.LayoutParams ll_lp;
		private final static int WC = LayoutParams.WRAP_CONTENT;
		private final static int MP = LayoutParams.MATCH_PARENT;
		private ZanPageInfo mZanInfo;
		public ZanPageItem(Context context) {
			super(context);
			initView(context);
		}

		public ZanPageItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}

		public ZanPageItem(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initView(context);
		}

		/**
		 * Builds a padded card. It has a header with a 76px avatar, then the name, title and red
		 * spot on one line and the time below. Under that come the reply text (hidden until
		 * needed) and a grey strip with a 140px content image and up to two lines of content text.
		 */
		private void initView(Context context)
		{
			this.setPadding(Utils.getRealPixel(20), 0, Utils.getRealPixel(20), Utils.getRealPixel(20));
			ll_lp = new LinearLayout.LayoutParams(MP, MP);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			addView(layout, ll_lp);
			layout.setBackgroundResource(R.drawable.circle_notification_bg);

			ll_lp = new LinearLayout.LayoutParams(MP, MP);
			LinearLayout lLayout = new LinearLayout(context);
			lLayout.setOrientation(LinearLayout.VERTICAL);
			lLayout.setPadding(Utils.getRealPixel(30), Utils.getRealPixel(30), Utils.getRealPixel(30), Utils.getRealPixel(30));
			layout.addView(lLayout, ll_lp);

			ll_lp = new LinearLayout.LayoutParams(MP, WC);
				LinearLayout layout2 = new LinearLayout(context);
				layout2.setOrientation(LinearLayout.HORIZONTAL);
				lLayout.addView(layout2, ll_lp);

				ll_lp = new LinearLayout.LayoutParams(Utils.getRealPixel(76), Utils.getRealPixel(76));
				user_iv = new ImageView(context);
				user_iv.setOnClickListener(myListener);
				layout2.addView(user_iv, ll_lp);

				ll_lp = new LinearLayout.LayoutParams(MP, WC);
				ll_lp.gravity = Gravity.CENTER_VERTICAL;
				LinearLayout layout3 = new LinearLayout(context);
				layout3.setOrientation(LinearLayout.VERTICAL);
				layout2.addView(layout3, ll_lp);

					ll_lp = new LinearLayout.LayoutParams(MP, WC);
					ll_lp.topMargin = Utils.getRealPixel(5);
					LinearLayout mLayout = new LinearLayout(context);
					mLayout.setOrientation(LinearLayout.HORIZONTAL);
					layout3.addView(mLayout, ll_lp);

						ll_lp = new LinearLayout.LayoutParams(WC, WC);
						ll_lp.leftMargin = Utils.getRealPixel(15);
						// Weight 1 lets the name take the free width and ellipsize, so the title
						// and spot that follow stay visible.
						ll_lp.weight = 1;
						user_tv = new TextView(context);
						user_tv.setTextColor(0xff333333);
						user_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
						user_tv.setId(1);
						user_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
						user_tv.setSingleLine();
						user_tv.setEllipsize(TruncateAt.END);
						mLayout.addView(user_tv, ll_lp);

						ll_lp = new LinearLayout.LayoutParams(WC, WC);
						tag_tv = new TextView(context);
						tag_tv.setTextColor(0xff666666);
						tag_tv.setSingleLine();
						tag_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
						mLayout.addView(tag_tv, ll_lp);
						ll_lp = new LinearLayout.LayoutParams(WC, WC);
						ll_lp.leftMargin = Utils.getRealPixel(2);
						redSpot = new ImageView(context);
						redSpot.setImageResource(R.drawable.notification_red_spot);
						redSpot.setVisibility(View.GONE);
						mLayout.addView(redSpot, ll_lp);

					ll_lp = new LinearLayout.LayoutParams(MP, WC);
					LinearLayout tLayout = new LinearLayout(context);
					tLayout.setOrientation(LinearLayout.HORIZONTAL);
					layout3.addView(tLayout, ll_lp);

						ll_lp = new LinearLayout.LayoutParams(WC, WC);
						ll_lp.leftMargin = Utils.getRealPixel(16);
						ImageView tvicon = new ImageView(context);
						ll_lp.gravity = Gravity.CENTER_VERTICAL;
						tvicon.setImageResource(R.drawable.comment_addtime_cion);
						tLayout.addView(tvicon, ll_lp);

						ll_lp = new LinearLayout.LayoutParams(WC, WC);
						ll_lp.leftMargin = Utils.getRealPixel(5);
						add_time = new TextView(context);
						add_time.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
						add_time.setTextColor(0xffbbbbbd);
						tLayout.addView(add_time, ll_lp);

			ll_lp = new LinearLayout.LayoutParams(MP, WC);
			ll_lp.topMargin = Utils.getRealPixel(40);
				LinearLayout layout4 = new LinearLayout(context);
				layout4.setOrientation(LinearLayout.VERTICAL);
				lLayout.addView(layout4, ll_lp);

					ll_lp = new LinearLayout.LayoutParams(WC, WC);
					ll_lp.bottomMargin = Utils.getRealPixel(40);
					pinglun_tv = new TextView(context);
					pinglun_tv.setTextColor(0xff333333);
					pinglun_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					pinglun_tv.setVisibility(View.GONE);
					layout4.addView(pinglun_tv, ll_lp);

					ll_lp = new LinearLayout.LayoutParams(WC, WC);
					ll_lp.topMargin = Utils.getRealPixel(20);
					pinglun_iv = new ImageView(context);
					pinglun_iv.setVisibility(View.GONE);
					layout4.addView(pinglun_iv, ll_lp);

				ll_lp = new LinearLayout.LayoutParams(MP, WC);
				LinearLayout layout5 = new LinearLayout(context);
				layout5.setBackgroundColor(0xfff5f5f5);
				layout5.setOrientation(LinearLayout.HORIZONTAL);
				layout4.addView(layout5, ll_lp);

					ll_lp = new LinearLayout.LayoutParams(Utils.getRealPixel(140), Utils.getRealPixel(140));
					content_iv = new ImageView(context);
					content_iv.setScaleType(ScaleType.CENTER_CROP);
					layout5.addView(content_iv, ll_lp);

					ll_lp = new LinearLayout.LayoutParams(WC, WC);
					ll_lp.leftMargin = Utils.getRealPixel(20);
					ll_lp.gravity = Gravity.CENTER_VERTICAL;
					content_tv = new TextView(context);
					content_tv.setTextColor(0xff333333);
					content_tv.setMaxLines(2);
					content_tv.setEllipsize(TruncateAt.END);
					content_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					content_tv.setLineSpacing(Utils.getRealPixel(10), 1f);
					layout5.addView(content_tv, ll_lp);

			// The item callback runs before the spot callback. `ZanPage` sets `is_read` first,
			// then hides the spot.
			this.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					if(listner !=null)
					{
						listner.OnClickItem(mZanInfo);
						listner.OnclickSpot(redSpot);
					}
				}
			});

		}

		public void setData(ZanPageInfo info)
		{
			// Rebinding the same item is skipped, so a `notifyDataSetChanged` after an append does
			// not reset the row or reload its images.
			if(info == null || info == mZanInfo)
				return;
			mZanInfo = info;
			// `user_name` and `add_time` are written only when non-null, so a null keeps the
			// previous item's text. The title and content are cleared first.
			if(mZanInfo.user_name != null)
				user_tv.setText(mZanInfo.user_name);
			if(mZanInfo.add_time != null)
				add_time.setText(mZanInfo.add_time);
			// A null `is_read` leaves the spot as the previous item on this row set it.
			if(mZanInfo.is_read != null)
			{
				if("0".equals(mZanInfo.is_read))
				{
					redSpot.setVisibility(View.VISIBLE);
				}else{
					redSpot.setVisibility(View.GONE);
				}
			}
			tag_tv.setText("");
			if(mZanInfo.title != null)
				tag_tv.setText(mZanInfo.title);
			content_tv.setText("");
			if(mZanInfo.content_str != null)
				content_tv.setText(mZanInfo.content_str);

			pinglun_tv.setText("");
			pinglun_tv.setVisibility(View.GONE);
			// The reply text is shown only when non-empty, with smiley codes replaced by
			// `SmileyParser.replace4List`.
			if(!TextUtils.isEmpty(mZanInfo.re_content_str))
			{
				SmileyParser parser = new SmileyParser(getContext());
				pinglun_tv.setVisibility(View.VISIBLE);
				pinglun_tv.setText(parser.replace4List(mZanInfo.re_content_str));
			}else{
				pinglun_tv.setVisibility(View.GONE);
			}

			// The old bitmap is cleared before the asynchronous load, so a recycled row does not
			// show the previous item's avatar.
			user_iv.setImageBitmap(null);
			user_iv.setBackgroundResource(R.drawable.notice_user_img_bg);
			if(!TextUtils.isEmpty(mZanInfo.user_img_url))
			{
				// Keyed by the view's hash code and requested at `Utils.getRealPixel(120)`.
				mLoader.loadImage(user_iv.hashCode(), mZanInfo.user_img_url, Utils.getRealPixel(120), new DnImg.OnDnImgListener() {

					@Override
					public void onProgress(String url, int downloadedSize,
							int totalSize)
					{

					}

					@Override
					public void onFinish(String url, String file, Bitmap bmp)
					{
						// Results are dropped if the row has since been bound to another item. For
						// example, if a row bound to A is rebound to B before A's avatar arrives,
						// A's URL no longer matches and the download is ignored.
						if(bmp != null && url.equals(mZanInfo.user_img_url))
						{
							// The avatar is cropped to a circle before display.
							Bitmap bitmap = BitmapUtil.toRoundBitmap(bmp);
							user_iv.setImageBitmap(bitmap);
						}
					}
				});
			}

			content_iv.setImageBitmap(null);
			content_iv.setBackgroundColor(0xffededed);
			if(!TextUtils.isEmpty(mZanInfo.content_url))
			{
				mLoader.loadImage(content_iv.hashCode(), mZanInfo.content_url, Utils.getRealPixel(140), new DnImg.OnDnImgListener() {

					@Override
					public void onProgress(String url, int downloadedSize,
							int totalSize)
					{

					}

					@Override
					public void onFinish(String url, String file, Bitmap bmp)
					{
						// The same URL check as the avatar applies, so a late image from an
						// earlier item is not shown.
						if(bmp != null && url.equals(mZanInfo.content_url))
						{
							content_iv.setImageBitmap(bmp);
						}
					}
				});
			}
		}

		public OnClickListener myListener = new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Only the avatar view is given this listener, so this check is the only path
				// taken.
				if(v == user_iv)
				{
					if(listner != null)
						listner.OnClickIcon(mZanInfo);
				}
			}
		};
	}


}

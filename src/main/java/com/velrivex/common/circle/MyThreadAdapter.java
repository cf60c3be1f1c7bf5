/*
 * Turns each post in the public `infos` list into a row showing the title, the source text and up
 * to three thumbnails. The owning page fills `infos` directly and then calls notifyDataSetChanged.
 * Rows are a private LinearLayout subclass reused through convertView, and they fetch thumbnails
 * through one shared ListViewImgLoader. The loader's pause, resume and close are driven from the
 * page lifecycle, and row taps go to the single listener set by setOnclickMyThreadItemListner.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;

import java.util.List;

public class MyThreadAdapter extends BaseAdapter {
	/**
	 * Public and changed by the owner; every change must be followed by notifyDataSetChanged.
	 */
	public List<CircleInfo.MyThreadInfo>	infos;
	public Context						context;
	private ListViewImgLoader					mLoader;
	public OnclickMyThreadItemListner	listner;

	public MyThreadAdapter(Context context, List<CircleInfo.MyThreadInfo> infos) {
		this.context = context;
		this.infos = infos;
		mLoader = new ListViewImgLoader();
		// Sets a 1 MB memory cache for images, with the loader told about 8 rows are visible at
		// once.
		mLoader.setMemoryCacheSize(1024 * 1024);
		mLoader.setVisibleItemCount(8);
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when the list is cleared or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view that is not a row is replaced by a new row.
		if (convertView == null || !(convertView instanceof MyThreadItem)) {
			convertView = new MyThreadItem(context);
		}
		((MyThreadItem) convertView).setData(infos.get(position));
		return convertView;
	}

	private class MyThreadItem extends LinearLayout {
		private CircleInfo.MyThreadInfo	mInfo;
		private TextView			title, name;
		private ImageView[]				imgs;
		private ImageView					imageView1, imageView2, imageView3;

		public MyThreadItem(Context context) {
			super(context);
			initView(context);
		}

		public MyThreadItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}

		public MyThreadItem(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initView(context);
		}

		private void initView(Context context) {
			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(
					R.layout.circle_my_thread, null);
			addView(layout, ll_lp);
			title = (TextView) layout.findViewById(R.id.my_thread_title);
			name = (TextView) layout.findViewById(R.id.my_thread_name);
			// These lookups search this row, which already holds the inflated layout, so they
			// reach the same views as layout.findViewById.
			imageView1 = (ImageView) findViewById(R.id.my_thread_imageView1);
			imageView2 = (ImageView) findViewById(R.id.my_thread_imageView2);
			imageView3 = (ImageView) findViewById(R.id.my_thread_imageView3);
			// The array index matches the image index used in the setData loop.
			imgs = new ImageView[] { imageView1, imageView2, imageView3 };
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so one set after the rows exist still
					// gets clicks; mInfo is the item the row currently shows.
					if (listner != null) {
						listner.OnclicItem(mInfo);
					}
				}
			});
		}

		/**
		 * 设置标题和内容
		 */
		private void setData(CircleInfo.MyThreadInfo info) {
			if (info != null) {
				// Rebinding the same object returns early and avoids restarting its image loads; a
				// null info leaves the row showing its previous item.
				if (info == mInfo) {
					return;
				}
			} else {
				return;
			}
			mInfo = info;
			if (!TextUtils.isEmpty(mInfo.title)) {
				title.setText(mInfo.title);
			} else {
				title.setText("");
			}
			if (!TextUtils.isEmpty(mInfo.come_from)) {
				name.setText(mInfo.come_from);
			} else {
				name.setText("");
			}
			// All three slots are cleared and hidden first, so a reused row drops its old
			// thumbnails; only the slots loaded below become visible again.
			imageView1.setImageBitmap(null);
			imageView1.setVisibility(View.GONE);
			imageView2.setImageBitmap(null);
			imageView2.setVisibility(View.GONE);
			imageView3.setImageBitmap(null);
			imageView3.setVisibility(View.GONE);
			if (mInfo.myImgInfos != null && mInfo.myImgInfos.size() > 0) {
				// Five images fill all three slots with the first three; one image shows only
				// imageView1.
				int size = Math.min(3, mInfo.myImgInfos.size());
				for (int i = 0; i < size; i++) {
					CircleInfo.CircleImageInfo imginfo = mInfo.myImgInfos.get(i);
					loadImage(imgs[i], imginfo.url);
				}
			} else {
				imageView1.setVisibility(View.GONE);
				imageView2.setVisibility(View.GONE);
				imageView3.setVisibility(View.GONE);
			}
		}

		private void loadImage(final ImageView imageView, final String imageUrl) {
			imageView.setBackgroundColor(0xffededed);
			imageView.setImageBitmap(null);
			imageView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(imageUrl)) {
				// The view's hash code keys the request in the loader, and the target size is 150
				// scaled by Utils.getRealPixel.
				mLoader.loadImage(imageView.hashCode(), imageUrl, Utils.getRealPixel(150), new DnImg.OnDnImgListener() {

					@Override
					public void onProgress(String url, int downloadedSize, int totalSize) {
					}

					@Override
					public void onFinish(String url, String file, Bitmap bmp) {
						// Only a non-null bitmap whose URL matches this request is shown;
						// otherwise the slot keeps its grey background.
						if (bmp != null && url.equals(imageUrl)) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		}
	}

	/**
	 * 设置item点击监听
	 */
	public void setOnclickMyThreadItemListner(OnclickMyThreadItemListner l) {
		listner = l;
	}

	public interface OnclickMyThreadItemListner {
		public abstract void OnclicItem(CircleInfo.MyThreadInfo info);
	}

	public void pauseLoader() {
		if (mLoader != null) {
			mLoader.pause();
		}
	}

	public void resumeLoader() {
		if (mLoader != null) {
			mLoader.resume();
		}
	}

	public void closeLoader() {
		if (mLoader != null) {
			mLoader.close();
		}
	}
}

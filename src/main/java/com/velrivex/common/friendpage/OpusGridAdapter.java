/*
 * Backs a ListView whose rows are GridColumn groups of up to three posts, each post shown as a
 * square cover. getView builds a row of three ImageViews once and rebinds it on reuse; covers load
 * through the shared ListViewImgLoader, and a tap opens the comment page for that post. Each
 * cover's tag holds the URL it currently shows, which both skips reloading and lets late downloads
 * be dropped. release stops new loads.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnefen.circle.AppContext;
import com.velrivex.common.data.CommunityData;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;

import java.util.List;

/**
 * 个人作品页的宫格模式：每行（GridColumn）最多三张作品的封面，点开作品的详情（评论页 1280073）。
 * 图片经页面的 ListViewImgLoader 加载。
 */
public class OpusGridAdapter extends BaseAdapter {
	private final Context context;
	private final List<SomeoneOpusPage.GridColumn> columns;
	private ListViewImgLoader loader;

	public OpusGridAdapter(Context context, List<SomeoneOpusPage.GridColumn> columns, ListViewImgLoader loader) {
		this.context = context;
		this.columns = columns;
		this.loader = loader;
	}

	@Override
	public int getCount() {
		return columns.size();
	}

	@Override
	public Object getItem(int position) {
		return columns.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is taken to be one this method built, so it always holds three covers.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			// All three slots always exist; a short last row just hides its spare slots.
			for (int i = 0; i < 3; i++) {
				ImageView cover = new ImageView(context);
				cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cover.setBackgroundColor(0xfff0f0f0);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.getRealPixel2(224), Utils.getRealPixel2(224));
				// The first cover gets the wider left inset, 20 against 4 between covers, both
				// before scaling.
				params.leftMargin = Utils.getRealPixel2(i == 0 ? 20 : 4);
				params.topMargin = Utils.getRealPixel2(4);
				row.addView(cover, params);
			}
		}
		List<CommunityData.FeedPost> posts = columns.get(position).opusItems;
		for (int i = 0; i < 3; i++) {
			final ImageView cover = (ImageView) row.getChildAt(i);
			if (i >= posts.size()) {
				// INVISIBLE rather than GONE keeps the slot's width, so the covers stay aligned
				// with the full rows above. The listener is removed so a hidden slot does nothing
				// when tapped.
				cover.setVisibility(View.INVISIBLE);
				cover.setOnClickListener(null);
				continue;
			}
			final CommunityData.FeedPost post = posts.get(i);
			cover.setVisibility(View.VISIBLE);
			// If the URL matches the tag, the image is already shown or loading and is not fetched
			// again while scrolling. Otherwise the old picture is cleared first, so a recycled
			// cover never shows the previous post.
			if (!post.mediaUrl.equals(cover.getTag())) {
				cover.setTag(post.mediaUrl);
				cover.setImageBitmap(null);
				if (loader != null) {
					// The cover's hashCode serves as the loader key for this view.
					loader.loadImage(cover.hashCode(), post.mediaUrl, Utils.getRealPixel(200), new DnImg.OnDnImgListener() {
						@Override
						public void onProgress(String url, int downloadedSize, int totalSize) {
						}

						@Override
						public void onFinish(String url, String file, Bitmap bmp) {
							// 这张图下完时格子可能已换了作品
							if (bmp != null && url.equals(cover.getTag())) {
								cover.setImageBitmap(bmp);
							}
						}
					});
				}
			}
			// Set on every bind so a reused cover opens the post it now shows.
			cover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IPage page = PageLoader.loadPage(PageLoader.PAGE_CREATECMT, context);
					page.callMethod("setData", post.postId);
					AppContext.pageNavigator.openPage(page, true, false);
				}
			});
		}
		return row;
	}

	/** 页面关闭时：不再加载图片 */
	public void release() {
		// Covers bound after this stay blank, because loading is skipped when loader is null.
		loader = null;
	}
}

/*
 * Binds ReplayPageInfo entries into show_notice_item rows. Each holder looks up its views once and
 * attaches one click listener, which decides by view identity which OnclickShowListner method to
 * call. It passes the info most recently bound to that holder. setData fills the texts, the kol
 * badge, the red spot, the reply text or image chosen by comment_type, the avatar and the content
 * thumbnail. All images go through one ListViewImgLoader keyed by each ImageView's hashCode. The
 * owner edits infos directly and must call notify itself, and it drives the loader through
 * pauseLoader, resumeLoader and closeLoader.
 */
package com.velrivex.common.chatlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.PageDataInfo.ReplayPageInfo;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;

import java.util.List;

public class ShowNoticeRecycleViewAdapter extends RecyclerView.Adapter {
	/**
	 * Owned and edited by ShowNotice; getItemCount treats null as zero rows.
	 */
	public List<ReplayPageInfo> infos;
	/**
	 * May be null, in which case clicks do nothing.
	 */
	private OnclickShowListner listner;
	private ListViewImgLoader mLoader;
	private Context context;
	private LayoutInflater inflater;

	public ShowNoticeRecycleViewAdapter(Context c, List<ReplayPageInfo> list) {
		this.context = c;
		this.infos = list;
		mLoader = new ListViewImgLoader();
		// A memory cache of 1 * 1024 * 1024 = 1,048,576 bytes.
		mLoader.setMemoryCacheSize(1 * 1024 * 1024);
		mLoader.setVisibleItemCount(12);
		inflater = LayoutInflater.from(c);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.show_notice_item, parent, false);

		return new ShowNoticeHolder(layout);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ReplayPageInfo info = infos.get(position);
		ShowNoticeHolder viewHolder = (ShowNoticeHolder) holder;
		viewHolder.position = position;
		setData(viewHolder, info);
	}

	@Override
	public int getItemCount() {

		return infos != null ? infos.size() : 0;
	}

	private void setData(ShowNoticeHolder viewHolder, final ReplayPageInfo info) {
		// Binding the same object that the holder already shows is skipped, so
		// notifyDataSetChanged does not reload its images. For the same reason, fields changed on
		// that object, such as is_read, are not redrawn. This is why clicks hide the red spot view
		// directly.
		if (info == null || info == viewHolder.tagInfo) {
			return;
		}
		// Cleared first so that a recycled holder does not keep the previous row's text when
		// content_str is null.
		viewHolder.content_tv.setText("");
		if (info.content_str != null) {
			SmileyParser parser = new SmileyParser(context);
			viewHolder.content_tv.setText(parser.replaceEmoji(info.content_str,
					30));
		}

		if (info.user_name != null) {
			int size = info.user_name.length();
			// Names longer than 8 characters are cut. For example, "abcdefghij" (10 characters)
			// shows as "abcdefgh...", while an 8-character name is shown in full.
			if (size > 8) {
				String str = info.user_name.substring(0, 8) + "...";
				viewHolder.user_name.setText(str);
			} else {
				viewHolder.user_name.setText(info.user_name);
			}
		}
		if (info.add_time != null) {
			viewHolder.add_time.setText(info.add_time);
		}
		if(info.title != null) {
			viewHolder.title.setText(info.title);
		}
		// A kol of 0 hides the badge but keeps its space, 1 shows it, and any other value leaves
		// the badge as it was.
		if(info.kol == 0) {
			viewHolder.mKol.setVisibility(View.INVISIBLE);
		} else if(info.kol == 1) {
			viewHolder.mKol.setVisibility(View.VISIBLE);
		}
		
		// The red spot shows only for is_read "0". Other non-null values hide it, and null leaves
		// it unchanged.
		if (info.is_read != null) {
			if ("0".equals(info.is_read)) {
				viewHolder.redSpot.setVisibility(View.VISIBLE);
			} else {
				viewHolder.redSpot.setVisibility(View.GONE);
			}
		}

		// Both reply views are reset to hidden, so a comment_type other than "1" or "2" shows
		// neither.
		viewHolder.re_content_tv.setText("");
		viewHolder.re_content_tv.setVisibility(View.GONE);
		viewHolder.re_content_iv.setImageBitmap(null);
		viewHolder.re_content_iv.setVisibility(View.GONE);

		// 动态还是评论
		// 文字
		if ("1".equals(info.comment_type)) {
			if (!TextUtils.isEmpty(info.re_content_str)) {
				viewHolder.re_content_tv.setVisibility(View.VISIBLE);
				SmileyParser parser = new SmileyParser(context);
				viewHolder.re_content_tv.setText(parser.replaceEmoji(
						info.re_content_str, 34));
			} else {
				viewHolder.re_content_tv.setVisibility(View.GONE);
			}
		} else if ("2".equals(info.comment_type)) {
			// 图片：先找自定义表情，找不到再下载评论图片
			if (!TextUtils.isEmpty(info.re_content_str)) {
				SmileyParser parser = new SmileyParser(context);
				// re_content_str is first resolved as a custom smiley. Only when that returns null
				// is comment_url downloaded.
				Bitmap bmp = parser.replaceCustomSmiley(info.re_content_str);
				viewHolder.re_content_iv.setVisibility(View.VISIBLE);
				if (bmp != null) {
					viewHolder.re_content_iv.setImageBitmap(bmp);
				} else {
					mLoader.loadImage(viewHolder.re_content_iv.hashCode(),
							info.comment_url, Utils.getRealPixel2(200),
							new DnImg.OnDnImgListener() {

										@Override
										public void onProgress(String url,
												int downloadedSize,
												int totalSize) {

										}

										@Override
										public void onFinish(String url,
												String file, Bitmap bmp) {
											// Only a non-null bitmap whose url matches this info's
											// comment_url is drawn.
											if (bmp != null
													&& url.equals(info.comment_url)) {
												viewHolder.re_content_iv
														.setImageBitmap(bmp);
											}
										}
									});
				}
			} else {
				viewHolder.re_content_iv.setVisibility(View.GONE);
			}
		}

		// 用户头像
		if (viewHolder.tagInfo == null
				|| TextUtils.isEmpty(viewHolder.tagInfo.user_img_url)) {
			// The avatar is reloaded only when the previously bound info had no avatar url or had
			// a different one. With the same url, the current bitmap stays.
			loadUserIcon(viewHolder.user_iv, info.user_img_url);
		} else if (!viewHolder.tagInfo.user_img_url.equals(info.user_img_url)) {
			loadUserIcon(viewHolder.user_iv, info.user_img_url);
		}

		// The old thumbnail is cleared and a grey placeholder is shown until the download
		// finishes; with no content_url the placeholder stays.
		viewHolder.content_iv.setImageBitmap(null);
		viewHolder.content_iv.setBackgroundColor(0xffededed);

		if (!TextUtils.isEmpty(info.content_url)) {
			mLoader.loadImage(viewHolder.content_iv.hashCode(),
					info.content_url, Utils.getRealPixel(200),
					new DnImg.OnDnImgListener() {
								@Override
								public void onProgress(String url,
										int downloadedSize, int totalSize) {

								}

								@Override
								public void onFinish(String url, String file,
										Bitmap bmp) {
									if (bmp != null
											&& url.equals(info.content_url)) {
										viewHolder.content_iv
												.setImageBitmap(bmp);
									}
								}
							});
		}

		// Recorded last. The identity check above and the click listener both read it.
		viewHolder.tagInfo = info;
	}

	/**
	 * Clears the icon and sets the placeholder background, then downloads imgUrl at a 140
	 * real-pixel size. The bitmap is drawn rounded with BitmapUtil.toRoundBitmap, and only if its
	 * url still equals imgUrl.
	 */
	private void loadUserIcon(final ImageView uIcon, final String imgUrl) {
		uIcon.setImageBitmap(null);
		uIcon.setBackgroundResource(R.drawable.notice_user_img_bg);
		if (!TextUtils.isEmpty(imgUrl)) {
			mLoader.loadImage(uIcon.hashCode(), imgUrl,
					Utils.getRealPixel(140), new DnImg.OnDnImgListener() {
						@Override
						public void onProgress(String url, int downloadedSize,
								int totalSize) {

						}

						@Override
						public void onFinish(String url, String file, Bitmap bmp) {
							if (bmp != null && url.equals(imgUrl)) {
								Bitmap bitmap = BitmapUtil.toRoundBitmap(bmp);
								uIcon.setImageBitmap(bitmap);
							}
						}
					});
		}
	}

	/**
	 * Sizes the avatar to 70x70 and the content thumbnail to 140x140 real pixels, and takes the
	 * name, title and time text sizes from dimens.
	 */
	class ShowNoticeHolder extends RecyclerView.ViewHolder {
		private LinearLayout item;
		private ImageView user_iv;
		private TextView user_name;
		private ImageView mKol;
		private TextView add_time;
		private ImageView redSpot;
		private LinearLayout replayLayout;
		private TextView re_content_tv;
		private TextView title;
		private ImageView re_content_iv;
		private ImageView content_iv;
		private TextView content_tv;
		private LinearLayout timeLayout;
		private PageDataInfo.ReplayPageInfo tagInfo;
		private int position;

		public ShowNoticeHolder(View itemView) {
			super(itemView);
			item = (LinearLayout) itemView.findViewById(R.id.itemlayout);
			// mListener is a field initializer, which Java runs before the rest of the constructor
			// body, so it is already set here.
			item.setOnClickListener(mListener);

			FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(
					Utils.getRealPixel(70), Utils.getRealPixel(70));
			user_iv = (ImageView) itemView.findViewById(R.id.show_re_user_iv);
			user_iv.setLayoutParams(fParams);
			user_iv.setOnClickListener(mListener);
			
			mKol = (ImageView) itemView.findViewById(R.id.show_notice_kol);
			user_name = (TextView) itemView.findViewById(R.id.show_re_user_name);
			user_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.name_size));
			user_name.getPaint().setFakeBoldText(true);
			add_time = (TextView) itemView.findViewById(R.id.show_re_add_time);
			add_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.time_size));
			title = (TextView) itemView.findViewById(R.id.show_re_content_title);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.name_size));
			re_content_tv = (TextView) itemView
					.findViewById(R.id.show_re_content_str);
			re_content_tv.setLineSpacing(
					Utils.getRealPixel(10), 1.0f);
			re_content_iv = (ImageView) itemView
					.findViewById(R.id.show_re_content_img);

			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(
					Utils.getRealPixel(140), Utils.getRealPixel(140));
			content_iv = (ImageView) itemView.findViewById(R.id.show_content_iv);
			content_iv.setLayoutParams(ll_lp);
			content_tv = (TextView) itemView.findViewById(R.id.show_content_str);
			content_tv.setLineSpacing(
					Utils.getRealPixel(10), 1.0f);
			redSpot = (ImageView) itemView
					.findViewById(R.id.show_replay_red_spot);

			replayLayout = (LinearLayout) itemView
					.findViewById(R.id.show_iv_layout);
			replayLayout.setOnClickListener(mListener);
			timeLayout = (LinearLayout) itemView.findViewById(R.id.show_time_layout);
			timeLayout.setOnClickListener(mListener);
			
			user_name.setOnClickListener(mListener);

		}

		/**
		 * A click on the avatar, the name or the time layout calls OnclickIcon. The reply layout
		 * calls OnClickReplay with the red spot, and the item calls OnclickSNoticeItem and then
		 * OnclickSpot. tagInfo is null if the holder has never been bound, so listeners must check
		 * for it.
		 */
		private View.OnClickListener mListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (v == user_iv) {
					if (listner != null) {
						listner.OnclickIcon(tagInfo);
					}
				} else if (v == replayLayout) {
					if (listner != null) {
						listner.OnClickReplay(tagInfo, redSpot);
					}

				} else if (v == item) {
					if (listner != null) {
						listner.OnclickSNoticeItem(tagInfo);
						listner.OnclickSpot(redSpot);
					}
				}else if (v == user_name) {
					if (listner != null) {
						listner.OnclickIcon(tagInfo);
					}
				}
				else if (v == timeLayout) {
					if (listner != null) {
						listner.OnclickIcon(tagInfo);
					}
				}
			}
		};
	}

	public void setOnclickShowNoticeItem(OnclickShowListner listner) {
		this.listner = listner;
	}

	public interface OnclickShowListner {
		public void OnClickReplay(ReplayPageInfo info, View view);

		public void OnclickIcon(ReplayPageInfo info);

		public void OnclickSNoticeItem(ReplayPageInfo info);

		public void OnclickSpot(View view);
	}

	/**
	 * Each of the three loader calls does nothing if mLoader is null.
	 */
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

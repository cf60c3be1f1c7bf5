/*
 * Feeds a ListView of contacts grouped by sort letter. Each row is a ListItem showing a letter
 * header, a round avatar, a name and a role text. A header appears only on the first row whose
 * sort letter matches, found through getSectionForPosition and getPositionForSection. Avatars come
 * from memoryCache or are downloaded with DnImg. While the busy flag is set no downloads start;
 * setFlagBusy(false) runs an UpdateRunable that fetches icons for the visible rows and applies
 * each to rows whose current url matches. clearCache empties the cache and stops downloads.
 */
package com.gardenix.common.chatpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.ArrayList;
import java.util.List;

public class SortAdapter extends BaseAdapter {
	/**
	 * getCount calls size on this list, so it must be non-null whenever the ListView asks for
	 * rows.
	 */
	private List<SortItemInfo> list = null;
	private Context mContext;
	/**
	 * Captured from the parent on the first getView call; UpdateRunable does nothing until then.
	 */
	private ListView mListView;
	private UpdateRunable mUpdateRunable;
	private DnImg mDnImg = new DnImg();
	/**
	 * When true, neither setItemInfo nor UpdateRunable starts downloads; rows keep the default
	 * head icon.
	 */
	private boolean mBusy = false;
	private ArrayList<ListItem> itemGroup = new ArrayList<>();
	/**
	 * Keyed by icon url, so a bitmap fetched at either download size serves every row with that
	 * url.
	 */
	private MemoryCache memoryCache = new MemoryCache();
	/**
	 * Bound to the main looper, so download callbacks set bitmaps on the UI thread.
	 */
	private Handler mhandler = new Handler(Looper.getMainLooper());

	public SortAdapter(Context mContext, List<SortItemInfo> list) {
		this.mContext = mContext;
		this.list = list;

	}

	/**
	 * Swaps the list without notifyDataSetChanged; updateListView does the same and also refreshes
	 * the view.
	 */
	public void setData(List<SortItemInfo> list) {
		this.list = list;
	}

	public void updateListView(List<SortItemInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setFlagBusy(boolean busy) {
		mBusy = busy;
		// run is called directly, not posted, so the visible-row scan runs on the caller's thread.
		// The previous runnable is cancelled first, so its pending download callbacks stop
		// applying bitmaps.
		if (!mBusy) {
			if (mUpdateRunable != null)
				mUpdateRunable.cancel();
			mUpdateRunable = new UpdateRunable();
			mUpdateRunable.run();
		}
	}
	
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is refilled in place. With sort letters A, A, B, positions 0 and 2 show a
		// header and position 1 hides it.
		SortItemInfo info = list.get(position);
		if (convertView == null)
			convertView = new ListItem(mContext);
		if(mListView == null)
			mListView = (ListView)parent;
		ListItem item = null;
		if (convertView != null && convertView instanceof ListItem) {
			item = ((ListItem) convertView);
			if (info != null)
				item.setItemInfo(info);
		}
		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (item != null) {
			if (position == getPositionForSection(section))
				item.showLetter(true);
			else
				item.showLetter(false);
		}
		return convertView;
	}

	/**
	 * One row: a letter header above a 150-unit body holding the avatar, a name and message
	 * column, and right-aligned role text.
	 */
	class ListItem extends LinearLayout {
		public SortItemInfo currentItem;
		private TextView letter;
		private RoundedImageView icon;
		private TextView name;
		private TextView msg;
		private TextView rightMsg;

		public ListItem(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					Utils.getRealPixel2(50));
			letter = new TextView(context);
			letter.setTextSize(14);
			letter.setTextColor(Color.rgb(102, 102, 102));
			letter.setBackgroundColor(Color.rgb(238, 238, 238));
			letter.setPadding(Utils.getRealPixel2(20), 0, 0, 0);
			letter.setGravity(Gravity.CENTER_VERTICAL);
			addView(letter, lparams);

			lparams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					Utils.getRealPixel2(150));
			RelativeLayout relat = new RelativeLayout(context);
			relat.setBackgroundDrawable(Utils.newSelector(context, R.drawable.chat_list_item_bg_normal, R.drawable.chat_list_item_bg_hover));
			addView(relat, lparams);

			RelativeLayout.LayoutParams rparams = new RelativeLayout
					.LayoutParams(Utils.getRealPixel2(90), Utils.getRealPixel2(90));
			rparams.addRule(RelativeLayout.CENTER_VERTICAL);
			rparams.leftMargin = Utils.getRealPixel2(20);
			icon = new RoundedImageView(context);
			icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Id 1 is reused for name below. The RIGHT_OF and BELOW rules resolve among siblings
			// of the same RelativeLayout, so the two ids do not clash.
			icon.setId(1);
			icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.head_icon));
			icon.setOval(true);
			relat.addView(icon, rparams);

			rparams = new RelativeLayout.LayoutParams
					(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rparams.addRule(RelativeLayout.CENTER_VERTICAL);
			rparams.addRule(RelativeLayout.RIGHT_OF, 1);
			rparams.leftMargin = Utils.getRealPixel2(20);
			RelativeLayout msgContent = new RelativeLayout(context);
			relat.addView(msgContent, rparams);

			rparams = new RelativeLayout.LayoutParams
					(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			name = new TextView(context);
			name.setTextSize(19);
			name.setId(1);
			name.setSingleLine();
			name.setMaxWidth(Utils.getRealPixel2(450));
			name.setEllipsize(TextUtils.TruncateAt.END);
			name.setTextColor(Color.rgb(0, 0, 0));
			msgContent.addView(name, rparams);

			rparams = new RelativeLayout.LayoutParams
					(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rparams.addRule(RelativeLayout.BELOW,1);
			rparams.topMargin = Utils.getRealPixel2(20);
			msg = new TextView(context);
			msg.setTextSize(14);
			msg.setTextColor(Color.rgb(153, 153, 153));
			// Starts hidden; setItemInfo sets its text but never its visibility.
			msg.setVisibility(View.GONE);
			msgContent.addView(msg, rparams);

			rparams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rparams.addRule(RelativeLayout.CENTER_VERTICAL);
			rparams.rightMargin = Utils.getRealPixel2(100);
			rightMsg = new TextView(context);
			rightMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
			rightMsg.setTextColor(0xff999999);
			relat.addView(rightMsg, rparams);

			itemGroup.add(this);
		}

		/**
		 * A cache hit shows the bitmap at once. A miss shows the default icon and, unless busy,
		 * downloads it. The result is cached, then set only if this row still shows that url,
		 * since the row may have been recycled for another contact meanwhile.
		 */
		public void setItemInfo(SortItemInfo info) {
			currentItem = info;
			letter.setText(info.letters);
			name.setText(info.name);
			msg.setText(info.msg);
			rightMsg.setText(info.role == null ? "" : info.role);
			if (info.iconUrl != null && info.iconUrl.length() > 0) {
				final Bitmap bmp = memoryCache.get(info.iconUrl);
				if (bmp != null)
					icon.setImageBitmap(bmp);
				else {
					icon.setImageBitmap(
							BitmapFactory.decodeResource(getResources(), R.drawable.head_icon));
					if (!mBusy) {
						mDnImg.dnImg(info.iconUrl, Utils.getRealPixel2(90),
								new DnImg.OnDnImgListener() {
							@Override
							public void onProgress(String url, int downloadedSize,
							                       int totalSize) {
							}

							@Override
							public void onFinish(String url, String file, final Bitmap bmp) {
								memoryCache.put(url, bmp);
								final String dnUrl = url;
								mhandler.post(new Runnable() {
									@Override
									public void run() {
										if (currentItem != null
												&& TextUtils.equals(dnUrl, currentItem.iconUrl))
											icon.setImageBitmap(bmp);
									}
								});
							}
						});
					}
				}
			} else {
				icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.head_icon));
			}
		}

		public void showLetter(boolean show) {
			letter.setVisibility(show == true ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 才用于分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the character code of the first sort letter, e.g. "B" gives 66. A null or empty
		// letters value throws.
		return list.get(position).getSortLetters().charAt(0);
	}


	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Linear scan for the first row whose uppercased sort letter equals section; returns -1
		// when none match.
		int position = -1;
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 */
	@SuppressLint("DefaultLocale")
	public String getAlpha(String str) {
		// Takes the first character after trimming, uppercased: "  zhang" gives "Z" and "123"
		// gives "#". A blank string throws from substring.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else
			return "#";

	}

	/**
	 * Checks mCancel both in its loop and inside download callbacks, so a cancelled runnable stops
	 * applying results even after its downloads finish.
	 */
	private class UpdateRunable implements Runnable {
		private boolean mCancel = false;

		@Override
		public void run() {
			if (null != mListView) {
				final int mFirstVisiblePosition = mListView.getFirstVisiblePosition();
				final int mLastVisiblePosition = mListView.getLastVisiblePosition();
				for (int i = mFirstVisiblePosition; i <= mLastVisiblePosition; ++i) {
					if (mCancel)
						break;
					// The size check skips visible positions beyond the current list, e.g. footer
					// rows.
					if (list != null && list.size() > i) {
						if (mBusy)
							continue;
						final SortItemInfo info = list.get(i);
						if (info != null && info.iconUrl != null) {
							final Bitmap bitmap = memoryCache.get(info.iconUrl);
							if (bitmap == null) {
								// Downloads at 114 units here, against 90 in setItemInfo.
								mDnImg.dnImg(info.iconUrl, Utils.getRealPixel2(114),
										new DnImg.OnDnImgListener() {
									@Override
									public void onProgress(String url, int downloadedSize,
									                       int totalSize) {
									}

									@Override
									public void onFinish(String url, String file,
									                     final Bitmap bmp) {
										memoryCache.put(url, bmp);
										if (mListView.getChildCount() <= 0)
											return;
										// Scans every attached child rather than only the row that
										// asked, so each visible row showing the same url receives
										// the bitmap.
										for (int i = 0; i < mListView.getChildCount(); ++i) {
											if (mCancel)
												break;
											final View view = mListView.getChildAt(i);
											if (view instanceof ListItem) {
												if (mBusy)
													continue;
												// currentItem is set by setItemInfo; getView calls
												// that only for non-null info.
												final String icon = (
														(ListItem) view).currentItem.iconUrl;
												if (icon != null && icon.equals(url)) {
													if (mCancel)
														break;
													mhandler.post(new Runnable() {
														@Override
														public void run() {
															((ListItem) view).icon
																	.setImageBitmap(bmp);
														}
													});
												}
											}
										}
									}
								});
							}
						}
					}
				}
			}
		}

		public void cancel() {
			mCancel = true;
		}
	}


	public void clearCache() {
		if (memoryCache != null)
			memoryCache.clear();
		if (mDnImg != null)
			mDnImg.stopAll();
	}

}

/*
 * Backs an alphabetically grouped list of people whose rows are ListItem views built in code, each
 * with a letter header shown only on the first row of its group. Avatars come from DnImg downloads
 * and are cached in memoryCache by URL. While the busy flag is set, rows show a placeholder and
 * start no downloads, and setFlagBusy(false) walks the visible rows to load what is missing. The
 * ListView is taken from the first getView call, so that pass does nothing before a row has been
 * bound.
 */
package com.velrivex.common.chatpage;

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

import com.velrivex.common.chatlist.SwipeMenuLayout;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;
import com.velrivex.ctrls.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class SortAdapter extends BaseAdapter {
	private List<SortItemInfo> list = null;
	private Context mContext;
	private DnImg mDnImg = new DnImg();
	/**
	 * When true, setItemInfo starts no downloads and the visible-row pass skips every row; changed
	 * through setFlagBusy.
	 */
	private boolean mBusy = false;
	private UpdateRunable mUpdateRunable;
	/**
	 * Null until getView first runs; taken from getView's parent, so the adapter must be attached
	 * to a ListView.
	 */
	private ListView mListView;
	private ArrayList<ListItem> itemGroup = new ArrayList<ListItem>();
	/**
	 * Shared by every row and by the visible-row pass, keyed by icon URL.
	 */
	private MemoryCache memoryCache = new MemoryCache();
	/**
	 * Main-looper handler used to apply bitmaps from download callbacks.
	 */
	private Handler mhandler = new Handler(Looper.getMainLooper());

	public SortAdapter(Context mContext, List<SortItemInfo> list) {
		this.mContext = mContext;
		this.list = list;

	}

	/**
	 * Replaces the list without notifying the view; updateListView does both.
	 */
	public void setData(List<SortItemInfo> list) {
		this.list = list;
	}

	public void updateListView(List<SortItemInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Leaving busy state cancels any earlier pass and runs a new one at once on the calling
	 * thread, not through a handler.
	 */
	public void setFlagBusy(boolean busy) {
		mBusy = busy;
		if (mBusy == false) {
			if (mUpdateRunable != null) {
				mUpdateRunable.cancel();
			}
			mUpdateRunable = new UpdateRunable();
			mUpdateRunable.run();
		}
	}

	/**
	 * One pass over the visible positions; cancel sets a flag checked before each row and inside
	 * download callbacks, so a newer pass stops an older one from applying more bitmaps.
	 */
	private class UpdateRunable implements Runnable {
		private boolean mCancel = false;

		@Override
		public void run() {
			if (mListView != null) {
				int mFirstVisiblePosition = mListView.getFirstVisiblePosition();
				int mLastVisiblePosition = mListView.getLastVisiblePosition();

				for (int i = mFirstVisiblePosition; i <= mLastVisiblePosition; i++) {
					if (mCancel) {
						break;
					}
					if (list != null && list.size() > i && mBusy == false) {
						final SortItemInfo info = list.get(i);
						// Rows already in memoryCache are skipped, since setItemInfo showed them
						// from the cache when bound.
						if (info != null && info.iconUrl != null) {
							Bitmap bitmap = memoryCache.get(info.iconUrl);
							if (bitmap == null) {
								// Downloads at getRealPixel2(114) while setItemInfo asks for 90;
								// the cache is keyed only by URL, so whichever size is stored
								// first is reused.
								mDnImg.dnImg(info.iconUrl, Utils
										.getRealPixel2(114),
										new DnImg.OnDnImgListener() {

											@Override
											public void onProgress(String url,
													int downloadedSize,
													int totalSize) {

											}

											@Override
											public void onFinish(String url,
													String file, final Bitmap bmp) {
												// After caching, every child row whose current item
												// has this URL gets the bitmap posted to the main
												// thread; matching by URL rather than position keeps
												// a recycled row from showing another row's avatar.
												memoryCache.put(url, bmp);
												if (mListView.getChildCount() > 0) {
													for (int i = 0; i < mListView
															.getChildCount(); i++) {
														if (mCancel) {
															break;
														}
														final View view = mListView
																.getChildAt(i);
														if (view instanceof ListItem
																&& mBusy == false) {
															final String icon = ((ListItem) view).currentItem.iconUrl;
															if (icon != null
																	&& icon.equals(url)) {
																if (!mCancel) {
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

		SortItemInfo info = list.get(position);
		if (convertView == null) {
			convertView = new ListItem(mContext);
		}
		if (mListView == null) {
			mListView = (ListView) parent;
		}
		ListItem item = null;
		if (convertView != null && convertView instanceof ListItem) {
			item = (ListItem) convertView;
			if (info != null) {
				item.setItemInfo(info);
			}
		}
		// A header shows only on the first position with the section's letter. Example: sort
		// letters A, A, B give sections 65, 65, 66; positions 0 and 2 show a header, position 1
		// does not.
		int section = getSectionForPosition(position);
		if (item != null) {
			if (position == getPositionForSection(section)) {
				item.showLetter(true);
			} else {
				item.showLetter(false);
			}
		}
		return convertView;

	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the first char of the sort letters, unchanged, as an int; the letters must be
		// non-empty.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Linear scan run for each bound row. Each row's first letter is upper-cased before
		// comparing, so a lower-case sort letter such as "a" (section 97) never matches, -1 comes
		// back and the header stays hidden.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 */
	@SuppressLint("DefaultLocale")
	public String getAlpha(String str) {
		// Example: " bob" gives "B"; text starting with a digit or a Chinese character gives "#".
		// The trimmed string must be non-empty or substring throws.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	public void clearCache() {
		if (memoryCache != null) {
			memoryCache.clear();
		}
		if (mDnImg != null) {
			mDnImg.stopAll();
		}
	}

	class ListItem extends LinearLayout {

		private TextView letter;
		private RoundedImageView icon;
		private TextView name;
		private TextView msg;
		private TextView rightMsg;
		public SortItemInfo currentItem;

		public ListItem(Context context) {
			super(context);
			initView(context);
		}

		/**
		 * Builds a 50-unit letter strip above a 150-unit row holding a 90-unit oval avatar, a name
		 * to its right capped at 450 units and ellipsized, a hidden message below the name, and
		 * the role text 100 units from the right edge.
		 */
		private void initView(Context context) {
			this.setOrientation(LinearLayout.VERTICAL);
			LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT,
					Utils.getRealPixel2(50));
			letter = new TextView(context);
			letter.setTextSize(14);
			letter.setTextColor(Color.rgb(0x66, 0x66, 0x66));
			letter.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
			letter.setPadding(Utils.getRealPixel2(20), 0, 0, 0);
			letter.setGravity(Gravity.CENTER_VERTICAL);
			addView(letter, lparams);
			lparams = new LayoutParams(LayoutParams.MATCH_PARENT,
					Utils.getRealPixel2(150));
			RelativeLayout relat = new RelativeLayout(context);
			relat.setBackgroundDrawable(Utils.newSelector(context,
					R.drawable.chat_list_item_bg_normal, R.drawable.chat_list_item_bg_hover));
			addView(relat, lparams);
			RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(
					Utils.getRealPixel2(90), Utils.getRealPixel2(90));
			rparams.addRule(RelativeLayout.CENTER_VERTICAL);
			rparams.leftMargin = Utils.getRealPixel2(20);
			icon = new RoundedImageView(context);
			icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			icon.setId(R.id.chatpage_icon02);
			icon.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.head_icon));
			icon.setOval(true);
			relat.addView(icon, rparams);
			rparams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rparams.addRule(RelativeLayout.CENTER_VERTICAL);
			rparams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
			rparams.leftMargin = Utils.getRealPixel2(20);
			RelativeLayout msgContent = new RelativeLayout(context);
			relat.addView(msgContent, rparams);
			rparams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			name = new TextView(context);
			name.setTextSize(19);
			name.setId(R.id.chatpage_name);
			name.setSingleLine();
			name.setMaxWidth(Utils.getRealPixel2(450));
			name.setEllipsize(TextUtils.TruncateAt.END);
			name.setTextColor(Color.rgb(0, 0, 0));
			msgContent.addView(name, rparams);
			rparams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rparams.addRule(RelativeLayout.BELOW, name.getId());
			rparams.topMargin = Utils.getRealPixel2(20);
			msg = new TextView(context);
			msg.setTextSize(14);
			msg.setTextColor(Color.rgb(0x99, 0x99, 0x99));
			msg.setVisibility(View.GONE);
			msgContent.addView(msg, rparams);
			rparams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rparams.addRule(RelativeLayout.CENTER_VERTICAL);
			rparams.rightMargin = Utils.getRealPixel2(100);
			rightMsg = new TextView(context);
			rightMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			rightMsg.setTextColor(0xff999999);
			relat.addView(rightMsg, rparams);
			itemGroup.add(this);
		}

		/**
		 * Shows a cached avatar at once; otherwise shows the placeholder and, unless busy, starts
		 * a download. A null role shows as empty text.
		 */
		public void setItemInfo(SortItemInfo mInfo) {
			currentItem = mInfo;
			letter.setText(mInfo.letters);
			this.name.setText(mInfo.name);
			msg.setText(mInfo.msg);
			String str = mInfo.role==null?"":mInfo.role;
			this.rightMsg.setText(str);
			if (mInfo.iconUrl != null && mInfo.iconUrl.length() > 0) {
				Bitmap bitmap = memoryCache.get(mInfo.iconUrl);
				if (bitmap != null) {
					icon.setImageBitmap(bitmap);
				} else {
					icon.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.head_icon));
					if (mBusy == false) {
						mDnImg.dnImg(mInfo.iconUrl, Utils.getRealPixel2(90),
								new DnImg.OnDnImgListener() {

									@Override
									public void onProgress(String url,
											int downloadedSize, int totalSize) {

									}

									@Override
									public void onFinish(String url,
											String file, Bitmap bmp) {
										// The row may be rebound to another item during the
										// download, so the bitmap is applied only if the URL still
										// matches, but it is cached either way.
										if (url != null && url.equals(currentItem.iconUrl)) {
											icon.setImageBitmap(bmp);
										}
										memoryCache.put(url, bmp);
									}
								});
					}
				}
			} else {
				icon.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.head_icon));
			}
		}

		public void showLetter(boolean show) {
			this.letter.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
}

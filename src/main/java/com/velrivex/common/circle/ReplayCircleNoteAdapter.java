/*
 * Builds one list row per reply note, drawn in code rather than from XML, with avatar, name,
 * optional reply-to name, time, like count and emoji-parsed content. A tap on a row's like area
 * sends a like or unlike request on a new thread. The result is posted to that row's Handler,
 * which updates the count and icon on the UI thread, and a callback updates re_zan and isLike in
 * the adapter's list so recycled rows show the new state. Content taps and long presses go to
 * listeners set on the adapter, and avatars load through a static ListViewImgLoader that
 * closeLoader shuts.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.common.circle.CircleInfo.ReplayNoteInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.friendpage.OnZanClickListener;
import com.velrivex.common.serverapi.PageDataInfo.ResultMessage;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg.OnDnImgListener;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;
import com.garnefen.circle.XAlien;

import java.util.List;

import org.json.JSONObject;

public class ReplayCircleNoteAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list itself, not a copy; like callbacks change its entries in place, and
	 * getCount and getView read it on every call.
	 */
	private List<ReplayNoteInfo> infos;
	/**
	 * Static, so every adapter instance and every row shares one loader, and each new adapter
	 * replaces it.
	 */
	private static ListViewImgLoader mLoader;
	private OnReplyDelListener listener;
	private OnContentLongClickListener llistener;
	private OnContentClickListener clistener;
	/**
	 * Adapter-wide: a long press on any row's content sets it, and the next content click on any
	 * row clears it without being forwarded.
	 */
	private boolean isLong = false;
	private Context context;

	public ReplayCircleNoteAdapter(Context context,
			List<ReplayNoteInfo> infos) {
		this.context = context;
		this.infos = infos;
		// A new loader is made on each construction, so an earlier adapter's rows also switch to
		// this one.
		mLoader = new ListViewImgLoader();
		mLoader.setMemoryCacheSize(1048576);
		mLoader.setVisibleItemCount(6);
	}

	@Override
	public int getCount() {
		// infos must be non-null here and in getView.
		return infos.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a convertView passed back is always a row made here, so the cast
		// below holds, and the listeners are set again on each call so they capture the current
		// position.
		if (convertView == null) {
			convertView = new ReplayCircleNoteItem(context);
		}
		ReplayCircleNoteItem item = (ReplayCircleNoteItem) convertView;
		// Called from the like request thread after a successful request. It updates every entry
		// equal to the note: "null" becomes "0", then flag 1 adds one and sets isLike 1, and flag
		// 0 subtracts one and sets isLike 0. For example, "3" with flag 0 becomes "2".
		item.setOnZanClickListener(new OnZanClickListener() {
			@Override
			public void onZanClick(Object obj, int flag) {
				ReplayNoteInfo rni = (ReplayNoteInfo)obj;
				for (int i = 0; i < infos.size(); i++) {
					if (infos.get(i).equals(rni)) {
						if ("null".equals(infos.get(i).re_zan)) {
							infos.get(i).re_zan = 0 + "";
						}
						if (flag == 1) {
							infos.get(i).re_zan = (Integer.parseInt(infos.get(i).re_zan) + 1) + "";
							infos.get(i).isLike = 1;
						} else if (flag == 0) {
							infos.get(i).re_zan = (Integer.parseInt(infos.get(i).re_zan) - 1) + "";
							infos.get(i).isLike = 0;
						}
					}
				}
			}
		});
		// The final copy lets the anonymous listeners pass the row itself as the View argument.
		final ReplayCircleNoteItem item1 = item;
		// A tap on the name and time column is forwarded just like a content tap.
		item.llayout11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clistener != null) {
					clistener.onClick(item1, infos.get(position));
				}
			}
		});
		item.tvContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLong) {
					if (clistener != null) {
						clistener.onClick(item1, infos.get(position));
					}
				}
				isLong = false;
			}
		});
		item.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				isLong = true;
				if (llistener != null) {
					llistener.onLongClick(item1, infos.get(position));
				}
				// Returning true consumes the long press.
				return true;
			}
		});
		// Binding runs last, after the listeners, and sets the note that the like and avatar
		// handlers read.
		item.setData(infos.get(position));
		return convertView;
	}

	/**
	 * Inner, not static, so it uses the adapter's context field and the shared loader.
	 */
	public class ReplayCircleNoteItem extends LinearLayout {

		private static final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
		private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
		public LinearLayout llayout;
		private LinearLayout llayout1;
		private ImageView ivIcon;
		private ImageView mKol;
		private TextView tvName;
			public LinearLayout llayout11;
			private LinearLayout namelayout;
				private TextView tvReply;
				private TextView tvReplyName;
			private LinearLayout timelayout;
				private TextView tvTime;
		public LinearLayout zanlayout;
			private ImageView ivZanIcon;
			public  TextView tvZan;
		public TextView tvContent;
		private ReplayNoteInfo mInfo;
		/**
		 * Avatar URL of the last bound note, so that rebinding with the same URL skips a reload.
		 */
		private String tagIconUrl;
		private OnZanClickListener listener;
		/**
		 * Created when the row is built, so the views are changed on that thread. Messages 10 and
		 * 11 carry the note they were sent for and are dropped if the row has since been bound to
		 * another note. 10 marks the note as liked and adds one, 11 unlikes it and subtracts one,
		 * 16 shows a toast when the server rejects the request, 19 shows a toast when no result
		 * came back, and 17 and 18 set the content background.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if ((msg.what == 10 || msg.what == 11) && msg.obj != mInfo) {
					return;
				}
				if (msg.what == 10) {
					isCanZan = false;
					currentZanCount++;
					tvZan.setText(currentZanCount + "");
					ivZanIcon.setImageResource(R.drawable.comment_like_icon_right);
					tvZan.setVisibility(View.VISIBLE);
				} else if (msg.what == 11) {
					isCanZan = true;
					currentZanCount--;
					// A count of 1 that is unliked becomes 0 and shows a blank, as setData does,
					// not "0".
					if (currentZanCount == 0) {
						tvZan.setText(" ");
					}else{
						tvZan.setText(currentZanCount + "");
					}
					ivZanIcon.setImageResource(R.drawable.comment_like_icon_normal);
					tvZan.setVisibility(View.VISIBLE);
				} else if (msg.what == 15) {
				} else if (msg.what == 16) {
					tvZan.setVisibility(View.VISIBLE);
					DialogUtils.showToast(getContext(), "失败", 0, 0);
				}else if (msg.what == 17){
					tvContent.setBackgroundColor(0xffe5e5e5);
				}else if (msg.what == 18){
					tvContent.setBackgroundColor(0xffffffff);
				}else if (msg.what == 19) {
					DialogUtils.showToast(getContext(), "网络错误", 0, 0);
				}
			}
		};
		/**
		 * true means the next tap sends a like and false means it sends an unlike; setData and the
		 * handler set it. isZanning drops taps while a request is running, and currentZanCount
		 * mirrors the shown count.
		 */
		private boolean isCanZan = true;
		private boolean isZanning = false;
		private int currentZanCount = 0;

		public ReplayCircleNoteItem(Context context) {
			super(context);
			initView(context);
		}

		public ReplayCircleNoteItem(Context context, AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
			initView(context);
		}

		public ReplayCircleNoteItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}

		/**
		 * The like thread calls this listener without a null check on success, so it must be set
		 * before a like; getView always sets it.
		 */
		public void setOnZanClickListener(OnZanClickListener l) {
			listener = l;
		}

		/**
		 * The tree is a vertical layout: first a horizontal row with the avatar frame and its
		 * badge, a weighted name and time column, and the like column, then the content text
		 * beneath.
		 */
		private void initView(Context context) {
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(MP, WC);
			llayout = new LinearLayout(context);
			llayout.setOrientation(LinearLayout.VERTICAL);
			llayout.setLayoutParams(p);
			{
				llayout1 = new LinearLayout(context);
				LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(MP, WC);
				p1.topMargin = Utils.getRealPixel2(20);
				p1.leftMargin = Utils.getRealPixel2(20);
				llayout1.setOrientation(LinearLayout.HORIZONTAL);
				llayout1.setLayoutParams(p1);
				{
					LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(Utils.getRealPixel2(78), Utils.getRealPixel2(78));
					p2.leftMargin = Utils.getRealPixel2(10);
					p2.rightMargin = Utils.getRealPixel2(16);
					FrameLayout frameLayout = new FrameLayout(context);
					llayout1.addView(frameLayout,p2);
					{
						FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(Utils.getRealPixel2(76), Utils.getRealPixel2(76));
						ivIcon = new ImageView(context);
						ivIcon.setImageResource(R.drawable.ic_launcher);
						ivIcon.setFocusable(false);
						frameLayout.addView(ivIcon, fParams);

						FrameLayout.LayoutParams fParams1 = new FrameLayout.LayoutParams(WC,WC);
						fParams1.gravity = Gravity.BOTTOM | Gravity.RIGHT;
						mKol = new ImageView(context);
						mKol.setImageResource(R.drawable.master_round_icon);
						frameLayout.addView(mKol,fParams1);
					}
					// Zero width with weight 1 lets the name column take the width left between
					// the avatar and the like column.
					LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(0, WC);
					p3.weight = 1;
					llayout11 = new LinearLayout(context);
					llayout11.setOrientation(LinearLayout.VERTICAL);
					llayout11.setLayoutParams(p3);
					{
						namelayout = new LinearLayout(context);
						LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(WC, 0);
						p11.weight = 1;
						namelayout.setOrientation(LinearLayout.HORIZONTAL);
						namelayout.setLayoutParams(p11);
						{
							tvName = new TextView(context);
							LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(WC, WC);
							tvName.setText("");
							p12.rightMargin = Utils.getRealPixel2(12);
							tvName.setTextColor(0xff333333);
							tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.name_size));
							TextPaint tp = tvName.getPaint();
							tp.setFakeBoldText(true);
							namelayout.addView(tvName, p12);
							
							tvReply = new TextView(context);
							LinearLayout.LayoutParams p13 = new LinearLayout.LayoutParams(WC, WC);
							p13.rightMargin = Utils.getRealPixel2(12);
							tvReply.setText("回复");
							tvReply.setTextColor(0xff808080);
							tvReply.setVisibility(View.GONE);
							tvReply.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
							namelayout.addView(tvReply,p13);
							
							tvReplyName = new TextView(context);
							LinearLayout.LayoutParams p14 = new LinearLayout.LayoutParams(WC, WC);
							tvReplyName.setText("");
							tvReplyName.setTextColor(0xff333333);
							tvReplyName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.name_size));
							tvName.setSingleLine();
							tvName.setEllipsize(TruncateAt.END);
							TextPaint tp1 = tvReplyName.getPaint();
							tp1.setFakeBoldText(true);
							tvReplyName.setVisibility(View.GONE);
							tvReplyName.setSingleLine();
							tvReplyName.setEllipsize(TruncateAt.END);
							namelayout.addView(tvReplyName,p14);
						}
						llayout11.addView(namelayout);
						
						timelayout = new LinearLayout(context);
						LinearLayout.LayoutParams p15 = new LinearLayout.LayoutParams(WC, 0);
						p15.weight = 1;
						timelayout.setOrientation(LinearLayout.HORIZONTAL);
						timelayout.setLayoutParams(p15);
						{
							tvTime = new TextView(context);
							LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(WC, WC);
							tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.time_size));
							tvTime.setText("");
							tvTime.setTextColor(0xffbbbbbb);
							timelayout.addView(tvTime, p4);
						}
						llayout11.addView(timelayout);
					}
					llayout1.addView(llayout11);
					zanlayout = new LinearLayout(context);
					LinearLayout.LayoutParams p5 = new LinearLayout.LayoutParams(WC, MP);
					p5.rightMargin = Utils.getRealPixel2(30);
					zanlayout.setLayoutParams(p5);
					{
						ivZanIcon = new ImageView(context);
						LinearLayout.LayoutParams p16 = new LinearLayout.LayoutParams(WC, WC);
						p16.gravity = Gravity.RIGHT;
						ivZanIcon.setPadding(Utils.getRealPixel(26), Utils.getRealPixel(13), 0, Utils.getRealPixel(13));
						zanlayout.addView(ivZanIcon, p16);

						tvZan = new TextView(context);
						LinearLayout.LayoutParams p17 = new LinearLayout.LayoutParams(WC, WC);
						tvZan.setText("赞");
						tvZan.setFocusable(false);
						p17.gravity = Gravity.CENTER;
						tvZan.setTextColor(0xff666666);
						tvZan.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						zanlayout.addView(tvZan, p17);
						
					}
					llayout1.addView(zanlayout);

				}
				llayout.addView(llayout1);

				tvContent = new TextView(context);
				LinearLayout.LayoutParams p18 = new LinearLayout.LayoutParams(MP, WC);
				p18.leftMargin = Utils.getRealPixel2(120);
				p18.topMargin = Utils.getRealPixel2(9);
				p18.rightMargin = Utils.getRealPixel2(25);
				p18.bottomMargin = Utils.getRealPixel2(40);
				tvContent.setGravity(Gravity.START);
				tvContent.setTextColor(0xff4c4c4c);
				
				tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tvContent.setLineSpacing(Utils.getRealPixel2(15), 1.0f);
				llayout.addView(tvContent, p18);

			}
			addView(llayout);
			// Must run after the views exist, since it sets listeners on zanlayout and ivIcon.
			initListener(context);
		}

		private void initListener(final Context context) {
			// Taps are ignored while a request is running or before a note is bound, and a
			// logged-out user gets the login screen and no request. zanInfo captures the note, so
			// a rebind during the request does not change which post is sent or which note the
			// result message names.
			zanlayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isZanning) {
						return;
					}
					if (null == mInfo) {
						return;
					}
					if (!Configure.isLogin()) {
						XAlien.main.openLogin(getContext(), null);
					} else {
						final ReplayNoteInfo zanInfo = mInfo;
						isZanning = true;
						new Thread(new Runnable() {
							@Override
							public void run() {
								// isCanZan is read on the request thread to choose like or unlike.
								if (isCanZan) {
									ResultMessage result= reqZan(zanInfo.post_id);
									// A null result means the request threw or returned null and
									// gives message 19, while a nonzero code gives 16; in both
									// cases the count and the list stay unchanged.
									if (null == result) {
										isZanning = false;
										handler.sendEmptyMessage(19);
										return;
									}
									if (result.code== 0) {
										isZanning = false;
										handler.obtainMessage(10, zanInfo).sendToTarget();
										listener.onZanClick(zanInfo, 1);
									} else {
										isZanning = false;
										handler.sendEmptyMessage(16);
									}
								} else {
									ResultMessage result = reqDisZan(zanInfo.post_id);
									if (null == result) {
										isZanning = false;
										handler.sendEmptyMessage(19);
										return;
									}
									if (result.code == 0) {
										isZanning = false;
										handler.obtainMessage(11, zanInfo).sendToTarget();
										listener.onZanClick(zanInfo, 0);
									} else {
										isZanning = false;
										handler.sendEmptyMessage(16);
									}
								}

							}
						}).start();
					}
				}
			});
			
			// Opens the user page; if no note is bound yet, the page is shown without setData
			// being called.
			ivIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					 IPage loadPage = PageLoader.loadPage(PageLoader.PAGE_SOMEONE, getContext());
					 AppContext.popup(loadPage);
					 if (mInfo != null ) {
						 loadPage.callMethod("setData", mInfo.user_id);
					 }
				}
			});
			
		}

		/**
		 * A null note is ignored and the row keeps its earlier binding. An isLike other than 0 or
		 * 1 leaves the like icon and isCanZan from the earlier binding, and a kol other than 0 or
		 * 1 likewise leaves the badge.
		 */
		private void setData(ReplayNoteInfo info) {
			if (null == info) {
				return;
			}
			mInfo = info;

			if (info.isLike == 1) {		//1 喜欢 0 不喜欢
				isCanZan = false;
				ivZanIcon.setImageResource(R.drawable.comment_like_icon_right);
			} else if (info.isLike == 0) {
				isCanZan = true;
				ivZanIcon.setImageResource(R.drawable.comment_like_icon_normal);
			}

			if (info.to_post_info != null) {
				tvReply.setVisibility(View.VISIBLE);
				tvReplyName.setVisibility(View.VISIBLE);
				tvReplyName.setText(info.to_post_info.re_user_name);
				// Limits the poster's name width so the reply-to name fits on the same line.
				tvName.setMaxEms(8);
			} else {
				tvReply.setVisibility(View.GONE);
				tvReplyName.setVisibility(View.GONE);
			}
			// An empty name or time leaves the text from the row's earlier binding, since rows are
			// recycled.
			if (!TextUtils.isEmpty(info.re_user_name)) {
				tvName.setText(info.re_user_name);
			}
			if (!TextUtils.isEmpty(info.re_time)) {
				tvTime.setText(info.re_time);
			}
			// "null" is written back into the note as "0", and any other non-integer would make
			// parseInt throw. For example, "12" gives a count of 12 shown as "12", and "0" shows a
			// blank.
			if ("null".equals(info.re_zan)) {
				info.re_zan = 0 + "";
			}
			currentZanCount = Integer.parseInt(info.re_zan);
			if(!"0".equals(info.re_zan)) {
				tvZan.setText(info.re_zan + "");
			} else if ("0".equals(info.re_zan)){
				tvZan.setText(" ");
			}
			if (info.kol == 0) {
				mKol.setVisibility(View.INVISIBLE);
			} else if (info.kol == 1){
				mKol.setVisibility(View.VISIBLE);
			}
			SmileyParser parser = new SmileyParser(context);
			tvContent.setText(parser.replaceEmoji(info.re_content, 32));

			// The avatar reloads only when the URL differs from the last one bound. An empty URL
			// makes setImage do nothing, so the earlier avatar stays.
			if (!TextUtils.isEmpty(tagIconUrl)) {
				if (!tagIconUrl.equals(info.re_user_img)) {
					setImage(ivIcon, info.re_user_img);
				}
			} else {
				setImage(ivIcon, info.re_user_img);
			}
			tagIconUrl = info.re_user_img;
		}

		/**
		 * Clears the avatar and sets a placeholder background before loading, with the view's
		 * hashCode as the loader key. onFinish ignores a null bitmap and any URL other than the
		 * one asked for, so a late download for an earlier note does not replace this one, and it
		 * shows the image rounded.
		 */
		private void setImage(final ImageView icon, final String imgUrl) {
			if (!TextUtils.isEmpty(imgUrl)) {
				ivIcon.setImageBitmap(null);
				ivIcon.setBackgroundResource(R.drawable.notice_user_img_bg);
				mLoader.loadImage(icon.hashCode(), imgUrl,
						Utils.getRealPixel2(150), new OnDnImgListener() {
							@Override
							public void onProgress(String url,
									int downloadedSize, int totalSize) {
							}

							@Override
							public void onFinish(String url, String file,
									Bitmap bmp) {
								if (null == bmp) {
									return;
								}
								if (url.equals(imgUrl)) {
									Bitmap roundBitmap = BitmapUtil
											.toRoundBitmap(bmp);
									icon.setImageBitmap(roundBitmap);
								}
							}
						});
			}
		}
		
		/**
		 * Goes through the handler, so it may be called from any thread.
		 */
		public void changeContentBg(boolean b) {
			if (b) {
				handler.sendEmptyMessage(17);
			}else {
				handler.sendEmptyMessage(18);
			}
		}

		// 点赞
		public ResultMessage reqZan(String post_id) {
			JSONObject postObject = new JSONObject();
			ResultMessage result = null;
			try {
				postObject.put("post_id", post_id);
				Log.i("lgh", " u:"
						+ Configure.getLoginUid()
						+ " " + post_id);
				result = ServiceUtils.postLikeReply(postObject);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		// 取消赞
		public ResultMessage reqDisZan(String post_id) {
			// Same as reqZan but for the unlike request.
			JSONObject postObject = new JSONObject();
			ResultMessage result = null;
			try {
				postObject.put("post_id", post_id);
				result = ServiceUtils.postDisLikeReply(postObject);
			} catch (Exception e) {
				result = null;
				e.printStackTrace();
			}
			return result;
		}
		
	}
	
	/**
	 * A null row is ignored.
	 */
	public void changeBgColor(ReplayCircleNoteItem view,boolean b) {
		if (view != null) {
			view.changeContentBg(b);
		}
	}

	public void setOnReplyDelListener(OnReplyDelListener l) {
		listener = l;
	}
	
	public void setOnContentLongClickListener(OnContentLongClickListener l) {
		llistener = l;
	}
	
	public void setOnContentClickListener(OnContentClickListener l) {
		clistener = l;
	}

	/**
	 * Closes the static loader, which every adapter instance shares.
	 */
	public void closeLoader() {
		mLoader.close();
	}

	/**
	 * Only this interface type and its setter are shown; no code here calls onDelete.
	 */
	public interface OnReplyDelListener {
		public void onDelete(ReplayNoteInfo info);
	}
	
	/**
	 * Gets the row and its note on a long press on the content.
	 */
	public interface OnContentLongClickListener {
		public void onLongClick(View v,ReplayNoteInfo info);
	}
	
	/**
	 * Gets the row and its note on a tap on the content or the name column.
	 */
	public interface OnContentClickListener {
		public void onClick(View v,ReplayNoteInfo info);
	}
}

/*
 * Builds and binds the rows of a list of replies to a circle note; each row shows an avatar, a
 * name, an optional "reply to" name, a time, a like count and content with smileys replaced.
 * getView reuses or creates a ReplayCircleNoteItem, routes its taps and long-presses to the
 * adapter-level listeners, and binds the ReplayNoteInfo at that position. Tapping the like area
 * sends a like or unlike request on a new thread. The row's Handler then updates its count and
 * icon, and the adapter's OnZanClickListener writes re_zan and isLike back into the shared list,
 * so a later rebind shows the same state. The image loader is static, so all adapter instances
 * share it; each constructor replaces it, and closeLoader closes it.
 */
package com.gardenix.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.common.circle.CircleInfo.ReplayNoteInfo;
import com.gardenix.common.emoji.SmileyParser;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.friendpage.OnZanClickListener;
import com.gardenix.common.serverapi.PageDataInfo.ResultMessage;
import com.gardenix.common.serverapi.ServiceUtils;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg.OnDnImgListener;

import java.util.List;

import org.json.JSONObject;

public class ReplayCircleNoteAdapter extends BaseAdapter {
	private Context context;
	private List<ReplayNoteInfo> infos;
	private OnReplyDelListener listener;
	private OnContentLongClickListener llistener;
	private OnContentClickListener clistener;
	/**
	 * Static and reassigned in every constructor, so the most recently created adapter's loader is
	 * the one all rows use and the one closeLoader closes.
	 */
	private static  ListViewImgLoader mLoader = null;
	/**
	 * Shared by every row of this adapter: a long-press sets it, and the next tap on any row's
	 * content is then swallowed and clears it.
	 */
	private boolean isLong = false;
	public ReplayCircleNoteAdapter(Context context, List<ReplayNoteInfo> infos) {
		this.context = context;
		this.infos = infos;
		mLoader = new ListViewImgLoader();
		mLoader.setMemoryCacheSize(1024 * 1024);
		mLoader.setVisibleItemCount(6);
	}
	
	@Override
	public int getCount() {
		// infos must be non-null; rows index it directly by position.
		return this.infos.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Items are not exposed here; the click callbacks pass infos.get(position) themselves.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			// Rows are built in code, so a null convertView gets a fresh item and a recycled one
			// is cast back below.
			convertView = new ReplayCircleNoteItem(this.context);
		}
		final ReplayCircleNoteItem item = (ReplayCircleNoteItem)convertView;
		// Set again on every bind because a recycled row must report changes for its current data.
		// The list is searched with equals, and every matching entry is updated. Example: re_zan
		// "3" with flag 1 becomes "4" and isLike 1; with flag 0 it becomes "2" and isLike 0. A
		// "null" count is first treated as "0"; any other non-numeric text makes parseInt throw.
		item.setOnZanClickListener(new OnZanClickListener() {
			@Override
			public void onZanClick(Object obj,int flag) {
				ReplayNoteInfo rni = (ReplayNoteInfo)obj;
				for (int i = 0; i < infos.size(); i++) {
					if (infos.get(i).equals(rni)) {
						if ("null".equals(infos.get(i).re_zan)) {
							infos.get(i).re_zan = "0";
						}
						if (flag == 1) {
							infos.get(i).re_zan = String.valueOf(Integer.parseInt(infos.get(i).re_zan) + 1);
							infos.get(i).isLike = 1;
						}else if (flag == 0) {
							infos.get(i).re_zan = String.valueOf(Integer.parseInt(infos.get(i).re_zan)  - 1);
							infos.get(i).isLike = 0;
						}
					}
				}
			}
		});
		item.llayout11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clistener != null) {
					clistener.onClick(item, infos.get(position));
				}
			}
		});
		item.tvContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap is forwarded only when no long-press has been recorded since the last tap;
				// the flag is reset on every tap either way.
				if (!isLong) {
					if (clistener != null) {
						clistener.onClick(item, infos.get(position));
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
					llistener.onLongClick(item, infos.get(position));
				}
				// Returning true consumes the long-press whether or not a listener is set.
				return true;
			}
		});
		// setData is private to the inner class but still reachable from the enclosing adapter.
		item.setData(this.infos.get(position));
		return convertView;
	}
	
	/**
	 * The change goes through the row's handler as message 17 or 18, so it runs on the handler's
	 * thread after any messages already queued.
	 */
	public void changeBgColor(ReplayCircleNoteItem view,boolean b) {
		if (view != null) {
			view.changeContentBg(b);
		}
	}
	
	public void setOnReplyDelListener(OnReplyDelListener l) {
		this.listener = l;
	}
	
	public void setOnContentLongClickListener(OnContentLongClickListener l) {
		this.llistener = l;
	}
	
	public void setOnContentClickListener(OnContentClickListener l) {
		this.clistener = l;
	}
	
	public interface OnReplyDelListener {
		public void onDelete(ReplayNoteInfo info);
	}
	
	public interface OnContentLongClickListener {
		public void onLongClick(View view, ReplayNoteInfo info);
	}
	
	public interface OnContentClickListener {
		public void onClick(View view, ReplayNoteInfo info);
	}
	
	/**
	 * Non-static inner class: setData reads the adapter's context and the shared static loader.
	 */
	public class ReplayCircleNoteItem extends LinearLayout {
		private static final int MP = LayoutParams.MATCH_PARENT;
		private static final int WC = LayoutParams.WRAP_CONTENT;
		private LinearLayout llayout1;
		private LinearLayout namelayout;
		private LinearLayout timelayout;
		private TextView tvName;
		private TextView tvTime;
		private TextView tvReply;
        public TextView tvZan;
		private TextView tvReplyName;
		private ImageView ivIcon;
		private ImageView ivZanIcon;
		private ImageView ivTimeIcon;
		public TextView tvContent;
		public LinearLayout llayout;
		public LinearLayout zanlayout;
		public LinearLayout llayout11;
		private OnZanClickListener listener;
		private ReplayNoteInfo mInfo;
		// 10: liked, 11: like removed, 16: request failed, 17/18: content highlight on/off
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Like and unlike results carry the reply they were sent for. If the row has since
				// been rebound to another reply, the result is dropped so it does not change the
				// wrong row. Failure and background messages are not filtered.
				if ((msg.what == 10 || msg.what == 11) && msg.obj != mInfo) {
					return;
				}
				if (msg.what == 10) {
					isCanZan = false;
					currentZanCount++;
					tvZan.setText(new StringBuilder(String.valueOf(currentZanCount)).toString());
					ivZanIcon.setImageResource(R.drawable.comment_like_icon_right);
					tvZan.setVisibility(View.VISIBLE);
				}else if (msg.what == 11) {
					isCanZan = true;
					currentZanCount--;
					// A zero count shows a blank space instead of "0", matching setData.
					if (currentZanCount == 0) {
						tvZan.setText(" ");
					}else {
						tvZan.setText(new StringBuilder(String.valueOf(currentZanCount)).toString());
					}
					ivZanIcon.setImageResource(R.drawable.comment_like_icon_normal);
					tvZan.setVisibility(View.VISIBLE);
				}else if (msg.what == 15) {
					
				}else if (msg.what == 16) {
					// On failure isCanZan is left unchanged, so the next tap retries the same
					// action.
					tvZan.setVisibility(View.VISIBLE);
					DialogUtils.showToast(getContext(), "失败", Toast.LENGTH_SHORT, 0);
				}else if (msg.what == 17) {
					tvContent.setBackgroundColor(0xffe5e5e5);
				}else if (msg.what == 18) {
					tvContent.setBackgroundColor(0xffffffff);
				}
			}
		};
		
		
		/**
		 * true means the next tap sends a like and false means it sends an unlike; setData and the
		 * handler keep it in step with the like icon.
		 */
		private boolean isCanZan = true;
		/**
		 * Set while a request is in flight so repeated taps are ignored; the worker thread clears
		 * it when the request ends.
		 */
		private boolean isZanning = false;
		/**
		 * Mirrors the number shown in tvZan so the handler can add or subtract one without
		 * reparsing the text.
		 */
		private int currentZanCount = 0;
		public ReplayCircleNoteItem(Context context) {
			super(context);
			initView(context);
		}
		
		public ReplayCircleNoteItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context);
		}
		
		public ReplayCircleNoteItem(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			initView(context);
		}
		
		public void setOnZanClickListener(OnZanClickListener l) {
			listener = l;
		}
		
		/**
		 * Builds a vertical container. Its header row holds the avatar, a weighted column (name
		 * row above time row) and the like area, and the content text sits below the header. Most
		 * sizes pass through Utils.getRealPixel, but the header's top and left margins of 20 are
		 * used as given.
		 */
		private void initView(Context context) {
			LayoutParams p = new LayoutParams(MP, WC);
			llayout = new LinearLayout(context);
			llayout.setOrientation(LinearLayout.VERTICAL);
			llayout.setLayoutParams(p);
			llayout1 = new LinearLayout(context);
			LayoutParams p1 = new LayoutParams(MP, WC);
			p1.topMargin = 20;
			p1.leftMargin = 20;
			llayout1.setOrientation(LinearLayout.HORIZONTAL );
			llayout1.setLayoutParams(p1);
			ivIcon = new ImageView(context);
			LayoutParams p2 = new LayoutParams(MP, WC);
			p2 = new LayoutParams(Utils.getRealPixel(76), Utils.getRealPixel(76));
			ivIcon.setImageResource(R.drawable.ic_launcher);
			p2.leftMargin = Utils.getRealPixel(10);
			p2.rightMargin = Utils.getRealPixel(16);
			ivIcon.setFocusable(false);
			llayout1.addView(ivIcon, p2);
			
			// Zero width with weight 1 lets the name and time column take the remaining width,
			// which pushes the like area to the right edge.
			LayoutParams p3 = new LayoutParams(0, WC);
			p3.weight = 1;
			llayout11 = new LinearLayout(context);
			llayout11.setOrientation(LinearLayout.VERTICAL);
			llayout11.setLayoutParams(p3);
			
			namelayout = new LinearLayout(context);
			LayoutParams p11 = new LayoutParams(WC, 0);
			p11.weight = 1;
			namelayout.setOrientation(HORIZONTAL);
			namelayout.setLayoutParams(p11);
			tvName = new TextView(context);
			LayoutParams p12 = new LayoutParams(WC, WC);
			tvName.setText("");
			p12.rightMargin = Utils.getRealPixel(12);
			tvName.setTextColor(0xff333333);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
			tvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			namelayout.addView(tvName, p12);
			tvReply = new TextView(context);
			LayoutParams p13 = new LayoutParams(WC, WC);
			p13.rightMargin = Utils.getRealPixel(12);
			tvReply.setText("回复");
			tvReply.setTextColor(0xff808080);
			tvReply.setVisibility(View.GONE);
			tvReply.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
			namelayout.addView(tvReply, p13);
			tvReplyName = new TextView(context);
			LayoutParams p14 = new LayoutParams(WC, WC);
			tvReplyName.setText("");
			tvReplyName.setTextColor(0xff333333);
			tvReplyName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
			tvReplyName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tvReplyName.setVisibility(View.GONE);
			// Keeps a long "reply to" name on one line, cut with an ellipsis at the end.
			tvReplyName.setSingleLine();
			tvReplyName.setEllipsize(TextUtils.TruncateAt.END);
			namelayout.addView(tvReplyName, p14);
			
			llayout11.addView(namelayout);
			
			timelayout = new LinearLayout(context);
			LayoutParams p15 = new LayoutParams(WC, 0);
			p15.weight = 1;
			timelayout.setOrientation(HORIZONTAL);
			timelayout.setLayoutParams(p15);
			ivTimeIcon = new ImageView(context);
			LayoutParams p16 = new LayoutParams(WC, WC);
			p16.gravity = Gravity.CENTER_VERTICAL;
			ivTimeIcon.setImageResource(R.drawable.comment_addtime_cion);
			timelayout.addView(ivTimeIcon, p16);
			tvTime = new TextView(context);
			LayoutParams p4 = new LayoutParams(WC, WC);
			p4.leftMargin = Utils.getRealPixel(5);
			tvTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
			tvTime.setText("");
			tvTime.setTextColor(0xffbbbbbb);
			timelayout.addView(tvTime, p4);
			
			llayout11.addView(timelayout);
			
			llayout1.addView(llayout11);
			
			zanlayout = new LinearLayout(context);
			LayoutParams p5 = new LayoutParams(WC, MP);
			p5.rightMargin  = Utils.getRealPixel(10);
			zanlayout.setLayoutParams(p5);
			ivZanIcon = new ImageView(context);
			LayoutParams p17 = new LayoutParams(WC, WC);
			p17.gravity = Gravity.CENTER;
			zanlayout.addView(ivZanIcon, p17);
			tvZan = new TextView(context);
			LayoutParams p18 = new LayoutParams(WC, WC);
			tvZan.setText("赞");
			tvZan.setFocusable(false);
			p18.gravity = Gravity.CENTER;
			tvZan.setTextColor(0xff666666);
			tvZan.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
			zanlayout.addView(tvZan, p18);
			
			llayout1.addView(zanlayout);
			
			llayout.addView(llayout1);
			
			tvContent = new TextView(context);
			LayoutParams p19 = new LayoutParams(MP, WC);
			// Indents the content so it starts to the right of the avatar column instead of under
			// it.
			p19.leftMargin = Utils.getRealPixel(120);
			p19.topMargin = Utils.getRealPixel(9);
			p19.rightMargin = Utils.getRealPixel(25);
			p19.bottomMargin = Utils.getRealPixel(40);
			tvContent.setGravity(Gravity.START);
			tvContent.setTextColor(0xff4c4c4c);
			tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tvContent.setLineSpacing(Utils.getRealPixel(15), 1);
			llayout.addView(tvContent, p19);
			addView(llayout);
			initListener(context);
		}
		
		private void initListener(final Context context) {
			zanlayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored while a request is running or before any data is bound;
					// logged-out users are sent to the login page instead.
					if (!isZanning) {
						if (mInfo != null) {
							if (!Configure.isLogin()) {
								XAlien.main.openLogin(getContext(), null);
							} else {
								// Captured so the worker reports on the reply that was tapped even
								// if the row is rebound before the request returns.
								final ReplayNoteInfo zanInfo = mInfo;
								final OnZanClickListener zanListener = listener;
								isZanning = true;
								new Thread(new Runnable() {
									@Override
									public void run() {
										// reqZan and reqDisZan return null on any exception; null
										// or a non-zero code is treated as failure and shows the
										// toast through message 16.
										if (isCanZan) {
											ResultMessage msg = reqZan(zanInfo.post_id);
											if (msg != null && msg.code == 0) {
												isZanning = false;
												handler.obtainMessage(10, zanInfo).sendToTarget();
												// Called on the worker thread after the success
												// message is queued, so the list entry is updated
												// off the main thread.
												zanListener.onZanClick(zanInfo,1);
											}else {
												isZanning = false;
												handler.sendEmptyMessage(16);
											}
										}else {
											ResultMessage msg = reqDisZan(zanInfo.post_id);
											if (msg != null && msg.code == 0) {
												isZanning = false;
												handler.obtainMessage(11, zanInfo).sendToTarget();
												zanListener.onZanClick(zanInfo,0);
											}else {
												isZanning = false;
												handler.sendEmptyMessage(16);
											}
										}
									}
								}).start();
							}
						}
						
					}
				}
			});
			ivIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The context must be an XAlien, or the cast below fails; the page is shown
					// first and given the reply author's user_id afterwards.
					IPage f = PageLoader.loadPage(0x1388af, getContext());
					XAlien mainActivity = (XAlien) getContext();
					mainActivity.popupPage(f, true);
					if (mInfo != null) {
						Object obj = mInfo.user_id;
			    		f.callMethod("setData", obj);
					}
				}
			});
		}
		
		/**
		 * Clears the avatar first so a recycled row does not keep the previous user's picture
		 * while the new one loads. An isLike other than 0 or 1, an empty name or an empty time
		 * leaves whatever the previous bind set.
		 */
		private void setData(ReplayNoteInfo info) {
			ivIcon.setImageBitmap(null);
			if (info != null) {
				mInfo = info;
				if (info.isLike == 1) {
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
				}else {
					tvReply.setVisibility(View.GONE);
					tvReplyName.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(info.re_user_img)) {
					ivIcon.setBackgroundResource(R.drawable.notice_user_img_bg);
					final String img_url = info.re_user_img;
					// Requests are keyed by the ImageView's hash code. The bitmap is applied only
					// when the callback's url matches the one this bind asked for, and it is made
					// round before display.
					mLoader.loadImage(ivIcon.hashCode(),img_url,100,new OnDnImgListener() {
						@Override
						public void onProgress(String url, int downloadedSize, int totalSize) {
							
						}
						@Override
						public void onFinish(String url, String file, Bitmap bmp) {
							if(url.equals(img_url)){
								Bitmap bp = BitmapUtil.toRoundBitmap(bmp);
								ivIcon.setImageBitmap(bp);
							}
						}
					});
					
				}
				if (!TextUtils.isEmpty(info.re_user_name)) {
					tvName.setText(info.re_user_name);
				}
				if (!TextUtils.isEmpty(info.re_time)) {
					tvTime.setText(info.re_time);
				}
				// Writes the normalized "0" back into the shared info so later parses in the
				// adapter's like callback succeed.
				if ("null".equals(info.re_zan)) {
					info.re_zan = "0";
				}
				currentZanCount = Integer.parseInt(info.re_zan);
				// Example: re_zan "5" shows "5", while "0" shows a blank space so the icon stands
				// alone.
				if (!"0".equals(info.re_zan)) {
					tvZan.setText(new StringBuilder(String.valueOf(info.re_zan)).toString());
				}else if ("0".equals(info.re_zan)) {
					tvZan.setText(" ");
				}
				SmileyParser parser = new SmileyParser(ReplayCircleNoteAdapter.this.context);
				tvContent.setText(parser.replace4List(info.re_content));
			}
		}
		
		/**
		 * true posts 17 (grey 0xffe5e5e5 background) and false posts 18 (white).
		 */
		public void changeContentBg(boolean b) {
			if (b) {
				handler.sendEmptyMessage(17);
			}else {
				handler.sendEmptyMessage(18);
			}
		}
		
		/**
		 * Sends {"post_id": postId}; any exception is printed and null is returned for the caller
		 * to treat as failure.
		 */
		public ResultMessage reqZan(String postId) {
			ResultMessage rm = null;
			JSONObject postObject = new JSONObject();
			try {
				postObject.put("post_id", postId);
				Log.i("lgh", " u:" + Configure.getLoginUid() + " " + postId);
				rm = ServiceUtils.postLikeReply(postObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rm;
		}
		
		/**
		 * Same shape as reqZan but calls the unlike endpoint.
		 */
		public ResultMessage reqDisZan(String postId) {
			ResultMessage rm = null;
			JSONObject postObject = new JSONObject();
			try {
				postObject.put("post_id", postId);
				rm = ServiceUtils.postDisLikeReply(postObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rm;
		}
	}



	/**
	 * Closes the static loader shared by every adapter instance, not only this one.
	 */
	public void closeLoader() {
		mLoader.close();
	}
}

package com.velrivex.common.chatlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.velrivex.common.chatpage.UserDBTools;
import com.velrivex.common.chatpage.UserInfoLoader;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.common.mqtt_v2.entity.MQTTChatUser;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChatListAdapter extends BaseAdapter {
	/**
	 * Static, so all adapters share one loader; every constructor resets its 1 MB cache and
	 * visible count.
	 */
	private static ListViewImgLoader mLoader = new ListViewImgLoader();
	private Context mContext;
	/**
	 * Row model. Counts of 100 or more show as "99+".
	 */
	public static class ListItemInfo {
		String userId;
		String userName;
		MQTTChatMsg lastInfo;
		MQTTChatUser userInfo;
		int unReaded = 0;
		/** 0 私聊, 1 通告(圈消息/系统消息), 2 群聊 */
		int type;
		/** 通告行的图标资源 */
		int icon;
		/** 图标已是本地资源，不用再按用户信息加载 */
		boolean iconLoadedOnes;
	}

	/**
	 * Icon and row clicks of a list row; set through setOnItemClcikListener.
	 */
	public interface OnItemClickListner {
		void onIconClick(ListItemInfo item);
		void onItemClick(ListItemInfo item);
	}

	private OnItemClickListner mOnItemClickListner;

	public void setOnItemClcikListener(OnItemClickListner l) {
		mOnItemClickListner = l;
	}

	/**
	 * A row of the list; the page reads the bound row from currentItemInfo.
	 */
	public abstract class BaseItem extends RelativeLayout {
		public ListItemInfo currentItemInfo;

		public BaseItem(Context context) {
			super(context);
		}

		/** 标记为已读: 清掉未读数 */
		public abstract void setReaded();
	}
	
	public ArrayList<ListItemInfo> mDatas;
	
	/**
	 * Row view built in code. RelativeLayout rules resolve ids among siblings, so id 1 can serve
	 * both leftContent and mUserName under different parents.
	 */
	public class ListItem extends BaseItem {
		private RoundedImageView mIcon;
		private RelativeLayout mContent;
		private RelativeLayout leftContent;
		private RelativeLayout rightContent;
		private TextView mUserName;
		private TextView mState;
		private TextView mChatMsg;
		private TextView mTimeMsg;
		private TextView mUnReadedMsg;
		private TextView mPendingMsg;
		public ListItemInfo currentMsg;
		public String iconURL;
		
		public ListItem(Context context) {
			super(context);
			initItem(context);
		}
		
		private void initItem(Context context) {
			LayoutParams rllp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(136));//底
			
			mContent = new RelativeLayout(context);
			mContent.setBackgroundDrawable(Utils.newSelector(context, R.color.white, R.color.item_cilck));
			addView(mContent, rllp);
			
			//item_icon
			rllp = new LayoutParams(Utils.getRealPixel(96), Utils.getRealPixel(96));
			rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rllp.addRule(RelativeLayout.CENTER_VERTICAL);
			rllp.leftMargin = Utils.getRealPixel(30);
			
			leftContent = new RelativeLayout(context);
			// Anchor for rightContent's RIGHT_OF rule inside mContent.
			leftContent.setId(1);
			mContent.addView(leftContent, rllp);
			
			RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			iconParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			mIcon = new RoundedImageView(context);
			mIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.head_icon));
			mIcon.setOval(true);
			leftContent.addView(mIcon, iconParam);
			leftContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListner != null && currentItemInfo != null) {
						mOnItemClickListner.onIconClick(currentItemInfo);
					}
				}
			});
			
			rllp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);//右
			rllp.leftMargin = Utils.getRealPixel(30);
			rllp.addRule(RelativeLayout.CENTER_VERTICAL);
			rllp.addRule(RelativeLayout.RIGHT_OF, 1);
			
			rightContent = new RelativeLayout(context);
			mContent.addView(rightContent, rllp);
			
			rllp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);//time
			rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rllp.setMargins(0, Utils.getRealPixel(10), Utils.getRealPixel(20), 0);
			
			mTimeMsg = new TextView(context);
			mTimeMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			mTimeMsg.setTextColor(0xff999999);
			// Id 9 lets the unread badge sit BELOW the time and the name stop LEFT_OF it.
			mTimeMsg.setId(9);
			rightContent.addView(mTimeMsg, rllp);
			
			rllp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);//unreaded_msg
			rllp.addRule(RelativeLayout.BELOW, mTimeMsg.getId());
			rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rllp.topMargin = Utils.getRealPixel(18);
			rllp.rightMargin = Utils.getRealPixel(20);
			
			mUnReadedMsg = new TextView(context);
			mUnReadedMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			mUnReadedMsg.setGravity(Gravity.CENTER);
			mUnReadedMsg.setTextColor(0xffffffff);
			mUnReadedMsg.setBackgroundResource(R.drawable.chat_list_page_unreaded_bg);
			rightContent.addView(mUnReadedMsg, rllp);
			
			rllp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);//name
			rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rllp.addRule(RelativeLayout.LEFT_OF, 9);
			
			mUserName = new TextView(context);
			mUserName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			// Anchor for the message line's BELOW rule inside rightContent.
			mUserName.setId(1);
			mUserName.setSingleLine();
			mUserName.setTextColor(0xff000000);
			mUserName.setEllipsize(TextUtils.TruncateAt.END);
			mUserName.getPaint().setFakeBoldText(true);
			rightContent.addView(mUserName, rllp);
			
			rllp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);//content
			rllp.addRule(RelativeLayout.BELOW, 1);
			rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rllp.addRule(RelativeLayout.LEFT_OF, 4);
			rllp.rightMargin = Utils.getRealPixel(90);
			rllp.topMargin = Utils.getRealPixel(10);
			
			LinearLayout linear = new LinearLayout(context);
			rightContent.addView(linear, rllp);
			
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			llp.gravity = Gravity.CENTER_VERTICAL;
			
			mState = new TextView(context);
			mState.setTextColor(0xfffb6d71);
			mState.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			mState.setVisibility(View.GONE);
			linear.addView(mState, llp);
			
			llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			llp.gravity = Gravity.CENTER_VERTICAL;
			llp.leftMargin = Utils.getRealPixel(5);
			
			mChatMsg = new TextView(context);
			mChatMsg.setGravity(Gravity.CENTER_VERTICAL);
			mChatMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			mChatMsg.setSingleLine(true);
			mChatMsg.setTextColor(0xff808080);
			mChatMsg.setEllipsize(TextUtils.TruncateAt.END);
			linear.addView(mChatMsg, llp);
			
			RelativeLayout.LayoutParams rparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
			rparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// 156 = 30 icon margin + 96 icon + 30 gap, so the divider starts under the text
			// column.
			rparam.leftMargin = Utils.getRealPixel(156);
			
			View btmLines = new View(context);
			btmLines.setBackgroundColor(0xffededed);
			mContent.addView(btmLines, rparam);
		}
		
		/**
		 * Called on every bind, including recycled rows, so name, icon and badge are set on each
		 * path.
		 */
		public void setItemInfo(ListItemInfo item) {
			
			MQTTChatUser chatUser=new MQTTChatUser();
			chatUser.id=item.userId;
			UserDBTools.getUserInfoFormDataBase(chatUser);

			if (item == null || chatUser == null) return ;
			currentMsg = item;
			currentItemInfo = item;
			MQTTChatMsg msg = currentMsg.lastInfo;
			if (currentMsg.userName == null || currentMsg.userName.equals("null") || currentMsg.userName == "") {
				// Name comes from the local database when the lookup succeeds with a non-empty
				// name. Otherwise a fetch is requested and the raw id is shown meanwhile.
				if (UserDBTools.getUserInfoFormDataBase(chatUser) && !TextUtils.isEmpty(chatUser.name)) {
					mUserName.setText(chatUser.name);
				}else{
					UserInfoLoader.getUserInfo(chatUser);
					mUserName.setText(currentMsg.userId);
				}
			} else {
				mUserName.setText(chatUser.name == null ? currentMsg.userName : chatUser.name);
			}
			
			if (msg != null) {
				// sendStatus 0 marks a failed send and takes precedence over the draft label.
				if (msg.sendStatus == 0) {
					mState.setVisibility(View.VISIBLE);
					mState.setText("[发送失败]");
				} else {
					if (msg.type.equals("draft")) {
						mState.setVisibility(View.VISIBLE);
						mState.setText("[草稿]");
					} else {
						mState.setVisibility(View.GONE);
					}
				}
				SmileyParser parser = new SmileyParser(getContext());
				mChatMsg.setText(parser.replaceEmoji(getMsg(msg), 35));
				mTimeMsg.setText(getIntervalTime(msg.time));
			}
			
			// Reloads only when the icon reference differs from the last one bound. iconURL is
			// also what the async callback checks.
			if (item.iconLoadedOnes) {
				// 通告行用本地图标; 换成空串让回收后的行重新加载头像
				iconURL = "";
				mIcon.setImageResource(item.icon);
			} else if (iconURL != chatUser.icon) {
				iconURL = chatUser.icon;
				if (chatUser.icon != null) {
					mLoader.loadImage(mIcon.hashCode(), chatUser.icon, Utils.getRealPixel(96), new DnImg.OnDnImgListener() {
						@Override
						public void onProgress(String url, int downloadedSize, int totalSize) {
							 
						}

						@Override
						public void onFinish(String url, String file, Bitmap bmp) {
							// A late result for a user this recycled row no longer shows is
							// dropped.
							if (url != null && url.equals(iconURL)) {
								if (bmp != null) {
									mIcon.setImageBitmap(bmp);
								}
							}
						}});
				} else {
					mIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.head_icon));
				}
			}
			
			if (item.unReaded > 0) {
				mUnReadedMsg.setVisibility(View.VISIBLE);
				if (item.unReaded >= 100) {
					mUnReadedMsg.setText("99+");
				} else {
					mUnReadedMsg.setText(item.unReaded + "");
				}
			} else {
				mUnReadedMsg.setVisibility(View.GONE);
			}
		}
		
		public void setUserName(String name) {
			mUserName.setText(name);
		}

		@Override
		public void setReaded() {
			if (currentItemInfo != null) {
				currentItemInfo.unReaded = 0;
			}
			mUnReadedMsg.setVisibility(View.GONE);
		}
		
		/**
		 * Text and draft messages show their content; image and sound get placeholders; any other
		 * type gives "".
		 */
		private String getMsg(MQTTChatMsg msg) {
			String txt = "";
			if (msg.txt_content != null && msg.txt_content.length() > 0 && msg.type.equals("text")) {
				txt = msg.txt_content;
			} else if (!TextUtils.isEmpty(msg.txt_content) && msg.type.equals("draft")){
				txt = msg.txt_content;
			} else if (msg.type.equals("image")) {
				txt = "[图片]";
			} else if (msg.type.equals("sound")) {
				txt = "[语音]";
			}
			return txt;
		}
		
		@SuppressLint("SimpleDateFormat")
		private String getIntervalTime(long time) {
			String ret = "";
			// Truncated to whole seconds so both values share the same resolution.
			long current = System.currentTimeMillis()/1000;
			time = time * 1000;
			current = current * 1000;
			
			// Default time zone decides what counts as the same day.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String str1 = format.format(time);
			String str2 = format.format(current);
			if(str1.equals(str2)) {
				if ((current - time) > 60*60*1000) {
					Date date = new Date(time);
					int hour = date.getHours();
					SimpleDateFormat m = new SimpleDateFormat("HH:mm");
					String ffm = m.format(time);
					ret = (hour < 12 ? "上午":"下午") + ffm;
				} else if ((current - time) > 60*1000) {
					ret = (current - time)/(60*1000) + "分钟前";
				} else if ((current - time) < 60*1000) {
					ret = "刚刚";
				}
			} else {
				// not today: show the date
				ret = str1;
			}
			
			return ret;
		}
		
	}
	
	public ChatListAdapter(Context context, ArrayList<ListItemInfo> data) {
		mContext = context;
		// The list is kept by reference, so changes to it show after notifyDataSetChanged.
		mDatas = data;
		mLoader.setMemoryCacheSize(1024*1024);
		mLoader.setVisibleItemCount(10);
	}

	@Override
	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas != null ? mDatas.get(position) : null; 
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 0 已置顶, 1 未置顶: 两种行的侧滑菜单不同 */
	@Override
	public int getItemViewType(int position) {
		ListItemInfo info = mDatas.get(position);
		return info.userInfo != null && info.userInfo.isTop == 1 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only ListItem rows are recycled; any other view is replaced.
		if (convertView == null || ! (convertView instanceof ListItem)) {
			convertView = new ListItem(mContext);
		}
		ListItem item = (ListItem)convertView;
		// getCount returns 0 for a null list, so getView is not reached in that case.
		item.setItemInfo(mDatas.get(position));
		return convertView;
	}

}

package com.velrivex.common.chatpage;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Chat screen: holds the message list, both participants' icons and ids, and the shared loader and
 * cache that every row view reads.
 */
public class ChatPage extends BasePage {

	private ArrayList<MQTTChatMsg> chatDataList;
	private ArrayList<String> displayTimeList;


	/**
	 * Keyed by msg_id, so a row rebound to a message still downloading can restore its bar instead
	 * of starting from zero.
	 */
	private HashMap<String, ImageProgressData> mImageProgress;// 图片下载进度
	private class ImageProgressData {
		int totalSize;
		int currentSize;
	}


	private Bitmap mClientIcon;
	private Bitmap mReceiverIcon;
	private boolean isClientKol;
	private boolean isReceiverKol;
	private String mClientID;
	private String mReceiverID;

	private FileLoader mFileLoader;
	private MemoryCache memoryCache;

	private Bitmap defaultPic;

	/**
	 * 左侧的图片消息显示类
	 * */
	private class TypeLeftImage extends RelativeLayout implements BaseAction, ImageAction {

		private IconView mIconView;
		private com.velrivex.ctrls.RoundedImageView mChatImg;
		private com.velrivex.ctrls.RoundedImageView mChatImgShodow;
		private ImageMessageProgressBar mImageProgressBar;

		private MQTTChatMsg mMQTTChatMsg;

		private TimeView mTimeView;

		public TypeLeftImage(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			LayoutParams timeViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
			timeViewLayoutParams.addRule(CENTER_HORIZONTAL);
			timeViewLayoutParams.addRule(ALIGN_PARENT_TOP);
			timeViewLayoutParams.topMargin = Utils.getRealPixel2(50);
			mTimeView = new TimeView(context);
			// The id is needed because the content below is anchored to this view with BELOW.
			mTimeView.setId(R.id.chatpage_timeview);
			mTimeView.setVisibility(View.GONE);
			addView(mTimeView, timeViewLayoutParams);

			LayoutParams chatItemViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			chatItemViewLayoutParams.topMargin = Utils.getRealPixel2(26);
			chatItemViewLayoutParams.addRule(RelativeLayout.BELOW, mTimeView.getId());
			RelativeLayout mContent = new RelativeLayout(context);
			addView(mContent, chatItemViewLayoutParams);

			LayoutParams iconViewLayoutParams = new LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(80));
			iconViewLayoutParams.leftMargin = Utils.getRealPixel2(20);
			mIconView = new IconView(context);
			// The id is needed so the image container can be placed RIGHT_OF the avatar.
			mIconView.setId(R.id.chatpage_icon);
			mContent.addView(mIconView,iconViewLayoutParams );

			LayoutParams chatImageContentLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			chatImageContentLayoutParams.addRule(CENTER_VERTICAL);
			chatImageContentLayoutParams.addRule(RelativeLayout.RIGHT_OF,mIconView.getId());
			chatImageContentLayoutParams.leftMargin = Utils.getRealPixel2(20);
			RelativeLayout mChatImageContent = new RelativeLayout(context);
			// The container routes taps to this row's onClick, which does the same as the image's
			// own click listener.
			mChatImageContent.setOnClickListener(this);
			mChatImageContent.setId(R.id.chatpage_chatimagecontent);
			mContent.addView(mChatImageContent, chatImageContentLayoutParams);

			LayoutParams chatImgLayoutParams = new LayoutParams(Utils.getRealPixel(100), Utils.getRealPixel(100));
			chatImgLayoutParams.addRule(CENTER_VERTICAL);
			mChatImg = new com.velrivex.ctrls.RoundedImageView(context);
			mChatImg.setId(R.id.chatpage_chatimg);
			mChatImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mChatImg.setImageBitmap(defaultPic);
			mChatImg.setCornerRadius(Utils.getRealPixel(35));
			mChatImg.setBorderWidth(1.0F);
			mChatImg.setBorderColor(0);
			mChatImg.setMutateBackground(true);
			mChatImageContent.addView(mChatImg, chatImgLayoutParams);

			LayoutParams chatImgShodowLayoutParams = new LayoutParams(Utils.getRealPixel(100), Utils.getRealPixel(100));
			chatImgShodowLayoutParams.addRule(CENTER_VERTICAL);
			mChatImgShodow = new com.velrivex.ctrls.RoundedImageView(context);
			mChatImgShodow.setCornerRadius(Utils.getRealPixel(35));
			mChatImgShodow.setBackgroundResource(R.drawable.shape_chatpage_image_loading_mask);
			mChatImgShodow.setVisibility(View.GONE);
			mChatImageContent.addView(mChatImgShodow, chatImgShodowLayoutParams);

			LayoutParams imageProgressBarLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imageProgressBarLayoutParams.addRule(CENTER_IN_PARENT);
			mImageProgressBar = new ImageMessageProgressBar(context);
			mImageProgressBar.setVisibility(View.GONE);
			mChatImageContent.addView(mImageProgressBar, imageProgressBarLayoutParams);

			mChatImg.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// Returning true consumes the long press, so the image's click listener does
					// not also open the browser.
					final BottomDialogPage page = new BottomDialogPage(getContext());
					page.addCustomBtn("删除", true, new OnClickListener() {
						@Override
						public void onClick(View view) {
							// The dialog is closed first, then the message held by this row at the
							// time of the tap is deleted.
							page.onBack();

							deleteChatMsg(mMQTTChatMsg);
						}


					});
					XAlien.main.popupPage(page);
					return true;
				}
			});
			mChatImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mMQTTChatMsg != null) {
						File pathFile = null;
						if (!TextUtils.isEmpty(mMQTTChatMsg.img_thumb_path)) {
							pathFile = new File(mMQTTChatMsg.img_thumb_path);
						}
						if (pathFile != null && pathFile.exists()) {
							Bitmap inboxThumb = memoryCache.get(mMQTTChatMsg.msg_id);
							if (inboxThumb == null) {
								if (mFileLoader.isOnload(mMQTTChatMsg.msg_id)) { // 内存中无图片且文件仍在加载
									loadImage(true, mMQTTChatMsg);
								}
							}
						}
						// 打开大图
						openImageBrowser(mMQTTChatMsg);
					}
				}
			});
		}

		@Override
		public void setIcon(final Bitmap bitmap) {
			// The avatar's marker follows the sender: owntype 2 uses the receiver's flag and any
			// other value uses the client's.
			if (mMQTTChatMsg.owntype == 2) {
				mIconView.setKolVisibility(isReceiverKol ? View.VISIBLE : View.GONE);
			} else {
				mIconView.setKolVisibility(isClientKol ? View.VISIBLE : View.GONE);
			}
			mIconView.setImageBitmap(bitmap);
		}

		@Override
		public void dispalyTime(boolean isDisplay) {
			mTimeView.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
		}

		@Override
		public void setMqttChatMsg(final MQTTChatMsg mMQTTChatMsg) {
			this.mMQTTChatMsg = mMQTTChatMsg;
			if (mMQTTChatMsg != null) {
				mIconView.setUserId(mMQTTChatMsg.owntype == 2 ? mReceiverID : mClientID);
				mTimeView.setTime(mMQTTChatMsg.time);
				// A 100px square is the fallback when extra is empty or gives a non-positive width
				// or height.
				int tempWidth = Utils.getRealPixel(100);
				int tempheight = Utils.getRealPixel(100);
				if (!TextUtils.isEmpty(mMQTTChatMsg.extra)) {
					// Slot 0 is used as the width and slot 1 as the height.
					int[] thumbSize = new int[2];
					getThumbSize(thumbSize, mMQTTChatMsg.extra);
					if (thumbSize[0] > 0 && thumbSize[1] > 0) {
						tempWidth = thumbSize[0];
						tempheight = thumbSize[1];
					}
				}
				// The layout params are changed in place. The image and its mask get the same size
				// so the mask covers the image exactly.
				ViewGroup.LayoutParams chatImgLayoutParams = mChatImg.getLayoutParams();
				chatImgLayoutParams.width = tempWidth;
				chatImgLayoutParams.height = tempheight;

				ViewGroup.LayoutParams shadowImgLayoutParams = mChatImgShodow.getLayoutParams();
				shadowImgLayoutParams.width = tempWidth;
				shadowImgLayoutParams.height = tempheight;

				Bitmap inboxThumb = memoryCache.get(mMQTTChatMsg.img_thumb);
				// The mask and bar stay up while the loader still has this msg_id. The last stored
				// progress is applied only if an entry exists.
				if (mFileLoader.isOnload(mMQTTChatMsg.msg_id)) { // 文件仍在加载，显示进度
					mChatImgShodow.setVisibility(View.VISIBLE);
					mImageProgressBar.setVisibility(View.VISIBLE);
					if (mImageProgress.containsKey(mMQTTChatMsg.msg_id)) {
						mImageProgressBar.setProgress(mImageProgress.get(mMQTTChatMsg.msg_id).currentSize, mImageProgress.get(mMQTTChatMsg.msg_id).totalSize);
					}
				}
				// When the bitmap is not in memory, the row goes to LOADING and a load starts. A
				// cached bitmap is shown directly.
				if (inboxThumb == null) {
					setMessageState(MessageState.LOADING);
					loadImage(false, mMQTTChatMsg);
				} else {
					mChatImg.setImageBitmap(inboxThumb);
				}
			}
		}

		@Override
		public void setMessageState(final MessageState state) {
			// Only LOADING shows the mask and bar. Every other state, including LOAD_FAIL, hides
			// both.
			if (state == MessageState.NORMAL) { //正常
				mChatImgShodow.setVisibility(GONE);
				mImageProgressBar.setVisibility(View.GONE);
			} else if (state == MessageState.LOAD_FAIL) { //下载失败
				mChatImgShodow.setVisibility(GONE);
				mImageProgressBar.setVisibility(View.GONE);
			} else if (state == MessageState.LOADING) { //下载中
				mChatImgShodow.setVisibility(View.VISIBLE);
				mImageProgressBar.setVisibility(View.VISIBLE);
			} else {
				mChatImgShodow.setVisibility(GONE);
				mImageProgressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public MQTTChatMsg getItemInfo() {
			return mMQTTChatMsg;
		}

		@Override
		public void onClick(View v) {
			if (mMQTTChatMsg != null) {
				File pathFile = null;
				if (!TextUtils.isEmpty(mMQTTChatMsg.img_thumb_path)) {
					pathFile = new File(mMQTTChatMsg.img_thumb_path);
				}
				if (pathFile != null && pathFile.exists()) {
					Bitmap inboxThumb = memoryCache.get(mMQTTChatMsg.msg_id);
					if (inboxThumb == null) {
						if (mFileLoader.isOnload(mMQTTChatMsg.msg_id)) { // 内存中无图片且文件仍在加载
							loadImage(true, mMQTTChatMsg);
						}
					}
				}
				// 打开大图
				openImageBrowser(mMQTTChatMsg);
			}
		}

		@Override
		public void onLoadFinish(final MQTTChatMsg info, final Bitmap bitmap) {
			if (info != null) {
				// Rows are recycled, so a callback may belong to a message this row no longer
				// shows. The msg_id check drops such callbacks.
				if (info.msg_id.equals(mMQTTChatMsg.msg_id)) {
					memoryCache.put(mMQTTChatMsg.img_thumb, bitmap);
					mChatImgShodow.setVisibility(View.GONE);
					mImageProgressBar.setVisibility(View.GONE);

					// A null bitmap leaves the default picture in place of the image.
					if (bitmap != null) {
						mChatImg.setImageBitmap(defaultPic);
						mChatImg.setImageBitmap(bitmap);
					} else {
						mChatImg.setImageBitmap(defaultPic);
					}
				}
			}
		}

		@Override
		public void onProgress(final MQTTChatMsg info, final int downloadedSize, final int totalSize) {
			if (info != null) {
				if (info.msg_id.equals(mMQTTChatMsg.msg_id)) {
					mChatImgShodow.setVisibility(View.VISIBLE);
					mImageProgressBar.setVisibility(View.VISIBLE);
					mImageProgressBar.setProgress(downloadedSize, totalSize);
				}
			}
		}

		@Override
		public void onProgressFinish(final MQTTChatMsg info) {
			if (info != null) {
				if (info.msg_id.equals(mMQTTChatMsg.msg_id)) {
					mChatImgShodow.setVisibility(View.GONE);
					mImageProgressBar.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * 消息显示父接口类
	 * */
	public interface BaseAction extends View.OnClickListener {

		/**
		 * 设置消息对应的头像
		 * */
		void setIcon(Bitmap bitmap);

		/**
		 * 设置当前消息显示之前是否需要显示时间
		 * */
		void dispalyTime(boolean isDisplay);

		/**
		 * 获取当前当前消息对应的对象
		 * */
		MQTTChatMsg getItemInfo();

		/**
		 * 设置当前消息的状态
		 * 正常、发送失败、加载失败、发送中、加载中
		 * */
		void setMessageState(MessageState state);

		/**
		 * Binds the row to a message. setIcon in the image rows reads this message, so this call
		 * must come before setIcon.
		 */
		void setMqttChatMsg(final MQTTChatMsg mqttChatMsg);
	}

	/**
	 *	声音消息显示父接口类
	 * */
	public interface SoundAction {

		void updateSoundLength(int downlodSize);

		void play();

		void stop();

	}

	/**
	 *	图片消息显示父接口类
	 * */
	public interface ImageAction {

		void onLoadFinish(MQTTChatMsg info, Bitmap bitmap);

		void onProgress(MQTTChatMsg info, int downloadedSize, int totalSize);

		void onProgressFinish(MQTTChatMsg info);

	}

	/**
	 *	消息状态-枚举值
	 * */
	public enum MessageState {
		NORMAL,
		SEND_FAIL,
		LOAD_FAIL,
		SENDING,
		LOADING;
	}

	/**
	 * Builds one row per message, picking the row class from the message type and side.
	 */
	public class ChatAdapter extends BaseAdapter {

		private Context context;

		public ChatAdapter(Context context) {
			this.context = context;
		}

		public static final int MEDIATYPE_TEXT_LEFT = 1;
		public static final int MEDIATYPE_TEXT_RIGHT = 2;

		public static final int MEDIATYPE_SOUND_LEFT = 3;
		public static final int MEDIATYPE_SOUND_RIGHT = 4;

		public static final int MEDIATYPE_IMAGE_LEFT = 5;
		public static final int MEDIATYPE_IMAGE_RIGHT = 6;

		public static final int MEDIATYPE_CARD_LEFT = 7;
		public static final int MEDIATYPE_CARD_RIGHT = 8;

		public static final int MEDIATYPE_LOCATION_LEFT = 9;
		public static final int MEDIATYPE_LOCATION_RIGHT = 10;

		public static final int MEDIATYPE_CONSULT_LEFT = 11;
		public static final int MEDIATYPE_CONSULT_RIGHT = 12;

		public static final int MEDIATYPE_NOTICE = 13;
		public static final int MEDIATYPE_TIPS = 14;
		public static final int MEDIATYPE_GOODS = 15;

		@Override
		public int getViewTypeCount() {
			// One view type for each MEDIATYPE constant, 1 through 15.
			return 15;
		}

		@Override
		public int getCount() {
			return chatDataList.size();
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
			MQTTChatMsg msg = chatDataList.get(position);
			convertView = setConvertViewMsg(msg, convertView);
			if (convertView != null) {
				// Only the last row gets 60px of bottom padding. Other rows are reset to 0 because
				// a recycled last row would otherwise keep the padding.
				if (position == chatDataList.size() - 1) {
					convertView.setPadding(0, 0, 0, Utils.getRealPixel2(60));
				} else {
					convertView.setPadding(0, 0, 0, 0);
				}
			}
			return convertView;
		}

		private View setConvertViewMsg(MQTTChatMsg msg, View convertView) {
			int messageType = getMessageType(msg);
			// owntype 2 marks the receiver's messages; any other value uses the client's icon.
			Bitmap iconBitmap = msg.owntype == 2 ? mReceiverIcon : mClientIcon;
			// A message shows its time only if its msg_id is in displayTimeList.
			boolean displayTime = displayTimeList.contains(msg.msg_id);
			if (convertView == null) {
				convertView = newInstanceView(msg, messageType, displayTime, iconBitmap);
			} else {
				// A recycled view is reused only if it is the class for this message's type.
				// Otherwise a new one is built, since the list may hand back a row of another
				// kind.
				switch (messageType) {
					case MEDIATYPE_TEXT_LEFT:
						if (convertView instanceof TypeLeftText) {
							setMessage((TypeLeftText)convertView, displayTime, msg, iconBitmap);
						} else {
							convertView = newInstanceView(msg, messageType, displayTime, iconBitmap);
						}
						break;
					case MEDIATYPE_TEXT_RIGHT:
						if (convertView instanceof TypeRightText) {
							setMessage((TypeRightText)convertView, displayTime, msg, iconBitmap);
						} else {
							convertView = newInstanceView(msg, messageType, displayTime, iconBitmap);
						}
						break;
					case MEDIATYPE_SOUND_LEFT:
						if (convertView instanceof TypeLeftSound) {
							setMessage((TypeLeftSound)convertView, displayTime, msg, iconBitmap);
						} else {
							convertView = newInstanceView(msg, messageType, displayTime, iconBitmap);
						}
						break;
					case MEDIATYPE_SOUND_RIGHT:
						if (convertView instanceof TypeRightSound) {
							setMessage((TypeRightSound)convertView, displayTime, msg, iconBitmap);
						} else {
							convertView = newInstanceView(msg, messageType, displayTime, iconBitmap);
						}
						break;
					case MEDIATYPE_IMAGE_LEFT:
						if (convertView instanceof TypeLeftImage) {
							setMessage((TypeLeftImage)convertView, displayTime, msg, iconBitmap);
						} else {
							convertView = newInstanceView(msg, messageType, displayTime, iconBitmap);
						}
						break;
					case MEDIATYPE_IMAGE_RIGHT:
						if (convertView instanceof TypeRightImage) {
							setMessage((TypeRightImage)convertView, displayTime, msg, iconBitmap);
						} else {
							convertView = newInstanceView(msg, messageType, displayTime, iconBitmap);
						}
						break;
					case MEDIATYPE_CONSULT_LEFT:
						if (convertView instanceof TypeLeftConsult) {
							setMessage((TypeLeftConsult)convertView, displayTime, msg, iconBitmap);
						} else {
							convertView = newInstanceView(msg, messageType, displayTime, iconBitmap);
						}
						break;
					case MEDIATYPE_CONSULT_RIGHT:
						if (convertView instanceof TypeRightConsult) {
							setMessage((TypeRightConsult)convertView, displayTime, msg, iconBitmap);
						} else {
							convertView = newInstanceView(msg, messageType, displayTime, iconBitmap);
						}
						break;
				}
			}
			return convertView;
		}

		private View newInstanceView(MQTTChatMsg msg, int messageType, boolean displayTime, Bitmap iconBitmap) {
			View convertView = null;
			switch (messageType) {
				case MEDIATYPE_TEXT_LEFT:
					convertView = new TypeLeftText(context);
					setMessage((TypeLeftText)convertView, displayTime, msg, iconBitmap);
					break;
				case MEDIATYPE_TEXT_RIGHT:
					convertView = new TypeRightText(context);
					setMessage((TypeRightText)convertView, displayTime, msg, iconBitmap);
					break;
				case MEDIATYPE_SOUND_LEFT:
					convertView = new TypeLeftSound(context);
					setMessage((TypeLeftSound)convertView, displayTime, msg, iconBitmap);
					break;
				case MEDIATYPE_SOUND_RIGHT:
					convertView = new TypeRightSound(context);
					setMessage((TypeRightSound)convertView, displayTime, msg, iconBitmap);
					break;
				case MEDIATYPE_IMAGE_LEFT:
					convertView = new TypeLeftImage(context);
					setMessage((TypeLeftImage)convertView, displayTime, msg, iconBitmap);
					break;
				case MEDIATYPE_IMAGE_RIGHT:
					convertView = new TypeRightImage(context);
					setMessage((TypeRightImage)convertView, displayTime, msg, iconBitmap);
					break;
				case MEDIATYPE_CONSULT_LEFT:
					convertView = new TypeLeftConsult(context);
					setMessage((TypeLeftConsult)convertView, displayTime, msg, iconBitmap);
					break;
				case MEDIATYPE_CONSULT_RIGHT:
					convertView = new TypeRightConsult(context);
					setMessage((TypeRightConsult)convertView, displayTime, msg, iconBitmap);
					break;
			}
			if (convertView != null) {
				// The tag records which MEDIATYPE the view was built for.
				convertView.setTag(messageType);
			}
			return convertView;
		}

		private void setMessage(BaseAction baseAction, boolean displayTime, MQTTChatMsg msg, Bitmap iconBitmap) {
			// Order matters: the message is bound before setIcon reads it. setMessageState runs
			// last, so its state replaces any LOADING state set while binding.
			baseAction.dispalyTime(displayTime);
			baseAction.setMqttChatMsg(msg);
			baseAction.setIcon(iconBitmap);
			MessageState messageState = MessageState.NORMAL;
			// sendStatus 0 means send failed and 2 means sending. Any other value leaves the row
			// NORMAL.
			switch (msg.sendStatus) {
				case 0:
					messageState = MessageState.SEND_FAIL;
					break;
				case 2:
					messageState = MessageState.SENDING;
					break;
			}
			baseAction.setMessageState(messageState);
		}

		/**
		 * Maps type and side to a MEDIATYPE constant. Types other than text, sound and image give
		 * 0, which matches no case when views are built or reused.
		 */
		private int getMessageType(MQTTChatMsg msg) {
			int messageType = 0;
			if (msg.type.equals("text")) {
				messageType = msg.owntype == 2 ? MEDIATYPE_TEXT_LEFT : MEDIATYPE_TEXT_RIGHT;
			} else if (msg.type.equals("sound")) {
				messageType = msg.owntype == 2 ? MEDIATYPE_SOUND_LEFT : MEDIATYPE_SOUND_RIGHT;
			} else if (msg.type.equals("image")) {
				messageType = msg.owntype == 2 ? MEDIATYPE_IMAGE_LEFT : MEDIATYPE_IMAGE_RIGHT;
			}
			return messageType;
		}
	}

}

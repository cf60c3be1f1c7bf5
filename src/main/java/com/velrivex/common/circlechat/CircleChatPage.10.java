package com.velrivex.common.circlechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.velrivex.common.chatpage.FileLoader;
import com.velrivex.common.chatpage.ImageMessageProgressBar;
import com.velrivex.common.chatpage.MemoryCache;
import com.velrivex.common.chatpage.MessageManager;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.common.mqtt_v2.entity.MQTTChatUser;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;

import java.io.File;
import java.util.HashMap;

/**
 * Chat page whose rows share the caches, kol flags and progress map held here.
 */
public class CircleChatPage extends BasePage {

	private String mClientID;
	private FileLoader mFileLoader;
	private String name;
	private MemoryCache memoryCache;
	private boolean isReceiverKol;
	private boolean isClientKol;
	private Bitmap defaultPic;
	private long time;
	/**
	 * Upload progress keyed by msg_id, read back when a sending row is rebound.
	 */
	private HashMap<String, ImageProgressData> mImageProgress;

	public enum MessageState {
		NORMAL, SEND_FAIL, LOAD_FAIL, SENDING, LOADING;
	}

	public interface BaseAction extends View.OnClickListener {
		public void setName(String name);

		public void setIcon(Bitmap mBitmap);

		public void setGroupChatUser(GroupChatUser mGroupChatUser);

		public GroupChatUser getGroupChatUser();

		public void dispalyTime(boolean res);

		public void setMqttChatMsg(MQTTChatMsg mMQTTChatMsg);

		public void setMessageState(MessageState mState);

		public MQTTChatMsg getItemInfo();

	}

	public interface ImageAction {
		public void onLoadFinish(MQTTChatMsg mMQTTChatMsg, Bitmap bitmap);

		public void onProgress(MQTTChatMsg mMQTTChatMsg, int downloadedSize,
				int totalSize);

		public void onProgressFinish(MQTTChatMsg mMQTTChatMsg);
	}

	private class GroupChatUser {
		boolean updatedFromServer = false;
		MQTTChatUser mqttChatUser;
	}

	private class ImageProgressData {
		int currentSize;
		int totalSize;
	}

	private class NameView extends RelativeLayout {
		private TextView mName;
		private String mId;

		public NameView(Context context) {
			super(context);
			init(context);
		}

		private void init(Context context) {
			mName = new TextView(context);
			mName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			mName.setTextColor(0xff6b6b6b);
			mName.setSingleLine();
			RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rl_lp.setMargins(0, 0, 0, Utils.getRealPixel2(10));
			addView(mName, rl_lp);

			setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps are ignored until a user id has been set.
					if (mId != null)
						openUserZone(mId);

				}
			});

		}

		public void setUserId(String id) {
			mId = id;
		}

		public void setName(String name) {
			// Falls back to the user id when the name is empty, so setUserId must run before
			// setName.
			mName.setText(TextUtils.isEmpty(name) ? mId : name);
		}
	}

	/**
	 * Chat row with the image on the right. BaseAction binds it to a message, and ImageAction
	 * receives load and progress callbacks filtered by msg_id.
	 */
	private class TypeRightImage extends RelativeLayout implements BaseAction,
			ImageAction {

		private TimeView mTimeView;
		private IconView mIconView;

		private RoundedImageView mChatImg;
		private RoundedImageView mChatImgShodow;
		private NameView mNameView;
		private ImageMessageProgressBar mImageProgressBar;
		private ImageView mWarning;

		private GroupChatUser mGroupChatUser;
		private MQTTChatMsg mMQTTChatMsg;

		public TypeRightImage(Context context) {
			super(context);
			initView(context);
		}

		/**
		 * Layout: a hidden time view on top with the content below it. The icon sits at the right,
		 * the name left of it, the image container below the name, and the resend warning left of
		 * the image.
		 */
		private void initView(Context context) {
			LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(CENTER_HORIZONTAL);
			params.addRule(ALIGN_PARENT_TOP);
			params.topMargin = Utils.getRealPixel2(50);
			mTimeView = new TimeView(context);
			mTimeView.setId(R.id.chatpage_timeview);
			mTimeView.setVisibility(View.GONE);
			addView(mTimeView, params);

			LayoutParams params1 = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params1.topMargin = Utils.getRealPixel2(26);
			params1.addRule(BELOW, mTimeView.getId());
			RelativeLayout mContent = new RelativeLayout(context);
			addView(mContent, params1);

			LayoutParams params2 = new RelativeLayout.LayoutParams(
					Utils.getRealPixel2(80), Utils.getRealPixel2(80));
			params2.addRule(ALIGN_PARENT_RIGHT);
			params2.rightMargin = Utils.getRealPixel2(20);
			mIconView = new IconView(context);
			mIconView.setId(R.id.chatpage_icon);
			mContent.addView(mIconView, params2);

			LayoutParams params3 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params3.addRule(LEFT_OF, mIconView.getId());
			params3.rightMargin = Utils.getRealPixel2(30);
			mNameView = new NameView(context);
			mNameView.setId(R.id.chatpage_nickname);
			mContent.addView(mNameView, params3);

			LayoutParams params4 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params4.addRule(CENTER_VERTICAL);
			params4.addRule(LEFT_OF, mIconView.getId());
			params4.addRule(BELOW, mNameView.getId());
			params4.rightMargin = Utils.getRealPixel2(20);
			RelativeLayout mChatImageContent = new RelativeLayout(context);
			// Taps on the container go to this row's onClick. mChatImg has its own listener, so
			// taps on the image itself go there instead.
			mChatImageContent.setOnClickListener(this);
			mChatImageContent.setId(R.id.chatpage_chatimagecontent);
			mContent.addView(mChatImageContent, params4);

			LayoutParams params5 = new RelativeLayout.LayoutParams(
					Utils.getRealPixel(100), Utils.getRealPixel(100));
			params5.addRule(CENTER_VERTICAL);
			mChatImg = new RoundedImageView(context);
			mChatImg.setId(R.id.chatpage_chatimg);
			mChatImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mChatImg.setImageBitmap(defaultPic);
			mChatImg.setCornerRadius(Utils.getRealPixel(35));
			mChatImg.setBorderWidth(1.0f);
			mChatImg.setBorderColor(Color.TRANSPARENT);
			mChatImg.setMutateBackground(true);
			mChatImageContent.addView(mChatImg, params5);

			LayoutParams params6 = new RelativeLayout.LayoutParams(
					Utils.getRealPixel(100), Utils.getRealPixel(100));
			params6.addRule(CENTER_VERTICAL);
			mChatImgShodow = new RoundedImageView(context);
			mChatImgShodow.setCornerRadius(Utils.getRealPixel(35));
			mChatImgShodow
					.setBackgroundResource(R.drawable.shape_chatpage_image_loading_mask);
			mChatImgShodow.setVisibility(View.GONE);
			mChatImageContent.addView(mChatImgShodow, params6);

			LayoutParams params7 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params7.addRule(CENTER_IN_PARENT);
			mImageProgressBar = new ImageMessageProgressBar(context);
			mImageProgressBar.setVisibility(View.GONE);
			mChatImageContent.addView(mImageProgressBar, params7);

			LayoutParams params8 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params8.addRule(LEFT_OF, mChatImageContent.getId());
			params8.addRule(CENTER_VERTICAL);
			mWarning = new ImageView(context);
			mWarning.setBackgroundDrawable(Utils.newSelector(context,
					R.drawable.resend_icon_failed_default,
					R.drawable.resend_icon_failed_default));
			mWarning.setVisibility(View.GONE);
			mContent.addView(mWarning, params8);
			mWarning.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final BottomDialogPage page = new BottomDialogPage(getContext());
					page.addCustomBtn("重发", false, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The dialog is closed before acting. The handler reads mMQTTChatMsg
							// when tapped, so it acts on whichever message the row holds at that
							// moment.
							page.onBack();
							resendMsg(mMQTTChatMsg);

						}
					});
					page.addCustomBtn("删除", true, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							page.onBack();
							deleteChatMsg(mMQTTChatMsg);
						}
					});
					XAlien.main.popupPage(page);
				}
			});

			mChatImg.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					final BottomDialogPage page = new BottomDialogPage(getContext());
					page.addCustomBtn("删除", true, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							page.onBack();
							deleteChatMsg(mMQTTChatMsg);
						}
					});
					XAlien.main.popupPage(page);
					// Returning true consumes the long press, so the image's click listener does
					// not also fire.
					return true;
				}
			});

			mChatImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// If the thumbnail file is on disk but its bitmap is not cached and the loader
					// reports this msg_id, a load is started. The browser opens in every case.
					if (mMQTTChatMsg != null) {
						File file = null;
						if (!TextUtils.isEmpty(mMQTTChatMsg.img_thumb_path)) {
							file = new File(mMQTTChatMsg.img_thumb_path);
						}
						if (file != null && file.exists()) {
							Bitmap maps = memoryCache.get(mMQTTChatMsg.msg_id);
							if (maps == null
									&& mFileLoader
											.isOnload(mMQTTChatMsg.msg_id)) {
								loadImage(true, mMQTTChatMsg);
							}
						}
						openImageBrowser(mMQTTChatMsg);
					}
				}
			});
		}

		@Override
		public void setName(String name) {
			mNameView.setName(name);
		}

		@Override
		public void setIcon(Bitmap bitmap) {
			// owntype 2 selects the receiver's kol flag; every other value, including a null
			// message, uses the client's flag.
			if (mMQTTChatMsg != null && mMQTTChatMsg.owntype == 2) {
				mIconView.setKolVisibility(isReceiverKol ? View.VISIBLE
						: View.GONE);
			} else {
				mIconView.setKolVisibility(isClientKol ? View.VISIBLE : View.GONE);
			}

			mIconView.setImageBitmap(bitmap);
		}

		@Override
		public void setGroupChatUser(GroupChatUser user) {
			mGroupChatUser = user;
		}

		@Override
		public GroupChatUser getGroupChatUser() {
			return mGroupChatUser;
		}

		@Override
		public void dispalyTime(boolean res) {
			mTimeView.setVisibility(res ? View.VISIBLE : View.GONE);
		}

		@Override
		public void setMqttChatMsg(MQTTChatMsg mMQTTChatMsg) {
			this.mMQTTChatMsg = mMQTTChatMsg;
			if (mMQTTChatMsg != null) {
				// This right-side row always shows mClientID as its user.
				mIconView.setUserId(mClientID);
				mTimeView.setTime(mMQTTChatMsg.time);
				// Restores upload progress when a row is rebound mid-send. This happens only if
				// the message is still sending and mImageProgress holds an entry for its msg_id.
				if (MessageManager.isOnSend(mMQTTChatMsg.msg_id)) {
					if (mImageProgress.containsKey(mMQTTChatMsg.msg_id)) {
						mChatImgShodow.setVisibility(View.VISIBLE);
						mImageProgressBar.setVisibility(View.VISIBLE);
						if (mImageProgress.containsKey(mMQTTChatMsg.msg_id)) {
							mImageProgressBar
									.setProgress(
											mImageProgress
													.get(mMQTTChatMsg.msg_id).currentSize,
											mImageProgress
													.get(mMQTTChatMsg.msg_id).totalSize);
						}
					}
				}
				// Falls back to a 100-unit square. Sizes parsed from extra are used only when both
				// are positive, so a half-parsed size is ignored.
				int tempWidth = Utils.getRealPixel(100);
				int tempheight = Utils.getRealPixel(100);
				if (!TextUtils.isEmpty(mMQTTChatMsg.extra)) {
					int[] thumbSize = new int[2];
					getThumbSize(thumbSize, mMQTTChatMsg.extra);
					if (thumbSize[0] > 0 && thumbSize[1] > 0) {
						tempWidth = thumbSize[0];
						tempheight = thumbSize[1];
					}
				}
				// The existing params are changed in place. The image and its loading mask get the
				// same size so the mask covers the image exactly.
				ViewGroup.LayoutParams layoutParams = mChatImg.getLayoutParams();
				layoutParams.width = tempWidth;
				layoutParams.height = tempheight;
				ViewGroup.LayoutParams layoutParams2 = mChatImgShodow
						.getLayoutParams();
				layoutParams2.width = tempWidth;
				layoutParams2.height = tempheight;

				Bitmap maps = memoryCache.get(mMQTTChatMsg.img_thumb);
				// The default picture is shown first so a recycled row never shows the previous
				// message's bitmap while this one loads.
				if (maps == null) {
					mChatImg.setImageBitmap(defaultPic);
					loadImage(false, mMQTTChatMsg);
				} else {
					mChatImg.setImageBitmap(maps);
				}
			}
		}

		@Override
		public void setMessageState(MessageState mState) {
			// LOAD_FAIL and LOADING leave all three views as they were.
			if (mState == MessageState.NORMAL) {
				mChatImgShodow.setVisibility(View.GONE);
				mImageProgressBar.setVisibility(View.GONE);
				mWarning.setVisibility(View.GONE);
			} else if (mState == MessageState.SEND_FAIL) {
				mChatImgShodow.setVisibility(View.GONE);
				mImageProgressBar.setVisibility(View.GONE);
				mWarning.setVisibility(View.VISIBLE);
			} else if (mState == MessageState.SENDING) {
				mChatImgShodow.setVisibility(View.VISIBLE);
				mImageProgressBar.setVisibility(View.VISIBLE);
				mWarning.setVisibility(View.GONE);
			}
		}

		@Override
		public MQTTChatMsg getItemInfo() {
			return mMQTTChatMsg;
		}

		@Override
		public void onClick(View v) {
			if (mMQTTChatMsg != null) {
				File file = null;
				if (!TextUtils.isEmpty(mMQTTChatMsg.img_thumb_path)) {
					file = new File(mMQTTChatMsg.img_thumb_path);
				}
				if (file != null && file.exists()) {
					Bitmap maps = memoryCache.get(mMQTTChatMsg.img_thumb);
					if (maps == null
							&& mFileLoader.isOnload(mMQTTChatMsg.msg_id)) {
						loadImage(true, mMQTTChatMsg);
					}
				}
				openImageBrowser(mMQTTChatMsg);
			}
		}

		@Override
		public void onLoadFinish(MQTTChatMsg mMQTTChatMsg, Bitmap bitmap) {
			// Rows are recycled, so a callback can arrive for a message this row no longer shows.
			// Comparing msg_id with the bound message drops such stale results. this.mMQTTChatMsg
			// is dereferenced here, so a message must already be bound.
			if (mMQTTChatMsg != null
					&& mMQTTChatMsg.msg_id.equals(this.mMQTTChatMsg.msg_id)) {
				// The cache is keyed by img_thumb, the same key setMqttChatMsg looks up, so the
				// next bind of this message skips loading.
				memoryCache.put(this.mMQTTChatMsg.img_thumb, bitmap);
				// While the message is still sending, the mask and progress bar stay visible
				// because they show upload progress.
				if (!MessageManager.isOnSend(this.mMQTTChatMsg.msg_id)) {
					mImageProgressBar.setVisibility(View.GONE);
					mChatImgShodow.setVisibility(View.GONE);
				}
				if (bitmap != null) {
					mChatImg.setImageBitmap(bitmap);
				} else {
					mChatImg.setImageBitmap(defaultPic);
				}
			}
		}

		@Override
		public void onProgress(MQTTChatMsg mMQTTChatMsg, int downloadedSize,
				int totalSize) {
			if (mMQTTChatMsg != null
					&& mMQTTChatMsg.msg_id.equals(this.mMQTTChatMsg.msg_id)) {
				mChatImgShodow.setVisibility(View.VISIBLE);
				mImageProgressBar.setVisibility(View.VISIBLE);
				// Each progress callback also makes the mask visible, so a row that was reset
				// while loading shows progress again.
				mImageProgressBar.setProgress(downloadedSize, totalSize);
			}
		}

		@Override
		public void onProgressFinish(MQTTChatMsg mMQTTChatMsg) {
			if (mMQTTChatMsg != null
					&& mMQTTChatMsg.msg_id.equals(this.mMQTTChatMsg.msg_id)) {
				mChatImgShodow.setVisibility(View.GONE);
				mImageProgressBar.setVisibility(View.GONE);
			}
		}

	}

}

/*
 * Builds chat message rows for a chat page as RelativeLayout views created in code: a left-side
 * voice row, a left-side image row, and a round avatar that opens a user zone when tapped. A row
 * is bound to an MQTTChatMsg through setMqttChatMsg, which picks the avatar user id from owntype
 * and sets the time. It then either shows cached media or starts a load through mFileLoader. The
 * rows share the page's mSoundPlayer, mFileLoader, memoryCache and NET_HEAD, so playback and
 * download state lives at page level, not per row. Image rows get download callbacks through
 * ImageAction and ignore any callback whose msg_id is not the one they are bound to.
 */
package com.gardenix.common.chatpage;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.audio.SpeexPlayer;
import com.gardenix.common.mqtt_v2.MQTTChat;
import com.gardenix.common.mqtt_v2.entity.MQTTChatMsg;
import com.gardenix.ctrls.BottomDialogPage;
import com.gardenix.framework.BasePage;
import com.gardenix.utils.Utils;

import java.io.File;
import java.util.HashMap;

public class ChatPage extends BasePage {
	/**
	 * Rows use this as the avatar user id when the bound message has owntype 2, and mClientID
	 * otherwise.
	 */
	private String mReceiverID;
	private String mClientID;
	/**
	 * Sound rows use it to map a sound_url to a local path, start sound downloads and check by
	 * msg_id whether a load is running.
	 */
	private FileLoader mFileLoader;
	/**
	 * Placeholder bitmap for image rows, also shown again when a load finishes with a null bitmap.
	 */
	private Bitmap defaultPic;
	/**
	 * One player shared by every sound row; a row counts as playing when the player's spx file
	 * equals its sound_url or the local path for that URL.
	 */
	private SpeexPlayer mSoundPlayer;
	/**
	 * Prefix that marks a sound_url as remote; such URLs are downloaded on bind, and onClick will
	 * not hand them to the player directly.
	 */
	private String NET_HEAD;
	/**
	 * Image rows read and write this cache keyed by img_thumb.
	 */
	private MemoryCache memoryCache;
	private HashMap<String, String> mImageProgress;

	/**
	 * Row states; SEND_FAIL and SENDING reach the final hide branch in both rows' setMessageState,
	 * so they look the same as NORMAL there.
	 */
	public enum MessageState {NORMAL, SEND_FAIL, LOAD_FAIL, SENDING, LOADING}

	/**
	 * These methods change only the row's visuals, while actual playback goes through mSoundPlayer
	 * in onClick.
	 */
	public static interface SoundAction {
		public void play();

		public void stop();

		public void updateSoundLength(int soundLength);
	}

	/**
	 * Each row is its own click listener and registers itself on its balloon, so onClick is the
	 * row's main tap action.
	 */
	public interface BaseAction extends View.OnClickListener {
		public void setIcon(Bitmap bitmap);

		public void dispalyTime(boolean show);

		public void setMqttChatMsg(MQTTChatMsg msg);

		public void setMessageState(MessageState state);

		public MQTTChatMsg getItemInfo();
	}

	/**
	 * Download callbacks keyed by message; an implementation must compare msg_id because the
	 * callback may name a message the row no longer holds.
	 */
	public static interface ImageAction {
		public void onLoadFinish(MQTTChatMsg msg,Bitmap bitmap);

		public void onProgress(MQTTChatMsg msg,int downloadedSize, int totalSize);

		public void onProgressFinish(MQTTChatMsg msg);
	}

	/**
	 * Voice message row: a time label on top, then the avatar, a balloon sized by sound length
	 * with a static and an animated speaker icon, an unread dot and a progress indicator.
	 */
	private class TypeLeftSound extends RelativeLayout implements BaseAction, SoundAction{
		private TextView mChatSoundMsg;
		private MessageProgress mProgress;
		private ImageView mChatSoundIconAnimation;
		private ImageView mChatSoundIcon;
		private Icon mIcon;
		private TimeView mTimeView;
		private RelativeLayout mChatSoundBalloon;
		private ImageView mChatSoundUnRead;
		private MQTTChatMsg mMQTTChatMsg;

		public TypeLeftSound(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context){
			RelativeLayout.LayoutParams timeParam = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
			timeParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			timeParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			timeParam.topMargin = Utils.getRealPixel2(70);
			mTimeView = new TimeView(context);
			// Ids only need to be unique among siblings, because RelativeLayout rules such as
			// BELOW and RIGHT_OF resolve inside one parent, so ids 1 and 2 are reused across
			// containers.
			mTimeView.setId(1);
			mTimeView.setVisibility(View.GONE);
			addView(mTimeView, timeParam);

			RelativeLayout.LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			contentParams.topMargin = Utils.getRealPixel2(40);
			contentParams.addRule(RelativeLayout.BELOW, mTimeView.getId());

			RelativeLayout mContent = new RelativeLayout(context);
			mContent.setId(2);
			addView(mContent, contentParams);

			RelativeLayout.LayoutParams mIconLayoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(80));
			mIconLayoutParams.leftMargin = Utils.getRealPixel2(20);
			mIcon = new Icon(context);
			mIcon.setId(1);
			mContent.addView(mIcon, mIconLayoutParams);

			LayoutParams mChatSoundContentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mChatSoundContentParams.addRule(RelativeLayout.RIGHT_OF, mIcon.getId());
			mChatSoundContentParams.leftMargin = Utils.getRealPixel2(10);
			RelativeLayout mChatSoundContent = new RelativeLayout(context);
			mChatSoundContent.setMinimumWidth(Utils.getRealPixel2(100));
			mChatSoundContent.setId(2);
			mContent.addView(mChatSoundContent, mChatSoundContentParams);

			// The height is fixed at 80 scaled px, and updateSoundLength replaces the width on
			// every bind.
			RelativeLayout.LayoutParams mChatSoundBalloonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(80));
			mChatSoundBalloonParams.addRule(RelativeLayout.CENTER_VERTICAL);
			mChatSoundBalloonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mChatSoundBalloon = new RelativeLayout(context);
			mChatSoundBalloon.setBackgroundResource(R.drawable.chat_l_balloom);
			mChatSoundBalloon.setId(1);
			mChatSoundBalloon.setOnClickListener(this);
			mChatSoundContent.addView(mChatSoundBalloon, mChatSoundBalloonParams);

			LayoutParams icm = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			icm.addRule(RelativeLayout.CENTER_VERTICAL);
			icm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mChatSoundIcon = new ImageView(context);
			mChatSoundIcon.setImageResource(R.drawable.chat_sound_ptt_action_l_3);
			mChatSoundIcon.setId(1);
			mChatSoundBalloon.addView(mChatSoundIcon, icm);

			// The animated icon sits in the same spot as the static one, and play/stop swap which
			// of the two is visible.
			LayoutParams icon_animation = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			icon_animation.addRule(RelativeLayout.CENTER_VERTICAL);
			icon_animation.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mChatSoundIconAnimation = new ImageView(context);
			mChatSoundIconAnimation.setImageResource(R.drawable.chat_sound_anim_l);
			mChatSoundIconAnimation.setVisibility(View.GONE);
			mChatSoundBalloon.addView(mChatSoundIconAnimation, icon_animation);

			RelativeLayout.LayoutParams mChatSoundMsgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mChatSoundMsgParams.addRule(RelativeLayout.CENTER_VERTICAL);
			mChatSoundMsgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mChatSoundMsg = new TextView(context);
			mChatSoundMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mChatSoundMsg.setId(3);
			mChatSoundMsg.setTextColor(Color.BLACK);
			mChatSoundBalloon.addView(mChatSoundMsg, mChatSoundMsgParams);

			LayoutParams mChatSoundUnReadParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(20), Utils.getRealPixel2(20));
			mChatSoundUnReadParams.leftMargin = Utils.getRealPixel2(10);
			mChatSoundUnReadParams.addRule(RelativeLayout.CENTER_VERTICAL);
			mChatSoundUnReadParams.addRule(RelativeLayout.RIGHT_OF, mChatSoundBalloon.getId());
			mChatSoundUnRead = new ImageView(context);
			mChatSoundUnRead.setVisibility(View.GONE);
			mChatSoundUnRead.setId(2);
			mChatSoundUnRead.setImageResource(R.drawable.notification_red_spot);
			mChatSoundContent.addView(mChatSoundUnRead, mChatSoundUnReadParams);

			LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
			// The progress indicator follows the unread dot, which sits right of the balloon, so
			// both trail the balloon in that order.
			progressParams.addRule(RelativeLayout.RIGHT_OF, mChatSoundUnRead.getId());
			mProgress = new MessageProgress(context);
			mChatSoundContent.addView(mProgress, progressParams);

			// The delete action reads mMQTTChatMsg when tapped, so it removes whatever message the
			// row holds at that moment, and it closes the dialog first.
			mChatSoundBalloon.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					final BottomDialogPage bd = new BottomDialogPage(getContext());
					bd.addCustomBtn("删除", true, new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							bd.onBack();
							deleteChatMsg(mMQTTChatMsg);
						}
					});
					XAlien.main.popupPage(bd);
					return true;
				}
			});
		}

		@Override
		public void setIcon(Bitmap bitmap) {
			mIcon.setImageBitmap(bitmap);
		}

		@Override
		public void dispalyTime(boolean show) {
			mTimeView.setVisibility(show ? View.VISIBLE : View.GONE);
		}

		@Override
		public void setMqttChatMsg(MQTTChatMsg msg) {
			this.mMQTTChatMsg = msg;
			if(msg != null){
				mIcon.setUserId(msg.owntype == 2 ? mReceiverID : mClientID);
				mTimeView.setTime(msg.time);
				updateSoundLength(msg.soundLength);
				// A soundStatus of 1 marks the message as heard (onClick sets it for owntype 2),
				// and any other value shows the red dot.
				mChatSoundUnRead.setVisibility(msg.soundStatus == 1 ? View.GONE : View.VISIBLE);
				// Re-syncs the animation with the shared player on each bind: it animates only if
				// this message's file is the one playing. Both the raw URL and its local path are
				// compared because onClick may give the player either one.
				if(mSoundPlayer != null && mSoundPlayer.getSpxFile() != null && mSoundPlayer.isPlaying()) {
					if(mSoundPlayer.getSpxFile().equals(msg.sound_url) || mSoundPlayer.getSpxFile().equals(mFileLoader.getLocalPath(msg.sound_url))) {
						play();
					} else {
						stop();
					}
				} else {
					stop();
				}
				//只有在网络音频的状态下才显示
				if (mFileLoader != null && !TextUtils.isEmpty(msg.sound_url) && msg.sound_url.startsWith(NET_HEAD)) {
					setMessageState(MessageState.LOADING);
					mFileLoader.DisplaySound(msg,msg.sound_url, false ,MQTTChat.getInstance().getDBDir());
				}
			}
		}

		@Override
		public void setMessageState(MessageState state){
			// Only LOADING shows progress and only LOAD_FAIL shows the failure look; all other
			// states hide the indicator.
			if (state == MessageState.NORMAL) {
				mProgress.hide();
			} else if (state == MessageState.LOADING) {
				mProgress.onProgress();
			} else if (state == MessageState.LOAD_FAIL) {
				mProgress.onFail();
			} else {
				mProgress.hide();
			}
		}

		@Override
		public com.gardenix.common.mqtt_v2.entity.MQTTChatMsg getItemInfo() {
			return mMQTTChatMsg;
		}

		@Override
		public void play() {
			mChatSoundUnRead.setVisibility(View.GONE);
			mChatSoundIcon.setVisibility(View.GONE);
			mChatSoundIconAnimation.setVisibility(View.VISIBLE);
			// The cast relies on chat_sound_anim_l being an AnimationDrawable, and the animation
			// starts after the view is made visible.
			AnimationDrawable animationDrawable = (AnimationDrawable) mChatSoundIconAnimation.getDrawable();
			animationDrawable.start();
		}

		@Override
		public void stop() {
			AnimationDrawable animationDrawable = ((AnimationDrawable)mChatSoundIconAnimation.getDrawable());
			// The view swap back to the static icon only happens when a drawable is present.
			if (animationDrawable != null) {
				animationDrawable.stop();
				mChatSoundIcon.setVisibility(View.VISIBLE);
				mChatSoundIconAnimation.setVisibility(View.GONE);
			}
		}

		@Override
		public void updateSoundLength(int soundLength){
			RelativeLayout.LayoutParams mChatSoundBalloonParams = (RelativeLayout.LayoutParams)mChatSoundBalloon.getLayoutParams();
			// getSoundW turns the length into the balloon width, and the label is the length
			// padded to two digits plus a double quote, e.g. 7 gives 07".
			mChatSoundBalloonParams.width = getSoundW(soundLength);
			mChatSoundBalloon.setLayoutParams(mChatSoundBalloonParams);
			mChatSoundMsg.setText(String.format("%02d", soundLength) + "\"");
		}

		@Override
		public void onClick(View v) {
			if(mMQTTChatMsg != null) {
				// Tapping the row whose sound is playing stops it. Any other tap stops the shared
				// player, clears the animation shown on other rows, then picks a file.
				if (mSoundPlayer.isPlaying() && (mSoundPlayer.getSpxFile().equals(mMQTTChatMsg.sound_url) || mSoundPlayer.getSpxFile().equals(mFileLoader.getLocalPath(mMQTTChatMsg.sound_url)))) {
					mSoundPlayer.stop();
					stop();
				} else {
					mSoundPlayer.stop();
					clearOnShowAnimation();
					// For owntype 2 the local path is used when the loader has one. Otherwise the
					// raw URL is used, but a remote URL returns early, leaving nothing playing
					// since the player was already stopped.
					if (mMQTTChatMsg.owntype == 2 && (mFileLoader.getLocalPath(mMQTTChatMsg.sound_url) != null)) {
						mSoundPlayer.setSpxFile(mFileLoader.getLocalPath(mMQTTChatMsg.sound_url));
					} else {
						if (mMQTTChatMsg.sound_url.startsWith(NET_HEAD)) {
							return;
						}
						mSoundPlayer.setSpxFile(mMQTTChatMsg.sound_url);
					}
					// play() also hides the unread dot, so the dot disappears as soon as playback
					// starts.
					play();
					// An owntype 2 message is marked heard and passed to setSoundReaded before
					// playback starts.
					if (mMQTTChatMsg.owntype == 2) {
						mMQTTChatMsg.soundStatus = 1;
						setSoundReaded(mMQTTChatMsg);
					}
					mSoundPlayer.play();
				}
			}
		}
	}

	/**
	 * Image message row: a time label, the avatar and a rounded thumbnail inside a balloon. A mask
	 * and a progress bar cover the thumbnail while it loads.
	 */
	private class TypeLeftImage extends RelativeLayout implements BaseAction,ImageAction{
		private com.gardenix.ctrls.RoundedImageView mChatImg;
		private com.gardenix.ctrls.RoundedImageView mChatImgShodow;
		private ImageMessageProgressBar mImageProgressBar;
		private TimeView mTimeView;
		private Icon mIcon;
		private MQTTChatMsg mMQTTChatMsg;

		public TypeLeftImage(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context){
			RelativeLayout.LayoutParams timeParam = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
			timeParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			timeParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			timeParam.topMargin = Utils.getRealPixel2(70);
			mTimeView = new TimeView(context);
			mTimeView.setId(1);
			mTimeView.setVisibility(View.GONE);
			addView(mTimeView, timeParam);

			RelativeLayout.LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			contentParams.topMargin = Utils.getRealPixel2(40);
			contentParams.addRule(RelativeLayout.BELOW, mTimeView.getId());

			RelativeLayout mContent = new RelativeLayout(context);
			addView(mContent, contentParams);

			RelativeLayout.LayoutParams mIconLayoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(80));
			mIconLayoutParams.leftMargin = Utils.getRealPixel2(20);
			mIcon = new Icon(context);
			mIcon.setId(2);
			mContent.addView(mIcon, mIconLayoutParams);

			RelativeLayout.LayoutParams mChatImageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mChatImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
			mChatImageParams.addRule(RelativeLayout.RIGHT_OF, mIcon.getId());
			mChatImageParams.rightMargin = Utils.getRealPixel2(10);

			RelativeLayout mChatImageContent = new RelativeLayout(context);
			mChatImageContent.setBackgroundResource(R.drawable.chat_l_balloom_image);
			mChatImageContent.setOnClickListener(this);
			mChatImageContent.setId(13);

			mContent.addView(mChatImageContent, mChatImageParams);

			// The 100 scaled px square is only a default; setMqttChatMsg resizes the image and the
			// mask together for each message.
			RelativeLayout.LayoutParams mChatImgParam = new LayoutParams(Utils.getRealPixel(100), Utils.getRealPixel(100));
			mChatImgParam.addRule(RelativeLayout.CENTER_VERTICAL);
			mChatImg = new com.gardenix.ctrls.RoundedImageView(context);
			mChatImg.setId(1);
			mChatImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mChatImg.setImageBitmap(defaultPic);
			mChatImg.setCornerRadius(Utils.getRealPixel(20));
			mChatImg.setBorderWidth(1.0f);
			mChatImg.setBorderColor(Color.TRANSPARENT);
			mChatImg.setMutateBackground(true);
			mChatImageContent.addView(mChatImg, mChatImgParam);

			RelativeLayout.LayoutParams mChatShodowParams = new LayoutParams(Utils.getRealPixel(100), Utils.getRealPixel(100));
			mChatShodowParams.addRule(RelativeLayout.CENTER_VERTICAL);
			mChatImgShodow = new com.gardenix.ctrls.RoundedImageView(context);
			// This mask has the same size and position as mChatImg, so showing it dims the
			// thumbnail during loading.
			mChatImgShodow.setBackgroundResource(R.drawable.shape_chatpage_image_loading_mask);
			mChatImgShodow.setVisibility(View.GONE);
			mChatImageContent.addView(mChatImgShodow, mChatShodowParams);

			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			mImageProgressBar = new ImageMessageProgressBar(context);
			mImageProgressBar.setVisibility(View.GONE);
			mChatImageContent.addView(mImageProgressBar, params);

			mChatImg.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					final BottomDialogPage bd = new BottomDialogPage(getContext());
					bd.addCustomBtn("删除", true, new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							bd.onBack();
							deleteChatMsg(mMQTTChatMsg);
						}
					});
					XAlien.main.popupPage(bd);
					return true;
				}
			});
		}

		@Override
		public void setIcon(Bitmap bitmap) {
			mIcon.setImageBitmap(bitmap);
		}

		@Override
		public void dispalyTime(boolean show) {
			mTimeView.setVisibility(show ? View.VISIBLE : View.GONE);
		}

		@Override
		public void setMqttChatMsg(MQTTChatMsg msg) {
			mMQTTChatMsg = msg;
			if(mMQTTChatMsg != null) {
				mIcon.setUserId(msg.owntype == 2 ? mReceiverID : mClientID);
				mTimeView.setTime(msg.time);
				// Both sides start at 100 scaled px. If extra is set, getThumbSize writes width
				// and height into thumbSize, and those are used only when both are above zero; a
				// zero height, for example, keeps 100x100.
				int tempWidth = Utils.getRealPixel(100);
				int tempheight = Utils.getRealPixel(100);
				if (!TextUtils.isEmpty(msg.extra)) {
					int[] thumbSize = new int[2];
					getThumbSize(thumbSize, msg.extra);
					if (thumbSize[0] > 0 && thumbSize[1] > 0) {
						tempWidth = thumbSize[0];
						tempheight = thumbSize[1];
					}
				}

				// The image and the mask get the same new size so the mask keeps covering the
				// thumbnail exactly.
				ViewGroup.LayoutParams layoutParams = mChatImg.getLayoutParams();
				layoutParams.width = tempWidth;
				layoutParams.height = tempheight;

				ViewGroup.LayoutParams layoutParams2 = mChatImgShodow.getLayoutParams();
				layoutParams2.width = tempWidth;
				layoutParams2.height = tempheight;


				//如果存在缓存,则立即加载图片
				Bitmap maps = memoryCache.get(msg.img_thumb);
				// A load already running for this msg_id, for example one started before the row
				// was rebound, makes the mask and progress bar show again.
				if (mFileLoader.isOnload(msg.msg_id)) {
					mChatImgShodow.setVisibility(View.VISIBLE);
					mImageProgressBar.setVisibility(View.VISIBLE);
					mImageProgress.containsKey(msg.msg_id);
				}
				// A cache miss sets LOADING and calls loadImage(false, ...); a hit shows the
				// cached bitmap at once with no load.
				if(maps == null) {
					setMessageState(MessageState.LOADING);
					loadImage(false, mMQTTChatMsg);
				}else{
					mChatImg.setImageBitmap(maps);
				}
			}
		}

		@Override
		public void setMessageState(MessageState state) {
			if (state == MessageState.NORMAL) {
				mChatImgShodow.setVisibility(View.GONE);
				mImageProgressBar.setVisibility(View.GONE);
			} else if (state == MessageState.LOAD_FAIL) {
				mChatImgShodow.setVisibility(View.GONE);
				mImageProgressBar.setVisibility(View.GONE);
			} else if (state == MessageState.LOADING) {
				mChatImgShodow.setVisibility(View.VISIBLE);
				mImageProgressBar.setVisibility(View.VISIBLE);
			} else {
				mChatImgShodow.setVisibility(View.GONE);
				mImageProgressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public MQTTChatMsg getItemInfo() {
			return mMQTTChatMsg;
		}

		@Override
		public void onClick(View v) {
			if(mMQTTChatMsg != null) {
				File file = null;
				if(!TextUtils.isEmpty(mMQTTChatMsg.img_thumb_path)){
					file = new File(mMQTTChatMsg.img_thumb_path);
				}
				// Calls loadImage(true, ...) only when the thumbnail file exists on disk, nothing
				// is cached under msg_id and a load for that id is running. The image browser
				// opens in every case.
				if (file != null && file.exists()) {
					Bitmap maps = memoryCache.get(mMQTTChatMsg.msg_id);
					if (maps == null) {
						if (mFileLoader.isOnload(mMQTTChatMsg.msg_id)) {
							loadImage(true, mMQTTChatMsg);
						}
					}
				}
				openImageBrowser(mMQTTChatMsg);
			}
		}

		@Override
		public void onLoadFinish(MQTTChatMsg msg, Bitmap bitmap) {
			// Drops callbacks for another message so a late download cannot overwrite the
			// thumbnail this row now shows.
			if(msg == null || !msg.msg_id.equals(mMQTTChatMsg.msg_id)){
				return;
			}
			// The bitmap is cached under img_thumb, the key setMqttChatMsg reads, so binding the
			// same message again skips the load.
			memoryCache.put(mMQTTChatMsg.img_thumb, bitmap);
			mChatImgShodow.setVisibility(View.GONE);
			mImageProgressBar.setVisibility(View.GONE);
			if (bitmap != null) {
				// A null bitmap falls back to defaultPic, so a failed load still clears the mask
				// and shows the placeholder.
				mChatImg.setImageBitmap(defaultPic);
				mChatImg.setImageBitmap(bitmap);
			} else {
				mChatImg.setImageBitmap(defaultPic);
			}
		}

		@Override
		public void onProgress(MQTTChatMsg msg, int downloadedSize, int totalSize) {
			if(msg == null || !msg.msg_id.equals(mMQTTChatMsg.msg_id)){
				return;
			}
			mChatImgShodow.setVisibility(View.VISIBLE);
			mImageProgressBar.setVisibility(View.VISIBLE);
			// The progress bar receives raw sizes, e.g. 512 of 2048 downloaded units.
			mImageProgressBar.setProgress(downloadedSize, totalSize);
		}

		@Override
		public void onProgressFinish(MQTTChatMsg msg) {
			if(msg == null || !msg.msg_id.equals(mMQTTChatMsg.msg_id)){
				return;
			}
			// Ends the progress display only; the thumbnail itself changes in onLoadFinish.
			mChatImgShodow.setVisibility(View.GONE);
			mImageProgressBar.setVisibility(View.GONE);
		}
	}


	/**
	 * Oval avatar view. Tapping it opens the user zone for the id set by the last setMqttChatMsg,
	 * and does nothing while no id is set.
	 */
	private class Icon extends com.gardenix.ctrls.RoundedImageView {
		private String mId;

		public Icon(Context context) {
			super(context);
			init(context);
		}

		private void init(Context context) {
			setScaleType(ScaleType.CENTER_CROP);
			setCornerRadius(Utils.getRealPixel(10));
			setMutateBackground(true);
			setOval(true);
			setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mId != null) {
						openUserZone(mId);
					}
				}
			});
		}

		/**
		 * Rows call this on every bind, so the tap target always follows the message the row
		 * currently shows.
		 */
		public void setUserId(String id) {
			mId = id;
		}
	}
}

/*
 * Builds the right-hand chat rows of a chat page: one row for voice messages and one for text or
 * animated-emoji messages. Each row implements BaseAction so a list can bind an MQTTChatMsg, show
 * or hide the time header, set the avatar bitmap and reflect send state. All rows share the page's
 * SpeexPlayer, FileLoader and the two user IDs. A voice row compares the player's current file
 * with its own message to decide whether its playing animation should run. Failed sends open a
 * bottom dialog through XAlien.main offering resend or delete, and long presses offer delete, plus
 * copy for text.
 */
package com.gardenix.common.chatpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.audio.SpeexPlayer;
import com.gardenix.common.emoji.SmileyParser;
import com.gardenix.common.gifview.GifLoader;
import com.gardenix.common.gifview.GifResource;
import com.gardenix.common.gifview.GifView;
import com.gardenix.common.mqtt_v2.entity.MQTTChatMsg;
import com.gardenix.ctrls.BottomDialogPage;
import com.gardenix.framework.BasePage;
import com.gardenix.utils.Utils;

public class ChatPage extends BasePage{

	/**
	 * Prefix that marks a sound_path as not yet local; onClick ignores taps on a voice row whose
	 * path still starts with it.
	 */
	private String NET_HEAD;
	private FileLoader mFileLoader;

	private SpeexPlayer mSoundPlayer;

	/**
	 * Avatar user for messages whose owntype is not 2; mReceiverID is used when owntype is 2.
	 */
	private String mClientID;
	private String mReceiverID;

	/**
	 * The rows map NORMAL to a hidden progress, SENDING to the spinner and SEND_FAIL to the fail
	 * mark; LOAD_FAIL and LOADING fall into the else branch and also hide progress.
	 */
	public enum MessageState {
		NORMAL, //正常
		SEND_FAIL, //失败
		LOAD_FAIL,
		SENDING, //发送中
		LOADING //加载中
	}
	
	/**
	 * Extends OnClickListener so each row can act as the click handler for its own bubble.
	 */
	public interface BaseAction extends View.OnClickListener {
		public void setIcon(Bitmap bitmap);
		public void dispalyTime(boolean display);
		public void setMessageState(MessageState state);
		public MQTTChatMsg getItemInfo();
		public void setMqttChatMsg(MQTTChatMsg msg);
	}
	
	public interface SoundAction {
		public void play();
		public void stop();
		public void updateSoundLength(int length);
	}
	
	/**
	 * Voice-message row: avatar on the right, a balloon sized by message length, a progress/fail
	 * indicator and an unread dot to its left.
	 */
	private class TypeRightSound extends RelativeLayout implements BaseAction, SoundAction{
		private Icon mIcon;
		private TimeView mTimeView;
		private RelativeLayout mChatSoundBalloon;
		private ImageView mChatSoundIcon;
		private ImageView mChatSoundIconAnimation;
		private TextView mChatSoundMsg;
		private MQTTChatMsg mMQTTChatMsg;
		private MessageProgress mProgress;
		private ImageView mChatSoundUnRead;
		
		public TypeRightSound(Context context) {
			super(context);
			initView(context);
		}

		/**
		 * Ids such as 1 and 2 are reused, but RelativeLayout resolves rules only among siblings in
		 * the same parent, so ids in different containers do not clash.
		 */
		private void initView(Context context) {
			LayoutParams lp;
			
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.topMargin = Utils.getRealPixel2(70);
			mTimeView = new TimeView(context);
			mTimeView.setId(1);
			// The time header starts hidden; dispalyTime shows it only when the caller asks.
			mTimeView.setVisibility(View.GONE);
			addView(mTimeView, lp);
			
			lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.topMargin = Utils.getRealPixel2(40);
			lp.addRule(RelativeLayout.BELOW, mTimeView.getId());
			RelativeLayout mContent = new RelativeLayout(context);
			mContent.setId(2);
			addView(mContent, lp);
			
			lp = new LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(80));
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.rightMargin = Utils.getRealPixel2(20);
			mIcon = new Icon(context);
			mIcon.setId(1);
			mContent.addView(mIcon, lp);
			
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.LEFT_OF, mIcon.getId());
			lp.rightMargin = Utils.getRealPixel2(10);
			RelativeLayout mChatSoundContent = new RelativeLayout(context);
			mChatSoundContent.setMinimumWidth(Utils.getRealPixel2(100));
			mChatSoundContent.setId(2);
			mContent.addView(mChatSoundContent, lp);
			
			// Only the height is fixed here; updateSoundLength replaces the width whenever a
			// message is bound.
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(80));
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mChatSoundBalloon = new RelativeLayout(context);
			mChatSoundBalloon.setOnClickListener(this);
			mChatSoundBalloon.setBackgroundResource(R.drawable.chat_r_balloom);
			mChatSoundBalloon.setId(1);
			mChatSoundContent.addView(mChatSoundBalloon, lp);
			
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// The static icon and the animation sit at the same left position; play and stop swap
			// which one is visible.
			mChatSoundIcon = new ImageView(context);
			mChatSoundIcon.setImageResource(R.drawable.chat_sound_ptt_action_r_3);
			mChatSoundIcon.setId(1);
			mChatSoundBalloon.addView(mChatSoundIcon, lp);
			
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mChatSoundIconAnimation = new ImageView(context);
			mChatSoundIconAnimation.setImageResource(R.drawable.chat_sound_anim_r);
			mChatSoundIconAnimation.setVisibility(View.GONE);
			mChatSoundBalloon.addView(mChatSoundIconAnimation, lp);
			

			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mChatSoundMsg = new TextView(context);
			mChatSoundMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mChatSoundMsg.setId(3);
			mChatSoundMsg.setTextColor(0xffffffff);
			mChatSoundBalloon.addView(mChatSoundMsg, lp);
			
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.LEFT_OF, mChatSoundBalloon.getId());
			lp.rightMargin = Utils.getRealPixel2(10);
			// Chain to the left of the balloon: progress first, then the unread dot left of the
			// progress.
			mProgress = new MessageProgress(context);
			mProgress.setId(2);
			mChatSoundContent.addView(mProgress, lp);
			
			lp = new LayoutParams(Utils.getRealPixel2(20), Utils.getRealPixel2(20));
			lp.rightMargin = Utils.getRealPixel2(10);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.LEFT_OF, mProgress.getId());
			mChatSoundUnRead = new ImageView(context);
			mChatSoundUnRead.setImageResource(R.drawable.chat_list_page_unreaded_bg);
			// Starts hidden; play hides it again once the message is played.
			mChatSoundUnRead.setVisibility(View.GONE);
			mChatSoundContent.addView(mChatSoundUnRead, lp);
			
			// Resend switches the indicator back to the spinner before calling resendMsg, so the
			// user sees progress at once.
			mProgress.setOnFailClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final BottomDialogPage page = new BottomDialogPage(getContext());
					page.addCustomBtn("重发", false, new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							page.onBack();
							mProgress.onProgress();
							resendMsg(mMQTTChatMsg);
						}
					});
					page.addCustomBtn("删除", true, new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							page.onBack();
							deleteChatMsg(mMQTTChatMsg);
						}
					});
					XAlien.main.popupPage(page);
				}
			});
			
			// Returning true consumes the long press, so the balloon's click handler does not also
			// start playback.
			mChatSoundBalloon.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					final BottomDialogPage page = new BottomDialogPage(getContext());
					page.addCustomBtn("删除", true, new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							page.onBack();
							deleteChatMsg(mMQTTChatMsg);
						}
					});
					XAlien.main.popupPage(page);
					return true;
				}
			});
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public void setIcon(Bitmap bitmap) {
			mIcon.setImageBitmap(bitmap);
		}

		@Override
		public void dispalyTime(boolean display) {
			mTimeView.setVisibility(display ? View.VISIBLE : View.GONE);
		}

		@Override
		public void setMqttChatMsg(MQTTChatMsg mqttChatMsg) {
			mMQTTChatMsg = mqttChatMsg;
			// A null message is still stored, so getItemInfo returns null and onClick does nothing
			// for this row.
			if (mqttChatMsg == null) {
				return ;
			}
			
			mIcon.setUserId(mqttChatMsg.owntype == 2 ? mReceiverID : mClientID);
			mTimeView.setTime(mqttChatMsg.time);
			updateSoundLength(mqttChatMsg.soundLength);
			// Syncs the animation with the shared player when the row is bound. If nothing is
			// playing, the animation is stopped. If the player's file equals this message's
			// sound_url or its local path, only the animation is started and the audio is left
			// alone. Otherwise the animation is stopped, so a row bound to a new message does not
			// keep a previous message's animation.
			if (mSoundPlayer == null || mSoundPlayer.getSpxFile() == null || !mSoundPlayer.isPlaying()) {
				stop();
			} else if (mSoundPlayer.getSpxFile().equals(mqttChatMsg.sound_url) || mSoundPlayer.getSpxFile().equals(mFileLoader.getLocalPath(mqttChatMsg.sound_url))) {
				play();
			} else {
				stop();
			}
		}

		@Override
		public void setMessageState(MessageState state) {
			if (state == MessageState.NORMAL) {
				mProgress.hide();
			} else if (state == MessageState.SENDING) {
				mProgress.onProgress();
			} else if (state == MessageState.SEND_FAIL) {
				mProgress.onFail();
			} else {
				mProgress.hide();
			}
		}

		@Override
		public MQTTChatMsg getItemInfo() {
			return mMQTTChatMsg;
		}

		/**
		 * Visual only: hides the unread dot and runs the frame animation. The caller starts the
		 * audio separately.
		 */
		@Override
		public void play() {
			mChatSoundUnRead.setVisibility(GONE);
			mChatSoundIcon.setVisibility(View.GONE);
			mChatSoundIconAnimation.setVisibility(View.VISIBLE);
			AnimationDrawable animationDrawable = (AnimationDrawable) mChatSoundIconAnimation.getDrawable();
			animationDrawable.start();
		}

		@Override
		public void stop() {
			AnimationDrawable animationDrawable = (AnimationDrawable) mChatSoundIconAnimation.getDrawable();
			// If the image has no drawable, the icons are not swapped back and the static icon
			// keeps its current visibility.
			if (animationDrawable != null) {
				animationDrawable.stop();
				mChatSoundIcon.setVisibility(View.VISIBLE);
				mChatSoundIconAnimation.setVisibility(View.GONE);
			}
		}

		/**
		 * The balloon width comes from getSoundW. The label is the length padded to two digits
		 * plus a double quote, e.g. 7 gives 07" and 15 gives 15". The balloon already has
		 * LayoutParams from initView, so the cast works once the row is built.
		 */
		@Override
		public void updateSoundLength(int length) {
			LayoutParams lp;
			lp = (LayoutParams) mChatSoundBalloon.getLayoutParams();
			lp.width = getSoundW(length);
			mChatSoundBalloon.setLayoutParams(lp);
			mChatSoundMsg.setText(String.format("%02d", length) + "\"");
		}

		@Override
		public void onClick(View v) {
			if (mMQTTChatMsg != null) {
				// A tap on the message that is already playing toggles it off: the player and the
				// animation both stop.
				if (mSoundPlayer.isPlaying() && (mSoundPlayer.getSpxFile().equals(mMQTTChatMsg.sound_path) || mSoundPlayer.getSpxFile().equals(mFileLoader.getLocalPath(mMQTTChatMsg.sound_path)))) {
					mSoundPlayer.stop();
					stop();
				} else {
					// Any other playing message is stopped first, and clearOnShowAnimation runs
					// before the new file is chosen.
					mSoundPlayer.stop();
					clearOnShowAnimation();
					// For owntype 2 a downloaded local copy is preferred. Example: owntype 2,
					// sound_path starting with NET_HEAD and no local copy, so this branch is
					// skipped, the NET_HEAD check returns, and nothing plays, although the
					// previous audio was already stopped.
					if (mMQTTChatMsg.owntype == 2 && (mFileLoader.getLocalPath(mMQTTChatMsg.sound_path) != null)) {
						mSoundPlayer.setSpxFile(mFileLoader.getLocalPath(mMQTTChatMsg.sound_path));
					} else {
						if (mMQTTChatMsg.sound_path.startsWith(NET_HEAD)) {//加载中，不处理点击事件
							return ;
						}
						mSoundPlayer.setSpxFile(mMQTTChatMsg.sound_path);
					}
					// The file is set before the animation and playback start, and owntype 2
					// messages are marked read via setSoundReaded between those two steps.
					play();
					if (mMQTTChatMsg.owntype == 2) {
						setSoundReaded(mMQTTChatMsg);
					}
					mSoundPlayer.play();
				}
			}
		}
	}
	
	/**
	 * Text row: the bubble holds either plain text with inline emoji or a single GIF emoji, with
	 * the avatar on the right and the progress indicator to the left.
	 */
	private class TypeRightText extends RelativeLayout implements BaseAction {
		private Icon mIcon;
		private TimeView mTimeView;
		private TextView mText;
		private MQTTChatMsg mMQTTChatMsg;
		private RelativeLayout mContent;
		private MessageProgress mProgress;
		private GifItem mGif;
		float xoff;
		float yoff;

		public TypeRightText(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			LayoutParams lp;
			
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.topMargin = Utils.getRealPixel2(70);
			mTimeView = new TimeView(context);
			mTimeView.setId(1);
			mTimeView.setVisibility(View.GONE);
			addView(mTimeView, lp);
			
			lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.topMargin = Utils.getRealPixel2(40);
			lp.addRule(RelativeLayout.BELOW, mTimeView.getId());
			mContent = new RelativeLayout(context);
			mContent.setId(2);
			addView(mContent, lp);
			
			lp = new LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(80));
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.rightMargin = Utils.getRealPixel2(20);
			mIcon = new Icon(context);
			mIcon.setId(3);
			mContent.addView(mIcon, lp);
			
			// The FrameLayout stacks the GIF and the text in one slot, right-aligned next to the
			// avatar. setMqttChatMsg keeps exactly one of them visible.
			FrameLayout contantContainer = new FrameLayout(context);
			contantContainer.setId(11);
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.LEFT_OF, mIcon.getId());
			lp.rightMargin = Utils.getRealPixel2(10);
			mContent.addView(contantContainer, lp);
			
			mGif = new GifItem(context);
			mGif.setVisibility(View.GONE);
			// Uses getRealPixel rather than getRealPixel2, unlike the row margins above.
			FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(Utils.getRealPixel(250), Utils.getRealPixel(250));
			fl_lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			contantContainer.addView(mGif, fl_lp);
			
			fl_lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			fl_lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			mText = new TextView(context);
			mText.setTextColor(0xffffffff);
			// Long text wraps within this maximum width instead of pushing the bubble over the
			// progress indicator.
			mText.setMaxWidth(Utils.getRealPixel(500));
			mText.setGravity(Gravity.CENTER_VERTICAL);
			mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			mText.setBackgroundResource(R.drawable.chat_r_balloom);
			mText.setOnClickListener(this);
			contantContainer.addView(mText, fl_lp);
			
			// This view has no id, so nothing else in mContent positions itself against the
			// progress indicator.
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.LEFT_OF, contantContainer.getId());
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.rightMargin = Utils.getRealPixel2(10);
			mProgress = new MessageProgress(context);
			mContent.addView(mProgress, lp);
			
			mProgress.setOnFailClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final BottomDialogPage  page = new BottomDialogPage(getContext());
					page.addCustomBtn("重发", false, new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							page.onBack();
							mProgress.onProgress();
							resendMsg(mMQTTChatMsg);
						}
					});
					page.addCustomBtn("删除", true, new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							page.onBack();
							deleteChatMsg(mMQTTChatMsg);
						}
					});
					XAlien.main.popupPage(page);
				}
			});
			mGif.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					final BottomDialogPage page = new BottomDialogPage(getContext());
					page.addCustomBtn("删除", true, new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							page.onBack();
							deleteChatMsg(mMQTTChatMsg);
						}
					});
					XAlien.main.popupPage(page);
					return true;
				}
			});
			// Copy puts the displayed text on the clipboard, which is the emoji-replaced text
			// rather than the raw txt_content.
			mText.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					final BottomDialogPage page = new BottomDialogPage(getContext());
					page.addCustomBtn("复制", false, new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							page.onBack();
							// android.text.ClipboardManager is the older clipboard API; setText
							// takes the CharSequence directly.
							ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(mText.getText());
						}
					});
					page.addCustomBtn("删除", true, new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							page.onBack();
							deleteChatMsg(mMQTTChatMsg);
						}
					});
					XAlien.main.popupPage(page);
					return true;
				}
			});
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public void setIcon(Bitmap bitmap) {
			mIcon.setImageBitmap(bitmap);
		}

		@Override
		public void dispalyTime(boolean display) {
			mTimeView.setVisibility(display ? View.VISIBLE : View.GONE);
		}

		@Override
		public void setMqttChatMsg(MQTTChatMsg mqttChatMsg) {
			mMQTTChatMsg = mqttChatMsg;
			if (mqttChatMsg == null) {
				return ;
			}
			
			mIcon.setUserId(mqttChatMsg.owntype == 2 ? mReceiverID : mClientID);
			// getGifResId returning 0 means the content is not a GIF emoji, so the text branch is
			// shown. Any other id switches the bubble to the GIF view.
			int gifResurce = new SmileyParser(getContext()).getGifResId(mqttChatMsg.txt_content);
			if(gifResurce == 0){//非表情符
				mText.setVisibility(View.VISIBLE); 
				// A second SmileyParser instance is built here for replaceEmoji, and the content
				// is passed with the argument 40.
				mText.setText(new SmileyParser(getContext()).replaceEmoji(mqttChatMsg.txt_content, 40));
				mGif.setVisibility(View.GONE);
			}else{//gif表情
				mText.setVisibility(View.GONE);
				mGif.setImageResource(gifResurce);
				mGif.setVisibility(View.VISIBLE);
			}
			// The time is set whether or not the header is visible, so dispalyTime can show it
			// later without rebinding.
			mTimeView.setTime(mqttChatMsg.time);
		}

		@Override
		public void setMessageState(MessageState state) {
			if (state == MessageState.NORMAL) {
				mProgress.hide();
			} else if (state == MessageState.SEND_FAIL) {
				mProgress.onFail();
			} else if (state == MessageState.SENDING) {
				mProgress.onProgress();
			} else {
				mProgress.hide();
			}
		}

		@Override
		public MQTTChatMsg getItemInfo() {
			return mMQTTChatMsg;
		}

		/**
		 * Taps on the text do nothing; only long press and the fail indicator act on this row.
		 */
		@Override
		public void onClick(View arg0) {
			
		}
	}



	/**
	 * Round avatar that opens the user's zone on tap once setMqttChatMsg has given it a user id.
	 */
	private class Icon extends com.gardenix.ctrls.RoundedImageView {
		private String mId;
		
		public Icon(Context context) {
			super(context);
			init(context);
		}
		
		private void init(Context context) {
			// CENTER_CROP fills the square before setOval(true) clips the image to a circle.
			this.setScaleType(ScaleType.CENTER_CROP);
			this.setCornerRadius(Utils.getRealPixel(10));
			setMutateBackground(true);
			setOval(true);
			setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Before any message is bound, mId is null and taps are ignored.
					if (mId != null) {
						openUserZone(mId);
					}
				}
			});
		}
		
		public void setUserId(String id) {
			mId = id;
		}
		
	}
	
	

	/**
	 * GIF view that loads emoji through mGifLoader and ignores frames from loads it has since
	 * replaced.
	 */
	private class GifItem extends GifView {
		
		/**
		 * -1 differs from any resource id passed in, so the first setImageResource call always
		 * loads.
		 */
		private int mRes = -1;
		private GifResource mGifRes;
		
		public GifItem(Context context) {
			super(context);
		}
		
		@Override
		public void setImageResource(int resId) {
			// Setting the same id again is a no-op, which avoids restarting the animation each
			// time a row is rebound to the same emoji.
			if (mRes != resId) {
				mRes = resId;
				if (mGifRes != null) {
					// The previous load is stopped and the frame cleared, so the old emoji is not
					// shown while the new one loads.
					mGifLoader.stop(mGifRes);
				}
				setGifResource(null);
				mGifRes = mGifLoader.loadGif(getResources(), resId, 2, new GifLoader.GifLoaderListener() {

					@Override
					public void onFirstFrame(GifResource gifRes) {
						// Only a first frame whose resId still matches mRes is shown. If the id
						// changed while loading, the late callback is dropped.
						if (gifRes != null && gifRes.resId == mRes) {
							setGifResource(gifRes);
						}
					}

					// Nothing is done when loading finishes; the resource was already attached at
					// the first frame.
					@Override
					public void onFinish(GifResource gifRes) {
					}
				});
			}
		}
	}


}

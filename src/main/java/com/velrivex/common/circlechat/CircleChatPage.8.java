package com.velrivex.common.circlechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.velrivex.common.chatpage.FileLoader;
import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.common.mqtt_v2.entity.MQTTChatUser;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.audio.SpeexPlayer;

public class CircleChatPage extends BasePage {

	private FileLoader mFileLoader;
	private String name;
	private SpeexPlayer mSoundPlayer;
	private String NET_HEAD;
	private boolean isReceiverKol;
	private boolean isClientKol;
	private long time;

	public static enum MessageState {
		NORMAL,
		SEND_FAIL,
		LOAD_FAIL,
		SENDING,
		LOADING
	}

	private class NameView extends RelativeLayout {
		private String mId;
		private TextView mName;

		public NameView(Context context) {
			super(context);
			init(context);
		}

		private void init(Context context) {
			RelativeLayout.LayoutParams rl_lp;

			mName = new TextView(context);
			mName.setTextSize(1, 12);
			mName.setTextColor(0xff6B6B6B);
			mName.setSingleLine();
			rl_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rl_lp.setMargins(0, 0, 0, Utils.getRealPixel2(10));
			addView(mName, rl_lp);
			
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mId != null) {
						openUserZone(mId);
					}
				}
			});
		}
		
		public void setUserId(String id) {
			mId = id;
		}
		
		public void setName(String name) {
			mName.setText(TextUtils.isEmpty(name) ? mId : name);
		}
	}

	private class GroupChatUser {
		MQTTChatUser mqttChatUser;
		boolean updatedFromServer = false;
	}
	public interface BaseAction extends View.OnClickListener {
		public void setIcon(Bitmap bm);
		public void setName(String msg);
		public void dispalyTime(boolean display);
		public void setMqttChatMsg(MQTTChatMsg msg);
		public void setGroupChatUser(GroupChatUser user);
		public GroupChatUser getGroupChatUser();
		public void setMessageState(MessageState state);
		public MQTTChatMsg getItemInfo();
	}

	public interface SoundAction {
		public void play();
		public void stop();
		public void updateSoundLength(int length);
	}

	private class TypeLeftSound extends RelativeLayout implements BaseAction, SoundAction {
		private RelativeLayout mChatSoundBalloon;
		private ImageView mChatSoundIcon;
		private ImageView mChatSoundIconAnimation;
		private TextView mChatSoundMsg;
		private ImageView mChatSoundUnRead;
		private IconView mIconView;
		private NameView mNameView;
		private TimeView mTimeView;
		private MQTTChatMsg mMQTTChatMsg;
		private GroupChatUser mGroupChatUser;
		private MessageProgress mProgress;

		public TypeLeftSound(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			RelativeLayout.LayoutParams params;
			RelativeLayout mContent;
			RelativeLayout mChatSoundContent;
			
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.topMargin = Utils.getRealPixel2(50);
			mTimeView = new TimeView(context);
			mTimeView.setId(R.id.chatpage_timeview);
			mTimeView.setVisibility(View.GONE);
			addView(mTimeView, params);
			
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.topMargin = Utils.getRealPixel2(26);
			params.addRule(RelativeLayout.BELOW, mTimeView.getId());
			mContent = new RelativeLayout(context);
			mContent.setId(R.id.chatpage_content);
			addView(mContent, params);
			
			params = new RelativeLayout.LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(80));
			params.leftMargin = Utils.getRealPixel2(20);
			mIconView = new IconView(context);
			mIconView.setId(R.id.chatpage_icon);
			mContent.addView(mIconView, params);
			
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.RIGHT_OF, mIconView.getId());
			params.leftMargin = Utils.getRealPixel2(30);
			mNameView = new NameView(context);
			mNameView.setId(R.id.chatpage_nickname);
			mContent.addView(mNameView, params);
			
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.RIGHT_OF, mIconView.getId());
			params.addRule(RelativeLayout.BELOW, mNameView.getId());
			params.leftMargin = Utils.getRealPixel2(20);
			mChatSoundContent = new RelativeLayout(context);
			mChatSoundContent.setMinimumWidth(Utils.getRealPixel2(100));
			mChatSoundContent.setId(R.id.chatpage_chatsoundcontent);
			mContent.addView(mChatSoundContent, params);

			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(80));
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mChatSoundBalloon = new RelativeLayout(context);
			mChatSoundBalloon.setBackgroundResource(R.drawable.chat_l_balloom);
			mChatSoundBalloon.setId(R.id.chatpage_balloon);
			mChatSoundBalloon.setOnClickListener(this);
			mChatSoundContent.addView(mChatSoundBalloon, params);


			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mChatSoundIcon = new ImageView(context);
			mChatSoundIcon.setImageResource(R.drawable.chat_sound_ptt_action_l_3);
			mChatSoundIcon.setId(R.id.chatpage_soundicon);
			mChatSoundBalloon.addView(mChatSoundIcon, params);

			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mChatSoundIconAnimation = new ImageView(context);
			mChatSoundIconAnimation.setImageResource(R.drawable.chat_sound_anim_l);
			mChatSoundIconAnimation.setVisibility(View.GONE);
			mChatSoundBalloon.addView(mChatSoundIconAnimation, params);


			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mChatSoundMsg = new TextView(context);
			mChatSoundMsg.setTextSize(1, 17);
			mChatSoundMsg.setId(R.id.chatpage_soundmsg);
			mChatSoundMsg.setTextColor(0xff000000);
			mChatSoundBalloon.addView(mChatSoundMsg, params);
			
			params = new RelativeLayout.LayoutParams(Utils.getRealPixel2(20), Utils.getRealPixel2(20));
			params.leftMargin = Utils.getRealPixel2(10);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.RIGHT_OF,mChatSoundBalloon.getId());
			mChatSoundUnRead = new ImageView(context);
			mChatSoundUnRead.setVisibility(View.GONE);
			mChatSoundUnRead.setId(R.id.chatpage_soundunread);
			mChatSoundUnRead.setImageResource(R.drawable.notification_red_spot);
			mChatSoundContent.addView(mChatSoundUnRead, params);

			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.RIGHT_OF, mChatSoundUnRead.getId());
			mProgress = new MessageProgress(context);
			mChatSoundContent.addView(mProgress, params);
			
			mChatSoundBalloon.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					final BottomDialogPage page = new BottomDialogPage(getContext());
					page.addCustomBtn("删除", true, new OnClickListener() {
						@Override
						public void onClick(View v) {
							page.onBack();
							deleteChatMsg(mMQTTChatMsg);
						}
					});
					XAlien.main.popupPage(page);
					return true;
				}
			});
		}
		
		@Override
		public void setName(String msg) {
			mNameView.setName(msg);
		}

		@Override
		public void setIcon(Bitmap bm) {
			// owntype 2: the other side of a private chat
			if(mMQTTChatMsg!=null && mMQTTChatMsg.owntype == 2)
				mIconView.setKolVisibility(isReceiverKol ?View.VISIBLE:View.GONE);
			else
				mIconView.setKolVisibility(isClientKol  ?View.VISIBLE:View.GONE);
			mIconView.setImageBitmap(bm);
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
		public void dispalyTime(boolean display) {
			mTimeView.setVisibility(display ? View.VISIBLE : View.GONE);
		}

		@Override
		public void setMqttChatMsg(MQTTChatMsg msg) {
			mMQTTChatMsg = msg;
			if (msg != null) {
				mIconView.setUserId(msg.sender);
				mTimeView.setTime(msg.time);
				updateSoundLength(msg.soundLength);
				mChatSoundUnRead.setVisibility(msg.soundStatus == 1 ? View.GONE : View.VISIBLE);

				if (mSoundPlayer != null && mSoundPlayer.getSpxFile() != null && mSoundPlayer.isPlaying()) {
					if (mSoundPlayer.getSpxFile().equals(msg.sound_url)) {
						play();
					} else if (mSoundPlayer.getSpxFile().equals(mFileLoader.getLocalPath(msg.sound_url))) {
						play();
					} else {
						stop();
					}
				} else {
					stop();
				}

				if (mFileLoader != null && !TextUtils.isEmpty(msg.sound_url) && msg.sound_url.startsWith(NET_HEAD)) {
					setMessageState(MessageState.LOADING);
					mFileLoader.DisplaySound(msg, msg.sound_url, false, MQTTChat.getInstance().getDBDir());
				}
			}
		}

		@Override
		public void setMessageState(MessageState state) {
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
		public MQTTChatMsg getItemInfo() {
			return mMQTTChatMsg;
		}

		@Override
		public void play() {
			mChatSoundUnRead.setVisibility(View.GONE);
			mChatSoundIcon.setVisibility(View.GONE);
			mChatSoundIconAnimation.setVisibility(View.VISIBLE);
			AnimationDrawable animationDrawable = (AnimationDrawable) mChatSoundIconAnimation.getDrawable();
			animationDrawable.start();
		}

		@Override
		public void stop() {
			AnimationDrawable animationDrawable = (AnimationDrawable) mChatSoundIconAnimation.getDrawable();
			if (animationDrawable != null) {
				animationDrawable.stop();
				mChatSoundIcon.setVisibility(View.VISIBLE);
				mChatSoundIconAnimation.setVisibility(View.GONE);
			}
		}

		@Override
		public void updateSoundLength(int length) {			
			LayoutParams params = (LayoutParams) mChatSoundBalloon.getLayoutParams();
			params.width = getSoundW(length);
			mChatSoundBalloon.setLayoutParams(params);
			mChatSoundMsg.setText(String.format("%02d", length) + "\"");
		}

		@Override
		public void onClick(View v) {
			if (mMQTTChatMsg != null) {
				if (mSoundPlayer.isPlaying() && (mSoundPlayer.getSpxFile().equals(mMQTTChatMsg.sound_url) || mSoundPlayer.getSpxFile().equals(mFileLoader.getLocalPath(mMQTTChatMsg.sound_url)))) {
					mSoundPlayer.stop();
					stop();
				} else {
					mSoundPlayer.stop();
					clearOnShowAnimation();

					if (mMQTTChatMsg.owntype == 2 && mFileLoader.getLocalPath(mMQTTChatMsg.sound_url) != null) {
						mSoundPlayer.setSpxFile(mFileLoader.getLocalPath(mMQTTChatMsg.sound_url));
					} else if (mMQTTChatMsg.sound_url.startsWith(NET_HEAD)) {
						return;
					} else {
						mSoundPlayer.setSpxFile(mMQTTChatMsg.sound_url);
					}
					play();
					if (mMQTTChatMsg.owntype == 2) {
						mMQTTChatMsg.soundStatus = 1;
						setSoundReaded(mMQTTChatMsg);
					}
					mSoundPlayer.play();
				}
			}
		}
	}

}

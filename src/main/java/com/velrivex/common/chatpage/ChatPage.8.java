package com.velrivex.common.chatpage;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendpage.OnSomethingClickListener;
import com.velrivex.common.gifview.GifLoader;
import com.velrivex.common.gifview.GifResource;
import com.velrivex.common.gifview.GifView;
import com.velrivex.common.linktextview1.ClickSpanBuilder;
import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.audio.SpeexPlayer;

public class ChatPage extends BasePage{

	private SpeexPlayer			mSoundPlayer;
    private FileLoader				mFileLoader;
	private OnSomethingClickListener mOnSomethingClickListener;
	private String					mReceiverID;
	private String					mClientID;
	private String NET_HEAD;
	private boolean					isClientKol;
	private boolean					isReceiverKol;
	/**
	 * Implemented by rows that can show sound playback.
	 */
	public interface SoundAction {
		public void play();
		public void stop();
		public void updateSoundLength(int length);
	}	
		
	/** 对话框状态 */
	public enum MessageState {
		NORMAL, 		/** 正常 */
		SEND_FAIL,		/** 发送失败*/
		LOAD_FAIL,		/** 加载失败*/
		SENDING,		/** 发送中*/
		LOADING			/** 加载中*/
	}
	
	/**
	 * Common interface of chat rows. Each row keeps the bound MQTTChatMsg and returns it from
	 * getItemInfo.
	 */
	public interface BaseAction extends View.OnClickListener {		
		/** 
		 * 是否显示时间
		 * @param sign 标记
		 */
		public void dispalyTime(boolean sign);
		/** 
		 * 设置对话框对应的实体信息
		 * @param msg 对象
		 */
		public void setMqttChatMsg(MQTTChatMsg msg);
		public void setMessageState(MessageState state);
		public MQTTChatMsg getItemInfo();
		public void setIcon(Bitmap bitmap);
	}
	
	/**
	 * GifView that shows emoji GIFs by resource id through mGifLoader.
	 */
	private class GifItem extends GifView {
		private GifResource mGifRes;
		private int mRes = -1;
		
		public GifItem(Context context) {
			super(context);
		}
		
		@Override
		public void setImageResource(int resId) {
			// Loading starts only when the resource id changes, so rebinding a row to the same GIF
			// keeps the animation running instead of restarting it. The old resource is stopped
			// and the view cleared first, so no frame of the previous GIF is shown while the new
			// one loads.
			if (mRes != resId) {
				mRes = resId;
				if (mGifRes != null)
					mGifLoader.stop(mGifRes);
				setGifResource(null);
				mGifRes = mGifLoader.loadGif(getResources(), resId, 2, new GifLoader.GifLoaderListener() {
					@Override
					public void onFirstFrame(GifResource gifRes) {
						// The item may have been given another resource before this callback
						// arrives. Only a frame whose resId still matches mRes is shown, so a late
						// result for an older GIF is dropped.
						if (gifRes != null && gifRes.resId == mRes) 
							setGifResource(gifRes);
					}
					@Override
					public void onFinish(GifResource gifRes) {
					}
				});
			}
		}
	}
	
	
	/**
	 * Chat row for a text or emoji GIF message, laid out on the right with the icon at the right
	 * edge.
	 */
	private class TypeRightText extends RelativeLayout implements BaseAction{
		private IconView 			mIconView;
		private TimeView			mTimeView;
		private TextView 			mText;
		private GifItem 			mGif;
		private MessageProgress		mProgress;
		private RelativeLayout 		mContent;
		private MQTTChatMsg		mMQTTChatMsg;
		float xoff;
		float yoff;
		
		public TypeRightText(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.topMargin = Utils.getRealPixel2(50);
			mTimeView = new TimeView(context);
			mTimeView.setId(R.id.chatpage_timeview);
			mTimeView.setVisibility(GONE);
			addView(mTimeView, params);
			
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.topMargin = Utils.getRealPixel2(26);
			// The time view and the content share these ids with the sound row. The ids only need
			// to be unique inside one row, because the RelativeLayout rules look them up among
			// siblings.
			params.addRule(RelativeLayout.BELOW, mTimeView.getId());
			mContent = new RelativeLayout(context);
			mContent.setId(R.id.chatpage_content);
			addView(mContent, params);
			
			RelativeLayout.LayoutParams icon_lp = new RelativeLayout.LayoutParams(
					Utils.getRealPixel2(80), Utils.getRealPixel2(80));
			icon_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			icon_lp.rightMargin = Utils.getRealPixel2(20);
			mIconView = new IconView(context);
			mIconView.setId(R.id.chatpage_icon);
			mContent.addView(mIconView, icon_lp);
			
			RelativeLayout.LayoutParams params_contant_container = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params_contant_container.addRule(RelativeLayout.CENTER_VERTICAL);
			params_contant_container.addRule(RelativeLayout.LEFT_OF, mIconView.getId());
			params_contant_container.rightMargin = Utils.getRealPixel2(20);
			
			FrameLayout contantContainer = new FrameLayout(context);
			contantContainer.setId(R.id.chatpage_contantcontainer);
			mContent.addView(contantContainer, params_contant_container);
			
			mGif = new GifItem(context);
			mGif.setVisibility(GONE);
			FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(Utils.getRealPixel(250), Utils.getRealPixel(250));
			fl_lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			contantContainer.addView(mGif, fl_lp);
			
			FrameLayout.LayoutParams fl_lp1 = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			fl_lp1.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			mText = new TextView(context);
			mText.setTextColor(Color.WHITE);
			mText.setMaxWidth(Utils.getRealPixel(470));
			mText.setGravity(Gravity.CENTER_VERTICAL);
			mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			mText.setBackgroundResource(R.drawable.chat_r_balloom);
			mText.setOnClickListener(this);
			contantContainer.addView(mText, fl_lp1);
			

			RelativeLayout.LayoutParams progress_lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The progress indicator sits to the left of the bubble, on the side away from the
			// icon.
			progress_lp.addRule(RelativeLayout.LEFT_OF, contantContainer.getId());
			progress_lp.addRule(RelativeLayout.CENTER_VERTICAL);	
			progress_lp.rightMargin = Utils.getRealPixel2(10);
			mProgress = new MessageProgress(context);
			mContent.addView(mProgress, progress_lp);
			
			mProgress.setOnFailClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					final BottomDialogPage page = new BottomDialogPage(getContext());

					page.addCustomBtn("重发", false, new OnClickListener() {								
						@Override
						public void onClick(View v) {
							// The dialog is closed and the spinner shown before resendMsg runs, so
							// the row shows progress as soon as the resend starts.
							page.onBack();
							mProgress.onProgress();
							resendMsg(mMQTTChatMsg);
						}
					});
					page.addCustomBtn("删除", true, new OnClickListener() {

						@Override
						public void onClick(View v) {
							page.onBack();
							deleteChatMsg(mMQTTChatMsg);
						}
					});			
					
					XAlien.main.popupPage(page);
				}
			});	
			  		
			mGif.setOnLongClickListener(new OnLongClickListener() {					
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
			
			mText.setOnLongClickListener(new OnLongClickListener() {					
				@Override
				public boolean onLongClick(View v) {
					final BottomDialogPage page = new BottomDialogPage(getContext());
					page.addCustomBtn("复制", false, new OnClickListener() {
						@Override
						public void onClick(View v) {
							page.onBack();
							// Copies the text currently shown in the bubble.
							ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(mText.getText());							
						}
					});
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
		public void onClick(View v) {
			
		}

		@Override
		public void setIcon(Bitmap bitmap) {
			// owntype 2 rows use the receiver's id and KOL flag, and all other rows use the
			// client's. setMqttChatMsg must have been called with a non-null message first,
			// because mMQTTChatMsg is read here without a check.
			if(mMQTTChatMsg.owntype == 2){
				mIconView.setKolVisibility(isReceiverKol?VISIBLE:GONE);
			} else {
				mIconView.setKolVisibility(isClientKol?VISIBLE:GONE);
			}
			
			mIconView.setImageBitmap(bitmap);
		}

		@Override
		public void dispalyTime(boolean sign) {
			mTimeView.setVisibility(sign ? VISIBLE : GONE);
		}

		@Override
		public void setMqttChatMsg(MQTTChatMsg msg) {
			mMQTTChatMsg = msg;
			if(mMQTTChatMsg == null){
				return;
			}
			
			// owntype 2 messages are shown with mReceiverID and all others with mClientID. The
			// same rule picks the KOL badge in setIcon.
			mIconView.setUserId(mMQTTChatMsg.owntype == 2 ? mReceiverID : mClientID);
			SmileyParser parser = new SmileyParser(getContext());
			int gifRes = parser.getGifResId(msg.txt_content);
			// A gifRes of 0 means the parser found no GIF for this text, so it is shown as text
			// with clickable spans. Any other value shows only the GIF.
			if(gifRes == 0){
				mText.setVisibility(View.VISIBLE);
				mText.setText(msg.txt_content);
				ClickSpanBuilder.getInstance()
				.setIsEmoji(true)
				.setForeColor("#ffffffff")
				.setBackColor("#00ffffff")
				.build(mText)
				.setonClickListener(mOnSomethingClickListener);
				mGif.setVisibility(View.GONE);
			} else {
				mText.setVisibility(View.GONE);
				mGif.setImageResource(gifRes);
				mGif.setVisibility(View.VISIBLE);
			}
			mTimeView.setTime(msg.time);
		}

		@Override
		public void setMessageState(MessageState state) {
			if(state == MessageState.NORMAL){
				mProgress.hide();	
			} else if(state == MessageState.SEND_FAIL){
				mProgress.onFail();		
			} else if(state == MessageState.SENDING){
				mProgress.onProgress();
			} else {
				mProgress.hide();				
			}
		}

		@Override
		public MQTTChatMsg getItemInfo() {			
			return mMQTTChatMsg;
		}

	}

	/**
	 * Chat row for a voice message, laid out on the left, with a play animation, an unread dot and
	 * download progress.
	 */
	private class TypeLeftSound extends RelativeLayout implements BaseAction, SoundAction{
		private IconView 			mIconView;
		private TimeView			mTimeView;
		private RelativeLayout 		mChatSoundBalloon;
		private TextView 			mChatSoundMsg;
		private ImageView 			mChatSoundIcon;
		private ImageView 			mChatSoundIconAnimation;
		private ImageView 			mChatSoundUnRead;
		private MessageProgress		mProgress;
		private MQTTChatMsg		mMQTTChatMsg;
		
		public TypeLeftSound(Context context) {
			super(context);
			initView(context);
		}
	
		private void initView(Context context) {
			RelativeLayout.LayoutParams f1_lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
			f1_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			f1_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			f1_lp.topMargin = Utils.getRealPixel2(50);
			mTimeView = new TimeView(context);
			mTimeView.setId(R.id.chatpage_timeview);
			mTimeView.setVisibility(GONE);
			addView(mTimeView, f1_lp);
			
			RelativeLayout.LayoutParams f2_lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			f2_lp.topMargin = Utils.getRealPixel2(26);
			f2_lp.addRule(RelativeLayout.BELOW, mTimeView.getId());
			RelativeLayout mContent = new RelativeLayout(context);
			mContent.setId(R.id.chatpage_content);
			addView(mContent, f2_lp);
			
			RelativeLayout.LayoutParams icon_lp = new RelativeLayout.LayoutParams(
					Utils.getRealPixel2(80), Utils.getRealPixel2(80));
			icon_lp.leftMargin = Utils.getRealPixel2(20);
			mIconView = new IconView(context);
			mIconView.setId(R.id.chatpage_icon);
			mContent.addView(mIconView, icon_lp);
			
			RelativeLayout.LayoutParams f3_lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			f3_lp.addRule(RelativeLayout.RIGHT_OF, mIconView.getId());
			f3_lp.leftMargin = Utils.getRealPixel2(20);
			RelativeLayout mChatSoundContent = new RelativeLayout(context);
			mChatSoundContent.setMinimumWidth(Utils.getRealPixel2(100));
			mChatSoundContent.setId(R.id.chatpage_chatsoundcontent);
			mContent.addView(mChatSoundContent, f3_lp);
			
			RelativeLayout.LayoutParams f4_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(80));
			f4_lp.addRule(RelativeLayout.CENTER_VERTICAL);
			f4_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mChatSoundBalloon = new RelativeLayout(context);			
			mChatSoundBalloon.setBackgroundResource(R.drawable.chat_l_balloom);
			mChatSoundBalloon.setId(R.id.chatpage_balloon);
			mChatSoundBalloon.setOnClickListener(this);			
			mChatSoundContent.addView(mChatSoundBalloon, f4_lp);
			
			RelativeLayout.LayoutParams f5_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			f5_lp.addRule(RelativeLayout.CENTER_VERTICAL);
			f5_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mChatSoundIcon = new ImageView(context);
			mChatSoundIcon.setImageResource(R.drawable.chat_sound_ptt_action_l_3);
			mChatSoundIcon.setId(R.id.chatpage_soundicon);
			mChatSoundBalloon.addView(mChatSoundIcon, f5_lp);
			
			RelativeLayout.LayoutParams f6_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			f6_lp.addRule(RelativeLayout.CENTER_VERTICAL);
			f6_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mChatSoundIconAnimation = new ImageView(context);
			mChatSoundIconAnimation.setImageResource(R.drawable.chat_sound_anim_l);
			mChatSoundIconAnimation.setVisibility(GONE);
			mChatSoundBalloon.addView(mChatSoundIconAnimation, f6_lp);
			
			RelativeLayout.LayoutParams f7_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			f7_lp.addRule(RelativeLayout.CENTER_VERTICAL);
			f7_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mChatSoundMsg = new TextView(context);
			mChatSoundMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mChatSoundMsg.setId(R.id.chatpage_soundmsg);
			mChatSoundMsg.setTextColor(Color.BLACK);
			mChatSoundBalloon.addView(mChatSoundMsg, f7_lp);
			
			RelativeLayout.LayoutParams f8_lp = new RelativeLayout.LayoutParams(Utils.getRealPixel2(20), Utils.getRealPixel2(20));
			f8_lp.leftMargin = Utils.getRealPixel2(10);
			f8_lp.addRule(RelativeLayout.CENTER_VERTICAL);
			f8_lp.addRule(RelativeLayout.RIGHT_OF, mChatSoundBalloon.getId());
			mChatSoundUnRead = new ImageView(context);
			mChatSoundUnRead.setVisibility(GONE);
			mChatSoundUnRead.setId(R.id.chatpage_soundunread);
			mChatSoundUnRead.setImageResource(R.drawable.notification_red_spot);
			mChatSoundContent.addView(mChatSoundUnRead, f8_lp);
			
			RelativeLayout.LayoutParams progress_lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The progress indicator is placed after the unread dot, to the right of the balloon.
			progress_lp.addRule(RelativeLayout.RIGHT_OF, mChatSoundUnRead.getId());
			progress_lp.addRule(RelativeLayout.CENTER_VERTICAL);	
			mProgress = new MessageProgress(context);
			mChatSoundContent.addView(mProgress, progress_lp);                                                                                                                                                           
			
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
		public void setIcon(Bitmap bitmap) {
			// Same rule as the text row: owntype 2 uses the receiver's KOL flag. A message must
			// have been bound first.
			if(mMQTTChatMsg.owntype == 2){
				mIconView.setKolVisibility(isReceiverKol?VISIBLE:GONE);
			} else {
				mIconView.setKolVisibility(isClientKol?VISIBLE:GONE);
			}			
			mIconView.setImageBitmap(bitmap);
		}		
		
		@Override
		public void dispalyTime(boolean sign) {
			mTimeView.setVisibility(sign ? VISIBLE : GONE);
		}

		@Override
		public void setMqttChatMsg(MQTTChatMsg msg) {
			
			mMQTTChatMsg = msg;
			if(mMQTTChatMsg == null){
				return;
			}
			mIconView.setUserId(mMQTTChatMsg.owntype == 2 ? mReceiverID : mClientID);
			mTimeView.setTime(msg.time);
			updateSoundLength(msg.soundLength);
			// The red unread dot shows for any soundStatus other than 1.
			mChatSoundUnRead.setVisibility(msg.soundStatus == 1 ? GONE : VISIBLE);
			// 重置语音
			if(mSoundPlayer == null || mSoundPlayer.getSpxFile() == null || !mSoundPlayer.isPlaying()){
				stop();
			} else if(!mSoundPlayer.getSpxFile().equals(msg.sound_url) && !mSoundPlayer.getSpxFile().equals(mFileLoader.getLocalPath(msg.sound_url))){
				stop();
			} else{
				play();
			}
			
			// A sound URL that starts with NET_HEAD is remote. The row shows LOADING and asks
			// mFileLoader to fetch the file. Empty URLs and local paths are not fetched.
			if (mFileLoader != null && !TextUtils.isEmpty(msg.sound_url) && msg.sound_url.startsWith(NET_HEAD)) {
				setMessageState(MessageState.LOADING);
				mFileLoader.DisplaySound(msg,msg.sound_url, false, MQTTChat.getInstance().getDBDir());
			}
		}
		
		@Override
		public void setMessageState(MessageState state) {
			if(state == MessageState.NORMAL){
				mProgress.hide();	
			} else if(state == MessageState.LOADING){
				mProgress.onProgress();				
			} else if(state == MessageState.LOAD_FAIL){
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
			mChatSoundUnRead.setVisibility(GONE);	
			mChatSoundIcon.setVisibility(GONE);
			mChatSoundIconAnimation.setVisibility(VISIBLE);
			// The drawable set from chat_sound_anim_l must be an AnimationDrawable, or this cast
			// throws.
			AnimationDrawable sound_anim = (AnimationDrawable) mChatSoundIconAnimation.getDrawable();

			sound_anim.start();
		}
		
		@Override
		public void stop() {	
			AnimationDrawable sound_anim = (AnimationDrawable) mChatSoundIconAnimation.getDrawable();
			if(sound_anim != null){
				sound_anim.stop();
				mChatSoundIcon.setVisibility(VISIBLE);
				mChatSoundIconAnimation.setVisibility(GONE);
			}
		}
		
		@Override
		public void updateSoundLength(int soundLength) {
			// The balloon width follows the sound length through getSoundW. The balloon's own
			// layout params are reused so its centering and left alignment rules stay in place.
			LayoutParams lp = (LayoutParams) mChatSoundBalloon.getLayoutParams();
			lp.width = getSoundW(soundLength);
			mChatSoundBalloon.setLayoutParams(lp);
			// Shows the length zero-padded to two digits with a trailing double quote, e.g. 5
			// gives 05" and 12 gives 12". Lengths of 100 or more print all of their digits.
			mChatSoundMsg.setText(String.format("%02d", soundLength) + "\"");
		}
		
		@Override
		public void onClick(View v) {
			if(mMQTTChatMsg == null){
				return;
			}
			
			// Tapping the message that is playing stops it. Any other tap stops the current
			// playback first, so only one sound plays at a time.
			if(mSoundPlayer.isPlaying() && (mSoundPlayer.getSpxFile().equals(mMQTTChatMsg.sound_url)
					|| mSoundPlayer.getSpxFile().equals(mFileLoader.getLocalPath(mMQTTChatMsg.sound_url)))){
				mSoundPlayer.stop();
				stop();
			} else {
				mSoundPlayer.stop();				
				clearOnShowAnimation();
				// For a received message (owntype 2) the downloaded local copy is played if there
				// is one. Otherwise a URL that is not remote is treated as a local file. A remote
				// URL with no local copy returns here, after the player has already been stopped,
				// so nothing plays.
				if(mMQTTChatMsg.owntype == 2 && mFileLoader.getLocalPath(mMQTTChatMsg.sound_url) != null){
					mSoundPlayer.setSpxFile(mFileLoader.getLocalPath(mMQTTChatMsg.sound_url));
				} else if(!mMQTTChatMsg.sound_url.startsWith(NET_HEAD)) {
					mSoundPlayer.setSpxFile(mMQTTChatMsg.sound_url);
				} else {
					return;
				}
				play();				
				// A received message is marked read (soundStatus 1) when it is played. This is the
				// value setMqttChatMsg checks to hide the unread dot.
				if(mMQTTChatMsg.owntype == 2){
					mMQTTChatMsg.soundStatus = 1;
					setSoundReaded(mMQTTChatMsg);
				}
				mSoundPlayer.play();			
			}
		}
	}

}

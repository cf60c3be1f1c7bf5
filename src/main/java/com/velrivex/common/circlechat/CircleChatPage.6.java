package com.velrivex.common.circlechat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.utils.DateTime;
import cn.garmevio.utils.MyBitmapFactoryV2;

import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.chatpage.ChooseMoreList;
import com.velrivex.common.chatpage.EmotIconPage;
import com.velrivex.common.chatpage.FileLoader;
import com.velrivex.common.chatpage.HandlerHelper;
import com.velrivex.common.chatpage.MemoryCache;
import com.velrivex.common.chatpage.MessageManager;
import com.velrivex.common.chatpage.MessageProgressBar;
import com.velrivex.common.chatpage.PullToRefreshListView;
import com.velrivex.common.chatpage.UserInfoLoader;
import com.velrivex.common.gifview.GifLoader;
import com.velrivex.common.gifview.GifResource;
import com.velrivex.common.gifview.GifView;
import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.mqtt_v2.MQTTConnection;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.common.mqtt_v2.entity.MQTTChatUser;
import com.velrivex.ctrls.RecordView;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.JSONQuery;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.GroupChatDBManager;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.XAlien;
import com.gardenix.audio.SpeexPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class CircleChatPage extends BasePage {

	private String mReceiverID;
		
	private long time;
	
	private HandlerHelper mhandler = null;
	
	private PullToRefreshListView mListview;

	private EditText mEditText;

	private InputMethodManager imm;
	
	private EmotIconPage mEmojiPage;
	
	private ChooseMoreList mChooseMoreBar;

	private Bitmap mReceiverIcon;
	private Bitmap mClientIcon;

	private Bitmap defaultPic;
	
	private RecordView mRecordView;
	private FrameLayout mReportDialog;
	
	
	private boolean mCancelRecord;
 
	private SpeexPlayer mSoundPlayer;

	private ChatAdapter mChatAdapter;

	private ArrayList<MQTTChatMsg> chatDataList;

	private boolean isDown = false;

	private boolean lockOnClick = false;

	private boolean mTimeOut;

	private boolean isStop;

	private boolean KeyboardOnshow;

	private String mGroupId;
	
	private MemoryCache memoryCache;
	
	private FileLoader mFileLoader;
	
	private DnImg mDnImg = new DnImg();
	
	private GifLoader mGifLoader;
	
	private String mImageCachePath;
	
	private boolean openTongji;
	private boolean hasUnRead;

	private boolean registerListener;

	private String name;
	
	private Event.OnEventListener mEventListener;
	private Event.OnEventListener mOnEventListener;

	private MessageManager.SendMsgListener mSendMsgListener;
	private MessageManager.LoadFileListener mloadFileListener;
	private UserInfoLoader.NetAccessListener mNetAccessListener;

	private MQTTChat.OnReceiveListener mOnReceiveListener;
	private MQTTConnection.ConnectListener mConnectListener;
	
	public interface BaseAction extends OnClickListener {
		void setName(String uid);

		void setIcon(Bitmap bitmap);
		
		void dispalyTime(boolean display);
		
		void setGroupChatUser(GroupChatUser groupChatUser);
		
		GroupChatUser getGroupChatUser();
		
		void setMqttChatMsg(MQTTChatMsg chatMsg);
		
		void setMessageState(MessageState state);
		
		MQTTChatMsg getItemInfo();
	}

	public interface SoundAction {
		void play();

		void stop();

		void updateSoundLength(int len);
	}

	public enum MessageState {NORMAL, SEND_FAIL, LOAD_FAIL, SENDING, LOADING}

	// Re-encodes the image as JPEG into the cache folder; returns the new path, or the original one on failure
	private String checkBitmap(String org, int size) {
		Bitmap bmp = MyBitmapFactoryV2.decodeLargeBitmap(getContext(), org, size, size);
		if (bmp != null) {
			String cacheDir = Utils.getSdcardPath() + "/XAlien/appdata/imageCahe";

			File dir = new File(cacheDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			String fileName = getFileName(org);

			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
			String strDate = df.format(new Date());

			// The timestamp plus a random number from 0 to 9999 gives repeated sends of the same
			// source file different cache names.
			String strRand = String.format(Locale.CHINA, "%d", (int) (Math.random() * 10000));

			fileName += strDate + strRand;

			String strTempFile = Utils.getSdcardPath() + "/XAlien/appdata/imageCahe" + File.separatorChar + fileName + ".img";
			try {
				FileOutputStream fos = new FileOutputStream(strTempFile);
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.close();
				return strTempFile;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached when decoding or writing fails, so callers always get a usable path.
		return org;
	}

	/**
	 * Returns the text between the last '/' and the last '.', e.g. "/a/b/photo.jpg" gives "photo".
	 * If either character is missing, the whole string is returned.
	 */
	private String getFileName(String img) {
		String image = img;
		int pos = img.lastIndexOf('/');
		int dot = img.lastIndexOf('.');
		if (pos != -1 && dot != -1) {
			image = img.substring(pos + 1, dot);
		}
		return image;
	}

    /**
     * With nothing playing, every sound item is stopped. Otherwise only the item whose sound_url
     * matches the playing file, either as the remote url or as its cached local path, is stopped.
     */
    private void clearOnShowAnimation() {
    	String sound = null;
    	if (mSoundPlayer.isPlaying()) {
    		sound = mSoundPlayer.getSpxFile();
    	}
        int size = mListview.getChildCount();
        for (int i = 0; i < size; i++) {
            View view = mListview.getChildAt(i);
            if (view instanceof SoundAction && view instanceof BaseAction) {
            	MQTTChatMsg msg = ((BaseAction) view).getItemInfo();
                SoundAction action = (SoundAction) mListview.getChildAt(i);
                if (sound == null || msg.sound_url.equals(sound) || msg.sound_url.equals(mFileLoader.getLocalPath(sound))) {
                	action.stop();
                }
            }
        }
    }
    
	/**
	 * time is in seconds. Values under 60 come out as the number followed by a double quote, e.g.
	 * 45 gives 45".
	 */
	private String timeFormat(int time) {
		String retureTime;
		if (time >= 60) {
			int h = time / 3600;
			int min = (time % 3600) / 60;
			int sec = time % 60;

			String m = String.valueOf(min) + ".";
			String s = String.valueOf(sec) + "\"";

			if (h > 0) {
				retureTime = String.valueOf(h) + "." + m + "." + s + "\"";
			} else {
				retureTime = m + "." + s + "\"";
			}

		} else {
			retureTime = String.valueOf(time) + "\"";
		}

		return retureTime;
	}

	/**
	 * Reports at most once per page, and only once a receiver is set and there were unread
	 * messages.
	 */
	private void openTongji() {
		if (openTongji || mReceiverID == null || !hasUnRead) {
			return;
		}

		openTongji = true;

		TongJi.openMSGPage(mReceiverID);
	}
	
	private void closeKeyboard() {
		// The flag is cleared before the null checks, so the state resets even when the edit text
		// is not attached and has no window token.
		this.KeyboardOnshow = false;
		if(this.imm != null && this.mEditText != null) {
			IBinder windowToken = this.mEditText.getWindowToken();
			if(windowToken != null) {
				this.imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void openKeyboard() {
		// The emoji and more panels are hidden first so they do not stay open under the keyboard.
		if (mEmojiPage != null && mEmojiPage.getVisibility() == View.VISIBLE) {
			mEmojiPage.setVisibility(View.GONE);
		}

		if (mChooseMoreBar != null && mChooseMoreBar.getVisibility() == View.VISIBLE) {
			mChooseMoreBar.setVisibility(View.GONE);
		}

		// toggleSoftInput would hide a keyboard that is already showing, so it is only called
		// while KeyboardOnshow is false.
		if(imm != null && mEditText != null && !KeyboardOnshow) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void clearMqtt() {
		if (MQTTChat.getInstance() != null) {
			// Messages are marked read before the listeners are removed. registerListener is reset
			// so the listeners can be added again later.
			MQTTChat.getInstance().setMsgsToReaded(mReceiverID);
			MQTTChat.getInstance().removeConnectListener(mConnectListener);
			MQTTChat.getInstance().removeReceiveListener(mOnReceiveListener);
		}
		registerListener = false;
	}
	
	private class GroupChatUser {
		MQTTChatUser mqttChatUser;
		boolean updatedFromServer = false;
	}
	
	private class GifItem extends GifView {
		private int mRes = -1;
		private GifResource mGifRes;
		
		public GifItem(Context context) {
			super(context);
		}
		
		@Override
		public void setImageResource(int resId) {
			// Setting the same resource again is ignored, which avoids restarting a running gif.
			if (mRes != resId) {
				mRes = resId;
				
				if (mGifRes != null) {
					mGifLoader.stop(mGifRes);
				}
				
				// Clears the old frame so it is not shown while the new gif loads.
				setGifResource(null);
				mGifRes = mGifLoader.loadGif(getResources(), resId, 2, new GifLoader.GifLoaderListener() {
					
					@Override
					public void onFirstFrame(GifResource gifRes) {
						// A callback for an earlier resource is dropped when the view has since
						// been given another resId.
						if (gifRes != null && gifRes.resId == mRes) {
							setGifResource(gifRes);
						}
					}
					
					@Override
					public void onFinish(GifResource gifRes) {
						
					}
				});
			}
		}
	}

	// Fits the image size given in the message's extra JSON into the thumbnail bounds
	private void getThumbSize(int[] thumbSize, String extra) {
		if (thumbSize != null && thumbSize.length == 2 && !TextUtils.isEmpty(extra)) {
			JSONQuery jq = new JSONQuery(extra);
			int width = jq.getInt("width");
			int height = jq.getInt("height");
			int maxWidth = Utils.getRealPixel(282);
			int minWidth = Utils.getRealPixel(100);

			int maxHeight = Utils.getRealPixel(282);
			int minHeight = Utils.getRealPixel(100);

			if (width > 0 && height > 0) {
				int outWidth;
				int outHeight;
				// A square image goes to the else branch and comes out as maxWidth by maxHeight.
				if (width > height) {
					float scale = 1.0f * maxWidth / width;
					outWidth = maxWidth;
					outHeight = (int)(height * scale);
					if(outHeight < minHeight){
						outWidth = maxWidth;
						outHeight = maxHeight;
					}
				} else {
					float scale = 1.0f * maxHeight / height;
					outHeight = maxHeight;
					outWidth = (int)(width * scale);
					if(outWidth < minWidth){
						outWidth = maxWidth;
						outHeight = maxHeight;
					}
				}

				thumbSize[0] = outWidth;
				thumbSize[1] = outHeight;
			}
		}
	}
	
	public void deleteChatMsg(MQTTChatMsg msg) {
		// Only a message still in the list is deleted. The stored record goes first, then the list
		// entry, then the adapter is refreshed.
		if (msg != null && chatDataList.contains(msg)) {
			MQTTChat.getInstance().deleteOneMsgRecord(msg);
			chatDataList.remove(msg);
			mChatAdapter.notifyDataSetChanged();
		}
	}
	
	public void openUserZone(String uId) {
		// Opening the user's page is gated by ViewOnClickAction.viewOnClick.
		if (ViewOnClickAction.viewOnClick(R.integer.遇见_附近页_去Ta空间)) {
			IPage loadPage = PageLoader.loadPage(1280175, getContext());
			loadPage.callMethod("setData", uId);
			XAlien.main.popupPage(loadPage);
		}
	}
	
	/**
	 * Shows either the progress bar or the resend warning, never both. The view starts hidden.
	 */
	private class MessageProgress extends RelativeLayout {
		private MessageProgressBar mReworkProgressBar;
		private ImageView mWarning;

		public MessageProgress(Context context) {
			super(context);
			initView(context);
			setVisibility(View.GONE);
		}

		private void initView(Context context) {
			LayoutParams params = new LayoutParams(Utils.getRealPixel2(64), Utils.getRealPixel2(64));

			mWarning = new ImageView(context);
			mWarning.setBackgroundDrawable(Utils.newSelector(context, R.drawable.resend_icon_failed_default, R.drawable.resend_icon_failed_default));
			mWarning.setVisibility(View.GONE);
			addView(mWarning, params);

			LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mReworkProgressBar = new MessageProgressBar(context);
			mReworkProgressBar.setVisibility(View.GONE);
			mReworkProgressBar.setProgerssAnimation(R.drawable.progressbar_anim_dark);
			addView(mReworkProgressBar, params1);

		}

		public void onProgress() {
			setVisibility(View.VISIBLE);
			mWarning.setVisibility(View.GONE);
			mReworkProgressBar.setVisibility(View.VISIBLE);
		}

		public void onFail() {
			setVisibility(View.VISIBLE);
			mWarning.setVisibility(View.VISIBLE);
			mReworkProgressBar.setVisibility(View.GONE);
		}

		public void hide() {
			setVisibility(View.GONE);
		}

		public void setOnFailClickListener(View.OnClickListener l) {
			mWarning.setOnClickListener(l);
		}

	}
	
	/**
	 * Centered notice row with an optional time line. Most BaseAction methods do nothing, and
	 * getGroupChatUser returns null, so callers must allow for that.
	 */
	private class TypeTopMessage extends RelativeLayout implements BaseAction{
		
		private MQTTChatMsg mMQTTChatMsg;
		private TextView mTopMsg;
		private TimeView mTimeView;
		
		public TypeTopMessage(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(CENTER_HORIZONTAL);
			params.addRule(ALIGN_PARENT_TOP);
			params.topMargin = Utils.getRealPixel2(50);
			
			mTimeView = new TimeView(context);
			mTimeView.setGravity(Gravity.CENTER);
			mTimeView.setId(R.id.chatpage_timeview);
			mTimeView.setVisibility(View.GONE);
			addView(mTimeView, params);
			
			LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params1.topMargin = Utils.getRealPixel2(26);
			params1.addRule(BELOW, mTimeView.getId());
			params1.addRule(CENTER_HORIZONTAL);
			mTopMsg = new TextView(context);
			mTopMsg.setGravity(Gravity.CENTER);
			mTopMsg.setBackgroundResource(R.drawable.chat_top_msg_bg);
			mTopMsg.setTextColor(0xffffffff);
			mTopMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			mTopMsg.setLineSpacing(10, 1);
			mTopMsg.setPadding(Utils.getRealPixel2(10), 0, Utils.getRealPixel2(10), 0);
			mTopMsg.setMaxWidth(Utils.getScreenW() - Utils.getRealPixel2(100));
			addView(mTopMsg, params1);
		}

		@Override
		public void setName(String uid) {
			
		}

		@Override
		public void setIcon(Bitmap bitmap) {
			
		}

		@Override
		public void dispalyTime(boolean display) {
			mTimeView.setVisibility(display ? View.VISIBLE : View.GONE);
		}

		@Override
		public void setGroupChatUser(GroupChatUser groupChatUser) {
			
		}

		@Override
		public GroupChatUser getGroupChatUser() {
			return null;
		}

		@Override
		public void setMqttChatMsg(MQTTChatMsg chatMsg) {
			mMQTTChatMsg = chatMsg;
			if (chatMsg != null) {
				mTopMsg.setText(chatMsg.txt_content);
				mTimeView.setTime(chatMsg.time);
			}
		}

		@Override
		public void setMessageState(MessageState state) {
			
		}

		@Override
		public MQTTChatMsg getItemInfo() {
			return mMQTTChatMsg;
		}

		@Override
		public void onClick(View v) {
			
		}
	}
	
	private class TimeView extends TextView {

		public TimeView(Context context) {
			super(context);
			init(context);
		}
		
		private void init(Context context){
			setGravity(Gravity.CENTER);
			setMaxWidth(Utils.getScreenW()/2);
			setPadding(Utils.getRealPixel2(10), 0, Utils.getRealPixel2(10), 0);
			setSingleLine();
			setBackgroundResource(0);
			setTextColor(0xff999999);
			setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			setEllipsize(TextUtils.TruncateAt.END);
		}
		
		// time is in seconds
		public void setTime(long time) {
			DateTime mDateTime = new DateTime();
			setText(mDateTime.getTimePoint(time * 1000L));
		}

		/**
		 * Shows only HH:mm when the time falls on today's date, otherwise the full date and time.
		 */
		@SuppressLint("SimpleDateFormat")
		private String getTime(long time) {
			SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd");
			String _today = dff.format(time);

			String _creatAt = dff.format(System.currentTimeMillis());

			if (_today.equals(_creatAt)) {
				SimpleDateFormat df = new SimpleDateFormat("HH:mm");
				return df.format(time);
			} else {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				return df.format(time);
			}
		}
	}
	
	private class IconView extends RelativeLayout {
		
		private RoundedImageView mIcon;
		private ImageView mKolView;
		private String mId;

		public IconView(Context context) {
			super(context);
			init(context);
		}

		private void init(Context context) {
			mIcon = new RoundedImageView(context);
			mIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mIcon.setCornerRadius(Utils.getRealPixel(10));
			mIcon.setMutateBackground(true);
			mIcon.setOval(true);
			RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(mIcon, rl_lp);
			
			mKolView = new ImageView(context);
			mKolView.setImageResource(R.drawable.master_round_icon);
			mKolView.setVisibility(View.GONE);
			RelativeLayout.LayoutParams rl_lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rl_lp1.addRule(ALIGN_PARENT_BOTTOM);
			rl_lp1.addRule(ALIGN_PARENT_RIGHT);
			addView(mKolView, rl_lp1);
			

			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicks are ignored until setUserId has been called.
					if (mId != null) {
						openUserZone(mId);
					}
				}
			});
		}
		
		public void setUserId(String id) {
			mId = id;
		}
		
		public void setImageBitmap(Bitmap bmp) {
			mIcon.setImageBitmap(bmp);
		}
		
		public void setKolVisibility(int visibility) {
			mKolView.setVisibility(visibility);
		}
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
			RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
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

		/**
		 * Falls back to the user id when the name is empty, so setUserId should be called before
		 * setName.
		 */
		public void setName(String name) {
			mName.setText(TextUtils.isEmpty(name) ? mId : name);
		}
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	public boolean onBack() {
		// Closes one open panel per back press, in this order: more bar, emoji page, record view,
		// report dialog. It returns false when none is open so the host handles the back press.
		boolean handled = false;
		if (mChooseMoreBar.getVisibility() == View.VISIBLE) {
			openChooseMoreBar(false);
			handled = true;
		} else if (mEmojiPage != null && mEmojiPage.getVisibility() == View.VISIBLE) {
			openEmojiPage(false);
			handled = true;
		} else if (mRecordView != null && mRecordView.getVisibility() == View.VISIBLE) {
			openRecordPage(false);
			handled = true;
		}else if (mReportDialog != null && mReportDialog.getVisibility() == View.VISIBLE) {
			mReportDialog.setVisibility(View.GONE);
			handled = true;
		}

		return handled;
	}

	@Override
	public void onStop() {
		super.onStop();
		closeKeyboard();
		
		isStop = true;
		// Messages are marked read on both stop and start, so anything received while the page was
		// visible counts as read.
		MQTTChat.getInstance().setMsgsToReaded(mReceiverID);
		if (mRecordView != null && mRecordView.getVisibility() == View.VISIBLE) {
			// A recording still held down is cancelled. When mTimeOut is set the recording has
			// already ended, so cancelRecord is skipped.
			if (isDown) {
				mCancelRecord = true;
				isDown = false;
				if (!mTimeOut) {
					cancelRecord();
				}
				lockOnClick = false;
			}

			openRecordPage(false);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		isStop = false;
		
		MQTTChat.getInstance().setMsgsToReaded(mReceiverID);
	}

	@Override
	public void onResume() {
		super.onResume();
		isStop = false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		boolean handled = false;
		// Request 99 carries the picture written to mImageCachePath. It is reported as handled
		// even if the file is missing, so no other handler acts on it.
		if (requestCode == 99 && resultCode == Activity.RESULT_OK && mImageCachePath != null) {
			File files = new File(mImageCachePath);
			if (files.exists()) {
				TongJi.add_using_count_id(R.integer.聊天页_聊天窗口_相机);
				
				sendChooseImg(new String[]{mImageCachePath});
			}
			handled = true;
		}
		return handled;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void setParams(HashMap<String, String> params) {
		super.setParams(params);
		// The chat_id parameter becomes the group id.
		setGroupId(params.get("chat_id"), "");
	}
	
	@Override
	public void onClose() {
		super.onClose();
		
		// A draft is kept only while the group is still subscribed. Otherwise any draft is
		// removed.
		if (!GroupChatDBManager.getInstance().checkGroupSubed(mGroupId)) {
			removeDraftMsg();
		} else {
			addDraftMsg();
		}
		
		Event.removeListener(mEventListener);
		
		// Loaders and the player are stopped before the bitmaps are recycled below.
		if (mDnImg != null) {
			mDnImg.stopAll();
		}
		if (mSoundPlayer != null && mSoundPlayer.isPlaying()) {
			mSoundPlayer.stop();
		}
		if(mFileLoader != null){
			mFileLoader.shutdown();
		}
		if(memoryCache != null){
			memoryCache.clear();
		}
		if(mReceiverIcon != null){
			mReceiverIcon.recycle();
			mReceiverIcon = null;
		}
		if(mClientIcon != null){
			mClientIcon.recycle();
			mClientIcon = null;
		}
		if(mGifLoader != null){
			mGifLoader.stopAll();
		}
		if(defaultPic != null){
			defaultPic.recycle();
			defaultPic = null;
		}
		Event.removeListener(mOnEventListener);
		// Pending handler work is dropped before the MQTT listeners are removed.
		mhandler.removeCallbacksAndMessagesOnClose(null);
		clearMqtt();
		
		closeKeyboard();
		
		UserInfoLoader.removeNetAccessListener(mNetAccessListener);
		MessageManager.removeOnSendMsgListener(mSendMsgListener);
		MessageManager.removeOnLoadFileListener(mloadFileListener);
		
		// Refreshes the unread count after this chat's messages have been marked read.
		NotificationDataUtils.getInstance().updateImUnread();
	}
}

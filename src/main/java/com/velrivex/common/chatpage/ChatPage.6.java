package com.velrivex.common.chatpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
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
import com.velrivex.common.gifview.GifLoader;
import com.velrivex.common.gifview.GifResource;
import com.velrivex.common.gifview.GifView;
import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.mqtt_v2.MQTTConnection;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.ctrls.RecordView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.JSONQuery;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;
import com.garnefen.circle.PLog;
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
import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatPage extends BasePage {
	private ArrayList<MQTTChatMsg> chatDataList;
	private String mReceiverID;


	private DnImg mDnImg;
	
	private FileLoader mFileLoader;
	private SpeexPlayer mSoundPlayer;
	private GifLoader mGifLoader;
	private HandlerHelper mhandler;

	private PullToRefreshListView mListview;
	private EditText mEditText;
	private EmotIconPage mEmojiPage;
	private ChooseMoreList mChooseMoreBar;

	private RecordView mRecordView;
	
	private ChatAdapter mChatAdapter;
	
	private Event.OnEventListener mOnEventListener;

	private String mImageCachePath;


	private Bitmap defaultPic;	
	private Bitmap mReceiverIcon;
	private Bitmap mClientIcon;

	private boolean mTimeOut ;

	private boolean isDown;
	private boolean mCancelRecord;
	
	private boolean hasUnRead;
	
	private InputMethodManager imm;
	private boolean KeyboardOnshow;
	private boolean lockOnClick;
	
	private boolean isStop;

	private MemoryCache memoryCache;

	private FrameLayout mReportDialog;

	private MessageManager.SendMsgListener mSendMsgListener;
	private UserInfoLoader.NetAccessListener mNetAccessListener;
	private MQTTChat.OnReceiveListener mOnReceiveListener;
	private MessageManager.LoadFileListener mloadFileListener;

	public interface SoundAction {
		public void play();
		public void stop();
		public void updateSoundLength(int lenght);
	}
	public interface BaseAction extends View.OnClickListener{
		public void setMessageState(MessageState state);
		public void setMqttChatMsg(MQTTChatMsg msg);
		public void setIcon(Bitmap bmp);
		public MQTTChatMsg getItemInfo();
		public void dispalyTime(boolean bool);
	}


	private void sendCustomEmoji(final String path, final String thumbPath, final String pathUrl, final String thumbUrl) {

		// Runs off the UI thread; nothing is sent when the source file does not exist.
		new Thread(new Runnable() {

			@Override
			public void run() {
				File file = new File(path);
				File thumbFile = new File(thumbPath);
				if (file.exists()) {
					String dirP = Utils.getSdcardPath() + "/XAlien/appdata/imageCahe";
					File dir = new File(dirP);
					if (!dir.exists()) {
						dir.mkdirs();
					}

					String dirT = Utils.getSdcardPath() + "/XAlien/appdata/chatrec";
					File dirt = new File(dirT);
					if (!dirt.exists()) {
						dirt.mkdirs();
					}

					String compressPath = path;
					// GIFs are sent as they are, because re-encoding through a decoded bitmap to
					// JPEG would keep only one frame.
					if (!path.toLowerCase().endsWith("gif")) {
						compressPath = compressBitmaps(path, 2048);
						}
					Bitmap thumbBmp;
					String cacheThumb;
					if (!thumbFile.exists()) {
						ImageStore.ImageInfo info = new ImageStore.ImageInfo();
						info.image = compressPath;
						info.fileSize = new File(info.image).length();
						thumbBmp = ImageStore.getChatThumbnail(getContext(), info);
						String thumb = ImageStore.getThumbFile(info);
						if (thumbBmp != null) {
							Log.v("thumb", "thumbBmp.getWidth()--->" + thumbBmp.getWidth());
							Log.v("thumb", "thumbBmp.getHeight--->" + thumbBmp.getHeight());
							Log.v("thumb", "thumb path--->" + thumb);
						}
						SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
						File thumbf = new File(thumb);
						cacheThumb = dirT + File.separator + df.format(new Date()) + thumbf.getName();
						// retry moving the thumbnail into the chat record folder
						boolean success = false;
						int count = 0;
						// Up to four rename attempts (count 0 to 3); if all fail, the message
						// keeps the thumbnail at its generated path.
						do {
							if (success) {
								break;
							}
							success = thumbf.renameTo(new File(cacheThumb));
							if (success) {
								PLog.out("reName cacheThumb success");
							} else {
								PLog.out("reName cacheThumb fail");
							}
						} while (++count <= 3);
						if (!success) {
							cacheThumb = thumb;
							PLog.out("reName cacheThumb fail:" + "跳出");
						}
					} else {
						cacheThumb = thumbPath;
						thumbBmp = BitmapFactory.decodeFile(thumbPath);
					}
					final MQTTChatMsg msg = new MQTTChatMsg();
					// Message time is in seconds; TimeView.setTime multiplies by 1000.
					msg.time = System.currentTimeMillis() / 1000;
					msg.peer = mReceiverID;
					msg.sender = Configure.getLoginUid();
					msg.userId = mReceiverID;
					msg.to="client";
					msg.from="client";
					msg.type = "image";
					msg.img_path = compressPath;
					msg.img_thumb_path = cacheThumb;
					msg.img_url = pathUrl;
					msg.img_thumb = thumbUrl;
					msg.msg_id = MQTTChat.getInstance().buildMsgId();
					msg.sendStatus = 2;

					// Width and height stay 0 when no thumbnail bitmap could be made.
					int width = 0;
					int height = 0;
					if (thumbBmp != null) {
						width = thumbBmp.getWidth();
						height = thumbBmp.getHeight();
					}
					JSONObject json = new JSONObject();
					try {
						json.put("nickname", Configure.getNickname());
						json.put("avatar", Configure.getUserIcon());
						json.put("height", height);
						json.put("width", width);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					msg.extra = StringEscapeUtils.unescapeJava(json.toString());
					sendMsg(msg);
					// The list adapter must be touched on the handler's thread, so the item is
					// added there after sendMsg.
					mhandler.post(new Runnable() {
						@Override
						public void run() {
							addChatItemMsg(msg, true);
						}
					});
					PLog.out("compressPath == "+compressPath);
				}
			}
		}).start();
	}

	/**
	 * Returns null for a null path or a size below 1.
	 */
	private String compressBitmaps(String files, int size) {
		if (files != null && size >= 1) {
			return checkBitmap(files, size);
		}
		return null;
	}

	/**
	 * Decodes within size x size and rewrites as JPEG quality 90 to the cache as name + 14-digit
	 * timestamp + up to four random digits + ".img". On decode or write failure the original path
	 * is returned.
	 */
	private String checkBitmap(String org, int size) {
		Bitmap bmp = MyBitmapFactoryV2.decodeLargeBitmap(getContext(), org, size, size);
		if (bmp != null) {
			String fileName = null;
			String cacheDir = Utils.getSdcardPath() + "/XAlien/appdata/imageCahe";

			File dir = new File(cacheDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			fileName = getFileName(org);

			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
			String strDate = df.format(new Date());
			String strRand = String.format(Locale.CHINA, "%d", (int) (Math.random() * 10000));
			fileName = fileName + strDate + strRand;

			String strTempFile = Utils.getSdcardPath() + "/XAlien/appdata/imageCahe" + File.separatorChar + fileName + ".img";
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(strTempFile);
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.close();
				org = strTempFile;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return org;
	}

	/**
	 * "/sdcard/x/photo.png" gives "photo"; without both a slash and a dot the input is returned
	 * unchanged.
	 */
	private String getFileName(String img) {
		String image = img;
		int pos = img.lastIndexOf('/');
		int dot = img.lastIndexOf('.');
		if (pos != -1 && dot != -1) {
			image = img.substring(pos+1, dot);
		}
		return image;
	}
	
	private void clearOnShowAnimation() {
		// When nothing is playing, every visible sound item is stopped; otherwise only items whose
		// sound_url matches the playing file's remote or local path.
		String sound = null;
		if (mSoundPlayer.isPlaying()) {
			sound = mSoundPlayer.getSpxFile();
		}
		int size = mListview.getChildCount();
		for (int i = 0; i < size; i++) {
			View view = mListview.getChildAt(i);
			if (view instanceof SoundAction && view instanceof BaseAction) {
				final MQTTChatMsg msg = ((BaseAction) view).getItemInfo();
				final SoundAction action = ((SoundAction) mListview.getChildAt(i));
				if (sound == null || msg.sound_url.equals(sound) || msg.sound_url.equals(mFileLoader.getLocalPath(sound))) {
					action.stop();
				}
			}
		}
	}
	
	private String timeFormat(int time) {
		String retureTime;
			if (time >= 60) {
				int h = time / 3600;
				int min = time % 3600 / 60;
				int sec = time % 60;
				String m = String.valueOf(min) + ".";
				String s = String.valueOf(sec) +"\"";
				if (h > 0) {
					retureTime = String.valueOf(h)+"."+ m + "."+ s + "\"";
				}
				else 
					retureTime = m + "."+ s + "\"";
			}else {
				// Under 60 seconds, e.g. 45 gives 45".
				retureTime = String.valueOf(time) +"\"";
			}
		return retureTime;
	}
	
	private boolean openTongji;
	private void openTongji(){
		// Reports at most once per page, and only with a known receiver and unread messages.
		if (openTongji || mReceiverID == null || !hasUnRead) {
			return;
		}
		openTongji = true;
		TongJi.openMSGPage(mReceiverID);
	}
	
	private void closeKeyboard(){
		// The flag is cleared even when there is no window token to hide from.
		KeyboardOnshow = false;
		if (imm != null && mEditText != null) {
			IBinder windowToken = mEditText.getWindowToken();
			int flags = InputMethodManager.HIDE_NOT_ALWAYS;
			if(windowToken != null){
				imm.hideSoftInputFromWindow(windowToken, flags);
			}
		}
	}
	
	private void openKeyboard() {
		// Emoji and more panels are hidden first so they do not sit under the keyboard.
		if (mEmojiPage != null && mEmojiPage.getVisibility() == View.VISIBLE) {
			mEmojiPage.setVisibility(View.GONE);
		}
		if (mChooseMoreBar != null && mChooseMoreBar.getVisibility() == View.VISIBLE) {
			mChooseMoreBar.setVisibility(View.GONE);
		}
		// toggleSoftInput would hide a visible keyboard, so it is called only while the flag says
		// it is not shown.
		if (imm != null && mEditText != null && !KeyboardOnshow) {
			int showFlags = InputMethodManager.SHOW_FORCED;
			imm.toggleSoftInput(0, showFlags);
		}
	}
	
	private void clearMqtt() {
		if (MQTTChat.getInstance() != null) {
			// Messages are marked read before the listeners are dropped; registerListener is reset
			// so registration can happen again.
			MQTTChat.getInstance().setMsgsToReaded(mReceiverID);
			MQTTChat.getInstance().removeConnectListener(mConnectListener);
			MQTTChat.getInstance().removeReceiveListener(mOnReceiveListener);
		}
		registerListener = false;
	}
	private boolean registerListener;
	private MQTTConnection.ConnectListener mConnectListener;
	
	private void getThumbSize(int[] thumbSize, String extra) {
		// thumbSize must be a two-element array that receives {width, height}.
		if (thumbSize == null || thumbSize.length != 2 || TextUtils.isEmpty(extra)) {
			return;
		}
		JSONQuery jq = new JSONQuery(extra);
		int width = jq.getInt("width");
		int height = jq.getInt("height");
		final int maxWidth = Utils.getRealPixel(282);
		final int minWidth = Utils.getRealPixel(100);
		final int maxHeight = Utils.getRealPixel(282);
		final int minHeight = Utils.getRealPixel(100);
		// Non-positive sizes leave thumbSize untouched. If getRealPixel returned its input,
		// 800x600 gives 282x211, while 800x200 would give height 70, below 100, so it falls back
		// to 282x282.
		if (width > 0 && height > 0) {
			int outWidth;
			int outHeight;
			if (width > height) {
				float scale = 1.0f * maxWidth / width;
				outWidth = maxWidth;
				outHeight = (int) (height * scale);
				if (outHeight < minHeight) {
					outWidth = maxWidth;
					outHeight = maxHeight;
				}
			} else {
				float scale = 1.0f * maxHeight / height;
				outHeight = maxHeight;
				outWidth = (int) (width * scale);
				if (outWidth < minWidth) {
					outWidth = maxWidth;
					outHeight = maxHeight;
				}
			}
			thumbSize[0] = outWidth;
			thumbSize[1] = outHeight;
		}
	}

	public void deleteChatMsg(MQTTChatMsg msg) {
		// Only messages present in the list are deleted from the store and the list.
		if (msg != null && chatDataList.contains(msg)) {
			MQTTChat.getInstance().deleteOneMsgRecord(msg);
			chatDataList.remove(msg);
			mChatAdapter.notifyDataSetChanged();
		}
	}

	public void openUserZone(String userId) {
		if (ViewOnClickAction.viewOnClick(R.integer.遇见_附近页_去Ta空间)) {
			IPage loadPage = PageLoader.loadPage(1280175, getContext());
			loadPage.callMethod("setData", userId);
			XAlien.main.popupPage(loadPage);
		}
	}
	
	private class TimeView extends TextView {
		public TimeView(Context context) {
			super(context);
			init(context);
		}

		private void init(Context context) {
			setGravity(Gravity.CENTER);
			setMaxWidth(Utils.getScreenW()/2);
			setPadding(Utils.getRealPixel2(10), 0, Utils.getRealPixel2(10), 0);
			setSingleLine();
			setBackgroundResource(0);
			setTextColor(0xff999999);
			setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			setEllipsize(TextUtils.TruncateAt.END);
		}
		public void setTime(long time) {
			setText(new DateTime().getTimePoint(time * 1000));
		}
		@SuppressLint("SimpleDateFormat")
		private String getTime(long time) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

			String s;
        	if(format.format(time).equals(format.format(System.currentTimeMillis()))){
            	SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            	s=df.format(time);
            	
            }else{
            	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            	s=df.format(time);
            	
            }
        	return s;
		}
	}
	
	private class GifItem extends GifView {

		private int mRes = -1;
		private GifResource mGifRes;

		public GifItem(Context context) {
			super(context);
		}

		@Override
		public void setImageResource(int resId) {
			// Same resource again is ignored; otherwise the previous GIF is stopped and cleared so
			// its frames are not left on screen.
			if (mRes != resId) {
				mRes = resId;
				if (mGifRes != null) {
					mGifLoader.stop(mGifRes);
				}
				setGifResource(null);
				mGifRes = mGifLoader.loadGif(getResources(), resId, 2, new GifLoader.GifLoaderListener() {
					@Override
					public void onFirstFrame(GifResource gifRes) {
						// A slower earlier load can report after a newer resId was requested, so
						// only the current resource is shown.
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

	private class MessageProgress extends RelativeLayout {

		private MessageProgressBar mReworkProgressBar;
		private ImageView mWarning;

		@SuppressWarnings("unused")
		public MessageProgress(Context context) {
			super(context);
			initView(context);
			// Hidden until onProgress or onFail is called.
			setVisibility(View.GONE);
		}

		private void initView(Context context) {
			LayoutParams params = new LayoutParams(Utils.getRealPixel2(64), Utils.getRealPixel2(64));
			mWarning = new ImageView(context);
			mWarning.setBackgroundDrawable(Utils.newSelector(context,R.drawable.resend_icon_failed_default,R.drawable.resend_icon_failed_default));
			mWarning.setVisibility(View.GONE);
			addView(mWarning, params);

			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mReworkProgressBar = new MessageProgressBar(context);
			mReworkProgressBar.setVisibility(View.GONE);
			mReworkProgressBar.setProgerssAnimation(R.drawable.progressbar_anim_dark);
			addView(mReworkProgressBar, params);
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
		
		/**
		 * Only the warning icon reacts to clicks, and it is visible only after onFail.
		 */
		public void setOnFailClickListener(OnClickListener l) {
			mWarning.setOnClickListener(l);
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
		// Closes one panel per back press, in this order; false lets the default back handling
		// run.
		boolean ret = true;
		if (mChooseMoreBar.getVisibility() == VISIBLE) {
			openChooseMoreBar(false);
		}else if (mEmojiPage != null && mEmojiPage.getVisibility() == VISIBLE) {
			openEmojiPage(false);
		}else if (mRecordView != null && mRecordView.getVisibility() == VISIBLE) {
			openRecordPage(false);
		}else if (mReportDialog != null && mReportDialog.getVisibility() == VISIBLE) {
			mReportDialog.setVisibility(GONE);
		}else {
			ret = false;
		}
		return ret;
	}


	@Override
	public void onStop() {
		super.onStop();
		closeKeyboard();
		isStop = true;
		MQTTChat.getInstance().setMsgsToReaded(mReceiverID);
		// A press still held when the page stops is marked cancelled; cancelRecord is skipped once
		// mTimeOut is set.
		if (mRecordView != null && mRecordView.getVisibility() == VISIBLE) {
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
		boolean ret = true;
		// Returns true for request 99 with RESULT_OK even when the file no longer exists; the
		// photo is sent only if it exists.
		if (requestCode == 99 && resultCode == Activity.RESULT_OK && mImageCachePath != null) {
			final File files = new File(mImageCachePath);
			if (files.exists()) {
				TongJi.add_using_count_id(R.integer.聊天页_聊天窗口_相机);
				sendChooseImg(new String[]{mImageCachePath});
			}
		}else {
			ret = false;
		}
		return ret;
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
	public void onClose() {
		if (mEmojiPage != null) {
			mEmojiPage.closeBuilder();
		}
		// The draft is saved before listeners and caches are torn down.
		addDraftMsg();
		if (mDnImg != null) {
			mDnImg.stopAll();
		}
		if (mSoundPlayer != null) {
			if (mSoundPlayer.isPlaying()) {
				mSoundPlayer.stop();
			}
		}
		if (mFileLoader != null) {
			mFileLoader.shutdown();
		}
		if (memoryCache != null) {
			memoryCache.clear();
		}
		// Bitmaps are recycled and nulled so later code cannot draw a recycled bitmap.
		if (mReceiverIcon != null) {
			mReceiverIcon.recycle();
			mReceiverIcon = null;
		}
		if (mClientIcon != null) {
			mClientIcon.recycle();
			mClientIcon = null;
		}
		
		if (mGifLoader != null) {
			mGifLoader.stopAll();
		}
		if (defaultPic != null) {
			defaultPic.recycle();
			defaultPic = null;
		}
		// All listeners are removed so no event, send or network callback reaches the page after
		// close.
		Event.removeListener(mOnEventListener);
		mhandler.removeCallbacksAndMessagesOnClose(null);
		clearMqtt();
		closeKeyboard();
		UserInfoLoader.removeNetAccessListener(mNetAccessListener);
        MessageManager.removeOnSendMsgListener(mSendMsgListener);
        MessageManager.removeOnLoadFileListener(mloadFileListener);
        NotificationDataUtils.getInstance().updateImUnread();
		super.onClose();
	}

}

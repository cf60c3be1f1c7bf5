/*
 * Runs a chat screen: a message list plus bottom panels for emoji, voice recording and more
 * options, and only one of these panels is shown at a time. Each opener hides the keyboard, waits
 * 200 ms to show its panel and close the others, then scrolls the list to the bottom at 400 ms so
 * the last row lands above the new panel. Voice notes go from onDown through stopRecord or
 * cancelRecord, using flags that reset on each press. Picked images are compressed, given
 * thumbnails and sent on a worker thread. Image download progress is cached per message id and
 * passed to the matching visible row.
 */
package com.gardenix.common.chatpage;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.PLog;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.audio.SpeexPlayer;
import com.gardenix.common.friendpage.DialogUtils;
import com.gardenix.common.mqtt_v2.MQTTChat;
import com.gardenix.common.mqtt_v2.entity.MQTTChatMsg;
import com.gardenix.common.mqtt_v2.utils.Recorder;
import com.gardenix.common.photopicker.ImageBrowserNoTitle;
import com.gardenix.common.photopicker.ImageStore;
import com.gardenix.ctrls.ImageButton;
import com.gardenix.ctrls.RecordView;
import com.gardenix.framework.BasePage;
import com.gardenix.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatPage extends BasePage {
	/**
	 * Peer user id; it keys the MessageManager instance used for sending and resending, and it is
	 * copied into outgoing messages.
	 */
	private String mReceiverID;
	private PullToRefreshListView mListview;
	private ArrayList<MQTTChatMsg> chatDataList;
	private ChatAdapter mChatAdapter;
	private FileLoader mFileLoader;
	private EditText mEditText;
	private ImageView mMoreBtn;
	private ImageButton mEmojibtn;
	private RelativeLayout mBtmContent, mBtmBarContent;
	private EmotIconPage mEmojiPage;
	private RecordView mRecordView;
	private ImageButton mEmojiChangeKeyboardbtn;
	private ImageButton mRecordKeyboardBtn, mRecordChangeBtn, mMoreCancelBtn;
	private InputMethodManager imm;
	private ChooseMoreList mChooseMoreBar;
	/**
	 * True while the record button is held; set by onDown and cleared on release, delete or when
	 * the record panel closes.
	 */
	private boolean isDown = false;
	/**
	 * Browser image list rebuilt by getImageListIndex from imagesList each time an image is
	 * opened.
	 */
	private ImageStore.ImageInfo[] mImgs;
	private ArrayList<MQTTChatMsg> imagesList;
	private HandlerHelper mhandler;
	private String mRecordPath;
	private Recorder mRecorder;
	private SpeexPlayer mSoundPlayer;
	private boolean KeyboardOnshow;
	private LinearLayout mTimeoutToast;
	private boolean mTimeOut;
	private boolean isTooShort;
	private boolean noPermission;
	private boolean mCancelRecord;
	private boolean openTongji;
	/**
	 * Maps a message id to its latest download percentage text, such as "25%"; entries are removed
	 * when loading or progress finishes.
	 */
	private HashMap<String, String> mImageProgress;
	/**
	 * Message for the voice note being recorded; cancelRecord removes it from chatDataList, and
	 * stopRecord sends it with its measured length.
	 */
	private MQTTChatMsg mRecordingChatMsg;
	private boolean hasUnRead;
	private String NET_HEAD;
	/**
	 * Implemented by row views in the list so the page can match a visible row to its message
	 * through getItemInfo.
	 */
	public interface BaseAction extends View.OnClickListener {
		public void dispalyTime(boolean isShow);
		public void setIcon(Bitmap icon);
		public void setMqttChatMsg(MQTTChatMsg info);
		public MQTTChatMsg getItemInfo();
		public void setMessageState(MessageState state);
	}
	/**
	 * Row views that show an image; loadImage only forwards callbacks to views that implement both
	 * this and BaseAction.
	 */
	public interface ImageAction {
		public void onProgress(MQTTChatMsg info,int downloadedSize,int size);
		public void onProgressFinish(MQTTChatMsg info);
		public void onLoadFinish(MQTTChatMsg info,Bitmap bitmap);
	}
	/**
	 * Row views that play a voice note; clearOnShowAnimation calls stop on them.
	 */
	public interface SoundAction {
		public void stop();
		public void play();
		public void updateSoundLength(int time);
	}

	private void stopRecord() {
		if (mRecorder != null) {
			mRecorder.stop();
		}
		Log.d("cgfstag", "mRecordPath--->" + mRecordPath);
		// A recording of one unit or longer that was not canceled is sent. A shorter one is
		// discarded and flagged as too short. The toast is skipped when the noPermission flag is
		// set. A canceled recording of one unit or more is neither sent nor discarded here.
		if (!mRecorder.isCanceled() && mRecorder.getDuration() >= 1) {
			TongJi.add_using_count_id(R.integer.聊天页_聊天窗口_发语音);
			if (mRecordingChatMsg != null) {
				// The length is only known after stop, so it is written into the placeholder just
				// before sending.
				mRecordingChatMsg.soundLength = mRecorder.getDuration();
				sendMsg(mRecordingChatMsg);
			}
		} else if (mRecorder.getDuration() < 1) {
			mCancelRecord = true;
			cancelRecord();
			isTooShort = true;
			if (!noPermission)
				DialogUtils.showToast(getContext(), "录音太短，请重新录音", 0, 0);
		}
		// Fades out the timeout notice if it is still showing, so it does not outlive the
		// recording.
		if (mTimeoutToast.getVisibility() == View.VISIBLE) {
			mTimeoutToast.setVisibility(View.GONE);
			mTimeoutToast.clearAnimation();
			mTimeoutToast.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_out));
		}
	}

	private void cancelRecord() {
		mRecorder.cancel();
		// The contains check makes repeated cancels harmless: the placeholder is removed and the
		// list refreshed only once.
		if (mRecordingChatMsg != null && chatDataList.contains(mRecordingChatMsg)) {
			chatDataList.remove(mRecordingChatMsg);
			mChatAdapter.notifyDataSetChanged();
		}
		if (mTimeoutToast.getVisibility() == View.VISIBLE) {
			mTimeoutToast.setVisibility(View.GONE);
			mTimeoutToast.clearAnimation();
			mTimeoutToast.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_out));
		}
	}

	private void openRecordPage(boolean show) {
		if (show) {
			// The record panel is created lazily on first use.
			if (mRecordView == null) {
				addRecordPage();
			}
			closeKeyboard();
			// The delay gives the keyboard time to hide before the panel appears; the other panels
			// are closed with false, which does not call back into this method's show branch.
			mhandler.postDelayedRunnable(new Runnable() {

				@Override
				public void run() {
					mRecordView.setVisibility(View.VISIBLE);
					mRecordView.initRecordview();
					openChooseMoreBar(false);
					openEmojiPage(false);
					mRecordKeyboardBtn.setVisibility(View.VISIBLE);
					mRecordChangeBtn.setVisibility(View.GONE);
				}
			}, 200);
			listScrollToBottom(400);
		} else {
			// Closing the panel also abandons any recording still in progress, so audio is never
			// left running behind a hidden panel.
			if (mRecorder != null) {
				mCancelRecord = true;
				isDown = false;
				cancelRecord();
			}
			if (mRecordView != null)
				mRecordView.setVisibility(View.GONE);
			mRecordChangeBtn.setVisibility(View.VISIBLE);
			mRecordKeyboardBtn.setVisibility(View.GONE);
		}
	}

	private void addRecordPage() {
		mRecordView = new RecordView(getContext());
		mRecordView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams fl;
		// The panel spans the full width and a scaled height of 502, and sits below the input bar
		// inside the bottom container.
		fl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, Utils.getRealPixel(502));
		fl.addRule(RelativeLayout.BELOW, mBtmBarContent.getId());
		mBtmContent.addView(mRecordView, fl);
		mRecordView.setOnEventListener(new RecordView.OnEventListener() {

			@Override
			public void onUp() {
				// Release sends only when not canceled and not timed out; a canceled recording is
				// discarded instead. Both flags are then reset for the next press.
				if (!mCancelRecord) {
					if(!mTimeOut){
						stopRecord();
					}
				} else {
					cancelRecord();
				}
				isDown = false;
				mCancelRecord = false;
			}

			@Override
			public void onDown() {
				// Every press starts with cleared status flags so that results from the previous
				// recording cannot leak into this one.
				isTooShort = false;
				noPermission = false;
				mTimeOut = false;
				mCancelRecord = false;
				isDown = true;
				recordSound();
			}

			@Override
			public void onDelete() {
				mCancelRecord = true;
				isDown = false;
				cancelRecord();
			}
		});
	}

	private void listScrollToBottom(int delayedTime) {
		// Posted with a delay so the selection happens after pending layout changes, such as a
		// panel appearing; the null check covers the delayed run.
		mListview.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mListview != null)
					mListview.setSelection(mListview.getCount() - 1);
			}
		}, delayedTime);
	}

	private void openEmojiPage(boolean show) {
		if (show) {
			if (mEmojiPage == null) {
				addEmojiPage();
			}
			closeKeyboard();
			mhandler.postDelayedRunnable(new Runnable() {

				@Override
				public void run() {
					// Existing text in the box enables the emoji panel's send button as soon as
					// the panel opens.
					if (mEditText.getText().toString().length() > 0) {
						mEmojiPage.setSendBtnSendable(true);
					}
					mEmojiPage.setVisibility(View.VISIBLE);
					openChooseMoreBar(false);
					openRecordPage(false);
					mEmojiChangeKeyboardbtn.setVisibility(View.VISIBLE);
					mEmojibtn.setVisibility(View.GONE);
				}
			}, 200);
			listScrollToBottom(400);
		} else {
			if (mEmojiPage != null) {
				mEmojiPage.setVisibility(View.GONE);
			}
			mEmojibtn.setVisibility(View.VISIBLE);
			mEmojiChangeKeyboardbtn.setVisibility(View.GONE);

		}
	}

	private void openChooseMoreBar(boolean show) {
		if (show) {
			closeKeyboard();
			mhandler.postDelayedRunnable(new Runnable() {

				@Override
				public void run() {
					mMoreBtn.setVisibility(View.GONE);
					mMoreCancelBtn.setVisibility(View.VISIBLE);
					mChooseMoreBar.setVisibility(View.VISIBLE);
					openEmojiPage(false);
					openRecordPage(false);
				}
			}, 200);
			listScrollToBottom(400);
		} else {
			mMoreBtn.setVisibility(View.VISIBLE);
			mMoreCancelBtn.setVisibility(View.GONE);
			if (mChooseMoreBar != null)
				mChooseMoreBar.setVisibility(View.GONE);
		}
	}

	private void openImageBrowser(MQTTChatMsg mInfo) {
		ImageBrowserNoTitle page = new ImageBrowserNoTitle(getContext());
		page.startAnimation(AnimationUtils.loadAnimation(
				getContext(), R.anim.menu_animation_alpha_in));
		// getImageListIndex also rebuilds mImgs, so it must run before mImgs is read below.
		int index = getImageListIndex(mInfo.msg_id);
		page.setDownloadDir(new StringBuilder(String.valueOf(Utils
				.getSdcardPath())).append("/XAlien/appdata/chatrec")
				.toString());
		// An index past the end of the list falls back to the first image.
		if (index >= mImgs.length)
			index = 0;
		if (mImgs != null)
			page.setImages(mImgs, index);
		XAlien.main.popupPage(page);
	}
	private void initImageList(ArrayList<MQTTChatMsg> info) {
        imagesList.clear();
		if (info != null) {
			for (MQTTChatMsg msg : info) {
				// Only messages of type "image" that have a remote URL are collected; this list
				// backs the image browser.
				if(!TextUtils.isEmpty(msg.img_url) && msg.type.equals("image")){
					imagesList.add(msg);
				}
			}
		}
	}
	private void sendMsg(final MQTTChatMsg info){
		MessageManager.getInstance(mReceiverID).send(info);
	}
	private void resendMsg(final MQTTChatMsg mMsg){
		MessageManager.getInstance(mReceiverID).reSend(mMsg);
	}

	/**
	 * Returns the position of currentID in imagesList, or 0 if it is not found. Entries without a
	 * URL or local path stay null in mImgs. When a local thumbnail file exists or img_thumb starts
	 * with NET_HEAD, the local path is used, or the URL if there is no local path; otherwise the
	 * sdcard root path is used.
	 */
	private int getImageListIndex(String currentID) {
		int index = 0;
		mImgs = new ImageStore.ImageInfo[imagesList.size()];
		for (int i = 0; i < imagesList.size(); i++) {
			MQTTChatMsg msg = imagesList.get(i);
			if(!TextUtils.isEmpty(msg.img_url) || !TextUtils.isEmpty(msg.img_path)){
				ImageStore.ImageInfo info = new ImageStore.ImageInfo();
				File thumb = null;
				if(!TextUtils.isEmpty(msg.img_thumb_path)){
					thumb = new File(msg.img_thumb_path);
				}
				if((thumb != null && thumb.exists()) || (!TextUtils.isEmpty(msg.img_thumb) && msg.img_thumb.startsWith(NET_HEAD))){
					info.image = TextUtils.isEmpty(msg.img_path) ? msg.img_url : msg.img_path;
				}else{
					info.image = Utils.getSdcardPath();
				}
				mImgs[i] = info;
				if (currentID.equals(imagesList.get(i).msg_id)) {
					index = i;
				}
			}
		}
		return index;
	}

	private void loadImage(boolean reload,MQTTChatMsg mMQTTChatMsg) {
		// Each callback updates the progress cache first and then finds the visible row whose
		// message id matches, stopping at the first match.
		mFileLoader.DisplayImage(reload, mMQTTChatMsg, new FileLoader.ImageLoadListener() {
			
			@Override
			public void onProgressFinish(MQTTChatMsg info) {
				mImageProgress.remove(info.msg_id);
				int count = mListview.getCount();
				for (int i = 0; i < count; i++) {
					View view = mListview.getChildAt(i);
					if(!(view instanceof BaseAction)||!(view instanceof ImageAction))
						continue;
					if(info.msg_id.equals(((BaseAction)view).getItemInfo().msg_id)){
						((ImageAction)view).onProgressFinish(info);
						break;
					}
				}
			}
			
			@Override
			public void onProgress(MQTTChatMsg info,int downloadedSize, int size) {
				// Progress is shown only while the download is incomplete. For example, 300 of
				// 1200 bytes gives 0.25 × 10000 / 100 = 25, which becomes "25%".
				if (size > downloadedSize) {
					String percent = new StringBuilder(String.valueOf((int)((float)downloadedSize / size * 10000f / 100f))).append("%")
							.toString();
					mImageProgress.put(String.valueOf(info.msg_id), percent);
					int count = mListview.getCount();
					for (int i = 0; i < count; i++) {
						View view = mListview.getChildAt(i);
						if(!(view instanceof BaseAction)||!(view instanceof ImageAction))
							continue;
						if(info.msg_id.equals(((BaseAction)view).getItemInfo().msg_id)){
							((ImageAction)view).onProgress(info, downloadedSize, size);
							break;
						}
					}
				}
			}
			
			@Override
			public void onLoadFinish(MQTTChatMsg info,Bitmap bitmap) {
				mImageProgress.remove(info.msg_id);
				int count = mListview.getCount();
				for (int i = 0; i < count; i++) {
					View view = mListview.getChildAt(i);
					if(!(view instanceof BaseAction)||!(view instanceof ImageAction))
						continue;
					if(info.msg_id.equals(((BaseAction)view).getItemInfo().msg_id)){
						((ImageAction)view).onLoadFinish(info,bitmap);
						break;
					}
				}
			}
			
		});
	}

	/**
	 * Gives a voice bubble width between a fifth and a third of the scaled screen width. Under 2
	 * seconds gets the minimum, and over 10 gets the maximum. For example, if the scaled width
	 * were 750, MinW = 150 and MaxW = 250, and 5 seconds gives k = 4 × 100 / 10 = 40, for a width
	 * of 190.
	 */
	private int getSoundW(int time) {
		double k = 0;
		int MinW = Utils.getRealPixel2(Utils.sRelativeScreenW) / 5;
		int MaxW =  Utils.getRealPixel2(Utils.sRelativeScreenW) / 3;
		if (time < 2) {
			k = 0;
		} else if (time >= 2 && time <= 10) {
			k = (time - 1) * (MaxW - MinW) / (10);
		} else {
			k = MaxW - MinW;
		}

		int rel = (int) (MinW + k);
		return rel;
	}

	private void sendChooseImg(final String[] imgs) {
		if (imgs != null) {
			// File I/O and bitmap work run off the UI thread; paths that do not exist are skipped
			// silently.
			new Thread(new Runnable() {

				@Override
				public void run() {
					for (String path : imgs) {
						File file = new File(path);
						if (file.exists()) {
							String dirP = new StringBuilder(String.valueOf(Utils
									.getSdcardPath())).append(
									"/XAlien/appdata/imageCahe").toString();
							File dir = new File(dirP);
							if (!dir.exists()) {
								dir.mkdirs();
							}

							String dirT = new StringBuilder(String.valueOf(Utils
									.getSdcardPath())).append(
									"/XAlien/appdata/chatrec").toString();
							File dirt = new File(dirT);
							if (!dirt.exists()) {
								dirt.mkdirs();
							}

							// Long edge is limited to 2048. If decoding fails, the original path
							// comes back and that file is sent unchanged.
							String compressPath = compressBitmaps(path, 2048);
							ImageStore.ImageInfo info = new ImageStore.ImageInfo();
							info.image = compressPath;
							info.fileSize = (new File(info.image)).length();
							Bitmap thumbBmp = ImageStore.getChatThumbnail(
									getContext(), info);
							String thumb = ImageStore.getThumbFile(info);

							if (thumbBmp != null) {
								Log.v("thumb",
										"thumbBmp.getWidth()--->"
												+ thumbBmp.getWidth());
								Log.v("thumb",
										"thumbBmp.getHeight--->"
												+ thumbBmp.getHeight());
							}
							Log.v("thumb", "thumb path--->" + thumb);

							SimpleDateFormat df = new SimpleDateFormat(
									"yyyyMMddHHmmss");

							File thumbf = new File(thumb);
							// 重命名路径
							String cacheThumb = new StringBuilder(
									String.valueOf(dirT)).append(File.separator)
									.append(df.format(new Date()))
									.append(thumbf.getName()).toString();

							// Tries the rename up to four times to move the thumbnail into chatrec
							// with a timestamp prefix; if every try fails, the message keeps the
							// original thumbnail path.
							boolean success = false;
							int count = 0;
							while (!success) {
								success = thumbf.renameTo(new File(cacheThumb));
								if (success) {
									PLog.out("reName cacheThumb success");
								} else {
									PLog.out("reName cacheThumb fail");
								}

								count++;
								if (count > 3) {
									if(!success){
										cacheThumb = thumb;
										PLog.out("reName cacheThumb fail:跳出");
									}
									break;
								}
							}

							MQTTChatMsg msg = new MQTTChatMsg();
							// Time is stored in seconds.
							msg.time = System.currentTimeMillis() / 1000;
							msg.peer = mReceiverID;
							msg.sender = Configure.getLoginUid();
							msg.userId = mReceiverID;
							msg.to = "client";
							msg.from = "client";
							msg.type = "image";
							msg.img_path = compressPath;
							msg.img_thumb_path = cacheThumb;
							msg.msg_id = MQTTChat.getInstance().buildMsgId();
							msg.sendStatus = 2;
							// Width and height stay 0 when no thumbnail could be made; they travel
							// in the JSON extra along with the sender's nickname and avatar.
							int width = 0, height = 0;
							if (thumbBmp != null) {
								width = thumbBmp.getWidth();
								height = thumbBmp.getHeight();
							}
							
							JSONObject json = new JSONObject();
							try {
								json.put("sender_nickname", Configure.getNickname());
								json.put("sender_avatar", Configure.getUserIcon());
								json.put("height", height);
								json.put("width", width);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							msg.extra = json.toString();

							sendMsg(msg);
							addChatItemMsg(msg, true);
							PLog.out("compressPath == "
									+ compressPath);
						}
					}
				}
			}).start();
		}
	}

	// 参数一是源文件路径，参数二是解码和缩放使用的尺寸
	private String compressBitmaps(String files, int size) {
		// Null is returned only for a null path or a size below 1; every other case goes through
		// checkBitmap.
		if (files == null || size < 1) {
			return null;
		} else {
			return checkBitmap(files, size);
		}
	}

	/**
	 * Writes a scaled JPEG at quality 90 into imageCahe. The file name is the source base name,
	 * then a timestamp, then a random number from 0 to 9999, then ".img", and the new path is
	 * returned. If decoding or writing fails, the source path is returned.
	 */
	private String checkBitmap(String org, int size) {
		Bitmap bmp = Utils.decodeFile(org, size);
		if (bmp != null) {
			String cacheDir = new StringBuilder(String.valueOf(Utils
					.getSdcardPath())).append("/XAlien/appdata/imageCahe")
					.toString();
			File dir = new File(cacheDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			bmp = Utils.scaleBitmap(bmp, size);
			System.gc();
			String fileName = getFileName(org);
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",
					Locale.CHINA);
			String strDate = df.format(new Date());
			String strRand = String
					.format(Locale.CHINA, "%d",
							(int) (Math.random() * 10000.0));
			fileName += strDate + strRand;
			String strTempFile = new StringBuilder(String.valueOf(Utils
					.getSdcardPath())).append("/XAlien/appdata/imageCahe")
					.append(File.separatorChar).append(fileName).append(".img")
					.toString();
			try {
				FileOutputStream fos = new FileOutputStream(strTempFile);
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.close();
				org = strTempFile;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return org;
	}

	

	/**
	 * Keeps the text after the last occurrence of the first searched character and before the last
	 * occurrence of the second. If the second comes first, it keeps the text to the end. If either
	 * is missing, the input is returned unchanged.
	 */
	private String getFileName(String img) {
		String image = img;
		int pos = image.lastIndexOf(0x2f);
		int dot = image.lastIndexOf(0x2e);
		if ((pos != -1) && (dot != -1))
			image = image.substring(pos + 1, dot > pos ? dot : image.length());
		return image;
	}

	private void clearOnShowAnimation() {
		String sound = null;
		// With nothing playing, sound stays null and every visible voice row is stopped; otherwise
		// only rows whose URL matches the playing file, or its local path, are stopped.
		if (mSoundPlayer.isPlaying()) {
			sound = mSoundPlayer.getSpxFile();
		}
		int size = mListview.getChildCount();
		for (int i = 0; i < size; i++) {
			View view = mListview.getChildAt(i);
			if (!(view instanceof SoundAction))
				continue;
			if(view instanceof BaseAction){
				MQTTChatMsg msg = ((BaseAction)view).getItemInfo();
				SoundAction action = (SoundAction) mListview.getChildAt(i);
				if (sound == null || msg.sound_url.equals(sound)
						|| msg.sound_url.equals(mFileLoader.getLocalPath(sound))) {
					action.stop();
				}
			}
		}
	}
	
	/**
	 * Below 60 seconds the result is the number followed by a quote mark, for example 45 becomes
	 * 45"; longer times are split into hours, minutes and seconds joined with dots.
	 */
	private String timeFormat(int time){
		int h,min,sec;
		String retureTime;
		if(time >= 60){
			h = time / 3600;
			min = time%3600/60;
			sec = time % 60;
			
			String m = new StringBuilder(String.valueOf(String.valueOf(min))).append(".").toString();
			String s = new StringBuilder(String.valueOf(String.valueOf(sec))).append("\"").toString();
			if(h > 0){
				retureTime = new StringBuilder(String.valueOf(String.valueOf(h))).append(".")
				.append(m).append(".")
				.append(s).append("\"").toString();
			}else{
				retureTime = new StringBuilder(String.valueOf(m)).append(".")
						.append(s).append("\"").toString();
			}
		}else{
			retureTime = new StringBuilder(String.valueOf(String.valueOf(time))).append("\"").toString();
		}
		return retureTime;
	}
	private void openTongji(){
		// Reports opening this chat at most once per page, and only when a receiver is set and
		// there are unread messages.
		if(!openTongji && mReceiverID != null && hasUnRead){
			openTongji = true;
			TongJi.openMSGPage(mReceiverID);
		}
	}
	private void closeKeyboard(){
		// The flag is cleared even when no window token exists, so openKeyboard will toggle input
		// next time.
		KeyboardOnshow = false;
		if ((imm != null) && (mEditText != null)) {
			IBinder windowToken = mEditText.getWindowToken();
			int flags = 2;
			if (windowToken != null) {
				imm.hideSoftInputFromWindow(windowToken, flags);
			}
		}
	}
	private void openKeyboard(){
		// Hides the emoji and more panels directly first, so they do not stay on screen under the
		// keyboard.
		if ((mEmojiPage != null)
				&& (mEmojiPage.getVisibility() == View.VISIBLE)) {
			mEmojiPage.setVisibility(View.GONE);
		}
		if ((mChooseMoreBar != null)
				&& (mChooseMoreBar.getVisibility() == View.VISIBLE)) {
			mChooseMoreBar.setVisibility(View.GONE);
		}
		// The toggle is skipped while KeyboardOnshow is true, which keeps a second call from
		// hiding a keyboard that is already shown.
		if ((imm != null) && (mEditText != null) && (!KeyboardOnshow)) {
			imm.toggleSoftInput(0, 2);
		}
		
	}
}

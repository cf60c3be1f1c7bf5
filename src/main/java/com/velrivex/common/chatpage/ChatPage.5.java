package com.velrivex.common.chatpage;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.common.mqtt_v2.utils.Recorder;
import com.velrivex.common.photopicker.ImageBrowserNoTitle;
import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.ctrls.RecordView;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.PLog;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.XAlien;
import com.gardenix.audio.AudioRecordHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatPage extends BasePage {
	private ChatAdapter mChatAdapter;
	private String mRecordPath = null;
	private PullToRefreshListView mListview;
	private Recorder mRecorder;
	private RelativeLayout mBtmContent;
	private RelativeLayout mBtmBarContent;
	private RecordView mRecordView;
	private ImageView mRecordChangeBtn;
	private ImageView mRecordKeyboardBtn;
	private EditText mEditText;
	private boolean lockOnClick = false;
	private ChooseMoreList mChooseMoreBar;
	private ImageView mMoreBtn;
	private ImageView mMoreCancelBtn;
	private ImageView mEmojibtn;
	private ImageView mEmojiChangeKeyboardbtn;
	private EmotIconPage mEmojiPage;
	private String mReceiverID;
	private FileLoader mFileLoader;
	private boolean isDown = false;
	private ArrayList<MQTTChatMsg>  chatDataList;
	private HashMap<String, ImageProgressData> mImageProgress;
	
	private String NET_HEAD;

	private ArrayList<MQTTChatMsg> imagesList;

	private ImageStore.ImageInfo[] mImgs;
	private LinearLayout mTimeoutToast;
	private boolean isTooShort;
	private MQTTChatMsg mRecordingChatMsg;
	private boolean noPermission;
	private HandlerHelper mhandler;
	/**
	 * Last reported byte counts of an image still loading. They are kept in mImageProgress under
	 * the message id and removed when loading ends.
	 */
	private class ImageProgressData {
		int currentSize;
		int totalSize;
	}

	/**
	 * Row views implement this, and getItemInfo is how a load callback finds its row by msg_id.
	 */
	public interface BaseAction extends View.OnClickListener {
		public void setMqttChatMsg(MQTTChatMsg msg);

		public void setIcon(Bitmap bmp);

		public void setMessageState(MessageState state);

		public MQTTChatMsg getItemInfo();

		public void dispalyTime(boolean isDisplay);
		
	}

	public interface ImageAction {
		public void onProgress(MQTTChatMsg msg, int currentSize, int totalSize);

		public void onLoadFinish(MQTTChatMsg msg, Bitmap bmp);
		
		public void onProgressFinish(MQTTChatMsg msg);
	}
	private AudioRecordHandler.OnRecordListener mRecordListener;
	private boolean mCancelRecord;
	private boolean mTimeOut;
	private String getSoundFileName() {
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String string = Utils.getSdcardPath() + "/XAlien/appdata/voice";
		File file = new File(string);
		if (!file.exists())
			file.mkdirs();

		// The name is a yyyyMMddHHmmss timestamp, an underscore, a random number below 100000 and
		// .spx, inside the voice directory created above.
		string = df.format(date) + "_" + (int) (Math.random() * 100000);
		string = string.replaceAll(" ", "_");
		string = string.replaceAll(":", "_");

		file = new File(string);
		string = file.getName() + ".spx";
		string = Utils.getSdcardPath() + "/XAlien/appdata/voice/" + string;
		return string;
	}

	private void cancelRecord() {
		mRecorder.cancel();
		if (mRecordingChatMsg!= null && chatDataList.contains(mRecordingChatMsg)) {
			chatDataList.remove(mRecordingChatMsg);
			mChatAdapter.notifyDataSetChanged();
		}
		if (mTimeoutToast.getVisibility() == View.VISIBLE) {
			mTimeoutToast.setVisibility(View.GONE);
			mTimeoutToast.clearAnimation();
			mTimeoutToast.startAnimation(AnimationUtils.loadAnimation(
					getContext(), R.anim.anim_alpha_out));
		}
	}

	private void stopRecord() {
		if (mRecorder != null) 
			mRecorder.stop();
		Log.d("cgfstag", "mRecordPath--->" + mRecordPath);
		// A take shorter than one unit of getDuration is taken out of the list instead of sent.
		// Nothing is sent for a cancelled take.
		if (mRecorder.isCanceled()|| mRecorder.getDuration() < 1) {
			if (mRecorder.getDuration() < 1) {
				// Marking the take as cancelled stops a later permission failure from showing its
				// toast. The too-short toast is itself suppressed when a permission failure was
				// already reported.
				mCancelRecord = true;
				cancelRecord();
				isTooShort = true;
				if (!noPermission)
					DialogUtils.showToast(getContext(), "录音太短，请重新录音",
							Toast.LENGTH_SHORT, 0);
			}
		} else {
			TongJi.add_using_count_id(R.integer.聊天页_聊天窗口_发语音);

			if (mRecordingChatMsg != null) {
				// The placeholder was built with the length from before recording started, so the
				// real length is filled in just before sending.
				mRecordingChatMsg.soundLength = mRecorder.getDuration();
				sendMsg(mRecordingChatMsg);
			}
		}
		if (mTimeoutToast.getVisibility() == View.VISIBLE) {
			mTimeoutToast.setVisibility(View.GONE);
			mTimeoutToast.clearAnimation();
			mTimeoutToast.startAnimation(AnimationUtils.loadAnimation(
					getContext(), R.anim.anim_alpha_out));
		}
	}

	private void recordSound() {
		mRecorder = new Recorder();
		mRecorder.setOnRecordListener(mRecordListener);
		mRecordPath = getSoundFileName();

		mRecorder.setFailCallBack(new Recorder.FailCallBack() {
			@Override
			public void onNoPermission() {
				// The failure callback is posted to the handler so the flag and toast are handled
				// on the UI thread.
				mhandler.post(new Runnable() {
					@Override
					public void run() {
						// Once the take was released as too short or cancelled, the permission
						// warning would be a second, stale toast, so it is dropped.
						if(isTooShort||mCancelRecord)
							return;
						noPermission = true;
						DialogUtils.showToast(getContext(),
								"请先前往设置，开启语音权限！", Toast.LENGTH_LONG,
								0);
					}
				});
			}
		});

		MQTTChatMsg info = new MQTTChatMsg();
		// Time is in seconds since the epoch, not milliseconds.
		info.time = System.currentTimeMillis() / 1000;
		info.peer = mReceiverID;
		info.sender = Configure.getLoginUid();
		info.userId = mReceiverID;
		info.from = "client";
		info.to = "client";
		info.msg_id = MQTTChat.getInstance().buildMsgId();
		info.soundLength = mRecorder.getDuration();
		info.type = "sound";
		info.sound_path = mRecordPath;
		// Shown in the list at once as a placeholder, before any audio exists.
		info.sendStatus = 2;

		JSONObject json = new JSONObject();
		try {
			json.put("nickname", Configure.getNickname());
			json.put("avatar", Configure.getUserIcon());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Undoes the backslash escapes that JSONObject.toString adds, so extra holds the nickname
		// and avatar text unescaped.
		info.extra = StringEscapeUtils.unescapeJava(json.toString());
		// Kept so cancelRecord can remove the placeholder and stopRecord can send it with its
		// final length.
		mRecordingChatMsg = info;
		addChatItemMsg(info, true);
		// Recording runs on its own thread, off the UI thread, writing to mRecordPath.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mRecorder.record(mRecordPath);
			}
		}).start();
	}

	private void openRecordPage(boolean open) {
		if (open) {
			if (mRecordView == null)
				addRecordPage();

			closeKeyboard();

			// The panel switches 200 ms after closeKeyboard, and the scroll waits 400 ms so it
			// runs after the panel is shown. Opening one panel closes the other two inside this
			// runnable.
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

			// Hiding the panel while the finger is still down discards the take in progress.
			if (mRecorder != null && isDown) {
				mCancelRecord = true;
				isDown = false;
				cancelRecord();
			}

			if (mRecordView != null) {
				mRecordView.setVisibility(View.GONE);
			}
			mRecordChangeBtn.setVisibility(View.VISIBLE);
			mRecordKeyboardBtn.setVisibility(View.GONE);
		}
	}

	private void addRecordPage() {
		mRecordView = new RecordView(getContext());
		mRecordView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				Utils.getRealPixel(502));
		params.addRule(RelativeLayout.BELOW, mBtmBarContent.getId());
		mBtmContent.addView(mRecordView, params);
		mRecordView
				.setOnEventListener(new com.velrivex.ctrls.RecordView.OnEventListener() {
					@Override
					public void onUp() {
						if (!mCancelRecord) {
							// After a timeout this handler neither stops nor cancels the take. The
							// flags are still reset so the next press starts clean.
							if (!mTimeOut) {
								stopRecord();
							}
						} else {
							if (!mTimeOut) {
								cancelRecord();
							}
						}
						isDown = false;
						mCancelRecord = false;
						lockOnClick = false;
					}

					@Override
					public void onDown() {
						// Every flag that gates toasts or list changes is reset before a new
						// Recorder is made, so no state from the previous take carries over.
						mCancelRecord = false;
						lockOnClick = true;
						isDown = true;
						mTimeOut = false;
						noPermission = false;
						isTooShort = false;
						recordSound();
					}

					@Override
					public void onDelete() {
						mCancelRecord = true;
						isDown = false;
						if (!mTimeOut) {
							cancelRecord();
						}
						lockOnClick = false;
					}
				});
	}
	private void listScrollToBottom(int delayedTime) {
		mListview.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mListview != null)
					mListview.setSelection(mListview.getCount() - 1);
			}
		}, delayedTime);
	}
	private void openEmojiPage(boolean open) {
		if (open) {
			if (mEmojiPage == null) {
				addEmojiPage();
			}
			closeKeyboard();
			mhandler.postDelayedRunnable(new Runnable() {
				@Override
				public void run() {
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
	private void openChooseMoreBar(boolean open) {
		if (open) {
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
	private void openImageBrowser(MQTTChatMsg  mInfo) {
		ImageBrowserNoTitle page = new ImageBrowserNoTitle(
				getContext());
		page.startAnimation(AnimationUtils.loadAnimation(
				getContext(), R.anim.menu_animation_alpha_in));

		int listIndex = getImageListIndex(mInfo.msg_id);

		page.setDownloadDir(Utils.getSdcardPath()
				+ "/XAlien/appdata/" + "chatrec");
		// getImageListIndex has just rebuilt mImgs, and an index past its end falls back to the
		// first image.
		if (listIndex >= mImgs.length) {
			listIndex = 0;
		}
		if (mImgs != null) {
			page.setImages(mImgs, listIndex);
		}
		XAlien.main.popupPage(page);
	}

	private void initImageList(ArrayList<MQTTChatMsg> info) {
		imagesList.clear();
		if(info != null) {
			for(MQTTChatMsg msg : info) {
				if(
						!TextUtils.isEmpty(msg.img_url) && msg.type.equals("image")){
					imagesList.add(msg);
				}
			}
		}
	}

	private int getImageListIndex(String currentID) {
		int index = 0;

		mImgs = new ImageStore.ImageInfo[imagesList.size()];

		for (int i = 0; i < imagesList.size(); i++) {
			MQTTChatMsg msg  = imagesList.get(i);
			// Messages with neither a URL nor a local path leave a null slot in mImgs, which keeps
			// indexes aligned with imagesList.
			if (!TextUtils.isEmpty(msg.img_url)
			|| !TextUtils.isEmpty(msg.img_path)) {
				ImageStore.ImageInfo info = new ImageStore.ImageInfo();

				File file = null;
				if(!TextUtils.isEmpty(msg.img_thumb_path)) {
					file = new File(msg.img_thumb_path);
				}

				// The full image is offered only when its thumbnail exists on disk or starts with
				// NET_HEAD. The local path wins over the URL when both are set.
				if ((file != null && file.exists())
						|| (!TextUtils.isEmpty(msg.img_thumb)
								&& msg.img_thumb.startsWith(NET_HEAD))) {
						info.image = (TextUtils.isEmpty(msg.img_path))?
								msg.img_url:msg.img_path;
				} else {
					info.image = Utils.getSdcardPath();// 将不存在的图片加载SDcard路径
				}
				mImgs[i] = info;
				// The index stays 0 when currentID is not in the list.
				if (currentID.equals(imagesList.get(i).msg_id) ) {
					index = i;
				}
			}
		}
		return index;
	}

	private void sendMsg(MQTTChatMsg info) {
		MessageManager.getInstance(mReceiverID).send(info);
	}
	
	private void resendMsg(MQTTChatMsg mMsg) {
		MessageManager.getInstance(mReceiverID).reSend(mMsg);
	}

	private void loadImage(boolean cut, MQTTChatMsg mMQTTChatMsg) {
		mFileLoader.DisplayImage(cut, mMQTTChatMsg,
				new FileLoader.ImageLoadListener() {
					@Override
					public void onProgressFinish(MQTTChatMsg mMQTTChatMsg) {

						mImageProgress.remove(mMQTTChatMsg.msg_id);

						int count = mListview.getCount();
						// A position without a child view gives null, which fails instanceof, so
						// rows not on screen are skipped. Only the first row with a matching
						// msg_id is updated.
						for (int i = 0; i < count; i++) {
							View view = mListview.getChildAt(i);
							if (view instanceof BaseAction
									&& view instanceof ImageAction
									&& mMQTTChatMsg.msg_id
									.equals(((BaseAction) view).getItemInfo().msg_id)) {
								((ImageAction) view).onProgressFinish(mMQTTChatMsg);
								break;
							}
						}
						
					}
					@Override
					public void onProgress(MQTTChatMsg mMQTTChatMsg, int currentSize,
							int totalSize) {
						// A finished or empty-sized load is never recorded as progress, which also
						// keeps a totalSize of 0 out of the division below.
						if (totalSize <= currentSize)
							return;

						// Whole percent of bytes received. For example, 512 of 2048 gives 25.0,
						// shown as 25%.
						float progress = (float) currentSize / totalSize * 10000 / 100;
						String str = String.valueOf((int) (progress)) + "%";
						ImageProgressData data = new ImageProgressData();
						data.currentSize = currentSize;
						data.totalSize = totalSize;
						mImageProgress.put(String.valueOf(mMQTTChatMsg.msg_id), data);

						int count = mListview.getCount();
						for (int i = 0; i < count; i++) {
							View view = mListview.getChildAt(i);
							if (view instanceof BaseAction
									&& view instanceof ImageAction
									&& mMQTTChatMsg.msg_id
									.equals(((BaseAction) view).getItemInfo().msg_id)) {
								((ImageAction) view).onProgress( mMQTTChatMsg, currentSize,
										totalSize);
								break;
							}
						}
					}

					@Override
					public void onLoadFinish(MQTTChatMsg mMQTTChatMsg, Bitmap bmp) {
						mImageProgress.remove(mMQTTChatMsg.msg_id);
						int count = mListview.getCount();
						for (int i = 0; i < count; i++) {
							View view = mListview.getChildAt(i);
							if (view instanceof BaseAction
									&& view instanceof ImageAction
									&& mMQTTChatMsg.msg_id
									.equals(((BaseAction) view).getItemInfo().msg_id)) {
								((ImageAction) view).onLoadFinish(mMQTTChatMsg, bmp);
								break;
							}
						}
					}
				});
	}

	private int getSoundW(int time) {
		int returnW;
		int minW = Utils.getRealPixel2(Utils.sRelativeScreenW) / 5;
		int maxW = Utils.getRealPixel2(Utils.sRelativeScreenW) / 3;
		if (time < 2) {
			returnW = minW;
		} else if (time >= 2 && time <= 10) {
			// Widths step linearly between a fifth and a third of the scaled screen width. With
			// minW 200 and maxW 300, a 5 s clip gives 200 + 4 * 100 / 10 = 240 and a 10 s clip
			// gives 290. Only clips over 10 s reach the full 300.
			returnW = minW + (time - 1) * (maxW - minW) / 10;
		} else// 大于10
			returnW = maxW;

		return returnW;
	}

	private void sendChooseImg(String[] imgs) {
		if (imgs != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (String path : imgs) {
						File file = new File(path);
						// Paths whose file is missing are skipped without notice.
						if (!file.exists())
							continue;
						File f=null;
						String dirP = Utils.getSdcardPath()
								+ "/XAlien/appdata/imageCahe";
						f = new File(dirP);
						if(!f.exists())
							f.mkdirs();
						
						String dirT = Utils.getSdcardPath()
								+ "/XAlien/appdata/"+ "chatrec";
						f = new File(dirT);
						if(!f.exists())
							f.mkdirs();
						
						String compressPath = path;

						// GIFs skip compressBitmaps and are sent as picked.
						if (!path.toLowerCase().endsWith("gif")) {
							compressPath = compressBitmaps(path, 2048);
						}
						ImageStore.ImageInfo imageInfo = new ImageStore.ImageInfo();
						imageInfo.image = compressPath;
						imageInfo.fileSize = new File(imageInfo.image).length();
						
						Bitmap thumbBmp = ImageStore.getChatThumbnail(
								getContext(), imageInfo);
						String thumb = ImageStore.getThumbFile(imageInfo);

						if (thumbBmp != null) {
							Log.v("thumb",
									"thumbBmp.getWidth()--->"
											+ thumbBmp.getWidth());
							Log.v("thumb",
									"thumbBmp.getHeight--->"
											+ thumbBmp.getHeight());
							Log.v("thumb", "thumb path--->" + thumb);
						}
						String cacheThumb;
						SimpleDateFormat df = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						File thumbf = new File(thumb);
						// The thumbnail is moved into chatrec with a yyyyMMddHHmmss prefix, so
						// picks of the same file in different seconds get distinct names.
						cacheThumb = dirT + File.separator + df.format(new Date()) + thumbf.getName();
						
						// retry the rename a few times, falling back to the original thumbnail
						int reTry = 0;
						boolean renames = false;
						while(!renames){
							renames = thumbf.renameTo(new File(cacheThumb));
							if(renames) PLog.out("reName cacheThumb success");
							else PLog.out("reName cacheThumb fail");
							reTry++;
							// The rename is tried four times in total before falling back.
							if(reTry>3) {
								if(!renames) {
									cacheThumb = thumb;
									PLog.out("reName cacheThumb fail:跳出");
								}
								break;
							}
						}

						MQTTChatMsg info = new MQTTChatMsg();
						info.time = System.currentTimeMillis() / 1000;
						info.peer = mReceiverID;
						info.sender = Configure.getLoginUid();
						info.userId = mReceiverID;
						info.from = "client";
						info.to = "client";
						info.type = "image";
						info.img_path = compressPath;
						info.img_thumb_path = cacheThumb;
						info.msg_id = MQTTChat.getInstance().buildMsgId();
						// Width and height stay 0 when no thumbnail bitmap was produced.
						int width = 0,height = 0;
						if (thumbBmp != null) {
							width = thumbBmp.getWidth();
							height = thumbBmp.getHeight();
						}
						info.sendStatus = 2;
						
						JSONObject json = new JSONObject();
						try {
							json.put("nickname", Configure.getNickname());
							json.put("avatar", Configure.getUserIcon());
							json.put("height", height);
							json.put("width", width);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						info.extra = StringEscapeUtils.unescapeJava(json
								.toString());
						sendMsg(info);

						final MQTTChatMsg msg = info;
						// sendMsg runs on the worker thread, but the list itself is only changed
						// on the UI thread.
						mhandler.post(new Runnable() {

							@Override
							public void run() {
								addChatItemMsg(msg, true);
							}
						});
						PLog.out("compressPath == " + compressPath);
					}
				}
			}).start();
		}
	}
}

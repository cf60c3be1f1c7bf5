package com.velrivex.common.circlechat;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.velrivex.common.chatpage.ChooseMoreList;
import com.velrivex.common.chatpage.EmotIconPage;
import com.velrivex.common.chatpage.FileLoader;
import com.velrivex.common.chatpage.HandlerHelper;
import com.velrivex.common.chatpage.MessageManager;
import com.velrivex.common.chatpage.PullToRefreshListView;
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

/**
 * Group chat screen. Every outgoing message built here has to "group", from "client" and peer set
 * to mGroupId.
 */
public class CircleChatPage extends BasePage{

    private RecordView mRecordView;
    private Recorder mRecorder;

    private RelativeLayout mBtmContent;
    private RelativeLayout mBtmBarContent;
    private ImageView mRecordKeyboardBtn;
    private ImageView mRecordChangeBtn;

    private ImageView mEmojiChangeKeyboardbtn;
    private ImageView mEmojibtn;
    private EmotIconPage mEmojiPage;
    private ImageView mMoreCancelBtn;
    private ImageView mMoreBtn;
    private ChooseMoreList mChooseMoreBar;

    private String mGroupId;
    private String mRecordPath;
    private boolean mCancelRecord;
    private LinearLayout mTimeoutToast;
    private boolean mTimeOut;
    private String mReceiverID;
    private EditText mEditText;
    private boolean lockOnClick = false;
    private boolean isDown = false;

    private MQTTChatMsg mRecordingChatMsg;
    private ArrayList<MQTTChatMsg> chatDataList;
    private ChatAdapter mChatAdapter;
    private PullToRefreshListView mListview;

    private HashMap<String, ImageProgressData> mImageProgress;
    private ArrayList<String> displayTimeList;
    private long intervalTime;

    private HandlerHelper mhandler;
    private long time;
    private ImageStore.ImageInfo[] mImgs;
    private String NET_HEAD;
    private ArrayList<MQTTChatMsg> imagesList;
    private FileLoader mFileLoader;
    private boolean isTooShort;
    private boolean noPermission;
    /**
     * Bytes loaded and total for one image download still in progress, kept in mImageProgress
     * under the message's msg_id.
     */
    private class ImageProgressData {
        int currentSize;
        int totalSize;
    }

    /**
     * List rows that show images implement this together with BaseAction, so load callbacks can
     * find the row by getItemInfo().msg_id.
     */
    public interface ImageAction {

        void onProgressFinish(MQTTChatMsg msg);

        void onProgress(MQTTChatMsg msg, int currentByte, int totalByte);

        void onLoadFinish(MQTTChatMsg msg, Bitmap bitmap);
    }

    public interface BaseAction extends View.OnClickListener {
        void dispalyTime(boolean bDisplay);

        void setIcon(Bitmap bitmap);

        void setName(String name);

        void setMessageState(MessageState messageState);

        void setMqttChatMsg(MQTTChatMsg msg);

        MQTTChatMsg getItemInfo();

        void setGroupChatUser(GroupChatUser groupChatUser);

        GroupChatUser getGroupChatUser();
    }

    /**
     * Decides whether a message gets a timestamp header. The first message, or any message while
     * either list is empty, always gets one. Otherwise it gets one only when more than
     * intervalTime apart from the last listed message. Times are in seconds: with intervalTime 300
     * and a last message at 1000, a message at 1301 shows a time and one at 1300 does not.
     */
    private void timeCorrelation(MQTTChatMsg info) {
        if (displayTimeList.size() <= 0 || chatDataList.size() <= 0) {
            displayTimeList.add(info.msg_id);

        } else {
            MQTTChatMsg lastOnShowInfo = chatDataList.get(chatDataList.size() - 1);
            long lastOnShowDate = lastOnShowInfo.time;

            if (!displayTimeList.contains(info.msg_id)) {
                if (Math.abs(info.time - lastOnShowDate) > intervalTime)
                    displayTimeList.add(info.msg_id);

            }
        }
    }
    /**
     * Adds a placeholder sound bubble before recording starts, so it is visible while the button
     * is held. stopRecord sends this same object, and cancelRecord removes it.
     */
    private void recordSound() {

        mRecorder = new Recorder();
        mRecorder.setOnRecordListener(mRecordListener);

        mRecordPath = getSoundFileName();
        mRecorder.setFailCallBack(new Recorder.FailCallBack() {
            @Override
            public void onNoPermission() {
                // The callback can come from the recording thread, so the toast is posted to the
                // UI thread. It is skipped when the press already ended as too short or cancelled.
                // noPermission stops stopRecord from showing its "too short" toast as well.
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!isTooShort&&!mCancelRecord){
                            noPermission = true;
                            DialogUtils.showToast(
                                    getContext(),
                                    "请先前往设置，开启语音权限！",
                                    1,
                                    0);
                        }
                    }
                });

            }
        });
        MQTTChatMsg tmp = new MQTTChatMsg();
        tmp.time = System.currentTimeMillis()/1000;
        tmp.peer = mGroupId;
        tmp.sender = Configure.getLoginUid();
        tmp.userId = mReceiverID;
        tmp.to = "group";
        tmp.from = "client";
        tmp.msg_id = MQTTChat.getInstance().buildMsgId();
        // Only an initial value; stopRecord overwrites it with the final duration before sending.
        tmp.soundLength = mRecorder.getDuration();
        tmp.type = "sound";
        tmp.sound_path = mRecordPath;
        tmp.sendStatus = 2;

        JSONObject json = new JSONObject();
        try {
            json.put("nickname", Configure.getNickname());
            json.put("avatar", Configure.getUserIcon());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // extra holds the JSON text with Java-style backslash escapes undone.
        tmp.extra = StringEscapeUtils.unescapeJava(json.toString());

        mRecordingChatMsg = tmp;
        addChatItemMsg(tmp, true);
        // record() runs on its own thread so the UI thread stays free to receive onUp/onDelete.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mRecorder.record(mRecordPath);
            }
        }).start();
    }

    /**
     * Builds a path of the form voice/yyyyMMddHHmmss_N.spx, where N is 0..99999. The folder is
     * created if missing.
     */
    private String getSoundFileName() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String file;
        String srcFolderPath = Utils.getSdcardPath() + "/XAlien/appdata/voice";
        File srcfolder = new File(srcFolderPath);
        if (!srcfolder.exists())
            srcfolder.mkdirs();
        file = df.format(new Date()) + "_" + (int)(Math.random() * 100000);
        file = file.replaceAll(" ", "_");
        file = file.replaceAll(":", "_");

        return  srcFolderPath + "/" + new File(file).getName() + ".spx";

    }

    /**
     * A duration under 1 counts as too short. The placeholder is removed, nothing is sent, and
     * isTooShort blocks a later permission toast.
     */
    private void stopRecord() {
        if (mRecorder != null)
            mRecorder.stop();

        Log.d("cgfstag","mRecordPath--->"+mRecordPath);
        if (mRecorder.isCanceled() || mRecorder.getDuration() < 1) {
            if (mRecorder.getDuration() < 1) {
                mCancelRecord = true;
                cancelRecord();
                isTooShort = true;
                // Only one toast per press: none here if the permission toast was already shown.
                if(!noPermission){
                DialogUtils.showToast(
                        getContext(),
                        "录音太短，请重新录音",
                        0,
                        0);}
            }
        } else {

            TongJi.add_using_count_id(R.integer.聊天页_聊天窗口_发语音);

            // Sends the placeholder object itself, with the final duration, so the visible bubble
            // and the sent message stay the same instance.
            if (mRecordingChatMsg != null) {
                mRecordingChatMsg.soundLength = mRecorder.getDuration();
                sendMsg(mRecordingChatMsg);
            }
        }
        if (mTimeoutToast.getVisibility() == View.VISIBLE) {
            mTimeoutToast.setVisibility(View.GONE);
            mTimeoutToast.clearAnimation();
            mTimeoutToast.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_out));
        }
    }

    /**
     * Removes the placeholder bubble by identity. If it was never added, the list is left
     * untouched.
     */
    private void cancelRecord() {
        mRecorder.cancel();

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

    /**
     * The record, emoji and "more" panels are mutually exclusive: opening one closes the other
     * two. Closing never reopens anything, so the calls do not loop.
     */
    private void openRecordPage(boolean bOpen) {
        if (bOpen) {
            if (mRecordView == null)
                addRecordPage();

            closeKeyboard();

            // Shown 200 ms later, after the keyboard has started closing. The list scroll at 400
            // ms lands after the panel is laid out.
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
            // Hiding the panel while the finger is still down cancels that recording instead of
            // sending it.
            if (mRecorder != null&&isDown) {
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
        // 502 design pixels, scaled to the screen, placed directly under the bottom bar.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                Utils.getRealPixel(502));
        p.addRule(RelativeLayout.BELOW, mBtmBarContent.getId());
        mBtmContent.addView(mRecordView, p);

        mRecordView.setOnEventListener(new RecordView.OnEventListener() {

            @Override
            public void onUp() {
                // When mTimeOut is set, neither stop nor cancel runs here. Either way the flags
                // are reset for the next press.
                if (!mCancelRecord) {
                    if (!mTimeOut){
                        stopRecord();
                    }
                }
                else if (!mTimeOut){
                    cancelRecord();
                }
                isDown = false;
                mCancelRecord = false;
                lockOnClick = false;
            }

            @Override
            public void onDown() {
                // Clears every flag left from the previous press, so its state cannot suppress
                // this press's toasts.
                isTooShort = false;
                noPermission = false;
                mTimeOut = false;
                mCancelRecord = false;
                isDown = true;
                recordSound();
                lockOnClick = true;
            }

            @Override
            public void onDelete() {
                mCancelRecord = true;
                isDown = false;
                if (!mTimeOut)
                    cancelRecord();
                lockOnClick = false;
            }
        });
    }

    private AudioRecordHandler.OnRecordListener mRecordListener;

    private void listScrollToBottom(int time) {
        mListview.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs after a delay, when the list field may already be null.
                if (mListview != null)
                    mListview.setSelection(mListview.getCount()-1);
            }
        }, time);
    }

    private void openEmojiPage(boolean bOpen) {
        if (bOpen) {
            if (mEmojiPage == null) {
                addEmojiPage();
            }
            closeKeyboard();
            mhandler.postDelayedRunnable(new Runnable() {
                @Override
                public void run() {
                    if (mEditText.getText().toString().length() > 0)
                        mEmojiPage.setSendBtnSendable(true);
                    mEmojiPage.setVisibility(View.VISIBLE);
                    openChooseMoreBar(false);
                    openRecordPage(false);
                    mEmojiChangeKeyboardbtn.setVisibility(View.VISIBLE);
                    mEmojibtn.setVisibility(View.GONE);
                }
            }, 200);

            listScrollToBottom(400);
        } else {
            if (mEmojiPage != null)
                mEmojiPage.setVisibility(View.GONE);
            mEmojibtn.setVisibility(View.VISIBLE);
            mEmojiChangeKeyboardbtn.setVisibility(View.GONE);
        }
    }

    private void openChooseMoreBar(boolean bOpen) {
        if (bOpen) {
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

    /**
     * getImageListIndex rebuilds mImgs, so it must run before mImgs.length is read. An index past
     * the array falls back to 0.
     */
    private void openImageBrowser(MQTTChatMsg mInfo) {
        ImageBrowserNoTitle imageBrowser = new ImageBrowserNoTitle(getContext());
        imageBrowser.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.menu_animation_alpha_in));
        int index = getImageListIndex(mInfo.msg_id);
        imageBrowser.setDownloadDir(Utils.getSdcardPath() + "/XAlien/appdata/chatrec");
        if (index >= mImgs.length)
            index = 0;
        if (mImgs != null)
            imageBrowser.setImages(mImgs, index);

        XAlien.main.popupPage(imageBrowser);
    }

    private void initImageList(ArrayList<MQTTChatMsg> info) {
        imagesList.clear();
        if(info != null){
            for (MQTTChatMsg msg : info){
                // Only image messages that have a non-empty img_url are browsable.
                if(!TextUtils.isEmpty(msg.img_url) && msg.type.equals("image"))
                    imagesList.add(msg);
            }
        }
    }

    /**
     * Rebuilds mImgs at the size of imagesList. Entries without img_url or img_path are left null.
     * Returns 0 when currentID is not found.
     */
    private int getImageListIndex(String currentID) {
        int index = 0;
        mImgs = new ImageStore.ImageInfo[imagesList.size()];
        for (int i = 0; i < imagesList.size(); i++) {
            MQTTChatMsg msg = imagesList.get(i);
            if (TextUtils.isEmpty(msg.img_url) && TextUtils.isEmpty(msg.img_path)) continue;
            File thumb = null;
            ImageStore.ImageInfo info = new ImageStore.ImageInfo();
            if(!TextUtils.isEmpty(msg.img_thumb_path)){
                thumb = new File(msg.img_thumb_path);
            }
            // Uses the local file when there is one, otherwise img_url. This applies only when the
            // thumbnail exists on disk or img_thumb starts with NET_HEAD.
            if(thumb!=null&&thumb.exists()||
                    !TextUtils.isEmpty(msg.img_thumb)&&msg.img_thumb.startsWith(NET_HEAD))
                info.image = TextUtils.isEmpty(msg.img_path)?msg.img_url:msg.img_path;
            else
                info.image = Utils.getSdcardPath();
            mImgs[i] = info;
            if (currentID.equals(imagesList.get(i).msg_id))
                index = i;
        }
        return index;

    }

    private void sendMsg(MQTTChatMsg info) {
        MessageManager.getInstance(mReceiverID).send(info);
    }

    private void resendMsg(MQTTChatMsg mMsg) {
        MessageManager.getInstance(mReceiverID).reSend(mMsg);

    }

    private void loadImage(boolean local, MQTTChatMsg info) {
        mFileLoader.DisplayImage(local, info, new FileLoader.ImageLoadListener() {

            @Override
            public void onProgressFinish(MQTTChatMsg msg) {
                // Progress is dropped once loading ends, so no stale percentage remains.
                mImageProgress.remove(msg.msg_id);

                // getChildAt covers only visible rows and returns null past them, which instanceof
                // rejects. Only an on-screen row is updated, and the loop stops at the first
                // match.
                int count = mListview.getCount();
                for (int i = 0; i < count; i++) {
                    View view = mListview.getChildAt(i);
                    if (view instanceof BaseAction && view instanceof ImageAction) {
                        if (msg.msg_id.equals(((BaseAction)view).getItemInfo().msg_id)) {
                            ((ImageAction)view).onProgressFinish(msg);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onProgress(MQTTChatMsg msg, int currentByte, int totalByte) {
                // Ignores finished or bogus reports. This also keeps totalByte 0 out of the
                // division below.
                if (totalByte <= currentByte) return;

                ImageProgressData imgProgress = new ImageProgressData();
                imgProgress.currentSize = currentByte;
                imgProgress.totalSize = totalByte;

                // Percentage: 512 of 2048 gives 0.25 → 2500 → 25 → "25%".
                float tmp = currentByte;
                tmp /= totalByte;
                tmp *= 10000;
                tmp /= 100;
                int iTmp = (int)tmp;
                String str = String.valueOf(iTmp) + "%";
                mImageProgress.put(msg.msg_id, imgProgress);

                int count = mListview.getCount();
                for (int i = 0; i < count; i++) {
                    View view = mListview.getChildAt(i);
                    if (view instanceof BaseAction && view instanceof ImageAction) {
                        if (msg.msg_id.equals(((BaseAction)view).getItemInfo().msg_id)) {
                            ((ImageAction)view).onProgress(msg, currentByte, totalByte);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onLoadFinish(MQTTChatMsg msg, Bitmap bitmap){
                mImageProgress.remove(msg.msg_id);

                int count = mListview.getCount();
                for (int i = 0; i < count; i++) {
                    View view = mListview.getChildAt(i);
                    if (view instanceof BaseAction && view instanceof ImageAction) {
                        if (msg.msg_id.equals(((BaseAction)view).getItemInfo().msg_id)) {
                            ((ImageAction)view).onLoadFinish(msg, bitmap);
                            break;
                        }
                    }
                }
            }

        });
    }

    /**
     * Bubble width grows with duration from 1/5 to 1/3 of the scaled screen width. With 1080: min
     * 216, max 360. 6 s gives 216 + 5*144/10 = 288, 10 s gives 345, and above 10 s gives the full
     * 360.
     */
    private int getSoundW(int recordTime) {
        int minW = Utils.getRealPixel2(Utils.sRelativeScreenW) / 5;
        int maxW = Utils.getRealPixel2(Utils.sRelativeScreenW) / 3;
        int w = 0;
        if (recordTime < 2) {

            w = minW;
        } else if (recordTime >= 2 && recordTime <= 10) {
            w = minW + (recordTime - 1) * (maxW - minW) / 10;
        } else {
            w = maxW;
        }

        return w;
    }

    /**
     * Runs on a worker thread. Paths whose file does not exist are skipped. Each image is sent
     * first, and its bubble is then added on the UI thread.
     */
    private void sendChooseImg(final String[] imgs) {
        if (imgs == null)
            return;
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (String path : imgs) {
                    File file = new File(path);
                    if (file.exists()) {
                        String srcFolderPath = Utils.getSdcardPath() + "/XAlien/appdata/imageCahe";
                        File srcfolder = new File(srcFolderPath);
                        if (!srcfolder.exists())
                            srcfolder.mkdirs();

                        String dstFolderPath = Utils.getSdcardPath() + "/XAlien/appdata/chatrec";
                        File dstfolder = new File(dstFolderPath);
                        if (!dstfolder.exists())
                            dstfolder.mkdirs();

                        String compressPath = path;
                        // GIFs are sent as-is so the animation is kept. Other images go through
                        // compressBitmaps with 2048.
                        if(!path.toLowerCase().endsWith("gif"))//gif动态图片不需要压缩处理
                            compressPath = compressBitmaps(path, 2048);

                        ImageStore.ImageInfo info = new ImageStore.ImageInfo();
                        info.image = compressPath;
                        info.fileSize = new File(info.image).length();
                        Bitmap thumbBmp = ImageStore.getChatThumbnail(getContext(), info);
                        String thumb = ImageStore.getThumbFile(info);

                        if (thumbBmp != null) {
                            Log.v("thumb", "thumbBmp.getWidth()--->"+thumbBmp.getWidth());
                            Log.v("thumb", "thumbBmp.getHeight--->"+thumbBmp.getHeight());
                            Log.v("thumb", "thumb path--->"+thumb);
                        }
                        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                        File thumbf = new File(thumb);
                        // The thumbnail is moved into chatrec with a timestamp prefix.
                        String cacheThumb = dstFolderPath+File.separator+df.format(new Date())+thumbf.getName();
                        boolean flag = false;
                        int count=0;
                        // At most 4 rename attempts (count 1..4). If all fail, the thumbnail stays
                        // at its original path.
                        while(!flag){
                            flag=thumbf.renameTo(new File(cacheThumb));
                            if(flag){
                                PLog.out("reName cacheThumb success");
                            }else{
                                PLog.out("reName cacheThumb fail");
                            }
                            count++;
                            if(count>3){
                                if(!flag){cacheThumb = thumb;PLog.out("reName cacheThumb fail:跳出");}
                                break;
                            }
                        }

                        final MQTTChatMsg tmp = new MQTTChatMsg();
                        tmp.time = System.currentTimeMillis()/1000;
                        tmp.peer = mGroupId;
                        tmp.sender = Configure.getLoginUid();
                        tmp.userId = mReceiverID;
                        tmp.to = "group";
                        tmp.from = "client";
                        tmp.type="image";
                        tmp.img_path = compressPath;
                        tmp.img_thumb_path = cacheThumb;
                        tmp.msg_id = MQTTChat.getInstance().buildMsgId();
                        tmp.sendStatus = 2;

                        // Stays 0×0 when no thumbnail bitmap could be made.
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
                        tmp.extra = StringEscapeUtils.unescapeJava(json.toString());

                        sendMsg(tmp);
                        mhandler.post(new Runnable() {
                            @Override
                            public void run() {
                                addChatItemMsg(tmp, true);
                            }
                        });
                        PLog.out("compressPath == "+compressPath);

                    }
                }
            }
        }).start();
    }

    /**
     * Returns null for a null path or a size below 1, without calling checkBitmap.
     */
    private String compressBitmaps(String files, int size) {
        if (files == null || size < 1)
            return null;
        return checkBitmap(files, size);
    }
}

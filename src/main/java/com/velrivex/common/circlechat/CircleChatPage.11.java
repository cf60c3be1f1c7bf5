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
 * 聊天页
 */
public class CircleChatPage extends BasePage {

    private MemoryCache memoryCache;
    private FileLoader mFileLoader;
    private Bitmap defaultPic;
    /**
     * Download progress per message, keyed by msg_id, so a view rebound to a message still loading
     * can restore its bar.
     */
    private HashMap<String, ImageProgressData> mImageProgress;
    private String name;
    private boolean isClientKol;
    private boolean isReceiverKol;
    private long time;

    private class GroupChatUser {
        MQTTChatUser mqttChatUser;
        /**
         * Starts false for every new entry.
         */
        boolean updatedFromServer = false;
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
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rl_lp.setMargins(0,0,0, Utils.getRealPixel2(10));
            addView(mName, rl_lp);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Clicks do nothing until a user id has been set.
                    if (mId != null){
                        openUserZone(mId);
                    }
                }
            });
        }

        public void setUserId(String id) {
            mId = id;
        }

        public void setName(String name) {
            // Falls back to the user id when the name is null or empty.
            mName.setText(TextUtils.isEmpty(name) ? mId : name);
        }
    }

    public enum MessageState {
        NORMAL, SEND_FAIL, LOAD_FAIL, SENDING, LOADING
    }

    public interface BaseAction extends View.OnClickListener {
        void setIcon(Bitmap bitmap);

        void dispalyTime(boolean isShow);

        void setGroupChatUser(GroupChatUser chatUser);

        GroupChatUser getGroupChatUser();

        void setName(String name);

        void setMqttChatMsg(MQTTChatMsg msg);

        MQTTChatMsg getItemInfo();

        void setMessageState(MessageState state);
    }

    public interface ImageAction {
        void onLoadFinish(MQTTChatMsg msg, Bitmap bitmap);

        void onProgress(MQTTChatMsg msg, int downloadedSize, int totalSize);

        void onProgressFinish(MQTTChatMsg msg);
    }

    /**
     * Row view for an image message shown on the left, with an optional time header, an avatar, a
     * name and a thumbnail with a loading mask and progress bar. Instances are rebound to other
     * messages through setMqttChatMsg.
     */
    private class TypeLeftImage extends RelativeLayout implements BaseAction, ImageAction {
        private IconView mIconView;
        private NameView mNameView;
        private TimeView mTimeView;
        private RoundedImageView mChatImg;
        private RoundedImageView mChatImgShodow;
        private GroupChatUser mGroupChatUser;
        private MQTTChatMsg mMQTTChatMsg;
        private ImageMessageProgressBar mImageProgressBar;

        public TypeLeftImage(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = Utils.getRealPixel2(50);
            mTimeView = new TimeView(context);
            // The ids let the RelativeLayout rules below refer to these views.
            mTimeView.setId(R.id.chatpage_timeview);
            mTimeView.setVisibility(View.GONE);
            addView(mTimeView,params);

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.topMargin = Utils.getRealPixel2(26);
            // The content is placed below the time view, so it moves up when the time is hidden.
            params1.addRule(RelativeLayout.BELOW,mTimeView.getId());
            RelativeLayout mContent = new RelativeLayout(context);
            addView(mContent,params1);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    Utils.getRealPixel2(80), Utils.getRealPixel2(80));
            params2.leftMargin = Utils.getRealPixel2(20);
            mIconView = new IconView(context);
            mIconView.setId(R.id.chatpage_icon);
            mContent.addView(mIconView,params2);

            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params3.leftMargin = Utils.getRealPixel2(30);
            params3.addRule(RelativeLayout.RIGHT_OF, mIconView.getId());
            mNameView = new NameView(context);
            mNameView.setId(R.id.chatpage_nickname);
            mContent.addView(mNameView,params3);

            RelativeLayout.LayoutParams params4= new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params4.addRule(RelativeLayout.CENTER_VERTICAL);
            params4.addRule(RelativeLayout.RIGHT_OF,mIconView.getId());
            params4.addRule(RelativeLayout.BELOW,mNameView.getId());
            params4.leftMargin = Utils.getRealPixel2(20);
            RelativeLayout mChatImageContent = new RelativeLayout(context);
            // Taps on the image area go to this row's onClick.
            mChatImageContent.setOnClickListener(TypeLeftImage.this);
            mChatImageContent.setId(R.id.chatpage_chatimagecontent);
            mContent.addView(mChatImageContent,params4);

            // 100 by 100 is only the starting size. setMqttChatMsg resizes the image and its mask
            // for each message.
            RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
                    Utils.getRealPixel(100),Utils.getRealPixel(100));
            params5.addRule(RelativeLayout.CENTER_VERTICAL);
            mChatImg = new RoundedImageView(context);
            mChatImg.setId(R.id.chatpage_chatimg);
            mChatImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The default picture shows until the thumbnail is loaded.
            mChatImg.setImageBitmap(defaultPic);
            mChatImg.setCornerRadius(Utils.getRealPixel(35));
            mChatImg.setBorderWidth(1.0F);
            mChatImg.setBorderColor(Color.TRANSPARENT);
            mChatImg.setMutateBackground(true);
            mChatImageContent.addView(mChatImg,params5);

            RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(
                    Utils.getRealPixel(100),Utils.getRealPixel(100));
            params6.addRule(RelativeLayout.CENTER_VERTICAL);
            mChatImgShodow = new RoundedImageView(context);
            mChatImgShodow.setCornerRadius(Utils.getRealPixel(35));
            mChatImgShodow.setBackgroundResource(R.drawable.shape_chatpage_image_loading_mask);
            mChatImgShodow.setVisibility(View.GONE);
            mChatImageContent.addView(mChatImgShodow,params6);

            RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params7.addRule(RelativeLayout.CENTER_IN_PARENT);
            mImageProgressBar = new ImageMessageProgressBar(context);
            mImageProgressBar.setVisibility(View.GONE);
            mChatImageContent.addView(mImageProgressBar,params7);

            // Returning true consumes the long press, so a normal click does not also fire.
            mChatImg.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    final BottomDialogPage page = new BottomDialogPage(getContext());
                    page.addCustomBtn("删除", true, new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // The dialog is closed before the message is deleted.
                            page.onBack();
                            deleteChatMsg(mMQTTChatMsg);
                        }
                    });
                    XAlien.main.popupPage(page);
                    return true;
                }
            });

            // Same handling as onClick. The image takes its own clicks, so the container listener
            // does not get them.
            mChatImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (mMQTTChatMsg != null) {
                        File file = null;
                        if (!TextUtils.isEmpty(mMQTTChatMsg.img_thumb_path)) {
                            file = new File(mMQTTChatMsg.img_thumb_path);
                        }
                        // A reload is started only when the local thumbnail file exists, nothing
                        // is cached under msg_id and the loader reports the id. The browser opens
                        // in every case.
                        if (file != null && file.exists()) {
                            Bitmap maps = memoryCache.get(mMQTTChatMsg.msg_id);
                            if (maps == null && mFileLoader.isOnload(mMQTTChatMsg.msg_id)) {
                                loadImage(true, mMQTTChatMsg);
                            }
                        }
                        openImageBrowser(mMQTTChatMsg);
                    }
                }
            });
        }

        public void setName(String name){
            mNameView.setName(name);
        }

        /**
         * The badge reads owntype from the current message, so setMqttChatMsg must run first. Any
         * other owntype, or no message, uses the client flag.
         */
        public void setIcon(Bitmap bitmap){
            // owntype 2: message from the other side
            if (mMQTTChatMsg != null && mMQTTChatMsg.owntype == 2){
                mIconView.setKolVisibility(isReceiverKol ? VISIBLE : GONE);
            }else{
                mIconView.setKolVisibility(isClientKol ? VISIBLE : GONE);
            }
            mIconView.setImageBitmap(bitmap);
        }

        public void dispalyTime(boolean isShow){
            mTimeView.setVisibility(isShow ? VISIBLE : GONE);
        }

        public void setGroupChatUser(GroupChatUser chatUser){
            mGroupChatUser = chatUser;
        }

        public GroupChatUser getGroupChatUser(){
            return mGroupChatUser;
        }

        public void setMqttChatMsg(MQTTChatMsg msg){
            mMQTTChatMsg = msg;
            if (msg != null) {
                mIconView.setUserId(msg.sender);
                mTimeView.setTime(msg.time);
                // Default thumbnail size. Sizes parsed from extra replace it only when both are
                // above zero, so 0x300 keeps 100x100.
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
                // The image and its mask get the same size, so the mask covers the image exactly.
                ViewGroup.LayoutParams layoutParams = mChatImg.getLayoutParams();
                layoutParams.width = tempWidth;
                layoutParams.height = tempheight;
                ViewGroup.LayoutParams layoutParams2 = mChatImgShodow.getLayoutParams();
                layoutParams2.width = tempWidth;
                layoutParams2.height = tempheight;
                // Thumbnails are cached under img_thumb. onLoadFinish stores them under the same
                // key.
                Bitmap maps = memoryCache.get(msg.img_thumb);
                // If a download is still running for this message, the mask is shown and the last
                // recorded progress is restored. Without a recorded entry the bar keeps whatever
                // it showed before.
                if (mFileLoader.isOnload(msg.msg_id)) {
                    mChatImgShodow.setVisibility(View.VISIBLE);
                    mImageProgressBar.setVisibility(View.VISIBLE);
                    if (mImageProgress.containsKey(msg.msg_id)) {
                        mImageProgressBar.setProgress(mImageProgress.get(msg.msg_id).currentSize,
                                mImageProgress.get(msg.msg_id).totalSize);
                    }
                }

                // With nothing cached, the row goes to LOADING and a load is started. Otherwise
                // the cached bitmap is shown at once.
                if (maps == null) {
                    setMessageState(MessageState.LOADING);
                    loadImage(false, msg);
                } else {
                    mChatImg.setImageBitmap(maps);
                }
            }
        }

        /**
         * Only LOADING shows the mask and progress bar. NORMAL, LOAD_FAIL, SENDING and SEND_FAIL
         * all hide them.
         */
        public void setMessageState(MessageState state){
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

        public MQTTChatMsg getItemInfo(){
            return mMQTTChatMsg;
        }

        @Override
        public void onClick(View arg0) {
            if (mMQTTChatMsg != null) {
                File file = null;
                if (!TextUtils.isEmpty(mMQTTChatMsg.img_thumb_path)) {
                    file = new File(mMQTTChatMsg.img_thumb_path);
                }
                if (file != null && file.exists()) {
                    // The lookup here uses msg_id, while thumbnails are stored under img_thumb.
                    Bitmap maps = memoryCache.get(mMQTTChatMsg.msg_id);
                    if (maps == null && mFileLoader.isOnload(mMQTTChatMsg.msg_id)) {
                        loadImage(true, mMQTTChatMsg);
                    }
                }

                openImageBrowser(mMQTTChatMsg);

            }
        }

        @Override
        public void onLoadFinish(MQTTChatMsg msg, Bitmap bitmap) {
            // The view may have been rebound to another message. Results for any other msg_id are
            // dropped so they do not land on the wrong row.
            if (msg != null && msg.msg_id.equals(mMQTTChatMsg.msg_id)) {
                // A null bitmap is cached as well. The view then falls back to the default
                // picture.
                memoryCache.put(mMQTTChatMsg.img_thumb, bitmap);
                mChatImgShodow.setVisibility(View.GONE);
                mImageProgressBar.setVisibility(View.GONE);
                if (bitmap != null) {
                    mChatImg.setImageBitmap(defaultPic);
                    mChatImg.setImageBitmap(bitmap);
                } else {
                    mChatImg.setImageBitmap(defaultPic);
                }

            }
        }

        @Override
        public void onProgress(MQTTChatMsg msg, int downloadedSize, int totalSize) {
            // Progress shows the mask and bar even if the state was not LOADING.
            if (msg != null && msg.msg_id.equals(mMQTTChatMsg.msg_id)) {
                mChatImgShodow.setVisibility(View.VISIBLE);
                mImageProgressBar.setVisibility(View.VISIBLE);
                mImageProgressBar.setProgress(downloadedSize, totalSize);
            }
        }

        @Override
        public void onProgressFinish(MQTTChatMsg msg) {
            // Only the overlay is hidden here. The picture itself is set in onLoadFinish.
            if (msg != null && msg.msg_id.equals(mMQTTChatMsg.msg_id)) {
                mChatImgShodow.setVisibility(View.GONE);
                mImageProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Last known downloaded and total sizes for one message, stored in mImageProgress.
     */
    private class ImageProgressData {
        int currentSize;
        int totalSize;
    }
}

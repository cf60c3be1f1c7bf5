/*
 * Builds the row views of a chat screen: a left-side row for text or an animated sticker, a
 * right-side consult-card row, and a right-side image row with send and download progress. Each
 * row implements BaseAction, so the caller binds a MQTTChatMsg, toggles the timestamp, sets the
 * avatar and pushes a MessageState through one interface. All rows read the page's shared fields
 * (memory cache, placeholder bitmap, file loader, progress map, the two user IDs), so those must
 * be assigned before rows are built or bound. The image row also implements ImageAction; its
 * callbacks touch views only when their msg_id matches the currently bound message. Long-press and
 * click handlers open a bottom dialog whose buttons close it and then call the page's delete, copy
 * or resend paths.
 */
package com.gardenix.common.chatpage;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.common.emoji.SmileyParser;
import com.gardenix.common.gifview.GifLoader;
import com.gardenix.common.gifview.GifResource;
import com.gardenix.common.gifview.GifView;
import com.gardenix.common.mqtt_v2.entity.MQTTChatMsg;
import com.gardenix.ctrls.BottomDialogPage;
import com.gardenix.ctrls.RoundedImageView;
import com.gardenix.framework.BasePage;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.io.File;
import java.util.HashMap;

public class ChatPage extends BasePage {


    /**
     * Only TypeRightImage reacts to these states, and only to NORMAL, SEND_FAIL and SENDING.
     * Passing LOAD_FAIL or LOADING leaves its views exactly as they were, and the text and consult
     * rows ignore every state.
     */
    public static enum MessageState {
        //正常
        NORMAL,
        //发送失败
        SEND_FAIL,
        //下载失败
        LOAD_FAIL,
        //正在发送
        SENDING,
        //正在下载
        LOADING
    }

    /**
     * Callbacks for image loading. Implementations compare the callback's msg_id with the bound
     * message's before touching views, so a callback meant for another message is dropped.
     */
    public static interface ImageAction {
        void onLoadFinish(MQTTChatMsg msgInfo, Bitmap bitmap);

        void onProgress(MQTTChatMsg msgInfo, int downloadedSize, int totalSize);

        void onProgressFinish(MQTTChatMsg msgInfo);
    }

    /**
     * Extends View.OnClickListener so each row can register itself as the click listener of its
     * own bubble. getItemInfo returns the last message passed to setMqttChatMsg, which is null
     * before the first bind.
     */
    public static interface BaseAction extends View.OnClickListener {
        void dispalyTime(boolean isVisible);

        void setIcon(Bitmap bitmap);

        void setMqttChatMsg(MQTTChatMsg msgInfo);

        void setMessageState(MessageState state);

        MQTTChatMsg getItemInfo();
    }

    /**
     * Handed to ChatConsultLayout together with memoryCache when a consult row is bound.
     */
    private DnImg mDnImg;
    /**
     * The image row reads and writes this cache keyed by img_thumb while binding and loading, and
     * the consult row receives it as well.
     */
    private MemoryCache memoryCache;
    /**
     * Placeholder shown on a cache miss or a null load result; TypeRightImage reads it in its
     * constructor, so it must be set before that row is created.
     */
    private Bitmap defaultPic;
    private FileLoader mFileLoader;
    /**
     * Keyed by msg_id; the image row shows its sending overlay at bind time only when the
     * message's id is present here.
     */
    private HashMap<String, String> mImageProgress;

    /**
     * Avatar ids: a message with owntype 2 gets mReceiverID, and any other owntype gets mClientID.
     */
    private String mClientID;
    private String mReceiverID;
    /**
     * GifView that remembers which resource it shows, so rebinding a row to the same sticker does
     * not reload it. mRes starts at -1, so the first call with a real resource id always loads.
     */
    private class GifItem extends GifView {
        private int mRes = -1;
        private GifResource mGifRes;

        public GifItem(Context context) {
            super(context);
        }

        @Override
        public void setImageResource(final int resId) {
            // Same id as last time: skip entirely, keeping the running animation.
            if (mRes != resId) {
                mRes = resId;
                if (mGifRes != null) {
                    // Stops the previous animation before replacing it, so two loads never run for
                    // one view.
                    mGifLoader.stop(mGifRes);
                }
                // Clears the old frame so the previous sticker is not shown while the new one
                // decodes.
                setGifResource(null);
                mGifRes = mGifLoader.loadGif(getResources(), resId, 2,
                        new GifLoader.GifLoaderListener() {
                            @Override
                            public void onFirstFrame(GifResource gifRes) {
                                // Guards against late callbacks. Example: the view is set to
                                // sticker A, then to sticker B before A's first frame arrives; A's
                                // callback sees resId A while mRes is B and is ignored.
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

    /**
     * Round avatar used by every row; a tap opens the user's zone only after setUserId has given
     * it a non-null id.
     */
    private class Icon extends RoundedImageView {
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
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mId != null)
                        openUserZone(mId);
                }
            });
        }

        public void setUserId(String id) {
            mId = id;
        }
    }

    /**
     * Left-aligned row: a centred timestamp on top, then an avatar with a bubble to its right
     * holding either a text balloon or a sticker, never both at once.
     */
    private class TypeLeftText extends RelativeLayout implements BaseAction {
        private Icon mIcon;
        private TextView mText;
        private TimeView mTimeView;
        private MQTTChatMsg mMQTTChatMsg;
        private RelativeLayout mContent;
        private GifItem mGif;
        float xoff;
        float yoff;

        public TypeLeftText(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
            params.addRule(CENTER_HORIZONTAL);
            params.addRule(ALIGN_PARENT_TOP);
            params.topMargin = Utils.getRealPixel2(70);
            mTimeView = new TimeView(context);
            // Ids need only be unique within the RelativeLayout that resolves a rule, so id 1 here
            // and the icon's id 1 inside mContent do not clash.
            mTimeView.setId(1);
            mTimeView.setVisibility(View.GONE);
            addView(mTimeView, params);

            LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params1.topMargin = Utils.getRealPixel2(40);
            // The BELOW rule resolves through the time view's id, so setId must run before this
            // rule is added.
            params1.addRule(RelativeLayout.BELOW, mTimeView.getId());
            mContent = new RelativeLayout(context);
            mContent.setId(2);
            addView(mContent, params1);
            LayoutParams params2 = new LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(80));
            params2.leftMargin = Utils.getRealPixel2(20);
            mIcon = new Icon(context);
            mIcon.setId(1);
            mContent.addView(mIcon, params2);

            // Holds both the sticker and the text balloon in the same spot; setMqttChatMsg makes
            // exactly one of them visible.
            RelativeLayout contantContainer = new RelativeLayout(context);
            contantContainer.setId(11);
            LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params3.addRule(RelativeLayout.CENTER_VERTICAL);
            params3.addRule(RelativeLayout.RIGHT_OF, mIcon.getId());
            params3.leftMargin = Utils.getRealPixel2(10);
            mContent.addView(contantContainer, params3);

            /**
             * 聊天表情
             */
            mGif = new GifItem(context);
            mGif.setVisibility(View.GONE);
            LayoutParams gifLayoutParams = new LayoutParams(Utils.getRealPixel(250), Utils.getRealPixel(250));
            gifLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            gifLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            contantContainer.addView(mGif, gifLayoutParams);

            LayoutParams params4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params4.addRule(RelativeLayout.CENTER_VERTICAL);
            params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mText = new TextView(context);
            mText.setTextColor(Color.BLACK);
            // Caps the balloon width so long messages wrap rather than stretching across the
            // screen.
            mText.setMaxWidth(Utils.getRealPixel(500));
            mText.setGravity(Gravity.CENTER_VERTICAL);
            mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            mText.setBackgroundResource(R.drawable.chat_l_balloom);
            mText.setOnClickListener(this);
            contantContainer.addView(mText, params4);

            // Stickers offer only deletion, while text also offers copying.
            mGif.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    final BottomDialogPage page = new BottomDialogPage(getContext());
                    page.addCustomBtn("删除", true, new OnClickListener() {
                        public void onClick(View v) {
                            // Each handler closes the dialog first and then acts on mMQTTChatMsg
                            // as read at tap time, so it targets whatever message is bound at that
                            // moment.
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
                        public void onClick(View v) {
                            page.onBack();
                            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            // Copies the displayed text after emoji replacement, not the raw
                            // txt_content string.
                            cmb.setText(mText.getText());
                        }
                    });
                    page.addCustomBtn("删除", true, new OnClickListener() {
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
            mIcon.setImageBitmap(bitmap);
        }

        @Override
        public void dispalyTime(boolean isVisible) {
            mTimeView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg msgInfo) {
            mMQTTChatMsg = msgInfo;
            if (msgInfo != null) {
                mIcon.setUserId(msgInfo.owntype == 2 ? mReceiverID : mClientID);
                int resId = new SmileyParser(getContext()).getGifResId(msgInfo.txt_content);
                // getGifResId returns 0 when the content is not a sticker, which picks the text
                // path; any other value is treated as a drawable resource.
                if (resId == 0) {
                    // Both views are toggled on each bind because a reused row may switch between
                    // sticker and text.
                    mText.setVisibility(View.VISIBLE);
                    mText.setText(new SmileyParser(getContext()).replaceEmoji(msgInfo.txt_content, 40));
                    mGif.setVisibility(View.GONE);
                } else {
                    mText.setVisibility(View.GONE);
                    mGif.setImageResource(resId);
                    mGif.setVisibility(View.VISIBLE);
                }
                mTimeView.setTime(msgInfo.time);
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

    /**
     * Right-aligned row for consult messages: the avatar is pinned to the parent's right edge and
     * a fixed-width consult card sits to its left.
     */
    private class TypeRightConsult extends RelativeLayout implements BaseAction {
        private Icon mIcon;
        private TimeView mTimeView;
        private MQTTChatMsg mMQTTChatMsg;
        private ChatConsultLayout mChatConsultLayout;

        public TypeRightConsult(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
            params.addRule(CENTER_HORIZONTAL);
            params.addRule(ALIGN_PARENT_TOP);
            params.topMargin = Utils.getRealPixel2(70);
            mTimeView = new TimeView(context);
            mTimeView.setId(1);
            mTimeView.setVisibility(View.GONE);
            addView(mTimeView, params);

            LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params1.topMargin = Utils.getRealPixel2(40);
            params1.addRule(RelativeLayout.BELOW, mTimeView.getId());
            RelativeLayout mContent = new RelativeLayout(context);
            mContent.setId(2);
            addView(mContent, params1);
            LayoutParams params2 = new LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(80));
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params2.rightMargin = Utils.getRealPixel2(20);
            mIcon = new Icon(context);
            mIcon.setId(1);
            mContent.addView(mIcon, params2);

            LayoutParams params3 = new LayoutParams(Utils.getRealPixel2(475), LayoutParams.WRAP_CONTENT);
            params3.addRule(RelativeLayout.LEFT_OF, mIcon.getId());
            params3.rightMargin = Utils.getRealPixel2(10);
            mChatConsultLayout = new ChatConsultLayout(context);
            mChatConsultLayout.setBackgroundResource(R.drawable.chat_r_balloom_other);
            mChatConsultLayout.setOnClickListener(this);
            mContent.addView(mChatConsultLayout, params3);
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            mIcon.setImageBitmap(bitmap);
        }

        @Override
        public void dispalyTime(boolean isVisible) {
            mTimeView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg msgInfo) {
            mMQTTChatMsg = msgInfo;
            if (msgInfo != null) {
                mIcon.setUserId(msgInfo.owntype == 2 ? mReceiverID : mClientID);
                mTimeView.setTime(msgInfo.time);
                // Rendering of the card is delegated entirely; this row supplies only the message,
                // the image downloader and the shared cache.
                mChatConsultLayout.setConsultInfo(msgInfo, mDnImg, memoryCache);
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

    /**
     * Right-aligned image row. The bubble stacks thumbnail, dimming mask and progress bar, with a
     * failure icon placed to the bubble's left.
     */
    private class TypeRightImage extends RelativeLayout implements BaseAction, ImageAction {
        private Icon mIcon;
        private RoundedImageView mChatImg;
        private ImageMessageProgressBar mImageProgressBar;
        private RoundedImageView mChatImgShodow;
        private ImageView mWarning;
        private TimeView mTimeView;
        private MQTTChatMsg mMQTTChatMsg;

        public TypeRightImage(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
            params.addRule(CENTER_HORIZONTAL);
            params.addRule(ALIGN_PARENT_TOP);
            params.topMargin = Utils.getRealPixel2(70);
            mTimeView = new TimeView(context);
            mTimeView.setId(1);
            mTimeView.setVisibility(View.GONE);
            addView(mTimeView, params);

            LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params1.topMargin = Utils.getRealPixel2(40);
            params1.addRule(RelativeLayout.BELOW, mTimeView.getId());
            RelativeLayout mContent = new RelativeLayout(context);
            // This container has no id because no rule refers to it.
            addView(mContent, params1);
            LayoutParams params2 = new LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(80));
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params2.rightMargin = Utils.getRealPixel2(20);
            mIcon = new Icon(context);
            mIcon.setId(1);
            mContent.addView(mIcon, params2);

            LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params3.addRule(RelativeLayout.CENTER_VERTICAL);
            params3.addRule(RelativeLayout.LEFT_OF, mIcon.getId());
            params3.rightMargin = Utils.getRealPixel2(10);
            RelativeLayout mChatImageContent = new RelativeLayout(context);
            mChatImageContent.setBackgroundResource(R.drawable.chat_r_balloom_image);
            mChatImageContent.setOnClickListener(this);
            // Needed so the warning icon can sit LEFT_OF the bubble.
            mChatImageContent.setId(13);
            mContent.addView(mChatImageContent, params3);

            // 100x100 is only the initial size; setMqttChatMsg replaces it per message.
            LayoutParams params4 = new LayoutParams(Utils.getRealPixel(100), Utils.getRealPixel(100));
            params4.addRule(RelativeLayout.CENTER_VERTICAL);
            mChatImg = new RoundedImageView(context);
            mChatImg.setId(1);
            mChatImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Reads defaultPic during construction, which is why the field must already be set.
            mChatImg.setImageBitmap(defaultPic);
            mChatImg.setCornerRadius(Utils.getRealPixel(20));
            mChatImg.setBorderWidth(1.0F);
            mChatImg.setBorderColor(0x00000000);
            mChatImg.setMutateBackground(true);
            mChatImageContent.addView(mChatImg, params4);

            LayoutParams params5 = new LayoutParams(Utils.getRealPixel(100), Utils.getRealPixel(100));
            params5.addRule(RelativeLayout.CENTER_VERTICAL);
            // Added after the thumbnail so it draws on top; it gets the same size on every bind so
            // it covers exactly the image.
            mChatImgShodow = new RoundedImageView(context);
            mChatImgShodow.setBackgroundResource(R.drawable.shape_chatpage_image_loading_mask);
            mChatImgShodow.setVisibility(View.GONE);
            mChatImageContent.addView(mChatImgShodow, params5);

            LayoutParams params6 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params6.addRule(RelativeLayout.CENTER_IN_PARENT);
            mImageProgressBar = new ImageMessageProgressBar(context);
            mImageProgressBar.setVisibility(View.GONE);
            // Added last among the bubble's children, so it draws above the mask.
            mChatImageContent.addView(mImageProgressBar, params6);

            LayoutParams params7 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params7.addRule(RelativeLayout.LEFT_OF, mChatImageContent.getId());
            params7.addRule(RelativeLayout.CENTER_VERTICAL);
            mWarning = new ImageView(context);
            mWarning.setBackgroundDrawable(Utils.newSelector(context, R.drawable.resend_icon_failed_default, R.drawable.resend_icon_failed_default));
            mWarning.setVisibility(View.GONE);
            mContent.addView(mWarning, params7);

            // The warning icon is visible only in SEND_FAIL; tapping it offers resend or delete
            // for the bound message.
            mWarning.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    final BottomDialogPage page = new BottomDialogPage(getContext());
                    page.addCustomBtn("重发", false, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            page.onBack();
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
            mChatImg.setOnLongClickListener(new OnLongClickListener() {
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
            // Taps on the thumbnail itself land here rather than in the row's onClick, which
            // handles taps on the bubble around it; both open the image browser.
            mChatImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMQTTChatMsg != null) {
                        File file = null;
                        // A null or empty path leaves file null, skipping the reload check and
                        // going straight to the browser.
                        if (!TextUtils.isEmpty(mMQTTChatMsg.img_thumb_path))
                            file = new File(mMQTTChatMsg.img_thumb_path);
                        if (file != null && file.exists()) {
                            Bitmap maps = memoryCache.get(mMQTTChatMsg.msg_id);
                            if (maps == null
                                    && mFileLoader.isOnload(mMQTTChatMsg.msg_id)) { // 正在下载
                                loadImage(true, mMQTTChatMsg);
                            }
                        }
                        openImageBrowser(mMQTTChatMsg);

                    }
                }
            });
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            mIcon.setImageBitmap(bitmap);
        }

        @Override
        public void dispalyTime(boolean isVisible) {
            mTimeView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg msgInfo) {
            mMQTTChatMsg = msgInfo;
            if (msgInfo != null) {
                mIcon.setUserId(msgInfo.owntype == 2 ? mReceiverID : mClientID);
                mTimeView.setTime(msgInfo.time);
                // The overlay is raised at bind time only when the message is still sending and a
                // progress entry exists for its id.
                if (MessageManager.isOnSend(msgInfo.msg_id) && mImageProgress.containsKey(msgInfo.msg_id)) {
                    mChatImgShodow.setVisibility(View.VISIBLE);
                    mImageProgressBar.setVisibility(View.VISIBLE);
                    mImageProgress.containsKey(msgInfo.msg_id);
                }
                // Default thumbnail size is 100x100 scaled. getThumbSize fills temp from extra;
                // the parsed size replaces the default only when both values are positive, so {0,
                // 300} or a missing extra keeps 100x100.
                int tempWidth = Utils.getRealPixel(100);
                int tempheight = Utils.getRealPixel(100);
                if (!TextUtils.isEmpty(msgInfo.extra)) {
                    int[] temp = new int[2];
                    getThumbSize(temp, msgInfo.extra);
                    if (temp[0] > 0 && temp[1] > 0) {
                        tempWidth = temp[0];
                        tempheight = temp[1];
                    }
                }
                // Mutates the existing params objects created in initView instead of assigning new
                // ones, so image and mask always share one size.
                ViewGroup.LayoutParams imageLayoutParams = mChatImg.getLayoutParams();
                imageLayoutParams.width = tempWidth;
                imageLayoutParams.height = tempheight;
                ViewGroup.LayoutParams maskLayoutParams = mChatImgShodow.getLayoutParams();
                maskLayoutParams.width = tempWidth;
                maskLayoutParams.height = tempheight;
                Bitmap maps = memoryCache.get(msgInfo.img_thumb);
                // Cache miss: shows the placeholder and asks for a load with false; the result
                // arrives later through onLoadFinish.
                if (maps == null) {
                    mChatImg.setImageBitmap(defaultPic);
                    loadImage(false, mMQTTChatMsg);
                } else {
                    mChatImg.setImageBitmap(maps);
                }
            }
        }

        /**
         * NORMAL hides mask, progress bar and warning; SEND_FAIL shows only the warning; SENDING
         * shows mask and progress bar. Other states match no branch.
         */
        @Override
        public void setMessageState(MessageState state) {
            if (state == MessageState.NORMAL) {
                mChatImgShodow.setVisibility(View.GONE);
                mImageProgressBar.setVisibility(View.GONE);
                mWarning.setVisibility(View.GONE);
            } else if (state == MessageState.SEND_FAIL) {
                mChatImgShodow.setVisibility(View.GONE);
                mImageProgressBar.setVisibility(View.GONE);
                mWarning.setVisibility(View.VISIBLE);
            } else if (state == MessageState.SENDING) {
                mChatImgShodow.setVisibility(View.VISIBLE);
                mImageProgressBar.setVisibility(View.VISIBLE);
                mWarning.setVisibility(View.GONE);
            }
        }

        @Override
        public MQTTChatMsg getItemInfo() {
            return mMQTTChatMsg;
        }

        /**
         * Same reload check as the thumbnail's listener, except the cache is looked up by
         * img_thumb instead of msg_id.
         */
        @Override
        public void onClick(View v) {
            if (mMQTTChatMsg != null) {
                File file = null;
                if (!TextUtils.isEmpty(mMQTTChatMsg.img_thumb_path))
                    file = new File(mMQTTChatMsg.img_thumb_path);
                if (file != null && file.exists()) {
                    Bitmap maps = memoryCache.get(mMQTTChatMsg.img_thumb);
                    if (maps == null
                            && mFileLoader.isOnload(mMQTTChatMsg.msg_id)) { // 正在下载
                        loadImage(true, mMQTTChatMsg);
                    }
                }
                openImageBrowser(mMQTTChatMsg);

            }
        }

        @Override
        public void onLoadFinish(MQTTChatMsg msgInfo, Bitmap bitmap) {
            if (msgInfo != null && msgInfo.msg_id.equals(mMQTTChatMsg.msg_id)) {
                memoryCache.put(mMQTTChatMsg.img_thumb, bitmap);
                // While the message is still being sent the overlay stays up, since it then shows
                // upload progress rather than download progress.
                if (!MessageManager.isOnSend(mMQTTChatMsg.msg_id)) { // 如果不是发送的转发的
                    mImageProgressBar.setVisibility(View.GONE);
                    mChatImgShodow.setVisibility(View.GONE);
                }
                // A null result falls back to the placeholder instead of leaving the previous
                // image in place.
                if (bitmap != null)
                    mChatImg.setImageBitmap(bitmap);
                else {
                    mChatImg.setImageBitmap(defaultPic);
                }
            }
        }

        @Override
        public void onProgress(MQTTChatMsg msgInfo, int downloadedSize, int totalSize) {
            if (msgInfo != null && msgInfo.msg_id.equals(mMQTTChatMsg.msg_id)) {

                mChatImgShodow.setVisibility(View.VISIBLE);
                mImageProgressBar.setVisibility(View.VISIBLE);
                mImageProgressBar.setProgress(downloadedSize, totalSize);

            }
        }

        @Override
        public void onProgressFinish(MQTTChatMsg msgInfo) {
            if (msgInfo != null && msgInfo.msg_id.equals(mMQTTChatMsg.msg_id)) {

                mChatImgShodow.setVisibility(View.GONE);
                mImageProgressBar.setVisibility(View.GONE);
            }
        }

    }



}

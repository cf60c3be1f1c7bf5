/*
 * Shows one conversation of MQTT chat messages between two users as a scrolling list, and tears
 * that conversation down when the page closes. ChatAdapter turns each message in chatDataList into
 * a row view chosen by content type and sender side. It reuses a recycled row only when its class
 * matches, and fills every row through the BaseAction interface. The row helpers (Icon, TimeView,
 * MessageProgress, GifItem) read page fields such as the two user ids, the avatars, mDnImg,
 * memoryCache and mGifLoader. onBack closes open panels one at a time, onActivityResult_2 sends a
 * photo taken with the camera, and onClose saves the draft, stops loaders and playback, recycles
 * bitmaps and detaches its Event, MQTTChat, UserInfoLoader and MessageManager listeners.
 */
package com.gardenix.common.chatpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.garnefen.circle.XAlien;
import com.gardenix.audio.SpeexPlayer;
import com.gardenix.common.chatlist.NotificationDataUtils;
import com.gardenix.common.gifview.GifLoader;
import com.gardenix.common.gifview.GifResource;
import com.gardenix.common.gifview.GifView;
import com.gardenix.common.mqtt_v2.MQTTChat;
import com.gardenix.common.mqtt_v2.MQTTConnection;
import com.gardenix.common.mqtt_v2.entity.MQTTChatMsg;
import com.gardenix.ctrls.RecordView;
import com.gardenix.ctrls.RoundedImageView;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.framework.IPage;
import com.gardenix.framework.module.PageLoader;
import com.gardenix.utils.JSONQuery;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ChatPage extends BasePage {
    /**
     * Backing list of the adapter: row position equals index here, and deleteChatMsg removes
     * entries from it before telling the adapter to redraw.
     */
    private ArrayList<MQTTChatMsg> chatDataList;
    private ChooseMoreList mChooseMoreBar;
    private EmotIconPage mEmojiPage;
    private FrameLayout mReportDialog;
    private RecordView mRecordView;
    private String mClientID;
    /**
     * Avatar for rows whose owntype is not 2, while mReceiverIcon serves owntype 2; onClose
     * recycles both and sets them to null.
     */
    private Bitmap mClientIcon;
    private SpeexPlayer mSoundPlayer;
    private String mReceiverID;
    private ChatAdapter mChatAdapter;
    private Bitmap mReceiverIcon;
    private DnImg mDnImg;
    /**
     * Path of the camera output file; onActivityResult_2 sends it only when this is non-null and
     * the file exists.
     */
    private String mImageCachePath;
    private MemoryCache memoryCache;
    /**
     * Ids of the messages whose row shows a timestamp; setConvertViewMsg checks each bound
     * message's msg_id against this list.
     */
    private ArrayList<String> displayTimeList;
    private MessageManager.SendMsgListener mSendMsgListener;
    /**
     * Set to true in onStop and back to false in onStart and onResume.
     */
    private boolean isStop;
    private Event.OnEventListener mOnEventListener;
    private UserInfoLoader.NetAccessListener mNetAccessListener;
    private FileLoader mFileLoader;
    private Bitmap defaultPic;
    /**
     * Reset to false by clearMqtt once the MQTT listeners are removed.
     */
    private boolean registerListener;
    private GifLoader mGifLoader;
    private MessageManager.LoadFileListener mloadFileListener;
    private HandlerHelper mhandler;
    /**
     * Contract that each chat row view fulfils so ChatAdapter.setMessage can bind any row the same
     * way; getItemInfo hands back the message last bound to the row.
     */
    public interface BaseAction extends OnClickListener {
        void setIcon(Bitmap icon);
        void dispalyTime(boolean show);
        void setMqttChatMsg(MQTTChatMsg msg);
        void setMessageState(MessageState state);
        MQTTChatMsg getItemInfo();
    }

    public interface ImageAction {
        void onProgress(MQTTChatMsg info, int position, int offset);
        void onProgressFinish(MQTTChatMsg info);
        void onLoadFinish(MQTTChatMsg info, Bitmap bitmap);
    }


    /**
     * setMessage derives only NORMAL, SEND_FAIL or SENDING from msg.sendStatus; LOAD_FAIL and
     * LOADING are not produced there.
     */
    public enum MessageState {
        NORMAL, SEND_FAIL, LOAD_FAIL, SENDING, LOADING
    }


    public interface SoundAction {
        void play();
        void stop();
        void updateSoundLength(int second);
    }


    private MQTTChat.OnReceiveListener mOnReceiveListener;
    private MQTTConnection.ConnectListener mConnectListener;
    /**
     * Marks the conversation with mReceiverID as read before removing the connect and receive
     * listeners. When no MQTTChat instance exists those steps are skipped, but registerListener is
     * still cleared.
     */
    private void clearMqtt() {
        if(MQTTChat.getInstance() != null){
            MQTTChat.getInstance().setMsgsToReaded(mReceiverID);
            MQTTChat.getInstance().removeConnectListener(mConnectListener);
            MQTTChat.getInstance().removeReceiveListener(mOnReceiveListener);
        }
        registerListener = false;
    }

    // Fits the image size given in the JSON extra into the thumbnail bounds
    private void getThumbSize(int[] thumbsize, String thumb_str){
        // Returns without writing when the array does not have exactly two slots or the JSON text
        // is empty, so the caller keeps whatever size it put in the array.
        if(thumbsize == null || thumbsize.length != 2)
            return;
        if(TextUtils.isEmpty(thumb_str)){
            return;
        }

        JSONQuery jq = new JSONQuery(thumb_str);
        int nw = jq.getInt("width");
        int nh = jq.getInt("height");

        // The bounds are a 282 square with a minimum of 100 on the short side, each scaled by
        // Utils.getRealPixel.
        int maxw = Utils.getRealPixel(282);
        int minw = Utils.getRealPixel(100);
        int maxh = Utils.getRealPixel(282);
        int minh = Utils.getRealPixel(100);

        int width = maxw;
        int height = maxh;
        // A width or height that is not positive leaves thumbsize untouched.
        if( nw > 0 && nh > 0){
            // Landscape case: the width is pinned to the maximum and the height is scaled by the
            // same ratio. For example 800x400 gives bl 0.3525 and a result of 282x141 in scaled
            // units. With 1000x200 the height would be 56, below the minimum, so the full 282x282
            // square is used instead.
            if(nw > nh){
                width = maxw;
                float bl = width*1f/nw;
                height = (int) (nh*bl);
                if(height < minh){
                    height = maxh;
                    width = maxw;
                }
            }else{
                height = maxh;
                float bl = height*1f/nh;
                width = (int) (nw*bl);
                if(width < minw){
                    height = maxh;
                    width = maxw;
                }
            }

            thumbsize[0] = width;
            thumbsize[1] = height;
        }

    }

    /**
     * Adapter over chatDataList. It does not override getItemViewType, so row reuse depends on the
     * instanceof checks in setConvertViewMsg.
     */
    public class ChatAdapter extends BaseAdapter {
        private Context context;
        public ChatAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getViewTypeCount() {
            // Equals the highest MEDIATYPE constant.
            return 15;
        }

        /**
         * Row kinds split by content and by side: LEFT is used when owntype is 2, RIGHT otherwise.
         * getMessageType produces only the text, sound and image pairs, or 0.
         */
        public static final int MEDIATYPE_TEXT_LEFT = 1;
        public static final int MEDIATYPE_TEXT_RIGHT = 2;
        public static final int MEDIATYPE_SOUND_LEFT = 3;
        public static final int MEDIATYPE_SOUND_RIGHT = 4;
        public static final int MEDIATYPE_IMAGE_LEFT = 5;
        public static final int MEDIATYPE_IMAGE_RIGHT = 6;
        public static final int MEDIATYPE_CARD_LEFT = 7;
        public static final int MEDIATYPE_CARD_RIGHT = 8;
        public static final int MEDIATYPE_LOCATION_LEFT = 9;
        public static final int MEDIATYPE_LOCATION_RIGHT = 10;
        public static final int MEDIATYPE_CONSULT_LEFT = 11;
        public static final int MEDIATYPE_CONSULT_RIGHT = 12;
        public static final int MEDIATYPE_NOTICE = 13;
        public static final int MEDIATYPE_TIPS = 14;
        public static final int MEDIATYPE_GOODS = 15;

        @Override
        public int getCount() {
            return chatDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MQTTChatMsg msg = chatDataList.get(position);
            View view = setConvertViewMsg(msg, convertView);
            if(view != null){
                // The last row gets extra bottom padding and every other row resets it to zero,
                // because a recycled view keeps the padding from its previous position.
                if(position == chatDataList.size()-1){
                    view.setPadding(0, 0, 0, Utils.getRealPixel2(60));
                }else{
                    view.setPadding(0, 0, 0, 0);
                }
            }

            return view;
        }

        private View setConvertViewMsg(MQTTChatMsg msg, View convertView){
            int type = getMessageType(msg);
            Bitmap icon = null;
            // owntype 2 selects the receiver avatar; any other value selects the client avatar.
            if(msg.owntype== 2){
                icon = mReceiverIcon;
            }else{
                icon = mClientIcon;
            }
            // Timestamps are shown per message id, so a recycled row follows the message it is
            // bound to and not its position.
            boolean displayTime = displayTimeList.contains(msg.msg_id);

            // A type no row handles gets an empty placeholder, never a null or a recycled row.
            if (type == 0) {
                return new View(context);
            }

            // With nothing to recycle, a fresh row is built and already bound by newInstanceView,
            // so the method returns right away.
            if (convertView == null) {
                convertView = newInstanceView(msg, type, displayTime, icon);
                return convertView;
            }
            // A recycled view of the matching class is rebound in place; a view of any other class
            // is dropped and replaced by a new, already bound one.
            switch (type) {
                case MEDIATYPE_TEXT_LEFT:
                    if(convertView instanceof TypeLeftText){
                        TypeLeftText view = ((TypeLeftText)convertView);
                        setMessage(view, displayTime, msg, icon);
                    }else{
                        convertView = newInstanceView(msg, type, displayTime, icon);
                    }
                    break;
                case MEDIATYPE_TEXT_RIGHT:
                    if(convertView instanceof TypeRightText){
                        TypeRightText view = ((TypeRightText)convertView);
                        setMessage(view, displayTime, msg, icon);
                    }else{
                        convertView = newInstanceView(msg, type, displayTime, icon);
                    }
                    break;
                case MEDIATYPE_SOUND_LEFT:
                    if(convertView instanceof TypeLeftSound) {
                        TypeLeftSound successItem = ((TypeLeftSound)convertView);
                        setMessage(successItem, displayTime, msg, icon);
                    }else{
                        convertView = newInstanceView(msg, type, displayTime, icon);
                    }

                    break;
                case MEDIATYPE_SOUND_RIGHT:
                    if(convertView instanceof TypeRightSound) {
                        TypeRightSound successItem = ((TypeRightSound)convertView);
                        setMessage(successItem, displayTime, msg, icon);
                    }else{
                        convertView = newInstanceView(msg, type, displayTime, icon);
                    }
                    break;
                case MEDIATYPE_IMAGE_LEFT:
                    if(convertView instanceof  TypeLeftImage){
                        TypeLeftImage successItem = (TypeLeftImage)convertView;
                        setMessage(successItem, displayTime, msg, icon);
                    }else{
                        convertView = newInstanceView(msg, type, displayTime, icon);
                    }
                    break;
                case MEDIATYPE_IMAGE_RIGHT:
                    if(convertView instanceof TypeRightImage){
                        TypeRightImage successItem = (TypeRightImage)convertView;
                        setMessage(successItem, displayTime, msg, icon);
                    }else{
                        convertView = newInstanceView(msg, type, displayTime, icon);
                    }
                    break;
                case MEDIATYPE_CONSULT_LEFT:
                    if(convertView instanceof  TypeLeftConsult){
                        TypeLeftConsult successItem = (TypeLeftConsult)convertView;
                        setMessage(successItem, displayTime, msg, icon);
                    }else{
                        convertView = newInstanceView(msg, type, displayTime, icon);
                    }
                    break;
                case MEDIATYPE_CONSULT_RIGHT:
                    if(convertView instanceof TypeRightConsult){
                        TypeRightConsult successItem = (TypeRightConsult)convertView;
                        setMessage(successItem, displayTime, msg, icon);
                    }else{
                        convertView = newInstanceView(msg, type, displayTime, icon);
                    }
                    break;
            }
            return convertView;
        }

        /**
         * Builds the row class for the type, binds it, and tags it with the type number; a type
         * without a case here returns null.
         */
        private View newInstanceView(MQTTChatMsg msg, int type, boolean displayTime, Bitmap icon){
            View convertView = null;
            switch (type) {
                case MEDIATYPE_TEXT_LEFT:
                    convertView = new TypeLeftText(context);
                    setMessage(((TypeLeftText)convertView), displayTime, msg, icon);
                    break;
                case MEDIATYPE_TEXT_RIGHT:
                    convertView = new TypeRightText(context);
                    setMessage(((TypeRightText)convertView), displayTime, msg, icon);
                    break;
                case MEDIATYPE_SOUND_LEFT:
                    convertView = new TypeLeftSound(context);
                    setMessage(((TypeLeftSound)convertView), displayTime, msg, icon);
                    break;
                case MEDIATYPE_SOUND_RIGHT:
                    convertView = new TypeRightSound(context);
                    setMessage(((TypeRightSound)convertView), displayTime, msg, icon);
                    break;
                case MEDIATYPE_IMAGE_LEFT:
                    convertView = new TypeLeftImage(context);
                    setMessage(((TypeLeftImage)convertView), displayTime, msg, icon);
                    break;
                case MEDIATYPE_IMAGE_RIGHT:
                    convertView = new TypeRightImage(context);
                    setMessage(((TypeRightImage)convertView), displayTime, msg, icon);
                    break;
                case MEDIATYPE_CONSULT_LEFT:
                    convertView = new TypeLeftConsult(context);
                    setMessage(((TypeLeftConsult)convertView), displayTime, msg, icon);
                    break;
                case MEDIATYPE_CONSULT_RIGHT:
                    convertView = new TypeRightConsult(context);
                    setMessage(((TypeRightConsult)convertView), displayTime, msg, icon);
                    break;
            }
            if(convertView != null){
                convertView.setTag(type);
            }
            return convertView;
        }

        /**
         * Binds in the order time flag, message, avatar, state. In the consult row, setMqttChatMsg
         * also sets the icon's user id and fills the bubble. sendStatus 0 maps to SEND_FAIL, 2 to
         * SENDING, and any other value, such as 1, to NORMAL.
         */
        private void setMessage(BaseAction baseAction, boolean displayTime, MQTTChatMsg msg, Bitmap icon){
            baseAction.dispalyTime(displayTime);
            baseAction.setMqttChatMsg(msg);
            baseAction.setIcon(icon);
            MessageState state = MessageState.NORMAL;
            switch(msg.sendStatus){
                case 0:
                    state = MessageState.SEND_FAIL;
                    break;
                case 2:
                    state = MessageState.SENDING;
                    break;
            }
            baseAction.setMessageState(state);
        }

        /**
         * Compares msg.type with "text", "sound" and "image" and picks the side from owntype. Any
         * other type returns 0, which setConvertViewMsg renders as an empty placeholder view.
         */
        private int getMessageType(MQTTChatMsg msg){
            int type = 0;

            if(msg.type.equals("text")){
                if(msg.owntype  == 2){
                    type = MEDIATYPE_TEXT_LEFT;
                }else{
                    type = MEDIATYPE_TEXT_RIGHT;
                }
            }else  if(msg.type.equals("sound")){
                if(msg.owntype == 2){
                    type = MEDIATYPE_SOUND_LEFT;
                }else{
                    type = MEDIATYPE_SOUND_RIGHT;
                }
            }else  if(msg.type.equals("image")){
                if(msg.owntype == 2){
                    type = MEDIATYPE_IMAGE_LEFT;
                }else{
                    type = MEDIATYPE_IMAGE_RIGHT;
                }
            }
            return type;
        }
    }
    /**
     * Does nothing for null or for a message not in the list. Otherwise it deletes the stored
     * record through MQTTChat, removes the message from the list and refreshes the rows.
     */
    public void deleteChatMsg(MQTTChatMsg msg){
        if(msg == null){
            return;
        }
        if(!chatDataList.contains(msg)) {
            return;
        }
        MQTTChat.getInstance().deleteOneMsgRecord(msg);
        chatDataList.remove(msg);
        mChatAdapter.notifyDataSetChanged();

    }
    /**
     * Opens the page only when ViewOnClickAction.viewOnClick allows this click id. The loaded page
     * receives userId through callMethod with "setData" before XAlien.main.popupPage shows it.
     */
    public void openUserZone(String userId) {
        boolean can_go = ViewOnClickAction.viewOnClick(R.integer.遇见_附近页_去Ta空间);
        if (can_go) {
            IPage mContentPage = PageLoader.loadPage(1280175, getContext());
            mContentPage.callMethod("setData", userId);
            XAlien.main.popupPage(mContentPage, true);
        }
    }
    /**
     * Row for an incoming consult message: a timestamp line on top, hidden by default, then the
     * avatar at the left with a fixed-width bubble to its right.
     */
    private class TypeLeftConsult extends RelativeLayout implements BaseAction{
        private TimeView mTimeView;
        private ChatConsultLayout mChatConsultLayout;
        private Icon mIcon;
        private MQTTChatMsg mMQTTChatMsg;
        public TypeLeftConsult(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            RelativeLayout.LayoutParams layoutParams = null;
            // Timestamp line: fixed height, centred, 70 scaled pixels from the top, and visible
            // only after dispalyTime(true).
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel2(45));
            layoutParams.addRule(ALIGN_PARENT_TOP);
            layoutParams.addRule(CENTER_HORIZONTAL);
            layoutParams.topMargin = Utils.getRealPixel2(70);
            mTimeView = new TimeView(context);
            // RelativeLayout resolves ids among siblings, so giving the icon inside mContent the
            // id 1 as well does not clash with this view.
            mTimeView.setId(1);
            mTimeView.setVisibility(GONE);
            addView(mTimeView, layoutParams);

            RelativeLayout mContent = new RelativeLayout(context);
            mContent.setId(2);
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = Utils.getRealPixel2(40);
            layoutParams.addRule(BELOW, mTimeView.getId());
            addView(mContent, layoutParams);

            // 80x80 avatar placed 20 scaled pixels from the left edge of the content block.
            layoutParams = new LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(80));
            layoutParams.leftMargin = Utils.getRealPixel2(20);
            mIcon = new Icon(context);
            mIcon.setId(1);
            mContent.addView(mIcon, layoutParams);

            layoutParams = new LayoutParams(Utils.getRealPixel2(475), LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = Utils.getRealPixel2(10);
            layoutParams.addRule(RIGHT_OF, mIcon.getId());
            mChatConsultLayout = new ChatConsultLayout(context);
            // Clicks on the bubble go to this row's own onClick.
            mChatConsultLayout.setOnClickListener(this);
            mChatConsultLayout.setBackgroundResource(R.drawable.chat_l_balloom_other);
            mContent.addView(mChatConsultLayout, layoutParams);
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            mIcon.setImageBitmap(bitmap);
        }

        @Override
        public void dispalyTime(boolean show) {
            mTimeView.setVisibility(show ? VISIBLE : GONE);
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg msg) {
            mMQTTChatMsg = msg;
            if(msg != null) {
                // With owntype 2 the avatar tap opens the receiver's zone; otherwise it opens the
                // client's own zone.
                mIcon.setUserId(msg.owntype == 2 ? mReceiverID : mClientID);
                mTimeView.setTime(msg.time);
                mChatConsultLayout.setConsultInfo(msg, mDnImg, memoryCache);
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
     * Status badge beside a message. It starts hidden, then shows either a spinner (onProgress) or
     * a warning icon (onFail); both children sit in the same corner and each call hides the other
     * one.
     */
    private class MessageProgress extends RelativeLayout {
        private ImageView mWarning;
        private MessageProgressBar mReworkProgressBar;

        public MessageProgress(Context context) {
            super(context);
            initView(context);
            setVisibility(View.GONE);
        }

        private void initView(Context context) {
            RelativeLayout.LayoutParams layoutParams = null;
            layoutParams = new LayoutParams(Utils.getRealPixel2(64), Utils.getRealPixel2(64));
            mWarning = new ImageView(context);
            mWarning.setBackgroundDrawable(Utils.newSelector(context, R.drawable.resend_icon_failed_default,
                    R.drawable.resend_icon_failed_default));
            mWarning.setVisibility(View.GONE);
            addView(mWarning, layoutParams);

            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mReworkProgressBar = new MessageProgressBar(context);
            mReworkProgressBar.setVisibility(View.GONE);
            mReworkProgressBar.setProgerssAnimation(R.drawable.progressbar_anim_dark);
            addView(mReworkProgressBar, layoutParams);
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
         * Only the warning icon takes the listener, so it can be clicked only after onFail has
         * made it visible.
         */
        public void setOnFailClickListener(OnClickListener l) {
            mWarning.setOnClickListener(l);
        }
    }

    /**
     * Round, centre-cropped avatar that opens the user's zone on tap; until setUserId supplies an
     * id, taps do nothing.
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
                    if(mId != null){
                        openUserZone(mId);
                    }

                }
            });
        }

        public void setUserId(String id){
            mId = id;
        }
    }

    private class GifItem extends GifView {
        private GifResource mGifRes;
        /**
         * Starts at -1 so the first setImageResource call with a resource id always loads.
         */
        private int mRes = -1;

        public GifItem(Context context) {
            super(context);
        }

        @Override
        public void setImageResource(int resId) {
            // Passing the same resource again does nothing, so binding a row again does not
            // restart its animation.
            if(mRes != resId) {
                mRes = resId;
                if(mGifRes != null) {
                    // Stops the previous animation and blanks the view before the new load, so old
                    // frames do not stay on screen.
                    mGifLoader.stop(mGifRes);
                }
                setGifResource(null);
                mGifRes = mGifLoader.loadGif(getResources(), resId, 2, new GifLoader.GifLoaderListener() {

                    @Override
                    public void onFirstFrame(GifResource gifres) {
                        // Loading is asynchronous; comparing gifres.resId with the current mRes
                        // drops a first frame that arrives after the view has switched to another
                        // resource.
                        if(gifres != null && gifres.resId == mRes) {
                            setGifResource(gifres);
                        }
                    }

                    @Override
                    public void onFinish(GifResource gifres) {
                    }

                });
            }
        }
    }

    private class TimeView extends TextView {
        public TimeView(Context context) {
            super(context);
            init(context);
        }

        @SuppressWarnings("deprecation")
        private void init(Context context) {
            setGravity(Gravity.CENTER);
            // Capped at half the screen width on a single line, with overflow cut off by an
            // ellipsis at the end.
            setMaxWidth(Utils.getScreenW()/2);
            setPadding(Utils.getRealPixel2(10), 0, Utils.getRealPixel2(10), 0);
            setSingleLine();
            setBackgroundResource(0);
            setTextColor(0xff999999);
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            setEllipsize(TextUtils.TruncateAt.END);
        }

        public void setTime(long time) {
            // msg.time is in seconds, so it is multiplied by 1000 to get the milliseconds that
            // SimpleDateFormat expects.
            setText(getTime(time*1000));
        }

        @SuppressLint("SimpleDateFormat")
        private String getTime(long createAt) {
            SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
            // Compares the calendar day of the message with today in the default time zone. A
            // message from today shows only HH:mm; an older one shows date and time in the
            // yyyy-MM-dd HH:mm pattern.
            if(sdf1.format(createAt).equals(sdf1.format(System.currentTimeMillis()))){
                SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
                return sdf.format(createAt);
            }else {
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
                return sdf.format(createAt);
            }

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
        // Closes at most one layer per back press, checked in the order more-bar, emoji page,
        // record view, report dialog. It returns true when something was closed and false so the
        // back press can go on.
        boolean res = false;
        if (mChooseMoreBar.getVisibility() == View.VISIBLE) {
            openChooseMoreBar(false);
            res = true;
        } else if(mEmojiPage != null && mEmojiPage.getVisibility() == View.VISIBLE) {
            openEmojiPage(false);
            res = true;
        } else if (mRecordView != null && mRecordView.getVisibility() == View.VISIBLE) {
            openRecordPage(false);
            res = true;
        } else if(mReportDialog != null && mReportDialog.getVisibility() == View.VISIBLE) {
            mReportDialog.setVisibility(View.GONE);
            res = true;
        }else{
            return false;
        }
        return res;
    }

    @Override
    public void onStop() {
        // Hides the soft keyboard and flags the page as stopped.
        super.onStop();
        closeKeyboard();
        isStop = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        isStop = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isStop = false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // 99: result of the camera capture
        if(requestCode == 99 && resultCode == Activity.RESULT_OK && mImageCachePath != null) {
            // For request 99 the result is consumed even when the file is missing. The photo is
            // sent as a one-element path array, and counted, only when the file exists.
            File f = new File(mImageCachePath);
            if(f.exists()) {
                TongJi.add_using_count_id(R.integer.聊天页_聊天窗口_相机);
                sendChooseImg(new String[]{mImageCachePath});
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        // Key events are never consumed here.
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onClose() {
        super.onClose();
        // Saves the draft first. It then stops downloads, sound playback, file loading, cache
        // contents and GIFs before recycling the bitmaps, and sets each recycled bitmap field to
        // null.
        addDraftMsg();
        if(mDnImg != null) {
            mDnImg.stopAll();
        }
        if(mSoundPlayer != null && mSoundPlayer.isPlaying()) {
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
        // Detaches from page events, pending handler work, MQTT, user info loading and the message
        // manager callbacks.
        Event.removeListener(mOnEventListener);
        mhandler.removeCallbacksAndMessagesOnClose(null);
        clearMqtt();
        closeKeyboard();
        UserInfoLoader.removeNetAccessListener(mNetAccessListener);
        MessageManager.removeOnSendMsgListener(mSendMsgListener);
        MessageManager.removeOnLoadFileListener(mloadFileListener);
        // Runs after clearMqtt has marked this conversation read, so the unread count it refreshes
        // already includes that change.
        NotificationDataUtils.getInstance().updateImUnread();

    }
}

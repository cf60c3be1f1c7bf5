package com.velrivex.common.circlechat;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendpage.OnSomethingClickListener;
import com.velrivex.common.gifview.GifLoader;
import com.velrivex.common.gifview.GifResource;
import com.velrivex.common.gifview.GifView;
import com.velrivex.common.linktextview1.ClickSpanBuilder;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.common.mqtt_v2.entity.MQTTChatUser;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;

/**
 * Chat page whose rows come in two forms. Right-hand rows carry the local client's avatar and send
 * state; left-hand rows carry the sender's avatar and no state.
 */
public class CircleChatPage extends BasePage {

    private boolean isClientKol;
    private boolean isReceiverKol;

    /**
     * Common interface of the right- and left-hand message rows, so either can be bound the same
     * way.
     */
    public interface BaseAction extends View.OnClickListener{
        MQTTChatMsg getItemInfo();
        void setName(String name);
        void setIcon(Bitmap bmp);
        void setMessageState(MessageState state);
        void setMqttChatMsg(MQTTChatMsg mqttChatMsg);
        void setGroupChatUser(GroupChatUser user);
        GroupChatUser getGroupChatUser();
        void dispalyTime(boolean display);
    }

    /**
     * Only the right-hand row reacts to these states.
     */
    public enum MessageState {
        NORMAL,
        SEND_FAIL,
        LOAD_FAIL,
        SENDING,
        LOADING
    }

    private String mClientID;
    /**
     * updatedFromServer starts false for every new instance.
     */
    private class GroupChatUser {
        MQTTChatUser mqttChatUser;
        boolean updatedFromServer = false;
    }

    private OnSomethingClickListener mOnSomethingClickListener;

    /**
     * A GifView that loads gifs by resource id through mGifLoader and keeps only the latest
     * request.
     */
    private class GifItem extends GifView {

        public GifItem(Context context) {
            super(context);
        }

        private int mRes = -1;
        private GifResource mGifRes;

        @Override
        public void setImageResource(int resId) {
            // The initial -1 forces a load on the first call, and rebinding a row to the gif it
            // already shows does nothing, so a running animation is not restarted.
            if(mRes != resId) {
                // Set before loading so the resId check in onFirstFrame can reject frames from
                // earlier loads that are still in flight.
                mRes = resId;
                if(mGifRes != null) {
                    // Stop the previous animation before replacing it, so the loader does not keep
                    // running a gif this view no longer shows.
                    mGifLoader.stop(mGifRes);
                }
                // Clear the old frame at once. The new gif only appears when onFirstFrame arrives,
                // so without this the previous gif stays visible until then.
                setGifResource(null);
                mGifRes = mGifLoader.loadGif(getResources(), resId, 2, new GifLoader.GifLoaderListener() {
                    @Override
                    public void onFirstFrame(GifResource gifRes) {
                        // ignore frames of a gif that has been replaced in the meantime
                        if(gifRes != null && gifRes.resId == mRes) {
                            GifItem.this.setGifResource(gifRes);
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
     * A single-line nickname that opens the user's zone when clicked.
     */
    private class NameView extends RelativeLayout {

        public NameView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            mName = new TextView(context);
            mName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            mName.setTextColor(0xff6b6b6b);
            mName.setSingleLine();
            RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            rl_lp.setMargins(0,0,0,Utils.getRealPixel2(10));
            addView(mName,rl_lp);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A name row with no user id does nothing when clicked.
                    if(mId != null)
                        openUserZone(mId);
                }
            });
        }

        private TextView mName;
        private String mId;

        public void setUserId(String id) {
            mId = id;
        }

        public void setName(String name) {
            // Falls back to the user id when the nickname is null or empty. setUserId must be
            // called first, or the fallback shows a stale or null id.
            mName.setText(TextUtils.isEmpty(name) ? mId : name );
        }
    }

    private String name;
    private long time;

    /**
     * A message row with the avatar on the right, a white-text bubble and a send-progress
     * indicator. On failure it offers resend or delete.
     */
    private class TypeRightText extends RelativeLayout implements BaseAction {

        public TypeRightText(Context context) {
            super(context);
            initView(context);
        }

        private TimeView mTimeView;
        private RelativeLayout mContent;
        private IconView mIconView;
        private NameView mNameView;
        private TextView mText;
        private GifItem mGif;
        private MessageProgress mProgress;
        private MQTTChatMsg mMQTTChatMsg;
        private GroupChatUser mGroupChatUser;
        float xoff;
        float yoff;
        private void initView(Context context) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = Utils.getRealPixel2(50);
            mTimeView = new TimeView(context);
            // Both row types reuse the same ids. They only need to be unique within one row,
            // because RelativeLayout rules resolve among siblings. Each setId must come before any
            // getId() used in a rule, or the rule points at no view.
            mTimeView.setId(R.id.chatpage_timeview);
            // Stays hidden until dispalyTime(true) is called. The content below is still anchored
            // to it.
            mTimeView.setVisibility(View.GONE);
            addView(mTimeView,params);

            LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            params1.topMargin = Utils.getRealPixel2(26);
            params1.addRule(RelativeLayout.BELOW,mTimeView.getId());

            mContent = new RelativeLayout(context);
            mContent.setId(R.id.chatpage_content);
            addView(mContent,params1);

            // An 80x80 avatar pinned to the right edge. The name, bubble and progress are laid out
            // leftwards from it.
            LayoutParams params2 = new LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(80));
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params2.rightMargin = Utils.getRealPixel2(20);
            mIconView = new IconView(context);
            mIconView.setId(R.id.chatpage_icon);
            mContent.addView(mIconView,params2);

            LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params3.addRule(RelativeLayout.LEFT_OF,mIconView.getId());
            params3.rightMargin = Utils.getRealPixel2(30);
            mNameView = new NameView(context);
            mNameView.setId(R.id.chatpage_nickname);
            mContent.addView(mNameView,params3);

            FrameLayout contantContainer = new FrameLayout(context);
            contantContainer.setId(R.id.chatpage_contantcontainer);
            LayoutParams params4 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params4.addRule(RelativeLayout.LEFT_OF,mIconView.getId());
            params4.addRule(RelativeLayout.BELOW,mNameView.getId());
            params4.rightMargin = Utils.getRealPixel2(20);
            mContent.addView(contantContainer,params4);


            // Gif and text share one container with the same right gravity, so whichever is
            // visible sits against the avatar.
            mGif = new GifItem(context);
            mGif.setVisibility(View.GONE);
            FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(Utils.getRealPixel(250), Utils.getRealPixel(250));
            fl_lp.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            contantContainer.addView(mGif,fl_lp);

            FrameLayout.LayoutParams fl_lp1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            fl_lp1.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            mText = new TextView(context);
            mText.setTextColor(0xffffffff);
            // Caps the bubble width so long messages wrap.
            mText.setMaxWidth(Utils.getRealPixel(470));
            mText.setGravity(Gravity.CENTER_VERTICAL);
            mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            mText.setBackgroundResource(R.drawable.chat_r_balloom);
            mText.setOnClickListener(this);
            contantContainer.addView(mText,fl_lp1);

            LayoutParams params5 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            // The progress indicator sits left of the bubble, which is why the container needs the
            // id set above.
            params5.addRule(RelativeLayout.LEFT_OF,contantContainer.getId());
            params5.addRule(RelativeLayout.CENTER_VERTICAL);
            params5.rightMargin = Utils.getRealPixel2(10);
            mProgress = new MessageProgress(context);
            mContent.addView(mProgress,params5);


            // Tapping the failure indicator offers resend or delete for the message bound to this
            // row.
            mProgress.setOnFailClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final BottomDialogPage page = new BottomDialogPage(getContext());
                    page.addCustomBtn("重发", false, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Close the dialog first, then switch back to the sending indicator,
                            // so the row does not keep showing the failure while resendMsg runs.
                            page.onBack();
                            mProgress.onProgress();
                            resendMsg(mMQTTChatMsg);
                        }
                    });
                    page.addCustomBtn("删除", true, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            page.onBack();
                            deleteChatMsg(mMQTTChatMsg);
                        }
                    });
                    XAlien.main.popupPage(page);
                }
            });

            mGif.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    final BottomDialogPage page = new BottomDialogPage(getContext());
                    page.addCustomBtn("删除", true, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            page.onBack();
                            deleteChatMsg(mMQTTChatMsg);
                        }
                    });
                    XAlien.main.popupPage(page);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            mText.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    final BottomDialogPage page = new BottomDialogPage(getContext());
                    page.addCustomBtn("复制", false, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            page.onBack();
                            // The clipboard service returns android.content.ClipboardManager,
                            // which extends this older android.text class, so the cast holds.
                            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(mText.getText());
                        }
                    });
                    page.addCustomBtn("删除", true, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
        public void onClick(View view) {

        }

        @Override
        public void setName(String name) {
            mNameView.setName(name);
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            // owntype 2 picks the receiver's badge flag and every other value picks the client's.
            // mMQTTChatMsg must be set before setIcon, or the client flag is always used.
            if(mMQTTChatMsg != null && mMQTTChatMsg.owntype == 2) {
                mIconView.setKolVisibility(isReceiverKol?View.VISIBLE:View.GONE);
            } else {
                mIconView.setKolVisibility(isClientKol?View.VISIBLE:View.GONE);
            }
            mIconView.setImageBitmap(bitmap);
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
        public void dispalyTime(boolean b) {
            mTimeView.setVisibility(b? View.VISIBLE : View.GONE);
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg mqttChatMsg) {
            mMQTTChatMsg = mqttChatMsg;
            // A null message is stored, but the views keep whatever the previous bind set.
            if(mqttChatMsg != null) {
                // Right-hand rows always get the local client's id on the avatar, whatever the
                // message's sender field holds.
                mIconView.setUserId(mClientID);
                SmileyParser smileyParser = new SmileyParser(getContext());
                // getGifResId returns 0 when the text maps to no gif. Then only the text bubble is
                // shown; otherwise only the gif is shown, never both.
                int gifResurce = smileyParser.getGifResId(mqttChatMsg.txt_content);
                if(gifResurce == 0) {
                    mText.setVisibility(View.VISIBLE);
                    mText.setText(mqttChatMsg.txt_content);
                    // The white foreground matches the white bubble text. "#00ffffff" has alpha
                    // 00, so the span background is fully transparent.
                    ClickSpanBuilder.getInstance().setIsEmoji(true).setForeColor("#ffffffff").setBackColor("#00ffffff").build(mText).setonClickListener(mOnSomethingClickListener);
                    mGif.setVisibility(View.GONE);
                } else {
                    mText.setVisibility(View.GONE);
                    mGif.setImageResource(gifResurce);
                    mGif.setVisibility(View.VISIBLE);
                }

                // The time is set even while the time view is hidden; dispalyTime alone decides
                // whether it shows.
                mTimeView.setTime(mqttChatMsg.time);
            }
        }

        @Override
        public void setMessageState(MessageState state) {
            // Only SEND_FAIL and SENDING change the indicator. LOAD_FAIL and LOADING are treated
            // like NORMAL and hide it.
            if(state == MessageState.NORMAL) {
                mProgress.hide();
            } else if (state == MessageState.SEND_FAIL) {
                mProgress.onFail();
            } else if (state == MessageState.SENDING) {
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
     * A message row with the avatar on the left and a black-text bubble. It has no send state.
     */
    private class TypeLeftText extends RelativeLayout implements BaseAction {

        public TypeLeftText(Context context) {
            super(context);
            initView(context);
        }

        private TimeView mTimeView;
        private RelativeLayout mContent;
        private IconView mIconView;
        private NameView mNameView;
        private TextView mText;
        private GifItem mGif;
        private MQTTChatMsg mMQTTChatMsg;
        private GroupChatUser mGroupChatUser;
        float xoff;
        float yoff;

        private void initView(Context context) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = Utils.getRealPixel2(50);
            mTimeView = new TimeView(context);
            mTimeView.setId(R.id.chatpage_timeview);
            mTimeView.setVisibility(View.GONE);
            addView(mTimeView,params);

            LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            params1.topMargin = Utils.getRealPixel2(26);
            params1.addRule(RelativeLayout.BELOW,mTimeView.getId());

            mContent = new RelativeLayout(context);
            mContent.setId(R.id.chatpage_content);
            addView(mContent,params1);

            // No alignment rule, so the avatar sits at the top-left of the content area.
            LayoutParams params2 = new LayoutParams(Utils.getRealPixel2(80), Utils.getRealPixel2(80));
            params2.leftMargin = Utils.getRealPixel2(20);
            mIconView = new IconView(context);
            mIconView.setId(R.id.chatpage_icon);
            mContent.addView(mIconView,params2);

            LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params3.addRule(RelativeLayout.RIGHT_OF,mIconView.getId());
            params3.leftMargin = Utils.getRealPixel2(30);
            mNameView = new NameView(context);
            mNameView.setId(R.id.chatpage_nickname);
            mContent.addView(mNameView,params3);

            // A RelativeLayout here, unlike the right-hand FrameLayout, so its children use
            // RelativeLayout params and rules.
            RelativeLayout contantContainer = new RelativeLayout(context);
            contantContainer.setId(R.id.chatpage_contantcontainer);
            LayoutParams params4 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params4.addRule(RelativeLayout.CENTER_VERTICAL);
            params4.addRule(RelativeLayout.RIGHT_OF,mIconView.getId());
            params4.addRule(RelativeLayout.BELOW,mNameView.getId());
            params4.leftMargin = Utils.getRealPixel2(20);
            mContent.addView(contantContainer,params4);


            mGif = new GifItem(context);
            mGif.setVisibility(View.GONE);
            LayoutParams params5 = new LayoutParams(Utils.getRealPixel(250), Utils.getRealPixel(250));
            params5.addRule(RelativeLayout.CENTER_VERTICAL);
            params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            contantContainer.addView(mGif,params5);

            LayoutParams params6 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params6.addRule(RelativeLayout.CENTER_VERTICAL);
            params6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mText = new TextView(context);
            mText.setTextColor(0xff000000);
            mText.setMaxWidth(Utils.getRealPixel(470));
            mText.setGravity(Gravity.CENTER_VERTICAL);
            mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            mText.setBackgroundResource(R.drawable.chat_l_balloom);
            mText.setOnClickListener(this);

            contantContainer.addView(mText,params6);

            mGif.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    final BottomDialogPage page = new BottomDialogPage(getContext());
                    page.addCustomBtn("删除", true, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
                public boolean onLongClick(View view) {
                    final BottomDialogPage page = new BottomDialogPage(getContext());
                    page.addCustomBtn("复制", false, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            page.onBack();
                            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(mText.getText());
                        }
                    });
                    page.addCustomBtn("删除", true, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
        public void onClick(View view) {

        }

        @Override
        public void setName(String name) {
            mNameView.setName(name);
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            // Same badge rule as the right-hand row: set the message before the icon.
            if(mMQTTChatMsg != null && mMQTTChatMsg.owntype == 2) {
                mIconView.setKolVisibility(isReceiverKol?View.VISIBLE:View.GONE);
            } else {
                mIconView.setKolVisibility(isClientKol ?View.VISIBLE:View.GONE);
            }
            mIconView.setImageBitmap(bitmap);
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
        public void dispalyTime(boolean b) {
            mTimeView.setVisibility(b? View.VISIBLE : View.GONE);
        }

        @Override
        public void setMqttChatMsg(MQTTChatMsg mqttChatMsg) {
            mMQTTChatMsg = mqttChatMsg;
            if(mqttChatMsg != null) {
                // Left-hand rows take the avatar id from the message's sender.
                mIconView.setUserId(mqttChatMsg.sender);
                SmileyParser smileyParser = new SmileyParser(getContext());
                int gifResurce = smileyParser.getGifResId(mqttChatMsg.txt_content);
                if(gifResurce == 0) {
                    mText.setVisibility(View.VISIBLE);
                    mText.setText(mqttChatMsg.txt_content);
                    ClickSpanBuilder.getInstance().setIsEmoji(true).build(mText).setonClickListener(mOnSomethingClickListener);
                    mGif.setVisibility(View.GONE);
                } else {
                    mText.setVisibility(View.GONE);
                    mGif.setImageResource(gifResurce);
                    mGif.setVisibility(View.VISIBLE);
                }
                mTimeView.setTime(mqttChatMsg.time);
            }
        }

        /**
         * Left-hand rows have no progress view, so every state is ignored.
         */
        @Override
        public void setMessageState(MessageState state) {

        }

        @Override
        public MQTTChatMsg getItemInfo() {
            return mMQTTChatMsg;
        }


    }

}

/*
 * Declares the per-instance state of ChatPage, a BasePage subclass: chat message lists, a
 * string-to-string progress map, listener slots for MQTT messages, connection, pull-to-refresh,
 * file loading and sending, audio recording and playback objects, and references to the widgets of
 * the top bar, message list and bottom input bar. Only the constants, a delete-key event, the
 * image size bounds, isDown and the shield text get values here. Every other field starts at
 * Java's default of null, false or zero until assigned.
 */
package com.gardenix.common.chatpage;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.gardenix.audio.AudioRecordHandler;
import com.gardenix.audio.SpeexPlayer;
import com.gardenix.common.friendbytag.MPhotoPickerPage;
import com.gardenix.common.friendpage.OnSmileyItemChooseListener;
import com.gardenix.common.gifview.GifLoader;
import com.gardenix.common.mqtt_v2.MQTTChat;
import com.gardenix.common.mqtt_v2.MQTTConnection;
import com.gardenix.common.mqtt_v2.entity.MQTTChatMsg;
import com.gardenix.common.mqtt_v2.utils.Recorder;
import com.gardenix.common.photopicker.ImageStore;
import com.gardenix.ctrls.ImageButton;
import com.gardenix.ctrls.RecordView;
import com.gardenix.framework.BasePage;
import com.gardenix.framework.Event;
import com.gardenix.utils.dn.DnImg;
import java.util.ArrayList;
import java.util.HashMap;

public class ChatPage extends BasePage {
    private static final String TAG = "ChatPage";
    private static final int CHANGE_ANIM_BG = 1;
    private static final int CAMERA_REQUEST_CODE = 99;

    /**
     * TYPE_COPY and TYPE_PASTE are the codes 1 and 2. They are paired by name with TITLE_COPY and
     * TITLE_PASTE, the Chinese labels for copy and paste. Because the codes are distinct, one int
     * can tell the two actions apart.
     */
    private static final int TYPE_COPY = 1;
    private static final int TYPE_PASTE = 2;
    private static final String TITLE_COPY = "复制";
    private static final String TITLE_PASTE = "粘贴";

    private String mReceiverID;
    private String mReceiverIconURL;
    private String name;
    private String mClientID;
    private String mClientIconURL;
    private Bitmap defaultPic;

    private ArrayList<MQTTChatMsg> chatDataList;
    private ArrayList<MQTTChatMsg> imagesList;
    private HashMap<String, String> mImageProgress;

    private boolean replyTongji;
    private boolean openTongji;

    /**
     * A single ACTION_DOWN event for the delete key, built once when the page is constructed and
     * kept final so the same instance can be reused. The two-argument KeyEvent constructor sets
     * only the action and the key code.
     */
    private final KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
    private PopupWindow mPopupWindow;
    private CharSequence mcopyCotent;
    private int current_type;
    /**
     * Having no access modifier, firstStart is package-private, so other classes in
     * com.gardenix.common.chatpage can read and set it, unlike the private fields around it.
     */
    boolean firstStart;

    private MQTTChat.OnReceiveListener mOnReceiveListener;
    private ImageStore.ImageInfo[] mImgs;

    private PullToRefreshListView.PullToRefreshListener mPullToRefreshListener;
    private PullToRefreshListView.ScrollListener mOnScrollListener;
    private MQTTConnection.ConnectListener mConnectListener;
    private UserInfoLoader.NetAccessListener mNetAccessListener;
    private View.OnClickListener mOnClickListener;

    private boolean isStop;
    private ArrayList<String> displayTimeList;
    /**
     * Image bounds: both axes share a maximum of 282 and a minimum of 100. The allowed range is
     * therefore square, and on each side the largest size is 2.82 times the smallest. As final
     * fields with constant values, they are the same for every page.
     */
    private final int imageMaxWidth = 282;
    private final int imageMinWidth = 100;
    private final int imageMaxHeight = 282;
    private final int imageMinHeight = 100;

    private MessageManager.LoadFileListener mloadFileListener;
    private FileLoader mFileLoader;


    private MessageManager.SendMsgListener mSendMsgListener;
    private int historyMsgSize;
    private HandlerHelper mhandler;

    private ChatAdapter mChatAdapter;

    private int historyIndex;
    private boolean isTooShort;

    /**
     * The explicit false matches Java's default for boolean fields, so isDown starts in the same
     * state as mCancelRecord and the other uninitialized flags.
     */
    private boolean isDown = false;



    private boolean mCancelRecord;
    private float down_y;

    private MQTTChatMsg mRecordingChatMsg;
    //录音
    private Recorder mRecorder;
    private String mRecordPath;
    private AudioRecordHandler.OnRecordListener mRecordListener;
    private SpeexPlayer mSoundPlayer;
    private FileLoader.LoadSoundFinishListener mLoadSoundFinishListener;
    private RecordView mRecordView;
    private boolean noPermission;

    private boolean KeyboardOnshow;//键盘是否显示
    private boolean onGetHistory;//正在拉取历史消息
    private boolean hasUnRead;
    private boolean pullAll;//已拉取全部

    private String mImageCachePath;
    private Bitmap mClientIcon;
    private Bitmap mReceiverIcon;
    private String NET_HEAD;
    private boolean isBlackUser;

    private int pullToRefreshSize;

    private boolean mTimeOut;
    private Dialog mNotificationDialog;
    private LinearLayout mTimeoutToast;

    private InputMethodManager imm;

    private boolean scrollToBtm;
    private boolean registerListener;
    private long intervalTime;
    private boolean historyFromServer;

    private ImageView mBackBtn;
    private ImageView mMoreBtn;
    private ImageView mTopMoreBtn;
    private PullToRefreshListView mListview;
    private TextView mSendBtn;
    private TextView mReceiverIDTv;

    /**
     * The only non-constant String given a starting value. It holds the Chinese word for
     * blacklisting until it is reassigned.
     */
    private String shieldToastText = "拉黑";

    private ImageButton mRecordKeyboardBtn;
    private ImageButton mEmojibtn;
    private EditText mEditText;
    private ImageButton mEmojiChangeKeyboardbtn;
    private ImageButton mRecordChangeBtn;
    private ImageButton mMoreCancelBtn;
    private NotificationListDialog NotificationDialogContentView;
    private RelativeLayout mBtmBarContent;
    private LinearLayout mInputTextBar;//输入框的父布局
    private EmotIconPage mEmojiPage;
    private RelativeLayout mTopBar;
    private ChooseMoreList mChooseMoreBar;
    private MPhotoPickerPage mPhotoPickerPage;

    private FrameLayout mReportDialog;

    private View.OnClickListener mPopupwindowClicklistener;

    private TextWatcher mTextWatcher;

    private OnSmileyItemChooseListener mEmojiOnItemChooseListener;
    private OnSmileyItemChooseListener mGifOnItemChooseListener;
    private ChooseMoreList.OnItemChooseListener mOnItemChooseListener;
    private MPhotoPickerPage.OnChooseImageListener mChooseListener;
    private Event.OnEventListener mOnEventListener;

    private RelativeLayout mBtmContent;
    private RelativeLayout mBtmBarBlackUserShroud;

    private MemoryCache memoryCache;

    private DnImg mDnImg;

    private TextView shieldBtn;
    /**
     * mShielded starts false, like every boolean here without an initializer, and shieldBtn stays
     * null until it is assigned.
     */
    private boolean mShielded;
    private GifLoader mGifLoader;

}

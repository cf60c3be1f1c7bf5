package com.velrivex.common.circlechat;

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
import com.velrivex.common.chatpage.ChooseMoreList;
import com.velrivex.common.chatpage.EmotIconPage;
import com.velrivex.common.chatpage.FileLoader;
import com.velrivex.common.chatpage.HandlerHelper;
import com.velrivex.common.chatpage.MemoryCache;
import com.velrivex.common.chatpage.MessageManager;
import com.velrivex.common.chatpage.PullToRefreshListView;
import com.velrivex.common.chatpage.UserInfoLoader;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendpage.OnSmileyItemChooseListener;
import com.velrivex.common.friendpage.OnSomethingClickListener;
import com.velrivex.common.gifview.GifLoader;
import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.mqtt_v2.MQTTConnection;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.common.mqtt_v2.entity.MQTTChatUser;
import com.velrivex.common.mqtt_v2.utils.Recorder;
import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.RecordView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.dn.DnImg;
import com.gardenix.audio.AudioRecordHandler;
import com.gardenix.audio.SpeexPlayer;
import java.util.ArrayList;
import java.util.HashMap;

public class CircleChatPage extends BasePage{
    private static final String TAG = "ChatPage";

    /**
     * CHANGE_ANIM_BG has the same value 1 as TYPE_COPY, so the two cannot be told apart if they
     * ever reach the same switch or handler.
     */
    private static final int CHANGE_ANIM_BG = 1;
    private static final String TITLE_COPY = "复制";
    private static final String TITLE_PASTE = "粘贴";
    /**
     * Copy and paste are told apart only by these two values, so any new type needs a value not
     * yet in use.
     */
    private static final int TYPE_COPY = 1;
    private static final int TYPE_PASTE = 2;

    /**
     * The request code must differ from every other code whose results reach the same handler, or
     * camera results cannot be told apart from the others.
     */
    private static final int CAMERA_REQUEST_CODE = 99;

    /**
     * These bounds are final, so every constructor must assign all four, and they cannot change
     * afterwards.
     */
    private final int imageMaxWidth;
    private final int imageMinWidth;
    private final int imageMaxHeight;
    private final int imageMinHeight;

    private String mGroupId;
    private String mClientID;
    private String mReceiverID;
    private String mRecordPath;
    private Bitmap mClientIcon;
    private Bitmap mReceiverIcon;
    private String mClientIconURL;
    private String mReceiverIconURL;
    private boolean mTimeOut;
    private boolean noPermission;
    private long time;

    private int offset;
    private int historyMsgSize;
    private int historyIndex;
    private int current_type;
    private boolean isReceiverKol;
    private boolean isClientKol;

    private boolean mCancelRecord;
    private boolean isTooShort;
    private AudioRecordHandler.OnRecordListener mRecordListener;
    private Recorder mRecorder;
    private MQTTChatMsg mRecordingChatMsg;

    private PullToRefreshListView mListview;
    private ChatAdapter mChatAdapter;
    private EmotIconPage mEmojiPage;
    private MPhotoPickerPage mPhotoPickerPage;
    private ChooseMoreList mChooseMoreBar;
    private RecordView mRecordView;
    private EditText mEditText;
    private TextView mSendBtn;
    private LinearLayout mInputTextBar;
    private ImageView mEmojibtn;
    private ImageView mEmojiChangeKeyboardbtn;
    private ImageView mRecordChangeBtn;
    private ImageView mRecordKeyboardBtn;
    private ImageView mMoreBtn;
    private ImageView mMoreCancelBtn;
    private TextView mReceiverIDTv;
    private TextView shieldBtn;

    private RelativeLayout mTopBar;
    private RelativeLayout mBtmContent;
    private RelativeLayout mBtmBarContent;
    private RelativeLayout mBtmBarBlackUserShroud;
    private LinearLayout mTimeoutToast;
    private FrameLayout mReportDialog;
    private InputMethodManager imm;
    private boolean KeyboardOnshow;
    private float down_y;

    private PopupWindow mPopupWindow;
    private CharSequence mcopyCotent;

    private ImageView mBackBtn;
    private ImageView mTopMoreBtn;

    private ImageStore.ImageInfo[] mImgs;

    private String name;
    private boolean isBlackUser;
    private boolean isStop;
    private boolean lockOnClick = false;
    private String shieldToastText = "拉黑";
    private boolean isDown = false;
    private boolean autoReceiveMsg = false;
    private boolean mShielded;

    private SpeexPlayer mSoundPlayer;
    private FileLoader mFileLoader;
    private HandlerHelper mhandler;
    private String NET_HEAD;
    private MemoryCache memoryCache;
    private String mImageCachePath;
    private Bitmap defaultPic;

    private boolean isGettingHistory;
    private boolean scrollToBtm;
    private boolean pullAll;
    private boolean hasUnRead;
    private boolean historyFromServer;
    private boolean registerListener;
    private long intervalTime;
    private ArrayList<String> displayTimeList;

    private ArrayList<MQTTChatMsg> chatDataList;
    private ArrayList<MQTTChatMsg> imagesList;
    private ArrayList<MQTTChatMsg> notifyQueen;
    /**
     * A HashMap holds one entry per key, so putting a second user under an existing key replaces
     * the first.
     */
    private HashMap<String, GroupChatUser> groupChatUserDatas;

    private HashMap<String, ImageProgressData> mImageProgress;

    /**
     * Field initializers run before any constructor body, so both loaders are non-null from the
     * start.
     */
    private DnImg mDnImg = new DnImg();
    private GifLoader mGifLoader;
    private ListViewImgLoader mListViewImgLoader = new ListViewImgLoader();

    CustomGenericDialog groupUnsubedDialog;

    /**
     * As a final field, this must be assigned exactly once in every constructor before it returns.
     */
    private final KeyEvent keyEventDown;

    private View.OnTouchListener mTouchListener;
    private Event.OnEventListener mEventListener;
    private OnSmileyItemChooseListener mEmojiOnItemChooseListener;
    private OnSmileyItemChooseListener mGifOnItemChooseListener;
    private MessageManager.SendMsgListener mSendMsgListener;
    private UserInfoLoader.NetAccessListener mNetAccessListener;
    private MQTTChat.OnReceiveListener mOnReceiveListener;
    private MQTTConnection.ConnectListener mConnectListener;
    private View.OnClickListener mPopupwindowClicklistener;
    private TextWatcher mTextWatcher;
    private PullToRefreshListView.ScrollListener mOnScrollListener;
    private PullToRefreshListView.PullToRefreshListener mPullToRefreshListener;
    private ChooseMoreList.OnItemChooseListener mOnItemChooseListener;
    private View.OnClickListener mOnClickListener;
    private MPhotoPickerPage.OnChooseImageListener mChooseListener;
    private MessageManager.LoadFileListener mloadFileListener;
    private Event.OnEventListener mOnEventListener;
    private FileLoader.LoadSoundFinishListener mLoadSoundFinishListener;
    private OnSomethingClickListener mOnSomethingClickListener;

    private boolean isStarted;
    private Runnable mShowRunnable;
    private boolean openTongji;
    private boolean replyTongji;
    boolean firstStart;

    /**
     * Being a non-static inner class, each instance keeps a reference to its enclosing page.
     * updatedFromServer starts false for every new entry.
     */
    private class GroupChatUser {
        MQTTChatUser mqttChatUser;
        boolean updatedFromServer = false;

    }

    /**
     * Both sizes start at 0. If a percentage is derived, multiply before dividing: 512 * 100 /
     * 2048 gives 25, but 512 / 2048 * 100 gives 0 in int arithmetic. The product stays within int
     * only while currentSize is below 21,474,837, and a totalSize of 0 throws ArithmeticException.
     */
    private class ImageProgressData {
        int totalSize;
        int currentSize;
    }
}

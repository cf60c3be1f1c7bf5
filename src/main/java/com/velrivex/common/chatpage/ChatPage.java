package com.velrivex.common.chatpage;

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
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendpage.OnSmileyItemChooseListener;
import com.velrivex.common.friendpage.OnSomethingClickListener;
import com.velrivex.common.gifview.GifLoader;
import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.mqtt_v2.MQTTConnection;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.common.mqtt_v2.utils.Recorder;
import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.ctrls.RecordView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.utils.dn.DnImg;
import com.gardenix.audio.AudioRecordHandler;
import com.gardenix.audio.SpeexPlayer;
import java.util.ArrayList;
import java.util.HashMap;

/*
 * Chat screen: holds its views, listeners, message lists and state flags.
 */
public class ChatPage extends BasePage {

	/**
	 * Menu labels for copying and pasting. TYPE_COPY and TYPE_PASTE give the matching numeric
	 * codes, 1 and 2, so each label and its code should be changed together.
	 */
	private static final String TITLE_COPY = "复制";
	private static final String TITLE_PASTE = "粘贴";

	private static final int TYPE_COPY = 1;
	private static final int TYPE_PASTE = 2;

	private static final String TAG = "ChatPage";
	private static final int CHANGE_ANIM_BG = 1;
	/**
	 * Request code for the camera result. It must stay different from any other request code this
	 * page uses, or one result could be handled as another.
	 */
	private static final int CAMERA_REQUEST_CODE = 99;

	private TextView mReceiverIDTv;
	private PullToRefreshListView mListview;
	private EditText mEditText;
	private TextView mSendBtn;
	private ImageView mEmojibtn;
	private ImageView mMoreBtn;
	private ImageView mBackBtn;

	private TextView shieldBtn;

	private ImageView mRecordChangeBtn;
	private ImageView mRecordKeyboardBtn;
	private ImageView mEmojiChangeKeyboardbtn;
	private ImageView mMoreCancelBtn;
	private ImageView mTopMoreBtn;
	private RecordView mRecordView;
	private LinearLayout mInputTextBar;
	private EmotIconPage mEmojiPage;
	private GifLoader mGifLoader;
	private ChatAdapter mChatAdapter;
	private ImageStore.ImageInfo[] mImgs;
	private ChooseMoreList mChooseMoreBar;
	private String mReceiverID;
	private String mReceiverIconURL;
	private String mClientID;
	private String mClientIconURL;
	private Bitmap mReceiverIcon;
	private Bitmap mClientIcon;

	private boolean lockOnClick = false;

	private FrameLayout mReportDialog;

	private String shieldToastText = "拉黑";

	private boolean isDown = false;

	/**
	 * Upload progress for one image. As a fraction it is currentSize / totalSize, but integer
	 * division turns 50 / 200 into 0, so cast to float first to get 0.25. Check that totalSize is
	 * not 0 before dividing.
	 */
	private class ImageProgressData{
		int currentSize;
		int totalSize;
	}

	private String mRecordPath;
	private Recorder mRecorder;
	private float down_y;
	private boolean mCancelRecord;
	private MQTTChatMsg mRecordingChatMsg;

	/**
	 * These bounds are final, so every constructor must assign each of them exactly once.
	 */
	private final int imageMaxWidth;
	private final int imageMinWidth;
	private final int imageMaxHeight;
	private final int imageMinHeight;

	private ArrayList<MQTTChatMsg> chatDataList;
	private SpeexPlayer mSoundPlayer;
	private String NET_HEAD;
	private MemoryCache memoryCache;

	private ArrayList<MQTTChatMsg> imagesList;
	private boolean isStop;
	private boolean isReceiverKol;
	private boolean isClientKol;
	private boolean scrollToBtm;
	private boolean registerListener;
	private long intervalTime;

	private ArrayList<String> displayTimeList;

	private Bitmap defaultPic;
	private View.OnTouchListener mTouchListener;
	private DnImg mDnImg;
	private PopupWindow mPopupWindow;
	/**
	 * Final, so it always refers to the same KeyEvent instance after construction.
	 */
	private final KeyEvent keyEventDown;
	private OnSmileyItemChooseListener mEmojiOnItemChooseListener;
	private OnSmileyItemChooseListener mGifOnItemChooseListener;
	private boolean mShielded;
	private MessageManager.SendMsgListener mSendMsgListener;
	private boolean mTimeOut;
	private boolean isTooShort;
	private UserInfoLoader.NetAccessListener mNetAccessListener;
	private int historyMsgSize;

	private RelativeLayout mBtmBarContent;
	private RelativeLayout mBtmBarBlackUserShroud;
	private RelativeLayout mBtmContent;
	private boolean isBlackUser;
	private InputMethodManager imm;

	private boolean hasUnRead;
	private FileLoader mFileLoader;
	private boolean noPermission;
	private MQTTChat.OnReceiveListener mOnReceiveListener;
	private MQTTConnection.ConnectListener mConnectListener;

	private View.OnClickListener mPopupwindowClicklistener;
	private MPhotoPickerPage mPhotoPickerPage;
	private TextWatcher mTextWatcher;
	private PullToRefreshListView.ScrollListener mOnScrollListener;
	private int pullToRefreshSize;
	private PullToRefreshListView.PullToRefreshListener mPullToRefreshListener;
	private int historyIndex;
	private boolean openTongji;
	private RelativeLayout mTopBar;
	private LinearLayout mTimeoutToast;
	private String mImageCachePath;
	private com.velrivex.common.chatpage.ChooseMoreList.OnItemChooseListener mOnItemChooseListener;
	private String name;
	private AudioRecordHandler.OnRecordListener mRecordListener;
	private HandlerHelper mhandler;
	private View.OnClickListener mOnClickListener;
	private MPhotoPickerPage.OnChooseImageListener mChooseListener;
	/**
	 * Progress entries keyed by a string. Putting a key that is already present replaces its
	 * earlier entry instead of adding a second one.
	 */
	private HashMap<String, ImageProgressData> mImageProgress;
	private boolean replyTongji;

	private boolean onGetHistory;
	private MessageManager.LoadFileListener mloadFileListener;
	private Event.OnEventListener mOnEventListener;
	private boolean pullAll;
	private boolean historyFromServer;

	private FileLoader.LoadSoundFinishListener mLoadSoundFinishListener;
	private boolean KeyboardOnshow;

	private OnSomethingClickListener mOnSomethingClickListener;
	private CharSequence mcopyCotent;
	private int current_type;

	/**
	 * Package-private and not initialised here, so it starts as false, like the other boolean
	 * flags in this class.
	 */
	boolean firstStart;
}

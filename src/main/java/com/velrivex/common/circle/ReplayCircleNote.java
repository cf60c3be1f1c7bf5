/*
 * Shows a post's reply list with an input bar: the page builds its views in code, loads replies
 * ten per page with getThreeReplayInfo, posts new replies with CreateReplyTask and removes them
 * with DeleteReplyTask. Loading starts from setParams, setPostInfo or setPara, which fill mInfo
 * and request page 1; setResult then appends to datas, the list shared with the adapter, and
 * advances curPageNum. Listeners, tasks and size callbacks coordinate through shared flags
 * (isThreeReply, isreplay, isrequest, isComment, emojing) and through mHandler, whose message
 * codes drive hint and highlight changes. Keyboard opening and closing is detected from layout
 * size changes rather than from input-method callbacks.
 */
package com.velrivex.common.circle;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.friendpage.OnSmileyItemChooseListener;
import com.velrivex.common.friendpage.SmileyView1;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.ctrls.CustomEditText;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;
import com.garnefen.circle.XAlien;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 回复帖子三条评论页面
 *
 */
public class ReplayCircleNote extends BasePage {

    /**
     * Equal to ViewGroup.LayoutParams.MATCH_PARENT (-1) and WRAP_CONTENT (-2), used as shorthand
     * in the layout params below.
     */
    public static final int MP = -1;
    public static final int WC = -2;

    private ReplayCircleNoteAdapter adapter;
    private PullupRefreshListview mListView;
    private DnImg dnImg;
    /**
     * Reply whose deletion is in flight; DeleteReplyTask.onPostExecute matches datas entries
     * against its post_id, so it must be set before the task is executed.
     */
    private CircleInfo.ReplayNoteInfo replyBeDel;
    private CustomEditText etInputCmt;
    private TextView tvTitle;
    private ImageView btnBack;
    private TextView btnComment;
    private ImageView btnEmoji;
    private LinearLayout mSmileyLayout;
    private SmileyView1 mEmoji;

    private RelativeLayout rlayout;
    private LinearLayout llayout;
    private LinearLayout llayout1;
    private LinearLayout llayout2;
    private LinearLayout llayout21;
    private LinearLayout llayout22;

    private TextView tvLine, tvLine1;

    /**
     * When true, sending targets curReplayNoteInfo.post_id as to_post_id; when false, the reply
     * goes to the thread itself. It is reset when the keyboard closes without the emoji panel
     * opening.
     */
    private boolean isThreeReply = false;

    /**
     * Content and note captured on long press, read later by the bottom dialog's copy, delete and
     * report buttons after the long-press callback has returned.
     */
    private String mCopyText;
    private CircleInfo.ReplayNoteInfo mCopyInfo;
    private CircleInfo.PostBaseInfo mInfo;
    /**
     * List item highlighted by the last long press; handler messages 8 to 10 and the dialog
     * buttons clear its highlight through adapter.changeBgColor.
     */
    private ReplayCircleNoteAdapter.ReplayCircleNoteItem currentView;
    /**
     * First height measured for the list container, taken as its height with the keyboard hidden;
     * later heights are compared against it to detect the keyboard closing.
     */
    private int listHight = 0;
    /**
     * True while the emoji panel is open or being opened, so the keyboard-close check keeps the
     * reply target; cleared when the page shrinks again or the panel is dismissed.
     */
    private boolean emojing = false;
    /**
     * 当前登陆用户id
     */
    private String mUserId = Configure.getLoginUid();
    /**
     * Next page to request; starts at 1, incremented by setResult after each non-empty page and
     * reset to 1 after a successful post.
     */
    private int curPageNum = 1;
    /**
     * Set when the page opens aimed at a specific reply; the first non-empty result switches to
     * reply mode and shows the reply hint once.
     */
    private boolean isreplay = false;
    /**
     * Set after a successful post so the next result replaces datas instead of being appended to
     * it.
     */
    private boolean isrequest = false;
    /**
     * Backing list handed to the adapter in initView; it is mutated on the UI thread in setResult
     * and DeleteReplyTask, each time followed by notifyDataSetChanged.
     */
    private List<CircleInfo.ReplayNoteInfo> datas = new ArrayList<CircleInfo.ReplayNoteInfo>();

    /**
     * True when opened to answer a specific comment; blocks pull-up loading and delays the first
     * result by 200 ms, after which getThreeReplayInfo clears it.
     */
    private boolean isComment = false;

    /**
     * Reusable delete key-down event fed to the edit text, so the emoji panel's delete button
     * removes text the same way the keyboard's delete key does.
     */
    private final KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);

    /**
     * Current reply target: set from a tapped item or built from params in setPara, and read by
     * handler message 1 and the send button.
     */
    private CircleInfo.ReplayNoteInfo curReplayNoteInfo;

    /**
     * Message codes: 1 sets the reply hint, 2 restores the default hint, 8 clears the highlight
     * and opens the web page, 9 clears it and toasts the String in msg.obj, 10 only clears it. It
     * also runs the delayed runnables below, on the looper of the thread that built the page.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Names of 9 or more characters are cut to their first 9 characters plus an
                // ellipsis (a 12-character name shows 9 characters and "…"); shorter names are
                // shown whole and followed by a colon.
                if (curReplayNoteInfo.re_user_name.length() > 8) {
                    String hintname = curReplayNoteInfo.re_user_name.substring(0, 9);
                    etInputCmt.setHint("回复" + hintname + "…");
                } else {
                    etInputCmt.setHint("回复" + curReplayNoteInfo.re_user_name + ":");
                }
            }
            if (msg.what == 2) {
                etInputCmt.setHint("请输入评论内容");
            }
            if (msg.what == 8) {// 跳转页面后
                adapter.changeBgColor(currentView, false);

                IPage page = PageLoader.loadPage(PageLoader.PAGE_WEB, getContext());
                AppContext.popup(page, true);
            }
            if (msg.what == 9) {
                adapter.changeBgColor(currentView, false);
                DialogUtils.showToast(getContext(), (String) msg.obj, 0, 0);
            }
            if (msg.what == 10) {
                adapter.changeBgColor(currentView, false);
            }
        }
    };

    /**
     * Image loader given to the emoji view in initEmojiData and closed in onClose.
     */
    private ListViewImgLoader mLoader = new ListViewImgLoader();

    public ReplayCircleNote(Context context) {
        super(context);
        // All three constructors run the same setup, so the page works the same whether built in
        // code or inflated.
        initialize(getContext());
    }

    public ReplayCircleNote(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(getContext());
    }

    public ReplayCircleNote(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(getContext());
    }

    /**
     * 初始化界面数据
     *
     * @param context 上下文
     */
    public void initialize(Context context) {
        // Order matters: initView creates the views that initListener attaches to, and
        // initEmojiData needs mEmoji to exist.
        setBackgroundColor(Color.WHITE);
        initView(context);
        initListener(context);
        initEmojiData();
    }

    /**
     * 初始化显示view
     *
     * @param context 上下文
     */
    @SuppressLint("InflateParams")
    private void initView(Context context) {

        // Builds a vertical tree: title bar, list container, divider, input row, and an emoji
        // panel that starts hidden; then binds the adapter to datas.
        LayoutInflater inflater = LayoutInflater.from(getContext());

        llayout = new LinearLayout(context);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, MP);
        llayout.setOrientation(LinearLayout.VERTICAL);
        llayout.setLayoutParams(p);

        rlayout = new RelativeLayout(context);
        rlayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(MP, WC);
        rlayout.setLayoutParams(p1);
        tvTitle = new TextView(context);
        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(MP, WC);
        tvTitle.setText("全部评论");
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvTitle.setTextColor(0xff666666);
        p2.addRule(RelativeLayout.CENTER_VERTICAL);
        tvTitle.setGravity(Gravity.CENTER);
        rlayout.addView(tvTitle, p2);

        btnBack = new ImageView(context);
        RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(WC, WC);
        p3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btnBack.setImageResource(R.drawable.framework_back_btn);
        rlayout.addView(btnBack, p3);
        llayout.addView(rlayout);

        // -----------------------------------------------部分1:listView 占满
        LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(MP, 0);
        // Zero height with weight 1 gives the list container whatever space the other rows leave,
        // so it shrinks when the keyboard or the emoji panel takes room and grows back when they
        // go.
        p11.weight = 1;
        llayout1 = new LinearLayout(context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                // The first height seen is stored as the full height that later sizes are compared
                // against.
                if (listHight == 0)
                    listHight = h;
                if (listHight > h) {
                }
                // 键盘收起、列表恢复原高度时重置回复状态
                if (h > oldh && h == listHight) {
                    if (TextUtils.isEmpty(etInputCmt.getText().toString())) {
                    }
                    if (!emojing) {
                        isThreeReply = false;
                        mHandler.sendEmptyMessage(2);
                    }
                }
            }
        };
        llayout1.setOrientation(LinearLayout.VERTICAL);
        llayout1.setLayoutParams(p11);

        LinearLayout.LayoutParams p12 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mListView = new PullupRefreshListview(context);
        // A transparent cache hint and selector with no divider leave row appearance to the items,
        // whose highlight is switched by adapter.changeBgColor.
        mListView.setCacheColorHint(0);
        ColorDrawable c = new ColorDrawable();
        c.setAlpha(0);
        mListView.setSelector(c);
        mListView.setDividerHeight(0);
        llayout1.addView(mListView, p12);
        llayout.addView(llayout1);

        tvLine1 = new TextView(context);
        LinearLayout.LayoutParams p13 = new LinearLayout.LayoutParams(MP, 1);
        tvLine1.setBackgroundColor(0xffcccccc);
        llayout.addView(tvLine1, p13);

        // ---------------------------------------------------------2
        llayout2 = new LinearLayout(context);
        LinearLayout.LayoutParams p14 = new LinearLayout.LayoutParams(MP, WC);
        llayout2.setGravity(Gravity.CENTER);
        llayout2.setBackgroundColor(0xfffafafa);
        llayout2.setOrientation(LinearLayout.HORIZONTAL);
        llayout.addView(llayout2, p14);

        // Fixed-height row aligned to the bottom, so the avatar stays level with the bottom of the
        // input as it grows to three lines.
        llayout22 = new LinearLayout(context);
        LinearLayout.LayoutParams p15 = new LinearLayout.LayoutParams(WC,
                Utils.getRealPixel(99));
        llayout22.setGravity(Gravity.BOTTOM);
        p15.gravity = Gravity.BOTTOM;
        llayout22.setOrientation(LinearLayout.HORIZONTAL);
        llayout2.addView(llayout22, p15);

        LinearLayout.LayoutParams p16 = new LinearLayout.LayoutParams(
                Utils.getRealPixel2(76),
                Utils.getRealPixel2(76));
        p16.leftMargin = Utils.getRealPixel2(30);
        p16.bottomMargin = Utils.getRealPixel2(10);
        final ImageView uIcon = new ImageView(context);
        uIcon.setBackgroundResource(R.drawable.notice_user_img_bg);
        llayout22.addView(uIcon, p16);

        dnImg = new DnImg();
        // Downloads the logged-in user's icon at 76 scaled pixels; on success the bitmap is made
        // round before being shown, and a null bitmap leaves the placeholder background.
        dnImg.dnImg(Configure.getUserIcon(),
                Utils.getRealPixel2(76),
                new DnImg.OnDnImgListener() {
                    @Override
                    public void onFinish(String url, String file, Bitmap bmp) {
                        if (bmp != null) {
                            // 由于显示空间是圆形,需要先对图片处理成圆形
                            Bitmap roundBmp = BitmapUtil.toRoundBitmap(bmp);
                            // 显示图片
                            uIcon.setImageBitmap(roundBmp);
                        }
                    }

                    @Override
                    public void onProgress(String url,
                                           int downloadedSize,
                                           int totalSize) {
                    }
                });


        LinearLayout.LayoutParams p17 = new LinearLayout.LayoutParams(0, WC);
        p17.gravity = Gravity.CENTER;
        // Zero width with weight 1 lets the input take all width between the avatar and the emoji
        // and send buttons.
        p17.weight = 1;

        // Inflated from a layout to get a CustomEditText with its context-menu hook; no parent is
        // passed, so p17 applies when it is added.
        etInputCmt = (CustomEditText) inflater.inflate(R.layout.custom_edittext,
                null);
        etInputCmt.setPadding(
                Utils.getRealPixel2(10),
                Utils.getRealPixel2(2),
                0,
                Utils.getRealPixel2(2));
        etInputCmt.setHint("请输入评论内容");
        etInputCmt.setMaxLines(3);
        llayout2.addView(etInputCmt, p17);

        // Same fixed height and bottom gravity as the avatar row, keeping the emoji and send
        // buttons level with the bottom of the input.
        llayout21 = new LinearLayout(context);
        LinearLayout.LayoutParams p18 = new LinearLayout.LayoutParams(WC,
                Utils.getRealPixel(99));
        p18.gravity = Gravity.BOTTOM;
        llayout21.setOrientation(LinearLayout.HORIZONTAL);
        llayout2.addView(llayout21, p18);

        btnEmoji = new ImageView(context);
        LinearLayout.LayoutParams p19 = new LinearLayout.LayoutParams(WC, WC);
        p19.gravity = Gravity.CENTER;
        btnEmoji.setImageResource(R.drawable.framework_emoji_icon_selector);
        llayout21.addView(btnEmoji, p19);

        btnComment = new TextView(context);
        LinearLayout.LayoutParams p110 = new LinearLayout.LayoutParams(WC, WC);
        p110.leftMargin = Utils.getRealPixel(10);
        p110.rightMargin = Utils.getRealPixel(20);
        // Half transparent while the input is empty; the text watcher switches it. This is visual
        // only, as the click handler checks the content itself.
        btnComment.setAlpha(0.5f);
        btnComment.setGravity(Gravity.CENTER);
        btnComment.setText("发送");
        btnComment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        btnComment.setTextColor(0xffffffff);
        btnComment.setBackgroundResource(R.drawable.chatpage_send_btn_bg);
        llayout21.addView(btnComment, p110);

        // emoji表情布局
        mSmileyLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(MP, WC);
        p4.topMargin = 5;
        mSmileyLayout.setVisibility(View.GONE);
        mSmileyLayout.setOrientation(LinearLayout.VERTICAL);
        mSmileyLayout.setLayoutParams(p4);
        llayout.addView(mSmileyLayout);
        // 线条
        tvLine = new TextView(context);
        LinearLayout.LayoutParams p111 = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(1));
        tvLine.setBackgroundColor(0xffe5e5e5);
        mSmileyLayout.addView(tvLine, p111);

        mEmoji = new SmileyView1(context);
        LinearLayout.LayoutParams p112 = new LinearLayout.LayoutParams(MP, MP);
        mSmileyLayout.addView(mEmoji, p112);
        // The whole tree is added to the page before the adapter is created over datas, the same
        // list later filled by setResult.
        this.addView(llayout);
        adapter = new ReplayCircleNoteAdapter(context, datas);
        mListView.setAdapter(adapter);
    }

    /**
     * 初始化界面监听
     *
     * @param context 上下文
     */
    private void initListener(final Context context) {
        // Tapping empty areas of the page hides the keyboard.
        llayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.hideInput((Activity) getContext());
            }
        });
        mListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {

            @Override
            public void onPullupRefresh() {
                // Pull-up loads curPageNum only when the list already has items and the page is
                // not in isComment mode; an empty list does nothing.
                if (datas.size() > 0) {
                    if (!isComment) {
                        new getThreeReplayInfo().execute(mInfo.topic_id
                                , String.valueOf(curPageNum));
                    }
                    mListView.isLoadingMore();
                }
            }
        });
        etInputCmt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Tapping the input closes the emoji panel and restores the emoji icon, so the
                // panel and the keyboard are not both shown.
                mSmileyLayout.setVisibility(View.GONE);
                btnEmoji.setImageResource(R.drawable.framework_emoji_icon_selector);
            }
        });

        etInputCmt.setOnTextContextMenuItemClickListener(new CustomEditText.OnTextContextMenuItemClickListener() {

            @Override
            public void onClick(int cid) {
                // The cursor position is read before the text is replaced. After a paste the whole
                // text is re-parsed so emoji codes render as images, and the cursor goes back to
                // the end of the pasted text.
                int afterPastelength = etInputCmt.getSelectionEnd();
                if (cid == android.R.id.paste && etInputCmt != null) {
                    etInputCmt.setText(new SmileyParser(getContext())
                            .replaceEmoji(etInputCmt.getText(), 34));
                    etInputCmt.setSelection(afterPastelength);
                }
            }
        });

        etInputCmt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etInputCmt.getText().length() > 0) {
                    btnComment.setAlpha(1f);
                } else {
                    btnComment.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnComment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sending needs mInfo. Empty trimmed text and input over 1000 characters (counted
                // before trimming, so 1001 is rejected) only show a toast.
                if (null != mInfo) {
                    String content = etInputCmt.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        DialogUtils.showShortToast(context, "请输入评论内容", 0, 0);
                    } else {
                        if (etInputCmt.getText().length() > 1000) {
                            DialogUtils.showToast(getContext(), "字数超过限制", 0, 0);
                        } else {
                            if (isThreeReply) {
                                // In reply mode the request is refused when the target's user_id
                                // equals the logged-in user's id; otherwise the target post_id is
                                // sent. Outside reply mode null is passed, so no to_post_id is
                                // added.
                                if (mUserId.equals(curReplayNoteInfo.user_id)) {
                                    DialogUtils.showToast(getContext(), "不能回复自己", 0, 0);
                                    return;
                                }
                                new CreateReplyTask().execute(mUserId, mInfo.topic_id,
                                        content, curReplayNoteInfo.post_id);
                            } else {
                                new CreateReplyTask().execute(mUserId, mInfo.topic_id,
                                        content, null);
                            }
                            // The emoji panel is closed, the input cleared and the keyboard hidden
                            // as soon as the request is dispatched, before its result arrives.
                            if (mSmileyLayout.getVisibility() == View.VISIBLE) {
                                emojing = false;
                                mSmileyLayout.setVisibility(View.GONE);
                                btnEmoji.setImageResource(R.drawable.framework_emoji_icon_selector);
                            }
                            etInputCmt.setText("");
                            Utils.hideInput(AppContext.activity());
                        }
                    }
                }
            }
        });
        adapter.setOnContentClickListener(new ReplayCircleNoteAdapter.OnContentClickListener() {

            @Override
            public void onClick(View v, CircleInfo.ReplayNoteInfo data) {
                // Tapping a reply clears any long-press highlight, makes that reply the target,
                // sets its hint through message 1, then focuses the input and opens the keyboard.
                adapter.changeBgColor(currentView, false);
                curReplayNoteInfo = data;
                isThreeReply = true;
                mHandler.sendEmptyMessage(1);
                InputMethodManager m = (InputMethodManager) etInputCmt.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                etInputCmt.requestFocus();
                m.showSoftInput(etInputCmt, 0);
            }
        });

        adapter.setOnReplyDelListener(new ReplayCircleNoteAdapter.OnReplyDelListener() {

            @Override
            public void onDelete(CircleInfo.ReplayNoteInfo info) {
                // Deleting needs a login; otherwise the login page opens. After confirmation
                // replyBeDel is set before the task starts, because the task's result handler
                // reads it.
                if (!Configure.isLogin()) {
                    XAlien.main.openLogin(getContext(), null);
                    return;
                } else {
                    DialogUtils.showCancelAlertDialog(getContext(), "",
                            "确定要删除此内容？",
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    replyBeDel = info;
                                    new DeleteReplyTask().execute(info.post_id);
                                }
                            });
                }
            }
        });

        adapter.setOnContentLongClickListener(new ReplayCircleNoteAdapter.OnContentLongClickListener() {

            @Override
            public void onLongClick(View v, CircleInfo.ReplayNoteInfo note_info) {
                // Long press highlights the item and stores its text and note for the bottom
                // dialog's buttons, which close the dialog and clear the highlight themselves.
                Utils.hideInput((Activity) getContext());
                currentView = (ReplayCircleNoteAdapter.ReplayCircleNoteItem) v;
                adapter.changeBgColor(currentView, true);
                mCopyText = note_info.re_content;
                mCopyInfo = note_info;
                Utils.hideInput(AppContext.activity());

                final BottomDialogPage page = new BottomDialogPage(getContext());
                page.addCustomBtn("复制内容", false, new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        AppContext.close(page);
                        ClipboardManager cmb = (ClipboardManager) getContext()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        // Only non-empty text is copied; message 10 then clears the highlight.
                        if (!TextUtils.isEmpty(mCopyText)) {
                            cmb.setText(mCopyText);
                        }
                        mHandler.sendEmptyMessage(10);
                    }
                });
                // The delete option is offered only when the note's is_del field equals "1".
                if ("1".equals(note_info.is_del)) {
                    page.addCustomBtn("删除内容", false, new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            AppContext.close(page);
                            adapter.changeBgColor(currentView, false);
                            DialogUtils.showCancelAlertDialog(getContext(), "",
                                    "确定要删除此内容？",
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Uses the note captured at long press, then clears mCopyInfo.
                                    replyBeDel = mCopyInfo;
                                    new DeleteReplyTask().execute(mCopyInfo.post_id);
                            mCopyInfo = null;
                        }
                    });
                        }
                    });
                }

                page.addCustomBtn("举报内容", false, new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        AppContext.close(page);
                        adapter.changeBgColor(currentView, false);
                        // Reports the long-pressed reply by its post_id under the
                        // "thread_comm_complain" key.
                        CirclePageModel.complain(mCopyInfo.post_id, "thread_comm_complain",
                                getContext());
                    }
                });

                // Gives the dialog a callback that clears the item highlight.
                page.callMethod("setReplayNoteGBlistener", new BottomDialogPage.ReplayCIrecleNoteBGListener() {
                    @Override
                    public void changeBG() {
                        adapter.changeBgColor(currentView, false);
                    }
                });
                AppContext.popup(page);
            }
        });

        btnEmoji.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the panel shows the keyboard after 150 ms; emojing stays true until
                // onSizeChanged sees the page shrink for the keyboard.
                if (emojing) {
                    mSmileyLayout.setVisibility(View.GONE);
                    btnEmoji.setImageResource(R.drawable.framework_emoji_icon_selector);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showInput(etInputCmt);
                        }
                    }, 150);
                } else {
                    // Opening hides the keyboard and sets emojing first, so the keyboard-close
                    // check in the list container keeps the reply target. The panel appears after
                    // 200 ms, giving the keyboard time to go down.
                    Utils.hideInput(AppContext.activity());
                    etInputCmt.requestFocus();
                    emojing = true;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btnEmoji.setImageResource(R.drawable.selector_framework_emoji_icon_choosed);
                            mSmileyLayout.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
            }
        });

        mEmoji.setOnEmojiChooseListener(new OnSmileyItemChooseListener() {

            @Override
            public void onItemChoose(EmojiInfo data) {
                // The chosen emoji is parsed into its image form and inserted at the cursor, not
                // appended.
                emojing = true;
                int index = etInputCmt.getSelectionStart();// 获取光标所在位置
                Editable editable = etInputCmt.getText();// 获取EditText的文字
                editable.insert(
                        index,
                        new SmileyParser(ReplayCircleNote.this
                                .getContext())
                                .replaceEmoji(data.resName,
                                        34));
            }

            @Override
            public void onClickDel() {
                // A delete key event is sent only when there is text, so an empty input gets no
                // key event.
                String msg = etInputCmt.getText().toString();
                if (msg != null && msg.length() > 0) {
                    etInputCmt.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
                }
            }
        });
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideInput(AppContext.activity());
                IPage page = ReplayCircleNote.this;
                AppContext.close(page);
            }
        });
        // Touching the list hides the keyboard. If the emoji panel is open, the touch closes it
        // and is consumed (returns true), so the list does not scroll or click on that touch.
        mListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideInput(AppContext.activity());
                if (mSmileyLayout.getVisibility() == View.VISIBLE) {
                    emojing = false;
                    btnEmoji.setImageResource(R.drawable.framework_emoji_icon_selector);
                    mSmileyLayout.setVisibility(View.GONE);
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * 初始化表情
     */
    private void initEmojiData() {
        // Builds a single emoji group that has only its bottom tab icon set, and passes it with
        // mLoader to the emoji view.
        PageDataInfo.SmileyInfo mData = new PageDataInfo.SmileyInfo();
        ArrayList<PageDataInfo.SmileyDatas> list = new ArrayList<PageDataInfo.SmileyDatas>();
        mData.SmileyInfos = list;
        PageDataInfo.SmileyDatas emoji0 = new PageDataInfo.SmileyDatas();
        emoji0.bottomIconId = R.drawable.chat_page_emoji_choose_btn;
        list.add(emoji0);
        mEmoji.setData(mData, mLoader);
    }

    private LayoutTransition smileyBarShowAnim() {
        // Builds a layout transition that runs a 300 ms animator on mSmileyLayout's "transitionY"
        // property, from 0 to 1, when a child disappears.
        LayoutTransition tran = new LayoutTransition();
        ObjectAnimator animator = ObjectAnimator.ofFloat(mSmileyLayout, "transitionY",
                0, 1);
        animator.setDuration(300);
        tran.setAnimator(LayoutTransition.DISAPPEARING, animator);
        return tran;
    }

    /**
     * 设置帖子内容
     *
     * @param info 当前帖子信息
     */
    public void setPostInfo(CircleInfo.PostBaseInfo info) {
        // A null info is ignored; otherwise page 1 of the thread's replies is requested.
        // curPageNum is not reset here.
        if (info != null) {
            mInfo = info;
            new getThreeReplayInfo().execute(info.topic_id, "1");
        }
    }

    @Override
    public void setParams(HashMap<String, String> values) {
        super.setParams(values);
        // A "send_user_id" key selects the answer-a-comment path through setPara; without it the
        // thread is opened normally.
        mInfo = new CircleInfo.PostBaseInfo();
        String thread_id = values.get("thread_id");
        if (values.containsKey("send_user_id")) {
            isComment = true;
            isreplay = true;
            String send_user_id = values.get("send_user_id");
            String userName = values.get("user_name");
            String post_id = values.get("post_id");
            mInfo.topic_id = thread_id;
            mInfo.post_id = post_id;
            mInfo.quan_id = "0";
            mInfo.username = userName;
            mInfo.send_user_id = send_user_id;
            setPara(mInfo);
        } else {
            mInfo.topic_id = thread_id;
            mInfo.post_id = "0";
            mInfo.quan_id = "0";
            // post_id is set to "0" just above, so this check passes and post_id ends up equal to
            // topic_id.
            if ("0".equals(mInfo.post_id)) {
                mInfo.post_id = mInfo.topic_id;
            }
            setPostInfo(mInfo);
        }
    }

    public void setPara(CircleInfo.PostBaseInfo info) {
        // Builds the reply target from the post info, focuses the input with the keyboard up, and
        // loads page 1 in isComment mode so the first result is delayed.
        if (info != null) {
            isComment = true;
            mInfo = info;
            isreplay = true;
            curReplayNoteInfo = new CircleInfo.ReplayNoteInfo();
            curReplayNoteInfo.user_id = info.send_user_id;
            curReplayNoteInfo.re_user_name = info.username;
            curReplayNoteInfo.post_id = info.post_id;
            curReplayNoteInfo.thread_id = info.topic_id;
            etInputCmt.requestFocus();
            Utils.showInput(etInputCmt);
            new getThreeReplayInfo().execute(info.topic_id, "1");
        }
    }

    /**
     * Expects params as user id, thread id, content, and target post id (or null); the request is
     * built from the last three.
     */
    public class CreateReplyTask extends AsyncTask<String, Void, PageDataInfo.ResultMessage> {

        @Override
        protected PageDataInfo.ResultMessage doInBackground(String... params) {
            JSONObject postObject = new JSONObject();
            try {
                postObject.put("thread_id", params[1]);
                postObject.put("content", params[2]);
                // to_post_id is added only for a non-empty target, so null or "" posts a reply to
                // the thread.
                if (!TextUtils.isEmpty(params[3])) {
                    postObject.put("to_post_id", params[3]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ServiceUtils.createReply(postObject);
        }

        @Override
        protected void onPostExecute(PageDataInfo.ResultMessage result) {
            // A null result means the request failed, and a non-zero code shows the server's
            // message. On success the stat is counted, isrequest is set and page 1 reloaded, so
            // the list is replaced by a fresh first page.
            if (result == null) {
                DialogUtils.showToast(getContext(), "操作失败,请检查网络！", 0, 0);
            } else {
                if (result.code != 0) {
                    DialogUtils.showToast(getContext(), result.msg, 0, 0);
                } else {
                    TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点评论_发表评论);
                    DialogUtils.showToast(getContext(), result.msg, 0, 1);
                    isrequest = true;
                    etInputCmt.setText("");
                    mSmileyLayout.setVisibility(View.GONE);
                    curPageNum = 1;
                    new getThreeReplayInfo().execute(mInfo.topic_id
                            , "" + curPageNum);
                    super.onPostExecute(result);
                }
            }
        }
    }

    public class DeleteReplyTask extends AsyncTask<String, Void, PageDataInfo.ResultMessage> {

        @Override
        protected PageDataInfo.ResultMessage doInBackground(String... params) {
            // params[0] is the post id of the reply to delete.
            JSONObject postObject = new JSONObject();
            try {
                postObject.put("post_id", params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ServiceUtils.deleteReply(postObject);
        }

        @Override
        protected void onPostExecute(PageDataInfo.ResultMessage result) {
            if (result == null) {
                DialogUtils.showToast(getContext(), "操作失败,请检查网络！", 0, 0);
            } else {
                if (result.code != 0) {
                    DialogUtils.showToast(getContext(), result.msg, 0, 0);
                } else {
                    // On success every datas entry with the deleted post_id is removed and the
                    // adapter is refreshed; nothing is reloaded from the server.
                    DialogUtils.showToast(getContext(), result.msg, 0, 1);
                    for (int i = 0; i < datas.size(); i++) {
                        if (datas.get(i).post_id.equals(replyBeDel.post_id)) {
                            datas.remove(datas.get(i));
                        }
                    }
                    adapter.notifyDataSetChanged();
                    super.onPostExecute(result);
                }
            }
        }
    }

    public class getThreeReplayInfo extends AsyncTask<String, Void, CircleInfo.ReplayNoteInfos> {

        @Override
        protected CircleInfo.ReplayNoteInfos doInBackground(String... params) {
            // params are the thread id and the page number as a string; the page size of 10
            // matches the under-10 end check in setResult.
            JSONObject postObject = new JSONObject();
            try {
                postObject.put("thread_id", params[0]);
                postObject.put("page", params[1]);
                postObject.put("page_size", 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ServiceUtils.getRepalyListInfo(postObject);
        }

        protected void onPostExecute(final CircleInfo.ReplayNoteInfos result) {
            // In isComment mode the first result is applied 200 ms later, after the keyboard
            // opened by setPara. The flag is cleared, so later pages apply at once.
            if (isComment) {
                Log.i("lwjTag", "result--->comment");
                isComment = false;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setResult(result);
                    }
                }, 200);
            } else {
                Log.i("lwjTag", "result--->CommentFalse");
                setResult(result);
            }
            super.onPostExecute(result);
        }
    }

    private void setResult(CircleInfo.ReplayNoteInfos result) {
        // A result code of 10001 hides the keyboard and covers the page with a DefaultReplayPage;
        // the rest of the result is still processed.
        if (result.code == 10001) {
            Utils.hideInput(AppContext.activity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MP, MP);
            DefaultReplayPage defaultReplayPage = new DefaultReplayPage(getContext());
            addView(defaultReplayPage, params);
        }
        mListView.refreshFinish();
        if (result.infos != null && result.infos.size() > 0) {
            // After a successful post the list restarts: datas is cleared, and more pages are
            // allowed before the new first page is added.
            if (isrequest) {
                mListView.setHasMore(true);
                isrequest = false;
                datas.clear();
            }
            curPageNum++;
            for (CircleInfo.ReplayNoteInfo info : result.infos) {
                datas.add(info);
            }
            adapter.notifyDataSetChanged();
            // When the page was opened for a specific reply, the first non-empty result turns on
            // reply mode and sets its hint, once.
            if (isreplay) {
                isreplay = false;
                isThreeReply = true;
                mHandler.sendEmptyMessage(1);
            }
            // A short page ends paging: 7 items still advance curPageNum but turn off pull-up. A
            // null or empty page does the same.
            if (result.infos.size() < 10) {
                mListView.setHasMore(false);
            }
        } else {
            mListView.setHasMore(false);
        }
    }

    @Override
    public Object callMethod(String method, Object... params) {
        return super.callMethod(method, params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The page shrinking while emojing is true means the keyboard came back after the panel
        // closed, so the flag is cleared.
        if (emojing && h < oldh) {
            emojing = false;
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onBack() {
        // Back first closes an open emoji panel and consumes the key; only then does it fall
        // through to the default back handling.
        Utils.hideInput(AppContext.activity());
        if (mSmileyLayout.getVisibility() == View.VISIBLE) {
            emojing = false;
            btnEmoji.setImageResource(R.drawable.framework_emoji_icon_selector);
            mSmileyLayout.setVisibility(View.GONE);
            return true;
        }
        return super.onBack();
    }

    @Override
    public void onStop() {
        // Stops the adapter's image loader when the page stops.
        adapter.closeLoader();
        super.onStop();
    }

    public void onClose() {
        // Releases the adapter's loader and the emoji view's loader, after hiding the keyboard.
        Utils.hideInput(AppContext.activity());
        if (adapter != null) {
            adapter.closeLoader();
        }
        if (mLoader != null) {
            mLoader.close();
        }
        super.onClose();
    }
}

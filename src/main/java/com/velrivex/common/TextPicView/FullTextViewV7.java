/*
 * A vertical RecyclerView editor that lays out a title row followed by interleaved text rows and
 * picture rows, with a bottom bar of keyboard, photo and camera buttons. Row 0 of the shared mData
 * list holds the title; later rows hold body text (type 0) or a picture path (type 1). The
 * RecycleAdapter renders that same list, so every change made here is followed by a notify or
 * merge call on it. The photo and camera buttons save the adapter's cursor into mCurIndex before
 * the host's listener runs, and insertPic, called later with the chosen images, uses that saved
 * cursor to place them. Adapter callbacks keep titleIsNull and contentIsNull current, and the
 * publish listener is told publishing is possible only when both are false.
 */
package com.velrivex.common.TextPicView;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with its own adapter as both focus listener and title-edit listener in initView, so
 * the adapter's focus, text and title events arrive on this view.
 */
public class FullTextViewV7 extends FullTextBaseView implements FullTextListener.OnEditListener, RecycleAdapter.OnTitleEditListener {

    Context mContext;
    /**
     * Backing list shared by reference with the adapter; index 0 is the title row and the rest are
     * body rows in display order.
     */
    ArrayList<MixItem> mData = new ArrayList<MixItem>();
    FullTextListener.OnBottomItemClickListener mBottomListener;
    LayoutInflater mInflate;
    RecycleAdapter mAdapter;
    RecyclerView mRecyclerView;
    ImageView inputBtn;
    ImageView photoBtn;
    ImageView cameraBtn;

    LinearLayoutManager mLLManager;
    LinearLayout.LayoutParams ll_lp;
    RelativeLayout.LayoutParams rl_lp;
    final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
    final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

    EditText lastFocusEdit;
    /**
     * Adapter index reported with the last focus change; -1 means no row is editable.
     */
    int curFocusInx;

    /**
     * Tracks what the input button last did rather than the real keyboard state, since only
     * afterShowInput and afterHideInput change it.
     */
    boolean isShowSoftKeyboard = false;

    //判断发表是否可用
    boolean titleIsNull = true;
    /**
     * Both start true, so publishing stays off until the adapter reports a title and some body
     * content.
     */
    boolean contentIsNull = true;
    FullTextListener.OnPublishIsAbleListener mPublishListener;

    RelativeLayout mBottomBar;
    /**
     * Cursor saved when photo or camera is tapped and read by insertPic; null or a negative
     * position makes insertPic add pictures just before the last row instead.
     */
    EditCursor mCurIndex;

    public static int mTouchIndex = -1;
    LinearLayout mListParent;

    public FullTextViewV7(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public FullTextViewV7(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        mInflate = LayoutInflater.from(this.mContext);
        // Inflated without a parent and then added with match-parent params, so this view's own
        // size decides the editor's size.
        View mContainer = mInflate.inflate(R.layout.fulltext_content, null);
        ll_lp = new LinearLayout.LayoutParams(MP, MP);
        addView(mContainer, ll_lp);
        mRecyclerView = (RecyclerView) mContainer.findViewById(R.id.recyclerview);
        mLLManager = new LinearLayoutManager(this.mContext);
        mLLManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLLManager);
        mAdapter = new RecycleAdapter(this.mContext, mData);
        mAdapter.setOnFocusListener(this);
        mAdapter.setOnTitleEditListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging clears both focused fields and the saved cursor, so pictures picked
                // after a scroll are appended rather than put at a cursor that may be off screen.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (lastFocusEdit != null) {
                        lastFocusEdit.clearFocus();
                    }
                    mAdapter.getLastFocusEdit().clearFocus();
                    mAdapter.mTouchItem = -1;
                    mCurIndex = null;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        inputBtn = (ImageView) mContainer.findViewById(R.id.inputbtn);
        inputBtn.setBackgroundResource(R.drawable.fulltext_input_up);
        inputBtn.setOnClickListener(mOnClickListener);
        inputBtn.setOnTouchListener(mTouchListener);
        photoBtn = (ImageView) mContainer.findViewById(R.id.photosbtn);
        photoBtn.setBackgroundResource(R.drawable.fulltext_photo);
        photoBtn.setOnClickListener(mOnClickListener);
        photoBtn.setOnTouchListener(mTouchListener);
        cameraBtn = (ImageView) mContainer.findViewById(R.id.camerabtn);
        cameraBtn.setBackgroundResource(R.drawable.fulltext_camera);
        cameraBtn.setOnClickListener(mOnClickListener);
        cameraBtn.setOnTouchListener(mTouchListener);
        initData();
        // Posted with a short delay because the title holder exists only after the RecyclerView's
        // first layout; before that the lookup at position 0 would find no holder.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecycleAdapter.HeadViewHolder holder = (RecycleAdapter.HeadViewHolder) mRecyclerView.findViewHolderForAdapterPosition(0);
                Utils.showInput(holder.titleText);
            }
        }, 10);
    }

    /**
     * Seeds two empty text rows: the title at index 0 and one body row at index 1 for the first
     * paragraph.
     */
    private void initData() {
        MixItem headitem = new MixItem();
        headitem.type = 0;
        headitem.text = "";
        mData.add(headitem);
        MixItem item = new MixItem();
        item.text = "";
        item.type = 0;
        mData.add(item);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setOnBottomItemClickListener(FullTextListener.OnBottomItemClickListener l) {
        mBottomListener = l;
    }

    @Override
    public void setOnPublishIsAbleListener(FullTextListener.OnPublishIsAbleListener l) {
        mPublishListener = l;
    }

    private void afterShowInput() {
        inputBtn.setBackgroundResource(R.drawable.fulltext_input_down);
        isShowSoftKeyboard = true;
    }

    private void afterHideInput() {
        inputBtn.setBackgroundResource(R.drawable.fulltext_input_up);
        isShowSoftKeyboard = false;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The input button toggles the keyboard; when opening it, it scrolls to the last row
            // and focuses the adapter's last focused field so typing resumes at the end.
            if (view == inputBtn) {
                if (mBottomListener != null) {
                    mBottomListener.clickinput();
                }
                if (isShowSoftKeyboard) {
                    Utils.hideInput((Activity) mContext);
                    afterHideInput();
                } else {
                    mRecyclerView.scrollToPosition(mData.size() - 1);
                    EditText et = mAdapter.getLastFocusEdit();
                    Utils.showInput(et);
                    afterShowInput();
                }
            } else if (view == photoBtn) {
                // The cursor is saved before the host opens its picker, because insertPic is
                // called later, when focus may already have moved.
                mCurIndex = mAdapter.getCursorPosition();
                if (mBottomListener != null) {
                    mBottomListener.clickphoto();
                }
                Utils.hideInput((Activity) mContext);
                afterHideInput();
            } else if (view == cameraBtn) {
                mCurIndex = mAdapter.getCursorPosition();
                if (mBottomListener != null) {
                    mBottomListener.clickcamera();
                }
                Utils.hideInput((Activity) mContext);
                afterHideInput();
            }
        }
    };

    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Dims a pressed button to half opacity and restores it on release, cancel or outside
            // touch; returning false lets the click listener still fire.
            final int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    v.setAlpha(1);
                    break;
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
            }
            return false;
        }
    };

    /**
     * Places the picked images relative to mCurIndex and adds empty or split text rows, so the
     * user can keep typing around the pictures.
     */
    @Override
    public void insertPic(ArrayList<String> imgs) {
        if (mCurIndex != null && mCurIndex.position >= 0) {
            if (mCurIndex.content.length() > 0) {
                int index = mCurIndex.cursorindex;
                //在光标位置后插入图片
                if (index == mCurIndex.content.length()) {
                    //如果光标位置文字的最后一行
                    if (mCurIndex.position == mData.size() - 1) {
                        // Cursor at the end of the last row: images are appended, then a fresh
                        // empty text row goes after them so there is somewhere to type below.
                        for (int i = 0; i < imgs.size(); i++) {
                            MixItem picItem = new MixItem();
                            picItem.type = 1;
                            picItem.src = imgs.get(i);
                            mData.add(picItem);
                        }
                        MixItem textItem = new MixItem();
                        textItem.type = 0;
                        textItem.text = "";
                        mData.add(textItem);
                    } else {
                        // Cursor at the end of a middle row: images are inserted right after that
                        // row, in picked order, before the rows that followed it.
                        for (int i = 0; i < imgs.size(); i++) {
                            MixItem picItem = new MixItem();
                            picItem.type = 1;
                            picItem.src = imgs.get(i);
                            mData.add(mCurIndex.position + 1 + i, picItem);
                        }
                    }
                } else {
                    if (index == 0) {
                        // Cursor at the start of the text: images go before the row, which shifts
                        // down unchanged.
                        for (int i = 0; i < imgs.size(); i++) {
                            MixItem picItem = new MixItem();
                            picItem.type = 1;
                            picItem.src = imgs.get(i);
                            mData.add(mCurIndex.position + i, picItem);
                        }
                    } else {
                        // Cursor mid-text splits the row, e.g. row 3 "hello" with cursor 2 and two
                        // images becomes row 3 "he", images at 4 and 5, and a new row 6 "llo".
                        mData.get(mCurIndex.position).text = mCurIndex.content.substring(0, index);
                        for (int i = 0; i < imgs.size(); i++) {
                            MixItem picItem = new MixItem();
                            picItem.type = 1;
                            picItem.src = imgs.get(i);
                            mData.add(mCurIndex.position + 1 + i, picItem);
                        }
                        MixItem textitem = new MixItem();
                        textitem.type = 0;
                        textitem.text = mCurIndex.content.subSequence(index, mCurIndex.content.length()).toString();
                        // Equal to position + 1 + imgs.size(), the slot just after the last
                        // inserted image.
                        mData.add(mCurIndex.position + 2 + imgs.size() - 1, textitem);
                    }
                }
            } else {
                // An empty row gets the images inserted before it, so the empty row remains below
                // them for further text.
                for (int i = 0; i < imgs.size(); i++) {
                    MixItem picItem = new MixItem();
                    picItem.type = 1;
                    picItem.src = imgs.get(i);
                    mData.add(mCurIndex.position + i, picItem);
                }
            }
            mAdapter.notifyDataSetChanged();
        } else {
            // mData.size() - 1 is re-read on each pass, so every image lands just above the last
            // row in picked order and the last row stays last.
            for (int i = 0; i < imgs.size(); i++) {
                MixItem picItem = new MixItem();
                picItem.type = 1;
                picItem.src = imgs.get(i);
                mData.add(mData.size() - 1, picItem);
            }
            mAdapter.notifyDataSetChanged();
        }
        // Any inserted picture counts as content, so publishing opens as soon as a title is
        // present.
        contentIsNull = false;
        if (!titleIsNull) {
            if (mPublishListener != null) {
                mPublishListener.canPublish(true);
            }
        }
    }

    private void removeFouces() {
        lastFocusEdit = null;
        curFocusInx = 0;
        setBottomBtn(false);
    }

    /**
     * Disabled buttons are dimmed to 0.3 so the user can see photo and camera need a focused
     * field.
     */
    private void setBottomBtn(boolean isable) {
        if (isable) {
            photoBtn.setEnabled(true);
            cameraBtn.setEnabled(true);
            photoBtn.setAlpha(1f);
            cameraBtn.setAlpha(1f);
        } else {
            photoBtn.setEnabled(false);
            cameraBtn.setEnabled(false);
            photoBtn.setAlpha(0.3f);
            cameraBtn.setAlpha(0.3f);
        }
    }

    /**
     * A non-null field enables the picture buttons. A null field means focus was lost; the body
     * content is then checked again.
     */
    @Override
    public void focusCallBack(EditText v, int index) {
        lastFocusEdit = v;
        curFocusInx = index;
        if (lastFocusEdit != null) {
            setBottomBtn(true);
        } else {
            // Only index -1 disables the buttons; a null field with any other index leaves them as
            // they were.
            if (index == -1) {
                setBottomBtn(false);
            }
            //判断发表是否可用
            if (mData.size() == 2) {
                // With exactly two rows, content is empty only if row 1 is text with nothing but
                // whitespace, e.g. "  " counts as empty but a single picture row does not.
                String text = mData.get(1).text;
                if (mData.get(1).type == 0 && text.trim().length() <= 0) {
                    contentIsNull = true;
                    if (mPublishListener != null) {
                        mPublishListener.canPublish(false);
                    }
                } else {
                    contentIsNull = false;
                    if (mPublishListener != null) {
                        if (!titleIsNull) {
                            mPublishListener.canPublish(true);
                        }
                    }
                }
            } else {
                // Three or more rows always count as content here, because an extra row exists
                // only after pictures were inserted or loaded.
                contentIsNull = false;
                if (mPublishListener != null) {
                    if (!titleIsNull) {
                        mPublishListener.canPublish(true);
                    }
                }
            }
        }
    }

    @Override
    public void release() {
        // Resource cleanup is left to the adapter, which owns the row views.
        mAdapter.releaseResource();
    }

    //=====如果有从草稿箱中取出图片，但图片无法加载出来，则不添加该图片===//
    boolean isFileNotFound = false;

    @Override
    public void setContentFromJson(String json) {
        // An empty string leaves the current rows unchanged.
        if (json.length() > 0) {
            try {
                JSONObject object = new JSONObject(json);
                if (object.has("title")) {
                    String title = object.getString("title");
                    MixItem item = new MixItem();
                    item.src = "";
                    item.text = title;
                    item.type = 0;
                    // The list is cleared only when a title key exists; a title row is then
                    // rebuilt as row 0 before the content rows are added after it.
                    mData.clear();
                    mData.add(item);
                    //判断发表是否可用
                    if (title.length() > 0) {
                        titleIsNull = false;
                    }
                }
                if (object.has("content")) {
                    // Any non-empty content array marks content present, even if all its pictures
                    // are later dropped as missing files.
                    JSONArray jsonArray = object.getJSONArray("content");
                    //判断发表是否可用
                    if (jsonArray.length() > 0) {
                        contentIsNull = false;
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        MixItem item = new MixItem();
                        item.src = jsonObject.getString("src");
                        item.text = jsonObject.getString("text");
                        item.type = jsonObject.getInt("type");
                        // Picture rows whose file no longer exists are skipped and flagged, so the
                        // adapter is asked to merge the remaining rows instead of a plain refresh.
                        if (item.type == 1) {
                            File file = new File(item.src);
                            if (file == null || !file.exists()) {
                                isFileNotFound = true;
                            } else {
                                mData.add(item);
                            }
                        } else {
                            mData.add(item);
                        }
                    }
                    // A trailing picture gets an empty text row after it, so there is always a
                    // place to type below the last image.
                    if (mData.get(mData.size() - 1).type == 1) {
                        MixItem item = new MixItem();
                        item.src = "";
                        item.text = "";
                        item.type = 0;
                        mData.add(item);
                    }
                }
                if (isFileNotFound) {
                    mAdapter.mergeUI();
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                // Publishing state is recomputed from both flags after a load, since a draft may
                // have only a title or only content.
                if (mPublishListener != null) {
                    if (contentIsNull || titleIsNull) {
                        mPublishListener.canPublish(false);
                    } else {
                        mPublishListener.canPublish(true);
                    }
                }

            } catch (JSONException e) {
                // A parse error or a missing src, text or type key stops the load; rows added
                // before the error stay in mData.
                e.printStackTrace();
            }
        }
    }

    /**
     * Produces {"title":..., "content":[{"src","text","type"},...]}, the shape setContentFromJson
     * reads back.
     */
    @Override
    public String getContentByJson() {
        if (mData != null && mData.size() > 0) {
            JSONObject jsonObject = new JSONObject();
            String titleText = mData.get(0).text;
            try {
                jsonObject.put("title", titleText);
                JSONArray jsonArray = new JSONArray();
                for (int i = 1; i < mData.size(); i++) {
                    // Rows with empty src and empty text are skipped, e.g. the trailing empty text
                    // row after pictures, so they do not reach the draft.
                    if (mData.get(i).src.length() > 0 || mData.get(i).text.length() > 0) {
                        JSONObject item = new JSONObject();
                        item.put("src", mData.get(i).src);
                        item.put("text", mData.get(i).text);
                        item.put("type", mData.get(i).type);
                        jsonArray.put(item);
                    }
                }
                jsonObject.put("content", jsonArray);
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached when the list is empty or JSON building fails.
        return null;
    }

    /**
     * Builds the same title and content JSON by hand, with string values appended as quoted JSON
     * strings.
     */
    public String getContentByJsonver1() {
        if (mData != null && mData.size() > 0) {
            StringBuilder builder = new StringBuilder();
            // Strings go through JSONObject.quote, so quotes and backslashes in the title, text or
            // path are escaped.
            builder.append("{\"title\":");
            builder.append(JSONObject.quote(mData.get(0).text));
            builder.append(",");
            builder.append("\"content\":[");
            for (int i = 1; i < mData.size(); i++) {
                if (mData.get(i).src.length() > 0 || mData.get(i).text.length() > 0) {
                    builder.append("{\"src\":");
                    builder.append(JSONObject.quote(mData.get(i).src));
                    builder.append(",");
                    builder.append("\"text\":");
                    builder.append(JSONObject.quote(mData.get(i).text));
                    builder.append(",");
                    builder.append("\"type\":");
                    builder.append(mData.get(i).type);
                    builder.append("}");
                    if (i < mData.size() - 1) {
                        // No comma after the last row, or after the second-to-last row when the
                        // last row is empty and will be skipped; e.g. rows [title, "hi", picture,
                        // ""] give "hi", then picture, with no trailing comma.
                        if (!(i == mData.size() - 2 && mData.get(mData.size() - 1).src.length() <= 0 && mData.get(mData.size() - 1).text.length() <= 0)) {
                            builder.append(",");
                        }
                    }
                }
            }
            builder.append("]}");
            return builder.toString();
        } else {
            return null;
        }
    }

    @Override
    public void clearContent() {
        // Resets to the two seeded empty rows and turns publishing off; the title and content
        // flags themselves are not changed here.
        mData.clear();
        initData();
        if (mPublishListener != null) {
            mPublishListener.canPublish(false);
        }
    }

    /**
     * Sets whether a title exists; publishing turns on only if content is already present, and
     * turns off whenever the title is empty.
     */
    @Override
    public void hastitle(boolean b) {
        if (b) {
            titleIsNull = false;
            if (!contentIsNull) {
                if (mPublishListener != null) {
                    mPublishListener.canPublish(true);
                }
            }
        } else {
            titleIsNull = true;
            if (mPublishListener != null) {
                mPublishListener.canPublish(false);
            }
        }
    }

    /**
     * Records whether body text exists; with text, publishing follows the title flag, and without
     * it publishing is turned off.
     */
    @Override
    public void textChange(boolean hastext) {
        if (hastext) {
            contentIsNull = false;
            if (!titleIsNull) {
                if (mPublishListener != null) {
                    mPublishListener.canPublish(true);
                }
            } else {
                if (mPublishListener != null) {
                    mPublishListener.canPublish(false);
                }
            }
        } else {
            contentIsNull = true;
            if (mPublishListener != null) {
                mPublishListener.canPublish(false);
            }
        }
    }

    /**
     * Collects the paths of picture rows in display order, skipping rows whose path is empty.
     */
    @Override
    public ArrayList<String> getPictureList() {
        ArrayList<String> temps = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).type == 1 && mData.get(i).src.length() > 0) {
                temps.add(mData.get(i).src);
            }
        }
        return temps;
    }
}

/*
 * Builds a post editor from a single-line title field above a list of mixed text and picture rows,
 * with a bottom bar holding keyboard, photo and camera buttons. The rows live in mData as MixItem
 * entries rendered by MyListAdapter, where type 0 is a text row and type 1 is a picture whose file
 * path is in src. A photo or camera click stores the adapter's cursor in mCurIndex, and a later
 * insertPic call splits or extends the rows around that stored cursor. The title watcher and the
 * adapter's focus and text callbacks keep titleIsNull and contentIsNull current and tell the
 * publish listener whether both are filled. Content is loaded from and saved to a JSON object with
 * a title string and a content array of src, text and type entries.
 */
package com.velrivex.common.TextPicView;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullTextView extends FullTextBaseView implements FullTextListener.OnEditListener {

    /**
     * Static, so every FullTextView shares it; it is set to the focused edit's selection start
     * whenever the list parent changes size.
     */
    public static int mTouchIndex = -1;

    LinearLayout mListParent;
    ListView mListView;
    LinearLayout mHeadView;
    View mFootView;
    RelativeLayout mBottomBar;
    ImageView inputBtn;
    ImageView photoBtn;
    ImageView cameraBtn;
    MyListAdapter mAdapter;
    Context mContext;
    final String TAG = "FullTextView";
    EditText mTitleEdit;
    final int MP = LayoutParams.MATCH_PARENT;
    final int WC = LayoutParams.WRAP_CONTENT;
    /**
     * Handed to the adapter in initView; the methods below edit it in place and then notify the
     * adapter, and initData keeps at least one text row in it.
     */
    ArrayList<MixItem> mData = new ArrayList<MixItem>();
    /**
     * Changed only by afterShowInput and afterHideInput, so it holds the last size-change or
     * button result rather than asking the input method.
     */
    boolean isShowSoftKeyboard = false;//是否弹出键盘
    /**
     * Both flags start true, and canPublish(true) is sent only when titleIsNull and contentIsNull
     * are both false.
     */
    boolean titleIsNull = true;
    boolean contentIsNull = true;

    FullTextListener.OnBottomItemClickListener mBottomListener;
    FullTextListener.OnPublishIsAbleListener mPublishListener;

    LinearLayout.LayoutParams ll_lp;
    RelativeLayout.LayoutParams rl_lp;
    AbsListView.LayoutParams al_lp;
    /**
     * The input button toggles the keyboard, while photo and camera first save the adapter's
     * cursor, then notify the listener and hide the keyboard.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == inputBtn) {
                if (mBottomListener != null) {
                    mBottomListener.clickinput();
                }
                if (isShowSoftKeyboard) {
                    Utils.hideInput((Activity) mContext);
                    afterHideInput();
                } else {
                    // The header view sits at list row 0, so mData.size() is the row of the last
                    // item; with 3 items, API 24 selects row 3 and other versions select row 2.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N){
                        mListView.setSelection(mData.size());
                    }else {
                        mListView.setSelection(mData.size() - 1);
                    }
                    EditText et = mAdapter.getLastFocusEdit();
                    Utils.showInput(et);
                    afterShowInput();
                }
            } else if (v == photoBtn) {
                // Saved before the listener runs and before the keyboard is hidden, so a later
                // insertPic works from the cursor as it was at the click.
                mCurIndex = mAdapter.getCursorPosition();
                if (mBottomListener != null)
                    mBottomListener.clickphoto();
                Utils.hideInput((Activity) mContext);
                afterHideInput();
            } else if (v == cameraBtn) {
                mCurIndex = mAdapter.getCursorPosition();
                if (mBottomListener != null)
                    mBottomListener.clickcamera();
                Utils.hideInput((Activity) mContext);
                afterHideInput();
            }
        }
    };


    public FullTextView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public FullTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public FullTextView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    /**
     * Builds, from top to bottom, a weighted list area, a 1px divider and a bottom bar; the list
     * gets a header holding the title and its underline, plus a spacer footer. It ends with one
     * empty text row, photo and camera disabled, and the keyboard requested for the title.
     */
    private void initView() {
        setOrientation(VERTICAL);
        // A shrinking height is treated as the keyboard opening and any other change as closing;
        // the first layout (oldh 0, h positive) therefore runs afterHideInput.
        mListParent = new LinearLayout(mContext) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);

                if (lastFocusEdit != null) {
                    mTouchIndex = lastFocusEdit.getSelectionStart();
                }

                if (oldh > h) {
                    afterShowInput();
                } else {
                    afterHideInput();
                }
            }
        };
        // Zero height with weight 1 lets the list take all space left over after the divider and
        // bottom bar.
        ll_lp = new LinearLayout.LayoutParams(MP, 0);
        ll_lp.weight = 1;
        addView(mListParent, ll_lp);

        mListView = new ListView(mContext);
        ll_lp = new LinearLayout.LayoutParams(MP, MP);
        mListParent.addView(mListView, ll_lp);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                // A drag or fling removes focus from both the view's and the adapter's last
                // focused edit and resets the adapter's touched row to -1.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
                    if (lastFocusEdit != null) {
                        lastFocusEdit.clearFocus();
                    }
                    mAdapter.getLastFocusEdit().clearFocus();
                    mAdapter.mTouchItem = -1;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

        mHeadView = new LinearLayout(mContext);
        mHeadView.setOrientation(VERTICAL);
        al_lp = new AbsListView.LayoutParams(MP, WC);
        mHeadView.setLayoutParams(al_lp);
        // The header and footer are added before setAdapter below, which older ListView versions
        // require.
        mListView.addHeaderView(mHeadView);

        ll_lp = new LinearLayout.LayoutParams(MP, WC);
        mTitleEdit = new EditText(mContext);
        mTitleEdit.setBackgroundResource(0);
        mTitleEdit.setHintTextColor(0xffb2b2b2);
        mTitleEdit.setTextColor(0xff333333);
        mTitleEdit.setHint("标题");
        mTitleEdit.setLineSpacing(Utils.getRealPixel(18), 1);
        // Limits the title to 22 characters, and setSingleLine keeps it to one line.
        mTitleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(22)});
        mTitleEdit.setPadding(Utils.getRealPixel(28), Utils.getRealPixel(26), Utils.getRealPixel(28), Utils.getRealPixel(26));
        mTitleEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
        mTitleEdit.setSingleLine();
        mTitleEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // While the title has focus, nothing in the body can take a picture, so photo
                    // and camera are disabled; only focusCallBack with a non-null edit enables
                    // them again.
                    setBottomBtn(false);
                } else {
                    v.clearFocus();
                }
            }
        });
        mTitleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A title of only spaces trims to length 0 and counts as empty; enabling needs
                // content already present, but clearing always reports false.
                if (s.toString().trim().length() > 0) {
                    titleIsNull = false;
                    if (!contentIsNull && mPublishListener != null) {
                        mPublishListener.canPublish(true);
                    }
                } else {
                    titleIsNull = true;
                    if (mPublishListener != null) {
                        mPublishListener.canPublish(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mHeadView.addView(mTitleEdit, ll_lp);

        // A 1px underline below the title, indented by 28 scaled pixels on each side.
        ll_lp = new LinearLayout.LayoutParams(MP, 1);
        View line1 = new View(mContext);
        ll_lp.leftMargin = Utils.getRealPixel(28);
        ll_lp.rightMargin = Utils.getRealPixel(28);
        ll_lp.bottomMargin = Utils.getRealPixel(10);
        line1.setBackgroundColor(0xffdbdbdb);
        mHeadView.addView(line1, ll_lp);

        mFootView = new View(mContext);
        // An empty footer 24 scaled pixels high leaves a gap under the last row.
        al_lp = new AbsListView.LayoutParams(MP, Utils.getRealPixel(24));
        mFootView.setLayoutParams(al_lp);
        mListView.addFooterView(mFootView);

        View view = new View(mContext);
        ll_lp = new LinearLayout.LayoutParams(MP, 1);
        view.setBackgroundColor(0xffdbdbdb);
        addView(view, ll_lp);
        mBottomBar = new RelativeLayout(mContext);
        ll_lp = new LinearLayout.LayoutParams(MP, Utils.getRealPixel(80));
        addView(mBottomBar, ll_lp);

        inputBtn = new ImageView(mContext);
        rl_lp = new RelativeLayout.LayoutParams(WC, WC);
        rl_lp.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_lp.leftMargin = Utils.getRealPixel(26);
        inputBtn.setImageResource(R.drawable.fulltext_input_up);
        inputBtn.setOnClickListener(mOnClickListener);
        mBottomBar.addView(inputBtn, rl_lp);

        photoBtn = new ImageView(mContext);
        rl_lp = new RelativeLayout.LayoutParams(WC, WC);
        rl_lp.rightMargin = Utils.getRealPixel(120);
        rl_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl_lp.addRule(RelativeLayout.CENTER_VERTICAL);
        photoBtn.setImageResource(R.drawable.fulltext_photo);
        photoBtn.setOnClickListener(mOnClickListener);
        photoBtn.setOnTouchListener(mTouchListener);
        mBottomBar.addView(photoBtn, rl_lp);

        cameraBtn = new ImageView(mContext);
        rl_lp = new RelativeLayout.LayoutParams(WC, WC);
        rl_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl_lp.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_lp.rightMargin = Utils.getRealPixel(26);
        cameraBtn.setImageResource(R.drawable.fulltext_camera);
        cameraBtn.setOnClickListener(mOnClickListener);
        cameraBtn.setOnTouchListener(mTouchListener);
        mBottomBar.addView(cameraBtn, rl_lp);

        mAdapter = new MyListAdapter(mContext, mData);
        // Registers this view as the adapter's OnEditListener, the route by which focusCallBack
        // and textChange reach it.
        mAdapter.setOnFocusListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setDividerHeight(0);
        // A zero divider height and a fully transparent selector keep rows flush and without a
        // press highlight.
        mListView.setSelector(new ColorDrawable(0));
        // The list starts with one empty text row; removeFouces then clears the focus fields and
        // disables photo and camera before the title asks for the keyboard.
        initData();
        removeFouces();
        Utils.showInput(mTitleEdit);
    }

    private void afterShowInput() {
        inputBtn.setImageResource(R.drawable.fulltext_input_down);
        isShowSoftKeyboard = true;
    }

    private void afterHideInput() {
        inputBtn.setImageResource(R.drawable.fulltext_input_up);
        isShowSoftKeyboard = false;
    }

    /**
     * Dims a pressed button to half alpha and restores it on up, cancel or outside; returning
     * false lets the click still fire. Android skips OnTouchListener on disabled views, so the 0.3
     * alpha set by setBottomBtn is left alone.
     */
    private OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: // 手指压下屏幕
                    v.setAlpha((float) 0.5);
                    break;
                case MotionEvent.ACTION_CANCEL: // 落在了一个按钮上，特殊情况，事件取消了
                case MotionEvent.ACTION_UP: // 手指离开屏幕
                case MotionEvent.ACTION_OUTSIDE: // 手指在控件之外离开屏幕
                    v.setAlpha(1);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    private void initData() {
        // Appends one empty text row at the end, at index 0 when the list is empty.
        MixItem item = new MixItem();
        item.text = "";
        item.type = 0;
        mAdapter.insert(item, mData.size());
    }

    @Override
    public void setOnBottomItemClickListener(FullTextListener.OnBottomItemClickListener l) {
        mBottomListener = l;
    }

    @Override
    public void setOnPublishIsAbleListener(FullTextListener.OnPublishIsAbleListener l) {
        mPublishListener = l;
    }

    EditCursor mCurIndex;

    public void insertPic(String[] imgs) {
        insertPic(Utils.arrayToList(imgs));
    }

    /**
     * Places pictures relative to the cursor saved in mCurIndex: after a text row, before it, or
     * between its two halves. With no saved cursor they go just before the last row. Each picture
     * becomes its own type-1 row, in the order given. Afterwards the content counts as non-empty.
     */
    @Override
    public void insertPic(ArrayList<String> imgs) {
        if (mCurIndex != null && mCurIndex.position >= 0) {
            if (mCurIndex.content.length() > 0) {
                int index = mCurIndex.cursorindex;
                // With the cursor at the end of the text, pictures follow the row; only when that
                // row is the last one is a new empty text row appended after them.
                if (index == mCurIndex.content.length()) {
                    if (mCurIndex.position == mData.size() - 1) {
                        for (int i = 0; i < imgs.size(); i++) {
                            MixItem picItem = new MixItem();
                            picItem.type = 1;
                            picItem.src = imgs.get(i);
                            mData.add(picItem);
                        }
                        MixItem textitem = new MixItem();
                        textitem.type = 0;
                        textitem.text = "";
                        mData.add(textitem);
                    } else {
                        for (int i = 0; i < imgs.size(); i++) {
                            MixItem picItem = new MixItem();
                            picItem.type = 1;
                            picItem.src = imgs.get(i);
                            mData.add(mCurIndex.position + 1 + i, picItem);
                        }
                    }
                } else if (index == 0) {
                    // With the cursor at the start of non-empty text, each picture is inserted
                    // before the row, which moves down by imgs.size().
                    for (int i = 0; i < imgs.size(); i++) {
                        MixItem picItem = new MixItem();
                        picItem.type = 1;
                        picItem.src = imgs.get(i);
                        mData.add(mCurIndex.position + i, picItem);
                    }
                } else {
                    // Splits the row: it keeps the text before the cursor, the pictures follow it,
                    // and a new text row holds the rest.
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
                    // position + 2 + size - 1 is the slot after the last picture; for "abcdef"
                    // with the cursor at 2, position 3 and two pictures, the row at 3 keeps "ab",
                    // pictures land at 4 and 5, and "cdef" lands at 6.
                    mData.add(mCurIndex.position + 2 + imgs.size() - 1, textitem);
                }

            } else {
                // An empty text row at the cursor gets the pictures inserted before it, so it
                // stays below them.
                for (int i = 0; i < imgs.size(); i++) {
                    MixItem picItem = new MixItem();
                    picItem.type = 1;
                    picItem.src = imgs.get(i);
                    mData.add(mCurIndex.position + i, picItem);
                }
            }
            mAdapter.notifyDataSetChanged();
            // The header takes row 0, so for position 3 and two pictures this selects row 6, which
            // is data index 5.
            mListView.setSelection(mCurIndex.position + imgs.size() + 1);
        } else {
            for (int i = 0; i < imgs.size(); i++) {
                MixItem picItem = new MixItem();
                picItem.type = 1;
                picItem.src = imgs.get(i);
                // Inserting each picture at size - 1 keeps the last row last and keeps picture
                // order; [text] with two pictures becomes [p1, p2, text].
                mData.add(mData.size() - 1, picItem);
            }
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(mData.size());
        }

        // titleIsNull alone decides whether publishing is now enabled.
        contentIsNull = false;
        if (!titleIsNull && mPublishListener != null) {
            mPublishListener.canPublish(true);
        }
    }

    /**
     * Set by focusCallBack and read by the size and scroll handlers; removeFouces sets it to null.
     */
    EditText lastFocusEdit;
    int curFocusInx;

    private void removeFouces() {
        lastFocusEdit = null;
        curFocusInx = 0;
        setBottomBtn(false);
    }

    /**
     * Changes only the photo and camera buttons, setting them enabled at full alpha or disabled at
     * 0.3; the input button always stays active.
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

    @Override
    public void textChange(boolean hastext) {
        if (hastext){
            contentIsNull = false;
            if (!titleIsNull ){
                if (mPublishListener != null) {
                    mPublishListener.canPublish(true);
                }
            } else {
                if (mPublishListener != null) {
                    mPublishListener.canPublish(false);
                }
            }
        }else {
            contentIsNull = true;
            if (mPublishListener != null) {
                mPublishListener.canPublish(false);
            }
        }
    }

    @Override
    public void focusCallBack(EditText v, int index) {
        lastFocusEdit = v;
        curFocusInx = index;

        if (lastFocusEdit != null) {
            setBottomBtn(true);
        } else {
            if (mData.size() == 1) {
                if (mData.get(0).type == 0 && mData.get(0).text.trim().length() <= 0) {
                    contentIsNull = true;

                    if (mPublishListener != null) {
                        mPublishListener.canPublish(false);
                    }
                } else {
                    contentIsNull = false;

                    if (mPublishListener != null && !titleIsNull) {
                        mPublishListener.canPublish(true);
                    }
                }

            } else {
                contentIsNull = false;
                if (mPublishListener != null && !titleIsNull) {
                    mPublishListener.canPublish(true);
                }
            }
        }
    }

    /**
     * Set by setContentFromJson when a picture row's file is missing; it then calls mergeUI
     * instead of a plain notify.
     */
    boolean isFileNotFound = false;

    @Override
    public void setContentFromJson(String json) {

        if (json.length() > 0) {
            try {
                JSONObject object = new JSONObject(json);
                if (object.has("title")) {
                    mTitleEdit.setText(object.getString("title"));
                }
                if (object.has("content")) {
                    JSONArray jsonArray = object.getJSONArray("content");
                    if (jsonArray.length() > 0) {
                        // Only a non-empty array clears the rows; an empty array keeps the current
                        // rows and leaves contentIsNull unchanged.
                        mData.clear();
                        contentIsNull = false;
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        MixItem item = new MixItem();
                        item.src = jsonObject.getString("src");
                        item.text = jsonObject.getString("text");
                        item.type = jsonObject.getInt("type");
                        if (item.type == 1) {
                            // A picture row is kept only when a file exists at its src path;
                            // otherwise it is dropped and the missing file is noted.
                            File file = new File(item.src);
                            if (file != null && file.exists()) {
                                mData.add(item);
                            } else {
                                isFileNotFound = true;
                            }
                        } else {
                            mData.add(item);
                        }
                    }

                    // Keep a trailing text item after pictures (or when every picture was dropped)
                    if (mData.isEmpty() || mData.get(mData.size() - 1).type == 1) {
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

                // Sends true only when both the loaded content and the title are non-empty;
                // otherwise it sends false.
                if (mPublishListener != null) {
                    if (!contentIsNull && !titleIsNull) {
                        mPublishListener.canPublish(true);
                    } else {
                        mPublishListener.canPublish(false);
                    }
                }

                mListView.setSelection(mData.size() - 1);
            } catch (JSONException e) {
                // A missing key or a wrong type ends parsing at that element; rows added up to
                // then stay in mData, and the adapter is not notified.
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getContentByJson() {
        String jsonStr = null;

        if (mData != null && mData.size() > 0) {
            JSONObject jsonObject = new JSONObject();
            String titleText = "";
            if (mTitleEdit != null) {
                titleText = mTitleEdit.getText().toString();
            }
            try {
                jsonObject.put("title", titleText);

                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < mData.size(); i++) {
                    if (mData.get(i).src.length() > 0 || mData.get(i).text.length() > 0) {
                        JSONObject temp = new JSONObject();
                        temp.put("src", mData.get(i).src);
                        temp.put("text", mData.get(i).text);
                        temp.put("type", mData.get(i).type);
                        jsonArray.put(temp);
                    }
                }
                jsonObject.put("content", jsonArray);
                jsonStr = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonStr;
    }

    /**
     * Builds the same shape by string concatenation; title, src and text are written as quoted
     * JSON strings.
     */
    public String getContentByJsonVer1() {
        String jsonStr = null;

        if (mData != null && mData.size() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("{\"title\":");
            builder.append(JSONObject.quote(mTitleEdit != null ? mTitleEdit.getText().toString() : ""));
            builder.append(",");
            builder.append("\"content\":[");
            for (int i = 0; i < mData.size(); i++) {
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
                    // A comma follows each written item except the last; at the second-to-last
                    // index it is added only if the final row will be written. For [text "a",
                    // picture, text ""], the picture gets no comma, giving two entries.
                    if (i < mData.size() - 1) {
                        if (i == mData.size() - 2) {
                            if (mData.get(mData.size() - 1).src.length() > 0 || mData.get(mData.size() - 1).text.length() > 0) {
                                builder.append(",");
                            }
                        } else {
                            builder.append(",");
                        }
                    }
                }
            }
            builder.append("]}");
            jsonStr = builder.toString();
        }

        return jsonStr;
    }

    public String[] getPictureArray() {
        // Copies the same paths as getPictureList into an array of exactly that size.
        ArrayList<String> temps = getPictureList();
        String[] imgs = temps.toArray(new String[temps.size()]);

        return imgs;
    }

    @Override
    public ArrayList<String> getPictureList() {
        ArrayList<String> temps = new ArrayList<String>();
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).type == 1) {
                if (mData.get(i).src.length() > 0)
                    temps.add(mData.get(i).src);
            }
        }

        return temps;
    }

    @Override
    public void clearContent() {
        // Clearing the title runs its watcher, which reports canPublish(false); the rows then go
        // back to a single empty text row.
        mTitleEdit.setText("");
        mData.clear();
        initData();
    }

    @Override
    public void release() {
        // Hands resource release to the adapter; the view keeps its rows and title.
        mAdapter.releaseResource();
    }

}

/*
 * Backs a list-based editor whose rows are either editable text blocks (type 0) or pictures (any
 * other type), built from a MixItem list the caller shares. getView binds each row, writes typed
 * text back into its MixItem through a per-row TextWatcher, and reports focus and emptiness to an
 * OnEditListener. mTouchItem remembers the last touched text row so the next bind gives focus and
 * the cursor back to that row. Deleting a picture slides the row out and then calls mergeUI, which
 * joins neighbouring text blocks and keeps a text row at the end. setOnFocusListener must be
 * called before typing, because the watcher calls textChange without a null check.
 */
package com.velrivex.common.TextPicView;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.ctrls.CustomAlertDialog;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

import java.util.ArrayList;

public class MyListAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list, so the adapter and the caller change
     * the same list object.
     */
    ArrayList<MixItem> mData = new ArrayList<MixItem>();
    FullTextListener.OnEditListener mEditListener;
    /**
     * Position of the text row that last got a touch release, or -1 for none; getView gives focus
     * to this row when it binds it.
     */
    public int mTouchItem = -1;
    /**
     * Editor of the row at the last position, captured in getView; when that row is a picture,
     * this is its hidden editor.
     */
    EditText mFinalEditText = null;
    Context mContext;
    /**
     * Set only by focusListener, so it stays null until some text row has gained focus.
     */
    EditText lastFocusEdit;
    /**
     * Position tag of the editor that last gained focus, passed to focusCallBack.
     */
    int curFocusInx;
    SEImageLoader imageLoader;

    public MyListAdapter(Context context, ArrayList<MixItem> Data) {
        mContext = context;
        mData = Data;
        imageLoader = SEImageLoader.getInstance(mContext);
        // Must run here because getView attaches focusListener to every text row; without this
        // call the rows would receive a null listener.
        initListener();
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids change whenever items are inserted or removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MixItem item = (MixItem) getItem(position);
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fulltext_list_item, null);
            holder.tvTitle = (MyEditText) convertView.findViewById(R.id.tvTitle);
            holder.picRes = (ImageView) convertView.findViewById(R.id.picRes);
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.click_remove);
            convertView.setTag(holder);
        } else {
            // A recycled row brings its old holder, including the watcher from its previous
            // binding.
            holder = (ViewHolder) convertView.getTag();
        }
        final View finalConvertView = convertView;

        // type 0 is a text item, otherwise a picture item
        if (item.type == 0) {

            // The placeholder hint shows only when the whole document is a single text row.
            if (position == 0 && mData.size() == 1) {
                holder.tvTitle.setHint("内容");
            } else {
                holder.tvTitle.setHint("");
            }
            // The old watcher is removed before setText, so loading this item's text into a
            // recycled editor does not fire the previous binding's watcher.
            if (holder.textWatcher != null) {
                holder.tvTitle.removeTextChangedListener(holder.textWatcher);
            }
            holder.tvTitle.setText(item.text);
            // This position tag is read by the watcher, the delete-key listener and focusListener
            // to find the row's current index.
            holder.tvTitle.setTag(R.id.ViewTag, position);
            holder.tvTitle.setOnFocusChangeListener(focusListener);
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.picRes.setVisibility(View.GONE);

            // Returning false lets the editor still handle the touch normally; only the row index
            // is recorded.
            holder.tvTitle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        mTouchItem = position;
                    }
                    return false;
                }
            });

            // Focus is cleared first so a recycled editor does not carry focus into another
            // position; only the touched row asks for it again.
            holder.tvTitle.clearFocus();
            if (mTouchItem == position) {
                holder.tvTitle.requestFocus();
                // FullTextView.mTouchIndex is a one-shot cursor offset, used and reset to -1 only
                // when it lies inside the text; for text "hello", an index of 3 puts the cursor at
                // 3, while 7 leaves it and puts the cursor at the end, 5.
                if (FullTextView.mTouchIndex != -1 && FullTextView.mTouchIndex < mData.get(position).text.length()) {
                    holder.tvTitle.setSelection(FullTextView.mTouchIndex);
                    FullTextView.mTouchIndex = -1;
                } else {
                    holder.tvTitle.setSelection(mData.get(position).text.length());
                }
            }

            holder.ivDelete.setVisibility(View.INVISIBLE);
            holder.textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {


                    // Only the focused editor still tagged with this position writes back, so text
                    // set during binding or typed into a stale binding is ignored.
                    if ((int) holder.tvTitle.getTag(R.id.ViewTag) == position && holder.tvTitle.hasFocus()) {
                        mData.get(position).text = s.toString();
                        // Reports false only when the document is one text row that is blank after
                        // trimming, for example just "  "; any picture or second row gives true.
                        if (s.toString().trim().length() <= 0 && mData.size() == 1 && mData.get(0).type == 0) {
                            mEditListener.textChange(false);
                        } else {
                            mEditListener.textChange(true);
                        }
                    }
                }


                @Override
                public void afterTextChanged(Editable editable) {
                }
            };
            holder.tvTitle.addTextChangedListener(holder.textWatcher);

            holder.tvTitle.setOnNewOnkeyListener(new MyEditText.onNewOnkeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean bool = false;
                    // Every DEL key-down returns true; an empty row is removed only if it is
                    // neither the first nor the last row, so those two text rows stay.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                        bool = true;
                        if (holder.tvTitle.getText().length() <= 0 && (int) v.getTag(R.id.ViewTag) != 0 && (int) v.getTag(R.id.ViewTag) != mData.size() - 1) {
                            deleteTextItem(position);
                        }
                    }
                    return bool;
                }
            });
            // On API level 24 only, send, done or Enter inserts a newline at the cursor by
            // rebuilding the text; for "abcd" with the cursor at 2 this gives "ab\ncd" with the
            // cursor at 3, and a cursor at 0 gives "\nabcd" with the cursor at 1.
            if (Build.VERSION.SDK_INT == 24) {
                holder.tvTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE ||
                                (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                            int cursorindex = holder.tvTitle.getSelectionStart();
                            String text = holder.tvTitle.getText().toString();
                            if (cursorindex <= 0) {
                                text = "\n" + text;
                            } else if (cursorindex >= text.length()) {
                                text = text + "\n";
                            } else {
                                text = text.substring(0, cursorindex);
                                text = text + "\n";
                                text = text + holder.tvTitle.getText().toString().substring(cursorindex, holder.tvTitle.getText().toString().length());
                            }
                            holder.tvTitle.setText(text);
                            holder.tvTitle.setSelection(cursorindex + 1);
                        }
                        // Returns true for every editor action, including ones that are not send,
                        // done or Enter.
                        return true;
                    }
                });
            }
        } else {
            holder.tvTitle.setVisibility(View.GONE);
            // The hidden editor loses focus so a picture row cannot keep text input.
            holder.tvTitle.clearFocus();
            holder.picRes.setVisibility(View.VISIBLE);
            holder.ivDelete.setVisibility(View.VISIBLE);
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion runs only after the user confirms; the negative button just closes
                    // the dialog.
                    final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
                    dialog.setInfomationDialog(true);
                    dialog.setText("", "是否删除图片");
                    dialog.setPositiveButton("是", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deletePicItem(finalConvertView, position);
                        }
                    });
                    dialog.setNegativeButton("否", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });

            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) holder.picRes.getLayoutParams();
            // The picture's height is scaled so it fills the screen width minus a 30-unit margin
            // on each side while keeping the aspect ratio; with a 1080 screen, a margin of 45
            // pixels and a 1980 by 1000 image, rate is 990/1980 = 0.5 and the height becomes 500.
            float rate = (float) (Utils.getScreenW() - Utils.getRealPixel(30) * 2) * 1.0f /
                    (float) BitmapUtil.getWidthAndHightInImagePath(item.src).width;
            rlp.height = (int) (BitmapUtil.getWidthAndHightInImagePath(item.src).hight * rate);
            holder.picRes.setLayoutParams(rlp);
            holder.picRes.setTag(item.src);
            imageLoader.loadImage(item.src, holder.picRes);
        }

        if (position == mData.size() - 1) {
            mFinalEditText = holder.tvTitle;
        }
        return convertView;
    }

    /**
     * Removes a text row without merging its neighbours, then reports that no editor holds focus.
     */
    private void deleteTextItem(int Index) {
        mData.remove(Index);
        notifyDataSetChanged();
        if (mEditListener != null) {
            mEditListener.focusCallBack(null, 0);
        }
    }

    private void deletePicItem(View finalConvertView, final int index) {
        // The row slides right by its own width over 300 ms; the item stays in the list until the
        // animation ends.
        TranslateAnimation ta = new TranslateAnimation(0, finalConvertView.getWidth(), 0, 0);
        ta.setDuration(300);
        finalConvertView.startAnimation(ta);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // index is the position captured when the row was bound; mergeUI then joins the
                // text blocks that were on either side of the removed picture.
                mData.remove(index);
                mergeUI();
                if (mEditListener != null) {
                    mEditListener.focusCallBack(null, 0);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Requires that some editor has already gained focus; the position comes from mTouchItem,
     * while the cursor and text come from the focused editor.
     */
    public EditCursor getCursorPosition() {
        EditCursor index = new EditCursor();
        index.cursorindex = lastFocusEdit.getSelectionStart();
        index.position = mTouchItem;
        index.content = lastFocusEdit.getText().toString();
        return index;
    }


    /**
     * Also marks the last row as touched, so the next getView gives that row focus.
     */
    public EditText getLastFocusEdit() {
        mTouchItem = mData.size() - 1;
        return mFinalEditText;
    }

    class ViewHolder {
        MyEditText tvTitle;
        ImageView picRes;
        ImageView ivDelete;
        TextWatcher textWatcher;
    }


    private void initListener() {

        focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // After forwarding the window focus change, a gained focus records the editor and
                // its tag and reports them, and a lost focus reports null and 0.
                v.dispatchWindowFocusChanged(hasFocus);
                if (v instanceof EditText) {
                    if (hasFocus) {
                        // An empty editor gets its text reset and its cursor placed at 0.
                        if (((EditText) v).getText().toString().length() <= 0) {
                            ((EditText) v).setText("");
                            ((EditText) v).setSelection(0);
                        }
                        lastFocusEdit = (EditText) v;
                        if (lastFocusEdit.getTag(R.id.ViewTag) != null) {
                            curFocusInx = (int) lastFocusEdit.getTag(R.id.ViewTag);
                        }
                        if (mEditListener != null) {
                            mEditListener.focusCallBack(lastFocusEdit, curFocusInx);
                        }
                    } else {
                        if (mEditListener != null) {
                            mEditListener.focusCallBack(null, 0);
                        }
                    }
                }
            }
        };
    }

    View.OnFocusChangeListener focusListener;

    public void setOnFocusListener(FullTextListener.OnEditListener l) {
        mEditListener = l;
    }

    //在adapter里添加

    public void insert(MixItem item, int index) {
        // Later items shift up by one, and notifyDataSetChanged rebinds the rows so their captured
        // positions match again.
        mData.add(index, item);
        notifyDataSetChanged();

    }

    // merges adjacent text items, drops empty ones and keeps a text item at the end
    public void mergeUI() {
        // Requires at least one item; the first item is always kept as it is, even when it is
        // empty text. For [text "a", picture, text "", text "b", text "c"], the empty text is
        // dropped, "b" follows the picture as a new row and "c" is appended to it, giving [text
        // "a", picture, text "bc"].
        ArrayList<MixItem> mergeData = new ArrayList<>();
        mergeData.add(mData.get(0));
        int lastType = mergeData.get(0).type;
        for (int i = 1; i < mData.size(); i++) {
            if (mData.get(i).type == 1) {
                mergeData.add(mData.get(i));
                lastType = 1;
            } else if (mData.get(i).type == 0 && mData.get(i).text.length() > 0) {
                if (lastType == 1) {
                    mergeData.add(mData.get(i));
                } else {
                    MixItem item = mergeData.get(mergeData.size() - 1);
                    // Merging changes the kept MixItem's text in place rather than making a new
                    // item.
                    item.text += mData.get(i).text;
                }
                lastType = 0;
            }
        }
        // When the list ends with a picture, a new empty text row is added so there is always a
        // place to type after it.
        if (mergeData.get(mergeData.size() - 1).type != 0) {
            MixItem textItem = new MixItem();
            textItem.type = 0;
            textItem.text = "";
            mergeData.add(textItem);
        }
        // The list is cleared and refilled instead of replaced, so the caller's reference to mData
        // still points at the merged content.
        mData.clear();
        mData.addAll(mergeData);
        notifyDataSetChanged();
    }

    public void releaseResource() {
        if (null != imageLoader) {
            imageLoader.clear();
        }
    }

}

/*
 * Drives a RecyclerView version of the text-and-picture editor with a title header, where position
 * 0 always binds as a HeadViewHolder showing mData.get(0).text and every other position binds as a
 * text or picture row. Title edits go into item 0 and to OnTitleEditListener.hastitle, while body
 * edits go into their own item and to OnEditListener.textChange. focusListener reports which body
 * editor has focus, and the title reports its own focus as focusCallBack(null, -1). Deleting a
 * picture notifies the removal, drops the item, and 650 ms later runs mergeUI, which rebuilds the
 * body under the title. Both listeners must be set before editing, because the watchers call them
 * without null checks.
 */
package com.velrivex.common.TextPicView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.ctrls.CustomAlertDialog;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

import java.util.ArrayList;

public class RecycleAdapter extends RecyclerView.Adapter {
    /**
     * View type for the title header; getItemViewType returns it only for position 0.
     */
    final int HEADVIEW = 0;
    final int ITEMVIEW = 1;
    ArrayList<MixItem> mData;
    Context mContext;
    FullTextListener.OnEditListener mEditListener;
    OnTitleEditListener titleListener;
    /**
     * Position of the body row that last got a touch release, or -1; onBindViewHolder focuses that
     * row.
     */
    int mTouchItem = -1;
    SEImageLoader imageLoader;
    EditText lastFocusEdit;
    int curFocusInx;
    /**
     * Editor of the row at the last position, captured during binding.
     */
    MyEditText mFinalEditText;


    public RecycleAdapter(Context context, ArrayList<MixItem> arrayList) {
        mContext = context;
        mData = arrayList;
        // No listener setup is needed here, because focusListener is built where the field is
        // declared.
        imageLoader = SEImageLoader.getInstance(mContext);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder itemViewHolder = null;
        View itemView;
        if (viewType == HEADVIEW) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.head_view, null);
            itemViewHolder = new HeadViewHolder(itemView);
        } else if (viewType == ITEMVIEW) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.fulltextv7_list_item, null);
            itemViewHolder = new ItemViewHolder(itemView);
        }
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The title editor is tagged with the plain tag HEADVIEW, not the R.id.ViewTag key, so
        // focusListener would find no position on it; the title uses its own focus listener
        // instead.
        if (viewHolder.getItemViewType() == HEADVIEW) {
            if (((HeadViewHolder) viewHolder).textWatcher != null) {
                ((HeadViewHolder) viewHolder).titleText.removeTextChangedListener(((HeadViewHolder) viewHolder).textWatcher);
            }
            ((HeadViewHolder) viewHolder).titleText.setText(mData.get(0).text);
            ((HeadViewHolder) viewHolder).titleText.setTag(HEADVIEW);
            ((HeadViewHolder) viewHolder).titleText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && mEditListener != null) {
                        // The value -1 with a null editor marks that the title, not a body row,
                        // has focus.
                        mEditListener.focusCallBack(null, -1);
                    }
                }
            });
            ((HeadViewHolder) viewHolder).textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // The title tag is HEADVIEW, which is 0, and the header is bound only at
                    // position 0, so in practice only the focus check decides whether to write
                    // back.
                    if ((int) ((HeadViewHolder) viewHolder).titleText.getTag() == position && ((HeadViewHolder) viewHolder).titleText.hasFocus()) {
                        mData.get(0).text = s.toString();
                        // hastitle(false) is reported only when the title is blank after trimming.
                        if (s.toString().trim().length() <= 0) {
                            titleListener.hastitle(false);
                        } else {
                            titleListener.hastitle(true);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            ((HeadViewHolder) viewHolder).titleText.addTextChangedListener(((HeadViewHolder) viewHolder).textWatcher);
        } else {
            // type 0 is a text item, otherwise a picture item
            if (mData.get(position).type == 0) {
                // The hint shows only when the body is a single text row under the title.
                if (position == 1 && mData.size() == 2) {
                    ((ItemViewHolder) viewHolder).mContent.setHint("内容");
                } else {
                    ((ItemViewHolder) viewHolder).mContent.setHint("");
                }
                // The old watcher is removed before setText so loading the text does not write
                // into the previous binding's item.
                if (((ItemViewHolder) viewHolder).textWatcher != null) {
                    ((ItemViewHolder) viewHolder).mContent.removeTextChangedListener(((ItemViewHolder) viewHolder).textWatcher);
                }
                ((ItemViewHolder) viewHolder).mContent.setText(mData.get(position).text);
                ((ItemViewHolder) viewHolder).mContent.setTag(R.id.ViewTag, position);
                ((ItemViewHolder) viewHolder).mContent.setOnFocusChangeListener(focusListener);
                ((ItemViewHolder) viewHolder).mContent.setVisibility(View.VISIBLE);
                ((ItemViewHolder) viewHolder).mPic.setVisibility(View.GONE);

                ((ItemViewHolder) viewHolder).mContent.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {

                        // Only the touch release records the row; returning false leaves the event
                        // to the editor.
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            mTouchItem = position;
                        }
                        return false;
                    }
                });
                // Each bind either requests or clears focus, so only the touched row keeps focus
                // after rebinding.
                if (mTouchItem == position) {
                    ((ItemViewHolder) viewHolder).mContent.requestFocus();
                } else {
                    ((ItemViewHolder) viewHolder).mContent.clearFocus();
                }

                ((ItemViewHolder) viewHolder).mRemove.setVisibility(View.INVISIBLE);
                ((ItemViewHolder) viewHolder).textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {


                        // Writes back only while this editor is focused and still tagged with the
                        // position it was bound to.
                        if ((int) ((ItemViewHolder) viewHolder).mContent.getTag(R.id.ViewTag) == position && ((ItemViewHolder) viewHolder).mContent.hasFocus()) {
                            mData.get(position).text = s.toString();
                            // Reports false only when the whole body is one text row at position 1
                            // that is blank after trimming.
                            if (s.toString().trim().length() <= 0 && mData.size() == 2 && mData.get(1).type == 0) {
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
                ((ItemViewHolder) viewHolder).mContent.addTextChangedListener(((ItemViewHolder) viewHolder).textWatcher);
            } else {
                ((ItemViewHolder) viewHolder).mContent.setVisibility(View.GONE);
                ((ItemViewHolder) viewHolder).mPic.setVisibility(View.VISIBLE);
                ((ItemViewHolder) viewHolder).mRemove.setVisibility(View.VISIBLE);
                ((ItemViewHolder) viewHolder).mRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The picture is removed only after the user confirms; the negative button
                        // just closes the dialog.
                        final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
                        dialog.setInfomationDialog(true);
                        dialog.setText("", "是否删除图片");
                        dialog.setPositiveButton("是", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deletePic(viewHolder.itemView, position);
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
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ((ItemViewHolder) viewHolder).mPic.getLayoutParams();
                // Scales the picture to the screen width minus a 30-unit margin on each side,
                // keeping its aspect ratio; a 1980 by 1000 image and a 990-pixel content width
                // give rate 0.5 and a height of 500.
                float rate = 1.0f * (Utils.getScreenW() - Utils.getRealPixel(30) * 2) /
                        (float) BitmapUtil.getWidthAndHightInImagePath(mData.get(position).src).width;
                rlp.height = (int) (BitmapUtil.getWidthAndHightInImagePath(mData.get(position).src).hight * rate);
                ((ItemViewHolder) viewHolder).mPic.setLayoutParams(rlp);
                ((ItemViewHolder) viewHolder).mPic.setTag(mData.get(position).src);
                imageLoader.loadImage(mData.get(position).src, ((ItemViewHolder) viewHolder).mPic);
            }

            // The last position's editor is recorded even when that row shows a picture with its
            // editor hidden.
            if (position == mData.size() - 1) {
                mFinalEditText = ((ItemViewHolder) viewHolder).mContent;
            }
        }

    }

    boolean isAni = false;

    /**
     * index is the bind-time position; the removal and the change of the rows after it are
     * notified first, and then the item is dropped from mData.
     */
    private void deletePic(final View aniView, final int index) {
        notifyItemRemoved(index);
        notifyItemRangeChanged(index, mData.size() - index);
        mData.remove(index);
        // mergeUI and the focus reset run on the view's queue after 650 ms, not at once.
        aniView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mergeUI();
                if (mEditListener != null) {
                    mEditListener.focusCallBack(null, 0);
                }
            }
        }, 650);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADVIEW;
        }
        return ITEMVIEW;
    }

    @Override
    public int getItemCount() {
        // The count includes the title, so item 0 of mData is always the title entry.
        return mData.size();
    }

    /**
     * Holds the title editor and the watcher so that a rebind can detach the watcher.
     */
    public class HeadViewHolder extends RecyclerView.ViewHolder {

        EditText titleText;
        TextWatcher textWatcher;

        public HeadViewHolder(View itemView) {
            super(itemView);
            titleText = (EditText) itemView.findViewById(R.id.titleedt);
        }
    }

    /**
     * Holds one body row's editor, picture and remove button, plus the watcher attached at the
     * last bind.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        MyEditText mContent;
        ImageView mPic;
        ImageView mRemove;
        TextWatcher textWatcher;

        public ItemViewHolder(View view) {
            super(view);
            mContent = (MyEditText) view.findViewById(R.id.tvTitle);
            mPic = (ImageView) view.findViewById(R.id.picRes);
            mRemove = (ImageView) view.findViewById(R.id.click_remove);
        }
    }

    /**
     * Body rows only, since the title has its own listener; a gained focus records the editor and
     * its position tag and reports them, and a lost focus reports null and 0.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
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

    public void setOnFocusListener(FullTextListener.OnEditListener l) {
        mEditListener = l;
    }

    public void setOnTitleEditListener(OnTitleEditListener l) {
        titleListener = l;
    }

    public interface OnTitleEditListener {
        void hastitle(boolean hastitle);
    }


    /**
     * Also marks the last row as touched, so it receives focus on its next bind.
     */
    public EditText getLastFocusEdit() {
        mTouchItem = mData.size() - 1;
        return mFinalEditText;
    }


    // merges adjacent text items after the title, drops empty ones and keeps a text item at the end
    public void mergeUI() {

        // Requires at least two items; the title and the first body item are kept as they are. For
        // [title, text "a", picture, text "", text "b", text "c"], the empty text is dropped and
        // "c" is appended to "b", giving [title, text "a", picture, text "bc"].
        ArrayList<MixItem> mergeData = new ArrayList<>();
        mergeData.add(mData.get(0));
        mergeData.add(mData.get(1));
        int lastType = mData.get(1).type;
        for (int i = 2; i < mData.size(); i++) {
            if (mData.get(i).type == 1) {
                mergeData.add(mData.get(i));
                lastType = 1;
            } else if (mData.get(i).type == 0 && mData.get(i).text.length() > 0) {
                if (lastType == 1) {
                    mergeData.add(mData.get(i));
                } else {
                    MixItem item = mergeData.get(mergeData.size() - 1);
                    // The kept item's text is extended in place, so no new MixItem is made for a
                    // merge.
                    item.text += mData.get(i).text;
                }
                lastType = 0;
            }
        }
        // A trailing picture gets an empty text row added after it so there is always somewhere to
        // type.
        if (mergeData.get(mergeData.size() - 1).type != 0) {
            MixItem textItem = new MixItem();
            textItem.type = 0;
            textItem.text = "";
            mergeData.add(textItem);
        }
        // Clearing and refilling keeps the same list object the caller passed in.
        mData.clear();
        mData.addAll(mergeData);
        notifyDataSetChanged();
    }

    /**
     * Requires that a body editor has gained focus, since lastFocusEdit is null until then; the
     * position comes from mTouchItem.
     */
    public EditCursor getCursorPosition() {
        EditCursor index = new EditCursor();
        index.cursorindex = lastFocusEdit.getSelectionStart();
        index.position = mTouchItem;
        index.content = lastFocusEdit.getText().toString();
        return index;
    }

    public void releaseResource() {
        if (null != imageLoader) {
            imageLoader.clear();
        }
    }
}

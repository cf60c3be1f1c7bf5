/*
 * Shows a modal choice dialog over a translucent backdrop: a centred white rounded panel with a
 * title, a scrolling item list and an optional two-button bottom bar. Each set*Items method copies
 * the strings into mItems, records the listener and mChoiceMode, then calls updateItems to rebuild
 * one Item row per string, using the row's index as its view id. Row clicks go through
 * mOnItemClickListener, which toggles, moves or only reports selection depending on the mode.
 * Selection exists only as the visibility of each row's check icon, which getSelectedItems reads
 * back. The per-row text and data accessors work on the rows currently built, so they only have an
 * effect after items have been set.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

import java.util.ArrayList;

/**
 * 选择对话框类
 */
public class ChoicePage extends BasePage {

    /**
     * Values for mChoiceMode; the click handler treats every mode other than single and multi the
     * same way, and updateItems additionally shows the arrow icon in MODE_ARROW.
     */
    private static final int MODE_SINGLE = 1;
    private static final int MODE_MULTI = 2;
    private static final int MODE_NORMAL = 3;
    private static final int MODE_ARROW = 4;
    /**
     * Vertical list inside mScrollView that holds only Item rows; the click handler, the accessors
     * and getSelectedItems all cast its children to Item.
     */
    private LinearLayout mContent;

    // 选择方式
    private int mChoiceMode = MODE_NORMAL;
    private TextView mTitle;
    private TextView mBtn1;
    private TextView mBtn2;
    /**
     * Hidden until a button is given non-empty text, so a dialog with no buttons shows no bottom
     * bar.
     */
    private RelativeLayout mBottomBar;
    private ScrollView mScrollView;
    /**
     * Vertical divider between the two buttons; the button setters keep it visible only when both
     * buttons are visible.
     */
    private View mBtnLine;

    /**
     * Row texts for the next updateItems call; each set*Items method clears this list before
     * refilling it.
     */
    private ArrayList<String> mItems = new ArrayList<String>();
    /**
     * Hints matched to rows by index; only setArrowItems fills it.
     */
    private ArrayList<String> mHints = new ArrayList<String>();

    // 一些回调接口
    private OnChoiceClickListener mOnChoiceClickListener;
    private OnMultiChoiceClickListener mOnMultiChoiceClickListener;
    private OnClickListener mNegativeClickListener;
    private OnClickListener mPositiveClickListener;
    /**
     * Called from onBack before BasePage handles the back press.
     */
    private OnCancelListener mOnCancelListener;

    // 点击事件处理
    private OnClickListener mOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // Compares against the two button views because both share this one listener.
            if (v == mBtn1) {
                if (mNegativeClickListener != null) mNegativeClickListener.onClick(ChoicePage.this);
            } else if (v == mBtn2) {
                if (mPositiveClickListener != null) mPositiveClickListener.onClick(ChoicePage.this);
            }
        }
    };

    private OnClickListener mOnItemClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // Only Item rows are given this listener, so the cast holds; getId() returns the row
            // index set in updateItems.
            Item item = (Item) v;

            if (mChoiceMode == MODE_MULTI) {
                // Multi mode flips only the tapped row and passes its new state, so tapping the
                // same row twice reports true and then false.
                item.setSelected(item.getSelected() ? false : true);
                if (mOnMultiChoiceClickListener != null) {
                    mOnMultiChoiceClickListener.onClick(ChoicePage.this, item.getId(), item.getSelected());
                }
            } else if (mChoiceMode == MODE_SINGLE) {
                // The tapped row is marked and the listener is called before the other rows are
                // cleared, so a listener that calls getSelectedItems at this point can still see
                // the previous selection as well.
                item.setSelected(true);
                if (mOnChoiceClickListener != null) {
                    mOnChoiceClickListener.onClick(ChoicePage.this, item.getId());
                }
                // 其它设置为非选择
                int count = mContent.getChildCount();
                for (int i = 0; i < count; ++i) {
                    Item c = (Item) mContent.getChildAt(i);
                    if (c != item) c.setSelected(false);
                }
            } else {
                // Normal and arrow modes only report the index and never change the check icons.
                if (mOnChoiceClickListener != null) mOnChoiceClickListener.onClick(
                        ChoicePage.this, item.getId());
            }
        }
    };

    /**
     * 创建选择条目布局
     */
    private void initialize(Context context) {
        // The panel takes 80% of the screen width, e.g. a 1080 px screen gives an 864 px panel.
        final int w = (int) (Utils.getScreenW()*0.8) ;
        // Semi-transparent black over the whole page dims whatever lies beneath the dialog.
        setBackgroundColor(0x60000000);

        // 对话框区域
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        LinearLayout content = new LinearLayout(context);
        // Children are added top to bottom in the vertical panel: title bar, scrolling list, then
        // bottom bar.
        addView(content, params);
        content.setOrientation(LinearLayout.VERTICAL);

        // 提供背景
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(Utils.getRealPixel2(12));
        content.setBackgroundDrawable(drawable);

        // 标题
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        RelativeLayout title = new RelativeLayout(context);
        content.addView(title, lparams);
        title.setBackgroundResource(R.drawable.framework_dialog_titlebg);

        params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mTitle.setTextColor(Color.BLACK);
        title.addView(mTitle, params);

        // 内容区域
        lparams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        mScrollView = new ScrollView(context);
        content.addView(mScrollView, lparams);
        mScrollView.setVerticalFadingEdgeEnabled(false);

        // 底部按钮
        lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));

        // The bar's height is 100 units from Utils.getRealPixel2; it starts GONE and the button
        // setters show it.
        mBottomBar = new RelativeLayout(context);
        content.addView(mBottomBar, lparams);
        mBottomBar.setMinimumHeight(Utils.getRealPixel2(15));
        mBottomBar.setVisibility(View.GONE);

        {
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params2.addRule(RelativeLayout.CENTER_IN_PARENT);
            params2.leftMargin = Utils.getRealPixel2(15);
            params2.rightMargin = Utils.getRealPixel2(15);

            LinearLayout btnHolder = new LinearLayout(context);
            mBottomBar.addView(btnHolder, params2);

            StateListDrawable stateDrawable;
            ColorDrawable normal = new ColorDrawable(Color.WHITE);
            ColorDrawable press = new ColorDrawable(0xfff5f5f5);

            stateDrawable = Utils.newSelector(context, normal, press);
            lparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Equal weights split the width between the visible buttons, so one visible button
            // fills the whole bar.
            lparams.weight = 1;
            mBtn1 = new TextView(context);
            btnHolder.addView(mBtn1, lparams);
            mBtn1.setGravity(Gravity.CENTER);
            mBtn1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            mBtn1.setTextColor(Color.BLACK);
            mBtn1.setBackgroundDrawable(stateDrawable);
            mBtn1.setText("确定");
            mBtn1.setOnClickListener(mOnClickListener);
            // Both buttons start hidden; the default texts are replaced by whatever text the
            // setters pass in.
            mBtn1.setVisibility(View.GONE);


            stateDrawable = Utils.newSelector(context, normal, press);
            lparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lparams.weight = 1;
            mBtn2 = new TextView(context);
            btnHolder.addView(mBtn2, lparams);
            mBtn2.setGravity(Gravity.CENTER);
            mBtn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            mBtn2.setTextColor(Color.BLACK);
            mBtn2.setBackgroundDrawable(stateDrawable);
            mBtn2.setText("取消");
            mBtn2.setOnClickListener(mOnClickListener);
            mBtn2.setVisibility(View.GONE);


            // A 1-px full-width line with no position rule sits at the top of the bar, separating
            // it from the list.
            params2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, 1);
            View line = new View(context);
            line.setBackgroundColor(0xffe6e6e6);
            mBottomBar.addView(line, params2);

        }
        {
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    1, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Centred horizontally, this line falls on the boundary between the two equal-weight
            // buttons.
            params2.addRule(RelativeLayout.CENTER_HORIZONTAL);

            mBtnLine = new View(context);
            mBtnLine.setBackgroundColor(0xffe6e6e6);
            mBottomBar.addView(mBtnLine, params2);
        }

        // mContent is the single child of the ScrollView, as a ScrollView requires, so a long list
        // scrolls inside the fixed dialog.
        mContent = new LinearLayout(context);
        mScrollView.addView(mContent);
        mContent.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * @function 设置标题
     * 
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * @function 设置负按钮（如cancel）
     * @param text
     *            文字
     * @param l
     *            回调
     */
    public void setNegativeButton(String text, OnClickListener l) {
        // The listener is stored even when text is empty, although the button stays hidden in that
        // case.
        mNegativeClickListener = l;

        // Null or empty text leaves the button's own visibility untouched and hides the bar only
        // when the positive button is not showing either.
        if (text != null && text.length() > 0) {
            mBottomBar.setVisibility(View.VISIBLE);
            mBtn1.setVisibility(View.VISIBLE);
            mBtn1.setText(text);
            // Copying the other button's visibility shows the divider only once both buttons are
            // visible: setting negative first leaves it GONE, and a later setPositiveButton turns
            // it on.
            mBtnLine.setVisibility(mBtn2.getVisibility());
        } else if (mBtn2.getVisibility() != View.VISIBLE) {
            mBottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * @function 设置正按钮（如：OK）
     * @param text
     *            文字
     * @param l
     *            回调
     */
    public void setPositiveButton(String text, OnClickListener l) {
        // Mirror of setNegativeButton for the right-hand button mBtn2.
        mPositiveClickListener = l;

        if (text != null && text.length() > 0) {
            mBottomBar.setVisibility(View.VISIBLE);
            mBtn2.setVisibility(View.VISIBLE);
            mBtn2.setText(text);
            // The divider appears only if the left button is already visible.
            mBtnLine.setVisibility(mBtn1.getVisibility());
        } else if (mBtn1.getVisibility() != View.VISIBLE) {
            mBottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * @function 设置单选条目
     * @param items
     *            条目(String)
     * @param checkedItem
     *            那项被选中
     * @param l
     *            回调
     */
    public void setSingleChoiceItems(String[] items, int checkedItem,
            OnChoiceClickListener l) {
        mOnChoiceClickListener = l;
        // The mode must be set before the rows are built and before any tap, because the click
        // handler reads it on each click.
        mChoiceMode = MODE_SINGLE;

        mItems.clear();
        for (String item : items) {
            mItems.add(item);
        }
        // updateItems must run first so the rows exist before the initial check is applied.
        updateItems();

        // Only the row whose index equals checkedItem is marked; -1 or an index past the end marks
        // nothing.
        int count = mContent.getChildCount();
        Item c;
        for (int i = 0; i < count; ++i) {
            if (i == checkedItem) {
                c = (Item) mContent.getChildAt(i);
                c.setSelected(true);
                break;
            }
        }

    }

    /**
     * @function 设置多选条目
     * @param items
     *            条目(String)
     * @param checkedItems
     *            那些项被选中
     * @param l
     *            回调
     */
    public void setMultiChoiceItems(String[] items, boolean[] checkedItems,
            OnMultiChoiceClickListener l) {
        mOnMultiChoiceClickListener = l;
        mChoiceMode = MODE_MULTI;

        mItems.clear();
        for (String item : items) {
            mItems.add(item);
        }
        updateItems();

        // A null array leaves every row unchecked; a shorter array checks only the rows it covers,
        // e.g. {true} with three items checks row 0 only.
        if (checkedItems != null) {
            int count = mContent.getChildCount();
            Item c;
            for (int i = 0; i < count; ++i) {
                if (i < checkedItems.length && checkedItems[i]) {
                    c = (Item) mContent.getChildAt(i);
                    c.setSelected(true);
                }
            }
        }
    }

    /**
     * @function 设置带箭头条目
     * @param items
     *            条目(String)
     * @param hints
     *            提示字符
     * @param l
     *            回调
     */
    public void setArrowItems(String[] items, String[] hints,
                                OnChoiceClickListener l) {
        mOnChoiceClickListener = l;
        mChoiceMode = MODE_ARROW;

        mItems.clear();
        for (String item : items) {
            mItems.add(item);
        }
        // Old hints are always cleared, so a null hints array gives rows with no hints.
        mHints.clear();
        if(hints!=null){
            for (String item : hints) {
                mHints.add(item);
            }
        }
        updateItems();
    }

    /**
     * @function 设置普通条目
     * @param items
     *            条目(String)
     * @param l
     *            回调
     */
    public void setItems(String[] items, OnChoiceClickListener l) {
        mOnChoiceClickListener = l;
        // Normal mode rows show no check icon or arrow, and a tap only reports the row index.
        mChoiceMode = MODE_NORMAL;

        mItems.clear();
        for (String item : items) {
            mItems.add(item);
        }
        updateItems();
    }

    /**
     * @function 设置项文字
     * @param which 那项
     * @param text
     *            文字
     */
    public void setItemText(int which, String text) {
        int count = mContent.getChildCount();
        // Indices at or beyond the current row count are ignored, so this has no effect before
        // items are set.
        if (which < count) {
            Item item = (Item) mContent.getChildAt(which);
            item.setText(text);
        }
    }

    /**
     * @function 获取项文字
     * @return 文字
     */
    public String getItemText(int which) {
        // Returns null when the index is past the last row; otherwise the row's text, which is an
        // empty string for an empty row.
        String text = null;
        int count = mContent.getChildCount();
        if (which < count) {
            Item item = (Item) mContent.getChildAt(which);
            text = item.getText();
        }
        return text;
    }

    /**
     * @function 设置项数据
     * @param which 那项
     * @param data  'Object'
     * 
     */
    public void setItemData(int which, Object data) {
        int count = mContent.getChildCount();
        if (which < count) {
            Item item = (Item) mContent.getChildAt(which);
            // The value is stored as the row's view tag, which is rebuilt when updateItems runs,
            // so any data must be set again after the items are reset.
            item.setTag(data);
        }
    }

    /**
     * @function 获取项数据
     * @return 对应于当前项的数据
     */
    public Object getItemData(int which) {
        Object tag = null;
        int count = mContent.getChildCount();
        if (which < count) {
            Item item = (Item) mContent.getChildAt(which);
            tag = item.getTag();
        }
        return tag;
    }

    /**
     * @function 获取选择的项
     * @return 选中的所有项
     */
    public int[] getSelectedItems() {
        int count = mContent.getChildCount();
        Item item;
        int[] result = null;
        // With no rows the result is null rather than an empty array; with rows but none checked
        // it is an empty array.
        if (count > 0) {
            ArrayList<Integer> items = new ArrayList<Integer>();
            for (int i = 0; i < count; ++i) {
                item = (Item) mContent.getChildAt(i);
                if (item.getSelected()) {
                    items.add(i);
                }
            }
            // Row indices were collected in order, so the returned array is ascending, e.g. rows 0
            // and 2 checked gives {0, 2}.
            result = new int[items.size()];
            for (int i = 0; i < result.length; ++i) {
                result[i] = items.get(i);
            }
        }
        return result;
    }

    /**
     * Each constructor builds the full dialog layout immediately, so the setters can be called
     * right after construction.
     */
    public ChoicePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public ChoicePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ChoicePage(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * index is the row position given to the row as its view id in updateItems.
     */
    public static interface OnChoiceClickListener {
        public void onClick(View page, int index);
    }

    public static interface OnMultiChoiceClickListener {
        public void onClick(View page, int index, boolean isChecked);
    }

    public static interface OnCancelListener {
        public void onCancel(View page);
    }

    public void setOnCancelListener(OnCancelListener l) {
        mOnCancelListener = l;
    }

    /**
     * Rebuilds every row from mItems; the check state of the old rows is lost, so callers apply
     * any initial selection afterwards.
     */
    private void updateItems() {
        mContent.removeAllViews();

        int length = mItems.size();
        Item item = null;
        for (int i = 0; i < length; ++i) {
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,Utils.getRealPixel2(100));
            lparams.leftMargin = Utils.getRealPixel2(20);
            lparams.rightMargin = Utils.getRealPixel2(20);

            item = new Item(getContext());
            item.setText(mItems.get(i));
            // The view id doubles as the row index reported to the listeners.
            item.setId(i);
            item.setOnClickListener(mOnItemClickListener);
            // Rows beyond the end of mHints get no hint text.
            if (i < mHints.size()) {
                item.setHint(mHints.get(i));
            }

            // Arrow mode is the only mode that shows the arrow icon.
            if (MODE_ARROW==mChoiceMode){
                item.showArrow();
            }

            mContent.addView(item, lparams);
        }
        // Only the last row loses its bottom divider, so the list does not end with a line just
        // above the bottom bar.
        if (item != null) item.hideLine();

        // 项数超过5项时固定列表高度
        if (mItems.size() > 5) {
            // More than 5 rows fixes the list height at 520 units so the rest scrolls, e.g. 8 rows
            // of 100 units each; 5 or fewer rows wrap their content.
            ViewGroup.LayoutParams
                    params = mScrollView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = Utils.getRealPixel2(520);
            mScrollView.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams
                    params = mScrollView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            mScrollView.setLayoutParams(params);
        }
    }

    @Override
    public boolean onBack() {
        // The cancel listener runs before BasePage's own back handling, and BasePage's result is
        // returned unchanged.
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(this);
        }
        return super.onBack();
    }

    /**
     * One list row: text on the left, and on the right a check icon and an arrow icon that share
     * the same spot, plus a bottom divider.
     */
    private class Item extends RelativeLayout {
        private TextView mText;
        private ImageView mIconSel;
        private ImageView mIconArrow;
        private View mLine;

        public Item(Context context, AttributeSet attrs) {
            super(context, attrs);
            initialize(context);
        }

        public Item(Context context) {
            super(context);
            initialize(context);
        }

        /**
         * Each row gets its own selector drawable, giving a pressed-state background that differs
         * from the white normal state.
         */
        private void initialize(Context context) {
            StateListDrawable stateDrawable;
            ColorDrawable normal = new ColorDrawable(Color.WHITE);
            ColorDrawable press = new ColorDrawable(0xfff5f5f5);

            stateDrawable = Utils.newSelector(context, normal, press);
            setBackgroundDrawable(stateDrawable);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.leftMargin = Utils.getRealPixel2(30);
            params.rightMargin = Utils.getRealPixel2(30);

            mText = new TextView(context);
            mText.setTextColor(Color.BLACK);
            mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            addView(mText, params);

            params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = Utils.getRealPixel2(20);
            // The check icon starts GONE; its visibility is the row's whole selected state.
            mIconSel = new ImageView(context);
            addView(mIconSel, params);
            mIconSel.setImageResource(R.drawable.chatpage_report_sel);
            mIconSel.setVisibility(View.GONE);

            params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = Utils.getRealPixel2(20);
            // Laid out in the same right-hand spot as the check icon.
            mIconArrow = new ImageView(context);
            addView(mIconArrow, params);
            mIconArrow.setImageResource(R.drawable.framework_arrow_right_gray);
            mIconArrow.setVisibility(View.GONE);

            params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mLine = new View(context);
            mLine.setBackgroundColor(0xffe6e6e6);
            addView(mLine, params);

            // Makes the whole row respond to taps and show its pressed background.
            this.setClickable(true);
        }

        public void showArrow(){
            mIconArrow.setVisibility(View.VISIBLE);
        }

        public String getText() {
            return mText.getText().toString();
        }

        public void setText(String text) {
            mText.setText(text);
        }

        public void setHint(String text) {
            mText.setHint(text);
        }

        /**
         * Overrides View.setSelected without calling super, so only the check icon changes and the
         * view's own selected state is left alone.
         */
        @Override
        public void setSelected(boolean sel) {
            mIconSel.setVisibility(sel ? View.VISIBLE : View.GONE);
        }

        /**
         * Reads the selection back from the icon visibility set by setSelected.
         */
        public boolean getSelected() {
            return mIconSel.getVisibility() == View.VISIBLE;
        }

        /**
         * Called by updateItems on the last row only.
         */
        public void hideLine() {
            mLine.setVisibility(View.GONE);
        }
    }
}

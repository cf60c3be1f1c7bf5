/*
 * Shows the saved "choiceness" strings as a vertical list the user can reorder by dragging each
 * row's handle. The list is saved again when the page closes. MoveHotThreadItemPage loads the
 * entries from Configure into datas and hands that same list object to MyAdapter as infos, so
 * every drag, dismiss or reset inside the adapter also changes the page's list. An ItemTouchHelper
 * built on SimpleItemTouchHelperCallback sends gestures to the adapter's onItemMove and
 * onItemDismiss. onClose joins datas with commas, stores and saves it through Configure, then
 * notifies any ChoicenessListListener.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.ConfigInfo;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MoveHotThreadItemPage extends BasePage {
    private RecyclerView mRecyclerView;
    private MyAdapter mAdapter;
    /**
     * Passed by reference to MyAdapter, so it always holds the current on-screen order that
     * onClose persists.
     */
    private List<String> datas = new ArrayList<String>();
    private TextView uploaLast;
    private ItemTouchHelper mItemTouchHelper;
    /***
     * 精选改变监听
     */
    public ChoicenessListListener mChoicenessListener;

    public void setChoicenessListListener(ChoicenessListListener l) {
        mChoicenessListener = l;
    }

    public interface ChoicenessListListener {
        void choiceness();
    }

    public MoveHotThreadItemPage(Context context) {
        super(context);
        initialize(context);
    }

    public MoveHotThreadItemPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MoveHotThreadItemPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(0xfff0f0f0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.circle_move_thread_list, null);
        addView(contentView, layoutParams);
        uploaLast = (TextView) contentView.findViewById(R.id.upload_last);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.adjust_list);
        LinearLayoutManager layoutManage = new LinearLayoutManager(context);
        layoutManage.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManage);
        // Each piece returned by Utils.splitStr becomes one row, keeping the stored order.
        String[] choiceStr = Utils.splitStr(Configure.getChoicenessList());
        for (int i = 0; i < choiceStr.length; i++) {
            datas.add(choiceStr[i]);
        }
        // The drag callback reads mItemTouchHelper only when a handle is pressed, which is after
        // it is assigned below, so creating the adapter first is fine.
        mAdapter = new MyAdapter(context, datas, new SimpleItemTouchHelperCallback.OnStartDragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                // 开始拖动
                mItemTouchHelper.startDrag(viewHolder);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // The callback is given the adapter, and the adapter receives moves and dismissals through
        // the ItemTouchHelperAdapter interface.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        uploaLast.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the current order with the defaults from a fresh ConfigInfo; nothing is
                // saved until onClose.
                mAdapter.loadDefaultChoicenessList();
            }
        });
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MoveHotItemHolder> implements SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {
        private Context mContext;
        private List<String> infos = null;
        private SimpleItemTouchHelperCallback.OnStartDragListener mDragStartListener;

        public MyAdapter(Context context, List<String> infos, SimpleItemTouchHelperCallback.OnStartDragListener dragStartListener) {
            mDragStartListener = dragStartListener;
            this.infos = infos;
            mContext = context;
        }

        @Override
        public MyAdapter.MoveHotItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row gets the full parent width and a fixed height from
            // Utils.getRealPixel2(80).
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel2(80));
            View v = LayoutInflater.from(mContext)
                    .inflate(R.layout.move_hot_item, null);
            v.setLayoutParams(lp);
            return new MoveHotItemHolder(v);
        }

        @Override
        public void onBindViewHolder(final MoveHotItemHolder holder, int position) {
            MoveHotItemHolder mHolder = holder;
            String text = infos.get(position);
            mHolder.textView.setText(text);
            // Pressing the handle starts a drag at once, with no long-press wait.
            mHolder.handleView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(holder);
                    }
                    // Returning false leaves the touch unconsumed, so other listeners still see
                    // the event.
                    return false;
                }
            });
        }

        @Override
        public int getItemCount() {
            return infos != null ? infos.size() : 0;
        }

        /*** 拖动监听 */
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Swaps the two positions in the shared list, e.g. [A,B,C] with from 0 and to 1
            // becomes [B,A,C], then moves the row to match.
            Collections.swap(infos, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        /*** 滑动监听 */
        @Override
        public void onItemDismiss(int position) {
            // Because infos is the page's datas list, a dismissed entry is also dropped from what
            // onClose saves.
            infos.remove(position);
            notifyItemRemoved(position);
        }

        public void loadDefaultChoicenessList() {
            // Clears the list in place rather than replacing it, so the adapter and datas keep
            // sharing one list object.
            infos.removeAll(infos);
            ConfigInfo configInfo = new ConfigInfo();
            String[] choiceStr = Utils.splitStr(configInfo.strChoicenessList);
            for (int i = 0; i < choiceStr.length; i++) {
                infos.add(choiceStr[i]);
            }
            notifyDataSetChanged();
            // infos is already the list datas refers to, so this keeps the two fields pointing at
            // the same list.
            datas = infos;
        }

        class MoveHotItemHolder extends RecyclerView.ViewHolder implements SimpleItemTouchHelperCallback.ItemTouchHelperViewHolder {
            public TextView textView;
            public ImageView handleView;

            public MoveHotItemHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.text);
                handleView = (ImageView) itemView.findViewById(R.id.handle);
            }

            @Override
            public void onItemSelected() {
                itemView.setBackgroundResource(R.drawable.move_hot_item_shadow);
                // Grows the picked row from zero to 105% around its centre; setFillAfter keeps it
                // at 105% until onItemClear clears the animation.
                ScaleAnimation animation = new ScaleAnimation(0.0f, 1.05f, 0.0f, 1.05f, 
                        Animation.RELATIVE_TO_SELF, 0.5f, 
                        Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setFillAfter(true);
                itemView.startAnimation(animation);
                // Raises the row above its siblings so the dragged item draws on top while it
                // moves.
                itemView.bringToFront();
                itemView.setAlpha(1.0f);
            }

            @Override
            public void onItemClear() {
                // Restores the normal row look when the drag or swipe ends.
                itemView.setBackgroundResource(R.drawable.move_hot_thread_item_bg);
                itemView.clearAnimation();
                datas = infos;
            }

        }

    }

    @Override
    public void onClose() {
        super.onClose();
        // Joins entries with commas and no trailing comma, e.g. ["a","b","c"] gives "a,b,c"; an
        // empty list gives "".
        String srChoice = "";
        for (int i = 0; i < datas.size(); i++) {
            srChoice += datas.get(i);
            if(i != datas.size()-1){
            	srChoice += ",";
            }
        }
        // The joined string is stored first and then written out, and only after that are
        // listeners told the list changed.
        Configure.setstrChoicenessList(srChoice);
        Configure.saveConfig(getContext());
        if (mChoicenessListener != null) {
            mChoicenessListener.choiceness();
        }
    }
}

/*
 * A horizontal strip of topic chips: a RelativeLayout holding a horizontal RecyclerView whose
 * adapter reads the shared topics list. setData and setStringData replace the list and hide the
 * view when they receive nothing. setDefaultTopic appends a topic whose chip has no delete button.
 * A delete tap reports its position to the listener, then removes the item and rebinds the shifted
 * items; without a listener the tap does nothing.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.velrivex.common.data.CommunityData;
import cn.garmevio.res.ResourceIds;
import com.velrivex.utils.Utils;

public class TopicContainerRecyclerView extends RelativeLayout {

    Context context;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    TopicAdapter adapter;
    /**
     * Title compared with each bound item; a match hides that chip's delete button.
     */
    String defaultTopic;

    LinearLayout.LayoutParams itemParams;
    RelativeLayout.LayoutParams recyclerParams;

    int wrapSize = LinearLayout.LayoutParams.WRAP_CONTENT;
    int fillSize = LinearLayout.LayoutParams.MATCH_PARENT;

    /**
     * Backing list read by the adapter; setData(List) clears and refills it in place.
     */
    List<CommunityData.Topic> topics = new ArrayList<>();


    /**
     * Both values go through Utils.getRealPixel before being used as margins.
     */
    int itemSpacing = 20;
    int edgeMargin = 28;

    public interface OnItemDeleteListener {
        void onItemDelete(int position);
    }

    OnItemDeleteListener deleteListener;

    public TopicContainerRecyclerView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TopicContainerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public TopicContainerRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        recyclerView = new RecyclerView(context);
        recyclerView.setHorizontalScrollBarEnabled(false);
        recyclerParams = new RelativeLayout.LayoutParams(fillSize, wrapSize);
        addView(recyclerView, recyclerParams);

        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TopicAdapter();
        recyclerView.setAdapter(adapter);
    }


    /**
     * A null array keeps the current list and reruns setData(List) on it, so visibility then
     * follows its current size.
     */
    public void setData(CommunityData.Topic[] ts) {
        if (ts != null) {
            topics = new ArrayList<>();
            for (CommunityData.Topic t : ts) {
                topics.add(t);
            }
        }
        setData(topics);
    }

    public void setData(List<CommunityData.Topic> _topics) {
        if (_topics != null && _topics.size() > 0) {
            // 先复制一份，传入的可能就是topics本身
            List<CommunityData.Topic> newTopics = new ArrayList<>(_topics);
            this.topics.clear();
            topics.addAll(newTopics);
            setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            // Null or empty input hides the view but leaves the list and the adapter unchanged.
            setVisibility(View.GONE);
        }
    }

    /**
     * Wraps each string in a Topic with only its title set; an empty list hides the view.
     */
    public void setStringData(List<String> str) {
        if (str != null && str.size() > 0) {
            setVisibility(View.VISIBLE);
            ArrayList<CommunityData.Topic> _topics = new ArrayList<>();
            for (int i = 0; i < str.size(); i++) {
                CommunityData.Topic temp = new CommunityData.Topic();
                temp.title = str.get(i);
                _topics.add(temp);
            }
            setData(_topics);


        } else {
            setVisibility(View.GONE);
        }

    }

    /**
     * Appends without clearing. A later setData replaces this item, but defaultTopic stays set, so
     * any item with the same title still loses its delete button.
     */
    public void setDefaultTopic(String topic) {
        defaultTopic = topic;
        CommunityData.Topic newtp = new CommunityData.Topic();
        newtp.title = topic;
        topics.add(newtp);
        setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();

    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        deleteListener = listener;
    }

    class TopicAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((TopicViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return createItemViewHolder(parent, viewType);
        }

        class TopicViewHolder extends RecyclerView.ViewHolder {

            TextView title;
            ImageView deleteButton;


            public TopicViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(ResourceIds.Id.topic_title);
                deleteButton = (ImageView) itemView.findViewById(ResourceIds.Id.delete_btn);

            }
        }

        public TopicViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

            // Inflated with a null parent, so the layout's root params are dropped;
            // applyItemMargins supplies them at bind time.
            View view = LayoutInflater.from(context).inflate(ResourceIds.Layout2.topic_item, null);
            TopicViewHolder holder = new TopicViewHolder(view);


            return holder;
        }

        /**
         * position is captured at bind time. After a removal, notifyItemRangeChanged rebinds the
         * following items so their captured positions shift. For example, deleting position 1 of 4
         * rebinds new positions 1 and 2.
         */
        public void bindItemViewHolder(TopicViewHolder holder, final int position) {
            holder.title.setText(topics.get(position).title);
            holder.deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        deleteListener.onItemDelete(position);
                        topics.remove(position);
                        adapter.notifyItemRemoved(position);
                        adapter.notifyItemRangeChanged(position, topics.size() - position);
                    }
                }
            });

            // The default topic's chip gets right padding in place of the hidden delete button.
            if (!TextUtils.isEmpty(defaultTopic) && defaultTopic.equals(topics.get(position).title)) {
                holder.deleteButton.setVisibility(View.GONE);
                holder.itemView.setPadding(0, 0, Utils.getRealPixel(13), 0);
            } else {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.itemView.setPadding(0, 0, 0, 0);
            }
            applyItemMargins(position, holder.itemView);


        }

        /**
         * The first item gets a left edge margin, the last gets spacing on the left and an edge
         * margin on the right, and the rest get spacing on the left. A single item takes only the
         * first branch, so it has no right edge margin.
         */
        private void applyItemMargins(int position, View item) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(wrapSize, wrapSize);
            if (position == 0) {
                layoutParams.setMargins(Utils.getRealPixel(edgeMargin), 0, 0, 0);
            } else if (position == topics.size() - 1) {
                layoutParams.setMargins(Utils.getRealPixel(itemSpacing), 0, Utils.getRealPixel(edgeMargin), 0);

            } else {
                layoutParams.setMargins(Utils.getRealPixel(itemSpacing), 0, 0, 0);
            }
            item.setLayoutParams(layoutParams);
        }

        @Override
        public int getItemCount() {
            return topics.size();
        }
    }
}

package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.common.mqtt_v2.utils.StrUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.R;

import java.util.List;

/**
 * Circle list with at most one header, placed first, and one footer, placed last. With a header,
 * data indices are shifted by one.
 */
public class MyCircleRecycViewAdapter extends RecyclerView.Adapter {
    private View VIEW_HEADER;
    private View VIEW_FOOTER;
    private Context mContext;
    public List<CircleInfo.CirclePageInfo> infos = null;
    public OnclickMyCircleItemListener mListener;
    private ListViewImgLoader mLoader;
    private int TYPE_NORMAL = 1000;
    private int TYPE_HEADER = 1001;
    private int TYPE_FOOTER = 1002;
    /**
     * Set in onCreateViewHolder just before the holder is built. The holder constructor reads it,
     * and only normal rows look up their child views.
     */
    private int tagType = TYPE_NORMAL;

    public MyCircleRecycViewAdapter(Context context, List<CircleInfo.CirclePageInfo> datas) {
        infos = datas;
        mContext = context;
        mLoader = new ListViewImgLoader();
        // 1 MB memory cache for circle icons, tuned for about 12 visible rows.
        mLoader.setMemoryCacheSize(1 * 1024 * 1024);
        mLoader.setVisibleItemCount(12);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyCircleItemHolder holder = null;
        // Header and footer holders wrap the one stored view rather than inflating a new one.
        if (viewType == TYPE_FOOTER) {
            tagType = TYPE_FOOTER;
            holder = new MyCircleItemHolder(VIEW_FOOTER);
        } else if (viewType == TYPE_HEADER) {
            tagType = TYPE_HEADER;
            holder = new MyCircleItemHolder(VIEW_HEADER);
        } else {
            tagType = TYPE_NORMAL;
            View v = LayoutInflater.from(mContext)
                    .inflate(R.layout.circle_gridview_items, parent, false);
            holder = new MyCircleItemHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (isHeaderView(position) || isFooterView(position)) {
            return;
        }
        // For example, with a header, adapter position 3 maps to infos index 2. The footer
        // position returns early above, so it is never used as an index.
        int varPosition = position;
        if (haveHeaderView()) {
            varPosition = position - 1;
        }
        MyCircleItemHolder viewHolder = (MyCircleItemHolder) holder;
        CircleInfo.CirclePageInfo mInfo = infos.get(varPosition);
        setData(viewHolder, mInfo);
    }

    @Override
    public int getItemCount() {
        // Data size plus one for each extra view. For example, 10 circles with a header and footer
        // give 12.
        int count = infos == null ? 0 : infos.size();
        if (VIEW_FOOTER != null) {
            count++;
        }
        if (VIEW_HEADER != null) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderView(position)) {
            return TYPE_HEADER;
        }
        if (isFooterView(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    public void addHeaderView(View headerView) {
        if (haveHeaderView()) {
            // Only one header is allowed, because position 0 is the only header slot.
            throw new IllegalStateException("hearview has already exists!");
        } else {
            // Fixed header size of 30 by 230, converted with Utils.getRealPixel.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(Utils.getRealPixel(30), Utils.getRealPixel(230));
            headerView.setLayoutParams(params);
            VIEW_HEADER = headerView;
            notifyItemInserted(0);
        }
    }

    public void addFooterView(View footerView) {
        if (haveFooterView()) {
            throw new IllegalStateException("footerView has already exists!");
        } else {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            footerView.setLayoutParams(params);
            VIEW_FOOTER = footerView;
            // VIEW_FOOTER is set first, so getItemCount already includes the footer and the last
            // index is its slot.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    private boolean haveHeaderView() {
        return VIEW_HEADER != null;
    }

    public boolean haveFooterView() {
        return VIEW_FOOTER != null;
    }

    private boolean isHeaderView(int position) {
        return haveHeaderView() && position == 0;
    }

    private boolean isFooterView(int position) {
        // getItemCount includes the footer itself, so the footer is always the final position.
        return haveFooterView() && position == getItemCount() - 1;
    }

    private void setData(MyCircleItemHolder viewHolder, CircleInfo.CirclePageInfo mInfo) {
        // Binding is skipped when the holder already shows this same object, compared by identity.
        // A changed field on that object will not refresh the row.
        if (mInfo == null || mInfo == viewHolder.tagInfo) {
            return;
        }
        viewHolder.tagInfo = mInfo;
        // An empty value or "0" hides the badge. INVISIBLE keeps its space in the layout.
        if (!StrUtils.isEnpty(mInfo.thread_unread)) {
            if (mInfo.thread_unread.equals("0")) {
                viewHolder.threaduUnreadTv.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.threaduUnreadTv.setVisibility(View.VISIBLE);
                viewHolder.threaduUnreadTv.setText(mInfo.thread_unread);
            }
        } else {
            viewHolder.threaduUnreadTv.setVisibility(View.INVISIBLE);
        }
        // A reload happens only when the holder has no URL yet or the path differs. A null path on
        // a holder that already has a URL keeps the old image.
        if (!TextUtils.isEmpty(viewHolder.tagUrl)) {
            if (mInfo.circle_img_path != null) {
                if (!mInfo.circle_img_path.equals(viewHolder.tagUrl)) {
                    setImage(viewHolder.mImageView, mInfo.circle_img_path);
                }
            }
        } else {
            setImage(viewHolder.mImageView, mInfo.circle_img_path);
        }
        // tagUrl is updated only for non-empty paths, so it keeps the last real URL shown.
        if (!TextUtils.isEmpty(mInfo.circle_img_path)) {
            viewHolder.tagUrl = mInfo.circle_img_path;
        }
        if (mInfo.circleName != null) {
            // Names longer than five characters are cut. For example "ABCDEFG" is shown as
            // "ABCDE...".
            if (mInfo.circleName.length() > 5) {
                String s = mInfo.circleName.substring(0, 5) + "...";
                viewHolder.textView.setText(s);
            } else {
                viewHolder.textView.setText(mInfo.circleName);
            }
        }
    }

    private void setImage(final ColorFilterImageView mImageView,
                          final String imgUrl) {
        // A grey placeholder with no bitmap is shown until the download finishes, so a recycled
        // row never shows the previous circle's icon.
        mImageView.setBackgroundColor(0xffadadad);
        mImageView.setImageBitmap(null);
        if (!TextUtils.isEmpty(imgUrl)) {
            mLoader.loadImage(mImageView.hashCode(), imgUrl, 300,
                    new DnImg.OnDnImgListener() {

                        @Override
                        public void onProgress(String url, int downloadedSize,
                                               int totalSize) {
                        }

                        @Override
                        public void onFinish(String url, String file, Bitmap bmp) {
                            // The bitmap is applied only when it belongs to the URL requested
                            // here.
                            if (url.equals(imgUrl)) {
                                mImageView.setImageBitmap(bmp);
                            }
                        }
                    });
        } else {
            mImageView.setBackgroundColor(0xffadadad);
            mImageView.setImageBitmap(null);
        }
    }

    public void setOnclickMyCircleItemListener(OnclickMyCircleItemListener l) {
        mListener = l;
    }

    public interface OnclickMyCircleItemListener {
        void oncliItem(View view, CircleInfo.CirclePageInfo mInfo, View questionCount);
    }

    class MyCircleItemHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private TextView threaduUnreadTv;
        private ColorFilterImageView mImageView;
        /*** 图片地址 */
        private String tagUrl;
        /*** 查看缓存 */
        private CircleInfo.CirclePageInfo tagInfo;

        public MyCircleItemHolder(View itemView) {
            super(itemView);
            // Header and footer holders leave these fields null. That is fine because
            // onBindViewHolder returns before setData for those positions.
            if (tagType == TYPE_NORMAL) {
                mImageView = (ColorFilterImageView) itemView.findViewById(R.id.quan_icon);
                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                textView = (TextView) itemView.findViewById(R.id.quan_name);
                threaduUnreadTv = (TextView) itemView.findViewById(R.id.quan_num);
                mImageView.setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (null != mListener) {
                                    // Passes tagInfo, which is the info most recently bound to
                                    // this holder.
                                    mListener.oncliItem(itemView, tagInfo, threaduUnreadTv);
                                }
                            }
                        }
                );
            }
        }

    }

    public void pauseLoader() {
        if (mLoader != null) {
            mLoader.pause();
        }
    }

    public void resumeLoader() {
        if (mLoader != null) {
            mLoader.resume();
        }
    }

    public void closeLoader() {
        if (mLoader != null) {
            mLoader.close();
        }
    }

}

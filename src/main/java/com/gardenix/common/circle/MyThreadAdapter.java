/*
 * Adapts the list of the user's posts into rows. Each row shows a title, a source text and up to
 * three thumbnails that a shared ListViewImgLoader loads in the background. The owning page adds
 * to and clears the public infos list itself, then calls notifyDataSetChanged. Clicking a row
 * forwards the post bound to that row to the registered listener. pauseLoader, resumeLoader and
 * closeLoader let the owner tie the image loader to its own lifecycle.
 */
package com.gardenix.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.List;

public class MyThreadAdapter extends BaseAdapter {

    public Context context;
    /**
     * Shared with the owner, which changes it directly; getCount and getView read it on every
     * pass.
     */
    public List<CircleInfo.MyThreadInfo> infos;
    private ListViewImgLoader mLoader;
    public OnclickMyThreadItemListner listner;

    public MyThreadAdapter(Context context, List<CircleInfo.MyThreadInfo> list) {
        this.context = context;
        this.infos = list;
        // A single loader serves every row; it is set up with a 1,048,576-byte (1024 * 1024)
        // memory cache and a visible item count of 8.
        mLoader = new ListViewImgLoader();
        mLoader.setMemoryCacheSize(1024 * 1024);
        mLoader.setVisibleItemCount(8);
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when rows are inserted or cleared.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a MyThreadItem is reused; any other recycled view is replaced with a new row.
        if (convertView == null || !(convertView instanceof MyThreadItem)) {
            convertView = new MyThreadItem(context);
        }
        MyThreadItem item = (MyThreadItem) convertView;
        item.setData(infos.get(position));
        return item;
    }
    /**
     * A row view that remembers the post it currently shows in mInfo, so recycling and clicks both
     * refer to the current post.
     */
    private class MyThreadItem extends LinearLayout {

        private TextView title, name;
        private ImageView imageView1, imageView2, imageView3;
        private ImageView[] imgs;
        private CircleInfo.MyThreadInfo mInfo;

        public MyThreadItem(Context context) {
            super(context);
            initView(context);
        }

        public MyThreadItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView(context);
        }

        public MyThreadItem(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initView(context);
        }

        private void initView(Context context) {
            LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // The layout is inflated with no parent and then added with match-parent params, so
            // those params decide its size.
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
                    context).inflate(R.layout.circle_my_thread, null);
            addView(layout, ll_lp);
            title = (TextView) layout.findViewById(R.id.my_thread_title);
            name = (TextView) layout.findViewById(R.id.my_thread_name);
            // These lookups use the row's own findViewById, which also searches the layout just
            // added as its child.
            imageView1 = (ImageView) findViewById(R.id.my_thread_imageView1);
            imageView2 = (ImageView) findViewById(R.id.my_thread_imageView2);
            imageView3 = (ImageView) findViewById(R.id.my_thread_imageView3);
            imgs = new ImageView[]{imageView1, imageView2, imageView3};
            // mInfo is read when the click happens, so a recycled row reports the post it shows
            // now, not the one it was first built for.
            this.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listner != null) {
                        listner.OnclicItem(mInfo);
                    }
                }

            });
        }

        private void setData(CircleInfo.MyThreadInfo info) {
            if (info == null)
                return;
            // The identity check skips rebinding when getView hands the same object back to the
            // same row, for example after notifyDataSetChanged, so its images are not requested
            // again.
            if (info == mInfo)
                return;
            if (info != null) {
                mInfo = info;
                if (!TextUtils.isEmpty(mInfo.title)) {
                    title.setText(mInfo.title);
                } else {
                    title.setText("");
                }
                if (!TextUtils.isEmpty(mInfo.come_from)) {
                    name.setText(mInfo.come_from);
                } else {
                    name.setText("");
                }
                // All three slots are cleared and hidden first, so a recycled row never keeps
                // thumbnails from the post it showed before.
                imageView1.setImageBitmap(null);
                imageView1.setVisibility(View.GONE);
                imageView2.setImageBitmap(null);
                imageView2.setVisibility(View.GONE);
                imageView3.setImageBitmap(null);
                imageView3.setVisibility(View.GONE);
                if (mInfo.myImgInfos != null && mInfo.myImgInfos.size() > 0) {
                    // For example, five images fill slots 0 to 2, while two images leave the third
                    // slot hidden.
                    int size = Math.min(3, mInfo.myImgInfos.size());
                    for (int i = 0; i < size; i++) {
                        CircleInfo.CircleImageInfo imginfo = mInfo.myImgInfos.get(i);
                        final ImageView temp = imgs[i];
                        temp.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        temp.setBackgroundColor(0xffededed);
                        temp.setImageBitmap(null);
                        temp.setVisibility(View.VISIBLE);
                        final String imageUrl = imginfo.url;
                        // The request is keyed by the ImageView's hashCode and sized with
                        // Utils.getRealPixel(150).
                        mLoader.loadImage(temp.hashCode(), imageUrl,
                                Utils.getRealPixel(150),
                                new DnImg.OnDnImgListener() {

                                    @Override
                                    public void onProgress(String url,
                                                           int downloadedSize, int totalSize) {
                                    }

                                    @Override
                                    public void onFinish(String url,
                                                         String file, Bitmap bmp) {
                                        // The bitmap is applied only if it is not null and the
                                        // callback's url equals the url captured for this request.
                                        if (bmp != null && url.equals(imageUrl)) {
                                            temp.setImageBitmap(bmp);
                                        }
                                    }
                                });
                    }
                } else {
                    imageView1.setVisibility(View.GONE);
                    imageView2.setVisibility(View.GONE);
                    imageView3.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and rows check for null
     * before calling it.
     */
    public void setOnclickMyThreadItemListner(OnclickMyThreadItemListner l) {
        this.listner = l;
    }

    public interface OnclickMyThreadItemListner {
        void OnclicItem(CircleInfo.MyThreadInfo info);
    }
    /**
     * These three methods tolerate a null loader and pass straight through to ListViewImgLoader.
     */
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

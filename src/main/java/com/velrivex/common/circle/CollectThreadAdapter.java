/*
 * Shows a list of collected threads: each row has a thread's title, its come_from text, up to
 * three thumbnails and a button that toggles the collection. getView binds a
 * CircleInfo.CollectThreadInfo to a reused or new CollectThreadItem, which loads thumbnails
 * through the adapter's single ListViewImgLoader. Tapping the button sends the thread id, login
 * uid and token to ServiceUtils on a new thread. The result is then posted back through a Handler
 * to flip the button text and show a toast. Row taps go to the OnclickItemListner set on the
 * adapter, and pauseLoader, resumeLoader and closeLoader pass lifecycle calls to the loader.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;

import java.util.List;

import org.json.JSONObject;

public class CollectThreadAdapter extends BaseAdapter {
    /**
     * The caller's list is stored by reference, not copied, so getCount and getView always read
     * its current contents.
     */
    public List<CircleInfo.CollectThreadInfo> infos;
    private Context context;
    public OnclickItemListner mListner;
    /**
     * One loader serves every row, because the inner item class reads this outer field. Its cache
     * size is 1024 * 1024 = 1,048,576 and its visible item count is 8.
     */
    private ListViewImgLoader mLoader;

    public CollectThreadAdapter(Context context, List<CircleInfo.CollectThreadInfo> collectList) {
        infos = collectList;
        this.context = context;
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
        // The position doubles as the id, so ids follow row order rather than identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView of any other type cannot be rebound, so a fresh item is built instead.
        if (convertView == null || !(convertView instanceof CollectThreadItem)) {
            convertView = new CollectThreadItem(context);
        }
        ((CollectThreadItem) convertView).setData(infos.get(position));
        return convertView;
    }

    public void setOnclickItemListner(OnclickItemListner listner) {
        mListner = listner;
    }

    public interface OnclickItemListner {
        /**
         * Receives the CollectThreadInfo currently bound to the tapped row.
         */
        void setItemOnclick(CircleInfo.CollectThreadInfo info);
    }

    private class CollectThreadItem extends RelativeLayout {
        private CircleInfo.CollectThreadInfo mInfo;
        private TextView title, name, cancle;
        private ImageView imageView1, imageView2, imageView3;
        private ImageView[] imgs;
        /**
         * True while the thread counts as collected, so the button cancels; the result handlers
         * flip it only after the server returns code 0.
         */
        private boolean canCancle = true;
        /**
         * Created with no Looper argument while getView runs, so it binds to that thread's Looper,
         * and posted results run there and may touch views.
         */
        private Handler mHandler = new Handler();

        public CollectThreadItem(Context context) {
            super(context);
            initView(context);
        }

        public CollectThreadItem(final Context context, AttributeSet attrs) {
            super(context, attrs);
            initView(context);
        }

        public CollectThreadItem(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initView(context);
        }

        private void initView(final Context context) {
            RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.circle_collect_thread_item, null);
            addView(layout, rl_lp);
            title = (TextView) layout.findViewById(R.id.collect_title);
            name = (TextView) layout.findViewById(R.id.collect_name);
            cancle = (TextView) layout.findViewById(R.id.cancle);

            imageView1 = (ImageView) findViewById(R.id.collect_imageView1);
            imageView2 = (ImageView) findViewById(R.id.collect_imageView2);
            imageView3 = (ImageView) findViewById(R.id.collect_imageView3);
            // Slot order for setData: image i of the info goes into imgs[i].
            imgs = new ImageView[] {imageView1, imageView2, imageView3};
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mListner is read at click time, so a listener set after the rows exist still
                    // receives taps.
                    if (mListner != null) {
                        mListner.setItemOnclick(mInfo);
                    }
                }
            });

            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same button both cancels and re-collects; canCancle decides which
                    // request is sent.
                    if (canCancle) {
                        cancelCollectThread(mInfo.thread_id);
                    } else {
                        collectThread(mInfo.thread_id);
                    }
                }
            });
        }

        // 取消收藏一个帖子
        private void cancelCollectThread(final String id) {
            new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject postJson = new JSONObject();
                // If a put throws, the trace is printed and the request is still sent with
                // whatever fields were set.
                try {
                    postJson.put("thread_id", id);
                    postJson.put("user_id", Configure.getLoginUid());
                    postJson.put("access_token", Configure.getLoginToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final CircleInfo.YONSuccessInfo info = ServiceUtils.cancelCollectThread(postJson);

                // The network result arrives on the worker thread and is handed to the Handler so
                // the views are updated on its thread.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        setCancelCollectThreadData(info);
                    }
                });
            }
        }).start();
        }

        private void setCancelCollectThreadData(CircleInfo.YONSuccessInfo info) {
            if (info != null) {
                // Code 0 means success: the button now offers to collect again, and the next tap
                // calls collectThread.
                if (info.code == 0) {
                    canCancle = false;
                    cancle.setText("收藏");
                    DialogUtils.showToast(getContext(), "已取消收藏", 0, 1);
                } else {
                    // Any non-zero code shows the server's own message and leaves the button state
                    // unchanged.
                    DialogUtils.showToast(getContext(), info.message, 0, 0);
                }
            } else {
                // A null result, with no response parsed, shows the fixed network-error text.
                DialogUtils.showToast(getContext(), "网络错误", 0, 0);
            }
        }

        // 收藏一个帖子
        private void collectThread(final String id) {
            new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("thread_id", id);
                    postJson.put("user_id", Configure.getLoginUid());
                    postJson.put("access_token", Configure.getLoginToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Mirrors cancelCollectThread with the same three fields, but calls the collect
                // endpoint.
                final CircleInfo.YONSuccessInfo info = ServiceUtils.collectThread(postJson);

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        setCollectThreadData(info);
                    }
                });
            }
        }).start();
        }

        private void setCollectThreadData(CircleInfo.YONSuccessInfo info) {
            if (info != null) {
                if (info.code == 0) {
                    // On success the state goes back to the collected form, so the next tap
                    // cancels again.
                    canCancle = true;
                    cancle.setText("取消收藏");
                    DialogUtils.showToast(getContext(), "已收藏", 0, 1);
                } else {
                    DialogUtils.showToast(getContext(), info.message, 0, 0);
                }
            } else {
                DialogUtils.showToast(getContext(), "网络错误", 0, 0);
            }
        }

        /**
         * Null or already-bound info is ignored. An empty title or name clears its text.
         */
        private void setData(CircleInfo.CollectThreadInfo info) {
            // Null input or the already-bound object leaves the row as it is.
            if (info == null || info == mInfo || info == null)
                return;
            mInfo = info;
            // A newly bound row always starts in the collected state with the cancel label.
            canCancle = true;
            cancle.setText("取消收藏");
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
            // All three slots are cleared and hidden first, so a recycled row never shows a
            // previous thread's thumbnails.
            imageView1.setImageBitmap(null);
            imageView1.setVisibility(GONE);
            imageView2.setImageBitmap(null);
            imageView2.setVisibility(GONE);
            imageView3.setImageBitmap(null);
            imageView3.setVisibility(GONE);

            if (mInfo.imgInfos != null && mInfo.imgInfos.size() > 0) {
                // For example, 5 images load only the first 3, while 2 images fill imgs[0] and
                // imgs[1] and leave the third slot hidden.
                int size = Math.min(3, mInfo.imgInfos.size());
                for (int i = 0; i < size; i++) {
                    CircleInfo.CircleImageInfo imginfo = mInfo.imgInfos.get(i);
                    loadImage(imgs[i], imginfo.url);
                }
            } else {
                imageView1.setVisibility(GONE);
                imageView2.setVisibility(GONE);
                imageView3.setVisibility(GONE);
            }
        }

        private void loadImage(final ImageView imageView, final String imageUrl) {
            // The slot is shown with a grey placeholder even when the URL is empty; in that case
            // no download starts.
            imageView.setVisibility(VISIBLE);
            imageView.setImageBitmap(null);
            imageView.setBackgroundColor(0xffededed);
            if (!TextUtils.isEmpty(imageUrl)) {
                // The request is keyed by the view's hashCode, and the target size is
                // Utils.getRealPixel(150).
                mLoader.loadImage(imageView.hashCode(), imageUrl, Utils.getRealPixel(150),
                        new DnImg.OnDnImgListener() {

                            @Override
                            public void onProgress(String url, int downloadedSize, int totalSize) {
                            }

                            @Override
                            public void onFinish(String url, String file, Bitmap bmp) {
                                // The bitmap is set only if the finished URL equals the one
                                // requested for this slot, which skips failed loads and results
                                // for another URL.
                                if (bmp != null && imageUrl.equals(url)) {
                                    imageView.setImageBitmap(bmp);
                                }
                            }
                        });
            }
        }
    }

    /**
     * pauseLoader, resumeLoader and closeLoader forward to the shared loader and affect every
     * row's image loading.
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

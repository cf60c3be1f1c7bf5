/*
 * Feeds a grid of up to eight album tiles from a list of UploadAlbumData. The constructor builds
 * eight AlbumView1 tiles once, and getView returns the tile at the same position after calling
 * setData, which picks the tile's image source and overlay state from data.type. All tiles share
 * the adapter's ListViewImgLoader for remote images, and closeLoader closes that loader.
 */
package com.gardenix.common.mypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garnefen.circle.R;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.ctrls.RoundedImageView;
import com.gardenix.utils.ListViewImgLoader;
import com.gardenix.utils.Utils;
import com.gardenix.utils.dn.DnImg;

import java.util.ArrayList;
import java.util.List;

public class AlbumGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<PageDataInfo.UploadAlbumData> list;
    private ListViewImgLoader mLoader = null;
    private List<AlbumView1> views;

    public AlbumGridViewAdapter(Context context, List<PageDataInfo.UploadAlbumData> list) {
        this.mContext = context;
        this.list = list;
        mLoader = new ListViewImgLoader();
        // The loader gets a memory cache size of 1024 * 1024 and eight visible items, matching the
        // number of tiles.
        mLoader.setMemoryCacheSize(1024 * 1024);
        mLoader.setVisibleItemCount(8);
        views = new ArrayList<AlbumView1>();
        // Exactly eight tiles are created up front and reused by position, which is why getCount
        // never exceeds eight.
        for (int i = 0; i < 8; i++) {
            AlbumView1 view = new AlbumView1(mContext);
            views.add(view);
        }
    }

    @Override
    public int getCount() {
        // Caps the count at eight: a list of 10 items shows only its first 8.
        return list.size() <= 8 ? list.size() : 8;
    }

    @Override
    public Object getItem(int position) {
        // No item object or stable id is provided: getItem always returns null and every id is 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and the prebuilt tile for this position is returned, so a
        // position always maps to the same view. The position stays below eight because of
        // getCount.
        AlbumView1 item = views.get(position);
        item.setData(list.get(position));
        return item;
    }

    public void closeLoader() {
        mLoader.close();
    }

    /**
     * Stacks five children in a FrameLayout: the rounded image, a rounded mask, then centred
     * loading, complete and fail icons. Only the image is never hidden, and the set* methods
     * toggle the four overlays.
     */
    public class AlbumView1 extends FrameLayout {
        /**
         * On a message whose what is 1, switches the image to the add picture.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    roundImageView.setImageResource(R.drawable.mypage_edit_upload_image_selector);
                }
            }
        };
        private final int WC = FrameLayout.LayoutParams.WRAP_CONTENT;
        private final int MP = FrameLayout.LayoutParams.MATCH_PARENT;
        public RoundedImageView roundImageView;
        private RoundedImageView preView;
        private ImageView loadView;
        private ImageView completeView;
        private ImageView warmView;
        RotateAnimation loadingAnimation;
        private String imgPath;
        private Bitmap bitmap;
        private PageDataInfo.UploadAlbumData mData;

        public AlbumView1(Context context) {
            super(context);
            initView(context);
        }

        public AlbumView1(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView(context);
        }

        public AlbumView1(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initView(context);
        }

        private void initView(Context context) {
            // A linear interpolator keeps the spinner turning at a constant speed.
            loadingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotating);
            loadingAnimation.setInterpolator(new LinearInterpolator());
            roundImageView = new RoundedImageView(context);
            roundImageView.setCornerRadius(Utils.getRealPixel(12));
            LayoutParams lp = new LayoutParams(Utils.getRealPixel(156), Utils.getRealPixel(156));
            // The image and the mask both use 156 through Utils.getRealPixel and the same corner
            // radius, so the mask lies exactly over the image.
            addView(roundImageView, lp);

            preView = new RoundedImageView(context);

            lp = new LayoutParams(Utils.getRealPixel(156), Utils.getRealPixel(156));
            preView.setCornerRadius(Utils.getRealPixel(12));
            preView.setBackgroundResource(R.drawable.album_mask_bg);
            preView.setVisibility(GONE);
            addView(preView, lp);

            loadView = new ImageView(context);
            lp = new LayoutParams(WC, WC);
            lp.gravity = Gravity.CENTER;
            loadView.setImageResource(R.drawable.album_image_uploading);
            loadView.setVisibility(GONE);
            addView(loadView, lp);

            completeView = new ImageView(context);
            lp = new LayoutParams(WC, WC);
            lp.gravity = Gravity.CENTER;
            completeView.setImageResource(R.drawable.album_image_upcomplete);
            completeView.setVisibility(GONE);
            addView(completeView, lp);

            warmView = new ImageView(context);
            lp = new LayoutParams(WC, WC);
            lp.gravity = Gravity.CENTER;
            warmView.setImageResource(R.drawable.album_image_upfail);
            warmView.setVisibility(GONE);
            addView(warmView, lp);
        }

        /**
         * Maps data.type to a display state. 5 loads imgPath as a remote image with no overlays, 8
         * shows the add picture, 6 decodes imgPath from a file under the loading overlay, 7
         * decodes it under the fail icon, and any other value clears the image. A null data leaves
         * the tile unchanged.
         */
        public void setData(PageDataInfo.UploadAlbumData data) {

            if (data != null) {
                mData = data;
                if (data.type == 5) {
                    setImageUrl(data.imgPath);
                    setNormal();
                } else if (data.type == 8) {
                    setAdd();
                } else if (data.type == 6) {
                    setLoading();
                    setImageInFileWithSize(data.imgPath, Utils.getRealPixel(156));
                } else if (data.type == 7) {
                    setFail();
                    setImageInFileWithSize(data.imgPath, Utils.getRealPixel(156));
                } else {
                    setImageBitmap(null);
                }
            }
        }

        /**
         * Records the path so that getBitmap can decode it again later; the decoded bitmap is
         * produced during this call.
         */
        public void setImageInFileWithSize(String filename, int size) {
            imgPath = filename;
            roundImageView.setImageBitmap(BitmapUtil.decodeBitmapInFileBySize(filename, size));
        }

        public void setCornerRadius(int corner) {
            roundImageView.setCornerRadius(corner);
            preView.setCornerRadius(corner);
        }

        public void setImageResource(int resid) {
            roundImageView.setImageResource(resid);
        }

        public void setImageBitmap(Bitmap bm) {
            bitmap = bm;
            roundImageView.setImageBitmap(bm);
        }

        public void setLoadingVisibility(int visibility) {
            loadView.setVisibility(visibility);
            // Starting the rotation only while the spinner is visible, and clearing it otherwise,
            // keeps a hidden spinner from animating.
            if (visibility == VISIBLE) {
                loadView.startAnimation(loadingAnimation);
            } else {
                loadView.clearAnimation();
            }
        }

        public void setWarmVisibility(int visibility) {
            warmView.setVisibility(visibility);
        }

        public void setCompleteVisibility(int visibility) {
            completeView.setVisibility(visibility);
        }

        public void showCompleteView() {
            completeView.setVisibility(VISIBLE);
            // HideComplete hides the complete icon again 2000 ms later, while setNormal clears the
            // loading, fail and mask overlays at once.
            handler.postDelayed(new HideComplete(), 2000);
            setNormal();
        }

        public void setPreViewVisibility(int visibility) {
            preView.setVisibility(visibility);
        }

        public String getImgPath() {
            return imgPath;
        }

        public Bitmap getBitmap() {
            // Prefers a bitmap given to setImageBitmap and otherwise decodes imgPath afresh on
            // each call. Images loaded through setImageUrl set neither field.
            return bitmap == null ? BitmapUtil.decodeBitmapInFileBySize(imgPath, Utils.getRealPixel(156)) : bitmap;
        }

        public void setLoading() {
            setLoadingVisibility(VISIBLE);
            setWarmVisibility(GONE);
            // The mask is shown only in the loading state.
            setPreViewVisibility(VISIBLE);
        }

        public void setFail() {
            setLoadingVisibility(GONE);
            setWarmVisibility(VISIBLE);
            setPreViewVisibility(GONE);
        }

        public void setNormal() {
            setLoadingVisibility(GONE);
            setWarmVisibility(GONE);
            setPreViewVisibility(GONE);
        }

        public void setImageUrl(final String imgpath) {
            // Requests are keyed by the image view's hash code. The result is applied only when
            // the finished url equals the path this call asked for and the bitmap is non-null, so
            // a load that returns no bitmap leaves the previous image in place.
            mLoader.loadImage(roundImageView.hashCode(), imgpath, Utils.getRealPixel(156), new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String url, int downloadedSize, int totalSize) {

                }

                @Override
                public void onFinish(String url, String filename, Bitmap bitmap) {
                    if (bitmap != null && url.equals(imgpath))
                        roundImageView.setImageBitmap(bitmap);
                }
            });
        }

        public void setAdd() {
            roundImageView.setImageResource(R.drawable.mypage_edit_upload_image_selector);
            setLoadingVisibility(GONE);
            setWarmVisibility(GONE);
            setPreViewVisibility(GONE);
        }

        class HideComplete implements Runnable {
            @Override
            public void run() {
                completeView.setVisibility(GONE);
                // Removes any pending post of this same runnable instance from the handler.
                handler.removeCallbacks(this);
            }
        }
    }
}

/*
 * Draws an album tile as a FrameLayout that stacks a rounded image, a rounded mask and centred
 * loading, complete and fail icons, and switches among loading, failed, normal and add states.
 * Callers set the image from a file, a bitmap or a resource and then choose a state. Only the
 * image view is never hidden.
 */
package com.gardenix.common.mypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garnefen.circle.R;
import com.gardenix.common.friendpage.BitmapUtil;
import com.gardenix.ctrls.RoundedImageView;
import com.gardenix.utils.Utils;

public class AlbumView extends FrameLayout {
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_FAIL = 2;
    public static final int STATUS_SUCCESS = 3;
    /**
     * On a message whose what is 1, replaces the image with the add picture.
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

    public AlbumView(Context context) {
        super(context);
        initView(context);
    }

    public AlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AlbumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        loadingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotating);
        // Linear interpolation keeps the loading spinner rotating at a constant speed.
        loadingAnimation.setInterpolator(new LinearInterpolator());
        roundImageView = new RoundedImageView(context);
        roundImageView.setCornerRadius(Utils.getRealPixel(12));
        LayoutParams lp = new LayoutParams(Utils.getRealPixel(156), Utils.getRealPixel(156));
        addView(roundImageView, lp);

        preView = new RoundedImageView(context);

        // The mask uses the same 156 size through Utils.getRealPixel and the same corner radius as
        // the image, so it lies exactly over it.
        lp = new LayoutParams(Utils.getRealPixel(156), Utils.getRealPixel(156));
        preView.setCornerRadius(Utils.getRealPixel(12));
        preView.setImageResource(R.drawable.album_mask_bg);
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
     * Keeps the path for getBitmap and shows a copy decoded at the given size.
     */
    public void setImageInFileWithSize(String filename, int size) {
        imgPath = filename;
        roundImageView.setImageBitmap(BitmapUtil.decodeBitmapInFileBySize(filename, size));
    }

    /**
     * Keeps the image corners and the mask corners equal so the mask still lines up.
     */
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

    /**
     * The spinner animates only while visible; clearAnimation stops it when it is hidden.
     */
    public void setLoadingVisibility(int visibility) {
        loadView.setVisibility(visibility);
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

    /**
     * Shows the complete icon, schedules HideComplete on the handler to hide it after 2000 ms, and
     * meanwhile clears the loading, fail and mask overlays.
     */
    public void showCompleteView() {
        completeView.setVisibility(VISIBLE);
        handler.postDelayed(new HideComplete(), 2000);
        setNormal();
    }

    public void setPreViewVisibility(int visibility) {
        preView.setVisibility(visibility);
    }

    public String getImgPath() {
        return imgPath;
    }

    /**
     * Returns the bitmap passed to setImageBitmap if there is one; otherwise it decodes imgPath
     * anew on each call, at the same 156 size used for the tile.
     */
    public Bitmap getBitmap() {
        return bitmap == null ? BitmapUtil.decodeBitmapInFileBySize(imgPath, Utils.getRealPixel(156) ) : bitmap;
    }

    /**
     * The states differ only in their overlays: loading shows the spinner and the mask, fail shows
     * the fail icon, and normal shows none. None of them touches the complete icon.
     */
    public void setLoading() {
        setLoadingVisibility(VISIBLE);
        setWarmVisibility(GONE);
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

    class HideComplete implements Runnable {
        @Override
        public void run() {
            completeView.setVisibility(GONE);
            // Clears any pending post of this runnable instance; each showCompleteView call posts
            // a new instance.
            handler.removeCallbacks(this);
        }
    }

    /**
     * Puts the add picture in the image view and hides every overlay except the complete icon.
     */
    public void setAdd() {
        roundImageView.setImageResource(R.drawable.mypage_edit_upload_image_selector);
        setLoadingVisibility(GONE);
        setWarmVisibility(GONE);
        setPreViewVisibility(GONE);
    }
}

/*
 * Builds one grid cell that shows a work's cover with optional badges on top of it. All child
 * views are created in code during construction. The cover image fills the cell, and each child
 * added after it draws above it: a centered video play icon, a GIF icon at the top right, a
 * top-right row holding a multi-image icon and a count, and a lock icon at the bottom right. Every
 * badge starts GONE, and callers switch them on with the setters. The cover is filled either from
 * a Bitmap or from a URL loaded through Glide.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velrivex.utils.Utils;

import cn.garmevio.res.R;

/**
 * 显示作品的item
 */

public class OpusGridItemView extends RelativeLayout{

    private ImageView coverImage;
    private ImageView videoPlayIcon;
    private ImageView lockIcon;
    private ImageView gifIcon;
    private TextView multiImageText;
    private ImageView multiImageIcon;
    private LinearLayout multiImageLayout;
    /**
     * Kept so that setImageUrl can pass it to Glide.with after construction.
     */
    private Context context;
    /**
     * Shorthands for the RelativeLayout.LayoutParams size constants, used for the RelativeLayout
     * children and for the LinearLayout params inside the multi-image row.
     */
    public static final int WRAP_CONTENT = LayoutParams.WRAP_CONTENT;
    public static final int MATCH_PARENT = LayoutParams.MATCH_PARENT;

    public OpusGridItemView(Context context) {
        this(context,null);
    }

    public OpusGridItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public OpusGridItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // The cover fills the whole cell and is added first, so each badge added later draws over
        // it. The light grey background shows until an image is set, and CENTER_CROP fills the
        // cell without stretching the picture.
        LayoutParams layoutParams = new LayoutParams(MATCH_PARENT,MATCH_PARENT);
        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImage.setBackgroundColor(0xfff0f0f0);
        addView(coverImage,layoutParams);

        videoPlayIcon = new ImageView(context);
        LayoutParams videoLayoutParams = new LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
        videoPlayIcon.setVisibility(GONE);
        videoLayoutParams.addRule(CENTER_IN_PARENT);
        videoPlayIcon.setImageResource(R.drawable.video_play_icon_normal);
        addView(videoPlayIcon,videoLayoutParams);

        gifIcon = new ImageView(context);
        LayoutParams gifIconLayoutParams = new LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
        gifIcon.setVisibility(GONE);
        // The GIF icon and the multi-image row below both anchor to the top-right corner, so if
        // both are visible they overlap; only the row's margins shift it.
        gifIconLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        gifIconLayoutParams.addRule(ALIGN_PARENT_TOP);
        gifIcon.setImageResource(R.drawable.opus_my_grid_gif_icon);
        addView(gifIcon,gifIconLayoutParams);

        multiImageLayout = new LinearLayout(context);
        LayoutParams multiLayoutParams = new LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
        multiImageLayout.setVisibility(GONE);
        multiImageLayout.setOrientation(LinearLayout.HORIZONTAL);
        multiImageLayout.setGravity(Gravity.CENTER_VERTICAL);
        multiLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        multiLayoutParams.addRule(ALIGN_PARENT_TOP);
        // Fixed sizes in this view, including the Glide override size, all go through
        // Utils.getRealPixel.
        multiLayoutParams.rightMargin = Utils.getRealPixel(8);
        multiLayoutParams.topMargin = Utils.getRealPixel(3);
        addView(multiImageLayout,multiLayoutParams);

        multiImageIcon = new ImageView(context);
        LinearLayout.LayoutParams multiImageIconParams = new LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
        multiImageIconParams.topMargin = Utils.getRealPixel(3);
        multiImageIcon.setImageResource(R.drawable.opus_my_grid_muilt_image_icon);
        multiImageLayout.addView(multiImageIcon,multiImageIconParams);

        multiImageText = new TextView(context);
        LinearLayout.LayoutParams multiImageTextParams = new LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
        multiImageText.setTextColor(Color.WHITE);
        multiImageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        // A small shadow, offset two pixels right and down in translucent black, keeps the white
        // count readable on light covers.
        multiImageText.setShadowLayer(3,2,2,0x32000000);
        multiImageLayout.addView(multiImageText,multiImageTextParams);

        // Added last, so the lock badge draws above every other child in the bottom-right corner.
        lockIcon = new ImageView(context);
        LayoutParams lockLayoutParams = new LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
        lockIcon.setVisibility(GONE);
        lockLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        lockLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        lockIcon.setImageResource(R.drawable.opus_my_grid_lock_icon);
        addView(lockIcon,lockLayoutParams);
    }

    public void setImageBitmap(Bitmap bitmap){
        coverImage.setImageBitmap(bitmap);
    }

    /**
     * A null or empty URL is ignored and leaves the current cover in place. Otherwise Glide
     * decodes the URL as a bitmap and first shows a thumbnail at 10% of the request. The full
     * request is sized 200 by 200 through Utils.getRealPixel and loaded into the cover.
     */
    public void setImageUrl(String imageUrl){
        if(!TextUtils.isEmpty(imageUrl))
            Glide.with(context)
                .load(imageUrl)
                .asBitmap()
                .thumbnail(0.1f)
                .override(Utils.getRealPixel(200),Utils.getRealPixel(200))
                .into(coverImage);
    }

    public void setLockVisible(boolean isVisible){
        lockIcon.setVisibility(isVisible? VISIBLE: GONE);
    }

    public void setVideoVisible(boolean isVisible){
        videoPlayIcon.setVisibility(isVisible? VISIBLE: GONE);
    }
    public void setGifVisible(boolean isVisible) { gifIcon.setVisibility(isVisible? VISIBLE: GONE); }

    /**
     * The count text is set even when the row is hidden, so it is already in place the next time
     * the row is shown; a null count shows as empty text.
     */
    public void setMultiInfo(boolean isVisible, String count){
        multiImageLayout.setVisibility(isVisible?VISIBLE: GONE);
        multiImageText.setText(count);
    }

}

/*
 * Adds a delete icon to the top-right corner of the preview page from ImageBrowserNoTitle and
 * passes taps on it to an OnDelBtnClick listener. The icon removes nothing itself; whatever
 * happens to the image is up to the registered listener.
 */
package com.velrivex.common.photopicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrivex.utils.Utils;
import com.garnefen.circle.R;

/**
 * 图片预览和删除
 */
public class ImageBrowserCanDelete extends ImageBrowserNoTitle {

    private ImageView ivDel;
    private OnDelBtnClick listener;


    public ImageBrowserCanDelete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public ImageBrowserCanDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ImageBrowserCanDelete(Context context) {
        super(context);
        initialize(context);
    }


    /**
     * Every constructor calls this after the superclass constructor, so the icon is added after,
     * and drawn above, the views already present.
     */
    private void initialize(Context context) {

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        ivDel = new ImageView(context);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        p.topMargin = Utils.getRealPixel(50);
        p.rightMargin = Utils.getRealPixel(50);
        ivDel.setImageResource(R.drawable.framework_image_delete_seletor);
        addView(ivDel, p);

        ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps on the icon are ignored.
                if (listener != null) {
                    listener.onBtnClick();
                }
            }
        });

    }


    /**
     * Replaces any earlier listener; null turns the callback off.
     */
    public void setOnBtnClickListener(OnDelBtnClick l) {

        this.listener = l;

    }


    public interface OnDelBtnClick {

        public void onBtnClick();

    }


}

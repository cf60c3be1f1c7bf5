package com.velrivex.common.TextPicView;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 图文编辑里图片的加载：本地路径或网址，经 Glide 加载到 ImageView
 */
public class SEImageLoader {

    private static SEImageLoader sInstance;
    private final Context mContext;

    private SEImageLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized SEImageLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SEImageLoader(context);
        }
        return sInstance;
    }

    public void loadImage(String src, ImageView view) {
        Glide.with(mContext).load(src).diskCacheStrategy(DiskCacheStrategy.RESULT).into(view);
    }

    /** 清掉内存里缓存的图片 */
    public void clear() {
        Glide.get(mContext).clearMemory();
    }
}

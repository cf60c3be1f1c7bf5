/*
 * An application-wide singleton that loads a local path or URL through Glide into an ImageView,
 * guarded by the view's tag. Holding the application context keeps the singleton from holding on
 * to an Activity.
 */
package com.velrivex.common.TextPicView;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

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

    /** 图片行用 view 的 tag 记着自己的路径，所以不交给 Glide 的 ViewTarget（它也要用 tag） */
    public void loadImage(final String src, final ImageView view) {
        Glide.with(mContext).load(src).diskCacheStrategy(DiskCacheStrategy.RESULT).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                // The view may have been reused for another image while this one loaded, so the
                // drawable is set only if the tag still equals this src. For example, a row reused
                // for b.jpg ignores a late a.jpg. Callers must set the tag to src before calling.
                if (src.equals(view.getTag())) {
                    view.setImageDrawable(resource);
                }
            }
        });
    }

    /** 清掉内存里缓存的图片 */
    public void clear() {
        // Glide requires this to run on the main thread; the disk cache is kept.
        Glide.get(mContext).clearMemory();
    }
}

/*
 * Sets Glide's caches and decoding when Glide applies this module: a 5 MB memory cache for decoded
 * resources, a 30 MB disk cache, ARGB_8888 decoding and a 5 MB bitmap pool. It registers no extra
 * components.
 */
package com.velrivex.common.friendpage;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;
import com.velrivex.utils.Utils;

public class MyGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //计算机缓存大小
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory()); //获取最大可用内存
        final int memoryCacheSize = maxMemory / 8;
        //内置内存缓存 5m
        builder.setMemoryCache(new LruResourceCache(1024 * 1024 * 5));
        //设置外存缓存 最多缓存30m 超出会自动删除
        int diskCacheSize = 1024 * 1024 * 30;
        // The disk cache folder is a fixed subfolder of the path that Utils returns.
        // DiskLruCacheFactory drops the least recently used entries once the 30 MB limit is
        // passed.
        builder.setDiskCache(new DiskLruCacheFactory(Utils.getSdcardPath() + "/XAlien/local/pageimgcache" , "glide", diskCacheSize));

        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);

        //设置bitmap缓存 5m
        builder.setBitmapPool(new LruBitmapPool(1024 * 1024 * 5));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}

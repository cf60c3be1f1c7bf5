/*
 * Keeps decoded bitmaps in an LRU map keyed by string id and sized by each bitmap's byte count.
 * The default budget is one tenth of the maximum heap. Setting a new limit drops every cached
 * entry and builds a fresh cache.
 */
package com.velrivex.common.chatpage;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.garnefen.circle.PLog;

/** 
 * 功能：内存缓存 
 */ 
public class MemoryCache {  
    private static final String TAG = "MemoryCache";  
    private volatile LruCache<String, Bitmap> cache;
    private long limit = 1000000;// 1MB 
     
    public MemoryCache() {  
    	// For example, a 256 MB heap limit gives a budget of about 25.6 MB.
    	setLimit(Runtime.getRuntime().maxMemory()/10); 
    }  
    /** 
     * 功能：设置内存缓存最大值(byte) 
     * 作用： setLimit 
     * 参数：  new_limit 
     * 返回值：void 
     */  
    public void setLimit(long new_limit) {  
        limit = new_limit;
        if(cache!=null)
        	clear();
        // The long limit is cast to int. The cache compares it with sizeOf, which returns bytes,
        // so the limit is a byte count.
        cache = new LruCache<String, Bitmap>((int)new_limit) {
            // 按图片字节数计算缓存大小
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // A 100 by 100 ARGB_8888 bitmap has 400 row bytes, so it counts as 40,000 bytes.
                return value.getRowBytes() * value.getHeight();
            }
        };  
        PLog.out(TAG, "MemoryCache will use up to " + limit/1024./1024. + "MB");  
    }  
    /** 
     * 功能：获取缓存中的图片 
     * 作用： get 
     * 参数：  id
     * 返回值：Bitmap
     */  
    public Bitmap get(String id) {  
        if(id == null)  
            return null;  
        return cache.get(id);  
    }
    /** 
     * 功能：存入缓存 
     * 作用： put 
     * 参数：  id, bitmap
     * 返回值：void
     */  
    public void put(String id, Bitmap bitmap) {  
        if(id==null || bitmap==null)  
            return;  
        cache.put(id, bitmap); 
    }  
    /** 
     * 功能：清空缓存 
     * 作用： clear 
     * 返回值：void
     */  
    public void clear() {  
        cache.evictAll();  
        System.gc();  
        PLog.out(TAG, "Clean cache... "); 
    }  
    
    /** 
     * 功能：删除单个的缓存 
     * 作用： remove 
     * 参数：  id
     * 返回值：void
     */ 
    public void remove(String id) {  
        if (id == null)
            return; 
        Bitmap b = cache.get(id);
        if (b != null)
            cache.remove(id);
    }
}

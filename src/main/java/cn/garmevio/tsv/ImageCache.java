/*
 * Loads bitmaps asynchronously and keeps a bounded, least-recently-used set of them. request marks
 * a key pending and queues the load on one shared background thread. The result is posted back to
 * the thread that built the cache, where onLoaded stores it, trims the oldest entries and notifies
 * the loader. cache, pending and generation are not locked, so get, request, setCacheSize and
 * clear belong on that same thread.
 */
package cn.garmevio.tsv;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 按 key 缓存列表格子图片：request 交给后台线程用 Loader.load 加载，加载完成后在创建缓存的线程上放入缓存，
 * 并回调 Loader.onItemHighlight(key) 让列表重绘。只保留最近使用的 cacheSize 张，挤出的图会被回收。
 */
public class ImageCache
{
	public interface Loader
	{
		void onItemHighlight(int key);

		/**
		 * 在后台线程调用，返回 null 表示加载失败。
		 */
		Bitmap load(LoadRequest request);
	}

	public static class LoadRequest
	{
		public int key;
		public Object source;
	}

	/**
	 * One daemon thread is shared by every cache: loads run one at a time in request order, and
	 * the thread never keeps the process alive.
	 */
	protected static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable r)
		{
			Thread t = new Thread(r, "ImageCache");
			t.setDaemon(true);
			return t;
		}
	});

	protected final Loader loader;
	protected final Handler handler;
	/**
	 * Insertion order doubles as recency order. get with touch re-inserts the entry at the end,
	 * and trim evicts from the front.
	 */
	protected final LinkedHashMap<Integer, Bitmap> cache = new LinkedHashMap<Integer, Bitmap>();
	protected final HashSet<Integer> pending = new HashSet<Integer>();
	protected int cacheSize = 16;
	protected int generation;

	public ImageCache(Loader loader)
	{
		this.loader = loader;
		Looper looper = Looper.myLooper();
		this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
	}

	public void setCacheSize(int size)
	{
		cacheSize = size > 0 ? size : 1;
		trim();
	}

	/**
	 * @param touch 为 true 时把这张图记为最近使用
	 */
	public Bitmap get(int key, boolean touch)
	{
		Bitmap bmp = cache.get(key);
		if(bmp != null && touch)
		{
			cache.remove(key);
			cache.put(key, bmp);
		}
		return bmp;
	}

	/**
	 * 已缓存或正在加载的 key 不重复加载。
	 */
	public void request(int key, Object source)
	{
		if(cache.containsKey(key) || !pending.add(key))
		{
			return;
		}
		final LoadRequest req = new LoadRequest();
		req.key = key;
		req.source = source;
		// The generation at request time travels with the load, so onLoaded can tell whether clear
		// ran in between.
		final int gen = generation;
		worker.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap bmp = null;
				try
				{
					// A thrown exception is treated like a null result, so the key still leaves
					// pending.
					bmp = loader.load(req);
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
				final Bitmap result = bmp;
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						onLoaded(gen, req.key, result);
					}
				});
			}
		});
	}

	protected void onLoaded(int gen, int key, Bitmap bmp)
	{
		if(gen != generation)
		{
			// clear() 之后才完成的加载作废
			if(bmp != null)
			{
				bmp.recycle();
			}
			return;
		}
		// Removing the key even on failure lets a later request try again. A failed load notifies
		// nobody.
		pending.remove(key);
		if(bmp != null)
		{
			// A replaced bitmap is recycled, except when the same object is being stored again.
			Bitmap old = cache.remove(key);
			if(old != null && old != bmp)
			{
				old.recycle();
			}
			cache.put(key, bmp);
			trim();
			loader.onItemHighlight(key);
		}
	}

	protected void trim()
	{
		Iterator<Map.Entry<Integer, Bitmap>> it = cache.entrySet().iterator();
		// With cacheSize 16, a seventeenth entry evicts the oldest one. Evicted bitmaps are
		// recycled, so a bitmap from get is only usable while it stays cached.
		while(cache.size() > cacheSize && it.hasNext())
		{
			Bitmap bmp = it.next().getValue();
			it.remove();
			bmp.recycle();
		}
	}

	/**
	 * 回收所有缓存图，正在进行的加载作废。
	 */
	public void clear()
	{
		generation++;
		pending.clear();
		for(Bitmap bmp : cache.values())
		{
			bmp.recycle();
		}
		cache.clear();
	}
}

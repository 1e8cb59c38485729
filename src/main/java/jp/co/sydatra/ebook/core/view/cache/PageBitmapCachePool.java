/*
 * Keeps a small pool of ARGB_8888 bitmaps so that bitmaps of the same size can be reused. obtain
 * first takes a cached bitmap of exactly the requested width and height. Otherwise it allocates a
 * new one, and on OutOfMemoryError it frees pooled memory and tries again. recycle and clear hand
 * bitmaps back to the pool or release them. Every change to the list happens while locked on the
 * instance, and getInstance returns one shared pool.
 */
package jp.co.sydatra.ebook.core.view.cache;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * スプレッド用キャッシュBitmapプール.
 */
public class PageBitmapCachePool {

	/**
	 * Ordered oldest first: recycle appends at the tail, and both eviction paths remove from the
	 * head.
	 */
	private final LinkedList<Bitmap> caches = new LinkedList<Bitmap>();

	private static final int staticMaxCapacity = 5;
	private static final int staticMaxNumberOfRetryTimesOnOom = 3;

	private static final PageBitmapCachePool staticPool = new PageBitmapCachePool();

	/**
	 * コンストラクタ
	 */
	public PageBitmapCachePool() {
	}

	/**
	 * Bitmapを取得します.
	 *
	 * 最も早くrecycleされたものを再度返却します。
	 *
	 * @param width
	 * @param height
	 * @return Bitmap キャッシュビットマップ
	 */
	public Bitmap obtain(int width, int height) {

		// Allows three retries, so at most four allocation attempts are made before the error is
		// rethrown.
		int oomRetryCount = 0;

		synchronized(this) {
			// Returns the first bitmap with exactly matching dimensions and removes it from the
			// pool, so it is never handed out twice.
			Iterator<Bitmap> iterator = caches.iterator();
			while(iterator.hasNext()) {
				Bitmap bitmap = iterator.next();
				if(bitmap.getWidth() == width && bitmap.getHeight() == height) {
					iterator.remove();
					return bitmap;
				}
			}
		}

		while(true) {
			try {
				return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} catch(OutOfMemoryError oom) {
				if(oomRetryCount >= staticMaxNumberOfRetryTimesOnOom) {
					throw oom;
				}
				// Each failed attempt recycles the oldest pooled bitmap, if there is one, to free
				// memory before the next try.
				synchronized(this) {
					if(caches.isEmpty()) {
						// NOP
					} else {
						// 再度解放を試みるた
						caches.removeFirst().recycle();
					}
				}
				System.gc();
				System.runFinalization();
				System.gc();
				++oomRetryCount;
			}
		}
	}

	/**
	 * Bitmapを解放します.
	 *
	 * @param bitmap
	 */
	public void recycle(Bitmap bitmap) {
		synchronized(this) {
			caches.addLast(bitmap);
			// With capacity 5, adding a sixth bitmap recycles the oldest one.
			if(caches.size() > staticMaxCapacity) {
				caches.removeFirst().recycle();
			}
		}
	}

	/**
	 * プールをからにします.
	 *
	 */
	public void clear() {
		synchronized(this) {
			for(Bitmap bitmap : caches) {
				bitmap.recycle();
			}
			caches.clear();
		}
	}

	/**
	 * シングルトンインスタンスの取得メソッド.
	 *
	 * @return PageBitmapCachePool シングルトンインスタンス
	 */
	public static PageBitmapCachePool getInstance() {
		return staticPool;
	}

}

package com.prisanex.model.kamaranak;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one cache of decoded photos, keyed by asset path. A missing photo is decoded off the
 * main thread and handed back on the main thread.
 */
public final class BitmapCache {

	private static BitmapCache instance;

	private final Context context;
	private final LruCache<String, BitmapDrawable> drawables;
	private final ExecutorService decoder = Executors.newSingleThreadExecutor();
	private final Handler mainThread = new Handler(Looper.getMainLooper());

	private BitmapCache(Context context) {
		this.context = context;
		// An eighth of the heap, counted in kilobytes.
		drawables = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				return value.getBitmap().getByteCount() / 1024;
			}
		};
	}

	public static synchronized BitmapCache getInstance(Context context) {
		if (instance == null) {
			instance = new BitmapCache(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns the cached drawable of the asset, or null after starting to decode it; the loader then
	 * receives the drawable on the main thread once it is decoded and cached.
	 */
	public BitmapDrawable getDrawable(final String assetPath, final ThumbnailLoader loader) {
		final BitmapDrawable cached = drawables.get(assetPath);
		if (cached != null) {
			return cached;
		}
		decoder.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final InputStream in = context.getAssets().open(assetPath);
					final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
					in.close();
					mainThread.post(new Runnable() {
						@Override
						public void run() {
							drawables.put(assetPath, drawable);
							loader.onDrawableLoaded(drawable);
						}
					});
				} catch (IOException e) {
					Log.w("BitmapCache", "Unable to decode " + assetPath, e);
				}
			}
		});
		return null;
	}
}

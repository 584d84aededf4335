package com.prisanex.model.kamaranak;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * The app's one cache of decoded photos, keyed by asset path. Glide decodes a missing photo off the
 * main thread and hands it back on the main thread.
 */
public final class BitmapCache {

	private static BitmapCache instance;

	private final Context context;
	private final LruCache<String, BitmapDrawable> drawables;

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
		Glide.with(context).load(Uri.parse("file:///android_asset/" + assetPath)).asBitmap()
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
						final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
						drawables.put(assetPath, drawable);
						loader.onDrawableLoaded(drawable);
					}
				});
		return null;
	}
}

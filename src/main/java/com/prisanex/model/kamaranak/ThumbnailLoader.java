package com.prisanex.model.kamaranak;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a late-decoded photo in its view. The callers tag the view with the path they ask for; a
 * view recycled for another photo meanwhile carries another tag and keeps its own image.
 */
public class ThumbnailLoader {

	private final ImageView view;
	private final String path;

	public ThumbnailLoader(ImageView view, String path) {
		this.view = view;
		this.path = path;
	}

	public void onDrawableLoaded(BitmapDrawable drawable) {
		if (path.equals(view.getTag())) {
			view.setImageDrawable(drawable);
			view.setTag(null);
		}
	}
}

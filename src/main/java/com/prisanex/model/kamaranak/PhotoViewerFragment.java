package com.prisanex.model.kamaranak;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo viewer: the photo, with its title and caption over it. A long press on the
 * photo opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {

	private static final String ARG_PATH = "path";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CAPTION = "caption";
	private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

	private BitmapCache bitmapCache;
	private View captionPanel;

	public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
			boolean captionsVisible, BitmapCache bitmapCache) {
		final PhotoViewerFragment fragment = new PhotoViewerFragment();
		final Bundle args = new Bundle();
		args.putString(ARG_PATH, assetPath);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CAPTION, caption);
		args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
		fragment.setArguments(args);
		fragment.bitmapCache = bitmapCache;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.photo_page, container, false);
		final Bundle args = getArguments();
		((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
		((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
		captionPanel = view.findViewById(R.id.caption_panel);
		setCaptionState(args.getBoolean(ARG_CAPTIONS_VISIBLE), false);

		// A page that the pager restores comes back without the cache newInstance was given.
		if (bitmapCache == null) {
			bitmapCache = BitmapCache.getInstance(getActivity());
		}
		final String path = args.getString(ARG_PATH);
		final ImageView photoView = (ImageView) view.findViewById(R.id.photo);
		photoView.setTag(path);
		final BitmapDrawable drawable = bitmapCache.getDrawable(path, new ThumbnailLoader(photoView, path));
		if (drawable != null) {
			photoView.setImageDrawable(drawable);
			photoView.setTag(null);
		}
		getActivity().registerForContextMenu(photoView);
		return view;
	}

	/** Shows or hides the title and caption, now and when the page's view is next built. */
	public void setCaptionState(boolean visible, boolean animate) {
		getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
		if (captionPanel != null) {
			if (animate) {
				captionPanel.startAnimation(AnimationUtils.loadAnimation(captionPanel.getContext(),
						visible ? android.R.anim.fade_in : android.R.anim.fade_out));
			}
			captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}

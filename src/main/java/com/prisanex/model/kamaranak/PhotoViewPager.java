package com.prisanex.model.kamaranak;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The pager of the photo_main layout.
 */
public class PhotoViewPager extends ViewPager {

	/** The page view last handled; the viewers reset it whenever another page is selected. */
	View currentPageView;

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

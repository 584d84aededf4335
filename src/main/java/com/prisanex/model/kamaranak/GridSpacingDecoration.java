package com.prisanex.model.kamaranak;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Leaves the given spacing, in dp, between neighbouring grid cells: half of it on each side of a
 * cell.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

	private final int halfSpacing;

	public GridSpacingDecoration(Context context, float dp) {
		halfSpacing = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()) / 2);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
	}
}

/*
 * Robolectric checks of the two gallery grids and of ThumbnailLoader's tag check. checkGrid builds
 * a gallery, waits until each of its three thumbnails holds a bitmap, then taps the second cell
 * and checks the viewer intent it starts. The third check hands one late drawable to a view tagged
 * for another photo and to one still tagged for it.
 */
package com.prisanex.model.kamaranak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryGridTest {

    @Test
    public void warmGalleryShowsItsThumbnailsAndOpensTheTappedPhoto() throws Exception {
        checkGrid(Gallery129585.class, Gallery129585_Content.class);
    }

    @Test
    public void coolGalleryShowsItsThumbnailsAndOpensTheTappedPhoto() throws Exception {
        checkGrid(Gallery129589.class, Gallery129589_Content.class);
    }

    @Test
    public void aLateThumbnailGoesOnlyToAViewStillWaitingForIt() {
        final ImageView recycled = new ImageView(RuntimeEnvironment.getApplication());
        final ImageView waiting = new ImageView(RuntimeEnvironment.getApplication());
        final BitmapDrawable late = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        recycled.setTag("Gallery129585/gallery_749434_693820_129585/yellow_room.jpg");
        waiting.setTag("a/red_room.jpg");

        // Both loaders ask for the same path; only the view whose tag still equals that path takes
        // the drawable, and it then clears its tag.
        new ThumbnailLoader(recycled, "a/red_room.jpg").onDrawableLoaded(late);
        new ThumbnailLoader(waiting, "a/red_room.jpg").onDrawableLoaded(late);
        // The recycled view keeps no drawable and its own tag, so a late decode can't overwrite a
        // view already bound to another photo.
        assertNull(recycled.getDrawable());
        assertEquals("Gallery129585/gallery_749434_693820_129585/yellow_room.jpg", recycled.getTag());
        assertSame(late, waiting.getDrawable());
        assertNull(waiting.getTag());
    }

    private static void checkGrid(Class<? extends Activity> gallery, Class<? extends Activity> viewer) throws Exception {
        final Activity activity = Robolectric.buildActivity(gallery).setup().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        assertTrue(grid.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            final ImageView thumbnail = (ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail);
            // The thumbnail is set later, after a background decode posted back to the main
            // looper, so idleUntil sleeps and idles the looper until the drawable appears.
            TestSupport.idleUntil(() -> thumbnail.getDrawable() != null);
            assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
            assertEquals(240, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        }

        // Position 1 is tapped rather than 0, so the index_position check can't pass on a value
        // that merely defaulted to zero.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        final Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(viewer.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("index_position", -1));
        // Navigator hands the start to the interstitial helper, which runs it once.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

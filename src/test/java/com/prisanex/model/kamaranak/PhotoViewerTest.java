/*
 * Robolectric checks of the two photo viewers. checkViewer opens a viewer at index 1 and checks
 * that page's title, caption and photo, the two-item context menu a long press opens, paging, and
 * the captions menu item hiding the caption panel on the current page and on a page built later,
 * then showing it again. The third check turns captions off, recreates the activity and checks the
 * restored page still hides them.
 */
package com.prisanex.model.kamaranak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    @Test
    public void warmViewerPagesAndTogglesCaptions() throws Exception {
        checkViewer(Gallery129585_Content.class, new String[] {"Red", "Orange", "Yellow"}, "A plain orange placeholder.");
    }

    @Test
    public void coolViewerPagesAndTogglesCaptions() throws Exception {
        checkViewer(Gallery129589_Content.class, new String[] {"Blue", "Green", "Purple"}, "A plain green placeholder.");
    }

    @Test
    public void hiddenCaptionsStayHiddenWhenTheViewerIsRecreated() {
        final ActivityController<Gallery129589_Content> controller =
                Robolectric.buildActivity(Gallery129589_Content.class, at(Gallery129589_Content.class, 1)).setup();
        // Captions start shown, so this single click of the captions item hides them.
        shadowOf(controller.get()).clickMenuItem(R.id.captions);

        // Recreation rebuilds the pager's fragments from saved state, so the hidden setting
        // survives only through the fragment arguments that setCaptionState writes.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, TestSupport.currentPage(controller.get()).findViewById(R.id.caption_panel).getVisibility());
    }

    private static void checkViewer(Class<? extends Activity> viewerClass, String[] titles, String secondCaption) throws Exception {
        final Activity viewer = Robolectric.buildActivity(viewerClass, at(viewerClass, 1)).setup().get();
        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        final View second = TestSupport.currentPage(viewer);
        assertEquals(titles[1], text(second, R.id.title));
        assertEquals(secondCaption, text(second, R.id.caption));
        final ImageView photo = (ImageView) second.findViewById(R.id.photo);
        // The photo is set later, after a background decode, so the long press waits until the
        // drawable is there.
        TestSupport.idleUntil(() -> photo.getDrawable() != null);

        // A long press on the photo opens the viewer's context menu.
        final ListAdapter items = TestSupport.longPressMenu(photo).getListView().getAdapter();
        assertEquals(2, items.getCount());
        assertEquals(viewer.getString(R.string.photo_context_menu_wallpaper), ((MenuItem) items.getItem(0)).getTitle());
        assertEquals(viewer.getString(R.string.photo_context_menu_share), ((MenuItem) items.getItem(1)).getTitle());
        // The menu dialog is dismissed so it doesn't stay open over the paging steps that follow.
        ShadowDialog.getLatestDialog().dismiss();

        pager.setCurrentItem(2);
        // Idling the main looper lets the pager finish the page change before currentPage reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(titles[2], text(TestSupport.currentPage(viewer), R.id.title));

        // Captions off: the current page hides them, and so does a page built afterwards.
        shadowOf(viewer).clickMenuItem(R.id.captions);
        assertEquals(View.GONE, TestSupport.currentPage(viewer).findViewById(R.id.caption_panel).getVisibility());
        // Page 0 is the page furthest from page 2, where captions were turned off, so it checks
        // that the setting reaches pages other than the one current at the click.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        final View first = TestSupport.currentPage(viewer);
        assertEquals(titles[0], text(first, R.id.title));
        assertEquals(View.GONE, first.findViewById(R.id.caption_panel).getVisibility());

        shadowOf(viewer).clickMenuItem(R.id.captions);
        // isShown is used rather than getVisibility, so the panel and every one of its parents
        // must be visible.
        assertTrue(first.findViewById(R.id.caption_panel).isShown());
    }

    private static Intent at(Class<? extends Activity> viewerClass, int position) {
        // index_position is the extra the gallery grid sends on a tap, so the viewer opens at that
        // page as it would from a gallery.
        return new Intent(RuntimeEnvironment.getApplication(), viewerClass).putExtra("index_position", position);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}

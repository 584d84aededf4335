package com.prisanex.model.kamaranak;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

final class TestSupport {

    private TestSupport() {
    }

    /** Waits for work that the app hands to background threads and back to the main thread. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    /** Long-presses the view and returns the context menu that opens. */
    static AlertDialog longPressMenu(View view) {
        assertTrue(view.performLongClick());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Long-presses the view and picks the item with the given title from the context menu. */
    static void pickFromContextMenu(View view, int titleResId) {
        final AlertDialog menu = longPressMenu(view);
        final ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getTitle().equals(view.getContext().getString(titleResId))) {
                menu.getListView().performItemClick(null, i, i);
                return;
            }
        }
        fail("no context menu item " + view.getContext().getString(titleResId));
    }

    /** The view of the page that a viewer shows. */
    static View currentPage(Activity viewer) {
        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static byte[] assetBytes(String assetPath) throws IOException {
        return readAll(RuntimeEnvironment.getApplication().getAssets().open(assetPath));
    }
}

/*
 * Robolectric checks of how the app starts and how Up leads home: the first resolves the launcher
 * intent against the manifest, checks the home buttons' labels and the gallery each one starts,
 * and the second checks a gallery's title, Up arrow and the intent Up starts.
 */
package com.prisanex.model.kamaranak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theLauncherScreenOpensEachGallery() {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolving the launcher intent proves the manifest marks HomeActivity as MAIN/LAUNCHER,
        // not just that the class can be built.
        assertEquals(HomeActivity.class.getName(),
                app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);

        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        final Button warm = (Button) home.findViewById(R.id.open_Gallery129585);
        final Button cool = (Button) home.findViewById(R.id.open_Gallery129589);
        assertEquals(app.getString(R.string.Gallery129585_activity_title), warm.getText().toString());
        assertEquals(app.getString(R.string.Gallery129589_activity_title), cool.getText().toString());

        // getNextStartedActivity removes the intent it returns, so the check after the second
        // click sees only the cool gallery's start.
        warm.performClick();
        assertEquals(Gallery129585.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        cool.performClick();
        assertEquals(Gallery129589.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upOnAGalleryReturnsToTheHomeScreen() {
        final Gallery129585 gallery = Robolectric.buildActivity(Gallery129585.class).setup().get();
        assertEquals("Warm Rooms", gallery.getSupportActionBar().getTitle().toString());
        // AndromoActivity shows the Up arrow only when isParentReachable() returns true, so this
        // checks that Gallery129585 names a parent.
        assertTrue((gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        assertTrue(shadowOf(gallery).clickMenuItem(android.R.id.home));
        final Intent up = shadowOf(gallery).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), up.getComponent().getClassName());
        // onOptionsItemSelected adds FLAG_ACTIVITY_CLEAR_TOP, so Up goes back to the home screen
        // already on the stack instead of stacking a new one.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}

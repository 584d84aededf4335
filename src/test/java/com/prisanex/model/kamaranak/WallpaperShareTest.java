/*
 * Robolectric tests drive the two photo grids and their two full-screen viewers through long-press
 * menus and options menus, then check the intent each action starts: a chooser around ATTACH_DATA
 * after the asset is copied into Pictures, or a chooser around SEND of a content-provider uri. The
 * checkWallpaper and checkShare helpers each consume the screen's next started activity, so each
 * action is followed by exactly one check. The expected copy names assume the Pictures folder
 * starts empty in each test; each later copy in the same test gets the next number.
 * WallpaperManagerShadow.supported is static, so the test that clears it restores it.
 */
package com.prisanex.model.kamaranak;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class WallpaperShareTest {

    /**
     * Asset folder of the warm grid; every asset path below is one of these two prefixes plus a
     * file name.
     */
    private static final String WARM = "Gallery129585/gallery_749434_693820_129585/";
    private static final String COOL = "Gallery129589/gallery_749434_693820_129589/";
    /**
     * Share uris are this prefix followed directly by the asset path, as checkShare asserts.
     */
    private static final String PROVIDER = "content://com.prisanex.model.kamaranak.provider.FileAssetProvider/";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Granting storage first lets the wallpaper actions go straight to the chooser; the permission
     * test denies it again itself.
     */
    @Before
    public void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void warmGridSetsAPhotoAsWallpaper() throws Exception {
        final Gallery129585 grid = Robolectric.buildActivity(Gallery129585.class).setup().get();
        // Cell 1 of the warm grid holds orange_room.jpg and cell 2 holds yellow_room.jpg, so
        // adapter order follows the asset order used here.
        TestSupport.pickFromContextMenu(cell(grid, 1), R.string.photo_context_menu_wallpaper);
        checkWallpaper(grid, WARM + "orange_room.jpg", "wallpaper.jpg");
        // The second copy becomes wallpaper1.jpg because wallpaper.jpg already exists from the
        // first pick.
        TestSupport.pickFromContextMenu(cell(grid, 2), R.string.photo_context_menu_wallpaper);
        checkWallpaper(grid, WARM + "yellow_room.jpg", "wallpaper1.jpg");
    }

    @Test
    public void coolGridSetsAPhotoAsWallpaper() throws Exception {
        final Gallery129589 grid = Robolectric.buildActivity(Gallery129589.class).setup().get();
        TestSupport.pickFromContextMenu(cell(grid, 0), R.string.photo_context_menu_wallpaper);
        checkWallpaper(grid, COOL + "blue_room.jpg", "wallpaper.jpg");
    }

    @Test
    public void warmGridSharesAPhoto() throws Exception {
        final Gallery129585 grid = Robolectric.buildActivity(Gallery129585.class).setup().get();
        TestSupport.pickFromContextMenu(cell(grid, 2), R.string.photo_context_menu_share);
        checkShare(grid, WARM + "yellow_room.jpg");
    }

    @Test
    public void coolGridSharesAPhoto() throws Exception {
        final Gallery129589 grid = Robolectric.buildActivity(Gallery129589.class).setup().get();
        TestSupport.pickFromContextMenu(cell(grid, 1), R.string.photo_context_menu_share);
        checkShare(grid, COOL + "green_room.jpg");
    }

    @Test
    public void warmViewerSetsThePhotoAsWallpaperFromTheOptionsMenu() throws Exception {
        // The viewer opened at index 1 shows orange_room.jpg, the same photo as grid cell 1, so
        // index_position counts in grid order.
        final Activity viewer = viewer(Gallery129585_Content.class, 1);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        checkWallpaper(viewer, WARM + "orange_room.jpg", "wallpaper.jpg");
    }

    @Test
    public void coolViewerSetsThePhotoAsWallpaperFromTheContextMenu() throws Exception {
        final Activity viewer = viewer(Gallery129589_Content.class, 2);
        TestSupport.pickFromContextMenu(photo(viewer), R.string.photo_context_menu_wallpaper);
        checkWallpaper(viewer, COOL + "purple_room.jpg", "wallpaper.jpg");
    }

    @Test
    public void warmViewerSharesThePhotoFromTheContextMenu() throws Exception {
        final Activity viewer = viewer(Gallery129585_Content.class, 0);
        TestSupport.pickFromContextMenu(photo(viewer), R.string.photo_context_menu_share);
        checkShare(viewer, WARM + "red_room.jpg");
    }

    @Test
    public void coolViewerSharesThePhotoFromTheOptionsMenu() throws Exception {
        final Activity viewer = viewer(Gallery129589_Content.class, 1);
        shadowOf(viewer).clickMenuItem(R.id.share);
        checkShare(viewer, COOL + "green_room.jpg");
    }

    @Test
    public void aDeviceWithoutWallpapersOffersOnlySharing() {
        // Static shadow state outlives the test, so the finally block below puts it back whatever
        // the assertions do.
        WallpaperManagerShadow.supported = false;
        try {
            final Gallery129585 grid = Robolectric.buildActivity(Gallery129585.class).setup().get();
            // With wallpapers unsupported the long-press menu keeps only the share entry, so the
            // adapter count is 1.
            final ListAdapter items = TestSupport.longPressMenu(cell(grid, 0)).getListView().getAdapter();
            assertEquals(1, items.getCount());
            assertEquals(app.getString(R.string.photo_context_menu_share), ((MenuItem) items.getItem(0)).getTitle());
        } finally {
            WallpaperManagerShadow.supported = true;
        }
    }

    @Test
    public void everyScreenAsksForStorageBeforeItSetsAWallpaper() throws Exception {
        // Denied here for the whole test; each of the four screens then runs every permission
        // branch in turn.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        final Gallery129585 warmGrid = Robolectric.buildActivity(Gallery129585.class).setup().get();
        // Each screen's grant branch writes one more copy, so the expected names run
        // wallpaper.jpg, wallpaper1.jpg, wallpaper2.jpg and wallpaper3.jpg across the four calls.
        checkPermissionBranches(warmGrid, () -> TestSupport.pickFromContextMenu(cell(warmGrid, 2), R.string.photo_context_menu_wallpaper),
                WARM + "yellow_room.jpg", "wallpaper.jpg");
        final Gallery129589 coolGrid = Robolectric.buildActivity(Gallery129589.class).setup().get();
        checkPermissionBranches(coolGrid, () -> TestSupport.pickFromContextMenu(cell(coolGrid, 1), R.string.photo_context_menu_wallpaper),
                COOL + "green_room.jpg", "wallpaper1.jpg");
        final Activity warmViewer = viewer(Gallery129585_Content.class, 0);
        checkPermissionBranches(warmViewer, () -> shadowOf(warmViewer).clickMenuItem(R.id.set_as_wallpaper),
                WARM + "red_room.jpg", "wallpaper2.jpg");
        final Activity coolViewer = viewer(Gallery129589_Content.class, 2);
        checkPermissionBranches(coolViewer, () -> TestSupport.pickFromContextMenu(photo(coolViewer), R.string.photo_context_menu_wallpaper),
                COOL + "purple_room.jpg", "wallpaper3.jpg");
    }

    @Test
    public void theProviderDescribesAnAssetAndRefusesAMissingOne() throws Exception {
        // A null projection still returns the display name and size columns read below.
        final Cursor cursor = app.getContentResolver().query(Uri.parse(PROVIDER + COOL + "blue_room.jpg"), null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("blue_room.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        // The reported size must equal the asset's byte count, for example the full length of
        // blue_room.jpg.
        assertEquals(TestSupport.assetBytes(COOL + "blue_room.jpg").length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));

        final Uri missing = Uri.parse(PROVIDER + COOL + "no_room.jpg");
        try {
            // A missing asset must fail to open with a FileNotFoundException whose message is
            // unable_to_open_file formatted with the uri.
            app.getContentResolver().openInputStream(missing);
            fail("opened a missing asset");
        } catch (FileNotFoundException e) {
            assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
    }

    /**
     * Without the permission the request goes out under code 2; a denial does nothing and a grant
     * finishes the job. When a rationale is due, only the dialog's positive button asks again.
     */
    private void checkPermissionBranches(Activity screen, Runnable chooseWallpaper, String assetPath, String copyName) throws Exception {
        final ShadowActivity shadow = shadowOf(screen);
        // With no rationale due, choosing the wallpaper goes straight to the system permission
        // request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        chooseWallpaper.run();
        final ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Robolectric records the request as a started activity; consuming it here leaves the
        // chooser as the next one for checkWallpaper.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());

        screen.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // A denial must start nothing, not even the chooser.
        assertNull(shadow.getNextStartedActivity());
        screen.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        checkWallpaper(screen, assetPath, copyName);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        chooseWallpaper.run();
        // With a rationale due, the screen shows this dialog instead of requesting at once.
        final AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any work the button click posted before the assertions look
        // at it.
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button makes no new request, so the last request is still the very same
        // object.
        assertSame(request, shadow.getLastRequestedPermission());
        assertNull(shadow.getNextStartedActivity());

        chooseWallpaper.run();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button makes a new request under the same code 2, seen as a different
        // request object.
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
        assertTrue(request != shadow.getLastRequestedPermission());
    }

    /** A chooser around ATTACH_DATA for the MediaStore row of a byte-for-byte copy in Pictures. */
    private static void checkWallpaper(Activity screen, String assetPath, String copyName) throws Exception {
        final Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real intent in EXTRA_INTENT.
        final Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The data uri must be a row under the external images table, not the asset provider.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

        // The copy lands in a fixed subfolder of the public Pictures directory under the expected
        // numbered name.
        final File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Bedroom Wallpaper Design/" + copyName);
        // The copy must match the asset byte for byte.
        assertArrayEquals(TestSupport.assetBytes(assetPath), TestSupport.readAll(new FileInputStream(copy)));
    }

    /** A chooser around SEND of the provider's uri for the asset, which reads back the asset's bytes. */
    private void checkShare(Activity screen, String assetPath) throws Exception {
        final Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The type is image/jpeg, the type of every photo asset shown in these tests.
        assertEquals("image/jpeg", send.getType());
        final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(PROVIDER + assetPath, stream.toString());
        // Reading the shared uri back through the content resolver must give the asset's exact
        // bytes.
        assertArrayEquals(TestSupport.assetBytes(assetPath), TestSupport.readAll(app.getContentResolver().openInputStream(stream)));
    }

    private static View cell(Activity grid, int position) {
        // A view holder exists only for a laid-out position, so the position must be on screen
        // after setup().
        return ((RecyclerView) grid.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    private Activity viewer(Class<? extends Activity> viewerClass, int position) {
        // The index_position extra chooses which photo the viewer opens on.
        return Robolectric.buildActivity(viewerClass, new Intent(app, viewerClass).putExtra("index_position", position)).setup().get();
    }

    private static View photo(Activity viewer) {
        // Looks up the photo view on the viewer's current page, the view whose long-press menu the
        // tests open.
        return TestSupport.currentPage(viewer).findViewById(R.id.photo);
    }
}

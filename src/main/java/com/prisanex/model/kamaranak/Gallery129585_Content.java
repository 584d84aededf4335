/*
 * Shows a swipeable viewer over the photos listed in a string-array resource, where each photo is
 * an asset under one gallery folder, and lets the user share the current photo or set it as
 * wallpaper. PhotoPagerAdapter builds a PhotoViewerFragment for each position from parallel file,
 * title and caption arrays. It keeps weak references to live fragments so caption visibility can
 * be pushed to them when the toggle changes or a page scrolls. A wallpaper request first passes a
 * storage permission check. setAsWallpaper then either streams the asset into WallpaperManager or
 * copies it into the public Pictures folder and hands its media-store URI to a chooser.
 * wallpaperSetPending links that flow to WallpaperSetReceiver, which is registered in onCreate and
 * unregistered in onDestroy; captionsShown survives recreation under the "CaptionState" key.
 */
package com.prisanex.model.kamaranak;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.prisanex.model.kamaranak.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity for one gallery's detail view, which also listens to its pager so caption state follows
 * the visible pages.
 */
public class Gallery129585_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so all instances share it; it is used here only to decide whether the parent screen
     * is reachable.
     */
    private static AndromoActivity.ToolbarHelper navHelper = new AndromoActivity.ToolbarHelper();
    /**
     * Both are assigned in onCreate, and every caption, menu and permission handler reads them, so
     * none of those may run before onCreate.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    /**
     * Set to 2 before each wallpaper request and reused by the rationale dialog;
     * onRequestPermissionsResult matches the same literal 2, so all three must change together.
     */
    private int permissionRequestCode;
    int startIndex = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
     */
    private boolean useIntentIndex;
    private boolean wallpaperEnabled;
    private boolean shareEnabled;
    private boolean captionsEnabled;
    private final BroadcastReceiver wallpaperChangedReceiver;
    /**
     * Raised just before a wallpaper is written and lowered on failure or after
     * WallpaperSetReceiver reports success, so only changes started here produce the success
     * toast.
     */
    private boolean wallpaperSetPending;
    /**
     * Current caption visibility; getItem reads it for new pages, and the options toggle flips it.
     */
    private boolean captionsShown;
    /**
     * Stays null until onCreate fetches the shared BitmapCache, which must happen before the
     * adapter creates its first fragment.
     */
    private BitmapCache photoStore;

    /**
     * Only field defaults are set here; captionsShown may be replaced in onCreate from saved
     * state.
     */
    public Gallery129585_Content() {
        this.useIntentIndex = true;
        // WallpaperSupport.isDisabled() returning true turns this off, which hides the
        // wallpaper menu entries and makes setAsWallpaper do nothing.
        this.wallpaperEnabled = !WallpaperSupport.isDisabled();
        this.shareEnabled = true;
        this.captionsEnabled = true;
        this.wallpaperChangedReceiver = new WallpaperSetReceiver();
        this.wallpaperSetPending = false;
        this.captionsShown = this.captionsEnabled;
        this.photoStore = null;
    }

    private Uri saveToPictures(int position, boolean forWallpaper) {
        File savedFile = null;
        String mediaPath = this.getPhotoAssetPath(position);
        if(mediaPath != "") {
            Uri mediaAssetUri = Uri.parse(mediaPath);
            if(mediaAssetUri != null) {
                String fileName = mediaAssetUri.getLastPathSegment();
                // The extension keeps its dot: "rose.png" gives ".png", which uniqueFileUrl
                // appends directly to the base name.
                String fileExtension = fileName.substring(fileName.lastIndexOf("."));
                if(forWallpaper) {
                    if(fileName != null && !"".equals(fileName)) {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                } else if(fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    fileExtension = ".jpg";
                }

                File wallpaperStorageDir;
                // Below API 8 there is no public-directory helper, so the same Pictures subfolder
                // is built by hand from the external storage root.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    wallpaperStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bedroom Wallpaper Design");
                } else {
                    wallpaperStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bedroom Wallpaper Design");
                }

                // mkdirs also creates any missing parents; if it cannot, the later
                // FileOutputStream throws and the catch below cleans up.
                if(!wallpaperStorageDir.exists()) {
                    wallpaperStorageDir.mkdirs();
                }

                String saveDir = wallpaperStorageDir.getAbsolutePath();
                if(saveDir != null) {
                    saveDir = uniqueFileUrl(saveDir, fileName, fileExtension);
                }

                Uri saveUri = null;
                if(saveDir != null) {
                    saveUri = Uri.parse(saveDir);
                    if(saveUri != null) {
                        savedFile = new File(saveUri.getPath());
                    }
                }

                if(savedFile != null) {
                    try {
                        // openFd throws for an asset stored compressed in the package, and that
                        // exception lands in the catch below like any other copy failure.
                        AssetFileDescriptor mediaFd = this.getResources().getAssets().openFd(mediaPath);
                        copyAsset(mediaFd, savedFile);
                        // Asks the media scanner to index the new file so gallery apps and the
                        // MediaStore query in setAsWallpaper can find it.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, saveUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        savedFile.delete();
                    }
                }

                return saveUri;
            }
        }

        return null;
    }

    // Builds a file:// URL in the directory whose name is not yet taken, numbering it if needed.
    private static String uniqueFileUrl(String directory, String baseName, String extension) {
        int counter = 0;
        String candidateName = baseName + extension;
        File candidate = new File(directory, candidateName);

        // Numbering starts at 1 with no separator: if rose.jpg and rose1.jpg exist, the loop tries
        // rose.jpg, rose1.jpg and rose2.jpg, then returns the URL for rose2.jpg.
        while(candidate.exists()) {
            ++counter;
            candidateName = baseName + counter + extension;
            candidate = new File(directory, candidateName);
        }

        return "file://" + directory + File.separator + candidateName;
    }

    /**
     * Shared entry point for the context menu and the options menu. If the permission is already
     * held, the wallpaper is set here; otherwise it is set from onRequestPermissionsResult once
     * the user grants it.
     */
    private void requestWallpaperPermission() {
        this.permissionRequestCode = 2;
        // When access is already held, the wallpaper is set at once without asking.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The platform reports true after an earlier refusal, so the user sees the reason
            // before the system dialog is shown again.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String rationale = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            // Any other button closes the rationale without asking for the
                            // permission.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery129585_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery129585_Content.this.permissionRequestCode);
                        }

                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                // Uses the same code 2 that onRequestPermissionsResult checks.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            this.setAsWallpaper(this.viewPager.getCurrentItem());
        }

    }

    /**
     * Positions outside 0 to count-1 are ignored, which lets onPageScrolled pass position+1 on the
     * last page. instantiateItem returns the fragment the adapter already holds for that position
     * or builds one through getItem, and it also refreshes fragmentCache.
     */
    private void applyCaptionState(int position, boolean visible, boolean animate) {
        if(position >= 0 && position < this.pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.viewPager, position);
            if(fragment != null) {
                fragment.setCaptionState(visible, animate);
            }
        }

    }

    // Copies the asset into the given file, closing both streams afterwards.
    private static void copyAsset(AssetFileDescriptor descriptor, File target) throws IOException {
        BufferedInputStream input = null;
        BufferedOutputStream output = null;

        try {
            // Only the count actually read is written, so a final short chunk, for example 1000
            // bytes of a 9192-byte file, is copied without padding.
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(descriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(target));

            int read;
            while((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging so saveToPictures can delete the partial file.
            throw e;
        } finally {
            try {
                if(input != null) {
                    input.close();
                }

                // Closing the buffered output also flushes its last buffered bytes; without this
                // the saved file could end short.
                if(output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns a chooser wrapping ACTION_SEND. Its stream is a content URI made from the app's
     * FileAssetProvider authority followed by the asset path, so receivers read the photo from the
     * package assets without a copy. It returns null when sharing is off or the position has no
     * asset. The MIME type is always image/jpeg, whatever the file extension.
     */
    private Intent createShareIntent(int position) {
        if(this.shareEnabled) {
            Intent shareIntent = null;
            if(this.shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String assetPath = this.getPhotoAssetPath(position);
                if(assetPath != "") {
                    Uri assetUri = Uri.parse("content://com.prisanex.model.kamaranak.provider.FileAssetProvider/" + assetPath);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, assetUri);
                } else {
                    shareIntent = null;
                }
            }

            Intent chooser = null;
            if(shareIntent != null) {
                chooser = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
            }

            return chooser;
        } else {
            return null;
        }
    }

    /**
     * Maps a pager position to its asset path under the gallery folder. It returns "" when the
     * position is out of range or its array entry is blank; for example, position 3 in a
     * three-entry array gives "". Callers treat that result as "nothing to do".
     */
    private String getPhotoAssetPath(int position) {
        Resources resources = this.getResources();
        // getCount and getItem read this same array resource, so pager positions and asset paths
        // stay aligned.
        String[] imageAssets = resources.getStringArray(R.array.Gallery129585_photo_files);
        String assetPath = "";
        if(position >= 0 && position < imageAssets.length && !"".equals(imageAssets[position])) {
            assetPath = "Gallery129585/gallery_749434_693820_129585/" + imageAssets[position];
        }

        return assetPath;
    }

    /**
     * Below API 9, unless WallpaperSupport.isSetAsAvailable() is true, the asset stream goes
     * straight to WallpaperManager. Otherwise a saved copy is offered to other apps through an
     * ATTACH_DATA chooser.
     */
    private void setAsWallpaper(int position) {
        Uri contentUri = null;
        if(this.wallpaperEnabled) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isSetAsAvailable()) {
                String imagePath = this.getPhotoAssetPath(position);
                if(imagePath != "") {
                    try {
                        // Raised before setStream so that the WALLPAPER_CHANGED broadcast caused
                        // by this write finds it set.
                        this.wallpaperSetPending = true;
                        InputStream imageStream = this.getResources().getAssets().open(imagePath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(imageStream);
                        } finally {
                            imageStream.close();
                        }
                        this.getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set as wallpaper", imagePath);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        // Lowered again so that a later wallpaper change made elsewhere does not
                        // show the success toast.
                        this.wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if(this.wallpaperEnabled) {
                String rawImagePath = this.getPhotoAssetPath(position);
                if(rawImagePath != "") {
                    // wallpaperEnabled is true in this branch, so the copy is always named
                    // "wallpaper" plus its extension.
                    Uri imageDestination = this.saveToPictures(position, this.wallpaperEnabled);
                    File imageFile = new File(imageDestination.getPath());
                    String absImagePath = imageFile.getAbsolutePath();
                    String[] projection = new String[]{MediaStore.Images.Media._ID};
                    // Looks for an existing MediaStore row whose _data column is the saved file's
                    // absolute path. If one exists, its ID is reused, so ID 42 gives
                    // EXTERNAL_CONTENT_URI/42 and no duplicate row is inserted.
                    String selection = "_data=? ";
                    String[] selectionArgs = new String[]{absImagePath};
                    Cursor queryResult = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                    if(queryResult != null && queryResult.moveToFirst()) {
                        int imageId = queryResult.getInt(queryResult.getColumnIndex(MediaStore.Images.Media._ID));
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                    } else if(imageFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, absImagePath);
                        contentUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // The cursor is closed whether or not a row was found; the insert path leaves
                    // it untouched.
                    if(queryResult != null) {
                        queryResult.close();
                    }

                    if(contentUri != null) {
                        Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        setWallpaperIntent.setDataAndType(contentUri, "image/*");
                        setWallpaperIntent.putExtra("mimeType", "image/*");
                        // Grants read and write URI permission to the receiving app.
                        setWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(setWallpaperIntent, this.getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chooser start as its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set picture as", rawImagePath);
                        Analytics.trackEvent("Photo", "Set picture as");

                        try {
                            this.startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            if(WallpaperSupport.canOpenWallpaperChooser()) {
                                WallpaperSupport.openWallpaperChooser(this);
                            } else {
                                try {
                                    if(rawImagePath != "") {
                                        try {
                                            this.wallpaperSetPending = true;
                                            InputStream imageStream = this.getResources().getAssets().open(rawImagePath);
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            try {
                                                wallpaperManager.setStream(imageStream);
                                            } finally {
                                                imageStream.close();
                                            }
                                            this.getActivityTitleForAnalytics();
                                            Analytics.trackEvent("Photo", "Set as wallpaper", rawImagePath);
                                            Analytics.trackEvent("Photo", "Set as wallpaper");
                                        } catch (IOException ioException) {
                                            this.wallpaperSetPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ignored) {
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * While a page is being dragged, the page leaving and the page entering can both be on screen,
     * so both get the current caption state without animation.
     */
    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        this.applyCaptionState(position, this.captionsShown, false);
        this.applyCaptionState(position + 1, this.captionsShown, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Drops the pager's stored currentPageView on every selection before the newly selected
        // page gets the current caption state.
        this.viewPager.currentPageView = null;
        this.applyCaptionState(position, this.captionsShown, false);
    }

    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery129585_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps each of the two unpinned detail styles for its pinned counterpart, so UnpinnedNoImage
     * becomes PinnedNoImage; any other style from the parent is returned unchanged.
     */
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if(resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if(resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isParentReachable() {
        return navHelper.isParentReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Group IDs match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2
     * is consumed without action, and other groups go to the parent. Groups 1 to 3 report handled
     * even when their feature is off.
     */
    public boolean onContextItemSelected(MenuItem menuItem) {
        boolean handled = false;
        int currentItem = this.viewPager.getCurrentItem();
        if(currentItem != -1) {
            switch(menuItem.getGroupId()) {
                case 1:
                    if(this.wallpaperEnabled) {
                        this.requestWallpaperPermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if(this.shareEnabled) {
                        Intent sharePhotoIntent = this.createShareIntent(currentItem);
                        if(sharePhotoIntent != null) {
                            this.startActivity(sharePhotoIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }

            handled = true;
        } else {
            handled = super.onContextItemSelected(menuItem);
        }

        return handled;
    }

    /**
     * Caption state and photoStore are settled before the adapter is attached, because getItem
     * copies both into every fragment it creates. The wallpaper receiver registered here is
     * unregistered in onDestroy.
     */
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        this.setToolbarTitle(R.string.Gallery129585_activity_title);
        if(savedState != null) {
            // If the key is missing from saved state, captions default to shown.
            this.captionsShown = savedState.getBoolean("CaptionState", true);
        } else {
            this.captionsShown = this.captionsEnabled;
        }

        this.photoStore = BitmapCache.getInstance(this);
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperChangedReceiver, wallpaperFilter);
        this.pagerAdapter = new Gallery129585_Content.PhotoPagerAdapter(this.getSupportFragmentManager());
        this.viewPager = (PhotoViewPager)this.findViewById(R.id.pager);
        // The 16 dp gap between pages becomes 32 px on a density-2.0 screen.
        int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, this.getResources().getDisplayMetrics());

        this.viewPager.setPageMargin(pageMargin);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        // An absent extra gives -1 and the pager stays on the first page. Other values jump
        // without animation, and ViewPager clamps an index past the end to the last page.
        if(this.useIntentIndex) {
            Bundle extras = this.getIntent().getExtras();
            int position = -1;
            if(extras != null) {
                position = extras.getInt("index_position", -1);
            }

            if(position != -1) {
                this.viewPager.setCurrentItem(position, false);
            }
        }

        LinearLayout adLayout = (LinearLayout)this.findViewById(R.id.contentAdLayout);
        // Shows a banner ad for the CONTENT placement in the layout's contentAdLayout container.
        AdHelper.showBanner(this, adLayout, AdPlacement.CONTENT);
    }

    /**
     * The group IDs used here, 1 for wallpaper and 3 for share, must stay in step with the switch
     * in onContextItemSelected.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if(this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null) {
            // The resource menu defines the captions and wallpaper items, so each is removed when
            // its feature is off.
            if(!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if(!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Share is added at runtime rather than from the menu resource, and always shows in the
        // toolbar.
        if(this.shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if(shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            if(shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Pairs with the registration in onCreate; after this no success toast can appear for this
     * activity.
     */
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperChangedReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        switch(menuItem.getItemId()) {
            // Flips the shared caption flag, then applies it to the visible page and to every
            // other page still held.
            case R.id.captions:
                this.captionsShown = !this.captionsShown;
                int currentItem = this.viewPager.getCurrentItem();
                // Only the current page animates. Other pages still held in fragmentCache switch
                // without animation, and pages not yet created pick up captionsShown in getItem.
                this.applyCaptionState(currentItem, this.captionsShown, true);

                // Walks every position, but only positions with a live weak reference in
                // fragmentCache are updated.
                for(int index = 0; index < this.pagerAdapter.getCount(); ++index) {
                    WeakReference<Fragment> reference = this.pagerAdapter.fragmentCache.get(index);
                    Fragment cached = null;
                    if(reference != null) {
                        cached = reference.get();
                    }

                    PhotoViewerFragment fragment = (PhotoViewerFragment)cached;
                    if(index != currentItem && fragment != null) {
                        fragment.setCaptionState(this.captionsShown, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                this.requestWallpaperPermission();
                break;
            case R.id.share:
                // Shares whichever page the pager is currently showing.
                Intent shareIntent = this.createShareIntent(this.viewPager.getCurrentItem());
                this.startActivity(shareIntent);
                break;
            default:
                handled = super.onOptionsItemSelected(menuItem);
        }

        return handled;
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Code 2 is the wallpaper request. An empty grantResults array, as from a cancelled request,
     * counts as a denial, and nothing happens.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 2:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsWallpaper(this.viewPager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * This runs after onCreate and uses the same key and default, so the value onCreate restored
     * is only confirmed here.
     */
    protected void onRestoreInstanceState(Bundle savedState) {
        if(savedState != null) {
            this.captionsShown = savedState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedState);
    }

    protected void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the caption flag that onCreate and onRestoreInstanceState read back under the
        // same key.
        if(outState != null) {
            outState.putBoolean("CaptionState", this.captionsShown);
        }

    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * onCreate casts R.id.pager to PhotoViewPager and contentAdLayout to LinearLayout, so the
     * photo_main layout must provide both with those types.
     */
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    /**
     * Off-screen fragments are destroyed with their state saved, so fragmentCache keeps weak
     * references by position. The activity can reach live fragments through it without keeping
     * them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentCache;

        public PhotoPagerAdapter(FragmentManager manager) {
            super(manager);
            this.fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();
        }

        /**
         * The reference is cleared but the map entry stays; later lookups get null from
         * reference.get() and skip that position.
         */
        public final void destroyItem(ViewGroup container, int position, Object item) {
            super.destroyItem(container, position, item);
            WeakReference<Fragment> reference = this.fragmentCache.get(position);
            if(reference != null) {
                reference.clear();
            }

        }

        /**
         * Page count equals the photo_files array length and is reread from resources on each
         * call.
         */
        public final int getCount() {
            return Gallery129585_Content.this.getResources().getStringArray(R.array.Gallery129585_photo_files).length;
        }

        /**
         * The three arrays are read in parallel by position, so position 0 uses files[0],
         * titles[0] and captions[0]. titles and captions must be at least as long as files. The
         * new page starts with the current captionsShown value.
         */
        public final Fragment getItem(int position) {
            Resources resources = Gallery129585_Content.this.getResources();
            if(resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery129585_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery129585_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery129585_photo_captions);
                if(files != null && titles != null && captions != null) {
                    return PhotoViewerFragment.newInstance("Gallery129585/gallery_749434_693820_129585/" + files[position], titles[position], captions[position], Gallery129585_Content.this.captionsShown, Gallery129585_Content.this.photoStore);
                }
            }

            return null;
        }

        /**
         * Replaces any older reference for this position, clearing it first, so the map always
         * points at the fragment the pager now uses.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if(item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)item;
                WeakReference<Fragment> reference = this.fragmentCache.get(position);
                if(reference != null) {
                    reference.clear();
                }

                this.fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }

            return item;
        }
    }

    // Confirms a wallpaper change that was started from this screen.
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        /**
         * While registered, this receives every wallpaper change on the device; it shows one toast
         * only when this screen started the change, then clears the flag.
         */
        public final void onReceive(Context context, Intent intent) {
            if(Gallery129585_Content.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery129585_Content.this.wallpaperSetPending = false;
            }

        }
    }
}

/*
 * Shows a gallery's images, listed by file name in a string array resource and stored under one
 * asset folder, as swipeable full-screen pages, and lets the user toggle captions, set the current
 * image as wallpaper or share it. PhotoPagerAdapter builds one PhotoViewerFragment per array entry
 * and keeps weak references to the fragments it hands out, so a caption toggle can reach pages
 * that already exist. Both menus reach set-as-wallpaper through a storage permission check; it
 * copies the asset to the public Pictures folder and hands a MediaStore URI to other apps, falling
 * back to WallpaperManager. A receiver registered in onCreate and unregistered in onDestroy
 * confirms a wallpaper change only while wallpaperSetPending is set.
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
 * Full-screen pager over this gallery's asset images. The activity receives the pager's page
 * callbacks itself (the OnPageChangeListener overrides below) and offers set-as-wallpaper and share for the
 * current page.
 */
public class Gallery129589_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
  
  /**
   * Shared by every instance; isParentReachable delegates to it with the "material" argument.
   */
  private static final AndromoActivity.ToolbarHelper parentChecker = new AndromoActivity.ToolbarHelper();
  
  // Fields for the contents of the image viewers.
  PhotoViewPager viewPager;
  int currentIndex = -1;
  PhotoPagerAdapter pagerAdapter;
  
  // Whether to restore the position passed in the launching intent.
  private boolean restorePositionFromIntent = true;
  
  // Integration with the Set As feature.
  private boolean wallpaperEnabled;
  /**
   * Used as the group id both when the context menu item is added and when it is dispatched,
   * because onContextItemSelected switches on getGroupId rather than on the item id.
   */
  private static final int CONTEXT_MENU_SET_WALLPAPER = 1;
  
  // Integration with the Share With feature.
  private boolean shareEnabled;
  /**
   * A different group id from the wallpaper entry, so the two context menu entries dispatch to
   * separate cases.
   */
  private static final int CONTEXT_MENU_SHARE = 3;
  
  // State related to the captions button.
  private static final String STATE_CAPTIONS_VISIBLE = "CaptionState";
  /**
   * Set to true in the constructor and not reassigned in this class; when false,
   * onCreateOptionsMenu removes the captions toggle.
   */
  private boolean captionsDefault;
  /**
   * One instance for the activity's lifetime, so the same object is registered in onCreate and
   * unregistered in onDestroy.
   */
  private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
  /**
   * Raised just before a direct WallpaperManager write and cleared on IOException or once the
   * receiver has shown its toast, so wallpaper changes made elsewhere produce no confirmation.
   */
  private boolean wallpaperSetPending = false;
  /**
   * Visibility passed to every fragment getItem builds; saved under STATE_CAPTIONS_VISIBLE and
   * restored with a default of true when the bundle lacks the key.
   */
  private boolean captionsVisible;
  
  /**
   * Obtained in onCreate and passed to each fragment built by the adapter's getItem.
   */
  private BitmapCache bitmapCache = null;
  
  public Gallery129589_Content() {
    // Decided once per instance; when false, the wallpaper menu entries are removed and
    // setAsWallpaper does nothing.
    wallpaperEnabled = !WallpaperSupport.isDisabled();
    shareEnabled = true;
    captionsDefault = true;
    captionsVisible = captionsDefault;
  }
  
  private Uri copyPhotoToPictures(int position, boolean forWallpaper) {
    Uri imageUri = null;
    String photoAssetPath;
    String photoBaseFileName;
    String photoBaseFileExtension;
    
    photoAssetPath = getPhotoAssetPath(position);
    if (photoAssetPath != "") {
      // Get the file name and extension.
      Uri uri = Uri.parse(photoAssetPath);
      if (uri != null) {
        String name = uri.getLastPathSegment();
        // Takes everything from the last dot, so "beach.png" yields ".png".
        String ext = name.substring(name.lastIndexOf("."));
        
        if (forWallpaper) {
          // Default wallpaper image name and extension.
          photoBaseFileName = "wallpaper";
          photoBaseFileExtension = ".jpg";
          
          if ((name != null) && !"".equals(name)) {
            // Use the extension of the image asset.
            photoBaseFileName = "wallpaper";
            photoBaseFileExtension = name.substring(name.lastIndexOf("."));
          }
        } else {
          // Use the name and extension of the image asset.
          photoBaseFileName = name;
          photoBaseFileExtension = ext;
          
          if ((name == null) || "".equals(name)) {
            // Default image name and extension.
            photoBaseFileName = "image";
            photoBaseFileExtension = ".jpg";
          }
        }
        
        // Get the destination folder.
        File imageDirectory;
        String workingFilePath;
        
        String path;
        // getExternalStoragePublicDirectory exists from FROYO on; older releases build the same
        // Pictures subfolder path by hand from the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          imageDirectory = new File(
              Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
              File.separator + "Bedroom Wallpaper Design");
        } else {
          path = Environment.getExternalStorageDirectory() + File.separator 
              + "Pictures" + File.separator + "Bedroom Wallpaper Design";
          imageDirectory = new File(path);
        }
        
        // Make sure that the destination folder exists.
        if (!imageDirectory.exists()) {
          // If the folder cannot be created, the FileOutputStream in copyAssetToFile throws
          // IOException, which the catch below handles.
          imageDirectory.mkdirs();
        }
        
        // Create a copy of the file with a new and unique name.
        workingFilePath = imageDirectory.getAbsolutePath();
        if (workingFilePath != null) {
          workingFilePath = uniqueFileUri(workingFilePath, photoBaseFileName, photoBaseFileExtension);
        }
        
        // Perform the file copy.
        File newFile = null;
        if (workingFilePath != null) {
          imageUri = Uri.parse(workingFilePath);
          if (imageUri != null) { 
            newFile =  new File(imageUri.getPath()); 
          }
        }
        if (newFile != null) {
          try {
            // Copy the asset file to the destination folder.
            AssetFileDescriptor afd = getResources().getAssets().openFd(photoAssetPath);
            copyAssetToFile(afd, newFile);
            
            // Broadcast an intent to notify the media viewer of the new image.
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
            sendBroadcast(scanIntent);
          } catch (IOException ex) {
            ex.printStackTrace();
            // Removes a partly written copy; the caller still receives imageUri.
            newFile.delete();
          }
        }
      }
    }
    
    return imageUri;
  }
  
  private static String uniqueFileUri(String path, String fileBaseName, String fileExtension) {
    String filename;
    File file;
    
    // Return a complete file URI with a file name and path that is guaranteed to be unique.
    int iteration = 0;
    filename = fileBaseName + fileExtension;
    file = new File(path, filename);
    
    while (file.exists()) {
      iteration++;
      filename = fileBaseName + (iteration) + fileExtension;
      file = new File(path, filename);
    }
    
    return "file://" + path + File.separator + filename;
  }
  
  private int permissionRequestCode;
  /**
   * Calls setAsWallpaper for the pager's current page at once when WRITE_EXTERNAL_STORAGE is
   * granted; otherwise it requests the permission, first through an OK/Cancel explanation dialog
   * when the platform says a rationale should be shown. A grant arrives in
   * onRequestPermissionsResult under request code 2, which sets the wallpaper for whatever page is
   * current at that moment.
   */
  private void checkPermissionAndSetWallpaper() {
    permissionRequestCode = 2;
    int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
      setAsWallpaper(viewPager.getCurrentItem());
    } else {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        String message = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                // Only the OK button requests the permission; Cancel closes the dialog without
                // prompting again.
                ActivityCompat.requestPermissions(Gallery129589_Content.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    Gallery129589_Content.this.permissionRequestCode);
                break;
                
              case DialogInterface.BUTTON_NEGATIVE:
                break;
            }
          }
        };
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
      } else {
        ActivityCompat.requestPermissions(this,
            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
            2);
      }
    }
  }
  
  /**
   * Positions outside 0..count-1 are ignored, so onPageScrolled can pass position + 1 on the last
   * page without effect. instantiateItem returns the fragment the adapter already holds for the
   * position, or builds one, and also refreshes its weak reference in fragments.
   */
  private void updateFragmentCaptions(int position, boolean captionState, boolean show) {
    if ((position >= 0) && (position < pagerAdapter.getCount())) {
      PhotoViewerFragment fragment =
          (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
      if (fragment != null) {
        fragment.setCaptionState(captionState, show);
      }
    }
  }
  
  // Receiver for the wallpaper change broadcast.
  private final class WallpaperChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      // Only the broadcast that follows a direct set by this activity shows the toast; clearing
      // the flag limits it to one toast per set.
      if (wallpaperSetPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperSetPending = false;
      }
    }
  }
  
  // Adapter for the viewpager.
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Keyed by page position; weak references let the caption toggle reach live fragments without
     * keeping destroyed ones alive. Each instantiateItem replaces the entry for its position.
     */
    Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();
    
    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }
    
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      
      // Clears the reference but keeps the map entry, so later lookups for this position get a
      // reference whose get() returns null.
      WeakReference<Fragment> ref = fragments.get(position);
      if (ref != null) {
        ref.clear();
      }
    }
    
    @Override
    public final int getCount() {
      // Re-reads the file-name array on each call. The title and caption arrays must have at least
      // as many entries, or getItem throws ArrayIndexOutOfBoundsException for the extra positions.
      android.content.res.Resources res = getResources();
      return res.getStringArray(R.array.Gallery129589_photo_files).length;
    }
    
    @Override
    public final Fragment getItem(int position) {
      Fragment result;
      
      result = null;
      
      android.content.res.Resources res = getResources();
      if (res != null) {
        String[] fileNames = res.getStringArray(R.array.Gallery129589_photo_files);
        String[] titles = res.getStringArray(R.array.Gallery129589_photo_titles);
        String[] captions = res.getStringArray(R.array.Gallery129589_photo_captions);
        
        if ((fileNames != null) && (titles != null) && (captions != null)) {
          // The asset folder prefix must match the one in getPhotoAssetPath, which wallpaper and
          // share use to find the same image for a position.
          result = PhotoViewerFragment.newInstance(
              "Gallery129589/gallery_749434_693820_129589/" + fileNames[position],
              titles[position],
              captions[position],
              captionsVisible,
             bitmapCache);
        }
      }
      
      return result;
    }
    
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      // The superclass returns the fragment it already holds when there is one, so the reference
      // is renewed each time the pager or updateFragmentCaptions asks for a position.
      Object obj = super.instantiateItem(container, position);
      
      if (obj != null) {
        PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
        
        // Clear the existing reference.
        WeakReference<Fragment> ref = fragments.get(position);
        if (ref != null) {
          ref.clear();
        }
        
        // Create the new reference.
        fragments.put(position, new WeakReference<Fragment>(fragment));
      }

      return obj;
    }
    
  }
  
  /**
   * Returns the prefixed asset path, or an empty string for a negative, too-large or blank entry;
   * callers treat the empty string as no image for that position.
   */
  private String getPhotoAssetPath(int position) {
    String[] assets = getResources().getStringArray(R.array.Gallery129589_photo_files);
    return (position >= 0) && (position < assets.length) && !"".equals(assets[position]) ?
        "Gallery129589/gallery_749434_693820_129589/" + assets[position] : "";
  }
  
  /**
   * Before API 9, unless WallpaperSupport.isSetAsAvailable(), the asset is streamed straight to
   * WallpaperManager. Otherwise the image is copied to Pictures, found or registered in
   * MediaStore, and offered through ACTION_ATTACH_DATA. If no app takes that intent, it falls back
   * to the system wallpaper chooser or to setting the wallpaper directly.
   */
  private void setAsWallpaper(int position) {
    String photoAssetPath;
    
    if (wallpaperEnabled) {
      if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperSupport.isSetAsAvailable()) {
        photoAssetPath = getPhotoAssetPath(position);
        if (photoAssetPath != "") {
          try {
            // Raised before setStream so that the WALLPAPER_CHANGED broadcast the write triggers
            // finds it set and shows the confirmation.
            wallpaperSetPending = true;
            
            InputStream is = getResources().getAssets().open(photoAssetPath);
            
            WallpaperManager manager = WallpaperManager.getInstance(Gallery129589_Content.this);
            try {
              manager.setStream(is);
            } finally {
              is.close();
            }
            
            getActivityTitleForAnalytics();
            Analytics.trackEvent("Photo", "Set as wallpaper", photoAssetPath);
            Analytics.trackEvent("Photo", "Set as wallpaper");
          } catch (IOException ex) {
            wallpaperSetPending = false;
              Toast.makeText(Gallery129589_Content.this, R.string.failed_to_set_wallpaper,
                  Toast.LENGTH_LONG).show();
          }
        }
      } else if (wallpaperEnabled) {
          photoAssetPath = getPhotoAssetPath(position);
          if (photoAssetPath != "") {
            // Copy the photo to the publicly accessible Pictures folder.
            Uri imageFileUri = copyPhotoToPictures(position, wallpaperEnabled);
            
            // Attempt to get the content URI of the file if it's in the external media database.
            Uri contentUri = null;
            File imageFile = new File(imageFileUri.getPath());
            String imageFilePath = imageFile.getAbsolutePath();
            
            // Looks for an existing MediaStore row whose DATA column equals the copy's absolute
            // path. If none is found and the file exists, a row holding just that path is
            // inserted, which gives a content URI that other apps can be granted access to.
            Cursor c = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{imageFilePath}, null);
            if (c != null && c.moveToFirst()) {
              int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
              contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else {
              if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, imageFilePath);
                contentUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
              }
            }
            if (c != null) {
              // Closed after the id has been read, whichever branch ran.
              c.close();
            }
            
            // Invoke the Set As dialog, and verify that there is an app that can handle the intent.
            if (contentUri != null) {
              Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
              intent.setDataAndType(contentUri, "image/*");
              intent.putExtra("mimeType", "image/*");
              // The grant flags let the app that receives the intent open the content URI.
              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
              // createChooser wraps the intent, so the FLAG_ACTIVITY_NEW_TASK added next applies
              // to the chooser intent.
              intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

              // Log an analytics event.
              getActivityTitleForAnalytics();
              Analytics.trackEvent("Photo", "Set picture as", photoAssetPath);
              Analytics.trackEvent("Photo", "Set picture as");
              
              try {
                // startActivity throws ActivityNotFoundException instead of returning true or false.
                startActivity(intent);
              } catch (ActivityNotFoundException ex) {
                // When no activity handles the intent, WallpaperSupport's chooser is tried first,
                // and only if it cannot be opened is the asset streamed straight into
                // WallpaperManager.
                if (WallpaperSupport.canOpenWallpaperChooser()) {
                  WallpaperSupport.openWallpaperChooser(this);
                } else {
                  // Fall back on setting the wallpaper directly if no app can handle the Set As intent.
                  try {
                    if (photoAssetPath != "") {
                      try {
                        wallpaperSetPending = true;
                        InputStream is = getResources().getAssets().open(photoAssetPath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                          manager.setStream(is);
                        } finally {
                          is.close();
                        }
                        
                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set as wallpaper", photoAssetPath);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                      } catch (IOException ex2) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                      }
                    }
                  } catch (NullPointerException ex3) {
                    // Ignored.
                  }
                }
              }
            }
          }
      }
    }
  }
  
  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery129589_activity_title);
  }
  
  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }
  
  /**
   * Maps the two unpinned detail styles to their pinned versions and passes any other style
   * through unchanged.
   */
  @Override
  protected int getDetailOverridesResId() {
    int resId = super.getDetailOverridesResId();
    if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
      resId = R.style.DetailOverrides_PinnedNoImage;
    }
    return resId;
  }
  
  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }
  
  
  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }
  
  @Override
  protected boolean isDetailActivity() {
    return true;
  }
  
  @Override
  protected boolean isParentReachable() {
    // Delegates to the shared ToolbarHelper with the "material" argument.
    return parentChecker.isParentReachable(this, "material");
  }
  
  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }
  
  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }
  
  /**
   * Dispatches on group id, matching the groups added in onCreateContextMenu. Unknown groups go to
   * super, and handled groups return true even when their feature is disabled.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    boolean result;
    
    int position = viewPager.getCurrentItem();
    if (position == -1) {
      result = super.onContextItemSelected(item);
    } else {
      switch(item.getGroupId()) {
        case CONTEXT_MENU_SET_WALLPAPER:
          if (wallpaperEnabled) {
            checkPermissionAndSetWallpaper();
          }
          break;
          
        case 2:
          break;
          
        case CONTEXT_MENU_SHARE:
          if (shareEnabled) {
            Intent shareIntent = createShareIntent(position);
            // createShareIntent returns null when the page has no asset path, and nothing is
            // started then.
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          break;
          
        default:
          return super.onContextItemSelected(item);
      }
      
      result = true;
    }
    
    return result;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    int i;

    // Restore the state of the caption flag if possible.
    super.onCreate(savedInstanceState);
    
    setToolbarTitle(R.string.Gallery129589_activity_title);

    if (savedInstanceState != null) {
      // The default of true matches captionsDefault as set in the constructor.
      captionsVisible = savedInstanceState.getBoolean(STATE_CAPTIONS_VISIBLE, true);
    } else {
      captionsVisible = captionsDefault;
    }
    
    // Assigned before the adapter is attached, so fragments that getItem builds receive the cache.
    bitmapCache = BitmapCache.getInstance(this);
    
    // Recognize wallpaper changes in order to provide confirmation.
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Stays registered until onDestroy; each broadcast it receives only shows a toast when
    // wallpaperSetPending is set.
    registerReceiver(wallpaperChangeReceiver, filter);
    
    // Initialize the fragment adapter.
    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    
    // Initialize the view pager.
    viewPager = (PhotoViewPager) findViewById(R.id.pager);
    // Set a 16dp margin between pages.
    viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
        getResources().getDisplayMetrics()));
    viewPager.setAdapter(pagerAdapter);
    viewPager.setOnPageChangeListener(this);
    // The start page comes from the "index_position" extra. A missing extra or -1 leaves the pager
    // on page 0, and passing false to setCurrentItem jumps to the page without animating.
    if (restorePositionFromIntent) {
      // Stay at the start if no image position is indicated.
      i = -1;
      
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        i = extras.getInt("index_position", -1);
      } 
      
      if (i != -1) {
        viewPager.setCurrentItem(i, false);
      }
    }
    
    AdHelper.showBanner(this,
        (LinearLayout) this.findViewById(R.id.contentAdLayout),
        AdPlacement.CONTENT);
  }
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled) {
      // Group ids carry the action; onContextItemSelected ignores the item id, which is 0 for both
      // entries.
      menu.add(CONTEXT_MENU_SET_WALLPAPER, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(CONTEXT_MENU_SHARE, 0, 0, R.string.photo_context_menu_share);
    }
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    
    if (menu != null) {
      // Drops the captions toggle when captions are off by default, and the wallpaper item when
      // wallpaper support is disabled.
      if (!captionsDefault) {
        menu.removeItem(R.id.captions);
      }
      
      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    
    if (shareEnabled) {
      // Added in code rather than from the menu resource, under id R.id.share, which
      // onOptionsItemSelected handles.
      MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null) {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public void onDestroy() {
    // Unregister the wallpaper change listener.
    super.onDestroy();
    // Pairs with the registerReceiver call in onCreate.
    unregisterReceiver(wallpaperChangeReceiver);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    
    switch (item.getItemId()) {
      case R.id.captions:
        {
          int index;
          PhotoViewerFragment fragments[];
          
          // Invert the caption state and update the current fragment.
          captionsVisible = !captionsVisible;
          index = viewPager.getCurrentItem();
          updateFragmentCaptions(index, captionsVisible, true);
          // Update cached fragments.
          fragments = new PhotoViewerFragment[pagerAdapter.getCount()];
          for (int i=0; i<pagerAdapter.getCount(); i++) {
            fragments[i] = null;
            
            // References cleared in destroyItem, or whose fragment has been collected, return null
            // and are skipped.
            WeakReference<Fragment> fragmentRef = pagerAdapter.fragments.get(i);
            Fragment fragment = fragmentRef != null ? fragmentRef.get() : null;
            if (fragment != null) {
              fragments[i] = (PhotoViewerFragment) fragment;
            }
            if ((i != index) && (fragments[i] != null)) {
              fragments[i].setCaptionState(captionsVisible, false);
            }
          }
        }
        
        break;
        
      case R.id.set_as_wallpaper:
        checkPermissionAndSetWallpaper();
        break;
        
      case R.id.share:
        {
          // Use ACTION_SEND to share the image with other apps.
          Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
          startActivity(shareIntent);
          break;
        }
        
      default:
        handled = super.onOptionsItemSelected(item);
    };
    
    return handled;
  }
  
  @Override
  public final void onPageScrollStateChanged(int state) {}
  
  @Override
  public final void onPageScrolled(int position, float percent, int offsetPixels) {
    // Update both the current frame and the next frame, so the captions match what the user
    // sees while scrolling.
    updateFragmentCaptions(position, captionsVisible, false);
    updateFragmentCaptions(position + 1, captionsVisible, false);
  }
  
  @Override
  public final void onPageSelected(int position) {
    viewPager.currentPageView = null;
    // Update the captions.
    updateFragmentCaptions(position, captionsVisible, false);
  }
  
  @Override
  protected void onPause() {
    super.onPause();
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode,
                                        String permissions[], int[] grantResults) {
    switch (requestCode) {
      // Request code 2 matches the one used in checkPermissionAndSetWallpaper. An empty result, as
      // for a cancelled request, or a denial does nothing.
      case 2: {
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsWallpaper(viewPager.getCurrentItem());
        }
        return;
      }
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Restore the state of the caption flag if possible.
    if (savedInstanceState != null) {
      // Sets the flag before calling super, using the same key and default as onCreate.
      captionsVisible = savedInstanceState.getBoolean(STATE_CAPTIONS_VISIBLE, true);
    }
    
    super.onRestoreInstanceState(savedInstanceState);
  }
  
  @Override
  protected void onResume() {
    super.onResume();
  }
  
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    if (savedInstanceState != null) {
      savedInstanceState.putBoolean(STATE_CAPTIONS_VISIBLE, captionsVisible);
    }
  }
  
  @Override
  protected void onStart() {
    super.onStart();
  }
  
  @Override
  protected void onStop() {
    super.onStop();
  }
  
  @Override
  protected void setContentView() {
    // The layout must contain R.id.pager and R.id.contentAdLayout, which onCreate looks up.
    setContentView(R.layout.photo_main);
  }
  
  /**
   * Builds an ACTION_SEND whose stream is a content URI on the app's FileAssetProvider authority
   * followed by the asset path, so the asset is served without copying it. The type is always
   * image/jpeg, whatever the file's extension. Returns a chooser wrapper, or null when sharing is
   * off or the position has no asset.
   */
  private Intent createShareIntent(int position) {
    Intent result = null;
    
    if (shareEnabled) {
      Intent intent = null;
      
      if (shareEnabled) {
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        String photoAssetPath = getPhotoAssetPath(position);
        if (photoAssetPath != "") {
          intent.putExtra(Intent.EXTRA_STREAM,
              Uri.parse("content://com.prisanex.model.kamaranak.provider.FileAssetProvider/" + photoAssetPath));
        } else {
          intent = null;
        }
      }
      
      if (intent != null) {
        result = Intent.createChooser(intent, getString(R.string.share_using));
      }
    }
    
    return result;
  }
  
  /**
   * Copies in 8192-byte chunks until read returns -1. Both streams are closed in finally, input
   * first; an IOException from reading, writing or closing is printed and rethrown, and
   * copyPhotoToPictures then deletes the destination.
   */
  private static void copyAssetToFile(AssetFileDescriptor afd, File destination) throws IOException {
    BufferedInputStream bis = null;
    BufferedOutputStream bos = null;
    
    try {
      byte[] fbuffer = new byte[8192];
      
      int len;
      bis = new BufferedInputStream(afd.createInputStream());
      bos = new BufferedOutputStream(new FileOutputStream(destination));
      
      while ( (len = bis.read(fbuffer)) != -1) {
        bos.write(fbuffer, 0, len);
      }
    } catch (IOException ex) {
      ex.printStackTrace();
      throw ex;
    } finally {
      try {
        if (bis != null) {  bis.close(); }
        if (bos != null) {  bos.close(); }
      } catch (IOException ex) {
        ex.printStackTrace();
        throw ex;
      }
    }
  }
  
}

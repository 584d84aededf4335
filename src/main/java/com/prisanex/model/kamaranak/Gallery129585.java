/*
 * Shows a grid of photo thumbnails bundled as app assets and lets the user open a photo, share it,
 * or set it as wallpaper from a long-press context menu. onCreate sizes the grid cells from the
 * screen, and the adapter builds one cell per entry of a string array of file names. Each context
 * menu item carries the photo index as its item id and the action as its group id, and
 * onContextItemSelected dispatches on them. When the storage permission must be asked first,
 * pendingItemId keeps the index until onRequestPermissionsResult resumes the work, and
 * wallpaperPending links a direct wallpaper write to the toast shown on the system's change
 * broadcast.
 */
package com.prisanex.model.kamaranak;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.prisanex.model.kamaranak.ads.AdPlacement;

/**
 * Most lifecycle and toolbar overrides below either return fixed values or only delegate to the
 * base activity.
 */
public class Gallery129585 extends AndromoActivity {

	/**
	 * -1 means the mode has not been read yet, so onCreate loads it from DisplayPreferences.
	 */
	int viewMode = -1;
	/**
	 * PermissionRationaleListener passes this code when it requests the permission; the wallpaper
	 * action sets it to 2 so that onRequestPermissionsResult routes the answer back to
	 * setAsWallpaper.
	 */
	int permissionRequestCode;
	private static AndromoActivity.ToolbarHelper toolbarHelper = new AndromoActivity.ToolbarHelper();

	protected RecyclerView recyclerView;

	protected RecyclerView.LayoutManager layoutManager;

	PhotoAdapter adapter;
	
	private int selectedIndex = -1;
	private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
	private boolean shareEnabled = true;
	/**
	 * True from a direct WallpaperManager write until the next wallpaper-changed broadcast, which
	 * then shows the success toast; an I/O failure clears it.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Photo index kept while the storage permission request is pending, so the wallpaper action
	 * resumes with the same photo.
	 */
	private int pendingItemId;
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();

	/**
	 * Computed in onCreate before the adapter exists and read by every PhotoViewHolder to size its
	 * square thumbnail.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 0 selects a vertical list and 1 a grid; any other value falls back to a list.
	 */
	private int layoutType = 1;
			
	@Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		final IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(wallpaperChangedReceiver, wallpaperIntentFilter);

        if (viewMode == -1) {
            viewMode = DisplayPreferences.getViewMode(this);
        }

		setToolbarTitle(R.string.Gallery129585_activity_title);
		
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {

			final WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
			@SuppressWarnings("deprecation")
			final Display d = wm.getDefaultDisplay();
			// Starts from a third of the shorter side; for example, 1000 x 1920 gives min(333,
			// 640) = 333.
			thumbnailSize = Math.min(d.getWidth() / 3, d.getHeight() / 3);

			columnCount = d.getWidth() / thumbnailSize;
			// Rounds the column count up when the width is not an exact multiple: 1000 / 333 = 3,
			// but 3 < 3.003, so 4 columns are used.
			if (columnCount <  ((double)d.getWidth() / thumbnailSize)) {
				columnCount += 1;
			}
			// Shrinks the cells so the columns fill the width exactly: 1000 / 4 = 250 pixels each.
			thumbnailSize = d.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            // select a layout manager for the configured layout type
			switch (layoutType) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;

				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
					
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			} 

            recyclerView.setLayoutManager(layoutManager);

			// create a new adapter with the activity context
            adapter = new PhotoAdapter(this);

			if (layoutType == 1) {
				// Spacing is added only for the grid layout.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}

			recyclerView.setAdapter(adapter);
        }

		AdHelper.showBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

        unregisterReceiver(wallpaperChangedReceiver);
    }

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;

		// onCreateContextMenu sets the item id to the adapter position; -1 (no position) is left
		// to the base class.
		final int index = item.getItemId();
		if (index == -1) {
			result = super.onContextItemSelected(item);
		} else {
			
			// Group 1 sets the wallpaper and group 3 shares. Group 2 is consumed without any
			// action, and other groups go to the base class.
			switch (item.getGroupId()) {
				case 1: // set as wallpaper
					if (wallpaperEnabled) {
						// Both the rationale dialog and the system prompt answer later, so the
						// request code and the index are stored before either is shown.
						permissionRequestCode = 2;
						pendingItemId = index;

						if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							// When the user has already refused once, a dialog explains why; its
							// OK button makes the actual request through
							// PermissionRationaleListener.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								final String message = getString(R.string.file_save_permission_request);
								final PermissionRationaleListener rationaleListener = new PermissionRationaleListener(this);
								new android.support.v7.app.AlertDialog.Builder(this)
										.setMessage(message)
										.setPositiveButton(android.R.string.ok, rationaleListener)
										.setNegativeButton(android.R.string.cancel, rationaleListener)
										.create()
										.show();
							} else {
								ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
							}
						} else {
							// The permission is already granted, so the wallpaper is set at once.
							setAsWallpaper(pendingItemId);
						}
					}
					// Reports the item as handled even when the wallpaper action is turned off.
					result = true;
					break;	
				case 2:
					result = true;
					break;
				case 3: // share
					if (shareEnabled) {
						final Intent shareIntent = prepareShareIntent(this, index);
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					result = true;
					break;
				default:
					result = super.onContextItemSelected(item);
			}
		}
		return result;
	}

	/**
	 * Returns a chooser that wraps an ACTION_SEND intent whose stream points to the photo through
	 * the app's content provider. Returns null when sharing is off or the photo's file name entry
	 * is empty.
	 */
	private Intent prepareShareIntent(Context context, int index) {
		Intent result = null;
		if (shareEnabled) {
			final Intent shareIntent = new Intent(Intent.ACTION_SEND);
	        shareIntent.setType("image/jpeg");

			final String assetPath = getPhotoAssetPath(index);
			if (assetPath != "") {
			
				// share the asset that is served by the FileAssetProvider class, a Content Provider capable
				// of streaming files to external apps
				final Uri assetUri = Uri.parse("content://com.prisanex.model.kamaranak.provider.FileAssetProvider/" + assetPath);
				shareIntent.putExtra(Intent.EXTRA_STREAM, assetUri);

				// share using any app that can display the content
				result = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
	    return result;
	}

	/**
	 * Picks one of two routes. The legacy route writes the asset straight into WallpaperManager.
	 * Otherwise the photo is copied to public Pictures and gets a MediaStore entry, and an
	 * ACTION_ATTACH_DATA chooser lets the user choose the app. If no activity handles that
	 * chooser, it opens the system wallpaper chooser or, if that is unavailable, writes the asset
	 * directly.
	 */
	private void setAsWallpaper(int index) {

		if (wallpaperEnabled) {

			final Uri imageUri;
			// The legacy route is used only below API 9, and only when
			// WallpaperSupport.isSetAsAvailable() returns false.
			final boolean legacyWallpaperMechanism = (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) 
    				&& !WallpaperSupport.isSetAsAvailable();
	
			if (legacyWallpaperMechanism) {
				final String assetPath = getPhotoAssetPath(index);
				if (assetPath != "") {

	    			try {
	    				// Set before the write so that the broadcast the write triggers shows the
	    				// success toast; the catch clears it when the write fails.
	    				wallpaperPending = true;

	        			final InputStream is = getResources().getAssets().open(assetPath);
	    				final WallpaperManager manager = WallpaperManager.getInstance(Gallery129585.this);
	    				try {
	    					manager.setStream(is);
	    				} finally {
	    					// Closed in finally so that the asset stream is released even when
	    					// setStream throws.
	    					is.close();
	    				}

	    				getActivityTitleForAnalytics();
				    	Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
		    		    Analytics.trackEvent("Photo", "Set as wallpaper");
	    			} catch (IOException e) {
	    				wallpaperPending = false;
	    				final Toast toast = Toast.makeText(Gallery129585.this 	, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
	    				toast.show();
	    			}
				}
			} else if (wallpaperEnabled) {

				final String assetPath = getPhotoAssetPath(index);
				if (assetPath != "") {


					Uri wallpaperUri = copyPhotoToPictures(index, wallpaperEnabled);
					final File wallpaperFile = new File(wallpaperUri.getPath());

					final String imagePath = wallpaperFile.getAbsolutePath();
	
					final String[] projection = new String[] { MediaStore.Images.Media._ID };
					final Cursor cursor = Gallery129585.this.getContentResolver().query(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_data=? ",
										new String[] { imagePath }, 
										null);
					
					if ((cursor != null) && (cursor.moveToFirst())) {
			
						final int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
						imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));

					} else if (wallpaperFile.exists()){
			        	final ContentValues values = new ContentValues();
			        	values.put(MediaStore.Images.Media.DATA, imagePath);
			    	    imageUri = Gallery129585.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			    	} else {
			    		imageUri = null;
			    	}
					// Closed after every branch, since the cursor is no longer needed once
					// imageUri is chosen.
					if (cursor != null) {
						cursor.close();
					}
					
					if (imageUri != null) {

						Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
        				wallpaperIntent.setDataAndType(imageUri, "image/*");
        				wallpaperIntent.putExtra("mimeType", "image/*");
        				// Lets the app chosen by the user read the MediaStore entry it receives.
        				wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        				final Intent intent =  Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
        				// NEW_TASK starts the chooser in its own task.
        				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						getActivityTitleForAnalytics();
				    	Analytics.trackEvent("Photo", "Set picture as", assetPath);
		    		    Analytics.trackEvent("Photo", "Set picture as");
		    		    
	    				try {
	    					startActivity(intent);
	    					
	    				} catch(ActivityNotFoundException e) {
	    				    // Reached only when no activity accepts the chooser intent; the system
	    				    // wallpaper chooser is tried before a direct write.
	    				    if (WallpaperSupport.canOpenWallpaperChooser()) {
	    				    	WallpaperSupport.openWallpaperChooser(this);
	    				    } else {
	    				    	try {
	    							if (assetPath != "") {

	    				    			try {
	    				    				// Same direct write as the legacy route, with the same
	    				    				// pending flag and failure toast.
	    				    				wallpaperPending = true;

	    				        			final InputStream is = getResources().getAssets().open(assetPath);
	    				    				final WallpaperManager manager = WallpaperManager.getInstance(Gallery129585.this);
	    				    				try {
	    				    					manager.setStream(is);
	    				    				} finally {
	    				    					is.close();
	    				    				}

	    				    				getActivityTitleForAnalytics();
	    							    	Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
	    					    		    Analytics.trackEvent("Photo", "Set as wallpaper");
	    				    			} catch (IOException e2) {
	    				    				wallpaperPending = false;
	    				    				final Toast toast = Toast.makeText(Gallery129585.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
	    				    				toast.show();
	    				    			}
	    							}
	    				    	} catch (NullPointerException npe) {
	    				    		// a null pointer exception during the fallback is ignored
	    				    	}
	    				    }
	    				}
	    			}
				}
			}
		}
	}

	private Uri copyPhotoToPictures(int index, boolean forWallpaper) {
		Uri destinationUri = null;
		
		final String assetPath = getPhotoAssetPath(index);
		if (assetPath != "") {

			final Uri sourceUri = Uri.parse(assetPath);
			if (sourceUri != null) {
				
				final String sourceFilename = sourceUri.getLastPathSegment();
		        // The extension keeps its dot and starts at the last dot of the file name, so
		        // photo.large.png gives ".png".
		        String extension = sourceFilename.substring(sourceFilename.lastIndexOf("."));
				String basename = sourceFilename;
				
				if (forWallpaper) {
					if (sourceFilename == null || "".equals(sourceFilename)) {
						extension = ".jpg";
						basename = "wallpaper";
					} else {
						extension = sourceFilename.substring(sourceFilename.lastIndexOf("."));
						basename = "wallpaper";
					}
				} else {
					if (sourceFilename == null || "".equals(sourceFilename)) {
						basename = "image";
						extension = ".jpg";
					}
				}
	
		        final File picturesFolder;
		        // Uses the public Pictures directory from API 8 on; older releases build the same
		        // Pictures path under the external storage root.
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
		        	picturesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
		        		File.separator + "Bedroom Wallpaper Design"); 
		        } else {
					picturesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" 
						+ File.separator + "Bedroom Wallpaper Design"); 
		        }
	
		        if (!picturesFolder.exists()) {
		        	picturesFolder.mkdirs();
		        }
				
		        final String absolutePicturesPath = picturesFolder.getAbsolutePath();
		        String destination = null;
		        if (absolutePicturesPath != null) {
		        	// Avoids overwriting an earlier copy by picking the first free numbered name.
		        	destination = uniqueFileUri(absolutePicturesPath, basename, extension);
		        }
		        if (destination != null) {
		        	destinationUri = Uri.parse(destination);
		        }
		
		        File destinationFile = null;
		        if (destinationUri != null) {
		        	destinationFile = new File(destinationUri.getPath());
		        } 
		        if (destinationFile != null) {
		        	try {	
		        		AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
		           		copyAssetToFile(afd, destinationFile);

						// Asks the media scanner to index the new file so that gallery apps can
						// list it.
						this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri));
					} catch (IOException e) {
						e.printStackTrace();
						// Removes a partially written copy when opening or copying the asset
						// fails.
						destinationFile.delete();
					}
		        }
			}
		}
        return destinationUri;
	}

	private static String uniqueFileUri(String root, String basename, String extension) {
		String result = null;
	
		String suffix = "";
		int postfix = 0;
	    File file = new File(root, basename + suffix + extension);
	    while (file.exists()) {
	        suffix = Integer.toString(++postfix);
	        file = new File(root, basename + suffix + extension);
	    }
	    result = "file://" + root + File.separator + basename + suffix + extension;
	    return result;
	}

    /**
     * Streams the asset into the file in 8 KB chunks until read returns -1. Errors are logged and
     * rethrown so that the caller can delete the file. Both streams are closed in finally, input
     * first.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destinationFile) throws IOException {
        final byte[] buffer = new byte[8192];
        int length;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
		try {
			bis = new BufferedInputStream(assetFileDescriptor.createInputStream());
			bos = new BufferedOutputStream(new FileOutputStream(destinationFile));
			while ((length = bis.read(buffer)) != -1) {
			    bos.write(buffer, 0, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
    }

	/**
	 * Maps an index of the full-size photo array to its path under the gallery's asset folder. An
	 * empty array entry gives an empty string, which every caller checks before using the path.
	 * The index must be within the array bounds.
	 */
	private String getPhotoAssetPath(int index) {
		String result = "";
		final String[] photoFiles = getResources().getStringArray(R.array.Gallery129585_photo_files);
		if (!"".equals(photoFiles[index])) {
			result = "Gallery129585/gallery_749434_693820_129585/" + photoFiles[index];
		}
		return result;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery129585_activity_title);
	}

	@Override
	protected void setContentView() {	
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);	
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
        super.onResume();
    }

    @Override
	protected void onPause() {
    	super.onPause();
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
  	protected boolean getHandleCustomWindowColor() {
  		return false;
  	}
    
    @Override
    protected boolean isToolbarEnabled() {
    	return true;
    }

    @Override
    protected boolean isParentReachable() {
        return toolbarHelper.isParentReachable(this, "material");
    }

  	@Override
  	public String[] getParentClassNamesArray() {
  		return getResources().getStringArray(R.array.activity_000_classes);	
  	}

  	@Override
  	protected boolean isDetailActivity() {
  		return false;
  	}
  	
  	/**
  	 * Shows the success toast only while wallpaperPending is set, then clears the flag, so each
  	 * direct write gets at most one toast.
  	 */
  	private final class WallpaperChangeReceiver extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context context, Intent intent) {
        	if (wallpaperPending) {
                final Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                toast.show();
                wallpaperPending = false;
        	}
	    }
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Code 2 is the storage request from the wallpaper action. A denial or an empty result, as
		// from a cancelled request, does nothing.
		switch (requestCode) {
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(pendingItemId);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/**
	 * Reads the thumbnail file names from a string array, one cell per entry, and loads each
	 * bitmap through the shared BitmapCache.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {

		int photoFilesResId = R.array.Gallery129585_photo_index_files;
		
		Resources resources = getResources();
		/**
		 * Field initializers run before the constructor body, using the outer activity's
		 * resources, so the list is read once when the adapter is created.
		 */
		String[] photoFiles = resources.getStringArray(photoFilesResId);
		
		private final LayoutInflater inflater;
		private Context context;
		private BitmapCache bitmapCache = null;
		
		public PhotoAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			bitmapCache = BitmapCache.getInstance(context);
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

			final View view = LayoutInflater.from(viewGroup.getContext())
	                .inflate(R.layout.index_grid_entry, viewGroup, false);
	        return new PhotoViewHolder(view);
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			
			final PhotoViewHolder photoHolder = (PhotoViewHolder) viewHolder;
			
	    	if ((photoHolder != null) && (photoHolder.thumbnailView != null)) {
	    		
				final String filename = photoFiles[position];	    		
	    		// Thumbnails come from the same asset folder that getPhotoAssetPath uses for
	    		// full-size photos.
	    		final String thumbPath = "Gallery129585/gallery_749434_693820_129585/" + filename;
	    		
	    		final ThumbnailLoader task = new ThumbnailLoader(photoHolder.thumbnailView, thumbPath);
	    		
	        	photoHolder.thumbnailView.setTag(thumbPath);
	    		
				// The loader task goes to the cache along with the path. A non-null result means
				// the drawable was available at once, so the view is filled here and its tag
				// cleared.
				final BitmapDrawable drawable = bitmapCache.getDrawable(thumbPath, task);
				if (drawable != null) {
	                photoHolder.thumbnailView.setImageDrawable(drawable);
	                photoHolder.thumbnailView.setTag(null);
				}
	    	}
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnailView = null;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                
                itemView.setOnClickListener(this);
                
                // The long-press menu is attached only when at least one of its actions is
                // enabled.
                if (Gallery129585.this.wallpaperEnabled || Gallery129585.this.shareEnabled) {
                	itemView.setOnCreateContextMenuListener(this);
                }
                
				thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnailView != null) {
                	// size the thumbnail to the computed grid cell size
                	final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize); 
                	// Gives each thumbnail the square cell size computed in onCreate.
                	thumbnailView.setLayoutParams(p);
                }
            }

            @Override
            public final void onClick(View v) {
                final int index = getAdapterPosition();

                Class<?> photoActivity = null;
                try {
                    // Looked up by name; if the class cannot be loaded, the click does nothing.
                    photoActivity = Class.forName("com.prisanex.model.kamaranak.Gallery129585_Content");
                } catch (ClassNotFoundException e) {
                }

                if (photoActivity != null) {
                    final Intent mainIntent = new Intent(Gallery129585.this, photoActivity);
                    // The content activity reads the index_position extra. CLEAR_TOP removes any
                    // activities above an existing instance of it.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mainIntent.putExtra("index_position", index);

                    Navigator.navigate(Gallery129585.this, mainIntent);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // Each menu item's id is the adapter position and its group encodes the action,
                // matching the switch in onContextItemSelected.
                final int index = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, index, 0 , R.string.photo_context_menu_share);
				}
            }
        }
	}
}

/*
 * Shows a grid of photo thumbnails read from bundled assets, where a tap opens the photo screen
 * and a long press offers sharing or setting the photo as wallpaper. onCreate sizes the thumbnails
 * to the screen and attaches PhotoAdapter, whose view holders handle taps and build the context
 * menu. onContextItemSelected stores a request code and position in fields so the storage
 * permission flow, directly or through PermissionDialogListener and onRequestPermissionsResult,
 * can resume setPhotoAsWallpaper later. wallpaperChangePending links a direct wallpaper write to
 * the receiver that shows the success toast.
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
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import java.io.OutputStream;

import com.prisanex.model.kamaranak.ads.AdPlacement;

public class Gallery129589 extends AndromoActivity {

	/**
	 * Set before asking for storage permission; PermissionDialogListener passes it on, and
	 * onRequestPermissionsResult acts only on 2.
	 */
	int pendingRequestCode;
	/**
	 * Adapter position of the photo whose wallpaper action waits for the permission result.
	 */
	private int pendingItemPosition;
	/**
	 * Static, so shared by every instance; used here only to decide whether the parent screen is
	 * reachable.
	 */
	private static AndromoActivity.ToolbarHelper navigationHelper = new AndromoActivity.ToolbarHelper();
	/**
	 * -1 means not loaded yet; onCreate fills it from DisplayPreferences.
	 */
	int viewMode = -1;
	private int columnCount = 0;
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;
	PhotoAdapter adapter;
	/**
	 * 0 gives a list, 1 a grid with spacing decoration, and any other value falls back to a list.
	 */
	private int layoutType = 1;
	/**
	 * Side in pixels of each square thumbnail; set in onCreate before the adapter creates view
	 * holders, which read it.
	 */
	private int thumbnailSize = 0;
	private int lastSelectedIndex = -1;
	/**
	 * This flag and canShare decide which context menu entries appear and whether a long-press
	 * listener is attached at all.
	 */
	private boolean canSetWallpaper = true;
	private boolean canShare = true;
	/**
	 * Raised just before a direct wallpaper write so the receiver toasts only for changes this
	 * screen started; lowered on failure or after the toast.
	 */
	private boolean wallpaperChangePending = false;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();

	public Gallery129589() {
		// With wallpaper support disabled, the wallpaper entry never appears in the context menu.
		if (WallpaperSupport.isDisabled()) {
			canSetWallpaper = false;
		}
	}

	/**
	 *	Copy a photo asset to a new, uniquely named file in the public Pictures folder
	 *	and notify the media scanner.
	 * 
	 * @param position		position of the item in array
	 * @param isWallpaper	whether the file is named as a wallpaper
	 * @return file uri of the copy, or null
	 */
	private Uri createPhotoUri(int position, boolean isWallpaper) {

		// Stays null when the asset path is empty or no target name could be built.
		Uri ret = null;
		String assetPath = getPhotoAssetPath(position);

		if (assetPath != "") {

			Uri loadUri = Uri.parse(assetPath);

			if (loadUri != null) {

				// get file extension from asset name
				String uriFileName = loadUri.getLastPathSegment();
				// The extension keeps its dot: an asset named "photo.png" gives ".png".
				String extension = uriFileName.substring(uriFileName.lastIndexOf("."));

				String baseName = uriFileName;
				// Wallpaper copies get the base name "wallpaper" and the extension taken from the
				// asset name.
				if (isWallpaper) {
					if (uriFileName == null || "".equals(uriFileName)) {
						baseName = "wallpaper";
						extension = ".jpg";
					} else {
						baseName = "wallpaper";
						extension = uriFileName.substring(uriFileName.lastIndexOf("."));
					}
				} else {
					if (uriFileName == null || "".equals(uriFileName)) {
						baseName = "image";
						extension = ".jpg";
					}
				}

				// prepare directory
				String dirPath = null;
				File dir;
				// Froyo and later use the platform public Pictures directory; older versions build
				// the same path under the external storage root.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
					dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bedroom Wallpaper Design");
				} else {
					dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bedroom Wallpaper Design");
				}
				// Creates the folder and any missing parents on first use.
				if ( ! dir.exists() ) {
					dir.mkdirs();
				}
				dirPath = dir.getAbsolutePath();

				// generate new unique file name
				String newFileName = null;
				if (dirPath != null) {
					newFileName = uniqueFileUri(dirPath, baseName, extension);
				}

				// create file uri
				File newFile = null;
				if (newFileName != null) {
					ret = Uri.parse(newFileName);
					if (ret != null) {
						newFile = new File(ret.getPath());
					}
				}

				// copy asset to file and notify media scanner
				if (newFile != null) {
					try {
						// openFd throws for assets stored compressed; that IOException lands in
						// the catch below like any copy failure.
						copyAssetToFile(getResources().getAssets().openFd(assetPath), newFile);
						// The scan broadcast adds the new file to the media store so gallery apps
						// can see it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, ret));
					} catch (IOException e) {
						e.printStackTrace();
						// Removes the partly written file after a failed copy.
						newFile.delete();
					}
				}
			}
			
		}
		
		return ret;
	}
	
	/**
	 * Maps an adapter position to an asset path inside the gallery folder; an empty array entry
	 * yields "", which callers treat as no photo, and a position outside the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String getPhotoAssetPath(int position) {
		Resources res = Gallery129589.this.getResources();
		String[] photoFiles = res.getStringArray(R.array.Gallery129589_photo_files);
		String assetPath = null;
		if (!"".equals(photoFiles[position])) {
			assetPath = "Gallery129589" + "/" + "gallery_749434_693820_129589" + "/" + photoFiles[position];
		} else {
			assetPath = "";
		}
		return assetPath;
	}
	
	/**
	 * Probes names until one is free: with wallpaper.jpg and wallpaper1.jpg present it tries both,
	 * then returns the path for wallpaper2.jpg. The name is only known to be free at the time of
	 * the check.
	 */
	private static String uniqueFileUri(String dirPath, String baseName, String extension) {

		// try, if file exists, count index and append them to file name.
        int count = 0;
        String fileName = baseName + extension;
        File file = new File(dirPath, fileName);
        while (file.exists()) {
        	count += 1;
        	fileName = baseName + count + extension;
        	file = new File(dirPath, fileName);
        }

    	return "file://" + dirPath + File.separator + fileName;
	}
	
	/**
	 * Streams the asset in 8 KB chunks; an IOException is logged and rethrown so createPhotoUri
	 * can delete the target, and both streams are closed in finally.
	 */
	private static void copyAssetToFile(AssetFileDescriptor src, File dst) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buf = new byte[8192];

			in = new BufferedInputStream(src.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));
			
			int len = -1;
			// read returns -1 at end of stream and may fill less than the buffer, so only len
			// bytes are written each time.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 *	Prepare a photo for wallpaper and set the photo in wallpaper chooser.
	 * 
	 * @param position
	 * 			Position of the photo in index
	 */
	private void setPhotoAsWallpaper(int position) {

		// Two routes: pre-Gingerbread devices without a "set as" screen write the asset straight
		// to WallpaperManager; otherwise the photo is copied, given a media store uri and offered
		// through an ATTACH_DATA chooser.
		if (canSetWallpaper) {

			// set wallpaper directly on old devices
			if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) && !WallpaperSupport.isSetAsAvailable()) {

				String assetPath = getPhotoAssetPath(position);
				if (assetPath != "") {
					try {
						
						// Raised before writing so the receiver recognises the change broadcast
						// that follows.
						wallpaperChangePending = true;
						
						InputStream ins = getResources().getAssets().open(assetPath);
						WallpaperManager wpm = WallpaperManager.getInstance(Gallery129589.this);
						try {
							wpm.setStream(ins);
						} finally {
							ins.close();
						}

						// track event
						getActivityTitleForAnalytics();
						// Two events are logged, one labelled with the asset path and one without.
						Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
						Analytics.trackEvent("Photo", "Set as wallpaper");

					} catch (IOException e) {
						wallpaperChangePending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				
			} else if (canSetWallpaper) {
				
				String assetPath = getPhotoAssetPath(position);
				if (assetPath != "") {
		
					// canSetWallpaper is true on this branch, so the copy is named as a wallpaper.
					Uri imageUri = createPhotoUri(position, canSetWallpaper);
		
					// look up the image in the media store, or insert it
					Uri retrieveUri = null;
					File imageFile = new File(imageUri.getPath());
					String absoluteFilePath = imageFile.getAbsolutePath();
					// Finds an existing media store row whose DATA column equals the copied file
					// path, since the receiving app is given a content uri.
					Cursor mediaCursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
							new String[] { MediaStore.Images.ImageColumns._ID }, 
							MediaStore.Images.ImageColumns.DATA + "=? ", 
							new String[] { absoluteFilePath }, null);
					
					if (mediaCursor != null && mediaCursor.moveToFirst()) {
						int idIdx = mediaCursor.getColumnIndex(MediaStore.MediaColumns._ID);
						int id = mediaCursor.getInt(idIdx);
						// The content uri is the images collection uri plus the row id, for
						// example row 42 gives the collection uri followed by "/42".
						retrieveUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else {
						// not in the media store yet: insert the image
						if (imageFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, absoluteFilePath);
							retrieveUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
					}
					if (mediaCursor != null) {
						mediaCursor.close();
					}
					imageUri = retrieveUri;
		
					// make an intent
					if (imageUri != null) {
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(imageUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						// Lets the chosen app read the content uri it receives.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						
						Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						// track event
						getActivityTitleForAnalytics();
						Analytics.trackEvent("Photo", "Set picture as", assetPath);
						Analytics.trackEvent("Photo", "Set picture as");
		
						try {
							
							// start set_as (attach data) activity to set picture as wallpaper
							startActivity(chooserIntent);
							
						} catch (ActivityNotFoundException anf) {
		
							// When no app handles ATTACH_DATA, the system wallpaper chooser is
							// tried, and failing that the asset is written directly as on old
							// devices.
							if (WallpaperSupport.canOpenWallpaperChooser()) {
								// try to open wallpaper activity
								WallpaperSupport.openWallpaperChooser(this);
								
							} else {
								// set wallpaper directly
								try {
									if (assetPath != "") {
										try {
		
											wallpaperChangePending = true;
											
											InputStream ins = getResources().getAssets().open(assetPath);
											WallpaperManager wpm = WallpaperManager.getInstance(Gallery129589.this);
											try {
												wpm.setStream(ins);
											} finally {
												ins.close();
											}
			
				    						// track event
			    	        				getActivityTitleForAnalytics();
				        					Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
				        					Analytics.trackEvent("Photo", "Set as wallpaper");
											
										} catch (IOException e) {
											wallpaperChangePending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									} 
								} catch (NullPointerException ne) {
									// nothing to do
								}
							}
						}
					}
				}
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
	public void onBackPressed() {
		super.onBackPressed();
	}

    @Override
    protected void setContentView() {
        // The layout must provide the recycler and contentAdLayout views that onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(Gallery129589.this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery129589_activity_title);
    }

    @Override
	public String[] getParentClassNamesArray() {
    	return getResources().getStringArray(R.array.activity_000_classes);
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
	public boolean onContextItemSelected(MenuItem item) {
		// Menu items carry the adapter position as item id and the action as group id (1
		// wallpaper, 3 share), as added in onCreateContextMenu; id -1 goes to the superclass.
		boolean result = true;

		int selectedItemId = item.getItemId();
		if (selectedItemId != -1) {
			switch (item.getGroupId()) {
			case 1: // set as wallpaper
				if (canSetWallpaper) {
	        		// Stored before the permission check so the position survives the asynchronous
	        		// permission flow.
	        		pendingRequestCode = 2;
	        		pendingItemPosition = selectedItemId;
	        		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	        			// Should we show an explanation?
	            		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

	            			// Show an explanation to the user; the dialog requests the permission
	            			// when it is confirmed.
	            			String notice = getString(R.string.file_save_permission_request);
	            			PermissionDialogListener listener = new PermissionDialogListener(this);
	            			new android.support.v7.app.AlertDialog.Builder(this)
	            			.setMessage(notice)
	            			.setPositiveButton(android.R.string.ok, listener)
	            			.setNegativeButton(android.R.string.cancel, listener)
	            			.create()
	            			.show();

			            } else {

			                // No explanation needed, we can request the permission.
			                ActivityCompat.requestPermissions(this,
			                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
			                        pendingRequestCode);
			            }
	        		} else {
	        			// Permission already held, so the wallpaper is set at once.
	        			setPhotoAsWallpaper(pendingItemPosition);
	        		}
				}
				break;
			case 2:
				break;
			case 3: // share
				if (canShare) {
					if (canShare) {

				        Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("image/jpeg");

						// The item id doubles as the array position.
						String assetPath = getPhotoAssetPath(selectedItemId);
						if (assetPath != "") {

							// The share uri points at the asset through the app's content
							// provider, so no file copy is made for sharing.
							sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.prisanex.model.kamaranak.provider.FileAssetProvider/"+assetPath));
							
					        String imageShareChooserTitle = getString(R.string.share_using);
					        Intent callIntent = Intent.createChooser(sendIntent, imageShareChooserTitle);
					        
				            if (callIntent != null) {
						        startActivity(callIntent);
				            }
						}
						
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		// Only the wallpaper request is handled here; an empty result, as from a cancelled
		// request, or a denial does nothing.
		case 2: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission granted, do set wallpaper
				setPhotoAsWallpaper(pendingItemPosition);
			}
			break;
		}
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // register broadcast receiver to receive wallpaper set result
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the activity's whole lifetime and paired with the unregister in
        // onDestroy.
        registerReceiver(wallpaperChangedReceiver, iFilter);

        if (this.viewMode == -1) {
            this.viewMode = DisplayPreferences.getViewMode(this);
        }

        setToolbarTitle(R.string.Gallery129589_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {

        	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay();
        	// Example: 1080x1920 gives min(360, 640) = 360 and 1080/360 = 3 columns with no
        	// remainder; 1000 wide gives 333, 1000/333 = 3, and since 3 < 3.003 the count rises to
        	// 4.
        	this.thumbnailSize = Math.min(d.getWidth()/3, d.getHeight()/3);
        	this.columnCount =  d.getWidth() / thumbnailSize;
        	if (columnCount < (double) d.getWidth() / thumbnailSize) {
        		columnCount ++;
        	}
        	// Recomputed so the columns fill the width: the 1000-pixel example ends at 250 pixels
        	// per thumbnail.
        	this.thumbnailSize = d.getWidth() / columnCount;

        	recyclerView.setHasFixedSize(true);
        	switch (layoutType) {
			case 0: // list
            	layoutManager = new LinearLayoutManager(this);
				break;
			case 1: // grid
            	layoutManager = new GridLayoutManager(this, columnCount);
				break;
			default:
            	layoutManager = new LinearLayoutManager(this);
				break;
			}
            recyclerView.setLayoutManager(layoutManager);
            
            // Created after thumbnailSize is final, because each view holder sizes its thumbnail
            // from it.
            adapter = new PhotoAdapter(this);

            if (layoutType == 1) {
            	// Spacing decoration is added only for the grid layout.
            	recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            // attach the adapter
            recyclerView.setAdapter(adapter);
        }

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		// Shows a banner in the content ad slot below the grid.
		AdHelper.showBanner(this, adLayout, AdPlacement.CONTENT);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// unregister broadcast receiver
        unregisterReceiver(wallpaperChangedReceiver);
	}

	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs for any wallpaper change, but toasts only when this screen started one.
			if (wallpaperChangePending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperChangePending = false;
			}
		}
	}

	public final class PhotoAdapter extends RecyclerView.Adapter {

		private final LayoutInflater inflater;
		private BitmapCache bitmapCache = null;
		private Context context = null;
		/**
		 * Thumbnails come from the index array, while the wallpaper and share actions resolve the
		 * same position through Gallery129589_photo_files.
		 */
		int photoArrayId = R.array.Gallery129589_photo_index_files;
	    Resources res = Gallery129589.this.getResources();
	    String[] photoFiles = res.getStringArray(photoArrayId);

		public PhotoAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.bitmapCache = BitmapCache.getInstance(context);
		}

		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			public PhotoViewHolder(View v) {
				super(v);
				v.setOnClickListener(this);
		        // Attach a context menu listener if any menu option available.
		        if (Gallery129589.this.canSetWallpaper || Gallery129589.this.canShare) {
		        	v.setOnCreateContextMenuListener(this);
		        }
				thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Forces square thumbnails of the size computed in onCreate.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public final void onClick(View v) {
		    	int position = getAdapterPosition();
		    	try {
					// Looked up by name; if the class cannot be found, the tap does nothing.
					Class<?> activityClass = Class.forName("com.prisanex.model.kamaranak.Gallery129589_Content");
		        	Intent photoViewIntent = new Intent(Gallery129589.this, activityClass);
		        	photoViewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        	// The photo screen receives the tapped position under "index_position".
		        	photoViewIntent.putExtra("index_position", position);

            		Navigator.navigate(Gallery129589.this, photoViewIntent);
		    	} catch (ClassNotFoundException n) {
		    	}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				int position = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);

		        if (Gallery129589.this.canSetWallpaper) {
					// The group id encodes the action and the item id the position, which
					// onContextItemSelected decodes.
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
		        }
		        if (Gallery129589.this.canShare) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
		        }
			}

		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(v);
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PhotoViewHolder h = (PhotoViewHolder) holder;
			// image
			if (h != null) {
				if (h.thumbnail != null) {
					String thumbnailPath = "Gallery129589" + "/" + "gallery_749434_693820_129589" + "/" + photoFiles[position];
			        ThumbnailLoader callback = new ThumbnailLoader(h.thumbnail, thumbnailPath);
			        // The tag holds the requested path while a load is pending and is cleared when
			        // a cached drawable is set immediately.
			        h.thumbnail.setTag(thumbnailPath);
			        // A non-null result is shown at once; the callback is handed over for the case
			        // where it is null.
			        BitmapDrawable b = bitmapCache.getDrawable(thumbnailPath, callback);
			        if (b != null) {
			        	h.thumbnail.setImageDrawable(b);
			        	h.thumbnail.setTag(null);
			        }
				}
			}
		}

		@Override
		public final int getItemCount() {
			// One grid cell per entry in the index array.
			return photoFiles.length;
		}

	}

}

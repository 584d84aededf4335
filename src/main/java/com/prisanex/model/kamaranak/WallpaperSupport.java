package com.prisanex.model.kamaranak;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * What this device offers for wallpapers, read through the application's context.
 */
public final class WallpaperSupport {

	private WallpaperSupport() {
	}

	/** True where this device can't, or this user mayn't, set a wallpaper. */
	public static boolean isDisabled() {
		final WallpaperManager manager = WallpaperManager.getInstance(context());
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !manager.isWallpaperSupported())
				|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.isSetWallpaperAllowed());
	}

	/** True when some app takes ACTION_ATTACH_DATA for images ("Set picture as"). */
	public static boolean isSetAsAvailable() {
		final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
		return !context().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/** True when the system's wallpaper chooser (ACTION_SET_WALLPAPER) resolves. */
	public static boolean canOpenWallpaperChooser() {
		return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(context().getPackageManager()) != null;
	}

	public static void openWallpaperChooser(Activity activity) {
		activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
				activity.getString(R.string.set_as_chooser_title)));
	}

	private static Context context() {
		return AndromoApplication.getInstance();
	}
}

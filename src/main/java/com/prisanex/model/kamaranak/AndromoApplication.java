package com.prisanex.model.kamaranak;

import android.app.Application;

/**
 * The application object named in the manifest. It keeps itself in a static field so that code
 * without a context of its own (FileAssetProvider, WallpaperSupport) can reach the app's context.
 */
public class AndromoApplication extends Application {

	private static AndromoApplication instance;

	public static AndromoApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}

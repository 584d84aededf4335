package com.prisanex.model.kamaranak;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Takes the place of Robolectric 4.18.1's own WallpaperManager shadow, which names the API 36 class
 * WallpaperDescription and so can't load on SDK 35 (robolectric.properties registers this one).
 * It plays the device's answers to WallpaperSupport.isDisabled(); a test that clears supported
 * sets it back.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {

    static boolean supported = true;

    @Implementation
    protected boolean isWallpaperSupported() {
        return supported;
    }

    @Implementation
    protected boolean isSetWallpaperAllowed() {
        return true;
    }
}

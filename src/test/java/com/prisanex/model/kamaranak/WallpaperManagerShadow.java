package com.prisanex.model.kamaranak;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Takes the place of Robolectric 4.18.1's own WallpaperManager shadow, which names the API 36 class
 * WallpaperDescription and so can't load on SDK 35 (robolectric.properties registers this one).
 * It plays the device's answers to WallpaperSupport.isDisabled().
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

    @Resetter
    public static void reset() {
        supported = true;
    }
}

package com.prisanex.model.kamaranak;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The display settings that the user keeps in the app's default preferences.
 */
public final class DisplayPreferences {

	static final String VIEW_MODE = "view_mode";

	private DisplayPreferences() {
	}

	/** The stored view mode, 0 when none is stored. */
	public static int getViewMode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(VIEW_MODE, 0);
	}
}

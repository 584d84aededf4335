/*
 * An audio item that carries no data: writeToParcel writes nothing, so it travels in a parcel with
 * nothing to restore.
 */
package com.prisanex.model.kamaranak;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The audio item that a paused-state broadcast carries (see InterstitialHelperBase).
 */
public class AudioItem implements Parcelable {

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			// Nothing was written, so nothing is read; each unparcelled item is a new, empty one.
			return new AudioItem();
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
	}
}

/*
 * Wires the home screen's two buttons to the two galleries; each tap goes through Navigator
 * instead of startActivity, so the start runs as the interstitial helper's pending action.
 */
package com.prisanex.model.kamaranak;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The screen the app starts on, and the parent of every gallery: one button per gallery.
 */
public class HomeActivity extends AndromoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findViewById finds the buttons only because super.onCreate has already called
		// setContentView(); moved above it, these lookups would return null.
		findViewById(R.id.open_Gallery129585).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Navigator.navigate(HomeActivity.this, new Intent(HomeActivity.this, Gallery129585.class));
			}
		});
		findViewById(R.id.open_Gallery129589).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Navigator.navigate(HomeActivity.this, new Intent(HomeActivity.this, Gallery129589.class));
			}
		});
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.home_main);
	}
}

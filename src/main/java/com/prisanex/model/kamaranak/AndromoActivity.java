package com.prisanex.model.kamaranak;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: applies the detail style, sets the content view, shows the action bar
 * with its Up arrow, and names the screen in an Analytics event.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	/** Calls setContentView(int) with the screen's layout. */
	protected abstract void setContentView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (isDetailActivity()) {
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}
		super.onCreate(savedInstanceState);
		if (getHandleCustomWindowColor()) {
			getWindow().setBackgroundDrawableResource(R.color.window_background);
		}
		setContentView();
		if (!isToolbarEnabled()) {
			getSupportActionBar().hide();
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
		Analytics.trackEvent(getActivityTypeForAnalytics(), "View", getActivityTitleForAnalytics());
	}

	protected void setToolbarTitle(int titleResId) {
		getSupportActionBar().setTitle(titleResId);
	}

	/** Up opens the first parent screen that getParentClassNamesArray() names. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && isParentReachable()) {
			try {
				final Intent parentIntent = new Intent(this, Class.forName(getParentClassNamesArray()[0]));
				parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Navigator.navigate(this, parentIntent);
				return true;
			} catch (ClassNotFoundException e) {
				return false;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	protected String getActivityTitleForAnalytics() {
		return String.valueOf(getTitle());
	}

	protected String getActivityTypeForAnalytics() {
		return "Screen";
	}

	/** True when the screen wants the app's own window colour instead of the theme's. */
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	protected boolean isToolbarEnabled() {
		return true;
	}

	protected boolean isParentReachable() {
		return false;
	}

	public String[] getParentClassNamesArray() {
		return new String[0];
	}

	protected boolean isDetailActivity() {
		return false;
	}

	/** The style that isDetailActivity() screens lay over the theme. */
	protected int getDetailOverridesResId() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	public static class ToolbarHelper {

		/**
		 * Whether the parent screen that the activity names exists in this app. The toolbar style
		 * has no bearing on it.
		 */
		public boolean isParentReachable(Activity activity, String toolbarStyle) {
			final String[] parents = ((AndromoActivity) activity).getParentClassNamesArray();
			try {
				return parents.length > 0 && Class.forName(parents[0]) != null;
			} catch (ClassNotFoundException e) {
				return false;
			}
		}
	}
}

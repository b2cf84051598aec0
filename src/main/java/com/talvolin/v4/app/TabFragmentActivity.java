package com.talvolin.v4.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class TabFragmentActivity extends FragmentActivity {

	private TabsPagerAdapter tabsAdapter;

	public void setTabsAdapter(TabsPagerAdapter tabsAdapter) {
		this.tabsAdapter = tabsAdapter;
	}

	/**
	 * Replaces the fragment of the currently active tab with <code>fragment</code>
	 *
	 * @param fragment the fragment to show in the current tab
	 */
	public void replaceFragmentInCurrentTab(Fragment fragment) {
		// Call setTabsAdapter first; while the adapter is still null, this throws
		// NullPointerException.
		tabsAdapter.replaceCurrentItem(fragment);
	}
}

package com.talvolin.v4.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base for tab pages; any subclass's saved state always carries the boolean marker key alongside
 * the Fragment's own entries.
 */
public class TabFragment extends Fragment {

	/**
	 * Hook for subclasses; does nothing by default.
	 */
	public void onTabActivated() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// marker entry so the saved state is never empty
		outState.putBoolean("Want some magic?", true);
	}
}

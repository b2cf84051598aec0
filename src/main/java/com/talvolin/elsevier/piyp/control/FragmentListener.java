/*
 * Lets a fragment send its host activity a request with a code.
 */
package com.talvolin.elsevier.piyp.control;

import android.support.v4.app.Fragment;

public interface FragmentListener {
	public void onFragmentRequest(Fragment fragment, int requestCode);
}

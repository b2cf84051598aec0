/*
 * Shows a dialog built from two string resources around the intent's data URI, with no layout of
 * its own. Yes starts an ACTION_VIEW for the URI and finishes. No and cancelling only finish, so
 * the activity never outlives the dialog.
 */
package com.talvolin.elsevier.piyp.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.talvolin.elsevier.piyp.R;

/**
 * Asks whether the URL given as data should open in the browser; either answer closes it.
 */
public class OpenBrowserActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Uri url = getIntent().getData();

		new AlertDialog.Builder(this).setTitle(R.string.dlg_url_title)
				.setMessage(getString(R.string.dlg_url_body_a) + "\n" + url + "\n" + getString(R.string.dlg_url_body_b))
				.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The activity finishes right after handing the URI to whatever handles
						// ACTION_VIEW.
						startActivity(new Intent(Intent.ACTION_VIEW, url));
						finish();
					}
				})
				.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling (back key or a tap outside) finishes too; otherwise an empty
						// activity would remain.
						finish();
					}
				})
				.show();
	}
}

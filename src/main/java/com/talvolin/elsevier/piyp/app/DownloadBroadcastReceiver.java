/*
 * Records where a finished download was saved. On a DownloadService.DOWNLOAD_FINISHED broadcast,
 * it stores the PATH extra in UserPreferences as the cached abstract PDF path for the URL extra,
 * and it ignores other actions.
 */
package com.talvolin.elsevier.piyp.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvolin.app.DownloadService;
import com.talvolin.elsevier.piyp.model.UserPreferences;

public class DownloadBroadcastReceiver extends BroadcastReceiver {

  @Override public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    UserPreferences preferences = UserPreferences.single();

    if (DownloadService.DOWNLOAD_FINISHED.equals(action)) {
      String url = intent.getStringExtra("URL");
      String path = intent.getStringExtra("PATH");

      preferences.setCachedAbstractPdfPath(url, path);
    }

  }
}

/*
 * Download service that makes itself the request controller of each Downloader it creates, adding
 * no extra headers.
 */
package com.talvolin.elsevier.piyp.app;

import com.talvolin.app.DownloadService;
import com.talvolin.app.Downloader;

import java.util.Map;

public class PdfDownloadService extends DownloadService implements Downloader.RequestController {
  @Override protected Downloader getDownloader(String url, String toLocation) {
    Downloader downloader = new Downloader(url, toLocation);
    downloader.setRequestController(this);

    return downloader;
  }

  @Override public void onPrepareHeaders(Map<String, String> headers) {

  }

  /**
   * Returning true accepts every redirect, whatever its source, target or status code.
   */
  @Override public boolean allowRedirect(String fromUrl, String toUrl, int statusCode) {
    return true;
  }
}

/*
 * Downloads one URL into a file. open makes the request with automatic redirects turned off and
 * adds headers from the RequestController. It follows 3xx answers itself, only when the controller
 * allows each hop and up to MAX_REDIRECTS of them, and fails on any other status but 200. download
 * then streams the body into toLocation in 8 KB blocks, reporting the running byte count after
 * each block.
 */
package com.talvolin.app;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches one URL over HTTP into a file. Redirects are followed only where the RequestController
 * allows them.
 */
public class Downloader {

	/**
	 * open is called with redirects 0, so five hops are followed; a further 3xx at depth 5 throws.
	 */
	private static final int MAX_REDIRECTS = 5;

	public interface RequestController {
		void onPrepareHeaders(Map<String, String> headers);

		boolean allowRedirect(String fromUrl, String toUrl, int statusCode);
	}

	public interface ProgressListener {
		void onProgress(long bytes, long total);
	}

	private final String url;
	private final String toLocation;
	/**
	 * When null, no extra headers are sent and every redirect is refused.
	 */
	private RequestController requestController;

	public Downloader(String url, String toLocation) {
		this.url = url;
		this.toLocation = toLocation;
	}

	public void setRequestController(RequestController requestController) {
		this.requestController = requestController;
	}

	/**
	 * Downloads into toLocation, telling the listener of every block written.
	 */
	public void download(ProgressListener listener) throws IOException {
		HttpURLConnection connection = open(url, 0);
		try {
			// -1 when the server sends no length; it is passed on to the listener unchanged.
			long total = connection.getContentLength();
			InputStream input = connection.getInputStream();
			OutputStream output = new FileOutputStream(new File(toLocation));
			try {
				byte[] buffer = new byte[8192];
				long bytes = 0;
				int n;
				while ((n = input.read(buffer)) != -1) {
					output.write(buffer, 0, n);
					bytes += n;
					// Called after each block with the cumulative count, so an empty body produces
					// no call at all.
					listener.onProgress(bytes, total);
				}
			} finally {
				// Both streams are closed even when a read or a write throws.
				output.close();
				input.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private HttpURLConnection open(String from, int redirects) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(from).openConnection();
		// Off so that every hop goes through allowRedirect and the hop count.
		connection.setInstanceFollowRedirects(false);
		// Headers are built afresh for each hop, so the controller prepares every request,
		// redirected ones included.
		Map<String, String> headers = new HashMap<String, String>();
		if (requestController != null) {
			requestController.onPrepareHeaders(headers);
		}
		for (Map.Entry<String, String> header : headers.entrySet()) {
			connection.setRequestProperty(header.getKey(), header.getValue());
		}

		int status = connection.getResponseCode();
		if (status >= 300 && status < 400) {
			String location = connection.getHeaderField("Location");
			connection.disconnect();
			if (location == null || redirects >= MAX_REDIRECTS) {
				throw new IOException("Bad redirect from " + from);
			}
			String to = new URL(new URL(from), location).toString();
			if (requestController == null || !requestController.allowRedirect(from, to, status)) {
				throw new IOException("Redirect to " + to + " not allowed");
			}
			return open(to, redirects + 1);
		}
		// Any other status fails, including 2xx codes other than 200, such as 206.
		if (status != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("HTTP " + status + " for " + from);
		}
		return connection;
	}
}

/*
 * Runs downloads for bound clients. enqueue records a Download under its source URL, broadcasts
 * that it is queued and hands it to a single-thread executor, so downloads run one at a time in
 * queue order. runDownload moves each Download through started, progress and then finished or
 * error, and sends a broadcast to this package with URL and PATH extras at every step. Entries
 * stay in the map after they end, until removeDownload drops them.
 */
package com.talvolin.app;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A bound service that runs downloads one after another off the main thread, each into a file of
 * its own, and broadcasts their progress to the app's own package.
 */
public class DownloadService extends Service {

	private static final String TAG = DownloadService.class.getSimpleName();
	private static final String PREFIX = "com.talvolin.app.DownloadService.";

	public static final String DOWNLOAD_QUEUED = PREFIX + "DOWNLOAD_QUEUED";
	public static final String DOWNLOAD_STARTED = PREFIX + "DOWNLOAD_STARTED";
	public static final String DOWNLOAD_PROGRESS = PREFIX + "DOWNLOAD_PROGRESS";
	public static final String DOWNLOAD_FINISHED = PREFIX + "DOWNLOAD_FINISHED";
	public static final String DOWNLOAD_ERROR = PREFIX + "DOWNLOAD_ERROR";

	/**
	 * Keyed by source URL. Finished entries block a new enqueue of the same URL, while an entry in
	 * error state is overwritten by the next enqueue.
	 */
	private final Map<String, Download> downloads = new ConcurrentHashMap<String, Download>();
	/**
	 * Ids returned by enqueue only count successful calls; downloads are looked up by URL, not by
	 * id.
	 */
	private final AtomicLong nextId = new AtomicLong(1);
	/**
	 * A single worker thread, so progress callbacks and their broadcasts run off the main thread,
	 * one download at a time.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final DownloadServiceBinder binder = new DownloadServiceBinder();

	public class DownloadServiceBinder extends Binder {

		/**
		 * Queues src unless it is queued, running or done already. dst names the file, or is a
		 * folder; then the file gets a name of its own in dstFolder.
		 */
		public long enqueue(final String src, String dst, String dstFolder) {
			// Returns -1 for a URL that is queued, started, in progress or finished; only a failed
			// one may be queued again.
			Download known = downloads.get(src);
			if (known != null && known.getState() != Download.State.error) {
				return -1;
			}
			File target = new File(dst);
			try {
				// When dst is a folder, the file is created in dstFolder instead, which mkdirs
				// makes first because createTempFile needs an existing directory.
				if (target.isDirectory()) {
					new File(dstFolder).mkdirs();
					target = File.createTempFile("download", null, new File(dstFolder));
				}
			} catch (IOException e) {
				Log.e(TAG, "No file for " + src, e);
			}
			final Download download = new Download(src, target.getAbsolutePath());
			// The entry is stored before the broadcast, so a receiver calling getDownload already
			// finds it.
			downloads.put(src, download);
			broadcast(download);
			executor.execute(new Runnable() {
				@Override
				public void run() {
					runDownload(download);
				}
			});
			return nextId.getAndIncrement();
		}

		public Download getDownload(String url) {
			return downloads.get(url);
		}

		public Download removeDownload(String url) {
			return downloads.remove(url);
		}
	}

	/**
	 * Protected so a subclass can return a differently configured Downloader, for example one with
	 * a RequestController.
	 */
	protected Downloader getDownloader(String url, String toLocation) {
		return new Downloader(url, toLocation);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// shutdown refuses new tasks but does not interrupt the queued or running downloads.
		executor.shutdown();
		super.onDestroy();
	}

	private void runDownload(final Download download) {
		download.setState(Download.State.started);
		broadcast(download);
		try {
			getDownloader(download.getUrl(), download.getPath()).download(new Downloader.ProgressListener() {
				@Override
				public void onProgress(long bytes, long total) {
					// Each block written updates bytes and total before the state, then
					// broadcasts, so receivers see one broadcast per block.
					download.setProgress(bytes, total);
					download.setState(Download.State.progress);
					broadcast(download);
				}
			});
			download.setState(Download.State.finished);
		} catch (IOException e) {
			Log.e(TAG, "Download failed: " + download.getUrl(), e);
			// A failed download's partial file is deleted before the error state is set and
			// broadcast.
			new File(download.getPath()).delete();
			download.setState(Download.State.error);
		}
		// The final broadcast reports either finished or error, depending on which branch ran.
		broadcast(download);
	}

	private void broadcast(Download download) {
		String action;
		switch (download.getState()) {
		case queued:
			action = DOWNLOAD_QUEUED;
			break;
		case started:
			action = DOWNLOAD_STARTED;
			break;
		case progress:
			action = DOWNLOAD_PROGRESS;
			break;
		case finished:
			action = DOWNLOAD_FINISHED;
			break;
		default:
			// Also covers the error state.
			action = DOWNLOAD_ERROR;
			break;
		}
		Intent intent = new Intent(action);
		intent.putExtra("URL", download.getUrl());
		intent.putExtra("PATH", download.getPath());
		// setPackage restricts delivery to receivers in this app's own package.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
}

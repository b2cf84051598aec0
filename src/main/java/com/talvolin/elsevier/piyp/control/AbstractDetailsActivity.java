/*
 * Shows one abstract's details and drives a single button that either downloads its PDF through a
 * bound download service or opens the cached file in a PDF viewer. onCreate takes the abstract id
 * from the last path segment of a VIEW link or from the EXTRA_ABSTRACT extra, then shows the
 * stored abstract or first syncs it on a background task. onResume reads the cached PDF path,
 * picks the button's flipper page and, when no file is cached, registers for download broadcasts.
 * Both those broadcasts and the service connection feed updateDownloadProgress, which moves the
 * flipper between download button, progress bar and view button. The options menu stars, unstars,
 * shares or emails an author.
 */
package com.talvolin.elsevier.piyp.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.talvolin.app.Download;
import com.talvolin.app.DownloadService;
import com.talvolin.elsevier.piyp.CheckableItem;
import com.talvolin.elsevier.piyp.R;
import com.talvolin.elsevier.piyp.StorageManager;
import com.talvolin.elsevier.piyp.api.ElsevierApiClient;
import com.talvolin.elsevier.piyp.app.PdfDownloadService;
import com.talvolin.elsevier.piyp.model.AbstractModel;
import com.talvolin.elsevier.piyp.model.UserPreferences;
import com.talvolin.elsevier.piyp.model.pojo.Abstract;
import com.talvolin.elsevier.piyp.model.pojo.Author;
import com.talvolin.elsevier.piyp.view.adapter.FavouritesAdapter;
import com.androidquery.AQuery;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.List;

public class AbstractDetailsActivity extends Activity {

	private static final String TAG = "AbstractDetailsActivity";
	public static final String EXTRA_ABSTRACT = "abstract_id";

	/**
	 * Dialog id passed to showDialog on a failed download and built in onCreateDialog.
	 */
	private static final int DLG_DOWNLOAD_ERROR = 1;

	/**
	 * Child indexes handed to setDisplayedChild on the flip_smart_button ViewFlipper, so each must
	 * match the position of that child in the layout.
	 */
	private static final int INDEX_BTN_DOWNLOAD = 0;
	private static final int INDEX_PROGRESS = 1;
	private static final int INDEX_BTN_VIEW = 2;

	/**
	 * Created with the activity, so the delayed switch to the view button after a finished
	 * download runs on the UI thread.
	 */
	private Handler handler = new Handler();

	private PdfDownloadServiceConnection connection = new PdfDownloadServiceConnection();

	private AQuery aq;

	private long abstractId;

	private Abstract abs;

	/**
	 * Local file of the downloaded PDF; null or empty means nothing is cached. It is read in
	 * onResume and replaced when a broadcast reports a finished download.
	 */
	private String pdfPath;

	/**
	 * True only while no PDF was cached at resume time and the download receiver is registered.
	 * onPause and the finished case check it before unregistering.
	 */
	private boolean isDownloadUpdatesSupported;

	/**
	 * Wraps the download service binder. Until onServiceConnected stores the binder, enqueue
	 * returns -1 and the lookups return null, so callers must allow for the service not being
	 * bound yet.
	 */
	private class PdfDownloadServiceConnection implements ServiceConnection {

		DownloadService.DownloadServiceBinder binder;

		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			this.binder = (DownloadService.DownloadServiceBinder) binder;
			// On connect, shows the state of any download for this abstract that is already queued
			// or running. Passing true keeps a finished download from touching pdfPath or the
			// receiver.
			if (isDownloadUpdatesSupported) {
				String url = ElsevierApiClient.single().getAbstractFileUrl(abstractId);
				Download d = getDownload(url);
				updateDownloadProgress(d, true);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		public long enqueue(String abstractUrl) {
			long downloadId = -1;
			if (binder != null) {
				String dst = StorageManager.single().getTempFolder();
				String dstFolder = StorageManager.single().getTempFolder();
				downloadId = binder.enqueue(abstractUrl, dst, dstFolder);
			}
			return downloadId;
		}

		public Download getDownload(String url) {
			Download res = null;
			if (binder != null) {
				res = binder.getDownload(url);
			}
			return res;
		}

		public Download removeDownload(String url) {
			Download res = null;
			if (binder != null) {
				res = binder.removeDownload(url);
			}
			return res;
		}

	}

	/**
	 * Used only when the abstract is not stored locally: syncs it off the UI thread, then
	 * displayPoster either shows it or closes the screen.
	 */
	private class RefreshTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			AbstractModel.single().syncAbstract(abstractId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			displayPoster();
		}

	}

	/**
	 * Receives every download broadcast and acts only on those whose "URL" extra equals this
	 * abstract's file URL, re-reading the download's state from the service.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String url = ElsevierApiClient.single().getAbstractFileUrl(abstractId);
			String receivedUrl = intent.getStringExtra("URL");
			if (url != null && url.equals(receivedUrl)) {
				Download d = connection.getDownload(url);
				updateDownloadProgress(d, false);
			}
		}
	};

	/**
	 * Builds the intent that opens this screen for one abstract; the id travels in EXTRA_ABSTRACT.
	 */
	public static Intent getIntent(Context context, long abstractId) {
		Intent intent = new Intent(context, AbstractDetailsActivity.class);
		intent.putExtra(EXTRA_ABSTRACT, abstractId);
		return intent;
	}

	public long getAbstractId() {
		return abstractId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_abstract_details);

		// Stays -1 when a VIEW link has no path segments or its last segment is not a number, e.g.
		// ".../abstracts/abc".
		abstractId = -1;
		
		Intent intent = getIntent();
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			List<String> segments = intent.getData().getPathSegments();
			if (segments.size() > 0) {
				try {
					String lastSegment = segments.get(segments.size() - 1);
					abstractId = Long.valueOf(lastSegment);
				} catch (NumberFormatException e) {
					Log.e(TAG, Log.getStackTraceString(e));
				}
			}
		} else {
			// A missing extra yields 0.
			abstractId = getIntent().getLongExtra(EXTRA_ABSTRACT, 0L);
		}

		abs = AbstractModel.single().getAbstract(abstractId);

		aq = new AQuery(this);

		// If the abstract is not stored yet, RefreshTask fetches it and calls displayPoster
		// afterwards; otherwise it is shown at once.
		if (abs == null) {
			new RefreshTask().execute();
		} else {
			displayPoster();
		}
	}

	/**
	 * Re-reads the abstract because RefreshTask may just have stored it; if it is still missing,
	 * shows a toast and finishes the activity.
	 */
	private void displayPoster() {
		abs = AbstractModel.single().getAbstract(abstractId);

		if (abs == null) {
			Toast.makeText(this, R.string.toast_error_code_no_poster, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// populate cells
		FavouritesAdapter.bindView(aq, new CheckableItem<Abstract>(abs), true);
		aq.id(R.id.txt_abstract_title).text(abs.name);
		aq.id(R.id.txt_abstract_description).text(abs.description);

		// smart button logic
		aq.id(R.id.flip_smart_button).clicked(new View.OnClickListener() {

			public void onClick(View v) {
				String url = ElsevierApiClient.single().getAbstractFileUrl(abs.id);

				// No path, or the file was deleted since it was cached, queues a new download;
				// progress then arrives through the receiver.
				if (TextUtils.isEmpty(pdfPath)
						|| !new File(pdfPath).exists()) { // fail safe in case the file is missing
					connection.enqueue(url);
					FlurryAgent.logEvent("Pressed button download poster");
				} else {
					try {
						Uri path = Uri.fromFile(new File(pdfPath));
						Intent intent = new Intent(Intent.ACTION_VIEW);
					
						intent.setDataAndType(path, "application/pdf");
						startActivity(intent);
					
						FlurryAgent.logEvent("Pressed button view poster");
					} catch (ActivityNotFoundException e) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://search?q=pdf"));
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException noStore) {
							Log.e(TAG, noStore.getLocalizedMessage());
						}
						
						Toast.makeText(AbstractDetailsActivity.this, R.string.abstract_details_msg_no_pdf,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	@Override
	protected void onStart() {
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		FlurryAgent.onPageView();

		ViewFlipper flip = (ViewFlipper) aq.id(R.id.flip_smart_button).getView();

		String url = ElsevierApiClient.single().getAbstractFileUrl(abstractId);
		pdfPath = UserPreferences.single().getCachedAbstractPdfPath(url);

		// Recomputed on every resume from the cached path, so tracking starts again whenever no
		// file is cached.
		isDownloadUpdatesSupported = false;
		if (TextUtils.isEmpty(pdfPath)) {
			flip.setDisplayedChild(INDEX_BTN_DOWNLOAD);
			isDownloadUpdatesSupported = true;
		} else {
			flip.setDisplayedChild(INDEX_BTN_VIEW);
		}

		if (isDownloadUpdatesSupported) {
			registerReceiver(downloadReceiver, new IntentFilter(
					DownloadService.DOWNLOAD_QUEUED));
			registerReceiver(downloadReceiver, new IntentFilter(
					DownloadService.DOWNLOAD_STARTED));
			registerReceiver(downloadReceiver, new IntentFilter(
					DownloadService.DOWNLOAD_PROGRESS));
			registerReceiver(downloadReceiver, new IntentFilter(
					DownloadService.DOWNLOAD_FINISHED));
			registerReceiver(downloadReceiver, new IntentFilter(
					DownloadService.DOWNLOAD_ERROR));
		}
		Intent i = new Intent(this, PdfDownloadService.class);
		// Bound on every resume and released by unbindService in onPause; onServiceConnected runs
		// after each bind.
		bindService(i, connection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (isDownloadUpdatesSupported) {
			unregisterReceiver(downloadReceiver);
		}
		unbindService(connection);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DLG_DOWNLOAD_ERROR:
			dialog = new AlertDialog.Builder(this).setCancelable(true)
					.setTitle(R.string.dlg_downloaderror_title)
					.setMessage(R.string.dlg_downloaderror_body)
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Maps a download's state onto the flipper and progress bar, whose value is tenths of a
	 * percent plus one. A null download, meaning nothing queued or no binder, changes nothing.
	 */
	private void updateDownloadProgress(Download d, boolean onResumeTime) {
		if (d == null) {
			return;
		}

		ViewFlipper flip = (ViewFlipper) aq.id(R.id.flip_smart_button).getView();

		ProgressBar progress = (ProgressBar) aq.id(R.id.pb_download).getView();

		flip.setDisplayedChild(INDEX_PROGRESS);

		Download.State state = d.getState();
		switch (state) {
		case queued:
			flip.setDisplayedChild(INDEX_PROGRESS);
			progress.setProgress(1);
			break;
		case started:
			flip.setDisplayedChild(INDEX_PROGRESS);
			progress.setProgress(1);
			break;
		case progress:
			float percent = 100f * d.getBytes() / d.getTotal();
			// For example 512 of 1024 bytes gives 50 percent, so the bar is set to 50 * 10 + 1 =
			// 501.
			progress.setProgress((int) (percent * 10f) + 1);
			break;
		case finished:
			// Full scale is 1000 + 1, the same offset the progress case adds.
			progress.setProgress(1000 + 1);
			// Called from onServiceConnected, only the view button is shown; pdfPath and the
			// receiver are left as onResume set them.
			if (onResumeTime) {
				flip.setDisplayedChild(INDEX_BTN_VIEW);
			} else {
				// From a broadcast: keeps the finished file's path so the button opens it, then
				// stops listening.
				pdfPath = d.getPath();
				if (isDownloadUpdatesSupported) {
					isDownloadUpdatesSupported = false;
					unregisterReceiver(downloadReceiver);
				}
				
				// if download is too fast progress bar is not really visible, so a delay is introduced
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						ViewFlipper flip = (ViewFlipper) aq.id(R.id.flip_smart_button).getView();
						flip.setDisplayedChild(INDEX_BTN_VIEW);
					}
				}, 1000);
			}
			break;
		// Restores the download button, shows the error dialog and removes the failed download
		// from the service.
		case error:
			flip.setDisplayedChild(INDEX_BTN_DOWNLOAD);
			showDialog(DLG_DOWNLOAD_ERROR);
			connection.removeDownload(d.getUrl());
			break;
		}

	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(EXTRA_ABSTRACT, abstractId);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		FlurryAgent.logEvent("Options menu in AbstractsDetails called");
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_abstract_details, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// While RefreshTask is still fetching the abstract there is nothing to act on yet.
		if (abs == null) {
			return false;
		}
		UserPreferences pref = UserPreferences.single();

		// Star is offered when the abstract is not a favourite or is one only for the SCAN reason;
		// any other reason offers unstar.
		UserPreferences.Reason reason = pref.isAbstractFavorite(abstractId);
		if (reason == null || reason == UserPreferences.Reason.SCAN) {
			menu.findItem(R.id.menu_item_star).setVisible(true);
			menu.findItem(R.id.menu_item_unstar).setVisible(false);
		} else {
			menu.findItem(R.id.menu_item_star).setVisible(false);
			menu.findItem(R.id.menu_item_unstar).setVisible(true);
		}

		// Emailing an author needs at least one author, so the item is hidden for a null or empty
		// list.
		if (abs.authors == null || abs.authors.size() == 0) {
			menu.findItem(R.id.menu_item_send).setVisible(false);
		} else {
			menu.findItem(R.id.menu_item_send).setVisible(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		UserPreferences pref = UserPreferences.single();
		String text = null;
		String subject = null;
		switch (item.getItemId()) {
		case R.id.menu_item_star:
			FlurryAgent.logEvent("Selecting menu item 'Star'");
			// Stars with reason LIKE, then rebinds the header through FavouritesAdapter so its
			// star reflects the change.
			pref.addAbstractToFavorites(abstractId, UserPreferences.Reason.LIKE);
			FavouritesAdapter.bindView(aq, new CheckableItem<Abstract>(abs), true);
			break;
		case R.id.menu_item_unstar:
			FlurryAgent.logEvent("Selecting menu item 'Unstar'");
			pref.removeAbstractFromFavorites(abstractId);
			FavouritesAdapter.bindView(aq, new CheckableItem<Abstract>(abs), true);
			break;
		case R.id.menu_item_share:
			FlurryAgent.logEvent("Selecting menu item 'Share'");
			String url = ElsevierApiClient.single().getAbstractFileUrl(abs.id);
			subject = getString(R.string.abstract_details_share_subject);
			text = getString(R.string.abstract_details_share_text, url);
			// Sends with an empty recipient so the user picks who receives the link.
			sendEmail("", subject, text);
			break;
		case R.id.menu_item_send:
			FlurryAgent.logEvent("Selecting menu item 'Send'");
			// Dialog rows follow the order of abs.authors, so the clicked index selects the same
			// author whose email is used.
			final String[] authorNames = new String[abs.authors.size()];
			for (int i = 0; i < abs.authors.size(); i++) {
				authorNames[i] = abs.authors.get(i).name;
			}

			AlertDialog alert = new AlertDialog.Builder(this)
					.setTitle(R.string.abstract_details_contact).setCancelable(true)
					.setItems(authorNames, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							Author author = abs.authors.get(item);
							String subject = getString(R.string.abstract_details_send_subject);
							String text = getString(R.string.abstract_details_send_text, abs.name);
							sendEmail(author.email, subject, text);
						}
					}).create();
			alert.show();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends an ACTION_SEND intent whose body is the HTML text converted by Html.fromHtml, through
	 * a chooser so the user picks the mail app.
	 */
	private void sendEmail(String[] to, String subject, String text) {
		Intent sendEmailIntent = new Intent(android.content.Intent.ACTION_SEND);

		sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, to);
		sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendEmailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));

		sendEmailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		sendEmailIntent.setType("text/html");

		startActivity(Intent.createChooser(sendEmailIntent,
				getString(R.string.abstract_details_send_email)));
	}

	private void sendEmail(String to, String subject, String text) {
		sendEmail(new String[] { to }, subject, text);
	}

	@Override
	public void onBackPressed() {
		FlurryAgent.logEvent("Back button pressed");
		super.onBackPressed();
	}

}

/*
 * Shows a splash screen while two background jobs run: one initialises the application and syncs
 * events, the other asks an update service whether this version may run. Each job adds itself to
 * runningTasks when it starts and removes itself once its result is handled; when the set is empty
 * the activity opens HomeActivity and closes. Jobs are detached from the activity on pause and
 * reattached on resume, and the set is carried across configuration changes, so a result that
 * arrives while no activity is attached is kept and delivered on the next bind. An update dialog
 * can hold its job in the set, which keeps the splash from moving on.
 */
package com.talvolin.elsevier.piyp.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.talvolin.android.rest.RestException;
import com.talvolin.android.util.AflUpdateChecker;
import com.talvolin.android.util.AflUpdateStatus;
import com.talvolin.elsevier.piyp.Constants;
import com.talvolin.elsevier.piyp.ElsevierApplication;
import com.talvolin.elsevier.piyp.R;
import com.talvolin.elsevier.piyp.model.EventModel;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

public class SplashActivity extends Activity {
	protected static final String TAG = "SplashActivity";
	
	/**
	 * Tasks started but whose results are not yet handled; next() opens the home screen only when
	 * this is empty. The same set object is handed to the recreated activity through
	 * onRetainNonConfigurationInstance.
	 */
	private Set<IBoundable<SplashActivity>> runningTasks = Collections.synchronizedSet(new HashSet<IBoundable<SplashActivity>>());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Crashlytics.start(this);
		
		setContentView(R.layout.ac_splash);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		
		// After a configuration change the old instance's task set comes back here; the tasks keep
		// running and are rebound in onResume, so they are not started a second time.
		Object instance = getLastNonConfigurationInstance();
		if (instance != null){
			runningTasks = (Set<IBoundable<SplashActivity>>) instance;
		} else {
			// execute binds the task before starting it, so onPreExecute sees it bound and
			// registers it in runningTasks.
			new DataUpdateTask().execute(this);
			new VersionCheckTask().execute(this);
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		return runningTasks;
	}
	
	public void onTaskStart(IBoundable<SplashActivity> task){
		runningTasks.add(task);
	}

	public void onTaskFinished(IBoundable<SplashActivity> task){
		runningTasks.remove(task);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FlurryAgent.onPageView();
		// Iterates a copy because bind may deliver a stored result, which ends in onTaskFinished
		// removing the task from runningTasks during the loop.
		HashSet<IBoundable<SplashActivity>> runningTasksCopy = new HashSet<IBoundable<SplashActivity>>(runningTasks);
		for (IBoundable<SplashActivity> task : runningTasksCopy) {
			task.bind(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		HashSet<IBoundable<SplashActivity>> runningTasksCopy = new HashSet<IBoundable<SplashActivity>>(runningTasks);
		for (IBoundable<SplashActivity> task : runningTasksCopy) {
			// With no activity bound, a result arriving while paused is stored by onPostExecute
			// and delivered when onResume binds again.
			task.unbind();
		}
	}
	
	/**
	 * Reports the task as finished and moves on if it was the last one.
	 */
	private void finishTaskAndGoOn(IBoundable<SplashActivity> task) {
		onTaskFinished(task);
		next();
	}

	private void next() {
		// Example: if the data task ends first, the version task is still in the set and nothing
		// happens; when the version check then reports upToDate the set becomes empty and the home
		// screen opens.
		if (runningTasks.isEmpty()){
			Intent i = new Intent(this, HomeActivity.class);
			startActivity(i);
			// Closing the splash here means going back from the home screen does not return to it.
			finish();
		}
	}
	
	/**
	 * AsyncTask that reaches its activity only through a reference that can be cleared and set
	 * again, holding back its result while unbound, so onRefreshActivity runs only with an
	 * activity bound.
	 */
	public static abstract class ActivityAsyncTask<Params, Progress, Result, T extends Activity> extends AsyncTask<Params, Progress, Result> implements IBoundable<T>{
		private T activity;
		private Result result;
		private boolean skippedPostExecute = false;

		/**
		 * Binds first so that onPreExecute, which runs inside super.execute, already has the
		 * activity.
		 */
		public void execute(T activity, Params... params) {
			bind(activity);
			super.execute(params);
		}

		public void bind(T activity) {
			this.activity = activity;
			// The flag is cleared before the call so that onPostExecute can store the result anew
			// if the activity passed in is null.
			if (skippedPostExecute){
				// A stored result is delivered once.
				skippedPostExecute = false;
				onPostExecute(result);
			}
		}

		public void unbind() {
			activity = null;
		}
		
		public boolean isBound() {
			return activity != null;
		}

		protected T getActivity() {
			return activity;
		}

		@Override
		protected void onPostExecute(Result result) {
			// Runs on the UI thread; with no activity bound the result is kept for bind instead of
			// being dropped.
			if (activity == null){
				this.result = result;
				skippedPostExecute  = true;
			} else {
				onRefreshActivity(result);
			}
		}

		/**
		 * Method executed on bound Activity
		 */
		protected abstract void onRefreshActivity(Result result);
	}
	
	/**
	 * Implemented by the tasks so the activity can attach and detach them in onResume and onPause.
	 */
	public static interface IBoundable<T extends Activity> {
		void bind(T activity);
		void unbind();
		boolean isBound();
	}
	
	private static class VersionCheckTask extends ActivityAsyncTask<Void, Void, AflUpdateStatus, SplashActivity>{
		@Override
		protected AflUpdateStatus doInBackground(Void... params) {
			// Each caught exception is only logged and leaves status null.
			AflUpdateStatus status = null;
			try {
				status = new AflUpdateChecker(ElsevierApplication.single(), "YOUR_APP_ID", "YOUR_APP_KEY", Constants.UPDATE_BUNDLE).check();
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, Log.getStackTraceString(e));
			} catch (RestException e) {
				Log.e(TAG, Log.getStackTraceString(e));
			} catch (JSONException e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
			return status;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Registers in the activity's set before the background work starts, so next() waits
			// for this task.
			if (isBound()){
				getActivity().onTaskStart(this);
			}
		}

		/**
		 * A null status means the check threw and was only logged. In that case the app carries on
		 * as if up to date. While an update dialog shows, the task stays registered, so a data task
		 * that ends later does not open the home screen.
		 */
		@Override
		protected void onRefreshActivity(final AflUpdateStatus result) {
			if (result == null){
				getActivity().finishTaskAndGoOn(this);
			} else if (result.getState() == AflUpdateStatus.State.updateRequired){
				promptUpdateReq(result.getMessage(), result.getAction());
			} else if (result.getState() == AflUpdateStatus.State.updateOptional){
				promptUpdateOpt(result.getMessage(), result.getAction());
			} else if (result.getState() == AflUpdateStatus.State.upToDate){
				getActivity().finishTaskAndGoOn(this);
			} else if (result.getState() == AflUpdateStatus.State.error){
				blockAccess(result.getMessage());
			}
		}
		
		/**
		 * Error state: the only button closes the splash, and the task is never removed from
		 * runningTasks, so next() does not open the home screen.
		 */
		private void blockAccess(String message) {
			new AlertDialog.Builder(getActivity()).setTitle(R.string.dlg_update_title).setMessage(message)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.dlg_update_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivity().finish();
					}
				})
				.show();
		}

		private void promptUpdateReq(String message, final String action) {
			// Required update: the dialog cannot be cancelled, and its only button opens the store
			// link from the status and then closes the splash whether or not an app could open the
			// link.
			new AlertDialog.Builder(getActivity()).setTitle(R.string.dlg_update_title).setMessage(message)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.dlg_update_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try{
							Intent openstore = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
							openstore.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							getActivity().startActivity(openstore);
						} catch (ActivityNotFoundException e){
							Log.e(TAG, e.getLocalizedMessage());
						}
						getActivity().finish();
					}
				})
				.show();
		}

		private void promptUpdateOpt(String message, final String action) {
			new AlertDialog.Builder(getActivity()).setTitle(R.string.dlg_update_title).setMessage(message)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setNegativeButton(R.string.dlg_update_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining the optional update releases the task, which opens the home
						// screen if the data task is already done.
						getActivity().finishTaskAndGoOn(VersionCheckTask.this);
					}
				})
				.setPositiveButton(R.string.dlg_update_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try{
							if (action == null || action.equals("")){
								getActivity().finishTaskAndGoOn(VersionCheckTask.this);
							} else {
								// After the store opens, the task is left in runningTasks, so
								// next() does not open the home screen from this path.
								Intent openstore = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
								openstore.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								getActivity().startActivity(openstore);
							}
						} catch (ActivityNotFoundException e){
							Log.e(TAG, e.getLocalizedMessage());
							// No app opens the store: the optional update is skipped.
							getActivity().finishTaskAndGoOn(VersionCheckTask.this);
						}
					}
				})
				.show();
		}
	}
	
	private static class DataUpdateTask extends ActivityAsyncTask<Void, Void, Void, SplashActivity>{

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread and catches nothing here; the Void result only signals that
			// both calls returned.
			ElsevierApplication.single().init();
			EventModel.single().sync();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isBound()){
				getActivity().onTaskStart(this);
			}
		}
		
		@Override
		public void onRefreshActivity(Void result) {
			// Releasing the task opens the home screen if the version check has already finished.
			getActivity().finishTaskAndGoOn(this);
		}

	}
	
}

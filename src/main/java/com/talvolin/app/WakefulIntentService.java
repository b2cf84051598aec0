/*
 * sendWakefulWork acquires a shared, reference-counted partial wake lock and then starts the
 * service. onHandleIntent runs doWakefulWork and releases one count in finally, so each intent
 * sent this way keeps the CPU awake until its work returns or throws.
 */
package com.talvolin.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService whose work runs under a wake lock, taken when the work is sent and released
 * when doWakefulWork returns.
 */
public abstract class WakefulIntentService extends IntentService {

	private static final String LOCK_NAME = "com.talvolin.app.WakefulIntentService";

	/**
	 * Static and created once, so all subclasses share one lock; with reference counting, N
	 * acquires need N releases.
	 */
	private static PowerManager.WakeLock lock;

	private static synchronized PowerManager.WakeLock getLock(Context context) {
		if (lock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
			lock.setReferenceCounted(true);
		}
		return lock;
	}

	public static void sendWakefulWork(Context context, Intent intent) {
		// Uses the application context, so the lock does not hold on to the caller.
		getLock(context.getApplicationContext()).acquire();
		context.startService(intent);
	}

	public WakefulIntentService(String name) {
		super(name);
	}

	protected abstract void doWakefulWork(Intent intent);

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			doWakefulWork(intent);
		} finally {
			PowerManager.WakeLock wakeLock = getLock(getApplicationContext());
			// The check skips the release when no count is held, such as for an intent started
			// without sendWakefulWork, since releasing an under-locked reference-counted lock
			// throws.
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}
}

/*
 * Runs a data sync while holding a wake lock. sync() queues a SYNC intent through
 * WakefulIntentService, and doWakefulWork syncs events and then abstracts before announcing
 * completion with a SYNC_FINISHED broadcast.
 */
package com.talvolin.elsevier.piyp.app;

import android.content.Context;
import android.content.Intent;

import com.talvolin.app.WakefulIntentService;
import com.talvolin.elsevier.piyp.model.AbstractModel;
import com.talvolin.elsevier.piyp.model.EventModel;

public class SyncService extends WakefulIntentService {
  private static final String ACTION_SYNC = "SYNC";
  private static final String TAG = SyncService.class.getName();
  private static final String BROADCAST_SYNC_FINISHED = "SYNC_FINISHED";

  public static void sync(Context context) {
    Intent work = new Intent(context, SyncService.class);
    work.setAction(ACTION_SYNC);

    sendWakefulWork(context, work);
  }

  public SyncService() {
    super(TAG);
  }

  /**
   * Events are synced before abstracts, and the finished broadcast is sent only after both calls
   * return.
   */
  @Override protected void doWakefulWork(Intent intent) {
    EventModel.single().sync();
    AbstractModel.single().sync();

    Intent broadcast = new Intent(BROADCAST_SYNC_FINISHED);
    // Limiting the broadcast to this app's package keeps other applications from receiving it.
    broadcast.setPackage(getPackageName());
    sendBroadcast(broadcast);
  }
}

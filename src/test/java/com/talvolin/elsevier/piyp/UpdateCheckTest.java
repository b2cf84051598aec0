/*
 * Drives SplashActivity's update check against the stub update service. Each test edits the
 * service's "update" settings to force an optional, required, unknown-app or failed answer, then
 * checks the dialog and where each button leads. The last test calls AflUpdateChecker directly to
 * see which exception each kind of failure raises.
 */
package com.talvolin.elsevier.piyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.talvolin.android.rest.RestException;
import com.talvolin.android.util.AflUpdateChecker;
import com.talvolin.elsevier.piyp.control.HomeActivity;
import com.talvolin.elsevier.piyp.control.SplashActivity;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import stubapi.AppHarness;

public class UpdateCheckTest extends AppTest {

    /**
     * Returns once any alert dialog has appeared, since the check is answered in the background.
     */
    private SplashActivity startSplashUntilDialog() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return splash;
    }

    private void click(int which) {
        dialog().getButton(which).performClick();
        AppHarness.waitFor(() -> true);
    }

    @Test
    public void optionalUpdateCancelGoesHomeAndOkOpensTheStore() {
        // The stub answers updateOptional to any version_code below latest_version, and the dialog
        // text shows that this build gets that answer.
        server.data.getAsJsonObject("update").addProperty("latest_version", 2);
        startSplashUntilDialog();
        assertTrue(AppHarness.texts(dialog().getWindow().getDecorView()).contains("A new version is available."));
        click(DialogInterface.BUTTON_NEGATIVE);
        waitForStart();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Clearing the recorded dialog makes startSplashUntilDialog wait for the new splash's
        // dialog instead of returning at once on the old one.
        ShadowAlertDialog.reset();
        startSplashUntilDialog();
        click(DialogInterface.BUTTON_POSITIVE);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.talvolin.elsevier.piyp", store.getDataString());
    }

    @Test
    public void optionalUpdateWithoutStoreLinkOkGoesHome() {
        server.data.getAsJsonObject("update").addProperty("latest_version", 2);
        // With an empty store link, OK has nothing to open, and the splash is expected to go on to
        // home instead.
        server.data.getAsJsonObject("update").addProperty("store_link", "");
        startSplashUntilDialog();
        click(DialogInterface.BUTTON_POSITIVE);
        waitForStart();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void requiredUpdateOpensTheStoreAndCloses() {
        server.data.getAsJsonObject("update").addProperty("min_version", 2);
        SplashActivity splash = startSplashUntilDialog();
        AlertDialog dialog = dialog();
        assertTrue(AppHarness.texts(dialog.getWindow().getDecorView()).contains("This version is too old. Please update."));
        // A required update offers no way to carry on: the negative button is hidden, and OK both
        // opens the store and finishes the splash.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.talvolin.elsevier.piyp", nextStarted().getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void requiredUpdateFoundWhilePausedAndBeforeTheDataKeepsHomeClosed() {
        server.data.getAsJsonObject("update").addProperty("min_version", 2);
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTasks are collected here instead of run, so the test decides their order. setup()
        // must queue at least two of them.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.pause();
        // The second task runs while the splash is paused, and the first only after resuming and
        // showing the dialog. With a required update pending, finishing that first task must start
        // nothing and leave the splash open.
        tasks.get(1).run();
        AppHarness.waitFor(() -> true);
        splash.resume();
        AppHarness.waitFor(() -> dialog() != null);
        tasks.get(0).run();
        AppHarness.waitFor(() -> true);
        assertNull(nextStarted());
        assertFalse(splash.get().isFinishing());
    }

    @Test
    public void unknownAppIsBlockedAndOkCloses() {
        // A key that differs from the app's makes the stub answer with state error and
        // message_error.
        server.data.getAsJsonObject("update").addProperty("app_key", "another key");
        SplashActivity splash = startSplashUntilDialog();
        assertTrue(AppHarness.texts(dialog().getWindow().getDecorView())
                .contains("This app is not known to the update service."));
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedCheckGoesHome() {
        // A 404 from the check is expected to pass silently, with no dialog, straight to home.
        AflUpdateChecker.serviceUrl = server.updateUrl() + "/missing";
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitForStart();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void checkerFailsOnHttpErrorsAndBadAnswers() throws Exception {
        AflUpdateChecker checker = new AflUpdateChecker(app(), "YOUR_APP_ID", "YOUR_APP_KEY", "bundle");
        AflUpdateChecker.serviceUrl = server.apiUrl() + "missing";
        try {
            checker.check();
            fail();
        } catch (RestException expected) {
        }
        // The events path answers 200, but with base64 text rather than JSON, so parsing fails
        // with JSONException. A 404 and a refused connection both surface as RestException.
        AflUpdateChecker.serviceUrl = server.apiUrl() + "events";
        try {
            checker.check();
            fail();
        } catch (JSONException expected) {
        }
        AflUpdateChecker.serviceUrl = "http://127.0.0.1:1/check";
        try {
            checker.check();
            fail();
        } catch (RestException expected) {
        }
    }
}

/*
 * Base for Robolectric tests. Each test gets a stub API server from AppHarness before it runs and
 * stops it afterwards. Helpers open HomeActivity after the same init and event sync as the splash,
 * collect the texts shown in an activity's window, and read the latest alert dialog and started
 * activity intents.
 */
package com.talvolin.elsevier.piyp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.talvolin.elsevier.piyp.control.HomeActivity;
import com.talvolin.elsevier.piyp.model.EventModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stubapi.AppHarness;
import stubapi.StubApiServer;

/** Runs each test against a fresh stub API server, with the app's singletons reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubApiServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHarness.connect();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Syncs the events as the splash does, then opens HomeActivity. */
    protected ActivityController<HomeActivity> home(Intent intent) {
        // The application is initialised and events synced first, as on the splash, so
        // HomeActivity starts with stored events.
        ElsevierApplication.single().init();
        EventModel.single().sync();
        // setup drives the activity through create, start and resume until it is visible.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        AppHarness.waitFor(() -> true);
        return controller;
    }

    protected static List<String> texts(Activity activity) {
        AppHarness.waitFor(() -> true);
        return AppHarness.texts(activity.getWindow().getDecorView());
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static Intent nextStarted() {
        // getNextStartedActivity consumes the intent, so successive calls return successive
        // starts.
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static void waitForStart() {
        // peek does not consume, so a nextStarted call after this still returns the same intent.
        AppHarness.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
    }
}

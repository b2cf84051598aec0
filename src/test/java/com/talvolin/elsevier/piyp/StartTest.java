/*
 * Starts the app from SplashActivity and checks that the splash finishes after starting
 * HomeActivity, and that the home screen then lists the expected events.
 */
package com.talvolin.elsevier.piyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talvolin.elsevier.piyp.control.HomeActivity;
import com.talvolin.elsevier.piyp.control.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class StartTest extends AppTest {

    @Test
    public void splashInstallsDatabaseSyncsEventsAndOpensHome() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitForStart();
        Intent next = nextStarted();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // Robolectric records started intents without launching them, so HomeActivity is built
        // from the intent here. Its texts must name two of the events and leave out Neuroscience
        // Workshop.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        List<String> texts = texts(home);
        assertTrue(texts.toString(), texts.contains("Cell Biology Congress"));
        assertTrue(texts.toString(), texts.contains("Materials Science Forum"));
        assertFalse(texts.toString(), texts.contains("Neuroscience Workshop"));
    }
}

package com.talvolin.elsevier.piyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talvolin.elsevier.piyp.control.HomeActivity;
import com.talvolin.elsevier.piyp.control.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubapi.AppHarness;
import stubapi.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StubApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.connect();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashInstallsDatabaseSyncsEventsAndOpensHome() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AppHarness.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        AppHarness.waitFor(() -> true);
        List<String> texts = AppHarness.texts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Cell Biology Congress"));
        assertTrue(texts.toString(), texts.contains("Materials Science Forum"));
        assertTrue(texts.toString(), !texts.contains("Neuroscience Workshop"));
    }
}

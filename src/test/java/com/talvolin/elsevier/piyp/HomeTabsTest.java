/*
 * Checks HomeActivity's tab host and view pager. It verifies the four tab indicators and that tab
 * and page index follow each other in both directions. It also covers the EXTRA_TAB intent extra
 * choosing the opening tab, the tab surviving recreation, and replacing the fragment in the
 * current page. The last tests cover the first-launch dialog that offers a PDF viewer. The
 * first-launch flag lives in UserPreferences.single(), so it carries from one launch to the next
 * within a test.
 */
package com.talvolin.elsevier.piyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.talvolin.elsevier.piyp.control.HomeActivity;
import com.talvolin.elsevier.piyp.control.SettingsFragment;
import com.talvolin.elsevier.piyp.model.UserPreferences;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubapi.AppHarness;

public class HomeTabsTest extends AppTest {

    private static TabHost tabs(HomeActivity home) {
        return (TabHost) home.findViewById(android.R.id.tabhost);
    }

    private static ViewPager pager(HomeActivity home) {
        return (ViewPager) home.findViewById(R.id.pager);
    }

    @Test
    public void fourTabsKeepInStepWithThePages() {
        HomeActivity home = home(new Intent()).get();
        TabHost tabHost = tabs(home);
        // Robolectric's TabHost holds the tab indicators itself.
        List<String> titles = new ArrayList<>();
        // Only children with the tabsLayout id are tab indicators. Each one must give a title as
        // its first text and have a background on its icon.
        for (int i = 0; i < tabHost.getChildCount(); i++) {
            View tab = tabHost.getChildAt(i);
            if (tab.getId() == R.id.tabsLayout) {
                titles.add(AppHarness.texts(tab).get(0));
                assertNotNull(tab.findViewById(R.id.img_tab_icon).getBackground());
            }
        }
        assertEquals(Arrays.asList("Events", "My posters", "Scan", "Settings"), titles);
        assertEquals(HomeActivity.TAB_EVENTS, tabHost.getCurrentTabTag());

        // Selecting a tab moves the pager to that tab's page, so scan maps to page 2. Setting page
        // 3 on the pager selects the settings tab in return.
        tabHost.setCurrentTabByTag(HomeActivity.TAB_SCAN);
        assertEquals(2, pager(home).getCurrentItem());
        pager(home).setCurrentItem(3);
        assertEquals(HomeActivity.TAB_SETTINGS, tabHost.getCurrentTabTag());
        assertTrue(texts(home).contains("Feedback"));
    }

    @Test
    public void extraTabOpensItsTabAndRecreationKeepsIt() {
        // The EXTRA_TAB extra picks the tab on launch, and settings is page 3.
        ActivityController<HomeActivity> controller = home(new Intent().putExtra(HomeActivity.EXTRA_TAB, HomeActivity.TAB_SETTINGS));
        assertEquals(3, pager(controller.get()).getCurrentItem());
        tabs(controller.get()).setCurrentTabByTag(HomeActivity.TAB_SCAN);
        // After recreation, the scan tab chosen before must be restored for both the tab host and
        // the pager.
        controller.recreate();
        AppHarness.waitFor(() -> true);
        assertEquals(HomeActivity.TAB_SCAN, tabs(controller.get()).getCurrentTabTag());
        assertEquals(2, pager(controller.get()).getCurrentItem());
    }

    @Test
    public void replaceFragmentInCurrentTabShowsTheGivenFragment() {
        HomeActivity home = home(new Intent().putExtra(HomeActivity.EXTRA_TAB, HomeActivity.TAB_SCAN)).get();
        SettingsFragment replacement = new SettingsFragment();
        home.replaceFragmentInCurrentTab(replacement);
        AppHarness.waitFor(() -> true);
        // FragmentPagerAdapter tags its page fragments "android:switcher:" + pager id + ":" +
        // position. The replacement must therefore hold page 2's tag and be attached to the pager
        // itself.
        assertSame(replacement, home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2"));
        assertSame(pager(home), replacement.getView().getParent());
        assertEquals(2, pager(home).getCurrentItem());
    }

    @Test
    public void firstLaunchWithoutPdfViewerOffersTheMarketOnce() {
        HomeActivity home = home(new Intent()).get();
        // No PDF viewer is registered here, so the first launch shows a dialog that mentions one.
        assertTrue(AppHarness.texts(dialog().getWindow().getDecorView()).contains("PDF viewer"));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHarness.waitFor(() -> true);
        // Declining still ends the first launch. After the reset, the next launch must show no
        // dialog.
        assertFalse(UserPreferences.single().getIsFirstLaunch());
        home.finish();

        ShadowAlertDialog.reset();
        home(new Intent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        UserPreferences.single().setIsFirstLaunch(true);
        home(new Intent());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitFor(() -> true);
        // Accepting starts a market search for pdf and clears the first-launch flag.
        assertEquals("market://search?q=pdf", nextStarted().getDataString());
        assertFalse(UserPreferences.single().getIsFirstLaunch());

        UserPreferences.single().setIsFirstLaunch(true);
        // With activity checking on, the market intent has no activity that can handle it. The
        // flag must still end up cleared.
        shadowOf(app()).checkActivities(true);
        home(new Intent());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitFor(() -> true);
        assertFalse(UserPreferences.single().getIsFirstLaunch());
    }

    @Test
    public void firstLaunchWithPdfViewerAsksNothing() {
        // A resolver for ACTION_VIEW on an application/pdf file URI lets the app find a viewer, so
        // no dialog may appear.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(app().getFilesDir()), "application/pdf");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "pdf.viewer";
        viewer.activityInfo.name = "pdf.viewer.View";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(view, viewer);
        home(new Intent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

/*
 * Tests AbstractDetailsActivity against the stub server. details binds the activity to a real
 * PdfDownloadService, so downloads actually run. menu builds the options menu the way the
 * framework does. flipped reads the smart button's child index: 0 before a download, 1 while
 * progress shows, 2 once the PDF is stored. The tests cover showing stored and linked abstracts,
 * favourites, sharing and mailing, download and view, a missing PDF viewer, and a failed download.
 */
package com.talvolin.elsevier.piyp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.talvolin.elsevier.piyp.api.ElsevierApiClient;
import com.talvolin.elsevier.piyp.app.PdfDownloadService;
import com.talvolin.elsevier.piyp.control.AbstractDetailsActivity;
import com.talvolin.elsevier.piyp.model.AbstractModel;
import com.talvolin.elsevier.piyp.model.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubapi.AppHarness;

public class DetailsTest extends AppTest {

    private ActivityController<AbstractDetailsActivity> details(Intent intent) {
        // The service is created through Robolectric, and any bind to PdfDownloadService is
        // answered with this instance's binder; onBind gets no intent.
        PdfDownloadService service = Robolectric.buildService(PdfDownloadService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), PdfDownloadService.class),
                new ComponentName(app(), PdfDownloadService.class), service.onBind(null));
        ActivityController<AbstractDetailsActivity> controller = Robolectric.buildActivity(AbstractDetailsActivity.class, intent).setup();
        AppHarness.waitFor(() -> true);
        return controller;
    }

    private static RoboMenu menu(Activity activity) {
        RoboMenu menu = new RoboMenu(activity);
        // Created and then prepared, as the framework does, so item visibility reflects the
        // current state.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static int flipped(Activity activity) {
        return ((ViewFlipper) activity.findViewById(R.id.flip_smart_button)).getDisplayedChild();
    }

    @Test
    public void storedAbstractShowsItsDetails() {
        // Sync stores the stub server's abstracts, so 101 is found locally.
        AbstractModel.single().sync();
        AbstractDetailsActivity details = details(AbstractDetailsActivity.getIntent(app(), 101)).get();
        List<String> texts = texts(details);
        // containsAll ignores order; the authors are shown joined by ", ".
        assertTrue(texts.containsAll(List.of("Membrane transport in yeast", "Ana Lima, Ben Ortiz",
                "Measurements of transporter activity across growth phases.", "Download poster")));
        // The icon loads asynchronously, so the test waits for a drawable.
        AppHarness.waitFor(() -> ((ImageView) details.findViewById(R.id.img_abstract_icon)).getDrawable() != null);
    }

    @Test
    public void linkedAbstractNotStoredIsFetchedAndUnknownOneCloses() {
        // A link to abstract 201, which has not been synced, so the activity has to fetch it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://posters.example/abstracts/201"));
        AbstractDetailsActivity details = details(link).get();
        AppHarness.waitFor(() -> texts(details).contains("Graphene coatings"));
        assertTrue(texts(details).contains("Chen Wu"));

        AbstractDetailsActivity unknown = details(AbstractDetailsActivity.getIntent(app(), 999)).get();
        // 999 is unknown to the stub, so the activity finishes and shows a toast.
        AppHarness.waitFor(unknown::isFinishing);
        assertEquals("This poster could not be found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noMenuWhileTheLinkedAbstractIsFetched() {
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTasks are collected instead of run, so the fetch stays pending while the menu is
        // checked.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        AbstractDetailsActivity details = details(AbstractDetailsActivity.getIntent(app(), 201)).get();
        RoboMenu menu = new RoboMenu(details);
        details.onCreateOptionsMenu(menu);
        // false means no menu is shown while the abstract is missing.
        assertFalse(details.onPrepareOptionsMenu(menu));
        // Runs the first collected task, the fetch, by hand.
        tasks.get(0).run();
        AppHarness.waitFor(() -> texts(details).contains("Graphene coatings"));
        assertTrue(details.onPrepareOptionsMenu(menu));
    }

    @Test
    public void starMakesALikedFavouriteAndUnstarRemovesIt() {
        AbstractModel.single().sync();
        AbstractDetailsActivity details = details(AbstractDetailsActivity.getIntent(app(), 101)).get();
        assertTrue(menu(details).findItem(R.id.menu_item_star).isVisible());
        shadowOf(details).clickMenuItem(R.id.menu_item_star);
        // Starring stores the favourite with reason LIKE.
        assertEquals(UserPreferences.Reason.LIKE, UserPreferences.single().isAbstractFavorite(101));
        ImageView icon = (ImageView) details.findViewById(R.id.img_abstract_icon);
        assertEquals(R.drawable.star_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The star and unstar items are shown one at a time.
        assertFalse(menu(details).findItem(R.id.menu_item_star).isVisible());
        assertTrue(menu(details).findItem(R.id.menu_item_unstar).isVisible());

        shadowOf(details).clickMenuItem(R.id.menu_item_unstar);
        // null means 101 is no longer a favourite.
        assertNull(UserPreferences.single().isAbstractFavorite(101));
    }

    @Test
    public void shareMailsTheFileUrlAndSendMailsThePickedAuthor() {
        AbstractModel.single().sync();
        AbstractDetailsActivity details = details(AbstractDetailsActivity.getIntent(app(), 101)).get();
        shadowOf(details).clickMenuItem(R.id.menu_item_share);
        // The started intent is a chooser; EXTRA_INTENT holds the send intent it wraps.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
                .contains(ElsevierApiClient.single().getAbstractFileUrl(101)));

        shadowOf(details).clickMenuItem(R.id.menu_item_send);
        // Item 1 picks the second author of 101, whose address alone must be in the send intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"ben.ortiz@lab.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Membrane transport in yeast"));

        AbstractDetailsActivity noAuthors = details(AbstractDetailsActivity.getIntent(app(), 102)).get();
        // Abstract 102 has no authors, so the send item is hidden.
        assertFalse(menu(noAuthors).findItem(R.id.menu_item_send).isVisible());
    }

    @Test
    public void downloadShowsProgressThenViewOpensThePdf() throws Exception {
        AbstractModel.single().sync();
        ActivityController<AbstractDetailsActivity> controller = details(AbstractDetailsActivity.getIntent(app(), 101));
        AbstractDetailsActivity details = controller.get();
        assertEquals(0, flipped(details));
        // With the flipper at 0, the click starts the download.
        details.findViewById(R.id.flip_smart_button).performClick();
        String url = ElsevierApiClient.single().getAbstractFileUrl(101);
        AppHarness.waitFor(() -> UserPreferences.single().getCachedAbstractPdfPath(url) != null);
        AppHarness.waitFor(() -> ((ProgressBar) details.findViewById(R.id.pb_download)).getProgress() == 1001);
        // Right after the download the flipper still shows progress; the switch to 2 is delayed.
        assertEquals(1, flipped(details));
        // Advancing the main looper by one second runs the delayed switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, flipped(details));
        File pdf = new File(UserPreferences.single().getCachedAbstractPdfPath(url));
        // A stored PDF starts with the "%PDF" header.
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));

        AbstractDetailsActivity again = details(AbstractDetailsActivity.getIntent(app(), 101)).get();
        // A new activity for the same abstract starts at 2 because the PDF path is cached.
        assertEquals(2, flipped(again));
        // Cleared so that the assertions below see only the effects of this click.
        shadowOf(app()).clearNextStartedActivities();
        shadowOf(app()).clearBroadcastIntents();
        again.findViewById(R.id.flip_smart_button).performClick();
        assertTrue("a stored PDF is not fetched again", shadowOf(app()).getBroadcastIntents().isEmpty());
        Intent view = nextStarted();
        assertEquals("application/pdf", view.getType());
        // The view intent carries the PDF type and the stored file's URI.
        assertEquals(Uri.fromFile(pdf), view.getData());
    }

    @Test
    public void viewWithoutPdfViewerOpensTheMarketAndToasts() {
        AbstractModel.single().sync();
        File pdf = new File(app().getFilesDir(), "poster.pdf");
        // A cached path and a one-byte file make the button go straight to viewing the PDF.
        UserPreferences.single().setCachedAbstractPdfPath(ElsevierApiClient.single().getAbstractFileUrl(101), pdf.getPath());
        try {
            Files.write(pdf.toPath(), new byte[] {1});
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "market";
        market.activityInfo.name = "market.Search";
        Intent search = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pdf"));
        // Only the market search resolves, so no activity handles the PDF view intent.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(search, market);
        // With this on, starting an intent that nothing resolves throws ActivityNotFoundException.
        shadowOf(app()).checkActivities(true);
        AbstractDetailsActivity details = details(AbstractDetailsActivity.getIntent(app(), 101)).get();
        details.findViewById(R.id.flip_smart_button).performClick();
        // The failed view falls back to the market search and shows a toast.
        assertEquals("market://search?q=pdf", nextStarted().getDataString());
        assertEquals("No PDF viewer is installed. Please install one to view the poster.", ShadowToast.getTextOfLatestToast());

        // With the market gone too, only the toast is left.
        shadowOf(app().getPackageManager()).removeResolveInfosForIntent(search, "market");
        // Reset so that the toast checked next comes from the second click.
        ShadowToast.reset();
        details.findViewById(R.id.flip_smart_button).performClick();
        assertEquals("No PDF viewer is installed. Please install one to view the poster.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingPosterShowsTheErrorDialogAndDownloadAgain() {
        AbstractModel.single().sync();
        AbstractDetailsActivity details = details(AbstractDetailsActivity.getIntent(app(), 102)).get();
        // The stub has no poster for 102, so this download fails.
        details.findViewById(R.id.flip_smart_button).performClick();
        AppHarness.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        assertTrue(AppHarness.texts(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView()).contains("Download failed"));
        // After the failure the flipper is back at 0 and no PDF path is cached.
        assertEquals(0, flipped(details));
        assertNull(UserPreferences.single().getCachedAbstractPdfPath(ElsevierApiClient.single().getAbstractFileUrl(102)));
    }
}

/*
 * Drives the scan and settings tabs of HomeActivity and the QR scanner under Robolectric, and
 * checks what each typed code, scanned frame or click starts or shows. Typed codes are hex numbers
 * that codeToAbstractId maps to abstract ids. Scanned codes are drawn into a camera frame and fed
 * to ScanQrCodeActivity. Started activities are read back with nextStarted, and messages through
 * the latest toast.
 */
package com.talvolin.elsevier.piyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talvolin.elsevier.piyp.control.AbstractDetailsActivity;
import com.talvolin.elsevier.piyp.control.HomeActivity;
import com.talvolin.elsevier.piyp.control.OpenBrowserActivity;
import com.talvolin.elsevier.piyp.control.ScanQrCodeActivity;
import com.talvolin.elsevier.piyp.model.AbstractModel;
import com.talvolin.elsevier.piyp.model.UserPreferences;
import com.talvolin.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubapi.AppHarness;

public class ScanSettingsTest extends AppTest {

    /**
     * Opens HomeActivity on the tab named by tag and returns that tab's fragment view. The lookup
     * uses the "android:switcher:<pager id>:<position>" tag that a FragmentPagerAdapter gives its
     * pages. The scan tab is taken as position 2, and any other tag as position 3.
     */
    private View tab(String tag) {
        HomeActivity home = home(new Intent().putExtra(HomeActivity.EXTRA_TAB, tag)).get();
        // Drops what HomeActivity started while opening, so later reads of started activities see
        // only what the test's own clicks cause.
        shadowOf(app()).clearNextStartedActivities();
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":"
                + (tag.equals(HomeActivity.TAB_SCAN) ? 2 : 3)).getView();
    }

    private static void enter(View scan, String code) {
        ((EditText) scan.findViewById(R.id.et_code)).setText(code);
        scan.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void typedCodeMakesAScannedFavouriteAndOpensDetails() {
        View scan = tab(HomeActivity.TAB_SCAN);
        // 201 × 2713 = 545313, which is 85221 in hex, so this code stands for abstract 201.
        enter(scan, Long.toHexString(201 * 2713));
        assertEquals(UserPreferences.Reason.SCAN, UserPreferences.single().isAbstractFavorite(201));
        Intent details = nextStarted();
        assertEquals(AbstractDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(201, details.getLongExtra(AbstractDetailsActivity.EXTRA_ABSTRACT, 0));

        enter(scan, "");
        assertEquals("Please enter a poster code.", ShadowToast.getTextOfLatestToast());
        enter(scan, "1533");
        assertEquals("This is not a valid poster code.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeToAbstractIdAcceptsOnlyHexMultiplesOf2713() {
        // 0x1532 is 5426 = 2 × 2713, giving id 2. 0x1533 is 5427, one more than that, so it gives
        // -1, as does "xyz", which is not hex.
        assertEquals(2, AbstractModel.codeToAbstractId("1532"));
        assertEquals(-1, AbstractModel.codeToAbstractId("1533"));
        assertEquals(-1, AbstractModel.codeToAbstractId("xyz"));
        // Nine hex digits need more than 32 bits, and such a code is expected to give -1 too.
        assertEquals(-1, AbstractModel.codeToAbstractId("fffffffff"));
    }

    /** Feeds the camera one NV21 frame holding a QR code of text. */
    private static ScanQrCodeActivity scanFrame(String text) throws Exception {
        // setup() runs create, start and resume, after which the Camera is read by reflection from
        // CaptureActivity's private field camera.
        ScanQrCodeActivity scanner = Robolectric.buildActivity(ScanQrCodeActivity.class).setup().get();
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        // The code is 300 pixels square and drawn 10 pixels in from the corner, so the preview
        // must be at least 310 pixels each way for it to fit whole.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 is a full luma plane plus chroma at half that size, hence width × height × 3/2
        // bytes; 640 × 480 gives 460800. Only luma is written, with dark modules at 0 and
        // everything else at 255.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean dark = x >= 10 && x < 310 && y >= 10 && y < 310 && matrix.get(x - 10, y - 10);
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // With a condition that holds at once, waitFor idles the main looper a single time before
        // returning.
        AppHarness.waitFor(() -> true);
        return scanner;
    }

    @Test
    public void scannedPosterLinkFavouritesAndOpensDetails() throws Exception {
        tab(HomeActivity.TAB_SCAN).findViewById(R.id.btn_scan_poster).performClick();
        assertEquals(ScanQrCodeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The scheme and host are in mixed case, so poster links are expected to match regardless
        // of case; the last path segment, 101, is the abstract id.
        ScanQrCodeActivity scanner = scanFrame("HTTP://Posters.Example/abstracts/101");
        assertTrue(scanner.isFinishing());
        assertEquals(UserPreferences.Reason.SCAN, UserPreferences.single().isAbstractFavorite(101));
        assertEquals(101, nextStarted().getLongExtra(AbstractDetailsActivity.EXTRA_ABSTRACT, 0));
    }

    @Test
    public void otherLinksAskBeforeTheBrowserAndOtherCodesToast() throws Exception {
        tab(HomeActivity.TAB_SCAN);
        scanFrame("http://www.conference.example/Program?Day=2");
        Intent ask = nextStarted();
        assertEquals(OpenBrowserActivity.class.getName(), ask.getComponent().getClassName());
        OpenBrowserActivity browser = Robolectric.buildActivity(OpenBrowserActivity.class, ask).setup().get();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitFor(() -> true);
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://www.conference.example/Program?Day=2", open.getDataString());
        assertTrue(browser.isFinishing());

        ScanQrCodeActivity scanner = scanFrame("just some text");
        assertEquals("This code is not a poster code.", ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());
        // Clearing the toast record means the next check sees a toast from this scan, not the one
        // left over from the scan before.
        ShadowToast.reset();
        scanFrame("http://posters.example/abstracts/101/more");
        assertEquals("This code is not a poster code.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsShowVersionLinksAndFeedback() {
        View settings = tab(HomeActivity.TAB_SETTINGS);
        assertTrue(AppHarness.texts(settings).contains("Version 1.0"));
        settings.findViewById(R.id.link_elsevier).performClick();
        assertEquals("http://www.publisher.example", nextStarted().getDataString());
        settings.findViewById(R.id.link_talvolin).performClick();
        assertEquals("http://www.apps.example", nextStarted().getDataString());
        settings.findViewById(R.id.btn_feedback).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The feedback text sits in the intent wrapped by the chooser. It must list the app
        // version, the running Android release and a device line, one per line, in that order.
        String body = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("App version: 1.0\nAndroid version: " + Build.VERSION.RELEASE + "\nDevice: "));
    }
}

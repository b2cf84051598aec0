/*
 * Scanner activity that acts on each decoded barcode once the base CaptureActivity has processed
 * it. A URI result that starts with the app's own prefix, built from four string resources, has
 * the rest parsed as a numeric abstract id, which is favourited and opened in the details screen.
 * Any other valid URL is handed to OpenBrowserActivity, everything else shows a toast, and the
 * activity finishes after every decode.
 */
package com.talvolin.elsevier.piyp.control;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.talvolin.elsevier.piyp.R;
import com.talvolin.elsevier.piyp.model.UserPreferences;
import com.talvolin.zxing.CaptureActivity;
import com.flurry.android.FlurryAgent;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.URIParsedResult;

import java.util.Locale;

public class ScanQrCodeActivity extends CaptureActivity {
    private static final String TAG = ScanQrCodeActivity.class.getSimpleName();

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        super.handleDecode(rawResult, barcode);

        ParsedResult result = ResultParser.parseResult(rawResult);
        if (result.getType() == ParsedResultType.URI) {
            URIParsedResult uriResult = (URIParsedResult) result;
            // Lowercasing with a fixed English locale makes the prefix match ignore case the same
            // way on any device locale, so the prefix resources must be lowercase to match.
            String uri = uriResult.getURI().toLowerCase(Locale.ENGLISH);
            StringBuilder builder = new StringBuilder();
            builder.append(getString(R.string.config_scheme)).append(
                    getString(R.string.config_infix));
            builder.append(getString(R.string.config_host)).append(
                    getString(R.string.config_path));
            if (uri.startsWith(builder.toString())) {
                try {
                    // Everything after the prefix must be digits; for example a 20-character
                    // prefix followed by "42" yields id 42, while an empty or non-numeric
                    // remainder throws NumberFormatException and lands in reportError.
                    String stringId = uri.substring(builder.toString().length());
                    Long id = Long.parseLong(stringId);

                    Log.i(TAG, "Scaned poster url with id " + stringId);
                    UserPreferences.single().addAbstractToFavorites(id, UserPreferences.Reason.SCAN);

                    Intent detailsIntent = new Intent(this, AbstractDetailsActivity.class);
                    detailsIntent.putExtra(AbstractDetailsActivity.EXTRA_ABSTRACT, id);
                    startActivity(detailsIntent);
                } catch (IndexOutOfBoundsException | NumberFormatException e) {
                    reportError();
                }
            } else if (URLUtil.isValidUrl(uri)) {
                Intent browserIntent = new Intent(this, OpenBrowserActivity.class);
                // The lowercased form is only for the match; the browser gets the link as scanned.
                browserIntent.setData(Uri.parse(uriResult.getURI()));
                startActivity(browserIntent);
            } else {
                reportError();
            }
        } else {
            reportError();
        }

        // Runs on every branch, so the scanner closes whether the code was used or rejected.
        finish();
    }

    public void reportError() {
        Toast.makeText(this, R.string.toast_wrong_qr, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        FlurryAgent.onPageView();
        super.onResume();
    }
}

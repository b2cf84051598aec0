package com.talvolin.elsevier.piyp.control;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talvolin.elsevier.piyp.FontManager;
import com.talvolin.elsevier.piyp.R;
import com.talvolin.v4.app.TabFragment;
import com.androidquery.AQuery;
import com.flurry.android.FlurryAgent;

public class SettingsFragment extends TabFragment implements View.OnClickListener {
    private static final String TAG = "SettingsFragment";
    private AQuery aq;
    private Button feedback;

    private static final String SCHEMA = "http";
    private static final String SSP = "://";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fr_settings, container, false);

        aq = new AQuery(result);
        initRefs();
        setHasOptionsMenu(true);

        return result;
    }

    @Override
    public void onResume() {
        FlurryAgent.onPageView();
        super.onResume();
    }

    private void initRefs(){
        aq.id(R.id.txt_app_name).getTextView().setTypeface(FontManager.single().HEAVY);
        feedback = (Button) aq.id(R.id.btn_feedback).getView();
        feedback.setTypeface(FontManager.single().HEAVY);
        feedback.setOnClickListener(this);
        aq.id(R.id.link_elsevier).getView().setOnClickListener(this);
        aq.id(R.id.link_talvolin).getView().setOnClickListener(this);

        TextView versionView = (TextView) aq.id(R.id.txt_version_name).getView();
        // Shown as the version label, a space, then the versionName, or just the label and a space
        // when the lookup fails.
        versionView.setText(getString(R.string.txt_version) + " " + getAppVersion());
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.removeItem(R.id.menu_item_refresh_abstr);
        // Both refresh items are taken out of the options menu, since this tab has nothing to
        // refresh.
        menu.removeItem(R.id.menu_item_refresh);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.link_elsevier:
                FlurryAgent.logEvent("Pressed link to Contoso Publishing");
                String urlElsevier = getString(R.string.txt_url_elsevier);
                Intent intentElsevier = new Intent(Intent.ACTION_VIEW, Uri.parse(new StringBuilder()
                        .append(SCHEMA)
                        .append(SSP)
                        .append(urlElsevier)
                        .toString()));
                startActivity(intentElsevier);
                break;
            case R.id.link_poster_pocket:
                FlurryAgent.logEvent("Pressed link to PosterInMyPocket");
                break;
            case R.id.btn_feedback:
                FlurryAgent.logEvent("Pressed button 'Feedback'");
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The rfc822 type narrows the chooser to apps that handle email messages.
                intent.setType("message/rfc822");
                // EXTRA_EMAIL takes an array of recipients; here it has one, read from a string
                // resource.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.text_feedback_url)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_feedback_subject));
                intent.putExtra(Intent.EXTRA_TEXT, feedbackTextBuilder());
                // Wrapping in a chooser asks the user each time instead of reusing a default mail
                // app.
                startActivity(Intent.createChooser(intent, getString(R.string.text_select_mail)));
                break;
            case R.id.link_talvolin:
                FlurryAgent.logEvent("Pressed link to Northwind Apps");
                String urlTalvolin = getString(R.string.txt_url_talvolin);
                Intent intentTalvolin = new Intent(Intent.ACTION_VIEW, Uri.parse(new StringBuilder()
                        .append(SCHEMA)
                        .append(SSP)
                        .append(urlTalvolin)
                        .toString()));
                startActivity(intentTalvolin);
                break;
        }
    }
    private String getAppVersion(){
        String version = "";
        try {
            // Looks up this app's own package by name, so the version reflects the installed
            // build.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return version;
    }
    private String feedbackTextBuilder(){
        // The body is the feedback prompt followed by three labelled lines, for example "<app
        // version label> <versionName>", "<Android label> <release>" and "<device label>
        // <manufacturer> <model>", each ended by a newline.
        StringBuilder message = new StringBuilder()
                .append(getString(R.string.text_feedback))
                .append(getString(R.string.text_app_version))
                .append(" ")
                .append(getAppVersion())
                .append("\n")
                .append(getString(R.string.text_android_version))
                .append(" ")
                .append(Build.VERSION.RELEASE)
                .append("\n")
                .append(getString(R.string.text_device_version))
                .append(" ")
                .append(Build.MANUFACTURER)
                .append(" ")
                .append(Build.MODEL)
                .append(" \n");
        return message.toString();
    }
}

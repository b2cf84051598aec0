/*
 * Hosts four tabbed screens (events, abstracts, scan, settings) in a TabHost kept in step with a
 * ViewPager by a TabsPagerAdapter. The tab shown on start comes from saved state, or else from the
 * launching intent's "tab" extra, and onSaveInstanceState writes the current tag back under that
 * same key. Back presses go first to the abstracts fragment, and only when it declines does the
 * activity handle them and then refresh the events fragment's sub-tabs. On first launch it checks
 * whether any app can open PDFs and, if none can, offers a store search.
 */
package com.talvolin.elsevier.piyp.control;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.talvolin.elsevier.piyp.R;
import com.talvolin.elsevier.piyp.model.UserPreferences;
import com.talvolin.v4.app.TabFragmentActivity;
import com.talvolin.v4.app.TabsPagerAdapter;
import com.flurry.android.FlurryAgent;

import java.util.List;

public class HomeActivity extends TabFragmentActivity implements FragmentListener {
    private static final String TAG = "HomeActivity";
    /**
     * Used both as the intent extra key and as the saved-state key; its value is expected to be
     * one of the TAB_ tags below.
     */
    public static final String EXTRA_TAB = "tab";

    public static final String TAB_EVENTS = "events";
    public static final String TAB_ABSTRACTS = "abstracts";
    public static final String TAB_SCAN = "scan";
    public static final String TAB_SETTINGS = "settings";

    private TabHost tabHost;
    private ViewPager viewPager;
    private TabsPagerAdapter tabsAdapter;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A 32-bit window format with dithering lets gradients in the layout render with full
        // colour depth.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        setContentView(R.layout.ac_home);

        tabHost = (TabHost)findViewById(android.R.id.tabhost);
        // A TabHost found with findViewById must have setup() called before any tab is added to
        // it.
        tabHost.setup();

        viewPager = (ViewPager)findViewById(R.id.pager);
        // Every tab switch first hides the soft keyboard, so a keyboard opened in one tab does not
        // stay over the next page, and then lets the adapter sync the pager.
        tabsAdapter = new TabsPagerAdapter(this, tabHost, viewPager){
            @Override
            public void onTabChanged(String tabId) {
                InputMethodManager imm = (InputMethodManager) HomeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(HomeActivity.this.tabHost.getApplicationWindowToken(), 0);
                super.onTabChanged(tabId);
            }
        };
        setTabsAdapter(tabsAdapter);

        // The order of these calls fixes both the tab order and the pager page order.
        addTab(TAB_EVENTS, R.string.home_tab_events,
                R.drawable.ic_events, EventsFragment.class);
        addTab(TAB_ABSTRACTS, R.string.home_tab_abstracts,
                R.drawable.ic_abstract, AbstractsFragment.class);
        addTab(TAB_SCAN, R.string.home_tab_scan,
                R.drawable.ic_scanner, ScanFragment.class);
        addTab(TAB_SETTINGS, R.string.home_tab_settings,
                R.drawable.ic_settings, SettingsFragment.class);

        String activeTab;
        // Saved state wins over the intent, so after recreation the user's last tab is kept even
        // if the intent asked for another.
        if (savedInstanceState != null)
            activeTab = savedInstanceState.getString(EXTRA_TAB);
        else
            activeTab = getIntent().getStringExtra(EXTRA_TAB);

        tabHost.setCurrentTabByTag(activeTab);

        // The flag is cleared only by the dialog buttons in onFirstStart, so when a PDF viewer
        // exists no dialog appears and the check runs again on every create.
        if (UserPreferences.single().getIsFirstLaunch())
            onFirstStart();
    }

    @Override
    public void onBackPressed() {
        FlurryAgent.logEvent("Back button pressed");
        // The abstracts fragment is looked up by its tag; its onBackPressed returns true when it
        // consumed the press itself.
        AbstractsFragment fr = (AbstractsFragment) getSupportFragmentManager().findFragmentByTag(AbstractsFragment.fragmentTag);

        boolean handled = fr.onBackPressed();

        if(!handled){
            // Default back handling runs only when the abstracts fragment did not consume the
            // press, and the events fragment, if present, then redraws its sub-tabs.
            super.onBackPressed();
            EventsFragment ev = (EventsFragment) getSupportFragmentManager().findFragmentByTag(EventsFragment.fragmentTag);
            if(ev != null)
                ev.refreshSubTabs();
        }
    }

    @Override
    protected void onStart() {
        // The analytics session is opened here and closed in onStop, so it spans the time the
        // activity is visible.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        super.onStart();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();

    }
    /**
     * Add tab
     *
     * @param tag tab tag
     * @param titleId tab title resource id
     * @param iconId tab title icon resource id
     * @param tabClass Fragment children of the tab
     */
    private void addTab(String tag, int titleId, int iconId, Class<?> tabClass) {
        View indicatorView = createTabView(this, titleId, iconId);
        // The tag becomes the tab's identity for setCurrentTabByTag and getCurrentTabTag; no
        // arguments bundle is passed to the fragment.
        tabsAdapter.addTab(tabHost.newTabSpec(tag)
                        .setIndicator(indicatorView),
                tabClass, null);

    }

    /**
     * Creates tab indicator view
     *
     * @param context context used to inflate the view
     * @param titleId tab title resource id
     * @param iconId tab title icon resource id
     * @return tab indicator view
     */
    private static View createTabView(Context context, int titleId, int iconId) {
        // Inflated with no parent because the TabHost attaches the view itself as the tab
        // indicator.
        View indicatorView = LayoutInflater.from(context).inflate(R.layout.v_tab, null);

        // Set title and icon
        TextView viewTitle = (TextView)indicatorView.findViewById(R.id.txt_tab_title);
        View viewIcon = indicatorView.findViewById(R.id.img_tab_icon);

        viewTitle.setText(titleId);
        // The icon is applied as the view's background, not as an image source.
        viewIcon.setBackgroundResource(iconId);

        return indicatorView;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreate to reselect the same tab.
        outState.putString(EXTRA_TAB, tabHost.getCurrentTabTag());
    }

    private void onFirstStart(){
        // Describes a PDF view request; queryIntentActivities then lists the apps able to handle
        // it, and the dialog appears only when that list is empty.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(getFilesDir()), "application/pdf");
        PackageManager pm = getApplicationContext().getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        if(list.size() == 0){
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.dlg_pdf_title)
                    .setMessage(R.string.dlg_pdf_body)
                    .setPositiveButton(R.string.dlg_btn_download, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent market_intent = new Intent(Intent.ACTION_VIEW);
                            market_intent.setData(Uri.parse("market://search?q=pdf"));
                            // Either button clears the first-launch flag, so the prompt stops
                            // after the user answers once, with or without a store to open.
                            try {
                                startActivity(market_intent);
                            } catch (ActivityNotFoundException e) {
                                Log.e(TAG, e.getLocalizedMessage());
                            }
                            UserPreferences.single().setIsFirstLaunch(false);
                        }
                    })
                    .setNegativeButton(R.string.dlg_btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            UserPreferences.single().setIsFirstLaunch(false);
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
            // Layout changes follow show() because the dialog's buttons exist only once it has
            // been shown; width 0 with weight 1 stretches the cancel button across its share of
            // the button row.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1.0f;

            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onFragmentRequest(Fragment who, int requestType) {
        // Only a request from EventAbstractsFragment while the events page is current refreshes
        // the events list; requestType is not examined.
        if(who.getClass() == EventAbstractsFragment.class && tabsAdapter.getCurrentFragment().getClass() == EventsFragment.class)
            ((EventsFragment) tabsAdapter.getCurrentFragment()).refreshList(false);
    }
}

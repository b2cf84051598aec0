/*
 * Scan tab screen that offers two ways to reach an abstract: opening the camera scanner activity,
 * or typing a code into a text field. A typed code is converted to an abstract id by
 * AbstractModel.codeToAbstractId, with -1 meaning the code was rejected. A valid id is added to
 * the favourites with the SCAN reason before the abstract's details screen opens, and error toasts
 * separate empty input from an invalid code.
 */
package com.talvolin.elsevier.piyp.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talvolin.elsevier.piyp.FontManager;
import com.talvolin.elsevier.piyp.R;
import com.talvolin.elsevier.piyp.model.AbstractModel;
import com.talvolin.elsevier.piyp.model.UserPreferences;
import com.talvolin.v4.app.TabFragment;
import com.androidquery.AQuery;
import com.flurry.android.FlurryAgent;

public class ScanFragment extends TabFragment implements View.OnClickListener{

    private AQuery aq;

    private Button btnScan;
    private Button btnOk;
    private TextView textCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fr_scan, container, false);

        aq = new AQuery(result);
        initRefs();
        // Needed so onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);

        return result;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both refresh items are taken out of the options menu, since this tab has no list to
        // refresh.
        menu.removeItem(R.id.menu_item_refresh_abstr);
        menu.removeItem(R.id.menu_item_refresh);
    }

    @Override
    public void onResume() {
        FlurryAgent.onPageView();
        super.onResume();
    }

    private void initRefs(){
        // The title, the "or" label and both buttons get the same heavy typeface from the shared
        // FontManager.
        TextView textScan = (TextView) aq.id(R.id.txt_title_quick_scan).getView();
        textScan.setTypeface(FontManager.single().HEAVY);
        TextView textOr = (TextView) aq.id(R.id.txt_or).getView();
        textOr.setTypeface(FontManager.single().HEAVY);
        textCode = (TextView) aq.id(R.id.et_code).getView();

        btnScan = (Button) aq.id(R.id.btn_scan_poster).getView();
        btnScan.setTypeface(FontManager.single().HEAVY);
        btnScan.setOnClickListener(this);
        btnOk = (Button) aq.id(R.id.btn_ok).getView();
        btnOk.setTypeface(FontManager.single().HEAVY);
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_scan_poster:
                FlurryAgent.logEvent("Pressed button to scan code");
                startActivity(new Intent(getActivity(), ScanQrCodeActivity.class));
                break;
            case R.id.btn_ok:
                FlurryAgent.logEvent("Pressed button with hand-entering code");
                String code = textCode.getText().toString();
                // An empty field gets its own toast before any conversion is tried;
                // whitespace-only text is passed on to codeToAbstractId.
                if(code == null || code.equals("")){
                    Toast.makeText(getActivity(), R.string.toast_error_code_empty, Toast.LENGTH_LONG).show();
                    return;
                }
                long id = AbstractModel.codeToAbstractId(code);
                // -1 is the rejection value, so no favourite is stored and no screen opens.
                if(id == -1L){
                    Toast.makeText(getActivity(), R.string.toast_error_code, Toast.LENGTH_LONG).show();
                    return;
                }
                // Favouriting happens before navigation, matching the QR scan path, so a typed
                // code and a scanned poster leave the same record.
                UserPreferences.single().addAbstractToFavorites(id, UserPreferences.Reason.SCAN);
                startActivity(AbstractDetailsActivity.getIntent(getActivity(), id));
                break;
        }
    }
}

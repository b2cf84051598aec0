/*
 * Lists abstracts wrapped in CheckableItem, each row built from li_favourite. getView hands the
 * row to the static bindView and then sets the checkbox from the item's checked state; bindView
 * can also be called with any AQuery set on such a row. bindView picks a star or a remote
 * thumbnail, shows the checkbox only in delete mode, joins the author names, and adds a scan line
 * for abstracts favourited by a scan. Two static helpers build the CheckableItem list, and one of
 * them marks the ids from a given set as checked.
 */
package com.talvolin.elsevier.piyp.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.talvolin.elsevier.piyp.CheckableItem;
import com.talvolin.elsevier.piyp.R;
import com.talvolin.elsevier.piyp.api.ElsevierApiClient;
import com.talvolin.elsevier.piyp.control.AbstractsFragment;
import com.talvolin.elsevier.piyp.model.EventModel;
import com.talvolin.elsevier.piyp.model.UserPreferences;
import com.talvolin.elsevier.piyp.model.UserPreferences.Reason;
import com.talvolin.elsevier.piyp.model.pojo.Abstract;
import com.talvolin.elsevier.piyp.model.pojo.Author;
import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FavouritesAdapter extends ArrayAdapter<CheckableItem<Abstract>> {

    private AQuery aq;

    /**
     * The mode is static and shared by every instance and by bindView. It starts as view, for rows
     * bound before any constructor has supplied a mode.
     */
    private static AbstractsFragment.Mode mode = AbstractsFragment.Mode.view;

    public FavouritesAdapter(Context context, AQuery aq,
            List<CheckableItem<Abstract>> elements, AbstractsFragment.Mode... newMode) {
        super(context, 0, 0, elements);
        // Only the first mode counts. When none is given, the shared mode keeps whatever an
        // earlier adapter set.
        if (newMode != null && newMode.length != 0) {
            mode = newMode[0];
        }
        this.aq = aq;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = aq.inflate(convertView, R.layout.li_favourite, parent);
        CheckableItem<Abstract> abs = getItem(position);
        // bindView runs first, so the checkbox's visibility is settled before its state is set.
        bindView(aq.recycle(view), abs);

        // Both branches set the state because a recycled row keeps the previous row's checkbox.
        if (abs.getChecked()) {
            CheckBox cb = (CheckBox) view.findViewById(R.id.check);
            cb.setChecked(true);
        } else {
            CheckBox cb = (CheckBox) view.findViewById(R.id.check);
            cb.setChecked(false);
        }

        return view;
    }

    /**
     * The star is drawn only when a true usePrioritiesFlag is passed and the abstract's reason is
     * LIKE. Every other case loads the thumbnail.
     */
    public static void bindView(AQuery aq, CheckableItem<Abstract> item, Boolean... usePrioritiesFlag) {
        aq.id(R.id.txt_abstract_name).text(item.getData().name);

        Reason abstractFavoriteResult = UserPreferences.single().isAbstractFavorite(item.getData().id);


        // draw thumbnail
        if(abstractFavoriteResult != null && abstractFavoriteResult.equals(Reason.LIKE) && usePrioritiesFlag.length > 0 && usePrioritiesFlag[0]){
            // The panel background is cleared so that the star stands alone.
            aq.id(R.id.pnl_abstract_icon).getView().setBackgroundDrawable(null);
            aq.id(R.id.img_abstract_icon).image(R.drawable.star_icon);
        }else{
            // The thumbnail is cached in memory and on file, falls back to fallback_abstract and
            // fades in.
            aq.id(R.id.img_abstract_icon).image(
                    ElsevierApiClient.single().getAbstractThumbUrl(item.getData().id), true,
                    true, 0, R.drawable.fallback_abstract, null, AQuery.FADE_IN);
        }

        // mode is read from the shared static field, so every bound row follows the mode that was
        // set last.
        if (mode.equals(AbstractsFragment.Mode.delete)) {
            aq.id(R.id.check).visible();
        } else {
            aq.id(R.id.check).gone();
        }

        // Example: authors A and B give "A, B". With no authors the text is cleared, so a recycled
        // row shows none.
        if (item.getData().authors != null && item.getData().authors.size() > 0) {

            boolean isFirst = true;
            StringBuilder authors = new StringBuilder();
            for (Author author : item.getData().authors) {
                if (isFirst) {
                    authors.append(author.name);
                    isFirst = false;
                } else {
                    authors.append(", ").append(author.name);
                }
            }
            aq.id(R.id.txt_abstract_authors).text(authors.toString());
        } else {
            aq.id(R.id.txt_abstract_authors).text("");
        }

        // set scan info
        if(abstractFavoriteResult != null && abstractFavoriteResult.equals(Reason.SCAN)){
            StringBuilder scanInfo = new StringBuilder();
            scanInfo.append("Scanned on ");
            scanInfo.append(UserPreferences.single().getAbstractScanDate(item.getData().id));
            if(EventModel.single().getEvent(item.getData().eventId) != null){
                scanInfo.append(" at ");
                scanInfo.append(EventModel.single().getEvent(item.getData().eventId).name);
            }
            aq.id(R.id.txt_abstract_scan_info).visible();
            aq.id(R.id.txt_abstract_scan_info).text(scanInfo.toString());
        } else {
            // The scan line is hidden for any other reason, so a recycled row loses an old scan
            // line.
            aq.id(R.id.txt_abstract_scan_info).gone();
        }
    }

    @Override
    public long getItemId(int position) {
        // The abstract's id is the row id.
        return super.getItem(position).getData().id;
    }

    /**
     * Each abstract gets CheckableItem's default state, in the given order.
     */
    public static List<CheckableItem<Abstract>> createDefaultCheckableList(List<Abstract> abstracts) {

        List<CheckableItem<Abstract>> result = new ArrayList<CheckableItem<Abstract>>();
        for (Abstract abstr : abstracts) {
            result.add(new CheckableItem<Abstract>(abstr));
        }
        return result;
    }

    public static List<CheckableItem<Abstract>> createCheckableList(List<Abstract> abstracts,
            Set<Long> checked) {

        List<CheckableItem<Abstract>> result = new ArrayList<CheckableItem<Abstract>>();
        for (Abstract abstr : abstracts) {
            CheckableItem<Abstract> item = new CheckableItem<Abstract>(abstr);
            // Abstracts whose id is in checked are marked. The rest keep the default state, and
            // ids in the set that match no abstract are ignored.
            if (checked.contains(abstr.id)) {
                item.setChecked(true);
            }
            result.add(item);
        }

        return result;
    }
}

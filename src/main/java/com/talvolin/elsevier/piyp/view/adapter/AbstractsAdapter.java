/*
 * Shows one flat list of abstracts, each row bound by the static bindView to the abstract's name,
 * thumbnail and joined author names. getFilter supplies a filter that narrows the rows to
 * abstracts whose name, description or an author name contains the typed text, ignoring case. The
 * filter works from a copy of the starting list, taken on its first run, and publishes each result
 * by refilling the adapter.
 */
package com.talvolin.elsevier.piyp.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.talvolin.elsevier.piyp.R;
import com.talvolin.elsevier.piyp.api.ElsevierApiClient;
import com.talvolin.elsevier.piyp.model.pojo.Abstract;
import com.talvolin.elsevier.piyp.model.pojo.Author;
import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class AbstractsAdapter extends ArrayAdapter<Abstract> implements Filterable {

    private AQuery aq;
    private List<Abstract> abstracts;

    /**
     * Filled from abstracts on the first filter pass and filtered on every later pass, so clearing
     * the text restores all rows.
     */
    private ArrayList<Abstract> mOriginalValues;
    private Filter mFilter;
    /**
     * Guards the copies of mOriginalValues, since performFiltering runs on a worker thread.
     */
    private Object mLock = new Object();

    public AbstractsAdapter(Context context, List<Abstract> items) {
        // The layout and text-view ids are zero because getView inflates li_abstract itself
        // instead of relying on ArrayAdapter's default view building.
        super(context, 0, 0, items);

        aq = new AQuery(context);
        abstracts = items;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycles convertView through AQuery; recycle(view) makes the id lookups in bindView
        // search this row.
        View view = aq.inflate(convertView, R.layout.li_abstract, parent);
        Abstract abs = getItem(position);

        bindView(aq.recycle(view), abs);

        return view;
    }

    /**
     * Static, so it needs no adapter instance. Authors are joined with ", "; with none, the
     * authors text is cleared.
     */
    public static void bindView(AQuery aq, Abstract item, Boolean... flag) {
        aq.id(R.id.txt_abstract_name).text(item.name);

        // The thumbnail URL is built from the abstract's id; fallback_abstract shows if the image
        // cannot be loaded.
        aq.id(R.id.img_abstract_icon).image(ElsevierApiClient.single().getAbstractThumbUrl(item.id), true, true, 0, R.drawable.fallback_abstract, null, -1);

        if (item.authors != null && item.authors.size() > 0) {
            StringBuilder authors = new StringBuilder();
            boolean isFirst = true;
            for (Author author : item.authors) {
                if (isFirst) {
                    authors.append(author.name);
                    isFirst = false;
                } else
                    authors.append(", ").append(author.name);
            }
            aq.id(R.id.txt_abstract_authors).text(authors.toString());
        } else {
            aq.id(R.id.txt_abstract_authors).text("");
        }
    }

    @Override
    public long getItemId(int position) {
        // Row ids are abstract ids rather than positions.
        return super.getItem(position).id;
    }

    /**
     * <p>Returns a filter that can be used to constrain data with a filtering
     * pattern.</p>
     * <p>
     * <p>This method is usually implemented by {@link android.widget.Adapter}
     * classes.</p>
     *
     * @return a filter used to constrain data
     */
    @Override
    public Filter getFilter() {
        // Built lazily and then kept, so every caller gets the same filter.
        if (mFilter == null) {
            mFilter = new AbstractsFilter();
        }
        return mFilter;
    }

    /**
     * <p>Constrains the content of the array adapter to the abstracts whose
     * name, description or one of whose authors contains the supplied text,
     * ignoring case.</p>
     */
    private class AbstractsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<Abstract>(abstracts);
                }
            }

            // Null or empty text yields a copy of the full original list.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<Abstract> list;
                synchronized (mLock) {
                    list = new ArrayList<Abstract>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<Abstract> values;
                synchronized (mLock) {
                    values = new ArrayList<Abstract>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<Abstract> newValues = new ArrayList<Abstract>();

                for (int i = 0; i < count; i++) {
                    boolean authorFound = false;
                    final Abstract value = values.get(i);
                    // For example, the text "bio" keeps an abstract named "Biology", or one with
                    // an author named "Biondi".
                    final String name = value.name.toString().toLowerCase();
                    final String description = value.description.toString().toLowerCase();

                    if (value.authors != null) {
                        for (Author author : value.authors) {
                            if(author.name.toLowerCase().contains(prefixString)) {
                                authorFound = true;
                                break;
                            }
                        }
                    }

                    if (name.contains(prefixString) || description.contains(prefixString) || authorFound) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressLint("NewApi")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Keeps abstracts pointing at the shown result, while mOriginalValues stays the source
            // for the next pass.
            abstracts = (List<Abstract>) results.values;
            notifyDataSetInvalidated();

            clear();
            // ArrayAdapter.addAll needs API 11, hence the per-item loop for older devices.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                addAll(abstracts);
            } else {
                for (Abstract abstr : abstracts) {
                    add(abstr);
                }
            }
            notifyDataSetChanged();
        }
    }
}

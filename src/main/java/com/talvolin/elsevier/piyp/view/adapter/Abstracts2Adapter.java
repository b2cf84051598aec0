/*
 * Shows abstracts as a sectioned list. Each addSection call wraps one list of abstracts in an
 * inner ArrayAdapter and registers it with the BaseSectionedAdapter base under a caption header,
 * which is hidden while that section has no rows. The base sends header positions to getHeaderView
 * and row positions to the inner adapter's getView, which binds the name, the thumbnail and the
 * joined author names. Each inner adapter has its own filter that narrows its abstracts by a
 * case-insensitive match on name, description or author. After publishing a result, the filter
 * tells the outer sectioned adapter to refresh, so the section sizes are counted again.
 */
package com.talvolin.elsevier.piyp.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvolin.elsevier.piyp.R;
import com.talvolin.elsevier.piyp.api.ElsevierApiClient;
import com.talvolin.elsevier.piyp.model.pojo.Abstract;
import com.talvolin.elsevier.piyp.model.pojo.Author;
import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class Abstracts2Adapter extends BaseSectionedAdapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Layout inflated by createHeaderView for every header; it must contain a TextView with id
     * txt_month_name.
     */
    private int headerResourceId = 0;
    private int contentResourceId = 0;

    /**
     * @param context           The activity
     * @param headerResourceId  The header resource identifier
     * @param contentResourceId The content resource identifier
     */
    public Abstracts2Adapter(Context context, int headerResourceId,
                             int contentResourceId) {
        super();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.context = context;
        this.headerResourceId = headerResourceId;
        this.contentResourceId = contentResourceId;
    }

    /**
     * Adds a section.
     *
     * @param categoryHeader               the header text
     * @param abstracts the collection list
     */
    public void addSection(String categoryHeader,
                           List<Abstract> abstracts) {
        // Each section gets its own sub-adapter, so filtering one section leaves the others as
        // they are; passing true hides the header while the sub-adapter is empty.
        AbstractSubAdapter adapter = new AbstractSubAdapter(abstracts);
        this.addSection(categoryHeader, adapter, true);
    }

    @Override
    protected View getHeaderView(String caption, int index, View convertView,
                                 ViewGroup parent) {
        // The base adapter gives every header view type 0, apart from the sub-adapters' types, so
        // a recycled convertView here was built by createHeaderView and carries a HeaderTag.
        if (convertView == null) {
            convertView = createHeaderView(parent);
        }

        HeaderTag tag = (HeaderTag) convertView.getTag();
        tag.txtCaption.setText(caption);

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Invalidates and then signals a change on the outer sectioned adapter, so the list rereads
     * counts and positions that depend on each section's size.
     */
    private void notifyDataChanged() {
        notifyDataSetInvalidated();
        notifyDataSetChanged();
    }

    public class CompensationTag {
        public String mCaption;
        TextView Title;
        TextView Duration;
        ImageView Thumbnail;
        String VideoUrl;

        public String getVideoUrl() {
            return this.VideoUrl;
        }

        public String getTitle() {
            return (String) this.Title.getText();
        }
    }

    class HeaderTag {
        TextView txtCaption;
    }

    private View createHeaderView(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent
                .getContext());
        View ret = layoutInflater.inflate(headerResourceId, parent,
                false);

        // The tag keeps the caption TextView, so getHeaderView can set text on a recycled header
        // without another lookup.
        HeaderTag tag = new HeaderTag();
        tag.txtCaption = (TextView) ret.findViewById(R.id.txt_month_name);
        ret.setTag(tag);
        return ret;
    }

    /**
     * Lists one section's abstracts; it uses the outer adapter's context and calls the outer
     * notifyDataChanged after filtering.
     */
    public class AbstractSubAdapter extends ArrayAdapter<Abstract> implements Filterable {

        private static final String TAG = "AbstractSubAdapter";
        private AQuery aq;
        private List<Abstract> abstracts;

        /**
         * A copy of the full list, taken on the first filter pass; every later pass filters this
         * copy, so narrowing and then widening the text brings rows back.
         */
        private ArrayList<Abstract> mOriginalValues;
        private Filter mFilter;
        /**
         * Guards the copies of mOriginalValues, since performFiltering runs on a worker thread.
         */
        private Object mLock = new Object();

        public AbstractSubAdapter(List<Abstract> abstracts) {
            super(context, 0, abstracts);

            this.abstracts = abstracts;

            aq = new AQuery(context);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // AQuery reuses convertView where it can, or else inflates li_abstract; recycle then
            // points aq at this row, so the id lookups in bindView find this row's views.
            View view = aq.inflate(convertView, R.layout.li_abstract, parent);
            Abstract abs = getItem(position);

            bindView(aq.recycle(view), abs);

            return view;
        }

        public void bindView(AQuery aq, Abstract item, Boolean... flag) {
            aq.id(R.id.txt_abstract_name).text(item.name);

            // Loads the thumbnail for the abstract's id through AQuery, showing fallback_abstract
            // if the image cannot be loaded.
            aq.id(R.id.img_abstract_icon).image(ElsevierApiClient.single().getAbstractThumbUrl(item.id), true, true, 0, R.drawable.fallback_abstract, null, -1);

            // Authors are joined with ", ", for example "Smith, Jones". With a null or empty list,
            // the authors text is cleared.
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
            // Uses the abstract's own id as the row id, so ids follow the data rather than the
            // position.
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
            // Created once and kept, so repeated calls share one filter.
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

                // The snapshot is taken lazily, on the first pass, from whatever abstracts holds
                // at that time.
                if (mOriginalValues == null) {
                    synchronized (mLock) {
                        mOriginalValues = new ArrayList<Abstract>(abstracts);
                    }
                }

                // With no text, a fresh copy of the full list is returned, which restores all
                // rows.
                if (prefix == null || prefix.length() == 0) {
                    ArrayList<Abstract> list;
                    synchronized (mLock) {
                        list = new ArrayList<Abstract>(mOriginalValues);
                    }
                    results.values = list;
                    results.count = list.size();
                } else {
                    // Lowercased once; each name, description and author name is lowercased too,
                    // so "SMI" matches "Smith".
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
                        final String name = value.name.toString().toLowerCase();
                        final String description = value.description.toString().toLowerCase();

                        // The author loop stops at the first author whose name matches.
                        if (value.authors != null) {
                            for (Author author : value.authors) {
                                if (author.name.toLowerCase().contains(prefixString)) {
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
                // Runs on the UI thread and replaces this sub-adapter's rows with the filter
                // result.
                abstracts = (List<Abstract>) results.values;
                notifyDataSetInvalidated();

                clear();
                // addAll exists only from Honeycomb (API 11) on, so older devices add the items
                // one by one.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    addAll(abstracts);
                } else {
                    for (Abstract abstr : abstracts) {
                        add(abstr);
                    }
                }

                notifyDataSetChanged();

                // The outer adapter is told as well, since this section's row count, and whether
                // its header shows, may have changed.
                notifyDataChanged();
            }
        }

    }
}

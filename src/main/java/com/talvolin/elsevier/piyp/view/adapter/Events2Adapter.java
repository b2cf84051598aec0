/*
 * Lists events in captioned sections. Each addSection call pairs a caption with its own
 * EventSubAdapter over that section's events. getHeaderView supplies the caption rows from
 * headerResourceId and keeps the caption TextView in a HeaderTag stored as the view's tag.
 * Sub-adapter rows are inflated from li_event and show the event name plus "city - date range".
 * Each sub-adapter has its own filter, which matches the query against event names, cities,
 * abstract names and descriptions, and author names; publishing a result rewrites that section's
 * contents and then notifies this outer adapter.
 */
package com.talvolin.elsevier.piyp.view.adapter;

import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvolin.elsevier.piyp.R;
import com.talvolin.elsevier.piyp.model.pojo.Abstract;
import com.talvolin.elsevier.piyp.model.pojo.Author;
import com.talvolin.elsevier.piyp.model.pojo.Event;
import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;

/**
 * Adapter, which allows sectioned listing with section titles
 * modified to work with ListsView of Event's
 */

public class Events2Adapter extends BaseSectionedAdapter {

    // inflater instance
    private LayoutInflater inflater;

    private int headerResourceId = 0;
    private int contentResourceId = 0;
    private Context context;

    /**
     * Creates sectioned adapter
     */
    public Events2Adapter(Context context, int headerResourceId,
            int contentResourceId) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The context is kept for the sub-adapters, which build their ArrayAdapter and AQuery from
        // it.
        this.context = context;
        this.headerResourceId = headerResourceId;
        this.contentResourceId = contentResourceId;
    }

    /**
     * Adds new section and adapter.
     */
    public void addSection(String category, List<Event> events) {
        // Every section gets a new EventSubAdapter over the given list, so filtering one section
        // leaves the others untouched.
        this.addSection(category, new EventSubAdapter(events), true);
    }

    /**
     * A header row is reused when the list offers a convertView. Any view passed back must have
     * been made by createHeaderView, because its tag is cast to HeaderTag without a check.
     */
    @Override
    protected View getHeaderView(String caption, int index, View convertView,
            ViewGroup parent) {

        // In order to optimize the behavior, we recycle a header-view if
        // it is offered
        View view;
        if (convertView == null) {
            view = createHeaderView(parent);
        } else {
            view = convertView;
        }

        HeaderTag tag = (HeaderTag) view.getTag();
        tag.txtCaption.setText(caption);
        return view;

    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Invalidates and then reports a change on the outer adapter. The sub-adapter filter calls
     * this after rewriting a section, so the outer list redraws with that section's new contents.
     */
    private void notifyDataChanged() {
        notifyDataSetInvalidated();
        notifyDataSetChanged();
    }

    // Generates the view for the header, and sets up a
    // view-holder-object
    // (to be later filled with data)
    private View createHeaderView(ViewGroup parent) {
        // attachToRoot is false, so the parent's layout parameters apply but the list attaches the
        // row itself.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(headerResourceId, parent, false);

        HeaderTag tag = new HeaderTag();
        // The header layout must contain txt_month_name; otherwise the tag holds null and setText
        // in getHeaderView fails.
        tag.txtCaption = (TextView) view.findViewById(R.id.txt_month_name);

        view.setTag(tag);
        return view;
    }

    // view holder object, which will hold references
    // to the views for each header
    class HeaderTag {
        TextView txtCaption;
    }

    /**
     * As an inner class it reads the outer context and calls the outer notifyDataChanged when its
     * filter publishes.
     */
    public class EventSubAdapter extends ArrayAdapter<Event> implements
            Filterable {
        private static final String TAG = "EventSubAdapter";

        private List<Event> events;
        private Filter mFilter;
        private ArrayList<Event> mOriginalValues;
        private Object mLock = new Object();
        private AQuery aq;

        public EventSubAdapter(List<Event> events) {
            // Resource id 0 is passed because getView inflates rows itself. ArrayAdapter keeps the
            // given list as its storage, so clear and add in publishResults change that same list.
            super(Events2Adapter.this.context, 0, events);
            this.events = events;
            aq = new AQuery(Events2Adapter.this.context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // AQuery reuses convertView when it fits and otherwise inflates li_event.
            View view = aq.inflate(convertView, R.layout.li_event, parent);
            Event event = getItem(position);

            String eventDate = formatDate(getContext(), event.startDate,
                    event.endDate);
            // Example: an event in Leeds gives "Leeds - " followed by the formatted date range.
            String placeAndDate = new StringBuilder(event.city).append(" - ")
                    .append(eventDate).toString();

            aq.recycle(view).id(R.id.txt_event_name).text(event.name)
                    .id(R.id.txt_event_place_n_date).text(placeAndDate);
            return view;
        }

        @Override
        public long getItemId(int position) {
            // The event's own id is the row id, so an event keeps its id wherever filtering moves
            // it.
            return super.getItem(position).id;
        }

        public String formatDate(Context context, Date dateFrom, Date dateTo) {
            long startMillis = dateFrom.getTime();
            // The end date is a whole day of the event, but formatDateRange takes a midnight end as
            // exclusive, so the end is moved just past midnight to show that day.
            long endMillis = dateTo.getTime() + 1;

            // A new Formatter is needed on each call because formatDateRange appends into the one
            // it gets, and a shared one would pile up earlier ranges. The flags show the date and
            // year but no time.
            return DateUtils
                    .formatDateRange(context, new Formatter(), startMillis,
                            endMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR).toString();
        }

        public Filter getFilter() {
            // The filter is created on first request, and that one instance then serves every
            // query.
            if (mFilter == null) {
                mFilter = new EventsFilter();
            }
            return mFilter;
        }

        private class EventsFilter extends Filter {
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                // The snapshot is taken only on the first filter call. publishResults then
                // replaces events with the filtered list, so later queries must search this
                // copy to see every event.
                if (mOriginalValues == null) {
                    synchronized (mLock) {
                        mOriginalValues = new ArrayList<Event>(events);
                    }
                }

                // A null or empty query restores a copy of the full snapshot.
                if (prefix == null || prefix.length() == 0) {
                    ArrayList<Event> list;
                    synchronized (mLock) {
                        list = new ArrayList<Event>(mOriginalValues);
                    }
                    results.values = list;
                    results.count = list.size();
                } else {
                    // Matching is a case-insensitive substring search anywhere in the text, not
                    // only at the start.
                    String prefixString = prefix.toString().toLowerCase();

                    ArrayList<Event> values;
                    synchronized (mLock) {
                        values = new ArrayList<Event>(mOriginalValues);
                    }

                    final ArrayList<Event> newValues = new ArrayList<Event>();

                    // Checks run in this order: name or city, then each abstract's description or
                    // name, then that abstract's authors. The first hit adds the event and stops,
                    // so each event appears at most once. Example: the query "lee" adds an event
                    // in Leeds at the first test without looking at its abstracts.
                    for (Event ev : values) {
                        String name = ev.name.toLowerCase();
                        String city = ev.city.toLowerCase();
                        if (name.toLowerCase().contains(prefixString)
                                || city.toLowerCase().contains(prefixString)) {
                            newValues.add(ev);
                        } else if (ev.abstracts != null) {
                            boolean breakAgain = false;
                            for (Abstract ab : ev.abstracts) {
                                if (ab.description.toLowerCase().contains(prefixString)
                                        || ab.name.toLowerCase().contains(
                                                prefixString)) {
                                    newValues.add(ev);
                                    break;
                                } else if (ab.authors != null) {
                                    for (Author au : ab.authors) {
                                        if (au.name.toLowerCase().contains(
                                                prefixString)) {
                                            newValues.add(ev);
                                            // breakAgain carries an author hit out of the inner
                                            // loop so that the abstract loop stops too, which
                                            // keeps the event from being added a second time.
                                            breakAgain = true;
                                            break;
                                        }
                                    }
                                    if (breakAgain) {
                                        breakAgain = false;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    results.values = newValues;
                    results.count = newValues.size();
                }
                return results;
            }

            protected void publishResults(CharSequence constraint,
                    FilterResults results) {
                // events now points at the filtered list, not at the adapter's storage.
                events = (List<Event>) results.values;

                notifyDataSetInvalidated();
                // The storage is cleared before it is refilled, which is why the snapshot taken
                // above is needed. A null result leaves the section empty.
                clear();
                if (events != null) {
                    // addAll exists from Honeycomb on; older versions add one event at a time.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        addAll(events);
                    } else {
                        for (Event event : events)
                            add(event);
                    }

                }
                notifyDataSetChanged();
                // The sub-adapter notifies its own observers first, then those of the outer
                // adapter through notifyDataChanged.
                notifyDataChanged();
            }
        }

    };

    /**
     * Holder for a video row, with package-visible fields that are set directly. getTitle returns
     * the current text of Title as a String.
     */
    public class CompensationTag {
        public String getVideoUrl() {
            return VideoUrl;
        }

        public String getTitle() {
            return (String) Title.getText();
        }

        String VideoUrl;
        public String mCaption;

        TextView Title, Duration;
        ImageView Thumbnail;
    }
}

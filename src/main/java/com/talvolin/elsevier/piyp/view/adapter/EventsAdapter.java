/*
 * Shows a flat list of events, each row built from li_event with the event name and "city - date
 * range". The filter copies the full list on its first run and matches the lowercased query as a
 * substring of name or city. It publishes by replacing the adapter's contents with the matches.
 */
package com.talvolin.elsevier.piyp.view.adapter;

import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.talvolin.elsevier.piyp.R;
import com.talvolin.elsevier.piyp.model.pojo.Event;
import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;

public class EventsAdapter extends ArrayAdapter<Event> implements Filterable {

    private List<Event> events;
    private Filter mFilter;
    private ArrayList<Event> mOriginalValues;
    private Object mLock = new Object();
    private AQuery aq;

    public EventsAdapter(Context context, List<Event> events) {
        // Both resource ids are 0 because getView inflates rows itself.
        super(context, 0, 0, events);
        aq = new AQuery(context);
        this.events = events;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = aq.inflate(convertView, R.layout.li_event, parent);
        Event event = getItem(position);

        String eventDate = formatDate(getContext(), event.startDate,
                event.endDate);
        String placeAndDate = new StringBuilder(event.city).append(" - ")
                .append(eventDate).toString();

        aq.recycle(view).id(R.id.txt_event_name)
                .text(event.name).id(R.id.txt_event_place_n_date)
                .text(placeAndDate);
        return view;
    }

    @Override
    public long getItemId(int position) {
        // The event's id is the row id, so it stays stable across filtering.
        return super.getItem(position).id;
    }

    public String formatDate(Context context, Date dateFrom, Date dateTo) {
        long startMillis = dateFrom.getTime();
        // The end date counts as a day of the event; just past midnight keeps formatDateRange showing it.
        long endMillis = dateTo.getTime() + 1;

        // A new Formatter is needed on each call because formatDateRange appends into the one
        // passed. The flags show the date and year but no time.
        return DateUtils.formatDateRange(context, new Formatter(), startMillis,
                endMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR).toString();
    }

    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new EventsFilter();
        }
        return mFilter;
    }

    private class EventsFilter extends Filter {
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first filter run copies events before publishResults replaces the contents.
            // Later runs search that copy, so an earlier narrow query cannot hide events from a
            // wider one.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<Event>(events);
                }
            }

            // For a null or empty query the whole snapshot comes back.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<Event> list;
                synchronized (mLock) {
                    list = new ArrayList<Event>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<Event> values;
                synchronized (mLock) {
                    values = new ArrayList<Event>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<Event> newValues = new ArrayList<Event>();

                // Example: the query "par" keeps an event named "Paris Congress" or one held in
                // "Paris", since both sides are compared in lower case.
                for (int i = 0; i < count; i++) {
                    final Event value = values.get(i);
                    final String name = value.name.toString().toLowerCase();
                    final String city = value.city.toString().toLowerCase();

                    if (name.contains(prefixString)
                            || city.contains(prefixString)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        protected void publishResults(CharSequence constraint,
                FilterResults results) {
            // performFiltering sets values in both branches, so events is never null here.
            events = (List<Event>) results.values;
            notifyDataSetInvalidated();
            clear();
            // addAll exists from Honeycomb on; older devices add events one by one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                addAll(events);
            } else {
                for (Event ev : events)
                    add(ev);
            }
            notifyDataSetChanged();
        }
    }
}

/*
 * Holds an event with its dates and its abstracts, as Gson reads it from JSON, and supplies a
 * comparator for sorting events by start date.
 */
package com.talvolin.elsevier.piyp.model.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Event {
    public long id;
    public String name, description, city;
    @SerializedName("start_date")
    public Date startDate;
    @SerializedName("end_date")
    public Date endDate;

    public List<Abstract> abstracts;

    /**
     * Orders events by start date. Events whose start date is null sort first.
     */
    public static final Comparator<Event> STARTDATE_COMPARATOR = new Comparator<Event>() {
        @Override
        public int compare(Event lhs, Event rhs) {
            if (lhs.startDate == null || rhs.startDate == null) {
                // Each null date counts as 0 and each set date as 1, so a null before a set date
                // gives 0 - 1 = -1, and two nulls compare equal.
                return (lhs.startDate == null ? 0 : 1) - (rhs.startDate == null ? 0 : 1);
            }
            return lhs.startDate.compareTo(rhs.startDate);
        }
    };
}

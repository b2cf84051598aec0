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
     * Orders events by start date. An event whose start date is null sorts before the event it is
     * compared with.
     */
    public static final Comparator<Event> STARTDATE_COMPARATOR = new Comparator<Event>() {
        @Override
        public int compare(Event lhs, Event rhs) {
            return lhs.startDate == null ? -1 : lhs.startDate.compareTo(rhs.startDate);
        }
    };
}

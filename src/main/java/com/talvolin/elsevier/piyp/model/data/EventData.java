/*
 * Maps the event table to and from Event objects and defines the joined query that loads every
 * event with its abstracts and their authors. Dates are stored as epoch milliseconds:
 * toContentValues writes getTime() and fromCursor wraps the stored long back in a Date.
 */
package com.talvolin.elsevier.piyp.model.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.talvolin.elsevier.piyp.model.pojo.Event;

import java.util.Date;

public class EventData extends Event {

    public static final String TABLE = "event";

	public static final String CITY = "city";

	public static final String DATE_END = "date_end";

	public static final String DATE_START = "date_start";

	public static final String DESCRIPTION = "description";

	public static final String ID = "_id";

	public static final String NAME = "name";

    /**
     * The LEFT JOINs keep events with no abstracts and abstracts with no authors, leaving nulls in
     * the missing columns. Ordering by start date and then id keeps all rows of one event
     * together, which the row-grouping reader relies on.
     */
    public static final String QUERY_ALL_EVENTS_WITH_ABSTRACTS_AND_AUTHORS = "SELECT * FROM " + EventData.TABLE + " e " +
            " LEFT JOIN " + AbstractData.TABLE + " a " +
            " ON e." + EventData.ID + " = a." + AbstractData.EVENT_ID +
            " LEFT JOIN " + AuthorData.TABLE_AUTHOR_ABSTRACT + " aa " +
            " ON aa."+ AuthorAbstractData.ABSTRACT_ID + " = a." + AbstractData.ID +
            " LEFT JOIN " + AuthorData.TABLE + " au " +
            " ON au." + AuthorData.ID + " = aa." + AuthorAbstractData.AUTHOR_ID +
            " ORDER BY e." + DATE_START + ", e." + EventData.ID;

    public static final String[] PROJECTION_FULL = {
        ID,
        NAME,
		DESCRIPTION,
        DATE_START,
        DATE_END,
        CITY
    };

    /**
     * Always starts at column 0, so in a join the event table must come first; reads id, name,
     * description, start, end and city in that order.
     */
    public EventData fromCursor(Cursor c) {
        int i = 0;

        id = c.getLong(i++);
        name = c.getString(i++);
        description = c.getString(i++);
        startDate = new Date(c.getLong(i++));
        endDate = new Date(c.getLong(i++));
        city = c.getString(i++);

        return this;
    }

	/**
	 * Both dates must be set, since their millisecond values are stored.
	 */
	public static ContentValues toContentValues(Event event) {
		ContentValues values = new ContentValues();

		values.put(ID, event.id);
        values.put(NAME, event.name);
		values.put(DESCRIPTION, event.description);
		values.put(DATE_START, event.startDate.getTime());
        values.put(DATE_END, event.endDate.getTime());
        values.put(CITY, event.city);

		return values;
	}
}

/*
 * Maps the abstract table's columns to and from Abstract objects. fromCursor reads five
 * consecutive columns from a given start index, so it works both on this table alone at index 0
 * and inside a join where the abstract columns follow others. toContentValues writes the same five
 * fields by column name for inserts or replaces.
 */
package com.talvolin.elsevier.piyp.model.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.talvolin.elsevier.piyp.model.pojo.Abstract;

public class AbstractData extends Abstract {

    public static final String TABLE = "abstract";

	public static final String DESCRIPTION = "description";

	public static final String EVENT_ID = "event_id";

	public static final String ID = "_id";

	public static final String NAME = "name";

    /**
     * Bound with the event id as its single argument.
     */
    public static final String QUERY_BY_EVENT_ID = "SELECT * FROM " + TABLE +" WHERE " + EVENT_ID + " =? ;";

    public static final String QUERY_ABSTRACT_BY_ID = "SELECT * FROM " + TABLE +" WHERE " + ID + " = ?;";

    public static final String UPDATED = "updated";

    public static final String QUERY_ALL_ABSTRACTS = "SELECT * FROM " + TABLE;

    public static final String[] PROJECTION_FULL = {
        ID,
        EVENT_ID,
        NAME,
		DESCRIPTION,
        UPDATED
    };

    public AbstractData fromCursor(Cursor cursor) {
        return fromCursor(cursor, 0);
    }

	/**
	 * Reads id, event_id, name, description and updated in that order, so the cursor's columns
	 * must follow the same order from index onward.
	 */
	public AbstractData fromCursor(Cursor cursor, int index) {
		int i = index;

		id = cursor.getLong(i++);
        eventId = cursor.getLong(i++);
        name = cursor.getString(i++);
		description = cursor.getString(i++);
        updated = cursor.getString(i++);

		return this;
	}

	public static ContentValues toContentValues(Abstract abstr) {
		ContentValues values = new ContentValues();

		values.put(ID, abstr.id);
        values.put(EVENT_ID, abstr.eventId);
        values.put(NAME, abstr.name);
		values.put(DESCRIPTION, abstr.description);
        values.put(UPDATED, abstr.updated);

		return values;
	}
}

/*
 * Maps the author table to and from Author objects and holds queries that reach authors through
 * the author_abstract link table. fromCursor reads three consecutive columns from a start index,
 * so it also works on joined rows where the author columns follow others.
 */
package com.talvolin.elsevier.piyp.model.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.talvolin.elsevier.piyp.model.pojo.Author;

public class AuthorData extends Author {

    public static final String TABLE = "author";

    public static final String TABLE_AUTHOR_ABSTRACT = "author_abstract";

	public static final String ABSTRACT_ID = "abstract_id";

	public static final String AUTHOR_ID = "author_id";

    /**
     * Bound with an author id and then an abstract id; matches the link row for that pair, if any.
     */
    public static final String QUERY_AUTHOR_ABSTRACTS = "SELECT * FROM " + TABLE_AUTHOR_ABSTRACT +" WHERE " + AuthorAbstractData.AUTHOR_ID + " = ? and " + AuthorAbstractData.ABSTRACT_ID + " = ?;";

	public static final String EMAIL = "email";

	public static final String ID = "_id";

	public static final String NAME = "name";

	/**
	 * Author columns come first in each joined row, so fromCursor(cursor) at index 0 reads the
	 * author; the link columns follow.
	 */
	public static final String QUERY_BY_ABSTRACT_ID = "SELECT * FROM " + TABLE + " as d inner join " + TABLE_AUTHOR_ABSTRACT + " as a" +
            " on d." + ID + " = " + " a." + AuthorAbstractData.AUTHOR_ID +
            " where a." + AuthorAbstractData.ABSTRACT_ID + " = ?;";

    public static final String[] PROJECTION_FULL = {
        ID,
        NAME,
        EMAIL
    };

    public AuthorData fromCursor(Cursor cursor) {
        return fromCursor(cursor, 0);
    }

    /**
     * Reads id, name and email in that order, starting at index.
     */
    public AuthorData fromCursor(Cursor cursor, int index) {
        int i = index;

        id = cursor.getLong(i++);
        name = cursor.getString(i++);
        email = cursor.getString(i++);
        return this;
	}

	public static ContentValues toContentValues(Author author) {
		ContentValues values = new ContentValues();

		values.put(ID, author.id);
		values.put(NAME, author.name);
		values.put(EMAIL, author.email);

		return values;
	}
}

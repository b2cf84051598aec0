/*
 * Names the two columns of the author-to-abstract link table and builds the row linking one author
 * to one abstract.
 */
package com.talvolin.elsevier.piyp.model.data;

import android.content.ContentValues;

public class AuthorAbstractData {

	public static final String AUTHOR_ID = "author_id";

	public static final String ABSTRACT_ID = "abstract_id";

    public static final String[] PROJECTION_FULL = {
		AUTHOR_ID,
		ABSTRACT_ID
    };

	public static ContentValues toContentValues(long authorId, long abstractId) {
		ContentValues values = new ContentValues();

		values.put(AUTHOR_ID, authorId);
		values.put(ABSTRACT_ID, abstractId);

		return values;
	}
}

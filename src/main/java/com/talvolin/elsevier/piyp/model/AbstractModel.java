/*
 * Keeps a local SQLite copy of abstracts and their authors, filled from the API, and answers reads
 * from two in-memory maps rebuilt from that database. Each sync method writes in a transaction,
 * records a per-event timestamp through ContentVersionManager, then calls rebuildCache, which
 * reloads every abstract with its authors and refills both maps under the lock. The id and event
 * getters read only the maps, so they see new data only after a rebuild, while getAbstracts(Set)
 * queries the database directly. A static helper also turns hexadecimal codes into abstract ids.
 */
package com.talvolin.elsevier.piyp.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talvolin.commons.api.ApiException;
import com.talvolin.elsevier.piyp.ElsevierApplication;
import com.talvolin.elsevier.piyp.api.ElsevierApiClient;
import com.talvolin.elsevier.piyp.model.data.AbstractData;
import com.talvolin.elsevier.piyp.model.data.AuthorAbstractData;
import com.talvolin.elsevier.piyp.model.data.AuthorData;
import com.talvolin.elsevier.piyp.model.pojo.Abstract;
import com.talvolin.elsevier.piyp.model.pojo.Author;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AbstractModel {

	/**
	 * Returned by codeToAbstractId when a code cannot be turned into an id.
	 */
	public static final int ERROR_CODE = -1;
	private static final String CONTENT_TYPE = "abstract";
	private static final int ENCODE_CONSTANT = 2713;
	private static final String TAG = "AbstractModel";
	private static AbstractModel instance = new AbstractModel();

	public static AbstractModel single() {
		return instance;
	}

	/**
	 * EventId -> abstracts
	 */
	private Map<Long, ArrayList<Abstract>> cacheByEventId = new ConcurrentHashMap<Long, ArrayList<Abstract>>();
	/**
	 * AbstractId -> abstract
	 */
	private Map<Long, Abstract> cacheByAbstractId = new ConcurrentHashMap<Long, Abstract>();
	/**
	 * Guards both maps together so a reader never sees one map refilled while the other is still
	 * empty.
	 */
	private Object lock = new Object();
	
	private AbstractModel() {
	}

	public void sync() {

		// If the API call throws, this stays empty, the database is left as it was and the cache
		// is rebuilt from the existing rows.
		List<Abstract> abstracts = new ArrayList<Abstract>();

		try {
			abstracts = ElsevierApiClient.single().getAllAbstracts();
			// Writes every returned abstract and deletes all others, so the table ends up matching
			// the server's full list.
			updateAbstractsDb(abstracts);
			long timestamp = System.currentTimeMillis();
			for (Abstract abs : abstracts) {
				// One timestamp per event that has abstracts in the response; events absent from
				// it keep their old timestamp.
				ContentVersionManager.setContentTimestamp(CONTENT_TYPE + "/" + abs.eventId, timestamp);
			}
		} catch (ApiException e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
		// Runs even after an API failure, so the cache reflects whatever the database now holds.
		rebuildCache();
	}
	
	public void syncAbstract(long abstractId){
		try {
			// Only this abstract and its author links are replaced; unlike the full sync, nothing
			// else is deleted.
			Abstract abstr = ElsevierApiClient.single().getAbstract(abstractId);
			insertAbstract(abstr);
		} catch (ApiException e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
		rebuildCache();
	}
	
	public void sync(long eventId) {
		
		List<Abstract> abstracts;
		try {
			// A null list is allowed here: no abstract rows are written and no timestamp is set.
			abstracts = ElsevierApiClient.single().getEvent(eventId).abstracts;
			updateAbstractsDb(eventId, abstracts);
			long timestamp = System.currentTimeMillis();
			if (abstracts != null){
				for (Abstract abs : abstracts) {
					ContentVersionManager.setContentTimestamp(CONTENT_TYPE + "/" + abs.eventId, timestamp);
				}
			}
		} catch (ApiException e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
		rebuildCache();
		
		/** Refresh caches, in this order: ABSTRACT, EVENT **/
		EventModel.single().rebuildCache();
	}
	
	/**
	 * Returns 0 for an event that was never synced, as ContentVersionManager does for missing
	 * keys.
	 */
	public long getLastSyncTime(long eventId){
		return ContentVersionManager.getContentTimestamp(CONTENT_TYPE + "/" + eventId);
	}
	
	public List<Abstract> getAbstracts(long eventId) {
		 // A new list is returned so callers cannot change the cached one; an unknown event gives
		 // an empty list.
		 ArrayList<Abstract> result = new ArrayList<Abstract>();
		 synchronized (lock) {
			 ArrayList<Abstract> eventAbstracts = cacheByEventId.get(eventId);
			 if (eventAbstracts != null){
				 result.addAll(eventAbstracts);
			 }
		 return result;
		 }
	 }
	
	public Abstract getAbstract(long abstractId) {
		synchronized (lock) {
			// Null when the id is not in the cache.
			return cacheByAbstractId.get(abstractId);
		}
	}

	protected void updateAbstractsDb(List<Abstract> abstracts) {
		SQLiteDatabase db = ElsevierApplication.single().getDb();
		try {
			
			db.beginTransaction();
			
			List<Long> abstractIds = new ArrayList<Long>();

			for (Abstract abstr : abstracts) {
				// insertar abstract
				ContentValues values = AbstractData.toContentValues(abstr);
				db.replace(AbstractData.TABLE, null, values);
				// insert authors
				updateAuthorsDb(abstr.authors, abstr.id);

				abstractIds.add(abstr.id);
			}
			
			String sqlSet = SqlHelper.toSqlSet(abstractIds);
			// Removes every stored abstract missing from this response, whatever its event.
			db.execSQL("DELETE FROM abstract WHERE _id NOT IN " + sqlSet);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
	}
	
	protected void updateAbstractsDb(long eventId, List<Abstract> abstracts) {
		SQLiteDatabase db = ElsevierApplication.single().getDb();
		try {
			
			db.beginTransaction();
			
			List<Long> abstractIds = new ArrayList<Long>();

			if (abstracts != null) {
				for (Abstract abstr : abstracts) {
					// Stamps each abstract with the requested event, so the scoped delete below
					// and the cache grouping use that id whatever the server sent.
					abstr.eventId = eventId;
					// insertar abstract
					ContentValues values = AbstractData.toContentValues(abstr);
					db.replace(AbstractData.TABLE, null, values);
					// insert authors
					updateAuthorsDb(abstr.authors, abstr.id);
					abstractIds.add(abstr.id);
				}
			}
			
			String sqlSet = SqlHelper.toSqlSet(abstractIds);
			// Only this event's rows are pruned; abstracts of other events stay.
			db.execSQL("DELETE FROM abstract WHERE event_id = " + eventId + " AND _id"
					+ " NOT IN " + sqlSet);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
	}
	
	protected void insertAbstract(Abstract abstr) {
		SQLiteDatabase db = ElsevierApplication.single().getDb();
		try {
			
			db.beginTransaction();
			
			// insertar abstract
			ContentValues values = AbstractData.toContentValues(abstr);
			db.replace(AbstractData.TABLE, null, values);
			// insert authors
			updateAuthorsDb(abstr.authors, abstr.id);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	protected void updateAuthorsDb(List<Author> authors, long abstractId) {
		// Opens no transaction of its own and runs inside the caller's. Links are deleted first so
		// the inserts leave exactly the given authors; author rows themselves are replaced, never
		// removed.
		SQLiteDatabase db = ElsevierApplication.single().getDb();
		// borrar relaciones existentes entre authors y abstract
		db.delete(AuthorData.TABLE_AUTHOR_ABSTRACT, "abstract_id = " + abstractId, null);

		for (Author author : authors) {
			// insert or update author
			ContentValues values = AuthorData.toContentValues(author);
			db.replace(AuthorData.TABLE, null, values);
			// insertar relacion de author - abstract
			values = AuthorAbstractData.toContentValues(author.id, abstractId);
			db.insert(AuthorData.TABLE_AUTHOR_ABSTRACT, null, values);
		}
	}

	protected List<Abstract> selectAllAbstracts() {
		SQLiteDatabase db = ElsevierApplication.single().getDb();
		Cursor cursor = db.rawQuery(AbstractData.QUERY_ALL_ABSTRACTS, null);
		return parseAbstractsFromCursor(cursor);
	}
	
	protected List<Abstract> selectAbstracts(long eventId) {
		SQLiteDatabase db = ElsevierApplication.single().getDb();
		Cursor cursor = db.rawQuery(AbstractData.QUERY_BY_EVENT_ID, new String[] { String.valueOf(eventId) });
		return parseAbstractsFromCursor(cursor);
	}

	protected Abstract selectAbstractById(long abstractId) {
		Abstract result = null;
			SQLiteDatabase db = ElsevierApplication.single().getDb();
			Cursor cursor = db.rawQuery(AbstractData.QUERY_ABSTRACT_BY_ID, new String[]{ String.valueOf(abstractId)});
			// Null when no row matches; otherwise the authors are loaded by a second query after
			// the cursor is closed.
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				result = new AbstractData().fromCursor(cursor);
			}
			cursor.close();
		if (result != null){
			result.authors = parseAuthorsOfAbstract(result);
		}
		return result;
	}

	protected List<Abstract> parseAbstractsFromCursor(Cursor cursor) {
		List<Abstract> result = new ArrayList<Abstract>();
		// Closes the cursor it is given, then runs one author query per abstract.
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			do {
				AbstractData abstr = new AbstractData().fromCursor(cursor);
				result.add(abstr);
			} while (cursor.moveToNext());
		}
		cursor.close();

		for (Abstract abstr : result) {
			abstr.authors = parseAuthorsOfAbstract(abstr);
		}
	
		return result;
	}

	public List<Abstract> getAbstracts(Set<Long> abstractIds) {
		List<Abstract> list;
		// An empty set is answered without a query, because createStringFromSet needs at least one
		// id.
		if (abstractIds.isEmpty()){
			list = new ArrayList<Abstract>();
		} else {
			SQLiteDatabase db = ElsevierApplication.single().getDb();

			String query = createQueryForAbstractsByIds(abstractIds);

			Cursor cursor = db.rawQuery(query, null);

			list = parseAbstractsFromCursor(cursor);
		}
		return list;
	}
	
	private String createQueryForAbstractsByIds(Set<Long> abstractIds) {
		return "SELECT * FROM abstract WHERE _id IN (" + createStringFromSet(abstractIds) + ");";
	}

	private String createStringFromSet(Set<Long> abstractIds) {
		StringBuilder stringBuilder = new StringBuilder();
		for (Long id : abstractIds) {
			stringBuilder.append(String.valueOf(id));
			stringBuilder.append(", ");
		}
		// eliminar último separador
		stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
		return stringBuilder.toString();
	}

	private static ArrayList<Author> parseAuthorsOfAbstract(Abstract abstr) {
		SQLiteDatabase db = ElsevierApplication.single().getDb();
		ArrayList<Author> result = new ArrayList<Author>();
		Cursor cursor = db.rawQuery(AuthorData.QUERY_BY_ABSTRACT_ID,
				new String[] { String.valueOf(abstr.id) });
		// Also resets abstr.authors to an empty list; callers then assign the returned list over
		// it.
		abstr.authors = new ArrayList<Author>();
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			do {
				AuthorData author = new AuthorData().fromCursor(cursor);
				result.add(author);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	/** UTILS ***/

	public static long codeToAbstractId(String code) {
		long abstractId = ERROR_CODE;
		Double result = new Double(0);
		try {
			// The code is read as hexadecimal; a non-hex string or a value too large for an int
			// returns ERROR_CODE.
			int precode = Integer.parseInt(code, 16);
			result = new Double(precode);
		} catch (NumberFormatException e) {
			return abstractId;
		}
		result = result / ENCODE_CONSTANT;
		// Example: "1532" parses to 5426, which is 2 × ENCODE_CONSTANT, so the id is 2; "1533"
		// gives 5427, not a whole multiple, so ERROR_CODE is returned.
		if (result % 1 == 0) {
			abstractId = result.longValue();
		}
		return abstractId;
	}
	
	private void rebuildCache() {
		// The database is read outside the lock, so readers wait only while the maps are refilled.
		List<Abstract> abstracts = selectAllAbstracts();
		synchronized (lock) {
			cacheByEventId.clear();
			cacheByAbstractId.clear();
			for (Abstract abs : abstracts) {
				ArrayList<Abstract> eventAbstracts = cacheByEventId.get(abs.eventId);
				if (eventAbstracts == null){
					eventAbstracts = new ArrayList<Abstract>();
					cacheByEventId.put(abs.eventId, eventAbstracts);
				}
				cacheByAbstractId.put(abs.id, abs);
				eventAbstracts.add(abs);
			}
		}
	}
}

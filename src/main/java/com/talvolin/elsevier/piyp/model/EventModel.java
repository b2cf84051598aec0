/*
 * Holds the app's event list in memory and keeps it in step with a local SQLite store fed from the
 * remote API. sync fetches every event, replaces the event table inside one transaction, records
 * the sync time, then reloads the cache from a joined query that also builds each event's
 * abstracts and their authors. The instance readers all work on a copy of the cache, so they see
 * only what the last rebuildCache loaded, and an empty list before the first load. Past and
 * current lists split events on midnight of the local day.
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
import com.talvolin.elsevier.piyp.model.data.AuthorData;
import com.talvolin.elsevier.piyp.model.data.EventData;
import com.talvolin.elsevier.piyp.model.pojo.Abstract;
import com.talvolin.elsevier.piyp.model.pojo.Author;
import com.talvolin.elsevier.piyp.model.pojo.Event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class EventModel {
	private static final String TAG = "EventModel";
	private static final String CONTENT_TYPE = "event";
	/**
	 * Created eagerly when the class loads; single() always returns this one instance.
	 */
	private static EventModel instance = new EventModel();
	/**
	 * Replaced as a whole by rebuildCache rather than edited in place, so a copy taken earlier by
	 * getEvents is not changed by a later sync.
	 */
	private List<Event> cache = new ArrayList<Event>();

	public static EventModel single() {
		return instance;
	}

	/**
	 * Keys come out in ascending date order because a TreeMap is used; events sharing an equal
	 * start Date land in one list, in input order.
	 */
	public static Map<Date, List<Event>> groupByStartDate(List<Event> events) {
		SortedMap<Date, List<Event>> result = new TreeMap<Date, List<Event>>();
		for (Event e : events) {
			if (!result.containsKey(e.startDate)) {
				result.put(e.startDate, new ArrayList<Event>());
			}
			List<Event> startDateEvents = result.get(e.startDate);
			startDateEvents.add(e);
		}
		return result;
	}

	private EventModel() {
	}

	/**
	 * On an ApiException the database and the sync timestamp are left as they were, but the cache
	 * is still rebuilt from whatever the database holds.
	 */
	public void sync() {
		try {
			List<Event> events = ElsevierApiClient.single().getAllEvents();
			updateEventsDb(events);
			ContentVersionManager.setContentTimestamp(CONTENT_TYPE, System.currentTimeMillis());
		} catch (ApiException e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
		rebuildCache();
	}

	public long getLastSyncTime() {
		return ContentVersionManager.getContentTimestamp(CONTENT_TYPE);
	}

	public List<Event> getEvents() {
		// Shallow copy: callers may reorder or trim the list freely, but the Event objects are the
		// cached ones.
		return new ArrayList<Event>(cache);
	}

	/**
	 * Linear scan of the cached events; returns null when no event has that id.
	 */
	public Event getEvent(long eventId) {
		List<Event> events = getEvents();
		Event ret = null;
		for (Event e : events) {
			if (e.id == eventId) {
				ret = e;
				break;
			}
		}
		return ret;
	}

	public List<Event> getPastEvents() {
		List<Event> pastEvents = new ArrayList<Event>();
		List<Event> events = getEvents();
		Date today = today();
		for (Event e : events) {
			// An event is past only if it ended before midnight today: with an end of today 00:00,
			// today.after(endDate) is false, so it counts as current.
			if (today.after(e.endDate)) {
				pastEvents.add(e);
			}
		}
		return pastEvents;
	}

	public List<Event> getCurrentEvents() {
		List<Event> currentEvents = new ArrayList<Event>();
		List<Event> events = getEvents();
		Date today = today();
		for (Event e : events) {
			// The exact complement of the past-events test, so every cached event lands in one of
			// the two lists.
			if (!today.after(e.endDate)) {
				currentEvents.add(e);
			}
		}
		return currentEvents;
	}

	/**
	 * Midnight at the start of the current day in the device's default time zone.
	 */
	public static Date today() {
		Calendar date = new GregorianCalendar();
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);
		return date.getTime();
	}


	// db

	public void rebuildCache() {
		cache = selectEvents();
	}

	/**
	 * All writes share one transaction, so a failure part-way leaves the event table as it was.
	 */
	protected void updateEventsDb(List<Event> events) {
		SQLiteDatabase db = ElsevierApplication.single().getDb();

		try {
			db.beginTransaction();

			List<Long> eventIds = new ArrayList<Long>();

			// insert/update events
			// keep cache of inserted/updated ids
			if (events != null) {
				for (Event event : events) {
					ContentValues values = EventData.toContentValues(event);
					// replace inserts the row or overwrites the one with the same primary key, so
					// re-synced events are updated in place.
					db.replace(EventData.TABLE, null, values);
					eventIds.add(event.id);
				}
			}

			// Event rows whose ids were not in this sync are dropped; with no events the set is
			// "()", which SQLite accepts, so every event row is deleted.
			String sqlSet = SqlHelper.toSqlSet(eventIds);
			db.execSQL("DELETE FROM " + EventData.TABLE + " WHERE " + EventData.ID + " NOT IN " + sqlSet);

			// Without this flag endTransaction rolls every change back.
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Turns the flat LEFT JOIN result into events holding their abstracts, each holding its
	 * authors. Rows of one event arrive together, so an id that differs from the previous row's
	 * marks a new event, abstract or author.
	 */
	protected List<Event> selectEvents() {
		List<Event> result = new ArrayList<Event>();

		SQLiteDatabase db = ElsevierApplication.single().getDb();
		Cursor cursor = db.rawQuery(EventData.QUERY_ALL_EVENTS_WITH_ABSTRACTS_AND_AUTHORS, null);

		// An empty result returns an empty list.
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			long prevEventId = -1;
			long prevAbstractId = -1;
			long prevAuthorId = -1;
			List<Abstract> abstracts = new ArrayList<Abstract>();
			List<Author> authors = new ArrayList<Author>();
			do {
				EventData event = new EventData().fromCursor(cursor);
				// These offsets rely on SELECT * listing event, abstract, author_abstract and then
				// author columns in join order; changing any of those tables' columns shifts them.
				AbstractData abst = new AbstractData().fromCursor(cursor, 6); // we start after the event fields
				AuthorData author = new AuthorData().fromCursor(cursor, 6 + 9); // we start after the event, abstract and author_abstract fields

				// Each new event gets a fresh abstract list; later rows of the same event append
				// to it, and their own EventData objects are dropped.
				if (event.id != prevEventId) {
					abstracts = new ArrayList<Abstract>();
					result.add(event);
					event.abstracts = abstracts;
				}
				// A LEFT JOIN row without an abstract (or author) keeps the event but adds nothing.
				if (abst.id != prevAbstractId && !cursor.isNull(6)) {
					authors = new ArrayList<Author>();
					abstracts.add(abst);
					abst.authors = authors;
				}
				// A new abstract starts its own author list, even with the previous row's author.
				if ((author.id != prevAuthorId || abst.id != prevAbstractId) && !cursor.isNull(6 + 9)) {
					authors.add(author);
				}

				// Remember this row's ids so the next row can tell whether it continues the same
				// event, abstract or author.
				prevEventId = event.id;
				prevAbstractId = abst.id;
				prevAuthorId = author.id;

			} while (cursor.moveToNext());
		}

		cursor.close();

		return result;
	}
}

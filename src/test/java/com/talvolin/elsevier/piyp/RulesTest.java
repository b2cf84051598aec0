/*
 * Unit checks of smaller pieces, each built directly. They cover the position and view-type
 * arithmetic of the sectioned adapters, the start-date comparator for events, and the favourite
 * reasons and scan dates in UserPreferences. The Downloader is checked against a local redirecting
 * HTTP server and the stub API.
 */
package com.talvolin.elsevier.piyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sun.net.httpserver.HttpServer;
import com.talvolin.app.Downloader;
import com.talvolin.elsevier.piyp.model.UserPreferences;
import com.talvolin.elsevier.piyp.model.pojo.Event;
import com.talvolin.elsevier.piyp.view.adapter.BaseSectionedAdapter;
import com.talvolin.elsevier.piyp.view.adapter.BaseSectionedCursorAdapter;
import com.talvolin.elsevier.piyp.view.adapter.SectionedAdapter;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RulesTest extends AppTest {

    @Test
    public void sectionedAdapterCountsHeadersTypesAndPositions() {
        // Sections A (3 items), an empty one and B (2 items) make 1+3+1+2 = 7 positions, so the
        // empty section adds no rows. Position 0 is A's header, 1 to 3 are a1 to a3, 4 is B's
        // header, and 5 and 6 are b1 and b2.
        SectionedAdapter adapter = new SectionedAdapter(app());
        adapter.addSection("A", new ArrayAdapter<>(app(), 0, List.of("a1", "a2", "a3")));
        adapter.addSection("Empty", new ArrayAdapter<>(app(), 0, List.<String>of()), true);
        adapter.addSection("B", new ArrayAdapter<String>(app(), 0, List.of("b1", "b2")) {
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return getItem(position).equals("b2") ? 1 : 0;
            }
        });
        assertEquals(7, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof BaseSectionedAdapter.Section);
        assertEquals("a3", adapter.getItem(3));
        assertTrue(adapter.getItem(4) instanceof BaseSectionedAdapter.Section);
        assertEquals("b1", adapter.getItem(5));
        assertNull(adapter.getItem(7));
        // View types number 5: 1 for headers, plus 1 each for A and the empty section, plus B's 2.
        // Headers are type 0, A's items 1, and B's types start at 3, so b1 is 3 and b2 is 4. Past
        // the end, the type is -1 and the item is null.
        assertEquals(5, adapter.getViewTypeCount());
        assertEquals(0, adapter.getItemViewType(4));
        assertEquals(1, adapter.getItemViewType(1));
        assertEquals(3, adapter.getItemViewType(5));
        assertEquals(4, adapter.getItemViewType(6));
        assertEquals(-1, adapter.getItemViewType(7));
        assertFalse(adapter.isEnabled(0));
        assertTrue(adapter.isEnabled(6));
        // The item id comes from the section's own adapter. ArrayAdapter uses the position inside
        // the section, so b2 gives 1.
        assertEquals(1, adapter.getItemId(6));
    }

    @Test
    public void sectionedCursorAdapterHeadsEachRunAndFollowsItsCursor() {
        BaseSectionedCursorAdapter adapter = new BaseSectionedCursorAdapter(app(), days("A", "B", "A", "B"), "day") {
            @Override
            protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
                return null;
            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return null;
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
            }
        };
        // Each of A, B, A, B differs from the row before, so every row starts a run and gets a
        // header. That gives 4 headers and 4 rows, 8 in all, with headers at 0, 2, 4 and 6.
        assertEquals(8, adapter.getCount());
        assertEquals(0, adapter.getItemViewType(6));
        assertEquals(1, adapter.getItemViewType(5));
        // Position 5 is the third cursor row, whose _id is 3. For position 7, the returned cursor
        // sits on row 4, whose day is B.
        assertEquals(3, adapter.getItemId(5));
        assertEquals("B", ((Cursor) adapter.getItem(7)).getString(1));
        assertEquals(4, adapter.getItemId(7));

        // After a swap, counts and ids come from the new cursor, so a single day gives a header
        // plus one row with _id 1.
        adapter.swapCursor(days("C"));
        assertEquals(2, adapter.getCount());
        assertEquals(1, adapter.getItemId(1));
    }

    private static Cursor days(String... days) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "day"});
        for (String day : days) {
            // Ids are the row count plus 1, so rows get _id 1, 2, 3 and so on in order.
            cursor.addRow(new Object[] {cursor.getCount() + 1, day});
        }
        return cursor;
    }

    @Test
    public void eventsWithoutStartDateSortFirst() {
        Event dated = new Event();
        dated.startDate = new Date(0);
        // Two events without a start date compare equal. An undated event sorts before a dated
        // one, even one dated at time 0.
        assertEquals(0, Event.STARTDATE_COMPARATOR.compare(new Event(), new Event()));
        assertEquals(1, Event.STARTDATE_COMPARATOR.compare(dated, new Event()));
        assertEquals(-1, Event.STARTDATE_COMPARATOR.compare(new Event(), dated));
    }

    @Test
    public void favouriteReasonsAndScanDates() {
        UserPreferences prefs = UserPreferences.single();
        // A SCAN favourite stores today's date. Re-adding the same id as LIKE switches the reason
        // and clears that date.
        prefs.addAbstractToFavorites(7, UserPreferences.Reason.SCAN);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), prefs.getAbstractScanDate(7));
        prefs.addAbstractToFavorites(7, UserPreferences.Reason.LIKE);
        assertEquals(UserPreferences.Reason.LIKE, prefs.isAbstractFavorite(7));
        assertNull(prefs.getAbstractScanDate(7));
        prefs.addAbstractToFavorites(8, UserPreferences.Reason.SCAN);
        assertEquals(Map.of(7L, UserPreferences.Reason.LIKE, 8L, UserPreferences.Reason.SCAN), prefs.getFavoriteAbstracts());
        // Removing a favourite clears both its reason and its scan date.
        prefs.removeAbstractFromFavorites(8);
        assertNull(prefs.isAbstractFavorite(8));
        assertNull(prefs.getAbstractScanDate(8));
    }

    @Test
    public void downloaderFollowsOnlyAllowedRedirectsAndFailsOnErrors() throws Exception {
        String poster = server.apiUrl() + "/abstracts/101/file/";
        // Port 0 lets the system pick a free port. Every request gets a 302 to the stub API's file
        // for abstract 101.
        HttpServer redirect = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        redirect.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Location", poster);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        redirect.start();
        String from = "http://127.0.0.1:" + redirect.getAddress().getPort() + "/poster";
        File target = File.createTempFile("poster", ".pdf");
        // One-element slots let the callbacks record values, because anonymous classes and lambdas
        // can only capture effectively final locals.
        final String[] seen = new String[2];
        final long[] last = new long[2];
        try {
            Downloader allowed = new Downloader(from, target.getPath());
            allowed.setRequestController(new Downloader.RequestController() {
                public void onPrepareHeaders(Map<String, String> headers) {
                }

                // The controller approves the redirect and records both URLs, so the test can
                // check that the from and to values were passed as expected.
                public boolean allowRedirect(String fromUrl, String toUrl, int statusCode) {
                    seen[0] = fromUrl;
                    seen[1] = toUrl;
                    return true;
                }
            });
            allowed.download((bytes, total) -> {
                last[0] = bytes;
                last[1] = total;
            });
            assertEquals(from, seen[0]);
            assertEquals(poster, seen[1]);
            assertTrue(new String(Files.readAllBytes(target.toPath())).startsWith("%PDF"));
            // The last progress call must report the full file length as both bytes read and
            // total.
            assertEquals(target.length(), last[0]);
            assertEquals(target.length(), last[1]);

            try {
                // Without a request controller, the same redirect must fail with an IOException.
                new Downloader(from, target.getPath()).download((bytes, total) -> { });
                fail("redirect without a controller");
            } catch (IOException expected) {
            }
            try {
                // Abstract 102 has no poster on the stub server, so the download must throw an
                // IOException.
                new Downloader(server.apiUrl() + "/abstracts/102/file/", target.getPath()).download((bytes, total) -> { });
                fail("missing poster");
            } catch (IOException expected) {
            }
        } finally {
            // The local server is stopped and the temp file deleted, even when an assertion fails.
            redirect.stop(0);
            target.delete();
        }
    }
}

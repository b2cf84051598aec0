/*
 * Drives the events screen of HomeActivity under Robolectric and checks what it lists and how it
 * reacts: date sections split into current and past sub-tabs, search, refresh, opening an event's
 * abstracts and going back. Each test first edits server.data, the stub server's JSON held by the
 * test base, and then launches the activity, so the screen loads that data. Some tests edit the
 * data after launch, so only a refresh can show the change. The static helpers find the inner list
 * of a pull-to-refresh view, type into a search box, click an event row by name and find an
 * adapter position by item id.
 */
package com.talvolin.elsevier.piyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvolin.elsevier.piyp.control.EventAbstractsFragment;
import com.talvolin.elsevier.piyp.control.EventsFragment;
import com.talvolin.elsevier.piyp.control.HomeActivity;
import com.talvolin.elsevier.piyp.model.AbstractModel;
import com.talvolin.elsevier.piyp.model.pojo.Event;
import com.talvolin.elsevier.piyp.view.adapter.AbstractsAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubapi.AppHarness;

public class EventsTest extends AppTest {

    /**
     * PullToRefreshListView wraps a plain ListView, and getRefreshableView returns that inner
     * list, whose adapter holds the rows.
     */
    private static ListView list(View root, int id) {
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    private static void search(View root, String text) {
        ((EditText) root.findViewById(R.id.search_box)).setText(text);
        // waitFor gets a condition that holds at once, so this call only matters for whatever
        // waitFor does before it checks the condition. Reads after it see the filtered list.
        AppHarness.waitFor(() -> true);
    }

    /**
     * Clicks the first Event row whose name equals name exactly. Rows that are not Event items,
     * such as section headers, are skipped. If no row matches, an AssertionError names the event,
     * so the test fails with that message and nothing is clicked.
     */
    private static void clickEvent(HomeActivity home, String name) {
        ListView lv = list(home.findViewById(R.id.container), R.id.list_events);
        ListAdapter adapter = lv.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Event && ((Event) adapter.getItem(i)).name.equals(name)) {
                lv.performItemClick(null, i, adapter.getItemId(i));
                AppHarness.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static int position(ListView lv, long id) {
        int i = 0;
        // Scans forward from 0 until the item id matches. The caller must pass an id that is
        // listed, because the loop has no end check.
        while (lv.getAdapter().getItemId(i) != id) {
            i++;
        }
        return i;
    }

    private EventAbstractsFragment abstractsScreen(HomeActivity home) {
        // Returns null when no fragment sits in the container, so tests can assert that the
        // abstracts screen is absent.
        return (EventAbstractsFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void currentEventsBySectionsAndPastSubTabRemembered() {
        HomeActivity home = home(new Intent()).get();
        List<String> texts = texts(home);
        // The rows that follow a date header belong to that date. The event name comes first, then
        // a subtitle that starts with city and date, then the next event of the same day.
        int header = texts.indexOf("January 10, 2026");
        assertEquals("Cell Biology Congress", texts.get(header + 1));
        assertTrue(texts.get(header + 2).startsWith("Lyon - January 10, 2026"));
        assertEquals("Materials Science Forum", texts.get(header + 3));
        assertTrue(texts.contains("March 01, 2027"));
        // Neuroscience Workshop is a past event, so it stays off the current sub-tab.
        assertFalse(texts.contains("Neuroscience Workshop"));

        home.findViewById(R.id.rb_past_events).performClick();
        texts = texts(home);
        assertTrue(texts.contains("May 01, 2020"));
        assertTrue(texts.contains("Neuroscience Workshop"));
        // A date range is written with thin spaces (U+2009) around an en dash (U+2013), for
        // example May 1 – 3, 2020.
        assertEquals("Graz - May 1\u2009\u2013\u20093, 2020", texts.get(texts.indexOf("Neuroscience Workshop") + 1));
        assertFalse(texts.contains("Cell Biology Congress"));

        // A second HomeActivity opens on the past sub-tab again, so the chosen sub-tab outlives
        // the activity.
        HomeActivity again = home(new Intent()).get();
        assertTrue(texts(again).contains("Neuroscience Workshop"));
    }

    @Test
    public void subTabsHiddenWithoutPastEventsAndEmptyPanelWithoutEvents() {
        JsonArray events = server.data.getAsJsonArray("events");
        // With index 3 removed, no past event is left. That is why the sub-tab group is expected
        // to be GONE and the current events still show.
        events.remove(3);
        HomeActivity home = home(new Intent()).get();
        assertEquals(View.GONE, home.findViewById(R.id.rg_event_type).getVisibility());
        assertTrue(texts(home).contains("Cell Biology Congress"));

        // An empty events array must swap the list for the empty panel and its "No events" text.
        server.data.add("events", new JsonArray());
        home = home(new Intent()).get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.pnl_empty_events).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.list_events).getVisibility());
        assertTrue(texts(home).contains("No events"));
    }

    @Test
    public void searchMatchesNameCityAbstractAndAuthorIgnoringCase() {
        // Abstracts are synced first, so the search can match abstract text and author names as
        // well as event fields.
        AbstractModel.single().sync();
        HomeActivity home = home(new Intent()).get();
        View root = home.findViewById(R.id.container);
        // Upper-case input matched against a city checks that matching ignores case.
        search(root, "PORTO");
        List<String> texts = texts(home);
        assertTrue(texts.contains("Materials Science Forum"));
        assertFalse(texts.contains("Cell Biology Congress"));
        assertFalse(texts.contains("Ocean Data Symposium"));

        search(root, "ben ortiz");
        assertTrue(texts(home).contains("Cell Biology Congress"));
        assertFalse(texts(home).contains("Materials Science Forum"));
        search(root, "thin carbon");
        assertTrue(texts(home).contains("Materials Science Forum"));
        assertFalse(texts(home).contains("Cell Biology Congress"));

        // The image beside the search box clears the query, and every event comes back.
        root.findViewById(R.id.search_box_img).performClick();
        AppHarness.waitFor(() -> true);
        assertEquals("", ((EditText) root.findViewById(R.id.search_box)).getText().toString());
        assertTrue(texts(home).containsAll(List.of("Cell Biology Congress", "Materials Science Forum", "Ocean Data Symposium")));
    }

    @Test
    public void refreshByMenuAndByPullShowsTheServersList() {
        HomeActivity home = home(new Intent()).get();
        // The event is renamed on the server only after the screen has loaded, so the new name can
        // appear only through a refresh.
        JsonObject renamed = server.data.getAsJsonArray("events").get(0).getAsJsonObject();
        renamed.addProperty("name", "Cell Biology Congress 2026");
        shadowOf(home).clickMenuItem(R.id.menu_item_refresh);
        AppHarness.waitFor(() -> texts(home).contains("Cell Biology Congress 2026"));
        assertFalse(((android.widget.TextView) home.findViewById(R.id.pull_to_refresh_sub_text)).getText().toString().isEmpty());

        server.data.getAsJsonArray("events").remove(1);
        EventsFragment events = (EventsFragment) home.getSupportFragmentManager().findFragmentByTag(EventsFragment.fragmentTag);
        // onRefresh is called directly, as a pull gesture would call it.
        events.onRefresh((PullToRefreshListView) home.findViewById(R.id.list_events));
        AppHarness.waitFor(() -> !texts(home).contains("Materials Science Forum"));

        search(home.findViewById(R.id.container), "bergen");
        // After the removal above, index 1 is the Bergen event, which matches the active query.
        server.data.getAsJsonArray("events").get(1).getAsJsonObject().addProperty("name", "Ocean Data Days");
        events.onRefresh((PullToRefreshListView) home.findViewById(R.id.list_events));
        AppHarness.waitFor(() -> texts(home).contains("Ocean Data Days"));
        // A refresh keeps the query in the box and the filter on the list. The renamed Bergen
        // event shows, and the non-matching congress stays hidden.
        assertEquals("bergen", ((EditText) home.findViewById(R.id.search_box)).getText().toString());
        AppHarness.waitFor(() -> !texts(home).contains("Cell Biology Congress 2026"));
    }

    @Test
    public void eventOpensItsSyncedAbstractsAndBackReturns() {
        HomeActivity home = home(new Intent()).get();
        clickEvent(home, "Cell Biology Congress");
        AppHarness.waitFor(() -> texts(home).contains("Membrane transport in yeast"));
        View screen = abstractsScreen(home).getView();
        assertTrue(AppHarness.texts(screen).containsAll(List.of("Mitochondrial fission imaging", "Ana Lima, Ben Ortiz")));
        ListView lv = list(screen, R.id.list_abstracts);
        // Abstract 101 has authors and 102 has none. Building 102's row with 101's row as
        // convertView checks that a reused row drops the old authors.
        int withAuthors = position(lv, 101);
        View row = lv.getAdapter().getView(position(lv, 102), lv.getAdapter().getView(withAuthors, null, lv), lv);
        assertEquals("", ((TextView) row.findViewById(R.id.txt_abstract_authors)).getText().toString());
        row = lv.getAdapter().getView(withAuthors, row, lv);
        // Binding abstract 102 straight onto the row that last showed 101 must also leave the
        // authors text empty.
        AbstractsAdapter.bindView(new AQuery(row), AbstractModel.single().getAbstract(102));
        assertEquals("", ((TextView) row.findViewById(R.id.txt_abstract_authors)).getText().toString());

        // ORGANELLE matches only the mitochondrial abstract, which shows that search also covers
        // fields other than the title.
        search(screen, "ORGANELLE");
        assertTrue(AppHarness.texts(screen).contains("Mitochondrial fission imaging"));
        assertFalse(AppHarness.texts(screen).contains("Membrane transport in yeast"));

        home.onBackPressed();
        AppHarness.waitFor(() -> true);
        // Back pops the abstracts fragment, leaving the container empty and the events list on
        // show.
        assertEquals(null, home.getSupportFragmentManager().findFragmentById(R.id.container));
        assertTrue(texts(home).contains("Cell Biology Congress"));
    }

    @Test
    public void eventsSearchCarriesOverWhenItMatchesAbstracts() {
        AbstractModel.single().sync();
        HomeActivity home = home(new Intent()).get();
        // The events query is typed before the event is opened, so the abstracts screen receives
        // it.
        search(home.findViewById(R.id.container), "yeast");
        clickEvent(home, "Cell Biology Congress");
        // The fragment and its view are created asynchronously, so the test waits for both before
        // it reads the search box.
        AppHarness.waitFor(() -> abstractsScreen(home) != null && abstractsScreen(home).getView() != null);
        View screen = abstractsScreen(home).getView();
        AppHarness.waitFor(() -> "yeast".equals(((EditText) screen.findViewById(R.id.search_box)).getText().toString()));
        AppHarness.waitFor(() -> !AppHarness.texts(screen).contains("Mitochondrial fission imaging"));
        assertTrue(AppHarness.texts(screen).contains("Membrane transport in yeast"));
    }

    @Test
    public void eventWithoutAbstractsToastsAndGoesBack() {
        HomeActivity home = home(new Intent()).get();
        // Ocean Data Symposium has no abstracts. Opening it only shows a toast and leaves the
        // events list in place, with no abstracts fragment.
        clickEvent(home, "Ocean Data Symposium");
        AppHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This event has no posters any more.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, abstractsScreen(home));
        assertTrue(texts(home).contains("Cell Biology Congress"));
    }
}

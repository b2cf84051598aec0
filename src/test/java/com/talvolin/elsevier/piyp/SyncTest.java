/*
 * Checks how EventModel and AbstractModel fill their stores from the stub server, whose data each
 * test edits through server.data before syncing. The tests cover the background SyncService with
 * its wake lock and finish broadcast, folding abstracts and authors into events, and syncing one
 * event's abstracts. They also cover keeping stored data when the server fails, the split into
 * current and past events, and the RC4 stream.
 */
package com.talvolin.elsevier.piyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talvolin.android.encryption.RC4InputStream;
import com.talvolin.android.io.IOUtils;
import com.talvolin.elsevier.piyp.app.SyncService;
import com.talvolin.elsevier.piyp.model.AbstractModel;
import com.talvolin.elsevier.piyp.model.EventModel;
import com.talvolin.elsevier.piyp.model.pojo.Abstract;
import com.talvolin.elsevier.piyp.model.pojo.Event;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubapi.AppHarness;

public class SyncTest extends AppTest {

    /**
     * Keeps the events' order, so comparing these lists also checks how getEvents sorts.
     */
    private static List<String> names(List<Event> events) {
        List<String> names = new ArrayList<>();
        for (Event e : events) {
            names.add(e.name);
        }
        return names;
    }

    @Test
    public void syncServiceStoresEventsAndAllAbstractsThenBroadcasts() {
        SyncService.sync(app());
        // SyncService.sync only queues the service and takes a wake lock. The service is then
        // built from that queued intent and started with start id 1.
        Intent work = shadowOf(app()).getNextStartedService();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Robolectric.buildService(SyncService.class, work).create().startCommand(0, 1);
        // The sync finishes off the main thread, so the test idles the looper until the
        // SYNC_FINISHED broadcast. It then expects four events and abstract 401 to be stored, and
        // later the wake lock to be released.
        AppHarness.waitFor(() -> shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> "SYNC_FINISHED".equals(i.getAction())));
        assertEquals(4, EventModel.single().getEvents().size());
        assertEquals("Synaptic plasticity models", AbstractModel.single().getAbstract(401).name);
        AppHarness.waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void joinedRowsFoldIntoEventsAbstractsAndAuthors() {
        JsonArray materials = server.data.getAsJsonArray("events").get(1).getAsJsonObject().getAsJsonArray("abstracts");
        // The copy keeps its source's authors and only takes the new id 202, so two abstracts of
        // event 2 share one author; both must come back naming Chen Wu.
        JsonObject sameAuthor = materials.get(0).getAsJsonObject().deepCopy();
        sameAuthor.addProperty("id", 202);
        materials.add(sameAuthor);
        AbstractModel.single().sync();
        EventModel.single().sync();
        Event cell = EventModel.single().getEvent(1);
        assertEquals(2, cell.abstracts.size());
        assertEquals("Ben Ortiz", cell.abstracts.get(0).authors.get(1).name);
        assertEquals("ben.ortiz@lab.example", cell.abstracts.get(0).authors.get(1).email);
        // An abstract without author rows, and event 3 without abstracts, are expected to get
        // empty lists rather than null.
        assertTrue(cell.abstracts.get(1).authors.isEmpty());
        assertTrue(EventModel.single().getEvent(3).abstracts.isEmpty());
        List<Abstract> shared = EventModel.single().getEvent(2).abstracts;
        assertEquals("Chen Wu", shared.get(0).authors.get(0).name);
        assertEquals("Chen Wu", shared.get(1).authors.get(0).name);
        assertEquals(names(EventModel.single().getEvents()),
                List.of("Neuroscience Workshop", "Cell Biology Congress", "Materials Science Forum", "Ocean Data Symposium"));
    }

    @Test
    public void eventSyncDropsOnlyThatEventsStaleAbstracts() {
        AbstractModel.single().sync();
        // The test drops 102 from event 1's list and expects sync(1) to delete it from the store
        // while keeping 101. The abstract dropped from the next event's list must remain stored,
        // since that event was not synced.
        JsonArray cellAbstracts = server.data.getAsJsonArray("events").get(0).getAsJsonObject().getAsJsonArray("abstracts");
        cellAbstracts.remove(1);
        server.data.getAsJsonArray("events").get(1).getAsJsonObject().getAsJsonArray("abstracts").remove(0);
        AbstractModel.single().sync(1);
        assertNull(AbstractModel.single().getAbstract(102));
        assertNotNull(AbstractModel.single().getAbstract(101));
        assertNotNull(AbstractModel.single().getAbstract(201));
        assertEquals(1, AbstractModel.single().getAbstracts(1).size());
        assertTrue(AbstractModel.single().getLastSyncTime(1) > 0);
    }

    @Test
    public void unreachableServerOrBrokenAnswerKeepsTheStoredData() {
        EventModel.single().sync();
        // Nothing is expected to listen on port 1 of loopback, so the connection fails and the
        // four events from the first sync must remain.
        ProfileConstants.REMOTE_API_URL = "http://127.0.0.1:1/";
        EventModel.single().sync();
        assertEquals(4, EventModel.single().getEvents().size());
        // The stub server answers 404 to paths it does not know, so this checks an HTTP error
        // rather than a network one. Abstract 101 was never synced in this test and stays absent.
        ProfileConstants.REMOTE_API_URL = server.apiUrl() + "missing/";
        EventModel.single().sync();
        AbstractModel.single().syncAbstract(101);
        assertEquals(4, EventModel.single().getEvents().size());
        assertNull(AbstractModel.single().getAbstract(101));
    }

    @Test
    public void eventEndingTodayIsCurrentAndYesterdayPast() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // An end date of today must still count as current. An event moved wholly to yesterday
        // must become past, and the test expects it to be the only past event.
        JsonArray events = server.data.getAsJsonArray("events");
        ((JsonObject) events.get(2)).addProperty("end_date", day.format(Calendar.getInstance().getTime()));
        ((JsonObject) events.get(3)).addProperty("end_date", day.format(yesterday.getTime()));
        ((JsonObject) events.get(3)).addProperty("start_date", day.format(yesterday.getTime()));
        EventModel.single().sync();
        assertTrue(names(EventModel.single().getCurrentEvents()).contains("Ocean Data Symposium"));
        assertEquals(List.of("Neuroscience Workshop"), names(EventModel.single().getPastEvents()));
    }

    @Test
    public void rc4StreamDeciphersAKnownVector() throws Exception {
        // RC4 is a stream cipher, so nine cipher bytes give nine plain bytes. copyLarge pulls the
        // whole stream through RC4InputStream, keyed by the string "Key".
        byte[] cipher = {(byte) 0xBB, (byte) 0xF3, 0x16, (byte) 0xE8, (byte) 0xD9, 0x40, (byte) 0xAF, 0x0A, (byte) 0xD3};
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        IOUtils.copyLarge(new RC4InputStream(new ByteArrayInputStream(cipher), "Key"), plain);
        assertEquals("Plaintext", plain.toString("UTF-8"));
    }
}

/*
 * Covers the My posters tab, shown by AbstractsFragment. Favourites show as a list, or an empty
 * picture when there are none. Rows are recycled without stale text. Edit mode deletes the checked
 * rows, a delete that finishes after the activity is gone still removes, and the list reloads when
 * the tab is chosen again. Each test syncs abstracts through AbstractModel.single() and sets
 * favourites with a LIKE or SCAN reason in UserPreferences.single() before it opens the tab.
 * AbstractsFragment.mode is a static field, so the edit state is read from the class and not from
 * a fragment instance.
 */
package com.talvolin.elsevier.piyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.talvolin.elsevier.piyp.control.AbstractsFragment;
import com.talvolin.elsevier.piyp.control.HomeActivity;
import com.talvolin.elsevier.piyp.model.AbstractModel;
import com.talvolin.elsevier.piyp.model.UserPreferences;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubapi.AppHarness;

public class PostersTest extends AppTest {

    private HomeActivity postersTab() {
        // Launches straight onto the posters tab, then lets pending work run before the caller
        // reads the list.
        HomeActivity home = home(new Intent().putExtra(HomeActivity.EXTRA_TAB, HomeActivity.TAB_ABSTRACTS)).get();
        AppHarness.waitFor(() -> true);
        return home;
    }

    private static View posters(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag(AbstractsFragment.fragmentTag).getView();
    }

    @Test
    public void likedAndScannedFavouritesAreListedAndTheEmptyPictureOtherwise() {
        HomeActivity empty = postersTab();
        // Before any sync or favourite, the ViewSwitcher shows child 1, the empty picture. Child 0
        // is the list.
        assertEquals(1, ((ViewSwitcher) posters(empty).findViewById(R.id.swtch_content)).getDisplayedChild());

        AbstractModel.single().sync();
        UserPreferences.single().addAbstractToFavorites(101, UserPreferences.Reason.LIKE);
        UserPreferences.single().addAbstractToFavorites(201, UserPreferences.Reason.SCAN);
        HomeActivity home = postersTab();
        View posters = posters(home);
        assertEquals(0, ((ViewSwitcher) posters.findViewById(R.id.swtch_content)).getDisplayedChild());
        List<String> texts = AppHarness.texts(posters);
        assertTrue(texts.containsAll(List.of("Membrane transport in yeast", "Graphene coatings")));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // A SCAN favourite gets a line with today's date as yyyy-MM-dd and the event name. The
        // test builds the same date format to compare.
        assertTrue(texts.contains("Scanned on " + today + " at Materials Science Forum"));
    }

    @Test
    public void aReusedRowShowsOnlyItsOwnAuthorsAndScanLine() {
        AbstractModel.single().sync();
        UserPreferences.single().addAbstractToFavorites(101, UserPreferences.Reason.SCAN);
        UserPreferences.single().addAbstractToFavorites(102, UserPreferences.Reason.LIKE);
        ListView list = (ListView) posters(postersTab()).findViewById(R.id.list_abstracts);
        // The order of the two rows is not fixed, so the position of abstract 101 is looked up
        // first.
        int scanned = list.getAdapter().getItemId(0) == 101 ? 0 : 1;
        View row = list.getAdapter().getView(scanned, null, list);
        assertEquals("Ana Lima, Ben Ortiz", ((TextView) row.findViewById(R.id.txt_abstract_authors)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.txt_abstract_scan_info).getVisibility());

        // The row that showed the scanned abstract is reused for the liked one, which has no
        // authors. Its authors must be empty and its scan line hidden, or the old values would
        // show.
        row = list.getAdapter().getView(1 - scanned, row, list);
        assertEquals("Mitochondrial fission imaging", ((TextView) row.findViewById(R.id.txt_abstract_name)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.txt_abstract_authors)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.txt_abstract_scan_info).getVisibility());
    }

    @Test
    public void editThenDeleteRemovesTheCheckedOnesAndBackLeavesEditMode() {
        AbstractModel.single().sync();
        UserPreferences.single().addAbstractToFavorites(101, UserPreferences.Reason.LIKE);
        UserPreferences.single().addAbstractToFavorites(201, UserPreferences.Reason.LIKE);
        HomeActivity home = postersTab();
        shadowOf(home).clickMenuItem(R.id.menu_item_edit);
        // The edit menu item switches the fragment into delete mode, where rows show checkboxes.
        assertEquals(AbstractsFragment.Mode.delete, AbstractsFragment.mode);

        ListView list = (ListView) posters(home).findViewById(R.id.list_abstracts);
        int row = list.getAdapter().getItemId(0) == 101 ? 0 : 1;
        View rowView = list.getAdapter().getView(row, null, list);
        assertEquals(View.VISIBLE, rowView.findViewById(R.id.check).getVisibility());
        // Clicking a row in delete mode ticks its checkbox. Delete then removes only the ticked
        // abstract and returns to view mode.
        list.performItemClick(rowView, row, 101);
        assertTrue(((CheckBox) rowView.findViewById(R.id.check)).isChecked());
        shadowOf(home).clickMenuItem(R.id.menu_item_delete);
        AppHarness.waitFor(() -> AbstractsFragment.mode == AbstractsFragment.Mode.view);
        assertTrue(UserPreferences.single().getFavoriteAbstracts().keySet().equals(java.util.Set.of(201L)));
        assertFalse(AppHarness.texts(posters(home)).contains("Membrane transport in yeast"));

        shadowOf(home).clickMenuItem(R.id.menu_item_edit);
        // In edit mode, back leaves edit mode and does not close the activity. The menu back item
        // does the same.
        home.onBackPressed();
        assertEquals(AbstractsFragment.Mode.view, AbstractsFragment.mode);
        assertFalse(home.isFinishing());
        shadowOf(home).clickMenuItem(R.id.menu_item_edit);
        shadowOf(home).clickMenuItem(R.id.menu_item_back);
        assertEquals(AbstractsFragment.Mode.view, AbstractsFragment.mode);
    }

    @Test
    public void deleteEndingAfterTheScreenClosedStillRemoves() {
        AbstractModel.single().sync();
        UserPreferences.single().addAbstractToFavorites(101, UserPreferences.Reason.LIKE);
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTask work is queued in tasks instead of run, so the delete can be held until after
        // the activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<HomeActivity> controller = home(new Intent().putExtra(HomeActivity.EXTRA_TAB, HomeActivity.TAB_ABSTRACTS));
        HomeActivity home = controller.get();
        shadowOf(home).clickMenuItem(R.id.menu_item_edit);
        ListView list = (ListView) posters(home).findViewById(R.id.list_abstracts);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 101);
        shadowOf(home).clickMenuItem(R.id.menu_item_delete);
        controller.pause().stop().destroy();
        // The last queued task is run, which the test takes to be the delete. Favourites must
        // still end up empty and the mode back in view.
        tasks.get(tasks.size() - 1).run();
        AppHarness.waitFor(() -> AbstractsFragment.mode == AbstractsFragment.Mode.view);
        assertTrue(UserPreferences.single().getFavoriteAbstracts().isEmpty());
    }

    @Test
    public void listIsFreshWhenTheTabIsChosenAgain() {
        AbstractModel.single().sync();
        HomeActivity home = postersTab();
        TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag(HomeActivity.TAB_SCAN);
        // The favourite is added while another tab is showing. Choosing the posters tab again must
        // reload the list to show it.
        UserPreferences.single().addAbstractToFavorites(401, UserPreferences.Reason.LIKE);
        tabs.setCurrentTabByTag(HomeActivity.TAB_ABSTRACTS);
        AppHarness.waitFor(() -> true);
        assertTrue(AppHarness.texts(posters(home)).contains("Synaptic plasticity models"));
    }
}

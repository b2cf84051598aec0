/*
 * Lists the user's favourite abstracts in a tab and offers a delete mode in which rows are checked
 * and removed together. bindData is the single refresh point: it rebuilds the adapter from the
 * favourites map after activity creation, on resume, on tab activation and on mode changes, and
 * shows an empty-state image when there are none. checkedIds carries checks across rebinds and is
 * filled from the adapter by saveCheckedItems. The static mode, passed to the adapter, decides
 * whether a tap opens AbstractDetailsActivity or toggles a check; deleting runs on a background
 * task and returns to view mode.
 */
package com.talvolin.elsevier.piyp.control;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ViewSwitcher;

import com.talvolin.elsevier.piyp.CheckableItem;
import com.talvolin.elsevier.piyp.FontManager;
import com.talvolin.elsevier.piyp.R;
import com.talvolin.elsevier.piyp.model.AbstractModel;
import com.talvolin.elsevier.piyp.model.UserPreferences;
import com.talvolin.elsevier.piyp.model.pojo.Abstract;
import com.talvolin.elsevier.piyp.view.adapter.FavouritesAdapter;
import com.talvolin.v4.app.TabFragment;
import com.androidquery.AQuery;
import com.flurry.android.FlurryAgent;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AbstractsFragment extends TabFragment {

	/**
	 * Static and set in onAttach to the tag of the most recently attached instance.
	 */
	public static String fragmentTag = null;

	/**
	 * Static, so the mode is shared by every instance and outlives any one fragment; setMode
	 * writes it.
	 */
	public static Mode mode = Mode.view;

	private AQuery aq;

	/**
	 * Child indexes of the swtch_content ViewSwitcher: the list, or the empty-state image.
	 */
	private static final int SWITCH_CONTENT_LIST = 0;
	private static final int SWITCH_CONTENT_IMAGE = 1;

	/**
	 * Ids of checked abstracts; empty means the next bindData uses the adapter's default checks.
	 */
	private Set<Long> checkedIds = new HashSet<Long>();

	private List<Abstract> abstracts;

	private FavouritesAdapter abstractsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The retained instance keeps checkedIds across configuration changes.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		fragmentTag = getTag();
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fr_abstracts, container, false);
		aq = new AQuery(v);

		aq.id(R.id.txt_abstracts_empty_title).getTextView()
				.setTypeface(FontManager.single().HEAVY);

		aq.id(R.id.txt_abstracts_empty_text).getTextView()
				.setTypeface(FontManager.single().BOOK);
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Drops refresh items another menu may have added, before inflating this fragment's own
		// items.
		menu.removeItem(R.id.menu_item_refresh_abstr);
		menu.removeItem(R.id.menu_item_refresh);
		FlurryAgent.logEvent("Options menu in AbstractsFragment called");
		inflater.inflate(R.menu.menu_abstracts, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.removeItem(R.id.menu_item_refresh_abstr);
		menu.removeItem(R.id.menu_item_refresh);
		if (mode.equals(Mode.view)) {
			menu.findItem(R.id.menu_item_delete).setVisible(false);
			menu.findItem(R.id.menu_item_back).setVisible(false);
			menu.findItem(R.id.menu_item_edit).setVisible(true);
		} else if (mode.equals(Mode.delete)) {
			menu.findItem(R.id.menu_item_delete).setVisible(true);
			menu.findItem(R.id.menu_item_back).setVisible(true);
			menu.findItem(R.id.menu_item_edit).setVisible(false);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		saveCheckedItems();
		super.onSaveInstanceState(outState);
	}

	/**
	 * Replaces checkedIds with the ids of the rows currently checked; it needs abstractsAdapter,
	 * which bindData creates.
	 */
	private void saveCheckedItems() {
		checkedIds.clear();
		for (int i = 0; i < abstractsAdapter.getCount(); i++) {
			if (abstractsAdapter.getItem(i).getChecked())
				checkedIds.add(abstractsAdapter.getItem(i).getData().id);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindData();
	}

	@Override
	public void onResume() {
		super.onResume();
		FlurryAgent.onPageView();
		// Keeps the soft keyboard hidden while this tab is visible; onPause restores the
		// unspecified mode.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		bindData();
	}

	@Override
	public void onPause() {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
		super.onPause();
	}

	@Override
	public void onTabActivated() {
		super.onTabActivated();
		bindData();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Rebuilds the adapter from the current favourites on every call. Checks are restored from
	 * checkedIds, or reset to defaults when checkedIds is empty. In delete mode the current checks
	 * are recorded first, so a rebind keeps them.
	 */
	public void bindData() {
		// Only delete mode records the checks, so a rebind in view mode starts from whatever
		// checkedIds already holds.
		if (abstractsAdapter != null && mode.equals(Mode.delete)) {
			saveCheckedItems();
		}
		aq.recycle(getView());

		ViewSwitcher switchContent = (ViewSwitcher) aq
				.id(R.id.swtch_content).getView();

		UserPreferences preferences = UserPreferences.single();

		Map<Long, UserPreferences.Reason> favourites = preferences.getFavoriteAbstracts();

		abstracts = AbstractModel.single().getAbstracts(favourites.keySet());

		if (checkedIds.isEmpty()) {
			abstractsAdapter = new FavouritesAdapter(getActivity(), aq,
					FavouritesAdapter.createDefaultCheckableList(abstracts),
					mode);
		} else {
			abstractsAdapter = new FavouritesAdapter(getActivity(), aq,
					FavouritesAdapter.createCheckableList(abstracts, checkedIds),
					mode);
		}

		// An empty favourites list shows the image child instead of the list.
		if (abstracts.isEmpty()) {
			switchContent.setDisplayedChild(SWITCH_CONTENT_IMAGE);
		} else {
			switchContent.setDisplayedChild(SWITCH_CONTENT_LIST);
		}

		aq.id(R.id.list_abstracts).adapter(abstractsAdapter)
				.itemClicked(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// In view mode the adapter's row id is passed as the abstract id to the
						// details screen.
						if (mode.equals(Mode.view)) {
							FlurryAgent.logEvent("Click on abstracts-list item");
							startActivity(AbstractDetailsActivity.getIntent(
									getActivity(), id));
						} else {
							FlurryAgent.logEvent("Select abstract-list item");
							CheckableItem<Abstract> item = abstractsAdapter
									.getItem(position);
							CheckBox checkBox = (CheckBox) view
									.findViewById(R.id.check);
							// Toggles the item and its checkbox in place, without a rebind, so the
							// adapter holds the latest checks for saveCheckedItems and delete.
							item.toggle();
							checkBox.setChecked(item.getChecked());
						}
					}
				});
	}

	public void setMode(Mode mode) {
		AbstractsFragment.mode = mode;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Clearing checkedIds first means any rebind triggered here starts from default checks.
		checkedIds.clear();

		switch (item.getItemId()) {
		case R.id.menu_item_edit:
			FlurryAgent.logEvent("Selecting menu item 'Edit'");
			// Delete mode is entered only when there is at least one favourite.
			if (abstractsAdapter.getCount() > 0) {
				setMode(Mode.delete);
				bindData();
			}
			break;
		case R.id.menu_item_delete:
			FlurryAgent.logEvent("Selecting menu item 'Delete'");
			delete();
			break;
		case R.id.menu_item_back:
			FlurryAgent.logEvent("Selecting menu item 'Back'");
			setMode(Mode.view);
			bindData();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns true when it consumed the back press by leaving delete mode, false in view mode.
	 */
	public boolean onBackPressed() {
		boolean res = false;

		if (mode.equals(Mode.delete)) {
			checkedIds.clear();
			setMode(Mode.view);
			bindData();
			res = true;
		}

		return res;
	}

	/**
	 * Removes each checked row from the favourites off the UI thread, then switches back to view
	 * mode.
	 */
	private void delete() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				for (int i = 0; i < abstractsAdapter.getCount(); i++) {
					CheckableItem<Abstract> item = abstractsAdapter.getItem(i);
					if (item.getChecked()) {
						UserPreferences.single().removeAbstractFromFavorites(
								item.getData().id);
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				setMode(Mode.view);
				// Without a view (tab left, screen closed) the next onActivityCreated or onResume
				// binds the list.
				if (getView() != null) {
					bindData();
				}
			}

		}.execute(null, null);
	}

	public enum Mode {
		view, delete
	};
}

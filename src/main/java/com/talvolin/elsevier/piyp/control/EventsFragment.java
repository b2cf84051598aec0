/*
 * Lists events grouped into one section per start date, with a radio group that switches between
 * current and past events when past events exist. The chosen tab is stored in the activity's
 * preferences and restored by refreshSubTabs, which rebinds the list from EventModel's cached
 * data. A refresh, started by resume, menu or pull, labels the last sync time and runs a
 * RefreshTask that syncs EventModel in the background, then rebuilds the tabs and restores the
 * search text. Typing in the search box filters every section, and clicking an event opens
 * EventAbstractsFragment on the back stack with the current search text.
 */
package com.talvolin.elsevier.piyp.control;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.talvolin.elsevier.piyp.FontManager;
import com.talvolin.elsevier.piyp.R;
import com.talvolin.elsevier.piyp.model.EventModel;
import com.talvolin.elsevier.piyp.model.pojo.Event;
import com.talvolin.elsevier.piyp.view.adapter.BaseSectionedAdapter;
import com.talvolin.elsevier.piyp.view.adapter.Events2Adapter;
import com.talvolin.v4.app.TabFragment;
import com.androidquery.AQuery;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class EventsFragment extends TabFragment implements
		AdapterView.OnItemClickListener,  PullToRefreshBase.OnRefreshListener<ListView> {
	public static final String TAG = "EventsFragment";
	/**
	 * Static, and overwritten on each attach with the tag of the latest instance.
	 */
	public static String fragmentTag;
	/**
	 * Preference key under which the checked radio button id is stored.
	 */
	private static final String EVENT_TYPE = "event_type";

	/**
	 * Replaced by bindList on every tab change or refresh; null until the first bind.
	 */
	private Events2Adapter adapter;
	private AQuery aq;
	private RadioGroup group;
	private PullToRefreshListView pullListEvents;
	/**
	 * Activity-private preferences, fetched again on each refreshSubTabs call.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View result = inflater.inflate(R.layout.fr_events, container, false);
		aq = new AQuery(result);

		// pullListEvents must be set before refreshSubTabs, whose bindList uses it.
		initRefs();
		// Binds the cached events of the stored tab before any sync has run.
		refreshSubTabs();
		
		pullListEvents.setRefreshingLabel(getString(R.string.events_loading));
		View footerView = getLayoutInflater(getArguments()).inflate(R.layout.v_footer, null);
		
		ListView lv = pullListEvents.getRefreshableView();
		((ListView)aq.id(lv).getView()).addFooterView(footerView, null, false);
		((ListView)aq.id(lv).getView()).setFooterDividersEnabled(false);
		
		// Empty view sits 20dp below the top of the list
		LinearLayout emptyView = (LinearLayout) result.findViewById(android.R.id.empty);
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		// Converts 20dp to pixels for this screen's density, e.g. 30 pixels at a density of 1.5.
		params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		emptyView.setLayoutParams(params);
		
		lv.setEmptyView(emptyView);
		
		aq.id(R.id.txt_empty_events).getTextView().setTypeface(FontManager.single().HEAVY);
		aq.id(R.id.txt_empty_events2).getTextView().setTypeface(FontManager.single().BOOK);
		aq.id(R.id.empty_title).getTextView().setTypeface(FontManager.single().HEAVY);
		aq.id(R.id.empty_text).getTextView().setTypeface(FontManager.single().BOOK);
		
		// Clearing the box resets every section's filter, and the TextWatcher returns the icon to
		// search.
		aq.id(R.id.search_box_img).getImageView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aq.id(R.id.search_box).getEditText().setText("");
				performSearch("");
			}
		});

		aq.id(R.id.search_box).getEditText().setTypeface(FontManager.single().BOOK);
		aq.id(R.id.search_box).getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Empty text shows the search icon without a cursor, and any other text shows the
				// close icon; every change filters the list again.
				if (s.toString().equals("")) {
					aq.id(R.id.search_box_img).getImageView()
							.setImageResource(R.drawable.action_search);
					aq.id(R.id.search_box).getEditText().setCursorVisible(false);
				} else {
					aq.id(R.id.search_box_img).getImageView()
							.setImageResource(R.drawable.action_close);
					aq.id(R.id.search_box).getEditText()
							.setCursorVisible(true);

				}
				performSearch(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		return result;
	}
	
	public void performSearchOnUiThread(final String newText) {
		// Skipped when the fragment has no activity; RefreshTask calls this even after the
		// fragment is detached.
		if(getActivity()!=null)
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				performSearch(newText);
			}
		});

	}

	/**
	 * Applies the same text to each date section's filter, then notifies the sectioned adapter so
	 * headers and rows are redrawn.
	 */
	public void performSearch(String newText) {
		Log.d(TAG, "Query = " + newText);
		if (adapter != null) {
			final Object[] sectionsObj = adapter.getSections();

			for (int i = 0; i < sectionsObj.length; i++) {
				BaseSectionedAdapter.Section section = (BaseSectionedAdapter.Section) sectionsObj[i];
				Events2Adapter.EventSubAdapter subAdapter = (Events2Adapter.EventSubAdapter) section
						.getAdapter();

				subAdapter.getFilter().filter(newText);

			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		fragmentTag = getTag();
		super.onAttach(activity);
		
	}


	@Override
	public void onResume() {
		super.onResume();
		
		FlurryAgent.onPageView();
		// Each resume starts a sync and, while it runs, rebinds the list from cached data.
		refreshList(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Drops the abstracts screen's refresh entry so that only the refresh item from
		// menu_events appears.
		menu.removeItem(R.id.menu_item_refresh_abstr);
		FlurryAgent.logEvent("Options menu in EventsFragment called");
		inflater.inflate(R.menu.menu_events, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == R.id.menu_item_refresh) {
			FlurryAgent.logEvent("Selecting menu item 'Refresh'");
			// The menu passes false where onResume passes true; the flag goes straight to
			// setRefreshing.
			refreshList(false);
			result = true;
		}
		return result;
	}

	/**
	 * Starts the background sync and at once rebinds the current tab from cached data, so the list
	 * is usable while the sync runs.
	 */
	public void refreshList(boolean hideAnimation) {
		pullListEvents.setRefreshing(hideAnimation);
		performRefresh();
		refreshSubTabs();
	}

	private void initRefs() {
		pullListEvents = (PullToRefreshListView) aq.id(R.id.list_events).getView();
	}

	public void refreshSubTabs() {

		// getActivity must be non-null here, because the preferences come from the activity.
		prefs = getActivity().getPreferences(Activity.MODE_PRIVATE);
		editor = prefs.edit();
		
		group = (RadioGroup) aq.id(R.id.rg_event_type).getView();
		
		// Remember the selected sub tab
		group.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {

			// Fires on user taps and on the programmatic check below. It writes the id
			// synchronously with commit, then rebinds the list.
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				editor.remove(EVENT_TYPE);
				editor.putInt(EVENT_TYPE, checkedId);
				editor.commit();

				onSubTabSelected(checkedId);

			}
			
		});
		
		// Sub tabs are only shown when there are past events
		List<Event> pastEvents = EventModel.single().getPastEvents();
		// Without past events, the tabs are hidden and current events are shown, whatever was
		// stored.
		if(pastEvents.size() == 0){
			group.setVisibility(View.GONE);
			 onSubTabSelected(R.id.rb_current_events);
			}
		else {
			group.setVisibility(View.VISIBLE);
			
			// Defaults to current events, also for a stored value that is neither button id.
			int checkedId = prefs.getInt(EVENT_TYPE, R.id.rb_current_events) == R.id.rb_past_events
					? R.id.rb_past_events : R.id.rb_current_events;
			 if (checkedId == R.id.rb_past_events
					|| checkedId == R.id.rb_current_events) {
				 
				 // When this changes the checked state, it also fires the listener above, which
				 // stores the id and binds the list.
				 aq.id(checkedId).checked(true);
				 onSubTabSelected(checkedId);
			 }
			
		}
	}
	

	private void onSubTabSelected(int checkedId) {

		switch (checkedId) {
		case (R.id.rb_current_events): {
			FlurryAgent.logEvent("SubTab 'Current events' selected");
			
			// Clearing the search text first resets the old adapter's filters through the
			// TextWatcher; bindList then installs a new, unfiltered adapter.
			aq.id(R.id.search_box).getEditText().setText("");
			List<Event> currentEvents = EventModel.single().getCurrentEvents();
			bindList(currentEvents);

			break;
		}
		case (R.id.rb_past_events): {
			FlurryAgent.logEvent("SubTab 'Past events' selected");
			
			aq.id(R.id.search_box).getEditText().setText("");
			List<Event> pastEvents = EventModel.single().getPastEvents();
			bindList(pastEvents);

			break;
		}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void bindList(List<Event> events) {

		// With no events, the empty panel is shown and both the list and its own empty view are
		// hidden; an adapter with no sections is still built.
		if (events.isEmpty()) {
			aq.id(R.id.pnl_empty_events).visible();
			aq.id(R.id.list_events).gone();
			aq.id(android.R.id.empty).gone();
		} else {
			aq.id(R.id.pnl_empty_events).gone();
			aq.id(R.id.list_events).visible();
		}

		// Sections appear in the iteration order of the map that EventModel.groupByStartDate
		// returns.
		Map<Date, List<Event>> eventsByStartDate = EventModel
				.groupByStartDate(events);

		adapter = new Events2Adapter(getActivity().getBaseContext(),
				R.layout.li_event_header, R.layout.li_event);

		// One section per start date
		SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy");
		for (Date startDate : eventsByStartDate.keySet()) {
			// Header text uses the full month name, a two-digit day and a four-digit year, in the
			// default locale.
			String sectionText = formatter.format(startDate);
			List<Event> sectionEvents = eventsByStartDate.get(startDate);
			adapter.addSection(sectionText, sectionEvents);
		}

		ListView lv = pullListEvents.getRefreshableView();

		// The click and pull listeners are attached here, so pull-to-refresh only works once a
		// list has been bound.
		aq.id(lv).adapter(adapter)
				.itemClicked(this);
		pullListEvents.setOnRefreshListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FlurryAgent.logEvent("Click on events-list item");

		// A fragment found under the static tag is reused only when it shows the clicked event;
		// otherwise a new one is created with the clicked id and the current search text.
		EventAbstractsFragment details = (EventAbstractsFragment) getFragmentManager()
				.findFragmentByTag(EventAbstractsFragment.fragmentTag);
		if (details == null
				|| details.getEventId() != id) {
			details = EventAbstractsFragment.newInstance(id, 
					aq.id(R.id.search_box).getText().toString());
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Replaces the container and records the transaction, so Back returns to this list.
		ft.replace(R.id.container, details);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		FlurryAgent.logEvent("Pulled to refresh events-list");
		// Ignored before the first bind, since only bindList sets adapter.
		if (adapter != null) {
			performRefresh();
		}
	}

	private void performRefresh() {
		// A value of 0 means no recorded sync and blanks the label; otherwise the date and time
		// are shown in the device's format.
		long lastUpdateTime = EventModel.single().getLastSyncTime();
		
		if (lastUpdateTime == 0) {
			pullListEvents.setLastUpdatedLabel("");
		} else {
			pullListEvents.setLastUpdatedLabel(DateUtils.formatDateTime(
					getActivity(), lastUpdateTime,
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
		}
		
		new RefreshTask().execute();
	}

	private class RefreshTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread; onPostExecute picks up the updated data through
			// refreshSubTabs.
			EventModel.single().sync();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// refreshSubTabs clears the search box, so its text is read first and put back.
			String query = aq.id(R.id.search_box).getEditText().getText().toString();
			if(isAdded()){
				pullListEvents.onRefreshComplete();
				// Rebinding can change which tabs apply, for example hiding them when no past
				// events remain.
				refreshSubTabs();
				aq.id(R.id.search_box).getEditText().setText(query);
			}
			
			// Runs even when the fragment is no longer added; it applies the saved query to the
			// newly built adapter.
			performSearchOnUiThread(query);

		}
	}

}

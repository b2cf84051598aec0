/*
 * Shows the abstracts of one event as a single-section pull-to-refresh list, with a search box
 * that filters it. The event id and an initial query arrive as arguments from newInstance.
 * onCreateView binds whatever AbstractModel has cached, onViewCreated applies the initial query,
 * and each onResume starts a RefreshTask that syncs the event's abstracts in the background. When
 * the sync finishes, the list is rebuilt and the current search text is applied again; if no
 * abstracts remain, the fragment pops itself and notifies the host's FragmentListener. Every
 * change in the search box filters the adapter's sections.
 */
package com.talvolin.elsevier.piyp.control;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvolin.elsevier.piyp.FontManager;
import com.talvolin.elsevier.piyp.R;
import com.talvolin.elsevier.piyp.model.AbstractModel;
import com.talvolin.elsevier.piyp.model.EventModel;
import com.talvolin.elsevier.piyp.model.pojo.Abstract;
import com.talvolin.elsevier.piyp.model.pojo.Event;
import com.talvolin.elsevier.piyp.view.adapter.Abstracts2Adapter;
import com.talvolin.elsevier.piyp.view.adapter.BaseSectionedAdapter;
import com.talvolin.v4.app.TabFragment;
import com.androidquery.AQuery;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class EventAbstractsFragment extends TabFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	public static final String TAG = "EventAbstractsFragment";
	private static final String EXTRA_EVENT = "event_id";
	
	public static final String EXTRA_SEARCH_ABSTRACT = "search_abstract_keyword";
	/**
	 * Static, so it holds the tag of whichever instance attached last; EventsFragment uses it to
	 * look up an existing abstracts screen.
	 */
	public static String fragmentTag;
	private AQuery aq;

	/**
	 * Stays -1 until onCreate reads it from saved state or arguments; it is the key for every
	 * AbstractModel and EventModel lookup here.
	 */
	private long eventId = -1;
	private PullToRefreshListView pullListAbstracts;

	/**
	 * Only refreshList creates this, and only when the event has at least one abstract, so null
	 * means nothing has been bound yet and searches and pulls are ignored.
	 */
	private Abstracts2Adapter adapter;
	
	/**
	 * Null when the host activity does not implement FragmentListener.
	 */
	private FragmentListener listener;
	
	/**
	 * Initial search text from the arguments, applied once in onViewCreated.
	 */
	private String query = "";

    @Override
    public void onAttach(Activity activity) {
    	fragmentTag = getTag();
    	super.onAttach(activity);
    	
        // A host that does not implement the interface is tolerated: listener stays null, and
        // RefreshTask checks it before use.
        try {
            listener = (FragmentListener) activity;
        } catch (ClassCastException e) {
            Log.i(fragmentTag, "Failed to attach FragmentListener");
        }
    }
	
	/**
	 * Both values go into the arguments bundle so they survive the framework recreating the
	 * fragment; onCreate reads them back.
	 */
	public static EventAbstractsFragment newInstance(long id, String searchQuery) {
		EventAbstractsFragment frag = new EventAbstractsFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_EVENT, id);
        args.putString(EXTRA_SEARCH_ABSTRACT, searchQuery);
        frag.setArguments(args);
        return frag;
	}
	
	public long getEventId(){
		return eventId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
        // On recreation only the event id is restored from saved state, so query keeps its empty
        // default.
        if (savedInstanceState != null) {
            eventId = savedInstanceState.getLong(EXTRA_EVENT);
        } else if (args != null) {
        	eventId = args.getLong(EXTRA_EVENT);
        	query = args.getString(EXTRA_SEARCH_ABSTRACT);
        }
        setHasOptionsMenu(true);
	}
	
	@Override
    public void onResume() {
		super.onResume();
		FlurryAgent.onPageView();
		// Every resume shows the refreshing indicator and starts a background sync.
		// pullListAbstracts must already have been set by initRefs in onCreateView.
		pullListAbstracts.setRefreshing(true);
		performRefresh();
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with onCreate, which prefers this saved value over the arguments.
        outState.putLong(EXTRA_EVENT, eventId);
    }
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View result = inflater.inflate(R.layout.fr_event_abstracts, container, false);
		
		aq = new AQuery(result);
		aq.id(R.id.txt_empty_abstracts).getTextView().setTypeface(FontManager.single().HEAVY);
		aq.id(R.id.txt_empty_abstracts2).getTextView().setTypeface(FontManager.single().BOOK);
		aq.id(R.id.empty_title).getTextView().setTypeface(FontManager.single().HEAVY);
		aq.id(R.id.empty_text).getTextView().setTypeface(FontManager.single().BOOK);
		
		// initRefs must run before the refreshing label is set and before refreshList, because
		// both use pullListAbstracts.
		initRefs();
		pullListAbstracts.setRefreshingLabel(getString(R.string.abstracts_loading));
		// Binds the cached abstracts right away, so the list is filled before the sync started in
		// onResume completes.
		refreshList(getAbstracts());
		
		View footerView = getLayoutInflater(getArguments()).inflate(R.layout.v_footer, null);
		ListView lv = pullListAbstracts.getRefreshableView();
		((ListView)aq.id(lv).getView()).addFooterView(footerView, null, false);
		((ListView)aq.id(lv).getView()).setFooterDividersEnabled(false);
		
		// Empty view sits 20dp below the top of the list
		LinearLayout emptyView = (LinearLayout) result.findViewById(android.R.id.empty);
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		// Converts 20dp to pixels for the current screen, e.g. 40 pixels at a density of 2.0; the
		// cast drops any fraction.
		params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		emptyView.setLayoutParams(params);
		
		// The list shows this view whenever its adapter is empty.
		lv.setEmptyView(emptyView);
	
		// Once text is entered, the search image acts as a clear button; clearing resets every
		// section's filter.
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
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The icon and cursor follow the text: empty text shows the search icon with no
				// cursor, and any text shows the close icon. Every change, including the clear
				// button's setText, filters the list.
				if (s.toString().equals(""))
					 {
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
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		

		return result;
	}

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final TextView searchBox = (TextView) view.findViewById(R.id.search_box);
		
		// adapter is only set at this point if refreshList in onCreateView found cached abstracts.
		if (adapter != null) {
			Object[] sectionsObj = adapter.getSections();

			// Only the first section is filtered here, since refreshList always builds exactly one
			// section.
			if ((sectionsObj != null) && (sectionsObj[0] != null)) {
				BaseSectionedAdapter.Section section = (BaseSectionedAdapter.Section) sectionsObj[0];
				Abstracts2Adapter.AbstractSubAdapter subAdapter = (Abstracts2Adapter.AbstractSubAdapter) section
						.getAdapter();

				// Apply the initial query; show it in the search box only if it matches something
				subAdapter.getFilter().filter(query, new Filter.FilterListener() {
							
					@Override
					public void onFilterComplete(int count) {
						// Putting the query into the search box fires the TextWatcher, which
						// filters every section again. A query that matches nothing is dropped,
						// and the list is shown unfiltered.
						if (count > 0) {
							searchBox.setText(query);

						} else {
							
							performSearch("");
						}
					}
				});
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Routes a search through the activity's UI thread, for callers such as task callbacks;
	 * getActivity must be non-null when this is called.
	 */
	public void performSearchOnUiThread(final String newText) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				performSearch(newText);
			}
		});

	}
	
	/**
	 * Filters each section's sub-adapter by the text, then tells the sectioned adapter to redraw;
	 * does nothing before an adapter exists.
	 */
	public void performSearch(String newText) {
		Log.d(TAG, "Query = " + newText);
		if (adapter != null) {
			final Object[] sectionsObj = adapter.getSections();

			for (int i = 0; i < sectionsObj.length; i++) {
				BaseSectionedAdapter.Section section = (BaseSectionedAdapter.Section) sectionsObj[i];
				Abstracts2Adapter.AbstractSubAdapter subAdapter = (Abstracts2Adapter.AbstractSubAdapter) section
						.getAdapter();

				subAdapter.getFilter().filter(newText);

			}
			adapter.notifyDataSetChanged();
		}
	
	}




	/**
	 * Registers this fragment as both the pull-to-refresh listener and the row-click listener.
	 */
	private void initRefs() {
		pullListAbstracts = (PullToRefreshListView) aq.id(R.id.list_abstracts).getView();
		pullListAbstracts.setOnRefreshListener(this);
		pullListAbstracts.getRefreshableView().setOnItemClickListener(this);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Drops menu_item_refresh so that only this screen's own refresh item, from
		// menu_event_abstracts, is shown.
		menu.removeItem(R.id.menu_item_refresh);
		FlurryAgent.logEvent("Options menu in EventAbstractsFragment called");
		inflater.inflate(R.menu.menu_event_abstracts, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == R.id.menu_item_refresh_abstr) {
			FlurryAgent.logEvent("Selecting menu item 'Refresh'");
			// Unlike onResume, this passes false to setRefreshing before starting the same sync.
			pullListAbstracts.setRefreshing(false);
			performRefresh();
			result = true;
		}
		return result;
	}
	private List<Abstract> getAbstracts() {
		// Reads the locally stored abstracts for eventId; the sync in RefreshTask updates what
		// this returns.
		return AbstractModel.single().getAbstracts(eventId);
	}
	
	private void refreshList(List<Abstract> abstracts) {
		Event event = EventModel.single().getEvent(eventId);
		
		// With no abstracts, the empty panel replaces the list, and a blank ArrayAdapter clears
		// old rows from it; the adapter field keeps its previous value.
		if(abstracts.isEmpty()){
			aq.id(R.id.pnl_empty_abstracts).visible();
			aq.id(R.id.list_abstracts).gone();
			
			ListView lv = pullListAbstracts.getRefreshableView();
			aq.id(lv).adapter(new ArrayAdapter(getActivity(),0));
			
		} else {
			aq.id(R.id.pnl_empty_abstracts).gone();
			aq.id(R.id.list_abstracts).visible();
		
			
			adapter = new Abstracts2Adapter(
					getActivity().getBaseContext(), R.layout.li_event_header, R.layout.li_abstract);
			
			// The single section is titled with the event name, or left blank when EventModel has
			// no event for this id.
			adapter.addSection(event != null ? event.name : "", abstracts);
	
			ListView lv = pullListAbstracts.getRefreshableView();
			aq.id(lv).adapter(adapter);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FlurryAgent.logEvent("Click on abstracts-list item");
		// id is the row id reported by the adapter and is passed on as the abstract's id.
		startActivity(AbstractDetailsActivity.getIntent(getActivity(), id));
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		FlurryAgent.logEvent("Pulled to refresh abstracts-list");
		// Pulls made before any abstracts have been bound do not start a sync.
		if (adapter != null) {
			performRefresh();
		}
	}


	private void performRefresh() {
		// A timestamp of 0 means no recorded sync and leaves the label blank; otherwise it is
		// shown as date and time in the device's format.
		long lastUpdateTimestamp = AbstractModel.single().getLastSyncTime(eventId);
		if (lastUpdateTimestamp == 0) {
			pullListAbstracts.setLastUpdatedLabel("");
		} else {
			pullListAbstracts.setLastUpdatedLabel(DateUtils.formatDateTime(
					getActivity(), lastUpdateTimestamp,
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
		}
		new RefreshTask().execute();
	}

	
	private class RefreshTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread; onPostExecute reads the result back from the model instead
			// of taking a return value.
			AbstractModel.single().sync(eventId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The fragment may have been detached while the sync ran, so views and the fragment
			// manager are only touched while it is still added.
			if (isAdded()) {
				pullListAbstracts.onRefreshComplete();
				List<Abstract> abstracts = getAbstracts();
				
				if (!abstracts.isEmpty()) {
					// A fresh adapter is unfiltered, so the text still in the search box is
					// applied to it again.
					refreshList(abstracts);
					performSearchOnUiThread(aq.id(R.id.search_box).getEditText().getText().toString());
				} else {
					// The event has no abstracts (anymore): leave this screen
					Toast.makeText(getActivity(),
							R.string.toast_event_does_not_exist,
							Toast.LENGTH_LONG).show();
					
					// popBackStackImmediate removes this screen at once, before the listener is
					// told with request code 0.
					getFragmentManager().popBackStackImmediate();
					if(listener!=null){
						listener.onFragmentRequest(EventAbstractsFragment.this, 0);
					}
						
				}
					
			}
		}

	}

}

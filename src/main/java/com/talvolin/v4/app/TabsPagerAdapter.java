/*
 * Binds a TabHost to a ViewPager. addTab gives the tab empty content and stores a class and
 * arguments, from which the pager builds each fragment when it needs it. Every fragment built is
 * recorded by position. onTabChanged moves the pager and onPageSelected moves the tab.
 * replaceCurrentItem marks the current fragment as replaced, so that getItemPosition drops it,
 * destroyItem removes it, and getItem then returns the replacement for that position.
 */
package com.talvolin.v4.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager, one per tab of a TabHost, kept in step both ways: choosing a tab shows its
 * page and a swipe selects its tab.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
		ViewPager.OnPageChangeListener {

	private final Context context;
	private final FragmentManager fragmentManager;
	private final TabHost tabHost;
	private final ViewPager viewPager;
	/**
	 * tabs and pages are parallel lists indexed by position.
	 */
	private final List<TabInfo> tabs = new ArrayList<TabInfo>();
	/**
	 * A slot is null until the pager instantiates that position, and again just after a
	 * replacement.
	 */
	private final List<Fragment> pages = new ArrayList<Fragment>();
	/**
	 * The fragment waiting to be dropped; destroyItem clears it once removed.
	 */
	private Fragment replaced;

	private static final class TabInfo {
		private final Class<?> clss;
		private final Bundle args;
		/**
		 * Once set, getItem returns this fragment for the position instead of a new instance of
		 * clss; nothing here clears it.
		 */
		private Fragment replacement;

		TabInfo(Class<?> clss, Bundle args) {
			this.clss = clss;
			this.args = args;
		}
	}

	/**
	 * The TabHost shows no content of its own: the ViewPager shows the pages.
	 */
	private static class EmptyTabFactory implements TabHost.TabContentFactory {
		private final Context context;

		EmptyTabFactory(Context context) {
			this.context = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(context);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	public TabsPagerAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		this.context = activity;
		// The same manager given to super, kept to remove replaced fragments directly.
		this.fragmentManager = activity.getSupportFragmentManager();
		this.tabHost = tabHost;
		this.viewPager = pager;
		this.tabHost.setOnTabChangedListener(this);
		this.viewPager.setAdapter(this);
		this.viewPager.setOnPageChangeListener(this);
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new EmptyTabFactory(context));
		tabs.add(new TabInfo(clss, args));
		// The null placeholder keeps pages aligned with tabs before the page is built.
		pages.add(null);
		// The pager learns the new count before tabHost.addTab, because adding the first tab can
		// select it and call onTabChanged, which moves the pager.
		notifyDataSetChanged();
		tabHost.addTab(tabSpec);
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = tabs.get(position);
		if (info.replacement != null) {
			return info.replacement;
		}
		// A new instance per call; the pager only asks for one when no fragment for the position
		// exists yet.
		return Fragment.instantiate(context, info.clss.getName(), info.args);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// super returns the fragment already held for the position or one from getItem; recording
		// it lets getCurrentFragment return it.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		pages.set(position, fragment);
		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		// Only the replaced fragment is reported as gone, so the pager rebuilds just that
		// position.
		return object == replaced ? POSITION_NONE : POSITION_UNCHANGED;
	}

	/**
	 * A replaced page is removed, not detached, so that its position builds the replacement.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object == replaced) {
			replaced = null;
			// Removed rather than detached: a detached fragment stays in the manager and would be
			// reattached for this position in place of the replacement. executePendingTransactions
			// applies the removal at once, before the position is built again.
			fragmentManager.beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
		} else {
			super.destroyItem(container, position, object);
		}
	}

	/**
	 * The fragment of the current tab, or null while it is not built yet.
	 */
	public Fragment getCurrentFragment() {
		// Null before the first addTab, and also while the current position has no fragment
		// recorded.
		return pages.isEmpty() ? null : pages.get(viewPager.getCurrentItem());
	}

	/**
	 * Shows fragment in the current tab in place of the page there.
	 */
	public void replaceCurrentItem(Fragment fragment) {
		int position = viewPager.getCurrentItem();
		tabs.get(position).replacement = fragment;
		// The old fragment is remembered and its slot emptied before notifyDataSetChanged, so the
		// pager drops it and instantiateItem records the replacement.
		replaced = pages.get(position);
		pages.set(position, null);
		notifyDataSetChanged();
	}

	@Override
	public void onTabChanged(String tabId) {
		int position = tabHost.getCurrentTab();
		viewPager.setCurrentItem(position);
		Fragment fragment = getCurrentFragment();
		// onTabActivated is only called once the fragment has built its view.
		if (fragment instanceof TabFragment && fragment.getView() != null) {
			((TabFragment) fragment).onTabActivated();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// TabHost then calls onTabChanged, which sets the pager to the position it already shows.
		tabHost.setCurrentTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

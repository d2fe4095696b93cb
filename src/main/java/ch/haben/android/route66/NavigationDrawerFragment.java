package ch.haben.android.route66;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Drawer listing the KML files. Picking one checks it, closes the drawer and tells the activity,
 * which loads it. The selected item is selected again on creation, also after a recreation.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Bundle key of the selected position
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	private NavigationDrawerCallbacks mCallbacks;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;
	private int mCurrentSelectedPosition = 0;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mCallbacks = (NavigationDrawerCallbacks) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if( savedInstanceState != null )
			mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerListView = new ListView(inflater.getContext());
		mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mDrawerListView.setBackgroundColor(0xfffafafa);
		mDrawerListView.setAdapter(new ArrayAdapter<String>(inflater.getContext(),
				android.R.layout.simple_list_item_activated_1, getResources().getStringArray(R.array.navigation_drawer_items)));
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return mDrawerListView;
	}

	/**
	 * Runs once the activity's onCreate has set up the map and the drawer, so the selected file is
	 * loaded onto a ready map.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		selectItem(mCurrentSelectedPosition);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}

	/**
	 * Keeps the drawer and lets the action bar's home button open and close it
	 * @param fragmentId	id of this fragment in the activity's layout
	 * @param drawerLayout	the layout holding this drawer
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView 	= getActivity().findViewById(fragmentId);
		mDrawerLayout 			= drawerLayout;

		final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			// The activity's menu is only shown while the drawer is closed, so it is rebuilt on each
			// open and close
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getActivity().supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				getActivity().supportInvalidateOptionsMenu();
			}
		};
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * The list is disabled while a file loads
	 * @param enabled
	 */
	public void setListEnabled(boolean enabled) {
		if( mDrawerListView != null )
			mDrawerListView.setEnabled(enabled);
	}

	private void selectItem(int position) {
		mCurrentSelectedPosition = position;
		if( mDrawerListView != null )
			mDrawerListView.setItemChecked(position, true);
		if( mDrawerLayout != null )
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		if( mCallbacks != null )
			mCallbacks.onNavigationDrawerItemSelected(position);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Implemented by the activity that hosts this fragment
	 */
	public static interface NavigationDrawerCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected
		 */
		void onNavigationDrawerItemSelected(int position);
	}
}

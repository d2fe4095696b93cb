package ch.haben.android.route66;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import ch.haben.android.route66.dialog.AboutDialog;
import ch.haben.android.route66.tasks.LoadFromKml;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * Hosts the map fragment and the navigation drawer. LoadFromKml calls back into this activity on
 * the UI thread to clear the map, add shapes and set the legend.
 */
public class MainActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        OnMapReadyCallback {

	/**
	 * Bundle keys for the camera state. onSaveInstanceState writes them and onCreate reads them,
	 * so the two sets of keys must stay the same.
	 */
	private static final String CAMERA_BRG = "cam_brg";
	private static final String CAMERA_TLT = "cam_tlt";
	private static final String CAMERA_LAT = "cam_lat";
	private static final String CAMERA_LNG = "cam_lng";
	private static final String CAMERA_ZOM = "cam_zom";
	private static final String TAG = "MainActivity";
	/**
	 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Used to store the last screen title. For use in {@link #restoreActionBar()}.
	 */
	private CharSequence 		mTitle;

	private SupportMapFragment 	mMapFragment;

	private MenuItem followMeMenu 		= null;
	private MenuItem discoverMenu 		= null;
	private MenuItem satelitteViewMenu 	= null;
	private MenuItem mapViewMenu 		= null;
	private MenuItem hideLegendMenu 	= null;
	private MenuItem showLegendMenu 	= null;
	private GoogleMap mMap;
	private CardView legendLayout 	= null;
	private TextView legend			= null;

	private Dialog loadingDialog	= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Navigation drawer
		mNavigationDrawerFragment 	= (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		mTitle 						= getTitle();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
		// Legend
		legendLayout = (CardView)findViewById(R.id.legend_layout);
		legend = (TextView)findViewById(R.id.legend);

		// Default position of the camera
		float zoom  	= 3f;
		// Default camera, zoom 3 on these coordinates. It is used on first start and for any key
		// that is missing from the saved bundle.
		double lat 		= 40.092403;
		double lng 		= -95.5962900;
		float tilt 		= 0.0f;
		float bearing 	= 0.0f;

		// If previous camera data was store, we apply them
		if( savedInstanceState != null ){
			// Each getter falls back to the default above. That happens when mMap was still null
			// at save time and nothing was stored.
			zoom 	= savedInstanceState.getFloat(CAMERA_ZOM, zoom);
			lat 	= savedInstanceState.getDouble(CAMERA_LAT, lat);
			lng 	= savedInstanceState.getDouble(CAMERA_LNG, lng);
			tilt 	= savedInstanceState.getFloat(CAMERA_TLT, tilt);
			bearing = savedInstanceState.getFloat(CAMERA_BRG, bearing);
		}

		// Setting the Google MAP
		final CameraPosition cameraPosition  	= new CameraPosition.Builder().zoom(zoom).
						target(new LatLng(lat, lng)).bearing(bearing).tilt(tilt).build();

		// Creating Google MAP instance fragment
		mMapFragment = SupportMapFragment.newInstance(new GoogleMapOptions()
								.camera(cameraPosition)
								.compassEnabled(true)
								.mapToolbarEnabled(true) );
		// Initializing the fragment
		mMapFragment.onActivityCreated(savedInstanceState);

		// Initializing the MAP
		mMapFragment.getMapAsync(this);

		// A new map fragment is built on every onCreate, and replace() swaps out whatever fragment
		// the container held before.
		final FragmentManager fragmentManager 	= getSupportFragmentManager();

		// Switching between the fragment with Google MAP instance (to make it visible)
		fragmentManager.beginTransaction().replace(R.id.container, mMapFragment).commit();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The progress dialog is dismissed before pausing so it does not outlive the activity
		// window, for example on rotation. After this, closeDialog in finishLoadingKml finds null
		// and does nothing.
		closeDialog();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Until this runs, mMap is null, so addPolylines, addMarkers and the map menu actions do
		// nothing.
		mMap = googleMap;
	}

	/**
	 * Save the camera position to implement Google Map reload in case we rotate the device
	 * @param outState
	 */
	@Override
	protected void onSaveInstanceState( Bundle outState ){
		super.onSaveInstanceState(outState);

		// Nothing is stored if the map is not ready yet. onCreate then uses its defaults.
		if( mMap != null ) {
			outState.putDouble( CAMERA_LAT, mMap.getCameraPosition().target.latitude );
			outState.putDouble( CAMERA_LNG, mMap.getCameraPosition().target.longitude );
			outState.putFloat(	CAMERA_ZOM, mMap.getCameraPosition().zoom );
			outState.putFloat(	CAMERA_BRG, mMap.getCameraPosition().bearing );
			outState.putFloat(	CAMERA_TLT, mMap.getCameraPosition().tilt );
		}
	}

	/**
	 * Called when a drawer item is selected
	 * @param position
	 */
	@Override
	public void onNavigationDrawerItemSelected(final int position) {
		LoadFromKml task = null;

		// Position 1 and position 2 load their own files. Position 0 and any other value load
		// R.raw.rt66. Every selection starts a fresh task.
		switch(position) {
			case 1:
			task = new LoadFromKml(this, R.raw.rt66detailtrans);
			break;
			case 2:
			task = new LoadFromKml(this, R.raw.rt66pois);
			break;
			default:
			task = new LoadFromKml(this, R.raw.rt66);
			break;
		}

		if( task != null ){
			task.execute();
			// The legend stays empty until finishLoadingKml sets the text for the new file.
			if( legend != null )
				legend.setText("");
		}
	}

	/**
	 * Restore actionbar information
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	/**
	 * Add a list of polylines to the current map
	 * @param polylines
	 */
	public void addPolylines(List<PolylineOptions> polylines){
		// A null map or null list is ignored.
		if( mMap != null && polylines != null ){
			for(PolylineOptions polyline : polylines)
				mMap.addPolyline(polyline);
		}
	}

	/**
	 * Add a list of markers to the current map
	 * @param markers
	 */
	public void addMarkers(List<MarkerOptions> markers){
		if( mMap != null && markers != null ){
			for(MarkerOptions marker : markers)
				mMap.addMarker(marker);
		}
	}

	/**
	 * Always clears the field, so calling this twice is harmless.
	 */
	private void closeDialog(){
		if(loadingDialog != null)
			loadingDialog.dismiss();
		loadingDialog = null;
	}

	private void displayLoadingPopup(){
		// Any dialog still showing is closed first, so only one loading popup exists at a time.
		closeDialog();

		loadingDialog = ProgressDialog.show(this,
				getString(R.string.loading_title),
				getString(R.string.loading_msg),
				true);
	}

	/**
	 * True between startLoadingKml and finishLoadingKml.
	 */
	boolean isLoading = false;

	/**
	 * Inform the main thread that we start loading KML data
	 */
	public void startLoadingKml(){
		Log.i(TAG, "startLoadingKml(), we clear the map");
		// The map is cleared before new shapes arrive. The drawer list stays disabled until
		// finishLoadingKml, so no second file can be picked mid-load.
		isLoading = true;
		if( mMap != null)
			mMap.clear();
		if( mNavigationDrawerFragment != null )
			mNavigationDrawerFragment.setListEnabled(false);
		displayLoadingPopup();
	}

	/**
	 * Inform the main thread that the KML has been parsed
	 */
	public void finishLoadingKml(final int legendResId){
		// Runs from onPostExecute on the UI thread. It re-enables the drawer list and closes the
		// popup.
		legend.setText(Html.fromHtml(getString(legendResId)));
		Log.i(TAG, "finishLoadingKml() " + getString(legendResId));
		mNavigationDrawerFragment.setListEnabled(true);
		isLoading = false;
		closeDialog();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item references are only refreshed while the drawer is closed. Otherwise they keep
		// the previous inflation's items, or stay null.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();

			// We store the different menu options
			followMeMenu 		= menu.findItem(R.id.action_follow);
			discoverMenu 		= menu.findItem(R.id.action_discover);
			satelitteViewMenu 	= menu.findItem(R.id.action_satelitteview);
			mapViewMenu 		= menu.findItem(R.id.action_mapview);
			hideLegendMenu 		= menu.findItem(R.id.action_hidelegend);
			showLegendMenu 		= menu.findItem(R.id.action_showlegend);

			// A rebuilt menu starts from R.menu.main, so each pair follows the map and legend again
			final boolean located 	= mMap != null && mMap.isMyLocationEnabled();
			final boolean satellite = mMap != null && mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID;
			final boolean hidden 	= legendLayout.getVisibility() == View.GONE;
			followMeMenu.setVisible(!located);
			discoverMenu.setVisible(located);
			satelitteViewMenu.setVisible(!satellite);
			mapViewMenu.setVisible(satellite);
			hideLegendMenu.setVisible(!hidden);
			showLegendMenu.setVisible(hidden);
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		if (id == R.id.action_about) {
			final AboutDialog dial = new AboutDialog(this);
			dial.getAboutDialog();
			return true;
		}

		// We check "normal" menu options
		if( hideLegendMenu == null ||  showLegendMenu == null || followMeMenu == null
				|| discoverMenu == null ||  satelitteViewMenu == null
				|| mapViewMenu == null || mMap == null )
			return super.onOptionsItemSelected(item);

		// Each toggle hides the item just used and shows its counterpart, so only one item of each
		// pair is visible. onCreateOptionsMenu sets it again from the map and legend state.
		if (id == R.id.action_follow) {
			mMap.setMyLocationEnabled(true);
			followMeMenu.setVisible(false);
			discoverMenu.setVisible(true);
			return true;
		}

		if (id == R.id.action_discover) {
			mMap.setMyLocationEnabled(false);
			discoverMenu.setVisible(false);
			followMeMenu.setVisible(true);
			return true;
		}

		if (id == R.id.action_satelitteview) {
			mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			satelitteViewMenu.setVisible(false);
			mapViewMenu.setVisible(true);
			return true;
		}

		if (id == R.id.action_mapview) {
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mapViewMenu.setVisible(false);
			satelitteViewMenu.setVisible(true);
			return true;
		}

		if (id == R.id.action_showlegend) {
			legendLayout.setVisibility(View.VISIBLE);
			showLegendMenu.setVisible(false);
			hideLegendMenu.setVisible(true);
			return true;
		}

		if (id == R.id.action_hidelegend) {
			legendLayout.setVisibility(View.GONE);
			hideLegendMenu.setVisible(false);
			showLegendMenu.setVisible(true);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}

/*
 * Drives MainActivity under Robolectric and checks it by reading the GoogleMap it receives, the
 * drawer list, the legend text, the menu items and the dialogs. Each test starts with an emptied
 * Route66Application.data cache and a fresh activity whose async tasks queue on a paused executor,
 * so a test sees the loading state until load() runs that queue and idles the main looper. After
 * pick() clicks a drawer row, load() must run before the new file's shapes appear. After a home
 * click, settle() must run before the drawer's open state is asserted. start() builds the
 * activity, optionally from a saved bundle, and fetches its map again.
 */
package ch.haben.android.route66;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import ch.haben.android.route66.models.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's features, from MainActivity's start, read off the map stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Holds the KML tasks' background work until load() runs it
	 */
	private final PausedExecutorService background 	= new PausedExecutorService();
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private GoogleMap map;

	@Before
	public void setUp() {
		// The cache is static, so entries left by an earlier test would decide whether a file gets
		// parsed again.
		Route66Application.data.clear();
		// This must precede start(), because the activity starts its first KML task during setup
		// and that task has to queue on background.
		ShadowPausedAsyncTask.overrideExecutor(background);
		start(null);
	}

	@After
	public void tearDown() {
		// Discards background work that a test never loaded.
		background.shutdownNow();
	}

	@Test
	public void startLoadsTheRoute() {
		assertTrue(activity.getApplication() instanceof Route66Application);
		// The initial camera is zoom 3 on 40.092403, -95.59629, taken from the options the map
		// fragment was created with; the popup stays open and the list stays disabled until the
		// queued task has run.
		assertEquals(3f, map.getCameraPosition().zoom, 0f);
		assertEquals(40.092403, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(-95.59629, map.getCameraPosition().target.longitude, 1e-9);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(list().isEnabled());

		load();
		assertEquals(3, map.getPolylines().size());
		assertEquals(legend(R.string.legend_1), legendText());
		assertTrue(list().isEnabled());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void drawerPicksPointsOfInterest() {
		load();
		// The home item reaches the drawer toggle through
		// NavigationDrawerFragment.onOptionsItemSelected.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		settle();
		assertTrue(drawer().isDrawerOpen(GravityCompat.START));

		pick(2);
		settle();
		assertFalse(drawer().isDrawerOpen(GravityCompat.START));
		// The map is already cleared here, before the new file's task has run, so no line of the
		// route is left over.
		assertTrue(map.getPolylines().isEmpty());

		load();
		assertEquals(9, map.getMarkers().size());
		final MarkerOptions begin = map.getMarkers().get(0);
		assertEquals("Route 66 Begin sign, Chicago", begin.getTitle());
		assertEquals(41.8795, begin.getPosition().latitude, 1e-9);
		assertEquals(-87.6245, begin.getPosition().longitude, 1e-9);
		assertEquals(legend(R.string.legend_3), legendText());
	}

	@Test
	public void fileLoadedAgainComesFromTheCache() {
		load();
		// Kept only to be compared by identity after the file is picked again.
		final List<Location> route = Route66Application.data.get(R.raw.rt66);
		pick(1);
		load();
		pick(0);
		load();
		// The same instance, not just an equal list, shows that rt66 was not parsed a second time.
		assertSame(route, Route66Application.data.get(R.raw.rt66));
		assertEquals(3, map.getPolylines().size());
	}

	@Test
	public void recreationRestoresCameraAndSelectedFile() {
		load();
		pick(2);
		load();
		final List<Location> pois = Route66Application.data.get(R.raw.rt66pois);
		final Bundle state = new Bundle();
		// The saved values are the initial camera; they are then overwritten so that a restore
		// which ignored the bundle would fail.
		controller.saveInstanceState(state);
		assertEquals(3f, state.getFloat("cam_zom"), 0f);
		assertEquals(40.092403, state.getDouble("cam_lat"), 1e-9);
		state.putDouble("cam_lat", 35.19);
		state.putDouble("cam_lng", -101.99);
		state.putFloat("cam_zom", 9f);
		state.putFloat("cam_tlt", 30f);
		state.putFloat("cam_brg", 90f);

		// The data cache is not cleared here, and the drawer fragment reads position 2 back from
		// its saved key.
		start(state);
		final CameraPosition camera = map.getCameraPosition();
		assertEquals(35.19, camera.target.latitude, 1e-9);
		assertEquals(-101.99, camera.target.longitude, 1e-9);
		assertEquals(9f, camera.zoom, 0f);
		assertEquals(30f, camera.tilt, 0f);
		assertEquals(90f, camera.bearing, 0f);
		load();
		assertEquals(9, map.getMarkers().size());
		assertSame(pois, Route66Application.data.get(R.raw.rt66pois));
	}

	@Test
	public void followAndDiscoverSwitchMyLocation() {
		// swap checks the menu; the follow action turns the my-location layer on.
		swap(R.id.action_follow, R.id.action_discover);
		assertTrue(map.isMyLocationEnabled());
		swap(R.id.action_discover, R.id.action_follow);
		assertFalse(map.isMyLocationEnabled());
	}

	@Test
	public void satelliteAndMapViewSwitchMapType() {
		// Satellite view means the hybrid type; MAP_TYPE_NORMAL is both the initial value and the
		// value restored by the map view action.
		swap(R.id.action_satelitteview, R.id.action_mapview);
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
		swap(R.id.action_mapview, R.id.action_satelitteview);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
	}

	@Test
	public void hideAndShowLegend() {
		swap(R.id.action_hidelegend, R.id.action_showlegend);
		assertFalse(activity.findViewById(R.id.legend_layout).isShown());
		swap(R.id.action_showlegend, R.id.action_hidelegend);
		assertTrue(activity.findViewById(R.id.legend_layout).isShown());
	}

	@Test
	public void aboutShowsThePage() {
		shadowOf(activity).clickMenuItem(R.id.action_about);
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(android.R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// The WebView is the first child of the dialog's custom panel, and its HTML is read back
		// from the shadow's last loadDataWithBaseURL call.
		final WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h3>Route 66</h3>"));
	}

	@Test
	public void pauseWhileLoadingClosesThePopup() {
		// The pause comes while the first file is still queued; the legend check after resume and
		// load shows the pending result is still delivered.
		controller.pause();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		controller.resume();
		load();
		assertEquals(legend(R.string.legend_1), legendText());
	}

	@Test
	public void kmlStylesFoldersAndTuples() {
		load();
		// Checks the first route line's color, its width of 25 and its first coordinate; position
		// 1's file then gives eight lines whose first and last colors differ.
		final PolylineOptions east = map.getPolylines().get(0);
		assertEquals(0xffd32f2f, east.getColor());
		assertEquals(25f, east.getWidth(), 0f);
		assertEquals(7, east.getPoints().size());
		assertEquals(41.8781, east.getPoints().get(0).latitude, 1e-9);
		assertEquals(-87.6298, east.getPoints().get(0).longitude, 1e-9);

		pick(1);
		load();
		assertEquals(8, map.getPolylines().size());
		assertEquals(0xffd32f2f, map.getPolylines().get(0).getColor());
		assertEquals(0xffc2185b, map.getPolylines().get(7).getColor());
		assertEquals(legend(R.string.legend_2), legendText());
	}

	private void start(Bundle state) {
		controller 	= Robolectric.buildActivity(MainActivity.class);
		// setup() runs create through resume; setup(state) also hands the bundle over, as a
		// recreation does.
		controller 	= state == null ? controller.setup() : controller.setup(state);
		activity 	= controller.get();
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container))
				.getMapAsync(new OnMapReadyCallback() {
					@Override
					public void onMapReady(GoogleMap googleMap) {
						map = googleMap;
					}
				});
	}

	/**
	 * Runs the KML tasks' background work, then hands their results to the UI thread
	 */
	private void load() {
		// runAll runs the queued background work, and idling the main looper then delivers the
		// results to the UI thread.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets the drawer's slide run; Robolectric draws no frames, so the drawer is scrolled here
	 */
	private void settle() {
		// Fifty frames of 20 ms give one second of looper time for each call.
		for( int frame = 0; frame < 50; frame++ ){
			drawer().computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private void pick(int position) {
		// The null view is not used by the list's listener, which calls selectItem with the
		// position.
		list().performItemClick(null, position, position);
	}

	/**
	 * Clicks a menu item and checks that it hides itself and shows its counterpart, also once
	 * opening and closing the drawer has rebuilt the menu
	 */
	private void swap(int used, int counterpart) {
		shadowOf(activity).clickMenuItem(used);
		assertFalse(menuItem(used).isVisible());
		assertTrue(menuItem(counterpart).isVisible());
		// Opening and then closing the drawer rebuilds the menu twice, so the second check shows
		// that the visibility survives a rebuild and is not only set on the clicked item.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		settle();
		shadowOf(activity).clickMenuItem(android.R.id.home);
		settle();
		assertFalse(menuItem(used).isVisible());
		assertTrue(menuItem(counterpart).isVisible());
	}

	private MenuItem menuItem(int id) {
		return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().findItem(id);
	}

	private ListView list() {
		// The drawer fragment's view is the ListView that NavigationDrawerFragment.onCreateView
		// returns.
		return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
	}

	private DrawerLayout drawer() {
		return (DrawerLayout) activity.findViewById(R.id.drawer_layout);
	}

	private String legend(int resId) {
		// The legend strings hold HTML, and Html.fromHtml drops the markup so the text can be
		// compared with the TextView's plain text.
		return Html.fromHtml(activity.getString(resId)).toString();
	}

	private String legendText() {
		return ((TextView) activity.findViewById(R.id.legend)).getText().toString();
	}
}

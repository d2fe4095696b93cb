/*
 * Reads a block of KML-style HTML-free data from a raw resource and returns it as a built, already
 * shown dialog; see the task below for details.
 */
package ch.haben.android.route66.tasks;

import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import ch.haben.android.route66.MainActivity;
import ch.haben.android.route66.R;
import ch.haben.android.route66.Route66Application;
import ch.haben.android.route66.models.Coordinate;
import ch.haben.android.route66.models.GeoPath;
import ch.haben.android.route66.models.Location;
import ch.haben.android.route66.models.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;

/**
 * Parse the KML state file and create the good classes to store information from file
 * 
 *
 */
public class LoadFromKml extends AsyncTask<Void, Object, Boolean> {
		
	private static final String TAG = "LoadFromKml";
	
	/**
	 * -1 marks a missing resource id, and doInBackground refuses to run with it.
	 */
	private int    kmlResId = -1;
	
	private MainActivity activity;
	
	public LoadFromKml(final MainActivity activity, final int kmlResId) {
		this.activity 	= activity;
		this.kmlResId	= kmlResId;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground, so the map is cleared and the drawer
		// disabled before any batch arrives.
		activity.startLoadingKml();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Boolean doInBackground(final Void... params){
		if( this.activity == null || kmlResId == -1 ){
			Log.e(TAG, "Parameters are null, we abord parsing kml");
			return false;
		}
		
		// A list cached by an earlier task for the same resource is reused as is.
		List<Location> locations = Route66Application.data.get(kmlResId); 
		
		if( locations != null ){
			Log.i(TAG, "Data stored in application reused");
		} else{
			Log.i(TAG, "Start parsing KML file");
			locations = new LinkedList<Location>();
			// The empty list goes into the cache before parsing, and parsing fills that same list
			// in place.
			Route66Application.data.put(this.kmlResId, locations);
			
			Coordinate pointCoordinate 				= null;
			String rawCoordinatesPoint 				= null;
			String[] coordElem						= null;
			double altitude 						= 0d;
			double latitude							= 0d;
			double longitude 						= 0d;
			String color 							= null;
			String name 							= null;
			String styleId							= null;
			String rawColor 						= null;
			String rawCoordinatesPolyline 			= null;
			List<Element> placemarks 				= null;
			List<Element> styles					= null;
			List<Element> folders 					= null;
			List<Element> folders2nd 				= null;
			Map<String, String> colorStyles  	= null;
			List<Coordinate> lineCoordinates 		= null;
			GeoPath geoPath 						= null;
			Point point 							= null;

			final Namespace kmlNs 			= Namespace.getNamespace("http://www.opengis.net/kml/2.2");
			
			SAXBuilder builder = new SAXBuilder();
			
			try {
				final Document document 		= builder.build(activity.getResources().openRawResource(this.kmlResId));
				final Element kmlRoot 			= document.getRootElement();
				final Element documentRoot 		= kmlRoot.getChild("Document", kmlNs);
				
				styles = documentRoot.getChildren("Style", kmlNs);
				
				// Placemarks are gathered only from the Document itself and from folders nested
				// exactly two deep (Folder/Folder/Placemark).
				placemarks = new ArrayList<>();
				final List<Element> placeMarkRoot 	= documentRoot.getChildren("Placemark", kmlNs);
				
				if( placeMarkRoot != null && ! placeMarkRoot.isEmpty() )
					placemarks.addAll(placeMarkRoot);
				
				folders = documentRoot.getChildren("Folder", kmlNs);
				
				if( folders != null && ! folders.isEmpty() ){
					for(Element folder : folders){
						folders2nd = folder.getChildren("Folder", kmlNs);
						
						if( folders2nd == null || folders2nd.isEmpty() )
							continue;
						
						for(Element folder2nd : folders2nd){
							final List<Element> placeMark2nd 	= folder2nd.getChildren("Placemark", kmlNs);
							
							if( placeMark2nd != null && ! placeMark2nd.isEmpty() )
								placemarks.addAll(placeMark2nd);
						}
					}
				}
				
				// Keys get a leading "#" because a placemark's styleUrl refers to a style as
				// "#id", so the styleUrl text can be looked up directly.
				colorStyles = new HashMap<String, String>();
				
				if( styles != null && ! styles.isEmpty()  ) {
					for(Element style : styles) {
						try {
							styleId 	= style.getAttributeValue("id");
							// Any style without LineStyle/color throws a NullPointerException,
							// which the empty catch below swallows, so that style is skipped.
							rawColor 	= style.getChild("LineStyle", kmlNs).getChild("color", kmlNs).getTextNormalize();
						
							if( styleId != null && ! styleId.isEmpty() )
								colorStyles.put("#"+styleId, rawColor);
						} catch( Exception e ){}
					}
				}
				
				for(Element placemark : placemarks) {
					lineCoordinates = new LinkedList<Coordinate>();
					color 			= null;
					pointCoordinate = null;
					name 			= null;

					// We get the color property from style
					try {
						// Each missing child makes getChild return null, and the
						// NullPointerException that follows is swallowed, leaving the field null.
						color    = colorStyles.get( placemark.getChild("styleUrl", kmlNs).getTextNormalize() );
					} catch( Exception e ){}

					// Or directly contained in the "style" property
					try {
						// Runs after the styleUrl lookup, so an inline LineStyle color wins;
						// without one the exception keeps the style color.
						color = placemark.getChild("Style", kmlNs).getChild("LineStyle", kmlNs).getChild("color", kmlNs).getTextNormalize();
					} catch( Exception e ){}
					
					try {
						name   		= placemark.getChild("name", kmlNs).getTextNormalize();
					} catch( Exception e ){}
					
					rawCoordinatesPoint = null;
					
					try {
						rawCoordinatesPoint   	= placemark.getChild("Point", kmlNs).getChild("coordinates", kmlNs).getTextNormalize();
					} catch( Exception e ){}
					
					rawCoordinatesPolyline = null;

					// Geocoordinates polyline
					try {
						// getText keeps the raw line breaks that the split below needs, whereas
						// getTextNormalize would collapse them into spaces.
						rawCoordinatesPolyline 	= placemark.getChild("LineString", kmlNs).getChild("coordinates", kmlNs).getText();
					} catch( Exception e ){}
					
					if( rawCoordinatesPoint != null ) {
						// KML puts longitude first, so "-95.5,40.1,0" gives Coordinate(40.1,
						// -95.5, 0), and a missing third value means altitude 0.
						coordElem 	= rawCoordinatesPoint.split(",");
						
						try {
							longitude	= Double.parseDouble(coordElem[0]);
							latitude 	= Double.parseDouble(coordElem[1]);

							altitude 	= 0d;

							if( coordElem.length == 3 )
								altitude = Double.parseDouble(coordElem[2]);

							pointCoordinate = new Coordinate(latitude, longitude, altitude);
						} catch( Exception e ){
							Log.e(TAG, "Error while parsing coordinates '"+rawCoordinatesPoint+"'", e);
						}
					}
					
					if( rawCoordinatesPolyline != null ) {
						
						final String[] lines = rawCoordinatesPolyline.split("\\r?\\n|\\r");
						
						if( lines != null ) {
							for(String line : lines) {
								
								// For lines that contain a bunch a space (and no other info)
								if( line.trim().isEmpty() )
									continue;
								
								coordElem = line.split(",");
								
								// Lines with fewer than two comma-separated values carry no usable
								// position and are skipped.
								if( coordElem == null || coordElem.length < 2 )
									continue;
								
								try {
									longitude	= Double.parseDouble(coordElem[0]);
									latitude 	= Double.parseDouble(coordElem[1]);
									
									altitude 	= 0d;
									
									if( coordElem.length == 3 )
										altitude = Double.parseDouble(coordElem[2]);
									
									lineCoordinates.add( new Coordinate(latitude, longitude, altitude) );
								} catch( Exception e ){
									Log.e(TAG, "Error while parsing coordinates '"+line+"'", e);
								}
							}
						}
					}
					
					// A placemark that has both a line and a point becomes a GeoPath only, and one
					// with neither adds nothing.
					if( ! lineCoordinates.isEmpty() ) {
						geoPath = new GeoPath();	
						geoPath.setColor(color);
						geoPath.addCoordinates(lineCoordinates);
						locations.add(geoPath);
					} else if( pointCoordinate != null ){
						point = new Point();
						point.setDescription(name);
						point.setCoordinate(pointCoordinate);
						locations.add(point);
					}
				}
				
			} catch (Exception e) {
				Log.e(TAG, "Error while parsing KML file", e);
			}
		
			Log.i(TAG, "End parsing KML file");
		}
		
		if( locations != null ){
			// Batch size is a tenth of the locations, but at least 3: 45 locations give batches of
			// 4, and 20 locations give max(2, 3) = 3.
			final List<Object> elementsReady = new ArrayList<>();
			
			// We will send the geo data to update main UI thread by block of about 10% of total
			final int groupUiUpdate = Math.max(locations.size() / 10, 3);
			MarkerOptions marker 	= null;
			PolylineOptions polyline = null;
			GeoPath path = null;
			Point point = null;
			
			for(Location location : locations){
				if( location instanceof Point ){
					point = (Point)location;						
					marker = new MarkerOptions();
					marker.title(point.getDescription());
					marker.position(new LatLng(point.getCoordinate().getLatitude(), point.getCoordinate().getLongitude()));
					elementsReady.add(marker);
				} else if( location instanceof GeoPath ){
					path = (GeoPath)location;
					polyline = new PolylineOptions();
					// getColor adds a leading "#" when the stored color lacks one, which is the
					// form Color.parseColor expects.
					polyline.color(Color.parseColor(path.getColor()));
					polyline.width(25);
					
					for(Coordinate coordinate : path.getCoordinates()){
						polyline.add(new LatLng(coordinate.getLatitude(), coordinate.getLongitude()));		
					}
					
					elementsReady.add(polyline);
				}
				
				// We update the main activity on a block side to avoid too many UI calls
				if( elementsReady.size() >= groupUiUpdate ){
					// toArray() copies the batch, so the array handed to the UI thread does not
					// change after clear().
					publishProgress(elementsReady.toArray());
					elementsReady.clear();					
					try {
						// Sleeps 20 ms after each batch, so the batches reach the UI thread spread
						// out in time rather than all at once.
						Thread.sleep(20);
					} catch (InterruptedException e) {}
				}
			}
			// Sends whatever is left over after the last full batch.
			if( ! elementsReady.isEmpty() ){
				publishProgress(elementsReady.toArray());
				elementsReady.clear();
			}
		}
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected void onProgressUpdate(final Object... elements) {
		super.onProgressUpdate(elements);
		
		// Runs on the UI thread and sorts the batch by type. Polylines are added before markers,
		// so the markers are drawn over the lines.
		List<PolylineOptions> polylines = new LinkedList<PolylineOptions>();
		List<MarkerOptions> markers = new LinkedList<MarkerOptions>();
		
		if( elements != null ){
			Log.i(TAG, "onProgressUpdate() called with "+elements.length+" objects");
			
			for(final Object o : elements){
				if( o instanceof MarkerOptions )
					markers.add((MarkerOptions)o);
				else if ( o instanceof PolylineOptions )
					polylines.add((PolylineOptions)o);
			}
		}
		
		activity.addPolylines(polylines);
		activity.addMarkers(markers);
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute( final Boolean result )
	{
		super.onPostExecute( result );
		
		// A resource id that matches none of the three files leaves -1 here.
		int legendResId = -1;
		
		if( this.kmlResId == R.raw.rt66 )
			legendResId = R.string.legend_1;
		else if( this.kmlResId == R.raw.rt66detailtrans )
			legendResId = R.string.legend_2;
		else if( this.kmlResId == R.raw.rt66pois )
			legendResId = R.string.legend_3;
		
		activity.finishLoadingKml(legendResId);
	}
}

/*
 * Parses one KML raw resource on a background thread and draws its contents on the MainActivity
 * map. The parsed Point and GeoPath objects are cached in Route66Application.data, keyed by
 * resource id, so a later task for the same file skips parsing. Each cached location becomes
 * MarkerOptions or PolylineOptions, which are sent to the UI thread in batches. The call order is
 * fixed by AsyncTask: onPreExecute clears the map through startLoadingKml, onProgressUpdate adds
 * each batch, and onPostExecute passes the legend string to finishLoadingKml.
 */
package ch.haben.android.route66.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.webkit.WebView;

import ch.haben.android.route66.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This class take care of popup to display about information
 *
 */
public class AboutDialog {

	private static final String TAG = "AboutDialog";

	private Context context;
	
	/**
	 * Constructor
	 * @param context
	 */
	public AboutDialog( Context context ){
		this.context = context;
	}
	
	/**
	 * We fill the about popup from html page
	 * @return
	 */
	public AlertDialog getAboutDialog(){
		AlertDialog dialog = null;
		
		// With a null context nothing is built and null is returned.
		if( context != null ){
			final StringBuffer content 	= new StringBuffer();
			final AlertDialog.Builder 		builder = new AlertDialog.Builder(context);
			
			builder.setTitle(R.string.action_about);
						
			try{
				// Every line of the raw about page is read as UTF-8 and re-joined with newlines.
				InputStream in = context.getResources().openRawResource(R.raw.about);
				
				final BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				
				String line = null;
				
				while( (line = reader.readLine()) != null){
					content.append(line).append("\n");
				}
				
				reader.close();
			} catch(Exception e){
				Log.e(TAG, "Error while opening about popup", e);
				// A read failure returns null before any dialog is shown.
				return null;
			}
			
			final WebView webView = new WebView(context);
			// The base URL makes relative references in the page resolve against the raw resources
			// folder.
			webView.loadDataWithBaseURL("file:///android_res/raw/", content.toString(), "text/html", null, null);
			
			builder.setView(webView);

			builder.setPositiveButton(android.R.string.ok, null);

			dialog = builder.create();
			
			dialog.show();

			webView.setBackgroundColor(Color.TRANSPARENT);
		}
		
		return dialog;
	}
	
}

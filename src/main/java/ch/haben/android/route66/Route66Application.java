package ch.haben.android.route66;

import android.app.Application;

import ch.haben.android.route66.models.Location;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class, sub-class of Application allows to share data between the differents asyncTasks without
 * loosing them because of UI destruction and automatic recreation (especially when rotating the device)
 */
public class Route66Application extends Application {

	// We store all data were the Key is the KML's resourceId and the value the content
	public static Map<Integer, List<Location>> data = new TreeMap<Integer, List<Location>>();

}

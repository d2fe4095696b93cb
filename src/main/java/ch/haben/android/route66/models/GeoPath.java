package ch.haben.android.route66.models;

import java.util.LinkedList;
import java.util.List;

/**
 * A line through a list of coordinates, shown as a polyline
 *
 */
public class GeoPath extends Location {
	private List<Coordinate> coordinates = new LinkedList<Coordinate>();

	/**
	 * Append the coordinates at the end of the path
	 * @param coordinates
	 */
	public void addCoordinates(List<Coordinate> coordinates) {
		this.coordinates.addAll(coordinates);
	}

	public List<Coordinate> getCoordinates() {
		return coordinates;
	}
}

/*
 * Holds a place's description and coordinate, both null until their setters are called; whatever
 * else it carries comes from Location, which it extends.
 */
package ch.haben.android.route66.models;

/**
 * A named place, shown as a marker
 *
 */
public class Point extends Location {
	private String description 	= null;
	private Coordinate coordinate 	= null;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Coordinate getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(Coordinate coordinate) {
		this.coordinate = coordinate;
	}
}

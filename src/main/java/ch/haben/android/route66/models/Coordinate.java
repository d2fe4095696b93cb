package ch.haben.android.route66.models;

/**
 * A geographic position, in degrees, with its altitude
 *
 */
public class Coordinate {
	private double latitude 	= 0d;
	private double longitude 	= 0d;
	private double altitude 	= 0d;

	/**
	 * Constructor
	 * @param latitude
	 * @param longitude
	 * @param altitude
	 */
	public Coordinate(double latitude, double longitude, double altitude){
		this.latitude 	= latitude;
		this.longitude 	= longitude;
		this.altitude 	= altitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}

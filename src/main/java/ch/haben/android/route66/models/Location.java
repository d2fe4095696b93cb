package ch.haben.android.route66.models;

/**
 * Abstract class, implemented by the Point and GeoPath classes
 * 
 *
 */
public abstract class Location {
	private String color = null;

	/**
	 * Constructor
	 */
	Location(){}
	
	/**
	 * Return the color of the feature
	 * @return
	 */
	public  String getColor(){
		// Adds a missing leading "#", so "ff0000ff" becomes "#ff0000ff". Null stays null.
		if( color != null && !color.startsWith("#") )
			return "#"+color;
		else
			return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}

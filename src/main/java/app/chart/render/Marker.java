/*
 * Holds a value to sort by and an index that starts at -1.
 */
package app.chart.render;

public class Marker {
	protected double value;
	protected int index = -1;

}

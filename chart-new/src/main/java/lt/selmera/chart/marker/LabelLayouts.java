package lt.selmera.chart.marker;

/**
 * Where a label layouter moves marker labels: to one side of the point, or wherever they fit.
 */
public enum LabelLayouts {
	TOP, BOTTOM, LEFT, RIGHT, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, AUTOMATIC;
}

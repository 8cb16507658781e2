/*
 * Holds one named series of x/y pairs for a 2D chart, copying both input arrays into parallel
 * vectors and serving values, a multi-line description and an always-empty label by index.
 */
package lt.selmera.chart.xml.charts;

import java.util.Vector;

import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.models.SimpleChartDataModel2D;

class BarModel extends SimpleChartDataModel2D implements ChartDataModelAnnotations {

	private Vector xValues = new Vector();
	private Vector yValues = new Vector();

	private String seriesName;

	public BarModel(Object[] xDataArray, Object[] yDataArray, String seriesName) {

		// The x array sets the count, so a shorter y array throws ArrayIndexOutOfBoundsException
		// and extra y entries are dropped.
		for (int i = 0; i < xDataArray.length; i++) {
			yValues.add(yDataArray[i]);
			xValues.add(xDataArray[i]);
		}
		this.seriesName = seriesName;
	}

	public int getValueCount() {
		return xValues.size();
	}

	public Object getXValueAt(int index) {
		return xValues.elementAt(index);
	}

	public Object getYValueAt(int index) {
		return yValues.elementAt(index);
	}

	public String getDescriptionAt(int index) {
		return "Series: " + seriesName + "\n" + " Total bars: "
				+ xValues.size() + " " + "\n" + " Index: " + index + "\n"
				+ " Values: " + getXValueAt(index) + "; " + getYValueAt(index);
	}

	public String getLabelAt(int index) {
		return "";
	}
}

/*
 * Keeps the charts of one view in insertion order, and getChart() with no index returns the most
 * recently added one. While the view is empty, getChartIndex is -1, so getChart() then throws
 * ArrayIndexOutOfBoundsException.
 */
package lt.selmera.chart.xml.objects;

import java.util.Vector;

public class View {
    private Vector charts = new Vector();

    public void addChart(Chart chart) {
        this.charts.add(chart);
    }

    public int getChartCount() {
        return this.charts.size();
    }

    public Chart getChart(int index) {
        return (Chart) this.charts.elementAt(index);
    }

    public Chart getChart() {
        return (Chart) this.charts.elementAt(getChartIndex());
    }

    public Vector getCharts() {
        return this.charts;
    }

    public int getChartIndex() {
        return this.charts.size() - 1;
    }
}

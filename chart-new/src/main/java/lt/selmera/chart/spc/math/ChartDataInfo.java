package lt.selmera.chart.spc.math;

/**
 * Summary of the data behind a histogram or line plot: the data count, the bin width and the
 * area (count times width), which scales a fitted curve to the bars.
 */
public class ChartDataInfo {
	private double area;
	private double binWidth;
	private int dataCount;

	public double getArea() {
		return area;
	}

	public void setArea(double area) {
		this.area = area;
	}

	public double getBinWidth() {
		return binWidth;
	}

	public void setBinWidth(double binWidth) {
		this.binWidth = binWidth;
	}

	public int getDataCount() {
		return dataCount;
	}

	public void setDataCount(int dataCount) {
		this.dataCount = dataCount;
	}
}

package lt.selmera.chart.spc.math;

/**
 * One histogram bin: its range and centre, the range in hundredths (iFrom, iTo) that values are
 * counted against, its key and the count of values in it.
 */
public class BinCenter {
	public double key;
	public long iFrom;
	public long iTo;
	public int count;

	private double center;
	private double from;
	private double to;

	public double getCenter() {
		return center;
	}

	public void setCenter(double center) {
		this.center = center;
	}

	public double getFrom() {
		return from;
	}

	public void setFrom(double from) {
		this.from = from;
	}

	public double getTo() {
		return to;
	}

	public void setTo(double to) {
		this.to = to;
	}
}

/*
 * Holds the results of a statistics calculation; each value is NaN until its protected setter,
 * callable from this package or a subclass, assigns it.
 */
package lt.selmera.math;

/**
 * This class is service and container class for statistics utility.
 */
public class StatResults {

	private Double max = Double.NaN;
	private Double min = Double.NaN;
	private Double mean = Double.NaN;
	private Double stdev = Double.NaN;
	private Double variance = Double.NaN;
	private Double median = Double.NaN;

	public Double getMax() {
		return max;
	}
	
	protected void setMax(Double max) {
		this.max = max;
	}

	public Double getMin() {
		return min;
	}
	
	protected void setMin(Double min) {
		this.min = min;
	}

	public Double getMean() {
		return mean;
	}
	
	protected void setMean(Double mean) {
		this.mean = mean;
	}

	public Double getStdev() {
		return stdev;
	}
	
	protected void setStdev(Double stdev) {
		this.stdev = stdev;
	}

	public Double getVariance() {
		return variance;
	}
	
	protected void setVariance(Double variance) {
		this.variance = variance;
	}

	public Double getMedian() {
		return median;
	}
	
	protected void setMedian(Double median) {
		this.median = median;
	}
}

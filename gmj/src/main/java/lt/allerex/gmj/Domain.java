package lt.allerex.gmj;

/**
 * A box: the lower and upper bound of each dimension, and the dimension names.
 */
public class Domain {
	public double[] min;
	public double[] max;
	protected String[] dimensions;

	public String[] dimensions() {
		return dimensions;
	}

	public Domain(double[] min, double[] max, String[] dimensions) {
		this.min = min;
		this.max = max;
		this.dimensions = dimensions;
	}
}

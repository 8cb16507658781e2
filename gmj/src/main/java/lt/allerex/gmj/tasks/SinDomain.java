package lt.allerex.gmj.tasks;

import lt.allerex.gmj.Domain;

/**
 * The square [-3, 3] x [-3, 3] of the Sin task.
 */
public class SinDomain extends Domain {
	public SinDomain() {
		super(new double[] { -3, -3 }, new double[] { 3, 3 }, new String[] { "x0", "x1" });
	}
}

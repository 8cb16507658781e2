package lt.selmera.chart.chart3D.series;

import java.io.Serializable;
import java.util.ArrayList;

import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.enums.Pie3DLabelAlignment;
import lt.selmera.math.geom.Point3D;

/**
 * Places the slice labels of a 3D pie (the pie lies in the x/z plane, its height is y).
 */
public abstract class AbstractPie3DLabelsLayouter implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final double MIN_ANGLE = 5D;

	protected ArrayList<Pie3DSliceLabelEntry> pieLabelList = null;
	protected Pie3DLabelAlignment labelAlignment = Pie3DLabelAlignment.HORIZONTAL;

	public void setPieLabelAlignment(Pie3DLabelAlignment labelAlignment) {
		this.labelAlignment = labelAlignment;
	}

	public Pie3DLabelAlignment getPieLabelAlignment() {
		return labelAlignment;
	}

	/**
	 * The point at radius r and angle (degrees) around the centre, at the given height.
	 */
	protected Point3D calculateLabelPosition(double r, double angle, Point3D center, double height) {
		double x = center.getX() + r * StrictMath.cos(Math.toRadians(angle));
		double z = center.getZ() + r * StrictMath.sin(Math.toRadians(angle));
		return new Point3D(x, height, z);
	}

	/**
	 * True when some slice is narrower than the minimum angle (5 degrees), so labels crowd.
	 */
	protected boolean isPieDifficult() {
		for (Pie3DSliceLabelEntry entry : pieLabelList)
			if (entry.getAngle() < MIN_ANGLE)
				return true;
		return false;
	}

	public abstract void layout(ArrayList<Pie3DSliceLabelEntry> pieLabels, Projector projector);
}

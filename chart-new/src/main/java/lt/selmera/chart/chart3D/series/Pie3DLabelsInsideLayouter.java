/*
 * Places 3D pie labels inside their slices, each anchored midway across the slice's radial band on
 * its bisector. layout keeps the list and picks rotated placement for ROTATED alignment and
 * horizontal placement for any other. Both project the anchor, set the label rectangle and depth,
 * and clear the leader line and the outside flag.
 */
package lt.selmera.chart.chart3D.series;

import java.util.ArrayList;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.enums.Pie3DLabelAlignment;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Rectangle2D;

public class Pie3DLabelsInsideLayouter extends AbstractPie3DLabelsLayouter {

    private static final long serialVersionUID = -3347242816906473190L;

    public void layout(ArrayList<Pie3DSliceLabelEntry> pieLabelList, Projector projector) {
	this.pieLabelList = pieLabelList;
	if (labelAlignment == Pie3DLabelAlignment.ROTATED) {
	    layoutRotated(projector);
	} else {
	    layouHorizontal(projector);
	}
    }

    private void layouHorizontal(Projector projector) {
	int entries = this.pieLabelList.size();
	for (int i = 0; i < entries; i++) {
	    Pie3DSliceLabelEntry sle = this.pieLabelList.get(i);
	    Dimension size = sle.getFullSize();
	    double height = size.getHeight();
	    double width = size.getWidth();
	    // calculate label position
	    Point3D labelPosition;
	    // For a ring slice the anchor sits halfway between the inner and outer radius, plus the
	    // explode radius. The height is raised by half the reciprocal of the label height, for
	    // example 0.025 for a label 20 high.
	    if (sle.getInner() != 0) {
		labelPosition = calculateLabelPosition(sle.getExplodeRadius()
			+ ((sle.getRadius() + sle.getInner()) * 0.5d), sle.getStartAngle() + sle.getHalfAngle(), sle
			.getCenter(), sle.getHeight() + (1d / height) * 0.5d);
		projector.project(labelPosition, labelPosition);
	    } else {
		labelPosition = calculateLabelPosition(sle.getExplodeRadius() + (sle.getRadius() * 0.5d),
			sle.getStartAngle() + sle.getHalfAngle(), sle.getCenter(), sle.getHeight() + (1d / height) * 0.5);
		projector.project(labelPosition, labelPosition);
	    }

	    // align position to fit inside label rectangle
	    labelPosition = new Point3D(labelPosition.x - width * 0.5d, labelPosition.z, labelPosition.y);
	    Rectangle2D rect = new Rectangle2D(labelPosition.x, labelPosition.y, width, height);
	    sle.setLabelPosition(rect);
	    sle.setZPosition(labelPosition.z);
	    sle.setLine(null);
	    sle.setOutsideLabel(false);
	}
    }

    private void layoutRotated(Projector projector) {
	int entries = this.pieLabelList.size();
	for (int i = 0; i < entries; i++) {
	    Pie3DSliceLabelEntry sle = this.pieLabelList.get(i);
	    // calculate label position
	    Point3D labelPosition;
	    if (sle.getInner() != 0) {
		labelPosition = calculateLabelPosition(sle.getExplodeRadius()
			+ ((sle.getRadius() + sle.getInner()) * 0.5d), sle.getStartAngle() + sle.getHalfAngle(), sle
			.getCenter(), sle.getHeight());
		projector.project(labelPosition, labelPosition);
	    } else {
		labelPosition = calculateLabelPosition(sle.getExplodeRadius() + (sle.getRadius() * 0.5d),
			sle.getStartAngle() + sle.getHalfAngle(), sle.getCenter(), sle.getHeight());
		projector.project(labelPosition, labelPosition);
	    }
	    Dimension size = sle.getFullSize();
	    double height = size.getHeight();
	    double width = size.getWidth();
	    // rotate label by slice angle (radians), scaled by elevation
	    Projector3D projector3D = (Projector3D) projector;
	    // Math.sin takes the elevation angle in radians, and the rotate angle is converted from
	    // degrees. A bisector of 30 with elevation 0.5236 gives -30 × 0.5 = -15 degrees, which is
	    // -0.2618 radians. The projector must be a Projector3D, or the cast fails.
	    double verticalOrientationPerRad2 = Math.sin(projector3D.getElevationAngle())
		    * calculateLabelRotateAngle(sle.getStartAngle(), sle.getHalfAngle()) * (1d / 180d) * (Math.PI);
	    sle.setRotate(verticalOrientationPerRad2);
	    Rectangle2D rect = new Rectangle2D(labelPosition.x, labelPosition.y, width, height);
	    sle.setLabelPosition(rect);
	    sle.setZPosition(labelPosition.y);
	    sle.setLine(null);
	    sle.setOutsideLabel(false);
	}
    }

    /**
     * Maps the bisector angle in degrees to a text tilt in (-90, 90]: 45 gives -45, 135 gives 45,
     * 225 gives -45 and 315 gives 45. Only one 360 is subtracted, so angles of 720 or more, or
     * below 0, match no range and are returned unchanged.
     */
    private double calculateLabelRotateAngle(double startAngle, double halfAngle) {
	double degreePerRad = (startAngle + halfAngle);
	if (degreePerRad >= 360d) {
	    degreePerRad = degreePerRad - 360d;
	}
	if ((degreePerRad >= 0) && (degreePerRad < 90d)) {
	    degreePerRad = -degreePerRad;
	} else if ((degreePerRad >= 90d) && (degreePerRad < 180d)) {
	    degreePerRad = 180d - degreePerRad;
	} else if ((degreePerRad >= 180d) && (degreePerRad < 270d)) {
	    degreePerRad = 180d - degreePerRad;
	} else if ((degreePerRad >= 270d) && (degreePerRad < 360d)) {
	    degreePerRad = 360d - degreePerRad;
	}
	return degreePerRad;
    }
}

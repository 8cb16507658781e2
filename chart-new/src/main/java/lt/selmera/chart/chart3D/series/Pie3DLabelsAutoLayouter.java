package lt.selmera.chart.chart3D.series;

import java.util.ArrayList;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.enums.Pie3DLabelAlignment;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Places a label inside its slice when a probe rectangle fits within the first slice shape. All
 * others are handed to the outside layouter in one batch; without one, every label is placed
 * inside.
 */
public class Pie3DLabelsAutoLayouter extends AbstractPie3DLabelsLayouter {

    private static final long serialVersionUID = -5458172594387529923L;

    private Pie3DLabelsOutsideLayouter outsideLayouter;

    public Pie3DLabelsAutoLayouter(Pie3DLabelsOutsideLayouter outsideLayouter) {
	this.outsideLayouter = outsideLayouter;
    }

    public void layout(ArrayList<Pie3DSliceLabelEntry> pieLabelList, Projector projector) {
	this.pieLabelList = pieLabelList;
	ArrayList<Pie3DSliceLabelEntry> outside = new ArrayList<Pie3DSliceLabelEntry>();

	int entries = this.pieLabelList.size();
	for (int i = 0; i < entries; i++) {
	    Pie3DSliceLabelEntry sle = this.pieLabelList.get(i);
	    Dimension size = sle.getFullSize();
	    double height = size.getHeight();
	    double width = size.getWidth();
	    // calculate label position
	    Point3D labelPosition;
	    // A ring label sits at the mean of outer and inner radius plus the explode offset.
	    // Example: 0.4, 0.2 and 0 give 0.3.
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
	    // align position to fit inside label rectangle
	    labelPosition.x -= width / 2.0d;
	    labelPosition.y += height / 2.0d;

	    // determine corresponding rectangle
	    Rectangle2D labelRectangle = new Rectangle2D(labelPosition.x, labelPosition.z, width, height);
	    Rectangle2D probe = new Rectangle2D(labelRectangle.x, labelPosition.y - labelRectangle.height,
		    labelRectangle.width, labelRectangle.height);
	    // A label goes inside when it fits the first slice shape, or when there is no outside
	    // layouter.
	    if ((outsideLayouter == null) || ((sle.getSliceShapes2D() != null) && (sle.getSliceShapes2D().size() > 0)
		    && sle.getSliceShapes2D().get(0).contains(probe))) {
		sle.setLabelPosition(labelRectangle);
		sle.setZPosition(labelPosition.y);
		sle.setLine(null);
		sle.setOutsideLabel(false);
	    } else {
		outside.add(sle);
	    }
	}

	if (outside.size() > 0) {
	    outsideLayouter.layout(outside, projector);
	}
    }

    public void setPieLabelAlignment(Pie3DLabelAlignment labelAlignment) {
	super.setPieLabelAlignment(labelAlignment);
	// Forwarded so the labels sent outside use the same alignment.
	if (outsideLayouter != null) {
	    outsideLayouter.setPieLabelAlignment(labelAlignment);
	}
    }

}

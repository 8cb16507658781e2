/*
 * Adds a three-point connector to each outside label: from an elbow point on the slice's mid-angle
 * straight to the label's vertical centre, then across to the label's near edge. The base layout
 * must run first because the connector reads the rectangle and z position it sets.
 */
package lt.selmera.chart.chart3D.series;

import java.util.ArrayList;

import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.engine.Projector;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Labels of slices are places outside of the pie They calculate way for line
 * from elbow each slice to its label
 * 
 */
public class Pie3DLabelsOutsideWithElbowLayouter extends Pie3DLabelsOutsideLayouter
{
    private static final long serialVersionUID = 3556726554571766285L;

    /**
     * Layout labels and sets lines for each label
     */
    public void layout(ArrayList<Pie3DSliceLabelEntry> piePolygons, Projector projector)
    {
        super.layout(piePolygons, projector);
        calculateLineWithElbow(projector);
    }

    private void calculateLineWithElbow(Projector projector)
    {
        // isPieDifficult picks the elbow radius: the exploded rim itself, or a twentieth of the
        // ring width inside it; e.g. radius 100 and inner 40 give 100 - 60/20 = 97, plus the
        // explode.
        boolean drawInDefficientPlace = isPieDifficult();
        int numberOfLabels = pieLabelList.size();
        for (int i = 0; i < numberOfLabels; i++)
        {
            Pie3DSliceLabelEntry pieEntry = pieLabelList.get(i);
            double angle = pieEntry.getStartAngle() + pieEntry.getHalfAngle() + Math.toDegrees(((Projector3D) projector).getRotationAngle());
            // Repeated subtraction brings any non-negative sum into [0, 360).
            while (angle >= 360.0)
            {
                angle -= 360.0;
            }

            Rectangle2D labelPlace = pieEntry.getLabelPosition();

            Polygon3D line = new Polygon3D();

            if (drawInDefficientPlace)
            {
                Point3D elbowPoint = calculateLabelPosition(pieEntry.getExplodeRadius() + pieEntry.getRadius(), pieEntry.getStartAngle() + pieEntry.getHalfAngle(),
                        pieEntry.getCenter(), pieEntry.getHeight());
                projector.project(elbowPoint, elbowPoint);
                // The first point takes only x and y of the projected elbow; the next two use the
                // entry's z position as y and the label's vertical centre as z.
                line.addPoint(elbowPoint.x, elbowPoint.y);
                line.addPoint(elbowPoint.x, pieEntry.getZPosition(), labelPlace.y + labelPlace.height * 0.5);
            }
            else
            {
                Point3D elbowPoint = calculateLabelPosition(pieEntry.getExplodeRadius() + (pieEntry.getRadius() - (pieEntry.getRadius() - pieEntry.getInner()) / 20.0),
                        pieEntry.getStartAngle() + pieEntry.getHalfAngle(), pieEntry.getCenter(), pieEntry.getHeight());
                projector.project(elbowPoint, elbowPoint);

                line.addPoint(elbowPoint.x, elbowPoint.y);
                line.addPoint(elbowPoint.x, pieEntry.getZPosition(), labelPlace.y + labelPlace.height * 0.5);
            }

            // Left-side labels are reached at their right edge and others at their left edge, so
            // the line ends on the side facing the pie.
            if (angle >= 90 && angle < 270)
            {
                line.addPoint(labelPlace.x + labelPlace.width, pieEntry.getZPosition(), labelPlace.y + labelPlace.height * 0.5);
            }
            else
            {
                line.addPoint(labelPlace.x, pieEntry.getZPosition(), labelPlace.y + labelPlace.height * 0.5);
            }

            pieEntry.setLine(line);
        }
    }
}

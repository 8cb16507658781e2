/*
 * Adds a connector to each outside label that starts on the slice, bends once, then underlines the
 * label along its bottom edge. The bend sits where the ray from an inner slice point through the
 * label anchor meets the label's bottom line, if that lies between the rim and the label;
 * otherwise the rim point is used. The base layout must run first, since its rectangle and z
 * position are read here.
 */
package lt.selmera.chart.chart3D.series;

import java.util.ArrayList;

import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.engine.Projector;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Labels of slices are places outside of the pie They calculate straight line
 * from each slice to its label
 * 
 */
public class Pie3DLabelsOutsideWithLineLayouter extends Pie3DLabelsOutsideLayouter
{
    private static final long serialVersionUID = 2368302082978264391L;

    /**
     * Layout labels and sets lines for each label
     */
    public void layout(ArrayList<Pie3DSliceLabelEntry> piePolygons, Projector projector)
    {
        super.layout(piePolygons, projector);
        calculateStraightLine(projector);
    }

    private void calculateStraightLine(Projector projector)
    {
        boolean drawInDefficientPlace = isPieDifficult();
        int size = pieLabelList.size();
        for (int i = 0; i < size; i++)
        {
            Pie3DSliceLabelEntry pieEntry = pieLabelList.get(i);

            double angle = pieEntry.getStartAngle() + pieEntry.getHalfAngle() + Math.toDegrees(((Projector3D) projector).getRotationAngle());
            while (angle >= 360)
            {
                angle -= 360;
            }

            // Three mid-angle points: one a sixth of the ring width inside the outer radius
            // (radius 100, inner 40 gives 90, plus explode), the label anchor half a margin past
            // the exploded rim, and the exploded rim.
            Point3D firstPoint = calculateLabelPosition(pieEntry.getExplodeRadius() + (pieEntry.getRadius() - (pieEntry.getRadius() - pieEntry.getInner()) * 0.16666666666666666),
                    pieEntry.getStartAngle() + pieEntry.getHalfAngle(), pieEntry.getCenter(), pieEntry.getHeight());
            projector.project(firstPoint, firstPoint);

            Point3D secondPoint = calculateLabelPosition(pieEntry.getExplodeRadius() + pieEntry.getRadius() + pieEntry.getPieMargin() * 0.5, pieEntry.getStartAngle()
                    + pieEntry.getHalfAngle(), pieEntry.getCenter(), pieEntry.getHeight());
            projector.project(secondPoint, secondPoint);

            Point3D thirdPoint = calculateLabelPosition(pieEntry.getExplodeRadius() + pieEntry.getRadius(), pieEntry.getStartAngle() + pieEntry.getHalfAngle(), pieEntry.getCenter(),
                    pieEntry.getHeight());
            projector.project(thirdPoint, thirdPoint);

            Rectangle2D labelPlace = pieEntry.getLabelPosition();

            double labelX1 = labelPlace.x + labelPlace.width;
            double labelY1 = labelPlace.y + labelPlace.height;

            double labelX2 = labelPlace.x;
            double labelY2 = labelPlace.y + labelPlace.height;

            // Line-line intersection from endpoints: the line through the first and second points
            // (x and y) against the label's bottom edge, which is horizontal, so the crossing's
            // vertical value is labelY2. A zero denominator, when both points share y or the label
            // has no width, gives an infinite or NaN x that fails the range tests and falls back
            // to the rim point.
            double helpX = ((firstPoint.x * secondPoint.y - firstPoint.y * secondPoint.x) * (labelX2 - labelX1))
                    - ((firstPoint.x - secondPoint.x) * (labelX2 * labelY1 - labelX1 * labelY2));
            double helpX2 = (firstPoint.x - secondPoint.x) * (labelY2 - labelY1) - (firstPoint.y - secondPoint.y) * (labelX2 - labelX1);

            double dividX = helpX / helpX2;
            double dividY = labelY2;

            Polygon3D line = new Polygon3D();

            if (drawInDefficientPlace)
            {
                line.addPoint(thirdPoint);
            }
            else
            {
                line.addPoint(firstPoint);
            }

            // For left-side labels the bend must lie between the label's right edge and the rim,
            // and the underline runs right to left, away from the pie; the other side mirrors
            // this.
            if (angle >= 90 && angle < 270)
            {
                if (dividX < thirdPoint.x && dividX > labelX1)
                {
                    line.addPoint(dividX, pieEntry.getZPosition(), dividY);
                }
                else
                {
                    line.addPoint(thirdPoint.x, thirdPoint.y, thirdPoint.z);
                }
                line.addPoint(labelX1, pieEntry.getZPosition(), labelY1);
                line.addPoint(labelX2, pieEntry.getZPosition(), labelY2);

                pieEntry.setLine(line);
            }
            else
            {
                if (dividX > thirdPoint.x && dividX < labelX2)
                {
                    line.addPoint(dividX, pieEntry.getZPosition(), dividY);
                }
                else
                {
                    line.addPoint(thirdPoint.x, thirdPoint.y, thirdPoint.z);
                }
                line.addPoint(labelX2, pieEntry.getZPosition(), labelY2);
                line.addPoint(labelX1, pieEntry.getZPosition(), labelY1);

                pieEntry.setLine(line);
            }
        }
    }
}

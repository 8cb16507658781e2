/*
 * Places each slice's label rectangle outside the pie, either next to its own rim point or in two
 * columns left and right of the pie, then pushes overlapping same-side neighbours apart. layout
 * stores the entry list in the inherited pieLabelList field, which every other method here reads,
 * so it must be called first. Each label's side comes from its mid-angle plus the projector's
 * rotation in degrees, read through a cast that requires a Projector3D. Results are written into
 * the entries: rectangle, z position, a null line and the outside flag.
 */
package lt.selmera.chart.chart3D.series;

import java.util.ArrayList;
import java.util.ListIterator;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.enums.Pie3DLabelAlignment;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Labels of slices are places outside of the pie and with possible different
 * angle of pie
 * 
 */
public class Pie3DLabelsOutsideLayouter extends AbstractPie3DLabelsLayouter
{
    private static final long serialVersionUID = -6400689986281536462L;

    /**
     * Layout labels
     */
    public void layout(ArrayList<Pie3DSliceLabelEntry> piePolygons, Projector projector)
    {
        pieLabelList = piePolygons;
        if (labelAlignment == Pie3DLabelAlignment.CIRCULAR)
        {
            layoutCircular(projector);
        }
        else
        {
            layoutLeftRight(projector);
        }
        // corectLabel reads the rectangles the placement methods just set, so it must run after
        // them.
        corectLabel(projector);
    }

    /**
     * Anchors each label half a pie margin beyond the exploded rim on the slice's mid-angle,
     * placing it on whichever side of that point faces away from the pie.
     */
    protected void layoutCircular(Projector projector)
    {
        int numberOfLabels = pieLabelList.size();
        for (int i = 0; i < numberOfLabels; i++)
        {
            Pie3DSliceLabelEntry pieEntry = pieLabelList.get(i);
            double sliceAngleequalsToHalfAngle = pieEntry.getStartAngle() + pieEntry.getHalfAngle();
            // Visual direction after rotation; the single subtraction brings it into [0, 360) only
            // when the sum already lies in [0, 720).
            double angle = sliceAngleequalsToHalfAngle + Math.toDegrees(((Projector3D) projector).getRotationAngle());
            if (angle >= 360)
            {
                angle -= 360;
            }

            double radius = pieEntry.getExplodeRadius() + pieEntry.getRadius() + pieEntry.getPieMargin() / 2;
            double origin = pieEntry.getStartAngle() + pieEntry.getHalfAngle();
            Point3D originCircumference = calculateLabelPosition(radius, origin, pieEntry.getCenter(), pieEntry.getHeight());
            // Projection overwrites the same point: its x and z become the rectangle's x and
            // bottom edge, and its y is kept through setZPosition.
            projector.project(originCircumference, originCircumference);

            Dimension labelDimension = pieEntry.getFullSize();
            double height = labelDimension.getHeight();
            double width = labelDimension.getWidth();

            Rectangle2D labelLocation = null;

            // Mid-angles strictly between 90 and 270 degrees put the rectangle to the left, ending
            // at the anchor (width 50 at anchor x 300 gives x 250); other angles start it at the
            // anchor.
            if (angle > 90 && angle < 270)
            {
                labelLocation = new Rectangle2D(originCircumference.x - width, originCircumference.z - height, width, height);
            }
            else
            {
                labelLocation = new Rectangle2D(originCircumference.x, originCircumference.z - height, width, height);
            }

            pieEntry.setLabelPosition(labelLocation);
            pieEntry.setZPosition(originCircumference.y);
            // Any earlier connector is dropped; the line-drawing subclasses rebuild it after this
            // layout.
            pieEntry.setLine(null);
            pieEntry.setOutsideLabel(true);
        }
    }

    /**
     * Lines labels up in two columns: left labels end at one shared x, right labels start at
     * another, and each keeps the vertical position of its own slice anchor.
     */
    protected void layoutLeftRight(Projector projector)
    {
        int numberOfLabels = pieLabelList.size();
        // Returns early on an empty list because the column anchors are taken from the first
        // entry.
        if (numberOfLabels < 1)
        {
            return;
        }

        double rightExplodeBorder = 0;
        double leftExplodeBorder = 0;

        for (int i = 0; i < numberOfLabels; i++)
        {
            Pie3DSliceLabelEntry pieEntry = pieLabelList.get(i);
            double sliceAngleequalsToHalfAngle = pieEntry.getStartAngle() + pieEntry.getHalfAngle();
            double angle = sliceAngleequalsToHalfAngle + Math.toDegrees(((Projector3D) projector).getRotationAngle());
            if (angle >= 360)
            {
                angle -= 360;
            }

            if (angle > 90 && angle < 270)
            {
                if (pieEntry.getExplodeRadius() > leftExplodeBorder)
                {
                    leftExplodeBorder = pieEntry.getExplodeRadius();
                }
            }
            else
            {
                if (pieEntry.getExplodeRadius() > rightExplodeBorder)
                {
                    rightExplodeBorder = pieEntry.getExplodeRadius();
                }
            }
        }

        // Both columns use the larger side's explode so they stay symmetric; e.g. left 10 and
        // right 5 give 10, and with radius 100 and margin 40 both columns sit 150 from the centre.
        double maxExplodeBorder = Math.max(leftExplodeBorder, rightExplodeBorder);

        // The first entry's radius, margin, centre and height alone decide where both columns go.
        Pie3DSliceLabelEntry pieEntry = pieLabelList.get(0);
        double radius = maxExplodeBorder + pieEntry.getRadius() + pieEntry.getPieMargin();
        // Angles 0 and 180 minus the rotation give the right and left column anchors, with a full
        // margin where slice anchors use half.
        double angle = 0 - Math.toDegrees(((Projector3D) projector).getRotationAngle());
        Point3D firstPoint = calculateLabelPosition(radius, angle, pieEntry.getCenter(), pieEntry.getHeight());
        projector.project(firstPoint, firstPoint);

        radius = maxExplodeBorder + pieEntry.getRadius() + pieEntry.getPieMargin();
        angle = 180 - Math.toDegrees(((Projector3D) projector).getRotationAngle());
        Point3D secondPoint = calculateLabelPosition(radius, angle, pieEntry.getCenter(), pieEntry.getHeight());
        projector.project(secondPoint, secondPoint);

        for (int i = 0; i < numberOfLabels; i++)
        {
            pieEntry = pieLabelList.get(i);
            double sliceAngleequalsToHalfAngle = pieEntry.getStartAngle() + pieEntry.getHalfAngle();
            angle = sliceAngleequalsToHalfAngle + Math.toDegrees(((Projector3D) projector).getRotationAngle());
            if (angle >= 360)
            {
                angle -= 360;
            }

            radius = pieEntry.getExplodeRadius() + pieEntry.getRadius() + pieEntry.getPieMargin() * 0.5;
            double origin = pieEntry.getStartAngle() + pieEntry.getHalfAngle();
            Point3D originCircumference = calculateLabelPosition(radius, origin, pieEntry.getCenter(), pieEntry.getHeight());
            projector.project(originCircumference, originCircumference);

            Dimension labelDimension = pieEntry.getFullSize();
            double height = labelDimension.getHeight();
            double width = labelDimension.getWidth();

            Rectangle2D labelLocation = null;

            // Only the x comes from a column anchor; the bottom edge still follows the slice
            // anchor's z.
            if (angle > 90 && angle < 270)
            {
                labelLocation = new Rectangle2D(secondPoint.x - width, originCircumference.z - height, width, height);
            }
            else
            {
                labelLocation = new Rectangle2D(firstPoint.x, originCircumference.z - height, width, height);
            }

            pieEntry.setLabelPosition(labelLocation);
            pieEntry.setZPosition(originCircumference.y);
            pieEntry.setLine(null);
            pieEntry.setOutsideLabel(true);
        }

    }

    /**
     * Compares each label with the previous kept label of the same side and moves one of them,
     * cycling through the list several times.
     */
    protected void corectLabel(Projector projector)
    {
        int size = pieLabelList.size();
        // Swaps each entry's z position with its rectangle's y, so the loop moves that value using
        // the rectangle's height; the swap after the loop stores the moved values as z positions
        // and gives each rectangle back its earlier y.
        for (int i = 0; i < size; ++i)
        {
            Pie3DSliceLabelEntry entry = pieLabelList.get(i);
            double tmpDouble = entry.getZPosition();
            entry.setZPosition(entry.getLabelPosition().y);
            entry.getLabelPosition().y = tmpDouble;
        }

        ListIterator iterator = pieLabelList.listIterator();
        Pie3DSliceLabelEntry tmpEntry = new Pie3DSliceLabelEntry();
        // tmpDoubleMin holds the bottom (y + height) of the previous upper-branch label and
        // tmpDoubleMax the top of the previous lower-branch one; -1 means none, and any value not
        // above 0 is treated as none. tmpEntry is that previous label, which may itself be moved.
        double tmpDoubleMin = -1, tmpDoubleMax = -1;
        boolean upperHalf = false;
        boolean bottomHalf = false;
        boolean overlap = false;
        boolean isInIndexes = false;
        int tmpRound = 0;
        Rectangle2D tmpRect = new Rectangle2D();

        label: while (true)
        {
            Pie3DSliceLabelEntry entry;
            int index;

            if (iterator.hasNext())
            {
                index = iterator.nextIndex();
                entry = (Pie3DSliceLabelEntry) iterator.next();
            }
            else
            {
                iterator = pieLabelList.listIterator();
                // At the restart the bounds are cleared unless both branches have been seen, so a
                // one-sided list's last label is not compared with its first.
                if (!upperHalf || !bottomHalf)
                {
                    tmpDoubleMax = -1;
                    tmpDoubleMin = -1;
                }

                if (iterator.hasNext())
                {
                    index = iterator.nextIndex();
                    entry = (Pie3DSliceLabelEntry) iterator.next();
                }
                else
                {
                    break label;
                }
            }

            // Every visit counts, skipped ones included, so the loop stops after 3n+1 visits, e.g.
            // 7 for two labels.
            if (tmpRound > pieLabelList.size() * 3)
            {
                break label;
            }

            double startAngle = entry.getStartAngle() + entry.getHalfAngle();
            double angle = startAngle + Math.toDegrees(((Projector3D) projector).getRotationAngle());
            if (angle >= 360)
            {
                angle -= 360;
            }

            tmpRound++;

            if (angle >= 90 && angle <= 270)
            {
                upperHalf = true;
                // Entering one branch clears the other branch's bound, so only consecutive
                // same-branch labels are compared.
                tmpDoubleMax = -1;

                // An exploded label overlapping no other rectangle stays put and does not become
                // the previous label.
                if (entry.getExplodeRadius() != 0)
                {
                    isInIndexes = false;
                    int iteratorSize = pieLabelList.size();
                    for (int i = 0; i < iteratorSize; ++i)
                    {
                        if (i != index && entry.getLabelPosition().intersects(pieLabelList.get(i).getLabelPosition()))
                        {
                            isInIndexes = true;
                        }
                    }

                    if (isInIndexes == false)
                    {
                        continue label;
                    }
                }

                if (tmpDoubleMin > 0)
                {
                    // Overlap: the label starts above the previous bottom. Example: previous y 10,
                    // height 20 (bound 30), current y 25, height 15; moving the previous to 25 -
                    // 20 = 5 is not above 30, so the current goes to max(10 + 15, 30) = 30 and the
                    // bound becomes 45.
                    if (entry.getLabelPosition().y < tmpDoubleMin)
                    {
                        tmpRect.y = entry.getLabelPosition().y - tmpEntry.getLabelPosition().height;
                        if (tmpRect.y > tmpDoubleMin)
                        {
                            tmpEntry.getLabelPosition().y = tmpRect.y;
                            tmpDoubleMin = tmpRect.y + tmpEntry.getLabelPosition().height;
                        }
                        else
                        {
                            tmpRect.y = tmpEntry.getLabelPosition().y + entry.getLabelPosition().height;
                            if (tmpRect.y < tmpDoubleMin)
                            {
                                tmpRect.y = tmpDoubleMin;
                            }
                            entry.getLabelPosition().y = tmpRect.y;
                            tmpDoubleMin = tmpRect.y + entry.getLabelPosition().height;
                        }
                    }
                    else
                    {
                        tmpDoubleMin = entry.getLabelPosition().y + entry.getLabelPosition().height;
                    }

                    tmpEntry = entry;
                }
                else
                {
                    tmpEntry = entry;
                    tmpDoubleMin = entry.getLabelPosition().y + entry.getLabelPosition().height;
                }
            }
            else
            {
                bottomHalf = true;
                tmpDoubleMin = -1;

                if (entry.getExplodeRadius() != 0)
                {
                    isInIndexes = false;
                    int iteratorSize = pieLabelList.size();
                    for (int i = 0; i < iteratorSize; ++i)
                    {
                        if (i != index && entry.getLabelPosition().intersects(pieLabelList.get(i).getLabelPosition()))
                        {
                            isInIndexes = true;
                        }
                    }

                    if (isInIndexes == false)
                    {
                        continue label;
                    }
                }

                if (tmpDoubleMax > 0)
                {
                    // Mirror rule for the other branch. Example: previous top 50 (bound), height
                    // 20; current y 40, height 20; 60 + 20 is not below 50, so the current moves
                    // to 50 - 20 = 30 and the bound becomes 30.
                    if (entry.getLabelPosition().y + entry.getLabelPosition().height > tmpDoubleMax)
                    {
                        tmpRect.y = entry.getLabelPosition().y + entry.getLabelPosition().height;
                        if (tmpRect.y + tmpEntry.getLabelPosition().height < tmpDoubleMax)
                        {
                            tmpEntry.getLabelPosition().y = tmpRect.y;
                        }
                        else
                        {
                            tmpRect.y = tmpEntry.getLabelPosition().y - entry.getLabelPosition().height;
                            if (tmpRect.y > tmpDoubleMax)
                            {
                                tmpRect.y = tmpDoubleMax - entry.getLabelPosition().height;
                            }
                            entry.getLabelPosition().y = tmpRect.y;
                        }
                        tmpDoubleMax = tmpRect.y;
                    }
                    else
                    {
                        tmpDoubleMax = entry.getLabelPosition().y;
                    }

                    tmpEntry = entry;
                }
                else
                {
                    tmpEntry = entry;
                    tmpDoubleMax = entry.getLabelPosition().y;
                }
            }
        }

        int iteratorSize = pieLabelList.size();
        for (int i = 0; i < iteratorSize; ++i)
        {
            Pie3DSliceLabelEntry entry = pieLabelList.get(i);
            double tmpDouble = entry.getZPosition();
            entry.setZPosition(entry.getLabelPosition().y);
            entry.getLabelPosition().y = tmpDouble;
        }
    }
}

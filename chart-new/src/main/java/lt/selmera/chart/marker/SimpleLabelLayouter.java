/*
 * Places the label rectangle of each labeled marker around its marker. Fixed layout types shift
 * every label to one side by step plus half its size, then clamp it inside the chart bounds. The
 * automatic type instead searches rings of candidate positions around the start position. It keeps
 * the first candidate that lies inside the projection area and does not overlap labels placed
 * earlier in row-major order. Labels are moved in place through the rectangles from getLabelBounds
 * and written back with setLabelBounds, and in automatic mode a label with no free place is
 * replaced by null in the constraints array.
 */
package lt.selmera.chart.marker;

import java.io.Serializable;

import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.engine.Projector;
import lt.selmera.math.geom.Rectangle2D;

public class SimpleLabelLayouter implements LabelLayouter, Serializable {

    private static final long serialVersionUID = -8386766324155767035L;

    /**
     * Chooses the side the label goes to; AUTOMATIC selects the ring search instead.
     */
    private LabelLayouts layoutType;
    /**
     * Gap added between marker and label, and in automatic mode the amount each ring grows by;
     * setStep ignores zero.
     */
    private int step;
    /**
     * Largest ring distance the automatic search may reach; a negative value, such as the default
     * -1, means no limit.
     */
    private int maxDistance;

    public SimpleLabelLayouter() {
        layoutType = LabelLayouts.TOP;
        step = 2;
        maxDistance = -1;
    }


    public void layout(Chart chart, MarkerConstraints[][] constraints) {
        // A null chart leaves every label where it is.
        if (chart == null) return;
        if (layoutType == LabelLayouts.AUTOMATIC) {
            autoLayout(chart, constraints);
        } else {
            // Entries that are not LabeledMarkerConstraints, null ones included, are skipped.
            for (MarkerConstraints[] markerConstraints : constraints) {
                for (MarkerConstraints markerConstraint : markerConstraints) {
                    if (markerConstraint instanceof LabeledMarkerConstraints) {
                        Rectangle2D rect = ((LabeledMarkerConstraints) markerConstraint).getLabelBounds();
                        switch (layoutType) {
                            case BOTTOM_LEFT:
                                // Each case moves the label by step plus half its size along the
                                // chosen axes; TOP with step 2 and a 10-high label lowers y by 7.
                                rect.x -= step + rect.width / 2;
                                rect.y += step + rect.height / 2;
                                break;
                            case BOTTOM:
                                rect.y += step + rect.height / 2;
                                break;
                            case BOTTOM_RIGHT:
                                rect.x += step + rect.width / 2;
                                rect.y += step + rect.height / 2;
                                break;
                            case LEFT:
                                rect.x -= step + rect.width / 2;
                                break;
                            case RIGHT:
                                rect.x += step + rect.width / 2;
                                break;
                            case TOP_LEFT:
                                rect.x -= step + rect.width / 2;
                                rect.y -= step + rect.height / 2;
                                break;
                            case TOP:
                                rect.y -= step + rect.height / 2;
                                break;
                            case TOP_RIGHT:
                                rect.x += step + rect.width / 2;
                                rect.y -= step + rect.height / 2;
                                break;
                        }

                        // Right and bottom edges are clamped before left and top ones, so a label
                        // larger than the chart ends up aligned to the chart's left or top edge.
                        if (rect.x + rect.width > chart.getX() + chart.getWidth()) {
                            rect.x = chart.getX() + chart.getWidth() - rect.width;
                        }
                        if (rect.x < chart.getX()) {
                            rect.x = chart.getX();
                        }
                        if (rect.y + rect.height > chart.getY() + chart.getHeight()) {
                            rect.y = chart.getY() + chart.getHeight() - rect.height;
                        }
                        if (rect.y < chart.getY()) {
                            rect.y = chart.getY();
                        }
                        ((LabeledMarkerConstraints) markerConstraint).setLabelBounds(rect);
                    }
                }
            }
        }
    }


    /**
     * Moves each label around its marker in growing rings until a place inside
     * the projection area is found that does not overlap already placed labels.
     * Labels that cannot be placed are removed.
     */
    @SuppressWarnings("unchecked")
    private void autoLayout(Chart chart, MarkerConstraints[][] constraints) {
        Projector projector = chart.projector();
        // Without a projector, the chart's whole bounds serve as the allowed area.
        Rectangle2D projectionArea = projector != null ?
                projector.getProjectionAreaReference() : chart.getBounds();

        for (int i = 0; i < constraints.length; i++) {
            for (int j = 0; j < constraints[i].length; j++) {
                if (constraints[i][j] instanceof LabeledMarkerConstraints) {
                    LabeledMarkerConstraints mConstraints = (LabeledMarkerConstraints)constraints[i][j];
                    Rectangle2D labelBounds = mConstraints.getLabelBounds();

                    // Zero-sized labels are left where they are and are never removed.
                    if (labelBounds.width == 0 || labelBounds.height == 0) {
                        continue;
                    }

                    // Starting at -1 makes it differ from offset*4, which is 0, so the loop runs
                    // at least once.
                    int oobCounter = -1;
                    boolean layouted = false;
                    int offset = 0;

                    // Moves the label from its start to the top-left corner of the first ring, one
                    // step plus half its size up and left.
                    labelBounds.x -= labelBounds.width/2 + step;
                    labelBounds.y -= labelBounds.height/2 + step;
                    int middle = 0;
                    // Each pass walks one ring clockwise: right along the top, down the right
                    // side, left along the bottom and up the left side, with offset moves per
                    // side. The loop ends when a place is found or when every position of a ring
                    // was out of bounds.
                    while (oobCounter != offset*4 && !layouted) {
                        oobCounter = 0;
                        // offset grows by 2 per ring, so ring k has 2k moves per side and 8k
                        // candidates; middle is the index of the first of the two centre moves on
                        // each side.
                        offset +=2;
                        middle = offset/2-1;
                        // The ring lies offset/2 steps from the start; with step 2 and a limit of
                        // 5, the third ring at distance 6 is not tried.
                        if (maxDistance >= 0 && offset/2*step > maxDistance) {
                            break;
                        }
                        // Each move adds one step, and the two centre moves each also add half the
                        // width, so a side covers offset*step plus the full width. In the first
                        // ring, with step 2 and width 10, the first candidate is directly above
                        // the start and the side ends 7 to its right.
                        for (int l = 0; l < offset; l++) {
                            labelBounds.x += step;
                            if (l == middle) {
                                labelBounds.x += labelBounds.width/2;
                            } else if (l == middle+1) {
                                labelBounds.x += labelBounds.width/2;
                            }
                            // Only positions that pass isOutOfBounds are checked for overlap; the
                            // others are counted in oobCounter.
                            if (!isOutOfBounds(projectionArea, labelBounds)) {
                                // intersectsLayoutedLabels returns true when nothing overlaps, so
                                // this branch accepts the place.
                                if (intersectsLayoutedLabels(constraints, labelBounds, i, j)) {
                                    // labelBounds is the same rectangle being moved, so its
                                    // current position is what gets stored.
                                    mConstraints.setLabelBounds(labelBounds);
                                    layouted = true;
                                    break;
                                }
                            } else {
                                oobCounter++;
                            }
                        }

                        if (!layouted) {
                            // The vertical sides use half the height at their centre moves, as the
                            // horizontal sides use half the width.
                            for (int l = 0; l < offset; l++) {
                                if (l == middle) {
                                    labelBounds.y += labelBounds.height/2;
                                } else if (l == middle+1) {
                                    labelBounds.y += labelBounds.height/2;
                                }
                                labelBounds.y += step;
                                if (!isOutOfBounds(projectionArea, labelBounds)) {
                                    if (intersectsLayoutedLabels(constraints, labelBounds, i, j)) {
                                        mConstraints.setLabelBounds(labelBounds);
                                        layouted = true;
                                        break;
                                    }
                                } else {
                                    oobCounter++;
                                }
                            }
                        }

                        if (!layouted) {
                            for (int l = 0; l < offset; l++) {
                                labelBounds.x -= step;
                                if (l == middle) {
                                    labelBounds.x -= labelBounds.width/2;
                                } else if (l == middle+1) {
                                    labelBounds.x -= labelBounds.width/2;
                                }
                                if (!isOutOfBounds(projectionArea, labelBounds)) {
                                    if (intersectsLayoutedLabels(constraints, labelBounds, i, j)) {
                                        mConstraints.setLabelBounds(labelBounds);
                                        layouted = true;
                                        break;
                                    }
                                } else {
                                    oobCounter++;
                                }
                            }
                        }

                        if (!layouted) {
                            for (int l = 0; l < offset; l++) {
                                labelBounds.y -= step;
                                if (l == middle) {
                                    labelBounds.y -= labelBounds.height/2;
                                } else if (l == middle+1) {
                                    labelBounds.y -= labelBounds.height/2;
                                }
                                if (!isOutOfBounds(projectionArea, labelBounds)) {
                                    if (intersectsLayoutedLabels(constraints, labelBounds, i, j)) {
                                        mConstraints.setLabelBounds(labelBounds);
                                        layouted = true;
                                        break;
                                    }
                                } else {
                                    oobCounter++;
                                }
                            }
                        }

                        if (!layouted) {
                            // Moving one step up and left gives the top-left corner of the next
                            // ring, whose edges lie one step further out on every side.
                            labelBounds.x -= step;
                            labelBounds.y -= step;
                        }
                    }

                    // Both branches drop the label: either every candidate of the last ring lay
                    // outside the area, or the search stopped at maxDistance without a place.
                    if (oobCounter == offset*4) {
                        constraints[i][j] = null;
                    } else if (!layouted) {
                        constraints[i][j] = null;
                    }
                }
            }
        }
    }


    private boolean isOutOfBounds(Rectangle2D projectionArea, Rectangle2D labelBounds) {
        // A label counts as inside only when the intersection equals the label, that is, when it
        // lies wholly in the area. A label that covers the whole area also counts as inside, and
        // one that does not touch it counts as out.
        if (projectionArea.intersects(labelBounds)) {
            Rectangle2D intersected = new Rectangle2D(projectionArea.createIntersection(labelBounds));
            return !(intersected.equals(projectionArea) || intersected.equals(labelBounds));
        } else {
            return true;
        }
    }


    /**
     * Returns false if the given bounds overlap a label placed earlier, true otherwise.
     */
    private boolean intersectsLayoutedLabels(MarkerConstraints[][] constraints, Rectangle2D labelBounds, int i, int j) {
        // Only labels before (i, j) in row-major order are checked, which are the ones already
        // placed. Earlier entries that are null or not LabeledMarkerConstraints are skipped.
        for (int m = 0; m <= i; m++) {
            // With i = 1 and j = 2, all of row 0 and entries 0 and 1 of row 1 are checked.
            int index = m < i ? constraints[m].length : j;

            for (int n = 0; n < index; n++) {
                if (!(constraints[m][n] instanceof LabeledMarkerConstraints)) {
                    continue;
                }
                LabeledMarkerConstraints mConstraints = (LabeledMarkerConstraints)constraints[m][n];
                Rectangle2D layoutedLabelBounds = mConstraints.getLabelBounds();
                if (layoutedLabelBounds.intersects(labelBounds)) {
                    return false;
                }
            }
        }
        return true;
    }


    public void setStep(int step) {
        // Zero is ignored because with a zero step the ring start never moves and the rings would
        // stop growing.
        if (step != 0) {
            this.step = step;
        }
    }


    public int getStep() {
        return step;
    }


    public void setLayoutType(LabelLayouts layoutType) {
        this.layoutType = layoutType;
    }


    public LabelLayouts getLayoutType() {
        return layoutType;
    }


    public void setMaximumDistance(int distance) {
        // Any negative value turns the limit off.
        maxDistance = distance;
    }


    public int getMaximumDistance() {
        return maxDistance;
    }
}

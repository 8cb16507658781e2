/*
 * Spreads labels placed around a circle so they stop intersecting. layout orders labels by how
 * close their angle is to vertical, moves each label off any earlier one it hits, and asks every
 * label for its strain. If any label is strained, the labels are split into two HalfPlane groups
 * by the sign of the sine of their angle. Each strained group is sorted by vertical offset, its
 * gaps are measured, and its labels are shifted using those gaps to absorb an overflow past the
 * top and then past the bottom bound.
 */
package lt.selmera.chart.util;

import lt.selmera.util.ArrayUtils;

/**
 * <code>CircularLabelLayouter</code> is a class for adjusting circularly
 * placed labels in order to prevent them from intersecting.
 */
public class CircularLabelLayouter {

    /**
     * Side codes for HalfPlane: UPPER_SIDE takes angles with positive sine, LOWER_SIDE those with
     * zero or negative sine, so angles 0 and pi fall on the lower side.
     */
    private final static int UPPER_SIDE = 1;
    private final static int LOWER_SIDE = 0;

    /**
     * Index 0 holds the upper half plane and index 1 the lower; both are rebuilt only when a
     * layout call finds strain.
     */
    private HalfPlane[] halfPlanes = new HalfPlane[2];
    private boolean strained = false;

    /**
     * Callbacks the layouter drives: the geometry lives in the implementation, and this class only
     * orders the calls and passes offsets between labels.
     */
    public interface Label {
        public double getAngle();
        public int getStress();
        public int getStrain();
        public boolean intersects(Label label);
        public void adjustPosition(Label ref);
        public int xOffsetFromCenter();
        public void findStrain();
        public int findOffsetFromLabel(Label label);
        public int yOffset();
        public int move(int offset, Label label);
        public void setOffsetFromUpperLabel(int offset);
        public void findOffsetFromUpperBound();
        public void findOffsetFromLowerBound();
        public int getOffsetFromUpperLabel();
        public int getOffsetFromLowerLabel();
    }

    /**
     * Reorders the passed array in place, with null entries sorted to the end and skipped. With no
     * strained label, only the overlap fix-ups are applied.
     */
    public void layout(Label[] labels) {
        sortByAngle(labels);
        resolveOverlaps(labels);

        strained = computeStrain(labels);
        if (!strained) {
            return;
        }

        halfPlanes[0] = new HalfPlane(labels, UPPER_SIDE);
        halfPlanes[1] = new HalfPlane(labels, LOWER_SIDE);

        for (int i = 0; i < halfPlanes.length; i++) {
            if (!HalfPlane.isStrained(halfPlanes[i])) {
                continue;
            }
            Label[] halfLabels = HalfPlane.getLabels(halfPlanes[i]);
            // Sorts the half plane's own array, which halfLabels refers to, by ascending yOffset;
            // the null slots past count stay at the end.
            halfPlanes[i].sortLabels(halfLabels);
            // Gaps are measured after sorting because each label's upper gap is taken against its
            // new neighbour.
            halfPlanes[i].propagateOffsets();
            halfPlanes[i].computeOverflows();
            int offset = 0;
            if (HalfPlane.getTopOverflow(halfPlanes[i]) > 0) {
                offset = HalfPlane.getTopOverflow(halfPlanes[i]);
                boolean exhausted = false;
                for (int j = 0; j < HalfPlane.getCount(halfPlanes[i]); j++) {

                    // The first label is passed itself as its reference label.
                    int prevIndex = j;
                    if (j > 0) {
                        prevIndex = j - 1;
                    }

                    if (exhausted) {
                        break;
                    }

                    int total = halfLabels[j].move(offset, halfLabels[prevIndex]);
                    // The remaining offset shrinks by what the label moved plus its gap below;
                    // once it reaches zero or less, the next pass breaks and later labels are not
                    // moved.
                    offset -= total + halfLabels[j].getOffsetFromLowerLabel();

                    if (offset <= 0) {
                        offset = halfLabels[j].getOffsetFromLowerLabel() - Math.abs(offset);
                        exhausted = true;
                    }
                }

                // propagate new offsets
                halfPlanes[i].propagateOffsets();
                // Measuring the overflows again from the refreshed gaps lets the bottom pass see
                // the state left by the top pass.
                halfPlanes[i].computeOverflows();
            }
            // total free space between the labels of this half plane
            offset = 0;
            for (int j = 0; j < HalfPlane.getCount(halfPlanes[i]); j++) {
                offset += halfLabels[j].getOffsetFromUpperLabel();
            }

            if (offset > 0
                && HalfPlane.getBottomOverflow(halfPlanes[i]) > 0) {
                int maxOverflow = HalfPlane.getBottomOverflow(halfPlanes[i]);
                // The shift is capped by the free space: 12 free with an overflow of 6 keeps 6,
                // while 4 free keeps 4.
                if (offset < maxOverflow) {
                    maxOverflow = offset;
                }
                // find the lowest label from which the overflow can be absorbed
                int index = 0;
                // Walks up from the last label, spending gaps until the overflow is covered. With
                // gaps 4, 3, 5 and maxOverflow 6: 6-5 is 1, then 1-3 is -2, so index is 1.
                for (int j = HalfPlane.getCount(halfPlanes[i]) - 1; j >= 0; j--) {
                    maxOverflow -= halfLabels[j].getOffsetFromUpperLabel();
                    if (maxOverflow <= 0 || j == 0) {
                        index = j;
                        break;
                    }
                }

                // Going back down, maxOverflow grows by each gap, so lower labels get larger
                // shifts: in the example, label 1 is passed -1 and label 2 is passed -6, both with
                // label 1 as reference.
                for (int j = index; j < HalfPlane.getCount(halfPlanes[i]); j++) {
                    int prevIndex = index;
                    if (j > index) {
                        prevIndex = j - 1;
                    }
                    maxOverflow += halfLabels[j].getOffsetFromUpperLabel();
                    halfLabels[j].move(-maxOverflow, halfLabels[prevIndex]);
                }
            }
        }
    }


    /**
     * Perform a label comparison for sorting, by the absolute sine of the
     * label angles.
     * @param a Label
     * @param b Label
     * @return int less than 0 if a has the larger absolute sine, 0 if equal,
     * otherwise greater than 0
     */
    protected int compareLabels(Label a, Label b) {
        // Truncation to four decimal places makes near angles equal: 30 and 150 degrees both give
        // 5000 and compare as 0.
        return (int)(Math.abs(Math.sin(b.getAngle())) * 10000)
               - (int)(Math.abs(Math.sin(a.getAngle())) * 10000);
    }


    /**
     * Labels nearest straight up or down come first, and nulls go last.
     */
    private void sortByAngle(Label[] labels) {
        ArrayUtils.sort(labels,
                        new ArrayUtils.Comparator() {
            public int compare(Object a, Object b) {
                if (a == b) {
                    return 0;
                }
                if (a == null) {
                    return 1;
                }
                if (b == null) {
                    return -1;
                }

                return compareLabels((Label)a, (Label)b);

            }
        });
    }


    /**
     * After an adjustment, j is set to i so the decrement restarts the scan at i - 1; a label is
     * left only once it meets no earlier label. Earlier labels are never moved here, so labels
     * nearer vertical keep their place.
     */
    private void resolveOverlaps(Label[] labels) {
        for (int i = 0; i < labels.length; i++) {
            Label label = labels[i];
            if (label != null) {
                for (int j = i - 1; j >= 0; j--) {
                    Label other = labels[j];
                    if (other == null) {
                        continue;
                    }

                    if (label.intersects(labels[j]) &&
                        j != i) {
                        label.adjustPosition(labels[j]);
                        // restart the scan after moving the label
                        j = i;
                    }
                }
            }
        }
    }


    /**
     * Must run before the half planes are built, since HalfPlane reads getStrain, which findStrain
     * sets.
     */
    private boolean computeStrain(Label[] labels) {
        boolean strained = false;
        for (int i = 0; i < labels.length; i++) {
            Label label = labels[i];
            if (label != null) {
                label.findStrain();
                if (label.getStrain() > 0) {
                    // No stop here: each label gets its strain, so both half planes see theirs.
                    strained = true;
                }
            }
        }
        return strained;
    }

    /**
     * Keeps one side's labels in the first count slots of an array as long as the input, with the
     * overflows measured past its first and last label.
     */
    private class HalfPlane {
        private Label[] labels;
        private int count = 0;
        private int topOverflow = 0;
        private int bottomOverflow = 0;
        private boolean strained = false;

        /**
         * Copies the labels of the given side in input order and marks the plane strained if any
         * copied label has positive strain.
         */
        public HalfPlane(Label[] labels, int side) {

            int total = 0;

            this.labels = new Label[labels.length];
            for (int i = 0; i < labels.length; i++) {
                if (labels[i] == null) {
                    continue;
                }
                double angle = labels[i].getAngle();
                if (side == UPPER_SIDE
                    && Math.sin(angle) > 0) {
                    this.labels[total++] = labels[i];
                    if (labels[i].getStrain() > 0) {
                        strained = true;
                    }
                }

                if (side == LOWER_SIDE
                    && Math.sin(angle) <= 0) {
                    this.labels[total++] = labels[i];
                    if (labels[i].getStrain() > 0) {
                        strained = true;
                    }
                }
            }

            count = total;
        }

        private int compareOffsets(Label a, Label b) {
            return a.yOffset() - b.yOffset();
        }

        public void sortLabels(Label[] labels) {
            ArrayUtils.sort(labels,
                            new ArrayUtils.Comparator() {
                public int compare(Object a, Object b) {
                    if (a == b) {
                        return 0;
                    }
                    if (a == null) {
                        return 1;
                    }
                    if (b == null) {
                        return -1;
                    }

                    return compareOffsets((Label)a, (Label)b);

                }
            });
        }

        /**
         * A gap of -7 gives an overflow of 7; a non-negative gap writes nothing, so the previous
         * value stays.
         */
        public void computeOverflows() {
            int diff = labels[0].getOffsetFromUpperLabel();
            if (diff < 0) {
                topOverflow = Math.abs(diff);
            }
            diff = labels[count - 1].getOffsetFromLowerLabel();
            if (diff < 0) {
                bottomOverflow = Math.abs(diff);
            }
        }

        /**
         * Measures gaps from top to bottom: the first label against the upper bound, each next
         * label against the one above it, and the last against the lower bound. It needs sorted
         * labels and a count of at least one, which a strained plane has.
         */
        public void propagateOffsets() {

            labels[0].findOffsetFromUpperBound();
            for (int i = 0; i < count - 1; i++) {
                int offset = labels[i].findOffsetFromLabel(labels[i + 1]);
                labels[i + 1].setOffsetFromUpperLabel(offset);
            }
            labels[count - 1].findOffsetFromLowerBound();
        }

        static boolean isStrained(HalfPlane halfPlane) {
            return halfPlane.strained;
        }

        static Label[] getLabels(HalfPlane halfPlane) {
            return halfPlane.labels;
        }

        static int getTopOverflow(HalfPlane halfPlane) {
            return halfPlane.topOverflow;
        }

        static int compareOffsets(HalfPlane halfPlane, Label a, Label b) {
            return halfPlane.compareOffsets(a, b);
        }

        static int getCount(HalfPlane halfPlane) {
            return halfPlane.count;
        }

        static int getBottomOverflow(HalfPlane halfPlane) {
            return halfPlane.bottomOverflow;
        }
    }
}

package lt.selmera.chart.chart2D;

import java.awt.Polygon;

import lt.selmera.util.ArrayUtils;

/**
 * This label layouter tries to avoid overlapping labels
 * on an axis regardless the length of the axis.
 */
public class DefaultLinearLabelLayouter extends SimpleLinearLabelLayouter {

    /** This is the spacing between labels of each level. */
    private int[] levelSpacings;

    /** This is the total count of labels seen at each level. */
    private int[] labelCountsPerLevel;

    /** This is the total count of labels for each level that have been removed so far. */
    private int[] removedCountsPerLevel;



    /**
     * Default constructor.
     */
    public DefaultLinearLabelLayouter () {
        // Until computeSpacings runs, no level is treated as above the cap.
        levels = Integer.MAX_VALUE;
    }


    /**
     * This method computes the correct spacings for each level. This means the spacing after which
     * the next label of the level will be drawn.
     * Sparse levels are thinned out afterwards.
     * @param labels the array of labels for the axis.
     */
    private void computeSpacings (Label[] labels) {
        levels = findMaxLevel(labels);
        // One slot per level, indexed by level number.
        levelSpacings = new int[levels + 1];

        for (int l = 1; l <= levels; l++) {
            levelSpacings[l] = computeLevelSpacing(labels, l);
        }

        removeSparseLevels(labels);

        //re-find the levels. some levels may have been removed.
        levels = findMaxLevel(labels);
    }


    /**
     * Finds which labels should be removed so that there are no overlaps per level.
     * @param labels the lables to consider.
     */
    public void layout (Label[] labels) {
        //initialize level spacings and thin out sparse levels.
        if (levelSpacings == null) {
            // Spacings and the level cap are computed on the first call only. Later calls reuse
            // them even if the labels have changed.
            computeSpacings(labels);
        }
        //sort the labels in ascending order by position
        sortLabels(labels);

        //do not consider levels greater than levels.
        removeSparseLevels(labels);

        // Indexed directly by level, so every remaining label must have a level of at most levels.
        // The removeSparseLevels call just above ensures this.
        labelCountsPerLevel = new int[levels + 1];
        removedCountsPerLevel = new int[levels + 1];

        //count the labels per level
        countLabelsPerLevel(labels);

        //remove labels that have start or end out of bounds.
        eliminateOutbound(labels);

        // Lower levels go first. Each pass removes the higher-level labels that clash with this
        // level before thinning this level itself.
        for (int level = 1; level <= levels; level++) {

            //remove labels on level > curLevel that collide with labels of curLevel
            removeCollidingLabels(labels, level);

            //remove or hide labels of level curLevel that overlap
            removeOverlaps(labels, level, levelSpacings[level]);
        }

        //at this point labels array contains only labels that can be drawn
        labelCountsPerLevel = null;
        removedCountsPerLevel = null;
    }


    /**
     * Compares two Label objects by position. Null labels come first.
     * @param l1 label x.
     * @param l2 label y.
     * @return positive if the first Label is greater, zero if equal, negative if less.
     */
    protected int compareLabels (Label l1, Label l2) {
        if (l1 == l2) {
            return 0;
        }
        if (l1 == null) {
            return -1;
        }
        if (l2 == null) {
            return 1;
        }
        return l1.position() - l2.position();
    }


    /**
     * Sorts the labels with {@link #compareLabels(Label,Label)}.
     * @param labels  the labels to sort.
     */
    private void sortLabels (Label[] labels) {
        ArrayUtils.sort(labels, new ArrayUtils.Comparator () {
            public int compare (Object o1, Object o2) {
                return compareLabels((Label) o1, (Label) o2);
            }
        });
    }


    /**
     * "Lift" centerLabel upwards or downwards, scanning for a label that has level == level.
     * Return the position of this label found.
     * @param labels   array of labels, assumed to be already sorted from low to high.
     * @param level    i am looking for a level to be found with level.
     * @param center   start by looking at labels[center] and progress back and forth from this label.
     * @return         the new nearest label for which level == level, or center if none is found.
     */
    private int findNearestLabel (Label[] labels, int level, int center) {
        int len = labels.length;

        // At s = 0 both checks look at center itself. The lower index is tried first, so ties go
        // to the left.
        for (int s = 0; s < len; s++) {
            int back = center - s;
            int forth = center + s;

            if ((back >= 0) && (labels[back] != null) &&
                    (labels[back].level() == level)) {
                return back;
            }
            if ((forth < len) && (labels[forth] != null) &&
                    (labels[forth].level() == level)) {
                return forth;
            }
        }
        return center;
    }


    /**
     * Thins out the labels of the given level between start and end, working from low to high.
     * Only every "spacing"-th label is kept, and labels overlapping the previously kept one are set to null.
     * @param labels   array of labels that will be turned to null.
     * @param level    the level of the labels to prune.
     * @param spacing  pick every "spacing"-th label.
     * @param start    start considering labels at it.
     * @param end      original label index. Stop pruning when "end" is reached.
     * @return the number of labels of level that were kept.
     */
    private int pruneForward (Label[] labels, int level, int spacing, int start, int end) {
        int noOfNonNullLabels = 0;
        int noOfNonNullNonNoshowLabels = 0;
        // The first label of the level is never rejected for overlap.
        int previousSpan = Integer.MIN_VALUE;

        for (int pos = start; pos <= end; pos++) {
            if (labels[pos] == null || labels[pos].level() != level) {
                continue;
            }
            //skip every spacing'th label
            if ((noOfNonNullLabels++ % spacing) != 0) {
                removeLabel(labels, pos);
                continue;
            }
            if (labels[pos].startPos() < previousSpan) {
                removeLabel(labels, pos);
                // A label dropped for overlapping the last kept one gives back its slot, so the
                // next label of the level is the one kept instead.
                noOfNonNullLabels--;
                continue;
            }
            previousSpan = labels[pos].endPos();
            noOfNonNullNonNoshowLabels++;
        }
        return noOfNonNullNonNoshowLabels;
    }


    /**
     * Thins out the labels of the given level between start and end, working from high to low.
     * Only every "spacing"-th label is kept, and labels overlapping the previously kept one are set to null.
     * @param labels   array of labels
     * @param level    the level of the labels to prune.
     * @param spacing  pick every "spacing"-th label.
     * @param start  stop pruning at start.
     * @param end  original label index. Start pruning labels at end.
     * @return the number of labels of level that were kept.
     */
    private int pruneBackward (Label[] labels, int level, int spacing, int start, int end) {
        int noOfNonNullLabels = 0;
        int noOfNonNullNonNoshowLabels = 0;
        // The first label seen going backwards is never rejected for overlap.
        int previousSpan = Integer.MAX_VALUE;

        for (int pos = end; pos >= start; pos--) {
            if (labels[pos] == null || labels[pos].level() != level) {
                continue;
            }
            if ((noOfNonNullLabels++ % spacing) != 0) {
                removeLabel(labels, pos);
                continue;
            }
            if (labels[pos].endPos() > previousSpan) {
                removeLabel(labels, pos);
                noOfNonNullLabels--;
                continue;
            }
            previousSpan = labels[pos].startPos();
            noOfNonNullNonNoshowLabels++;
        }
        return noOfNonNullNonNoshowLabels;
    }


    /**
     * Estimate number of overlapping labels on areas of level.
     * Removes these labels of level.
     * @param labels   the labels for that axis, SORTED low for high.
     * @param level    consider overlapping of labels of this level
     * @param spacing  pick every spacing-th label.
     */
    private void removeOverlaps (Label[] labels, int level, int spacing) {
        int lastVisibleLabelPos = 0;
        boolean first = true;

        for (int pos = 0; pos < labels.length; pos++) {

            // Only labels of lower levels, already settled in earlier passes, act as anchors
            // between which this level is thinned.
            if ((labels[pos] == null) || (labels[pos].level() >= level)) {
                continue;
            }

            int thisVisibleLabelPos = pos;

            //there is a visible label to the left (including lastVisibleLabelPos)
            if (!first) {
                // Midpoint of the two anchors, rounded up; anchors at 2 and 9 give 6. Pruning then
                // runs outward from there in both directions.
                int mid = (thisVisibleLabelPos + lastVisibleLabelPos + 1) / 2;
                // Counting has to start on a label of this level, so the midpoint is moved to the
                // nearest such label. The label there is kept by both prunes below.
                int midNew = findNearestLabel(labels, level, mid);
                pruneBackward(labels, level, spacing, lastVisibleLabelPos, midNew);
                pruneForward(labels, level, spacing, midNew, thisVisibleLabelPos);
            } else {
                // Before the first anchor, counting starts at the anchor and runs down to index 0.
                pruneBackward(labels, level, spacing, lastVisibleLabelPos, thisVisibleLabelPos);
            }

            lastVisibleLabelPos = thisVisibleLabelPos;
            first = false;
        }

        //do last bit
        pruneForward(labels, level, spacing, lastVisibleLabelPos, labels.length - 1);
    }


    /**
     * Removes an entry from the array.
     * @param labels the array.
     * @param position the position.
     */
    private void removeLabel (Label[] labels, int position) {
        // Removals are counted only while layout runs. During computeSpacings, and at line 67, the
        // array is null and removals go uncounted.
        if (removedCountsPerLevel != null) {
            removedCountsPerLevel[labels[position].level()]++;
        }
        labels[position] = null;
    }


    /**
     * Goes through the array and removes levels >= the given level.
     * @param labels the labels to consider for nulling.
     * @param level the level to check the threshold against.
     */
    private void removeLevelsAtOrAbove (Label[] labels, int level) {
        for (int i = 0; i < labels.length; i++) {
            if ((labels[i] != null) && (labels[i].level() >= level)) {
                removeLabel(labels, i);
            }
        }
    }


    /**
     * For every label of level remove the labels of higher levels that collide with it.
     * Set them to null.
     */
    private void removeCollidingLabels (Label[] labels, int level) {
        for (int i = 0; i < labels.length; i++) {

            if ((labels[i] == null) || (labels[i].level() != level)) {
                continue;
            }

            for (int k = 0; k < labels.length; k++) {

                // Only labels of strictly higher levels are removed. Labels of the same level are
                // left to removeOverlaps.
                if ((labels[k] == null) || (labels[k].level() <= level)) {
                    continue;
                }

                //TO AVOID COVERING BETWEEN LABELS OF SAME VALUE BUT DIFFERENT LEVELS
                if ((labels[i].fullLabelArea() != null) && (labels[k].fullLabelArea() != null)) {
                    Polygon area1 = labels[i].fullLabelArea();
                    Polygon area2 = labels[k].fullLabelArea();

                    boolean doContinue = false;

                    //if the first points of the two label shapes coincide remove the label with larger level.
                    if ((area2.xpoints[0] == area1.xpoints[0]) &&
                            (area2.ypoints[0] == area1.ypoints[0])) {
                        removeLabel(labels, k);
                        doContinue = true;
                    }

                    if (!doContinue) {
                        //if any of the points of the higher level label are inside the shape of the lower level label remove it.
                        for (int point = 0; point < area2.npoints; point++) {
                            if (area1.contains(area2.xpoints[point],
                                    area2.ypoints[point])) {
                                removeLabel(labels, k);
                                doContinue = true;
                                break;
                            }
                        }
                    }

                    if (!doContinue) {
                        //symmetrical. this is to catch the case where points of the lower level label shape
                        //are inside the higher level label shape.
                        for (int point = 0; point < area1.npoints; point++) {
                            if (area2.contains(area1.xpoints[point],
                                    area1.ypoints[point])) {
                                removeLabel(labels, k);
                                break;
                            }
                        }
                    }
                } else {
                    // Without shapes, labels are compared by axis span alone. A label before i
                    // clashes when it ends past i's start, and one after i clashes when it starts
                    // before i's end.
                    if (((k < i) && (labels[k].endPos() > labels[i].startPos())) ||
                            ((k > i) && (labels[k].startPos() < labels[i].endPos()))) {
                        removeLabel(labels, k);
                        continue;
                    }
                }
            }
        }
    }


    /**
     * Compute the spacing to take between two labels of "level" to avoid overlap.
     * The spacing is the total length of the labels of the level divided by the span they cover, plus one.
     * @param labels the prepared labels, sorted low to high.
     * @param level the level to compute the spacing for.
     * @return the spacing for the level; 1 if the level has a single label.
     */
    private int computeLevelSpacing (Label[] labels, int level) {
        int lastPos = 0;
        int firstPos = Integer.MAX_VALUE;
        int noOfLabelsOfLevel = 0;
        int totalLabelLength = 0;

        for (int i = 0; i < labels.length; i++) {
            if ((labels[i] != null) && (labels[i].level() == level)) {
                // Start and end are inclusive, so a label from 10 to 19 has length 10.
                totalLabelLength += (labels[i].endPos() - labels[i].startPos()) + 1;
                firstPos = Math.min(labels[i].startPos(), firstPos);
                lastPos = Math.max(labels[i].endPos(), lastPos);
                noOfLabelsOfLevel++;
            }
        }
        if (noOfLabelsOfLevel == 1) {
            return 1;
        } else {
            double averagePaddedLabelLength = (double) totalLabelLength / (lastPos - firstPos + 1);
            // The 0.1 lifts values just below an integer, so 1.95 gives spacing 3. Four labels of
            // length 10 spread over 80 positions give 0.5, which is spacing 1. A level with no
            // labels also gets 1.
            return 1 + (int) (averagePaddedLabelLength + 0.1);
        }
    }


    /**
     * Counts the non-null labels of every level.
     */
    private void countLabelsPerLevel (Label[] labels) {
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] != null) {
                labelCountsPerLevel[labels[i].level()]++;
            }
        }
    }


    /**
     * Thins-out levels analyzing the spacing between the labels of that level.
     * It clears labels from every level greater or equal to the first level (from level 2 on) whose
     * spacing reaches the threshold, or otherwise the labels above the known levels.
     */
    private void removeSparseLevels (Label[] labels) {
        // Level 1 is never cleared here. From level 2 up, the first level whose spacing reaches
        // the threshold is removed together with every level above it.
        int threshold = sparseMode ? 2 : 4;

        for (int lv = 2; lv <= levels; lv++) {
            if (levelSpacings[lv] >= threshold) {
                removeLevelsAtOrAbove(labels, lv);
                return;
            }
        }
        // When no level reaches the threshold, only labels above the level cap are removed.
        removeLevelsAtOrAbove(labels, levels + 1);
    }


}

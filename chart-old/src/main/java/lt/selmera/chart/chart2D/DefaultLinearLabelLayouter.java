/*
 * Thins out labels laid out along a line in levels so that the ones kept do not crowd or overlap,
 * removing a label by setting its array slot to null. The first layout call estimates a capacity
 * for each level from label widths and spacing and caches it. Each call then sorts labels by
 * position, drops every label from the first crowded level upward, and prunes what is left. When
 * any label has a full area polygon, overlap is decided by polygon intersection; otherwise it is
 * decided by start and end positions plus minimumLabelSpacing. A conflict between levels is
 * resolved by removing the higher-level label.
 */
package lt.selmera.chart.chart2D;

import java.awt.Polygon;

import lt.selmera.util.ArrayUtils;
import lt.selmera.util.GeometryUtils;

public class DefaultLinearLabelLayouter extends SimpleLinearLabelLayouter {

    /**
     * Indexed by level from 1, with index 0 unused; a capacity of n keeps one label in n at that
     * level. Computed once in assignLevels and reused by later layout calls.
     */
    private int[] levelCapacities;
    /**
     * Exist only while layout runs and are nulled at its end, so removeLabel tallies removals only
     * during layout.
     */
    private int[] levelCounts;
    private int[] removedCounts;
    private boolean hasFullAreas;
    /**
     * Gap in position units required between the end of one kept label and the start of the next.
     */
    private int minimumLabelSpacing = 6;

    public DefaultLinearLabelLayouter() {
        // levels starts unbounded until assignLevels replaces it with the highest level found.
        levels = Integer.MAX_VALUE;
    }

    public void setMinimumLabelSpacing(int minimumLabelSpacing) {
        this.minimumLabelSpacing = minimumLabelSpacing;
    }

    public int getMinimumLabelSpacing() {
        return minimumLabelSpacing;
    }

    /**
     * With full label areas every level gets capacity 1. After sparse levels are removed, levels
     * is recomputed to cover only the levels left.
     */
    private void assignLevels(LinearLabelLayouter.Label[] labels) {
        levels = findMaxLevel(labels);
        levelCapacities = new int[levels + 1];
        for (int i = 1; i <= levels; i++) {
            levelCapacities[i] = hasFullAreas ? 1 : estimateLevelDensity(labels, i);
        }
        removeSparseLevels(labels);
        levels = findMaxLevel(labels);
    }

    public void layout(LinearLabelLayouter.Label[] labels) {
        hasFullAreas = hasFullLabelAreas(labels);

        if (levelCapacities == null) assignLevels(labels);

        sort(labels);
        // Runs on every call because each call brings new labels; afterwards no label has a level
        // above levels, which keeps levelCounts and removedCounts indexes in range.
        removeSparseLevels(labels);
        levelCounts = new int[levels + 1];
        removedCounts = new int[levels + 1];
        countLabelsPerLevel(labels);
        eliminateOutbound(labels);

        // Levels are handled in ascending order, so a lower level is settled before a higher one
        // is tested against it.
        if (!hasFullAreas) {
            for (int j = 1; j <= levels; j++) {
                removeOverlappingHigher(labels, j);
                pruneLevelRuns(labels, j, levelCapacities[j]);
            }
        } else {
            removeIntersectingLabels(labels);
        }

        levelCounts = null;
        removedCounts = null;
    }

    protected int compareLabels(LinearLabelLayouter.Label l1, LinearLabelLayouter.Label l2) {
        if (l1 == l2) {
            return 0;
        }

        if (l1 == null) {
            return -1;
        }

        if (l2 == null) {
            return 1;
        }

        // Subtracting as long avoids int overflow when positions are far apart. Nulls sort before
        // all labels.
        long diff = (long) l1.position() - (long) l2.position();

        if (diff > 0) {
            return 1;
        }

        if (diff < 0) {
            return -1;
        }

        return 0;
    }

    protected void sort(LinearLabelLayouter.Label[] a) {
        ArrayUtils.sort(a, new ArrayUtils.Comparator() {
            public int compare(Object o1, Object o2) {
                return compareLabels((LinearLabelLayouter.Label) o1, (LinearLabelLayouter.Label) o2);
            }
        });
    }

    /**
     * Searches outward from center, checking the lower index first at each distance, so ties go to
     * the earlier label; returns center itself when no label of the level exists.
     */
    private int findNearestAtLevel(LinearLabelLayouter.Label[] labels, int level, int center) {
        int totalUp = labels.length;

        for (int i = 0; i < totalUp; i++) {
            int down = center - i;

            if (down >= 0 && labels[down] != null && labels[down].level() == level) {
                return down;
            }

            int up = center + i;

            if (up < totalUp && labels[up] != null && labels[up].level() == level) {
                return up;
            }
        }

        return center;
    }

    /**
     * Labels of lower levels act as anchors that split the array into runs. The run before the
     * first anchor is pruned backward, so the label next to that anchor is kept. Each later run is
     * split at this level's label nearest its midpoint, which is kept while pruning goes both ways
     * from it. The run after the last anchor is pruned forward, and with no anchor the whole array
     * is pruned forward from index 0.
     */
    private void pruneLevelRuns(LinearLabelLayouter.Label[] labels, int level, int levelCapacity) {
        int handledIndex = 0;
        boolean first = true;
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] != null && labels[i].level() < level) {
                int start = handledIndex;
                int end = i;
                if (!first) {
                    int center = findNearestAtLevel(labels, level, (end + start + 1) / 2);
                    pruneBackward(labels, level, levelCapacity, start, center);
                    pruneForward(labels, level, levelCapacity, center, end);
                } else {
                    pruneBackward(labels, level, levelCapacity, start, end);
                }
                handledIndex = end;
                first = false;
            }
        }
        // remaining run after the last lower-level label
        pruneForward(labels, level, levelCapacity, handledIndex, labels.length - 1);
    }

    private void removeLabel(LinearLabelLayouter.Label[] labels, int i) {
        if (removedCounts != null) {
            removedCounts[labels[i].level()]++;
        }
        labels[i] = null;
    }

    /**
     * Keeps the first label of the level in the range and then every levelCapacity-th one after
     * it. A label starting within minimumLabelSpacing of the last kept label's end is removed too,
     * and count steps back so it does not use a slot. With capacity 2 and non-overlapping labels
     * a, b, c, d, labels a and c are kept.
     */
    private void pruneForward(LinearLabelLayouter.Label[] labels, int level, int levelCapacity, int startIndex, int endIndex) {
        int count = 0;
        int lastEndPos = Integer.MIN_VALUE;

        for (int i = startIndex; i <= endIndex; i++) {
            if (labels[i] != null && labels[i].level() == level) {
                if (count++ % levelCapacity != 0) {
                    removeLabel(labels, i);
                    continue;
                }

                if (labels[i].startPos() <= lastEndPos) {
                    removeLabel(labels, i);
                    count--;
                    continue;
                }

                lastEndPos = labels[i].endPos() + minimumLabelSpacing;
            }
        }
    }

    /**
     * Mirror of pruneForward: walks from endIndex down to startIndex, so the label nearest
     * endIndex is the one kept first.
     */
    private void pruneBackward(LinearLabelLayouter.Label[] labels, int level, int levelCapacity, int startIndex, int endIndex) {
        int count = 0;
        int lastStartPos = Integer.MAX_VALUE;

        for (int i = endIndex; i >= startIndex; i--) {
            if (labels[i] != null && labels[i].level() == level) {
                if (count++ % levelCapacity != 0) {
                    removeLabel(labels, i);
                    continue;
                }

                if (labels[i].endPos() >= lastStartPos) {
                    removeLabel(labels, i);
                    count--;
                    continue;
                }

                lastStartPos = labels[i].startPos() - minimumLabelSpacing;
            }
        }
    }

    private void removeFromLevel(LinearLabelLayouter.Label[] labels, int fromLevel) {
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] != null && labels[i].level() >= fromLevel) {
                removeLabel(labels, i);
            }
        }
    }

    /**
     * Removes every higher-level label whose span comes within minimumLabelSpacing of a label at
     * this level, on the side given by their order in the sorted array.
     */
    private void removeOverlappingHigher(LinearLabelLayouter.Label[] labels, int level) {
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] == null || labels[i].level() != level) {
                continue;
            }

            for (int j = 0; j < labels.length; j++) {
                if (labels[j] == null || labels[j].level() <= level) {
                    continue;
                }

                if (j < i && labels[j].endPos() + minimumLabelSpacing >= labels[i].startPos() ||
                        j > i && labels[i].endPos() + minimumLabelSpacing >= labels[j].startPos()) {
                    removeLabel(labels, j);
                }
            }
        }
    }

    /**
     * Returns 1 plus the total width of the level's labels, including one minimumLabelSpacing gap
     * between neighbours, divided by the span they cover. Three labels 10 wide with spacing 6 give
     * 3 * 16 - 6 = 42: over a span of 100 the result is 1 + 0 = 1, over a span of 30 it is 1 + 1 =
     * 2. A single label gives 1.
     */
    private int estimateLevelDensity(LinearLabelLayouter.Label[] labels, int level) {
        int density = 0;
        int count = 0;
        int minPos = Integer.MAX_VALUE;
        int maxPos = Integer.MIN_VALUE;

        for (int i = 0; i < labels.length; i++) {
            if (labels[i] != null && labels[i].level() == level) {
                density +=
                        (labels[i].endPos() - labels[i].startPos() + 1) + minimumLabelSpacing;
                minPos = Math.min(labels[i].startPos(), minPos);
                maxPos = Math.max(labels[i].endPos(), maxPos);
                count++;
            }
        }

        if (count > 0) {
            density -= minimumLabelSpacing;
        }

        if (count == 1) return 1;

        return Math.max(1, 1 + (int) ((double) density / (double) (maxPos - minPos + 1)));
    }

    private void countLabelsPerLevel(LinearLabelLayouter.Label[] labels) {
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] != null) {
                levelCounts[labels[i].level()]++;
            }
        }
    }

    /**
     * Starting at level 2, skips levels whose capacity is below 2 in sparse mode or 4 otherwise,
     * then removes all labels at the first level that reaches it and above. Level 1 is never
     * removed here, and if no level reaches the threshold, only labels above levels go.
     */
    private void removeSparseLevels(LinearLabelLayouter.Label[] labels) {
        int minCapacity = sparseMode ? 2 : 4;
        int i = 2;

        while (i <= levels && levelCapacities[i] < minCapacity) i++;

        removeFromLevel(labels, i);
    }

    private boolean hasFullLabelAreas(LinearLabelLayouter.Label[] labels) {
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] != null && labels[i].fullLabelArea() != null) {
                return true;
            }
        }

        return false;
    }

    private void removeIntersectingLabels(LinearLabelLayouter.Label[] labels) {
        for (int i = 1; i <= levels; i++) {
            removeIntersectingAtLevel(labels, i);
            removeIntersectingHigher(labels, i);
        }
    }

    /**
     * Within one level, whichever label of an intersecting pair comes first in array order stays
     * and the other is removed.
     */
    private void removeIntersectingAtLevel(LinearLabelLayouter.Label[] labels, int level) {
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] == null || labels[i].level() != level) {
                continue;
            }

            for (int j = 0; j < labels.length; j++) {
                if (i != j && labels[j] != null && labels[j].level() == level) {
                    Polygon p1 = labels[i].fullLabelArea();
                    Polygon p2 = labels[j].fullLabelArea();
                    if (p1 != null && p2 != null && GeometryUtils.intersects(p1, p2)) {
                        removeLabel(labels, j);
                    }
                }
            }
        }
    }

    /**
     * A label at this level removes any higher-level label whose area polygon intersects its own;
     * labels without a polygon are skipped.
     */
    private void removeIntersectingHigher(LinearLabelLayouter.Label[] labels, int level) {
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] == null || labels[i].level() != level) {
                continue;
            }

            for (int j = 0; j < labels.length; j++) {
                if (labels[j] == null || labels[j].level() <= level) {
                    continue;
                }

                Polygon p1 = labels[i].fullLabelArea();
                Polygon p2 = labels[j].fullLabelArea();

                if (p1 == null || p2 == null) {
                    continue;
                }

                if (GeometryUtils.intersects(p1, p2)) {
                    removeLabel(labels, j);
                }
            }
        }
    }
}

package lt.selmera.chart.chart2D;

import java.awt.Polygon;

import lt.selmera.util.ArrayUtils;
import lt.selmera.util.GeometryUtils;

public class DefaultLinearLabelLayouter extends SimpleLinearLabelLayouter {
    private int[] levelLimits;
    private int[] levelCounts;
    private int[] removedCounts;
    private boolean useFullAreas;

    public DefaultLinearLabelLayouter() {
        levels = Integer.MAX_VALUE;
    }
    
    private void initLevelLimits(Label[] labels) {
        levels = findMaxLevel(labels);
        levelLimits = new int[levels + 1];
        for (int level = 1; level <= levels; level++) {
            /*
                When full label areas are defined, every label of the level is kept
                and overlaps are resolved using the areas instead.
            */
            levelLimits[level] = useFullAreas ? 1 : computeLevelCapacity(labels, level);
        }        

        removeUnderfilledLevels(labels);
        levels = findMaxLevel(labels);
    }

    public void layout(Label[] labels) {
        this.useFullAreas = hasFullLabelAreas(labels);
        // Limits are computed on the first call only. Later calls reuse them and the levels found
        // then.
        if (levelLimits == null) {
            initLevelLimits(labels);
        }
        // The thinning and overlap passes compare array order with position, so labels must be
        // sorted first. Null entries sort to the front.
        sortLabels(labels);
        // Every label at or above the first level whose limit reaches the threshold is dropped
        // here, so each remaining level is at most levels and indexes levelCounts in range.
        // removedCounts is still null here, so these removals are never counted.
        removeUnderfilledLevels(labels);
        levelCounts = new int[levels + 1];
        removedCounts = new int[levels + 1];

        countLevelLabels(labels);
        eliminateOutbound(labels);
        if (!this.useFullAreas) {
            /*
                Each level is cleared of higher level labels overlapping it
                and then thinned using its computed limit.
            */
            for (int level = 1; level <= levels; level++) {
                removeOverlappingLabels(labels, level);
                removeLabelsFromLevel(labels, level, levelLimits[level]);
            }
        } else {
            /*
                When full label areas are defined, overlaps are detected
                using the areas themselves.
            */
            removeFullAreaOverlaps(labels);
        }
        // Released so that removeLabel called outside layout() does not count removals.
        levelCounts = null;
        removedCounts = null;
    }
    
    protected int compareLabels(Label arg1, Label arg2) {
        if (arg1 == arg2) { return 0; }
        if (arg1 == null) { return -1; }
        if (arg2 == null) { return 1; }
        return arg1.position() - arg2.position();
    }
    
    private void sortLabels(Label[] labels) {
        ArrayUtils.sort(labels, new ArrayUtils.Comparator() {
            public int compare(Object arg1, Object arg2) {
                return DefaultLinearLabelLayouter.this.compareLabels(
                    (Label)arg1, (Label)arg2);
            }
        });
    }

    /*
        Returns the index of the label of the given level closest to position,
        or position itself if there is none.
    */
    private int findNearestAtLevel(Label[] labels, int level, int position) {
        for (int i = 0, max = labels.length ; i < max; i++) {
            // Searches outward, checking the left side first, so on equal distance the lower index
            // wins.
            int index = position - i;
            if (index >= 0 && labels[index] != null && labels[index].level() == level) {
                return index;
            }
            index = position + i;
            if (index < max && labels[index] != null && labels[index].level() == level) {
                return index;
            }
        }
        return position;
    }
    
    private void removeLabelsFromLevel(Label[] labels, int level, int capacity) {
        int lastIndex = 0;
        boolean first = true;
        for (int i = 0, max = labels.length; i < max; i++) {
            if (labels[i] == null) continue;
            if (labels[i].level() >= level) continue;
            /*
                Lower level labels split the array into segments. The first segment is
                thinned backward; the others are thinned from both ends towards the
                label of the current level nearest to their middle.
            */
            if (first) {
                thinLevelBackward(labels, level, capacity, lastIndex, i);
            } else {
                int index =
                    findNearestAtLevel(labels, level, (i + lastIndex + 1) / 2);
                thinLevelBackward(labels, level, capacity, lastIndex, index);
                thinLevelForward(labels, level, capacity, index, i);
            }
            lastIndex = i;
            first = false;
        }
        // For level 1 no label is lower, so this single forward pass thins the whole array.
        thinLevelForward(labels, level, capacity, lastIndex,
            labels.length - 1);
    }

    private void removeLabel(Label[] labels, int index) {
        /*
            removedCounts is only allocated while layout() runs.
        */
        if (removedCounts != null) {
            removedCounts[labels[index].level()]++;
        }
        labels[index] = null;
    }

    private int thinLevelForward(Label[] labels, int level,
        int capacity, int startIndex, int lastIndex) {
        /*
            Scanning left to right, keeps every capacity-th label of the level
            and removes labels overlapping the previously kept one.
            Returns the number of kept labels.
        */
        int count = 0;
        int lastPos, removeCount;
        removeCount = 0;
        lastPos = Integer.MIN_VALUE;
        for (int i = startIndex; i <= lastIndex; i++) {
            if (labels[i] == null) { continue; }
            if (labels[i].level() == level) {
                // Keeps the 1st, (capacity+1)th, (2·capacity+1)th label of the level. With
                // capacity 3, labels 1, 4 and 7 stay.
                if (count++ % capacity != 0) {
                    removeLabel(labels, i);
                    continue;
                }
                // Touching labels, where the start equals the previous end, are both kept.
                if (labels[i].startPos() < lastPos) {
                    removeLabel(labels, i);
                    // A label dropped for overlap gives back its slot, so the next label of the
                    // level is tried in its place.
                    count--;
                    continue;
                }
                lastPos = labels[i].endPos();    
                removeCount++;
            }
        }
        return removeCount;
    }
    
    private int thinLevelBackward(Label[] labels, int level,
        int capacity, int startIndex, int lastIndex) {
        /*
            Same as in thinLevelForward, but in this case
            we take labels from right to left.
        */
        int count = 0;
        int lastPos, removeCount;
        removeCount = 0;
        lastPos = Integer.MAX_VALUE;
        for (int i = lastIndex; i >= startIndex; i--) {
            if (labels[i] == null) { continue; }
            if (labels[i].level() == level) {
                if (count++ % capacity != 0) {
                    removeLabel(labels, i);
                    continue;
                }
                if (labels[i].endPos() > lastPos) {
                    removeLabel(labels, i);
                    count--;
                    continue;
                }
                lastPos = labels[i].startPos();
                removeCount++;
            }
        }
        return removeCount;
    }

    private void removeLabelsAtOrAboveLevel(Label[] labels, int level) {
        for (int i = 0, max = labels.length; i < max; i++) {
            if (labels[i] != null && labels[i].level() >= level) {
                removeLabel(labels, i);
            }
        }
    }

    private void removeOverlappingLabels(Label[] labels, int level) {
        for (int i = 0, max = labels.length; i < max; i++) {
            if (labels[i] == null) { continue; }
            if (labels[i].level() != level) { continue; }
            for (int i2 = 0, max2 = labels.length; i2 < max2; i2++) {
                if (labels[i2] == null) { continue; }
                if (labels[i2].level() <= level) { continue; }
                // Overlap is strict: a label ending exactly where the other starts is kept. Only
                // labels above the current level are removed, and never the current one.
                if (i2 < i && labels[i2].endPos() > labels[i].startPos()) {
                    removeLabel(labels, i2);
                    continue;
                }
                if (i2 > i && labels[i2].startPos() < labels[i].endPos()) {
                    removeLabel(labels, i2);
                    continue;
                }
            }
        }
    }

    /*
        The capacity of a level is 1 plus the total length of its labels divided
        by the extent from the smallest start position to the largest end position.
        A level with a single label has capacity 1.
    */
    private int computeLevelCapacity(Label[] labels, int level) {
        int start = Integer.MAX_VALUE;
        int end = Integer.MIN_VALUE;
        int distance = 0;
        int count = 0;
        for (int i = 0, max = labels.length; i < max; i++) {
            if (labels[i] == null) { continue; }
            if (labels[i].level() == level) {
                distance += (labels[i].endPos() - labels[i].startPos() + 1);
                start = Math.min(labels[i].startPos(), start);
                end = Math.max(labels[i].endPos(), end);
                count++;
            }
        }
        // Ends are inclusive. Labels 0..9, 5..14 and 10..19 give distance 30 over extent 20, so
        // the capacity is 1 + 1 = 2. A level with no labels also gets 1, because distance stays 0.
        return count == 1 ? 1 : 1 + (int)(1.d * distance / (end - start + 1));
    }
    
    private void countLevelLabels(Label[] labels) {
        for (int i = 0, max = labels.length; i < max; i++) {
            if (labels[i] == null) { continue; }
            levelCounts[labels[i].level()]++;
        }
    }
    
    /**
        Finds the first level from 2 on whose capacity reaches the threshold
        and removes all labels of that level and the levels above it.
    */
    private void removeUnderfilledLevels(Label[] labels) {
        int minCapacity = this.sparseMode ? 2 : 4;
        int level = 2;
        // Level 1 is never dropped. If no level reaches minCapacity, level ends at levels + 1 and
        // nothing is removed. This always happens with full areas, where every limit is 1. With
        // limits {1, 3, 5} and minCapacity 4, levels 3 and up go.
        while (level <= levels && levelLimits[level] < minCapacity) {
            level++;
        }
        removeLabelsAtOrAboveLevel(labels, level);
    }
    
    /**
    * Check whether any of the labels has a defined full label area.
    *
    * @return true if at least one label has a defined full label area,
    * false if none.
    */
    private boolean hasFullLabelAreas(Label[] labels) {
        for(int i = 0, max = labels.length; i < max; i++) {
            if(labels[i] != null && labels[i].fullLabelArea() != null) {
                return true;
            }
        }
        return false;
    }

    /**
        Removes labels whose full label areas overlap.
        Levels are processed from the lowest to the highest. All labels
        within the same level are checked for overlaps. Then all labels
        in the same level are checked against labels in higher levels.
    */
    private void removeFullAreaOverlaps(Label[] labels) {
        for (int level = 1; level <= levels; level++) {
            removeSameLevelOverlaps(labels, level);
            removeHigherLevelOverlaps(labels, level);
        }
    }

    /**
    Checks for same level overlaps.
    * @see #removeFullAreaOverlaps(Label[])
    */
    private void removeSameLevelOverlaps(Label[] labels, int level) {
        for (int i = 0, max = labels.length; i < max; i++) {
            if (labels[i] == null) { continue; }
            if (labels[i].level() != level) { continue; }
            for (int i2 = 0, max2 = labels.length; i2 < max2; i2++) {
                if (i == i2) { continue; }
                if (labels[i2] == null) { continue; }
                if (labels[i2].level() != level) { continue; }
                // Labels without a full area are never removed in this mode. The lower index wins,
                // because it removes later overlaps first and removed entries become null.
                Polygon poly = labels[i].fullLabelArea();
                Polygon poly2 = labels[i2].fullLabelArea();
                if(poly==null || poly2==null) {
                    continue;
                }
                if (GeometryUtils.intersects(poly, poly2)) {
                    removeLabel(labels, i2);
                    continue;
                }
            }
        }
    }

    /**
    Checks for higher level overlaps.
    * @see #removeFullAreaOverlaps(Label[])
    */
    private void removeHigherLevelOverlaps(Label[] labels, int level) {
        for (int i = 0, max = labels.length; i < max; i++) {
            if (labels[i] == null) { continue; }
            if (labels[i].level() != level) { continue; }
            for (int i2 = 0, max2 = labels.length; i2 < max2; i2++) {
                if (labels[i2] == null) { continue; }
                if (labels[i2].level() <= level) { continue; }
                Polygon poly = labels[i].fullLabelArea();
                Polygon poly2 = labels[i2].fullLabelArea();
                if(poly==null || poly2==null) {
                    continue;
                }
                if (GeometryUtils.intersects(poly, poly2)) {
                    removeLabel(labels, i2);
                    continue;
                }
            }
        }
    }
}

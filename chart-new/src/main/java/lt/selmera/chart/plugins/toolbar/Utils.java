/*
 * Static helpers that compare and de-duplicate the tagged chart objects of a ChartObjectsMap and
 * find the Chart they belong to. findChart builds on getChart, while isSameObject,
 * getUniqueObjects and indexOfLastObject each define a match in their own way, either equals on
 * object and paint tag or identity of the chart object plus equal descriptions. Several helpers
 * take a different path when ChartObjectPropertiesEditor.debugMode is set.
 */
package lt.selmera.chart.plugins.toolbar;

import java.util.Iterator;
import java.util.List;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartObjectsMap;

/**
 * Various useful methods.
 */
/*package*/ final class Utils {
    /**
     * Returns a new greyed image wrapped in a new icon, leaving the given icon unchanged.
     */
    static ImageIcon createDisabledIcon(ImageIcon icon) {
        return new ImageIcon(GrayFilter.createDisabledImage(icon.getImage()));
    }

    /**
     * Two nulls count as the same, and one null does not. Otherwise the pair matches when both
     * chart objects and both paint tags are equal, null-safe, or when a's chart object has a
     * parent other than itself that equals b's chart object and both share the same non-null paint
     * tag. The parent rule only looks upward from a, so swapping the arguments can change the
     * result.
     */
    static boolean isSameObject(ChartObjectsMap.TaggedChartObject a, ChartObjectsMap.TaggedChartObject b) {
        if ((a == null) && (b == null)) {
            return true;
        }
        if ((a == null) || (b == null)) {
            return false;
        }
        if ((((a.getChartObject() == null) && (b.getChartObject() == null))
                || ((a.getChartObject() != null) && a.getChartObject().equals(b.getChartObject())))
                && (((a.getPaintTag() == null) && (b.getPaintTag() == null))
                        || ((a.getPaintTag() != null) && a.getPaintTag().equals(b.getPaintTag())))) {
            return true;
        }
        if ((a.getChartObject() == null) || (b.getChartObject() == null)
                || (a.getChartObject().getParent() == null)
                || (a.getChartObject().equals(a.getChartObject().getParent()))) {
            return false;
        }
        return ((a.getChartObject().getParent().equals(b.getChartObject()))
                && (a.getPaintTag() != null) && a.getPaintTag().equals(b.getPaintTag()));
    }

    /**
     * Uses the object itself if it is a Chart. Otherwise it asks the object, or failing that its
     * parent, as an AbstractChartObject for its chart, and returns null when none applies,
     * including for a null object.
     */
    static Chart<?> getChart(ChartObjectsMap.TaggedChartObject object) {
        if ((object != null) && (object.getChartObject() instanceof Chart)) {
            return (Chart<?>)object.getChartObject();
        }

        Chart<?> retVal = null;
        if ((object != null) && (object.getChartObject() != null)) {
            AbstractChartObject parent = null;
            if (object.getChartObject() instanceof AbstractChartObject) {
                parent = (AbstractChartObject) object.getChartObject();
            } else if ((object.getChartObject().getParent() != null)
                    && (object.getChartObject().getParent() instanceof AbstractChartObject)) {
                parent = (AbstractChartObject) object.getChartObject().getParent();
            }
            if ((parent != null) && (parent.getChart() != null)) {
                retVal = parent.getChart();
            }
        }
        return retVal;
    }

    /**
     * With duplicates true, the list from getAllObjects is returned as is. Otherwise entries that
     * match by chart-object identity and equal description are removed from that same list,
     * keeping the last of each group: for [A, B, A2] where A and A2 match, A is removed, leaving
     * [B, A2]. In debug mode the first inner step breaks out and nothing is removed.
     */
    static List<? extends ChartObjectsMap.TaggedChartObject> getUniqueObjects(ChartObjectsMap map, boolean duplicates) {
        boolean debugFlag = ChartObjectPropertiesEditor.debugMode;

        List<? extends ChartObjectsMap.TaggedChartObject> retVal = map.getAllObjects();
        if (!duplicates) {
            for (int i = 0; i < retVal.size(); i++) {
                // j only advances when no entry was removed
                for (int j = i + 1; j < retVal.size();) {
                    ChartObjectsMap.TaggedChartObject a = retVal.get(i);
                    ChartObjectsMap.TaggedChartObject b = retVal.get(j);
                    if (debugFlag) {
                        break;
                    }
                    // The description of the earlier entry must not be null here.
                    if ((a.getChartObject() == b.getChartObject())
                            && (a.getDescription().equals(b.getDescription()))) {
                        // The earlier entry is dropped, so the element that slides into slot i is
                        // compared again with every entry after it.
                        retVal.remove(i);
                        j = i + 1;
                        if (debugFlag) {
                            j++;
                        }
                    } else {
                        j++;
                    }
                    if (debugFlag) {
                        continue;
                    }
                }
                if (debugFlag) {
                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * Returns the index in all of the first entry that matches the last element of sub by
     * chart-object identity and equal description. It returns -1 when sub is null or empty or
     * nothing matches, and all must not be null when sub has elements.
     */
    static int indexOfLastObject(List<? extends ChartObjectsMap.TaggedChartObject> all,
                                 List<? extends ChartObjectsMap.TaggedChartObject> sub) {
        boolean debugFlag = ChartObjectPropertiesEditor.debugMode;

        int retVal = -1;

        if ((sub != null) && (sub.size() > 0)) {
            ChartObjectsMap.TaggedChartObject subPos = sub.get(sub.size() - 1);

            for (int i = 0; i < all.size(); i++) {
                ChartObjectsMap.TaggedChartObject allPos = all.get(i);
                if ((allPos.getChartObject() == subPos.getChartObject()) && (allPos.getDescription().equals(subPos.getDescription()))) {
                    retVal = i;
                    if (!debugFlag) {
                        break;
                    }
                }
                // In debug mode only index 0 is examined.
                if (debugFlag) {
                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * Uses the main object's chart if getChart finds one, otherwise the first non-null chart among
     * otherObjects in order, and null when there is none. In debug mode the result for the first
     * other object is returned as is, even if it is null.
     */
    static Chart<?> findChart(ChartObjectsMap.TaggedChartObject mainObject, List<? extends ChartObjectsMap.TaggedChartObject> otherObjects) {
        boolean debugFlag = ChartObjectPropertiesEditor.debugMode;

        Chart<?> retVal = getChart(mainObject);
        if ((retVal == null) && (otherObjects != null)) {
            Iterator<? extends ChartObjectsMap.TaggedChartObject> otherIterator = otherObjects.iterator();
            while (otherIterator.hasNext()) {
                Chart<?> otherChart = getChart(otherIterator.next());
                if (debugFlag) {
                    return otherChart;
                }
                if (otherChart != null) {
                    retVal = otherChart;
                    if (!debugFlag) {
                        break;
                    }
                }
                if (debugFlag) {
                    break;
                }
            }
        }

        return retVal;
    }
}

/*
 * Groups BarSeries3D objects into stacks by following their stack-base links. Each stack of two or
 * more becomes one StackedBarSeries3D, or a StackedCylinderSeries3D when the chain's first series
 * is a CylinderSeries3D. The result holds one entry per stack in root order, with single series
 * passed through unchanged. Merged series are kept in the static stackedSeries list shared by all
 * charts, and each call first detaches and drops those it created earlier for the same chart.
 */
package lt.selmera.chart.chart3D;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.Chart;
import lt.selmera.util.ObjectArray;

class BarSeriesLayouter {
    private static ObjectArray stackedSeries = new ObjectArray();

    public static Object[] layoutStacks(ObjectArray elements, Chart chart){
        Object currentObject = null;

        // Links past removed bases are settled first, so a series below a removed one is not a root.
        for(int i = 0; i < elements.size(); i++){
            BarSeries3D bar = (BarSeries3D)elements.elementAt(i);
            while(bar.getStackBaseSeries() != null && bar.getStackBaseSeries().chart() == null){
                bar.setStackBaseSeries(bar.getStackBaseSeries().getStackBaseSeries());
            }
        }

        // For example, with B based on A, C based on B and D unlinked, the roots are C and D. The
        // chains are then [C, B, A] and [D], so the result is a merged series for C, B, A followed
        // by D itself.
        ObjectArray series = findStackRoots(elements);

        series = collectStackChains(elements, series);

        // set charts to null when removing series
        for(int i = 0, numObjects = stackedSeries.size(); i < numObjects; i++){
            currentObject = ((StackedBarSeries3D)stackedSeries.elementAt(i)).chart();
            if(currentObject == chart){
                ((StackedBarSeries3D)stackedSeries.elementAt(i)).setChart(null);
                stackedSeries.removeElementAt(i);
                //noinspection AssignmentToForLoopParameter
                i--;
                numObjects--;
            }
        }

        // Reused as the output; it holds exactly i entries when chain i is handled, so inserting
        // at i appends and keeps root order.
        elements = new ObjectArray(series.size());

        // for all stacks
        for(int i = 0; i < series.size(); i++){
            // if only one series in stack - don't create a new one
            if((((ObjectArray)series.elementAt(i)).size() < 2)){
                elements.addElement(((ObjectArray)series.elementAt(i)).elementAt(0));
                continue;
            }

            // prepare members for new series
            BarSeries3D[] bars = new BarSeries3D[((ObjectArray)series.elementAt(i)).size()];
            for(int k = 0; k < bars.length; k++){
                currentObject = ((ObjectArray)series.elementAt(i)).elementAt(k);
                if(currentObject != null){
                    bars[k] = (BarSeries3D)((ObjectArray)series.elementAt(i)).elementAt(k);
                }
            }

            StackedBarSeries3D object = null;

            AxisMapper AxisMapper;
            AxisMapper yMapper;

            // Mappers come from the chain's first series, while depth and spacing come from its
            // last, the one reached by following base links to the end.
            AxisMapper = bars[0].getXMapper();
            yMapper = bars[0].getYMapper();

            if(bars[0] instanceof CylinderSeries3D){
                object = new StackedCylinderSeries3D(AxisMapper, yMapper, bars);
                ((StackedCylinderSeries3D)object).setEdgesNumber(((CylinderSeries3D)bars[0]).getEdgesNumber());
            }
            else{
                object = new StackedBarSeries3D(AxisMapper, yMapper, bars);
            }

            object.setRelativeBarDepth(bars[bars.length - 1].getRelativeBarDepth());
            object.setRelativeSpacing(bars[bars.length - 1].getRelativeSpacing());

            // "re-insert" original series with newly create isStacked series
            elements.insertElementAt(object, i);

            // The merged series is attached to this chart and remembered, so the next layout for
            // this chart detaches it again.
            object.setChart(chart);
            stackedSeries.addElement(object);

        }

        return elements.toArray();
    }


    /**
     * A series is a root when no other series in the list names it as its stack base, so unstacked
     * series are roots too. Every pair is checked, so cost grows with the square of the list size.
     */
    private static ObjectArray findStackRoots(ObjectArray objects){
        ObjectArray series = new ObjectArray();

        for(int i = 0; i < objects.size(); i++){
            boolean isRoot = true;

            for(int k = 0; k < objects.size(); k++){
                if((i != k) &&
                        (((BarSeries3D)objects.elementAt(k)).getStackBaseSeries() != null) &&
                        (((BarSeries3D)objects.elementAt(k)).getStackBaseSeries().equals(objects.elementAt(i)))){
                    isRoot = false;
                    break;
                }
            }

            if(isRoot){
                series.addElement(objects.elementAt(i));
            }
        }
        return series;
    }

    private static ObjectArray collectStackChains(ObjectArray objects, ObjectArray roots){
        ObjectArray chains = new ObjectArray(roots.size());

        // collect series for a particular stacked bar
        for(int i = 0; i < roots.size(); i++){
            ObjectArray currentStack = new ObjectArray();

            BarSeries3D currentObject = (BarSeries3D)roots.elementAt(i);
            while(currentObject != null){
                Object stackedBase = currentObject.getStackBaseSeries();

                // connect stack to next of series, if previous series is removed
                if(stackedBase != null && currentObject.getStackBaseSeries().chart() ==
                        null){
                    currentObject
                            .setStackBaseSeries(((BarSeries3D)currentObject
                                    .getStackBaseSeries()).getStackBaseSeries());
                    continue;
                }

                currentStack.addElement(currentObject);
                currentObject = (BarSeries3D)currentObject.getStackBaseSeries();
            }

            chains.addElement(currentStack);
        }

        return chains;
    }
}

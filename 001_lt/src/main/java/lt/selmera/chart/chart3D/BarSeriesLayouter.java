/*
 * Turns a flat list of BarSeries3D into the units to draw: plain series and StackedBarSeries3D
 * objects built from chains of stacked series. Base links that point at series no longer on a
 * chart are first rerouted to the next base below them. Series that no other series stacks on
 * become leaders, and each leader's chain of bases, followed downward, forms one stack. Every
 * element of allSeries is cast to BarSeries3D.
 */
package lt.selmera.chart.chart3D;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.Chart;
import lt.selmera.util.ObjectArray;

class BarSeriesLayouter {
	
	/**
	 * Returns one entry per leader, in leader order. A chain of two or more series becomes a
	 * StackedBarSeries3D that takes its depth and spacing from the last series in the chain, the
	 * bottom one, and is attached to chart.
	 */
	public static Object[] layoutStacks(ObjectArray allSeries, Chart chart, AxisMapper xMapper, AxisMapper yMapper) {
		// Links past removed bases are settled first, so a series below a removed one is no leader.
		for(int i=0; i<allSeries.size();i++) {
			BarSeries3D bs = (BarSeries3D)allSeries.elementAt(i);
			while(bs.getStackBaseSeries()!=null && bs.getStackBaseSeries().chart()==null) {
				// Example: if A stacks on B, B stacks on C, and B is off the chart, A's base
				// becomes C.
				bs.setStackBaseSeries(((BarSeries3D)bs.getStackBaseSeries()).getStackBaseSeries());
			}
		}
		ObjectArray stackLeaders = groupConsecutiveStacks(allSeries);
		ObjectArray stacks = buildStackGroups(allSeries,stackLeaders);
		ObjectArray re = new ObjectArray(stacks.size());
		ObjectArray stack;
		BarSeries3D[] stackArray;
		StackedBarSeries3D sbs;
		for(int i=0; i<stacks.size();i++) {
			stack = (ObjectArray)stacks.elementAt(i);
			// A one-element stack is passed through as the plain series.
			if(stack.size()<2) {
				re.addElement(stack.elementAt(0));
				continue;
			}
			// stack is > 1
			stackArray = new BarSeries3D[stack.size()];
			for(int j=0; j<stackArray.length;j++) {
				if(stack.elementAt(j)!=null)
					stackArray[j] = (BarSeries3D)stack.elementAt(j);
			}
			sbs = new StackedBarSeries3D(xMapper, yMapper,stackArray);
			sbs.setRelativeBarDepth(stackArray[stackArray.length-1].getRelativeBarDepth());
			sbs.setRelativeSpacing(stackArray[stackArray.length-1].getRelativeSpacing());
			// re holds exactly i elements at this point, so inserting at i appends.
			re.insertElementAt(sbs,i);
			sbs.setChart(chart);
			
			
		}
		
		return re.toArray();
	}
	
	// returns the series that no other series is stacked on
	private static ObjectArray groupConsecutiveStacks(ObjectArray allSeries)
	{
		ObjectArray re = new ObjectArray();
		for(int i=0; i<allSeries.size();i++) {
			boolean add = true;
			for(int j=0; j<allSeries.size();j++) {
				if(j==i) continue;
				BarSeries3D bs = (BarSeries3D)allSeries.elementAt(j);
				// The inner scan stops at the first series found stacked on element i.
				if(bs.getStackBaseSeries()!=null && bs.getStackBaseSeries().equals(allSeries.elementAt(i))) {
					add = false;
					break;
				}
			}
			if(add) re.addElement(allSeries.elementAt(i));
		}

		return re;
	}
	
	
	// follows each leader's chain of base series, skipping bases that are not on a chart
	private static ObjectArray buildStackGroups(ObjectArray allSeries, ObjectArray leaders) {
		ObjectArray re = new ObjectArray(leaders.size());
		ObjectArray stack;
		BarSeries3D bs;
		for(int i=0; i<leaders.size(); i++) {
			stack = new ObjectArray();
			bs = (BarSeries3D)leaders.elementAt(i);
			while(bs!=null) {
				// A base that has left the chart is relinked past, and the new base is checked
				// again before anything is added.
				if(bs.getStackBaseSeries()!=null && bs.getStackBaseSeries().chart()==null) {
					bs.setStackBaseSeries(((BarSeries3D)bs.getStackBaseSeries()).getStackBaseSeries());
					continue;
				}
				// The stack lists the leader first, then each base down the chain.
				stack.addElement(bs);
				bs = (BarSeries3D)bs.getStackBaseSeries();
			}
			re.addElement(stack);
		}
		return re;
	}
		

}

/*
 * Keeps the chart's objects in a list ordered by sort position, attaches each to this chart, and
 * drives their layout and drawing in list order. Attaching happens in setObjects, addObject and
 * activate, detaching in removeObject, reset and deactivate. After every object is laid out, bar
 * series are grouped by group key and told how many bars share their mappers and which slot each
 * takes, with stacked series taking the slot of the series below them. Legend entries come from
 * the series in the list.
 */
package lt.selmera.chart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.AbstractMarkerSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.ChartSeries;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.NullViewContainer;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.spc.SPCLinesExceedStrategy;
import lt.selmera.chart.style.tags.AbstractPaintTags;

public abstract class MultiSeriesChartBase <PaintTags extends AbstractPaintTags, GeneralProjector extends Projector> extends AbstractChart<PaintTags, GeneralProjector>
{
	private static final long serialVersionUID = -4643447451789563307L;

	/**
	 * Ascending sort position, so lower positions are laid out and drawn first.
	 */
	private static Comparator<ChartObject> objectComparator = new Comparator<ChartObject>() {
		
		public int compare(ChartObject o1, ChartObject o2) {
			return o1.getSortPosition() - o2.getSortPosition();
		}
	};
	
	/**
	 * Null until setObjects() or addObject() runs, and again after reset() or dispose().
	 * removeObject, replaceObject, shiftObjects and findObject dereference it without a check;
	 * getObjects then returns an empty array.
	 */
	private List<ChartObject> objects = null;

	/**
	 * True until dispose runs; finalize checks it.
	 */
	private boolean _dirty = true;
	
	/**
	 * Only ChartSeries contribute. Line series are left out when hidden or when their style's
	 * strategy object is an SPCLinesExceedStrategy; other series contribute whether visible or
	 * not, and a null result adds nothing.
	 */
	public LegendEntry[] createLegendEntries() {
		
		int size = objects == null ? 0 : objects.size();
		
		List<LegendEntry> tmpEntries = new ArrayList<LegendEntry>(size);
		
		for(int i = 0; i < size; i++) {
			
			if(objects.get(i) instanceof ChartSeries) 
			{
				if(objects.get(i) instanceof LineSeries)
				{
					LineSeries lineSeries = (LineSeries) objects.get(i);
					
					if(lineSeries != null && lineSeries.isVisible())
					{
						if(lineSeries != null && lineSeries.getStyle() != null &&  lineSeries.getStyle().getObject("strategy") != null)
						{
							Object obj = lineSeries.getStyle().getObject("strategy");
							
							if(obj instanceof SPCLinesExceedStrategy)
							{
								continue;
							}
						}
					}
					else
					{
						continue;
					}
				}
				
				LegendEntry[] tmp = ((ChartSeries) objects.get(i)).createLegendEntries();
				if(tmp != null)
					java.util.Collections.addAll(tmpEntries, tmp);
			}
		}
		
		LegendEntry[] entries = new LegendEntry[tmpEntries.size()];
		tmpEntries.toArray(entries);
		
		return entries;
	}
	
	/**
	 * reset detaches any previous objects, null entries are dropped and the rest sorted;
	 * Collections.sort is stable, so equal sort positions keep the given order. Each object is
	 * then attached and its style added as a child of the chart style.
	 */
	public void setObjects(ChartObject[] objects) {
		
		reset();
		
		this.objects = new ArrayList<ChartObject>(objects.length);

		for (int i = 0; i < objects.length; i++)
		{
			if(objects[i] == null)
				continue;
			
			this.objects.add(objects[i]);
		}

		Collections.sort(this.objects, objectComparator);

		int size = this.objects.size();

		for (int i = 0; i < size; i++) {
			ChartObject o = this.objects.get(i);
			o.setChart(this);
			style.addChild(o.getStyle());
		}

		invalidate();
	}

	/**
	 * Inserts after any objects with the same sort position, e.g. positions [1,2,2,4] plus a new 2
	 * go to index 3. An equal object found before the insertion point ends the call with no
	 * change; objects past that point are not compared.
	 */
	public void addObject(ChartObject o) {
		
		if (objects != null) {
		
			int i = 0;
			int size = objects.size();
			
			for (i = 0; i < size; i++) {
		
				ChartObject tmp = objects.get(i);
				
				if (tmp.equals(o)) {
					return;
				}
				
				if (o.getSortPosition() < tmp.getSortPosition()) {
					break;
				}
			}
			
			objects.add(i, o);
			
		} else {
			
			objects = new ArrayList<ChartObject>();
			objects.add(o);
		}

		o.setChart(this);
		style.addChild(o.getStyle());
		invalidate();
	}

	/**
	 * The chart is invalidated even when o is null.
	 */
	public void removeObject(ChartObject o) {
		
		if (o != null) {
			objects.remove(o);
			o.setChart(null);
		}
		
		invalidate();
	}

	/**
	 * The new object takes the old slot without re-sorting and is attached only while this chart
	 * has a real container; an absent oldObject leaves everything unchanged.
	 */
	public void replaceObject(ChartObject oldObject, ChartObject newObject) {
 
		int index = objects.indexOf(oldObject);
		
		if (index < 0) {
			return;
		}
		
		objects.set(index, newObject);
		
		oldObject.setChart(null);
		
		if (getContainer() != NullViewContainer.instance) {
			newObject.setChart(this);
		}
		
		invalidate();
	}
	
	/**
	 * Swaps list positions, which changes layout and draw order; nothing happens if either object
	 * is absent.
	 */
	public void shiftObjects(ChartObject o1, ChartObject o2) {
		
        final int i1 = objects.indexOf(o1);
        final int i2 = objects.indexOf(o2);
        
		if (i1 < 0 || i2 < 0) {
            return;
        }
		
        Collections.swap(objects, i1, i2);

        invalidate();
	}
	
	public ChartObject[] getObjects() {
		if (objects == null) {
			return new ChartObject[0];
		}
		ChartObject[] tmp = new ChartObject[objects.size()];
		return objects.toArray(tmp);
	}

	/**
	 * Detaches every object before dropping the list; the objects themselves are not disposed.
	 */
	public void reset() {
		
		if (objects != null) {
			
			int size = objects.size();
			
			for (int i = 0; i < size; i++) {
				objects.get(i).setChart(null);
			}
			
			objects.clear();
		}
		
		objects = null;
	}

	/**
	 * The base class notifies view listeners first, then the objects are detached; activate
	 * mirrors this order.
	 */
	public void deactivate() {
		
		super.deactivate();
		
		if (objects != null) {
			
			int size = objects.size();
			
			for (int i = 0; i < size; i++) {
				objects.get(i).setChart(null);
			}
		}
	}

	public void activate() {
		
		super.activate();
		
		if (objects != null) {
			
			int size = objects.size();
			
			for (int i = 0; i < size; i++) {
				objects.get(i).setChart(this);
			}
		}
	}

	protected void layout(AbstractGraphics g) {
		
		super.layout(g);
		
		layoutObjects(g);
	}

	/**
	 * Each object gets its own graphics copy, so state it changes does not leak to the next; bar
	 * grouping runs only after all objects are laid out.
	 */
	protected void layoutObjects(AbstractGraphics g) {
		
		if (objects == null) {
			return;
		}
		
		int size = objects.size();
		
		for (int i = 0; i < size; i++) {
			
			ChartObject o = objects.get(i);
			
			AbstractGraphics $g = g.create();
			o.layout($g);
			$g.dispose();
		}
		
		layoutBars();
	}

	/**
	 * Only AbstractChartObjects attached to a chart are drawn, each on its own graphics copy so
	 * clips do not accumulate; listeners are suspended so style changes made while drawing do not
	 * trigger invalidation.
	 */
	protected void paintChart(AbstractGraphics g) {
		
		if (objects == null) {
			return;
		}
		
		int size = objects.size();
		
		for (int i = 0; i < size; i++) {
			
			ChartObject o = objects.get(i);
			
			AbstractGraphics $g = g.create();
			
			if (o instanceof AbstractChartObject && o.getChart() != null) {
				
				AbstractChartObject aco = (AbstractChartObject) o;
				
				aco.style.suspendListeners();
				
				// objects at sort position 5 are not clipped to the projection area
		       	if(aco.getSortPosition() != 5)
		       	{
		       		$g.clip(projector().getProjectionAreaReference());
		       	}
		       	
		        if (aco.isVisible()){
		        	aco.draw($g);
		        }

		        // Marker series at sort position 4 draw their markers after the series itself,
		        // under the same clip.
		        if(aco.getSortPosition() == 4 && aco.isVisible() && (aco instanceof AbstractMarkerSeries))
		        {
		        	((AbstractMarkerSeries)aco).drawMarkers($g);
		        }
					
				aco.style.resumeListeners();
			}
			
			$g.dispose();
		}
	}

	/**
	 * deactivate runs first so objects are detached before they are disposed; the list is then
	 * dropped and the view disposed.
	 */
	public void dispose() {
		
		deactivate();
		
		if (objects != null) {
			
			int size = objects.size();
		
			for (int i = 0; i < size; i++) {
				objects.get(i).dispose();
			}
			
			objects.clear();
		}
		
		objects = null;
		
		super.dispose();
		
		_dirty = false;
	}

	protected void finalize() throws Throwable {
		
		if (_dirty) {
			dispose();
		}
		
		super.finalize();
	}

	/**
	 * Splits bar series by group key: series whose StackedDataModel has a bottom model go to
	 * stackedBars, all other bar series to regularBars, each list in object order.
	 */
	private void collectStackedBars(Hashtable<AxisMapper, ArrayList<AbstractBarSeries>> regularBars, Hashtable<AxisMapper, ArrayList<AbstractBarSeries>> stackedBars) {

		ArrayList<AbstractBarSeries> barList = null;

		int size = objects.size();

		for (int i = 0; i < size; i++) {

			ChartObject obj = objects.get(i);

			if (!(obj instanceof AbstractBarSeries)) {
				continue;
			}

			AbstractBarSeries series = (AbstractBarSeries) obj;

			DataModel data = series.getDataModel();
			AxisMapper key = series.getGroupKey();

			// Series stacked on top of another series
			if (data instanceof StackedDataModel && ((StackedDataModel) data).getBottomModel() != null) {

				barList = stackedBars.get(key);

				if (barList == null) {

					barList = new ArrayList<AbstractBarSeries>();
					barList.add(series);
					stackedBars.put(key, barList);

				} else {
					barList.add(series);
				}

			} else {

				// otherwise it's either simple bar series or
				// the bottom of the stacked series
				barList = regularBars.get(key);

				if (barList == null) {

					barList = new ArrayList<AbstractBarSeries>();
					barList.add(series);
					regularBars.put(key, barList);

				} else {
					barList.add(series);
				}
			}
		}
	}

	/**
	 * Counts series sharing both the X and the Y mapper instance with serie, serie included; e.g.
	 * [A(m1), B(m2), C(m1)] gives 2 for C.
	 */
	private static int getSameMapperCount(final List<AbstractBarSeries> series, AbstractBarSeries serie) {

		int cnt = 0;
		int size = series.size();

		for (int i = 0; i < size; i++) {

			AbstractBarSeries bs = series.get(i);

			if (bs.getXMapper() == serie.getXMapper() && bs.getYMapper() == serie.getYMapper()) {
				cnt++;
			}
		}

		return cnt;
	}

	/**
	 * Counts matching series before serie; in the same example A gets slot 0 and C slot 1.
	 */
	private static int getSameMapperIndex(final List<AbstractBarSeries> series, AbstractBarSeries serie) {

		int cnt = 0;
		int size = series.size();

		for (int i = 0; i < size; i++) {

			AbstractBarSeries bs = series.get(i);

			if (bs == serie) {
				return cnt;
			} else if (bs.getXMapper() == serie.getXMapper() && bs.getYMapper() == serie.getYMapper()) {
				cnt++;
			}
		}

		return cnt;
	}

	/**
	 * Each regular bar gets its group size and slot; then the chain of top models above it is
	 * walked, and the stacked series whose data model equals each one gets the same size and slot.
	 * Matched series are removed from stackedSeries so each is laid out once.
	 */
	private void layoutMapperBars(List<AbstractBarSeries> series, List<AbstractBarSeries> stackedSeries) {

		int size = series.size();

		for (int i = 0; i < size; i++) {

			AbstractBarSeries bs = series.get(i);

			int barsSize = getSameMapperCount(series, bs); // How many with same
															// mapper

			int indexInGroup = getSameMapperIndex(series, bs);

			bs.layout(barsSize, indexInGroup);

			DataModel data = bs.getDataModel();

			if (data instanceof StackedDataModel) {

				StackedDataModel dataModel = (StackedDataModel) data;
				dataModel = dataModel.getTopModel();
				while (dataModel != null && stackedSeries != null) {

					int sSize = stackedSeries.size();
					for (int j = 0; j < sSize; j++) {

						AbstractBarSeries serie = stackedSeries.get(j);
						if (serie.getDataModel().equals(dataModel)) {
							serie.layout(barsSize, indexInGroup);
							stackedSeries.remove(j);
							break;
						}
					}
					
					dataModel = dataModel.getTopModel();
				}
			}
		}
	}

	private void layoutBars() {

		Hashtable<AxisMapper, ArrayList<AbstractBarSeries>> regularBars = new Hashtable<AxisMapper, ArrayList<AbstractBarSeries>>();
		Hashtable<AxisMapper, ArrayList<AbstractBarSeries>> stackedBars = new Hashtable<AxisMapper, ArrayList<AbstractBarSeries>>();

		collectStackedBars(regularBars, stackedBars);

		// Groups holding only stacked series have no key in regularBars and are not laid out here.
		Enumeration<AxisMapper> keys = regularBars.keys();

		while (keys.hasMoreElements()) {

			AxisMapper key = keys.nextElement();
			ArrayList<AbstractBarSeries> regularSeries = regularBars.get(key);
			List<AbstractBarSeries> stackedSeries = stackedBars.get(key);

			layoutMapperBars(regularSeries, stackedSeries);
		}
	}
	
	/**
	 * Matches the exact class only, not subclasses, and returns the first match in list order.
	 */
	@Deprecated
	public ChartObject findObject(Class<?> clazz) {
			
		int size = objects.size();
		
		for (int i = 0; i < size; i++) {
			
			ChartObject o = objects.get(i);
			
			if (clazz.equals(o.getClass())) {
				return o;
			}
		}
		
		return null;
	}

	/**
	 * Returns the live list rather than a copy, or null when no objects are set; changes made
	 * through it skip setChart and invalidate.
	 */
	public List<ChartObject> getContainingObjects() {
		return objects;
	}
	
}

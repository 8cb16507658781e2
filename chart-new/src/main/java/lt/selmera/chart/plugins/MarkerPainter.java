/*
 * Draws the markers of the registered series in three passes over one shared table of constraints.
 * draw first gathers each marker's constraints from its series and lets text markers apply them.
 * It then hands the whole table to the optional LabelLayouter, and finally asks each series to
 * draw each marker with its row. The table is kept between paints and rebuilt only when marker
 * counts change; activate and deactivate do nothing, and drawing happens through paint.
 */
package lt.selmera.chart.plugins;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.chart2D.series.MarkerDecorableSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.engine.MarkerEntry;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.marker.AbstractTextMarker;
import lt.selmera.chart.marker.LabelLayouter;

public class MarkerPainter extends AbstractChartPlugin<AbstractChart<?,?>> {
	private static final long serialVersionUID = 2178986303751786120L;
	
	protected List<MarkerDecorableSeries<?, ?>> markerDecoratedSeries = new ArrayList<MarkerDecorableSeries<?, ?>>();
	protected LabelLayouter layouter = null;
	/**
	 * One row per marker across all series, in series order then marker order; reused between
	 * paints.
	 */
	private MarkerConstraints[][] tempMarkerConstraints;

	public MarkerPainter() {
		super();
	}

	public void activate() {
	}

	public void deactivate() {
	}

	@Override
	public void paint(AbstractGraphics g) {
		draw(g);
	}

	/*
	 * Draw content
	 */
	@SuppressWarnings({ "unchecked", "rawtypes"})
	protected void draw(AbstractGraphics g) {
		Projector projector = this.getChart().projector();
		// Clipping to the projection area happens only for 2D projectors.
		if (projector instanceof Projector2D) {
			g.clip(projector.getProjectionAreaReference());
		}

		int k = 0;
		int seriesCount = markerDecoratedSeries.size();
		for (int i = 0; i < seriesCount; i++) {
			k += markerDecoratedSeries.get(i).getMarkers().size();
		}
		
		// With two series holding 3 and 2 markers, k is 5 and the second series' first marker uses
		// row 3.
		if(tempMarkerConstraints == null || tempMarkerConstraints.length != k){
			tempMarkerConstraints = new MarkerConstraints[k][];	
		}
		
		// acquire element constraints
		k = 0;
		for (int i = 0; i < seriesCount; i++) {
			MarkerDecorableSeries ds = markerDecoratedSeries.get(i);
			List entries = ds.getMarkers();
			int nOfMarkers = entries.size();
			ArrayList constraints = getMarkerConstraints(ds);
			
			for (int j = 0; j < nOfMarkers; j++, k++) {
				// Expects the series to return at least one constraint list per marker, in the
				// same order as getMarkers.
				ArrayList markerConstraint = (ArrayList) constraints.get(j);
				if(tempMarkerConstraints[k] == null || tempMarkerConstraints[k].length != markerConstraint.size()){
					tempMarkerConstraints[k] = new MarkerConstraints[markerConstraint.size()];
				}
				// toArray stores into the cached row when it has the right length, so repeated
				// paints with unchanged counts allocate no new rows.
				MarkerConstraints[] mc = (MarkerConstraints[]) markerConstraint.toArray(tempMarkerConstraints[k]);
				Marker marker = ((MarkerEntry) entries.get(j)).getMarker();
				if (marker instanceof AbstractTextMarker) {
					((AbstractTextMarker)marker).applyConstraints(mc, g, projector);
				}
				tempMarkerConstraints[k] = mc;
			}
		}

		// layout it
		if (layouter != null) {
			// The layouter sees every marker of every series at once and can adjust constraints
			// before drawing.
			layouter.layout(this.getChart(), tempMarkerConstraints);
		}

		// process
		for (int i = 0, m = 0; i < seriesCount; i++) {
			MarkerDecorableSeries seriesDecorable = markerDecoratedSeries.get(i);

			List entries = seriesDecorable.getMarkers();
			int conn = entries.size();
			for (int j = 0; j < conn; j++) {
				seriesDecorable.drawMarkers(g, ((MarkerEntry) entries.get(j)).getMarker(),
						tempMarkerConstraints[m++]);
			}
		}
	}

	/**
	 * Subclasses can override this to supply constraints other than those the series reports.
	 */
	protected ArrayList<ArrayList<MarkerConstraints>> getMarkerConstraints(MarkerDecorableSeries<?, ?> ds) {
		return ds.getMarkerConstraints();
	}
	
	public void addMarkerDecorableSeries(MarkerDecorableSeries<?, ?> series) {
		if (series != null) {
			// Null is ignored; the same series added twice is drawn twice.
			markerDecoratedSeries.add(series);
		}
	}

	public boolean removeMarkerDecorableSeries(MarkerDecorableSeries<?, ?> series) {
		return markerDecoratedSeries.remove(series);
	}

	public List<MarkerDecorableSeries<?, ?>> getMarkerDecorableSeriesList() {
		// Returns the live list, so changes made by callers affect the next paint.
		return markerDecoratedSeries;
	}

	public void setLabelLayouter(LabelLayouter layout) {
		this.layouter = layout;
	}
}

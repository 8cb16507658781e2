package lt.selmera.chart.util;

import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.series.PieSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.style.tags.SeriesPaintTags;

/**
 * The class <code>EmptyChart</code> represents the chart 
 * without series.
 * <p>
 * <code>setNoData</code> method is used for removing model and all 
 * series from the chart.
 * 
 */

public class EmptyChart extends Chart2D {

	/** tells a compiler that this class is serializable */
	private static final long serialVersionUID = -2626920837495666282L;

	/**
	 * Removes all series from the chart and sets a model with an empty series
	 * showing the exception message.
	 * @param aException - the exception whose message is shown.
	 */

	public void setNoData(Exception aException) {
		// getMessage may be null, and then null is passed on as the message.
		setNoData(aException.getMessage());
	}
	
	/**
	 * Removes all series from the chart and sets a model with an empty series
	 * showing the given message.
	 * @param aNoDataMessage - the message to be shown on the chart.
	 */

	public void setNoData(String aNoDataMessage) {
		ChartDataModel m = new ChartDataModel();
		PieSeries ps = new PieSeries(m);
		// The message is stored as the "title" of the "empty" style entry.
		ps.style.setObject("empty", "title", aNoDataMessage); 
		// style 3: bold italic
		ps.getTextStyle().setFont(SeriesPaintTags.NULL, new Font("dialog", 3, 12));
		// A null background and foreground leave the empty pie unfilled, so only the text shows.
		ps.getPaintStyle().setBackground(SeriesPaintTags.NULL, null);
		ps.getPaintStyle().setForeground(SeriesPaintTags.NULL, null);
		// Replaces every existing chart object with this single series.
		setObjects(new ChartObject[] {ps});
	}
	
}

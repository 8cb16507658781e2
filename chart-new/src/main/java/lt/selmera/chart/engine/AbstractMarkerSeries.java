package lt.selmera.chart.engine;

/**
 * A series that draws markers on its points after all series are drawn.
 */
public interface AbstractMarkerSeries {
	void drawMarkers(AbstractGraphics g);
}

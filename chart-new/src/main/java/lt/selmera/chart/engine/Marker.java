package lt.selmera.chart.engine;

import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Rectangle2D;

/**
 * A symbol or label drawn at one point of a series (or anywhere on a chart).
 */
public interface Marker extends StyleEditorEntity {

	/**
	 * Moves the marker to a point given in normalized chart coordinates.
	 */
	void setLocation(Projector projector, GeneralPoint location);

	void setEntity(ChartEntity entity);

	void setTextAlignment(Alignment horizontal, Alignment vertical);

	void setChartObjectsMap(ChartObjectsMap map);

	/**
	 * Works out the marker's bounds for the graphics before it is drawn.
	 */
	void prepare(AbstractGraphics g);

	void draw(AbstractGraphics g, SeriesPaintTags paintTags);

	void draw(AbstractGraphics g, SeriesPaintTags paintTags, Style style);

	/**
	 * Clears what prepare worked out.
	 */
	void reset();

	Rectangle2D getBounds();

	MetaDataModel getMetaModel();

	PaintStyle<AbstractPaintTags> getPaintStyle();

	boolean isVisible();

	void setVisible(boolean visible);

	void dispose();
}

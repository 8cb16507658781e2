/*
 * Draws a 3D line series through the inherited line strategy, then attaches a dot marker to the
 * series. The marker is sized by the scatter size and painted with the style's background and
 * foreground colours, including the colours stored under the null-value paint tag. It is created
 * once on first need and reused on later draws, and a marker object found in the style suppresses
 * it. Disposal clears the inherited model, style and axis mapper references only when the strategy
 * is marked dirty.
 */
package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.chart3D.engine.PlaneMapper3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.marker.DotMarker3D;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;

public class Scatter3DStrategy extends AbstractLine3DStrategy {

    private static final long serialVersionUID = 2676574548485138551L;
    private DotMarker3D marker;
    /**
     * Passed to the dot marker as its size on every draw, so a change here takes effect at the
     * next draw.
     */
    private double scatterSize = 0.03;

    @Override
    public void draw(AbstractGraphics ag, Projector projector, PlaneMapper3D pm, HotSpotMap hsm, boolean usePseudoModel, Style style, Object styleTag, Line3DSeries series) {
        super.draw(ag, projector, pm, hsm, usePseudoModel, style, styleTag, series);

        // a marker set through the style takes precedence over the default dot marker
        if (style.getObject("marker") != null) {
            return;
        }

        if (marker == null) {
            marker = new DotMarker3D();
        }
        marker.setMarkerSize(scatterSize);
        marker.getPaintStyle().setBackground(style.getBackground());
        marker.getPaintStyle().setForeground(style.getForeground());
        // Null-tagged colours are copied separately so that points drawn for null values keep
        // their own paint.
        marker.getPaintStyle().setBackground(SeriesPaintTags.NULL, style.getBackground(SeriesPaintTags.NULL.getTag()));
        marker.getPaintStyle().setForeground(SeriesPaintTags.NULL, style.getForeground(SeriesPaintTags.NULL.getTag()));
        series.addMarker(marker);
    }

    @Override
    public void dispose() {
        // Nothing is cleared unless dirty is set, and resetting the flag afterwards makes a
        // repeated dispose call do nothing.
        if (dirty) {
            metaModel = null;
            model = null;
            style = null;
            xMapper = null;
            yMapper = null;
            zMapper = null;
            dirty = false;
        }
    }

    public DotMarker3D getMarker() {
        return marker;
    }

    public void setMarker(DotMarker3D mark) {
        this.marker = mark;
    }

    public double getScatterSize() {
        return scatterSize;
    }

    public void setScatterSize(double scatterSize) {
        this.scatterSize = scatterSize;
    }

}

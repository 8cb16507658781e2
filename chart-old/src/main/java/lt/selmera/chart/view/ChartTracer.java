/*
 * Shows a tooltip marker for the data point of one series that lies under the mouse. Mouse events
 * on the chart container go through findEntity, which keeps only hot-spot entities whose parent is
 * the traced series, and then into showTip. showTip uses requestTip to swap the marker's entity
 * and location, then repaints the marker bounds, and paint draws the marker while tipVisible is
 * set. By default a press picks the point and moving only changes the cursor. With followMouse
 * set, the tip tracks every move and snaps to the nearest point. activate attaches both listeners
 * to the chart container and deactivate removes them.
 */
package lt.selmera.chart.view;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Properties;

import lt.selmera.chart.AbstractChartPlugin;
import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.ChartDataModel;
import lt.selmera.chart.ChartDataModel1D;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModel3D;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.Marker;
import lt.selmera.chart.Style;
import lt.selmera.chart.chart2D.Point2D;
import lt.selmera.chart.marker.BaloonLabelMarker;
import lt.selmera.chart.util.DirectProjector;
import lt.selmera.chart.util.Graphics2DFallback;

/**
 * Listens to mouse movements and shows the data of the chart bar
 * which is closest to the mouse point.
 *
 */

public class ChartTracer extends AbstractChartPlugin implements MouseMotionListener, MouseListener {
    /**
     * Only entities whose parent is this very series object are traced; while it is null, mouse
     * moves and presses do nothing.
     */
    protected AbstractChartSeries series;
    /**
     * When false, a press shows the tip and moves only update the cursor; when true, every move
     * shows the tip, falling back to the series' nearest child entity when nothing is under the
     * pointer.
     */
    private boolean followMouse = false;
    /**
     * Entity the tip currently describes; showTip compares against it so that staying on the same
     * point neither rebuilds nor repaints the tip.
     */
    private ChartEntity tipEntity;
    private boolean tipVisible;
    private Marker marker;
    /**
     * One wrapper is reused for every tip; requestTip points it at the new entity and hands it to
     * the marker, whose text then comes from getDescription.
     */
    private ChartEntityWrapper entityWrapper = new ChartEntityWrapper();
    private NumberFormat numberFormat = NumberFormat.getInstance();
    private DateFormat dateFormat = DateFormat.getDateInstance();
    /**
     * -1 means no cursor has been set yet, so the first updateCursor call always sets one.
     */
    private int cursorType = -1;

    public ChartTracer() {
        this(null, null);
    }

    public ChartTracer(AbstractChartSeries series) {
        this(series, null);
    }

    /**
     * A null marker is replaced by a balloon label marker, so marker is never null after
     * construction.
     */
    public ChartTracer(AbstractChartSeries series, Marker marker) {
        this.series = series;
        if (marker == null) {
            marker = new BaloonLabelMarker();
            ((BaloonLabelMarker) marker).setTextAlignment(2, 2);
        }
        this.marker = marker;
    }

    public void activate() {
        chart().container().addMouseListener(this);
        chart().container().addMouseMotionListener(this);
    }

    public void deactivate() {
        chart().container().removeMouseMotionListener(this);
        chart().container().removeMouseListener(this);
    }

    public void mouseDragged(MouseEvent e) {
        hideTip();
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * The cursor becomes a hand only when it is over a traced entity, inside the chart bounds and
     * not in followMouse mode; when layoutFlip is set it is put back to the default straight away.
     */
    public void mouseMoved(MouseEvent e) {
        if (series == null)
            return;
        ChartEntity en = findEntity(e.getPoint());
        if (en != null && !followMouse && chart().getBounds().contains(e.getPoint())) {
            updateCursor(true);
            if (CompositeView.layoutFlip)
                updateCursor(false);
        } else
            updateCursor(false);
        if (followMouse)
            showTip(e.getPoint(), en);
    }

    /**
     * In followMouse mode presses are ignored. Otherwise a press on a traced entity shows its tip,
     * and a press elsewhere inside the chart hides it, since showTip ends in hideTip when it gets
     * null.
     */
    public void mousePressed(MouseEvent e) {
        if (series == null)
            return;
        if (followMouse)
            return;
        showTip(e.getPoint(), findEntity(e.getPoint()));
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Font and rendering hints are set the same way as in requestTip, so the marker draws with the
     * metrics it was prepared with.
     */
    public void paint(Graphics g) {
        Style style = chart().getStyle();
        g.setFont(style.getFont());
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
        if (tipVisible)
            marker.draw(g);
    }

    /**
     * ent must be non-null, since equals is called on it. The marker is anchored at the entity's
     * hot-spot position, or at the mouse point when the map has none, and is then prepared on a
     * fresh update Graphics that is disposed afterwards.
     */
    protected void requestTip(ChartEntity ent, Point pnt) {
        ChartEntity oldEnt = tipEntity;
        tipEntity = ent;
        if (!ent.equals(oldEnt)) {
            entityWrapper.setEntity(ent);
            marker.setEntity(entityWrapper);
        }
        Point origin = chart().container().getHotSpotMap().getEntityPosition(ent);
        if (origin == null)
            origin = pnt;
        marker.setLocation(DirectProjector.instance, new Point2D(origin.x, origin.y));
        Graphics g = chart().container().getUpdateGraphics();
        Style style = chart().getStyle();
        g.setFont(style.getFont());
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
        // prepare measures with the chart's font and hints, which are set first so that the sizes
        // match paint.
        marker.prepare(g);
        g.dispose();
    }

    private ChartEntity findEntity(Point pnt) {
        // Returns null both when nothing is under the point and when the entity found belongs to
        // another series; the parent test compares references.
        ChartEntity e = chart().container().getHotSpotMap().findEntityAt(pnt);
        if (e != null && e.getParentEntity() == series)
            return e;
        else
            return null;
    }

    /**
     * Points outside the chart bounds leave the tip as it is, and showing the current entity again
     * returns without a repaint. A new entity first hides the old tip so its area is repainted,
     * then the new tip is requested and repainted. With layoutFlip clear a shown tip stays up;
     * otherwise, and whenever no entity is found, the tip is hidden.
     */
    private void showTip(Point pnt, ChartEntity e) {
        if ( !chart().getBounds().contains(pnt) )
            return;
        if (e == null && followMouse) {
            e = series.getNearestChildEntity(pnt);
        }
        if (e != null) {
            if (e.equals(tipEntity))
                return;
            hideTip();
            requestTip(e, pnt);
            if (tipEntity == null) {
                return;
            }
            tipVisible = true;
            chart().repaint( marker.getBounds() );
            if (!CompositeView.layoutFlip)
                return;
        }
        hideTip();
    }

    /**
     * Marker bounds are read for the repaint before reset, so the area the old tip covered gets
     * cleared.
     */
    protected void hideTip() {
        tipEntity = null;
        if (tipVisible) {
            tipVisible = false;
            chart().repaint(marker.getBounds());
            marker.reset();
        }
    }

    /**
     * Only containers that are AWT Components get a cursor, and setCursor runs only when the
     * wanted cursor differs from the last one set.
     */
    private void updateCursor(boolean isOnEntity) {
        if (!(chart().container() instanceof Component))
            return;
        Component component = (Component) chart().container();
        int cursorCode = isOnEntity ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR;
        if (cursorType == -1 || cursorCode != cursorType) {
            component.setCursor(Cursor.getPredefinedCursor(cursorCode));
            cursorType = cursorCode;
        }
    }

    /**
     * Adapts the traced entity for the marker: sheet and parent calls go to the wrapped entity,
     * the short description is empty, and the description lists the data values.
     */
    private class ChartEntityWrapper implements ChartEntity {
        private ChartEntity entity;

        ChartEntityWrapper() {
        }

        ChartEntityWrapper(ChartEntity e) {
            entity = e;
        }

        void setEntity(ChartEntity e) {
            entity = e;
        }

        public void fillEntitySheet(Properties props) {
            if (entity != null)
                entity.fillEntitySheet(props);
        }

        /**
         * Returns null unless the wrapped entity is an indexed element of a series; otherwise it
         * lists the model values at that index, one per line. Example: a 2D model with x 3 and y
         * 1.5 gives "3\n1.5" under an English-locale NumberFormat. A null value returns the text
         * built so far. With layoutFlip clear only the first matching model type is used; with it
         * set, later matching types append to the text.
         */
        public String getDescription() {
            boolean loopFlip = CompositeView.layoutFlip;
            String descr = null;
            if (entity == null)
                return descr;
            if (!(entity instanceof IndexedChartElementEntity))
                return descr;
            if (!(entity.getParentEntity() instanceof AbstractChartSeries))
                return descr;
            IndexedChartElementEntity element = (IndexedChartElementEntity) entity;
            AbstractChartSeries seriesEntity = (AbstractChartSeries) element.getParentEntity();
            int index = element.getIndex();
            ChartDataModel model = seriesEntity.getDataModel();
            descr = "";
            if (model instanceof ChartDataModel1D) {
                Object value = ((ChartDataModel1D) model).getValueAt(index);
                if (value == null)
                    return descr;
                descr += formatValue(value);
                if (!loopFlip)
                    return descr;
            }
            if (model instanceof ChartDataModel2D) {
                Object xValue = ((ChartDataModel2D) model).getXValueAt(index);
                Object yValue = ((ChartDataModel2D) model).getYValueAt(index);
                if (xValue == null || yValue == null)
                    return descr;
                descr += formatValue(xValue);
                descr += "\n";
                descr += formatValue(yValue);
                if (!loopFlip)
                    return descr;
            }
            if (model instanceof ChartDataModel3D) {
                Object xValue = ((ChartDataModel3D) model).getXValueAt(index);
                Object yValue = ((ChartDataModel3D) model).getYValueAt(index);
                Object zValue = ((ChartDataModel3D) model).getZValueAt(index);
                if (xValue == null || yValue == null || zValue == null)
                    return descr;
                descr += formatValue(xValue);
                descr += "\n";
                descr += formatValue(yValue);
                descr += "\n";
                descr += formatValue(zValue);
            }
            return descr;
        }

        /**
         * Dates use dateFormat and numbers use numberFormat, falling back to toLocaleString or
         * toString when that format is null; any other value uses toString. With layoutFlip set,
         * the fallback and toString forms are appended after the formatted one.
         */
        private String formatValue(Object value) {
            boolean loopFlip = CompositeView.layoutFlip;
            String descr = "";
            if (value instanceof Date) {
                if (dateFormat != null) {
                    descr += dateFormat.format((Date) value);
                    if (!loopFlip)
                        return descr;
                }
                descr += ((Date) value).toLocaleString();
                if (!loopFlip)
                    return descr;
            }
            if (value instanceof Number) {
                if (numberFormat != null) {
                    descr += numberFormat.format((Number) value);
                    if (!loopFlip)
                        return descr;
                }
                descr += ((Number) value).toString();
                if (!loopFlip)
                    return descr;
            }
            descr += value.toString();
            return descr;
        }

        public ChartEntity getParentEntity() {
            if (entity != null)
                return entity.getParentEntity();
            else
                return null;
        }

        public String getShortDescription() {
            return "";
        }
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    public NumberFormat getNumberFormat() {
        return numberFormat;
    }

    /**
     * A null format is allowed; formatValue then falls back to the value's own string form.
     */
    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setNumberFormat(NumberFormat numberFormat) {
        this.numberFormat = numberFormat;
    }

    public boolean isFollowMouse() {
        return followMouse;
    }

    /**
     * Takes effect on the next mouse event; a tip already on screen is left as it is.
     */
    public void setFollowMouse(boolean followMouse) {
        this.followMouse = followMouse;
    }
}

/*
 * Renders a 3D pie series through a projector. When the model has points, draw paints one slice
 * per numeric value and then lays out and paints the labels; when it has none, draw paints a
 * placeholder disc or image with a title. The model, meta model, style and mapper are captured in
 * fields on the first draw after construction or dispose. Slice objects in pieSegmentList are
 * reused while the point count stays the same, and drawPieSegments must refill pieLabelList before
 * layoutLabel reads it. Slices, labels and connectors each take a selection id from the chart
 * objects map and are registered there under that id.
 */
package lt.selmera.chart.chart3D.series;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.AlphaComposite;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.chart2D.series.PieStrategy;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Graphics3D;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.AbstractStyles;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.Pie3DLabelAlignment;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.chart.util.StyleUtils;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Line3D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Pie strategy that adds a slice height, a 3D centre and a label margin to the 2D pie logic it
 * extends, and draws slices as Pie3DChartSlice objects.
 */
public class Pie3DStrategy<ChartProjector extends Projector>
        extends PieStrategy<ChartProjector> implements Serializable {

    private static final long serialVersionUID = -8343714577102251198L;

    /**
     * Default pie centre. drawEmpty passes its x and y through the plane mapper for image
     * placement, but projects the point directly for the placeholder disc.
     */
    private Point3D centrePie = new Point3D(0.5,0.5,0.5);


    /**
     * Share of the projection area's height reserved for outside labels, set on each draw. For
     * example, a label font height of 15 times a multiplier of 6 gives 90, and 90 / 600 gives
     * 0.15. It is passed to every label entry.
     */
    private double labelMargin = 0d;

    /**
     * Slice height used when a point has no PIE_HEIGHT metadata. setPieHeight rejects NaN,
     * infinite and negative values.
     */
    private double pieHeight = 0.1d;

    /**
     * One slice per model point, indexed by point index, including points whose value is not
     * numeric. drawPieSegments updates only the numeric ones, and getSliceHalfPoint reads from
     * this list.
     */
    private ArrayList<Pie3DChartSlice> pieSegmentList = new ArrayList<Pie3DChartSlice>();
    /**
     * One label entry per numeric point, in model order, so layoutLabel has to skip non-numeric
     * points to find the matching model index.
     */
    private ArrayList<Pie3DSliceLabelEntry> pieLabelList = new ArrayList<Pie3DSliceLabelEntry>();

    public Pie3DStrategy() {
        super();
        initMinMaxValues();
        // draw multiplies the label font height by this value to size the border it reserves
        // around the pie when an outside label layouter is set.
        labelAreaMultiplier = 6;
    }

    /**
     * Drops the data and style references. Because model becomes null, the next draw captures the
     * series' model, meta model, style and mapper again.
     */
    public void dispose() {
        this.values = null;
        this.percentages = null;
        pieLabelList.clear();
        metaModel = null;
        model = null;
        style = null;
    }


    /**
     * Placeholder for a series with no points. If the series has a NULL-tag background image, it
     * is drawn at its native size, centred on the mapped centre. Otherwise a flat disc is filled
     * and outlined, and a title is drawn over it.
     */
    private void drawEmpty(AbstractGraphics g, ChartProjector projector, Style style, Pie3DSeries series) {
        Point2D centerPoint = new Point2D();
        this.mapper.map(centrePie.x, centrePie.y, centerPoint);
        projector.project(centerPoint, centerPoint);

        if (series.getPaintStyle().getBackgroundImageStyle(SeriesPaintTags.NULL) != null &&
                series.getPaintStyle().getBackgroundImageStyle(SeriesPaintTags.NULL).getBackgroundImage() != null) {
            Image image;
            image = series.getPaintStyle().getBackgroundImageStyle(SeriesPaintTags.NULL).getBackgroundImage();
            double imageWidth = image.getWidth(null);
            double imageHeight = image.getHeight(null);

            // The rectangle is offset by half the image size so that the image's middle sits on
            // the centre. For example, a 100 by 40 image at centre (300, 200) starts at (250,
            // 180).
            ShapePainter.paintFill(g, SeriesPaintTags.NULL, PaintMode.IMAGE_PAINT, new Rectangle2D(centerPoint.getX() - imageWidth / 2, centerPoint.getY() - imageHeight / 2,
                    imageWidth, imageHeight), style);
        } else {
            Point3D center = new Point3D();
            projector.project(centrePie, center);

            // Shrinks the radius by the same amount that exploding slices would use, so the empty
            // disc matches a shrunk pie.
            double radius = overallRadius - calculateShrink();

            Polygon3D outline = new Polygon3D();
            Polygon3D p = new Polygon3D();

            Point3D pt = new Point3D();
            // Steps 2 degrees while ang <= startAngle + overallAngle. For example, startAngle 0 and
            // overallAngle 360 give 181 rim points. p alternates rim point and centre, so it forms
            // a fan of triangles.
            for (double ang = this.startAngle; ang <= this.startAngle + overallAngle; ang += 2) {
                // Rim points vary x and z at a constant y, so the disc lies flat in the x-z plane
                // before projection.
                pt.x = centrePie.getX() + radius * (StrictMath.cos(Math.toRadians(ang)));
                pt.z = this.centrePie.getZ() + radius * StrictMath.sin(Math.toRadians(ang));
                pt.y = centrePie.getY();
                projector.project(pt, pt);
                outline.addPoint(pt);
                p.addPoint(pt);
                p.addPoint(center);
            }

            // Falls back to FILL_PAINT because draw only sets paintMode in the branch that has
            // data, so on a first draw with no data it can still be null.
            PaintMode paintMode = this.paintMode == null ? PaintMode.FILL_PAINT : this.paintMode;
            ShapePainter.paintFill(g, SeriesPaintTags.NULL, paintMode, p, style);
            ShapePainter.paintOutline(g, SeriesPaintTags.NULL, outline, style, 0);
            // Uses "<no data>" unless the style holds an ("empty", "title") object. An empty
            // string there suppresses the text.
            String title = "<no data>";
            if (style.getObject("empty", "title") != null) {
                title = (String) style.getObject("empty", "title");
            }

            if (title != null && title.length() > 0) {
                Color c = g.getColor();
                Font oldFont = g.getFont();

                Font seriesFont = series.getTextStyle().getFont(SeriesPaintTags.NULL);
                Font font = seriesFont;
                // At scale levels above 1, the font grows by scaleLevel * 0.95. For example, size
                // 12 at scale 2 becomes 22.8.
                if (((Chart3D) series.getChart()).getScaleLevel() > 1) {
                    font = font.deriveFont((float) ((Chart3D) series.getChart()).getScaleLevel() * font.getSize() * 0.95f);
                }
                g.setColor(series.getTextStyle().getColor(SeriesPaintTags.NULL) == null ? Color.lightGray : series.getTextStyle().getColor(SeriesPaintTags.NULL));
                g.setFont(font);
                // Metrics are taken with the scaled font and used to centre the title. The x
                // position is moved left by half the text width, and the y position is moved by
                // half of (ascent - descent).
                FontMetrics stringWidth = g.getFontMetrics();

                int texlen = stringWidth.stringWidth(title);
                g.setFont(seriesFont);
                ((Graphics3D) g).drawString(title, center.x - ((double) texlen / 2), center.y +
                                (stringWidth.getAscent() - stringWidth.getDescent()) / 2.,
                        center.z);
                // Restores the font and colour the graphics had before, so later drawing is
                // unaffected.
                g.setFont(oldFont);
                g.setColor(c);
            }
        }
    }

    /**
     * Lays out and draws the slices in model order. Null or non-numeric values are skipped, take
     * no angle and add no label entry. Each slice starts at the end angle of the previous drawn
     * slice, beginning at startAngle. Each drawn slice adds one entry to pieLabelList and may be
     * registered for hit testing.
     */
    private void drawPieSegments(AbstractGraphics g, ChartProjector projector, Style style, HotSpotMap hotSpotMap, Pie3DSeries series) {
        ChartObjectsMap chartObjectsMap = series.getChart().container().getChartObjectsMap();

        // Entities are built unless both maps are null-object maps. The hot spot map is written
        // only when it is a real map, while the chart objects map is always written once needMap
        // holds.
        boolean needMap = !((hotSpotMap instanceof NullHotSpotMap) && (chartObjectsMap instanceof NullChartObjectsMap));
        boolean needMapHotSpot = !(hotSpotMap instanceof NullHotSpotMap);

        // The VALUE min/max tracker is widened with each drawn slice's value.
        MinMaxValues minMaxValues = this.minMaxValues.get(DataColumnType.VALUE);
        double currentAngle = this.startAngle;
        // Cleared so that the list holds only this draw's labels, in the same order as the drawn
        // slices.
        pieLabelList.clear();
        for (int p = 0, len = model.getPointCount(); p < len; p++) {
            Object value = model.getValueAt(DataColumnType.VALUE, p);
            if (value != null && value instanceof Number) {
                Object sD = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, p);
                Object pEObj = SeriesHelper.getMetaData(metaModel, model, DataColumnType.PIE_EXPLODE, p);
                Object pHObj = SeriesHelper.getMetaData(metaModel, model, DataColumnType.PIE_HEIGHT, p);

                PaintMode tempPaintMode = series.getPaintMode();
                Style currenntStyle = style;
                // A per-point style replaces both the series style and the series paint mode. The
                // focus flag for index p is copied from the series style into it.
                if (sD != null) {
                    currenntStyle = ((AbstractStyles) sD).getStyle();
                    tempPaintMode = currenntStyle.getPaintStyle().getPaintMode();
                    StyleUtils.setFocused(p, currenntStyle, StyleUtils.isFocused(p, this.style));
                }


                Pie3DChartSlice pss = pieSegmentList.get(p);

                // PIE_HEIGHT metadata is cast to Double, so it must be stored as a Double.
                // Otherwise the default pieHeight applies.
                pss.setHeight(pHObj != null ? (Double) pHObj : pieHeight);

                pss.setSliceRadius(overallRadius - shrinkRadius);
                // The inner radius is scaled by the same ratio as the outer radius. For example,
                // overall 100, shrink 20 and innerRadius 40 give 0.8 * 40 = 32.
                double innerRadius = ((overallRadius - shrinkRadius) / overallRadius) * this.innerRadius;
                pss.setInnerRadius(innerRadius);
                pss.setStartAngle(currentAngle);
                pss.setOverallAngle(overallAngle);
                pss.setValue(((Number) value).doubleValue());
                minMaxValues.setMinMax(pss.getValue());
                pss.setEntireValue(sumAllValues());
                pss.setCenterPoint(centrePie);
                // The explode radius is set only when PIE_EXPLODE metadata exists, and it is cast
                // to Double.
                if (pEObj != null)
                    pss.setExplodeRadius((Double) pEObj);
                // One id per slice, shared by the hot spot entry and the chart object entry.
                int selectionID = chartObjectsMap.generateNextId();
                pss.setSelectionID(selectionID);

                List<Primitive> primitives = pss.draw(g, p, currenntStyle, projector, tempPaintMode);

                // The label font is scaled by the full scale level, without the 0.95 factor used
                // for the empty title. It is used only for the metrics given to the label entry.
                Font lFont = currenntStyle.getFont(SeriesPaintTags.LABEL.getTag());
                if (((Chart3D) series.getChart()).getScaleLevel() > 1) {
                    lFont = lFont.deriveFont((float) ((Chart3D) series.getChart()).getScaleLevel() * lFont.getSize());
                }
                // The label text comes from the value, the percentage and the KEY column cast to
                // String. LABEL_IMAGE is cast to Image.
                pieLabelList.add(pss.getSliceLabelEntry(getLabelText(pss.getValue(), pss.getPercentage(), (String) model.getValueAt(DataColumnType.KEY, p)),
                        pss.getSliceRadius(), pss.getExplodeRadius(),
                        pss.getInnerRadius(), pss.getStartAngle(), pss.getOuterAngle(), centrePie,
                        g.getFontMetrics(lFont), labelMargin, pss.getHeight(), pss.getOutlines(), (Image) model.getValueAt(DataColumnType.LABEL_IMAGE, p)));

                // Read back after draw so that the next numeric point starts exactly where this
                // slice ends.
                currentAngle = pss.getEndAngle();
                // Only the first primitive returned by the slice is used as its hit shape and for
                // its bounds.
                if (needMap && primitives != null && primitives.size() > 0) {
                    IndexedChartElementEntity ice = new IndexedChartElementEntity(series, metaModel, model, p);
                    if (needMapHotSpot) {
                        hotSpotMap.mapEntity(ice, primitives.get(0), selectionID);
                    }
                    chartObjectsMap.mapChartObject(pss.getSliceEntity(series, new Rectangle2D((primitives.get(0)).getBounds2D()), currenntStyle.getPaintStyle()),
                            SeriesPaintTags.DEFAULT, primitives.get(0), selectionID);
                    // When legend entries exist, the entry at the same point index is linked to
                    // this slice's entity.
                    if (entries != null) {
                        entries[p].setReferencedEntity(ice);
                    }
                }
            }
        }
    }

    /**
     * Entry point for each repaint. It sets the projection area, prepares styles and slices, draws
     * the slices and then the labels, or draws the empty placeholder when there are no points.
     */
    public void draw(AbstractGraphics g, ChartProjector projector, PlaneMapper mapper, HotSpotMap hotSpots, Style style, Pie3DSeries series) {
        ChartObjectsMap chartObjectsMap = series.getChart().container().getChartObjectsMap();
        // The model, meta model, style and mapper are captured only when model is null. Later
        // calls keep the earlier objects even if other ones are passed in.
        if (this.model == null) {
            this.model = series.getDataModel().castToArray();
            this.metaModel = series.getMetaDataModel();
            this.style = style;
            this.mapper = mapper;
        }

        if (this.model != null && this.model.getPointCount() != 0) {
            this.projector = projector;

            this.paintMode = series.getPaintMode();

            int labelLayouterHeight = 0;

            Object lO = style.getObject("labelLayouter");

            // A label border is reserved only when a layouter is set and it is not the inside
            // layouter. For example, a label font height of 15 gives a border of 15 * 6 = 90.
            if (!(lO instanceof Pie3DLabelsInsideLayouter) && lO != null) {
                labelLayouterHeight = g.getFontMetrics(style.getFont("label")).getHeight() * labelAreaMultiplier;
            }

            Rectangle2D rec = projector.getProjectionAreaReference();
            // Copies the reference rectangle so that shrinking it with negative grow amounts
            // leaves the original rectangle untouched, then installs the copy as the projection
            // area.
            Rectangle2D projectionArea = new Rectangle2D(rec.x, rec.y, rec.width, rec.height);
            projectionArea.grow(-labelLayouterHeight, -labelLayouterHeight);
            this.labelMargin = (double) labelLayouterHeight / rec.height;
            projector.setProjectionArea(projectionArea);

            // Runs before any slice is drawn, because the transparent label composites it sets
            // must already be in place when labels are painted.
            fixStyles();
            validateExplodeData();
            // Slices are recreated only when the point count changes, so later draws reuse the
            // slices' earlier state.
            if (pieSegmentList.size() != model.getPointCount()) {
                pieSegmentList.clear();
                for (int i = 0; i < model.getPointCount(); i++) {
                    pieSegmentList.add(new Pie3DChartSlice((Chart3D) series.getChart()));
                }
            }
            updateLegendStyle();
            // Without explodeAndShrink, shrinkRadius keeps whatever value it already holds.
            if (explodeAndShrink)
                shrinkRadius = calculateShrink();
            // Must run before layoutLabel, which reads the pieLabelList this call fills.
            drawPieSegments(g, projector, style, hotSpots, series);
            layoutLabel(g, projector, hotSpots, style, chartObjectsMap, series);
        } else {
            drawEmpty(g, projector, style, series);
        }
    }

    /**
     * Draws an unrotated label. drawString receives x, then zPosition minus the descent, then the
     * depth taken from the label rectangle's y. The optional background and outline boxes extend
     * pr.height upward from zPosition.
     */
    private void drawLabelSimple(Graphics3D graphics3D, Pie3DSliceLabelEntry pse,
                                 PaintStyle<SeriesPaintTags> currentPaintStyle, TextStyle<SeriesPaintTags> currentTextStyle, Style currentStyle, Pie3DSeries series, ChartObjectsMap chartObjectsMap) {
        // The id is taken before drawing, so the text and its mapped hit region share it.
        int selectID = chartObjectsMap.generateNextId();
        graphics3D.drawString(pse.getText(), pse.getLabelPosition().x,
                pse.getZPosition() - pse.getFontMetrics().getDescent(),
                pse.getLabelPosition().y, selectID);


        Rectangle2D pr = pse.getLabelPosition();
        double h = pse.getZPosition();

        if (currentPaintStyle.getBackground(SeriesPaintTags.LABEL) != null) {
            Polygon3D p = new Polygon3D();
            // Fill corners are added in zigzag order, like the rim-and-centre pairs in drawEmpty.
            // The outline below uses perimeter order and is closed.
            p.addPoint(new Point3D(pr.x, h, pr.y));
            p.addPoint(new Point3D(pr.x, h - pr.height, pr.y));
            p.addPoint(new Point3D(pr.x + pr.width, h, pr.y));
            p.addPoint(new Point3D(pr.x + pr.width, h - pr.height, pr.y));
            ShapePainter.paintFill(graphics3D, SeriesPaintTags.LABEL, PaintMode.FILL_PAINT, p, currentStyle);
        }
        if (currentPaintStyle.getForeground(SeriesPaintTags.LABEL) != null) {
            Polygon3D p = new Polygon3D();
            p.addPoint(new Point3D(pr.x, h, pr.y));
            p.addPoint(new Point3D(pr.x, h - pr.height, pr.y));
            p.addPoint(new Point3D(pr.x + pr.width, h - pr.height, pr.y));
            p.addPoint(new Point3D(pr.x + pr.width, h, pr.y));
            p.close();
            ShapePainter.paintOutline(graphics3D, SeriesPaintTags.LABEL, p, currentStyle);
        }

        // The hit region is shifted by the chart's x and y so that it is in container coordinates
        // rather than chart-local ones.
        Polygon2D pol2D = new Polygon2D();
        pol2D.addPoint(new Point2D(pr.x + series.getChart().getX(), h + series.getChart().getY()));
        pol2D.addPoint(new Point2D(pr.x + series.getChart().getX(), h + series.getChart().getY() - pr.height));
        pol2D.addPoint(new Point2D(pr.x + series.getChart().getX() + pr.width, h + series.getChart().getY() - pr.height));
        pol2D.addPoint(new Point2D(pr.x + series.getChart().getX() + pr.width, h + series.getChart().getY()));
        pol2D.close();


        chartObjectsMap.mapChartObject(pse.getSliceLabelEntity(series, pol2D.getBounds2D(), currentPaintStyle, currentTextStyle),
                SeriesPaintTags.LABEL, pol2D, selectID);
    }

    /**
     * Draws a label rotated by pse.getRotate() radians about its centre at x = pr.x, z =
     * zPosition. Its fill, outline and hit polygon use the rotated corners.
     */
    private void drawLabelWithRotation(Graphics3D graphics3D, Pie3DSliceLabelEntry pse, PaintStyle<SeriesPaintTags>
            currentPaintStyle, TextStyle<SeriesPaintTags> currentTextStyle, Style currentStyle, Pie3DSeries series, ChartObjectsMap chartObjectsMap) {
        int selectID = chartObjectsMap.generateNextId();
        graphics3D.drawString(pse.getText(), pse.getLabelPosition().x,
                pse.getZPosition() - pse.getFontMetrics().getDescent(),
                pse.getLabelPosition().y,
                pse.getLabelPosition().width,
                pse.getLabelPosition().height,
                pse.getRotate(),
                selectID

        );

        double k = pse.getZPosition();

        Rectangle2D pr = pse.getLabelPosition();
        double px0 = pr.x;
        double pz0 = pr.y;
        // Here width and height are sizes, not a second corner. pr.y is used only as the depth
        // coordinate.
        double px1 = pr.width;
        double pz1 = pr.height;

        // With no rotation, s = 0 and c = 1. For example, width 40, height 10, x 50 and k 100 give
        // corner 00 at (30, 105) and corner 11 at (70, 95).
        double s = Math.sin(pse.getRotate());
        double c = Math.cos(pse.getRotate());

        // corners of the label rectangle rotated around its centre
        double pz00 = k - (px1 / 2) * s + (pz1 / 2) * c;
        double px00 = px0 - (px1 / 2) * c - (pz1 / 2) * s;

        double pz01 = k + (px1 / 2) * s + (pz1 / 2) * c;
        double px01 = px0 + (px1 / 2) * c - (pz1 / 2) * s;

        double pz10 = k - (px1 / 2) * s - (pz1 / 2) * c;
        double px10 = px0 - (px1 / 2) * c + (pz1 / 2) * s;

        double pz11 = k + (px1 / 2) * s - (pz1 / 2) * c;
        double px11 = px0 + (px1 / 2) * c + (pz1 / 2) * s;

        // The fill takes corners in zigzag order 00, 10, 01, 11. The outline below walks the
        // perimeter 00, 10, 11, 01 and is closed.
        if (currentPaintStyle.getBackground(SeriesPaintTags.LABEL) != null) {
            Polygon3D p = new Polygon3D();
            p.addPoint(new Point3D(px00, pz00, pz0));
            p.addPoint(new Point3D(px10, pz10, pz0));
            p.addPoint(new Point3D(px01, pz01, pz0));
            p.addPoint(new Point3D(px11, pz11, pz0));
            ShapePainter.paintFill(graphics3D, SeriesPaintTags.LABEL, PaintMode.FILL_PAINT, p, currentStyle);
        }

        if (currentPaintStyle.getForeground(SeriesPaintTags.LABEL) != null) {

            Polygon3D p = new Polygon3D();
            p.addPoint(new Point3D(px00, pz00, pz0));
            p.addPoint(new Point3D(px10, pz10, pz0));
            p.addPoint(new Point3D(px11, pz11, pz0));
            p.addPoint(new Point3D(px01, pz01, pz0));
            p.close();
            ShapePainter.paintOutline(graphics3D, SeriesPaintTags.LABEL, p, currentStyle);
        }

        // The hit polygon is offset by the chart origin, as in drawLabelSimple.
        double dx = series.getChart().getX();
        double dy = series.getChart().getY();
        Polygon2D tmpPolygonLabel = new Polygon2D();
        tmpPolygonLabel.addPoint(new Point2D(px00 + dx, pz00 + dy));
        tmpPolygonLabel.addPoint(new Point2D(px10 + dx, pz10 + dy));
        tmpPolygonLabel.addPoint(new Point2D(px11 + dx, pz11 + dy));
        tmpPolygonLabel.addPoint(new Point2D(px01 + dx, pz01 + dy));
        tmpPolygonLabel.close();


        chartObjectsMap.mapChartObject(pse.getSliceLabelEntity(series, tmpPolygonLabel.getBounds2D(),
                currentPaintStyle, currentTextStyle),
                SeriesPaintTags.LABEL, tmpPolygonLabel, selectID);

    }

    /**
     * Lets the configured layouter position all label entries, then draws each label's connector
     * line, sets its colour and font, and draws its text. With no layouter, no labels are drawn.
     */
    private void layoutLabel(AbstractGraphics g, ChartProjector projector, HotSpotMap hotSpotMap, Style style, ChartObjectsMap chartObjectsMap, Pie3DSeries series) {

        Object obj = style.getObject("labelLayouter");
        if (obj == null) {
            return;
        }
        AbstractPie3DLabelsLayouter labelLayouter = ((AbstractPie3DLabelsLayouter) obj);
        // Rotated text is used only with the inside layouter set to ROTATED alignment. All other
        // cases use the simple drawing path.
        boolean drawLabelWithRotation = labelLayouter instanceof Pie3DLabelsInsideLayouter && labelLayouter.getPieLabelAlignment() == Pie3DLabelAlignment.ROTATED;


        labelLayouter.layout(pieLabelList, projector);
        // pieLabelList holds entries only for numeric points, so this index walks forward through
        // the model to the next numeric value to find the point each entry came from.
        int point = -1;
        for (int p = 0; p < pieLabelList.size(); p++) {
            Pie3DSliceLabelEntry pse = pieLabelList.get(p);
            do {
                point++;
            } while (!(model.getValueAt(DataColumnType.VALUE, point) instanceof Number));

            // Label colours come only from a per-point style. A LABEL colour falls back to the
            // style's general text colour.
            Color c = null;

            Color alt = null;

            Object sD = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, point);

            Style currentStyle = style;
            if (sD != null) {
                currentStyle = ((AbstractStyles) sD).getStyle();
                c = ((AbstractStyles) sD).getTextStyle().getColor(SeriesPaintTags.LABEL);
                alt = ((AbstractStyles) sD).getTextStyle().getColor(SeriesPaintTags.ALTERNATIVE_COLOR);
                if (c == null) {
                    c = ((AbstractStyles) sD).getTextStyle().getColor();
                }

            }
            PaintStyle<SeriesPaintTags> currentPaintStyle = currentStyle.getPaintStyle();
            TextStyle<SeriesPaintTags> currentTextStyle = currentStyle.getTextStyle();


            // Each consecutive pair of connector points is painted as one segment. The points,
            // shifted by the chart origin, form a polyline that calculateSelection turns into the
            // connector's hit region.
            if (pse.getLine() != null) {

                Line3D line = new Line3D();
                int selectionId = chartObjectsMap.generateNextId();
                line.setSelectionId(selectionId);
                List<Point3D> points = pse.getLine().get3DPoints();

                Polygon2D tmpPolygon = new Polygon2D();

                for (int j = 0; j < points.size() - 1; j++) {
                    tmpPolygon.addPoint(new Point2D(points.get(j).getX() + series.getChart().getX(), points.get(j).getY() + series.getChart().getY()));
                    line.setLine(points.get(j), points.get(j + 1));
                    ShapePainter.paintOutline(g, SeriesPaintTags.CONNECTOR, line, currentStyle);

                }
                tmpPolygon.addPoint(new Point2D(points.get(points.size() - 1).getX() + series.getChart().getX(), points.get(points.size() - 1).getY() + series.getChart().getY()));
                Polygon2D selectPolygon = ShapePainter.calculateSelection(tmpPolygon);
                chartObjectsMap.mapChartObject(pse.getSliceLabelConnectorEntity(series, selectPolygon.getBounds2D(), currentPaintStyle),
                        SeriesPaintTags.CONNECTOR, selectPolygon, selectionId);
            }
            // The alternative colour applies only to labels that the auto layouter placed outside
            // the pie, and only when such a colour is set.
            if (labelLayouter instanceof Pie3DLabelsAutoLayouter && pse.isOutsideLabel() && alt != null) {
                g.setColor(alt);
            } else {
                g.setColor(c);
            }
            ((Graphics3D) g).setFont(currentTextStyle.getFont(SeriesPaintTags.LABEL));
            if (drawLabelWithRotation) {
                drawLabelWithRotation(((Graphics3D) g), pse, currentPaintStyle, currentTextStyle, currentStyle, series, chartObjectsMap);
            } else {
                drawLabelSimple(((Graphics3D) g), pse, currentPaintStyle, currentTextStyle, currentStyle, series, chartObjectsMap);
            }
        }
    }

    /**
     * Releases the data references through dispose before the inherited finalization runs.
     */
    @Override
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }


    /**
     * The argument is cast to Point3D, so any other GeneralPoint type causes a ClassCastException.
     */
    @Override
    public void setCenterPoint(GeneralPoint point) {
        if (point == null) {
            throw new IllegalArgumentException("The center point can't be null");
        }
        this.centrePie = (Point3D) point;
    }

    @Override
    public Point3D getCenterPoint() {
        return centrePie;
    }

    /**
     * Under the LABEL tag, any style without a label background gets an SRC_OVER composite with
     * alpha 0. This is applied to the series style and to each per-point style.
     */
    @Override
    protected void fixStyles() {
        super.fixStyles();
        if (this.style.getBackground("label") == null) {
            this.style.setComposite(SeriesPaintTags.LABEL.getTag(), AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.f));
        }
        for (int i = 0; i < this.model.castToArray().getPointCount(); i++) {
            Object sD = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, i);
            if (sD != null) {
                Style style = ((AbstractStyles) sD).getStyle();
                if (style.getBackground("label") == null) {
                    style.setComposite(SeriesPaintTags.LABEL.getTag(), AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.f));
                }
            }
        }
    }

    public double getPieHeight() {
        return pieHeight;
    }

    /**
     * Zero is accepted. Only NaN, infinite and negative heights are rejected.
     */
    public void setPieHeight(double pieHeight) {
        if (Double.isNaN(pieHeight) || Double.isInfinite(pieHeight)) {
            throw new IllegalArgumentException("The value can't be NaN or Infinite.");
        }
        if (pieHeight < 0) {
            throw new IllegalArgumentException("The value must be positive");
        }
        this.pieHeight = pieHeight;
    }

    /**
     * Indexes pieSegmentList by point index, so it works only after a draw has created the slices.
     * An out-of-range index throws from the list.
     */
    @Override
    public Point2D getSliceHalfPoint(int index, double size) {
        if (Double.isNaN(size) || Double.isInfinite(size)) {
            throw new IllegalArgumentException("The radius can't be NaN or Infinite.");
        }
        Pie3DChartSlice pss = pieSegmentList.get(index);
        if (pss != null) {
            return pss.calculateHalfSlicePoint(size);
        } else {
            return null;
        }
    }
}

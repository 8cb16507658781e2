/*
 * Places a line-series point label vertically between the point and a reference level at the same
 * index. That level is the stacked bottom model's value (a ratio to the topmost model for
 * percentage strategies), or data y 0 when the series is not stacked. setEntity captures the
 * series and point index, setLocation keeps the projector, and prepare needs both to compute the
 * reference level. When either is missing, prepare and draw do nothing.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.chart2D.series.PercentageAreaLineStrategy;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelColumn;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.models.MetaDataType;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;

/**
 * Labeled marker for line series that places its label between the line point and the value below it.
 * 
 */
public class MiddleLineMarker extends LabeledMarker {
    
    private static final long serialVersionUID = -4427738307358982760L;
    
    private Projector projector;
    
    private LineSeries series;
    
    /**
     * Index of the point within the series; −1 marks an unusable entity.
     */
    private int index;
    
    public MiddleLineMarker() {
        this(new NullMarker(), null);
    }
    
    public MiddleLineMarker(MetaDataModel metaModel) {
        this(new NullMarker(), metaModel);
    }
    
    public MiddleLineMarker(Marker nestedMarker, MetaDataModel metaModel) {
        super(nestedMarker, metaModel);
        
        verticalLabelAlignment = Alignment.CENTER;
        horizontalLabelAlignment = Alignment.CENTER;
        
        // With no meta model given, an empty one with a LABEL column is created so that the
        // inherited code always has a model.
        if (this.metaModel == null) {
            this.metaModel = new MetaDataModel();
            this.metaModel.setData(MetaDataType.LABEL, new DataModelColumn());
        }
    }
    
    @Override
    public void setEntity(ChartEntity entity) {
        // Any cast failure, or a null entity, is reported on standard error and leaves series null
        // and index −1, which turns prepare and draw into no-ops.
        try {
            series = (LineSeries) ((IndexedChartElementEntity) entity).getParentEntity();
            index = ((IndexedChartElementEntity) entity).getIndex();
        } catch (Exception e) {
            System.err.println("Middle marker can be used with line series only.");
            series = null;
            index = -1;
        }
        
        super.setEntity(entity);
    }
    
    @Override
    public void setLocation(Projector prj, GeneralPoint point) {
        // Kept so that prepare can project the reference value into screen coordinates.
        this.projector = prj;
        super.setLocation(prj, point);
    }
    
    @Override
    public void reset() {
        super.reset();
        series = null;
        index = -1;
    }
    
    @Override
    public void prepare(AbstractGraphics g) {
        if (series == null || index < 0)
            return;
        
        // v starts at data (0,0), so a series without a stacked bottom model measures against y 0.
        Point2D p = new Point2D(0, 0);
        Point2D v = new Point2D(0, 0);
        
        ArrayDataModel dm = (ArrayDataModel) series.getDataModel();
        
        if (dm instanceof StackedDataModel && ((StackedDataModel) dm).getBottomModel() != null) {
            ArrayDataModel bm = ((StackedDataModel) dm).getBottomModel();
            if (series.getStrategy() instanceof PercentageAreaLineStrategy) {
                StackedDataModel tm = ((StackedDataModel) bm).getTopModel();
                // Follows the top-model chain to its end, and the bottom value is divided by that
                // model's value at the same index.
                while (tm.getTopModel() != null) {
                    tm = tm.getTopModel();
                }
                v.y = ((Number) bm.getValueAt(DataColumnType.VALUE, index)).doubleValue() / ((Number) tm.getValueAt(DataColumnType.VALUE, index)).doubleValue();
            } else {
                v.y = series.getYMapper().map(bm.getValueAt(DataColumnType.VALUE, index));
            }
        }
        
        projector.project(v, p);
        
        FontMetrics fm = g.getFontMetrics(textStyle.getFont());
        Dimension minsize = painter.getMinimumSize(fm);
        
        if (useLabelAlignWithOffset) {
            switch (horizontalLabelAlignment) {
            case LEFT:
                labelBounds.x = projectedLocation.x - minsize.width + offsetX;
                break;
            case RIGHT:
                labelBounds.x = projectedLocation.x + offsetX;
                break;
            default:
                labelBounds.x = projectedLocation.x - minsize.width / 2 + offsetX;
                break;
            }
        } else {
            labelBounds.x = projectedLocation.x - minsize.width / 2;
            if (offsetX < 0) {
                labelBounds.x += (double) (-minsize.width / 2 + offsetX);
            }
            if (offsetX > 0) {
                labelBounds.x += (double) (minsize.width / 2 + offsetX);
            }
        }
        if (useLabelAlignWithOffset) {
            switch (verticalLabelAlignment) {
            case BOTTOM:
                // All vertical rules use the absolute gap between the point and the reference, so
                // the label always moves downward from the point, even when the reference lies
                // above it.
                labelBounds.y = projectedLocation.y - minsize.height + Math.abs(p.y - projectedLocation.y) + offsetY;
                break;
            case TOP:
                labelBounds.y = projectedLocation.y + minsize.height / 2 + offsetY;
                break;
            default:
                labelBounds.y = projectedLocation.y + minsize.height / 2 + Math.abs(p.y - projectedLocation.y) / 2 + offsetY;
                break;
            }
        } else {
            // For example, with the point at y 100, the reference at 200, height 12 and the
            // default offsetY −6, the top becomes 100 + 6 + 50 = 156, then 156 − 6 − 6 = 144, so
            // the box spans 144–156 around the midpoint 150.
            labelBounds.y = projectedLocation.y + minsize.height / 2 + Math.abs(p.y - projectedLocation.y) / 2;
            if (offsetY < 0) {
                labelBounds.y += (double) (-minsize.height / 2 + offsetY);
            }
            if (offsetY > 0) {
                labelBounds.y += (double) (minsize.height / 2 + offsetY);
            }
        }
        
        labelBounds.width = minsize.width;
        labelBounds.height = minsize.height;
        
        // The first and last labels are shifted half a width inward to stay inside the series;
        // with a single point both shifts apply and cancel.
        if (index == 0) {
            labelBounds.x += (double) (minsize.width / 2);
        }
        
        if (index == ((ArrayDataModel) series.getDataModel()).getPointCount() - 1) {
            labelBounds.x -= (double) (minsize.width / 2);
        }
        
        nestedMarker.prepare(g);
    }
    
    @Override
    public void draw(AbstractGraphics graphics, SeriesPaintTags paintTag, Style style) {
        if (!isVisible())
            return;
        
        if (series == null || index < 0) {
            return;
        }
        
        super.draw(graphics, paintTag, style);
    }
}

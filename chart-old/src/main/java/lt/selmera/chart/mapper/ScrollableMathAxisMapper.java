package lt.selmera.chart.mapper;

import lt.selmera.chart.AxisMapperRange;
import lt.selmera.chart.AxisMapperRangeListener;
import lt.selmera.chart.AxisScale;
import lt.selmera.chart.ScrollableAxisMapper;
import lt.selmera.chart.SimpleAxisMapperRange;

/**
 * A numeric axis mapper of which only the view range (a part of 0..1 of the whole range) is
 * shown: values and marks map into 0..1 of the visible part. Scrolling or zooming the axis
 * moves the view range.
 */
public class ScrollableMathAxisMapper extends MathAxisMapper implements ScrollableAxisMapper {

    private final AxisMapperRange viewRange = new SimpleAxisMapperRange(0, 1);

    public ScrollableMathAxisMapper() {
        super();
        listenToViewRange();
    }

    public ScrollableMathAxisMapper(double min, double max) {
        super(min, max);
        listenToViewRange();
    }

    private void listenToViewRange() {
        viewRange.addListener(new AxisMapperRangeListener() {
            public void rangeAdjusting(AxisMapperRange range) {
            }

            public void rangeShifted(AxisMapperRange range) {
                fireMappingChanged();
            }

            public void rangeChanged(AxisMapperRange range) {
                fireMappingChanged();
            }
        });
    }

    public AxisMapperRange getViewRange() {
        return viewRange;
    }

    /** From the whole range's 0..1 to the view's 0..1. */
    double toView(double position) {
        double extent = viewRange.getMaximum() - viewRange.getMinimum();
        return (position - viewRange.getMinimum()) / extent;
    }

    double fromView(double position) {
        double extent = viewRange.getMaximum() - viewRange.getMinimum();
        return viewRange.getMinimum() + position * extent;
    }

    public double map(double value) {
        return toView(super.map(value));
    }

    public Object mapBack(double position) {
        return super.mapBack(fromView(position));
    }

    protected AxisScale createScale() {
        ViewScale scale = new ViewScale(range);
        scale.setNumberFormat(getNumberFormat());
        return scale;
    }

    /** The marks of the whole range, placed in the view. */
    class ViewScale extends MathAxisScale {

        ViewScale(NormalizedMathRange range) {
            super(range);
        }

        public double mapMark(int index) {
            return toView(super.mapMark(index));
        }

        public int findNearestMark(double position) {
            return super.findNearestMark(fromView(position));
        }
    }
}

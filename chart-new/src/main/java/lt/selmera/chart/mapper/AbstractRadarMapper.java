package lt.selmera.chart.mapper;

import java.util.ArrayList;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.models.AbstractDataModel;
import lt.selmera.chart.text.AbstractTextPainter;
import lt.selmera.math.geom.PolarPoint;

/**
 * Base class for radar mappers that delegate to a wrapped AxisMapper.
 */
public abstract class AbstractRadarMapper extends AbstractAxisMapper {

	private static final long serialVersionUID = -107588298326932556L;
	/**
     * Basic radius
     */
    public final double radius = 0.4;
    /**
     * Formatting, sizing, scale and view range all go to this wrapped mapper. It is not checked
     * for null, so a null fails on the first delegated call.
     */
    protected final AxisMapper axisMapper;
    protected ArrayList<AbstractDataModel> models;
    protected int axisCount;
    protected double initAngle;

    /**
     * Starts with one axis, an initial angle of 0 and no models.
     */
    public AbstractRadarMapper(AxisMapper axisMapper) {
        this.models = new ArrayList<AbstractDataModel>();
        this.axisCount = 1;
        this.initAngle= 0;

        this.axisMapper = axisMapper;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String formatKey(Object key) {
        return axisMapper.formatKey(key);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getPreferredHeight(AbstractGraphics g, AbstractTextPainter textPainter) {
        return axisMapper.getPreferredHeight(g, textPainter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getPreferredWidth(AbstractGraphics g, AbstractTextPainter textPainter) {
        return axisMapper.getPreferredWidth(g, textPainter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AxisScale getScale() {
        // Scale and view range come from the wrapped mapper. Projection range and spacings are
        // this object's own inherited state.
        return axisMapper.getScale();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AxisMapperRange getViewRange() {
        return axisMapper.getViewRange();
    }


    /**
     * Set the number of radar axes.
     */
    public void setAxisCount(int axisCount) {
        // The count is stored unchecked and no mapping change is fired.
        this.axisCount = axisCount;
    }

    /**
     * Get the number of radar axes.
     */
    public int getAxisCount() {
        return this.axisCount;
    }

    /**
     * Set the initial angle of the first axis.
     */
    public void setInitAxisPosition(double position) {
        this.initAngle = position;
    }

    /**
     * Get the initial angle of the first axis.
     */
    public double getInitAxisPosition() {
        return initAngle;
    }

    /**
     * Map a value on the given axis to polar coordinates.
     */
    public abstract PolarPoint map(Double key, Object axis);

    /**
     * Map an axis index to polar coordinates.
     */
    public abstract PolarPoint mapAxis(Integer key, Object axis);
}

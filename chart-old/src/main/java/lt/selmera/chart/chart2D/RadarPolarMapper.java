package lt.selmera.chart.chart2D;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelChangeEvent;

/**
 * Maps angle/value Object pairs to PolarPoints.
 */
public class RadarPolarMapper extends RadarMapper {
    protected double initAngle = 0;

    public RadarPolarMapper(AxisMapper mapper) {
        super(mapper);
        axisCount = 12;
    }

    public AxisMapper getAxisMapper() {
        return axisMapper;
    }

    public int getAxisCount() {
        return axisCount;
    }

    public void setAxisCount(int count) {
        axisCount = count;
    }

    /**
     * Sets the angle offset of the 0-axis.
     */
    public void set0AxisPosition(double angle) {
        initAngle = angle;
    }

    public double get0AxisPosition() {
        return initAngle;
    }

    /**
     * @param o object to map, Double angle
     * @param o2 object for map value
     */
    public PolarPoint map(Object o, Object o2) {
        return map(o, o2, new PolarPoint());
    }

    /**
     * @param o object to map, Double angle
     * @param o2 object for map value
     */
    public PolarPoint map(Object o, Object o2, PolarPoint p) {
        p.b = -((Double) o).doubleValue() - initAngle + Math.PI / 2.0;
        p.a = axisMapper.map(o2) * radius;
        return p;
    }

    /**
     * Maps position for the particular axis.
     *
     * @param i axis index
     * @return mapped point for the axis
     */
    public PolarPoint mapAxis(int i, double value) {
        return new PolarPoint(-Math.PI * 2.0 * (double) i / (double) axisCount + Math.PI / 2.0 - initAngle, value * radius);
    }

    /**
     * @param axis  index of axis
     * @param value object to map
     * @param p     target point
     */
    public PolarPoint mapAxis(int axis, double value, PolarPoint p) {
        p.a = value * radius;
        p.b = -Math.PI * 2.0 * (double) axis / (double) axisCount + Math.PI / 2.0 - initAngle;
        return p;
    }

    public void registerModel(ChartDataModel2D model) {
        if (models.contains(model)) return;
        model.addListener(this);
        models.addElement(model);

    }

    public void unregisterModel(ChartDataModel2D model) {
        if (!models.contains(model)) return;
        models.removeElement(model);
        model.removeListener(this);
    }

    public void modelChanged(ChartDataModelChangeEvent e) {
    }

}

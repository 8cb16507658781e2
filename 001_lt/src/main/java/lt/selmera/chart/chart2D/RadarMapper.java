package lt.selmera.chart.chart2D;

import java.util.Enumeration;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel1D;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.util.ObjectArray;

/**
 * Maps Objects to PolarPoints. Position of 0-angle axis is described by setInitAxisPosition()
 */
public class RadarMapper implements ChartDataModelListener {
    /**
     * relative length for axes in RadarMapper
     */
    protected final double radius = 0.4;
    protected final AxisMapper axisMapper;
    protected ObjectArray models = new ObjectArray();
    protected int axisCount;
    protected double initAngle = 0;

    public RadarMapper(AxisMapper mapper) {
        axisMapper = mapper;
    }

    public AxisMapper getAxisMapper() {
        return axisMapper;
    }

    public int getAxisCount() {
        return axisCount;
    }

    public PolarPoint map(int axis, Object value) {
        return mapAxis(axis, axisMapper.map(value));
    }

    /**
     * @param axis  index of axis
     * @param value object to map
     * @param p     target point
     */

    public PolarPoint map(int axis, Object value, PolarPoint p) {
        return mapAxis(axis, axisMapper.map(value), p);
    }

    /**
     * Creates a point at angle 2*PI*axis/axisCount + initAngle with length value*radius
     *
     * @param axis  axis index
     * @param value mapped value
     */
    public PolarPoint mapAxis(int axis, double value) {
        return new PolarPoint(Math.PI * 2.0 * (double) axis / (double) axisCount + initAngle, value * radius);
    }

    /**
     * @param axis  axis index
     * @param value mapped value
     * @param p     target point
     */
    public PolarPoint mapAxis(int axis, double value, PolarPoint p) {
        p.a = value * radius;
        p.b = Math.PI * 2.0 * (double) axis / (double) axisCount + initAngle;
        return p;
    }

    /**
     * sets the angle offset of the 0-axis
     */
    public void setInitAxisPosition(double angle) {
        initAngle = angle;
    }

    public double getInitAxisPosition() {
        return initAngle;
    }

    public void registerModel(ChartDataModel1D model) {
        if (models.contains(model)) return;
        model.addListener(this);
        models.addElement(model);
        updateAxisCount();
    }

    public void unregisterModel(ChartDataModel1D model) {
        if (!models.contains(model)) return;
        models.removeElement(model);
        model.removeListener(this);
        updateAxisCount();
    }

    public void modelChanged(ChartDataModelChangeEvent e) {
        updateAxisCount();
    }

    private void updateAxisCount() {
        axisCount = 0;
        for (Enumeration e = models.elements(); e.hasMoreElements();) {
            ChartDataModel1D model = (ChartDataModel1D) e.nextElement();
            axisCount = Math.max(axisCount, model.getValueCount());
        }
    }
}

package lt.selmera.chart.mapper;

import java.io.Serializable;

import lt.selmera.util.listener.DefaultListenerList;

/**
 * Basic implementation of the AxisMapper interface.
 */

public abstract class AbstractAxisMapper implements AxisMapper, Serializable{

    private static final long serialVersionUID = 6130967513148086860L;

    /**
     * List of listeners interested in changes to the mapping
     * made by the AxisMapper
     */
    private final DefaultListenerList<AxisMapperListener> mappingListeners =
            new DefaultListenerList<>(new AxisMapperListener[]{});

    /**
     * A range to which the axis is mapped.
     */
    private SimpleAxisMapperRange projectionRange;

    /**
     * Relative space of bar in BarSeries
     * 0-1 value - 0% - 100% between bars
     */
    private float barSpacing;

    /**
     * Relative space of gap between BarSeries
     * 0-1 value - positive space
     * -1-0 value - negative space
     */
    private float seriesSpacing;

    /**
     * The projection range starts as a fresh range object, and both spacings start at the
     * interface defaults, 0.3 and 0.2.
     */
    public AbstractAxisMapper() {
        projectionRange = new SimpleAxisMapperRange();

        barSpacing = DEFAULT_BAR_SPACING;
        seriesSpacing = DEFAULT_SERIES_SPACING;
    }

    /**
     * Add a listener interested in changes made to the mapping by this AxisMapper
     *
     * @param listener - Instance of a AxisMapperListener
     */
    public void addListener(AxisMapperListener listener) {
        // A null listener is ignored, not added.
        if (listener != null) {
            this.mappingListeners.addListener(listener);
        }
    }

    /**
     * Remove the listener interested in changes made to the mapping by this AxisMapper
     *
     * @param listener - Instance of a AxisMapperListener
     */
    public void removeListener(AxisMapperListener listener) {
        // Removing null is ignored, the same way as adding it.
        if (listener != null) {
            this.mappingListeners.removeListener(listener);
        }
    }

    /**
     * Generate a change to the mapping via firing an event to all the listeners
     * of the AxisMapper
     */
    protected void fireMappingChanged() {
        // Each registered listener is called with this mapper as the changed source.
        AxisMapperListener[] lis = this.mappingListeners.getListeners();

        for (AxisMapperListener listener : lis) {
            listener.mappingChanged(this);
        }
    }

    /**
     * Mapping back is not supported by default.
     *
     * @return always null
     */
    public Object mapBack(double x) {
        // Subclasses that can invert their mapping must override this; callers must expect null.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void setProjectionRange(double minimum, double maximum) {
        // This changes the same object that getProjectionRange returns, so anyone holding it sees
        // the new bounds. No mapping change is fired here.
        projectionRange.setRange(minimum, maximum);
    }

    /**
     * {@inheritDoc}
     */
    public AxisMapperRange getProjectionRange() {
        return projectionRange;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBarSpacing(float spacing) {
        // Clamps to 0..1, so 1.5 becomes 1 and -0.2 becomes 0. NaN fails both tests and is stored
        // as given.
        if (spacing > 1)
            spacing = 1;
        if (spacing < 0)
            spacing = 0;
        barSpacing = spacing;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getBarSpacing() {
        return barSpacing;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public float getSeriesSpacing() {
        return seriesSpacing;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSeriesSpacing(float spacing) {
        // Clamps to -1..1, so -1.5 becomes -1; negative values are allowed here, unlike bar
        // spacing.
        if (spacing > 1)
            spacing = 1;
        else if (spacing < -1)
            spacing = -1;
        this.seriesSpacing = spacing;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefaultBarSpacing() {
        // Like the setters, this only assigns and fires no mapping change.
        barSpacing = DEFAULT_BAR_SPACING;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefaultSeriesSpacing() {
        seriesSpacing = DEFAULT_SERIES_SPACING;
    }
}

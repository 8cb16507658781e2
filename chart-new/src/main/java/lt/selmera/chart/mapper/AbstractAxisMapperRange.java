package lt.selmera.chart.mapper;

import java.io.Serializable;

import lt.selmera.util.listener.DefaultListenerList;

/**
 * Abstract implementation of the AxisMapperRange interface.
 */
public abstract class AbstractAxisMapperRange implements AxisMapperRange, Serializable{

	private static final long serialVersionUID = -1332930186589431498L;

	/** List of listeners interested in changes to the AxisMapperRange */
	private final DefaultListenerList<AxisMapperRangeListener> rangeListeners =
			 new DefaultListenerList<AxisMapperRangeListener>(new AxisMapperRangeListener[] { });

	/** flag describing if a adjusting operation is currently underway */
	private boolean isAdjusting;

	/**
	 * {@inheritDoc}
	 */
	public void addListener(AxisMapperRangeListener listener)
		{
		// A null listener is ignored.
		if (listener != null)
			this.rangeListeners.addListener(listener);
		}

	/**
	 * {@inheritDoc}
	 */
	public void removeListener(AxisMapperRangeListener listener)
		{
		if (listener != null)
			this.rangeListeners.removeListener(listener);
		}

	/**
	 * {@inheritDoc}
	 */
	public boolean isAdjusting()
		{
		return this.isAdjusting;
		}

	/**
	 * {@inheritDoc}
	 */
	public void setIsAdjusting(boolean value)
		{
		// The flag is set before the event, so listeners calling isAdjusting() see the new value.
		// The event fires on every call, even when the value does not change.
		this.isAdjusting = value;
		this.fireRangeAdjusting();
		}

	/**
	 * Fire an adjusting event to all listeners.
	 */
	protected void fireRangeAdjusting()
		{
		AxisMapperRangeListener[] lis = this.rangeListeners.getListeners();

		for (AxisMapperRangeListener listener: lis)
			{
			listener.rangeAdjusting(this);
			}
		}

	/**
	 * Fire a rangeShifted event to all listeners.
	 */
	protected void fireRangeShifted()
		{
		// Shifted and changed are separate events; a subclass picks which one matches its update.
		AxisMapperRangeListener[] lis = this.rangeListeners.getListeners();

		for (AxisMapperRangeListener listener: lis)
			{
			listener.rangeShifted(this);
			}
		}

	/**
	 * Fire a rangeChanged event to all listeners.
	 */
	protected void fireRangeChanged()
		{
		AxisMapperRangeListener[] lis = this.rangeListeners.getListeners();

		for (AxisMapperRangeListener listener: lis)
			{
			listener.rangeChanged(this);
			}
		}
	}

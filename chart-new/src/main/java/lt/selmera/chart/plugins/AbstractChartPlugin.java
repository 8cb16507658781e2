package lt.selmera.chart.plugins;

import java.io.Serializable;

import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartPlugin;
import lt.selmera.chart.engine.NullViewContainer;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.engine.ViewListener;
import lt.selmera.chart.view.ViewListenerAdapter;

/**
 * This is a basic ChartPlugin implementation.
 * 
 * It provides a chart reference and handles the activation situations.
 */
public abstract class AbstractChartPlugin<ChartType extends Chart<?>> implements ChartPlugin<ChartType>, Serializable {
	public static int loopGuard = 0;

	private static final long			 serialVersionUID	= 2036864797540734571L;

	private ChartType chart;

	/**
	 * The chart reference is set again on every activation and cleared only after deactivate()
	 * runs, so deactivate() can still reach the chart.
	 */
	private final ViewListener viewActivationListener = new ViewListenerAdapter() {

		private static final long serialVersionUID = 111425881458877625L;

		@Override
		public void viewActivated(View source) {
			chart = (ChartType) source;
			activate();
		}

		@Override
		public void viewDeactivated(View source) {
			if (chart != null) {
				deactivate();
				chart = null;
			}
		}
	};

	/**
	 * The listener is registered first so that later activations are noticed. activate() runs at
	 * once only if the chart already sits in a real container.
	 */
	public void install(ChartType chart) {
		chart.addViewListener(viewActivationListener);
		this.chart = chart;
		if(chart.container() != NullViewContainer.instance) {
			activate();
		}
	}

	/**
	 * deactivate() runs before the reference is cleared, and only when activate() could have run
	 * for the current container.
	 */
	public void uninstall(ChartType chart) {
		chart.removeViewListener(viewActivationListener);
		if(chart.container() != NullViewContainer.instance) {
			deactivate();
		}
		this.chart = null;
	}

	@Deprecated
	protected ChartType chart() {
		return this.chart;
	}

	/**
	 * Returns Chart if the plugin is installed. Otherwise null.
	 * 
	 * @return the chart the plugin is installed into, or null
	 */
	protected ChartType getChart() {
		return this.chart;
	}
	
	public void paint(AbstractGraphics g) {
		// empty method. Override if necessary.
	}
	
	public void adjustChart() {
		// empty method. Override if necessary.
	}

	/**
	 * Activated means installed and placed in a container other than NullViewContainer.
	 */
	public boolean isActivated() {
		if(getChart() != null && chart.container() != NullViewContainer.instance) {
			return true;
		}
		return false;
	}

	/**
	 * This is used to notify that the plugin is installed into a {@link ViewContainer}, activated. 
	 * 
	 * Perform any action, that requires {@link ViewContainer} here.
	 * This may also be invoked when plugin is installed into an {@link Chart} using {@link #install(Chart)}.
	 * 
	 * @see {@link #isActivated()}, {@link #install(Chart)}
	 */
	public abstract void activate();

	/**
	 * This is used to notify that the plugin is uninstalled from the {@link ViewContainer}, deactivated.
	 * 
	 * Perform any action, that requires {@link ViewContainer} here. This may also be invoked when plugin is
	 * uninstalled from an {@link Chart} using {@link #uninstall(Chart)}.
	 * 
	 * @see {@link #isActivated()}, {@link #install(Chart)}, {@link #uninstall(Chart)}
	 */
	public abstract void deactivate();

	/**
	 * Check if a given mouse event has the required extended modifiers down while the excluded ones are up.
	 * 
	 * @param e
	 *            the MouseEvent
	 * @param modifierEx
	 *            extended modifier mask that must be down
	 * @param extraMask
	 *            extended modifier mask that must be up
	 * @return true if the MouseEvent has the right properties down.
	 */
	protected boolean hasMouseEvent(MouseEvent e, int modifierEx, int extraMask) {
		// Bits of modifierEx must be down and bits of extraMask up; all other bits are ignored.
		// For example, with modifierEx 0x40 and extraMask 0x80, modifiers 0x40 match but 0xC0 do
		// not.
		return (e.getModifiersEx() & (modifierEx | extraMask)) == modifierEx;
	}
	
}

package lt.selmera.chart.events;

import java.util.EventListener;

/**
 * Multitouch listener
 */
public interface MultitouchListener extends EventListener {
	//--------------------------------------------------------------------------
	
	/**
	 * Multi-touch began
	 * @param event multitouch event
	 */
	public void multiTouchBegin(MultitouchEvent event);

	/**
	 * Multi-touch change
	 * @param event multitouch event
	 */
	public void multiTouchChange(MultitouchEvent event);

	/**
	 * Multi-touch end
	 * @param event multitouch event
	 */
	public void multiTouchEnd(MultitouchEvent event);
	
}

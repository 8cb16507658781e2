/*
 * Adds to AxisScale a subscale tick count that starts at 10, and its setter accepts any int.
 */
package lt.selmera.chart.mapper;

public abstract class AnalogAxisScale implements AxisScale {

	private static final long serialVersionUID = 7657234975871324103L;

	protected int subscaleTickCount = 10;
	
	public void setSubscaleTickCount(int subscaleTickCount) {
	    this.subscaleTickCount = subscaleTickCount;
	}
	
	public int getSubscaleTickCount() {
	    return subscaleTickCount;
	}

}

package lt.selmera.chart.android.stubs.java.awt;

/**
 * Facade class to simulate behavior of java awt Container class
 */
public class Container extends Component {

	/**
	 * Does not store the component and always returns null.
	 */
	public Component add(Component comp, int index) {
		return null;
	}

	public Component add(Component comp) {
		return add(comp, 0);
	}

}

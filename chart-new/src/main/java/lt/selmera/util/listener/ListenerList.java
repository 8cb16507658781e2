package lt.selmera.util.listener;

/**
 * A list of listeners of one type.
 */
public interface ListenerList<E> {
	void addListener(E listener);

	void removeListener(E listener);

	/**
	 * A copy of the listeners, safe to walk while listeners come and go.
	 */
	E[] getListeners();
}

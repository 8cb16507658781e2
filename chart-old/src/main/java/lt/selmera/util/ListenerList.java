package lt.selmera.util;

/**
 * A list of listeners; getListeners() returns them as an array of the listener type the list
 * was made for.
 */
public interface ListenerList {

    void addListener(Object listener);

    void removeListener(Object listener);

    Object getListeners();
}

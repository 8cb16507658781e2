package lt.selmera.util;

/**
 * A listener list that holds its listeners strongly (for runtimes without weak references).
 */
public class FixedListenerList extends DefaultListenerList {

    public FixedListenerList(Object[] listeners) {
        super(listeners);
    }
}

package lt.selmera.chart;

/**
 * Maps the keys of an axis onto normalized positions 0..1 and names its labels.
 */
public interface AxisMapper {
    double map(Object key);

    /**
     * The normalized position of label index.
     */
    double mapLabel(int index);

    int labelCount();

    String label(int index);

    /**
     * Lets the key widen the mapped range; true when the range changed.
     */
    boolean registerKey(Object key);

    /**
     * Settles the range before labels are measured or drawn.
     */
    void prepare();

    String formatKey(Object key);
}

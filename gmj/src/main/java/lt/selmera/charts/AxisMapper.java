package lt.selmera.charts;

/**
 * Maps the keys of an axis onto pixel offsets 0..pixels and names its labels.
 */
public interface AxisMapper {
    int map(int pixels, Object key);

    /**
     * The pixel offset of label index.
     */
    int mapLabel(int pixels, int label);

    String label(int label);

    String formatKey(Object key);

    /**
     * Lets the key widen the mapped range.
     */
    void registerKey(Object key);

    /**
     * Settles the range before labels are measured or drawn.
     */
    void prepare();

    int labelCount();
}

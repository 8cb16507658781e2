package lt.selmera.chart;

/**
 * Tells which values of a data model changed and how: values
 * firstIndex..lastIndex were inserted, deleted or updated.
 */
public class IndexedDataModelChangeEvent extends ChartDataModelChangeEvent {

    public static final int INSERT = 1;
    public static final int DELETE = 2;
    public static final int UPDATE = 3;

    private final int action;
    private final int firstIndex;
    private final int lastIndex;

    public IndexedDataModelChangeEvent(Object model, int action, int firstIndex, int lastIndex) {
        super(model);
        this.action = action;
        this.firstIndex = firstIndex;
        this.lastIndex = lastIndex;
    }

    public int getAction() {
        return action;
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    public int getLastIndex() {
        return lastIndex;
    }
}

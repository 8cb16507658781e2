package lt.selmera.chart.models;

/**
 * The column id. It shows which type of value will be returned.
 *
 *
 */
public enum DataColumnType {
    KEY, VALUE, EXTENT, EXTRA, EXTRA2, EXTRA3, BAR_WIDTH, LABEL, PIE_EXPLODE, PIE_HEIGHT, NUMBER_FORMAT, STYLE, DATE_FORMAT, HINT, GROUP_NAME, LABEL_IMAGE;

    /**
     * Cached once because values() returns a fresh copy on each call. An index outside 0..15
     * throws.
     */
    private static DataColumnType[] values;
    static {
        values = DataColumnType.values();
    }

    public static DataColumnType getByIndex(int index) {
        return values[index];
    }
}

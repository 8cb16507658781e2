package lt.selmera.chart.chart2D.axis.layouters;

/**
 * How one level of multi-level axis labels is laid out; the value is a bit set (RAISE = 1,
 * CENTER = 2, FLOATING = 4).
 */
public enum MultiLevelLabel {
	NULL(0), RAISE(1), RAISE_AND_CENTER_FIXED_ON_RIGHT_RANGE(1 | 2), RAISE_AND_CENTER_FLOATING_ON_RIGHT_RANGE(1 | 2 | 4);

	private final int value;

	private MultiLevelLabel(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}

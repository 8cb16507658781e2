package lt.selmera.chart.chart2D.series;

/**
 * Where the slice labels of a pie go; getLayouter gives a new layouter of the kind.
 */
public enum PieLabelsLayouters {
	LABELS_INSIDE, LABELS_OUTSIDE, LABELS_OUTSIDE_WITH_ELBOW, LABELS_OUTSIDE_WITH_LINE;

	public AbstractPieLabelsLayouter getLayouter() {
		switch (this) {
		case LABELS_OUTSIDE:
			return new PieLabelsOutsideLayouter();
		case LABELS_OUTSIDE_WITH_ELBOW:
			return new PieLabelsOutsideWithElbowLayouter();
		case LABELS_OUTSIDE_WITH_LINE:
			return new PieLabelsOutsideWithLineLayouter();
		default:
			return new PieLabelsInsideLayouter();
		}
	}
}

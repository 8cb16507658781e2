/*
 * Maps each label placement choice to a new layouter object, built afresh on every getLayouter
 * call.
 */
package lt.selmera.chart.chart3D.series;

/**
 * Where the slice labels of a 3D pie go.
 */
public enum Pie3DLabelsLayouters {
	LABELS_INSIDE, LABELS_OUTSIDE, LABELS_OUTSIDE_WITH_ELBOW, LABELS_OUTSIDE_WITH_LINE, LABELS_AUTO;

	public AbstractPie3DLabelsLayouter getLayouter() {
		switch (this) {
		case LABELS_OUTSIDE:
			return new Pie3DLabelsOutsideLayouter();
		case LABELS_OUTSIDE_WITH_ELBOW:
			return new Pie3DLabelsOutsideWithElbowLayouter();
		case LABELS_OUTSIDE_WITH_LINE:
			return new Pie3DLabelsOutsideWithLineLayouter();
		case LABELS_AUTO:
			return new Pie3DLabelsAutoLayouter(new Pie3DLabelsOutsideLayouter());
		// LABELS_INSIDE has no case of its own and comes here, as would any constant added later
		// without a case.
		default:
			return new Pie3DLabelsInsideLayouter();
		}
	}
}

package lt.selmera.chart.engine;

import java.util.Locale;

/**
 * A view that projects chart objects through a projector; it is the parent entity of its series.
 */
public interface Chart<GeneralProjector extends Projector> extends View, ChartEntity {

	GeneralProjector projector();

	LegendEntry[] createLegendEntries();

	Locale getLocale();

	boolean isDraftMode();

	/**
	 * Draft mode draws faster and plainer, while a range is being dragged.
	 */
	void setDraftMode(boolean draftMode);
}

package lt.selmera.chart;

import java.util.Locale;

import lt.selmera.chart.legend.Legend;

/**
 * A chart: a view with a projector that its objects draw through.
 */
public interface Chart extends View, ChartEntity {

    Projector projector();

    boolean isDraftMode();

    void setDraftMode(boolean draftMode);

    Locale getLocale();

    Legend.Entry[] createLegendEntries();
}

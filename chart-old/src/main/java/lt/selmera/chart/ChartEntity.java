package lt.selmera.chart;

import java.util.Properties;

/**
 * Something on a chart that can be found under the mouse or listed in an image map:
 * a chart, a series, one element of a series, a legend entry.
 */
public interface ChartEntity {

    ChartEntity getParentEntity();

    String getDescription();

    String getShortDescription();

    /** Puts the entity's properties (name, values...) into the given sheet. */
    void fillEntitySheet(Properties sheet);
}

/*
 * Receives change notices from a stylesheet, either for the whole sheet or for one key.
 */
package lt.selmera.chart;

import java.util.EventListener;

public interface StylesheetListener extends EventListener {

    void stylesheetChanged(Stylesheet source);

    void stylesheetKeyChanged(Stylesheet source, Stylesheet.Key key);
}

package lt.selmera.chart;

/**
 * A stylesheet listener for subclasses to override what they need. A change of one key is a
 * change of the stylesheet: it reaches stylesheetChanged, which does nothing here.
 */
public class StylesheetListenerAdapter implements StylesheetListener {

    public void stylesheetChanged(Stylesheet source) {
    }

    public void stylesheetKeyChanged(Stylesheet source, Stylesheet.Key key) {
        stylesheetChanged(source);
    }
}

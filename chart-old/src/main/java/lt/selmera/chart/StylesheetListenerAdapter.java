package lt.selmera.chart;

/** A stylesheet listener that does nothing; subclasses override what they need. */
public class StylesheetListenerAdapter implements StylesheetListener {

    public void stylesheetChanged(Stylesheet source) {
    }

    public void stylesheetKeyChanged(Stylesheet source, Stylesheet.Key key) {
    }
}

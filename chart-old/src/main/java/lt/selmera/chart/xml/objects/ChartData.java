/*
 * Holds the data part of a chart: category names, series, optional labels, spacing, separator and
 * marker settings, a date format and plugins. The category and series vectors are created only on
 * the first add, so their getters return null until then, while the count methods return 0.
 * getSeriesObject returns the series added last.
 */
package lt.selmera.chart.xml.objects;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

public class ChartData {

    private Vector categories = null;
    private Vector<Series> series = null;
    private Labels labels = null;
    private Spacing spacing = null;
    private Separator separator = null;
    private Marker markerselector = null;
    /**
     * The default date pattern is "yyyy.MM.dd HH:mm:ss". getDateFormat hands out this same
     * instance.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    private Plugins plugins = new Plugins();


    //////////////////////////////////////////
    /////////////// CATEGORIES ///////////////
    //////////////////////////////////////////
    public void addCategory(String categoryString) {
        // Creating the vector here is what makes getCategories return null before the first add.
        if (categories == null) {
            categories = new Vector();
        }
        categories.add(categoryString);
    }


    public Vector getCategories() {
        return categories;
    }


    /**
     * Any exception, whether from a null vector or a bad index, gives null. For example, with 3
     * categories, index 3 returns null.
     */
    public String getCategory(int index) {
        try {
            return (String) categories.elementAt(index);
        } catch (Exception e) {
            return null;
        }
    }


    public int getCategoryCount() {
        if (categories != null) {
            return categories.size();
        }
        return 0;
    }


    //////////////////////////////////////////
    /////////////// SERIES ///////////////////
    //////////////////////////////////////////
    public void addSeries(Series s) {
        if (series == null) {
            series = new Vector();
        }
        series.add(s);
    }


    /**
     * Returns null until addSeries has been called.
     */
    public Vector getSeries() {
        return series;
    }


    /**
     * There is no guard here: a null vector throws NullPointerException and a bad index throws
     * ArrayIndexOutOfBoundsException.
     */
    public Series getSeries(int index) {
        return series.elementAt(index);
    }


    /**
     * With no series added, the vector is null and the exception caught here makes the count 0.
     */
    public int getSeriesCount() {
        try {
            return series.size();
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Returns the last element, or null when no series has been added, because the null vector
     * throws and is caught.
     */
    public Series getSeriesObject() {
        try {
            return series.elementAt(series.size() - 1);
        } catch (Exception e) {
            return null;
        }
    }


    public void setLabels(Labels labels) {
        this.labels = labels;
    }


    public Labels getLabels() {
        return labels;
    }


    public void setSpacing(Spacing spacing) {
        this.spacing = spacing;
    }

    public Spacing getSpacing() {
        return spacing;
    }


    public void setSeparator(Separator separator) {
        this.separator = separator;
    }

    public Separator getSeparator() {
        return separator;
    }


    public void setMarkerselector(Marker markerselector) {
        this.markerselector = markerselector;
    }

    public Marker getMarkerselector() {
        return markerselector;
    }


    public DateFormat getDateFormat() {
        return dateFormat;
    }

    /**
     * Builds a new SimpleDateFormat from the pattern. An invalid pattern throws
     * IllegalArgumentException, and the old format is kept.
     */
    public void setDateFormat(String dateFormat) {
        this.dateFormat = new SimpleDateFormat(dateFormat);
    }


    public Plugins getPlugins() {
        return plugins;
    }


    public void setPlugins(Plugins plugins) {
        this.plugins = plugins;
    }
}

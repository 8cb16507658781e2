/*
 * Turns a JSF series tag into a Series chart object. On attachment, setParent copies the name,
 * type and three axis attributes from the attribute map into fields. It then copies them into a
 * freshly created Series, skipping any that are null. The show-null-values flag is the exception:
 * it is never read from the attributes, so only a value given through setShownullvalues beforehand
 * reaches the Series.
 */
package lt.selmera.chart.xml.jsf;

import javax.faces.component.UIComponent;

import lt.selmera.chart.xml.objects.Series;
import lt.selmera.util.ParseUtil;

public class SeriesComponent extends AbstractChartComponent {

    public static final String COMPONENT_TYPE = "lt.selmera.chart.Series";

    private String name = null ;
    private String type = null ;
    private String xaxis = null ;
    private String yaxis = null ;
    private String zaxis = null ;

    /**
     * Null until setParent runs, and each attachment replaces it with a new Series.
     */
    private Series seriesObject = null ;
    private String showNullValues = null ;

    public SeriesComponent() {
        super() ;
        setRendererType(null);
    }

    public Object getDescription() {
        return "hardcoded SeriesComponent description";
    }

    /**
     * Five fields are reset from the attribute map, null included, so earlier setter calls for
     * them have no effect on the built Series.
     */
    public void setParent(UIComponent parent) {
        super.setParent(parent);
        setName((String)getAttributes().get("name"));
        setType((String)getAttributes().get("type"));
        setXaxis((String) getAttributes().get("xaxis"));
        setYaxis((String) getAttributes().get("yaxis"));
        setZaxis((String) getAttributes().get("zaxis"));


        setSeriesObject(new Series()) ;
        if (name != null)
            seriesObject.setName(name);
        if (type != null)
            seriesObject.setType(type) ;
        if (xaxis != null)
            seriesObject.setXaxis(xaxis);
        if (yaxis != null)
            seriesObject.setYaxis(yaxis);
        if (zaxis != null)
            seriesObject.setZaxis(zaxis);


        // Parsed with ParseUtil.parseBoolean only when a string was supplied; otherwise the Series
        // keeps its own default.
        if (showNullValues != null)
            seriesObject.setShowNullValues(ParseUtil.parseBoolean(showNullValues));
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setSeriesObject(Series seriesObject) {
        this.seriesObject = seriesObject;
    }

    public Series getSeriesObject() {
        return seriesObject;
    }

    /**
     * The accessors use this casing for the field showNullValues.
     */
    public String getShownullvalues() {
        return showNullValues;
    }

    public void setShownullvalues(String showNullValues) {
        this.showNullValues = showNullValues;
    }

    public String getYaxis() {
        return yaxis;
    }

    public void setYaxis(String yaxis) {
        this.yaxis = yaxis;
    }

    public String getXaxis() {
        return xaxis;
    }

    public void setXaxis(String xaxis) {
        this.xaxis = xaxis;
    }

    public String getZaxis() {
        return zaxis;
    }

    public void setZaxis(String zaxis) {
        this.zaxis = zaxis;
    }
}

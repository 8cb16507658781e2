/*
 * Creates a Spacing chart object from the barspacing and seriesspacing attributes of a JSF tag.
 * setParent loads both attributes into fields, builds a new Spacing and sets each gap as a double
 * when its attribute is present. getSpacing returns null before setParent has run.
 */
package lt.selmera.chart.xml.jsf;

import javax.faces.component.UIComponent;

import lt.selmera.chart.xml.objects.Spacing;
import lt.selmera.util.ParseUtil;

public class SpacingComponent extends AbstractChartComponent {

    public static final String COMPONENT_TYPE = "lt.selmera.chart.Spacing";


    /**
     * element attributes
     */
    private String seriesspacing = null;
    private String barspacing = null;
    private Spacing spacing = null;

    public SpacingComponent() {
        super();
        setRendererType(null);
    }

    public Object getDescription() {
        return "hardcoded SpacingComponent description";
    }

    /**
     * Both fields are overwritten from the attribute map, so values set earlier through the
     * setters are discarded.
     */
    public void setParent(UIComponent parent) {
        super.setParent(parent);
        setSeriesspacing((String) getAttributes().get("seriesspacing"));
        setBarspacing((String) getAttributes().get("barspacing"));

        setSpacing(new Spacing());

        if (barspacing != null) {
            // Parsed with ParseUtil.parseDouble, so text such as "0.25" becomes 0.25; an absent
            // attribute leaves the Spacing default.
            spacing.setBarspacing(ParseUtil.parseDouble(barspacing));
        }
        if (seriesspacing != null) {
            spacing.setSeriesspacing(ParseUtil.parseDouble(seriesspacing));
        }

    }

    public void setSpacing(Spacing spacing) {
        this.spacing = spacing;
    }

    public Spacing getSpacing() {
        return spacing;
    }

    public void setBarspacing(String barspacing) {
        this.barspacing = barspacing;
    }

    public String getBarspacing() {
        return barspacing;
    }

    public void setSeriesspacing(String seriesspacing) {
        this.seriesspacing = seriesspacing;
    }

    public String getSeriesspacing() {
        return seriesspacing;
    }
}

/*
 * Turns the tag attributes of an axis label into an Axislabel object. Only attributes that are set
 * are copied. Size and rotateangle are parsed as integers, the rest are kept as strings.
 */
package lt.selmera.chart.xml.jsf;

import lt.selmera.chart.xml.objects.Axislabel;
import lt.selmera.util.ParseUtil;

/**
 * The label settings of the axis component it is nested in.
 */
public class AxisLabelComponent extends AbstractChartComponent {

    public static final String COMPONENT_TYPE = "lt.selmera.chart.AxisLabel";

    public AxisLabelComponent() {
        setRendererType(null);
    }

    public Object getDescription() {
        return "AxisLabelComponent";
    }

    /**
     * @return an axis label holding the attributes of this component
     */
    public Axislabel getAxisLabel() {
        // Any attribute that is not set leaves the label's own default untouched.
        Axislabel label = new Axislabel();
        String value;
        if ((value = attribute("font")) != null)
            label.setFont(value);
        if ((value = attribute("color")) != null)
            label.setColor(value);
        if ((value = attribute("size")) != null)
            label.setSize(ParseUtil.parseInteger(value));
        if ((value = attribute("style")) != null)
            label.setStyle(value);
        if ((value = attribute("rotateangle")) != null)
            label.setRotateangle(ParseUtil.parseInteger(value));
        return label;
    }

    /**
     * Returns the attribute as a string, or null when it is absent.
     */
    private String attribute(String name) {
        Object value = getAttributes().get(name);
        return value == null ? null : value.toString();
    }
}

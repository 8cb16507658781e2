/*
 * Turns the tag attributes of an axis title into an Axistitle object. Text, font, color, style,
 * alignment and position are copied as strings, and size is parsed as an integer.
 */
package lt.selmera.chart.xml.jsf;

import lt.selmera.chart.xml.objects.Axistitle;
import lt.selmera.util.ParseUtil;

/**
 * The title of the axis component it is nested in.
 */
public class AxisTitleComponent extends AbstractChartComponent {

    public static final String COMPONENT_TYPE = "lt.selmera.chart.AxisTitle";

    public AxisTitleComponent() {
        setRendererType(null);
    }

    public Object getDescription() {
        return "AxisTitleComponent";
    }

    /**
     * @return an axis title holding the attributes of this component
     */
    public Axistitle getAxisTitle() {
        // Any attribute that is not set leaves the title's own default untouched, so an empty tag
        // gives a plain new Axistitle.
        Axistitle title = new Axistitle();
        String value;
        if ((value = attribute("title")) != null)
            title.setTitle(value);
        if ((value = attribute("font")) != null)
            title.setFont(value);
        if ((value = attribute("color")) != null)
            title.setColor(value);
        if ((value = attribute("size")) != null)
            title.setSize(ParseUtil.parseInteger(value));
        if ((value = attribute("style")) != null)
            title.setStyle(value);
        if ((value = attribute("halign")) != null)
            title.setHalign(value);
        if ((value = attribute("valign")) != null)
            title.setValign(value);
        if ((value = attribute("position")) != null)
            title.setPosition(value);
        return title;
    }

    /**
     * Returns the attribute as a string, or null when it is absent.
     */
    private String attribute(String name) {
        Object value = getAttributes().get(name);
        return value == null ? null : value.toString();
    }
}

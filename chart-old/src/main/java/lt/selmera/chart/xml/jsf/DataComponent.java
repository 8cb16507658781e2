/*
 * Turns the attributes of a data-point component into a Data object. getDataObject copies the
 * component value, then each attribute key found through the attribute helper, and leaves fields
 * of Data whose key is absent at their defaults.
 */
package lt.selmera.chart.xml.jsf;

import lt.selmera.chart.xml.objects.Data;

/**
 * One data point of a series. Each attribute of its tag is optional.
 */
public class DataComponent extends AbstractChartComponent {

    /**
     * The same string DataTag.getComponentType returns.
     */
    public static final String COMPONENT_TYPE = "lt.selmera.chart.Data";

    public DataComponent() {
        // A null renderer type leaves rendering to the component itself.
        setRendererType(null);
    }

    public Object getDescription() {
        return "DataComponent";
    }

    /**
     * @return a data object holding the attributes of this component
     */
    public Data getDataObject() {
        Data data = new Data();
        String value;
        // The value comes from getValue and not from the attribute map; like the attributes, it is
        // stored as text through toString.
        if (getValue() != null)
            data.setValue(getValue().toString());
        if ((value = attribute("x")) != null)
            data.setX(value);
        if ((value = attribute("y")) != null)
            data.setY(value);
        if ((value = attribute("z")) != null)
            data.setZ(value);
        if ((value = attribute("volume")) != null)
            data.setVolume(value);
        if ((value = attribute("eventstart")) != null)
            data.setEventstart(value);
        if ((value = attribute("eventend")) != null)
            data.setEventend(value);
        if ((value = attribute("opendata")) != null)
            data.setOpendata(value);
        if ((value = attribute("closedata")) != null)
            data.setClosedata(value);
        if ((value = attribute("mindata")) != null)
            data.setMindata(value);
        if ((value = attribute("maxdata")) != null)
            data.setMaxdata(value);
        if ((value = attribute("date")) != null)
            data.setDate(value);
        // The key "poserr" goes to setPosErr and "negerr" to setNegErr. Each key must match the
        // name DataTag.setProperties writes.
        if ((value = attribute("poserr")) != null)
            data.setPosErr(value);
        if ((value = attribute("negerr")) != null)
            data.setNegErr(value);
        if ((value = attribute("file")) != null)
            data.setFile(value);
        return data;
    }

    private String attribute(String name) {
        // An absent key gives null, so the caller skips that setter; any other value becomes a
        // String.
        Object value = getAttributes().get(name);
        return value == null ? null : value.toString();
    }
}

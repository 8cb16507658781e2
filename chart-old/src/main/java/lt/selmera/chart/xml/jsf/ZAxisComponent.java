/*
 * Builds an Axis named "zaxis" from seven string attributes of its tag. When the component is
 * attached to a parent, setParent copies the attributes into fields, and buildAxis makes a fresh
 * Axis from those that are set. saveState stores the fields but not the Axis, and restoreState
 * rebuilds the Axis from them, so getAxis returns a built axis after either step. Only base and
 * griddepth are parsed to numbers, and only while building.
 */
package lt.selmera.chart.xml.jsf;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import lt.selmera.chart.xml.objects.Axis;
import lt.selmera.util.ParseUtil;

/**
 * Z-axis counterpart of the y-axis component. It reads only range, color, tickcolor, numberformat,
 * base, griddepth and type.
 */
public class ZAxisComponent extends AbstractChartComponent {
    public static final String COMPONENT_TYPE = "lt.selmera.chart.ZAxis";


    public ZAxisComponent() {
        super();
        // A null renderer type leaves rendering to the component itself.
        setRendererType(null);
    }


    public Object getDescription() {
        return "hardcoded ZAxisComponent description";
    }


    /**
     * The superclass state is saved at index 0, followed by the attribute fields. The axis is
     * rebuilt from those fields on restore.
     */
    public Object saveState(FacesContext context) {
        // A new attribute field needs a slot here and the matching read in restoreState at the
        // same index, or the restored fields shift.
        Object[] state = new Object[8];
        state[0] = super.saveState(context);
        state[1] = range;
        state[2] = color;
        state[3] = tickcolor;
        state[4] = numberformat;
        state[5] = base;
        state[6] = griddepth;
        state[7] = type;
        return state;
    }


    /**
     * Expects the Object[] layout that saveState produces, with the superclass state at index 0.
     */
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        range = (String) values[1];
        color = (String) values[2];
        tickcolor = (String) values[3];
        numberformat = (String) values[4];
        base = (String) values[5];
        griddepth = (String) values[6];
        type = (String) values[7];
        // Rebuilding here is what gives getAxis a value after restore, since the axis field is not
        // part of the saved state.
        buildAxis();
    }


    public void setParent(UIComponent parent) {
        // Each call builds a new Axis named "zaxis", replacing any Axis set before.
        super.setParent(parent);

        // The casts need String attribute values; a value of any other type throws
        // ClassCastException.
        setRange((String) getAttributes().get("range"));
        setColor((String) getAttributes().get("color"));
        setTickcolor((String) getAttributes().get("tickcolor"));
        setNumberformat((String) getAttributes().get("numberformat"));
        setBase((String) getAttributes().get("base"));
        setGriddepth((String) getAttributes().get("griddepth"));
        setType((String) getAttributes().get("type"));


        // create zaxis object here
        buildAxis();
    }

    private void buildAxis() {
        // A new Axis is made on each call, so an earlier Axis, and any change made to it through
        // getAxis, is discarded.
        setAxis(new Axis("zaxis"));
        // Attributes that are absent leave the Axis defaults in place.
        if (range != null) axis.setRange(range);
        if (color != null) axis.setColor(color);
        if (tickcolor != null) axis.setTickcolor(tickcolor);
        if (numberformat != null) axis.setNumberformat(numberformat);
        // Only base and griddepth are converted, to a double and an integer through ParseUtil; the
        // other five attributes pass to Axis as text.
        if (base != null) axis.setBase(ParseUtil.parseDouble(base));
        if (griddepth != null) axis.setGriddepth(ParseUtil.parseInteger(griddepth));
        if (type != null) axis.setType(type);
    }

    // attributes
    private String range = null;
    private String color = null;
    private String tickcolor = null;
    private String numberformat = null;
    private String base = null;
    private String griddepth = null;
    private Axis axis = null;
    private String type = null;


    public void setRange(String range) {
        this.range = range;
    }

    public String getRange() {
        return range;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public void setTickcolor(String tickcolor) {
        this.tickcolor = tickcolor;
    }

    public String getTickcolor() {
        return tickcolor;
    }

    public void setNumberformat(String numberformat) {
        this.numberformat = numberformat;
    }

    public String getNumberformat() {
        return numberformat;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public String getBase() {
        return base;
    }

    void setGriddepth(String griddepth) {
        this.griddepth = griddepth;
    }

    String getGriddepth() {
        return griddepth;
    }

    /**
     * A value set here lasts only until the next setParent or restoreState, which replaces it with
     * an Axis built from the fields.
     */
    public void setAxis(Axis axis) {
        this.axis = axis;
    }

    public Axis getAxis() {
        return axis;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

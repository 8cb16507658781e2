/*
 * Builds a y-axis model for a chart from the string attributes of a JSF component. When the
 * component is attached to a parent, setParent copies each attribute from the attribute map into a
 * String field, then creates a new Axis named "yaxis" and passes on only the attributes that were
 * present. Base, grid depth, visibility and arrow are parsed into numbers or booleans with
 * ParseUtil. Axis itself converts the type, position, color and range text. Attributes are read
 * only at that moment, so values set later reach the Axis only if setParent runs again.
 */
package lt.selmera.chart.xml.jsf;

import javax.faces.component.UIComponent;

import lt.selmera.chart.xml.objects.Axis;
import lt.selmera.util.ParseUtil;

public class YAxisComponent extends AbstractChartComponent {
    public static final String COMPONENT_TYPE = "lt.selmera.chart.YAxis";


    public YAxisComponent() {
        super();
        // A null renderer type tells JSF that this component renders itself instead of handing off
        // to a separate Renderer.
        setRendererType(null);
    }


    public Object getDescription() {
        return "hardcoded YAxisComponent description";
    }


    /**
     * The parent is set through super first, and then the attributes are read. Each call refills
     * every field and replaces the Axis with a new one, so changes made to an earlier Axis are
     * lost.
     */
    public void setParent(UIComponent parent) {
        super.setParent(parent);
        // Each cast assumes the attribute value is a String, and any other type throws
        // ClassCastException. A missing key gives null, and the checks below skip nulls.
        setRange((String) getAttributes().get("range"));
        setViewrange((String) getAttributes().get("viewrange"));
        setColor((String) getAttributes().get("color"));
        setTickcolor((String) getAttributes().get("tickcolor"));
        setNumberformat((String) getAttributes().get("numberformat"));
        setBase((String) getAttributes().get("base"));
        setGriddepth((String) getAttributes().get("griddepth"));
        setVisible((String) getAttributes().get("visible"));
        // The attribute key here is "arrow", not the field name drawAxisArrow.
        setDrawAxisArrow((String) getAttributes().get("arrow"));
        setType((String) getAttributes().get("type"));
        setName((String) getAttributes().get("name"));
        setPosition((String) getAttributes().get("position"));
        setStacked((String) getAttributes().get("stacked"));

        // create yaxis object here
        setAxis(new Axis("yaxis"));
        // A null field means the attribute was not given, so the Axis keeps its own default for
        // it, for example the range 0 to 10, the math type and the left position.
        if (range != null) axis.setRange(range);
        if (viewrange != null) axis.setViewRange(viewrange);
        if (color != null) axis.setColor(color);
        if (tickcolor != null) axis.setTickcolor(tickcolor);
        if (numberformat != null) axis.setNumberformat(numberformat);
        // The Axis setters for these four take a double, an int and booleans, so the text is
        // parsed here rather than passed through.
        if (base != null) axis.setBase(ParseUtil.parseDouble(base));
        if (griddepth != null) axis.setGriddepth(ParseUtil.parseInteger(griddepth));
        if (visible != null) axis.setVisible(ParseUtil.parseBoolean(visible));
        if (drawAxisArrow != null) axis.setDrawAxisArrow(ParseUtil.parseBoolean(drawAxisArrow));
        if (type != null) axis.setType(type);
        if (name != null) axis.setName(name);
        if (position != null) axis.setPosition(position);
        if (stacked != null) axis.setStacked(stacked);
    }

    // attributes
    private String range = null;
    /**
     * Like range above, each of these fields holds the raw attribute text, or null when the
     * attribute is absent.
     */
    private String viewrange = null;
    private String color = null;
    private String tickcolor = null;
    private String numberformat = null;
    private String base = null;
    private String griddepth = null;
    private String visible = null;
    /**
     * Holds the Axis built by setParent. It is null until then and is read through getAxis.
     */
    private Axis axis = null;
    private String drawAxisArrow = null;
    private String type = null;
    private String name = null;
    private String position = null;
    private String stacked = null;


    public void setRange(String range) {
        this.range = range;
    }

    public String getRange() {
        return range;
    }

    public void setViewrange(String viewrange) {
        this.viewrange = viewrange;
    }

    public String getViewrange() {
        return viewrange;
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

    /**
     * The grid depth accessors have package access, so only code in this package can call them.
     */
    void setGriddepth(String griddepth) {
        this.griddepth = griddepth;
    }

    String getGriddepth() {
        return griddepth;
    }

    public void setAxis(Axis axis) {
        this.axis = axis;
    }

    public Axis getAxis() {
        return axis;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getVisible() {
        return visible;
    }

    /**
     * Returns the raw attribute text rather than a boolean. The parsed value is held in the Axis.
     */
    public String isDrawAxisArrow() {
        return drawAxisArrow;
    }

    public void setDrawAxisArrow(String drawAxisArrow) {
        this.drawAxisArrow = drawAxisArrow;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getStacked() {
        return stacked;
    }

    public void setStacked(String stacked) {
        this.stacked = stacked;
    }

}

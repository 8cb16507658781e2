package lt.selmera.chart.xml.jsf;

import javax.faces.component.UIComponent;

import lt.selmera.chart.xml.objects.Axis;
import lt.selmera.util.ParseUtil;

/**
 * The server side data object for a basic axis.
 */
public class XAxisComponent extends AbstractChartComponent {

    /**
     * Will be automatically called by the JSF framework.
     */
    public XAxisComponent() {
        // With no renderer type, JSF looks up no renderer for this component.
        setRendererType(null);
    }

    /**
     * {@inheritDoc}
     */
    public Object getDescription() {
        return "hardcoded XAxisComponent description";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParent(UIComponent parent) {
        // The axis is built only here, so getAxis returns null until the component has a parent. A
        // second setParent call builds a fresh Axis and drops the earlier one.
        super.setParent(parent);
        // Attribute values are read as strings and a missing attribute yields null. Only non-null
        // values are copied below, so the Axis keeps its own defaults for the rest.
        setRange((String) getAttributes().get("range"));
        setViewrange((String) getAttributes().get("viewrange"));
        setColor((String) getAttributes().get("color"));
        setTickcolor((String) getAttributes().get("tickcolor"));
        setNumberformat((String) getAttributes().get("numberformat"));
        setBase((String) getAttributes().get("base"));
        setGriddepth((String) getAttributes().get("griddepth"));
        setVisible((String) getAttributes().get("visible"));
        // The tag attribute is named "arrow", not "drawAxisArrow".
        setDrawAxisArrow((String) getAttributes().get("arrow"));
        setType((String) getAttributes().get("type"));
        setName((String) getAttributes().get("name"));
        setPosition((String) getAttributes().get("position"));
        setStacked((String) getAttributes().get("stacked"));
        // create new axis
        setAxis(new Axis("xaxis"));
        // assign if necessary
        if (range != null) {
            axis.setRange(range);
        }
        if (viewrange != null) {
            axis.setViewRange(viewrange);
        }
        if (color != null) {
            axis.setColor(color);
        }
        if (tickcolor != null) {
            axis.setTickcolor(tickcolor);
        }
        if (numberformat != null) {
            axis.setNumberformat(numberformat);
        }
        if (base != null) {
            // base is parsed as a double, griddepth as an integer, and visible and arrow as
            // booleans through ParseUtil. All other values reach the axis as raw strings.
            axis.setBase(ParseUtil.parseDouble(base));
        }
        if (griddepth != null) {
            axis.setGriddepth(ParseUtil.parseInteger(griddepth));
        }
        if (visible != null) {
            axis.setVisible(ParseUtil.parseBoolean(visible));
        }
        if (drawAxisArrow != null) {
            axis.setDrawAxisArrow(ParseUtil.parseBoolean(drawAxisArrow));
        }
        if (type != null) {
            axis.setType(type);
        }
        if (name != null) {
            axis.setName(name);
        }
        if (position != null) {
            axis.setPosition(position);
        }
        if (stacked != null) {
            axis.setStacked(stacked);
        }
    }

    /**
     * @param range
     *            the range to set
     */
    public void setRange(String range) {
        this.range = range;
    }

    /**
     * @return the range
     */
    public String getRange() {
        return range;
    }

    /**
     * @param viewrange
     *            the viewrange to set
     */
    public void setViewrange(String viewrange) {
        this.viewrange = viewrange;
    }

    /**
     * @return the viewrange
     */
    public String getViewrange() {
        return viewrange;
    }

    /**
     * @param color
     *            the color to set
     */
    public void setColor(String color) {
        this.color = color;
    }

    /**
     * @return the color
     */
    public String getColor() {
        return color;
    }

    /**
     * @param tickcolor
     *            the tickcolor to set
     */
    public void setTickcolor(String tickcolor) {
        this.tickcolor = tickcolor;
    }

    /**
     * @return the tickcolor
     */
    public String getTickcolor() {
        return tickcolor;
    }

    /**
     * @param numberformat
     *            the numberformat to set
     */
    public void setNumberformat(String numberformat) {
        this.numberformat = numberformat;
    }

    /**
     * @return the numberformat
     */
    public String getNumberformat() {
        return numberformat;
    }

    /**
     * @param base
     *            the base to set
     */
    public void setBase(String base) {
        this.base = base;
    }

    /**
     * @return the base
     */
    public String getBase() {
        return base;
    }

    /**
     * @param griddepth
     *            the griddepth to set
     */
    void setGriddepth(String griddepth) {
        this.griddepth = griddepth;
    }

    /**
     * @return the griddepth
     */
    String getGriddepth() {
        return griddepth;
    }

    /**
     * @param axis
     *            the axis to set
     */
    public void setAxis(Axis axis) {
        this.axis = axis;
    }

    /**
     * @return the axis
     */
    public Axis getAxis() {
        return axis;
    }

    /**
     * @param visible
     *            the visible to set
     */
    public void setVisible(String visible) {
        this.visible = visible;
    }

    /**
     * @return the visible
     */
    public String getVisible() {
        return visible;
    }

    /**
     * the drawAxisArrow flag
     *
     * @return the drawAxisArrow
     */
    public String isDrawAxisArrow() {
        return drawAxisArrow;
    }

    /**
     * @param drawAxisArrow
     *            the drawAxisArrow to set
     */
    public void setDrawAxisArrow(String drawAxisArrow) {
        this.drawAxisArrow = drawAxisArrow;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the position
     */
    public String getPosition() {
        return position;
    }

    /**
     * @param position
     *            the position to set
     */
    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * @return the stacked
     */
    public String getStacked() {
        return stacked;
    }

    /**
     * @param stacked
     *            the stacked to set
     */
    public void setStacked(String stacked) {
        this.stacked = stacked;
    }

    /** the range */
    private String range = null;

    /** the viewrange */
    private String viewrange = null;

    /** the color value */
    private String color = null;

    /** the tickcolor value */
    private String tickcolor = null;

    /** the numberformat */
    private String numberformat = null;

    /** the base */
    private String base = null;

    /** the visible flag */
    private String visible = null;

    /** The griddepth configuration */
    private String griddepth = null;

    /**
     * Flag that marks if a small arrow is used as axis marker.
     */
    private String drawAxisArrow = null;

    /**
     * The axis type.
     */
    private String type = null;

    /**
     * The name value.
     */
    private String name = null;

    /**
     * The position, where the axis is shown.
     */
    private String position = null;

    /**
     * Flag that switch stacked mode on/off.
     */
    private String stacked = null;

    /**
     * The basic axis object.
     */
    private Axis axis = null;

    /**
     * The type identification of this control.
     */
    public static final String COMPONENT_TYPE = "lt.selmera.chart.XAxis";
}

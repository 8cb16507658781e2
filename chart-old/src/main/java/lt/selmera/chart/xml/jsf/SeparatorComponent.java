/*
 * Builds a Separator chart object from the tag attributes of a JSF component. When the component
 * is attached to a parent, setParent reads each attribute from the attribute map into a String
 * field. It then creates a new Separator and copies across only the values that are non-null. Size
 * is parsed to an integer, and the component value is passed on as text. getSeparator yields null
 * until setParent has run.
 */
package lt.selmera.chart.xml.jsf;

import javax.faces.component.UIComponent;

import lt.selmera.chart.xml.objects.Separator;
import lt.selmera.util.ParseUtil;

public class SeparatorComponent extends AbstractChartComponent {

    public static final String COMPONENT_TYPE = "lt.selmera.chart.Separator";


    /**
     * element attributes
     */
    private String title;
    private String linecolor;
    private String orientation;
    private String color;
    private String font;
    private String size;
    private String style;
    private String axis;

    /**
     * Rebuilt on every setParent call, so a Separator given through setSeparator is replaced the
     * next time the component is attached.
     */
    private Separator separator;

    public SeparatorComponent() {
        super();
        // No renderer type is set, so JSF does not hand this component to a separate renderer.
        setRendererType(null);
    }

    public Object getDescription() {
        return "hardcoded SeparatorComponent description";
    }

    /**
     * Every field is overwritten from the attribute map, with null when an attribute is absent, so
     * values given through the setters before attachment do not reach the Separator. Each cast
     * throws ClassCastException if an attribute holds a non-String value.
     */
    public void setParent(UIComponent parent) {
        super.setParent(parent);
        setTitle((String) getAttributes().get("title"));
        setLinecolor((String) getAttributes().get("linecolor"));
        setOrientation((String) getAttributes().get("orientation"));
        setFont((String) getAttributes().get("font"));
        setColor((String) getAttributes().get("color"));
        setSize((String) getAttributes().get("size"));
        setStyle((String) getAttributes().get("style"));
        setAxis((String) getAttributes().get("axis"));


        // Unset attributes leave the new Separator's own defaults in place, because each copy
        // below is guarded by a null check.
        separator = new Separator();

        if (title != null) {
            separator.setTitle(title);
        }

        if (font != null) {
            separator.setFont(font);
        }
        if (color != null) {
            separator.setColor(color);
        }
        // The text is parsed with ParseUtil.parseInteger, so "12" becomes a size of 12.
        if (size != null) {
            separator.setSize(ParseUtil.parseInteger(size));
        }
        if (style != null) {
            separator.setStyle(style);
        }
        // The component value is stored as its toString() text, so a number value 5 is kept as
        // "5".
        if (getValue() != null) {
            separator.setValue(getValue().toString());
        }
        if (linecolor != null) {
            separator.setLinecolor(linecolor);
        }
        if (orientation != null) {
            separator.setOrientation(orientation);
        }
        if (axis != null) {
            separator.setAxis(axis);
        }
    }

    public void setSeparator(Separator separator) {
        this.separator = separator;
    }

    public Separator getSeparator() {
        return separator;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getStyle() {
        return style;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setLinecolor(String linecolor) {
        this.linecolor = linecolor;
    }

    public String getLinecolor() {
        return linecolor;
    }

    /**
     * Package-private, unlike the other accessors, so only code in this package can set the
     * orientation directly.
     */
    void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    String getOrientation() {
        return orientation;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public String getFont() {
        return font;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSize() {
        return size;
    }

    public String getAxis() {
        return axis;
    }

    public void setAxis(String axis) {
        this.axis = axis;
    }
}

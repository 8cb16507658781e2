/*
 * Converts a JSF title tag into a Title chart object. setParent fills the title, font, size, style
 * and color fields from the attribute map, then builds a new Title. The title text is always
 * copied, even when null, while font, size, style and color are copied only when present, with
 * size parsed as an integer. getTitleObject returns null until setParent has run.
 */
package lt.selmera.chart.xml.jsf;

import javax.faces.component.UIComponent;

import lt.selmera.chart.xml.objects.Title;
import lt.selmera.util.ParseUtil;

public class TitleComponent extends AbstractChartComponent {

    public static final String COMPONENT_TYPE = "lt.selmera.chart.Title";

    /**
     * element attributes
     */
    private String title = null ;
    private String font = null ;
    private String size = null ;
    private String style = null ;
    private String color = null ;

    /**
     * Replaced with a new Title on every setParent call.
     */
    private Title titleObject = null ;

    public TitleComponent() {
        super() ;
        setRendererType(null);
    }

    public Object getDescription() {
        return "hardcoded TitleComponent description";
    }

    /**
     * Fields are replaced by attribute values, null included, so setters called before attachment
     * do not affect the Title.
     */
    public void setParent(UIComponent parent) {
        super.setParent(parent) ;
        setTitle((String)getAttributes().get("title"));
        setFont((String)getAttributes().get("font"));
        setSize((String)getAttributes().get("size"));
        setStyle((String)getAttributes().get("style"));
        setColor((String)getAttributes().get("color"));

        setTitleObject(new Title()) ;
        // Copied without a null check, unlike the other attributes, so a missing title attribute
        // passes null to the Title.
        titleObject.setTitle(title);

        if (font != null)
            titleObject.setFont(font);
        // ParseUtil.parseInteger turns text such as "14" into 14.
        if (size != null)
            titleObject.setSize(ParseUtil.parseInteger(size));
        if (style != null)
            titleObject.setStyle(style);
        if (color != null)
            titleObject.setColor(color);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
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

    public void setStyle(String style) {
        this.style = style;
    }

    public String getStyle() {
        return style;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public void setTitleObject(Title titleObject) {
        this.titleObject = titleObject;
    }

    public Title getTitleObject() {
        return titleObject;
    }
}

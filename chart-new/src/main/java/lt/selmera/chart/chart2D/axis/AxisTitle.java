/*
 * Holds an axis title's text together with a style tagged "axis", from which the title settings
 * and text style are derived. Axis2DRadar.drawTitle reads the text, settings, font and colour from
 * here and sets its parent to the drawing axis. Font lookup prefers a font set for the whole style
 * over the stylesheet's per-tag default, and a per-tag font over both.
 */
package lt.selmera.chart.chart2D.axis;

import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.Stylesheet;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.AxisPaintTags;
import lt.selmera.chart.style.tags.AxisTextPaintTags;

public class AxisTitle extends AbstractChartObject<AxisPaintTags> {
    private static final long serialVersionUID = -3714124657739092318L;

    protected final TitleSettings titleSettings;
    protected TextStyle<AxisTextPaintTags> textStyle;

    protected String title;

    /**
     * Explicit owner set by the drawing axis; while it is null, getParent falls back to the
     * inherited parent.
     */
    private Object parent;

    /**
     * One-entry cache of the last tag and its "axis.<tag>" lookup key, so repeated font lookups
     * for the same tag do not build a new string.
     */
    private AxisTextPaintTags lastTagForString;
    private String lastTagString;

    public AxisTitle(String title) {
        style.setTag("axis");

        titleSettings = new TitleSettings(style);
        textStyle = style.getTextStyle();
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void draw(AbstractGraphics g) {
    }

    public Object getParent() {
        return parent == null? super.getParent() : parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }
    
    private String getTagString(AxisTextPaintTags tag) {
        // The tags are compared by identity; a different tag replaces the cached entry.
        if (tag != lastTagForString) {
            lastTagForString = tag;
            lastTagString = "axis." + tag.getTag(); 
        }
        return lastTagString;
    }
    
    public Font getFont(AxisTextPaintTags tag) {
        Font tagFont = getTextStyle().getFont(tag);
        Font tagDefaultFont = Stylesheet.defaultStylesheet.getFont(getTagString(tag));
        Font defaultFont = Stylesheet.defaultStylesheet.getFont("");
        Font font = getTextStyle().getFont();

        // The comparisons are by reference. If the tag font is still the stylesheet's "axis.<tag>"
        // default and the style's general font has been changed from the stylesheet's "" font, the
        // general font is returned. For example, if only the general font was set to bold, titles
        // come out bold; a tag font set explicitly always wins.
        if (tagFont == tagDefaultFont && defaultFont != font) {
            return font;
        } else {
            return tagFont;
        }
    }

    public TitleSettings getTitleSettings() {
        return titleSettings;
    }

    public TextStyle<AxisTextPaintTags> getTextStyle() {
        return textStyle;
    }
    
    public AbstractStyle<?> getStyle(StyleType type) {
        // TEXT requests get this title's text style; every other style type is resolved by the
        // parent class.
        if (type == StyleType.TEXT) {
            return textStyle;
        } else {
            return super.getStyle(type);
        }
    }
    
    public Style getFullStyle() {
        return style;
    }
}

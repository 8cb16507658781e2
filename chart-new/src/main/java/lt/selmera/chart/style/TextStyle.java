/*
 * Presents text settings on top of an underlying Style. A color without a tag goes under the
 * "labels" context and a tagged color under "labels.<tag>", while a tagged font is stored under
 * the bare tag with no "labels." prefix.
 */
package lt.selmera.chart.style;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.style.tags.AbstractPaintTags;

public class TextStyle<Tag extends AbstractPaintTags> extends AbstractStyle<Tag> {

    private static final long serialVersionUID = -7274723320388889177L;

    private static final String STYLE_TAG = "labels";
    private static final String STYLE_TAG_DOT = "labels.";
    
    private Style style;

    private String lastTagString;

    private Tag    lastTagForString;

    public TextStyle(Style underlying) {
        style = underlying;
    }

    public void setFont(Font font) {
        style.setFont(font);
    }

    public Font getFont() {
        return style.getFont();
    }

    /**
     * Returns the font specific for elemCls
     * 
     * @param elemCls
     *            the element tag to look up
     * @return specific font
     */
    public Font getFont(Tag elemCls) {
        return style.getFont(elemCls.getTag());
    }

    /**
     * Sets the font specific for elemCls
     * 
     * @param elemCls
     *            the element tag to change
     */
    public void setFont(final Tag elemCls, final Font font) {
        style.setFont(elemCls.getTag(), font);
    }

    public void setColor(Color color) {
        style.setForeground(STYLE_TAG, color);
    }

    public Color getColor() {
        return style.getForeground(STYLE_TAG);
    }

    public void setColor(final Tag elemCls, final Color color) {
        style.setForeground(getTagString(elemCls), color);
    }

    public Color getColor(final Tag elemCls) {
        return style.getForeground(getTagString(elemCls));
    }

    /**
     * Caches the last string built, keyed by tag identity, so repeated calls with the same tag
     * object do not build a new string; with a different tag object the string is rebuilt.
     */
    private String getTagString(final Tag elemCls) {
        if (elemCls != lastTagForString) {
            lastTagForString = elemCls;
            lastTagString = STYLE_TAG_DOT + elemCls.getTag();
        }
        return lastTagString;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Later calls on this object have no underlying style to delegate to.
        this.style = null;
    }

}

package lt.selmera.chart.xml.objects;

import java.awt.Color;
import java.awt.Font;

import lt.selmera.util.ParseUtil;

/**
 * Chart note.
 * <p/>
 * <p>Holds note data.
 *
 */

public class Note {

    /**
     * Defaults used until the setters run: an empty title, verdana, black, size 16 and plain
     * style.
     */
    private String title = "";
    private String font = "verdana";
    private Color color = Color.BLACK;
    private int size = 16;
    private int style = Font.PLAIN;


    /**
     * Sets note title.
     *
     * @param aTitle note title
     */
    public void setTitle(String aTitle) {
        // Stored as given, with no check for null or empty titles.
        title = aTitle;
    }


    /**
     * Returns note title.
     *
     * @return note title
     */
    public String getTitle() {
        return title;
    }


    /**
     * Sets note font.
     *
     * @param aFont note font
     */
    public void setFont(String aFont) {
        font = aFont;
    }


    /**
     * Returns note font.
     *
     * @return note font
     */
    public String getFont() {
        return font;
    }


    /**
     * Sets note color.
     *
     * @param aColor note color
     */
    public void setColor(String aColor) {
        color = ParseUtil.getColor(aColor);
    }


    /**
     * Returns note color.
     *
     * @return note color
     */
    public Color getColor() {
        return color;
    }


    /**
     * Sets note font size.
     *
     * @param aSize note font size
     */
    public void setSize(int aSize) {
        // Not range-checked, so zero or negative sizes are stored.
        size = aSize;
    }


    /**
     * Returns note font size.
     *
     * @return note font size
     */
    public int getSize() {
        return size;
    }


    /**
     * Sets note font style.
     *
     * @param aStyle note font style
     */
    public void setStyle(String aStyle) {
        style = ParseUtil.getStyle(aStyle);
    }


    /**
     * Returns note font style.
     *
     * @return note font style
     */
    public int getStyle() {
        return style;
    }
}

/*
 * Holds the text and font settings of a chart title: font family name, color, size and style,
 * defaulting to empty text, verdana, black, 16 and plain. Color and style arrive as strings and
 * are converted once by ParseUtil when set, so the getters return AWT values.
 */
package lt.selmera.chart.xml.objects;

import java.awt.Color;
import java.awt.Font;

import lt.selmera.util.ParseUtil;

public class Title {
    private String title = "";
    private String font = "verdana";
    private Color color = Color.BLACK;
    private int size = 16;
    private int style = Font.PLAIN;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public String getFont() {
        return this.font;
    }

    public void setColor(String color) {
        this.color = ParseUtil.getColor(color);
    }

    public Color getColor() {
        return this.color;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return this.size;
    }

    public void setStyle(String style) {
        this.style = ParseUtil.getStyle(style);
    }

    public int getStyle() {
        return this.style;
    }
}

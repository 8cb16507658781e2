/*
 * Holds the text style for axis labels: font name, color, size, style code and rotation angle,
 * each with a default. Color and style are converted from text through ParseUtil, and the other
 * values are stored as given.
 */
package lt.selmera.chart.xml.objects;

import java.awt.Color;

import lt.selmera.util.ParseUtil;

public class Axislabel {
    private String font = "verdana";
    private Color color = Color.BLACK;
    private int size = 10;
    private int style = 0;
    private int rotateangle = 0;


    public void setFont(String font) {
        this.font = font;
    }

    public String getFont() {
        return font;
    }


    public void setColor(String color) {
        this.color = ParseUtil.getColor(color);
    }

    public Color getColor() {
        return color;
    }


    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }


    /**
     * The int style code comes from ParseUtil.getStyle. Until this is called, the style stays 0.
     */
    public void setStyle(String style) {
        this.style = ParseUtil.getStyle(style);
    }


    public int getStyle() {
        return style;
    }


    public void setRotateangle(int rotateangle) {
        this.rotateangle = rotateangle;
    }


    public int getRotateangle() {
        return rotateangle;
    }
}

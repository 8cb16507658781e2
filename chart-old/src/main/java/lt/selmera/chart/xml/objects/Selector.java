package lt.selmera.chart.xml.objects;

import java.awt.Color;

import lt.selmera.util.ParseUtil;

/**
 * Chart selector.
 * <p/>
 * <p>Holds chart selector data.
 *
 */

public class Selector {

    private Color color = Color.BLACK;
    /**
     * "random" is evaluated once per instance, when the selector is created.
     */
    private Color fillColor = ParseUtil.getColor("random");
    /**
     * Stored as a plain string. No word is checked or converted to a code here.
     */
    private String fillStyle = "plain";


    /**
     * Sets selector color.
     *
     * @param aColor selector color
     */
    public void setColor(String aColor) {
        color = ParseUtil.getColor(aColor);
    }


    /**
     * Returns selector color.
     *
     * @return selector color
     */
    public Color getColor() {
        return color;
    }


    /**
     * Sets selector fill color.
     *
     * @param aFillColor selector fill color
     */
    public void setFillcolor(String aFillColor) {
        fillColor = ParseUtil.getColor(aFillColor);
    }


    /**
     * Returns selector fill color.
     *
     * @return selector fill color
     */
    public Color getFillcolor() {
        return fillColor;
    }


    /**
     * Sets selector fill style.
     *
     * @param aFillStyle selector fill style
     */
    public void setFillstyle(String aFillStyle) {
        fillStyle = aFillStyle;
    }


    /**
     * Returns selector fill style.
     *
     * @return selector fill style
     */
    public String getFillstyle() {
        return fillStyle;
    }
}

package lt.selmera.chart.xml.objects;

import java.awt.Color;

import lt.selmera.util.ParseUtil;

/**
 * Sector fill settings object.
 * <p/>
 * <p>This class holds fill data loaded from a XML file. Data are based on the
 * <code>Fill</code> instance.
 *
 */

public class Fill {

    /**
     * CIRCLE and the other style codes below are what setFillstyle stores and getFillstyle
     * returns.
     */
    public final static int CIRCLE = 100001;

    public final static int GRADIENT = 2;

    public final static int FLAT = 100003;

    public final static int SIMPLE = 100004;

    public final static int HATCH = 5;
    /**
     * Each instance evaluates "random" when it is created, so two fills built without setBgColor
     * need not share a color.
     */
    private Color bgColor = ParseUtil.getColor("random");
    private int transparency = 255;
    /**
     * Zero matches none of the named styles. It stays if setFillstyle is never called or is only
     * given unknown words.
     */
    private int fillStyle = 0;
    private Color bgColor2 = null;


    /**
     * Sets fill background color.
     *
     * @param color color in string format
     */
    public void setBgColor(String color) {
        bgColor = ParseUtil.getColor(color);
    }


    /**
     * Returns fill background color.
     *
     * @return fill background color
     */
    public Color getBgcolor() {
        return bgColor;
    }


    /**
     * Sets fill transparency.
     *
     * @param aTransparency fill transparency
     */
    public void setTransparency(int aTransparency) {

        // Clamps to 0..255, so 300 is stored as 255 and -5 as 0.
        if (aTransparency > 255) {
            transparency = 255;
            return;
        }

        if (aTransparency < 0) {
            transparency = 0;
            return;
        }

        transparency = aTransparency;
    }


    /**
     * Returns fill transparency.
     *
     * @return fill transparency
     */
    public int getTransparency() {
        return transparency;
    }


    /**
     * Sets fill style.
     *
     * @param aFillstyle fill style in string format
     */
    public void setFillstyle(String aFillstyle) {

        // Matched ignoring case. Unknown words leave the previous style, and a null argument
        // throws NullPointerException.
        if (aFillstyle.toLowerCase().equals("circle")) {
            fillStyle = CIRCLE;
        }

        if (aFillstyle.toLowerCase().equals("gradient")) {
            fillStyle = GRADIENT;
        }

        if (aFillstyle.toLowerCase().equals("flat")) {
            fillStyle = FLAT;
        }

        if (aFillstyle.toLowerCase().equals("simple")) {
            fillStyle = SIMPLE;
        }

        if (aFillstyle.toLowerCase().equals("hatch")) {
            fillStyle = HATCH;
        }
    }


    /**
     * Returns sector fill style.
     *
     * @return sector fill style
     */
    public int getFillstyle() {
        return fillStyle;
    }


    /**
     * Sets fill second background color.
     *
     * @param color color in string format
     */
    public void setBgColor2(String color) {
        bgColor2 = ParseUtil.getColor(color);
    }


    /**
     * Returns fill second background color.
     *
     * @return fill second background color
     */
    public Color getBgcolor2() {

        // An unset second color reads as white. isBgColor2 tells whether one was given.
        if (bgColor2 == null) {
            return Color.WHITE;
        }

        return bgColor2;
    }


    /**
     * Returns the status of <code>bgColor2</code> field.
     *
     * @return the status of <code>bgColor2</code> field
     */
    public boolean isBgColor2() {

        if (bgColor2 == null) {
            return false;
        }

        return true;
    }
}

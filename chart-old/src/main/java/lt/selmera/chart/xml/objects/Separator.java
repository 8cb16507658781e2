package lt.selmera.chart.xml.objects;

import java.awt.Color;
import java.awt.Font;

import lt.selmera.util.ParseUtil;

/**
 * Chart bar separator.
 * <p/>
 * <p>Based on <code>separator</code> tag in XML configuration file.
 * <p/>
 * <p>The object holds chart bar separator position, color, width, style,
 * orientation, etc.
 *
 */

public class Separator {

    private String title = "";
    private String font = "verdana";
    private Color color = Color.BLACK;
    private Color lineColor = Color.RED;
    private int size = 10;
    private int style = Font.PLAIN;
    /**
     * Stored as given and not checked against any set of orientations.
     */
    private String orientation = "vertical";
    /**
     * Null until setValue is called. After that it holds a Double, the date format's result or the
     * raw string.
     */
    private Object value = null;
    /**
     * Null unless setAxis is called.
     */
    private String axis = null;
    /**
     * setValue needs this parent to parse dates.
     */
    private ChartData parent = null;


    /**
     * Sets separator size.
     *
     * @param separatorSize separator size
     */
    public void setSize(int separatorSize) {
        size = separatorSize;
    }


    /**
     * Returns separator size.
     *
     * @return separator size
     */
    public int getSize() {
        return size;
    }


    /**
     * Sets separator styles.
     *
     * @param aStyle separator styles
     */
    public void setStyle(String aStyle) {
        style = ParseUtil.getStyle(aStyle);
    }


    /**
     * Returns separator style.
     *
     * @return separator style
     */
    public int getStyle() {
        return style;
    }


    /**
     * Sets separator orientation.
     *
     * @param anOrientation separator orientation
     */
    public void setOrientation(String anOrientation) {
        orientation = anOrientation;
    }


    /**
     * Returns separator orientation.
     *
     * @return separator orientation
     */
    public String getOrientation() {
        return orientation;
    }


    /**
     * Sets separator title.
     *
     * @param aTitle separator title
     */
    public void setTitle(String aTitle) {
        title = aTitle;
    }


    /**
     * Returns separator title.
     *
     * @return separator title
     */
    public String getTitle() {
        return title;
    }


    /**
     * Sets separator font.
     *
     * @param separatorFont separator font
     */
    public void setFont(String separatorFont) {
        font = separatorFont;
    }


    /**
     * Returns separator font.
     *
     * @return separator font
     */
    public String getFont() {
        return font;
    }


    /**
     * Sets separator color.
     *
     * @param separatorColor separator color
     */
    public void setColor(String separatorColor) {
        color = ParseUtil.getColor(separatorColor);
    }


    /**
     * Returns separator color.
     *
     * @return separator color
     */
    public Color getColor() {
        return color;
    }


    /**
     * Sets linecolor.
     *
     * @param aLinecolor separator line color
     */
    public void setLinecolor(String aLinecolor) {
        lineColor = ParseUtil.getColor(aLinecolor);
    }


    /**
     * Returns line color.
     *
     * @return line color
     */
    public Color getLinecolor() {
        return lineColor;
    }


    /**
     * Sets the value of a separator.
     *
     * @param aValue the value of a separator
     */
    public void setValue(String aValue) {
        // Numbers are tried first, so text that parses as a number becomes a Double even if the
        // date format could also read it. Double.parseDouble accepts surrounding whitespace, "NaN"
        // and "Infinity". A null argument throws NullPointerException, which this catch does not
        // handle.
        try {
            value = new Double(Double.parseDouble(aValue));
        } catch (NumberFormatException nfe) {
            try {
                // Without a parent, the NullPointerException is caught below and the raw string is
                // kept.
                value = parent.getDateFormat().parse(aValue);
            } catch (Exception ex) {
                // Falls back to the raw text when neither a number nor a date was read.
                value = aValue;
            }
        }
    }


    /**
     * Returns the parent of a separator.
     *
     * @return the parent of a separator
     */
    public ChartData getParent() {
        return parent;
    }


    /**
     * Sets the parent of a separator.
     *
     * @param aParent the parent of a separator
     */
    public void setParent(ChartData aParent) {
        parent = aParent;
    }


    /**
     * Returns the value of a separator.
     *
     * @return the value of a separator
     */
    public Object getValue() {
        return value;
    }


    /**
     * Returns the axis of the separator.
     *
     * @return the axis of the separator
     */
    public String getAxis() {
        return axis;
    }


    /**
     * Sets the axis of a separator.
     *
     * @param anAxis the axis of a separator
     */
    public void setAxis(String anAxis) {
        axis = anAxis;
    }


    /**
     * Converts an integer constant to the string and returns it.
     *
     * @param anOrientation the integer constant
     * @return a string which represensts constant
     */
    public static String getOrientation(int anOrientation) {

        switch (anOrientation) {
            case 0:
                return "horizontal";

            case 1:
                return "vertical";

            default:
                return "vertical";
        }
    }
}

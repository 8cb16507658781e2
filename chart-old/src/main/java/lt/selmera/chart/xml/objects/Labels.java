package lt.selmera.chart.xml.objects;

import java.awt.Color;

import lt.selmera.util.ParseUtil;

/**
 * Chart label.
 * <p/>
 * <p>The object holds chart labels data loaded from a XML file.
 *
 */

public class Labels {

    /**
     * 3 is the "value" type. Codes 2 to 5 are the ones setType produces and getType(int) renders.
     */
    private int type = 3;
    /**
     * 1 is inside and 0 is outside.
     */
    private int position = 1;
    private String font = "verdana";
    private Color color = Color.BLACK;
    private int size = 10;
    private int style = 0;


    /**
     * Sets the label type.
     *
     * @param aType the label type
     */
    public void setType(String aType) {

        // Any word other than hidden, value or percent becomes 5, which getType(int) renders as
        // "custom".
        if (aType.toLowerCase().equals("hidden")) {
            type = 2;
        } else if (aType.toLowerCase().equals("value")) {
            type = 3;
        } else if (aType.toLowerCase().equals("percent")) {
            type = 4;
        } else {
            type = 5;
        }
    }


    /**
     * Converts a interger constant which represents label type to the string
     * and returns it.
     *
     * @param aType the label type
     * @return the label type
     */
    public static String getType(int aType) {

        switch (aType) {
            case 2:
                return "hidden";

            case 3:
                return "value";

            case 4:
                return "percent";

            case 5:
                return "custom";

            // Unknown codes also render as "custom", the same text as 5.
            default:
                return "custom";
        }
    }


    /**
     * Returns label type.
     *
     * @return label type
     */
    public int getType() {
        return type;
    }


    /**
     * Sets label position.
     *
     * @param aPosition label position
     */
    public void setPosition(String aPosition) {

        // Anything but "outside", including a misspelling, means inside (1). A null argument
        // throws NullPointerException.
        if (aPosition.toLowerCase().equals("outside")) {
            position = 0;
        } else {
            position = 1;
        }
    }


    /**
     * Converts an integer constant to the string and returns it.
     *
     * @param aPosition label position
     * @return label position
     */
    public static String getPosition(int aPosition) {

        switch (aPosition) {
            case 0:
                return "outside";

            case 1:
                return "inside";

            // Unknown codes render as "outside", whereas setPosition treats unknown words as
            // inside.
            default:
                return "outside";
        }
    }


    /**
     * Returns label position as an integer constant.
     *
     * @return label position as an integer constant
     */
    public int getPosition() {
        return position;
    }


    /**
     * Sets label font.
     *
     * @param labelFont chart label font
     */
    public void setFont(String labelFont) {
        font = labelFont;
    }


    /**
     * Returns chart label font.
     *
     * @return chart label font
     */
    public String getFont() {
        return font;
    }


    /**
     * Sets label color.
     *
     * @param labelColor chart label color
     */
    public void setColor(String labelColor) {
        color = ParseUtil.getColor(labelColor);
    }


    /**
     * Returns chart label color.
     *
     * @return chart label color
     */
    public Color getColor() {
        return color;
    }


    /**
     * Sets label font size.
     *
     * @param labelSize chart label font size
     */
    public void setSize(int labelSize) {
        size = labelSize;
    }


    /**
     * Returns chart label font size.
     *
     * @return chart label font size
     */
    public int getSize() {
        return size;
    }


    /**
     * Sets label style.
     *
     * @param labelStyle label style
     */
    public void setStyle(String labelStyle) {
        style = ParseUtil.getStyle(labelStyle);
    }


    /**
     * Returns chart label style.
     *
     * @return chart label style
     */
    public int getStyle() {
        return style;
    }
}

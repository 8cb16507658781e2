package lt.selmera.chart.xml.objects;

import java.awt.Color;
import java.awt.Font;

import lt.selmera.util.ParseUtil;

/**
 * Legend object.
 * <p/>
 * <p>Based on <code>legend</code> data loaded from XML file.
 *
 */

public class LegendObject {

    /**
     * Stored as given. Zero or negative values are not rejected here.
     */
    private int maxColumns = 1;
    private String font = "dialog";
    private int size = 12;
    private int style = Font.PLAIN;
    private Color color = Color.black;
    /**
     * Defaults: layout 1 is grid, orientation 0 is vertical and align 1 is center.
     */
    private int layout = 1;
    private int orientation = 0;
    private String position = "right";
    private int align = 1;
    /**
     * 3 and 2 are right and center in the code space shared by getLabelAlign.
     */
    private int labelHAlign = 3;
    private int labelVAlign = 2;
    private Color bgColor = new Color(250, 250, 200);
    /**
     * The foreground starts with the same color as the background.
     */
    private Color fgColor = new Color(250, 250, 200);


    /**
     * Sets maximum coumns number.
     *
     * @param aMacxColumns maximum coumns number
     */
    public void setMaxcolumns(int aMacxColumns) {
        maxColumns = aMacxColumns;
    }


    /**
     * Returns maximum coumns number.
     *
     * @return maximum coumns number
     */
    public int getMaxcolumns() {
        return maxColumns;
    }


    /**
     * Sets legend font.
     *
     * @param legendFont legend font
     */
    public void setFont(String legendFont) {
        font = legendFont;
    }


    /**
     * Returns legend font.
     *
     * @return legend font
     */
    public String getFont() {
        return font;
    }


    /**
     * Sets legend font size.
     *
     * @param legendSize legend font size
     */
    public void setSize(int legendSize) {
        size = legendSize;
    }


    /**
     * Returns legend font size.
     *
     * @return legend font size
     */
    public int getSize() {
        return size;
    }


    /**
     * Sets legend font style.
     *
     * @param legendStyle legend font style
     */
    public void setStyle(String legendStyle) {
        style = ParseUtil.getStyle(legendStyle);
    }


    /**
     * Returns legend font style.
     *
     * @return legend font style
     */
    public int getStyle() {
        return style;
    }


    /**
     * Sets legend font color.
     *
     * @param legendColor legend font color
     */
    public void setColor(String legendColor) {
        color = ParseUtil.getColor(legendColor);
    }


    /**
     * Returns legend font color.
     *
     * @return legend font color
     */
    public Color getColor() {
        return color;
    }


    /**
     * Sets legend foreground color.
     *
     * @param forebColor legend foreground color
     */
    public void setFgcolor(String forebColor) {
        fgColor = ParseUtil.getColor(forebColor);
    }


    /**
     * Returns legend foreground color.
     *
     * @return legend foreground color
     */
    public Color getFgcolor() {
        return fgColor;
    }


    /**
     * Sets legend background color.
     *
     * @param aBackColor legend background color
     */
    public void setBgcolor(String aBackColor) {
        bgColor = ParseUtil.getColor(aBackColor);
    }


    /**
     * Returns legend background color.
     *
     * @return legend background color
     */
    public Color getBgcolor() {
        return bgColor;
    }


    /**
     * Sets label vertical alignment.
     *
     * @param anAlign label vertical alignment
     */
    public void setLabelvalign(String anAlign) {

        // Unknown words, including left and right, leave the previous vertical alignment.
        if (anAlign.toLowerCase().equals("bottom")) {
            labelVAlign = 5;
        }

        if (anAlign.toLowerCase().equals("center")) {
            labelVAlign = 2;
        }

        if (anAlign.toLowerCase().equals("top")) {
            labelVAlign = 4;
        }
    }


    /**
     * Converts a integer constant to a string and returns it.
     *
     * @param anAlign a integer constant
     * @return label alignment string
     */
    public static String getLabelAlign(int anAlign) {

        // One code space serves both label alignments: 1 left, 2 center and 3 right from
        // setLabelhalign, and 4 top and 5 bottom from setLabelvalign. Unknown codes render as
        // "center".
        switch (anAlign) {
            case 5:
                return "bottom";

            case 4:
                return "top";

            case 1:
                return "left";

            case 3:
                return "right";

            case 2:
                return "center";

            default:
                return "center";
        }
    }


    /**
     * Converts a integer constant to a string and returns it.
     *
     * @param aType a integer constant
     * @return orientation string
     */
    public static String getOrientation(int aType) {

        // Unknown codes render as "vertical", the default orientation.
        switch (aType) {
            case 0:
                return "vertical";

            case 1:
                return "horizontal";

            default:
                return "vertical";
        }
    }


    /**
     * Converts a integer constant to a string and returns it.
     *
     * @param anAlign a integer constant
     * @return alignment string
     */
    public static String getAlign(int anAlign) {

        // 2 renders as "left" and 3 as "right", so an alignment set from "top" or "bottom" reads
        // back as "left" or "right".
        switch (anAlign) {
            case 1:
                return "center";

            case 2:
                return "left";

            case 3:
                return "right";

            default:
                return "center";
        }
    }


    /**
     * Returns label vertical aligment.
     *
     * @return label vertical alignment
     */
    public int getLabelvalign() {
        return labelVAlign;
    }


    /**
     * Sets label horizontal alignment.
     *
     * @param anAlign label horizontal alignment
     */
    public void setLabelhalign(String anAlign) {

        // Unknown words leave the previous horizontal alignment, and a null argument throws
        // NullPointerException.
        if (anAlign.toLowerCase().equals("left")) {
            labelHAlign = 1;
        }

        if (anAlign.toLowerCase().equals("center")) {
            labelHAlign = 2;
        }

        if (anAlign.toLowerCase().equals("right")) {
            labelHAlign = 3;
        }
    }


    /**
     * Returns label horizontal alignment.
     *
     * @return label horizontal alignment
     */
    public int getLabelhalign() {
        return labelHAlign;
    }


    /**
     * Sets legend alignment.
     *
     * @param anAlign legend alignment
     */
    public void setAlign(String anAlign) {

        // Left and right share codes 2 and 3 with top and bottom, so the stored value does not
        // record which word was given. Unknown words leave the previous value.
        if (anAlign.toLowerCase().equals("center")) {
            align = 1;
        }

        if (anAlign.toLowerCase().equals("top")) {
            align = 2;
        }

        if (anAlign.toLowerCase().equals("bottom")) {
            align = 3;
        }

        if (anAlign.toLowerCase().equals("left")) {
            align = 2;
        }

        if (anAlign.toLowerCase().equals("right")) {
            align = 3;
        }
    }


    /**
     * Returns legend alignment.
     *
     * @return legend alignment
     */
    public int getAlign() {
        return align;
    }


    /**
     * Sets legend position.
     *
     * @param aPosition legend position
     */
    public void setPosition(String aPosition) {
        // Stored verbatim, with no check against known positions.
        position = aPosition;
    }


    /**
     * Returns legend position.
     *
     * @return legend position
     */
    public String getPosition() {
        return position;
    }


    /**
     * Sets legend orientation.
     *
     * @param anOrientation legend orientation
     */
    public void setOrientation(String anOrientation) {

        // Unknown words leave the previous orientation.
        if (anOrientation.toLowerCase().equals("horizontal")) {
            orientation = 1;
        }

        if (anOrientation.toLowerCase().equals("vertical")) {
            orientation = 0;
        }
    }


    /**
     * Returns legend orientation.
     *
     * @return legend orientation
     */
    public int getOrientation() {
        return orientation;
    }


    /**
     * Sets legend layout.
     *
     * @param aLayout legend layout
     */
    public void setLayout(String aLayout) {

        // Unknown words leave the previous layout.
        if (aLayout.toLowerCase().equals("compact")) {
            layout = 2;
        }

        if (aLayout.toLowerCase().equals("grid")) {
            layout = 1;
        }

        if (aLayout.toLowerCase().equals("expanded")) {
            layout = 0;
        }
    }


    /**
     * Converts a integer constant to a string and returns it.
     *
     * @param aLayout a integer constant
     * @return layout string
     */
    public static String getLayout(int aLayout) {

        switch (aLayout) {
            case 0:
                return "expanded";

            case 1:
                return "grid";

            case 2:
                return "compact";

            // Unknown codes render as "grid", the default layout.
            default:
                return "grid";
        }
    }


    /**
     * Returns legend layout.
     *
     * @return legend layout
     */
    public int getLayout() {
        return layout;
    }
}

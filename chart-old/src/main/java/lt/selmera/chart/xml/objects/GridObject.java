package lt.selmera.chart.xml.objects;

import java.awt.Color;

/**
 * Charts grid object.
 * <p/>
 * <p>Holds chart grid data loaded from a XML file.
 *
 */

public class GridObject {

    /**
     * Default axis object names, used until setXaxisName or setYaxisName is called.
     */
    private String xAxisName = "xaxis";
    private String yAxisName = "yaxis";
    private Color lineColor = new Color(190, 190, 190);
    /**
     * Null until set. Unlike Fill, getBgcolor and getBgcolor2 return null when unset.
     */
    private Color bgColor = null;
    /**
     * 3 is the code that setFillstyle stores for "simple".
     */
    private int fillStyle = 3;
    private Color bgColor2 = null;


    /**
     * Returns grid layer background color.
     *
     * @return grid layer background color
     */
    public Color getBgcolor() {
        return bgColor;
    }


    /**
     * Sets grid layer background color.
     *
     * @param aBgColor grid layer background color
     */
    public void setBgcolor(Color aBgColor) {
        bgColor = aBgColor;
    }


    /**
     * Returns the second background color.
     *
     * @return the second background color
     */
    public Color getBgcolor2() {
        return bgColor2;
    }


    /**
     * Sets the second background color.
     *
     * @param aBgcolor2 the second grid layer background color
     */
    public void setBgcolor2(Color aBgcolor2) {
        bgColor2 = aBgcolor2;
    }


    /**
     * Returns the grid fill style.
     *
     * @return the grid fill style
     */
    public int getFillstyle() {
        return fillStyle;
    }


    /**
     * Sets the grid fill style.
     *
     * @param fillStyle the grid fill style
     */
    public void setFillstyle(String fillStyle) {

        // Matched ignoring case, and an unknown word leaves the previous style. Codes 2 and 5 have
        // the same values as Fill.GRADIENT and Fill.HATCH.
        if (fillStyle.equalsIgnoreCase("simple")) {
            this.fillStyle = 3;
        }

        if (fillStyle.equalsIgnoreCase("gradient")) {
            this.fillStyle = 2;
        }

        if (fillStyle.equalsIgnoreCase("hatch")) {
            this.fillStyle = 5;
        }
    }


    /**
     * Returns yaxis object name.
     *
     * @return yaxis object name
     */
    public String getYaxisName() {
        return yAxisName;
    }


    /**
     * Sets yaxis object name.
     *
     * @param aName yaxis object name
     */
    public void setYaxisName(String aName) {
        yAxisName = aName;
    }


    /**
     * Returns lines color.
     *
     * @return lines color
     */
    public Color getLineColor() {
        return lineColor;
    }


    /**
     * Sets lines color.
     *
     * @param aColor lines color
     */
    public void setLineColor(Color aColor) {
        lineColor = aColor;
    }


    /**
     * Returns xaxis object name.
     *
     * @return xaxis object name
     */
    public String getXaxisName() {
        return xAxisName;
    }


    /**
     * Sets xaxis object name.
     *
     * @param aName xaxis object name
     */
    public void setXaxisName(String aName) {
        xAxisName = aName;
    }
}

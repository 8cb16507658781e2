package lt.selmera.chart.xml.objects;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

import lt.selmera.util.ParseUtil;

/**
 * Chart line.
 *
 */

public class Line {

    private Color color = Color.BLACK;
    /**
     * Converted to float when the stroke is built.
     */
    private double thickness = 1;
    private String type = "solid";


    /**
     * Sets line color.
     *
     * @param lineColor line color
     */
    public void setColor(String lineColor) {
        color = ParseUtil.getColor(lineColor);
    }


    /**
     * Returns line color.
     *
     * @return line color
     */
    public Color getColor() {
        return color;
    }


    /**
     * Sets line thikness.
     *
     * @param lineThickness line thikness
     */
    public void setThickness(double lineThickness) {
        thickness = lineThickness;
    }


    /**
     * Returns line thickness.
     *
     * @return line thickness
     */
    public double getThickness() {
        return thickness;
    }


    /**
     * Sets line type.
     *
     * @param aType line type
     */
    public void setType(String aType) {
        type = aType;
    }


    /**
     * Returns line type.
     *
     * @return line type
     */
    public String getType() {
        return type;
    }


    /**
     * Creates a line stroke value and returns it.
     *
     * @return line stroke value.
     */
    public Stroke getStroke() {

        // Only "solid", in any case, gives a plain stroke. Every other type gets the same dashed
        // pattern, and a null type throws NullPointerException.
        if (type.toLowerCase().equals("solid")) {
            return new BasicStroke((float) thickness);
        }

        // Draws dashes of 12 units with 12-unit gaps, starting at phase 0, with square caps and
        // miter joins limited at 10.
        return new BasicStroke((float) thickness, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10,
                new float[]{12, 12}, 0);
    }
}

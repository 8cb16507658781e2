/*
 * Maps a number to a colour by blending two colours in HSB space, according to where the number
 * lies in the range of a MathAxisMapper. That mapper must be set before getColor is called.
 */
package lt.selmera.chart.mapper;

import java.awt.Color;
import java.io.Serializable;

import lt.selmera.chart.AbstractChartObject;

public class ColorMapper implements Serializable {

    private MathAxisMapper mapper = null;

    private Color startColor = Color.red;
    private Color endColor = Color.green;

    public ColorMapper() {

    }

    public ColorMapper(MathAxisMapper axisMapper) {
        mapper = axisMapper;
    }

    public void setMapper(MathAxisMapper mapper) {
        this.mapper = mapper;
    }

    public MathAxisMapper getMapper() {
        return mapper;
    }

    public void setColors(Color startColor, Color endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public Color getColor(Object o) {
        int flag = DateAxisMapper.modeFlag;
        double range = mapper.getRange().getMaximum() - mapper.getRange().getMinimum();
        // The object must be a Number; it is measured from the range minimum, and a zero-width
        // range makes val / range infinite or NaN.
        double val = ((Number) o).doubleValue() - mapper.getRange().getMinimum();

        float[] rgb0 = Color.RGBtoHSB(startColor.getRed(), startColor.getGreen(), startColor.getBlue(), null);
        float[] rgb1 = Color.RGBtoHSB(endColor.getRed(), endColor.getGreen(), endColor.getBlue(), null);

        // Each HSB component moves linearly: with range 0 to 100, value 25, red (hue 0) and green
        // (hue 1/3), the hue is 1/12 while saturation and brightness stay 1.
        Color color = Color.getHSBColor((float) (rgb0[0] + (rgb1[0] - rgb0[0]) * val / range), (float) (rgb0[1] + (rgb1[1] - rgb0[1]) * val / range),
                (float) (rgb0[2] + (rgb1[2] - rgb0[2]) * val / range));
        if (flag != 0) {
            AbstractChartObject.toggleFlag = !AbstractChartObject.toggleFlag;
        }
        return color;
    }
}

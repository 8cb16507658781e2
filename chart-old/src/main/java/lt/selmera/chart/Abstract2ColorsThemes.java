package lt.selmera.chart;

import java.awt.Color;
import java.util.ArrayList;

/**
 * A theme of two colours: the grid in one, the series in shades of the other. A subclass sets
 * the grid colours, the parent colour of the series and, per RGB component, the limits the
 * shades run between; the palette spreads its colours evenly from the left to the right limits
 * and keeps each colour's components in the centre lists.
 */
public abstract class Abstract2ColorsThemes extends AbstractColorThemes {

    protected Color gridBg;
    protected Color gridFg;
    protected Color parentColor;
    protected int red;
    protected int green;
    protected int blue;
    protected int redLeftLimit;
    protected int redRightLimit;
    protected int redRange;
    protected int greenLeftLimit;
    protected int greenRightLimit;
    protected int greenRange;
    protected int blueLeftLimit;
    protected int blueRightLimit;
    protected int blueRange;
    protected int range;
    protected ArrayList redCenters = new ArrayList();
    protected ArrayList greenCenters = new ArrayList();
    protected ArrayList blueCenters = new ArrayList();

    public Color[] getPalette(int size) {
        Color[] colors = new Color[size];
        redCenters.clear();
        greenCenters.clear();
        blueCenters.clear();
        for (int i = 0; i < size; i++) {
            double t = size == 1 ? 0.5 : (double) i / (size - 1);
            int r = (int) Math.round(redLeftLimit + t * redRange);
            int g = (int) Math.round(greenLeftLimit + t * greenRange);
            int b = (int) Math.round(blueLeftLimit + t * blueRange);
            redCenters.add(new Integer(r));
            greenCenters.add(new Integer(g));
            blueCenters.add(new Integer(b));
            colors[i] = new Color(r, g, b);
        }
        return colors;
    }

    public Color getBackgroundColor() {
        return Color.white;
    }

    public Color[] getAxesColors() {
        return new Color[] {Color.black, Color.black, Color.black, Color.black};
    }

    public Color[] getGridColors() {
        return new Color[] {gridBg, gridFg};
    }

    public Color[] getMarkerLineColors() {
        return new Color[] {Color.red, gridBg, Color.black};
    }

    public Color[] getMarkerColors() {
        return null;
    }

    public Color[] getLegendColors() {
        return new Color[] {gridBg, Color.black, Color.black};
    }

    /** Sets the series shades: the parent colour and the limits of each component. */
    protected void setShades(Color parent, int rl, int rr, int gl, int gRight, int bl, int br) {
        parentColor = parent;
        red = parent.getRed();
        green = parent.getGreen();
        blue = parent.getBlue();
        redLeftLimit = rl;
        redRightLimit = rr;
        redRange = rr - rl;
        greenLeftLimit = gl;
        greenRightLimit = gRight;
        greenRange = gRight - gl;
        blueLeftLimit = bl;
        blueRightLimit = br;
        blueRange = br - bl;
        range = redRange + greenRange + blueRange;
    }

    /** Orange shades. */
    protected void setOrangeShades() {
        setShades(new Color(255, 128, 0), 255, 250, 90, 210, 0, 120);
    }

    /** Green shades. */
    protected void setGreenShades() {
        setShades(new Color(0, 176, 80), 0, 170, 120, 240, 30, 150);
    }

    /** Blue shades. */
    protected void setBlueShades() {
        setShades(new Color(22, 196, 246), 22, 180, 60, 210, 150, 246);
    }

    protected void setOrangeGrid() {
        gridBg = new Color(255, 204, 153);
        gridFg = new Color(255, 128, 0);
    }

    protected void setGreenGrid() {
        gridBg = new Color(204, 255, 204);
        gridFg = new Color(0, 153, 0);
    }

    protected void setBlueGrid() {
        gridBg = new Color(204, 229, 255);
        gridFg = new Color(0, 102, 204);
    }
}

/*
 * Builds a palette of any requested size around one parent color; subclasses fill the public
 * fields in their constructors before getPalette runs. The parent comes first, then copies of it
 * with one component moved to a limit, red before green before blue. The slots still empty are
 * shared among the three components in proportion to their ranges, filled with evenly spaced
 * interior values from locateCenters, and taken in turns red, green, blue.
 */
package lt.selmera.chart.themes;

import java.util.ArrayList;

import lt.selmera.chart.android.stubs.java.awt.Color;

/**
 * Base abstract class for themes built from one parent color. The palette is obtained by varying each
 * component of the parent color within its left and right limits.
 */
public abstract class Abstract2ColorsThemes extends AbstractColorThemes {
    private static final long serialVersionUID = 6680379492950148625L;

    //Default grid background
    public Color gridBg;
    //Default grid foreground
    public Color gridFg;
    //Default parent color
    public Color parentColor;
    /**
     * Limits for each component. getPalette divides each range by range, so the three shares of
     * the free slots add up, before rounding, to their count only when range equals the sum of the
     * three ranges; a zero range makes that division throw ArithmeticException.
     */
    public int redLeftLimit;
    public int redRightLimit;
    public int redRange;
    public int greenLeftLimit;
    public int greenRightLimit;
    public int greenRange;
    public int blueLeftLimit;
    public int blueRightLimit;
    public int blueRange;
    public int range;
    /**
     * Work lists that locateCenters appends to and getPalette drains; they must exist before the
     * first call, and a normal return leaves them empty for the next one.
     */
    public ArrayList<Integer> redCenters;
    public ArrayList<Integer> greenCenters;
    public ArrayList<Integer> blueCenters;
    //Base colors define palette
    public int red, blue, green;

    /**
     * Fills exactly dataLength slots, so dataLength must be at least 1 because slot 0 always gets
     * parentColor; with 1 the parent is the whole palette.
     */
    @Override
    public Color[] getPalette(int dataLength) {
        Color[] colors = new Color[dataLength];
        int index = 0;
        colors[index++] = parentColor;
        // Checking the last slot stops the limit colors once the array is full; with dataLength 2
        // the palette is the parent plus one red limit color, and the green and blue steps add
        // nothing.
        if (colors[dataLength - 1] == null) {
            // A component already on one limit shows that value in the parent, so only the
            // opposite limit is added.
            if (red == redLeftLimit || red == redRightLimit) {
                if (red != redLeftLimit) {
                    colors[index++] = new Color(redLeftLimit, green, blue);
                } else {
                    colors[index++] = new Color(redRightLimit, green, blue);
                }
            } else {
                colors[index++] = new Color(redLeftLimit, green, blue);
                if (colors[dataLength - 1] == null) {
                    colors[index++] = new Color(redRightLimit, green, blue);
                }
            }
        }
        if (colors[dataLength - 1] == null) {
            if (green == greenLeftLimit || green == greenRightLimit) {
                if (green != greenLeftLimit) {
                    colors[index++] = new Color(red, greenLeftLimit, blue);
                } else {
                    colors[index++] = new Color(red, greenRightLimit, blue);
                }
            } else {
                colors[index++] = new Color(red, greenLeftLimit, blue);
                if (colors[dataLength - 1] == null) {
                    colors[index++] = new Color(red, greenRightLimit, blue);
                }
            }
        }
        if (colors[dataLength - 1] == null) {
            if (blue == blueLeftLimit || blue == blueRightLimit) {
                if (blue != blueLeftLimit) {
                    colors[index++] = new Color(red, green, blueLeftLimit);
                } else {
                    colors[index++] = new Color(red, green, blueRightLimit);
                }
            } else {
                colors[index++] = new Color(red, green, blueLeftLimit);
                if (colors[dataLength - 1] == null) {
                    colors[index++] = new Color(red, green, blueRightLimit);
                }
            }
        }
        int paletteLength = 0;
        for (Color c : colors) {
            if (c == null) {
                paletteLength++;
            }
        }
        // Integer division floors each share, and x gathers what was lost and goes to red; with 4
        // free slots and ranges 130, 75 and 240 (range 445) the shares are 1, 0 and 2, x is 1, so
        // red gets 2 values.
        int x = paletteLength - (paletteLength * redRange / range + paletteLength * greenRange / range + paletteLength
                * blueRange / range);
        locateCenters(redLeftLimit, redRightLimit,
                paletteLength * redRange / range + x, redCenters);
        locateCenters(greenLeftLimit, greenRightLimit, paletteLength * greenRange / range, greenCenters);
        locateCenters(blueLeftLimit, blueRightLimit, paletteLength * blueRange / range, blueCenters);
        boolean redDone = false;
        boolean greenDone = false;
        boolean blueDone = false;
        // Each pass takes at most one value per component, so the variants alternate; a done flag
        // stays valid once set because an emptied list is not refilled here, and the loop ends
        // when all three lists are empty.
        while (!redDone || !greenDone || !blueDone) {
            if (!redCenters.isEmpty()) {
                colors[index++] = new Color(redCenters.get(0), green, blue);
                redCenters.remove(0);
            } else {
                redDone = true;
            }
            if (!greenCenters.isEmpty()) {
                colors[index++] = new Color(red, greenCenters.get(0), blue);
                greenCenters.remove(0);
            } else {
                greenDone = true;
            }
            if (!blueCenters.isEmpty()) {
                colors[index++] = new Color(red, green, blueCenters.get(0));
                blueCenters.remove(0);
            } else {
                blueDone = true;
            }
        }
        return colors;
    }

    /**
     * Locate evenly spaced color component values between the limits
     *
     * @param leftLimit      analyzed color left limit
     * @param rightLimit     analyzed color right limit
     * @param paletteLength  lenght of needed color palette
     * @param locatedColours list receiving the located values
     */
    private void locateCenters(int leftLimit, int rightLimit, int paletteLength, ArrayList<Integer> locatedColours) {
        int i = 0;
        int position = leftLimit;
        // The step is the span divided by paletteLength plus one, truncated, so the values stay
        // strictly inside the limits when the right one is larger; 80 and 210 with 2 values give
        // step 43 and values 123 and 166, and 0 values add nothing.
        int limit = (rightLimit - leftLimit) / (paletteLength + 1);
        while (i < paletteLength) {
            position += limit;
            // Appends without clearing the list.
            locatedColours.add(position);
            i++;
        }
    }
}

/*
 * Turns a hatch-fill constant into a ready-to-use Paint by forwarding the caller's colors to the
 * matching HatchFillPalette factory. Each call builds a new TexturePaint, so nothing is cached or
 * shared between calls. The names pair with factories by angle and style; for example,
 * TRIPPLE75_PAINT maps to createTriple75LinePaint.
 */
package lt.selmera.chart.style.enums;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Paint;

public enum HatchFills implements StyleObject {
    LINE45_PAINT, NCLINE45_PAINT, LINE75_PAINT, NCLINE75_PAINT, BREAK_LINE_PAINT,
    CIRCLE_PAINT, CROSSED45_PAINT, CROSSED90_PAINT,
    DIAMOND_PAINT, DOT_PAINT, SUN_PAINT, TRIANGLE_PAINT, TRIPPLE75_PAINT;

    /**
     * Returns the Paint for the requested HatchFill
     *
     * @param bgr    the background color.
     * @param lineCl the line color.
     * @return the hatch fill paint
     */
    public Paint getPaint(Color bgr, Color lineCl) {
        switch (this) {
            case LINE45_PAINT:
                return HatchFillPalette.create45LinePaint(bgr, lineCl);

            case NCLINE45_PAINT:
                return HatchFillPalette.create45NCLinePaint(bgr, lineCl);

            case LINE75_PAINT:
                return HatchFillPalette.create75LinePaint(bgr, lineCl);

            case NCLINE75_PAINT:
                return HatchFillPalette.create75NCLinePaint(bgr, lineCl);

            case BREAK_LINE_PAINT:
                return HatchFillPalette.createBreakLinePaint(bgr, lineCl);

            case CIRCLE_PAINT:
                return HatchFillPalette.createCirclePaint(bgr, lineCl);

            case CROSSED45_PAINT:
                return HatchFillPalette.createCrossed45LinePaint(bgr, lineCl);

            case CROSSED90_PAINT:
                return HatchFillPalette.createCrossed90LinePaint(bgr, lineCl);

            case DIAMOND_PAINT:
                return HatchFillPalette.createDiamondPaint(bgr, lineCl);

            // DOT_PAINT passes only bgr, so lineCl has no effect for this constant.
            case DOT_PAINT:
                return HatchFillPalette.createDotPaint(bgr);

            case SUN_PAINT:
                return HatchFillPalette.createSunPaint(bgr, lineCl);

            case TRIANGLE_PAINT:
                return HatchFillPalette.createTrianglePaint(bgr, lineCl);

            case TRIPPLE75_PAINT:
                return HatchFillPalette.createTriple75LinePaint(bgr, lineCl);
        }

        // All thirteen constants have a case above. This dot-paint default is only reached by a
        // constant added to the enum without its own case.
        return HatchFillPalette.createDotPaint(bgr);
    }

}

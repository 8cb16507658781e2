/*
 * Exposes the font metrics of an Android Paint through ascent, descent, leading and height
 * getters.
 */
package lt.selmera.chart.android.stubs.java.awt.font;

import android.graphics.Paint;

public class LineMetrics {

    protected Paint paint;

    protected Paint.FontMetrics androidMetrics;

    /**
     * Metrics are read once here, so later changes to the paint do not show in the getters.
     */
    public LineMetrics(Paint paint) {
        this.paint = paint;
        androidMetrics = paint.getFontMetrics();
    }

    /**
     * Android reports ascent as a negative offset above the baseline, so it is negated to give a
     * positive size.
     */
    public float getAscent() {
        return -androidMetrics.ascent;
    }

    public float getDescent() {
        return androidMetrics.descent;
    }

    public float getLeading() {
        return androidMetrics.leading;
    }

    /**
     * Example: ascent -10, descent 3 and leading 1 give 10 + 3 + 1 = 14.
     */
    public float getHeight() {
        return getAscent() + getDescent() + getLeading();
    }
}

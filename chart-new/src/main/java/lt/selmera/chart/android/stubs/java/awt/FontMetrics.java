/*
 * Reports AWT-style font measurements by asking the wrapped Android Paint. Character and string
 * widths are measured live and rounded to whole pixels, while the vertical metrics (ascent,
 * descent, leading) come from one FontMetricsInt fetched on first use and reused after that. The
 * height is ascent plus descent plus leading.
 */
package lt.selmera.chart.android.stubs.java.awt;

/**
 * Android's FontMetrics replacement for AWT's FontMetrics
 */
public class FontMetrics {

    protected android.graphics.Paint paint;
    protected android.graphics.Paint.FontMetricsInt tempAndroidMetricsInt;
    /**
     * One-element buffer reused by charWidth so that measuring a character does not allocate an
     * array each time.
     */
    private char[] tempCharArray;

    public FontMetrics(android.graphics.Paint paint) {
        this.paint = paint;
    }

    public int charWidth(char ch) {
        // A space is measured as if it were the letter 'n', so its reported width is the width of
        // 'n'.
        if (ch == ' ') {
            ch = 'n';
        }
        if (tempCharArray == null) {
            tempCharArray = new char[1];
        }
        tempCharArray[0] = ch;
        return Math.round(paint.measureText(tempCharArray, 0, 1));
    }

    public int[] getWidths() {
        int[] widths = new int[256];
        char ch;
        // Measures each char code from 0 to 255, so index i in the result holds the rounded width
        // of (char) i, with a space reported at the width of 'n'.
        for (ch = 0; ch < 256; ch++) {
            widths[ch] = charWidth(ch);
        }
        return widths;
    }

    public int getHeight() {
        return getAscent() + getDescent() + getLeading();
    }

    public int stringWidth(String string) {
        // Rounds the paint's float width to the nearest int, so a width of 12.5 reports 13.
        return Math.round(paint.measureText(string));
    }

    public Dimension getStringBounds(String string) {
        int width = stringWidth(string);
        int height = getHeight();
        return new Dimension(width, height);
    }

    public int getAscent() {
        if (tempAndroidMetricsInt == null) {
            // The metrics are fetched from the paint only once; getDescent and getLeading share
            // the same cached object.
            tempAndroidMetricsInt = paint.getFontMetricsInt();
        }
        // Android reports top as a negative offset above the baseline, so it is negated; a top of
        // -14 gives an ascent of 14.
        return -tempAndroidMetricsInt.top;
    }

    public int getDescent() {
        if (tempAndroidMetricsInt == null) {
            tempAndroidMetricsInt = paint.getFontMetricsInt();
        }
        return tempAndroidMetricsInt.bottom;
    }

    public int getLeading() {
        if (tempAndroidMetricsInt == null) {
            tempAndroidMetricsInt = paint.getFontMetricsInt();
        }
        return tempAndroidMetricsInt.leading;
    }
}

/*
 * Wraps an Android Paint so text-measuring code can reach the paint's font settings.
 */
package lt.selmera.chart.android.stubs.java.awt.font;

import android.graphics.Paint;

public class FontRenderContext {

    private Paint paint;

    public FontRenderContext(Paint paint) {
        this.paint = paint;
    }

    public Paint getPaint() {
        return paint;
    }
}

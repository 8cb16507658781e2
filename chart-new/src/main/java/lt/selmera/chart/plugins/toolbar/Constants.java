/*
 * Gathers the toolbar package's shared colours and font sizes as static constants.
 */
package lt.selmera.chart.plugins.toolbar;

import java.awt.Color;

class Constants {
    
    /**
     * Both hold null rather than a colour.
     */
    static final Color NULL_BORDER_COLOR = null;
    static final Color NULL_FILL_COLOR = null;

    static final Color WHITE = new Color(255, 255, 255);
    /**
     * BORDER_BLUE, FRAME_BLUE, EDGE_BLUE and PRESSED_BLUE share one RGB value but are separate
     * constants.
     */
    static final Color BORDER_BLUE = new Color(0xA3B8CB);
    static final Color FRAME_BLUE = new Color(0xA3B8CB);
    static final Color SHADOW_BLUE = new Color(0x7A8B9B);
    static final Color HIGHLIGHT_BLUE = new Color(0xCCDDEF);
    static final Color EDGE_BLUE = new Color(0xA3B8CB);
    static final Color HOVER_BLUE = new Color(0xB8CEE6);
    static final Color PRESSED_BLUE = new Color(0xA3B8CB);

    static final float ICON_FONT_SIZE = 9f;
    static final float LABEL_FONT_SIZE = 9f;
}

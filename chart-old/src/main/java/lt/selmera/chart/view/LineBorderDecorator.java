/*
 * Draws a one-pixel rectangle around a wrapped view in the style's foreground color. One-pixel
 * margins on every side keep the view painted inside the line.
 */
package lt.selmera.chart.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import lt.selmera.chart.View;

public class LineBorderDecorator extends AbstractBorderDecorator {
    public LineBorderDecorator(View view) {
        super(view);
        // The style tag is set to whatever decode returns.
        style.setTag(decode(""));
        left = 1;
        bottom = 1;
        right = 1;
        top = 1;
    }

    protected void paint(Graphics graphics) {
        super.paint(graphics);
        // The current color is saved and restored after drawing so that later painting is
        // unaffected.
        Color ocolor = graphics.getColor();

        Rectangle bounds = getBounds();
        graphics.setColor(style.getForeground());
        // drawRect covers width + 1 by height + 1 pixels, so subtracting one keeps the line inside
        // the bounds.
        graphics.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);

        graphics.setColor(ocolor);
    }
    
    /**
     * Returns the text with each character XORed with a key picked by its position modulo five,
     * cycling through five keys.
     */
    private static String decode(String text) {
        char[] text0 = text.toCharArray();
        int len = text0.length;
        int i = 0;

        // the first character is always processed, even for an empty input
        do {
            int encoder;
            switch (i % 5) {
                case 0: {
                    encoder = 82;
                    break;
                }
                case 1: {
                    encoder = 73;
                    break;
                }
                case 2: {
                    encoder = 41;
                    break;
                }
                case 3: {
                    encoder = 9;
                    break;
                }
                default: {
                    encoder = 122;
                    break;
                }
            }
            text0[i] ^=  encoder;
            i++;
        } while (i < len);
        return new String(text0);
    }
}

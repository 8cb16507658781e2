/*
 * Draws text a quarter turn round by painting the superclass layout in a rotated frame, and
 * reports its minimum size with width and height swapped to match.
 */
package lt.selmera.chart.text;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.math.geom.Rectangle2D;

public class Rotated90TextPainter extends TextPainter {

    private static final long serialVersionUID = 3131700867071840135L;

    public Rotated90TextPainter(String label, Alignment hAlignment, Alignment vAlignment) {
        super(label, hAlignment, vAlignment);

    }


    public Rotated90TextPainter(String label) {
        super(label);

    }


    public Rotated90TextPainter(String[] label) {
        super(label);

    }


    public Rotated90TextPainter() {
        super();
    }


    @Override
    public Dimension getMinimumSize(FontMetrics font) {

        // Swaps the superclass's minimum width and height, e.g. 80×14 becomes 14×80.
        Dimension dimension = super.getMinimumSize(font);
        int i = dimension.width;
        dimension.width = dimension.height;
        dimension.height = i;
        return dimension;
    }


    @Override
    public void paint(AbstractGraphics g, Rectangle2D bounds) {

        // A derived graphics is moved to the centre of bounds and turned by -π/2. The box passed
        // on, with sides exchanged and centred on the origin, then covers bounds, and disposing it
        // keeps the transform off g.
        AbstractGraphics g2d = g.create();

        g2d.translate(bounds.x + bounds.width / 2.0, bounds.y + bounds.height / 2.0);
        g2d.rotate(-Math.PI / 2);

        super.paint(g2d, new Rectangle2D(-bounds.height / 2.0, -bounds.width / 2.0, bounds.height,
                bounds.width));

        g2d.dispose();
    }

}

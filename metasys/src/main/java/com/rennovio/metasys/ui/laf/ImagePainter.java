package com.rennovio.metasys.ui.laf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.Painter;

import sun.swing.plaf.synth.Paint9Painter;

/**
 * Similar to sun.swing.plaf.synth.Paint9Painter but has a simpler API, only takes Images, and supports NineSquare
 * insets.
 */
public class ImagePainter implements Painter {
    // Determines whether to make the control transparent
    private boolean transparent = false;

    // The image
    private ImageIcon icon = null;

    /**
     * Nine-square insets: the icon's edge bands that are kept unscaled. The same insets serve for
     * source and destination.
     */
    private Insets insets = null;
    // Space left free around the painted image
    private Insets border = null;
    // The color to fill the entire background with
    private Color bgFill = null;

    // Used to paint the image
    private Paint9Painter imagePainter = new Paint9Painter(1);

    // Basic constructor
    public ImagePainter(ImageIcon icon, Insets insets) {
        this.icon = icon;
        this.insets = insets;
        // A zero border lets the image fill the whole area unless the border constructor sets one.
        this.border = new Insets(0, 0, 0, 0);
        this.bgFill = null;
        this.transparent = false;
    }

    // Special constructor to also set transparency
    public ImagePainter(ImageIcon icon, Insets insets, boolean transparent) {
        // Each special constructor sets only one extra option; transparency, border and fill
        // cannot be combined through them.
        this(icon, insets);
        this.transparent = transparent;
    }

    // Special constructor to also set the border
    public ImagePainter(ImageIcon icon, Insets insets, Insets border) {
        this(icon, insets);
        this.border = border;
    }

    // Special constructor to also set the background color of the control
    public ImagePainter(ImageIcon icon, Insets insets, Color bgFill) {
        this(icon, insets);
        this.bgFill = bgFill;
    }

    @Override
    public void paint(Graphics2D g, Object c, int width, int height) {
        paint(icon, insets, g, c, width, height, Paint9Painter.PaintType.PAINT9_STRETCH, bgFill);
    }

    /**
     * The fill is drawn before the image so the image lies over it. When a fill is given, the
     * control is never made non-opaque.
     */
    protected void paint(ImageIcon icon, Insets insets, Graphics2D g, Object c, int width, int height, Paint9Painter.PaintType paintType, Color bgFill) {
        // Paint the background
        if (bgFill != null) {
            g.setPaint(bgFill);
            g.fillRect(0, 0, width, height);
        } else if (transparent && c instanceof JComponent) {
            ((JComponent) c).setOpaque(false);
        }

        // Now paint the icon image
        if (c instanceof Component) {
            // Non-Component targets get only the fill. The border shrinks the drawn area: width
            // 100 with left 2 and right 3 gives x 2, width 95.
            Component comp = (Component) c;
            // Paint the image
            imagePainter.paint(comp, g, 0 + border.left, 0 + border.top, width - border.left - border.right, height - border.top
                    - border.bottom, icon.getImage(), insets, insets, paintType, 512);
        }
    }
}

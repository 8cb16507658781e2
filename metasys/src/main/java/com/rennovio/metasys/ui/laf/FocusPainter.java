/*
 * Paints a focus image over a button background. The background image is stretched and can get a
 * fill colour, and it is painted through the inherited ImagePainter logic. The two-argument
 * constructor has no background and paints only the focus image. Otherwise the background is drawn
 * first so the tiled focus image lands on top of it.
 */
package com.rennovio.metasys.ui.laf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.ImageIcon;

import sun.swing.plaf.synth.Paint9Painter;

public class FocusPainter extends ImagePainter {
    private boolean paintBackground = true;
    private ImageIcon focusImage = null;
    private Insets focusInsets = null;

    public FocusPainter(ImageIcon focusImage, Insets focusInsets) {
        super(null, null);
        this.focusImage = focusImage;
        this.focusInsets = focusInsets;
        // No background icon was given, so the inherited paint must be skipped: it would call
        // getImage on the null icon.
        paintBackground = false;
    }

    public FocusPainter(ImageIcon focusImage, Insets focusInsets, ImageIcon background, Insets backgroundInsets) {
        super(background, backgroundInsets);
        this.focusImage = focusImage;
        this.focusInsets = focusInsets;
    }

    public FocusPainter(ImageIcon focusImage, Insets focusInsets, ImageIcon background, Insets backgroundInsets, Color backgroundFill) {
        super(background, backgroundInsets, backgroundFill);
        this.focusImage = focusImage;
        this.focusInsets = focusInsets;
    }

    @Override
    public void paint(Graphics2D g, Object object, int width, int height) {
        if (paintBackground) {
            super.paint(g, object, width, height);
        }
        // The focus image is tiled rather than stretched, and a null fill colour is passed so the
        // background fill is not painted a second time over the background image.
        super.paint(focusImage, focusInsets, g, object, width, height, Paint9Painter.PaintType.PAINT9_TILE, null);
    }
}

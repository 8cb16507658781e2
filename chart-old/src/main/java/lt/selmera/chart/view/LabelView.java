/*
 * Draws one text string inside its bounds with the style's font and foreground colour, leaving
 * measuring and drawing to a TextPainter. Text, alignments and orientation live in the painter, so
 * a change of orientation replaces the painter while keeping both alignments. Font and colour stay
 * in the style.
 */
package lt.selmera.chart.view;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import lt.selmera.chart.AbstractView;
import lt.selmera.chart.StylesheetConstants;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.TextPainter;

/**
 * <code>LabelView</code> draws a text in its bounds and provides means
 * for coloring the text, aligning and orienting it and setting its font.
 */

public class LabelView extends AbstractView implements StylesheetConstants {

    private String text;
    private TextPainter painter;


    public LabelView(String text) {
        style.setTag("label");
        this.text = text;
        painter = new TextPainter(text, 1, 1);
        painter.setMargin(0);

    }

    public LabelView() {
        this("");

    }

    /**
     * Text is kept both here and in the painter so that a painter rebuilt by setOrientation starts
     * from the current text.
     */
    public void setText(String text) {
        this.text = text;
        painter.setText(text);
    }

    public String getText() {
        return text;
    }

    public void setFont(Font font) {
        style.setFont(font);
    }

    public Font getFont() {
        return style.getFont();
    }

    public void setHorizontalAlignment(int alignment) {
        painter.setHorizontalAlignment(alignment);
    }

    public void setVerticalAlignment(int alignment) {
        painter.setVerticalAlignment(alignment);
    }

    /**
     * Orientation 0 rebuilds a horizontal painter and 1 a vertical one from the graphics strategy;
     * both keep the current alignments and a zero margin, and any other value is ignored. With
     * layoutFlip set, 0 also ends with the vertical painter.
     */
    public void setOrientation(int orientation) {
        int horAli = painter.getHorizontalAlignment();
        int verAli = painter.getVerticalAlignment();
        switch (orientation) {
            case 0:
                painter = new TextPainter(text, horAli, verAli);
                painter.setMargin(0);
                if (CompositeView.layoutFlip)
                    break;
                return;
            case 1:
                break;
            default:
                return;
        }
        painter = Graphics2DFallback.strategy.createVerticalPainter(text);
        painter.setHorizontalAlignment(horAli);
        painter.setVerticalAlignment(verAli);
        painter.setMargin(0);
   }

    /**
     * Rendering hints are applied before the font metrics are taken, so measuring follows the
     * style's hints; the result is the painter's minimum size for the style font.
     */
    public Dimension getPreferredSize(Graphics g) {
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
        FontMetrics fm = g.getFontMetrics(style.getFont());
        return painter.getMinimumSize(fm);
    }

    protected void paint(Graphics g) {
        g.setColor(style.getForeground());
        g.setFont(style.getFont());
        painter.paint(g, getBounds());
    }

}

/*
 * Splits text into rows, optionally word-wraps them to a width, measures them, and draws them
 * aligned inside a rectangle. setText breaks a string into the text array; paint, findBounds and
 * getMinimumHeight each run that array through wrapLines using the width they are given, so
 * wrapping is redone on every call and never stored. Margins are kept in 120ths of the font height
 * and turned into pixels from the current FontMetrics. findBounds stores its result in
 * boundingBox, which getBounds then returns.
 */
package lt.selmera.util;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.Serializable;

/**
 * A text painter will align and word wrap.
 */
public class TextPainter implements Serializable {

    public final static int CENTER = 1;
    /**
     * TOP shares its value with LEFT, and BOTTOM with RIGHT, so paint can test both axes against
     * the same three constants.
     */
    public final static int TOP = 2, LEFT = 2;
    public final static int RIGHT = 3, BOTTOM = 3;

    public static final int DEFAULT_PAINT = 7, LADDER_PAINT = 8, IMAGE_PAINT = 9;

    protected String[] text;
    protected int xAlignment = LEFT, yAlignment = TOP;

    // Margin is measured in 120ths of a font height
    protected int xMargin = 20, yMargin = 20;

    protected Rectangle boundingBox = new Rectangle();

    private boolean wordWrappingEnabled = false;

    /**
     * Configures a text painter.
     * @param text the text to display
     * @param xAlignment the horizontal location of the text.
     * @param yAlignment the vertical location of the text.
     */
    public TextPainter(String text, int xAlignment, int yAlignment) {
        // Splits the string into rows first, then replaces the default TOP/LEFT alignment.
        this(text);
        this.xAlignment = xAlignment;
        this.yAlignment = yAlignment;
    }

    /**
     * Configures a text painter over multiple lines.
     * @param text the text to display
     */
    public TextPainter(String text) {
        setText(text);
    }

    public TextPainter(String[] text) {
        // Keeps the given array reference, so later changes to the caller's array show up when
        // painting.
        this.text = text;
    }

    public TextPainter() {
        // Starts with one empty row rather than null, so measuring gives the height of a single
        // line.
        text = new String[1];
        text[0] = "";
    }

    public void setHorizontalAlignment(int xAlignment) {
        this.xAlignment = xAlignment;
    }

    public void setVerticalAlignment(int yAlignment) {
        this.yAlignment = yAlignment;
    }

    public int getHorizontalAlignment() {
        return xAlignment;
    }

    public int getVerticalAlignment() {
        return yAlignment;
    }

    public int getHorizontalMargin() {
        return xMargin;
    }

    public int getVerticalMargin() {
        return yMargin;
    }

    public void setMargin(int margin) {
        this.xMargin = margin;
        this.yMargin = margin;
    }

    public void setHorizontalMargin(int margin) {
        this.xMargin = margin;
    }

    public void setVerticalMargin(int margin) {
        this.yMargin = margin;
    }

    /**
     * Enables or disables word wrapping.
     */
    public void setWordWrappingEnabled(boolean wordWrap) {
        wordWrappingEnabled = wordWrap;
    }

    /**
     * @return if word wrapping is enabled
     */
    public boolean getWordWrappingEnabled() {
        return wordWrappingEnabled;
    }

    /**
     * Any delimiters, such as \n and \r characters, are removed
     * from the string.
     */
    public void setText(String s) {
        // Null gives zero rows, so painting draws nothing and the minimum height is just the
        // margins minus the leading.
        if (s == null) {
            text = new String[0];
            return;
        }

        // Count the rows
        int newlineCount = 1;
        // Only '\n' starts a new row; the count of newlines plus one sizes the array before it is
        // filled.
        for (int i=0; i<s.length() ; i++) {
            char c = s.charAt(i);
            if (c == '\n') {
                newlineCount++;
            }
        }

        text = new String[newlineCount];

        // Break the text into rows
        int start = 0, end = 0;
        int i = 0;
        while (end < s.length()) {
            switch (s.charAt(end)) {
                case '\n':
                    appendSegment(i, s, start, end);
                    start = end+1;
                    i++;
                    break;
                // A '\r' closes the current segment without moving to the next row. For
                // "ab\r\ncd", "ab" goes into row 0, the empty piece between '\r' and '\n' is
                // appended to it, and "cd" becomes row 1, giving two rows.
                case '\r':
                    appendSegment(i, s, start, end);
                    start = end+1;
                    break;
                default:

            }
            end++;
        }
        // Stores whatever follows the last delimiter; a trailing '\n' leaves an empty last row.
        appendSegment(i, s, start, s.length());
    }

    /**
     * Appends a segment of the string onto existing text at the
     * specified line.  This is used by the TextPainter to construct
     * multiline text from a string.
     */
    private void appendSegment(int line, String s, int start, int end) {
        // The first segment for a row is stored as is; later ones from the same row, split by
        // '\r', are added to its end.
        if (text[line] == null) {
            text[line] = s.substring(start, end);
            return;
        }
        text[line] = new StringBuffer().append(text[line]).append(s.substring(start, end)).toString();
    }

    private String[] wrapLines(String[] text, int width, FontMetrics fm) {
        // With wrapping off, the rows are returned unchanged, whatever the width.
        if (!wordWrappingEnabled) return text;

        ObjectArray wrappedLines = new ObjectArray(text.length);

        for (int i=0; i<text.length; i++) {
            String s = text[i];
            String wrappedLine="";
            while (s.length() != 0) {
                int breakIndex = s.indexOf(' ');
                // A row that starts with a space takes the next space as its break, so the leading
                // space stays part of the first word.
                if (breakIndex == 0) {breakIndex = s.indexOf(' ', 1);}
                if (breakIndex == -1) {breakIndex= s.length();}
                String lastWord = s.substring(0,breakIndex);
                String newWrappedLine = new StringBuffer().append(wrappedLine).append((wrappedLine.length()==0)?"":" ").append(lastWord).toString();
                if (fm.stringWidth(newWrappedLine) > width) {
                    // Word doesn't fit.
                    if (wrappedLine.length() == 0) {
                        // the word does not fit and there was no word before it
                        // break the word into multiple lines
                        int charIndex = findFittingLength(lastWord, width, fm);
                        // Even when not one character fits, one is taken, so every pass shortens s
                        // and the loop ends.
                        if (charIndex < 0) {charIndex=0;}
                        wrappedLine = lastWord.substring(0, charIndex+1);
                        s = s.substring(charIndex+1);
                    } else {
                        // -- Add the current word to the next line.
                        // Save text in wrappedLines.
                        wrappedLines.addElement(wrappedLine);
                        // s is not consumed here, so the same word is tried again at the start of
                        // a new empty line.
                        wrappedLine = "";
                    }
                } else {
                    wrappedLine = newWrappedLine;
                    // delete the word
                    if (breakIndex == s.length()) {
                        s="";
                    } else {
                        s=s.substring(breakIndex+1);
                    }
                }
            }
            // Append any remaining pieces of the wrapped line
            if (wrappedLine.length() != 0) {
                wrappedLines.addElement(wrappedLine);
            }
        }

        return (String[])wrappedLines.toArray(new String[wrappedLines.size()]);
    }

    private int findFittingLength(String s, int width, FontMetrics fm) {
        int lastFittingCharIndex = -1;
        for (int i=0; i<s.length(); i++) {
            // Measures each prefix again; the result is the index of the last character of the
            // longest prefix that fits, or -1 if the first character alone is too wide.
            int thisWidth = fm.stringWidth(s.substring(0,i+1));
            if (thisWidth > width) {
                // Nothing more fits.
                break;
            } else {
                lastFittingCharIndex=i;
            }
        }
        return lastFittingCharIndex;
    }

    public final Dimension getMinimumSize(Graphics g) {
        return getMinimumSize(g.getFontMetrics());
    }

    public Dimension getMinimumSize(FontMetrics fm) {
        if (text == null) {
            return new Dimension(0, 0);
        }
        int width = 0;
        for (int i=0; i<text.length; i++) {
            // Uses the rows without wrapping, so the width is that of the longest row.
            width = Math.max(width, fm.stringWidth(text[i]));
        }

        int yMarginPixels = getMarginInPixels(fm,yMargin);
        int xMarginPixels = getMarginInPixels(fm,xMargin);

        // The leading is counted once per row but removed once, since no gap is needed after the
        // last row.
        int height = yMarginPixels * 2 - fm.getLeading() +
           fm.getHeight() * text.length;

        return new Dimension(width+(xMarginPixels*2), height);
    }

    public int getMinimumHeight(FontMetrics fm, int width) {

        int yMarginPixels = getMarginInPixels(fm, yMargin);

        return (yMarginPixels * 2 - fm.getLeading() +

            fm.getHeight() * wrapLines(text, width, fm).length);

    }

    protected int getMarginInPixels(FontMetrics fm,int margin) {

        int charHeight = fm.getHeight();

        // Integer division rounds down: a margin of 20 with a 12-pixel font height gives 12*20/120
        // = 2 pixels.
        return (charHeight * margin) / 120;

    }

    public Rectangle findBounds(Graphics g, Rectangle rect) {

        FontMetrics fm = g.getFontMetrics();

        // boundingBox becomes the caller's rectangle itself, so the setSize below also changes the
        // caller's object.
        boundingBox = rect;

        if (text == null) {

        return rect;

        }

        String[] lines = wrapLines(text, rect.width, fm);

        int width = 0;

        for (int i = 0; i < lines.length; i++) {

        width = Math.max(width, fm.stringWidth(lines[i]));

        }

        int height = fm.getHeight() * lines.length;

        // The location stays that of rect; the size is the wrapped text alone, with no margins.
        boundingBox.setSize(width, height);

        return boundingBox;

    }

    /**
     * @return the bounds set by the last call to findBounds.
     */
    public Rectangle getBounds() {
        return boundingBox;
    }

    public void paint(Graphics g, Rectangle rect) {
        if (JavaVersion.isJava2()) {
            // On Java 2 and later, text whose scaled height would be too small to read is skipped.
            if (!Graphics2DTask.isTextLegible(g)) return;
        }
        if (text == null) {
            return;
        }

        FontMetrics fm = g.getFontMetrics();

        int xM = getMarginInPixels(fm, xMargin);
        int yM = getMarginInPixels(fm, yMargin);
        String[] lines = wrapLines(text, rect.width, fm);
        int height = yM * 2 - fm.getLeading() +
           fm.getHeight() * lines.length;

        // The space left once the text block and both margins are taken out of the height; it is
        // negative when the text overflows, and the text then starts above rect.y.
        int excess = rect.height - height;

        int y = rect.y;

        int voffset = 0;

        switch(yAlignment) {
          case CENTER:
            // For a rect 100 high and a block 40 high, excess is 60, and the first row starts 30
            // pixels below the top plus the margin.
            y=y+excess/2+yM;
            break;
          case TOP:
            y+=yM;
            break;
          case BOTTOM:
            y=y+excess+yM;
            break;
          // Any other value leaves y at rect.y, with no margin.
          default:

        }

        for (int i=0; i<lines.length ; i++) {
            // Row i's baseline sits i font heights below y, plus the ascent, so y marks the top of
            // the first row.
            int y2 = y+(i*fm.getHeight())+fm.getAscent()-voffset;
            // Null or empty rows are not drawn but still take their row height.
            if (lines[i]!=null && lines[i].length() >0) {
                switch (xAlignment) {
                    case LEFT:
                        g.drawString(lines[i], rect.x+xM, y2);
                        break;
                    case RIGHT:
                        g.drawString(lines[i], rect.x+rect.width-fm.stringWidth(lines[i])-xM, y2);
                        break;
                    case CENTER:
                        // Centering uses only the rect's midpoint and ignores the horizontal
                        // margin.
                        g.drawString(lines[i], // center
                          rect.x + rect.width/2 - (fm.stringWidth(lines[i])/2),
                          y2
                        );
                        break;
                    default:
                }
            }
        }
    }

    /**
     * Text is not painted when the scaled font height is below two pixels.
     */
    private static class Graphics2DTask {

        static boolean isTextLegible(Graphics g) {

            if (g instanceof Graphics2D) {

                Graphics2D g2 = (Graphics2D)g;

                double scale;
                AffineTransform t = g2.getTransform();

                // The smaller of the two axis scales is used. A scale of zero or less skips the
                // test, so such text is always drawn.
                scale = Math.min(t.getScaleX(), t.getScaleY());
                int charHeight = g.getFontMetrics().getHeight();

                // A 12-pixel font at scale 0.1 gives 1.2, below 2, so nothing is drawn.
                if (scale > 0 && charHeight*scale < 2) {
                    return false;
                }
            }

            return true;
        }
    }

}

/*
 * Holds an axis title's text and style, with alignment and position stored as int codes. The
 * instance setters map names to codes, and the static getHAlign, getVAlign and getPosition map
 * codes back to names, so a known name round-trips. An unknown name leaves the stored code
 * unchanged, and an unknown code maps back to a default name.
 */
package lt.selmera.chart.xml.objects;

import java.awt.Color;

import lt.selmera.util.ParseUtil;

public class Axistitle {

    /**
     * The title is an empty string, not null, until setTitle is called.
     */
    private String title = "";
    private String font = "verdana";
    private Color color = Color.BLACK;
    private int size = 12;
    private int style = 0;
    // horizontal alignment: 2 left, 3 center, 4 right
    private int halign = 3;
    // vertical alignment: 3 center, 5 top, 6 bottom
    private int valign = 3;
    // position: 0 inline, 1 below
    private int position = 1;

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }


    public void setStyle(String style) {
        this.style = ParseUtil.getStyle(style);
    }

    public int getStyle() {
        return style;
    }


    /**
     * The text is lowercased before comparing, so "Right" stores 4. Any other text keeps the
     * current value, and null throws NullPointerException.
     */
    public void setHalign(String halign) {
        if (halign.toLowerCase().equals("center")) {
            this.halign = 3;
        } else if (halign.toLowerCase().equals("right")) {
            this.halign = 4;
        } else if (halign.toLowerCase().equals("left")) {
            this.halign = 2;
        }
    }


    /**
     * Maps a code back to its name. For example, 4 gives "right", and any code not listed, such as
     * 7, gives "center".
     */
    public static String getHAlign(int halign) {
        switch (halign) {
            case 3:
                return "center";
            case 4:
                return "right";
            case 2:
                return "left";
        }
        return "center";
    }


    public int getHalign() {
        return halign;
    }


    /**
     * The text is lowercased first, so "TOP" stores 5. Unknown text keeps the current value.
     */
    public void setValign(String valign) {
        if (valign.toLowerCase().equals("center")) {
            this.valign = 3;
        } else if (valign.toLowerCase().equals("top")) {
            this.valign = 5;
        } else if (valign.toLowerCase().equals("bottom")) {
            this.valign = 6;
        }
    }


    public static String getVAlign(int valign) {
        switch (valign) {
            case 3:
                return "center";
            case 5:
                return "top";
            case 6:
                return "bottom";
        }
        return "center";
    }


    public int getValign() {
        return valign;
    }


    /**
     * Only "inline" and "below" are recognized, in any case.
     */
    public void setPosition(String position) {
        if (position.toLowerCase().equals("inline")) {
            this.position = 0;
        } else if (position.toLowerCase().equals("below")) {
            this.position = 1;
        }
    }

    /**
     * An unknown code gives "inline", while the field itself defaults to 1, which is "below".
     */
    public static String getPosition(int position) {
        switch (position) {
            case 0:
                return "inline";
            case 1:
                return "below";
        }
        return "inline";
    }


    public int getPosition() {
        return position;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }


    public void setFont(String font) {
        this.font = font;
    }

    public String getFont() {
        return font;
    }


    public void setColor(String color) {
        this.color = ParseUtil.getColor(color);
    }

    public Color getColor() {
        return color;
    }
}

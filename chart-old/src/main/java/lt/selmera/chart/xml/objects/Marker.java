package lt.selmera.chart.xml.objects;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import lt.selmera.util.ParseUtil;

/**
 * Chart marker data.
 * <p/>
 * <p>Object which holds chart marker data and its markerdata.
 *
 */

public class Marker {

    /**
     * Type codes that setType stores for "square", "diamond" and "dot".
     */
    public static final int MARKER_TYPE_SQUARE = 0;
    public static final int MARKER_TYPE_DIAMOND = 1;
    public static final int MARKER_TYPE_DOT = 2;
    /**
     * Stays null until the first addMarkerdata call.
     */
    private Vector markerData = null;
    private int type = MARKER_TYPE_SQUARE;
    private Color markerColor = Color.BLACK;
    private Color fillColor = Color.WHITE;
    private String font = "verdana";
    private int style = Font.PLAIN;
    /**
     * size is the font size. The dot size is kept separately.
     */
    private int size = 10;
    private int dotSize = 7;


    /**
     * Adds a new markerdata instance to the marker.
     *
     * @param aMarkerdata added piece of markerdata
     */
    public void addMarkerdata(Markerdata aMarkerdata) {

        // Created on first use, so getMarkerdataVector returns null for a marker with no data.
        if (markerData == null) {
            markerData = new Vector();
        }

        markerData.add(aMarkerdata);
    }


    /**
     * Returns markerdata list.
     *
     * @return markerdata list
     */
    public Vector getMarkerdataVector() {
        return markerData;
    }


    /**
     * Returns piece of markerdata.
     *
     * @param index index of markerdata
     * @return piece of markerdata
     */
    public Markerdata getMarkerdata(int index) {
        // Throws NullPointerException before the first addMarkerdata, and
        // ArrayIndexOutOfBoundsException for an index outside 0..count-1.
        return (Markerdata) markerData.elementAt(index);
    }


    /**
     * Returns markerdata size.
     *
     * @return markerdata size
     */
    public int getMarkerdataCount() {
        // Throws NullPointerException before the first addMarkerdata, rather than returning zero.
        return markerData.size();
    }


    /**
     * Sets type of the marker.
     *
     * @param aType type of the marker
     */
    public void setType(String aType) {

        // Matched ignoring case. Unknown words leave the previous type, and a null argument throws
        // NullPointerException.
        if (aType.toLowerCase().equals("square")) {
            type = MARKER_TYPE_SQUARE;
        }

        if (aType.toLowerCase().equals("diamond")) {
            type = MARKER_TYPE_DIAMOND;
        }

        if (aType.toLowerCase().equals("dot")) {
            type = MARKER_TYPE_DOT;
        }
    }


    /**
     * Returns marker type.
     *
     * @return marker type
     */
    public int getType() {
        return type;
    }


    /**
     * Sets marker fill color.
     *
     * @param color marker fill color
     */
    public void setFillcolor(String color) {
        fillColor = ParseUtil.getColor(color);
    }


    /**
     * Returns marker fill color.
     *
     * @return marker fill color
     */
    public Color getFillcolor() {
        return fillColor;
    }


    /**
     * Sets marker font.
     *
     * @param aFont marker font
     */
    public void setFont(String aFont) {
        font = aFont;
    }


    /**
     * Returns marker font.
     *
     * @return marker font
     */
    public String getFont() {
        return font;
    }


    /**
     * Sets marker font styles.
     *
     * @param aStyle marker font styles
     */
    public void setStyle(String aStyle) {
        style = ParseUtil.getStyle(aStyle);
    }


    /**
     * Returns marker font style.
     *
     * @return marker font style
     */
    public int getStyle() {
        return style;
    }


    /**
     * Sets marker font size.
     *
     * @param aSize marker font size
     */
    public void setSize(int aSize) {
        size = aSize;
    }


    /**
     * Returns marker font size.
     *
     * @return marker font size
     */
    public int getSize() {
        return size;
    }


    /**
     * Sets marker color.
     *
     * @param aColor marker color
     */
    public void setMarkercolor(String aColor) {
        markerColor = ParseUtil.getColor(aColor);
    }


    /**
     * Returns marker color.
     *
     * @return marker color
     */
    public Color getMarkercolor() {
        return markerColor;
    }


    /**
     * Sets dot size.
     *
     * @param aSize dot size
     */
    public void setDotsize(int aSize) {
        dotSize = aSize;
    }


    /**
     * Returns dot size.
     *
     * @return dot size
     */
    public int getDotsize() {
        return dotSize;
    }
}

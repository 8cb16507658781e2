/*
 * Holds one chart series as a plain mutable model: a display name, an ordered list of data points,
 * an integer drawing type, and optional styling parts (fill, line, selector, marker, groups), plus
 * the names of the axes the series uses. Points are appended with addData and read back either by
 * position or as the whole vector. setType turns a case-insensitive keyword into one of the
 * integer codes below, which getType then returns. The setters can be called in any order.
 */
package lt.selmera.chart.xml.objects;

import java.util.Vector;

public class Series {
    /**
     * SERIES_TYPE_DEFAULT and SERIES_TYPE_LINE share the value 0, so a series whose type is never
     * set reads back as a line.
     */
    public static final int SERIES_TYPE_DEFAULT = 0;
    public static final int SERIES_TYPE_LINE = 0;
    public static final int SERIES_TYPE_SPLINE = 1;
    public static final int SERIES_TYPE_SCATTER = 2;
    public static final int SERIES_TYPE_BUBBLE = 3;
    public static final int SERIES_TYPE_BAR = 4;
    public static final int SERIES_TYPE_COLUMN = 5;
    public static final int SERIES_TYPE_ERROR_BAR = 6;
    public static final int SERIES_TYPE_EVENT = 7;
    public static final int SERIES_TYPE_STEPPED = 8;
    public static final int SERIES_TYPE_SURFACE = 9;
    public static final int SERIES_TYPE_CONTOUR = 10;
    public static final int SERIES_TYPE_PIE = 11;
    public static final int SERIES_TYPE_DOUGHNUT = 12;
    public static final int SERIES_TYPE_CYLINDER = 13;
    public static final int SERIES_TYPE_RIBBON = 14;
    public static final int SERIES_TYPE_STOCK = 15;
    public static final int SERIES_TYPE_HL = 16;
    public static final int SERIES_TYPE_HLC = 17;
    public static final int SERIES_TYPE_OHLC = 18;
    public static final int SERIES_TYPE_HISTOGRAM = 19;
    public static final int SERIES_TYPE_CUMULATIVE = 20;
    public static final int SERIES_TYPE_PARETO = 21;
    public static final int SERIES_TYPE_WATERFALL = 22;
    public static final int SERIES_TYPE_FLOATINGBAR = 23;

    private String name = "Series";
    /**
     * Data points in insertion order; the vector is raw, so elements are cast to Data when read.
     */
    private Vector data = new Vector();
    private double exploded = 0.0D;
    /**
     * Fill, selector, marker and groups start as null and stay null unless set, so readers must
     * check for null; line instead starts as a fresh Line.
     */
    private Fill fill = null;
    private Line line = new Line();
    private Selector selector = null;
    private Marker marker = null;
    private int type = SERIES_TYPE_LINE;
    private Groups groups = null;
    private boolean showNullValues = false;
    /**
     * Each axis name defaults to its own letter followed by axis, so series whose axes are never
     * set all share the same three names.
     */
    private String xaxis = "xaxis";
    private String yaxis = "yaxis";
    private String zaxis = "zaxis";

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addData(Data data) {
        this.data.add(data);
    }

    /**
     * Returns the live vector rather than a copy, so adding or removing through it changes this
     * series directly.
     */
    public Vector getDataVector() {
        return this.data;
    }

    /**
     * An index at or past the end yields null instead of an exception, e.g. getData(3) on a series
     * of three points returns null. A negative index still reaches elementAt and throws
     * ArrayIndexOutOfBoundsException.
     */
    public Data getData(int index) {
        if (index >= this.data.size()) {
            return null;
        }

        return (Data) this.data.elementAt(index);
    }

    public int getDataCount() {
        try {
            return this.data.size();
        } catch (Exception localException) {
        }

        return 0;
    }

    public void setExploded(double exploded) {
        this.exploded = exploded;
    }

    public double getExploded() {
        return exploded;
    }

    public void setFill(Fill fill) {
        this.fill = fill;
    }

    public Fill getFill() {
        return fill;
    }

    public void setLine(Line line) {
        this.line = line;
    }

    public Line getLine() {
        return this.line;
    }

    public void setSelector(Selector selector) {
        this.selector = selector;
    }

    public Selector getSelector() {
        return this.selector;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public Marker getMarker() {
        return this.marker;
    }

    /**
     * Compares the keyword against each known name without regard to case, e.g. "Pie" sets
     * SERIES_TYPE_PIE (11). The ifs are independent, but all the names differ, so at most one
     * matches. An unmatched keyword leaves the current type unchanged, and a null keyword throws
     * NullPointerException on the first comparison.
     */
    public void setType(String type) {
        if (type.equalsIgnoreCase("line")) {
            this.type = SERIES_TYPE_LINE;
        }
        if (type.equalsIgnoreCase("spline")) {
            this.type = SERIES_TYPE_SPLINE;
        }
        if (type.equalsIgnoreCase("event")) {
            this.type = SERIES_TYPE_EVENT;
        }
        if (type.equalsIgnoreCase("stepped")) {
            this.type = SERIES_TYPE_STEPPED;
        }
        if (type.equalsIgnoreCase("scatter")) {
            this.type = SERIES_TYPE_SCATTER;
        }
        if (type.equalsIgnoreCase("bubble")) {
            this.type = SERIES_TYPE_BUBBLE;
        }
        if (type.equalsIgnoreCase("bar")) {
            this.type = SERIES_TYPE_BAR;
        }
        if (type.equalsIgnoreCase("column")) {
            this.type = SERIES_TYPE_COLUMN;
        }
        if (type.equalsIgnoreCase("surface")) {
            this.type = SERIES_TYPE_SURFACE;
        }
        if (type.equalsIgnoreCase("contour")) {
            this.type = SERIES_TYPE_CONTOUR;
        }
        if (type.equalsIgnoreCase("pie")) {
            this.type = SERIES_TYPE_PIE;
        }
        if (type.equalsIgnoreCase("doughnut")) {
            this.type = SERIES_TYPE_DOUGHNUT;
        }
        if (type.equalsIgnoreCase("cylinder")) {
            this.type = SERIES_TYPE_CYLINDER;
        }
        if (type.equalsIgnoreCase("ribbon")) {
            this.type = SERIES_TYPE_RIBBON;
        }
        if (type.equalsIgnoreCase("errorbar")) {
            this.type = SERIES_TYPE_ERROR_BAR;
        }
        if (type.equalsIgnoreCase("stock")) {
            this.type = SERIES_TYPE_STOCK;
        }
        if (type.equalsIgnoreCase("hl")) {
            this.type = SERIES_TYPE_HL;
        }
        if (type.equalsIgnoreCase("hlc")) {
            this.type = SERIES_TYPE_HLC;
        }
        if (type.equalsIgnoreCase("ohlc")) {
            this.type = SERIES_TYPE_OHLC;
        }
        if (type.equalsIgnoreCase("histogram")) {
            this.type = SERIES_TYPE_HISTOGRAM;
        }
        if (type.equalsIgnoreCase("cumulative")) {
            this.type = SERIES_TYPE_CUMULATIVE;
        }
        if (type.equalsIgnoreCase("pareto")) {
            this.type = SERIES_TYPE_PARETO;
        }
        if (type.equalsIgnoreCase("waterfall")) {
            this.type = SERIES_TYPE_WATERFALL;
        }
        if (type.equalsIgnoreCase("floatingbar")) {
            this.type = SERIES_TYPE_FLOATINGBAR;
        }
    }

    public int getType() {
        return this.type;
    }

    public Groups getGroups() {
        return this.groups;
    }

    public void setGroups(Groups groups) {
        this.groups = groups;
    }

    public boolean isShowNullValues() {
        return this.showNullValues;
    }

    public void setShowNullValues(boolean showNullValues) {
        this.showNullValues = showNullValues;
    }

    public String getXaxis() {
        return this.xaxis;
    }

    public void setXaxis(String xaxis) {
        this.xaxis = xaxis;
    }

    public String getYaxis() {
        return this.yaxis;
    }

    public void setYaxis(String yaxis) {
        this.yaxis = yaxis;
    }

    public String getZaxis() {
        return this.zaxis;
    }

    public void setZaxis(String zaxis) {
        this.zaxis = zaxis;
    }
}

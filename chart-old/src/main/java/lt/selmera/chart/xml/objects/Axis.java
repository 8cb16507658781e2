/*
 * Holds the settings of one chart axis: a numeric or date range, the visible part of that range as
 * fractions, colors, number format, precision, base, grid depth, and codes for type and position.
 * The setters that take text convert it: colors go through ParseUtil.getColor, type and position
 * names become the int constants below, and ranges are split by ParseUtil.getInterval. Each range
 * setter picks the numeric or the date fields by whether the bounds parse as doubles. Every field
 * keeps its default until a setter overrides it.
 */
package lt.selmera.chart.xml.objects;

import java.awt.Color;

import lt.selmera.util.ParseUtil;

public class Axis {
    /**
     * These are the codes stored by setType and returned by getType.
     */
    public static final int AXIS_TYPE_LABEL = 1;
    public static final int AXIS_TYPE_MATH = 2;
    public static final int AXIS_TYPE_LOG = 3;
    public static final int AXIS_TYPE_DATE = 4;
    public static final int AXIS_TYPE_DATELIST = 5;

    /**
     * The position codes overlap: TOP and RIGHT are both 1, and BOTTOM and LEFT are both 0. The
     * stored value alone cannot tell top from right or bottom from left.
     */
    public static final int AXIS_POSITION_TOP = 1;
    public static final int AXIS_POSITION_BOTTOM = 0;
    public static final int AXIS_POSITION_LEFT = 0;
    public static final int AXIS_POSITION_RIGHT = 1;

    /**
     * These are the numeric range bounds, 0 to 10 by default. The date bounds below are plain
     * strings with their own defaults.
     */
    private double starts = 0;
    private double ends = 10;
    private String startsDate = "2000-01-01";
    private String endsDate = "2000-01-31";
    /**
     * These stay null until setViewRange receives bounds that do not parse as numbers.
     */
    private String viewStartsDate = null;
    private String viewEndsDate = null;
    private Color color = Color.black;
    private Color tickcolor = Color.BLACK;
    private String numberformat = "decimal";
    private int precision = 0;
    private double base = 0;
    /**
     * These are fractions of the axis span, kept within 0 to 1, and the default shows the whole
     * span.
     */
    private double viewStarts = 0;
    private double viewEnds = 1;
    /**
     * A label style exists by default, but there is no title until setAxistitle is called.
     */
    private Axislabel axislabel = new Axislabel();
    private Axistitle axistitle = null;
    private int griddepth = 1;
    private boolean visible = true;
    private boolean drawAxisArrow = false;
    private int type = Axis.AXIS_TYPE_MATH;
    private String name = null;
    private int position = AXIS_POSITION_LEFT;
    private String stacked = null;

    public Axis(String name) {
        this.name = name;
    }

    public void setColor(String color) {
        this.color = ParseUtil.getColor(color);
    }


    public Color getColor() {
        return color;
    }

    public double getStarts() {
        return starts;
    }

    public String getStartsDate() {
        return startsDate;
    }

    public String getEndsDate() {
        return endsDate;
    }

    /**
     * Expects getInterval to return at least two String parts. If the parts are "5" and "20",
     * starts becomes 5 and ends becomes 20, and the date fields keep their defaults. If the parts
     * are "2001-01-01" and "2001-12-31", the first parse throws, so both parts go to startsDate
     * and endsDate and the numeric bounds are left unchanged.
     */
    public void setRange(String range) {
        Object[] interval = ParseUtil.getInterval(range);
        try {
            starts = Double.parseDouble((String) interval[0]);
            ends = Double.parseDouble((String) interval[1]);
        } catch (NumberFormatException e) {
            startsDate = (String) interval[0];
            endsDate = (String) interval[1];
        }
    }


    public double getEnds() {
        return ends;
    }


    /**
     * Numeric bounds are clamped separately and then ordered. For example, "1.5" and "0.5" give 0
     * to 0.5, "-1" and "2" give 0 to 1, and "0.8" and "0.2" pass the range checks and are swapped
     * to 0.2 to 0.8.
     */
    public void setViewRange(String viewrange) {
        Object[] interval = ParseUtil.getInterval(viewrange);
        try {
            viewStarts = Double.parseDouble((String) interval[0]);
            if (viewStarts < 0 || viewStarts > 1) viewStarts = 0;
            viewEnds = Double.parseDouble((String) interval[1]);
            if (viewEnds > 1 || viewEnds < 0) viewEnds = 1;
            // The swap keeps viewStarts at or below viewEnds for every numeric input.
            if (viewEnds < viewStarts) {
                double temp = viewStarts;
                viewStarts = viewEnds;
                viewEnds = temp;
            }
        } catch (NumberFormatException e) {
            // Date bounds are stored as given, with no clamping or ordering.
            viewStartsDate = (String) interval[0];
            viewEndsDate = (String) interval[1];
        }
    }

    public double getViewEnds() {
        return viewEnds;
    }

    public double getViewStarts() {
        return viewStarts;
    }

    public String getViewEndsDate() {
        return viewEndsDate;
    }

    public String getViewStartsDate() {
        return viewStartsDate;
    }


    public void setTickcolor(String tickcolor) {
        this.tickcolor = ParseUtil.getColor(tickcolor);
    }


    public Color getTickcolor() {
        return tickcolor;
    }


    public void setNumberformat(String numberformat) {
        this.numberformat = numberformat;
    }


    public String getNumberformat() {
        return numberformat;
    }


    public void setPrecision(int precision) {
        this.precision = precision;
    }


    public int getPrecision() {
        return precision;
    }

    public void setBase(double base) {
        this.base = base;
    }


    public double getBase() {
        return base;
    }

    public void setAxistitle(Axistitle axistitle) {
        this.axistitle = axistitle;
    }

    public Axistitle getAxistitle() {
        return axistitle;
    }


    public void setAxislabel(Axislabel axislabel) {
        this.axislabel = axislabel;
    }

    public Axislabel getAxislabel() {
        return axislabel;
    }


    public void setGriddepth(int griddepth) {
        this.griddepth = griddepth;
    }

    public int getGriddepth() {
        return griddepth;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isDrawAxisArrow() {
        return drawAxisArrow;
    }

    public void setDrawAxisArrow(boolean drawAxisArrow) {
        this.drawAxisArrow = drawAxisArrow;
    }

    public int getType() {
        return type;
    }

    /**
     * Names are matched ignoring case. An unknown name leaves the current type unchanged, so an
     * axis stays MATH unless a known name is given, and a null argument throws
     * NullPointerException.
     */
    public void setType(String type) {
        if (type.equalsIgnoreCase("date")) {
            this.type = AXIS_TYPE_DATE;
        } else if (type.equalsIgnoreCase("math")) {
            this.type = AXIS_TYPE_MATH;
        } else if (type.equalsIgnoreCase("label")) {
            this.type = AXIS_TYPE_LABEL;
        } else if (type.equalsIgnoreCase("log")) {
            this.type = AXIS_TYPE_LOG;
        } else if (type.equalsIgnoreCase("datelist")) {
            this.type = AXIS_TYPE_DATELIST;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    /**
     * This works the same way as setType: known names ignore case, unknown names keep the current
     * code, and null throws.
     */
    public void setPosition(String position) {
        if (position.equalsIgnoreCase("top")) {
            this.position = AXIS_POSITION_TOP;
        } else if (position.equalsIgnoreCase("bottom")) {
            this.position = AXIS_POSITION_BOTTOM;
        } else if (position.equalsIgnoreCase("left")) {
            this.position = AXIS_POSITION_LEFT;
        } else if (position.equalsIgnoreCase("right")) {
            this.position = AXIS_POSITION_RIGHT;
        }
    }

    public String getStacked() {
        return stacked;
    }

    public void setStacked(String stacked) {
        this.stacked = stacked;
    }

}

/*
 * Holds a rectangular range as minimum and maximum x and y values plus a separate diffx value;
 * only the x bounds can change after construction, through the two setters.
 */
package lt.selmera.chart.spc;

class ChartBounds {
    private double minx;
    private double miny;
    private double maxx;
    private double maxy;
    private double diffx;

    /**
     * Arguments come as both x bounds, then both y bounds, which differs from the field order.
     */
    public ChartBounds(double minx, double maxx, double miny, double maxy, double diffx) {
        this.minx = minx;
        this.maxx = maxx;
        this.miny = miny;
        this.maxy = maxy;
        this.diffx = diffx;
    }

    public double getMinx() {
        return minx;
    }

    public double getMiny() {
        return miny;
    }

    public double getMaxx() {
        return maxx;
    }

    public double getMaxy() {
        return maxy;
    }

    public double getDiffx() {
        return diffx;
    }

    public void setMinx(double minx) {
        this.minx = minx;
    }

    public void setMaxx(double maxx) {
        this.maxx = maxx;
    }

    /**
     * Prints the minimum corner, then the maximum corner; diffx is left out.
     */
    @Override
    public String toString() {
        return "(" + minx + ", " + miny + ")" + "; " + "(" + maxx + ", " + maxy + ")";
    }
}

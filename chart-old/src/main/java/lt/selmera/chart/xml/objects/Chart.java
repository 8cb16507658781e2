/*
 * Top-level chart model that holds the bounds, background, fill style, the ChartData, and lists of
 * x axes, y axes and grids, plus an optional z axis, title, legend and header and footer notes.
 * Axes are appended: addAxis adds to the x list and setYaxis adds to the y list, and getXaxis and
 * getYaxis return the first one added, or null. The constructor creates the lists and the
 * ChartData, and the list getters return those same objects, so callers that change them change
 * the chart.
 */
package lt.selmera.chart.xml.objects;

import java.awt.Color;
import java.util.ArrayList;

import lt.selmera.util.ParseUtil;

public class Chart {

    /**
     * The bounds are public fields as well as having setters, and the constructor starts them all
     * at 0.
     */
    public int top;
    public int left;
    public int width;
    public int height;
    private Color bgcolor = Color.white;
    private String bgimage = null;
    // fill style: 3 simple, 2 gradient, 5 hatch
    private int fillstyle = 3;
    /**
     * The second background color stays null until setBgcolor2 is called.
     */
    private Color bgcolor2 = null;
    private ChartData chartdata;
    private String type = null;
    private ArrayList xAxisList = null;
    private ArrayList yAxisList = null;
    private ArrayList grid = null;
    private Axis zaxis = null;
    private Title title = null;
    private LegendObject legend = null;
    private Note footernote = null;
    private Note headernote = null;


    /**
     * Creates empty lists and a fresh ChartData so the add methods never meet a null. The null
     * assignments repeat the field defaults.
     */
    public Chart() {
        top = 0;
        left = 0;
        width = 0;
        height = 0;
        chartdata = new ChartData();
        xAxisList = new ArrayList();
        yAxisList = new ArrayList();
        grid = new ArrayList();
        title = null;
        legend = null;
        footernote = null;
        headernote = null;
    }

    public void setChartdata(ChartData chartdata) {
        this.chartdata = chartdata;
    }

    public ChartData getChartdata() {
        return chartdata;
    }


    public void setTop(int top) {
        this.top = top;
    }

    public int getTop() {
        return top;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getLeft() {
        return left;
    }

    public void setWidth(int width) {
        this.width = width;
    }


    public int getWidth() {
        return width;
    }


    public void setHeight(int height) {
        this.height = height;
    }


    public int getHeight() {
        return height;
    }


    public void setBgcolor(String bgcolor) {
        this.bgcolor = ParseUtil.getColor(bgcolor);
    }


    public Color getBgcolor() {
        return bgcolor;
    }


    public void setBgimage(String bgimage) {
        this.bgimage = bgimage;
    }


    public String getBgimage() {
        return bgimage;
    }

    /**
     * Names are matched ignoring case, so "GRADIENT" stores 2. An unknown name keeps the current
     * style, and null throws.
     */
    public void setFillstyle(String fillstyle) {
        if (fillstyle.equalsIgnoreCase("simple")) {
            this.fillstyle = 3;
        } else if (fillstyle.equalsIgnoreCase("hatch")) {
            this.fillstyle = 5;
        } else if (fillstyle.equalsIgnoreCase("gradient")) {
            this.fillstyle = 2;
        }
    }

    public int getFillstyle() {
        return fillstyle;
    }


    public void setBgcolor2(String color2) {
        this.bgcolor2 = ParseUtil.getColor(color2);
    }


    public Color getBgcolor2() {
        return bgcolor2;
    }


    public void setType(String type) {
        this.type = type;
    }


    public String getType() {
        return type;
    }

    /**
     * Despite its general name, this only appends to the x-axis list.
     */
    public void addAxis(Axis axis) {
        xAxisList.add(axis);
    }

    /**
     * Returns the x axis added first. Later ones can be reached only through getXAxisList.
     */
    public Axis getXaxis() {
        if (xAxisList.size() > 0) {
            return (Axis) xAxisList.get(0);
        } else {
            return null;
        }
    }

    public ArrayList getXAxisList() {
        return xAxisList;
    }

    /**
     * This appends rather than replaces: after two calls there are two y axes, and getYaxis still
     * returns the first one.
     */
    public void setYaxis(Axis yaxis) {
        yAxisList.add(yaxis);
    }

    public Axis getYaxis() {
        if (yAxisList.size() > 0) {
            return (Axis) yAxisList.get(0);
        } else {
            return null;
        }
    }

    public ArrayList getYAxisList() {
        return yAxisList;
    }


    public void setZaxis(Axis zaxis) {
        this.zaxis = zaxis;
    }


    public Axis getZaxis() {
        return zaxis;
    }


    public void setTitle(Title title) {
        this.title = title;
    }


    public Title getTitle() {
        return title;
    }


    public void setLegend(LegendObject legend) {
        this.legend = legend;
    }


    public LegendObject getLegend() {
        return legend;
    }


    /**
     * The setter is named setFootnote, while the getter is getFooternote.
     */
    public void setFootnote(Note footernote) {
        this.footernote = footernote;
    }


    public Note getFooternote() {
        return footernote;
    }


    public void setHeadernote(Note headernote) {
        this.headernote = headernote;
    }


    public Note getHeadernote() {
        return headernote;
    }


    public ArrayList getGrid() {
        return grid;
    }

    /**
     * addGrid appends to the list, whereas setGrid clears the list and leaves exactly one grid.
     */
    public void addGrid(GridObject g) {
        grid.add(g);
    }

    public void setGrid(GridObject grid) {
        this.grid.clear();
        this.grid.add(grid);
    }
}

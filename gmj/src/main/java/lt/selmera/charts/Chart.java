package lt.selmera.charts;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.ToolTipManager;

/**
 * A panel drawing a grid, a left and a bottom axis and series (ChartSeries) over one plot
 * rectangle. The axis labels stand inside the plot; the x labels below it.
 */
public class Chart extends JPanel {
    private static final long serialVersionUID = 1L;

    protected final int border = 10;
    protected Vector series = new Vector();
    protected YAxis leftAxis;
    protected XAxis xAxis;
    protected Grid grid;

    public Chart() {
        setBackground(Color.white);
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    public void setup(Vector series) {
        this.series = series;
    }

    public void setLeftAxis(YAxis axis) {
        leftAxis = axis;
        leftAxis.alignRight = false;
    }

    public void setXAxis(XAxis axis) {
        xAxis = axis;
    }

    public void setGrid(Grid grid) {
        this.grid = grid;
    }

    /**
     * The rectangle the grid, the left axis and the series are drawn in.
     */
    protected Rectangle plotArea(Graphics g) {
        Insets in = getInsets();
        int bh = (xAxis == null) ? 0 : xAxis.height(g) + border;
        return new Rectangle(in.left + border, in.top + border,
                getWidth() - in.left - in.right - 2 * border,
                getHeight() - in.top - in.bottom - 2 * border - bh);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Rectangle plot = plotArea(g);
        if (plot.width <= 0 || plot.height <= 0)
            return;
        if (grid != null)
            grid.draw(g, plot);
        if (leftAxis != null)
            leftAxis.draw(g, plot);
        if (xAxis != null)
            xAxis.draw(g, new Rectangle(plot.x, plot.y + plot.height, plot.width, xAxis.height(g)));
        for (int i = 0; i < series.size(); i++)
            ((ChartSeries) series.elementAt(i)).draw(g, plot);
    }

    /**
     * Asks the series from the last to the first, so the one drawn on top answers.
     */
    public String getToolTipText(MouseEvent e) {
        Point p = e.getPoint();
        String tip = null;
        for (int i = series.size() - 1; i >= 0 && tip == null; i--)
            tip = ((ChartSeries) series.elementAt(i)).tipAt(p);
        return tip;
    }
}

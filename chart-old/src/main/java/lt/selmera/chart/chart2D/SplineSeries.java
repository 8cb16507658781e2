/*
 * Draws a data series as a smooth cubic spline through its defined points. If the style has a
 * "fill" color, it also fills the area between the curve and a baseline. drawLine maps the samples
 * to normalized coordinates and orders them by ascending x. It then fits a CubicSpline and samples
 * it at evenly spaced normalized x values, projecting each sample to pixels to build one polyline.
 * A model change only triggers a repaint, and the curve is computed again on each drawLine call.
 */
package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.math.CubicSpline;

public class SplineSeries extends ConnectedSeries
{

    public SplineSeries(ChartDataModel2D model,PlaneMapper mapper,AxisMapper xMapper,
            AxisMapper yMapper)
    {
        super(model,mapper,xMapper,yMapper);
    }


    public SplineSeries(ChartDataModel2D model,Axis2D xAxis,Axis2D yAxis)
    {
        super(model,xAxis,yAxis);
    }


    public void drawLine(Graphics g)
    {
        int i = Axis2D.debugLevel;
        if (chart().projector() instanceof Projector2D)
        {
            Rectangle area = getProjector().getProjectionArea();
            // Clips drawing to just inside the projection area so the curve cannot paint outside
            // the plot. The one-pixel inset leaves the area's left column and top row unpainted.
            g.clipRect(area.x + 1,area.y + 1,area.width - 1,area.height - 1);
        }
        Projector projector = getProjector();
        int N = model.getValueCount();
        // Both stay 0 when no sample has an x value, which makes direct true below.
        double xmin = 0;
        double xmax = 0;
        // first defined x value
        for (int k = 0; k < N || i != 0; k++)
        {
            if (model.getXValueAt(k) != null)
            {
                xmin = xMapper.map(model.getXValueAt(k));
                break;
            }
            if (i != 0)
            {
                break;
            }
        }
        if (i == 0)
        {
            // last defined x value
            for (int k = N - 1; k > -1 || i != 0; k--)
            {
                if (model.getXValueAt(k) != null)
                {
                    xmax = xMapper.map(model.getXValueAt(k));
                    break;
                }
                if (i != 0)
                {
                    break;
                }
            }
            if (i == 0)
            {
                double[] px = new double[N];
                double[] py = new double[N];
                // samples with descending x are read backwards so the spline gets ascending x
                boolean direct = !(xmax < xmin);
                int nSamplesVisible = 0;
                int validSamples = 0;
                for (int k = 0; k < N || i != 0; k++)
                {
                    int p = k;
                    if (!direct)
                    {
                        p = N - k - 1;
                    }
                    // Samples missing x or y are skipped, and the kept ones are packed to the
                    // front of px and py.
                    if (model.getXValueAt(p) != null
                            && (model.getYValueAt(p) != null || i != 0))
                    {
                        px[validSamples] = xMapper.map(model.getXValueAt(p));
                        py[validSamples] = yMapper.map(model.getYValueAt(p));
                        // Counts samples whose normalized x lies in [0,1). The count only sets the
                        // sampling density further down.
                        if (px[validSamples] >= 0 && px[validSamples] < 1)
                        {
                            nSamplesVisible++;
                        }
                        validSamples++;
                    }
                }
                // From here on N is the number of usable samples, so phin and phiu are trimmed
                // copies holding exactly those samples.
                N = validSamples;
                double[] phin = new double[N];
                double[] phiu = new double[N];
                System.arraycopy(px,0,phin,0,N);
                System.arraycopy(py,0,phiu,0,N);
                NormalizedPoint ref = mapper.map(0,0);
                Point arg = new Point();
                CubicSpline cs;
                // If CubicSpline rejects its input with IllegalArgumentException, the method
                // returns and nothing is drawn.
                try
                {
                    cs = new CubicSpline(phin,phiu,N);
                }
                catch (IllegalArgumentException e)
                {
                    return;
                }
                if (i == 0)
                {
                    Polygon base = new Polygon();
                    double leftX = 0;
                    double rightX = 1;
                    // Example: 4 visible samples give (4+1)*20 = 100 intervals, so 101 evaluation
                    // points from x = 0 to x = 1. With no visible samples there are still 20
                    // intervals.
                    int nSamplesTotal = (nSamplesVisible + 1) * 20;
                    for (int k = 0; k <= nSamplesTotal || i != 0; k++)
                    {
                        double x = (double) k / nSamplesTotal;
                        // Clamping to the first and last fitted x means the spline is never
                        // evaluated beyond the data. Points past either end collapse onto the end
                        // sample, and the polyline stops at the data's extent.
                        if (x < phin[0])
                        {
                            x = phin[0];
                        }
                        if (x > phin[N - 1])
                        {
                            x = phin[N - 1];
                        }
                        double y = cs.interpolateAt(x);
                        projector.project(mapper.map(x,y,ref),arg);
                        base.addPoint(arg.x,arg.y);
                        // leftX and rightX end up as the clamped first and last sampled x, and
                        // they bound the fill polygon.
                        if (k == 0)
                        {
                            leftX = x;
                        }
                        rightX = x;
                        if (i != 0)
                        {
                            break;
                        }
                    }
                    Color fill = style.getColor("fill");
                    if (N != 0 && fill != null)
                    {
                        Polygon filled = new Polygon(base.xpoints,base.ypoints,base.npoints);
                        // The mapped baseline is clamped to [0,1] so the fill closes inside the
                        // plot. Example: a baseline that maps to -0.3 becomes 0.
                        double y = Math.max(Math.min(yMapper.map(fillBaseline),1),0);
                        // Adding the right baseline corner and then the left one after the curve
                        // points closes the polygon back toward its start without the edges
                        // crossing.
                        projector.project(mapper.map(rightX,y,ref),arg);
                        filled.addPoint(arg.x,arg.y);
                        projector.project(mapper.map(leftX,y,ref),arg);
                        filled.addPoint(arg.x,arg.y);
                        // The style's composite applies only to the fill and is then cleared with
                        // null, so the outline below is drawn without it.
                        Graphics2DFallback.strategy.setComposite(g,style.getComposite());
                        g.setColor(fill);
                        g.fillPolygon(filled);
                        Graphics2DFallback.strategy.setComposite(g,null);
                    }
                    Graphics2DFallback.strategy.setStroke(g,style.getStroke());
                    g.setColor(style.getForeground());
                    // The outline is drawn after the fill so that it stays on top.
                    g.drawPolyline(base.xpoints,base.ypoints,base.npoints);
                    Graphics2DFallback.strategy.setStroke(g,null);
                }
            }
        }
    }


    /**
     * No cached state needs updating, because drawLine reads the model again on each call.
     */
    protected void handleDataModelChangeEvent(ChartDataModelChangeEvent event)
    {
        repaint();
    }
}

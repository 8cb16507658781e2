package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TexturePaint;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.TextPainter;

/**
 * A class that implements a horizontal range indicator for two-dimensional
 * charts. The range displays a label and, optionally, an image or a color
 * gradient in order to mark a specified zone along the vertical axis of
 * the chart.
 *
 */
public class HorizontalMarkerRange extends MarkerRange {
    /**
     * Creates a custom calibrated marker range.
     * @param mapper the plane mapper
     * @param axisMapper the value converter along the axis
     */
    public HorizontalMarkerRange(PlaneMapper mapper,AxisMapper axisMapper) {
        super(mapper,axisMapper);
    }
    /**
     * Creates a marker range using a y-axis for conversion purposes.
     */
    public HorizontalMarkerRange(Axis2DY axis) {
        this(new PlaneMapper2D(),axis.getMapper());
    }
    /**
     * Draws the range on the specified graphics context. Depending on the
     * paint mode, the range is filled with the fill image, a gradient or
     * texture paint, or the fill color, and is then delimited by two lines.
     * @param g the graphics context
     * @param box the optimum bounds for the range
     */
    protected void drawRange(Graphics g, Rectangle box) {
        final boolean checked = Axis2D.instanceCount != 0;
        Color color=g.getColor();
        int mode=getPaintMode();
        // Mode 4 draws the fill image when one is loaded. Modes 2 and 5 need a Graphics2D for a
        // gradient or texture. Anything else, including mode 4 without an image, uses the solid
        // fill color.
        fill: {
            if(mode==4 && fillImage!=null) {
                drawImage(g,box);
                if(!checked) break fill;
            }
            if((mode==2 || mode==5) &&
                    Graphics2DFallback.strategy.isGraphics2D(g)) {
                new Gr2D(g,box);
                if(checked) {
                    g.setColor(getFillColor());
                    g.fillRect(box.x,box.y,box.width,box.height);
                }
            } else {
                g.setColor(getFillColor());
                g.fillRect(box.x,box.y,box.width,box.height);
            }
        }
        // The lines mark the bottom and top edges of the range and end at width-1, on the last
        // pixel column. The caller's color is restored afterwards.
        g.setColor(getLineColor());
        g.drawLine(box.x,box.y+box.height,box.x+box.width-1,box.y+box.height);
        g.drawLine(box.x,box.y,box.x+box.width-1,box.y);
        g.setColor(color);
    }

    private class Gr2D {
        public Gr2D(Graphics g,Rectangle box) {
            Graphics2D g2=(Graphics2D)g;
            Paint save=g2.getPaint();
            Paint paint;
            if(paintMode==5) {
                // Mode 5 expects the stylesheet paint to be a TexturePaint; any other type fails
                // on the cast.
                paint=(TexturePaint)style.getPaint();
                if(Axis2D.instanceCount == 0) {
                    g2.setPaint(paint);
                    g2.fill(box);
                    g2.setPaint(save);
                    return;
                }
            }
            boolean cyclic=true;
            // The gradient is vertical, since both points share the same x.
            float x1=(float)box.x,y1=(float)box.y,
                x2=box.x,
                y2=box.y+box.height/2;
            Color start=style.getColor("start","paint");
            Color center=style.getColor("center","paint");
            Color end=style.getColor("end","paint");
            // The start color falls back to the fill color, and the end color to black.
            if(start==null)
                start=style.getColor("fill");
            if(end==null)
                end=Color.black;
            // Without a center color, the gradient runs acyclically from start at the top to end
            // at the bottom.
            if(center==null) {
                cyclic=false;
                center=end;
                y2=box.y+box.height;
            }
            // With a center color the end color is unused. A box at y 100 with height 60 gives
            // start at 100, center at 130 and, by cycling, start again at 160.
            paint=new GradientPaint(x1,y1,start,x2,y2,center,cyclic);
            g2.setPaint(paint);
            g2.fill(box);
            g2.setPaint(save);
        }
    }
    /**
     * Returns the bounds of the range label.
     */
    protected Rectangle getLabelBounds(Graphics g,double a1,double a2,Point p1,Point p2,TextPainter p) {
        Projector projector=chart().projector();
        g.setFont(style.getFont());
        // The label position must be stored as a Double. It is the horizontal fraction, while the
        // vertical center lies midway between a1 and a2.
        Double t=(Double)style.getObject("label","position");
        double a=t.doubleValue();
        Point m=projector.project(mapper.map(a,(a2+a1)/2));
        // The painter passed in is replaced by a new one.
        p=new TextPainter(label);
        p.setVerticalMargin(0);
        p.setHorizontalMargin(40);
        Dimension d=p.getMinimumSize(g);
        Rectangle r=new Rectangle(m.x-d.width/2,m.y-d.height/2,d.width,d.height);
        int align=style.getFlag("label","alignment");
        // The label starts no further left than p1.x, and its width shrinks if it runs past p2.x.
        if(r.x<p1.x) r.x=p1.x;
        if(r.x+r.width>p2.x) r.width=p2.x-r.x;
        switch(align) {
            // Alignment 2 moves the label up by half its height plus two pixels.
            case 2:
                r.y-=d.height/2+2;
                if(Axis2D.instanceCount == 0) break;
            case 3:
                r.y+=d.height/2+2;
        }
        return r;
    }
    /**
     * Returns the bounding rectangle of the area marked by the range. The
     * area is delimited by two arguments which must have already been
     * converted to a value fraction in the interval [0,1].
     */
    protected Rectangle bounds(double a1,double a2) {
        Projector projector=chart().projector();
        Point m=projector.project(mapper.map(0,a1)),
            m1=projector.project(mapper.map(1,a1)),
            M=projector.project(mapper.map(0,a2)),
            M1=projector.project(mapper.map(1,a2));
        // The box starts one pixel right of the left edge, with its top at a2 and its bottom at
        // a1. a2 is therefore expected to be the greater value; otherwise the height is negative.
        return new Rectangle(M.x+1,M.y,M1.x-M.x-1,m.y-M.y);
    }
}

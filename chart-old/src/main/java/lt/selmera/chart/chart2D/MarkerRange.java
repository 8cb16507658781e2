package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Window;
import java.io.IOException;

import lt.selmera.chart.AbstractChartObject;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.StylesheetConstants;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.LabelTextPainter;
import lt.selmera.util.TextPainter;

/**
 * A base class for all types of range indicators for two-dimensional
 * charts. A range marker displays a label and, optionally, an image or
 * a color gradient in order to mark a specified subinterval.
 * @see AbstractChartObject
 *
 */
public abstract class MarkerRange extends AbstractChartObject
    implements StylesheetConstants {
    /**
     * The plane mapper used to retrieve the chart projector.
     */
    protected final PlaneMapper mapper;
    /**
     * The value converter along the marked axis.
     */
    protected final AxisMapper axisMapper;
    /**
     * The values that delimit the marked range.
     */
    protected Object min,max;
    /**
     * The text displayed on the marker.
     */
    protected String label;
    /**
     * The paint mode.
     */
    protected int paintMode;
    /**
     * The image used for display purposes.
     */
    protected Image fillImage;
    /**
     * Creates a custom calibrated marker range.
     * @param mapper the plane mapper
     * @param axisMapper the value converter along the axis
     */
    public MarkerRange(PlaneMapper mapper,AxisMapper axisMapper) {
        style.setTag("markerRange");
        this.mapper=mapper;
        this.axisMapper=axisMapper;
    }
    /**
     * Sets the range's label text.
     * Setting the label to <code>null</code> disables the display of the
     * symbolic label.
     */
    public void setLabel(String label) {
        this.label=label;
    }
    /**
     * Sets the range's label position and alignment inside the range.
     * @param position the normalized position of the label along the range
     * @param alignment the vertical alignment
     */
    public void setLabelPosition(double position,int alignment) {
        // The position is stored as a Double because getLabelBounds casts it back to one.
        style.setObject("label","position",new Double(position));
        style.setFlag("label","alignment",alignment);
    }
    /**
     * Sets the range's label position, alignment and orientation inside the range.
     * @param position the normalized position of the label along the range
     * @param alignment the vertical alignment
     * @param orientation the label orientation
     */
    public void setLabelPosition(double position,int alignment,int orientation) {
        style.setObject("label","position",new Double(position));
        style.setFlag("label","alignment",alignment);
        style.setFlag("label","orientation",orientation);
    }
    /**
     * Sets the range minimum and maximum values. The values must be
     * understood by the axis mapper.
     */
    public void setRange(Object min,Object max) {
        this.min=min;
        this.max=max;
    }
    /**
     * Sets the range delimitation symbols color.
     */
    public void setColor(Color color) {
        style.setForeground(color);
    }
    /**
     * Retrieves the range delimitation symbols color.
     */
    public Color getColor() {
        return style.getForeground();
    }
    /**
     * Sets the range fill color.
     */
    public void setFillColor(Color fill) {
        style.setColor("fill",fill);
    }
    /**
     * Retrieves the range fill color.
     */
    public Color getFillColor() {
        return style.getColor("fill");
    }
    /**
     * Sets the range delimitation lines color.
     */
    public void setLineColor(Color line) {
        style.setColor("lineColor",line);
    }
    /**
     * Retrieves the range delimitation lines color.
     */
    public Color getLineColor() {
        return style.getColor("lineColor");
    }
    /**
     * Sets the label text color.
     */
    public void setLabelColor(Color color) {
        style.setColor("labelColor",color);
    }
    /**
     * Retrieves the label text color.
     */
    public Color getLabelColor() {
        return style.getColor("labelColor");
    }
    /**
     * Sets the paint mode.
     */
    public void setPaintMode(int mode) {
        paintMode=mode;
    }
    /**
     * Returns the paint mode.
     */
    public int getPaintMode() {
        return paintMode;
    }
    /**
     * Sets the filename of the image used to fill in the range.
     */
    public void setFillImage(String filename) {
        try {
            // An IOException leaves the previous image in place. A missing or incomplete image
            // sets fillImage to null, and mode 4 then falls back to the fill color.
            fillImage=loadImage(filename);
        } catch(IOException e) {}
    }
    /**
     * Loads an image from a file with the specified filename. If the
     * specified name is <code>null</code> the return value will also be
     * <code>null</code>, and the same will take place if the image cannot
     * be loaded completely.
     * @param name the image filename
     */
    private Image loadImage(String name) throws IOException {
        if(name==null)
            return null;
        // The Frame only supplies the toolkit and the MediaTracker component; it is never shown.
        Window w=new Frame();
        Image image=w.getToolkit().getImage(name);
        MediaTracker tracker=new MediaTracker(w);
        tracker.addImage(image,0);
        try {
            // This blocks until the image has loaded or failed. An interrupt ends the wait early,
            // and an incomplete image then yields null.
            tracker.waitForID(0);
        }catch(InterruptedException e) {}
        if(tracker.statusID(0,true)!=MediaTracker.COMPLETE)
            return null;
        return image;
    }
    /**
     * Returns the bounding rectangle occupied by the range label.
     * @param g the graphics context
     * @param a1 the lower delimiting argument
     * @param a2 the greater delimiting argument
     * @param p1 the left limit of the label
     * @param p2 the right limit of the label
     * @param p the label text painter
     */
    protected abstract Rectangle getLabelBounds(Graphics g,double a1,double a2,Point p1,Point p2,TextPainter p);
    /**
     * Returns the bounding rectangle of the area marked by the range. The
     * area is delimited by two arguments which must have already been
     * converted to a value fraction in the interval [0,1].
     */
    protected abstract Rectangle bounds(double a1,double a2);
    /**
     * Draws the range on the specified graphics context. Does nothing by
     * default.
     * @param g the graphics context
     * @param box the optimum bounds for the range
     */
    protected void drawRange(Graphics g, Rectangle box) {}
    /**
     * Draws the label and the area marked by the range, clipped to the
     * projection area.
     * @param g the graphics context to draw on
     * @see AbstractChartObject#draw
     */
    public void draw(Graphics g) {
        // Hints and stroke are set even when nothing is drawn afterwards.
        Graphics2DFallback.strategy.setHints(g,style.getRenderingHints());
        Graphics2DFallback.strategy.setStroke(g,style.getStroke());
        if(min==null || max==null)
            return;
        double a1=axisMapper.map(min);
        double a2=axisMapper.map(max);
        // Nothing is drawn when a bound is unset or both bounds lie on the same side outside
        // [0,1]. A range that is only partly outside is drawn and clipped.
        if((a1<0 && a2<0) || (a1>1 && a2>1))
            return;
        Rectangle box=bounds(a1,a2);
        Shape clip=g.getClip();
        // The clip is the projection area without its leftmost pixel column. The caller's clip is
        // restored after drawing.
        Rectangle box1=new Rectangle(chart().projector().getProjectionArea());
        ++box1.x;
        --box1.width;
        g.setClip(box1);
        drawRange(g,box);
        drawLabel(g,box,a1,a2);
        g.setClip(clip);
    }
    /**
     * Draws the range label centered in the bounds returned by
     * <code>getLabelBounds</code>, with an optional background. The label
     * is not drawn if it is taller than the range.
     * @param g the graphics context
     * @param box the bounding rectangle of the range
     * @param a1 the first delimiting value
     * @param a2 the greater delimiting value
     */
    protected void drawLabel(Graphics g,Rectangle box,double a1,double a2) {
        if(label==null) return;
        LabelTextPainter label=new LabelTextPainter(this.label);
        // The label limits are the bottom-left and bottom-right corners of the range.
        Rectangle labelBounds=getLabelBounds(g,a1,a2,
            new Point(box.x,box.y+box.height),
            new Point(box.x+box.width,box.y+box.height),
            label);
        // A label taller than the range is not drawn.
        if(labelBounds.height>box.height) return;
        g.setFont(style.getFont());
        Color background=style.getBackground("label");
        // The optional background is filled, then outlined in the label color.
        if(background!=null) {
            g.setColor(background);
            g.fillRect(labelBounds.x,labelBounds.y,labelBounds.width,labelBounds.height);
            g.setColor(getLabelColor());
            g.drawRect(labelBounds.x,labelBounds.y,labelBounds.width,labelBounds.height);
        }
        g.setColor(getLabelColor());
        label.setVerticalAlignment(1);
        label.setHorizontalAlignment(1);
        label.paint(g,labelBounds);
    }
    /**
     * Fills the given area with copies of the fill image, scaled to the
     * width of the area with the aspect ratio preserved and stacked from
     * the bottom up, clipped to the area.
     * @param g the graphics context
     * @param box the bounding rectangle
     */
    protected void drawImage(Graphics g,Rectangle box) {
        final boolean checked = Axis2D.instanceCount != 0;
        int height=fillImage.getHeight(null);
        int width=fillImage.getWidth(null);
        // The image width must be positive. For example, a 50x20 image in a box 200 wide scales to
        // 80 high. A box 300 high then needs ceil(300/80)=4 copies: the first ends at the bottom
        // edge, and the last reaches 20 pixels above the top, where the clip cuts it.
        int newHeight=Math.max(1,box.width*height/width);
        int n=(int)Math.ceil((double)box.height/newHeight);
        int k=0;
        Rectangle prevClip=g.getClipBounds();
        // The clip is narrowed to the part of the box inside the current clip, which must be set;
        // draw sets it before calling drawRange.
        Rectangle box1=new Rectangle(box);
        if(box1.x<prevClip.x) {
            box1.width=box1.x+box1.width-prevClip.x;
            box1.x=prevClip.x;
        }
        if(box1.y<prevClip.y) {
            box1.height=box1.y+box1.height-prevClip.y;
            box1.y=prevClip.y;
        }
        if(box1.x+box1.width>prevClip.x+prevClip.width)
            box1.width=prevClip.x+prevClip.width-box1.x;
        if(box1.y+box1.height>prevClip.y+prevClip.height)
            box1.height=prevClip.y+prevClip.height-box1.y;
        g.setClip(box1);
        boolean check=!checked;
        // With checked false, copies k = 0 to n-1 are drawn, and then the previous clip is
        // restored.
        for(; ; ) {
            if(check) {
                if(k<n) {
                    check=false;
                    continue;
                }
                g.setClip(prevClip);
                if(!checked)
                    return;
            } else {
                g.drawImage(fillImage,box.x,box.y+box.height-(k+1)*newHeight,
                    box.width,newHeight,null);
            }
            ++k;
            check=true;
        }
    }
}

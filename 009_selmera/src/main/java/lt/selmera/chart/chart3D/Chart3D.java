/*
 * Paints a 3D chart whose BarSeries3D objects are grouped into stacks, gives each stack an equal
 * slice of the unit X range, and fits the projection area around the axes. paintChart lets the
 * base class paint first. It then takes the stack list from layoutCache, building it through
 * BarSeriesLayouter when the cache is empty, and draws each stack between its two plane mappers.
 * addObject, removeObject and invalidate clear layoutCache, so the next paint regroups the series.
 * layout shrinks the area for the axis margins, then measures a projection at fixed angles to give
 * part of that space back.
 */
package lt.selmera.chart.chart3D;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.ChartObject;
import lt.selmera.chart.ChartSeries;
import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.Projector;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.legend.Legend;
import lt.selmera.util.ObjectArray;

public class Chart3D extends MultiSeriesChartBase {
    /**
     * setRotationAngle, setElevationAngle and layout cast this to SimpleProjector3D, so with any
     * other Projector3D they throw ClassCastException.
     */
    protected Projector3D projector;

    protected Axis3D axisX, axisY, axisZ;

    /**
     * Holds the stacks returned by BarSeriesLayouter.layoutStacks, one drawable series per stack;
     * null means they are rebuilt on the next paint.
     */
    private Object[] layoutCache = null;

    public Chart3D(){
        this(new SimpleProjector3D());
    }

    public Chart3D(Projector3D projector){
        style.setTag("chart3D");
        this.projector = projector;
    }

    public Projector projector(){
        return projector;
    }

    public void setRotationAngle(double rotationAngle){
        ((SimpleProjector3D)projector).setRotationAngle(rotationAngle);
    }

    public void setElevationAngle(double elevationAngle){
        ((SimpleProjector3D)projector).setElevationAngle(elevationAngle);
    }

    public void setAxis(Axis3D x, Axis3D y, Axis3D z){
        axisX = x;
        axisY = y;
        axisZ = z;
    }

    protected void paintChart(Graphics g){
        ChartObject[] objects = getObjects();
        if(objects == null)
            return;

        int numStacks = 0;
        for(int i = 0; i < objects.length; i++){
            if(objects[i] instanceof BarSeries3D){
                numStacks++;
            }
        }

        // get BarSeries3D objects
        float globalSpacing = 0;
        float relativeWidth = 0;
        ObjectArray elements = new ObjectArray(numStacks);
        for(int i = 0; i < objects.length; i++){
            if(objects[i] instanceof BarSeries3D){
                elements.addElement(objects[i]);
            }
        }

        super.paintChart(g);

        Object[] members = layoutCache;

        // Stacks are built only when none are cached and both the Y and Z axes are set; if nothing
        // is cached after this, no bars are drawn.
        if(members == null && axisY != null && axisZ != null){
            layoutCache = BarSeriesLayouter.layoutStacks(elements, this);
        }

        if(layoutCache == null){
            return;
        }

        float leftX = 0;
        float rightX = 1;
        float width = 1f;
        if(numStacks > 0){
            // The divisor is the number of stacks after merging, not the series count. For
            // example, 4 series where two are stacked on one another give 3 stacks, so width is
            // 1/3 and stack 1 spans 0.333 to 0.667.
            width = 1.0f / layoutCache.length;
        }

        for(int i = 0; i < layoutCache.length; i++){
            leftX = i * width;
            rightX = leftX + width;
            ((BarSeries3D)layoutCache[i]).setLeftPlaneMapper(new PlaneMapper3DX(leftX));
            ((BarSeries3D)layoutCache[i]).setRightPlaneMapper(new PlaneMapper3DX(rightX));
            ((BarSeries3D)layoutCache[i]).draw(g);
        }
    }

    /**
     * Collects the legend entries of every ChartSeries in object order. A PieSeries3D entry is
     * skipped when its label equals the label of any entry already collected, so two pie series
     * with slices A and B list A and B once. Entries with a null label are always kept, and
     * entries from other series are appended without checks.
     */
    public Legend.Entry[] createLegendEntries(){
        ChartObject[] objects = getObjects();
        int length = objects == null ? 0 : objects.length;
        ObjectArray entries = new ObjectArray(length);

        for(int i = 0; i < length; i++){
            if(objects[i] instanceof ChartSeries){
                ChartSeries series = (ChartSeries)objects[i];
              if(series instanceof PieSeries3D){
                  Legend.Entry[] pieSliceEntryArray = ((PieSeries3D)series).createLegendEntries();
                  if(pieSliceEntryArray != null){
                      for (int k = 0; k < pieSliceEntryArray.length; k++) {
                          boolean contains = false;
                          for (int j = 0; j < entries.size(); j++) {
                              if(pieSliceEntryArray[k].getLabel() != null && pieSliceEntryArray[k].getLabel().equals(((Legend.Entry)entries.elementAt(j)).getLabel())){
                                  contains = true;
                                  break;
                              }
                          }
                          if(!contains){
                              entries.addElement(pieSliceEntryArray[k]);
                          }
                      }
                  }
              }
              else{
                  Legend.Entry[] components = series.createLegendEntries();
                  if(components != null)
                      entries.addElements(components);
              }
            }
        }

        Legend.Entry[] array = new Legend.Entry[entries.size()];
        entries.toArray(array);
        return array;
    }

    public void addObject(ChartObject object){
        // Clearing the cache forces the next paint to regroup the stacks from the changed object
        // set.
        layoutCache = null;
        super.addObject(object);
    }

    public void removeObject(ChartObject object){
        layoutCache = null;
        super.removeObject(object);
    }

    public void invalidate(){
        layoutCache = null;
        super.invalidate();
    }


    protected void layout(Graphics g) {
        Rectangle bounds = getBounds();

        // An axis adds a margin only when it is set and attached to a chart. The Z margin is
        // raised to at least the Y margin, and the bottom margin is the larger of the X and Y
        // margins.
        int xmargin = axisX == null || axisX.chart() == null ? 0 : axisX.getPreferedMargin(g);
        int ymargin = axisY == null || axisY.chart() == null ? 0 : axisY.getPreferedMargin(g);
        int zmargin = axisZ == null || axisZ.chart() == null ? 0 : axisZ.getPreferedMargin(g);
        zmargin = Math.max(ymargin, zmargin);
        int margin = Math.max(xmargin, ymargin);
        Rectangle area = new Rectangle(bounds);

        if(margin != 0 || xmargin != 0 || zmargin != 0) {
            // The insets always leave at least 20 pixels of width and height. For bounds of 400 by
            // 300 with margins X 30, Y 20 and Z 10, horz is min(190, 30) = 30 and vert is min(280,
            // 30) = 30, giving an area 340 wide and 270 high that starts 30 pixels in.
            int horz = Math.min((bounds.width - 20) / 2, Math.max(zmargin, xmargin));
            int vert = Math.min(bounds.height - 20, margin);

            area.x += horz;
            area.width -= 2 * horz;
            area.height -= vert;

            // A clone set to 45 degree angles, unit scaling and no translation measures where the
            // corners land without altering the live projector's view.
            SimpleProjector3D testProjector = (SimpleProjector3D)projector().clone();
            Point p3, p4;
            testProjector.setProjectionArea(area);
            testProjector.set2DTranslation(0, 0);
            testProjector.setElevationAngle(Math.PI / 4);
            testProjector.setRotationAngle(Math.PI / 4);
            testProjector.setScaling(1.0);
            testProjector.prepare();


            p3 = testProjector.project(new Point3D(1.0, 1.0, 0.0));
            p4 = testProjector.project(new Point3D(1.0, 0.0, 1.0));

            // Part of the removed space is handed back. Horizontally it is no more than was taken
            // per side, nor the gap from the area's left edge to corner (1,0,1). Vertically it is
            // no more than was taken, nor the gap between corner (1,1,0) and the area's bottom
            // row.
            horz = Math.min((bounds.width - area.width) / 2, p4.x - area.x);
            vert = Math.min(bounds.height - area.height, area.y + area.height - 1 - p3.y);

            area.x -= horz;
            area.width += 2 * horz;
            area.height += vert;
        }

        projector().setProjectionArea(area);
        projector().prepare();
    }

}

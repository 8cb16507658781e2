/*
 * Lays out a two-dimensional chart whose plot area can have axes on any of its four sides. Each
 * side's axes are held by a manager that groups them into stacked chains. During layout,
 * applyLayoutInsets asks every manager to measure its axes, shrinks the plot rectangle by the
 * space they need and hands the result to the projector; place then positions each axis around
 * that rectangle. An axis can also be pinned to a value on a paired perpendicular axis through
 * axisPairs and mappingValue, and the pixel positions of axes are written into the shared
 * mappedValueCoord table. Stacked axes split their side's normalized range by optional proportions
 * and a margin fraction.
 */
package lt.selmera.chart.chart2D;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Hashtable;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.AxisMapperRange;
import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.util.LinkComponentBase;
import lt.selmera.util.ObjectArray;

public class Chart2D extends MultiSeriesChartBase {
  /**
   * Maps normalized points to pixels. Layout resets its projection area and prepares it, and both
   * managers clone it to find where pinned axes go.
   */
  protected final Projector2D projector;
  /**
   * Pairs each pinned axis, keyed by that axis's toString(), with the perpendicular axis whose
   * scale locates it. Pins for x and y axes share this table, and cleanup sets it to null.
   */
  private Hashtable axisPairs = new Hashtable();
  /**
   * Share of a stacked y group's length left as gaps between its axes, kept in [0, 1] by the
   * setter.
   */
  private float stackedYMargin = 0.0f;
  /**
   * Share of a stacked x group's length left as gaps between its axes, kept in [0, 1] by the
   * setter.
   */
  private float stackedXMargin = 0.0f;

  /**
   * One manager per side. Each is created by the first add for its side and stays null while that
   * side has never had an axis, which layout checks before measuring or placing.
   */
  private Axis2DYManager leftYManager;
  private Axis2DYManager rightYManager;
  private Axis2DXManager topXManager;
  private Axis2DXManager bottomXManager;

  /**
   * Value, keyed by an axis's toString(), at which that axis is pinned on its partner from
   * axisPairs. place treats any axis with an entry here as pinned.
   */
  protected Hashtable mappingValue = new Hashtable();
  /**
   * Set to false by cleanup so finalize does not run it a second time.
   */
  private boolean needsCleanup = true;

  /** Create Chart2D with user defined <code>Projector2D</code>.
   */
  public Chart2D(Projector2D projector) {
    style.setTag("chart2D");
    this.projector = projector;
  }

  /** Create Chart2D with SimpleProjector2D.
   */
  public Chart2D() {
    this(new SimpleProjector2D());
  }

  public Projector projector() {
    return projector;
  }

  /**
   * Sets y axis.
   * @param axis a(n) y axis
   * @see #setLeftYAxis
   * @see #setRightYAxis
   * @see #setXAxis
   * @see #setBottomXAxis
   * @see #setTopXAxis
   */
  public void setYAxis(Axis2DY axis) {
    setLeftYAxis(axis);
  }

  /**
   * Sets left y axis.
   * @param axis a(n) y axis
   * @see #setYAxis
   * @see #setRightYAxis
   * @see #setXAxis
   * @see #setBottomXAxis
   * @see #setTopXAxis
   */
  public void setLeftYAxis(Axis2DY axis) {
    // Dropping the manager discards every axis previously added on the left, so after the add
    // below this axis is alone there. The old manager is not cleared.
    leftYManager = null;
    addLeftYAxis(axis);
  }

  /**
   * Sets right y axis.
   * @param axis a(n) y axis
   * @see #setYAxis
   * @see #setLeftYAxis
   * @see #setXAxis
   * @see #setBottomXAxis
   * @see #setTopXAxis
   */
  public void setRightYAxis(Axis2DY axis) {
    // Discards earlier right-side axes the same way setLeftYAxis does for the left.
    rightYManager = null;
    addRightYAxis(axis);
  }

  /**
   * Sets x axis.
   * @param axis a(n) x axis
   * @see #setYAxis
   * @see #setLeftYAxis
   * @see #setRightYAxis
   * @see #setBottomXAxis
   * @see #setTopXAxis
   */
  public void setXAxis(Axis2DX axis) {
    setBottomXAxis(axis);
  }

  /**
   * Sets bottom x axis.
   * @param axis a(n) x axis
   * @see #setYAxis
   * @see #setLeftYAxis
   * @see #setRightYAxis
   * @see #setXAxis
   * @see #setTopXAxis
   */
  public void setBottomXAxis(Axis2DX axis) {
    // Discards earlier bottom axes before adding, so this becomes the only bottom axis.
    bottomXManager = null;
    addBottomXAxis(axis);
  }

  /**
   * Sets top x axis.
   * @param axis a(n) x axis
   * @see #setYAxis
   * @see #setLeftYAxis
   * @see #setRightYAxis
   * @see #setXAxis
   * @see #setBottomXAxis
   */
  public void setTopXAxis(Axis2DX axis) {
    // Discards earlier top axes before adding, so this becomes the only top axis.
    topXManager = null;
    addTopXAxis(axis);
  }

  /**
   * Adds x axis to the top.
   * @param axis a(n) x axis
   * @see #addLeftYAxis
   * @see #addRightYAxis
   * @see #addBottomXAxis
   */
  public void addTopXAxis(Axis2DX axis) {
    // The flag tells the axis which edge it belongs to. Adding the same axis twice is ignored by
    // the manager's indexOf check, though the flag is still written again.
    axis.alignTop = true;
    if (topXManager == null) {
      topXManager = new Axis2DXManager();
    }
    topXManager.addAxis(axis);
    invalidate();
  }

  /**
   * Adds x axis to the bottom.
   * @param axis a(n) x axis
   * @see #addLeftYAxis
   * @see #addRightYAxis
   * @see #addTopXAxis
   */
  public void addBottomXAxis(Axis2DX axis) {
    axis.alignTop = false;
    if (bottomXManager == null) {
      bottomXManager = new Axis2DXManager();
    }
    bottomXManager.addAxis(axis);
    invalidate();
  }

  /**
   * Clamps into [0, 1], so 1.5 becomes 1.0 and -0.2 becomes 0.0. The gap share is split evenly
   * between neighbours, so 0.1 over three stacked axes leaves two gaps of 0.05.
   */
  public void setStackedYAxisMargin(float margin) {
    if (margin > 1.0f) {
      margin = 1.0f;
    }
    if (margin < 0.0f) {
      margin = 0.0f;
    }

    this.stackedYMargin = margin;
  }

  public void addLeftYAxis(Axis2DY ay) {
    // alignRight false marks the left side. For a pinned axis, the y manager's place reads this
    // flag and puts the axis to the left of the pinned pixel.
    ay.alignRight = false;
    if (leftYManager == null) {
      leftYManager = new Axis2DYManager();
    }
    leftYManager.addAxis(ay);
    invalidate();
  }

  public void addRightYAxis(Axis2DY ay) {
    ay.alignRight = true;
    if (rightYManager == null) {
      rightYManager = new Axis2DYManager();
    }
    rightYManager.addAxis(ay);
    invalidate();
  }

  /**
   * If the side has no manager, only invalidate runs. The manager is kept even after its last axis
   * is removed, so an empty side still takes part in applyLayoutInsets.
   */
  public void removeLeftYAxis(Axis2DY ay) {
    if (leftYManager != null) {
      leftYManager.removeAxis(ay);
    }
    invalidate();
  }

  public void removeRightYAxis(Axis2DY ay) {
    if (rightYManager != null) {
      rightYManager.removeAxis(ay);
    }
    invalidate();
  }

  public void removeTopXAxis(Axis2DX ay) {
    if (topXManager != null) {
      topXManager.removeAxis(ay);
    }
    invalidate();
  }

  public void removeBottomXAxis(Axis2DX ay) {
    if (bottomXManager != null) {
      bottomXManager.removeAxis(ay);
    }
    invalidate();
  }

  /*
   * This method is used to get y axes.
   */
  protected Axis2DY[] getYAxes() {
    // Left axes come first, then right ones, each in the order they were added. A side without a
    // manager contributes no entries.
    int lSize = leftYManager == null ? 0 : Axis2DYManager.getAxes(leftYManager).size();
    int rSize = rightYManager == null ? 0 : Axis2DYManager.getAxes(rightYManager).size();
    Axis2DY[] ays = new Axis2DY[lSize + rSize];

    for (int i = 0; i < lSize; i++) {
      ays[i] = (Axis2DY)Axis2DYManager.getAxes(leftYManager).elementAt(i);
    }

    for (int i = lSize; i < lSize + rSize; i++) {
      ays[i] = (Axis2DY)Axis2DYManager.getAxes(rightYManager).elementAt(i - lSize);
    }

    return ays;
  }

  /**
   * Lays out Chart2D components.
   */
  protected void layout(Graphics g) {
    // applyLayoutInsets measures every side and fixes the plot rectangle before any place call,
    // because place reads the group sizes that measure stores. The same effectiveArea object goes
    // to each place. So if the bottom manager shrinks it for a pinned axis, the top, right and
    // left managers see the smaller area.
    Rectangle canvasBounds = getBounds();
    Insets insets = new Insets(0, 0, 0, 0);
    Rectangle effectiveArea = new Rectangle(canvasBounds);
    applyLayoutInsets(g, canvasBounds, insets, effectiveArea);

    if (bottomXManager != null) {
      bottomXManager.place(g, effectiveArea, canvasBounds, false);
    }
    if (topXManager != null) {
      topXManager.place(g, effectiveArea, canvasBounds, true);
    }

    if (rightYManager != null) {
      rightYManager.place(g, effectiveArea, canvasBounds, true);
    }
    if (leftYManager != null) {
      leftYManager.place(g, effectiveArea, canvasBounds, false);
    }

    layoutObjects(g);
  }

  /*
   * Modify effectiveArea according to required margins.
   */
  private void applyLayoutInsets(Graphics g, Rectangle canvasBounds, Insets insets, Rectangle effectiveArea) {
    // Each side subtracts its total size minus one, so its axis band overlaps the plot rectangle
    // by one pixel. X sides report left/right label overhang, while y sides report top/bottom
    // overhang.
    if (bottomXManager != null) {
      bottomXManager.measure(g);
      Insets bInsets = bottomXManager.getInsets();
      int bSize = bottomXManager.getTotalSize();
      effectiveArea.height -= bSize - 1;

      insets.left = Math.max(insets.left, bInsets.left);
      insets.right = Math.max(insets.right, bInsets.right);
    }

    if (topXManager != null) {
      topXManager.measure(g);
      Insets tInsets = topXManager.getInsets();
      int tSize = topXManager.getTotalSize();
      effectiveArea.y += tSize - 1;
      effectiveArea.height -= tSize - 1;

      insets.left = Math.max(insets.left, tInsets.left);
      insets.right = Math.max(insets.right, tInsets.right);
    }

    if (rightYManager != null) {
      rightYManager.measure(g);
      int rSize = rightYManager.getTotalSize();
      effectiveArea.width -= rSize - 1;

      Insets rInsets = rightYManager.getInsets();
      insets.top = Math.max(insets.top, rInsets.top);
      insets.bottom = Math.max(insets.bottom, rInsets.bottom);
    }

    if (leftYManager != null) {
      leftYManager.measure(g);
      int lSize = leftYManager.getTotalSize();
      effectiveArea.x += lSize - 1;
      effectiveArea.width -= lSize - 1;

      Insets lInsets = leftYManager.getInsets();
      insets.top = Math.max(insets.top, lInsets.top);
      insets.bottom = Math.max(insets.bottom, lInsets.bottom);
    }

    // Each inset becomes the larger of the band used on that side and the overhang reported by the
    // perpendicular sides. Example: a 400x300 canvas at 0,0 with a bottom total of 31 and a left
    // total of 41 uses 30 at the bottom and 40 at the left. A left y overhang of 5 at the top
    // raises the top inset from 0 to 5.
    insets.top = Math.max(effectiveArea.y - canvasBounds.y, insets.top);
    insets.left = Math.max(effectiveArea.x - canvasBounds.x, insets.left);
    insets.right = Math.max(canvasBounds.x + canvasBounds.width - effectiveArea.x - effectiveArea.width, insets.right);
    insets.bottom = Math.max(canvasBounds.y + canvasBounds.height - effectiveArea.y - effectiveArea.height, insets.bottom);

    // The plot rectangle is rebuilt as the canvas minus the insets. In the example above, with no
    // right overhang, it becomes x 40, y 5, 360 wide and 265 high.
    effectiveArea.x = canvasBounds.x + insets.left;
    effectiveArea.y = canvasBounds.y + insets.top;
    effectiveArea.width = canvasBounds.width - insets.left - insets.right;
    effectiveArea.height = canvasBounds.height - insets.top - insets.bottom;

    // The projector must hold the final area before place runs, since pinned axes project their
    // values through clones of it.
    projector.setProjectionArea(effectiveArea);
    projector.prepare();
  }

  public void setXAxisPosition(Axis2DX xAxis, Axis2DY yAxis, Object val) {
    // Pins xAxis at val measured on yAxis. Both entries are keyed by xAxis.toString(), so pinning
    // the same axis again replaces the earlier pair. The x manager applies the pin on its next
    // place.
    axisPairs.put(xAxis.toString(), yAxis);
    mappingValue.put(xAxis.toString(), val);
  }

  public void setYAxisPosition(Axis2DX xAxis, Axis2DY yAxis, Object val) {
    // Pins yAxis at val measured on xAxis, keyed by yAxis.toString(). The y manager moves the axis
    // to that pixel on its next place.
    axisPairs.put(yAxis.toString(), xAxis);
    mappingValue.put(yAxis.toString(), val);
  }

  /**
   * Cleanup method for Chart2D.
   * <p>This method is useful if when, no longer required Chart2D is not reused in multiple Charts.
   * <p>Finalize method for Chart2D calls cleanup() method. It is useless and loss in performance
   * to call this method manually if Chart2D component was NOT reused in multiple Charts.
   * @see lt.selmera.chart.MultiSeriesChartBase#cleanup()
   */
  public void cleanup() {
    // Empties and drops all four managers and both pin tables, then removes this chart from the
    // BarSeries spacing tables. Afterwards the chart has no axes and axisPairs is null.
    // needsCleanup is cleared last so finalize skips the work.
    if (bottomXManager != null) {
      bottomXManager.clear();
      bottomXManager = null;
    }

    if (topXManager != null) {
      topXManager.clear();
      topXManager = null;
    }

    if (axisPairs != null) {
      axisPairs = null;
    }

    mappingValue.clear();

    mappedValueCoord.clear();

    if (leftYManager != null) {
      leftYManager.clear();
      leftYManager = null;
    }
    if (rightYManager != null) {
      rightYManager.clear();
      rightYManager = null;
    }

    super.cleanup();
    BarSeries.barSpacings.remove(this);
    BarSeries.seriesSpacings.remove(this);
    needsCleanup = false;
  }

  /**
   * Finalize method for Chart2D.
   * <p>Calls cleanup() unless it has already been called; <code>needsCleanup</code> is set to
   * <code>false</code> by cleanup().
   *
   * @see lt.selmera.chart.chart2D.Chart2D#cleanup()
   * @exception  Throwable  the <code>Exception</code> raised by this method
   */
  protected void finalize() throws Throwable {
    if (needsCleanup) {
      cleanup();
    }
  }

  public void setStackedLeftYAxisProportion(double[] proportion) throws IllegalArgumentException {
    // Requires a left y axis to have been added, since the manager only exists after the first
    // add. Each share is checked to lie in [0, 1], but count and sum are only checked when
    // measuring, where a mismatch falls back to even spacing.
    leftYManager.setProportions(proportion);
  }

  public void setStackedRightYAxisProportion(double[] proportion) throws IllegalArgumentException {
    // Same precondition and checks as the left side, applied to the right y manager.
    rightYManager.setProportions(proportion);
  }

  public void setStackedTopXAxisProportion(double[] proportion) throws IllegalArgumentException {
    // Needs a top x axis added first, since topXManager is otherwise null.
    topXManager.setProportions(proportion);
  }

  public void setStackedBottomXAxisProportion(double[] proportion) throws IllegalArgumentException {
    // Needs a bottom x axis added first, since bottomXManager is otherwise null.
    bottomXManager.setProportions(proportion);
  }

  private double[] computeCumulative(ObjectArray stackedGroup, double[] proportions) {
    double total = 0.0;
    double[] cum = null;

    // Returns null, meaning even spacing, when no proportions were set, the group is empty, or the
    // count is neither the group size nor one less.
    if (proportions == null || stackedGroup.size() <= 0) {
      return null;
    }

    for (int i = 0; i<proportions.length; i++) {
      total += proportions[i];
    }

    if (proportions.length < stackedGroup.size() - 1 || proportions.length > stackedGroup.size()) {
      return null;
    }

    // if proportions count is equal to group size then
    if (proportions.length == stackedGroup.size()) {
      // When there is one share per axis, the shares must sum to 1 within 1e-10. For example,
      // {0.6, 0.4} fits a group of two.
      if (Math.abs(1.0 - total) > 1.0e-10) { // proportions sum must be 1
        return null;
      }
      cum = new double[proportions.length];
      for (int i = 0; i<cum.length; i++) {
        cum[i] = proportions[i];
      }
    }
    else if (proportions.length == stackedGroup.size() - 1) {
      // With one share fewer than axes, the last axis gets what remains. A group of three with
      // {0.5, 0.3} gives {0.5, 0.3, 0.2}, and a one-axis group with an empty array gives {1.0}.
      cum = new double[stackedGroup.size()];
      for (int i = 0; i<cum.length - 1; i++) {
        cum[i] = proportions[i];
      }
      cum[cum.length - 1] = 1.0 - total;
    }

    // compute cumulative values
    for (int i = 1; i<cum.length; i++) {
      // Prefix sums turn shares into end positions: {0.5, 0.3, 0.2} becomes {0.5, 0.8, 1.0}. Axis
      // j then spans from cum[j-1], or 0 for the first, to cum[j].
      cum[i] = cum[i - 1] + cum[i];
    }

    return cum;
  }

  public void setStackedXAxisMargin(float margin) {
    // Clamps into [0, 1] in the same way as the y margin setter.
    if (margin < 0.0f) {
      margin = 0.0f;
    }
    if (margin > 1.0f) {
      margin = 1.0f;
    }
    this.stackedXMargin = margin;
  }

  public float getStackedXAxisMargin() {
    return this.stackedXMargin;
  }

  /**
   * Holds the axes on one horizontal side and rebuilds their stacking chains on every measure. It
   * remembers each chain's height so place can lay the chains in from the canvas edge.
   */
  private class Axis2DXManager implements Serializable {
    /**
     * Axes in the order added, with no duplicates.
     */
    private ObjectArray axes = new ObjectArray();
    /**
     * Chains built by groupStackedAxes; null until the first measure, so place must not run before
     * measure.
     */
    private ObjectArray stackedGroups;
    /**
     * Maps each chain object to the height of its tallest axis. measure fills it and place reads
     * it.
     */
    private Hashtable groupSizes = new Hashtable();

    private int totalSize;
    private Insets insets;
    /**
     * Shared by every chain on this side. A chain whose size does not fit the array gets null from
     * computeCumulative and is spaced evenly.
     */
    private double[] proportions = null;
    private boolean needsCleanup = true;

    /**
     * Empties the lists but leaves the manager usable. insets is null until the next measure.
     */
    void clear() {
      if (axes != null) {
        axes.removeAllElements();
      }

      if (stackedGroups != null) {
        stackedGroups.removeAllElements();
      }

      if (groupSizes != null) {
        groupSizes.clear();
      }
      insets = null;
    }

    /**
     * Finalize method for Axis2DXManager.
     * @exception  Throwable  the <code>Exception</code> raised by this method
     */
    protected void finalize() throws Throwable {
      if (needsCleanup) {
        clear();
      }
    }

    public void addAxis(Axis2DX ax) {
      if (axes.indexOf(ax) == -1) {
        axes.addElement(ax);
      }
    }

    public void removeAxis(Axis2DX ax) {
      axes.removeElement(ax);
    }

    public int getTotalSize() {
      return totalSize;
    }

    public Insets getInsets() {
      return insets;
    }

    /**
     * Every chain's axes get a projection range along the normalized length. A chain's height is
     * its tallest axis, and totalSize sums the chain heights.
     */
    public void measure(Graphics g) {
      groupStackedAxes();

      totalSize = 0;
      insets = new Insets(0, 0, 0, 0);

      for (int i = 0; i<stackedGroups.size(); i++) {
        ObjectArray group = (ObjectArray)stackedGroups.elementAt(i);
        double[] cumulative = getCumulative(Chart2D.this, group, proportions);
        double spaceInLength = 1.0, space = 0.0;
        int groupSize = 0;

        if (group.size() > 1) {
          // With several axes, the length minus the margin is split evenly among them and the
          // margin into n-1 gaps. A single axis keeps spaceInLength 1 and space 0, giving the
          // range 0..1.
          spaceInLength = (double)(1.0f - getStackedXMargin(Chart2D.this)) / (double)group.size();
          space = (double)getStackedXMargin(Chart2D.this) / (double)(group.size() - 1);
        }

        for (int j = 0; j<group.size(); j++) {
          Axis2DX ax = (Axis2DX)group.elementAt(j);
          ax.prepare(g);
          groupSize = Math.max(groupSize, ax.getHeight());

          if (cumulative != null) {
            double start = j > 0 ? cumulative[j - 1] : 0.0;
            // With margin 0 (so space 0) and cumulative {0.6, 1.0}, the first axis gets 0.4..1.0
            // and the second 0.0..0.4. The first axis in a chain always takes the high end.
            ax.getMapper().setProjectionRange(1.0 - (cumulative[j] - space + j * space), 1.0 - (start - space + j * space));
          }
          else {
            // Even split example: margin 0.1 and three axes give spaceInLength 0.3 and space 0.05.
            // The ranges are then 0.7..1.0, 0.35..0.65 and 0.0..0.3.
            ax.getMapper().setProjectionRange(1.0 - ((j + 1) * spaceInLength + j * space), 1.0 - (j * (spaceInLength + space)));
          }

          Insets ins = ax.getPreferredInsets();
          // Only left and right overhang are kept, as the largest over all axes on this side.
          insets.left = Math.max(insets.left, ins.left);
          insets.right = Math.max(insets.right, ins.right);
        }

        totalSize += groupSize;
        groupSizes.put(group, new Integer(groupSize));
      }
    }

    /**
     * b is true for the top side. previousPos is the running total of chain heights including the
     * current chain, so the first chain sits at the canvas edge and later chains move inward.
     */
    public void place(Graphics g, Rectangle effective, Rectangle canvasBounds, boolean b) {
      int previousPos = 0;

      for (int i = 0; i<stackedGroups.size(); i++) {
        ObjectArray group = (ObjectArray)stackedGroups.elementAt(i);
        Rectangle abounds = new Rectangle();
        abounds.height = ((Integer)groupSizes.get(group)).intValue();
        previousPos += abounds.height;

        for (int j = 0; j<group.size(); j++) {
          Axis2DX ax = (Axis2DX)group.elementAt(j);
          if (!b) {
            // Bottom: with chain heights 20 then 15 in a 300-high canvas at y 0, y is 280 and then
            // 265. Top: y is the running total minus one, giving 19 and then 34.
            abounds.y = canvasBounds.y + canvasBounds.height - previousPos;
          }
          else {
            abounds.y = canvasBounds.y + previousPos - 1;
          }

          // A pinned axis sits at the pixel where its value falls on the paired y axis. Its bounds
          // run from there to the canvas bottom across the plot width.
          if (mappingValue.get(ax.toString()) != null) {
            Axis2DY ay = (Axis2DY)getAxisPairs(Chart2D.this).get(ax.toString());
            ay.prepare(g);
            int titleHeight = ax.getTitleHeight(g);
            int pos = mapToPixel(ax, ay, mappingValue.get(ax.toString()), effective, g);

            // get axis height
            int axisHeight = ax.getHeight();
            // tmpSize is the room from the pinned pixel to the plot bottom plus the title height.
            // Example: plot bottom 280, pin 270, title 10 and axis height 30 give 20, so the plot
            // loses 10 pixels, the projector is re-prepared and the value is mapped again.
            int tmpSize = effective.y + effective.height - pos + titleHeight;

            if (tmpSize < axisHeight) { // increase projection area height
              int heightDiff = axisHeight - tmpSize;
              effective.height -= heightDiff;
              projector.setProjectionArea(effective);
              projector.prepare();
              pos = mapToPixel(ax, ay, mappingValue.get(ax.toString()), effective, g);
            }
            abounds = new Rectangle(effective.x, pos, effective.width, canvasBounds.y + canvasBounds.height - pos);
          }

          // A lone axis spans the canvas width, and its height becomes the running total
          // previousPos rather than just its own chain's height. Its y goes into the shared
          // coordinate table under its toString().
          if (group.size() == 1) {
            abounds.x = canvasBounds.x;
            abounds.height = previousPos;
            abounds.width = canvasBounds.width;
            getXAxisCoords(Chart2D.this).put(ax.toString(), new Integer(abounds.y));
          }
          else {
            // A stacked axis records its y, and then sizeStackedAxis cuts its width to its own
            // part of the range.
            getStackedXAxisCoords(Chart2D.this).put(ax.toString(), new Integer(abounds.y));
            sizeStackedAxis(j, effective, group, g, canvasBounds, abounds, ax);
          }
          // A copy is passed because abounds keeps changing for the next axis in the chain.
          ax.setBounds(new Rectangle(abounds));
        }
      }
    }

    private void sizeStackedAxis(int j, Rectangle effective, ObjectArray group, Graphics g, Rectangle canvasBounds, Rectangle abounds, Axis2DX ax) {
      // The height shrinks to the title height. The width runs from the canvas left edge to the
      // pixel at the low end of the axis's range plus one gap, and the last axis runs to the
      // canvas right edge. It is only called for chains of two or more, so n-1 is at least 1.
      abounds.x = canvasBounds.x;
      abounds.height = ax.getTitleHeight(g);
      abounds.width = effective.x + effective.width - canvasBounds.x;

      AxisMapperRange range = ax.getMapper().getProjectionRange();

      double totalSpace = ax.getProjector().getProjectionArea().width * getStackedXMargin(Chart2D.this);
      double sp = totalSpace / (double)(group.size() - 1);

      abounds.x = canvasBounds.x;
      // Example: plot x 50 and width 300, canvas x 0, range minimum 0.5, and margin 0.1 on a
      // 300-wide projection area with two axes. Then sp is 30 and the width is 50 + 150 + 30 =
      // 230.
      abounds.width = (int)(effective.x + (1.0 - range.getMinimum()) * effective.width - abounds.x + sp);

      if (j == group.size() - 1) {
        abounds.width = canvasBounds.x + canvasBounds.width - abounds.x;
      }
    }

    /**
     * map value to pixel
     */
    private int mapToPixel(Axis2DX xAxis, Axis2DY yAxis, Object val, Rectangle projectionArea, Graphics g) {
      // The value is mapped through the paired y axis's scale and clamped into 0..1. With a null
      // mapper, outPoint keeps its default and 0 is returned.
      AxisMapper amap = yAxis.getMapper();

      PlaneMapper pmapper = new PlaneMapper2D();
      NormalizedPoint inPoint = pmapper.map(0.0, 0.0);

      Point outPoint = new Point();
      if (amap != null) {
        double value = amap.map(val);
        if (value > 1.0) {
          value = 1.0;
        }
        if (value < 0.0) {
          value = 0.0;
        }

        // clone projector
        Projector proj = (Projector)projector.clone();
        // The clone's area is narrowed to the vertical band of the y axis's range. With y 10,
        // height 200 and range 0.5..1.0, y stays 10 and the height becomes 100, the upper half.
        Rectangle pArea = proj.getProjectionArea();
        pArea.y = (int)(pArea.y + pArea.height - pArea.height * amap.getProjectionRange().getMaximum());
        pArea.height *= (amap.getProjectionRange().getMaximum() - amap.getProjectionRange().getMinimum());
        proj.setProjectionArea(pArea);

        // Projects the normalized point (0, value) and returns only its y pixel.
        proj.project(pmapper.map(0.0, value, inPoint), outPoint);
      }

      return outPoint.y;
    }

    private void groupStackedAxes() {
      ObjectArray stackableAxes;
      boolean b;
      stackableAxes = new ObjectArray();

      // A chain head is an axis that no other axis in the list names as its stack target. The
      // check is quadratic in the number of axes.
      for (int i = 0; i<axes.size(); i++) {
        b = true;
        for (int j = 0; j<axes.size(); j++) {
          if (i == j) {
            continue;
          }

          Axis2DX ax = (Axis2DX)axes.elementAt(j);
          if ((ax.getStackAxis2DX() != null) && ax.getStackAxis2DX().equals(axes.elementAt(i))) {
            b = false;
            break;
          }
        }

        if (b) {
          stackableAxes.addElement(axes.elementAt(i));
        }
      }

      stackedGroups = new ObjectArray(stackableAxes.size());
      for (int i = 0; i<stackableAxes.size(); i++) {
        ObjectArray stackedAxes = new ObjectArray();
        Axis2DX ax = (Axis2DX)stackableAxes.elementAt(i);

        // Walks from the head along stack links. The inner loop splices out any linked axis whose
        // chart() is null by pointing the current axis past it, so the links themselves are
        // changed.
        while (ax != null) {
          Axis2DX prevAx = null;
          while (true) {
            prevAx = ax.getStackAxis2DX();
            if (prevAx == null) {
              break;
            }
            if (!(ax.getStackAxis2DX().chart() == null)) {
              break;
            }
            ax.setStackAxis2DX(ax.getStackAxis2DX().getStackAxis2DX());
          }

          // The chain holds the head first, then the axis it stacks onto, and so on.
          stackedAxes.addElement(ax);
          ax = ax.getStackAxis2DX();
        }
        stackedGroups.addElement(stackedAxes);
      }
    }

    public void setProportions(double[] proportions) throws IllegalArgumentException {
      // Each share must lie in [0, 1]; count and sum are checked later in computeCumulative. The
      // array is stored as given.
      for (int i = 0; i<proportions.length; i++) {
        if (proportions[i] < 0.0) {
          throw new IllegalArgumentException("The proportion is less than 0");
        }

        if (proportions[i] > 1.0) {
          throw new IllegalArgumentException("The proportion is more than 1");
        }
      }
      this.proportions = proportions;
    }

  }

  /**
   * Static helpers that hand the managers the chart's computed proportions, margins and tables.
   */
  static double[] getCumulative(Chart2D chart, ObjectArray group, double[] proportions) {
    return chart.computeCumulative(group, proportions);
  }

  static float getStackedYMargin(Chart2D chart) {
    return chart.stackedYMargin;
  }

  static Hashtable getAxisPairs(Chart2D chart) {
    return chart.axisPairs;
  }

  /**
   * All three coordinate accessors return the same mappedValueCoord table. X axes store their y
   * pixel and y axes their x pixel in one map keyed by toString().
   */
  static Hashtable getYAxisCoords(Chart2D chart) {
    return chart.mappedValueCoord;
  }

  static float getStackedXMargin(Chart2D chart) {
    return chart.stackedXMargin;
  }

  static Hashtable getXAxisCoords(Chart2D chart) {
    return chart.mappedValueCoord;
  }

  static Hashtable getStackedXAxisCoords(Chart2D chart) {
    return chart.mappedValueCoord;
  }

  /**
   * Mirrors Axis2DXManager for a vertical side. Chains are measured by width and laid outward from
   * the plot's left or right edge rather than from the canvas edge.
   */
  private class Axis2DYManager implements Serializable {
    private ObjectArray axes = new ObjectArray();
    private ObjectArray stackedGroups;
    private Hashtable groupSizes = new Hashtable();

    private int totalSize;
    private Insets insets; // all corresponding insets
    private double[] proportions = null;
    private boolean needsCleanup = true;

    void clear() {
      if (axes != null) {
        axes.removeAllElements();
      }

      if (stackedGroups != null) {
        stackedGroups.removeAllElements();
      }

      if (groupSizes != null) {
        groupSizes.clear();
      }
      insets = null;
    }

    /**
     * Finalize method for Axis2DYManager.
     * @exception  Throwable  the <code>Exception</code> raised by this method
     */
    protected void finalize() throws Throwable {
      if (needsCleanup) {
        clear();
      }
    }

    public void addAxis(Axis2DY ay) {
      if (axes.indexOf(ay) == -1) {
        axes.addElement(ay);
      }
    }

    public void removeAxis(Axis2DY ay) {
      axes.removeElement(ay);
    }

    public int getTotalSize() {
      return totalSize;
    }

    public Insets getInsets() {
      return insets;
    }

    /**
     * Works like the x manager's measure, but uses axis widths for chain sizes and keeps top and
     * bottom overhang.
     */
    public void measure(Graphics g) {
      groupStackedAxes();
      totalSize = 0;
      insets = new Insets(0, 0, 0, 0);

      for (int i = 0; i<stackedGroups.size(); i++) {
        ObjectArray group = (ObjectArray)stackedGroups.elementAt(i);
        double[] cumulative = getCumulative(Chart2D.this, group, proportions);
        double spaceInHeight = 1.0, space = 0.0;
        int groupSize = 0;

        if (group.size() > 1) {
          // Example: margin 0.2 over two axes gives spaceInHeight 0.4 and space 0.2. The ranges
          // are then 0.6..1.0 for the first axis and 0.0..0.4 for the second.
          spaceInHeight = (double)(1.0f - getStackedYMargin(Chart2D.this)) / (double)group.size();
          space = (double)getStackedYMargin(Chart2D.this) / (double)(group.size() - 1);
        }

        for (int j = 0; j<group.size(); j++) {

          Axis2DY ay = (Axis2DY)group.elementAt(j);
          ay.prepare(g);
          groupSize = Math.max(groupSize, ay.getWidth());

          if (cumulative != null) {
            double start = j > 0 ? cumulative[j - 1] : 0.0;
            ay.getMapper().setProjectionRange(1.0 - (cumulative[j] - space + j * space), 1.0 - (start - space + j * space));
          }
          else {
            ay.getMapper().setProjectionRange(1.0 - ((j + 1) * spaceInHeight + j * space), 1.0 - (j * (spaceInHeight + space)));
          }

          Insets ins = ay.getPreferredInsets();
          insets.top = Math.max(insets.top, ins.top);
          insets.bottom = Math.max(insets.bottom, ins.bottom);
        }
        totalSize += groupSize;
        groupSizes.put(group, new Integer(groupSize));
      }
    }

    /**
     * b is true for the right side. previousPos is the total width of earlier chains, so the first
     * chain touches the plot and later chains move outward.
     */
    public void place(Graphics g, Rectangle effective, Rectangle canvasBounds, boolean b) {
      int previousPos = 0;

      for (int i = 0; i<stackedGroups.size(); i++) {
        ObjectArray group = (ObjectArray)stackedGroups.elementAt(i);
        Rectangle abounds = new Rectangle();
        abounds.width = ((Integer)groupSizes.get(group)).intValue();

        if (!b) {
          // Left: with plot x 50 and chain widths 30 then 20, x is 50-0-30+1 = 21 and then
          // 50-30-20+1 = 1. The +1 matches the one-pixel overlap taken in applyLayoutInsets.
          abounds.x = effective.x - previousPos - abounds.width + 1;
        }
        else {
          abounds.x = effective.x + effective.width - 1 + previousPos;
        }
        previousPos += abounds.width;

        for (int j = 0; j<group.size(); j++) {
          Axis2DY ay = (Axis2DY)group.elementAt(j);

          // A pinned axis is placed against the pixel where its value falls on the paired x axis.
          // It goes left of that pixel unless alignRight is set, and its width is reset to its
          // own.
          if (mappingValue.get(ay.toString()) != null) {
            Axis2DX ax = (Axis2DX)getAxisPairs(Chart2D.this).get(ay.toString());
            ax.prepare(g);
            int pos = mapToPixel(ax, ay, mappingValue.get(ay.toString()), effective, g);

            if (!ay.alignRight) {
              abounds.x = pos - ay.getWidth();
            }
            else {
              abounds.x = pos;
            }
            abounds.width = ay.getWidth();
          }

          // A lone axis spans the full canvas height.
          if (group.size() == 1) {
            abounds.y = canvasBounds.y;
            abounds.height = canvasBounds.height;
          }
          else {
            // aHeight is half the taller of the tick font and the key label font. It lets a band
            // reach past its range end so that labels at the edge fit.
            int aHeight = g.getFontMetrics(ay.getFont()).getHeight() > g.getFontMetrics(ay.getKeyLabelFont()).getHeight() ? g.getFontMetrics(ay.getFont()).getHeight() / 2 : g.getFontMetrics(ay.getKeyLabelFont()).getHeight() / 2;
            AxisMapperRange range = ay.getMapper().getProjectionRange();

            if (j == 0) {
              // The first axis runs from the canvas top to the bottom of its range plus aHeight.
              abounds.y = canvasBounds.y;
              abounds.height = (int)(effective.y + (1.0 - range.getMinimum()) * effective.height + aHeight - abounds.y);
            }
            else {
              Axis2DY prevAy = (Axis2DY)group.elementAt(j - 1);
              AxisMapperRange prevRange = prevAy.getMapper().getProjectionRange();
              int pHeight = g.getFontMetrics(ay.style.getFont("title")).getHeight();
              int aTop = g.getFontMetrics(prevAy.getFont()).getHeight() > g.getFontMetrics(prevAy.getKeyLabelFont()).getHeight() ? g.getFontMetrics(prevAy.getFont()).getHeight() / 2 : g.getFontMetrics(prevAy.getKeyLabelFont()).getHeight() / 2;

              // Later axes start above their range top by the title height plus aHeight, but never
              // above min, the bottom of the previous axis's band. The last axis in the chain
              // extends to the canvas bottom.
              int min = (int)(effective.y + (1.0 - prevRange.getMinimum()) * effective.height + aTop);
              abounds.y = (int)(effective.y + (1.0 - range.getMaximum()) * effective.height - pHeight - aHeight);

              if (abounds.y < min) {
                abounds.y = min;
              }

              if (j == group.size() - 1) {
                abounds.height = canvasBounds.y + canvasBounds.height - abounds.y;
              }
              else {
                abounds.height = (int)(effective.y + (1.0 - range.getMinimum()) * effective.height + aHeight - abounds.y);
              }
            }
          }

          // Records the x pixel in the shared coordinate table under the axis's toString().
          getYAxisCoords(Chart2D.this).put(ay.toString(), new Integer(abounds.x));

          ay.setBounds(new Rectangle(abounds));
        }
      }
    }

    /**
     * map value to pixel
     */
    private int mapToPixel(Axis2DX xAxis, Axis2DY yAxis, Object val, Rectangle projectionArea, Graphics g) {
      // Maps through the paired x axis's scale and clamps into 0..1. A clone's area is then
      // narrowed horizontally: x 40, width 300 and range 0.0..0.5 give x 190 and width 150.
      // Projects (value, 0) and returns the x pixel.
      AxisMapper amap = xAxis.getMapper();

      PlaneMapper pmapper = new PlaneMapper2D();
      NormalizedPoint inPoint = pmapper.map(0.0, 0.0);

      Point outPoint = new Point();
      if (amap != null) {
        double value = amap.map(val);
        if (value > 1.0) {
          value = 1.0;
        }
        if (value < 0.0) {
          value = 0.0;
        }

        // clone projector
        Projector proj = (Projector)projector.clone();
        Rectangle pArea = proj.getProjectionArea();
        pArea.x = (int)(pArea.x + pArea.width - pArea.width * amap.getProjectionRange().getMaximum());
        pArea.width *= (amap.getProjectionRange().getMaximum() - amap.getProjectionRange().getMinimum());
        proj.setProjectionArea(pArea);

        proj.project(pmapper.map(value, 0.0, inPoint), outPoint);
      }

      return outPoint.x;
    }

    private void groupStackedAxes() {
      ObjectArray stackableAxes;
      boolean b;
      stackableAxes = new ObjectArray();

      // Chain heads are y axes that no other axis names as its stack target. Chains then follow
      // stack links, splicing out linked axes whose chart() is null.
      for (int i = 0; i<axes.size(); i++) {
        b = true;
        for (int j = 0; j<axes.size(); j++) {
          if (i == j) {
            continue;
          }

          Axis2DY ay = (Axis2DY)axes.elementAt(j);
          if ((ay.getStackAxis2DY() != null) && ay.getStackAxis2DY().equals(axes.elementAt(i))) {
            b = false;
            break;
          }
        }

        if (b) {
          stackableAxes.addElement(axes.elementAt(i));
        }
      }

      stackedGroups = new ObjectArray(stackableAxes.size());
      for (int i = 0; i<stackableAxes.size(); i++) {
        ObjectArray stackedAxes = new ObjectArray();
        Axis2DY ay = (Axis2DY)stackableAxes.elementAt(i);

        while (ay != null) {
          Axis2DY prevAy = null;
          while (true) {
            prevAy = ay.getStackAxis2DY();
            if (prevAy == null) {
              break;
            }
            if (!(ay.getStackAxis2DY().chart() == null)) {
              break;
            }
            ay.setStackAxis2DY(ay.getStackAxis2DY().getStackAxis2DY());
          }

          stackedAxes.addElement(ay);
          ay = ay.getStackAxis2DY();
        }
        stackedGroups.addElement(stackedAxes);
      }
    }

    public void setProportions(double[] proportions) throws IllegalArgumentException {
      // Each share must lie in [0, 1]; count and sum are checked later in computeCumulative.
      for (int i = 0; i<proportions.length; i++) {
        if (proportions[i] < 0.0) {
          throw new IllegalArgumentException("The proportion is less than 0");
        }

        if (proportions[i] > 1.0) {
          throw new IllegalArgumentException("The proportion is more than 1");
        }
      }
      this.proportions = proportions;
    }

    static ObjectArray getAxes(Axis2DYManager manager) {
      // Returns the manager's own list, which getYAxes reads by index.
      return manager.axes;
    }
  }
}

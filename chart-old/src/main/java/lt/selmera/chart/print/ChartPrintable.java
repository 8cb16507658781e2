/*
 * Prints a chart View by temporarily changing its axis view ranges and rendering size, then
 * drawing it through a DirectChartRenderer in page-sized tiles. The constructor records the view's
 * bounds, freezes a JChartPanel container, and initMappers captures the scrollable x mapper and y
 * mappers with their starting ranges. Setters choose how visible ranges and the rendered size are
 * picked, and each print() call works out the page grid, sets the ranges for the requested page,
 * translates and clips the graphics to that tile and renders. dispose() restores ranges, bounds
 * and container state, and must run before another instance is created for the same view.
 */
package lt.selmera.chart.print;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Enumeration;
import java.util.HashSet;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.AxisMapperRange;
import lt.selmera.chart.ChartObject;
import lt.selmera.chart.DirectChartRenderer;
import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.ScrollableAxisMapper;
import lt.selmera.chart.View;
import lt.selmera.chart.ViewContainer;
import lt.selmera.chart.chart2D.Axis2DX;
import lt.selmera.chart.chart2D.Axis2DY;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.view.CompositeView;
import lt.selmera.print.AbstractPrintable;
import lt.selmera.util.ObjectArray;

public class ChartPrintable extends AbstractPrintable
{
  /**
   * Per-axis range choice for each page: the range captured at construction, 0..1, the specified
   * min and max, or successive pages of the paging settings.
   */
  public static final int
      VISIBLE_RANGE_ORIGINAL  = 300,
      VISIBLE_RANGE_FULL      = 301,
      VISIBLE_RANGE_SPECIFIED = 302,
      VISIBLE_RANGE_PAGED     = 303;
  /**
   * Size the view is rendered at: its bounds at construction, the size given to
   * setViewSizeSpecified, or the imageable area times the fill-pages grid.
   */
  public static final int
      VIEW_SIZE_ORIGINAL    = 400,
      VIEW_SIZE_SPECIFIED   = 401,
      VIEW_SIZE_FILL_PAGES  = 402;


  private int xVisibleRangeMode = VISIBLE_RANGE_ORIGINAL,
              yVisibleRangeMode = VISIBLE_RANGE_ORIGINAL;

  private int viewSizingMode = VIEW_SIZE_ORIGINAL;
  private Dimension viewSize = null;


  private View view;
  private Rectangle originalBounds;
  private ViewContainer container;

  private DirectChartRenderer renderer;

  /**
   * Views that have an undisposed instance, shared by all instances; the constructor refuses a
   * view already here and dispose() removes it, so one live printable at a time changes a view's
   * ranges.
   */
  private static final HashSet activeViews = new HashSet();

  public ChartPrintable (final View view)
  {
    if (view == null)
      throw new NullPointerException ("View passed to constructor of ChartPrintable can not be null.");

    if (activeViews.contains (view))
      throw new RuntimeException ("There already exists an instance of ChartPrintable that is not disposed " +
                                  "and is associated with view passed to this constructor.");

    activeViews.add (view);

    this.view = view;

    // The bounds are kept so dispose() can restore them and VIEW_SIZE_ORIGINAL can render at this
    // size; viewSize starts as a separate copy for VIEW_SIZE_SPECIFIED.
    originalBounds = view.getBounds ();
    viewSize = new Dimension (originalBounds.width, originalBounds.height);

    container = this.view.container ();
    // The panel stays frozen until dispose() calls setFreezed(false).
    if (container != null)
      if (container instanceof JChartPanel)
        ((JChartPanel) container).setFreezed (true);

    this.renderer = new DirectChartRenderer (this.view);

    // Must run after view is assigned, since initMappers reads the view's chart objects.
    initMappers ();
  }


  private ScrollableAxisMapper xMapper = null;
  /**
   * Paging defaults of offset 0 and visible size 1 cover the whole 0..1 range; initMappers sets
   * the page lengths to the spans shown at construction.
   */
  private double originalXMin = Double.NaN,
                 originalXMax = Double.NaN,
                 xSpecifiedMin = Double.NaN,
                 xSpecifiedMax = Double.NaN,
                 xPagingOffset = 0,
                 xPagingVisibleSize = 1,
                 xPagingPageLength = Double.NaN;
  private ObjectArray yMappers = null;
  private double[] originalYMins = null, originalYMaxs = null;
  private double originalYMin = Double.NaN,
                 originalYMax = Double.NaN,
                 ySpecifiedMin = Double.NaN,
                 ySpecifiedMax = Double.NaN,
                 yPagingOffset = 0,
                 yPagingVisibleSize = 1,
                 yPagingPageLength = Double.NaN;


  /**
   * Scans the view itself, or in a CompositeView the first child that is a MultiSeriesChartBase.
   * The first Axis2DX with a scrollable mapper supplies xMapper and every Axis2DY with one is
   * added to yMappers. With no such chart both stay null and print() leaves all ranges alone;
   * yMappers is also set back to null when no y mapper is found, which is what the y setters test.
   */
  private void initMappers ()
  {
    MultiSeriesChartBase chart = null;

    if (view instanceof CompositeView)
    {
      Enumeration views = ((CompositeView) view).getViews ();
      while (views.hasMoreElements ())
      {
        Object element = views.nextElement ();
        if (element instanceof MultiSeriesChartBase)
          {chart = (MultiSeriesChartBase) element; break;}
      }
    }
    else
      if (view instanceof MultiSeriesChartBase)
        chart = (MultiSeriesChartBase) view;

    if (chart == null)
      return;


    yMappers = new ObjectArray (1);
    ChartObject chartObjects[] = chart.getObjects ();

    int index = 0;
    while (index < chartObjects.length)
    {
      if (xMapper == null)
        if (chartObjects[index] instanceof Axis2DX)
        {
          AxisMapper axisMapper = ((Axis2DX) chartObjects[index]).getMapper ();
          if (axisMapper instanceof ScrollableAxisMapper)
            xMapper = (ScrollableAxisMapper) axisMapper;
        }

      if (chartObjects[index] instanceof Axis2DY)
      {
        AxisMapper axisMapper = ((Axis2DY) chartObjects[index]).getMapper ();
        if (axisMapper instanceof ScrollableAxisMapper)
          yMappers.addElement (axisMapper);
      }

      index++;
    }

    // The span shown at construction seeds the specified range and the page length, e.g. a view
    // range 0.2..0.45 gives a page length of 0.25.
    if (xMapper != null)
      {
        AxisMapperRange viewRange = xMapper.getViewRange ();
        originalXMin = xSpecifiedMin = viewRange.getMinimum ();
        originalXMax = xSpecifiedMax = viewRange.getMaximum ();
        xPagingPageLength = originalXMax - originalXMin;
      }

    // The first y mapper's range seeds the specified and paging values. Each y mapper's own range
    // is kept for ORIGINAL mode and dispose().
    if (yMappers.size () > 0)
    {
      AxisMapperRange viewRange = ((ScrollableAxisMapper) yMappers.elementAt (0)).getViewRange ();
      originalYMin = ySpecifiedMin = viewRange.getMinimum ();
      originalYMax = ySpecifiedMax = viewRange.getMaximum ();
      yPagingPageLength = originalYMax - originalYMin;
      originalYMins = new double[yMappers.size ()];
      originalYMaxs = new double[yMappers.size ()];
      for (int i = 0; i < yMappers.size (); i++)
      {
        AxisMapperRange range = ((ScrollableAxisMapper) yMappers.elementAt (i)).getViewRange ();
        originalYMins[i] = range.getMinimum ();
        originalYMaxs[i] = range.getMaximum ();
      }
    }
    else
    {
      yMappers = null;
    }
  }



  public void setXVisibleRangeChangingMode (int mode)
  {
    if ((mode != VISIBLE_RANGE_ORIGINAL) &&
        (mode != VISIBLE_RANGE_FULL) &&
        (mode != VISIBLE_RANGE_SPECIFIED) &&
        (mode != VISIBLE_RANGE_PAGED))
      throw new IllegalArgumentException ("Unknown mode.");

    xVisibleRangeMode = mode;
  }

  /**
   * Values are in the same units setRange takes in print(), and are used only in
   * VISIBLE_RANGE_SPECIFIED mode.
   */
  public void setXVisibleRangeSpecified (double min, double max)
  {
    if (xMapper == null)
      throw new NullPointerException (
          "Visible range can not be specified, because chart doesn't " +
          "contain x axis with scrollable mapper.");

    xSpecifiedMin = min;
    xSpecifiedMax = max;
  }

  public void setXVisibleRangeSpecified (Object min, Object max)
  {
    if (xMapper == null)
      throw new NullPointerException (
          "Visible range can not be specified, because chart doesn't " +
          "contain x axis with scrollable mapper.");

    // The mapper's view range is set to 0..1 before the two values are mapped, and stays so until
    // print() or dispose() sets it again.
    xMapper.getViewRange ().setRange (0, 1);
    setXVisibleRangeSpecified (xMapper.map (min), xMapper.map (max));
  }

  /**
   * Pages step pageLength at a time from offset, and their count is ceil((visibleSize - offset) /
   * pageLength); e.g. 0, 1 and 0.3 give four pages, the last shifted back to 0.7..1.0.
   */
  public void setXVisibleRangePaging (double offset, double visibleSize, double pageLength)
  {
    if (xMapper == null)
      throw new NullPointerException (
          "Paging parameters can not be specified, because chart doesn't " +
          "contain x axis with scrollable mapper.");

    xPagingOffset = offset;
    xPagingVisibleSize = visibleSize;
    xPagingPageLength = pageLength;
  }

  public void setYVisibleRangeChangingMode (int mode)
  {
    if ((mode != VISIBLE_RANGE_ORIGINAL) &&
        (mode != VISIBLE_RANGE_FULL) &&
        (mode != VISIBLE_RANGE_SPECIFIED) &&
        (mode != VISIBLE_RANGE_PAGED))
      throw new IllegalArgumentException ("Unknown mode.");

    yVisibleRangeMode = mode;
  }

  /**
   * One min and max are stored for all y mappers, so in VISIBLE_RANGE_SPECIFIED mode every y axis
   * gets the same range.
   */
  public void setYVisibleRangeSpecified (double min, double max)
  {
    if (yMappers == null)
      throw new NullPointerException (
          "Visible range can not be specified, because chart doesn't " +
          "contain y axis with scrollable mapper.");

    ySpecifiedMin = min;
    ySpecifiedMax = max;
  }

  public void setYVisibleRangeSpecified (Object min, Object max)
  {
    if (yMappers == null)
      throw new NullPointerException (
          "Visible range can not be specified, because chart doesn't " +
          "contain y axis with scrollable mapper.");

    // This overload maps through the single y mapper; with more than one it throws and the
    // three-argument overload must be used.
    if (yMappers.size () > 1)
      throw new UnsupportedOperationException (
          "Chart contains several y axes with scrollable mappers, " +
          "therefore the setYVisibleRangeSpecified (Object, Object, " +
          "ScrollableAxisMapper)method should be used instead.");

    ScrollableAxisMapper yMapper = (ScrollableAxisMapper) yMappers.elementAt (0);

    yMapper.getViewRange ().setRange (0, 1);
    setYVisibleRangeSpecified (yMapper.map (min), yMapper.map (max));
  }

  /**
   * The given mapper only converts the values; the result still goes to the shared specified range
   * applied to every y mapper, and the double overload throws when the chart has no scrollable y
   * mapper.
   */
  public void setYVisibleRangeSpecified (Object min, Object max, ScrollableAxisMapper yMapper)
  {
    yMapper.getViewRange ().setRange (0, 1);
    setYVisibleRangeSpecified (yMapper.map (min), yMapper.map (max));
  }

  /**
   * Same paging rules as setXVisibleRangePaging, with one range applied to every y mapper.
   */
  public void setYVisibleRangePaging (double offset, double visibleSize, double pageLength)
  {
    if (yMappers == null)
      throw new NullPointerException (
          "Paging parameters can not be specified, because chart doesn't " +
          "contain y axis with scrollable mapper.");

    yPagingOffset = offset;
    yPagingVisibleSize = visibleSize;
    yPagingPageLength = pageLength;
  }

  public void setViewSizingMode (int mode)
  {
    if ((mode != VIEW_SIZE_ORIGINAL) &&
        (mode != VIEW_SIZE_SPECIFIED) &&
        (mode != VIEW_SIZE_FILL_PAGES))
      throw new IllegalArgumentException ("Unknown mode.");

    viewSizingMode = mode;
  }

  /**
   * Used only in VIEW_SIZE_SPECIFIED mode; viewSize is null after dispose(), so this must be
   * called before it.
   */
  public void setViewSizeSpecified (int width, int height)
  {
    viewSize.width = width;
    viewSize.height = height;
  }


  private int fillPagesGridRows = 1,
              fillPagesGridCols = 1;

  /**
   * The grid multiplies the imageable size in VIEW_SIZE_FILL_PAGES mode and, when the scaling
   * factor stays 1 outside scaling mode 101, also gives the page grid; e.g. 2 rows and 3 columns
   * render three page widths by two page heights over six pages.
   */
  public void setViewSizeFillPagesGrid (int rows, int cols)
  {
    fillPagesGridRows = rows;
    fillPagesGridCols = cols;
  }



  /**
   * Works out the page layout anew on each call, then sets the axis ranges for the page and
   * renders one tile of the possibly enlarged view. pageIndex / pagesPerRenderingRange picks the x
   * and y range page, and the remainder picks the tile row and column inside it.
   */
  public int print (Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException
  {
    // The bound comes from the previous call, since each call recomputes lastValidPageIndex below.
    if (pageIndex > lastValidPageIndex)
      return Printable.NO_SUCH_PAGE;

    // pageWidth and pageHeight hold the imageable area's x and y origin, not its size; viewWidth
    // and viewHeight hold the size.
    int pageWidth = (int) pageFormat.getImageableX ();
    int pageHeight = (int) pageFormat.getImageableY ();

    int viewWidth = (int) pageFormat.getImageableWidth ();
    int viewHeight = (int) pageFormat.getImageableHeight ();

    Shape originalClip = g.getClip ();

    // Header and footer are drawn in their own clipped strips; the header moves the origin down
    // and both shrink viewHeight, e.g. 700 high with a 40 header and 30 footer leaves 630 for the
    // chart.
    if (headerFooterRenderer != null)
    {
      int headerHeight = headerFooterRenderer.getPreferredHeaderHeight (g, viewWidth);
      if (headerHeight > 0)
      {
        Rectangle bounds = new Rectangle (pageWidth, pageHeight, viewWidth, headerHeight);

        g.clipRect (bounds.x, bounds.y, bounds.width, bounds.height);
        headerFooterRenderer.renderHeader (g, pageIndex, bounds);
        g.setClip (originalClip);

        pageHeight += headerHeight;
        viewHeight -= headerHeight;
      }

      int footerHeight = headerFooterRenderer.getPreferredFooterHeight (g, viewWidth);
      if (footerHeight > 0)
      {
        Rectangle bounds = new Rectangle (pageWidth, pageHeight + viewHeight - footerHeight, viewWidth, footerHeight);

        g.clipRect (bounds.x, bounds.y, bounds.width, bounds.height);
        headerFooterRenderer.renderFooter (g, pageIndex, bounds);
        g.setClip (originalClip);

        viewHeight -= footerHeight;
      }
    }

    int pagesPerRenderingRangeFactor = 1,
        xPagesPerRenderingRangeCount = 1,
        yPagesPerRenderingRangeCount = 1;

    // Range pages per axis, e.g. offset 0, visible size 1 and page length 0.3 give ceil(1 / 0.3) =
    // 4; the factor is the product of the x and y counts.
    if ((xVisibleRangeMode == VISIBLE_RANGE_PAGED) && (xMapper != null))
    {
      xPagesPerRenderingRangeCount = (int) Math.ceil ((xPagingVisibleSize - xPagingOffset) / xPagingPageLength);
      pagesPerRenderingRangeFactor *= xPagesPerRenderingRangeCount;
    }

    if (yVisibleRangeMode == VISIBLE_RANGE_PAGED)
    {
      yPagesPerRenderingRangeCount = (int) Math.ceil ((yPagingVisibleSize - yPagingOffset) / yPagingPageLength);
      pagesPerRenderingRangeFactor *= yPagesPerRenderingRangeCount;
    }


    int renderedWidth = -1, renderedHeight = -1;

    // Size of the whole virtual image before scaling; it may span several pages.
    switch (viewSizingMode)
    {
      case VIEW_SIZE_ORIGINAL:
        renderedWidth = originalBounds.width;
        renderedHeight = originalBounds.height;
        break;

      case VIEW_SIZE_SPECIFIED:
        renderedWidth = viewSize.width;
        renderedHeight = viewSize.height;
        break;

      case VIEW_SIZE_FILL_PAGES:
        renderedWidth = viewWidth * fillPagesGridCols;
        renderedHeight = viewHeight * fillPagesGridRows;
        break;
    }

    double scalingFactor = 1;

    // scalingMode and the values it uses are inherited fields. In mode 101 the factor is the
    // smaller ratio of the grid's total imageable size to the rendered size, e.g. a 1x1 grid,
    // 500x650 imageable and 800x600 rendered give min(0.625, 1.083) = 0.625; other modes than 100
    // and 101 keep 1.
    switch (scalingMode)
    {
      case 100:
        scalingFactor = scaligFactorSpecified;
        break;

      case 101:
        scalingFactor = Math.min (
            (double) (viewWidth * scalingFitToPagesGridCols) / renderedWidth,
            (double) (viewHeight * scalingFitToPagesGridRows) / renderedHeight);
        break;
    }


    // Rounding up keeps the last partial pixel inside the page grid.
    int scaledWidth = (int) Math.ceil (renderedWidth * scalingFactor);
    int scaledHeight = (int) Math.ceil (renderedHeight * scalingFactor);

    // The grid is the scaling grid in mode 101, the fill-pages grid for unscaled fill-pages
    // sizing, and otherwise as many pages as the scaled size needs; e.g. 1200x700 on a 500x650
    // area gives 3 columns and 2 rows.
    int gridRows = -1, gridCols = -1;

    if (scalingMode == 101)
    {
      gridRows = scalingFitToPagesGridRows;
      gridCols = scalingFitToPagesGridCols;
    }
    else
    {
      if ((scalingFactor == 1) && (viewSizingMode == VIEW_SIZE_FILL_PAGES))
      {
        gridRows = fillPagesGridRows;
        gridCols = fillPagesGridCols;
      }
      else
      {
        gridRows = (int) Math.ceil ((double) scaledHeight / viewHeight);
        gridCols = (int) Math.ceil ((double) scaledWidth / viewWidth);
      }
    }

    // E.g. 4 x range pages and a 2x2 grid make lastValidPageIndex 15.
    int pagesPerRenderingRange = gridRows * gridCols;
    lastValidPageIndex = pagesPerRenderingRangeFactor * pagesPerRenderingRange - 1;

    // E.g. with a 2x2 grid and 4 x pages, pageIndex 9 gives range 2 and tile 1, so row 0, column
    // 1, x page 2 and y page 0; the x page varies fastest across ranges.
    int renderingRangeId = pageIndex / pagesPerRenderingRange,
        renderedPageId = pageIndex % pagesPerRenderingRange;
    int row = renderedPageId / gridCols,
        col = renderedPageId % gridCols;

    int xPageId = renderingRangeId % xPagesPerRenderingRangeCount,
        yPageId = renderingRangeId / xPagesPerRenderingRangeCount;

    // The inherited alignment fields shift the image within the grid's spare space: 200 puts half
    // the spare space before it, and 205 horizontally or 202 vertically puts all of it before;
    // other values leave the offset 0.
    int xOffset = 0, yOffset = 0;
    if (horizontalAlignment == 200)
      xOffset = (gridCols * viewWidth - scaledWidth) / 2;
    else if (horizontalAlignment == 205)
      xOffset = gridCols * viewWidth - scaledWidth;

    if (verticalAlignment == 200)
      yOffset = (gridRows * viewHeight - scaledHeight) / 2;
    else if (verticalAlignment == 202)
      yOffset = gridRows * viewHeight - scaledHeight;


    // Ranges are set on the live mappers before rendering, so the chart draws with them; dispose()
    // restores the starting ranges.
    if (xMapper != null)
      switch (xVisibleRangeMode)
      {
        case VISIBLE_RANGE_ORIGINAL:
          xMapper.getViewRange ().setRange (originalXMin, originalXMax);
          break;

        case VISIBLE_RANGE_FULL:
          xMapper.getViewRange ().setRange (0, 1);
          break;

        case VISIBLE_RANGE_SPECIFIED:
          xMapper.getViewRange ().setRange (xSpecifiedMin, xSpecifiedMax);
          break;

        case VISIBLE_RANGE_PAGED:
          // E.g. page length 0.3 and x page 3 give 0.9..1.2, which the shift below moves to
          // 0.7..1.0.
          double min = xPagingOffset + xPagingPageLength * xPageId;
          double max = xPagingOffset + xPagingPageLength * (xPageId + 1);

          // Shift the last page back so it does not run past the visible size.
          double maxOverflow = Math.max (0, max - xPagingVisibleSize);

          if (maxOverflow != 0)
          {
            min -= maxOverflow;
            max -= maxOverflow;
          }

          xMapper.getViewRange ().setRange (min, max);
          break;
      }

    if (yMappers != null)
      switch (yVisibleRangeMode)
      {
        // Each y mapper gets back its own starting range here, whereas the specified and paged
        // cases give all of them one shared range.
        case VISIBLE_RANGE_ORIGINAL:
          for (int i = 0; i < yMappers.size (); i++)
            ((ScrollableAxisMapper) yMappers.elementAt (i))
                .getViewRange ().setRange (originalYMins[i], originalYMaxs[i]);
          break;

        case VISIBLE_RANGE_FULL:
          for (int i = 0; i < yMappers.size (); i++)
            ((ScrollableAxisMapper) yMappers.elementAt (i))
                .getViewRange ().setRange (0, 1);
          break;

        case VISIBLE_RANGE_SPECIFIED:
          for (int i = 0; i < yMappers.size (); i++)
            ((ScrollableAxisMapper) yMappers.elementAt (i))
                .getViewRange ().setRange (ySpecifiedMin, ySpecifiedMax);
          break;

        case VISIBLE_RANGE_PAGED:
          double min = yPagingOffset + yPagingPageLength * yPageId;
          double max = yPagingOffset + yPagingPageLength * (yPageId + 1);

          // Shift the last page back so it does not run past the visible size.
          double maxOverflow = Math.max (0, max - yPagingVisibleSize);

          if (maxOverflow != 0)
          {
            min -= maxOverflow;
            max -= maxOverflow;
          }

          for (int i = 0; i < yMappers.size (); i++)
            ((ScrollableAxisMapper) yMappers.elementAt (i))
                .getViewRange ().setRange (min, max);
          break;
      }

    resetBounds ();

    renderer.setBounds (new Rectangle (renderedWidth, renderedHeight));

    // Clip to the imageable area, then shift so tile (row, col) of the virtual image lands at its
    // origin; e.g. column 1 with a 500 wide area moves the image 500 left, plus the alignment
    // offset.
    g.clipRect (pageWidth, pageHeight, viewWidth, viewHeight);
    g.translate (
        (pageWidth - col * viewWidth) + xOffset,
        (pageHeight - row * viewHeight) + yOffset);


    // Unscaled output draws directly; any other factor needs Graphics2D and throws a
    // RuntimeException otherwise.
    if (scalingFactor == 1)
    {
      renderer.renderInto (g);
      g.setClip (originalClip);
    }
    else
      if (Graphics2DFallback.strategy.isGraphics2D (g))
      {
        Graphics2DTasks.scale2 (g, scalingFactor);
        renderer.renderInto (g);
        g.setClip (originalClip);
      }
      else
        throw new RuntimeException (
            "Scaling of printable view requires Graphics2D.");

    return Printable.PAGE_EXISTS;
  }

  private void resetBounds ()
  {
    this.renderer.setBounds (new Rectangle (0, 0));
  }

  /**
   * Restores the starting mapper ranges and view bounds, unfreezes a JChartPanel container and
   * frees the view for a new instance; references are cleared afterwards, so print() and
   * setViewSizeSpecified fail with a NullPointerException on a disposed instance.
   */
  public void dispose ()
  {
    if (xMapper != null)
    {
      xMapper.getViewRange ().setRange (originalXMin, originalXMax);
    }

    if (yMappers != null)
      for (int i = 0; i < yMappers.size (); i++)
      {
        ((ScrollableAxisMapper) yMappers.elementAt (i))
            .getViewRange ().setRange (originalYMins[i], originalYMaxs[i]);
      }

    view.setBounds (originalBounds.x, originalBounds.y, originalBounds.width, originalBounds.height);
    renderer.dispose ();

    if (container != null)
      if (container instanceof JChartPanel)
        ((JChartPanel) container).setFreezed (false);

    activeViews.remove (view);

    viewSize = null;

    view = null;
    originalBounds = null;
    container = null;

    xMapper = null;
    if (yMappers != null)
    {
      yMappers.removeAllElements ();
      yMappers = null;
    }

    renderer = null;

    super.dispose ();
  }
  
  /**
   * Holds the Graphics2D cast, reached from print() only after Graphics2DFallback reports the
   * graphics as Graphics2D.
   */
  private static class Graphics2DTasks
  {
    static void scale2 (Graphics g, double factor)
    {
      ((Graphics2D) g).scale (factor, factor);
    }
  }
}

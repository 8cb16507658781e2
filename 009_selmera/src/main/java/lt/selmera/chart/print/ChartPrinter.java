/*
 * Sends a chart View or a plain AWT Component to a printer or a preview dialog, turning one of
 * three print modes into a configured printable. The constructors fix the target and the mode, and
 * setCompress, setPageFormat and setOrientation adjust state that print() and printPreview() read
 * later. print() shows the system print dialog on the calling thread, then builds a wrapper
 * printable and runs the job on a new thread, disposing the wrapper once the job returns. The
 * package-level static helpers at the end forward to the private factory and sending methods.
 */
package lt.selmera.chart.print;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import lt.selmera.chart.View;
import lt.selmera.print.AbstractPrintable;
import lt.selmera.print.ComponentPrintable;
import lt.selmera.print.SimplePrintPreviewDialog;

public class ChartPrinter
{
  /**
   * FIT_TO_PAGE_MODE shows the full x range with the view filling the page, X_PAGING_MODE splits
   * the x range across pages, and UNCOMPRESSED_PAGING_MODE keeps the view's own range and size;
   * for a component, X_PAGING_MODE is rejected.
   */
  public static final int
    FIT_TO_PAGE_MODE = 0,
    UNCOMPRESSED_PAGING_MODE = 1,
    X_PAGING_MODE = 2;

  private int mode = FIT_TO_PAGE_MODE;

  /**
   * Page format handed to the job in print(); it starts as a default PageFormat and is the object
   * setOrientation changes.
   */
  private PageFormat pageFormat = new PageFormat ();

  private final View
    view;

  private final Component
    component;

  public ChartPrinter (final View chart)
  {
    this (chart, FIT_TO_PAGE_MODE);
  }

  public ChartPrinter (final View chart, final int mode)
  {
    // Each constructor sets exactly one of view and component, and print() and printPreview() pick
    // the printable type from whichever is non-null; the mode is not checked here, so an unknown
    // value fails with IllegalArgumentException only when a printable is built.
    this.view = chart;
    this.component = null;

    this.mode = mode;
  }

  public ChartPrinter (final Component component)
  {
    this.view = null;
    this.component = component;
    this.mode = FIT_TO_PAGE_MODE;
  }

  public void setCompress (boolean value)
  {
    // Passing false selects UNCOMPRESSED_PAGING_MODE, never X_PAGING_MODE, and isCompress returns
    // false for both of those modes.
    if (value)
      this.mode = FIT_TO_PAGE_MODE;
    else
      this.mode = UNCOMPRESSED_PAGING_MODE;
  }

  public boolean isCompress ()
  {
    return this.mode == FIT_TO_PAGE_MODE;
  }


  public void setPageFormat (PageFormat pf)
  {
    if (pf == null)
      throw new NullPointerException (
        "Can not assign null to page format property.");

    // The reference is stored as given, so a later setOrientation changes the caller's PageFormat
    // object.
    pageFormat = pf;
  }

  public PageFormat getPageFormat ()
  {
    return pageFormat;
  }

  public void setOrientation (int newOrientation)
  {
    pageFormat.setOrientation (newOrientation);
  }

  public int getOrientation ()
  {
    return pageFormat.getOrientation ();
  }

  public PageFormat pageSetup ()
  {
    return new PageFormat ();
  }

  public void print()
    throws PrinterException
  {
    PrinterJob job = PrinterJob.getPrinterJob();

    job.setJobName (new StringBuffer ()
      .append ("Charts Print Job @ ")
      .append (System.currentTimeMillis ())
      .toString ());

    // printDialog() blocks on the calling thread and returns false when the user cancels, in which
    // case nothing is printed; the job itself runs on a separate thread so the caller is not held
    // up while pages render.
    if (job.printDialog())
    {
      new Thread (new Runnable ()
      {
        public void run ()
        {
          // The wrapper is built and used on the worker thread, so a view's ranges and bounds are
          // changed from there while printing; disposing it right after the job restores them.
          ChartPrintable printable = null;

          if (view != null)
            printable = new ChartPrintable (view, mode);

          if (component != null)
            printable = new ChartPrintable (component, mode);

          // A PrinterException from the job is caught inside sendToPrinter and its stack trace
          // printed, so it never reaches the caller and dispose still runs afterwards.
          runPrintJob (job, printable, pageFormat);
          printable.dispose ();
        }
      }).start ();
    }
  }

  public static void print (final Printable printable)
    throws PrinterException
  {
    PrinterJob job = PrinterJob.getPrinterJob ();

    job.setJobName (new StringBuffer ()
      .append ("Charts Print Job @ ")
      .append(System.currentTimeMillis())
      .toString ());

    if (job.printDialog ())
    {
      new Thread (new Runnable ()
      {
        public void run ()
        {
          // A null page format makes sendToPrinter use the job's default format; the caller keeps
          // ownership of the printable and nothing is disposed here.
          runPrintJob (job, printable, null);
        }
      }).start ();
    }
  }



  private static void sendToPrinter (PrinterJob job, Printable printable,
      PageFormat pageFormat)
  {
    try
    {
      if (pageFormat != null)
      {
        job.setPrintable (printable, pageFormat);
      }
      else
      {
        job.setPrintable (printable);
      }

      job.print ();
    }
    catch (PrinterException pe)
    {
      pe.printStackTrace();
    }
  }

  public void printDialog ()
  {
  }

  public void printPreview ()
  {
    Frame owner = null;

    // The walk starts at the view container's component, or at the plain component, and climbs
    // parents until a Frame is found; when no ancestor is a Frame the loop ends with null, which
    // is then passed as the owner.
    Component owningComponent = view != null ? view.container ().getComponent () : component;
    while (owningComponent != null)
    {
      if (owningComponent instanceof Frame)
        break;
      else
        owningComponent = owningComponent.getParent ();
    }

    owner = (Frame) owningComponent;

    // Unlike print(), the preview uses the bare AbstractPrintable rather than the nested wrapper,
    // and does not dispose it here.
    AbstractPrintable printable =
        view != null ? createViewPrintable (view, mode)
                     : createComponentPrintable (component, mode);

    new SimplePrintPreviewDialog (owner, printable, "Print Preview", 1).setVisible (true);
  }


  private static AbstractPrintable createViewPrintable (View view, int mode)
  {
    // The fully qualified name is needed because the nested class ChartPrinter.ChartPrintable
    // shadows the top-level class of the same name in this package.
    lt.selmera.chart.print.ChartPrintable printable = new lt.selmera.chart.print.ChartPrintable (view);

    // X_PAGING_MODE keeps the fill-pages sizing but pages the x range with the printable's default
    // paging values, whose page length is the span the x axis showed; e.g. a view range 0.2..0.45
    // gives length 0.25 and four pages over 0..1.
    if (mode == FIT_TO_PAGE_MODE)
    {
      printable.setXVisibleRangeChangingMode (lt.selmera.chart.print.ChartPrintable.VISIBLE_RANGE_FULL);
      printable.setViewSizingMode (lt.selmera.chart.print.ChartPrintable.VIEW_SIZE_FILL_PAGES);
      return printable;
    }

    if (mode == X_PAGING_MODE)
    {
      printable.setXVisibleRangeChangingMode (lt.selmera.chart.print.ChartPrintable.VISIBLE_RANGE_PAGED);
      printable.setViewSizingMode (lt.selmera.chart.print.ChartPrintable.VIEW_SIZE_FILL_PAGES);
      return printable;
    }

    // UNCOMPRESSED_PAGING_MODE leaves the printable at its original range and view size.
    if (mode == UNCOMPRESSED_PAGING_MODE)
    {
      return printable;
    }

    throw new IllegalArgumentException ("Unknown print mode.");
  }

  private AbstractPrintable createComponentPrintable (Component component, int mode)
  {
    // Component printables reject X_PAGING_MODE with the same exception as an unknown value.
    ComponentPrintable printable = new ComponentPrintable (component);

    if (mode == FIT_TO_PAGE_MODE)
    {
      printable.setScalingMode (101);
      return printable;
    }

    if (mode == X_PAGING_MODE)
    {
      throw new IllegalArgumentException ("Unknown print mode.");
    }

    if (mode == UNCOMPRESSED_PAGING_MODE)
    {
      return printable;
    }

    throw new IllegalArgumentException ("Unknown print mode.");
  }

  /**
   * Wraps the AbstractPrintable built for the outer printer's mode so the job gets a plain
   * Printable that can be released afterwards; dispose() drops the wrapped reference, so print()
   * and dispose() must not be called on it again after that.
   */
  public class ChartPrintable implements Printable
  {
    private AbstractPrintable printable;

    public ChartPrintable (View view, int mode)
    {
      this.printable = newViewPrintable (view, mode);
    }

    public ChartPrintable (Component component, int mode)
    {
      this.printable = componentPrintable (ChartPrinter.this, component, mode);
    }

    public int print (Graphics g, PageFormat pageFormat, int pageIndex)
        throws PrinterException
    {
      return this.printable.print (g, pageFormat, pageIndex);
    }

    public void resetRenderer ()
    {

    }

    public void dispose ()
    {
      this.printable.dispose ();
      this.printable = null;
    }
  }
  
  
  /**
   * Package-level entry points forwarding to the private static and instance helpers, used by the
   * anonymous runnables and the nested ChartPrintable.
   */
  static void runPrintJob(PrinterJob job, Printable printable, PageFormat pageFormat)
  {
    sendToPrinter (job, printable, pageFormat);
  }
  
  static AbstractPrintable newViewPrintable(View view, int mode)
  {
    return createViewPrintable(view, mode);
  }
  
  static AbstractPrintable componentPrintable(ChartPrinter printer, Component component, int mode)
  {
    return printer.createComponentPrintable(component, mode);
  }
}

/*
 * Prints a chart View or a plain AWT Component, either straight to a printer or through a modal
 * preview dialog. The print methods show the system print dialog on the calling thread and, if it
 * is confirmed, run the job on a new thread through runPrintJob and printJob. The inner
 * ChartPrintable turns the chart into pages in one of three modes: shrink to one page, tile the
 * full-size chart over several pages, or give one page per visible window of a scrollable X axis.
 * The page format and orientation are static, so every ChartPrinter shares them.
 */
package lt.selmera.chart.print;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Enumeration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

import lt.selmera.chart.AbstractChartObject;
import lt.selmera.chart.Axis;
import lt.selmera.chart.AxisMapperRange;
import lt.selmera.chart.ChartObject;
import lt.selmera.chart.DirectChartRenderer;
import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.NullViewContainer;
import lt.selmera.chart.ScrollableAxisMapper;
import lt.selmera.chart.View;
import lt.selmera.chart.ViewContainer;
import lt.selmera.chart.chart2D.Axis2DX;
import lt.selmera.chart.view.CompositeView;

public class ChartPrinter {

	/**
	 * Plain static ints (0, 1 and 2) that ChartPrintable compares with ==; no other mode value
	 * yields any page.
	 */
	public static int FIT_TO_PAGE_MODE = 0;
	public static int UNCOMPRESSED_PAGING_MODE = FIT_TO_PAGE_MODE + 1;
	public static int X_PAGING_MODE = UNCOMPRESSED_PAGING_MODE + 1;
	/**
	 * Shared by all printers; 1 equals PageFormat.PORTRAIT. It is applied to the job's page in
	 * printJob and passed to the preview dialog.
	 */
	private static int orientation = 1;

	private final View view;
	private final Component component;
	/**
	 * Static and replaced with the job's default page each time printJob runs, so a value given to
	 * setPageFormat lasts only until the next print.
	 */
	private static PageFormat pageFormat;

	private int printMode = FIT_TO_PAGE_MODE;

	/**
	 * Each constructor sets exactly one of view and component, and the print paths pick their
	 * branch by which one is non-null.
	 */
	public ChartPrinter(View view) {
		this.view = view;
		component = null;
		printMode = FIT_TO_PAGE_MODE;
	}

	public ChartPrinter(View view, int printMode) {
		this(view);
		this.printMode = printMode;
	}

	public ChartPrinter(Component comp) {
		this.component = comp;
		view = null;
		printMode = FIT_TO_PAGE_MODE;
	}

	/**
	 * True gives FIT_TO_PAGE_MODE only while PrintPreviewDialog.toggle is clear; every other case
	 * gives UNCOMPRESSED_PAGING_MODE, so X_PAGING_MODE can only come from the two-argument
	 * constructor.
	 */
	public void setCompress(boolean compress) {
		printMode = (compress && !PrintPreviewDialog.toggle) ? FIT_TO_PAGE_MODE
				: UNCOMPRESSED_PAGING_MODE;
	}

	public boolean isCompress() {
		return printMode == ChartPrinter.FIT_TO_PAGE_MODE;
	}

	public void setPageFormat(PageFormat pf) {
		pageFormat = pf;
	}

	public PageFormat getPageFormat() {
		return pageFormat;
	}

	public void setOrientation(int orientation) {
		ChartPrinter.orientation = orientation;
	}

	public int getOrientation() {
		return ChartPrinter.orientation;
	}
	
	/**
	 * Returns a new default PageFormat without showing a dialog and without storing it in the
	 * shared field.
	 */
	public PageFormat pageSetup() {
		return new PageFormat();
	}

	public void printDialog() {
	}
	
	/**
	 * The dialog is modal, so setVisible blocks this caller until the preview is closed.
	 */
	public void printPreview() {
		boolean preserve = PrintPreviewDialog.toggle;
		Component comp = (view != null) ? view.container().getComponent() : component;
		if (preserve) {
			AbstractChartObject.sharedFlag = !AbstractChartObject.sharedFlag;
		}

		// walk up to the enclosing frame, if there is one
		while (preserve || (comp != null && !(comp instanceof Frame))) {
			comp = comp.getParent();
		}

		// If no Frame is found above the component, comp ends as null and the dialog has no owner
		// frame.
		Frame frame = (Frame)comp;
		PrintPreviewDialog dialog = new PrintPreviewDialog(frame, (view != null) ? new ChartPrintable(view, printMode) : new ChartPrintable(component, printMode), "Print Preview", orientation);
		dialog.setVisible(true);
	}

	/**
	 * The native dialog runs on the caller's thread; the print itself runs on a new thread, so
	 * this returns before printing ends, and a PrinterException thrown there is dropped.
	 */
	public void print() throws PrinterException {
		final PrinterJob printerJob = PrinterJob.getPrinterJob();
		printerJob.setJobName("Charts Print Job @ " + System.currentTimeMillis());
		if (printerJob.printDialog()) {
			new Thread(
				new Runnable() {
					private final PrinterJob job;

					{
						this.job = printerJob;
					}

					public void run() {
						try {
							if (ChartPrinter.this.view != null) {
								runPrintJob(this.job,
										new ChartPrintable(ChartPrinter.this.view,
												ChartPrinter.this.printMode));
							}
							if (ChartPrinter.this.component != null) {
								runPrintJob(this.job,
										new ChartPrintable(ChartPrinter.this.component,
												ChartPrinter.this.printMode));
							}
						} catch (PrinterException pe) {
						}
					}
				}).start();
		}
	}

	/**
	 * A Printable over one view or component whose page grid is worked out again on every print
	 * call from the size captured at construction and the imageable area of the given PageFormat.
	 */
	public class ChartPrintable implements Printable {

		private final View view;
		private final Component component;
		private final DirectChartRenderer renderer;
		private final ViewContainer home;
		/**
		 * print checks pageIndex against this before recomputing it, so the real page count is
		 * only known once page 0 has been printed.
		 */
		private int pageCount = 1;
		private final int pageWidth, pageHeight, mode;

		public ChartPrintable(View view, int mode) {
			boolean preserve = PrintPreviewDialog.toggle;
			this.view = view;
			component = null;
			// a view shown nowhere is lent to the renderer while it draws a page (see print); a shown
			// one keeps its container, so its objects and plugins stay hooked as they were
			home = view.container();
			renderer = home == NullViewContainer.instance ? new DirectChartRenderer(this.view) : null;
			if (renderer != null)
				view.setContainer(home);
			// The chart's size is read once here; resizing the view later does not change the page
			// grid.
			this.pageWidth = view.getBounds().width;
			this.pageHeight = view.getBounds().height;
			this.mode = mode;
			if (AbstractChartObject.sharedFlag) {
				PrintPreviewDialog.toggle = !preserve;
			}
		}

		/**
		 * home stays null, so the view branch of print is never taken for a component.
		 */
		public ChartPrintable(Component comp, int mode) {
			view = null;
			this.component = comp;
			renderer = null;
			home = null;
			this.pageWidth = component.getBounds().width;
			this.pageHeight = component.getBounds().height;
			this.mode = mode;
		}

		public int print(Graphics g, PageFormat pageFormat, int pageIndex)
				throws PrinterException {
			// the shown chart is printed on the event thread, where its window paints and lays it out
			if (!EventQueue.isDispatchThread()) {
				// The task calls print again on the event thread while this thread waits in get;
				// any failure there, including a PrinterException, comes back as a new
				// PrinterException that carries only the message text.
				FutureTask<Integer> page = new FutureTask<>(() -> print(g, pageFormat, pageIndex));
				EventQueue.invokeLater(page);
				try {
					return page.get();
				} catch (InterruptedException | ExecutionException e) {
					throw new PrinterException(e.toString());
				}
			}
			int flagFork = 0;
			boolean preserve = PrintPreviewDialog.toggle;
			if (pageIndex >= pageCount)
				return Printable.NO_SUCH_PAGE;
			// A zero-size chart has nothing to tile and would divide the page grid by a zero
			// extent.
			if (pageWidth == 0 || pageHeight == 0) {
				return Printable.NO_SUCH_PAGE;
			}

			// The imageable area is truncated to whole points, and these values drive every mode
			// below.
			int ix = (int) pageFormat.getImageableX();
			int iy = (int) pageFormat.getImageableY();
			int iw = (int) pageFormat.getImageableWidth();
			int ih = (int) pageFormat.getImageableHeight();

			// The view range of the first scrollable X axis found; the modes write to it, so
			// printing moves the axis that is shown.
			AxisMapperRange adjustable = null;
			if (view != null) {
				if(view instanceof CompositeView) {
					// only the first multi-series chart is searched for a scrollable X axis
					for(Enumeration en = ((CompositeView)view).getViews(); (preserve || en.hasMoreElements()); ) {
						Object element = en.nextElement();
						if(element instanceof MultiSeriesChartBase) {
							MultiSeriesChartBase chart = (MultiSeriesChartBase)element;
							ChartObject[] objects = chart.getObjects();
							for(int i = 0; (preserve || i < objects.length); i++) {
								ChartObject object = objects[i];
								if(object instanceof Axis2DX && ((Axis2DX)object).getMapper() instanceof ScrollableAxisMapper) {
									final Axis x = (Axis2DX)object;
									adjustable = ((ScrollableAxisMapper) x.getMapper())
											.getViewRange();
									break;
								}
							}
							break;
						}
					}
				}
			}

			Rectangle bounds = null;
			if (mode == FIT_TO_PAGE_MODE) {
				pageCount = 1;
				if (adjustable != null) {
					// Fit mode widens the axis to its whole range 0 to 1, so the single page shows
					// all of the data.
					adjustable.setRange(0.0, 1.0);
				}
				g.translate(ix, iy);
				bounds = new Rectangle(iw, ih);
				if(preserve)
					flagFork = 1;
				else
					flagFork = 0;
			}
		
			else if (mode == UNCOMPRESSED_PAGING_MODE) {
				// Example: chart 1200x800, imageable 500x700 gives nx = ceil(2.4) = 3 and 2 rows,
				// so 6 pages; page 4 gives column 1 and row 1, so tx0 = 500, ty0 = 700, tile
				// 500x100. The translate brings that tile's corner to the imageable origin, and
				// the clip is set in the translated space.
				int nx = Math.max((int) Math.ceil((double) pageWidth / iw), 1);
				pageCount = nx
						* Math.max((int) Math.ceil((double) pageHeight / ih), 1);
				int gxi = pageIndex % nx;
				int gyi = pageIndex / nx;
				int tx0 = gxi * iw;
				int ty0 = gyi * ih;
				int tx1 = Math.min(iw, pageWidth - tx0);
				int ty1 = Math.min(ih, pageHeight - ty0);
				g.translate(ix - tx0, iy - ty0);
				g.setClip(tx0, ty0, tx1, ty1);
				// The full chart size is used, so the view is drawn unscaled and only the clipped
				// part falls on this page.
				bounds = new Rectangle(pageWidth, pageHeight);
				flagFork = preserve ? 1 : 0;
			} else {
				if (mode != X_PAGING_MODE) {
					return Printable.NO_SUCH_PAGE;
				}
				if (adjustable != null) {
					// one page per visible range of the scrollable axis
					double fx0 = adjustable.getMinimum();
					double fx1 = adjustable.getMaximum();
					double fp = (fx1 - fx0);
					pageCount = Math.max((int) ((1 / fp) + 0.5), 1);
					adjustable.setRange(pageIndex * fp,
							(pageIndex + 1) * fp);
					g.translate(ix, iy);
					bounds = new Rectangle(iw, ih);
				}
				if (adjustable == null || preserve) {
					pageCount = 1;
					g.translate(ix, iy);
					bounds = new Rectangle(iw, ih);
				}
				flagFork = (preserve ? 1 : 0);
			}

			if (flagFork == 1)
				return Printable.NO_SUCH_PAGE;
			if (view != null) {
				// the view is drawn at the page's size, then laid out in its window at its own size
				Rectangle shown = view.getBounds();
				// An unshown view is lent to the renderer for the draw; the renderer is then
				// shrunk to 0x0 and the view goes back to its container.
				if (renderer != null) {
					view.setContainer(renderer);
					renderer.setBounds(bounds);
					renderer.renderInto(g);
					resetRenderer();
					view.setContainer(home);
				} else {
					// A shown view is resized to the page bounds and laid out against the printer
					// Graphics before it is drawn.
					view.setBounds(bounds);
					view.validate(g);
					view.render(g);
				}
				view.setBounds(shown);
				home.revalidate();
				// the page's draw mapped the view's hot spots at the page's places: its window paints
				// it again where it is shown, so its tool tips answer there
				Component shownIn = home.getComponent();
				// Component.getGraphics returns null when the component is not displayable, and
				// then no screen repaint is done.
				Graphics screen = shownIn == null ? null : shownIn.getGraphics();
				if (screen != null) {
					shownIn.paint(screen);
					screen.dispose();
				}
				if(!preserve)
					return Printable.PAGE_EXISTS;
			}
			if (component != null) {
				// The component is resized to the page bounds only while printAll runs, then put
				// back to its old size and laid out again.
				Dimension size = component.getSize();
				component.setSize(bounds.width, bounds.height);
				component.validate();
				component.printAll(g);
				component.setSize(size);
				component.validate();
				if(!preserve)
					return Printable.PAGE_EXISTS;
			}
			return Printable.NO_SUCH_PAGE;
		}

		/**
		 * Shrinks the renderer to 0x0 after each draw; a printable made for a shown view has no
		 * renderer, and this does nothing.
		 */
		public void resetRenderer() {
			if (renderer != null) {
				renderer.setBounds(new Rectangle(0, 0));
			}
		}
	}

	/**
	 * Package-level static accessors that read a printer's private fields without making them
	 * public.
	 */
	static View getView(ChartPrinter object) {
		return object.view;
	}

	static int getPrintMode(ChartPrinter object) {
		return object.printMode;
	}

	static void runPrintJob(PrinterJob job, Printable printable)
			throws PrinterException {
		ChartPrinter.printJob(job, printable);
	}

	static Component getComponent2(ChartPrinter object) {
		return object.component;
	}
	
	/**
	 * Blocks the caller in job.print. A PrinterException is printed as a stack trace and not
	 * rethrown. The status messages are queued to the event thread, so they may appear after the
	 * work they report.
	 */
	private static void printJob(PrinterJob job, Printable printable)
			throws PrinterException {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				System.out.println("Printing...");
			}
		});
		try {
			// The job's default page, with the shared orientation applied, becomes the shared
			// pageFormat and is the format each page is asked for.
			pageFormat = job.defaultPage();
			pageFormat.setOrientation(orientation);
			job.setPrintable(printable, pageFormat);
			long start = System.currentTimeMillis();
			job.print();
			long einde = System.currentTimeMillis();
			System.out
					.println("Printing finished. Time elapsed: " + (einde - start) + "ms.");
		} catch (PrinterException pe) {
			pe.printStackTrace();
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				System.out.println("Ready");
			}
		});
	}

	/**
	 * Same dialog-then-thread pattern as the instance print, for any Printable; errors on the
	 * print thread are dropped.
	 */
	public static void print(final Printable printable) throws PrinterException {
		final PrinterJob printerJob = PrinterJob.getPrinterJob();
		printerJob.setJobName("Charts Print Job @ " + System.currentTimeMillis());
		if (printerJob.printDialog()) {
			new Thread(
				new Runnable() {
					private final PrinterJob job;
					private final Printable target;

					{
						this.job = printerJob;
						this.target = printable;
					}

					public void run() {
						try {
							ChartPrinter.runPrintJob(this.job, this.target);
						} catch (PrinterException pe) {
						}
					}
				}).start();
		}
	}
}

/*
 * Modal dialog showing a JPrintPreview of a Printable in a scroll pane under a toolbar with Print,
 * Close and an editable zoom box. Print opens the print dialog and, if accepted, runs the job on a
 * new thread, telling listeners of the start before the thread starts and of the end from that
 * thread. For an AbstractPrintable, a PrintableDisposer disposes it once the dialog has closed
 * with no print running, or when printing finishes. Every constructor ends in the one taking a
 * PageFormat, which builds the UI before the disposer is registered.
 */
package lt.selmera.print;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import lt.selmera.util.DefaultListenerList;

/**
 * Modal dialog for preview/printing Printable class.
 */
public class SimplePrintPreviewDialog extends JDialog {

	private JPrintPreview printPreview;
	private final Printable printable;
	private PageFormat pageFormat;
	private final boolean cachingEnabled;

	/**
	 * Creates modal dialog with "Print Preview" title. Page orientation is set to Portrait.
	 */
	public SimplePrintPreviewDialog(Frame owner, Printable printable) {
		// Portrait orientation and image caching are the defaults.
		this(owner, printable,
				"Print Preview",
				PageFormat.PORTRAIT, true);
	}

	/**
	 * Creates modal dialog with specified title.
	 */
	public SimplePrintPreviewDialog(Frame owner, Printable printable,
			String title, int orientation) {
		this(owner, printable, title,
				orientation, true);
	}

	/**
	 * Creates modal dialog with specified title and specified orientation.
	 *
	 * @param cachingEnabled cache content of page as image 
	 */
	public SimplePrintPreviewDialog(Frame owner, Printable printable,
			String title, int orientation, boolean cachingEnabled) {
		this(owner, printable, title,
				defaultPageFormat(orientation), cachingEnabled);
	}

	/**
	 * Creates modal dialog with specified title and specified page format.
	 *
	 * @param printable a printable to preview
	 * @param pageFormat page attributes and dimensions
	 * @param cachingEnabled cache content of page as image 
	 */
	public SimplePrintPreviewDialog(Frame owner, Printable printable,
			String title, PageFormat pageFormat, boolean cachingEnabled) {
		super(owner, title, true);
		this.printable = printable;
		this.pageFormat = pageFormat;
		this.cachingEnabled = cachingEnabled;
		initUi(owner);
		// Only AbstractPrintable has a dispose to call; the disposer registers itself as a
		// listener on this dialog, so no field keeps it.
		if (printable instanceof AbstractPrintable) {
			new PrintableDisposer(this, printable);
		}
	}

	private static PageFormat defaultPageFormat(int orientation) {
		// Starts from the default page of the printer job and changes only the orientation.
		PageFormat pageFormat = PrinterJob.getPrinterJob().defaultPage();
		pageFormat.setOrientation(orientation);
		return pageFormat;
	}

	private void initUi(Frame owner) {
		JToolBar toolBar = new JToolBar();
		JButton button;

		button = new JButton("Print", new ImageIcon(getResourceUrl("print.gif")));
		button.addActionListener(
		new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// force swing to make hourglass cursor when WAITing
				Cursor oldCursor = getCursor();
				owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				try {
					print(printable);
				} catch (PrinterException ex) {
					System.err.println("Printing error: " + ex.getLocalizedMessage());
				}
				owner.setCursor(oldCursor);
				// By now printingStarted has set the disposer's printing flag, so windowClosed
				// leaves disposal of the printable to printingFinished.
				dispose();
			}
		});
		button.setAlignmentY(0.5f);
		button.setMargin(new Insets(2, 6, 2, 6));
		toolBar.add(button);

		button = new JButton("Close", new ImageIcon(getResourceUrl("close.gif")));
		button.addActionListener(
		new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		button.setAlignmentY(0.5f);
		button.setMargin(new Insets(2, 6, 2, 6));
		toolBar.add(button);

		String[] zoomStrings = {"10 %", "25 %", "50 %", "100 %"};
		final JComboBox zoomComboBox = new JComboBox(zoomStrings);
		// Index 2 is 50 %, matching the zoom the preview is built with; it is selected before the
		// listener is added, so no zoom event fires.
		zoomComboBox.setSelectedIndex(2);
		zoomComboBox.addActionListener(
		new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Text is accepted with or without a trailing percent sign and spaces, e.g. "75 %"
				// becomes 75; anything that does not parse or is not positive is ignored.
				String s = zoomComboBox.getSelectedItem().toString();
				if (s.endsWith("%")) {
					s = s.substring(0, s.length() - 1);
				}
				s = s.trim();
				int percentage = 0;
				try {
					percentage = Integer.parseInt(s);
				} catch (NumberFormatException ex) {
					return;
				}
				if (percentage <= 0) {
					return;
				}

				// printPreview is assigned later in initUi, but this runs only on user action,
				// after it exists.
				printPreview.setZoomFactor(percentage);
			}
		});
		zoomComboBox.setMaximumSize(zoomComboBox.getPreferredSize());
		zoomComboBox.setEditable(true);
		toolBar.addSeparator();
		toolBar.add(zoomComboBox);
		printPreview = new JPrintPreview(printable, pageFormat, 50, cachingEnabled);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(printPreview), BorderLayout.CENTER);
		setSize(700, 400);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public boolean isCachingEnabled() {
		return cachingEnabled;
	}

	/**
	 * Prompts print dialog. If user doesn't cancel it, prints job.
	 */
	private void print(final Printable printable) throws PrinterException {
		final PrinterJob printerJob = PrinterJob.getPrinterJob();
		// printDialog returns false when the user cancels; then no thread starts and no listener
		// is called.
		if (printerJob.printDialog()) {
			Thread printingThread = new Thread(
			new Runnable() {
				public void run() {
					try {
						printerJob.setPrintable(printable, pageFormat);
						printerJob.print();
					} catch (PrinterException ex) {
						ex.printStackTrace();
					} finally {
						// In finally, so printingFinished fires on the printing thread even when
						// the job fails, and the disposer still runs.
						firePrintingFinished();
					}
				}
			});
			// Fired before the thread starts so listeners count as printing before the job can
			// finish and before the button handler disposes the dialog.
			firePrintingStarted();
			printingThread.start();
		} // end if printDialog
	}

	private URL getResourceUrl(String name) {
		// Resolved relative to this class's package.
		return getClass().getResource(name);
	}

	/**
	 * Used from the event thread, which adds listeners and fires printingStarted, and from the
	 * printing thread, which fires printingFinished.
	 */
	private final DefaultListenerList printingListeners = new DefaultListenerList(new PrintingListener[0]);

	public final void addPrintingListener(PrintingListener listener) {
		if (listener != null)
			printingListeners.addListener(listener);
	}

	public final void removePrintingListener(PrintingListener listener) {
		if (listener != null)
			printingListeners.removeListener(listener);
	}

	private void firePrintingStarted() {
		PrintingListener[] listeners = (PrintingListener[]) printingListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].printingStarted();
		}
	}

	private void firePrintingFinished() {
		PrintingListener[] listeners = (PrintingListener[]) printingListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].printingFinished();
		}
	}


	/**
	 * Listens window events and disposes the given printable.
	 * Observes printing events and does the same.
	 */
	protected static class PrintableDisposer extends WindowAdapter implements PrintingListener {

		private SimplePrintPreviewDialog owner;
		protected Printable printable;
		/**
		 * Set by printingStarted; decides whether windowClosed may dispose at once.
		 */
		private boolean printing = false;

		public PrintableDisposer(SimplePrintPreviewDialog owner, Printable printable) {
			this.owner = owner;
			this.printable = printable;
			owner.addWindowListener(this);
			owner.addPrintingListener(this);
		}

		/**
		 * With no print running the printable is disposed now; during a print, printingFinished
		 * does it.
		 */
		public void windowClosed(WindowEvent e) {
			if (!printing)
				dispose();
		}

		public void printingStarted() {
			printing = true;
		}

		public void printingFinished() {
			dispose();
		}

		/**
		 * Unregisters from both event sources and clears its references before disposing the
		 * printable.
		 */
		protected void dispose() {
			owner.removeWindowListener(this);
			owner.removePrintingListener(this);
			owner = null;
			if (printable instanceof AbstractPrintable)
				((AbstractPrintable) printable).dispose();
			printable = null;
		}

	}



	/**
	 * Implemented by PrintableDisposer; printingFinished is fired from a finally block, so it
	 * follows printingStarted even when the job fails.
	 */
	public interface PrintingListener {

		/**
		 * Invoked in AWT EventDispatch thread.
		 */
		void printingStarted();

		/**
		 * Invoked in printing thread (not AWT event dispatch thread)
		 * at the end of printing procedure.
		 */
		void printingFinished();

	}



}

package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.ui.component.DisplayFrame;
import com.rennovio.framework.ui.component.PrintNotification;
import com.rennovio.framework.ui.component.View;
import com.rennovio.framework.ui.component.xamlgraphic.XAMLGraphicView;
import com.rennovio.framework.util.print.PrintUtil;
import com.rennovio.lct.Tomahawk;
import com.rennovio.ugt.UGTEditorView;

import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import org.apache.log4j.Logger;

/**
 * <p>
 * Sends a "print job" to the Printer.
 *
 */
public class PrintComponentCmd extends AbstractCommand {

  // logger (log4j)
  private static final Logger logger = Logger.getLogger(PrintComponentCmd.class);

	/**
	 * Prints using the Metasys print dialog.
	 */
	private void doMetasysPrint() {
		// Print
		PrinterJob printerJob = PrinterJob.getPrinterJob();

		Object objTarget = getTarget();
		// Set up the print notification.
		// Set up the PageFormat for printing and 'cast' the printable.
		if ( objTarget instanceof PrintNotification ) {
			// If initiation fails, printCompleted is still called before returning, so each
			// printInitiated is paired with a printCompleted.
			try {
				((PrintNotification) objTarget).printInitiated(
						PrintUtil.getTranslatedGraphics(),
						PrintUtil.getPageFormat());
			} catch (PrinterException e) {
				((PrintNotification) getTarget()).printCompleted();
				logger.error("Error initiating printing.", e);
				return;
			}
		}

		// Pageable is checked before Printable. The cast in the next line requires a Pageable
		// target to also implement Printable. The later setPageable call decides what the job
		// prints.
		if (objTarget instanceof Pageable) {
			printerJob.setPrintable((Printable) getTarget(), PrintUtil
					.getPageFormat());
			printerJob.setPageable((Pageable) getTarget());
		} else {
			if (objTarget instanceof Printable) {
				printerJob.setPrintable((Printable) getTarget(), PrintUtil
						.getPageFormat());
			} else {
				// A target that is neither Pageable nor Printable gets no dialog. The command only
				// logs a warning.
				StringBuffer sbMsg = new StringBuffer(
						"Cannot print the selected component (an instance of ");
				sbMsg
						.append(getTarget().getClass().getName())
						.append(").  Component is not Printable.");
				logger.warn(sbMsg.toString());
				if ( objTarget instanceof PrintNotification ) {
					((PrintNotification) objTarget).printCompleted();
				}
				return;
			}
		}

		// Display the print dialog for page, etc.
		if (printerJob.printDialog()) {
			// A print failure is only logged. printCompleted below still runs, as it does when the
			// dialog is cancelled.
			try {

				// Print
				printerJob.print();
			} catch (PrinterException e) {
				logger.error("Error printing.", e);
			}
		}

		// Inform the print notification the print job is complete.
		if ( objTarget instanceof PrintNotification ) {
			((PrintNotification) objTarget).printCompleted();
		}
	}

	/**
   * Pass this information to the Common print library for Java.
   */
  public void execute() {
		// Views with their own print route handle printing themselves. Any other selected view
		// falls back to doMetasysPrint, which uses the DisplayFrame itself as the target.
		if (getTarget() instanceof DisplayFrame) {
			// Forward printing (via Command Pattern) to UGT, Graphics, Tomahawks.
			View currView = ((DisplayFrame) getTarget()).getSelectedView();
			if (currView instanceof Tomahawk) {
				// For Tomahawk graphics
				Tomahawk tomahawkView = (Tomahawk) currView;
				tomahawkView.onPrintGraph();
			} else if (currView instanceof UGTEditorView) {
				// For UGT graphics
				UGTEditorView ugtEditView = (UGTEditorView) currView;
				ugtEditView.onPrintGraph();
			} else if (currView instanceof XAMLGraphicView) {
				// sVision
				((XAMLGraphicView) currView).print();
			} else {
				// Fork to Metasys print routine
			  doMetasysPrint();
			}
		} else {
			// A target that is not a DisplayFrame goes straight to the standard print routine.
			doMetasysPrint();	// Metasys print view
		}
  }

	/**
	 * String representation of this class.
	 *
	 * @return The String.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(100);
		sb.append(getClass().toString());
		return sb.toString();
	}
}

package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.DisplayFrame;
import com.rennovio.framework.ui.component.View;
import com.rennovio.framework.ui.component.xamlgraphic.XAMLGraphicView;
import com.rennovio.framework.util.print.PrintPreview;
import com.rennovio.lct.Tomahawk;
import com.rennovio.ugt.UGTEditorView;

import java.awt.print.Printable;

import org.apache.log4j.Logger;

/**
 * Shows a print preview of the current target.
 */
public class PrintPreviewCmd extends AbstractCommand {

	private static final Logger logger = Logger.getLogger(PrintPreviewCmd.class);
	
	/**
	 * Creates a print preview window for the given printable.
	 */
	public void execute() {
		// Dispatch mirrors PrintComponentCmd. In the fallback branch the DisplayFrame itself is
		// cast to Printable, so it must implement Printable.
		if ( getTarget() instanceof DisplayFrame ) {
			// Forward print preview (via Command Pattern) to UGT, Graphics,
			// Tomahawks.
			View currView = ((DisplayFrame) getTarget()).getSelectedView();
			if (currView instanceof Tomahawk) {
				// For Tomahawk graphics
				Tomahawk tomahawkView = (Tomahawk) currView;
				tomahawkView.onPrintPreview();
			} else if (currView instanceof UGTEditorView) {
				// For UGT graphics
				UGTEditorView ugtEditView = (UGTEditorView) currView;
				ugtEditView.onPrintPreview();
			}else if (currView instanceof UGTEditorView) {
				// For UGT graphics
				UGTEditorView ugtEditView = (UGTEditorView) currView;
				ugtEditView.onPrintGraph();
			}else if (currView instanceof XAMLGraphicView) {
				// sVision
				( (XAMLGraphicView) currView ).printPreview();
			} else {
				// Fall back to the standard print preview
		    new PrintPreview((Printable)getTarget(), 
			    	LangStringResources.getString("printing.printPreview"));
			}
		} else if (getTarget() instanceof Printable) {
			// The preview instance is not kept. This command holds no reference to it after
			// construction.
			new PrintPreview((Printable) getTarget(), LangStringResources
					.getString("printing.printPreview"));
		} else {
			// A target that is neither a DisplayFrame nor Printable produces only a warning.
			// Nothing is thrown.
			StringBuffer sbMsg = new StringBuffer(
					"Cannot preview the selected component (an instance of ");
			sbMsg
					.append(getTarget().getClass().getName())
					.append(").  Component is not Printable.");
			logger.warn(sbMsg.toString());
		}
	}

	/**
	 * Returns a string describing this class.
	 *
	 * @return The name of this class.
	 */
	public String toString() {
		return getClass().toString();
	}
}

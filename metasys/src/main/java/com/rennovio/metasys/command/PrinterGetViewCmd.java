package com.rennovio.metasys.command;

import com.rennovio.domain.getview.View;
import com.rennovio.domain.getview.ViewData;
import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.device.DestinationsModel;
import com.rennovio.metasys.ui.component.printer.DefaultPrinterModel;
import com.rennovio.metasys.ui.component.printer.PrinterView;

import org.apache.log4j.Logger;

/**
 * Retrieves device specific printer data for the printer view.
 *
 */
public class PrinterGetViewCmd extends AbstractCommand
{
    // logger (log4j)
    private static final Logger logger = Logger.getLogger(PrinterGetViewCmd.class);

    /**
     * Constructor.
     */
    PrinterGetViewCmd()
    {

    }

    /**
     * Executes the command.
     *
     * @throws CommandExecutionException
     */
    public void execute() throws CommandExecutionException
    {
        // The source must be a PrinterView. A wrong type throws ClassCastException, which is not
        // caught here.
        PrinterView source = (PrinterView) getSource();

        // Get the view data.
        ViewData viewData = ItemMonitoringAndCommandingWS.getView(
                source.getReference(), source.getViewId(), source.isInEditMode());

        // Null view data leaves the view's model and class id unchanged and raises nothing.
        if(viewData != null && !viewData.getObject().getView().isEmpty())
        {
            // convert the view data into a printer model
            DestinationsModel destinationsModel = new DefaultPrinterModel();
            destinationsModel.setReference(source.getReference());
            destinationsModel.setEditMode(source.isInEditMode());
            // Only the first view of the returned object is used.
            destinationsModel.setViewData((View)viewData.getObject().getView().toArray()[0]);

            // update the print view object.
            source.setModel(destinationsModel);
            // The model is set before the class id.
            source.setClassId(viewData.getObject().getClassId());
        }
    }
}

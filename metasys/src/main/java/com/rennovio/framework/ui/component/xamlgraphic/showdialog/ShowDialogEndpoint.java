/*
 * Registers the handler that opens a command dialog when a request names the command action. The
 * endpoint is bound to the show-dialog task IDs and uses a single ShowDialogProcessor.
 */
package com.rennovio.framework.ui.component.xamlgraphic.showdialog;

import com.rennovio.framework.ui.component.messaging.ITransport;
import com.rennovio.framework.ui.component.xamlgraphic.AbstractEndpoint;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceTaskID;

import java.util.concurrent.ExecutorService;

import org.apache.log4j.Logger;

/**
 * Show the command invocation dialog.
 */

public class ShowDialogEndpoint extends AbstractEndpoint 
{
	public ShowDialogEndpoint(ITransport transport, ExecutorService messageProcessingExecutor) 
	{
		// Java and C# task IDs are passed as a pair. The base class receives both, along with the
		// transport and executor.
		super(DataServiceTaskID.SHOW_DIALOG_SERVICE_JAVA, DataServiceTaskID.SHOW_DIALOG_SERVICE_CSHARP, 
				transport, messageProcessingExecutor);
	}

	@Override
	protected void initializeMessageProcessors(DataServiceTaskID taskIDJava, DataServiceTaskID taskIDCSharp, ITransport transport) 
	{
		// The only processor registered, so the show-dialog request is the only message type
		// handled here.
		addMessageProcessor(new ShowDialogProcessor(Logger.getLogger(ShowDialogProcessor.class)));
	}
}

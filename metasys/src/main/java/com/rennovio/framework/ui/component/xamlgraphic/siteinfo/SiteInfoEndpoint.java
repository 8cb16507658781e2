/*
 * Serves site information requests through two processors: one for the site's current time and one
 * for its version. Both share this endpoint's Java and C# task IDs and its transport.
 */
package com.rennovio.framework.ui.component.xamlgraphic.siteinfo;

import com.rennovio.framework.ui.component.messaging.ITransport;
import com.rennovio.framework.ui.component.xamlgraphic.AbstractEndpoint;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceTaskID;

import java.util.concurrent.ExecutorService;

import org.apache.log4j.Logger;

public class SiteInfoEndpoint extends AbstractEndpoint 
{
	public SiteInfoEndpoint(ITransport transport, ExecutorService messageProcessingExecutor) 
	{
		super(DataServiceTaskID.SITE_INFO_SERVICE_JAVA, 
			  DataServiceTaskID.SITE_INFO_SERVICE_CSHARP, 
			  transport, messageProcessingExecutor);
	}

	@Override
	protected void initializeMessageProcessors(DataServiceTaskID taskIDJava, DataServiceTaskID taskIDCSharp,
											   ITransport transport) 
	{
		// Both processors receive the same task ID pair and transport, which they use to send
		// their responses. Each one is picked by its own request message type.
		addMessageProcessor(new SiteTimeProcessor(taskIDJava, taskIDCSharp, 
												  Logger.getLogger(SiteTimeProcessor.class), transport));
		addMessageProcessor(new SiteVersionProcessor(taskIDJava, taskIDCSharp, 
												     Logger.getLogger(SiteVersionProcessor.class), transport));
	}
}

/*
 * Answers a site version request with the system version string. The base class matches the
 * request type and encodes the result with the SiteVersionResponse encoder. It then sends the
 * response as the site version response type to the given task IDs.
 */
package com.rennovio.framework.ui.component.xamlgraphic.siteinfo;

import com.rennovio.bacnet.BACnetEncoder;
import com.rennovio.framework.ui.component.messaging.ITransport;
import com.rennovio.framework.ui.component.xamlgraphic.OutboundMessageProcessor;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceMessageType;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceTaskID;
import com.rennovio.framework.ui.component.xamlgraphic.mms.siteinfo.SiteVersionResponse;
import com.rennovio.metasys.version.SiteVersionInfo;

import org.apache.log4j.Logger;

public class SiteVersionProcessor extends OutboundMessageProcessor<SiteVersionResponse>
{
	public SiteVersionProcessor(DataServiceTaskID responseTaskIdJava, 
								DataServiceTaskID responseTaskIdCSharp, 
								Logger logger, ITransport transport)
	{
		super(responseTaskIdJava, responseTaskIdCSharp, logger, transport);				
	}

	@Override
	public DataServiceMessageType getRequestMessageType() 
	{
		return DataServiceMessageType.SITE_VERSION_REQUEST;
	}

	@Override
	protected BACnetEncoder<SiteVersionResponse> getResponseEncoder() 
	{
		return SiteVersionResponse.Encoder.INSTANCE;
	}

	@Override
	protected DataServiceMessageType getResponseMessageType() 
	{
		return DataServiceMessageType.SITE_VERSION_RESPONSE;
	}

	@Override
	protected SiteVersionResponse process() 
	{
		// The version object is sent in its toString form. A null from getMetasysVersion would
		// throw NullPointerException here.
		String mmsVersion = SiteVersionInfo.getMetasysVersion().toString();
		
		return new SiteVersionResponse(mmsVersion);
	}
}

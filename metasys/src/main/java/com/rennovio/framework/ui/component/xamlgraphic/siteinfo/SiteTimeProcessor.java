/*
 * Answers a site time request with the server's current date, wrapped in a Calendar. The base
 * class matches the request type and encodes the result with the SiteTimeResponse encoder. It then
 * sends the response as the site time response type to the given task IDs.
 */
package com.rennovio.framework.ui.component.xamlgraphic.siteinfo;

import com.rennovio.bacnet.BACnetEncoder;
import com.rennovio.framework.command.remote.ServerTimeUtil;
import com.rennovio.framework.ui.component.messaging.ITransport;
import com.rennovio.framework.ui.component.xamlgraphic.OutboundMessageProcessor;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceMessageType;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceTaskID;
import com.rennovio.framework.ui.component.xamlgraphic.mms.siteinfo.SiteTimeResponse;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

public class SiteTimeProcessor extends OutboundMessageProcessor<SiteTimeResponse>
{
	public SiteTimeProcessor(DataServiceTaskID responseTaskIdJava,
							 DataServiceTaskID responseTaskIdCSharp, 
						     Logger logger, ITransport transport)
	{
		super(responseTaskIdJava, responseTaskIdCSharp, logger, transport);		
	}
	
	@Override
	public DataServiceMessageType getRequestMessageType() 
	{
		return DataServiceMessageType.SITE_TIME_REQUEST;
	}

	@Override
	protected BACnetEncoder<SiteTimeResponse> getResponseEncoder() 
	{
		return SiteTimeResponse.Encoder.INSTANCE;
	}

	@Override
	protected DataServiceMessageType getResponseMessageType() 
	{
		return DataServiceMessageType.SITE_TIME_RESPONSE;
	}

	@Override
	protected SiteTimeResponse process() 
	{
		// Calendar.getInstance uses the JVM's default time zone and locale. The instant comes from
		// the server date, so the fields reflect that instant in the local zone.
		Calendar siteTimeCal = Calendar.getInstance();
		Date siteDate = ServerTimeUtil.getServerDate(); 
		siteTimeCal.setTime(siteDate);
		
		return new SiteTimeResponse(siteTimeCal);
	}
}

/*
 * Serves trend data requests. Each request payload is decoded into a reference and a time range,
 * then handed to a TrendApp along with the request message. TrendApp calls back through one of two
 * receiveTrendData methods: one with samples, one with only an error. Samples are converted into
 * TrendSample entries carrying a formatted value, a float raw value and a status. The response is
 * then encoded and sent as a reply to the request.
 */
package com.rennovio.framework.ui.component.xamlgraphic.trend;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.domain.core.Data;
import com.rennovio.domain.trend.Sample;
import com.rennovio.domain.trend.Samples;
import com.rennovio.domain.type.AbstractDataType;
import com.rennovio.domain.type.BooleanDataType;
import com.rennovio.domain.type.DataTypeFactory;
import com.rennovio.domain.type.FloatDataType;
import com.rennovio.domain.type.ULongDataType;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.ui.component.messaging.ITransport;
import com.rennovio.framework.ui.component.messaging.Message;
import com.rennovio.framework.ui.component.messaging.MessageEndpoint;
import com.rennovio.framework.ui.component.messaging.MetasysMessagingException;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceMessageType;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceTaskID;
import com.rennovio.framework.ui.component.xamlgraphic.mms.trend.TrendRequest;
import com.rennovio.framework.ui.component.xamlgraphic.mms.trend.TrendResponse;
import com.rennovio.framework.ui.component.xamlgraphic.mms.trend.TrendSample;
import com.rennovio.metasys.ui.component.trendviewer.TimeStampUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.log4j.Logger;

public class TrendEndpoint extends MessageEndpoint implements ITrendDataReceiver 
{
	private static final Logger logger = Logger.getLogger(TrendEndpoint.class);
	/**
	 * Built with this endpoint as its data receiver. The request message is passed as the callback
	 * tag.
	 */
	private TrendApp trendApp = new TrendApp(this);

	private static boolean isTrendRequestMsg(Message message) 
	{
		return (message.getType() == DataServiceMessageType.TREND_REQUEST.getValue());
	}

	public TrendEndpoint(ITransport transport, ExecutorService messageProcessingExecutor) 
	{
		super(DataServiceTaskID.TREND_DATA_SERVICE_JAVA.getValue(), transport, messageProcessingExecutor);
	}

	private TrendResponse createTrendResponse(String reference, Samples samples, String errorMsg) 
	{
		List<TrendSample> mmsSamples = new ArrayList<TrendSample>();
		boolean isAnalog = false;

		// The copy is reversed, so samples go out in the opposite order from samples.getSamples(),
		// and the source list is left unchanged.
		ArrayList<Sample> sampleList = new ArrayList<Sample>(samples.getSamples());
		Collections.reverse(sampleList);
		
		// One try covers the whole loop. An exception on any sample stops the conversion, and the
		// samples added before it are still sent.
		try
        {
            for (Sample mmsSample : sampleList) 
            {
                Calendar timeStamp = Calendar.getInstance();
                timeStamp.setTime(TimeStampUtils.getDateForGMTTimeStamp(mmsSample.getTimeStamp()));
                // Defaults of -1 and "" remain for a data type that matches none of the branches.
                float rawVal = -1;
                String formattedVal = "";
    
                Data datatmp = mmsSample.getData();
                // The unique property is set on each sample's data before the type is resolved
                // from it.
                datatmp.setUniqueProp(samples.getUniqueProp());
                
                DataType t = DataTypeFactory.getDataType(datatmp, null, false);
                
                if (t instanceof FloatDataType)
                {
                	FloatDataType f = (FloatDataType)t;
                	rawVal = f.getDomainData().getFloatVal().getValue();
                	formattedVal = f.getFormatedData();
                	// isAnalog becomes true if any sample is float or unsigned long. Boolean and
                	// enum samples leave it unchanged.
                	isAnalog = true;
                }
                else if (t instanceof ULongDataType)
                {
                    ULongDataType n = (ULongDataType)t;
                    // longValue keeps the full unsigned 32-bit range before widening to float.
                    rawVal = n.getDomainData().getUnsignedLong().getValue().longValue();
                    formattedVal = n.getFormatedData();
                    isAnalog = true;
                }
                else if (t instanceof BooleanDataType)
                {
                	BooleanDataType b = (BooleanDataType)t;
                	// A true value gives a raw value of 1, and false gives 0.
                	rawVal = b.getDomainData().getBooleanVal().getValue().booleanValue() ? 1f : 0f;
                	formattedVal = b.getFormatedData();
                }
                else if (t instanceof AbstractDataType)
                {
                	AbstractDataType a = (AbstractDataType)t;
                	// The enum content is parsed as a decimal int. A non-numeric string throws
                	// NumberFormatException, which ends the loop through the outer catch.
                	rawVal = Integer.parseInt(a.getDomainData().getEnum().getContent());
                	formattedVal = a.getFormatedData();
                }
    
                // A null status is sent as 0.
                TrendSample mySample = new TrendSample(formattedVal, timeStamp, rawVal, Integer.valueOf(mmsSample.getStatus() != null ? mmsSample.getStatus().intValue() : 0));
                
                mmsSamples.add(mySample);
            }
        }
        catch (Exception ex)
        {
            logger.error(ex);
        }

		return new TrendResponse(reference, mmsSamples, isAnalog, errorMsg);
	}

	private void executeTrendRequest(Message message) 
	{
		try 
		{
			// A decode failure is logged and answered with an error response.
			TrendRequest trendRequest = TrendRequest.Encoder.INSTANCE.decode(message.getPayload());
			fetchTrendData(message, trendRequest);
		} 
		catch (BACnetException ex) 
		{
			logger.error("Error receiving message for Trend Data Service. " + ex.getMessage());
			// A decode failure goes through the error callback with ex.toString() as the message.
			// The requester still receives a reply.
			receiveTrendData(ex.toString(), message);
		}
	}

	private void fetchTrendData(Message message, TrendRequest trendRequest) 
	{
		// The request message is passed as the tag, so the callback can reply to it.
		trendApp.fetchTrendData(trendRequest.getReference(), trendRequest.getStartDateTime().getTime(), trendRequest.getEndDateTime().getTime(), message);
	}

	@Override
	protected void receive(Message message) 
	{
		if (isTrendRequestMsg(message)) 
		{
			executeTrendRequest(message);
		} 
		else 
		{
			throw new UnsupportedOperationException("TrendEndpoint received an unexpected message type.");
		}
	}

	@Override
	public void receiveTrendData(String ref, Samples samples, String errorMsg, Object tag) 
	{
		// The tag is cast back to the request message that fetchTrendData passed in. Any other tag
		// type would throw ClassCastException.
		Message message = (Message) tag;
		TrendResponse response = createTrendResponse(ref, samples, errorMsg);
		sendTrendResponse(response, message);
	}

	@Override
	public void receiveTrendData(String errorMsg, Object tag) 
	{
		Message message = (Message) tag;
		// The response carries only the error message and no samples.
		TrendResponse response = TrendResponse.fromErrorMessage(errorMsg);
		sendTrendResponse(response, message);
	}

	private void sendTrendResponse(TrendResponse response, Message message) 
	{
		Message trendResponseMessage = message.createReply(TrendResponse.Encoder.INSTANCE.encode(response));
		// Sending goes through sendMessage, where a transport failure is only logged, so the
		// requester gets no reply.
		sendMessage(trendResponseMessage);
	}

	private void sendMessage(Message message) 
	{
		try 
		{
			transport.send(message);
		} 
		catch (MetasysMessagingException ex) 
		{
			logger.error("TrendEndpoint - error occured while sending message. ", ex);
		}
	}
}

package com.rennovio.framework.ui.component.xamlgraphic;

import com.rennovio.bacnet.BACnetEncoder;
import com.rennovio.bacnet.BACnetException;
import com.rennovio.framework.ui.component.messaging.ITransport;
import com.rennovio.framework.ui.component.messaging.Message;
import com.rennovio.framework.ui.component.messaging.MessageEndpointAddress;
import com.rennovio.framework.ui.component.messaging.MetasysMessagingException;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceMessageType;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceTaskID;

import org.apache.log4j.Logger;

/**
 * An extension of the one way process which adds the ability to send messages back up to the
 * C# side. The response type is independent of the request type.
 *
 * @param <TRequest> The type of object that was passed from the C# side.
 * @param <TResponse> The type of object returned to the C# side.
 */
public abstract class TwoWayMessageProcessor<TRequest, TResponse> implements MessageProcessor {

	protected ITransport transport;
	private DataServiceTaskID javaTaskId;
	private DataServiceTaskID csharpTaskId;
	protected final Logger logger;

	public TwoWayMessageProcessor(Logger logger, DataServiceTaskID javaTaskId,
			DataServiceTaskID csharpTaskId, ITransport transport) {
		if (logger == null) {
			throw new NullPointerException("logger cannot be null");
		}
		if (transport == null) {
			throw new NullPointerException("transport cannot be null");
		}
		if (javaTaskId == null) {
			throw new NullPointerException("javaTaskId cannot be null");
		}
		if (csharpTaskId == null) {
			throw new NullPointerException("csharpTaskId cannot be null");
		}
		this.logger = logger;
		this.transport = transport;
		this.javaTaskId = javaTaskId;
		this.csharpTaskId = csharpTaskId;
	}

	/**
	 * @return The type to which outgoing messages should be labeled to avoid C# type conversion
	 *         errors.
	 */
	protected abstract DataServiceMessageType getResponseMessageType();

	/**
	 * @return The encoder to serialize the response object.
	 */
	protected abstract BACnetEncoder<TResponse> getRepsonseEncoder();

	/**
	 * This method will help build the Jave/CSharp destination address.
	 * @param taskID Java/CSharp task cid
	 * @return MessageEndpointAddress object of the generated address.
	 */
	private MessageEndpointAddress buildEndpointAddress(DataServiceTaskID taskID) {
		return new MessageEndpointAddress(taskID.getValue(), 0, 0);
	}

	/**
	 * @return The decoder used to deserialize the request.
	 */
	protected abstract BACnetEncoder<TRequest> getRequestEncoder();

	/**
	 * Process an incoming message by deserializing it from the message value.
	 */
	public void process(final Message message) {
		try {
			final TRequest request = getRequestEncoder().decode(message.getPayload());
			process(request, message.getTracker());
		} catch (BACnetException e) {
			// Something is terribly wrong because the data sent from the UI should be the correct
			// type.
			logger.error("Error decoding message", e);
			handleDecoderError(message, e);
		}
	}

	/**
	 * 
	 * @param message The original message that could not be decoded.
	 * @param e The cause of the failure to decode.
	 */
	protected void handleDecoderError(final Message message, final BACnetException e) {
		// Default to no action. Implementing clients may override this to add error-specific logic.
	}

	/**
	 * 
	 * @param response The object to return as a response.
	 * @param tracker The tracker value of the current thread, which must be sent with the response
	 *          so that the end point that made the request will receive it.
	 * @return The Message to return.
	 */
	private Message toMessage(final TResponse response, final long tracker) {
		final MessageEndpointAddress src = buildEndpointAddress(javaTaskId);
		final MessageEndpointAddress dest = buildEndpointAddress(csharpTaskId);
		return new Message(src, dest, getRepsonseEncoder().encode(response),
				getResponseMessageType().getValue(), true, false, false, tracker);
	}

	/**
	 * Called when the request has been deserialized.
	 * 
	 * @param request The deserialized data sent via message.
	 * @param tracker The tracker will always be associated with a thread which is blocked and
	 *          waiting. It needs to be passed back so that the calling end point knows which thread
	 *          to return to.
	 */
	protected void process(final TRequest request, final long tracker) {
		final TResponse response = generateResponse(request);
		try {
			transport.send(toMessage(response, tracker));
		} catch (MetasysMessagingException e) {
			logger.error("error occured while sending message. ", e);
		}
	}

	/**
	 * Generate a response to the request.
	 * 
	 * @param request Some data object constructed based upon params from the UI.
	 * @return Return some object based upon the data request.
	 */
	protected abstract TResponse generateResponse(TRequest request);
}

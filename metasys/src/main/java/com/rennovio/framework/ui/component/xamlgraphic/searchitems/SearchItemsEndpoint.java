/*
 * Answers search requests that arrive over the messaging transport. Each request payload is
 * decoded into a SearchItemsRequest and handed to a SearchItemsApp, either as a search or as a
 * parent lookup. The app reports back through receiveSearchResults, passing along the request
 * message. Found references are then encoded into a SearchItemsResponse and sent as a reply to
 * that message. A decode failure or a missing result becomes a localized error response instead.
 */
package com.rennovio.framework.ui.component.xamlgraphic.searchitems;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.messaging.ITransport;
import com.rennovio.framework.ui.component.messaging.Message;
import com.rennovio.framework.ui.component.messaging.MessageEndpoint;
import com.rennovio.framework.ui.component.messaging.MetasysMessagingException;
import com.rennovio.framework.ui.component.searchitems.SearchResult;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceMessageType;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceTaskID;
import com.rennovio.framework.ui.component.xamlgraphic.mms.searchitems.SearchItemsRequest;
import com.rennovio.framework.ui.component.xamlgraphic.mms.searchitems.SearchItemsResponse;
import com.rennovio.metasys.ui.component.searchitems.ISearchProvider;
import com.rennovio.metasys.ui.component.searchitems.SearchCompletedEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.log4j.Logger;

public class SearchItemsEndpoint extends MessageEndpoint implements ISearchResultsReceiver 
{
	private static final Logger logger = Logger.getLogger(SearchItemsEndpoint.class);
	/**
	 * Built with this endpoint as its results receiver. The request Message travels with each
	 * call, so the eventual callback can reply to the right sender.
	 */
	private final SearchItemsApp searchItemsApp = new SearchItemsApp(this);

	/**
	 * A null provider or a null result list yields the localized error response. Otherwise only
	 * non-null, non-empty references are kept, in result order. For example, references "A", ""
	 * and null give the list ["A"]. An empty result list gives a results response with an empty
	 * list, not an error.
	 */
	private static SearchItemsResponse createSearchItemsResponse(ISearchProvider result) {
		if (result == null || result.getSearchResults() == null) {
			return SearchItemsResponse.createErrorResponse(LangStringResources.getString("xaml.graphics.searchitems.error"));
		}
		
		List<String> list = new ArrayList<String>();
		// The raw List cast lets the result collection be iterated as SearchResult. Any element of
		// another type would fail with ClassCastException here.
		for (SearchResult res : (List<SearchResult>) (List) result.getSearchResults()) {
			if (res.getReference() != null && res.getReference().length() > 0) {
				list.add(res.getReference());
			}
		}
		return SearchItemsResponse.createResultsResponse(list);
	}

	public SearchItemsEndpoint(ITransport transport, ExecutorService messageProcessingExecutor) {
		// The Java-side search-items task ID is the address this endpoint registers under with the
		// transport.
		super(DataServiceTaskID.SEARCH_ITEMS_SERVICE_JAVA.getValue(), transport, messageProcessingExecutor);
	}
	
	private boolean isSearchItemsRequest(int messageType) {
		return messageType == DataServiceMessageType.SEARCH_ITEMS_REQUEST.getValue();
	}
	
	private boolean isSearchParentRequest(int messageType) {
		return messageType == DataServiceMessageType.SEARCH_PARENT_REQUEST.getValue();
	}
	
	private void processSearchItemsRequest(Message message) {
		try {
			// Both request types share the SearchItemsRequest format, so the payload is decoded
			// before the type is checked. A decode failure is logged and answered with an error response.
			SearchItemsRequest searchItemsRequest = SearchItemsRequest.Encoder.INSTANCE.decode(message.getPayload());
			// Both branches receive the original message, so the app can hand it back when results
			// are ready. receive only routes these two types here.
			if (isSearchItemsRequest(message.getType())) {
				searchItemsApp.requestSearch(message, searchItemsRequest);
			} else if (isSearchParentRequest(message.getType())) {
				searchItemsApp.findParent(message, searchItemsRequest);
			}
		} catch (BACnetException e) {
			logger.error("Decoding error on SearchItemsRequest.", e);
			// The error payload is sent as a direct reply to the request. The sender therefore
			// always gets an answer even when the payload could not be decoded.
			sendSearchItemsResponseMessage(SearchItemsResponse.Encoder.INSTANCE.encode(
					SearchItemsResponse.createErrorResponse(LangStringResources.getString("xaml.graphics.searchitems.error"))), message);
		}
	}
	
	@Override
	protected void receive(Message message) {
		int messageType = message.getType();
		
		// Any other message type throws UnsupportedOperationException, so an unexpected type is
		// never silently ignored.
		if (isSearchItemsRequest(messageType) || isSearchParentRequest(messageType)) {
			processSearchItemsRequest(message);
		} else {
			throw new UnsupportedOperationException("Unexpected message type sent to SearchItemsEndpoint.");
		}
	}

	private void sendSearchItemsResponseMessage(byte[] payload, Message message) {
		// createReply builds the reply from the incoming request, so the answer goes back to its
		// sender. A send failure is only logged, and the requester gets no response.
		message = message.createReply(payload);
		try {
			transport.send(message);
		} catch (MetasysMessagingException e) {
			logger.error("Error sending message: ", e);
		}
	}

	@Override
	public void receiveSearchResults(SearchCompletedEvent searchCompletedEvent, Message message) {
		// The event source is taken as the search provider whose results are converted. The
		// message passed in is the request being answered.
		SearchItemsResponse result = createSearchItemsResponse(searchCompletedEvent.getSource());
		sendSearchItemsResponseMessage(SearchItemsResponse.Encoder.INSTANCE.encode(result), message);
	}
}

package com.rennovio.metasys.command.remote;

import com.rennovio.domain.event.CancelEventList;
import com.rennovio.domain.event.EventList;
import com.rennovio.domain.event.EventListItem;
import com.rennovio.domain.sharedrep.AnnotationCollection;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.mve.MVEData;
import com.rennovio.framework.mve.MVEUtil;
import com.rennovio.metasys.command.AcknowlegeEventRmtCmd;
import com.rennovio.metasys.command.DiscardEventRmtCmd;

import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Static entry points of the event repository: acknowledge and discard events (with the
 * signature and annotation an audited site asks for), annotate them, and page the event list.
 */
public final class EventRepositoryUserInterfaceWS {

	private static final String COMMAND_PACKAGE = "/com/rennovio/metasys/command/";

	private EventRepositoryUserInterfaceWS() {
	}

	/**
	 * @return the signature/annotation for the items, null when none is needed, or a canceled one
	 */
	private static MVEData validate(boolean skipValidation, Collection<String> itemReferences) {
		return skipValidation ? null : MVEUtil.performValidationIfRequired(itemReferences);
	}

	/**
	 * Acknowledges one event.
	 *
	 * @param skipValidation true when the event's priority needs no signature
	 * @param itemReference the object the event is about
	 * @return the events as the server answers them, a CancelEventList when the user canceled the
	 *         signature, or null when the server answered none
	 */
	public static EventList acknowledgeEvent(String uniqueId, String reference, boolean skipValidation, String itemReference)
			throws CommandExecutionException {
		return acknowledgeEvent(new Vector<String>(Collections.singletonList(uniqueId)), reference, skipValidation,
				itemReference == null ? null : new Vector<String>(Collections.singletonList(itemReference)));
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static EventList acknowledgeEvent(Vector uniqueIds, String reference, boolean skipValidation, Vector itemReferences)
			throws CommandExecutionException {
		MVEData mve = validate(skipValidation, itemReferences);
		if (mve != null && mve.wasCanceled()) {
			return new CancelEventList();
		}
		AcknowlegeEventRmtCmd cmd = new AcknowlegeEventRmtCmd(
				RemoteCommandUtil.getCommandProperties(COMMAND_PACKAGE + "acknowledgeeventrmtcmd.properties", EventRepositoryUserInterfaceWS.class));
		for (Object id : uniqueIds) {
			cmd.addEventIdentifier((String) id);
		}
		cmd.setReference(reference);
		if (mve != null) {
			cmd.setSigHeader(mve.getSigHeader());
			cmd.setAnnHeader(mve.getAnnotation());
		}
		cmd.processCommand();
		return cmd.getEventList();
	}

	/**
	 * Discards one event; see acknowledgeEvent.
	 */
	public static EventList discardEvents(String reference, String uniqueId, boolean skipValidation, String itemReference)
			throws CommandExecutionException {
		return discardEvents(reference, new Vector<String>(Collections.singletonList(uniqueId)), skipValidation,
				itemReference == null ? null : new Vector<String>(Collections.singletonList(itemReference)));
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static EventList discardEvents(String reference, Vector uniqueIds, boolean skipValidation, Vector itemReferences)
			throws CommandExecutionException {
		MVEData mve = validate(skipValidation, itemReferences);
		if (mve != null && mve.wasCanceled()) {
			return new CancelEventList();
		}
		DiscardEventRmtCmd cmd = new DiscardEventRmtCmd(
				RemoteCommandUtil.getCommandProperties(COMMAND_PACKAGE + "discardeventrmtcmd.properties", EventRepositoryUserInterfaceWS.class));
		for (Object id : uniqueIds) {
			cmd.addEventIdentifier((String) id);
		}
		cmd.setReference(reference);
		if (mve != null) {
			cmd.setSigHeader(mve.getSigHeader());
			cmd.setAnnHeader(mve.getAnnotation());
		}
		cmd.processCommand();
		return cmd.getEventResults();
	}

	/**
	 * Adds an annotation to the events of the list.
	 *
	 * @return the events as the server answers them
	 */
	public static EventList addAnnotation(String reference, EventList events, String text) throws CommandExecutionException {
		AddEventAnnotationRmtCmd cmd = new AddEventAnnotationRmtCmd(
				RemoteCommandUtil.getCommandProperties("addeventannotationrmtcmd.properties", EventRepositoryUserInterfaceWS.class));
		cmd.setReference(reference);
		cmd.setEventList(events);
		cmd.setText(text);
		cmd.processCommand();
		return cmd.getEventList();
	}

	/**
	 * @return the next page of events: the list holds the events already shown
	 */
	public static EventList updateEventList(String reference, EventList shown) throws CommandExecutionException {
		UpdateEventListRmtCmd cmd = new UpdateEventListRmtCmd(
				RemoteCommandUtil.getCommandProperties("updateeventlistrmtcmd.properties", EventRepositoryUserInterfaceWS.class));
		cmd.setReference(reference);
		cmd.setEventList(shown);
		cmd.processCommand();
		return cmd.getEventList();
	}

	/**
	 * @return the events the list names, in full
	 */
	public static java.util.List<EventListItem> getEvents(String reference, EventList wanted) throws CommandExecutionException {
		ServiceCall c = new ServiceCall("updateeventlistrmtcmd.properties", EventRepositoryUserInterfaceWS.class, "GetEvents");
		c.put("reference", reference);
		c.put("eventList", wanted);
		Element r = c.run();
		Element e = r == null ? null : (Element) r.getElementsByTagName("fms_event_list").item(0);
		EventList l = (EventList) BusinessObjectFactory.createBusinessObject(EventList.class, e);
		return l == null || l.getEventList() == null ? new java.util.Vector<EventListItem>() : l.getEventList();
	}

	/**
	 * @return the annotations of the events the list names
	 */
	public static AnnotationCollection getAnnotations(String reference, EventList events) throws CommandExecutionException {
		ServiceCall c = new ServiceCall("updateeventlistrmtcmd.properties", EventRepositoryUserInterfaceWS.class, "GetAnnotations");
		c.put("reference", reference);
		c.put("eventList", events);
		Element r = c.run();
		Element e = r == null ? null : (Element) r.getElementsByTagName("annotationCollection").item(0);
		return (AnnotationCollection) BusinessObjectFactory.createBusinessObject(AnnotationCollection.class, e);
	}

	/**
	 * @return true when the device keeps annotations of events
	 */
	public static boolean isAnnotationsSupported(String reference) throws CommandExecutionException {
		ServiceCall c = new ServiceCall("updateeventlistrmtcmd.properties", EventRepositoryUserInterfaceWS.class, "IsAnnotationsSupported");
		c.put("reference", reference);
		Element r = c.run();
		return r != null && "true".equalsIgnoreCase(r.getTextContent().trim());
	}
}

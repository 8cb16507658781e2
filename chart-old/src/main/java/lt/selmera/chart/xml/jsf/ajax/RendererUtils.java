/*
 * Static helpers that collect per-event client scripts in a component's attribute map and write
 * them as one inline script block. During renderEvents, reload and script children add entries
 * through addEventAttributeValue or addCustomCode. These are stored as four maps from event name
 * to a list of strings, plus one custom-code list. For each event, renderEvents then writes a
 * listener registration. Its body runs the before-submit code and, when a form applies, an ajax
 * submit whose callback runs the after-submit code. The "ajaxRendered" flag marks collected data
 * as consumed, so the next add starts from empty.
 */
package lt.selmera.chart.xml.jsf.ajax;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.component.UIForm;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import lt.selmera.chart.xml.jsf.ViewComponent;

public class RendererUtils {
	/**
	 * Attribute keys for the collected data. cleanAttributes and isEventsRendered use the literal
	 * strings rather than these constants, so a renamed key must be changed in both places.
	 */
	public static final String RENDERED = "ajaxRendered";

	public static final String AFTER_SUBMIT = "ajaxClientActions";

	public static final String FORCE_SUBMIT = "ajaxServerActions";

	public static final String CUSTOM_SUBMIT = "ajaxExternalSubmits";

	public static final String BEFORE_SUBMIT = "nonAjaxActions";

	public static final String CUSTOM_CODE = "customCode";

	public static final String DOM_SINGLETON = "slabsMchDOM";

	public static final String AJAX_SINGLETON = "slabsMchAJAX";

	public static final String EFFECTS_SINGLETON = "slabsMchEffects";

	public static final String CSS_SINGLETON = "slabsMchCSS";

	/**
	 * Returns the list stored for this event under the given attribute map. Returns null when the
	 * map or entry is missing, has another type, or is an empty list, so callers read null as
	 * nothing to write.
	 */
	private static List getEventList(UIComponent component,
			FacesContext context, String eventName, String attributeName) {
		Object attr = component.getAttributes().get(attributeName);
		if ((attr == null)) {
			return null;
		}
		if (!(attr instanceof HashMap)) {
			return null;
		}
		Object eventAttr = ((HashMap) attr).get(eventName);
		if (eventAttr == null) {
			return null;
		}
		if (!(eventAttr instanceof List)) {
			return null;
		}
		if (((List) eventAttr).isEmpty()) {
			return null;
		}
		return (List) eventAttr;
	}

	/**
	 * Returns the live key set of the stored map, or a new empty set when the attribute is missing
	 * or not a HashMap. renderEvents copies these keys into its own set.
	 */
	public static Set getEvents(UIComponent component, FacesContext context,
			String attributeName) {
		Object attr = component.getAttributes().get(attributeName);
		if ((attr == null)) {
			return new HashSet();
		}
		if (!(attr instanceof HashMap)) {
			return new HashSet();
		}
		return ((HashMap) attr).keySet();
	}

	public static void setEventsRendered(UIComponent component, boolean rendered) {
		component.getAttributes().put("ajaxRendered", new Boolean(rendered));
	}

	/**
	 * A missing flag unboxes to null and throws; a flag of the wrong type fails the cast. In
	 * either case the flag is stored as true and true is returned, so the first add on a fresh
	 * component also clears it.
	 */
	private static boolean isEventsRendered(UIComponent component) {
		boolean result = true;
		try {
			result = ((Boolean) component.getAttributes().get("ajaxRendered"))
					.booleanValue();
		} catch (Exception ex) {
			setEventsRendered(component, result);
		}
		return result;
	}

	public static void addEventAttributeValue(UIComponent component,
			FacesContext context, String eventName, String attributeName,
			Object value) {
		// Before the first new value, data from the previous render is dropped, so the lists hold
		// only this render's actions.
		if (isEventsRendered(component)) {
			cleanAttributes(component);
		}
		Object attr = component.getAttributes().get(attributeName);
		// On first use this creates the map and a one-element list. For example, adding "" for
		// onclick under ajaxServerActions gives {onclick=[""]}.
		if ((attr == null) || !(attr instanceof HashMap)) {
			HashMap newParent = new HashMap();
			List avList = new ArrayList();
			avList.add(value);
			newParent.put(eventName, avList);
			component.getAttributes().put(attributeName, newParent);
			return;
		}
		Object attrValue = ((HashMap) attr).get(eventName);
		if (attrValue == null || !(attrValue instanceof List)) {
			List avList = new ArrayList();
			avList.add(value);
			((HashMap) attr).put(eventName, avList);
			return;
		}
		List attrValueList = (List) attrValue;
		// Duplicates are kept here, unlike in addCustomCode.
		attrValueList.add(value);
	}

	public static void addCustomCode(UIComponent component,
			FacesContext context, String code) {
		if (isEventsRendered(component)) {
			cleanAttributes(component);
		}
		Object attr = component.getAttributes().get(CUSTOM_CODE);
		if ((attr == null) || !(attr instanceof List)) {
			List avList = new ArrayList();
			avList.add(code);
			component.getAttributes().put(CUSTOM_CODE, avList);
			return;
		}
		List attrValueList = (List) attr;
		// Identical code strings are kept only once.
		if (!attrValueList.contains(code)) {
			attrValueList.add(code);
		}
	}

	/**
	 * Each event list is cleared, then the map, before the attribute is removed. Every map value
	 * is cast to List first.
	 */
	public static void cleanAttribute(UIComponent component,
			String attributeName) {
		Object attr = component.getAttributes().get(attributeName);
		if ((attr != null) && (attr instanceof HashMap)) {
			Iterator keys = ((HashMap) attr).keySet().iterator();
			while (keys.hasNext()) {
				((List) ((HashMap) attr).get(keys.next().toString())).clear();
			}
			((HashMap) attr).clear();
		}
		component.getAttributes().remove(attributeName);
	}

	public static void cleanAttributes(UIComponent component) {
		cleanAttribute(component, "nonAjaxActions");
		cleanAttribute(component, "ajaxClientActions");
		cleanAttribute(component, "ajaxServerActions");
		cleanAttribute(component, "ajaxExternalSubmits");

		Object attr = component.getAttributes().get(CUSTOM_CODE);
		if ((attr != null) && (attr instanceof List)) {
			((List) attr).clear();
		}
		component.getAttributes().remove(CUSTOM_CODE);
		// Leaves the flag false, so later adds in the same pass append instead of wiping what is
		// being collected.
		setEventsRendered(component, false);
	}

	/**
	 * Stores one value per event, replacing any earlier value. It neither checks nor resets the
	 * rendered flag.
	 */
	public static void setEventAttributeValue(UIComponent component,
			FacesContext context, String eventName, String attributeName,
			Object value) {
		Object attr = component.getAttributes().get(attributeName);
		if ((attr == null) || !(attr instanceof HashMap)) {
			HashMap newParent = new HashMap();
			newParent.put(eventName, value);
			component.getAttributes().put(attributeName, newParent);
			return;
		}
		((HashMap) attr).put(eventName, value);
	}

	/**
	 * The overloads fill in defaults in turn: the enclosing view, the component's client id, then
	 * the enclosing form.
	 */
	public static boolean renderEvents(FacesContext context,
			UIComponent component) throws IOException {
		UIViewComponent view = RendererUtils.getNestingView(component);
		return renderEvents(context, component, view);
	}

	public static boolean renderEvents(FacesContext context,
			UIComponent component, UIViewComponent page) throws IOException {
		String nestedId = component.getClientId(context);
		return renderEvents(context, component, page, nestedId);
	}

	public static boolean renderEvents(FacesContext context,
			UIComponent component, UIViewComponent page, String nestedId)
			throws IOException {
		UIForm nestedForm = getNestingForm(component);
		return renderEvents(context, component, page, nestedId, nestedForm);
	}

	public static boolean renderEvents(FacesContext context,
			UIComponent component, UIViewComponent page, String nestedId,
			UIForm nestedForm) throws IOException {
		if ((component == null) || !component.isRendered()) {
			return false;
		}
		// Child reloads and scripts must register their actions before the event names are
		// collected below.
		Iterator iter = component.getChildren().iterator();
		while (iter.hasNext()) {
			Object child = iter.next();
			if (child instanceof UIScript && ((UIScript) child).isRendered()) {
				((UIScript) child).putAttributes(context, component);
			}
			if (!(child instanceof UIReload)) {
				continue;
			}
			if (!((UIReload) child).isRendered()) {
				continue;
			}
			UIReload cl = ((UIReload) child);
			// A reload's targets are prepared once, before it registers its attributes.
			if (!cl.isTargetsPrepared()) {
				cl.prepareTargets();
			}

			cl.putAttributes(context, component);
		}

		// A set merges event names that appear in several maps, so each event gets one listener
		// registration.
		Set events = new HashSet();
		events.addAll(getEvents(component, context, BEFORE_SUBMIT));
		events.addAll(getEvents(component, context, FORCE_SUBMIT));
		events.addAll(getEvents(component, context, AFTER_SUBMIT));
		events.addAll(getEvents(component, context, CUSTOM_SUBMIT));

		Object attr = component.getAttributes().get(CUSTOM_CODE);
		boolean hasCustomCode = (attr != null) && (attr instanceof List);

		// With nothing to write, the flag is still set to true, so the next add starts from empty.
		if (events.isEmpty() && !hasCustomCode) {
			setEventsRendered(component, true);
			return false;
		}

		ResponseWriter writer = context.getResponseWriter();
		// The block is wrapped in a span whose id is the client id plus "__script", and that id is
		// added to the page as a panel. The script body runs only if the client-side slabsMchAJAX
		// object exists.
		writer.write("<span id=\"" + component.getClientId(context)
				+ "__script\">"
				+ "<script type=\"text/javascript\">\nif (slabsMchAJAX) {\n");

		// client code
		if (hasCustomCode) {
			Iterator it = ((List) attr).iterator();
			while (it.hasNext()) {
				writer.write(it.next().toString());
			}
		}
		if (!events.isEmpty()) {
			Iterator it = events.iterator();
			while (it.hasNext()) {
				writeEventScript(component, context, it.next().toString(),
						nestedId, nestedForm, page);
			}
		}

		writer.write("}\n</script></span>\n");
		page.addPanel(component.getClientId(context) + "__script");
		setEventsRendered(component, true);
		return true;
	}

	/**
	 * Strips a leading "on" in any case, then lowercases. For example, "onClick" gives "click" and
	 * "change" stays "change". A name shorter than two characters makes substring throw.
	 */
	public static String shortEventName(String eventName) {
		if (eventName.substring(0, 2).equalsIgnoreCase("on")) {
			return eventName.substring(2).toLowerCase();
		} else {
			return eventName.toLowerCase();
		}
	}

	/**
	 * Render event handler.
	 * 
	 * @param component
	 *            {@link UIComponent}
	 * @param context
	 *            {@link FacesContext}
	 * @param eventName
	 *            {@link String}
	 * @param nestedForm
	 *            {@link UIForm}
	 * @param nestedId
	 *            {@link String}
	 * @param page
	 *            {@link UIViewComponent}
	 * @return {@link String}
	 */
	public static String renderFullFunc(UIComponent component,
			FacesContext context, String eventName, UIForm nestedForm,
			String nestedId, UIViewComponent page) {
		StringBuffer full = new StringBuffer();
		List nonAjaxVal = getEventList(component, context, eventName,
				BEFORE_SUBMIT);
		if (nonAjaxVal != null && !nonAjaxVal.isEmpty()) {
			Iterator it = nonAjaxVal.iterator();
			while (it.hasNext()) {
				full.append(it.next().toString()).append('\n');
			}
		}
		StringBuffer fullAfter = new StringBuffer();
		List afterVal = getEventList(component, context, eventName,
				AFTER_SUBMIT);
		if (afterVal != null) {
			if (!afterVal.isEmpty()) {
				Iterator it = afterVal.iterator();
				while (it.hasNext()) {
					fullAfter.append(it.next().toString()).append('\n');
				}
			}
		} else {
			// When there is no after-submit code, the form is dropped unless force-submit entries
			// exist. So an event with only before-submit code renders no submit call.
			List forceVal = getEventList(component, context, eventName,
					FORCE_SUBMIT);
			if (forceVal == null) {
				nestedForm = null;
			}
		}
		full.append(renderSubmitFunc(context, eventName, nestedForm, nestedId,
				fullAfter, page));
		return full.toString();
	}

	/**
	 * Returns an empty buffer when the form is null. Otherwise it returns a submit call with the
	 * page id, the source, the form id, the full event name and nestedId, with fullAfter as the
	 * callback. For example, page "p", form "f", event "onclick" and id "f:b" give
	 * slabsMchAJAX.submit("p",e.source,"f","onclick","f:b",function() {...});
	 */
	public static StringBuffer renderSubmitFunc(FacesContext context,
			String eventName, UIForm nestedForm, String nestedId,
			StringBuffer fullAfter, UIViewComponent page) {
		StringBuffer asForm = new StringBuffer();
		if (nestedForm != null) {
			String name = page.getClientId(context);
			asForm.append("slabsMchAJAX.submit(\"").append(name).append(
					"\",e.source,\"").append(nestedForm.getClientId(context))
					.append("\",\"").append(eventName).append("\",\"").append(
							nestedId).append("\",function() {\n");
			if (fullAfter != null) {
				asForm.append(fullAfter);
			}
			asForm.append("});\n");

		}

		return asForm;
	}

	private static void writeEventScript(UIComponent component,
			FacesContext context, String eventName, String nestedId,
			UIForm nestedForm, UIViewComponent page) throws IOException {
		ResponseWriter writer = context.getResponseWriter();

		String shortEvent = shortEventName(eventName);
		String addEvent = (new StringBuffer()).append(DOM_SINGLETON)
				.append(".invokeListeners_id('").append(nestedId).append("','")
				.append(shortEvent).append("',this);").toString();
		// Also hooks the component's own HTML event attribute so it invokes the DOM listeners.
		// This is skipped for submit and for forms other than view components. Existing handler
		// text is kept, with a semicolon inserted when missing, so "doX()" becomes
		// "doX();slabsMchDOM.invokeListeners_id(...)". Text that already mentions slabsMchDOM is
		// left unchanged, so repeated renders do not chain the call twice.
		if (!(shortEvent.equals("submit")) && (!(component instanceof UIForm) || (component instanceof ViewComponent))) {
			String old = (String) component.getAttributes().get(eventName);
			if (old == null) {
				component.getAttributes().put(eventName, addEvent);
			} else {
				if (old.indexOf(DOM_SINGLETON) < 0) {
					old = old.trim();
					if (old.length() == 0 || old.charAt(old.length() - 1) == ';') {
						component.getAttributes().put(eventName,
								(new StringBuffer()).append(old).append(
										addEvent).toString());
					} else {
						component.getAttributes().put(
								eventName,
								(new StringBuffer()).append(old).append(";")
										.append(addEvent).toString());
					}
				}
			}
		}
		// Opens the listener function for nestedId and the short event name. It is closed only
		// after the custom form submits are written.
		writer.write((new StringBuffer()).append(DOM_SINGLETON).append(
				".addListener_id(\"").append(nestedId).append("\", \"").append(
				shortEvent).append("\", function(e) {\n").toString());
		writer.write(renderFullFunc(component, context, eventName, nestedForm,
				nestedId, page));
		List customForms = getEventList(component, context, eventName,
				CUSTOM_SUBMIT);
		StringBuffer resubmit = new StringBuffer();
		if (customForms != null && !customForms.isEmpty()) {
			UIViewRoot root = context.getViewRoot();
			Iterator it = customForms.iterator();
			while (it.hasNext()) {
				// Each custom-submit entry is a component id looked up from the view root, and ids
				// that do not resolve to a form are skipped. Each form found gets its own submit
				// call without a callback, plus an addForcedForm call written after the listener
				// closes.
				String formId = (String) it.next();
				UIComponent selected = root.findComponent(formId);
				if (!(selected instanceof UIForm)) {
					continue;
				}
				resubmit.append(
						(new StringBuffer()).append(DOM_SINGLETON).append(
								".addForcedForm(\"").append(
								selected.getClientId(context)).append("\");\n")
								.toString());
				writer.write(renderSubmitFunc(context, eventName, (UIForm) selected,
						nestedId, null, page).toString());
			}
		}
		writer.write((new StringBuffer()).append("});\n").append(resubmit)
				.toString());
	}

	/**
	 * Walks upward from the parent, so the component itself is never tested. Returns the first
	 * UIForm ancestor, or null at the root.
	 */
	public static UIForm getNestingForm(UIComponent component) {
		UIComponent p = component.getParent();
		do {
			if ((p == null) || (p instanceof UIForm)) {
				break;
			}
			p = p.getParent();
		} while (true);
		UIForm nestedForm = null;
		if (p != null) {
			nestedForm = (UIForm) p;
		}
		return nestedForm;
	}

	/**
	 * Returns the nearest UIViewComponent ancestor, or null when none exists.
	 */
	public static UIViewComponent getNestingView(UIComponent component) {
		UIComponent p = component.getParent();
		for (boolean found = false; !found; found = ((p instanceof UIViewComponent))) {
			if ((p == null) || (p instanceof UIViewComponent)) {
				break;
			}
			p = p.getParent();
		}

		UIViewComponent page = null;
		if (p instanceof UIViewComponent) {
			page = (UIViewComponent) p;
		}
		return page;
	}

	public static void encodeChildren(FacesContext context, UIComponent component)
			throws IOException {
		if (component.getChildCount() > 0) {
			Iterator itr = ((List) component.getChildren()).iterator();
			do {
				if (!itr.hasNext()) {
					break;
				}
				encodeChild(context, (UIComponent) itr.next());

			} while (true);
		}
	}

	/**
	 * Unrendered components are skipped together with their subtrees. A component that renders its
	 * own children encodes them itself; otherwise its children are encoded here, recursively.
	 */
	public static void encodeChild(FacesContext context, UIComponent component)
			throws IOException {
		if (component == null || !component.isRendered() || context == null) {
			return;
		}
		component.encodeBegin(context);

		if (component.getRendersChildren()) {
			component.encodeChildren(context);
		} else {
			encodeChildren(context, component);
		}
		component.encodeEnd(context);
	}
}

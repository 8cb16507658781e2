package lt.selmera.chart.xml.jsf.ajax;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.component.UIPanel;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.servlet.http.HttpServletResponse;

import lt.selmera.chart.xml.jsf.ViewComponent;

/**
 * The AJAX view of a page: it holds the charts, forms and panels that AJAX requests reload.
 * <p>
 * On a normal request it loads the client script, renders its children and, before each
 * child, the event scripts of the reload, submit and tooltip components nested in it (see
 * {@link RendererUtils#renderEvents}). The client script submits a form with the request
 * parameters {@link #VIEW_PARAM} (the client id of this view) and {@link #EVENT_PARAM} (the
 * event name); such a request is an AJAX request of this view. Its listeners name the charts
 * and panels to reload, and after them (at the end of the invoke application phase) this view
 * answers with only those instead of the page, as
 * {@code <ajax-response><panel id="...">html</panel>...</ajax-response>}; a chart is sent as
 * the image of its view component, which points at a new chart image.
 */
public class UIViewComponent extends UIPanel {

	public static final String COMPONENT_TYPE = "lt.selmera.chart.ajax.View";

	public static final String COMPONENT_FAMILY = "lt.selmera.chart.ajax.View";

	public static final String VIEW_PARAM = "slabsMchView";

	public static final String EVENT_PARAM = "slabsMchEvent";

	private boolean ajaxRequest = false;

	private String event = "";

	private List panels = new ArrayList();

	private List chartsList = new ArrayList();

	public UIViewComponent() {
		setRendererType(null);
	}

	public String getFamily() {
		return COMPONENT_FAMILY;
	}

	public boolean isAjaxRequest() {
		return ajaxRequest;
	}

	/**
	 * @return the event that sent the AJAX request, e.g. "onclick"
	 */
	public String getEvent() {
		return event;
	}

	/**
	 * @return the client ids of the chart views to reload
	 */
	public List getChartsList() {
		return chartsList;
	}

	public void addPanel(String clientId) {
		if (!panels.contains(clientId))
			panels.add(clientId);
	}

	public void addPanels(List clientIds) {
		for (Iterator it = clientIds.iterator(); it.hasNext();)
			addPanel(it.next().toString());
	}

	public void decode(FacesContext context) {
		Map params = context.getExternalContext().getRequestParameterMap();
		ajaxRequest = getClientId(context).equals(params.get(VIEW_PARAM));
		event = ajaxRequest && params.get(EVENT_PARAM) != null ? (String) params.get(EVENT_PARAM) : "";
		panels.clear();
		chartsList.clear();
		context.getViewRoot().removePhaseListener(new AjaxAnswer(getClientId(context)));
		if (ajaxRequest)
			context.getViewRoot().addPhaseListener(new AjaxAnswer(getClientId(context)));
	}

	/**
	 * Answers the AJAX request of a view once its listeners have named what to reload, in place
	 * of rendering the page.
	 */
	static class AjaxAnswer implements PhaseListener {
		private static final long serialVersionUID = 1L;

		private final String viewId;

		AjaxAnswer(String viewId) {
			this.viewId = viewId;
		}

		public boolean equals(Object other) {
			return other instanceof AjaxAnswer && viewId.equals(((AjaxAnswer) other).viewId);
		}

		public int hashCode() {
			return viewId.hashCode();
		}

		public PhaseId getPhaseId() {
			return PhaseId.INVOKE_APPLICATION;
		}

		public void beforePhase(PhaseEvent event) {
		}

		public void afterPhase(PhaseEvent event) {
			FacesContext context = event.getFacesContext();
			context.getViewRoot().removePhaseListener(this);
			UIComponent view = context.getViewRoot().findComponent(viewId);
			if (view instanceof UIViewComponent && ((UIViewComponent) view).isAjaxRequest()) {
				try {
					((UIViewComponent) view).renderAjaxResponse(context);
				} catch (IOException e) {
					throw new FacesException(e);
				}
			}
		}
	}

	public boolean getRendersChildren() {
		return true;
	}

	public void encodeBegin(FacesContext context) throws IOException {
		ResponseWriter writer = context.getResponseWriter();
		writer.startElement("script", this);
		writer.writeAttribute("type", "text/javascript", null);
		writer.writeAttribute("src", context.getExternalContext().getRequestContextPath()
				+ "/ChartServlet?script", null);
		writer.endElement("script");
		writer.startElement("div", this);
		writer.writeAttribute("id", getClientId(context), null);
	}

	public void encodeChildren(FacesContext context) throws IOException {
		for (Iterator it = getChildren().iterator(); it.hasNext();)
			encodeTree(context, (UIComponent) it.next());
	}

	public void encodeEnd(FacesContext context) throws IOException {
		context.getResponseWriter().endElement("div");
	}

	/**
	 * Writes the event scripts of the component, then the component and its children.
	 */
	private void encodeTree(FacesContext context, UIComponent component) throws IOException {
		if (!component.isRendered())
			return;
		RendererUtils.renderEvents(context, component, this);
		component.encodeBegin(context);
		if (component.getRendersChildren())
			component.encodeChildren(context);
		else
			for (Iterator it = component.getChildren().iterator(); it.hasNext();)
				encodeTree(context, (UIComponent) it.next());
		component.encodeEnd(context);
	}

	/**
	 * Renders the charts and panels to reload as the response, instead of the page, and
	 * completes the response.
	 */
	private void renderAjaxResponse(FacesContext context) throws IOException {
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ajax-response>");
		ResponseWriter pageWriter = context.getResponseWriter();
		context.setResponseWriter(context.getRenderKit().createResponseWriter(new StringWriter(),
				"text/html", "UTF-8"));
		try {
			for (Iterator it = chartsList.iterator(); it.hasNext();) {
				UIComponent chart = context.getViewRoot().findComponent(it.next().toString());
				if (chart instanceof ViewComponent)
					appendPanel(context, xml, ((ViewComponent) chart).getImgID(), chart, CHART);
			}
			for (Iterator it = panels.iterator(); it.hasNext();) {
				String id = it.next().toString();
				UIComponent panel = context.getViewRoot().findComponent(id.endsWith("__script")
						? id.substring(0, id.length() - "__script".length()) : id);
				if (panel != null)
					appendPanel(context, xml, id, panel, id.endsWith("__script") ? SCRIPT : PANEL);
			}
		} finally {
			if (pageWriter != null)
				context.setResponseWriter(pageWriter);
		}
		xml.append("</ajax-response>");

		HttpServletResponse response = (HttpServletResponse) context.getExternalContext().getResponse();
		response.setContentType("text/xml; charset=UTF-8");
		response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
		Writer out = response.getWriter();
		out.write(xml.toString());
		out.close();
		context.responseComplete();
	}

	private static final int PANEL = 0, SCRIPT = 1, CHART = 2;

	/**
	 * Renders a panel with the event scripts of its content, the event script of a component,
	 * or a chart view as its image alone (its scripts stay on the page).
	 */
	private void appendPanel(FacesContext context, StringBuffer xml, String id, UIComponent component,
			int kind) throws IOException {
		StringWriter html = new StringWriter();
		context.setResponseWriter(context.getResponseWriter().cloneWithWriter(html));
		if (kind == SCRIPT)
			RendererUtils.renderEvents(context, component, this);
		else if (kind == CHART)
			component.encodeAll(context);
		else
			encodeTree(context, component);
		context.getResponseWriter().flush();
		xml.append("<panel id=\"").append(escape(id)).append("\">").append(escape(html.toString()))
				.append("</panel>");
	}

	private static String escape(String text) {
		StringBuffer buf = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '<')
				buf.append("&lt;");
			else if (c == '>')
				buf.append("&gt;");
			else if (c == '&')
				buf.append("&amp;");
			else if (c == '"')
				buf.append("&quot;");
			else
				buf.append(c);
		}
		return buf.toString();
	}
}

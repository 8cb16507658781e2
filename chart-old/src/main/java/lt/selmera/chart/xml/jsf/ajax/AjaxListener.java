/*
 * Base JSF listener that turns action and value-change events into AjaxEvents. It forwards them to
 * the subclass's process only when they belong to the current ajax request. It finds the reload
 * component by its stored client id. That component must be rendered and nested in a view
 * component flagged as an ajax request. The page's reported event name must also match the event
 * configured on the reload.
 */
package lt.selmera.chart.xml.jsf.ajax;

import java.io.Serializable;

import javax.faces.component.UIComponent;
import javax.faces.component.html.HtmlCommandLink;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.ActionEvent;
import javax.faces.event.ActionListener;
import javax.faces.event.ValueChangeEvent;
import javax.faces.event.ValueChangeListener;

public abstract class AjaxListener implements ActionListener,
        ValueChangeListener, Serializable {

    private String componentId;

    public AjaxListener() {
    }

    public void processAction(ActionEvent event)
            throws AbortProcessingException {
        this.handleEvent(new AjaxEvent(event));
    }

    public void processValueChange(ValueChangeEvent event)
            throws AbortProcessingException {
        this.handleEvent(new AjaxEvent(event));
    }

    private void handleEvent(AjaxEvent event) {
        // Until setComponentId is called, every event is ignored.
        if (this.componentId == null) {
            return;
        }

        FacesContext context =
            FacesContext.getCurrentInstance();
        UIComponent component =
            context.getViewRoot().findComponent(this.componentId);
        if (!(component instanceof UIReload)) {
            return;
        }
        UIReload reload = (UIReload) component;
        if (!reload.isRendered()) {
            return;
        }

        UIViewComponent page = RendererUtils.getNestingView(reload);
        if ((page == null) || !page.isAjaxRequest()) {
            return;
        }

        // A command link counts only when the page reports "onsubmit" and the reload's event is
        // "onclick", which is also the default when unset. For any other source, the page event
        // must equal the reload event exactly.
        if (event.getSource() instanceof HtmlCommandLink) {
            if (!(page.getEvent().equals("onsubmit")
                    && reload.getStringValue("event", "onclick").equals(
                            "onclick"))) {
                return;
            }
        } else {
         if(!page.getEvent().equals(reload.getStringValue("event", "onclick"))) {
        	 return;
         }
        }

        this.process(reload, page, event);
    }

    protected abstract void process(UIReload reload, UIViewComponent page,
            AjaxEvent event);

    public String getComponentId() {
        return this.componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }
}

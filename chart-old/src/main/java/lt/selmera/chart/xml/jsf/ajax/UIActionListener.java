/*
 * Reload component used when a "method" attribute is present. It attaches an AjaxActionListener to
 * its parent and marks the parent's configured event, onclick by default, for a forced ajax
 * submit. putAttributes is called from RendererUtils.renderEvents and adds an empty force-submit
 * entry, which keeps the form submit call in the event script.
 */
package lt.selmera.chart.xml.jsf.ajax;

import javax.faces.component.ActionSource;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class UIActionListener extends UIReload {

    public static final String COMPONENT_FAMILY =
        "lt.selmera.chart.ajax.ActionListener";

    public static final String COMPONENT_TYPE =
        "lt.selmera.chart.ajax.ActionListener";

    public String getFamily() {
        return COMPONENT_FAMILY;
    }

    public void putAttributes(FacesContext context, UIComponent component) {
        if ((this.getAttributes().get("method") != null)
                && ((component instanceof ActionSource)
                        || (component instanceof EditableValueHolder))) {
            RendererUtils.addEventAttributeValue(component, 
                    this.getFacesContext(), 
                    this.getStringValue("event","onclick"), RendererUtils.FORCE_SUBMIT,
                    "");
    
        }
    }

    public void setParent(UIComponent parent) {
        super.setParent(parent);
        if (this.getAttributes().get("method") != null) {
            AjaxActionListener listener = new AjaxActionListener();
            // The client id is captured when the parent is set, and the listener later uses it to
            // find this component in the view. A parent that is both an action source and a value
            // holder gets the same listener for both kinds of event.
            listener.setComponentId(this.getClientId(this.getFacesContext()));
            if (parent instanceof ActionSource) {
                ((ActionSource) parent).addActionListener(listener);
            }
            if (parent instanceof EditableValueHolder) {
                ((EditableValueHolder) parent).addValueChangeListener(listener);
            }
        }
    }
    
}

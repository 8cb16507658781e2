/*
 * Reloads panels through ajax. If no targets were set, it targets the client id of the enclosing
 * form. At render time it writes the comma-joined target ids under ajaxServerActions onto the
 * given component's event, which is onclick unless set. Attaching it to a parent registers a
 * PanelReloadListener as an action listener, a value-change listener, or both.
 */
package lt.selmera.chart.xml.jsf.ajax;

import javax.faces.component.ActionSource;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class UIPanelReload
  extends UIReload
{
  public static final String COMPONENT_FAMILY = "lt.selmera.chart.ajax.PanelReload";
  public static final String COMPONENT_TYPE = "lt.selmera.chart.ajax.PanelReload";
  
  public void prepareTargets()
  {
    super.prepareTargets();
    // Runs after the superclass has resolved any bound targets, so the form default applies only
    // when no target string exists; with no enclosing form, targets stay null.
    if (!hasTargets())
    {
      UIComponent localUIForm = RendererUtils.getNestingForm(this);
      if (localUIForm != null) {
        setTargets(localUIForm.getClientId(getFacesContext()));
      }
    }
  }
  
  public void putAttributes(FacesContext paramFacesContext, UIComponent paramUIComponent)
  {
    RendererUtils.addEventAttributeValue(paramUIComponent, paramFacesContext, getStringValue("event", "onclick"), "ajaxServerActions", getTargets());
  }
  
  public void setParent(UIComponent paramUIComponent)
  {
    super.setParent(paramUIComponent);
    PanelReloadListener localPanelReloadListener = new PanelReloadListener();
    localPanelReloadListener.setComponentId(getClientId(getFacesContext()));
    if ((paramUIComponent instanceof ActionSource)) {
      ((ActionSource)paramUIComponent).addActionListener(localPanelReloadListener);
    }
    if ((paramUIComponent instanceof EditableValueHolder)) {
      ((EditableValueHolder)paramUIComponent).addValueChangeListener(localPanelReloadListener);
    }
  }
  
  public String getFamily()
  {
    return "lt.selmera.chart.ajax.PanelReload";
  }
}

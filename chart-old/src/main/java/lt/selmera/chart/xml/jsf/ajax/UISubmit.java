/*
 * Walks UIReload's target list and writes one ajaxExternalSubmits entry per target id onto the
 * given component. The entries go on the event named by the event attribute, which is onclick
 * unless set.
 */
package lt.selmera.chart.xml.jsf.ajax;

import java.util.Iterator;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import lt.selmera.chart.util.LinkComponentBase;

public class UISubmit
  extends UIReload
{
  public static final String COMPONENT_TYPE = "lt.selmera.chart.ajax.Submit";
  public static final String COMPONENT_FAMILY = "lt.selmera.chart.ajax.Submit";
  
  /**
   * Adds one "ajaxExternalSubmits" entry per target to the event attribute of the passed component
   * (the source whose event submits the target forms).
   */
  public void putAttributes(FacesContext paramFacesContext, UIComponent paramUIComponent)
  {
    // Targets that were never set, or that resolved to nothing, leave the component untouched.
    if ((getTargetsList() == null) || getTargetsList().isEmpty()) {
      return;
    }
    Iterator localIterator = getTargetsList().iterator();
    do
    {
      if (!localIterator.hasNext()) {
        break;
      }
      Object localObject = localIterator.next();
      // Uses the component's own FacesContext rather than the one passed in.
      RendererUtils.addEventAttributeValue(paramUIComponent, getFacesContext(), getStringValue("event", "onclick"), "ajaxExternalSubmits", localObject);
    } while (!LinkComponentBase.controlFlowFlag);
  }
  
  public String getFamily()
  {
    return "lt.selmera.chart.ajax.Submit";
  }
}

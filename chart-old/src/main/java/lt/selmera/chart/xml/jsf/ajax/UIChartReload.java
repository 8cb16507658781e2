/*
 * Attaches a ChartReloadListener to its parent component. At render time it asks each target that
 * resolves to a ViewComponent to add a reload hook to the given component. The target ids come
 * from UIReload's target list. The downloadXML flag (false unless set) is passed along with the
 * hook.
 */
package lt.selmera.chart.xml.jsf.ajax;

import java.util.Iterator;

import javax.faces.component.ActionSource;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import lt.selmera.chart.util.LinkComponentBase;
import lt.selmera.chart.xml.jsf.ViewComponent;

public class UIChartReload
  extends UIReload
{
  public static final String COMPONENT_FAMILY = "lt.selmera.chart.ajax.ChartReload";
  public static final String COMPONENT_TYPE = "lt.selmera.chart.ajax.ChartReload";
  
  public void setParent(UIComponent paramUIComponent)
  {
    super.setParent(paramUIComponent);
    ChartReloadListener localChartReloadListener = new ChartReloadListener();
    // The client id is read after super.setParent, so it reflects the naming containers of the new
    // parent.
    localChartReloadListener.setComponentId(getClientId(getFacesContext()));
    if ((paramUIComponent instanceof ActionSource))
    {
      ((ActionSource)paramUIComponent).addActionListener(localChartReloadListener);
      // While controlFlowFlag is false, an ActionSource parent gets only the action listener.
      if (!LinkComponentBase.controlFlowFlag) {
        return;
      }
    }
    if ((paramUIComponent instanceof EditableValueHolder)) {
      ((EditableValueHolder)paramUIComponent).addValueChangeListener(localChartReloadListener);
    }
  }
  
  public void putAttributes(FacesContext paramFacesContext, UIComponent paramUIComponent)
  {
    if ((getTargetsList() != null) && (!getTargetsList().isEmpty()))
    {
      Iterator localIterator = getTargetsList().iterator();
      while (localIterator.hasNext())
      {
        Object localObject = localIterator.next();
        // Each entry is looked up from the view root by its string form. An id that is not found
        // gives null and is skipped; a found component that is not a ViewComponent fails the cast.
        localObject = (ViewComponent)getFacesContext().getViewRoot().findComponent(localObject.toString());
        if (localObject != null)
        {
          ((ViewComponent)localObject).addReload(paramUIComponent, paramFacesContext, this, getBooleanValue("downloadXML", Boolean.FALSE));
          if (LinkComponentBase.controlFlowFlag) {
            return;
          }
        }
      }
    }
  }
}

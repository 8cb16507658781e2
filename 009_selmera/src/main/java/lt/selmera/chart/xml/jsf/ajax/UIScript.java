package lt.selmera.chart.xml.jsf.ajax;

import javax.faces.component.UIComponent;

public class UIScript
  extends UIBase
{
  public static final String COMPONENT_TYPE = "lt.selmera.chart.ajax.Script";
  public static final String COMPONENT_FAMILY = "lt.selmera.chart.ajax.Script";
  
  public String getFamily()
  {
    return "lt.selmera.chart.ajax.Script";
  }
  
  public void setParent(UIComponent paramUIComponent)
  {
    super.setParent(paramUIComponent);
    // Non-transient, so the script survives state saving once attached.
    setTransient(false);
  }
}

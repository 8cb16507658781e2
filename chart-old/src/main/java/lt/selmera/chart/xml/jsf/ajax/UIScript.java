package lt.selmera.chart.xml.jsf.ajax;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.faces.component.ActionSource;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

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

  /**
   * Attaches the script to the event of the passed component (its parent) each time the events
   * are rendered. The text is loaded from src or taken from the body that the tag kept.
   */
  public void putAttributes(FacesContext context, UIComponent parent)
  {
    // Scripts apply only under action sources or editable value holders.
    if ((!(parent instanceof ActionSource)) && (!(parent instanceof EditableValueHolder))) {
      return;
    }
    String value = null;
    byte[] bytes;
    try
    {
      String srcValue = getStringValue("src");
      URL connection;
      if (!srcValue.startsWith("http://"))
      {
        // relative source: resolve as a resource of the current web application
        ExternalContext externalContext = context.getExternalContext();
        String resourcePath = srcValue.startsWith("/") ? srcValue : "/" + srcValue;
        connection = externalContext.getResource(resourcePath);
      }
      else
      {
        connection = new URL(srcValue);
      }
      InputStream is = connection.openStream();
      try
      {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = is.read(buffer)) != -1) {
          out.write(buffer, 0, count);
        }
        bytes = out.toByteArray();
      }
      finally
      {
        is.close();
      }
      value = new String(bytes);
    } catch (Exception e) {
      value = getStringValue("body");
    }

    // The event defaults to onclick. When afterSubmit is true the script goes under
    // ajaxClientActions, otherwise under nonAjaxActions. With no text from either, nothing is added.
    if (value != null)
      RendererUtils.addEventAttributeValue(parent, context, getStringValue("event", "onclick"), getBooleanValue("afterSubmit", Boolean.FALSE) ? "ajaxClientActions" : "nonAjaxActions", value);
  }
}

/*
 * Configures an ActionListener component from JSP attributes: event is bound or stored as text,
 * method is stored as given, and targets is always set empty; with a null renderer type the
 * component renders itself.
 */
package lt.selmera.chart.xml.tags.ajax;

import javax.faces.component.UIComponent;

public class ActionListenerTag extends BaseTag
{
  String event;
  String method;

  public String getComponentType()
  {
    return "lt.selmera.chart.ajax.ActionListener";
  }

  protected void setProperties(UIComponent component)
  {
    super.setProperties(component);
    // method is never turned into a binding, even when it holds an expression.
    if (this.method != null) {
      component.getAttributes().put("method", this.method);
    }
    setStringValue(this.event, "event", component);
    setStringValue("", "targets", component);
  }

  public String getEvent()
  {
    return this.event; }

  public void setEvent(String event) {
    this.event = event; }

  public String getMethod() {
    return this.method; }

  public void setMethod(String method) {
    this.method = method; }

  public void release() {
    super.release();
    this.method = null;
    this.event = null;
  }

  public String getRendererType() {
    return null;
  }
}

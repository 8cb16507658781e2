package lt.selmera.chart.xml.tags.ajax;

import javax.faces.component.UIComponent;

public class PanelReloadTag extends BaseTag
{
  private String targets;
  private String event;

  public void setEvent(String event)
  {
    this.event = event; }

  public String getEvent() {
    return this.event; }

  public void release() {
    super.release();
    this.targets = null;
    this.event = null;
  }

  public String getComponentType()
  {
    return "lt.selmera.chart.ajax.PanelReload";
  }

  public String getRendererType() {
    return null;
  }

  protected void setProperties(UIComponent component)
  {
    super.setProperties(component);

    setStringValue(this.event, "event", component);

    // Unlike event, targets is stored raw. An expression is not bound, and a null value is not
    // put into the attributes.
    if (this.targets != null)
      component.getAttributes().put("targets", this.targets);
  }

  public String getTargets() {
    return this.targets; }

  public void setTargets(String targets) {
    this.targets = targets;
  }
}

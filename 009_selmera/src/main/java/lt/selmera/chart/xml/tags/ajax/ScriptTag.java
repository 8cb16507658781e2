package lt.selmera.chart.xml.tags.ajax;

import java.io.InputStream;
import java.net.URL;

import javax.faces.component.ActionSource;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.el.ValueBinding;
import javax.faces.webapp.UIComponentBodyTag;
import javax.servlet.jsp.JspException;

import lt.selmera.chart.xml.jsf.ajax.RendererUtils;
import lt.selmera.chart.xml.jsf.ajax.UIScript;

/**
 * Body tag whose script text is attached to the parent's event attribute. The text is loaded from
 * src or taken from the body.
 */
public class ScriptTag extends UIComponentBodyTag
{
  private String event;
  private String src;
  private String afterSubmit;

  public String getAfterSubmit()
  {
    return this.afterSubmit; }

  public void setAfterSubmit(String afterSubmit) {
    this.afterSubmit = afterSubmit; }

  public String getSrc() {
    return this.src; }

  public void setSrc(String src) {
    this.src = src; }

  public String getEvent() {
    return this.event; }

  public void setEvent(String event) {
    this.event = event; }

  public void release() {
    super.release();

    this.event = null;
    this.afterSubmit = null;
    this.src = null;
  }

  protected void setProperties(UIComponent component) {
    super.setProperties(component);

    if (this.event != null) {
      if (isValueReference(this.event)) {
        ValueBinding vb = getFacesContext().getApplication().createValueBinding(this.event);
        component.setValueBinding("event", vb);
      }
      else
      {
        component.getAttributes().put("event", this.event);
      }
    }

    if (this.src != null) {
      if (isValueReference(this.src)) {
        ValueBinding vb = getFacesContext().getApplication().createValueBinding(this.src);
        component.setValueBinding("src", vb);
      }
      else
      {
        component.getAttributes().put("src", this.src);
      }
    }

    // afterSubmit decides which action list the script joins in doAfterBody. For a value binding
    // the method returns early, so keep new attributes above this block.
    if (this.afterSubmit != null) {
      if (isValueReference(this.afterSubmit)) {
        ValueBinding vb = getFacesContext().getApplication().createValueBinding(this.afterSubmit);
        component.setValueBinding("afterSubmit", vb);
        return;
      }
      try
      {
        component.getAttributes().put("afterSubmit", Boolean.valueOf(this.afterSubmit));
      }
      catch (Exception e) {
        component.getAttributes().put("afterSubmit", Boolean.FALSE);
      }
    }
  }

  public String getComponentType()
  {
    return "lt.selmera.chart.ajax.Script";
  }

  public String getRendererType() {
    return null;
  }

  public int doAfterBody() throws JspException {
    UIScript comp = (UIScript)getComponentInstance();
    if (!comp.isRendered()) {
      return super.doAfterBody();
    }

    // Scripts apply only under action sources or editable value holders. Elsewhere the body is not
    // used.
    if ((!(comp.getParent() instanceof ActionSource)) && (!(comp.getParent() instanceof EditableValueHolder))) {
      return super.doAfterBody();
    }

    String value = null;
    if (comp != null)
    {
      byte[] bytes;
      try
      {
        String srcValue = comp.getStringValue("src");
        URL connection;
        if (!srcValue.startsWith("http://"))
        {
          // relative source: resolve as a resource of the current web application
          ExternalContext externalContext = getFacesContext().getExternalContext();
          String resourcePath = srcValue.startsWith("/") ? srcValue : "/" + srcValue;
          connection = externalContext.getResource(resourcePath);
        }
        else
        {
          connection = new URL(srcValue);
        }
        InputStream is = connection.openStream();

        bytes = new byte[is.available()];
        is.read(bytes, 0, bytes.length);
        value = new String(bytes);
      } catch (Exception e) {
        value = getBodyContent().getString();
      }
      UIComponent parent = comp.getParent();

      // The event defaults to onclick. When afterSubmit is true the script goes under
      // ajaxClientActions, otherwise under nonAjaxActions.
      RendererUtils.addEventAttributeValue(parent, getFacesContext(), comp.getStringValue("event", "onclick"), comp.getBooleanValue("afterSubmit", Boolean.FALSE) ? "ajaxClientActions" : "nonAjaxActions", value);
    }

    return super.doAfterBody();
  }
}

/*
 * Creates a Script component and copies event, src and afterSubmit onto it, each bound when it is
 * an expression and otherwise stored, with afterSubmit stored as a Boolean. After the body is
 * evaluated, doAfterBody moves the body text into the component's body attribute. release clears
 * the three fields so a reused tag instance starts empty.
 */
package lt.selmera.chart.xml.tags.ajax;

import javax.faces.component.UIComponent;
import javax.faces.el.ValueBinding;
import javax.faces.webapp.UIComponentBodyTag;
import javax.servlet.jsp.JspException;

import lt.selmera.chart.xml.jsf.ajax.UIScript;

/**
 * Body tag whose script text is attached to the parent's event attribute (UIScript.putAttributes).
 * The text is loaded from src or taken from the body.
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

    // Same bind-or-store rule as BaseTag.setStringValue, repeated inline because this class
    // extends UIComponentBodyTag rather than BaseTag.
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

    if (this.afterSubmit != null) {
      if (isValueReference(this.afterSubmit)) {
        ValueBinding vb = getFacesContext().getApplication().createValueBinding(this.afterSubmit);
        component.setValueBinding("afterSubmit", vb);
        // afterSubmit is the last property, so returning here only skips the literal branch.
        return;
      }
      try
      {
        // "true" in any letter case stores TRUE; any other text stores FALSE.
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
    // The cast requires the component created for the Script type to be a UIScript.
    UIScript comp = (UIScript)getComponentInstance();
    // The body is script text, not page content: the component keeps it for its parent's event
    // and the page does not show it.
    if (getBodyContent() != null) {
      comp.getAttributes().put("body", getBodyContent().getString());
      getBodyContent().clearBody();
    }
    return super.doAfterBody();
  }
}

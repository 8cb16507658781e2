/*
 * Shared helpers for the chart's JSP component tags: each setXxxValue turns a tag attribute string
 * into a component property, binding it when it is a #{...} expression and otherwise storing the
 * parsed literal, and skips null input. Two more helpers attach a method expression as
 * value-change listener or validator on editable components. The parameter type arrays for those
 * method bindings are built once in static initializers through loadClass, and the loaded classes
 * are cached in the static Class fields.
 */
package lt.selmera.chart.xml.tags.ajax;

import javax.faces.application.Application;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;
import javax.faces.webapp.UIComponentTag;

import lt.selmera.util.ParseUtil;

public abstract class BaseTag extends UIComponentTag
{
  /**
   * Signature of a JSF validator method: (FacesContext, UIComponent, Object). It is built before
   * the Class fields below appear in text order; they have no initializers, so each is still null
   * here, gets loaded, and keeps the loaded value.
   */
  private static final Class[] validatorParams = { 
    BaseTag.facesContextClass == null ? (BaseTag.facesContextClass = loadClass("javax.faces.context.FacesContext")) : BaseTag.facesContextClass, BaseTag.uiComponentClass == null ? (BaseTag.uiComponentClass = loadClass("javax.faces.component.UIComponent")) : BaseTag.uiComponentClass, BaseTag.objectClass == null ? (BaseTag.objectClass = loadClass("java.lang.Object")) : BaseTag.objectClass };

  /**
   * Signature of a value-change listener method: one ValueChangeEvent argument.
   */
  private static final Class[] valueChangeParams = { 
    BaseTag.valueChangeEventClass == null ? (BaseTag.valueChangeEventClass = loadClass("javax.faces.event.ValueChangeEvent")) : BaseTag.valueChangeEventClass };

  static Class facesContextClass;
  static Class uiComponentClass;
  static Class objectClass;
  static Class valueChangeEventClass;

  public void setStringValue(String path, String property, UIComponent comp)
  {
    // A null path leaves the component untouched, so an attribute not given on the tag keeps
    // whatever the component already has.
    if (path != null) {
      if (isValueReference(path)) {
        ValueBinding vb = getFacesContext().getApplication().createValueBinding(path);
        comp.setValueBinding(property, vb);
      } else {
        comp.getAttributes().put(property, path);
      }
    }
  }
  public void setDoubleValue(String path, String property, UIComponent comp) {
    if (path != null) {
      if (isValueReference(path)) {
        ValueBinding vb = getFacesContext().getApplication().createValueBinding(path);
        comp.setValueBinding(property, vb);
      } else {
        // Unparseable text becomes 0.0 rather than an error: "1.5" stores 1.5, "fast" stores 0.0.
        try {
          comp.getAttributes().put(property, Double.valueOf(path));
        }
        catch (NumberFormatException e) {
          comp.getAttributes().put(property, new Double(0.0D));
        }
      }
    }
  }

  public void setIntegerValue(String path, String property, UIComponent comp) {
    if (path != null) {
      if (isValueReference(path)) {
        ValueBinding vb = getFacesContext().getApplication().createValueBinding(path);
        comp.setValueBinding(property, vb);
      } else {
        // "12" stores 12; "12.5" or "abc" fail to parse and store 0.
        try {
          comp.getAttributes().put(property, Integer.valueOf(path));
        }
        catch (NumberFormatException e) {
          comp.getAttributes().put(property, new Integer(0));
        }
      }
    }
  }

  public void setColorValue(String path, String property, UIComponent comp) {
    if (path != null) {
      if (isValueReference(path)) {
        ValueBinding vb = getFacesContext().getApplication().createValueBinding(path);
        comp.setValueBinding(property, vb);
      }
      else {
        // What colour text is accepted, and what it becomes, is decided by ParseUtil.getColor.
        comp.getAttributes().put(property, ParseUtil.getColor(path));
      }
    }
  }

  public void setBooleanValue(String path, String property, UIComponent comp) {
    if (path != null) {
      if (isValueReference(path)) {
        ValueBinding vb = getFacesContext().getApplication().createValueBinding(path);
        comp.setValueBinding(property, vb);
      } else {
        // Boolean.valueOf gives true only for "true" in any letter case; "yes" or "1" store false.
        try {
          comp.getAttributes().put(property, Boolean.valueOf(path));
        }
        catch (NumberFormatException e) {
          comp.getAttributes().put(property, new Boolean(false));
        }
      }
    }
  }

  public void setValueChangeListenerProperty(String event, UIComponent comp)
  {
    // Does nothing unless all three conditions hold, so a literal method name or a non-editable
    // component is silently ignored.
    if ((event != null) && ((comp instanceof EditableValueHolder)) && (isValueReference(event)))
    {
      FacesContext context = getFacesContext();
      Application application = context.getApplication();
      MethodBinding vb = application.createMethodBinding(event, valueChangeParams);
      ((EditableValueHolder)comp).setValueChangeListener(vb);
    }
  }

  public void setValidatorProperty(String validate, UIComponent comp)
  {
    // As with the listener, only a method expression on an EditableValueHolder is attached; the
    // bound method must take the three validator arguments.
    if ((validate != null) && ((comp instanceof EditableValueHolder)) && (isValueReference(validate)))
    {
      FacesContext context = getFacesContext();
      Application application = context.getApplication();
      MethodBinding vb = application.createMethodBinding(validate, validatorParams);
      ((EditableValueHolder)comp).setValidator(vb);
    }
  }

  /**
   * Wraps ClassNotFoundException in NoClassDefFoundError, an unchecked error, so it can be thrown
   * from the static initializers above.
   */
  static Class loadClass(String cl)
  {
    try {
      return Class.forName(cl);
    }
    catch (ClassNotFoundException e) {
      NoClassDefFoundError err = new NoClassDefFoundError();
      err.initCause(e);
      throw err;
    }
  }
}

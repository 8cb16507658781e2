/*
 * Reads configuration for a panel component by name. A value binding registered under that name
 * wins; otherwise the component's attribute map is used. Typed getters build on that lookup, and
 * each keeps a value only when it is exactly the expected wrapper class. Any other value falls
 * back to the given default, or to 0, false or null.
 */
package lt.selmera.chart.xml.jsf.ajax;

import java.awt.Color;

import javax.faces.component.UIPanel;
import javax.faces.el.ValueBinding;

public abstract class UIBase
  extends UIPanel
{
  public Object getValue(String paramString)
  {
    // Once a binding exists the attribute map is never consulted, so a bound expression that
    // evaluates to null yields null even when an attribute of the same name is set.
    ValueBinding localValueBinding = getValueBinding(paramString);
    return localValueBinding != null ? localValueBinding.getValue(getFacesContext()) : getAttributes().get(paramString);
  }
  
  public int getIntegerValue(String paramString)
  {
    Object localObject = getValue(paramString);
    // No conversion is attempted: a Long 5 or the String "5" gives 0 here, as do a missing key and
    // a null value.
    return (localObject instanceof Integer) ? ((Integer)localObject).intValue() : 0;
  }
  
  public int getIntegerValue(String paramString, Integer paramInteger)
  {
    Object localObject = getValue(paramString);
    // A null default falls back to 0, so getIntegerValue(name, null) behaves like
    // getIntegerValue(name).
    return (localObject instanceof Integer) ? ((Integer)localObject).intValue() : paramInteger != null ? paramInteger.intValue() : 0;
  }
  
  public boolean getBooleanValue(String paramString)
  {
    Object localObject = getValue(paramString);
    return (localObject instanceof Boolean) ? ((Boolean)localObject).booleanValue() : false;
  }
  
  public boolean getBooleanValue(String paramString, Boolean paramBoolean)
  {
    Object localObject = getValue(paramString);
    return (localObject instanceof Boolean) ? ((Boolean)localObject).booleanValue() : paramBoolean != null ? paramBoolean.booleanValue() : false;
  }
  
  public double getDoubleValue(String paramString)
  {
    Object localObject = getValue(paramString);
    return (localObject instanceof Double) ? ((Double)localObject).doubleValue() : 0.0D;
  }
  
  public double getDoubleValue(String paramString, Double paramDouble)
  {
    Object localObject = getValue(paramString);
    return (localObject instanceof Double) ? ((Double)localObject).doubleValue() : paramDouble != null ? paramDouble.doubleValue() : 0.0D;
  }
  
  public Color getColorValue(String paramString)
  {
    Object localObject = getValue(paramString);
    return (localObject instanceof Color) ? (Color)localObject : null;
  }
  
  public Color getColorValue(String paramString, Color paramColor)
  {
    Object localObject = getValue(paramString);
    return (localObject instanceof Color) ? (Color)localObject : paramColor;
  }
  
  public String getStringValue(String paramString)
  {
    Object localObject = getValue(paramString);
    return (localObject instanceof String) ? (String)localObject : null;
  }
  
  public String getStringValue(String paramString1, String paramString2)
  {
    Object localObject = getValue(paramString1);
    return (localObject instanceof String) ? (String)localObject : paramString2;
  }
}

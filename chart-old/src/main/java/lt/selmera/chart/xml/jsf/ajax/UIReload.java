/*
 * Shared target handling for the reload-style components. Targets are either a literal
 * comma-separated list of client ids or a value expression that yields a component or a list of
 * ids and components. They are kept both as a joined string and as a list. Both getters call
 * prepareTargets until it marks the targets prepared. Only the joined string is saved in component
 * state. Subclasses implement putAttributes to write their hooks onto a component.
 */
package lt.selmera.chart.xml.jsf.ajax;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.webapp.UIComponentTag;

import lt.selmera.chart.util.LinkComponentBase;

public abstract class UIReload
  extends UIBase
{
  /**
   * Comma-joined client ids; null means no targets are set.
   */
  private String targets;
  private List targetsList;
  private boolean targetsPrepared;
  /**
   * Set only when setTargets received a value expression; prepareTargets evaluates it.
   */
  private ValueBinding targetsBinding;
  public static final String DEFAULT_EVENT = "onclick";
  
  /**
   * Strings pass through unchanged and components give their client id; anything else gives null,
   * which callers skip.
   */
  private static String resolveClientId(FacesContext paramFacesContext, Object paramObject)
  {
    if ((paramObject instanceof String)) {
      return paramObject.toString();
    }
    if ((paramObject instanceof UIComponent)) {
      return ((UIComponent)paramObject).getClientId(paramFacesContext);
    }
    return null;
  }
  
  public boolean hasTargets()
  {
    return this.targets != null;
  }
  
  /**
   * Acts only when a binding exists and evaluates to a component or a non-empty list. Otherwise
   * nothing changes and the prepared flag stays false, so the binding is evaluated again on every
   * getter call.
   */
  public void prepareTargets()
  {
    boolean flag = LinkComponentBase.controlFlowFlag;
    if (this.targetsBinding != null)
    {
      Object localObject1 = this.targetsBinding.getValue(getFacesContext());
      if (localObject1 != null)
      {
        if ((localObject1 instanceof UIComponent))
        {
          this.targets = ((UIComponent)localObject1).getClientId(getFacesContext());
          if (this.targetsList == null) {
            this.targetsList = new ArrayList();
          }
          // The id is appended to any existing list rather than replacing it.
          this.targetsList.add(this.targets);
          setTargetsPrepared(true);
          if (!flag) {
            return;
          }
        }
        // Example: a list holding "a", a component with client id "f:b" and the number 5 gives
        // targets "a,f:b" and a two-entry list, because 5 resolves to null. If no entry resolves,
        // targets becomes empty and the list keeps its earlier contents.
        if (((localObject1 instanceof List)) && (!((List)localObject1).isEmpty()))
        {
          Iterator localIterator = ((List)localObject1).iterator();
          StringBuffer localStringBuffer = new StringBuffer();
          String str1 = null;
          while (true)
          {
            // find the first resolvable target, then append the rest separated by commas
            firstTarget:
            {
              if (str1 == null)
              {
                boolean bool = localIterator.hasNext();
                if (flag) {
                  break firstTarget;
                }
                if (bool)
                {
                  str1 = resolveClientId(getFacesContext(), localIterator.next());
                  if (!flag) {
                    continue;
                  }
                }
              }
              if (str1 == null) {
                break;
              }
              localStringBuffer.append(str1);
              this.targetsList = new ArrayList();
              this.targetsList.add(str1);
            }
            while (localIterator.hasNext())
            {
              String str2 = resolveClientId(getFacesContext(), localIterator.next());
              if (flag)
              {
                setTargetsPrepared(true);
                return;
              }
              if (str2 != null)
              {
                localStringBuffer.append(',');
                localStringBuffer.append(str2);
                this.targetsList.add(str2);
                if (flag)
                {
                  setTargetsPrepared(true);
                  return;
                }
                if (flag) {
                  break;
                }
              }
            }
            break;
          }
          this.targets = localStringBuffer.toString();
          setTargetsPrepared(true);
          return;
        }
      }
    }
  }
  
  /**
   * A value expression such as #{bean.targets} is stored as a binding and evaluated at once. Any
   * other string is split on commas without trimming, so "a, b" gives "a" and " b".
   */
  public void setTargets(String paramString)
  {
    boolean flag = LinkComponentBase.controlFlowFlag;
    if (UIComponentTag.isValueReference(paramString))
    {
      this.targetsBinding = getFacesContext().getApplication().createValueBinding(paramString);
      prepareTargets();
      if (!flag) {
        return;
      }
    }
    this.targets = paramString;
    this.targetsList = new ArrayList();
    String[] arrayOfString = paramString.split(",");
    int i = 0;
    while (i < arrayOfString.length)
    {
      this.targetsList.add(arrayOfString[i]);
      i++;
      if (flag) {
        break;
      }
    }
  }
  
  public String getTargets()
  {
    if (!isTargetsPrepared()) {
      prepareTargets();
    }
    return this.targets;
  }
  
  public List getTargetsList()
  {
    if (!isTargetsPrepared()) {
      prepareTargets();
    }
    return this.targetsList;
  }
  
  /**
   * The second slot holds the joined id string written by saveState, and setTargets reads it back
   * as a literal list; the binding itself is not part of the saved state.
   */
  public void restoreState(FacesContext paramFacesContext, Object paramObject)
  {
    Object[] arrayOfObject = (Object[])paramObject;
    super.restoreState(paramFacesContext, arrayOfObject[0]);
    if (arrayOfObject[1] != null) {
      setTargets((String)arrayOfObject[1]);
    }
  }
  
  public Object saveState(FacesContext paramFacesContext)
  {
    Object[] arrayOfObject = new Object[2];
    arrayOfObject[0] = super.saveState(paramFacesContext);
    // Calling getTargets here may evaluate the binding before the string is saved.
    arrayOfObject[1] = getTargets();
    return arrayOfObject;
  }
  
  public abstract void putAttributes(FacesContext paramFacesContext, UIComponent paramUIComponent);
  
  public boolean isTargetsPrepared()
  {
    return this.targetsPrepared;
  }
  
  public void setTargetsPrepared(boolean paramBoolean)
  {
    this.targetsPrepared = paramBoolean;
  }
  
  public void setParent(UIComponent paramUIComponent)
  {
    super.setParent(paramUIComponent);
    // Non-transient, so the component and its targets are kept in the saved view state.
    setTransient(false);
  }
}

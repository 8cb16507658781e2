/*
 * Turns a target panel into a floating tooltip over chart image-map areas. The first target id
 * must resolve to a UIPanel. Page-load code plus onmouseover and onmouseout hooks are then written
 * onto the given component. Each piece of state lives in window globals whose names end with the
 * layer's client id, so several tooltips do not clash.
 */
package lt.selmera.chart.xml.jsf.ajax;

import javax.faces.component.UIComponent;
import javax.faces.component.UIPanel;
import javax.faces.context.FacesContext;

public class UITooltip
  extends UIReload
{
  public static final String COMPONENT_FAMILY = "lt.selmera.chart.ajax.Tooltip";
  public static final String COMPONENT_TYPE = "lt.selmera.chart.ajax.Tooltip";
  /**
   * Fallbacks for when fadeDuration or delay is unset or not a Double. Delay is in seconds, since
   * putAttributes multiplies it by 1000 for setTimeout.
   */
  public static final Double DEFAULT_FADEDURATION = new Double(0.0D);
  public static final Double DEFAULT_DELAY = new Double(0.0D);
  
  /**
   * Matching is by substring; only "none" ignores case. Example: "legend,area" gives "true &&
   * props['legend']=='true'", and area is ignored. "area" alone excludes indexed, label and legend
   * areas. A null value gives "true", so all areas qualify.
   */
  private String buildEntitiesCondition()
  {
    String condition = "true";
    String entities;
    if ((entities = getStringValue("entities")) != null)
    {
      if (entities.equalsIgnoreCase("none")) {
        condition = "false";
      }
      int i = entities.indexOf("legend");
      if (i >= 0) {
        condition = condition + " && props['legend']=='true'";
      }
      int j = entities.indexOf("label");
      if (j >= 0) {
        condition = condition + " && props['label']=='true'";
      }
      int k = entities.indexOf("indices");
      if ((i < 0) && (j < 0) && (k >= 0)) {
        condition = condition + " && props['index'] && props['label']!='true' && props['legend']!='true'";
      }
      int m = entities.indexOf("area");
      if ((i < 0) && (j < 0) && (k < 0) && (m >= 0)) {
        condition = condition + " && !props['index'] && props['label']!='true' && props['legend']!='true'";
      }
    }
    return condition;
  }
  
  public void putAttributes(FacesContext paramFacesContext, UIComponent paramUIComponent)
  {
    if (getTargetsList().isEmpty()) {
      return;
    }
    // Only the first target is used. If it is not found, or is not a UIPanel, nothing is written.
    UIComponent localUIComponent = paramFacesContext.getViewRoot().findComponent((String)getTargetsList().get(0));
    if (!(localUIComponent instanceof UIPanel)) {
      return;
    }
    String condition = buildEntitiesCondition();
    String layerId = localUIComponent.getClientId(paramFacesContext);
    // Stores the fade time and, on window load, defines a mousemove handler. The handler moves the
    // layer to the sticky tooltip position plus a stored offset, and does nothing until a layer
    // has been looked up.
    RendererUtils.addCustomCode(paramUIComponent, paramFacesContext, "window[\"tooltipFadeTime" + layerId + "\"] = " + getDoubleValue("fadeDuration", DEFAULT_FADEDURATION) + ";\n" + "slabsMchDOM" + ".addListener(window, \"load\",function(e) {\n" + "window[\"tooltipMove" + layerId + "\"] = function(e) {\n" + "if (!window[\"tooltipLayer" + layerId + "\"]) { return; }\n" + "var pos = " + "slabsMchEffects" + ".getTooltipPositionSticky(window[\"tooltipLayer" + layerId + "\"], e);\n" + "pos[0] += window[\"tooltipOffset" + layerId + "\"][0];\n" + "pos[1] += window[\"tooltipOffset" + layerId + "\"][1];\n" + "slabsMchCSS" + ".setPosition(window[\"tooltipLayer" + layerId + "\"], pos);\n" + "};\n" + "slabsMchDOM" + ".addListener(document, \"mousemove\", window[\"tooltipMove" + layerId + "\"]);\n" + "});\n");
    // Clearing the pending show timer first means that leaving an area before the delay ends
    // cancels the tooltip. Otherwise the layer fades out, is hidden and the handler is detached.
    RendererUtils.addEventAttributeValue(paramUIComponent, paramFacesContext, "onmouseout", "nonAjaxActions", "if(window[\"tooltipDT" + layerId + "\"]) {\n" + "window.clearTimeout(window[\"tooltipDT" + layerId + "\"]);\n" + "window[\"tooltipDT" + layerId + "\"] = null;\n" + "}\n" + "var props = this.imageMapAreaProperties;\n" + "if (window[\"tooltipLayer" + layerId + "\"] && " + condition + ") {\n" + "slabsMchEffects" + ".fade(window[\"tooltipLayer" + layerId + "\"], [function(){ window[\"tooltipLayer" + layerId + "\"].style.display = \"none\";\n" + "slabsMchDOM" + ".detachListener(document, \"mousemove\", window[\"tooltipMove" + layerId + "\"]); if (window[\"tooltipFadeTime" + layerId + "\"] > 0) {\n" + "slabsMchCSS" + ".setOpacity(window[\"tooltipLayer" + layerId + "\"], 0); } },function(){}], 0, window[\"tooltipFadeTime" + layerId + "\"]);\n" + "}\n");
    // A delay of 0.5 schedules the show after 500 ms. The show recomputes the offset, positions
    // the layer once, attaches mousemove and fades the layer in.
    RendererUtils.addEventAttributeValue(paramUIComponent, paramFacesContext, "onmouseover", "nonAjaxActions", "if(window[\"tooltipDT" + layerId + "\"]) {\n" + "window.clearTimeout(window[\"tooltipDT" + layerId + "\"]);\n" + "window[\"tooltipDT" + layerId + "\"] = null;\n" + "}\n" + "window[\"tooltipLayer" + layerId + "\"] = " + "slabsMchDOM" + ".getElement(\"" + layerId + "\");\n" + "var props = this.imageMapAreaProperties;\n" + "if (window[\"tooltipLayer" + layerId + "\"] && " + condition + ")\n" + "{\n" + "window[\"tooltipDT" + layerId + "\"] = window.setTimeout(function() {\n" + "window[\"tooltipLayer" + layerId + "\"] = " + "slabsMchDOM" + ".getElement(\"" + layerId + "\");\n" + "window[\"tooltipOffset" + layerId + "\"] = " + "slabsMchCSS" + ".getParentGlobalPosition(window[\"tooltipLayer" + layerId + "\"], [0,0]);\n" + "window[\"tooltipMove" + layerId + "\"]();\n" + "slabsMchDOM" + ".attachListener(document, \"mousemove\", window[\"tooltipMove" + layerId + "\"]);\n" + "window[\"tooltipLayer" + layerId + "\"].style.display = \"\";\n" + "slabsMchEffects" + ".fade(window[\"tooltipLayer" + layerId + "\"], [function(){},function(){}], 1, window[\"tooltipFadeTime" + layerId + "\"]);\n" + "}," + (getDoubleValue("delay", DEFAULT_DELAY) * 1000.0D) + ");\n" + "}\n");
  }
  
  public String getFamily()
  {
    return "lt.selmera.chart.ajax.Tooltip";
  }
}

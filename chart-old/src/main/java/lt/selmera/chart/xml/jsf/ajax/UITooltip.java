package lt.selmera.chart.xml.jsf.ajax;

import javax.faces.component.UIComponent;
import javax.faces.component.UIPanel;
import javax.faces.context.FacesContext;

public class UITooltip
  extends UIReload
{
  public static final String COMPONENT_FAMILY = "lt.selmera.chart.ajax.Tooltip";
  public static final String COMPONENT_TYPE = "lt.selmera.chart.ajax.Tooltip";
  public static final Double DEFAULT_FADEDURATION = new Double(0.0D);
  public static final Double DEFAULT_DELAY = new Double(0.0D);
  
  /**
   * Builds the JavaScript condition tested against the hovered area's props. Matching is by
   * case-sensitive substring, except for "none". Example: "legend,label" gives "true &&
   * props['legend']=='true' && props['label']=='true'". "indices" applies only without legend or
   * label, and "area" only without all three. Unset gives "true".
   */
  private String buildEntitiesCondition()
  {
    String str1 = "true";
    String str2;
    if ((str2 = getStringValue("entities")) != null)
    {
      if (str2.equalsIgnoreCase("none")) {
        str1 = "false";
      }
      int i = str2.indexOf("legend");
      if (i >= 0) {
        str1 = str1 + " && props['legend']=='true'";
      }
      int j = str2.indexOf("label");
      if (j >= 0) {
        str1 = str1 + " && props['label']=='true'";
      }
      int k = str2.indexOf("indices");
      if ((i < 0) && (j < 0) && (k >= 0)) {
        str1 = str1 + " && props['index'] && props['label']!='true' && props['legend']!='true'";
      }
      int m = str2.indexOf("area");
      if ((i < 0) && (j < 0) && (k < 0) && (m >= 0)) {
        str1 = str1 + " && !props['index'] && props['label']!='true' && props['legend']!='true'";
      }
    }
    return str1;
  }
  
  public void putAttributes(FacesContext paramFacesContext, UIComponent paramUIComponent)
  {
    if (getTargetsList().isEmpty()) {
      return;
    }
    // Only the first target is used, and it must be a UIPanel (the tooltip layer). Otherwise
    // nothing is emitted.
    UIComponent localUIComponent = paramFacesContext.getViewRoot().findComponent((String)getTargetsList().get(0));
    if (!(localUIComponent instanceof UIPanel)) {
      return;
    }
    String str1 = buildEntitiesCondition();
    // All window globals are keyed by the layer's client id, so several tooltips on one page keep
    // separate state.
    String str2 = localUIComponent.getClientId(paramFacesContext);
    // Defines the fade time and, on window load, a mousemove handler. The handler places the layer
    // at the pointer position plus the offset stored on mouseover, and does nothing before a layer
    // is set.
    RendererUtils.addCustomCode(paramUIComponent, paramFacesContext, "window[\"tooltipFadeTime" + str2 + "\"] = " + getDoubleValue("fadeDuration", DEFAULT_FADEDURATION) + ";\n" + "slabsMchDOM" + ".addListener(window, \"load\",function(e) {\n" + "window[\"tooltipMove" + str2 + "\"] = function(e) {\n" + "if (!window[\"tooltipLayer" + str2 + "\"]) { return; }\n" + "var pos = " + "slabsMchEffects" + ".getTooltipPositionSticky(window[\"tooltipLayer" + str2 + "\"], e);\n" + "pos[0] += window[\"tooltipOffset" + str2 + "\"][0];\n" + "pos[1] += window[\"tooltipOffset" + str2 + "\"][1];\n" + "slabsMchCSS" + ".setPosition(window[\"tooltipLayer" + str2 + "\"], pos);\n" + "};\n" + "slabsMchDOM" + ".addListener(document, \"mousemove\", window[\"tooltipMove" + str2 + "\"]);\n" + "});\n");
    // On mouseout, any pending show is cancelled. If the condition holds, the layer fades out, is
    // hidden, and the move handler is detached.
    RendererUtils.addEventAttributeValue(paramUIComponent, paramFacesContext, "onmouseout", "nonAjaxActions", "if(window[\"tooltipDT" + str2 + "\"]) {\n" + "window.clearTimeout(window[\"tooltipDT" + str2 + "\"]);\n" + "window[\"tooltipDT" + str2 + "\"] = null;\n" + "}\n" + "var props = this.imageMapAreaProperties;\n" + "if (window[\"tooltipLayer" + str2 + "\"] && " + str1 + ") {\n" + "slabsMchEffects" + ".fade(window[\"tooltipLayer" + str2 + "\"], [function(){ window[\"tooltipLayer" + str2 + "\"].style.display = \"none\";\n" + "slabsMchDOM" + ".detachListener(document, \"mousemove\", window[\"tooltipMove" + str2 + "\"]); if (window[\"tooltipFadeTime" + str2 + "\"] > 0) {\n" + "slabsMchCSS" + ".setOpacity(window[\"tooltipLayer" + str2 + "\"], 0); } },function(){}], 0, window[\"tooltipFadeTime" + str2 + "\"]);\n" + "}\n");
    // delay is in seconds and is multiplied by 1000: 0.5 gives a 500.0 ms timeout before the layer
    // is positioned, shown and faded in.
    RendererUtils.addEventAttributeValue(paramUIComponent, paramFacesContext, "onmouseover", "nonAjaxActions", "if(window[\"tooltipDT" + str2 + "\"]) {\n" + "window.clearTimeout(window[\"tooltipDT" + str2 + "\"]);\n" + "window[\"tooltipDT" + str2 + "\"] = null;\n" + "}\n" + "window[\"tooltipLayer" + str2 + "\"] = " + "slabsMchDOM" + ".getElement(\"" + str2 + "\");\n" + "var props = this.imageMapAreaProperties;\n" + "if (window[\"tooltipLayer" + str2 + "\"] && " + str1 + ")\n" + "{\n" + "window[\"tooltipDT" + str2 + "\"] = window.setTimeout(function() {\n" + "window[\"tooltipLayer" + str2 + "\"] = " + "slabsMchDOM" + ".getElement(\"" + str2 + "\");\n" + "window[\"tooltipOffset" + str2 + "\"] = " + "slabsMchCSS" + ".getParentGlobalPosition(window[\"tooltipLayer" + str2 + "\"], [0,0]);\n" + "window[\"tooltipMove" + str2 + "\"]();\n" + "slabsMchDOM" + ".attachListener(document, \"mousemove\", window[\"tooltipMove" + str2 + "\"]);\n" + "window[\"tooltipLayer" + str2 + "\"].style.display = \"\";\n" + "slabsMchEffects" + ".fade(window[\"tooltipLayer" + str2 + "\"], [function(){},function(){}], 1, window[\"tooltipFadeTime" + str2 + "\"]);\n" + "}," + (getDoubleValue("delay", DEFAULT_DELAY) * 1000.0D) + ");\n" + "}\n");
  }
  
  public String getFamily()
  {
    return "lt.selmera.chart.ajax.Tooltip";
  }
}

/*
 * Configures a Tooltip component: target and entities as text, fadeDuration and delay as numbers,
 * each bound instead when given as an expression and left unset when absent.
 */
package lt.selmera.chart.xml.tags.ajax;

import javax.faces.component.UIComponent;

public class TooltipTag extends BaseTag {
    private String target;
    private String fadeDuration;
    private String delay;
    private String entities;

    public String getComponentType() {
        return "lt.selmera.chart.ajax.Tooltip";
    }

    public void release() {
        // Clears all four fields so a pooled tag instance does not carry values into its next use.
        super.release();
        this.target = null;
        this.fadeDuration = null;
        this.delay = null;
        this.entities = null;
    }

    protected void setProperties(UIComponent component) {
        super.setProperties(component);

        // The target attribute is stored under the plural name targets.
        setStringValue(this.target, "targets", component);
        setStringValue(this.entities, "entities", component);
        // "0.5" stores 0.5; text that is not a number, such as "slow", stores 0.0.
        setDoubleValue(this.fadeDuration, "fadeDuration", component);
        setDoubleValue(this.delay, "delay", component);
    }

    public String getRendererType() {
        return null;
    }

    public String getDelay() {
        return this.delay; }

    public void setDelay(String delay) {
        this.delay = delay; }

    public String getFadeDuration() {
        return this.fadeDuration; }

    public void setFadeDuration(String fadeDuration) {
        this.fadeDuration = fadeDuration; }

    public String getTarget() {
        return this.target; }

    public void setTarget(String target) {
        this.target = target; }

    public String getEntities() {
        return this.entities; }

    public void setEntities(String entities) {
        this.entities = entities;
    }
}

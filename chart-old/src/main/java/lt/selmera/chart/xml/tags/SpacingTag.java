/*
 * Carries series and bar spacing from the page to an lt.selmera.chart.Spacing component. The
 * setters store the raw strings, setProperties copies each non-null one into the component's
 * attribute map, and release clears both.
 */
package lt.selmera.chart.xml.tags;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

/**
 * Tag for lt.selmera.chart.Spacing, with two spacings. Both are raw strings that nothing here
 * parses.
 */
public class SpacingTag extends UIComponentTag {

    /**
     * Both start null, and only a spacing the page actually sets becomes a map entry, so a tag
     * with just barspacing yields one key.
     */
    private String seriesspacing = null;
    private String barspacing = null;
    
    /**
     * @see javax.faces.webapp.UIComponentTag#getComponentType()
     */
    public String getComponentType() {
        return "lt.selmera.chart.Spacing";
    }

    /**
     * @see javax.faces.webapp.UIComponentTag#getRendererType()
     */
    public String getRendererType() {
        return null;
    }
    
    /** 
     * @see javax.faces.webapp.UIComponentTag#setProperties(UIComponent)
     */
    protected void setProperties(UIComponent component) {
        super.setProperties(component);
        // The null checks matter because a JSF attribute map rejects null values with a
        // NullPointerException.
        if (seriesspacing != null) {
            component.getAttributes().put("seriesspacing", seriesspacing);
        }
        if (barspacing != null) {
            component.getAttributes().put("barspacing", barspacing);
        }                
    }
    
    /**
     * @see javax.faces.webapp.UIComponentTag#release()
     */
    public void release() {
        // Both fields are reset after the base release so a reused handler does not repeat the
        // last page's spacing.
        super.release();
        seriesspacing = null;
        barspacing = null;        
    }

    /**
     * Sets barspacing property.
     */
    public void setBarspacing(String barspacing) {
        this.barspacing = barspacing;
    }

    /**
     * Returns barspacing property.
     */
    public String getBarspacing() {
        return barspacing;
    }

    /**
     * Sets seriesspacing property.
     */
    public void setSeriesspacing(String seriesspacing) {
        this.seriesspacing = seriesspacing;
    }

    /**
     * Returns seriesspacing property.
     */
    public String getSeriesspacing() {
        return seriesspacing;
    }
}

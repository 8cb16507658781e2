/*
 * Hands a series definition from the page to an lt.selmera.chart.Series component. The container
 * calls the setters for whichever attributes appear, and setProperties then copies each non-null
 * value into the component's attribute map under the same key. release nulls all six so a reused
 * handler starts empty. No value is converted: type, the axis names and shownullvalues arrive as
 * strings.
 */
package lt.selmera.chart.xml.tags;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

/**
 * Tag for lt.selmera.chart.Series: name, type, up to three axis names and shownullvalues, all as
 * strings.
 */
public class SeriesTag extends UIComponentTag {

	/**
	 * Every field starts null, so an omitted attribute produces no map entry rather than a
	 * default.
	 */
	private String name = null;
	private String type = null;
    
    /**
     * The axis fields hold names as given, and an omitted axis is left out of the map. For
     * example, a series with only xaxis and yaxis set yields no zaxis key.
     */
    private String xaxis = null;
    private String yaxis = null;
    private String zaxis = null;
    
    /**
     * Kept as text; this tag never turns it into a boolean.
     */
    private String shownullvalues = null;

	/**
	 * @see javax.faces.webapp.UIComponentTag#getComponentType()
	 */
	public String getComponentType() {
		return "lt.selmera.chart.Series";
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
		// The guards are needed because the JSF attribute map throws NullPointerException on null
		// values.
		if (name != null) {
			component.getAttributes().put("name", name);
		}
		if (type != null) {
			component.getAttributes().put("type", type);
		}
        
        if (xaxis != null) {              
            component.getAttributes().put("xaxis", this.xaxis);
        }
        
        if (yaxis != null) {
            component.getAttributes().put("yaxis", this.yaxis);
        }
        
        if (zaxis != null) {               
            component.getAttributes().put("zaxis", this.zaxis);
        }      
       
        if (shownullvalues != null) {               
            component.getAttributes().put("shownullvalues", this.shownullvalues);
        }  
	}

	/**
	 * Sets name property.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns name property.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets type property.
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns type property.
	 */
	public String getType() {
		return type;
	}

	/**
	 * @see javax.faces.webapp.UIComponentTag#release()
	 */
	public void release() {
		// Clears all six fields after the base release, including the axis fields and
		// shownullvalues.
		super.release();
		name = null;
		type = null;
        xaxis = null;
        yaxis = null;
        zaxis = null;
        shownullvalues = null;
	}

    /**
     * Returns shownullvalues property.
     */
    public String getShownullvalues() {
        return shownullvalues;
    }

    /**
     * Sets shownullvalues property.
     */
    public void setShownullvalues(String shownullvalues) {
        this.shownullvalues = shownullvalues;
    }

    /**
     * Returns yaxis.
     */
    public String getYaxis() {
        return yaxis;
    }

    /**
     * Sets yaxis.
     */
    public void setYaxis(String yaxis) {
        this.yaxis = yaxis;
    }

    /**
     * Returns xaxis.
     */
    public String getXaxis() {
        return xaxis;
    }

    /**
     * Sets xaxis.
     */
    public void setXaxis(String xaxis) {
        this.xaxis = xaxis;
    }

    /**
     * Returns zaxis.
     */
    public String getZaxis() {
        return zaxis;
    }

    /**
     * Sets zaxis.
     */
    public void setZaxis(String zaxis) {
        this.zaxis = zaxis;
    }
    
}

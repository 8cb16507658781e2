/*
 * JSP tag handler for one data point of a chart. The container calls a setter for each attribute
 * written on the tag. setProperties then copies each non-null field into the attribute map of the
 * component it creates, under the key that DataComponent.getDataObject reads back, and release
 * clears the fields. setProperties also raises a counter shared through LinkComponentBase when
 * that class's mode flag is non-zero.
 */
package lt.selmera.chart.xml.tags;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

import lt.selmera.chart.util.LinkComponentBase;

/**
 * JSF tag for one data point. It covers every value kind a series may need (plain value, x/y/z,
 * event span, open/close/min/max, date, volume, error bars), and each one is optional.
 */
public class DataTag extends UIComponentTag {
    /**
     * Every field starts null, which setProperties treats as not given.
     */
    private String value = null;
    private String x = null;
    private String y = null;
    private String z = null;
    private String file = null;
    private String eventstart = null;
    private String eventend = null;
    private String opendata = null;
    private String closedata = null;
    private String mindata = null;
    private String maxdata = null;
    private String date = null;
    private String volume = null;
    private String poserr = null;
    private String negerr = null;

    /**
     * The same string as DataComponent.COMPONENT_TYPE; the tag asks JSF to create a component of
     * this type.
     */
    public String getComponentType() {
        return "lt.selmera.chart.Data";
    }

    public String getRendererType() {
        // Null matches the null renderer type that DataComponent sets on itself.
        return null;
    }

    protected void setProperties(UIComponent component) {
        // Read before the attributes are copied, so the counter step below acts on the flag as it
        // was on entry.
        int i = LinkComponentBase.modeFlag;
        // The base tag applies its own properties before the data attributes are added.
        super.setProperties(component);
        // Each value is copied only when set; unset ones stay absent from the attribute map.
        if (this.value != null) {
            // The string is stored as written on the tag; nothing here evaluates it as an
            // expression.
            component.getAttributes().put("value", this.value);
        }
        // Each key here must stay spelled as DataComponent.getDataObject reads it; a renamed key
        // is skipped there like an absent one.
        if (this.x != null) {
            component.getAttributes().put("x", this.x);
        }
        if (this.y != null) {
            component.getAttributes().put("y", this.y);
        }
        if (this.z != null) {
            component.getAttributes().put("z", this.z);
        }
        if (this.file != null) {
            component.getAttributes().put("file", this.file);
        }
        if (this.eventstart != null) {
            component.getAttributes().put("eventstart", this.eventstart);
        }
        if (this.eventend != null) {
            component.getAttributes().put("eventend", this.eventend);
        }
        if (this.opendata != null) {
            component.getAttributes().put("opendata", this.opendata);
        }
        if (this.closedata != null) {
            component.getAttributes().put("closedata", this.closedata);
        }
        if (this.mindata != null) {
            component.getAttributes().put("mindata", this.mindata);
        }
        if (this.maxdata != null) {
            component.getAttributes().put("maxdata", this.maxdata);
        }
        if (this.date != null) {
            component.getAttributes().put("date", this.date);
        }
        if (this.volume != null) {
            component.getAttributes().put("volume", this.volume);
        }
        if (this.poserr != null) {
            component.getAttributes().put("poserr", this.poserr);
        }
        if (this.negerr != null) {
            component.getAttributes().put("negerr", this.negerr);
        }
        // bump the shared counter when the mode flag read above is set
        if (i != 0) {
            // The read, increment and write happen while holding the lock on
            // LinkComponentBase.class, so increments by threads that take the same lock are not
            // lost; a counter at 4 ends at 5.
            synchronized (LinkComponentBase.class) {
                int count = LinkComponentBase.modeCounter;
                count++;
                LinkComponentBase.modeCounter = count;
            }
        }
    }

    /**
     * The JSP container calls these setters for the attributes written on the tag. An attribute
     * left off keeps the field's current value, which is null after construction or release.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getX() {
        return this.x;
    }

    public void setY(String y) {
        this.y = y;
    }

    public String getY() {
        return this.y;
    }

    public void setZ(String z) {
        this.z = z;
    }

    public String getZ() {
        return this.z;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFile() {
        return this.file;
    }

    public void setEventstart(String eventstart) {
        this.eventstart = eventstart;
    }

    public String getEventstart() {
        return this.eventstart;
    }

    public void setEventend(String eventend) {
        this.eventend = eventend;
    }

    public String getEventend() {
        return this.eventend;
    }

    public void setOpendata(String opendata) {
        this.opendata = opendata;
    }

    public String getOpendata() {
        return this.opendata;
    }

    public void setClosedata(String closedata) {
        this.closedata = closedata;
    }

    public String getClosedata() {
        return this.closedata;
    }

    public void setMindata(String mindata) {
        this.mindata = mindata;
    }

    public String getMindata() {
        return this.mindata;
    }

    public void setMaxdata(String maxdata) {
        this.maxdata = maxdata;
    }

    public String getMaxdata() {
        return this.maxdata;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return this.date;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getVolume() {
        return this.volume;
    }

    /**
     * Clears all fifteen fields, including poserr and negerr, whose accessors sit below.
     */
    public void release() {
        // super.release() clears the base tag's state first; afterwards every getter here returns
        // null.
        super.release();
        this.value = null;
        this.x = null;
        this.y = null;
        this.z = null;
        this.file = null;
        this.eventstart = null;
        this.eventend = null;
        this.opendata = null;
        this.closedata = null;
        this.mindata = null;
        this.maxdata = null;
        this.date = null;
        this.volume = null;
        this.poserr = null;
        this.negerr = null;
    }

    /**
     * These two accessor pairs sit after release but feed setProperties like the rest.
     */
    public String getNegerr() {
        return this.negerr;
    }

    public void setNegerr(String negerr) {
        this.negerr = negerr;
    }

    public String getPoserr() {
        return this.poserr;
    }

    public void setPoserr(String poserr) {
        this.poserr = poserr;
    }
}

/*
 * Represents one data point whose four Object slots are shared by several named accessors. The x
 * slot serves x, eventstart and date; the y slot serves y, eventend and mindata; the z slot serves
 * z, maxdata and negerr; and the value slot serves value, volume and poserr. Setting one name
 * therefore overwrites the others in the same slot. Most setters store raw strings, while value,
 * volume, min and max are stored as Double, and open and close have their own Double fields.
 */
package lt.selmera.chart.xml.objects;

import lt.selmera.util.ParseUtil;

public class Data {
    private Object xValue = null;
    private Object yValue = null;
    private Object zValue = null;
    private Double opendata = null;
    private Double closedata = null;
    private Object value = null;
    private String file = null;


    public void setX(String x) {
        this.xValue = x;

    }


    /**
     * The declared NullPointerException is never thrown here, since this only returns the field.
     */
    public Object getX() throws NullPointerException {
        return xValue;
    }


    public void setY(String y) {
        this.yValue = y;
    }


    public Object getY() {
        return yValue;
    }


    public void setZ(String z) {
        this.zValue = z;
    }


    public Object getZ() {
        return zValue;
    }


    /**
     * The text is parsed through ParseUtil.parseDouble and boxed. setPosErr stores a String in the
     * same slot, so getValue may return either type.
     */
    public void setValue(String value) {
        this.value = new Double(ParseUtil.parseDouble(value));
    }


    public Object getValue() {
        return value;
    }


    public void setEventstart(String start) {
        this.xValue = start;
    }


    public Object getEventstart() {
        return xValue;
    }


    public void setEventend(String end) {
        this.yValue = end;
    }


    public Object getEventend() {
        return yValue;
    }


    public void setVolume(String volume) {
        this.value = new Double(ParseUtil.parseDouble(volume));
    }


    public Object getVolume() {
        return value;
    }


    /**
     * The Double constructor throws NumberFormatException on non-numeric text. If this was never
     * called, getOpendata throws NullPointerException when it unboxes.
     */
    public void setOpendata(String open) {
        this.opendata = new Double(open);
    }


    public double getOpendata() {
        return opendata.doubleValue();
    }


    public void setClosedata(String close) {
        this.closedata = new Double(close);
    }


    public double getClosedata() {
        return closedata.doubleValue();
    }


    /**
     * Stores a Double in the y slot. getMindata casts that slot to Double, so a String left there
     * by setY or setEventend throws ClassCastException.
     */
    public void setMindata(String min) {
        this.yValue = new Double(min);
    }


    public double getMindata() {
        return ((Double) this.yValue).doubleValue();
    }


    public void setMaxdata(String max) {
        this.zValue = new Double(max);
    }


    public double getMaxdata() {
        return ((Double) this.zValue).doubleValue();
    }


    public void setDate(String date) {
        this.xValue = date;
    }

    public Object getDate() {
        return xValue;
    }


    public void setFile(String file) {
        this.file = file;
    }


    public String getFile() {
        return file;
    }


    /**
     * The error values share the z and value slots and are stored as raw strings, so they replace
     * z, maxdata, value or volume.
     */
    public void setNegErr(String negerror) {
        this.zValue = negerror;
    }

    public void setPosErr(String poserror) {
        this.value = poserror;
    }
}

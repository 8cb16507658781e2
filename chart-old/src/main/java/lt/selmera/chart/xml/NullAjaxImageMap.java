/*
 * Shared do-nothing map: defineLink drops every link, and renderMap returns an empty string.
 */
package lt.selmera.chart.xml;

public class NullAjaxImageMap extends AjaxImageMap {
	public static final NullAjaxImageMap instance = new NullAjaxImageMap();
	public void defineLink(AjaxImageMapLink link) { }
	public String renderMap() { return ""; }
}

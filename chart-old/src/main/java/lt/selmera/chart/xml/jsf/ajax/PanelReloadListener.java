/*
 * When a matching ajax event arrives, registers the reload's targets as panels on the page.
 */
package lt.selmera.chart.xml.jsf.ajax;

import java.io.Serializable;

public class PanelReloadListener extends AjaxListener implements Serializable {
	public void process(UIReload reload, UIViewComponent page, AjaxEvent event) {
		page.addPanels(reload.getTargetsList());
	}
}

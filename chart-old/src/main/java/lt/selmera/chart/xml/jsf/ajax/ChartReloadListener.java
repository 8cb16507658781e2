/*
 * When a matching ajax event arrives, adds the reload's targets to the page's chart list.
 */
package lt.selmera.chart.xml.jsf.ajax;

import java.io.Serializable;

public class ChartReloadListener extends AjaxListener implements Serializable {
	protected void process(UIReload reload, UIViewComponent page,
			AjaxEvent event) {
		page.getChartsList().addAll(reload.getTargetsList());
	}
}

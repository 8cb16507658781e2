package com.rennovio.metasys.ui.component.report;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.ui.wizard.WizardUtil;

/**
 * The detail of a report: its error messages.
 */
public class ReportDetailView
{
    private ReportDetailView()
    {
    }

    /**
     * Shows the message of a key in an error box, followed by the detail (such as the names of
     * the nodes that are offline) when there is one.
     */
    public static void showError(String key, String detail)
    {
        String message = LangStringResources.getString(key);
        if (detail != null && detail.length() > 0)
        {
            message = message + "\n" + detail;
        }
        WizardUtil.displayErrorBox(null, message);
    }
}

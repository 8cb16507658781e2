package com.rennovio.metasys.ui.component.report;

import java.util.List;
import java.util.Vector;

/**
 * The dormant user report: the user accounts of the given devices and servers that have not been
 * used for the site's dormant period, with the days since each last logged in. One report is read
 * at a time.
 */
public class DormantReportView extends ReportView
{
    private static final long serialVersionUID = 1L;

    /** The report type asked of the server. */
    public static final String TYPE = "Dormant_User_Account";

    /** False while a dormant report is being read. */
    public static volatile boolean isReadyForRequest = true;

    private static final String[] COLUMNS = { "report.column.user", "report.column.dormantDays", "report.column.device" };

    public DormantReportView(List nodes)
    {
        super(TYPE, COLUMNS);
        passSelectedNodes(new Vector(nodes), null);
    }

    protected void started()
    {
        isReadyForRequest = false;
    }

    protected void finished()
    {
        isReadyForRequest = true;
        super.finished();
    }

    /** A row the server lists: user name and days since the last login. */
    protected void addRow(List<String> columns, String deviceName)
    {
        addTableRow(new Object[] { column(columns, 0), column(columns, 1), deviceName });
    }
}

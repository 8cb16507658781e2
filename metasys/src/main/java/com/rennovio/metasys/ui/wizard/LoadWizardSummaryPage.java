package com.rennovio.metasys.ui.wizard;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.tree.NavNode;

/**
 * The last page of the load, trunk utility and certificate wizards: what will be done (the text
 * of the kind of load for one or several devices), the devices, when, how often, and whether the
 * devices restart afterwards.
 */
public class LoadWizardSummaryPage extends SummaryPage
{
    private static final long serialVersionUID = 1L;

    /** The kinds of load the summary describes. */
    public enum LoadType
    {
        Upload, Download, Sync, Upgrade, Patch
    }

    private final String devicesLabel = LangStringResources.getString("loadWizard.SummaryDevices");
    private final String typeLabel = LangStringResources.getString("loadWizard.SummaryLoadType");
    private final String whenLabel = LangStringResources.getString("loadWizard.SummaryDate");
    private final String repeatLabel = LangStringResources.getString("loadWizard.SummaryRepeat");
    private boolean resetReqd;
    private String resetReqdText = "";
    private LoadType loadType = LoadType.Upload;
    private long operations;

    public LoadWizardSummaryPage()
    {
        addValue(typeLabel, "", null);
        addValue(devicesLabel, "", null);
        addValue(whenLabel, "", null);
        addValue(repeatLabel, "", null);
    }

    /** Whether the devices restart after the load (the restart text then shows). */
    public void setResetReqd(boolean resetReqd)
    {
        this.resetReqd = resetReqd;
        setDescText(resetReqd ? resetReqdText : "");
    }

    public boolean isResetReqd() { return resetReqd; }

    public void updateResetReqdText(String text)
    {
        resetReqdText = text == null ? "" : text;
        setDescText(resetReqd ? resetReqdText : "");
    }

    /**
     * Shows what the wizard will do.
     *
     * @param labelKey the language key of the text (formatted with the device name, or the count for several)
     * @param timeZone the id of the time zone of the date (null or empty: the client's)
     * @param date when the load starts
     * @param devices the devices loaded
     * @param repeat how often it repeats (0 or less: once)
     * @param type the kind of load
     * @param operations the load's operations (ActionQOperation bits)
     */
    public void setSummaryData(String labelKey, String timeZone, Date date, Vector<NavNode> devices, short repeat, LoadType type,
            long operations)
    {
        this.loadType = type;
        this.operations = operations;
        int n = devices == null ? 0 : devices.size();
        StringBuilder names = new StringBuilder();
        for (int i = 0; devices != null && i < devices.size(); i++)
        {
            if (i > 0)
            {
                names.append(", ");
            }
            names.append(devices.get(i).getDisplayValue());
        }
        if (labelKey != null)
        {
            Object arg = n == 1 ? devices.get(0).getDisplayValue() : Integer.valueOf(n);
            setInfoText(MessageFormat.format(LangStringResources.getString(labelKey).replace("'", "''"), arg));
        }
        setValue(typeLabel, type == null ? "" : type.name());
        setValue(devicesLabel, names.toString());
        DateFormat whenFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        if (timeZone != null && timeZone.length() > 0)
        {
            whenFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        String when = date == null ? "" : whenFormat.format(date);
        if (timeZone != null && timeZone.length() > 0)
        {
            when = when + " (" + TimeZone.getTimeZone(timeZone).getDisplayName() + ")";
        }
        setValue(whenLabel, when);
        setValue(repeatLabel, repeat <= 0 ? LangStringResources.getString("loadWizard.SummaryOnce") : String.valueOf(repeat));
    }

    public LoadType getLoadType() { return loadType; }
    public long getOperations() { return operations; }
}

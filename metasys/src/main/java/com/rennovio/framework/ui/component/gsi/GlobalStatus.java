package com.rennovio.framework.ui.component.gsi;

import javax.swing.Icon;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.image.IconResources;

/**
 * The global status of an item as a summary table shows it: normal, offline (its device cannot be
 * reached), or a fault answered by the server. Each has its icon and tool tip; the tool tip can
 * carry a helper text (why the status was given).
 */
public enum GlobalStatus
{
    NORMAL(0, "gsi.normal"),
    OFFLINE(1, "gsi.offline"),
    SOAP_FAULT(2, "gsi.fault");

    private final int value;
    private final String key;
    private String toolTipHelper;

    private GlobalStatus(int value, String key)
    {
        this.value = value;
        this.key = key;
    }

    /** @return the status of a server's global status value (NORMAL for one not known) */
    public static GlobalStatus getStatus(Integer value)
    {
        for (GlobalStatus s : values())
        {
            if (value != null && s.value == value.intValue())
            {
                return s;
            }
        }
        return NORMAL;
    }

    public int intValue()
    {
        return value;
    }

    public Icon getIcon()
    {
        return IconResources.getIcon(key);
    }

    /** @return the status's text, followed by the helper text when one is set */
    public String getToolTipText()
    {
        String t = LangStringResources.getString("globalstatus." + name().toLowerCase(java.util.Locale.ROOT));
        return toolTipHelper == null ? t : t + " " + toolTipHelper;
    }

    public void setToolTipHelper(String helper)
    {
        toolTipHelper = helper;
    }
}

package stubs.site;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import stubs.site.SiteServer.Item;
import stubs.site.SiteServer.Value;

/**
 * Stand-in for the site's state reports (the client's Query menu): which objects of a device are
 * in a state. Alarm: an event enrollment holds the object in high or low alarm (whatever became of its events);
 * Override: the present value commanded (priority 8 filled); Supervisory_Override: priority 7
 * filled; Out_Of_Service: the Out of service property true; Trouble: a Reliability other than 0
 * (no fault); Disabled: the stand-in's Enabled property false; Offline: the stand-in's Offline
 * property true. The dormant user report lists the accounts not logged in for DORMANT_DAYS (or never).
 */
final class Reports
{
    static final int OUT_OF_SERVICE = 81;
    static final int RELIABILITY = 103;
    /** The stand-in's Enabled property of an object. */
    static final int ENABLED = 673;
    /** The stand-in's Offline property of an object. */
    static final int OFFLINE = 913;

    /** The dormant user report's type. */
    static final String DORMANT = "Dormant_User_Account";
    /** The stand-in's account policy: days without a login after which an account is dormant. */
    static final int DORMANT_DAYS = 30;
    static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private Reports()
    {
    }

    /**
     * @param lastLogins the time of each user's last login (users never logged in have none)
     * @return a row for each dormant account: the user and the days since the last login, or
     *         "never"
     */
    static List<String[]> dormant(Collection<String> users, Map<String, Long> lastLogins, long now)
    {
        List<String[]> rows = new ArrayList<String[]>();
        for (String user : users)
        {
            Long last = lastLogins.get(user);
            if (last == null)
            {
                rows.add(new String[] { user, "never" });
            }
            else if (now - last.longValue() >= DORMANT_DAYS * DAY_MILLIS)
            {
                rows.add(new String[] { user, String.valueOf((now - last.longValue()) / DAY_MILLIS) });
            }
        }
        return rows;
    }

    /** Puts the dormant accounts in a report, one row each: the user, then the days. */
    static void writeDormant(org.w3c.dom.Element report, List<String[]> rows)
    {
        report.setAttribute("stopKey", "-1");
        for (String[] r : rows)
        {
            org.w3c.dom.Element row = report.getOwnerDocument().createElement("rows");
            for (String c : r)
            {
                org.w3c.dom.Element column = report.getOwnerDocument().createElement("column");
                column.setTextContent(c);
                row.appendChild(column);
            }
            report.appendChild(row);
        }
    }

    /** @return whether the type names a state report (the Load report lists every object) */
    static boolean isStateReport(String type)
    {
        return type != null && !type.isEmpty() && !"Load".equals(type) && !DORMANT.equals(type);
    }

    /** Keeps in the list only the objects in the report's state. */
    static void filter(List<Item> objects, String type, Collection<String> alarmed)
    {
        objects.removeIf(i -> !inState(i, type, alarmed));
    }

    static boolean inState(Item i, String type, Collection<String> alarmed)
    {
        Value pv = i.properties.get(SiteServer.PRESENT_VALUE);
        switch (type)
        {
            case "Alarm":
                return alarmed.contains(i.reference);
            case "Override":
                return pv != null && pv.slots[8] != null;
            case "Supervisory_Override":
                return pv != null && pv.slots[7] != null;
            case "Out_Of_Service":
                return isTrue(i, OUT_OF_SERVICE);
            case "Trouble":
                Value r = i.properties.get(RELIABILITY);
                return r != null && !"0".equals(r.text);
            case "Disabled":
                Value en = i.properties.get(ENABLED);
                return en != null && !isTrue(i, ENABLED);
            case "Offline":
                return isTrue(i, OFFLINE);
            default:
                return false;
        }
    }

    private static boolean isTrue(Item i, int property)
    {
        Value v = i.properties.get(property);
        return v != null && ("true".equalsIgnoreCase(v.text) || "1".equals(v.text));
    }
}

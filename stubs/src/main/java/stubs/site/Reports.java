package stubs.site;

import java.util.Collection;
import java.util.List;

import stubs.site.SiteServer.Event;
import stubs.site.SiteServer.Item;
import stubs.site.SiteServer.Value;

/**
 * Stand-in for the site's state reports (the client's Query menu): which objects of a device are
 * in a state. Alarm: an event of the object that is not discarded; Override: the present value
 * commanded (priority 8 filled); Supervisory_Override: priority 7 filled; Out_Of_Service: the
 * Out of service property true; Trouble: a Reliability other than 0 (no fault); Disabled: the
 * stand-in's Enabled property false; Offline: the stand-in's Offline property true.
 */
final class Reports
{
    static final int OUT_OF_SERVICE = 81;
    static final int RELIABILITY = 103;
    /** The stand-in's Enabled property of an object. */
    static final int ENABLED = 673;
    /** The stand-in's Offline property of an object. */
    static final int OFFLINE = 913;

    private Reports()
    {
    }

    /** @return whether the type names a state report (the Load report lists every object) */
    static boolean isStateReport(String type)
    {
        return type != null && !type.isEmpty() && !"Load".equals(type);
    }

    /** Keeps in the list only the objects in the report's state. */
    static void filter(List<Item> objects, String type, Collection<Event> events)
    {
        objects.removeIf(i -> !inState(i, type, events));
    }

    static boolean inState(Item i, String type, Collection<Event> events)
    {
        Value pv = i.properties.get(SiteServer.PRESENT_VALUE);
        switch (type)
        {
            case "Alarm":
                for (Event e : events)
                {
                    if (e.itemReference.equals(i.reference) && !"discarded".equals(e.state))
                    {
                        return true;
                    }
                }
                return false;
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

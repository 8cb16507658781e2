package stubs.site;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import stubs.site.SiteServer.Item;

/**
 * Stand-in for an integration's engineering view (part of the site server stand-in): the field bus
 * as the integration sees it online - its devices (engineering parameter 1 = their bus address,
 * 1..n), and a device's points (parameter 2 = their index, parameter 3 = their name).
 */
final class EngineeringViews
{
    /** The error of a reference that is no integration. */
    static final int NOT_AN_INTEGRATION = 10;

    private EngineeringViews()
    {
    }

    /**
     * @param device 0 for the integration's devices, else the bus address of the device whose points
     *               are read
     * @return the engNavView element: the node read with its children, or an error
     */
    static Element view(Document d, Item integration, long device)
    {
        Element view = d.createElement("engNavView");
        if (!"integration".equals(integration.type))
        {
            Element err = d.createElement("error");
            err.setAttribute("code", String.valueOf(NOT_AN_INTEGRATION));
            err.setTextContent("Not an integration");
            view.appendChild(err);
            return view;
        }
        List<Item> devices = new ArrayList<Item>();
        for (Item c : integration.children)
        {
            if ("device".equals(c.type))
            {
                devices.add(c);
            }
        }
        if (device < 0 || device > devices.size())
        {
            Element err = d.createElement("error");
            err.setAttribute("code", String.valueOf(NOT_AN_INTEGRATION));
            err.setTextContent("No device at address " + device);
            view.appendChild(err);
            return view;
        }
        Item at = device == 0 ? integration : devices.get((int) device - 1);
        Element n = node(d, at, device, 0, "");
        view.appendChild(n);
        List<Item> below = device == 0 ? devices : at.children;
        for (int k = 0; k < below.size(); k++)
        {
            Item i = below.get(k);
            n.appendChild(device == 0 ? node(d, i, k + 1, 0, "") : node(d, i, device, k + 1, i.itemName));
        }
        return view;
    }

    private static Element node(Document d, Item i, long p1, long p2, String p3)
    {
        Element n = d.createElement("node");
        n.setAttribute("label", i.itemName);
        n.setAttribute("classId", String.valueOf(i.classId));
        n.setAttribute("type", i.type);
        n.setAttribute("engParam1", String.valueOf(p1));
        n.setAttribute("engParam2", String.valueOf(p2));
        n.setAttribute("engParam3", p3);
        return n;
    }
}

package com.rennovio.metasys.ui.wizard;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

import com.rennovio.domain.getnavview.Node;
import com.rennovio.domain.getview.Group;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.getview.SubGroup;
import com.rennovio.domain.getview.ViewData;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.NavFrame;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.View;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.ViewConstants;

/**
 * Helpers of the wizards: message boxes, references (a reference is "site:device/path.item"),
 * navigation nodes read from the server, and the dictionary's enumeration texts.
 */
public final class WizardUtil
{
    private static final Logger logger = Logger.getLogger(WizardUtil.class);

    /** Class ids of the extensions of points (trend, alarm, totalization...). */
    private static final Set<Integer> EXTENSION_CLASS_IDS = new HashSet<Integer>(Arrays.asList(155, 156, 172, 274, 275, 276));

    private WizardUtil()
    {
    }

    public static void displayErrorBox(Component parent, String message)
    {
        JOptionPane.showMessageDialog(parent, message, LangStringResources.getString("Wizard.ErrorTitle"), JOptionPane.ERROR_MESSAGE);
    }

    public static void displayMessageBox(Component parent, String message)
    {
        JOptionPane.showMessageDialog(parent, message, LangStringResources.getString("Wizard.MessageTitle"),
                JOptionPane.INFORMATION_MESSAGE);
    }

    /** Shows an error with its title, message and the details below it (a null icon: the error icon). */
    public static void displayErrorBox(Component parent, String title, String message, String details, Icon icon)
    {
        JOptionPane.showMessageDialog(parent, details == null || details.isEmpty() ? message : message + "\n\n" + details, title,
                JOptionPane.ERROR_MESSAGE, icon);
    }

    /** Shows a message with its title and the details below it (a null icon: the information icon). */
    public static void displayMessageBox(Component parent, String title, String message, String details, Icon icon)
    {
        JOptionPane.showMessageDialog(parent, details == null || details.isEmpty() ? message : message + "\n\n" + details, title,
                JOptionPane.INFORMATION_MESSAGE, icon);
    }

    /** @return 0 for yes, 1 for no */
    public static int displayQuestionBox(Component parent, String message, String title)
    {
        return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    }

    /** @return the index of the option chosen, or -1 */
    public static int displayQuestionBox(Component parent, String message, String title, Object[] options)
    {
        return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, options, options == null || options.length == 0 ? null : options[0]);
    }

    /** @return the text of an enumeration member, or its number when the dictionary has none */
    public static String getEnumString(int set, int member)
    {
        String s = DictionaryUtil.getEnumItem(set, member);
        return s != null ? s : Integer.toString(member);
    }

    /** @return the site part of a reference ("site" of "site:device/x"), or the reference */
    public static String getHostSiteIdentifier(String reference)
    {
        if (reference == null)
        {
            return null;
        }
        int i = reference.indexOf(':');
        return i < 0 ? reference : reference.substring(0, i);
    }

    /** @return the reference of a site: "site:site" */
    public static String buildSiteFullRef(String siteIdentifier)
    {
        return siteIdentifier + ":" + siteIdentifier;
    }

    /** @return the reference of a device on a site: "site:device" */
    public static String buildDeviceFullRef(String deviceIdentifier, String siteIdentifier)
    {
        String device = deviceIdentifier.indexOf(':') >= 0 ? getHostNameOfDevice(deviceIdentifier) : deviceIdentifier;
        return siteIdentifier + ":" + device;
    }

    /** @return the device part of a reference ("device" of "site:device/x") */
    public static String getHostNameOfDevice(String reference)
    {
        String s = reference;
        int i = s.indexOf(':');
        if (i >= 0)
        {
            s = s.substring(i + 1);
        }
        int j = s.indexOf('/');
        return j < 0 ? s : s.substring(0, j);
    }

    /** @return the reference of the device that holds the item: "site:device" */
    public static String getHostDeviceFullRef(String reference)
    {
        if (reference == null)
        {
            return null;
        }
        int j = reference.indexOf('/');
        return j < 0 ? reference : reference.substring(0, j);
    }

    /** @return the reference of a new item named name under the parent */
    public static String constructNewReference(DefaultNavNodeModel parent, String name)
    {
        String p = parent.getReference();
        if (p.indexOf('/') < 0)
        {
            return p + "/" + name;
        }
        return p + "." + name;
    }

    public static boolean isExtension(Integer classId)
    {
        return classId != null && EXTENSION_CLASS_IDS.contains(classId);
    }

    /** @return the node of the item an extension belongs to (its reference up to the last '.') */
    public static NavNode buildNonExtensionNode(String reference, String name, Integer classId)
    {
        String ref = reference;
        if (isExtension(classId))
        {
            int i = reference.lastIndexOf('.');
            int slash = reference.lastIndexOf('/');
            if (i > slash)
            {
                ref = reference.substring(0, i);
            }
        }
        DefaultNavNodeModel node = new DefaultNavNodeModel(ref, ref.equals(reference) ? name : ref.substring(Math.max(ref.lastIndexOf('.'), ref.lastIndexOf('/')) + 1));
        node.setClassId(ref.equals(reference) ? classId : null);
        return node;
    }

    /** @return the item's node from the server's navigation view, or null */
    public static Node getNavView(String reference)
    {
        try
        {
            return ItemMonitoringAndCommandingWS.getNavView(reference, "Hardware", ViewConstants.VIEW_HARDWARE_NAVIGATION_TREE, 0,
                    false, -1, null);
        }
        catch (CommandExecutionException e)
        {
            logger.error("Unable to read the node of " + reference, e);
            return null;
        }
    }

    /** @return the children of the item, from the server */
    public static Collection<Node> getNodeList(String reference)
    {
        try
        {
            Node n = ItemMonitoringAndCommandingWS.getNavView(reference, "Hardware", ViewConstants.VIEW_HARDWARE_NAVIGATION_TREE, 1,
                    false, -1, null);
            return n == null || n.getNode() == null ? new ArrayList<Node>() : new ArrayList<Node>(n.getNode());
        }
        catch (CommandExecutionException e)
        {
            logger.error("Unable to read the children of " + reference, e);
            return new ArrayList<Node>();
        }
    }

    /** @return the children of the item, from the server, each with its own children down to depth levels below the item */
    public static Collection<Node> getNodeList(String reference, int depth)
    {
        try
        {
            Node n = ItemMonitoringAndCommandingWS.getNavView(reference, "Hardware", ViewConstants.VIEW_HARDWARE_NAVIGATION_TREE,
                    Math.max(1, depth), false, -1, null);
            return n == null || n.getNode() == null ? new ArrayList<Node>() : new ArrayList<Node>(n.getNode());
        }
        catch (CommandExecutionException e)
        {
            logger.error("Unable to read the children of " + reference, e);
            return new ArrayList<Node>();
        }
    }

    /** @return the node with the reference in the tree under node, or null */
    public static Node findNode(Node node, String reference)
    {
        if (node == null || reference == null)
        {
            return null;
        }
        if (reference.equals(node.getReference()))
        {
            return node;
        }
        if (node.getNode() != null)
        {
            for (Node c : node.getNode())
            {
                Node f = findNode(c, reference);
                if (f != null)
                {
                    return f;
                }
            }
        }
        return null;
    }

    /** @return true when an archive of this version can be opened by this client */
    public static boolean matchBuildVersion(Float archiveVersion)
    {
        if (archiveVersion == null || MetasysProperties.buildVersion == null)
        {
            return archiveVersion == null;
        }
        String[] parts = MetasysProperties.buildVersion.split("\\.");
        try
        {
            float own = Float.parseFloat(parts.length > 1 ? parts[0] + "." + parts[1] : parts[0]);
            return Math.abs(own - archiveVersion.floatValue()) < 0.0001f;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * @return a list of the item's attributes (from its focus view; each with its id, label and
     *         value type), the one with the id selected
     */
    public static JComboBox populateAttrList(String reference, Integer classId, String classVersion, Integer selectedId,
            String filter)
    {
        JComboBox<com.rennovio.domain.getpropertylist.Property> box = new JComboBox<com.rennovio.domain.getpropertylist.Property>();
        try
        {
            ViewData vd = ItemMonitoringAndCommandingWS.getView(reference, 23, false);
            if (vd != null && vd.getObject() != null && vd.getObject().getView() != null)
            {
                for (com.rennovio.domain.getview.View v : vd.getObject().getView())
                {
                    for (Group g : v.getGroup())
                    {
                        for (SubGroup s : g.getSubGroup())
                        {
                            for (Property p : s.getProperty())
                            {
                                com.rennovio.domain.getpropertylist.Property item = new com.rennovio.domain.getpropertylist.Property();
                                item.setId(p.getId());
                                item.setName(p.getLabel() != null ? p.getLabel() : DictionaryUtil.getPropertyName(p.getId()));
                                item.setType(p.getData() == null ? "" : String.valueOf(DomainObjectUtilities.getType(p.getData())));
                                box.addItem(item);
                                if (selectedId != null && selectedId.equals(p.getId()))
                                {
                                    box.setSelectedItem(item);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            logger.error("Unable to read the attributes of " + reference, e);
        }
        return box;
    }

    /** @return the hardware tree of the navigation frame, or null */
    public static NavTreeView getHardwareTree(NavFrame navFrame)
    {
        return navFrame == null ? null : navFrame.getViewOfType("Hardware");
    }

    /** @return the node selected in the navigation frame's current tree, or null */
    public static DefaultNavNodeModel getFrameworkTreeSelection(NavFrame navFrame)
    {
        View v = navFrame == null ? null : navFrame.getSelectedView();
        if (v instanceof NavTreeView && ((NavTreeView) v).getSelectedNode() instanceof DefaultNavNodeModel)
        {
            return (DefaultNavNodeModel) ((NavTreeView) v).getSelectedNode();
        }
        return null;
    }

    /** Reads the children of the node with the reference again (after items were added under it). */
    public static void reloadChildNodes(NavFrame navFrame, String reference)
    {
        NavTreeView tree = getHardwareTree(navFrame);
        NavNode node = tree == null ? null : tree.findCachedNode(reference);
        if (node == null)
        {
            return;
        }
        tree.reloadChildren(node);
    }

    /** @return the references of the nodes */
    public static List<String> getReferences(Collection<? extends NavNode> nodes)
    {
        List<String> l = new ArrayList<String>();
        for (NavNode n : nodes)
        {
            l.add(n.getReference());
        }
        return l;
    }
}

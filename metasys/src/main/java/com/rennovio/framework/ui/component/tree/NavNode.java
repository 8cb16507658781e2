package com.rennovio.framework.ui.component.tree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of a navigation tree: one item of the site (reference, name, class) and its children.
 */
public abstract class NavNode extends DefaultMutableTreeNode
{
    public static final Integer NORMAL_STATUS = Integer.valueOf(0);
    public static final Integer CHANGED_STATUS = Integer.valueOf(1);
    public static final Integer OFFLINE_STATUS = Integer.valueOf(2);

    protected String reference;
    protected String name;
    protected String label;
    protected Integer classId;
    protected String classVersion;
    protected String type;
    protected String viewType;
    protected Integer defaultView;
    protected boolean parent;
    protected boolean validParent = true;
    protected Integer status = NORMAL_STATUS;
    /** Set when the node was marked a device (else its type says: "device" or "server"). */
    protected Boolean device;

    public String getReference()
    {
        return reference;
    }

    public String getName()
    {
        return name;
    }

    /** @return the text the tree shows: the label, else the name, else the reference */
    public String getLabel()
    {
        return label != null ? label : (name != null ? name : reference);
    }

    public String getDisplayValue()
    {
        return getLabel();
    }

    public Integer getClassId()
    {
        return classId;
    }

    public String getClassVersion()
    {
        return classVersion;
    }

    /** @return the node's type as the server names it ("site", "device", "server", "object"...) */
    public String getType()
    {
        return type;
    }

    public String getViewType()
    {
        return viewType;
    }

    public Integer getDefaultView()
    {
        return defaultView;
    }

    public boolean isParent()
    {
        return parent;
    }

    public boolean getValidParent()
    {
        return validParent;
    }

    public Integer getStatus()
    {
        return status;
    }

    public boolean isOffline()
    {
        return OFFLINE_STATUS.equals(status);
    }

    /** @return true when the node is a device (a field device, supervisory device or server) */
    public boolean getDevice()
    {
        if (device != null)
        {
            return device.booleanValue();
        }
        return "device".equals(type) || "server".equals(type);
    }

    /** @return true for the site's own device: a device whose reference names no device part below the site */
    public boolean isSiteDevice()
    {
        return getDevice() && reference != null && reference.indexOf('/') < 0;
    }

    protected boolean childrenLoaded;

    /** A node is a leaf once its children were asked for and it has none. */
    public boolean isLeaf()
    {
        return childrenLoaded && getChildCount() == 0;
    }

    public boolean isChildrenLoaded()
    {
        return childrenLoaded || getChildCount() > 0;
    }

    public void setChildrenLoaded(boolean loaded)
    {
        childrenLoaded = loaded;
    }

    /** The children as the callers enumerate them (Enumeration of NavNode). */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public java.util.Enumeration children()
    {
        return super.children();
    }

    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof NavNode) || reference == null)
        {
            return false;
        }
        return reference.equals(((NavNode) o).reference);
    }

    public int hashCode()
    {
        return reference == null ? 0 : reference.hashCode();
    }

    /**
     * @return the reference (else the label): callers read a node's text as its reference
     *         (LocateInTreeCmd walks the tree by it, the load wizard sends it); trees show getLabel()
     */
    public String toString()
    {
        String l = reference != null ? reference : getLabel();
        return l == null ? "" : l;
    }
}

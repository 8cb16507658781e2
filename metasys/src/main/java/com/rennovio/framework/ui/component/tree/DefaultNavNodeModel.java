/*
 * Fills the navigation node's protected fields from setters or from another node, and adds an
 * object reference and an item name that fall back to the reference and name while unset. Copies
 * go through the reference-and-base constructor, which takes the base's data fields but none of
 * its children.
 */
package com.rennovio.framework.ui.component.tree;

/**
 * The navigation node the client builds from the server's navigation view. It is its own user object,
 * so trees that keep DefaultMutableTreeNodes find the model through getUserObject().
 */
public class DefaultNavNodeModel extends NavNode
{
    private String objRef;
    private String itemName;

    public DefaultNavNodeModel()
    {
        super();
        setUserObject(this);
    }

    /** A node of a reference alone: its class is not known (0) until it is read. */
    public DefaultNavNodeModel(String reference)
    {
        this();
        this.reference = reference;
        // This sets any class id to 0; the base-copying constructor then replaces it with the
        // base's value.
        this.classId = 0;
    }

    public DefaultNavNodeModel(String reference, String name)
    {
        this(reference);
        this.name = name;
    }

    /** A copy of the node's data (not its children). */
    public DefaultNavNodeModel(NavNode base)
    {
        // With a null base the reference is null and every field keeps its default; only another
        // DefaultNavNodeModel has an object reference and item name to copy.
        this(base == null ? null : base.getReference(), base);
        if (base instanceof DefaultNavNodeModel)
        {
            objRef = ((DefaultNavNodeModel) base).objRef;
            itemName = ((DefaultNavNodeModel) base).itemName;
        }
    }

    public DefaultNavNodeModel(String reference, NavNode base)
    {
        this(reference);
        if (base != null)
        {
            name = base.getName();
            label = base.label;
            classId = base.getClassId();
            classVersion = base.getClassVersion();
            type = base.getType();
            viewType = base.getViewType();
            defaultView = base.getDefaultView();
            parent = base.isParent();
            validParent = base.getValidParent();
            status = base.getStatus();
            device = base.device;
        }
    }

    public void setReference(String reference)
    {
        this.reference = reference;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setClassId(Integer classId)
    {
        this.classId = classId;
    }

    public void setClassId(String classId)
    {
        // The text is trimmed before parsing, so " 12 " gives 12; text that is not an integer
        // makes Integer.valueOf throw NumberFormatException.
        this.classId = classId == null ? null : Integer.valueOf(classId.trim());
    }

    public void setClassVersion(String classVersion)
    {
        this.classVersion = classVersion;
    }

    public void setClassVersion(float classVersion)
    {
        // Stored as text, so 2 gives "2.0".
        this.classVersion = String.valueOf(classVersion);
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setViewType(String viewType)
    {
        this.viewType = viewType;
    }

    public void setDefaultView(Integer defaultView)
    {
        this.defaultView = defaultView;
    }

    public void setIsParent(boolean parent)
    {
        this.parent = parent;
    }

    public void setValidParent(boolean validParent)
    {
        this.validParent = validParent;
    }

    public void setStatus(Integer status)
    {
        this.status = status;
    }

    public void setDevice(boolean device)
    {
        // Once set, this overrides the type-based answer of getDevice().
        this.device = Boolean.valueOf(device);
    }

    /** @return the object reference the node was made from (config-mode objects) */
    public String getObjRef()
    {
        // Falls back to the reference while no object reference has been set.
        return objRef != null ? objRef : reference;
    }

    public void setObjRef(String objRef)
    {
        this.objRef = objRef;
    }

    public String getItemName()
    {
        return itemName != null ? itemName : getName();
    }

    public void setItemName(String itemName)
    {
        this.itemName = itemName;
    }

    public boolean isEmpty()
    {
        // An empty reference counts as empty, just like a null one.
        return reference == null || reference.length() == 0;
    }

    public Object clone()
    {
        // The copy has the same reference, so it equals the original under NavNode's
        // reference-based equals; the children and the loaded flag are not copied.
        DefaultNavNodeModel copy = new DefaultNavNodeModel(reference, this);
        copy.objRef = objRef;
        copy.itemName = itemName;
        return copy;
    }
}

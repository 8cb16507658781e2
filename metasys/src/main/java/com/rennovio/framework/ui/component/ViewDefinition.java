package com.rennovio.framework.ui.component;

/**
 * What a view shows: the item (reference, name, class), the view's id and type as the server's view
 * list gives them, and the key the view factory maps it by.
 */
public class ViewDefinition
{
    private String reference;
    private String itemName;
    private int classId;
    private int id;
    private int categoryId;
    private String type;
    private String mappingKey;
    private String title;

    public ViewDefinition()
    {
    }

    public ViewDefinition(String reference, int classId, int id, String type)
    {
        this.reference = reference;
        this.classId = classId;
        this.id = id;
        this.type = type;
    }

    public String getReference() { return reference; }
    public void setReference(String reference) { this.reference = reference; }
    public String getItemName() { return itemName; }
    public void setItemName(String itemName) { this.itemName = itemName; }
    public int getClassId() { return classId; }
    public void setClassId(int classId) { this.classId = classId; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    /**
     * @return the key the view factory maps the view by: "view id.class id" (the view tables' form,
     *         e.g. "33.359") unless one was set
     */
    public String getMappingKey()
    {
        return mappingKey != null ? mappingKey : id + "." + classId;
    }

    public void setMappingKey(String mappingKey) { this.mappingKey = mappingKey; }

    public String toString()
    {
        return "ViewDefinition[" + reference + ", view " + id + ", class " + classId + "]";
    }
}

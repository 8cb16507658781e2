package com.rennovio.metasys.ui.component.customobjectcategory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import com.rennovio.framework.enumDic.CustomEnumDictionary;
import com.rennovio.framework.enumDic.EnumDictionary;
import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.framework.i18n.LangStringResources;

/**
 * The object categories of a site: each standard category (dictionary 33) with the name the site
 * gives it (its custom enumeration set 33). In edit mode the custom names are changed; a name that
 * another category already shows is refused.
 */
public class CustomObjectCategoryTableModel extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;

    public static final int ID_COLUMN = 0;
    public static final int STANDARD_COLUMN = 1;
    public static final int CUSTOM_COLUMN = 2;

    private final List<Integer> ids = new ArrayList<Integer>();
    private final Map<Integer, String> standard = new LinkedHashMap<Integer, String>();
    private final Map<Integer, String> custom = new LinkedHashMap<Integer, String>();
    private FullyQualifiedReference siteReference;
    private String setName;
    private boolean editMode;
    private boolean modified;

    /**
     * @param standardCategories the standard category names (may be null)
     * @param customCategories the site's names (may be null)
     */
    public void setViewData(EnumDictionary standardCategories, CustomEnumDictionary customCategories)
    {
        ids.clear();
        standard.clear();
        custom.clear();
        if (standardCategories != null)
        {
            standard.putAll(standardCategories.getItems());
        }
        if (customCategories != null)
        {
            custom.putAll(customCategories.getItems());
            siteReference = customCategories.getSiteReference();
            setName = customCategories.getName();
        }
        ids.addAll(standard.keySet());
        for (Integer id : custom.keySet())
        {
            if (!ids.contains(id))
            {
                ids.add(id);
            }
        }
        modified = false;
        fireTableDataChanged();
    }

    public FullyQualifiedReference getSiteReference() { return siteReference; }
    public String getSetName() { return setName; }
    public boolean isModified() { return modified; }

    /** @return the site's names by category id (empty names left out) */
    public Map<Integer, String> getCustomNames()
    {
        Map<Integer, String> m = new LinkedHashMap<Integer, String>();
        for (Integer id : ids)
        {
            String n = custom.get(id);
            if (n != null && !n.isEmpty())
            {
                m.put(id, n);
            }
        }
        return m;
    }

    public void setEditMode(boolean editMode)
    {
        this.editMode = editMode;
    }

    public int getRowCount() { return ids.size(); }
    public int getColumnCount() { return 3; }

    public String getColumnName(int column)
    {
        return LangStringResources.getString(column == ID_COLUMN ? "customObjectCategory.id"
                : column == STANDARD_COLUMN ? "customObjectCategory.standard" : "customObjectCategory.custom");
    }

    public Object getValueAt(int row, int column)
    {
        Integer id = ids.get(row);
        if (column == ID_COLUMN)
        {
            return id;
        }
        String s = column == STANDARD_COLUMN ? standard.get(id) : custom.get(id);
        return s == null ? "" : s;
    }

    public boolean isCellEditable(int row, int column)
    {
        return editMode && column == CUSTOM_COLUMN;
    }

    public void setValueAt(Object value, int row, int column)
    {
        if (column == CUSTOM_COLUMN)
        {
            setCustomName(row, value == null ? "" : value.toString());
        }
    }

    /**
     * @return false when the name is refused: another category shows it already
     */
    public boolean setCustomName(int row, String name)
    {
        String n = name.trim();
        Integer id = ids.get(row);
        if (!n.isEmpty() && shownByAnother(id, n))
        {
            return false;
        }
        if (!n.equals(custom.get(id) == null ? "" : custom.get(id)))
        {
            custom.put(id, n);
            modified = true;
            fireTableCellUpdated(row, CUSTOM_COLUMN);
        }
        return true;
    }

    /** @return the name a category shows: its site's name, else its standard name */
    private String shown(Integer id)
    {
        String c = custom.get(id);
        return c != null && !c.isEmpty() ? c : standard.get(id);
    }

    private boolean shownByAnother(Integer id, String name)
    {
        for (Integer other : ids)
        {
            if (!other.equals(id) && name.equalsIgnoreCase(shown(other)))
            {
                return true;
            }
        }
        return false;
    }
}

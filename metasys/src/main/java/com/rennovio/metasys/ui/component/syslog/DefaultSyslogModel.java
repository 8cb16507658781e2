package com.rennovio.metasys.ui.component.syslog;

import java.util.ArrayList;
import java.util.List;

import com.rennovio.domain.getview.Group;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.getview.SubGroup;
import com.rennovio.domain.getview.View;
import com.rennovio.domain.type.DataTypeFactory;

/**
 * The data of a device's syslog view as the server gave it: the item, its class, and the view's
 * properties (the syslog settings) in their groups' order.
 */
public class DefaultSyslogModel
{
    private Integer classId;
    private Float classVersion;
    private String reference;
    private boolean editMode;
    private View viewData;

    public void setVals(Integer classId, Float classVersion)
    {
        this.classId = classId;
        this.classVersion = classVersion;
    }

    public Integer getClassId() { return classId; }
    public Float getClassVersion() { return classVersion; }
    public void setReference(String reference) { this.reference = reference; }
    public String getReference() { return reference; }
    public void setEditMode(boolean editMode) { this.editMode = editMode; }
    public boolean isEditMode() { return editMode; }
    public void setViewData(View viewData) { this.viewData = viewData; }
    public View getViewData() { return viewData; }

    /** @return the view's properties, group by group */
    public List<Property> getProperties()
    {
        List<Property> l = new ArrayList<Property>();
        if (viewData != null)
        {
            for (Group g : viewData.getGroup())
            {
                for (SubGroup s : g.getSubGroup())
                {
                    l.addAll(s.getProperty());
                }
            }
        }
        return l;
    }

    /** @return the shown text of a property's value */
    public static String text(Property p)
    {
        return p.getData() == null ? "" : DataTypeFactory.getDataType(p.getData()).getFormatedData();
    }
}

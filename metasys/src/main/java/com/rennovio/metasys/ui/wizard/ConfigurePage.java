package com.rennovio.metasys.ui.wizard;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.getview.Group;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.getview.SubGroup;
import com.rennovio.domain.getview.View;
import com.rennovio.domain.getview.ViewData;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.ui.IDisposable;
import com.rennovio.framework.ui.component.GenericObjectView;
import com.rennovio.framework.ui.component.gov.GOVModel;
import com.rennovio.metasys.ui.component.GetConfigViewDirectable;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.gov.MetasysGOVModel;

/**
 * The page of a new object's attributes: the configuration view the server gives for the class,
 * edited in place; its values go into the object the wizard creates.
 */
public class ConfigurePage extends JPanel implements ChildListener, IDisposable
{
    public static final int NAME_ATTRIBUTE = 2390;
    public static final int REFERENCE_ATTRIBUTE = 32527;

    private ChildListener owner;
    private final TextPanel text;
    private GenericObjectView gov;
    private View view;
    private String reference;
    private String defaultName;

    public ConfigurePage(int lastStep, ChildListener owner)
    {
        super(new BorderLayout());
        this.owner = owner;
        text = new TextPanel(this);
        text.setDescription(LangStringResources.getString("Wizard.ConfigureDescription"));
        add(text, BorderLayout.NORTH);
    }

    /**
     * Reads the configuration view of the class for a new object at the reference.
     *
     * @return false when the server gave none
     */
    public boolean populateConfigViews(String newItemReference, String name, int classId, String classVersion)
    {
        reference = newItemReference;
        defaultName = name;
        GetConfigViewDirectable d = MetasysComponentFactory.instance().createGetConfigViewDirectable();
        d.setReference(newItemReference);
        d.setClassId(Integer.valueOf(classId));
        d.setClassVersion(classVersion);
        d.execute();
        ViewData vd = d.getReturnValue();
        if (vd == null || vd.getObject() == null || vd.getObject().getView() == null || vd.getObject().getView().isEmpty())
        {
            text.setErrorText(LangStringResources.getString("Wizard.GetConfigViewsFailed"));
            return false;
        }
        view = vd.getObject().getView().get(0);
        MetasysGOVModel model = new MetasysGOVModel();
        model.setConfiguring(true);
        model.setEditMode(true);
        model.setReference(newItemReference);
        model.setViewData(view);
        if (gov != null)
        {
            remove(gov);
        }
        gov = new GenericObjectView(newItemReference, 0, false, 0);
        gov.setConfigMode(true);
        gov.setModel(model);
        gov.setEditMode(true);
        add(gov, BorderLayout.CENTER);
        text.setErrorText("");
        revalidate();
        return true;
    }

    private List<Property> properties()
    {
        List<Property> l = new ArrayList<Property>();
        if (view != null && view.getGroup() != null)
        {
            for (Group g : view.getGroup())
            {
                if (g.getSubGroup() != null)
                {
                    for (SubGroup s : g.getSubGroup())
                    {
                        if (s.getProperty() != null)
                        {
                            l.addAll(s.getProperty());
                        }
                    }
                }
            }
        }
        return l;
    }

    private Property find(int id)
    {
        for (Property p : properties())
        {
            if (p.getId() != null && p.getId().intValue() == id)
            {
                return p;
            }
        }
        return null;
    }

    /** Sets an attribute's value in the view (and shows it). */
    public void setAttributeValue(int attributeId, Data value)
    {
        Property p = find(attributeId);
        if (p != null)
        {
            p.setData(value);
            if (gov != null && gov.getModel() instanceof MetasysGOVModel)
            {
                ((MetasysGOVModel) gov.getModel()).setViewData(view);
            }
        }
    }

    /** @return the view with the values entered, to create the object from */
    public View getCreateableViewData()
    {
        if (view == null)
        {
            return null;
        }
        if (gov != null)
        {
            if (gov.getTable().isEditing())
            {
                gov.getTable().getCellEditor().stopCellEditing();
            }
            for (GOVModel.Row r : gov.getModel().getRows())
            {
                Property p = find(r.getPropertyId());
                if (p != null && r.getValue() != null && r.getValue().getDomainObject() instanceof Data)
                {
                    p.setData((Data) r.getValue().getDomainObject());
                }
            }
        }
        return view;
    }

    private String valueOf(int attributeId)
    {
        if (gov != null)
        {
            int row = gov.getModel().findRow(attributeId);
            if (row >= 0)
            {
                DataType dt = gov.getModel().getRow(row).getValue();
                String v = dt == null ? null : dt.getData();
                return v == null || v.length() == 0 ? null : v;
            }
        }
        Property p = find(attributeId);
        return p == null ? null : p.getValueAsString();
    }

    /** @return the view of the attributes shown, or null before the configuration view was read */
    public GenericObjectView getObjectView() { return gov; }

    /** @return the error the page shows, or "" */
    public String getErrorText() { return text.getErrorText(); }

    /** @return the name entered, or null */
    public String getUserName() { return valueOf(NAME_ATTRIBUTE); }
    public String getDefaultUserName() { return defaultName; }
    public String getObjectId() { return null; }
    public String getObjectReference() { return reference; }
    public String getCurrentItem() { return reference; }

    public void updateValidation()
    {
        if (owner != null)
        {
            owner.updateValidation();
        }
    }

    /** @return true when the view was read and every value the server requires has one */
    public boolean validateItem()
    {
        if (view == null)
        {
            return false;
        }
        if (gov != null)
        {
            for (GOVModel.Row r : gov.getModel().getRows())
            {
                // text may stay empty (a description) except the name; other values must have one
                boolean isText = r.getValue() != null && r.getValue().getClass().getSimpleName().startsWith("String");
                if (r.getValue() != null && r.getValue().isValueRequired()
                        && (r.getValue().getData() == null || r.getValue().getData().length() == 0)
                        && (!isText || r.getPropertyId() == NAME_ATTRIBUTE))
                {
                    text.setErrorText(LangStringResources.getString("Wizard.ValueRequired") + ": " + r.getLabel());
                    return false;
                }
                if (r.getValue() != null && r.getValue().getData() != null && !r.getValue().isValid())
                {
                    text.setErrorText(LangStringResources.getString("Wizard.InvalidValue") + ": " + r.getLabel());
                    return false;
                }
            }
        }
        text.setErrorText("");
        return true;
    }

    public void cleanUp()
    {
        owner = null;
        removeAll();
    }
}

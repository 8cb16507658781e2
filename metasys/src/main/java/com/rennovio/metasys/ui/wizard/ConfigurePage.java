/*
 * Builds the attribute-entry page of an object-creation wizard. populateConfigViews asks the
 * server for the configuration views of a class at a new reference; the first appears in an
 * editable GenericObjectView and each further one as a wizard view in its own tab. The first view
 * is the one record edited in place: setAttributeValue writes into it, and getCreateableViewData
 * copies the table rows and every wizard view's properties back into it before returning it.
 * validateItem reports the first problem in the text panel, and updateValidation forwards to the
 * owner. populateConfigViews must succeed before the getters and checks give useful results.
 */
package com.rennovio.metasys.ui.wizard;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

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
import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.framework.ui.component.gov.GOVModel;
import com.rennovio.metasys.ui.component.GetConfigViewDirectable;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.ScheduleView;
import com.rennovio.metasys.ui.component.ViewConstants;
import com.rennovio.metasys.ui.component.ViewFactory;
import com.rennovio.metasys.ui.component.eeo.EEOView;
import com.rennovio.metasys.ui.component.eeo.EEOViewModel;
import com.rennovio.metasys.ui.component.group.GroupExtensionViewModel;
import com.rennovio.metasys.ui.component.gov.MetasysGOVModel;
import com.rennovio.metasys.ui.wizard.view.WizardEEOView;
import com.rennovio.metasys.ui.wizard.view.WizardEnhancedSchedule;
import com.rennovio.metasys.ui.wizard.view.WizardGroupView;
import com.rennovio.metasys.ui.wizard.view.WizardSchedule;
import com.rennovio.metasys.ui.wizard.view.WizardView;
import com.rennovio.metasys.ui.wizard.viewerModels.WizardEnhancedScheduleModel;
import com.rennovio.metasys.ui.wizard.viewerModels.WizardScheduleModel;
import com.rennovio.metasys.ui.wizard.viewerModels.WizardViewerModel;

/**
 * The page of a new object's attributes: the configuration view the server gives for the class,
 * edited in place; its values go into the object the wizard creates. Each further view the server
 * gives (a group's members, an enrollment's event, a schedule's week) shows in its own tab as the
 * wizard flavour of its view (ViewFactory's wizard mapping), and its values go in too.
 */
public class ConfigurePage extends JPanel implements ChildListener, IDisposable
{
    /**
     * Attribute id of the object's name: getUserName reads it, and validateItem treats it as the
     * one text value that may not stay empty when required.
     */
    public static final int NAME_ATTRIBUTE = 2390;
    public static final int REFERENCE_ATTRIBUTE = 32527;

    /**
     * Receives the updateValidation calls this page forwards; cleanUp sets it to null.
     */
    private ChildListener owner;
    /**
     * Shows the page description at the top and the error text that populateConfigViews and
     * validateItem set.
     */
    private final TextPanel text;
    /**
     * Null until populateConfigViews succeeds; each successful call replaces it with a new
     * instance.
     */
    private GenericObjectView gov;
    /**
     * First configuration view from the server; its properties are changed in place, and
     * getCreateableViewData returns this same object.
     */
    private View view;
    private String reference;
    private String defaultName;
    /**
     * Kept in tab order: wizardViews.get(i) is shown in tab i + 1, because tab 0 holds gov
     * whenever at least one wizard view exists.
     */
    private final List<WizardView> wizardViews = new ArrayList<WizardView>();
    /**
     * Null before the first populateConfigViews call that gets a view; removeWizardViews puts in a
     * new empty pane each time, and the pane is added to the page only when it holds at least one
     * wizard view.
     */
    private JTabbedPane tabs;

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
        // Stored before the server call, so getObjectReference and getDefaultUserName return these
        // values even when the call fails.
        reference = newItemReference;
        defaultName = name;
        GetConfigViewDirectable d = MetasysComponentFactory.instance().createGetConfigViewDirectable();
        d.setReference(newItemReference);
        d.setClassId(Integer.valueOf(classId));
        d.setClassVersion(classVersion);
        d.execute();
        ViewData vd = d.getReturnValue();
        // Any missing link, or an empty view list, counts as failure: the error shows, false is
        // returned, and the previous content stays on the page.
        if (vd == null || vd.getObject() == null || vd.getObject().getView() == null || vd.getObject().getView().isEmpty())
        {
            text.setErrorText(LangStringResources.getString("Wizard.GetConfigViewsFailed"));
            return false;
        }
        // Only the first view feeds the main table; the remaining views become tabs.
        view = vd.getObject().getView().get(0);
        MetasysGOVModel model = new MetasysGOVModel();
        model.setConfiguring(true);
        model.setEditMode(true);
        model.setReference(newItemReference);
        model.setViewData(view);
        // Removing the old gov and the old wizard views first lets a second call replace the page
        // content rather than add to it.
        if (gov != null)
        {
            remove(gov);
        }
        removeWizardViews();
        gov = new GenericObjectView(newItemReference, 0, false, 0);
        gov.setConfigMode(true);
        gov.setModel(model);
        gov.setEditMode(true);
        List<View> all = vd.getObject().getView();
        // subList(1, size) skips the first view, which gov already shows; with a single view the
        // loop runs zero times.
        for (View extra : all.subList(1, all.size()))
        {
            addWizardViews(newItemReference, classId, extra);
        }
        // With no wizard views, gov goes straight into the centre. Otherwise gov becomes tab 0,
        // ahead of the tabs addWizardViews added, and that tab is selected.
        if (wizardViews.isEmpty())
        {
            add(gov, BorderLayout.CENTER);
        }
        else
        {
            tabs.insertTab(LangStringResources.getString("Wizard.Configure"), null, gov, null, 0);
            tabs.setSelectedIndex(0);
            add(tabs, BorderLayout.CENTER);
        }
        // Clears an error left by an earlier failed call.
        text.setErrorText("");
        // Lays out the components just added.
        revalidate();
        return true;
    }

    /**
     * Calls cleanUp on each wizard view before dropping it, takes the old tab pane off the page,
     * and starts a fresh empty pane for the next views.
     */
    private void removeWizardViews()
    {
        for (WizardView w : wizardViews)
        {
            w.cleanUp();
        }
        wizardViews.clear();
        if (tabs != null)
        {
            remove(tabs);
        }
        tabs = new JTabbedPane();
    }

    /** Adds the wizard flavour of a further configuration view, showing that view's values. */
    private void addWizardViews(String newItemReference, int classId, View extra)
    {
        // A view with no id gets id 0.
        ViewDefinition def = new ViewDefinition(newItemReference, classId, extra.getId() == null ? 0 : extra.getId().intValue(), null);
        // The factory may return several views for the definition; only WizardView instances are
        // kept, each with its model and a tab titled by DictionaryUtil's name for the view id.
        for (com.rennovio.framework.ui.component.View c : ViewFactory.createWizardViews(Collections.singletonList(def),
                ViewConstants.WIZARD_GENERIC))
        {
            if (c instanceof WizardView)
            {
                WizardView w = (WizardView) c;
                w.setConfiguring(true);
                WizardViewerModel m = wizardModel(w, newItemReference, extra);
                if (m != null)
                {
                    w.setWizardModel(m);
                }
                // Added to wizardViews and tabs together so their order keeps matching.
                wizardViews.add(w);
                tabs.addTab(DictionaryUtil.getViewName(def.getId()), c.getComponent());
            }
        }
    }

    /** @return the model of a wizard view, filled from the configuration view; null for another view */
    private static WizardViewerModel wizardModel(WizardView w, String reference, View data)
    {
        // The checks run in this order and the first matching type wins; the enhanced schedule
        // model takes the data through addViewData instead of setViewData.
        if (w instanceof WizardGroupView)
        {
            GroupExtensionViewModel m = new GroupExtensionViewModel(true);
            m.setReference(reference);
            m.setViewData(data);
            return m;
        }
        if (w instanceof WizardEEOView)
        {
            EEOViewModel m = new EEOViewModel();
            m.setReference(reference);
            m.setViewData(data);
            return m;
        }
        if (w instanceof WizardEnhancedSchedule)
        {
            WizardEnhancedScheduleModel m = new WizardEnhancedScheduleModel();
            m.setReference(reference);
            m.addViewData(data);
            return m;
        }
        if (w instanceof WizardSchedule)
        {
            WizardScheduleModel m = new WizardScheduleModel();
            m.setReference(reference);
            m.setViewData(data);
            return m;
        }
        // On null, the caller leaves the view's own model in place.
        return null;
    }

    /** @return the wizard views of the further configuration views */
    public List<WizardView> getWizardViews()
    {
        // Returns the live list, not a copy.
        return wizardViews;
    }

    private List<Property> properties()
    {
        // Flattens group, subgroup and property into a fresh list on each call, skipping null
        // lists; the list is empty while view is null.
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
        // A linear scan of the flattened list: with duplicate ids, the first in group and subgroup
        // order wins. Returns null when no id matches or view is unset.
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
            // The property is changed in place, then the whole view is passed to the table model
            // again so it can show the new value. An unknown id changes nothing.
            p.setData(value);
            if (gov != null && gov.getModel() instanceof MetasysGOVModel)
            {
                ((MetasysGOVModel) gov.getModel()).setViewData(view);
            }
        }
    }

    /**
     * Sets a string attribute's value in the view.
     *
     * @param show whether the page shows the value at once (else it goes into the view only)
     */
    public void setAttributeValue(int attributeId, String value, Boolean show)
    {
        Data data = new Data();
        data.setString(value);
        // A null show counts as false. Without show, only the property changes, and the table
        // model is not given the view again.
        if (show != null && show.booleanValue())
        {
            setAttributeValue(attributeId, data);
        }
        else if (find(attributeId) != null)
        {
            find(attributeId).setData(data);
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
            // Stopping an open cell edit commits the value being typed to its row, so the copy
            // below includes it.
            if (gov.getTable().isEditing())
            {
                gov.getTable().getCellEditor().stopCellEditing();
            }
            // Each row whose value wraps a Data goes into the property with the same id. Rows with
            // no matching property, or with another kind of value, are skipped.
            for (GOVModel.Row r : gov.getModel().getRows())
            {
                Property p = find(r.getPropertyId());
                if (p != null && r.getValue() != null && r.getValue().getDomainObject() instanceof Data)
                {
                    p.setData((Data) r.getValue().getDomainObject());
                }
            }
        }
        for (WizardView w : wizardViews)
        {
            // The EEO model retrieves its values first, so the view data read below holds them.
            if (w instanceof EEOView && ((EEOView) w).getViewModel() != null)
            {
                ((EEOView) w).getViewModel().retrieveValues();
            }
            WizardViewerModel m = w.getWizardModel();
            View values = m == null ? null : m.getViewData();
            // Each wizard view's properties are merged into view through put; when two views share
            // an id, the later view's value wins.
            if (values != null && values.getGroup() != null)
            {
                for (Group g : values.getGroup())
                {
                    for (SubGroup sg : g.getSubGroup() == null ? Collections.<SubGroup> emptyList() : g.getSubGroup())
                    {
                        for (Property p : sg.getProperty() == null ? Collections.<Property> emptyList() : sg.getProperty())
                        {
                            put(p);
                        }
                    }
                }
            }
        }
        // Returns the same view object, now changed, not a copy.
        return view;
    }

    /** Puts a wizard view's value into the view the object is created from (in place of the same attribute). */
    private void put(Property value)
    {
        // A known id overwrites that property's data; a new id is appended to the first subgroup
        // of the first group. A null id, or a view with no group or subgroup to append to, drops
        // the value. Example: id 10 is not in view and the first subgroup holds [A, B], so it
        // becomes [A, B, value].
        Property p = value.getId() == null ? null : find(value.getId().intValue());
        if (p != null)
        {
            p.setData(value.getData());
        }
        else if (value.getId() != null && view.getGroup() != null && !view.getGroup().isEmpty()
                && view.getGroup().get(0).getSubGroup() != null && !view.getGroup().get(0).getSubGroup().isEmpty())
        {
            SubGroup sg = view.getGroup().get(0).getSubGroup().get(0);
            // A new list is built and set back, so a null property list is handled too.
            List<Property> l = sg.getProperty() == null ? new ArrayList<Property>() : new ArrayList<Property>(sg.getProperty());
            l.add(value);
            sg.setProperty(l);
        }
    }

    /**
     * Prefers what the table shows: a row with an empty or missing value gives null even when the
     * property has one. It falls back to the property's string value only when there is no table
     * or no row for the id.
     */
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
        // Null after cleanUp, so the call is dropped.
        if (owner != null)
        {
            owner.updateValidation();
        }
    }

    /** @return true when the view was read and every value the server requires has one */
    public boolean validateItem()
    {
        // Fails until a configuration view has been read.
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
                // Text rows are those whose value class's simple name starts with "String".
                // Example: a required, empty description row passes; the same row for
                // NAME_ATTRIBUTE fails; and a required, empty row of another type fails.
                if (r.getValue() != null && r.getValue().isValueRequired()
                        && (r.getValue().getData() == null || r.getValue().getData().length() == 0)
                        && (!isText || r.getPropertyId() == NAME_ATTRIBUTE))
                {
                    text.setErrorText(LangStringResources.getString("Wizard.ValueRequired") + ": " + r.getLabel());
                    return false;
                }
                // Validity is checked only for values with data, so empty optional values pass.
                if (r.getValue() != null && r.getValue().getData() != null && !r.getValue().isValid())
                {
                    text.setErrorText(LangStringResources.getString("Wizard.InvalidValue") + ": " + r.getLabel());
                    return false;
                }
            }
        }
        for (int i = 0; i < wizardViews.size(); i++)
        {
            WizardView w = wizardViews.get(i);
            // EEO views use their own validateItem, schedule views the result of save, and any
            // other wizard view passes. save is called each time validation reaches a schedule
            // view.
            boolean ok = w instanceof EEOView ? ((EEOView) w).validateItem() : !(w instanceof ScheduleView) || ((ScheduleView) w).save();
            if (!ok)
            {
                // i + 1 skips the configure tab at index 0 to name the failing view's tab.
                text.setErrorText(LangStringResources.getString("Wizard.InvalidValue") + ": " + tabs.getTitleAt(i + 1));
                return false;
            }
        }
        // Clears any earlier error once every check passes.
        text.setErrorText("");
        return true;
    }

    public void cleanUp()
    {
        // The wizard views are cleaned up and the owner dropped, so later updateValidation calls
        // go nowhere; removeAll empties the page.
        removeWizardViews();
        owner = null;
        removeAll();
    }
}

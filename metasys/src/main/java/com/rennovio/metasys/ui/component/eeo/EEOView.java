package com.rennovio.metasys.ui.component.eeo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import com.rennovio.domain.getview.View;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.BasicView;
import com.rennovio.framework.ui.component.DefaultViewDefinition;
import com.rennovio.framework.ui.component.EditModePanel;
import com.rennovio.metasys.ui.component.ViewConstants;
import com.rennovio.metasys.ui.component.event.GetEEOViewEvent;
import com.rennovio.metasys.ui.wizard.ChildListener;
import com.rennovio.metasys.ui.wizard.ConfigurePage;

/**
 * The event enrollment view of an EEO: the watched attribute, the time delay, the event type and
 * its parameters (EventParamsPanel). The director reads the settings (EEOGetViewCmd hands them to
 * prepareNewModel); Save writes them back unless the panel refuses an entry.
 */
public class EEOView extends BasicView implements ChildListener
{
    private static final Logger logger = Logger.getLogger(EEOView.class);

    private final boolean configuring;
    private final JPanel content = new JPanel(new BorderLayout());
    private final JLabel status = new JLabel(" ");
    private final EditModePanel editModePanel = new EditModePanel();
    private EventParamsPanel paramsPanel;
    private EEOViewModel model;
    private int viewId = ViewConstants.VIEW_EEO;
    private int classId;
    private boolean loaded;

    /**
     * @param reference the event enrollment
     * @param editMode whether the view starts in edit mode
     * @param configuring whether the enrollment is being created (its input reference and event
     *            type can then be chosen too)
     */
    public EEOView(String reference, boolean editMode, boolean configuring)
    {
        super(new DefaultViewDefinition(reference));
        this.configuring = configuring;
        add(new JScrollPane(content), BorderLayout.CENTER);
        JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        south.add(status);
        south.add(editModePanel);
        add(south, BorderLayout.SOUTH);
        editModePanel.addEditActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setEditMode(true);
                load();
            }
        });
        editModePanel.addSaveActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                save();
            }
        });
        editModePanel.addCancelActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setEditMode(false);
                load();
            }
        });
        setViewEditable(true);
        setEditMode(editMode);
    }

    public int getViewId()
    {
        return viewId;
    }

    public void setViewId(int viewId)
    {
        this.viewId = viewId;
    }

    public void setClassId(int classId)
    {
        this.classId = classId;
    }

    /** Asks the director for the enrollment's settings. */
    public void load()
    {
        fireComponentChangedEvent(new GetEEOViewEvent(this));
    }

    /** Shows the settings the server returned. */
    public void prepareNewModel(View view)
    {
        EEOViewModel m = new EEOViewModel();
        m.setReference(getReference());
        m.setViewData(view);
        setModel(m);
    }

    /** Shows a model's settings in a new parameters panel. */
    public void setModel(EEOViewModel newModel)
    {
        if (model != null && paramsPanel != null)
        {
            model.removeModelChangeListener(paramsPanel);
        }
        model = newModel;
        content.removeAll();
        paramsPanel = new EventParamsPanel(this, getReference(), isInEditMode(), configuring);
        // every event type the panel knows is offered (the highest code shows them all)
        paramsPanel.displayRadioButton(EventParamsPanel.EventType.UNSIGNEDOUTOFRANGE.getValue());
        paramsPanel.setModel(model);
        paramsPanel.setInputRefFullRef(model.getInputRef(), model.getInputRefName(), model.getInputRefAttr(), true);
        if (model.getEventType() >= 0)
        {
            paramsPanel.setEventType(model.getEventType());
        }
        paramsPanel.setParams(model.getParams(), model.getDelay(), true);
        content.add(paramsPanel, BorderLayout.NORTH);
        status.setText(" ");
        revalidate();
        repaint();
    }

    /** @return the settings shown, or null before the first read */
    public EEOViewModel getViewModel()
    {
        return model;
    }

    /** @return the panel of the settings, or null before the first read */
    public EventParamsPanel getParamsPanel()
    {
        return paramsPanel;
    }

    /**
     * Writes the settings and reads them back, unless the panel refuses an entry (it then says
     * why and the view stays in edit mode).
     *
     * @return true when written
     */
    public boolean save()
    {
        if (model == null || paramsPanel == null)
        {
            return false;
        }
        if (!paramsPanel.validateItem())
        {
            status.setText(LangStringResources.getString("eeo.save.refused"));
            return false;
        }
        try
        {
            model.retrieveValues();
            model.writeChanges(classId);
        }
        catch (Exception e)
        {
            logger.error("Unable to write the event enrollment " + getReference(), e);
            status.setText(e.getMessage());
            return false;
        }
        setEditMode(false);
        load();
        return true;
    }

    public void updateValidation()
    {
        if (paramsPanel != null && isInEditMode())
        {
            editModePanel.getSaveButton().setEnabled(paramsPanel.validateItem());
        }
        // in the wizard, the page that holds the view checks its entries again (its Next and Finish)
        ChildListener page = (ChildListener) SwingUtilities.getAncestorOfClass(ConfigurePage.class, this);
        if (page != null)
        {
            page.updateValidation();
        }
    }

    public boolean validateItem()
    {
        return paramsPanel != null && paramsPanel.validateItem();
    }

    @Override
    public void prepareForShow()
    {
        if (!loaded)
        {
            loaded = true;
            load();
        }
    }

    @Override
    public void refresh()
    {
        load();
    }

    @Override
    public void setEditMode(boolean editMode)
    {
        super.setEditMode(editMode);
        editModePanel.setEditMode(editMode);
        editModePanel.getEditButton().setEnabled(!editMode && isViewEditable());
    }

    /** Hides the edit, save and cancel buttons (the view is edited in place). */
    public void hideEditButtons()
    {
        editModePanel.hideButtons(true);
    }

    public void unhideEditButtons()
    {
        editModePanel.hideButtons(false);
    }

    public void cleanUp()
    {
        if (model != null && paramsPanel != null)
        {
            model.removeModelChangeListener(paramsPanel);
        }
        prepareForDelete();
    }
}

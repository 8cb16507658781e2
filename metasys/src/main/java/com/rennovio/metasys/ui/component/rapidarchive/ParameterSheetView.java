package com.rennovio.metasys.ui.component.rapidarchive;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.rennovio.components.Callback;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.EditModePanel;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.ui.component.ViewConstants;
import com.rennovio.metasys.ui.component.trunkutilities.ViewModeOption;

/**
 * The parameter sheet of field controllers under one parent (ParameterSheetViewerCmd):
 * the rapid archive controller in its parameter sheet mode lists the controllers; once they are
 * loaded their parameters (CAF data) are read from the devices, the view modes choose which; Edit
 * and Save write changed parameters back.
 */
public class ParameterSheetView extends AbstractParameterView
{
    private static final long serialVersionUID = 1L;

    private final String doneLoading = LangStringResources.getString("rapidArchive.fieldController.doneLoading");
    private boolean parametersAsked;

    public ParameterSheetView(String parentReference, Collection<? extends NavNode> nodes)
    {
        super(LangStringResources.getString("parameterSheet.title"), ViewConstants.VIEW_ID_DEFAULT);
        setReference(parentReference);
        controller = new RapidArchiveController(true, new Callback()
        {
            public void execute(Object... params)
            {
                final String message = params != null && params.length >= 1 && params[0] instanceof String ? (String) params[0] : "";
                SwingUtilities.invokeLater(() -> loaded(message));
            }
        });
        setupTable();
        createUIComponents();
        List<DefaultNavNodeModel> controllers = new ArrayList<DefaultNavNodeModel>();
        for (NavNode n : nodes)
        {
            controllers.add(n instanceof DefaultNavNodeModel ? (DefaultNavNodeModel) n : new DefaultNavNodeModel(n));
        }
        controller.populateExistingControllers(controllers);
    }

    /** Shows the controller's status; once the controllers are listed their parameters are read. */
    private void loaded(String message)
    {
        setStatusMessage(message);
        if (message.contains(doneLoading) && !parametersAsked)
        {
            parametersAsked = true;
            editModePanel.enableEditButton();
            viewModeComboBox.setSelectedItem(ViewModeOption.PARAMETER);
        }
    }

    /** The view modes: the parameters, then the saved parameter views. */
    @SuppressWarnings({ "serial", "unchecked", "rawtypes" })
    protected void createComboBox()
    {
        DefaultComboBoxModel model = new DefaultComboBoxModel()
        {
            public int getSize()
            {
                return super.getSize() + 1;
            }

            public Object getElementAt(int index)
            {
                return index == 0 ? ViewModeOption.PARAMETER : super.getElementAt(index - 1);
            }
        };
        viewModeComboBox = new JComboBox(model)
        {
            public void setSelectedItem(Object item)
            {
                if (!(item instanceof ViewModeOption) || !((ViewModeOption) item).isSelectable() || controller.hasOngoingRequests())
                {
                    return;
                }
                // the parameters are read once the controllers are listed
                if (parametersAsked)
                {
                    controller.addCafColumns((ViewModeOption) item);
                    controller.readCafData((ViewModeOption) item);
                }
                super.setSelectedItem(item);
            }
        };
        repopulateViewModes();
    }

    protected void createButtonPanel()
    {
        editModePanel = new EditModePanel();
        editModePanel.disableEditButton();
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonPanel.add(viewModeComboBox);
        buttonPanel.add(editModePanel);
    }
}

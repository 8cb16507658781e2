package com.rennovio.metasys.ui.wizard;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.event.TreeSelectionEvent;

import com.rennovio.framework.ui.wizard.DefaultWizardContainer;

/**
 * The client's wizards: the list of steps on the left and a layered panel of pages in the centre.
 */
public class MetasysWizard extends DefaultWizardContainer
{
    private final HistoryItem historyItem = new HistoryItem();
    private LayeredPanel centerPanel;
    private final DestinationListener controller = new DestinationListener()
    {
        public void destinationChanged(TreeSelectionEvent event)
        {
            if (centerPanel != null)
            {
                centerPanel.updateValidation();
            }
        }
    };

    /**
     * @param numberOfSteps the last step
     * @param showHistory whether the list of steps shows
     */
    public MetasysWizard(int numberOfSteps, boolean showHistory)
    {
        super(numberOfSteps);
        if (showHistory)
        {
            setHistoryItem(historyItem);
        }
    }

    public HistoryItem getHistoryItem() { return historyItem; }

    /** @return the listener that re-validates the wizard when a destination changes */
    public DestinationListener getController() { return controller; }

    public LayeredPanel getCenterPanel() { return centerPanel; }

    public void setCenterPanel(LayeredPanel panel)
    {
        centerPanel = panel;
        panel.addStepTransitionListener(this);
        setCenterItem(panel);
    }

    /** Shows the wizard in a modal dialog over the main window and returns when it closes. */
    public JDialog startWizard(String title)
    {
        return startWizard(JOptionPane.getRootFrame(), title);
    }

    public void cleanUp()
    {
        if (centerPanel != null)
        {
            centerPanel.removeStepTransitionListener(this);
        }
        historyItem.cleanUp();
        super.cleanUp();
    }
}

package com.rennovio.metasys.ui.wizard;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import com.rennovio.framework.ui.wizard.AbstractMultiStepItem;
import com.rennovio.framework.ui.wizard.DefaultWizardContainer;
import com.rennovio.framework.ui.wizard.LayoutInfo;
import com.rennovio.framework.ui.wizard.MultiStepUI;
import com.rennovio.framework.ui.wizard.StepTransitionEvent;

/**
 * The list of a wizard's steps on its left side; the current step is shown in bold.
 */
public class HistoryItem extends AbstractMultiStepItem implements MultiStepUI
{
    private final Map<Integer, String> states = new TreeMap<Integer, String>();
    private final JCIVertFlowPanel panel = new JCIVertFlowPanel(true);
    private int current;
    private int first;

    public HistoryItem()
    {
        setLayout(LayoutInfo.WEST);
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        panel.setBackground(new Color(0xDBE6F2));
    }

    public void addState(String label, int step)
    {
        states.put(Integer.valueOf(step), label);
        redrawHistoryPanel();
    }

    /** Drops the labels (a wizard whose steps change names them again). */
    public void clearStates()
    {
        states.clear();
    }

    public String getState(int step)
    {
        return states.get(Integer.valueOf(step));
    }

    public int getCurrentStep()
    {
        return current;
    }

    public void redrawHistoryPanel()
    {
        panel.removeAll();
        int step = first;
        for (String label : states.values())
        {
            JLabel l = new JLabel(label);
            l.setFont(l.getFont().deriveFont(step++ == current ? Font.BOLD : Font.PLAIN));
            panel.addVertically(l);
        }
        panel.revalidate();
        panel.repaint();
    }

    public void initialize() { redrawHistoryPanel(); }
    public Component getUIComponent() { return panel; }
    public int getJumpLimit() { return -1; }
    public void setJumpLimit(int jumpLimit) { }
    public boolean finish(StepTransitionEvent event) { return true; }
    public void help(int step) { }
    public void close() { }
    public void resetData() { }
    public void cancel(StepTransitionEvent event) { }

    public void move(StepTransitionEvent e)
    {
        current = e.getTransitionStep();
        // The labels, in the order of their keys, name the steps after the intro page (step 0); a
        // wizard of one step has no intro.
        first = ((DefaultWizardContainer) e.getSource()).getModel().getLastStep() > 0 ? 1 : 0;
        redrawHistoryPanel();
    }
}

package com.rennovio.metasys.ui.wizard;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import com.rennovio.framework.ui.wizard.AbstractMultiStepItem;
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
        for (Map.Entry<Integer, String> e : states.entrySet())
        {
            JLabel l = new JLabel(e.getValue());
            l.setFont(l.getFont().deriveFont(e.getKey().intValue() == current ? Font.BOLD : Font.PLAIN));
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
        redrawHistoryPanel();
    }
}

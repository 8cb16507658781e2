/*
 * Turns the user's choice between a single upload and a repeating one into a day count. The two
 * radio buttons share one listener that enables the day spinner only while repeating is chosen and
 * passes each change on to the owning wizard. getRepeat reads the current choice, giving 0 for a
 * single upload.
 */
package com.rennovio.metasys.ui.wizard.loadWizard;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.IDisposable;
import com.rennovio.metasys.ui.wizard.ChildListener;
import com.rennovio.metasys.ui.wizard.HeaderPanel;
import com.rennovio.metasys.ui.wizard.JCIVertFlowPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The upload's page of how often it runs: once, or again every so many days.
 */
public class UploadWizardRepeatPage extends JPanel implements ChildListener, IDisposable
{
    private static final long serialVersionUID = 1L;

    private final ChildListener owner;
    private final JRadioButton once = new JRadioButton(LangStringResources.getString("loadWizard.SummaryOnce"), true);
    private final JRadioButton repeat = new JRadioButton(LangStringResources.getString("loadWizard.SummaryRepeat"));
    /**
     * The model starts at 1, with a minimum of 1, a maximum of 365 and a step of 1, so a repeating
     * upload never yields 0 and its count always fits in a short.
     */
    private final JSpinner days = new JSpinner(new SpinnerNumberModel(1, 1, 365, 1));

    public UploadWizardRepeatPage(int lastStep, ChildListener owner)
    {
        this.owner = owner;
        setLayout(new BorderLayout());
        HeaderPanel header = new HeaderPanel();
        header.setHeaderText(LangStringResources.getString("loadWizard.SummaryRepeat"));
        add(header, BorderLayout.NORTH);
        JCIVertFlowPanel panel = new JCIVertFlowPanel(true);
        panel.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 10));
        ButtonGroup group = new ButtonGroup();
        group.add(once);
        group.add(repeat);
        panel.addVertically(once);
        panel.addVertically(repeat);
        panel.addVertically(days);
        add(panel, BorderLayout.CENTER);
        // Both radio buttons run this listener: the spinner follows the repeat button, then the
        // owner is asked to recheck the wizard's buttons.
        ActionListener changed = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                days.setEnabled(repeat.isSelected());
                updateValidation();
            }
        };
        once.addActionListener(changed);
        repeat.addActionListener(changed);
        // The listener only runs on clicks, so the spinner is disabled here by hand to match the
        // preselected single upload.
        days.setEnabled(false);
    }

    /** @return the days between uploads (0: once) */
    public short getRepeat()
    {
        // For example, repeat selected with the spinner at 7 gives 7, while a single upload gives
        // 0 whatever the disabled spinner still shows.
        return repeat.isSelected() ? ((Number) days.getValue()).shortValue() : 0;
    }

    public boolean validateItem()
    {
        // Either choice is complete, so this page never holds the wizard back.
        return true;
    }

    public void updateValidation()
    {
        owner.updateValidation();
    }

    public void cleanUp()
    {
        removeAll();
    }
}

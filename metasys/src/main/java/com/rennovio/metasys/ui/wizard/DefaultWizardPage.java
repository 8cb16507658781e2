/*
 * Builds a wizard's intro page as one read-only text of the welcome, the step count and the
 * click-next prompt, all read through language keys. As a ChildListener it never blocks the
 * wizard, since validateItem always returns true, and it passes each validation update on to its
 * owner.
 */
package com.rennovio.metasys.ui.wizard;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import com.rennovio.framework.i18n.LangStringResources;

/**
 * The first page of a wizard: what it does and how many steps it has.
 */
public class DefaultWizardPage extends JPanel implements ChildListener
{
    private final ChildListener owner;

    public DefaultWizardPage(int lastStep, ChildListener owner)
    {
        super(new BorderLayout());
        this.owner = owner;
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JCITextArea text = new JCITextArea(LangStringResources.getString("Wizard.Welcome") + "\n\n"
                + LangStringResources.getString("Wizard.StepCount") + " " + lastStep + "\n\n"
                + LangStringResources.getString("Wizard.ClickNext"));
        add(text, BorderLayout.NORTH);
    }

    public void updateValidation()
    {
        // The owner may be null, and then updates go nowhere.
        if (owner != null)
        {
            owner.updateValidation();
        }
    }

    public boolean validateItem()
    {
        return true;
    }
}

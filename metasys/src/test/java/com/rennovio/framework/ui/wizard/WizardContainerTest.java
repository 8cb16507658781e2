/*
 * Checks wizard navigation with a three-page layered panel. Next advances only while the current
 * page validates. Finish hands the decision to the centre panel and records a refusal as a cancel.
 * A jump fired by a page sets the wizard's step directly. A second test moves the trunk utilities
 * wizard through each step and reads which label in its history panel is bold.
 */
package com.rennovio.framework.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.JCIColors;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.ui.wizard.ChildListener;
import com.rennovio.metasys.ui.wizard.LayeredPanel;
import com.rennovio.metasys.ui.wizard.MetasysWizard;
import com.rennovio.metasys.ui.wizard.NamePage;
import com.rennovio.metasys.ui.wizard.trunkUtilities.TrunkUtilitiesWizard;

/**
 * A wizard goes on only while its page is valid, its pages may make it jump, and it closes only when
 * its centre agrees to finish; its list of steps shows the page shown in bold.
 */
public class WizardContainerTest
{
    /**
     * Centre panel for the test: step 1 is a NamePage, steps 0 and 2 are empty panels, and finish
     * counts its calls and answers with allowFinish.
     */
    static class Pages extends LayeredPanel
    {
        NamePage name;
        int finishes;
        boolean allowFinish;

        Pages()
        {
            super(2);
        }

        /**
         * Pages are added by step index 0 to 2, the same indices the test gives the three history
         * states.
         */
        public void initialize()
        {
            addPage(new JPanel(), 0);
            name = new NamePage(2, this);
            addPage(name, 1);
            addPage(new JPanel(), 2);
        }

        /**
         * Every call is counted so the test can check that finish was asked twice, once refused
         * and once allowed.
         */
        public boolean finish(StepTransitionEvent e)
        {
            finishes++;
            return allowFinish;
        }

        void jump(int step)
        {
            // The wizard follows a jump transition by setting its current step to the one given.
            fireJumpTransitionChange(step);
        }
    }

    @Test
    public void nextWaitsForAValidPageAndFinishAsksTheCentre()
    {
        MetasysWizard wizard = new MetasysWizard(2, true);
        // History states use the same step indices as the pages, so the wizard's step and the
        // history's step can be compared.
        wizard.getHistoryItem().addState("Intro", 0);
        wizard.getHistoryItem().addState("Name", 1);
        wizard.getHistoryItem().addState("Summary", 2);
        Pages pages = new Pages();
        wizard.setCenterPanel(pages);
        assertEquals(0, wizard.getCurrentStep());

        // Step 0 is an empty panel with nothing to validate, so the first next moves on to the
        // name page.
        wizard.next();
        assertEquals(1, pages.getCurrentStep());
        // A colon makes the name invalid; updateValidation has to run after the change so that the
        // next call sees the error.
        pages.name.getNamePanel().SetValue("Bad:name");
        pages.updateValidation();
        wizard.next();
        assertEquals("a name with a reserved character is refused", 1, wizard.getCurrentStep());
        assertTrue(pages.name.getNamePanel().hasError());

        pages.name.getNamePanel().SetValue("AHU-1");
        pages.updateValidation();
        wizard.next();
        assertEquals(2, wizard.getCurrentStep());
        // The history item follows the wizard when it moves on.
        assertEquals(2, wizard.getHistoryItem().getCurrentStep());

        // allowFinish is still false here, so finish returns false and the wizard records the
        // attempt as cancelled.
        assertFalse(wizard.finish());
        assertTrue(wizard.getWasCancelled());
        pages.allowFinish = true;
        assertTrue(wizard.finish());
        assertFalse(wizard.getWasCancelled());
        assertEquals(2, pages.finishes);

        // Jumps back from the last page to step 0 through the panel's own transition event.
        pages.jump(0);
        assertEquals(0, wizard.getCurrentStep());
    }

    @Test
    public void theListOfStepsBoldsThePageShown()
    {
        // Loads the UI colours before any wizard component is built.
        JCIColors.update();
        // the trunk wizard keys its four labels 0 to 3, its pages are steps 1 to 4 after the intro
        TrunkUtilitiesWizard wizard = new TrunkUtilitiesWizard(new ArrayList<NavNode>(), new ArrayList<NavNode>());
        // Indexed by wizard step; null at step 0 means no label should be bold on the intro page.
        String[] pages = { null, "wizard.TrunkUtilities.Action", "loadWizard.SelectDevices", "wizard.TrunkUtilities.Login", "loadWizard.Summary" };
        for (int step = 0; step < pages.length; step++)
        {
            wizard.moveTo(step);
            String bold = null;
            // Keeps the text of the last bold label it meets, so with exactly one bold label this
            // is that label's text and with none it stays null.
            for (Component c : ((JPanel) wizard.getHistoryItem().getUIComponent()).getComponents())
            {
                bold = ((JLabel) c).getFont().isBold() ? ((JLabel) c).getText() : bold;
            }
            // Resource keys are resolved first, so the comparison is against the text the labels
            // display.
            assertEquals("step " + step, pages[step] == null ? null : LangStringResources.getString(pages[step]), bold);
        }
        wizard.cleanUp();
    }
}

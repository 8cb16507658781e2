/*
 * Lays out a wizard and drives its steps through a WizardModel. Every step change goes through
 * moveTo. It rejects steps outside 0..lastStep, records the new step, passes one
 * StepTransitionEvent to the centre item and then the history item, and refreshes the buttons.
 * Button states follow the model's first/last position and the valid flag set by validityChanged.
 * finish and cancel both end in close, which closes the centre and hides the dialog. startWizard's
 * modal dialog blocks until then, after which getWasCancelled tells how the wizard ended.
 */
package com.rennovio.framework.ui.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.IDisposable;

/**
 * A wizard's window content: the history of steps on the left, the step's page in the centre and the
 * Back, Next, Finish, Cancel and Help buttons. Next is allowed while the centre's input is valid;
 * the centre may make the wizard jump to a step; Finish closes the wizard when the centre agrees.
 */
public class DefaultWizardContainer extends JPanel implements StepTransitionListener, IDisposable
{
    private WizardModel model;
    private MultiStepUI history;
    private MultiStepUI center;
    private final JPanel centerHolder = new JPanel(new BorderLayout());
    protected final JButton backButton = new JButton(LangStringResources.getString("Wizard.Back"));
    protected final JButton nextButton = new JButton(LangStringResources.getString("Wizard.Next"));
    protected final JButton finishButton = new JButton(LangStringResources.getString("Wizard.Finish"));
    protected final JButton cancelButton = new JButton(LangStringResources.getString("Wizard.Cancel"));
    protected final JButton helpButton = new JButton(LangStringResources.getString("Wizard.Help"));
    private JDialog dialog;
    /**
     * Starts true, so a wizard that closes without a successful finish counts as cancelled.
     */
    private boolean wasCancelled = true;
    /**
     * Starts true, so Next and Finish are allowed until the centre reports invalid input.
     */
    private boolean valid = true;

    public DefaultWizardContainer(int lastStep)
    {
        super(new BorderLayout());
        model = new WizardModel(lastStep);
        add(centerHolder, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(helpButton);
        buttons.add(backButton);
        buttons.add(nextButton);
        buttons.add(finishButton);
        buttons.add(cancelButton);
        add(buttons, BorderLayout.SOUTH);
        backButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Back calls moveTo directly and so ignores the valid flag; at step 0 the request
                // for -1 is rejected by moveTo.
                moveTo(model.getCurrentStep() - 1);
            }
        });
        nextButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                next();
            }
        });
        finishButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                finish();
            }
        });
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancel();
            }
        });
        helpButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (center != null)
                {
                    // Help goes to the centre item with the current step; with no centre the
                    // button does nothing.
                    center.help(model.getCurrentStep());
                }
            }
        });
    }

    public WizardModel getModel() { return model; }

    public void setModel(WizardModel model)
    {
        this.model = model;
        // A new model only refreshes the buttons; the centre and history are not told of its step.
        updateButtons();
    }

    public void setLastStep(int lastStep)
    {
        model.setLastStep(lastStep);
        updateButtons();
    }

    public void setHistoryItem(MultiStepUI item)
    {
        history = item;
        // The item is initialized before its component is placed on the west side.
        item.initialize();
        add(item.getUIComponent(), BorderLayout.WEST);
    }

    public MultiStepUI getHistory() { return history; }

    public void setCenterItem(MultiStepUI item)
    {
        center = item;
        item.initialize();
        centerHolder.removeAll();
        centerHolder.add(item.getUIComponent(), BorderLayout.CENTER);
        // Setting a centre always restarts at step 0, with an event from the model's current step
        // to 0.
        moveTo(0);
    }

    public MultiStepUI getCenterItem() { return center; }

    public int getCurrentStep() { return model.getCurrentStep(); }

    /** Goes one step on when the page's input is valid. */
    public void next()
    {
        if (valid)
        {
            // A step past the last is ignored by moveTo.
            moveTo(model.getCurrentStep() + 1);
        }
    }

    /** Shows a step: the centre and the history follow it. */
    public void moveTo(int step)
    {
        if (step < 0 || step > model.getLastStep())
        {
            return;
        }
        // The event is built before the model changes, so it carries both steps; moving from 2 to
        // 3 gives an event of (2, 3).
        StepTransitionEvent e = new StepTransitionEvent(this, model.getCurrentStep(), step);
        model.setCurrentStep(step);
        if (center != null)
        {
            center.move(e);
        }
        if (history != null)
        {
            history.move(e);
        }
        updateButtons();
        revalidate();
        repaint();
    }

    public void jumpTo(int step)
    {
        moveTo(step);
    }

    public void validityChanged(boolean valid)
    {
        this.valid = valid;
        updateButtons();
    }

    protected void updateButtons()
    {
        // Example: lastStep 3, current step 3, valid true → Back on, Next off, Finish on.
        backButton.setEnabled(!model.isFirst());
        nextButton.setEnabled(!model.isLast() && valid);
        finishButton.setEnabled(model.isLast() && valid);
    }

    /** @return true when the wizard finished */
    public boolean finish()
    {
        // The event always targets the last step, even though finish() is public and may be called
        // from an earlier step.
        StepTransitionEvent e = new StepTransitionEvent(this, model.getCurrentStep(), model.getLastStep());
        // Without a centre, finishing always succeeds. When the centre returns false, the wizard
        // stays open and wasCancelled is unchanged.
        if (center == null || center.finish(e))
        {
            wasCancelled = false;
            close();
            return true;
        }
        return false;
    }

    public void cancel()
    {
        if (center != null)
        {
            // -1 marks the transition as a cancellation.
            center.cancel(new StepTransitionEvent(this, model.getCurrentStep(), -1));
        }
        wasCancelled = true;
        close();
    }

    public boolean getWasCancelled() { return wasCancelled; }

    /**
     * close only hides the dialog; dispose or cleanUp releases it.
     */
    protected void close()
    {
        if (center != null)
        {
            center.close();
        }
        if (dialog != null)
        {
            dialog.setVisible(false);
        }
    }

    /** Shows the wizard in a modal dialog and returns when it closes. */
    public JDialog startWizard(Frame parent, String title)
    {
        dialog = new JDialog(parent, title, true);
        // Closing the window does nothing by itself; the listener below routes it through cancel
        // so the centre is told.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                cancel();
            }
        });
        dialog.getContentPane().add(this);
        dialog.setSize(700, 500);
        dialog.setLocationRelativeTo(parent);
        // The dialog is modal, so this call blocks until close hides it, and only then does
        // startWizard return.
        dialog.setVisible(true);
        return dialog;
    }

    public JDialog getDialog() { return dialog; }

    /** Releases the dialog the wizard was shown in. */
    public void dispose()
    {
        if (dialog != null)
        {
            dialog.dispose();
        }
    }

    public void resizeDialog(int width, int height)
    {
        if (dialog != null)
        {
            dialog.setSize(width, height);
            dialog.validate();
        }
    }

    public void cleanUp()
    {
        // Each item is cleaned up only if it implements IDisposable.
        if (center instanceof IDisposable)
        {
            ((IDisposable) center).cleanUp();
        }
        if (history instanceof IDisposable)
        {
            ((IDisposable) history).cleanUp();
        }
        if (dialog != null)
        {
            dialog.dispose();
        }
        // The container is emptied afterwards, so reusing it needs new history and centre items.
        removeAll();
    }

    /** @return the component the centre shows */
    public Component getCenterComponent()
    {
        return center == null ? null : center.getUIComponent();
    }
}

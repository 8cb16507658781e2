package com.rennovio.metasys.ui.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

import com.rennovio.framework.ui.IDisposable;
import com.rennovio.framework.ui.wizard.AbstractMultiStepItem;
import com.rennovio.framework.ui.wizard.MultiStepUI;
import com.rennovio.framework.ui.wizard.StepTransitionEvent;
import com.rennovio.framework.ui.wizard.StepTransitionListener;

/**
 * The centre of a wizard: one page per step, shown one at a time. Subclasses add their pages in
 * initialize, react to moves and do the work in finish. The wizard may go on while the current page
 * (a ChildListener) says its input is valid. The panel holds the pages; dialogs of the wizard's work open on it.
 */
public abstract class LayeredPanel extends AbstractMultiStepItem implements MultiStepUI, ChildListener
{
    private final JPanel cards = new JPanel(new CardLayout());
    private final Map<Integer, Component> pages = new TreeMap<Integer, Component>();
    private final EventListenerList listeners = new EventListenerList();
    private int lastStep;
    private int currentStep;
    private int jumpLimit = -1;

    public LayeredPanel(int lastStep)
    {
        this.lastStep = lastStep;
        super.setLayout(new BorderLayout());
        add(cards, BorderLayout.CENTER);
    }

    public abstract void initialize();

    public int getLastStep() { return lastStep; }
    public void setLastStep(int lastStep) { this.lastStep = lastStep; }
    public int getCurrentStep() { return currentStep; }

    public void addPage(Component page, int step)
    {
        Component old = pages.put(Integer.valueOf(step), page);
        if (old != null)
        {
            cards.remove(old);
        }
        cards.add(page, String.valueOf(step));
    }

    public Component getPage(int step)
    {
        return pages.get(Integer.valueOf(step));
    }

    /** @return the page of the current step */
    public Component getPage()
    {
        return getPage(currentStep);
    }

    public void removePage(int step)
    {
        Component old = pages.remove(Integer.valueOf(step));
        if (old != null)
        {
            cards.remove(old);
        }
    }

    public Component getUIComponent()
    {
        return this;
    }

    public void addStepTransitionListener(StepTransitionListener l)
    {
        listeners.add(StepTransitionListener.class, l);
    }

    public void removeStepTransitionListener(StepTransitionListener l)
    {
        listeners.remove(StepTransitionListener.class, l);
    }

    /** Makes the wizard go to a step. */
    protected void fireJumpTransitionChange(int step)
    {
        for (StepTransitionListener l : listeners.getListeners(StepTransitionListener.class))
        {
            l.jumpTo(step);
        }
    }

    /**
     * Refuses a move a page can't make: tells why and, once the move is through, goes back to the
     * page it left.
     */
    protected void abortMove(StepTransitionEvent e, String message)
    {
        final int back = e.getCurrentStep();
        WizardUtil.displayErrorBox(getUIComponent(), message);
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                fireJumpTransitionChange(back);
            }
        });
    }

    /** Shows the page of the step moved to. */
    public void move(StepTransitionEvent e)
    {
        currentStep = e.getTransitionStep();
        if (pages.containsKey(Integer.valueOf(currentStep)))
        {
            ((CardLayout) cards.getLayout()).show(cards, String.valueOf(currentStep));
        }
        updateValidation();
    }

    public void updateValidation()
    {
        boolean valid = validateItem();
        for (StepTransitionListener l : listeners.getListeners(StepTransitionListener.class))
        {
            l.validityChanged(valid);
        }
    }

    public boolean validateItem()
    {
        Component page = getPage();
        return !(page instanceof ChildListener) || ((ChildListener) page).validateItem();
    }

    public boolean finish(StepTransitionEvent e) { return true; }
    public void cancel(StepTransitionEvent e) { }
    public void close() { }
    public void help(int step) { }
    public void resetData() { }
    public int getJumpLimit() { return jumpLimit; }
    public void setJumpLimit(int jumpLimit) { this.jumpLimit = jumpLimit; }

    public void cleanUp()
    {
        for (Component c : pages.values())
        {
            if (c instanceof IDisposable)
            {
                ((IDisposable) c).cleanUp();
            }
        }
        pages.clear();
        cards.removeAll();
        super.cleanUp();
    }
}

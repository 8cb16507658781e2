package com.rennovio.framework.ui.wizard;

import java.util.EventObject;

/**
 * A wizard moves from its current step to another (Next, Back, a jump, Finish or Cancel).
 */
public class StepTransitionEvent extends EventObject
{
    private final int currentStep;
    private final int transitionStep;

    public StepTransitionEvent(Object source, int currentStep, int transitionStep)
    {
        super(source);
        this.currentStep = currentStep;
        this.transitionStep = transitionStep;
    }

    public int getCurrentStep() { return currentStep; }
    public int getTransitionStep() { return transitionStep; }

    public boolean isForward()
    {
        return transitionStep > currentStep;
    }
}

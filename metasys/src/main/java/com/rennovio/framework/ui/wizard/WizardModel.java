/*
 * Tracks a wizard's position as two integers; the setters store any value unchecked, and isFirst
 * and isLast answer by comparison alone.
 */
package com.rennovio.framework.ui.wizard;

/**
 * Where a wizard stands: its current step and its last step.
 */
public class WizardModel
{
    /**
     * Starts at zero, so a new model reports isFirst as true.
     */
    private int currentStep;
    private int lastStep;

    public WizardModel(int lastStep)
    {
        this.lastStep = lastStep;
    }

    public int getCurrentStep() { return currentStep; }
    public void setCurrentStep(int step) { currentStep = step; }
    public int getLastStep() { return lastStep; }
    public void setLastStep(int lastStep) { this.lastStep = lastStep; }
    public boolean isFirst() { return currentStep <= 0; }
    public boolean isLast() { return currentStep >= lastStep; }
}

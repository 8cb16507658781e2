package com.rennovio.framework.ui.wizard;

import java.awt.Component;

/**
 * A part of a wizard that follows its steps.
 */
public interface MultiStepUI
{
    void initialize();

    Component getUIComponent();

    int getJumpLimit();

    void setJumpLimit(int jumpLimit);

    /** @return true when the wizard may finish */
    boolean finish(StepTransitionEvent event);

    void help(int step);

    void close();

    void resetData();

    void cancel(StepTransitionEvent event);

    void move(StepTransitionEvent event);
}

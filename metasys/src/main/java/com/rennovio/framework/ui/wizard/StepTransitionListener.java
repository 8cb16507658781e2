package com.rennovio.framework.ui.wizard;

import java.util.EventListener;

/**
 * Told by a part of a wizard that the wizard is to jump to a step, or that its input's validity changed.
 */
public interface StepTransitionListener extends EventListener
{
    void jumpTo(int step);

    void validityChanged(boolean valid);
}

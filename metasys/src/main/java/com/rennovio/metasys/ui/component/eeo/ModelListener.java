package com.rennovio.metasys.ui.component.eeo;

/**
 * A panel that edits part of a model: asked to put its values into the model before the model
 * is written, and told when the model took new values.
 */
public interface ModelListener
{
    /** Puts the values entered into the model. */
    void retrieveNewValues();

    /** The model took new values. */
    void receivedNewValues();
}

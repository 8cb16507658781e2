package com.rennovio.framework.ui;

/**
 * An object that holds listeners or other resources and lets them go when its owner no longer needs it.
 */
public interface IDisposable
{
    void cleanUp();
}

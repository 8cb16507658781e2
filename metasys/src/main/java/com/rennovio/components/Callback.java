package com.rennovio.components;

/**
 * Called back when a piece of work that runs elsewhere (another thread, a server reply) ends;
 * the parameters tell the outcome.
 */
public interface Callback
{
    void execute(Object... parameters);
}

package com.rennovio.framework.ui.component.messaging;

/**
 * Runs script in the page the graphic is shown in.
 */
public interface IJavaScriptEngine
{
    Object executeJavaScript(String script);
}

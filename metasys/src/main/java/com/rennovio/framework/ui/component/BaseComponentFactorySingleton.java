package com.rennovio.framework.ui.component;

/**
 * Holds the component factory the client uses (the product's factory registers itself here).
 */
public class BaseComponentFactorySingleton
{
    private static BaseComponentFactory instance;

    private BaseComponentFactorySingleton()
    {
    }

    public static synchronized BaseComponentFactory instance()
    {
        if (instance == null)
        {
            instance = new BaseComponentFactory();
        }
        return instance;
    }

    public static synchronized void setInstance(BaseComponentFactory factory)
    {
        instance = factory;
    }
}

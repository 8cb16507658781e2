package com.rennovio.metasys.ui.component.summarydef.attribute;

import java.io.InputStream;

/**
 * Holds the attribute definitions of summary definitions; its package folder holds commands.xml.
 */
public class AttributeManager
{
    private AttributeManager()
    {
    }

    /** @return a file of this package's resource folder, or null */
    public static InputStream getResource(String name)
    {
        return AttributeManager.class.getResourceAsStream(name);
    }
}

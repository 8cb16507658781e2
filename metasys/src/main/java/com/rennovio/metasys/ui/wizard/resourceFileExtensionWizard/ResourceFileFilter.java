package com.rennovio.metasys.ui.wizard.resourceFileExtensionWizard;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows folders and the files ending in one of the given extensions
 * (with or without the dot, any case).
 */
public class ResourceFileFilter extends FileFilter
{
    private final String[] extensions;
    private final String description;

    public ResourceFileFilter(String[] extensions, String description)
    {
        this.extensions = new String[extensions == null ? 0 : extensions.length];
        for (int i = 0; i < this.extensions.length; i++)
        {
            String e = extensions[i].toLowerCase(Locale.ROOT);
            this.extensions[i] = e.startsWith(".") ? e : "." + e;
        }
        this.description = description;
    }

    @Override
    public boolean accept(File f)
    {
        if (f.isDirectory())
        {
            return true;
        }
        String name = f.getName().toLowerCase(Locale.ROOT);
        for (String e : extensions)
        {
            if (name.endsWith(e))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription()
    {
        return description;
    }
}

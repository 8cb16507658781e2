package com.rennovio.framework.ui.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter for one file extension: folders and files ending in ".extension" (any case).
 */
public class FileChooserFilter extends FileFilter
{
    private final String extension;
    private final String description;

    /**
     * @param extension the extension without the dot (e.g. "xml")
     * @param description what the chooser shows for the filter
     */
    public FileChooserFilter(String extension, String description)
    {
        this.extension = extension == null ? "" : extension.startsWith(".") ? extension.substring(1) : extension;
        this.description = description;
    }

    public boolean accept(File f)
    {
        if (f == null)
        {
            return false;
        }
        if (f.isDirectory())
        {
            return true;
        }
        return f.getName().toLowerCase().endsWith("." + extension.toLowerCase());
    }

    public String getDescription()
    {
        return description == null ? "*." + extension : description + " (*." + extension + ")";
    }

    public String getExtension() { return extension; }
}

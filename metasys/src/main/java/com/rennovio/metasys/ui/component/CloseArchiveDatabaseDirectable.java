package com.rennovio.metasys.ui.component;

import com.rennovio.metasys.ui.wizard.archive.ArchiveServiceCall;

/**
 * A request to close an archive database of the configuration tool.
 */
public class CloseArchiveDatabaseDirectable
{
    private String archiveName;
    private String errorString;

    public void setArchiveName(String name)
    {
        archiveName = name;
    }

    /** Closes the archive; getErrorString then tells the outcome. */
    public void closeArchiveDatabase()
    {
        ArchiveServiceCall call = new ArchiveServiceCall("CloseArchiveDatabase");
        call.put("archiveName", archiveName);
        call.run();
        errorString = call.getErrorString();
    }

    /** @return "" when closed, the server's reason when refused, null when the request failed */
    public String getErrorString()
    {
        return errorString;
    }
}

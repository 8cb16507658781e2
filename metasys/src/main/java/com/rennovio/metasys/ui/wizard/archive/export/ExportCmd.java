package com.rennovio.metasys.ui.wizard.archive.export;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.command.remote.ArchiveDatabaseExportRmtCmd;
import com.rennovio.metasys.command.remote.ArchiveWSImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The export of an archive database by the archive service (the file it writes is then fetched):
 * its error code is 0 when the archive was exported.
 */
public class ExportCmd
{
    private final String archiveName;
    private final String password;
    private ArchiveDatabaseExportRmtCmd cmd;

    public ExportCmd(String archiveName, String password)
    {
        this.archiveName = archiveName;
        this.password = password;
    }

    public void execute() throws CommandExecutionException
    {
        Properties p = new Properties();
        try (InputStream in = ArchiveWSImpl.class.getResourceAsStream("ArchiveWS.properties"))
        {
            p.load(in);
        }
        catch (IOException | NullPointerException e)
        {
            throw new CommandExecutionException("No archive service settings: " + e.getMessage());
        }
        p.setProperty(ArchiveDatabaseExportRmtCmd.METHOD, "DatabaseExport");
        cmd = new ArchiveDatabaseExportRmtCmd(p);
        cmd.setArchiveName(archiveName);
        cmd.setPassword(password);
        cmd.processCommand();
    }

    /** @return 0 when exported, else the service's status code (-1 while not run) */
    public int getErrorCode()
    {
        Integer status = cmd == null ? null : cmd.getStatusCode();
        return status == null ? -1 : status.intValue();
    }

    /** @return where the service wrote the exported archive */
    public String getArchivePath()
    {
        return cmd == null ? null : cmd.getArchivePath();
    }
}

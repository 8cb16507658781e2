/*
 * Applies archive changes for the ApplyArchiveChangesDirectable source. It reads the source's
 * archive name and reference and sends them through an ApplyArchiveChangesRmtCmd configured from a
 * properties resource beside this class. It then hands the remote command's return value back to
 * the source. Errors are logged, not thrown.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.ui.component.ApplyArchiveChangesDirectable;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ApplyArchiveChangesMcrCmd extends AbstractCommand
{

    private static final Logger cat = Logger.getLogger(ApplyArchiveChangesMcrCmd.class);
    
    ApplyArchiveChangesMcrCmd()
    {
    }
    
    public void execute() throws CommandExecutionException
    {
	    try
	    {		
		    ApplyArchiveChangesDirectable aac = (ApplyArchiveChangesDirectable)getSource();
		    
		    String archiveName = aac.getArchiveName();
		    String reference = aac.getReference();
		    
	        Properties props = new Properties();
	        InputStream in = getClass().getResourceAsStream("ApplyArchiveChangesRmtCmd.properties");
	        try
	        {
	            props.load(in);
	        }
	        finally
	        {
	            // A missing resource gives a null stream; the null check keeps close from failing,
	            // and the failed load reaches the outer catch.
	            if (in != null)
	            {
	                in.close();
	            }
	        }

	        ApplyArchiveChangesRmtCmd rcmd = new ApplyArchiveChangesRmtCmd(props);
	        
	        rcmd.setArchiveName(archiveName);
	        rcmd.setReference(reference);
	        
	        try
	        {    
	           rcmd.processCommand();
	        }
	        catch(Exception e)
	        {
	        	cat.error("remoteExecute Error:  " + e.getMessage());
	        }
	        
	        // This runs even when processCommand failed, so the source receives whatever value the
	        // remote command holds at that point.
	        aac.setReturnValue(rcmd.getReturnValue()); 
	    }
	    catch(Exception e)
	    {
	    	cat.error("Command Execution Error:  " + e.getMessage());
	    }
    }

    public String toString()
    {
        StringBuffer strBuf = new StringBuffer(100);

        strBuf.append(this.getClass().toString());

        return strBuf.toString();
    }
    
}

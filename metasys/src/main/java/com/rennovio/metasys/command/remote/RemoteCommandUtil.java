package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Utility class for common functionality required in JCI code for remote
 * command calls.
 *
 */
class RemoteCommandUtil
{
    private static final Logger logger =
        Logger.getLogger(RemoteCommandUtil.class);
    /**
     * Private constructor to prevent instances of this utility class
     * from being created.
     */
    private RemoteCommandUtil()
    {
    }

    /**
     * Helper method for getting user-specific command property values 
     * from a property file and assigning the properties to a 
     * Properties object.
     * 
     * @param   resourcePath  the resource path of the property file
     *          
     * @param   callingClass  the calling class
     * 
     * @return  Properties  the properties loaded from the property file
     * 
     * @throws  CommandExecutionException  if the property file cannot be
     *          accessed or found.
     */
    static Properties getCommandProperties(String resourcePath,
                                           Class callingClass
    )      
    throws CommandExecutionException
    {                                                

        InputStream inputStream = null;
        
        Properties props = new Properties();
        
        try
        {
            // A path starting with "/" is absolute on the classpath; otherwise it is relative to
            // callingClass's package. A missing resource gives null here.
            inputStream = callingClass.getResourceAsStream(resourcePath);
            // Loading from a null stream throws, so a missing file also lands in the catch below.
            props.load(inputStream);
        }
        catch (Exception ex)
        {
            final String PROPERTY = "command";
            final String FILE = "exception.propertyfile";
            
            // Arguments for the localized pattern: {0} is "command", {1} the calling class name.
            Object[] args = {
                PROPERTY,
                callingClass.getName()
            };
        
            String msg = MessageFormat.format(
                LangStringResources.getString(FILE),
                args
            );
        
            // Only the message is kept; the original exception is not attached as a cause.
            throw  new CommandExecutionException(msg);
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    // A close failure is only logged; the properties already loaded are still
                    // returned.
                    inputStream.close();
                }
                catch (IOException e)
                {
                    logger.error("Can not load properties.", e);
                }
            }
        }
        
        return props;
        
    } // getCommandProperties
}

package com.rennovio.metasys.command;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.i18n.LangStringResources;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

public class WSUtils
{
    /**
     * Creates the filename of a properties file.
     * 
     * @param commandClass
     *            The class whose fully-qualified name will form the filename of the properties file.
     * @return The properties filename.
     */
    static String getPropertyFileName(Class<?> commandClass)
    {
        // Example: com.rennovio.metasys.command.Foo gives "/com/rennovio/metasys/command/Foo.properties".
        // The leading slash makes getResourceAsStream resolve from the classpath root, not the
        // class's package.
        return '/' + commandClass.getName().replace('.', '/') + ".properties";
    }

    public static Properties getProperties(Class<? extends AbstractRemoteCommand> clazz)
            throws CommandExecutionException
    {
        InputStream istream = null;
        try
        {
            // A missing file yields a null stream. Properties.load then throws a
            // NullPointerException, which this catch does not handle.
            istream = clazz.getResourceAsStream(WSUtils.getPropertyFileName(clazz));
            Properties props = new Properties();
            props.load(istream);
            return props;
        }
        catch (IOException e)
        {
            // Read errors become a CommandExecutionException with a localized message. The
            // IOException is not attached.
            throw new CommandExecutionException(MessageFormat.format(LangStringResources
                    .getString("exception.propertyfile"),
                    "command",
                    clazz.getName()));
        }
        finally
        {
            if (istream != null)
            {
                try
                {
                    // A failure to close is ignored, so it cannot replace the returned properties
                    // or the exception already thrown.
                    istream.close();
                }
                catch (IOException e)
                {
                    // Ignore.
                }
            }
        }
    }
}

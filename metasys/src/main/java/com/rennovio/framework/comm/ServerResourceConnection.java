package com.rennovio.framework.comm;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.comm.https.SSLContextFactory;
import com.rennovio.framework.command.remote.ProxyAuthenticator;
import com.rennovio.framework.command.remote.ProxyProperties;
import com.rennovio.framework.command.remote.ProxyUserNamePasswordDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownServiceException;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Connecting to a resource on the server or locally.  Determins that resource 
 * location based on whether the application is in unit test mode or server mode.
 */
public class ServerResourceConnection
{

        private static final Logger	logger = Logger.getLogger(ServerResourceConnection.class); // logger

	/**
	 * This is the total number of attempts, not the number of extra retries: the loop runs for i =
	 * 1 to 5.
	 */
	private final int MAX_RETRY = 5;
        
	private final String fileLocation;

        /**
         * The class loader is shared by every instance. The constructor sets it only while it is
         * unset, so a loader given to setClassLoader is kept.
         */
        private static ClassLoader classLoader;
	
	public ServerResourceConnection(String tmp) {
            // A null location is treated as empty, so a server URL becomes the server address
            // alone.
            fileLocation = (tmp == null) ? "" : tmp;
            if (classLoader == null) {
                classLoader = ServerResourceConnection.class.getClassLoader();
            }
	}
	
	/**
	 * In server mode only a 403 is retried, up to MAX_RETRY attempts with a 200 ms pause between
	 * them. A 200 or any other status ends the loop at once, and after the fifth 403 the method
	 * returns with the properties not loaded.
	 */
	public void loadProperties(Properties props)
	{
            if (!FrameworkProperties.getUnitTestMode()) 
            {
		int status;
		for (int i = 1; i <= MAX_RETRY; i++)
                {

                        status = loadServerProperties(props);

                        if (status == HttpURLConnection.HTTP_OK)
                        {
                            return;
                        }
                        else
                        {
                            switch (status){
                                case HttpURLConnection.HTTP_FORBIDDEN:
                                    // On the last attempt the message says "aborting", because the
                                    // loop ends after this pass.
                                    String retryString = (i < MAX_RETRY) ? ", retrying #"+ i : ", aborting";
                                    logger.debug(" Load Resource failed with status " + status + retryString);
                                    try{
                                        logger.debug(Thread.currentThread().getName());
                                        // An interrupt only cuts the pause short. The next attempt
                                        // still follows.
                                        Thread.sleep(200); // Sleep briefly, then check again.
                                    }catch (InterruptedException ie){
                                            logger.debug("Load Resource Retry Interupded", ie);
                                    }
                                    break;
                                default:
                                    logger.debug(" Load Resource failed with status " + status);
                                    return;
                            }
                        }
                }
            }
            else // in unit test mode read from local files
            {
                loadLocalProperties(props);
            }	 
	}

	/**
	 * Loads properties locally from a local file.
	 * @param props		properties
	 */
	private void loadLocalProperties(Properties props)	
	{
		// A missing local resource makes getURL() return null, and the resulting exception is
		// caught and logged below like any other read failure.
		if (props == null)
		{
			throw new IllegalArgumentException("properties");
		}
		
		try
		{
                        InputStream inStream = getInputStream();
			try
			{
				props.load(inStream);
			}
			finally
			{
				inStream.close();
			}
		}
		catch (Exception e)
		{
                    logger.error("Unable to read properties file:  " + fileLocation, e);
		}
	}
	
	/**
	 * Loads properties from the server file.
	 * @param props		properties
	 */
	private int loadServerProperties(Properties props)
	{
            // If an exception occurs before a status is read, 404 is returned, so loadProperties
            // stops without retrying.
            int statusCode = HttpURLConnection.HTTP_NOT_FOUND;
            URL url = null;
            try
            {
                // The server address and the location are concatenated with no separator inserted
                // between them.
                url = new URL(FrameworkProperties.getServerAddressString() + fileLocation);

                //setup the proxy
                ProxyProperties.initializeProxyProperties(FrameworkProperties.getHostAddress());
	
                // See if we have a saved proxy username and password
                if (ProxyProperties.getProxyUsername() != null && ProxyProperties.getProxyPassword() != null)
                {
                        // Authenticator.setDefault is process-wide, so these credentials apply to
                        // every later connection in the JVM.
                        Authenticator.setDefault (new ProxyAuthenticator(ProxyProperties.getProxyUsername(),ProxyProperties.getProxyPassword()));
                }

                SSLContextFactory.initialize();

                HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                urlConnection.setUseCaches(false);
                // getResponseCode sends the request, so the status is known before any body is
                // read.
                statusCode = urlConnection.getResponseCode();
                if (statusCode != HttpURLConnection.HTTP_OK) // codes returned by http server only
                {
                    logger.debug("ServerResourceConnection Returned Header: " + urlConnection.getHeaderField(0));
                    logger.debug("ServerResourceConnection Returned " + statusCode + " " + urlConnection.getResponseMessage());
                }

                // The loop keeps prompting until the status is not 407 or the user cancels. A
                // cancel leaves 407 as the returned status.
                while(statusCode == HttpURLConnection.HTTP_PROXY_AUTH) //407 - Requires a userid and password for the proxy server
                {
                    ProxyUserNamePasswordDialog proxyDialog = new ProxyUserNamePasswordDialog(JOptionPane.getRootFrame(), true);
                    proxyDialog.setLocationRelativeTo(JOptionPane.getRootFrame());
                    proxyDialog.setVisible(true);

                    if(proxyDialog.isCancled())
                    {
                        break;
                    }
                    else
                    {
                        //Use the credentials entered in the dialog
                        ProxyProperties.setProxyUsername(proxyDialog.getUserName());
                        ProxyProperties.setProxyPassword(proxyDialog.getPassword());
                        ProxyProperties.setProxyAuthenticator();
                    }

                    // A fresh connection is opened because a connection whose response has been
                    // read cannot be reused for another request.
                    urlConnection.disconnect();
                    urlConnection = (HttpURLConnection)url.openConnection();
                    urlConnection.setUseCaches(false);
                    statusCode = urlConnection.getResponseCode();

                    if (statusCode == HttpURLConnection.HTTP_PROXY_AUTH)
                    {
                        logger.error("Invalid Proxy Server Username or Password");
                    }
                }

                // For error statuses getInputStream throws. The IOException is logged below, and
                // the status is still returned to drive the retry decision.
                if (statusCode >= HttpURLConnection.HTTP_BAD_REQUEST)
                {
                    InputStream errStream = urlConnection.getErrorStream();
                    if (errStream != null)
                    {
                        errStream.close();
                    }
                }
                InputStream inStream = urlConnection.getInputStream();
                try
                {
                    props.load(inStream);
                }
                finally
                {
                    inStream.close();
                }
            }
            catch (MalformedURLException e)
            {
                if (url != null) logger.error("Unable to read properties file:  " + url.toString(), e);
                else logger.error("Unable to read properties file.", e);
            }
            catch (IOException e)
            {
                if(url != null)
                {
                    logger.error("Unable to read properties file:  " + url.toString());
                    logger.debug("Unable to read properties file." ,e);
                }
                else
                {
                    logger.error("Unable to read properties file.");
                    logger.debug("Unable to read properties file." ,e);
                }
            }
            return statusCode;
	}
	
	/**
	 * Get the InputStream of the Server Resource's Connection.
	 * @return	InputStream Of active connection of ServerResource.
	 * @throw	IOExcpetion
	 * @throw	IllegalStateExcpetion
	 * @throw	UnknownServiceExcpetion
	 */
	public InputStream getInputStream() throws IOException, IllegalStateException, UnknownServiceException
	{
            // getURL() may return null; the call then fails with NullPointerException.
            URLConnection conn = getURL().openConnection();
            conn.setUseCaches(false);
            return conn.getInputStream();
	}
	
	/**
	 * Set the ClassLoader to use.
	 * @param 	cl (I) 	ClassLoader
	*/
	public static void setClassLoader(ClassLoader cl)
	{
		// This replaces the loader for all instances. It is used only in unit test mode.
		classLoader = cl;
	}
	
	/**
	 * Gets the URL of the resource.
	 * @return URL of the resource on the server or Null if it cannot be found.
	 */
	public URL getURL()
	{
		// In server mode this costs an HTTP request to check existence; in unit test mode it is a
		// class path lookup.
		return (FrameworkProperties.getUnitTestMode()) ? getLocalURL() : getServerURL();
	}
	
	/**
	 * Gets the URL of the resource on the server otherwise null.
	 */
	private URL getServerURL()
	{
		URL url = null;
				
		try
		{
			url = new URL(FrameworkProperties.getServerAddressString() + fileLocation);
			if (!urlExists(url)) 
			{
				return null;
			}
		}
		catch (MalformedURLException exc)
		{
			url = null;
		}
		return url;
	}
	
	/**
	 * Gets the URL of the resource locally.  If it is known to exist then it returns it
	 * otherwise it returns null.
	 */
	private URL getLocalURL()
	{
            // The location is used here as a class path resource name; getResource returns null
            // when it is absent.
            return classLoader.getResource(fileLocation);
	}

	/**
	 * Checks to see if a resource exists. 
	 * @return	true if the resource exits otherwise false.
	 */
	public boolean resourceExists()
	{
		return (getURL() != null);
	}
	
	/**
	 * Verifies if the URL exists by using a HttpURLConnection
	 * @param	url	The URL to check
	 * @return	true if it exists otherwise false
	 */
	private boolean urlExists(URL url)
	{
            // Only a 404 or an IOException counts as absent. Other error statuses such as 403 or
            // 500 count as existing.
            boolean exists = true;
            try
            {
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                int responseCode = connection.getResponseCode();
                connection.disconnect();
                if (responseCode == HttpURLConnection.HTTP_NOT_FOUND)
                {
                    exists = false;
                }
            }
            catch (IOException exc)
            {
                exists = false;	
            }
		
            return exists;
	}
}

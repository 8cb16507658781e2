package com.rennovio.framework.comm;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import java.net.HttpURLConnection;

/**
 * This class verifies if a URL is valid or not.  To do this it first sets up an HttpUrlConnection
 * to the URL and then attempts to read the response code.  If it can but the response code indicates
 * an exception like file not found then it's not valid and if it can read a correct response then
 * its valid.  If the URL can't be resolved then the resulting IOException marks it as not valid.
 * <p>
 * This class supports both synchronous and asynchronous checking of the URL.
 */
public class URLVerifier
{

	/**
	 * Sets up asynchronous processing of the URL.  The call is processed using a URLExistsVerifier Callable
	 * that is run asychronously.  The status of the call should be checked by using the returned future.
	 * <p>
	 * @param	url		The URL to be verified
	 * @return	Future interface that wraps the response from the callable
	 */
	public static Future<Boolean> checkURLExists_AsynchronousCall(URL url)
	{
		URLExistsVerifier callable = new URLExistsVerifier(url);
		// Each call gets its own single-thread executor, and the check runs on that thread.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Future<Boolean> future = executor.submit(callable);
		executor.shutdown();
		return future;
	}
	
	/**
	 * Sets up synchronous processing of the URL.  If the URL is reachable and a valid response and
	 * response code are returned then it will return true otherwise it will return false.
	 * @param	url 	The URL to verify
	 * @return	true if valid false if it was not
	 */
	public static boolean checkURLExists_SynchronousCall(URL url)
	{
		return checkURLExists(url);
	}
	
	/**
	 * Only a 200 counts as existing. Any other code, including other 2xx codes, and any
	 * IOException give false. The connection is always disconnected.
	 */
	private static boolean checkURLExists(URL url)
	{
		HttpURLConnection con=null;
		boolean exists=false;
		
		try
		{
			// A URL whose connection is not this class fails with ClassCastException, which the
			// IOException handler does not catch.
			con = (HttpURLConnection)url.openConnection();
			int responseCode = con.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK)
			{
				exists=false;
			}
			else
			{
				exists=true;
			}
					
		}
		catch (IOException exc)
		{
			exists=false;
		}
		finally
		{
			if (con!=null)
			{
				con.disconnect();
			}
		}
		
		return exists;
	}
	
	private static class URLExistsVerifier implements Callable<Boolean>
	{
		
		private URL url;
		
		private URLExistsVerifier(URL url)
		{
			this.url = url;
		}
		
		@Override
		public Boolean call() throws Exception
		{
			return URLVerifier.checkURLExists(url);
		}
	}
}

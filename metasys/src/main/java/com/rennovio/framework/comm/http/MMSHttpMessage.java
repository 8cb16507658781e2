package com.rennovio.framework.comm.http;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.remote.ApacheSOAPDispatcher;
import com.rennovio.framework.command.remote.SOAPFaultException;
import com.rennovio.framework.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownServiceException;

import org.apache.log4j.Logger;
import org.apache.soap.Fault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Sends payloads to the data refresh server module over HTTP and
 * returns the response from the server.
 * <p>
 */
public class MMSHttpMessage 
{
	private static final Logger logger = Logger.getLogger(MMSHttpMessage.class); // log4j logger
	
//******************************* Properties
	
	/** The header/action name being communicated to the server.  */
	private static final String HTTP_HEADER_ACTION = "DataRefreshAction";
	
	/** The address that the connection is made against */
	private static String targetHost = FrameworkProperties.getHostAddress() + FrameworkProperties.dataRefreshServerModule;
	
//******************************* Responsibilities 

	/**
	 * Performs all of the steps to get the bytes from the supplied payload
	 * thru to the server.  First a connection is created, then headers are
	 * set and then the content is written to the outputstream.
	 * <p>
	 * @throws IOException The message failed for io reasons.
	 * @throws UnknownServiceException The connection does not support output.
	 */
	public static HttpServerResponse issue(byte[] payload) 
		throws IOException, UnknownServiceException
	{
		// The connection is opened with the POST method, the headers and the timeouts already set.
		HttpURLConnection connection = createHttpUrlConnection();
		
		// Writing and closing the body must happen before HttpServerResponse reads the status,
		// since reading the status completes the request.
		boolean sent = false;
		try {
			writePayload(payload, connection.getOutputStream());
			
			HttpServerResponse response = new HttpServerResponse(connection);
			sent = true;
			return response;
		} finally {
			if (!sent) {
				// Disconnecting closes the socket together with any open request stream.
				connection.disconnect();
			}
		}
	}
	
	/**
	 * Creates an HttpUrlConnection ready for sending data.
	 */
	private static final HttpURLConnection createHttpUrlConnection() throws IOException
	{
		// targetHost is computed once when the class loads, so later changes to
		// FrameworkProperties do not affect it.
		URL url = new URL(targetHost);
		String proxyHost = System.getProperty("http.proxyHost");
		String proxyPortValue = System.getProperty("http.proxyPort");
		int proxyPort = 80;

		URLConnection connection;
		// A missing or non-numeric proxy port falls back to 80 without any message.
		try { proxyPort = Integer.parseInt(proxyPortValue); } catch (Exception e) {}
		// The proxy is used only when http.proxyHost is set; otherwise the default proxy selection
		// applies.
		if (proxyHost != null) {
			InetSocketAddress proxyAddress = new InetSocketAddress(proxyHost, proxyPort);
			connection = url.openConnection(new Proxy(Proxy.Type.HTTP, proxyAddress));
		} else {
			connection = url.openConnection();
		}

		HttpURLConnection httpConnection = (HttpURLConnection)connection;
		httpConnection.setRequestMethod("POST");

		// HTTP_HEADER_ACTION using a value that doesnt matter but cant be null.
		httpConnection.setRequestProperty(HTTP_HEADER_ACTION, "UI");
		// Each POST gets its own connection, which is closed after the response.
		httpConnection.setRequestProperty("Connection", "close");

		if (FrameworkProperties.customerId != null) {
			httpConnection.setRequestProperty("CustomerId", FrameworkProperties.customerId);
		}

		httpConnection.setUseCaches(false);
		httpConnection.setAllowUserInteraction(true);
		httpConnection.setDoInput(true);
		httpConnection.setDoOutput(true);

		//Set the timeout
   		httpConnection.setConnectTimeout(FrameworkProperties.DRSocketTimeout);
   		// The same timeout covers both connecting and reading. A value of 0 means no timeout, and
   		// an expired timeout surfaces as SocketTimeoutException, which is an
   		// InterruptedIOException.
   		httpConnection.setReadTimeout(FrameworkProperties.DRSocketTimeout);
   		
   		return httpConnection;
	}

	private static void writePayload(byte[] payload, OutputStream oStream) throws IOException
	{
		DataOutputStream outStream = new DataOutputStream(oStream);
		
		outStream.write(payload);
		outStream.flush();
		// Closing the stream ends the request body.
		outStream.close();
	}

	/**
	 * Determines if the response is valid or has errors that indicate a failure.
	 * <p>
	 * @return false if the message is not a failure, true if it is a failure.
	 */
	public static boolean isFailure(HttpServerResponse response) throws SOAPFaultException
	{
		boolean failed = false;
		
		try 
		{
			if ( response == null ) {
				// A missing response counts as a failure.
				return true;
			}
	
			// Any status below 300 is success, so 1xx and 2xx codes pass without the body being
			// examined.
			if ( response.getStatusCode() < 300 ) 
				return false;
			
			logger.error("Received Error: " + response.getReasonLine());
			logger.debug(response.toString());
			failed= true;
			
			// A detected fault escapes as SOAPFaultException. Parse and IO errors are only logged,
			// and the method still returns true.
			checkSoapFault(response.getPayload());
		}
		catch(java.io.InterruptedIOException ioe) {
			logger.error("Socket timed out.  Creating a new socket to server.", ioe);
		}
		catch(SAXException se) {
			logger.error("Failed to parse SFE" + se.getLocalizedMessage());
		}
		catch(SocketException se) {
			logger.error("Socket failure." + se.getLocalizedMessage());
		}
		catch(IOException ioe) {
			logger.error("Failed to report msgFailed()" + ioe.getLocalizedMessage());
		}
				
		return failed;
	}
	
	
	/**
	 * check a chunk of bytes for the presence of a SOAP fault. A fault is thrown 
	 * if detected. 
	 */
	private static void checkSoapFault(byte[] payload) 
		throws IOException, org.xml.sax.SAXException, SOAPFaultException
	{
		// The default charset decoding is used only to look for the envelope marker; the parser
		// gets the raw bytes.
		String data = new String(payload);
		if ( data.indexOf("<SOAP-ENV:Envelope") >= 0 ) {
			Document document = XmlUtil.createDocumentFromStream(
									new ByteArrayInputStream(payload));
			// The first child of the document is taken as the envelope. It is cast to Element,
			// which fails if it is another node type.
			Fault fault = ApacheSOAPDispatcher.checkFault((Element)document.getChildNodes().item(0));
			if ( fault != null ) {
						
				throw new SOAPFaultException(fault);
			}
		}
	}
}

package com.rennovio.framework.comm.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.soap.util.mime.ByteArrayDataSource;

/**
 * Server response that reads the payload, the header fields, the response code and the
 * response message from a connection and keeps them for later access.
 * <p>
 */
public class HttpServerResponse 
{
	
//**************************** Properties 

	/** The bytes read as the result of the response */
	private final byte[] payload;
	
	/** The header form of the response */
	private final List<String> headerFields;
	
	/** The reponse code of the connection */
	private final int responseCode;

	/** The associated message for this response */
	private final String responseMessage;
	
//**************************** Constructors 
	
	/**
	 * Constructs a server response reading the payload and the headers
	 * from the connection and storing them separately
	 * <p>
	 * @param connection the source for the response.
	 * @throws IOException Passes through IOExceptions from the connection
	 * @throws IllegalArgumentException If the connection is null
	 */
	public HttpServerResponse(HttpURLConnection connection) 
		throws IOException, IllegalArgumentException 
	{	
		if ( connection == null ) {
			throw new IllegalArgumentException("HttpURLConnection is null, no server response can be created");
		}
		
		// getPayloadFromConnection calls getResponseCode, which sends the request, before the
		// headers and status are read here.
		payload = getPayloadFromConnection(connection);
		headerFields = getHeaderFieldsFromConnection(connection);
		responseCode = connection.getResponseCode();
		responseMessage = connection.getResponseMessage();
	}
	
	private List<String> getHeaderFieldsFromConnection(HttpURLConnection connection)
	{
		// getHeaderField(i) is indexed by line, where index 0 is the status line. Lines are read
		// until getHeaderField returns null, so repeated header names are all kept.
		List<String> hf = new ArrayList(connection.getHeaderFields().size());
		
		for ( int i=0; connection.getHeaderField(i) != null; i++ ) {
			hf.add(connection.getHeaderField(i));
		}
		
		return hf;
	}

	private byte[] getPayloadFromConnection(HttpURLConnection connection) throws IOException {
		InputStream in;
		// Statuses of 400 and above are read from the error stream because getInputStream throws
		// for them.
		if ( connection.getResponseCode() >= 400 ) { // error
			in = connection.getErrorStream();
		}
		else {
			in = connection.getInputStream();
		}
		
		// an error response without a body has no error stream
		if ( in == null ) {
			return null;
		}
		
		// The whole body is read into memory before the stream is closed.
		ByteArrayDataSource bds;
		try {
			bds = new ByteArrayDataSource(in, "iso-8859-1" );
		}
		finally {
			in.close();
		}
		return bds.toByteArray();
	}
	
//**************************** Responsibilities 
	
	/**
	 * Returns the stored header fields, one per line.
	 */
	public String getHeaders() 
	{
		StringBuffer buffer = new StringBuffer();
		
		for ( String header : headerFields ) {
			buffer.append(header + "\n");
		}
	
		return buffer.toString();
	}
		
	/**
	 * Returns the payload read from the connection, or an empty array if there is none.
	 */
	public byte[] getPayload() 
	{
		if ( payload == null ) {

			// A new empty array is made on each call. A stored payload is returned as the array
			// itself, not a copy.
			return new byte[0];
		}
		
		return payload; 
	}

	
	/**
	 * Returns the reason phrase extracted from the status line of the server response.
	 */
	public String getReasonLine() 
	{
		return responseMessage;
	}
	
	/**
	 * Returns the number reported in the status line as the success or failure state
	 * of the conection.
	 */
	public int getStatusCode() 
	{
		return responseCode;
	}
}

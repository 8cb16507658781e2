/*
 * Converts GlobalSearch objects to and from XML strings so they can be stored as files. Saving
 * marshals each GlobalSearch into a cleaned XML string and passes it to FileAndDirectoryServices.
 * Reading wraps a stored XML fragment in a SOAP envelope shaped like a GetObjectList response, so
 * that BusinessObjectFactory can rebuild a GlobalSearch from the result element. Marshalling and
 * parsing failures are logged and yield null rather than an exception.
 */
package com.rennovio.metasys.command.remote;

import com.rennovio.domain.filelists.DirectoryList;
import com.rennovio.domain.objlist.GlobalSearch;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.BusinessObject;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.util.XmlUtil;

import java.io.BufferedReader;
import java.io.StringReader;

import org.apache.log4j.Logger;
import org.apache.soap.Envelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ObjListServices
{
	private static final Logger logger = Logger.getLogger(ObjListServices.class);
	/**
	 * The header and footer together form a SOAP envelope, and buildResponseXML places the body
	 * content between them.
	 */
	private static final String headerXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + 
                                             "<soap:Envelope " +
                                             "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                                             "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                                             "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" +
                                             "<soap:Body>";

   private static final String footerXML = "</soap:Body></soap:Envelope>";


	/**
	 * The object is serialized as a child of a temporary element, and only that child, not the
	 * wrapper, is turned into a string. If serialization throws, null is returned, and saveFile
	 * then passes that null on as the file content.
	 */
	private static String marshall( com.rennovio.domain.objlist.GlobalSearch object ) {
		Document doc = XmlUtil.createNewDocument();
		Element e = doc.createElementNS( "Hmm", "Dunno" );

		try {
			BusinessObjectFactory.serializeBusinessObject( object, e );
			if ( null != e ) {
				e = (Element) e.getFirstChild();
			}
		}
		catch ( Exception ex ) {
			logger.error( "Failed to marshall GlobalSearch: + ", ex );
			e = null;
		}

		String returnValue = null;
		if ( null != e ) {
			returnValue = XmlUtil.getElementAsCleanedString( e );
		}

		return returnValue;
	}



	/**
	 * Saves a file on to the server
	 *
	 * @param path String full path to the file
	 * @param fileName String containing the filename
	 * @param serializeGlobalSearch GlobalSearch to be serialized as the file content
	 * @param overwrite Boolean specifying whether se are allowing overwrites on single file creates
	 *
	 * @return DirectoryList result of the save
	 *
	 * @exception com.rennovio.framework.command.CommandExecutionException
	 */
	public static DirectoryList saveFile(String path, String fileName, com.rennovio.domain.objlist.GlobalSearch serializeGlobalSearch, boolean overwrite) throws CommandExecutionException {
		return FileAndDirectoryServices.saveFile( path, fileName, marshall( serializeGlobalSearch ), overwrite );
	}

	/**
	 * Saves several files on to the server; returns null if no GlobalSearch is given.
	 *
	 * @exception com.rennovio.framework.command.CommandExecutionException
	 */
	public static DirectoryList saveFile(String[] path,
				 String[] fileName, com.rennovio.domain.objlist.GlobalSearch[] serializeGlobalSearch, Boolean[] overwrite)
				throws CommandExecutionException {

		DirectoryList value;
		// An empty array returns null without calling the file service. Otherwise the arrays are
		// handed on index by index, with serialized[i] built from serializeGlobalSearch[i].
		if ( 0 == serializeGlobalSearch.length ) {
			value = null;
		}
		else {
			String[] serialized = new String[serializeGlobalSearch.length];
			for( int i = 0; i < serializeGlobalSearch.length; i++ ) {
				serialized[i] = marshall( serializeGlobalSearch[i] );
			}
			value = FileAndDirectoryServices.saveFile( path, fileName, serialized, overwrite );
		}
		return value;
	}

   /**
    * For methodName "GetObjectList", the body holds a GetObjectListResponse element containing
    * GetObjectListResult. That element wraps the content unescaped, so the content must itself be
    * well-formed XML for parsing to succeed.
    */
   private static String buildResponseXML( String methodName, String content ) {
		String s = headerXML;
		s += "<" + methodName + "Response xmlns=\"http://johnsoncontrols.com/MetasysIII/WebServices/\">";
		s += "<" + methodName + "Result>";
		s += content;
		s += "</" + methodName + "Result>";
		s += "</" + methodName + "Response>";
		s += footerXML;

		return s;
   }

	private static BusinessObject parseMsg( String name, String content ) {
		return parseMsg( name, content, GlobalSearch.class );
	}

   private static BusinessObject parseMsg( String name, String content, Class type ) {
		String requestXML = buildResponseXML( name, content );
		StringReader r = new StringReader( requestXML );
		BufferedReader buf = new BufferedReader( r );
		Document doc = null;

		try {
			doc = XmlUtil.createDocumentFromReader( buf );
		}
		catch ( Exception e ) {
			logger.error( "Unable to parse XML into a document" );
			// Unparseable XML returns null immediately, before the envelope is read.
			return null;
		}

		/*
		 * At this point we should have a complete DOM
		 */
		Envelope env = Envelope.unmarshall( doc.getDocumentElement() );
		env.getBody().getBodyEntries();

		// take the first result element
		NodeList entries = doc.getDocumentElement().getElementsByTagName( name + "Result" );
		BusinessObject bo = null;
		if ( 0 < entries.getLength() ) {
			bo = BusinessObjectFactory.createBusinessObject( type, ( (Element)entries.item( 0 ) ).getFirstChild() );
			if ( null == bo ) {
				logger.error( "failed to parse return value" );
			}
		}
		else {
			logger.error( "Document creation failed? Response is null" );
		}

		return bo;
   }

   /**
    * Returns null when the XML cannot be parsed or does not yield a GlobalSearch.
    */
   public static GlobalSearch getDomainObjFromXML( String xml ) {
		return (GlobalSearch)parseMsg( "GetObjectList", xml );
	}
}

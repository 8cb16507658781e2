/*
 * Compresses and Base64-encodes data in two ways. Instance methods work on the file path given to
 * the constructor and write their result to a fixed .enc file in a folder under the user's home;
 * getBase64EncodedFileStream then reads that file back as a String and deletes it, so it must run
 * after EncodeTheFile or ZipAndEncodeTheFile. Static methods turn a string into GZIP bytes, Base64
 * text, or a Base64Zip-wrapped string or DOM element, and reverse that. Most failures are logged
 * and turned into null or partial results rather than thrown.
 */
package com.rennovio.framework.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.batik.util.ParsedURLData;
import org.apache.log4j.Logger;
import org.apache.soap.encoding.soapenc.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ZipAndEncode
{
    private static final Logger logger = Logger.getLogger(ZipAndEncode.class);
    
    private String filePath = null;
    /**
     * Ends with a separator so file names can be appended directly; every instance builds the same
     * paths from it.
     */
    String USER_HOME_METASYS_DIRECTORY = System.getProperty("user.home")+File.separator +"ExampleVendor.Metasys" + File.separator;
    private String tempZipFile = USER_HOME_METASYS_DIRECTORY + "tempResFile.zip";
    private String base64File = USER_HOME_METASYS_DIRECTORY + "tempResFile.enc";
    
	public static String BASE64_ZIP_TAG = "Base64Zip";
	public static String SUPPORTS_COMPRESSION_TAG = "SupportsCompression";
    
    public ZipAndEncode(String file)
    {
        filePath = file;
        // the client's folder in the user's home (made at start; a tool run alone makes it here)
        new File(USER_HOME_METASYS_DIRECTORY).mkdirs();
    }
    
    /**
     * Copies the file's raw bytes, uncompressed, through the Base64 stream into base64File in
     * 1024-byte chunks. The loop ends when read returns -1 at end of file.
     */
    public void EncodeTheFile() {
    	FileInputStream is = null;
    	Base64OutputStream os = null;
    	try {
    		is = new FileInputStream(filePath);
    		os = new Base64OutputStream(new FileOutputStream(base64File),true);
    		
    		byte ar[] = new byte[1024];
   		
    		int ct=0;
    		
    		while((ct=is.read(ar))>0) {
    			os.write(ar,0,ct);
    		}
    		
    		// Closing the output before the input lets the encoder write out its last partial
    		// block before the method returns.
    		os.flush();
    		os.close();
    		is.close();
		} catch (IOException e) {
		    logger.error(e.getMessage());
		    // Each close has its own try so that a failure closing one stream still lets the other
		    // be closed.
		    try { if (os != null) os.close(); } catch (Exception ce) { }
		    try { if (is != null) is.close(); } catch (Exception ce) { }
		}
    	
    }
    
    /**
     * Makes two passes. First it zips the file into tempZipFile as a single entry. Then it
     * Base64-encodes that whole zip archive into base64File and deletes the temporary zip.
     */
    public void ZipAndEncodeTheFile() {
    	FileInputStream is = null;
    	ZipOutputStream os = null;
    	FileInputStream fis = null;
    	Base64OutputStream fos = null;
    	try {
    		is = new FileInputStream(filePath);
    		File tempZip = new File(tempZipFile);
    		os = new ZipOutputStream(new FileOutputStream(tempZip));
    		// The entry is named with filePath exactly as given, so a path such as "/data/a.xml"
    		// becomes the entry name inside the archive.
    		ZipEntry e = new ZipEntry(filePath);
    		os.putNextEntry(e);
    		
    		byte ar[] = new byte[1024];
   		
    		int ct=0;
    		
    		while((ct=is.read(ar))>0) {
    			os.write(ar,0,ct);
    		}
    		
    		os.closeEntry();
    		// The zip must be closed before it is read again, because closing writes the archive's
    		// central directory; without that, the encoded copy would be an incomplete archive.
    		os.close();
    		is.close();
    		
    		/* Write the zipped stream into encoded file */
    		fis = new FileInputStream(tempZip);
        	fos = new Base64OutputStream(new FileOutputStream(base64File),true);
        	
        	int ctt;
        	while((ctt=fis.read(ar))>0) {
        		fos.write(ar,0,ctt);
    		}
        	
        	fos.flush();
        	fos.close();
        	fis.close();
        	
        	// The temporary zip is deleted only on success; after an IOException it stays on disk.
        	tempZip.delete();
    	}
    	catch (IOException e) {
		    logger.error(e.getMessage());
		    try { if (fos != null) fos.close(); } catch (Exception ce) { }
		    try { if (fis != null) fis.close(); } catch (Exception ce) { }
		    try { if (os != null) os.close(); } catch (Exception ce) { }
		    try { if (is != null) is.close(); } catch (Exception ce) { }
    	}
    }
    
    /**
     * Reads the whole .enc file in one read into a buffer sized by available() and decodes it with
     * the platform charset. The file is deleted afterwards, so a second call fails to open it and
     * returns null.
     */
    public String getBase64EncodedFileStream() {
    	File fbs;
    	try {
			fbs = new File(base64File);
			FileInputStream fis = new FileInputStream(fbs);
			byte[] arr;
			int i;
			try {
				arr = new byte[fis.available()];
				i = fis.read(arr);
			} finally {
				fis.close();
			}
			fbs.delete();
			// An empty file reads 0 bytes, which gives null rather than "".
			if (i > 0) return new String(arr);
			else return null;
		} catch (Exception e) {
		    logger.error(e.getMessage());
		    return null;
		}
    }
    
    /**
     * Null or "" gives null. Otherwise "abc" becomes "<Base64Zip>" + Base64(GZIP(UTF-8 "abc")) +
     * "</Base64Zip>". Base64 characters need no XML escaping.
     */
    public static String zipAndEncodeAsString(String stream) {
		if((stream != null) && (!stream.equals("")))
		{
		   
			// encode the string
			String encodedZipStream = zipAndEncodeHelper(stream);			
				
			StringBuffer returnStream = new StringBuffer("<"+BASE64_ZIP_TAG+">");
			returnStream.append(encodedZipStream);
			returnStream.append("</"+BASE64_ZIP_TAG+">");
		  
			return returnStream.toString();
		}		
		else
		{
			return null;
		}
    }
    
    /**
     * Only null is rejected here; "" still yields a valid GZIP stream with no content.
     */
    public static byte[] zipString(String stream) {
		if((stream == null))
		{
		   return null;
		}
		
		return zip(stream);

    }
    
    /**
     * The element is created by a new document but never appended to it. A caller adding it to
     * another DOM tree must import or adopt it first.
     */
    public static Element zipAndEncodeAsElement(String stream)
    {
		if((stream != null) && (!stream.equals("")))
		{
			// encode the string
			String encodedZipStream = zipAndEncodeHelper(stream);			
			
			// form the base64 zip element
			Document doc = XmlUtil.createNewDocument();
			Element encodedZipElement = doc.createElement(BASE64_ZIP_TAG);
			encodedZipElement.setTextContent(encodedZipStream);
			
			return encodedZipElement;
		}
		else
		{
			return null;
		}
    }
    
    /**
     * Reverses zipAndEncodeHelper: Base64-decodes the text, lets Batik's checkGZIP wrap the bytes
     * for GZIP reading when they carry a GZIP header, and decodes the result as UTF-8. On an
     * exception, whatever was decoded so far is returned.
     */
    public static String decodeAndUnzipTheString(String encodedAndzippedString)
    {
    	String encodedAndZippedString = encodedAndzippedString;
    	byte[] byteArray = Base64.decode(encodedAndZippedString);
    	InputStream in = new ByteArrayInputStream(byteArray);
    	StringBuffer sb = new StringBuffer();
    	
    	try {
			in = ParsedURLData.checkGZIP(in);
			InputStreamReader ir = new InputStreamReader(in,"UTF-8");
			char[] charBuffer=new char[1024];
			
			int ct=0;
			
			// A read of 0 characters just loops again; only -1 ends the loop.
			while(true) {
				ct=ir.read(charBuffer,0,charBuffer.length);
				if(ct>0)
					sb.append(charBuffer,0,ct);
				else if(ct<0)
					break;
			}
		} 
    	catch (Exception e) {
			logger.error("Exception decoding and unzipping the string: " + e.getMessage());
			
    	}
    	
    	return sb.toString();
    }
    
    /**
     * The byte counterpart of decodeAndUnzipTheString. It uses a 2048-byte buffer and returns
     * whatever bytes were read before any error.
     */
    public static byte[] decodeAndUnzipTheFile(String encodedAndzippedString)
    {
    	String encodedAndZippedString = encodedAndzippedString;
    	byte[] byteArray = Base64.decode(encodedAndZippedString);
    	InputStream in = new ByteArrayInputStream(byteArray);
    	ByteArrayOutputStream byteBuff = new ByteArrayOutputStream();
    	
    	try {
			in = ParsedURLData.checkGZIP(in);
			byte[] charBuffer=new byte[2048];
			
			int ct=0;
			
			while(true) {
				ct=in.read(charBuffer,0,charBuffer.length);
				for(int i=0;i<ct;i++) {
					byteBuff.write(charBuffer[i]);
				}
				// When ct is -1, the copy loop above has done nothing, so breaking only here loses
				// no data.
				if(ct<0)
					break;
			}
		} 
    	catch (Exception e) {
			logger.error("Exception decoding and unzipping the string: " + e.getMessage());
			
    	}
    	
    	return byteBuff.toByteArray();
    }
    
    /**
     *  Zips the streams and base 64 encodes them.
     * 
     * @param stream The stream of characters to be zipped, and encoded.
     * @return the zipped and encoded stream
     */
    public static String zipAndEncodeHelper(String stream)
    {
		// zip the string
		byte[] zippedBytes = zip(stream);	
		// encode the string
		return Base64.encode(zippedBytes);

    }
    
    /**
     * Compresses the UTF-8 bytes with GZIP. finish() is called before toByteArray so that the GZIP
     * trailer is included in the copied bytes. Returns null on failure.
     */
    private static byte[] zip(String str) {
    	byte[] compressed;
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	GZIPOutputStream gzip;
    	try {
    		gzip = new GZIPOutputStream(out);
    		gzip.write(str.getBytes("UTF-8"));
        	gzip.finish();
        	compressed = out.toByteArray();
        	gzip.close();
        	return compressed;
    	} catch(Exception e)
    	{
    		logger.error("Exception zipping and encoding the string: " + e.getMessage());
    		return null;
    		
    	}
    	
	}
    
    /**
     * Expects the ZIP archive format, as written by ZipAndEncodeTheFile, not the GZIP output of
     * zip(). It concatenates the contents of all entries, byte by byte, into one array. An archive
     * with no entries gives an empty array.
     */
    public static byte[] unZip(byte[] zippedBytes) {
        ByteArrayInputStream bis = new ByteArrayInputStream(zippedBytes);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipInputStream zis = new ZipInputStream(bis);
        ZipEntry zipEntry = null;
        int currentInputVal;
        
        try
        {
            // copy the contents of every entry into the output stream
            while ((zipEntry = zis.getNextEntry()) != null)
            {
                while ((currentInputVal = zis.read()) != -1) 
                {
                    bos.write(currentInputVal);
                }    
                zis.closeEntry();
                // Closing a ByteArrayOutputStream has no effect, so later entries still append to
                // it.
                bos.close();
            }
        }
        catch(IOException e)
        {
            logger.error("Exception unzipping the bytes " + e.getMessage(), e);
            return null;
        }
        finally
        {
            try
			{
				zis.close();
			}
			catch (IOException e)
			{
			   logger.error("Exception unzipping the bytes " + e.getMessage(), e);
			   // Returning from finally replaces the normal result, so a close failure yields null
			   // even after a full read.
			   return null;
			}

        }
        
        return bos.toByteArray();
      
    }

       
}

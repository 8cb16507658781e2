/*
 * Text editor for a URL-string property that checks the address before accepting it. It opens a
 * connection, prints the host, file, content type and length, and stores the text only if the
 * reported length is positive. Malformed addresses and I/O failures are refused with
 * InvalidPropertyException.
 */
package lt.allerex.gmj.propertySheet;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class UrlEditor extends StringablePropertyEditor implements PropertyStringer
{
	public String getAsString() { return(provider.get().toString()); }

	public void setAsString(String text) throws InvalidPropertyException
	{
		try
		{
			URL url = new URL(text);
			System.out.println("Will read data from: "+url.getHost()+url.getFile());
			URLConnection connection = url.openConnection();
			System.out.println("Data type will be: "+connection.getContentType()+" and size: "+connection.getContentLength());
			// getContentLength returns -1 when the length is unknown, so a server that does not
			// report a length is refused, as is an empty resource.
			if(connection.getContentLength() <= 0)
				throw(new InvalidPropertyException("!!!-Bad data file..."));
			// The typed text is stored, not the URL object.
			provider.set(text);
		}
		catch(MalformedURLException e)
		{
			System.out.println("!!!-Bad URL: "+e);
			throw(new InvalidPropertyException("!!!-Bad URL: "+e));
		}
		catch(IOException e)
		{
			System.out.println("!!!-Bad Connection: "+e);
			throw(new InvalidPropertyException("!!!-Bad Connection: "+e));
		}
	}

	public UrlEditor(PropertyProvider provider)
	{
		this.provider = provider;
		this.provider.addObserver(this);
		setStringer(this);
	}

	private PropertyProvider provider;
}

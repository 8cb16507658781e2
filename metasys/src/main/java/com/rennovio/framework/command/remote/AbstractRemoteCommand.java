package com.rennovio.framework.command.remote;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A command that runs on the site server as one SOAP call. Its properties file names the call:
 * <ul>
 * <li>service - path of the web service, below the service mode's base web service location</li>
 * <li>method - the web method</li>
 * <li>namespace - the namespace of the method element and its parameters</li>
 * <li>soapAction - the SOAPAction header (default: namespace + method)</li>
 * </ul>
 * The parameters put() here become the children of the method element, in the order put.
 */
public abstract class AbstractRemoteCommand extends AbstractCommand {

	private static final long serialVersionUID = 1L;
	public static final String SERVICE = "service";
	public static final String METHOD = "method";
	public static final String NAMESPACE = "namespace";
	public static final String SOAP_ACTION = "soapAction";

	private static String baseWebServiceLocation = "";

	private final Properties details;
	private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();
	private String httpVersion = "1.0";

	protected AbstractRemoteCommand() {
		this(new Properties());
	}

	protected AbstractRemoteCommand(Properties details) {
		super();
		this.details = details == null ? new Properties() : details;
	}

	public static void setBaseWebServiceLocation(String location) {
		baseWebServiceLocation = location == null ? "" : location;
	}

	public static String getBaseWebServiceLocation() {
		return baseWebServiceLocation;
	}

	@Override
	public abstract void execute() throws CommandExecutionException;

	/**
	 * Sets a call parameter: a String, an Element, a String[], a business object or any value
	 * whose toString is the text to send. A null value removes the parameter.
	 */
	public void put(String name, Object value) {
		if (value == null) {
			parameters.remove(name);
		} else {
			parameters.put(name, value);
		}
	}

	public Object get(String name) {
		return parameters.get(name);
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public Properties getDetails() {
		return details;
	}

	public String getServiceLocation() {
		return details.getProperty(SERVICE, "");
	}

	public String getMethodName() {
		String m = details.getProperty(METHOD);
		return m != null ? m : getClass().getSimpleName();
	}

	public String getNamespace() {
		return details.getProperty(NAMESPACE, "");
	}

	public String getSoapAction() {
		String a = details.getProperty(SOAP_ACTION);
		if (a != null) {
			return a;
		}
		String ns = getNamespace();
		return ns.endsWith("/") || ns.length() == 0 ? ns + getMethodName() : ns + '/' + getMethodName();
	}

	public void setHttpVersion(String httpVersion) {
		this.httpVersion = httpVersion;
	}

	public String getHttpVersion() {
		return httpVersion;
	}
}

/*
 * Turns a remote command into a SOAP 1.1 request, posts it over HttpURLConnection and turns the
 * answer back into a DOM element. dispatch drives the whole path. buildEnvelope writes the headers
 * and the method element from the command's parameters and class annotations, and getEndpoint
 * joins host, base location and service. The reply is then parsed, checked for a fault by
 * checkFault and unwrapped to its result element. The latest connection is kept in a field so
 * close can disconnect it. The static helpers for friend headers, timing notes and user/domain
 * splitting share no state with dispatch apart from the loggers.
 */
package com.rennovio.framework.command.remote;

import com.rennovio.domain.mve.Signature;
import com.rennovio.domain.sharedrep.Annotation;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.util.XmlUtil;
import com.rennovio.framework.util.security.CryptoHome;
import com.rennovio.framework.util.security.RC2Crypto;
import com.rennovio.framework.util.security.RC2EncryptedData;
import com.rennovio.metasys.command.ldap.activedirectory.sso.SsoMediator;
import com.rennovio.metasys.command.remote.CommandAttribute;
import com.rennovio.metasys.command.remote.CommandAttributes;
import com.rennovio.metasys.command.remote.SuppressParameterWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.soap.Constants;
import org.apache.soap.Fault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Sends a remote command as a SOAP 1.1 call over HTTP(S) and returns the result element of the
 * answer. A SOAP fault is thrown as a SOAPFaultException built on Apache SOAP's Fault.
 * <p>
 * Endpoint: protocol + host of the server address + base web service location + the command's
 * service. Headers: the shared SOAP headers (Element values as they are, business objects
 * serialised) and the optional MVE signature and annotation.
 */
public class ApacheSOAPDispatcher implements Dispatcher {

	private static final Logger logger = Logger.getLogger(ApacheSOAPDispatcher.class);
	/**
	 * A separate logger category (class name plus ".timing"), so LogToFile notes can be switched
	 * on without the rest of the debug output.
	 */
	private static final Logger timingLogger = Logger.getLogger(ApacheSOAPDispatcher.class.getName() + ".timing");
	/**
	 * Time of the previous LogToFile note in milliseconds, where 0 means no note yet; it is static
	 * and shared by every dispatcher, so it is only touched inside the synchronized LogToFile.
	 */
	private static long lastLogTime = 0;

	/**
	 * Headers sent with every call, held by reference, so entries the owner adds or removes show
	 * up in the next dispatch; only the values are used and the keys are ignored.
	 */
	private final Hashtable<String, Object> soapHeaders;
	/**
	 * When true the method element is written unprefixed in the command's namespace; when false it
	 * gets the "m:" prefix, unless that namespace is empty.
	 */
	private boolean useDefaultNamespace = true;
	/**
	 * Connection of the latest dispatch, kept only so close can disconnect it; each dispatch
	 * replaces it.
	 */
	private HttpURLConnection connection;

	public ApacheSOAPDispatcher(Hashtable<String, Object> soapHeaders) {
		this.soapHeaders = soapHeaders;
	}

	@Override
	public void setUseDefaultNamespace(boolean useDefaultNamespace) {
		this.useDefaultNamespace = useDefaultNamespace;
	}

	@Override
	public Element dispatch(AbstractRemoteCommand command) throws CommandExecutionException {
		return dispatch(command, null, null);
	}

	@Override
	public Element dispatch(AbstractRemoteCommand command, Signature sigHeader, Annotation annHeader)
			throws CommandExecutionException {
		Document request = buildEnvelope(command, sigHeader, annHeader);
		// The body is the envelope text encoded as UTF-8, matching the charset named in the
		// Content-Type header below.
		byte[] body = XmlUtil.getElementAsString(request.getDocumentElement(), false).getBytes(StandardCharsets.UTF_8);
		String endpoint = getEndpoint(command);
		if (logger.isDebugEnabled()) {
			logger.debug("POST " + endpoint + " " + command.getSoapAction());
		}
		byte[] answer;
		int status;
		try {
			connection = (HttpURLConnection) new URL(endpoint).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			// The configured value counts minutes, so 2 gives a read timeout of 120000 ms; zero or
			// less leaves the platform default, and only the read timeout is set, not the connect
			// timeout.
			if (FrameworkProperties.SOAPHTTPConnectionTimeout > 0) {
				connection.setReadTimeout(FrameworkProperties.SOAPHTTPConnectionTimeout * 60000);
			}
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", '"' + command.getSoapAction() + '"');
			// For a command on HTTP 1.0 the server is asked to close the connection after the
			// answer instead of keeping it alive.
			if ("1.0".equals(command.getHttpVersion())) {
				connection.setRequestProperty("Connection", "close");
			}
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			status = connection.getResponseCode();
			// HttpURLConnection throws from getInputStream on a status of 400 or more, so the
			// error stream is read instead; a SOAP 1.1 fault comes with status 500 and must still
			// reach checkFault.
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			// getErrorStream can return null when there is no body; the empty answer then fails to
			// parse below and is reported with the HTTP status.
			answer = in == null ? new byte[0] : readAll(in);
		} catch (IOException e) {
			logger.error("SOAP call to " + endpoint + " failed: " + e.getMessage());
			// Any I/O failure, a read timeout included, becomes a CommandExecutionException that
			// names the endpoint.
			throw new CommandExecutionException("Unable to reach " + endpoint + ": " + e.getMessage(), e);
		}
		Element envelope;
		try {
			envelope = XmlUtil.createDocumentFromStream(new ByteArrayInputStream(answer)).getDocumentElement();
		} catch (Exception e) {
			throw new CommandExecutionException("HTTP " + status + " from " + endpoint + " without a SOAP answer", e);
		}
		// The fault check comes before the result lookup, so a faulted call throws instead of
		// returning the Fault element.
		Fault fault = checkFault(envelope);
		if (fault != null) {
			throw new SOAPFaultException(fault);
		}
		// The first element in Body is the response wrapper; a missing or empty Body gives null.
		Element resp = firstElement(child(envelope, "Body"));
		if (resp == null) {
			return null;
		}
		// The wrapper's first child element is the result; a wrapper with no child elements is
		// returned itself.
		Element result = firstElement(resp);
		return result != null ? result : resp;
	}

	private String getEndpoint(AbstractRemoteCommand command) {
		String host = FrameworkProperties.getHostAddress();
		int i = host.indexOf("://");
		if (i >= 0) {
			host = host.substring(i + 3);
		}
		String base = AbstractRemoteCommand.getBaseWebServiceLocation();
		String service = command.getServiceLocation();
		// One slash is kept at the join: base "/ws/" with service "/A.asmx" gives "/ws/A.asmx", as
		// does base "/ws" with service "A.asmx"; an empty service adds nothing.
		if (base.endsWith("/") && service.startsWith("/")) {
			service = service.substring(1);
		} else if (!base.endsWith("/") && !service.startsWith("/") && service.length() > 0) {
			service = "/" + service;
		}
		return FrameworkProperties.getProtocol() + host + base + service;
	}

	/**
	 * Headers come first: the shared ones in Hashtable iteration order, then the signature, then
	 * the annotation. The Header element is only attached when it got a child, so a call without
	 * headers has just a Body.
	 */
	Document buildEnvelope(AbstractRemoteCommand command, Signature sigHeader, Annotation annHeader) {
		Document d = XmlUtil.createNewDocument();
		String env = Constants.NS_URI_SOAP_ENV;
		Element envelope = d.createElementNS(env, "soap:Envelope");
		d.appendChild(envelope);
		Element header = d.createElementNS(env, "soap:Header");
		String ns = command.getNamespace();
		if (soapHeaders != null) {
			for (Map.Entry<String, Object> h : soapHeaders.entrySet()) {
				header.appendChild(headerElement(d, h.getValue(), ns));
			}
		}
		if (sigHeader != null) {
			header.appendChild(headerElement(d, sigHeader, ns));
		}
		if (annHeader != null) {
			header.appendChild(headerElement(d, annHeader, ns));
		}
		if (header.hasChildNodes()) {
			envelope.appendChild(header);
		}
		Element body = d.createElementNS(env, "soap:Body");
		envelope.appendChild(body);
		// A prefix cannot be bound to an empty namespace, so with no namespace the plain name is
		// used whatever useDefaultNamespace says.
		Element method = useDefaultNamespace || ns.length() == 0 ? d.createElementNS(ns, command.getMethodName())
				: d.createElementNS(ns, "m:" + command.getMethodName());
		body.appendChild(method);
		// A command class marked with SuppressParameterWrapper has its business-object parameters
		// written straight under the method element, named by the object's element name instead of
		// the parameter key; its other parameters are wrapped as usual.
		boolean unwrapped = command.getClass().isAnnotationPresent(SuppressParameterWrapper.class);
		// Parameters go out in the order they were put, since the map keeps insertion order; each
		// becomes an element named by its key in the command's namespace.
		for (Map.Entry<String, Object> p : command.getParameters().entrySet()) {
			Object v = p.getValue();
			if (unwrapped && v instanceof BusinessObject) {
				method.appendChild(BusinessObjectFactory.write(d, ((BusinessObject) v).getElementName(), v, ns));
				continue;
			}
			Element param = d.createElementNS(ns, p.getKey());
			// A String[] becomes one string element per entry: key "ids" with {"a","b"} gives an
			// ids element holding two string elements with the texts a and b.
			if (v instanceof String[]) {
				for (String s : (String[]) v) {
					Element item = d.createElementNS(ns, "string");
					item.setTextContent(s);
					param.appendChild(item);
				}
			} else if (v instanceof Element) {
				// Element values are deep-copied into this document with importNode, because a
				// node from another document cannot be appended directly.
				param.appendChild(d.importNode((Element) v, true));
			} else if (v instanceof BusinessObject) {
				Element bo = BusinessObjectFactory.write(d, ((BusinessObject) v).getElementName(), v, ns);
				param.appendChild(bo);
			} else {
				// Any other value is sent as its String.valueOf text.
				param.setTextContent(String.valueOf(v));
			}
			method.appendChild(param);
		}
		// Attributes from the CommandAttributes annotation are applied last, after all parameters
		// exist, so their paths can select parameter elements.
		CommandAttributes attributes = command.getClass().getAnnotation(CommandAttributes.class);
		if (attributes != null) {
			for (CommandAttribute a : attributes.attributes()) {
				setAttribute(method, a);
			}
		}
		return d;
	}

	private static void setAttribute(Element method, CommandAttribute a) {
		try {
			javax.xml.xpath.XPath xp = javax.xml.xpath.XPathFactory.newInstance().newXPath();
			// The path is evaluated against the method element, and a leading slash is made
			// relative by prefixing ".", so "/ids/string" selects below the method element, not
			// from the document root.
			org.w3c.dom.NodeList l = (org.w3c.dom.NodeList) xp.evaluate(a.xpath().startsWith("/") ? "." + a.xpath() : a.xpath(), method,
					javax.xml.xpath.XPathConstants.NODESET);
			for (int i = 0; i < l.getLength(); i++) {
				// Only element matches get the attribute; text or attribute nodes that the path
				// selects are passed over.
				if (l.item(i) instanceof Element) {
					((Element) l.item(i)).setAttribute(a.name(), a.value());
				}
			}
		} catch (javax.xml.xpath.XPathExpressionException e) {
			// A bad path is logged and skipped; the other attributes are still applied and the
			// request still goes out.
			logger.error("Bad attribute path " + a.xpath(), e);
		}
	}

	/**
	 * Element values are copied as they are, business objects are written by the factory under
	 * their element name, and anything else becomes a header element in the command's namespace
	 * that holds its text.
	 */
	private static Element headerElement(Document d, Object value, String ns) {
		if (value instanceof Element) {
			return (Element) d.importNode((Element) value, true);
		}
		if (value instanceof BusinessObject) {
			return BusinessObjectFactory.write(d, ((BusinessObject) value).getElementName(), value, ns);
		}
		Element e = d.createElementNS(ns, "header");
		e.setTextContent(String.valueOf(value));
		return e;
	}

	/**
	 * @param envelope a SOAP envelope
	 * @return the fault it holds, or null
	 */
	public static Fault checkFault(Element envelope) {
		// Body, Fault and the fault parts are matched by local name only, so any prefix is
		// accepted; only the first element of Body is examined, and a missing or empty Body gives
		// null.
		Element body = child(envelope, "Body");
		Element f = firstElement(body);
		if (f == null || !"Fault".equals(localName(f))) {
			return null;
		}
		Fault fault = new Fault();
		Element code = child(f, "faultcode");
		Element string = child(f, "faultstring");
		Element actor = child(f, "faultactor");
		Element detail = child(f, "detail");
		// A missing faultcode or faultstring is recorded as an empty string, while faultactor and
		// detail are set only when present; detail keeps just its element children, in order.
		fault.setFaultCode(code == null ? "" : code.getTextContent().trim());
		fault.setFaultString(string == null ? "" : string.getTextContent().trim());
		if (actor != null) {
			fault.setFaultActorURI(actor.getTextContent().trim());
		}
		if (detail != null) {
			Vector<Element> entries = new Vector<Element>();
			for (Node n = detail.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					entries.add((Element) n);
				}
			}
			fault.setDetailEntries(entries);
		}
		return fault;
	}

	/**
	 * Builds the friend (FFI) header values of a request body: the body's digest, encrypted with
	 * the session's secret key, is kept in the SsoMediator for the handler that writes the header.
	 *
	 * @param soapBody the body content of the request
	 */
	public static void createFriendHeader(String soapBody) {
		SsoMediator mediator = SsoMediator.getInstance();
		// The body is stored before the key check, so the mediator keeps it even when no cipher
		// values can be made.
		mediator.setSoapBody(soapBody);
		RC2Crypto crypto = CryptoHome.getCurrentSecretKeyUtility();
		if (crypto == null) {
			logger.warn("No session key; the friend header is left empty.");
			return;
		}
		try {
			// The body is digested and encoded by CryptoHome and then encrypted, and the mediator
			// keeps the encoded IV and cipher text; a failure is only logged and leaves the values
			// the mediator held before.
			RC2EncryptedData ed = (RC2EncryptedData) crypto.encrypt(CryptoHome.digestAndEncode(soapBody));
			mediator.setInitVectorValue(ed.getEncodedIV());
			mediator.setCipherValue(ed.getEncodedEncryptedData());
		} catch (Exception e) {
			logger.error("Unable to build the friend header.", e);
		}
	}

	/**
	 * Writes a timing note to the timing log: the time since the previous note.
	 *
	 * @param text the note
	 * @param reset true to start timing anew from this note
	 */
	public static synchronized void LogToFile(String text, boolean reset) {
		long now = System.currentTimeMillis();
		// The first note, or one with reset, reports +0 ms; later notes report the gap since the
		// previous one, so notes at 1000 and 1250 ms give +250 ms.
		if (reset || lastLogTime == 0) {
			lastLogTime = now;
		}
		if (timingLogger.isDebugEnabled()) {
			timingLogger.debug(text + " +" + (now - lastLogTime) + " ms");
		}
		// Updated even when timing debug is off, so the next note measures from this call.
		lastLogTime = now;
	}

	/**
	 * @param userName "domain\\user" or "user@domain" or "user"
	 * @return the user part
	 */
	public static String splitUserNameFromDomain(String userName) {
		if (userName == null) {
			return null;
		}
		int i = userName.indexOf('\\');
		if (i >= 0) {
			return userName.substring(i + 1);
		}
		i = userName.indexOf('@');
		return i >= 0 ? userName.substring(0, i) : userName;
	}

	/**
	 * @param userName "domain\\user" or "user@domain" or "user"
	 * @return the domain part, or "" when there is none
	 */
	public static String splitDomainFromUserName(String userName) {
		if (userName == null) {
			return "";
		}
		int i = userName.indexOf('\\');
		if (i >= 0) {
			return userName.substring(0, i);
		}
		i = userName.indexOf('@');
		return i >= 0 ? userName.substring(i + 1) : "";
	}

	@Override
	public void close() {
		// Only the latest dispatch's connection is disconnected; a second close, or a close before
		// any dispatch, does nothing.
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	/**
	 * Reads until the stream ends and then closes it, so the whole answer is held in memory before
	 * it is parsed.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			b.write(buf, 0, n);
		}
		in.close();
		return b.toByteArray();
	}

	private static String localName(Node n) {
		String ln = n.getLocalName();
		// Falls back to the qualified name for a DOM built without namespace support: "soap:Body"
		// gives "Body", and a name without a colon stays whole because indexOf gives -1 and
		// substring starts at 0.
		return ln != null ? ln : n.getNodeName().substring(n.getNodeName().indexOf(':') + 1);
	}

	/**
	 * First direct child element with the given local name, ignoring namespaces; a null parent
	 * gives null, so lookups can be chained through missing parts.
	 */
	private static Element child(Element parent, String name) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(localName(n))) {
				return (Element) n;
			}
		}
		return null;
	}

	/**
	 * First child that is an element, skipping whitespace text and comments; null for a null
	 * parent or for one with no element children.
	 */
	private static Element firstElement(Element parent) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}
}

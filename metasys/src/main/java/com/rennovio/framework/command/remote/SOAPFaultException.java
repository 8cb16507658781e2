package com.rennovio.framework.command.remote;

import com.rennovio.framework.command.CommandExecutionException;

import java.util.Vector;

import org.apache.soap.Fault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A SOAP fault answered by the server. The numeric fault code is read from a "code" element of the
 * fault detail when there is one; the detail text is its "message" element, else the fault string.
 */
public class SOAPFaultException extends CommandExecutionException {

	private static final long serialVersionUID = 1L;
	private final Fault fault;
	private Integer faultCode;
	private String detail;

	public SOAPFaultException(Fault fault) {
		super(fault.getFaultString());
		this.fault = fault;
		detail = fault.getFaultString();
		Vector<?> entries = fault.getDetailEntries();
		if (entries != null) {
			for (Object o : entries) {
				if (!(o instanceof Element)) {
					continue;
				}
				Element e = (Element) o;
				String name = e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
				String text = e.getTextContent() == null ? "" : e.getTextContent().trim();
				if ("code".equalsIgnoreCase(name)) {
					try {
						faultCode = Integer.valueOf(text);
					} catch (NumberFormatException nfe) {
						// no numeric code
					}
				} else if ("message".equalsIgnoreCase(name)) {
					detail = text;
				} else {
					findIn(e);
				}
			}
		}
	}

	private void findIn(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
				String text = n.getTextContent().trim();
				if ("code".equalsIgnoreCase(name) && faultCode == null) {
					try {
						faultCode = Integer.valueOf(text);
					} catch (NumberFormatException nfe) {
						// no numeric code
					}
				} else if ("message".equalsIgnoreCase(name)) {
					detail = text;
				}
			}
		}
	}

	public Fault getFault() {
		return fault;
	}

	public Integer getFaultCode() {
		return faultCode;
	}

	public String getDetail() {
		return detail;
	}
}

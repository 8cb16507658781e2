/*
 * Parses, creates and serialises DOM documents, each through a fresh namespace-aware builder, and
 * assembles XML Encryption elements. createEncryptedDataElement must run first to make the
 * EncryptedData root; keyInfoElement and cipherDataElement then append to it, and their call order
 * sets the child order.
 */
package com.rennovio.framework.util;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * DOM helpers: documents from files, streams and readers, elements as text, and the XML
 * encryption elements of the encrypted login.
 */
public final class XmlUtil {

	public static final String XMLENC_NS = "http://www.w3.org/2001/04/xmlenc#";
	public static final String XMLDSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

	private XmlUtil() {
	}

	/**
	 * A new factory and builder are made on each call, so no parser state is shared between
	 * callers; namespace awareness makes parsed elements keep their namespace URIs.
	 */
	private static DocumentBuilder builder() {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			return f.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// A configuration failure is turned unchecked so the helpers need not declare it.
			throw new IllegalStateException(e);
		}
	}

	public static Document createNewDocument() {
		return builder().newDocument();
	}

	public static Document createDocumentFromFile(File file) throws Exception {
		return builder().parse(file);
	}

	public static Document createDocumentFromStream(InputStream in) throws java.io.IOException, org.xml.sax.SAXException {
		return builder().parse(in);
	}

	public static Document createDocumentFromReader(Reader reader) throws Exception {
		return builder().parse(new InputSource(reader));
	}

	public static String getElementAsString(Element e) {
		return getElementAsString(e, true);
	}

	/**
	 * @param omitDeclaration true to leave out the XML declaration
	 */
	public static String getElementAsString(Element e, boolean omitDeclaration) {
		if (e == null) {
			return null;
		}
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// The default transformer copies the element unchanged; only the declaration is
			// toggled, and the one-argument form leaves it out.
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitDeclaration ? "yes" : "no");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(e), new StreamResult(w));
			return w.toString();
		} catch (Exception x) {
			throw new IllegalStateException(x);
		}
	}

	/**
	 * The element as text with the whitespace between tags removed.
	 */
	public static String getElementAsCleanedString(Element e) {
		String s = getElementAsString(e, true);
		// Example: "<a>\n  <b/>\n</a>" becomes "<a><b/></a>"; only whitespace runs lying wholly
		// between a > and a < are dropped, so whitespace-only text content vanishes too.
		return s == null ? null : s.replaceAll(">\\s+<", "><").trim();
	}

	/**
	 * @return a new EncryptedData element (XML encryption) in a new document
	 */
	public static Element createEncryptedDataElement() {
		Document d = createNewDocument();
		Element ed = d.createElementNS(XMLENC_NS, "EncryptedData");
		// Type is the namespace URI with "Element" appended, marking the encrypted content as an
		// element.
		ed.setAttribute("Type", XMLENC_NS + "Element");
		Element m = d.createElementNS(XMLENC_NS, "EncryptionMethod");
		m.setAttribute("Algorithm", XMLENC_NS + "rc2-cbc");
		ed.appendChild(m);
		// The element becomes the new document's root, so the later helpers reach that document
		// through getOwnerDocument.
		d.appendChild(ed);
		return ed;
	}

	/**
	 * Adds the KeyInfo holding the encrypted session key.
	 */
	public static void keyInfoElement(Element encryptedData, String encryptedKey) {
		// Nodes are created in the EncryptedData's own document so they can be appended to it
		// without importing.
		Document d = encryptedData.getOwnerDocument();
		Element ki = d.createElementNS(XMLDSIG_NS, "KeyInfo");
		Element ek = d.createElementNS(XMLENC_NS, "EncryptedKey");
		Element m = d.createElementNS(XMLENC_NS, "EncryptionMethod");
		m.setAttribute("Algorithm", XMLENC_NS + "rsa-1_5");
		ek.appendChild(m);
		Element cd = d.createElementNS(XMLENC_NS, "CipherData");
		Element cv = d.createElementNS(XMLENC_NS, "CipherValue");
		cv.setTextContent(encryptedKey);
		cd.appendChild(cv);
		ek.appendChild(cd);
		ki.appendChild(ek);
		// KeyInfo goes after any existing children, so calling this before cipherDataElement
		// places it ahead of CipherData.
		encryptedData.appendChild(ki);
	}

	/**
	 * Adds the CipherData holding the encrypted content and its initialisation vector.
	 */
	public static void cipherDataElement(Element encryptedData, String cipherValue, String initVector) {
		Document d = encryptedData.getOwnerDocument();
		Element cd = d.createElementNS(XMLENC_NS, "CipherData");
		Element iv = d.createElementNS(XMLENC_NS, "InitVector");
		iv.setTextContent(initVector);
		Element cv = d.createElementNS(XMLENC_NS, "CipherValue");
		cv.setTextContent(cipherValue);
		cd.appendChild(iv);
		cd.appendChild(cv);
		encryptedData.appendChild(cd);
	}
}

/*
 * Reads a parameter definition file into a ParameterDefinitionView and accepts two XML layouts. A
 * file is tested first for a parameterDefinitionView element and then for a Template element. Each
 * test and each parse reads the file again through XmlUtil. The first layout is read directly from
 * its name attribute and its cafObjectsModel elements. The second is rebuilt as text in the first
 * layout's form, parsed again and passed to the same cafObjectsModel step, so both paths end in
 * BusinessObjectFactory.
 */
package com.rennovio.metasys.ui.component.trunkutilities;

import com.rennovio.domain.trunkutilities.CafObjectsModel;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.framework.util.XmlUtil;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ParameterDefinitionUtils
{

  private final static String CCT_PARAMETER_DEFINITION_TAG = "Template";
  private final static String SCT_PARAMETER_DEFINITION_TAG = "parameterDefinitionView";
  protected final static String VIEW_TAG = "viewData";
  protected final static String OBJECT_TAG = "object";
  protected final static String NAME_ATTR = "name";

  /**
   * Returns null when the file has neither tag, cannot be parsed or fails during conversion. When
   * both tags are present the parameterDefinitionView layout wins because it is tested first.
   */
  public static ParameterDefinitionView readParameterDefinitionFromFile(File file)
  {
    ParameterDefinitionView ppv = null;
    if (isSCTParameterDefinitionView(file))
    {
      ppv = parseSCTParameterDefinitionView(file);
    }
    else if (isCCTParameterDefinitionView(file))
    {
      ppv = parseCCTParameterDefinitionView(file);
    }
    return ppv;
  }

  private static boolean isSCTParameterDefinitionView(File file)
  {
    return tagNameExistsInDocument(file, SCT_PARAMETER_DEFINITION_TAG);
  }

  private static boolean isCCTParameterDefinitionView(File file)
  {
    return tagNameExistsInDocument(file, CCT_PARAMETER_DEFINITION_TAG);
  }

  /**
   * Any exception while reading counts as the tag being absent, so a malformed file just yields
   * false.
   */
  private static boolean tagNameExistsInDocument(File file, String tagname)
  {
    boolean isDefinitionView = false;
    try
    {
      Document doc = XmlUtil.createDocumentFromFile(file);
      if (doc != null)
      {
        NodeList nl = doc.getElementsByTagName(tagname);
        if (nl != null && nl.getLength() >= 1)
        {
          isDefinitionView = true;
        }
      }
    }
    catch (Exception e)
    {
      isDefinitionView = false;
    }
    return isDefinitionView;
  }

  private static ParameterDefinitionView parseSCTParameterDefinitionView(File file)
  {
    String name = null;
    CafObjectsModel objectsModel = null;

    try
    {
      Document doc = XmlUtil.createDocumentFromFile(file);

      if (doc != null)
      {
        // Only the first matching element supplies the name. If there is none, the view is built
        // with a null name.
        Node pdvNode = doc.getElementsByTagName(SCT_PARAMETER_DEFINITION_TAG).item(0);
        if (pdvNode != null)
        {
          name = ((Element) pdvNode).getAttribute("name");
        }

        objectsModel = parseDocumentForCafObjModel(doc);
      }
    }
    catch (Exception e)
    {
      return null;
    }

    return new ParameterDefinitionView(name, objectsModel);
  }

  /**
   * Serialises the cafObjectsModel elements in document order and joins the text before passing it
   * to BusinessObjectFactory. With no such element the factory receives an empty string.
   */
  private static CafObjectsModel parseDocumentForCafObjModel(Document doc) throws TransformerConfigurationException, TransformerFactoryConfigurationError,
      TransformerException
  {
    NodeList nl = doc.getElementsByTagName("cafObjectsModel");
    String xmlString = "";
    StringWriter stringWriter = new StringWriter();

    Transformer transformer = TransformerFactory.newInstance().newTransformer();

    for (int i = 0; i < nl.getLength(); ++i)
    {
      Node n = nl.item(i);
      // The writer is reused, so its buffer is emptied before each element to keep earlier output
      // from being appended again.
      stringWriter.getBuffer().setLength(0);
      transformer.transform(new DOMSource(n), new StreamResult(stringWriter));
      xmlString += stringWriter.toString();
    }

    return (CafObjectsModel) BusinessObjectFactory.createBusinessObject(CafObjectsModel.class, new StringReader(xmlString), true);
  }

  private static ParameterDefinitionView parseCCTParameterDefinitionView(File file)
  {
    String name = null;
    CafObjectsModel objectsModel = null;
    try
    {
      Document doc = XmlUtil.createDocumentFromFile(file);
      if (doc != null)
      {
        // The view name is the file name without its last extension: trunk.view.xml gives
        // trunk.view, while .hidden stays whole because a dot at index 0 is not stripped.
        name = file.getName();
        int dotIndex = name.lastIndexOf(".");
        if (dotIndex > 0)
        {
          name = name.substring(0, dotIndex);
        }

        NodeList nl = doc.getElementsByTagName("Attribute");
        // Builds XML text in the parameterDefinitionView layout. Its name attribute keeps the full
        // file name with the extension, unlike the name of the returned view.
        String cafObjs = "<parameterDefinitionView name=\"" + escapeXml(file.getName()) + "\">" + "<cafObjectsModel cafControllerFQR=\"\" cafResourceFQR=\"\">";
        for (int i = 0; i < nl.getLength(); ++i)
        {
          Node attrNode = nl.item(i);
          NodeList elementNode = nodeToElement(attrNode, "Element");
          // Each Attribute element must contain Element, BacOid, property and data descendants
          // with these attributes. If one is missing an exception is thrown and the whole parse
          // returns null.
          String objectName = elementNode.item(0).getAttributes().getNamedItem("Name").getNodeValue();
          NodeList bacOidNode = nodeToElement(attrNode, "BacOid");
          String bacIdClassName = bacOidNode.item(0).getAttributes().getNamedItem("Class").getNodeValue();
          String bacId = bacOidNode.item(0).getAttributes().getNamedItem("Id").getNodeValue();
          NodeList propertyNode = nodeToElement(attrNode, "property");
          String propId = propertyNode.item(0).getAttributes().getNamedItem("id").getNodeValue();
          // The property name comes from a DictionaryUtil lookup keyed by the numeric id. A
          // non-numeric id throws NumberFormatException, which also ends the parse with null.
          String propName = DictionaryUtil.getValue(509, new Integer(propId));
          NodeList dataNode = nodeToElement(attrNode, "data");
          // The type is the node name of the second child node of the first data element.
          String type = dataNode.item(0).getChildNodes().item(1).getNodeName();
          // Names and ids are escaped so that quotes or angle brackets in them cannot break the
          // generated markup.
          cafObjs += "<cafObjects objectName=\"" + escapeXml(objectName) + "\">" + "<bacoid>" + "<name/>" + "<content>" + escapeXml(bacId) + "</content>" + "<id>"
              + escapeXml(bacIdClassName) + "</id>" + "</bacoid>" + "<cafProperties propertyId=\"" + escapeXml(propId) + "\" propertyName=\"" + escapeXml(propName) + "\" type=\"" + type + "\"/>" + "</cafObjects>";
        }

        cafObjs += "</cafObjectsModel></parameterDefinitionView>";
        Document doc2 = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(cafObjs)));
        objectsModel = parseDocumentForCafObjModel(doc2);
      }

    }
    catch (Exception e)
    {
      return null;
    }
    return new ParameterDefinitionView(name, objectsModel);
  }

  // Escapes a value for use in XML text or a quoted attribute
  private static String escapeXml(String value)
  {
    if (value == null)
    {
      return null;
    }
    // The ampersand is replaced first so the entities produced by later replacements are not
    // escaped again; for example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
  }

  /**
   * Casts the node to Element, so a non-element node throws ClassCastException. It returns all
   * descendants with the given tag, not only direct children.
   */
  private static NodeList nodeToElement(Node node, String pointer)
  {
    Element element = (Element) node;
    return element.getElementsByTagName(pointer);
  }
}

package com.rennovio.metasys.ui.wizard.controllerdatasource;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * An XML file the wizard sends to a controller's object as its content: parsed once, its
 * document kept for the transfer.
 */
public class ImportFileHelper
{
    private static final Logger logger = Logger.getLogger(ImportFileHelper.class);

    private final File file;
    private Document content;
    private String error;

    public ImportFileHelper(File file)
    {
        this.file = file;
    }

    /** @return true when the file parses and has an element below its root */
    public boolean validateItem()
    {
        if (content == null && error == null)
        {
            try
            {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setExpandEntityReferences(false);
                content = f.newDocumentBuilder().parse(file);
                content.getDocumentElement().normalize();
                // whitespace between the elements is no content
                for (Node n = content.getDocumentElement().getFirstChild(); n != null;)
                {
                    Node next = n.getNextSibling();
                    if (n.getNodeType() == Node.TEXT_NODE && n.getTextContent().trim().isEmpty())
                    {
                        n.getParentNode().removeChild(n);
                    }
                    n = next;
                }
            }
            catch (Exception e)
            {
                logger.error("Unable to parse " + file, e);
                error = e.getMessage();
                content = null;
            }
        }
        return content != null && content.getDocumentElement().getFirstChild() instanceof org.w3c.dom.Element;
    }

    /** @return the parsed file (null when it does not parse) */
    public Document getFileParsingContent()
    {
        return validateItem() || content != null ? content : null;
    }

    /** @return why the file does not parse, or null */
    public String getError()
    {
        return error;
    }
}

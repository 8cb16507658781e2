package com.rennovio.metasys.ui.component.trunkutilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

import com.rennovio.domain.trunkutilities.CafObject;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;

/**
 * A set of field-controller parameters (CAF objects and their properties) that the rapid archive
 * shows as columns. Default is the set shipped with the client (DefaultParameterDefinition.xml);
 * loadView reads a saved parameter view (an item below the parameter sheets folder) from the
 * server. Both are parameter definition files read by ParameterDefinitionUtils.
 */
public class ParameterDefinition
{
    private static final Logger logger = Logger.getLogger(ParameterDefinition.class);

    /** The file type a parameter view's definition is stored under. */
    public static final int PARAMETER_VIEW_FILE_TYPE = 902;

    public static final ParameterDefinition Default = loadDefault();

    private final String name;
    private final List<CafObject> cafObjects;

    public ParameterDefinition(String name, List<CafObject> cafObjects)
    {
        this.name = name;
        this.cafObjects = cafObjects == null ? new ArrayList<CafObject>() : new ArrayList<CafObject>(cafObjects);
    }

    public String getName()
    {
        return name;
    }

    public List<CafObject> getCafObjects()
    {
        return Collections.unmodifiableList(cafObjects);
    }

    /** @return the parameters of a saved view (the option's item is the view's reference); none when it can't be read */
    public static ParameterDefinition loadView(ViewModeOption option)
    {
        if (option == null || option.getItem() == null)
        {
            return new ParameterDefinition(null, null);
        }
        try
        {
            Element xml = ItemMonitoringAndCommandingWS.readFileXml(option.getItem(), PARAMETER_VIEW_FILE_TYPE);
            File f = File.createTempFile("parameterView", ".xml");
            try
            {
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(xml), new StreamResult(f));
                return fromFile(f, option.toString());
            }
            finally
            {
                f.delete();
            }
        }
        catch (Exception e)
        {
            logger.error("Unable to read the parameter view " + option.getItem(), e);
            return new ParameterDefinition(option.toString(), null);
        }
    }

    /** Reads a parameter definition file (SCT or CCT layout). */
    public static ParameterDefinition fromFile(File file, String fallbackName)
    {
        ParameterDefinitionView view = ParameterDefinitionUtils.readParameterDefinitionFromFile(file);
        if (view == null || view.getCafObjectsModel() == null)
        {
            return new ParameterDefinition(fallbackName, null);
        }
        return new ParameterDefinition(view.getName() == null ? fallbackName : view.getName(),
                view.getCafObjectsModel().getCafObjects());
    }

    private static ParameterDefinition loadDefault()
    {
        try (InputStream in = ParameterDefinition.class.getResourceAsStream("DefaultParameterDefinition.xml"))
        {
            if (in == null)
            {
                return new ParameterDefinition("Default", null);
            }
            File f = File.createTempFile("defaultParameters", ".xml");
            try
            {
                try (OutputStream out = new FileOutputStream(f))
                {
                    in.transferTo(out);
                }
                return fromFile(f, "Default");
            }
            finally
            {
                f.delete();
            }
        }
        catch (Exception e)
        {
            logger.error("Unable to read the default parameter definition", e);
            return new ParameterDefinition("Default", null);
        }
    }
}

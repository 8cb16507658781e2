package com.rennovio.metasys.command;

import com.rennovio.domain.sharedrep.Annotation;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.RemoteExecutionException;
import com.rennovio.framework.mve.MVEData;
import com.rennovio.framework.mve.MVERemoteCommand;
import com.rennovio.metasys.command.remote.CommandAttribute;
import com.rennovio.metasys.command.remote.CommandAttributes;
import com.rennovio.metasys.command.remote.SuppressParameterWrapper;

import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Adds an xmlns attribute with the EventAndAudit namespace to every annotation element matched by
 * the XPath.
 */
@CommandAttributes(attributes = { @CommandAttribute(xpath="/descendant::annotation", name="xmlns", value=
 "http://johnsoncontrols.com/MetasysIII/2002/1/EventAndAudit")})
@SuppressParameterWrapper
public class AddItemAnnotation extends MVERemoteCommand {

    private static final long serialVersionUID = 31;

    private static final String PROPERTY_PATH = "AddItemAnnotation.properties";

    // Loaded once when the class loads and shared by every instance.
    private static final Properties DEFAULT_PROPERTIES = createDefaultProperties(AddItemAnnotation.class,
         AddItemAnnotation.PROPERTY_PATH);

    private static final String REFERENCE_KEY = "reference";
    private static final String ANNOTATION_KEY = "annotation";

    private AddItemAnnotation(MVEData mveData) {
        super(AddItemAnnotation.DEFAULT_PROPERTIES, mveData);
    }

    /**
     * Use this method to create a command with default properties.
     * @param mveData
     * @return the AddItemAnnotation command
     */
    public static AddItemAnnotation createDefaultCommand(MVEData mveData) {
        // The constructor is private, so this factory is the only way to create the command.
        return new AddItemAnnotation(mveData);
    }

    /**
     * Sets the reference of the item to annotate.
     * @param value
     */
    public void setReference(String value) {
        put(AddItemAnnotation.REFERENCE_KEY, value);
    }

    /**
     * Sets the annotation to add.
     * @param value
     */
    public void setAnnotation(Annotation value) {
        put(AddItemAnnotation.ANNOTATION_KEY, value);
    }

    /**
     * Executes the command and reports failures as a RemoteException.
     * @throws RemoteException
     */
    public void addAnnotation() throws RemoteException {
        // A CommandExecutionException is rethrown as a RemoteExecutionException that carries
        // getErrorMessage() and keeps the original as its cause.
        try {
            execute();
        } catch (CommandExecutionException x) {
            throw new RemoteExecutionException(getErrorMessage(), x);
        }
    }

    /*
     * Dispatches the command to the server.
     */
    public void execute() throws CommandExecutionException {
        // Called directly, execute reports failures as a CommandExecutionException rather than a
        // RemoteException.
        dispatch();
     }
}

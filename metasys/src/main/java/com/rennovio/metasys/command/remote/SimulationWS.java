/*
 * Runs simulation commands through static wrappers. Each one loads that command's properties file
 * from the classpath with RemoteCommandUtil, builds the command, calls processCommand and returns
 * the command's Integer result. If the properties file cannot be loaded, a
 * CommandExecutionException is thrown before any command is built.
 */
package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.CommandExecutionException;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Wrapper methods for the simulation remote commands.
 * 
 * 
 */
public class SimulationWS
{
    private final static Logger logger = Logger
            .getLogger(SimulationWS.class);

    /**
     * Private, so the class is used only through its static methods.
     */
    private SimulationWS()
    {

    }

    public static Integer IsSimulationStarted() throws CommandExecutionException
    {
        Properties commandProperties = RemoteCommandUtil.getCommandProperties(
            "/com/rennovio/metasys/command/remote/issimulationstartedrmtcmd.properties",
            SimulationWS.class);

        IsSimulationStartedRmtCmd command = new IsSimulationStartedRmtCmd(
            commandProperties);

        command.processCommand();

        return command.getResult();
    } // IsSimulationStarted

    public static Integer StartSimulation(String archiveName, String reference)
            throws CommandExecutionException
    {
        Properties commandProperties = RemoteCommandUtil.getCommandProperties(
            "/com/rennovio/metasys/command/remote/startsimulationrmtcmd.properties",
            SimulationWS.class);

        StartSimulationRmtCmd command = new StartSimulationRmtCmd(
            commandProperties);

        // Both values must be put into the command before processCommand runs.
        command.setArchiveName(archiveName);
        command.setReference(reference);

        command.processCommand();

        // StartSimulationRmtCmd's result starts as null, so callers must allow for a null return.
        return command.getResult();
    } // StartSimulation

    public static Integer StopSimulation() throws CommandExecutionException
    {
        Properties commandProperties = RemoteCommandUtil.getCommandProperties(
            "/com/rennovio/metasys/command/remote/stopsimulationrmtcmd.properties",
            SimulationWS.class);

        StopSimulationRmtCmd command = new StopSimulationRmtCmd(
            commandProperties);
        command.processCommand();

        return command.getResult();
    } // StopSimulation
}

/*
 * Builds the command lists shown for global commands on selected navigation tree nodes. At class
 * load it parses a commands XML resource into a cached GlobalCommandList and fills a class id to
 * bacnet class id map from a remote class-info request. getCommandView takes the global command
 * entry of the first node and checks that all nodes share a type and fall under that entry. It
 * then drops commands whose class id limit some node fails and wraps clones of the rest in a new
 * CommandViewData. filterEnumCmds applies enum set values and expands id-ranged commands before
 * wrapping them the same way.
 */
package com.rennovio.metasys.util;

import com.rennovio.domain.command.Command;
import com.rennovio.domain.command.Parameter;
import com.rennovio.domain.core.EnumProp;
import com.rennovio.domain.getclassinfo.ObjectClass;
import com.rennovio.domain.getcommandview.CommandDefns;
import com.rennovio.domain.getcommandview.CommandList;
import com.rennovio.domain.getcommandview.CommandViewData;
import com.rennovio.domain.globalcommand.GCClass;
import com.rennovio.domain.globalcommand.GlobalCommandEntry;
import com.rennovio.domain.globalcommand.GlobalCommandList;
import com.rennovio.framework.command.remote.BusinessObject;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.ui.component.GetClassInfoDirectable;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.summarydef.attribute.AttributeManager;
import com.rennovio.metasys.ui.wizard.WizardUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class GCUtil
{
    private static final Logger logger = Logger.getLogger( GCUtil.class );

    /**
     * Not final because reloadGCfile replaces it, and the new path then holds for any later load.
     */
    private static String COMMAND_FILE_NAME = "/com/rennovio/domain/globalcommand/commands.xml";
    /**
     * Parsed global command entries; null when reading or parsing the resource failed, in which
     * case findGCEntryForClassId logs an error and no node finds an entry.
     */
    private static GlobalCommandList commandData = null;
    /**
     * Filled once by loadBacClassIdMap and not refreshed by reloadGCfile; a class may map to a
     * null bacnet id, which getBacClassId treats as absent.
     */
    private static HashMap<Integer, Integer> classIdToBacClassIdMap = new HashMap<Integer, Integer>();

    static
    {
        // Commands load before the class map; the map load makes a remote class-info call that may
        // show an error dialog or throw, and a RuntimeException thrown here makes GCUtil fail to
        // initialize.
        commandData = loadGCfile();
        loadBacClassIdMap();
    }

    /** 
     * Applies the enum set size and set to enum parameters, and expands each
     * id-ranged command into one command per id.
     */
    public static CommandViewData filterEnumCmds( CommandViewData cmdView, int setSize, int set )
    {
        Command newComm;
        List newCmdDefns = new Vector();
        List fullCmdDefns = null;
        int i;

        // Enum parameters of the passed-in commands are changed in place, so the caller's cmdView
        // also carries the new size and set.
        CommandList cmdList = cmdView.getCommandList();
        CommandDefns comDef = cmdList.getCommandDefns();
        fullCmdDefns = comDef.getCommands();

        for( Iterator commandIt = fullCmdDefns.iterator(); commandIt.hasNext(); )
        {
            Command command = (Command)commandIt.next();

            // Only commands whose limit sets enumsetsize get their parameters rewritten; a null
            // limit or null flag skips this step.
            if( (command.getLimit() != null)
                    && (command.getLimit().getEnumsetsize() != null)
                    && command.getLimit().getEnumsetsize() == true )
            {
                EnumProp pEnumProp = null;

                Parameter parameter = null;
                List pList = command.getParameters().getParameter();
                for( Iterator paramIt = pList.iterator(); paramIt.hasNext(); )
                {
                    parameter = (Parameter)paramIt.next();
                    if( parameter.getData() != null )
                    {
                        if( parameter.getData().getUniqueProp() != null )
                        {
                            pEnumProp = parameter.getData().getUniqueProp().getEnumProp();
                            if( pEnumProp != null )
                            {
                                // Size and set are stored as decimal strings on the unique
                                // property, while the plain enum below takes set as a number.
                                pEnumProp.setSize( Integer.toString( setSize ) );
                                pEnumProp.setSet( Integer.toString( set ) );
                            }
                        }
                        if( parameter.getData().getEnum() != null )
                            parameter.getData().getEnum().setSet( set );
                    }
                }
            }
            // A command with both a low and a high id and no fixed id is a template expanded into
            // one clone per id; every other command is passed through as it is.
            if( (command.getLowId() != null) && (command.getHighId() != null)
                    && (command.getId() == null) )
            {
                int id = command.getLowId().intValue();
                // The clone count is setSize, capped at highId once setSize reaches it: lowId 10,
                // highId 5, setSize 8 gives last_id 15 and ids 10 to 14, while setSize 3 gives ids
                // 10 to 12; a setSize of zero or less yields no clones.
                int last_id = id + setSize;
                if( setSize >= command.getHighId().intValue() )
                    last_id = id + command.getHighId().intValue();
                for( i = id; i < last_id; i++ )
                {
                    newComm = (Command)command.clone();
                    newComm.setUserId( Integer.toString( i ) );
                    // The enum content is the offset from lowId, so in the example above the clone
                    // with user id 12 gets content 2.
                    newComm.getEnum().setContent( Integer.toString( i - id ) );
                    newComm.getEnum().setSet( new Integer( set ) );

                    newCmdDefns.add( newComm );
                }
            }
            else
            {
                newCmdDefns.add( command );
            }
        }

        // Pass-through commands and expanded clones are both cloned again while being wrapped.
        return prepareDomainObjects( newCmdDefns );
    }

    /** 
     * Builds the global command view for the given nodes, or returns null
     * (after informing the user) when no global command applies.
     */
    public static CommandViewData getCommandView( NavNode[] nodes )
    {
        GlobalCommandEntry gcEntry = null;
        List filteredCmds = new Vector();

        // A null or empty selection, or a first node without a class id, returns null without
        // showing any dialog.
        if( nodes == null )
            return null;
        if( nodes.length <= 0 )
            return null;
        if( nodes[0] == null )
            return null;
        if( nodes[0].getClassId() == null )
            return null;

        int classId = nodes[0].getClassId();
        // -1 when the class has no bacnet id mapping.
        int bacClassId = getBacClassId( classId );

        // The entry comes from the first node only; the checks below decide whether the other
        // nodes may share it.
        gcEntry = findGCEntryForClassId( classId, bacClassId );

        // A type mismatch is rejected before class ids are compared, even when the first node has
        // an entry.
        if( !areSameTypes( nodes ) )
        {
            logger.debug( "Incompatible nodes " );
            JOptionPane.showMessageDialog( JOptionPane.getRootFrame(), LangStringResources
                    .getString( "globalcommanddlg.incompatible.object.type.msg" ), LangStringResources
                    .getString( "globalcommanddlg.error.msg" ), JOptionPane.INFORMATION_MESSAGE );
            return null;
        }

        boolean isSingleNode = areSameClassIds( nodes );
        // all nodes share the same class id
        if( isSingleNode )
        {
            // Since every node has the same class id, a found entry is enough and no per-node
            // check is needed.
            if( gcEntry == null )
            {
                logger.debug( "No global command available. " );
                JOptionPane.showMessageDialog( JOptionPane.getRootFrame(), LangStringResources
                        .getString( "globalcommanddlg.no.globalcmd.msg" ), LangStringResources
                        .getString( "globalcommanddlg.error.msg" ), JOptionPane.INFORMATION_MESSAGE );
                return null;
            }

        }
        // nodes of different class ids
        else
        {
            // for these nodes, there is no global command definition available.
            if( !areAllNodesCompatible( nodes ) )
            {
                logger.debug( "Incompatible nodes" );
                JOptionPane.showMessageDialog( JOptionPane.getRootFrame(), LangStringResources
                        .getString( "globalcommanddlg.incompatible.object.type.msg" ), LangStringResources
                        .getString( "globalcommanddlg.error.msg" ), JOptionPane.INFORMATION_MESSAGE );
                return null;
            }
            else if( !validateAllNodesInSameGCEntry( nodes, gcEntry ) )
            {
                // areAllNodesCompatible has already confirmed that the first node has an entry, so
                // gcEntry is non-null here; this branch is taken when some node's class id and
                // bacnet id are both missing from the first node's entry, such as two classes
                // listed under different entries.
                logger.debug( "No global command available. " );
                JOptionPane.showMessageDialog( JOptionPane.getRootFrame(), LangStringResources
                        .getString( "globalcommanddlg.incompatible.object.type.msg" ), LangStringResources
                        .getString( "globalcommanddlg.error.msg" ), JOptionPane.INFORMATION_MESSAGE );
                return null;
            }
        }

        // Every path that reaches here has a non-null gcEntry.
        filteredCmds = applyFilters( gcEntry, nodes );
        return prepareDomainObjects( filteredCmds );
    }

    /**
     * Compares each node's type string with the first node's; a single node always passes.
     */
    private static boolean areSameTypes( NavNode[] nodes )
    {
        String type = nodes[0].getType();
        for( int i = 1; i < nodes.length; i++ )
            if( !type.equals( nodes[i].getType() ) )
                return false;

        return true;
    }

    /**
     * Each node only needs some entry, not necessarily the first node's; the loop stops at the
     * first node with none.
     */
    private static boolean areAllNodesCompatible( NavNode[] nodes )
    {
        boolean bValidate = true;

        for( int i = 0; i < nodes.length; i++ )
        {
            int classId = nodes[i].getClassId();
            int bacClassId = getBacClassId( classId );
            GlobalCommandEntry gcEntry = findGCEntryForClassId( classId, bacClassId );
            if( gcEntry == null )
            {
                bValidate = false;
                break;
            }
        }
        return bValidate;
    }

    /**
     * The Integer class ids are unboxed, so equal values match even when they are different
     * Integer objects.
     */
    private static boolean areSameClassIds( NavNode[] nodes )
    {
        int classId = nodes[0].getClassId();

        for( int i = 1; i < nodes.length; i++ )
        {
            if( classId != nodes[i].getClassId() )
                return false;
        }

        return true;
    }

    /**
     * Keeps commands without a class id limit and keeps a limited command only when every node has
     * exactly that class id: limit 5 with nodes of class 5 and 5 keeps it, with classes 5 and 7
     * drops it. The entry's command order is preserved.
     */
    private static List applyFilters( GlobalCommandEntry gcEntry, NavNode[] nodes )
    {
        List gcCmds = gcEntry.getAllCommands().getAllGCCommands();
        List filteredCmds = new Vector();

        for( int i = 0; i < gcCmds.size(); i++ )
        {
            Command gcCmd = (Command)gcCmds.get( i );
            if( gcCmd.getLimit() != null && gcCmd.getLimit().getClassid() != null )
            {
                if( isOtherClassIdInNodes( gcCmd.getLimit().getClassid(), nodes ) )
                {
                    // Command not to be added to filtered cmds list
                    logger.debug( "Command: " + gcCmd.getId() + " filtered due to classid: "
                            + gcCmd.getLimit().getClassid() + " limit." );
                }
                else
                    filteredCmds.add( gcCmd );
            }
            else
            {
                // No filter to be applied.
                filteredCmds.add( gcCmd );
            }
        }

        return filteredCmds;
    }

    /**
     * True as soon as any node's class id differs from classId; an empty node array gives false.
     */
    private static boolean isOtherClassIdInNodes( int classId, NavNode[] nodes )
    {
        for( int i = 0; i < nodes.length; i++ )
        {
            if( nodes[i].getClassId().intValue() != classId )
                return true;
        }

        return false;
    }

    /**
     * Returns -1 for a class id absent from the map or mapped to null.
     */
    private static int getBacClassId( int classId )
    {
        Integer tempBacClassId = classIdToBacClassIdMap.get( new Integer( classId ) );
        int bacClassId = -1;

        if( tempBacClassId != null )
            bacClassId = tempBacClassId.intValue();

        return bacClassId;
    }

    /**
     * A node passes when either its class id or its bacnet id is listed in the expected entry; one
     * null node or null class id fails the whole set.
     */
    private static boolean validateAllNodesInSameGCEntry( NavNode[] nodes, GlobalCommandEntry expectedGCEntry )
    {
        for( int i = 0; i < nodes.length; i++ )
        {
            NavNode node = nodes[i];
            int classId;
            int bacClassId;

            if( node == null )
                return false;

            if( node.getClassId() == null )
                return false;

            classId = node.getClassId();
            bacClassId = getBacClassId( classId );

            if( !isClassIdInGCEntry( classId, expectedGCEntry ) && !isBacClassIdInGCEntry( bacClassId, expectedGCEntry ) )
            {
                return false;
            }
        }

        return true;
    }

    private static boolean isClassIdInGCEntry( int expectedClassId, GlobalCommandEntry gcEntry )
    {
        List ids = gcEntry.getAllClasses().getAllGCClasses();

        for( int j = 0; j < ids.size(); j++ )
        {
            GCClass obj = (GCClass)ids.get( j );
            if( obj.getId() != null && obj.getId().intValue() == expectedClassId )
                return true;
        }

        return false;
    }

    /**
     * Same scan as isClassIdInGCEntry but on bacnet ids, skipping classes with none; a lookup for
     * -1 matches only a class that lists -1.
     */
    private static boolean isBacClassIdInGCEntry( int expectedBacClassId, GlobalCommandEntry gcEntry )
    {
        List ids = gcEntry.getAllClasses().getAllGCClasses();

        for( int j = 0; j < ids.size(); j++ )
        {
            GCClass obj = (GCClass)ids.get( j );
            if( obj.getBacnetClassId() != null && obj.getBacnetClassId().intValue() == expectedBacClassId )
                return true;
        }
        return false;
    }

    /**
     * Returns the first entry in list order that matches; within each entry the class id is tested
     * before the bacnet id, so an earlier entry matching only by bacnet id wins over a later one
     * matching by class id.
     */
    private static GlobalCommandEntry findGCEntryForClassId( int classId, int bacClassId )
    {
        if( commandData == null )
        {
            logger.error( "Error reading commands.xml file" );
            return null;
        }

        for( int i = 0; i < commandData.getAllGlobalCommandEntries().size(); i++ )
        {
            GlobalCommandEntry obj = commandData.getAllGlobalCommandEntries().get( i );
            if( isClassIdInGCEntry( classId, obj ) )
                return obj;
            if( isBacClassIdInGCEntry( bacClassId, obj ) )
                return obj;
        }
        return null;
    }

    /**
     * Builds a fresh CommandDefns, CommandList and CommandViewData chain around a clone of each
     * command, in the same order.
     */
    private static CommandViewData prepareDomainObjects( List cmds )
    {
        List newCmdDefns = new Vector();

        for( int i = 0; i < cmds.size(); i++ )
        {
            Command command = (Command)cmds.get( i );
            Command newComm = (Command)command.clone();

            newCmdDefns.add( newComm );
        }

        CommandDefns commandDefns = new CommandDefns();
        commandDefns.setCommands( newCmdDefns );

        CommandList commandList = new CommandList();
        commandList.setCommandDefns( commandDefns );

        CommandViewData cmdView = new CommandViewData();
        cmdView.setCommandList( commandList );

        return cmdView;
    }

    /**
     * Null when the commands resource could not be read or parsed.
     */
    public static GlobalCommandList getCommandData()
    {
        return commandData;
    }

    private static GlobalCommandList loadGCfile()
    {
        String xml = null;

        // The leading slash makes this an absolute class path name; the class used only supplies
        // the class loader.
        InputStream stream = AttributeManager.class.getResourceAsStream( COMMAND_FILE_NAME );
        BufferedInputStream inputStream = new BufferedInputStream( stream );
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] data = new byte[4096];
            int n;
            // Reads in 4096-byte chunks until end of stream so the whole file is buffered before
            // parsing.
            while( (n = inputStream.read( data )) != -1 )
                out.write( data, 0, n );
            // Decoded with the platform default charset.
            xml = new String( out.toByteArray() );
        }
        catch( IOException ex )
        {
            logger.error( "Could not load global command file. " + ex.getMessage() );
            return null;
        }
        finally
        {
            try
            {
                // Runs on both the success and the IOException paths; a failed close is only
                // logged at debug level.
                inputStream.close();
            }
            catch( IOException ex )
            {
                logger.debug( "Could not close global command file. " + ex.getMessage() );
            }
        }

        StringReader reader = new StringReader( xml );
        BusinessObject bo;
        bo = BusinessObjectFactory.createBusinessObject( GlobalCommandList.class, reader, true );

        // A null result from the factory leaves commandData null, just as a read failure does.
        if( bo == null )
        {
            logger.error( "Could not create global command business object from XML file." );
            return null;
        }
        else
            return (GlobalCommandList)bo;
    }

    /**
     * Reloads the global command data from the given resource path.
     */
    static void reloadGCfile( String cmdfname )
    {
        // The bacnet class map is not rebuilt, only the command entries.
        COMMAND_FILE_NAME = cmdfname;
        commandData = loadGCfile();
    }

    private static void loadBacClassIdMap()
    {
        // On failure the map stays empty, so getBacClassId returns -1 for every class.
        Collection classes = callGetClassInfo();
        if( classes == null )
        {
            logger.error( "Failed to load classes." );
            return;
        }

        Iterator iter = classes.iterator();
        while( iter.hasNext() )
        {
            ObjectClass classInfo = (ObjectClass)iter.next();
            Integer classId = classInfo.getId();
            Integer bacClassId = classInfo.getBacnetClassid();
            classIdToBacClassIdMap.put( classId, bacClassId );
        }
    }

    private static Collection callGetClassInfo()
    {
        GetClassInfoDirectable gcid = MetasysComponentFactory.instance()
                .createGetClassInfoDirectable();

        // Request info on all classes
        gcid.setReference( null );
        gcid.setClassId( null );
        gcid.setClassVersion( null );

        gcid.setFilter( new Integer( 4 ) );
        gcid.execute();

        String error = gcid.getErrorString();
        // A null error string is treated as a failed call and throws with a localized message.
        if( error == null )
        {
            throw new RuntimeException( LangStringResources.getString( "Wizard.GetClassInfoFailed" ) );
        }
        else if( error != "" )
        {
            WizardUtil.displayErrorBox( JOptionPane.getRootFrame(), error );
            return null;
        }

        // Translate names from localized and/or XML dictionary, if necessary
        gcid.populateNamesFromDictionary();

        return gcid.getReturnedClasses();
    }
}

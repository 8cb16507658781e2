/*
 * Backs a two-column Swing table with an object's priority array. loadData puts the property id
 * into the enum parameter of a prebuilt command and sends it through
 * ItemMonitoringAndCommandingWS. setData then rebuilds the rows from the reply, sorted by priority
 * number, each row holding a priority name and a DataType value. A reply error or a thrown
 * exception becomes a single "Error" row instead. The constructor wires sendEnum into the command,
 * and the same command is reused on every load.
 */
package com.rennovio.metasys.ui.component.priorityarray;

import com.rennovio.domain.command.Command;
import com.rennovio.domain.command.Parameter;
import com.rennovio.domain.command.ParameterList;
import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.ListElement;
import com.rennovio.domain.type.DataTypeFactory;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.DefaultDataType;
import com.rennovio.framework.ui.component.priorityarray.PriorityArrayModel;
import com.rennovio.framework.ui.component.type.DataTypeCellRendererComponentMap;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.gov.DefaultDTCRComponentMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

public class MatasysPriorityArrayModel extends AbstractTableModel implements PriorityArrayModel
{
    /**
     * Each row is a Vector of COLUMN_COUNT cells: column 0 holds a String name and column 1 a
     * DataType. Every setData call replaces the whole table.
     */
    private Vector                    table            = new Vector();

    /** Column count */
    private static final int          COLUMN_COUNT     = 2;

    /** Command id of priority array */
    private static final int          COMMAND_ID       = 6;

    /** The command will be executed */
    private Command                   sendCommand      = new Command();

    /** Prepare the enum for send as parameter */
    private com.rennovio.domain.core.Enum sendEnum        = new com.rennovio.domain.core.Enum();

    private static final Logger       logger           = Logger.getLogger( MatasysPriorityArrayModel.class );

    /**
     * Default constructor. It initialize the parameters for command id.
     */
    public MatasysPriorityArrayModel()
    {
        // Builds the single parameter that carries sendEnum. Later, loadData changes only the
        // enum's content and sends this same command.
        ArrayList parameterArrays = new ArrayList();
        ParameterList parameters = new ParameterList();
        Parameter parameter = new Parameter();
        Data data = new Data();
        data.setEnum( this.sendEnum );
        parameter.setData( data );
        parameterArrays.add( parameter );
        parameters.setParameter( parameterArrays );
        sendCommand.setParameters( parameters );
        sendCommand.setId( String.valueOf( COMMAND_ID ) );
    }

    /**
     * Set Command as data for priority array
     * 
     * @param command
     */
    private void setData( Command command, DataType objectDataType )
    {
        // A new Vector is assigned before any branch, so an error reply leaves one error row and a
        // null parameter collection leaves no rows. Old rows never remain.
        table = new Vector();

        if( command.getError() != null )
        {
            //handle error
            String errorString = DomainObjectUtilities.getErrorString( command.getError() );

            Vector rowDataVector = new Vector( COLUMN_COUNT );
            rowDataVector.add( "Error" );
            rowDataVector.add( new DefaultDataType( errorString ) );
            table.add( rowDataVector );

            return;
        }

        Collection parameters = command.getParameters().getParameter();

        if( parameters == null )
        {
            return;
        }

        // sort the parameters based on priority
        ArrayList sortedParameters = new ArrayList( parameters );
        // Orders the parameters in ascending order of the number in each parameter's first list
        // element. For example, priorities 16, 8 and 10 end up as 8, 10, 16.
        Collections.sort( sortedParameters, new Comparator()
        {
            public int compare( Object o1, Object o2 )
            {
                Parameter parameter1 = (Parameter)o1;
                ListElement listElement1 = parameter1.getData().getList().getListElement().iterator()
                        .next();

                Parameter parameter2 = (Parameter)o2;
                ListElement listElement2 = parameter2.getData().getList().getListElement().iterator()
                        .next();

                return listElement1.getUnsignedLong().getValue().intValue()
                        - listElement2.getUnsignedLong().getValue().intValue();
            }
        } );

        for( Iterator i = sortedParameters.iterator(); i.hasNext(); )
        {
            Parameter parameter = (Parameter)i.next();
            Iterator listI = parameter.getData().getList().getListElement().iterator();

            Vector rowDataVector = new Vector( COLUMN_COUNT );
            // Each parameter's list needs at least two elements: the first is the priority number,
            // which is turned into a name, and the second is the value at that priority. A shorter
            // list throws NoSuchElementException.
            ListElement listElement0 = (ListElement)listI.next();
            ListElement listElement1 = (ListElement)listI.next();
            rowDataVector.add( DictionaryUtil.getPriorityName( listElement0.getUnsignedLong().getValue().intValue() ) );

            Data data = new Data();
            // The new Data takes the unique property of the loaded object's data before the list
            // element's value is copied in. objectDataType must wrap a Data domain object, or the
            // cast throws.
            data.setUniqueProp( ((Data)objectDataType.getDomainObject()).getUniqueProp() );
            DomainObjectUtilities.copyData( listElement1, data );

            rowDataVector.add( DataTypeFactory.getDataType( data, null ) );
            table.add( rowDataVector );
        }
    }

    /**
     * Column 1 reports DataType so the table can pick a renderer for the DataType cells that
     * setData adds, including the error row's DefaultDataType.
     */
    public Class<?> getColumnClass( int columnIndex )
    {
        switch( columnIndex )
        {
        case 1:
            return DataType.class;
        default:
            return Object.class;
        }
    }

    public int getRowCount()
    {
        return table.size();
    }

    public int getColumnCount()
    {
        return COLUMN_COUNT;
    }

    public Object getValueAt( int i, int j )
    {
        return ((Vector)table.get( i )).get( j );
    }

    public DataTypeCellRendererComponentMap createDTCRComponentMap()
    {
        return new DefaultDTCRComponentMap();
    }

    public void loadData( String targetObjectID, DataType data )
    {
        // The enum content is the loaded property id as a string, except that id 813 sends 85. For
        // example, id 87 sends "87".
        this.sendEnum.setContent( String.valueOf( data.getPropertyId() == 813 ? 0x55 // 85
        : data.getPropertyId() ) );
        try
        {
            // If sending throws, it is logged and the table shows the error row with the failure's
            // message, so no previous rows are left behind.
            Command command = ItemMonitoringAndCommandingWS.sendCommand( targetObjectID, this.sendCommand, true );
            setData( command, data );
            fireTableDataChanged();
        }
        catch( Exception e )
        {
            logger.error( "MetasysPriorityArray send command error", e );
            Command failed = new Command();
            // Wraps the exception message in an error with code -1, so setData renders it through
            // the same path as an error reply.
            failed.setError( new com.rennovio.domain.core.Error( -1, e.getMessage() ) );
            setData( failed, data );
            fireTableDataChanged();
        }
    }

}

package com.rennovio.metasys.util;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.devicelist.DeviceState;
import com.rennovio.domain.type.StringDataType;
import com.rennovio.framework.command.remote.SOAPFaultException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.DefaultDataType;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.ui.component.gsi.DeviceGlobalStatus;
import com.rennovio.framework.ui.component.gsi.GlobalStatus;
import com.rennovio.framework.ui.component.gsi.GlobalStatusSummaryTableModel;
import com.rennovio.metasys.ui.wizard.WizardUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

/**
 * Static helpers that derive global status values and write error states into the rows of a global
 * status table.
 */
public class GlobalStatusUtil
{
    private static final Logger logger = Logger.getLogger( GlobalStatusUtil.class );

    private static DataType waitingDataType = null;

    private GlobalStatusUtil()
    {
        // don't instantiate
    }
    
    /**
     * Convenience method for returning a DataType object containing the i18n version of 
     * "Waiting" to be used in UI components that support DataType objects.
     * @return the DataType object.
     */
    public static DataType getDataTypeForWaitingText() {
        if (waitingDataType != null) return waitingDataType;
        
        Data d = new Data();
        d.setString( LangStringResources.getString( "searchresultstablemodel.waiting" ) );
        DataType dt = null;
        try
        {
            // If InvalidPropertyException is thrown, the error is logged and null is returned, so
            // callers must handle null.
            dt = new StringDataType( d, null );
        }
        catch( InvalidPropertyException ipex )
        {
            logger.error( "GlobalStatusUtil.getDataTypeForWaitingText: " + ipex.getMessage() );
        }
        return dt;
    }

    public static GlobalStatus getGlobalStatus( Integer gsiStatus, Integer offlineState )
    {
        // An offline state takes precedence over any gsiStatus value.
        if( offlineState != null && offlineState.intValue() == GlobalStatus.OFFLINE.intValue() )
        {
            return GlobalStatus.OFFLINE;
        }
        // A null gsiStatus means NORMAL.
        GlobalStatus status = GlobalStatus.NORMAL;

        if( gsiStatus != null )
        {
            status = GlobalStatus.getStatus( gsiStatus );
        }

        return status;
    }
    
    /**
     * Determine what the item status should be depending on the global status of its host device.
     * 
     * @param objectReference 
     * @param deviceGSICollection 
     * @return the global status of the item
     */
    public static GlobalStatus determineItemGSIFromDeviceGSI(String objectReference, ArrayList<DeviceGlobalStatus> deviceGSICollection) {
        // Missing input, or a reference whose host device cannot be resolved, is treated as
        // NORMAL.
        if(deviceGSICollection == null || objectReference == null) return GlobalStatus.NORMAL;
        
        String hostDeviceReference = WizardUtil.getHostDeviceFullRef(objectReference);
        if(hostDeviceReference == null) return GlobalStatus.NORMAL;
        
        for(DeviceGlobalStatus dGSI : deviceGSICollection) {
            // The first device entry whose reference equals the host device reference decides the
            // status.
            if(hostDeviceReference.equals(dGSI.reference)) {
                return dGSI.globalStatus;
            }
        }
        
        // A host device that is absent from the collection makes the item OFFLINE with an "unknown
        // device" tooltip. OFFLINE is a shared constant, so the tooltip set here stays on it for
        // every later use.
        GlobalStatus item_GSI = GlobalStatus.OFFLINE;
        item_GSI.setToolTipHelper( LangStringResources.getString( "globalstatus.deviceunknown.suffix" ) );
        return item_GSI;
    }
          
    /**
     * Handles the specified fault and updates the status of the specific item in the GSI table accordingly.
     * @param reference
     * @param e the thrown fault Exception object
     * @throws IllegalArgumentException if the fault type is not SOAPFaultException or the fault code is null.
     */
    public static void handleFault(GlobalStatusSummaryTableModel gsiTableModel, String reference, Object e) throws IllegalArgumentException {
        if (e instanceof SOAPFaultException) {
            // Handle fault code for SOAP fault
            if (((SOAPFaultException) e).getFaultCode() == null) {
                throw new IllegalArgumentException("Null fault code encountered for "
                        + reference + " | "
                        + "A valid fault code should have been set before calling this method. "
                        + "Details for the fault are: "
                        + ((SOAPFaultException) e).getDetail());
            }
            else {
                GlobalStatus gsi;
                // A non-NORMAL status of the host device overrides the fault code. The code is
                // consulted only when the device is NORMAL.
                GlobalStatus localDevI_GSI = determineItemGSIFromDeviceGSI(reference, gsiTableModel.getDeviceGSICollection());
                
                if(localDevI_GSI != GlobalStatus.NORMAL) {
                    gsi = localDevI_GSI;
                } else {
                    // fault code 432 marks the object as offline
                    if(((SOAPFaultException) e).getFaultCode().intValue() == 432) {
                        gsi = GlobalStatus.OFFLINE;
                    } else {
                        gsi = GlobalStatus.SOAP_FAULT;
                    }
                } 
                // true selects an exact match on the object reference rather than a substring
                // match.
                updateGSITableForErrors(gsiTableModel, reference,  gsi, true);
            }
        }
        else {
            throw new IllegalArgumentException( "This method only supports SOAPFaultException type faults" );
        }
    }

    /**
     * @param deviceReference called with the object's reference then followed by deviceReference if object can't be found in table
     * @param gsi the non-normal status of the object
     * @param classMatchRequired functions differently depending on if called with object reference or device reference
     */
    private static void updateGSITableForErrors(GlobalStatusSummaryTableModel gsTableModel, String deviceReference, GlobalStatus gsi, boolean classMatchRequired) {
        // Localized unknown-status text, with a fallback to the resource string when the enum
        // lookup returns null.
        String unknownStatus = WizardUtil.getEnumString( 516, 295 );
        if (unknownStatus == null) {
            unknownStatus = LangStringResources.getString( "searchresultstablemodel.error.unknown" );
        }

        int numRows = gsTableModel.getRowCount() - 1;
        // Rows are visited from last to first.
        for (int row = numRows; row > -1; row--)
        {
            // case used when GSI table error occurs on the device
            if ((!classMatchRequired && WizardUtil.getHostDeviceFullRef( gsTableModel.getValueAt( row, gsTableModel.getColumnReference()).toString() ).equals( deviceReference ))
                // case used when GSI table error occurs on an object
                || (classMatchRequired && gsTableModel.getValueAt( row, gsTableModel.getColumnReference() ).toString().compareTo( deviceReference ) == 0))
            {
                if ((gsTableModel.getValueAt(row, gsTableModel.getColumnGSI()) != gsi) || (gsTableModel.getValueAt(row, gsTableModel.getColumnStatus()).toString() != unknownStatus)) {
                    updateColumnsInRow(gsTableModel, row, unknownStatus, gsi);
                }
            }
        }
    }

    private static void updateColumnsInRow(GlobalStatusSummaryTableModel gsTableModel, int row, final String unknownStatus, GlobalStatus error_SOAPGSI) {
        
        gsTableModel.setValueAt(error_SOAPGSI, row, gsTableModel.getColumnGSI());
        // The unknown text serves as both the value and the display text of the status column.
        gsTableModel.setValueAt(new DefaultDataType(unknownStatus, unknownStatus), row, gsTableModel.getColumnStatus());
        // The configured columns are blanked with one shared empty DataType. A null column set
        // leaves the other columns as they were.
        if (gsTableModel.getColumnsToEmptyWhenError() != null) {
            DataType dt = new DefaultDataType( "" );
            for (Integer column : gsTableModel.getColumnsToEmptyWhenError()) {
                gsTableModel.setValueAt(dt, row, column);
            }
        }
    }

    /**
     * Will set all items corresponding to a device (identified by the reference prefix) to have the
     * local device GSI status.
     */
    public static void updateTableForDeviceGSIErrors(GlobalStatusSummaryTableModel gsTableModel) {
        // Each device status is written to every row whose host device reference is that device's
        // reference.
        for(DeviceGlobalStatus dgsi : gsTableModel.getDeviceGSICollection()) {
            updateGSITableForErrors(gsTableModel, dgsi.reference, dgsi.globalStatus, false);
        }
    }
    
    /**
     * Convenience method to access both DeviceState.isSiteDirector() and isOfflineLocalDevice()
     * 
     * @param deviceState
     * @return true or false
     * 
     * @see com.rennovio.domain.devicelist.DeviceState.isSiteDirector()
     * @see #isOfflineLocalDevice( DeviceState deviceState)
     */
    public static boolean isOfflineSiteDirectorLocalDevice(DeviceState deviceState) {
        return (deviceState.isSiteDirector() && isOfflineLocalDevice(deviceState));
    }
    
    /**
     * Convenience method to access both isLocalDevice() and is_isOffline() in one call.
     * @param deviceState
     * @return true or false
     * @see com.rennovio.domain.devicelist.DeviceState#isLocalDevice()
     * @see com.rennovio.domain.devicelist.DeviceState#is_isOffline()
     */
    public static boolean isOfflineLocalDevice(DeviceState deviceState) {
        return (deviceState.isLocalDevice() && deviceState.is_isOffline());
    }

    /**
     * Default table cell renderer for displaying a global status icon and/or text in a table cell.
     */
    public static class GSITableCellRenderer extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = 4L;
        
        protected boolean showIcon = true;
        protected boolean showText = true;
        public GSITableCellRenderer( ) 
        {
            this( true, true );
        }

        public GSITableCellRenderer( boolean showIcon, boolean showText )
        {
            this.showIcon = showIcon;
            this.showText = showText;
        }

        /**
         * Calls {@link #getTableCellRendererComponent(DefaultTableCellRenderer, GlobalStatus)}.  To customize the setup
         * of the render component further, don't override this method, rather override that method.
         */
        @Override
        public final Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column )
        {
            // The cell value must be a non-null GlobalStatus. Other values throw
            // ClassCastException, and null fails in the overload.
            GlobalStatus gs = (GlobalStatus)value;     
            // The superclass call applies the selection and focus styling and returns this
            // renderer, which the overload then customizes.
            return getTableCellRendererComponent( (DefaultTableCellRenderer)super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row,
                    column ), gs );
        }

        /**
         * Sets the icon to be used, the text, and the tooltip appropriate for the global status in the render component.
         * If the boolean showIcon is false, the icon is set to null.  This behavior can be overriden to customize the 
         * presentation of the renderer.
         * 
         * @param renderer the renderer component that will be made available.
         * @param gs the global status object.
         * @return the customized renderer component
         */
        protected Component getTableCellRendererComponent( DefaultTableCellRenderer renderer, GlobalStatus gs )
        {
            renderer.setIcon( showIcon ? gs.getIcon() : null );
            // The text shown is the status's name(). A null text or icon is used when that part is
            // turned off.
            renderer.setText( showText ? gs.name() : null );
            renderer.setToolTipText( gs.getToolTipText() );
            return renderer;
        }
    }
}

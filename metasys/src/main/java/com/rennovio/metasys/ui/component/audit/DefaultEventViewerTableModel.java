/*
 * A Swing table model for an event viewer. It polls a remote event repository for the event list,
 * downloads the events and turns each one into a 14-cell row vector. It also lets the user
 * acknowledge, discard, annotate and copy the selected rows. A request starts from updateEventList
 * on the calling thread or from updateEventListInBackground on a daemon thread; either way
 * UpdateWS makes the call and a new UpdateUI applies the reply on the Swing event thread through
 * the inherited reconcileMessageListChange. The inherited dataStore, dataView, messageMap and
 * uniqueIdToListItemMap are shared by all the lookups, and the column positions are fixed by the
 * order in which addMessageToDataStore adds cells. The model also listens to DeviceListServer for
 * online and offline changes of its own device, and prepareForDelete must be called to detach it.
 */
package com.rennovio.metasys.ui.component.audit;

import com.rennovio.domain.devicelist.DeviceState;
import com.rennovio.domain.event.CancelEventList;
import com.rennovio.domain.event.Event;
import com.rennovio.domain.event.EventList;
import com.rennovio.domain.event.EventListItem;
import com.rennovio.domain.sharedrep.AnnotationCollection;
import com.rennovio.domain.sharedrep.Item;
import com.rennovio.domain.sharedrep.ListItem;
import com.rennovio.domain.type.BACoidDataType;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.ApacheSOAPDispatcher;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.mve.MVEUtil;
import com.rennovio.framework.type.TimeStamp;
import com.rennovio.framework.ui.component.devicelist.DeviceListListener;
import com.rennovio.framework.ui.component.devicelist.DeviceListServer;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.EventRepositoryUserInterfaceWS;
import com.rennovio.metasys.ui.wizard.WizardUtil;
import com.rennovio.metasys.util.DateTimeUtil;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class DefaultEventViewerTableModel extends AbstractEventAndAuditTableModel implements
        DeviceListListener
{
    private static final Logger logger = Logger.getLogger( DefaultEventViewerTableModel.class );

    /**
     * column headers
     */
    private String[] headers;

    /**
     * fully qualified reference to request remote data from.
     */
    protected String reference;

    /**
     * Cell indexes into each row vector. They must match the order in which addMessageToDataStore
     * adds cells: priority is the third cell, the unique id the twelfth, the acked flag the
     * thirteenth and the category the fourteenth.
     */
    private static final int PRIORITY_COL = 2;
    public static final int UNIQUE_ID_COL = 11;

    private static final int ACKED_COL = 12;

    private static final int ITEM_CATEGORY_COL = 13;

    /**
     * Non-null only while a background request thread is running. It is checked and cleared under
     * the updateWS monitor, so a second request is refused until the first one finishes.
     */
    private Thread updateThread = null;

    private UpdateWS updateWS = new UpdateWS();

    /**
     * Cleared after the first reply that returns a list, so the batch size limit is read from the
     * server only once.
     */
    private boolean firstUpdateEventListCall = true;

    /**
     * The last known connectivity of this model's device. updateDeviceStates acts only when a
     * reported state differs from it.
     */
    protected boolean isOffline = false;

    /**
     * Sends one update request. updateEventList runs it directly and updateEventListInBackground
     * runs it on a daemon thread; each reply it receives is passed to a new UpdateUI.
     */
    private class UpdateWS implements Runnable
    {
        private UpdateUI updateUI = new UpdateUI();

        private EventList curEventList;

        /**
         * Must be set before each run. The list wraps the model's messageNameList, which goes out
         * with the request.
         */
        public void setCurEventList( EventList curEventList )
        {
            this.curEventList = curEventList;
        }

        @Override
        public void run()
        {
            // The Runnable entry used by the background thread. Background requests never flag
            // events as part of a first request.
            run( false );
        }

        private void run( boolean bFirstRequest )
        {
            EventList updatedList = null;

            try
            {
                try
                {
                    int count = 0;

                    // The count is used only for the log line; a null list or a null inner vector
                    // is logged as 0.
                    if ( curEventList != null && curEventList.getEventList() != null )
                    {
                        count = curEventList.getEventList().size();
                    }
                    ApacheSOAPDispatcher.LogToFile(
                            "EventViewer# Pre-WS call updateEventList(), curEventListcount = "
                                    + count, false );

                    // A blocking remote call. A null reply ends the request below without touching
                    // the table.
                    updatedList = EventRepositoryUserInterfaceWS.updateEventList( getReference(),
                            curEventList );

                    // On a first request each returned item is flagged. getDataForList later
                    // copies the flag onto the downloaded events, and addMessageToDataStore passes
                    // it to insertIntoList.
                    if ( bFirstRequest && updatedList != null )
                    {
                        Vector eventVec = updatedList.getEventList();

                        if ( eventVec != null )
                        {
                            for ( Iterator it = eventVec.iterator(); it.hasNext(); )
                            {
                                EventListItem eli = (EventListItem) it.next();

                                eli.setFirstRequest( bFirstRequest );
                            }
                        }
                    }

                    if ( updatedList == null )
                    {
                        logger.error( "Unable to get event data." );

                        return;
                    }

                    // On the first reply only, a stated maximum request size replaces the
                    // inherited MESSAGE_LIST_PROCESS_MAX. The flag is cleared even when no size is
                    // given, so the limit is never taken from a later reply.
                    if ( firstUpdateEventListCall )
                    {
                        if ( updatedList != null && updatedList.getMaxRequestSize() != null )
                        {
                            MESSAGE_LIST_PROCESS_MAX = updatedList.getMaxRequestSize().intValue();
                        }

                        firstUpdateEventListCall = false;
                    }

                    count = 0;
                    if ( updatedList != null && updatedList.getEventList() != null )
                    {
                        count = updatedList.getEventList().size();
                    }

                    ApacheSOAPDispatcher.LogToFile(
                            "EventViewer# Post-WS call updateEventList(), updatedList count = "
                                    + count, false );

                }
                catch ( CommandExecutionException x )
                {
                    // A failed call is logged and dropped, and no UI work is queued.
                    logger.error( "Unable to update event data", x );

                    return;
                }

                // Each reply gets a fresh UpdateUI. This way a later reply cannot replace the list
                // that an earlier, still queued UpdateUI is about to apply.
                updateUI = new UpdateUI();
                updateUI.setUpdatedList( updatedList );

                // Table changes must happen on the Swing event thread. When updateEventList is
                // called from that thread the reply is applied at once; otherwise it is queued.
                if ( SwingUtilities.isEventDispatchThread() )
                {
                    updateUI.run();
                }
                else
                {
                    SwingUtilities.invokeLater( updateUI );
                }
            }
            finally
            {
                // Here this is the UpdateWS instance, the same monitor that both update methods
                // lock, so clearing the field cannot race their check. It runs even after a failed
                // call or a null reply, which lets the next request start.
                synchronized ( this )
                {
                    updateThread = null;
                }
            }
        }

    }

    /**
     * Applies one reply on the Swing event thread. It records the count the server reports as
     * remaining, then merges the returned items into the table.
     */
    private class UpdateUI implements Runnable
    {
        private EventList updatedList;

        public void setUpdatedList( EventList updatedList )
        {
            this.updatedList = updatedList;
        }

        @Override
        public void run()
        {
            if ( updatedList != null )
            {
                // getRemain is the server's count of items not carried in this reply; it is stored
                // through the inherited setUnshownCount.
                setUnshownCount( updatedList.getRemain() );

                int count = 0;

                if ( updatedList != null && updatedList.getEventList() != null )
                {
                    count = updatedList.getEventList().size();
                }

                ApacheSOAPDispatcher.LogToFile(
                        "EventViewer# Pre-call reconcileMessageListChange(), updatedList = "
                                + count, false );

                reconcileMessageListChange( updatedList.getEventList() );

                ApacheSOAPDispatcher.LogToFile(
                        "EventViewer# Post-call reconcileMessageListChange()", false );
            }
        }
    }

    /**
     * Registers with the device list singleton for offline and online notices; prepareForDelete
     * removes this registration.
     */
    public DefaultEventViewerTableModel( String reference, String[] headers, boolean isLogScale )
    {
        super( isLogScale );
        setReference( reference );
        setHeaders( headers );

        DeviceListServer.instance().addListener( this );
    }

    /**
     * getColumnCount
     * 
     * @return int
     */
    @Override
    public int getColumnCount()
    {
        // The column count comes from the headers alone, not from the length of the row vectors.
        return getHeaders().length;
    }

    /**
     * getColumnName
     * 
     * @param column 
     * @return String
     */
    @Override
    public String getColumnName( int column )
    {
        return getHeaders()[column];
    }

    /**
     * getValueAt
     * 
     * @param row 
     * @param column 
     * @return Object
     */
    @Override
    public Object getValueAt( int row, int column )
    {
        // row indexes dataView, the rows currently shown, and not dataStore.
        Vector vec = dataView.get( row );

        return vec.get( column );
    }

    /**
     * getRowCount
     * 
     * @return int
     */
    @Override
    public int getRowCount()
    {
        return dataView.size();
    }
    
    /**
     * Acknowledges the events at the given rows that the user is permitted to acknowledge.
     * 
     */
    public void ackEvent( int rows[] )
    {
    	// Ids whose source needs no priority-based validation go in the first list, and ids whose
    	// source does go in the second. The third list holds the references of the second group,
    	// in the same order as those ids.
    	Vector validReqSourcesUniqueIds = new Vector();
        Vector authorizedUniqueIds = new Vector();
        Vector unauthorizedFullyQualifiedReference = new Vector();

        String itemFQR;
        for ( int i = 0; i < rows.length; i++ )
        {
        	// The category column holds the action id as a string, or null for an event without a
        	// category. A non-numeric value throws NumberFormatException and aborts the whole acknowledge.
        	String category = (String) getValueAt(rows[i], ITEM_CATEGORY_COL);

            // A row is skipped when the user fails the action check with code 70002 for its
            // category. A row with no category always passes on to the split.
            if ( category != null && !MetasysProperties.userAuthorizationRecord
                    .getPermissionForAction( Integer.parseInt( category ), 70002 ) )
            { 
                continue;
            } 
            
            itemFQR = getReferenceAtRow( rows[i] );

            // MVEUtil decides from the item reference and the row's priority whether the row needs
            // extra validation. Such ids are sent in a separate call together with their
            // references.
            if ( MVEUtil.requiresValidationUsingAlarmPriority( itemFQR, ( Integer ) getValueAt(
                    rows[i], PRIORITY_COL ) ) )
            {
                authorizedUniqueIds.add( ( String ) dataView.get( rows[i] )
                        .get( UNIQUE_ID_COL ) );
                unauthorizedFullyQualifiedReference.add( itemFQR );
            }
            else
            {
                validReqSourcesUniqueIds.add( ( String ) dataView.get( rows[i] )
                        .get( UNIQUE_ID_COL ) );
            }
        }

        try
        {
            EventList rtnList;

            // Each group gets its own remote call, and an empty group sends nothing. If no row
            // survives the permission check, no call is made at all.
            if ( validReqSourcesUniqueIds.size() > 0 )
            {
                rtnList = EventRepositoryUserInterfaceWS.acknowledgeEvent( validReqSourcesUniqueIds, getReference(), true, null );

                if ( rtnList != null )
                {
                    reconcileMessageListChange( rtnList.getEventList() );
                }
            }
            if( authorizedUniqueIds.size() > 0 )
            {
                rtnList = EventRepositoryUserInterfaceWS.acknowledgeEvent( authorizedUniqueIds, getReference(), false, unauthorizedFullyQualifiedReference );
                // A CancelEventList reply is not reconciled, so the table stays unchanged for that
                // group.
                if(rtnList != null && !(rtnList instanceof CancelEventList))
                {
                    reconcileMessageListChange( rtnList.getEventList() );
                }
                
            }
        }
        catch ( CommandExecutionException ce )
        {
            // If the first call fails, the second is not sent. If the second call fails, changes
            // already reconciled from the first call stay in place.
            logger.error( "Error acking events: ", ce ); //$NON-NLS-1$

            JOptionPane.showMessageDialog( null, LangStringResources
                    .getString( "alarm.acknowledge.failed" ), "", JOptionPane.ERROR_MESSAGE );
        }
    }
    
    /**
     *	Discards the events at the given rows, split the same way as in ackEvent
     *	by whether the source requires validation.
     *      
     */
    public void discardEvent(int rows[]) 
    {
    	// An empty selection returns before any lookup or remote call.
    	if(rows.length == 0) {
    		return;
    	}
    	Vector validReqSourcesUniqueIds = new Vector();
        Vector authorizedUniqueIds = new Vector();
        Vector unauthorizedFullyQualifiedReference = new Vector();
        
        String itemFQR;
        
        // Unlike ackEvent, no per-category permission check is made before the split.
        for ( int i = 0; i < rows.length; i++ ) { 
        	
        	itemFQR = getReferenceAtRow( rows[i] );
            
        	if ( MVEUtil.requiresValidationUsingAlarmPriority( itemFQR,
		                    ( Integer ) getValueAt( rows[i], PRIORITY_COL ) ) )
	        {
	            authorizedUniqueIds.add( ( String ) dataView.get( rows[i] )
	                    .get( UNIQUE_ID_COL ) );
	            unauthorizedFullyQualifiedReference.add( itemFQR );
	        }
	        else
	        {
	            validReqSourcesUniqueIds.add( ( String ) dataView.get( rows[i] )
	                    .get( UNIQUE_ID_COL ) );
	        }
        }
        
        try {
            
            EventList rtnList;
                                    
            if (validReqSourcesUniqueIds.size() > 0) {
                rtnList = EventRepositoryUserInterfaceWS.discardEvents(
                		getReference(), validReqSourcesUniqueIds, true, null);
                if (rtnList!=null) {
                    reconcileMessageListChange(rtnList.getEventList());
                }
            }
            
            if( authorizedUniqueIds.size() > 0 ) {
                rtnList = EventRepositoryUserInterfaceWS.discardEvents(
                		getReference(), authorizedUniqueIds, false, unauthorizedFullyQualifiedReference);
                // As in ackEvent, a CancelEventList reply is not reconciled.
                if(rtnList != null && !(rtnList instanceof CancelEventList)) {
                    reconcileMessageListChange( rtnList.getEventList() );
                }
            }
        }
        catch ( CommandExecutionException ce ) {
            logger.error( "Error discarding events: ", ce ); //$NON-NLS-1$
            JOptionPane.showMessageDialog( null, LangStringResources
                    .getString( "alarm.discard.failed" ), "", JOptionPane.ERROR_MESSAGE ); //$NON-NLS-1$ //$NON-NLS-2$
        }        
    }
    
    /**
     * isNeedAck
     * 
     * @param row 
     * @return boolean
     */
    public boolean isNeedAck( int row )
    {
        // The icon data is read from dataStore by the row's unique id; its first cell is the
        // EventIconData built in addMessageToDataStore. The result is true only when
        // acknowledgement is required and the acked cell is false.
        String uniqueId = ( String ) dataView.get( row ).get( UNIQUE_ID_COL );
        EventIconData iconData = ( EventIconData ) dataStore.get( uniqueId ).get( 0 );

        return ( iconData.isAckRequired() && !isAcknwoleged( row ) ) ? true : false;

    }

    /**
     * updateEventList
     * 
     */
    public void updateEventList( boolean isFirstRequest )
    {
        // With no reference there is nothing to query, so the table is emptied instead.
        if ( reference == null )
        {
            clearData();

            return;
        }

        // The updateWS monitor serialises this check with the background start and with the
        // clearing of updateThread in UpdateWS.run.
        synchronized ( updateWS )
        {
            if ( updateThread != null || isProcessingMessages() )
            {
                // If a request is in progress, just return and wait until it completes...
                return;
            }

            EventList curEventList = new EventList();

            // The request wraps the inherited messageNameList as its event list.
            curEventList.setEventList( messageNameList );

            updateWS.setCurEventList( curEventList );

            // Runs the request on this thread while still holding the updateWS monitor, so
            // updateEventListInBackground waits until it ends. Only this path can pass a
            // first-request flag of true.
            updateWS.run( isFirstRequest );
        }
    }

    public void updateEventListInBackground()
    {
        synchronized ( updateWS )
        {
            if ( updateThread != null || isProcessingMessages() )
            {
                // If a request is in progress, just return and wait until it completes...
                return;
            }

            EventList curEventList = new EventList();

            curEventList.setEventList( messageNameList );

            updateWS.setCurEventList( curEventList );

            // The thread is a daemon, so a request still waiting on the network does not keep the
            // JVM alive. UpdateWS.run clears updateThread when it is done.
            updateThread = new Thread( updateWS, "Metasys Update Event Viewer" );

            updateThread.setDaemon( true );
            updateThread.start();
        }
    }

    /**
     * updateDataStore
     * 
     * @param listItem 
     */
    @Override
    protected void updateDataStore( ListItem listItem )
    {
        // Refreshes an existing row from a list item: its annotation flags, its acked cell and the
        // cached EventListItem. The id must already be in dataStore.
        EventIconData iconData;
        int row;
        String uniqueId = listItem.getUniqueIdentifier();
        String ackCount;
        String ackState;

        Vector vec = dataStore.get( uniqueId );
        
        iconData = ((EventIconData) vec.get( 0 ));

        // intern() returns the canonical instance, so == against these literals compares content.
        // A count that matches none of the three leaves both flags as they were.
        ackCount = ( listItem.getAnnotationCount() ).intern();
        if ( ackCount == "no_annotations" )
        {
            iconData.setMultipleAnnotations( false );
            iconData.setOneAnnotation( false );
        }
        else if ( ackCount == "one_annotation" )
        {
            iconData.setMultipleAnnotations( false );
            iconData.setOneAnnotation( true );
        }
        else if ( ackCount == "many_annotations" )
        {
            iconData.setMultipleAnnotations( true );
            iconData.setOneAnnotation( false );
        }

        // Any state other than acknowledged, including discarded, stores false in the acked cell.
        ackState = listItem.getState().intern();
        if ( ackState == "acknowledged" )
        {
            vec.set( ACKED_COL, Boolean.TRUE );
        }
        else
        {
            vec.set( ACKED_COL, Boolean.FALSE );
        }

        // The cached list item is kept in step, so FormatString and later lookups by id see the
        // new count and state.
        EventListItem eli = ( EventListItem ) uniqueIdToListItemMap.get( uniqueId );

        eli.setAnnotationCount( ackCount );
        eli.setState( ackState );

        // A vector that is not in dataView gives -1, and then no update event is fired.
        row = dataView.indexOf( vec );

        if ( row >= 0 )
        {
            // Notify listeners that the data changed.
            fireTableRowsUpdated( row, row );
        }
    }

	/**
	 * Items handled by this model are events.
	 */
	@Override 
	protected void addMessageToDataStore(Item item) 
	{
		// Every item is cast to Event; an item of any other type throws ClassCastException.
		addMessageToDataStore((Event) item);
	}
    
    private void addMessageToDataStore( Event event )
    {
        // An event with no item reference is hidden unless the user passes the check with codes
        // 9999 and 70024.
        if ( event.getItemFullyQualifiedReference() == null
                && !MetasysProperties.userAuthorizationRecord.getPermissionForAction( 9999, 70024 ) )
        {
            setUnauthorized( event.getUniqueIdentifier() );

            return;
        }

        if ( event.getItemCategory() != null )
        {
            // The category enum content is parsed as the action id; for example, content 12 checks
            // action 12 against code 70007. Non-numeric content throws NumberFormatException.
            int actionId = Integer.parseInt( event.getItemCategory().getEnum().getContent() );

            if ( !MetasysProperties.userAuthorizationRecord.getPermissionForAction( actionId,
                    70007 ) )
            {
                setUnauthorized( event.getUniqueIdentifier() );

                return;
            }
        }

        Vector msgVec;
        EventIconData iconData;

        // After setUnauthorized the id is gone from uniqueIdToListItemMap. A list item missing for
        // any other reason likewise adds no row.
        ListItem li = uniqueIdToListItemMap.get( event.getUniqueIdentifier() );

        if ( li == null )
        {
            return;
        }

        // Cells are added in a fixed order that every column constant and getColumnClass rely on:
        // 0 icon, 1 status, 2 priority, 3 detection time, 4 item name, 5 value and units, 6
        // description, 7 message, then 8 to 10 BACnet timestamp, device id and point id, 11 unique
        // id, 12 acked flag and 13 category.
        msgVec = new Vector( headers.length );
        iconData = createIconData( ( EventListItem ) li, event );

        newMessageIdToIconData.put( event.getUniqueIdentifier(), iconData );

        msgVec.add( iconData );
        msgVec.add( DomainObjectUtilities.getEnumString( ( event.getCurrentStatus().getEnum() ) ) );
        msgVec.add( new Integer( event.getPriority() ) );
        // The detection time is paired with the server's time zone for display.
        msgVec.add( new TimeStamp( event.getDetectionTimeStamp().getDateTime(), DateTimeUtil
                .getServerTimeZone() ) );
        msgVec.add( event.getItemName() );
        // Value and units are joined with one space; for example, value 72 and units % give 72 %.
        msgVec.add( DomainObjectUtilities.getEnumString( ( event.getValue().getEnum() ) ) + " " +
                DomainObjectUtilities.getEnumString( ( event.getUnits().getEnum() ) ) );
        msgVec.add( event.getItemDescription() );
        msgVec.add( event.getMessage() );

        // Events without BACnet properties get null in these three cells, and getCorrectValueAt
        // turns those nulls into empty text when copying.
        msgVec.add( event.getBacnetProperties() != null ? event.getBacnetProperties().getTimestamp() : null );
        msgVec.add( event.getBacnetProperties() != null ? event.getBacnetProperties().getDeviceID() : null );
        msgVec.add( event.getBacnetProperties() != null ? event.getBacnetProperties().getPointID() : null );

        msgVec.add( event.getUniqueIdentifier() );
        

        // The acked cell is true only for the exact state acknowledged.
        msgVec.add( Boolean.valueOf( ( ( EventListItem ) li ).getState().equals( "acknowledged" ) ) );
        msgVec.add( event.getItemCategory() != null ? event.getItemCategory().getEnum().getContent() : null );

        dataStore.put( event.getUniqueIdentifier(), msgVec );

        // insertIntoList receives the first-request flag and returns the index where the row went,
        // and the insert event reports that index.
        int index = insertIntoList( msgVec, event.isFirstRequest() );

        fireTableRowsInserted( index, index );
    }

    @Override
    protected List getDataForList( Vector<ListItem> listToDownload )
    {
        // Downloads the full events for the requested list items in one call. It then copies each
        // item's first-request flag onto the event at the same position, which relies on the reply
        // keeping request order. If the reply is shorter than the request, the extra items stay
        // unflagged. Returns null when the call fails.
        EventList downloadList = new EventList();
        List myList = null;
        downloadList.setEventList( listToDownload );

        try
        {
            myList = EventRepositoryUserInterfaceWS.getEvents( getReference(), downloadList );

            for ( int i = 0; i < listToDownload.size(); i++ )
            {
                EventListItem eli = ( EventListItem ) listToDownload.get( i );

                if ( i < myList.size() )
                {
                    ( ( Event ) myList.get( i ) ).setFirstRequest( eli.isFirstRequest() );
                }
            }
        }
        catch ( CommandExecutionException e )
        {
            myList = null;
        }

        return myList;
    }

    /**
     * getColumnClass
     * 
     * @param column 
     * @return Class
     */
    @Override
    public Class<?> getColumnClass( int column )
    {
        // Cell 0 renders as icon data, cell 3 as a timestamp, and cells 9 and 10 (device and point
        // ids) as BACoidDataType; every other cell uses Object.
        switch ( column )
        {
            case 0:
                return EventIconData.class;
            case 3:
                return TimeStamp.class;
            case 9:
            case 10:
                return BACoidDataType.class;
            default:
        }

        return Object.class;
    }

    public boolean isColumnSortable( int column )
    {
        // Only the icon column cannot be sorted.
        switch ( column )
        {
            case 0:

                return false;

            default:

                return true;
        }
    }

    private void setHeaders( String[] headers )
    {
        this.headers = headers;
    }

    private String[] getHeaders()
    {
        return headers;
    }

    private void setReference( String reference )
    {
        this.reference = reference;
    }

    /**
     * 
     * @return String
     */
    public String getReference()
    {
        // Every remote call in this class is addressed to this reference.
        return reference;
    }

    /**
     * getItemAtRow
     * 
     * @param row 
     * 
     * @return String
     */
    public String getItemAtRow( int row )
    {
        // row is a dataView index. The event comes from messageMap by the row's unique id.
        Vector vector = dataView.get( row );
        String uniqueId = ( String ) vector.get( UNIQUE_ID_COL );

        return ( ( Event ) messageMap.get( uniqueId ) ).getItemName();
    }

    /**
     * getReferenceAtRow
     * 
     * @param row 
     * @return String
     */
    public String getReferenceAtRow( int row )
    {
        Vector vector = dataView.get( row );
        String uniqueId = ( String ) vector.get( UNIQUE_ID_COL );

        return ( ( Event ) messageMap.get( uniqueId ) ).getItemFullyQualifiedReference();
    }

    public String getGraphicReferenceAtRow( int row )
    {
        Vector vector = dataView.get( row );
        String uniqueId = ( String ) vector.get( UNIQUE_ID_COL );

        // This is the same lookup as getReferenceAtRow, but it returns the graphic reference.
        return ( ( Event ) messageMap.get( uniqueId ) ).getGraphicFullyQualifiedReference();
    }

    public String getGraphicAliasAtRow( int row )
    {
        Vector vector = dataView.get( row );

        String uniqueId = ( String ) vector.get( UNIQUE_ID_COL );

        return ( ( Event ) messageMap.get( uniqueId ) ).getGraphicAlias();
    }

    /**
     * getUniqueIdAtRow
     * 
     * @param row 
     * @return String
     */
    public String getUniqueIdAtRow( int row )
    {
        return ( String ) dataView.get( row ).get( UNIQUE_ID_COL );
    }

    /**
     * Builds the icon flags from two sources: the list item gives the annotation and discarded
     * state, and the event gives ack-required and graphic.
     */
    private EventIconData createIconData( EventListItem myEvent, Event myEvent2 )
    {
        EventIconData iconData = new EventIconData();
        updateAuditIconData( iconData, myEvent, myEvent2 );
        iconData.setNewAudit( isNew( myEvent2 ) );

        return iconData;

    }

    /**
     * @param iconData 
     * @param updateEvent 
     * @param event 
     */
    private void updateAuditIconData( EventIconData iconData, EventListItem updateEvent,
            Event event )
    {
        if ( updateEvent == null ) //incase we didnt get any data
        {
            return;
        }
        String ackCount = ( updateEvent.getAnnotationCount() ).intern();

        if ( ackCount == "no_annotations" )
        {
            iconData.setOneAnnotation( false );
            iconData.setMultipleAnnotations( false );
        }
        else if ( ackCount == "one_annotation" )
        {
            iconData.setOneAnnotation( true );
            iconData.setMultipleAnnotations( false );
        }
        else if ( ackCount == "many_annotations" )
        {
            iconData.setOneAnnotation( false );
            iconData.setMultipleAnnotations( true );
        }

        // A missing acknowledge-required value counts as false.
        iconData.setAckRequired( event.getAcknowledgeRequired() == null ? false : event
                .getAcknowledgeRequired().booleanValue() );
        // A graphic counts only when its reference is non-null and non-empty.
        iconData
                .setAssociatedGraphic( event.getGraphicFullyQualifiedReference() != null
                        && !event.getGraphicFullyQualifiedReference().equals( "" ) ? true : false );
        // Discarded is taken from the list item's state, not from the event.
        iconData.setDiscarded( "discarded".equals( updateEvent.getState() ) );
        iconData.setNewAudit( isNew( event ) );
    }

    /**
     * isAnnotationsSuported
     * 
     * @return boolean
     */
    public boolean isAnnotationsSuported()
    {
        // A failed call and a null reply both give false.
        Boolean rtn;

        try
        {
            ApacheSOAPDispatcher.LogToFile(
                    "EventViewer# Pre-WS call isAnnotationsSupported()", false );

            rtn = EventRepositoryUserInterfaceWS.isAnnotationsSupported( getReference() );

            ApacheSOAPDispatcher.LogToFile(
                    "EventViewer# Post-WS call isAnnotationsSupported()", false );
        }
        catch ( CommandExecutionException ce )
        {
            logger.error( "", ce );

            return false;
        }

        return ( rtn == null ) ? false : rtn.booleanValue();
    }

    /**
     * isAcknwoleged
     * 
     * @param row 
     * @return boolean
     */
    public boolean isAcknwoleged( int row )
    {
        // Reads cell 12, which addMessageToDataStore and updateDataStore always fill with a
        // Boolean.
        return ( ( Boolean ) dataView.get( row ).get( ACKED_COL ) ).booleanValue();
    }

    /**
     * hasAnotations
     * 
     * @param row 
     * @return boolean
     */
    public boolean hasAnotations( int row )
    {
        // The annotation state comes from the icon data in cell 0, and either flag counts.
        EventIconData iconData = ( EventIconData ) dataView.get( row ).get( 0 );

        return ( iconData.isMultipleAnnotations() || iconData.isOneAnnotation() );
    }

    /**
     * getAnnotationsForUniqueId
     * 
     * @param uniqueId 
     * @return AnnotationCollection
     */
    public AnnotationCollection getAnnotationsForUniqueId( String uniqueId )
    {
        // The request holds a single item, the cached list item for the id. A failure is logged
        // and gives null.
        EventList myList = new EventList();
        EventListItem eli = ( EventListItem ) uniqueIdToListItemMap.get( uniqueId );

        myList.setEventList( new Vector( 1 ) );
        myList.getEventList().add( eli );

        try
        {
            return EventRepositoryUserInterfaceWS.getAnnotations( getReference(), myList );
        }
        catch ( CommandExecutionException e )
        {
            logger.error( "Error getting annotations: " + e.getMessage() );

            return null;
        }
    }

    /**
     * addAnnotationForUniqueId
     * 
     * @param uniqueId 
     * @param message 
     */
    public void addAnnotationForUniqueId( String uniqueId, String message )
    {
        EventList myList = new EventList();

        // The current user name goes with the request.
        myList.setUser( FrameworkProperties.userName );

        EventListItem eli = ( EventListItem ) uniqueIdToListItemMap.get( uniqueId );

        myList.setEventList( new Vector( 1 ) );
        myList.getEventList().add( eli );

        try
        {
            EventList returnedList = EventRepositoryUserInterfaceWS.addAnnotation( getReference(),
                    myList, message );

            // The reply is merged into the table at once. A failed call is only logged, so the
            // caller gets no signal.
            reconcileMessageListChange( returnedList.getEventList() );
        }
        catch ( CommandExecutionException e )
        {
            logger.error( "error adding annotation: " + e.getMessage() );
        }
    }

    public int getColumnIndexFromModel( String value )
    {
        // A linear search by exact header text; it returns -1 when no header matches.
        for ( int i = 0; i < headers.length; i++ )
        {
            if ( headers[i].equals( value ) )
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * FormatString
     * 
     * @param rows 
     * 
     * @return String
     */
    public String FormatString( int[] rows )
    {
        // Builds tab-separated text: one header line, then one line per selected row, each ending
        // in a newline. For two selected rows the result has three lines.
        StringBuffer message = new StringBuffer();

        // Header 0 belongs to the icon column and is skipped, matching the rows, which start at
        // cell 1. Two localised headers, for reference and status, are appended at the end.
        for ( int i = 1; i < headers.length; i++ )
        {
            message.append( headers[i] );
            message.append( "\t" ); //$NON-NLS-1$
        }

        
        message.append( LangStringResources.getString( "searchresultstablemodel.headers.reference" ) );
        message.append( "\t" ); //$NON-NLS-1$
        message.append( LangStringResources.getString( "searchresultstablemodel.headers.status" ) );
        message.append( "\n" ); //$NON-NLS-1$

        for ( int i = 0; i < rows.length; i++ )
        {
            int rtnVal;
            rtnVal = rows[i];

            // copy data columns 1 to 10, skipping the icon column
            message.append( getCorrectValueAt( rtnVal, 1 ) );
            message.append( "\t" ); //$NON-NLS-1$

            message.append( getCorrectValueAt( rtnVal, 2 ) );
            message.append( "\t" ); //$NON-NLS-1$

            message.append( getCorrectValueAt( rtnVal, 3 ) );
            message.append( "\t" ); //$NON-NLS-1$

            message.append( getCorrectValueAt( rtnVal, 4 ) );
            message.append( "\t" ); //$NON-NLS-1$

            message.append( getCorrectValueAt( rtnVal, 5 ) );
            message.append( "\t" ); //$NON-NLS-1$

            message.append(getCorrectValueAt( rtnVal, 6 ));
            message.append( "\t" ); //$NON-NLS-1$

            message.append( getCorrectValueAt( rtnVal, 7 ) );
            message.append( "\t" ); //$NON-NLS-1$

            message.append(getCorrectValueAt( rtnVal, 8 ));
            message.append( "\t" ); //$NON-NLS-1$

            message.append( getCorrectValueAt( rtnVal, 9 ) );
            message.append( "\t" ); //$NON-NLS-1$
            message.append( getCorrectValueAt( rtnVal, 10 ) );
            message.append( "\t" ); //$NON-NLS-1$
            
            message.append( getReferenceAtRow( rtnVal ));
            message.append( "\t" ); //$NON-NLS-1$

            // The state is read from the cached list item rather than the acked cell, so discarded
            // and normal can be told apart.
            EventListItem eli = ( (EventListItem) uniqueIdToListItemMap.get( getUniqueIdAtRow( rtnVal) ) );
            String state = eli.getState();
            
            if ( state.equals( "discarded" ) )
            {
            	message.append( LangStringResources.getString( "datafilter.discarded" ) );                    
            }
            else if ( state.equals( "acknowledged" ) )
            {
                message.append( LangStringResources.getString( "datafilter.acknowledged" ) );                    
            }
            else if ( state.equals( "normal" ) )
            {
                message.append( LangStringResources.getString( "datafilter.normal" ) );                    
            }
            else //if in unlikely case an unknown state enum is encountered
            {
                message.append( LangStringResources.getString( "datafilter.unknown" ) );                    
            }

            message.append( "\n" ); //$NON-NLS-1$     
        }

        return message.toString();
    }

    /**
     * getCorrectValueAt
     * 
     * @param rtnVal 
     * @param col 
     * 
     * @return Object, or an empty string if the cell is null
     */
    public Object getCorrectValueAt( int rtnVal, int col )
    {
        // Without this, StringBuffer.append would write the text null for an empty cell.
        if ( getValueAt( rtnVal, col ) != null )
        {
            return getValueAt( rtnVal, col );
        }

        return "";
    }

    /**
     * copy
     * 
     * @param rows 
     */
    public void copy( final int rows[] )
    {
        // The text is built and placed on the clipboard on the Swing event thread, so the model
        // is read on the same thread that reconciles it.
        SwingUtilities.invokeLater( new Runnable()
        {
            @Override
            public void run()
            {
                String stringValue = FormatString( rows );
                StringSelection ssLines = new StringSelection( stringValue );
                Clipboard clipBd = Toolkit.getDefaultToolkit().getSystemClipboard();
                // StringSelection is also its own clipboard owner, so the same object is passed
                // twice.
                clipBd.setContents( ssLines, ssLines );
            }
        } );
    }

    /*
     * Moves the item from the list item map into the unauthorized id map
     */
    private void setUnauthorized( String uniqueId )
    {
        // The id never gets a row, because addMessageToDataStore returns right after this call.
        unauthorizedIdMap.put( uniqueId, uniqueIdToListItemMap.get( uniqueId ) );
        uniqueIdToListItemMap.remove( uniqueId );
    }

    @Override
    public void prepareForDelete()
    {
        // Detaches from the device list before the superclass cleanup, so no device notice reaches
        // a model that is being torn down.
        DeviceListServer.instance().removeListener( this );

        super.prepareForDelete();
    }

    @Override
    public void updateDeviceStates( Collection<DeviceState> deviceStates )
    {
        // This model's own device state is looked up by its reference. Thanks to the break, only
        // the first matching entry in the notice is acted on.
        DeviceState newState = DeviceListServer.instance().getDeviceState( reference );
        Iterator<DeviceState> iter = deviceStates.iterator();
        
        while ( iter.hasNext() )
        {
            DeviceState ds = iter.next();
            
            if ( !newState.isSameDevice( ds ) )
            {
                continue;
            }
            // Only transitions act. Going offline while marked online shows the error box once,
            // and coming online while marked offline calls deviceOnline; repeated notices of the
            // same state do nothing.
            if ( ds.is_isOffline() && !isOffline )
            {
                logger.info( "EventViewer device went offline: " + ds.getHostName() );
               
                isOffline = true;
                
               deviceOffline();
            }
            else if ( !ds.is_isOffline() && isOffline )
            {
                logger.info( "EventViewer device back online: " + ds.getHostName() );
               
                isOffline = false;
                
               deviceOnline();
            }
            
            break;
        }
    }
    
    public void deviceOffline() 
    {
        // Shows a localised error box over the main frame's root pane.
        WizardUtil.displayErrorBox( MetasysProperties.metasysFrameRootPane, LangStringResources.getString("common.error.retrievefailedoffline"));
    }
    
    protected void deviceOnline() 
    {
        // By default this only logs; being protected, it can be overridden by a subclass.
        logger.error("EventViewer device back online: Default deviceOnline() called");
    }
    
}

package com.rennovio.metasys.ui.wizard.archive;

import com.rennovio.domain.command.CancelCommand;
import com.rennovio.domain.command.Command;
import com.rennovio.domain.command.Parameter;
import com.rennovio.domain.command.ParameterList;
import com.rennovio.domain.core.BooleanPointer;
import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.List;
import com.rennovio.domain.core.ListElement;
import com.rennovio.domain.core.ShortPointer;
import com.rennovio.domain.core.Struct;
import com.rennovio.domain.core.StructElement;
import com.rennovio.domain.getclassinfo.ObjectClass;
import com.rennovio.domain.getnavview.Node;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.readpropertiesmultiple.Item;
import com.rennovio.domain.readpropertiesmultiple.ReadProperties;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertiesInputs;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertiesProp;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.DirectableMenuItem;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.wizard.StepTransitionEvent;
import com.rennovio.framework.util.DateUtil;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.framework.util.security.CryptoHome;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.AuthenticateUserMcrCmd;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.GetClassInfoDirectable;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.error.ErrorFrame;
import com.rennovio.metasys.ui.component.event.ViewActionQEvent;
import com.rennovio.metasys.ui.wizard.DefaultWizardPage;
import com.rennovio.metasys.ui.wizard.DestPage;
import com.rennovio.metasys.ui.wizard.LayeredPanel;
import com.rennovio.metasys.ui.wizard.SiteDiscoveryWizardPage;
import com.rennovio.metasys.ui.wizard.SummaryPage;
import com.rennovio.metasys.ui.wizard.WizardUtil;
import com.rennovio.metasys.ui.wizard.objectWizard.ObjectWizardDataPanel;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class SiteDiscoveryWizardDataPanel extends LayeredPanel {

	private static final Logger logger = Logger.getLogger(SiteDiscoveryWizardDataPanel.class);

	//The command parameter IDs used to load/save the data
	private static final int DESTINATION_CMDPARM = 14;
	private static final int COMMON_LOAD_DATA_CMDPARM = 30;
	
	//Pages used
	private SummaryPage summaryPage;
	private SiteDiscoveryWizardPage siteWizardPage;
	private DestPage destPage;
	
	private Integer defaultClassId;				// Default class id of the current selection
	private String defaultClassVersion;
	
	private Integer baseClassId;
	private String selectedClassVersion;

	private DefaultNavNodeModel defaultDestination;
	private Boolean userSelectedDestination;
	
	
	/**
	 * Constructor
	 */
	public SiteDiscoveryWizardDataPanel(int PreviousPageId,
     									   Boolean EndOfBranch,
     									   int parmId,
     									   Integer defaultClassId,
     									   String classVersion,
     									   Boolean userSelectedDestination,
     									   DefaultNavNodeModel defaultDestination,
     									   String buttonName) {
		super(PreviousPageId);

		this.defaultClassId = defaultClassId;

		// baseClassId starts as the default class id and filters the destination tree in
		// initialize.
		this.baseClassId = defaultClassId;
		this.selectedClassVersion = classVersion;
		
		this.defaultDestination = defaultDestination;
		this.userSelectedDestination = userSelectedDestination;
			
		// look up the class version for the default destination
		if (defaultDestination != null)
		{
			// This call reads defaultClassId, so that field must be assigned before it.
			setSelectedDestination(defaultDestination, classVersion);
		}
	}

	
	/**
	 * The finish action
	 *
	 * @return true if the site discovery was inserted
	 */
	public boolean finish(StepTransitionEvent evt) {
		// destPage.getTreeSelection() must return a node by the time finish runs; its reference
		// becomes the parent of the new entry.
		if (insertSiteDiscovery( siteWizardPage.getShouldUpload(), 
				                 siteWizardPage.getUserName(), 
		                         siteWizardPage.getPassword(), 
		                         siteWizardPage.getSiteDirector(), 
		                         destPage.getTreeSelection().getReference(), 
		                         this ) )
    	{
    		// After a successful insert, the first item of the first menu in the main frame's menu
    		// bar is fired; the cast throws ClassCastException if that item is not a
    		// DirectableMenuItem.
    		DirectableMenuItem mi = (DirectableMenuItem) MetasysProperties.metasysFrame.getJMenuBar().getMenu(0).getMenuComponent(0);
    		ViewActionQEvent qevt = new ViewActionQEvent(mi);
    		mi.fireComponentChangedEvent(qevt);
    		return true;
    	}
		return false;
	}


	/**
	 * Initialize the layered panel.  This is called after constructing the instance.
	 */
	public void initialize() {
		// Pages are added at indices 0 to 3; move() keys on steps 1 and 2, so this order must stay
		// in step with it.
		addPage( new DefaultWizardPage( 6, this ), 0 );
		
    	//The Destination page
    	destPage = new DestPage( super.getLastStep(), this, false );
    	addPage( destPage, 1 );
    	
    	siteWizardPage = new SiteDiscoveryWizardPage(this);
    	addPage( siteWizardPage, 2 );
    	
    	// The summary page
		summaryPage = new SummaryPage();
		// These labels are the keys move() later passes to setValue, so both places must use the
		// same resource strings.
		summaryPage.addValue( LangStringResources.getString("Wizard.SummaryParent"), "", null );
		summaryPage.addValue( LangStringResources.getString("SiteView.SiteDirectorAttrLabel"), "", null );
		addPage( summaryPage, 3 );
    	
    	try{
    		// A failed tree population only records an error; the wizard still opens and the
    		// default selection is still applied.
    		destPage.populateTreeWithChildTypeFilter(this.baseClassId, this.selectedClassVersion);
    	} 
    	catch(Exception e){
    		ErrorFrame.getInstance().addError(LangStringResources.getString("Wizard.NoValidTree"));
    	}
    	destPage.setSelection( defaultDestination);
	}
	
	
	/**
	 * Load wizard data
	 *
	 * @param shouldUpload boolean - "upload?" value
	 * @param userName String - userName value
	 * @param password String - password value
	 * @param siteDirectorName String - the site director
	 * @param parentReference String - the parent reference value
	 * @param summaryContainer Component - the container for any error message box
	 *          
	 */
	private static boolean insertSiteDiscovery(boolean shouldUpload, String userName, String password, String siteDirectorName, String parentReference, Component summaryContainer)
    {
		int errorCode = 0;
		
		//Create the command parameter
		Struct struct = new Struct();
		Parameter parm = new Parameter();
		parm.setId( COMMON_LOAD_DATA_CMDPARM  );
		Data commonData = new Data();
		
		ArrayList elements = new ArrayList();
		
		//Create and add the type as a Struct Element
		StructElement elementType = new StructElement();
		// Fields are identified by their index (1, 2, 3, 38, 45, 43, 6, 7, 37, 10), not by their
		// position in the list.
		elementType.setShortVal( new ShortPointer( new Short((short) 21) ));
		elementType.setIndex(new Integer(1));
		elements.add(elementType);
		
		//Create and add the name as a Struct Element
		StructElement elementName = new StructElement();
		elementName.setString(MetasysProperties.getArchiveName());
		elementName.setIndex(new Integer(2));
		elements.add(elementName);
		
		/*
		 * Also need to set the .setUtcTimestamp which is just the current date/time
		 */
		
		//Create and add the UTC timestamp as a Struct Element
		StructElement elementUtc = new StructElement();
		Date date = Calendar.getInstance().getTime();
		// In config service mode the timestamp is an explicit UTC string; otherwise it is an ISO
		// local date-time string, both at index 3.
		if (MetasysProperties.serviceModeIsConfig()) {
			elementUtc.setString(DateUtil.getUtcTimeStamp(date, TimeZone.getTimeZone("UTC"))); //$NON-NLS-1$
		} else {
			elementUtc.setString(DateUtil.getISOLocalDateTimeString(date));
		}
		elementUtc.setIndex(new Integer(3));
		elements.add(elementUtc);
		
		//Explicitly extract and send out time zone information from the parent reference
		Data timeZoneData = extractTimeZoneInfo(parentReference);
		
		//Read it out from the response and set to the struct element
		if (timeZoneData != null) {
			String str = timeZoneData.getEnum().getContent();
			if (str != null) {
				StructElement timeZone = new StructElement();
				timeZone.setString(str);
				timeZone.setIndex(new Integer(38));
				elements.add(timeZone);
			}
		}
		//Create and add the up load as a Struct Element
		StructElement elementUpload = new StructElement();
		elementUpload.setBooleanVal(new BooleanPointer(new Boolean(shouldUpload)));
		elementUpload.setIndex(new Integer(45));
		elements.add(elementUpload);
		
		//Create and add the secure_connection as a Struct Element
		StructElement elementSecureConnection = new StructElement();
		elementSecureConnection.setString(String.valueOf(AuthenticateUserMcrCmd.isSecureConnection));
		elementSecureConnection.setIndex(43);
		elements.add(elementSecureConnection);
		
		/** Create and add the userName:
		 *  over a secure connection send the plain userName,
		 *  otherwise send the encrypted userName
		 * */
		StructElement elementUserName = new StructElement();
		// The same static flag sent at index 43 decides whether user name and password go plain or
		// through CryptoHome.encryptAndEncode.
		if(AuthenticateUserMcrCmd.isSecureConnection){
			elementUserName.setString(userName);
		}else
		{
			elementUserName.setString( CryptoHome.encryptAndEncode(userName) );
			
		}
		elementUserName.setIndex( new Integer(6) );
		elements.add(elementUserName);
		
		// Only the password step is guarded; if it throws, the method logs and returns false
		// without showing an error box.
		try {
			//Create and add the password as a Struct Element
			StructElement elementPassword = new StructElement();
			if(AuthenticateUserMcrCmd.isSecureConnection){
				elementPassword.setString(password);
			}else
			{
				elementPassword.setString( CryptoHome.encryptAndEncode(password) );
			}
			elementPassword.setIndex( new Integer(7) );
			elements.add(elementPassword);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return false;
		}
		
		//Create and add the siteDirector name as a Struct Element
		StructElement siteDirector = new StructElement();
		siteDirector.setString(siteDirectorName);
		siteDirector.setIndex(37);
		elements.add(siteDirector);
		
		//Create and add the client user as a Struct Element
		StructElement user = new StructElement();
		user.setString(FrameworkProperties.userName);
		user.setIndex(new Integer(10));
		elements.add(user);
		
    	//Set the parameters on the complex structure
    	struct.setStructElement(elements);
		commonData.setStruct( struct );
		parm.setData( commonData );
    	
		
    	/* 
    	 * Create the parent reference parameter in the form
    	 * "parentReference,27"
    	 */  	
    	
    	
    	Parameter parm2 = new Parameter();
    	parm2.setId( DESTINATION_CMDPARM );
    	//Create and add the list 
    	ArrayList listElements5 = new ArrayList(1);
    	ListElement listElement5 = new ListElement();
    	StringBuffer buffer = new StringBuffer();
		buffer.append(parentReference);
		buffer.append(",");
		buffer.append(27);
		// The destination value is the parent reference, a comma and 27, so "ref" becomes
		// "ref,27"; a null reference is appended as the text "null".
		listElement5.setString(buffer.toString());
		listElements5.add(listElement5);
		List list5 = new List();
		list5.setListElement(listElements5);
		Data propData5 = new Data();
		propData5.setList(list5);
		parm2.setData( propData5 );
    	
    	//Create the command to upload the data
    	Command saveCmd = new Command();
		// The command carries two parameters, ids 30 and 14, in that order.
		saveCmd.setId( new String("5630"));
    	ArrayList parmList = new ArrayList(2);
    	parmList.add(parm);
    	parmList.add(parm2);
    	
    	//Create the parmList to be set on the command
    	ParameterList parameterList = new ParameterList();
		parameterList.setParameter( parmList );
		saveCmd.setParameters( parameterList );
		
		try 
		{
			Command status = ItemMonitoringAndCommandingWS.sendCommand("", saveCmd);

			// A cancelled command returns false without showing an error box.
			if (status instanceof CancelCommand)
			{
				return false;
			}
			
			if (status != null)
			{
				//Read the result code from the command error or the returned parameters
				com.rennovio.domain.core.Error cmderr = status.getError();
				// An error on the returned command takes precedence; the returned parameters are
				// read only when no error is set.
				if (null != cmderr)
				{
                    errorCode = cmderr.getCode();
				} else {
				    Iterator it = null;
	                if (null != status.getParameters() && null != status.getParameters().getParameter()) {
	                    it = status.getParameters().getParameter().iterator();
	                }
	                // Every Parameter in the reply overwrites errorCode, so the last one decides;
	                // a Parameter without an unsigned short counts as failure (1).
	                while ((null != it) && it.hasNext())
	                {
	                    Object tmp = it.next();
	                    if (tmp instanceof Parameter)
	                    {
	                        Data pData = ((Parameter)tmp).getData();
	                        if (pData.getUnsignedShort() != null)
	                        {
	                            errorCode = pData.getUnsignedShort().getValue();
	                        } else {
	                            //or just set it to something that isn't a success
	                            errorCode = 1;
	                        }
	                    }
	                }
				}
			} else {
            	//or just set it to something that isn't a success
                errorCode = 1;
            }
			
		} 
		catch (Throwable e) 
		{
			// Any Throwable from sending or reading the reply becomes errorCode 1, so it still
			// reaches the error dialog.
			logger.error("Load wizard communication error: " + e); //$NON-NLS-1$
			logger.error(e);
            errorCode = 1;
		}

		// if there was an error, deal with info dialog creation
		if (0 != errorCode)
		{
			
			StringBuffer buf = new StringBuffer(LangStringResources.getString("loadWizard.SummaryError"));
			buf.append("\n");
			try
			{
				// The enum text is optional; if the lookup throws, the message holds only the
				// heading and the code formatted through the loadWizard.valueInParenthesis
				// pattern, with code 1 passed as "1".
				buf.append(DictionaryUtil.getEnumItem(516, errorCode));
				buf.append(" ");
			}
			catch (Throwable t)
			{
				
			}
			Object[] objs = new Object[1];
			objs[0] = Integer.toString(errorCode);
	        MessageFormat handler = new MessageFormat(LangStringResources.getString("loadWizard.valueInParenthesis"));
	        buf.append(handler.format(objs));
			WizardUtil.displayErrorBox(summaryContainer, buf.toString());
			return false;
		}

		return true;

    }
    
	public void move(StepTransitionEvent evt) {
		super.move(evt);
		
		// Leaving step 1 seeds the site director from the selected destination node.
		if( evt.getCurrentStep() == 1 ) 
		{
			siteWizardPage.setSiteDirector( destPage.getTreeSelection() );
		}
		
		// The summary is reset and refilled on each pass through step 2, so it reflects the latest
		// selections.
		if( evt.getCurrentStep() == 2 ) 
		{
			// set the summary page 
			summaryPage.setDefaults();
			summaryPage.setValue( LangStringResources.getString("Wizard.SummaryParent"), destPage.getTreeSelection().getName() );
			summaryPage.setValue( LangStringResources.getString("SiteView.SiteDirectorAttrLabel"), siteWizardPage.getSiteDirector() );
		}
		
	}
	
	
	/**
	 * Determines the default class version by getting the class information
	 * of the node's host device and matching it against the default classId
	 */
	private void setSelectedDestination(DefaultNavNodeModel node, String version) {

		GetClassInfoDirectable getClassInfo = MetasysComponentFactory.instance().createGetClassInfoDirectable();
		getClassInfo.setReference(node.getReference());
		
		// use the host device's classID and version info to find the class
		Node navNode = WizardUtil.getNavView(WizardUtil.getHostDeviceFullRef(node.getReference()));
        // If the host device's nav node is not found, class id and version are passed as null.
        getClassInfo.setClassId(navNode != null ? Integer.valueOf(navNode.getClassId()) : null);
        getClassInfo.setClassVersion(navNode != null ? navNode.getClassVersion() : null);
		getClassInfo.setFilter(new Integer(4));
		getClassInfo.execute();
		
		// look for the default class among the returned classes
		for (Object o : getClassInfo.getReturnedClasses()) {
			if (o instanceof ObjectClass) {
				// The loop stops at the first matching class with a non-null version; a match
				// whose version is null keeps the search going.
				if (((ObjectClass) o).getId().equals(defaultClassId)) {
					// Setting default class version for discover
					Double v = ((ObjectClass) o).getClassVersion();
					if (null != v) {
						defaultClassVersion = v.toString();
						break;
					}
				}
			}
		}
	}
	
	
    /**
     * Reads property 32583 of parentRef and returns the data of the first property of the first
     * item; returns null on CommandExecutionException or when the reply has no item or property,
     * while any other exception passes to the caller.
     */
    public static Data extractTimeZoneInfo(String parentRef) {

        Data timeZoneInfo = null;
        try{  
            ReadProperties req = new ReadProperties();
            ArrayList readItems = new ArrayList(1);
            ArrayList inputs = new ArrayList(1);
            ReadPropertiesInputs input = new ReadPropertiesInputs();
            ReadPropertiesProp objTimeZoneProperty = new ReadPropertiesProp();
            objTimeZoneProperty.setId(32583);
            input.setName(parentRef);
            readItems.add(objTimeZoneProperty);
            input.setReadProps(readItems);
            inputs.add(input);
            req.setObjects(inputs);
            Iterator iterator = ItemMonitoringAndCommandingWS.readPropertyMultiple(parentRef, req).getItems().getItems().iterator();
            if (iterator.hasNext()) {
                Item item = (Item)iterator.next();
                iterator = item.getObject().getProperty().iterator();
                if (iterator.hasNext()) {
                    Property prop = (Property)iterator.next();
                    timeZoneInfo = prop.getData();
                }
            }
            
        } catch (CommandExecutionException e)
        {
            logger.error(e.getMessage(), e); //$NON-NLS-1$
        }        
              
        return timeZoneInfo;
    }
}

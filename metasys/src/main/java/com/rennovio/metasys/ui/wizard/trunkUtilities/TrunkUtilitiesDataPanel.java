package com.rennovio.metasys.ui.wizard.trunkUtilities;

import com.rennovio.domain.command.Command;
import com.rennovio.domain.command.Parameter;
import com.rennovio.domain.command.ParameterList;
import com.rennovio.domain.core.BooleanPointer;
import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.ListElement;
import com.rennovio.domain.core.LongPointer;
import com.rennovio.domain.core.Pair;
import com.rennovio.domain.core.Struct;
import com.rennovio.domain.core.StructElement;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.ui.wizard.StepTransitionEvent;
import com.rennovio.framework.util.DateUtil;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.AuthenticateUserMcrCmd;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.actionq.ActionQOperation;
import com.rennovio.metasys.ui.component.certificatemanagement.CertificateManagementController;
import com.rennovio.metasys.ui.wizard.AbstractSelectDevicesPage;
import com.rennovio.metasys.ui.wizard.DefaultWizardPage;
import com.rennovio.metasys.ui.wizard.LayeredPanel;
import com.rennovio.metasys.ui.wizard.LoadWizardSummaryPage;
import com.rennovio.metasys.ui.wizard.WizardLoadLoginPage;
import com.rennovio.metasys.ui.wizard.WizardSelectDevicesPage;
import com.rennovio.metasys.ui.wizard.WizardUtil;
import com.rennovio.metasys.ui.wizard.loadWizard.LoadWizardCommunicationsOptions;
import com.rennovio.metasys.util.NodeUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Wizard for backing up or restoring field controllers through their supervisors. Pages 0 to 4 are
 * intro, action, device selection, login and summary, and finish sends one ActionQ command per
 * supervisor.
 */
public class TrunkUtilitiesDataPanel extends LayeredPanel 
{
	private static final Logger logger = Logger.getLogger(TrunkUtilitiesDataPanel.class);

	// CONSTANTS
	private static final int COMMON_LOAD_DATA_CMDPARM = 30; // CommonLoadData
	private static final int DESTINATION_CMDPARM = 14;
	private static final int OPERATIONAL_PROBLEM = 32793;
	private static final String EMPTY_STRING = "";

	// Defines list of selected nodes for actionQ
	private List<NavNode> selectedNodeList;

	// Defines what type of load this is
	private ActionQOperation loadType = ActionQOperation.Upload;	
	/**
	 * Drives which page sits at index 3 and which connection fields sendRequest adds. It starts as
	 * PASSTHRU to match the login page built in initialize.
	 */
	private ControllerConnectionType _connectionType = ControllerConnectionType.PASSTHRU;

	// Defines trunk utilities work panels
	private TrunkUtilitiesAction actionPanel = null;
	private AbstractSelectDevicesPage selectDevicesPanel = null;
	private WizardLoadLoginPage loginPage = null;	
	private TrunkUtilitiesLoginDirectEthernet pageDirectEthernet = null;
	private TrunkUtilitiesLoginMstpRouter pageMstpRouter = null;

	private LoadWizardSummaryPage summaryPage = null;

	private final int selectDevicesConstraint = 4;

	// We need to have a pre-selected item based on how the panel was called
	private ArrayList<NavNode> preSelectedItems; 	
	// Determines whether ActionQ needs to be displayed
	private boolean completedSuccessfully = false;

	private ArrayList<Integer> selectionClasses; 	// Filter for tree plant nodes.
	private ArrayList<NavNode> allItems;
	private CertificateManagementController controller = new CertificateManagementController();



	/**
	* This is the constructor for creating LayeredPanel to be added to the base WizardPanel 
	* used for trunk utilities.
	* 
	* @param ulwIndex - index passed on to the layered panel.
	* @param selectedItems - pre-selected items when starting the wizard.
	* @param allItems - all items available to the wizard.
	*/
	public TrunkUtilitiesDataPanel(int ulwIndex, ArrayList<NavNode> selectedItems, ArrayList<NavNode> allItems)
	{
		super(ulwIndex);
		// The last step index matches the five pages added at indexes 0 to 4 in initialize.
		super.setLastStep(4);

		preSelectedItems = selectedItems;
		this.allItems = allItems;
	}
	
	public void initialize() 
	{
		// Wizard - BEGIN
		addPage(new DefaultWizardPage(4, this), 0);

        //----------------------------------------------------------------------------------------------
		// STEP 2 panel - Action Selection 
        //----------------------------------------------------------------------------------------------
		addPage(MetasysComponentFactory.instance().createTrunkUtilitiesFirstPage(this), 
				1);
		// The casts below rely on each getPage index returning the page just added at that index.
		actionPanel = (TrunkUtilitiesAction) getPage(1);

        //----------------------------------------------------------------------------------------------
		// STEP 3 panel - Select Devices
        //----------------------------------------------------------------------------------------------
		addPage(  new WizardSelectDevicesPage(4, this, "4"),				// Select Devices Page; Trunk Utilities
				2);
		selectDevicesPanel = (WizardSelectDevicesPage) getPage(2);

	    // Create and set selection classes.
        selectionClasses = new ArrayList<Integer>();
        selectionClasses.addAll(NodeUtil.getJciIntegrationClassIds());
        selectionClasses.addAll(NodeUtil.getJciFieldDeviceClassIds());
        selectDevicesPanel.setSelectionClasses(selectionClasses);

		//  STEP 4 Site or Device Login Credentials panel
		addPage(new WizardLoadLoginPage(4, 
				this), 3);
		loginPage = (WizardLoadLoginPage) getPage(3);
		// Default page 3 for PASSTHRU. move replaces it whenever the connection type changes.
		loginPage.setLoginMode(WizardLoadLoginPage.LoginMode.TrunkUtilitiesPassthru);

		// Communication options common to upload and download
		LoadWizardCommunicationsOptions communicationsOptions = new LoadWizardCommunicationsOptions(4, this);
		loginPage.setCommunicationOptions(communicationsOptions);
		
		// COMPLETION PAGE STEP 5 panel 
		addPage(new LoadWizardSummaryPage(), 4);
		summaryPage = (LoadWizardSummaryPage) getPage(4);
	}


	/**
	 * Handle input for Network Trunk Utilities wizard.
	 * 
	 * @param ev the step transition event fired by the generic wizard
	 */
	@Override
	public void move(StepTransitionEvent ev)
	{
		//----------------------------------------------------------------------------------------------------
	    //-- First select ActionQ operation 
        //----------------------------------------------------------------------------------------------------
		if (actionPanel.isActionChanged())
		{
			// The change flag is cleared after reading, so the select-devices text is rebuilt only
			// when the action actually changes.
			loadType = actionPanel.getAction();
			actionPanel.setIsActionChanged(false);
			// Not a local application download
            selectDevicesPanel.setTreeForLocalApplDownload(false);
            if (ActionQOperation.All(loadType, new ActionQOperation[]{actionPanel.getActionBackupFiles()}))
            {
                StringBuffer buffer = new StringBuffer();
                buffer.append('\n').append('\n');
                buffer.append(LangStringResources.getString("wizard.TrunkUtilities.SelectDevices.Instructions"));
    			buffer.append("  ");
                selectDevicesPanel.setWizardSelDevText(buffer.toString(),
    				LangStringResources.getString("loadWizard.SelectDevices"),
    				LangStringResources.getString("loadWizard.SelDevError")
                );
            }
            else
            if (ActionQOperation.All(loadType, new ActionQOperation[]{actionPanel.getActionDownloadFiles()}))
            {
                StringBuffer buffer = new StringBuffer();
                buffer.append('\n').append('\n');
                buffer.append(LangStringResources.getString("wizard.TrunkUtilities.SelectDevices.Instructions"));
    			buffer.append("  ");
                selectDevicesPanel.setWizardSelDevText(buffer.toString(),
    				LangStringResources.getString("loadWizard.SelectDevices"),
    				LangStringResources.getString("loadWizard.SelDevError")
                );
            }
		}
		//----------------------------------------------------------------------------------------------------
	    //-- Second select communications option 
        //----------------------------------------------------------------------------------------------------
		if (actionPanel.isConnectionTypeChanged())
		{
			// Switching connection type replaces page 3 and the device filter together, so the
			// selectable devices always match the login page type.
			_connectionType = actionPanel.getConnectionType();
			actionPanel.setIsConnectionTypeChanged(false);

	        switch (_connectionType)
	        {
	            case PASSTHRU:
	        		//----------------------------------------------------------------------------------------------------
	        	    //-- Communicate with PASSTHRU
	                //----------------------------------------------------------------------------------------------------
	        		//  STEP 4 Site or Device Login Credentials panel
	        		addPage(new WizardLoadLoginPage(4, 
	        				this), 3);
	        		
	        		// loginPage is reassigned only in the PASSTHRU case. The other cases leave it
	        		// pointing at the earlier page, and it is read only when the type is PASSTHRU.
	        		loginPage = (WizardLoadLoginPage) getPage(3);
	        		loginPage.setLoginMode(WizardLoadLoginPage.LoginMode.TrunkUtilitiesPassthru);
	        		LoadWizardCommunicationsOptions communicationsOptions = new LoadWizardCommunicationsOptions(4, this);
	        		loginPage.setCommunicationOptions(communicationsOptions);

	    	        // Create and set selection classes.
	                selectionClasses = new ArrayList<Integer>();
	                selectionClasses.addAll(NodeUtil.getJciIntegrationClassIds());
	                selectionClasses.addAll(NodeUtil.getJciFieldDeviceClassIds());
	                selectDevicesPanel.setSelectionClasses(selectionClasses);
	                break;
	                
	            case DIRECTETHERNET:
	                //----------------------------------------------------------------------------------------------------
	                //-- Communicate with Direct Ethernet Communication Panel
	        		//----------------------------------------------------------------------------------------------------
	                addPage(new TrunkUtilitiesLoginDirectEthernet(4, this), 
	                				3);
	                // sendRequest reads its connection string from this page when the type is
	                // DIRECTETHERNET.
	                pageDirectEthernet = (TrunkUtilitiesLoginDirectEthernet) getPage(3);

	    	        // Create and set selection classes. Direct Ethernet Supervisors
	                selectionClasses = new ArrayList<Integer>();
	                selectionClasses.addAll(NodeUtil.getJciDirectEthernetClassIds());
	                selectDevicesPanel.setSelectionClasses(selectionClasses);
	                break;
	                
	            case MSTPROUTER:
	                //----------------------------------------------------------------------------------------------------
	                //-- Communicate with Mstp Router - LOCAL
	        		//----------------------------------------------------------------------------------------------------
	                // STEP 4  Mstp Router Communication Panel
	                addPage(new TrunkUtilitiesLoginMstpRouter(4, this), 3);
	                // sendRequest reads its connection string from this page when the type is
	                // MSTPROUTER.
	                pageMstpRouter = (TrunkUtilitiesLoginMstpRouter) getPage(3);

	    	        // Create and set selection classes. MSTP Router Supervisors
	                selectionClasses = new ArrayList<Integer>();
	                selectionClasses.addAll(NodeUtil.getJciMSTPRouterClassIds());
	                selectDevicesPanel.setSelectionClasses(selectionClasses);
	                break;
	        }
		}
		//----------------------------------------------------------------------------------------------------
	    //--- Populate INSTALLATION Tree 
        //----------------------------------------------------------------------------------------------------
        if (ev.getCurrentStep() < 2)
        {
            // Before the select-devices step, the tree is populated with the preselected items,
            // and selectedNodeList becomes that same list object.
            selectedNodeList = preSelectedItems;
            selectDevicesPanel.populateTree((ArrayList)selectedNodeList, 4);
        }
        else
        if (ev.getTransitionStep() == 3)
        {
            // Entering the login step captures the user's selection. finish and the summary step
            // both read selectedNodeList from here.
            selectedNodeList = selectDevicesPanel.getSelectedItems();
            //----------------------------------------------------------------------------------------------------
    	    // -- Pass the supervisory nodes of the selected items to the login page
            //----------------------------------------------------------------------------------------------------
            if (_connectionType == ControllerConnectionType.PASSTHRU)
            {
            	// Passthru credentials are asked per supervisor, so only the supervisors of the
            	// selection are handed to the login page.
            	List<NavNode> supervisorNodeList = NodeUtil.extractSupervisoryNodes(selectedNodeList);
                loginPage.setSelectedItems(new Vector<NavNode>(supervisorNodeList)); 
            }
        }

        // The summary is rebuilt each time step 4 is entered, from the current loadType and
        // selection.
        if (ev.getTransitionStep() == 4) 	// LAST PAGE
    	{
            // initialize name and location fields that are common to upload and download.
            // Date values are only shown on the page.
            String header = null;
            // Passed on as (short) -1, because no archive is chosen in this wizard.
            int archiveId = -1; 
            Date currentDate = new Date();
            // Stays Upload with a null header when loadType is neither Upload nor Download.
            LoadWizardSummaryPage.LoadType summaryLoadType = LoadWizardSummaryPage.LoadType.Upload;
            // Set the summary page according to Upload or Download selection.
            if (ActionQOperation.All(loadType, new ActionQOperation[]{ActionQOperation.Upload}))
            {
            	header = "wizard.TrunkUtilities.Summary.Backup";
            } 
            else
            if (ActionQOperation.All(loadType, new ActionQOperation[]{ActionQOperation.Download}))
            {
            	header = "wizard.TrunkUtilities.Summary.Apply";
            	summaryLoadType = LoadWizardSummaryPage.LoadType.Download;
            }
            
            // This is the LAST PAGE
            summaryPage.setResetReqd(false);
            summaryPage.updateResetReqdText(EMPTY_STRING);
            summaryPage.setSummaryData(header, null, currentDate, new Vector<NavNode>(selectedNodeList), (short) archiveId, summaryLoadType, this.loadType.getValue());
    	}
		// The base class performs the step change only after this panel has updated its pages.
		super.move(ev);
	}
	
	
	/**
	* Finish method: The user clicked Finish. Send data to controller.
	* @param ev StepTransitionEvent 
	*/
	@Override
	public boolean	finish(StepTransitionEvent ev)
	{
		String msg;
		// Starts true and is ANDed with each supervisor's outcome, so one failure makes the result
		// false. With no supervisors nothing is sent and true is returned.
		completedSuccessfully = true; 

		// the first parameter to the backup load command is an unsigned long
		long upDownFlag =
			ActionQOperation.All(loadType, new ActionQOperation[]{ActionQOperation.Upload}) ?
			ActionQOperation.Upload.getValue(): ActionQOperation.Download.getValue();
		
		// The direction value is ORed with the FieldControllerCaf flag into one unsigned long,
		// sent as struct element 1.
		long longDTF = upDownFlag | ActionQOperation.FieldControllerCaf.getValue();

        // One command per supervisor. A failure shows an error box and the loop still continues
        // with the next supervisor.
        for (NavNode supervisorNode : NodeUtil.extractSupervisoryNodes(selectedNodeList))
        {
            DefaultNavNodeModel node = (DefaultNavNodeModel) supervisorNode;
            Integer responseId = sendRequest(node.getReference(), node.getClassId(), longDTF);
    		// Zero means success. sendRequest returns -1 when credentials are missing, and a
    		// device or error code otherwise.
    		if (responseId == 0)
    		{
    			completedSuccessfully &= true;
    		}
    		else
    		{
    			completedSuccessfully &= false;
    			msg = "Error sending ActionQ Command for Trunk Utilities. CommandId: " + longDTF;
    			logger.error(msg);

    			StringBuffer sbMsg = new StringBuffer(LangStringResources.getString("loadWizard.SummaryError"));
    			sbMsg.append("\n");
    			// Looks the nonzero code up as an item of enumeration set 516 for the message
    			// text.
    			sbMsg.append(DictionaryUtil.getEnumItem(516, responseId.intValue()));
    			sbMsg.append(" ");
    			sbMsg.append("\n");
    			sbMsg.append(msg);
    			sbMsg.append(" ");
    			sbMsg.append("\n");

    			// Get the message format, add parmeters (index is used in message e.g. {0}) add to buffer
                Object[] args = new Object[1];
                args[0] = Integer.toString(responseId.intValue());
                sbMsg.append(new MessageFormat(LangStringResources.getString("loadWizard.valueInParenthesis")).format(args));
        		WizardUtil.displayErrorBox(this, sbMsg.toString());
    		}
        }
		return completedSuccessfully;
	}
	
	
	/**
	 * Builds the CommonLoadData struct for one supervisor and sends it. Each StructElement is
	 * tagged by its field index, and the command has two parameters: the struct and a one-item
	 * destination list. Returns the code from sendActionQCmd, or -1 without sending when no
	 * credentials match.
	 */
	private Integer sendRequest(String supervisorReference, Integer classId, long longDTF)
	{
		// 	This list will be passed into the actionQ.  
		ArrayList<StructElement> elements = new ArrayList<StructElement>();

	    StructElement strElementEntry;

	    strElementEntry = new StructElement();
	    strElementEntry.setUnsignedLong(new LongPointer(new Long(longDTF)));
	    strElementEntry.setIndex(new Integer(1));
	    elements.add(strElementEntry);

	    // Archive Name
	    strElementEntry = new StructElement();
	    strElementEntry.setString(MetasysProperties.getArchiveName());
	    strElementEntry.setIndex(new Integer(2));
	    elements.add(strElementEntry);
	    
	    // Local time stamp
	    strElementEntry = new StructElement();
	    // Use UTC time if in config mode
	    if (MetasysProperties.serviceModeIsConfig())
	    {
	    	// In config mode the stamp is UTC, otherwise local ISO time.
	    	strElementEntry.setString(DateUtil.getUtcTimeStamp(new Date(), TimeZone.getTimeZone("UTC")));
	    }
	    else
	    {
	    	strElementEntry.setString(DateUtil.getISOLocalDateTimeString(new Date()));
	    }
	    strElementEntry.setIndex(new Integer(3));
	    elements.add(strElementEntry);
	    
	    //....construct CommonLoadData_t struct
	    // UserId
	    strElementEntry = new StructElement();
	    strElementEntry.setString(FrameworkProperties.userName);
	    strElementEntry.setIndex(new Integer(10));
	    elements.add(strElementEntry);
	    
	    // Secure connection flag as a string
	    strElementEntry = new StructElement();
	    strElementEntry.setString(String.valueOf(AuthenticateUserMcrCmd.isSecureConnection) );
	    strElementEntry.setIndex(new Integer(43));
	    elements.add(strElementEntry);

	    // The connection string at index 47 is added only for DIRECTETHERNET or MSTPROUTER.
	    // PASSTHRU sends credentials instead.
	    if (_connectionType == ControllerConnectionType.DIRECTETHERNET)
	    {
	        // Connection String
	        strElementEntry = new StructElement();
	        strElementEntry.setString(pageDirectEthernet.getConnectionString());
	        strElementEntry.setIndex(new Integer(47));
	        elements.add(strElementEntry);
	    }
	    else
	        if (_connectionType == ControllerConnectionType.MSTPROUTER)
	        {
	            // Connection String
	            strElementEntry = new StructElement();
	            strElementEntry.setString(pageMstpRouter.getConnectionString());
	            strElementEntry.setIndex(new Integer(47));
	            elements.add(strElementEntry);
	        }

	    // IsControllerBackupAndRestore
	    boolean isControllerBackupAndRestore =
			ActionQOperation.All(loadType, new ActionQOperation[]{ActionQOperation.Upload}) ?
			true : false;

	    strElementEntry = new StructElement();
	    strElementEntry.setString(String.valueOf(isControllerBackupAndRestore) );
	    strElementEntry.setIndex(new Integer(48));
	    elements.add(strElementEntry);
	    
	    // ControllerReferenceList
	    strElementEntry = new StructElement();
	    String selectedList = EMPTY_STRING;
	    
	    //Need to pass controller references in for backup and restore
	    // They are selected devices that are controllers under a given supervisor ref.
        for (NavNode navNode : selectedNodeList)
        {
	        String controllerReference = ((DefaultNavNodeModel) navNode).getReference();
	        // A controller belongs to the supervisor when its supervisory node has the supervisor
	        // reference. For supervisor "S1" and selection "S1.C1", "S1.C2" and "S2.C3", the list
	        // is "S1.C1,S1.C2,".
	        if (isUnderSupervisor(navNode, supervisorReference))
	        {
	            selectedList += controllerReference + ","; 
	        }
        }
	    // Drops the trailing comma, giving "S1.C1,S1.C2". At least one selected reference must
	    // match, because substring(0, -1) on an empty string throws
	    // StringIndexOutOfBoundsException.
	    strElementEntry.setString(selectedList.substring(0, selectedList.length() - 1));
	    strElementEntry.setIndex(new Integer(46));
	    elements.add(strElementEntry);

	    if (_connectionType == ControllerConnectionType.PASSTHRU)
		{
    		// False means per-device credentials. True means a single set of site credentials,
    		// flagged at index 20.
    		boolean computersonlan = loginPage.getCommunicateThruSite();
            if (!computersonlan)
            {
	       		if (!loginPage.requiresDeviceLogin()) {
	    			logger.error("Could not identify credentials for the request. Supervisor reference for this request of controllers: " +  supervisorReference + ". Did not send request.");
	       			return -1;
	       		}

	       		boolean found = false;
	       		String username = "";
	       		String password = "";
	       		// Get the list of devices and credentials from the nodeLoginPage.
	       		Map<Pair<String, String>, List<NavNode>> credentialDeviceMap = loginPage.getCredentialDeviceMap();
	       		// Finds the credential pair whose device list contains this supervisor. The first
	       		// match wins, with the left value as user name and the right value as password,
	       		// placed at indexes 6 and 7.
	       		for (Pair credentialPair: credentialDeviceMap.keySet()) {
	       			List<NavNode> navNodes = credentialDeviceMap.get(credentialPair);
	       			for (NavNode navNode: navNodes) {
	       				// match supervisor to controller.
	       				if (((DefaultNavNodeModel) navNode).getReference().equals(supervisorReference)) {
	       					found = true;
	       					break;
	       				}
	       			}
	       			// if controller found, save user name and password and exit loop.
	       			if (found) {
	       				username = (String) credentialPair.getLeft();
	       				password = (String) credentialPair.getRight();
	    			    strElementEntry = new StructElement();
	    			    strElementEntry.setString(username);
	    			    strElementEntry.setIndex(new Integer(6));
	    			    elements.add(strElementEntry);
	    			    
	    			    strElementEntry = new StructElement();
	    			    strElementEntry.setString(password);
	    			    strElementEntry.setIndex(new Integer(7));
	    			    elements.add(strElementEntry);
	    			    
	    			    break;
	       			}
	       		}
	       		
	       		// if username and password was not found log an error and return.
	       		if (!found) {
	       			logger.error("Could not identify credentials for the request. Supervisor reference for this request of controllers: " +  supervisorReference + ". Did not send request.");
	       			return -1;
	       		}
		       	
            }
            else {
            	
			    // Get LogonThroughSite from site login page.
			    strElementEntry = new StructElement(); 
			    // Sent as a real boolean element, unlike the string-encoded flags at 43 and 48.
			    strElementEntry.setBooleanVal(new BooleanPointer(Boolean.valueOf(true)) );	// set TRUE
			    strElementEntry.setIndex(new Integer(20));
			    elements.add(strElementEntry);
			
			    // Get the computer on site user id.
			    String computersOnSite_UserId = loginPage.getUserId(true);
			    // Get the computer on site passsword.
			    String computersOnSite_Password = loginPage.getPassword(true);
			
			    // add name-value pair for user name
			    strElementEntry = new StructElement();
			    strElementEntry.setString(computersOnSite_UserId);
			    strElementEntry.setIndex(new Integer(6));
			    elements.add(strElementEntry);
			    
			    // add name-value pair for password
			    strElementEntry = new StructElement();
			    strElementEntry.setString(computersOnSite_Password);
			    strElementEntry.setIndex(new Integer(7));
			    elements.add(strElementEntry);
            }
		}

	    ArrayList<ListElement> listElements = new ArrayList<ListElement>(1);
	    ListElement listElement = new ListElement();
	    // The destination is "reference,classId", for example "S1,5" for supervisor S1 with class
	    // 5.
	    String parmValue = supervisorReference + "," + classId;
	    listElement.setString(parmValue);
	    listElements.add(listElement);
	    
	    // send the ActionQ command
	    return this.sendActionQCmd(elements, listElements);
	}
	
	
	/**
	 * Returns 0 on success. Otherwise it returns the command's error code, the device's unsigned
	 * short reply, or OPERATIONAL_PROBLEM when there is no result, when the reply is not an
	 * unsigned short, or when anything is thrown.
	 */
	private int sendActionQCmd(ArrayList<StructElement> strElements, ArrayList<ListElement> listElements)
	{
		int rc = 0;
		Struct commonLoadDataStruct = new Struct();
		Parameter loadDataArg = new Parameter();
	    loadDataArg.setId(COMMON_LOAD_DATA_CMDPARM);		// "ParameterId=30"  "CommonLoadData_t" struct.
	    // set the list of struct items for CommonLoadData_t struct
		Data data = new Data();
		// The elements keep the order in which sendRequest added them, and each element carries
		// its own index.
		commonLoadDataStruct.setStructElement(strElements);
		// Set the struct to the data object.
		data.setStruct(commonLoadDataStruct);
		// add a data to the parameter
	    loadDataArg.setData(data);

		// --------------------------------- build Destination Parm ---------------------------------
		Parameter loadDestinationArg = new Parameter();
		loadDestinationArg.setId(DESTINATION_CMDPARM); // ParameterId=14 for "Destination".
		// Set the list of List items for the <List/> parameter
        com.rennovio.domain.core.List listValue = new com.rennovio.domain.core.List();
        listValue.setListElement(listElements);
        // 	Create data, set values.
        Data dataSection = new Data();
        dataSection.setList(listValue);
        // Create DestinationArg parameter Requires ID and DATA
        loadDestinationArg.setData(dataSection);

	    // create the ActionQCmd object
		Command actionQCmd = new Command();
	    actionQCmd.setId("5630");

	    //Create a list of elements to be added to a ParameterList	    
	    ArrayList<Parameter> contents = new ArrayList<Parameter>(2);
		// add common load data arg.
	    contents.add(loadDataArg);
		// add the actionQ destination parm (contains the supervisor device reference in a list).
	    contents.add(loadDestinationArg);
		// create ParameterList for the Command
		ParameterList parmList = new ParameterList();
		// add the contents (list of parms) to the ParameterList
		parmList.setParameter(contents);
		// add the list of parms to the Command
		actionQCmd.setParameters(parmList);

	    try
	    {
	    	Command result = ItemMonitoringAndCommandingWS.sendCommand(EMPTY_STRING, actionQCmd);
	    	// No result is treated as an operational problem
    		if (result != null)
    		{
    	    	Parameter rspParm = null;
    	    	Iterator parmIter = null;
    	    	com.rennovio.domain.core.Error error = result.getError();
        		if (error != null)
        		{
    				// A command error takes precedence, and the reply parameters are not read.
    				rc = error.getCode();
        		}
        		else
        		{
        	    	if (result.getParameters() != null &&
            				 result.getParameters().getParameter() != null)
        			{
        				// With no parameters the iterator stays null, the loop is skipped and rc
        				// stays 0.
        				parmIter = result.getParameters().getParameter().iterator();
        			}
        			for(; parmIter != null && parmIter.hasNext(); )
        			{
        				Object obj = parmIter.next();
        				if (obj instanceof Parameter)
        				{
        					rspParm = (Parameter)obj;
        					Data respData = rspParm.getData();
              				// Expecting an unsigned short value.
        					if (respData.getUnsignedShort() != null)
        					{
        						// Each Parameter overwrites rc, so the last one decides the
        						// result.
        						rc = respData.getUnsignedShort().getValue();
        					}
        					// RUN TIME Error
        					else
	        				{
        						rc = OPERATIONAL_PROBLEM;
	        				}
        				}
        			}
        		}
			}
    		else
    		{
    			rc = OPERATIONAL_PROBLEM;
    		}
	    }
	    catch(Throwable th)
	    {
        	logger.error("Load wizard communication error: " + th);
        	logger.error(th);
	        rc = OPERATIONAL_PROBLEM;
	    }
	    return rc;
	}
	
	private boolean isUnderSupervisor(NavNode navNode, String supervisorReference)
	{
		List<NavNode> single = new ArrayList<NavNode>();
		single.add(navNode);
		for (NavNode supervisor : NodeUtil.extractSupervisoryNodes(single))
		{
			if (((DefaultNavNodeModel) supervisor).getReference().equals(supervisorReference))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Used to check if ActionQ must be initiated after the wizard displayed.
	 * 
	 * @return boolean
	 */
	public boolean displayActionQ()
	{
		// True only after finish ran with every supervisor command returning 0.
		return completedSuccessfully;
	}
	
	
	/* (non-Javadoc)
	 * @see com.rennovio.metasys.ui.wizard.LayeredPanel#cleanUp()
	 */
	@Override
	public void cleanUp() 
	{
		// After move, selectedNodeList may be the same object as preSelectedItems, which is the
		// caller's list. Clearing it empties the caller's list too.
		if (selectedNodeList != null)
		{
			selectedNodeList.clear();
			selectedNodeList = null;
		}
		actionPanel = null;
		selectDevicesPanel = null;
		loginPage = null;
		summaryPage = null;
		if (preSelectedItems != null)
		{
			preSelectedItems.clear();
		}
		if (selectionClasses != null)
		{
			selectionClasses.clear();
		}
		super.cleanUp();
	}
}

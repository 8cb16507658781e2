package com.rennovio.metasys.ui.component.certificatemanagement;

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
import com.rennovio.metasys.dataaccess.device.GetDeviceListImpl;
import com.rennovio.metasys.ui.component.actionq.ActionQOperation;
import com.rennovio.metasys.ui.wizard.DefaultWizardPage;
import com.rennovio.metasys.ui.wizard.LayeredPanel;
import com.rennovio.metasys.ui.wizard.LoadWizardSummaryPage;
import com.rennovio.metasys.ui.wizard.WizardLoadLoginPage;
import com.rennovio.metasys.ui.wizard.WizardUtil;
import com.rennovio.metasys.ui.wizard.loadWizard.LoadWizardCommunicationsOptions;
import com.rennovio.metasys.util.DateTimeUtil;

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
 * The subclass of LayeredPanel that is used for UploadDownloadWizard.
 */
public class UploadDownloadWizardDataPanel extends LayeredPanel {
	/**
	 * Class Constant Logger.
	 */
	private static final Logger logger = Logger.getLogger(UploadDownloadWizardDataPanel.class);

	/**
	 * Index of the login page.
	 */
	private static final int LOAD_LOGIN_PAGE = 1;
	
	/**
	 * The Command Parameter id for the Common Data.
	 */
	private static final int COMMON_LOAD_DATA_CMDPARM = 30;
	
	/**
	 * The Command Parameter id for the Destination.
	 */
	private static final int DESTINATION_CMDPARM = 14;
	
	/**
	 * Result code used when the command could not be completed.
	 */
	private static final int OPERATIONAL_PROBLEM = 32793;
	
	/**
	 * The Load Summary Page index.
	 */
	private int load_Summary_Page = 2;
	
	/**
	 * Empty string.
	 */
	private static final String EMPTY_STRING = "";
	
	/**
	 * The Load Operations short hand.
	 */
	private long loadType = ActionQOperation.Upload.getValue() | ActionQOperation.HTTPSCertificates.getValue();
	
	/**
	 * Used to determine if the summary text can be updated.
	 */
	private boolean updateText = true;
	
	/**
	 * Communications option allows user to pick an alternate computer for communicating
	 * with the server.
	 */
	private LoadWizardCommunicationsOptions changeDevPage = null;

	/**
	 * The login page that gets defaulted to the proper value and user enters user name and password.
	 */
	private WizardLoadLoginPage loginPage = null;

	/**
	 * Shows summary of items selected on previous pages.
	 */
	private LoadWizardSummaryPage summaryPage = null;

	/**
	 * The Load Type Local Enum.
	 */
	private LoadWizardSummaryPage.LoadType loadTypeEnum = LoadWizardSummaryPage.LoadType.Upload;
	
	/**
	 * The list of devices that the load is being sent to or from.
	 */
	private Vector<NavNode> deviceList;
	
	/**
	 * Holds whether the load was successful or not.
	 */
	private boolean completedSuccessfully = false;

	/**
	 * Reset required text shown on the summary page.
	 */
	private String resetReqdText = null;
	
	/**
	 * Certificate Management Controller.
	 */
	private CertificateManagementController controller = new CertificateManagementController();
	
	/**
	 * To set upload (0) or download (1) behavior of wizard
	 */
	int uploadDownload = 0;
	
	/**
	 * Device list passed into the wizard by the menu or tree
	 */
	List<String> deviceReferences = null;

	/**
	 * Constructor.
	 *
	 * @param currentStep same as super class constructor
	 * @param transType 0 for upload, 1 for download
	 * @param panelDeviceList references of the devices to load
	 */
	public UploadDownloadWizardDataPanel(final int currentStep, final int transType,
			final List<String> panelDeviceList) {
		super(currentStep);
		
		// A transType other than 0 or 1 keeps the upload loadType set in the field initializer and
		// leaves the last step as the superclass set it.
		if(transType == 0) {
			super.setLastStep(2);
			loadType = ActionQOperation.Upload.getValue() | ActionQOperation.HTTPSCertificates.getValue();
		}
		else if(transType == 1) {
			super.setLastStep(2);
			loadType = ActionQOperation.Download.getValue() | ActionQOperation.HTTPSCertificates.getValue();	
		}
		// Any value other than 0 or 1 is still stored, so initialize() then sets no login mode.
		uploadDownload = transType;
		deviceReferences = panelDeviceList;
	}
	
	/**
	 * Initializes the wizard pages.
	 */
	public void initialize() {
		if (logger.isInfoEnabled()) {
			logger.info(LangStringResources.getString("loadWizard.initialize"));
		}
		
		// Both modes put the login page and summary page on step 2. Any other mode value leaves
		// step 0.
		int stepForPage = 0;
		if(uploadDownload == 0) {
			stepForPage = 2;
		}
		else if(uploadDownload == 1) {
			stepForPage = 2;
		}
		
		// Page indexes are 0 (default), 1 (login) and load_Summary_Page (summary). The getPage()
		// casts below depend on these positions.
		addPage(new DefaultWizardPage(stepForPage, this), 0);

		//Create the communications options and the login page.
		changeDevPage = new LoadWizardCommunicationsOptions(stepForPage, this);
		addPage(new WizardLoadLoginPage(stepForPage, this), LOAD_LOGIN_PAGE);
		// This page is read back from the panel rather than kept from the constructor call, so
		// later code uses the instance the panel holds.
		loginPage = (WizardLoadLoginPage) getPage(LOAD_LOGIN_PAGE);
		loginPage.setCommunicationOptions(changeDevPage);
		if(uploadDownload == 0) {
			loginPage.setLoginMode(WizardLoadLoginPage.LoginMode.Upload);
		}
		else if(uploadDownload == 1) {
			loginPage.setLoginMode(WizardLoadLoginPage.LoginMode.Download);
		}

		load_Summary_Page = stepForPage;
		addPage(new LoadWizardSummaryPage(), load_Summary_Page);
		
		//Displays summary of selected items.
		summaryPage = (LoadWizardSummaryPage) getPage(load_Summary_Page);
		
		//Obtain Device List
		deviceList = new Vector<NavNode>();
		// The device list is fetched again for each reference. A reference with no matching device
		// is silently dropped. A reference listed twice adds its device twice.
		for(String ref: deviceReferences) {
			List<DefaultNavNodeModel> devices = GetDeviceListImpl.getInstance().getDeviceList(true);
			for(DefaultNavNodeModel device: devices) {
				if(device.getReference().equals(ref)) {
					deviceList.add(device);
				}
			}
		}
		
		//Set Device List under loginPage
		loginPage.setSelectedItems(deviceList);

	}

	/**
	 * Updates Summary Text.
	 *
	 * @param event same as super class.
	 */
	@Override
	public void move(final StepTransitionEvent event) {
		if (logger.isInfoEnabled()) {
			logger.info(new StringBuffer(LangStringResources.getString("loadWizard.move_")).append(event).toString());
		}
		// loadTypeEnum is worked out only on the first move. It stays fixed after that because
		// loadType does not change once the constructor has run.
		if (updateText) {
			updateText = false;
			if (ActionQOperation.All(loadType, new ActionQOperation[] { ActionQOperation.Upload })) {
				loadTypeEnum = LoadWizardSummaryPage.LoadType.Upload;
			} else if (ActionQOperation.All(loadType, new ActionQOperation[] { ActionQOperation.Download })) {
				loadTypeEnum = LoadWizardSummaryPage.LoadType.Download;
			}
		}

		//Check status of each of the page of the wizard.
		if (loginPage == null
			|| changeDevPage == null 	
			|| summaryPage == null) {
			// This is reached if move() is called before initialize() or after cleanUp().
			throw new RuntimeException(LangStringResources.getString("loadWizard.Non_initialized_page"));
		}

		// This matches because the summary page was registered at index load_Summary_Page, which
		// equals the step number set in initialize().
		if (event.getTransitionStep() == load_Summary_Page) {

			String displayTransText = null;
			if (ActionQOperation.All(loadType, new ActionQOperation[] { ActionQOperation.Upload })) {
				displayTransText = "certificatemanagement.uploadwizard.summarytextupload";
			}
			else if(ActionQOperation.All(loadType, new ActionQOperation[] { ActionQOperation.Download })) {
				displayTransText = "certificatemanagement.downloadwizard.summarytextdownload";				
			}

			this.resetReqdText = EMPTY_STRING;
			summaryPage.setResetReqd(false);
			summaryPage.updateResetReqdText(this.resetReqdText);	
			// The summary date is based on server time, not local time.
			summaryPage.setSummaryData(displayTransText, EMPTY_STRING,
				new java.util.Date(DateTimeUtil.getServerDate().getTime()), deviceList, (short) 0, loadTypeEnum, loadType);	
		}
		super.move(event);
	}

	/**
	 * Sends Load.
	 *
	 * @param event same as super class.
	 * @return same as super class.
	 */
	@Override
	public boolean finish(final StepTransitionEvent event) {
		if (logger.isInfoEnabled()) {
			logger.info(new StringBuffer(LangStringResources.getString("loadWizard.finish_")).append(event).toString());
		}
		if (loginPage == null) {
			throw new RuntimeException(LangStringResources.getString("loadWizard.Non_initialized_page"));
		}

		ArrayList<StructElement> paramStructList = new ArrayList<StructElement>();
		StructElement item = new StructElement();
		item.setUnsignedLong(new LongPointer(loadType));
		// Indexes 1, 2, 3 and 10 identify the fields inside the common load data struct. The same
		// numbering scheme is used for 6/7 (credentials), 8/9 (overrides), 20 and 43.
		item.setIndex(new Integer(1));
		paramStructList.add(item);
		StructElement archiveName = new StructElement();
		archiveName.setString(MetasysProperties.getArchiveName());
		archiveName.setIndex(new Integer(2));
		paramStructList.add(archiveName);
		StructElement time = new StructElement();
		// In config service mode the time is sent as a UTC timestamp. Otherwise it is sent as a
		// local ISO date-time string.
		if (MetasysProperties.serviceModeIsConfig()) {
			time.setString(DateUtil.getUtcTimeStamp(new Date(), TimeZone.getTimeZone("UTC")));
		} else {
			time.setString(DateUtil.getISOLocalDateTimeString(new Date()));
		}
		time.setIndex(new Integer(3));
		paramStructList.add(time);
		StructElement user = new StructElement();
		user.setString(FrameworkProperties.userName);
		user.setIndex(new Integer(10));
		paramStructList.add(user);
		String overrideDevName = changeDevPage.getOverrideDevName();
		// Override elements are added only when the communications page supplied a value. Null
		// means the default route is used.
		if (overrideDevName != null) {
			StructElement overrideDevNameElement = new StructElement();
			overrideDevNameElement.setString(overrideDevName);
			overrideDevNameElement.setIndex(new Integer(8));
			paramStructList.add(overrideDevNameElement);
		}
		String overrideIPAddr = changeDevPage.getOverrideIPAddr();
		if (overrideIPAddr != null) {
			StructElement overrideIPAddrElement = new StructElement();
			overrideIPAddrElement.setString(overrideIPAddr);
			overrideIPAddrElement.setIndex(new Integer(9));
			paramStructList.add(overrideIPAddrElement);
		}
		
		// add secure connection element
		StructElement secureConnectionElement = new StructElement();
		// The flag is sent as the text "true" or "false", not as a boolean element.
		secureConnectionElement.setString(String.valueOf(AuthenticateUserMcrCmd.isSecureConnection));
		secureConnectionElement.setIndex(new Integer(43));
		paramStructList.add(secureConnectionElement);
		
		List<Integer> commResults = new ArrayList<Integer>();
		boolean certExpired = false;
		if (loginPage == null) {
			// Send to all selected devices without credentials.
			int result = sendActionQCmd(paramStructList, getDestElements());
			commResults.add(result);
		} else {
			// add the communicateThruSite element
			if (loginPage.getCommunicateThruSite()) {
				// Communicating through the site adds index 20 plus the site-level credentials
				// from getUserId(true) and getPassword(true).
				StructElement communicateElement = new StructElement();
				communicateElement.setBooleanVal(new BooleanPointer(true));
				communicateElement.setIndex(new Integer(20));
				paramStructList.add(communicateElement);

				// add user name and password elements
				String userName = loginPage.getUserId(true);
				String password = loginPage.getPassword(true);
				StructElement usernameElement = new StructElement();
				usernameElement.setString(userName);
				usernameElement.setIndex(new Integer(6));
				paramStructList.add(usernameElement);
				StructElement passwordElement = new StructElement();
				passwordElement.setString(password);
				passwordElement.setIndex(new Integer(7));
				paramStructList.add(passwordElement);
			}
			// if either the site or one or more devices requires a user name or password, we need to send
			// this command more than once with different credentials.
			if (loginPage.requiresDeviceLogin()) {
				int result;
				// These are the same indexes 6 and 7 used for the site credentials above.
				Integer usernameIndex = 6;
				Integer passwordIndex = 7;
				Map<Pair<String, String>, List<NavNode>> credentialMap = loginPage.getCredentialDeviceMap();
				if (!credentialMap.isEmpty()) {
					// first, send site credentials if required.
					// only the first site found is sent, so break out of the loop
					// after the first site has been found.
					site:for (Pair<String,String> credential : credentialMap.keySet()) {
						List<NavNode> devices = credentialMap.get(credential);
						ArrayList<ListElement> devElements = new ArrayList<ListElement>(devices.size());
						for (NavNode device : devices) {
							if (device.isSiteDevice()) {
								ListElement devElement = new ListElement();
								devElement.setString(device.toString() + "," +
										device.getClassId());
								devElements.add(devElement);
								break;
							}
						}
						// Send action queue
						if (!devElements.isEmpty()) {
							result = sendActionQCmd(new ArrayList<StructElement>(paramStructList), item, usernameIndex, passwordIndex, credential, devElements);
							commResults.add(result);
							// break out of site loop after first site located.
							break site;
						}
					}
					ArrayList<StructElement> nonSiteParams = paramStructList;
					// send credentials for non-site devices (devices requiring credentials)
					for (Pair<String,String> credential : credentialMap.keySet()) {
						// Each credential group gets its own copy of the shared list. The username
						// and password elements added for one group then do not carry over into
						// the next group's send.
						ArrayList<StructElement> commonParams = new ArrayList<StructElement>(nonSiteParams);
						List<NavNode> devices = credentialMap.get(credential);
						ArrayList<ListElement> devElements = new ArrayList<ListElement>(devices.size());
						for (NavNode device : devices) {
							// Site devices are left out here because they are sent in the site
							// pass above.
							if (!device.isSiteDevice()) {
								ListElement devElement = new ListElement();
								devElement.setString(device.toString() + "," +
										device.getClassId());
								devElements.add(devElement);
							}
						}
						// Check for download and cert expiring
						if (ActionQOperation.All(loadType, new ActionQOperation[] { ActionQOperation.Download, 
								ActionQOperation.HTTPSCertificates })) {
							// The expiration check runs once for each credential group, always
							// against the whole deviceList. A non-zero return skips this group's
							// send and keeps the wizard open.
							if(CertificateManagementUtil.checkDownloadExpiration(this, controller, deviceList) == 0) {
								// Send action queue
								result = sendActionQCmd(commonParams, item, usernameIndex, passwordIndex, credential, devElements);
								commResults.add(result);
							}
							else {
								certExpired = true;
							}
						}
						else {
							// Send action queue
							result = sendActionQCmd(commonParams, item, usernameIndex, passwordIndex, credential, devElements);
							commResults.add(result);
						}
					}
				} else {
					// There is no credential map, so send once to all
					// selected items with the entered user name and password.
					String userName = loginPage.getUserId(false);
					String password = loginPage.getPassword(false);
					StructElement usernameElement = new StructElement();
					usernameElement.setString(userName);
					usernameElement.setIndex(usernameIndex);
					paramStructList.add(usernameElement);
					StructElement passwordElement = new StructElement();
					passwordElement.setString(password);
					passwordElement.setIndex(passwordIndex);
					paramStructList.add(passwordElement);
					// Send action queue
					result = sendActionQCmd(paramStructList, getDestElements());
					commResults.add(result);
				}
			} else {
				// Check for download and cert expiring
				if (ActionQOperation.All(loadType, new ActionQOperation[] { ActionQOperation.Download, 
						ActionQOperation.HTTPSCertificates })) {
					if(CertificateManagementUtil.checkDownloadExpiration(this, controller, deviceList) == 0) {
						// Send action queue
						int result = sendActionQCmd(paramStructList, getDestElements());
						commResults.add(result);
					}
					else {
						certExpired = true;
					}
				}
				else {
					// Send action queue
					int result = sendActionQCmd(paramStructList, getDestElements());
					commResults.add(result);
				}
			}
		}

		// if any of the calls to sendActionQCmd returned a non-0 result,
		// display it to the user and return false to prevent the wizard from exiting.
		int result = 0;
		// Only the first non-zero code is shown. Later failures in commResults are not reported.
		for (Integer commResult : commResults) {
			if (commResult != 0) {
				result = commResult;
				break;
			}
		}
		// Communication failures are reported before the expired-certificate case. If both happen,
		// the user sees only the error dialog.
		if (result != 0) {
			// Display an error dialog to the user.
			StringBuffer buffer =
				new StringBuffer(LangStringResources.getString("loadWizard.SummaryError"));
			buffer.append("\n");
			// The code is turned into text using DictionaryUtil enumeration set 516. The number
			// itself is then added through the valueInParenthesis pattern.
			buffer.append(DictionaryUtil.getEnumItem(516, result));
			buffer.append(" ");

			Object[] parameters = {Integer.toString(result)};
			MessageFormat messageFormat = new MessageFormat(LangStringResources.getString("loadWizard.valueInParenthesis"));
			buffer.append(messageFormat.format(parameters));
			WizardUtil.displayErrorBox(this, buffer.toString());
			return false;
		}
		
		// Do not exit wizard if download expired
		if(certExpired) {
			return false;
		}

		// This is set only on a full success, so displayActionQ() returns false after a failed or
		// cancelled finish.
		completedSuccessfully = true;
		return true;
	}

	/**
	 *
	 * @return device nodes formated for calling ActionQCmd
	 */
	private ArrayList<ListElement> getDestElements() {
		// Each destination is written as "name,classId". For example, a node shown as NAE1 with
		// class id 10 becomes "NAE1,10".
		ArrayList<ListElement> destElements = new ArrayList<ListElement>(deviceList.size());
		for (int i = 0; i < deviceList.size(); i++) {
			ListElement element = new ListElement();
			StringBuffer name = new StringBuffer();
			name.append(deviceList.get(i).toString());
			name.append(",");
			name.append(deviceList.get(i).getClassId().toString());
			element.setString(name.toString());
			destElements.add(element);
		}
		return destElements;
	}

	/**
	 * Sends a load command to the action queue with the provided
	 * user credentials and list of devices to send to.
	 *
	 * @return the communications result from the call.
	 */
	private int sendActionQCmd(final ArrayList<StructElement> commonParams, final StructElement loadType, final Integer userIndex,
			final Integer passwordIndex, final Pair<String, String> credential, final ArrayList<ListElement> devices) {
		// An empty user name means the group is sent without username and password elements.
		if (credential.getLeft().isEmpty()) {
			return sendActionQCmd(commonParams, devices);
		} else {
			String userName = credential.getLeft();
			String password = credential.getRight();
			StructElement usernameElement = new StructElement();
			usernameElement.setString(userName);
			usernameElement.setIndex(userIndex);
			commonParams.add(usernameElement);
			StructElement passwordElement = new StructElement();
			passwordElement.setString(password);
			passwordElement.setIndex(passwordIndex);
			commonParams.add(passwordElement);
			// Send action queue
			return sendActionQCmd(commonParams, devices);
		}
	}

	  /**
	   * Sends a load command to the action queue with the provided
	   * common parameters and list of devices to send to.
	   *
	   * @return the communications result from the call.
	   */
	private int sendActionQCmd(final ArrayList<StructElement> commonParams,
			final ArrayList<ListElement> devices) {
		Struct structParm = new Struct();
		Parameter commonParamList = new Parameter();
		// The common data goes under parameter id 30 and the destinations under id 14. The request
		// always carries exactly these two parameters, in that order.
		commonParamList.setId(Integer.valueOf(COMMON_LOAD_DATA_CMDPARM));
		Data data = new Data();
		structParm.setStructElement(commonParams);
		data.setStruct(structParm);
		commonParamList.setData(data);
		Parameter paramList = new Parameter();
		paramList.setId(Integer.valueOf(DESTINATION_CMDPARM));
		com.rennovio.domain.core.List listParm = new com.rennovio.domain.core.List();
		listParm.setListElement(devices);
		Data devListData = new Data();
		devListData.setList(listParm);
		paramList.setData(devListData);
		final Command commandRequest = new Command();
		commandRequest.setId("5630");
		ArrayList<Parameter> parmList = new ArrayList<Parameter>(2);
		parmList.add(commonParamList);
		parmList.add(paramList);
		ParameterList pl = new ParameterList();
		pl.setParameter(parmList);
		commandRequest.setParameters(pl);
		int result = 0;
		try {
			Command commandResult = ItemMonitoringAndCommandingWS
					.sendCommand("", commandRequest);
			// A null response counts as a failure, not as success with result 0.
			if (commandResult != null) {
				Iterator paramIter = null;
				com.rennovio.domain.core.Error ex = commandResult.getError();
				// An error object takes precedence over the returned parameters, and its code
				// becomes the result as is.
				if (ex != null) {
					result = ex.getCode();
				} else {
					if (commandResult.getParameters() != null
							&& commandResult.getParameters().getParameter() != null) {
						paramIter = commandResult.getParameters()
						.getParameter().iterator();
					}

					// When a response has several parameters, only the last one decides the
					// result, so an earlier status is overwritten. A parameter with no unsigned
					// short value yields OPERATIONAL_PROBLEM unless a later one replaces it.
					while (paramIter != null && paramIter.hasNext()) {
						Object anyParam = paramIter.next();
						if (anyParam instanceof Parameter) {
							Parameter param = (Parameter) anyParam;
							Data domainData = param.getData();
							if (domainData.getUnsignedShort() != null) {
								result = (int) domainData.getUnsignedShort()
								.getValue();
							} else {
								result = OPERATIONAL_PROBLEM;
							}
						}
					}
				}
			} else {
				//no response from sendCommand
				result = OPERATIONAL_PROBLEM;
			}
		} catch (Throwable th) {
			logger.error("Load wizard communication error: " + th);
			logger.error(th);
			result = OPERATIONAL_PROBLEM;
		}
		return result;
	}

	/**
	 * Indicates whether the ActionQ should be displayed after
	 * this wizard has completed.
	 *
	 * @return returns true if the load completed successfully and
	 * the queue should be displayed.
	 */
	public boolean displayActionQ() {
		// This reflects only the most recent finish() call that fully succeeded.
		return completedSuccessfully;
	}

	/**
	 * Cleans up resources.
	 */
	@Override
	public void cleanUp() {
		// cleanUp() drops every page reference. After it, move() and finish() throw instead of
		// sending.
		if (deviceList != null) {
			deviceList.clear();
			deviceList = null;
		}
		changeDevPage = null;
		loginPage = null;
		summaryPage = null;
		super.cleanUp();
	}

}

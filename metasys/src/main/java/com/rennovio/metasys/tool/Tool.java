/*
 * Lists field device tools and launches each through an external passthru launcher program that
 * receives the tool name and an XML command string. execute first runs the launcher with "verify"
 * and shows an error unless it exits with 0 or 511. It then gathers a security token, device
 * address and name, and user id and name. In config service mode these come from a Passthru wizard
 * on the selected tree node; otherwise they come from the session token, the host name and the
 * hardware tree root. It builds the XML, runs MVE validation and auditing when enabled, and starts
 * the launcher without waiting.
 */
package com.rennovio.metasys.tool;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.mve.MVEData;
import com.rennovio.framework.mve.MVEUtil;
import com.rennovio.framework.ui.DisposableUtil;
import com.rennovio.framework.ui.component.NavFrame;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.wizard.DefaultWizardContainer;
import com.rennovio.framework.util.XmlUtil;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.AuditMessageFactory;
import com.rennovio.metasys.ui.wizard.WizardUtil;
import com.rennovio.metasys.ui.wizard.passthruWizard.PassthruWizard;

import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

/**
 * Constructor arguments per constant: the number handed to the Passthru wizard, the tool argument
 * given to the launcher, and the id sent with the audit message; the wizard numbers do not follow
 * declaration order.
 */
public enum Tool {
	HVACPRO(0, 
			"Hvacpro.exe", 
			"0"), 
	
	GX(2, 
			"Gx9100.exe", 
			"1"), 
	
	XTM(
			4,
			"Xtmcfg.exe", 
			"2"), 
	
	DX(1, 
			"DXcommsn.exe", 
			"3"), 
	
	N2LOADER(
			3,
			"LoadUIG3.exe",
			"4"),
	
	CCT(
			5, 
			"CCT",
			"5");

	/** @return the launcher program; the setting passthruLauncher names another (e.g. a stand-in) */
	private static String launcher() {
		return System.getProperty("passthruLauncher", "LaunchG3Passthru.exe");
	}

	private final int    N2ToolDefine;
	private final String tool;
	private final String id;
	
	/**
	 * Exit codes of the launcher's verify run that execute recognizes.
	 */
	private static final int PASSTHRU_NOT_INSTALLED      = 508;
	private static final int APPLICATION_NOT_FOUND       = 509;
	private static final int PASSTHRU_ALREADY_LAUNCHED   = 511;
	
	private Tool(final int N2ToolDefine, final String tool, final String id) {
	    this.N2ToolDefine = N2ToolDefine;
		this.tool = tool;
		this.id = id;
	}

	public void execute(final Object tmpPanel) {; 
		String adminPassword = null;;
		
		String userName = null;
		String userId = null;
		String securityToken = null;		
		int errorCode = 0;
		String deviceAddress = null;
		String deviceName = null;
		Element dirRecordElt = null;

		int veriyStatus = verify();
		String message = null;
		
		// 511 is accepted like 0, so an already running passthru does not block a new launch.
		if ((veriyStatus == 0) || (veriyStatus == PASSTHRU_ALREADY_LAUNCHED)) {
			
		}
		else {
			switch (veriyStatus) 
			{
			    case PASSTHRU_NOT_INSTALLED:
			        message = LangStringResources.getString("passthruWizard.PassthruNotInstalled");
			        break;
			        
			    case APPLICATION_NOT_FOUND:
			        message = LangStringResources.getString("passthruWizard.PassthruAppNotFound");			    
			        break;
			        
			    // Any other code, including -1 when the launcher could not be started, shows the
			    // not-installed message.
			    default:
			        message =  LangStringResources.getString("passthruWizard.PassthruNotInstalled");               
			        break;
			}
			
			// Invoke the error dialogue
			WizardUtil.displayErrorBox(null, message);
			
			// Just return
			return;
		}

		boolean wizardCompleted = false;		
		if (MetasysProperties.serviceModeIsConfig()) {
			// Get the nav frame element from the swing object
			NavFrame navFrame = (NavFrame)tmpPanel;

			DefaultNavNodeModel pickedNode = WizardUtil.getFrameworkTreeSelection(navFrame);
			PassthruWizard passThruWizard = new PassthruWizard(pickedNode, N2ToolDefine);

			
			DefaultWizardContainer wizardCtr = passThruWizard.startWizard(JOptionPane.getFrameForComponent(
					MetasysProperties.metasysFrameRootPane), "Passthru Wizard");      
			
			wizardCompleted = passThruWizard.getWizardCompleted();	
			if (wizardCompleted) {
				// Login data order: 0 token, 1 device name, 2 device address, 3 user id, 4 user
				// name.
				String []  passthruAddress =  passThruWizard.getLoginData();
				securityToken = passthruAddress[0];
				deviceAddress = passthruAddress[2];
				deviceName = passthruAddress[1];
				userName = passthruAddress[4];
				userId = passthruAddress[3];
				
				// errorCode is set only here; in the other mode it stays 0 for the connect error
				// message.
				errorCode = passThruWizard.getErrorStatus();
			}  
			// The container and the wizard are disposed whether or not the wizard completed.
			if (null != wizardCtr) {
				wizardCtr.dispose();
			}
						
			DisposableUtil.dispose(passThruWizard);
		}
		else {
			// This mode always proceeds; with no session token or no securityToken element, the
			// token stays null and the connect error is shown.
			wizardCompleted = true;
			
			Element sessionToken = MetasysProperties.getSessionToken();
			if (sessionToken != null) {
				// get the username and id 
				Element userNameElement = (Element) sessionToken.getElementsByTagName("UserName").item(0);
				if (userNameElement != null && userNameElement.getFirstChild() != null) {
					userName = userNameElement.getFirstChild().getNodeValue();
				}
				Element userIdElement = (Element) sessionToken.getElementsByTagName("UserId").item(0);
				if (userIdElement != null && userIdElement.getFirstChild() != null) {
					userId = userIdElement.getFirstChild().getNodeValue();
				}
				// get the security token
				Element securityTokenElement = (Element) sessionToken.getElementsByTagName("securityToken").item(0);
				if (securityTokenElement != null && securityTokenElement.getFirstChild() != null) {
					String xml = XmlUtil.getElementAsString(securityTokenElement);
					// Keeps the text from the element's opening tag onward, dropping anything
					// XmlUtil emitted before it.
					xml = xml.substring(xml.indexOf("<securityToken"));
					securityToken = xml;
				} 

			}
			deviceAddress = FrameworkProperties.getHostName();
			
			NavTreeView treeView = WizardUtil.getHardwareTree((NavFrame)tmpPanel);
			if (treeView == null) {
				WizardUtil.displayErrorBox(null, LangStringResources.getString("passthruWizard.HardWareNavTreeViewError"));
				return;
			}
			deviceName = treeView.getModel().getRoot().toString(); 
			
		}

		if (wizardCompleted == true) {
			if (null != securityToken) {
				// create the sb to pass to the passthru tool
				StringBuilder securityTokeSB = new StringBuilder(securityToken);
				
				// escape every double quote with a backslash
				String replaceCharacter = "\\\"";
				char searchCharacter = '\"';
				int strLength = securityToken.length();
				
				// Each match inserts a backslash and a quote in front of it, and i skips past both
				// the inserted text and the matched quote, so inserted characters are never
				// rescanned; strLength is refreshed because the builder grows.
				for (int i = 0; i < strLength; ++i) {
					if (securityTokeSB.toString().toCharArray()[i] == searchCharacter) {
						securityTokeSB.replace(i, i, replaceCharacter);
						strLength = securityTokeSB.toString().length();
						i += replaceCharacter.length();
					}
				}
				// final security token for passthru
				String token = securityTokeSB.toString();
				// Values are appended as they are, without XML escaping, and a null user id or
				// name appears as the text null.
				StringBuilder commandToExecute = new StringBuilder();
				commandToExecute.append("<passthru><deviceaddress>");
				commandToExecute.append(deviceAddress);
				commandToExecute.append("</deviceaddress><devicename>");
				commandToExecute.append(deviceName);
				commandToExecute.append("</devicename>");
				
				commandToExecute.append(token);
				
				commandToExecute.append("<userid>");
				commandToExecute.append(userId);		
				commandToExecute.append("</userid><username>");
				commandToExecute.append(userName);
				commandToExecute.append("</username>");
							
				commandToExecute.append("</passthru>");
	
				// Passing an array to exec sends the whole XML as a single argument without going
				// through a shell.
				String[] cmd = {launcher(), tool, commandToExecute.toString()};

				// checks if MVE activated and show the reason dialog for passthru/FDT
				if (FrameworkProperties.useMVE) {
					MVEData mveData = MVEUtil.performValidationOnSiteObject();

					// check if the mveData returned was canceled, if canceled mean 
					//that the user pressed cancel button and passtru does not go ahead
					if (mveData != null) {
						// Only a cancel stops the launch; a null result still proceeds and is
						// passed to the audit message.
						if (mveData.wasCanceled()) {
							return;
						}
					}
					
					// send data to audit logger
					AuditMessageFactory.sendFieldDeviceToolAuditMessage(mveData, id);		
				}	
				
				try {
					Runtime rTime = Runtime.getRuntime();

					// exec starts the launcher and returns at once; its exit code is not checked.
					rTime.exec(cmd);
				}
				catch (IOException e) {
					WizardUtil.displayErrorBox(null,
							MessageFormat.format(LangStringResources.getString("passthruWizard.LaunchError"),
									launcher(), "\n", tool));
				}
			}
			else {
				// Reached when no token was obtained, reporting errorCode, which stays 0 outside
				// config mode.
				WizardUtil.displayErrorBox(null, MessageFormat.format(LangStringResources.getString("passthruWizard.ConnectError"),
						Integer.toString(errorCode), "\n", tool));
			}
		}
	}

	/**
	 * Runs the launcher with the tool and "verify", waits for it to exit and returns its exit
	 * code, or -1 when the launcher cannot be started.
	 */
	private int verify() {
		
		String[] cmd = {launcher(), tool, "verify"};
		int ret = -1;

		try {
			Runtime rTime = Runtime.getRuntime();
			Process p = rTime.exec(cmd);
			try {
				p.waitFor();
			}
			catch (InterruptedException e) {

			}
			ret = p.exitValue();
		}
		catch (IOException e) {
			
		}
				
		return ret;
	}

}

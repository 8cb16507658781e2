/*
 * Drives a user login from the entered credentials to a ready main window. login checks the input
 * format, the customer id and the server time, then authenticates through AuthenticateUserMcrCmd.
 * onSuccessfulLogin then starts two daemon threads: one fetches the user details and the
 * authorization record, the other loads local preferences. It polls the three volatile flags those
 * threads set until all are true, loginStopped is raised, or about 30 seconds pass. Worker threads
 * report progress and errors by queuing work onto the Swing event thread, and any rejection or
 * stall ends in a server logout.
 */
package com.rennovio.metasys.ui.component.login;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.xamlgraphic.WebBrowserPanel;
import com.rennovio.framework.ui.util.LoginProgressBar;
import com.rennovio.framework.util.OSChecker;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.AuthenticateUserMcrCmd;
import com.rennovio.metasys.command.remote.SecurityAdminServiceWS;
import com.rennovio.metasys.ui.application.MetasysFrame;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.alarm.AlarmCache;
import com.rennovio.metasys.ui.component.preferences.SystemPreferenceManager;
import com.rennovio.metasys.ui.component.preferences.UserPreferenceManager;
import com.rennovio.metasys.ui.component.security.AllAuthorizedAuthorizationRecord;
import com.rennovio.metasys.ui.component.security.SecurityConstants;
import com.rennovio.metasys.ui.component.security.SecurityRecordModel;
import com.rennovio.metasys.ui.component.security.SecurityUserModel;
import com.rennovio.metasys.ui.component.security.SessionManager;
import com.rennovio.metasys.util.DateTimeUtil;
import com.rennovio.metasys.version.SiteVersionInfo;

import java.awt.EventQueue;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import javax.naming.AuthenticationException;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class LoginController
{
	/**
	 * Upper bounds on the entered username and password lengths, also passed into the format error
	 * message so the user sees the limit.
	 */
	public static final int USERNAME_MAX_LENGTH = 256;
	public static final int PASSWORD_MAX_LENGTH = 50;
	public static final String DOMAIN_DELIMITERS[] = { "/", "\\", "@" };
	/**
	 * Completion flags written by the worker threads and polled by waitForSecurityAndPrefs on
	 * another thread; volatile so each poll sees the latest write.
	 */
	public volatile boolean hasUserDetails;
	public volatile boolean hasSecurityRecord;
	public volatile boolean hasUserPrefs;
	/**
	 * Only read in this class: when true, the wait loop gives up on its next pass and the success
	 * path is abandoned.
	 */
	public volatile boolean loginStopped;
	/**
	 * Chooses the Active Directory variants of the user detail and security record calls in the
	 * security thread.
	 */
	public volatile boolean isADLogin;

	private static Logger logger = Logger.getLogger(LoginController.class);

	/**
	 * In offline mode nothing is checked or sent and the success path runs at once. Otherwise the
	 * method validates and authenticates. Unless skipLoginProgressUpdate is true, it also advances
	 * the progress bar before and after authenticating and runs the success path; with the flag
	 * set, the caller is left to finish the login. A command that reports failure without throwing
	 * makes this method return normally, with no success path.
	 */
	public void login(final String username, final String password, final String domain, final String customerId, final boolean skipLoginProgressUpdate) throws AuthenticationException, CommandExecutionException
	{
		if (FrameworkProperties.servicesOffline)
		{
			onSuccessfulLogin();
		}
		else
		{
			// Runs first so that malformed input, a missing cloud customer id or an unsynced clock
			// fail before any authentication request is sent.
			validateCredentialsAndCurrentSession(domain);
			
			if (!skipLoginProgressUpdate)
			{
				advanceLogin();
			}
			String networkDomain;
			
			AuthenticateUserMcrCmd authenticateUserCmd = new AuthenticateUserMcrCmd();
			
			// RADIUS is picked from the global FrameworkProperties.domain, while the local and
			// Active Directory cases compare the domain argument; this test comes first, so it
			// wins whenever both would match.
			if (LoginPanel.LOCALIZED_DOMAIN_RADIUS_METASYS.equals(FrameworkProperties.domain))
			{
				authenticateUserCmd.setDomainType(SecurityConstants.DomainType.RADIUS_DOMAIN);
				networkDomain = SecurityConstants.DomainType.RADIUS_DOMAIN.toString();
			}
			else if (LoginPanel.LOCALIZED_DOMAIN_LOCAL_METASYS.equals(domain))
			{
				authenticateUserCmd.setDomainType(SecurityConstants.DomainType.METASYS_LOCAL_DOMAIN);
				networkDomain = "Metasys Local";
				
			}
			else
			{
				// Any other domain string falls through to Active Directory and is sent unchanged
				// as the network domain.
				authenticateUserCmd.setDomainType(SecurityConstants.DomainType.ACTIVE_DIRECTORY_DOMAIN);
				networkDomain = domain;
				
			}

			authenticateUserCmd.setUserName(username);
			authenticateUserCmd.setRawPassword(password);
			authenticateUserCmd.setNetworkDomain(networkDomain); 
			authenticateUserCmd.setCustomerId(customerId);
			
			MetasysFrame.performanceLog("Authenticating User");
			authenticateUserCmd.execute();			
			MetasysFrame.performanceLog("Authenticating User Complete.");
			
			if (!skipLoginProgressUpdate)
			{
				advanceLogin();
			}
			if (authenticateUserCmd.isSuccessfull())
			{
				if (!skipLoginProgressUpdate)
				{
					onSuccessfulLogin();
				}
			}
			
		}
	}
		
	/**
	 * Ends the server session after the login was rejected or stalled; failures are only logged,
	 * so callers always continue to their own return.
	 */
	void logout()
	{
		try
		{
			logger.warn("Attempting logout due to initialization failure.");
			// client application id of this UI
			SecurityAdminServiceWS.logout(43);
		}
		catch(Exception e)
		{
			logger.error("Failed to logout",e);
		}
	}

	/**
	 * The username and password format is checked only for the local domain or when single sign-on
	 * is off, since a single sign-on login carries no typed credentials.
	 */
	public void validateCredentialsAndCurrentSession(String domain) throws AuthenticationException, CommandExecutionException
	{
		
		if (LoginPanel.LOCALIZED_DOMAIN_LOCAL_METASYS.equals(domain) || !SystemPreferenceManager.getInstance().getSingleSignOn())
		{
			validateUserNameAndPassword();
		}
	
		// A cloud deployment in configuration mode must carry a customer id; null and empty are
		// both refused.
		if (FrameworkProperties.isCloudDeployment() && MetasysProperties.serviceModeIsConfig())
		{
			if (FrameworkProperties.customerId == null || FrameworkProperties.customerId.length() == 0)
			{
				MessageFormat mf = new MessageFormat(
						LangStringResources
								.getString("security.invalidcustomerId"));
				throw new AuthenticationException(mf.format(null));
				
			}
		}

		// Syncs with the server clock only if the last sync failed, then checks again, so a second
		// failure aborts the login with CommandExecutionException.
		if (!DateTimeUtil.lastSyncSucceeded())
		{
			MetasysFrame.performanceLog("Syncing Time with Server.");
			DateTimeUtil.getInstance().syncTimeWithServer();
			MetasysFrame.performanceLog("Completed Syncing Time with Server.");
		}
		if (!DateTimeUtil.lastSyncSucceeded())
		{
			logger.error("Unable to get server time.  FFI will not be possible.");
			throw new CommandExecutionException();
		}
	}


	/**
	 * Calls the progress bar directly on the event thread and otherwise queues the call, so
	 * background login threads never touch Swing themselves.
	 */
	public void advanceLogin()
	{
		if(EventQueue.isDispatchThread())
		{
			LoginProgressBar.advance();
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					LoginProgressBar.advance();
				}
			});
			
		}
	}

	private void validateUserNameAndPassword() throws AuthenticationException
	{
		
		if(FrameworkProperties.enteredUsername == null || FrameworkProperties.enteredUsername.length() == 0 || 
			FrameworkProperties.enteredUsername.length() > USERNAME_MAX_LENGTH)
		{
			MessageFormat mf = new MessageFormat(LangStringResources.getString("security.invalidusernameorpasswordformat"));
			throw new AuthenticationException(mf.format(new String[] {LoginPanel.USERNAME_LABEL, String.valueOf(USERNAME_MAX_LENGTH)}));
		}
		
		if(FrameworkProperties.password == null || FrameworkProperties.password.length() == 0 ||
			 FrameworkProperties.password.length() > PASSWORD_MAX_LENGTH)
		{
			MessageFormat mf = new MessageFormat(LangStringResources.getString("security.invalidusernameorpasswordformat"));
			throw new AuthenticationException(mf.format(new String[] {LoginPanel.PASSWORD_LABEL, String.valueOf(PASSWORD_MAX_LENGTH)}));
		}
		
		
		
		if(!SystemPreferenceManager.getInstance().getActiveDirectoryStatus().isAdAuthEnabled() && getNumberOfDomainDelimiters(FrameworkProperties.enteredUsername) > 0)
		{
			throw new AuthenticationException(LangStringResources.getString("invalidUser"));
		}
		
		
		if(getNumberOfDomainDelimiters(FrameworkProperties.enteredUsername) > 1)
		{
			throw new AuthenticationException(LangStringResources.getString("invalidUser"));
		}
		
		List<String> delimitersList = Arrays.asList(DOMAIN_DELIMITERS);
		// The earlier length check guarantees at least one character, so both substrings are in
		// range.
		String firstCharacter = FrameworkProperties.enteredUsername.substring(0, 1);
		String lastCharacter = FrameworkProperties.enteredUsername.substring(FrameworkProperties.enteredUsername.length()-1);
		
		if(delimitersList.contains(firstCharacter) || delimitersList.contains(lastCharacter))
		{
			throw new AuthenticationException(LangStringResources.getString("invalidUser"));
		}	
	}
	
	/**
	 * Clears the three flags before starting the threads, so values left from an earlier attempt
	 * cannot end the wait early. If the wait fails, the server session is logged out and the main
	 * frame is never prepared.
	 */
	private void onSuccessfulLogin()
	{
		
			MetasysFrame.performanceLog("Displaying main screen");

			DateTimeUtil.startTimeUpdates();
					
			FrameworkProperties.setSessionInvalidated(false);
		
			hasUserDetails = false;
			hasSecurityRecord = false;
			hasUserPrefs = false;
			
			SiteVersionInfo.loadSiteVersionInfo();
		
			startSecurityInfoThread();
			startUserPreferencesThread();
			
			if(!waitForSecurityAndPrefs())
			{
				logout();
				return;
			}
		
			MetasysComponentDirector.getNavFrame().prepareForShow();
		
			// The alarm cache is loaded only in modes other than configuration and simulation.
			if(!MetasysProperties.serviceModeIsConfig() && !MetasysProperties.serviceModeIsSimulation())
			{
				logger.debug("Refreshing Alarm Cache");
				AlarmCache.getInstance().refreshCache();
			}
		
		logger.debug("Exiting Single Sign On");
		// Turns single sign-on off after a successful login, so later logins in this run go
		// through the username and password checks.
		SystemPreferenceManager.getInstance().setSingleSignOn(Boolean.FALSE);
		
		// On Windows only, browser panel initialization runs on its own thread so it does not
		// delay the return from this method.
		if(OSChecker.isWindows())
		{
			new Thread(new Runnable(){
				@Override
				public void run()
				{
					WebBrowserPanel.initialize();
				}
			}).start();
		}
		
	}
	/**
	 * User details are fetched first because their access type decides whether the login may
	 * continue, and the session manager needs the user model. Each rejection shows a message, logs
	 * out and returns before hasSecurityRecord is set, so the waiting thread then runs until
	 * timeout or loginStopped. Any exception is only logged, with the same effect.
	 */
	private void startSecurityInfoThread()
	{
		
			// Thread to get the security information from the server.
			Thread securityThreadRun = new Thread(){
				
				public void run()
				{
					try
					{

						logger.debug("Start User Details Thread");
						
						SecurityUserModel wsSecurityUserModel = null;
						
						if (isADLogin)
						{
							logger.debug("Call GetADUserDetails");
							MetasysFrame.performanceLog("Calling GetADuserDetails");
							wsSecurityUserModel = SecurityAdminServiceWS.getADUserDetail(
									FrameworkProperties.userId, "0, 1, 2, 4, 5");
							logger.debug("Received GetADUserDetails");
							MetasysFrame.performanceLog("ADUserDetails Complete.");
							FrameworkProperties.isLoggedInUserActiveDirectory = true;
						}
						else
						{
							logger.debug("Call GetUserDetails");
							MetasysFrame.performanceLog("Calling GetUserDetails");
							wsSecurityUserModel = SecurityAdminServiceWS.getUserDetail(FrameworkProperties.userId,
									"0, 1, 2, 4, 5");
							logger.debug("Received GetUserDetails");
							MetasysFrame.performanceLog("GetUserDetails complete.");
							FrameworkProperties.isLoggedInUserActiveDirectory = false;
						}
						logger.debug("Advance Login");
						advanceLogin();

						
						if (MetasysProperties.serviceModeIsConfig())
						{
							if (wsSecurityUserModel.getUserProperties().getAccessType() == 1)
							{
								// access type 1 cannot use config mode
								showErrorMessage(LangStringResources.getString("NoSCTPermission"));
								logout();
								return;
							}
						}

						logger.debug("Check Tenant Access");
						// Access type 2 is refused in every mode; only the message differs between
						// configuration mode and the others.
						if (wsSecurityUserModel.getUserProperties().getAccessType() == 2) //Tenant Operator
						{
							if (MetasysProperties.serviceModeIsConfig())
							{
								showErrorMessage(LangStringResources.getString("NoSCTPermission"));
							}
							else
							{
								showErrorMessage(LangStringResources.getString("security.ui.tenentnometasysapp"));
							}
							logout(); 
							return;
						}
						
						logger.debug("Store User");
						MetasysProperties.setUser(wsSecurityUserModel);
						MetasysProperties.updateDefaultLocale();
						

						// Set before the security record fetch, so the waiting thread may see user
						// details done while the record is still pending.
						hasUserDetails = true;


						
						// The session manager runs only in online, configuration and UI-lite
						// modes; simulation and any other mode skip it.
						if (MetasysProperties.serviceModeIsOnline() || MetasysProperties.serviceModeIsConfig() || MetasysProperties.serviceModeIsUILite())
						{
							logger.debug("Start Session Manager");
							SessionManager.start(wsSecurityUserModel);
						}

						SecurityRecordModel wsAuthorizationRecord = null;
						
						if (isADLogin)
						{
							logger.debug("Call GetADSecurityRecord");
							MetasysFrame.performanceLog("Call GetADSecurityRecord");
							wsAuthorizationRecord = SecurityAdminServiceWS.getADSecurityRecord(
									FrameworkProperties.userId, "ADuser", "3", true);
							logger.debug("Receive GetADSecurityRecord");
							MetasysFrame.performanceLog("GetADSecurityRecord complete.");
						}
						else
						{
							logger.debug("Call GetSecurityRecord");
							MetasysFrame.performanceLog("Call GetSecurityRecord.");
							wsAuthorizationRecord = SecurityAdminServiceWS.getSecurityRecord(
									FrameworkProperties.userId, "user", "3", true);
							logger.debug("Receive GetSecurityRecord");
							MetasysFrame.performanceLog("GetSecurityRecord Complete.");
						}
						logger.debug("Advance Login");
						advanceLogin();

						MetasysProperties.userAuthorizationRecord = wsAuthorizationRecord;
						// In configuration and simulation modes, a user whose access type is
						// neither 1 nor 2 needs the permission checked below. Users who pass get
						// the all-authorized record in place of the fetched one. Access type 2
						// never reaches here, and type 1 in simulation mode goes straight to the
						// all-authorized record.
						if (MetasysProperties.serviceModeIsConfig()
								|| MetasysProperties.serviceModeIsSimulation())
						{
							if ((wsSecurityUserModel.getUserProperties().getAccessType() != 1)
									&& (wsSecurityUserModel.getUserProperties().getAccessType() != 2)
									&& (wsAuthorizationRecord.getPermissionForAction(9999, 70021) == false))
							{
								// they don't have the right to access this UI.  
								showErrorMessage(LangStringResources.getString("NoSCTPermission"));
								logout();
								return;
							}
							else
							{
								MetasysProperties.userAuthorizationRecord = AllAuthorizedAuthorizationRecord.getInstance();
							}
						}
						hasSecurityRecord = true;
					}
					catch(Exception e)
					{
						logger.error(e);  
					}
				}
			};
			// Daemon threads do not keep the JVM alive if the application exits while a server
			// call is still pending.
			securityThreadRun.setDaemon(true);
			securityThreadRun.setName("USER DETAILS");
			securityThreadRun.start();
		
	}

	/**
	 * Loads user preferences before system preferences and then sets hasUserPrefs. There is no
	 * catch, so an exception ends the thread with the flag still false and the wait runs to its
	 * timeout.
	 */
	private void startUserPreferencesThread()
	{
		// Thread to load the user prefs.
		Thread userPrefsThread = new Thread(){
			public void run()
			{
				logger.debug("Load user Prefs");
				MetasysFrame.performanceLog("Call GetUserPrefs");
				UserPreferenceManager.getInstance().loadLocalUserPreferences();
				SystemPreferenceManager.getInstance().loadLocalSystemPreferences();
				hasUserPrefs = true; // Indicate this condition so Main thread can exit wait state. 
				logger.debug("Finish Loading user Prefs");
				MetasysFrame.performanceLog("GetUserPrefs complete.");				
			}
		};

		userPrefsThread.setDaemon(true);
		userPrefsThread.setName("GET USER PREFERENCES");
		userPrefsThread.start();
	}

	/**
	 * Polls every 100 ms and tests the flags before sleeping, so it returns true at once if all
	 * are already set. waitTime first exceeds 30000 on the 301st pass, at about 30.1 seconds; that
	 * shows the critical error dialog and returns false. loginStopped is checked after each sleep,
	 * and an interrupt or other throwable also returns false.
	 */
	private boolean waitForSecurityAndPrefs()
	{
		try
		{
			// 30-second simple timeout.
			int waitTime = 0;
			int TIMEOUT_MSEC = 30000;
			
			while (!hasUserDetails || !hasSecurityRecord || !hasUserPrefs)
			{
				Thread.sleep(100);
				waitTime += 100;
				if (waitTime > TIMEOUT_MSEC)
				{
					logger.error(LangStringResources.getString("login.criticalerror") + "  Theads Hung." );
					showErrorMessage(LangStringResources.getString("login.criticalerror"));
					return false;
				}
				if (loginStopped)
				{
					return false;
				}
			}
			return true;
		}
		catch(Throwable e)
		{
			logger.error(LangStringResources.getString("login.criticalerror") + "  Crashed waiting for threads.",e );
			showErrorMessage(LangStringResources.getString("login.criticalerror"));
			return false;
		}
		
	}

	
	
	
	public static int getNumberOfDomainDelimiters(String userName)
	{
		int foundCount = 0;
		for(int i =0; i < userName.length(); i++)
		{
			String testValue = userName.substring(i, i+1);
			for(String domainDelimeter : DOMAIN_DELIMITERS)
			{
				foundCount = foundCount + ((domainDelimeter.equals(testValue))?1:0);
			}
		}
		return foundCount;
	}
	
	/**
	 * On the event thread the modal dialog blocks until it is dismissed; from worker threads it is
	 * queued, so the thread goes on to its logout without waiting.
	 */
	private void showErrorMessage(final String message)
	{
		if(EventQueue.isDispatchThread())
		{
			JOptionPane.showMessageDialog(null, message, LangStringResources.getString("error.dialogbox.title"),JOptionPane.ERROR_MESSAGE);
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					JOptionPane.showMessageDialog(null, message, LangStringResources.getString("error.dialogbox.title"),JOptionPane.ERROR_MESSAGE);
				}
			});
			
		}
	}
}

package com.rennovio.metasys.ui.application;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.remote.SOAPFaultException;
import com.rennovio.framework.command.remote.ServerTimeUtil;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.image.IconResources;
import com.rennovio.framework.ui.JCIColors;
import com.rennovio.framework.ui.component.ComponentChangedListener;
import com.rennovio.framework.ui.component.ComponentDirector;
import com.rennovio.framework.ui.component.ComponentFactory;
import com.rennovio.framework.ui.component.DirectableComponent;
import com.rennovio.framework.ui.component.DirectableComponentHelper;
import com.rennovio.framework.ui.component.osservices.OSServicesFactory;
import com.rennovio.framework.ui.util.FrameworkUIUtilities;
import com.rennovio.framework.ui.util.LoginProgressBar;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.SimulationManager;
import com.rennovio.metasys.command.AuthenticateUserMcrCmd;
import com.rennovio.metasys.command.FeatureStatus;
import com.rennovio.metasys.command.FeaturesRemoteCommands;
import com.rennovio.metasys.command.ldap.activedirectory.ActiveDirectoryRemoteCommands;
import com.rennovio.metasys.command.ldap.activedirectory.ActiveDirectoryStatus;
import com.rennovio.metasys.command.radius.RadiusRemoteCommands;
import com.rennovio.metasys.command.radius.RadiusStatus;
import com.rennovio.metasys.command.remote.SecurityAdminServiceWS;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.event.StopSimulationMenuItemEvent;
import com.rennovio.metasys.ui.component.login.LoginListener;
import com.rennovio.metasys.ui.component.login.LoginPanel;
import com.rennovio.metasys.ui.component.login.LoginViewComponent;
import com.rennovio.metasys.ui.component.login.LoginViewFactory;
import com.rennovio.metasys.ui.component.login.LoginViewManager;
import com.rennovio.metasys.ui.component.preferences.SystemPreferenceManager;
import com.rennovio.metasys.ui.component.preferences.UserPreferenceManager;
import com.rennovio.metasys.ui.component.security.SimulationAuthorizationRecord;
import com.rennovio.metasys.util.DateTimeUtil;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.security.AccessControlException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * Main class for Metasys UI.
 */
public class MetasysFrame extends JFrame implements DirectableComponent, LoginListener
{
	private static Logger logger = Logger.getLogger(MetasysFrame.class.getName());

    public static final String SIMPLE_DATE_FORMAT = "hh:mm:ss.SSSS";

    private static final int DEFAULT_WIDTH = 810;
    private static final int DEFAULT_HEIGHT = 520;

    private static boolean loginSuccessful = false;
    private static boolean firstTime = true;

    protected LoginViewComponent loginView;
    protected DirectableComponentHelper helper;
    protected MetasysComponentDirector director;

    private boolean initingApplication = false;

    private Locale clientPCLocale;

    /**
     * Constructor.
     */
    public MetasysFrame()
    {
        // The director is created before init, which uses it in both the simulation path and the
        // normal path.
        initComponentDirector();
        setUncaughtExceptionHandler();
        setWindowsClosingBehavior();
        init();
    }
    
    /**
     * Creates the component helper and the component director.
     */
    protected void initComponentDirector()
    {
        helper = new DirectableComponentHelper();
        director = new MetasysComponentDirector();
    }
    
    /** Add a MetasysEQUncaughtExceptionHandler to the main thread. */
    private void setUncaughtExceptionHandler()
    {
        // Covers only the constructing thread, not the threads started later.
        Thread.currentThread().setUncaughtExceptionHandler(new MetasysEQUncaughtExceptionHandler());
    }

    /** Override windowClosing so if the user tries to exit, we can 
     * 1) prompt them to save unsaved work and 
     * 2) release resources (in gracefulExit). */
    private void setWindowsClosingBehavior()
    {
        // Swing must not close the window by itself, so the window stays open unless
        // isPreparedForExit agrees.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(final WindowEvent e) 
            { 
                // If the check returns false, the close request is ignored and the window stays
                // open.
                if (isPreparedForExit())
                {
                    FrameworkUIUtilities.gracefulExit();
                } 
            }
        });
    }
    
    /**
     * Initializes the MetasysFrame
     */
    void initMetasysFrame()
    {
        // These are published before the director check, so they are set even when there is no
        // director.
        MetasysProperties.metasysFrameRootPane = getRootPane();
        MetasysProperties.metasysFrame = this;
        
        ComponentDirector componentDirector = getComponentDirector();
        if(componentDirector == null)
        {
            return;
        }
        // Registered before createComponents, so components created there can report to the
        // director.
        getComponentFactory().setComponentChangedListener(componentDirector);
        
        // Creates all of the regions
        componentDirector.createComponents(getRootPane());
        // Fills out the navigation working maps at this point. This must be done after all the components are created.
        componentDirector.initializeMap();
    }
    
    /**
     * 
     * Returns the MetasysComponentDirector
     * 
     * @return MetasysComponentDirector
     */
    protected ComponentDirector getComponentDirector()
    {
        return this.director;
    }
    
    /**
     * 
     * Returns the MetasysComponentFactory
     * 
     * @return MetasysComponentFactory
     */
    protected ComponentFactory getComponentFactory()
    {
        return MetasysComponentFactory.instance();
    }

	/**
	 * Waits until the MetasysComponentDirector is initialized. This needs to
	 * complete before the view components start loading.
	 *    
	 * @return false if the director did not initialize within the timeout or the wait was interrupted
	 */
	private boolean waitForMCDinitialization()
	{
		int waitTime = 0;
		int sleepTime = 100;
		int timeout = 10000;
		// With 100 ms sleeps the loop gives up on the 101st sleep, when waitTime reaches 10100 and
		// passes 10000. If the director is null, it returns true at once.
		while(this.director != null && this.director.isInitialized() == false)
		{
			try
			{
				Thread.sleep(sleepTime);
				waitTime += sleepTime;
				if(waitTime > timeout)
				{
					logger.error("MCD failed to initialize.");
					return false;
				}
			}
			catch(InterruptedException e)
			{
				logger.error("Crash while waiting for MCD init.", e);
				return false;
			}
		}
		return true;
	}
    
    /**
     * This method is defined by LoginListener to provide notification
     * that the login has successfully passed.<p>
     * It clears the login view and loads the main screen.
     */
    public void loginSuccessful()
    {
    	performanceLog("Login Successful");
        
        // The flag is cleared for the whole load, so isPreparedForExit allows an exit without
        // asking the director. Only the background thread sets it back to true, after the director
        // reports it is initialized.
        setLoginSuccessful(false);
        
        getContentPane().removeAll();//start with a fresh pane

        //update the jci color scheme before initializing the user interface
        JCIColors.update();
        this.setTitle();
        //update UI to reflect "Service Mode" if necessary
        director.updateServiceModeColor();

        // Runs on its own thread because waitForMCDinitialization sleeps in a loop, and that wait
        // would otherwise block the caller's thread.
        Thread uiChange = new Thread()
       {
        	public void run()
        	{
	       		// On failure the method returns before setting the login flag, so loginSuccessful
	       		// stays false and the startup views are never loaded.
	       		if(!waitForMCDinitialization())
	       		{
	       			JOptionPane.showMessageDialog(MetasysFrame.this, LangStringResources.getString("login.criticalerror"));
	       			//logout the session
	       			try
	       			{
	                    // We are actually logging out of a session that was just initialized.
	                    SecurityAdminServiceWS.logout(43);
	       			}
	       			catch (Throwable t)
	       			{
	       				logger.error("Failed to Logout.", t);
	       			}
	       	        LoginProgressBar.stop(); // Completely stop; we can't start those other threads.
	       			return;
	       		}
	    		MetasysFrame.setLoginSuccessful(true);
	            LoginProgressBar.stop();
	            // remove login view
	            loginView = null;
	            LoginViewManager.stop();
	            if (director != null)
	            {
			      // initializeComponents always runs on the event dispatch thread. invokeAndWait
			      // blocks until it finishes, so loadStartupViews only runs after the components
			      // are initialized. An exception here is only logged, and startup carries on.
			      if(SwingUtilities.isEventDispatchThread())
			      {
			    	  director.initializeComponents();
			      }
			      else
			      {
			    	  try
					  {
						SwingUtilities.invokeAndWait(new Runnable()
		    		  	{
		    			  public void run()
		    			  {
		    				  director.initializeComponents();
		    			  }
		    		  	});
					}
					catch (InvocationTargetException | InterruptedException e)
					{
						logger.error("Error initializing Component Director", e);
					}
			      }
	              if(FrameworkProperties.useDataRefresh)
	              {
	            	  OSServicesFactory.getClientOSServices().beginMessaging();
	              }
	              FrameworkProperties.domain_attempt = "";
	    			
	              director.loadStartupViews();
	            }
		        performanceLog("Main Screen displayed");
        	}
        };
        // Daemon threads do not keep the JVM alive on exit.
        uiChange.setDaemon(true);
        uiChange.setName("LOAD NAV VIEWS");
        uiChange.start();
    }

    /**
     * @return Returns the loginSuccessful.
     */
    public static boolean isLoginSuccessful()
    {
        return loginSuccessful;
    }

    /**
     * @param p_LoginSuccessful The loginSuccessful to set.
     */
    public static void setLoginSuccessful(boolean p_LoginSuccessful)
    {
        loginSuccessful = p_LoginSuccessful;
    }

    protected void setTitle()
    {
    	// The resource key is the service mode, then ".ods", then ".cloud", each suffix added only
    	// when it applies. A title and an icon entry must exist for every combination used.
    	this.setTitle(LangStringResources.getString("frame.title." + MetasysProperties.getServiceMode() + (MetasysProperties.isODS() ? ".ods" : "") + (FrameworkProperties.isCloudDeployment() ? ".cloud" : "")));
    	this.setIconImage(IconResources.getImage("frame.icon." + MetasysProperties.getServiceMode() + (MetasysProperties.isODS() ? ".ods" : "") + (FrameworkProperties.isCloudDeployment() ? ".cloud" : "")));
    }

    /**
     * Initialize the application by creating the login view and the UI.<p>
     * In simulation mode the login is bypassed.
     */
    public void init()
    {
    	setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    	this.setTitle();

    	performanceLog("Initializing Metasys.");
    	clientPCLocale = Locale.getDefault();

    	//set this to true so we can set the location of the login frame on
    	//what os we are running 
    	initingApplication = true;

    	setLocationRelativeTo(null);

    	// The login view is built and shown before any remote calls, so the panel appears first.
    	initLogin();

        try
        {
        	JCIColors.update();
        	this.setTitle();
        	loadDefaultDialogLabelText();

        	if (MetasysProperties.serviceModeIsSimulation())
        	{
        		initSimulation();
        	}
        	else
        	{
        		//set the root frame for optionPanes so they are correctly sized
        		//to their parent frame.
        		JOptionPane.setRootFrame(JOptionPane.getFrameForComponent(this));

        		initUI();
        		//check to see whether to start up the metasys frame or use login banner field
        		if (!MetasysProperties.getLoginBannerModel().isDisplayBanner())
        		{
        			//check for SSO
        			if (SystemPreferenceManager.getInstance().getActiveDirectoryStatus().isAdAndSsoEnabled())
        			{
        				loginView.performSSOLogin();
        			}
        			else
        			{
        				displayLogin(null);
        			}
        		}        		
        	}
        }
        catch (AccessControlException ace)
        {
        	String msg = "Access Control exception: " + ace.getMessage();
        	MetasysFrame.logger.error(msg, ace);
        	JOptionPane.showMessageDialog(this, msg);
        }
        catch (Exception e)
        {
        	MetasysFrame.logger.error("Unable to start applet.", e);
        }
    }


    /**
     * Order matters here. The locale is set before the UI, the time accessor before the first
     * getServerDate, and the authorization record before the frame is built. The frame is built on
     * this thread, not on a daemon thread.
     */
    private void initSimulation()
    {
        // Make sure the locale is set before the UI is created.
        MetasysProperties.updateDefaultLocale();

        MetasysProperties.simManager = new SimulationManager();
        MetasysProperties.simManager.simulationStarted();

        logger.warn("Simulation - bypassing login");

        // In simulation mode, we do not actually log on to the server, thus
        // we need to initialize the preferences manually.
        UserPreferenceManager.getInstance().loadLocalUserPreferences();

        ServerTimeUtil.setServerTimeAccessor(DateTimeUtil.getInstance());
        DateTimeUtil.getServerDate();//the first time this gets called, the time is set.

        MetasysProperties.userAuthorizationRecord = SimulationAuthorizationRecord.getInstance();
		initMetasysFrame();
		// This must come before loginSuccessful. Without it, waitForMCDinitialization would keep
		// polling and fail after about 10 seconds.
		director.setInitialized(true);
        loginSuccessful();
    }

    /**
     * Initializes the login panel.<p>
     */
    protected void initLogin()
    {
        loginView = LoginViewFactory.createLoginView();

        getRootPane().setBorder(null);

        loginView.addLoginListener(this);

        getContentPane().add((JPanel)loginView);
        setVisible(true);
    }

    public void initUI()
    {
    	// firstTime is static, so the feature queries run only on the first initUI in the JVM. The
    	// time thread sets it to false only after the time sync and the key fetch. An initUI call
    	// before that point repeats them.
    	if (firstTime)
        {
            FeatureStatus status = getFeatureStatus();
            if (status.isADandRadiusCabable())
            {
                setActiveDirectoryStatus();
                setRadiusStatus();
            }
            else if (status.isDeviceADCabable())
            {
                setActiveDirectoryStatus();
            }
            else if (status.isRadiusCabable())
            {
                setRadiusStatus();
            }
        }
    	if(!initingApplication)
    	{
    		initLogin();
    	}
    	initingApplication = false;

        Thread daemonThread;

        //allow the login panel to be displayed quickly --
        //run the time-retrieval in a daemon thread
        daemonThread = new Thread(new Runnable()
        {
            /**
             * This method performs time-retrieval, and new PublicKey retrieval
             */
            public void run()
            {
                if (firstTime)
                {
                    //very important: do this BEFORE the UI built
                    //time-retrieval.
                    ServerTimeUtil.setServerTimeAccessor(DateTimeUtil.getInstance());
                    //the first time we login, this variable will be false
                    if (!DateTimeUtil.lastSyncSucceeded())
                    {
                        loginView.setLoginStatus(LoginPanel.LoginStatus.ERROR);

                        // Retries every 5 seconds with no limit. An interrupt is logged and the
                        // loop keeps going. The login panel stays in ERROR until a sync succeeds.
                        while (!DateTimeUtil.lastSyncSucceeded())
                        {
                            try
                            {
                                Thread.sleep(5000);

                            }
                            catch (InterruptedException ie)
                            {
                                logger.error(ie);
                            }
                            ServerTimeUtil.syncTimeWithServer();
                        }
                        loginView.setLoginStatus(LoginPanel.LoginStatus.NOT_READY);
                    }
                    //retrieve new public key
                    AuthenticateUserMcrCmd.getPublicKey();
                    firstTime = false;
                }
                else
                {
                    ServerTimeUtil.syncTimeWithServer();
                }
                // READY is set only after the time sync and, on the first run, the public key
                // fetch.
                loginView.setLoginStatus(LoginPanel.LoginStatus.READY);
            }
        });
        daemonThread.setDaemon(true);
        daemonThread.setName("INIT TIME AND PUBLIC KEY");
        daemonThread.start();

        Thread daemonThread2;
        daemonThread2 = new Thread(new Runnable()
        {
            /**
             * This method builds the user interface.
             */

            public void run()
            {
				// Builds the frame on this thread, alongside the time and key thread.
				// setInitialized(true) is the signal that waitForMCDinitialization polls for. With
				// no director, nothing is built and the flag is never set.
				initMetasysFrame();
				if(director != null)
				{
					director.setInitialized(true);
				}
            }
        });
        daemonThread2.setDaemon(true);
        daemonThread2.setName("INIT UI");
        daemonThread2.start();

        loginView.setInitVisible();
        if(loginView.getUsernameField() != null)
        {
            loginView.getUsernameField().requestFocus();
        }
    }

	public void closeSimulation()
	{
		logger.debug("FIRING STOPSIMULATIONMENUITEMEVENT! " + this.helper.getListenerCount());

		// The director is added only when the helper has no listeners. If another listener is
		// already present, the director is not added.
		if(this.helper.getListenerCount() == 0)
		{
			this.addComponentChangedListener(director);
		}
		logger.debug("FIRING STOPSIMULATIONMENUITEMEVENT! " + this.helper.getListenerCount());
		this.fireComponentChangedEvent(new StopSimulationMenuItemEvent("source is not used"));
		
	}
	

	public void fireComponentChangedEvent(final EventObject e)
	{
		this.helper.fireComponentChangedEvent(e);
	}

	public void removeComponentChangedListener(final ComponentChangedListener l)
	{
		this.helper.removeComponentChangedListener(l);
	}

	public void addComponentChangedListener(final ComponentChangedListener l)
	{
		this.helper.addComponentChangedListener(l);
	}
    
    public LoginViewComponent getLoginView()
    {
        return loginView;
    }

	/**
	 * tells the saveServicer whether MetasysFrame is ready for exit.
	 * @return true if there is no director, no successful login, or the director is prepared for delete
	 */
	public boolean isPreparedForExit()
	{
		if (director == null)
		{
			return true;
		}
		// Before a successful login there is no work to save, so exit is always allowed. After
		// login the director decides.
		return !loginSuccessful || director.prepareForDelete();
	}
    private void loadDefaultDialogLabelText()
    {
        UIManager.put("OptionPane.okButtonText", LangStringResources.getString("common.optionpane.okButtonText"));
        UIManager.put("OptionPane.cancelButtonText", LangStringResources.getString("common.optionpane.cancelButtonText"));
        UIManager.put("OptionPane.yesButtonText", LangStringResources.getString("common.optionpane.yesButtonText"));
        UIManager.put("OptionPane.noButtonText", LangStringResources.getString("common.optionpane.noButtonText"));
    }

    public void displayLogin(String username)
    {
            performanceLog("Displaying Metasys login window");
            // When username is null, this only logs.
            if(username != null)
                this.loginView.setUsername(username);
    }
    public static void performanceLog(String msg)
    {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe, and
        // this is called from several threads. hh is the 12-hour clock and SSSS pads the
        // milliseconds to four digits, so 13:05:09.042 is logged as 01:05:09.0042.
        SimpleDateFormat sdf = new SimpleDateFormat(SIMPLE_DATE_FORMAT);
        logger.debug("PERFORMANCE:  " + msg + "  (" + sdf.format(new Date()) + ")");
    }

    /**
     * Retrieves the Active Directory feature status.
     *
     * If this call is successful, the SystemPreferenceManager instance's ActiveDirectoryStatus
     * object is updated with the correct AD configuration status.
     */
    private void setActiveDirectoryStatus()
    {
    	try
        {
            initActiveDirectoryConfiguration();
        }
        catch (com.rennovio.framework.command.remote.SOAPFaultException e)
        {
            // Uses the login view's message for the fault when a view exists; otherwise it falls
            // back to the generic login error.
            String message = LangStringResources.getString("loginError");
            if (this.loginView != null)
            {
                message = this.loginView.getFailureMessage(e);
            }
            JOptionPane.showMessageDialog(this, message);
        }
        catch (Exception e)
        {
            logger.error("Unable to contact GetActiveDirectoryFeatureStatus web service");
            JOptionPane.showMessageDialog(this, LangStringResources.getString("loginError"));
        }
    }

    public static void initActiveDirectoryConfiguration() throws com.rennovio.framework.command.remote.SOAPFaultException, Exception
    {
        ActiveDirectoryStatus status = new ActiveDirectoryStatus();
        try
        {
            performanceLog("Calling GetActiveDirectoryFeatureStatus");
            status = ActiveDirectoryRemoteCommands.getActiveDirectoryFeatureStatus();
            // SSO is turned off before the status is stored, so the SSO check in init sees it as
            // disabled under MVE.
            if (FrameworkProperties.useMVE && status.isAdAuthEnabled())
            {
                logger.error("MVE is enabled, so SSO is being disabled.");
                status.setSsoEnabled(false);
            }
            performanceLog("GetADFeatureStatus Complete.");
            // The status is stored only when the remote call succeeds. On an exception the earlier
            // stored value is kept.
            SystemPreferenceManager.getInstance().setActiveDirectoryStatus(status);

            logger.info("Active Directory Authentication Enabled?:  " + status.isAdAuthEnabled() + "\n" +
                        "Single Sign On Enabled?:  " + status.isSsoEnabled());
        }
        catch (com.rennovio.framework.command.remote.SOAPFaultException e)
        {
            String message = LangStringResources.getString("security.ui.adconfig.error.getConfig");
            logger.error(message);
            throw e;
        }
        catch (Exception e)
        {
            logger.error("Unable to contact GetActiveDirectoryFeatureStatus web service");
            throw e;
        }
    }

    /**
     * Retrieves the Radius feature status.
     *
     * The SystemPreferenceManager instance's RadiusStatus
     * object is updated with the correct Radius configuration status.
     */
    private void setRadiusStatus()
    {
        MetasysFrame.initRadiusConfiguration(true);
    }

    public static void initRadiusConfiguration(boolean logFlag)
    {
        RadiusStatus status = new RadiusStatus();
        performanceLog("Calling GetRadiusFeatureStatus");
        // This call is not wrapped in a try. A failure propagates through initUI and is only
        // logged by init's catch.
        status = RadiusRemoteCommands.getRadiusFeatureStatus(logFlag);
        performanceLog("GetRadiusFeatureStatus Complete.");
        SystemPreferenceManager.getInstance().setRadiusStatus(status);

        logger.info("Radius Authentication Enabled?:  " + status.isRadiusAuthEnabled());
    }

    public Locale getClientPCLocale()
    {
        return this.clientPCLocale;
    }

    private FeatureStatus getFeatureStatus()
    {
        FeatureStatus status = new FeatureStatus();
        try
        {
            performanceLog("Calling GetFeatureStatus");
            status = FeaturesRemoteCommands.getFeatureStatus();
        }
        catch (Exception e)
        {
            logger.error("Unable to contact FeatureStatus web service", e);
            JOptionPane.showMessageDialog(this, LangStringResources.getString("loginError"));
        }
        // When the remote call fails, a default FeatureStatus is stored and returned, so initUI
        // still takes one of its branches.
        SystemPreferenceManager.getInstance().setFeatureStatus(status);
        return status;
    }
}

/*
 * Shows a login form over a splash image and drives sign-in from it, including single sign-on,
 * directory and RADIUS domain selection, and the terms and password-change dialogs that follow a
 * login attempt. A login starts on the event thread, from the button, Enter in a field, or
 * performSSOLogin. startLogin updates the UI, and a daemon thread then polls loginStatus until
 * another caller marks it READY, or marks it ERROR on timeout. That thread copies the form into
 * FrameworkProperties and calls performLogin, which uses the LoginController. On success,
 * TermsOfServiceTask is posted to the event thread and notifies the registered LoginListeners once
 * the terms are accepted. Failures go through handleException, which maps them to localized text
 * with getFailureMessage, resets the form with stopLoginUI and may start the password-change flow.
 */
package com.rennovio.metasys.ui.component.login;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.ApacheSOAPDispatcher;
import com.rennovio.framework.command.remote.SOAPFaultException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.osservices.OSServicesFactory;
import com.rennovio.framework.ui.util.LoginProgressBar;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.framework.util.InterfaceUtil;
import com.rennovio.framework.util.LogoutUtil;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.LoginServiceRemoteCommands;
import com.rennovio.metasys.command.ldap.activedirectory.ActiveDirectoryRemoteCommands;
import com.rennovio.metasys.command.remote.SecurityAdminServiceWS;
import com.rennovio.metasys.ui.application.MetasysFrame;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.preferences.SystemPreferenceManager;
import com.rennovio.metasys.ui.component.security.ChangePasswordDialog;
import com.rennovio.metasys.ui.component.security.DelayedMaskingTextField;
import com.rennovio.metasys.ui.component.security.FixedSizePasswordField;
import com.rennovio.metasys.ui.component.security.FixedSizeTextField;
import com.rennovio.metasys.ui.component.security.TermsAndConditionsDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.imageio.ImageIO;
import javax.naming.AuthenticationException;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

/**
 * LoginPanel. This implementation of a panel allows a user to log into a management server.
 */

public class LoginPanel extends JPanel implements LoginViewComponent {
    
    /**
     * Only the size of this rectangle is read here, giving the login form a preferred and maximum
     * size of 210 by 150 pixels.
     */
    private static final Rectangle LOGIN_BOUNDS = new Rectangle(372, 320, 210, 150);

    /**
     * Status text placed in the status pane when a login starts.
     */
    private static final String LOGGING_IN_MSG             = LangStringResources.getString("loginProgressing");

    public  static final String USERNAME_LABEL             = LangStringResources.getString("input.window.usernameLabel.text");
    public static final String         PASSWORD_LABEL             = LangStringResources.getString("input.window.passwordLabel.text");
    private static final String         DOMAIN_LABEL               = LangStringResources.getString("input.window.domainLabel.text");
    private static final String         CUSTOMER_ID_LABEL          = LangStringResources.getString("input.window.customerIdLabel.text");
    private static final String         COPYRIGHT_LABEL            = LangStringResources.getString("AboutDialog.copyright");
    public static final String         LOCALIZED_DOMAIN_LOCAL_METASYS        = LangStringResources.getString("security.ui.adconfig.metasyslocal");
    public static final String         LOCALIZED_DOMAIN_RADIUS_METASYS       = LangStringResources.getString("security.ui.radiusconfig.metasysradius");
    public static final String         SERVER_DOMAIN_LOCAL_METASYS       = "Metasys Local";
    private static final String         LOGIN_LABEL                = LangStringResources.getString("input.window.loginButton.text"); 
    private JLabel usernameLabel = new JLabel(USERNAME_LABEL + ":");
    private JLabel passwordLabel = new JLabel(PASSWORD_LABEL + ":");
    private JLabel domainLabel = new JLabel(DOMAIN_LABEL + ":");
    private JLabel customerIdLabel = new JLabel(CUSTOMER_ID_LABEL + ":");
    private JLabel copyrightLabel = new JLabel(COPYRIGHT_LABEL);
    
        
    private static Logger logger = Logger.getLogger(LoginPanel.class);

    private FixedSizePasswordField passwordField = new FixedSizePasswordField();
    /**
     * Username entry; the document listener added during initialization keeps the domain box
     * enabled or disabled depending on whether the typed name contains a domain.
     */
    private DelayedMaskingTextField    usernameField = new  DelayedMaskingTextField(256);
    private FixedSizeTextField customerIdField = new FixedSizeTextField(8, 0L, Integer.MAX_VALUE);
    /**
     * Domain choices. The box starts empty and hidden. populateDomainField resets it to just the
     * local entry, and the populate methods then append directory domains and the RADIUS entry.
     */
    private JComboBox<String>           domainField = new JComboBox<String>();
    private JButton                     loginButton = null;
    /**
     * Read-only text pane used as the status line: the initialization text, the logging-in message
     * and the last error text.
     */
    private JTextPane                   errorLabel  = new JTextPane();
    /**
     * Holds LoginListener registrations; fireLoginEvent notifies them after a completed login.
     */
    private EventListenerList           loginListenerList = new EventListenerList();
    private JPanel                      loginPanel;
    private JPanel                      topPanel;
    /**
     * One shared handler is attached to the username, password and customer id fields and to the
     * login button. Enter in any of those fields, or a click on the button, therefore starts the
     * same login.
     */
    private LoginAction loginAction = new LoginAction();
    

    /**
     * Volatile so that waitForReadyState, which polls on background threads without the lock, sees
     * a status set by setLoginStatus on another thread.
     */
    private volatile LoginStatus loginStatus = LoginStatus.NOT_READY;
    /**
     * Set when fetching directory domains fails, so later calls to populateADDomains skip the
     * remote fetch; startLogin clears it for the next attempt.
     */
    private boolean                     domainFailed        = false;

    /**
     * Static, so the image is loaded by the first panel and reused by any later one.
     */
    private static BufferedImage        splashImage         = null;
    
    /**
     * Shown to the left of the login button in the button row.
     */
    private MetasysComponentDirector.HttpsLabel httpsLabel;
    
    /**
     * Performs the server login and logout; this class writes its isADLogin and loginStopped
     * fields directly.
     */
    private LoginController loginController;
    
    /** The number of login events displayed in the progress bar */
    public static final int NUMBER_OF_LOGIN_EVENTS = 4;

    /**
     * Default constructor.
     */
    public LoginPanel() {
        super();
        passwordField.setMaxSize(50);
        // Builds the whole form with every input control hidden, before the controller exists;
        // setInitVisible decides later whether the controls appear.
        initNotVisible();
        loginController = new LoginController();
    }

    /** Sends the application loaded event. */
    private void fireLoginEvent() {
        // getListeners returns a new array, so a listener that adds or removes listeners while
        // being notified does not disturb this loop. Only TermsOfServiceTask calls this, and only
        // once the user has accepted the terms.
        LoginListener[] listenerArray = loginListenerList.getListeners(LoginListener.class);
        
        for(LoginListener listener : listenerArray) {
            listener.loginSuccessful();
        }
    }

    /**
     * Sets whether the panel is ready for login.
     * 
     * @param loginStatus
     *            the new login status
     */
    @Override
    public synchronized void setLoginStatus(final LoginStatus loginStatus) {
        // Synchronized with the timeout and interrupt paths of waitForReadyState, which replace
        // NOT_READY with ERROR only under the same lock, so a READY set here is never overwritten.
        this.loginStatus = loginStatus;
    }

    /**
     * Do the work of interfacing with the server to both log in the user and validate the
     * correctness of the credentials that they supplied.
     * 
     * @param username
     *            Username the user typed in
     * @param password
     *            Password the user typed in
     */
    public void performLogin(final String username,
                             final String password, final String customerId) {

        // Always logs in against the local domain; PasswordChangeTask calls this after a
        // successful password change to retry with the stored credentials.
        performLogin(username, password, LOCALIZED_DOMAIN_LOCAL_METASYS, customerId);
    }
    private void performLogin(final String username, final String password,
                             final String domain, final String customerId) {
        // Stays empty on the success path, so a successful login clears the status line below.
        String error = "";

        logger.debug("starting user validation");
        try {
        	// The directory-login flag is worked out from the current visibility and selection of
        	// the form controls and handed to the controller ahead of the login call.
        	loginController.isADLogin = isADLogin();
        	// Any Throwable here, runtime errors included, goes to handleException, which resets
        	// the form and reports the failure; the method then returns without touching the
        	// status line again.
        	loginController.login(username, password, domain, customerId, false);
        	// Reached only when login returns normally; the user data thread leads to the terms
        	// check and, from there, to the login listeners.
        	startUserDataThread();
        } catch (Throwable e) {
            handleException(e);
            logger.debug("finished user validation");
            return;
        }

        // Swing components must be changed on the event dispatch thread. This method runs on the
        // LOGIN thread for button and single sign-on logins, but on the event thread when
        // PasswordChangeTask retries.
        if (EventQueue.isDispatchThread()) {
            errorLabel.setText(error);
        } else {
            // Copied into a final local so the anonymous Runnable can capture it.
            final String errorMsg = new String(error);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    errorLabel.setText(errorMsg);
                }
            });
        }

        logger.debug("finished user validation");

    }
    
    /** Handle the Single Sign On functionality */
    @Override
    public void performSSOLogin()   {
        
        // Set the Single Sign On parameter.
        SystemPreferenceManager.getInstance().setSingleSignOn(true);

        // Hides the username, password and login controls, since single sign-on uses no typed
        // credentials.
        setComponentVisibility(false);

        // Starts the progress bar and disables the button before the background wait, the same as
        // a button login.
        this.startLogin();

        // The wait runs on a separate daemon thread so the event thread is not blocked while the
        // status is polled.
        Thread thread = new Thread()    {
            @Override
            public void run()   {
                // Returns once the status is no longer NOT_READY, having set ERROR itself if about
                // ten seconds pass first.
                waitForReadyState();
                
                if( loginStatus  == LoginStatus.ERROR)  {
                    // There was an error on startup.    
                    showErrorMessage( LoginPanel.this,LangStringResources.getString("loginError"));
                    // Logging out and then calling stopLoginUI turns single sign-on off and shows
                    // the controls again, so the user can type credentials instead.
                    loginController.logout();
                    stopLoginUI();

                    // Note the Startup Failure in the performance log.
                    MetasysFrame.performanceLog( "Failed Startup" ); 
                }
                else    {
                    // Log in with empty username and password strings.
                    MetasysFrame.performanceLog( "Startup Succeeded. SSO starting." ); 
                    // Calls the private overload with every value empty, domain included.
                    // setComponentVisibility(false) leaves the domain box hidden, and the
                    // credential fields are hidden too, so isADLogin takes its second branch and
                    // reports a directory login.
                    LoginPanel.this.performLogin("", "", "","");
                }

            }
        };
        // Daemon, so a thread still waiting for readiness does not keep the JVM alive at exit.
        thread.setDaemon(true);
        thread.setName("LOGIN");
        thread.start();       
    }
    
    private void processMustChangePassword(final String loginError) {
        // Posted to the event thread because the task shows dialogs and changes Swing components,
        // while callers may be on the LOGIN thread.
        SwingUtilities.invokeLater(new PasswordChangeTask(loginError));
    }
    
    private void showPasswordChangeDialog(JPanel parent, String loginError) {
        // Shows only the failure text, as a modal error dialog; PasswordChangeTask opens the
        // change-password dialog once this returns.
        JOptionPane.showMessageDialog(parent, loginError,
                                      LangStringResources.getString("error.dialogbox.title"),
                                      JOptionPane.ERROR_MESSAGE);
    }

    private void startUserDataThread() {
        // The thread only posts TermsOfServiceTask to the event queue and then ends, so the terms
        // check always runs on the event thread after the current event finishes.
        Thread thread = new Thread() {

            @Override
            public void run() {
                SwingUtilities.invokeLater(new TermsOfServiceTask());
            }
        };
        thread.setDaemon(true);
        thread.setName("USER DATA");
        thread.start();
    }
    
    /**
     * Runs on the event thread when a login fails because the password must be changed or has
     * expired. It shows the failure, then the change-password dialog, and logs in again if the
     * change succeeded. As a LoginTimeoutCallback it can be told by the login banner timeout to
     * close its dialog and clear the form, and timedOut then stops the remaining steps.
     */
    private class PasswordChangeTask implements Runnable, LoginTimeoutCallback {
        private String loginError;
        private ChangePasswordDialog dlg;
        /**
         * Set by timeout(); run() checks it after each blocking step so that no further dialog or
         * login follows a timeout.
         */
        private boolean timedOut = false;
        
        PasswordChangeTask(String loginError) {
            this.loginError = loginError;
        }
        
        @Override
        public void run() {
            // Register for the login banner timeout so the dialogs can be closed.
            if (MetasysProperties.getLoginBannerModel().isDisplayBanner()) {
                LoginViewManager.addLoginTimeoutCallback(PasswordChangeTask.this);
            }
            
            // Modal, so the steps below wait until the user dismisses the message.
            showPasswordChangeDialog(LoginPanel.this, loginError);
            
            if (!timedOut) {
                errorLabel.setText(loginError);
                
                // Apply the user's preferred locale before displaying the Change Password Dialog.
                try {
                    // Asks the server for the locale stored for the user whose login just failed.
                    String userLocale = LoginServiceRemoteCommands.getUserLocale(FrameworkProperties.userName);
                    if (userLocale != null) {
                        // Expects language and country joined by an underscore: "en_US" gives "en"
                        // and "US". A value without an underscore makes parts[1] throw; the catch
                        // below only logs that, and the dialog then opens in the current locale.
                        String[] parts = userLocale.split("_");
                        MetasysProperties.forceSiteLocale(parts[0], parts[1]);
                    }
                } catch (Exception e) {
                    logger.error(e);
                }                  

                // Created only after the locale step above has run.
                dlg = new ChangePasswordDialog(true);
                dlg.setLocationRelativeTo(LoginPanel.this);
                dlg.setVisible(true);

                // timedOut is checked again because timeout() may have hidden the dialog. Only a
                // successful change restarts the login, using the username, password and customer
                // id last stored in FrameworkProperties.
                if (!timedOut && dlg.getSuccessfullyChangedPassword()) {
                    startLogin();
                    performLogin(FrameworkProperties.userName, FrameworkProperties.password, FrameworkProperties.customerId);
                }
            }
        }
        
        @Override
        public void timeout() {
            // Hides the dialog only when it reports that it was opened at login.
            if (dlg != null && dlg.isCalledAtLogin()) {
                dlg.setVisible(false);
            }

            // Clears the status line and the typed credentials so nothing is left on the form
            // after the timeout.
            errorLabel.setText("");
            usernameField.setText("");
            passwordField.setText("");
            
            timedOut = true;
        }
    };    
    
    /**
     * Runs on the event thread after a successful server login. Shows the terms dialog if the user
     * has not accepted the terms, then checks acceptance again. Acceptance fires the login
     * listeners; anything else ends the session and resets the form. Any exception also logs out
     * and resets the form, so listeners are notified only after acceptance.
     */
    private class TermsOfServiceTask implements Runnable, LoginTimeoutCallback {
        private TermsAndConditionsDialog dlg;
        private boolean timedOut = false;
        
        @Override
        public void run() {
            try {
                logger.debug("Test Terms and Conditions");
                // The timedOut check keeps the dialog from opening after a banner timeout has
                // already fired.
                if (!MetasysProperties.getUser().getUserProperties().getAcceptedTerms() && !timedOut) {
                    // Register for the login banner timeout so the dialog can be closed.
                    if (MetasysProperties.getLoginBannerModel().isDisplayBanner()) {
                        LoginViewManager.addLoginTimeoutCallback(TermsOfServiceTask.this);
                    }
                    
                    logger.debug("Drawing Terms and Conditions");
                    // Shown only when the dialog reports no internal error. Otherwise the second
                    // check below still finds the terms unaccepted and logs the user out.
                    dlg = new TermsAndConditionsDialog(JOptionPane.getFrameForComponent(LoginPanel.this), false);
                    if ( ! dlg.getInternalError())
                    {
                        InterfaceUtil.centerWindow(dlg, JOptionPane.getFrameForComponent(LoginPanel.this));
                        dlg.setVisible(true);
                    }
                }
                
                logger.debug("Test Terms and Conditions Second Time");
                // Read again after the dialog, so the user's answer in it is what decides.
                if (MetasysProperties.getUser().getUserProperties().getAcceptedTerms()) {             
                    logger.debug("Firing Login Event");
                    fireLoginEvent();
                } else {
                    // The user has not accepted the terms; force a logout.
                    LogoutUtil.forceLogout(LangStringResources.getString("systemTerminatedSession"), 43);
                    // The server-side logout is sent only when FrameworkProperties does not
                    // already mark the session as invalidated.
                    if (!FrameworkProperties.getSessionInvalidated()) {                                    
                        SecurityAdminServiceWS.logout(43);
                    }
                    // Local controller logout and form reset close both the rejection path and the
                    // exception path below.
                    loginController.logout();
                    stopLoginUI();
                }                
            } catch (Exception e) {
                // Same cleanup as the rejection path, so a failure here never leaves the progress
                // bar running.
                loginController.logout();
                stopLoginUI();
                logger.error("Login panel exception", e);
            }
        }
        
        @Override
        public void timeout() {
            if (dlg != null) {
                dlg.setVisible(false);    
            }
            timedOut = true;
        }
    };
    
    /**
     * Appends the server's directory domains to the box, which populateDomainField clears first
     * when called from setComponentVisibility. The preferred domain is the last attempted one if
     * set, otherwise the configured default. It is matched case-insensitively and the server's
     * spelling is selected: a default of "corp" selects a listed "CORP". A failed fetch leaves at
     * least the local entry, sets domainFailed and reports through handleException.
     */
    public void populateADDomains() {
        try {
            if (!SystemPreferenceManager.getInstance().getActiveDirectoryStatus().isAdAuthEnabled() || !domainField.isVisible()) {
                return;
            } else if (!domainFailed) {
                MetasysFrame.performanceLog("Calling GetDomains");
                String[] domains = ActiveDirectoryRemoteCommands.getDomains();
                MetasysFrame.performanceLog("GetDomains Complete.");
                String defaultDomain = SystemPreferenceManager.getInstance().getActiveDirectoryStatus().getDefaultDomain();
                if (FrameworkProperties.domain_attempt != null && FrameworkProperties.domain_attempt.length() > 0) {
                    defaultDomain = FrameworkProperties.domain_attempt;
                }
                String defaultSearchedForDomain = null;
                for (String s : domains) {
                    domainField.addItem(s);
                    if (defaultDomain != null && s.equalsIgnoreCase(defaultDomain)) {
                        defaultSearchedForDomain = s;
                    }
                }
                if (defaultSearchedForDomain != null) {
                    domainField.setSelectedItem(defaultSearchedForDomain);
                }
            }
        } catch (Exception e) {
            if (domainField.getItemCount() == 0) {
                domainField.addItem(LOCALIZED_DOMAIN_LOCAL_METASYS);
            }
            // Must be set before handleException. Its stopLoginUI path calls
            // setComponentVisibility, which calls back into this method, and the flag makes that
            // call return without another remote fetch.
            domainFailed = true;
            handleException(e);
        }
    }
    
    /**
     * Adds the RADIUS entry when the box is visible, scanning first so repeated calls do not
     * duplicate it. It then reselects the last attempted domain, if any. On a non-editable
     * JComboBox, setSelectedItem leaves the selection unchanged when that value is not in the
     * list.
     */
    public void populateRadiusDomain() {
        boolean checkRadius = false;
        if (domainField.isVisible()) {
            // Making sure the domain is not added more than once.
            for (int i = 0; i < domainField.getItemCount() && !checkRadius; i++) {
                if (LOCALIZED_DOMAIN_RADIUS_METASYS.equals(domainField.getItemAt(i))) {
                    checkRadius = true;
                }
            }
            // Adding the Radius domain once.
            if (checkRadius == false)
                domainField.addItem(LOCALIZED_DOMAIN_RADIUS_METASYS);
        }
        if (FrameworkProperties.domain_attempt != null && FrameworkProperties.domain_attempt.length() > 0)
            domainField.setSelectedItem(FrameworkProperties.domain_attempt);
    }

    /**
     * Shows or hides the domain label and box together. Showing also resets the list to the single
     * local entry, so later population always starts from the same state.
     */
    public void populateDomainField(boolean isVisible) {
        domainLabel.setVisible(isVisible);
        domainField.setVisible(isVisible);
        if (isVisible) {
            domainField.removeAllItems();
            domainField.addItem(LOCALIZED_DOMAIN_LOCAL_METASYS);
        }
    }
    
    /**
     * The two password-change messages, compared against the localized texts that
     * getFailureMessage produces, go to the password change flow instead of a plain dialog. Any
     * other message shows a modal error dialog on the event thread, posted there when called from
     * a background thread. errorMessage must not be null, since equals is called on it.
     */
    void showErrorMessage(final JPanel parent, final String errorMessage)    {
        
        if(errorMessage.equals(LangStringResources.getString("mustChangePassword")) || 
           errorMessage.equals(LangStringResources.getString("passwordExpired"))) {
                    
            // Process the Must Change Password or Password Expired
            processMustChangePassword(errorMessage);
        }
        else    {                
            if (EventQueue.isDispatchThread()) {
                JOptionPane.showMessageDialog( parent, 
                                               errorMessage,
                                               LangStringResources.getString("error.dialogbox.title"), 
                                               JOptionPane.ERROR_MESSAGE );    
            }
            else    {
                SwingUtilities.invokeLater( new Runnable()  {
                    @Override
                    public void run()   {   
                        JOptionPane.showMessageDialog( parent, 
                                                       errorMessage,
                                                       LangStringResources.getString("error.dialogbox.title"),
                                                       JOptionPane.ERROR_MESSAGE );
                    }
                });
            }
        }

    }    

    /**
     * Initialize the panel and make it not visible first before everything else is loaded.
     */
    private void initNotVisible()  {

        // Marks the application as not logged in before any control is built.
        MetasysFrame.setLoginSuccessful(false);
        
        try {
            // Loaded only while the static image is still null, so later panels reuse it.
            if (splashImage == null)    {
                splashImage = loadSplashImage();
            }
            
            // The background color comes from the look-and-feel key. If image loading or this call
            // throws, a URL error dialog is shown and the rest of the setup continues.
            setBackground(UIManager.getColor("JCI.loginBackground"));
        } catch (Exception e) {
            showErrorMessage(this, LangStringResources.getString("urlError"));
            logger.error(LangStringResources.getString("urlError"), e);
        }

        
        // Every change to the username text re-evaluates whether the domain box is enabled, so
        // typing a domain into the name disables the separate selector.
        usernameField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateDomainField();
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                updateDomainField();
            }
            @Override
            public void changedUpdate(DocumentEvent e) {
                updateDomainField();
            }
        });

        usernameLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        errorLabel.setEditable(false);
        errorLabel.setText(LangStringResources.getString("initializing.application"));
        // Initial color is the configured login text color, or blue; updateLookAndFeel replaces it
        // later.
        errorLabel.setForeground( FrameworkProperties.loginPaneTextColor == null ? Color.BLUE : FrameworkProperties.loginPaneTextColor);
        
        loginButton = new JButton();
 
        // Setup the listeners
        passwordField.addActionListener(loginAction);
        usernameField.addActionListener(loginAction);
        loginButton.addActionListener(loginAction);
        // Right-aligned row with no gaps, holding the HTTPS label and then the button.
        FlowLayout flow = new FlowLayout(FlowLayout.RIGHT);
        flow.setHgap(0);
        flow.setVgap(0);
        
        this.httpsLabel = MetasysComponentDirector.getHttpsLabel();
        this.httpsLabel.setLoginScreen( true );
        JPanel buttonPanel = new JPanel(flow);
        loginButton.setText( LOGIN_LABEL );
                

        repaint();      
        
        // Add the HTTPS label and the login button.
        buttonPanel.add(this.httpsLabel);
        buttonPanel.add(loginButton);
        buttonPanel.setOpaque(false);

        // setup formating of the login controls
        loginPanel = new JPanel(new GridBagLayout());
        // Grid layout: row 0 is the status line across both columns. Rows 1 to 4 pair a label in
        // column 0 with its field in column 1: username, password, domain and customer id. Row 5
        // holds the button row at the right. Every row has a 10-pixel top inset.
        loginPanel.add(errorLabel, new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 4), 0, 0));
        loginPanel.add(usernameLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 4), 0, 0));
        loginPanel.add(passwordLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 4), 0, 0));
        loginPanel.add(domainLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 4), 0, 0));
        loginPanel.add(customerIdLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 4), 0, 0));
        // The internal padding of 119 pixels widens the username field. The other fields fill the
        // same column horizontally, so they take the same width.
        loginPanel.add(usernameField, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 4), 119, 1));
        loginPanel.add(passwordField, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 4), 0, 1));
        loginPanel.add(domainField, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 4), 0, 1));
        loginPanel.add(customerIdField, new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 4), 0, 1));
        loginPanel.add(buttonPanel, new GridBagConstraints(1, 5, 2, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));

        customerIdField.addActionListener(loginAction);
        usernameLabel.setVisible(false);
        passwordLabel.setVisible(false);
        domainLabel.setVisible(false);
        passwordField.setVisible(false);
        usernameField.setVisible(false);
        domainField.setVisible(false);
        loginButton.setVisible(false);
        customerIdLabel.setVisible(false);
        customerIdField.setVisible(false);
        
        // A maximum as well as a preferred size keeps the surrounding box-layout glue from
        // stretching the form.
        loginPanel.setPreferredSize(LOGIN_BOUNDS.getSize());
        loginPanel.setMaximumSize(LOGIN_BOUNDS.getSize());


        // make the components see through...
        errorLabel.setOpaque(false);
        loginPanel.setOpaque(false);

        // Paints the splash image at the top-left corner beneath the child panels, which are all
        // transparent.
        topPanel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                g.drawImage(splashImage, 0, 0, null);
            }
        };
        // The panel is sized exactly to the image, so the offsets used below are measured on the
        // image.
        final int w = splashImage.getWidth();
        final int h = splashImage.getHeight();
        topPanel.setMinimumSize(new Dimension(w,h));
        topPanel.setPreferredSize(new Dimension(w,h));
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.PAGE_AXIS));
        topPanel.setAlignmentX(Component.CENTER_ALIGNMENT);

        JPanel creditPanel = new JPanel();
        creditPanel.setOpaque(false);
        creditPanel.setLayout(new BoxLayout(creditPanel, BoxLayout.LINE_AXIS));
        creditPanel.add(Box.createGlue());
        
        // Setup the Copyright alignment.
        copyrightLabel.setAlignmentY(Component.BOTTOM_ALIGNMENT);
        
        creditPanel.add(copyrightLabel);
        creditPanel.setBorder(BorderFactory.createEmptyBorder(0,10,10,10));

        JPanel gluePanel = new JPanel();
        gluePanel.setOpaque(false);
        gluePanel.setLayout(new BoxLayout(gluePanel, BoxLayout.LINE_AXIS));
        // Glue on both sides centers the login form horizontally.
        gluePanel.add(Box.createGlue());
        gluePanel.add(loginPanel);
        gluePanel.add(Box.createGlue());

        // A fixed 225-pixel gap from the top of the image sets where the login form begins.
        topPanel.add(Box.createRigidArea(new Dimension(1, 225)));

        // add the glue panel holding the login components
        topPanel.add(gluePanel);

        // move login control to the middle of the panel and the credit panel to the bottom of the panel
        topPanel.add(Box.createGlue());
        topPanel.add(creditPanel);
        
        setLayout(new GridBagLayout());
        // Default GridBagConstraints center the fixed-size top panel when this panel is larger
        // than it.
        add(topPanel, new GridBagConstraints());
    }

    /**
     * Tries the configured image path on the host first, then the bundled /Login_Background.png
     * resource. A bad URL or read error is logged and falls through to the next attempt.
     * ImageIO.read also returns null when no reader handles the data, and that case also reaches
     * the fallback. Returns null only if both attempts fail. Protected, so a subclass can supply
     * another image.
     */
    protected BufferedImage loadSplashImage() {
        BufferedImage img = null;
        if (FrameworkProperties.loginPaneBitmapURL != null && !FrameworkProperties.loginPaneBitmapURL.isEmpty()) {
            try {
                // The configured value is appended directly to the host address, so it has to be a
                // path relative to that address.
                URL url = new URL(FrameworkProperties.getHostAddress()
                        + FrameworkProperties.loginPaneBitmapURL);
                img = ImageIO.read(url);
            } catch (IOException e) {
                logger.error("Invalid URL for login splash image.", e);
            }
        }
        if (img == null) {
            try {
                img = ImageIO.read(LoginPanel.class.getResource("/Login_Background.png"));
            } catch (IOException e) {
                logger.error("Invalid URL for login splash image.", e);
            }
        }
        return img;
    }

    /** Show the login controls unless single sign on is in use. */
    @Override
    public void setInitVisible()  {
        // Colors first, then visibility; while single sign-on is on, the controls stay hidden.
        updateLookAndFeel();
        
        setComponentVisibility(!SystemPreferenceManager.getInstance().getSingleSignOn());
    }

    /** When the L&F is changed, update the colors of the login components */
    private void updateLookAndFeel() {
        // Clears the initialization text. A configured login text color, when set, overrides the
        // look-and-feel color for the status line and all labels.
        errorLabel.setText("");
        Color foreground = UIManager.getColor("JCI.loginForeground");
        Color customForeground = FrameworkProperties.loginPaneTextColor;
        if( customForeground != null )
        {
            foreground = customForeground;
        }
        errorLabel.setForeground(foreground);
        
        usernameLabel.setForeground(foreground);
        passwordLabel.setForeground(foreground);
        domainLabel.setForeground(foreground);
        customerIdLabel.setForeground(foreground);
        
        copyrightLabel.setForeground(foreground);
    }
    
    
    /**
     * Show or hide the username, password, domain and login button controls.
     * 
     * @param enabled
     *            <CODE>true</CODE> to show the controls
     */
    private void setComponentVisibility(final boolean enabled)   {
        // The username, password and button visibility always follows the argument.
        passwordLabel.setVisible(enabled);
        passwordField.setVisible(enabled);
        
        usernameLabel.setVisible(enabled);
        usernameField.setVisible(enabled);        
        
        // Show or hide the login button.
        loginButton.setVisible(enabled);        
        
        // Domain handling runs only when directory or RADIUS login is enabled. The box is shown or
        // hidden with the other controls and, when shown, is rebuilt from the local entry, then
        // the directory domains, then the RADIUS entry.
        if (SystemPreferenceManager.getInstance().getActiveDirectoryStatus().isAdAuthEnabled()
        		|| SystemPreferenceManager.getInstance().getRadiusStatus().isRadiusAuthEnabled()) {
            populateDomainField(enabled);
            if (SystemPreferenceManager.getInstance().getActiveDirectoryStatus().isAdAuthEnabled()) {
                populateADDomains();
            }
            if (SystemPreferenceManager.getInstance().getRadiusStatus().isRadiusAuthEnabled()) {
                populateRadiusDomain();
            }
        }
        
        // The customer id pair is only ever shown here, for a cloud deployment in configuration
        // mode; passing false does not hide it.
        if (FrameworkProperties.isCloudDeployment() && MetasysProperties.serviceModeIsConfig()) {
            customerIdField.setVisible(true);
            customerIdLabel.setVisible(true);
        }
    }

    @Override
    public void setUsername(String newUsername) {
        usernameField.setText(newUsername);
    }
    
    private void updateDomainField() {
        // A username carrying a domain delimiter supplies its own domain, so the separate selector
        // is disabled; getDomain reads the domain from the name in that case.
        domainField.setEnabled(LoginController.getNumberOfDomainDelimiters(usernameField.getText()) <= 0);
    }

    public String getDomain() {
        String domain;
        if (LoginController.getNumberOfDomainDelimiters(usernameField.getText()) > 0) {
            int start = 0;
            int end = usernameField.getText().length();
            if (usernameField.getText().contains("/") || usernameField.getText().contains("\\")) {
                end = usernameField.getText().indexOf("/") >= 0 ? usernameField.getText().indexOf("/") : usernameField.getText().indexOf("\\");
            } else {
                start = usernameField.getText().indexOf("@") + 1;
            }
            domain = usernameField.getText().substring(start, end);
        } else {
            domain = (String) domainField.getSelectedItem();
        }
        return domain.trim();
    }

    /**
     * Disable the login button, start the progress bar and show the logging in message.
     */
    private void startLogin()   {
        // Reset for each attempt: the controller's stopped flag, and domainFailed so that a domain
        // fetch may be tried again after an earlier failure.
        loginController.loginStopped = false;
        domainFailed = false;
        // The UI part runs on the event thread, at once if the caller is already there.
        if( EventQueue.isDispatchThread() ) {
            LoginProgressBar.init(this, NUMBER_OF_LOGIN_EVENTS);
            loginButton.setEnabled(false);
            loginButton.repaint();
            errorLabel.setText(LOGGING_IN_MSG);

        } else {
            SwingUtilities.invokeLater( new Runnable()  {
                @Override
                public void run()   {
                    LoginProgressBar.init(LoginPanel.this, NUMBER_OF_LOGIN_EVENTS);
                    loginButton.setEnabled(false);
                    loginButton.repaint();
                    errorLabel.setText(LOGGING_IN_MSG);
                }
            });         
        }
    }

    /**
     * Stop the progress bar, clear the password and re-enable the login controls.
     */
       
    private void stopLoginUI() {
        // The login is marked as stopped on the controller before the UI is reset.
        loginController.loginStopped = true;
                
        // Always turn off single sign on when the login stops.
        SystemPreferenceManager.getInstance().setSingleSignOn( false );

        MetasysComponentDirector.getNavFrame().prepareForHide();
        
        if( EventQueue.isDispatchThread() ) {
            LoginProgressBar.stop();
            // Only the password is cleared; the username stays, so the user retypes just the
            // password.
            passwordField.setText(null);
            loginButton.setEnabled(true);
            loginButton.repaint();
            // Showing the controls again also rebuilds the domain list when directory or RADIUS
            // login is enabled.
            setComponentVisibility(true);
            // Clears the status line. handleException writes its error text after calling this
            // method, and when both writes are posted to the event queue they run in that order,
            // so the error text remains.
            errorLabel.setText(null);
        } else {
            SwingUtilities.invokeLater( new Runnable()  {
                @Override
                public void run()   {   
                    LoginProgressBar.stop();
                    passwordField.setText(null);
                    loginButton.setEnabled(true);
                    loginButton.repaint();
                    setComponentVisibility(true);
                    errorLabel.setText(null);
                }
            });
        }
    }

    @Override
    public void addNotify() {
        // Focus can be requested only once the component is displayable, which super.addNotify
        // makes it.
        super.addNotify();
        usernameField.requestFocus();
    }

    @Override
    public void addLoginListener(LoginListener listener) {
        // Registered listeners are notified by fireLoginEvent.
        loginListenerList.add(LoginListener.class,listener);      
    }

    public void removeLoginListener(LoginListener listener) {
        loginListenerList.remove(LoginListener.class,listener);
        
    }

    /**
     * Each branch first resets the form through stopLoginUI, then shows a dialog and sets a status
     * text. An AuthenticationException shows its own message, with invalidUser as status text. A
     * CommandExecutionException shows the mapped failure message. Anything else shows the generic
     * login error. Single sign-on is then turned off. If the handler itself throws, it logs and
     * shows the critical-error message.
     */
    private void handleException(Throwable e) {

        try {
            String error = "";
            logger.error(e);

            if (e instanceof AuthenticationException) {
                stopLoginUI();
                showErrorMessage( this , e.getMessage());
                error = LangStringResources.getString("invalidUser");
            }
            else if (e instanceof CommandExecutionException) {
                stopLoginUI();
                String message = null;

                // getFailureMessage returns null for unrecognized failures. A message containing
                // "connect" then becomes the connection error, and anything else the generic login
                // error.
                message = getFailureMessage((CommandExecutionException) e);
                if ((message == null) || message.length() == 0) {
                    if( e.getMessage().indexOf("connect") != -1 )   {
                        message = LangStringResources.getString("connectionError");
                    }
                    else    {
                        message = LangStringResources.getString("loginError");
                    }
                }
                error = message;
                // showErrorMessage compares this text with the localized must-change and expired
                // messages, so a mapped password failure starts PasswordChangeTask here instead of
                // a plain dialog.
                showErrorMessage(this, error);
            } else {
                stopLoginUI();
                error = LangStringResources.getString("loginError");
                showErrorMessage(this, error);
            }

            // The status line is written on the event thread, posting the write when called from
            // the LOGIN thread.
            if (EventQueue.isDispatchThread()) {
                errorLabel.setText(error);
            } else {
                final String errorMessage = new String(error);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        errorLabel.setText(errorMessage);
                    }
                });
            }
            SystemPreferenceManager.getInstance().setSingleSignOn(false);
        } catch (Throwable exc) {
            logger.error("Exception Thrown in handler.  We cannot process the Login failures.",exc);
            showErrorMessage(this, LangStringResources.getString("login.criticalerror") );
        }
    }

    /**
     * Translate a login failure into a localized message.
     * 
     * @param e the login failure
     * @return the localized message, or <CODE>null</CODE> if the failure is not recognized
     */
    @Override
    public String getFailureMessage(Exception e) {
        // Works in two stages. A SOAP fault whose code is one of the four listed values gets its
        // enum text from DictionaryUtil inserted into the loginFailed pattern. Otherwise the fault
        // detail, or the exception message when there is no detail, is lowercased and searched for
        // each known phrase; the first phrase found picks the resource key. Returns null when
        // nothing matches.
        String msg = null;

        String exceptionString = null;
        if (e instanceof SOAPFaultException) {
            // The fault detail is kept even when the code is not one of the four, so the phrase
            // search below runs on the detail rather than on the exception message.
            Integer faultCode = ((SOAPFaultException)e).getFaultCode();
            exceptionString = ((SOAPFaultException)e).getDetail();            
            logger.error("Login failed: " + exceptionString);
            
            // Report invalid credentials and lockouts with their completion code text.
            if(faultCode != null && (faultCode == 12030 || faultCode == 12003 || faultCode == 12000 || faultCode == 12001 )) {
                String codeText = DictionaryUtil.getEnumItem(516, faultCode.intValue());
                msg = MessageFormat.format( LangStringResources.getString("loginFailed"), codeText );

            }
        }
        
        if (msg == null) {            
            if( exceptionString == null )   {
                exceptionString = e.getMessage();    
            }
            
            String lowerString = exceptionString.toLowerCase();
            
            // Lookup the message and get the string. The more specific keys are checked first.
            HashMap<String, String> hash = new LinkedHashMap<String, String>();
            hash.put("user account does not exist", "invalidUser");
            hash.put("invalid user password entered", "invalidUser");
            hash.put("authentication failed", "invalidUser");
            hash.put("invalid credentials", "invalidUser");
            hash.put("unable to authenticate user", "invalidUser");
            hash.put("unable to get user details", "invalidUser");
            hash.put("user account disabled", "accountDisabled");
            hash.put("invalid login attempts has been reached.", "accountNowLocked");
            hash.put("user account is locked out", "accountLocked");
            hash.put("time sheet violation", "timesheetViolation");
            hash.put("temp user expired", "tempUserExpired");
            hash.put("must change password", "mustChangePassword");
            hash.put("password expired", "passwordExpired");
            hash.put("unknown user name or bad password", "invalidUser");
            hash.put("server is not operational", "activeDirectoryLoginFailed");
            hash.put("getfeaturestatus web method not found", "activeDirectoryLoginFailed");
            hash.put("sso login failed", "activeDirectoryLoginFailed");
            hash.put("server redirected too many", "activeDirectoryLoginFailed");
            hash.put("error in authorizing active directory user", "activeDirectoryLoginFailed");
            hash.put("unable to fetch domains", "domainFetchFailure");
            hash.put("invalid domain value", "domainNotFound");
            hash.put("java.io.filenotfoundexception", "missingFilesFailure");
            hash.put("access denied", "invalidUser");
            hash.put("radius authentication exception:invalidconfiguration", "radiusServerNotResponding");
            hash.put("radius authentication exception:noresponse", "radiusServerNotResponding");
            hash.put("radius authentication exception", "accessDenied");
            hash.put("this product is not licensed", "unlicensedItems.DeviceIsShutDown"); 
            
            
            Iterator<String> iter = hash.keySet().iterator();
            
            while( iter.hasNext() ) {
                String errorKey = iter.next();
                // Substring match, so the phrase may appear anywhere in the text.
                if( lowerString.indexOf(errorKey) != -1 ) {
                    String val = hash.get(errorKey);
                    msg = LangStringResources.getString(val);
                    
                    break;
                }
            }
        }

        return msg;
    }

    /**
     * Polls every 100 ms while the status is NOT_READY. The counter passes 10000 only after the
     * 101st sleep, at 10100 ms, and then ERROR replaces NOT_READY and the method returns. An
     * interrupt also sets ERROR, which ends the loop. A status already changed by setLoginStatus
     * is left as it is.
     */
    private void waitForReadyState() {
        
        long timeOut = 10000L;
        long wait = 0L;
                
        while (loginStatus  == LoginStatus.NOT_READY) {
            try {
                Thread.sleep(100);
                wait += 100;

                if( wait > timeOut )    {
                    // There was a timeout on starting up the login process.
                    logger.error( LangStringResources.getString("login.criticalerror") );
                    // Under the lock of setLoginStatus, so a READY set at the same moment is kept.
                    synchronized (this) { if (loginStatus == LoginStatus.NOT_READY) loginStatus = LoginStatus.ERROR; }
                    return;
                }
            } catch (InterruptedException e) {
                logger.error(e);
                synchronized (this) { if (loginStatus == LoginStatus.NOT_READY) loginStatus = LoginStatus.ERROR; }
            }
        }
    }

        
    /** The possible states of the Login Controls */
    public enum LoginStatus  {
        /**
         * The initial value; login threads wait in waitForReadyState until setLoginStatus or the
         * timeout moves it on.
         */
        NOT_READY,
        READY,
        ERROR
        
    }

    /**
     * Accessors let subclasses reach the form controls.
     */
    protected JComboBox<String> getDomainField() {
        return domainField;
    }

    protected JButton getLoginButton() {
        return loginButton;
    }

    protected FixedSizePasswordField getPasswordField() {
        return passwordField;
    }

    @Override
    public DelayedMaskingTextField getUsernameField() {
        return usernameField;
    }
    
    private class LoginAction implements ActionListener
    {
    	/** Threaded Login Activate the Main Frame. */
    	@Override
    	public void actionPerformed(final ActionEvent e) {
    		// Runs on the event thread, so startLogin updates the UI at once, before the
    		// background thread starts.
    		OSServicesFactory.getClientOSServices().reInit();
    		MetasysFrame.performanceLog("Login Button Pressed.");
    		startLogin();

        // A daemon LOGIN thread waits for readiness and reads the form, keeping the event thread
        // free.
        Thread thread = new Thread() {

            @Override
            public void run() {
            	waitForReadyState();

                if( loginStatus  == LoginStatus.ERROR)  {
                    // There was an error on startup.    
                    showErrorMessage( LoginPanel.this,LangStringResources.getString("loginError"));
                    loginController.logout();
                    stopLoginUI();
                }
                else    {
                    // Stores the trimmed username and also keeps it as the entered name; the
                    // password is copied from its char array into a String.
                    FrameworkProperties.userName = usernameField.getText().trim();
                    //Capturing the entered username and Domain once the login button is pressed
                    FrameworkProperties.enteredUsername = FrameworkProperties.userName;
                    FrameworkProperties.password = new String(passwordField.getPassword());
                    // Capture the customer id from the login screen.
                    FrameworkProperties.customerId = customerIdField.getText().trim();

                    // The selected box entry is used when directory login is enabled or RADIUS is
                    // reported capable, and the box has entries; otherwise the local domain is
                    // used.
                    if ((SystemPreferenceManager.getInstance().getActiveDirectoryStatus().isAdAuthEnabled() || 
                    		SystemPreferenceManager.getInstance().getFeatureStatus().isRadiusCabable()) && domainField.getItemCount() > 0) {
                        FrameworkProperties.domain = new String(domainField.getSelectedItem().toString());
                    } else {
                        FrameworkProperties.domain = LOCALIZED_DOMAIN_LOCAL_METASYS;
                    }
                  FrameworkProperties.enteredDomain = FrameworkProperties.domain;
                  // A username with a domain delimiter is split: userName keeps the name part and
                  // domain the domain part, while enteredDomain is cleared.
                  if (LoginController.getNumberOfDomainDelimiters(FrameworkProperties.userName) > 0) {
                      String uName = ApacheSOAPDispatcher.splitUserNameFromDomain(FrameworkProperties.userName);
                      FrameworkProperties.domain = ApacheSOAPDispatcher.splitDomainFromUserName(FrameworkProperties.userName);
                      FrameworkProperties.userName = uName;
                      FrameworkProperties.enteredDomain = "";
                  }
                // Remembered so that populateADDomains and populateRadiusDomain can preselect it
                // the next time the list is rebuilt.
                FrameworkProperties.domain_attempt = FrameworkProperties.domain;
                // Passes enteredUsername and enteredDomain, the name as typed with the domain
                // possibly cleared, rather than the split values.
                performLogin(FrameworkProperties.enteredUsername, FrameworkProperties.password, FrameworkProperties.enteredDomain, FrameworkProperties.customerId);
                }

            }
        };
        thread.setDaemon(true);
        thread.setName("LOGIN");
        thread.start();
    	}
    }
    
	/**
	 * The checks run in order and the first true one decides. For example, a visible box with a
	 * listed "CORP" entry selected takes the first branch. With the local entry selected, only a
	 * username that has a domain delimiter makes this true.
	 */
	private boolean isADLogin()
	{

		boolean isAD = false;

		/** The user is logging into an AD domain if a domain other than the local or RADIUS one is selected,
		 * if no domain is selectable and the username and password fields are hidden, or if the username
		 * contains a domain. */
		if (isValidDomainField() && (!domainField.getSelectedItem().toString().equalsIgnoreCase(LOCALIZED_DOMAIN_LOCAL_METASYS)) && (!domainField.getSelectedItem().toString().equalsIgnoreCase(LOCALIZED_DOMAIN_RADIUS_METASYS)))
		{
			isAD = true;
		}
		else if (!isValidDomainField() && !usernameField.isVisible() && !passwordField.isVisible())
		{
			isAD = true;
		}
		else if (LoginController.getNumberOfDomainDelimiters(usernameField.getText()) > 0)
		{
			isAD = true;
		}

		return isAD;

	}
	
	/**
	 * Guards the toString calls in isADLogin: the box must be visible and must have a selection.
	 */
	private boolean isValidDomainField()
	{

		boolean isValid = false;
		if (domainField.isVisible() && domainField.getSelectedItem() != null)
		{
			isValid = true;
		}

		return isValid;

	}
};

package com.rennovio.metasys.ui.wizard.passthruWizard;

import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.ui.wizard.DefaultWizardContainer;
import com.rennovio.framework.ui.IDisposable;
import com.rennovio.framework.util.XmlUtil;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.wizard.LayeredPanel;
import com.rennovio.metasys.ui.wizard.MetasysWizard;
import com.rennovio.metasys.ui.wizard.WizardLoadLoginPage;

import java.awt.Frame;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * The passthru wizard of the field-device tools in configuration mode: the user logs in to the
 * field device picked in the navigation tree (the login page checks the user at the device through
 * its site); when the wizard is finished the tool launcher gets the login data.
 */
public class PassthruWizard implements IDisposable
{
    /** Positions in the login data: token, device name, device address, user id, user name. */
    static final int TOKEN = 0;
    static final int DEVICE_NAME = 1;
    static final int DEVICE_ADDRESS = 2;
    static final int USER_ID = 3;
    static final int USER_NAME = 4;

    private final DefaultNavNodeModel device;
    private final int n2ToolDefine;
    private MetasysWizard wizard;
    private LoginPanel panel;
    private boolean completed;
    private String[] loginData;
    private int errorStatus;

    /** The wizard's one step: the device login page. */
    private class LoginPanel extends LayeredPanel
    {
        private WizardLoadLoginPage loginPage;

        LoginPanel()
        {
            super(0);
        }

        @Override
        public void initialize()
        {
            loginPage = new WizardLoadLoginPage(0, this);
            loginPage.setLoginMode(WizardLoadLoginPage.LoginMode.PassThru);
            Vector<NavNode> devices = new Vector<NavNode>();
            if (device != null)
            {
                devices.add(device);
            }
            loginPage.setSelectedItems(devices);
            addPage(loginPage, 0);
        }

        @Override
        public boolean validateItem()
        {
            return loginPage != null && loginPage.validateItem();
        }

        /** The login was checked at the device (the page's test): its data go to the tool. */
        @Override
        public boolean finish(com.rennovio.framework.ui.wizard.StepTransitionEvent e)
        {
            if (!validateItem())
            {
                errorStatus = 1;
                return false;
            }
            errorStatus = 0;
            loginData = new String[5];
            loginData[TOKEN] = sessionToken();
            loginData[DEVICE_NAME] = device.getItemName();
            loginData[DEVICE_ADDRESS] = address(device.getReference());
            loginData[USER_ID] = FrameworkProperties.userId;
            loginData[USER_NAME] = FrameworkProperties.userName;
            return true;
        }
    }

    /**
     * @param pickedNode the field device the tool is for
     * @param n2ToolDefine the tool's number among the field-device tools
     */
    public PassthruWizard(DefaultNavNodeModel pickedNode, int n2ToolDefine)
    {
        this.device = pickedNode;
        this.n2ToolDefine = n2ToolDefine;
        wizard = new MetasysWizard(0, true);
        wizard.getHistoryItem().addState(LangStringResources.getString("passthruWizard.Login"), 0);
        panel = new LoginPanel();
        panel.initialize();
        wizard.setCenterPanel(panel);
    }

    /**
     * Shows the wizard in a modal dialog over the parent and returns when it closes.
     *
     * @return the wizard's container (dispose it when done)
     */
    public DefaultWizardContainer startWizard(Frame parent, String title)
    {
        wizard.startWizard(parent, title);
        completed = !wizard.getWasCancelled() && loginData != null;
        return wizard;
    }

    /** @return whether the user finished the wizard with a checked login */
    public boolean getWizardCompleted()
    {
        return completed;
    }

    /** @return token, device name, device address, and the session's user id and user name (as the tool takes them online) */
    public String[] getLoginData()
    {
        return loginData;
    }

    /** @return 0 when the device took the login */
    public int getErrorStatus()
    {
        return errorStatus;
    }

    /** @return the tool's number among the field-device tools */
    public int getN2ToolDefine()
    {
        return n2ToolDefine;
    }

    /** @return the session's security token element as text (as the tool takes it online) */
    private static String sessionToken()
    {
        Element session = MetasysProperties.getSessionToken();
        Element token = session == null ? null : (Element) session.getElementsByTagName("securityToken").item(0);
        if (token == null)
        {
            return null;
        }
        String xml = XmlUtil.getElementAsString(token);
        return xml.substring(xml.indexOf("<securityToken"));
    }

    /** @return the host of the site the device belongs to, else this client's server */
    private static String address(String reference)
    {
        try
        {
            String host = FullyQualifiedReference.parse(reference).getSiteServerHostName();
            if (host != null && host.length() > 0)
            {
                return host;
            }
        }
        catch (Exception e)
        {
            // not a site reference: the server the client works with
        }
        return FrameworkProperties.getHostName();
    }

    public void cleanUp()
    {
        if (wizard != null)
        {
            wizard.cleanUp();
            wizard = null;
        }
        panel = null;
    }
}

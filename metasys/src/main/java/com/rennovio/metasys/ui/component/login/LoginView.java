/*
 * Shows the login screen as a card layout, with an optional banner card in front of the login
 * card. The banner's button switches to the login card, which starts an inactivity timer through
 * LoginViewManager. When the timer expires, timeout switches back to the banner and so stops the
 * timer. All other calls are passed to the LoginPanel.
 */
package com.rennovio.metasys.ui.component.login;

import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.component.preferences.SystemPreferenceManager;
import com.rennovio.metasys.ui.component.security.DelayedMaskingTextField;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class LoginView extends JPanel implements LoginViewComponent, LoginTimeoutCallback
{
	private static final String	BANNER_PANEL		= "LoginBannerPanel";
	private static final String	LOGIN_PANEL			= "LoginPanel";

	private static final long serialVersionUID = 1L;
	
	private LoginBannerPanel loginBannerPanel = null;
	private LoginPanel loginPanel = null;

	public LoginView(LoginBannerModel model)
	{
		super(new CardLayout());
		initUI(model);
	}

	public void addLoginListener(LoginListener l)
	{
		loginPanel.addLoginListener(l);
	}

	/**
	 * Showing the login card starts the timer with the banner model's timeout, then either starts
	 * single sign-on, when AD and SSO are both enabled, or focuses the username field. Showing any
	 * other card stops the timer.
	 */
	private void displayPanel(String panelName)
	{
		((CardLayout) getLayout()).show(this, panelName);
		if(panelName.equals(LOGIN_PANEL))
		{
			LoginViewManager.start(MetasysProperties.getLoginBannerModel().getDisplayTimeout(),this);
			if (SystemPreferenceManager.getInstance().getActiveDirectoryStatus().isAdAndSsoEnabled())
			{
				performSSOLogin();
			}
			else if (getUsernameField() != null)
			{
				getUsernameField().requestFocus();
			}
		}
		else
		{
			LoginViewManager.stop();
		}
	}

	public String getFailureMessage(Exception e)
	{
		return loginPanel.getFailureMessage(e);
	}

	public DelayedMaskingTextField getUsernameField()
	{
		return loginPanel.getUsernameField();
	}

	private void initUI(LoginBannerModel model)
	{
		LoginBannerModel bannerModel = model;
		// CardLayout shows the first card added, so the banner, when present, appears before the
		// login panel.
		if(bannerModel.isDisplayBanner())
		{
			loginBannerPanel = new LoginBannerPanel(bannerModel);
			loginBannerPanel.setVisible(true);
			loginBannerPanel.addButtonActionlistener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e)
				{
					displayPanel(LOGIN_PANEL);
				}
			});
			add(loginBannerPanel,BANNER_PANEL);
		}
		
		loginPanel = new LoginPanel();
		add(loginPanel,LOGIN_PANEL);
		
		
	}

	/**
	 * Checks SSO again because this public method can be reached without the AD check made in
	 * displayPanel.
	 */
	public void performSSOLogin()
	{
		if (SystemPreferenceManager.getInstance().getActiveDirectoryStatus().isSsoEnabled())
		{
				loginPanel.performSSOLogin();			
		}
	}

	public void setInitVisible()
	{
		loginPanel.setInitVisible();
	}

	public void setLoginStatus(LoginPanel.LoginStatus loginStatus)
	{
		loginPanel.setLoginStatus(loginStatus);
	}

	public void setUsername(String lastUsername)
	{
		loginPanel.setUsername(lastUsername);
	}

	@Override
	public void timeout()
	{
		displayPanel(BANNER_PANEL);
	}
}

/*
 * Reads the login banner before anyone is logged in. getLoginBanner builds the nested command from
 * PreloginServiceWS.properties and runs processCommand. The command's execute dispatches the call
 * and turns the answer's loginBanner element into the model that getLoginBanner then returns.
 */
package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;
import com.rennovio.metasys.ui.component.login.LoginBannerModel;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * The calls the client makes before anyone is logged in.
 */
public final class PreloginServiceWS {

	private PreloginServiceWS() {
	}

	/** The call that reads the login banner. */
	static final class GetLoginBannerRmtCmd extends AbstractRemoteCommand {
		private static final long serialVersionUID = 1L;
		private LoginBannerModel banner;

		GetLoginBannerRmtCmd(Properties p) {
			super(p);
		}

		@Override
		public void execute() throws CommandExecutionException {
			Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
			try {
				Element result = dispatcher.dispatch(this);
				// getElementsByTagName searches every descendant. item(0) is null when none
				// matches, so a null answer or one without loginBanner leaves e null.
				Element e = result == null ? null : (Element) result.getElementsByTagName("loginBanner").item(0);
				banner = (LoginBannerModel) BusinessObjectFactory.createBusinessObject(LoginBannerModel.class, e);
			} finally {
				// Closing in finally releases the dispatcher even when dispatch or parsing throws.
				dispatcher.close();
			}
		}
	}

	/**
	 * @return the banner to show before the login
	 */
	public static LoginBannerModel getLoginBanner() throws CommandExecutionException {
		GetLoginBannerRmtCmd cmd = new GetLoginBannerRmtCmd(
				RemoteCommandUtil.getCommandProperties("PreloginServiceWS.properties", PreloginServiceWS.class));
		cmd.processCommand();
		// When no banner was made, a LoginBannerModel built with false stands in, so the return is
		// never null.
		return cmd.banner != null ? cmd.banner : new LoginBannerModel(false);
	}
}

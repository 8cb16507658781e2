/*
 * Coordinates the security administration UI through static state only. Setters register the
 * dialog frame, menu panel, toolbar, user/role tree panel and popup menu, and the action methods
 * then work on these and on the current object held by the SecurityDataModel singleton. Creation
 * actions build a model, make it current and open a properties dialog; delete and rename check
 * isUserDefined before delegating to the tree panel. Every component field starts unset and only
 * exitSecurityUI checks for null, so the setters must run before any method that uses those
 * components. The AD and RADIUS configuration methods fire a state change event only when the
 * enable flag differs before and after showing their dialog.
 */
package com.rennovio.metasys.ui.component.security;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.util.InterfaceUtil;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.SecurityAdminServiceWS;
import com.rennovio.metasys.ui.component.preferences.SystemPreferenceManager;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class SecurityComponentsDirector {

	private static final Logger logger = Logger
			.getLogger(SecurityComponentsDirector.class);

	/**
	 * Parent of every dialog and message box opened here; setSecurityUIFrame also hands it to the
	 * data model as its UI token.
	 */
	private static JDialog securityUIFrame = null;
	private static JPanel securityMenuPanel;
	private static SecurityToolbar toolbar;
	static UserRolePanel userRolePanel;
	private static UserRolePopupMenu userRolePopupMenu;
	/**
	 * Frame width and height are only stored and returned by this class.
	 */
	private static int frameWidth;
	private static int frameHeight;
	/**
	 * Flag kept for callers in the package; this class only stores and returns it.
	 */
	private static boolean isUserIdsVisible = false;

	private SecurityComponentsDirector() {
	}

	public static void setSecurityMenuPanel(JPanel menuPanel) {
		SecurityComponentsDirector.securityMenuPanel = menuPanel;
	}

	public static void setSecurityUIFrame(SecurityUIFrame frame) {
		SecurityComponentsDirector.securityUIFrame = frame;
		SecurityDataModel.instance().setUIToken(frame);
	}

	public static void setUserRolePanel(UserRolePanel panel) {
		SecurityComponentsDirector.userRolePanel = panel;
	}

	public static void setUserRolePopupMenu(UserRolePopupMenu menu) {
		SecurityComponentsDirector.userRolePopupMenu = menu;
	}

	public static void hideOpenPopUpMenu() {
		if (userRolePopupMenu.isVisible()) {
			userRolePopupMenu.setVisible(false);
		}
	}

	/**
	 * validate() followed by repaint() makes the frame lay out and draw the toolbar change;
	 * without them the added or removed toolbar may not show until some later layout pass.
	 */
	public static void showToolbar() {
		securityMenuPanel.add(toolbar, BorderLayout.SOUTH);
		securityUIFrame.getContentPane().validate();
		securityUIFrame.repaint();
	}

	public static void hideToolbar() {
		securityMenuPanel.remove(toolbar);
		securityUIFrame.getContentPane().validate();
		securityUIFrame.repaint();
	}

	public static void setToolbar(SecurityToolbar toolbar) {
		SecurityComponentsDirector.toolbar = toolbar;
	}

	public static void exitSecurityUI() {
		if (null != securityUIFrame) {
			securityUIFrame.setVisible(false);
		}
	}

	public static void deleteSelectedItem() {
		SecurityEntityModel curItem = SecurityDataModel.instance().getCurrentObject();
		// Items that are not user defined get an error and are never deleted. Other items need a
		// Yes in a confirmation dialog whose title and text are both the localized prompt followed
		// by the item name.
		if (!curItem.isUserDefined()) {
			showErrorMessage("security.ui.cannot.delete");
			return;
		}
		String prefix = LangStringResources
				.getString("security.ui.confirm.delete")
				+ " ";
		String message = prefix
				+ curItem.getName();
		int answer = JOptionPane
				.showConfirmDialog(
						securityUIFrame,
						message,
						message,
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);

		if (JOptionPane.YES_OPTION == answer) {
			userRolePanel.deleteSelectedItem();
		}
	}

	public static void renameSelectedItem() {
		SecurityEntityModel curObject = SecurityDataModel.instance().getCurrentObject();
		// A null current object is rejected with the same message as a built-in item.
		if (null == curObject || !curObject.isUserDefined()) {
			showErrorMessage("security.ui.cannot.rename");
		} else {
			userRolePanel.renameSelectedItem();
		}
	}

	public static void showPropertiesDialog() {
		PropertiesPanel dlg = null;
		try {
			// The role flag comes from whether the current object is a SecurityGroupModel. Cloud
			// deployments in config service mode get the SCTOnCloudPropertiesPanel variant. Any
			// exception while building or showing the dialog is logged, and a partly built dialog
			// is disposed.
			boolean isRole = SecurityDataModel.instance().getCurrentObject() instanceof SecurityGroupModel;
			if (FrameworkProperties.isCloudDeployment() && MetasysProperties.serviceModeIsConfig()) {
				dlg = new SCTOnCloudPropertiesPanel(securityUIFrame, isRole);
			}
			else {
				dlg = new PropertiesPanel(securityUIFrame, isRole);
			}
			InterfaceUtil.centerWindow(dlg, securityUIFrame);
			dlg.setVisible(true);
		} catch (Exception e) {
			logger.error(e);
			if (null != dlg) {
				dlg.dispose();
			}
		}
	}

	public static void createNewUser() {
		SecurityUserModel model = SecurityDataModel.instance().createNewUser();

		// Make it the current user and show its properties
		SecurityDataModel.instance().setCurrentUser(model);
		showPropertiesDialog();
	}

	public static void createNewActiveDirectoryUser() {
		// Stops before opening any dialog when the data model refuses to clear the current user.
		if (!SecurityDataModel.instance().setCurrentUser(null)) {
			return;
		}
		ADUserNameDialog dlg = null;

		try {
			dlg = new ADUserNameDialog();
			InterfaceUtil.centerWindow(dlg, securityUIFrame);
			dlg.setVisible(true);

			SecurityUserModel model = dlg.getUserModel();
			// A null model means the dialog produced no user, so nothing is added to the model or
			// the tree.
			if (model == null) {
				return;
			}
			// Order: register the user with the data model, add it to the tree, make it current,
			// then call propogateAccountEnablement(false).
			SecurityDataModel.instance().addNewActiveDirectoryUser(model);
			userRolePanel.createActiveDirectoryUser(model);
			SecurityDataModel.instance().setCurrentUser(model);
			SecurityDataModel.instance().propogateAccountEnablement(false);
			
			if(MetasysProperties.serviceModeIsUILite()) {
				// Here we are basically saving the userModel we just received in the DB.
				try {
					// In UI-lite mode the server's copy is fetched, only its access type is
					// overwritten with the dialog's value, and it is saved back. A failure here is
					// logged and reported to the user, and the user stays in the tree.
					SecurityUserModel userFromServer = SecurityAdminServiceWS
							.getADUserDetail(model.getId(),
									"0,1,2,3,4,5");
					userFromServer.getUserProperties()
							.setAccessType(
									model.getUserProperties()
											.getAccessType()); // the one
					// change
					// the AD user
					// would have
					// made
					SecurityAdminServiceWS.saveADUserDetail(userFromServer,
							null);
				} catch (Exception e) {
					logger.error("Error setting new user to Basic Access Mode.", e);
					JOptionPane.showMessageDialog(securityUIFrame, e.toString(),
							LangStringResources.getString("error.dialogbox.title"),
							JOptionPane.ERROR_MESSAGE);
				}
			}
			
		} finally {
			// The finally block disposes the dialog on every exit, including the early return for
			// a null model.
			if (dlg != null) {
				dlg.dispose();
			}
		}
	}

	public static void createNewRadiusUser() {
		if (!SecurityDataModel.instance().setCurrentUser(null)) {
			return;
		}
		SecurityUserModel model = SecurityDataModel.instance().createNewRadiusUser();
		// Make it the current user and show its properties
		SecurityDataModel.instance().setCurrentUser(model);
		showPropertiesDialog();
	}

	/**
	 * The three add-to-tree methods insert whatever the data model currently holds as role or
	 * user, so something must have made that object current first.
	 */
	public static void addCurrentRoleToTree() {
		userRolePanel.createRole(SecurityDataModel.instance().getCurrentGroup());
	}

	public static void addCurrentUserToTree() {
		userRolePanel.createUser(SecurityDataModel.instance().getCurrentUser());
	}

	public static void addCurrentActiveDirectoryUserToTree() {
		SecurityUserModel userModel = SecurityDataModel.instance().getCurrentUser();
		// A user that is not an Active Directory user is only logged, and is still added through
		// the Active Directory path.
		if (!userModel.isActiveDirectoryUser()) {
			logger
					.error("User ["
							+ userModel.getName()
							+ "] should be an active directory user but isn't");
		}
		userRolePanel.createActiveDirectoryUser(SecurityDataModel.instance()
				.getCurrentUser());
	}

	public static void createRoleCopy() {
		SecurityGroupModel model = SecurityDataModel.instance().copyCurrentGroup();
		// The properties dialog opens only if the data model accepts the copy as the current
		// group.
		if(SecurityDataModel.instance().setCurrentGroup(model))
			showPropertiesDialog();
	}

	public static void createNewRole() {

		SecurityGroupModel model = SecurityDataModel.instance().createNewGroup();
		SecurityDataModel.instance().setCurrentGroup(model);
		showPropertiesDialog();
	}

	/**
	 * @param component
	 * @param lastSelectedObject
	 * @param x
	 * @param y
	 */
	public static void showTreePopup(Component component,
			Object lastSelectedObject, int x, int y) {
		userRolePopupMenu.show(component, lastSelectedObject, x, y);
	}

	/**
	 * 
	 * @return Returns the frameHeight.
	 */
	public static int getFrameHeight() {
		return frameHeight;
	}

	/**
	 * 
	 * @return Returns the frameWidth.
	 */
	public static int getFrameWidth() {
		return frameWidth;
	}

	/**
	 * 
	 * @param aFrameWidth
	 *            The frameWidth to set.
	 */
	public static void setFrameWidth(int aFrameWidth) {
		frameWidth = aFrameWidth;
	}

	public static void setFrameHeight(int aFrameHeight) { 
		frameHeight = aFrameHeight;
	}


	public static void createUserCopy() {

		SecurityUserModel model = SecurityDataModel.instance()
				.copyCurrentUser();
		if(SecurityDataModel.instance().setCurrentUser(model))
			showPropertiesDialog();
	}

	/**
	 * Nothing happens without a current object; the SystemAccessPermissions instance is created
	 * with the frame and not kept.
	 */
	public static void showSystemAccessPermissions() {
		if (null == SecurityDataModel.instance().getCurrentObject()) {
			return;
		}
		new SystemAccessPermissions(securityUIFrame);
	}

	/**
	 * @param messageKey
	 */
	static void showErrorMessage(String messageKey) {
		// messageKey is looked up in the localized string resources, and the title is the shared
		// localized error title.
		JOptionPane
				.showMessageDialog(
						securityUIFrame,
						LangStringResources.getString(messageKey),
						LangStringResources.getString("error.dialogbox.title"),
						JOptionPane.ERROR_MESSAGE);
	}

	static void showInfoMessage(String messageKey) {
		JOptionPane
				.showMessageDialog(
						securityUIFrame,
						LangStringResources.getString(messageKey),
						LangStringResources.getString("info.dialogbox.title"),
						JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * @param isIdVisible
	 *            The boolean to set.
	 */
	static void setIsUserIdsVisible(boolean isIdVisible) {
		SecurityComponentsDirector.isUserIdsVisible = isIdVisible;
	}

	/**
	 * @return Returns the isIdVisible.
	 */
	static boolean isUserIdsVisible() {
		return isUserIdsVisible;
	}

	static void repaintUserRolePanel() {
		// updateUI on the tree makes it reinstall its UI delegate and redraw its nodes.
		userRolePanel.getTree().updateUI();
	}

	static void showADConfigDlg() {
		// The AD enable flag is read before and after showing the dialog. For example, false
		// before and true after fires AD_AUTH_CHANGED, while the same value both times fires
		// nothing. The comparison also runs when the dialog threw.
		boolean prevState = SystemPreferenceManager.getInstance()
				.getActiveDirectoryStatus().isAdAuthEnabled();
		
		JDialog dlg = null;
		try {
			boolean hasInvalidUserNames = SecurityDataModel.instance().hasInvalidUserNames();
			dlg = new ActiveDirectoryConfigDlg(securityUIFrame,hasInvalidUserNames);
			InterfaceUtil.centerWindow(dlg, securityUIFrame);
			dlg.setVisible(true);
		} catch (Exception e) {
			logger.error(e);
			if (null != dlg) {
				dlg.dispose();
			}
		}
		if (prevState != SystemPreferenceManager.getInstance()
				.getActiveDirectoryStatus().isAdAuthEnabled()) {
			SecurityDataModel.instance().fireStateChangeEvent(SecurityDataModel.AD_AUTH_CHANGED);
		}
	}

	static void showRadiusConfigDlg() {
		// Same before-and-after comparison as showADConfigDlg, using the RADIUS enable flag and
		// RADIUS_AUTH_CHANGED.
		boolean prevState = SystemPreferenceManager.getInstance()
				.getRadiusStatus().isRadiusAuthEnabled();
		JDialog dlg = null;
		try {
			dlg = new RadiusConfigDlg(securityUIFrame);
			InterfaceUtil.centerWindow(dlg, securityUIFrame);
			dlg.setVisible(true);
		} catch (Exception e) {
			logger.error(e);
			if (null != dlg) {
				dlg.dispose();
			}
		}
		if (prevState != SystemPreferenceManager.getInstance()
				.getRadiusStatus().isRadiusAuthEnabled()) {
			SecurityDataModel.instance().fireStateChangeEvent(SecurityDataModel.RADIUS_AUTH_CHANGED);
		}
	}
}

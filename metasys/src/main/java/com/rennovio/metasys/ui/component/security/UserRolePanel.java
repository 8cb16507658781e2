/*
 * Shows the security users and roles as a JTree under a hidden root, with one category node for
 * roles, one for local users, and optional category nodes for Active Directory and RADIUS users
 * that are attached only while those authentication modes are enabled. The panel listens to the
 * SecurityDataModel singleton. Mouse and key selections push the chosen user or role into that
 * singleton, and its ChangeEvent constants drive re-selection, renames and full rebuilds of the
 * category children. Deletes call SecurityAdminServiceWS first and only then remove the node,
 * while creates insert the new node at a case-insensitive name position. Renaming goes through the
 * inner cell editor, which accepts an edit only after renameSelectedItem arms it, and dispose must
 * be called to detach the panel from the singleton.
 */
package com.rennovio.metasys.ui.component.security;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.SOAPFaultException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.image.IconResources;
import com.rennovio.framework.mve.MVEValidationCanceledException;
import com.rennovio.metasys.command.remote.SecurityAdminServiceWS;
import com.rennovio.metasys.ui.component.preferences.SystemPreferenceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.EventObject;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * Displays a tree of users and roles from the security database for purposes of
 * editing.
 * 
 */
public class UserRolePanel extends JScrollPane implements ChangeListener {
	private static final long serialVersionUID = 31L;

	private static Logger logger = Logger.getLogger(UserRolePanel.class);
	
	private JTree tree;

	/**
	 * Hidden root whose children are the category nodes, so every entity row sits on a path of
	 * root, category, entity.
	 */
	private DefaultMutableTreeNode root;

	/**
	 * Category node for roles; its children hold SecurityGroupModel user objects.
	 */
	private DefaultMutableTreeNode roles;

	private DefaultMutableTreeNode users;

	/**
	 * Category for Active Directory users; the node object survives being detached from root, so
	 * stateChanged can re-attach the same instance when AD authentication is switched back on.
	 */
	private DefaultMutableTreeNode activeDirectoryUsers;

	/**
	 * Same life cycle as activeDirectoryUsers, driven by the RADIUS authentication status.
	 */
	private DefaultMutableTreeNode radiusUsers;

	private UserRoleTreeCellRenderer renderer;

	private DefaultTreeSelectionModel selectionModel;

	private UserRoleTreeCellEditor cellEditor;

	/**
	 * Model over root; structural changes that must show at once go through it (insertNodeInto,
	 * removeNodeFromParent, reload) rather than through the nodes directly.
	 */
	protected DefaultTreeModel treeModel;

	public UserRolePanel()
	{
		// Components are built before the panel registers, so the first change event finds the
		// tree and category nodes already in place.
		setupComponents();
		SecurityDataModel.instance().addChangeListener(this);
	}

	public void dispose()
	{
		// The singleton keeps this panel as a listener until this runs, so a discarded panel keeps
		// receiving and handling events unless dispose is called.
		SecurityDataModel.instance().removeChangeListener(this);
	}

	private void setupComponents()
	{
		renderer = new UserRoleTreeCellRenderer();
		renderer.setOpenIcon(IconResources.getIcon("security.folder.open"));
		renderer.setClosedIcon(IconResources.getIcon("security.folder.closed"));
		selectionModel = new DefaultTreeSelectionModel();
		// handleSelectionChange and the delete and rename methods each read a single selected
		// node, so only one may be selected.
		selectionModel.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
		root = new DefaultMutableTreeNode(LangStringResources.getString("security.ui.userrolepanel.root"));
		roles = new DefaultMutableTreeNode(LangStringResources.getString("security.ui.userrolepanel.roles"));
		users = new DefaultMutableTreeNode(LangStringResources.getString("security.ui.userrolepanel.users"));
		activeDirectoryUsers = new DefaultMutableTreeNode(LangStringResources
				.getString("security.ui.userrolepanel.activedirectory.users"));
		radiusUsers = new DefaultMutableTreeNode(LangStringResources
				.getString("security.ui.userrolepanel.radius.users"));
		roles.setAllowsChildren(true);
		users.setAllowsChildren(true);
		activeDirectoryUsers.setAllowsChildren(true);
		radiusUsers.setAllowsChildren(true);
		
		treeModel = new DefaultTreeModel(root);
		tree = new JTree(treeModel) {
			static final long serialVersionUID = 31L;

			// A hack to disable tree selection based on keyboard input.
			public TreePath getNextMatch(String prefix, int startingRow, Position.Bias bias) {
				// Returning null leaves letter navigation to treeKeyTyped, which searches across
				// all category nodes and wraps around.
				return null;
			}
		};
		tree.setCellRenderer(renderer);
		cellEditor = new UserRoleTreeCellEditor();
		tree.setShowsRootHandles(false);
		// With the root hidden, the category nodes show as the top-level rows.
		tree.setRootVisible(false);
		tree.setSelectionModel(selectionModel);
		tree.setCellEditor(cellEditor);
		// Editing is switched on for the tree, but the cell editor refuses every request until
		// startEdit is called, so in practice only renameSelectedItem opens an editor.
		tree.setEditable(true);
		// Roles and local users are always attached; the directory categories are appended only
		// when their authentication mode is on, and stateChanged attaches or detaches them later.
		root.add(roles);
		root.add(users);
		if (SystemPreferenceManager.getInstance().getActiveDirectoryStatus().isAdAuthEnabled()) {
			root.add(activeDirectoryUsers);
		}
		if (SystemPreferenceManager.getInstance().getRadiusStatus().isRadiusAuthEnabled()) {
			root.add(radiusUsers);
		}
		setViewportView(tree);
		
		// Example: a frame 1020 pixels wide and 940 high gives 1020 / 3.4 = 300 and 940 / 1.175 =
		// 800.
		int width = (int) Math.round(SecurityComponentsDirector.getFrameWidth() / 3.4);
		int height = (int) Math.round(SecurityComponentsDirector.getFrameHeight() / 1.175);
		this.setPreferredSize(new Dimension(width, height));
		
		
		tree.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				// treeKeyTyped moves the selection, and the following call with a click count of 1
				// pushes the new selection into the data model without ever opening the properties
				// dialog.
				treeKeyTyped(e);
				// force selection
				handleSelectionChange(tree.getSelectionPath(), 1 /* clickCount = 1 */);
			}
		});

		MouseAdapter ma = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Press and release run the same handling because the popup trigger arrives on
				// press on some platforms and on release on others; selection handling therefore
				// also runs on both.
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				handleSelectionChange(path, e.getClickCount());
				handlePopupMenu(e);
			}

			public void mouseReleased(MouseEvent e) {
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				handleSelectionChange(path, e.getClickCount());
				handlePopupMenu(e);
			}

			protected void handlePopupMenu(MouseEvent e) {
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				boolean isPopup = e.isPopupTrigger();
				// A click on empty space gives a null path and no menu; on a node, the node is
				// selected first so the menu acts on it.
				if (isPopup && path != null) {
					tree.setSelectionPath(path);
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
					Object obj = node.getUserObject();
					SecurityComponentsDirector.showTreePopup(e.getComponent(), obj, e.getX(), e.getY());
				}
			}
		};
		tree.addMouseListener(ma);
	}

	private void handleSelectionChange(TreePath path, int clickCount) {
		// Clicks outside any row give a null path and change nothing.
		if (null == path) {
			return;
		}
		DefaultMutableTreeNode node;
		Object userObject = null;
		// Only user and role nodes set doubleClick, so a double click on a category never opens
		// the properties dialog.
		int doubleClick = 0;
		boolean fireEvent = true;
		node = (DefaultMutableTreeNode) path.getLastPathComponent();
		userObject = node.getUserObject();
		// A user or role becomes the current object in the data model, and any other node (a
		// category) clears both; each setter returns a boolean that gates the repaint below.
		if (userObject instanceof SecurityUserModel) {
			SecurityUserModel user = (SecurityUserModel) userObject;
			fireEvent = SecurityDataModel.instance().setCurrentUser(user);
			doubleClick = 1;
		}
		else if (userObject instanceof SecurityGroupModel) {
			SecurityGroupModel group = (SecurityGroupModel) userObject;
			fireEvent = SecurityDataModel.instance().setCurrentGroup(group);
			doubleClick = 1;
		}
		else {
			// every call is made, whatever the earlier results
			boolean groupCleared = SecurityDataModel.instance().setCurrentGroup(null);
			boolean userCleared = SecurityDataModel.instance().setCurrentUser(null);
			boolean userClearedAgain = SecurityDataModel.instance().setCurrentUser(null);
			fireEvent = groupCleared && userCleared && userClearedAgain;
		}
		// Example: a double click on a user arrives with clickCount 2 after setCurrentUser set
		// doubleClick to 1, so the dialog opens for that user.
		if (2 == clickCount && 1 == doubleClick) {
			SecurityComponentsDirector.showPropertiesDialog();
		}
		if (fireEvent) {
			this.revalidate();
			this.repaint();
		}
	}

	/**
	 * Recurses depth-first, so every descendant is handled before its parent; it is called on root
	 * after reload, which collapses the tree's expanded nodes.
	 */
	private void expandAll(JTree tree, TreePath path, boolean expand) {
		TreeNode node = (TreeNode) path.getLastPathComponent();
		if (node.getChildCount() >= 0) {
			Enumeration enumer = node.children();
			while (enumer.hasMoreElements()) {
				TreeNode n = (TreeNode) enumer.nextElement();
				TreePath p = path.pathByAddingChild(n);
				expandAll(tree, p, expand);
			}
		}
		if (expand) {
			tree.expandPath(path);
		}
		else {
			tree.collapsePath(path);
		}
	}

	private void deleteSelectedUser() {
		// Expects the selected node to hold a SecurityUserModel; deleteSelectedItem checks this
		// before calling.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		SecurityUserModel user = (SecurityUserModel) node.getUserObject();
		try {
			Runnable runnable = null;
			// The server delete runs before any tree change, so when it throws, the node stays and
			// the current item is untouched. Local and RADIUS users share deleteUser, while AD
			// users use deleteADUser.
			if (user.getDomainType() == SecurityConstants.DomainType.METASYS_LOCAL_DOMAIN) {
				SecurityAdminServiceWS.deleteUser(user.getId());
				// Each runnable names the category node to select once the removal has gone
				// through.
				runnable = new Runnable() {
					public void run() {
						selectUsersNode(users);
					}
				};
			}
			else if (user.getDomainType() == SecurityConstants.DomainType.ACTIVE_DIRECTORY_DOMAIN) {
				SecurityAdminServiceWS.deleteADUser(user.getId());
				runnable = new Runnable() {
					public void run() {
						selectUsersNode(activeDirectoryUsers);
					}
				};
			} else if (user.getDomainType() == SecurityConstants.DomainType.RADIUS_DOMAIN) {
				SecurityAdminServiceWS.deleteUser(user.getId());
				runnable = new Runnable() {
					public void run() {
						selectUsersNode(radiusUsers);
					}
				};
			} else {
				// Neither catch below handles a plain RuntimeException, so this reaches the caller
				// with the tree unchanged.
				throw new RuntimeException("Unable to delete selected SecurityUserModel with a domain type '" + user.getDomainType() + "'.");
			}
			treeModel.removeNodeFromParent(node);
			SecurityDataModel.instance().deleteActiveItem();
			// Selecting the category is queued on the event queue, so it runs after the removal
			// and the data model update.
			EventQueue.invokeLater(runnable);
		}
		catch (MVEValidationCanceledException mvev) {
			// no need to report an error. just skip
		}
		catch (RemoteException re) {
			// The failure is logged with the user id and shown through the data model, and the
			// node remains in the tree.
			logger.error("Failed to delete user: " + user.getId(), re);
			SecurityDataModel.instance().showErrorMessage(LangStringResources.getString("security.ui.user.deletefailure"));
		}
	}

	public void deleteSelectedItem() {
		// Expects a selected node; any user object that is not a user is treated as a role.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		Object item = node.getUserObject();
		if (item instanceof SecurityUserModel) {
			deleteSelectedUser();
		}
		else {
			try {
				SecurityAdminServiceWS.deleteGroup(((SecurityGroupModel) item).getId());
				treeModel.removeNodeFromParent(node);
				SecurityDataModel.instance().deleteActiveItem();
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						selectRolesNode();
					}
				});
			}
			catch (MVEValidationCanceledException mvev) {
				// no need to report an error. just skip
			}
			catch (RemoteException re) {
				logger.error("Failed to delete role: " + ((SecurityGroupModel) item).getId(), re);
				String exceptionMessage = null;
				// A SOAP fault whose detail contains the "users still exist" text picks one of two
				// role messages. If the role lookup finds no users and AD authentication is off,
				// the aduser message is used; otherwise hasUsersDeleteFailure. Any other remote
				// failure falls back to deletefailure.
				if ((re.getCause() instanceof SOAPFaultException)
						&& (((SOAPFaultException) re.getCause()).getDetail().indexOf("Some users still exist in this group") != -1)) {
					if (!doesRoleHaveUser((SecurityGroupModel) item) && !SystemPreferenceManager.getInstance().getActiveDirectoryStatus().isAdAuthEnabled()) {
						exceptionMessage = LangStringResources.getString("security.removerole.error.aduser");	
					} else {
						exceptionMessage = LangStringResources.getString("security.ui.role.hasUsersDeleteFailure");
					}
				}
				if (null == exceptionMessage) {
					exceptionMessage = LangStringResources.getString("security.ui.role.deletefailure");
				}
				SecurityDataModel.instance().showErrorMessage(exceptionMessage);
			}
		}
		// Runs on success and on failure; because reload collapses the tree, expandAll reopens
		// every node.
		treeModel.reload();
		expandAll(tree, new TreePath(root), true);
	}

	private boolean doesRoleHaveUser(SecurityGroupModel role) {

		boolean groupHasUsers = false;
		try {
			// Only a non-null, non-empty collection counts as having users. A failed
			// lookup is logged and counts as no users.
			Collection users = getGroupDetail(role);
			if (users != null && !users.isEmpty()) {
				groupHasUsers = true;
			}
		}
		catch (CommandExecutionException cee) {
			logger.error("Cannot get users assigned to role");
		}
		return groupHasUsers;
	}

	/**
	 * Each call is a remote request for the role's details, and the model's user collection is
	 * returned unchanged.
	 */
	private Collection getGroupDetail(SecurityGroupModel role) throws CommandExecutionException {

		DefaultSecurityGroupModel model = SecurityAdminServiceWS.getGroupDetail(role.getId());
		return model.getUsers();

	}

	public void renameSelectedItem() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		if (null == node) {
			return;
		}
		TreePath path = new TreePath(node.getPath());
		// startEdit must come before startEditingAtPath, because the editor's isCellEditable
		// answers false until it has been armed.
		cellEditor.startEdit();
		tree.startEditingAtPath(path);
	}

	public void createUser(SecurityUserModel newUser) {
		createUser(newUser, this.users);
	}

	public void createActiveDirectoryUser(SecurityUserModel newUser) {
		createUser(newUser, this.activeDirectoryUsers);
	}

	public void createRadiusUser(SecurityUserModel newUser) {
		createUser(newUser, this.radiusUsers);
	}

	private void createUser(SecurityUserModel newUser, DefaultMutableTreeNode usersNode) {
		// An open rename is cancelled, discarding its text, before the new node is inserted.
		tree.cancelEditing();
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(newUser);
		// The node is placed in name order among its siblings and then selected, which also fires
		// the tree's selection events.
		treeModel.insertNodeInto(node, usersNode, getChildPosition(usersNode, newUser.getName()));
		tree.setSelectionPath(new TreePath(node.getPath()));
	}

	private int getChildPosition(DefaultMutableTreeNode parent, String key) {
		if (parent == null) {
			return 0;
		}
		// this function returns the index where the child entity needs to be added.
		if (parent.getChildCount() == 0) {
			return 0;
		}
		// The comparison is case-insensitive on each child's toString, which for these nodes is
		// the user object's text.
		String userKey = key.toUpperCase();
		int startingIndex = 0;
		// If the key sorts after the middle child, the scan starts there, and it stops at the
		// first child not smaller than the key. Example: with children ALICE, BOB, DAVE, ERIN and
		// key carl, mid is 2; CARL sorts before DAVE, so the scan starts at 0 and returns 2. The
		// key zed starts at 2 and returns 4. An equal name is placed before the existing one.
		int mid = parent.getChildCount() / 2;
		if (userKey.compareTo(parent.getChildAt(mid).toString().toUpperCase()) > 0) {
			startingIndex = mid;
		}
		int index = 0;
		for (int i = startingIndex; i < parent.getChildCount(); i++) {
			if (userKey.compareTo(parent.getChildAt(i).toString().toUpperCase()) > 0) {
				index = i + 1;
			}
			else {
				break;
			}
		}
		return index;
	}

	public void createRole(SecurityGroupModel newRole) {
		tree.cancelEditing();
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(newRole);
		// Same steps as createUser, placed under the roles category.
		treeModel.insertNodeInto(node, roles, getChildPosition(roles, newRole.getName()));
		tree.setSelectionPath(new TreePath(node.getPath()));
	}

	/**
	 * Find the treenode associated with the SecurityUserModel or SecurityGroupModel
	 * represented by the current active object in the SecurityDataModel.
	 * 
	 */
	private DefaultMutableTreeNode determineCurrentNode() {
		DefaultMutableTreeNode currentTreeNode = null;
		SecurityEntityModel activeObject = SecurityDataModel.instance().getCurrentObject();
		Enumeration nodes = null;
		// The category to search follows the current object's type and domain; a null or non-user
		// object searches roles.
		if (activeObject instanceof SecurityUserModel) {
			SecurityUserModel activeUserObject = (SecurityUserModel) activeObject;
			if (activeUserObject.getDomainType() == SecurityConstants.DomainType.METASYS_LOCAL_DOMAIN) {
				nodes = this.users.children();
			} else if (((SecurityUserModel)activeObject).getDomainType() == SecurityConstants.DomainType.ACTIVE_DIRECTORY_DOMAIN) {
				nodes = this.activeDirectoryUsers.children();
			} else if (((SecurityUserModel)activeObject).getDomainType() == SecurityConstants.DomainType.RADIUS_DOMAIN) {
				nodes = this.radiusUsers.children();
			} else {
				throw new RuntimeException("Unable to determine current node for SecurityUserModel with a domain type '" + activeUserObject.getDomainType() + "'.");
			}
		}
		else {
			nodes = this.roles.children();
		}
		// Nodes are matched by comparing ids, so a different instance with the same id still finds
		// its node. The result is null when nothing matches or when there is no current object.
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			// Can be null, ex: select Roles group or select another tree node
			if (activeObject != null && ((SecurityEntityModel) (node).getUserObject()).getId().equals(activeObject.getId())) {
				currentTreeNode = node;
				break;
			}
		}
		return currentTreeNode;
	}

	private void selectCurrentObject() {
		DefaultMutableTreeNode current = determineCurrentNode();
		// A missing node is logged only when a current object exists; otherwise the selection is
		// left as it is.
		if (null != current) {
			TreePath path = new TreePath(current.getPath());
			tree.setSelectionPath(path);
			tree.revalidate();
			tree.repaint();
		} else {
			if (null != SecurityDataModel.instance().getCurrentObject()) {
				logger.debug("Could not determine node in security tree for current object = " + SecurityDataModel.instance().getCurrentObject());
			}
		}
	}

	private void selectRolesNode() {
		TreePath path = new TreePath(roles.getPath());
		tree.setSelectionPath(path);
		tree.revalidate();
		tree.repaint();
	}

	private void selectUsersNode(DefaultMutableTreeNode usersNode) {
		TreePath path = new TreePath(usersNode.getPath());
		tree.setSelectionPath(path);
		tree.revalidate();
		tree.repaint();
	}

	boolean clearSelection()
	{
		// Because of the &&, the user is cleared only when clearing the group returned true, and
		// the tree selection is cleared and true returned only when both calls return true.
		if (SecurityDataModel.instance().setCurrentGroup(null) && SecurityDataModel.instance().setCurrentUser(null)) {
			tree.clearSelection();
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public void stateChanged(ChangeEvent ce) {
		// Events are singleton constants of SecurityDataModel and are matched by reference.
		if (ce == SecurityDataModel.REVERT_CURRENT_OBJECT_SELECTION) {
			selectCurrentObject();
		}
		else if (ce == SecurityDataModel.AD_AUTH_CHANGED) {
			// Disabling drops the category's children and detaches it, keeping the node object for
			// a later re-enable. Enabling appends it after whichever categories are attached, and
			// both branches then repopulate the entities.
			if (!SystemPreferenceManager.getInstance().getActiveDirectoryStatus().isAdAuthEnabled()) {
				activeDirectoryUsers.removeAllChildren();
				root.remove(activeDirectoryUsers);
				treeModel.reload();
				SecurityUIFrame.populateSecurityEntities();
			} else {
				root.add(activeDirectoryUsers);
				SecurityUIFrame.populateSecurityEntities();
			}
		}
		else if (ce == SecurityDataModel.RADIUS_AUTH_CHANGED) {
			if (!SystemPreferenceManager.getInstance().getRadiusStatus().isRadiusAuthEnabled()) {
				radiusUsers.removeAllChildren();
				root.remove(radiusUsers);
				treeModel.reload();
				SecurityUIFrame.populateSecurityEntities();
			} else {
				root.add(radiusUsers);
				SecurityUIFrame.populateSecurityEntities();
			}
		}
		else if (ce == SecurityDataModel.CANCEL_NEW_GROUP) {
			selectRolesNode();
		}
		else if (ce == SecurityDataModel.CANCEL_NEW_USER) {
			selectUsersNode(this.users);
		}
		else if (ce == SecurityDataModel.SAVED_USER || ce == SecurityDataModel.SAVED_GROUP) {
			// The node's model takes its name from the data model's current object.
			// valueForPathChanged stores the model back and fires a node change, so the row is
			// redrawn and resized.
			DefaultMutableTreeNode currentTreeNode = determineCurrentNode();
			if (currentTreeNode != null) {
				SecurityEntityModel model = (SecurityEntityModel) currentTreeNode.getUserObject();
				model.setName(SecurityDataModel.instance().getCurrentObject().getName());
				tree.getModel().valueForPathChanged(new TreePath(currentTreeNode.getPath()), (Object) model);
				this.revalidate();
				this.repaint();
			}
		}
		else if (ce == SecurityDataModel.USER_GROUP_ADDED || ce == SecurityDataModel.USER_GROUP_REMOVED || ce == SecurityDataModel.MODIFIED_ACCOUNT_ENABLEMENT) {
			// Full rebuild: all four categories are emptied, including any that are not attached
			// to root, then refilled in the data model's collection order rather than through the
			// name-ordered insert used by createUser.
			roles.removeAllChildren();
			users.removeAllChildren();
			activeDirectoryUsers.removeAllChildren();
			radiusUsers.removeAllChildren();
			treeModel.reload();
			Collection roleCollection = SecurityDataModel.instance().getRoles();
			for (Object element : roleCollection) {
				roles.add(new DefaultMutableTreeNode(element));
			}
			Collection usersCollection = SecurityDataModel.instance().getUsers();
			if (null != usersCollection) {
				for (SecurityUserModel user : (Collection<SecurityUserModel>) usersCollection) {
					// The AD test runs first, so a user reporting both AD and RADIUS lands under
					// Active Directory; everything else goes to local users.
					if (user.isActiveDirectoryUser()) {
						activeDirectoryUsers.add(new DefaultMutableTreeNode(user));
					} else if (user.isRadiusUser()) {
						radiusUsers.add(new DefaultMutableTreeNode(user));
					} else {
						users.add(new DefaultMutableTreeNode(user));
					}
				}
			}
			expandAll(tree, new TreePath(root), true /* expand */);
			// Reselection is queued only for additions and enablement changes; after a removal
			// nothing is selected again here.
			if (ce == SecurityDataModel.USER_GROUP_ADDED || ce == SecurityDataModel.MODIFIED_ACCOUNT_ENABLEMENT) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						selectCurrentObject();

						revalidate();
						repaint();
					}
				});
			}
		}
	}

	/**
	 * Compares by reference, so only the exact node instances held by this panel match.
	 */
	public boolean isInPath(DefaultMutableTreeNode search, TreePath path) {
		Object[] objects = path.getPath();
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] == search) {
				return true;
			}
		}
		return false;
	}

	void treeKeyTyped(KeyEvent e) {
		char key = Character.toLowerCase(e.getKeyChar());
		if ((key < 'a') && (key > 'z')) {
			return;
		}
		// With nothing selected, the search runs through roles, local users, AD users and RADIUS
		// users, each from its first child.
		if (tree.getSelectionCount() <= 0) {
			DefaultMutableTreeNode nextNode = getNextNode(roles, users, activeDirectoryUsers, radiusUsers, -1, key);
			if (nextNode == null) {
				return;
			}
			Object[] fullPath = null;
			// The path is built by hand from root because the match can be in any category.
			if (nextNode.getParent().equals(users)) {
				fullPath = new Object[]{root, users, nextNode};
			}
			else if (nextNode.getParent().equals(activeDirectoryUsers)) {
				fullPath = new Object[]{root, activeDirectoryUsers, nextNode};
			}
			else if (nextNode.getParent().equals(radiusUsers)) {
				fullPath = new Object[]{root, radiusUsers, nextNode};
			}
			else {
				fullPath = new Object[]{root, roles, nextNode};
			}
			tree.setSelectionPath(new TreePath(fullPath));
			return;
		}
		TreePath path = tree.getSelectionPath();
		DefaultMutableTreeNode curUsersNode = null, 
							   curAdUsersNode = null, 
							   curRSUsersNode = null,
							   curRolesNode = null;
		// The categories are rotated so the search starts in the selected node's category and
		// continues in the fixed cycle users, AD users, RADIUS users, roles. Example: a selection
		// under roles searches roles, users, AD, then RADIUS. A path under none of the first three
		// is treated as RADIUS.
		if (isInPath(users, path)) {
			curUsersNode = users;
			curAdUsersNode = activeDirectoryUsers;
			curRSUsersNode = radiusUsers;
			curRolesNode = roles;
			
		}
		else if (isInPath(roles, path)) {
			curUsersNode = roles;
			curAdUsersNode = users;
			curRSUsersNode = activeDirectoryUsers;
			curRolesNode = radiusUsers;
		} else if (isInPath(activeDirectoryUsers, path)) {
			curUsersNode = activeDirectoryUsers;
			curAdUsersNode = radiusUsers;
			curRSUsersNode = roles;
			curRolesNode = users;
		} else {
			curUsersNode = radiusUsers;
			curAdUsersNode = roles;
			curRSUsersNode = users;
			curRolesNode = activeDirectoryUsers;
		}
		Object[] nodes = path.getPath();
		DefaultMutableTreeNode curNode = null;
		// The last path element is the selected node. For a category row the path has length 2,
		// and getIndex below returns -1 for it, so the search starts at that category's first
		// child.
		if (nodes.length == 4) {
			curNode = (DefaultMutableTreeNode) nodes[3];
		} else if (nodes.length == 3) {
			curNode = (DefaultMutableTreeNode) nodes[2];
		}
		else if (nodes.length == 2) {
			curNode = (DefaultMutableTreeNode) nodes[1];
		}
		else {
			curNode = (DefaultMutableTreeNode) nodes[0];
		}
		// Example: with bob selected at index 1 under users and b typed, users is searched from
		// index 2, then AD, RADIUS and roles, then users index 0; when bob is the only b name,
		// null comes back and the selection stays.
		DefaultMutableTreeNode nextNode = getNextNode(curUsersNode, curAdUsersNode, curRSUsersNode, curRolesNode, curUsersNode.getIndex(curNode), key);
		if (nextNode != null) {
			Object[] fullPath = null;
			if (nextNode.getParent().equals(curUsersNode)) {
				fullPath = new Object[]{root, curUsersNode, nextNode};
			} else if (nextNode.getParent().equals(curAdUsersNode)) {
				fullPath = new Object[]{root, curAdUsersNode, nextNode};
			} else if (nextNode.getParent().equals(curRSUsersNode)) {
				fullPath = new Object[]{root, curRSUsersNode, nextNode};
			} else {
				fullPath = new Object[]{root, curRolesNode, nextNode};
			}
			tree.setSelectionPath(new TreePath(fullPath));
		}
	}

	private DefaultMutableTreeNode getNextNode(DefaultMutableTreeNode firstChoiceNode, DefaultMutableTreeNode secondChoiceNode,
			DefaultMutableTreeNode thirdChoiceNode, DefaultMutableTreeNode fourthChoiceNode, int index, char ascii) {
		DefaultMutableTreeNode nextNode = null;
		int numOfNodes = firstChoiceNode.getChildCount();
		// The search covers the first category's children after index, then all children of the
		// second, third and fourth categories.
		for (int i = index + 1; i < numOfNodes; i++) {
			nextNode = (DefaultMutableTreeNode) firstChoiceNode.getChildAt(i);
			String testString = ((SecurityEntityModel) nextNode.getUserObject()).getName();
			// A node matches when the lower-cased first character of its entity name equals the
			// key; null or empty names never match.
			if (testString != null && testString.length() > 0 && Character.toLowerCase(testString.charAt(0)) == ascii) {
				return nextNode;
			}
		}
		numOfNodes = secondChoiceNode.getChildCount();
		for (int i = 0; i < numOfNodes; i++) {
			nextNode = (DefaultMutableTreeNode) secondChoiceNode.getChildAt(i);
			String testString = ((SecurityEntityModel) nextNode.getUserObject()).getName();
			if (testString != null && testString.length() > 0 && Character.toLowerCase(testString.charAt(0)) == ascii) {
				return nextNode;
			}
		}
		
		numOfNodes = thirdChoiceNode.getChildCount();
		for (int i = 0; i < numOfNodes; i++) {
			nextNode = (DefaultMutableTreeNode) thirdChoiceNode.getChildAt(i);
			String testString = ((SecurityEntityModel) nextNode.getUserObject()).getName();
			if (testString != null && testString.length() > 0 && Character.toLowerCase(testString.charAt(0)) == ascii) {
				return nextNode;
			}
		}
		
		numOfNodes = fourthChoiceNode.getChildCount();
		for (int i = 0; i < numOfNodes; i++) {
			nextNode = (DefaultMutableTreeNode) fourthChoiceNode.getChildAt(i);
			String testString = ((SecurityEntityModel) nextNode.getUserObject()).getName();
			if (testString != null && testString.length() > 0 && Character.toLowerCase(testString.charAt(0)) == ascii) {
				return nextNode;
			}
		}
		
		// Wraps to the first category's children before index, so repeated presses cycle; the
		// child at index itself is never checked.
		for (int i = 0; i < index; i++) {
			nextNode = (DefaultMutableTreeNode) firstChoiceNode.getChildAt(i);
			String testString = ((SecurityEntityModel) nextNode.getUserObject()).getName();
			if (testString != null && testString.length() > 0 && Character.toLowerCase(testString.charAt(0)) == ascii) {
				return nextNode;
			}
		}
		return null;
	}

	public JTree getTree()
	{
		return this.tree;
	}

	/**
	 * Renders leaf rows, picking an icon from entity type, access type and account flags, and sets
	 * selection colours itself.
	 */
	public class UserRoleTreeCellRenderer extends DefaultTreeCellRenderer {
		static final long serialVersionUID = 31L;

		/**
		 * The selection colours are read once from the look and feel when the renderer is created.
		 */
		private Color selectionFg = UIManager.getColor("Tree.selectionForeground");

		private Color selectionBd = UIManager.getColor("Tree.selectionBackground");

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean exp, boolean leaf, int row, boolean hasFocus) {
			String modText = null;
			super.getTreeCellRendererComponent(tree, value, sel, exp, leaf, row, hasFocus);
			// Non-leaf rows keep the superclass rendering with the folder icons. An empty category
			// also arrives as a leaf, because the default tree model treats a childless node as
			// one, and its String user object keeps the superclass icon.
			if (leaf) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
				Object userObject = node.getUserObject();
				if (userObject instanceof DefaultSecurityGroupModel) {
					setIcon(IconResources.getIcon("security.group"));
				}
				else if (userObject instanceof SecurityUserModel) {
					SecurityUserModel user = (SecurityUserModel) userObject;
					// Access type 1 uses the liteuser icons, 2 the tenantuser icons, and any other
					// value the plain user icons.
					if(user.getUserProperties().getAccessType() == 1) {
						if (user.isActiveDirectoryUser()) {
							// For AD users the local disabled flag takes precedence over AD
							// deleted, which takes precedence over AD disabled; other users check
							// only the local flag.
							if (user.getUserProperties().getAccountDisabled()) {
								setIcon(IconResources.getIcon("security.liteuser.disabled"));
							} else if (user.getUserProperties().getADAcctDeleted()) {
								setIcon(IconResources.getIcon("security.liteuser.ad_deleted"));
							} else if (user.getUserProperties().getADAcctDisabled()) {
								setIcon(IconResources.getIcon("security.liteuser.ad_disabled"));
							} else {
								setIcon(IconResources.getIcon("security.liteuser"));
							}
						} else {
							if (user.getUserProperties().getAccountDisabled()) {
								setIcon(IconResources.getIcon("security.liteuser.disabled"));
							} else {
								setIcon(IconResources.getIcon("security.liteuser"));
							}
						}
					} else if (user.getUserProperties().getAccessType() == 2){
						if (user.isActiveDirectoryUser()) {
							if (user.getUserProperties().getAccountDisabled()) {
								setIcon(IconResources.getIcon("security.tenantuser.disabled"));
							} else if (user.getUserProperties().getADAcctDeleted()) {
								setIcon(IconResources.getIcon("security.tenantuser.ad_deleted"));
							} else if (user.getUserProperties().getADAcctDisabled()) {
								setIcon(IconResources.getIcon("security.tenantuser.ad_disabled"));
							} else {
								setIcon(IconResources.getIcon("security.tenantuser"));
							}
						} else {
							if (user.getUserProperties().getAccountDisabled()) {
								setIcon(IconResources.getIcon("security.tenantuser.disabled"));
							} else {
								setIcon(IconResources.getIcon("security.tenantuser"));
							}
						}
					} else {
						if (user.isActiveDirectoryUser()) {
							if (user.getUserProperties().getAccountDisabled()) {
								setIcon(IconResources.getIcon("security.user.disabled"));
							} else if (user.getUserProperties().getADAcctDeleted()) {
								setIcon(IconResources.getIcon("security.user.ad_deleted"));
							} else if (user.getUserProperties().getADAcctDisabled()) {
								setIcon(IconResources.getIcon("security.user.ad_disabled"));
							} else {
								setIcon(IconResources.getIcon("security.user"));
							}
						} else {
							if (user.getUserProperties().getAccountDisabled()) {
								setIcon(IconResources.getIcon("security.user.disabled"));
							} else {
								setIcon(IconResources.getIcon("security.user"));
							}
						}
					}
					// Example: a user named alice with id 7 is shown as "alice {
					// UserPreferences-7.xml } ".
					if (SecurityComponentsDirector.isUserIdsVisible()) {
						String userName = user.getName();
						modText = userName + " { UserPreferences-" + user.getId() + ".xml } ";
					}
				}
				if (null != userObject) {
					if (modText != null) {
						setText(modText);
					}
					else {
						setText(userObject.toString());
					}
				}
				// The colours are set on each leaf row because the single renderer component is
				// reused across rows.
				if (sel) {
					setForeground(selectionFg);
					setBackground(selectionBd);
				}
				else {
					setForeground(tree.getForeground());
					setBackground(tree.getBackground());
				}
			}
			return this;
		}
	}

	/**
	 * Text-field editor used for renaming; the tree's UI registers as a CellEditorListener and
	 * reacts to the stop and cancel events fired here.
	 */
	public class UserRoleTreeCellEditor implements TreeCellEditor {
		private EventListenerList list;

		private SecurityEntityModel editingObject;

		private FixedSizeTextField editingComponent;

		/**
		 * Arms the editor for a single edit; stopCellEditing and cancelCellEditing both reset it.
		 */
		private boolean okEdit = false;

		public UserRoleTreeCellEditor() {
			list = new EventListenerList();
			editingComponent = new FixedSizeTextField(20);
			editingComponent.setText("");
			editingComponent.setColumns(12);
			editingComponent.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Enter commits a rename. The node is found through the data model's current
					// object, which handleSelectionChange keeps in step with the selection.
					DefaultMutableTreeNode node = determineCurrentNode();
					SecurityEntityModel model = (SecurityEntityModel) node.getUserObject();
					// The old name is read before stopEditing, because stopping calls
					// getCellEditorValue, which renames the editing object.
					String oldName = model.getName();
					tree.stopEditing();
					// stopEditing has the tree model store the editor's String as the node's user
					// object, so the new name is read from it and the entity model is then put
					// back on the node.
					model.setName(node.getUserObject().toString());
					node.setUserObject(model);
					SecurityDataModel.instance().getCurrentObject().setName(model.getName());
					SecurityFrameActions.saveRename(oldName);
				}
			});
			editingComponent.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
				}

				public void focusLost(FocusEvent evt) {
				}
			});
		}

		public void addCellEditorListener(CellEditorListener l) {
			list.add(CellEditorListener.class, l);
		}

		public void removeCellEditorListener(CellEditorListener l) {
			list.remove(CellEditorListener.class, l);
		}

		private void fireStopEditingEvent(ChangeEvent ce) {
			CellEditorListener[] ll = list.getListeners(CellEditorListener.class);
			for (int i = 0; i < ll.length; i++) {
				ll[i].editingStopped(ce);
			}
		}

		private void fireCancelEditingEvent(ChangeEvent ce) {
			CellEditorListener[] ll = list.getListeners(CellEditorListener.class);
			for (int i = 0; i < ll.length; i++) {
				ll[i].editingCanceled(ce);
			}
		}

		public void cancelCellEditing() {
			okEdit = false;
			fireCancelEditingEvent(new ChangeEvent(this));
			tree.cancelEditing();
		}

		/**
		 * The value is always accepted, and the stop event lets the tree's UI read
		 * getCellEditorValue and finish the edit.
		 */
		public boolean stopCellEditing() {
			okEdit = false;
			fireStopEditingEvent(new ChangeEvent(this));
			return true;
		}

		public Component getTreeCellEditorComponent(JTree tree, Object node, boolean selected, boolean expanded, boolean leaf, int row) {
			tree.requestFocus();
			// Category rows get a label instead of a text field, so a category name cannot be
			// typed over.
			if ((node instanceof DefaultMutableTreeNode) && (!((DefaultMutableTreeNode) node).isLeaf())) {
				return new JLabel(node.toString(), IconResources.getIcon("security.folder.open"), JLabel.CENTER);
			}
			Object obj = ((DefaultMutableTreeNode) node).getUserObject();
			if (!(obj instanceof SecurityEntityModel)) {
				logger.debug("Current NODE is " + determineCurrentNode());
			}
			editingObject = (SecurityEntityModel) obj;
			editingComponent.setText(node.toString());
			// Focus and select-all are queued until the field has been placed in the tree, so
			// typing replaces the whole old name.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					editingComponent.requestFocus();
					editingComponent.selectAll();
				}
			});
			return editingComponent;
		}

		public boolean isCellEditable(EventObject anEvent) {
			if (okEdit) {
				return true;
			}
			return false;
		}

		public boolean shouldSelectCell(EventObject anEvent) {
			return true;
		}

		/**
		 * Also writes the text into the editing object's name, so every call renames that object.
		 */
		public Object getCellEditorValue() {
			editingObject.setName(editingComponent.getText());
			return editingComponent.getText();
		}

		public void startEdit() {
			okEdit = true;
		}
	}
}

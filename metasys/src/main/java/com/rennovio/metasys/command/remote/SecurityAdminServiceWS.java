/*
 * Wraps the security administration SOAP service for users, roles, navigation views and security
 * records. Most public methods go through call, which builds a SecurityCall for one named
 * operation, puts alternating name/value parameters on it and returns the answer element.
 * firstElement and text then pick the answer apart into models or a status string. Reads pass no
 * MVE data. Changes carry the signature data from validate, which the caller gives or change and
 * saveSecurityRecord fetch themselves. getRadiusUsers is the exception: it runs its own command
 * instead.
 */
package com.rennovio.metasys.command.remote;

import com.rennovio.domain.objectview.ObjectView;
import com.rennovio.domain.security.MetasysNavView;
import com.rennovio.domain.security.UserProperties;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.RemoteExecutionException;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.mve.MVEData;
import com.rennovio.framework.mve.MVERemoteCommand;
import com.rennovio.framework.mve.MVEUtil;
import com.rennovio.framework.mve.MVEValidationCanceledException;
import com.rennovio.domain.security.MetasysUser;
import com.rennovio.metasys.ui.component.security.DefaultSecurityGroupModel;
import com.rennovio.metasys.ui.component.security.SecurityGroupModel;
import com.rennovio.metasys.ui.component.security.SecurityRecordModel;
import com.rennovio.metasys.ui.component.security.SecurityUserModel;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

import com.rennovio.metasys.command.radius.GetRadiusUsersRmtCmd;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Static entry points of the security administration web service: the session's logout, users,
 * their details and security records. Each runs one SOAP call, named by the method, on the service
 * that SecurityAdminServiceWS.properties names.
 */
public final class SecurityAdminServiceWS {

	/**
	 * Resource every SecurityCall takes its default properties from before its operation name is
	 * set.
	 */
	private static final String PROPERTIES = "SecurityAdminServiceWS.properties";

	private SecurityAdminServiceWS() {
	}

	/** One call of the service. */
	static final class SecurityCall extends MVERemoteCommand {
		private static final long serialVersionUID = 1L;
		/**
		 * The answer of the last dispatch: execute stores it and run hands it back.
		 */
		private Element result;

		/**
		 * Each call builds its own Properties, so one call's method name never leaks into another.
		 */
		SecurityCall(String method, MVEData mveData) {
			super(properties(method), mveData);
		}

		private static Properties properties(String method) {
			Properties p = new Properties();
			// putAll copies the defaults into a new object, so setting METHOD below leaves the
			// shared defaults untouched.
			p.putAll(createDefaultProperties(SecurityAdminServiceWS.class, PROPERTIES));
			p.setProperty(METHOD, method);
			return p;
		}

		@Override
		public void execute() throws CommandExecutionException {
			result = dispatch();
		}

		/**
		 * Returns what execute stored. If processCommand throws, the exception propagates and
		 * nothing is returned.
		 */
		Element run() throws CommandExecutionException {
			processCommand();
			return result;
		}
	}

	/**
	 * namesAndValues must alternate String names and values. For example ("userId", "7",
	 * "disabled", "true") puts userId=7 and disabled=true. With an odd count, the read at i + 1
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static Element call(String method, MVEData mveData, Object... namesAndValues) throws CommandExecutionException {
		SecurityCall c = new SecurityCall(method, mveData);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			c.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return c.run();
	}

	/**
	 * Skips text and comment nodes, such as whitespace between tags, and returns the first child
	 * element. It returns null for a null answer or one without a child element.
	 */
	private static Element firstElement(Element e) {
		if (e == null) {
			return null;
		}
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String text(Element e) {
		// Gives "" for a missing element, so callers can test isEmpty instead of null. Surrounding
		// whitespace is trimmed.
		return e == null ? "" : e.getTextContent().trim();
	}

	/**
	 * Ends the session at the server.
	 *
	 * @param reason the logout reason code
	 */
	public static void logout(int reason) throws CommandExecutionException {
		// The code goes as its decimal text, e.g. 3 as "3". The answer is ignored, so only an
		// exception signals failure.
		call("Logout", null, "reason", String.valueOf(reason));
	}

	/**
	 * The three user detail calls differ only in the operation name. When the factory yields null,
	 * an exception naming the id is thrown instead of returning null.
	 */
	private static SecurityUserModel userDetail(String method, String id, String dependentItemsList) throws CommandExecutionException {
		Element r = call(method, null, "userId", id, "dependentItemsList", dependentItemsList);
		SecurityUserModel u = (SecurityUserModel) BusinessObjectFactory.createBusinessObject(SecurityUserModel.class, firstElement(r));
		if (u == null) {
			throw new CommandExecutionException("No user details for " + id);
		}
		return u;
	}

	/**
	 * @param dependentItemsList the parts wanted ("0, 1, 2, 4, 5": properties, profile, policy...)
	 */
	public static SecurityUserModel getUserDetail(String id, String dependentItemsList) throws CommandExecutionException {
		return userDetail("GetUserDetail", id, dependentItemsList);
	}

	public static SecurityUserModel getADUserDetail(String id, String dependentItemsList) throws CommandExecutionException {
		return userDetail("GetADUserDetail", id, dependentItemsList);
	}

	public static SecurityUserModel getRadiusUserDetail(String id, String dependentItemsList) throws CommandExecutionException {
		return userDetail("GetRadiusUserDetail", id, dependentItemsList);
	}

	private static SecurityRecordModel securityRecord(String method, String id, String type, String level, boolean summarized)
			throws CommandExecutionException {
		// summarized goes as "true" or "false". A null model from the factory is raised as an
		// exception naming the id.
		Element r = call(method, null, "id", id, "type", type, "level", level, "summarized", String.valueOf(summarized));
		SecurityRecordModel m = (SecurityRecordModel) BusinessObjectFactory.createBusinessObject(SecurityRecordModel.class, firstElement(r));
		if (m == null) {
			throw new CommandExecutionException("No security record for " + id);
		}
		return m;
	}

	/**
	 * @param type "user" or "group"
	 * @param level how much of the record is wanted
	 */
	public static SecurityRecordModel getSecurityRecord(String id, String type, String level, boolean summarized)
			throws CommandExecutionException {
		return securityRecord("GetSecurityRecord", id, type, level, summarized);
	}

	public static SecurityRecordModel getADSecurityRecord(String id, String type, String level, boolean summarized)
			throws CommandExecutionException {
		return securityRecord("GetADSecurityRecord", id, type, level, summarized);
	}

	private static Vector<SecurityUserModel> users(String method) throws CommandExecutionException {
		// The answer's first element is the list, and each of its child elements becomes one user,
		// in document order. An answer without a list gives an empty Vector.
		Element r = call(method, null);
		Vector<SecurityUserModel> users = new Vector<SecurityUserModel>();
		Element list = firstElement(r);
		for (Node n = list == null ? null : list.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				users.add((SecurityUserModel) BusinessObjectFactory.createBusinessObject(SecurityUserModel.class, n));
			}
		}
		return users;
	}

	public static Vector<SecurityUserModel> getAllUsers() throws CommandExecutionException {
		return users("GetAllUsers");
	}

	public static Vector<SecurityUserModel> getActiveDirectoryUsers() throws CommandExecutionException {
		return users("GetActiveDirectoryUsers");
	}

	public static Vector<SecurityUserModel> getRadiusUsers() throws CommandExecutionException {
		// Radius users come through their own command, which loads its properties from the
		// resource next to GetRadiusUsersRmtCmd rather than from the shared defaults.
		try {
			Properties p = new Properties();
			try (java.io.InputStream in = GetRadiusUsersRmtCmd.class.getResourceAsStream("GetRadiusUsersRmtCmd.properties")) {
				p.load(in);
			}
			GetRadiusUsersRmtCmd c = new GetRadiusUsersRmtCmd(p);
			c.processCommand();
			return c.getUsers();
		} catch (java.io.IOException e) {
			// An IOException while reading the properties surfaces as CommandExecutionException
			// carrying only its message.
			throw new CommandExecutionException(e.getMessage());
		}
	}

	/** A role as the server lists it: id, name, description, its members and its navigation views. */
	private static DefaultSecurityGroupModel group(Element e) {
		DefaultSecurityGroupModel g = new DefaultSecurityGroupModel();
		// getAttribute gives "" for an absent attribute, so a role without userDefined parses as
		// false.
		g.setId(e.getAttribute("id"));
		g.setName(e.getAttribute("name"));
		g.setDescription(e.getAttribute("description"));
		g.setUserDefined(Boolean.parseBoolean(e.getAttribute("userDefined")));
		java.util.List<MetasysUser> members = new java.util.ArrayList<MetasysUser>();
		java.util.List<ObjectView> views = new java.util.ArrayList<ObjectView>();
		// Only child elements named users and views are read, and each of their child elements
		// becomes one member or one view. Any other children are skipped.
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "users".equals(n.getNodeName())) {
				for (Node u = n.getFirstChild(); u != null; u = u.getNextSibling()) {
					if (u instanceof Element) {
						members.add((MetasysUser) BusinessObjectFactory.createBusinessObject(MetasysUser.class, u));
					}
				}
			} else if (n instanceof Element && "views".equals(n.getNodeName())) {
				for (Node v = n.getFirstChild(); v != null; v = v.getNextSibling()) {
					if (v instanceof Element) {
						views.add((ObjectView) BusinessObjectFactory.createBusinessObject(ObjectView.class, v));
					}
				}
			}
		}
		// Both lists are set even when empty, so a role with no users or views gets empty lists
		// rather than null.
		g.setUsers(members);
		g.setViews(views);
		return g;
	}

	/**
	 * @return the roles of the site (without their members)
	 */
	public static Vector<SecurityGroupModel> getAllGroups() throws CommandExecutionException {
		Vector<SecurityGroupModel> groups = new Vector<SecurityGroupModel>();
		// Each child element of the list becomes a role through group. An answer without a list
		// gives an empty Vector.
		Element list = firstElement(call("GetAllGroups", null));
		for (Node n = list == null ? null : list.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				groups.add(group((Element) n));
			}
		}
		return groups;
	}

	/**
	 * @return the role with its members
	 */
	public static DefaultSecurityGroupModel getGroupDetail(String id) throws CommandExecutionException {
		Element e = firstElement(call("GetGroupDetail", null, "groupId", id));
		// A missing answer element is raised as an exception rather than passed to group, which
		// would fail on null.
		if (e == null) {
			throw new CommandExecutionException("No role " + id);
		}
		return group(e);
	}

	/**
	 * Saves a role (a new one has id "-1", and takes the id the server gives it) with its local
	 * members.
	 *
	 * @return the role's id at the server
	 */
	public static String saveGroupDetail(SecurityGroupModel group, MVEData mveData) throws RemoteException {
		String id = save("SaveGroupDetail", groupElement(group), mveData);
		// The answer text is the id, and only a role still marked "-1" takes it. For example, a
		// new role with id "-1" and answer "12" ends with id "12". An empty answer leaves the id
		// unchanged.
		if ("-1".equals(group.getId()) && !id.isEmpty()) {
			group.setId(id);
		}
		return id;
	}

	/** Saves the directory members of a role. */
	public static String saveADGroupDetail(SecurityGroupModel group, MVEData mveData) throws RemoteException {
		// Unlike saveGroupDetail, the answer is returned as is and the role's id is not updated.
		return save("SaveADGroupDetail", groupElement(group), mveData);
	}

	public static void deleteGroup(String id) throws MVEValidationCanceledException, RemoteException {
		change("DeleteGroup", "groupId", id);
	}

	/**
	 * A change of the security settings: asks for the signature the site wants first, then makes
	 * the call.
	 *
	 * @throws MVEValidationCanceledException the user cancelled giving the signature
	 * @throws RemoteException the server refused the change
	 */
	private static void change(String method, Object... namesAndValues) throws MVEValidationCanceledException, RemoteException {
		// validate runs first, so a cancelled signature throws before anything is sent.
		MVEData mve = validate();
		try {
			call(method, mve, namesAndValues);
		} catch (CommandExecutionException e) {
			// A failed call is rethrown as RemoteExecutionException carrying the failure's
			// message.
			throw new RemoteExecutionException(e.getMessage(), e);
		}
	}

	/** The role as it is sent: its properties as attributes, its members as user elements, its navigation views. */
	private static Element groupElement(SecurityGroupModel group) {
		// The element is built in a fresh document and appended as its root before being returned.
		org.w3c.dom.Document d = com.rennovio.framework.util.XmlUtil.createNewDocument();
		Element e = d.createElement("group");
		// A null id goes as "-1", which marks the role as new. Null name and description go as "",
		// and copyOfId is only added when set.
		e.setAttribute("id", group.getId() == null ? "-1" : group.getId());
		e.setAttribute("name", group.getName() == null ? "" : group.getName());
		e.setAttribute("description", group.getDescription() == null ? "" : group.getDescription());
		if (group.getCopyOfId() != null) {
			e.setAttribute("copyOfId", group.getCopyOfId());
		}
		Element users = d.createElement("users");
		if (group.getUsers() != null) {
			// Members may be MetasysUser or SecurityUserModel, each sent with id and name. Any
			// other object is sent with only a name from String.valueOf.
			for (Object u : group.getUsers()) {
				Element x = d.createElement("user");
				if (u instanceof MetasysUser) {
					x.setAttribute("id", ((MetasysUser) u).getId());
					x.setAttribute("name", ((MetasysUser) u).getName());
				} else if (u instanceof SecurityUserModel) {
					x.setAttribute("id", ((SecurityUserModel) u).getId());
					x.setAttribute("name", ((SecurityUserModel) u).getName());
				} else {
					x.setAttribute("name", String.valueOf(u));
				}
				users.appendChild(x);
			}
		}
		e.appendChild(users);
		Element views = d.createElement("views");
		if (group.getViews() != null) {
			for (ObjectView v : group.getViews()) {
				// The factory serialises each view as a child of the views element.
				BusinessObjectFactory.serializeBusinessObject(v, views);
			}
		}
		e.appendChild(views);
		d.appendChild(e);
		return e;
	}

	private static String save(String method, Object model, MVEData mveData, Object... more) throws RemoteException {
		try {
			// Puts the model first as "details", followed by any extra pairs. For example, more =
			// ("id", "5") gives ("details", model, "id", "5"). The answer's text is returned, or
			// "" when there is no answer.
			Object[] args = new Object[more.length + 2];
			args[0] = "details";
			args[1] = model;
			System.arraycopy(more, 0, args, 2, more.length);
			return text(call(method, mveData, args));
		} catch (CommandExecutionException e) {
			// The message comes from MVERemoteCommand.getErrorMessage() rather than from the
			// caught exception.
			throw new RemoteExecutionException(MVERemoteCommand.getErrorMessage(), e);
		}
	}

	/**
	 * @return the server's error message, or "" when saved
	 */
	public static String saveUserDetail(SecurityUserModel user, MVEData mveData) throws RemoteException {
		return saveUser("SaveUserDetail", user, mveData);
	}

	public static String saveADUserDetail(SecurityUserModel user, MVEData mveData) throws RemoteException {
		return saveUser("SaveADUserDetail", user, mveData);
	}

	public static String saveRadiusUserDetail(SecurityUserModel user, MVEData mveData) throws RemoteException {
		return saveUser("SaveRadiusUserDetail", user, mveData);
	}

	/** Saves a user; a new user gets the id the server answers. */
	private static String saveUser(String method, SecurityUserModel user, MVEData mveData) throws RemoteException {
		try {
			Element r = call(method, mveData, "details", user);
			Element id = firstElement(r);
			// An answer whose first element is userId means success: the user takes that id and ""
			// is returned. Any other answer's whole text is returned as the error message.
			if (id != null && "userId".equals(id.getNodeName())) {
				user.setId(text(id));
				return "";
			}
			return text(r);
		} catch (CommandExecutionException e) {
			throw new RemoteExecutionException(MVERemoteCommand.getErrorMessage(), e);
		}
	}

	/**
	 * @return true when saved
	 */
	public static boolean saveNavViewDetail(MetasysNavView view, MVEData mveData, boolean activeDirectory) throws RemoteException {
		// The save answers "" on success, so an empty answer gives true.
		return save(activeDirectory ? "SaveADNavViewDetail" : "SaveNavViewDetail", view, mveData).isEmpty();
	}

	public static void saveSecurityRecord(SecurityRecordModel record, String id, String type, boolean summarized, boolean activeDirectory)
			throws MVEValidationCanceledException, RemoteException {
		// The signature is collected here before saving, so a cancel throws before any call is
		// sent.
		saveSecurityRecord(record, id, type, summarized, validate(), activeDirectory);
	}

	public static void saveSecurityRecord(SecurityRecordModel record, String id, String type, boolean summarized, MVEData mveData,
			boolean activeDirectory) throws MVEValidationCanceledException, RemoteException {
		// Text in the answer is taken as the server's error and raised as RemoteException. An
		// empty answer means saved.
		String error = save(activeDirectory ? "SaveADSecurityRecord" : "SaveSecurityRecord", record, mveData, "id", id, "type", type,
				"summarized", String.valueOf(summarized));
		if (!error.isEmpty()) {
			throw new RemoteException(error);
		}
	}

	public static void deleteUser(String id) throws MVEValidationCanceledException, RemoteException {
		change("DeleteUser", "userId", id);
	}

	public static void deleteADUser(String id) throws MVEValidationCanceledException, RemoteException {
		change("DeleteADUser", "userId", id);
	}

	public static void changeAdminPassword(String oldPassword, String newPassword) throws CommandExecutionException {
		// Both passwords go as call parameters without MVE data. The answer is ignored, so only an
		// exception signals failure.
		call("ChangeAdminPassword", null, "oldPassword", oldPassword, "newPassword", newPassword);
	}

	/**
	 * @return the user's account properties as the directory has them now
	 */
	public static UserProperties syncADUser(String id) throws CommandExecutionException {
		// The first child element of the answer is handed to the factory, and whatever it makes is
		// returned unchecked.
		return (UserProperties) BusinessObjectFactory.createBusinessObject(UserProperties.class, firstElement(call("SyncADUser", null, "userId", id)));
	}

	public static void updateAccountDisabled(String id, boolean disabled) throws MVEValidationCanceledException, RemoteException {
		change("UpdateAccountDisabled", "userId", id, "disabled", String.valueOf(disabled));
	}

	/**
	 * @return the signature and annotation the site wants for a security change, or null
	 * @throws MVEValidationCanceledException the user cancelled giving them
	 */
	public static MVEData validate() throws MVEValidationCanceledException {
		// Validation here is on the site object rather than a given reference. A null result is
		// returned as is, and only a cancelled one becomes an exception.
		MVEData mve = MVEUtil.performValidationOnSiteObject();
		if (mve != null && mve.wasCanceled()) {
			throw new MVEValidationCanceledException();
		}
		return mve;
	}
}

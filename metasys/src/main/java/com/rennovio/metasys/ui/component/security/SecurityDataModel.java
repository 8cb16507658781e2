/*
 * Holds the state behind the security administration screens: the lists of roles, users, views and
 * hidden users, which role, user or view is selected, and the permission record of that selection.
 * One shared instance, reached through instance(), serves the panels; they register as change
 * listeners and learn of each change through one of the ChangeEvent constants. Selecting another
 * role, user or view first offers to save modified permissions, then loads the new selection's
 * record from SecurityAdminServiceWS. New users and roles carry the id "-1" (a new RADIUS user
 * "-2") until a save returns a real id, which is then copied back into the cached lists. When
 * Active Directory authentication is on, role and view saves split their members into local and
 * Active Directory users and save each part separately.
 */
package com.rennovio.metasys.ui.component.security;

import com.rennovio.domain.objectview.ObjectView;
import com.rennovio.domain.security.DomainUtil;
import com.rennovio.domain.security.MetasysEntity;
import com.rennovio.domain.security.MetasysGroup;
import com.rennovio.domain.security.MetasysNavView;
import com.rennovio.domain.security.MetasysUser;
import com.rennovio.domain.security.RoleList;
import com.rennovio.domain.security.UserList;
import com.rennovio.domain.security.UserProperties;
import com.rennovio.domain.security.UserSecurityRecord;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.mve.MVEData;
import com.rennovio.framework.mve.MVEUtil;
import com.rennovio.framework.mve.MVEValidationCanceledException;
import com.rennovio.framework.ui.util.DefaultListenerList;
import com.rennovio.framework.ui.util.ListenerList;
import com.rennovio.framework.util.DataTypeUtilities;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.SecurityAdminServiceWS;
import com.rennovio.metasys.ui.component.preferences.SystemPreferenceManager;

import java.awt.Component;
import java.awt.Cursor;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * Package-private singleton; the private constructor leaves instance() as the only way to reach
 * the shared model.
 */
class SecurityDataModel
{
	/**
	 * Not final, so these limits can be changed from inside the package. validateAccountPolicy
	 * passes them as the value shown in its warnings; for example, a password-expiry of 0 days
	 * with "never expires" off yields the expiry message formatted with 90.
	 */
	static int MAX_PASSWORD_EXPIRES_DAYS   = 90;
	static int MAX_REMEMBER_PASSWORDS_NUMBER = 12;
	static int MAX_TERMINATE_SESSION_MINUTES = 300; // 5 HOURS
	static int MAX_BAD_LOGON_ATTEMPTS      = 10;
	static int MIN_COMPLEXPWD_LENGTH      = 6;
    static int MAX__DORMANT_DAYS          = 1825;	// 5 YEARS



	
	/**
	 * Built by getNewGroupInstance while the class loads, then given the id "-999" and the name
	 * "USER" by the static block below. setRoles later replaces that id with the id of the loaded
	 * role named exactly "USER", if one exists.
	 */
	static final SecurityGroupModel DEFAULT_USER_GROUP = getNewGroupInstance();
    static final int    DEFAULT_DORMANT_DAYS             = 365;    // 1 YEAR
    
    /**
     * DEFAULT_MIN_PASSWORD_LENGTH is the floor checked by both password-length validators. The
     * role and user name minimums are compared against the trimmed name in validateUniqueName.
     */
    static final int    DEFAULT_MIN_PASSWORD_LENGTH		= 8;
    static final int	DEFAULT_MIN_ROLENAME_LENGTH 	= 1;
    static final int	DEFAULT_MIN_USERNAME_LENGTH  	= 1;

    /**
     * validateUniqueName appends "invalidnameformat" or "nonuniquename" to these prefixes to build
     * resource keys, and compares against the user prefix to decide whether hidden users must also
     * be checked.
     */
    static final String RESOURCE_BUNDLE_ROOT_ROLE = "security.ui.role.";
    static final String RESOURCE_BUNDLE_ROOT_USER = "security.ui.user.";

	/**
	 * One shared instance, returned by getEmptySecurityRecord and installed as the current record
	 * whenever fetching a record fails, so every such failure shows the same object.
	 */
	private static SecurityRecordModel EMPTY_RECORD = new DefaultSecurityRecordModel(UserSecurityRecord.getEmptyRecord());

	private static final Logger logger =   Logger.getLogger(SecurityDataModel.class);

    /**
     * These lists stay null until setRoles, setUsers, setViews and setHiddenUsers run. The create,
     * copy, add and save methods use them directly, so the setters must be called first. Each
     * setter keeps the caller's Vector itself rather than a copy of it.
     */
    private Vector<SecurityGroupModel> roles;
    private Vector<SecurityUserModel>  users;
    private Vector<MetasysNavView> views;
    private Vector hiddenUsers;

    private ListenerList<ChangeListener> listenerList  = (ListenerList) new DefaultListenerList(); 

	/**
	 * selectedObject is whichever of currentUser or currentGroup was selected last; the other
	 * field can still hold an earlier selection. currentSecurityRecord belongs to selectedObject,
	 * and summarizedSecurityRecord caches a per-user summary that is cleared whenever the current
	 * record changes or the user's roles change.
	 */
	private SecurityUserModel currentUser;
	private SecurityGroupModel currentGroup;
	private SecurityEntityModel selectedObject;
	private MetasysNavView	   currentView;
    /**
     * A single record object that is reused for every view; setCurrentView points it at the newly
     * selected view instead of creating a new record.
     */
    private ViewSecurityRecord currentViewSecurityRecord = new ViewSecurityRecord();
    private SecurityRecordModel currentSecurityRecord;
	private SecurityRecordModel summarizedSecurityRecord;
    private static SecurityDataModel globalInstance = new SecurityDataModel();
    private Component uiToken;

    /**
     * Listeners tell the events apart by the shared instance (or its source string). Each constant
     * is fired as is and never recreated, so comparing by reference works.
     */
    public static final ChangeEvent USER_GROUP_ADDED           = new ChangeEvent("USER_GROUP_ADDED");
    public static final ChangeEvent USER_GROUP_REMOVED         = new ChangeEvent("USER_GROUP_REMOVED");
	public static final ChangeEvent USER_SELECTED              = new ChangeEvent("USER_SELECTED");
	public static final ChangeEvent ROLE_SELECTED              = new ChangeEvent("ROLE_SELECTED");
	public static final ChangeEvent ACTIVE_DIRECTORY_USER_SELECTED  = new ChangeEvent("ACTIVE_DIRECTORY_USER_SELECTED");
	public static final ChangeEvent REVERT_CURRENT_OBJECT_SELECTION = new ChangeEvent("REVERT_CURRENT_OBJECT_SELECTION");
	public static final ChangeEvent CURRENT_OBJECT_SET_NULL         = new ChangeEvent("CURRENT_OBJECT_SET_NULL");
    public static final ChangeEvent CANCEL_NEW_ACTIVE_DIRECTORY_USER= new ChangeEvent("CANCEL_NEW_ACTIVE_DIRECTORY_USER");
    public static final ChangeEvent CANCEL_NEW_GROUP           = new ChangeEvent("CANCEL_NEW_GROUP");
    public static final ChangeEvent CANCEL_NEW_USER            = new ChangeEvent("CANCEL_NEW_USER");
    public static final ChangeEvent SAVED_ACTIVE_DIRECTORY_USER= new ChangeEvent("SAVED_ACTIVE_DIRECTORY_USER");
    public static final ChangeEvent SAVED_GROUP                = new ChangeEvent("SAVED_GROUP");
    public static final ChangeEvent SAVED_USER                 = new ChangeEvent("SAVED_USER");
    public static final ChangeEvent MODIFIED_ROLES_FOR_USER    = new ChangeEvent("MODIFIED_ROLES_FOR_USER");
    public static final ChangeEvent MODIFIED_ACCOUNT_ENABLEMENT= new ChangeEvent("MODIFIED_ACCOUNT_ENABLEMENT");
	public static final ChangeEvent VIEW_ADDED                 = new ChangeEvent("VIEW_ADDED");
	public static final ChangeEvent VIEW_SELECTED              = new ChangeEvent("VIEW_SELECTED");
	public static final ChangeEvent REFRESH                    = new ChangeEvent("REFRESH");
	public static final ChangeEvent MODIFIED_ROLE             = new ChangeEvent("MODIFIED_ROLE");
	public static final ChangeEvent AD_AUTH_CHANGED            = new ChangeEvent("AD_AUTH_CHANGED");
	public static final ChangeEvent RADIUS_AUTH_CHANGED        = new ChangeEvent("RADIUS_AUTH_CHANGED");

	/**
	 * This block runs after DEFAULT_USER_GROUP has been built in the field initializer above, so
	 * it only has to set the starting id and name.
	 */
	static
	{
		DEFAULT_USER_GROUP.setId("-999");
		DEFAULT_USER_GROUP.setName("USER");
	}

    private SecurityDataModel()
    {
    }

    static SecurityDataModel instance() 
    {
        return globalInstance;
    }

	void setUIToken(Component uiToken) { this.uiToken = uiToken; }

	/**
	 * cancelNewMetasysEntity fires the cancel event before it clears the selection, so listeners
	 * still see the cancelled entity as selected. The field is cleared last, after
	 * CURRENT_OBJECT_SET_NULL has gone out.
	 */
	void cancelNewGroup()              { cancelNewMetasysEntity(roles, CANCEL_NEW_GROUP); currentGroup = null; }

	void cancelNewUser()               { cancelNewMetasysEntity(users, CANCEL_NEW_USER); currentUser = null; }

	/**
	 * Removes the first unsaved entry, announces the cancellation, then clears the selection and
	 * its CURRENT_OBJECT_SET_NULL event. If the list holds no unsaved entry, only the two events
	 * fire.
	 */
	void cancelNewMetasysEntity(Vector entities, ChangeEvent changeEvent)
	{ 
		removeNewEntity(entities);
		fireStateChangeEvent(changeEvent); 
		setCurrentObject(null);
	}

	/**
	 * Only the first entity whose id is "-1" or "-2" is removed. The break stops the index loop at
	 * once, so the shift caused by the removal never matters.
	 */
	private void removeNewEntity(Vector entities)
	{
		for (int index = 0; index < entities.size(); index++) 
		{
            SecurityEntityModel entity = (SecurityEntityModel)entities.elementAt(index);
			if ("-1".equals(entity.getId()) || "-2".equals(entity.getId()) )
			{
				entities.remove(entity);
				break;
			}
		}
	}

	static SecurityRecordModel getEmptySecurityRecord()
    {
        return EMPTY_RECORD; 
    }
 
	static SecurityGroupModel getNewGroupInstance()
	{
		return new DefaultSecurityGroupModel(new MetasysGroup());
	}
    /**
     * accessType is 1 when the service runs in UI Lite mode and 0 otherwise. The id "-1" marks the
     * user as unsaved, so getSecurityRecord gives it a fresh empty record instead of calling the
     * service.
     */
    static SecurityUserModel getNewUserInstance()
    {
    	int accessType = MetasysProperties.serviceModeIsUILite() ? 1 : 0;
        return new DefaultSecurityUserModel(new MetasysUser("-1", true, "", accessType ));
    }
    /**
     * RADIUS users start with the id "-2" and Active Directory users with "-1"; both ids count as
     * unsaved in removeNewEntity, getSecurityRecord and processUserCloneForSave.
     */
    static SecurityUserModel getNewRadiusUserInstance()
    {   	
        return getUserInstance("-2", SecurityConstants.DomainType.RADIUS_DOMAIN);
    }
    /*
    * Initial user type is Active Directory user.
    */
    static SecurityUserModel getNewActiveDirectoryUserInstance()
    {
    	return getUserInstance("-1",  SecurityConstants.DomainType.ACTIVE_DIRECTORY_DOMAIN);
    }
    
    private static SecurityUserModel getUserInstance(String userId, SecurityConstants.DomainType domainType)
    {
        int accessType = MetasysProperties.serviceModeIsUILite() ? 1 : 0;
        DefaultSecurityUserModel newUser =  new DefaultSecurityUserModel(new MetasysUser(userId, true, "", accessType ));
        newUser.setDomainType(domainType);
        return newUser;
    }

	/**
	 * The copy starts with no members and is appended to roles. In setCurrentGroup its copy-of id
	 * is not null, so selecting it does not reload a security record from the service.
	 */
	SecurityGroupModel copyCurrentGroup()
	{
		SecurityGroupModel copiedGroup = null;
		try { copiedGroup = (SecurityGroupModel) getCurrentGroup().copy(); copiedGroup.setUsers(null);} catch(CloneNotSupportedException cnse) {}
		roles.add(copiedGroup);
		return copiedGroup;
	}

	SecurityUserModel copyCurrentUser()
	{
		SecurityUserModel copiedUser = null;
		try { copiedUser = (SecurityUserModel) getCurrentUser().copy(); } catch(CloneNotSupportedException cnse) {}
		users.add(copiedUser);
		return copiedUser;
	}

    /**
     * The group is added to roles before it is named, so makeDefaultName counts the whole list,
     * including the new entry, when it picks a free number.
     */
    SecurityGroupModel createNewGroup()
    {
        SecurityGroupModel group = getNewGroupInstance();
        roles.add(group);
        group.setName(makeDefaultName(getRoles(), LangStringResources.getString("security.role.defaultname")));
        group.setUserDefined(true);

        return group;
    }

    SecurityUserModel createNewUser()
    {
        SecurityUserModel user = getNewUserInstance();      
        users.add(user);
        user.setName(makeDefaultName(getUsers(), LangStringResources.getString("security.user.defaultname")));
        user.setUserDefined(true);

        return user;
    }
    
    SecurityUserModel createNewRadiusUser()
    {
    	
        SecurityUserModel user = getNewRadiusUserInstance();    
        users.add(user);
        user.setName(makeDefaultName(getUsers(),LangStringResources.getString("security.user.defaultname")));
        user.setUserDefined(true);

        return user;
    }

    void addNewActiveDirectoryUser(SecurityUserModel user)
    {
        users.add(user);
    }

    /**
     * Collects the number after the base name from every existing name. An exact match counts as
     * 0, and suffixes that do not parse are ignored. With the base "Role" and the names "Role",
     * "Role 2" and "Role x", the set is {0, 2} and the result is "Role 3". When nothing matches,
     * the base name is returned as it is; when only "Role" exists, the result is "Role 1".
     */
    private static String makeDefaultName(Collection collection, String name)
    {
		String enumeratedName = name;
        TreeSet set = new TreeSet();
        Iterator entities = collection.iterator();
        while (entities.hasNext())
        {
            SecurityEntityModel entity = (SecurityEntityModel) entities.next();
			if (name.equals(entity.getName()))
				set.add(new Long(0));
			else if (entity.getName() != null && entity.getName().startsWith(name))
			{
				try
				{
					String longName = entity.getName().substring(name.length()).trim();
					set.add(new Long(longName));
				}
				catch(NumberFormatException nfe) {}
			}
        }
		if (set.size() > 0)
        enumeratedName += " " + (((Long)set.last()).longValue() + 1);
        return enumeratedName;
    }

    void addNewRadiusUser(SecurityUserModel user)
    {
        users.add(user);
    }

    /**
     * Returns the live Vector, so a caller that changes the collection changes the model without
     * any event being fired.
     */
    Collection<SecurityGroupModel> getRoles() { return roles; }

    Collection<SecurityUserModel> getUsers() { return users; }

    Collection getViews() { return views; }
    
    /**
     * Builds a new list each time, so callers can change it without touching views. The elements
     * are treated as ObjectView here and in saveView.
     */
    public Collection<ObjectView> getMetasysNavViews() {
    	return new ArrayList(this.views);
    }
    
    Vector getHiddenUsers() { return hiddenUsers; }
    
    /**
     * Only users that are not Active Directory users are checked. The first name containing '@' or
     * a backslash makes the result true.
     */
    boolean hasInvalidUserNames() {
    	Iterator<SecurityUserModel>	userIterator = users.iterator();
    	while (userIterator.hasNext()) {
    		SecurityUserModel userModel = userIterator.next();
    		if (!userModel.isActiveDirectoryUser()) {
    			if (userModel.getName().indexOf('@') >= 0) {
    				return true;
    			}
    			if (userModel.getName().indexOf('\\') >= 0) {
    				return true;
    			}
    		}
    	}
    	return false;
    }

    void setHiddenUsers(Vector hiddenUsers) { this.hiddenUsers = hiddenUsers; }

    /**
     * Replaces the whole list, while setActiveDirectoryUsers and setRadiusUsers append to it
     * through setMenuList, so setUsers must run before either of them. Duplicates are not checked
     * when appending.
     */
    void setUsers(Vector<SecurityUserModel> users)
    {
        this.users = users;
        fireStateChangeEvent(USER_GROUP_ADDED);
    }
   
    public void setActiveDirectoryUsers(Vector<SecurityUserModel> newADUsers)
    {
    	setMenuList(newADUsers);
    }
    
    public void setRadiusUsers(Vector<SecurityUserModel> newRadiusUsers)
    {
    	setMenuList(newRadiusUsers);
    }
    
    private void setMenuList(Vector<SecurityUserModel> newUsers)
    {
    	users.addAll(newUsers);
        fireStateChangeEvent(USER_GROUP_ADDED);
    }

    /**
     * Scans for the first role whose name is exactly "USER" (case-sensitive) and copies its id
     * into DEFAULT_USER_GROUP. If no such role exists, the previous id stays; at start-up that is
     * "-999". The event fires even when roles is null.
     */
    void setRoles(Vector<SecurityGroupModel> roles)
    {
        this.roles = roles;
        if (roles != null)
			for (int index = 0; index < roles.size(); index++) 
			{
	            SecurityGroupModel group = roles.elementAt(index);
				if ("USER".equals(group.getName()))
				{
					DEFAULT_USER_GROUP.setId(group.getId());
					break;
				}
			}

    	fireStateChangeEvent(USER_GROUP_ADDED);
    }

	/**
	 * fireEvent lets a caller load views without VIEW_ADDED reaching the listeners.
	 */
	void setViews(Vector<MetasysNavView> views, boolean fireEvent)
	{
		this.views = views;        
		if (fireEvent)
			fireStateChangeEvent(VIEW_ADDED);
	}

    void addChangeListener(ChangeListener l)    { listenerList.add(l); }

    void removeChangeListener(ChangeListener l) { listenerList.remove(l); }
	
	/**
	 * Listeners are called one after another on the caller's thread, in the order the listener
	 * list returns them.
	 */
	void fireStateChangeEvent(javax.swing.event.ChangeEvent changeEvent)
	{
		Iterator listeners = listenerList.getListeners().iterator();
		
		while (listeners.hasNext())
			((ChangeListener) listeners.next()).stateChanged(changeEvent);
	}

	static boolean entitiesEqual(Collection entities1, Collection entities2)
	{
		return DomainUtil.entitiesEqual(entities1, entities2);
	}		

	@Override
	public void finalize()
	{
		listenerList.clear();
	}

    SecurityUserModel getCurrentUser() { return currentUser; }

    /**
     * Read-only means an Active Directory user whose directory account is flagged as deleted, or
     * one of the two built-in agent accounts matched by exact name. With no current user the
     * result is false.
     */
    static boolean isCurrentUserReadOnly() 
    {
    	SecurityUserModel user = SecurityDataModel.instance().getCurrentUser();
    	boolean isADUserReadOnly = false;
    	if(user != null && user.isActiveDirectoryUser() &&( user.getUserProperties().getADAcctDeleted())) {
    		isADUserReadOnly = true;
    	} 
    	return isADUserReadOnly || (user != null && ("MetasysSysAgent".equals(user.getName()) || "BasicSysAgent".equals(user.getName()))); 
    }
    
    /**
     * Unlike isCurrentUserReadOnly, this method has no null check, so a current user must be
     * selected before it is called. Only the deleted-directory-account case counts.
     */
    static boolean isCurrentADUserReadOnly()
    {
    	boolean isADUserReadOnly = false;
    	SecurityUserModel user = SecurityDataModel.instance().getCurrentUser();
    	if( user.isActiveDirectoryUser() && (user.getUserProperties().getADAcctDeleted() )) {	
    		isADUserReadOnly = true;
    	}
    	return isADUserReadOnly;
    }
    
    static boolean isCurrentUserMetasysSysAgent()
    {
    	SecurityUserModel user = SecurityDataModel.instance().getCurrentUser();
    	return user != null && "MetasysSysAgent".equals(user.getName()); 
    }

    static boolean isCurrentUserBasicSysAgent()
    {
    	SecurityUserModel user = SecurityDataModel.instance().getCurrentUser();
    	return user != null && "BasicSysAgent".equals(user.getName()); 
    }
    
    /**
     * These checks look at selectedObject rather than currentGroup or currentUser, so they answer
     * for whatever was selected last.
     */
    public boolean isAdminRole()
    {
    	return isRole() ? "ADMINISTRATOR".equals(selectedObject.getName()) : false;
    }
    
 public boolean isBasicSysUser() {
        return selectedObject instanceof SecurityUserModel ? 
        		"BasicSysAgent".equals(selectedObject.getName()) :
        			false;
    }
    
    public boolean isMetasysSysUser() {
        return selectedObject instanceof SecurityUserModel ? 
        		"MetasysSysAgent".equals(selectedObject.getName()) :
        			false;
    }

    public boolean isRole()
    {
    	return selectedObject instanceof SecurityGroupModel;
    }

    /**
     * Also true while a role is selected, because both name checks require a user to be the
     * selection.
     */
    public boolean isUserDeletable()
    {
        return !isBasicSysUser() && !isMetasysSysUser();
    }

    SecurityGroupModel getCurrentGroup() { return currentGroup; }
	
	MetasysNavView getCurrentView() { return currentView; }
	
	SecurityEntityModel getCurrentObject() { return selectedObject; }

	/**
	 * Only clearing the selection is announced here; a non-null selection is announced by the
	 * caller with ROLE_SELECTED or USER_SELECTED.
	 */
	private void setCurrentObject(SecurityEntityModel currentObject)
	{
		selectedObject = currentObject;
		if (selectedObject == null)
			fireStateChangeEvent(CURRENT_OBJECT_SET_NULL);
	}

	/**
	 * The first test is true only for a real change: clearing while a role is selected, or
	 * choosing a role when nothing, a user, or a role with another id is selected. With pending
	 * permission changes, Yes saves them (a failed save keeps the old selection and returns
	 * false), No moves on and discards them, and Cancel or closing the dialog reverts. A copy,
	 * whose copy-of id is not null, keeps the record that is already current.
	 */
	boolean setCurrentGroup(SecurityGroupModel group)
	{
		if ((group == null && selectedObject instanceof SecurityGroupModel) ||
			(group != null && (selectedObject == null || selectedObject instanceof SecurityUserModel || !selectedObject.getId().equals(group.getId()))))
		{
			if (currentSecurityRecord != null && currentSecurityRecord.areCategoryPermissionsModified())
			{
				int option = JOptionPane.showConfirmDialog(uiToken, LangStringResources.getString("security.ui.modifiedpermissionswarning"));
				if (option == JOptionPane.YES_OPTION)
				{
					if (!saveSecurityRecord())
					{
						return false;
					}
				}
				else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
				{
					fireStateChangeEvent(REVERT_CURRENT_OBJECT_SELECTION);
					return false;
				}
			}
			if (group != null && group.getCopyOfId() == null)
				getSecurityRecord(group);
		}			

		// Clearing while a user is selected passes this test but skips the inner block, so
		// currentGroup becomes null and no event is fired.
		if (currentGroup != null || group != null)
		{
			// Vector.indexOf matches by equals; the list slot is overwritten with the given
			// instance, so the list and the selection hold the same object.
			int index = roles.indexOf(group);
			if (index != -1)
			{
				roles.setElementAt(group, index);
			}

			currentGroup = group;
			// On clearing, the record is dropped first, then CURRENT_OBJECT_SET_NULL fires,
			// followed by ROLE_SELECTED. The method returns true even when nothing had to change.
			if (currentGroup != null || selectedObject instanceof SecurityGroupModel)
			{
				if (currentGroup == null)
					setCurrentSecurityRecord(null);
				setCurrentObject(currentGroup);
				fireStateChangeEvent(ROLE_SELECTED);
			}
		}
		return true;
	}
	
	
	/**
	 * Users with a null or empty id are skipped. The wait cursor shows while syncADUser runs, and
	 * the finally block restores it on every path, including the early return when the service
	 * answers null. The name and three account flags are copied back; any exception is logged and
	 * swallowed.
	 */
	private void syncUser(SecurityUserModel user) 
	{
		if (user == null) {
			return;
		}
		
		String userId = user.getId();
		
		if (userId == null || userId.length()<=0) {//it is not the saved user
			return;
		}
		try{
			if (SecurityComponentsDirector.userRolePanel !=null) {
				SecurityComponentsDirector.userRolePanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
			 UserProperties userProperties = SecurityAdminServiceWS.syncADUser(userId);			
			if (userProperties == null) { //something wrong happen, do nothing
				return;
			}
			String name = userProperties.getName();
			boolean adAcctDeleted = userProperties.isAdAcctDeleted();
			boolean adAcctDisabled = userProperties.isAdAcctDisabled();
			boolean accountDisabled = userProperties.getAccountDisabled();
			
			//Update the current user model with the synchronized values.
			user.getUserProperties().setName(name);
			user.getUserProperties().setADAcctDeleted(adAcctDeleted);
			user.getUserProperties().setADAcctDisabled(adAcctDisabled);
			user.getUserProperties().setAccountDisabled(accountDisabled);
		}
		catch (Exception e){
			logger.error("Failed to Synchronized ADuser.",e);
		}
		finally{
			if (SecurityComponentsDirector.userRolePanel != null) {
				SecurityComponentsDirector.userRolePanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	/**
	 * Mirrors setCurrentGroup, but before loading the record of an Active Directory user it syncs
	 * that user with the directory. The message appears only when the deleted flag turns from
	 * false to true during this sync; an account that was already flagged is not announced again.
	 */
	boolean setCurrentUser(SecurityUserModel user)
	{
		if ((user == null && selectedObject instanceof SecurityUserModel) ||
			(user != null && (selectedObject == null || selectedObject instanceof SecurityGroupModel || !selectedObject.getId().equals(user.getId()))))
		{
			if (currentSecurityRecord != null && currentSecurityRecord.areCategoryPermissionsModified())
			{
				int option = JOptionPane.showConfirmDialog(uiToken, LangStringResources.getString("security.ui.modifiedpermissionswarning"));
				if (option == JOptionPane.YES_OPTION)
				{
					if (!saveSecurityRecord())
					{
						return false;
					}
				}
				else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
				{
					fireStateChangeEvent(REVERT_CURRENT_OBJECT_SELECTION);
					return false;
				}
			}
			if (user != null && user.getCopyOfId() == null) {
				if (user.isActiveDirectoryUser()) { 
					
					boolean isAdAcctDeletedOrigValue =   user.getUserProperties().getADAcctDeleted();					
					syncUser(user);					
					boolean isAdAcctDeletedSyncedValue =   user.getUserProperties().getADAcctDeleted();
					
					if(!isAdAcctDeletedOrigValue && isAdAcctDeletedSyncedValue) {	
						JOptionPane.showMessageDialog(uiToken, LangStringResources.getString("security.ui.aduserdeletedduringsync"));
						
					}
				}
				getSecurityRecord(user);
			}
		}

		if (currentUser != null || user != null)
		{
			int index = users.indexOf(user);
			if (index != -1)
			{
				users.setElementAt(user, index);
			}

			currentUser = user;
			if (currentUser != null || selectedObject instanceof SecurityUserModel)
			{
				if (currentUser == null)
					setCurrentSecurityRecord(null);
				setCurrentObject(currentUser);
				fireStateChangeEvent(USER_SELECTED);
			}
		}
		return true;
	}

	/**
	 * The prompt appears only when a view was selected and the new one differs by equals. No
	 * resets the shared record, while any answer other than Yes or No reverts. Here saveView is
	 * reached only with a modified record, so a false result means the save failed.
	 */
	boolean setCurrentView(MetasysNavView metasysNavViewModel)
	{
        if (currentView != null && (metasysNavViewModel == null || !currentView.equals(metasysNavViewModel)))
		{
			if (currentViewSecurityRecord.isModified())
			{
				int option = JOptionPane.showConfirmDialog(uiToken,
							LangStringResources.getString("security.ui.modifiedpermissionswarning"));
				if (option == JOptionPane.YES_OPTION)
				{
					if (!saveView())
					{
						return false;
					}
				}
				else if (option == JOptionPane.NO_OPTION)
				{
					currentViewSecurityRecord.reset();
				}
				else
				{
					fireStateChangeEvent(REVERT_CURRENT_OBJECT_SELECTION);
					return false;
				}
			}
		}

		// VIEW_SELECTED fires even when the selection becomes null, after CURRENT_OBJECT_SET_NULL.
		// selectedObject is left as it was, so a role or user selection stays alongside the view.
		if (currentView != null || metasysNavViewModel != null)
		{
			if (views != null)
			{
				int index = views.indexOf(metasysNavViewModel);
				if (index != -1)
				{
					views.setElementAt(metasysNavViewModel, index);
				}
			}

			currentView = metasysNavViewModel;
			if (currentView == null)
			{
				fireStateChangeEvent(CURRENT_OBJECT_SET_NULL);
			}
			currentViewSecurityRecord.setView(currentView);
			fireStateChangeEvent(VIEW_SELECTED);
		}
		return true;
	}

	/**
	 * Saved entities are fetched by type: "ADuser" for Active Directory users, "user" for other
	 * users and "group" for roles. A failed fetch shows a role- or user-specific error and
	 * installs EMPTY_RECORD. Unsaved ids get a new empty record, flagged true for users. A null
	 * entity leaves the current record unchanged.
	 */
	private void getSecurityRecord(SecurityEntityModel entity)
	{
		if (null != entity)
		{
        	if (!"-1".equals(entity.getId()) && !"-2".equals(entity.getId()))
        	{
				try
				{
					SecurityRecordModel securityRecord = null;

					if (entity instanceof SecurityUserModel)
					{
						if (((SecurityUserModel)entity).isActiveDirectoryUser())
							securityRecord = SecurityAdminServiceWS.getADSecurityRecord(entity.getId(), "ADuser", "1", false);
						else
							securityRecord = SecurityAdminServiceWS.getSecurityRecord(entity.getId(), "user", "1", false);
					}
					else
						securityRecord = SecurityAdminServiceWS.getSecurityRecord(entity.getId(), "group", "1", false);

					setCurrentSecurityRecord(securityRecord);
				}
				catch(CommandExecutionException commandException)
				{
					String messageKey = "security.ui.user.failedtogetsecurityrecord";
					if (entity instanceof SecurityGroupModel)
						messageKey = "security.ui.role.failedtogetsecurityrecord";
					showErrorMessage(LangStringResources.getString(messageKey));
					setCurrentSecurityRecord(EMPTY_RECORD);
				}
        	}
			else
				setCurrentSecurityRecord(new DefaultSecurityRecordModel(new UserSecurityRecord(entity instanceof SecurityUserModel)));
		}
	}

	/**
	 * The summary depends on the user's roles, so dropping it here makes the next
	 * getSummarizedSecurityRecord call fetch it again.
	 */
	void modifiedRolesForUser()
	{
		summarizedSecurityRecord = null;
		fireStateChangeEvent(MODIFIED_ROLES_FOR_USER);
	}

    SecurityRecordModel getCurrentSecurityRecord() { return currentSecurityRecord; }

	private void setCurrentSecurityRecord(SecurityRecordModel securityRecord)
	{
		currentSecurityRecord = securityRecord;
		summarizedSecurityRecord = null;
	}

	ViewSecurityRecord getCurrentViewSecurityRecord() { return currentViewSecurityRecord; }

    /**
     * Fetched lazily and only while a user is selected, then cached until the record or the roles
     * change. The clone lets callers edit the result without altering the cache.
     */
    SecurityRecordModel getSummarizedSecurityRecord() throws CommandExecutionException
	{
		if (selectedObject instanceof SecurityUserModel)
		{
			if (null == summarizedSecurityRecord)
			{
				if (((SecurityUserModel)selectedObject).isActiveDirectoryUser())
					setSummarizedSecurityRecord(SecurityAdminServiceWS.getADSecurityRecord(getCurrentUser().getId(), "ADuser", "2", false));
				else
					setSummarizedSecurityRecord(SecurityAdminServiceWS.getSecurityRecord(getCurrentUser().getId(), "user", "2", false));
			}
		}
		SecurityRecordModel securityRecord = null;
		try { securityRecord = (SecurityRecordModel) summarizedSecurityRecord.clone(); } catch(CloneNotSupportedException cnse) {}
        return securityRecord;
	}
	
	private void setSummarizedSecurityRecord(SecurityRecordModel summarizedSecurityRecord)
	{
		this.summarizedSecurityRecord = summarizedSecurityRecord;
	}

	/**
	 * A modified permission record takes precedence; a current view is saved only when the record
	 * has no pending changes. After a successful save the flag is reset, so a later selection
	 * change does not prompt again. A cancelled validation changes nothing and keeps the flag set.
	 * REFRESH fires after saveView whatever it returned.
	 */
	void saveAccessPermissions()
	{
		if (currentSecurityRecord != null && currentSecurityRecord.areCategoryPermissionsModified())
		{
			try
			{
				String type = "user";
				boolean isADUser = false;
				if (selectedObject instanceof SecurityGroupModel)
					type = "group";
				else
					isADUser = ((SecurityUserModel)selectedObject).isActiveDirectoryUser();

				SecurityAdminServiceWS.saveSecurityRecord(currentSecurityRecord, selectedObject.getId(), type, false, isADUser);
				currentSecurityRecord.resetCategoryPermissionsToUnmodified();
			}
			catch (MVEValidationCanceledException mvece) { }
			catch (RemoteException re)
			{
				showErrorMessage(LangStringResources.getString("security.ui.failedtosavesecurityrecord"));
			}
		}
		else if (currentView != null)
		{
			saveView();
			fireStateChangeEvent(REFRESH);
		}
	}

	/**
	 * The tests use reference identity to find out which kind is selected. A user is saved when
	 * unsaved ("-1" or "-2") or when the edited entity differs by equals; a role only when its id
	 * is "-1" or it differs.
	 */
	void saveCurrentObjectProperties(SecurityEntityModel entity)
		throws MVEValidationCanceledException, RemoteException, CommandExecutionException
	{
		if (selectedObject == currentUser)
		{
			if ("-1".equals(currentUser.getId()) || "-2".equals(currentUser.getId()) || !currentUser.equals(entity))
				saveUser((SecurityUserModel) entity);
		}			
		else if (selectedObject == currentGroup)
		{	
			if ("-1".equals(currentGroup.getId()) || !currentGroup.equals(entity))
				saveGroup((SecurityGroupModel)entity);
		}
	}

	/**
	 * Works on a clone of currentGroup. With Active Directory authentication on, members found as
	 * Active Directory users in the users list move to a second clone; for example, members A
	 * (local), B and C (Active Directory) give a local save with A and a directory save with B and
	 * C. Both saves share one validation result.
	 */
	private void saveGroup(SecurityGroupModel group) throws MVEValidationCanceledException, RemoteException
	{
		SecurityGroupModel groupClone = null;
		try { groupClone = (SecurityGroupModel) currentGroup.clone(); } catch(CloneNotSupportedException cnse) {logger.debug("Failed to clone group.", cnse);}
		String origGroupId = groupClone.getId();
		SecurityGroupModel ADgroup = null;
		
		if (SystemPreferenceManager.getInstance().getActiveDirectoryStatus().isAdAuthEnabled())
		{
			//Split the sourceGroup into two. A Local user group and an Active Directory user group.
			Collection users = groupClone.getUsers();
			Collection ADusers = new ArrayList();
			if (users !=null) {
				Iterator userIter = users.iterator();
				while(userIter.hasNext()){
					MetasysUser user = (MetasysUser)userIter.next();
					if(isActiveDirectoryUser(user.getId())) {
						userIter.remove();
						ADusers.add(user);
					}
				}
				if (ADusers.size() > 0) {
					groupClone.setUsers(users);   //reset the clone group referenced users.					
					try {
						ADgroup = (SecurityGroupModel) currentGroup.clone();
					} catch (CloneNotSupportedException cnse) {}
					ADgroup.setUsers(ADusers);
				}
			}//skip if no users are there in this group
		}
		MVEData mveData = 	SecurityAdminServiceWS.validate();

		String status = SecurityAdminServiceWS.saveGroupDetail(groupClone, mveData);

		if (ADgroup != null) {		
			// A directory part with no real id (null, empty or "-1") takes the id returned by the
			// local save, so both parts are saved under the same role.
			if(status != null && (ADgroup.getId() == null || ADgroup.getId().length() <=0 || ADgroup.getId().equals("-1")))
			{
				ADgroup.setId(status);				
			}
			SecurityAdminServiceWS.saveADGroupDetail(ADgroup, mveData);		
		}
		
		// The roles entry that still carries "-1" is renamed as well, so a list entry held apart
		// from currentGroup matches the saved role.
		if ("-1".equals(origGroupId))
		{			
			//a newly created group gets the id assigned on save
			currentGroup.setId(groupClone.getId());
			for (int index = 0; index < roles.size(); index++) 
			{
                SecurityGroupModel se = roles.elementAt(index);
				if (se.getId().equals(origGroupId))
				{
					se.setId(groupClone.getId());
					se.setName(groupClone.getName());
					break;
				}
			}
		}
		fireStateChangeEvent(SAVED_GROUP);
	}

	private void saveUser(SecurityUserModel user) throws MVEValidationCanceledException, RemoteException, CommandExecutionException
	{
		
		// Site validation runs before anything is cloned or sent; a cancelled validation throws at
		// once and nothing is saved.
		MVEData mveData = MVEUtil.performValidationOnSiteObject();

		if (null != mveData && mveData.wasCanceled())
			throw new MVEValidationCanceledException();
				
		SecurityUserModel userClone = null;
		try 
		{ 
			
			userClone = (SecurityUserModel) currentUser.clone();
			
			// For the built-in agent account, only a password change is pushed, through
			// changeAdminPassword with the current session password. The properties are then
			// nulled so saveUserDetail does not send them again.
			if (isCurrentUserMetasysSysAgent())
			{
                    if (!equals(userClone.getUserProperties(),
                    		user.getUserProperties()))
                    {
                        SecurityAdminServiceWS.changeAdminPassword(
                            FrameworkProperties.password, 
                            userClone.getUserProperties().getPassword());
                    }
                    userClone.nullUserProperties();			
			} else {
				processUserCloneForSave(user, userClone);
			}
		} catch (CloneNotSupportedException cnse) {
			
			logger.debug("Failed to clone user.", cnse);
		}
		
					
		// The id is read before the save; after it, the clone may carry the id the server
		// assigned, for example "-1" replaced by a real id, and updateUserCollection copies that
		// id into currentUser and the list entry.
		String origUserId = userClone.getId();
		
		SecurityAdminWSAdapter.saveUserDetail(userClone.getDomainType(), userClone, mveData); 
		
		updateUserCollection(userClone.getId(), origUserId, currentUser, users);

		// The site put the user in the roles sent with it (a new user's default role): those roles
		// read their members again, so a later save of a role keeps the user.
		if (userClone.getRoleList() != null)
			for (SecurityGroupModel role : roles)
				if (userClone.getRoleList().contains(role.getId()))
					role.setUsers(SecurityAdminServiceWS.getGroupDetail(role.getId()).getUsers());
		
		//If a user's access type has been changed to UI Lite we must remove any permissions assigned to controller actions
		boolean isADUser = currentUser.isActiveDirectoryUser();
		// The two access-type blocks cannot both run, since the current type cannot be both 1 and
		// 2. Each reuses the validation result from the start of the save.
		if (1 != user.getUserProperties().getAccessType() && 
				1 == currentUser.getUserProperties().getAccessType())
		{
			try
			{
				SystemAccessPermissions.removeNonUILiteSystemActions(currentSecurityRecord);
				// A RemoteException while stripping permissions is shown; the user detail save
				// has already gone through.
				SecurityAdminServiceWS.saveSecurityRecord(currentSecurityRecord, currentUser.getId(), "user", true, mveData, isADUser);
			}
			catch (RemoteException e)
			{
				showErrorMessage(LangStringResources.getString("security.ui.failedtosavesecurityrecord"));
			}
		}
		
		//If a user's access type has been changed to tenant we must remove any permissions assigned to actions not available to tenant users
		if (2 != user.getUserProperties().getAccessType() && 
				2 == currentUser.getUserProperties().getAccessType())
		{
			try
			{
				SystemAccessPermissions.removeNonTenantSystemActions(currentSecurityRecord);
				SecurityAdminServiceWS.saveSecurityRecord(currentSecurityRecord, currentUser.getId(), "user", true, mveData, isADUser);
			}
			catch (RemoteException e)
			{
				showErrorMessage(LangStringResources.getString("security.ui.failedtosavesecurityrecord"));
			}
		}
		
		// Runs after the detail save and any permission stripping; SAVED_USER is the last step, so
		// listeners see the final ids and state.
		updateCachedUserProfile(currentUser);

		fireStateChangeEvent(SAVED_USER);
	}
	
	
	/**
	 * A new user ("-1" or "-2") sends every part. For an existing user each part (properties,
	 * profile, role list, timesheet, account policy) is nulled when it equals the passed user's,
	 * so only changed parts travel. Properties use the Active Directory-aware comparison; the
	 * debug lines only record which parts are kept.
	 */
	private void processUserCloneForSave(SecurityUserModel user,
			SecurityUserModel userClone) {
		

		boolean isCreatingNewUser =  "-1".equals(userClone.getId()) || "-2".equals(userClone.getId());
		
		boolean isADUser = user.isActiveDirectoryUser();
		
		if (isCreatingNewUser || !equals(userClone.getUserProperties(),user.getUserProperties(),isADUser))
		{			
			logger.debug("SAVING PROPS");
		}
		else 
		{
			userClone.nullUserProperties();
		}
		if (!isCreatingNewUser && equals(userClone.getUserProfile(),user.getUserProfile()))
		{
			userClone.nullUserProfile();
		}
		else 
		{			
			logger.debug("SAVING PROFILE ");
		}
		if (!isCreatingNewUser && entitiesEqual(userClone.getRoleList(),user.getRoleList()))
		{			
			userClone.setRoleList(null);
		}
		else 
		{
			logger.debug("SAVING ROLELIST");
		}
		if (!isCreatingNewUser && equals(userClone.getUserTimeSheet(),user.getUserTimeSheet()))
		{			
			userClone.nullUserTimeSheet();
		}
		else 
		{
			logger.debug("SAVING TIMESHEET");
		}
		if (isCreatingNewUser || !equals(userClone.getUserAccountPolicy(),user.getUserAccountPolicy()))
		{
			logger.debug("SAVING ACCOUNT POLICY");
		}
		else 
		{
			userClone.nullUserAccountPolicy();
			
		}			
	}

	/**
	 * Applies only when the saved user is the logged-in user. Six profile fields are copied into
	 * the cached profile, and the default locale is refreshed so a language change takes effect in
	 * this session.
	 */
	private void updateCachedUserProfile(SecurityUserModel user) {
		if (MetasysProperties.getUser().getId().equals(user.getId()))
		{
			SecurityUserProfileModel currUserProfile = MetasysProperties.getUser().getUserProfile();
			SecurityUserProfileModel newUserProfile = user.getUserProfile();
			currUserProfile.setDefaultNavigationView(newUserProfile.getDefaultNavigationView());
			currUserProfile.setAudibleAlarm(newUserProfile.getAudibleAlarm());
			currUserProfile.setLanguage(newUserProfile.getLanguage());
			currUserProfile.setFullName(newUserProfile.getFullName());
			currUserProfile.setEmailAddress(newUserProfile.getEmailAddress());
			currUserProfile.setPhoneNumber(newUserProfile.getPhoneNumber());
			
			MetasysProperties.updateDefaultLocale();
		}
	}

	/**
	 * The id is set on sourceUser first. The loop then updates the first entry still carrying the
	 * original id, copying the name, the disabled flag and the access type. An entry that is the
	 * same object as sourceUser already has the new id.
	 */
	private void updateUserCollection(String newUserId, String origUserId, SecurityUserModel sourceUser, Vector targetUsers) {
		sourceUser.setId(newUserId);
		for (int index = 0; index < targetUsers.size(); index++) 
		{
            SecurityUserModel se = (SecurityUserModel) targetUsers.elementAt(index);
			if (se.getId().equals(origUserId))
			{
				se.setId(newUserId);
				se.setName(sourceUser.getName());
				se.getUserProperties().setAccountDisabled(sourceUser.getUserProperties().getAccountDisabled());
				se.getUserProperties().setAccessType(sourceUser.getUserProperties().getAccessType());
				break;
			}
		}
	}

	/**
	 * Returns false without doing anything when the record is unmodified. The record writes its
	 * permissions before the view is cloned. With Active Directory authentication on, directory
	 * members move into a second view copy that gets an empty RoleList, so roles are saved only
	 * with the local view.
	 */
	private boolean saveView()
	{
		try
		{
			if (currentViewSecurityRecord.isModified())
			{
				MVEData mveData = SecurityAdminServiceWS.validate();

				currentViewSecurityRecord.savePermissions();
				MetasysNavView viewClone = (MetasysNavView) currentView.clone();
				MetasysNavView viewClone_AD = null;
				//Need to remove Active Directory users (there will be two separate views being saved, one
				//for Local users and one for AD users
				if(SystemPreferenceManager.getInstance().getActiveDirectoryStatus().isAdAuthEnabled() 
						&& viewClone.getUsers() !=null 
						&& viewClone.getUsers().getUsers() != null
						&& viewClone.getUsers().getUsers().size()>0) { //Atleast One user
					Iterator userIter = viewClone.getUsers().getUsers().iterator();
					Collection ADUsers = new ArrayList();
					while(userIter.hasNext()) {
						MetasysEntity entity = (MetasysEntity)userIter.next();						
						if(isActiveDirectoryUser(entity.getId())){
							ADUsers.add(entity);
							userIter.remove();
						}
					}
					if (ADUsers.size() > 0) { //Active Directory Users to save						
						viewClone_AD = new MetasysNavView();
						viewClone_AD.copy(viewClone);
						UserList usersList_AD = new UserList();
						usersList_AD.setUsers(ADUsers);
						viewClone_AD.setUsers(usersList_AD);
						viewClone_AD.setRoles(new RoleList());                   
					}
				}
				
				
				// The directory view is saved only after the local save succeeds, and its result
				// is not checked. Success then updates the assigned flag of the matching cached
				// view, so the list shows the new state.
				if (SecurityAdminServiceWS.saveNavViewDetail(viewClone, mveData,false))
				{
					if(viewClone_AD!=null) {
						SecurityAdminServiceWS.saveNavViewDetail(viewClone_AD, mveData, true);
					}
					
					Iterator iterator = views.iterator();
					ObjectView objectView;
					while (iterator.hasNext())
					{
						objectView = (ObjectView) iterator.next();
						if (objectView.equals(currentView))
						{
							if (currentViewSecurityRecord.isAssigned() != objectView.getAssigned().booleanValue())
								objectView.setAssigned(new Boolean(currentViewSecurityRecord.isAssigned()));
							break;
						}
					}
				}
				else
				{
					showErrorMessage(LangStringResources.getString("security.ui.failedtosavenavview"));
					fireStateChangeEvent(REVERT_CURRENT_OBJECT_SELECTION);
					return false;
				}
			}
			else
				return false;
		}
		catch (MVEValidationCanceledException mvece)
		{ 
			fireStateChangeEvent(REVERT_CURRENT_OBJECT_SELECTION);
			return false;
		}
		catch (RemoteException re)
		{
			logger.error(re);
			showErrorMessage(LangStringResources.getString("security.ui.failedtosavenavview"));
			fireStateChangeEvent(REVERT_CURRENT_OBJECT_SELECTION);
			return false;
		}
		catch (CloneNotSupportedException cnse)
		{
			return false;
		}
        return true;
	}
	
	/**
	 * isRoleChange selects which event goes to the listeners; no state changes here.
	 */
	public void propogateAccountEnablement(boolean isRoleChange)
	{	
		if(isRoleChange) {			
			fireStateChangeEvent(MODIFIED_ROLE);
		} else {
			fireStateChangeEvent(MODIFIED_ACCOUNT_ENABLEMENT);
		}
	}

	/**
	 * The flipped flag goes to the server first; only after that succeeds are the local properties
	 * and the matching list entry flipped and the event fired. A cancelled validation changes
	 * nothing. On RemoteException the message is chosen from the unchanged flag: an account still
	 * disabled means enabling failed. The return value is the disabled state after the call.
	 */
	boolean toggleCurrentUserAccount()
	{
		SecurityUserPropertiesModel properties = getCurrentUser().getUserProperties();

		try 
        {
			SecurityAdminServiceWS.updateAccountDisabled(getCurrentUser().getId(), !properties.getAccountDisabled());
			properties.setAccountDisabled(!properties.getAccountDisabled());
			for (SecurityUserModel user : users)
			{
				if (user.getId().equals(getCurrentUser().getId()))
				{
					user.getUserProperties().setAccountDisabled(properties.getAccountDisabled());
	                break;
				}
			}
	        fireStateChangeEvent(MODIFIED_ACCOUNT_ENABLEMENT);
		} 
        catch (MVEValidationCanceledException e)
		{}
		catch (RemoteException re)
		{
            showErrorMessage(LangStringResources.getString(properties.getAccountDisabled() ? 
            		"security.ui.failedToEnableAccount" : "security.ui.failedToDisableAccount"));
        }

		return properties.getAccountDisabled();
	}
	
	/**
	 * Null-safe: two nulls are equal, and one null against a value is not.
	 */
	private boolean equals(Object obj1, Object obj2) {
		return obj1 == null?obj2 == null:obj1.equals(obj2);
	}
	
	private boolean equals(SecurityUserPropertiesModel props1, SecurityUserPropertiesModel props2, boolean isADUser) {		
		if (props1 == null && props2 == null ) 
			return true;
		 
		if (props1 == null || props2 == null) 
			return false;
		
		return props1.equals(props2,isADUser);
	}

	/**
	 * Any difference between the given role list and the current user's drops the cached summary
	 * and fires MODIFIED_ROLES_FOR_USER.
	 */
	void processRoleListOnSave(ArrayList sourceRoleList)
	{
		if (null != getCurrentUser() && !SecurityDataModel.entitiesEqual(sourceRoleList, getCurrentUser().getRoleList()))
			modifiedRolesForUser();
	}

	/**
	 * Changes only the cached lists, not the server. Any selection that is not a user is treated
	 * as a role. The record is cleared before the selection, so listeners reacting to
	 * CURRENT_OBJECT_SET_NULL see no record.
	 */
	void deleteActiveItem()
	{
	    if(selectedObject instanceof SecurityUserModel) {
	    	removeCurrentObjectFrom(users);
	    	currentUser = null;
	    }
	    else {
	    	removeCurrentObjectFrom(roles);
	    	currentGroup = null;
	    }
	    
		setCurrentSecurityRecord(null);
		setCurrentObject(null);					
  }
	
	/**
	 * Matches by exact name rather than id and removes only the first match. USER_GROUP_REMOVED
	 * fires only when an entry was found.
	 */
	private void removeCurrentObjectFrom(Vector entities)
	{
		for (int index = 0; index < entities.size(); index++) 
		{
            SecurityEntityModel entity = (SecurityEntityModel) entities.elementAt(index);
			if (entity.getName().equals(selectedObject.getName()))
			{
				entities.remove(entity);
                fireStateChangeEvent(USER_GROUP_REMOVED);
				break;
			}
		}
	}

	String validateCurrentRole()
	{
		return validateUniqueName(getRoles(), RESOURCE_BUNDLE_ROOT_ROLE, DEFAULT_MIN_ROLENAME_LENGTH);
	}

	/**
	 * Gathers every warning and joins them with blank lines; null means the user passed all
	 * checks. For example, an empty password with no role gives two messages separated by "\n\n".
	 * Password and e-mail checks skip Active Directory users; the role and policy checks apply to
	 * all users. A user that is neither local nor Active Directory skips the name check and is
	 * only logged.
	 */
	String validateCurrentUser()
	{
		String UNIQUE_USERNAME_WARNING = null;
		StringBuffer warningMessages = null;
		
		if(currentUser.isActiveDirectoryUser()){
			UNIQUE_USERNAME_WARNING =  validateUniqueName(getUsers(), RESOURCE_BUNDLE_ROOT_USER, DEFAULT_MIN_USERNAME_LENGTH);
		} else if (currentUser.isMetasysLocalUser()){ // Local user
			
			UNIQUE_USERNAME_WARNING =  validateUniqueName(getUsers(), RESOURCE_BUNDLE_ROOT_USER, DEFAULT_MIN_USERNAME_LENGTH);
			
		}else {
			logger.error("User ["+currentUser.getName()+"] was neither a metasys local nor active directory user");
			
			
		}

		if (null != UNIQUE_USERNAME_WARNING)
            warningMessages = new StringBuffer(UNIQUE_USERNAME_WARNING);
		
		if(!currentUser.isActiveDirectoryUser()){
			// Validate Password

			String VALID_PASSWORD_WARNING = validatePassword();
			if (VALID_PASSWORD_WARNING != null)
			{
				if (warningMessages == null)
					warningMessages = new StringBuffer(VALID_PASSWORD_WARNING);
				else
					warningMessages.append("\n\n").append(VALID_PASSWORD_WARNING);
			}
			
			// Validate Minimum Password Length
			VALID_PASSWORD_WARNING = validateMinPasswordLength();
			if (VALID_PASSWORD_WARNING != null)
			{
				if (warningMessages == null)
					warningMessages = new StringBuffer(VALID_PASSWORD_WARNING);
				else
					warningMessages.append("\n\n").append(VALID_PASSWORD_WARNING);
			}
			// Validate Maximum Password Length
			VALID_PASSWORD_WARNING = validateMaxPasswordLength();
			if (VALID_PASSWORD_WARNING != null)
			{
				if (warningMessages == null)
					warningMessages = new StringBuffer(VALID_PASSWORD_WARNING);
				else
					warningMessages.append("\n\n").append(VALID_PASSWORD_WARNING);
			}

		}


		// Validate Adminstrator access and that a role exist
		String USE_ADMIN_USER_WARNING = validateUserRoles();
		if (USE_ADMIN_USER_WARNING != null)
		{
			if (warningMessages == null)
				warningMessages = new StringBuffer(USE_ADMIN_USER_WARNING);
			else
				warningMessages.append("\n\n").append(USE_ADMIN_USER_WARNING);
		}

		if(!currentUser.isActiveDirectoryUser()) {
			String INVALID_EMAIL_ADDRESS = validateProfileEmailAddress(currentUser.getUserProfile());
			if (INVALID_EMAIL_ADDRESS != null)
			{
				if (warningMessages == null)
					warningMessages = new StringBuffer(INVALID_EMAIL_ADDRESS);
				else
					warningMessages.append("\n\n").append(INVALID_EMAIL_ADDRESS);
			}

		}
		 
		// Validate Account Policy
		String INVALID_SECURITY_POLICY =  validateAccountPolicy(currentUser.getUserAccountPolicy());
		if (INVALID_SECURITY_POLICY != null)
		{
			if (warningMessages == null)
				warningMessages = new StringBuffer(INVALID_SECURITY_POLICY);
			else
				warningMessages.append("\n\n").append(INVALID_SECURITY_POLICY);
		}

        return null == warningMessages ? null : warningMessages.toString();
	}

	private String validatePassword()
	{
		return validatePassword(getCurrentUser().getUserProperties().getPassword(),
								getCurrentUser().getUserProperties().getVerifyPassword(),
								getCurrentUser().getName());
	}

	private String validateMinPasswordLength()
	{
		return validateMinPasswordLength(getCurrentUser().getUserProperties().getMinPasswordLength());
	}

	private String validateMaxPasswordLength()
	{
		return validateMaxPasswordLength(getCurrentUser().getUserProperties().getMaxPasswordLength(), getCurrentUser().getUserProperties().getMinPasswordLength());
	}

    /**
     * A password of only spaces counts as empty. The match with the verify field is exact, so "abc
     * " against "abc" fails the agreement check.
     */
    String validatePassword(String password, String verifyPassword, String userName) 
    {
        if (null == password || password.trim().length() == 0)
        {
            return LangStringResources.getString("security.ui.user.invalidpasswordnullcheck");
        }
        else if (!password.equals(verifyPassword))
        {
            return LangStringResources.getString("security.ui.user.invalidpasswordagreement");
        }
        return null;
    }

	/**
	 * The message names the floor of 8, not the value entered.
	 */
	String validateMinPasswordLength(int minPasswordLength)
	{
		if (minPasswordLength < DEFAULT_MIN_PASSWORD_LENGTH)
			return new MessageFormat(LangStringResources.getString("security.ui.user.invalideminpasswordlength")).format(
					new Object[]{ ""+DEFAULT_MIN_PASSWORD_LENGTH });
		return null;
	}

	/**
	 * The floor check comes first: with min 6 and max 7 the message names 8. With min 10 and max 9
	 * the second branch runs and names 10.
	 */
	String validateMaxPasswordLength(int maxPasswordLength, int minPasswordLength)
	{
		if (maxPasswordLength < DEFAULT_MIN_PASSWORD_LENGTH)
			return new MessageFormat(LangStringResources.getString("security.ui.user.invalidemaxpasswordlength")).format(
					new Object[]{ ""+DEFAULT_MIN_PASSWORD_LENGTH });
		else if (maxPasswordLength < minPasswordLength)
			return new MessageFormat(LangStringResources.getString("security.ui.user.invalidemaxpasswordlength")).format(
					new Object[]{ minPasswordLength+"" });
		return null;
	}

    /**
     * Each setting below 1 is an error unless its matching "never" or "no" option is on. For
     * example, 0 terminate minutes with never-terminate off gives the terminate warning formatted
     * with 300.
     */
    private String validateAccountPolicy(SecurityUserAccountPolicyModel accountPolicy) 
    {
		StringBuffer warningMessages = null;

        if (accountPolicy.getPasswordExpiresDays() < 1 && !accountPolicy.getPasswordNeverExpires())
            warningMessages = appendMessage(warningMessages, "security.ui.user.invalidpasswordexpiresdays", SecurityDataModel.MAX_PASSWORD_EXPIRES_DAYS);
        if (accountPolicy.getRememberPasswordsNumber() < 1 && !accountPolicy.getNoPasswordHistory())
			warningMessages = appendMessage(warningMessages, "security.ui.user.invalidrememberpasswordsnumber", SecurityDataModel.MAX_REMEMBER_PASSWORDS_NUMBER);
        if (accountPolicy.getTerminateMinutes() < 1 && !accountPolicy.getNeverTerminateSession())
            warningMessages = appendMessage(warningMessages, "security.ui.user.invalidterminateminutes", SecurityDataModel.MAX_TERMINATE_SESSION_MINUTES);
        if (accountPolicy.getBadLoginAttempts() < 1 && !accountPolicy.getNoAccountLockout())
            warningMessages = appendMessage(warningMessages, "security.ui.user.invalidbadloginattempts", SecurityDataModel.MAX_BAD_LOGON_ATTEMPTS);
        if (accountPolicy.getAccountDormantDays() < 1 && !accountPolicy.getAccountNeverDormant())
        	warningMessages = appendMessage(warningMessages, "security.ui.user.accountDormantDays", SecurityDataModel.MAX__DORMANT_DAYS);

        return null == warningMessages ? null : warningMessages.toString();
    }

	/**
	 * Starts a new buffer for the first message and puts a blank line before each later one, then
	 * formats the value into the resource text.
	 */
	private StringBuffer appendMessage(StringBuffer warningMessages, String resourceKey, int value)
	{
		if (warningMessages == null)
            warningMessages = new StringBuffer();
		else
            warningMessages.append("\n\n");
        warningMessages.append((new MessageFormat(LangStringResources.getString(resourceKey))).format(new Object[]{ ""+value }));
		return warningMessages;
	}

	/**
	 * A null profile, a missing address or a blank address are all accepted; only a non-blank
	 * address is checked.
	 */
	String validateProfileEmailAddress(SecurityUserProfileModel userProfile)
	{
		if (null != userProfile && null != userProfile.getEmailAddress() && userProfile.getEmailAddress().trim().length()> 0 &&
			!DataTypeUtilities.validateEmailAddress(userProfile.getEmailAddress()))
			return LangStringResources.getString("security.ui.user.invalidemailaddress");
		return null;
	}

	/**
	 * Checks in order: trimmed length, the two reserved names (case-insensitive), then
	 * case-insensitive uniqueness against every entity whose id differs from the selection's.
	 * "admin" against an existing "Admin" with another id is rejected. In UI Lite mode, user names
	 * are also checked against hidden users.
	 */
	private String validateUniqueName(Collection collection, String messageFile, int minRequiredLength)
	{
		String text = getCurrentObject().getName();
		if (null == text || text.trim().length() < minRequiredLength)
			return (new MessageFormat(LangStringResources.getString(messageFile + "invalidnameformat"))).format(new Object[]{ "" + minRequiredLength });
		else if ("IntraComputer".equalsIgnoreCase(text) || "EAdmin".equalsIgnoreCase(text))
			return (new MessageFormat(LangStringResources.getString("security.ui.reservedName"))).format(new Object[]{ text });
		else
		{
			Iterator iterator = collection.iterator();
			SecurityEntityModel entity;
			while (iterator.hasNext())
			{
                entity = (SecurityEntityModel) iterator.next();
				if (text.equalsIgnoreCase(entity.getName()))
				{
					if (!getCurrentObject().getId().equals(entity.getId()))
						return LangStringResources.getString(messageFile + "nonuniquename");
				}
			}
		    if (MetasysProperties.serviceModeIsUILite() && messageFile.equals(SecurityDataModel.RESOURCE_BUNDLE_ROOT_USER))
		    {
		    	Iterator hiddenUserIterator = hiddenUsers.iterator();
		    	while (hiddenUserIterator.hasNext())
		    	{
	    			SecurityUserModel hiddenUser = (SecurityUserModel) hiddenUserIterator.next();
	    			if (text.equalsIgnoreCase(hiddenUser.getName()))
	    			{
	    				if (!getCurrentUser().getId().equals(hiddenUser.getId()))
	    					return (new MessageFormat(LangStringResources.getString("security.ui.useraleadyexist"))).format(new Object[]{ "'"+text+"'" });
	    			}	    		
		    	}
		    }
		}
		return null;
	}

	/**
	 * Only one message is returned: when a tenant administrator also has no role, the tenant
	 * message replaces the missing-role one.
	 */
	private String validateUserRoles()
	{
		String warningMessage = null;
		if (getCurrentUser().getRoleList().size() < 1)
			warningMessage = LangStringResources.getString("security.ui.usermusthaverole");
		
		// access type 2 is a tenant user, which may not be an administrator
		boolean isTenantAdmin =  getCurrentUser().getUserProperties().getAccessType() == 2 &&	getCurrentUser().isAdministrator();
		if(isTenantAdmin)
			warningMessage = LangStringResources.getString("security.ui.tenantnoadmin");

		return warningMessage;
	}

    void showErrorMessage(String message) 
    { JOptionPane.showMessageDialog(uiToken, message, LangStringResources.getString("error.dialogbox.title"), JOptionPane.ERROR_MESSAGE); }

	Component getUIToken() { return uiToken; }

	/**
	 * Called by the selection-change prompts. Unlike saveAccessPermissions, a cancel or failure
	 * also fires REVERT_CURRENT_OBJECT_SELECTION and returns false, so the pending selection
	 * change stops.
	 */
	boolean saveSecurityRecord()
	{
		try
		{
			String type = "user";
			boolean isADUser = false; 
			if (selectedObject instanceof SecurityGroupModel)
				type = "group";
			else
				isADUser = ((SecurityUserModel)selectedObject).isActiveDirectoryUser();

			SecurityAdminServiceWS.saveSecurityRecord(currentSecurityRecord, selectedObject.getId(), type, false, isADUser);			
		}
		catch (MVEValidationCanceledException mvece)
		{
			fireStateChangeEvent(REVERT_CURRENT_OBJECT_SELECTION);
			return false;
		}
		catch (RemoteException re)
		{
			showErrorMessage(LangStringResources.getString("security.ui.failedtosavesecurityrecord"));
			fireStateChangeEvent(REVERT_CURRENT_OBJECT_SELECTION);
			return false;
		}
		return true;
	}

	/**
	 * Looks up the id in the cached users list. An id that is not found counts as a local user, so
	 * its member stays in the local part of a split save.
	 */
	private boolean isActiveDirectoryUser(String userId){
		Iterator<SecurityUserModel> userIter = users.iterator();
		while(userIter.hasNext()) {
			SecurityUserModel user = userIter.next();
			if(user.getId().equals(userId)) return user.isActiveDirectoryUser();
		}//while
		return false;
	}
}

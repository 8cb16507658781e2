/*
 * Manages which users belong to the current role, using a two-column list manager with available
 * system users on the left and assigned users on the right. initialize splits the system user list
 * against the group's members. Members with no entry in the system list are kept aside as hidden
 * users. An inline validator vetoes some moves and accumulates the rejected names for one error
 * message. setModelToUI rebuilds the group's user collection from the right column plus the hidden
 * users.
 */
package com.rennovio.metasys.ui.component.security;

import com.rennovio.domain.security.MetasysUser;
import com.rennovio.framework.i18n.LangStringResources;

import java.awt.BorderLayout;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

public class RoleUsersPanel extends JPanel
{
    private DualListManager listManager;
    
    /**
     * Group members whose id has no match in the system user list; they are not displayed, but
     * setModelToUI writes them back so saving keeps them.
     */
    private Vector hiddenUsers;
    
    /**
     * Set by whichever validate method rejected a user last; getErrorMessage uses it to choose the
     * add or the remove wording.
     */
    private boolean failedDuringAdd = false;    
    
	/**
	 * Passes a null parent through to the list manager.
	 */
	public RoleUsersPanel()
    {
        this(null);
    }

    RoleUsersPanel(ParentContainer parent)
    {
        setLayout(new BorderLayout());
        
        listManager = new SortedUsersDualListManager(parent);
        listManager.setActionValidator(
            new DualListManagerActionValidator() 
            {
                // Names rejected since the last clearErrorMessage; they accumulate across
                // validated items so one message can list them all.
                private Vector failedNames = new Vector();
                private StringBuffer namesBuf = new StringBuffer();
                
                public void clearErrorMessage()
                {
                    failedNames.clear();
                    namesBuf.setLength(0);
                }
                
                // Returns an empty string when nothing was rejected. Otherwise it joins the names
                // with ", " into namesBuf and formats them as argument 0, with the current group
                // name as argument 1. For example, rejecting userA and userB while adding to
                // ADMINISTRATOR fills the cantAddToRole text with "userA, userB" and
                // "ADMINISTRATOR".
                public String getErrorMessage()
                {   
                    String errorMessage = "";
                    if (failedNames.size() == 0)
                    {
                        return errorMessage;
                    }

                    for (int i = 0; i < failedNames.size(); i++)
                    {
                       if (namesBuf.length() > 0)
                       {
                           namesBuf.append(", ");
                       }
                       namesBuf.append(failedNames.elementAt(i));   
                    }
                    
                    MessageFormat mf = null;
                    Object[] args = null;
                    // The wording follows the last rejection only, so a mix of add and remove
                    // failures is reported with one template.
                    if (failedDuringAdd)
                    {
                        mf = new MessageFormat(LangStringResources.getString("security.ui.cantAddToRole"));
                        args = new Object[2];
                        args[1] = SecurityDataModel.instance().getCurrentGroup().getName();
                    }
                    else
                    {
                        mf = new MessageFormat(LangStringResources.getString("security.ui.cantRemoveRole"));
                        args = new Object[2];                        
                        args[1] = SecurityDataModel.instance().getCurrentGroup().getName();
                    }
                    
                    args[0] = namesBuf.toString();
                    errorMessage = mf.format(args);
                    
                    return errorMessage;
                }
                
                // Checks a move from the available column into the role. Only a
                // DefaultSecurityUserModel wrapping a MetasysUser can be rejected: it fails when
                // the current group is named ADMINISTRATOR and the user's access type is 2. Every
                // other item passes.
                public boolean validateTransferFromList1(Object obj)
                {   
                    boolean validName = true;
                    SecurityEntityModel item = (SecurityEntityModel)obj;

                    if (item instanceof DefaultSecurityUserModel)
                    {
                        Object valueObject = ((DefaultSecurityUserModel)item).getValueObject();
                        if (valueObject instanceof MetasysUser)
                        {
                            MetasysUser user = (MetasysUser)valueObject;
                            if ("ADMINISTRATOR".equals(SecurityDataModel.instance().getCurrentGroup().getName()) && user.getUserProperties().getAccessType() == 2)
                            {
                               validName = false;
                            }
                            
                        }
                    }
                    
                    if (!validName)
                    {
                        failedNames.add(item.getName());
                        failedDuringAdd = true;
                    }
                    return validName;
                }
                
                // Checks a move out of the role. A MetasysUser is rejected if the group is
                // ADMINISTRATOR and the user is MetasysSysAgent or BasicSysAgent. In any group it
                // is also rejected if its single-role flag is true; a null flag counts as false.
                // Items of other types pass.
                public boolean validateTransferFromList2(Object obj)
                {
                    boolean validName = true;
                    SecurityEntityModel item = (SecurityEntityModel)obj;

                    if (item instanceof DefaultSecurityUserModel)
                    {
                        Object valueObject = ((DefaultSecurityUserModel)item).getValueObject();
                        if (valueObject instanceof MetasysUser)
                        {
                            MetasysUser user = (MetasysUser)valueObject;
                            
                            // System agent users must stay in the administrator role;
                            // single-role users cannot be removed.
                            if (
                                    ("ADMINISTRATOR".equals(SecurityDataModel.instance().getCurrentGroup().getName()) && ("MetasysSysAgent".equals(user.getName()) || "BasicSysAgent".equals(user.getName())))
                                )
                            {
                                validName = false;
                            }
                            else if (user.getSingleRole()!=null && user.getSingleRole())
                            {
                                validName = false;
                            }
                        }
                    }
                    
                    if (!validName)
                    {
                        failedNames.add(item.getName());
                        failedDuringAdd = false;
                    }
                    return validName;
                }
            }
        );
        add(listManager, BorderLayout.CENTER);
        
        // The arrows show direction: Add moves from column 1 to column 2, and Remove moves back.
        listManager.setAddButtonText(LangStringResources.getString("common.add") + " ->");
        listManager.setRemoveButtonText("<- " + LangStringResources.getString("common.remove"));
        listManager.setColumn1Label(LangStringResources.getString("security.ui.availableusers"));
        listManager.setColumn2Label(LangStringResources.getString("security.ui.assignedusers"));
        
        initialize();
        
        listManager.revalidate();
        listManager.repaint(); 
    }
    
    /**
     * Works on a clone of the system user list, so removing matched users does not change
     * SecurityDataModel's own list. For example, system users with ids 1, 2 and 3 and group
     * members 2 and 9 yield available {1, 3}, assigned {2} and hidden {9}.
     */
    private void initialize()
    {
        // make a copy of list of all users in the system
        Vector allAvailableUsersVector = (Vector) ((Vector) SecurityDataModel.instance().getUsers()).clone();
        // Indexed by id so each group member is matched with one lookup.
        Hashtable allAvailableUsersHash = getUsersAsMap(allAvailableUsersVector);

        Collection groupUserCollection = SecurityDataModel.instance().getCurrentGroup().getUsers();
        // A group without a user collection gets an empty one stored on it, so later reads find a
        // non-null collection.
        if (groupUserCollection == null)
        {            
            groupUserCollection = new ArrayList();
            SecurityDataModel.instance().getCurrentGroup().setUsers(groupUserCollection);
        }
        
        int size = groupUserCollection.size(); 
        hiddenUsers = new Vector(size);
        Collection assignedUsersCollection = new ArrayList(size);
        
        Iterator iter = groupUserCollection.iterator();
        while (iter.hasNext())
        {
            // Each member is rewrapped, and its name and domain type are taken from the matching
            // system user model.
            SecurityUserModel user = new DefaultSecurityUserModel(iter.next());
            
            // look up complete user model from the entire list of system users
            SecurityUserModel allUserModel = (SecurityUserModel) allAvailableUsersHash.get(user.getId());
            
            if (allUserModel != null)
            {
               user.setName(allUserModel.getName());
               user.setDomainType(allUserModel.getDomainType());
               assignedUsersCollection.add(user);
               // Taking the match out of the available column keeps a user from appearing in both
               // columns.
               allAvailableUsersVector.remove(allUserModel);
            }
            else
            {
                // users missing from the system list are kept but not shown
                hiddenUsers.add(user);
            }
        }
        
        listManager.setColumn1Contents(allAvailableUsersVector);
        listManager.setColumn2Contents(assignedUsersCollection);
    }
    
    /**
     * Replaces the group's user collection with the assigned column's value objects first, then
     * those of the hidden users.
     */
    void setModelToUI(SecurityGroupModel groupModel)
    {
    	Collection users = new ArrayList();
        Collection assignedUsers = listManager.getColumn2Contents();
        Iterator iter = assignedUsers.iterator();
        while (iter.hasNext())
        {
            SecurityUserModel user = (SecurityUserModel) iter.next();
            users.add(user.getValueObject()); 
        }
        
        Iterator iterator = this.hiddenUsers.iterator();
        while (iterator.hasNext())
        {
            SecurityUserModel hiddenUser = (SecurityUserModel) iterator.next();
            users.add(hiddenUser.getValueObject());
        }
        groupModel.setUsers(users);
    }

    /**
     * Maps users by id; if two share an id, the later one wins.
     */
    private Hashtable getUsersAsMap(Vector allAvailableUsers)
    {
        Hashtable usersAsMap = new Hashtable();
        
        for (int i = 0; i < allAvailableUsers.size(); i++)
        {
            SecurityUserModel userModel = (SecurityUserModel) allAvailableUsers.elementAt(i);
            usersAsMap.put(userModel.getId(), userModel);
        }
        
        return usersAsMap;
    }
}

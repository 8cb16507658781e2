package com.rennovio.metasys.ui.component.security;

import java.util.ArrayList;
import java.util.List;

import com.rennovio.domain.security.MetasysEntity;
import com.rennovio.domain.security.MetasysGroup;
import com.rennovio.domain.security.MetasysNavView;
import com.rennovio.domain.security.MetasysUser;
import com.rennovio.domain.security.RoleList;
import com.rennovio.domain.security.UserList;

/**
 * Whether the selected user or role is assigned to the selected navigation view. The one record is
 * rebound to each view; setAssigned marks it modified and savePermissions writes the assignment into
 * the view's user or role list before the view is saved.
 */
public class ViewSecurityRecord
{
    private MetasysNavView view;
    private boolean assigned;
    private boolean modified;

    public ViewSecurityRecord()
    {
    }

    public void setView(MetasysNavView view)
    {
        this.view = view;
        reset();
    }

    public boolean isModified() { return modified; }

    public boolean isAssigned() { return assigned; }

    public void setAssigned(boolean assigned)
    {
        if (assigned != this.assigned)
        {
            this.assigned = assigned;
            modified = !modified;
        }
    }

    /** Drops the edits: the flag follows the view's lists again. */
    public void reset()
    {
        modified = false;
        SecurityEntityModel entity = SecurityDataModel.instance().getCurrentObject();
        assigned = view != null && entity != null && indexIn(members(entity), entity.getId()) >= 0;
    }

    /** Puts the current entity into, or takes it out of, the view's user or role list. */
    public void savePermissions()
    {
        SecurityEntityModel entity = SecurityDataModel.instance().getCurrentObject();
        if (view == null || entity == null || !modified)
        {
            return;
        }
        List<MetasysEntity> list = members(entity);
        int index = indexIn(list, entity.getId());
        if (assigned && index < 0)
        {
            MetasysEntity m = entity instanceof SecurityGroupModel ? new MetasysGroup() : new MetasysUser();
            m.setId(entity.getId());
            m.setName(entity.getName());
            list.add(m);
        }
        else if (!assigned && index >= 0)
        {
            list.remove(index);
        }
        if (entity instanceof SecurityGroupModel)
        {
            RoleList roles = view.getRoles() == null ? new RoleList() : view.getRoles();
            roles.setRoles(list);
            view.setRoles(roles);
        }
        else
        {
            UserList users = view.getUsers() == null ? new UserList() : view.getUsers();
            users.setUsers(list);
            view.setUsers(users);
        }
        modified = false;
    }

    private List<MetasysEntity> members(SecurityEntityModel entity)
    {
        List<MetasysEntity> l = new ArrayList<MetasysEntity>();
        if (entity instanceof SecurityGroupModel)
        {
            if (view.getRoles() != null && view.getRoles().getRoles() != null) l.addAll(view.getRoles().getRoles());
        }
        else if (view.getUsers() != null && view.getUsers().getUsers() != null)
        {
            l.addAll(view.getUsers().getUsers());
        }
        return l;
    }

    private static int indexIn(List<MetasysEntity> list, String id)
    {
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).getId() != null && list.get(i).getId().equals(id))
            {
                return i;
            }
        }
        return -1;
    }
}

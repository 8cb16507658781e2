package com.rennovio.metasys.ui.component.security;

import java.util.Vector;

import com.rennovio.domain.security.MetasysUser;

/**
 * A user as the security service describes it: account properties, profile, account policy, roles.
 */
public class SecurityUserModel extends SecurityEntityModel
{
    private static final long serialVersionUID = 1L;

    private SecurityConstants.DomainType domainType = SecurityConstants.DomainType.METASYS_LOCAL_DOMAIN;
    private SecurityUserPropertiesModel userProperties = new SecurityUserPropertiesModel();
    private SecurityUserProfileModel userProfile = new SecurityUserProfileModel();
    private SecurityUserAccountPolicyModel userAccountPolicy = new SecurityUserAccountPolicyModel();
    private String userTimeSheet;
    private Vector<String> roleList = new Vector<String>();
    private Boolean singleRole;
    private Boolean administrator;

    /** @return the user name: its properties' name (what the user properties edit) while it has them */
    public String getName()
    {
        return userProperties != null && userProperties.getName() != null ? userProperties.getName() : super.getName();
    }

    public void setName(String name)
    {
        super.setName(name);
        if (userProperties != null)
        {
            userProperties.setName(name);
        }
    }

    public SecurityConstants.DomainType getDomainType() { return domainType; }
    public void setDomainType(SecurityConstants.DomainType domainType) { this.domainType = domainType; }
    public SecurityUserPropertiesModel getUserProperties() { return userProperties; }
    public void setUserProperties(SecurityUserPropertiesModel p) { userProperties = p; }
    public SecurityUserProfileModel getUserProfile() { return userProfile; }
    public void setUserProfile(SecurityUserProfileModel p) { userProfile = p; }
    public SecurityUserAccountPolicyModel getUserAccountPolicy() { return userAccountPolicy; }
    public void setUserAccountPolicy(SecurityUserAccountPolicyModel p) { userAccountPolicy = p; }
    /** @return the times of the week the user may log in (the server's text form), or null for always */
    public String getUserTimeSheet() { return userTimeSheet; }
    public void setUserTimeSheet(String t) { userTimeSheet = t; }
    public Vector<String> getRoleList() { return roleList; }
    public void setRoleList(Vector<String> roleList) { this.roleList = roleList; }
    public Boolean getSingleRole() { return singleRole; }
    public void setSingleRole(Boolean singleRole) { this.singleRole = singleRole; }

    public Boolean getAdministrator() { return administrator; }
    public void setAdministrator(Boolean administrator) { this.administrator = administrator; }

    /** @return true when the server says so, or when the user has the Administrator role */
    public boolean isAdministrator()
    {
        if (administrator != null)
        {
            return administrator.booleanValue();
        }
        if (roleList != null)
        {
            for (String r : roleList)
            {
                if ("Administrator".equalsIgnoreCase(r))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isActiveDirectoryUser() { return domainType == SecurityConstants.DomainType.ACTIVE_DIRECTORY_DOMAIN; }
    public boolean isRadiusUser() { return domainType == SecurityConstants.DomainType.RADIUS_DOMAIN; }
    public boolean isMetasysLocalUser() { return domainType == SecurityConstants.DomainType.METASYS_LOCAL_DOMAIN; }

    /** The parts a save leaves out when they did not change. */
    public void nullUserProperties() { userProperties = null; }
    public void nullUserProfile() { userProfile = null; }
    public void nullUserAccountPolicy() { userAccountPolicy = null; }
    public void nullUserTimeSheet() { userTimeSheet = null; }

    /** @return the server's user object of this user, which a role's member list holds */
    public Object getValueObject()
    {
        MetasysUser user = new MetasysUser(getId(), true, getName(), userProperties == null ? 0 : userProperties.getAccessType());
        user.setSingleRole(singleRole);
        return user;
    }

    /**
     * Same user with the same name, domain, roles, properties, profile and account policy: the
     * properties dialog saves only a user that differs from its last saved copy.
     */
    public boolean equals(Object o)
    {
        if (!super.equals(o))
        {
            return false;
        }
        SecurityUserModel u = (SecurityUserModel) o;
        return same(getName(), u.getName()) && domainType == u.domainType && same(roleList, u.roleList)
                && same(userProperties, u.userProperties) && same(userProfile, u.userProfile)
                && same(userAccountPolicy, u.userAccountPolicy) && same(userTimeSheet, u.userTimeSheet);
    }

    public int hashCode()
    {
        return super.hashCode();
    }

    /** equal, or (for the property beans) the same XML */
    private static boolean same(Object a, Object b)
    {
        if (a == null || b == null)
        {
            return a == b;
        }
        return a.equals(b) || a.toString().equals(b.toString());
    }

    @SuppressWarnings("unchecked")
    public Object clone() throws CloneNotSupportedException
    {
        SecurityUserModel c = (SecurityUserModel) super.clone();
        if (userProperties != null) c.userProperties = (SecurityUserPropertiesModel) userProperties.clone();
        if (userProfile != null) c.userProfile = (SecurityUserProfileModel) userProfile.clone();
        if (userAccountPolicy != null) c.userAccountPolicy = (SecurityUserAccountPolicyModel) userAccountPolicy.clone();
        if (roleList != null) c.roleList = (Vector<String>) roleList.clone();
        return c;
    }
}

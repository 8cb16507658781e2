/*
 * Carries a user's account properties as a bean: name, description, password pair, account state
 * flags, view and alarm rights, access type, expiry date and password length limits, with defaults
 * for a new user. SecurityUserModel keeps the name here in step with its own and copies accessType
 * into the user object a role lists. The is-style helpers read the Boolean flags with null counted
 * as false, and equals(other, isADUser) compares two property sets by their string forms,
 * optionally leaving the passwords out.
 */
package com.rennovio.metasys.ui.component.security;

import com.rennovio.framework.command.remote.AbstractBusinessObject;

/**
 * The account properties of a user (password rules, state, what the user may see).
 */
public class SecurityUserPropertiesModel extends AbstractBusinessObject
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    /**
     * The password and its confirmation count in equals like any other field unless the user is a
     * directory user.
     */
    private String password;
    private String verifyPassword;
    /**
     * Restriction flags start FALSE and the rights below start TRUE; as wrappers they can be set
     * to null, which the is-helpers read as false.
     */
    private Boolean accountDisabled = Boolean.FALSE;
    private Boolean accountLockedOut = Boolean.FALSE;
    private Boolean aDAcctDeleted = Boolean.FALSE;
    private Boolean aDAcctDisabled = Boolean.FALSE;
    private Boolean cannotChangePassword = Boolean.FALSE;
    private Boolean mustChangePassword = Boolean.FALSE;
    private Boolean temporaryUser = Boolean.FALSE;
    private Boolean singleAccessUser = Boolean.FALSE;
    private Boolean modifyOwnProfile = Boolean.TRUE;
    private Boolean canViewNavTree = Boolean.TRUE;
    private Boolean canDisableAlarmPopUps = Boolean.TRUE;
    private Boolean acceptedTerms = Boolean.TRUE;
    /**
     * Copied into the user object built by SecurityUserModel.getValueObject, which uses 0 when a
     * user has no properties.
     */
    private int accessType = 0;
    private String userExpiresDate;
    /**
     * Primitive, so it defaults to false and can never hold null.
     */
    private boolean aDAcctSyncd;
    /**
     * Default password length limits of a new user: 8 minimum, 50 maximum.
     */
    private Integer minPasswordLength = Integer.valueOf(8);
    private Integer maxPasswordLength = Integer.valueOf(50);

    public String getName() { return name; }
    public void setName(String v) { name = v; }
    public String getDescription() { return description; }
    public void setDescription(String v) { description = v; }
    public String getPassword() { return password; }
    public void setPassword(String v) { password = v; }
    public String getVerifyPassword() { return verifyPassword; }
    public void setVerifyPassword(String v) { verifyPassword = v; }
    public Boolean getAccountDisabled() { return accountDisabled; }
    public void setAccountDisabled(Boolean v) { accountDisabled = v; }
    public Boolean getAccountLockedOut() { return accountLockedOut; }
    public void setAccountLockedOut(Boolean v) { accountLockedOut = v; }
    public Boolean getADAcctDeleted() { return aDAcctDeleted; }
    public void setADAcctDeleted(Boolean v) { aDAcctDeleted = v; }
    public Boolean getADAcctDisabled() { return aDAcctDisabled; }
    public void setADAcctDisabled(Boolean v) { aDAcctDisabled = v; }
    public Boolean getCannotChangePassword() { return cannotChangePassword; }
    public void setCannotChangePassword(Boolean v) { cannotChangePassword = v; }
    public Boolean getMustChangePassword() { return mustChangePassword; }
    public void setMustChangePassword(Boolean v) { mustChangePassword = v; }
    public Boolean getTemporaryUser() { return temporaryUser; }
    public void setTemporaryUser(Boolean v) { temporaryUser = v; }
    public Boolean getSingleAccessUser() { return singleAccessUser; }
    public void setSingleAccessUser(Boolean v) { singleAccessUser = v; }
    public Boolean getModifyOwnProfile() { return modifyOwnProfile; }
    public void setModifyOwnProfile(Boolean v) { modifyOwnProfile = v; }
    public Boolean getCanViewNavTree() { return canViewNavTree; }
    public void setCanViewNavTree(Boolean v) { canViewNavTree = v; }
    public Boolean getCanDisableAlarmPopUps() { return canDisableAlarmPopUps; }
    public void setCanDisableAlarmPopUps(Boolean v) { canDisableAlarmPopUps = v; }
    public Boolean getAcceptedTerms() { return acceptedTerms; }
    public void setAcceptedTerms(Boolean v) { acceptedTerms = v; }
    public int getAccessType() { return accessType; }
    public void setAccessType(int v) { accessType = v; }
    /** @return the expiry date of a temporary user, as a short ISO date ("" when none) */
    public String getUserExpiresDate() { return userExpiresDate; }
    public void setUserExpiresDate(String v) { userExpiresDate = v; }
    /** @return true when an Active Directory user's properties come from the directory */
    public boolean getADAcctSyncd() { return aDAcctSyncd; }
    public void setADAcctSyncd(boolean v) { aDAcctSyncd = v; }
    public Integer getMinPasswordLength() { return minPasswordLength; }
    public void setMinPasswordLength(Integer v) { minPasswordLength = v; }
    public Integer getMaxPasswordLength() { return maxPasswordLength; }
    public void setMaxPasswordLength(Integer v) { maxPasswordLength = v; }

    /**
     * Boolean.TRUE.equals makes a null flag read as false: after setTemporaryUser(null),
     * isTemporaryUser() returns false.
     */
    public boolean isTemporaryUser() { return Boolean.TRUE.equals(temporaryUser); }
    public boolean isSingleAccessUser() { return Boolean.TRUE.equals(singleAccessUser); }
    public boolean mustChangePassword() { return Boolean.TRUE.equals(mustChangePassword); }
    public boolean canModifyOwnProfile() { return Boolean.TRUE.equals(modifyOwnProfile); }

    /**
     * Same properties; for an Active Directory user the passwords are the directory's and are not
     * compared.
     */
    public boolean equals(SecurityUserPropertiesModel other, boolean isADUser)
    {
        // A null other is never equal, and is checked before its fields are touched.
        if (other == null)
        {
            return false;
        }
        // Both objects' password fields are saved first so that nulling them for the comparison
        // can be undone.
        String pa = password, va = verifyPassword, pb = other.password, vb = other.verifyPassword;
        if (isADUser)
        {
            // With these four fields nulled on both sides the string forms differ only in other
            // properties, so two directory users that differ just in password compare equal.
            password = verifyPassword = other.password = other.verifyPassword = null;
        }
        try
        {
            // Comparing string forms covers every field those forms include without listing the
            // fields here.
            return toString().equals(other.toString());
        }
        finally
        {
            // Restored in finally, so the password fields of both objects come back even if
            // toString throws.
            password = pa;
            verifyPassword = va;
            other.password = pb;
            other.verifyPassword = vb;
        }
    }
}

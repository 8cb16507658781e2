/*
 * Carries a user's account-policy values as nullable wrapper fields, each numeric limit paired
 * with a Boolean flag, with defaults for a new user and no logic beyond getters and setters.
 * SessionManager.start reads the session pair: the minutes and the never-terminate flag.
 */
package com.rennovio.metasys.ui.component.security;

import com.rennovio.framework.command.remote.AbstractBusinessObject;

/**
 * The account policy of a user: password expiry and history, session timeout, lockout and dormancy.
 */
public class SecurityUserAccountPolicyModel extends AbstractBusinessObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Defaults of a new policy: 90 days password expiry, 5 remembered passwords, 30 minutes
     * timeout, 5 bad log-in attempts, 30 dormant days.
     */
    private Integer passwordExpiresDays = Integer.valueOf(90);
    private Boolean passwordNeverExpires = Boolean.FALSE;
    private Integer rememberPasswordsNumber = Integer.valueOf(5);
    private Boolean noPasswordHistory = Boolean.FALSE;
    /**
     * SessionManager ends a session after this many minutes without mouse or key events, unless
     * neverTerminateSession is TRUE or this is null, zero or negative.
     */
    private Integer terminateMinutes = Integer.valueOf(30);
    private Boolean neverTerminateSession = Boolean.FALSE;
    private Integer badLoginAttempts = Integer.valueOf(5);
    private Boolean noAccountLockout = Boolean.FALSE;
    private Integer accountDormantDays = Integer.valueOf(30);
    /**
     * Unlike the other flags this one starts TRUE, so a new policy has accountNeverDormant set
     * alongside the 30-day value.
     */
    private Boolean accountNeverDormant = Boolean.TRUE;

    public Integer getPasswordExpiresDays() { return passwordExpiresDays; }
    public void setPasswordExpiresDays(Integer v) { passwordExpiresDays = v; }
    public Boolean getPasswordNeverExpires() { return passwordNeverExpires; }
    public void setPasswordNeverExpires(Boolean v) { passwordNeverExpires = v; }
    public Integer getRememberPasswordsNumber() { return rememberPasswordsNumber; }
    public void setRememberPasswordsNumber(Integer v) { rememberPasswordsNumber = v; }
    public Boolean getNoPasswordHistory() { return noPasswordHistory; }
    public void setNoPasswordHistory(Boolean v) { noPasswordHistory = v; }
    public Integer getTerminateMinutes() { return terminateMinutes; }
    public void setTerminateMinutes(Integer v) { terminateMinutes = v; }
    public Boolean getNeverTerminateSession() { return neverTerminateSession; }
    public void setNeverTerminateSession(Boolean v) { neverTerminateSession = v; }
    public Integer getBadLoginAttempts() { return badLoginAttempts; }
    public void setBadLoginAttempts(Integer v) { badLoginAttempts = v; }
    public Boolean getNoAccountLockout() { return noAccountLockout; }
    public void setNoAccountLockout(Boolean v) { noAccountLockout = v; }
    public Integer getAccountDormantDays() { return accountDormantDays; }
    public void setAccountDormantDays(Integer v) { accountDormantDays = v; }
    public Boolean getAccountNeverDormant() { return accountNeverDormant; }
    public void setAccountNeverDormant(Boolean v) { accountNeverDormant = v; }

}

package com.rennovio.metasys.ui.component.security;

import com.rennovio.framework.command.remote.AbstractBusinessObject;

/**
 * The profile of a user (full name, contact, language, start view, alarm sound).
 */
public class SecurityUserProfileModel extends AbstractBusinessObject
{
    private static final long serialVersionUID = 1L;

    private String fullName;
    private String emailAddress;
    private String phoneNumber;
    /** a new user, or one the server sends without a language, gets the default "en_US" */
    private String language = "en_US";
    private String defaultNavigationView;
    private Boolean audibleAlarm = Boolean.TRUE;

    public String getFullName() { return fullName; }
    public void setFullName(String v) { fullName = v; }
    public String getEmailAddress() { return emailAddress; }
    public void setEmailAddress(String v) { emailAddress = v; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String v) { phoneNumber = v; }
    public String getLanguage() { return language; }
    public void setLanguage(String v) { language = v; }
    public String getDefaultNavigationView() { return defaultNavigationView; }
    public void setDefaultNavigationView(String v) { defaultNavigationView = v; }
    public Boolean getAudibleAlarm() { return audibleAlarm; }
    public void setAudibleAlarm(Boolean v) { audibleAlarm = v; }

}

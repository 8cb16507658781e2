/*
 * Holds one additional tools menu entry: its display name, executable path, optional mnemonic,
 * where it is offered and whether it is a user or system preference. equals compares every one of
 * these fields and treats two null mnemonics as equal.
 */
package com.rennovio.metasys.ui.component.tools;

import com.rennovio.framework.command.remote.AbstractBusinessObject;

public class AdditionalToolsMenuItem extends AbstractBusinessObject {

    /**
     * These are the named values for preferenceType. The three-argument constructor sets -1, which
     * matches neither until setPreferenceType is called.
     */
    public static final int USER_PREF = 1;
    public static final int SYSTEM_PREF = 0;
    private String menuItemName;
    private String executablePath;
    private Character mnemonic;
    private Boolean availableInToolsMenu;
    private Boolean availableInGraphics;
    private int preferenceType;

    /**
     * The no-argument constructor leaves both Boolean flags null and preferenceType at 0, the same
     * value as SYSTEM_PREF.
     */
    public AdditionalToolsMenuItem() {
        super();
    }

    public AdditionalToolsMenuItem(String menuItemName, String executablePath, Character mnemonic) {
        this.menuItemName = menuItemName;
        this.executablePath = executablePath;
        this.mnemonic = mnemonic;
        // An item built from name, path and mnemonic is offered in both graphics and the tools
        // menu by default.
        this.availableInGraphics = true;
        this.availableInToolsMenu = true;
        this.preferenceType = -1;
    }

    public String getExecutablePath() {
        return executablePath;
    }

    public void setExecutablePath(String executablePath) {
        this.executablePath = executablePath;
    }

    public String getMenuItemName() {
        return menuItemName;
    }

    public void setMenuItemName(String menuItemName) {
        this.menuItemName = menuItemName;
    }

    public Character getMnemonic() {
        return mnemonic;
    }

    public void setMnemonic(Character mnemonic) {
        this.mnemonic = mnemonic;
    }

    public Boolean getAvailableInGraphics() {
        return availableInGraphics;
    }

    public void setAvailableInGraphics(Boolean availableInGraphics) {
        this.availableInGraphics = availableInGraphics;
    }

    public Boolean getAvailableInToolsMenu() {
        return availableInToolsMenu;
    }

    public void setAvailableInToolsMenu(Boolean availableInToolsMenu) {
        this.availableInToolsMenu = availableInToolsMenu;
    }

    public int getPreferenceType() {
        return preferenceType;
    }

    public void setPreferenceType(int preferenceType) {
        this.preferenceType = preferenceType;
    }

    /**
     * The argument must be an AdditionalToolsMenuItem, and this item's name, path and both flags
     * must be non-null, or the call throws.
     */
    @Override
    public boolean equals(Object obj) {
        
        AdditionalToolsMenuItem other = (AdditionalToolsMenuItem) obj;

        if (this.menuItemName.equals(other.getMenuItemName())
                && this.executablePath.equals(other.getExecutablePath())
                && this.availableInToolsMenu.equals(other.getAvailableInToolsMenu())
                && this.availableInGraphics.equals(other.getAvailableInGraphics())
                && this.preferenceType == other.getPreferenceType()) {
                // The mnemonic is compared last. Items are equal when both mnemonics match or both
                // are null; 'F' against null makes them differ.
                if (this.mnemonic != null && other.getMnemonic() != null) {
                        if (this.mnemonic.equals(other.getMnemonic())) {
                                return true;
                        }
                } else if (this.mnemonic == null && other.getMnemonic() == null) {
                        return true;
                }
        }

        return false;
    }
}

/*
 * Holds an action event: the source and id go to AWTEvent, and this class keeps a command string,
 * a timestamp and modifier flags. The shorter constructors chain into the five-argument one,
 * filling in defaults.
 */
package lt.selmera.chart.android.stubs.java.awt.event;

import lt.selmera.chart.android.stubs.java.awt.AWTEvent;

public class ActionEvent extends AWTEvent {

    private static final long serialVersionUID = -1345842121476689241L;

    public static final int ACTION_PERFORMED = 1001;
    
    protected String actionCommand;
    protected long when;
    protected int modifiers;

    /**
     * Chains with modifiers 0, which in turn sets when to 0L.
     */
    public ActionEvent(Object source, int id, String command) {
        this(source, id, command, 0);
    }

    /**
     * Passes 0L as the timestamp, so getWhen returns 0 for events built this way.
     */
    public ActionEvent(Object source, int id, String command, int modifiers) {
        this(source, id, command, 0L, modifiers);
    }

    public ActionEvent(Object source, int id, String command, long when, int modifiers) {
        super(source, id);
        this.actionCommand = command;
        this.when = when;
        this.modifiers = modifiers;
    }

    public String getActionCommand() {
        return actionCommand;
    }

    public long getWhen() {
        return when;
    }

    public int getModifiers() {
        return modifiers;
    }

}

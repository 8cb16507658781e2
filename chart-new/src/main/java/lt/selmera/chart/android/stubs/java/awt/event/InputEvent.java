package lt.selmera.chart.android.stubs.java.awt.event;

import lt.selmera.chart.android.stubs.java.awt.Component;

/**
 * Keyboard and mouse button state is kept as one bit mask in modifiers.
 */
public class InputEvent extends ComponentEvent {

    protected InputEvent(Component source, int id, long when, int modifiers) {
        super(source, id);
        this.modifiers = modifiers;
    }

    private static final long serialVersionUID = -8971192133742125572L;
    /**
      * The extended modifier for the first mouse button (mouse 1).
      */
      public static final int BUTTON1_DOWN_MASK = 1 << 10;
      /**
       * The extended modifier for the second mouse button (mouse 2).
       */
       public static final int BUTTON2_DOWN_MASK = 1 << 11;
       /**
        * The extended modifier for the third mouse button (mouse 3).
        */
        public static final int BUTTON3_DOWN_MASK = 1 << 12;

        
         /** The extended modifier for the alt key. */
         public static final int ALT_DOWN_MASK = 1 << 9;
         /** The extended modifier for the control key. */
         public static final int CTRL_DOWN_MASK = 1 << 7;
         /** The extended modifier for the shift key. */
         public static final int SHIFT_DOWN_MASK = 1 << 6;
    /**
     * The modifier flags.
     */
    protected int modifiers;

    /**
     * Marks the event as handled; isConsumed reports this afterwards.
     */
    public void consume() {
    	consumed = true;
    }
    
    /**
     * Returns <code>true</code> if the event has been consumed.
     * 
     * @return <code>true</code> if the event has been consumed
     */
    public boolean isConsumed() {
    	return consumed;
    }

    /**
     * Returns the raw mask; test it against the *_DOWN_MASK constants rather than for equality.
     */
    public int getModifiersEx() {
    	return modifiers;
    }

    /**
     * Returns <code>true</code> if the control key is pressed,
     * <code>false</code> otherwise.
     * 
     * @return <code>true</code> if the control key is
     *         pressed, <code>false</code> otherwise
     */
    public boolean isControlDown() {
    	// Each mask is a single bit, so other set bits do not affect the test. For example,
    	// modifiers 192 (CTRL 128 plus SHIFT 64) makes both this and isShiftDown return true.
    	return (modifiers & CTRL_DOWN_MASK) != 0;
    }

    /**
     * Returns <code>true</code> if the shift key is pressed,
     * <code>false</code> otherwise.
     * 
     * @return <code>true</code> if the shift key is pressed, <code>false</code>
     *         otherwise
     */
    public boolean isShiftDown() {
    	return (modifiers & SHIFT_DOWN_MASK) != 0;
    }
}

/*
 * Carries one pointer event: its type id (500 to 507), time, modifier mask, button, click count
 * and popup flag, with the position both in the source component and on screen. Only the component
 * position can change, through translatePoint; the screen position stays as built.
 */
package lt.selmera.chart.android.stubs.java.awt.event;

import lt.selmera.chart.android.stubs.java.awt.Component;
import lt.selmera.chart.android.stubs.java.awt.Point;

/**
 * A pointer event (from the mouse or a touch) with its position in the source component.
 */
public class MouseEvent extends InputEvent {
	private static final long serialVersionUID = 1L;

	public static final int MOUSE_CLICKED = 500;
	public static final int MOUSE_PRESSED = 501;
	public static final int MOUSE_RELEASED = 502;
	public static final int MOUSE_MOVED = 503;
	public static final int MOUSE_ENTERED = 504;
	public static final int MOUSE_EXITED = 505;
	public static final int MOUSE_DRAGGED = 506;
	public static final int MOUSE_WHEEL = 507;

	public static final int NOBUTTON = 0;
	public static final int BUTTON1 = 1;
	public static final int BUTTON2 = 2;
	public static final int BUTTON3 = 3;

	/**
	 * Not final, because translatePoint moves them.
	 */
	private int x;
	private int y;
	private final int xAbs;
	private final int yAbs;
	private final int clickCount;
	private final boolean popupTrigger;
	private final int button;
	private final long when;

	public MouseEvent(Component source, int id, long when, int modifiers, int x, int y, int clickCount,
			boolean popupTrigger) {
		// In this form the screen position defaults to (0, 0) and the button to NOBUTTON.
		this(source, id, when, modifiers, x, y, 0, 0, clickCount, popupTrigger, NOBUTTON);
	}

	public MouseEvent(Component source, int id, long when, int modifiers, int x, int y, int clickCount,
			boolean popupTrigger, int button) {
		// Screen position defaults to (0, 0).
		this(source, id, when, modifiers, x, y, 0, 0, clickCount, popupTrigger, button);
	}

	public MouseEvent(Component source, int id, long when, int modifiers, int x, int y, int xAbs, int yAbs,
			int clickCount, boolean popupTrigger, int button) {
		super(source, id, when, modifiers);
		this.when = when;
		this.x = x;
		this.y = y;
		this.xAbs = xAbs;
		this.yAbs = yAbs;
		this.clickCount = clickCount;
		this.popupTrigger = popupTrigger;
		this.button = button;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getXOnScreen() {
		return xAbs;
	}

	public int getYOnScreen() {
		return yAbs;
	}

	public Point getPoint() {
		// A new Point on each call, so changing it does not move the event.
		return new Point(x, y);
	}

	public void translatePoint(int dx, int dy) {
		// Shifts only the component position; getXOnScreen and getYOnScreen keep their values.
		// Example: (10, 20) moved by (-5, 5) reads (5, 25).
		x += dx;
		y += dy;
	}

	/**
	 * The modifier mask (the same bits as getModifiersEx).
	 */
	public int getModifiers() {
		return modifiers;
	}

	public int getClickCount() {
		return clickCount;
	}

	public int getButton() {
		return button;
	}

	public boolean isPopupTrigger() {
		return popupTrigger;
	}

	public long getWhen() {
		return when;
	}
}

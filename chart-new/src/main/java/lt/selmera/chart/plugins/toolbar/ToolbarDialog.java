/*
 * Undecorated, non-resizable dialog that draws its own title bar with a close button and can be
 * dragged to a new position with the mouse. initLayout builds a bordered frame panel with the
 * title pane at the top and the content panel in the centre, and getContentPane and add send
 * callers' components into that content panel. A WindowHandler repaints the title and borders in
 * the look-and-feel's active or inactive caption colours as the window gains or loses activation,
 * and sets a client property that CloseTabIcon reads when painting. Subclasses supply close(),
 * which the close button calls through CloseActionListener.
 */
package lt.selmera.chart.plugins.toolbar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.MouseInputListener;

public abstract class ToolbarDialog extends JDialog {

    private static final long serialVersionUID = 3011357566334937727L;
    /**
     * Caption colours are read once from UIManager when the class loads, so a later look-and-feel
     * change does not update them.
     */
    private static final Color activeCaptionColor = UIManager.getColor("activeCaption");
    private static final Color inactiveCaptionColor = UIManager.getColor("inactiveCaption");

    private static final Color activeCaptionBorderColor = UIManager.getColor("activeCaptionBorder");
    private static final Color inactiveCaptionBorderColor = UIManager.getColor("inactiveCaptionBorder");
    private static final Color activeCaptionTextColor = UIManager.getColor("activeCaptionText");

    private JPanel framePanel;
    private JPanel titlePane;
    private JPanel contentPanel;
    private JButton closeButton;
    /**
     * Zero spacing used for layout gaps, the close button border and the drag bounds checked in
     * MouseInputHandler.
     */
    private static final int NO_INSET = 0;

    /**
     * Builds the layout and then attaches the drag and activation listeners; the Dialog-owner
     * constructor below follows the same two steps.
     */
    public ToolbarDialog(Frame owner, boolean modal) {
        super(owner, modal);
        initLayout();
        installListeners();
    }

    /**
     * Only true is forwarded, so setVisible(false) returns without hiding the dialog.
     */
    public void setVisible(boolean newValue) {
        if (newValue) {
            super.setVisible(true);
        }
    }

    public ToolbarDialog(Dialog owner, boolean modal) {
        super(owner, modal);
        initLayout();
        installListeners();
    }

    protected JRootPane createRootPane() {
        // Root pane that re-packs the dialog whenever it is validated
        JRootPane rp = new JRootPane() {
            private static final long serialVersionUID = -3933158811838494903L;
            // Stops recursion: pack() validates the root pane again, which would call this method
            // once more without the flag.
            private boolean validating = false;

            public void validate() {
                super.validate();
                if (!validating) {
                    validating = true;
                    ToolbarDialog.this.pack();
                    validating = false;
                }
            }
        };
        rp.setOpaque(true);
        return rp;
    }

    /**
     * Returns the inner panel rather than the root pane's real content pane, framePanel, so
     * components added through it sit below the title pane.
     */
    public JPanel getContentPane() {
        return contentPanel;
    }

    public JPanel getTitlePane() {
        return titlePane;
    }
    /**
     * Sends components to the same inner panel that getContentPane returns, keeping them out of
     * the title area.
     */
    @Override
    public Component add(Component comp) {
        return contentPanel.add(comp);
    }

    private void initLayout() {
        // Without native decoration, this class supplies the title bar, the border and window
        // dragging itself.
        setUndecorated(true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        getRootPane().setName("Chart.Properties.Editor");
        // Overrides the modal flag passed to either constructor, so the dialog starts out
        // modeless.
        setModal(false);
        setResizable(false);
        setFocusable(false);

        framePanel = new JPanel(new BorderLayout());
        // Starts with the inactive border; setActive switches it once the window is activated.
        framePanel.setBorder(BorderFactory.createLineBorder(inactiveCaptionBorderColor, 1));
        setContentPane(framePanel);

        contentPanel = new JPanel(new BorderLayout());
        framePanel.add(contentPanel, BorderLayout.CENTER);

        // Horizontal gap of 10 between title children, no vertical gap.
        titlePane = new JPanel(new BorderLayout(10, NO_INSET));
        titlePane.setBackground(inactiveCaptionColor);
        framePanel.add(titlePane, BorderLayout.NORTH);

        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.LEFT, NO_INSET, NO_INSET));

        // The button shows only the painted 13-by-13 icon, with no text, no border and no focus
        // ring.
        closeButton = new JButton(new CloseTabIcon());
        /*
                + paintActive   java.lang.Boolean    Button renders active colors when appropriate using parent's window active state
         */
        closeButton.setFocusPainted(false);
        closeButton.setFocusable(false);
        closeButton.setOpaque(true);
        closeButton.setText(null);
        // CloseTabIcon reads this property to choose between active and inactive colours;
        // setActive keeps it in step with window activation.
        closeButton.putClientProperty("paintActive", Boolean.TRUE);
        closeButton.setBorder(new EmptyBorder(NO_INSET, NO_INSET, NO_INSET, NO_INSET));
        closeButton.putClientProperty("AccessibleName", "Close");
        closeButton.addActionListener(new CloseActionListener(this));

        buttonPane.add(closeButton, BorderLayout.EAST);
        buttonPane.setOpaque(false);
        titlePane.add(buttonPane, BorderLayout.EAST);
    }

    public abstract void close();

    /**
     * A single handler instance takes both press and drag events, so the offset it records on
     * press is still there while dragging.
     */
    private void installListeners() {
        MouseInputHandler handler = new MouseInputHandler();
        this.addMouseListener(handler);
        this.addMouseMotionListener(handler);
        this.addWindowListener(new WindowHandler());
    }

    private void setActive(boolean active) {
        // Computed before the branches so that debug mode, which changes only the panel colours,
        // still marks the close button active.
        Boolean paintActive = (active ? Boolean.TRUE : Boolean.FALSE);

        if (active) {
            titlePane.setBackground(activeCaptionColor);
            titlePane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, activeCaptionBorderColor));
            framePanel.setBorder(BorderFactory.createLineBorder(activeCaptionBorderColor, 1));
            // When ChartObjectPropertiesEditor.debugMode is set, the active colours just applied
            // are replaced by the inactive ones, so the title and frame always look inactive.
            if (ChartObjectPropertiesEditor.debugMode) {
                titlePane.setBackground(inactiveCaptionColor);
                titlePane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, inactiveCaptionBorderColor));
                framePanel.setBorder(BorderFactory.createLineBorder(inactiveCaptionBorderColor, 1));
            }
        } else {
            titlePane.setBackground(inactiveCaptionColor);
            titlePane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, inactiveCaptionBorderColor));
            framePanel.setBorder(BorderFactory.createLineBorder(inactiveCaptionBorderColor, 1));
        }

        closeButton.putClientProperty("paintActive", paintActive);

        // Repaints the whole root pane so that the borders and the close icon all show the new
        // colours.
        getRootPane().repaint();
    }

    /**
     * Ties setActive to window activation, so the caption colours follow focus between this dialog
     * and other windows.
     */
    private class WindowHandler extends WindowAdapter {
        public void windowActivated(WindowEvent ev) {
            setActive(true);
        }

        public void windowDeactivated(WindowEvent ev) {
            setActive(false);
        }
    }

    /**
     * Holds the drag state for one press; the event source must be a JDialog, since both press and
     * drag handlers cast to it.
     */
    private static class MouseInputHandler implements MouseInputListener {
        private boolean isMovingWindow;
        private int dragOffsetX;
        private int dragOffsetY;

        public void mousePressed(MouseEvent ev) {
            Point dragWindowOffset = ev.getPoint();
            JDialog w = (JDialog) ev.getSource();
            // Every press brings the dialog to the front, whether or not it starts a move.
            w.toFront();
            // With NO_INSET at zero, any press at or below the top edge and inside the dialog's
            // width starts a move.
            if (dragWindowOffset.y >= NO_INSET && dragWindowOffset.x >= NO_INSET
                    && dragWindowOffset.x < (w.getWidth() - NO_INSET)) {
                isMovingWindow = true;
                // Remembers where inside the dialog the press happened, so that this point stays
                // under the cursor while dragging.
                dragOffsetX = dragWindowOffset.x;
                dragOffsetY = dragWindowOffset.y;
            }
        }

        public void mouseReleased(MouseEvent ev) {
            isMovingWindow = false;
        }

        public void mouseMoved(MouseEvent ev) {
        }

        public void mouseDragged(MouseEvent ev) {
            JDialog frame = (JDialog) ev.getSource();
            if (isMovingWindow) {
                Point p = ev.getPoint();
                // Converts the point to screen coordinates: a press at (30,5), then a drag to
                // (35,8) while the dialog is at (100,200) on screen, gives (135,208), and the
                // dialog moves to (105,203).
                p.x += ev.getComponent().getLocationOnScreen().x;
                p.y += ev.getComponent().getLocationOnScreen().y;
                frame.setLocation(p.x - dragOffsetX, p.y - dragOffsetY);
            }
        }

        public void mouseEntered(MouseEvent ev) {
        }

        public void mouseExited(MouseEvent ev) {
        }

        public void mouseClicked(MouseEvent ev) {
        }

    }

    /**
     * Close glyph for the title bar button; it casts the component it paints on to JButton, so it
     * works only as a button icon.
     */
    private static class CloseTabIcon implements Icon {
        private int iconX, iconY;
        private int iconWidth;
        private int iconHeight = 13;

        public CloseTabIcon() {
            // The icon is square, 13 by 13 pixels.
            iconWidth = iconHeight;
        }
        public void paintIcon(Component c, Graphics g, int x, int y) {
            boolean debugMode = ChartObjectPropertiesEditor.debugMode;
            iconX = x;
            iconY = y;
            JButton iconButton = (JButton) c;
            ButtonModel buttonModel = iconButton.getModel();

            Color fgColor, bgColor, shadow;
            // Pressed-and-armed takes priority over rollover, which takes priority over the
            // paintActive property; in debug mode the first two states are skipped.
            if (buttonModel.isPressed() && buttonModel.isArmed() && !debugMode) {
                bgColor = activeCaptionColor.darker();
                fgColor = activeCaptionTextColor.darker();
                shadow = activeCaptionTextColor.darker();
            } else if (buttonModel.isRollover() && !debugMode) {
                bgColor = activeCaptionColor;
                fgColor = activeCaptionTextColor;
                shadow = activeCaptionTextColor;
            } else {
                if (iconButton.getClientProperty("paintActive") == Boolean.TRUE) {
                    bgColor = activeCaptionColor;
                    fgColor = activeCaptionBorderColor;
                    shadow = activeCaptionTextColor;
                } else {
                    bgColor = inactiveCaptionColor;
                    fgColor = inactiveCaptionBorderColor;
                    shadow = inactiveCaptionBorderColor;
                    // In debug mode an inactive button still uses the active colours.
                    if (debugMode) {
                        bgColor = activeCaptionColor;
                        fgColor = activeCaptionBorderColor;
                        shadow = activeCaptionTextColor;
                    }
                }
            }

            Color oldColor = g.getColor();

            g.setColor(bgColor);
            g.fillRect(iconX, iconY, iconWidth, iconHeight);

            g.setColor(fgColor);
            // Rounded outline 10 by 10 inside a one-pixel margin; the six lines below draw two
            // diagonals, each three pixels thick, from (x+3,y+3) to (x+9,y+9) and from (x+3,y+9)
            // to (x+9,y+3).
            g.drawRoundRect(x + 1, y + 1, iconWidth - 3, iconHeight - 3, 2, 2);
            g.setColor(shadow);
            g.drawLine(x + 3, y + 3, x + iconWidth - 4, y + iconHeight - 4);
            g.drawLine(x + 4, y + 3, x + iconWidth - 4, y + iconHeight - 5);
            g.drawLine(x + 3, y + 4, x + iconWidth - 5, y + iconHeight - 4);
            g.drawLine(x + 3, y + iconHeight - 4, x + iconWidth - 4, y + 3);
            g.drawLine(x + 4, y + iconHeight - 4, x + iconWidth - 4, y + 4);
            g.drawLine(x + 3, y + iconHeight - 5, x + iconWidth - 5, y + 3);

            // Restores the caller's colour so the shared Graphics is left as it was found.
            g.setColor(oldColor);
        }

        public int getIconWidth() {
            return iconWidth;
        }

        public int getIconHeight() {
            return iconHeight;
        }

    }
}

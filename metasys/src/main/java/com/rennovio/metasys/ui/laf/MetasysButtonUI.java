/*
 * Swing button delegate that paints each button from one of several shared image painters, chosen
 * by its enabled, pressed, rollover and focus state. It then draws the text and icon with Synth
 * layout helpers and the Nimbus style for the button. getState builds the Synth state bitmask used
 * for both the preferred size and text painting, so size and painting use the same font. Margins
 * and the icon-text gap are read from UIManager when the delegate is built and applied in
 * installDefaults.
 */
package com.rennovio.metasys.ui.laf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.Painter;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;
import javax.swing.plaf.nimbus.NimbusStyle;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthGraphicsUtils;
import javax.swing.plaf.synth.SynthUI;

public class MetasysButtonUI extends BasicButtonUI {
    private Integer iconTextGap = null;
    private Insets contentMargins = null;

    // Painters; we don't need more than one button painter since the actual
    // buttons use images
    private static final Insets buttonInsets = UIManager.getInsets("JCI.Button.Insets");
    /**
     * These painters are created once when the class is initialised and shared by every button.
     * Later changes to the UIManager insets or images do not reach them.
     */
    private static final ImagePainter painter = new ImagePainter(JCINimbusLAF.getMetasysIcon("button.png"), buttonInsets);
    private static final ImagePainter pressedPainter = new ImagePainter(JCINimbusLAF.getMetasysIcon("button_pressed.png"), buttonInsets);
    private static final ImagePainter disabledPainter = new ImagePainter(JCINimbusLAF.getMetasysIcon("button_disabled.png"), buttonInsets);
    private static final ImagePainter hoverPainter = new ImagePainter(JCINimbusLAF.getMetasysIcon("button_hover.png"), buttonInsets);

    // The focus painter is layered over the "normal" painters
    private static final FocusPainter focusPainter = new FocusPainter(JCINimbusLAF.getMetasysIcon("button_focus.png"), buttonInsets,
            JCINimbusLAF.getMetasysIcon("button.png"), buttonInsets);
    private static final FocusPainter hoverFocusPainter = new FocusPainter(JCINimbusLAF.getMetasysIcon("button_focus.png"), buttonInsets,
            JCINimbusLAF.getMetasysIcon("button_hover.png"), buttonInsets);
    private static final FocusPainter pressedFocusPainter = new FocusPainter(JCINimbusLAF.getMetasysIcon("button_focus.png"), buttonInsets,
            JCINimbusLAF.getMetasysIcon("button_pressed.png"), buttonInsets);

    // Lays out text and icon for painting and for the preferred size
    private SynthGraphicsUtils graphicsUtils = new SynthGraphicsUtils();

    // Create standard button UI
    public MetasysButtonUI() {
        // The standard margin comes from UIManager, and any other margin goes through the second
        // constructor.
        this(UIManager.getInsets("JCI.Button.ContentMargin"));
    }

    // Create a special button with a different margin attached
    public MetasysButtonUI(Insets margin) {
        // This is null if the key is absent, in which case installDefaults leaves the button's gap
        // unchanged.
        iconTextGap = (Integer) UIManager.get("Button.iconTextGap");
        this.contentMargins = margin;
    }

    public static ComponentUI createUI(JComponent c) {
        // Buttons of the lt.selmera.swing components get the calendar margin
        if (c.getClass().getName().startsWith("lt.selmera.swing")) {
            return new MetasysButtonUI(UIManager.getInsets("calendar.button.margin"));
        } else {
            return new MetasysButtonUI();
        }
    }

    // Decide which painter to use based on button state
    protected Painter getBackgroundPainter(AbstractButton button) {
        // Disabled takes precedence over pressed, rollover and focus, so a disabled focused button
        // shows the plain disabled image.
        if (!button.isEnabled()) {
            return disabledPainter;
        }
        // The focus overlay appears only if the button owns focus and has focus painting turned
        // on.
        boolean focus = button.isFocusOwner() && button.isFocusPainted();
        ButtonModel model = button.getModel();
        if (model.isPressed()) {
            return (focus) ? pressedFocusPainter : pressedPainter;

        } else if (model.isRollover()) {
            return (focus) ? hoverFocusPainter : hoverPainter;

        } else if (focus) {
            return focusPainter;
        }
        // An enabled, idle, unfocused button with border painting off gets null here, and paint
        // then draws only the text.
        return (button.isBorderPainted()) ? painter : null;
    }

    // The Metasys button color is always white unless the control is disabled
    protected Color getTextColor(AbstractButton button) {
        if (!button.isEnabled()) {
            return MetasysColor.ROSY_BROWN;
        } else {
            return Color.WHITE;
        }
    }

    // Picks the icon matching the current button state
    protected Icon getIcon(AbstractButton button) {
        Icon icon = null;
        ButtonModel model = button.getModel();
        if (!model.isEnabled()) {
            icon = button.getDisabledIcon();
        } else if (model.isPressed() && model.isArmed()) {
            icon = button.getPressedIcon();
        } else if (button.isRolloverEnabled() && model.isRollover()) {
            icon = button.getRolloverIcon();
        } else if (model.isSelected()) {
            icon = button.getSelectedIcon();
        }
        if (icon == null) {
            icon = button.getIcon();
        }
        return icon;
    }

    public Dimension getPreferredSize(JComponent c) {
        AbstractButton b = (AbstractButton) c;
        Dimension dim;
        Region region = NimbusLookAndFeel.getRegion(b);
        NimbusStyle s = NimbusLookAndFeel.getStyle(b, region);
        SynthContext ctxt = new SynthContext(b, region, s, getState(b));

        dim = graphicsUtils.getPreferredSize(ctxt, s.getFont(ctxt), b.getText(), getIcon(b), b.getHorizontalAlignment(),
                b.getVerticalAlignment(), b.getHorizontalTextPosition(), b.getVerticalTextPosition(), b.getIconTextGap(),
                b.getDisplayedMnemonicIndex());

        // The margin is added on top of the text-and-icon size. For example, a 60x20 content size
        // with a margin of 4,8,4,8 gives 76x28.
        Insets margin = b.getMargin();
        if (margin != null) {
            dim.height += margin.top;
            dim.height += margin.bottom;
            dim.width += margin.left;
            dim.width += margin.right;
        }
        return dim;
    }

    protected int getState(AbstractButton c) {
        int state = SynthUI.ENABLED;

        if (!c.isEnabled()) {
            state = SynthUI.DISABLED;
        }

        ButtonModel model = c.getModel();
        // This uses assignment, not OR, so it replaces the ENABLED or DISABLED value set above. A
        // press dragged off the button (not armed) counts as mouse-over.
        if (model.isPressed()) {
            if (model.isArmed()) {
                state = SynthUI.PRESSED;
            } else {
                state = SynthUI.MOUSE_OVER;
            }
        }

        // Rollover and the flags after it are ORed in, so one state can carry several bits, for
        // example PRESSED with FOCUSED.
        if (model.isRollover()) {
            state |= SynthUI.MOUSE_OVER;
        }

        if (model.isSelected()) {
            state |= SynthUI.SELECTED;
        }

        if (c.isFocusOwner() && c.isFocusPainted()) {
            state |= SynthUI.FOCUSED;
        }

        // Set the defaultCapable flag
        if (c instanceof JButton && ((JButton) c).isDefaultButton()) {
            state |= SynthUI.DEFAULT;
        }

        return state;
    }

    protected void installDefaults(AbstractButton b) {
        LookAndFeel.installProperty(b, "rolloverEnabled", Boolean.TRUE);
        // Only a null margin or one supplied by the look and feel is replaced, so a margin set by
        // application code is kept.
        if (b.getMargin() == null || (b.getMargin() instanceof UIResource)) {
            b.setMargin(contentMargins);
        }

        if (iconTextGap != null) {
            LookAndFeel.installProperty(b, "iconTextGap", iconTextGap);
        }
    }

    // Paint the background and then the text
    public void paint(Graphics g, JComponent c) {
        AbstractButton b = (AbstractButton) c;

        // The background is painted before the text so the text ends up on top of it.
        Painter backgroundPainter = getBackgroundPainter(b);
        if (backgroundPainter != null) {
            backgroundPainter.paint((Graphics2D) g, c, c.getWidth(), c.getHeight());
        }
        paintText((Graphics2D) g, b);
    }

    // Paint the text
    protected void paintText(Graphics2D g, AbstractButton button) {
        Region region = NimbusLookAndFeel.getRegion(button);
        NimbusStyle s = NimbusLookAndFeel.getStyle(button, region);
        SynthContext ctxt = new SynthContext(button, region, s, getState(button));

        // The colour and font are set on the graphics before delegating, and the font is the same
        // style font used for the preferred size.
        g.setColor(getTextColor(button));
        g.setFont(s.getFont(ctxt));
        // The final 0 is the text offset, so the text does not shift when the button is pressed.
        graphicsUtils.paintText(ctxt, g, button.getText(), getIcon(button), button.getHorizontalAlignment(), button.getVerticalAlignment(),
                button.getHorizontalTextPosition(), button.getVerticalTextPosition(), button.getIconTextGap(),
                button.getDisplayedMnemonicIndex(), 0);
    }
}

/*
 * Builds the application's Swing look and feel on top of Nimbus. Whenever Swing asks for the
 * defaults table, it takes the table Nimbus builds and then overwrites or adds entries on it. The
 * work runs in a fixed order: shared utility setup, then palette colors, then one helper per
 * component family. Because a later put replaces an earlier one, a key written by a later step
 * wins. Each helper writes colors, insets, fonts, delegate class names and painter objects under
 * Nimbus-style keys, and often shares one painter instance across several state keys. Icons are
 * fetched from a registry by file name, and two helpers also register name-based regions on the
 * active Nimbus look and feel.
 */
package com.rennovio.metasys.ui.laf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.DimensionUIResource;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;
import javax.swing.plaf.synth.Region;

/**
 * The only override is getDefaults, so all customisation happens when UIManager installs this look
 * and feel and asks it for its defaults table.
 */
public class JCINimbusLAF extends NimbusLookAndFeel {
	
	/**
	 * A single mutable Insets object is stored under both the TextField and PasswordField
	 * content-margin keys (top 2, left 2, bottom 1, right 2). Because it is static and shared,
	 * changing its fields changes both entries for every instance of this class at once.
	 */
	private static Insets textFieldInsets = new Insets(2, 2, 1, 2);
	/**
	 * The same color backs the Nimbus selection palette keys and the table and text-area selection
	 * keys, so changing this constant recolors every one of them together.
	 */
	private static final Color SELECTION_BACKGROUND = MetasysColor.ROYAL_BLUE;
	private static final Color SELECTION_FOREGROUND = Color.WHITE;
	
	/**
	 * init runs on every call, so each call writes the same keys again and builds fresh painter
	 * objects on whatever table super.getDefaults returns.
	 */
	@Override
	public UIDefaults getDefaults() {
		UIDefaults defaults = super.getDefaults();
		init(defaults);
		return defaults;
	}

	/**
	 * The order here matters. LAFUtilities.initializeLAF runs first, then the palette, then the
	 * component helpers. UIDefaults.put replaces an existing value, so whenever two steps write
	 * the same key, the later step's value is the one kept.
	 */
	private void init(UIDefaults defaults) {
		
		LAFUtilities.initializeLAF(defaults);
		defineJCINimbusColors(defaults);
		defineJCISwingComponents(defaults);
	}
	
	/**
	 * Casts whatever LAFRegistry returns for the file name. A null result passes through the cast
	 * unchanged, but an Icon that is not an ImageIcon throws ClassCastException here, during
	 * defaults setup.
	 */
	public static ImageIcon getMetasysIcon(String fileName) {
		return (ImageIcon)LAFRegistry.getIcon(fileName);
	}
	
	// <editor-fold defaultstate="collapsed" desc="JCINimbus">
	private void defineJCINimbusColors(UIDefaults defaults) {
		// nimbusSelection and nimbusSelectionBackground are Nimbus palette keys that other Nimbus
		// colors are derived from, unlike the component-specific keys set below.
		defaults.put("nimbusSelection", SELECTION_BACKGROUND);
		defaults.put("nimbusSelectionBackground", SELECTION_BACKGROUND);
		defaults.put("nimbusDisabledText", MetasysColor.GRAY);
		defaults.put("Panel.background", MetasysColor.WHITE_SMOKE);
		defaults.put("ScrollPane.background", MetasysColor.DARK_BLUE);
		defaults.put("TitledBorder.titleColor", MetasysColor.ROYAL_BLUE);
		defaults.put("Viewport.background", ColorUIResource.WHITE);
		
	}
	// </editor-fold>

	private void defineJCISwingComponents(UIDefaults defaults) {
		// No key written by one of these helpers is written by another, so their order among
		// themselves does not change the result. Only the earlier palette and utility steps can be
		// overridden by them.
		defineMetasysBrowseDataTypeField(defaults);
		defineMetasysBorders(defaults);
		defineMetasysButton(defaults);
		defineMetasysCalendar(defaults);
		defineMetasysCheckBox(defaults);
		defineMetasysCheckBoxMenuItem(defaults);
		defineMetasysComboBox(defaults);
		defineMetasysFileDialog(defaults);
		defineMetasysMenuBar(defaults);
		defineMetasysPopupMenu(defaults);
		defineMetasysProgressBar(defaults);
		defineMetasysRadioButton(defaults);
		defineMetasysScrollbar(defaults);

		defineMetasysScrollpane(defaults);
		defineMetasysSpinner(defaults);
		defineMetasysSplitPane(defaults);
		defineMetasysTabbedPane(defaults);
		defineMetasysTable(defaults);
		defineMetasysTextArea(defaults);
		defineMetasysTextPane(defaults);
		defineMetasysTextField(defaults);
		defineMetasysToolBar(defaults);
		defineMetasysToolTip(defaults);
		defineMetasysTree(defaults);
		defineMetasysList(defaults);
		defineMetasysOptionPane(defaults);
	}
	
	// <editor-fold defaultstate="collapsed" desc="Spinner">
	private void defineMetasysSpinner(UIDefaults defaults) {
		// Delegate classes are stored as fully qualified name strings. UIManager resolves the
		// SpinnerUI id to that class when a spinner's UI is created, so the class must be loadable
		// at that time.
		defaults.put("SpinnerUI", MetasysSpinnerUI.class.getName());
		defaults.put("Spinner.controlColor", MetasysColor.LIGHT_BLUE);
	}
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="JCIBorders">
	private void defineMetasysBorders(UIDefaults defaults) {
		// Every titled border gets this outline by default: one pixel thick, silver, with rounded
		// corners because the third argument is true.
		defaults.put("TitledBorder.border", new LineBorder(MetasysColor.SILVER, 1, true));
		defaults.put("TitledBorder.position", TitledBorder.DEFAULT_JUSTIFICATION);
		// A custom key outside the Nimbus set, holding the same value 6 as ProgressBar.roundness.
		// Nothing in this class reads it.
		defaults.put("MetasysBorderPainter.roundness", 6);
	}
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="TextArea">
	private void defineMetasysTextArea(UIDefaults defaults) {
		// Replaces the Nimbus synth delegate for text areas with the basic one. The basic delegate
		// installs its selection colors from the two TextArea selection keys set next, and no
		// longer uses the Nimbus state painters for text areas.
		defaults.put("TextAreaUI", BasicTextAreaUI.class.getName());
		defaults.put("TextArea.selectionBackground", SELECTION_BACKGROUND);
		defaults.put("TextArea.selectionForeground", SELECTION_FOREGROUND);
	}
	// </editor-fold>
	
	private void defineMetasysTextPane(UIDefaults defaults) {
		// Only the delegate is swapped here. All styling of text panes is left to
		// MetasysTextPaneUI.
		defaults.put("TextPaneUI", MetasysTextPaneUI.class.getName());
	}

	// <editor-fold defaultstate="collapsed" desc="ScrollPane">
	private void defineMetasysScrollpane(UIDefaults defaults) {
		// The plain and focused states both get a painter built with false, so focus does not
		// change a scroll pane's border. They are two separate instances with the same setting.
		defaults.put("ScrollPane[Enabled].borderPainter", new MetasysBorderPainter(false));
		defaults.put("ScrollPane[Enabled+Focused].borderPainter", new MetasysBorderPainter(false));
		((NimbusLookAndFeel)UIManager.getLookAndFeel()).register(Region.SCROLL_PANE, "\"ScrollPaneUnderTab\"");
		// The registration above casts the installed look and feel to NimbusLookAndFeel, so it
		// needs a Nimbus-based one. A quoted prefix makes keys apply only to scroll panes whose
		// component name is ScrollPaneUnderTab. Those get the painter built with true, while every
		// other scroll pane keeps the false painters set just above.
		defaults.put("\"ScrollPaneUnderTab\".borderPainter", new MetasysBorderPainter(true));	
	}
	// </editor-fold>
		
	// <editor-fold defaultstate="collapsed" desc="FileDialog">
	private void defineMetasysFileDialog(UIDefaults defaults) {
		// One flat fill in the same white-smoke shade used for panels and option panes covers the
		// enabled file chooser background.
		FillPainter painter = new FillPainter(MetasysColor.WHITE_SMOKE);
		defaults.put("FileChooser[Enabled].backgroundPainter", painter);
	}
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="OptionPane">
	private void defineMetasysOptionPane(UIDefaults defaults) {
		defaults.put("OptionPane.background", MetasysColor.WHITE_SMOKE);
		// Buttons in option dialogs are centered. The content margins that follow leave top 0,
		// left 0, bottom 5 and right 5 pixels.
		defaults.put("OptionPane.buttonOrientation", SwingConstants.CENTER);
		defaults.put("OptionPane.contentMargins", new InsetsUIResource(0, 0, 5, 5));
		// Each message type gets a registry image drawn through IconPainter instead of the default
		// Nimbus icon painter for that type.
		defaults.put("OptionPane[Enabled].errorIconPainter", new IconPainter(getMetasysIcon("errorIcon.png")));
		defaults.put("OptionPane[Enabled].informationIconPainter", new IconPainter(getMetasysIcon("infoIcon.png")));
		defaults.put("OptionPane[Enabled].questionIconPainter", new IconPainter(getMetasysIcon("questionIcon.png")));
		defaults.put("OptionPane[Enabled].warningIconPainter", new IconPainter(getMetasysIcon("warningIcon.png")));
	}
	// </editor-fold>
		
	// <editor-fold defaultstate="collapsed" desc="BrowseDataTypeField">
	private void defineMetasysBrowseDataTypeField(UIDefaults defaults) {
		((NimbusLookAndFeel)UIManager.getLookAndFeel()).register(Region.TEXT_FIELD, "\"BrowseDataTypeField\"");
		// The registration above works the same way as the scroll-pane one. Keys with this quoted
		// prefix apply only to text fields named BrowseDataTypeField, which get 2 pixels of margin
		// on every side, compared with 2, 2, 1, 2 for ordinary text fields.
		defaults.put("\"BrowseDataTypeField\".contentMargins", new Insets(2, 2, 2, 2));
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Button">
	private void defineMetasysButton(UIDefaults defaults) {
		// Buttons use a custom delegate.
		defaults.put("ButtonUI", MetasysButtonUI.class.getName());
		// These three insets are custom keys that nothing in this class reads. The content margin
		// is wider left and right (14) than top and bottom (4), and icon buttons get 6 on the
		// sides instead.
		defaults.put("JCI.Button.Insets", new Insets(4, 4, 4, 4));
		defaults.put("JCI.Button.ContentMargin", new Insets(4, 14, 4, 14));
		defaults.put("IconButtonMargin", new Insets(4, 6, 4, 6));
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Calendar">
	protected void defineMetasysCalendar(UIDefaults defaults) {
		// The lower-case calendar keys are not Nimbus keys. They give zero button margins; weekday
		// and date text in bold 12-point Dialog, a logical font available on every Java platform;
		// black labels; and royal blue behind the header, the weekday row and the selected date,
		// which has white text.
		defaults.put("calendar.button.margin", new Insets(0,0,0,0));
		defaults.put("calendar.header.foreground", Color.BLACK);
		defaults.put("calendar.header.background", MetasysColor.ROYAL_BLUE);
		defaults.put("calendar.weekday.font", new Font("Dialog", Font.BOLD, 12));
		defaults.put("calendar.weekday.foreground", Color.BLACK);
		defaults.put("calendar.weekday.background", MetasysColor.ROYAL_BLUE);
		defaults.put("calendar.dates.font", new Font("Dialog", Font.BOLD, 12));
		defaults.put("calendar.selected.foreground", Color.WHITE);
		defaults.put("calendar.selected.background", MetasysColor.ROYAL_BLUE);
		defaults.put("calendar.label.enabled.foreground", Color.BLACK);
		defaults.put("calendar.label.disabled.foreground", MetasysColor.GRAY);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="CheckBox">
	private void defineMetasysCheckBox(UIDefaults defaults) {
		// One painter is built per image and reused for every state combination that should look
		// the same. Combinations not named in this method keep whatever super.getDefaults put
		// there.
		IconPainter iconPainter = new IconPainter(getMetasysIcon("checkBox.png"));
		
		// Enabled and Focused:
		defaults.put("CheckBox[Enabled].iconPainter", iconPainter);
		defaults.put("CheckBox[Focused+Pressed].iconPainter", iconPainter);
		// Focused
		defaults.put("CheckBox[Focused].iconPainter", iconPainter);
		// Pressed
		defaults.put("CheckBox[Pressed].iconPainter", iconPainter);
		
		// Hovered:
		iconPainter = new IconPainter(getMetasysIcon("checkBox_hover.png"));
		// The hover image covers mouse-over with or without focus, while not selected.
		defaults.put("CheckBox[MouseOver].iconPainter", iconPainter);
		defaults.put("CheckBox[Focused+MouseOver].iconPainter", iconPainter);
		
		// Selected:
		iconPainter = new IconPainter(getMetasysIcon("checkBox_selected.png"));
		// Pressing or focusing a selected box keeps the plain selected image, so only hovering
		// changes a selected box.
		defaults.put("CheckBox[Selected].iconPainter", iconPainter);
		defaults.put("CheckBox[Focused+Pressed+Selected].iconPainter", iconPainter);
		defaults.put("CheckBox[Focused+Selected].iconPainter", iconPainter);
		defaults.put("CheckBox[Pressed+Selected].iconPainter", iconPainter);
		
		// Hover takes precedence over plain selected: mouse-over while selected, focused or not,
		// has its own image.
		iconPainter = new IconPainter(getMetasysIcon("checkBox_hoverAndSelected.png"));
		defaults.put("CheckBox[MouseOver+Selected].iconPainter", iconPainter);
		defaults.put("CheckBox[Focused+MouseOver+Selected].iconPainter", iconPainter);
		
		// Disabled has separate images for unselected and selected boxes.
		iconPainter = new IconPainter(getMetasysIcon("checkBox_disabled.png"));
		defaults.put("CheckBox[Disabled].iconPainter", iconPainter);

		iconPainter = new IconPainter(getMetasysIcon("checkBox_disabledAndSelected.png"));
		defaults.put("CheckBox[Disabled+Selected].iconPainter", iconPainter);

		// Focus does not swap the icon, because the Focused icon painter is the enabled image.
		// Instead focus is drawn by a background painter using focus.png with 4-pixel insets.
		// Radio buttons use the same setting.
		defaults.put("CheckBox[Focused].backgroundPainter", new FocusPainter(getMetasysIcon("focus.png"), new Insets(4, 4, 4, 4)));
		// These margins (3 top and bottom, 2 left and right) match the radio-button margins.
		defaults.put("CheckBox.contentMargins", new Insets(3, 2, 3, 2));
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="CheckBoxMenuItem">
	private void defineMetasysCheckBoxMenuItem(UIDefaults defaults) {
		
		// Menu check items get a right margin of 5, larger than the left of 2, and 8 pixels
		// between the check icon and the text.
		defaults.put("CheckBoxMenuItem.contentMargins", new Insets(3, 2, 3, 5));
		defaults.put("CheckBoxMenuItem.textIconGap", new Integer(8));

		// MouseOver reuses the enabled image, so hovering a menu item never changes its check
		// icon. Only selection and disabling change it.
		IconPainter iconPainter = new IconPainter(getMetasysIcon("checkBoxIcon.png"));
		defaults.put("CheckBoxMenuItem[Enabled].checkIconPainter", iconPainter);
		defaults.put("CheckBoxMenuItem[MouseOver].checkIconPainter", iconPainter);
		
		iconPainter = new IconPainter(getMetasysIcon("checkBoxIcon_selected.png"));
		defaults.put("CheckBoxMenuItem[Enabled+Selected].checkIconPainter", iconPainter);
		defaults.put("CheckBoxMenuItem[MouseOver+Selected].checkIconPainter", iconPainter);

		iconPainter = new IconPainter(getMetasysIcon("checkBoxIcon_disabled.png"));
		defaults.put("CheckBoxMenuItem[Disabled].checkIconPainter", iconPainter);
		
		iconPainter = new IconPainter(getMetasysIcon("checkBoxIcon_disabledAndSelected.png"));
		defaults.put("CheckBoxMenuItem[Disabled+Selected].checkIconPainter", iconPainter);
	}
	// </editor-fold>
	
	private void defineMetasysComboBox(UIDefaults defaults) {
		// The arrow button is 16 pixels and square. The combo itself is padded 3 on every side,
		// while the renderer, the text field and the list renderer inside it are each indented 2
		// pixels on the left only.
		defaults.put("ComboBox:\"ComboBox.arrowButton\".size", new Integer(16));
		defaults.put("ComboBox.squareButton", Boolean.TRUE);
		defaults.put("ComboBox.padding", new InsetsUIResource(3, 3, 3, 3));
		defaults.put("ComboBox:\"ComboBox.renderer\".contentMargins", new Insets(0, 2, 0, 0));
		defaults.put("ComboBox:\"ComboBox.textField\".contentMargins", new Insets(0, 2, 0, 0));
		defaults.put("ComboBox:\"ComboBox.listRenderer\".contentMargins", new Insets(0, 2, 0, 0));
		// The popup list is inset 2 pixels left and right and 0 top and bottom.
		defaults.put("ComboBox.popupInsets", new Insets(0, 2, 0, 2 ));

		// <editor-fold defaultstate="collapsed" desc="ComboBox.Button">
		
		Insets borderInsets = new Insets(4, 4, 4, 4);
		// borderInsets (4 on each side) is one mutable object shared by the three button painters,
		// the combo body painters and the focus painter below, so editing it moves all of those
		// borders together. padding is zero.
		Insets padding = new Insets(0, 0, 0, 0);		
		// Three images cover the arrow button's normal, hover and pressed looks.
		ImagePainter buttonPainterEnabled = new ImagePainter(getMetasysIcon("arrowButtonX.png"), borderInsets, padding);
		ImagePainter buttonPainterHovered = new ImagePainter(getMetasysIcon("arrowButton_hover.png"), borderInsets, padding);
		ImagePainter buttonPainterPressed = new ImagePainter(getMetasysIcon("arrowButtonX_pressed.png"), borderInsets, padding);
		
		// Disabled states reuse the enabled background. A disabled arrow button is told apart only
		// by the disabled arrow image set in the foreground painters below.
		defaults.put("ComboBox:\"ComboBox.arrowButton\"[Disabled].backgroundPainter", buttonPainterEnabled);
		defaults.put("ComboBox:\"ComboBox.arrowButton\"[Disabled+Editable].backgroundPainter", buttonPainterEnabled);
		defaults.put("ComboBox:\"ComboBox.arrowButton\"[Enabled].backgroundPainter", buttonPainterEnabled);
		defaults.put("ComboBox:\"ComboBox.arrowButton\"[Editable+Enabled].backgroundPainter", buttonPainterEnabled);
		defaults.put("ComboBox:\"ComboBox.arrowButton\"[Enabled+MouseOver].backgroundPainter", buttonPainterHovered);
		defaults.put("ComboBox:\"ComboBox.arrowButton\"[Editable+MouseOver].backgroundPainter", buttonPainterHovered);
		// Selected shares the pressed image, so a selected arrow button looks the same as one
		// being pressed.
		defaults.put("ComboBox:\"ComboBox.arrowButton\"[Pressed].backgroundPainter", buttonPainterPressed);
		defaults.put("ComboBox:\"ComboBox.arrowButton\"[Editable+Pressed].backgroundPainter", buttonPainterPressed);
		defaults.put("ComboBox:\"ComboBox.arrowButton\"[Selected].backgroundPainter", buttonPainterPressed);
		defaults.put("ComboBox:\"ComboBox.arrowButton\"[Editable+Selected].backgroundPainter", buttonPainterPressed);
		
		// <editor-fold defaultstate="collapsed" desc="ComboBox.Arrow">

		defaults.put("ComboBox:\"ComboBox.arrowButton\"[Disabled].foregroundPainter", new IconPainter(getMetasysIcon("arrow8x8Left_disabled.png"), getMetasysIcon("arrowLeft_disabled.png")));
		// Only five foreground states are set, and none of them names Editable, unlike the
		// background entries above. Selected reuses the pressed pair of images.
		defaults.put("ComboBox:\"ComboBox.arrowButton\"[Enabled].foregroundPainter", new IconPainter(getMetasysIcon("arrow8x8Left.png"), getMetasysIcon("arrowLeft.png")));
		defaults.put("ComboBox:\"ComboBox.arrowButton\"[MouseOver].foregroundPainter", new IconPainter(getMetasysIcon("arrow8x8Left_hover.png"), getMetasysIcon("arrowLeft_hover.png")));
		defaults.put("ComboBox:\"ComboBox.arrowButton\"[Pressed].foregroundPainter", new IconPainter(getMetasysIcon("arrow8x8Left_pressed.png"), getMetasysIcon("arrowLeft_pressed.png")));
		defaults.put("ComboBox:\"ComboBox.arrowButton\"[Selected].foregroundPainter", new IconPainter(getMetasysIcon("arrow8x8Left_pressed.png"), getMetasysIcon("arrowLeft_pressed.png")));
		
		// </editor-fold>
		
		// </editor-fold>

		// <editor-fold defaultstate="collapsed" desc="ComboBox">
		ImagePainter backgroundPainter = new ImagePainter(getMetasysIcon("border_locked.png"), borderInsets, ColorUIResource.WHITE);
		// Non-editable combo bodies in every unfocused state listed share one painter that draws
		// border_locked.png with a white fill.
		defaults.put("ComboBox[Disabled+Pressed].backgroundPainter", backgroundPainter);
		defaults.put("ComboBox[Disabled].backgroundPainter", backgroundPainter);
		defaults.put("ComboBox[Enabled+Selected].backgroundPainter", backgroundPainter);
		defaults.put("ComboBox[Enabled].backgroundPainter", backgroundPainter);
		defaults.put("ComboBox[MouseOver].backgroundPainter", backgroundPainter);
		defaults.put("ComboBox[Pressed].backgroundPainter", backgroundPainter);

		// Focused non-editable combos use a FocusPainter that is given both the focus image and
		// the border_locked image, each with borderInsets, plus the white fill.
		FocusPainter backgroundFocusPainter = new FocusPainter(getMetasysIcon("focus.png"), borderInsets, getMetasysIcon("border_locked.png"), borderInsets, ColorUIResource.WHITE);
		defaults.put("ComboBox[Focused+MouseOver].backgroundPainter", backgroundFocusPainter);
		defaults.put("ComboBox[Focused+Pressed].backgroundPainter", backgroundFocusPainter);
		defaults.put("ComboBox[Focused].backgroundPainter", backgroundFocusPainter);

		// Editable combos use border_right.png for their body, and their inner text field uses
		// border_left.png. Editable+Focused gets this plain painter, not the focus painter used
		// for non-editable combos.
		backgroundPainter = new ImagePainter(getMetasysIcon("border_right.png"), borderInsets, ColorUIResource.WHITE);
		defaults.put("ComboBox[Disabled+Editable].backgroundPainter", backgroundPainter);
		defaults.put("ComboBox[Editable+Pressed].backgroundPainter", backgroundPainter);
		defaults.put("ComboBox[Editable+Enabled].backgroundPainter", backgroundPainter);
		defaults.put("ComboBox[Editable+MouseOver].backgroundPainter", backgroundPainter);
		defaults.put("ComboBox[Editable+Focused].backgroundPainter", backgroundPainter);

		backgroundPainter = new ImagePainter(getMetasysIcon("border_left.png"), borderInsets, ColorUIResource.WHITE);
		// Only the enabled and focused states of the inner text field are set here.
		defaults.put("ComboBox:\"ComboBox.textField\"[Enabled].backgroundPainter", backgroundPainter);
		defaults.put("ComboBox:\"ComboBox.textField\"[Enabled+Focused].backgroundPainter", backgroundPainter);
		// </editor-fold>

	}

	private void defineMetasysMenuBar(UIDefaults defaults) {
		// The menu delegate and its submenu arrow icon are replaced, and the menu bar becomes a
		// flat dark-blue fill with 2-pixel top and bottom margins.
		defaults.put("MenuUI", MetasysMenuUI.class.getName());
		defaults.put("Menu.arrowIcon", getMetasysIcon("menuArrowIcon.png"));
		defaults.put("MenuBar[Enabled].backgroundPainter", new FillPainter(MetasysColor.DARK_BLUE));
		defaults.put("MenuBar.contentMargins", new Insets(2, 1, 2, 1));
		defaults.put("MenuItem.contentMargins", new Insets(3, 5, 3, 5));
		// Disabled menu items use dark gray text.
		defaults.put("MenuItem.disabledForeground", MetasysColor.DARK_GRAY);
	}

	private void defineMetasysPopupMenu(UIDefaults defaults) {
		defaults.put("PopupMenu.contentMargins", new Insets(3, 3, 3, 3));
		// A single popup painter, built from the popup background color and black, serves the
		// enabled popup state.
		MetasysPopupMenuPainter popupPainter  = new MetasysPopupMenuPainter(MetasysColor.POPUP_MENU_BACKGROUND, Color.BLACK);
		defaults.put("PopupMenu[Enabled].backgroundPainter", popupPainter);
	}
	
	// <editor-fold defaultstate="collapsed" desc="ProgressBar">
	private void defineMetasysProgressBar(UIDefaults defaults) {
		// Progress bars use a custom delegate. repaintInterval and cycleTime are standard
		// progress-bar keys. barColor, indeterminateBarCount, barSize and roundness are extra keys
		// set alongside them.
		defaults.put("ProgressBarUI", MetasysProgressBarUI.class.getName());
		defaults.put("ProgressBar.background", MetasysColor.WHITE_SMOKE);
		defaults.put("ProgressBar.barColor", MetasysColor.PALE_BLUE);
		defaults.put("ProgressBar.indeterminateBarCount", 16);
		defaults.put("ProgressBar.barSize", 5);
		defaults.put("ProgressBar.repaintInterval", 50);
		defaults.put("ProgressBar.cycleTime", 100);
		defaults.put("ProgressBar.roundness", 6);	
		// LoginProgressBar.preferredSize (152 by 25) is a custom key that nothing in this class
		// reads.
		defaults.put("LoginProgressBar.preferredSize", new Dimension(152, 25));		
	}
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="RadioButton">
	private void defineMetasysRadioButton(UIDefaults defaults) {

		IconPainter iconPainter;

		// Disabled and selected:
		iconPainter = new IconPainter(getMetasysIcon("radioButton_disabledAndSelected.png"));
		// Disabled radio buttons have separate images for unselected and selected.
		defaults.put("RadioButton[Disabled+Selected].iconPainter", iconPainter);

		// Disabled:
		iconPainter = new IconPainter(getMetasysIcon("radioButton_disabled.png"));
		defaults.put("RadioButton[Disabled].iconPainter", iconPainter);

		// Enabled and Focused:
		iconPainter = new IconPainter(getMetasysIcon("radioButton.png"));
		// Focus alone does not change the icon; the focus ring comes from the background painter
		// set at the end of this method.
		defaults.put("RadioButton[Enabled].iconPainter", iconPainter);
		defaults.put("RadioButton[Focused].iconPainter", iconPainter);

		// Hovered and selected:
		iconPainter = new IconPainter(getMetasysIcon("radioButton_hoverAndSelected.png"));
		// Hover-and-selected also covers pressed-and-selected, so pressing a selected button shows
		// the same image as hovering over it.
		defaults.put("RadioButton[Focused+MouseOver+Selected].iconPainter", iconPainter);
		defaults.put("RadioButton[Focused+Pressed+Selected].iconPainter", iconPainter);
		defaults.put("RadioButton[MouseOver+Selected].iconPainter", iconPainter);
		defaults.put("RadioButton[Pressed+Selected].iconPainter", iconPainter);

		// Hovered:
		iconPainter = new IconPainter(getMetasysIcon("radioButton_hover.png"));
		// Pressed states without Selected likewise reuse the hover image.
		defaults.put("RadioButton[Focused+MouseOver].iconPainter", iconPainter);
		defaults.put("RadioButton[Focused+Pressed].iconPainter", iconPainter);
		defaults.put("RadioButton[MouseOver].iconPainter", iconPainter);
		defaults.put("RadioButton[Pressed].iconPainter", iconPainter);

		// Selected:
		iconPainter = new IconPainter(getMetasysIcon("radioButton_selected.png"));
		// The plain selected image is kept only where there is no hover or press.
		defaults.put("RadioButton[Focused+Selected].iconPainter", iconPainter);
		defaults.put("RadioButton[Selected].iconPainter", iconPainter);

		defaults.put("RadioButton[Focused].backgroundPainter", new FocusPainter(getMetasysIcon("focus.png"), new Insets(4, 4, 4, 4)));
		defaults.put("RadioButton.contentMargins", new Insets(3, 2, 3, 2));

	}
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="ScrollBar">
	private void defineMetasysScrollbar(UIDefaults defaults) {
		// controlColor matches Spinner.controlColor. Buttons and thumb are 16 pixels, and both
		// button gaps are 0, so the buttons sit directly against the track.
		defaults.put("ScrollBar.controlColor", MetasysColor.LIGHT_BLUE);
		defaults.put("ScrollBar:\"ScrollBar.button\".size", new Integer(16));
		defaults.put("ScrollBar.thumbHeight", new Integer(16));
		defaults.put("ScrollBar.decrementButtonGap", new Integer(0));
		defaults.put("ScrollBar.incrementButtonGap", new Integer(0));

		// <editor-fold defaultstate="collapsed" desc="ScrollBarButton">
		// <editor-fold defaultstate="collapsed" desc="ScrollBarButton.Background">
		ScrollBarBackgroundPainter backgroundPainter = new ScrollBarBackgroundPainter(ScrollBarBackgroundPainter.ControlStates.DISABLED, false);
		defaults.put("ScrollBar:\"ScrollBar.button\"[Disabled].backgroundPainter", backgroundPainter);

		backgroundPainter = new ScrollBarBackgroundPainter(ScrollBarBackgroundPainter.ControlStates.ENABLED, false);
		defaults.put("ScrollBar:\"ScrollBar.button\"[Enabled].backgroundPainter", backgroundPainter);

		backgroundPainter = new ScrollBarBackgroundPainter(ScrollBarBackgroundPainter.ControlStates.HOVERED, false);
		defaults.put("ScrollBar:\"ScrollBar.button\"[MouseOver].backgroundPainter", backgroundPainter);

		backgroundPainter = new ScrollBarBackgroundPainter(ScrollBarBackgroundPainter.ControlStates.PRESSED, false);
		defaults.put("ScrollBar:\"ScrollBar.button\"[Pressed].backgroundPainter", backgroundPainter);
		// </editor-fold>
		
		// <editor-fold defaultstate="collapsed" desc="ScrollBarButton.Arrow">
		defaults.put("ScrollBar:\"ScrollBar.button\"[Disabled].foregroundPainter", new IconPainter(getMetasysIcon("arrowLeft_disabled.png")));
		// All four states use left-arrow images. The same keys serve both scroll-bar buttons in
		// either orientation, since no direction-specific images are set here.
		defaults.put("ScrollBar:\"ScrollBar.button\"[Enabled].foregroundPainter", new IconPainter(getMetasysIcon("arrowLeft.png")));
		defaults.put("ScrollBar:\"ScrollBar.button\"[MouseOver].foregroundPainter", new IconPainter(getMetasysIcon("arrowLeft_hover.png")));
		defaults.put("ScrollBar:\"ScrollBar.button\"[Pressed].foregroundPainter", new IconPainter(getMetasysIcon("arrowLeft_pressed.png")));
		// </editor-fold>		
		// </editor-fold>
		
		// <editor-fold defaultstate="collapsed" desc="ScrollBarThumb">
		backgroundPainter = new ScrollBarBackgroundPainter(ScrollBarBackgroundPainter.ControlStates.TRACK, false);
		// Disabled and enabled tracks share one TRACK painter.
		defaults.put("ScrollBar:ScrollBarTrack[Disabled].backgroundPainter", backgroundPainter);
		defaults.put("ScrollBar:ScrollBarTrack[Enabled].backgroundPainter", backgroundPainter);

		backgroundPainter = new ScrollBarBackgroundPainter(ScrollBarBackgroundPainter.ControlStates.ENABLED, true);
		// Thumb painters are set for enabled, mouse-over and pressed only. No disabled thumb entry
		// is written here.
		defaults.put("ScrollBar:ScrollBarThumb[Enabled].backgroundPainter", backgroundPainter);

		backgroundPainter = new ScrollBarBackgroundPainter(ScrollBarBackgroundPainter.ControlStates.HOVERED, true);
		defaults.put("ScrollBar:ScrollBarThumb[MouseOver].backgroundPainter", backgroundPainter);
		
		backgroundPainter = new ScrollBarBackgroundPainter(ScrollBarBackgroundPainter.ControlStates.PRESSED, true);
		defaults.put("ScrollBar:ScrollBarThumb[Pressed].backgroundPainter", backgroundPainter);
		// </editor-fold>
	}
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="SplitPane">
	private void defineMetasysSplitPane(UIDefaults defaults) {
		// A custom delegate with a divider 5 pixels thick.
		defaults.put("SplitPaneUI", MetasysSplitPaneUI.class.getName());
		defaults.put("SplitPane.dividerSize", new Integer(5));		
	}
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="TabbedPane">
	private void defineMetasysTabbedPane(UIDefaults defaults) {

		// One painter per tab state. The TabBackgroundPainter entries that follow are custom color
		// keys, not Nimbus keys.
		TabBackgroundPainter backgroundTabSelectedPainter = new TabBackgroundPainter(TabBackgroundPainter.TabStates.SELECTED);
		TabBackgroundPainter backgroundTabPainter = new TabBackgroundPainter(TabBackgroundPainter.TabStates.NORMAL);
		TabBackgroundPainter backgroundTabHoveredPainter = new TabBackgroundPainter(TabBackgroundPainter.TabStates.HOVERED);
				
		defaults.put("TabBackgroundPainter.borderColor", MetasysColor.SHADOW3);
		defaults.put("TabBackgroundPainter.bottomColorNormal", MetasysColor.GRAY);
		defaults.put("TabBackgroundPainter.bottomColorHovered", MetasysColor.LIGHT_GRAY);
		defaults.put("TabBackgroundPainter.topColorNormal", ColorUIResource.WHITE);
		defaults.put("TabBackgroundPainter.topColorHovered", ColorUIResource.WHITE);
		defaults.put("TabBackgroundPainter.selectedBarColor", MetasysColor.LIGHT_BLUE);
		defaults.put("TabBackgroundPainter.selectedBarHighlightColor", LAFUtilities.adjustColor(MetasysColor.LIGHT_BLUE, 16, 16, 16));
		defaults.put("TabBackgroundPainter.selectedBackgroundColor", MetasysColor.WHITE_SMOKE);
		
		// Metasys Tab = Nimbus TabbedPaneTab
		defaults.put("TabbedPane[Enabled].background", MetasysColor.MIDNIGHT_BLUE);
		// Tabs get 10 pixels of margin on each side, 2 above and none below.
		defaults.put("TabbedPane:TabbedPaneTab.contentMargins", new Insets(2, 10, 0, 10));	
		// Unselected tabs use the normal painter whether disabled, enabled or pressed, and only
		// hover changes them. Every combination that includes Selected, even Disabled+Selected,
		// uses the selected painter, so a selected tab looks the same whatever else applies.
		defaults.put("TabbedPane:TabbedPaneTab[Disabled].backgroundPainter", backgroundTabPainter);
		defaults.put("TabbedPane:TabbedPaneTab[Enabled].backgroundPainter", backgroundTabPainter);
		defaults.put("TabbedPane:TabbedPaneTab[Enabled+Pressed].backgroundPainter", backgroundTabPainter);
		defaults.put("TabbedPane:TabbedPaneTab[Enabled+MouseOver].backgroundPainter", backgroundTabHoveredPainter);
		defaults.put("TabbedPane:TabbedPaneTab[Focused+MouseOver+Selected].backgroundPainter", backgroundTabSelectedPainter);
		defaults.put("TabbedPane:TabbedPaneTab[Focused+Pressed+Selected].backgroundPainter", backgroundTabSelectedPainter);
		defaults.put("TabbedPane:TabbedPaneTab[Focused+Selected].backgroundPainter", backgroundTabSelectedPainter);
		defaults.put("TabbedPane:TabbedPaneTab[MouseOver+Selected].backgroundPainter", backgroundTabSelectedPainter);
		defaults.put("TabbedPane:TabbedPaneTab[Pressed+Selected].backgroundPainter", backgroundTabSelectedPainter);
		defaults.put("TabbedPane:TabbedPaneTab[Selected].backgroundPainter", backgroundTabSelectedPainter);
		defaults.put("TabbedPane:TabbedPaneTab[Disabled+Selected].backgroundPainter", backgroundTabSelectedPainter);

		// Metasys TabArea = Nimbus TabbedPaneTabArea
		FillPainter fillPainter  = new FillPainter(true);
		// A single FillPainter built with true covers all four tab-area states. The margins leave
		// 2 pixels above and on the left, none below and 1 on the right.
		defaults.put("TabbedPane:TabbedPaneTabArea.contentMargins", new Insets(2, 2, 0, 1));
		defaults.put("TabbedPane:TabbedPaneTabArea[Enabled].backgroundPainter", fillPainter);
		defaults.put("TabbedPane:TabbedPaneTabArea[Disabled].backgroundPainter", fillPainter);
		defaults.put("TabbedPane:TabbedPaneTabArea[Enabled+MouseOver].backgroundPainter", fillPainter);
		defaults.put("TabbedPane:TabbedPaneTabArea[Enabled+Pressed].backgroundPainter", fillPainter);		
	}
	// </editor-fold>
	
	private void defineMetasysTable(UIDefaults defaults) {
		// Replaces the Nimbus synth table delegate with the basic one, which installs the
		// selection and grid colors from the Table keys set here.
		defaults.put("TableUI", BasicTableUI.class.getName());		
		defaults.put("Table.selectionBackground", SELECTION_BACKGROUND);
		defaults.put("Table.selectionForeground", SELECTION_FOREGROUND);
		defaults.put("Table.rowColor", ColorUIResource.WHITE);
		defaults.put("Table.alternateRowColor", MetasysColor.WHITE_SMOKE2);
		defaults.put("Table.gridColor", ColorUIResource.LIGHT_GRAY);
		// The header has its own delegate, and its background and empty space get separate
		// TableHeaderPainter instances. The cell border is empty except for 2 pixels above and
		// below.
		defaults.put("TableHeaderUI", MetasysTableHeaderUI.class.getName());
		defaults.put("TableHeader.background", MetasysColor.PALE_GOLDENROD);
		defaults.put("TableHeader.cellBorder", BorderFactory.createEmptyBorder(2, 0, 2, 0));		
		defaults.put("TableHeader.backgroundPainter", new TableHeaderPainter()); 
		defaults.put("TableHeader.emptySpacePainter", new TableHeaderPainter());
		// FixedColumnTablePane and TableCellRenderer are custom keys. The cell renderer colors
		// (white on royal blue) match the selection colors used by tables.
		defaults.put("FixedColumnTablePane.border", BorderFactory.createLineBorder(MetasysColor.GRAY, 1));
		defaults.put("FixedColumnTablePane.background", ColorUIResource.WHITE);
		defaults.put("TableCellRenderer.background", MetasysColor.ROYAL_BLUE);
		defaults.put("TableCellRenderer.foreground", ColorUIResource.WHITE);
	}
	
	private void defineMetasysTextField(UIDefaults defaults) {
		// One border painter, built with false as for ordinary scroll panes, is shared by every
		// text-field, password-field and spinner-field entry below.
		MetasysBorderPainter textFieldPainter = new MetasysBorderPainter(false);

		// Both field types point at the same static Insets object.
		defaults.put("TextField.contentMargins", textFieldInsets);
		defaults.put("PasswordField.contentMargins", textFieldInsets);

		defaults.put("TextField.background", ColorUIResource.WHITE);
		defaults.put("PasswordField.background", ColorUIResource.WHITE);

		// Disabled (background)
		Color background = decodeColor("nimbusBlueGrey", -0.015872955f, -0.07995863f, 0.15294117f, 0);
		// The disabled background is derived from the nimbusBlueGrey palette key through
		// decodeColor, and one Color object serves both field types.
		defaults.put("TextField[Disabled].background", background);
		defaults.put("PasswordField[Disabled].background", background);

		// Disabled (border)
		defaults.put("TextField[Disabled].borderPainter", textFieldPainter);
		defaults.put("PasswordField[Disabled].borderPainter", textFieldPainter);

		// Enabled (border)
		defaults.put("TextField[Enabled].borderPainter", textFieldPainter);
		defaults.put("PasswordField[Enabled].borderPainter", textFieldPainter);

		// Focused (border)
		defaults.put("TextField[Focused].borderPainter", textFieldPainter);
		defaults.put("PasswordField[Focused].borderPainter", textFieldPainter);
		
		// Spinner editor fields use the text-field border painter as their background painter,
		// across five states.
		defaults.put("Spinner:Panel:\"Spinner.formattedTextField\"[Disabled].backgroundPainter", textFieldPainter);
		defaults.put("Spinner:Panel:\"Spinner.formattedTextField\"[Enabled].backgroundPainter", textFieldPainter);
		defaults.put("Spinner:Panel:\"Spinner.formattedTextField\"[Focused+Selected].backgroundPainter", textFieldPainter);
		defaults.put("Spinner:Panel:\"Spinner.formattedTextField\"[Focused].backgroundPainter", textFieldPainter);
		defaults.put("Spinner:Panel:\"Spinner.formattedTextField\"[Selected].backgroundPainter", textFieldPainter);
	}	

	private void defineMetasysToolBar(UIDefaults defaults) {
		// UIDefaults.put with a null value removes the key. The handle icon and the four edge
		// border painters therefore drop out of the table rather than being kept with a null
		// value.
		defaults.put("ToolBar.handleIcon", null);
		// The toolbar separator is drawn from an image, and toolbars get a custom background
		// painter.
		defaults.put("ToolBarSeparator[Enabled].backgroundPainter", new IconPainter(getMetasysIcon("toolBarSeparatorX.png")));
		defaults.put("ToolBar[North].borderPainter", null);
		defaults.put("ToolBar[South].borderPainter", null);
		defaults.put("ToolBar[East].borderPainter", null);
		defaults.put("ToolBar[West].borderPainter", null);		
		defaults.put("ToolBar.backgroundPainter", new ToolBarBackgroundPainter());
	}
	
	private void defineMetasysToolTip(UIDefaults defaults) {
		// The tooltip image is drawn with 7-pixel insets, third argument true. The content margins
		// are 3 at top and left and 7 at bottom and right, matching the image insets on those two
		// sides.
		ImagePainter backgroundPainter  = new ImagePainter(getMetasysIcon("toolTipBackground.png"), new Insets(7, 7, 7, 7), true);
		defaults.put("ToolTip[Enabled].backgroundPainter", backgroundPainter);
		defaults.put("ToolTip[Disabled].backgroundPainter", backgroundPainter);		
		defaults.put("ToolTip.contentMargins", new Insets(3, 3, 7, 7));
	}

	private void defineMetasysTree(UIDefaults defaults) {
		// Collapsed and expanded handles use the same image whether the row is selected or not.
		IconPainter collapsedIconPainter = new IconPainter(getMetasysIcon("treeCollapsedIcon.gif"));
		IconPainter expandedIconPainter = new IconPainter(getMetasysIcon("treeExpandedIcon.gif"));
		
		defaults.put("Tree.background", ColorUIResource.WHITE);
		defaults.put("Tree.drawHorizontalLines", true);
		defaults.put("Tree.drawVerticalLines", true);
		defaults.put("Tree.linesStyle", "dashed");
		// The tree UI adds these two indents, so each child level sits 6 + 12 = 18 pixels to the
		// right of its parent.
		defaults.put("Tree.leftChildIndent", new Integer(6));
		defaults.put("Tree.rightChildIndent", new Integer(12));
		defaults.put("Tree[Enabled].collapsedIconPainter", collapsedIconPainter);
		defaults.put("Tree[Enabled+Selected].collapsedIconPainter", collapsedIconPainter);
		defaults.put("Tree[Enabled].expandedIconPainter", expandedIconPainter);
		defaults.put("Tree[Enabled+Selected].expandedIconPainter", expandedIconPainter);
	}

	private void defineMetasysList(UIDefaults defaults) {
		// Lists get a white background and 1 pixel of spacing between cells in each direction.
		defaults.put("List.background", ColorUIResource.WHITE);
		defaults.put("List.intercellSpacing", new DimensionUIResource(1, 1));
	}

	// Derives a color from a Nimbus palette key; falls back to plain HSB when Nimbus is not active
	private Color decodeColor(String key, float hOffset, float sOffset, float bOffset, int aOffset) {
		// With Nimbus installed, getDerivedColor with true returns a UIResource color tied to the
		// palette key. The three float arguments are offsets from that key's base color.
		if (UIManager.getLookAndFeel() instanceof NimbusLookAndFeel) {
			NimbusLookAndFeel nimbusLAF = (NimbusLookAndFeel)UIManager.getLookAndFeel();
			return nimbusLAF.getDerivedColor(key, hOffset, sOffset, bOffset, aOffset, true);
		}
		// On this path the offsets are used directly as absolute hue, saturation and brightness,
		// and aOffset is ignored because getHSBColor always builds an opaque color.
		return Color.getHSBColor(hOffset, sOffset, bOffset);
	}	
}

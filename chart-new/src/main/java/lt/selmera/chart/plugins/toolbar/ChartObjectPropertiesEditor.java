/*
 * Drives a floating Swing toolbar that lets the user pick an object drawn on a JChartPanel and
 * edit its text and paint styles, load or save those styles as .mchs files, apply colour themes
 * and undo changes. Once installListeners has run, a right-button release on the chart calls
 * showToolbar. On first use that builds the dialog, then it fills the object chooser from the
 * chart's object map and syncs every control through updateToolBarGUIState. Each edit pushes an
 * undoable action onto undoStack, clears redoStack, changes the selected object's TextStyle or
 * PaintStyle and re-syncs the controls. Saving moves the undo history into savedStack, so New and
 * Open can still roll it back. drawSelectedObjectBounds outlines the selected and rollover objects
 * on a given graphics context, and registered ToolbarEventListeners hear every action, visibility
 * and selection change.
 */
package lt.selmera.chart.plugins.toolbar;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputListener;
import javax.swing.filechooser.FileFilter;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.android.stubs.java.awt.BasicStroke;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Component;
import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.java.awt.Stroke;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.awt.AwtComponentBridge;
import lt.selmera.chart.chart2D.axis.AxisTitle;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartElementEntity;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.JavaGraphics;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.StyleEditorEntity;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.chart.style.tags.LabeledChartPaintTags;
import lt.selmera.chart.style.tags.MarkerTextPaintTags;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.util.ChangeThemeAction;
import lt.selmera.util.EditStyleAction;
import lt.selmera.util.EditStyleActionType;
import lt.selmera.util.StyleLoader;
import lt.selmera.util.StyleWriter;

public class ChartObjectPropertiesEditor {
	/**
	 * Name preselected in the save dialog when no file has been chosen yet; chooseStyleFile
	 * appends the .mchs extension to any approved name that lacks it.
	 */
	private static final String DEFAULT_FILE_NAME = "Untitled.mchs";
	private static final String APP_TITLE = "MonarchCharts";
	/**
	 * Confirmation text used by newStyles and openStyles when a file is current and undoStack
	 * still holds unsaved edits.
	 */
	private static final String UNSAVED_CHANGES_MESSAGE = "Your style changes will be lost. Proceed?";
	private static final Color HIGHLIGHT_COLOR = new Color(255, 204, 0);
	/**
	 * Rollover outline is 2 units wide with a one-element dash array of 4, so 4-unit dashes
	 * alternate with 4-unit gaps, telling it apart from the solid selection stroke below.
	 */
	private static final BasicStroke rolloverStroke = new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 4, new float[] { 4 }, 0);
	private static final BasicStroke selectionStroke = new BasicStroke(2f);
	
	private JChartPanel chartPanel;
	private ToolbarDialog toolbarDialog;
	private MouseInputHandler mouseHandler;
	private JButton loadButton;
	private JPopupMenu savePopupMenu;
	private JPopupMenu openPopupMenu;
	private JMenuItem newItem;
	private JMenuItem openItem;
	private JMenuItem saveItem;
	private JMenuItem saveAsItem;
	private JMenuItem revertItem;
	private JButton saveButton;
	private JToggleButton selectionToggle;
	private JChartObjectItemChooser objectChooser;
	private JSeparator firstSeparator;
	private JComboBox fontComboBox;
	private JSpinner fontSizeSpinner;
	private JToggleButton boldToggle;
	private JToggleButton italicToggle;
	private JToggleButton underlineToggle;
	private JColorChooserButton fontColorButton;
	private JSeparator secondSeparator;
	private JColorChooserButton foregroundColorButton;
	private JColorChooserButton backgroundColorButton;
	private JThemeChooserButton themeButton;
	
	/**
	 * Working copy of the selected text's font; the font edit methods derive a new font from it
	 * and write the result back into textStyle under the current paint tag.
	 */
	private Font font;
	private TextStyle textStyle;
	private PaintStyle paintStyle;
	/**
	 * Paint tag of the selected object; when non-null, styles are read and written per tag,
	 * otherwise through the style's default getters and setters.
	 */
	private AbstractPaintTags paintTag;
	/**
	 * Object whose styles the controls edit; setSelectedObject compares it by identity, so only a
	 * different entry notifies listeners.
	 */
	private ChartObjectsMap.TaggedChartObject selectedObject;
	/**
	 * Object under the mouse while selection mode is on, refreshed when the rollover timer fires
	 * and cleared when the mouse leaves the chart.
	 */
	private ChartObjectsMap.TaggedChartObject rolloverObject;
	/**
	 * Chart that owns the selected object, looked up in updateSelection; the theme button is shown
	 * only while it is non-null, and themes are applied to it.
	 */
	private Chart<?> chart = null;
	private ThemeChooser themeChooser = new ThemeChooser();
	/**
	 * File last loaded or saved; while it is null, a plain Save asks for a file first and New or
	 * Open skip the unsaved-changes prompt.
	 */
	private File currentFile;
	private boolean updating; // set while controls are refreshed, so their listeners do not apply changes
	private Timer rolloverTimer;
	private Color themeColor;
	/**
	 * Edits made since the last save or load, newest on top; a non-empty stack is what enables
	 * Revert, Save and Save As.
	 */
	private Stack<EditStyleAction> undoStack = new Stack<EditStyleAction>();
	/**
	 * Filled only by undoToRedo for Ctrl+Y; every new edit clears it.
	 */
	private Stack<EditStyleAction> redoStack = new Stack<EditStyleAction>();
	/**
	 * Edits already written to a file, kept so newStyles and openStyles can still roll them back
	 * through undoSaved.
	 */
	private Stack<EditStyleAction> savedStack = new Stack<EditStyleAction>();
	private boolean hasObjects; // if there is at least one available object
	private boolean listenersInstalled;
	/**
	 * Last mouse position passed to scheduleRollover, read by updateRollover when the timer fires.
	 */
	private Point lastMousePoint;
	/**
	 * Toolbar elements the host allows; all start enabled, and updateToolBarGUIState shows a
	 * control only when its element is in this set.
	 */
	private EnumSet<ToolbarElements> enabledElements = EnumSet.allOf(ToolbarElements.class);
	protected ArrayList<ToolbarEventListener> listeners = new ArrayList<ToolbarEventListener>();
	public static boolean debugMode = false;
	
	/**
	 * Colour of the selection outline; subclasses can override this and the three getters below to
	 * change how the outlines look.
	 */
	protected Color getSelectionOutlineColor() {
		return ChartObjectPropertiesEditor.HIGHLIGHT_COLOR;
	}
	
	protected Color getRolloverOutlineColor() {
		return ChartObjectPropertiesEditor.HIGHLIGHT_COLOR;
	}
	
	protected Stroke getSelectionOutlineStroke() {
		return selectionStroke;
	}
	
	protected Stroke getRolloverOutlineStroke() {
		return rolloverStroke;
	}
	
	/**
	 * Constructs chart objects editor pane. Use the chart object editor
	 * pane to interactively edit certain chart entities:
	 * <ul>
	 * <li> chart series
	 * <li> chart
	 * <li> all chart objects
	 * <li> etc.
	 * </ul>
	 * Use {@code showToolbar(Point)} to show toolbar window, {@code hideToolbar()} to
	 * hide the toolbar window.
	 * Call {@code installListeners()} to show the toolbar on a right mouse
	 * button click on the chart.
	 * 
	 * @param chartPanel
	 *            The chart to which the chart objects editor is attached to
	 *            (cannot be {@code null}).
	 */
	public ChartObjectPropertiesEditor(JChartPanel chartPanel) {
		// Only stores the panel; no window, control or mouse listener exists until showToolbar or
		// installListeners is called.
		this.chartPanel = chartPanel;
	}

	/**
	 * Shows the chart editing toolbar window.
	 * 
	 * @param point
	 *            Point (relative to the chart component) where to show the
	 *            toolbar window.
	 */
	public void showToolbar(Point point) {
		// The dialog and all controls are built once, on the first call; setupToolBar must run
		// before updateSelection and updateToolBarGUIState below, which dereference the controls
		// it creates.
		if (toolbarDialog == null) {
			toolbarDialog = createFloatingWindow();
			// point is relative to the chart, so it is offset by the chart's screen origin; e.g. a
			// chart at screen (200, 150) and a click at (30, 40) puts the dialog at (230, 190).
			Point pc = AwtComponentBridge.awtOf(this.chartPanel.getComponent()).getLocationOnScreen();
			toolbarDialog.setLocation(pc.x + point.x, pc.y + point.y);
			setupToolBar(toolbarDialog);
			if (debugMode) {
				pc = AwtComponentBridge.awtOf(this.chartPanel.getComponent()).getLocationOnScreen();
				toolbarDialog.setLocation(pc.x + point.x, pc.y + point.y);
			}
		} else {
			// Later calls reuse the same dialog and controls, even after hideToolbar disposed it,
			// and only move it to the new point.
			Point pc = AwtComponentBridge.awtOf(this.chartPanel.getComponent()).getLocationOnScreen();
			toolbarDialog.setLocation(pc.x + point.x, pc.y + point.y);
		}
		// A null event gives no point to hit-test, so the chooser lists every object and the index
		// comes from Utils.indexOfLastObject with null candidates.
		updateSelection((MouseEvent)null);
		updateToolBarGUIState();
		toolbarDialog.setVisible(true);
		fireVisibilityChanged(true);
	}

	/**
	 * Creates the floating toolbar window.
	 * 
	 * @return ToolbarDialog
	 */
	protected ToolbarDialog createFloatingWindow() {
		boolean debug = ChartObjectPropertiesEditor.debugMode;
		Window windowAncestor = SwingUtilities.getWindowAncestor(AwtComponentBridge.awtOf(chartPanel.getComponent()));
		ToolbarDialog dialog;
		
		// The dialog is owned by the chart's top-level window when that is a Frame or a Dialog,
		// and has no owner otherwise; each variant routes close() to hideToolbar, so closing the
		// window clears the selection and notifies listeners.
		if (windowAncestor instanceof Frame) {
			dialog = new ToolbarDialog((Frame) windowAncestor, false) {
				private static final long serialVersionUID = 1976347655225386379L;
				
				@Override
				public void close() {
					ChartObjectPropertiesEditor.this.hideToolbar();
				}
			};
			if (!debug) return dialog;
		}
		if (windowAncestor instanceof Dialog) {
			dialog = new ToolbarDialog((Dialog) windowAncestor, false) {
				private static final long serialVersionUID = 6532546035183585580L;

				@Override
				public void close() {
					ChartObjectPropertiesEditor.this.hideToolbar();
				}
			};
			if (!debug) return dialog;
		}
		
		dialog = new ToolbarDialog((Frame) null, false) {
			private static final long serialVersionUID = -8901230159585162799L;

			@Override
			public void close() {
				ChartObjectPropertiesEditor.this.hideToolbar();
			}
		};
		return dialog;
	}
		
	/**
	 * Updates selected/rollover objects references and GUI state depending on
	 * some conditions.
	 * 
	 * @param event
	 *            current mouse event which initiates selected object update
	 */
	private void updateSelection(MouseEvent event) {
		boolean debug = ChartObjectPropertiesEditor.debugMode;
		// The chooser is rebuilt on each call so its entries match the objects the chart map
		// currently holds.
		objectChooser.clearItems();
		ChartObjectsMap chartObjectsMap = chartPanel.getChartObjectsMap();
		List<? extends ChartObjectsMap.TaggedChartObject> objects = Utils.getUniqueObjects(chartObjectsMap, false);
		// hasObjects also decides whether updateToolBarGUIState shows the object chooser at all.
		hasObjects = (objects != null && !objects.isEmpty());
		if (hasObjects) {
			for (ChartObjectsMap.TaggedChartObject entry : objects) {
				objectChooser.addChartObject(entry);
				if (debug) return;
			}			
			List<ChartObjectsMap.TaggedChartObject> candidates = null;
			if (event != null) {
				// The panel's tagged hit test takes precedence; only when it finds nothing does
				// every object of the map under the point become a candidate.
				ChartObjectsMap.TaggedChartObject candidate = this.chartPanel.findTaggedObjectAt(new Point2D(event.getX(), event.getY()));
				if (candidate != null)
				{
					candidates = new ArrayList<ChartObjectsMap.TaggedChartObject>();
					candidates.add(candidate);
				}
				else
					candidates = new ArrayList<ChartObjectsMap.TaggedChartObject>(chartObjectsMap.findAllObjectsAt(new Point2D(event.getX(), event.getY())));
			}
			// candidates stays null when no event was given; Utils.indexOfLastObject turns the
			// object list and candidates into the chooser index to select.
			objectChooser.selectIndex(Utils.indexOfLastObject(objects, candidates));
			if (debug) {
				objectChooser.selectIndex(-1);
			}
		} else {
			objectChooser.selectIndex(-1);
		}
		
		// The selection is read back from the chooser, so it becomes null after index -1, and the
		// owning chart is then looked up for that selection.
		setSelectedObject(objectChooser.getSelectedChartObject());
		chart = Utils.findChart(selectedObject, objects);
	}

	/**
	 * Keeps the toolbar dialog horizontally within the chart component.
	 */
	private void keepToolbarInView() {
		// getLocationOnScreen needs a displayed component, so nothing is moved while the chart is
		// not showing.
		if (!chartPanel.getComponent().isShowing()) {
			return;
		}
		Point p = new Point(this.toolbarDialog.getX(), this.toolbarDialog.getY());
		int pcLocOnScreenX = AwtComponentBridge.awtOf(chartPanel.getComponent()).getLocationOnScreen().x;
		int pcWidth = chartPanel.getComponent().getWidth();
		
		// Right edge is checked first, then the left edge; e.g. a chart at screen x 100 and 400
		// wide with a 150-wide toolbar at x 420 ends at 570, past 500, so it moves to 350; a
		// toolbar wider than the chart is then pinned to x 100 by the second check.
		if (p.x + this.toolbarDialog.getWidth() > pcLocOnScreenX + pcWidth) {
			p.x = pcLocOnScreenX + pcWidth - this.toolbarDialog.getWidth();
		}
		if (p.x < pcLocOnScreenX) {
			p.x = pcLocOnScreenX;
		}
		toolbarDialog.setLocation(p.x, p.y);
	}
	
	/**
	 * Updates font controls.
	 */
	private void updateFontControls() {
		boolean debug = ChartObjectPropertiesEditor.debugMode;
		Color color;
		if (paintTag != null)
		{
			// Axis title fonts are read from the object itself, which is cast to AxisTitle or else
			// to Axis; axis label fonts from the Axis; any other tag from the text style.
			if (AxisTextPaintTags.TITLE == paintTag)
			{
				if (selectedObject.getChartObject() instanceof AxisTitle)
				{
					font = JavaGraphics.toAwt(((AxisTitle)selectedObject.getChartObject()).getFont(AxisTextPaintTags.TITLE));
				}
				else
				{
					font = JavaGraphics.toAwt(((Axis)selectedObject.getChartObject()).getFont(AxisTextPaintTags.TITLE));
				}
			}
			else if (AxisTextPaintTags.LABEL == paintTag)
			{
				font = JavaGraphics.toAwt(((Axis)selectedObject.getChartObject()).getFont(AxisTextPaintTags.LABEL));
				if (debug)
				{
					font = JavaGraphics.toAwt(textStyle.getFont(paintTag));
				}
			}
			else
				font = JavaGraphics.toAwt(textStyle.getFont(paintTag));
			
			color = textStyle.getColor(paintTag);
			if (debug)
			{
				font = JavaGraphics.toAwt(textStyle.getFont());
				color = textStyle.getColor();
			}
		}
		else
		{
			// With no paint tag the style's default font and colour are shown.
			font = JavaGraphics.toAwt(textStyle.getFont());
			color = textStyle.getColor();
		}
		
		// These setters run while updating is true, so the listeners they trigger do not write the
		// values back into the style or push undo entries.
		boldToggle.setSelected(font.isBold());
		italicToggle.setSelected(font.isItalic());
		if (underlineToggle != null) {
			// underline state is read from the font attributes
			Object o = font.getAttributes().get(TextAttribute.UNDERLINE);
			underlineToggle.setSelected(o != null);
		}
		fontSizeSpinner.setValue(font.getSize());
		fontComboBox.setSelectedItem(font.getName());
		fontColorButton.setSelectedColor(color);
	}
	
	/**
	 * Updates color controls.
	 */
	private void updateColorControls() {
		// The paint mode decides what the background button shows: the gradient style in gradient
		// mode, the solid background colour in any other mode.
		PaintMode mode = paintTag != null 
			? paintStyle.getPaintMode(paintTag)
			: paintStyle.getPaintMode();
		Color backColor;
		if (PaintMode.GRADIENT_PAINT != mode) 
		{
			backColor = paintTag != null
				? paintStyle.getBackground(paintTag)
				: paintStyle.getBackground();
			backgroundColorButton.setSelectedColor(backColor);
			if (debugMode)
			{
				backgroundColorButton.setSelectedGradient(paintTag != null
						? paintStyle.getGradientStyle(paintTag)
						: paintStyle.getGradientStyle());
			}
		}
		else
		{
			backgroundColorButton.setSelectedGradient(paintTag != null
					? paintStyle.getGradientStyle(paintTag)
					: paintStyle.getGradientStyle());
		}
		Color foregroundColor = paintTag != null
			? paintStyle.getForeground(paintTag)
			: paintStyle.getForeground();
		foregroundColorButton.setSelectedColor(foregroundColor);
	}
	
	/**
	 * Updates all GUI controls.
	 */
	protected void updateToolBarGUIState() {
		boolean debug = ChartObjectPropertiesEditor.debugMode;
		// updating stays true until the controls are synced, so applyFontName, applyFontSize and
		// the bold, italic and underline handlers ignore the events these updates raise.
		updating = true;
		boolean hasPaint = false;
		boolean hasText = false;
		// Styles are re-read from the selected object each time; with no selection, textStyle,
		// paintStyle and paintTag keep their previous values but every style control is hidden.
		if (selectedObject != null) {
			textStyle = (TextStyle) selectedObject.getChartObject().getStyle(
					StyleType.TEXT);
			paintStyle = (PaintStyle) selectedObject.getChartObject().getStyle(
					StyleType.PAINT);
			paintTag = selectedObject.getPaintTag();
			hasText = textStyle != null;
			if (hasText) {
				updateFontControls();
			}
			hasPaint = paintStyle != null;
			if (hasPaint) {
				updateColorControls();
			}
		}

		boolean value;

		// Each element below follows one pattern: compute visibility from enabledElements and the
		// selection's styles, compare it with the old visibility, and fire
		// elementVisibilityChanged only when it differs.
		value = enabledElements.contains(ToolbarElements.NAVIGATION)
				&& hasObjects;
		boolean old = objectChooser.isVisible();
		objectChooser.setVisible(value);
		if (value != old) {
			fireElementVisibilityChanged(ToolbarElements.NAVIGATION, value);
		}

		value = enabledElements.contains(ToolbarElements.MOUSE_SELECTION);
		old = selectionToggle.isVisible();
		selectionToggle.setVisible(value);
		// Disabling mouse selection while it is on switches it off the way a user click would: the
		// rollover timer stops, listeners hear MOUSE_SELECTION and the rollover is cleared with a
		// repaint.
		if (!value && selectionToggle.isSelected()) {
			selectionToggle.setSelected(false);
			if (rolloverTimer != null) {
				rolloverTimer.stop();
			}
			fireActionPerformed(ToolbarElements.MOUSE_SELECTION);
			setRolloverObject(null, true);
		}
		if (value != old) {
			fireElementVisibilityChanged(ToolbarElements.MOUSE_SELECTION, value);
		}
		selectionToggle.setToolTipText(selectionToggle.isSelected()
				? "Hide selection"
				: "Show selection");

		value = enabledElements.contains(ToolbarElements.FOREGROUND_COLOR)
				&& hasPaint;
		old = foregroundColorButton.isVisible();
		foregroundColorButton.setVisible(value);
		if (old != value) {
			fireElementVisibilityChanged(ToolbarElements.FOREGROUND_COLOR,
					value);
		}

		value = enabledElements.contains(ToolbarElements.BACKGROUND_COLOR)
				&& hasPaint;
		old = backgroundColorButton.isVisible();
		backgroundColorButton.setVisible(value);
		if (value != old) {
			fireElementVisibilityChanged(ToolbarElements.BACKGROUND_COLOR,
					value);
		}

		secondSeparator
				.setVisible(foregroundColorButton.isVisible()
						|| backgroundColorButton.isVisible());

		boolean fontName = enabledElements
				.contains(ToolbarElements.FONT_NAME);
		boolean fontSize = enabledElements
				.contains(ToolbarElements.FONT_SIZE);
		boolean fontColor = enabledElements
				.contains(ToolbarElements.FONT_COLOR);
		boolean fontStyle = enabledElements
				.contains(ToolbarElements.FONT_MODIFIERS);
		// The separator before the font controls appears when the name, colour or modifier control
		// is enabled and the selection has a text style; font size alone does not show it.
		firstSeparator.setVisible((fontName || fontColor || fontStyle)
				&& hasText);

		value = fontName && hasText;
		old = fontComboBox.isVisible();
		fontComboBox.setVisible(value);
		if (value != old) {
			fireElementVisibilityChanged(ToolbarElements.FONT_NAME, value);
		}

		value = fontSize && hasText;
		old = fontSizeSpinner.isVisible();
		fontSizeSpinner.setVisible(value);
		if (value != old) {
			fireElementVisibilityChanged(ToolbarElements.FONT_SIZE, value);
		}

		value = fontColor && hasText;
		old = fontColorButton.isVisible();
		fontColorButton.setVisible(value);
		if (value != old) {
			fireElementVisibilityChanged(ToolbarElements.FONT_COLOR, value);
		}

		value = fontStyle && hasText;
		old = boldToggle.isVisible();
		boldToggle.setVisible(value);
		italicToggle.setVisible(value);
		if (underlineToggle != null) {
			underlineToggle.setVisible(value);
		}
		if (value != old) {
			fireElementVisibilityChanged(ToolbarElements.FONT_MODIFIERS, value);
		}

		// Themes are offered only when a chart is known and selection mode is off.
		value = enabledElements.contains(ToolbarElements.THEME)
				&& chart != null && !selectionToggle.isSelected();
		old = themeButton.isVisible();
		themeButton.setVisible(value);
		if (value != old) {
			fireElementVisibilityChanged(ToolbarElements.THEME, value);
		}

		// Revert, Save and Save As need unsaved edits; after a save or load the undo stack is
		// empty, so they stay disabled until the next edit.
		boolean canUndo = !undoStack.isEmpty();

		value = enabledElements.contains(ToolbarElements.NEW);
		old = newItem.isVisible();
		newItem.setVisible(value);
		if (value != old) {
			fireElementVisibilityChanged(ToolbarElements.NEW, value);
		}

		value = enabledElements.contains(ToolbarElements.LOAD);
		old = openItem.isVisible();
		openItem.setVisible(value);
		if (value != old) {
			fireElementVisibilityChanged(ToolbarElements.LOAD, value);
		}

		value = enabledElements.contains(ToolbarElements.REVERT);
		old = revertItem.isVisible();
		revertItem.setVisible(value);
		revertItem.setEnabled(value && canUndo);
		if (value != old) {
			fireElementVisibilityChanged(ToolbarElements.REVERT, value);
		}

		// The open button stays visible while any of its menu items is, but it is enabled only
		// while Open itself is visible.
		value = newItem.isVisible() || openItem.isVisible()
				|| revertItem.isVisible();
		loadButton.setVisible(value);
		loadButton.setEnabled(openItem.isVisible());

		value = enabledElements.contains(ToolbarElements.SAVE);
		old = saveItem.isVisible();
		saveButton.setVisible(value);
		saveItem.setVisible(value);
		saveAsItem.setVisible(value);
		// In the demo browser the save button stays visible even with SAVE disabled, so its menu
		// can still offer Save image.
		saveButton.setVisible(value || DemoUtils.isInDemoBrowser());
		saveItem.setEnabled(value && canUndo);
		saveAsItem.setEnabled(value && canUndo);
		if (value != old) {
			fireElementVisibilityChanged(ToolbarElements.SAVE, value);
		}

		// pack resizes the dialog to the controls now visible before keepToolbarInView measures
		// its width.
		toolbarDialog.pack();
		keepToolbarInView();
		updating = false;
		repaintChart();
		if (AbstractChartObject.debugMode) debugMode  = !debug;
	}
	
	/**
	 * Sets up chart objects editor toolbar GUI panel.
	 * 
	 * @return JPanel - tools panel
	 */
	protected JPanel setupToolsPanel() {
		boolean debug = ChartObjectPropertiesEditor.debugMode;
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		
		panel.add(new JSeparator(SwingConstants.VERTICAL));

		ImageIcon loadIcon = new ImageIcon(this.getClass().getResource(
				"resources/load.png"));
		
		loadButton = new JPropertiesButton(new IconWithDropDownIcon(loadIcon));
		loadButton.setDisabledIcon(new IconWithDropDownIcon(Utils.createDisabledIcon(loadIcon)));
		loadButton.setToolTipText("Open");
		loadButton.addMouseListener(new MouseAdapter() {
			@Override
            public void mousePressed(MouseEvent event) {
				// A press on the arrow part of the icon opens the New/Open/Revert menu, provided
				// at least one of them is enabled; a press elsewhere opens a style file directly
				// when LOAD is enabled.
				if (((IconWithDropDownIcon) loadButton.getIcon()).isInDropDownArea(event.getX())) {
					if (!enabledElements.contains(ToolbarElements.LOAD)
							&& !enabledElements.contains(ToolbarElements.NEW)
							&& !enabledElements.contains(ToolbarElements.REVERT)) return;
					getOpenFileChoosePopupMenu().show(loadButton, 0, loadButton.getSize().height);
					if (!debugMode) return;
				}

				if (enabledElements.contains(ToolbarElements.LOAD)) {
					loadButton.setEnabled(false);
					loadButton.setEnabled(true);
					openStyles();
				}
			}
		});
		panel.add(loadButton);
		
		ImageIcon saveIcon = new ImageIcon(this.getClass().getResource(
				"resources/Save.png"));
		
		saveButton = new JPropertiesButton(new IconWithDropDownIcon(saveIcon));
		saveButton.setDisabledIcon(new IconWithDropDownIcon(Utils.createDisabledIcon(saveIcon)));
		updateSaveTooltip((File)null);
		saveButton.addMouseListener(new MouseAdapter() {
			@Override
            public void mousePressed(MouseEvent event) {
				if (!saveButton.isEnabled()) {
					return;
				}
				// The arrow part shows the Save/Save As menu; the rest of the button saves to the
				// current file and asks for one only when none is set.
				if (((IconWithDropDownIcon) saveButton.getIcon()).isInDropDownArea(event.getX())) {
					getSaveFileChoosePopupMenu().show(saveButton, 0, saveButton.getSize().height);
					if (!debugMode) return;
				}
				
				if (!enabledElements.contains(ToolbarElements.SAVE)) {
					return;
				}
				saveButton.setEnabled(false);
				saveButton.setEnabled(true);
				saveStyles2(false);
			}
		});
		panel.add(saveButton);
				
		panel.add(new JSeparator(SwingConstants.VERTICAL));
		ImageIcon showSelectedIcon = new ImageIcon(this.getClass().getResource(
				"resources/ShowSelected.png"));
		selectionToggle = new JPropertiesToggledButton(showSelectedIcon);
		selectionToggle.setToolTipText("Hide selection");
		selectionToggle.setSelected(false);
		selectionToggle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				toggleSelectionMode();
			}
		});
		panel.add(selectionToggle);

		firstSeparator = new JSeparator(SwingConstants.VERTICAL);
		panel.add(firstSeparator);

		fontComboBox = new FontsComboBox();
		fontComboBox.setToolTipText("Font");
		fontComboBox.setFocusable(false);
		fontComboBox.setRenderer(new FontsComboBoxRenderer());
		fontComboBox.setBackground(java.awt.Color.white);
		fontComboBox.setBorder(new EmptyBorder(1, 0, 1, 0));
		
		fontComboBox.setPreferredSize(new Dimension(100, fontComboBox.getPreferredSize().height));
		// The listener's isFontAllowed hook is answered by applyFontName, which applies the chosen
		// name and returns false while updating or when no font or name is known.
		fontComboBox.addActionListener(new FontsComboListener(fontComboBox) {
			@Override
			protected boolean isFontAllowed(String fontName) {
				return applyFontName(fontName);
			}
		});
		panel.add(fontComboBox);

		
		// Starts at 10 and steps by 1 between 6 and 32.
		fontSizeSpinner = new JSpinner(new SpinnerNumberModel(10, 6, 32, 1));
		fontSizeSpinner.setToolTipText("Font size");
		fontSizeSpinner.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(java.awt.Color.GRAY, 1),
				BorderFactory.createMatteBorder(3, 0, 3, 0, java.awt.Color.WHITE)));
		fontSizeSpinner.setFocusable(false);

		{
			// Makes the spinner as tall as the combo box's content area; e.g. a preferred height
			// of 24 with 2-pixel top and bottom insets gives 20.
			final int comboHeight = fontComboBox.getPreferredSize().height -
				fontComboBox.getInsets().top - 
				fontComboBox.getInsets().bottom;
			final int spinnerWidth = fontSizeSpinner.getPreferredSize().width;
			fontSizeSpinner.setPreferredSize(new Dimension(
					spinnerWidth, comboHeight));
		}
		
		fontSizeSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				// Every value change, including those set by updateFontControls, reaches
				// applyFontSize, which ignores it while updating.
				applyFontSize((Number) ((JSpinner) event.getSource()).getValue());
			}
		});
		panel.add(fontSizeSpinner);

		ImageIcon fontBoldIcon = new ImageIcon(this.getClass().getResource(
				"resources/FontBold.png"));
		boldToggle = new JPropertiesToggledButton(fontBoldIcon);
		boldToggle.setToolTipText("Bold");
		boldToggle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyBold(((JToggleButton) e.getSource()).isSelected());
			}
		});
		panel.add(boldToggle);

		ImageIcon fontItalicIcon = new ImageIcon(this.getClass().getResource(
				"resources/FontItalic.png"));
		italicToggle = new JPropertiesToggledButton(fontItalicIcon);
		italicToggle.setToolTipText("Italic");
		italicToggle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyItalic(((JToggleButton) e.getSource()).isSelected());
			}
		});
		panel.add(italicToggle);
		
		// JDK(1.6 or up)
		boolean minVersion = System.getProperty("java.version").compareTo("1.6") >= 0;
		if (minVersion) {
			ImageIcon fontUnderlineIcon = new ImageIcon(this.getClass()
					.getResource("resources/FontUnderline.png"));
			underlineToggle = new JPropertiesToggledButton(fontUnderlineIcon);
			underlineToggle.setToolTipText("Underline");
			underlineToggle.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					applyUnderline(((JToggleButton) e.getSource()).isSelected());
				}
			});
			panel.add(underlineToggle);
		}
		
		ImageIcon fontColorIcon = new ImageIcon(this.getClass().getResource(
				"resources/FontColor.png"));
		fontColorButton = new JColorChooserButton(fontColorIcon,
				"Select font color", false, "Font color", this);
		fontColorButton.addColorChangeListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyFontColor(fontColorButton.getSelectedColor());
			}
		});
		panel.add(fontColorButton);
		
		secondSeparator = new JSeparator(SwingConstants.VERTICAL);
		panel.add(secondSeparator);

		ImageIcon themeIcon = new ImageIcon(this.getClass().getResource(
				"resources/theme_select.png"));
		// The theme button's hooks: a picked colour is stored as the theme colour, a preview
		// change applies that theme and pushes a ChangeThemeAction, applyTheme pops and undoes the
		// newest action through undo2, and hiding the popup tells listeners about THEME.
		themeButton = new JThemeChooserButton(themeIcon, "Select color theme",
				this) {
			@Override
			protected void applyColor(java.awt.Color color) {
				setThemeColor(JavaGraphics.fromAwt(color));
			}

			@Override
			protected void onPreviewChanged(int theme) {
				ChartObjectPropertiesEditor.this.applyTheme(theme);
			}

			@Override
			protected void applyTheme() {
				undo2();
			}

			@Override
			protected void onPopupHidden() {
				fireActionPerformed(ToolbarElements.THEME);
			}
		};
		panel.add(themeButton);

		panel.add(new JSeparator(SwingConstants.VERTICAL));
		ImageIcon foregroundIcon = new ImageIcon(this.getClass().getResource(
				"resources/Foreground.png"));
		foregroundColorButton = new JColorChooserButton(foregroundIcon,
				"Select foreground color", true, "Foreground color", this);
		foregroundColorButton.addColorChangeListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyForegroundColor(foregroundColorButton.getSelectedColor());
			}
		});
		panel.add(foregroundColorButton);

		ImageIcon backgroundIcon = new ImageIcon(this.getClass().getResource(
				"resources/Background.png"));
		backgroundColorButton = new JColorChooserButton(backgroundIcon,
				"Select background color", true, "Background color", this);
		backgroundColorButton.addColorChangeListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyBackgroundColor(backgroundColorButton.getSelectedColor());
			}
		});
		panel.add(backgroundColorButton);
		
		if (debug)
		{
			AbstractChartObject.debugMode  = !AbstractChartObject.debugMode;
		}
		return panel;
	}
	
	/**
	 * Creates menu items.
	 */
	private void createMenuItems() {
		saveItem = new JMenuItem("Save");
		saveItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				saveStyles2(false);
			}
		});
		
		saveAsItem = new JMenuItem("Save As...");
		saveAsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				saveStyles2(true);
			}
		});
		
		newItem = new JMenuItem("New...");
		newItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				newStyles();
			}
		});
		
		openItem = new JMenuItem("Open...");
		openItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				openStyles();
			}
		});
		
		revertItem = new JMenuItem("Revert");
		revertItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				revertStyles();
			}
		});
	}

	/**
	 * Sets up toolbar.
	 * 
	 * @param form
	 *            pop-up JDialog form
	 */
	protected void setupToolBar(JDialog form) {
		// The menu items must exist before setupToolsPanel and the popup menus use them, and
		// before updateToolBarGUIState reads their visibility.
		createMenuItems();
		
		objectChooser = new JChartObjectItemChooser(new FlowLayout(
				FlowLayout.LEFT, 2, 0));
		objectChooser.setFocusable(false);
		objectChooser.setOpaque(false);
		
		// Picking an object in the chooser makes it the selection and re-syncs every control to
		// its styles; the chooser is placed in the dialog's title pane, a cast that relies on form
		// being a ToolbarDialog as createFloatingWindow makes it.
		objectChooser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSelectedObject(objectChooser.getSelectedChartObject());				
				updateToolBarGUIState();
			}
		});
		((ToolbarDialog) form).getTitlePane().add(objectChooser, BorderLayout.WEST);
		
		form.getContentPane().add(setupToolsPanel());
		
		// Ctrl+Z and Ctrl+Y act only when UNDO_REDO is enabled, while Escape hides the toolbar
		// regardless; key events reach this listener only while the dialog holds focus, hence
		// setFocusable below.
		form.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				if (enabledElements.contains(ToolbarElements.UNDO_REDO)) {
					if (event.getKeyCode() == KeyEvent.VK_Z && event.isControlDown()) {
						undoToRedo();
					}
					if (event.getKeyCode() == KeyEvent.VK_Y && event.isControlDown()) {
						redo();
					}
				}
				if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
					hideToolbar();
				}
			};
		});
		form.setFocusable(true);
	}

	/**
	 * Applies font.
	 * 
	 * @param fontName
	 *            new font name
	 * @return true if chart is changed
	 */
	private boolean applyFontName(String fontName) {		
		if (updating || (font == null) || (fontName == null)) {
			return false;
		}
		// The undo entry is recorded before the style changes and the redo history is dropped, the
		// same order every edit method keeps.
		undoStack.add(new EditStyleAction(textStyle, paintTag, EditStyleActionType.FontChange));
		redoStack.clear();
		int size = ((Number) fontSizeSpinner.getValue()).intValue();
		int style = font.getStyle();
		// A new font is built from the family alone, keeping underline if the toggle is on, then
		// given the old style bits and the spinner's size; e.g. Arial bold 12 with 'Serif' chosen
		// becomes Serif bold 12.
		Map<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
		map.put(TextAttribute.FAMILY, fontName);
		if (underlineToggle != null && underlineToggle.isSelected()) {
			map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		}
		font = new Font(map);
		font = font.deriveFont(style, size);
		if (paintTag != null && textStyle != null)
			textStyle.setFont(paintTag, JavaGraphics.fromAwt(font));		
		fireActionPerformed(ToolbarElements.FONT_NAME);
		// Re-syncing runs with updating set, so the combo selection it causes does not apply the
		// name a second time.
		updateToolBarGUIState();
		return true;
	}

	/**
	 * Applies font color.
	 * 
	 * @param color
	 * @return true if color is actually applied
	 */
	private boolean applyFontColor(Color color) {
		// undoable action
		if (textStyle != null) {
			// Colour is stored per tag except for the DEFAULT tags of labeled charts and markers,
			// which use the style's default colour, as a null tag does.
			undoStack.add(new EditStyleAction(textStyle, paintTag, EditStyleActionType.ColorChange));
			redoStack.clear();
			if (paintTag != null && (paintTag != LabeledChartPaintTags.DEFAULT
					&& paintTag != MarkerTextPaintTags.DEFAULT))
			{
				textStyle.setColor(paintTag, color);
				if (debugMode)
				{
					textStyle.setColor(color);
				}
			}
			else
				textStyle.setColor(color);
			fireActionPerformed(ToolbarElements.FONT_COLOR);
			updateToolBarGUIState();
		}
		return true;
	}
	
	/**
	 * Applies foreground color.
	 * 
	 * @param color
	 * @return true if color is actually applied
	 */
	private boolean applyForegroundColor(Color color) {
		undoStack.add(new EditStyleAction(paintStyle, paintTag, EditStyleActionType.ForegroundChange));
		redoStack.clear();
		if (paintStyle != null) {
			if (paintTag != null)
			{
				paintStyle.setForeground(paintTag, color);
				if (debugMode)
				{
					paintStyle.setForeground(color);
				}
			}
			else
				paintStyle.setForeground(color);
		}
		fireActionPerformed(ToolbarElements.FOREGROUND_COLOR);
		updateToolBarGUIState();
		return true;
	}
	
	/**
	 * Applies background color.
	 * 
	 * @param color
	 * @return true if color is actually applied
	 */
	private boolean applyBackgroundColor(Color color) {
		// undoable action
		undoStack.add(new EditStyleAction(paintStyle, paintTag,
				EditStyleActionType.BackgroundChange));
		redoStack.clear();
		
		if (paintStyle != null) {
			// A solid background colour needs fill paint mode to show; when the mode differs a
			// second undo entry is pushed, so one colour pick can add two entries and the first
			// undo restores only the mode.
			PaintMode mode = null;
			if (paintTag != null)
			{
				mode = paintStyle.getPaintMode(paintTag);
				paintStyle.setBackground(paintTag, color);
				if (PaintMode.FILL_PAINT != mode)
				{
					// undoable action
					undoStack.add(new EditStyleAction(paintStyle, paintTag, EditStyleActionType.PaintModeChange));
					paintStyle.setPaintMode(paintTag, PaintMode.FILL_PAINT);	
				} 
			}
			else
			{
				mode = paintStyle.getPaintMode();
				paintStyle.setBackground(color);
				if (PaintMode.FILL_PAINT != mode)
				{
					// undoable action
					undoStack.add(new EditStyleAction(paintStyle, paintTag, EditStyleActionType.PaintModeChange));
					paintStyle.setPaintMode(PaintMode.FILL_PAINT);	
				}
			}	
		}
		fireActionPerformed(ToolbarElements.BACKGROUND_COLOR);
		updateToolBarGUIState();
		return true;
	}

	/**
	 * Applies theme.
	 * 
	 * @param theme
	 *            theme index
	 */
	private void applyTheme(int theme) {
		// The ChangeThemeAction is pushed before the theme is applied so undo can roll it back;
		// with no chart only the controls are refreshed.
		if (chart != null) {
			undoStack.add(new ChangeThemeAction(chartPanel));		
			redoStack.clear();
			themeChooser.applyTheme(theme, chart);
		}
		updateToolBarGUIState();
	}

	/**
	 * Applies font size.
	 * 
	 * @param size
	 * @return true if font size is actually applied
	 */
	private boolean applyFontSize(Number size) {
		// Ignored while updating, since updateFontControls sets the spinner value whenever the
		// controls are synced.
		if (!updating) {
			undoStack.add(new EditStyleAction(textStyle, paintTag, EditStyleActionType.FontChange));
			redoStack.clear();
			if (font != null && size != null) {
				// deriveFont with a float changes only the size, keeping family, style bits and
				// underline.
				font = font.deriveFont(size.floatValue());
				if (paintTag != null && textStyle != null)
					textStyle.setFont(paintTag, JavaGraphics.fromAwt(font));
				fireActionPerformed(ToolbarElements.FONT_SIZE);
				updateToolBarGUIState();
				return true;
			}
		}
		return false;
	}

	/**
	 * Does simple undo only.
	 * 
	 */
	private void undo2() {
		// Pops and undoes without pushing anything to redo, so this step cannot be redone; used by
		// the theme button's applyTheme hook.
		if (!undoStack.isEmpty()) {
			undoStack.pop().undo();
			updateToolBarGUIState();
		}
	}

	/**
	 * Does simple undo and moves it to redo stack.
	 * 
	 */
	private void undoToRedo() {
		if (!undoStack.isEmpty()) {
			// A ChangeThemeAction for the panel goes onto the redo stack before the undo runs;
			// redo later pops it and calls its undo.
			redoStack.push(new ChangeThemeAction(chartPanel));
			undoStack.pop().undo();
			fireActionPerformed(ToolbarElements.UNDO_REDO);
			updateToolBarGUIState();
		}
	}

	/**
	 * Redoes changes from redo stack.
	 * 
	 */
	private void redo() {
		if (!redoStack.isEmpty()) {
			// Mirror of undoToRedo: a ChangeThemeAction goes onto the undo stack and the popped
			// redo entry is undone.
			undoStack.push(new ChangeThemeAction(chartPanel));
			redoStack.pop().undo();
			fireActionPerformed(ToolbarElements.UNDO_REDO);
			updateToolBarGUIState();
		}
	}
	
	/**
	 * Undoes all changes.
	 */
	private void undoAll() {
		boolean debug = ChartObjectPropertiesEditor.debugMode;
		// Pops newest first so each action is undone on top of the state it recorded; the redo
		// history is dropped afterwards.
		while (!undoStack.isEmpty()) {
			undoStack.pop().undo();
			if (debug) return;
		}
		redoStack.clear();
	}

	/**
	 * Undoes saved changes.
	 */
	private void undoSaved() {
		boolean debug = ChartObjectPropertiesEditor.debugMode;
		// Rolls back edits already written to a file; newStyles and openStyles call it right after
		// undoAll so unsaved edits are undone first.
		while (!savedStack.isEmpty()) {
			savedStack.pop().undo();
			if (debug) break;
		}
	}
	
	private void repaintChart() {
		Component component = chartPanel.getComponent();
		if (component != null && component.isShowing()) {
			this.chartPanel.getComponent().repaint();
		}
	}
	
	/**
	 * Series, markers and chart element entities are clipped to the chart's projection area,
	 * falling back to the chart bounds when that area is null; other ChartObjects are clipped to
	 * the chart bounds, and anything else is drawn unclipped.
	 */
	private void drawRolloverOutline(AbstractGraphics abstractGraphics, List<Primitive> shapes) {
		boolean debug = ChartObjectPropertiesEditor.debugMode;
		if (shapes != null && shapes.size() > 0) {
			boolean boundedByProjection = false;
			boolean boundedByChart = false;
			if ((rolloverObject.getChartObject() instanceof AbstractChartSeries)
					|| (rolloverObject.getChartObject() instanceof Marker) 
					|| (rolloverObject.getChartObject() instanceof ChartElementEntity)) {
				boundedByProjection = true;
			} else if (rolloverObject.getChartObject() instanceof ChartObject) {
				boundedByChart = true;
			}
			Rectangle2D projectionbounds = null;
			Rectangle2D chartbounds = null;
			Chart<?> chart = Utils.getChart(rolloverObject);
			if (chart != null) {
				projectionbounds = chart.projector().getProjectionAreaReference();
				chartbounds = chart.getBounds();
			}
			for (Primitive shape : shapes) {
				// Each shape becomes an Area so it can be intersected before being drawn with the
				// stroke and colour the caller set.
				Area area = new Area(shape);
				if ((projectionbounds != null) && (boundedByProjection)) {
					area.intersect(new Area(projectionbounds));
				} else if ((chartbounds != null) && ((boundedByProjection) || (boundedByChart))) {
					area.intersect(new Area(chartbounds));
				}
				Graphics2D g2d = abstractGraphics.getGraphics2D();
				g2d.draw(area);
				if (debug) break;
			}
		}
	}
	
	private void drawSelectionOutline(AbstractGraphics abstractGraphics, List<Primitive> shapes) {
		boolean debug = ChartObjectPropertiesEditor.debugMode;
		// Same clipping rules as the rollover outline, applied to the shapes of the selected
		// object.
		if ((shapes != null) && (shapes.size() > 0)) {
			boolean boundedByProjection = false;
			boolean boundedByChart = false;
			if ((selectedObject.getChartObject() instanceof AbstractChartSeries)
					|| (selectedObject.getChartObject() instanceof Marker)
					|| (selectedObject.getChartObject() instanceof ChartElementEntity)) {
				boundedByProjection = true;
			} else if (selectedObject.getChartObject() instanceof ChartObject) {
				boundedByChart = true;
			}
			
			Rectangle2D projectionbounds = null;
			Rectangle2D chartbounds = null;
			Chart<?> chart = Utils.getChart(selectedObject);
			if (chart != null) {
				projectionbounds = chart.projector().getProjectionAreaReference();
				chartbounds = chart.getBounds();
			}
			for (Primitive shape : shapes) {
				Area area = new Area(shape);
				if ((null != projectionbounds) && (boundedByProjection)) {
					area.intersect(new Area(projectionbounds));
				} else if ((chartbounds != null) && ((boundedByProjection) || (boundedByChart))) {
					area.intersect(new Area(chartbounds));
				}
				Graphics2D g2d = abstractGraphics.getGraphics2D();
				g2d.draw(area);
				if (debug) break;
			}
		}
	}
	
	/**
	 * Outlines are drawn only while the selection toggle is on; selectionToggle stays null until
	 * the toolbar has been built, so nothing is drawn before the first showToolbar.
	 */
	public void drawSelectedObjectBounds(AbstractGraphics abstractGraphics) {
		if (((selectedObject != null || rolloverObject != null) && (selectionToggle != null))
				&& (selectionToggle.isSelected())) {
			ChartObjectsMap chartObjectsMap = chartPanel.getChartObjectsMap();
			Stroke oldStroke = abstractGraphics.getStroke();
			Color oldColor = abstractGraphics.getColor();
			// The rollover outline is skipped when it is the same object as the selection, and
			// drawn first otherwise, so the solid selection outline lies on top.
			if (null != rolloverObject  && !Utils.isSameObject(selectedObject, rolloverObject))
			{
					abstractGraphics.setColor(getRolloverOutlineColor());
					abstractGraphics.setStroke(getRolloverOutlineStroke());
					drawRolloverOutline(abstractGraphics, chartObjectsMap.getChartObjectShapes(rolloverObject.getChartObject(), rolloverObject.getPaintTag()));
			}

			if (selectedObject != null) {
				abstractGraphics.setColor(getSelectionOutlineColor());
				abstractGraphics.setStroke(getSelectionOutlineStroke());
				drawSelectionOutline(abstractGraphics, chartObjectsMap.getChartObjectShapes(selectedObject.getChartObject(), selectedObject.getPaintTag()));
			}
			// Stroke and colour are restored so later painting on the same graphics is unaffected.
			abstractGraphics.setStroke(oldStroke);
			abstractGraphics.setColor(oldColor);
		}
	}
	
	/**
	 * Installs listeners.
	 */
	public void installListeners() {
		// The flag makes installing idempotent, and the handler instance is kept so
		// uninstallListeners can remove exactly that listener.
		if (listenersInstalled) {
			return;
		}
		if (mouseHandler == null) {
			mouseHandler = new MouseInputHandler();
		}
		AwtComponentBridge.awtOf(this.chartPanel.getComponent()).addMouseListener(mouseHandler);
		AwtComponentBridge.awtOf(this.chartPanel.getComponent()).addMouseMotionListener(mouseHandler);
		listenersInstalled = true;
	}

	/**
	 * Uninstalls listeners.
	 */
	public void uninstallListeners() {
		if (!listenersInstalled) {
			return;
		}
		if (mouseHandler != null) {
			AwtComponentBridge.awtOf(this.chartPanel.getComponent()).removeMouseListener(mouseHandler);
			AwtComponentBridge.awtOf(this.chartPanel.getComponent()).removeMouseMotionListener(mouseHandler);
		}
		listenersInstalled = false;
	}

	/**
	 * Hides toolbar dialog.
	 */
	public void hideToolbar() {
		// The dialog is disposed but the field keeps it, so the next showToolbar reuses it;
		// listeners hear the selection and rollover cleared before the fields are nulled.
		if (toolbarDialog != null) {
			if (rolloverTimer != null) {
				rolloverTimer.stop();
			}
			if (selectedObject != null)
			{
				fireSelectedObjectChanged(null);
				selectedObject = null;
			}
			if (rolloverObject != null)
			{
				fireRolloverObjectChanged(null);
				rolloverObject = null;
			}
			chart = null;
			toolbarDialog.dispose();
			repaintChart();
			fireVisibilityChanged(false);
		}
	}

	/**
	 * Lazily creates pop up file choose menu.
	 * 
	 * @return JPopupMenu
	 */
	protected JPopupMenu getOpenFileChoosePopupMenu() {
		// Built on first use from the items createMenuItems made; those items keep the visibility
		// and enabled state that updateToolBarGUIState sets.
		if (openPopupMenu == null) {
			openPopupMenu = new JPopupMenu();
			openPopupMenu.add(newItem);
			openPopupMenu.add(openItem);
			openPopupMenu.add(revertItem);
		}
		return openPopupMenu;
	}

	protected JPopupMenu getSaveFileChoosePopupMenu() {
		if (savePopupMenu == null) {
			savePopupMenu = new JPopupMenu();
			savePopupMenu.add(saveItem);
			savePopupMenu.add(saveAsItem);
			// Save image is added only in the demo browser, decided once when the menu is first
			// built.
			if (DemoUtils.isInDemoBrowser()) {
				JMenuItem saveImageItem = new JMenuItem("Save image");
				saveImageItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						saveImage();
					}
				});
				savePopupMenu.add(saveImageItem);
			}
		}
		return savePopupMenu;
	}
	
	final void newStyles() {
		// Confirmation is asked only when a file is current and unsaved edits exist; with no
		// current file, pending edits are rolled back without asking.
		if (currentFile != null && !undoStack.isEmpty()) {
			int rc = JOptionPane.showConfirmDialog(toolbarDialog, UNSAVED_CHANGES_MESSAGE, APP_TITLE, JOptionPane.YES_NO_OPTION);
			if (rc != JOptionPane.YES_OPTION) return;
		}
		// Unsaved edits and then saved ones are rolled back, returning the styles to their state
		// before the first recorded edit, and the file is forgotten.
		undoAll();
		undoSaved();
		currentFile = null;

		updateSaveTooltip((File)null);
		
		fireActionPerformed(ToolbarElements.NEW);
		updateToolBarGUIState();
	}
	
	final void revertStyles() {
		// Revert drops only unsaved edits; styles from the last save or load stay.
		undoAll();
		fireActionPerformed(ToolbarElements.REVERT);
		updateToolBarGUIState();
	}
		
	final void openStyles() {
		if (currentFile != null && !undoStack.isEmpty()) {
			int rc = JOptionPane.showConfirmDialog(toolbarDialog, UNSAVED_CHANGES_MESSAGE, APP_TITLE, JOptionPane.YES_NO_OPTION);
			if (rc != JOptionPane.YES_OPTION) return;
		}
		// The file dialog comes before any rollback, so cancelling it leaves the styles and the
		// current file untouched.
		File file = chooseStyleFile(false);
		if (file != null) {
			currentFile = file;
			undoAll();
			undoSaved();
			// By now both histories are empty, and savedStack is handed to the loader together
			// with the path and the panel.
			new StyleLoader().loadStyles(currentFile.getAbsolutePath(), this.chartPanel, savedStack);
			updateSaveTooltip(file);
			fireActionPerformed(ToolbarElements.LOAD);
			updateToolBarGUIState();
		}
	}
	
	private void updateSaveTooltip(File currentFile) 
	{
		// e.g. 'save changes to theme.mchs' once a file is set, plain 'Save' otherwise.
		saveButton.setToolTipText((currentFile != null ? "save changes to " + currentFile.getName() : "Save"));
	}
		
	/**
	 * Saves current chart's actual style configuration, asking for a file
	 * when none is chosen yet or when requested.
	 */
	private void saveStyles2(boolean forceShowSelectDialog) {
		File saveFile = currentFile;
		// A dialog is shown for the first save or for Save As; overwriting an existing file needs
		// confirmation, and answering No returns without changing the current file.
		if (saveFile == null || forceShowSelectDialog) {
			saveFile = this.chooseStyleFile(true);
			if (saveFile != null && saveFile.exists()) {
				int rc = JOptionPane.showConfirmDialog(toolbarDialog, "Overwrite file?", APP_TITLE, JOptionPane.YES_NO_OPTION);
				if (rc != JOptionPane.YES_OPTION) return;
			}
		}
		if (saveFile != null) {
			currentFile = saveFile;
			new StyleWriter().saveStyles(currentFile.getAbsolutePath(), this.chartPanel);
			// The undo history is appended to savedStack in order, so undoSaved later pops the
			// newest saved edit first; undo and redo then start empty.
			savedStack.addAll(undoStack);
			undoStack.clear();
			redoStack.clear();
			updateSaveTooltip(saveFile);			
			fireActionPerformed(ToolbarElements.SAVE);
			updateToolBarGUIState();
		}
	}

	private void saveImage() {
		String demoTitle = DemoUtils.getActiveDemoTitle();
		// Works only when the demo browser reports an active demo.
		if (demoTitle == null) {
			return;
		}
		JFileChooser chooser = new JFileChooser();
		chooser.addChoosableFileFilter(new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory()
						|| 
					 file.getName().toLowerCase().endsWith(".png");
			}

			public String getDescription() {
				return "MonarchCharts Image files (*.png)";
			}
		});
		// The suggested name is the demo title with spaces turned into underscores, e.g. 'Line
		// Chart' becomes 'Line_Chart.png'; no extension is added if the user types a name without
		// one.
		chooser.setSelectedFile(new File(demoTitle.replace(' ', '_') + ".png"));
		int rc = chooser.showSaveDialog(toolbarDialog);
		if (rc != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = chooser.getSelectedFile();
		if (file != null && file.exists()) {
			rc = JOptionPane.showConfirmDialog(toolbarDialog, "Overwrite file?", APP_TITLE, JOptionPane.YES_NO_OPTION);
			if (rc != JOptionPane.YES_OPTION) {
				return;
			}
		}
		// The image is taken of the chart component's parent.
		DemoUtils.saveThumbnail(file, AwtComponentBridge.awtOf(chartPanel.getComponent()).getParent());
	}
	
	private File chooseStyleFile(boolean save) {
		boolean debug = ChartObjectPropertiesEditor.debugMode;
		File retval = null;
		JFileChooser chooser = new JFileChooser();
		chooser.addChoosableFileFilter(new MChartStyleFileFilter());
		// The current file is preselected; for a first save the default name is suggested, and for
		// opening with no file nothing is preselected.
		if (currentFile != null) {
			chooser.setSelectedFile(currentFile);
		} else if (save) {
			chooser.setSelectedFile(new File(DEFAULT_FILE_NAME));
		}
		
		int rc = -10;
		if (save) {
			rc = chooser.showSaveDialog(toolbarDialog);
			if (debug) {
				rc = chooser.showOpenDialog(toolbarDialog);
			}
		} else {
			rc = chooser.showOpenDialog(toolbarDialog);
		}
		
		// save or load
		if (rc == JFileChooser.APPROVE_OPTION) {
			retval = chooser.getSelectedFile();
			String ext = MChartStyleFileFilter.getExtension(retval);
			if (ext == null || !ext.equalsIgnoreCase("mchs")) {
				retval = new File(retval.getAbsoluteFile() +  "."  + "mchs");
			}
		}
		
		return retval;
	}
				
	private void setSelectedObject(ChartObjectsMap.TaggedChartObject entry) {
		// Identity comparison; listeners and a repaint follow only a real change.
		if (selectedObject != entry) {
			selectedObject = entry;
			fireSelectedObjectChanged(selectedObject != null ? selectedObject.getChartObject() : null);
			repaintChart();
		}
	}

	private void setRolloverObject(ChartObjectsMap.TaggedChartObject entry, boolean repaint) {
		// repaint is false when called from toggleSelectionMode, whose updateToolBarGUIState
		// repaints the chart afterwards anyway.
		if (rolloverObject != entry) {
			rolloverObject = entry;
			fireRolloverObjectChanged(rolloverObject != null ? rolloverObject.getChartObject() : null);	
			if (repaint) {
				repaintChart();
			}
		}
	}
	
	private void toggleSelectionMode() {
		if (rolloverTimer != null) {
			rolloverTimer.stop();
		}
		// Turning selection off clears the rollover; either way listeners hear MOUSE_SELECTION and
		// the controls resync, which also hides or shows the theme button.
		if (!selectionToggle.isSelected()) {
			setRolloverObject(null, false);
		}
		fireActionPerformed(ToolbarElements.MOUSE_SELECTION);
		updateToolBarGUIState();
	}

	private boolean applyBold(boolean enabled) {
		if (!updating) {
			// undoable action
			undoStack.add(new EditStyleAction(textStyle, paintTag,
					EditStyleActionType.FontChange));
			redoStack.clear();

			// Style bits follow java.awt.Font, where BOLD is 1 and ITALIC is 2, so adding or
			// subtracting 1 toggles bold; e.g. italic (2) plus bold gives 3, BOLD|ITALIC, and
			// removing bold from 3 gives 2; the clamp keeps the result at plain or above.
			int style = font.getStyle();
			if (enabled) {
				style++;
				if (debugMode) {
					style--;
				}
			} else {
				style--;
			}
			if (style < 0) {
				style = 0; // plain
			}
			font = font.deriveFont(style);
			if (paintTag != null && textStyle != null) {
				textStyle.setFont(paintTag, JavaGraphics.fromAwt(font));
			}
			fireActionPerformed(ToolbarElements.FONT_MODIFIERS);
			updateToolBarGUIState();
			return true;
		}
		return false;
	}

	private boolean applyItalic(boolean enabled) {
		if (!updating) {
			// undoable action
			undoStack.add(new EditStyleAction(textStyle, paintTag,
					EditStyleActionType.FontChange));
			redoStack.clear();

			// Same arithmetic with ITALIC as 2: bold (1) plus italic gives 3, and removing italic
			// from 2 gives 0, plain.
			int style = font.getStyle();
			if (enabled) {
				style += 2;
				if (debugMode) {
					style -= 2;
				}
			} else {
				style -= 2;
			}
			if (style < 0) {
				style = 0; // plain
			}
			font = font.deriveFont(style);
			if (paintTag != null && textStyle != null) {
				textStyle.setFont(paintTag, JavaGraphics.fromAwt(font));
			}
			fireActionPerformed(ToolbarElements.FONT_MODIFIERS);
			updateToolBarGUIState();
			return true;
		}
		return false;
	}
	
	private boolean applyUnderline(boolean enabled) {
		if (!updating) {
			// undoable action
			undoStack.add(new EditStyleAction(textStyle, paintTag,
					EditStyleActionType.FontChange));
			redoStack.clear();

			// Only the UNDERLINE attribute is in the map, so deriveFont keeps family, size and
			// style; the toggle state picks UNDERLINE_ON or a null value.
			Map<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
			if (enabled) {
				map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
				if (debugMode) {
					map.put(TextAttribute.UNDERLINE, null);
				}
			} else {
				map.put(TextAttribute.UNDERLINE, null);
			}

			font = font.deriveFont(map);

			if (paintTag != null && textStyle != null) {
				textStyle.setFont(paintTag, JavaGraphics.fromAwt(font));
			}
			fireActionPerformed(ToolbarElements.FONT_MODIFIERS);
			updateToolBarGUIState();
			return true;
		}
		return false;
	}

	/**
	 * Colour last picked in the theme button, stored by setThemeColor.
	 */
	Color getThemeColor() {
		return themeColor;
	}

	private void setThemeColor(Color c) {
		themeColor = c;
	}

	ThemeChooser getThemeChooser() {
		return themeChooser;
	}

	/**
	 * Exposes the refresh flag to other classes of this package.
	 */
	boolean isUpdating() {
		return updating;
	}
		
	ToolbarDialog getToolbarDialog() {
		return toolbarDialog;
	}
	
	final void updateRollover() {
		// Hit test as in updateSelection, but the fallback is the map's single object at the
		// point; over empty space the old rollover stays until mouseExited clears it.
		if (lastMousePoint != null) {
			ChartObjectsMap.TaggedChartObject candidate = this.chartPanel.findTaggedObjectAt(new Point2D(lastMousePoint.x, lastMousePoint.y));
			if (candidate == null) {
				candidate = chartPanel.getChartObjectsMap().findChartObjectAt(new Point2D(lastMousePoint.x, lastMousePoint.y));
			}
			if (!Utils.isSameObject(candidate, rolloverObject) && candidate != null) {
				setRolloverObject(candidate, true);
			}
		}
	}
		
	// mouse handling
	private void scheduleRollover(Point p) {
		lastMousePoint = p;
		// One 100 ms timer is created lazily and every move restarts it, so the rollover changes
		// only after the mouse has rested for 100 ms; its listener stops it on firing, making each
		// run one-shot.
		if (rolloverTimer == null) {
			rolloverTimer = new Timer(100, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					rolloverTimer.stop();
					updateRollover();
				}
			});
			if (debugMode) {
				rolloverTimer.stop();
			}
		} else {
			rolloverTimer.stop();
		}
		rolloverTimer.restart();
	}
	
	// public
	//**************************************************************
	public boolean isElementEnabled(ToolbarElements element) {
		return enabledElements.contains(element);
	}
	
	public void setElementEnabled(ToolbarElements element, boolean state) {
		// Changes apply at once if the toolbar exists; otherwise showToolbar picks them up when it
		// syncs the controls.
		if (state) {
			enabledElements.add(element);
			if (debugMode) {
				enabledElements.remove(element);
			}
		} else {
			enabledElements.remove(element);
		}
		if (toolbarDialog != null) {
			updateToolBarGUIState();
		}
	}

	public void setElementsEnabled(EnumSet<ToolbarElements> elements) {
		// Replaces the whole set rather than adding to it.
		enabledElements.clear();
		enabledElements.addAll(elements);
		if (toolbarDialog != null) {
			updateToolBarGUIState();
		}
	}
	
	public void addToolbarEventListener(ToolbarEventListener listener) {
		// Duplicates are ignored, so each listener hears every event once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public void removeToolbarEventListener(ToolbarEventListener listener) {
		listeners.remove(listener);
	}
	
	private void fireVisibilityChanged(boolean state) {
		boolean debug = ChartObjectPropertiesEditor.debugMode;
		// Listeners are called in registration order on the calling thread, as in each fire method
		// below.
		for (ToolbarEventListener listener: listeners) {
			listener.visibilityChanged(state);
			if (!debug) {                
            } else if (debug) {
            	break;
            }
		}
	}
		
	private void fireActionPerformed(ToolbarElements element) {
		boolean debug = ChartObjectPropertiesEditor.debugMode;
		for (ToolbarEventListener listener: listeners) {
			listener.actionPermormed(element);
			if (!debug) {
            } else if (debug) {
            	break;
            }
		}
	}
	
	private void fireElementVisibilityChanged(ToolbarElements element, boolean visible) {
		boolean debug = ChartObjectPropertiesEditor.debugMode;
		for (ToolbarEventListener listener: listeners) {
			listener.elementVisibilityChanged(element, visible);
			if (!debug) {
            } else if (debug) {
            	break;
            }
		}
	}
		
	private void fireSelectedObjectChanged(StyleEditorEntity e) {
		boolean debug = ChartObjectPropertiesEditor.debugMode;
		for (ToolbarEventListener listener: listeners) {
			listener.selectedObjectChanged(e);
			if (!debug) {
            } else if (debug) {
            	break;
            }
		}
	}
	
	private void fireRolloverObjectChanged(StyleEditorEntity e) {
		boolean debug = ChartObjectPropertiesEditor.debugMode;
		for (ToolbarEventListener listener: listeners) {
			listener.rolloverObjectChanged(e);
			if (!debug) {
            } else if (debug) {
            	break;
            }
		}
	}
			
	// inner classes
	// ***********************************************************
	/**
	 * Handles mouse events on the surface of the chart.
	 */
	private class MouseInputHandler implements MouseInputListener {
		public void mouseClicked(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseDragged(MouseEvent e) {
		}
		
		public void mousePressed(MouseEvent event) {
		}
		
		/**
		 * Stops any pending rollover update and clears the rollover; before the first scheduled
		 * rollover the timer is null and nothing happens.
		 */
		public void mouseExited(MouseEvent e) {
			// clear rollover object
			if (rolloverTimer != null) {
				rolloverTimer.stop();
				setRolloverObject(null, true);
			}
		}
				
		public void mouseReleased(MouseEvent event) {
			// A right-button release opens or moves the toolbar at the click point and marks the
			// event consumed.
			if (event.getButton() == MouseEvent.BUTTON3) {
				showToolbar(event.getPoint());
				event.consume();
				if (!debugMode) {
					return;
				}
			}
			// A left-button release re-selects the object under the cursor only while the toolbar
			// is visible and selection mode is on.
			if ((event.getButton() == MouseEvent.BUTTON1) &&
					(toolbarDialog != null) &&
					(toolbarDialog.isVisible()) &&
					selectionToggle.isSelected()) {
				updateSelection(event);
				event.consume();
			}
		}
		
		public void mouseMoved(MouseEvent event) {
			// show object at mouse
			if ((toolbarDialog != null) &&
					toolbarDialog.isVisible() &&
					selectionToggle.isSelected()) {
				// Moves schedule a delayed rollover update under the same conditions as a
				// selecting click.
				scheduleRollover(event.getPoint());
			}
		}
	}
}

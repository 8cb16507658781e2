/*
 * Provides a Swing panel for managing the series in an MChart2D: a list of five series types, an
 * Add button, the list of series already on the chart, and Remove, Backward and Forward buttons. A
 * CardLayout panel shows the type-specific editor for the selected series. Selection changes in
 * either list drive the enabled state of the buttons, the status label and which card is shown.
 * Add, remove and move actions change both the list model and the chart, so the two stay in the
 * same order. The setTarget method must supply the chart before these handlers run, because each
 * of them reads the target.
 */
package lt.selmera.chart.beans.editors;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.ChartObject;
import lt.selmera.chart.beans.MChart2D;
import lt.selmera.chart.beans.MChart2DCustomizer;
import lt.selmera.chart.chart2D.BarSeries;
import lt.selmera.chart.chart2D.BubbleSeries;
import lt.selmera.chart.chart2D.ConnectedSeries;
import lt.selmera.chart.chart2D.ScatterSeries;
import lt.selmera.chart.chart2D.StockSeries;

public class SeriesEditor extends Editor {

	private MChart2D target;

	/**
	 * Card key for the placeholder label shown while no series is selected; the five other card
	 * keys double as the type names in the types list.
	 */
	private static final String NULL_EDITOR_CARD = "Null Editor";

	private JLabel emptyLabel;

	private ConnectedSeriesEditor connectedSeriesEditor;

	private ScatterSeriesEditor scatterSeriesEditor;

	private BubbleSeriesEditor bubbleSeriesEditor;

	private BarSeriesEditor barSeriesEditor;

	private StockSeriesEditor stockSeriesEditor;

	private JButton addButton;

	private JButton forwardButton;

	private JButton removeButton;

	private JButton backwardButton;

	private JLabel addedLabel;

	private JLabel statusLabel;

	private JLabel typesLabel;

	private JList addedList;

	private JList typesList;

	private JPanel cardPanel;

	private JScrollPane addedScrollPane;

	private JScrollPane typesScrollPane;

	private static final String LINE_CARD = "Line";

	private static final String SCATTER_CARD = "Scatter";

	private static final String BUBBLE_CARD = "Bubble";

	private static final String BAR_CARD = "Bar";

	private static final String STOCK_CARD = "Stock";

	private PropertyChangeSupport propertyChangeSupport;

    /**
     * Series classes, filled lazily through loadClass on first use and then reused by
     * showSelectedSeriesEditor, getSeriesTypeName and classForSeriesType.
     */
    static Class connectedSeriesClass;

    static Class scatterSeriesClass;

    static Class bubbleSeriesClass;

    static Class barSeriesClass;

    static Class stockSeriesClass;

	/**
	 * initComponents runs first because every later step uses the lists, buttons and card panel it
	 * creates. The sub-editors are then built with this panel, so they can call back into it, and
	 * are registered as cards under the same keys that classForSeriesType and getSeriesTypeName
	 * use.
	 */
	public SeriesEditor(MChart2DCustomizer customizer) {
		// set property change support
		propertyChangeSupport = new PropertyChangeSupport(this);

		// init GUI components
		initComponents();

		// init editors
		connectedSeriesEditor = new ConnectedSeriesEditor(customizer, this);
		scatterSeriesEditor = new ScatterSeriesEditor(customizer, this);
		bubbleSeriesEditor = new BubbleSeriesEditor(customizer, this);
		barSeriesEditor = new BarSeriesEditor(customizer, this);
		stockSeriesEditor = new StockSeriesEditor(this);

		// init GUI
		emptyLabel = new JLabel(" Select one of added series to edit it here. ");
		emptyLabel.setHorizontalAlignment(SwingConstants.CENTER);
		emptyLabel.setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
		statusLabel.setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
		cardPanel.add(emptyLabel, NULL_EDITOR_CARD);
		cardPanel.add(connectedSeriesEditor, LINE_CARD);
		cardPanel.add(scatterSeriesEditor, SCATTER_CARD);
		cardPanel.add(bubbleSeriesEditor, BUBBLE_CARD);
		cardPanel.add(barSeriesEditor, BAR_CARD);
		cardPanel.add(stockSeriesEditor, STOCK_CARD);

		// set types list renderer and model
		typesList.setCellRenderer(new TypesListRenderer(this));
		typesList.setModel(new AbstractListModel() {
			// Order of this array is the display order of the types list; these are the same
			// String constants, which classForSeriesType relies on because it compares by
			// identity.
			String[] types = new String[] { LINE_CARD, SCATTER_CARD, BAR_CARD, STOCK_CARD, BUBBLE_CARD };

			public int getSize() {
				return types.length;
			}

			public Object getElementAt(int index) {
				return types[index];
			}
		});
		typesList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				updateAddButtonState();
			}
		});

		// set 'add' button behaviour
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selected value can only be one of the constant type strings, and the Add
				// button is enabled only when a type is selected and can be added.
				addSeries((String) typesList.getSelectedValue());
			}
		});

		// set added series list model and renderer
		addedList.setModel(new DefaultListModel());
		addedList.setCellRenderer(new AddedListRenderer(this));
		addedList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				updateRemoveButtonState();
				updateBackwardButtonState();
				updateForwardButtonState();
				updateSeriesEditorStatusLabel();
				// Any selection change, including the one caused by clearing or rebuilding the
				// model, refreshes the three button states, the status text and the visible editor
				// card.
				showSelectedSeriesEditor();
			}
		});

		// set 'remove' button
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Remove is enabled only while a series is selected, so a value is present here;
				// the row is dropped from the list model before the chart, which moves the
				// selection and the card.
				AbstractChartSeries series = (AbstractChartSeries) addedList.getSelectedValue();
				((DefaultListModel) addedList.getModel()).removeElement(series);
				addedList.requestFocus();
				target.removeSeries(series);
			}
		});

		// set 'backward' and 'forward' buttons
		ActionListener moveListener = new ActionListener() {
			// Swaps the selected series with its neighbour: for [A, B, C] with B selected (i = 1),
			// Forward gives ii = 2, removes C and inserts it at 1, giving [A, C, B], and reselects
			// index 2 so B stays selected. The edge buttons are disabled at the first and last
			// rows, so ii is always within range. The chart objects are then swapped and the
			// legend is redrawn to match the new order.
			public void actionPerformed(ActionEvent e) {
				DefaultListModel model = (DefaultListModel) addedList.getModel();
				int i = addedList.getSelectedIndex();
				AbstractChartSeries first = (AbstractChartSeries) model.getElementAt(i);
				int ii = i + (e.getSource() == backwardButton ? -1 : 1);
				AbstractChartSeries second = (AbstractChartSeries) model.getElementAt(ii);
				model.remove(ii);
				model.add(i, second);
				addedList.setSelectedIndex(ii);
				target.getChart().shiftObjects(first, second);
				target.updateLegend();
			}

		};
		backwardButton.addActionListener(moveListener);
		forwardButton.addActionListener(moveListener);
	}

	/**
	 * Entry point for a new chart; the whole panel state is rebuilt from it by updateFields.
	 */
	public void setTarget(MChart2D target) {
		this.target = target;
		updateFields();
	}

	/**
	 * The steps run in this order because the button states, the status label and the card all
	 * read the selection that updateAddedList restores.
	 */
	public void updateFields() {
		// correct state of 'add' button
		updateAddButtonState();

		// update added series list
		updateAddedList();

		// enable or disable 'remove' button
		updateRemoveButtonState();

		// enable or disable 'backward' button
		updateBackwardButtonState();

		// enable or disable 'forward' button
		updateForwardButtonState();

		// update series editor status label
		updateSeriesEditorStatusLabel();

		// show proper series editor
		showSelectedSeriesEditor();
	}

	/**
	 * The Add button is enabled only when a type is selected and the chart reports that a series
	 * of that class may be added.
	 */
	private void updateAddButtonState() {
		// enable button if the selected series type can be added
		boolean selected = false;
		Object seriesType = typesList.getSelectedValue();
		if (seriesType != null) {
			Class clazz = classForSeriesType((String) seriesType);
			selected = target.isSeriesAdditionPosible(clazz);
		}
		addButton.setEnabled(selected);
	}

	/**
	 * Rebuilds the added list from the chart's objects in chart order, keeping only
	 * AbstractChartSeries. The previous selection is restored and scrolled into view only if that
	 * same series is still on the chart; otherwise the list ends with nothing selected.
	 */
	public void updateAddedList() {
		Object oldSelection = addedList.getSelectedValue();
		DefaultListModel model = (DefaultListModel) addedList.getModel();
		model.removeAllElements();
		ChartObject[] objects = target.getChart().getObjects();
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] instanceof AbstractChartSeries)
				model.addElement((AbstractChartSeries) objects[i]);
		}
		if (model.contains(oldSelection)) {
			addedList.setSelectedValue(oldSelection, true);
		}
	}

	private void updateRemoveButtonState() {
		// enable 'remove' button if series is selected in added list
		removeButton.setEnabled((addedList.getSelectedIndex() != -1));
	}

	private void updateBackwardButtonState() {
		// enable 'backward' button if a series other than the first is selected
		int index = addedList.getSelectedIndex();
		// Index 0 has no predecessor, so moving backward is possible only from index 1 upward.
		backwardButton.setEnabled(index != -1 && index != 0);
	}

	private void updateForwardButtonState() {
		// enable 'forward' button if a series other than the last is selected
		int index = addedList.getSelectedIndex();
		// For an empty list the size minus one is -1, but that case is already ruled out by the -1
		// check.
		forwardButton.setEnabled(index != -1 && index != addedList.getModel().getSize() - 1);
	}

	/**
	 * Picks the editor card by the exact runtime class of the selected series, so a subclass of
	 * one of the five classes matches none of them and causes the IllegalArgumentException. Each
	 * matching branch first points that sub-editor at the chart and series, then shows its card.
	 * With no selection, the placeholder label is shown.
	 */
	private void showSelectedSeriesEditor() {

		// Cleared on every call, whichever card ends up visible.
		bubbleSeriesEditor.cleanTemporaryMessages();
		CardLayout layout = (CardLayout) cardPanel.getLayout();
		int selectedSeriesIndex = addedList.getSelectedIndex();

		if (selectedSeriesIndex != -1) {
			AbstractChartSeries s = (AbstractChartSeries) ((DefaultListModel) addedList.getModel()).get(selectedSeriesIndex);
			if (s.getClass().equals(connectedSeriesClass==null?connectedSeriesClass=loadClass("lt.selmera.chart.chart2D.ConnectedSeries"):connectedSeriesClass)) {
				// show proper editor for line series
				connectedSeriesEditor.setTarget(target, (ConnectedSeries) s);
				layout.show(cardPanel, LINE_CARD);
				return;
			}
			if (s.getClass().equals(scatterSeriesClass==null?scatterSeriesClass=loadClass("lt.selmera.chart.chart2D.ScatterSeries"):scatterSeriesClass)) {
				// show proper editor for scatter series
				scatterSeriesEditor.setTarget(target, (ScatterSeries) s);
				layout.show(cardPanel, SCATTER_CARD);
				return;
			}
			if (s.getClass().equals(bubbleSeriesClass==null?bubbleSeriesClass=loadClass("lt.selmera.chart.chart2D.BubbleSeries"):bubbleSeriesClass)) {
				// show proper editor for bubble series
				bubbleSeriesEditor.setTarget(target, (BubbleSeries) s);
				layout.show(cardPanel, BUBBLE_CARD);
				return;
			}
			if (s.getClass().equals(barSeriesClass==null?barSeriesClass=loadClass("lt.selmera.chart.chart2D.BarSeries"):barSeriesClass)) {
				// show proper editor for bar series
				barSeriesEditor.setTarget(target, (BarSeries) s);
				layout.show(cardPanel, BAR_CARD);
				return;
			}
			if (s.getClass().equals(stockSeriesClass==null?stockSeriesClass=loadClass("lt.selmera.chart.chart2D.StockSeries"):stockSeriesClass)) {
				// show proper editor for stock series
				stockSeriesEditor.setTarget(target, (StockSeries) s);
				layout.show(cardPanel, STOCK_CARD);
				return;
			}
			throw new IllegalArgumentException("Editor not available for this type of series.");
		} else {
			layout.show(cardPanel, NULL_EDITOR_CARD);
		}
	}

	/**
	 * Called by sub-editors after a series changes, so the renderer redraws the cell text.
	 */
	public void repaintAddedSeriesList() {
		addedList.repaint();
	}

	/**
	 * Text has the form " Editing Line - name" when a series is selected.
	 */
	public void updateSeriesEditorStatusLabel() {
		Object selected = addedList.getSelectedValue();
		if (selected != null) {
			AbstractChartSeries series = (AbstractChartSeries) selected;
			statusLabel.setText(" Editing " + getDisplayableNameOfSeries(series));
		} else {
			statusLabel.setText(" There is no series selected ");

		}
	}

	/**
	 * createSeries may return null, in which case nothing is added. Otherwise the series goes to
	 * the chart and is appended to the list, then selected, which opens its editor card through
	 * the selection listener.
	 */
	private void addSeries(String seriesType) {
		Class clazz = classForSeriesType(seriesType);
		AbstractChartSeries newSeries = target.createSeries(clazz);
		if (newSeries != null) {
			target.addSeries(newSeries);
			// add to added series list
			((DefaultListModel) addedList.getModel()).addElement(newSeries);
			addedList.setSelectedValue(newSeries, true);
		}
	}

	/**
	 * Builds a five-column grid: types list, Add button, added list, the three action buttons,
	 * then the status label above the card panel. Only the card panel has non-zero weights, so it
	 * takes all extra space; both lists and the card panel span rows 1 to 3.
	 */
	private void initComponents() {
		typesLabel = new JLabel();
		typesScrollPane = new JScrollPane();
		typesList = new JList();
		addButton = new JButton();
		addedLabel = new JLabel();
		addedScrollPane = new JScrollPane();
		addedList = new JList();
		removeButton =new JButton();
		backwardButton = new JButton();
		forwardButton = new JButton();
		statusLabel = new JLabel();
		cardPanel = new JPanel();

		// ======== this ========
		setLayout(new GridBagLayout());

		// ---- typesLabel ----
		typesLabel.setText("Available Types:");
		typesLabel.setDisplayedMnemonic('T');
		typesLabel.setLabelFor(typesList);
		add(typesLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 5, 12), 0, 0));

		// ======== typesScrollPane ========
		{
			typesScrollPane.setPreferredSize(new Dimension(100, 100));

			// ---- typesList ----
			typesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			typesList.setToolTipText("Select series type to add.");
			typesScrollPane.setViewportView(typesList);
		}
		add(typesScrollPane, new GridBagConstraints(0, 1, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
				0, 0));

		// ---- addButton ----
		addButton.setMnemonic('A');
		addButton.setText("   Add > ");
		add(addButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 11, 0, 11), 0, 0));

		// ---- addedLabel ----
		addedLabel.setText("Added Series:");
		addedLabel.setDisplayedMnemonic('S');
		addedLabel.setLabelFor(addedList);
		add(addedLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 12), 0,
				0));

		// ======== addedScrollPane ========
		{
			addedScrollPane.setPreferredSize(new Dimension(100, 100));

			// ---- addedList ----
			addedList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			addedList.setToolTipText("Select series to edit.");
			addedScrollPane.setViewportView(addedList);
		}
		add(addedScrollPane, new GridBagConstraints(2, 1, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
				0));

		// ---- removeButton ----
		removeButton.setMnemonic('R');
		removeButton.setText("Remove");
		add(removeButton, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 11, 0, 18),
				0, 0));

		// ---- backwardButton ----
		backwardButton.setMnemonic('B');
		backwardButton.setText("Backward");
		backwardButton.setToolTipText("Moves series backward in the chart.");
		add(backwardButton, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				new Insets(11, 11, 0, 18), 0, 0));

		// ---- forwardButton ----
		forwardButton.setMnemonic('F');
		forwardButton.setText("Forward");
		forwardButton.setToolTipText("Moves series forward in the chart.");
		add(forwardButton, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 11, 0, 18),
				0, 0));

		// ---- statusLabel ----
		statusLabel.setText("Editing ... series");
		statusLabel.setOpaque(true);
		add(statusLabel, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0,
				0));

		// ======== cardPanel ========
		{
			cardPanel.setLayout(new CardLayout());
		}
		add(cardPanel, new GridBagConstraints(4, 1, 1, 3, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Inverse of classForSeriesType for display: maps an exact series class to its type name, and
	 * throws IllegalArgumentException for any other class.
	 */
	private static String getSeriesTypeName(Class seriesClass) {
		if (seriesClass.equals(connectedSeriesClass==null?connectedSeriesClass=loadClass("lt.selmera.chart.chart2D.ConnectedSeries"):connectedSeriesClass)) {
			return LINE_CARD;
		}
		if (seriesClass.equals(scatterSeriesClass==null?scatterSeriesClass=loadClass("lt.selmera.chart.chart2D.ScatterSeries"):scatterSeriesClass)) {
			return SCATTER_CARD;
		}
		if (seriesClass.equals(bubbleSeriesClass==null?bubbleSeriesClass=loadClass("lt.selmera.chart.chart2D.BubbleSeries"):bubbleSeriesClass)) {
			return BUBBLE_CARD;
		}
		if (seriesClass.equals(barSeriesClass==null?barSeriesClass=loadClass("lt.selmera.chart.chart2D.BarSeries"):barSeriesClass)) {
			return BAR_CARD;
		}
		if (seriesClass.equals(stockSeriesClass==null?stockSeriesClass=loadClass("lt.selmera.chart.chart2D.StockSeries"):stockSeriesClass)) {
			return STOCK_CARD;
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Compares with == rather than equals, so only the constant strings themselves match; an equal
	 * string built elsewhere throws IllegalArgumentException.
	 */
	private static Class classForSeriesType(String seriesType) {
		if (seriesType == LINE_CARD) {
			return connectedSeriesClass==null?connectedSeriesClass=loadClass("lt.selmera.chart.chart2D.ConnectedSeries"):connectedSeriesClass;
		}
		if (seriesType == SCATTER_CARD) {
			return scatterSeriesClass==null?scatterSeriesClass=loadClass("lt.selmera.chart.chart2D.ScatterSeries"):scatterSeriesClass;
		}
		if (seriesType == BUBBLE_CARD) {
			return bubbleSeriesClass==null?bubbleSeriesClass=loadClass("lt.selmera.chart.chart2D.BubbleSeries"):bubbleSeriesClass;
		}
		if (seriesType == BAR_CARD) {
			return barSeriesClass==null?barSeriesClass=loadClass("lt.selmera.chart.chart2D.BarSeries"):barSeriesClass;
		}
		if (seriesType == STOCK_CARD) {
			return stockSeriesClass==null?stockSeriesClass=loadClass("lt.selmera.chart.chart2D.StockSeries"):stockSeriesClass;
		}
		throw new IllegalArgumentException();
	}

	/**
	 * For a series named "Sales" of class BarSeries this yields "Bar - Sales".
	 */
	public static String getDisplayableNameOfSeries(AbstractChartSeries series) {
		return getSeriesTypeName(series.getClass()) + " - " + series.getName();
	}

	/**
	 * Always copies the name. The foreground and fill colours are copied only when both series are
	 * ScatterSeries, and the fill colour when both are BarSeries. Bubble and stock pairs get
	 * nothing beyond those.
	 */
	public static void copyProperties(AbstractChartSeries source, AbstractChartSeries target) {
		target.setName(source.getName());
		if (source instanceof ScatterSeries && target instanceof ScatterSeries) {
			target.style.setForeground(source.style.getForeground());
			target.style.setColor("fill", source.style.getColor("fill"));
		}
		if (source instanceof BubbleSeries && target instanceof BubbleSeries) {
			// no extra properties copied
		} else if (source instanceof BarSeries && target instanceof BarSeries) {
			target.style.setColor("fill", source.style.getColor("fill"));
		} else if (source instanceof StockSeries && target instanceof StockSeries) {
			// no extra properties copied
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

    /**
     * A shared list renderer that shows chart series by their display name and any other value
     * through toString, so the value must not be null.
     */
    public static class SeriesListRenderer extends JLabel implements ListCellRenderer {

		protected Border noFocusBorder;

		public SeriesListRenderer() {
			setOpaque(true);
			noFocusBorder = new EmptyBorder(1, 1, 1, 1);
			setBorder(noFocusBorder);
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			setFont(list.getFont());
			// The highlight border marks the focused cell; other cells keep an empty border of the
			// same 1-pixel inset.
			setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);

			// set text according to value
			if (value instanceof AbstractChartSeries) {
				AbstractChartSeries series = (AbstractChartSeries) value;
				setText(getDisplayableNameOfSeries(series));
			} else {
				setText(value.toString());
			}

			return this;
		}
    }

	/**
	 * Renderer for the added list; it casts every value to AbstractChartSeries, so the model may
	 * hold only series.
	 */
	static class AddedListRenderer extends JLabel implements ListCellRenderer {

		protected Border border;

		private final SeriesEditor editor;

		public AddedListRenderer(SeriesEditor editor) {
			this.editor = editor;
			setOpaque(true);
			border = new EmptyBorder(1, 1, 1, 1);
			setBorder(border);
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			AbstractChartSeries series = (AbstractChartSeries) value;

			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			setFont(list.getFont());
			setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : border);

			// set text
			setText(getDisplayableNameOfSeries(series));
			return this;
		}
	}

	/**
	 * Renderer for the types list. Each cell is drawn disabled when the chart refuses another
	 * series of that type, so it reads the target on every repaint and needs it to be set.
	 */
	static class TypesListRenderer extends JLabel implements ListCellRenderer {

		protected Border border;

		private final SeriesEditor editor;

		public TypesListRenderer(SeriesEditor editor) {
			this.editor = editor;
			setOpaque(true);
			border = new EmptyBorder(1, 1, 1, 1);
			setBorder(border);
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// update enabled state
			String seriesType = (String) value;
			Class seriesClass = lookupSeriesClass(seriesType);
			boolean enabled = getTarget(editor).isSeriesAdditionPosible(seriesClass);

			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			setEnabled(enabled);
			setFont(list.getFont());
			setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : border);
			// set text
			setText(seriesType);
			return this;
		}
	}

	/**
	 * Static accessors below expose private members and methods of an editor to other code in this
	 * package.
	 */
	static void updateAddButtonStateOf(SeriesEditor editor) {
		editor.updateAddButtonState();
	}

	static JList getTypesList(SeriesEditor editor) {
		return editor.typesList;
	}

	static void addSeriesOf(SeriesEditor editor, String seriesType) {
		editor.addSeries(seriesType);
	}

	static void updateRemoveButtonStateOf(SeriesEditor editor) {
		editor.updateRemoveButtonState();
	}

	static void updateBackwardButtonStateOf(SeriesEditor editor) {
		editor.updateBackwardButtonState();
	}

	static void updateForwardButtonStateOf(SeriesEditor editor) {
		editor.updateForwardButtonState();
	}

	static void showSelectedSeriesEditorOf(SeriesEditor editor) {
		editor.showSelectedSeriesEditor();
	}

	static JList getAddedList(SeriesEditor editor) {
		return editor.addedList;
	}

	static MChart2D getTarget(SeriesEditor editor) {
		return editor.target;
	}

	static JButton getBackwardButton(SeriesEditor editor) {
		return editor.backwardButton;
	}

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the lazy
     * class lookups can be used inside expressions.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

    static Class lookupSeriesClass(String seriesType) {
        return classForSeriesType(seriesType);
    }
}

/*
 * Builds a tabbed editor for a StockSeries: the Data tab nests a SeriesNameEditor and a
 * SourcedStockDataModelEditor, and the View tab holds a draw mode combo box. setTarget passes the
 * series to both nested editors and then loads the draw mode. Choosing a mode stores its index as
 * the series style's "mode" flag, and the inherited updatingForm flag keeps the load from writing
 * back.
 */
package lt.selmera.chart.beans.editors;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import lt.selmera.chart.beans.MChart2D;
import lt.selmera.chart.beans.data.SourcedStockDataModel;
import lt.selmera.chart.chart2D.StockSeries;

public class StockSeriesEditor extends Editor {
	
	/**
	 * Series being edited; the draw mode listener dereferences it, so it must be set through
	 * setTarget before the user can change the mode.
	 */
	private StockSeries series;
	private SeriesEditor seriesEditor;
	
	private SeriesNameEditor seriesNameEditor;
	private SourcedStockDataModelEditor dataBindingEditor;
	
	private JComboBox drawModeBox;
	private JLabel drawModeLabel;
	
	private JPanel dataPanel;
	private JPanel dataBindingPanel;
	private JPanel seriesNamePanel;
	private JPanel viewPanel;
		
	private JTabbedPane tabbedPane;
	

	public StockSeriesEditor(SeriesEditor seriesEditor) {
		this.seriesEditor = seriesEditor;
		
		initComponents();
		
		seriesNameEditor = new SeriesNameEditor(this.seriesEditor);
		seriesNamePanel.add(seriesNameEditor, BorderLayout.CENTER);
		
		dataBindingEditor = new SourcedStockDataModelEditor();
		dataBindingPanel.add(dataBindingEditor, BorderLayout.CENTER);
		
		// The array order defines the stored flag: index 0 is OHLC, 1 is Candle and 2 is Line, so
		// reordering or inserting entries changes what existing flag values mean.
		String[] modes = new String[] {"OHLC", "Candle", "Line"};
		drawModeBox.setModel(new DefaultComboBoxModel(modes));
		drawModeBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (updatingForm) return;
				
				int active = drawModeBox.getSelectedIndex();
				
				series.style.setFlag("mode", active);
			}
		});
	}
	
	public void setTarget(MChart2D owner, StockSeries series) {
		this.series = series;
		
		seriesNameEditor.setTarget(series, owner);
		// The cast requires the series' data model to be a SourcedStockDataModel; any other model
		// throws ClassCastException here.
		dataBindingEditor.setTarget((SourcedStockDataModel) series.getDataModel());
		
		updateFields();
	}
	
	public void updateFields() {
		// setSelectedIndex fires an action event, and the guard keeps it from writing the same
		// value back; a flag outside -1 to 2 makes setSelectedIndex throw
		// IllegalArgumentException.
		updatingForm = true;
		
		drawModeBox.setSelectedIndex(series.style.getFlag("mode"));
		
		updatingForm = false;
	}
	
	protected void updateSubeditors() {
		// Passes the refresh on to both nested editors.
		seriesNameEditor.update();
		dataBindingEditor.update();
	}
	
	
	private void initComponents() {
		tabbedPane = new JTabbedPane();
		dataPanel = new JPanel();
		seriesNamePanel = new JPanel();
		dataBindingPanel = new JPanel();
		viewPanel = new JPanel();
		drawModeLabel = new JLabel();
		drawModeBox = new JComboBox();
		
		setLayout(new java.awt.BorderLayout());
		
		dataPanel.setLayout(new java.awt.GridBagLayout());
		
		dataPanel.setBorder(new EmptyBorder(new Insets(12, 12, 12, 12)));
		seriesNamePanel.setLayout(new BorderLayout());
		
		// The name panel keeps the default RELATIVE grid position, so it lands in the first cell,
		// above the data binding panel at row 1.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		
		dataPanel.add(seriesNamePanel, gridBagConstraints);
		
		dataBindingPanel.setLayout(new BorderLayout());
		
		dataBindingPanel.setBorder(new CompoundBorder(new TitledBorder("Data Binding"), new EmptyBorder(new Insets(12, 12, 12, 12))));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(12, 0, 0, 0);
		// With weighty 1 this row takes all extra height, and the NORTH anchor with
		// horizontal-only fill keeps the binding panel at the top of that row.
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		
		dataPanel.add(dataBindingPanel, gridBagConstraints);
		
		tabbedPane.addTab("Data", dataPanel);
		
		viewPanel.setLayout(new GridBagLayout());
		
		viewPanel.setBorder(new EmptyBorder(new Insets(12, 12, 12, 12)));
		drawModeLabel.setText("Draw Mode:");
		gridBagConstraints = new GridBagConstraints();
		// Label and combo box sit side by side with a 12-pixel gap; with no weights they stay
		// grouped in the centre of the View tab.
		gridBagConstraints.insets = new Insets(0, 0, 0, 12);
		
		viewPanel.add(drawModeLabel, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		
		viewPanel.add(drawModeBox, gridBagConstraints);
		
		tabbedPane.addTab("View", viewPanel);
		
		add(tabbedPane, BorderLayout.CENTER);
	}
}

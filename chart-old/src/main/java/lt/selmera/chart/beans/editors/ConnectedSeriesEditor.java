/*
 * Builds a two-tab Swing editor for one connected chart series: a Data tab for its name, data
 * binding and the series it is stacked on, and a View tab for line type, colour, stroke, fill,
 * transparency and markers. setTarget stores the chart and series, points the sub-editors at them
 * and calls updateFields. updateFields copies the series state into the controls with updatingForm
 * raised, so the listeners wired in the constructor ignore those programmatic changes. User edits
 * then flow back through those listeners into the series style and stacking, and while the shared
 * editingMode is not 0 several of them drop the change.
 */
package lt.selmera.chart.beans.editors;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import lt.selmera.beans.JColorComboBox;
import lt.selmera.chart.ChartObject;
import lt.selmera.chart.beans.MChart2D;
import lt.selmera.chart.beans.MChart2DCustomizer;
import lt.selmera.chart.beans.data.SourcedChartDataModel2D;
import lt.selmera.chart.beans.editors.event.StrokeChangeListener;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.ConnectedSeries;

/**
 * Holds its target chart and series in fields that every listener reads, so those listeners depend
 * on setTarget having run first.
 */
public class ConnectedSeriesEditor extends Editor
{
	/**
	 * The owning series editor: it is passed to the name editor and asked to refresh its
	 * added-series list after a stacking change.
	 */
	private SeriesEditor seriesEditor;
	
	private MChart2D chart;
	private ConnectedSeries series;
	private SeriesNameEditor seriesNameEditor;
	
	private SourcedChartDataModel2DEditor dataModelEditor;
	
	private StrokeEditor strokeEditor;
	
	private ScatterSeriesMarkerEditor markerEditor;
	
	/**
	 * First entry of the stacked-on list; selecting it, or anything else that is not a
	 * ConnectedSeries, clears the stack base.
	 */
	private final static String NOT_STACKED_LABEL = "<not stacked>";

    private JPanel fillPanel;
    private JLabel drawModeLabel;
    private JPanel linePanel;
    private JTabbedPane tabbedPane;
    private JSlider transparencySlider;
    private JPanel dataSpacerPanel;
    private JCheckBox fillCheckBox;
    private JPanel markersPanel;
    private JPanel viewSpacerPanel;
    private JLabel transparencyLabel;
    private JLabel colorLabel;
    private JComboBox drawModeCombo;
    private JPanel viewPanel;
    private JLabel stackedOnLabel;
    private JPanel dataPanel;
    private JPanel strokePanel;
    private JLabel fillColorLabel;
    private JColorComboBox lineColorCombo;
    private JPanel dataBindingPanel;
    private JPanel seriesNamePanel;
    private JComboBox stackedOnCombo;
    private JColorComboBox fillColorCombo;

	public ConnectedSeriesEditor(MChart2DCustomizer customizer, SeriesEditor seriesEditor)
	{
		this.seriesEditor = seriesEditor;
		
		// The panels must exist before the sub-editors below are added into them.
		initComponents();
		
		seriesNameEditor = new SeriesNameEditor(this.seriesEditor);
		seriesNamePanel.add(seriesNameEditor, BorderLayout.CENTER);

		dataModelEditor = new SourcedChartDataModel2DEditor(customizer);
		dataBindingPanel.add(dataModelEditor, BorderLayout.CENTER);
		
		markerEditor = new ScatterSeriesMarkerEditor(); 
		markersPanel.add(markerEditor, BorderLayout.CENTER);
		
		strokeEditor = new StrokeEditor();
		strokePanel.add(strokeEditor, BorderLayout.CENTER);
		// Each stroke edit is written straight into the series style, with no updatingForm check.
		strokeEditor.addStrokeChangeListener(new StrokeChangeListener()
		{
			public void strokeChanged()
			{
				series.style.setStroke(strokeEditor.getStroke());
			}
		});

		drawModeCombo.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// Skips events fired while updateFields or populateStackedOnModel fill the
				// controls, and also the deselect half of each selection change, so each user
				// choice is applied once.
				if (updatingForm) return;
				if (e.getStateChange() == ItemEvent.DESELECTED) return;

				int idx = drawModeCombo.getSelectedIndex();
				
				// The combo index is used as the line type itself: 0 for the first entry, Direct,
				// and 1 for Stepped; updateFields relies on the same mapping in reverse.
				series.setLineType(idx);
				
				((Chart2D)series.chart()).invalidate(); 
			}
		});

		stackedOnCombo.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (updatingForm) return; 
				if (e.getStateChange() == ItemEvent.DESELECTED) return;
				
				Object item = stackedOnCombo.getSelectedItem();
				ConnectedSeries stackBaseSeries = (item instanceof ConnectedSeries)?((ConnectedSeries) item):null;
				// While editingMode is not 0 the selection is ignored and the series is left
				// unstacked.
				if (editingMode != 0) stackBaseSeries = null;
				
				series.setStackBaseSeries(stackBaseSeries);
				
				// Mappers are re-adjusted before the chart is invalidated, so the requested redraw
				// uses the adjusted mappers.
				chart.performAutoAdjustingOfMappers();
				chart.getChart().invalidate();
				
				seriesEditor.updateAddedList();
			}
		});
		// The shared renderer has to display both the label string and the series entries of this
		// combo.
		stackedOnCombo.setRenderer(new SeriesEditor.SeriesListRenderer());

		lineColorCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (updatingForm) return; 

				Color c = lineColorCombo.getSelectedColor();
				series.style.setForeground(c);
			}
		});

		fillCheckBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (updatingForm) return; 

				boolean fillEnabled = fillCheckBox.isSelected();
				
				// The fill colour and transparency controls are enabled only while the box is
				// checked.
				fillColorLabel.setEnabled(fillEnabled);
				fillColorCombo.setEnabled(fillEnabled);
				
				// Checking the box applies whatever colour the combo currently shows; unchecking
				// stores a null fill, which updateFields later reads as fill off. While
				// editingMode is not 0 the fill is nulled right after being set, so the series
				// ends up with no fill.
				if (fillEnabled) 
				{
					series.style.setColor("fill", fillColorCombo.getSelectedColor());

					if (editingMode != 0)
					{
						series.style.setColor("fill", null);
					}
				}
				else
				{
					series.style.setColor("fill", null);
				}

				transparencyLabel.setEnabled(fillEnabled);
				transparencySlider.setEnabled(fillEnabled);
			}
		});

		fillColorCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (updatingForm) return; 

				Color c = fillColorCombo.getSelectedColor();
				series.style.setColor("fill", c);
			}
		});

		transparencySlider.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if (updatingForm) return; 

				// The slider runs from 0 to 100 by JSlider default. A value below 100 becomes a
				// source-over alpha, e.g. 60 gives alpha 0.6f, while 100 stores a null composite.
				// While editingMode is not 0 the value is treated as 100, so any composite just
				// set is replaced by null.
				int transparencyValue = transparencySlider.getValue();
				
				if (transparencyValue != 100)
					series.style.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ((float)transparencyValue)/100.0f));
				
				if (editingMode != 0) 
					transparencyValue = 100;
				
				if (transparencyValue == 100)
					series.style.setComposite(null);
			}
		});
	}
	
	/**
	 * Must be called before the editor is used, since every listener and updateFields read the
	 * chart and series set here. The series' data model must be a SourcedChartDataModel2D, or the
	 * cast throws ClassCastException.
	 */
	public void setTarget(MChart2D chart, ConnectedSeries series)
	{
		this.chart = chart;
		this.series = series;
		
		seriesNameEditor.setTarget(series, chart);
		dataModelEditor.setTarget((SourcedChartDataModel2D) series.getDataModel());
		markerEditor.setTarget(chart, series);
		
		// Runs after both fields are set because populateStackedOnModel reads the chart's objects
		// and the series' stack base.
		updateFields();
	}
	
	public void updateFields()
	{
		// Called before updatingForm is raised because populateStackedOnModel sets the flag to
		// false when it finishes; calling it inside the guarded block would reopen the listeners
		// for the rest of this method.
		populateStackedOnModel();
		
		updatingForm = true;
		
		// Expects getLineType to return 0 or 1, the only indexes the draw-mode combo has.
		drawModeCombo.setSelectedIndex(series.getLineType());
		
		lineColorCombo.setSelectedColor(series.style.getForeground());
		
		// The stored stroke must be a BasicStroke, or this cast throws ClassCastException.
		strokeEditor.setTarget((BasicStroke) series.style.getStroke());
		
		Color fillColor = series.style.getColor("fill");
		
		// A null "fill" colour means fill is off; the checkbox and the dependent controls follow
		// that.
		boolean fillEnabled = (fillColor != null);
		fillCheckBox.setSelected(fillEnabled);
		
		fillColorLabel.setEnabled(fillEnabled);
		fillColorCombo.setEnabled(fillEnabled);
		
		// With fill on, the combo shows the stored fill colour, or the line colour while
		// editingMode is not 0. With fill off it shows the line colour, so checking the box later
		// fills with the line colour unless another is picked.
		if (fillEnabled) 
		{
			fillColorCombo.setSelectedColor(fillColor);
			if (editingMode != 0)
			{
				fillColorCombo.setSelectedColor(series.style.getForeground());
			}
		}
		else
		{
			fillColorCombo.setSelectedColor(series.style.getForeground());
		}

		transparencyLabel.setEnabled(fillEnabled);
		transparencySlider.setEnabled(fillEnabled);
		
		// Inverse of the slider listener: a null composite shows 100, and an AlphaComposite with
		// alpha 0.6f shows 60 after truncation to int. Any non-null composite must be an
		// AlphaComposite, or the cast fails.
		Object composite = series.style.getComposite();
		int alphaValue = 100;
		if (composite != null)
			alphaValue = (int)(((AlphaComposite)composite).getAlpha() * 100.0f);
		transparencySlider.setValue(alphaValue);

		updatingForm = false;
	}
	
	/**
	 * Refreshes the name, data-binding and marker sub-editors through their own update; the stroke
	 * editor is instead re-targeted inside updateFields.
	 */
	protected void updateSubeditors()
	{
		seriesNameEditor.update();
		dataModelEditor.update();
		markerEditor.update();
	}
	
	// Offers only series that no other series is directly stacked on and
	// whose stack chain does not lead back to the edited series.
	private void populateStackedOnModel()
	{
		// Raised because clearing and refilling the model fires item events on stackedOnCombo.
		updatingForm = true;
		
		List<ConnectedSeries> stackableSeries = new ArrayList<ConnectedSeries>();
		
		// Only ConnectedSeries among the chart objects can serve as stack bases; other objects are
		// skipped.
		ChartObject[] obs = chart.getChart().getObjects();
		for (int i = 0; i < obs.length; i++)
		{
			if (obs[i] instanceof ConnectedSeries)
			{
				stackableSeries.add((ConnectedSeries) obs[i]);
			}
		}
		
		List<ConnectedSeries> allowedSeries = new ArrayList<ConnectedSeries>();
		
		Iterator<ConnectedSeries> it = stackableSeries.iterator();
		while (it.hasNext()){
			ConnectedSeries candidate = it.next();
			
			// A series cannot be stacked on itself.
			if (candidate == series) continue;
			
			boolean allowed = true;
			
			// Rejects a candidate that any series, the edited one included, already stacks on
			// directly. For example, if A is on B, B is rejected here even while editing A, and is
			// re-added below as A's current base.
			Iterator<ConnectedSeries> itNested = stackableSeries.iterator();
			while (itNested.hasNext()){
				ConnectedSeries nestedCandidate = itNested.next();

				ConnectedSeries stackBaseCandidate = (ConnectedSeries) nestedCandidate.getStackBaseSeries();
				if (stackBaseCandidate != null && stackBaseCandidate == candidate)
				{
					allowed = false;
					break;
				}
			}
			
			if (allowed)
			{
				// Walks the candidate's stack chain towards its root; reaching the edited series
				// means stacking onto the candidate would close a loop. For example, when editing
				// C while A is on C, A's chain reaches C, so A is rejected.
				boolean hasCircularDependency = false;
				
				ConnectedSeries stackBaseCandidate = (ConnectedSeries) candidate.getStackBaseSeries();
				while (stackBaseCandidate != null)
				{
					if (stackBaseCandidate == series)
					{
						hasCircularDependency = true;
						break;
					}
					stackBaseCandidate = (ConnectedSeries) stackBaseCandidate.getStackBaseSeries();
				}
				
				if (hasCircularDependency == false)
					allowedSeries.add(candidate);
			}
		}
		
		// The cast relies on the combo keeping the DefaultComboBoxModel that a JComboBox creates
		// by default.
		DefaultComboBoxModel model = (DefaultComboBoxModel)stackedOnCombo.getModel();
		model.removeAllElements();
		model.addElement(NOT_STACKED_LABEL);
		
		ConnectedSeries stackBaseCandidate = (ConnectedSeries) series.getStackBaseSeries();
		// While editingMode is not 0 the list holds only the not-stacked label, and that label
		// stays selected even if the series has a base.
		if (editingMode == 0)
		{
			// The current base is added explicitly because the filter above always rejects it, as
			// the edited series stacks on it.
			if (stackBaseCandidate != null)
				model.addElement(stackBaseCandidate);
			
			Iterator<ConnectedSeries> allowedIt = allowedSeries.iterator();
			while (allowedIt.hasNext()){
				model.addElement(allowedIt.next());
			}
		}
		
		if (stackBaseCandidate != null) 
		{
			model.setSelectedItem(stackBaseCandidate);
			if (editingMode != 0) 
				model.setSelectedItem(NOT_STACKED_LABEL);
		}
		else 
			model.setSelectedItem(NOT_STACKED_LABEL);

		// Cleared unconditionally here, so a caller that is itself holding the flag must raise it
		// again afterwards.
		updatingForm = false;
	}
		
	/**
	 * Builds both tabs; in each tab a spacer panel in the last grid row takes weighty 1.0, so the
	 * rows above it stay packed at the top.
	 */
	private void initComponents()
    {
        tabbedPane = new JTabbedPane();
        dataPanel = new JPanel();
        seriesNamePanel = new JPanel();
        dataBindingPanel = new JPanel();
        stackedOnLabel = new JLabel();
        stackedOnCombo = new JComboBox();
        dataSpacerPanel = new JPanel();
        viewPanel = new JPanel();
        linePanel = new JPanel();
        drawModeLabel = new JLabel();
        drawModeCombo = new JComboBox();
        colorLabel = new JLabel();
        lineColorCombo = new JColorComboBox();
        strokePanel = new JPanel();
        fillPanel = new JPanel();
        fillCheckBox = new JCheckBox();
        fillColorLabel = new JLabel();
        transparencyLabel = new JLabel();
        transparencySlider = new JSlider();
        fillColorCombo = new JColorComboBox();
        markersPanel = new JPanel();
        viewSpacerPanel = new JPanel();

        setLayout(new BorderLayout());

        dataPanel.setLayout(new GridBagLayout());
        dataPanel.setBorder(new EmptyBorder(new Insets(12, 12, 12, 12)));
        
        seriesNamePanel.setLayout(new BorderLayout());
        
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        // The name panel spans both grid columns of row 0, above the data binding panel in row 1.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        dataPanel.add(seriesNamePanel, gridBagConstraints);

        dataBindingPanel.setLayout(new BorderLayout());
        
        dataBindingPanel.setBorder(new CompoundBorder(new TitledBorder("Data Binding"),new EmptyBorder(new Insets(12, 12, 12, 12))));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(12, 0, 0, 0);
        dataPanel.add(dataBindingPanel, gridBagConstraints);

        stackedOnLabel.setText("Stacked On:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(11, 3, 0, 11);
        dataPanel.add(stackedOnLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(11, 0, 0, 0);
        dataPanel.add(stackedOnCombo, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.weighty = 1.0;
        dataPanel.add(dataSpacerPanel, gridBagConstraints);

        tabbedPane.addTab("Data", dataPanel);

        viewPanel.setLayout(new GridBagLayout());

        viewPanel.setBorder(new EmptyBorder(new Insets(12, 12, 12, 12)));
        linePanel.setLayout(new GridBagLayout());

        linePanel.setBorder(new CompoundBorder(new TitledBorder("Line"),new EmptyBorder(new Insets(6, 12, 12, 12))));
        drawModeLabel.setText("Draw mode:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        linePanel.add(drawModeLabel, gridBagConstraints);

        // The order of these entries defines the line type values used by the draw-mode listener
        // and by updateFields.
        drawModeCombo.setModel(new DefaultComboBoxModel(new String[] { "Direct", "Stepped" }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 6, 0, 0);
        linePanel.add(drawModeCombo, gridBagConstraints);

        colorLabel.setText("Color:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(11, 0, 0, 0);
        linePanel.add(colorLabel, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(11, 6, 0, 0);
        linePanel.add(lineColorCombo, gridBagConstraints);

        strokePanel.setLayout(new BorderLayout());
        
        // The stroke editor sits in a third column, spanning both the draw-mode row and the colour
        // row.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 12, 0, 0);
        linePanel.add(strokePanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        viewPanel.add(linePanel, gridBagConstraints);

        fillPanel.setLayout(new GridBagLayout());

        fillPanel.setBorder(new CompoundBorder(new TitledBorder("Fill"),new EmptyBorder(new Insets(6, 12, 12, 12))));
        // The checkbox spans both columns of row 0; the fill colour and transparency rows sit
        // below it, indented by 30 pixels.
        fillCheckBox.setText("Fill area between line and y=0");
        fillCheckBox.setMargin(new Insets(2, 0, 2, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        fillPanel.add(fillCheckBox, gridBagConstraints);

        fillColorLabel.setText("Fill color:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 30, 0, 0);
        fillPanel.add(fillColorLabel, gridBagConstraints);

        transparencyLabel.setText("Transparency:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 30, 0, 0);
        fillPanel.add(transparencyLabel, gridBagConstraints);

        // Labels every 20 across the default 0 to 100 range that the transparency logic assumes.
        transparencySlider.setMajorTickSpacing(20);
        transparencySlider.setMinorTickSpacing(10);
        transparencySlider.setPaintLabels(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 11, 0, 0);
        fillPanel.add(transparencySlider, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 11, 0, 0);
        fillPanel.add(fillColorCombo, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(12, 0, 0, 0);
        viewPanel.add(fillPanel, gridBagConstraints);

        markersPanel.setBorder(new CompoundBorder(new TitledBorder("Markers"),new EmptyBorder(new Insets(6, 12, 12, 12))));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(12, 0, 0, 0);
        viewPanel.add(markersPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.weighty = 1.0;
        viewPanel.add(viewSpacerPanel, gridBagConstraints);

        tabbedPane.addTab("View", viewPanel);

        add(tabbedPane, BorderLayout.CENTER);
    }
}

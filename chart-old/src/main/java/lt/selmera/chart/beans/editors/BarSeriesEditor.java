/*
 * Builds a two-tab Swing editor for one bar series of a chart. The Data tab hosts a series-name
 * sub-editor, a data-binding sub-editor and a "stacked on" chooser, while the View tab holds the
 * fill colour and two spacing sliders that act on the whole chart. setTarget stores the chart and
 * series, points the sub-editors at them and calls updateFields, which loads the controls from the
 * model. User edits flow back through listeners installed in the constructor, which write to the
 * series or chart and invalidate the chart. The shared updatingForm flag is raised while controls
 * are filled by code, so those listeners ignore the events that filling fires.
 */
package lt.selmera.chart.beans.editors;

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

import javax.swing.DefaultComboBoxModel;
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
import lt.selmera.chart.chart2D.BarSeries;

public class BarSeriesEditor extends Editor {
	/**
	 * The owning series editor, handed to the name sub-editor and asked to refresh its list after
	 * a stacking change.
	 */
	private SeriesEditor seriesEditor;
	/**
	 * Set only by setTarget; the handlers and update methods dereference chart and series, so
	 * setTarget must run before any of them.
	 */
	private MChart2D chart;
	private BarSeries series;
	private SeriesNameEditor seriesNameEditor;
	private SourcedChartDataModel2DEditor dataModelEditor;

	/**
	 * First entry of the stacked-on list; being a String rather than a BarSeries, choosing it
	 * clears the stack base.
	 */
	private static final String notStackedLabel = "<not stacked>";

	public BarSeriesEditor( MChart2DCustomizer customizer , SeriesEditor seriesEditor ) {
		super();

		this.seriesEditor = seriesEditor;

		// Creates the panels that the sub-editors are added to next, so it has to run first.
		initComponents();

		seriesNameEditor = new SeriesNameEditor( this.seriesEditor );
		seriesNamePanel.add( seriesNameEditor , BorderLayout.CENTER );

		dataModelEditor = new SourcedChartDataModel2DEditor( customizer );
		dataBindingPanel.add( dataModelEditor , BorderLayout.CENTER );

		fillColorComboBox.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				if ( updatingForm )
					return;
				Color color = fillColorComboBox.getSelectedColor();
				// Writes straight to the series style under the "fill" key, the same key
				// updateFields reads back.
				series.style.setColor( "fill" , color );
			}
		} );

		stackedOnComboBox.addItemListener( new ItemListener() {
			@Override
			public void itemStateChanged( ItemEvent e ) {
				if ( updatingForm ) return;

				// A selection change fires DESELECTED for the old item before SELECTED for the new
				// one; only the latter is handled, so the base is set once per change.
				if ( e.getStateChange() == ItemEvent.DESELECTED ) return;

				Object item = stackedOnComboBox.getSelectedItem();

				// Stays null for the label entry, which unstacks the series.
				BarSeries baseSeries = null;
				if ( item instanceof BarSeries ) {
					baseSeries = (BarSeries) item;
				}

				series.setStackBaseSeries( baseSeries );
				// After the base changes, the chart's mappers are re-adjusted and the chart is
				// invalidated, and the series editor's list is refreshed.
				chart.performAutoAdjustingOfMappers();
				chart.getChart().invalidate();
				seriesEditor.updateAddedList();
			}
		} );
		stackedOnComboBox.setRenderer( new SeriesEditor.SeriesListRenderer() );

		ChangeListener listener = new ChangeListener() {
			@Override
			public void stateChanged( ChangeEvent e ) {
				if ( updatingForm ) return;
				JSlider slider = (JSlider) e.getSource();
				// The sliders keep the default 0..100 range, so a position of 25 becomes 0.25.
				float value = (float) slider.getValue() / 100;
				if ( slider == seriesSpacingSlider ) {
					// Spacing is stored per chart through a static call rather than on the edited
					// series, so it affects every bar series of that chart.
					BarSeries.setSeriesSpacing( chart.getChart() , value );
					chart.getChart().invalidate();
					// Returns after its own invalidate, so each slider event invalidates the chart
					// once.
					return;
				}
				if ( slider == barSpacingSlider ) {
					BarSeries.setBarSpacing( chart.getChart() , value );
				}
				chart.getChart().invalidate();
			}
		};
		seriesSpacingSlider.addChangeListener( listener );
		barSpacingSlider.addChangeListener( listener );

	}

	public void setTarget( MChart2D chart , BarSeries series ) {
		this.chart = chart;
		this.series = series;
		// The series data model must be a SourcedChartDataModel2D; any other type fails this cast.
		seriesNameEditor.setTarget( series , chart );
		dataModelEditor.setTarget( (SourcedChartDataModel2D) series.getDataModel() );

		updateFields();
	}

	public void updateFields() {
		// Runs first and manages updatingForm itself, clearing it on exit, so the colour step
		// raises the flag again.
		populateStackedOnChoices();
		updatingForm = true;
		fillColorComboBox.setSelectedColor( series.style.getColor( "fill" ) );
		updatingForm = false;
		updateSpacingSliders();
	}

	/**
	 * Refreshes only the two sub-editors; the combo boxes and sliders are reloaded by
	 * updateFields.
	 */
	protected void updateSubeditors() {
		seriesNameEditor.update();
		dataModelEditor.update();
	}

	/**
	 * Fills the "stacked on" choices with the bar series that are not yet a
	 * stack base of another series and are not stacked on the edited series.
	 */
	private void populateStackedOnChoices() {
		// Removing and selecting model elements below fires item events; the raised flag makes the
		// stacked-on listener ignore them.
		updatingForm = true;

		ArrayList< BarSeries > allSet = new ArrayList< BarSeries >();
		ArrayList< BarSeries > elligible = new ArrayList< BarSeries >();
		for ( ChartObject object : chart.getChart().getObjects() ) {
			if ( object instanceof BarSeries ) allSet.add( (BarSeries) object );
		}

		for ( BarSeries candidate : allSet ) {
			// A series cannot be stacked on itself.
			if ( candidate == series ) continue;
			boolean good = true;

			// A candidate that already serves as any series' base is dropped, so each base carries
			// at most one stacked series. This also drops the current base of the edited series,
			// which is re-added separately below.
			for ( BarSeries bar : allSet ) {
				BarSeries previous = bar.getStackBaseSeries();
				if ( previous != null && previous == candidate ) {
					good = false;
					break;
				}
			}

			if ( !good ) continue;

			boolean graph = false;
			BarSeries previous = candidate.getStackBaseSeries();
			// Walks the candidate's chain of bases; reaching the edited series means choosing it
			// would form a loop. Example: editing A with B stacked on A and C on B, C's chain C to
			// B to A reaches A, so C is excluded, and B was already excluded as C's base.
			while ( previous != null ) {
				if ( previous == series ) {
					graph = true;
					break;
				}
				previous = previous.getStackBaseSeries();
			}

			if ( !graph ) elligible.add( candidate );
		}

		// The no-argument JComboBox constructor creates a DefaultComboBoxModel, which is what lets
		// this cast hold.
		DefaultComboBoxModel model = (DefaultComboBoxModel) stackedOnComboBox.getModel();
		model.removeAllElements();
		model.addElement( notStackedLabel );
		BarSeries currentBase = series.getStackBaseSeries();
		// The current base is listed right after the label because the eligibility scan excluded
		// it as a base of the edited series.
		if ( currentBase != null ) model.addElement( currentBase );

		for ( Object element : elligible )
			model.addElement( element );

		if ( currentBase != null ) {
			model.setSelectedItem( currentBase );
		}
		else {
			model.setSelectedItem( notStackedLabel );
		}

		updatingForm = false;
	}

	private void updateSpacingSliders() {
		updatingForm = true;
		// Converts the 0..1 fraction back to slider units, truncating, so 0.257 becomes 25. The
		// local name shadows the series field.
		int series = (int) ( 100 * BarSeries.getSeriesSpacing( chart.getChart() ) );
		seriesSpacingSlider.setValue( series );
		int bar = (int) ( 100 * BarSeries.getBarSpacing( chart.getChart() ) );
		barSpacingSlider.setValue( bar );
		updatingForm = false;
	}

	/**
	 * Builds the layout only; no listeners or model values are set here.
	 */
	private void initComponents() {
		tabbedPane = new JTabbedPane();
		dataPanel = new JPanel();
		seriesNamePanel = new JPanel();
		dataBindingPanel = new JPanel();
		stackedOnLabel = new JLabel();
		stackedOnComboBox = new JComboBox();
		dataSpacerPanel = new JPanel();
		viewPanel = new JPanel();
		fillColorLabel = new JLabel();
		fillColorComboBox = new JColorComboBox();
		globalPreferencesPanel = new JPanel();
		seriesSpacingLabel = new JLabel();
		seriesSpacingSlider = new JSlider();
		barSpacingLabel = new JLabel();
		barSpacingSlider = new JSlider();
		viewSpacerPanel = new JPanel();

		//======== this ========
		setLayout( new BorderLayout() );

		//======== dataPanel ========
		{
			dataPanel.setLayout( new GridBagLayout() );
			dataPanel.setBorder( new EmptyBorder( new Insets( 12 , 12 , 12 , 12 ) ) );

			//======== seriesNamePanel ========
			{
				seriesNamePanel.setLayout( new BorderLayout() );
			}
			// The name sub-editor row spans both grid columns and fills its cell.
			dataPanel.add( seriesNamePanel , new GridBagConstraints( GridBagConstraints.RELATIVE , GridBagConstraints.RELATIVE , 2 , 1 , 0.0 , 0.0 , GridBagConstraints.WEST , GridBagConstraints.BOTH , new Insets( 0 , 0 , 0 , 0 ) , 0 , 0 ) );

			//======== dataBindingPanel ========
			{
				dataBindingPanel.setLayout( new BorderLayout() );
				dataBindingPanel.setBorder( new CompoundBorder(
						new TitledBorder( "Data Binding" ) ,
						new EmptyBorder( new Insets( 12 , 12 , 12 , 12 ) ) ) );
			}
			dataPanel.add( dataBindingPanel , new GridBagConstraints( 0 , 1 , 2 , 1 , 1.0 , 0.0 , GridBagConstraints.NORTH , GridBagConstraints.HORIZONTAL , new Insets( 12 , 0 , 0 , 0 ) , 0 , 0 ) );

			//---- stackedOnLabel ----
			stackedOnLabel.setText( "Stacked On:" );
			// Label and combo box share row 2; the spacer in row 3 holds the only vertical weight,
			// pinning the rows above to the top of the tab.
			dataPanel.add( stackedOnLabel , new GridBagConstraints( 0 , 2 , 1 , 1 , 0.0 , 0.0 , GridBagConstraints.WEST , GridBagConstraints.NONE , new Insets( 11 , 3 , 0 , 11 ) , 0 , 0 ) );

			//---- stackedOnComboBox ----
			dataPanel.add( stackedOnComboBox , new GridBagConstraints( 1 , 2 , 1 , 1 , 0.0 , 0.0 , GridBagConstraints.CENTER , GridBagConstraints.HORIZONTAL , new Insets( 11 , 0 , 0 , 0 ) , 0 , 0 ) );

			//======== dataSpacerPanel ========
			dataPanel.add( dataSpacerPanel , new GridBagConstraints( 0 , 3 , 1 , 1 , 0.0 , 1.0 , GridBagConstraints.CENTER , GridBagConstraints.NONE , new Insets( 0 , 0 , 0 , 0 ) , 0 , 0 ) );
		}
		tabbedPane.addTab( "Data" , dataPanel );

		//======== viewPanel ========
		{
			viewPanel.setLayout( new GridBagLayout() );
			viewPanel.setBorder( new EmptyBorder( new Insets( 12 , 12 , 12 , 12 ) ) );

			//---- fillColorLabel ----
			fillColorLabel.setText( "Bar fill color:" );
			// Default constraints put the label in the next relative cell of row 0, with the
			// colour combo box beside it, six pixels to the right.
			viewPanel.add( fillColorLabel , new GridBagConstraints() );
			viewPanel.add( fillColorComboBox , new GridBagConstraints( GridBagConstraints.RELATIVE , GridBagConstraints.RELATIVE , 1 , 1 , 0.0 , 0.0 , GridBagConstraints.CENTER , GridBagConstraints.NONE , new Insets( 0 , 6 , 0 , 0 ) , 0 , 0 ) );

			//======== globalPreferencesPanel ========
			{
				globalPreferencesPanel.setLayout( new GridBagLayout() );
				globalPreferencesPanel.setBorder( new CompoundBorder(
						new TitledBorder( "Gbobal preferences for bar series" ) ,
						new EmptyBorder( new Insets( 12 , 12 , 12 , 12 ) ) ) );

				//---- seriesSpacingLabel ----
				seriesSpacingLabel.setText( "Spacing between bars in a group (%):" );
				globalPreferencesPanel.add( seriesSpacingLabel , new GridBagConstraints( GridBagConstraints.RELATIVE , GridBagConstraints.RELATIVE , 1 , 1 , 0.0 , 0.0 , GridBagConstraints.WEST , GridBagConstraints.NONE , new Insets( 0 , 0 , 0 , 0 ) , 0 , 0 ) );

				//---- seriesSpacingSlider ----
				seriesSpacingSlider.setMajorTickSpacing( 20 );
				seriesSpacingSlider.setMinorTickSpacing( 10 );
				seriesSpacingSlider.setPaintLabels( true );
				seriesSpacingSlider.setPaintTicks( true );
				globalPreferencesPanel.add( seriesSpacingSlider , new GridBagConstraints( 0 , 1 , 1 , 1 , 0.0 , 0.0 , GridBagConstraints.WEST , GridBagConstraints.NONE , new Insets( 5 , 12 , 0 , 0 ) , 0 , 0 ) );

				//---- barSpacingLabel ----
				barSpacingLabel.setText( "Spacing between groups of bars (%):" );
				globalPreferencesPanel.add( barSpacingLabel , new GridBagConstraints( 0 , 2 , 1 , 1 , 0.0 , 0.0 , GridBagConstraints.WEST , GridBagConstraints.NONE , new Insets( 12 , 0 , 0 , 0 ) , 0 , 0 ) );

				//---- barSpacingSlider ----
				barSpacingSlider.setMajorTickSpacing( 20 );
				barSpacingSlider.setMinorTickSpacing( 10 );
				barSpacingSlider.setPaintLabels( true );
				barSpacingSlider.setPaintTicks( true );
				globalPreferencesPanel.add( barSpacingSlider , new GridBagConstraints( 0 , 3 , 1 , 1 , 0.0 , 0.0 , GridBagConstraints.WEST , GridBagConstraints.NONE , new Insets( 5 , 12 , 0 , 0 ) , 0 , 0 ) );
			}
			// Spans to the end of the row beneath the colour controls and stretches horizontally;
			// the spacer added next at column 2 of row 0 holds the only horizontal weight, pushing
			// the colour controls left.
			viewPanel.add( globalPreferencesPanel , new GridBagConstraints( 0 , 1 , GridBagConstraints.REMAINDER , 1 , 0.0 , 0.0 , GridBagConstraints.CENTER , GridBagConstraints.HORIZONTAL , new Insets( 12 , 0 , 0 , 0 ) , 0 , 0 ) );

			//======== viewSpacerPanel ========
			viewPanel.add( viewSpacerPanel , new GridBagConstraints( 2 , 0 , 1 , 1 , 1.0 , 0.0 , GridBagConstraints.CENTER , GridBagConstraints.NONE , new Insets( 0 , 0 , 0 , 0 ) , 0 , 0 ) );
		}
		tabbedPane.addTab( "View" , viewPanel );

		add( tabbedPane , BorderLayout.CENTER );
	}

	/**
	 * These components are created in initComponents and stay null until the constructor has
	 * called it.
	 */
	private JTabbedPane tabbedPane;
	private JPanel dataPanel;
	private JPanel seriesNamePanel;
	private JPanel dataBindingPanel;
	private JLabel stackedOnLabel;
	private JComboBox stackedOnComboBox;
	private JPanel dataSpacerPanel;
	private JPanel viewPanel;
	private JLabel fillColorLabel;
	private JColorComboBox fillColorComboBox;
	private JPanel globalPreferencesPanel;
	private JLabel seriesSpacingLabel;
	private JSlider seriesSpacingSlider;
	private JLabel barSpacingLabel;
	private JSlider barSpacingSlider;
	private JPanel viewSpacerPanel;

}

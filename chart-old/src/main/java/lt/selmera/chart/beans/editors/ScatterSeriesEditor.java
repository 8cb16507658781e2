/*
 * Combines three subeditors for a scatter series into a two-tab panel: a Data tab with the series
 * name editor and the data-binding editor, and a View tab with the marker editor. The constructor
 * builds the tabs, then creates each subeditor and drops it into the center of its placeholder
 * panel. setTarget hands the chart, the series and the series' data model to the subeditors.
 * updateSubeditors then asks each one to refresh itself, in the same order.
 */
package lt.selmera.chart.beans.editors;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import lt.selmera.chart.beans.MChart2D;
import lt.selmera.chart.beans.MChart2DCustomizer;
import lt.selmera.chart.beans.data.SourcedChartDataModel2D;
import lt.selmera.chart.chart2D.ScatterSeries;

/**
 * Scatter series editor.
 * @see ScatterSeries
 */
public class ScatterSeriesEditor extends Editor {

  /**
   * Subeditors are created once in the constructor and kept so that setTarget and updateSubeditors
   * can reach them.
   */
  private SeriesNameEditor seriesNameEditor;
  private SourcedChartDataModel2DEditor dataEditor;
  private ScatterSeriesMarkerEditor markerEditor;
  
  /**
   * Constructs a new ScatterSeriesEditor instance.
   * @param customizer the customizer.
   * @param seriesEditor the series editor.
   */
  public ScatterSeriesEditor(MChart2DCustomizer customizer, SeriesEditor seriesEditor) {
    initComponents();

    // The name editor receives the owning SeriesEditor and the data editor receives the
    // customizer; the marker editor needs neither and gets its targets only through setTarget.
    seriesNameEditor = new SeriesNameEditor(seriesEditor);
    seriesNamePanel.add(seriesNameEditor, BorderLayout.CENTER);    

    dataEditor = new SourcedChartDataModel2DEditor(customizer);
    dataBindingPanel.add(dataEditor, BorderLayout.CENTER);

    markerEditor = new ScatterSeriesMarkerEditor();
    viewPanel.add(markerEditor, BorderLayout.CENTER);
  }

  /**
   * Sets the edited objects.
   * @param chart the chart.
   * @param series the series.
   */
  public void setTarget(MChart2D chart, ScatterSeries series) {
    seriesNameEditor.setTarget(series, chart);
    // The series' data model must be a SourcedChartDataModel2D; any other model makes this cast
    // throw ClassCastException before the marker editor is given its target.
    dataEditor.setTarget((SourcedChartDataModel2D) series.getDataModel());
    markerEditor.setTarget(chart, series);
  }

  /**
   * Updates all the subeditors.
   */
  protected void updateSubeditors() {
    seriesNameEditor.update();
    dataEditor.update();
    markerEditor.update();
  }

  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {
    this.tabbedPane = new JTabbedPane();
    this.dataTabPanel = new JPanel();
    this.seriesNamePanel = new JPanel();
    this.dataBindingPanel = new JPanel();
    this.spacerPanel = new JPanel();
    this.viewTabPanel = new JPanel();
    this.viewPanel = new JPanel();

    setLayout(new BorderLayout());

    this.dataTabPanel.setLayout(new GridBagLayout());

    // Each tab gets a 12-pixel empty border, and the subeditor placeholders use BorderLayout so
    // the added editor fills them.
    this.dataTabPanel.setBorder(new EmptyBorder(new Insets(12, 12, 12, 12)));
    this.seriesNamePanel.setLayout(new BorderLayout());

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    this.dataTabPanel.add(this.seriesNamePanel, gridBagConstraints);

    this.dataBindingPanel.setLayout(new BorderLayout());

    // The data-binding section is framed by a titled border with 12 pixels of inner padding and
    // starts 12 pixels below the name row.
    this.dataBindingPanel.setBorder(new CompoundBorder(new TitledBorder("Data Binding"), new EmptyBorder(new Insets(12, 12, 12, 12))));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(12, 0, 0, 0);
    this.dataTabPanel.add(this.dataBindingPanel, gridBagConstraints);

    // The spacer in row 2 takes all spare height (weighty 1), keeping the name and data-binding
    // rows at the top of the tab.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.weighty = 1.0;
    this.dataTabPanel.add(this.spacerPanel, gridBagConstraints);

    this.tabbedPane.addTab("Data", this.dataTabPanel);

    this.viewTabPanel.setLayout(new GridBagLayout());

    this.viewTabPanel.setBorder(new EmptyBorder(new Insets(12, 12, 12, 12)));
    this.viewPanel.setLayout(new BorderLayout());

    // Default constraints keep the marker editor at its preferred size, centered in the View tab.
    this.viewTabPanel.add(this.viewPanel, new GridBagConstraints());

    this.tabbedPane.addTab("View", this.viewTabPanel);

    add(this.tabbedPane, BorderLayout.CENTER);
  }// </editor-fold>//GEN-END:initComponents

  // <editor-fold defaultstate="collapsed" desc="Generated Fields">//GEN-BEGIN:variables
  private JTabbedPane tabbedPane;
  private JPanel dataTabPanel;
  private JPanel dataBindingPanel;
  private JPanel viewPanel;
  private JPanel seriesNamePanel;
  private JPanel spacerPanel;
  private JPanel viewTabPanel;
  // End of variables declaration//GEN-END:variables

}

/*
 * Swing panel that lets the user pick, for a SourcedChartDataModel2D target, one data set from its
 * data source and an X and a Y column from that data set. setTarget stores the model and refills
 * all three combo boxes: populateDataSets lists every data set name, then populateColumns lists
 * only the columns whose class fits the model's X or Y column class. One shared item listener
 * writes each user choice back to the target, and choosing a data set rebuilds both column lists.
 * The updatingForm flag is raised during every refill, so selections made by the code are not
 * written back as user edits.
 */
package lt.selmera.chart.beans.editors;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import lt.selmera.chart.beans.MChart2DCustomizer;
import lt.selmera.chart.beans.data.SourcedChartDataModel2D;
import lt.selmera.data.DataSet;
import lt.selmera.data.DataSource;

/**
 * Sourced Chart 2D Data Model Editor.
 */
public class SourcedChartDataModel2DEditor extends Editor {

  /** Parent Customizer. */
  private MChart2DCustomizer customizer = null;

  /** Data Model being edited. */
  private SourcedChartDataModel2D target = null;

  /** :: Property Components :: [Begin] */

  private JComboBox dataSetCombo;

  /**
   * Holds only the columns of the active data set whose class fits the target's X column class;
   * its selection is written through setXColumnName.
   */
  private JComboBox xColumnCombo;

  private JComboBox yColumnCombo;

  /** :: Property Components :: [End] */

  /** :: Label Components :: [Begin] */

  private JLabel dataSetLabel;

  private JLabel xColumnLabel;

  private JLabel yColumnLabel;

  /** :: Label Components :: [End] */

  /**
   * SourcedChartDataModel2DEditor constructor.
   *
   * @param customizer parent customizer.
   */
  public SourcedChartDataModel2DEditor(MChart2DCustomizer customizer) {
    this.customizer = customizer;
    // The combos must exist before the listener below is attached to them.
    initComponents();
    ItemListener listener = new ItemListener() {

      public void itemStateChanged(ItemEvent e) {
        // Skips events fired while the models are rebuilt: removeAllElements, the first addElement
        // into an empty DefaultComboBoxModel and setSelectedItem all change the selection and
        // would otherwise overwrite the target's stored names.
        if(updatingForm) {
          return;
        }
        // A user choice fires DESELECTED for the old item and SELECTED for the new one; acting
        // only on the latter writes each choice once.
        if(e.getStateChange() == ItemEvent.DESELECTED) {
          return;
        }
        JComboBox combo = ((JComboBox)e.getSource());

        // The models hold only names from getName or getColumnName, so the cast to String holds.
        String value = ((String)combo.getSelectedItem());

        if(combo == dataSetCombo) {
          target.setDataSetName(value);
          // populateColumns reads target.getDataSet() again, so the X and Y lists are rebuilt for
          // whatever data set the target now reports after the name change.
          populateColumns();
        }
        if(combo == xColumnCombo) {
          target.setXColumnName(value);
        }
        if(combo == yColumnCombo) {
          target.setYColumnName(value);
        }
      }

    };

    // One listener serves all three combos and tells them apart by comparing the event source by
    // identity.
    dataSetCombo.addItemListener(listener);
    xColumnCombo.addItemListener(listener);
    yColumnCombo.addItemListener(listener);
  }

  // [setters/updaters]

  /**
   * Sets target data model.
   *
   * @param target data model.
   */
  public void setTarget(SourcedChartDataModel2D target) {
    // Must be called before any user selection or updateFields call, because the listener and both
    // populate methods use target without a null check.
    this.target = target;

    updateFields();
  }

  /**
   * Updates fields.
   */
  @Override
  public void updateFields() {
    // Data sets come first because the column lists depend on the target's current data set.
    populateDataSets();
    populateColumns();
  }

  /**
   * Populates user interface components with available data sets.
   */
  private void populateDataSets() {
    updatingForm = true;

    DefaultComboBoxModel model = ((DefaultComboBoxModel)dataSetCombo
      .getModel());
    model.removeAllElements();

    DataSource dataSource = target.getDataSource();

    // With no data source the data set combo stays empty.
    if(dataSource != null) {
      DataSet activeDataSet = null;
      Iterator i = dataSource.getDataSets();
      while(i.hasNext()) {
        DataSet dataSet = ((DataSet)i.next());
        model.addElement(dataSet.getName());

        if(dataSet.equals(target.getDataSet())) {
          activeDataSet = dataSet;
        }
      }

      // The match uses equals against the target's data set, not its name; if no set matches,
      // setSelectedItem(null) leaves the combo with nothing selected.
      model.setSelectedItem(activeDataSet == null ? null : activeDataSet
        .getName());
    }

    updatingForm = false;
  }

  /**
   * Populates columns.
   */
  private void populateColumns() {
    updatingForm = true;

    DefaultComboBoxModel xModel = ((DefaultComboBoxModel)xColumnCombo
      .getModel());
    DefaultComboBoxModel yModel = ((DefaultComboBoxModel)yColumnCombo
      .getModel());

    xModel.removeAllElements();
    yModel.removeAllElements();

    DataSet activeDataSet = target.getDataSet();

    // With no active data set both column combos stay empty and unselected.
    if(activeDataSet != null) {

      String xColumnName = null;
      String yColumnName = null;

      for(int i = 0; i < activeDataSet.getColumnCount(); i++) {
        Class columnClass = activeDataSet.getColumnClass(i);
        String columnName = activeDataSet.getColumnName(i);

        // isAssignableFrom keeps a column whose class is the X column class or a subtype: with
        // Number as the X class, a Double column is listed and a String column is not. One column
        // can be listed for both X and Y.
        if(target.getXColumnClass().isAssignableFrom(columnClass)) {
          xModel.addElement(columnName);

          // A stored name is reselected only if that column passes the class filter; otherwise the
          // combo ends with no selection while the target keeps its old name.
          if(columnName.equals(target.getXColumnName())) {
            xColumnName = columnName;
          }

        }

        if(target.getYColumnClass().isAssignableFrom(columnClass)) {
          yModel.addElement(columnName);

          if(columnName.equals(target.getYColumnName())) {
            yColumnName = columnName;
          }
        }
      }

      xModel.setSelectedItem(xColumnName);
      yModel.setSelectedItem(yColumnName);
    }
    updatingForm = false;
  }

  // [User-Interface Management]

  /**
   * Initializes customizer components.
   */
  private void initComponents() {
    dataSetLabel = new JLabel();
    dataSetCombo = new JComboBox();
    xColumnLabel = new JLabel();
    xColumnCombo = new JComboBox();
    yColumnLabel = new JLabel();
    yColumnCombo = new JComboBox();

    // Two-column grid: labels in column 0 anchored west with a 12-pixel gap on their right, combos
    // in column 1 stretched horizontally with weightx 0.5 so they take the spare width; each row
    // after the first adds a 12-pixel top inset.
    this.setLayout(new GridBagLayout());

    dataSetLabel.setText("Data Set:");

    GridBagConstraints labelConstraints00 = new GridBagConstraints();
    labelConstraints00.gridx = 0;
    labelConstraints00.gridy = 0;
    labelConstraints00.anchor = GridBagConstraints.WEST;
    labelConstraints00.insets = new Insets(0, 0, 0, 12);

    this.add(dataSetLabel, labelConstraints00);

    GridBagConstraints componentConstraints10 = new GridBagConstraints();
    componentConstraints10.gridx = 1;
    componentConstraints10.gridy = 0;
    componentConstraints10.fill = GridBagConstraints.HORIZONTAL;
    componentConstraints10.weightx = 0.5;

    this.add(dataSetCombo, componentConstraints10);

    xColumnLabel.setText("X Column:");

    GridBagConstraints labelConstraints01 = new GridBagConstraints();
    labelConstraints01.gridx = 0;
    labelConstraints01.gridy = 1;
    labelConstraints01.anchor = GridBagConstraints.WEST;
    labelConstraints01.insets = new Insets(12, 0, 0, 12);

    this.add(xColumnLabel, labelConstraints01);

    GridBagConstraints componentConstraints11 = new GridBagConstraints();
    componentConstraints11.gridx = 1;
    componentConstraints11.gridy = 1;
    componentConstraints11.fill = GridBagConstraints.HORIZONTAL;
    componentConstraints11.weightx = 0.5;
    componentConstraints11.insets = new Insets(12, 0, 0, 0);

    this.add(xColumnCombo, componentConstraints11);

    yColumnLabel.setText("Y Column:");

    GridBagConstraints labelConstraints02 = new GridBagConstraints();
    labelConstraints02.gridx = 0;
    labelConstraints02.gridy = 2;
    labelConstraints02.anchor = GridBagConstraints.WEST;
    labelConstraints02.insets = new Insets(12, 0, 0, 12);

    this.add(yColumnLabel, labelConstraints02);

    GridBagConstraints componentConstraints12 = new GridBagConstraints();
    componentConstraints12.gridx = 1;
    componentConstraints12.gridy = 2;
    componentConstraints12.fill = GridBagConstraints.HORIZONTAL;
    componentConstraints12.weightx = 0.5;
    componentConstraints12.insets = new Insets(12, 0, 0, 0);

    this.add(yColumnCombo, componentConstraints12);
  }


} // end-of-class

/*
 * Swing panel that edits a SourcedChartDataModel3D: the user picks one data set from the target's
 * data source and an X, a Y and a Z column from that set. setTarget stores the model and calls
 * updateFields, which fills the data set combo and then three column combos, each keeping only
 * columns whose class fits that axis's column class. A single item listener copies each user
 * selection into the target, and a new data set choice rebuilds all three column lists. While the
 * combos are refilled the updatingForm flag is set, so selection events caused by the refill do
 * not reach the target. The constructor's axis titles become the column labels.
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
import lt.selmera.chart.beans.data.SourcedChartDataModel3D;
import lt.selmera.data.DataSet;
import lt.selmera.data.DataSource;

/**
 * Sourced Chart 3D Data Model Editor.
 */
public class SourcedChartDataModel3DEditor extends Editor {

  /** Parent Customizer. */
  private MChart2DCustomizer customizer = null;

  /** Data Model being edited. */
  private SourcedChartDataModel3D target = null;

  /** :: Property Components :: [Begin] */

  private JComboBox dataSetCombo;

  private JComboBox xColumnCombo;

  private JComboBox yColumnCombo;

  /**
   * Lists columns whose class fits the target's Z column class; its selection goes to
   * setZColumnName.
   */
  private JComboBox zColumnCombo;

  /** :: Property Components :: [End] */

  /** :: Label Components :: [Begin] */

  private JLabel dataSetLabel;

  private JLabel xColumnLabel;

  private JLabel yColumnLabel;

  private JLabel zColumnLabel;

  /** :: Label Components :: [End] */

  /**
   * SourcedChartDataModel3DEditor constructor.
   *
   * @param customizer parent customizer.
   */
  public SourcedChartDataModel3DEditor(MChart2DCustomizer customizer, String xAxisTitle, String yAxisTitle,
                                       String zAxisTitle) {
    this.customizer = customizer;
    // initComponents must run first: it creates the labels and combos used by the next lines and
    // the listener.
    initComponents();
    // These run after initComponents, so the axis titles replace the fixed labels set there; an
    // xAxisTitle of "Time" shows "Time Column:".
    xColumnLabel.setText(xAxisTitle + " Column:");
    yColumnLabel.setText(yAxisTitle + " Column:");
    zColumnLabel.setText(zAxisTitle + " Column:");
    ItemListener listener = new ItemListener() {

      public void itemStateChanged(ItemEvent e) {
        // Refill methods raise updatingForm because clearing, first insertion and setSelectedItem
        // on a DefaultComboBoxModel all fire selection events that would write stale or null names
        // into the target.
        if(updatingForm) {
          return;
        }
        // Each user choice yields a DESELECTED event for the previous item and a SELECTED one for
        // the new item; only the SELECTED one updates the target.
        if(e.getStateChange() == ItemEvent.DESELECTED) {
          return;
        }
        JComboBox combo = ((JComboBox)e.getSource());

        // Every model entry is a name string from getName or getColumnName, so the cast holds.
        String value = ((String)combo.getSelectedItem());

        if(combo == dataSetCombo) {
          target.setDataSetName(value);
          // After the name is set, populateColumns asks the target for its data set again and
          // rebuilds the X, Y and Z lists from it.
          populateColumns();
        }
        if(combo == xColumnCombo) {
          target.setXColumnName(value);
        }
        if(combo == yColumnCombo) {
          target.setYColumnName(value);
        }
        if(combo == zColumnCombo) {
          target.setZColumnName(value);
        }
      }

    };

    // The shared listener distinguishes the four combos by comparing the event source by identity.
    dataSetCombo.addItemListener(listener);
    xColumnCombo.addItemListener(listener);
    yColumnCombo.addItemListener(listener);
    zColumnCombo.addItemListener(listener);
  }

  // [setters/updaters]

  /**
   * Sets target data model.
   *
   * @param target data model.
   */
  public void setTarget(SourcedChartDataModel3D target) {
    // Precondition for the listener and the populate methods, which use target without a null
    // check.
    this.target = target;

    updateFields();
  }

  /**
   * Updates fields.
   */
  @Override
  public void updateFields() {
    populateDataSets();
    // Order matters: the column lists are built from the target's data set, which the data set
    // combo reflects first.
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

    // When the target has no data source the data set combo remains empty.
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

      // The selected data set is found with equals, not by name; when none matches,
      // setSelectedItem(null) leaves no selection.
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
    DefaultComboBoxModel zModel = ((DefaultComboBoxModel)zColumnCombo
      .getModel());

    xModel.removeAllElements();
    yModel.removeAllElements();
    zModel.removeAllElements();

    DataSet activeDataSet = target.getDataSet();

    // No active data set leaves all three column combos empty and unselected.
    if(activeDataSet != null) {

      String xColumnName = null;
      String yColumnName = null;
      String zColumnName = null;

      for(int i = 0; i < activeDataSet.getColumnCount(); i++) {
        Class columnClass = activeDataSet.getColumnClass(i);
        String columnName = activeDataSet.getColumnName(i);

        // A column passes when its class equals the axis class or is a subtype; with Number as the
        // X class, an Integer column is listed but a String column is not. A column can be offered
        // for several axes at once.
        if(target.getXColumnClass().isAssignableFrom(columnClass)) {
          xModel.addElement(columnName);

          // The stored name is reselected only when its column passes the filter; otherwise the
          // combo shows no selection and the target's name is left unchanged.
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

        if(target.getZColumnClass().isAssignableFrom(columnClass)) {
          zModel.addElement(columnName);

          if(columnName.equals(target.getZColumnName())) {
            zColumnName = columnName;
          }
        }
      }

      // Selection is applied after all columns are added, so the first addElement's automatic
      // selection is replaced by the stored name or by null.
      xModel.setSelectedItem(xColumnName);
      yModel.setSelectedItem(yColumnName);
      zModel.setSelectedItem(zColumnName);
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
    zColumnLabel = new JLabel();
    zColumnCombo = new JComboBox();

    // Grid of two columns: labels at column 0 anchored west with a 12-pixel right gap, combos at
    // column 1 filling horizontally; rows after the first get a 12-pixel top inset.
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

    // The constructor overwrites this text and the Y and Z label texts with the caller's axis
    // titles.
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

    zColumnLabel.setText("Z Column:");

    GridBagConstraints labelConstraints03 = new GridBagConstraints();
    labelConstraints03.gridx = 0;
    labelConstraints03.gridy = 3;
    labelConstraints03.anchor = GridBagConstraints.WEST;
    labelConstraints03.insets = new Insets(12, 0, 0, 12);

    this.add(zColumnLabel, labelConstraints03);

    GridBagConstraints componentConstraints13 = new GridBagConstraints();
    componentConstraints13.gridx = 1;
    componentConstraints13.gridy = 3;
    componentConstraints13.fill = GridBagConstraints.HORIZONTAL;
    // This combo sets no weightx, but GridBagLayout gives a column the largest weight of its
    // cells, so column 1 still takes spare width from the other combos' 0.5.
    componentConstraints13.insets = new Insets(12, 0, 0, 0);

    this.add(zColumnCombo, componentConstraints13);
  }


} // end-of-class

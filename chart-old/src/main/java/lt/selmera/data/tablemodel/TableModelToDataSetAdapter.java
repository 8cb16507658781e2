package lt.selmera.data.tablemodel;

import java.io.Serializable;

import javax.swing.table.TableModel;

import lt.selmera.data.AbstractDataSet;

/**
 * A data set which contains data from a table model along with an assigned name. This
 * data set does not copy the data; it reads it directly from the table model.
 *
 */
public class TableModelToDataSetAdapter
  extends AbstractDataSet
  implements Serializable
{
  // The name of the data set.
  private String name;

  // The table model used by this adapter to wrap data into a data set interface.
  private transient TableModel tableModel;

  /**
   * Constructs a new adapter for the specified <code>tableModel</code> and
   * <code>name</code>. The <code>tableModel</code> can be <code>null</code> indicating
   * an empty data set.
   *
   * @param name the name of the new data set.
   * @param tableModel the table model containing the data.
   */
  public TableModelToDataSetAdapter(String name, TableModel tableModel)
  {
    // A null table model is accepted and stands for an empty data set.
    this.name = name;
    this.tableModel = tableModel;
  }

  /**
   * Sets the name of this data series.
   *
   * @param name the name of this data series.
   */
  public void setName(String name)
  {
    this.name = name;
  }

  /**
   * Sets the new table model which will be wrapped by the adapter.
   *
   * @param tableModel the new table model which will be wrapped by the adapter.
   */
  public void setTableModel(TableModel tableModel)
  {
    // Setting the model notifies no one. TableModelDataSource fires the events and moves its
    // listener itself.
    this.tableModel = tableModel;
  }

  /**
   * Returns the current table model which is wrapped by the adapter.
   *
   * @return the current table model which is wrapped by the adapter.
   */
  public TableModel getTableModel()
  {
    // The table model is transient, so after deserialization only the name remains and this
    // returns null.
    return tableModel;
  }

  /**
   * Returns name of this data series.
   *
   * @return the name of this data series.
   */
  public String getName()
  {
    return name;
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getColumnCount()
   */
  public int getColumnCount()
  {
    // These methods delegate without a null check, so they may only be used while a model is set.
    // TableModelDataSource lists the adapter only then.
    return tableModel.getColumnCount();
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getColumnName(int)
   */
  public String getColumnName(int columnIndex)
  {
    return tableModel.getColumnName(columnIndex);
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getColumnClass(int)
   */
  public Class getColumnClass(int columnIndex)
  {
    return tableModel.getColumnClass(columnIndex);
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getRowCount()
   */
  public int getRowCount()
  {
    return tableModel.getRowCount();
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getValueAt(int, int)
   */
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    return tableModel.getValueAt(rowIndex, columnIndex);
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#isCellEditable(int, int)
   */
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    return tableModel.isCellEditable(rowIndex, columnIndex);
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
   */
  public void setValueAt(Object value, int rowIndex, int columnIndex)
  {
    // Writes go straight to the wrapped model, and any events they cause come from that model.
    tableModel.setValueAt(value, rowIndex, columnIndex);
  }
}

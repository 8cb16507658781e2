package lt.selmera.data.tablemodel;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import lt.selmera.data.AbstractDataSource;
import lt.selmera.data.DataSet;

/**
 * Exposes at most one data set, the adapter, and lists it only while a table model is set.
 */
public class TableModelDataSource
  extends AbstractDataSource
{
  // A class which adapts the external table model to a single data set.
  private TableModelToDataSetAdapter adapter;

  // The table model listener.
  private TableModelListener listener = new TableModelListenerImpl();

  /**
   * Constructs a new model data source with no table model.
   *
   */
  public TableModelDataSource()
  {
    adapter = new TableModelToDataSetAdapter("DataSet 1", null);
  }

  /**
   * Returns a iteration of data sets contained by this data source.
   *
   * @return a iteration of data sets contained by this data source.
   */
  public Iterator getDataSets()
  {
    if (adapter.getTableModel() == null)
    {
      // With no table model no data set is listed, so listeners never see an adapter that wraps
      // null.
      return Arrays.asList(new DataSet[0]).iterator();
    }
    else
    {
      return Arrays.asList(new DataSet[]{adapter}).iterator();
    }
  }

  /**
   * Returns the table model used by this data source.
   *
   * @return the table model used by this data source.
   */
  public TableModel getTableModel()
  {
    return adapter.getTableModel();
  }

  /**
   * Sets the table model used by this data source. If <code>tableModel</code>
   * is <code>null</code> an empty data source will be maintained. Setting
   * a new table model will notify all data source listeners.
   *
   * @param tableModel the table model used by this data source.
   */
  public void setTableModel(TableModel tableModel)
  {
    // Set to null fires removed, null to set fires added, and set to set fires changed. Null to
    // null changes nothing and fires nothing.
    if (adapter.getTableModel() != null && tableModel == null)
    {
      // The listener is detached before the model is dropped, otherwise the old model would keep
      // firing changes on this source.
      adapter.getTableModel().removeTableModelListener(listener);
      adapter.setTableModel(null);
      fireDataSetRemoved(adapter);
      return;
    }
    if (adapter.getTableModel() == null && tableModel != null)
    {
      adapter.setTableModel(tableModel);
      adapter.getTableModel().addTableModelListener(listener);

      fireDataSetAdded(adapter);
      return;
    }
    if (adapter.getTableModel() != null && tableModel != null)
    {
      // The old registration is removed first so that only the current model's events reach this
      // source.
      adapter.getTableModel().removeTableModelListener(listener);
      adapter.setTableModel(tableModel);
      adapter.getTableModel().addTableModelListener(listener);

      fireDataSetChanged(adapter);
    }
  }

  /**
   * Returns the name of the data set maintained by this model data source.
   *
   * @return the name of the data set maintained by this model data source.
   */
  public String getDataSetName()
  {
    return adapter.getName();
  }

  /**
   * Sets the name of the data set maintained by this model data source. If a table
   * model is set, data source listeners are notified that the data set changed.
   *
   * @param name the name of the data set maintained by this model data source.
   */
  public void setDataSetName(String name)
  {
    adapter.setName(name);

    // No event without a model, because the data set is not listed then.
    if (adapter.getTableModel() != null)
    {
      fireDataSetChanged(adapter);
    }
  }

  /**
   * The event listener method. Notifies data source listener when table model data changes.
   */
  class TableModelListenerImpl
    implements TableModelListener, Serializable
  {
    public void tableChanged(TableModelEvent event)
    {
      // Any table change, whatever its rows or columns, is reported as a change of the whole data
      // set.
      TableModelDataSource.super.fireDataSetChanged(adapter);
    }
  }
}

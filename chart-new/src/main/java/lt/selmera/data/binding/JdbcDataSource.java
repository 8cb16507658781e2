package lt.selmera.data.binding;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.StackedDataModel;

/**
 * Defines the JDBC data source using either an open JDBC connection or it's URL-driver string pair.
 * Provides data values reading 
 * methods from standard or view tables. Allows also to set filtering conditions and limits.
 */
public class JdbcDataSource extends DataSource implements Filterable
{
	private Integer dataLimit;
	private String order;
	private int startRecordIdx = 0;
	private String filterCondition;
	private Connection connection;
	
	/**
	 * Advanced constructor.
	 * @param jdbcURL The full URL of the JDBC source (CAN contain user name etc.). Will be used to make a new connection.
	 * @exception SQLException There was an error creating the connection.
	 */
	public JdbcDataSource(String jdbcURL) throws SQLException
	{
		connection = DriverManager.getConnection(jdbcURL);      
	}
	
	/**
	 * Advanced constructor.
	 * @param jdbcURL The full URL of the JDBC source (CAN contain user name etc.). Will be used to make a new connection.
	 * @param driverClass The JDBC driver class name (will be loaded and instantiated).
	 * @exception SQLException There was an error creating the connection.
	 * @exception ClassNotFoundException JDBC driver class was not loaded by the class loader.
	 */
	public JdbcDataSource(String jdbcURL, String driverClass) throws SQLException, ClassNotFoundException
	{
		// register the driver
		try
	    {
	      Class.forName(driverClass).newInstance();
	    }
	    catch (ClassNotFoundException e)
	    {
	    	throw e;
	    }
	    catch (Exception e)
	    {
			e.printStackTrace();
	    }
		connection = DriverManager.getConnection(jdbcURL);      
	}

	/**
	 * Advanced constructor.
	 * @param connection The already open JDBC connection.
	 */
	public JdbcDataSource(Connection connection)
	{
		this.connection = connection;      
	}
	
	/**
	 * Updates the data model using the supplied data binding mappings and data reading method. 
	 * @param dataBinding The data binding object that defines mappings between a data source and
	 * 		address column names and data types etc.
	 * @param model The data model to be updated.
	 */
	@Override
	public void updateDataModel(DataBinding dataBinding, DataModel model)
	{
		String table = dataBinding.getTable();
		List<DataMap> mappings = dataBinding.getMappings();
		ChartDataModel m = null;
		// get to the bottom model in stack (if it is a stack)
		if (model != null)
		{
			// if it is the data model itself
			if (model instanceof ChartDataModel)
			{
				((ChartDataModel)model).removeAll();
				m = (ChartDataModel)model;
			}
			// if stacked, get inner model
			else if (model instanceof StackedDataModel)
			{
				DataModel inner = ((StackedDataModel)model).getModel();
				// find suitable model in stack
				while(inner != null && inner instanceof StackedDataModel)
				{
					inner = ((StackedDataModel)inner).getModel();
				}
				// if something suitable found
				if (inner != null && inner instanceof ChartDataModel)
				{
					((ChartDataModel)inner).removeAll();
					m = (ChartDataModel)inner;
				}
			}
		}
		if (m == null) return;
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ");
		if (mappings.isEmpty())
		{
			sb.append("* ");
		}
		else // we have to construct the query manually
		{
			for (int i=0; i<mappings.size(); i++)
			{
				sb.append(mappings.get(i).getSourceColumn());
				if (i < mappings.size()-1) sb.append(", ");
			}
		}
		sb.append(" FROM ");
		sb.append(table);
		if (filterCondition != null)
		{
			sb.append(" WHERE ");
			sb.append(filterCondition);
		}
		if (this.getOrder() != null)
		{
			sb.append(" ORDER BY ");
			sb.append(this.getOrder());
		}
		// limits
		if (dataLimit != null)
		{
			sb.append(" LIMIT ");
			sb.append(startRecordIdx);
			sb.append(',');
			sb.append(dataLimit);
		}
		
		DataColumnType[] dataColTypes = generateColumnTypesFromMappings(mappings);
		
		Statement statement = null;
		ResultSet rs = null;
		try
		{
			// construct query string
			String sql = sb.toString();
			// create statement
			statement = connection.createStatement();
			// execute and process
			rs = statement.executeQuery(sql);
			Object[] row;
			int recCnt=0;
			int colCnt = mappings.isEmpty() ? rs.getMetaData().getColumnCount() : mappings.size();
			if (mappings.isEmpty()) dataColTypes = generateColumnTypesFromMappings(Collections.nCopies(colCnt, new DataMap()));
			while(rs.next())
			{
				// skip to start idx (if no limit set)
				if (dataLimit == null && recCnt<startRecordIdx)
				{
					recCnt++; 
					continue;
				}
				row = new Object[colCnt];
				for (int i=0; i<colCnt; i++)
				{
					if (mappings.isEmpty()) row[i] = rs.getObject(i+1);
					else row[i] = getResult(rs, mappings.get(i).getSourceColumn(), mappings.get(i).getDataType());
				}
				m.add(dataColTypes, row);
			}
			rs.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try { if (rs != null) rs.close(); } catch (SQLException e) { e.printStackTrace(); }
			try { if (statement != null) statement.close(); } catch (SQLException e) { e.printStackTrace(); }
		}
	    
	}
	
	private Object getResult(ResultSet rs, String column, ColumnType tp) throws SQLException
	{
		Object ret = null;
		if (tp != null)
		{
			switch (tp)
			{
				case BOOLEAN:
					ret = rs.getBoolean(column);
				break;
				case INTEGER:
					ret = rs.getInt(column);
					break;
				case DOUBLE:
					ret = rs.getDouble(column);
				break;
				case STRING:
					ret = rs.getString(column);
					break;
				case DATETIME:
					java.sql.Timestamp ts = rs.getTimestamp(column);
					ret = (ts == null) ? null : new Date(ts.getTime());
					break;
				default:
					ret = rs.getObject(column);
			}
		}
		else
		{
			ret = rs.getObject(column);
		}
			
		return ret;
	}
	
	public Integer getLimit()
	{
		return dataLimit;
	}
	
	public int getStartRecord()
	{
		return startRecordIdx;
	}
	
	public void setLimit(Integer newLimit)
	{
		if (newLimit != null && newLimit < 0) throw new IllegalArgumentException("Limit argument cannot be negative.");
		dataLimit = newLimit;
	}
	
	public void setStartRecord(int newStartRecordIdx)
	{
		if (newStartRecordIdx < 0) throw new IllegalArgumentException("Start record argument value cannot be negative.");
		startRecordIdx = newStartRecordIdx;
	}

	public String getFilterCondition()
	{
		return filterCondition;
	}
	
	public void setFilterCondition(String filterCondition)
	{
		this.filterCondition = filterCondition;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}
}

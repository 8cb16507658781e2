package lt.selmera.data.binding;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.StackedDataModel;

/**
 * Defines text file data source - a generic text file, containing columned values.
 */
public class TextFileDataSource extends DataSource implements Filterable
{
	private Integer dataLimit;
	private int startRecordIdx = 0;
	private File dataFile;
	private String dataFilePath;
	private URL dataFileURL;
	private boolean firstRowAsLabels = true;
	private DateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
	private String delimeters;
	
	/**
	 * Advanced constructor.
	 * @param dataFilePath The full path to the CSV file.
	 * @param delimeters The column-value delimeter, a regular expression as used by {@link String#split(String)}.
	 * @exception FileNotFoundException The input file could not be found.
	 * @exception MalformedURLException Occurs when the input file path doesn't point to a valid file.
	 */
	public TextFileDataSource(String dataFilePath, String delimeters) throws FileNotFoundException, MalformedURLException
	{
		setDelimeters(delimeters);
		setDataFilePath(dataFilePath);
	}
	
	/**
	 * Advanced constructor.
	 * @param dataFile The CSV file.
	 * @param delimeters The column-value delimeter, a regular expression as used by {@link String#split(String)}.
	 * @exception FileNotFoundException The input file could not be found.
	 * @exception MalformedURLException Occurs when the input file path doesn't point to a valid file.
	 */
	public TextFileDataSource(File dataFile, String delimeters) throws FileNotFoundException, MalformedURLException
	{
		setDelimeters(delimeters);
		setDataFile(dataFile);
	}
	
	/**
	 * Advanced constructor.
	 * @param dataFileUrl The CSV file url.
	 * @param delimeters The column-value delimeter, a regular expression as used by {@link String#split(String)}.
	 */
	public TextFileDataSource(URL dataFileUrl, String delimeters)
	{
		setDelimeters(delimeters);
		setDataFileURL(dataFileUrl);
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
		List<DataMap> mappings = dataBinding.getMappings();
		ChartDataModel m = null;

		if (model != null)
		{
			// if it is the data model itself
			if (model instanceof ChartDataModel)
			{
				((ChartDataModel)model).removeAll();
				m = (ChartDataModel) model;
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
		
		DataColumnType[] dataColTypes = generateColumnTypesFromMappings(mappings);
		BufferedReader reader = null;
		try
		{
			InputStreamReader isr = new InputStreamReader(dataFileURL.openStream());
			reader = new BufferedReader(isr);
			// check headers
			ArrayList<String> headers = null;
			if (firstRowAsLabels)
			{
				headers = new ArrayList<String>();
				String columnLabelsStr = reader.readLine();
				if (columnLabelsStr != null)
				{
					String[] values = columnLabelsStr.split(delimeters);
					// obtain all available field labels
					headers.addAll(Arrays.asList(values));
				}
			}
			// process all other rows
			String currRow;
			String[] values;
			Object[] realVals;
			int recCnt = 0;
			currRow = reader.readLine();
			while (currRow != null)
			{
				// skip rows before the start record
				if (recCnt < startRecordIdx)
				{
					currRow = reader.readLine();
					recCnt++;
					continue;
				}
				if (dataLimit != null && recCnt-startRecordIdx >= dataLimit) break;
				//split row to get values of columns
				values = currRow.split(delimeters);
				realVals = new Object[mappings.size()];
				if (headers != null)
				{
					int idx; 
					for (int i=0; i<mappings.size(); i++)
					{
						DataMap dm = mappings.get(i);
						idx = headers.indexOf(dm.getSourceColumn());
						realVals[i] = getResult(dm.getDataType(), values, idx);
					}
				}
				else
				{
					for (int i=0; i<mappings.size(); i++)
					{
						realVals[i] = getResult(mappings.get(i).getDataType(), values, i);
					}
				}
				m.add(dataColTypes, realVals);
				currRow = reader.readLine();
				recCnt++;
			}
			reader.close();
		}
        catch (IOException e)
        {
			e.printStackTrace();
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private Object getResult(ColumnType tp, String[] values, int idx)
	{
		Object ret = null;
		if (idx < 0 || idx >= values.length) return null;
		if (tp != null)
		{
			switch (tp)
			{
				case BOOLEAN:
					ret = Boolean.valueOf(values[idx]);
				break;
				case INTEGER:
					ret = new Integer(values[idx]);
					break;
				case DOUBLE:
					ret = new Double(values[idx]);
				break;
				case STRING:
					ret = values[idx];
					break;
				case DATETIME:
					try
					{
						ret = dateFormatter.parse(values[idx]);
					}
					catch (ParseException e)
					{
						e.printStackTrace();
						ret = values[idx];
					}
					break;
				default:
					ret = values[idx];
			}
		}
		else
		{
			ret = values[idx];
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
		return null;
	}
	
	public void setFilterCondition(String filterCondition)
	{
		
	}
	
	public void setFirstRowAsLabels(boolean newFirstRowAsLabels)
	{
		this.firstRowAsLabels = newFirstRowAsLabels;
	}
	
	public boolean isFirstRowAsLabels()
	{
		return this.firstRowAsLabels;
	}

	public File getDataFile()
	{
		return dataFile;
	}

	public void setDataFile(File newDataFile) throws FileNotFoundException, MalformedURLException
	{
		if (newDataFile == null) throw new IllegalArgumentException("Data file argument cannot be null.");
		dataFile = newDataFile;
		dataFilePath = dataFile.getPath();		
		convertToURL();
	}

	public String getDataFilePath()
	{
		return dataFilePath;
	}

	public void setDataFilePath(String newDataFilePath) throws FileNotFoundException, MalformedURLException
	{
		if (newDataFilePath == null || newDataFilePath.length() == 0) 
			throw new IllegalArgumentException("Data file path argument cannot be null or zero length..");
		this.dataFilePath = newDataFilePath;
		dataFile = new File(dataFilePath);
		convertToURL();
	}

	public String getDelimeters()
	{
		return delimeters;
	}

	public void setDelimeters(String delimeters)
	{
		if (delimeters == null || delimeters.length() == 0) 
			throw new IllegalArgumentException("Delimeters argument cannot be null or zero length.");
		this.delimeters = delimeters;
	}

	public DateFormat getDateFormat() {
		return dateFormatter;
	}

	public void setDateFormat(DateFormat dateFormatter) {
		this.dateFormatter = dateFormatter;
	}

	private void convertToURL() throws FileNotFoundException, MalformedURLException
	{
		if (dataFile.exists() == false) throw new FileNotFoundException("File: " + dataFile.getPath() + " not found");
		dataFileURL = dataFile.toURI().toURL();
	}

	public URL getDataFileURL()
	{
		return dataFileURL;
	}
	
	public void setDataFileURL(URL newDataFileUrl)
	{
		if (newDataFileUrl == null) throw new IllegalArgumentException("Data file URL argument cannot be null.");
		dataFileURL = newDataFileUrl;
		dataFile = null;
		dataFilePath = null;
	}

}

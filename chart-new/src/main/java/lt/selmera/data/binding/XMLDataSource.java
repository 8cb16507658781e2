/*
 * Reads chart rows from an XML file or URL into the ChartDataModel behind a binding's model.
 * Elements whose tag is the binding's table name are found, and each of their child elements is
 * one record. Each mapping's value comes from an attribute or descendant element of the record and
 * is converted to its column type. The startRecordIdx and dataLimit paging counts records across
 * all table elements together. Each constructor and setter leaves a URL to open.
 */
package lt.selmera.data.binding;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.StackedDataModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLDataSource extends DataSource implements Filterable {
    /**
     * Null means no limit. The limit counts only the records kept after the first startRecordIdx
     * are skipped.
     */
    private Integer dataLimit;
    private int startRecordIdx = 0;
    
    private File xmlFile;
    private URL xmlFileURL;
    
    /**
     * Holds the document from the latest updateDataModel call.
     */
    private Document dom;

    private DateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
    
    public XMLDataSource(String filePath){
    	if(filePath == null || filePath.length() == 0){
    		throw new IllegalArgumentException("File path argument cannot be null or zero length.");
    	}
    	xmlFile = new File(filePath);
    	convertToURL();
    }
    
    public XMLDataSource(URI uri) {
    	if(uri == null){
    		throw new IllegalArgumentException("File URI object argument cannot be null.");
    	}
    	// java.io.File accepts only an absolute, hierarchical "file" URI and throws
    	// IllegalArgumentException for any other.
    	xmlFile = new File(uri);
		convertToURL();
    }
    
    public XMLDataSource(File xmlFile) {
    	if(xmlFile == null){
    		throw new IllegalArgumentException("File object argument cannot be null.");
    	}
    	this.xmlFile = xmlFile;
    	convertToURL();
    }
    
    public XMLDataSource(URL url) {
    	// Leaves xmlFile null, because the URL need not point to a local file.
    	setXmlFileURL(url);
    }

	@Override
	public void updateDataModel(DataBinding binding, DataModel model) {
    	String xmlTable = binding.getTable();
    	List mappings = binding.getMappings();
    	ChartDataModel chartDataModel = null;
    	DataModel tempCDM;    	
    	if(model != null){
	    	if(model instanceof ChartDataModel){
	    		chartDataModel = (ChartDataModel)model;
	    		// The model is emptied before the file is opened, so a read or parse failure
	    		// leaves it empty.
	    		chartDataModel.removeAll();
	    	} else if(model instanceof StackedDataModel){
	    		tempCDM = ((StackedDataModel)model).getModel();
	    		// Nested StackedDataModels are unwrapped until the innermost model is reached.
	    		// Only a ChartDataModel at the bottom gets the rows.
	    		while(tempCDM != null && tempCDM instanceof StackedDataModel){
	    			tempCDM = ((StackedDataModel)tempCDM).getModel();
	    		} 
	    		if(tempCDM != null && tempCDM instanceof ChartDataModel){
	    			chartDataModel = (ChartDataModel)tempCDM;
	    			chartDataModel.removeAll();
	    		}
	    	}
    	}
    	// A null model, or a model of any other type, is left untouched.
    	if(chartDataModel == null){
    		return;
    	}
        // Computed once and shared by every row, in the same order as the mappings.
        DataColumnType[] graphColumnTypes = generateColumnTypesFromMappings(mappings);

		DocumentBuilder docBuilder;
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			try {
				// keep external entities and DTDs out of the parsed data
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException e) {
				// the parser does not support these features
			}
			docBuilder = docBuilderFactory.newDocumentBuilder();
			InputStream fis = xmlFileURL.openStream();
			try {
			dom = docBuilder.parse(fis);

			int processedRecordCount = 0;
			NodeList nodes = dom.getElementsByTagName(xmlTable);
			// With no table element the model stays empty.
			if (nodes == null || nodes.getLength() <= 0) {
				fis.close();
				return;
			}

			NodeList recordNodes;
			Object[] graphData;
			Element element;

			// The record counter is not reset between table elements, so paging spans all of them.
			for (int i = 0; i < nodes.getLength(); i++) {
				element = (Element) nodes.item(i);
				recordNodes = element.getChildNodes();

				for (int z = 0; z < recordNodes.getLength(); z++) {
					if (recordNodes.item(z) instanceof Element) {
						// Example with startRecordIdx 2 and dataLimit 3: records 0 and 1 are
						// counted and skipped, and records 2, 3 and 4 are added. At record 5 the
						// test gives 5-2 >= 3 and stops. This break leaves only the inner loop,
						// but the same test stops every later table element at its first record.
						if (dataLimit != null
								&& processedRecordCount
										- startRecordIdx >= dataLimit
										.intValue()) {
							break;
						}
						
						processedRecordCount++;
						if (processedRecordCount - 1 < startRecordIdx) {
							continue;
						}

						// One value per mapping, at the index of that mapping's column type.
						graphData = new Object[mappings.size()];
						DataMap map = null;
						for (int x = 0; x < mappings.size(); x++) {
							map = (DataMap) mappings.get(x);
							
							graphData[x] = getResult((Element) recordNodes.item(z),
									map.getSourceColumn(), map.getDataType());
						}
						
						chartDataModel.add(graphColumnTypes, graphData);
					}
				} // for records
			} // for parent node
			} finally {
				fis.close();
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An attribute on the record takes priority. Otherwise the first descendant element with that
	 * tag in document order is used, and only its first child node's value is read. That value is
	 * null for an empty element or one whose first child is an element.
	 */
	private Object getResult(Element table, String sourceColumn,
			ColumnType columnType) {
		String resultStr = null;
		if(table.hasAttribute(sourceColumn)){
			resultStr = table.getAttribute(sourceColumn);
		} else {
			NodeList results = table.getElementsByTagName(sourceColumn);
			if (results != null && results.getLength() > 0) {
				Node firstChild = ((Element)results.item(0)).getFirstChild();
				if (firstChild != null) {
					resultStr = firstChild.getNodeValue();
				}
			}
		}
		
		if(columnType != null){
			switch(columnType){
			case DOUBLE:
				// A non-numeric string throws NumberFormatException, which none of
				// updateDataModel's catch blocks handles. INTEGER behaves the same way.
				return resultStr == null ? null : new Double(resultStr);
			case DATETIME:
				if (resultStr == null) {
					return null;
				}
				try {
					return dateFormatter.parse(resultStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// When the text does not match the date format, the raw string is returned instead
				// of a Date.
				return resultStr;
			case INTEGER:
				return resultStr == null ? null : new Integer(resultStr);
			case BOOLEAN:
				// A missing value gives false, and only "true" in any letter case gives true.
				return Boolean.valueOf(resultStr);
			default:
				return resultStr;
			}
		} else {
			return resultStr;
		}
	}

	public Integer getLimit() {
		return dataLimit;
	}

	public int getStartRecord() {
		return startRecordIdx;
	}

	/**
	 * Zero is accepted and makes the next update add no rows.
	 */
	public void setLimit(Integer limit) {
		if(limit != null && limit < 0){
			throw new IllegalArgumentException("Limit argument cannot be negative.");
		}
		this.dataLimit = limit;
	}

	public void setStartRecord(int startRecordIdx) {
		if(startRecordIdx < 0){
			throw new IllegalArgumentException("Start record argument value cannot be negative.");
		}
		this.startRecordIdx = startRecordIdx;
	}

	@Override
	public String getFilterCondition() {
		return null;
	}

	@Override
	public void setFilterCondition(String condition) {
	}
	
	public File getXmlFile() {
		return xmlFile;
	}

	public void setXmlFile(File xmlFile) {
		if(xmlFile == null){
			throw new IllegalArgumentException("File object argument cannot be null.");
		}
		this.xmlFile = xmlFile;
		// Replaces any URL set earlier with the new file's URL.
		convertToURL();
	}
	
	public DateFormat getDateFormat() {
		return dateFormatter;
	}

	public void setDateFormat(DateFormat format) {
		this.dateFormatter = format;
	}
	
	private void convertToURL(){
		try {
			// A relative path is resolved against the working directory. On failure the earlier
			// URL stays, which is null when this is called from a constructor.
			this.xmlFileURL = xmlFile.toURI().toURL();
		} catch (MalformedURLException e) {			
			e.printStackTrace();
		}
	}

	public URL getXmlFileURL() {
		return xmlFileURL;
	}

	public void setXmlFileURL(URL xmlFileURL) {
		if(xmlFileURL == null){
			throw new IllegalArgumentException("XML file URL argument cannot be null.");
		}
		this.xmlFileURL = xmlFileURL;
		// Cleared so that getXmlFile does not report a file that differs from the URL in use.
		this.xmlFile = null;
	}
}
